package com.branelin.sdk.customer;

import java.util.Map;

/**
 * What a game hears from customer service: the unread message counts by kind, that there are none,
 * and that the player deleted the account from the customer-service page.
 */
public interface BranelinSDKCustomerUnreadMessageCallback {
    void onUnreadMessageUpdate(Map<String, Integer> map);

    void onUnreadMessageNull();

    void deleteAccountSuccess();
}
