/*
 * Minimal contract with a single notification hook that takes no arguments.
 */
package live.alice.red.callback;

public interface ICallback {
	void onCallback();
}
