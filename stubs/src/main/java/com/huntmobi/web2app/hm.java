/*
 * Stand-in for HuntMobi web2app, not the real SDK: it knows no ad click, so its attribution record
 * holds only the channel it was started with; it keeps each event it is sent (as a list of its
 * arguments) and answers the callback with it on the main thread. It reaches no server.
 */
package com.huntmobi.web2app;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.huntmobi.web2app.utils.DataCallback;
import com.huntmobi.web2app.utils.OutNetCallback;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class hm {
    public static String appId;
    private static String[] advData = new String[0];
    public static final List<List<Object>> events = new ArrayList<>();

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static boolean Init(Application application, String appId, String channel, final DataCallback callback) {
        if (appId == null || appId.isEmpty()) {
            return false;
        }
        hm.appId = appId;
        advData = new String[]{"{\"channel\":" + JSONObject.quote(channel) + "}"};
        post(new Runnable() {
            @Override
            public void run() {
                callback.CallbackDealwith(advData.clone());
            }
        });
        return true;
    }

    private static void record(final OutNetCallback callback, Object... args) {
        final List<Object> event = Arrays.asList(args);
        events.add(event);
        post(new Runnable() {
            @Override
            public void run() {
                callback.callbackDealwith(event);
            }
        });
    }

    public static void Purchase(String name, String currency, String value, String contentType, List<String> ids, OutNetCallback callback) {
        record(callback, name, currency, value, contentType, ids);
    }

    public static void EventPost(String eventId, String name, String currency, String value, String contentType, List<String> ids, OutNetCallback callback) {
        record(callback, name, currency, value, contentType, ids);
    }

    public static void UserDataUpdate(String email, String fbLoginId, String phone, OutNetCallback callback) {
        record(callback, "UserDataUpdate", email, fbLoginId, phone);
    }

    public static String[] AdvDataRead() {
        return advData.clone();
    }

    public static String GetW2AEncrypt() {
        return advData.length == 0 ? "" : advData[0];
    }
}
