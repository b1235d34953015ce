/*
 * Restores a login from the stored session id. getSessionLogin() sends that id, together with the
 * device's uuid and network, through VolleyRequest, and sessionHandler reads the reply. On success
 * the handler copies the account fields into the owner's CustomerData, saves the returned session
 * id and broadcasts SESSION_TO_MAIN. An empty session id or a failed result broadcasts
 * SESSION_TO_LOGIN instead.
 */
package live.alice.red.model;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import live.alice.red.AGApplication;
import live.alice.red.http.VolleyRequest;
import live.alice.red.info.BroadcastInfo;
import live.alice.red.utils.LoginUtils;
import live.alice.red.utils.QGame;
import live.alice.red.utils.QPlayer;
import live.alice.red.utils.SensitiveWordInit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 过滤是否登录成功
 */
public class SessionModel {
	private static SessionModel _instance;

	public static SessionModel getInstance() {
		if (_instance == null) {
			_instance = new SessionModel();
		}

		return _instance;
	}

	/**
	 * Set to CustomerModel's owner object on a successful reply. Fields are written into that
	 * shared object, not into a copy.
	 */
	CustomerModel.CustomerData customerData;

	public void getSessionLogin() {
		QGame qGame = QGame.getInstance();
		String loginSessionId = LoginUtils.instance().getLoginSession(
				AGApplication.getAppContext());
		String url = ConfigModel.getInstance().current.mAppPrefix
				+ "/customer/login-session?sessionid=" + loginSessionId
				+ "&uuid=" + qGame.mUUID + "&device_type=1&network="
				+ qGame.mNetwork;

		VolleyRequest volleyRequest = new VolleyRequest();
		volleyRequest.addRequest(sessionHandler, url, 1, true);
	}

	@SuppressLint("HandlerLeak")
	Handler sessionHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = msg.getData().getString("return");
			try {
				// 解析成jsonObject
				JSONObject jsonObject = new JSONObject(result);
				int res = QGame.getJsonInt(jsonObject, "result");
				if (res == 1) {
					customerData = CustomerModel.getInstance().getOwner();
					// With no owner object, nothing is updated and no broadcast is sent.
					if (customerData != null) {

						customerData.mId = QGame.getJsonInt(jsonObject, "id");
						customerData.mSessionId = QGame.getJsonString(
								jsonObject, "session_id");
						customerData.mNickName = QGame.getJsonString(
								jsonObject, "nickname");
						customerData.mEmail = QGame.getJsonString(jsonObject,
								"email");
						customerData.mTotalGems3 = QGame.getJsonString(
								jsonObject, "gems");
						// The gems value is in hundredths. mGems3 keeps the raw number, while
						// mGems2 and mFinalGems3 hold it divided by 100, so "12345" gives 123.45
						// and "123.45". An empty string leaves all three unchanged.
						if (!customerData.mTotalGems3.equals("")) {
							customerData.mGems3 = Float
									.parseFloat(customerData.mTotalGems3);
							customerData.mGems2 = Double
									.parseDouble(customerData.mTotalGems3);
							customerData.mGems2 = customerData.mGems2 / 100;
							customerData.mFinalGems3 = String.format("%.2f",
									customerData.mGems2);
						}

						// 加载敏感词汇
						SensitiveWordInit.getInstance().loadShields();
						customerData.mAuctions = QGame.getJsonInt(jsonObject,
								"auctions");
						customerData.mWon = QGame.getJsonInt(jsonObject, "won");
						customerData.mPortrait = QGame.getJsonString(
								jsonObject, "portrait");
						QPlayer.getInstance().isNewGuide = QGame.getJsonInt(
								jsonObject, "is_new_player");
						QPlayer.getInstance().mBonus = QGame.getJsonInt(
								jsonObject, "bonus");

						// Both broadcasts come after every field is written, so receivers read the
						// updated owner. An empty session id leads to SESSION_TO_LOGIN even when
						// result is 1.
						if (customerData.mSessionId.equals("")) {
							Intent login = new Intent(
									BroadcastInfo.SESSION_TO_LOGIN);
							AGApplication.getAppContext().sendBroadcast(login);
						} else {
							LoginUtils
									.instance()
									.setLoginInfo(
											AGApplication.getAppContext(),
											customerData.mSessionId);
							Intent loginToMain = new Intent(
									BroadcastInfo.SESSION_TO_MAIN);
							AGApplication.getAppContext().sendBroadcast(
									loginToMain);
						}

					}
				} else {
					// 从sessionId 登录过滤失败，重新登录
					Intent login = new Intent(BroadcastInfo.SESSION_TO_LOGIN);
					AGApplication.getAppContext().sendBroadcast(login);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}
