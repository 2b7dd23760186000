package com.branelin;

/**
 * Which network and placement served an ad of which ad unit, as handed to the game's listeners.
 */
public class BranelinAdInfo {
    private final String networkType;
    private final String placementId;
    private final String adUnitId;

    public BranelinAdInfo(String networkType, String placementId, String adUnitId) {
        this.networkType = networkType;
        this.placementId = placementId;
        this.adUnitId = adUnitId;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
