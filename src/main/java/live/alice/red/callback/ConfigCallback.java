/*
 * Base config listener whose interface hooks for one item and a list, plus its raw JSON object and
 * array hooks, all default to empty bodies.
 */
package live.alice.red.callback;

import java.util.ArrayList;

import live.alice.red.model.ConfigModel;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ConfigCallback implements IConfigCallback {
	@Override
	public void onData(ConfigModel.ConfigData data) { }

	@Override
	public void onArray(ArrayList<ConfigModel.ConfigData> array) { }

	public void onJsonObject(JSONObject jsonObj) { }
	public void onJsonArray(JSONArray jsonArray) { }
}
