package com.valderia.core.func.analysis.lifecycle;

/**
 * The current play session: when it started and, once it ended, how long it lasted.
 */
public class AppSession {
    private static final AppSession INSTANCE = new AppSession();
    private long startMillis;
    private long lastDurationMillis;

    public static AppSession getInstance() {
        return INSTANCE;
    }

    public synchronized void onAppStart() {
        startMillis = System.currentTimeMillis();
    }

    public synchronized void onAppEnd() {
        if (startMillis > 0) {
            lastDurationMillis = System.currentTimeMillis() - startMillis;
            startMillis = 0;
        }
    }
}
