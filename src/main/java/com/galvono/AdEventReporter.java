/*
 * Turns ad lifecycle callbacks into analytics events sent through JMData.onEvent, and keeps the
 * per-ad-unit state those events need between calls. Setup comes first: initialize stores the
 * context, app key, puid and version name, then starts JDAdMasterManager once. onStartLoadAd
 * resets a unit's start time, waterfall count, finish flag and request id, which the later
 * success, failure, play, finish, click and close reports read back. Each report starts from
 * getBaseParams or getAdParams, adds price, source and placement fields resolved from the
 * AdResponse, and drops blank values through putIfNotEmpty.
 */
package com.galvono;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Size;

import com.lansania.common.DefaultAdapterClasses;
import com.lansania.common.util.Json;
import com.lansania.interact.WebViewEvent;
import com.lansania.mobileads.LansaNiaError;
import com.lansania.network.AdResponse;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.device.FingerInfo;
import com.branelin.BranelinAdInfo;
import com.branelin.addition_event.MarketManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdEventReporter {
    /**
     * Weak so this static field does not keep the context alive; getContext returns null once it
     * is collected or before setUpBaseParams has run.
     */
    public static WeakReference<Context> contextRef;
    /**
     * Stays empty until setUpBaseParams or setPuid supplies a value; reportInteractEvent skips it
     * while it is blank.
     */
    public static String puid = "";
    /**
     * Set by setUpBaseParams; JDAdMasterManager.init sends it as the configuration request's key.
     */
    public static String appKey;
    /**
     * Reported as SdkVersion in every getBaseParams map.
     */
    public static String sdkVersion = "3.5.8";
    /**
     * Replaced by the package versionName in setUpBaseParams; stays "1" if the package lookup
     * fails.
     */
    public static String appVersionName = "1";
    public static String packageName;
    public static String uid = "";
    public static String TAG = "LManager";
    /**
     * Gates only logInfo and logError; the many direct LogUtil calls in this class print whatever
     * this flag holds.
     */
    private static boolean logEnabled;
    /**
     * Holds the caller's map as given by setUpBaseParams; the event maps here are built by
     * getBaseParams and do not merge it in.
     */
    public static Map<String, String> baseParams;
    /**
     * Flipped to TRUE by the first initAdManager call so JDAdMasterManager.init runs at most once
     * per process.
     */
    public static Boolean initialized = Boolean.FALSE;
    /**
     * Keyed by ad unit id; onStartLoadAd stores the ad type string as the value.
     */
    public static HashMap<String, String> extraParams = new HashMap<>();
    /**
     * Incremented once per onStartLoadAd and reported as adunitNumber by reportBatchLoadFinish.
     */
    public static long totalLoadCount = 0L;
    /**
     * Set after the first successful batch-load report so reportBatchLoadFinish sends only one
     * event.
     */
    private static boolean batchLoadFinished = false;
    /**
     * The most recent BranelinAdInfo built by getAdInfo, returned again when that method gets a
     * null response.
     */
    private static BranelinAdInfo lastAdInfo;
    /**
     * Start time in milliseconds per ad unit id, written by recordLoadStartTime and read by
     * getLoadingTime.
     */
    static HashMap<String, Long> loadStartTimes = new HashMap<>();
    /**
     * Number of responses delivered per ad unit id since that unit's last load started; reported
     * as waterfallLevel.
     */
    static HashMap<String, Integer> waterfallCounts = new HashMap<>();
    /**
     * Request id per ad unit id, stored at load start and used as the key into adapterErrors.
     */
    static HashMap<String, String> requestUuids = new HashMap<>();
    /**
     * Per ad unit id, true between onFinishPlayAd and the next onClosePlayAd, which reports and
     * then clears it.
     */
    static HashMap<String, Boolean> finishStates = new HashMap<>();
    /**
     * Keyed by request id rather than ad unit id, so failures from one load request are collected
     * together and attached to that request's load result.
     */
    public static HashMap<String, JSONArray> adapterErrors = new HashMap<>();

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /**
     * Matches keywords in a fixed order against the lowercased class name and returns the label of
     * the first hit. Because indexOf must be greater than 0, a keyword has to start after the
     * first character, as it does in a package-qualified name; for example
     * "com.x.UnityInterstitial" becomes "com.x.unityinterstitial", where "unity" is found at index
     * 6, so the result is "unity".
     */
    public static String resolveNetworkName(String className) {
        String lower = className.toLowerCase();
        if (lower.indexOf("ironsource") > 0) {
            return "ironsource";
        }
        if (lower.indexOf("facebook") > 0) {
            return "facebook";
        }
        if (lower.indexOf("googleplayservices") > 0) {
            return "admob";
        }
        if (lower.indexOf("vungle") > 0) {
            return "vungle";
        }
        if (lower.indexOf("applovin") > 0) {
            return "applovin";
        }
        if (lower.indexOf("adcolony") > 0) {
            return "adcolony";
        }
        if (lower.indexOf("chuanshanjia") > 0) {
            return "toutiao";
        }
        if (lower.indexOf("unity") > 0) {
            return "unity";
        }
        if (lower.indexOf("mintegral") > 0) {
            return "mtg";
        }
        if (lower.indexOf("xiaomi") > 0) {
            return "xiaomi";
        }
        if (lower.indexOf("gdt") > 0) {
            return "gdt";
        }
        if (lower.indexOf("baidu") > 0) {
            return "baidu";
        }
        if (lower.indexOf("tiktok") > 0) {
            return "tiktok";
        }
        if (lower.indexOf("fyber") > 0) {
            return "fyber";
        }
        // This test runs on the original class name, not the lowercased one, so these two names
        // match only with exact capitalisation.
        if (className.indexOf("LansaNiaRewardedVideo") > 0 || className.indexOf("LansaNiaInterstitial") > 0) {
            return "jmopub";
        }
        // Short keywords such as "ks" and "max" come late, so a name containing an earlier keyword
        // resolves to that one first.
        if (lower.indexOf("ks") > 0) {
            return "ks";
        }
        if (lower.indexOf("amazon") > 0) {
            return "amazon";
        }
        if (lower.indexOf("mmediation") > 0) {
            return "mmediation";
        }
        if (lower.indexOf("interact") > 0) {
            return "interact";
        }
        if (lower.indexOf("max") > 0) {
            return "max";
        }
        // Returned when no keyword matches, including for any name whose only keyword occurrence
        // starts at index 0.
        return "unknow";
    }

    /**
     * Drops the pair when the key or the value is null or only whitespace, so report maps never
     * hold blank strings from this path; callers that must always include a field use put
     * directly.
     */
    private static void putIfNotEmpty(String key, String value, Map params) {
        if (key == null || value == null || key.trim().length() <= 0 || value.trim().length() <= 0) {
            return;
        }
        params.put(key, value);
    }

    /**
     * Recreates the map if it was cleared to null, then records whether the unit's ad finished
     * playing.
     */
    public static void setFinishState(String adUnitId, Boolean val) {
        if (finishStates == null) {
            finishStates = new HashMap<>();
        }
        finishStates.put(adUnitId, val);
    }

    /**
     * Every report in this class ends here, handing the event name and parameter map to JMData.
     */
    public static void reportEvent(String event, Map params) {
        JMData.onEvent(event, params);
    }

    /**
     * Called at load start so the waterfall count for a new request starts again from zero.
     */
    public static void removeWaterfallCount(String adUnitId) {
        try {
            if (waterfallCounts != null) {
                waterfallCounts.remove(adUnitId);
            }
        } catch (Exception e) {
            LogUtil.i(TAG, "Err-get_count_in_map_water_fall");
        }
    }

    /**
     * Returns 0 when the unit has no entry or the map is null; for example, three
     * onDeliverResponse calls since the last load start give 3.
     */
    public static int getWaterfallCount(String adUnitId) {
        Integer count = 0;
        try {
            if (waterfallCounts != null) {
                count = waterfallCounts.get(adUnitId);
                if (count == null) {
                    count = 0;
                }
            } else {
                LogUtil.i(TAG, "Err-get_count_in_map_water_fall===is null");
            }
        } catch (Exception e) {
            LogUtil.i(TAG, "Err-get_count_in_map_water_fall");
        }
        // Unboxing is safe here because every path leaves count non-null.
        return count;
    }

    /**
     * Errors are written only while setLogEnabled(true) is in effect.
     */
    public static void logError(String message) {
        try {
            if (logEnabled) {
                LogUtil.e(TAG, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazily recreates the map, then stores count + 1, treating a missing unit as 0; the first
     * delivered response for a unit stores 1.
     */
    public static void incrementWaterfallCount(String adUnitId) {
        try {
            if (waterfallCounts == null) {
                waterfallCounts = new HashMap<>();
            }
            Integer count = waterfallCounts.get(adUnitId);
            if (count == null) {
                count = 0;
            }
            waterfallCounts.put(adUnitId, count + 1);
        } catch (Exception e) {
            LogUtil.i(TAG, "Err-add_count_to_map_water_fall");
        }
    }

    /**
     * Info lines are written only while setLogEnabled(true) is in effect; logLongMessage sends its
     * chunks through here.
     */
    public static void logInfo(String message) {
        try {
            if (logEnabled) {
                LogUtil.i(TAG, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setPuid(String newPuid) {
        puid = newPuid;
    }

    /**
     * Base parameters must be set before the manager starts, because JDAdMasterManager.init may
     * rely on the context and ids stored here.
     */
    public static void initialize(Context context, String userPuid, String appKeyValue, Map<String, String> params) {
        setUpBaseParams(context, userPuid, appKeyValue, params);
        initAdManager(context);
    }

    /**
     * Builds a new map on every call, so callers can add their own fields without affecting other
     * events. The JDAdMasterManager names and uid are included only when set.
     */
    public static Map<String, Object> getBaseParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("SdkVersion", sdkVersion);
        params.put("os", "ANDROID");
        params.put("version", appVersionName);
        if (JDAdMasterManager.ruleName != null) {
            params.put("ruleName", JDAdMasterManager.ruleName);
        }
        if (JDAdMasterManager.roadName != null) {
            params.put("roadName", JDAdMasterManager.roadName);
        }
        if (JDAdMasterManager.adModelName != null) {
            params.put("adModelName", JDAdMasterManager.adModelName);
        }
        // uid is added only when non-empty; setUid never overwrites it with an empty value.
        if (uid != null && uid.length() != 0) {
            params.put("uid", uid);
        }
        return params;
    }

    /**
     * Loads the fingerprint class by name through reflection, constructs it with the context and
     * calls its getUid.
     */
    public static String getPuid(Context context) {
        try {
            // A missing class, constructor or method, or any exception thrown inside them, lands
            // in the catch below.
            Class<?> cls = Class.forName("com.valderia.core.utils.device.FingerInfo");
            Constructor<?> constructor = cls.getConstructor(Context.class);
            Object fingerInfo = constructor.newInstance(context);
            Method getUid = cls.getMethod("getUid", Context.class);
            String basePuid = (String) getUid.invoke(fingerInfo, context);
            LogUtil.e(TAG, "getPuid From base:" + basePuid);
            return basePuid;
        } catch (Exception e) {
            LogUtil.e(TAG, "getPuid--ERROR");
            // Every reflective failure collapses to this fixed value instead of propagating.
            return "unknow";
        }
    }

    /**
     * Breaks a message into line-sized pieces and then into slices of at most 4000 characters
     * before logging them. A 9000-character message with no line break logs slices 0–4000,
     * 4000–8000 and 8000–9000, after which start becomes 9001 and the outer loop ends.
     */
    public static void logLongMessage(String message) {
        try {
            int maxLength = 4000;
            int length = message.length();
            int start = 0;
            while (start < length) {
                // Finds the next line break from start; without one, the rest of the
                // message counts as a single line.
                int lineEnd = message.indexOf('\n', start);
                if (lineEnd == -1) {
                    lineEnd = length;
                }
                // split each line into chunks of at most maxLength characters
                while (true) {
                    int end = Math.min(lineEnd, start + maxLength);
                    logInfo(message.substring(start, end));
                    if (end >= lineEnd) {
                        // Skips past the line break so it is not logged at the start of the next
                        // slice; for a break at index 5, slice 0–5 is logged and the next line
                        // starts at 6.
                        start = end + 1;
                        break;
                    }
                    start = end;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the package versionCode as a string, or "1" when the package cannot be found.
     */
    public static String getAppVersionCode(Context context) {
        String code = "1";
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return code;
        }
    }

    /**
     * Null when setUpBaseParams never ran or the referenced context has been collected.
     */
    public static Context getContext() {
        WeakReference<Context> weakReference = contextRef;
        if (weakReference != null) {
            return weakReference.get();
        }
        return null;
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * Stores the session identity and the context that the reports read later. context must be
     * non-null, because its package manager is used before the null check below.
     */
    public static void setUpBaseParams(Context context, String userid, String appkey, Map<String, String> baseparams) {
        try {
            // appVersionName keeps its "1" default if this lookup fails.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        getAppVersionCode(context);
        LogUtil.i(TAG, "setUpBaseParams-puid:" + userid);
        // Logs which case applies; contextRef is only replaced when a context is given.
        if (context == null) {
            logError("setUpBaseParams-mContext:is null");
        } else {
            contextRef = new WeakReference<>(context);
            logInfo("setUpBaseParams-mContext:not null");
        }
        appKey = appkey;
        // An empty or null userid leaves any puid set earlier unchanged.
        if (userid != null && userid.length() > 0) {
            puid = userid;
        }
        baseParams = baseparams;
        packageName = context.getPackageName();
    }

    /**
     * The guard makes repeated initialize calls harmless; only the first one reaches
     * JDAdMasterManager.init.
     */
    public static void initAdManager(Context context) {
        if (!initialized) {
            // The flag is set before init runs, so an init that throws is logged and not retried
            // by later calls.
            initialized = Boolean.TRUE;
            try {
                JDAdMasterManager.init(context);
            } catch (Exception e) {
                logError("classJDAdManager init error");
                e.printStackTrace();
            }
        }
    }

    /**
     * Lazily recreates the map; a repeated key overwrites the earlier value.
     */
    public static void putExtraParam(String key, String value) {
        if (extraParams == null) {
            extraParams = new HashMap<>();
        }
        extraParams.put(key, value);
    }

    /**
     * Sends the init event with only the base parameters, and swallows any failure so callers are
     * unaffected.
     */
    public static void reportInit() {
        try {
            LogUtil.i(TAG, "LansaniaInit");
            reportEvent(DefaultAdapterClasses.RHub("myhubInit"), getBaseParams());
        } catch (Exception e) {
            LogUtil.i(TAG, "LansaniaInit===ERR");
        }
    }

    /**
     * The advertising id is only logged here; the event itself carries just the base parameters.
     */
    public static void reportInitSucc() {
        try {
            String idfaStr = FingerInfo.getFinger(getContext()).getIdfa();
            LogUtil.i(TAG, "LansaniaInitSucc===idfa:" + idfaStr);
            reportEvent(DefaultAdapterClasses.RHub("myhubInitSucc"), getBaseParams());
        } catch (Exception e) {
            LogUtil.i(TAG, "LansaniaInitSucc===ERR");
        }
    }

    /**
     * Records why the configuration fetch failed and whether cached configuration is used instead.
     */
    public static void reportGetConfigFailed(String reason, boolean fromCache) {
        try {
            Map<String, Object> m = getBaseParams();
            m.put("reason", reason);
            m.put("useCache", fromCache);
            reportEvent(DefaultAdapterClasses.RHub("myhubGetConfigFailed"), m);
        } catch (Exception e) {
            LogUtil.e(TAG, "LansaniaGetConfigFailed===ERR");
        }
    }

    public static void reportGetConfigSucc() {
        try {
            Map<String, Object> m = getBaseParams();
            reportEvent(DefaultAdapterClasses.RHub("myhubGetConfigSucc"), m);
        } catch (Exception e) {
            LogUtil.e(TAG, "LansaniaGetConfigFailed===ERR");
        }
    }

    /**
     * Reports how long the first batch of loads took, measured from
     * JDAdMasterManager.initStartTime, together with how many loads started; for example, a start
     * time of 1000 and a current time of 4500 give a loadingTime of 3500.
     */
    public static void reportBatchLoadFinish() {
        try {
            // Once the event has been sent, later calls return at once.
            if (batchLoadFinished) {
                return;
            }
            long currentTimeMillis = System.currentTimeMillis();
            Map<String, Object> m = getBaseParams();
            // Assumes initStartTime was recorded by JDAdMasterManager before this runs; otherwise
            // the difference is measured from its unset value.
            long loadingTime = currentTimeMillis - JDAdMasterManager.initStartTime;
            m.put("loadingTime", loadingTime);
            m.put("adunitNumber", totalLoadCount);
            reportEvent(DefaultAdapterClasses.RHub("myhubBatchLoadFinish"), m);
            // Set only after reportEvent returns, so an exception before this point leaves the
            // report free to be attempted again.
            batchLoadFinished = true;
            LogUtil.e(TAG, "LansaniaBatchLoadFinish----------totalLoad:" + totalLoadCount + "-----loadingTime:" + loadingTime);
        } catch (Exception e) {
            LogUtil.i(TAG, "LansaniaBatchLoadFinish===ERR");
        }
    }

    /**
     * Returns null, not the empty default, when the unit has no stored id, because the map lookup
     * replaces that default.
     */
    public static String getNetworkRequestUuid(String adUnitId) {
        String uuid = "";
        try {
            if (requestUuids == null) {
                requestUuids = new HashMap<>();
            }
            uuid = requestUuids.get(adUnitId);
        } catch (Exception e) {
            LogUtil.e(TAG, "getCurrentNetworkRequestUUid--Error");
            e.printStackTrace();
        }
        return uuid;
    }

    /**
     * Overwrites any earlier id for the unit, so only the newest load request is tracked.
     */
    public static void putNetworkRequestUuid(String adUnitId, String uuid) {
        if (requestUuids == null) {
            requestUuids = new HashMap<>();
        }
        requestUuids.put(adUnitId, uuid);
    }

    /**
     * Elapsed milliseconds since the unit's recorded start; for example, a start of 1000 and a
     * current time of 1750 give 750.
     */
    public static Long getLoadingTime(String adUnitId) {
        try {
            Long time = loadStartTimes.get(adUnitId);
            // A unit with no recorded start makes this unboxing throw, and the catch then reports
            // 0.
            return System.currentTimeMillis() - time;
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * Lazily recreates the map and overwrites any earlier start, so loading time is always
     * measured from the latest load.
     */
    public static void recordLoadStartTime(String adUnitId) {
        if (loadStartTimes == null) {
            loadStartTimes = new HashMap<>();
        }
        loadStartTimes.put(adUnitId, System.currentTimeMillis());
    }

    /**
     * Marks the unit as loading, resets its per-request state and reports the load start with the
     * request id, entrance and size.
     */
    public static void onStartLoadAd(String adType, String adUnitId, String adLoadingId, AdResponse response) {
        try {
            // The queue update has its own try, so a failure there still lets the load-start
            // report go out.
            JDAdMasterManager.modifyAdsQueue(adUnitId, AdStatus.AD_STATUS_LOAD_ING, "");
        } catch (Exception e) {
            logError("LansaniaStartLoadAd---ModifyAdsQueue---err---video");
        }
        try {
            // These resets must come before any success or failure report for this load, which
            // read the start time, waterfall count and request id stored here.
            putExtraParam(adUnitId, adType);
            recordLoadStartTime(adUnitId);
            removeWaterfallCount(adUnitId);
            setFinishState(adUnitId, false);
            putNetworkRequestUuid(adUnitId, adLoadingId);
            // Uses base parameters plus unit id and type; the request id is added only when
            // non-blank.
            Map params = getAdParams(adUnitId, adType);
            putIfNotEmpty("adLoadingId", adLoadingId, params);
            if (response != null) {
                String entrance = response.getGameEntry();
                putIfNotEmpty("AdEntrance", entrance, params);
                String adSize = null;
                try {
                    // Size.toString gives width by height, for example 320 and 50 become "320x50";
                    // below API 21 or with a missing dimension the size field is left out.
                    adSize = Build.VERSION.SDK_INT >= 21 ? new Size(response.getWidth(), response.getHeight()).toString() : null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                putIfNotEmpty("size", adSize, params);
            }
            // Counts every load start for reportBatchLoadFinish's adunitNumber.
            totalLoadCount += 1;
            reportEvent(DefaultAdapterClasses.RHub("myhubStartLoadAd"), params);
            logInfo("LansaniaStartLoadAd sendEvent:" + params);
            LogUtil.i(TAG, String.format("LansaniaStartLoadAd adType:%-15s adUnitId:%-25s adLoadingId%-25s:", adType, adUnitId, adLoadingId));
        } catch (Exception e) {
            LogUtil.i(TAG, "LansaniaStartLoadAd===ERR");
        }
    }

    /**
     * Reports that an ad started showing, with mediation prices, source, placement, cache status
     * and, for interactive types, content URLs.
     */
    public static void onStartPlayAd(String adType, String adUnitId, String gameEntry, AdResponse response) {
        logInfo("LansaniaStartPlayAd adType:" + adType);
        try {
            // Rewarded ads take their entrance from JDAdMasterManager instead of the gameEntry
            // argument; this needs adType to be non-null.
            String entrance = adType.equals("reward") ? JDAdMasterManager.getEntrance(adUnitId) : gameEntry;
            Map params = new HashMap();
            // For max and mmediation responses the map is built only from response fields such as
            // the mediation ad unit id and prices, without getBaseParams; other networks start
            // from getAdParams plus the manager's placement price.
            if ("max".equals(response.getNetworkType()) || "mmediation".equals(response.getNetworkType())) {
                putIfNotEmpty("adUnitId", response.getMediationAdUnitId(), params);
                putIfNotEmpty("adType", adType, params);
                putIfNotEmpty("mediation", response.getNetworkType(), params);
                putIfNotEmpty("placementPrice", response.getPlacementPrice(), params);
                putIfNotEmpty("totalRewardIndex", response.getTotalRewardIndex(), params);
                putIfNotEmpty("totalEcpmSum", response.getTotalEcpmSum(), params);
            } else {
                params = getAdParams(adUnitId, adType);
                try {
                    params.put("placementPrice", JDAdMasterManager.getPlacementPrice(adUnitId));
                } catch (Exception e) {
                    LogUtil.e(TAG, "LansaniaStartPlayAd---ERROR");
                    e.printStackTrace();
                }
            }
            // Prices are parsed out of the click tracking URL; any missing value comes back null
            // and putIfNotEmpty drops it.
            String networkName = resolveAdSource(response);
            String placementId = getPlacementIdFromResponse(response);
            String bidPrice = getClickTrackingParam(response, "bid_price");
            String chargePrice = getClickTrackingParam(response, "charge_price");
            String ascPrice = getClickTrackingParam(response, "asc_price");
            putIfNotEmpty("bidPrice", bidPrice, params);
            putIfNotEmpty("chargePrice", chargePrice, params);
            putIfNotEmpty("ascPrice", ascPrice, params);
            putIfNotEmpty("AdEntrance", entrance, params);
            putIfNotEmpty("adSource", networkName, params);
            putIfNotEmpty("adPlacementId", placementId, params);
            // Adds the jmopub creative and campaign fields only when the resolved source is
            // jmopub.
            putJmopubExtras(response, params);
            try {
                // The whole cache-status map is stored under one key; a failure here is logged
                // without stopping the report.
                params.put("cacheStatus", JDAdMasterManager.getCacheStatus(adUnitId, gameEntry, adType));
            } catch (Exception e) {
                LogUtil.e(TAG, "LansaniaStartPlayAd---ERROR");
                e.printStackTrace();
            }
            try {
                // Moves the unit's queue entry to showing, keyed by the same placement id that is
                // reported.
                JDAdMasterManager.modifyAdsQueue(adUnitId, AdStatus.AD_STATUS_SHOWING, getPlacementIdFromResponse(response));
            } catch (Exception e) {
                logError("onRewardedVideoStarted---err---video");
            }
            // All three interactive types add the response's own entrance, page URL and video URL,
            // replacing the entrance chosen earlier.
            switch (response.getAdType()) {
                case "videoInteract":
                case "interact":
                case "imageInteract":
                    putIfNotEmpty("AdEntrance", response.getGameEntry(), params);
                    putIfNotEmpty("url", response.getUrl(), params);
                    putIfNotEmpty("video", response.getVideoUrl(), params);
                    LogUtil.d(TAG, "LansaniaStartPlayAd videoUrl:" + response.getVideoUrl());
                    break;
            }
            // A null response or adType throws earlier in this method and is caught by the outer
            // handler, so no event is sent in that case.
            MarketManager.onAdShow(adType, response.getNetworkType(), networkName, new HashMap(params));
            reportEvent(DefaultAdapterClasses.RHub("myhubStartPlayAd"), params);
            LogUtil.i(TAG, "LansaniaStartPlayAd-------AdEntrance==" + entrance + "===adType:" + adType + "===adUnit:" + adUnitId + "===adSource:" + resolveAdSource(response) + "======adPlacementId:" + getPlacementIdFromResponse(response) + "===chargePrice:" + chargePrice);
        } catch (Exception e) {
            LogUtil.i(TAG, "LansaniaStartPlayAd===ERR");
        }
    }

    /**
     * Blank or null ids are ignored so a set uid is not cleared.
     */
    public static void setUid(String userid) {
        if (userid != null && userid.length() > 0) {
            uid = userid;
        }
    }

    /**
     * getBaseParams plus the unit id and type, each added only when non-empty.
     */
    public static Map<String, Object> getAdParams(String adUnitId, String adType) {
        Map<String, Object> params = getBaseParams();
        if (adUnitId != null && adUnitId.length() > 0) {
            params.put("adUnitId", adUnitId);
        }
        if (adType != null && adType.length() > 0) {
            params.put("adType", adType);
        }
        return params;
    }

    /**
     * Reports an ad click, with the same source and price fields as the play report plus the page,
     * video and picture URLs.
     */
    public static void onClickAd(String adType, String adUnitId, String gameEntry, AdResponse response) {
        try {
            String entrance = adType.equals("reward") ? JDAdMasterManager.getEntrance(adUnitId) : gameEntry;
            try {
                // The queue is updated before the parameters are built, so a failure later in this
                // method still leaves the unit marked ready to click or close.
                JDAdMasterManager.modifyAdsQueue(adUnitId, AdStatus.AD_STATUS_READY_TO_CLICK_OR_CLOSE, getPlacementIdFromResponse(response));
            } catch (Exception e) {
                logError("LansaniaClickAd---err---video");
            }
            Map params = new HashMap();
            // Same split as the play report: mediation responses report their own unit id and
            // price, other networks get base parameters and the manager's price.
            if ("max".equals(response.getNetworkType()) || "mmediation".equals(response.getNetworkType())) {
                putIfNotEmpty("adUnitId", response.getMediationAdUnitId(), params);
                putIfNotEmpty("adType", adType, params);
                putIfNotEmpty("mediation", response.getNetworkType(), params);
                putIfNotEmpty("placementPrice", response.getPlacementPrice(), params);
            } else {
                params = getAdParams(adUnitId, adType);
                try {
                    params.put("placementPrice", JDAdMasterManager.getPlacementPrice(adUnitId));
                } catch (Exception e) {
                    logError("LansaniaClickAd--get place error");
                }
            }
            String networkName = resolveAdSource(response);
            String placementId = getPlacementIdFromResponse(response);
            String mpPrice = getMpPrice(response);
            String bidPrice = getClickTrackingParam(response, "bid_price");
            String chargePrice = getClickTrackingParam(response, "charge_price");
            String ascPrice = getClickTrackingParam(response, "asc_price");
            putIfNotEmpty("bidPrice", bidPrice, params);
            putIfNotEmpty("chargePrice", chargePrice, params);
            putIfNotEmpty("ascPrice", ascPrice, params);
            putIfNotEmpty("MpPrice", mpPrice, params);
            putIfNotEmpty("AdEntrance", entrance, params);
            putIfNotEmpty("adSource", networkName, params);
            putIfNotEmpty("adPlacementId", placementId, params);
            putJmopubExtras(response, params);
            // URLs are added for every response type here, not only interactive ones.
            putIfNotEmpty("url", response.getUrl(), params);
            putIfNotEmpty("video", response.getVideoUrl(), params);
            putIfNotEmpty("picture", response.getPictureUrl(), params);
            LogUtil.e(TAG, "LansaniaClickAd videoUrl:" + response.getVideoUrl());
            reportEvent(DefaultAdapterClasses.RHub("myhubClickAd"), params);
            LogUtil.i(TAG, "LansaniaClickAd-------AdEntrance==" + entrance + "===adType:" + adType + "===adUnit:" + adUnitId + "===adSource:" + resolveAdSource(response) + "===chargePrice:" + chargePrice + "===adPlacementId:" + getPlacementIdFromResponse(response));
        } catch (Exception e) {
            LogUtil.i(TAG, "LansaniaClickAd===ERR");
        }
    }

    /**
     * Reports a web-view interaction event named "myhub" plus eventName, combining response
     * details with the navigation timings and errors carried by the WebViewEvent. There is no
     * outer try, so a null response or event throws to the caller.
     */
    public static void reportInteractEvent(AdResponse response, WebViewEvent event, String eventName) {
        String adUnitId = response.getAdUnitId();
        logInfo("\u4e92\u52a8\u5e7f\u544a\u6253\u70b9\u6570\u636e:" + response);
        logInfo("\u4e92\u52a8\u5e7f\u544a\u6253\u70b9adUnitID:" + adUnitId);
        String adType = response.getAdType();
        String gameEntry = response.getGameEntry();
        String url = response.getUrl();
        String videoUrl = response.getVideoUrl();
        // Unlike the other reports, puid is added to this map explicitly.
        Map params = getAdParams(adUnitId, adType);
        String networkName = resolveAdSource(response);
        String placementId = getPlacementIdFromResponse(response);
        String loadingTime = event.getLoadingTime();
        String errorMsg = event.getErrorMsg();
        String navigationURL = event.getNavigationURL();
        String navigationType = event.getNavigationType();
        String navDuration = event.getNavDuration();
        String httpCode = event.getHttpCode();
        String navSession = event.getNavSession();
        boolean preloading = event.isPreloading();
        try {
            params.put("placementPrice", JDAdMasterManager.getPlacementPrice(adUnitId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Skipped while puid is still blank.
        putIfNotEmpty("puid", puid, params);
        putIfNotEmpty("AdEntrance", gameEntry, params);
        putIfNotEmpty("adSource", networkName, params);
        putIfNotEmpty("adPlacementId", placementId, params);
        putIfNotEmpty("url", url, params);
        putIfNotEmpty("video", videoUrl, params);
        putIfNotEmpty("loadingTime", loadingTime, params);
        putIfNotEmpty("reason", errorMsg, params);
        putIfNotEmpty("navigationURL", navigationURL, params);
        putIfNotEmpty("navigationType", navigationType, params);
        putIfNotEmpty("navDuration", navDuration, params);
        putIfNotEmpty("httpCode", httpCode, params);
        putIfNotEmpty("navSession", navSession, params);
        // Put directly so the flag is present whether it is true or false.
        params.put("isPreloading", preloading);
        // For example, an eventName of "PageLoad" reaches RHub as "myhubPageLoad".
        reportEvent(DefaultAdapterClasses.RHub("myhub" + eventName), params);
    }

    /**
     * Reports a load failure for the response's unit, with elapsed time, waterfall level, request
     * id, reason and, for rewarded ads, the collected adapter errors.
     */
    public static void onFailLoadAd(AdResponse response, String reason) {
        try {
            // Marks the unit failed in the queue before reporting, and independently of whether
            // the report succeeds.
            JDAdMasterManager.modifyAdsQueue(response.getAdUnitId(), AdStatus.AD_STATUS_LOAD_FAIL, "");
        } catch (Exception e) {
            logError("ModifyAdsQueue---err---video");
        }
        try {
            // These reads depend on onStartLoadAd having stored a start time and request id for
            // the unit; otherwise loadingTime is 0 and the id is null.
            Long loadingTime = getLoadingTime(response.getAdUnitId());
            int waterfallCount = getWaterfallCount(response.getAdUnitId());
            String requestUuid = getNetworkRequestUuid(response.getAdUnitId());
            Map m = getAdParams(response.getAdUnitId(), response.getAdType());
            putIfNotEmpty("adLoadingId", requestUuid, m);
            putIfNotEmpty("adType", response.getAdType(), m);
            putIfNotEmpty("adUnitId", response.getAdUnitId(), m);
            putIfNotEmpty("AdEntrance", response.getGameEntry(), m);
            try {
                String sizeStr = Build.VERSION.SDK_INT >= 21 ? new Size(response.getWidth(), response.getHeight()).toString() : null;
                putIfNotEmpty("size", sizeStr, m);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The direct put stores the request id even when it is null or empty, overriding
            // putIfNotEmpty's skip just above.
            m.put("adLoadingId", requestUuid);
            m.put("loadingTime", loadingTime);
            m.put("waterfallLevel", waterfallCount);
            try {
                m.put("reason", reason);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The adapter error list is looked up by request id, so the errors reported are
                // those delivered for this load.
                if ("reward".equals(response.getAdType())) {
                    m.put("adapterFailure", getAdapterErrors(requestUuid));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            reportEvent(DefaultAdapterClasses.RHub("myhubFailLoadAd"), m);
            LogUtil.i(TAG, String.format("LansaniaFailLoadAd adType:%-15s adUnitId:%-15s adLoadingId:%-25s loadingTime:%-10d errcode:%-20s", response.getAdType(), response.getAdUnitId(), requestUuid, loadingTime, reason));
        } catch (Exception e) {
            LogUtil.i(TAG, "LansaniaFailLoadAd===ERR");
        }
    }

    /**
     * Reports a successful load. A null response is treated as a failure in the queue and nothing
     * is reported.
     */
    public static void onSuccLoadAd(String adType, String adUnitId, AdResponse response) {
        // With no response there is no source or placement to report, so only the queue status
        // changes.
        if (response == null) {
            try {
                LogUtil.e(TAG, "LansaniaSuccLoadAd------------adUnit:" + adUnitId + "----mAdResponse is null");
                if (adUnitId != null && adUnitId.length() != 0) {
                    JDAdMasterManager.modifyAdsQueue(adUnitId, AdStatus.AD_STATUS_LOAD_FAIL, "");
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "LansaniaSuccLoadAd===ERR");
            }
            return;
        }
        try {
            // Records the placement that filled the unit alongside the success status.
            JDAdMasterManager.modifyAdsQueue(adUnitId, AdStatus.AD_STATUS_LOAD_SUCCESS, getPlacementIdFromResponse(response));
        } catch (Exception e) {
            logError("LansaniaSuccLoadAd---ModifyAdsQueue---err---video");
        }
        try {
            Long loadingTime = getLoadingTime(adUnitId);
            int waterfallCount = getWaterfallCount(adUnitId);
            // Combines source and placement, for example "admob" and "ca-123" become
            // "admob-ca-123".
            String loadingSucc = resolveAdSource(response) + "-" + getPlacementIdFromResponse(response);
            String requestUuid = getNetworkRequestUuid(adUnitId);
            String networkName = resolveAdSource(response);
            String placementId = getPlacementIdFromResponse(response);
            Map m = new HashMap();
            // Mediation responses report their own unit id and price; other networks use base
            // parameters and the manager's placement price.
            if ("max".equals(response.getNetworkType()) || "mmediation".equals(response.getNetworkType())) {
                putIfNotEmpty("adUnitId", response.getMediationAdUnitId(), m);
                putIfNotEmpty("adType", adType, m);
                putIfNotEmpty("mediation", response.getNetworkType(), m);
                putIfNotEmpty("placementPrice", response.getPlacementPrice(), m);
            } else {
                m = getAdParams(adUnitId, adType);
                try {
                    m.put("placementPrice", JDAdMasterManager.getPlacementPrice(adUnitId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The direct put on the next line stores the request id even when it is null or empty.
            putIfNotEmpty("adLoadingId", requestUuid, m);
            m.put("adLoadingId", requestUuid);
            m.put("loadingTime", loadingTime);
            m.put("waterfallLevel", waterfallCount);
            m.put("loadingSucc", loadingSucc);
            putIfNotEmpty("adSource", networkName, m);
            putIfNotEmpty("adPlacementId", placementId, m);
            putJmopubExtras(response, m);
            try {
                // Adapter errors are attached for every ad type on success; the rewarded-only put
                // below writes the same value again.
                m.put("adapterFailure", getAdapterErrors(requestUuid));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (adType.equals("reward")) {
                    m.put("adapterFailure", getAdapterErrors(requestUuid));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String url = response.getUrl();
            String pictureUrl = response.getPictureUrl();
            String videoUrl = response.getVideoUrl();
            putIfNotEmpty("url", url, m);
            putIfNotEmpty("picture", pictureUrl, m);
            putIfNotEmpty("video", videoUrl, m);
            logInfo("LansaniaSuccLoadAd--videoInter url:" + videoUrl);
            try {
                String sizeStr = Build.VERSION.SDK_INT >= 21 ? new Size(response.getWidth(), response.getHeight()).toString() : null;
                putIfNotEmpty("size", sizeStr, m);
            } catch (Exception e) {
                e.printStackTrace();
            }
            reportEvent(DefaultAdapterClasses.RHub("myhubSuccLoadAd"), m);
            LogUtil.i(TAG, String.format("LansaniaSuccLoadAd adType:%-15s adSource:%-15s adUnitId:%-15s adLoadingId%-25s:", adType, resolveAdSource(response), adUnitId, requestUuid));
        } catch (Exception e) {
            LogUtil.e(TAG, "LansaniaSuccLoadAd===ERR");
        }
    }

    /**
     * Same failure report as onFailLoadAd but driven by an LansaNiaError and a step number, and
     * taking the unit id and type directly rather than from a response.
     */
    public static void onFailLoadAdWithError(String adType, String adUnitId, LansaNiaError err, int errorStep) {
        try {
            JDAdMasterManager.modifyAdsQueue(adUnitId, AdStatus.AD_STATUS_LOAD_FAIL, "");
        } catch (Exception e) {
            logError("ModifyAdsQueue---err---video");
        }
        try {
            Long loadingTime = getLoadingTime(adUnitId);
            int waterfallCount = getWaterfallCount(adUnitId);
            String requestUuid = getNetworkRequestUuid(adUnitId);
            Map m = getAdParams(adUnitId, adType);
            putIfNotEmpty("adLoadingId", requestUuid, m);
            m.put("adLoadingId", requestUuid);
            m.put("loadingTime", loadingTime);
            m.put("waterfallLevel", waterfallCount);
            try {
                // A null err throws inside this try, so the reason is left out instead of aborting
                // the report.
                m.put("reason", err.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // errorStep is reported unchanged.
                m.put("errorStep", errorStep);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (adType.equals("reward")) {
                    m.put("adapterFailure", getAdapterErrors(requestUuid));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            reportEvent(DefaultAdapterClasses.RHub("myhubFailLoadAd"), m);
            LogUtil.i(TAG, String.format("LansaniaFailLoadAd adType:%-15s adUnitId:%-15s adLoadingId:%-25s loadingTime:%-10d errcode:%-20s", adType, adUnitId, requestUuid, loadingTime, err.toString()));
        } catch (Exception e) {
            LogUtil.i(TAG, "LansaniaFailLoadAd===ERR");
        }
    }

    /**
     * Reports a single adapter error immediately with the response's network type as source. There
     * is no try, so a null response throws to the caller.
     */
    public static void reportAdapterError(AdResponse response, String errorMsg, int errorCode) {
        Map<String, Object> m = getAdParams(response.getAdUnitId(), response.getAdType());
        putIfNotEmpty("adUnitId", response.getAdUnitId(), m);
        putIfNotEmpty("errorCode", String.valueOf(errorCode), m);
        putIfNotEmpty("errorMsg", errorMsg, m);
        putIfNotEmpty("adSource", response.getNetworkType(), m);
        putIfNotEmpty("url", response.getUrl(), m);
        putIfNotEmpty("video", response.getVideoUrl(), m);
        putIfNotEmpty("picture", response.getPictureUrl(), m);
        reportEvent(DefaultAdapterClasses.RHub("myhubAdapterError"), m);
    }

    /**
     * Called for each response delivered during a load; the count it raises becomes the
     * waterfallLevel in the next success or failure report for that unit.
     */
    public static void onDeliverResponse(AdResponse response) {
        try {
            logError("deliverResponse:" + response.getNetworkType() + "__adunit id:" + response.getAdUnitId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Kept in its own try so a failure in the log line above cannot prevent the count.
            incrementWaterfallCount(response.getAdUnitId());
        } catch (Exception e) {
            LogUtil.i(TAG, "deliverResponse===ERR");
        }
    }

    /**
     * Files an adapter failure under the unit's current request id so the load result report can
     * attach it.
     */
    public static void deliverAdapterError(String adUnitId, JSONObject adapterFailure) {
        try {
            logError("deliverAdapterError___adunitId:" + adUnitId + "___mAdapterFailure:" + adapterFailure);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String requestUuid = getNetworkRequestUuid(adUnitId);
            // Without a request id stored by onStartLoadAd the failure is logged and dropped.
            if (requestUuid != null && requestUuid.length() > 0) {
                addAdapterError(requestUuid, adapterFailure);
            } else {
                LogUtil.i(TAG, "deliverResponse===ERR---2,null uuid");
            }
        } catch (Exception e) {
            LogUtil.i(TAG, "deliverResponse===ERR");
        }
    }

    /**
     * Returns the stored array itself when present, otherwise a new empty one, so callers never
     * get null.
     */
    public static JSONArray getAdapterErrors(String uuid) {
        JSONArray errors = new JSONArray();
        try {
            if (adapterErrors != null) {
                // An unknown or null uuid leaves the empty array in place.
                if (adapterErrors.containsKey(uuid)) {
                    errors = adapterErrors.get(uuid);
                }
            } else {
                errors = new JSONArray();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getAdapterErrString---ERROR");
            e.printStackTrace();
            errors = new JSONArray();
        }
        return errors;
    }

    /**
     * Appends to the request's existing array or starts a new one; a duplicate info object is
     * appended again.
     */
    public static void addAdapterError(String uuid, JSONObject info) {
        try {
            if (adapterErrors == null) {
                adapterErrors = new HashMap<>();
            }
            JSONArray errorArray = new JSONArray();
            if (adapterErrors.containsKey(uuid)) {
                errorArray = adapterErrors.get(uuid);
            }
            // Adding to the stored array changes it in place; the put below matters only when the
            // array is new.
            errorArray.put(info);
            adapterErrors.put(uuid, errorArray);
        } catch (Exception e) {
            LogUtil.e(TAG, "addAdapterError---Error");
        }
    }

    /**
     * Reports that an ad finished playing and sets the unit's finish flag, which the next close
     * report sends as isFinish. response must be non-null, because its toString runs before the
     * try.
     */
    public static void onFinishPlayAd(String adType, String adUnitId, String gameEntry, AdResponse response) {
        logInfo("LansaNiaFinishPlayAd mAdResponse:" + response.toString());
        try {
            String entrance = gameEntry;
            if (adType.equals("reward")) {
                entrance = JDAdMasterManager.getEntrance(adUnitId);
            }
            try {
                JDAdMasterManager.modifyAdsQueue(adUnitId, AdStatus.AD_STATUS_READY_TO_CLICK_OR_CLOSE, getPlacementIdFromResponse(response));
            } catch (Exception e) {
                logError("ModifyAdsQueue---Error---onRewardedVideoCompleted");
            }
            // Set before the report is built, so the flag holds even if building the report fails
            // afterwards.
            setFinishState(adUnitId, true);
            Map params = new HashMap();
            if ("mmediation".equals(response.getNetworkType()) || "max".equals(response.getNetworkType())) {
                putIfNotEmpty("adUnitId", response.getMediationAdUnitId(), params);
                putIfNotEmpty("adType", adType, params);
                putIfNotEmpty("mediation", response.getNetworkType(), params);
                putIfNotEmpty("placementPrice", response.getPlacementPrice(), params);
            } else {
                params = getAdParams(adUnitId, adType);
                try {
                    params.put("placementPrice", JDAdMasterManager.getPlacementPrice(adUnitId));
                } catch (Exception e) {
                    logError("LansaniaFinishPlayAd--get place error");
                }
            }
            String networkName = resolveAdSource(response);
            String placementId = getPlacementIdFromResponse(response);
            String mpPrice = getMpPrice(response);
            String bidPrice = getClickTrackingParam(response, "bid_price");
            String chargePrice = getClickTrackingParam(response, "charge_price");
            String ascPrice = getClickTrackingParam(response, "asc_price");
            putIfNotEmpty("bidPrice", bidPrice, params);
            putIfNotEmpty("chargePrice", chargePrice, params);
            putIfNotEmpty("ascPrice", ascPrice, params);
            putIfNotEmpty("MpPrice", mpPrice, params);
            putIfNotEmpty("AdEntrance", entrance, params);
            putIfNotEmpty("adSource", networkName, params);
            putIfNotEmpty("adPlacementId", placementId, params);
            putJmopubExtras(response, params);
            // Only the videoInteract type adds the interactive entrance and URLs here, unlike the
            // play report, which covers three types.
            if ("videoInteract".equals(response.getAdType())) {
                putIfNotEmpty("AdEntrance", response.getGameEntry(), params);
                putIfNotEmpty("url", response.getUrl(), params);
                putIfNotEmpty("video", response.getVideoUrl(), params);
                LogUtil.e(TAG, "LansaniaFinishPlayAd videoUrl:" + response.getVideoUrl());
            }
            reportEvent(DefaultAdapterClasses.RHub("myhubFinishPlayAd"), params);
            LogUtil.i(TAG, "LansaniaFinishPlayAd-------AdEntrance==" + entrance + "===adType:" + adType + "===adUnit:" + adUnitId + "===adSource:" + resolveAdSource(response) + "===chargePrice:" + chargePrice + "===adPlacementId:" + getPlacementIdFromResponse(response));
        } catch (Exception e) {
            LogUtil.i(TAG, "LansaniaFinishPlayAd===ERR");
        }
    }

    /**
     * Returns null, not false, for a unit with no recorded state, because the map lookup replaces
     * the default.
     */
    public static Boolean getFinishState(String adUnitId) {
        // The default is used only if the lookup throws, for example when the map is null.
        Boolean state = false;
        try {
            state = finishStates.get(adUnitId);
        } catch (Exception e) {
        }
        return state;
    }

    /**
     * Reports that an ad was closed, including whether it finished first, then clears the finish
     * flag for the unit's next showing. response must be non-null, because its toString runs
     * before the try.
     */
    public static void onClosePlayAd(String adType, String adUnitId, String gameEntry, AdResponse response) {
        logInfo("closePlayAd mAdResponse:" + response.toString());
        try {
            String entrance = gameEntry;
            if (adType.equals("reward")) {
                entrance = JDAdMasterManager.getEntrance(adUnitId);
            }
            try {
                JDAdMasterManager.modifyAdsQueue(adUnitId, AdStatus.AD_STATUS_CLOSE_ADD, getPlacementIdFromResponse(response));
            } catch (Exception e) {
                logError("ModifyAdsQueue---err---video");
            }
            Map params = new HashMap();
            if ("mmediation".equals(response.getNetworkType()) || "max".equals(response.getNetworkType())) {
                putIfNotEmpty("adUnitId", response.getMediationAdUnitId(), params);
                putIfNotEmpty("adType", adType, params);
                putIfNotEmpty("mediation", response.getNetworkType(), params);
                putIfNotEmpty("placementPrice", response.getPlacementPrice(), params);
            } else {
                params = getAdParams(adUnitId, adType);
                try {
                    params.put("placementPrice", JDAdMasterManager.getPlacementPrice(adUnitId));
                } catch (Exception e) {
                    logError("closePlayAd--get place error");
                }
            }
            String networkName = resolveAdSource(response);
            String placementId = getPlacementIdFromResponse(response);
            String mpPrice = getMpPrice(response);
            // Read before the flag is reset at the end, so finish followed by close reports true.
            Boolean isFinishPlay = getFinishState(adUnitId);
            String bidPrice = getClickTrackingParam(response, "bid_price");
            String chargePrice = getClickTrackingParam(response, "charge_price");
            String ascPrice = getClickTrackingParam(response, "asc_price");
            putIfNotEmpty("bidPrice", bidPrice, params);
            putIfNotEmpty("chargePrice", chargePrice, params);
            putIfNotEmpty("ascPrice", ascPrice, params);
            putIfNotEmpty("AdEntrance", entrance, params);
            putIfNotEmpty("MpPrice", mpPrice, params);
            putIfNotEmpty("adSource", networkName, params);
            putIfNotEmpty("adPlacementId", placementId, params);
            // Put directly so a null finish state is still sent under isFinish.
            params.put("isFinish", isFinishPlay);
            putJmopubExtras(response, params);
            putIfNotEmpty("url", response.getUrl(), params);
            putIfNotEmpty("video", response.getVideoUrl(), params);
            MarketManager.onAdShowEnd(adType, response.getNetworkType(), networkName, adUnitId, new HashMap(params));
            reportEvent(DefaultAdapterClasses.RHub("myhubClosePlayAd"), params);
            // Cleared only after the event is sent; an exception earlier leaves the flag as it
            // was.
            setFinishState(adUnitId, false);
        } catch (Exception e) {
            LogUtil.i(TAG, "closePlayAd===ERR");
        }
    }

    /**
     * Builds source, placement and unit id for a response and keeps it; a null response returns
     * the previous result, or null before any call.
     */
    public static BranelinAdInfo getAdInfo(AdResponse response) {
        if (response != null) {
            lastAdInfo = new BranelinAdInfo(resolveAdSource(response), getPlacementIdFromResponse(response), response.getAdUnitId());
        }
        return lastAdInfo;
    }

    /**
     * Maps the response's network type to a reporting label. A null response gives "adnull" and
     * any exception, such as a null network type, gives "error".
     */
    public static String resolveAdSource(AdResponse response) {
        if (response == null) {
            return "adnull";
        }
        try {
            String networkType = response.getNetworkType();
            // Custom native responses are identified by their custom event class name.
            if (networkType.equals("custom_native")) {
                String className = response.getCustomEventClassName();
                if (className == null || className.length() <= 0) {
                    return "null_custom_native";
                }
                if (className.contains("mobileads.GooglePlayServices")) {
                    return "admob";
                }
                if (className.equals("com.mopub.mobileads.ChuanshanjiaPicInterstitial")
                        || className.equals("com.mopub.mobileads.ChuanshanjiaInterstitial")
                        || className.equals("com.mopub.mobileads.ChuanshanjiaRewardedVideo")
                        || className.equals("com.bytedance.ChuanshanjiaPicInterstitial")
                        || className.equals("com.bytedance.ChuanshanjiaInterstitial")
                        || className.equals("com.bytedance.ChuanshanjiaRewardedVideo")) {
                    return "toutiao";
                }
                // Any other custom class name is returned unchanged as the source.
                return className;
            }
            if (networkType.equals("admob_native")) {
                return "admob";
            }
            if (networkType.equals("adcolony")) {
                return "adcolony";
            }
            if (networkType.equals("vungle")) {
                return "vungle";
            }
            if (networkType.equals("unity")) {
                return "unity";
            }
            if (networkType.equals("applovin_sdk")) {
                return "applovin";
            }
            if (networkType.equals("ironsource")) {
                return "ironsource";
            }
            if (networkType.equals("facebook")) {
                return "facebook";
            }
            if (networkType.equals("marketplace")) {
                return "marketplace";
            }
            if (networkType.equals("xiaomi")) {
                return "xiaomi";
            }
            if (networkType.equals("mtg")) {
                return "mtg";
            }
            if (networkType.equals("gdt")) {
                return "gdt";
            }
            if (networkType.equals("baidu")) {
                return "baidu";
            }
            if (networkType.equals("tiktok")) {
                return "tiktok";
            }
            if (networkType.equals("fyber")) {
                return "fyber";
            }
            if (networkType.equals("ks")) {
                return "ks";
            }
            if (networkType.equals("amazon")) {
                return "amazon";
            }
            // For mmediation the mediated network's sub-type is reported rather than the mediation
            // layer.
            if (networkType.equals("mmediation")) {
                return response.getSubNetworkType();
            }
            if (networkType.equals("tuia")) {
                return "tuia";
            }
            // max also reports its sub-type; any network type not listed is passed through
            // unchanged.
            return networkType.equals("max") ? response.getSubNetworkType() : response.getNetworkType();
        } catch (Exception e) {
            // Callers compare this value with equals, so a fixed string is returned here instead
            // of null.
            return "error";
        }
    }

    /**
     * Any exception, for example a null response, yields null, which putIfNotEmpty then drops.
     */
    public static String getClickTrackingParam(AdResponse response, String param) {
        try {
            return extractUrlParam(response.getClickTrackingUrl(), param);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Finds a URL-encoded parameter value inside a URL; a null or empty URL, or no match, returns
     * null.
     */
    public static String extractUrlParam(String url, String key) {
        if (url != null && url.length() > 0) {
            // the value sits URL-encoded between "key%3D" and "%26"
            Matcher matcher = Pattern.compile(key + "%3D(.*?)%26").matcher(url);
            if (matcher.find()) {
                // group(0) is the whole match including the key and both encoded separators.
                String found = matcher.group(0);
                // Strips the key plus the three characters of "%3D" in front and the three of
                // "%26" behind; for "bid_price%3D1.5%26" that is substring(12, 15), which gives
                // "1.5".
                return found.substring(key.length() + 3, found.length() - 3);
            }
            // A value that is not followed by "%26", such as the last parameter in the URL, has no
            // match and lands here.
            return null;
        }
        return null;
    }

    /**
     * Always returns null, so putIfNotEmpty never adds MpPrice to the click, finish or close
     * reports.
     */
    public static String getMpPrice(AdResponse response) {
        return null;
    }

    /**
     * Copies the jmopub creative and campaign fields from server extras, each only when non-blank.
     */
    private static void putJmopubExtras(AdResponse response, Map<String, Object> params) {
        if ("jmopub".equals(resolveAdSource(response))) {
            try {
                putIfNotEmpty("encardId", response.getServerExtras().get("encardId"), params);
                putIfNotEmpty("endcardName", response.getServerExtras().get("endcardName"), params);
                putIfNotEmpty("videoId", response.getServerExtras().get("videoId"), params);
                putIfNotEmpty("videoName", response.getServerExtras().get("videoName"), params);
                putIfNotEmpty("campaignId", response.getServerExtras().get("campaignId"), params);
                putIfNotEmpty("campaignName", response.getServerExtras().get("campaignName"), params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses the extras JSON and builds the placement id for a network label; for example adcolony
     * with appId "a1" and zoneId "z9" gives "a1-z9". Unlisted networks return className unchanged.
     */
    public static String getPlacementIdFromExtras(String network, String className, String extrasJson) {
        Map<String, String> map = Json.jsonStringToMap(extrasJson);
        // className is the fallback result for any network without a case below.
        String placementId = className;
        switch (network) {
            case "admob":
                // Rewarded and native admob classes use "adunit", interstitial and banner classes
                // use "adUnitID", and any other admob class gives null.
                if (!className.contains("GooglePlayServicesRewardedVideo") && !className.contains("GooglePlayServicesNative")) {
                    if (!className.contains("GooglePlayServicesInterstitial") && !className.contains("GooglePlayServicesBanner")) {
                        return null;
                    }
                    placementId = map.get("adUnitID");
                    break;
                }
                placementId = map.get("adunit");
                break;
            case "toutiao":
                placementId = map.get("codeid");
                break;
            case "ironsource": {
                String instanceId = map.get("instanceId");
                // Joined with a hyphen; a missing key turns into the text "null" in the result,
                // for example "null-7".
                placementId = map.get("applicationKey") + "-" + instanceId;
                break;
            }
            case "facebook":
            case "tuia":
                placementId = map.get("placement_id");
                break;
            case "applovin":
                placementId = map.get("zone_id");
                break;
            case "adcolony":
                placementId = map.get("appId") + "-" + map.get("zoneId");
                break;
            case "vungle":
                placementId = map.get("appId") + "-" + map.get("pid");
                break;
            case "unity":
                placementId = map.get("gameId") + "-" + map.get("zoneId");
                break;
            case "xiaomi":
            case "baidu":
            case "gdt":
                placementId = map.get("codeid") + "-" + map.get("appid");
                break;
            case "mtg": {
                String codeId = map.get("codeid");
                placementId = map.get("appid") + "-" + codeId;
                break;
            }
            case "tiktok":
                placementId = map.get("codeid");
                break;
            case "fyber": {
                String spotid = map.get("spotid");
                placementId = map.get("appid") + "-" + spotid;
                break;
            }
            case "jmopub":
                placementId = map.get("placementId");
                break;
            case "ks":
                placementId = map.get("appid") + "-" + map.get("codeid");
                break;
            case "amazon":
                placementId = map.get("appkey");
                break;
            case "mmediation":
                placementId = map.get("appid") + "-" + map.get("placement_id");
                break;
            case "max":
                placementId = map.get("placement_id");
                break;
            // Leaves placementId as the class name.
            default:
                break;
        }
        return placementId;
    }

    /**
     * Same per-network key rules as getPlacementIdFromExtras, but read from the response's server
     * extras and keyed by resolveAdSource's label. A null response gives "adnull" and any
     * exception gives "error".
     */
    public static String getPlacementIdFromResponse(AdResponse response) {
        if (response == null) {
            return "adnull";
        }
        try {
            String placementId;
            String adSource = resolveAdSource(response);
            // The raw network type is checked first, so max and mmediation report the
            // sub-placement even though resolveAdSource returns their sub-network.
            if (response.getNetworkType().equals("max")) {
                placementId = response.getSubPlacementId();
            } else if (response.getNetworkType().equals("mmediation")) {
                placementId = response.getSubPlacementId();
            } else if (adSource.equals("admob")) {
                if (response.getCustomEventClassName().contains("GooglePlayServicesRewardedVideo")
                        || response.getCustomEventClassName().contains("GooglePlayServicesNative")) {
                    placementId = response.getServerExtras().get("adunit");
                } else if (response.getCustomEventClassName().contains("GooglePlayServicesInterstitial")
                        || response.getCustomEventClassName().contains("GooglePlayServicesBanner")) {
                    placementId = response.getServerExtras().get("adUnitID");
                } else {
                    // An admob class outside the four known kinds is reported as this fixed value
                    // rather than null.
                    placementId = "unknow";
                }
            } else if (adSource.equals("toutiao")) {
                placementId = response.getServerExtras().get("codeid");
            } else if (adSource.equals("ironsource")) {
                String instanceId = response.getServerExtras().get("instanceId");
                // Joined values such as "key-instance" hold the text "null" for any missing extra
                // instead of failing.
                placementId = response.getServerExtras().get("applicationKey") + "-" + instanceId;
            } else if (adSource.equals("facebook")) {
                placementId = response.getServerExtras().get("placement_id");
            } else if (adSource.equals("applovin")) {
                placementId = response.getServerExtras().get("zone_id");
            } else if (adSource.equals("adcolony")) {
                placementId = response.getServerExtras().get("appId") + "-" + response.getServerExtras().get("zoneId");
            } else if (adSource.equals("vungle")) {
                placementId = response.getServerExtras().get("appId") + "-" + response.getServerExtras().get("pid");
            } else if (adSource.equals("unity")) {
                placementId = response.getServerExtras().get("gameId") + "-" + response.getServerExtras().get("zoneId");
            } else if (adSource.equals("xiaomi")) {
                placementId = response.getServerExtras().get("codeid") + "-" + response.getServerExtras().get("appid");
            } else if (adSource.equals("mtg")) {
                String codeId = response.getServerExtras().get("codeid");
                placementId = response.getServerExtras().get("appid") + "-" + codeId;
            } else if (adSource.equals("gdt")) {
                placementId = response.getServerExtras().get("codeid") + "-" + response.getServerExtras().get("appid");
            } else if (adSource.equals("baidu")) {
                placementId = response.getServerExtras().get("codeid") + "-" + response.getServerExtras().get("appid");
            } else if (adSource.equals("tiktok")) {
                placementId = response.getServerExtras().get("codeid");
            } else if (adSource.equals("fyber")) {
                String spotid = response.getServerExtras().get("spotid");
                placementId = response.getServerExtras().get("appid") + "-" + spotid;
            } else if (adSource.equals("jmopub")) {
                placementId = response.getServerExtras().get("placementId");
            } else if (adSource.equals("ks")) {
                placementId = response.getServerExtras().get("appid") + "-" + response.getServerExtras().get("codeid");
            } else if (adSource.equals("amazon")) {
                placementId = response.getServerExtras().get("appkey");
            } else if (adSource.equals("tuia")) {
                placementId = response.getServerExtras().get("placement_id");
            } else {
                // Unmatched sources fall back to the custom event class name, which may itself be
                // null.
                placementId = response.getCustomEventClassName();
            }
            return placementId;
        } catch (Exception e) {
            // Covers failures such as a null network type or class name.
            return "error";
        }
    }
}
