/*
 * Declares the contract a network adapter fills to supply an interstitial: load first and report
 * through the listener, then show on request, then release through onInvalidate.
 */
package com.lansania.mobileads;

import android.content.Context;

import com.galvono.JDThirdPartyAdInfo;

import java.util.Map;

/**
 * A network's interstitial for the mediation layer.
 */
public abstract class CustomEventInterstitial {
    public interface CustomEventInterstitialListener {
        void onInterstitialLoaded(JDThirdPartyAdInfo info);

        void onInterstitialFailed(LansaNiaErrorCode errorCode);

        void onInterstitialShown(JDThirdPartyAdInfo info);

        void onInterstitialDismissed(JDThirdPartyAdInfo info);

        void onInterstitialClicked(JDThirdPartyAdInfo info);
    }

    protected abstract void loadInterstitial(Context context, CustomEventInterstitialListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras);

    /**
     * LansaNiaInterstitial calls this only on a unit whose line was marked ready by an earlier
     * successful load.
     */
    protected abstract void showInterstitial();

    /**
     * LansaNiaInterstitial calls this after a dismissal, before the unit loads again and replaces
     * its event.
     */
    protected abstract void onInvalidate();
}
