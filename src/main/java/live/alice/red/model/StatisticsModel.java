/*
 * Fetches the customer's statistics and order history with Volley POST requests and passes them to
 * a StatisticsCallback. One lazily created instance owns the request queue and the shared order
 * list. data() forwards the raw statistics JSON object, while getPokerRbOrder() parses the orders
 * into StatisticsInfo entries. Both requests identify the customer by the owner's id and session
 * id from CustomerModel, read when Volley builds the request body.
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
import java.util.List;
import java.util.Map;

import live.alice.red.AGApplication;
import live.alice.red.callback.StatisticsCallback;
import live.alice.red.info.StatisticsInfo;
import live.alice.red.utils.QGame;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatisticsModel {

	private static StatisticsModel _instance;

	private RequestQueue mRequestQueue = null;

	/**
	 * Shared order list that each getPokerRbOrder response clears and refills. The callback
	 * receives this same instance, or null when the request fails.
	 */
	List<StatisticsInfo> lists = new ArrayList<StatisticsInfo>();

	public static StatisticsModel getInstance() {
		if (_instance == null) {
			// AGApplication.getInstance() serves as the Context that builds the request queue.
			_instance = new StatisticsModel(AGApplication.getInstance());
		}

		return _instance;
	}

	StatisticsModel(Context context) {
		mRequestQueue = Volley.newRequestQueue(context);
	}

	/**
	 * Fetches the owner's statistics object. Its fields are left for the callback to read.
	 */
	public void data(final StatisticsCallback callback) {

		String url = ConfigModel.getInstance().current.mAppPrefix
				+ "/customer/get-statics";
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							// The response object is passed on without checking "result", so
							// callers must read it themselves. Only a body that is not valid JSON
							// stops the callback; a failed request gives an empty object.
							callback.onJsonObject(json);

						} catch (Exception e) {
							e.getStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// An object without "result", which callers read as a failure.
						callback.onJsonObject(new JSONObject());
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> param = new HashMap<String, String>();

				// cid is built by string concatenation, so an id of 42 is sent as "42".
				param.put("cid", ""
						+ CustomerModel.getInstance().getOwner().mId);
				param.put("sessionid",
						CustomerModel.getInstance().getOwner().mSessionId);

				return param;
			}
		};

		// The same 20-second initial timeout with Volley's default retries as the order request.
		stringRequest
				.setRetryPolicy(new DefaultRetryPolicy(20000,
						DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		mRequestQueue.add(stringRequest);
	}

	/**
	 * Fetches the owner's orders. A result of 1 fills lists from the "info" array in response
	 * order, and any other result gives the callback an empty list.
	 */
	public void getPokerRbOrder(final StatisticsCallback callback) {

		String url = ConfigModel.getInstance().current.mAppPrefix
				+ "/customer/get-orders";
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {

							// Because the list is cleared first, a result other than 1 still
							// delivers an empty list. If parsing fails partway, lists keeps the
							// entries added so far and no callback runs.
							lists.clear();
							JSONObject json = new JSONObject(response);
							int result = QGame.getJsonInt(json, "result");
							if (result == 1) {
								JSONArray listArray = json.getJSONArray("info");
								for (int i = 0; i < listArray.length(); i++) {
									StatisticsInfo statisticsInfo = new StatisticsInfo();
									// Each element must be a JSON object, or getJSONObject throws
									// and ends the parse. Fields inside it are read through
									// QGame's getters.
									JSONObject data = listArray
											.getJSONObject(i);
									statisticsInfo.mStatus = QGame.getJsonString(
											data, "status");
									statisticsInfo.mOrderId = QGame.getJsonInt(data,
											"order");
									statisticsInfo.mTime = QGame.getJsonString(data,
											"date");
									statisticsInfo.mCartNum = QGame.getJsonInt(data,
											"item_qty");
									statisticsInfo.mProductId = QGame.getJsonInt(
											data, "product_id");
									statisticsInfo.mSize = QGame.getJsonString(data,
											"size");
									statisticsInfo.mProductName = QGame.getJsonString(
											data, "en_name");
									statisticsInfo.mProductColor = QGame
											.getJsonString(data, "color");
									statisticsInfo.mImage = QGame.getJsonString(data,
											"image");
									statisticsInfo.mTracking = QGame.getJsonString(
											data, "tracking");
									statisticsInfo.mName = QGame.getJsonString(data,
											"name");
									statisticsInfo.mAddress = QGame.getJsonString(
											data, "address");
									lists.add(statisticsInfo);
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
						// Callers must handle null here as a case apart from an empty order list.
						callback.onArray(null);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> param = new HashMap<String, String>();

				param.put("cid", ""
						+ CustomerModel.getInstance().getOwner().mId);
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

}
