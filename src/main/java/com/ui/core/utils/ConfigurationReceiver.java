package com.ui.core.utils;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

/** A receiver for the system's configuration changes (orientation among them). */
public abstract class ConfigurationReceiver extends BroadcastReceiver {
    public static IntentFilter createFilter() {
        return new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED);
    }
}
