/*
 * Wraps SharedPreferences with typed getters and setters; most use one default file, while the
 * long and int ones can also take a file name. Writes use apply, so the in-memory value changes at
 * once and the disk write happens later, and a get right after a put sees the new value. Reading a
 * key with a getter of another type than the one it was written with throws ClassCastException.
 */
package com.valderia.core.utils.io;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key-value store: one default preferences file, and named files where a caller gives one.
 */
public class PreferencesUtil {
    private static final String DEFAULT_FILE = "branelin_sdk_prefs";

    private static SharedPreferences prefs(Context context, String file) {
        // The application context is used whatever the caller passes; MODE_PRIVATE keeps the file
        // to this app.
        return context.getApplicationContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        // A missing key reads as false.
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context, DEFAULT_FILE).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context, DEFAULT_FILE).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // A missing key reads as null, which Puid treats as blank.
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String def) {
        return prefs(context, DEFAULT_FILE).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context, DEFAULT_FILE).edit().putString(key, value).apply();
    }

    /** -1 when the key was never written. */
    public static long getLong(Context context, String key) {
        return getLong(context, DEFAULT_FILE, key, -1);
    }

    /**
     * Named files are separate stores: the same key in another file holds another value.
     */
    public static long getLong(Context context, String file, String key, long def) {
        return prefs(context, file).getLong(key, def);
    }

    public static void putLong(Context context, String key, long value) {
        putLong(context, DEFAULT_FILE, key, value);
    }

    public static void putLong(Context context, String file, String key, long value) {
        prefs(context, file).edit().putLong(key, value).apply();
    }

    public static int getInt(Context context, String key, int def) {
        return getInt(context, DEFAULT_FILE, key, def);
    }

    public static int getInt(Context context, String file, String key, int def) {
        return prefs(context, file).getInt(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        putInt(context, DEFAULT_FILE, key, value);
    }

    public static void putInt(Context context, String file, String key, int value) {
        prefs(context, file).edit().putInt(key, value).apply();
    }

    /**
     * Float keys are read and written only in the default file.
     */
    public static float getFloat(Context context, String key, float def) {
        return prefs(context, DEFAULT_FILE).getFloat(key, def);
    }

    public static void putFloat(Context context, String key, float value) {
        prefs(context, DEFAULT_FILE).edit().putFloat(key, value).apply();
    }
}
