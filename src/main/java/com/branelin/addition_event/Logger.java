package com.branelin.addition_event;

import android.content.Context;

import com.branelin.sdk.base.InternalInitUtil;

import java.util.Map;

/**
 * The marketing loggers: AppsFlyer, Firebase and Facebook, each with its own event names and keys
 * (the mappers are InternalInitUtil's).
 */
public class Logger {
    public static void logAFEvent(Context context, String eventName, Map<String, Object> params) {
        InternalInitUtil.logAFEvent(context, eventName, params);
    }

    public static void logFirebaseEvent(Context context, String eventName, Map<String, Object> params) {
        InternalInitUtil.logFirebaseEvent(context, eventName, params);
    }

    public static void logFacebookEvent(Context context, String eventName, Map<String, Object> params) {
        InternalInitUtil.logFacebookEvent(context, eventName, params);
    }
}
