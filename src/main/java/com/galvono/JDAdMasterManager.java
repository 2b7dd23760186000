/*
 * Holds the ad configuration and each ad unit's last reported status in static state. init builds
 * a config URL from the current host and model version, and takes either the 200 JSON answer or,
 * failing that, the game's localConfigJson. It stores the result through apply, hands the first
 * waterfall line of each interact-type unit to JDInteractManager, and passes the configuration to
 * LansaNia.startAds. The synchronized getters read the stored config, so until apply has run they
 * return empty lists, empty maps or null. switchHost, setAdHost and useV1Model only affect fetches
 * made after they are called.
 */
package com.galvono;

import android.content.Context;

import com.lansania.common.LansaNia;
import com.lansania.interact.JDInteractManager;
import com.lansania.network.AdResponse;
import com.valderia.core.network.HttpUtil;
import com.valderia.core.utils.text.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The ad configuration and the state of its ad units. init fetches the configuration from the ad
 * host (the model version names the path); when that fails the JSON the game gave through
 * BraneLinSDK.RP stands in. The configuration names the A/B rule, the networks to start, the ad
 * units with their waterfalls, prices per ad type for smart ads, and the interact pages.
 */
public class JDAdMasterManager {
    private static final String HOST_RELEASE = "https://ads.branelin.example";
    private static final String HOST_DEV = "https://ads-dev.branelin.example";
    /**
     * Fallback configuration text, parsed only when the fetch fails. null means there is no
     * fallback, and that is also what reportGetConfigFailed is told.
     */
    public static String localConfigJson;
    /**
     * Sent as the rule query parameter. apply and LansaNia.takeSettings overwrite it only when
     * their answer carries a ruleName.
     */
    public static String ruleName;
    public static String roadName;
    public static String adModelName;
    public static long initStartTime;
    public static String interactLoadUrl;
    public static String interactReloadUrl;
    private static String adHost = HOST_RELEASE;
    private static String modelVersion = "v2";
    private static JSONObject config;
    /**
     * Last status per ad unit id, as set by modifyAdsQueue. A later status for the same id
     * replaces the value in place.
     */
    private static final Map<String, AdStatus> queue = new LinkedHashMap<>();
    private static final Map<String, String> entrances = new HashMap<>();
    /**
     * The last game entry named by setEntrance or markInteractPlayed; empty until either runs.
     */
    private static String lastEntryName = "";

    /**
     * Replaces whatever host setAdHost set, in either direction.
     */
    public static void switchHost(boolean dev) {
        adHost = dev ? HOST_DEV : HOST_RELEASE;
    }

    public static void setAdHost(String host) {
        // A blank host is ignored and the current host stays.
        if (!StringUtil.isBlank(host)) {
            adHost = host;
        }
    }

    public static void useV1Model() {
        modelVersion = "v1";
    }

    /** Fetches the configuration, then hands it to LansaNia to start the networks and load the units. */
    public static void init(final Context context) {
        initStartTime = System.currentTimeMillis();
        AdEventReporter.reportInit();
        // With host H, version v2, key k, a null puid and a null ruleName, this gives
        // H/ads/v2/config?key=k&puid=&rule=, because encode turns null into an empty value.
        String url = adHost + "/ads/" + modelVersion + "/config?key=" + encode(AdEventReporter.appKey)
                + "&puid=" + encode(AdEventReporter.puid) + "&rule=" + encode(ruleName);
        HttpUtil.request("GET", url, null, new HttpUtil.Callback() {
            @Override
            public void onResponse(HttpUtil.Response response) {
                JSONObject answer = null;
                // The reason is prefilled with the HTTP status and body, so a non-200 answer
                // reports them. A 200 with unreadable JSON replaces it with the parse message.
                String reason = "http " + response.code + ": " + response.body;
                if (response.code == 200) {
                    try {
                        answer = new JSONObject(response.body);
                    } catch (JSONException e) {
                        reason = "unreadable answer: " + e.getMessage();
                    }
                }
                if (answer != null) {
                    AdEventReporter.reportGetConfigSucc();
                } else {
                    // The second argument tells the report whether fallback JSON was provided,
                    // even if that text then fails to parse.
                    AdEventReporter.reportGetConfigFailed(reason, localConfigJson != null);
                    answer = parse(localConfigJson);
                }
                // When both the remote and the local configuration are missing or unreadable,
                // nothing is applied and the networks are never started.
                if (answer != null) {
                    // apply runs first so that getAdUnits below, and LansaNia afterwards, read the
                    // new configuration.
                    apply(answer);
                    List<AdResponse> interact = new ArrayList<>();
                    for (String type : new String[]{"interact", "imageInteract", "videoInteract"}) {
                        for (JSONObject unit : getAdUnits(type)) {
                            // Only the first line of each unit's waterfall is passed on;
                            // JDInteractManager then keeps the first one per type.
                            interact.addAll(getWaterfall(unit).subList(0, 1));
                        }
                    }
                    JDInteractManager.getInstance().setInteractAds(interact);
                    LansaNia.startAds(context, answer);
                }
            }
        });
    }

    /**
     * null text gives null without logging. Unreadable text is logged and also gives null.
     */
    private static JSONObject parse(String json) {
        try {
            return json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            AdEventReporter.logError("JDAdMasterManager local config unreadable: " + e.getMessage());
            return null;
        }
    }

    /**
     * Synchronized on the class like the getters. The three names keep their previous values when
     * the answer lacks them, but the two interact URLs become null, so JDInteractManager falls
     * back to its default pages.
     */
    private static synchronized void apply(JSONObject answer) {
        config = answer;
        ruleName = answer.optString("ruleName", ruleName);
        roadName = answer.optString("roadName", roadName);
        adModelName = answer.optString("adModelName", adModelName);
        interactLoadUrl = answer.optString("interactLoadUrl", null);
        interactReloadUrl = answer.optString("interactReloadUrl", null);
    }

    private static String encode(String value) {
        try {
            // UTF-8 is always supported in Java, so the catch below is not reached in practice.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return "";
        }
    }

    /** The configured ad units of a type, each {adUnitId, adType, price, waterfall: [...]}, in order. */
    public static synchronized List<JSONObject> getAdUnits(String adType) {
        List<JSONObject> units = new ArrayList<>();
        JSONArray all = config == null ? null : config.optJSONArray("adUnits");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject unit = all.optJSONObject(i);
            // Matching on adType is exact, non-object entries are skipped, and the order follows
            // the config's adUnits array.
            if (unit != null && adType.equals(unit.optString("adType"))) {
                units.add(unit);
            }
        }
        return units;
    }

    /** The unit's waterfall, one AdResponse per line, in the order to try them. */
    public static List<AdResponse> getWaterfall(JSONObject unit) {
        List<AdResponse> lines = new ArrayList<>();
        JSONArray waterfall = unit.optJSONArray("waterfall");
        for (int i = 0; waterfall != null && i < waterfall.length(); i++) {
            // Each line gets the whole unit as well as its own entry, so fromConfig can combine
            // unit-level and line-level fields.
            lines.add(AdResponse.fromConfig(unit, waterfall.optJSONObject(i)));
        }
        return lines;
    }

    public static synchronized void modifyAdsQueue(String adUnitId, AdStatus status, String placementId) {
        // Overwrites the unit's previous status; getCacheStatus reads it back.
        queue.put(adUnitId, status);
    }

    /** Records which game entry a unit is shown for. */
    public static synchronized void setEntrance(String adUnitId, String gameEntry) {
        entrances.put(adUnitId, gameEntry);
        // The entry also becomes the last entry name, as markInteractPlayed does for interact ads.
        lastEntryName = gameEntry;
    }

    public static synchronized String getEntrance(String adUnitId) {
        return entrances.get(adUnitId);
    }

    public static synchronized String getLastEntryName() {
        return lastEntryName;
    }

    public static synchronized Object getPlacementPrice(String adUnitId) {
        JSONArray all = config == null ? null : config.optJSONArray("adUnits");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject unit = all.optJSONObject(i);
            // The first unit with a matching id wins. Its price comes back as a String, or null
            // when that unit has no price or no unit matches.
            if (unit != null && adUnitId.equals(unit.optString("adUnitId"))) {
                return unit.optString("price", null);
            }
        }
        return null;
    }

    /** The status of each unit of the type, at the moment the entry asks to show. */
    public static synchronized Map<String, String> getCacheStatus(String adUnitId, String gameEntry, String adType) {
        // Covers every configured unit of adType in config order, and the result depends only on
        // adType and the queue. For example, reward units A and B with only A marked
        // AD_STATUS_LOAD_SUCCESS give {A=AD_STATUS_LOAD_SUCCESS, B=none}.
        Map<String, String> status = new LinkedHashMap<>();
        for (JSONObject unit : getAdUnits(adType)) {
            String id = unit.optString("adUnitId");
            AdStatus s = queue.get(id);
            status.put(id, s == null ? "none" : s.name());
        }
        return status;
    }

    public static synchronized ArrayList<String> getSmartAdsTypes() {
        ArrayList<String> types = new ArrayList<>();
        JSONArray all = config == null ? null : config.optJSONArray("smartAdsTypes");
        for (int i = 0; all != null && i < all.length(); i++) {
            // optString turns non-string elements into strings.
            types.add(all.optString(i));
        }
        return types;
    }

    public static synchronized HashMap<String, Double> getAdPrices() {
        HashMap<String, Double> prices = new HashMap<>();
        JSONObject all = config == null ? null : config.optJSONObject("adPrices");
        for (Iterator<String> keys = all == null ? null : all.keys(); keys != null && keys.hasNext(); ) {
            String type = keys.next();
            // optDouble gives NaN for a price that is not a number.
            prices.put(type, all.optDouble(type));
        }
        return prices;
    }

    /** Each native unit as {adUnitId, style}; style "template" or "custom". */
    public static ArrayList<Map<String, String>> getNativeAdUnits() {
        ArrayList<Map<String, String>> units = new ArrayList<>();
        // getAdUnits holds the class lock, so this unsynchronized method still reads the config
        // consistently.
        for (JSONObject unit : getAdUnits("native")) {
            Map<String, String> m = new HashMap<>();
            m.put("adUnitId", unit.optString("adUnitId"));
            m.put("style", unit.optString("style"));
            units.add(m);
        }
        return units;
    }

    /** An interact ad played for the entrance: it is the last entry shown. */
    public static synchronized void markInteractPlayed(String entrance, String placementId) {
        // Only the last entry name changes; nothing is recorded per unit here.
        lastEntryName = entrance;
    }
}
