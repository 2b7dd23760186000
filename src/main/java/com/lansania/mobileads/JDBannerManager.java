/*
 * Keeps at most one live banner in a static field, built from the first configured banner unit.
 * showBanner drops any current banner, works out a parent ViewGroup, and starts a Banner
 * waterfall. Each line is tried by creating its custom event class by name. The view is attached
 * only when the network reports a load for the banner that is still current, and remove detaches
 * it and releases its event.
 */
package com.lansania.mobileads;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.branelin.BraneLinSDK;
import com.galvono.AdEventReporter;
import com.galvono.JDAdMasterManager;
import com.galvono.JDThirdPartyAdInfo;
import com.lansania.common.LansaNia;
import com.lansania.network.AdResponse;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/**
 * The banner: showBanner loads the configured banner unit through its waterfall into the place the
 * game recorded for the unit's entrance (its ViewGroup, else its Activity, else the game Activity)
 * and puts it at the asked position; dismissBanner takes it off.
 */
public class JDBannerManager {
    /**
     * Only the first configured unit is kept. An empty list clears it, and showBanner then logs an
     * error and does nothing.
     */
    private static JSONObject unitConfig;
    /**
     * The banner being shown or loaded, or null. A Banner compares itself to this field to tell
     * whether it has been replaced.
     */
    private static Banner banner;

    public static void setAdUnits(List<JSONObject> units) {
        unitConfig = units.isEmpty() ? null : units.get(0);
    }

    /** 1 is the top, 2 the bottom, anything else the middle. */
    public static int gravityOf(int position) {
        // For example, gravityOf(2) gives BOTTOM | CENTER_HORIZONTAL, and gravityOf(0) gives
        // CENTER_VERTICAL | CENTER_HORIZONTAL.
        return (position == 1 ? Gravity.TOP : position == 2 ? Gravity.BOTTOM : Gravity.CENTER_VERTICAL) | Gravity.CENTER_HORIZONTAL;
    }

    public static void showBanner(int position) {
        if (unitConfig == null) {
            AdEventReporter.logError("JDBannerManager no banner unit configured");
            return;
        }
        // The old banner is removed first, so a second showBanner call replaces the banner instead
        // of stacking a second one.
        dismissBanner();
        String entrance = unitConfig.optString("entrance");
        ViewGroup parent = BraneLinSDK.getShowEntryViewGroup(entrance, "banner");
        Activity activity = BraneLinSDK.getShowEntryActivity(entrance, "banner");
        if (activity == null) {
            activity = LansaNia.getActivity();
        }
        // When no ViewGroup was recorded, the Activity's content view is used as the parent.
        if (parent == null && activity != null) {
            parent = (ViewGroup) activity.findViewById(android.R.id.content);
        }
        if (parent == null) {
            AdEventReporter.logError("JDBannerManager nowhere to show the banner");
            return;
        }
        // The new Banner is stored before it starts, so a load that completes at once already
        // passes the banner == this check.
        banner = new Banner(unitConfig, parent, position, entrance);
        banner.start();
    }

    public static void dismissBanner() {
        if (banner != null) {
            banner.remove();
            banner = null;
        }
    }

    private static class Banner extends LansaNia.Waterfall implements CustomEventBanner.CustomEventBannerListener {
        final ViewGroup parent;
        final int position;
        final String entrance;
        CustomEventBanner event;
        View view;

        Banner(JSONObject config, ViewGroup parent, int position, String entrance) {
            super(config);
            this.parent = parent;
            this.position = position;
            this.entrance = entrance;
        }

        @Override
        protected void tryLoad(AdResponse line, Activity activity) throws Exception {
            // The adapter is created by reflection from the line's class name. A failure here
            // throws out of tryLoad to the waterfall.
            event = (CustomEventBanner) Class.forName(line.getCustomEventClassName()).newInstance();
            // When the parent belongs to an Activity, the adapter loads into that Activity.
            // Otherwise it uses the Activity the waterfall passes in.
            Activity host = parent.getContext() instanceof Activity ? (Activity) parent.getContext() : activity;
            event.loadBanner(host, this, new HashMap<String, Object>(), line.getServerExtras());
        }

        public void onBannerLoaded(View bannerView, JDThirdPartyAdInfo info) {
            // A load that lands after this Banner was dismissed or replaced is released and never
            // attached to any parent.
            if (banner != this) {
                event.onInvalidate();
                return;
            }
            view = bannerView;
            // The network's info is applied to the line being tried before loaded() hands control
            // back to the waterfall.
            current.apply(info);
            loaded();
        }

        @Override
        protected void onLoaded(AdResponse line) {
            ViewGroup.LayoutParams given = view.getLayoutParams();
            // The given size is kept only when the view was marked through AdViewController and
            // already has layout params. For example, a marked view with 320x50 params stays
            // 320x50, while an unmarked view spans the parent's width and wraps its height.
            boolean keep = AdViewController.shouldHonorServerDimensions(view) && given != null;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    keep ? given.width : ViewGroup.LayoutParams.MATCH_PARENT,
                    keep ? given.height : ViewGroup.LayoutParams.WRAP_CONTENT, gravityOf(position));
            parent.addView(view, params);
            // A banner is shown as soon as it loads, so the start of play is reported here rather
            // than on impression.
            line.setGameEntry(entrance);
            JDAdMasterManager.setEntrance(adUnitId, entrance);
            AdEventReporter.onStartPlayAd(adType, adUnitId, entrance, line);
        }

        @Override
        protected void onAllFailed(AdResponse last, String reason) {
            AdEventReporter.logError("JDBannerManager banner not loaded: " + reason);
        }

        void remove() {
            // A null view means the banner never loaded, so no close is reported for a start that
            // never happened.
            if (view != null) {
                parent.removeView(view);
                AdEventReporter.onClosePlayAd(adType, adUnitId, entrance, current);
            }
            if (event != null) {
                event.onInvalidate();
            }
        }

        public void onBannerFailed(LansaNiaErrorCode errorCode) {
            // Once the view is set, later failures are ignored and do not move the waterfall to
            // another line.
            if (view == null) {
                failed(errorCode.toString(), errorCode.getIntCode());
            }
        }

        /**
         * Impressions are only logged. The start of play was already reported in onLoaded.
         */
        public void onBannerImpression() {
            AdEventReporter.logInfo("JDBannerManager impression " + adUnitId);
        }

        public void onBannerClicked(JDThirdPartyAdInfo info) {
            AdEventReporter.onClickAd(adType, adUnitId, entrance, current);
        }

        /**
         * Expand and collapse have no effect on placement or reporting.
         */
        public void onBannerExpanded() {
        }

        public void onBannerCollapsed() {
        }
    }
}
