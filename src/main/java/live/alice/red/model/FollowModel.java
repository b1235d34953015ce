/*
 * Manages the dealers the logged-in owner follows. getDealer fetches the followed list into
 * FollowInfo objects. followDealer and cancelFollowDealer change one follow and pass the server's
 * result code through unchanged. Every request sends the owner's id as cid and the session id from
 * CustomerModel, read when Volley builds the body. getDealer reuses one list object for every
 * reply, and Volley delivers the listeners on the main thread by default.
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
import live.alice.red.callback.FollowCallback;
import live.alice.red.info.FollowInfo;
import live.alice.red.utils.QGame;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowModel {

    private static FollowModel _instance;
    private RequestQueue mRequestQueue = null;
    /**
     * Shared result list for getDealer. It is cleared and refilled on every reply and passed to
     * the callback itself, so a caller holding it sees it change on the next fetch.
     */
    List<FollowInfo> lists = new ArrayList<>();

    /**
     * Lazily creates the single instance, passing the application object as the Context for the
     * queue.
     */
    public static FollowModel getInstance() {
        if (_instance == null)
            _instance = new FollowModel(AGApplication.getInstance());
        return _instance;
    }

    FollowModel(Context context) {

        mRequestQueue = Volley.newRequestQueue(context);
    }

    /**
     * The reply is an object with result and an info array. A result other than 1 delivers the
     * just-cleared, empty list.
     */
    public void getDealer(final FollowCallback callback) {
        String url = ConfigModel.getInstance().current.mAppPrefix + "/customer/get-follow";

        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Cleared before parsing, so a parse error leaves it partly filled,
                            // and the catch makes no callback.
                            lists.clear();

                            JSONObject jsonObject = new JSONObject(response);
                            int result = QGame.getJsonInt(jsonObject, "result");
                            if (result == 1) {
                                JSONArray jsonArray = jsonObject.getJSONArray("info");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    FollowInfo info = new FollowInfo();
                                    JSONObject json = jsonArray.getJSONObject(i);
                                    info.isLine = QGame.getJsonInt(json, "is_line");
                                    info.mDealerId = QGame.getJsonInt(json, "dealer_id");
                                    info.mHeadImage = QGame.getJsonString(json, "head_image");
                                    info.mBgImage = QGame.getJsonString(json, "image");
                                    info.mResume = QGame.getJsonString(json, "resume");
                                    info.mAccount = QGame.getJsonString(json, "account");
                                    info.mNickName = QGame.getJsonString(json, "nickname");
                                    QGame.getJsonInt(json, "is_exist");
                                    // Room and stream fields are read only for dealers with
                                    // is_line 1; offline entries keep FollowInfo's defaults.
                                    // Unlike DealerModel.search, these fields sit directly on each
                                    // entry rather than in a roominfo object.
                                    if (info.isLine == 1) {
                                        info.roomId = QGame.getJsonInt(json, "room_id");
                                        info.roomType = QGame.getJsonInt(json, "room_type");
                                        info.activityId = QGame.getJsonString(json, "activitys_id");
                                        info.mStreaming = QGame.getJsonString(json, "streaming");
                                        info.mStreaming1 = QGame.getJsonString(json, "streaming1");
                                        info.watchNum = QGame.getJsonInt(json, "watching");
                                    }
                                    lists.add(info);
                                }
                            }
                            callback.onArray(lists);
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // null: the caller keeps what it shows.
                callback.onArray(null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<String, String>();
                // Concatenation with "" turns the int id into its decimal text, the same as
                // String.valueOf.
                param.put("cid", CustomerModel.getInstance().getOwner().mId + "");
                param.put("sessionid", CustomerModel.getInstance().getOwner().mSessionId);
                return param;
            }
        };
        // Same policy as the other models: 20000 ms, then one retry at 40000 ms.
        req.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(req);
    }

    /**
     * Passes the server's result code through unchanged. Network failures and non-JSON replies
     * produce no callback, unlike the guide request, which reports 0.
     */
    public void followDealer(final int dealerId, final FollowCallback callback) {
        String url = ConfigModel.getInstance().current.mAppPrefix + "/customer/follow-dealer";

        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int result = QGame.getJsonInt(jsonObject, "result");
                            callback.onResult(result);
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
                param.put("cid", CustomerModel.getInstance().getOwner().mId + "");
                param.put("dealerid", String.valueOf(dealerId));
                param.put("sessionid", CustomerModel.getInstance().getOwner().mSessionId);
                return param;
            }
        };
        req.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(req);
    }

    /**
     * Mirror of followDealer against cancel-follow-dealer, with identical parameters and the same
     * failure paths that make no callback.
     */
    public void cancelFollowDealer(final int dealerId, final FollowCallback callback) {
        String url = ConfigModel.getInstance().current.mAppPrefix + "/customer/cancel-follow-dealer";

        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int result = QGame.getJsonInt(jsonObject, "result");
                            callback.onResult(result);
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
                param.put("cid", CustomerModel.getInstance().getOwner().mId + "");
                param.put("dealerid", String.valueOf(dealerId));
                param.put("sessionid", CustomerModel.getInstance().getOwner().mSessionId);
                return param;
            }
        };
        req.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(req);
    }
}
