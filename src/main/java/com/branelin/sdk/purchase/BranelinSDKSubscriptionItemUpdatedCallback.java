package com.branelin.sdk.purchase;

import java.util.List;

/** Told the player's subscriptions each time they change. */
public interface BranelinSDKSubscriptionItemUpdatedCallback {
    void onSubscriptionItemUpdated(List<BranelinSDKSubscriptionItem> items);
}
