/*
 * Wraps a DanmakuView from the DanmakuFlameMaster library. The constructor prepares the view with
 * an empty parser and starts it once it is ready, and addDanmaku then pushes scrolling text items
 * into it one at a time.
 */
package live.alice.red.custom.view;

import android.content.Context;
import android.graphics.Color;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

public class DanmuControl {

    private Context mContext;

    private DanmakuView mDanmakuView;

    private DanmakuContext mDanmakuContext;

    /**
     * Parses to an empty set, so the view starts with no items and shows only what addDanmaku
     * adds.
     */
    public BaseDanmakuParser parser = new BaseDanmakuParser() {
        @Override
        protected IDanmakus parse() {
            return new Danmakus();
        }
    };

    public DanmuControl(Context context, DanmakuView danmakuView) {
        this.mContext = context;
        this.mDanmakuView = danmakuView;

        initDanmuConfig();
    }

    private void initDanmuConfig() {
        mDanmakuContext = DanmakuContext.create();

        if (mDanmakuView != null) {
            //set the global call back
            mDanmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void prepared() {
                    // Playback starts only after the library reports the view prepared.
                    mDanmakuView.start();
                }

                @Override
                public void updateTimer(DanmakuTimer timer) {

                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {

                }

                @Override
                public void drawingFinished() {

                }
            });
        }

        mDanmakuView.prepare(parser, mDanmakuContext);
        mDanmakuView.enableDanmakuDrawingCache(true);

    }

    public void addDanmaku(boolean islive, String content, int num, float sp) { //添加弹幕到弹幕池中
        BaseDanmaku danmaku = mDanmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null || mDanmakuView == null) return;
        danmaku.text = content;
        danmaku.padding = 5;
        danmaku.priority = 1;
        danmaku.isLive = islive;
        // Scheduled 1200 ms after the view's current time, so each item enters 1.2 s after the
        // call.
        danmaku.setTime(mDanmakuView.getCurrentTime() + 1200);
        // Size grows with screen density, as in TestDanmu.
        danmaku.textSize = 17 * (parser.getDisplayer().getDensity() - 0.6f);
        danmaku.textColor = Color.BLUE;  //弹幕颜色
        // sp scales the item's duration, which changes how fast it crosses the screen.
        danmaku.duration.setFactor(sp);  //弹幕速度
        danmaku.textShadowColor = 0; // 不设置描边
        mDanmakuView.addDanmaku(danmaku);
    }
}
