package live.alice.red.model;

import io.agora.rtc.Constants;

/**
 * Video profiles offered for the pref "pref_profile_index" (default index 2).
 */
public class ConstantApp {
    public static final int[] VIDEO_PROFILES = new int[]{
            Constants.VIDEO_PROFILE_120P,
            Constants.VIDEO_PROFILE_180P,
            Constants.VIDEO_PROFILE_240P,
            Constants.VIDEO_PROFILE_360P,
            Constants.VIDEO_PROFILE_480P,
            Constants.VIDEO_PROFILE_720P
    };
}
