package com.branelin.sdk.purchase;

import org.json.JSONObject;

/** An item on sale, as the backend's item list gives it (price in the currency's smallest unit). */
public class BranelinSDKPaymentItemDetails {
    private final String itemID;
    private final String displayName;
    private final String price;
    private final String currency;

    public BranelinSDKPaymentItemDetails(JSONObject json) {
        itemID = json.optString("item_id");
        displayName = json.optString("display_name");
        price = json.optString("price");
        currency = json.optString("currency");
    }

    public String getItemID() {
        return itemID;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }
}
