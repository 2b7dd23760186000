/*
 * Shows the customer-service page full-screen in one WebView that the activity builds itself. A
 * CSerManager wraps the activity and the WebView, and activity results are handed on to it.
 */
package com.branelin.sdk.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.valderia.core.network.HttpUtil;

/**
 * The customer-service screen: one WebView with the backend's customer-service page, driven by
 * CSerManager.
 */
public class CSerWebActivity extends Activity {
    /**
     * A path relative to the backend; HttpUtil.resolve turns it into the full URL when the page
     * loads.
     */
    static final String PAGE = "/customer/index.html";

    private CSerManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        // The manager is created before the page starts loading.
        manager = new CSerManager(this, webView);
        webView.loadUrl(HttpUtil.resolve(PAGE));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results reach the activity rather than the manager, so they are handed on; the
        // manager is always set by then, since onCreate has run.
        manager.onActivityResult(requestCode, resultCode, data);
    }
}
