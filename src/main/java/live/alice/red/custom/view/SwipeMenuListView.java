/*
 * Wraps the caller's adapter so each row is a MenuRow holding the caller's view over a strip of
 * buttons. Touches go through a small state machine: the down records the start point and the row
 * under it, the first move past the touch slop decides between swipe and scroll, and the release
 * snaps the row fully open or closed. mOpenRow tracks the one row whose menu is open.
 */
package live.alice.red.custom.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import live.alice.red.common.SwipeMenu;
import live.alice.red.common.SwipeMenuCreator;
import live.alice.red.info.SwipeMenuItem;

/**
 * ListView whose rows hide a menu of buttons on their right: swiping a row to the left opens it,
 * swiping back or touching elsewhere closes it, tapping a button calls OnMenuItemClickListener.
 * Each row's menu is built by the SwipeMenuCreator for the row's item view type.
 */
public class SwipeMenuListView extends ListView {

    /**
     * position is the row's adapter position as of its last bind. index is the button's place in
     * the order the creator added the items.
     */
    public interface OnMenuItemClickListener {
        /**
         * @return true to keep the menu open
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_SWIPE = 1;
    private static final int TOUCH_SCROLL = 2;
    /** the gesture only closed an open menu; the rest of it is swallowed */
    private static final int TOUCH_CLOSING = 3;

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    /**
     * The row whose menu is fully open, or null. A row is stored here only when a release snaps it
     * open.
     */
    private MenuRow mOpenRow;
    /**
     * The MenuRow under the latest down. It is null when the down hit no row or hit a child that
     * is not a MenuRow, such as a header.
     */
    private MenuRow mTouchRow;
    private int mTouchState = TOUCH_NONE;
    private float mDownX;
    private float mDownY;
    /**
     * The touched row's offset at the down, so dragging a row that is already open continues from
     * where its menu stands.
     */
    private float mDownOffset;
    private int mTouchSlop;

    public SwipeMenuListView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old rows go away with the old adapter, so a remembered open row would point at a
        // view the list no longer shows.
        mOpenRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mTouchState = TOUCH_NONE;
            mTouchRow = rowAt(ev);
            if (mOpenRow != null) {
                // getX and the row's right edge are both in the list's coordinates. With a 1080 px
                // row and a 300 px menu, a down at x 780 or more counts as a tap on the open menu
                // and goes through to its buttons.
                boolean onOpenMenu = mTouchRow == mOpenRow
                        && ev.getX() >= mOpenRow.getRight() - mOpenRow.menuWidth;
                if (!onOpenMenu) {
                    closeOpenRow();
                    mTouchState = TOUCH_CLOSING;
                    // Intercepting the down keeps it from reaching any row or button, so the tap
                    // that closes a menu does nothing else.
                    return true;
                }
            }
            mDownOffset = mTouchRow != null ? mTouchRow.offset : 0;
        } else if (action == MotionEvent.ACTION_MOVE && checkSwipe(ev)) {
            // Intercepting a move sends the row a cancel and brings the rest of the gesture to
            // onTouchEvent.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Every event of a closing gesture is consumed until the gesture ends, and then the state
        // is reset for the next down.
        if (mTouchState == TOUCH_CLOSING) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mTouchState = TOUCH_NONE;
            }
            return true;
        }
        // No row child took the gesture, so the moves come here without passing the intercept.
        if (action == MotionEvent.ACTION_MOVE) {
            checkSwipe(ev);
        }
        if (mTouchState == TOUCH_SWIPE) {
            if (action == MotionEvent.ACTION_MOVE) {
                // The offset follows the finger from the down. Starting closed with the down at x
                // 900, a move to x 700 asks for 200 px, and setOffset clamps the offset between 0
                // and the menu width.
                mTouchRow.setOffset(mDownOffset + mDownX - ev.getX());
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // The release snaps at half the menu width: with a 300 px menu, 160 px opens it
                // fully and 140 px closes it. A down on any other row has already closed the open
                // one, so no release leaves two rows open.
                if (mTouchRow.offset > mTouchRow.menuWidth / 2f) {
                    mTouchRow.setOffset(mTouchRow.menuWidth);
                    mOpenRow = mTouchRow;
                } else {
                    mTouchRow.setOffset(0);
                    if (mOpenRow == mTouchRow) {
                        mOpenRow = null;
                    }
                }
                mTouchState = TOUCH_NONE;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Decides on the first move past the touch slop whether the gesture swipes the row's menu or
     * scrolls the list.
     */
    private boolean checkSwipe(MotionEvent ev) {
        if (mTouchState == TOUCH_NONE) {
            float dx = Math.abs(ev.getX() - mDownX);
            float dy = Math.abs(ev.getY() - mDownY);
            // Either horizontal direction can start a swipe; a rightward drag on a closed row just
            // stays at offset 0. A row with no menu items has a width of 0 and never swipes.
            if (dx > mTouchSlop && dx > dy && mTouchRow != null && mTouchRow.menuWidth > 0) {
                mTouchState = TOUCH_SWIPE;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The list forgets the press or long press it may have started on this row.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            } else if (dy > mTouchSlop) {
                mTouchState = TOUCH_SCROLL;
            }
        }
        return mTouchState == TOUCH_SWIPE;
    }

    private MenuRow rowAt(MotionEvent ev) {
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof MenuRow ? (MenuRow) child : null;
    }

    private void closeOpenRow() {
        if (mOpenRow != null) {
            mOpenRow.setOffset(0);
            mOpenRow = null;
        }
    }

    private void onMenuButtonClick(MenuRow row, int index) {
        boolean keepOpen = mOnMenuItemClickListener != null
                && mOnMenuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        // No listener, or a listener that returns false, closes the menu. It is closed only when
        // this row is the recorded open row.
        if (!keepOpen && row == mOpenRow) {
            closeOpenRow();
        }
    }

    /**
     * A list row: the adapter's view on top, the menu buttons behind its right edge. Opening
     * slides the view left by the menu's width and the menu in after it.
     */
    private class MenuRow extends FrameLayout {
        View content;
        final SwipeMenu menu;
        final LinearLayout menuView;
        /**
         * The sum of the item widths in pixels, which is also the largest offset. It is 0 when the
         * creator added no items.
         */
        int menuWidth;
        float offset;
        int position;
        /**
         * The adapter item this row last showed. getView compares it by identity to decide whether
         * an open menu still belongs to this row.
         */
        Object item;

        MenuRow(View content, SwipeMenu menu) {
            super(SwipeMenuListView.this.getContext());
            this.menu = menu;
            menuView = new LinearLayout(getContext());
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            int index = 0;
            for (SwipeMenuItem item : menu.getMenuItems()) {
                menuView.addView(createButton(item, index++),
                        new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
                menuWidth += item.getWidth();
            }
            // The menu is added before the content, so the content draws above it.
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT, Gravity.RIGHT));
            setContent(content);
            setOffset(0);
        }

        void setContent(View view) {
            if (content != null) {
                removeView(content);
            }
            content = view;
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // The row keeps the height that the caller's view asked for in its own layout params,
            // and stretches the view to the full width.
            int height = lp != null ? lp.height : LayoutParams.WRAP_CONTENT;
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        }

        /**
         * The row is as tall as the adapter's view; the menu takes that height.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            int height = content.getMeasuredHeight();
            // The strip is measured at exactly menuWidth wide, so each button keeps its own item
            // width.
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec), height);
        }

        void setOffset(float newOffset) {
            // Example with a 300 px menu and an offset of 120: the content moves 120 px left, and
            // the right-aligned menu moves 180 px right. Its left edge then meets the content's
            // right edge.
            offset = Math.max(0, Math.min(menuWidth, newOffset));
            content.setTranslationX(-offset);
            menuView.setTranslationX(menuWidth - offset);
            // At offset 0 the menu is invisible, so its buttons take no touches while the row is
            // closed.
            menuView.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        }

        private View createButton(SwipeMenuItem item, final int index) {
            LinearLayout button = new LinearLayout(getContext());
            button.setOrientation(LinearLayout.VERTICAL);
            button.setGravity(Gravity.CENTER);
            button.setBackgroundDrawable(item.getBackground());
            if (item.getIcon() != null) {
                ImageView icon = new ImageView(getContext());
                icon.setImageDrawable(item.getIcon());
                button.addView(icon);
            }
            // The icon sits above the title. A null or empty title adds no text view, and a null
            // icon adds no image view.
            if (item.getTitle() != null && item.getTitle().length() > 0) {
                TextView title = new TextView(getContext());
                title.setText(item.getTitle());
                title.setGravity(Gravity.CENTER);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                title.setTextColor(item.getTitleColor());
                button.addView(title);
            }
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuButtonClick(MenuRow.this, index);
                }
            });
            return button;
        }
    }

    /**
     * Wraps the caller's adapter so every row comes inside a MenuRow.
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = (MenuRow) convertView;
            if (row == null) {
                // Each new row gets its own menu, built for its view type. The list reuses rows
                // only within the same view type, so a reused row's menu still fits.
                SwipeMenu menu = new SwipeMenu(mAdapter.getItemViewType(position));
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                row = new MenuRow(mAdapter.getView(position, null, parent), menu);
            } else {
                // The open menu stays open while its row shows the same item (the list refreshes).
                if (row == mOpenRow && mAdapter.getItem(position) != row.item) {
                    mOpenRow = null;
                }
                // The caller's adapter gets its own earlier view back as convertView. The row's
                // content is replaced only when the adapter returns a different view.
                View content = mAdapter.getView(position, row.content, parent);
                if (content != row.content) {
                    row.setContent(content);
                }
                // The open row keeps its offset; every other reused row is shown closed.
                row.setOffset(row == mOpenRow ? row.offset : 0);
            }
            row.position = position;
            // position and item are refreshed on every bind, because a reused row may now stand
            // for a different entry.
            row.item = mAdapter.getItem(position);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
