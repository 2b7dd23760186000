/*
 * Loads native ads from AppLovin Max for the LansaNia native ad layer, either as a Max-supplied
 * template view or rendered into an app layout, depending on the server extras. loadNativeAd
 * checks the context and placement id, then builds one of two inner BaseNativeAd wrappers and
 * starts its load at once. Each wrapper owns a MaxNativeAdLoader whose listener passes the loaded
 * MaxNativeAdView to setNativeAdView and reports the wrapper to the CustomEventNativeListener.
 * Each wrapper keeps the last loaded MaxAd so a later load or destroy() can free it through the
 * same loader. The template path also reads and then resets a shared width held by
 * JDNativeManager.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.applovin.sdk.AppLovinSdk;
import com.lansania.nativeads.BaseNativeAd;
import com.lansania.nativeads.CustomEventNative;
import com.lansania.nativeads.JDNativeManager;
import com.lansania.nativeads.NativeErrorCode;
import com.galvono.JDThirdPartyAdInfo;

import java.util.Map;

/**
 * Custom event that loads Max native ads, either as templates or with a custom layout.
 */
public class MaxNativeCustomEvent extends CustomEventNative {
    private final String TAG = "LManager";
    private final String CLASSNAME = "MaxNativeCustomEvent ";

    /**
     * Both fields are overwritten on every loadNativeAd call and are then only read to choose and
     * build the wrapper.
     */
    private String adUnitId;
    private boolean isTemplate = false;


    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(Context context, float dpValue){
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void loadNativeAd(final Context context,
                                final CustomEventNativeListener customEventNativeListener,
                                final Map<String, Object> localExtras,
                                final Map<String, String> serverExtras) {
        // Only an Activity context is accepted; any other context fails with a configuration error
        // before the extras are read.
        if (!(context instanceof Activity)) {
            Log.e(TAG,"MaxInterstitialCustomEvent loadInterstitial listener is null");
            if (customEventNativeListener != null) {
                customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
            }
            return;
        }
        Log.d(TAG,"loadNativeAd Requesting max Interstitial with serverExtras: " + serverExtras + ", localExtras: " + localExtras);

        adUnitId = serverExtras.get("placement_id");
        // parseBoolean yields true only for "true" in any letter case, so a missing or other value
        // takes the custom-layout path.
        isTemplate = Boolean.parseBoolean(serverExtras.get("isTemplate"));
        // A missing placement id ends the load as an empty response and no loader is created.
        if (adUnitId == null) {
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.EMPTY_AD_RESPONSE);
            return;
        }
        if (isTemplate) {
            Log.d(TAG,CLASSNAME + "isTemplate ad");
            // The wrapper is built and its load starts at once; nothing here keeps a reference to
            // it, and it reaches the listener only through the load callback.
            MaxExpressNativeAd maxExpressNativeAd = new MaxExpressNativeAd(context, adUnitId, customEventNativeListener);
            maxExpressNativeAd.createNativeAd();
        } else {
            Log.d(TAG,CLASSNAME + "not isTemplate ad");
            MaxCustomNativeAd maxCustomNativeAd = new MaxCustomNativeAd(context, customEventNativeListener, adUnitId);
            maxCustomNativeAd.createNativeAdLoader();
        }
    }


    /**
     * Template flavour: loadAd is called without a view, so Max supplies the MaxNativeAdView that
     * is then sized and handed on.
     */
    class MaxExpressNativeAd extends BaseNativeAd {
        private Context context;
        private CustomEventNativeListener listener;
        private MaxAd nativeAd;
        private String placementId;
        private MaxNativeAdLoader nativeAdLoader;

        public MaxExpressNativeAd(Context context, String placementId, CustomEventNativeListener listener) {
            this.context = context;
            this.placementId = placementId;
            this.listener = listener;
        }

        public void createNativeAd() {
            // The loader is made from the placement id and context only, so this path does not
            // need MaxAdapterConfiguration.getSdk(), unlike the custom path.
            nativeAdLoader = new MaxNativeAdLoader(placementId, context);
            nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
                @Override
                public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
                    Log.d(TAG,CLASSNAME + "MaxExpressNativeAd onNativeAdLoaded");
                    // Save ad for cleanup
                    if (nativeAd != null) {
                        // Each new load frees the previously held ad, so at most one MaxAd is kept
                        // for destroy().
                        nativeAdLoader.destroy(nativeAd);
                    }
                    nativeAd = ad;


                    int customWidth;

                    // A configured width of at most 1dp means full screen width
                    if (JDNativeManager.getNativeWidth() <= 1)
                        customWidth = getScreenWidth(MaxExpressNativeAd.this.context);
                    else
                        customWidth = dp2px(MaxExpressNativeAd.this.context, JDNativeManager.getNativeWidth());

                    Log.d(TAG,CLASSNAME + "customWidth：" + customWidth);
                    // Example: a configured width of 300 at density 2.0 gives 600 px wide with
                    // wrap-content height; a configured width of 0 gives the full screen width.
                    nativeAdView.setLayoutParams(new LinearLayout.LayoutParams(customWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
                    setNativeAdView(nativeAdView);

                    if (listener != null) {
                        // The ad info carries the serving network's name and placement together
                        // with this Max placement id.
                        listener.onNativeAdLoaded(MaxExpressNativeAd.this, new JDThirdPartyAdInfo(ad.getNetworkName(),ad.getNetworkPlacement(), placementId));
                    }
                    Log.d(TAG,CLASSNAME + "JDNativeManager.getNativeWidth():" + JDNativeManager.getNativeWidth());
                    // An impression is reported only if a width other than -1 was set before this
                    // load; a load that finds -1 still shows at full screen width but reports no
                    // impression.
                    if (JDNativeManager.getNativeWidth() != -1) {
                        notifyAdImpressed();
                    }
                    // Resetting to -1 means the next load uses full screen width and reports no
                    // impression unless a new width is set first.
                    JDNativeManager.setNativeWidth(-1);
                }

                @Override
                public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
                    Log.d(TAG,CLASSNAME + "MaxExpressNativeAd onNativeAdLoadFailed code:" + error.getCode() + " msg:" + error.getMessage());
                    NativeErrorCode nativeErrorCode = NativeErrorCode.UNSPECIFIED;
                    nativeErrorCode.modifyMessage("code:" + error.getCode() + "---message:" + error.getMessage() + "---networkErrorCode:" + error.getMediatedNetworkErrorCode() + "---networkMsg:" + error.getMediatedNetworkErrorMessage());
                    // The listener gets the code carrying Max's error.
                    listener.onNativeAdFailed(nativeErrorCode);
                }

                @Override
                public void onNativeAdClicked(MaxAd ad) {
                    Log.d(TAG,CLASSNAME + "MaxExpressNativeAd onNativeAdClicked");
                    // Clicks come from the Max loader callback and are forwarded through
                    // BaseNativeAd, so prepare and clear have nothing to register.
                    notifyAdClicked();
                }
            });
            nativeAdLoader.loadAd();
        }


        @Override
        public void prepare(View view) {
        }

        @Override
        public void clear(View view) {
        }

        @Override
        public void destroy() {
            // The last loaded ad is released through the loader that produced it, then the loader
            // itself.
            if (nativeAd != null) {
                nativeAdLoader.destroy(nativeAd);
            }
            if (nativeAdLoader != null) {
                nativeAdLoader.destroy();
            }
        }
    }

    /**
     * Custom-layout flavour: Max fills the app's view_native_ad layout through a view binder
     * instead of supplying its own template.
     */
    class MaxCustomNativeAd extends BaseNativeAd {
        private Context context;
        private CustomEventNativeListener listener;
        private MaxAd loadedNativeAd;
        private MaxNativeAdLoader nativeAdLoader;
        private String placementId;


        public MaxCustomNativeAd(Context context, CustomEventNativeListener listener, String placementId) {
            this.context = context;
            this.listener = listener;
            this.placementId = placementId;
        }

        public void createNativeAdLoader() {
            // This path needs the shared AppLovinSdk instance; if it is null the load fails with
            // UNSPECIFIED carrying "AppLovinSdk is null" and no loader is created.
            final AppLovinSdk sdk = MaxAdapterConfiguration.getSdk();
            if (null == sdk) {//初始化失败
                NativeErrorCode nativeErrorCode = NativeErrorCode.UNSPECIFIED;
                nativeErrorCode.modifyMessage("AppLovinSdk is null");
                listener.onNativeAdFailed(nativeErrorCode);
                return;
            }
            nativeAdLoader = new MaxNativeAdLoader(placementId, sdk, context);
            nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
                @Override
                public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
                    Log.d(TAG,CLASSNAME + "MaxCustomNativeAd onNativeAdLoaded");
                    // Clean up any pre-existing native ad to prevent memory leaks.
                    if (loadedNativeAd != null) {
                        // Freeing the earlier ad first keeps only the newest MaxAd for destroy().
                        nativeAdLoader.destroy(loadedNativeAd);
                    }
                    // Save ad for cleanup.
                    loadedNativeAd = ad;

                    setNativeAdView(nativeAdView);

                    if (listener != null) {
                        listener.onNativeAdLoaded(MaxCustomNativeAd.this, new JDThirdPartyAdInfo(ad.getNetworkName(), ad.getNetworkPlacement(), placementId));
                    }
                }

                @Override
                public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
                    Log.d(TAG,CLASSNAME + "MaxCustomNativeAd onNativeAdLoadFailed code:" + error.getCode() + " msg:" + error.getMessage());
                    NativeErrorCode nativeErrorCode = NativeErrorCode.UNSPECIFIED;
                    nativeErrorCode.modifyMessage("code:" + error.getCode() + "---message:" + error.getMessage() + "---networkErrorCode:" + error.getMediatedNetworkErrorCode() + "---networkMsg:" + error.getMediatedNetworkErrorMessage());
                    // As on the template path, the listener gets the code carrying Max's error.
                    listener.onNativeAdFailed(nativeErrorCode);
                }

                @Override
                public void onNativeAdClicked(MaxAd ad) {
                    Log.d(TAG,CLASSNAME + "MaxCustomNativeAd onNativeAdClicked");
                    notifyAdClicked();
                }
            });
            // Paid revenue is only logged here.
            nativeAdLoader.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(final MaxAd ad) {
                    Log.d(TAG,CLASSNAME + "MaxCustomNativeAd onAdRevenuePaid");
                }
            });
            // A fresh, empty view from createNativeAdView is passed to loadAd for Max to populate;
            // the view handed to setNativeAdView comes from the load callback.
            nativeAdLoader.loadAd(createNativeAdView());
        }


        public MaxNativeAdView createNativeAdView() {
            Log.d(TAG,CLASSNAME + "MaxCustomNativeAd createNativeAdView");
            // The binder maps view ids in view_native_ad to Max asset slots; the call-to-action
            // slot is bound to the ad_dislike view.
            final MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(R.layout.view_native_ad)
                    .setTitleTextViewId(R.id.ad_title)
                    .setBodyTextViewId(R.id.ad_desc)
                    .setAdvertiserTextViewId(R.id.ad_name)
                    .setIconImageViewId(R.id.ad_logo)
                    .setMediaContentViewGroupId(R.id.ad_image)
                    .setCallToActionButtonId(R.id.ad_dislike)
                    .build();
            return new MaxNativeAdView(binder, context);
        }

        @Override
        public void prepare(View view) {
        }


        @Override
        public void clear(View view) {
        }

        @Override
        public void destroy() {
            // Releases the last loaded ad through its own loader, then the loader itself.
            if (loadedNativeAd != null) {
                nativeAdLoader.destroy(loadedNativeAd);
            }
            if (nativeAdLoader != null) {
                nativeAdLoader.destroy();
            }
        }
    }


}
