/*
 * Loads the mall's products and adds items to the shopping cart through Volley POST requests,
 * reporting to an IShopCallback. One lazily created instance owns a request queue and the product
 * list mList. data() refills mList from each response and hands that same list to the callback.
 * addShopCart() posts the chosen size, colour, amount and price and reports the server's result
 * code and message. Both requests send the owner's session id from CustomerModel.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import live.alice.red.AGApplication;
import live.alice.red.R;
import live.alice.red.callback.IShopCallback;
import live.alice.red.info.BroadcastInfo;
import live.alice.red.info.ShopInfo;
import live.alice.red.utils.QGame;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商城的model
 */
public class ShopModel {

	private static ShopModel _instance;

	/**
	 * Cleared and refilled in place by each data() response and passed to the callback as the same
	 * object, so a list a caller keeps changes on the next response.
	 */
	List<ShopInfo> mList = new ArrayList<ShopInfo>();

	private RequestQueue mRequestQueue = null;

	public ArrayList<String> imgArr = new ArrayList<String>();

	ShopModel(Context context) {
		mRequestQueue = Volley.newRequestQueue(context);
	}

	public static ShopModel getInstance() {
		if (_instance == null) {
			_instance = new ShopModel(AGApplication.getAppContext());
		}

		return _instance;
	}

	/**
	 * Fetches the product list in the language given by QGame's mLangId. Products keep the order
	 * of the response's "info" array.
	 */
	public void data(final IShopCallback callback) {

		String url = ConfigModel.getInstance().current.mAppPrefix
				+ "/products/mall-product";
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// The list is cleared before parsing. A failed parse empties it and
							// gives the callback the empty list.
							mList.clear();
							JSONObject json = new JSONObject(response);
							int result = QGame.getJsonInt(json, "result");
							// Any result other than 1 leaves mList empty, and the callback below
							// still receives it.
							if (result == 1) {
								JSONArray listArray = json.getJSONArray("info");
								for (int i = 0; i < listArray.length(); i++) {
									ShopInfo shopInfo = new ShopInfo();
									JSONObject data = listArray
											.getJSONObject(i);
									shopInfo.mShopIcon = QGame.getJsonString(
											data, "image");
									shopInfo.mId = QGame
											.getJsonInt(data, "id");
									shopInfo.mShopName = QGame.getJsonString(
											data, "en_name");
									shopInfo.mShopPrice = QGame.getJsonDouble(
											data, "price");
									shopInfo.mSize = QGame.getJsonString(data,
											"size");
									shopInfo.mColor = QGame.getJsonString(data,
											"color");
									shopInfo.mShopProductDetails = QGame
											.getJsonString(data,
													"en_description");
									shopInfo.mMaxBuyNum = QGame.getJsonInt(
											data, "quantity");
									// Each product must carry an "imageArr" array. If one lacks
									// it, getJSONArray throws and the catch below empties the
									// whole list, including products already parsed.
									JSONArray jsonArray = data
											.getJSONArray("imageArr");
									for (int j = 0; j < jsonArray.length(); j++) {
										shopInfo.imgShopArr.add(jsonArray
												.getString(j));
									}
									mList.add(shopInfo);
								}
							}

							callback.onData(mList);

						} catch (Exception e) {
							e.getStackTrace();
							mList.clear();
							callback.onData(mList);
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// null: the caller keeps what it shows.
						callback.onData(null);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Read when Volley builds the body, so the session id and language in effect at
				// send time are the ones sent.
				Map<String, String> param = new HashMap<String, String>();

				param.put("sessionid",
						CustomerModel.getInstance().getOwner().mSessionId);
				param.put("language", String.valueOf(QGame.getInstance().mLangId));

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
	 * 加入购物车
	 * 
	 * @param mSize
	 * @param color
	 * @param num
	 * @param cid
	 * @param productId
	 * @param price
	 * @param callback
	 */
	public void addShopCart(final String mSize, final String color,
			final int num, final int cid, final int productId,
			final double price, final IShopCallback callback) {

		String url = ConfigModel.getInstance().current.mAppPrefix
				+ "/cart/add-shop-cart";
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							String message = "";
							int result;
							result = QGame.getJsonInt(json, "result");
							// When result is not 1, the server message and code are broadcast as
							// SHOP_MESSAGE, and the callback still runs. On success the message
							// stays "".
							if (result != 1) {
								message = QGame.getJsonString(json, "message");
								int res = QGame.getJsonInt(json, "result");
								Intent intent = new Intent(
										BroadcastInfo.SHOP_MESSAGE);
								intent.putExtra("message", message);
								intent.putExtra("res", res);
								AGApplication.getAppContext().sendBroadcast(
										intent);
							}

							// On success the callback gets 1 and an empty message. On failure it
							// gets the server's code and message after the broadcast has gone out.
							callback.onResult(result, message);
						} catch (Exception e) {
							// A body that is not valid JSON reaches neither the broadcast nor the
							// callback.
							e.getStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error reports result 0 with the localized server-failure text
						// and sends no SHOP_MESSAGE broadcast.
						callback.onResult(0, AGApplication.getAppContext().getString(
								R.string.com_fun_server_failure));
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> param = new HashMap<String, String>();

				param.put("sessionid",
						CustomerModel.getInstance().getOwner().mSessionId);
				param.put("size", mSize);
				param.put("color", color);
				// The double is sent in Java's default string form, so 12.5 becomes "12.5" and 10
				// becomes "10.0".
				param.put("price", String.valueOf(price));
				param.put("cid", String.valueOf(cid));
				param.put("amount", String.valueOf(num));
				param.put("product_id", String.valueOf(productId));
				// roomid comes from the owner's current room rather than from a parameter, and it
				// is read at send time.
				param.put("roomid", String.valueOf(
						CustomerModel.getInstance().getOwner().mRoomId));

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
