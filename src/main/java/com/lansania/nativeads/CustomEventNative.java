package com.lansania.nativeads;

import android.content.Context;

import com.galvono.JDThirdPartyAdInfo;

import java.util.Map;

/**
 * A network's native ad for the mediation layer.
 */
public abstract class CustomEventNative {
    public interface CustomEventNativeListener {
        void onNativeAdLoaded(BaseNativeAd nativeAd, JDThirdPartyAdInfo info);

        void onNativeAdFailed(NativeErrorCode errorCode);
    }

    protected abstract void loadNativeAd(Context context, CustomEventNativeListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras);

    /** The mediation layer's way in, from the splash as well as the native units. */
    public void load(Context context, CustomEventNativeListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        loadNativeAd(context, listener, localExtras, serverExtras);
    }
}
