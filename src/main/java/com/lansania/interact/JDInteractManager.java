package com.lansania.interact;

import android.content.Context;
import android.content.Intent;
import android.util.Size;

import com.branelin.interact.BraneLinImageInteractAdListener;
import com.branelin.interact.BraneLinInteractAdListener;
import com.branelin.interact.BraneLinVideoInteractListener;
import com.galvono.AdEventReporter;
import com.galvono.JDAdMasterManager;
import com.lansania.network.AdResponse;
import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.utils.app.ThreadUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Interact ads (plain "interact", "imageInteract", "videoInteract" and web): keeps the configured
 * ad of each type, preloads their pages with the loading and fail pages through
 * JDPreLoadWebViewManager, and shows one by starting JDInteractWebView.
 */
public class JDInteractManager {
    private static final JDInteractManager INSTANCE = new JDInteractManager();
    static final String LOADING_URL = "https://res.cdn.example/webstatic/ad/loading.html";
    static final String FAIL_URL = "https://res.cdn.example/webstatic/ad/fail.html";

    private final Map<String, AdResponse> ads = new HashMap<>();
    private BraneLinInteractAdListener interactListener;
    private BraneLinImageInteractAdListener imageListener;
    private BraneLinVideoInteractListener videoListener;
    private String showingType;

    public static JDInteractManager getInstance() {
        return INSTANCE;
    }

    /**
     * Called by JDAdMasterManager once the ad configuration is known, with the configured interact
     * ads in order (their adType one of the three interact types); the first of each type is kept,
     * and its page is preloaded on the main thread with the loading and fail pages.
     */
    public void setInteractAds(List<AdResponse> interactAds) {
        final JDPreLoadWebViewManager preloader = JDPreLoadWebViewManager.getInstance();
        ads.clear();
        for (AdResponse r : interactAds) {
            if (!ads.containsKey(r.getAdType())) {
                ads.put(r.getAdType(), r);
                preloader.addPreloadWebViewUrl(r.getUrl());
            }
        }
        preloader.addPreloadWebViewUrl(JDAdMasterManager.interactLoadUrl != null ? JDAdMasterManager.interactLoadUrl : LOADING_URL);
        preloader.addPreloadWebViewUrl(JDAdMasterManager.interactReloadUrl != null ? JDAdMasterManager.interactReloadUrl : FAIL_URL);
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                preloader.setPreload(true);
            }
        });
    }

    public boolean hasInteract(String gameEntry, String type, Size size) {
        boolean has = ads.containsKey(type);
        AdEventReporter.logInfo("JDInteractManager--hasInteract " + type + " entry:" + gameEntry + " " + has);
        return has;
    }

    public void showInteract(String gameEntry, String type, Size size, boolean branelinLogo) {
        start(gameEntry, type, null, false);
    }

    /** A page the game names, shown like a plain interact ad and then opened in the browser. */
    public void showWebInteractAd(String gameEntry, String url, boolean branelinLogo, String gameWidth, String gameHeight) {
        start(gameEntry, "interact", url, true);
    }

    private void start(String gameEntry, String type, String url, boolean externalWeb) {
        AdResponse configured = ads.get(type);
        if (configured == null) {
            AdEventReporter.logError("JDInteractManager--no " + type + " ad for entry " + gameEntry);
            return;
        }
        // The activity gets its own copy, as a real intent would carry it.
        AdResponse r = copy(configured);
        r.setGameEntry(gameEntry);
        if (url != null) {
            r.setUrl(url);
        }
        showingType = type;
        Context context = ApplicationContextHolder.get();
        Intent intent = new Intent(context, JDInteractWebView.class);
        intent.putExtra("adResponse", r);
        intent.putExtra("isExternalWeb", externalWeb);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static AdResponse copy(AdResponse r) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(r);
            out.close();
            return (AdResponse) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The listener of the type being shown: video and image ads report to their own listeners. */
    public BraneLinInteractAdListener getShowingListener() {
        if ("videoInteract".equals(showingType)) {
            return videoListener;
        }
        if ("imageInteract".equals(showingType)) {
            return imageListener;
        }
        return interactListener;
    }

    public void setInteractAdListener(BraneLinInteractAdListener listener) {
        interactListener = listener;
    }

    public void setImageInteractAdListener(BraneLinImageInteractAdListener listener) {
        imageListener = listener;
    }

    public void setVideoInteractListener(BraneLinVideoInteractListener listener) {
        videoListener = listener;
    }
}
