/*
 * Overlay that slides comment items from right to left. add inflates, measures and queues an item;
 * a loop on a background HandlerThread takes one item every 350 ms and hands it to the UI thread,
 * where showDanmu places it past the right edge, animates its left margin past the left edge and
 * then removes it. startPlay starts that loop, first waiting for layout when width or height is
 * unknown, and clear empties the queue and stops the loop. Rows are either fixed by mTopGravity or
 * picked at random among free rows.
 */
package live.alice.red.custom.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedDeque;

import live.alice.red.R;
import live.alice.red.info.Danmu;

public class DanmuView extends FrameLayout {

    private static final String TAG = "DanmuView";
    /**
     * Pause in ms between two queue polls, so at most one item starts about every 350 ms.
     */
    private static final long DEFAULT_QUERY_DURATION = 350;
    /**
     * Time in ms for one item to cross; it is static, so a change applies to later items of every
     * instance.
     */
    public static long DEFAULT_ANIM_DURATION = 1000;
    private boolean TopDirectionFixed;
    private boolean isQuerying;
    public Handler mQueryHandler;
    /**
     * Filled by add and drained on the query thread, so it is shared between threads.
     */
    private ConcurrentLinkedDeque<View> mViews = new ConcurrentLinkedDeque<View>();
    private Handler mUIHandler = new Handler();
    private int mHeight;
    private int mWidth;
    private int mTopGravity = 0;
    private int linesCount;
    /**
     * Top margins of rows now in use; a margin is removed when its item's animation ends.
     */
    private Set<Integer> existMarginValues = new HashSet<Integer>();

    private int range = 10;

    public DanmuView(Context context) {
        this(context, null);
    }

    public DanmuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DanmuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        HandlerThread thread = new HandlerThread("query");
        thread.start();

        mQueryHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Runs on the query thread and reposts itself after each pass, even with an empty
                // queue, so the loop runs until clear removes the pending message. The view itself
                // is shown on the UI thread.
                final View view = mViews.poll();
                if (view != null) {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mUIHandler.removeCallbacks(this);
                            showDanmu(view);
                        }
                    });
                }
                sendEmptyMessageDelayed(0, DEFAULT_QUERY_DURATION);
            }
        };
    }

    /**
     * 设置弹幕出现的高度
     *
     * @param height
     */
    public void setHeight(int height) {
        this.mHeight = height;
    }

    /**
     * 设置弹幕出现的宽度
     *
     * @param width
     */
    public void setWidth(int width) {
        this.mWidth = width;
    }

    /**
     * 设置相对上方的排版方式
     *
     * @param gravity
     */
    public void setTopGravity(int gravity) {
        this.mTopGravity = gravity;
    }

    /**
     * Items already sliding keep going. A later startPlay starts the loop again.
     */
    public void clear() {
        mViews.clear();
        mQueryHandler.removeMessages(0);
        isQuerying = false;
    }

    public void add(List<Danmu> danmuList) {
        for (int i = 0; i < danmuList.size(); i++) {
            Danmu danmu = danmuList.get(i);
            addDanmuToQueue(danmu);
        }
    }

    public void add(Danmu danmu) {
        addDanmuToQueue(danmu);
    }
    /**
     * 添加弹幕资源到队列
     *
     * @param danmu
     */
    private void addDanmuToQueue(final Danmu danmu) {
        if (danmu != null) {
            final View view = View.inflate(getContext(), R.layout.danmu_view, null);
            TextView tvDanmuMsg = (TextView) view.findViewById(R.id.tvDanmuMsg);
            TextView tvDanmuNum = (TextView) view.findViewById(R.id.tvDanmuNum);
            ImageView ivDanmuIcon = (ImageView) view.findViewById(R.id.ivDanmuIcon);
            tvDanmuMsg.setTextColor(danmu.mColor);
            tvDanmuNum.setTextColor(danmu.mColor);

            // A count of 0 hides the count; 3 shows "x3".
            if (danmu.num == 0) {
                tvDanmuNum.setVisibility(GONE);
            } else {
                tvDanmuNum.setVisibility(VISIBLE);
                tvDanmuNum.setText("x" + danmu.num);
            }

            tvDanmuMsg.setText(danmu.getInfo());
            ivDanmuIcon.setVisibility(VISIBLE);
            // An empty header URL hides the icon, and the URL must not be null. The NO_CACHE and
            // NO_STORE policies keep the icon from being read from or written to Picasso's disk
            // cache.
            if (danmu.getHeaderUrl().equals("")) {
                ivDanmuIcon.setVisibility(GONE);
            } else {
                ivDanmuIcon.setVisibility(VISIBLE);
                Picasso.with(getContext())
                        .load(danmu.getHeaderUrl())
                        .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                        .into(ivDanmuIcon);
            }

            // Measured before queueing, so showDanmu can size its params and the slide distance
            // from the measured width and height.
            view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            mViews.offerLast(view);
        }
    }

    public void startPlay(boolean topDirectionFixed) { //开始播放
        TopDirectionFixed = topDirectionFixed;
        // Without a set size, the loop waits for the first global layout and takes the view's size
        // minus padding; width 1080 with 20 px padding on each side gives 1040.
        if (mWidth == 0 || mHeight == 0) {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                @SuppressLint("NewApi")
                public void onGlobalLayout() {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    if (mWidth == 0) {
                        mWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                    }

                    if (mHeight == 0) {
                        mHeight = getHeight() - getPaddingTop() - getPaddingBottom();
                    }

                    // isQuerying becomes true only when showDanmu runs, so this guard stops a
                    // second loop only after the first item has been shown.
                    if (!isQuerying) {
                        mQueryHandler.sendEmptyMessage(0);
                    }
                }
            });
        } else {
            if (!isQuerying) {
                mQueryHandler.sendEmptyMessage(0);
            }
        }
    }

    private void showDanmu(final View view) {
        isQuerying = true;
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(view.getMeasuredWidth(), view.getMeasuredHeight());
        lp.leftMargin = mWidth;
        // Fixed mode leaves topMargin at 0 and uses mTopGravity for the row; otherwise a random
        // free row sets topMargin from the top.
        if (TopDirectionFixed) {
            lp.gravity = mTopGravity | Gravity.LEFT;
        } else {
            lp.gravity = Gravity.LEFT | Gravity.TOP;
            lp.topMargin = getRandomTopMargin(view);
        }
        view.setLayoutParams(lp);
        // The row's margin is kept in the tag so the end listener can free it in
        // existMarginValues.
        view.setTag(lp.topMargin);
        // Linear over mWidth plus the item's width: mWidth 1000 and a 200 px item move 1200 px in
        // DEFAULT_ANIM_DURATION, about 1.2 px per ms at 1000 ms.
        ValueAnimator animator = ValueAnimator.ofInt(mWidth, -view.getMeasuredWidth());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.leftMargin = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(lp);
            }
        });

        addView(view);

        animator.setDuration(DEFAULT_ANIM_DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.clearAnimation();
                existMarginValues.remove(view.getTag());
                removeView(view);
                animation.cancel();
            }
        });
    }

    /**
     * 弹幕的高度分布，任意分布位置
     */
    private int getRandomTopMargin(View view) {
        // Rows are one item tall. mHeight 600 with item height 60 gives 10 rows at margins 0, 60 …
        // 540, and 0 becomes range (10). It retries until it picks a row not in use; when every
        // row is in use it takes the one it picked.
        linesCount = mHeight / view.getMeasuredHeight();
        // An item taller than mHeight still gets one row: with mHeight 50 and item height 60,
        // index 0 gives 0, which is above 50 − 60 = −10, so it becomes 50 − 60 − 10 = −20.
        if (linesCount <= 1) linesCount = 1;
        int marginValue = 0;
        while (true) {
            int randomIndex = (int) (Math.random() * linesCount);
            marginValue = randomIndex * (mHeight / linesCount);
            // A row that would run past the bottom is pulled back to range above the last position
            // that fits.
            if (marginValue > mHeight - view.getMeasuredHeight())
                marginValue = mHeight - view.getMeasuredHeight() - range;
            if (marginValue == 0) {
                marginValue = range;
            }
            if (existMarginValues.contains(marginValue) && existMarginValues.size() < linesCount) {
                continue;
            } else {
                break;
            }
        }
        existMarginValues.add(marginValue);
        return marginValue;
    }
}
