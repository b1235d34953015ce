/*
 * Relays three engine events to the listeners held in one shared set, then for two of them sends
 * an app-local broadcast. WorkerThread passes mRtcEventHandler to the engine, so every callback
 * arrives on that thread. addEventHandler and removeEventHandler may be called from any thread.
 */
package live.alice.red.model;

import android.content.Context;
import android.content.Intent;

import java.util.concurrent.CopyOnWriteArraySet;

import io.agora.rtc.IRtcEngineEventHandler;
import live.alice.red.info.BroadcastInfo;

/**
 * Forwards the engine's callbacks (on the worker thread) to every registered AGEventHandler. A
 * handler added twice is called once. The first remote frame hides the room's video prompt
 * (VIDEO_VISIBILITY); a user going offline shows it again (START_VIDEO).
 */
public class MyEngineEventHandler {
    private final Context mContext;
    /**
     * A copy-on-write set lets a loop run over a snapshot, so a handler added or removed during a
     * callback does not throw ConcurrentModificationException. A handler removed mid-loop may
     * still get the current event.
     */
    private final CopyOnWriteArraySet<AGEventHandler> mEventHandlers = new CopyOnWriteArraySet<>();

    public MyEngineEventHandler(Context context) {
        this.mContext = context;
    }

    public void addEventHandler(AGEventHandler handler) {
        mEventHandlers.add(handler);
    }

    public void removeEventHandler(AGEventHandler handler) {
        mEventHandlers.remove(handler);
    }

    /**
     * Package-private so WorkerThread can hand it to RtcEngine.create.
     */
    final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            for (AGEventHandler handler : mEventHandlers) {
                handler.onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            for (AGEventHandler handler : mEventHandlers) {
                handler.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
            }
            // Sent after every handler has run, so handlers see the event before any broadcast
            // receiver does.
            sendBroadcast(BroadcastInfo.VIDEO_VISIBILITY);
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            for (AGEventHandler handler : mEventHandlers) {
                handler.onUserOffline(uid, reason);
            }
            sendBroadcast(BroadcastInfo.START_VIDEO);
        }
    };

    private void sendBroadcast(String action) {
        Intent intent = new Intent(action);
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
}
