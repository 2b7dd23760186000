/*
 * Front of the ad core, holding static state. getAbSettingFromServer posts the key, player id and
 * custom params and applies the answer's rule names, extern settings and online params. It then
 * calls AdEventReporter.initialize whatever the outcome. startAds instantiates each network's
 * adapter by class name and, once every network has reported back, hands each ad type's units to
 * its manager. Each unit load runs through a Waterfall, which needs a live game Activity; loads
 * that find none wait until onStart or onResume supplies one.
 */
package com.lansania.common;

import android.app.Activity;
import android.content.Context;

import com.galvono.AdEventReporter;
import com.galvono.JDAdMasterManager;
import com.lansania.mobileads.JDBannerManager;
import com.lansania.mobileads.LansaNiaError;
import com.lansania.mobileads.LansaNiaErrorCode;
import com.lansania.mobileads.LansaNiaInterstitial;
import com.lansania.mobileads.LansaNiaRewardedVideos;
import com.lansania.nativeads.LansaNiaNative;
import com.lansania.network.AdResponse;
import com.lansania.splashads.JDSplashManager;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.network.HttpUtil;
import com.valderia.core.utils.io.PreferencesUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The ad core's front: the A/B settings request, the online params it brings, starting the
 * networks and loading each configured ad unit through its waterfall, and the game Activity that
 * ads load into and show in.
 */
public class LansaNia {
    public interface InGameOnlineParamsListener {
        void onlineParamsUpdate(Map<String, String> serverParams);
    }

    private static InGameOnlineParamsListener onlineParamsListener;
    /**
     * Keeps the last received map, so a listener set later still gets it at once.
     */
    private static Map<String, String> onlineParams;
    /**
     * Held weakly, so a finished Activity can be collected. getActivity treats a cleared,
     * finishing or destroyed Activity as none.
     */
    private static WeakReference<Activity> activityRef;
    /**
     * Waterfalls that found no Activity; next() adds each one at most once.
     */
    private static final List<Waterfall> waitingForActivity = new ArrayList<>();
    private static final List<LifecycleListener> lifecycleListeners = new ArrayList<>();
    /**
     * Counts units whose first load has started but has not yet succeeded or run out of lines.
     * When it returns to zero, the batch-load finish is reported.
     */
    private static int unitsLoading;

    public static void setInGameOnlineParamsListener(InGameOnlineParamsListener listener) {
        onlineParamsListener = listener;
        if (listener != null && onlineParams != null) {
            listener.onlineParamsUpdate(onlineParams);
        }
    }

    /**
     * Asks the backend for the A/B settings of this game and player, takes them (rule names, extern
     * config, online params), then starts the ad core, which runs once per process.
     */
    public static void getAbSettingFromServer(final String key, final String puid, final Context context, final Map<String, String> customParams) {
        if (context instanceof Activity) {
            // A non-Activity context is still used for storage and the request, but it is not kept
            // as the game Activity.
            activityRef = new WeakReference<>((Activity) context);
        }
        // The revenue window (GPLogRevenueManager) runs the first seven days from the first start.
        if (PreferencesUtil.getLong(context, "install_to_seven_period_mill") <= 0) {
            // Stores the first start time plus 604,800,000 ms (7*24*3600*1000). The 7L keeps the
            // product in long arithmetic, and the check keeps the deadline fixed on later starts.
            PreferencesUtil.putLong(context, "install_to_seven_period_mill", System.currentTimeMillis() + 7L * 24 * 3600 * 1000);
        }
        JSONObject body = new JSONObject();
        try {
            body.put("key", key).put("puid", puid).put("sdkVersion", AdEventReporter.getSdkVersion());
            // A null customParams is sent as an empty object.
            body.put("customParams", customParams == null ? new JSONObject() : new JSONObject(customParams));
        } catch (JSONException ignored) {
            // plain strings always go in
        }
        HttpUtil.request("POST", "/ads/ab_setting", body.toString(), new HttpUtil.Callback() {
            @Override
            public void onResponse(HttpUtil.Response response) {
                try {
                    // The body is parsed before the status is checked, so a non-200 answer that
                    // isn't JSON fails during parsing. Either way the error is logged with the
                    // body, and no settings are taken.
                    JSONObject settings = new JSONObject(response.body);
                    if (response.code != 200) {
                        throw new JSONException("http " + response.code);
                    }
                    takeSettings(settings);
                } catch (JSONException e) {
                    AdEventReporter.logError("LansaNia ab setting failed: " + e.getMessage() + " " + response.body);
                }
                // AdEventReporter.initialize runs whether or not the settings were taken.
                AdEventReporter.initialize(context, puid, key, customParams);
            }
        });
    }

    private static void takeSettings(JSONObject settings) {
        JDAdMasterManager.ruleName = settings.optString("ruleName", JDAdMasterManager.ruleName);
        JDAdMasterManager.roadName = settings.optString("roadName", JDAdMasterManager.roadName);
        // Missing names keep their current values, and the extern config changes only when a
        // settings object is present.
        JSONObject extern = settings.optJSONObject("settings");
        if (extern != null) {
            SDKConfigManager.getInstance().updateExternConfig(extern);
        }
        JSONObject params = settings.optJSONObject("onlineParams");
        if (params != null) {
            // Every value becomes a string. The new map replaces the old one and is pushed to the
            // current listener.
            Map<String, String> map = new HashMap<>();
            for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                String name = keys.next();
                map.put(name, params.optString(name));
            }
            onlineParams = map;
            if (onlineParamsListener != null) {
                onlineParamsListener.onlineParamsUpdate(map);
            }
        }
    }

    /** Starts each configured network, then loads every ad unit once they have all answered. */
    public static void startAds(final Context context, final JSONObject config) {
        final JSONArray networks = config.optJSONArray("networks");
        // Counts the networks still to answer. It is a one-element array so the anonymous
        // listeners can decrement it.
        final int[] pending = {networks == null ? 0 : networks.length()};
        final Runnable loadUnits = new Runnable() {
            @Override
            public void run() {
                AdEventReporter.reportInitSucc();
                // Reward, interstitial and native units start loading here; banner and splash
                // units are only handed over.
                LansaNiaRewardedVideos.load(JDAdMasterManager.getAdUnits("reward"));
                LansaNiaInterstitial.load(JDAdMasterManager.getAdUnits("interstitial"));
                LansaNiaNative.load(JDAdMasterManager.getAdUnits("native"));
                JDBannerManager.setAdUnits(JDAdMasterManager.getAdUnits("banner"));
                JDSplashManager.setAdUnits(JDAdMasterManager.getAdUnits("splash"));
            }
        };
        // With no networks, the units load straight away. With 2 networks, pending goes 2, 1, 0,
        // and loadUnits runs on the second answer whether either one succeeded or not.
        if (pending[0] == 0) {
            loadUnits.run();
            return;
        }
        for (int i = 0; i < networks.length(); i++) {
            JSONObject network = networks.optJSONObject(i);
            // Every field of the network entry, className included, reaches the adapter as a
            // string parameter.
            Map<String, String> params = new HashMap<>();
            for (Iterator<String> keys = network.keys(); keys.hasNext(); ) {
                String name = keys.next();
                params.put(name, network.optString(name));
            }
            OnNetworkInitializationFinishedListener done = new OnNetworkInitializationFinishedListener() {
                @Override
                public void onNetworkInitializationFinished(Class<? extends BaseAdapterConfiguration> clazz, LansaNiaErrorCode code) {
                    AdEventReporter.logInfo("LansaNia network " + clazz.getSimpleName() + ": " + code);
                    if (--pending[0] == 0) {
                        loadUnits.run();
                    }
                }
            };
            try {
                BaseAdapterConfiguration adapter = (BaseAdapterConfiguration) Class.forName(network.optString("className")).newInstance();
                // The parameters are persisted before initializeNetwork, so a later
                // getCachedInitializationParameters finds them.
                adapter.setCachedInitializationParameters(context, params);
                adapter.initializeNetwork(context, params, done);
            } catch (Exception e) {
                AdEventReporter.logError("LansaNia network " + network.optString("className") + " not started: " + e);
                // A class that cannot be found, made or started still counts as answered, so one
                // bad entry does not hold back the unit loads.
                done.onNetworkInitializationFinished(BaseAdapterConfiguration.class, LansaNiaErrorCode.ADAPTER_NOT_FOUND);
            }
        }
    }

    /** The game Activity that ads load into and show in, or null when there is none. */
    public static Activity getActivity() {
        Activity activity = activityRef == null ? null : activityRef.get();
        return activity == null || activity.isFinishing() || activity.isDestroyed() ? null : activity;
    }

    public static boolean hasSplashAd(String gameEntry) {
        // The answer does not depend on gameEntry.
        return JDSplashManager.hasSplash();
    }

    public static void addLifecycleListener(LifecycleListener listener) {
        // null and duplicate listeners are ignored.
        if (listener != null && !lifecycleListeners.contains(listener)) {
            lifecycleListeners.add(listener);
        }
    }

    public static void onStart(Activity activity) {
        takeActivity(activity);
        // Iterates over a copy, so a listener can register another during the call without a
        // ConcurrentModificationException.
        for (LifecycleListener l : new ArrayList<>(lifecycleListeners)) {
            l.onStart(activity);
        }
    }

    public static void onResume(Activity activity) {
        // Resume also takes the Activity, so waiting loads continue even when onStart was not
        // forwarded.
        takeActivity(activity);
        for (LifecycleListener l : new ArrayList<>(lifecycleListeners)) {
            l.onResume(activity);
        }
    }

    public static void onPause(Activity activity) {
        for (LifecycleListener l : new ArrayList<>(lifecycleListeners)) {
            l.onPause(activity);
        }
    }

    public static void onStop(Activity activity) {
        for (LifecycleListener l : new ArrayList<>(lifecycleListeners)) {
            l.onStop(activity);
        }
    }

    public static void onDestroy(Activity activity) {
        for (LifecycleListener l : new ArrayList<>(lifecycleListeners)) {
            l.onDestroy(activity);
        }
        // Forgets the Activity only if it is the one held, so destroying an older Activity after a
        // newer one resumed keeps the newer one.
        if (activityRef != null && activityRef.get() == activity) {
            activityRef = null;
        }
    }

    /** A new game Activity: the loads that waited for one go on in it. */
    private static void takeActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
        // The list is copied and cleared before the retries, because next() puts a Waterfall back
        // if the Activity is already unusable.
        List<Waterfall> waiting = new ArrayList<>(waitingForActivity);
        waitingForActivity.clear();
        for (Waterfall w : waiting) {
            w.next();
        }
    }

    /**
     * One ad unit's load: each line of its waterfall is tried in turn until one loads, with each
     * step reported (start, each line delivered, adapter errors, success or failure).
     */
    public abstract static class Waterfall {
        public final String adType;
        public final String adUnitId;
        private final List<AdResponse> lines;
        /**
         * Position of the next line to try.
         */
        private int index;
        /**
         * True until the unit's first load has ended in success or full failure, so that
         * unitsLoading counts each unit only once.
         */
        private boolean firstLoad = true;
        /** The line being tried, or the one that loaded. */
        public AdResponse current;

        protected Waterfall(JSONObject unit) {
            adType = unit.optString("adType");
            adUnitId = unit.optString("adUnitId");
            // The lines are fixed from the configuration as it stands when the Waterfall is made.
            lines = JDAdMasterManager.getWaterfall(unit);
        }

        /** Loads the line into the Activity; the outcome comes back through loaded() or failed(). */
        protected abstract void tryLoad(AdResponse line, Activity activity) throws Exception;

        protected abstract void onLoaded(AdResponse line);

        protected abstract void onAllFailed(AdResponse last, String reason);

        public void start() {
            // A unit without lines never counts toward unitsLoading and reports nothing.
            if (lines.isEmpty()) {
                return;
            }
            if (firstLoad) {
                unitsLoading++;
            }
            // Each start returns to the first line, and the start report gets a fresh random id.
            index = 0;
            current = null;
            AdEventReporter.onStartLoadAd(adType, adUnitId, UUID.randomUUID().toString(), lines.get(0));
            next();
        }

        void next() {
            Activity activity = getActivity();
            // Without an Activity the load is parked rather than failed. index is not advanced, so
            // the same line is tried once an Activity arrives.
            if (activity == null) {
                if (!waitingForActivity.contains(this)) {
                    waitingForActivity.add(this);
                }
                return;
            }
            // When every line is used, the failure is reported with the last line tried. For
            // example, with 3 lines, index reaches 3 after the third failure.
            if (index >= lines.size()) {
                String reason = "no line of " + lines.size() + " loaded";
                AdEventReporter.onFailLoadAd(current, reason);
                finishFirstLoad();
                onAllFailed(current, reason);
                return;
            }
            // index is advanced before tryLoad, so both failed() and an exception move on to the
            // following line.
            current = lines.get(index++);
            AdEventReporter.onDeliverResponse(current);
            try {
                tryLoad(current, activity);
            } catch (Exception e) {
                AdEventReporter.logError("LansaNia " + current.getCustomEventClassName() + " not made: " + e);
                // An adapter that cannot be built counts as a failed line. By now index already
                // points past that line.
                AdEventReporter.onFailLoadAdWithError(adType, adUnitId, LansaNiaError.ADAPTER_NOT_FOUND, index);
                next();
            }
        }

        /**
         * Relies on current being the line tryLoad was given, so it must only follow a tryLoad.
         */
        public void failed(String message, int code) {
            JSONObject failure = new JSONObject();
            try {
                failure.put("className", current.getCustomEventClassName()).put("code", code).put("msg", message);
            } catch (JSONException ignored) {
                // plain values always go in
            }
            AdEventReporter.deliverAdapterError(adUnitId, failure);
            AdEventReporter.reportAdapterError(current, message, code);
            next();
        }

        public void loaded() {
            AdEventReporter.onSuccLoadAd(adType, adUnitId, current);
            // The first-load count is closed before onLoaded, so the batch report comes before the
            // subclass acts on the line.
            finishFirstLoad();
            onLoaded(current);
        }

        private void finishFirstLoad() {
            if (firstLoad) {
                firstLoad = false;
                if (--unitsLoading == 0) {
                    AdEventReporter.reportBatchLoadFinish();
                }
            }
        }
    }
}
