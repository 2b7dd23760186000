/*
 * Holds what a marketing reporter is started with, and it is fixed at construction: the Context,
 * the app id and channel at that network, and two switches for IMEI and MAC use.
 */
package com.branelin.addition_event;

import android.content.Context;

/** What a marketing reporter starts with: the app's id and channel at that network. */
public class AddLogConfig {
    private final Context context;
    private final String appId;
    private final String channel;
    private final boolean enableImei;
    private final boolean enableMac;

    public AddLogConfig(Context context, String appId, String channel, boolean enableImei, boolean enableMac) {
        this.context = context;
        this.appId = appId;
        this.channel = channel;
        this.enableImei = enableImei;
        this.enableMac = enableMac;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public String getChannel() {
        return channel;
    }

    public boolean isEnableImei() {
        return enableImei;
    }

    public boolean isEnableMac() {
        return enableMac;
    }

    @Override
    public String toString() {
        // The context is left out, so logging a config prints only the ids and the two switches.
        return "AddLogConfig{appId=" + appId + ", channel=" + channel + ", enableImei=" + enableImei + ", enableMac=" + enableMac + "}";
    }
}
