/*
 * Loads one URL in an off-screen WebView and follows it through redirects and later in-page jumps,
 * reporting timing and status to a LoadWebViewListener through one shared WebViewEvent.
 * createWebView builds and configures the view and its JavaScript bridge. It then installs a
 * main-looper Handler whose message codes act as timers, attaches a WebViewClient, starts the load
 * and arms the timers. Client callbacks update loadStatus, resourcesLoaded, redirecting and the
 * two redirect lists, and schedule or cancel handler messages. The handler settles the outcome:
 * success (1 or 4), failure (2, 3 or 5) or a retry prompt (6). Each listener call first checks
 * that the manager still holds that listener.
 */
package com.lansania.interact;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvono.AdEventReporter;
import com.lansania.interact.JDPreLoadWebViewManager.LoadWebViewListener;
import com.lansania.interact.JDPreLoadWebViewManager.NavType;
import com.lansania.interact.JSCallAndroid.JSCallBackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class JDPreloadWebView {

    private WebView webView;

    /**
     * Set just after loadUrl in createWebView and never reset. It is the base for navDuration and
     * for the loading time reported on success.
     */
    private long navStartTime = 0;

    /**
     * A random UUID with its dashes removed, giving 32 hex characters, made once per
     * createWebView.
     */
    private String navSession;

    /**
     * Reset by every onPageStarted, so the loadingTime values it feeds measure only the current
     * page.
     */
    private long pageStartTime;

    private String loadingTime;

    private String navDuration;

    /**
     * Set when a followed http link arrives before loading has settled. onPageFinished uses it to
     * wait for the pending redirect chain, then clears it.
     */
    private boolean redirecting;

    private String errorMsg;

    /**
     * Reset to 200 at each page start. It takes the error response's status code on an HTTP error,
     * or 500 on an SSL error.
     */
    private int httpCode;

    /**
     * The last page that finished before loading settled. inWebUrl takes pages that finish
     * afterwards.
     */
    private String finishUrl;

    private String inWebUrl;

    private LoadWebViewListener loadWebViewListener;

    private JSCallBackListener jsCallBackListener;

    /**
     * URLs followed through shouldOverrideUrlLoading before loading settled. Each is removed when
     * its page finishes, and an empty list allows the success timer to run.
     */
    private final List<String> redirectUrls = new ArrayList<>();

    /**
     * URLs that WebResourceRequest.isRedirect reports as server redirects (API 24 and up). They
     * decide between reporting 302 and 200, and between a 10s and a 4s settle delay.
     */
    private final List<String> redirectedUrls = new ArrayList<>();

    /**
     * Moves from INIT to LOADING in createWebView, to LOAD_SUCCESS on message 1 or 4, and to
     * LOAD_FAILED on message 2, 3 or 5. Once it is LOAD_FAILED, the client ignores further
     * navigation.
     */
    private int loadStatus = INIT;

    /**
     * Message codes: 1 is success 100ms after the final page finishes, 2 the 40s overall timeout,
     * 3 the 20s per-page timeout, 4 the settle delay after the page becomes visible, 5 an HTTP or
     * SSL error on a redirect, and 6 the 20s retry prompt.
     */
    private Handler timeoutHandler;

    public final static int INIT = 0;
    public final static int LOADING = 1;
    public final static int LOAD_SUCCESS = 2;
    public final static int LOAD_FAILED = 3;
    /**
     * One instance is reused for the whole session, and every setter overwrites the last value.
     * Each listener call therefore receives the same object holding the latest fields.
     */
    private WebViewEvent event = new WebViewEvent();

    /**
     * Becomes true on success and is never cleared. After that, every navigation counts as an
     * in-web jump, and timers and error handling stop.
     */
    private boolean resourcesLoaded;

    /**
     * Does nothing before createWebView and for the names loadStart, loadDone and reset. For
     * method "pause" it runs "javascript:window.pause()", through evaluateJavascript on API 19 and
     * up and through loadUrl below that.
     */
    public void callJsMethod(String method) {
        if (!"loadStart".equals(method) && !"loadDone".equals(method) && !"reset".equals(method) && webView != null){
            AdEventReporter.logInfo( "JDPreloadWebView--调用js方法:" + method);
            if (Build.VERSION.SDK_INT >= 19) {
                webView.evaluateJavascript("javascript:window." + method + "()", null);
            }else {
                webView.loadUrl("javascript:window." + method + "()");
            }
        }
    }

    /**
     * Meant to be called once per instance. The timers, client and load all depend on the fields
     * set here, and resetPageLoadTimer does nothing until timeoutHandler exists.
     */
    public WebView createWebView(String url, Context context){
        AdEventReporter.logInfo( "JDPreloadWebView--开始加载" + url);
        navSession = UUID.randomUUID().toString().replace("-", "");
        event.setNavSession(navSession);
        event.setUrl(url);
        webView = new WebView(context);
        configureWebView(webView, context);
        //网页加载超时处理
        timeoutHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Success clears every pending message, including the 40s, 20s and retry
                    // timers, so no failure or retry prompt can follow it. The reported loading
                    // time counts from navStartTime, not from the current page.
                    case 1:
                    case 4://点击子链后，目标页面无HttpError,10s定时
                        AdEventReporter.logInfo( "JDPreloadWebView--实际页面资源加载结束");
                        timeoutHandler.removeCallbacksAndMessages(null);
                        resourcesLoaded = true;
                        loadStatus = LOAD_SUCCESS;
                        event.setLoadingTime(String.valueOf(System.currentTimeMillis() - navStartTime));
                        if (JDPreLoadWebViewManager.getInstance().hasLoadWebViewListener(loadWebViewListener)){
                            if (null != loadWebViewListener) {
                                loadWebViewListener.onPageFinished(event);
                                AdEventReporter.logInfo( "JDPreloadWebView--回调加载完成");
                            }
                        }
                        break;
                    // Every failure path clears all timers, removes this view from the manager map
                    // and marks it LOAD_FAILED. It then calls failed, and only after that stops
                    // the WebView.
                    case 2:
                    case 5://http错误
                    case 3://单个页面跳转超时
                        if (msg.what == 2) {
                            AdEventReporter.logInfo( "JDPreloadWebView--总超时40s");
                            event.setNavDuration("40000");
                            event.setErrorMsg("all page over time 40s");
                        } else if (msg.what == 5){
                            event.setErrorMsg("http error");
                            AdEventReporter.logInfo( "JDPreloadWebView--发生http错误，页面加载失败");
                        } else if (msg.what == 3){
                            AdEventReporter.logInfo( "JDPreloadWebView--单页面超时20s");
                            event.setErrorMsg("single page over time 20s");
                        }
                        timeoutHandler.removeCallbacksAndMessages(null);
                        JDPreLoadWebViewManager.getInstance().removeWebViewMapForUrl(url);
                        loadStatus = LOAD_FAILED;
                        if (JDPreLoadWebViewManager.getInstance().hasLoadWebViewListener(loadWebViewListener)){
                            if (null != loadWebViewListener) {
                                AdEventReporter.logInfo( "JDPreloadWebView--回调加载失败");
                                loadWebViewListener.failed(event);
                            }
                        }
                        webView.stopLoading();
                        break;
                    // Other timers are left running, so the load continues and the 40s timer can
                    // still fail it after the retry prompt.
                    case 6: //20s准备展示重试按钮
                        AdEventReporter.logInfo( "JDPreloadWebView--总页面超时20s");
                        if (JDPreLoadWebViewManager.getInstance().hasLoadWebViewListener(loadWebViewListener)){
                            if (null != loadWebViewListener) {
                                AdEventReporter.logInfo( "JDPreloadWebView--准备展示20s重试按钮");
                                loadWebViewListener.onShowRetry();
                            }
                        }
                        break;
                }
            }
        };
        webView.setWebViewClient(new WebViewClient() {

            /**
             * 对即将跳转的Url进行检查,有一些东西不是从onPageFinished检测中获取的
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // isRedirect exists only from API 24. On older devices no URL is recorded as a
                // server redirect, so they are always reported as 200 with a 4s settle delay.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (request.isRedirect()) {
                        redirectedUrls.add(request.getUrl().toString());
                    }
                }
                // Hands off to the String overload, so both API paths share one set of rules.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after a failure stops the WebView from navigating any further.
                if(loadStatus == LOAD_FAILED)
                    return true;
                //防止url为空
                if (TextUtils.isEmpty(url)) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                // An http(s) link is loaded into this same view by loadUrl. Links with any other
                // scheme are swallowed by returning true and are never opened.
                if (url.startsWith("http") || url.startsWith("https")) {
                    // Before loading settles, every followed link counts as a redirect. Cancelling
                    // messages 1 and 4 keeps a pending success from firing in the middle of a
                    // redirect chain.
                    if (!resourcesLoaded) {
                        redirecting = true;
                        redirectUrls.add(url);
                        timeoutHandler.removeMessages(1);
                        timeoutHandler.removeMessages(4);
                    }
                    AdEventReporter.logInfo( "JDPreloadWebView--shouldOverrideUrlLoading重定向地址：" + url);
                    webView.loadUrl(url);
                    return true;
                }
                return true;
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                // Ignored once loading has succeeded or failed.
                if (resourcesLoaded)
                    return;
                if(loadStatus == LOAD_FAILED)
                    return;
                AdEventReporter.logInfo( "JDPreloadWebView--onPageCommitVisible dom加载完成:" + url);
                // Message 4 is armed only when a listener is registered. Without one, success
                // relies on message 1 from onPageFinished.
                if (JDPreLoadWebViewManager.getInstance().hasLoadWebViewListener(loadWebViewListener)){
                    if (null != loadWebViewListener) {
                        AdEventReporter.logInfo( "JDPreloadWebView--回调onPageCommitVisible dom加载完成:" + url);
                        long currentTimeMillis = System.currentTimeMillis();
                        String navDuration = String.valueOf(currentTimeMillis - navStartTime);
                        String loadingTime = String.valueOf(currentTimeMillis - pageStartTime);
                        event.setNavDuration(navDuration);
                        event.setLoadingTime(loadingTime);
                        event.setHttpCode(String.valueOf(httpCode));
                        timeoutHandler.removeMessages(4);
                        // A page that becomes visible at t=3000ms settles at t=7000ms, or at
                        // t=13000ms if it was a server redirect, unless a new navigation cancels
                        // message 4 first.
                        if (redirectedUrls.contains(url)) {
                            // Redirected pages get a longer wait before counting as loaded
                            timeoutHandler.sendEmptyMessageDelayed(4, 10000);
                        }else {
                            timeoutHandler.sendEmptyMessageDelayed(4, 4000);
                        }
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                AdEventReporter.logInfo( "JDPreloadWebView-- onPageFinished:" + url);
                if(loadStatus == LOAD_FAILED)
                    return;
                // This page has finished, so its 20s per-page timeout no longer applies.
                timeoutHandler.removeMessages(3);
                long endTime = System.currentTimeMillis();
                loadingTime = String.valueOf(endTime - pageStartTime);
                navDuration = String.valueOf(endTime - navStartTime);
                event.setNavigationURL(url);
                event.setNavDuration(navDuration);
                // The code comes from the isRedirect flag, not from any status actually received.
                if (redirectedUrls.contains(url)) {
                    event.setHttpCode("302");
                }else {
                    event.setHttpCode("200");
                }
                event.setLoadingTime(loadingTime);
                if (!resourcesLoaded) {
                    // Only URLs reached through shouldOverrideUrlLoading are reported as
                    // redirections. The first URL finishing produces no navigation callback.
                    if (redirectUrls.contains(url)) {
                        event.setNavigationType(NavType.REDIRECTION.toString());
                        if (JDPreLoadWebViewManager.getInstance().hasLoadWebViewListener(loadWebViewListener)) {
                            if (null != loadWebViewListener) {
                                AdEventReporter.logInfo( "JDPreloadWebView--重定向地址加载完成：" + url);
                                loadWebViewListener.navigation(event);
                            }
                        }
                    }
                    redirectUrls.remove(url);
                    redirectedUrls.remove(url);
                    // Trace for A redirecting to B: redirecting is true and redirectUrls holds
                    // [B]. When A finishes, the list is not empty, so nothing is scheduled and
                    // redirecting is cleared. When B finishes, it is reported, removed, and
                    // message 1 is scheduled for 100ms later.
                    if (!redirecting) {
                        timeoutHandler.removeMessages(1);
                        //page loading completed
                        timeoutHandler.sendEmptyMessageDelayed(1, 100);
                    } else {
                        if (redirectUrls.size() == 0) {
                            timeoutHandler.removeMessages(1);
                            timeoutHandler.sendEmptyMessageDelayed(1, 100);
                        }
                        redirecting = false;
                    }
                } else {
                    // Jump in app webpage
                    AdEventReporter.logInfo( "JDPreloadWebView--网页应用内跳转");
                    event.setNavigationType(NavType.INWEB.toString());
                    if (JDPreLoadWebViewManager.getInstance().hasLoadWebViewListener(loadWebViewListener)){
                        if (null != loadWebViewListener){
                            AdEventReporter.logInfo( "JDPreloadWebView--网页内地址加载完成：" + url);
                            loadWebViewListener.navigation(event);
                        }
                    }
                }
                // finishUrl keeps the last page that finished before success, and inWebUrl the
                // pages that finished after it.
                if (resourcesLoaded) {
                    inWebUrl = url;
                } else {
                    finishUrl = url;
                }
                // This overwrites the event's URL, timings and HTTP code with the current field
                // values. The 302/200 set above is seen only by the navigation callbacks made
                // earlier in this method.
                recordNavigation(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                AdEventReporter.logInfo( "JDPreloadWebView--onPageStarted 开始加载:" + url);
                // These per-page fields are reset even after success, so pages loaded later get
                // fresh timing and a cleared error.
                pageStartTime = System.currentTimeMillis();
                loadingTime = "0";
                errorMsg = null;
                httpCode = 200;
                // After success or failure, no timer is re-armed.
                if (resourcesLoaded) {
                    return;
                }
                if(loadStatus == LOAD_FAILED) {
                    return;
                }
                // A new page restarts the 20s per-page timeout and cancels any pending success,
                // because loading has not settled.
                timeoutHandler.removeMessages(3);
                //Page jump timeout 20s
                timeoutHandler.sendEmptyMessageDelayed(3, 20000);
                resourcesLoaded = false;
                timeoutHandler.removeMessages(1);
                timeoutHandler.removeMessages(4);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // Only errors before success whose URL was a followed redirect count, so errors on
                // subresources and on the first page are ignored.
                if (!resourcesLoaded) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        AdEventReporter.logInfo( "JDPreloadWebView--加载失败onReceivedHttpError1:" + request.getUrl() + " " + errorResponse.getStatusCode());
                    }
                    if (Build.VERSION.SDK_INT >= 21 && redirectUrls.contains(request.getUrl().toString())) {
                        AdEventReporter.logInfo( "JDPreloadWebView--加载失败onReceivedHttpError2:" + request.getUrl() + " " + errorResponse.getStatusCode());
                        errorMsg = errorResponse.getReasonPhrase();
                        httpCode = errorResponse.getStatusCode();
                        recordNavigation(request.getUrl().toString());
                        event.setNavigationType(NavType.REDIRECTION.toString());
                        // An HTTP error on a redirect counts as a page load failure
                        timeoutHandler.removeMessages(5);
                        timeoutHandler.sendEmptyMessage(5);
                        if (JDPreLoadWebViewManager.getInstance().hasLoadWebViewListener(loadWebViewListener)){
                            if (null != loadWebViewListener){
                                AdEventReporter.logInfo( "JDPreloadWebView--重定向链接加载失败：" + request.getUrl().toString());
                                loadWebViewListener.navigation(event);
                            }
                        }
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (!resourcesLoaded) {
                    // Before success, every SSL error is cancelled so the page does not proceed.
                    // Only an error whose URL is a followed redirect marks failure, and it is
                    // reported as 500.
                    handler.cancel();
                    AdEventReporter.logInfo( "JDPreloadWebView--onReceivedSslError:" + view.getUrl());
                    if (redirectUrls.contains(view.getUrl())) {
                        AdEventReporter.logInfo( "JDPreloadWebView--onReceivedSslError2:" + view.getUrl());
                        errorMsg = error.toString();
                        httpCode = 500;
                        recordNavigation(view.getUrl());
                        event.setNavigationType(NavType.REDIRECTION.toString());
                        // An SSL error on a redirect counts as a page load failure
                        timeoutHandler.removeMessages(5);
                        timeoutHandler.sendEmptyMessage(5);
                        if (JDPreLoadWebViewManager.getInstance().hasLoadWebViewListener(loadWebViewListener)){
                            if (null != loadWebViewListener){
                                AdEventReporter.logInfo( "JDPreloadWebView--重定向链接加载失败：" + view.getUrl());
                                loadWebViewListener.navigation(event);
                            }
                        }
                    }
                }
            }
        });
        // Loading starts before the status and timers are set. navStartTime is taken only after
        // loadUrl returns.
        webView.loadUrl(url);
        loadStatus = LOADING;
        resetPageLoadTimer();
        pageStartTime = navStartTime = System.currentTimeMillis();
        return webView;
    }

    /**
     * Null until a page finishes before loading settles.
     */
    public String getFinishUrl() {
        return finishUrl;
    }

    public int getLoadStatus() {
        return loadStatus;
    }

    public JSCallBackListener getJsCallBackListener() {
        return jsCallBackListener;
    }

    public LoadWebViewListener getLoadWebViewListener() {
        return loadWebViewListener;
    }

    public WebView getWebView() {
        return webView;
    }

    public WebViewEvent getWebViewEvent() {
        return event;
    }

    /**
     * Restarts the 40s overall timeout, the 20s per-page timeout and the 20s retry prompt. Calling
     * it again pushes all three deadlines back, and it does nothing before createWebView.
     */
    public void resetPageLoadTimer() {
        AdEventReporter.logInfo( "JDPreloadWebView--重置页面定时器");
        if (timeoutHandler != null){
            timeoutHandler.removeMessages(2);
            timeoutHandler.removeMessages(3);
            timeoutHandler.removeMessages(6);
            timeoutHandler.sendEmptyMessageDelayed(2, 40000);
            timeoutHandler.sendEmptyMessageDelayed(3, 20000);
            timeoutHandler.sendEmptyMessageDelayed(6, 20000);
        }
    }

    /**
     * Also registers the listener with the manager, and the bridge forwards calls only after that.
     * Replacing a listener does not remove the previous one from the manager's list.
     */
    public void setJsCallBackListener(JSCallBackListener listener) {
        this.jsCallBackListener = listener;
        JDPreLoadWebViewManager.getInstance().addJSCallBackList(jsCallBackListener);
    }

    /**
     * Also registers the listener with the manager, which every callback checks first. The
     * previous listener stays in the manager's list.
     */
    public void setLoadWebViewListener(LoadWebViewListener listener) {
        this.loadWebViewListener = listener;
        JDPreLoadWebViewManager.getInstance().addLoadWebViewList(loadWebViewListener);
    }

    /**
     * Replaces the view used by callJsMethod and by stopLoading in the failure path. The client
     * and bridge stay attached to the view they were installed on.
     */
    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    private void configureWebView(WebView webView, Context context) {
        webView.canGoBack();
        webView.canGoForward();
        WebSettings webSettings = webView.getSettings();
        // The cache size is 1024 * 1024 * 100 = 104,857,600 bytes.
        String appCacheDir = context.getFilesDir().getAbsolutePath()+"cache/";
        //使用缓存，建议设置100M
        webSettings.setAppCacheMaxSize(1024 * 1024 * 100);
        //原磁盘缓存路径
        webSettings.setAppCachePath(appCacheDir);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Exposed to page scripts as window.customer. Each call reads jsCallBackListener at the
        // moment it runs, so a listener set after creation still receives onClose and onReload.
        webView.addJavascriptInterface(new JSCallAndroid(new JSCallBackListener() {
            @Override
            public void onClose() {
                AdEventReporter.logInfo( "JDPreloadWebView--js调android方法onClose");
                if (JDPreLoadWebViewManager.getInstance().hasJSCallBackListener(jsCallBackListener)){
                    if (null != jsCallBackListener){
                        jsCallBackListener.onClose();
                    }
                }
            }

            @Override
            public void onReload() {
                AdEventReporter.logInfo( "JDPreloadWebView--js调android方法onReload");
                if (JDPreLoadWebViewManager.getInstance().hasJSCallBackListener(jsCallBackListener)){
                    if (null != jsCallBackListener){
                        jsCallBackListener.onReload();
                    }
                }
            }
        }), "customer");
    }

    /**
     * Computes both durations from the current time and copies the field state into the event.
     * errorMsg is null for a normal page because onPageStarted clears it.
     */
    private void recordNavigation(String navUrl) {
        long endTime = System.currentTimeMillis();
        loadingTime = String.valueOf(endTime - pageStartTime);
        navDuration = String.valueOf(endTime - navStartTime);
        event.setNavigationURL(navUrl);
        event.setNavDuration(navDuration);
        event.setHttpCode(String.valueOf(httpCode));
        event.setLoadingTime(loadingTime);
        event.setErrorMsg(errorMsg);
        event.setFinishUrl(finishUrl);
    }
}
