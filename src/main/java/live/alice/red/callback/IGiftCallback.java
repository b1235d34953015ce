/*
 * Contract that delivers a gift list, plus a result code paired with a money string.
 */
package live.alice.red.callback;

import java.util.List;

import live.alice.red.info.GiftInfo;

public interface IGiftCallback {
	public void onData(List<GiftInfo> list);
	public void onResult(int code,String money);
}
