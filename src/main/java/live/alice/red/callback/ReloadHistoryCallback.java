/*
 * Listener whose only hook receives a list of reload history entries.
 */
package live.alice.red.callback;

import java.util.List;

import live.alice.red.info.ReloadHistoryInfo;

public interface ReloadHistoryCallback {
	public void onArray(List<ReloadHistoryInfo> list);
}
