package com.branelin.sdk.purchase;

import org.json.JSONObject;

/** An item on sale, as the backend's item list gives it. */
public class BranelinSDKPaymentItemDetails {
    private final String itemID;
    private final String displayName;

    public BranelinSDKPaymentItemDetails(JSONObject json) {
        itemID = json.optString("item_id");
        displayName = json.optString("display_name");
    }

    public String getItemID() {
        return itemID;
    }

    public String getDisplayName() {
        return displayName;
    }
}
