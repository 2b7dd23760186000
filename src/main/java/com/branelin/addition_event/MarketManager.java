/*
 * Fans each marketing event out to a shared list of reporters filled by init. Purchases and custom
 * events also go to OnEventManager, using the application context from ApplicationContextHolder.
 * Until init has added OceanLog, the list is empty and the reporter loops do nothing. The list is
 * copy-on-write, so an event sent from another thread can walk it while init adds to it.
 */
package com.branelin.addition_event;

import android.app.Activity;
import android.content.Context;

import com.branelin.addition_event.ocean.OceanLog;
import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.utils.text.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the game's marketing events on: to the reporters that {@link #init} started from the
 * config (OceanLog with "ocean_appid"), and through OnEventManager to HMHelper and the AppsFlyer,
 * Firebase and Facebook loggers.
 */
public class MarketManager {
    /**
     * Static and shared by all calls; it holds each reporter at most once, because init checks
     * before adding.
     */
    private static final List<IPredefinedEvent> reporters = new CopyOnWriteArrayList<>();

    /** HMHelper needs an Activity to start; with another Context only its switches are set. */
    public static void init(Context context) {
        SDKConfigManager config = SDKConfigManager.getInstance();
        String appId = config.getStringConfig("ocean_appid", context);
        String channel = config.getStringConfig("ocean_channel", context);
        // With a blank ocean_appid, OceanLog is neither started nor added, and HMHelper below
        // still gets appId as it was read.
        if (!StringUtil.isBlank(appId)) {
            OceanLog.getInstance().init(new AddLogConfig(context.getApplicationContext(), appId, channel,
                    config.getBooleanConfig("ocean_enable_imei", false, context), config.getBooleanConfig("ocean_enable_mac", false, context)));
            // init may run more than once, for instance with the Application and later with an
            // Activity; the check keeps OceanLog from receiving every event twice.
            if (!reporters.contains(OceanLog.getInstance())) {
                reporters.add(OceanLog.getInstance());
            }
        }
        // Passes true as the default for enable_hm when the config does not set it.
        HMHelper.getInstance().setZcc_enable_hm(config.getExternBooleanConfig("enable_hm", context, true), context);
        if (context instanceof Activity) {
            HMHelper.getInstance().init((Activity) context, appId, channel);
        }
    }

    public static void reportPurchase(String contentType, String contentName, String contentId, int count,
                                      String payChannel, String currency, boolean isSuccess, int amount) {
        for (IPredefinedEvent reporter : reporters) {
            reporter.onPurchase(contentType, contentName, contentId, count, payChannel, currency, isSuccess, amount);
        }
        Context context = ApplicationContextHolder.get();
        // Reporters hear failed purchases too. Only successful ones go on to OnEventManager, and
        // only once an application context is known.
        if (isSuccess && context != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("content_type", contentType);
            params.put("content", contentName);
            params.put("content_id", contentId);
            params.put("quantity", count);
            params.put("currency", currency);
            // The amount goes out unchanged as a long price, so 499 becomes 499L next to the
            // currency.
            params.put("price", (long) amount);
            OnEventManager.getInstance().logEvent(context, "purchase", params);
        }
    }

    /** A game event (params may be null), as BranelinSDKEvents.logCustomEvent gets it. */
    public static void logCustomEvent(String eventName, Map<String, Object> params) {
        Map<String, Object> eventParams = params == null ? new HashMap<String, Object>() : params;
        for (IPredefinedEvent reporter : reporters) {
            reporter.logCustomEvent(eventName, eventParams);
        }
        Context context = ApplicationContextHolder.get();
        // Without an application context, the event reaches only the reporters.
        if (context != null) {
            OnEventManager.getInstance().logEvent(context, eventName, params);
        }
    }

    public static void onRegister(String registerMethod, boolean isSuccess) {
        for (IPredefinedEvent reporter : reporters) {
            reporter.onRegister(registerMethod, isSuccess);
        }
    }

    public static void onAdShow(String adType, String mediation, String advertiserId, HashMap extraData) {
        for (IPredefinedEvent reporter : reporters) {
            reporter.onAdShow(adType, mediation, advertiserId, extraData);
        }
    }

    public static void onAdShowEnd(String adType, String mediation, String advertiserId, String adUnitId, HashMap extraData) {
        for (IPredefinedEvent reporter : reporters) {
            reporter.onAdShowEnd(adType, mediation, advertiserId, adUnitId, extraData);
        }
    }
}
