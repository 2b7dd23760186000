package com.branelin.sdk.realname;

import android.os.SystemClock;

import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;
import com.valderia.core.utils.app.ThreadUtil;

import org.json.JSONObject;

/**
 * Real-name verification of the signed-in account and the play-time heartbeats that tell whether
 * the player may go on playing. openPrevention starts a heartbeat every minute; each heartbeat
 * reports the play time since the previous one. Results come on the main thread.
 */
public class BranelinSDKRealNameManager {
    static final long HEARTBEAT_MILLIS = 60000L;
    private static final BranelinSDKRealNameManager INSTANCE = new BranelinSDKRealNameManager();
    private volatile BranelinSDKRealnameHeartBeat heartBeat;
    private long lastBeat = SystemClock.elapsedRealtime();
    private final Runnable beat = new Runnable() {
        @Override
        public void run() {
            heartBeatOnceImmediately(null);
            ThreadUtil.runOnMainThread(this, HEARTBEAT_MILLIS);
        }
    };

    public static BranelinSDKRealNameManager getInstance() {
        return INSTANCE;
    }

    private abstract static class Failure implements BranelinSDKCallback<Object> {
        @Override
        public void success(Object result) {
        }
    }

    private static void ask(String path, final BranelinSDKRealNameInfoCallback callback, Object... namesAndValues) {
        BranelinSDKCallback<Object> failure = new Failure() {
            @Override
            public void failure(BranelinSDKError error) {
                callback.onFail(error);
            }
        };
        JSONObject body = BranelinSDKLoginManager.sessionBody(failure, namesAndValues);
        if (body != null) {
            BranelinSDKLoginManager.request(path, body, failure, new BranelinSDKLoginManager.Answer() {
                @Override
                public void onData(JSONObject data) {
                    callback.onSuccess(new BranelinSDKRealNameInfo(data));
                }
            });
        }
    }

    public void queryRealnameInfo(BranelinSDKRealNameInfoCallback callback) {
        ask("/realname/query", callback);
    }

    public void realnameAuthentication(String name, String idCard, BranelinSDKRealNameInfoCallback callback) {
        ask("/realname/auth", callback, "name", name, "id_card", idCard);
    }

    /** Starts the heartbeat that runs every minute from now on, measuring play time from now. */
    public synchronized void openPrevention() {
        ThreadUtil.removeCallbackOnMain(beat);
        lastBeat = SystemClock.elapsedRealtime();
        ThreadUtil.runOnMainThread(beat, HEARTBEAT_MILLIS);
    }

    /** Reports the play time since the last heartbeat now; the callback may be null. */
    public void heartBeatOnceImmediately(final BranelinSDKRealNameHeartBeatCallback callback) {
        BranelinSDKCallback<Object> failure = new Failure() {
            @Override
            public void failure(BranelinSDKError error) {
                if (callback != null) {
                    callback.onFail(error);
                }
            }
        };
        long now = SystemClock.elapsedRealtime();
        long played;
        synchronized (this) {
            played = (now - lastBeat) / 1000;
            lastBeat = now;
        }
        JSONObject body = BranelinSDKLoginManager.sessionBody(failure, "play_seconds", played);
        if (body != null) {
            BranelinSDKLoginManager.request("/realname/heartbeat", body, failure, new BranelinSDKLoginManager.Answer() {
                @Override
                public void onData(JSONObject data) {
                    heartBeat = new BranelinSDKRealnameHeartBeat(data);
                    if (callback != null) {
                        callback.onSuccess(heartBeat);
                    }
                }
            });
        }
    }

    /** The latest heartbeat's answer; null before the first. */
    public BranelinSDKRealnameHeartBeat getHeatBeat() {
        return heartBeat;
    }
}
