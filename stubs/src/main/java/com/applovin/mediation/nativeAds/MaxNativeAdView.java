/* Stand-in for AppLovin MAX 11.x, not the real SDK: only the members the adapters call, serving no real ads. */
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;

/** The binder's layout filled with the ad's assets, or for a template a plain labelled view. */
public class MaxNativeAdView extends FrameLayout {
    private final MaxNativeAdViewBinder binder;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        this.binder = binder;
        if (binder != null) {
            LayoutInflater.from(context).inflate(binder.layoutResourceId, this, true);
        } else {
            TextView label = new TextView(context);
            label.setId(View.generateViewId());
            label.setBackgroundColor(Color.DKGRAY);
            label.setTextColor(Color.WHITE);
            addView(label);
        }
    }

    void render(final MaxAd ad, final MaxNativeAdListener listener) {
        View cta = this;
        if (binder == null) {
            ((TextView) getChildAt(0)).setText("Ad: " + ad.getNetworkPlacement());
        } else {
            ((TextView) findViewById(binder.titleId)).setText("Ad: " + ad.getNetworkPlacement());
            ((TextView) findViewById(binder.bodyId)).setText(ad.getFormat() + " ad");
            ((TextView) findViewById(binder.advertiserId)).setText(ad.getNetworkName());
            ((TextView) findViewById(binder.callToActionId)).setText("Open");
            cta = findViewById(binder.callToActionId);
        }
        cta.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNativeAdClicked(ad);
            }
        });
    }
}
