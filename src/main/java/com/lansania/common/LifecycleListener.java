package com.lansania.common;

import android.app.Activity;

/**
 * An adapter's part in the game Activity's lifecycle, forwarded by LansaNia.
 */
public interface LifecycleListener {
    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);
}
