/*
 * Starts an in-app payment. It asks the server's /wallet/prepay-weixin endpoint for a prepaid
 * order, reads the signed fields from the JSON reply, and stores the order id on QGame. It then
 * hands a PayReq built by genPayReq to AGApplication's mWXApi. Prepay(int, float) sends through
 * this object's own Volley queue and handles the reply inline, while Prepay(int) passes the URL to
 * VolleyRequest and leaves the reply to wxPayHandler. Both reply paths parse the same fields and
 * act only when status is 1.
 */
package live.alice.red.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import live.alice.red.AGApplication;
import live.alice.red.http.VolleyRequest;
import live.alice.red.utils.QGame;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WXPayModel {
    /**
     * Shared instance; getInstance creates it on first use and returns the same object afterwards.
     */
    private static WXPayModel _instance = null;
	private RequestQueue mRequestQueue = null;
	/**
	 * Handles the reply for Prepay(int). A Handler built without a Looper argument binds to the
	 * Looper of the thread that constructs this object, so handleMessage runs on that thread.
	 */
	Handler wxPayHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The reply body is read from the message data under the key "return".
			String result = msg.getData().getString("return");
			try{
				JSONObject json = new JSONObject(result);
				int status = QGame.getJsonInt(json, "status");
				// Any status other than 1 ends here without starting a payment or reporting
				// anything.
				if(status == 1){
					JSONObject jsonObject = json.getJSONObject("data");
			        String app_id						= QGame.getJsonString(jsonObject, "appid");
		            String noncestr						= QGame.getJsonString(jsonObject, "noncestr");
		            String partnerid					= QGame.getJsonString(jsonObject, "partnerid");
		            String prepayid						= QGame.getJsonString(jsonObject, "prepayid");
		            int timestamp						= QGame.getJsonInt(jsonObject, "timestamp");
		            String sign							= QGame.getJsonString(jsonObject, "sign");
		            // The order id is stored on the QGame singleton before sendReq is called.
		            QGame.getInstance().mOrderId = QGame.getJsonString(jsonObject, "orderid");
		            
		            PayReq payReq = genPayReq(partnerid, noncestr, timestamp, prepayid, sign);
					AGApplication.getInstance().mWXApi.sendReq(payReq);
				}

			}catch (JSONException j){
				// A reply that is not JSON, or that has no data object, is printed and no payment
				// starts.
				j.printStackTrace();
			}

		}
	};

	/**
	 * Built from the application context, so the Volley queue it creates is not tied to any
	 * activity.
	 */
	public static WXPayModel getInstance(){
		if(_instance == null)
			_instance = new WXPayModel(AGApplication.getAppContext());
		return _instance;
	}
    
	public WXPayModel(Context context){
		mRequestQueue = Volley.newRequestQueue(context);
	}
	
	/**
	 * Sends id as cid in the query and again as the POST field id. Because coins is a float, 6f
	 * becomes num=6.0 and 0.5f becomes num=0.5.
	 */
	public void Prepay(final int id, float coins){
		String url = ConfigModel.getInstance().current.mAppPrefix + "/wallet/prepay-weixin?cid=" + id + "&item=1" + "&num=" + coins + "&sessionid=" + CustomerModel.getInstance().getOwner().mSessionId;
		StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, url,
				new Response.Listener<String>(){
					
					@Override
					public void onResponse(String response) {
						try{
							JSONObject json = new JSONObject(response);
							int status = QGame.getJsonInt(json, "status");
							if(status == 1){
								JSONObject jsonObject = json.getJSONObject("data");
					            String appid						= QGame.getJsonString(jsonObject, "appid");
					            String noncestr						= QGame.getJsonString(jsonObject, "noncestr");
					            String partnerid					= QGame.getJsonString(jsonObject, "partnerid");
					            String prepayid						= QGame.getJsonString(jsonObject, "prepayid");
					            int timestamp						= QGame.getJsonInt(jsonObject, "timestamp");
					            String sign							= QGame.getJsonString(jsonObject, "sign");
					            QGame.getInstance().mOrderId = QGame.getJsonString(jsonObject, "orderid");
					            
					            PayReq payReq = genPayReq(partnerid, noncestr, timestamp, prepayid, sign);
								AGApplication.getInstance().mWXApi.sendReq(payReq);
							}

						}catch (Exception e){
							e.getStackTrace();
						}
					}
		}, new Response.ErrorListener() {
	            @Override    
	            public void onErrorResponse(VolleyError error) {      
	                
	            }    
	        }) {  
			
	            /**
	             * 重写getParam方法，设置POST请求参数
	             */
	            protected Map<String, String> getParams() throws AuthFailureError{      
	            	Map<String, String> param = new HashMap<String, String>();
	                  
	            	param.put("id", String.valueOf(id));
	            	return param;    
	            }
		};
		// 20 s initial timeout and one retry; with a backoff multiplier of 1.0, Volley grows the
		// timeout by 20000 × 1.0, so the retry waits up to 40 s.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f)); 
		mRequestQueue.add(stringRequest);  
		
	}
	
	/**
	 * Uses the owner's mId as cid and sends coins as an integer, so 6 becomes num=6. The reply
	 * reaches wxPayHandler rather than an inline listener.
	 */
	public void Prepay(final int coins)
	{
		String url = ConfigModel.getInstance().current.mAppPrefix + "/wallet/prepay-weixin?cid=" + CustomerModel.getInstance().getOwner().mId + "&item=1" + "&num=" + coins + "&sessionid=" + CustomerModel.getInstance().getOwner().mSessionId;
		VolleyRequest volleyRequest = new VolleyRequest();
		volleyRequest.addRequest(wxPayHandler,url, Request.Method.POST,true);
	}

	/**
	 * Fills a PayReq from the fields the server supplied. The signature is taken as given, not
	 * computed here, and signParams is built only to be logged.
	 */
	private PayReq genPayReq(String partner, String noncestr, int timestamp, String prepayid, String sign)
	{
		AGApplication app = AGApplication.getInstance();
		PayReq req  = new PayReq();
		req.appId				= app.mWXAppId;
		req.partnerId			= partner;
		req.prepayId			= prepayid;
		// packageValue is the fixed literal Sign=WXPay, not a field from the reply.
		req.packageValue		= "Sign=WXPay";
		req.nonceStr			= noncestr;
		req.timeStamp			= String.valueOf(timestamp);
		
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid",req.appId));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

		req.sign				= sign;
 		mSB.append("sign\n"+req.sign+"\n\n");
		Log.e("orion",signParams.toString());
		return req;

	}

	/**
	 * Text buffer to which genPayReq appends each signature it receives.
	 */
	StringBuffer mSB = new StringBuffer();
    
}
