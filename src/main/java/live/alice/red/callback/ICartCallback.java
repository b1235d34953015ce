/*
 * Contract for cart results, covering one item, a full list and an integer result code.
 */
package live.alice.red.callback;

import java.util.ArrayList;

import live.alice.red.info.CartData;

public interface ICartCallback {
	public void onData(CartData data);
	public void onArray(ArrayList<CartData> array);
	public void onResult(int code);
}
