/*
 * No-op base for the single callback, so subclasses override it only if they need it.
 */
package live.alice.red.callback;

public abstract class Callback implements ICallback {

	@Override
	public void onCallback() { }

}
