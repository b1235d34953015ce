/*
 * Reports completion of the new-player guide to the server. data POSTs the owner's id and session
 * id together with QPlayer's bonus, which the Facebook login stores. On result 1 it rewrites the
 * owner's balance before the caller is told the result code.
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
import live.alice.red.callback.NewGuideCallback;
import live.alice.red.utils.QGame;
import live.alice.red.utils.QPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class FinshNewGuideModel {

    private static FinshNewGuideModel _instance;
    private RequestQueue mRequestQueue = null;

    /**
     * Lazily creates the single instance with the application context on first call.
     */
    public static FinshNewGuideModel getInstance() {
        if (_instance == null)
            _instance = new FinshNewGuideModel(AGApplication.getAppContext());
        return _instance;
    }

    /**
     * Each model builds its own Volley queue; this one serves only the guide request.
     */
    FinshNewGuideModel(Context context) {

        mRequestQueue = Volley.newRequestQueue(context);
    }

    public void data(final NewGuideCallback callback) {
        String url = ConfigModel.getInstance().current.mAppPrefix + "/customer/finish-novice-guide";

        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int result = QGame.getJsonInt(jsonObject,"result");
                            if(result == 1){
                                // balance is in hundredths: 25000 becomes mGems2 250.0 and
                                // mFinalGems3 "250.00". mGems3 and mTotalGems3 keep the values the
                                // login set.
                                double balance = QGame.getJsonDouble(jsonObject,"balance");
                                CustomerModel.getInstance().getOwner().mGems2 = balance /100;
                                // String.format uses the default locale, so the decimal separator
                                // follows the device setting.
                                CustomerModel.getInstance().getOwner().mFinalGems3 = String.format("%.2f",CustomerModel.getInstance().getOwner().mGems2);
                            }
                            // Called for every parsed result, success or not. A reply that is not
                            // JSON, or any network error, gives 0.
                            callback.onResult(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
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
                Map<String, String> param = new HashMap<String, String>();
                // getOwner must return an owner when Volley builds the body, or the request fails
                // before sending.
                param.put("cid", String.valueOf(CustomerModel.getInstance().getOwner().mId));
                // mBonus is whatever QPlayer holds at send time; the Facebook login fills it from
                // the reply's bonus field.
                param.put("bonus", String.valueOf(QPlayer.getInstance().mBonus));
                param.put("sessionid",CustomerModel.getInstance().getOwner().mSessionId);
                return param;
            }
        };
        // Same policy as the dealer requests: 20000 ms, then one retry at 40000 ms.
        req.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(req);
    }
}
