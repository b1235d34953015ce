/*
 * Lays out one video cell per uid in a vertical grid that fills the container's height.
 * initViewContainer rebuilds the user list from a map of uids to soft references of renderer views
 * and picks the column count. It then either installs the shared GridAdapter or tells it to
 * rebind. onBindViewHolder splits the container's height evenly among the rows, and bindVideo puts
 * each renderer view into its cell.
 */
package live.alice.red.agora.ui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import live.alice.red.model.VideoStatusData;

/**
 * The main video area: one cell per user, the local uid first, filling the container (one column
 * for up to two users, two columns above that). A double tap on a cell goes to the item event
 * handler with the cell's VideoStatusData.
 */
public class GridVideoViewContainer extends RecyclerView {
    /**
     * Cell order for GridAdapter: the local uid first when the map holds it, then the other uids
     * in the map's iteration order.
     */
    private final List<VideoStatusData> mUsers = new ArrayList<>();
    private final GridAdapter mAdapter = new GridAdapter();
    private VideoViewEventListener mEventListener;
    private int mColumns;

    public GridVideoViewContainer(Context context) {
        super(context);
    }

    public GridVideoViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridVideoViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setItemEventHandler(VideoViewEventListener listener) {
        this.mEventListener = listener;
    }

    public void initViewContainer(Context context, int localUid, HashMap<Integer, SoftReference<SurfaceView>> uids) {
        mUsers.clear();
        // The local user is added first so it takes the first cell, and the loop skips its uid so
        // it is not added twice. A uid whose soft reference is null or cleared still gets a cell,
        // with no view in it.
        if (uids.containsKey(localUid)) {
            mUsers.add(new VideoStatusData(localUid, viewOf(uids.get(localUid))));
        }
        for (Map.Entry<Integer, SoftReference<SurfaceView>> entry : uids.entrySet()) {
            if (entry.getKey() != localUid) {
                mUsers.add(new VideoStatusData(entry.getKey(), viewOf(entry.getValue())));
            }
        }

        // Example: two users give one column of two full-width rows. Three users give two columns
        // and, in onBindViewHolder, (3 + 2 - 1) / 2 = 2 rows.
        int columns = mUsers.size() <= 2 ? 1 : 2;
        if (getAdapter() == null || columns != mColumns) {
            mColumns = columns;
            setLayoutManager(new GridLayoutManager(context, columns, GridLayoutManager.VERTICAL, false));
        }
        if (getAdapter() == null) {
            // The stable ids come from getItemId, which returns each cell's uid.
            mAdapter.setHasStableIds(true);
            setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    public VideoStatusData getItem(int position) {
        return mUsers.get(position);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cell heights depend on the container's height.
        post(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private class GridAdapter extends RecyclerView.Adapter<VideoUserStatusHolder> {
        @Override
        public VideoUserStatusHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VideoUserStatusHolder(new FrameLayout(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(VideoUserStatusHolder holder, int position) {
            // The row count is the number of users divided by the columns, rounded up, and each
            // cell gets the container's height divided by the rows. For example, 5 users in 2
            // columns on a 900 px container give 3 rows of 300 px. Before the first layout, while
            // the height is 0, cells fall back to MATCH_PARENT.
            int rows = (mUsers.size() + mColumns - 1) / mColumns;
            int height = getHeight() > 0 && rows > 0 ? getHeight() / rows : ViewGroup.LayoutParams.MATCH_PARENT;
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            bindVideo(holder, mUsers.get(position), mEventListener);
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

    static SurfaceView viewOf(SoftReference<SurfaceView> ref) {
        return ref == null ? null : ref.get();
    }

    /**
     * Moves the user's renderer view into the holder's cell (out of any other parent) and routes a
     * double tap on the cell to the listener. Shared with SmallVideoViewAdapter.
     */
    static void bindVideo(VideoUserStatusHolder holder, final VideoStatusData user, final VideoViewEventListener listener) {
        final FrameLayout cell = (FrameLayout) holder.itemView;
        SurfaceView view = user.mView;
        // Nothing moves when the view already sits in this cell. Otherwise the cell is emptied and
        // the view is first taken out of its old parent, because a view that still has a parent
        // cannot be added to another one.
        if (view == null || view.getParent() != cell) {
            cell.removeAllViews();
            if (view != null) {
                ViewParent parent = view.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(view);
                }
                cell.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        final GestureDetector detector = new GestureDetector(cell.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on the down lets the detector receive the rest of the gesture,
                // which it needs in order to see a second tap.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) {
                    listener.onItemDoubleClick(cell, user);
                }
                return true;
            }
        });
        // Each bind makes a new detector and replaces the cell's touch listener, so a recycled
        // cell reports the user it now shows.
        cell.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
    }
}
