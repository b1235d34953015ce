/*
 * Abstract base with no interface, offering empty hooks for a JSON object and a statistics list.
 */
package live.alice.red.callback;

import java.util.List;

import live.alice.red.info.StatisticsInfo;

import org.json.JSONObject;

public abstract class StatisticsCallback {

	public void onJsonObject(JSONObject json) {}
	public void onArray(List<StatisticsInfo> list) {}
}
