/*
 * Listener with separate hooks for a client token string and an integer result code.
 */
package live.alice.red.callback;

public interface BraintreeCallback {
	void onClientToken(String token);
	void onResult(int resultCode);
}
