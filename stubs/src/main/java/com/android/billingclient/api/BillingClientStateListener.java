/* Stand-in for Google Play's billing client library, not the real SDK: its BillingClientStateListener callback. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
}
