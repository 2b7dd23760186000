/* Stand-in for Google Play's billing client library, not the real SDK: its PurchasesUpdatedListener callback. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
