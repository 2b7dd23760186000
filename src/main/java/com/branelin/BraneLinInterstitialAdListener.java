package com.branelin;

/**
 * The game's interstitial callbacks, each for the game entry that last asked for a show.
 */
public interface BraneLinInterstitialAdListener {
    void onInterstitialLoaded(String gameEntry, BranelinAdInfo adInfo);

    void onInterstitialFailed(String gameEntry, int code, String msg);

    void onInterstitialShown(String gameEntry, BranelinAdInfo adInfo);

    void onInterstitialClicked(String gameEntry, BranelinAdInfo adInfo);

    void onInterstitialDismissed(String gameEntry, BranelinAdInfo adInfo);
}
