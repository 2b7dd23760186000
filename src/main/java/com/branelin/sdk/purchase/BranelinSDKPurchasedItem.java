package com.branelin.sdk.purchase;

import org.json.JSONObject;

/** A purchase the backend has delivered; its token is what consumePurchase takes. */
public class BranelinSDKPurchasedItem {
    private final String itemID;
    private final String purchaseToken;

    public BranelinSDKPurchasedItem(JSONObject json) {
        itemID = json.optString("item_id");
        purchaseToken = json.optString("token");
    }

    public String getItemID() {
        return itemID;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
