/*
 * Keeps one process-wide registry of preloaded web views, keyed by URL, together with the listener
 * lists that each JDPreloadWebView checks before it forwards a callback. Callers register
 * candidate URLs with addPreloadWebViewUrl. setPreload(true) then walks that list and builds one
 * JDPreloadWebView for each URL that is not already in the map. getJDPreloadWebView hands an
 * instance out later, and a web view that fails removes its own entry through
 * removeWebViewMapForUrl. Removing a listener from these lists stops every web view from calling
 * it, even one that still holds a reference to it.
 */
package com.lansania.interact;

import android.content.MutableContextWrapper;

import com.IPublic;
import com.galvono.AdEventReporter;
import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.network.HttpUtil;
import com.valderia.core.utils.text.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JDPreLoadWebViewManager implements IPublic {

    private final String TAG = JDPreLoadWebViewManager.class.getSimpleName();
    /**
     * The constructor is private, so InstanceHolder is the only place an instance is created.
     */
    private JDPreLoadWebViewManager() {
    }

    /**
     * The labels returned by toString are what JDPreloadWebView writes into the event's navigation
     * type.
     */
    public enum NavType {
        ORIGIN("origin"),//第一个url跳转
        REDIRECTION("redirection"),//重定向url
        INWEB("in-web");//网页内部跳转

        private String label;

        NavType(String label){
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * creates INSTANCE exactly once.
     */
    private static class InstanceHolder {
        private static JDPreLoadWebViewManager INSTANCE = new JDPreLoadWebViewManager();
    }

    public static JDPreLoadWebViewManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private List<LoadWebViewListener> loadWebViewListenersList = new ArrayList<>();

    /**
     * Holds at most one web view per key, because preload skips keys that are already present. An
     * entry removed after a failure lets a later preload build a fresh view.
     */
    private Map<String, JDPreloadWebView> jdPreloadWebViewMap = new HashMap<>();

    public List<JSCallAndroid.JSCallBackListener> jsCallBackListenerList = new ArrayList<>();

    /**
     * Kept in insertion order, with no blanks and no duplicates. Each entry is used both as a
     * preload target and as a prefix in isNeedPreloadUrl.
     */
    private List<String> preloadWebViewUrls = new ArrayList<>();

    private boolean preload = false;

    public void addJSCallBackList(JSCallAndroid.JSCallBackListener jsCallBackListener) {
        if (jsCallBackListener != null){
            jsCallBackListenerList.add(jsCallBackListener);
        }
    }

    public void addLoadWebViewList(LoadWebViewListener loadWebViewListener) {
        if (loadWebViewListenersList != null){
            loadWebViewListenersList.add(loadWebViewListener);
        }
    }

    public void addPreloadWebViewUrl(String url) {
        AdEventReporter.logInfo( TAG +" addPreloadWebViewUrl:" + url);
        // A repeated URL is ignored, so startPreloadWebViewUrl never preloads the same URL twice
        // from this list.
        if (!StringUtil.isBlank(url) && !preloadWebViewUrls.contains(url)) {
            preloadWebViewUrls.add(url);
        }
    }

    /**
     * Returns null for a blank URL, for a URL that was never preloaded, and for one whose view
     * removed itself after failing.
     */
    public JDPreloadWebView getJDPreloadWebView(String url) {
        String targetUrl = getTargetUrl(url);
        if (StringUtil.isBlank(targetUrl)){
            return null;
        }
        return jdPreloadWebViewMap.get(targetUrl);
    }

    public boolean hasJSCallBackListener(JSCallAndroid.JSCallBackListener jsCallBackListener) {
        return jsCallBackListenerList.contains(jsCallBackListener);
    }

    public boolean hasLoadWebViewListener(LoadWebViewListener loadWebViewListener) {
        return loadWebViewListenersList.contains(loadWebViewListener);
    }

    public boolean isNeedPreloadUrl(String url) {
        boolean contain = false;
        for (String preUrl : preloadWebViewUrls) {
            if (url.startsWith(preUrl)) {
                contain = true;
                break;
            }
        }
        return contain && preload;
    }

    /**
     * The map entry is added only after createWebView has already started the load.
     * MutableContextWrapper wraps the application context, which leaves room to swap the base
     * context later.
     */
    public void preload(String url) {
        String targetUrl = getTargetUrl(url);
        if (!StringUtil.isBlank(targetUrl) && !jdPreloadWebViewMap.containsKey(targetUrl)) {
            AdEventReporter.logInfo( TAG + " preload:" + targetUrl);
            JDPreloadWebView jdPreloadWebView = new JDPreloadWebView();
            jdPreloadWebView.createWebView(targetUrl, new MutableContextWrapper(ApplicationContextHolder.get()));
            jdPreloadWebViewMap.put(targetUrl, jdPreloadWebView);
        }
    }

    public void removeJSCallBack(JSCallAndroid.JSCallBackListener jsCallBackListener) {
        if (jsCallBackListener != null){
            jsCallBackListenerList.remove(jsCallBackListener);
        }
    }

    public void removeLoadWebViewListener(LoadWebViewListener loadWebViewListener) {
        if (loadWebViewListenersList != null){
            loadWebViewListenersList.remove(loadWebViewListener);
        }
    }

    public void removePreloadWebViewUrl(String url) {
        if (!StringUtil.isBlank(url) && preloadWebViewUrls.contains(url)) {
            preloadWebViewUrls.remove(url);
        }
    }

    /**
     * The web view calls this when it fails, so getJDPreloadWebView stops returning the failed
     * view.
     */
    public void removeWebViewMapForUrl(String url){
        String targetUrl = getTargetUrl(url);
        if (!StringUtil.isBlank(targetUrl)){
            jdPreloadWebViewMap.remove(targetUrl);
        }
    }

    /**
     * Setting true preloads every registered URL at once. Setting false stops only later preloads;
     * views that already exist stay in the map.
     */
    public void setPreload(boolean preload) {
        this.preload = preload;
        startPreloadWebViewUrl();
    }

    /**
     * URLs added after this runs are not loaded until it is called again. preload skips URLs that
     * are already in the map.
     */
    public void startPreloadWebViewUrl() {
        if (preload) {
            int i = 0;
            AdEventReporter.logInfo( TAG + "preloadWebViewUrls is size:" + preloadWebViewUrls.size());
            for (String preloadWebViewUrl: preloadWebViewUrls){
                i++;
                AdEventReporter.logInfo( TAG + String.format("预加载第%d条广告%s", i, preloadWebViewUrl));
                preload(preloadWebViewUrl);
            }
        }

    }

    /**
     * Points the URL at the configured server (HttpUtil.resolve). Every map key and every lookup
     * goes through this method, so keys and lookups always agree.
     */
    private String getTargetUrl(String url){
        return url == null ? null : HttpUtil.resolve(url);
    }

    /**
     * JDPreloadWebView calls navigation for redirects, in-page jumps and redirect errors; failed
     * for the 40s or 20s timeouts and for HTTP or SSL errors on redirects; onShowRetry at 20s; and
     * onPageFinished once loading has settled.
     */
    public interface LoadWebViewListener{
        void navigation(WebViewEvent webViewEvent);
        void failed(WebViewEvent webViewEvent);
        void onShowRetry();
        void onPageFinished(WebViewEvent webViewEvent);
    }
}
