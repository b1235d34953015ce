/*
 * Manages a customer's shipping addresses through four POST calls to the server: list, add, delete
 * and edit. A lazily created singleton owns one Volley request queue. Every call builds a
 * StringRequest whose form body carries the customer id, any address fields, and the session id of
 * the current owner from CustomerModel. Results come back only through IAddressCallback: the list
 * call hands parsed AddressInfo objects to onArray, and the others pass the server's integer
 * result to onResult. A network error or unparsable reply is reported as onResult(0) in all four,
 * so 0 is the shared failure code.
 */
package live.alice.red.model;

import android.content.Context;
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
import live.alice.red.callback.IAddressCallback;
import live.alice.red.info.AddressInfo;
import live.alice.red.utils.QGame;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收货地址 
 */

public class AddressModel {

	/**
	 * Made once per instance by the constructor. Volley.newRequestQueue also starts the queue's
	 * dispatcher threads, so all requests of this model share them.
	 */
	private RequestQueue mRequestQueue = null;
	/**
	 * Set by the first getInstance() call and never reset in this class.
	 */
	private static AddressModel _instance;
	/**
	 * Holds the list from the latest getAddressList reply. Each parse replaces it with a new list,
	 * and that same object goes to onArray, so a later reply does not change a list a caller
	 * already holds. If an entry fails to parse, this field keeps the entries read so far while
	 * the caller gets onResult(0).
	 */
	ArrayList<AddressInfo> arrayList;

	public static AddressModel getInstance() {
		if (_instance == null) {
			_instance = new AddressModel(AGApplication.getAppContext());
		}
		return _instance;
	}

	// context 为全局Application获取的context
	AddressModel(Context context) {
		mRequestQueue = Volley.newRequestQueue(context);
	}

	/**
	 * Posts cid and session id and hands the parsed list to the callback. A parse failure or
	 * network error gives onResult(0) instead.
	 */
	public void getAddressList(int cid, final IAddressCallback callback) {
		// The prefix is read from the active configuration at call time, so a configuration change
		// affects only requests made afterwards.
		String url = ConfigModel.getInstance().current.mAppPrefix + "/customer/get-shipping-address";
		StringRequest req = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonRoot = new JSONObject(response);
							// getJSONArray throws when "info" is missing or is not an array, and
							// control goes to the catch below.
							JSONArray jsonArray = jsonRoot.getJSONArray("info");
							arrayList = new ArrayList<AddressInfo>();
							int len = jsonArray.length();
							for (int i = 0; i < len; i++) {
								AddressInfo data = new AddressInfo();
								// An element that is not an object, JSON null included, fails this
								// cast and ends the whole parse in the catch.
								JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
								data.id = QGame.getJsonInt(jsonObject,"id");
								data.cnee = QGame.getJsonString(jsonObject,"cnee");
								data.street = QGame.getJsonString(jsonObject,"street");
								data.location = QGame.getJsonString(jsonObject,"location");
								data.fulladdress = QGame.getJsonString(jsonObject,"full_address");
								// Read as a long, so a phone number wider than an int still fits.
								data.phone = QGame.getJsonLong(jsonObject,"cell_phone_number");
								data.postcode = QGame.getJsonInt(jsonObject,"postcode");
								data.cid = QGame.getJsonInt(jsonObject,"customer_id");
								data.is_default = QGame.getJsonInt(jsonObject,"is_default");
								data.createTime = QGame.getJsonString(jsonObject,"creation_time");
								
								data.mCity = QGame.getJsonString(jsonObject,"city");
								data.mEmail = QGame.getJsonString(jsonObject,"email");
								data.mState = QGame.getJsonString(jsonObject,"state");
								arrayList.add(data);
							}
		                    // onArray is called inside the try, so an exception thrown by the
		                    // callback itself is also caught and followed by onResult(0).
		                    callback.onArray(arrayList);
						} catch (Exception e) {
							// getStackTrace() only returns the trace; the failure goes to the
							// callback as result 0.
							e.getStackTrace();
							callback.onResult(0);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callback.onResult(0);
					}
				}) {
			// Volley calls getParams when it builds the request body, so the session id is read
			// then, not when getAddressList is called. The map is sent form-encoded in the POST
			// body.
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> param = new HashMap<String, String>();
				param.put("cid", String.valueOf(cid));
				param.put("sessionid", CustomerModel.getInstance().getOwner().mSessionId);
				return param;
			}
		};
		// 20 s timeout, one retry, backoff multiplier 1.0. The retry also waits 20 s, so an
		// unreachable server takes about 40 s to reach onErrorResponse.
		req.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
		mRequestQueue.add(req);
	}

	public void addAddress(final AddressInfo addressData,final IAddressCallback callback) {
		String url = ConfigModel.getInstance().current.mAppPrefix + "/customer/add-shipping-address";
		StringRequest req = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonRoot = new JSONObject(response);
							// The cast needs an integer "result". A string or other number type
							// throws here, and the callback gets 0.
							int result = (Integer) jsonRoot.get("result");
		                    callback.onResult(result);
						} catch (Exception e) {
							e.getStackTrace();
							callback.onResult(0);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callback.onResult(0);
					}
				}) {
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> param = new HashMap<String, String>();
				// The AddressInfo is sent field by field. Numeric fields become text through
				// String.valueOf, and string fields are put as they are.
				param.put("cid", String.valueOf(addressData.cid));
				param.put("phone",  String.valueOf(addressData.phone));
				param.put("cnee", addressData.cnee);
				param.put("street", addressData.street);
				param.put("fulladdress", addressData.fulladdress);
				param.put("postcode", String.valueOf(addressData.postcode));
				param.put("state", addressData.mState);
				param.put("location", addressData.location);
				param.put("city", addressData.mCity);
				param.put("email", addressData.mEmail);
				param.put("is_default", String.valueOf(addressData.is_default));
				param.put("sessionid", CustomerModel.getInstance().getOwner().mSessionId);
				return param;
			}
		};
		req.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
		mRequestQueue.add(req);
	}
	
	public void deleteAddress( int cid,final int id,final IAddressCallback callback) {
		String url = ConfigModel.getInstance().current.mAppPrefix + "/customer/del-shipping-address";
		StringRequest req = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonRoot = new JSONObject(response);
							int result = (Integer) jsonRoot.get("result");
							callback.onResult(result);
						} catch (Exception e) {
							e.getStackTrace();
							callback.onResult(0);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callback.onResult(0);
					}
				}) {
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> param = new HashMap<String, String>();
				param.put("id", String.valueOf(id));
				param.put("cid", String.valueOf(cid));
				param.put("sessionid", CustomerModel.getInstance().getOwner().mSessionId);
				return param;
			}
		};
		req.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
		mRequestQueue.add(req);
	}
	
	public void updateAddress(final AddressInfo addressData ,final IAddressCallback callback) {
		String url = ConfigModel.getInstance().current.mAppPrefix + "/customer/edit-shipping-address";
		StringRequest req = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonRoot = new JSONObject(response);
							int result = (Integer) jsonRoot.get("result");
		                    callback.onResult(result);
						} catch (Exception e) {
							e.getStackTrace();
							callback.onResult(0);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Of the four error paths, only this one logs the Volley error before
						// reporting 0.
						Log.v("err", error.toString());
						callback.onResult(0);
					}
				}) {
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> param = new HashMap<String, String>();
				// Unlike addAddress, the body also carries the address id.
				param.put("id", String.valueOf(addressData.id));
				param.put("cid", String.valueOf(addressData.cid));
				param.put("phone", String.valueOf(addressData.phone));
				param.put("cnee", addressData.cnee);
				param.put("street", addressData.street);
				param.put("fulladdress", addressData.fulladdress);
				param.put("postcode", String.valueOf(addressData.postcode));
				param.put("location", addressData.location);
				param.put("state", addressData.mState);
				param.put("city", addressData.mCity);
				param.put("email", addressData.mEmail);
				param.put("is_default", String.valueOf(addressData.is_default));
				param.put("sessionid", CustomerModel.getInstance().getOwner().mSessionId);
				return param;
			}
		};
		req.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
		mRequestQueue.add(req);
	
	}

	

}
