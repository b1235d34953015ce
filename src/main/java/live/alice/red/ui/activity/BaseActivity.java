package live.alice.red.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.agora.rtc.RtcEngine;
import live.alice.red.AGApplication;
import live.alice.red.model.EngineConfig;
import live.alice.red.model.MyEngineEventHandler;
import live.alice.red.model.WorkerThread;
import live.alice.red.utils.LangUtils;

/**
 * Base of every screen: keeps the list of open activities for finishAll, reaches the video worker
 * and offers small view helpers by id. initUIandEvent runs once onCreate has finished,
 * deInitUIandEvent when the activity is destroyed.
 */
public abstract class BaseActivity extends Activity {

    private static final List<Activity> activityList = new ArrayList<Activity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the chosen language must be in place before the subclass inflates its layout
        LangUtils.instance().changeAppLanguage(this);
        ((AGApplication) getApplication()).initWorkerThread();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initUIandEvent();
    }

    @Override
    protected void onDestroy() {
        deInitUIandEvent();
        activityList.remove(this);
        super.onDestroy();
    }

    protected abstract void initUIandEvent();

    protected abstract void deInitUIandEvent();

    public static void addActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    /**
     * Finishes every activity added with addActivity.
     */
    public static void finishAll() {
        List<Activity> list = new ArrayList<Activity>(activityList);
        activityList.clear();
        for (Activity activity : list) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void resetView(int viewId, boolean visible) {
        findViewById(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * resId 0 clears the background.
     */
    public void resetViewBackground(int viewId, int resId) {
        findViewById(viewId).setBackgroundResource(resId);
    }

    /**
     * Looks the view up in parent, e.g. the navigation drawer header.
     */
    public void resetViewBackground(int viewId, int resId, View parent) {
        parent.findViewById(viewId).setBackgroundResource(resId);
    }

    public void resetViewColor(int viewId, int colorResId) {
        ((TextView) findViewById(viewId)).setTextColor(getResources().getColor(colorResId));
    }

    public void resetViewIcon(int viewId, int resId) {
        ((ImageView) findViewById(viewId)).setImageResource(resId);
    }

    /**
     * false makes the view ignore taps, true makes it tappable again.
     */
    public void resetFocusable(int viewId, boolean enabled) {
        View view = findViewById(viewId);
        view.setEnabled(enabled);
        view.setClickable(enabled);
        view.setFocusable(enabled);
    }

    protected WorkerThread worker() {
        return AGApplication.getInstance().getWorkerThread();
    }

    protected EngineConfig config() {
        return worker().getEngineConfig();
    }

    protected RtcEngine rtcEngine() {
        return worker().getRtcEngine();
    }

    protected MyEngineEventHandler event() {
        return worker().eventHandler();
    }
}
