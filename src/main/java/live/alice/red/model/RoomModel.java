/*
 * Fetches live-room data from the server with Volley POST requests and hands the parsed results to
 * an IRoomCallback. One lazily created instance owns a single request queue. data() fetches one
 * room by id, and getRoomList() fetches the rooms of one type; both send the owner's session id
 * from CustomerModel. The list from the latest getRoomList() response stays in arrayList for
 * getArrayList().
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
import live.alice.red.callback.IRoomCallback;
import live.alice.red.utils.QGame;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 直播房间的model
 */
public class RoomModel {

	private static RoomModel _instance;

	private RequestQueue mRequestQueue = null;

	/**
	 * Built anew by each getRoomList() response rather than cleared, so a list a caller already
	 * holds does not change on later responses.
	 */
	ArrayList<RoomData> arrayList;

	/**
	 * One room as the server sends it. data() fills only the id, dealer, product, streaming and
	 * time fields, so the other fields stay 0 or null for it.
	 */
	public class RoomData {

		public int mId;
		public int mDealerId;
		public int mProductId;
		public String mStreaming;
		public String mStreaming1;
		public String mStartTime;
		public String mEndTime;
		public int isLine;
		public String activityId;
		public String image;
		public int roomId;
		public int watchNum;
		public int roomType;
		public int mIsFollow;
		public String mDealerName;
		public int condition;
		public String mDealerPortrait;

		RoomData() {
		}
	}

	public static RoomModel getInstance() {
		if (_instance == null) {
			_instance = new RoomModel(AGApplication.getAppContext());
		}

		return _instance;
	}

	RoomModel(Context context) {
		mRequestQueue = Volley.newRequestQueue(context);
	}

	/**
	 * Fetches one room by id and passes the result code with a RoomData to callback.onData. For a
	 * result of 0 or less the RoomData is left with every field at its default. A network error or
	 * a body that fails to parse calls nothing.
	 */
	public void data(final int id, final IRoomCallback callback) {

		String url = ConfigModel.getInstance().current.mAppPrefix
				+ "/room/get-room";
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {

							JSONObject json = new JSONObject(response);
							RoomData roomData = new RoomData();

							int result = QGame.getJsonInt(json, "result");
							// Any positive result counts as success here, so a result of 2 fills
							// the fields just as 1 does.
							if (result > 0) {
								roomData.mId = QGame.getJsonInt(json, "id");
								roomData.mDealerId = QGame.getJsonInt(json,
										"dealer_id");
								roomData.mProductId = QGame.getJsonInt(json,
										"product_id");
								roomData.mStreaming = QGame.getJsonString(json,
										"streaming");
								roomData.mStartTime = QGame.getJsonString(json,
										"start_time");
								roomData.mEndTime = QGame.getJsonString(json,
										"end_time");
							}

							// Called for every parsed result, so callers must check result before
							// they read roomData.
							callback.onData(result, roomData);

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

				param.put("id", String.valueOf(id));
				param.put("sessionid",
						CustomerModel.getInstance().getOwner().mSessionId);

				return param;
			}
		};

		// A 20-second initial timeout with Volley's default retry count and backoff. With the
		// defaults of one retry and multiplier 1, the retry waits 20000 + 20000 × 1 = 40000 ms.
		stringRequest
				.setRetryPolicy(new DefaultRetryPolicy(20000,
						DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		mRequestQueue.add(stringRequest);
	}

	/**
	 * Fetches the list of rooms of roomType. On a positive result every element of "info" becomes
	 * one RoomData, in response order. Any other result gives the callback an empty list.
	 */
	public void getRoomList(final int roomType, final IRoomCallback callback) {

		String url = ConfigModel.getInstance().current.mAppPrefix
				+ "/lobby/get-room-list";
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {

							// Replaced before parsing, so a missing "info" or a bad element leaves
							// arrayList holding only the entries added before the failure, and the
							// callback is not called.
							arrayList = new ArrayList<RoomData>();

							JSONObject json = new JSONObject(response);

							int result = QGame.getJsonInt(json, "result");
							if (result > 0) {
								JSONArray listArray = json
										.getJSONArray("info");
								int size = listArray.length();
								for (int i = 0; i < size; i++) {
									// opt returns the raw element, so an element that is not a
									// JSON object throws ClassCastException and ends the whole
									// parse.
									JSONObject data = (JSONObject) listArray
											.opt(i);
									RoomData roomData = new RoomData();
									roomData.mId = QGame.getJsonInt(data, "id");
									roomData.mDealerId = QGame.getJsonInt(
											data, "dealer_id");
									roomData.mStreaming = QGame.getJsonString(
											data, "streaming");
									roomData.mStreaming1 = QGame.getJsonString(
											data, "streaming1");
									roomData.mStartTime = QGame.getJsonString(
											data, "start_time");
									roomData.mEndTime = QGame.getJsonString(
											data, "end_time");
									roomData.isLine = QGame.getJsonInt(data,
											"is_line");
									roomData.activityId = QGame.getJsonString(
											data, "activitys_id");
									roomData.image = QGame.getJsonString(data,
											"r_image");
									roomData.roomId = QGame.getJsonInt(data,
											"room_id");
									roomData.watchNum = QGame.getJsonInt(data,
											"watching");
									roomData.roomType = QGame.getJsonInt(data,
											"room_type");
									roomData.mIsFollow = QGame.getJsonInt(data,
											"is_follow");
									roomData.mDealerName = QGame.getJsonString(
											data, "dealer_name");
									roomData.condition = QGame.getJsonInt(data,
											"condition");
									roomData.mDealerPortrait = QGame
											.getJsonString(data,
													"dealer_portrait");
									arrayList.add(roomData);
								}
							}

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
				param.put("room_type", String.valueOf(roomType));
				param.put("cid", String.valueOf(CustomerModel.getInstance()
						.getOwner().mId));
				param.put("sessionid",
						CustomerModel.getInstance().getOwner().mSessionId);

				return param;
			}
		};

		stringRequest
				.setRetryPolicy(new DefaultRetryPolicy(20000,
						DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		mRequestQueue.add(stringRequest);
	}

	/**
	 * Returns the list from the latest getRoomList() response, or null before any response has
	 * been handled.
	 */
	public ArrayList<RoomData> getArrayList() {
		if (arrayList != null) {
			return arrayList;
		} else {
			return null;
		}

	}
}
