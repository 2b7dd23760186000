/*
 * Routes rewarded-video callbacks from adapters to the waiting unit. Units register a Receiver
 * under a key made from the adapter class and the network placement id. Each static callback looks
 * up the Receiver and forwards the news to it, and drops the callback when no Receiver is found.
 */
package com.lansania.mobileads;

import com.galvono.JDThirdPartyAdInfo;
import com.lansania.common.LansaNiaReward;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes a rewarded custom event's news to the rewarded ad unit that is loading or showing it,
 * found by the event's class and its network placement id.
 */
public class LansaNiaRewardedVideoManager {
    /**
     * Implemented by each rewarded unit in LansaNiaRewardedVideos. There is one method per kind of
     * news an adapter can report.
     */
    interface Receiver {
        void loadSuccess(JDThirdPartyAdInfo info);

        void loadFailure(LansaNiaErrorCode code);

        void started(JDThirdPartyAdInfo info);

        void clicked(JDThirdPartyAdInfo info);

        void completed(LansaNiaReward reward, JDThirdPartyAdInfo info);

        void closed(JDThirdPartyAdInfo info);

        void playbackError(LansaNiaErrorCode code);
    }

    /**
     * Keyed by class name, "|", and placement id. For example, adapter class "com.x.AdapterA" with
     * id "123" gives the key "com.x.AdapterA|123".
     */
    private static final Map<String, Receiver> receivers = new HashMap<>();
    /**
     * Holds the most recent Receiver for each adapter class. It serves as the fallback when the
     * exact key is not found.
     */
    private static final Map<Class<?>, Receiver> lastOfClass = new HashMap<>();

    /**
     * Registering again with the same class and id replaces the earlier Receiver. Any registration
     * also makes this Receiver the newest one for its class.
     */
    static synchronized void register(Class<?> customEventClass, String adNetworkId, Receiver receiver) {
        receivers.put(customEventClass.getName() + "|" + adNetworkId, receiver);
        lastOfClass.put(customEventClass, receiver);
    }

    /** A report made before the event knew its placement goes to the unit that last used that class. */
    private static synchronized Receiver find(Class<?> customEventClass, String adNetworkId) {
        Receiver receiver = receivers.get(customEventClass.getName() + "|" + adNetworkId);
        // For example, if units registered AdapterA under "1" and then "2", a report with id null
        // or "9" goes to the unit that registered "2".
        return receiver != null ? receiver : lastOfClass.get(customEventClass);
    }

    public static void onRewardedVideoLoadSuccess(Class<? extends CustomEventRewardedVideo> customEventClass, String adNetworkId, JDThirdPartyAdInfo info) {
        // A callback that matches no Receiver is dropped with no log and no error. The other
        // callbacks work the same way.
        Receiver receiver = find(customEventClass, adNetworkId);
        if (receiver != null) {
            receiver.loadSuccess(info);
        }
    }

    public static void onRewardedVideoLoadFailure(Class<? extends CustomEventRewardedVideo> customEventClass, String adNetworkId, LansaNiaErrorCode code) {
        Receiver receiver = find(customEventClass, adNetworkId);
        if (receiver != null) {
            receiver.loadFailure(code);
        }
    }

    public static void onRewardedVideoStarted(Class<? extends CustomEventRewardedVideo> customEventClass, String adNetworkId, JDThirdPartyAdInfo info) {
        Receiver receiver = find(customEventClass, adNetworkId);
        if (receiver != null) {
            receiver.started(info);
        }
    }

    public static void onRewardedVideoClicked(Class<? extends CustomEventRewardedVideo> customEventClass, String adNetworkId, JDThirdPartyAdInfo info) {
        Receiver receiver = find(customEventClass, adNetworkId);
        if (receiver != null) {
            receiver.clicked(info);
        }
    }

    public static void onRewardedVideoCompleted(Class<? extends CustomEventRewardedVideo> customEventClass, String adNetworkId, LansaNiaReward reward, JDThirdPartyAdInfo info) {
        Receiver receiver = find(customEventClass, adNetworkId);
        if (receiver != null) {
            receiver.completed(reward, info);
        }
    }

    public static void onRewardedVideoClosed(Class<? extends CustomEventRewardedVideo> customEventClass, String adNetworkId, JDThirdPartyAdInfo info) {
        Receiver receiver = find(customEventClass, adNetworkId);
        if (receiver != null) {
            receiver.closed(info);
        }
    }

    public static void onRewardedVideoPlaybackError(Class<? extends CustomEventRewardedVideo> customEventClass, String adNetworkId, LansaNiaErrorCode code) {
        Receiver receiver = find(customEventClass, adNetworkId);
        if (receiver != null) {
            receiver.playbackError(code);
        }
    }
}
