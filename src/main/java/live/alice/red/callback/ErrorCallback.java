/*
 * Gives the error hook an empty default, so an error is ignored unless a subclass overrides it.
 */
package live.alice.red.callback;

import live.alice.red.data.ErrorData;

public abstract class ErrorCallback implements IErrorCallback {
	@Override
	public void onError(ErrorData error) { }
}
