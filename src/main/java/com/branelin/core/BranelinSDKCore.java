/*
 * Holds one process-wide instance that the rest of the SDK reaches through getInstance. Most SDK
 * modules take the game id and the device puid from here for their backend requests. init must run
 * before those modules are used, because it fills ApplicationContextHolder, which they read. After
 * that it starts each module once, in a fixed order. openJoinChatGroup works without init, since
 * it reads the config with the context it is given.
 */
package com.branelin.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.branelin.addition_event.MarketManager;
import com.branelin.sdk.base.InternalInitUtil;
import com.branelin.sdk.commond.Info.SingleLoginTypeStartInfo;
import com.branelin.sdk.customer.CSerManager;
import com.branelin.sdk.login.wechat.WeChatLoginManager;
import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.func.analysis.lifecycle.AppForegroundMonitor;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.text.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's start. {@link #init} keeps the application context and starts what runs for the whole
 * life of the app: the foreground monitor, fed by counting the started activities; the attribution,
 * analytics and marketing start-up helpers as the config allows; customer service and WeChat login
 * from their config values.
 */
public class BranelinSDKCore {
    /**
     * Takes the install conversion data as one string.
     */
    public interface AttConversionListener {
        void onInstallConversionDataLoaded(String data);
    }

    /**
     * This instance is created eagerly when the class loads, so getInstance never returns null.
     */
    private static final BranelinSDKCore INSTANCE = new BranelinSDKCore();
    private Context application;

    public static BranelinSDKCore getInstance() {
        return INSTANCE;
    }

    /**
     * Static, so a caller can get the puid without the instance; CSerLoopManager and
     * SDKPurchaseDelegate send it with every backend request.
     */
    public static String getPuid(Context context) {
        return Puid.getPuid(context);
    }

    /**
     * Reads the "game_id" config value; the purchase and customer-service requests send it beside
     * the puid.
     */
    public String getGameId(Context context) {
        return SDKConfigManager.getInstance().getStringConfig("game_id", context);
    }

    /**
     * Synchronized, and it returns early when it is called again with the same application
     * context, so the lifecycle callback and the start-up helpers are registered only once per
     * process.
     */
    public synchronized void init(Context context) {
        if (application == context.getApplicationContext()) {
            return;
        }
        application = context.getApplicationContext();
        // The holder gets the context as passed in. Code that runs later with no Context at hand,
        // such as the polling and purchase requests, reads it back from the holder.
        ApplicationContextHolder.set(context);
        // A single monitor gets every foreground and background change for the app's whole life.
        final AppForegroundMonitor monitor = new AppForegroundMonitor();
        ((Application) application).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Counts the activities that are started but not stopped yet, over all the app's
            // activities.
            private int started;

            @Override
            public void onActivityStarted(Activity activity) {
                // The app comes to the foreground only when the count goes from 0 to 1. For
                // example: A starts (1, foreground), B starts (2), A stops (1), B stops (0,
                // background).
                if (started++ == 0) {
                    monitor.onForeground();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The app goes to the background only when the last started activity stops, which
                // brings the count back to 0.
                if (--started == 0) {
                    monitor.onBackground();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // The start-up helpers take the application context, except initAttribute and
        // MarketManager.init, which take the context as passed in.
        InternalInitUtil.initAppsFlyer(application);
        InternalInitUtil.fbAppLink(application);
        InternalInitUtil.initFirebase(application);
        InternalInitUtil.initAttribute(context);
        // When the "sls" config value is set, it is parsed as a JSON object and handed to the
        // helper; when it is unset, that helper is skipped.
        String sls = SDKConfigManager.getInstance().getStringConfig("sls", application);
        try {
            if (sls != null) {
                InternalInitUtil.initSLSSdk(application, new JSONObject(sls));
            }
        } catch (JSONException e) {
            // If the value is not valid JSON, the error is only logged and the rest of init still
            // runs.
            LogUtil.e("sls config unreadable: " + e);
        }
        MarketManager.init(context);
        InternalInitUtil.initRetention(application);
        InternalInitUtil.dayFiveTimeAFEvent(application);
        // Customer service stays off unless the "enable_customer" config value says otherwise.
        CSerManager.setEnableCustomer(SDKConfigManager.getInstance().getBooleanConfig("enable_customer", false, context));
        // WeChat login starts with no forced link, no player verification and no auth code.
        WeChatLoginManager.init(new SingleLoginTypeStartInfo(application, false, false, null));
        // WeChat login is enabled only when a non-blank "wechat_appid" is configured.
        WeChatLoginManager.getInstance().setEnable(!StringUtil.isBlank(SDKConfigManager.getInstance().getStringConfig("wechat_appid", application)));
    }

    /** Opens QQ on the join page of the group that the config's qq_group_key names; false when that can't be done. */
    public boolean openJoinChatGroup(Context context) {
        // The key is appended to an already-encoded join URL that forms the query of a QQ deep
        // link.
        String key = SDKConfigManager.getInstance().getStringConfig("qq_group_key", context);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url="
                + "http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        // A missing or empty key returns false, even though the intent was already built with it.
        // The call also returns false when no installed app handles the link.
        if (key == null || key.isEmpty() || intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        // The NEW_TASK flag lets the call start QQ from a non-Activity context.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }
}
