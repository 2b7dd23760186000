/*
 * Adapts a Max interstitial to the mediation layer's interstitial contract. loadInterstitial
 * validates its inputs, builds a MaxInterstitialAd on the shared SDK with this object as listener,
 * and starts a load. showInterstitial later shows the ad if it is ready. The ad's callbacks become
 * CustomEventInterstitialListener calls carrying the placement id. The ad and listener fields link
 * these steps, so loadInterstitial must run first.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.lansania.mobileads.CustomEventInterstitial;
import com.lansania.mobileads.LansaNiaErrorCode;
import com.galvono.JDThirdPartyAdInfo;

import java.util.Map;

public class MaxInterstitialCustomEvent extends CustomEventInterstitial implements MaxAdListener {
    private final String TAG = "LManager";
    private final String CLASSNAME = "MaxInterstitialCustomEvent ";

    private static final String ZONE_ID_SERVER_EXTRAS_KEY = "placement_id";

    private String zoneId;
    private MaxInterstitialAd interstitialAd;
    private CustomEventInterstitial.CustomEventInterstitialListener listener;

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // Stored before any check, so the field holds the latest listener even when this load
        // fails early.
        this.listener = listener;

        // A non-Activity context or a null listener ends in ADAPTER_CONFIGURATION_ERROR, which is
        // reported only when a listener exists.
        if (context instanceof Activity && listener != null) {
            Log.d(TAG, CLASSNAME + "serverExtras:" + serverExtras);
            zoneId = serverExtras.get(ZONE_ID_SERVER_EXTRAS_KEY);
            // Unlike the banner, this checks the placement id before the SDK, so a missing id is
            // reported even when the SDK is also missing.
            if (zoneId == null) {
                listener.onInterstitialFailed(LansaNiaErrorCode.MISSING_AD_UNIT_ID);
                return;
            }

            AppLovinSdk sdk = MaxAdapterConfiguration.getSdk();
            if (sdk != null) {
                // The cast holds because of the instanceof check above.
                interstitialAd = new MaxInterstitialAd(zoneId, sdk, (Activity) context);
                interstitialAd.setListener(this);

                interstitialAd.loadAd();
            } else {
                // A missing SDK is reported as UNSPECIFIED with the message "AppLovinSdk is null",
                // not as a configuration error.
                LansaNiaErrorCode errorCodeStandard = LansaNiaErrorCode.UNSPECIFIED;
                errorCodeStandard.modifyMessage("AppLovinSdk is null");
                listener.onInterstitialFailed(errorCodeStandard);
            }
        } else {
            Log.e(TAG, CLASSNAME + "loadInterstitial listener is null");
            if (listener != null) {
                listener.onInterstitialFailed(LansaNiaErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
        }
    }

    @Override
    protected void showInterstitial() {
        Log.d(TAG, CLASSNAME + "showInterstitial");
        if (interstitialAd.isReady()) {
            interstitialAd.showAd();
        }
    }

    @Override
    protected void onInvalidate() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    @Override
    public void onAdLoaded(final MaxAd ad) {
        Log.d(TAG, CLASSNAME + "onAdLoaded adNetwork:" + ad.getNetworkName() + " adPlacementId:" + ad.getNetworkPlacement());
        if (null != listener) listener.onInterstitialLoaded(new JDThirdPartyAdInfo(ad.getNetworkName(), ad.getNetworkPlacement(), zoneId));
    }

    @Override
    public void onAdDisplayed(final MaxAd ad) {
        Log.d(TAG, CLASSNAME + "onAdDisplayed adNetwork:" + ad.getNetworkName() + " adPlacementId:" + ad.getNetworkPlacement());
        if (null != listener) listener.onInterstitialShown(new JDThirdPartyAdInfo(ad.getNetworkName(), ad.getNetworkPlacement(), zoneId));
    }

    @Override
    public void onAdHidden(final MaxAd ad) {
        Log.d(TAG, CLASSNAME + "onAdHidden adNetwork:" + ad.getNetworkName() + " adPlacementId:" + ad.getNetworkPlacement());
        if (null != listener) listener.onInterstitialDismissed(new JDThirdPartyAdInfo(ad.getNetworkName(), ad.getNetworkPlacement(), zoneId));
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        Log.d(TAG, CLASSNAME + "onAdClicked adNetwork:" + ad.getNetworkName() + " adPlacementId:" + ad.getNetworkPlacement());
        if (null != listener) listener.onInterstitialClicked(new JDThirdPartyAdInfo(ad.getNetworkName(), ad.getNetworkPlacement(), zoneId));
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        Log.d(TAG, CLASSNAME + "onAdLoadFailed errorCode:" + error.getCode() + " errorMsg:" + error.getMessage());
        if (null != listener) listener.onInterstitialFailed(toLansaNiaErrorCode(error.getCode(), error.getMessage(), error.getMediatedNetworkErrorCode(), error.getMediatedNetworkErrorMessage()));
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        Log.d(TAG, CLASSNAME + "onAdDisplayFailed errorCode:" + error.getCode() + " errorMsg:" + error.getMessage());
        if (null != listener) listener.onInterstitialFailed(toLansaNiaErrorCode(error.getCode(), error.getMessage(), error.getMediatedNetworkErrorCode(), error.getMediatedNetworkErrorMessage()));
    }

    /**
     * Always returns UNSPECIFIED, with a message that joins the code, the message, the mediated
     * network code and the mediated network message, each labelled and separated by "---".
     */
    private static LansaNiaErrorCode toLansaNiaErrorCode(int errorCode, String msg, int networkErrorCode, String networkMsg) {
        LansaNiaErrorCode errorCodeStandard = LansaNiaErrorCode.UNSPECIFIED;
        errorCodeStandard.modifyMessage("code:" + errorCode + "---message:" + msg + "---networkErrorCode:" + networkErrorCode + "---networkMsg:" + networkMsg);
        return errorCodeStandard;
    }
}
