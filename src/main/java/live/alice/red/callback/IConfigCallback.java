/*
 * Contract for configuration results, delivered either as one item or as a list.
 */
package live.alice.red.callback;

import java.util.ArrayList;

import live.alice.red.model.ConfigModel;

public interface IConfigCallback {
	public void onData(ConfigModel.ConfigData data);
	public void onArray(ArrayList<ConfigModel.ConfigData> array);
}
