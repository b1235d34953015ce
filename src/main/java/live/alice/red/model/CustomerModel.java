/*
 * Keeps the logged-in customer, a cache of other customers by id and a websocket Network, and
 * wraps the customer HTTP calls in a singleton created on first use, with its own Volley queue.
 * Each request posts form fields to ConfigModel's current mAppPrefix plus a path, and most of them
 * add the owner's session id. Login replies are parsed as the owner's data, which also stores the
 * session through LoginUtils, while dealer and customer lookups are parsed without those side
 * effects. Parsed customers enter mCache once per id, and wallet replies become a RechargeData
 * passed to a CustomerCallback.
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

import java.util.HashMap;
import java.util.Map;

import live.alice.red.AGApplication;
import live.alice.red.callback.CustomerCallback;
import live.alice.red.callback.EmailCallback;
import live.alice.red.callback.ICustomerCallback;
import live.alice.red.info.BroadcastInfo;
import live.alice.red.network.Network;
import live.alice.red.network.NetworkWebsocket;
import live.alice.red.utils.LoginUtils;
import live.alice.red.utils.QGame;
import live.alice.red.utils.QPlayer;

import org.json.JSONObject;

public class CustomerModel {

    /**
     * mTotalGems3 keeps the raw "gems" string. mGems3 is that value as a float, mGems2 is the
     * value divided by 100, and mFinalGems3 is mGems2 printed with two decimals.
     */
    public class CustomerData {
        public int mId;
        public String mNickName;
        public int mCoins;
        public int mAuctions;
        public int mWon;
        public double mGems2;
        public float mGems3;
        public String mTotalGems3;
        public String mFinalGems3;
        public int mRoomId;
        public int mRoomType;
        public String mPortrait;
        public String mSessionId;
        public String mEmail;
        public int mTrainingRoom;

        /**
         * An empty customer with id 0 and an empty session id. mOwner starts as one of these.
         */
        CustomerData() {
            this.mId = 0;
            this.mNickName = "";
            this.mCoins = 0;
            this.mAuctions = 0;
            this.mWon = 0;
            this.mGems2 = 0.0;
            this.mGems3 = 0.0f;
            this.mTotalGems3 = "";
            this.mFinalGems3 = "";
            this.mRoomId = 0;
            this.mRoomType = 0;
            this.mPortrait = "";
            this.mSessionId = "";
            this.mEmail = "";
            this.mTrainingRoom = 0;
        }

        /**
         * A parse of the owner's own login reply (owner true) also sets QPlayer.isNewGuide and
         * hands mSessionId to LoginUtils. Replies about other customers and dealers leave both.
         */
        CustomerData(JSONObject jsonObject, boolean owner) {
            this.mId = 0;
            this.mNickName = "";
            this.mCoins = 0;
            this.mAuctions = 0;
            this.mWon = 0;
            this.mGems2 = 0.0;
            this.mGems3 = 0.0f;
            this.mTotalGems3 = "";
            this.mFinalGems3 = "";
            this.mRoomId = 0;
            this.mRoomType = 0;
            this.mPortrait = "";
            this.mSessionId = "";
            this.mEmail = "";
            this.mTrainingRoom = 0;

            // All reads share one try block, so the first exception leaves every later field at
            // the default set above.
            try {
                this.mId = QGame.getJsonInt(jsonObject, "id");
                this.mNickName = QGame.getJsonString(jsonObject, "nickname");
                this.mCoins = QGame.getJsonInt(jsonObject, "coin");
                this.mAuctions = QGame.getJsonInt(jsonObject, "auctions");
                this.mWon = QGame.getJsonInt(jsonObject, "won");

                this.mTotalGems3 = QGame.getJsonString(jsonObject, "gems");

                this.mSessionId = QGame.getJsonString(jsonObject, "session_id");
                this.mEmail = QGame.getJsonString(jsonObject, "email");

                //新手引导
                this.mTrainingRoom =QGame.getJsonInt(jsonObject,"training_room");
                // This branch runs before the gem parsing, so a malformed "gems" value cannot stop
                // the session from reaching LoginUtils.
                if (owner) {
                    QPlayer.getInstance().isNewGuide = QGame.getJsonInt(jsonObject,"tutorials");

                    Context context  = AGApplication.getAppContext();
                    LoginUtils.instance().setLoginInfo(context,mSessionId);
                }
                // For example, gems "12345" gives mGems3 12345.0, mGems2 123.45 and mFinalGems3
                // "123.45". A non-numeric value throws at parseFloat and skips everything after
                // it, including mPortrait.
                if(this.mTotalGems3 != null && !this.mTotalGems3.isEmpty()) {
                    this.mGems3 = Float.parseFloat(this.mTotalGems3);
                }

                if (!this.mTotalGems3.equals("")) {
                    this.mGems2 = Double.parseDouble(this.mTotalGems3);
                    this.mGems2 = this.mGems2/100;
                    // String.format uses the device's default locale, so the decimal separator can
                    // be a comma, as in "123,45".
                    this.mFinalGems3 = String.format("%.2f",this.mGems2);

                }

                // Read last, so it stays empty whenever any earlier step threw.
                this.mPortrait = QGame.getJsonString(jsonObject, "portrait");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * mResult and mBalance come from the reply. mTotalBalance equals mBalance for balance and
     * payment replies and stays 0.0 for recharge. A default instance, with result 0 and balance
     * 0.0, is what paymentMoney reports on failure.
     */
    public class RechargeData{
        public int mResult;
        public double mBalance;
        public double mTotalBalance;

        public RechargeData(){
            this.mResult = 0;
            this.mBalance = 0.0;
            this.mTotalBalance = 0.0;
        }
    }

    /**
     * mCache maps a customer id to the first CustomerData parsed for it, and nothing in this class
     * replaces or removes entries. mOwner is not reassigned by any method here, yet its mSessionId
     * is what most requests send, so until it is assigned they post an empty sessionid.
     */
    public HashMap<Integer, CustomerData> mCache = new HashMap<Integer, CustomerData>();
    public CustomerData mOwner = new CustomerData();
    /**
     * Created with the model, and getNetwork returns this same object.
     */
    public Network mNetwork = new NetworkWebsocket();

    private static CustomerModel _instance = null;
    private RequestQueue mRequestQueue = null;

    /**
     * The first call creates the instance with the application context, and later calls return
     * that same instance.
     */
    public static CustomerModel getInstance() {

        if (CustomerModel._instance == null) {
            CustomerModel._instance = new CustomerModel(AGApplication.getAppContext());
        }

        return CustomerModel._instance;
    }

    /**
     * 单例模式
     */
    CustomerModel(Context context) {
        this.mRequestQueue = Volley.newRequestQueue(context);
    }

    /**
     * 获取自己
     *
     */
    public CustomerData getOwner() {

        // Returns the live object rather than a copy, so changes made through it show up in every
        // later request's parameters.
        return this.mOwner;
    }

    public Network getNetwork() {

        return this.mNetwork;
    }

    /**
     * Looks up a dealer by id. The reply is parsed with owner set to false, so it neither sets the
     * tutorial flag nor stores a session.
     */
    public void data(final int id, final ICustomerCallback callback) {

        String url = ConfigModel.getInstance().current.mAppPrefix + "/dealer/get-dealer";

        StringRequest req = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {

                            JSONObject jsonObject = new JSONObject(response);

                            CustomerData data = new CustomerData(jsonObject, false);

                            // Only the first copy for an id is cached. A later reply for the same
                            // id still reaches the callback but is not stored.
                            if (CustomerModel.getInstance().mCache.get(data.mId) == null) {
                                CustomerModel.getInstance().mCache.put(data.mId, data);
                            }
                            callback.onData(data);

                        } catch (Exception e) {

                            e.getStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

            // Failures stop here, and the callback is not called.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Volley calls getParams when the request is sent, so the session id is read from
                // mOwner at that moment, not when data was called.
                Map<String, String> param = new HashMap<>();

                param.put("id", String.valueOf(id));
                param.put("sessionid", CustomerModel.getInstance().getOwner().mSessionId);

                return param;
            }
        };
        // The first attempt times out after 20000 ms and one retry follows with a backoff of 1.0,
        // giving 40000 ms. Every request in this class uses the same policy.
        req.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));

        this.mRequestQueue.add(req);
    }

    /**
     * 充值
     *
     */
    public void recharge(final int cid, final int num, final CustomerCallback callback) {

        // Posts cid, num and the session. Only result and balance are copied from the reply, so
        // mTotalBalance stays 0.0.
        String url = ConfigModel.getInstance().current.mAppPrefix + "/customer/recharge";

        StringRequest req = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {

                            JSONObject jsonObject = new JSONObject(response);

                            RechargeData data = new RechargeData();

                            data.mResult = QGame.getJsonInt(jsonObject, "result");
                            data.mBalance = QGame.getJsonDouble(jsonObject, "balance");

                            callback.onRecharge(data);

                        } catch (Exception e) {

                            e.getStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // The error is only printed, and the callback is not called.
                error.printStackTrace();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> param = new HashMap<>();

                param.put("cid", String.valueOf(cid));
                param.put("num", String.valueOf(num));
                param.put("sessionid", CustomerModel.getInstance().getOwner().mSessionId);

                return param;
            }
        };
        req.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));

        this.mRequestQueue.add(req);
    }

    /**
     * 获取余额
     *
     */
    public void getBalance(final int cid, final int num, final CustomerCallback callback) {

        // Sends the same fields as recharge to a different path. Unlike recharge, it copies the
        // returned balance into mTotalBalance as well.
        String url = ConfigModel.getInstance().current.mAppPrefix + "/wallet/get-balance";

        StringRequest req = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {

                            JSONObject jsonObject = new JSONObject(response);

                            RechargeData data = new RechargeData();

                            data.mResult = QGame.getJsonInt(jsonObject, "result");
                            data.mBalance = QGame.getJsonDouble(jsonObject, "balance");
                            data.mTotalBalance = data.mBalance;
                            callback.onRecharge(data);

                        } catch (Exception e) {

                            e.getStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> param = new HashMap<>();

                param.put("cid", String.valueOf(cid));
                param.put("num", String.valueOf(num));
                param.put("sessionid", CustomerModel.getInstance().getOwner().mSessionId);

                return param;
            }
        };
        req.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));

        this.mRequestQueue.add(req);
    }

    /**
     * 临时玩家登录
     */
    public void loginGuest(final String accessToken, final ICustomerCallback callback) {

        // Exchanges an access token for the guest's customer data. device_type is always "1", and
        // uuid and network are read from QGame when the request is sent.
        String url = ConfigModel.getInstance().current.mAppPrefix + "/customer/login-guest";

        StringRequest req = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {

                            JSONObject jsonObject = new JSONObject(response);

                            // Parsing with owner set to true also records the tutorial flag and
                            // hands the session id to LoginUtils.
                            CustomerData data = new CustomerData(jsonObject, true);

                            if (CustomerModel.getInstance().mCache.get(data.mId) == null) {
                                CustomerModel.getInstance().mCache.put(data.mId, data);
                            }
                            callback.onData(data);

                        } catch (Exception e) {

                            e.getStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any failure is broadcast as NETWORK_ERROR, which the login screen shows.
                Intent intent = new Intent(BroadcastInfo.NETWORK_ERROR);
                AGApplication.getAppContext().sendBroadcast(intent);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                QGame game = QGame.getInstance();

                Map<String, String> param = new HashMap<String, String>();

                param.put("accesstoken", accessToken);
                param.put("uuid", game.mUUID);
                param.put("device_type", "1");
                param.put("network", game.mNetwork);

                return param;
            }

        };
        req.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));

        this.mRequestQueue.add(req);
    }
    //获取token再获取用户信息
    public void loginSession(final String loginSession, final ICustomerCallback callback) {

        // The given session id is posted as "sessionid" in place of mOwner's, together with the
        // same device fields as the other logins.
        String url = ConfigModel.getInstance().current.mAppPrefix + "/customer/login-session";

        StringRequest req = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {

                            JSONObject jsonObject = new JSONObject(response);

                            CustomerData data = new CustomerData(jsonObject, true);

                            if (CustomerModel.getInstance().mCache.get(data.mId) == null) {
                                CustomerModel.getInstance().mCache.put(data.mId, data);
                            }
                            callback.onData(data);

                        } catch (Exception e) {

                            e.getStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Data without a session id, as for an expired session: the caller goes on to the
                // login screen, and the stored session stays for the next start.
                callback.onData(new CustomerData());
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                QGame game = QGame.getInstance();

                Map<String, String> param = new HashMap<String, String>();

                // This is the only field that tells the server which session to resume, and mOwner
                // is not consulted.
                param.put("sessionid", loginSession);
                param.put("uuid", game.mUUID);
                param.put("device_type", "1");
                param.put("network", game.mNetwork);

                return param;
            }

        };
        req.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));

        this.mRequestQueue.add(req);
    }


    /**
     * 微信登录
     *
     */

    public void loginWechat(final String accessToken, final String code, final ICustomerCallback callback) {

        // Sends the access token and the authorization code along with the device fields. Success
        // is parsed as the owner, as in loginGuest.
        String url = ConfigModel.getInstance().current.mAppPrefix + "/customer/login-wechat";

        StringRequest req = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {

                            JSONObject jsonObject = new JSONObject(response);

                            CustomerData data = new CustomerData(jsonObject, true);

                            if (CustomerModel.getInstance().mCache.get(data.mId) == null) {
                                CustomerModel.getInstance().mCache.put(data.mId, data);
                            }
                            callback.onData(data);

                        } catch (Exception e) {

                            e.getStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any failure is broadcast as NETWORK_ERROR, which the login screen shows.
                Intent intent = new Intent(BroadcastInfo.NETWORK_ERROR);
                AGApplication.getAppContext().sendBroadcast(intent);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                QGame game = QGame.getInstance();

                Map<String, String> param = new HashMap<String, String>();

                param.put("accesstoken", accessToken);
                param.put("code", code);
                param.put("uuid", game.mUUID);
                param.put("device_type", "1");
                param.put("network", game.mNetwork);

                return param;
            }

        };
        req.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));

        this.mRequestQueue.add(req);
    }

    /**
     * 获取玩家
     *
     */

    public void getCustomer(final int cid, final ICustomerCallback callback) {

        // A cache hit calls the callback at once, on the calling thread, with the cached object. A
        // miss calls it later, from Volley's response delivery, and never calls it if the request
        // fails.
        if (CustomerModel.getInstance().mCache.get(cid) != null) {

            callback.onData(CustomerModel.getInstance().mCache.get(cid));
        }else{

            String url = ConfigModel.getInstance().current.mAppPrefix + "/customer/get-customer";

            StringRequest req = new StringRequest(Request.Method.POST,
                    url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            try {

                                JSONObject jsonObject = new JSONObject(response);

                                // The cache key is the id inside the reply, not cid, so a reply
                                // for a different id is stored under that id.
                                CustomerData data = new CustomerData(jsonObject, false);

                                if (CustomerModel.getInstance().mCache.get(data.mId) == null) {
                                    CustomerModel.getInstance().mCache.put(data.mId, data);
                                }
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

                    Map<String, String> param = new HashMap<String, String>();

                    param.put("cid", String.valueOf(cid));
                    param.put("sessionid", CustomerModel.getInstance().getOwner().mSessionId);

                    return param;
                }

            };
            req.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));

            this.mRequestQueue.add(req);
        }
    }

    /**
     * 设置邮件
     */

    public void setEmail(final String email, final EmailCallback callback) {

        // cid is the owner's mId at send time. The reply's "status" string is passed on unchanged,
        // and on a failure or an unparsable reply the callback is not called.
        String url = ConfigModel.getInstance().current.mAppPrefix + "/customer/set-email";

        StringRequest req = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            callback.onStatus(QGame.getJsonString(jsonObject, "status"));
                        } catch (Exception e) {

                            e.getStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> param = new HashMap<String, String>();

                param.put("cid", String.valueOf(CustomerModel.getInstance().getOwner().mId));
                param.put("email", String.valueOf(email));
                param.put("sessionid", CustomerModel.getInstance().getOwner().mSessionId);

                return param;
            }
        };
        req.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));

        this.mRequestQueue.add(req);
    }

    /**
     * 消费
     */
    public void paymentMoney(final int cid, final double num, final CustomerCallback callback) {

        // Unlike recharge and getBalance, every outcome reaches the callback: a parsed reply, a
        // parse failure or a network error. The last two arrive as a default RechargeData with
        // result 0 and balance 0.0.
        String url = ConfigModel.getInstance().current.mAppPrefix + "/customer/payment";

        StringRequest req = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {

                            JSONObject jsonObject = new JSONObject(response);

                            RechargeData data = new RechargeData();

                            data.mResult = QGame.getJsonInt(jsonObject, "result");
                            data.mBalance = QGame.getJsonDouble(jsonObject, "balance");
                            data.mTotalBalance = data.mBalance;

                            callback.onRecharge(data);

                        } catch (Exception e) {

                            e.getStackTrace();
                            // The callback receives a default RechargeData, so it cannot tell a
                            // bad reply from a result of 0.
                            callback.onRecharge(new RechargeData());
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();
                callback.onRecharge(new RechargeData());
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> param = new HashMap<>();

                param.put("cid", String.valueOf(cid));
                // money is a double passed through String.valueOf, so 12.5 becomes "12.5" and 10
                // becomes "10.0".
                param.put("money", String.valueOf(num));
                param.put("sessionid", CustomerModel.getInstance().getOwner().mSessionId);

                return param;
            }
        };
        req.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));

        this.mRequestQueue.add(req);
    }

}
