package com.branelin;

/**
 * The game's native ad callbacks, each for the game entry the ad was shown for.
 */
public interface BranelinSDKNativeAdListener {
    void onNativeAdClicked(String entryName);

    void onNativeAdDismissed(String entryName);

    void onNativeAdDidShown(String entryName);
}
