/*
 * Sends the cart requests to the server through one Volley queue held by a lazily created single
 * instance. getCart posts the customer id and session id, turns the "info" array into new CartData
 * objects and passes the list to ICartCallback.onArray. deleteCart and editCart only build their
 * parameter maps; postResult sends them with the session id added and reports the integer "result"
 * through onResult. Each request uses a 20 second timeout with one retry. The base URL is read
 * when a call is made; the session id is read when Volley builds the request body.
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
import live.alice.red.callback.ICartCallback;
import live.alice.red.info.CartData;
import live.alice.red.utils.QGame;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 购物车的model
 */
public class CartModel {

    /**
     * Created on the first getInstance call with the application context and reused afterwards.
     */
    private static CartModel _instance;

    private RequestQueue mRequestQueue = null;

    public static CartModel getInstance() {
        if (_instance == null) {
            _instance = new CartModel(AGApplication.getAppContext());
        }

        return _instance;
    }

    CartModel(Context context) {
        // Each model builds its own Volley queue; replies are delivered on the main thread.
        mRequestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Loads the cart lines. Each reply gets a new list, because callers keep the list they
     * receive (QPlayer.cartList) and clear the old one. A result other than 1 gives an empty list.
     * Money fields are in hundredths; mResultTime is the seconds left on the line.
     */
    public void getCart(final int customerId, final ICartCallback callback) {

        // The prefix is read on every call, so a change to the current config applies to the next
        // request.
        String url = ConfigModel.getInstance().current.mAppPrefix
                + "/cart/get-shop-cart";
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            ArrayList<CartData> list = new ArrayList<CartData>();
                            JSONObject json = new JSONObject(response);
                            int result = QGame.getJsonInt(json, "result");
                            JSONArray listArray = QGame.getJsonArray(json, "info");
                            // Both conditions must hold. Any other result, or a missing array,
                            // still reaches onArray, but as an empty list.
                            if (result == 1 && listArray != null) {
                                for (int i = 0; i < listArray.length(); i++) {
                                    JSONObject data = listArray.getJSONObject(i);
                                    CartData cartData = new CartData();
                                    cartData.mId = QGame.getJsonInt(data, "id");
                                    cartData.mProductId = QGame.getJsonInt(data, "product_id");
                                    cartData.mProductName = QGame.getJsonString(data, "name");
                                    cartData.mPrice = QGame.getJsonInt(data, "price");
                                    // The same "price" key fills both the int and the double
                                    // field; "discount" below is read the same way.
                                    cartData.mPriceYuan = QGame.getJsonDouble(data, "price");
                                    cartData.mDiscount = QGame.getJsonInt(data, "discount");
                                    cartData.mDiscountYuan = QGame.getJsonDouble(data, "discount");
                                    cartData.mAmount = QGame.getJsonInt(data, "amount");
                                    cartData.mNum = QGame.getJsonInt(data, "num");
                                    cartData.mResultTime = QGame.getJsonLong(data, "result_time");
                                    cartData.colors = QGame.getJsonString(data, "color");
                                    cartData.mSizes = QGame.getJsonString(data, "size");
                                    cartData.mCartType = QGame.getJsonInt(data, "cart_type");
                                    cartData.originalPrice = QGame.getJsonDouble(data, "original_price");
                                    list.add(cartData);
                                }
                            }

                            // Reached for both a filled list and an empty one. A parse error in
                            // any line skips it, and no list is delivered for that reply.
                            callback.onArray(list);
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    // A network error calls nothing, so the caller gets no onArray for that
                    // request.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<String, String>();

                param.put("cid", String.valueOf(customerId));
                param.put("sessionid",
                        CustomerModel.getInstance().getOwner().mSessionId);

                return param;
            }
        };

        // A 20000 ms timeout, 1 retry and a backoff multiplier of 1.0; Volley adds timeout times
        // multiplier on the retry, so the second attempt waits 40000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));

        mRequestQueue.add(stringRequest);
    }

    /**
     * cartId is a comma list with a trailing comma, e.g. "12,15,". Reports the server result.
     */
    public void deleteCart(final int customerId, final String cartId, final ICartCallback callback) {
        // No session id here; postResult adds it when the body is built.
        Map<String, String> param = new HashMap<String, String>();
        param.put("cid", String.valueOf(customerId));
        param.put("cart_id", cartId);
        postResult("/cart/del-shop-cart", param, callback);
    }

    /**
     * Sets the colour and size of one cart line. Reports the server result.
     */
    public void editCart(final int cartId, final String color, final String size, final ICartCallback callback) {
        // color and size go through as given; a null value is put in the map unchanged.
        Map<String, String> param = new HashMap<String, String>();
        param.put("id", String.valueOf(cartId));
        param.put("color", color);
        param.put("size", size);
        postResult("/cart/edit-shop-cart", param, callback);
    }

    /**
     * Shared by deleteCart and editCart. It sends path appended to the app prefix, adds the
     * session id and reports a single integer result.
     */
    private void postResult(String path, final Map<String, String> params, final ICartCallback callback) {

        String url = ConfigModel.getInstance().current.mAppPrefix + path;
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // The server's integer goes to the caller unchanged.
                            callback.onResult(QGame.getJsonInt(json, "result"));
                        } catch (Exception e) {
                            e.getStackTrace();
                            // 0 is also reported for a network error below, so callers cannot tell
                            // these failures apart from a server result of 0.
                            callback.onResult(0);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onResult(0);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Copies the caller's map, so the session id goes into a fresh map each time the
                // body is built and params stays as it was passed.
                Map<String, String> param = new HashMap<String, String>(params);

                param.put("sessionid",
                        CustomerModel.getInstance().getOwner().mSessionId);

                return param;
            }
        };

        // Same 20 s timeout and single retry as getCart.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));

        mRequestQueue.add(stringRequest);
    }
}
