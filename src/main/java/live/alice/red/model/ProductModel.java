/*
 * Loads the product catalogue and single products with Volley POSTs that carry only the session,
 * plus the id for a single product. Both paths share parseProduct, which maps one JSON object to
 * ProductData. data delivers through onData and list through onArray. A network error, a reply
 * that is not JSON or a malformed product produces no callback on either path.
 */
package live.alice.red.model;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import live.alice.red.AGApplication;
import live.alice.red.callback.IProductCallback;
import live.alice.red.utils.QGame;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品的model
 */
public class ProductModel {

    /**
     * One product. colors and sizes are comma lists ("red,blue"); they are "" when the product has
     * none, never null.
     */
    public static class ProductData {
        public int mId;
        /**
         * Taken from en_name, and the description from en_description, so products come in English
         * whatever the app language is.
         */
        public String mName = "";
        public String mDescription = "";
        /**
         * Holds the image entries in server order; it stays empty when the reply has no imageArr.
         */
        public ArrayList<String> imgArr = new ArrayList<String>();
        public String colors = "";
        public String sizes = "";
    }

    private static ProductModel _instance;

    private RequestQueue mRequestQueue = null;

    public static ProductModel getInstance() {
        if (_instance == null) {
            _instance = new ProductModel(AGApplication.getAppContext());
        }

        return _instance;
    }

    ProductModel(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
    }

    /**
     * A JSONException from the image array propagates to the caller. Each listener catches it, so
     * nothing is delivered for that reply.
     */
    ProductData parseProduct(JSONObject data) throws JSONException {
        ProductData productData = new ProductData();
        productData.mId = QGame.getJsonInt(data, "id");
        productData.mName = QGame.getJsonString(data, "en_name");
        productData.mDescription = QGame.getJsonString(data, "en_description");
        productData.colors = QGame.getJsonString(data, "color");
        productData.sizes = QGame.getJsonString(data, "size");
        JSONArray jsonArray = QGame.getJsonArray(data, "imageArr");
        // A null check is needed because an absent imageArr comes back as null here rather than
        // throwing.
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                productData.imgArr.add(jsonArray.getString(i));
            }
        }
        return productData;
    }

    /**
     * Loads one product. The callback's onData runs only for result 1.
     */
    public void data(final int productId, final IProductCallback callback) {

        String url = ConfigModel.getInstance().current.mAppPrefix
                + "/products/get-product";
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            int result = QGame.getJsonInt(json, "result");
                            if (result == 1) {
                                // If info is missing or not an object, this throws. The catch then
                                // swallows it, so a result of 1 can still end with no callback.
                                JSONObject info = json.getJSONObject("info");
                                callback.onData(parseProduct(info));
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<String, String>();

                param.put("id", String.valueOf(productId));
                param.put("sessionid",
                        CustomerModel.getInstance().getOwner().mSessionId);

                return param;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));

        mRequestQueue.add(stringRequest);
    }

    /**
     * Loads all products. A result other than 1 gives the callback an empty list.
     */
    public void list(final IProductCallback callback) {

        String url = ConfigModel.getInstance().current.mAppPrefix
                + "/products/get-products";
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            ArrayList<ProductData> list = new ArrayList<ProductData>();
                            JSONObject json = new JSONObject(response);
                            int result = QGame.getJsonInt(json, "result");
                            if (result == 1) {
                                JSONArray listArray = json.getJSONArray("info");
                                for (int i = 0; i < listArray.length(); i++) {
                                    // A single item that fails to parse aborts the whole loop, so
                                    // no partial list is delivered.
                                    list.add(parseProduct(listArray.getJSONObject(i)));
                                }
                            }

                            // Unlike NewsModel, failures never give null here. An empty list means
                            // either the result was not 1 or the info array was empty.
                            callback.onArray(list);
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<String, String>();

                param.put("sessionid",
                        CustomerModel.getInstance().getOwner().mSessionId);

                return param;
            }
        };

        // 20000 ms, then one retry at 40000 ms because the multiplier 1.0 adds the current timeout
        // once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));

        mRequestQueue.add(stringRequest);
    }
}
