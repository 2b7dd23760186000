/* Stand-in for AppLovin MAX 11.x, not the real SDK: only the members the adapters call, serving no real ads. */
package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.StandInAds;
import com.applovin.sdk.AppLovinSdk;

/** A banner: a plain labelled strip; tapping it is the ad's click. */
public class MaxAdView extends TextView {
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAd loaded;

    /**
     * The sdk argument is ignored, and the view is a fixed grey strip reading Ad rather than
     * rendered ad content as in MAX.
     */
    public MaxAdView(String adUnitId, AppLovinSdk sdk, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.DKGRAY);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loaded != null && listener != null) {
                    listener.onAdClicked(loaded);
                }
            }
        });
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandInAds.load(adUnitId, MaxAdFormat.BANNER, new StandInAds.Result() {
            public void loaded(MaxAd ad) {
                loaded = ad;
                if (listener != null) {
                    listener.onAdLoaded(ad);
                }
            }

            public void failed(MaxError error) {
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, error);
                }
            }
        });
    }

    public void destroy() {
        loaded = null;
        listener = null;
    }
}
