package com.lansania.mobileads;

import android.app.Activity;

import com.lansania.common.LifecycleListener;

import java.util.Map;

/**
 * A network's rewarded video for the mediation layer; it reports through LansaNiaRewardedVideoManager.
 */
public abstract class CustomEventRewardedVideo {
    protected abstract boolean hasVideoAvailable();

    protected abstract void showVideo();

    protected abstract boolean checkAndInitializeSdk(Activity activity, Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception;

    protected abstract void loadWithSdkInitialized(Activity activity, Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception;

    protected abstract String getAdNetworkId();

    protected abstract void onInvalidate();

    protected abstract LifecycleListener getLifecycleListener();

    /** The network is started by its adapter configuration, so a load goes on whatever the check answers. */
    void loadCustomEvent(Activity activity, Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception {
        checkAndInitializeSdk(activity, localExtras, serverExtras);
        loadWithSdkInitialized(activity, localExtras, serverExtras);
    }
}
