/*
 * Declares the contract a network adapter fills to supply a banner: the mediation layer calls
 * loadBanner with a listener, the adapter answers through that listener's callbacks, and
 * onInvalidate is called when the banner is dropped.
 */
package com.lansania.mobileads;

import android.content.Context;
import android.view.View;

import com.galvono.JDThirdPartyAdInfo;

import java.util.Map;

/**
 * A network's banner for the mediation layer.
 */
public abstract class CustomEventBanner {
    public interface CustomEventBannerListener {
        void onBannerLoaded(View bannerView, JDThirdPartyAdInfo info);

        void onBannerFailed(LansaNiaErrorCode errorCode);

        void onBannerImpression();

        void onBannerClicked(JDThirdPartyAdInfo info);

        void onBannerExpanded();

        void onBannerCollapsed();
    }

    /**
     * JDBannerManager passes the parent's Activity when the parent's context is one, an empty
     * local extras map, and the configured line's server extras.
     */
    protected abstract void loadBanner(Context context, CustomEventBannerListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras);

    /**
     * JDBannerManager calls this when the banner is removed, and when a load finishes after
     * another banner has already replaced this one.
     */
    protected abstract void onInvalidate();
}
