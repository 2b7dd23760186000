/* Stand-in for AppLovin MAX 11.x, not the real SDK: only the members the adapters call, serving no real ads. */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.StandInAds;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> INSTANCES = new HashMap<>();
    private final String adUnitId;
    private Activity activity;
    private MaxRewardedAdListener listener;
    private MaxAd loaded;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** One ad object per ad unit id, as in MAX; it shows in the Activity of the latest call. */
    public static synchronized MaxRewardedAd getInstance(String adUnitId, AppLovinSdk sdk, Activity activity) {
        MaxRewardedAd ad = INSTANCES.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            INSTANCES.put(adUnitId, ad);
        }
        ad.activity = activity;
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandInAds.load(adUnitId, MaxAdFormat.REWARDED, new StandInAds.Result() {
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

    public void showAd() {
        final MaxAd ad = loaded;
        loaded = null;
        final MaxRewardedAdListener l = listener;
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            StandInAds.post(new Runnable() {
                public void run() {
                    l.onAdDisplayFailed(ad, StandInAds.error(StandInAds.DISPLAY_FAILED, "Activity is gone"));
                }
            });
            return;
        }
        // Nothing is played: displayed, started, completed, the reward and hidden fire back to
        // back in one turn, so every show rewards, while MAX rewards after the video and hides on
        // close.
        StandInAds.post(new Runnable() {
            public void run() {
                l.onAdDisplayed(ad);
                l.onRewardedVideoStarted(ad);
                if (StandInAds.clickOnShow) {
                    l.onAdClicked(ad);
                }
                l.onRewardedVideoCompleted(ad);
                l.onUserRewarded(ad, new MaxReward() {
                });
                l.onAdHidden(ad);
            }
        });
    }

    public void destroy() {
        loaded = null;
        synchronized (MaxRewardedAd.class) {
            INSTANCES.remove(adUnitId);
        }
    }
}
