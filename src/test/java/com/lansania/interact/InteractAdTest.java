package com.lansania.interact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Size;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.branelin.BraneLinSDK;
import com.branelin.core.BranelinSDKCore;
import com.branelin.interact.BraneLinImageInteractAdListener;
import com.branelin.interact.BraneLinVideoInteractListener;
import com.branelin.test.SdkTestSupport;
import com.galvono.JDAdMasterManager;
import com.lansania.network.AdResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Interact ads as a game shows them through BraneLinSDK. Robolectric's WebView loads nothing, so
 * each test plays the host's part: it calls the page's WebViewClient and JavaScript bridge. The
 * first test finds the video page preloaded when the ads were configured; later ones let pages
 * time out.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InteractAdTest {
    private static final String SERVER = "http://127.0.0.1:18180";
    private static final String PAGE = "https://res.cdn.example/webstatic/ad/interact.html?type=";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();
    private final Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{BraneLinImageInteractAdListener.class, BraneLinVideoInteractListener.class},
            (proxy, method, args) -> calls.add(method.getName() + " " + args[0]));

    @Before
    public void startSdk() {
        SdkTestSupport.server();
        BranelinSDKCore.getInstance().init(app);
        configure();
        BraneLinSDK.setInteractAdListener((BraneLinImageInteractAdListener) listener);
        BraneLinSDK.setImageInteractListener((BraneLinImageInteractAdListener) listener);
        BraneLinSDK.setVideoInteractListener((BraneLinVideoInteractListener) listener);
    }

    /**
     * Hands the interact ads of the stand-in's shipped configuration to JDInteractManager as
     * JDAdMasterManager does when its answer comes, without asking the backend again: other tests
     * count the SDK's requests from its one start.
     */
    private static void configure() {
        try {
            JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/ad_config.json")), "UTF-8"))
                    .getJSONObject("config");
            JDAdMasterManager.interactLoadUrl = config.getString("interactLoadUrl");
            JDAdMasterManager.interactReloadUrl = config.getString("interactReloadUrl");
            List<AdResponse> interact = new ArrayList<>();
            JSONArray units = config.getJSONArray("adUnits");
            for (int i = 0; i < units.length(); i++) {
                if (units.getJSONObject(i).getString("adType").contains("nteract")) {
                    interact.add(JDAdMasterManager.getWaterfall(units.getJSONObject(i)).get(0));
                }
            }
            JDInteractManager.getInstance().setInteractAds(interact);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        SdkTestSupport.drain();
    }

    /** Opens the activity the show started; returns its content frame. */
    private FrameLayout open() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(JDInteractWebView.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(JDInteractWebView.class, intent).setup().get().findViewById(android.R.id.content);
    }

    private static String loaded(FrameLayout content) {
        return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
    }

    /** The URL of the ad page the activity shows. */
    private static String adUrl(FrameLayout content) {
        Intent intent = ((Activity) content.getContext()).getIntent();
        return ((AdResponse) intent.getSerializableExtra("adResponse")).getUrl();
    }

    /** The host loading the ad page to its end in its preloaded WebView. */
    private static WebView finishPage(String adUrl) {
        WebView view = JDPreLoadWebViewManager.getInstance().getJDPreloadWebView(adUrl).getmWebView();
        WebViewClient client = shadowOf(view).getWebViewClient();
        String url = shadowOf(view).getLastLoadedUrl();
        client.onPageStarted(view, url, null);
        client.onPageFinished(view, url);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return view;
    }

    @Test
    public void b_interactAdShowsTheLoadingPageThenTheAdWithItsCloseButton() {
        assertTrue(BraneLinSDK.hasInteractAd("home"));
        BraneLinSDK.showInteractAd("home");
        FrameLayout content = open();
        assertEquals(SERVER + "/webstatic/ad/loading.html", loaded(content));
        String adUrl = adUrl(content);
        assertTrue(adUrl, adUrl.startsWith(PAGE + "interact&") && adUrl.contains("puid=") && adUrl.contains("entrance=home"));

        WebView ad = finishPage(adUrl);
        assertEquals(2, content.getChildCount());
        assertEquals(ad, content.getChildAt(0));
        ((ImageView) content.getChildAt(1)).performClick();
        assertEquals(0, content.getChildCount());
        assertEquals(Arrays.asList("interactAdDidAppear home", "interactAdStartLoading home", "interactAdDidShow home",
                "interactAdDidClose home"), calls);
    }

    @Test
    public void c_imageInteractThatFailsShowsTheRetryPageWhoseReloadLoadsItAgain() {
        assertTrue(BraneLinSDK.hasImageInteract("shop", new Size(600, 400)));
        BraneLinSDK.showImageInteract("shop", new Size(600, 400));
        FrameLayout content = open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(SERVER + "/webstatic/ad/fail.html", loaded(content));

        JSCallAndroid failPage = (JSCallAndroid) shadowOf((WebView) content.getChildAt(0)).getJavascriptInterface("customer");
        failPage.onReload(1);
        SdkTestSupport.drain();
        assertEquals(SERVER + "/webstatic/ad/loading.html", loaded(content));
        finishPage(adUrl(content));
        assertEquals(Arrays.asList("interactAdDidAppear shop", "interactAdStartLoading shop", "interactAdDidFailToShow shop",
                "interactAdReload shop", "interactAdStartLoading shop", "interactAdDidShow shop"), calls);
    }

    @Test
    public void a_videoInteractPreloadedAtStartShowsAtOnce() {
        finishPage(PAGE + "video");
        assertTrue(BraneLinSDK.hasVideoInteract("home"));
        BraneLinSDK.showVideoInteract("home");
        FrameLayout content = open();
        assertEquals(SERVER + "/webstatic/ad/interact.html?type=video", loaded(content));
        assertEquals(Arrays.asList("interactAdDidAppear home", "interactAdDidShow home"), calls);
    }

    @Test
    public void d_webInteractAdOpensItsPageInTheBrowserOnceLoaded() {
        BraneLinSDK.showWebInteractAd("home", "https://game.example/event.html", false, "1080", "1920");
        FrameLayout content = open();
        finishPage(adUrl(content));
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().startsWith(SERVER + "/event.html?puid="));
    }

    @Test
    public void e_anUnconfiguredTypeIsNotReadyAndShowsNothing() {
        JDInteractManager.getInstance().setInteractAds(new ArrayList<AdResponse>());
        assertFalse(BraneLinSDK.hasVideoInteract("home"));
        BraneLinSDK.showVideoInteract("home");
        assertNull(shadowOf(app).getNextStartedActivity());
        configure();
    }
}
