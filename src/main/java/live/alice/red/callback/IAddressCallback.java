package live.alice.red.callback;

import java.util.ArrayList;

import live.alice.red.info.AddressInfo;

/**
 * Delivers the address list, or the result code of a request.
 */
public interface IAddressCallback {
	public void onResult(int code);
	public void onArray(ArrayList<AddressInfo> list);
}
