/*
 * Turns raw foreground and background signals into debounced app start and end events.
 * onBackground records the time and schedules onAppEnd on the main thread after timeoutMillis. An
 * onForeground within that window removes the pending runnable and skips onAppStart, so a quick
 * switch away and back reports nothing. The default listener logs, sends game_start or game_end
 * through JMData and updates AppSession.
 */
package com.valderia.core.func.analysis.lifecycle;

import com.valderia.core.func.analysis.JMData;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;

public class AppForegroundMonitor {

    interface AppStateListener {
        void onAppStart();

        void onAppEnd();
    }

    /**
     * For example, background at t=1000 and foreground at t=1400 gives 400 < 600, so no start
     * event is reported.
     */
    private final int timeoutMillis = 600;
    AppStateListener listener;
    private Runnable pendingAppEnd = null;
    /**
     * This starts at 0, so the first onForeground always passes the window check and reports a
     * start.
     */
    private long lastBackgroundMillis = 0;

    public void setListener(AppStateListener listener) {
        this.listener = listener;
    }


    public void onForeground() {
        if (pendingAppEnd != null) {
            ThreadUtil.removeCallbackOnMain(pendingAppEnd);
        }
        if (System.currentTimeMillis() - lastBackgroundMillis < timeoutMillis) {
            return;
        }
        if (listener != null) {
            listener.onAppStart();
        }
    }

    public void onBackground() {
        lastBackgroundMillis = System.currentTimeMillis();
        pendingAppEnd = new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAppEnd();
                }
            }
        };
        ThreadUtil.runOnMainThread(pendingAppEnd, timeoutMillis);
    }


    public AppForegroundMonitor() {
        listener = new AppStateListener() {
            @Override
            public void onAppStart() {
                LogUtil.d(JMData.TAG, "onAppStart");
                JMData.onEvent("game_start", null);
                AppSession.getInstance().onAppStart();
            }

            @Override
            public void onAppEnd() {
                LogUtil.d(JMData.TAG, "onAppEnd");
                JMData.onEvent("game_end", null);
                AppSession.getInstance().onAppEnd();
            }
        };
    }

}
