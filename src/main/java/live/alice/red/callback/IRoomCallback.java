/*
 * Contract for room results, delivered as one item with its list position or as a whole list.
 */
package live.alice.red.callback;

import java.util.ArrayList;

import live.alice.red.model.RoomModel;

public interface IRoomCallback {

	public void onData(int position, RoomModel.RoomData data);
	public void onArray(ArrayList<RoomModel.RoomData> array);

}
