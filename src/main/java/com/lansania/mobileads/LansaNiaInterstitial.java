/*
 * Keeps a static list of interstitial units, each a waterfall that creates its custom event by
 * class name. showInterstitial picks the first unit with a ready line, moves that line to
 * lastAdResponse, and asks the event to show. The event's callbacks report to AdEventReporter and
 * to one static game listener. A dismissal or a failed show releases the event or resets the
 * showing flag, then starts the waterfall again.
 */
package com.lansania.mobileads;

import android.app.Activity;

import com.galvono.AdEventReporter;
import com.galvono.JDAdMasterManager;
import com.galvono.JDThirdPartyAdInfo;
import com.lansania.common.LansaNia;
import com.lansania.network.AdResponse;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One interstitial ad unit: it loads through its waterfall, shows for the game entry that asks,
 * reports each step, tells the game's listener, and loads again once dismissed or failed.
 */
public class LansaNiaInterstitial extends LansaNia.Waterfall implements CustomEventInterstitial.CustomEventInterstitialListener {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(LansaNiaInterstitial interstitial);

        void onInterstitialFailed(LansaNiaInterstitial interstitial, LansaNiaErrorCode errorCode);

        void onInterstitialShown(LansaNiaInterstitial interstitial);

        void onInterstitialClicked(LansaNiaInterstitial interstitial);

        void onInterstitialDismissed(LansaNiaInterstitial interstitial);
    }

    /**
     * One listener shared by all units. The unit passed in each callback tells the game which unit
     * it is.
     */
    private static InterstitialAdListener gameListener;
    private static final List<LansaNiaInterstitial> units = new ArrayList<>();
    private CustomEventInterstitial event;
    /**
     * The loaded line waiting to be shown. It is cleared when a show starts, so that unit is not
     * offered again until it reloads.
     */
    private AdResponse ready;
    private AdResponse lastAdResponse;
    private String currentTryToShowGameEntry;
    /**
     * Tells a failure reported during a show apart from a load failure. onInterstitialFailed uses
     * it to choose a path.
     */
    private boolean showing;

    private LansaNiaInterstitial(JSONObject config) {
        super(config);
    }

    public static void setGameInterstitialListener(InterstitialAdListener listener) {
        gameListener = listener;
    }

    /** A new configuration's units take the place of the ones before. */
    public static void load(List<JSONObject> configured) {
        // Earlier units are dropped from the list, so readyUnit and showInterstitial no longer see
        // them.
        units.clear();
        for (JSONObject config : configured) {
            LansaNiaInterstitial unit = new LansaNiaInterstitial(config);
            units.add(unit);
            unit.start();
        }
    }

    /**
     * Returns the first ready unit in configuration order.
     */
    private static LansaNiaInterstitial readyUnit() {
        for (LansaNiaInterstitial unit : units) {
            if (unit.ready != null) {
                return unit;
            }
        }
        return null;
    }

    public static boolean hasInterstitial(String gameEntry) {
        // The game entry takes no part in the choice. Any ready unit answers true for every entry.
        return readyUnit() != null;
    }

    public static void showInterstitial(String gameEntry) {
        LansaNiaInterstitial unit = readyUnit();
        if (unit == null) {
            AdEventReporter.logError("LansaNiaInterstitial nothing ready for " + gameEntry);
            return;
        }
        unit.currentTryToShowGameEntry = gameEntry;
        unit.lastAdResponse = unit.ready;
        // ready is cleared and showing is set before the event is asked to show, so a failure
        // reported during the show takes the show path.
        unit.ready = null;
        unit.showing = true;
        unit.lastAdResponse.setGameEntry(gameEntry);
        JDAdMasterManager.setEntrance(unit.adUnitId, gameEntry);
        AdEventReporter.onStartPlayAd(unit.adType, unit.adUnitId, gameEntry, unit.lastAdResponse);
        unit.event.showInterstitial();
    }

    public String getCurrentTryToShowGameEntry() {
        return currentTryToShowGameEntry;
    }

    /** The line last loaded or shown (the one just loaded while its load is reported), or null before any load. */
    public AdResponse getLastAdResponse() {
        return lastAdResponse;
    }

    @Override
    protected void tryLoad(AdResponse line, Activity activity) throws Exception {
        event = (CustomEventInterstitial) Class.forName(line.getCustomEventClassName()).newInstance();
        event.loadInterstitial(activity, this, new HashMap<String, Object>(), line.getServerExtras());
    }

    @Override
    protected void onLoaded(AdResponse line) {
        ready = line;
        // The loaded line is also stored as lastAdResponse, so the game listener can read it from
        // onInterstitialLoaded.
        lastAdResponse = line;
        if (gameListener != null) {
            gameListener.onInterstitialLoaded(this);
        }
    }

    @Override
    protected void onAllFailed(AdResponse last, String reason) {
        if (gameListener != null) {
            gameListener.onInterstitialFailed(this, LansaNiaErrorCode.NETWORK_NO_FILL);
        }
    }

    public void onInterstitialLoaded(JDThirdPartyAdInfo info) {
        // The network's info is applied to the line being tried before loaded() hands control back
        // to the waterfall.
        current.apply(info);
        loaded();
    }

    /** A load failure tries the next line; a show failure is told to the game and loads again. */
    public void onInterstitialFailed(LansaNiaErrorCode errorCode) {
        if (!showing) {
            failed(errorCode.toString(), errorCode.getIntCode());
            return;
        }
        if (gameListener != null) {
            gameListener.onInterstitialFailed(this, errorCode);
        }
        // showing is reset before start(), so failures from the next load take the load path.
        showing = false;
        start();
    }

    public void onInterstitialShown(JDThirdPartyAdInfo info) {
        // Show-time info from the network is applied to the shown line, not to any line loading
        // next.
        lastAdResponse.apply(info);
        if (gameListener != null) {
            gameListener.onInterstitialShown(this);
        }
    }

    public void onInterstitialDismissed(JDThirdPartyAdInfo info) {
        AdEventReporter.onClosePlayAd(adType, adUnitId, currentTryToShowGameEntry, lastAdResponse);
        if (gameListener != null) {
            gameListener.onInterstitialDismissed(this);
        }
        // The old event is released before start(), because tryLoad replaces the event field with
        // a new instance.
        event.onInvalidate();
        showing = false;
        start();
    }

    public void onInterstitialClicked(JDThirdPartyAdInfo info) {
        AdEventReporter.onClickAd(adType, adUnitId, currentTryToShowGameEntry, lastAdResponse);
        if (gameListener != null) {
            gameListener.onInterstitialClicked(this);
        }
    }
}
