/* Stand-in for bytedance AppLog's ad events, not the real SDK: each one goes to AppLog as an event. */
package com.bytedance.applog.game;

import com.bytedance.applog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class WhalerGameHelper {
    private static JSONObject params(String adType, String mediation, String advertiserId, HashMap extra) throws JSONException {
        JSONObject params = extra == null ? new JSONObject() : new JSONObject(extra);
        return params.put("ad_type", adType).put("mediation", mediation).put("advertiser_id", advertiserId);
    }

    public static void adShow(String adType, String mediation, String advertiserId, HashMap extra) {
        try {
            AppLog.onEventV3("ad_show", params(adType, mediation, advertiserId, extra));
        } catch (JSONException ignored) {
            // plain values
        }
    }

    public static void adShowEnd(String adType, String mediation, String advertiserId, String adUnitId, HashMap extra) {
        try {
            AppLog.onEventV3("ad_show_end", params(adType, mediation, advertiserId, extra).put("ad_unit_id", adUnitId));
        } catch (JSONException ignored) {
            // plain values
        }
    }
}
