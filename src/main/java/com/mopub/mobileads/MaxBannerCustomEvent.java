/*
 * Adapts a Max banner view to the mediation layer's banner contract. loadBanner checks the
 * context, the shared SDK and the placement id, then creates a MaxAdView with this object as its
 * listener and starts a load. The view's callbacks are translated into CustomEventBannerListener
 * calls carrying a JDThirdPartyAdInfo. The listener, ad unit id and view are fields set during
 * loadBanner, so the callbacks and onInvalidate depend on it having run.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.lansania.mobileads.AdViewController;
import com.lansania.mobileads.CustomEventBanner;
import com.lansania.mobileads.LansaNiaErrorCode;
import com.galvono.JDThirdPartyAdInfo;

import java.util.Map;

public class MaxBannerCustomEvent extends CustomEventBanner implements MaxAdViewAdListener {
    private final String TAG = "LManager";
    private final String CLASSNAME = "MaxBannerCustomEvent ";

    private static final String AD_PLACEMENTID = "placement_id";
    private String adUnitId;

    private MaxAdView adView;
    private CustomEventBannerListener customEventBannerListener;

    @Override
    protected void loadBanner(final Context context, final CustomEventBannerListener customEventBannerListener, final Map<String, Object> localExtras, final Map<String, String> serverExtras) {
        // With a non-Activity context or a null listener, the code below only logs, and no failure
        // is reported to any listener.
        if (null != customEventBannerListener && context instanceof Activity) {
            this.customEventBannerListener = customEventBannerListener;

            final AppLovinSdk sdk = MaxAdapterConfiguration.getSdk();
            // The SDK check comes before the placement id check, so a missing SDK is reported as a
            // configuration error even when the id is also absent.
            if (null == sdk) {
                Log.e(TAG, CLASSNAME + "Max instance is null likely because no Max SDK key is available. Failing ad request.");
                if (null != customEventBannerListener) {
                    customEventBannerListener.onBannerFailed(LansaNiaErrorCode.ADAPTER_CONFIGURATION_ERROR);
                }
                return;
            }

            // Only a missing key fails here; an empty string is passed on to the view.
            adUnitId = serverExtras.get(AD_PLACEMENTID);
            if (adUnitId == null) {
                customEventBannerListener.onBannerFailed(LansaNiaErrorCode.MISSING_AD_UNIT_ID);
                return;
            }

            adView = new MaxAdView(adUnitId, sdk, context);

            // The listener is attached before loadAd so that load callbacks reach this object.
            adView.setListener(this);

            // FrameLayout.LayoutParams takes pixels, so the view is 320 by 50 pixels, not
            // density-independent units.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(320, 50);
            adView.setLayoutParams(layoutParams);

            adView.loadAd();

            AdViewController.setShouldHonorServerDimensions(adView);
        } else {
            Log.e(TAG, CLASSNAME + "Unable to request Max banner. Invalid context provided");
        }
    }

    @Override
    protected void onInvalidate() {
        // adView is null if loadBanner returned before creating it.
        if (null != adView) adView.destroy();
    }

    @Override
    public void onAdLoaded(final MaxAd ad) {
        Log.d(TAG, CLASSNAME + "Max Banner onAdLoaded adNetwork:" + ad.getNetworkName() + " adPlacementId:" + ad.getNetworkPlacement());
        if (null != customEventBannerListener) {
            // Hands over the view itself, not the MaxAd. The info combines the serving network's
            // name and placement with the configured ad unit id.
            customEventBannerListener.onBannerLoaded(adView, new JDThirdPartyAdInfo(ad.getNetworkName(), ad.getNetworkPlacement(), adUnitId));
        }
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        Log.e(TAG, CLASSNAME + "onAdLoadFailed errorCode:" + error.getCode() + " errorMsg:" + error.getMessage());
        if (null != customEventBannerListener) {
            customEventBannerListener.onBannerFailed(toLansaNiaErrorCode(error.getCode(), error.getMessage(), error.getMediatedNetworkErrorCode(), error.getMediatedNetworkErrorMessage()));
        }
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        Log.e(TAG, CLASSNAME + "onAdDisplayFailed errorCode:" + error.getCode() + " errorMsg:" + error.getMessage());
        if (null != customEventBannerListener) {
            customEventBannerListener.onBannerFailed(toLansaNiaErrorCode(error.getCode(), error.getMessage(), error.getMediatedNetworkErrorCode(), error.getMediatedNetworkErrorMessage()));
        }
    }

    @Override
    public void onAdDisplayed(final MaxAd ad) {
        Log.d(TAG, CLASSNAME + "onAdDisplayed adNetwork:" + ad.getNetworkName() + " adPlacementId:" + ad.getNetworkPlacement());
        if (null != customEventBannerListener) {
            customEventBannerListener.onBannerImpression();
        }
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        Log.d(TAG, CLASSNAME + "onAdClicked adNetwork:" + ad.getNetworkName() + " adPlacementId:" + ad.getNetworkPlacement());
        if (null != customEventBannerListener) {
            customEventBannerListener.onBannerClicked(new JDThirdPartyAdInfo(ad.getNetworkName(), ad.getNetworkPlacement(), adUnitId));
        }
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
        Log.d(TAG, CLASSNAME + "Max Banner onAdExpanded adNetwork:" + ad.getNetworkName() + " adPlacementId:" + ad.getNetworkPlacement());
        if (null != customEventBannerListener) {
            customEventBannerListener.onBannerExpanded();
        }
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
        Log.d(TAG, CLASSNAME + "Max Banner onAdCollapsed adNetwork:" + ad.getNetworkName() + " adPlacementId:" + ad.getNetworkPlacement());
        if (null != customEventBannerListener) {
            customEventBannerListener.onBannerCollapsed();
        }
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        Log.d(TAG, CLASSNAME + "onAdHidden adNetwork:" + ad.getNetworkName() + " adPlacementId:" + ad.getNetworkPlacement());
    }

    /**
     * Always returns UNSPECIFIED after setting its message from the four values. Example: code 7,
     * message "m", network code 0 and a null network message give
     * "code:7---message:m---networkErrorCode:0---networkMsg:null".
     */
    private static LansaNiaErrorCode toLansaNiaErrorCode(int errorCode, String msg, int networkErrorCode, String networkMsg) {
        LansaNiaErrorCode errorCodeStandard = LansaNiaErrorCode.UNSPECIFIED;
        errorCodeStandard.modifyMessage("code:" + errorCode + "---message:" + msg + "---networkErrorCode:" + networkErrorCode + "---networkMsg:" + networkMsg);
        return errorCodeStandard;
    }
}
