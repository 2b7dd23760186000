/*
 * Runs the game-facing BraneLinSDK ad calls under Robolectric and checks what each one causes:
 * listener calls, requests and log events at the test server, analytics events, and views added or
 * removed. Method names fix the run order, and that order matters because state carries over: a_
 * checks the start, b_ to k_ use the units it loaded, and y_ and z_ sort last because they restart
 * the ad core with another host and model. Recorder proxies write listener calls into one shared
 * list that calls() drains.
 */
package com.branelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.StandInAds;
import com.branelin.core.BranelinSDKCore;
import com.branelin.standin.StandInServer;
import com.branelin.test.SdkTestSupport;
import com.bytedance.applog.AppLog;
import com.galvono.AdEventReporter;
import com.galvono.JDAdMasterManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lansania.network.AdResponse;
import com.lansania.splashads.JDSplashManager;
import com.unity3d.player.UnityPlayer;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.utils.device.Puid;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.HashMap;
import java.util.stream.Collectors;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The ad jobs as a game calls them through BraneLinSDK. The SDK's ad core starts once per process,
 * so the first test starts it and the others use it, each in a game Activity of its own.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BraneLinSDKAdsTest {
    /**
     * Static so it outlives the per-test instances JUnit makes; only the first setup finds it
     * false.
     */
    private static boolean started;
    /**
     * Server counts just before this class's start, since earlier test classes may have added
     * entries; a_ looks only past them.
     */
    private static int requestsBefore;
    private static int configsBefore;
    /**
     * Filled by every recorder proxy and drained by calls(); every access locks on the list.
     */
    private static final List<String> calls = new ArrayList<>();
    private static Map<String, String> onlineParams;
    /**
     * Only the listener set in the first setup adds here, so a_ sees the loads of the start.
     */
    private static final List<BranelinAdInfo> interstitialLoads = new ArrayList<>();
    private final Context context = RuntimeEnvironment.getApplication();
    private StandInServer server;
    /**
     * A new game Activity per test, built through setup(), so it is created, started and resumed.
     */
    private Activity game;

    /** A listener of the type that writes each call as "method(first argument)", an ad info as its placement. */
    @SuppressWarnings("unchecked")
    static <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            synchronized (calls) {
                // With no arguments it records method(); an ad info records its placement id and
                // anything else its string form, so a String first argument shop gives
                // method(shop).
                Object first = args == null ? "" : args[0] instanceof BranelinAdInfo ? ((BranelinAdInfo) args[0]).getPlacementId() : args[0];
                calls.add(method.getName() + "(" + first + ")");
            }
            return null;
        });
    }

    static List<String> calls() {
        synchronized (calls) {
            // Copy and clear happen under one lock, so a call landing in between is neither lost
            // nor returned twice.
            List<String> copy = new ArrayList<>(calls);
            calls.clear();
            return copy;
        }
    }

    @Before
    public void startGame() {
        server = SdkTestSupport.server();
        BranelinSDKCore.getInstance().init(context);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        boolean first = !started;
        if (first) {
            started = true;
            // Listeners go in before initSDK so the loads of the start are recorded.
            BraneLinSDK.getInGameOnlineParams(params -> onlineParams = params);
            BraneLinSDK.setRewardedVideoListener(recorder(BraneLinRewardedVideoListener.class));
            // Kept apart from calls(): it keeps only the ad info, the second argument of
            // onInterstitialLoaded.
            BraneLinSDK.setInterstitialListener((BraneLinInterstitialAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{BraneLinInterstitialAdListener.class}, (proxy, method, args) -> {
                        if (method.getName().equals("onInterstitialLoaded")) {
                            interstitialLoads.add((BranelinAdInfo) args[1]);
                        }
                        return null;
                    }));
            AdEventReporter.initialized = false; // another test class may have started the ad core
            requestsBefore = server.ads.settingRequests().size();
            configsBefore = server.ads.configPaths().size();
            // a_ expects the settings key cp1_10001, these two ids joined by an underscore.
            BraneLinSDK.initSDK(game, "cp1", "10001");
        } else {
            // Later tests only hand the SDK their new game Activity.
            BraneLinSDK.onResume(game);
        }
        SdkTestSupport.drain();
        // Later tests drop what the resume recorded; the first keeps the calls of the start for
        // a_.
        if (!first) {
            calls();
        }
    }

    @After
    public void reset() {
        StandInAds.clickOnShow = false;
        BraneLinSDK.useUpltv = false;
        calls();
        server.logs.clear();
    }

    @Test
    public void a_initSdkFetchesSettingsWithTheDevicePuidAndLoadsTheAdUnits() {
        // Puid.getPuid returns the stored id, which the requests are expected to carry.
        String puid = Puid.getPuid(game);
        List<JSONObject> asked = server.ads.settingRequests();
        asked = asked.subList(requestsBefore, asked.size());
        // The start is expected to ask for settings exactly twice, each time with this key and
        // puid.
        assertEquals(2, asked.size());
        for (JSONObject request : asked) {
            assertEquals("cp1_10001", request.optString("key"));
            assertEquals(puid, request.optString("puid"));
        }
        Map<String, String> headers = HeaderManager.getInstance().getHeaders();
        assertEquals(puid, headers.get("device-id"));
        // Only the key is checked, so a null idfa value, which HttpUtil.execute leaves out of
        // requests, still passes.
        assertTrue(headers.containsKey("idfa"));
        assertEquals("3", onlineParams.get("level_gate"));
        assertFalse(SDKConfigManager.getInstance().getExternBooleanConfig("show_agree_page", context, true));
        List<String> configs = server.ads.configPaths();
        // Exactly one config fetch, at the v2 path.
        assertEquals(Arrays.asList("/ads/v2/config"), configs.subList(configsBefore, configs.size()));
        assertEquals(Arrays.asList("onRewardedVideoLoadSuccess(reward_main)"), calls());
        assertTrue(BraneLinSDK.hasRewardedVideo("level_end"));
        BranelinAdInfo loaded = interstitialLoads.get(0);
        assertEquals("the first load tells the line that loaded", "AppLovin/max_inter_1/inter_main",
                loaded.getNetworkType() + "/" + loaded.getPlacementId() + "/" + loaded.getAdUnitId());

        // A whitespace-only puid: the count must stay two past the snapshot, so no settings
        // request goes out.
        BraneLinSDK.initAds(game, "cp1_10001", " ", null);
        SdkTestSupport.drain();
        assertEquals("a blank puid asks nothing", requestsBefore + 2, server.ads.settingRequests().size());
    }

    @Test
    public void b_rewardedVideoShowsForItsEntryAndLoadsAgain() {
        BraneLinSDK.setRewardedVideoListener(recorder(BraneLinRewardedVideoListener.class));
        // With clickOnShow on, the show is expected to report a click between start and
        // completion.
        StandInAds.clickOnShow = true;
        // Marks where AppLog's list ends, so only this show's events are read.
        int marketingBefore = AppLog.events.size();
        BraneLinSDK.showVideoAd("level_end");
        SdkTestSupport.drain();
        // After the close, the unit loads again, which is the fifth call.
        assertEquals(Arrays.asList("onRewardedVideoStarted(level_end)", "onRewardedVideoClicked(level_end)",
                "onRewardedVideoCompleted(level_end)", "onRewardedVideoClosed(level_end)",
                "onRewardedVideoLoadSuccess(reward_main)"), calls());
        List<Object[]> marketing = AppLog.events.subList(marketingBefore, AppLog.events.size());
        assertEquals("the show reaches the marketing routes", Arrays.asList("ad_show", "ad_show_end"),
                marketing.stream().map(event -> (String) event[0]).collect(Collectors.toList()));
        assertEquals("reward_main", ((JSONObject) marketing.get(1)[1]).optString("ad_unit_id"));

        // With useUpltv on, the same entry reports no rewarded video; turning it off brings it
        // back.
        BraneLinSDK.useUpltv = true;
        assertFalse(BraneLinSDK.hasRewardedVideo("level_end"));
        BraneLinSDK.useUpltv = false;
        assertTrue(BraneLinSDK.hasRewardedVideo("level_end"));
        // A show after the game Activity finishes is expected to fail with a playback error.
        game.finish();
        BraneLinSDK.showVideoAd("shop");
        SdkTestSupport.drain();
        assertEquals("onRewardedVideoPlaybackError(shop)", calls().get(0));
    }

    @Test
    public void c_interstitialShowsForItsEntryAndFailsOnceItsActivityIsGone() throws Exception {
        BraneLinSDK.setInterstitialListener(recorder(BraneLinInterstitialAdListener.class));
        Activity level = Robolectric.buildActivity(Activity.class).setup().get();
        // Hands the SDK a second Activity, level, before showing.
        BraneLinSDK.onResume(level);
        assertTrue(BraneLinSDK.hasInterstitial("pause"));
        StandInAds.clickOnShow = true;
        BraneLinSDK.showInterstitialAd("pause");
        SdkTestSupport.drain();
        // Shown, clicked, dismissed and then loaded again, all for the entry pause.
        assertEquals(Arrays.asList("onInterstitialShown(pause)", "onInterstitialClicked(pause)",
                "onInterstitialDismissed(pause)", "onInterstitialLoaded(pause)"), calls());
        // Finds the first log event named myhubStartPlayAd and checks its placementPrice.
        JSONObject shown = server.logs.events().get(server.logs.eventNames().indexOf("myhubStartPlayAd"));
        assertEquals("the configured unit's price", "8.0", shown.getJSONObject("params").getString("placementPrice"));

        // The game becomes current again and level finishes, so the menu show is expected to fail
        // and then load again.
        BraneLinSDK.onResume(game);
        level.finish();
        BraneLinSDK.showInterstitialAd("menu");
        SdkTestSupport.drain();
        assertEquals("loads again in the game", Arrays.asList("onInterstitialFailed(menu)", "onInterstitialLoaded(menu)"), calls());
    }

    @Test
    public void d_nativeAdGoesOnScreenWhereAskedAndOffOnClose() {
        BraneLinSDK.setNativeListener(recorder(BranelinSDKNativeAdListener.class));
        // The root that the native view is added to and removed from.
        ViewGroup content = game.findViewById(android.R.id.content);
        assertTrue(BraneLinSDK.hasNativeAd("home"));
        // Red is set only around the show and reset to 0 after it, so the checks below prove that
        // the color was applied when the view was built.
        BraneLinSDK.setNativeViewTextColor(Color.RED);
        BraneLinSDK.showNativeAdFixed("home", 2, 0);
        BraneLinSDK.setNativeViewTextColor(0);
        View ad = content.getChildAt(0);
        for (int id : new int[]{com.mopub.mobileads.R.id.ad_title, com.mopub.mobileads.R.id.ad_name, com.mopub.mobileads.R.id.ad_desc}) {
            assertEquals(Color.RED, ((TextView) ad.findViewById(id)).getCurrentTextColor());
        }
        // The mask keeps only the vertical bits, so only the bottom edge is tested, whatever the
        // horizontal gravity.
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) ad.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);
        // The dislike button's click is expected to come through as onNativeAdClicked.
        ad.findViewById(com.mopub.mobileads.R.id.ad_dislike).performClick();
        BraneLinSDK.closeNativeAd("home");
        // Checked before any drain, so closeNativeAd must take the view off at once.
        assertEquals(0, content.getChildCount());
        SdkTestSupport.drain();
        assertEquals(Arrays.asList("onNativeAdDidShown(home)", "onNativeAdClicked(home)", "onNativeAdDismissed(home)"), calls());

        BraneLinSDK.setNativeCustomListener(recorder(BranelinSDKNativeCustomAdListener.class));
        // The styles of the native unit list, in order.
        assertEquals("[custom, template]", BraneLinSDK.getNativeAdUnitIdAndStyle().stream().map(m -> m.get("style")).toList().toString());
        BraneLinSDK.showNativeAdFixed("shop", "native_template", 300f, game);
        SdkTestSupport.drain();
        assertEquals(Arrays.asList("onNativeAdLoaded(native_template)", "onNativeAdDidShown(shop)"), calls().subList(0, 2));
        float density = game.getResources().getDisplayMetrics().density;
        // 300 dp in px, rounded: at density 2 that is (int) (600 + 0.5) = 600, and at 1.5 it is
        // (int) 450.5 = 450.
        assertEquals((int) (300 * density + 0.5f), content.getChildAt(0).getLayoutParams().width);
        BraneLinSDK.closeNativeAd("shop");
        SdkTestSupport.drain();
    }

    @Test
    public void e_bannerShowsInTheRecordedPlaceAndGoesOnDismiss() {
        FrameLayout holder = new FrameLayout(game);
        // The holder is the content view, and the banner is expected to be its only child.
        game.setContentView(holder);
        BraneLinSDK.showBanner("banner_bottom", game, holder);
        BraneLinSDK.showBanner(1);
        SdkTestSupport.drain();
        assertEquals(1, holder.getChildCount());
        View banner = holder.getChildAt(0);
        // The banner is expected at the top and 320 px wide, even though the entry is named
        // banner_bottom.
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);
        assertEquals(320, banner.getLayoutParams().width);
        BraneLinSDK.dismissBanner();
        // No drain before this check: dismissBanner must remove the view at once.
        assertEquals(0, holder.getChildCount());
    }

    @Test
    public void f_splashFillsTheFrameForItsTimeThenLoadsAgain() {
        BraneLinSDK.setSplashListener(recorder(BraneLinSplashAdListener.class));
        FrameLayout frame = new FrameLayout(game);
        BraneLinSDK.initSplash(game, frame);
        // Readiness is checked only after the load has been drained.
        SdkTestSupport.drain();
        assertTrue(BraneLinSDK.hasSplash());
        assertTrue(BraneLinSDK.hasSplashAd("splash"));
        BraneLinSDK.showSplash(game, frame);
        // Checked before any drain: the frame must already hold the splash.
        assertEquals(1, frame.getChildCount());
        // Advances the paused main looper's clock by SHOW_MILLIS, which runs what was posted
        // within that time; after that the frame is expected to be empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(JDSplashManager.SHOW_MILLIS));
        SdkTestSupport.drain();
        assertEquals(0, frame.getChildCount());
        // The splash unit loads again after the dismissal.
        assertEquals(Arrays.asList("onSplashAdLoaded(max_splash_1)", "onSplashAdShown(max_splash_1)",
                "onSplashAdDismissed(max_splash_1)", "onSplashAdLoaded(max_splash_1)"), calls());
    }

    @Test
    public void g_smartAdShowsTheHighestPricedReadyType() {
        BraneLinSDK.setRewardedVideoListener(recorder(BraneLinRewardedVideoListener.class));
        BraneLinSDK.setNativeListener(recorder(BranelinSDKNativeAdListener.class));
        assertTrue(BraneLinSDK.hasSmartAd("smart"));
        BraneLinSDK.showSmartAd("smart");
        SdkTestSupport.drain();
        // Only the first call is checked: the rewarded show starts.
        assertEquals("reward is priced highest", "onRewardedVideoStarted(smart)", calls().get(0));

        // useUpltv hides the rewarded video, as in b_, so the smart ad has to take another type.
        BraneLinSDK.useUpltv = true;
        assertTrue(BraneLinSDK.hasSmartAd("smart"));
        BraneLinSDK.showSmartAd("smart");
        // Checked without a drain, so the native show must be recorded at once.
        assertEquals("native is next, above interact", Arrays.asList("onNativeAdDidShown(smart)"), calls());
        BraneLinSDK.closeNativeAd("smart");
        SdkTestSupport.drain();
    }

    @Test
    public void h_cocosAndUnityBridgesForwardEachEvent() throws Exception {
        List<String> cocos = new ArrayList<>();
        // Records each event as its function name, a space and its argument text.
        BraneLinSDK.setCocosPluginListener((funcName, args) -> cocos.add(funcName + " " + args));
        BraneLinSDK.setCocosAdsCallBack();
        BraneLinSDK.showVideoAd("bridge");
        SdkTestSupport.drain();
        assertEquals("rewardedVideoDidAppear", cocos.get(0).split(" ")[0]);
        // A limit of 2 keeps the JSON whole even if it contains spaces.
        JSONObject sent = new JSONObject(cocos.get(0).split(" ", 2)[1]);
        assertEquals("bridge", sent.getString("gameEntry"));
        // Compared as text, so key order counts as well.
        assertEquals("{\"networkType\":\"AppLovin\",\"placementId\":\"max_reward_1\",\"adUnitId\":\"reward_main\"}",
                sent.getJSONObject("adInfo").toString());
        // The full list must be exactly these three names.
        assertEquals(Arrays.asList("rewardedVideoDidAppear", "rewardedVideoDidFinishPlay", "rewardedVideoDidDisappear"),
                cocos.stream().map(c -> c.split(" ")[0]).toList());

        UnityPlayer.messages.clear();
        BraneLinSDK.setUnityAdsCallBack();
        BraneLinSDK.showInterstitialAd("unity");
        BraneLinSDK.showNativeAdFixed("unity", 1, 0);
        SdkTestSupport.drain();
        List<String> unity = UnityPlayer.messages.stream().map(m -> m[0] + "." + m[1]).toList();
        // The native message is expected first, before both interstitial ones, even though the
        // interstitial was asked for first.
        assertEquals(Arrays.asList("MopubManager.onNativeAdDidShown", "MopubManager.interstitialDidAppear",
                "MopubManager.interstitialDidDisappear"), unity);
        // Each message array is read as object, method and text: the native text is the bare
        // entry, and the interstitial text is JSON.
        assertEquals("unity", UnityPlayer.messages.get(0)[2]);
        assertEquals("unity", new JSONObject(UnityPlayer.messages.get(1)[2]).getString("gameEntry"));
        BraneLinSDK.closeNativeAd("unity");
        SdkTestSupport.drain();
    }

    @Test
    public void i_adEventsReachTheLogIntakeInLoadAndShowOrder() throws Exception {
        // This user id is expected in the params of the reload's start event.
        BraneLinSDK.setUserID("player-7");
        StandInAds.clickOnShow = true;
        BraneLinSDK.showVideoAd("analytics");
        SdkTestSupport.drain();
        // Only events whose names carry the myhub prefix, in log order.
        List<JSONObject> events = server.logs.events().stream().filter(e -> e.optString("event").startsWith("myhub")).toList();
        List<String> names = events.stream().map(e -> e.optString("event")).toList();
        // Four show events, then the reload: start, one adapter error, success.
        assertEquals(Arrays.asList("myhubStartPlayAd", "myhubClickAd", "myhubFinishPlayAd", "myhubClosePlayAd",
                "myhubStartLoadAd", "myhubAdapterError", "myhubSuccLoadAd"), names);
        JSONObject play = events.get(0).getJSONObject("params");
        assertEquals("analytics", play.getString("AdEntrance"));
        assertEquals("max_reward_1", play.getString("adUnitId"));
        assertEquals("12.5", play.getString("bidPrice"));
        assertTrue(events.get(3).getJSONObject("params").getBoolean("isFinish"));
        JSONObject start = events.get(4).getJSONObject("params");
        assertEquals("player-7", start.getString("uid"));
        assertTrue(start.getString("ruleName").matches("rule_[AB]"));
        JSONObject succ = events.get(6).getJSONObject("params");
        assertEquals(2, succ.getInt("waterfallLevel"));
        // Parsed from get(...).toString(), so it passes whether the field holds a JSON array or a
        // string of one.
        assertEquals(1, new org.json.JSONArray(succ.get("adapterFailure").toString()).length());

        server.logs.clear();
        // Reported directly, with a config whose networkType is max and a network name of unnamed.
        AdEventReporter.onStartPlayAd("inter", "inter_main", "unnamed", AdResponse.fromConfig(new JSONObject(), new JSONObject().put("networkType", "max")));
        SdkTestSupport.drain();
        assertEquals("a max line whose network is not named yet", Arrays.asList("myhubStartPlayAd"), server.logs.eventNames());
    }

    @Test
    public void j_rewardedShowLogsItsRevenueAndTheThresholdsItCrosses() {
        // An earlier show, drained before the analytics list is cleared, so its events are not
        // counted.
        BraneLinSDK.showVideoAd("reload in this game");
        SdkTestSupport.drain();
        FirebaseAnalytics.getInstance(context).events.clear();
        Map<String, String> threshold = new HashMap<>();
        // A single threshold map, handed in before initAds runs again.
        threshold.put("AdLTV_OneDay_Top50", "0.01");
        BraneLinSDK.setTaiChiList(Arrays.asList(threshold));
        // initAds runs again, now with the stored puid instead of the blank one in a_.
        BraneLinSDK.initAds(game, "cp1_10001", Puid.getPuid(game), null);
        SdkTestSupport.drain();
        BraneLinSDK.showVideoAd("revenue");
        SdkTestSupport.drain();
        List<Object> logged = FirebaseAnalytics.getInstance(context).events.stream().map(e -> e[0]).collect(Collectors.toList());
        // Exactly these three events, in this order, for the revenue show.
        assertEquals(Arrays.asList("Ad_Impression_Revenue", "Total_Ads_Revenue_001", "AdLTV_OneDay_Top50"), logged);
        assertEquals(0.015, ((Bundle) FirebaseAnalytics.getInstance(context).events.get(0)[1]).getDouble("value"), 1e-9);
    }

    @Test
    public void k_settersAndLifecycleReachTheAdCore() {
        BraneLinSDK.showVideoAd("lifecycle");
        // The game is destroyed before the show's work is drained.
        BraneLinSDK.onDestroy(game);
        SdkTestSupport.drain();
        assertFalse("the reload waits for a game Activity", BraneLinSDK.hasRewardedVideo("lifecycle"));
        // The entry of the last show is still the one reported.
        assertEquals("lifecycle", BraneLinSDK.getAvailableEntry());
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        // onStart with a new Activity is expected to let the reload finish.
        BraneLinSDK.onStart(next);
        SdkTestSupport.drain();
        assertTrue(BraneLinSDK.hasRewardedVideo("lifecycle"));
    }

    @Test
    public void y_withoutAnAnswerTheConfigurationGivenToRpStandsIn() {
        // A local configuration with one rewarded unit, reward_local, whose waterfall has a single
        // line.
        BraneLinSDK.RP("{\"ruleName\":\"rule_local\",\"networks\":[{\"className\":\"com.mopub.mobileads.MaxAdapterConfiguration\","
                + "\"sdk_key\":\"k\"}],\"adUnits\":[{\"adUnitId\":\"reward_local\",\"adType\":\"reward\",\"waterfall\":[{\"networkType\":"
                + "\"max\",\"className\":\"com.mopub.mobileads.MaxRewardedVideoCustomEvent\",\"serverExtras\":{\"placement_id\":\"max_local\"}}]}]}");
        // Moves the ads host to a path where the config fetch gets no answer.
        BraneLinSDK.setAdsHost("https://ads.game.example/gone");
        // Cleared so that initSDK starts the ad core again; z_ does the same.
        AdEventReporter.initialized = false;
        BraneLinSDK.setRewardedVideoListener(recorder(BraneLinRewardedVideoListener.class));
        BraneLinSDK.initSDK(game, "cp1", "10001");
        SdkTestSupport.drain();
        assertEquals("/gone/ads/v2/config has no answer", "rule_local", JDAdMasterManager.ruleName);
        assertEquals(Arrays.asList("onRewardedVideoLoadSuccess(reward_local)"), calls());
    }

    @Test
    public void z_anotherStartAsksTheV1ModelAndTakesTheRulesOfItsAnswer() throws Exception {
        // The host and the model version are reset before the restart.
        BraneLinSDK.resetAdsHost(false);
        BraneLinSDK.resetAdsModelVer();
        AdEventReporter.initialized = false;
        BraneLinSDK.initSDK(game, "cp1", "10001");
        SdkTestSupport.drain();
        List<String> configs = server.ads.configPaths();
        // The last config fetch is expected at the v1 path.
        assertEquals("/ads/v1/config", configs.get(configs.size() - 1));
        assertEquals("model_v1", JDAdMasterManager.adModelName);
        // The rule comes from the server's answer again, not from rule_local.
        assertTrue(JDAdMasterManager.ruleName.matches("rule_[AB]"));
    }
}
