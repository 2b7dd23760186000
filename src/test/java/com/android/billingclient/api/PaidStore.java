/*
 * Robolectric shadow of BillingClient.launchBillingFlow. @RealObject gives the shadowed client,
 * and the Unpaid reflector with @Direct calls its unshadowed method, so while paid is off the call
 * runs as if no shadow were installed.
 */
package com.android.billingclient.api;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.Collections;
import java.util.UUID;

/**
 * Test code only: while {@link #paid} is set, the stand-in store's purchase flow ends paid, with a
 * purchase that the store then owns. Otherwise the stand-in answers unpaid, as it does outside tests.
 */
@Implements(BillingClient.class)
public class PaidStore {
    /**
     * Static, so it stays set across tests until one clears it.
     */
    public static boolean paid;
    @RealObject
    private BillingClient client;

    @ForType(BillingClient.class)
    interface Unpaid {
        @Direct
        BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);
    }

    @Implementation
    protected BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) throws Exception {
        if (!paid) {
            return reflector(Unpaid.class, client).launchBillingFlow(activity, params);
        }
        SkuDetails sku = params.getSkuDetails();
        // The product comes from the SKU and the account id from the params; order id and token
        // are fresh random UUIDs, and the signature is empty.
        final Purchase purchase = new Purchase(new JSONObject().put("orderId", "GPA." + UUID.randomUUID())
                .put("productId", sku.getSku()).put("purchaseToken", UUID.randomUUID().toString())
                .put("obfuscatedAccountId", params.getObfuscatedAccountId()).put("purchaseState", 1)
                .put("purchaseTime", System.currentTimeMillis()).toString(), "");
        // Both owned lists change under the lock on owned.
        synchronized (client.owned) {
            client.owned.add(purchase);
            client.ownedTypes.add(sku.getType());
        }
        // The listener is posted on BillingClient.MAIN, so the caller gets OK back before
        // onPurchasesUpdated runs.
        BillingClient.MAIN.post(() -> client.listener.onPurchasesUpdated(BillingClient.result(BillingClient.BillingResponseCode.OK, ""), Collections.singletonList(purchase)));
        return BillingClient.result(BillingClient.BillingResponseCode.OK, "");
    }
}
