/*
 * Listener whose only hook receives a status string.
 */
package live.alice.red.callback;

public interface EmailCallback {
	public void onStatus(String status);
}
