package com.valderia.core.config;

import android.content.Context;

/**
 * The application context, kept by the SDK's start.
 */
public class ApplicationContextHolder {
    private static Context context;

    public static void set(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context get() {
        return context;
    }
}
