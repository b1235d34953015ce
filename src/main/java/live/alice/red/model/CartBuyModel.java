/*
 * Starts checkout of cart items through one of three payment channels. Each pay method builds a
 * URL whose query string carries the owner's id and session id from CustomerModel plus the
 * address, cart and payment-form values. It then passes the URL to a new VolleyRequest together
 * with a handler. The WeChat and PayPal Handlers read the reply body from the message bundle under
 * "return". In those two, status 1 moves on to the payment step, status 2 broadcasts SHOW_DIALOG,
 * and any other status does nothing. The activity passed in is stored on the model and on the
 * Alipay handler, for use when the reply comes back.
 */
package live.alice.red.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.LinkedList;
import java.util.List;

import live.alice.red.AGApplication;
import live.alice.red.handles.CartBuyAlipayHandler;
import live.alice.red.http.VolleyRequest;
import live.alice.red.info.BroadcastInfo;
import live.alice.red.utils.QGame;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车 结算页面数据
 * 
 */

public class CartBuyModel {

	/**
	 * Shared by two calls: cartBuyPayAlipay and cartBuyPayPal both overwrite its mActivity, so the
	 * Alipay handler sees the activity from the latest of these calls.
	 */
	public CartBuyAlipayHandler cartBuyAlipayHandler = new CartBuyAlipayHandler();
	private static CartBuyModel _instance;
	/**
	 * A Handler built with no arguments binds to the Looper of the thread that creates this
	 * singleton, so the first getInstance() call must run on a Looper thread.
	 */
	Handler cartBuyPaypalHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = msg.getData().getString("return");
			JSONObject json;
			try {
				json = new JSONObject(result);
				int status = QGame.getJsonInt(json, "status");
				if (status == 1) {
					PaypalModel.getInstance().getPayPal(json, mActivity ,0);
				} else if (status == 2) {
					Intent intent = new Intent(BroadcastInfo.SHOW_DIALOG);
					AGApplication.getAppContext().sendBroadcast(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	public static CartBuyModel getInstance() {
		if (_instance == null) {
			_instance = new CartBuyModel();
		}
		return _instance;
	}
	

	private float mCartMon;
	/**
	 * Set only by cartBuyPayPal and read by cartBuyPaypalHandler when the reply arrives. It stays
	 * null if cartBuyPayPal was never called.
	 */
	private Activity mActivity;

	/**
	 * Unlike the other two pay methods, this one takes no activity. The WeChat step goes through
	 * the app-wide mWXApi instead.
	 */
	public void cartBuyPayWechat(int paymentform , int addressId , String cartId ) {
		String url = ConfigModel.getInstance().current.mAppPrefix
				+ "/order/register-wechat?cid="
				+ CustomerModel.getInstance().getOwner().mId + "&shippingaddressid="+ addressId +"&cart_id="+ cartId  +"&paymentform="
				+ paymentform + "&sessionid="+CustomerModel.getInstance().getOwner().mSessionId ;
		VolleyRequest volleyRequest = new VolleyRequest();
		volleyRequest.addRequest(cartBuyWechatHandler, url, 1, true);
	}
	
	public void cartBuyPayAlipay( int paymentform , int addressId , String cartId , Activity activity) {
		cartBuyAlipayHandler.mActivity = activity;
		String url = ConfigModel.getInstance().current.mAppPrefix
				+ "/order/register-alipay?cid="
				+ CustomerModel.getInstance().getOwner().mId + "&shippingaddressid="+ addressId +"&cart_id="+ cartId  +"&paymentform="
				+ paymentform + "&sessionid="+ CustomerModel.getInstance().getOwner().mSessionId;
		VolleyRequest volleyRequest = new VolleyRequest();
		volleyRequest.addRequest(cartBuyAlipayHandler, url, 1, true);
	}
	
	public void cartBuyPayPal( int paymentform , int addressId , String cartId , Activity activity) {
		cartBuyAlipayHandler.mActivity = activity;
		mActivity = activity;
		String url = ConfigModel.getInstance().current.mAppPrefix
				+ "/order/register-paypal?cid="
				+ CustomerModel.getInstance().getOwner().mId + "&shippingaddressid="+ addressId +"&cart_id="+ cartId  +"&paymentform="
				+ paymentform + "&sessionid="+ CustomerModel.getInstance().getOwner().mSessionId;
		VolleyRequest volleyRequest = new VolleyRequest();
		volleyRequest.addRequest(cartBuyPaypalHandler, url, 1, true);
	}
	
	/**
	 * Created as an instance field like cartBuyPaypalHandler, so it binds to the same Looper.
	 */
	Handler cartBuyWechatHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = msg.getData().getString("return");
			JSONObject json;
			try {
				json = new JSONObject(result);
				int status = QGame.getJsonInt(json, "status");
				if (status == 1) {
					// getJSONObject throws JSONException if "data" is missing, so such a reply
					// ends in the catch and no payment request is sent.
					JSONObject jsonObject = json.getJSONObject("data");
					QGame.getJsonString(jsonObject,"appid");
					String noncestr = QGame.getJsonString(jsonObject,"noncestr");
					String partnerid = QGame.getJsonString(jsonObject,"partnerid");
					String prepayid = QGame.getJsonString(jsonObject,"prepayid");
					int timestamp = QGame.getJsonInt(jsonObject,"timestamp");
					String sign = QGame.getJsonString(jsonObject,"sign");
					
					// The nonce, partner id, prepay id, timestamp and server-made sign from "data"
					// go into a PayReq, and sendReq passes it to the WeChat SDK.
					PayReq req = genPayReq(partnerid , noncestr , timestamp , prepayid , sign);
					AGApplication.getInstance().mWXApi.sendReq(req);
				}  else if (status == 2) {
					Intent intent = new Intent(BroadcastInfo.SHOW_DIALOG);
					AGApplication.getAppContext().sendBroadcast(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	StringBuffer mSB = new StringBuffer();
	private PayReq genPayReq(String partnerId , String nonceStr , int timeStamp , String prepay_id , String sign) {
		AGApplication app = AGApplication.getInstance();
		PayReq req = new PayReq();
		// appId comes from the application's mWXAppId, not from the appid in the reply.
		req.appId =	app.mWXAppId;
		req.partnerId = partnerId;
		req.prepayId = prepay_id;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = nonceStr;
		req.timeStamp = String.valueOf(timeStamp);

		// These pairs are built only for the log line below. The sign is not computed from them
		// here.
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.appId));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

		// 签名由服务端下发
		req.sign = sign;

		mSB.append("sign\n" + req.sign + "\n\n");

		Log.e("paylog", signParams.toString());

		return req;
	}

}
