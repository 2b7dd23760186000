/*
 * Maps `IPredefinedEvent` calls onto the AppLog SDK. `init` builds an `InitConfig` from
 * `AddLogConfig` and starts AppLog. Register and purchase calls go through `GameReportHelper`, ad
 * calls through `WhalerGameHelper`, and custom events through `AppLog.onEventV3` as JSON. `init`
 * must run before the other methods send anything. One shared instance is created on the first
 * `getInstance` call.
 */
package com.branelin.addition_event.ocean;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.bytedance.applog.game.WhalerGameHelper;
import com.valderia.core.utils.LogUtil;
import com.branelin.addition_event.AddLogConfig;
import com.branelin.addition_event.IPredefinedEvent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ocean 上报数据
 */
public class OceanLog implements IPredefinedEvent {
    private static OceanLog instance = null;
    private OceanLog() {
    }

    public static OceanLog getInstance() {
        if (instance == null) {
            synchronized (OceanLog.class) {
                if (instance == null) {
                    instance = new OceanLog();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(AddLogConfig addLogConfig) {
        // Java assertions are disabled by default, so a null config usually surfaces only at the
        // first getter call.
        assert addLogConfig != null;
        LogUtil.i("addition_event", "init addLogConfig:" + addLogConfig);
        InitConfig config = new InitConfig(addLogConfig.getAppId(), addLogConfig.getChannel());
        config.setUriConfig(0);
        config.setImeiEnable(addLogConfig.isEnableImei());
        config.setMacEnable(addLogConfig.isEnableMac());
        // Auto tracking is on and SDK logging is off. Encryption and compression are set on
        // `AppLog` itself, before `init`.
        config.setAutoTrackEnabled(true);
        config.setLogEnable(false);
        AppLog.setEncryptAndCompress(true);
        config.setEnablePlay(true);
        AppLog.init(addLogConfig.getContext(), config);

    }


    @Override
    public void onRegister(String registerMethod, boolean isSuccess) {
        GameReportHelper.onEventRegister(registerMethod,isSuccess);
    }

    @Override
    public void onPurchase(String contentType, String contentName, String contentId,
                           int count, String payChannel, String currency, boolean isSuccess, int amount) {

        GameReportHelper.onEventPurchase(contentType,contentName,contentId
                ,count,payChannel,currency,isSuccess,amount);
    }

    @Override
    public void logCustomEvent(String eventName, Map<String, Object> eventParams) {
        // Every map entry is copied into the JSON params, and a null map throws. A `JSONException`
        // (for example, org.json rejects NaN or infinite doubles) stops the copy, but the event is
        // still sent with the entries copied so far.
        JSONObject params = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : eventParams.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
            AppLog.onEventV3(eventName, params);
    }

    @Override
    public void onAdShow(String adType, String mediation, String advertiserId, HashMap extraData) {
        // The ad arguments are passed through unchanged; the extra-data map is not copied.
        WhalerGameHelper.adShow(adType,mediation,advertiserId,extraData);
    }

    @Override
    public void onAdShowEnd(String adType, String mediation, String advertiserId, String adUnitId, HashMap extraData) {
        WhalerGameHelper.adShowEnd(adType,mediation,advertiserId,adUnitId,extraData);
    }


}
