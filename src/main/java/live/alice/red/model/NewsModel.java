/*
 * Fetches the news list with a Volley POST, turns each item into a NewsInfo and keeps the newest
 * list for getImgSec. There is one shared instance built on the application context. The session
 * id and language id are read only when Volley builds the request body, not when getNews is
 * called. The callback gets a list, empty when result is not 1, or null when the request or the
 * parsing fails.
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
import live.alice.red.callback.NewsCallback;
import live.alice.red.info.NewsInfo;
import live.alice.red.utils.QGame;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新闻的model. The last list is kept so the detail screen can look up an item's image by id.
 */
public class NewsModel {

    private static NewsModel _instance;

    private RequestQueue mRequestQueue = null;

    /**
     * Starts empty, so getImgSec returns "" until the first reply arrives.
     */
    private ArrayList<NewsInfo> mList = new ArrayList<NewsInfo>();

    public static NewsModel getInstance() {
        if (_instance == null) {
            _instance = new NewsModel(AGApplication.getAppContext());
        }

        return _instance;
    }

    NewsModel(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
    }

    /**
     * The detail image of a cached item, or "" when the id is not cached.
     */
    public String getImgSec(int newsId) {
        // This is a linear scan; if two items share an id, the first one in server order wins.
        for (NewsInfo newsInfo : mList) {
            if (newsInfo.mId == newsId) {
                return newsInfo.mImgSec;
            }
        }
        return "";
    }

    /**
     * Loads the news for the current language. A result other than 1 gives an empty list.
     */
    public void getNews(final NewsCallback callback) {

        String url = ConfigModel.getInstance().current.mAppPrefix
                + "/news/get-news";
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            ArrayList<NewsInfo> list = new ArrayList<NewsInfo>();
                            JSONObject json = new JSONObject(response);
                            int result = QGame.getJsonInt(json, "result");
                            // When result is not 1, the empty list still replaces mList below, so
                            // the ids cached earlier are no longer found.
                            if (result == 1) {
                                JSONArray listArray = json.getJSONArray("info");
                                for (int i = 0; i < listArray.length(); i++) {
                                    JSONObject data = listArray.getJSONObject(i);
                                    NewsInfo newsInfo = new NewsInfo();
                                    newsInfo.mId = QGame.getJsonInt(data, "id");
                                    newsInfo.mTime = QGame.getJsonString(data, "time");
                                    newsInfo.mImgFir = QGame.getJsonString(data, "img_fir");
                                    newsInfo.mImgSec = QGame.getJsonString(data, "img_sec");
                                    newsInfo.mTitle = QGame.getJsonString(data, "title");
                                    list.add(newsInfo);
                                }
                            }
                            // Stored before the callback runs, so code inside the callback can
                            // already call getImgSec for these ids.
                            mList = list;

                            callback.onArray(list);
                        } catch (Exception e) {
                            e.getStackTrace();
                            // null marks a failed parse, as opposed to the empty list for a result
                            // other than 1.
                            callback.onArray(null);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure or timeout gives the same null as a parse failure.
                        callback.onArray(null);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<String, String>();

                param.put("sessionid",
                        CustomerModel.getInstance().getOwner().mSessionId);
                // Read when the body is built, so a language change made before the request is
                // sent is used.
                param.put("language", String.valueOf(QGame.getInstance().mLangId));

                return param;
            }
        };

        // Waits 20000 ms, then retries once. Volley grows the timeout by timeout × 1.0, so the
        // retry waits 40000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));

        mRequestQueue.add(stringRequest);
    }
}
