/* Stand-in for Google Play's billing client library, not the real SDK: its ConsumeResponseListener callback. */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
