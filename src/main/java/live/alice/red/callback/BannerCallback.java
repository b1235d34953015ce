/*
 * Single-method listener that receives a list of banner entries.
 */
package live.alice.red.callback;

import java.util.List;

import live.alice.red.info.BannerInfo;

public interface BannerCallback {
	public void onArray(List<BannerInfo> list);
}
