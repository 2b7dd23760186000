/*
 * Tests the customer service flow: BranelinSDKCustomerManager opening CSerWebActivity, the
 * CSerJSToAndroid bridge the page gets under the name "customer", the page's picture chooser, and
 * unread counts from CSerLoopManager's polling. Before each test the core SDK and JMData are
 * started with game id 10001, a plain Activity is built to act as the game, and the server log is
 * cleared so counts cover only the test's own events. openPage() signs in a visitor and launches
 * with a transit page. It then builds the activity that was started, and webView() takes that
 * activity's first content child.
 */
package com.branelin.sdk.customer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.branelin.core.BranelinSDKCore;
import com.branelin.standin.StandInServer;
import com.branelin.test.SdkTestSupport;
import com.valderia.core.func.analysis.JMConfiguration;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.network.HttpUtil;
import com.valderia.core.utils.io.PreferencesUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {
    private StandInServer server;
    private Activity game;
    /**
     * Shared by the launch callbacks and recorder(), in the order calls arrive: "success", "null",
     * "update {...}", "deleteAccountSuccess".
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void startSdk() {
        server = SdkTestSupport.server();
        BranelinSDKCore.getInstance().init(RuntimeEnvironment.getApplication());
        JMData.init(RuntimeEnvironment.getApplication(), JMConfiguration.init("cp1", "10001")
                .setPostUrl("/clientlog/light_client_log").setTimeUrl("/time").setPUID("puid-1"));
        game = Robolectric.buildActivity(Activity.class).setup().get();
        SdkTestSupport.drain();
        // Cleared after start-up so that the sdk_customer count at the end of the first test
        // covers only that test's launches.
        server.logs.clear();
    }

    @Test
    public void launchSignsInFirstOpensThePageWithTransitExtrasAndNothingWhenDisabled() {
        // With no account signed in, no page opens, yet the success callback still runs and the
        // launch is still logged.
        BranelinSDKCustomerManager.launchCustomer(game, () -> heard.add("success"));
        SdkTestSupport.drain();
        assertNull("this device has no account to sign in with", shadowOf(game).getNextStartedActivity());
        assertEquals(Collections.singletonList("success"), heard);

        SdkTestSupport.signInVisitor(game);
        // After the visitor sign-in the stored access token is set to an empty string. The page is
        // expected to open anyway.
        PreferencesUtil.putString(game, "branelin_access_token", "");
        BranelinSDKCustomerManager.launchCustomer(game, () -> heard.add("success"));
        SdkTestSupport.drain();
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(CSerWebActivity.class.getName(), page.getComponent().getClassName());
        assertFalse(page.hasExtra("show_transit_page"));
        assertEquals(2, heard.size());

        // The transit launch passes no callback, so heard stays at two entries. Its intent carries
        // show_transit_page and the page type.
        BranelinSDKCustomerManager.launchCustomerWithTransitPage(game, "faq", "p@x.example", null);
        page = shadowOf(game).getNextStartedActivity();
        assertTrue(page.getBooleanExtra("show_transit_page", false));
        assertEquals("faq", page.getStringExtra("transit_page_type"));
        SdkTestSupport.drain();
        // All three launches are logged, including the first one that opened no page.
        assertEquals(3, Collections.frequency(server.logs.eventNames(), "sdk_customer"));

        // Once disabled, a launch starts no activity, and the callback is not called either.
        CSerManager.setEnableCustomer(false);
        BranelinSDKCustomerManager.launchCustomer(game, () -> heard.add("success"));
        SdkTestSupport.drain();
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(2, heard.size());
    }

    @Test
    public void pageGetsTheSdkInfoLogsItsEventsAndCloses() throws Exception {
        CSerWebActivity activity = openPage("faq");
        ShadowWebView web = shadowOf(webView(activity));
        // The page loads index.html from the StandInServer on its PORT.
        assertEquals("http://127.0.0.1:" + StandInServer.PORT + "/customer/index.html", web.getLastLoadedUrl());
        CSerJSToAndroid bridge = (CSerJSToAndroid) web.getJavascriptInterface("customer");

        bridge.getSDKInfo();
        SdkTestSupport.drain();
        String js = web.getLastEvaluatedJavascript();
        // Strips the "sendSDKInfo(" prefix and the closing ")" to leave the JSON argument. For
        // example, sendSDKInfo({"a":1}) gives {"a":1}.
        JSONObject info = new JSONObject(js.substring("sendSDKInfo(".length(), js.length() - 1));
        assertEquals("p@x.example", info.getString("email"));
        // The custom map {k=v} that openPage() passed arrives as a nested object.
        assertEquals("v", info.getJSONObject("custom").getString("k"));
        assertEquals("faq", info.getString("transit_page_type"));
        assertTrue(info.getBoolean("show_transit_page"));
        assertEquals(BranelinSDKCore.getPuid(activity), info.getString("puid"));
        assertEquals("10001", info.getString("game_id"));

        server.logs.clear();
        bridge.logCustomEvents("cs_rate", "{\"stars\":5}");
        // The params here are not JSON. The event is still logged, with an empty params object.
        bridge.logCustomEvents("cs_open", "not json");
        SdkTestSupport.drain();
        assertEquals(5, server.logs.events().get(0).getJSONObject("params").getInt("stars"));
        assertEquals("unreadable params are left off, the event still goes",
                0, server.logs.events().get(1).getJSONObject("params").length());

        bridge.closeView();
        SdkTestSupport.drain();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteAccountAnswersThePageAndBackToSignInTellsTheGame() {
        // Registered so that deleteAccountSuccess has somewhere to be recorded.
        BranelinSDKCustomerManager.setCustomerUnreadMessageCallback(recorder());
        CSerWebActivity activity = openPage(null);
        ShadowWebView web = shadowOf(webView(activity));
        CSerJSToAndroid bridge = (CSerJSToAndroid) web.getJavascriptInterface("customer");

        // The first delete is answered with success "true". The second, with no account left, is
        // answered with "false". Both answers are passed back through sendClientMessage in the
        // page.
        bridge.sendClientMessage("deleteAccount", "1");
        SdkTestSupport.drain();
        assertEquals("sendClientMessage('deleteAccount','{\"success\":\"true\"}')", web.getLastEvaluatedJavascript());
        bridge.sendClientMessage("deleteAccount", "2");
        SdkTestSupport.drain();
        assertEquals("no account left to delete", "sendClientMessage('deleteAccount','{\"success\":\"false\"}')",
                web.getLastEvaluatedJavascript());

        // Going back to sign-in finishes the page. By then the callback's deleteAccountSuccess has
        // been called.
        bridge.sendClientMessage("backToSignIn", "3");
        SdkTestSupport.drain();
        assertTrue(activity.isFinishing());
        assertTrue(heard.contains("deleteAccountSuccess"));
    }

    @Test
    public void pictureChooserReturnsThePickedUriOrNullOnCancel() {
        CSerWebActivity activity = openPage(null);
        WebView webView = webView(activity);
        ShadowActivity shadow = shadowOf(activity);
        final List<Uri[]> answers = new ArrayList<>();
        Uri picked = Uri.parse("content://media/external/images/media/7");

        // Each call hands over a new callback, answers::add. The pick intent targets external
        // images, and the activity result is fed back through the shadow.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, answers::add, null);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, answers::add, null);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        // An OK result with data gives a one-element array holding the picked uri. A cancelled one
        // gives null.
        assertArrayEquals(new Uri[]{picked}, answers.get(0));
        assertNull(answers.get(1));
    }

    @Test
    public void unreadCountsComeFromTheLoopUntilTheCallbackIsRemoved() {
        // With no replies yet, setting the callback reports onUnreadMessageNull once.
        BranelinSDKCustomerManager.setCustomerUnreadMessageCallback(recorder());
        SdkTestSupport.drain();
        assertEquals(Collections.singletonList("null"), heard);

        // Three replies are posted for this device's puid: two of kind message and one of kind
        // ticket. One poll then reports them as counts per kind.
        reply("message");
        reply("message");
        reply("ticket");
        nextPoll();
        assertEquals("update {message=2, ticket=1}", heard.get(1));

        // After removal, a new reply and a full poll interval add nothing to heard.
        BranelinSDKCustomerManager.removeCustomerUnreadMessageCallback();
        reply("message");
        nextPoll();
        assertEquals(2, heard.size());
    }

    private void reply(String kind) {
        // The body is built by string concatenation from the puid and the kind, and the server
        // must answer 200.
        String body = "{\"puid\":\"" + BranelinSDKCore.getPuid(game) + "\",\"kind\":\"" + kind + "\"}";
        assertEquals(200, HttpUtil.execute("POST", "/customer/reply", body).code);
    }

    private void nextPoll() {
        // Advances the main looper by one poll interval, so that the next scheduled poll runs
        // before work is drained.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CSerLoopManager.INTERVAL_MILLIS));
        SdkTestSupport.drain();
    }

    private CSerWebActivity openPage(String type) {
        SdkTestSupport.signInVisitor(game);
        BranelinSDKCustomerManager.launchCustomerWithTransitPage(game, type, "p@x.example", Collections.singletonMap("k", "v"));
        SdkTestSupport.drain();
        return Robolectric.buildActivity(CSerWebActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    private static WebView webView(Activity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private BranelinSDKCustomerUnreadMessageCallback recorder() {
        return new BranelinSDKCustomerUnreadMessageCallback() {
            @Override
            public void onUnreadMessageUpdate(Map<String, Integer> map) {
                // TreeMap orders the keys, so the string is stable, for example "update
                // {message=2, ticket=1}".
                heard.add("update " + new java.util.TreeMap<>(map));
            }

            @Override
            public void onUnreadMessageNull() {
                heard.add("null");
            }

            @Override
            public void deleteAccountSuccess() {
                heard.add("deleteAccountSuccess");
            }
        };
    }
}
