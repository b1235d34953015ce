package live.alice.red.model;

import android.view.SurfaceView;

/**
 * One user's video in a video container: the uid and its renderer view (null once collected).
 */
public class VideoStatusData {
    public final int mUid;
    public final SurfaceView mView;

    public VideoStatusData(int uid, SurfaceView view) {
        this.mUid = uid;
        this.mView = view;
    }
}
