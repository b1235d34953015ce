/*
 * Base cart listener with empty bodies for item, list and JSON results; onResult stays abstract,
 * so every concrete subclass must implement it.
 */
package live.alice.red.callback;

import java.util.ArrayList;

import live.alice.red.info.CartData;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class CartCallback implements ICartCallback {
	@Override
	public void onData(CartData data) { }

	@Override
	public void onArray(ArrayList<CartData> array) { }

	public void onJsonObject(JSONObject jsonObj) { }
	public void onJsonArray(JSONArray jsonArray) { }
}
