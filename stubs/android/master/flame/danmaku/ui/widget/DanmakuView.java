// Stand-in for DanmakuFlameMaster's DanmakuView (master.flame.danmaku, a bullet-comment renderer; not
// served). A plain renderer: it keeps every danmaku added and, once started, draws the newest ones (at
// most the context's line limit per type) as plain text lines from the top, oldest first. It does not
// scroll. The lines drawn are also the view's content description, one per line.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View {
    /** Every danmaku parsed or added, in the order received. */
    protected final List<BaseDanmaku> mDanmakus = new ArrayList<BaseDanmaku>();

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DrawHandler.Callback mCallback;
    private DanmakuContext mConfig;
    private long mStartTime = -1;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCallback(DrawHandler.Callback callback) {
        mCallback = callback;
    }

    /** Loads the parser's danmakus and reports prepared() on the main looper. */
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        mConfig = config;
        final float density = getResources().getDisplayMetrics().density;
        parser.setDisplayer(new IDisplayer() {
            @Override
            public float getDensity() {
                return density;
            }
        });
        IDanmakus parsed = parser.getDanmakus();
        if (parsed != null) {
            mDanmakus.addAll(parsed.getCollection());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.prepared();
                }
            }
        });
    }

    /** The plain renderer draws no frame counter. */
    public void showFPS(boolean show) {
    }

    /** The plain renderer draws directly, without a cache. */
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    public void start() {
        mStartTime = SystemClock.uptimeMillis();
        changed();
    }

    /** Milliseconds since start(), 0 before it. */
    public long getCurrentTime() {
        return mStartTime < 0 ? 0 : SystemClock.uptimeMillis() - mStartTime;
    }

    public void addDanmaku(BaseDanmaku item) {
        mDanmakus.add(item);
        changed();
    }

    private void changed() {
        List<BaseDanmaku> shown = shown();
        ArrayList<CharSequence> lines = new ArrayList<CharSequence>();
        for (BaseDanmaku d : shown) {
            lines.add(d.text);
        }
        setContentDescription(lines.isEmpty() ? null : TextUtils.join("\n", lines));
        invalidate();
    }

    /** The newest danmakus within each type's line limit, oldest first; none before start(). */
    private List<BaseDanmaku> shown() {
        ArrayList<BaseDanmaku> shown = new ArrayList<BaseDanmaku>();
        if (mStartTime < 0) {
            return shown;
        }
        Map<Integer, Integer> perType = new HashMap<Integer, Integer>();
        for (int i = mDanmakus.size() - 1; i >= 0; i--) {
            BaseDanmaku d = mDanmakus.get(i);
            if (d.text == null) {
                continue;
            }
            int max = mConfig == null ? -1 : mConfig.getMaximumLines(d.getType());
            Integer count = perType.get(d.getType());
            int n = count == null ? 0 : count;
            if (max >= 0 && n >= max) {
                continue;
            }
            perType.put(d.getType(), n + 1);
            shown.add(d);
        }
        Collections.reverse(shown);
        return shown;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = 0;
        for (BaseDanmaku d : shown()) {
            if (d.textSize > 0) {
                mPaint.setTextSize(d.textSize);
            }
            mPaint.setColor(d.textColor);
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            y += d.padding - fm.ascent;
            canvas.drawText(d.text, 0, d.text.length(), d.padding, y, mPaint);
            y += fm.descent + d.padding;
        }
    }
}
