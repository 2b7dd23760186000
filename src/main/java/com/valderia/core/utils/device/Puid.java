/*
 * Returns one id that is kept in the SDK's preferences, so later calls get the same value.
 */
package com.valderia.core.utils.device;

import android.content.Context;

import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;

import java.util.UUID;

/**
 * The player's device id: made once, then kept in the SDK's preferences.
 */
public class Puid {
    private static final String KEY = "device_puid";

    /**
     * Synchronized so two first calls cannot each make and store a different id.
     */
    public static synchronized String getPuid(Context context) {
        String puid = PreferencesUtil.getString(context, KEY);
        if (StringUtil.isBlank(puid)) {
            // A random UUID without its four dashes: 32 hex digits.
            puid = UUID.randomUUID().toString().replace("-", "");
            PreferencesUtil.putString(context, KEY, puid);
        }
        return puid;
    }
}
