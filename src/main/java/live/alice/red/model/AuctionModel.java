/*
 * Talks to the auction endpoints of the server: it fetches an auction's state, enters a room and
 * places bids. Each is sent as a form-encoded POST on the single Volley queue of a lazily created
 * singleton. Every body carries the session id of the current owner from CustomerModel, read when
 * Volley builds the request. data() and bid() parse replies into the inner AuctionData holder and
 * pass it, with the server's integer result, to IAuctionCallback.onData. Result 0 with an empty
 * AuctionData stands for failure.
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

import java.util.HashMap;
import java.util.Map;

import live.alice.red.AGApplication;
import live.alice.red.callback.AuctionCallback;
import live.alice.red.callback.IAuctionCallback;
import live.alice.red.utils.QGame;

import org.json.JSONObject;

/**
 * 拍卖 模块
 */

public class AuctionModel {

	/**
	 * Started by Volley.newRequestQueue in the constructor and shared by the three request
	 * methods.
	 */
	private RequestQueue mRequestQueue = null;
	private static AuctionModel _instance;

	public static AuctionModel getInstance() {
		if (_instance == null) {
			_instance = new AuctionModel(AGApplication.getAppContext());
		}
		return _instance;
	}

	// context 为全局Application获取的context
	AuctionModel(Context context) {
		mRequestQueue = Volley.newRequestQueue(context);
	}

	/**
	 * An inner (non-static) class, so each AuctionData is tied to an AuctionModel. Code outside
	 * needs an instance, e.g. AuctionModel.getInstance().new AuctionData(). Fields that are never
	 * filled stay 0 or null.
	 */
	public class AuctionData {
		public int mId;
		public int mProductId;
		public int mProductPrice;
		public String mProductName;
		/**
		 * Set only by bid(). data() leaves this and mProductName at their defaults.
		 */
		public int mProductOriginalPrice;
		public int mWinnerId;
		public int mHighestBid;
		public int mCountdown;
		public String mStartTime;
		public String mEndTime;
	}
	
	/**
	 * The callback always receives the result code. The data object is filled only when the result
	 * is above 0, and left blank otherwise. A failed request or a reply that is not JSON gives 0.
	 */
	public void data(int id, final IAuctionCallback callback) {
		String url = ConfigModel.getInstance().current.mAppPrefix + "/auction/get-auction";
		StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonRoot = new JSONObject(response);
							AuctionData data = new AuctionData();
							int result = QGame.getJsonInt(jsonRoot, "result");
							if (result > 0) {
								// data() reads the product id and price from top-level keys. bid()
								// takes them from a nested "product" object, where the price key
								// is "gems".
								data.mId =  QGame.getJsonInt(jsonRoot, "id");
								data.mProductId =  QGame.getJsonInt(jsonRoot, "product_id");
								data.mProductPrice =  QGame.getJsonInt(jsonRoot, "product_price");
								data.mWinnerId =  QGame.getJsonInt(jsonRoot, "winner_id");
								data.mHighestBid =  QGame.getJsonInt(jsonRoot, "highest_bid");
								data.mCountdown =  QGame.getJsonInt(jsonRoot, "countdown");
								data.mStartTime =  QGame.getJsonString(jsonRoot, "start_time");
								data.mEndTime =  QGame.getJsonString(jsonRoot, "end_time");
							}
							callback.onData(result, data);
						} catch (Exception e) {
							e.getStackTrace();
							// A new AuctionData rather than the partly filled one, so a parse
							// error part way through never hands half-set fields to the callback.
							callback.onData(0, new AuctionData());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callback.onData(0, new AuctionData());
					}
				}) {
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> param = new HashMap<String, String>();
				param.put("id", String.valueOf(id));
				param.put("sessionid", CustomerModel.getInstance().getOwner().mSessionId);
				return param;
			}
		};
		// Two attempts of 20 s each, since a backoff multiplier of 1.0 keeps the timeout unchanged
		// on the retry.
		req.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
		mRequestQueue.add(req);
	}
	
	public void enter(int roomid, int cid, final AuctionCallback callback) {
		String url = ConfigModel.getInstance().current.mAppPrefix + "/auction/enter-room";
		StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> param = new HashMap<String, String>();
				param.put("cid", String.valueOf(cid));
				param.put("roomid", String.valueOf(roomid));
				param.put("sessionid", CustomerModel.getInstance().getOwner().mSessionId);
				return param;
			}
		};
		req.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
		mRequestQueue.add(req);
	}
	
	/**
	 * Unlike data(), the callback fires only when the result is above 0, or with 0 and blank data
	 * when the request fails or the reply does not parse (a missing "product" object throws).
	 */
	public void bid(int roomId, int cid, final int bid, final IAuctionCallback callback) {
		String url = ConfigModel.getInstance().current.mAppPrefix + "/auction/bid";
		StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonRoot = new JSONObject(response);
							AuctionData data = new AuctionData();
							int result = QGame.getJsonInt(jsonRoot, "result");
							if (result > 0) {
								data.mId = QGame.getJsonInt(jsonRoot, "id");
								// getJSONObject throws if "product" is absent or not an object,
								// and the catch then reports 0 even though the server's result was
								// positive.
								JSONObject jsonobj = jsonRoot.getJSONObject("product");
								data.mProductId = QGame.getJsonInt(jsonobj, "id");
								data.mProductPrice = QGame.getJsonInt(jsonobj, "gems");
								data.mProductOriginalPrice = QGame.getJsonInt(jsonobj, "original_price");
								data.mProductName = QGame.getJsonString(jsonobj, "name");
								data.mWinnerId = QGame.getJsonInt(jsonRoot, "winner_id");
								data.mHighestBid = QGame.getJsonInt(jsonRoot, "highest_bid");
								data.mCountdown = QGame.getJsonInt(jsonRoot, "countdown");
								data.mStartTime = QGame.getJsonString(jsonRoot, "start_time");
								data.mEndTime = QGame.getJsonString(jsonRoot, "end_time");
								callback.onData(result, data);
							}
						} catch (Exception e) {
							e.getStackTrace();
							callback.onData(0, new AuctionData());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callback.onData(0, new AuctionData());
					}
				}) {
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> param = new HashMap<String, String>();
				param.put("roomid", String.valueOf(roomId));
				param.put("cid", String.valueOf(cid));
				param.put("bid", String.valueOf(bid));
				param.put("sessionid", CustomerModel.getInstance().getOwner().mSessionId);
				return param;
			}
		};
		req.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
		mRequestQueue.add(req);
	}
	
}
