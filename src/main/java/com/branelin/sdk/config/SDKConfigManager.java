package com.branelin.sdk.config;

import android.content.Context;

/**
 * The config calls in the forms the SDK's modules write them; the settings themselves are
 * {@link com.valderia.core.config.SDKConfigManager}'s.
 */
public class SDKConfigManager {
    private static com.valderia.core.config.SDKConfigManager config() {
        return com.valderia.core.config.SDKConfigManager.getInstance();
    }

    public static String getStringConfig(String key, Context context) {
        return config().getStringConfig(key, context);
    }

    public static boolean getBooleanConfig(String key, boolean def, Context context) {
        return config().getBooleanConfig(key, def, context);
    }

    public static boolean getExternBooleanConfig(String key, Context context) {
        return config().getExternBooleanConfig(key, context, false);
    }
}
