/*
 * Contract for dealer results, covering one record, a list of records and a separate image-info
 * object.
 */
package live.alice.red.callback;

import java.util.ArrayList;

import live.alice.red.model.DealerModel;

public interface IDealerCallback {
	public void onData(DealerModel.DealerData data);
	public void onArray(ArrayList<DealerModel.DealerData> array);
	public void onImageArray(DealerModel.DealerImgInfo dealerImgInfos);
}
