// Stand-in for the Agora RTC SDK's RtcEngine (io.agora.rtc, a live video service and its renderer; not
// served). After joinChannel it reports the join and then one remote broadcaster, whose uid is derived
// from the channel name, on the looper of the thread that created the engine. Leaving reports nothing.
// The renderer view is a plain SurfaceView; no frames are drawn.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

import java.util.Random;

public class RtcEngine {
    private static final int ERR_INVALID_ARGUMENT = -2;
    // Size of the stand-in broadcaster's stream.
    private static final int REMOTE_WIDTH = 640;
    private static final int REMOTE_HEIGHT = 360;

    private final IRtcEngineEventHandler mHandler;
    private final Handler mCallbacks;
    private final Random mRandom = new Random();
    private boolean mVideoEnabled;
    // Bumped by every join and leave, so callbacks of a channel already left are dropped.
    private volatile int mSession;

    private RtcEngine(IRtcEngineEventHandler handler, Looper looper) {
        mHandler = handler;
        mCallbacks = new Handler(looper);
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("no app id");
        }
        Looper looper = Looper.myLooper();
        return new RtcEngine(handler, looper != null ? looper : Looper.getMainLooper());
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setClientRole(int role) {
        if (role != Constants.CLIENT_ROLE_BROADCASTER && role != Constants.CLIENT_ROLE_AUDIENCE) {
            return ERR_INVALID_ARGUMENT;
        }
        return 0;
    }

    public synchronized int enableVideo() {
        mVideoEnabled = true;
        return 0;
    }

    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas local) {
        return 0;
    }

    public int startPreview() {
        return 0;
    }

    public int stopPreview() {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        return 0;
    }

    public int setRemoteVideoStreamType(int uid, int streamType) {
        return 0;
    }

    public synchronized int joinChannel(String token, final String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null || channelName.isEmpty()) {
            return ERR_INVALID_ARGUMENT;
        }
        final int session = ++mSession;
        final long joinedAt = SystemClock.elapsedRealtime();
        // uid 0 asks the service to pick one; picked uids stay clear of the broadcaster's range.
        final int localUid = optionalUid != 0 ? optionalUid : 0x40000000 + mRandom.nextInt(0x3fffffff);
        final int remoteUid = 1 + (channelName.hashCode() & 0x3ffffffe);
        final boolean video = mVideoEnabled;

        mCallbacks.post(new Runnable() {
            @Override
            public void run() {
                if (session == mSession) {
                    mHandler.onJoinChannelSuccess(channelName, localUid, (int) (SystemClock.elapsedRealtime() - joinedAt));
                }
            }
        });
        if (video) {
            mCallbacks.post(new Runnable() {
                @Override
                public void run() {
                    if (session == mSession) {
                        mHandler.onFirstRemoteVideoDecoded(remoteUid, REMOTE_WIDTH, REMOTE_HEIGHT,
                                (int) (SystemClock.elapsedRealtime() - joinedAt));
                    }
                }
            });
        }
        return 0;
    }

    public synchronized int leaveChannel() {
        mSession++;
        return 0;
    }
}
