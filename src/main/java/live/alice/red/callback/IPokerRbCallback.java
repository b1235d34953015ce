/*
 * Contract for these results with typed hooks for an item with its position and for a list, plus
 * raw JSON object and array hooks declared in the interface itself.
 */
package live.alice.red.callback;

import java.util.ArrayList;

import live.alice.red.model.PokerRbModel;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IPokerRbCallback {

	public void onData(int position, PokerRbModel.PokerRbData data);
	public void onArray(ArrayList<PokerRbModel.PokerRbData> array);
	
	public void onJsonObject(JSONObject jsonObj);
	public void onJsonArray(JSONArray jsonArray);
	

}
