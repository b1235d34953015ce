/*
 * Listener with separate hooks for an integer result code and a follow list.
 */
package live.alice.red.callback;

import java.util.List;

import live.alice.red.info.FollowInfo;

public interface FollowCallback {
	public void onResult(int code);
	public void onArray(List<FollowInfo> list);

}
