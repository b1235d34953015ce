/*
 * Callers must call start() and then waitForReady() before any other method, because run() assigns
 * the handler and the engine. Each posted task runs on this thread in the order it was posted, so
 * a configEngine followed by a joinChannel reaches the engine in that order. If engine creation
 * throws, the thread ends without looping and getRtcEngine stays null.
 */
package live.alice.red.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import java.util.concurrent.CountDownLatch;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

/**
 * Looper thread that owns the RtcEngine. The engine is created on this thread when it starts, so
 * its callbacks arrive here. joinChannel, leaveChannel, configEngine and preview record the
 * EngineConfig on the caller's thread and run the engine calls in order on this thread. The app id
 * comes from the manifest meta-data AGORA_APP_ID.
 */
public class WorkerThread extends Thread {
    private final Context mContext;
    private final EngineConfig mEngineConfig = new EngineConfig();
    private final MyEngineEventHandler mEngineEventHandler;
    /**
     * Count 1: a single countDown in run() releases every waiter.
     */
    private final CountDownLatch mReady = new CountDownLatch(1);

    /**
     * null until run() sets it; calling joinChannel, leaveChannel, configEngine, preview or exit
     * earlier throws a NullPointerException.
     */
    private Handler mWorkerHandler;
    private RtcEngine mRtcEngine;

    public WorkerThread(Context context) {
        super("WorkerThread");
        this.mContext = context;
        this.mEngineEventHandler = new MyEngineEventHandler(context);
    }

    @Override
    public void run() {
        // A Looper must exist on this thread before the Handler is created for it.
        Looper.prepare();
        mWorkerHandler = new Handler(Looper.myLooper());
        try {
            mRtcEngine = createRtcEngine();
        } finally {
            // Released even when the engine fails, so waitForReady never hangs.
            mReady.countDown();
        }
        // Blocks here handling posted tasks until exit's quit runs.
        Looper.loop();
    }

    private RtcEngine createRtcEngine() {
        String appId;
        try {
            ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            // Missing meta-data leaves appId null, which is passed to RtcEngine.create as is.
            appId = info.metaData == null ? null : info.metaData.getString("AGORA_APP_ID");
        } catch (PackageManager.NameNotFoundException e) {
            // Wrapped unchecked. Thrown inside run(), it ends the thread after the latch is
            // released.
            throw new RuntimeException(e);
        }
        RtcEngine engine = RtcEngine.create(mContext, appId, mEngineEventHandler.mRtcEventHandler);
        // The live broadcasting profile is set before video is enabled, right after the engine is
        // created.
        engine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        engine.enableVideo();
        return engine;
    }

    public final void waitForReady() {
        try {
            mReady.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns even though the engine may not be ready.
            Thread.currentThread().interrupt();
        }
    }

    public final void joinChannel(final String channel, final int uid) {
        // Recorded on the caller's thread before the engine call runs, so getEngineConfig reflects
        // the join at once.
        mEngineConfig.mChannel = channel;
        mWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                // The token and optional info are null, and uid is passed as given.
                mRtcEngine.joinChannel(null, channel, null, uid);
            }
        });
    }

    public final void leaveChannel(String channel) {
        // Cleared at once, before the engine has actually left; the channel argument is not used.
        mEngineConfig.reset();
        mWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                mRtcEngine.leaveChannel();
            }
        });
    }

    public final void configEngine(final int clientRole, final int videoProfile) {
        mEngineConfig.mClientRole = clientRole;
        mEngineConfig.mVideoProfile = videoProfile;
        mWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                mRtcEngine.setClientRole(clientRole);
                // The second argument leaves the profile's width and height unswapped.
                mRtcEngine.setVideoProfile(videoProfile, false);
            }
        });
    }

    public final void preview(final boolean start, final SurfaceView view, final int uid) {
        mWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (start) {
                    // Hidden mode scales the video to fill the view and crops any overflow.
                    mRtcEngine.setupLocalVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                    mRtcEngine.startPreview();
                } else {
                    // Stopping uses neither view nor uid; the local canvas set earlier stays in
                    // place.
                    mRtcEngine.stopPreview();
                }
            }
        });
    }

    /**
     * Returns the live object, which later join, leave and config calls change.
     */
    public final EngineConfig getEngineConfig() {
        return mEngineConfig;
    }

    public RtcEngine getRtcEngine() {
        return mRtcEngine;
    }

    public MyEngineEventHandler eventHandler() {
        return mEngineEventHandler;
    }

    /** Quits the looper after the work already posted. */
    public final void exit() {
        mWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                // quit also drops tasks queued after this one, so anything posted after exit never
                // runs.
                Looper.myLooper().quit();
            }
        });
    }
}
