/*
 * Stand-in for AppsFlyer's library, not the real SDK: keeps every setting and event it is sent,
 * makes an install id once per install, and on start tells the conversion listener (on the main
 * thread) that this is an organic install and whether it is the first launch. It reaches no server.
 */
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.deeplink.DeepLinkListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    public boolean debugLog;
    public String customerUserId;
    public boolean collectAndroidId;
    public String androidIdData;
    public String outOfStore;
    public int minTimeBetweenSessions;
    public DeepLinkListener deepLinkListener;
    public String devKey;
    public AppsFlyerConversionListener conversionListener;
    public boolean started;
    /** Each logged event as its name and values. */
    public final List<Object[]> events = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setDebugLog(boolean debugLog) { this.debugLog = debugLog; }
    public void setCustomerUserId(String id) { customerUserId = id; }
    public void setCollectAndroidID(boolean collect) { collectAndroidId = collect; }
    public void setAndroidIdData(String id) { androidIdData = id; }
    public void setOutOfStore(String store) { outOfStore = store; }
    /**
     * Stored only, and nothing here reads it; the real SDK uses it to decide whether an app open
     * counts as a new session.
     */
    public void setMinTimeBetweenSessions(int seconds) { minTimeBetweenSessions = seconds; }
    /**
     * The listener is only stored, and start never calls it, whereas the real SDK answers it on
     * launch with a result, NOT_FOUND when there is no link.
     */
    public void subscribeForDeepLink(DeepLinkListener listener) { deepLinkListener = listener; }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("appsflyer_standin", Context.MODE_PRIVATE);
    }

    public String getAppsFlyerUID(Context context) {
        String uid = prefs(context).getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID().getMostSignificantBits();
            prefs(context).edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        conversionListener = listener;
        return this;
    }

    public void start(Context context) {
        started = true;
        final boolean first = !prefs(context).getBoolean("launched", false);
        prefs(context).edit().putBoolean("launched", true).apply();
        final AppsFlyerConversionListener listener = conversionListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> data = new HashMap<>();
                    data.put("af_status", "Organic");
                    data.put("is_first_launch", first);
                    listener.onConversionDataSuccess(data);
                }
            });
        }
    }

    public void logEvent(Context context, String name, Map<String, Object> values) {
        events.add(new Object[]{name, values});
    }
}
