/*
 * Contract whose only hook passes an integer code back to the listener.
 */
package live.alice.red.callback;

public interface IPayCallback {
	public void onData(int code);
}
