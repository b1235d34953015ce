/*
 * Base listener that implements all four interface hooks as empty bodies, so a subclass overrides
 * only the typed item, list or raw JSON hook it actually uses.
 */
package live.alice.red.callback;

import java.util.ArrayList;

import live.alice.red.model.PokerRbModel;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class PokerRbCallback implements IPokerRbCallback {

	@Override
	public void onData(int position, PokerRbModel.PokerRbData data) { }

	@Override
	public void onArray(ArrayList<PokerRbModel.PokerRbData> array) { }
	
	@Override
	public void onJsonObject(JSONObject jsonObj) { }
	@Override
	public void onJsonArray(JSONArray jsonArray) { }
	

}
