/*
 * Keeps one splash ad, taken from the first configured unit and loaded as a LansaNia.Waterfall of
 * native ads once both setAdUnits and init have been called; whichever of the two comes second
 * starts the load. showSplash adds the loaded ad's view over the whole FrameLayout, and a task
 * scheduled SHOW_MILLIS later takes it off, destroys the ad, reports the dismissal and loads a
 * fresh splash. Each step is told to adListener and reported through AdEventReporter.
 */
package com.lansania.splashads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.branelin.BraneLinSplashAdListener;
import com.galvono.AdEventReporter;
import com.galvono.JDAdMasterManager;
import com.galvono.JDThirdPartyAdInfo;
import com.lansania.common.LansaNia;
import com.lansania.nativeads.BaseNativeAd;
import com.lansania.nativeads.CustomEventNative;
import com.lansania.nativeads.NativeErrorCode;
import com.lansania.network.AdResponse;
import com.valderia.core.utils.app.ThreadUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/**
 * The splash ad: the configured splash unit (a native ad) loads once init has been called and the
 * configuration is known; showSplash fills the game's FrameLayout with it for SHOW_MILLIS, then
 * takes it off. adListener hears each step.
 */
public class JDSplashManager {
    /**
     * How long a shown splash stays on screen, in milliseconds.
     */
    public static final long SHOW_MILLIS = 5000;
    public static BraneLinSplashAdListener adListener;
    /**
     * The first configured unit, or null when none is configured; later units are ignored.
     */
    private static JSONObject unitConfig;
    private static Context initContext;
    /**
     * The splash now loading, ready or shown; it is set to null when a shown splash is dismissed.
     */
    private static Splash splash;

    public static void setAdUnits(List<JSONObject> units) {
        unitConfig = units.isEmpty() ? null : units.get(0);
        if (initContext != null) {
            load();
        }
    }

    public static void init(Context context, FrameLayout frameLayout) {
        initContext = context;
        if (unitConfig != null) {
            load();
        }
    }

    private static void load() {
        // A splash not yet shown that already has a current line is left alone, so repeated
        // setAdUnits or init calls do not restart a load in progress.
        if (unitConfig == null || (splash != null && splash.view == null && splash.current != null)) {
            return;
        }
        // A new Splash replaces any earlier one, including one whose every line failed.
        splash = new Splash(unitConfig);
        splash.start();
    }

    public static boolean hasSplash() {
        // True for a splash that is loaded but not yet shown; view is set on show and never
        // cleared, so each Splash shows at most once.
        return splash != null && splash.ready != null && splash.view == null;
    }

    public static void showSplash(Context context, FrameLayout frameLayout) {
        if (!hasSplash()) {
            AdEventReporter.logError("JDSplashManager no splash ready");
            if (adListener != null) {
                // The failure is told with NETWORK_NO_FILL's code, so the game hears it on the
                // same path as a failed load.
                adListener.onSplashAdFailed(NativeErrorCode.NETWORK_NO_FILL.getIntCode(), "no splash ready");
            }
            return;
        }
        splash.show(frameLayout);
    }

    private static class Splash extends LansaNia.Waterfall implements CustomEventNative.CustomEventNativeListener, BaseNativeAd.NativeEventListener {
        BaseNativeAd ready;
        View view;

        Splash(JSONObject config) {
            super(config);
        }

        @Override
        protected void tryLoad(AdResponse line, Activity activity) throws Exception {
            CustomEventNative event = (CustomEventNative) Class.forName(line.getCustomEventClassName()).newInstance();
            // An Activity given to init is used in place of the Activity the Waterfall passes.
            event.load(initContext instanceof Activity ? initContext : activity, this, new HashMap<String, Object>(), line.getServerExtras());
        }

        public void onNativeAdLoaded(BaseNativeAd nativeAd, JDThirdPartyAdInfo info) {
            ready = nativeAd;
            nativeAd.setNativeEventListener(this);
            current.apply(info);
            loaded();
        }

        public void onNativeAdFailed(NativeErrorCode errorCode) {
            failed(errorCode.toString(), errorCode.getIntCode());
        }

        @Override
        protected void onLoaded(AdResponse line) {
            if (adListener != null) {
                adListener.onSplashAdLoaded(AdEventReporter.getAdInfo(line));
            }
        }

        @Override
        protected void onAllFailed(AdResponse last, String reason) {
            if (adListener != null) {
                adListener.onSplashAdFailed(NativeErrorCode.NETWORK_NO_FILL.getIntCode(), reason);
            }
        }

        void show(final FrameLayout frame) {
            view = ready.getNativeAdView();
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The entry comes from the unit's "entrance" key, and is "splash" when the key is
            // absent.
            String entrance = unitConfig.optString("entrance", "splash");
            current.setGameEntry(entrance);
            JDAdMasterManager.setEntrance(adUnitId, entrance);
            AdEventReporter.onStartPlayAd(adType, adUnitId, entrance, current);
            if (adListener != null) {
                adListener.onSplashAdShown(AdEventReporter.getAdInfo(current));
            }
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Runs once, on the main thread, SHOW_MILLIS after the show; the view is
                    // removed before destroy so a destroyed ad does not stay on screen.
                    frame.removeView(view);
                    AdEventReporter.onClosePlayAd(adType, adUnitId, current.getGameEntry(), current);
                    ready.destroy();
                    if (adListener != null) {
                        adListener.onSplashAdDismissed(AdEventReporter.getAdInfo(current));
                    }
                    // Clearing splash first lets load's guard pass, so a new splash starts loading
                    // for the next show.
                    splash = null;
                    load();
                }
            }, SHOW_MILLIS);
        }

        public void onAdImpressed() {
            AdEventReporter.logInfo("JDSplashManager impression " + adUnitId);
        }

        public void onAdClicked() {
            // Clicks count only once the splash has been shown.
            if (view != null) {
                AdEventReporter.onClickAd(adType, adUnitId, current.getGameEntry(), current);
                if (adListener != null) {
                    adListener.onSplashAdClicked(AdEventReporter.getAdInfo(current));
                }
            }
        }
    }
}
