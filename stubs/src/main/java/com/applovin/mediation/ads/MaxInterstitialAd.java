/* Stand-in for AppLovin MAX 11.x, not the real SDK: only the members the adapters call, serving no real ads. */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.StandInAds;
import com.applovin.sdk.AppLovinSdk;

public class MaxInterstitialAd {
    private final String adUnitId;
    private final Activity activity;
    private MaxAdListener listener;
    private MaxAd loaded;

    public MaxInterstitialAd(String adUnitId, AppLovinSdk sdk, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandInAds.load(adUnitId, MaxAdFormat.INTERSTITIAL, new StandInAds.Result() {
            public void loaded(MaxAd ad) {
                loaded = ad;
                listener.onAdLoaded(ad);
            }

            public void failed(MaxError error) {
                listener.onAdLoadFailed(adUnitId, error);
            }
        });
    }

    public boolean isReady() {
        return loaded != null;
    }

    /**
     * No screen is shown: displayed, the optional click and hidden fire in one main-loop turn,
     * while MAX calls hidden only once the user closes the ad.
     */
    public void showAd() {
        final MaxAd ad = loaded;
        loaded = null;
        StandInAds.post(new Runnable() {
            public void run() {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    listener.onAdDisplayFailed(ad, StandInAds.error(StandInAds.DISPLAY_FAILED, "Activity is gone"));
                    return;
                }
                listener.onAdDisplayed(ad);
                if (StandInAds.clickOnShow) {
                    listener.onAdClicked(ad);
                }
                listener.onAdHidden(ad);
            }
        });
    }

    public void destroy() {
        loaded = null;
    }
}
