package com.branelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.StandInAds;
import com.branelin.core.BranelinSDKCore;
import com.branelin.standin.StandInServer;
import com.branelin.test.SdkTestSupport;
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
    private static boolean started;
    private static final List<String> calls = new ArrayList<>();
    private static Map<String, String> onlineParams;
    private final Context context = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private Activity game;

    /** A listener of the type that writes each call as "method(first argument)". */
    @SuppressWarnings("unchecked")
    static <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            synchronized (calls) {
                calls.add(method.getName() + "(" + (args == null ? "" : args[0]) + ")");
            }
            return null;
        });
    }

    static List<String> calls() {
        synchronized (calls) {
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
        if (!started) {
            started = true;
            BraneLinSDK.getInGameOnlineParams(params -> onlineParams = params);
            BraneLinSDK.setRewardedVideoListener(recorder(BraneLinRewardedVideoListener.class));
            BraneLinSDK.initSDK(game, "cp1", "10001");
        } else {
            BraneLinSDK.onResume(game);
        }
        SdkTestSupport.drain();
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
        String puid = Puid.getPuid(game);
        List<JSONObject> asked = server.ads.settingRequests();
        assertEquals(2, asked.size());
        for (JSONObject request : asked) {
            assertEquals("cp1_10001", request.optString("key"));
            assertEquals(puid, request.optString("puid"));
        }
        Map<String, String> headers = HeaderManager.getInstance().getHeaders();
        assertEquals(puid, headers.get("device-id"));
        assertTrue(headers.containsKey("idfa"));
        assertEquals("3", onlineParams.get("level_gate"));
        assertFalse(SDKConfigManager.getInstance().getExternBooleanConfig("show_agree_page", context, true));
        assertEquals(Arrays.asList("/ads/v2/config"), server.ads.configPaths());
        assertEquals(Arrays.asList("onRewardedVideoLoadSuccess(reward_main)"), calls());
        assertTrue(BraneLinSDK.hasRewardedVideo("level_end"));

        BraneLinSDK.initAds(game, "cp1_10001", " ", null);
        SdkTestSupport.drain();
        assertEquals("a blank puid asks nothing", 2, server.ads.settingRequests().size());
    }

    @Test
    public void b_rewardedVideoShowsForItsEntryAndLoadsAgain() {
        BraneLinSDK.setRewardedVideoListener(recorder(BraneLinRewardedVideoListener.class));
        StandInAds.clickOnShow = true;
        BraneLinSDK.showVideoAd("level_end");
        SdkTestSupport.drain();
        assertEquals(Arrays.asList("onRewardedVideoStarted(level_end)", "onRewardedVideoClicked(level_end)",
                "onRewardedVideoCompleted(level_end)", "onRewardedVideoClosed(level_end)",
                "onRewardedVideoLoadSuccess(reward_main)"), calls());

        BraneLinSDK.useUpltv = true;
        assertFalse(BraneLinSDK.hasRewardedVideo("level_end"));
        BraneLinSDK.useUpltv = false;
        assertTrue(BraneLinSDK.hasRewardedVideo("level_end"));
        game.finish();
        BraneLinSDK.showVideoAd("shop");
        SdkTestSupport.drain();
        assertEquals("onRewardedVideoPlaybackError(shop)", calls().get(0));
    }
}
