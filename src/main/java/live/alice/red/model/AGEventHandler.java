/*
 * Declares three listener callbacks: a channel join succeeded, a remote user's first video frame
 * was decoded, and a remote user went offline.
 */
package live.alice.red.model;

public interface AGEventHandler {
	void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

	void onJoinChannelSuccess(String channel, int uid, int elapsed);

	void onUserOffline(int uid, int reason);
}
