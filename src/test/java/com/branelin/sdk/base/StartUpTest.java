/*
 * Robolectric tests of SDK start-up. Each test starts the core SDK and JMData analytics, then
 * checks AppsFlyer attribution, Firebase, SLS network diagnosis, the first-run permission prompt
 * and the retention events. Results are read from the StandInServer's logs, the SDK listeners and
 * preferences. backend() runs before each test: it fetches the server, clears its log and sets the
 * application context. config() changes SDKConfigManager's private local JSON by reflection and
 * keeps each key's first value in the static saved map, so restoreConfig() can put it back after
 * the test. Tests call config() before startSdk().
 */
package com.branelin.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.aliyun.sls.android.core.SLSAndroid;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLinkResult;
import com.branelin.core.BranelinSDKCore;
import com.branelin.standin.StandInServer;
import com.branelin.test.SdkTestSupport;
import com.google.firebase.FirebaseApp;
import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.func.analysis.JMConfiguration;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.func.permission.PermissionFactory;
import com.valderia.core.network.HttpUtil;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.io.PreferencesUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    /**
     * Holds, per key, the value the key had before its first change in the current test, or null
     * when the key was absent (opt gives null). It is static because config() is static, and
     * restoreConfig() empties it.
     */
    private static final Map<String, Object> saved = new HashMap<>();
    private final Application context = RuntimeEnvironment.getApplication();
    private StandInServer server;

    /** Sets a key of the local config (null removes it) until the test ends. */
    public static void config(String key, Object value) throws Exception {
        Field field = SDKConfigManager.class.getDeclaredField("local");
        field.setAccessible(true);
        // The returned string is discarded; the call runs before the private field is read.
        SDKConfigManager.getInstance().getStringConfig(key, RuntimeEnvironment.getApplication());
        JSONObject local = (JSONObject) field.get(SDKConfigManager.getInstance());
        // Only the first change of a key is recorded. For example, config(k, 1) followed by
        // config(k, 2) still restores the value k had before the test.
        if (!saved.containsKey(key)) {
            saved.put(key, local.opt(key));
        }
        local.putOpt(key, value);
        // org.json's putOpt does nothing when the value is null, so an existing entry is only
        // dropped by this remove.
        if (value == null) {
            local.remove(key);
        }
    }

    @After
    public void restoreConfig() throws Exception {
        // Iterates over a copy of the map while config() runs against the static map. A recorded
        // null removes the key again, so a key that was absent before the test ends up absent.
        for (Map.Entry<String, Object> entry : new HashMap<>(saved).entrySet()) {
            config(entry.getKey(), entry.getValue());
        }
        saved.clear();
    }

    @Before
    public void backend() {
        server = SdkTestSupport.server();
        server.logs.clear();
        ApplicationContextHolder.set(context);
    }

    private void startSdk() {
        BranelinSDKCore.getInstance().init(context);
        // The game id "10001" matches the click posted in the first test and the game_id the
        // customer tests expect.
        JMData.init(context, JMConfiguration.init("cp1", "10001")
                .setPostUrl("https://light-client-log.example/clientlog/light_client_log")
                .setTimeUrl("https://light-client-log.example/time").setPUID("puid-1"));
        SdkTestSupport.drain();
    }

    @Test
    public void startUpSetsUpAttributionAnalyticsAndSls() throws Exception {
        // With this key on, the prompt below is expected to ask only for ACCESS_FINE_LOCATION.
        config("permission_location", true);
        // Posts a click for game 10001 on channel toutiao before start-up, so the attribution
        // cached after the prompt carries that channel.
        HttpUtil.execute("POST", "/attribution/click", new JSONObject().put("game_id", "10001").put("channel", "toutiao").toString());
        // Collects, in order: af_status from conversion data, "applink" from the Facebook app
        // link, then each attribution result. After start-up only the first two are present.
        final List<Object> heard = new ArrayList<>();
        InternalInitUtil.setListener(data -> heard.add(data.get("af_status")));
        InternalInitUtil.setAttConversionListener(heard::add);
        InternalInitUtil.setInternalFBAppLinkListener(link -> heard.add("applink"));
        startSdk();

        AppsFlyerLib af = AppsFlyerLib.getInstance();
        // The dev key value comes from the config; the next test removes it.
        assertEquals("YOUR_APPSFLYER_DEV_KEY", af.devKey);
        assertEquals(Puid.getPuid(context), af.customerUserId);
        assertFalse(af.collectAndroidId);
        assertTrue(af.started);
        assertEquals(Arrays.asList("Organic", "applink"), heard);
        assertEquals(af.getAppsFlyerUID(context), InternalInitUtil.getCachedAFData().get("afuid"));
        assertTrue(server.logs.eventNames().containsAll(Arrays.asList("AFInit", "AFOnConversionDataReceived")));
        // Feeds a NOT_FOUND deep link straight into the listener AppsFlyer was given, and then
        // reads the AFOnDeepLinkResolved event it logs.
        af.deepLinkListener.onDeepLinking(new DeepLinkResult(null, DeepLinkResult.Status.NOT_FOUND));
        SdkTestSupport.drain();
        // If the event is missing, indexOf gives -1 and get throws, which fails the test.
        JSONObject resolved = server.logs.events().get(server.logs.eventNames().indexOf("AFOnDeepLinkResolved"));
        assertEquals("NOT_FOUND", resolved.getJSONObject("params").getString("status"));
        assertNotNull(FirebaseApp.app);
        assertTrue(SLSAndroid.configuration.enableNetworkDiagnosis);
        assertEquals(Puid.getPuid(context), SLSAndroid.credentials.getNetworkDiagnosisCredentials().extension.get("puid"));

        // the first run asks for the permissions, then attribution starts
        Intent ask = shadowOf(context).getNextStartedActivity();
        // Builds the permission activity from the intent start-up launched. Its dialog's positive
        // button must be clicked before the system request is made.
        PermissionFactory.PermissionActivity activity = Robolectric.buildActivity(PermissionFactory.PermissionActivity.class, ask).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SdkTestSupport.drain();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(asked));
        // Denying the permission still finishes the activity, and attribution goes on: the cached
        // data has the posted channel and reached the listener as heard[2].
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        SdkTestSupport.drain();
        assertTrue(activity.isFinishing());
        assertEquals("toutiao", new JSONObject(InternalInitUtil.getCacheAttData()).getString("channel"));
        assertEquals(InternalInitUtil.getCacheAttData(), heard.get(2));

        // later runs ask nothing and keep the install's attribution
        shadowOf(context).clearNextStartedActivities();
        // A second attribution start with the permission already asked for. It opens nothing and
        // sends the listener one more result, equal to the first.
        InternalInitUtil.initAttribute(context);
        SdkTestSupport.drain();
        assertNull(shadowOf(context).getNextStartedActivity());
        assertEquals(4, heard.size());
        assertEquals(heard.get(2), heard.get(3));
    }

    @Test
    public void withoutItsDevKeyAppsFlyerDoesNotStart() throws Exception {
        config("appsflyer_dev_key", null);
        // AppsFlyerLib is a singleton, so a started flag left true by an earlier test is cleared
        // here. Otherwise the assertion below would not show whether this start-up ran it.
        AppsFlyerLib.getInstance().started = false;
        startSdk();
        assertFalse(AppsFlyerLib.getInstance().started);
        assertFalse(server.logs.eventNames().contains("AFInit"));
    }

    @Test
    public void retentionEventsComeOnceOnTheirDays() {
        startSdk();
        List<String> launch = server.logs.eventNames();
        // retainAll keeps the log's order, so the comparison checks both that the three launch
        // events appear and their sequence.
        launch.retainAll(Arrays.asList("first_app_launch", "activate_app", "first_open"));
        assertEquals(Arrays.asList("first_app_launch", "activate_app", "first_open"), launch);
        // The dates are counted from today D: next_two is D+1, next_three is D+2 (one more day),
        // and next_seven is D+6 (four more days).
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DATE, 1);
        assertEquals(day.format(later.getTime()), PreferencesUtil.getString(context, "first_active_next_two_date", null));
        later.add(Calendar.DATE, 1);
        assertEquals(day.format(later.getTime()), PreferencesUtil.getString(context, "first_active_next_three_date", null));
        later.add(Calendar.DATE, 4);
        assertEquals(day.format(later.getTime()), PreferencesUtil.getString(context, "first_active_next_seven_date", null));

        // each target day comes (here all on today)
        String today = day.format(Calendar.getInstance().getTime());
        // Moves all three target days to today, so one retention pass finds each of them due.
        for (String key : new String[]{"two", "three", "seven"}) {
            PreferencesUtil.putString(context, "first_active_next_" + key + "_date", today);
        }
        server.logs.clear();
        // Run twice. The expected log has one activate_app per run, but each retention event only
        // once, and in the order Day1, Day7, Day3.
        InternalInitUtil.initRetention(context);
        InternalInitUtil.initRetention(context);
        SdkTestSupport.drain();
        assertEquals(Arrays.asList("activate_app", "retentionDay1", "retentionDay7", "retentionDay3", "activate_app"),
                server.logs.eventNames());
    }
}
