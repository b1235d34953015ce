/*
 * Fetches the app's remote configuration and its list of socket servers over HTTP, and keeps them
 * in a singleton created on first use. data posts the given fields to AGApplication.mConfigUrl,
 * parses the JSON reply into a ConfigData and hands it to the callback without storing it. current
 * is the shared ConfigData from whose mAppPrefix socketAvailables and the customer requests build
 * their URLs. socketAvailables refills current.mServers from a JSON array and reports success, an
 * empty list or a failure through its two callbacks, while transport errors are either broadcast
 * as BroadcastInfo.NETWORK_ERROR or passed to an ErrorCallback.
 */
package live.alice.red.model;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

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
import live.alice.red.R;
import live.alice.red.callback.Callback;
import live.alice.red.callback.ErrorCallback;
import live.alice.red.callback.IConfigCallback;
import live.alice.red.data.ErrorData;
import live.alice.red.http.VolleyErrorHelper;
import live.alice.red.info.BroadcastInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigModel {

    /**
     * Every field gets a default before parsing, so a missing or malformed key leaves fields empty
     * or zero, never null.
     */
    public class ConfigData {
        public int mId;
        public String mName;
        public int mRunMode;
        public String mCfgPrefix;
        public String mAppPrefix;
        public String mResPrefix;
        public String mResTestPrefix;
        public String mAppDownload;
        public String mClientVersion;
        public int mClientBuild;
        public String mServerVersion;
        public int mServerBuild;
        public boolean mChat;
        public boolean mGift;
        public int mRealMoney;
        public String markMoney;
        public ArrayList<ServerData> mServers;
        public ArrayList<Integer> mPayments;
        public ArrayList<Integer> mLogins;
        public ArrayList<Integer> mModules;

        ConfigData() {
            this.mId = 0;
            this.mName = "";
            this.mRunMode = 0;
            this.mCfgPrefix = "";
            this.mAppPrefix = "";
            this.mResPrefix = "";
            this.mResTestPrefix = "http://management.service.example";
            this.mAppDownload = "";
            this.mClientVersion = "";
            this.mClientBuild = 0;
            this.mServerVersion = "";
            this.mServerBuild = 0;
            this.mChat = false;
            this.mGift = false;
            this.mRealMoney = 0;
            this.markMoney = "";
            this.mServers = new ArrayList<ServerData>();
            this.mPayments = new ArrayList<Integer>();
            this.mLogins = new ArrayList<Integer>();
            this.mModules = new ArrayList<Integer>();
        }

        /**
         * The keys are read in order inside one try block. The first read that throws, from a
         * missing key, a wrong type or a bad list entry, jumps to the catch. Every field after it
         * keeps the default set above, and the object is still returned, partly filled.
         */
        ConfigData(JSONObject jsonObject) {
            this.mId = 0;
            this.mName = "";
            this.mRunMode = 0;
            this.mCfgPrefix = "";
            this.mAppPrefix = "";
            this.mResPrefix = "";
            this.mResTestPrefix = "http://management.service.example";
            this.mAppDownload = "";
            this.mClientVersion = "";
            this.mClientBuild = 0;
            this.mServerVersion = "";
            this.mServerBuild = 0;
            this.mChat = false;
            this.mGift = false;
            this.mRealMoney = 0;
            this.markMoney = "";
            this.mServers = new ArrayList<ServerData>();
            this.mPayments = new ArrayList<Integer>();
            this.mLogins = new ArrayList<Integer>();
            this.mModules = new ArrayList<Integer>();

            String[] strPayments;
            String[] strLogins;
            String[] strModules;

            try {
                this.mId = jsonObject.getInt("config_id");
                this.mName = jsonObject.getString("config_name");
                this.mRunMode = jsonObject.getInt("config_run_mode");
                this.mCfgPrefix = jsonObject.getString("config_cfg_prefix");
                this.mAppPrefix = jsonObject.getString("config_app_prefix");
                this.mResPrefix = jsonObject.getString("config_resource_prefix");

                this.mAppDownload = jsonObject.getString("config_app_download");
                this.mClientVersion = jsonObject.getString("config_client_version");
                this.mClientBuild = jsonObject.getInt("config_client_build");
                this.mServerVersion = jsonObject.getString("config_server_version");
                // Any nonzero value counts as enabled, so 2 gives true as well as 1.
                this.mChat = jsonObject.getInt("config_chat") == 0 ? false : true;
                this.mGift = jsonObject.getInt("config_gift") == 0 ? false : true;
                // config_currency must be present and an int, or the rest of the parse is skipped,
                // but its value is replaced just below.
                this.mRealMoney = jsonObject.getInt("config_currency");

                // An mIsMy of 1 selects currency 1 and any other value selects 2. markMoney then
                // follows: 2 gives "$" and every other value gives "¥".
                if (AGApplication.getInstance().mIsMy == 1){
                    this.mRealMoney = 1;
                }else {
                    this.mRealMoney = 2;
                }

                if (this.mRealMoney == 2){
                    markMoney = "$";
                }else {
                    markMoney = "¥";
                }

                // Each list arrives as pipe-separated integers, and split takes a regex, so the
                // pipe is escaped. For example, "1|3|7" gives [1, 3, 7]. An empty string splits
                // into one empty piece, parseInt throws, and this list and the ones after it stay
                // empty.
                strPayments = jsonObject.getString("config_payments").split("\\|");
                for (int i = 0; i < strPayments.length; ++i) {
                    this.mPayments.add(Integer.parseInt(strPayments[i]));
                }

                strLogins = jsonObject.getString("config_logins").split("\\|");
                for (int i = 0; i < strLogins.length; ++i) {
                    this.mLogins.add(Integer.parseInt(strLogins[i]));
                }

                strModules = jsonObject.getString("config_modules").split("\\|");
                for (int i = 0; i < strModules.length; ++i) {
                    this.mModules.add(Integer.parseInt(strModules[i]));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class ServerData {
        public String mAddress;
        public int mPort;

        ServerData(String serverData) {
            this.mAddress = "";
            this.mPort = 0;

            // Splits on every colon and keeps only the first two pieces, so "host:9000" gives
            // address "host" and port 9000. A string with no colon keeps the empty defaults. A
            // non-numeric port throws NumberFormatException out of this constructor, since nothing
            // here catches it.
            String[] subStrings = serverData.split(":");
            if (subStrings.length >= 2) {
                this.mAddress = subStrings[0];
                this.mPort = Integer.parseInt(subStrings[1]);
            }
        }

        ServerData(String address, int port) {
            this.mAddress = address;
            this.mPort = port;
        }

        /**
         * Reads one entry of the socketAvailables reply. If "port" is missing or fails to parse,
         * the exception is caught, and an address already read is kept with port 0.
         */
        ServerData(JSONObject jsonObject) {
            this.mAddress = "";
            this.mPort = 0;
            try {
                this.mAddress = jsonObject.getString("address");
                this.mPort = jsonObject.getInt("port");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * data never writes this field. It holds the empty defaults until a parsed ConfigData is
     * assigned to it, and until then every URL built from mAppPrefix is just the path.
     */
    public ConfigData current = new ConfigData();

    // 1 if module 1 is enabled in the current config, else 0
    public int getModules(){
        // Any entry equal to 1 is enough. For modules [4, 1, 9] the loop stops at index 1 and
        // returns 1, and an empty list returns 0.
        int temp = 0;
        for (int i = 0; i < current.mModules.size();i++){

            if (1 == current.mModules.get(i)){
                temp = 1;
                break;
            }
        }
        return temp;
    }

    private static ConfigModel _instance = null;
    private RequestQueue mRequestQueue = null;

    public static ConfigModel getInstance() {

        if (ConfigModel._instance == null) {
            // Built with the application context rather than an activity, so the request queue is
            // not tied to any one screen.
            ConfigModel._instance = new ConfigModel(AGApplication.getAppContext());

        }

        return ConfigModel._instance;
    }

    /**
     * 单例模式
     *
     */
    ConfigModel(Context context) {

        this.mRequestQueue = Volley.newRequestQueue(context);
    }

    /**
     * 获取配置数据
     *
     */
    public void data(final int id, final IConfigCallback callback) {
        // Wraps the id as the single form field "id" and passes it to the map overload.
        Map<String, String> param = new HashMap<String, String>();
        param.put("id", String.valueOf(id));
        this.data(param, callback);
    }

    /**
     * 获取配置数据
     *
     */
    public void data(final Map<String, String> param, final IConfigCallback callback) {

        // Math.random() is appended as a query string, so each call posts to a different URL and
        // no cached reply for an earlier URL matches it.
        final String url = AGApplication.getInstance().mConfigUrl + "?" + Math.random();

        StringRequest req = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {
                            // A reply that is not a JSON object throws here, and the callback is
                            // then never called.
                            JSONObject jsonObject = new JSONObject(response);
                            ConfigData configData = new ConfigData(jsonObject);

                            callback.onData(configData);

                        } catch (Exception e) {

                            e.getStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Any failure, a timeout or a server error too, goes to the start screen's
                // retry dialog.
                Intent intent = new Intent(BroadcastInfo.NETWORK_ERROR);
                AGApplication.getAppContext().sendBroadcast(intent);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Volley calls getParams when it builds the body. The caller's own map is
                // returned, so changes made to it before the request is sent are included.
                return param;
            }

        };
        // The first attempt times out after 20000 ms and one retry follows. With a backoff
        // multiplier of 1.0 the retry's timeout grows by 20000 * 1.0 to 40000 ms, so the error
        // listener can run about 60 s after the call.
        req.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));

        this.mRequestQueue.add(req);
    }

    /**
     * 获取服务器列表
     */
    public void socketAvailables(final Callback callback, final ErrorCallback errorCallback) {

        // Depends on current already holding a parsed config; otherwise the prefix is the empty
        // default.
        String url = getInstance().current.mAppPrefix + "/socket/websocket-availables";

        StringRequest req = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {

                            // The old list is cleared before parsing. After a failure mServers is
                            // empty, or holds only the entries read before the failure.
                            ConfigModel.getInstance().current.mServers.clear();

                            JSONArray jsonArray = new JSONArray(response);

                            int len = jsonArray.length();

                            // An empty array means no servers are available. It is reported as
                            // code 1 with the maintenance text, and onCallback is not called.
                            if (len > 0){

                                for (int i = 0; i < len; ++i) {

                                    // opt returns a plain Object, so an entry that is not a JSON
                                    // object makes this cast throw, which the catch below turns
                                    // into code 2.
                                    JSONObject jsonObject = (JSONObject) jsonArray.opt(i);

                                    ConfigModel.getInstance().current.mServers.add(new ServerData(jsonObject));
                                }

                                callback.onCallback();
                            }else{
                                errorCallback.onError(new ErrorData(1, AGApplication.getAppContext().getString(R.string.com_fun_server_maintenance)));
                            }

                        } catch (Exception e) {
                            // Every exception in the try block, including one thrown from
                            // onCallback itself, ends up here as code 2.
                            errorCallback.onError(new ErrorData(2, AGApplication.getAppContext().getString(R.string.com_fun_server_failure)));

                            e.getStackTrace();
                        }
                    }

                }, new ErrorListener(errorCallback)) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // The request is sent with an empty form body.
                Map<String, String> param = new HashMap<String, String>();

                return param;
            }

        };
        req.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));

        this.mRequestQueue.add(req);
    }

    /**
     * Only errors VolleyErrorHelper classifies as network errors are broadcast as NETWORK_ERROR.
     * Other errors go to the request's errorCallback as code 2 (failure).
     */
    class ErrorListener implements Response.ErrorListener {

        ErrorCallback errorCallback;

        ErrorListener(ErrorCallback errorCallback) {
            this.errorCallback = errorCallback;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {

            Log.v("volleyError", volleyError.toString());

            if (VolleyErrorHelper.isNetWorkError(volleyError)) {

                Intent intent = new Intent(BroadcastInfo.NETWORK_ERROR);
                AGApplication.getAppContext().sendBroadcast(intent);
            } else {
                errorCallback.onError(new ErrorData(2, AGApplication.getAppContext().getString(R.string.com_fun_server_failure)));
            }
        }
    }
}
