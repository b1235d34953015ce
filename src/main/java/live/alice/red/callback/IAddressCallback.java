package live.alice.red.callback;

import java.util.ArrayList;

import live.alice.red.info.AddressInfo;

/**
 * The parameter of onResult is named langCode but is passed as an int result.
 */
public interface IAddressCallback {
	public void onResult(int langCode);
	public void onArray(ArrayList<AddressInfo> list);
}
