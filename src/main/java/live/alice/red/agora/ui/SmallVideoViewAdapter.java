/*
 * RecyclerView adapter for the dock of small video cells. It keeps one VideoStatusData per uid in
 * the map, except the excepted uid, and gives each cell a fixed height. It binds renderers through
 * GridVideoViewContainer.bindVideo, which takes a renderer view out of whatever parent held it
 * before.
 */
package live.alice.red.agora.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import live.alice.red.model.VideoStatusData;

/**
 * The small-video dock: every user except the one shown big (the excepted uid), in small cells. A
 * double tap on a cell goes to the listener with the cell's VideoStatusData.
 */
public class SmallVideoViewAdapter extends RecyclerView.Adapter<VideoUserStatusHolder> {
    /**
     * The cell height in dp. onCreateViewHolder turns it into pixels, for example 120 × a density
     * of 2.0 = 240 px, truncated to an int.
     */
    private static final int CELL_HEIGHT_DP = 120;

    private final Context mContext;
    private final VideoViewEventListener mListener;
    private final List<VideoStatusData> mUsers = new ArrayList<>();
    private int mExceptedUid;

    public SmallVideoViewAdapter(Context context, int exceptedUid, HashMap<Integer, SoftReference<SurfaceView>> uids, VideoViewEventListener listener) {
        this.mContext = context;
        this.mListener = listener;
        setUsers(uids, exceptedUid);
    }

    public int getExceptedUid() {
        return mExceptedUid;
    }

    /**
     * Shows uids without exceptedUid. status and volume (per uid) are not drawn by this dock; callers
     * pass null.
     */
    public void notifyUiChanged(HashMap<Integer, SoftReference<SurfaceView>> uids, int exceptedUid,
                                HashMap<Integer, Integer> status, HashMap<Integer, Integer> volume) {
        setUsers(uids, exceptedUid);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the list from scratch on each call, in the map's iteration order. The excepted uid
     * is stored even when the map does not hold it.
     */
    private void setUsers(HashMap<Integer, SoftReference<SurfaceView>> uids, int exceptedUid) {
        mExceptedUid = exceptedUid;
        mUsers.clear();
        for (Map.Entry<Integer, SoftReference<SurfaceView>> entry : uids.entrySet()) {
            if (entry.getKey() != exceptedUid) {
                mUsers.add(new VideoStatusData(entry.getKey(), GridVideoViewContainer.viewOf(entry.getValue())));
            }
        }
    }

    @Override
    public VideoUserStatusHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout cell = new FrameLayout(mContext);
        int height = (int) (CELL_HEIGHT_DP * mContext.getResources().getDisplayMetrics().density);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return new VideoUserStatusHolder(cell);
    }

    @Override
    public void onBindViewHolder(VideoUserStatusHolder holder, int position) {
        // Binding goes through the grid's bindVideo, so a double tap on a cell reports its
        // VideoStatusData to this adapter's listener.
        GridVideoViewContainer.bindVideo(holder, mUsers.get(position), mListener);
    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    @Override
    public long getItemId(int position) {
        return mUsers.get(position).mUid;
    }
}
