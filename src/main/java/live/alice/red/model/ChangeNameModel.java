/*
 * Sets the customer's nickname through one Volley queue owned by a lazily created single instance.
 * data posts the customer id, the nickname and the current session id, then passes the integer
 * "result" of the reply to ChangeNameCallback.onResult. A reply that cannot be parsed, and any
 * network error, are reported as 0. The request waits 20 seconds and is retried once.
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
import live.alice.red.callback.ChangeNameCallback;
import live.alice.red.utils.QGame;

import org.json.JSONObject;

/**
 * 修改昵称的model
 */
public class ChangeNameModel {

    /**
     * Created on the first getInstance call with the application context.
     */
    private static ChangeNameModel _instance;

    private RequestQueue mRequestQueue = null;

    public static ChangeNameModel getInstance() {
        if (_instance == null) {
            _instance = new ChangeNameModel(AGApplication.getAppContext());
        }

        return _instance;
    }

    ChangeNameModel(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Sets the nickname on the server and reports its result (1 = changed).
     */
    public void data(final int customerId, final String name, final ChangeNameCallback callback) {

        // The base URL is read from the current config on each call.
        String url = ConfigModel.getInstance().current.mAppPrefix
                + "/customer/set-nickname";
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            callback.onResult(QGame.getJsonInt(json, "result"));
                        } catch (Exception e) {
                            e.getStackTrace();
                            // The same 0 as a network error, so the caller sees a single failure
                            // value.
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
                // Built when Volley writes the body, so the session id is read at send time.
                Map<String, String> param = new HashMap<String, String>();

                param.put("cid", String.valueOf(customerId));
                param.put("nickname", name);
                param.put("sessionid",
                        CustomerModel.getInstance().getOwner().mSessionId);

                return param;
            }
        };

        // A 20000 ms timeout with one retry; with a multiplier of 1.0 the retry waits 40000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));

        mRequestQueue.add(stringRequest);
    }
}
