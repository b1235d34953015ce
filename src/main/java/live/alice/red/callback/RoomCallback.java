/*
 * Base room listener with empty interface hooks, plus raw JSON object and array hooks that exist
 * on this class only and not on its interface.
 */
package live.alice.red.callback;

import java.util.ArrayList;

import live.alice.red.model.RoomModel;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class RoomCallback implements IRoomCallback {
	@Override
	public void onData(int position, RoomModel.RoomData data) { }

	@Override
	public void onArray(ArrayList<RoomModel.RoomData> array) { }

	public void onJsonObject(JSONObject jsonObj) {}
	public void onJsonArray(JSONArray jsonArray) { }
}
