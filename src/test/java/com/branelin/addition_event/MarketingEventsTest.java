/*
 * Robolectric tests that drive BranelinSDKEvents.logCustomEvent and MarketManager.reportPurchase,
 * then read the events each marketing logger recorded (AppsFlyer, Firebase Analytics, Facebook
 * AppEventsLogger, AppLog and hm.events) to check the mapped names and parameter values. Each
 * recorded event is an Object array whose element 0 is the name and element 1 the parameter
 * container. Most tests call start() first, so they see only their own events. OnEventManager's
 * gameId is static and steers the routing, so it is set by reflection within a test and cleared
 * after every test.
 */
package com.branelin.addition_event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.standin.StandInServer;
import com.branelin.test.SdkTestSupport;
import com.bytedance.applog.AppLog;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.huntmobi.web2app.hm;
import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.func.analysis.JMConfiguration;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.utils.io.PreferencesUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MarketingEventsTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private StandInServer server;
    /**
     * These are the singletons' own lists, captured once per test instance, so clearing them in
     * start() or a test empties exactly what the assertions read.
     */
    private final List<Object[]> af = AppsFlyerLib.getInstance().events;
    private final List<Object[]> firebase = FirebaseAnalytics.getInstance(context).events;
    private final List<Object[]> facebook = AppEventsLogger.events;

    @Before
    public void backend() {
        server = SdkTestSupport.server();
        // Registers the Robolectric application so code that reads the context from the holder
        // finds it before init runs.
        ApplicationContextHolder.set(context);
    }

    @After
    public void forgetGameId() throws Exception {
        // gameId is static, so it is nulled here. HMHelper is switched back on because one test
        // turns it off.
        gameId(null);
        HMHelper.getInstance().setZcc_enable_hm(true, context);
    }

    private void start() {
        BranelinSDKCore.getInstance().init(context);
        // Draining before the clear lets events that init queued land now rather than later in a
        // test's assertions.
        SdkTestSupport.drain();
        for (List<?> events : Arrays.asList(af, firebase, facebook, AppLog.events, hm.events)) {
            events.clear();
        }
    }

    private static void gameId(String id) throws Exception {
        Field field = OnEventManager.class.getDeclaredField("gameId");
        field.setAccessible(true);
        // The target is null because gameId is a static field.
        field.set(null, id);
    }

    private static List<Object> names(List<Object[]> events) {
        List<Object> names = new ArrayList<>();
        for (Object[] event : events) {
            names.add(event[0]);
        }
        return names;
    }

    /**
     * Takes alternating key and value arguments: params("level", 3) gives {level=3}. An odd count
     * throws on pairs[i + 1], and a non-String key fails the cast.
     */
    private static Map<String, Object> params(Object... pairs) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put((String) pairs[i], pairs[i + 1]);
        }
        return params;
    }

    @Test
    public void gameEventReachesEachLoggerUnderItsMappedNameAndAnUnsendableOneNone() {
        start();
        BranelinSDKEvents.logCustomEvent("addToPayment", params("content_id", "gem1", "price", 5L, "quantity", 2, "currency", "EUR"));
        // level_up with null params is logged alongside, and each list below still holds only the
        // add-to-cart entry. That shows it reached none of these four.
        BranelinSDKEvents.logCustomEvent("level_up", null);
        SdkTestSupport.drain();
        assertEquals(Arrays.asList("af_add_to_cart"), names(af));
        assertEquals(5L, ((Map<?, ?>) af.get(0)[1]).get("af_price"));
        assertEquals(Arrays.asList("add_to_cart"), names(firebase));
        assertEquals("gem1", ((Bundle) firebase.get(0)[1]).getString("content_id"));
        assertEquals(Arrays.asList("fb_mobile_add_to_cart"), names(facebook));
        assertEquals(2, ((Bundle) facebook.get(0)[1]).getInt("fb_num_items"));
        // The hm entry carries "USD" and the price as the string "5.0", although the event was
        // given EUR and 5L.
        assertEquals(Arrays.asList(Arrays.asList("AddToCart", "USD", "5.0", "product", Arrays.asList("gem1"))), hm.events);
    }

    @Test
    public void gameIdRulesRenameLevelsKeepTheWhitelistAndCountBossKills() throws Exception {
        start();
        // Of the four level events, only vipLevel3 and roleLevel20 reach AppsFlyer, with the level
        // appended to the name. No drain precedes the assertion, so the test expects this on the
        // calling thread.
        gameId("kb_swordlight");
        BranelinSDKEvents.logCustomEvent("vipLevel", params("level", 3));
        BranelinSDKEvents.logCustomEvent("roleLevel", params("level", 20));
        BranelinSDKEvents.logCustomEvent("roleLevel", params("level", 21));
        BranelinSDKEvents.logCustomEvent("castleLevel", params("level", 11));
        assertEquals(Arrays.asList("vipLevel3", "roleLevel20"), names(af));

        gameId("chenzong_spaceagent");
        af.clear();
        firebase.clear();
        // Eleven boss kills are expected to yield exactly four pass-level events, in the same
        // order on AppsFlyer and Firebase.
        for (int kill = 0; kill < 11; kill++) {
            BranelinSDKEvents.logCustomEvent("No9_battle_return", params("bosskill", true));
        }
        List<String> passes = Arrays.asList("pass_level_4", "pass_level_6", "pass_level_8", "pass_level_10");
        assertEquals(passes, names(af));
        assertEquals(passes, names(firebase));

        PreferencesUtil.putInt(context, "pass_level", 3);
        // Sets the stored activity time to 25 × 3600 × 1000 = 90,000,000 ms ago. The one further
        // kill then adds nothing, and af stays at 4.
        PreferencesUtil.putLong(context, "24hours_active", System.currentTimeMillis() - 25 * 3600 * 1000L);
        BranelinSDKEvents.logCustomEvent("No9_battle_return", params("bosskill", true));
        assertEquals("past 24 h boss kills count no more", 4, af.size());
    }

    @Test
    public void hmHelperStartsFromAnActivityOnceAndMapsItsEvents() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        server.logs.clear();
        // Unlike start(), this initializes with an Activity and skips clearing the logger lists,
        // since only server logs and hm.events are checked.
        BranelinSDKCore.getInstance().init(activity);
        JMData.init(context, JMConfiguration.init("cp1", "10001")
                .setPostUrl("https://light-client-log.example/clientlog/light_client_log")
                .setTimeUrl("https://light-client-log.example/time").setPUID("puid-1"));
        SdkTestSupport.drain();
        List<String> hmNames = Arrays.asList("hmInit", "hmInitSuccess", "CompleteRegistration");
        List<String> names = server.logs.eventNames();
        // retainAll keeps the server's order and any duplicates, so the equality checks both the
        // order and that each of the three names was logged once.
        names.retainAll(hmNames);
        assertEquals(hmNames, names);
        JSONObject success = server.logs.events().get(server.logs.eventNames().indexOf("hmInitSuccess"));
        assertEquals("gp", success.getJSONObject("params").getJSONObject("advData").getString("channel"));

        server.logs.clear();
        HMHelper.getInstance().init(activity, "YOUR_OCEAN_APP_ID", "gp");
        SdkTestSupport.drain();
        // The whole log is compared, so the second init must send nothing beyond these two events.
        assertEquals("registration only once an install", Arrays.asList("hmInit", "hmInitSuccess"), server.logs.eventNames());

        hm.events.clear();
        BranelinSDKEvents.logCustomEvent("updateHMInfo", params("email", "a@b.example", "fbLoginId", "fb1"));
        HMHelper.getInstance().setZcc_enable_hm(false, context);
        BranelinSDKEvents.logCustomEvent("updateHMInfo", params("email", "c@d.example"));
        // Only the first update is recorded, with the absent field as "". The second comes after
        // setZcc_enable_hm(false) and yields nothing.
        assertEquals(Arrays.asList(Arrays.asList("UserDataUpdate", "a@b.example", "fb1", "")), hm.events);
    }

    @Test
    public void oceanLogGetsItsStartRegistrationAndCustomEvents() throws Exception {
        start();
        assertEquals("YOUR_OCEAN_APP_ID", AppLog.config.appId);
        assertEquals("gp", AppLog.config.channel);
        assertTrue(AppLog.config.autoTrackEnabled && AppLog.encryptAndCompress);
        SdkTestSupport.signInVisitor(context);
        BranelinSDKEvents.logCustomEvent("level_up", params("level", 3));
        // register comes from the visitor sign-in. Unlike the null-params level_up in the first
        // test, this one reaches AppLog with its level.
        assertEquals(Arrays.asList("register", "level_up"), names(AppLog.events));
        assertEquals(3, ((JSONObject) AppLog.events.get(1)[1]).getInt("level"));
    }

    @Test
    public void reportPurchaseReachesEveryMarketingRoute() throws Exception {
        start();
        MarketManager.reportPurchase("gem", "Gem Pack", "gem1", 1, "google", "USD", true, 5);
        // The same purchase is sent twice, differing only in the seventh argument. AppLog records
        // both, with is_success false on the second, while each other route records only the
        // first.
        MarketManager.reportPurchase("gem", "Gem Pack", "gem1", 1, "google", "USD", false, 5);
        SdkTestSupport.drain();
        assertEquals(Arrays.asList("purchase", "purchase"), names(AppLog.events));
        JSONObject ocean = (JSONObject) AppLog.events.get(0)[1];
        assertEquals(5, ocean.getInt("currency_amount"));
        assertEquals(1, ocean.getInt("content_num"));
        assertEquals(false, ((JSONObject) AppLog.events.get(1)[1]).getBoolean("is_success"));
        assertEquals(Arrays.asList("af_purchase"), names(af));
        assertEquals(5L, ((Map<?, ?>) af.get(0)[1]).get("af_price"));
        assertEquals(Arrays.asList("purchase"), names(firebase));
        assertEquals(5L, ((Bundle) firebase.get(0)[1]).getLong("price"));
        assertEquals(Arrays.asList("fb_mobile_purchase"), names(facebook));
        // The amount 5 arrives as int 5 for AppLog, long 5 for AppsFlyer and Firebase, double 5.0
        // for Facebook and the string "5.0" for hm.
        assertEquals(5.0, ((Bundle) facebook.get(0)[1]).getDouble("_valueToSum"), 0);
        assertEquals(Arrays.asList(Arrays.asList("Purchase", "USD", "5.0", "product", Arrays.asList("gem1"))), hm.events);
    }
}
