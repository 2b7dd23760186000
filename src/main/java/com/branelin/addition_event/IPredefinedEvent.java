/*
 * MarketManager.init calls init with a reporter's config, then forwards each registration,
 * purchase, custom event and ad show to every reporter it holds.
 */
package com.branelin.addition_event;

import java.util.HashMap;
import java.util.Map;

/** A marketing reporter that MarketManager starts and hands the game's events to. */
public interface IPredefinedEvent {
    void init(AddLogConfig addLogConfig);

    void onRegister(String registerMethod, boolean isSuccess);

    void onPurchase(String contentType, String contentName, String contentId, int count, String payChannel,
                    String currency, boolean isSuccess, int amount);

    /**
     * When the call comes from MarketManager, eventParams is never null; an empty map stands in
     * for a missing one.
     */
    void logCustomEvent(String eventName, Map<String, Object> eventParams);

    void onAdShow(String adType, String mediation, String advertiserId, HashMap extraData);

    void onAdShowEnd(String adType, String mediation, String advertiserId, String adUnitId, HashMap extraData);
}
