/*
 * Callbacks for the game's splash ad, from load or load failure through show, click and dismissal.
 */
package com.branelin;

/**
 * The game's splash ad callbacks.
 */
public interface BraneLinSplashAdListener {
    void onSplashAdLoaded(BranelinAdInfo adInfo);

    void onSplashAdFailed(int code, String msg);

    void onSplashAdShown(BranelinAdInfo adInfo);

    void onSplashAdClicked(BranelinAdInfo adInfo);

    void onSplashAdDismissed(BranelinAdInfo adInfo);
}
