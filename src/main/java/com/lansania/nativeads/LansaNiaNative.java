/*
 * Keeps a list of native ad units, each a LansaNia.Waterfall that loads its lines in turn and
 * holds the ad that loaded. A show takes the first loaded unit not already on screen, adds its ad
 * view to the Activity's content view, and records it in shown under the game entry. closeNativeAd
 * looks the unit up there, takes the view off, destroys the ad and starts the unit loading again.
 * gameCustomListener hears load results and gameListener hears show, click and dismissal.
 */
package com.lansania.nativeads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.branelin.BraneLinSDK;
import com.branelin.BranelinSDKNativeAdListener;
import com.branelin.BranelinSDKNativeCustomAdListener;
import com.galvono.AdEventReporter;
import com.galvono.JDAdMasterManager;
import com.galvono.JDThirdPartyAdInfo;
import com.lansania.ads.R;
import com.lansania.common.LansaNia;
import com.lansania.mobileads.JDBannerManager;
import com.lansania.network.AdResponse;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The native ad units: each loads through its waterfall; a show puts the ad's view on the game's
 * screen at the asked place for a game entry, and a close takes it off and loads the unit again.
 */
public class LansaNiaNative {
    /**
     * Told by game entry when a shown ad appears, is clicked or is dismissed; null means no one is
     * told.
     */
    private static BranelinSDKNativeAdListener gameListener;
    /**
     * Told by ad unit id when a unit's waterfall loads, or when every line of it fails.
     */
    private static BranelinSDKNativeCustomAdListener gameCustomListener;
    /**
     * Units in configuration order; readyUnit picks the first that qualifies, so this order
     * decides which ad shows first.
     */
    private static final List<Unit> units = new ArrayList<>();
    /**
     * Maps a game entry to the unit now shown for it; a second show for the same entry replaces
     * the mapping.
     */
    private static final Map<String, Unit> shown = new HashMap<>();

    public static void setGameNativeListener(BranelinSDKNativeAdListener listener) {
        gameListener = listener;
    }

    public static void setGameNativeCustomListener(BranelinSDKNativeCustomAdListener listener) {
        gameCustomListener = listener;
    }

    /** A new configuration's units take the place of the ones before. */
    public static void load(List<JSONObject> configured) {
        // Earlier units are only dropped from this list; their views and their entries in shown
        // are left as they are.
        units.clear();
        for (JSONObject config : configured) {
            Unit unit = new Unit(config);
            units.add(unit);
            // start is called right after each unit is built, so every configured unit begins
            // loading as soon as the configuration arrives.
            unit.start();
        }
    }

    private static Unit readyUnit() {
        for (Unit unit : units) {
            // A unit qualifies when it holds a loaded ad and is not on screen, since gameEntry is
            // null while the ad is hidden.
            if (unit.ready != null && unit.gameEntry == null) {
                return unit;
            }
        }
        return null;
    }

    public static boolean hasNativeAd(String gameEntry) {
        // True when any unit qualifies, whatever gameEntry is passed.
        return readyUnit() != null;
    }

    /** Shows a loaded ad in the game Activity; position 1 is the top, 2 the bottom, else the middle, y pixels in from that edge. */
    public static void showNativeAdFixed(String gameEntry, int x, int y) {
        Unit unit = readyUnit();
        Activity activity = LansaNia.getActivity();
        // Nothing is shown and only an error is logged; no listener is told.
        if (unit == null || activity == null) {
            AdEventReporter.logError("LansaNiaNative nothing to show for " + gameEntry);
            return;
        }
        // The ad goes into the window's content view, over the game.
        unit.show(gameEntry, (ViewGroup) activity.findViewById(android.R.id.content), x, y);
    }

    /** Loads the unit now, at the width the game asked, and shows it at the bottom of the context's screen once loaded. */
    public static void showNativeAdFixed(String gameEntry, String adUnitId, Context context) {
        Activity activity = context instanceof Activity ? (Activity) context : LansaNia.getActivity();
        for (Unit unit : units) {
            // The first unit with this id that is not on screen is taken; a null activity makes
            // every unit miss, so that case is logged as an unknown unit.
            if (unit.adUnitId.equals(adUnitId) && activity != null && unit.gameEntry == null) {
                unit.showOnLoad = gameEntry;
                unit.container = activity.findViewById(android.R.id.content);
                // showOnLoad and container are set before start so that onLoaded finds them when
                // the load finishes; the ad then shows at position 2 with no offset.
                unit.start();
                return;
            }
        }
        AdEventReporter.logError("LansaNiaNative no native unit " + adUnitId);
    }

    public static void closeNativeAd(String gameEntry) {
        // Removing the mapping first means a second close for the same entry finds nothing and
        // does nothing.
        Unit unit = shown.remove(gameEntry);
        if (unit != null) {
            unit.close();
        }
    }

    /**
     * One ad unit: it loads through its waterfall, keeps the loaded ad in ready, and shows and
     * closes it. It is the adapters' load listener as well as the loaded ad's event listener.
     */
    private static class Unit extends LansaNia.Waterfall implements CustomEventNative.CustomEventNativeListener, BaseNativeAd.NativeEventListener {
        BaseNativeAd ready;
        String gameEntry;
        String showOnLoad;
        /**
         * The parent saved by the load-and-show overload for onLoaded to use.
         */
        View container;
        /**
         * The waterfall line that current held at show time; the close and click reports use it.
         */
        AdResponse showing;

        Unit(JSONObject config) {
            super(config);
        }

        @Override
        protected void tryLoad(AdResponse line, Activity activity) throws Exception {
            // The line names the adapter class, which is built by reflection through its
            // no-argument constructor, so a bad name or a class that is not a CustomEventNative
            // throws out of tryLoad.
            CustomEventNative event = (CustomEventNative) Class.forName(line.getCustomEventClassName()).newInstance();
            event.load(activity, this, new HashMap<String, Object>(), line.getServerExtras());
        }

        public void onNativeAdLoaded(BaseNativeAd nativeAd, JDThirdPartyAdInfo info) {
            // A newer load replaces an ad not yet shown, and the old ad is destroyed first so it
            // is not leaked.
            if (ready != null) {
                ready.destroy();
            }
            ready = nativeAd;
            nativeAd.setNativeEventListener(this);
            // Records the serving network, placement and price on the current line before loaded()
            // reports it.
            current.apply(info);
            loaded();
        }

        public void onNativeAdFailed(NativeErrorCode errorCode) {
            failed(errorCode.toString(), errorCode.getIntCode());
        }

        @Override
        protected void onLoaded(AdResponse line) {
            if (gameCustomListener != null) {
                gameCustomListener.onNativeAdLoaded(adUnitId, AdEventReporter.getAdInfo(line));
            }
            if (showOnLoad != null) {
                // showOnLoad is cleared before show so that a later reload does not show the ad
                // again on its own.
                String entry = showOnLoad;
                showOnLoad = null;
                show(entry, (ViewGroup) container, 2, 0);
            }
        }

        @Override
        protected void onAllFailed(AdResponse last, String reason) {
            // A pending load-and-show is dropped, so a later successful load only marks the unit
            // ready.
            showOnLoad = null;
            if (gameCustomListener != null) {
                gameCustomListener.onNativeAdFailed(adUnitId, NativeErrorCode.NETWORK_NO_FILL.getIntCode(), reason);
            }
        }

        void show(String entry, ViewGroup parent, int position, int offset) {
            View view = ready.getNativeAdView();
            // A view still attached elsewhere must be detached first, since addView throws for a
            // child that already has a parent.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // These are set before the view is added, so that readyUnit skips this unit and
            // closeNativeAd can find it.
            gameEntry = entry;
            showing = current;
            showing.setGameEntry(entry);
            shown.put(entry, this);
            JDAdMasterManager.setEntrance(adUnitId, entry);
            ViewGroup.LayoutParams given = view.getLayoutParams();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    given == null ? ViewGroup.LayoutParams.MATCH_PARENT : given.width, ViewGroup.LayoutParams.WRAP_CONTENT,
                    JDBannerManager.gravityOf(position));
            // Only the anchored edge gets the offset: position 2 with offset 50 gives bottomMargin
            // 50 and topMargin 0, and any other position gets no margin.
            params.topMargin = position == 1 ? offset : 0;
            params.bottomMargin = position == 2 ? offset : 0;
            parent.addView(view, params);
            int textColor = BraneLinSDK.getNativeViewTextColor();
            for (int id : new int[]{R.id.ad_title, R.id.ad_name, R.id.ad_desc}) {
                View text = view.findViewById(id);
                // A colour of 0 keeps each text view's own colour, and ids that are not in the
                // layout are skipped.
                if (textColor != 0 && text instanceof TextView) {
                    ((TextView) text).setTextColor(textColor);
                }
            }
            // prepare runs only after the view is attached.
            ready.prepare(view);
            AdEventReporter.onStartPlayAd(adType, adUnitId, entry, showing);
            if (gameListener != null) {
                gameListener.onNativeAdDidShown(entry);
            }
        }

        void close() {
            View view = ready.getNativeAdView();
            ready.clear(view);
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Reported while gameEntry still holds the entry; entry is kept in a local because the
            // field is cleared before the dismissal callback.
            AdEventReporter.onClosePlayAd(adType, adUnitId, gameEntry, showing);
            String entry = gameEntry;
            ready.destroy();
            ready = null;
            gameEntry = null;
            if (gameListener != null) {
                gameListener.onNativeAdDismissed(entry);
            }
            // The unit loads again at once so the next show has an ad.
            start();
        }

        public void onAdImpressed() {
            AdEventReporter.logInfo("LansaNiaNative impression " + adUnitId);
        }

        public void onAdClicked() {
            // Clicks on an ad that is not shown are ignored.
            if (gameEntry == null) {
                return;
            }
            AdEventReporter.onClickAd(adType, adUnitId, gameEntry, showing);
            if (gameListener != null) {
                gameListener.onNativeAdClicked(gameEntry);
            }
        }
    }
}
