/*
 * Drives interact ads end to end under Robolectric: each test asks BraneLinSDK whether an ad kind
 * is ready, shows it, opens the JDInteractWebView activity that the show started, then acts as the
 * WebView host by calling the preloaded page's WebViewClient or the page's "customer" JavaScript
 * interface. It then checks the URLs loaded, the views in the content frame and the listener
 * calls. Setup gives every test the same interact ad list and an empty call log. The calls list is
 * the shared record: each listener slot writes to it in call order, and each test compares the
 * whole list at its end.
 */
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
import android.webkit.WebSettings;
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
import com.valderia.core.utils.device.Puid;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
 * each test plays the host's part: it calls the page's WebViewClient and JavaScript bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class InteractAdTest {
    /**
     * Base URL that the loading, failure and ad pages are expected to load from in the assertions
     * below.
     */
    private static final String SERVER = "http://127.0.0.1:18180";
    /**
     * Prefix of every interact ad page URL. The ad kind follows the query's "type=", and the SDK
     * may add further parameters after it.
     */
    private static final String PAGE = "https://res.cdn.example/webstatic/ad/interact.html?type=";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a fresh instance for each test method, so every test starts with an empty log.
     */
    private final List<String> calls = new ArrayList<>();

    /** A listener of every interact kind that writes each call as "tag method entrance". */
    private Object recorder(String tag) {
        // One proxy implements both listener interfaces, so one factory serves the plain, image
        // and video slots. Only args[0], the entrance, is recorded. The tag shows which slot was
        // called, so a test can tell showInteractAd's reports from showImageInteract's.
        return Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{BraneLinImageInteractAdListener.class, BraneLinVideoInteractListener.class},
                (proxy, method, args) -> calls.add(tag + " " + method.getName() + " " + args[0]));
    }

    /**
     * The three listeners are set again for each test so that every recorder writes into this
     * instance's calls list.
     */
    @Before
    public void startSdk() {
        SdkTestSupport.server();
        BranelinSDKCore.getInstance().init(app);
        configure();
        BraneLinSDK.setInteractAdListener((BraneLinImageInteractAdListener) recorder("plain"));
        BraneLinSDK.setImageInteractListener((BraneLinImageInteractAdListener) recorder("image"));
        BraneLinSDK.setVideoInteractListener((BraneLinVideoInteractListener) recorder("video"));
    }

    /**
     * Hands the interact ads of the stand-in's shipped configuration to JDInteractManager as
     * JDAdMasterManager does when its answer comes, without asking the backend again: other tests
     * count the SDK's requests from its one start.
     */
    private static void configure() {
        // The path is relative to the working directory the tests run from; any read or JSON error
        // stops setup with an IllegalStateException.
        try {
            JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/ad_config.json")), "UTF-8"))
                    .getJSONObject("config");
            JDAdMasterManager.interactLoadUrl = config.getString("interactLoadUrl");
            JDAdMasterManager.interactReloadUrl = config.getString("interactReloadUrl");
            List<AdResponse> interact = new ArrayList<>();
            JSONArray units = config.getJSONArray("adUnits");
            for (int i = 0; i < units.length(); i++) {
                // Matching "nteract" catches both "interact" and "Interact" spellings of the ad
                // type.
                if (units.getJSONObject(i).getString("adType").contains("nteract")) {
                    // Only the first waterfall entry of each interact unit is handed on.
                    interact.add(JDAdMasterManager.getWaterfall(units.getJSONObject(i)).get(0));
                }
            }
            JDInteractManager.getInstance().setInteractAds(interact);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Draining lets any work that setInteractAds posts finish before a test asks whether an ad
        // is ready.
        SdkTestSupport.drain();
    }

    /** Opens the activity the show started; returns its content frame. */
    private FrameLayout open() {
        // getNextStartedActivity removes the intent it returns and gives null when nothing was
        // started, so calling open twice needs two starts.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(JDInteractWebView.class.getName(), intent.getComponent().getClassName());
        // The activity is built from the very intent the SDK started, so it sees the same
        // adResponse extra.
        return Robolectric.buildActivity(JDInteractWebView.class, intent).setup().get().findViewById(android.R.id.content);
    }

    private static String loaded(FrameLayout content) {
        // The first child of the content frame is the WebView whose last URL is the page in view.
        return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
    }

    /** The URL of the ad page the activity shows. */
    private static String adUrl(FrameLayout content) {
        Intent intent = ((Activity) content.getContext()).getIntent();
        // The ad page URL travels in the serialized adResponse extra, apart from the loading page
        // the frame shows first.
        return ((AdResponse) intent.getSerializableExtra("adResponse")).getUrl();
    }

    /** The host loading the ad page to its end in its preloaded WebView, then the transition's 2 s passing and the ad showing. */
    private static WebView finishPage(String adUrl) {
        // The ad page loads in a separate preloaded WebView found by its URL, not in the WebView
        // that shows the loading page.
        WebView view = JDPreLoadWebViewManager.getInstance().getJDPreloadWebView(adUrl).getWebView();
        WebViewClient client = shadowOf(view).getWebViewClient();
        String url = shadowOf(view).getLastLoadedUrl();
        // Both callbacks are called in the order a real WebView uses; skipping onPageFinished
        // would leave the ad unshown.
        client.onPageStarted(view, url, null);
        client.onPageFinished(view, url);
        // Idling 3 s covers the 2 s transition with room to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return view;
    }

    @Test
    public void interactAdShowsTheLoadingPageThenTheAdWithItsCloseButton() {
        assertTrue(BraneLinSDK.hasInteractAd("home"));
        BraneLinSDK.showInteractAd("home");
        FrameLayout content = open();
        // While the ad page preloads, the frame shows the server's loading page.
        assertEquals(SERVER + "/webstatic/ad/loading.html", loaded(content));
        String adUrl = adUrl(content);
        // For example the URL starts with PAGE + "interact&" and carries the device puid and
        // entrance=home.
        assertTrue(adUrl, adUrl.startsWith(PAGE + "interact&") && adUrl.contains("puid=") && adUrl.contains("entrance=home"));

        WebView ad = finishPage(adUrl);
        assertEquals("a secure page loads no insecure parts", WebSettings.MIXED_CONTENT_NEVER_ALLOW, ad.getSettings().getMixedContentMode());
        // Once shown, the ad's WebView has moved into the frame as child 0, and the close button
        // is child 1.
        assertEquals(2, content.getChildCount());
        assertEquals(ad, content.getChildAt(0));
        ((ImageView) content.getChildAt(1)).performClick();
        // The close click empties the frame, and the close report is the last listener call.
        assertEquals(0, content.getChildCount());
        assertEquals(Arrays.asList("plain interactAdDidAppear home", "plain interactAdStartLoading home",
                "plain interactAdDidShow home", "plain interactAdDidClose home"), calls);
    }

    @Test
    public void imageInteractThatFailsShowsTheRetryPageWhoseReloadLoadsItAgain() {
        assertTrue(BraneLinSDK.hasImageInteract("shop", new Size(600, 400)));
        BraneLinSDK.showImageInteract("shop", new Size(600, 400));
        FrameLayout content = open();
        // The ad page never finishes here, so within 20 s the loading page gives way to the
        // failure page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(SERVER + "/webstatic/ad/fail.html", loaded(content));

        // The failure page exposes a JSCallAndroid under "customer"; onReload is called as the
        // page's script would call it.
        JSCallAndroid failPage = (JSCallAndroid) shadowOf((WebView) content.getChildAt(0)).getJavascriptInterface("customer");
        failPage.onReload(1);
        SdkTestSupport.drain();
        // Reloading shows the loading page again while the ad page is fetched anew.
        assertEquals(SERVER + "/webstatic/ad/loading.html", loaded(content));
        finishPage(adUrl(content));
        // A reload repeats interactAdStartLoading, so that call appears twice around the failure
        // and reload reports.
        assertEquals(Arrays.asList("image interactAdDidAppear shop", "image interactAdStartLoading shop",
                "image interactAdDidFailToShow shop", "image interactAdReload shop", "image interactAdStartLoading shop",
                "image interactAdDidShow shop"), calls);
    }

    @Test
    public void theRetryPageClosesTheAd() {
        BraneLinSDK.showInteractAd("home", false);
        FrameLayout content = open();
        // As in the image test, 20 s with no page finish brings up the failure page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        ((JSCallAndroid) shadowOf((WebView) content.getChildAt(0)).getJavascriptInterface("customer")).onClose(1);
        SdkTestSupport.drain();
        // onClose on the failure page finishes the activity and reports a close after the failure.
        assertTrue(((Activity) content.getContext()).isFinishing());
        assertEquals(Arrays.asList("plain interactAdDidAppear home", "plain interactAdStartLoading home",
                "plain interactAdDidFailToShow home", "plain interactAdDidClose home"), calls);
    }

    @Test
    public void videoInteractPreloadedWhenConfiguredShowsAtOnce() {
        // The video page is finished before the ad is asked for, so hasVideoInteract sees it as
        // already loaded.
        finishPage(PAGE + "video");
        assertTrue(BraneLinSDK.hasVideoInteract("home"));
        BraneLinSDK.showVideoInteract("home");
        FrameLayout content = open();
        assertEquals(SERVER + "/webstatic/ad/interact.html?type=video", loaded(content));
        // A preloaded ad shows at once, with no loading page and no interactAdStartLoading report.
        assertEquals(Arrays.asList("video interactAdDidAppear home", "video interactAdDidShow home"), calls);
    }

    @Test
    public void webInteractAdOpensItsPageInTheBrowserOnceLoaded() {
        BraneLinSDK.showWebInteractAd("home", "https://game.example/event.html?puid=old&entrance=old", false, "1080", "1920");
        FrameLayout content = open();
        finishPage(adUrl(content));
        // After the JDInteractWebView start, the next started activity is the browser view of the
        // event page.
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Whatever puid and entrance the given URL held, the browser receives this device's puid
        // and the entrance passed to showWebInteractAd.
        assertEquals("the page's own puid and entrance are replaced", SERVER + "/event.html?puid=" + Puid.getPuid(app)
                + "&entrance=home", browser.getDataString());
        assertEquals(Arrays.asList("plain interactAdDidAppear home", "plain interactAdStartLoading home",
                "plain interactAdDidShow home"), calls);
    }

    @Test
    public void anUnconfiguredTypeIsNotReadyAndShowsNothing() {
        // With an empty list, no ad kind is ready.
        JDInteractManager.getInstance().setInteractAds(new ArrayList<AdResponse>());
        assertFalse(BraneLinSDK.hasVideoInteract("home"));
        BraneLinSDK.showVideoInteract("home");
        assertNull(shadowOf(app).getNextStartedActivity());
        // Restores the configured ads so the manager's list is again as setup left it.
        configure();
    }
}
