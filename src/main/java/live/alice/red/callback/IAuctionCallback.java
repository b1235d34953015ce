/*
 * Contract that delivers one auction item together with its position, and also a whole list.
 */
package live.alice.red.callback;

import java.util.ArrayList;

import live.alice.red.model.AuctionModel;

public interface IAuctionCallback {

	public void onData(int position, AuctionModel.AuctionData data);
	public void onArray(ArrayList<AuctionModel.AuctionData> array);

}
