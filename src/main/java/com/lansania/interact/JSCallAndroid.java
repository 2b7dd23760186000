/*
 * Lets page script call into Java: the two annotated methods ignore their argument and forward
 * reload and close requests to the listener on the main thread.
 */
package com.lansania.interact;

import android.webkit.JavascriptInterface;

import com.valderia.core.utils.app.ThreadUtil;

public class JSCallAndroid {
    public interface JSCallBackListener {
        void onReload();

        void onClose();
    }

    private JSCallBackListener callbackListener;

    public JSCallAndroid(JSCallBackListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    @JavascriptInterface
    public void onReload(Object json) {

        // WebView runs bridge calls on its own background thread, so the listener call is posted
        // to the main thread.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callbackListener.onReload();
            }
        });
    }

    @JavascriptInterface
    public void onClose(Object json) {

        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callbackListener.onClose();
            }
        });

    }
}
