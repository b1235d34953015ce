/*
 * Fetches the signed-in customer's recharge history with a Volley POST and maps each entry to a
 * ReloadHistoryInfo in server order. Both the customer id and the session come from the owner when
 * Volley builds the body, so the caller passes only the callback. The callback gets a list, empty
 * when result is not 1, or null when parsing or the network fails.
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
import java.util.List;
import java.util.Map;

import live.alice.red.AGApplication;
import live.alice.red.callback.ReloadHistoryCallback;
import live.alice.red.info.ReloadHistoryInfo;
import live.alice.red.utils.QGame;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 充值历史的model
 */
public class ReloadHistoryModel {

    private static ReloadHistoryModel _instance;

    private RequestQueue mRequestQueue = null;

    public static ReloadHistoryModel getInstance() {
        if (_instance == null) {
            _instance = new ReloadHistoryModel(AGApplication.getAppContext());
        }

        return _instance;
    }

    ReloadHistoryModel(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Loads the current customer's reloads. Money is in hundredths; status 1 is paid. A result
     * other than 1 gives an empty list.
     */
    public void data(final ReloadHistoryCallback callback) {

        String url = ConfigModel.getInstance().current.mAppPrefix
                + "/wallet/get-reload-history";
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A new list for each reply; nothing is cached between calls.
                            List<ReloadHistoryInfo> list = new ArrayList<ReloadHistoryInfo>();
                            JSONObject json = new JSONObject(response);
                            int result = QGame.getJsonInt(json, "result");
                            if (result == 1) {
                                JSONArray listArray = json.getJSONArray("info");
                                for (int i = 0; i < listArray.length(); i++) {
                                    JSONObject data = listArray.getJSONObject(i);
                                    ReloadHistoryInfo info = new ReloadHistoryInfo();
                                    info.mTime = QGame.getJsonString(data, "time");
                                    info.mOrderId = QGame.getJsonString(data, "order_id");
                                    // Stored as the raw number; with hundredths, 1250 stands for
                                    // 12.50.
                                    info.mReloadMoney = QGame.getJsonDouble(data, "money");
                                    info.mPaymentType = QGame.getJsonString(data, "payment_type");
                                    info.mStatus = QGame.getJsonInt(data, "status");
                                    list.add(info);
                                }
                            }

                            callback.onArray(list);
                        } catch (Exception e) {
                            e.getStackTrace();
                            // null tells the caller the load failed, as distinct from a history
                            // that is empty.
                            callback.onArray(null);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error or timeout after the retry also gives null.
                        callback.onArray(null);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<String, String>();

                // cid and sessionid are read from the same owner at body-build time, so they match
                // as long as the owner is not replaced in between.
                param.put("cid", String.valueOf(
                        CustomerModel.getInstance().getOwner().mId));
                param.put("sessionid",
                        CustomerModel.getInstance().getOwner().mSessionId);

                return param;
            }
        };

        // The first attempt waits 20000 ms and the one retry 40000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));

        mRequestQueue.add(stringRequest);
    }
}
