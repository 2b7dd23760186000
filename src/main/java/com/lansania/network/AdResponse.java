/*
 * Holds one waterfall line of an ad unit, built by fromConfig from the unit's JSON and the line's
 * JSON. The load adds what the adapter reported through apply, and the show adds the game entry;
 * the getters hand these values to the reports.
 */
package com.lansania.network;

import com.galvono.JDThirdPartyAdInfo;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * One line of an ad unit's waterfall: the network and custom event class to load it with, the
 * server extras handed to that class, and what the load and show learnt (the serving network and
 * placement, price and totals, the game entry it is shown for).
 */
public class AdResponse implements Serializable {
    private static final long serialVersionUID = 1L;
    private String adUnitId;
    private String mediationAdUnitId;
    private String adType;
    private String gameEntry;
    private String networkType;
    private String subNetworkType;
    private String subPlacementId;
    private String customEventClassName;
    /**
     * Filled only by fromConfig; getServerExtras returns this same map, so a caller's changes
     * appear here.
     */
    private final HashMap<String, String> serverExtras = new HashMap<>();
    private String placementPrice;
    private String totalRewardIndex;
    private String totalEcpmSum;
    private String url;
    private String videoUrl;
    private String pictureUrl;
    private String clickTrackingUrl;
    /**
     * Null when the configuration has no width; width and height are boxed so that an absent size
     * differs from 0.
     */
    private Integer width;
    private Integer height;

    /** A waterfall line of a configured ad unit: {adUnitId, adType, price, width, height} and {networkType, className, extras...}. */
    public static AdResponse fromConfig(JSONObject unit, JSONObject line) {
        AdResponse r = new AdResponse();
        r.adUnitId = unit.optString("adUnitId");
        r.adType = unit.optString("adType");
        // has is checked because optInt gives 0 for a missing key, which would read as a real
        // size.
        r.width = unit.has("width") ? unit.optInt("width") : null;
        r.height = unit.has("height") ? unit.optInt("height") : null;
        // The null fallback leaves the price unset when the unit names none, so that apply's eCPM
        // alone can fill it.
        r.placementPrice = unit.optString("price", null);
        r.networkType = line.optString("networkType");
        r.customEventClassName = line.optString("className");
        // The url, media and click tracking addresses default to null when the line lacks them.
        r.url = line.optString("url", null);
        r.videoUrl = line.optString("videoUrl", null);
        r.pictureUrl = line.optString("pictureUrl", null);
        r.clickTrackingUrl = line.optString("clickTrackingUrl", null);
        JSONObject extras = line.optJSONObject("serverExtras");
        if (extras != null) {
            for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optString turns each value into its string form, so a number 3 is stored as "3".
                r.serverExtras.put(key, extras.optString(key));
            }
        }
        // Null when the extras have no placement_id.
        r.mediationAdUnitId = r.serverExtras.get("placement_id");
        return r;
    }

    /** Takes what the adapter reported about the ad it loaded or shows. */
    public void apply(JDThirdPartyAdInfo info) {
        // A null info leaves the line as it is.
        if (info == null) {
            return;
        }
        // Network name and placement are always overwritten, even with null.
        subNetworkType = info.getNetworkName();
        subPlacementId = info.getNetworkPlacementId();
        // Price and totals change only when the adapter gives a value: a configured price "1.2"
        // stays when getEcpm is null and becomes "0.8" when getEcpm is "0.8".
        if (info.getEcpm() != null) {
            placementPrice = info.getEcpm();
        }
        if (info.getTotalRewardIndex() != null) {
            totalRewardIndex = info.getTotalRewardIndex();
        }
        if (info.getTotalEcpmSum() != null) {
            totalEcpmSum = info.getTotalEcpmSum();
        }
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getMediationAdUnitId() {
        return mediationAdUnitId;
    }

    public String getAdType() {
        return adType;
    }

    public String getGameEntry() {
        return gameEntry;
    }

    public void setGameEntry(String gameEntry) {
        this.gameEntry = gameEntry;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getSubNetworkType() {
        return subNetworkType;
    }

    public String getSubPlacementId() {
        return subPlacementId;
    }

    public String getCustomEventClassName() {
        return customEventClassName;
    }

    public HashMap<String, String> getServerExtras() {
        return serverExtras;
    }

    public String getPlacementPrice() {
        return placementPrice;
    }

    public String getTotalRewardIndex() {
        return totalRewardIndex;
    }

    public String getTotalEcpmSum() {
        return totalEcpmSum;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getClickTrackingUrl() {
        return clickTrackingUrl;
    }

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }

    @Override
    public String toString() {
        // Lists type, unit, network, adapter class, extras, entry and the serving network and
        // placement, for logs.
        return "AdResponse{" + adType + " " + adUnitId + " " + networkType + " " + customEventClassName
                + " " + serverExtras + " entry=" + gameEntry + " served=" + subNetworkType + "/" + subPlacementId + "}";
    }
}
