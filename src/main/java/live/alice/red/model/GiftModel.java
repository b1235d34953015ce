/*
 * Fetches the gift list and buys gifts through one Volley queue owned by a lazily created single
 * instance. getGift and resetGift both go through loadGifts, which posts the owner's id and
 * session id and, on result 1, swaps in a newly built list. Each gift's display name is chosen by
 * QGame's current language, and its id is copied into mResId. getLists and getGiftInfo read that
 * cached list. giftBuy is separate: it posts the purchase and passes the result and message to
 * IGiftCallback.onResult. Requests wait 20 seconds and are retried once.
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
import live.alice.red.R;
import live.alice.red.callback.IGiftCallback;
import live.alice.red.info.GiftInfo;
import live.alice.red.utils.LangUtils;
import live.alice.red.utils.QGame;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 礼物的model. Keeps the last gift list (with the customer's owned counts) for the room's gift
 * panel and the gift lookups by id.
 */
public class GiftModel {

    /**
     * Created on the first getInstance call with the application context.
     */
    private static GiftModel _instance;

    private RequestQueue mRequestQueue = null;

    /**
     * Replaced, not refilled, by each reply, so a list already handed to an adapter does not
     * change under it.
     */
    private List<GiftInfo> mList = new ArrayList<GiftInfo>();

    public static GiftModel getInstance() {
        if (_instance == null) {
            _instance = new GiftModel(AGApplication.getAppContext());
        }

        return _instance;
    }

    GiftModel(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Empty until the first getGift or resetGift reply.
     */
    public List<GiftInfo> getLists() {
        return mList;
    }

    /**
     * null when the id is not in the cached list.
     */
    public GiftInfo getGiftInfo(int giftId) {
        // A linear scan of the current list; if ids repeat, the first match wins.
        for (GiftInfo giftInfo : mList) {
            if (giftInfo.id == giftId) {
                return giftInfo;
            }
        }
        return null;
    }

    /**
     * Fills the cache.
     */
    public void getGift() {
        // With no callback the reply only updates the cache, and nobody is told when it arrives.
        loadGifts(null);
    }

    /**
     * Loads the list again (owned counts change after buying or sending) and hands it to
     * callback.onData.
     */
    public void resetGift(IGiftCallback callback) {
        loadGifts(callback);
    }

    /**
     * The body of getGift and resetGift; callback may be null.
     */
    private void loadGifts(final IGiftCallback callback) {

        String url = ConfigModel.getInstance().current.mAppPrefix
                + "/gift/get-gifts";
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            int result = QGame.getJsonInt(json, "result");
                            // Only result 1 replaces the cache. Any other result leaves the
                            // previous list in place, and the callback below still receives that
                            // older list.
                            if (result == 1) {
                                List<GiftInfo> list = new ArrayList<GiftInfo>();
                                // getJSONArray throws when "info" is missing. The catch below then
                                // skips both the swap and the callback.
                                JSONArray listArray = json.getJSONArray("info");
                                for (int i = 0; i < listArray.length(); i++) {
                                    JSONObject data = listArray.getJSONObject(i);
                                    GiftInfo giftInfo = new GiftInfo();
                                    giftInfo.id = QGame.getJsonInt(data, "id");
                                    giftInfo.name_cn = QGame.getJsonString(data, "name_cn");
                                    giftInfo.name_tw = QGame.getJsonString(data, "name_tw");
                                    giftInfo.name_en = QGame.getJsonString(data, "name_en");
                                    // The name is fixed when the reply is parsed; a later language
                                    // change takes effect only after the next load.
                                    giftInfo.mGiftName = giftName(giftInfo);
                                    giftInfo.mGiftImage = QGame.getJsonString(data, "image");
                                    giftInfo.mGiftPrice = QGame.getJsonDouble(data, "price");
                                    giftInfo.mGiftCount = QGame.getJsonInt(data, "count");
                                    // The gift panel sends mResId as the gift id (SEND_GIFT "giftId").
                                    giftInfo.mResId = giftInfo.id;
                                    list.add(giftInfo);
                                }
                                // The swap happens only after every entry parsed, so a failure
                                // partway through leaves the old list in place.
                                mList = list;
                            }

                            if (callback != null) {
                                // Receives the cached list, which on a result other than 1 is the
                                // one from an earlier reply.
                                callback.onData(mList);
                            }
                        } catch (Exception e) {
                            // After a parse error no callback runs, and the cache keeps its
                            // previous contents.
                            e.getStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    // A network error leaves the cache unchanged and calls no callback.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<String, String>();

                // The owner's id and session id are read when Volley builds the body, not when
                // loadGifts is called.
                param.put("cid", String.valueOf(
                        CustomerModel.getInstance().getOwner().mId));
                param.put("sessionid",
                        CustomerModel.getInstance().getOwner().mSessionId);

                return param;
            }
        };

        // A 20000 ms timeout and one retry, which Volley lengthens to 40000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));

        mRequestQueue.add(stringRequest);
    }

    /**
     * Chooses English or the tw name for those two language ids; any other id falls back to
     * name_cn.
     */
    private String giftName(GiftInfo giftInfo) {
        int langId = QGame.getInstance().mLangId;
        if (langId == LangUtils.en) {
            return giftInfo.name_en;
        } else if (langId == LangUtils.tw) {
            return giftInfo.name_tw;
        }
        return giftInfo.name_cn;
    }

    /**
     * Buys num gifts from the wallet. Reports the server result (1 bought, 2 wallet short) and
     * its message.
     */
    public void giftBuy(final int giftId, final String type, final int num, final IGiftCallback callback) {

        String url = ConfigModel.getInstance().current.mAppPrefix
                + "/gift/buy-gift";
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // Result and message are passed on as the server sent them.
                            int result = QGame.getJsonInt(json, "result");
                            String message = QGame.getJsonString(json, "message");
                            callback.onResult(result, message);
                        } catch (Exception e) {
                            e.getStackTrace();
                            // A reply that cannot be parsed gets result 0 and the app's localized
                            // server-failure text, the same as a network error below.
                            callback.onResult(0, AGApplication.getAppContext().getString(
                                    R.string.com_fun_server_failure));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onResult(0, AGApplication.getAppContext().getString(
                                R.string.com_fun_server_failure));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<String, String>();

                param.put("cid", String.valueOf(
                        CustomerModel.getInstance().getOwner().mId));
                param.put("gift_id", String.valueOf(giftId));
                // type is passed through unchanged.
                param.put("type", type);
                param.put("num", String.valueOf(num));
                param.put("sessionid",
                        CustomerModel.getInstance().getOwner().mSessionId);

                return param;
            }
        };

        // Same timeout and retry as the other requests: 20 s, then 40 s on the single retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));

        mRequestQueue.add(stringRequest);
    }
}
