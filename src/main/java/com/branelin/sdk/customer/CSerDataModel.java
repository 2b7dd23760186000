package com.branelin.sdk.customer;

import android.app.Activity;

import com.branelin.core.BranelinSDKCore;
import com.branelin.core.BranelinSDKEvents;
import com.valderia.core.SdkBuildConfig;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.text.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * The data the customer-service page gets from the SDK, and the page's events on their way to the
 * SDK's event log.
 */
public class CSerDataModel {
    /** The game, player, app and language, with the email, custom values and transit page that the launch gave. */
    public static JSONObject createSDKInfoByJSON(Activity activity, boolean showTransitPage, String transitPageType) {
        JSONObject info = new JSONObject();
        try {
            info.put("game_id", BranelinSDKCore.getInstance().getGameId(activity));
            info.put("puid", BranelinSDKCore.getPuid(activity));
            info.put("package_name", activity.getPackageName());
            info.put("sdk_version", SdkBuildConfig.VERSION_NAME);
            info.put("language", Locale.getDefault().toLanguageTag());
            info.put("email", CSerManager.email);
            info.put("custom", new JSONObject(CSerManager.customMap == null ? new HashMap<String, String>() : CSerManager.customMap));
            info.put("show_transit_page", showTransitPage);
            info.put("transit_page_type", transitPageType);
        } catch (JSONException e) {
            LogUtil.e("CSerDataModel---SDKInfo: " + e);
        }
        return info;
    }

    /** Logs the page's event with its params, a JSON object; params that are not one are left off. */
    public static void parseAndLogSDKEvents(String eventName, String eventParams) {
        Map<String, Object> params = null;
        if (!StringUtil.isBlank(eventParams)) {
            try {
                JSONObject json = new JSONObject(eventParams);
                params = new HashMap<>();
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    params.put(key, json.get(key));
                }
            } catch (JSONException e) {
                LogUtil.e("CSerDataModel---params of " + eventName + " unreadable: " + eventParams);
            }
        }
        BranelinSDKEvents.logCustomEvent(eventName, params);
    }
}
