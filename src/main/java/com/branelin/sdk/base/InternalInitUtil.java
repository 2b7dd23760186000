/*
 * Wires third-party attribution, analytics and logging libraries into the app at startup and maps
 * the SDK's own event names onto each library's event names. Startup helpers (initAppsFlyer,
 * initAttribute, fbAppLink, initFirebase, initSLSSdk, initRetention) read feature flags from
 * SDKConfigManager and return early when a flag or key is missing. Asynchronous results such as
 * install conversion data, attribution strings and deferred app links are cached in static fields
 * and pushed to whichever listener is registered at that moment. A listener set after the callback
 * has fired is never called back, so callers must read the cached getters as well. Retention and
 * first-launch state persists in preferences across launches.
 */
package com.branelin.sdk.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.aliyun.sls.android.core.SLSAndroid;
import com.aliyun.sls.android.core.SLSLog;
import com.aliyun.sls.android.core.configuration.Configuration;
import com.aliyun.sls.android.core.configuration.Credentials;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.valderia.core.config.info.BranelinSDKCallback;
import com.valderia.core.config.info.BranelinSDKError;
import com.valderia.core.func.attribute.SEAttributeSDK;
import com.valderia.core.func.permission.PermissionFactory;
import com.valderia.core.func.permission.PermissionPurposeBean;
import com.valderia.core.func.permission.inteface.IPermRequestCallBack;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.device.FingerInfo;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.sdk.config.SDKConfigManager;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InternalInitUtil {

    /**
     * Preference keys for the retention tracking in initRetention: the NEXT_*_DATE keys hold
     * target days as yyyyMMdd strings, and the FINISH_* keys are set once the matching event has
     * been logged so it is never sent twice.
     */
    private static final String KEY_FINISH_SEVEN_RETENTION = "finish_seven_retention";
    private static final String KEY_FINISH_THREE_RETENTION = "finish_three_retention";
    private static final String KEY_FINISH_TWO_RETENTION = "finish_two_retention";
    private static final String KEY_FIRST_LOGIN_NEXT_SEVEN_DATE = "first_active_next_seven_date";
    private static final String KEY_FIRST_LOGIN_NEXT_THREE_DATE = "first_active_next_three_date";
    private static final String KEY_FIRST_LOGIN_NEXT_TWO_DATE = "first_active_next_two_date";
    private static final String KEY_HOURS_24 = "24hours_active";

    /**
     * Created lazily by the first logFacebookEvent call and reused after that, so the debug flags
     * set alongside it are applied only once.
     */
    private static AppEventsLogger logger;
    /**
     * Written only by initFirebase and checked by logFirebaseEvent, so Firebase events are dropped
     * until initFirebase has run with "enable_firebase" on.
     */
    private static boolean enableFirebase;
    private static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Set only after a completed Firebase setup; a call that returns early because the flag is off
     * leaves it false, so a later call reads the flag again.
     */
    private static boolean hadInitFirebase = false;

    public interface InternalAFConversionListener {

        void onInstallConversionDataLoaded(Map<String, String> conversionData);

    }

    /**
     * Receives the stringified conversion map from initAppsFlyer's success callback; it must be
     * set before that callback fires, or the data has to be read through getCachedAFData.
     */
    private static InternalAFConversionListener listener;

    /**
     * Null until the conversion callback has fired; it is then replaced by a fresh map each time,
     * with every value converted by String.valueOf.
     */
    private static Map<String, String> cachedAFData;

    /**
     * Returns null before conversion data arrives, so callers must handle a missing map.
     */
    public static Map<String, String> getCachedAFData() {
        return cachedAFData;
    }

    /**
     * Returns null until startInitAttribute's attribution call has succeeded.
     */
    public static String getCacheAttData() {
        return cacheAttData;
    }

    public static void setAttConversionListener(BranelinSDKCore.AttConversionListener attConversionListener) {
        InternalInitUtil.attConversionListener = attConversionListener;
    }

    /**
     * Notified with the attribution string on success; it has the same timing rule as listener,
     * and late registrants must use getCacheAttData.
     */
    private static BranelinSDKCore.AttConversionListener attConversionListener;

    private static String cacheAttData;

    public static void setListener(InternalAFConversionListener conversionListener) {
        listener = conversionListener;
    }

    public static void setInternalFBAppLinkListener(InternalFBAppLinkListener appLinkListener) {
        internalFBAppLinkListener = appLinkListener;
    }

    /**
     * Stores the current time and a zero counter under "active_pre" only when both are still at
     * their defaults of 0, so the stored timestamp records the first call and later calls change
     * nothing.
     */
    public static void dayFiveTimeAFEvent(Context context) {
        long first_five_times_afEvent = PreferencesUtil.getLong(context, "active_pre", "first_five_times_afEvent", 0);
        int total_count = PreferencesUtil.getInt(context, "active_pre", "total_count", 0);
        if (first_five_times_afEvent == 0 && total_count == 0) {
            PreferencesUtil.putLong(context, "active_pre", "first_five_times_afEvent", System.currentTimeMillis());
            PreferencesUtil.putInt(context, "active_pre", "total_count", 0);
        }
    }

    /**
     * Runs only when "enable_facebook_applink" is true. The fetch is asynchronous, and its result
     * goes to internalFBAppLinkListener as it stands when the fetch completes, not when this
     * method is called.
     */
    public static void fbAppLink(final Context context) {
        boolean enableFacebookApplink = SDKConfigManager.getBooleanConfig("enable_facebook_applink", false, context);
        if (enableFacebookApplink) {
            LogUtil.d("open facebook applink");
            AppLinkData.fetchDeferredAppLinkData(context, new AppLinkData.CompletionHandler() {
                @Override
                public void onDeferredAppLinkDataFetched(AppLinkData linkData) {
                    LogUtil.e("facebook linkData successful");
                    // No listener means the fetched link is only logged and then discarded;
                    // nothing caches it.
                    if (internalFBAppLinkListener != null) {
                        internalFBAppLinkListener.onDeferredAppLinkDataFetched(linkData);
                    }
                }
            });
        }
    }

    public interface InternalFBAppLinkListener {

        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private static InternalFBAppLinkListener internalFBAppLinkListener;

    /**
     * @deprecated Discarded methods
     */
    @Deprecated
    @SuppressWarnings("unchecked")
    public static void logFacebookEvent(Context context, String eventName,
                                        Map<String, Object> map) {
        // Without a configured Facebook app id the event is dropped silently before the logger is
        // ever created.
        final String facebook_appid = SDKConfigManager.getStringConfig("facebook_appid", context);
        if (StringUtil.isNullOrEmpty(facebook_appid)) {
            return;
        }
        if (map == null) {
            map = new HashMap<>();
        }
        if (logger == null) {
            logger = AppEventsLogger.newLogger(context);
            FacebookSdk.setIsDebugEnabled(true);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        }

        Bundle parameters = new Bundle();
        // "purchase" and "addToPayment" rename known keys to Facebook's fb_* parameters and ignore
        // all other keys. Any other event name passes every entry through under its own key.
        switch (eventName) {
            case "purchase":
                String facebookCurrency = "USD";
                // Defaults apply when the map lacks the keys: purchases are logged with value 0 in
                // USD.
                long value = 0L;
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    if ("content_type".equals(entry.getKey())) {
                        parameters.putString("fb_content_type", (String) entry.getValue());
                    }
                    if ("content_id".equals(entry.getKey())) {
                        parameters.putString("fb_content_id", (String) entry.getValue());
                    }
                    if ("content".equals(entry.getKey())) {
                        parameters.putString("fb_content", (String) entry.getValue());
                    }
                    if ("currency".equals(entry.getKey())) {
                        // Currency.getInstance below throws IllegalArgumentException if this is
                        // not a valid ISO 4217 code, so the event would not be logged.
                        facebookCurrency = (String) entry.getValue();
                        parameters.putString("fb_currency", (String) entry.getValue());
                    }
                    if ("quantity".equals(entry.getKey())) {
                        // The value must be a boxed Integer and price must be a boxed Long; other
                        // numeric types throw ClassCastException. For example, {price: 99L,
                        // currency: "EUR", quantity: 2} yields logPurchase(99, EUR) with fb_price
                        // 99 and fb_num_items 2.
                        parameters.putInt("fb_num_items", (int) entry.getValue());
                    }
                    if ("price".equals(entry.getKey())) {
                        value = (long) entry.getValue();
                        parameters.putLong("fb_price", (long) entry.getValue());
                    }
                    if ("order_id".equals(entry.getKey())) {
                        parameters.putString("fb_order_id", (String) entry.getValue());
                    }
                }

                logger.logPurchase(new BigDecimal(value), Currency.getInstance(facebookCurrency), parameters);
                LogUtil.d("facebook event send ev:fb_mobile_purchase");
                break;
            case "addToPayment":
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    if ("content_type".equals(entry.getKey())) {
                        parameters.putString("fb_content_type", (String) entry.getValue());
                    }
                    if ("content_id".equals(entry.getKey())) {
                        parameters.putString("fb_content_id", (String) entry.getValue());
                    }
                    if ("content".equals(entry.getKey())) {
                        parameters.putString("fb_content", (String) entry.getValue());
                    }
                    if ("currency".equals(entry.getKey())) {
                        parameters.putString("fb_currency", (String) entry.getValue());
                    }
                    if ("quantity".equals(entry.getKey())) {
                        parameters.putInt("fb_num_items", (int) entry.getValue());
                    }
                    if ("price".equals(entry.getKey())) {
                        parameters.putLong("fb_price", (long) entry.getValue());
                    }
                    if ("order_id".equals(entry.getKey())) {
                        parameters.putString("fb_order_id", (String) entry.getValue());
                    }
                }

                // The SDK's "addToPayment" name is sent under Facebook's add-to-cart event name.
                logger.logEvent("fb_mobile_add_to_cart", parameters);
                LogUtil.d("facebook event send ev:fb_mobile_add_to_cart");
                break;
            default:
                // Values of any type other than String, Integer, Long, Float or Double are silently
                // left out of the bundle.
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    LogUtil.d("logFacebookEvent entryKey:" + entry.getKey() + " entryValue:" + entry.getValue());
                    if (entry.getValue() instanceof String) {
                        parameters.putString(entry.getKey(), (String) entry.getValue());
                    } else if (entry.getValue() instanceof Integer) {
                        parameters.putInt(entry.getKey(), (Integer) entry.getValue());
                    } else if (entry.getValue() instanceof Long) {
                        parameters.putLong(entry.getKey(), (Long) entry.getValue());
                    } else if (entry.getValue() instanceof Float) {
                        parameters.putFloat(entry.getKey(), (Float) entry.getValue());
                    } else if (entry.getValue() instanceof Double) {
                        parameters.putDouble(entry.getKey(), (Double) entry.getValue());
                    }
                }
                logger.logEvent(eventName, parameters);
                LogUtil.d("facebook event send ev:" + eventName);
                break;
        }
    }

    /**
     * @deprecated Discarded methods
     */
    @Deprecated
    public static void initFirebase(Context context) {
        if (hadInitFirebase) {
            return;
        }
        // The flag is read on every call until setup succeeds, so enabling it in config later
        // still lets a later call initialize Firebase.
        enableFirebase = SDKConfigManager.getBooleanConfig("enable_firebase", false, context);
        if (!enableFirebase) {
            return;
        }
        // Obtain the FirebaseAnalytics instance.
        FirebaseApp.initializeApp(context);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // The fetch is asynchronous and its result is only logged; hadInitFirebase is set right
        // away without waiting for the fetch.
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    boolean updated = task.getResult();
                    LogUtil.d("Firebase Config params update:" + updated);
                }
            }
        });
        hadInitFirebase = true;
    }

    /**
     * @deprecated Discarded methods
     */
    @Deprecated
    public static void logFirebaseEvent(Context context, String eventName,
                                        Map<String, Object> map) {
        if (!enableFirebase) {
            return;
        }
        // Covers the case where enableFirebase is true but the instance has not been created yet.
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
        if (map == null) {
            map = new HashMap<>();
        }
        Bundle parameters = new Bundle();
        // Holds the name sent to Firebase; only "addToPayment" is renamed, here to "add_to_cart",
        // while "purchase" and every other name are sent unchanged.
        String firebaseEventName = eventName;
        switch (eventName) {
            case "purchase":
                firebaseEventName = "purchase";
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    if ("content_type".equals(entry.getKey())) {
                        parameters.putString("content_type", (String) entry.getValue());
                    }
                    if ("content_id".equals(entry.getKey())) {
                        parameters.putString("content_id", (String) entry.getValue());
                    }
                    if ("content".equals(entry.getKey())) {
                        parameters.putString("content", (String) entry.getValue());
                    }
                    if ("currency".equals(entry.getKey())) {
                        parameters.putString("currency", (String) entry.getValue());
                    }
                    if ("quantity".equals(entry.getKey())) {
                        parameters.putInt("quantity", (int) entry.getValue());
                    }
                    if ("price".equals(entry.getKey())) {
                        parameters.putLong("price", (long) entry.getValue());
                    }
                    if ("order_id".equals(entry.getKey())) {
                        // Firebase receives the SDK's "order_id" as "transaction_id"; the same
                        // cast rules as the Facebook path apply (quantity must be an Integer,
                        // price a Long).
                        parameters.putString("transaction_id", (String) entry.getValue());
                    }
                }
                break;
            case "addToPayment":
                firebaseEventName = "add_to_cart";
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    if ("content_type".equals(entry.getKey())) {
                        parameters.putString("content_type", (String) entry.getValue());
                    }
                    if ("content_id".equals(entry.getKey())) {
                        parameters.putString("content_id", (String) entry.getValue());
                    }
                    if ("content".equals(entry.getKey())) {
                        parameters.putString("content", (String) entry.getValue());
                    }
                    if ("currency".equals(entry.getKey())) {
                        parameters.putString("currency", (String) entry.getValue());
                    }
                    if ("quantity".equals(entry.getKey())) {
                        parameters.putInt("quantity", (int) entry.getValue());
                    }
                    if ("price".equals(entry.getKey())) {
                        parameters.putLong("price", (long) entry.getValue());
                    }
                    if ("order_id".equals(entry.getKey())) {
                        parameters.putString("transaction_id", (String) entry.getValue());
                    }
                }
                break;
            default:
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    LogUtil.d("logFirebaseEvent entryKey:" + entry.getKey() + " entryValue:" + entry.getValue());
                    if (entry.getValue() instanceof String) {
                        parameters.putString(entry.getKey(), (String) entry.getValue());
                    } else if (entry.getValue() instanceof Integer) {
                        parameters.putInt(entry.getKey(), (Integer) entry.getValue());
                    } else if (entry.getValue() instanceof Long) {
                        parameters.putLong(entry.getKey(), (Long) entry.getValue());
                    } else if (entry.getValue() instanceof Float) {
                        parameters.putFloat(entry.getKey(), (Float) entry.getValue());
                    } else if (entry.getValue() instanceof Double) {
                        parameters.putDouble(entry.getKey(), (Double) entry.getValue());
                    }
                }
                break;
        }
        mFirebaseAnalytics.logEvent(firebaseEventName, parameters);
        LogUtil.d("firebase event send ev:" + firebaseEventName);
    }

    @Deprecated
    public static void initAttribute(final Context context) {
        List<String> arrayList = new ArrayList<>();
        // A permission is requested only when both the local config flag (default false) and the
        // extern flag (default true) are on.
        boolean isOpen = com.valderia.core.config.SDKConfigManager.getInstance()
                .getBooleanConfig("permission_write_external_storage", false, context);
        if (isOpen && com.valderia.core.config.SDKConfigManager.getInstance()
                .getExternBooleanConfig("permission_write_external_storage", context, true)) {
            arrayList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        isOpen = com.valderia.core.config.SDKConfigManager.getInstance()
                .getBooleanConfig("permission_location", false, context);
        if (isOpen && com.valderia.core.config.SDKConfigManager.getInstance()
                .getExternBooleanConfig("permission_location", context, true)) {
            arrayList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        LogUtil.i("arrayList permission:" + arrayList);
        // The array has exactly one slot per requested permission, so its length is 0, 1 or 2
        // depending on the flags.
        PermissionPurposeBean[] permissionPurposes = new PermissionPurposeBean[arrayList.size()];

        for (int i = 0; i < arrayList.size(); i++) {
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(arrayList.get(i))) {
                permissionPurposes[i] = new PermissionPurposeBean("存放图片和应用，读取图片进行分享", Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (Manifest.permission.READ_PHONE_STATE.equals(arrayList.get(i))) {
                permissionPurposes[i] = new PermissionPurposeBean("用于识别设备，进行信息推送和安全保证等功能", Manifest.permission.READ_PHONE_STATE);
            }
            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(arrayList.get(i))) {
                permissionPurposes[i] = new PermissionPurposeBean("推荐您可能感兴趣的内容/商业广告等信息，丰富信息推荐维度", Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }
        // The prompt appears only on the first call ever. Attribution then starts from the
        // permission callback; on every later call it starts directly.
        if (PreferencesUtil.getBoolean(context, "is_first_permission", true)) {
            PermissionFactory.create(context, permissionPurposes).askPermission(context, new IPermRequestCallBack() {
                @Override
                public void onFinishPermissionAsk() {
                    LogUtil.i("CmdSdkInit---onFinishPermissionAsk");
                    InternalInitUtil.startInitAttribute(context);
                }
            });
            // The flag is cleared right after the request is issued, not in the callback, so a
            // later launch skips the prompt even if this dialog never completed.
            PreferencesUtil.putBoolean(context, "is_first_permission", false);
        } else {
            startInitAttribute(context);
        }
    }

    public static void startInitAttribute(Context context) {
        // Attribution runs only when "attribute_domestic" passes both the local and the extern
        // check; otherwise this method does nothing and no listener is called.
        if (com.valderia.core.config.SDKConfigManager.getInstance().getBooleanConfig("attribute_domestic", false, context)
                && com.valderia.core.config.SDKConfigManager.getInstance().getExternBooleanConfig("attribute_domestic", context, true)) {
            LogUtil.i("attribute", "begin");
            // IMEI collection is tied to the read-phone-state config flags, not to whether the
            // permission was actually granted.
            boolean permissionReadPhoneState = com.valderia.core.config.SDKConfigManager.getInstance().getBooleanConfig("permission_read_phone_state", false, context)
                    && com.valderia.core.config.SDKConfigManager.getInstance().getExternBooleanConfig("permission_read_phone_state", context, true);
            SEAttributeSDK.getInstance().setEnableImei(permissionReadPhoneState);
            SEAttributeSDK.getInstance().start(context, new BranelinSDKCallback<String>() {
                @Override
                public void success(String attributionData) {
                    LogUtil.i("attribute", "attributeDataSuccess:" + attributionData);
                    // The result is cached before the listener is notified, so getCacheAttData
                    // returns it even when no listener is registered yet.
                    cacheAttData = attributionData;
                    if (attConversionListener != null) {
                        attConversionListener.onInstallConversionDataLoaded(cacheAttData);
                    }
                }

                @Override
                public void failure(BranelinSDKError branelinSDKError) {
                    // Failures are only logged; cacheAttData keeps its previous value, which is
                    // null if no earlier call succeeded.
                    LogUtil.i("attribute", "attributeDataFailure:" + branelinSDKError.toString());
                }
            });
        }
    }

    public static void initAppsFlyer(Context context) {
        String devKey = SDKConfigManager.getStringConfig("appsflyer_dev_key", context);
        // A blank dev key skips the whole AppsFlyer setup, including the deep-link subscription
        // and the "AFInit" info event.
        if (StringUtil.isBlank(devKey)) {
            return;
        }
        LogUtil.i("testLog AppsFlyer init start");

        AppsFlyerLib appsFlyerLib = AppsFlyerLib.getInstance();
        appsFlyerLib.setDebugLog(false);
        // The persistent device id from Puid is used as the AppsFlyer customer user id, so
        // AppsFlyer data can be joined with the SDK's own records.
        appsFlyerLib.setCustomerUserId(Puid.getPuid(context));
        if (SDKConfigManager.getBooleanConfig("af_collect_android_id", false, context)) {
            appsFlyerLib.setCollectAndroidID(true);
            appsFlyerLib.setAndroidIdData(FingerInfo.getFinger(context).getAndroid_id(context));
        }
        final String out_of_store = SDKConfigManager.getStringConfig("af_out_of_store", context);
        if (!StringUtil.isBlank(out_of_store)) {
            appsFlyerLib.setOutOfStore(out_of_store);
        }
        // Launches closer together than this minimum interval are counted by AppsFlyer as one
        // session.
        appsFlyerLib.setMinTimeBetweenSessions(2);
        // The deep-link subscription is registered before init and start so that a link resolved
        // during the first launch is delivered here.
        appsFlyerLib.subscribeForDeepLink(new DeepLinkListener() {
            @Override
            public void onDeepLinking(DeepLinkResult deepLinkResult) {
                Map<String, Object> eventValues = new HashMap<>();
                DeepLink deepLinkObj = deepLinkResult.getDeepLink();
                // Each field of the resolved link is copied into a flat map and forwarded as the
                // "AFOnDeepLinkResolved" info event together with the result status; a not-found
                // or failed lookup has no link and sends the status alone.
                if (deepLinkObj != null) {
                    eventValues.put("deeplinkValue", deepLinkObj.getDeepLinkValue());
                    eventValues.put("matchType", deepLinkObj.getMatchType());
                    eventValues.put("clickHTTPReferrer", deepLinkObj.getClickHttpReferrer());
                    eventValues.put("mediaSource", deepLinkObj.getMediaSource());
                    eventValues.put("campaign", deepLinkObj.getCampaign());
                    eventValues.put("campaignId", deepLinkObj.getCampaignId());
                    eventValues.put("afSub1", deepLinkObj.getAfSub1());
                    eventValues.put("afSub2", deepLinkObj.getAfSub2());
                    eventValues.put("afSub3", deepLinkObj.getAfSub3());
                    eventValues.put("afSub4", deepLinkObj.getAfSub4());
                    eventValues.put("afSub5", deepLinkObj.getAfSub5());
                    eventValues.put("isDeferred", deepLinkObj.isDeferred());
                }
                eventValues.put("status", deepLinkResult.getStatus());
                LogUtil.i("Appsfyler AFOnDeepLinkResolved：" + deepLinkResult.getStatus());
                BranelinSDKEvents.logSDKInfo("AFOnDeepLinkResolved", eventValues, new BranelinSDKModuleInfo("sdk", "sdkinit"));
            }
        });
        // The AppsFlyer UID is read once before init and captured by the callbacks, so the same
        // value is attached to the "AFInit" event and to the conversion data.
        final String afUid = appsFlyerLib.getAppsFlyerUID(context);
        appsFlyerLib.init(devKey, new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> data) {
                // This adds "afuid" to the map the library passed in before it is logged and
                // cached.
                data.put("afuid", afUid);
                BranelinSDKEvents.logSDKInfo("AFOnConversionDataReceived", data, new BranelinSDKModuleInfo("sdk", "sdkinit"));
                LogUtil.i("onInstallConversionDataLoaded: " + data);
                // Every value is stringified, so a null becomes "null" and numbers or booleans
                // become their text form. For example, {is_first_launch: true} is cached as
                // {"is_first_launch": "true"}.
                cachedAFData = new HashMap<>();
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    cachedAFData.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
                if (listener != null) {
                    listener.onInstallConversionDataLoaded(cachedAFData);
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                LogUtil.e("onConversionDataFail:" + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> data) {
                LogUtil.i("onAppOpenAttribution: " + data);
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                LogUtil.i("onAttributionFailure:" + errorMessage);
            }
        }, context);
        // start is called after init, as AppsFlyer requires, and uses the application context so
        // no Activity is held.
        appsFlyerLib.start(context.getApplicationContext());
        // The anonymous HashMap subclass with an instance initializer builds a one-entry map
        // holding the UID.
        BranelinSDKEvents.logSDKInfo("AFInit", new HashMap<String, Object>() {
            {
                put("afuid", afUid);
            }
        }, new BranelinSDKModuleInfo("sdk", "sdkinit"));
        LogUtil.i("testLog AppsFlyer init finish:" + afUid);

    }

    @Deprecated
    public static void logAFEvent(Context context, String eventName, Map<String, Object> map) {
        String afEvName = null;
        Map<String, Object> mAfValues = new HashMap<>();
        if (map == null) {
            map = new HashMap<>();
        }
        // Every branch sets afEvName, so logEvent always gets a name. "login" and unknown names
        // pass all entries through, while "purchase" and "addToPayment" keep only the seven known
        // keys, renamed to af_*.
        switch (eventName) {
            case "login":
                afEvName = "af_login";
                mAfValues.putAll(map);
                break;
            case "purchase":
                afEvName = "af_purchase";
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    if ("content_type".equals(entry.getKey())) {
                        mAfValues.put("af_content_type", entry.getValue());
                    }
                    if ("content_id".equals(entry.getKey())) {
                        mAfValues.put("af_content_id", entry.getValue());
                    }
                    if ("content".equals(entry.getKey())) {
                        mAfValues.put("af_content", entry.getValue());
                    }
                    if ("currency".equals(entry.getKey())) {
                        mAfValues.put("af_currency", entry.getValue());
                    }
                    if ("quantity".equals(entry.getKey())) {
                        mAfValues.put("af_quantity", entry.getValue());
                    }
                    if ("price".equals(entry.getKey())) {
                        // Values are passed as they are, with no cast, so unlike the Facebook and
                        // Firebase paths any value type is accepted here.
                        mAfValues.put("af_price", entry.getValue());
                    }
                    if ("order_id".equals(entry.getKey())) {
                        mAfValues.put("af_order_id", entry.getValue());
                    }
                }
                break;
            case "addToPayment":
                afEvName = "af_add_to_cart";
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    if ("content_type".equals(entry.getKey())) {
                        mAfValues.put("af_content_type", entry.getValue());
                    }
                    if ("content_id".equals(entry.getKey())) {
                        mAfValues.put("af_content_id", entry.getValue());
                    }
                    if ("content".equals(entry.getKey())) {
                        mAfValues.put("af_content", entry.getValue());
                    }
                    if ("currency".equals(entry.getKey())) {
                        mAfValues.put("af_currency", entry.getValue());
                    }
                    if ("quantity".equals(entry.getKey())) {
                        mAfValues.put("af_quantity", entry.getValue());
                    }
                    if ("price".equals(entry.getKey())) {
                        mAfValues.put("af_price", entry.getValue());
                    }
                    if ("order_id".equals(entry.getKey())) {
                        mAfValues.put("af_order_id", entry.getValue());
                    }
                }
                break;
            default:
                mAfValues.putAll(map);
                afEvName = eventName;
                break;
        }
        AppsFlyerLib.getInstance().logEvent(context, afEvName, mAfValues);
        LogUtil.d("appsflyer event send ev:" + afEvName);
    }

    public static void initRetention(Context context) {
        // Launch events are logged here only when "facebookAutoLog" is off. "first_app_launch"
        // fires once per install, and "activate_app" fires on every call.
        if (!com.valderia.core.config.SDKConfigManager.getInstance().getBooleanConfig("facebookAutoLog", false, context)) {
            if (!PreferencesUtil.getBoolean(context, "first_app_launch")) {
                BranelinSDKEvents.logCustomEvent("first_app_launch", null);
                PreferencesUtil.putBoolean(context, "first_app_launch", true);
            }
            BranelinSDKEvents.logCustomEvent("activate_app", null);
        }

        // how many users open app for the first time
        if (!PreferencesUtil.getBoolean(context, "first_open")) {
            BranelinSDKEvents.logCustomEvent("first_open", null);
        }
        // Written after the check on every call, so "first_open" is logged only on the first call.
        PreferencesUtil.putBoolean(context, "first_open", true);

        recordHour_24(context);

        // 获取当前想要的时间
        String timer_two = PreferencesUtil.getString(context, KEY_FIRST_LOGIN_NEXT_TWO_DATE, null);
        String timer_seven = PreferencesUtil.getString(context, KEY_FIRST_LOGIN_NEXT_SEVEN_DATE, null);
        String timer_three = PreferencesUtil.getString(context, KEY_FIRST_LOGIN_NEXT_THREE_DATE, null);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date(System.currentTimeMillis());
        String activeDate = sdf.format(date);
        // If any target day is missing, all three are computed again from today. This happens on
        // the first run, and no retention event can fire on that same call.
        if (StringUtil.isBlank(timer_two) || StringUtil.isBlank(timer_seven) || StringUtil.isBlank(timer_three)) {
            Calendar nextTwo = Calendar.getInstance();
            nextTwo.setTime(date);
            // Calendar is lenient by default, so adding past the month's end rolls over. For
            // example, day 31 of a 31-day month plus 1 gives day 1 of the next month.
            nextTwo.set(Calendar.DATE, nextTwo.get(Calendar.DATE) + 1);
            PreferencesUtil.putString(context, KEY_FIRST_LOGIN_NEXT_TWO_DATE, sdf.format(nextTwo.getTime()));

            Calendar nextSeven = Calendar.getInstance();
            nextSeven.setTime(date);
            // Offsets count today as day 1: +1 is the day-2 target logged as "retentionDay1", +6
            // is logged as "retentionDay7", and +2 is logged as "retentionDay3".
            nextSeven.set(Calendar.DATE, nextSeven.get(Calendar.DATE) + 6);
            PreferencesUtil.putString(context, KEY_FIRST_LOGIN_NEXT_SEVEN_DATE, sdf.format(nextSeven.getTime()));

            Calendar nextThree = Calendar.getInstance();
            nextThree.setTime(date);
            nextThree.set(Calendar.DATE, nextThree.get(Calendar.DATE) + 2);
            PreferencesUtil.putString(context, KEY_FIRST_LOGIN_NEXT_THREE_DATE, sdf.format(nextThree.getTime()));
        } else {
            if (!PreferencesUtil.getBoolean(context, KEY_FINISH_TWO_RETENTION, false)) {
                // The match is on exact day equality, so the event fires only if the app runs on
                // that calendar day; a launch on any later day never matches and the finish flag
                // stays false.
                if (timer_two.equals(activeDate)) {
                    // The finish flag is stored before the event is logged, which caps each
                    // retention event at one send even across repeated launches on the target day.
                    PreferencesUtil.putBoolean(context, KEY_FINISH_TWO_RETENTION, true);
                    BranelinSDKEvents.logCustomEvent("retentionDay1", null);
                } else {
                    LogUtil.i("logAFEvent---no next two");
                }
            } else {
                LogUtil.i("logAFEvent---sdk_active_retention_2 had logged");
            }
            if (!PreferencesUtil.getBoolean(context, KEY_FINISH_SEVEN_RETENTION, false)) {
                if (timer_seven.equals(activeDate)) {
                    PreferencesUtil.putBoolean(context, KEY_FINISH_SEVEN_RETENTION, true);
                    BranelinSDKEvents.logCustomEvent("retentionDay7", null);
                } else {
                    LogUtil.i("logAFEvent---no next seven");
                }
            } else {
                LogUtil.i("logAFEvent---sdk_active_retention_7 had logged");
            }
            if (!PreferencesUtil.getBoolean(context, KEY_FINISH_THREE_RETENTION, false)) {
                if (timer_three.equals(activeDate)) {
                    PreferencesUtil.putBoolean(context, KEY_FINISH_THREE_RETENTION, true);
                    BranelinSDKEvents.logCustomEvent("retentionDay3", null);
                } else {
                    LogUtil.i("logAFEvent---no next three");
                }
            } else {
                LogUtil.i("logAFEvent---sdk_active_retention_3 had logged");
            }
        }
    }

    /**
     * Stores the current time only when the stored value reads as -1; once a timestamp is stored
     * it is never overwritten.
     */
    private static void recordHour_24(Context context) {
        long now_time = System.currentTimeMillis();
        long active_24 = PreferencesUtil.getLong(context, KEY_HOURS_24);
        if (active_24 == -1) {
            PreferencesUtil.putLong(context, KEY_HOURS_24, now_time);
        }
    }

    /**
     * Reads the FLAG_DEBUGGABLE bit from the app's manifest flags; any exception here yields false
     * rather than propagating.
     */
    public static boolean isDebugApp(Context context) {
        boolean isDebug = false;
        try {
            isDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception ignored) {

        }
        return isDebug;
    }

    /**
     * Returns true only if a package with this exact name appears in the installed-package list;
     * an empty or null list gives false.
     */
    public static boolean checkAppInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        if (packages != null && !packages.isEmpty()) {
            int size = packages.size();
            for (int i = 0; i < size; i++) {
                PackageInfo pi = packages.get(i);
                String packageName = pi.packageName;
                if ("com.debug.helper".equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * All five keys must be present, because getString throws JSONException on the first missing
     * one and that happens before SLSAndroid is touched, so a partial config leaves the library
     * uninitialized.
     */
    public static void initSLSSdk(final Context mContext, JSONObject jsonObject) throws JSONException {

        String secretKey = jsonObject.getString("secretKey");
        String endpoint = jsonObject.getString("endpoint");
        String project = jsonObject.getString("project");
        String accessKeyId = jsonObject.getString("accessKeyId");
        String accessKeySecret = jsonObject.getString("accessKeySecret");
        // Only the endpoint, project and access key id are logged; both secrets are left out of
        // the log line.
        LogUtil.i("SLSUtil", String.format("endpoint:%s,project:%s,accessKeyId:%s", endpoint, project, accessKeyId));
        SLSLog.setLevel(0);
        Credentials credentials = new Credentials();
        Credentials.NetworkDiagnosisCredentials networkDiagnosisCredentials = credentials.getNetworkDiagnosisCredentials();
        networkDiagnosisCredentials.secretKey = secretKey;
        // The device's persistent id travels as an extension on the network-diagnosis credentials,
        // so diagnosis reports can be tied to a device.
        networkDiagnosisCredentials.extension.put("puid", Puid.getPuid(mContext));
        networkDiagnosisCredentials.endpoint = endpoint;
        networkDiagnosisCredentials.project = project;
        networkDiagnosisCredentials.accessKeyId = accessKeyId;
        networkDiagnosisCredentials.accessKeySecret = accessKeySecret;
        SLSAndroid.initialize(mContext, credentials, new SLSAndroid.OptionConfiguration() {
            @Override
            public void onConfiguration(Configuration configuration) {
                // Network diagnosis is enabled inside the configuration callback that initialize
                // passes in, rather than through the credentials object.
                configuration.enableNetworkDiagnosis = true;
                LogUtil.i("initSLSSdk end");
            }
        });
    }
}
