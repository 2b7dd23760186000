/*
 * Base for a loaded native ad: subclasses store the network's view and fire impression and click
 * news, and at most one listener receives that news.
 */
package com.lansania.nativeads;

import android.view.View;

/**
 * A loaded native ad: the view its network made, and its impression and click news for whoever
 * shows it.
 */
public abstract class BaseNativeAd {
    public interface NativeEventListener {
        void onAdImpressed();

        void onAdClicked();
    }

    /**
     * Set only by subclasses through setNativeAdView. It is null until a subclass sets it.
     */
    private View nativeAdView;
    private NativeEventListener eventListener;

    public abstract void prepare(View view);

    public abstract void clear(View view);

    public abstract void destroy();

    protected void setNativeAdView(View view) {
        nativeAdView = view;
    }

    public View getNativeAdView() {
        return nativeAdView;
    }

    /**
     * Setting a listener replaces the earlier one. Passing null stops further news.
     */
    public void setNativeEventListener(NativeEventListener listener) {
        eventListener = listener;
    }

    protected void notifyAdImpressed() {
        // News fired while no listener is set is dropped, not queued.
        if (eventListener != null) {
            eventListener.onAdImpressed();
        }
    }

    protected void notifyAdClicked() {
        if (eventListener != null) {
            eventListener.onAdClicked();
        }
    }
}
