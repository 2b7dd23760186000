/*
 * Adapts AppLovin Max rewarded ads to the LansaNia rewarded video manager. loadWithSdkInitialized
 * validates the server extras, gets the MaxRewardedAd for the placement, attaches a listener and
 * starts the load. The listener turns each Max callback into a static LansaNiaRewardedVideoManager
 * call keyed by this class and the current placementId. hasVideoAvailable and showVideo depend on
 * the Max ad being ready, and onInvalidate destroys it. Each video start also updates two running
 * totals kept in preferences, a start count and a revenue sum, which are attached to the start
 * event.
 */
package com.mopub.mobileads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.lansania.common.LansaNiaReward;
import com.lansania.common.LifecycleListener;
import com.lansania.mobileads.CustomEventRewardedVideo;
import com.lansania.mobileads.LansaNiaErrorCode;
import com.lansania.mobileads.LansaNiaRewardedVideoManager;
import com.galvono.JDThirdPartyAdInfo;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;

import java.text.DecimalFormat;
import java.util.Map;

/**
 * A custom event for Max rewarded videos.
 */
public class MaxRewardedVideoCustomEvent extends CustomEventRewardedVideo {
    private final String TAG = "LManager";
    private final String CLASSNAME = "MaxRewardedVideoCustomEvent ";

    /**
     * Stays null until a load gets as far as MaxRewardedAd.getInstance, so availability and show
     * checks must handle null.
     */
    private MaxRewardedAd rewardedAd;
    /**
     * Set during loadWithSdkInitialized and used as the key in every manager callback and by
     * getAdNetworkId; failure reports sent before it is read carry whatever value an earlier load
     * left.
     */
    private String placementId;


    /*
     * CustomEventRewardedVideo implementation
     */
    @Override
    protected boolean hasVideoAvailable() {
        return rewardedAd != null && rewardedAd.isReady();
    }

    @Override
    protected void showVideo() {
        // If the ad is missing or not ready the call does nothing and no callback is sent.
        if (rewardedAd != null && rewardedAd.isReady()) {
            rewardedAd.showAd();
        }
    }


    /*
     * Abstract methods from CustomEventRewardedVideo
     */
    @Override
    protected boolean checkAndInitializeSdk(final Activity activity,
                                            final Map<String, Object> localExtras,
                                            final Map<String, String> serverExtras) throws Exception {
        // The extras are not read; this returns true only if an earlier load stored a placement id
        // that is not blank.
        return placementId != null && placementId.trim().length() != 0;
    }

    @Override
    protected void loadWithSdkInitialized(final Activity activity,
                                          final Map<String, Object> localExtras,
                                          final Map<String, String> serverExtras) throws Exception {
        LogUtil.d(TAG, "MaxRewardedAd---loadWithSdkInitialized");

        // Empty extras, a missing "placement_id" key and an empty value all fail the same way with
        // INTERNAL_ERROR.
        if (serverExtras.size() == 0) {
            LansaNiaRewardedVideoManager.onRewardedVideoLoadFailure(
                    MaxRewardedVideoCustomEvent.class,
                    placementId,
                    LansaNiaErrorCode.INTERNAL_ERROR);
            return;
        }

        if (!serverExtras.containsKey("placement_id")) {
            LansaNiaRewardedVideoManager.onRewardedVideoLoadFailure(
                    MaxRewardedVideoCustomEvent.class,
                    placementId,
                    LansaNiaErrorCode.INTERNAL_ERROR);
            return;
        }


        placementId = serverExtras.get("placement_id");
        // Only an empty string is rejected here; a value of spaces passes and is used as is.
        if (placementId == null || placementId.length() == 0) {
            LansaNiaRewardedVideoManager.onRewardedVideoLoadFailure(
                    MaxRewardedVideoCustomEvent.class,
                    placementId,
                    LansaNiaErrorCode.INTERNAL_ERROR);
            return;
        }

        final AppLovinSdk sdk = MaxAdapterConfiguration.getSdk();
        // Without the shared AppLovinSdk instance the load fails with UNSPECIFIED carrying
        // "AppLovinSdk is null".
        if (null == sdk) {//初始化失败
            LansaNiaErrorCode lansaniaErrorCode = LansaNiaErrorCode.UNSPECIFIED;
            lansaniaErrorCode.modifyMessage("AppLovinSdk is null");
            LansaNiaRewardedVideoManager.onRewardedVideoLoadFailure(
                    MaxRewardedVideoCustomEvent.class, placementId,
                    lansaniaErrorCode);
            return;
        }

        // Max keeps one rewarded ad object per placement id, and a null result is reported as
        // VIDEO_NOT_AVAILABLE.
        rewardedAd = MaxRewardedAd.getInstance(placementId, sdk, activity);
        LogUtil.d(TAG, "MaxRewardedAd---loadWithSdkInitialized---1");
        if (rewardedAd == null) {//加载失败
            LansaNiaRewardedVideoManager.onRewardedVideoLoadFailure(
                    MaxRewardedVideoCustomEvent.class,
                    placementId,
                    LansaNiaErrorCode.VIDEO_NOT_AVAILABLE);
            return;
        }
        LogUtil.d(TAG, "MaxRewardedAd---loadWithSdkInitialized---2");
        // The listener is attached before loadAd so that the load result always has a receiver.
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(final MaxAd maxAd) {

                LogUtil.i(TAG, CLASSNAME + "onAdLoaded adNetwork:" + maxAd.getNetworkName() + " adPlacementId:" + maxAd.getNetworkPlacement());
                LansaNiaRewardedVideoManager.onRewardedVideoLoadSuccess(
                        MaxRewardedVideoCustomEvent.class,
                        placementId,
                        getAdInfo(maxAd));
            }

            @Override
            public void onAdDisplayed(final MaxAd maxAd) {
                LogUtil.i(TAG, CLASSNAME + "onAdDisplayed adNetwork:" + maxAd.getNetworkName() + " adPlacementId:" + maxAd.getNetworkPlacement() + " adRevenue:" + maxAd.getRevenue());
                // The displayed ad and activity are passed to GPLogRevenueManager to record
                // revenue when the ad is shown.
                GPLogRevenueManager.getInstance().logFirebaseRevenueEvent(activity, maxAd);
            }

            @Override
            public void onAdHidden(final MaxAd maxAd) {
                LogUtil.i(TAG, CLASSNAME + "onAdHidden adNetwork:" + maxAd.getNetworkName() + " adPlacementId:" + maxAd.getNetworkPlacement());

                // Hiding the ad is reported to the manager as the video being closed.
                LansaNiaRewardedVideoManager.onRewardedVideoClosed(
                        MaxRewardedVideoCustomEvent.class,
                        placementId,
                        getAdInfo(maxAd));
            }

            @Override
            public void onAdClicked(final MaxAd maxAd) {
                LogUtil.i(TAG, CLASSNAME + "onAdClicked adNetwork:" + maxAd.getNetworkName() + " adPlacementId:" + maxAd.getNetworkPlacement());

                LansaNiaRewardedVideoManager.onRewardedVideoClicked(
                        MaxRewardedVideoCustomEvent.class,
                        placementId,
                        getAdInfo(maxAd));
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError maxError) {
                LogUtil.i(TAG, CLASSNAME + "onAdLoadFailed:errorCode:" + maxError.getCode() + " errorMSg:" + maxError.getMessage());

                // Load failures go out as UNSPECIFIED with a message that joins the Max code and
                // text with the mediated network's code and text.
                LansaNiaErrorCode lansaniaErrorCode = LansaNiaErrorCode.UNSPECIFIED;
                lansaniaErrorCode.modifyMessage("code:" + maxError.getCode() + "---message:" + maxError.getMessage() + "---networkErrorCode:" + maxError.getMediatedNetworkErrorCode() + "---networkMsg:" + maxError.getMediatedNetworkErrorMessage());
                LansaNiaRewardedVideoManager.onRewardedVideoLoadFailure(
                        MaxRewardedVideoCustomEvent.class,
                        placementId,
                        lansaniaErrorCode);
            }

            @Override
            public void onAdDisplayFailed(final MaxAd maxAd, final MaxError maxError) {
                LogUtil.i(TAG, CLASSNAME + "onAdDisplayFailed:errorCode:" + maxError.getCode() + " errorMSg:" + maxError.getMessage() + " adNetwork:" + maxAd.getNetworkName() + " adPlacementId:" + maxAd.getNetworkPlacement());

                LansaNiaErrorCode lansaniaErrorCode = LansaNiaErrorCode.UNSPECIFIED;
                lansaniaErrorCode.modifyMessage("code:" + maxError.getCode() + "---message:" + maxError.getMessage() + "---networkErrorCode:" + maxError.getMediatedNetworkErrorCode() + "---networkMsg:" + maxError.getMediatedNetworkErrorMessage());
                // A display failure is reported as a playback error rather than a load failure.
                LansaNiaRewardedVideoManager.onRewardedVideoPlaybackError(
                        MaxRewardedVideoCustomEvent.class,
                        placementId,
                        lansaniaErrorCode);
            }

            @Override
            public void onRewardedVideoStarted(final MaxAd maxAd) {
                LogUtil.i(TAG, CLASSNAME + "onRewardedVideoStarted adNetwork:" + maxAd.getNetworkName() + " adPlacementId:" + maxAd.getNetworkPlacement());
                JDThirdPartyAdInfo jdThirdPartyAdInfo = getAdInfo(maxAd);
                // The start count is kept in preferences across sessions; on the first start it
                // goes from 0 to 1 and "1" is attached to the ad info.
                int totalRewardIndex = PreferencesUtil.getInt(activity, "max_totalRewardIndex", 0);
                totalRewardIndex++;
                PreferencesUtil.putInt(activity, "max_totalRewardIndex", totalRewardIndex);

                jdThirdPartyAdInfo.setTotalRewardIndex(String.valueOf(totalRewardIndex));
                LogUtil.i(TAG, CLASSNAME + "onRewardedVideoAdPlayStart totalRewardIndex:" + totalRewardIndex);
                double revenue = maxAd.getRevenue();
                // The revenue sum is stored as a float while the attached string keeps the double
                // sum; example: a stored 0.5 plus revenue 0.02 attaches about 0.52 and writes it
                // back as a float.
                double storedEcpmSum = PreferencesUtil.getFloat(activity, "max_totalEcpmSum", 0);
                double totalEcpmSum = storedEcpmSum + revenue;
                PreferencesUtil.putFloat(activity, "max_totalEcpmSum", (float) totalEcpmSum);

                jdThirdPartyAdInfo.setTotalEcpmSum(String.valueOf(totalEcpmSum));
                LogUtil.i(TAG, CLASSNAME + "onRewardedVideoAdPlayStart totalEcpmSum:" + totalEcpmSum);
                LansaNiaRewardedVideoManager.onRewardedVideoStarted(
                        MaxRewardedVideoCustomEvent.class,
                        placementId,
                        jdThirdPartyAdInfo);
            }

            @Override
            public void onRewardedVideoCompleted(final MaxAd maxAd) {
                // Completion is only logged; the reward is reported from onUserRewarded.
                LogUtil.i(TAG, CLASSNAME + "onRewardedVideoCompleted adNetwork:" + maxAd.getNetworkName() + " adPlacementId:" + maxAd.getNetworkPlacement());
            }

            @Override
            public void onUserRewarded(final MaxAd maxAd, final MaxReward maxReward) {
                LogUtil.i(TAG, CLASSNAME + "onUserRewarded adNetwork:" + maxAd.getNetworkName() + " adPlacementId:" + maxAd.getNetworkPlacement());

                // The reward is always reported as label "test" with amount 1, and the values in
                // maxReward are not used.
                LansaNiaRewardedVideoManager.onRewardedVideoCompleted(
                        MaxRewardedVideoCustomEvent.class,
                        placementId,
                        LansaNiaReward.success("test", 1),
                        getAdInfo(maxAd));
            }
        });

        LogUtil.d(TAG, "MaxRewardedAd---loadWithSdkInitialized---3");
        rewardedAd.loadAd();
    }

    @Override
    protected String getAdNetworkId() {
        return placementId;
    }

    @Override
    protected void onInvalidate() {
        if (rewardedAd != null) {
            rewardedAd.destroy();
        }
    }

    @Override
    protected LifecycleListener getLifecycleListener() {
        // No lifecycle listener is given, so this event does not take part in activity lifecycle
        // callbacks.
        return null;
    }

    /**
     * Builds the ad info for manager callbacks with revenue as the eCPM text at six decimals, e.g.
     * 0.0123456789 becomes "0.012346"; a null ad gives network "max", the placement id as network
     * placement, and "0.0".
     */
    private JDThirdPartyAdInfo getAdInfo(final MaxAd maxAd) {
        JDThirdPartyAdInfo adInfo;
        if (maxAd != null) {
            String ecpm = new DecimalFormat("0.000000").format(maxAd.getRevenue());
            adInfo = new JDThirdPartyAdInfo(maxAd.getNetworkName(),maxAd.getNetworkPlacement(), placementId);
            adInfo.setEcpm(ecpm);
        } else {
            adInfo = new JDThirdPartyAdInfo("max",placementId, placementId);
            adInfo.setEcpm("0.0");
        }

        return adInfo;
    }

}
