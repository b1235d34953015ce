/*
 * Fetches dealer records from the server through this model's own Volley queue and turns the JSON
 * replies into DealerData, FollowInfo and DealerImgInfo objects for callbacks. getDealerConfig is
 * the only call that fills the in-memory dealer list. The lookup methods and getLists read that
 * list, so they give empty or zero results until a config reply has been parsed. list, data,
 * search and getDealerImages each send the owner's session id from CustomerModel and report only
 * through their callbacks. In those four calls, network and parse failures produce no callback at
 * all; only getDealerConfig broadcasts NETWORK_ERROR.
 */
package live.alice.red.model;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import live.alice.red.AGApplication;
import live.alice.red.callback.FollowCallback;
import live.alice.red.callback.IDealerCallback;
import live.alice.red.http.VolleyErrorHelper;
import live.alice.red.info.BroadcastInfo;
import live.alice.red.info.FollowInfo;
import live.alice.red.utils.QGame;

import org.json.JSONArray;
import org.json.JSONObject;

public class DealerModel {

    /**
     * Plain holder for one dealer. Fields a given reply does not carry keep Java defaults (0 or
     * null); for example, list leaves mResume and mFavorite null.
     */
    public class DealerData {
        public int mId;
        public String mName;
        public int mIsFollow;
        public String mCreationTime;
        public String mFavorite;
        public String mResume;
        public int mFollow;
    }

    /**
     * Result of getDealerImages, which fills mImgList and the two follower counts.
     */
    public class DealerImgInfo {
        public int mId;
        public int mDealerNumbers;
        public int mCustomerNumbers;
        public List<String> mImgList;
        public String mPicture;

        /**
         * Starts with an empty list, so getDealerImages can append to it and a reply without
         * images still gives callers a list rather than null.
         */
        public DealerImgInfo() {
            mImgList = new ArrayList<>();
        }
    }

    private static DealerModel _instance;
    /**
     * Each model builds its own queue; every request method in this class enqueues here.
     */
    private RequestQueue mRequestQueue = null;
    /**
     * Dealer cache, filled only by getDealerConfig and read by the lookup methods. getLists and
     * getDealerConfig's callback hand out this same list object, so a later config reply clears
     * and refills what callers hold.
     */
    private ArrayList<DealerData> arrayList = new ArrayList<>();
    /**
     * Reused result list for search. It is cleared at the start of each search reply, so a list
     * received by an earlier callback changes under its holder.
     */
    List<FollowInfo> lists;

    /**
     * Creates the single instance on first call with the application context, so the queue is not
     * tied to any Activity.
     */
    public static DealerModel getInstance() {
        if (_instance == null)
            _instance = new DealerModel(AGApplication.getAppContext());
        return _instance;
    }

    /**
     * Package-private so that other packages go through getInstance. Volley.newRequestQueue also
     * starts the queue's threads.
     */
    DealerModel(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
        lists = new ArrayList<FollowInfo>();
    }

    /**
     * Linear scan of the cache where the first match wins. "" means the id is absent or the cache
     * is not loaded yet; for example, id 7 asked before getDealerConfig has replied gives "".
     */
    public String getDealerNameById(int dealerId) {
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            DealerData data = arrayList.get(i);
            if (data.mId == dealerId) {
                return data.mName;
            }
        }
        return "";
    }

    /**
     * Same lookup as getDealerNameById, stopping at the first match; returns "" when no cached
     * dealer has the id.
     */
    public String getNameById(int dealerId) {
        String dealerName = "";
        if (arrayList != null) {
            for (int i = 0; i < arrayList.size(); i++) {
                DealerData data = arrayList.get(i);
                if (data.mId == dealerId) {
                    if (QGame.getInstance().mLangId == 1) {
                        dealerName = data.mName;
                    } else if (QGame.getInstance().mLangId == 2) {
                        dealerName = data.mName;
                    } else {
                        dealerName = data.mName;
                    }
                    break;
                }
            }
        }
        return dealerName;
    }

    /**
     * Returns the cached follow value of the first dealer with this id, or 0 when none matches. A
     * missing dealer and a dealer whose follow is 0 therefore look the same.
     */
    public int getDealerFollowById(int dealerId) {
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            DealerData data = arrayList.get(i);
            if (data.mId == dealerId) {
                return data.mFollow;
            }
        }
        return 0;
    }

    /**
     * Returns the live cache, not a copy; a caller that modifies it changes what the lookup
     * methods see.
     */
    public ArrayList<DealerData> getLists(){
        return  arrayList;
    }
    public void getDealerConfig(final IDealerCallback callback) {

        // Uses the mCfgPrefix base rather than mAppPrefix and sends no session, so it does not
        // depend on a logged-in owner.
        String url = ConfigModel.getInstance().current.mCfgPrefix + "/json/dealers";

        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The cache is cleared before parsing. A malformed response therefore
                            // leaves it empty or partly filled, and NETWORK_ERROR is broadcast in
                            // place of the callback.
                            arrayList.clear();

                            // The reply must be a bare JSON array. An object here throws and takes
                            // the NETWORK_ERROR path below.
                            JSONArray jsonArray = new JSONArray(response);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                DealerData data = new DealerData();
                                data.mId = QGame.getJsonInt(jsonObject, "id");
                                data.mName = QGame.getJsonString(jsonObject, "name");
                                data.mResume = QGame.getJsonString(jsonObject, "resume");
                                data.mFavorite = QGame.getJsonString(jsonObject, "favorite");
                                data.mFollow = QGame.getJsonInt(jsonObject, "follow");
                                data.mCreationTime = QGame.getJsonString(jsonObject, "creation_time");
                                arrayList.add(data);
                            }
                            // Runs inside the try, so an exception thrown by the callback is also
                            // reported as NETWORK_ERROR.
                            callback.onArray(arrayList);
                        } catch (Exception e) {
                            e.getStackTrace();
                            Intent intent = new Intent(BroadcastInfo.NETWORK_ERROR);
                            AGApplication.getAppContext().sendBroadcast(intent);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only errors that VolleyErrorHelper classifies as network errors are broadcast;
                // any other failure ends with neither callback nor broadcast.
                if (VolleyErrorHelper.isNetWorkError(error)) {
                    Intent intent = new Intent(BroadcastInfo.NETWORK_ERROR);
                    AGApplication.getAppContext().sendBroadcast(intent);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Empty map, so the POST carries no form fields.
                Map<String, String> param = new HashMap<String, String>();
                return param;
            }
        };
        // 20000 ms first timeout, Volley's default single retry and multiplier 1. The retry gets
        // 20000 + 20000 × 1 = 40000 ms, so an unresponsive server is given up after about a
        // minute.
        req.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(req);
    }

    /**
     * Fetches one dealer by id. The reply must be a single JSON object; a parse error or a network
     * failure produces no callback.
     */
    public void data(final int id, final IDealerCallback callback) {
        String url = ConfigModel.getInstance().current.mAppPrefix + "/dealer/get-dealer";

        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            DealerData data = new DealerData();
                            data.mId = QGame.getJsonInt(jsonObject, "id");
                            data.mName = QGame.getJsonString(jsonObject, "name");
                            data.mResume = QGame.getJsonString(jsonObject, "resume");
                            data.mFavorite = QGame.getJsonString(jsonObject, "favorite");
                            data.mFollow = QGame.getJsonInt(jsonObject, "follow");
                            data.mCreationTime = QGame.getJsonString(jsonObject, "creation_time");
                            callback.onData(data);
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
                // Volley calls this when it builds the request body, so the id and session are
                // read at send time. getOwner must return an owner by then.
                Map<String, String> param = new HashMap<String, String>();
                param.put("id", String.valueOf(id));
                param.put("sessionid", CustomerModel.getInstance().getOwner().mSessionId);
                return param;
            }
        };
        req.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(req);
    }

    public void list(final IDealerCallback callback) {
        // Fetches the full dealer list but leaves the cache untouched. The local arrayList below
        // shadows the field, so the lookups keep using getDealerConfig's data.
        String url = ConfigModel.getInstance().current.mAppPrefix + "/dealer/get-dealers";

        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            ArrayList<DealerData> arrayList = new ArrayList<DealerData>();
                            JSONArray jsonArray = new JSONArray(response);
                            int len = jsonArray.length();
                            for (int i = 0; i < len; i++) {
                                DealerData data = new DealerData();
                                // opt followed by a cast: an element that is not an object throws
                                // ClassCastException. That is caught below like a JSON error, and
                                // the whole list is dropped without a callback.
                                JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                                data.mId = QGame.getJsonInt(jsonObject, "id");
                                data.mName = QGame.getJsonString(jsonObject, "name");
                                data.mFollow = QGame.getJsonInt(jsonObject, "follow");
                                data.mCreationTime = QGame.getJsonString(jsonObject, "creation_time");
                                arrayList.add(data);
                            }
                            // A new list is built for each reply, so a caller may keep it safely
                            // across later calls.
                            callback.onArray(arrayList);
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
                param.put("sessionid", CustomerModel.getInstance().getOwner().mSessionId);
                return param;
            }
        };
        req.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(req);
    }
    public void search(final String keyword, final FollowCallback callback){
        // Searches dealers by keyword and returns FollowInfo entries rather than DealerData,
        // sending the owner's id along with the keyword.
        String url = ConfigModel.getInstance().current.mAppPrefix + "/dealer/search-dealer";
        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Cleared before parsing, so a reply that fails midway leaves the
                            // shared list holding only the entries parsed before the error.
                            lists.clear();
                            JSONObject jsonObject = new JSONObject(response);
                            int result = QGame.getJsonInt(jsonObject, "result");
                            // Any result other than 1 still reaches the callback with the
                            // just-cleared list, so the caller sees an empty result.
                            if (result == 1) {
                                JSONArray jsonArray = jsonObject.getJSONArray("info");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    FollowInfo info = new FollowInfo();
                                    JSONObject json = jsonArray.getJSONObject(i);
                                    info.isLine = QGame.getJsonInt(json, "is_line");
                                    info.mDealerId = QGame.getJsonInt(json, "dealer_id");
                                    info.isFollow = QGame.getJsonInt(json,"is_follow");
                                    info.mId = QGame.getJsonInt(json,"id");
                                    // Room fields sit in a nested roominfo object here. An entry
                                    // without it throws, which ends parsing with no callback.
                                    JSONObject roominfo = json.getJSONObject("roominfo");
                                    info.roomId = QGame.getJsonInt(roominfo, "room_id");
                                    info.roomType = QGame.getJsonInt(roominfo, "room_type");
                                    info.activityId = QGame.getJsonString(roominfo, "activitys_id");
                                    info.mStreaming = QGame.getJsonString(roominfo, "streaming");
                                    info.mStreaming1 = QGame.getJsonString(roominfo, "streaming1");
                                    info.watchNum = QGame.getJsonInt(roominfo, "watching");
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

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<String, String>();
                // The keyword goes into the form body, which Volley URL-encodes, so spaces and
                // symbols need no escaping by the caller.
                param.put("keyword", keyword);
                param.put("cid",String.valueOf(CustomerModel.getInstance().getOwner().mId));
                param.put("sessionid", CustomerModel.getInstance().getOwner().mSessionId);
                return param;
            }
        };
        req.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(req);
    }

    public void getDealerImages(final int dealerId,final IDealerCallback callback){
        // Fetches a dealer's image strings and its two follower counts in one reply.
        String url = ConfigModel.getInstance().current.mAppPrefix + "/dealer/dealer-detail";
        StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int result = QGame.getJsonInt(jsonObject, "result");
                    DealerImgInfo imgInfo = new DealerImgInfo();
                    // Images are read only on result 1, but the count object below is read in
                    // every case. A reply lacking count throws, and no callback is made.
                    if (result == 1) {
                        JSONArray images = jsonObject.getJSONArray("images");
                        for (int j =0;j < images.length();j++){
                            imgInfo.mImgList.add(images.getString(j));
                        }
                    }
                    JSONObject countJson = jsonObject.getJSONObject("count");
                    imgInfo.mDealerNumbers = QGame.getJsonInt(countJson,"follows_dealer_numbers");
                    imgInfo.mCustomerNumbers = QGame.getJsonInt(countJson,"follows_customer_numbers");
                    callback.onImageArray(imgInfo);
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<String, String>();
                param.put("dealer_id", String.valueOf(dealerId));
                param.put("sessionid", CustomerModel.getInstance().getOwner().mSessionId);
                return param;
            }
        };
        req.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(req);
    }

}
