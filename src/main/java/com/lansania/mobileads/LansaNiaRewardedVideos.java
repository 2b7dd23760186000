/*
 * Keeps a static list of rewarded units, each a waterfall that creates its custom event by class
 * name. Each unit registers with LansaNiaRewardedVideoManager before loading so that adapter
 * callbacks reach it. A unit is offered for showing while its line is ready and its event still
 * has a video. On show the line moves from ready to showing, and later callbacks read the game
 * entry from that line. A close or a playback error starts the waterfall again.
 */
package com.lansania.mobileads;

import android.app.Activity;

import com.branelin.BraneLinRewardedVideoListener;
import com.galvono.AdEventReporter;
import com.galvono.JDAdMasterManager;
import com.galvono.JDThirdPartyAdInfo;
import com.lansania.common.LansaNia;
import com.lansania.common.LansaNiaReward;
import com.lansania.network.AdResponse;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The rewarded video units: each loads through its waterfall, shows for a game entry, reports each
 * step, tells the game's listener, and loads again once its video is closed or failed to play.
 */
public class LansaNiaRewardedVideos {
    /**
     * One listener shared by all units. Callbacks identify the unit by ad unit id and the game
     * entry.
     */
    private static BraneLinRewardedVideoListener gameListener;
    private static final List<Unit> units = new ArrayList<>();

    public static void setGameRewardedVideoListener(BraneLinRewardedVideoListener listener) {
        gameListener = listener;
    }

    /** A new configuration's units take the place of the ones before. */
    public static void load(List<JSONObject> configured) {
        // Earlier units are dropped from the list, but their registrations with the manager are
        // not removed here.
        units.clear();
        for (JSONObject config : configured) {
            Unit unit = new Unit(config);
            units.add(unit);
            unit.start();
        }
    }

    private static Unit readyUnit() {
        for (Unit unit : units) {
            // A ready line is not enough. The event must still report a video, which skips units
            // whose video is no longer available.
            if (unit.ready != null && unit.event.hasVideoAvailable()) {
                return unit;
            }
        }
        return null;
    }

    public static boolean hasRewardedVideo(String gameEntry) {
        // The game entry takes no part in the choice. Any ready unit answers for every entry.
        return readyUnit() != null;
    }

    public static void showRewardedVideo(String gameEntry) {
        Unit unit = readyUnit();
        if (unit == null) {
            AdEventReporter.logError("LansaNiaRewardedVideos no video ready for " + gameEntry);
            if (gameListener != null) {
                // A show request with nothing ready is reported to the game as a playback error
                // with VIDEO_NOT_AVAILABLE's code and message.
                gameListener.onRewardedVideoPlaybackError(gameEntry, LansaNiaErrorCode.VIDEO_NOT_AVAILABLE.getIntCode(), LansaNiaErrorCode.VIDEO_NOT_AVAILABLE.toString());
            }
            return;
        }
        unit.show(gameEntry);
    }

    private static class Unit extends LansaNia.Waterfall implements LansaNiaRewardedVideoManager.Receiver {
        CustomEventRewardedVideo event;
        AdResponse ready;
        AdResponse showing;

        Unit(JSONObject config) {
            super(config);
        }

        @Override
        protected void tryLoad(AdResponse line, Activity activity) throws Exception {
            event = (CustomEventRewardedVideo) Class.forName(line.getCustomEventClassName()).newInstance();
            // Registration comes before the load so that a callback fired during loadCustomEvent
            // already finds this unit.
            LansaNiaRewardedVideoManager.register(event.getClass(), line.getMediationAdUnitId(), this);
            // A lifecycle listener is added on every attempt, one for each new event instance.
            LansaNia.addLifecycleListener(event.getLifecycleListener());
            event.loadCustomEvent(activity, new HashMap<String, Object>(), line.getServerExtras());
        }

        @Override
        protected void onLoaded(AdResponse line) {
            // Marks the unit as offerable. readyUnit also checks that the event still has a video.
            ready = line;
            if (gameListener != null) {
                gameListener.onRewardedVideoLoadSuccess(adUnitId, AdEventReporter.getAdInfo(line));
            }
        }

        @Override
        protected void onAllFailed(AdResponse last, String reason) {
            if (gameListener != null) {
                gameListener.onRewardedVideoLoadFailure(adUnitId, LansaNiaErrorCode.NETWORK_NO_FILL.getIntCode(), reason);
            }
        }

        void show(String gameEntry) {
            // The line moves from ready to showing, so the unit is not offered again while its
            // video plays.
            showing = ready;
            ready = null;
            showing.setGameEntry(gameEntry);
            JDAdMasterManager.setEntrance(adUnitId, gameEntry);
            AdEventReporter.onStartPlayAd(adType, adUnitId, gameEntry, showing);
            event.showVideo();
        }

        public void loadSuccess(JDThirdPartyAdInfo info) {
            // Reports that arrive while no line is being tried are ignored.
            if (current != null) {
                current.apply(info);
                loaded();
            }
        }

        public void loadFailure(LansaNiaErrorCode code) {
            // Once a line is ready, later load failures are ignored and do not move the waterfall
            // on.
            if (current != null && ready == null) {
                failed(code.toString(), code.getIntCode());
            }
        }

        public void started(JDThirdPartyAdInfo info) {
            // Show-time info is applied to the shown line. getAdInfo then builds what the game
            // receives from that line.
            showing.apply(info);
            if (gameListener != null) {
                gameListener.onRewardedVideoStarted(showing.getGameEntry(), AdEventReporter.getAdInfo(showing));
            }
        }

        public void clicked(JDThirdPartyAdInfo info) {
            AdEventReporter.onClickAd(adType, adUnitId, showing.getGameEntry(), showing);
            if (gameListener != null) {
                gameListener.onRewardedVideoClicked(showing.getGameEntry(), AdEventReporter.getAdInfo(showing));
            }
        }

        public void completed(LansaNiaReward reward, JDThirdPartyAdInfo info) {
            AdEventReporter.logInfo("LansaNiaRewardedVideos " + adUnitId + " rewarded " + reward);
            // Completion is reported as a finished play before the game is told.
            AdEventReporter.onFinishPlayAd(adType, adUnitId, showing.getGameEntry(), showing);
            if (gameListener != null) {
                gameListener.onRewardedVideoCompleted(showing.getGameEntry(), AdEventReporter.getAdInfo(showing));
            }
        }

        public void closed(JDThirdPartyAdInfo info) {
            AdEventReporter.onClosePlayAd(adType, adUnitId, showing.getGameEntry(), showing);
            if (gameListener != null) {
                gameListener.onRewardedVideoClosed(showing.getGameEntry(), AdEventReporter.getAdInfo(showing));
            }
            // Reloading on close means a new line can become ready while the game handles the
            // close.
            start();
        }

        public void playbackError(LansaNiaErrorCode code) {
            if (gameListener != null) {
                gameListener.onRewardedVideoPlaybackError(showing.getGameEntry(), code.getIntCode(), code.toString());
            }
            // A failed playback also reloads, and the line that failed stays in showing until the
            // next show.
            start();
        }
    }
}
