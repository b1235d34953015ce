/*
 * Sends the red-black room actions as POSTs: entering, leaving, cashing out and adding a product
 * to the cart. Each public method builds a map with roomid and cid, plus product_id for the cart,
 * and passes it to one shared post helper. That helper adds the session and hands the parsed reply
 * to the callback. The client enforces no order of calls, such as enter before cash-out; the
 * server reply carries the outcome.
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

import java.util.HashMap;
import java.util.Map;

import live.alice.red.AGApplication;
import live.alice.red.callback.IPokerRbCallback;

import org.json.JSONObject;

/**
 * 红黑房间的model. Every reply is handed to the callback's onJsonObject as parsed; the caller
 * reads result, balance or message from it.
 */
public class PokerRbModel {

    public static class PokerRbData {
    }

    private static PokerRbModel _instance;

    private RequestQueue mRequestQueue = null;

    public static PokerRbModel getInstance() {
        if (_instance == null) {
            _instance = new PokerRbModel(AGApplication.getAppContext());
        }

        return _instance;
    }

    PokerRbModel(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
    }

    /**
     * For roomId 5 and customerId 42, the body is roomid=5, cid=42 and the owner's sessionid.
     */
    public void enter(int roomId, int customerId, IPokerRbCallback callback) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("roomid", String.valueOf(roomId));
        param.put("cid", String.valueOf(customerId));
        post("/pokerrb/enter-room", param, callback);
    }

    public void exitRoom(int roomId, int customerId, IPokerRbCallback callback) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("roomid", String.valueOf(roomId));
        param.put("cid", String.valueOf(customerId));
        post("/pokerrb/exit-room", param, callback);
    }

    public void cashOut(int roomId, int customerId, IPokerRbCallback callback) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("roomid", String.valueOf(roomId));
        param.put("cid", String.valueOf(customerId));
        post("/pokerrb/cash-out", param, callback);
    }

    /**
     * The only action with a third parameter; the server reads it as product_id.
     */
    public void addToCart(int roomId, int customerId, int productId, IPokerRbCallback callback) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("roomid", String.valueOf(roomId));
        param.put("cid", String.valueOf(customerId));
        param.put("product_id", String.valueOf(productId));
        post("/pokerrb/add-to-cart", param, callback);
    }

    /**
     * The session is added when Volley builds the body. A reply that is not a JSON object ends
     * here without a callback.
     */
    private void post(String path, final Map<String, String> params, final IPokerRbCallback callback) {

        // The path is appended directly to the configured prefix, so each path must begin with
        // "/".
        String url = ConfigModel.getInstance().current.mAppPrefix + path;
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // Runs on the main thread for every JSON object, including failures
                            // the server reports, so the callback must check result itself.
                            callback.onJsonObject(json);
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
                // Copying keeps the caller's map unchanged, and each call of getParams starts from
                // the same entries.
                Map<String, String> param = new HashMap<String, String>(params);

                // put replaces any sessionid entry already in params, so the owner's current
                // session always wins.
                param.put("sessionid",
                        CustomerModel.getInstance().getOwner().mSessionId);

                return param;
            }
        };

        // 20000 ms, then one retry at 20000 + 20000 × 1.0 = 40000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));

        mRequestQueue.add(stringRequest);
    }
}
