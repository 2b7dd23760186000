/*
 * Shows an interactive ad full-screen in a WebView taken from a shared preload cache, with a
 * loading transition page before it and a retry page after a load failure. onCreate reads the
 * AdResponse from the intent and prepares the target URL. It then either shows an already loaded
 * page at once or calls startPlay, which shows the loading page and attaches a listener to the
 * cached WebView. A main-thread Handler sequences the transition: a 2000 ms timer and the
 * page-finished callback together decide when showAd puts the ad into the content frame or hands a
 * finish URL to an external browser. release detaches every listener once and evicts and
 * re-preloads cached pages, and onResume finishes the activity after the user comes back from the
 * external browser.
 */
package com.lansania.interact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lansania.ads.R;
import com.lansania.common.util.Utils;
import com.lansania.network.AdResponse;
import com.galvono.AdEventReporter;
import com.galvono.JDAdMasterManager;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.BranelinAdInfo;
import com.branelin.interact.BraneLinInteractAdListener;

import java.util.HashMap;
import java.util.Map;

public class JDInteractWebView extends Activity {

    /**
     * MATCH_PARENT both ways, so views added with these params fill the whole content frame.
     */
    private ViewGroup.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

    private WebView webView;
    private FrameLayout container;
    private View loadingView;
    private View reloadView;

    /**
     * Cache entry for the ad URL itself; its load status and finish URL drive showAd,
     * openExternalWeb and both retry handlers, which read it directly and so rely on onCreate or
     * startPlay having found an entry.
     */
    private JDPreloadWebView preloadWebView;

    //是否跳转离开了app
    private boolean externalWeb;
    /**
     * Set once the ad page is ready, either already preloaded or reported finished;
     * MSG_TRANSITION_FAIL only calls showAd while this is true.
     */
    private boolean pageShown;
    /**
     * True between onResume and onPause, starting true from the constructor; openExternalWeb waits
     * for it before launching the browser.
     */
    private boolean resumed;
    /**
     * Set when the external browser is launched; from then on onResume counts resumes in
     * resumeCount to decide when to finish.
     */
    private boolean returnedFromExternal;
    private int resumeCount;
    /**
     * Makes release run its teardown at most once, although both finish and onDestroy call it.
     */
    private boolean released;

    private String adType;
    private String adUnitId;
    private String url;
    private String entrance;
    private String adMetaData;
    private String networkType;
    private AdResponse adResponse;

    private BranelinAdInfo adInfo;
    private BraneLinInteractAdListener interactListener;

    /**
     * Latest event from the ad WebView, attached to every analytics report; it starts as an empty
     * event so reports sent before any load still carry one.
     */
    private WebViewEvent webViewEvent = new WebViewEvent();
    /**
     * The three listeners are kept in fields so release can unregister the exact instances that
     * were registered.
     */
    private JDPreLoadWebViewManager.LoadWebViewListener loadWebViewListener;
    private JSCallAndroid.JSCallBackListener reloadJsListener;
    private JSCallAndroid.JSCallBackListener loadingJsListener;

    /**
     * Initial lifecycle state: treated as resumed before the first onResume, with no external
     * launch yet and no resumes counted.
     */
    public JDInteractWebView() {
        resumed = true;
        returnedFromExternal = false;
        resumeCount = 0;
    }

    @Override
    public void finish() {
        // isFinishing stops a second finish call from releasing again; release is idempotent
        // anyway through its released flag.
        if (!isFinishing()) {
            release();
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 200 is the request code used by openExternalWeb; the result is only logged, and the
        // return to the app is handled in onResume instead.
        if (requestCode == 200) {
            AdEventReporter.logInfo("JDInteractWebView--=====onActivityResult====");
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // No layout is set: views go straight into the window's content frame, so every screen
        // change is removeAllViews followed by addToContainer.
        container = (FrameLayout) findViewById(android.R.id.content);

        // Native transition and retry layouts, used only when the loading or fail WebView cannot
        // be obtained from the cache.
        loadingView = View.inflate(this, R.layout.activity_transition_load, null);
        reloadView = View.inflate(this, R.layout.activity_transition_reload, null);

        interactListener = JDInteractManager.getInstance().getShowingListener();

        //get extra data of the activity
        adResponse = (AdResponse) getIntent().getSerializableExtra("adResponse");
        // The "adResponse" extra is required because it is read below without a check;
        // isExternalWeb defaults to false, which shows the ad inside this activity.
        externalWeb = getIntent().getBooleanExtra("isExternalWeb", false);

        adType = adResponse.getAdType();
        adUnitId = adResponse.getAdUnitId();
        entrance = adResponse.getGameEntry();

        url = adResponse.getUrl();
        adMetaData = AdEventReporter.getPlacementIdFromResponse(adResponse);
        networkType = adResponse.getNetworkType();
        //给给中间商的传递AdInfo
        adInfo = new BranelinAdInfo(networkType, adMetaData, adUnitId);
        // interactAdDidAppear fires before anything loads; release sends the matching
        // interactAdDidClose.
        if (interactListener != null) {
            interactListener.interactAdDidAppear(entrance, adInfo);
        }
        JDAdMasterManager.markInteractPlayed(entrance, adMetaData);

        //有视频地址时直接使用预加载的webview；否则给url加上puid和entrance参数
        if (!StringUtil.isBlank(adResponse.getVideoUrl())) {
            //预加载webview
            JDPreLoadWebViewManager.getInstance().preload(url);
            // Video ads check the cache first: a loaded page is shown at once without a
            // transition page, and the listener only reports navigations; any other status, or no
            // entry, falls through to startPlay.
            preloadWebView = JDPreLoadWebViewManager.getInstance().getJDPreloadWebView(url);
            if (preloadWebView != null) {
                // The cached WebView is rebound to this activity before it is shown or used.
                setWebViewContext(preloadWebView.getWebView(), this);
                if (preloadWebView.getLoadStatus() == JDPreloadWebView.LOAD_SUCCESS) {
                    webViewEvent = preloadWebView.getWebViewEvent();
                    webView = preloadWebView.getWebView();
                    showAd();
                    loadWebViewListener = new JDPreLoadWebViewManager.LoadWebViewListener() {

                        @Override
                        public void onPageFinished(WebViewEvent webViewEvent) {

                        }

                        @Override
                        public void navigation(WebViewEvent webViewEvent) {
                            AdEventReporter.logInfo("JDInteractWebView--互动广告跳转InteractNavigation：" + webViewEvent);
                            AdEventReporter.reportInteractEvent(adResponse, webViewEvent, "InteractNavigation");
                        }

                        @Override
                        public void failed(WebViewEvent webViewEvent) {

                        }

                        @Override
                        public void onShowRetry() {

                        }

                    };
                    preloadWebView.setLoadWebViewListener(loadWebViewListener);
                    // Returning here skips startPlay, so no transition timers are scheduled for an
                    // ad shown at once.
                    return;
                }
            }
            startPlay();
        } else {
            // Parameters for the non-video path: the device puid and the game entrance.
            Map<String, Object> params = new HashMap<>();
            params.put("puid", Puid.getPuid(this));
            params.put("entrance", entrance);
            Uri uri = Uri.parse(url);
            String puidInUrl = uri.getQueryParameter("puid");
            String entranceInUrl = uri.getQueryParameter("entrance");
            //先看url中是否已经有这些参数，如果有，再直接替换；如果没有，再加入
            if (!StringUtil.isBlank(puidInUrl) && !StringUtil.isBlank(entranceInUrl)) {
                // Both already present: their values are overwritten in place. If either is
                // missing, both go through Utils.appendParamMapToUrl, even when one of them is
                // already in the URL.
                url = appendParam(url, "puid", Puid.getPuid(this));
                url = appendParam(url, "entrance", entrance);
            } else {
                try {
                    // On failure url is left as it was and the error is logged.
                    url = Utils.appendParamMapToUrl(url, params);
                } catch (Exception e) {
                    e.printStackTrace();
                    AdEventReporter.logError("JDInteractWebView-- URISyntaxException" + e);
                }
            }
            try {
               // App-link parameters are merged in the same way; a failure leaves url unchanged.
               url = Utils.appendParamMapToUrl(url, InteractAdAppLink.getInstance().getMap());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stored back so adResponse carries the same URL that startPlay loads and release uses
            // as the cache key.
            adResponse.setUrl(url);

            AdEventReporter.logInfo("JDInteractWebView--目标url:" + url);
            startPlay();
        }

    }

    @Override
    protected void onDestroy() {
        // Covers destruction without a finish call; when finish already ran, released is set and
        // nothing repeats.
        if (!released) {
            release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the ad page's own history when it has one; in every other case the
        // method returns false and the key is not marked handled.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdEventReporter.logInfo("JDInteractWebView-- onPause");
        // Cleared so openExternalWeb postpones its launch while the activity is not in the
        // foreground.
        resumed = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AdEventReporter.logInfo("JDInteractWebView-- onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdEventReporter.logInfo("JDInteractWebView-- onResume onResumeAfterActivityResult:" + resumeCount);
        resumed = true;
        // Counting starts only after the browser launch: the first onResume moves resumeCount from
        // 0 to 1 without finishing, and every later onResume finishes the activity.
        if (returnedFromExternal) {
            if (resumeCount >= 1) {
                finish();
            }
            resumeCount += 1;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdEventReporter.logInfo("JDInteractWebView-- onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        AdEventReporter.logInfo("JDInteractWebView-- onStop");
    }

    /**
     * Opens the preloaded page's finish URL with ACTION_VIEW in a new task instead of showing the
     * ad inline.
     */
    private void openExternalWeb() {
        String finishUrl = preloadWebView.getFinishUrl();
        AdEventReporter.logInfo("JDInteractWebView-- goToExternalWeb finishUrl:" + finishUrl);
        final Uri uri = Uri.parse(finishUrl);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A Handler on the calling thread's looper; showAd runs on the main thread, so the retries
        // run there too.
        final Handler postHandler = new Handler();
        postHandler.post(new Runnable() {
                             @Override
                             public void run() {
                                 // While paused the runnable re-posts itself every 1000 ms, so the
                                 // browser opens only once the activity is resumed, and stops once
                                 // it is destroyed; returnedFromExternal is set only after the launch.
                                 if (resumed) {
                                     startActivityForResult(intent, 200);
                                     AdEventReporter.logInfo("JDInteractWebView--展示互动广告SuccLoadInteractAd");
                                     AdEventReporter.reportInteractEvent(adResponse, webViewEvent, "SuccLoadInteractAd");
                                     returnedFromExternal = true;
                                 } else if (!isDestroyed()) {
                                     postHandler.postDelayed(this, 1000);
                                     AdEventReporter.logInfo("JDInteractWebView-- goToExternalWeb handle 1000");
                                 }
                             }
                         }
        );
    }


    /**
     * Reports that loading finished and notifies interactAdDidShow, then shows the ad either in an
     * external browser or inline.
     */
    private void showAd() {
        AdEventReporter.logInfo("JDInteractWebView--互动广告webview加载完成FinishLoadingInteractAd:" + webViewEvent);
        AdEventReporter.reportInteractEvent(adResponse, webViewEvent, "FinishLoadingInteractAd" );
        if (interactListener != null) {
            interactListener.interactAdDidShow(entrance, adInfo);
        }
        if (externalWeb) {
            openExternalWeb();
        } else {
            // Clears the transition page before the ad WebView fills the frame.
            container.removeAllViews();
            addToContainer(webView, containerParams);
            //右上角关闭按钮
            final ImageView interactCloseBtn = new ImageView(this);
            interactCloseBtn.setImageResource(R.drawable.vec_close);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP | Gravity.RIGHT;
            // Margins are in pixels; the button keeps its own layout params because addToContainer
            // gets null.
            params.setMargins(0, 15, 15, 0);
            interactCloseBtn.setLayoutParams(params);
            addToContainer(interactCloseBtn, null);

            AdEventReporter.logInfo("JDInteractWebView--展示互动广告SuccLoadInteractAd");
            // The inline path reports success here; the external path reports it only when the
            // browser is actually launched.
            AdEventReporter.reportInteractEvent(adResponse, webViewEvent, "SuccLoadInteractAd");
            interactCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Tears down in a fixed order: views, listeners on cached WebViews, cache entries, the close
     * callback, pending messages, and finally a fresh preload of the loading page.
     */
    private void release() {
        if (released) {
            return;
        }
        released = true;

        if (container != null) {
            container.removeAllViews();
        }
        // The cached WebViews are unhooked from this activity's listeners in both the manager and
        // the WebView so they stop calling back into it.
        if (preloadWebView != null && loadWebViewListener != null) {
            JDPreLoadWebViewManager.getInstance().removeLoadWebViewListener(loadWebViewListener);
            preloadWebView.setLoadWebViewListener(null);
        }

        // getFailWebView and getLoadingWebView may preload the configured pages here as a side
        // effect of the lookup.
        if (getFailWebView() != null && reloadJsListener != null) {
            JDPreLoadWebViewManager.getInstance().removeJSCallBack(reloadJsListener);
            getFailWebView().setJsCallBackListener(null);
        }

        if (getLoadingWebView() != null && loadingJsListener != null) {
            JDPreLoadWebViewManager.getInstance().removeJSCallBack(loadingJsListener);
            getLoadingWebView().setJsCallBackListener(null);
        }
        // Drops the ad URL's cache entry so the next show does not reuse this page.
        JDPreLoadWebViewManager.getInstance().removeWebViewMapForUrl(url);

        if (interactListener != null) {
            interactListener.interactAdDidClose(entrance, adInfo);
        }

        // ClosePlayAd is only reported for video ads.
        if (!StringUtil.isBlank(adResponse.getVideoUrl())) {
            AdEventReporter.reportInteractEvent(adResponse, webViewEvent, "ClosePlayAd");
        }
        // Preloads the ad URL again only when the manager says it needs one.
        if (JDPreLoadWebViewManager.getInstance().isNeedPreloadUrl(url)) {
            JDPreLoadWebViewManager.getInstance().preload(url);
        }
        // Removes the pending transition messages and any 100 ms showAd runnable, so nothing runs
        // after teardown.
        handler.removeCallbacksAndMessages(null);

        // The loading page is evicted and preloaded again, preferring the configured URL and
        // falling back to the default page.
        JDPreLoadWebViewManager.getInstance().removeWebViewMapForUrl(JDAdMasterManager.interactLoadUrl);
        JDPreLoadWebViewManager.getInstance().removeWebViewMapForUrl(JDInteractManager.LOADING_URL);
        if (JDAdMasterManager.interactLoadUrl != null) {
            JDPreLoadWebViewManager.getInstance().preload(JDAdMasterManager.interactLoadUrl);
        } else {
            JDPreLoadWebViewManager.getInstance().preload(JDInteractManager.LOADING_URL);
        }
    }

    /* 开始播放广告，要在界面上做处理了 显示过渡界面
     *
     */
    private void startPlay() {
        // Shows the transition page, starts the 2000 ms timer, then ties the ad page's load events
        // to the handler messages.
        container.removeAllViews();
        JDPreloadWebView loadingWebView = getLoadingWebView();
        if (loadingWebView != null) {
            // The loading page's reload request only hides its retry control; the actual reload
            // comes from the ad page's listener.
            loadingJsListener = new JSCallAndroid.JSCallBackListener() {

                @Override
                public void onReload() {
                    AdEventReporter.logInfo("JDInteractWebView--展示过渡页重加载按钮");
                    if (getLoadingWebView() != null) {
                        getLoadingWebView().callJsMethod("hideRetry");
                    }
                }

                @Override
                public void onClose() {

                }
            };
            loadingWebView.setJsCallBackListener(loadingJsListener);
        }
        // A loaded web transition page is preferred; otherwise the native loadingView is shown and
        // reported with an empty event.
        if (loadingWebView != null && loadingWebView.getWebView() != null) {
            AdEventReporter.logInfo("JDInteractWebView--互动广告加载过渡页展示InteractTransitionLoadViewAppear webview过渡页");
            AdEventReporter.reportInteractEvent(adResponse, loadingWebView.getWebViewEvent(), "InteractTransitionLoadViewAppear");
            addToContainer(loadingWebView.getWebView(), containerParams);
        } else {
            AdEventReporter.logInfo("JDInteractWebView--互动广告加载过渡页展示InteractTransitionLoadViewAppear 原生过渡页");
            AdEventReporter.reportInteractEvent(adResponse, new WebViewEvent(), "InteractTransitionLoadViewAppear");
            addToContainer(loadingView, containerParams);
        }
        AdEventReporter.logInfo("JDInteractWebView--开始播放互动广告StartPlayAd:" + url);
        AdEventReporter.onStartPlayAd(adType, adUnitId, entrance, adResponse);

        handler.removeMessages(MSG_TRANSITION_FAIL);
        // Earliest point the ad can appear: at 2000 ms MSG_TRANSITION_FAIL shows the ad if
        // pageShown is set by then, and does nothing otherwise.
        handler.sendEmptyMessageDelayed(MSG_TRANSITION_FAIL, 2000);


        JDPreLoadWebViewManager.getInstance().preload(url);
        // The ad entry is fetched again after a preload call, so a retry through startPlay works
        // with the current cache entry.
        preloadWebView = JDPreLoadWebViewManager.getInstance().getJDPreloadWebView(url);
        if (interactListener != null) {
            interactListener.interactAdStartLoading(entrance, adInfo);
        }
        if (preloadWebView != null) {
            setWebViewContext(preloadWebView.getWebView(), this);
            AdEventReporter.logInfo("JDInteractWebView--开始加载互动广告StartLoadInteractAd");
            AdEventReporter.reportInteractEvent(adResponse, preloadWebView.getWebViewEvent(), "StartLoadInteractAd");
            webView = preloadWebView.getWebView();
            // Already loaded: loadStart now, loadDone at 1500 ms, and since pageShown is true the
            // 2000 ms message shows the ad 100 ms later.
            if (preloadWebView.getLoadStatus() == JDPreloadWebView.LOAD_SUCCESS) {
                AdEventReporter.logInfo("JDInteractWebView--原先预加载成功了，等2s过渡页后展示");
                webViewEvent = preloadWebView.getWebViewEvent();
                webView = preloadWebView.getWebView();

                if (getLoadingWebView() != null) {
                    getLoadingWebView().callJsMethod("loadStart");
                }
                handler.removeMessages(MSG_SHOW_LOADING_PAGE);
                handler.sendEmptyMessageDelayed(MSG_SHOW_LOADING_PAGE, 1500);
                pageShown = true;
            } else if (preloadWebView.getLoadStatus() == JDPreloadWebView.LOADING) {
                preloadWebView.resetPageLoadTimer();
                if (getLoadingWebView() != null) {
                    getLoadingWebView().callJsMethod("loadStart");
                }
            }
            // Replaces any earlier listener on this entry, so each startPlay keeps a single active
            // listener.
            loadWebViewListener = new JDPreLoadWebViewManager.LoadWebViewListener() {
                @Override
                public void failed(WebViewEvent event) {
                    webViewEvent = event;
                    AdEventReporter.logError("JDInteractWebView--FailLoadInteractAd:" + event);
                    AdEventReporter.reportInteractEvent(adResponse, webViewEvent, "FailLoadInteractAd");
                    if (interactListener != null) {
                        interactListener.interactAdDidFailToShow(entrance, adInfo);
                    }
                    // The timer is cancelled and the loading page reset before the retry screen
                    // replaces it, so showAd cannot fire over it.
                    handler.removeMessages(MSG_TRANSITION_FAIL);
                    if (getLoadingWebView() != null) {
                        getLoadingWebView().callJsMethod("reset");
                    }
                    showReloadView();
                }

                @Override
                public void onPageFinished(WebViewEvent event) {
                    AdEventReporter.logError("JDInteractWebView--onPageFinished:" + event);
                    webView = preloadWebView.getWebView();
                    pageShown = true;
                    webViewEvent = event;
                    // A null parent means the ad is not on screen yet; once showAd has attached
                    // it, later finish callbacks change nothing.
                    // While startPlay's 2000 ms timer is pending, it shows the ad when it fires.
                    if (webView.getParent() == null) {
                        AdEventReporter.logInfo("JDInteractWebView--超过2s展示webview");
                        if (!handler.hasMessages(MSG_TRANSITION_FAIL)) {
                            handler.sendEmptyMessageDelayed(MSG_TRANSITION_FAIL, 500);
                        }

                        handler.removeMessages(MSG_SHOW_LOADING_PAGE);
                        handler.sendEmptyMessage(MSG_SHOW_LOADING_PAGE);
                    }
                }

                @Override
                public void onShowRetry() {
                    if (getLoadingWebView() != null) {
                        AdEventReporter.logInfo("JDInteractWebView--过渡页加载超时方法");
                        getLoadingWebView().callJsMethod("loadTimeout");
                    }
                }

                // Navigation inside the ad page is only reported.
                @Override
                public void navigation(WebViewEvent event) {
                    AdEventReporter.logInfo("JDInteractWebView--互动广告跳转InteractNavigation：" + event);
                    AdEventReporter.reportInteractEvent(adResponse, event, "InteractNavigation");
                }
            };
            preloadWebView.setLoadWebViewListener(loadWebViewListener);
        } //预加载失败就算了
    }

    /*
       重新显示加载重试界面
    */
    private void showReloadView() {
        // Retry screen: the web fail page with JavaScript callbacks when it is available,
        // otherwise the native reloadView with its close and reload buttons.
        JDPreloadWebView failWebView = getFailWebView();
        container.removeAllViews();
        if (failWebView != null && failWebView.getWebView() != null) {
            AdEventReporter.logInfo("JDInteractWebView--互动广告重加载过渡页展示InteractTransitionReloadViewAppear网页: " + webViewEvent);
            AdEventReporter.reportInteractEvent(adResponse, webViewEvent, "InteractTransitionReloadViewAppear");
            addToContainer(failWebView.getWebView(), containerParams);
            reloadJsListener = new JSCallAndroid.JSCallBackListener() {

                @Override
                public void onReload() {
                    if (interactListener != null) {
                        interactListener.interactAdReload(entrance, adInfo);
                    }

                    AdEventReporter.logInfo("JDInteractWebView--重加载页点击重加载InteractTransitionViewClickReload: " + webViewEvent);
                    AdEventReporter.reportInteractEvent(adResponse, webViewEvent, "InteractTransitionViewClickReload");
                    // If the ad finished loading in the meantime it is shown at once through
                    // MSG_TRANSITION_FAIL; otherwise startPlay runs the whole transition again and
                    // registers a new listener.
                    if (preloadWebView.getLoadStatus() == JDPreloadWebView.LOAD_SUCCESS) {
                        AdEventReporter.logInfo("JDInteractWebView--加载完成，立即展示");
                        pageShown = true;
                        handler.removeMessages(MSG_TRANSITION_FAIL);
                        handler.sendEmptyMessage(MSG_TRANSITION_FAIL);
                    } else {
                        AdEventReporter.logInfo("JDInteractWebView--加载失败，跳转过渡页");
                        AdEventReporter.logInfo("开始重新加载webview StartReloadInteractAd:" + webViewEvent);
                        startPlay();
                        AdEventReporter.reportInteractEvent(adResponse, webViewEvent, "StartReloadInteractAd");
                    }
                }

                @Override
                public void onClose() {
                    // Closing from the retry page finishes the activity, which runs release.
                    AdEventReporter.logInfo("JDInteractWebView--重加载页点击关闭InteractTransitionViewClickClose:" + webViewEvent);
                    AdEventReporter.reportInteractEvent(adResponse, webViewEvent, "InteractTransitionViewClickClose");
                    finish();
                }
            };
            failWebView.setJsCallBackListener(reloadJsListener);
        } else {
            AdEventReporter.logInfo("JDInteractWebView--互动广告重加载过渡页展示InteractTransitionReloadViewAppear原生");
            AdEventReporter.reportInteractEvent(adResponse, new WebViewEvent(), "InteractTransitionReloadViewAppear");
            // Null params keep the inflated layout's own params.
            addToContainer(reloadView, null);
            ImageView close = (ImageView) reloadView.findViewById(R.id.iv_close);
            Button reload = (Button) reloadView.findViewById(R.id.btn_reload);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdEventReporter.logInfo("JDInteractWebView--重加载页点击关闭InteractTransitionViewClickClose");
                    AdEventReporter.reportInteractEvent(adResponse, webViewEvent, "InteractTransitionViewClickClose");
                    finish();
                }
            });
            reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdEventReporter.logInfo("JDInteractWebView--重加载页点击重加载InteractTransitionViewClickReload");
                    AdEventReporter.reportInteractEvent(adResponse, webViewEvent, "InteractTransitionViewClickReload");
                    if (interactListener != null) {
                        interactListener.interactAdReload(entrance, adInfo);
                    }
                    // Same choice as the web retry page: show at once if loaded, otherwise run
                    // startPlay again.
                    if (preloadWebView.getLoadStatus() == JDPreloadWebView.LOAD_SUCCESS) {
                        AdEventReporter.logInfo("JDInteractWebView--加载完成，立即展示");
                        pageShown = true;
                        handler.sendEmptyMessage(MSG_TRANSITION_FAIL);
                    } else {
                        AdEventReporter.logInfo("JDInteractWebView--加载失败，跳转过渡页");
                        AdEventReporter.logInfo("开始重新加载webview StartReloadInteractAd");
                        startPlay();
                        AdEventReporter.reportInteractEvent(adResponse, webViewEvent, "StartReloadInteractAd");
                    }

                }
            });
        }
    }

    /**
     * Looks up the configured reload page, calling preload before each lookup, and falls back to
     * the default fail page; null when the cache has neither.
     */
    private JDPreloadWebView getFailWebView() {
        JDPreloadWebView failWebView = null;
        if (JDAdMasterManager.interactReloadUrl != null) {
            JDPreLoadWebViewManager.getInstance().preload(JDAdMasterManager.interactReloadUrl);
            failWebView = JDPreLoadWebViewManager.getInstance().getJDPreloadWebView(JDAdMasterManager.interactReloadUrl);
        }
        if (failWebView == null) {
            JDPreLoadWebViewManager.getInstance().preload(JDInteractManager.FAIL_URL);
            failWebView = JDPreLoadWebViewManager.getInstance().getJDPreloadWebView(JDInteractManager.FAIL_URL);
        }
        return failWebView;
    }

    /**
     * Same lookup for the loading page: the configured load URL first, then the default loading
     * page.
     */
    private JDPreloadWebView getLoadingWebView() {
        JDPreloadWebView loadingWebView = null;
        if (JDAdMasterManager.interactLoadUrl != null) {
            JDPreLoadWebViewManager.getInstance().preload(JDAdMasterManager.interactLoadUrl);
            loadingWebView = JDPreLoadWebViewManager.getInstance().getJDPreloadWebView(JDAdMasterManager.interactLoadUrl);
        }
        if (loadingWebView == null) {
            JDPreLoadWebViewManager.getInstance().preload(JDInteractManager.LOADING_URL);
            loadingWebView = JDPreLoadWebViewManager.getInstance().getJDPreloadWebView(JDInteractManager.LOADING_URL);
        }
        return loadingWebView;
    }

    //========================================== util method ==============================================

    private final static int MSG_TRANSITION_FAIL = 1;
    private final static int MSG_SHOW_LOADING_PAGE = 2;

    /**
     * Bound to the main looper, so messages and the posted showAd run on the UI thread whatever
     * thread sends them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TRANSITION_FAIL:
                    // Despite its name, this message shows the ad once it is ready: it resets the
                    // loading page, then calls showAd after 100 ms.
                    if (pageShown) {
                        JDPreloadWebView loadingWebView = getLoadingWebView();
                        if (loadingWebView != null) {
                            loadingWebView.callJsMethod("reset");
                        }
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showAd();
                            }
                        }, 100);
                    }
                    break;
                case MSG_SHOW_LOADING_PAGE:
                    // Tells the loading page that the ad has loaded.
                    JDPreloadWebView loadingWebView = getLoadingWebView();
                    if (loadingWebView != null) {
                        loadingWebView.callJsMethod("loadDone");
                    }
                    break;
            }
        }
    };

    /**
     * Replaces the value of every existing key=value pair; a null or empty url or key returns url
     * unchanged.
     */
    private String appendParam(String url, String key, String value) {
        if (StringUtil.isNullOrEmpty(url) || StringUtil.isNullOrEmpty(key)) {
            return url;
        }
        value = Uri.encode(value);

        // Example: url "h?puid=old&entrance=e", key "puid", value "a b" gives
        // "h?puid=a%20b&entrance=e", because the match stops at the next ampersand and the value
        // is encoded first.
        String regex = "(" + key + "=[^&]*)";
        url = url.replaceAll(regex, key + "=" + value);
        return url;
    }

    /**
     * Only WebViews created with a MutableContextWrapper are rebound; any other context is left as
     * is.
     */
    private void setWebViewContext(WebView webView, Context context) {
        if (webView == null) {
            return;
        }

        Context webViewContext = webView.getContext();
        if (webViewContext instanceof MutableContextWrapper) {
            ((MutableContextWrapper) webViewContext).setBaseContext(context);
        }

    }

    private void addToContainer(View view, ViewGroup.LayoutParams params) {
        if (container == null) {
            return;
        }

        // A View with a parent cannot be added to another ViewGroup, so cached WebViews are
        // detached from their previous container first.
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }

        // Null params keep the view's own layout params, as for the close button and reloadView.
        if (params == null) {
            container.addView(view);
        } else {
            container.addView(view, params);
        }
    }

}
