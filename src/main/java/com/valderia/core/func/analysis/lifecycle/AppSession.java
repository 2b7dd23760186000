package com.valderia.core.func.analysis.lifecycle;

import com.valderia.core.func.analysis.JMData;
import com.valderia.core.utils.LogUtil;

/**
 * The current play session: when it started, and how long it lasted once it ended.
 */
public class AppSession {
    private static final AppSession INSTANCE = new AppSession();
    private long startMillis;

    public static AppSession getInstance() {
        return INSTANCE;
    }

    public synchronized void onAppStart() {
        startMillis = System.currentTimeMillis();
    }

    public synchronized void onAppEnd() {
        if (startMillis > 0) {
            LogUtil.d(JMData.TAG, "session lasted " + (System.currentTimeMillis() - startMillis) + " ms");
            startMillis = 0;
        }
    }
}
