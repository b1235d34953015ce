/*
 * Holds engine settings; reset clears only the channel, keeping role, uid and profile.
 */
package live.alice.red.model;

public class EngineConfig {
    public int mClientRole;
    public String mChannel;
    public int mUid;
    public int mVideoProfile;

    EngineConfig() {}

    public void reset() {
        mChannel = null;
    }
}
