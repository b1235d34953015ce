/*
 * Lazily created singleton holding device, app and session values. Its static JSON readers return
 * a default value or null instead of failing when a key is missing or null.
 */
package live.alice.red.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QGame {
	private static QGame sInstance = null;

	public static QGame getInstance() {
		if (sInstance == null) {
			sInstance = new QGame();
		}

		return sInstance;
	}

	public static int getJsonInt(JSONObject json, String key) throws JSONException {
		int ret = 0;

		// An empty string also gives 0, but other non-numeric text still makes getInt throw
		// JSONException.
		if (json.has(key) && !json.isNull(key) && !json.get(key).equals(""))
			ret = json.getInt(key);

		return ret;
	}

	public static JSONObject getJsonObject(JSONObject json, String key) throws JSONException {
		JSONObject jsonObject = null;

		// Unlike the number readers, an absent or null key gives null here, so callers must check
		// the result before use.
		if (json.has(key) && !json.isNull(key))
			jsonObject = json.getJSONObject(key);

		return jsonObject;
	}

	public static JSONArray getJsonArray(JSONObject json, String key) throws JSONException {
		JSONArray jsonArray = null;

		if (json.has(key) && !json.isNull(key))
			jsonArray = json.getJSONArray(key);

		return jsonArray;
	}

	public static double getJsonDouble(JSONObject json, String key) throws JSONException {
		double ret = 0;

		// getDouble accepts numbers and numeric strings; unlike getJsonInt, an empty string makes
		// it throw.
		if (json.has(key) && !json.isNull(key))
			ret = json.getDouble(key);

		return ret;
	}

	public static long getJsonLong(JSONObject json, String key) throws JSONException {
		long ret = 0;

		if (json.has(key) && !json.isNull(key))
			ret = json.getLong(key);

		return ret;
	}

	public static String getJsonString(JSONObject json, String key) throws JSONException {
		String ret = "";

		if (json.has(key) && !json.isNull(key))
			ret = json.getString(key);

		return ret;
	}

	public String mOS = "";
	public String mStore = "";
	public String mVersion = "";
	public int mVersionCode = 0;
	public String mDevice = "";
	public String mPlatform = "";
	public String mUUID = "";
	public String mIMEI = "";
	/**
	 * Starts as cn until other code assigns a language.
	 */
	public int mLangId = LangUtils.cn;
	
	public int mFragment = 1;
	public int mRunModule = 0;
	/**
	 * 网络类型
	 */
	public String mNetwork = "";
	public String mOrderId = "";
	public String mbuyOrderId="";
}
