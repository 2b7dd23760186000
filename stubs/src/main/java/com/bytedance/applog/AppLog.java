/*
 * Stand-in for bytedance AppLog, not the real SDK: keeps its start settings and each event (name
 * and JSON params) it is given; sends nothing.
 */
package com.bytedance.applog;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AppLog {
    public static boolean encryptAndCompress;
    public static InitConfig config;
    /** Each event as its name and params. */
    public static final List<Object[]> events = new ArrayList<>();

    public static void setEncryptAndCompress(boolean enable) {
        encryptAndCompress = enable;
    }

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
    }

    public static void onEventV3(String event, JSONObject params) {
        events.add(new Object[]{event, params});
    }
}
