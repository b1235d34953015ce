/*
 * Handles two PayPal-related tasks. getPayGapDay posts the customer id and session, then passes
 * the reply's day field to the callback. getPayPal needs no network call: it takes a reply that
 * has already been parsed, stores its order id in the shared QGame instance and starts
 * PaymentActivity for a result. The calling activity must pass the same requestCode it checks in
 * onActivityResult.
 */
package live.alice.red.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.paypal.android.sdk.payments.PaymentActivity;

import java.util.HashMap;
import java.util.Map;

import live.alice.red.AGApplication;
import live.alice.red.callback.IPayCallback;
import live.alice.red.utils.QGame;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PayPal 支付的model
 */
public class PaypalModel {

    private static PaypalModel _instance;

    private RequestQueue mRequestQueue = null;

    public static PaypalModel getInstance() {
        if (_instance == null) {
            _instance = new PaypalModel(AGApplication.getAppContext());
        }

        return _instance;
    }

    PaypalModel(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Reports the day count the server gives for the customer; 0 when the reply has none.
     */
    public void getPayGapDay(final int customerId, final IPayCallback callback) {

        String url = ConfigModel.getInstance().current.mAppPrefix
                + "/wallet/get-pay-gap-day";
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // Volley delivers this on the main thread. A reply that is not JSON,
                            // or a network error, calls no callback at all, so the caller must not
                            // wait for one.
                            callback.onData(QGame.getJsonInt(json, "day"));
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

                // customerId is the value passed in, not read from the owner, while sessionid
                // comes from the owner when the body is built.
                param.put("cid", String.valueOf(customerId));
                param.put("sessionid",
                        CustomerModel.getInstance().getOwner().mSessionId);

                return param;
            }
        };

        // A 20000 ms first attempt and one retry of 40000 ms, since the backoff multiplier 1.0
        // adds 20000 × 1.0.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));

        mRequestQueue.add(stringRequest);
    }

    /**
     * Takes the register-paypal reply: keeps its order id for the order poll
     * (RunnableBuyRechargeOrder) and opens the PayPal payment screen. The activity's
     * onActivityResult(requestCode, RESULT_OK, ...) then starts the poll.
     */
    public void getPayPal(JSONObject json, Activity activity, int requestCode) {
        try {
            String orderId = QGame.getJsonString(json, "orderid");
            int amount = QGame.getJsonInt(json, "amount");
            // Set before the activity starts. If either read above throws, the catch is reached
            // first and the id from the previous order stays in place.
            QGame.getInstance().mbuyOrderId = orderId;

            Intent intent = new Intent(activity, PaymentActivity.class);
            intent.putExtra("orderid", orderId);
            intent.putExtra("amount", amount);
            // The requestCode comes back unchanged in the activity's onActivityResult, which is
            // how the poll can be started for this payment only.
            activity.startActivityForResult(intent, requestCode);
        } catch (JSONException e) {
            // On a JSON error no screen opens and no callback is made, so the caller gets no sign
            // of failure.
            e.printStackTrace();
        }
    }
}
