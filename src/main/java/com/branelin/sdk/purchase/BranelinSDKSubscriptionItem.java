package com.branelin.sdk.purchase;

import org.json.JSONObject;

/** A subscription the backend has delivered. */
public class BranelinSDKSubscriptionItem extends BranelinSDKPurchasedItem {
    public BranelinSDKSubscriptionItem(JSONObject json) {
        super(json);
    }
}
