/*
 * Contract with one hook that hands an error data object to the listener.
 */
package live.alice.red.callback;

import live.alice.red.data.ErrorData;

public interface IErrorCallback {

	public void onError(ErrorData error);

}
