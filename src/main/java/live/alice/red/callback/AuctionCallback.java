/*
 * Lets a listener override only the auction results it needs, since both interface methods and the
 * two extra JSON hooks default to empty bodies.
 */
package live.alice.red.callback;

import java.util.ArrayList;

import live.alice.red.model.AuctionModel;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class  AuctionCallback implements IAuctionCallback {
	@Override
	public void onData(int position, AuctionModel.AuctionData data) { }

	@Override
	public void onArray(ArrayList<AuctionModel.AuctionData> array) { }

	public void onJsonObject(JSONObject jsonObj) { }
	public void onJsonArray(JSONArray jsonArray) { }
}
