/*
 * Logs in with a Facebook access token. getFackBookLogin queues a POST through VolleyRequest, and
 * sessionHandler receives the reply as a Message whose data bundle holds the body under "return".
 * On result 1, the handler copies id, session, nickname, gems, email and stats onto
 * CustomerModel's owner. It then sets QPlayer's guide and bonus values, stores the session with
 * LoginUtils and broadcasts SESSION_TO_MAIN. Any other result, or a reply that is not JSON, ends
 * without a broadcast.
 */
package live.alice.red.model;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Request;

import live.alice.red.AGApplication;
import live.alice.red.http.VolleyRequest;
import live.alice.red.info.BroadcastInfo;
import live.alice.red.utils.LoginUtils;
import live.alice.red.utils.QGame;
import live.alice.red.utils.QPlayer;
import live.alice.red.utils.SensitiveWordInit;

import org.json.JSONException;
import org.json.JSONObject;

public class FackBookModel{
    private static FackBookModel _instance;
    public static FackBookModel getInstance(){
        if (_instance == null) {
            _instance = new FackBookModel();
        }
        return  _instance;
    }
    /**
     * The token is concatenated into the query string as is, so it must already be safe to place
     * in a URL.
     */
    public void getFackBookLogin(String accesstoken) {
        String url = ConfigModel.getInstance().current.mAppPrefix + "/customer/login-facebook?accesstoken=" + accesstoken;
        VolleyRequest volleyRequest = new VolleyRequest();
        volleyRequest.addRequest(sessionHandler, url, Request.Method.POST, true);
    }

    /**
     * Bound to the looper of the thread that first calls getInstance.
     */
    Handler sessionHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String ret = msg.getData().getString("return");

            try {
                JSONObject jsonObject = new JSONObject(ret);
                int result = QGame.getJsonInt(jsonObject, "result");
                // Only result 1 changes any state; other codes are dropped without notice to the
                // caller.
                if (result == 1) {
                    customerData = CustomerModel.getInstance().getOwner();
                    // The owner must already exist. When getOwner returns null, the reply is
                    // ignored and no broadcast is sent.
                    if (customerData != null) {
                        customerData.mId = QGame.getJsonInt(jsonObject, "id");
                        customerData.mSessionId = QGame.getJsonString(jsonObject, "session_id");
                        customerData.mNickName = QGame.getJsonString(jsonObject, "nickname");
                        customerData.mTotalGems3 = QGame.getJsonString(jsonObject, "gems");
                        customerData.mEmail = QGame.getJsonString(jsonObject, "email");
                        // Empty gems skips both conversions, so the old numeric values stay. For
                        // example, "12345" gives mGems3 12345.0, mGems2 123.45 and mFinalGems3
                        // "123.45" in a locale using a dot. A non-empty value must be numeric,
                        // since only JSONException is caught.
                        if (!customerData.mTotalGems3.equals("")) {
                            customerData.mGems3 = Float.parseFloat(customerData.mTotalGems3);
                        }
                        if (!customerData.mTotalGems3.equals("")) {
                            customerData.mGems2 = Double.parseDouble(customerData.mTotalGems3);
                            customerData.mGems2 = customerData.mGems2 / 100;
                            customerData.mFinalGems3 = String.format("%.2f", customerData.mGems2);
                        }
                        SensitiveWordInit.getInstance().loadShields();
                        customerData.mAuctions = QGame.getJsonInt(jsonObject, "auctions");
                        customerData.mWon = QGame.getJsonInt(jsonObject, "won");
                        customerData.mPortrait = QGame.getJsonString(jsonObject,"portrait");
                        QPlayer.getInstance().isNewGuide = QGame.getJsonInt(jsonObject,"is_new_player");
                        QPlayer.getInstance().mBonus = QGame.getJsonInt(jsonObject, "bonus");
                        // The session is stored and the owner is fully filled before
                        // SESSION_TO_MAIN goes out, so receivers can read the new login state.
                        LoginUtils.instance().setLoginInfo(AGApplication.getAppContext(), customerData.mSessionId);
                        Intent intent = new Intent(BroadcastInfo.SESSION_TO_MAIN);
                        AGApplication.getAppContext().sendBroadcast(intent);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Owner object filled by the most recent successful reply; reassigned on each one.
     */
    CustomerModel.CustomerData customerData;

}
