/*
 * Contract that delivers a shop list and a result code, with a second form that pairs the code
 * with a message string.
 */
package live.alice.red.callback;

import java.util.List;

import live.alice.red.info.ShopInfo;

public interface IShopCallback {

	public void onData(List<ShopInfo> list);
	public void onResult(int code);
	public void onResult(int code,String message);
}
