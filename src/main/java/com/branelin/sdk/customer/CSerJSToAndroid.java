package com.branelin.sdk.customer;

import android.webkit.JavascriptInterface;

import com.valderia.core.utils.app.ThreadUtil;

/**
 * The customer-service page's bridge, the JS object {@code customer}. The WebView calls it on its own
 * thread; each call goes on to the page controller on the main thread.
 */
public class CSerJSToAndroid {
    private final CSerInternalCallback callback;

    public CSerJSToAndroid(CSerInternalCallback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void getSDKInfo() {
        ThreadUtil.runOnMainThread(callback::notifyGetSDKInfo);
    }

    @JavascriptInterface
    public void closeView() {
        ThreadUtil.runOnMainThread(callback::notifyCloseView);
    }

    @JavascriptInterface
    public void logCustomEvents(final String eventName, final String eventParams) {
        ThreadUtil.runOnMainThread(() -> callback.notifyLogCustomEvents(eventName, eventParams));
    }

    @JavascriptInterface
    public void sendClientMessage(final String event, final String messageId) {
        ThreadUtil.runOnMainThread(() -> callback.sendClientMessage(event, messageId));
    }
}
