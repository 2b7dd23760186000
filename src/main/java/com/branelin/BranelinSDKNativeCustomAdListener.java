package com.branelin;

/**
 * The game's callbacks for native ad loads, each naming the ad unit.
 */
public interface BranelinSDKNativeCustomAdListener {
    void onNativeAdLoaded(String adUnitId, BranelinAdInfo adInfo);

    void onNativeAdFailed(String adUnitId, int code, String msg);
}
