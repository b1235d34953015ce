/*
 * Listener whose only hook receives an integer result code.
 */
package live.alice.red.callback;

public interface NewGuideCallback {
	public void onResult(int code);

}
