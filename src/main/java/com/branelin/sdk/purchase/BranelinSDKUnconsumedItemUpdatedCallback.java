package com.branelin.sdk.purchase;

import java.util.List;

/** Told the purchases still to deliver each time they change. */
public interface BranelinSDKUnconsumedItemUpdatedCallback {
    void onUnconsumedItemUpdated(List<BranelinSDKPurchasedItem> items);
}
