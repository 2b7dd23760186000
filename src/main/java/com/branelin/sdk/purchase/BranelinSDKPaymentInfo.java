package com.branelin.sdk.purchase;

/**
 * What the game asks to buy: the item's id, and its price as a whole amount in the currency's
 * own unit (e.g. "5" for 5 USD), as the backend's item list gives it.
 */
public class BranelinSDKPaymentInfo {
    private final String itemID;
    private final String price;
    private final String currency;

    public BranelinSDKPaymentInfo(String itemID, String price, String currency) {
        this.itemID = itemID;
        this.price = price;
        this.currency = currency;
    }

    public String getItemID() {
        return itemID;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }
}
