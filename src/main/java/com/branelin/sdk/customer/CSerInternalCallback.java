package com.branelin.sdk.customer;

/**
 * The customer-service page's calls into the SDK, as CSerJSToAndroid hands them on.
 */
public interface CSerInternalCallback {
    void notifyGetSDKInfo();

    void notifyCloseView();

    void notifyLogCustomEvents(String eventName, String eventParams);

    void sendClientMessage(String event, String messageId);
}
