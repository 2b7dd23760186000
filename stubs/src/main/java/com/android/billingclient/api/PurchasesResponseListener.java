/* Stand-in for Google Play's billing client library, not the real SDK: its PurchasesResponseListener callback. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
