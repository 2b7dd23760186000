/*
 * Tests WeChatLoginManager's login and silentLogin. WeChat is represented by the package
 * com.tencent.mm in the shadow package manager, optionally with a launcher activity. A sign-in
 * request shows up as the next activity started from the game. It is answered by building
 * WXEntryActivity with an intent that holds a SendAuth.Resp bundle. The listener records each
 * outcome in heard ("succeed", "cancel", or "code message") and each account in accounts, so tests
 * compare both in call order.
 */
package com.branelin.sdk.login.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.branelin.core.BranelinSDKCore;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.SingleLoginTypeStartInfo;
import com.branelin.sdk.login.BaseAdditionLoginManager.AdditionLoginListener;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.wxapi.WXEntryActivity;
import com.branelin.test.SdkTestSupport;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.valderia.core.utils.device.Puid;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** WeChat sign-in as a game calls it, over the OpenSDK stand-in (WeChat is the package com.tencent.mm). */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The manager is a singleton, so settings such as setEnable(false) last beyond the call. The
     * test that turns it off turns it back on.
     */
    private final WeChatLoginManager manager = WeChatLoginManager.getInstance();
    private final List<WeChatAccount> accounts = new ArrayList<>();
    private final List<String> heard = new ArrayList<>();
    private final AdditionLoginListener<WeChatAccount> listener = new AdditionLoginListener<WeChatAccount>() {
        @Override
        public void onSucceed(WeChatAccount account) {
            accounts.add(account);
            heard.add("succeed");
        }

        @Override
        public void onFail(BranelinSDKError error) {
            // Failures are recorded as "clientCode clientMessage" so a whole sequence can be
            // compared as one list.
            heard.add(describe(error));
        }

        @Override
        public void onCancel() {
            heard.add("cancel");
        }
    };
    /**
     * The controller is kept, not just the activity, so the test can pause and resume the game.
     */
    private ActivityController<Activity> game;

    @Before
    public void startSdk() {
        SdkTestSupport.server();
        BranelinSDKCore.getInstance().init(context);
        SdkTestSupport.drain();
        game = Robolectric.buildActivity(Activity.class).setup();
    }

    @After
    public void finishBackgroundWork() {
        SdkTestSupport.drain();
    }

    private static String describe(BranelinSDKError error) {
        return error.getClientCode() + " " + error.getClientMessage();
    }

    /**
     * Installing the package alone makes WeChat present. With opens true it also gets a
     * MAIN/LAUNCHER activity. With opens false a sign-in is expected to fail with 10055
     * WeChatClientLaunchError.
     */
    private void installWeChat(boolean opens) {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(context.getPackageManager()).installPackage(weChat);
        if (opens) {
            ComponentName launcher = new ComponentName("com.tencent.mm", "com.tencent.mm.Launcher");
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(context.getPackageManager()).addActivityIfNotPresent(launcher);
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        }
    }

    /** WeChat answering the request: its answer comes through the app's .wxapi.WXEntryActivity. */
    private static void answer(Intent answer) {
        // Answering with the request intent itself gives success: its extras hold a SendAuth.Resp
        // whose code the test reads back.
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
    }

    private static Intent answer(int errCode, String errStr) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.errStr = errStr;
        Bundle extras = new Bundle();
        // Writes errCode and errStr into the bundle with SendAuth.Resp's own toBundle, the same
        // form the success answer carries.
        resp.toBundle(extras);
        return new Intent().putExtras(extras);
    }

    private Intent weChatRequest() {
        return shadowOf(game.get()).getNextStartedActivity();
    }

    @Test
    public void loginAndSilentLoginSucceedWithWeChatsCodeAndThePuidOneAtATime() {
        installWeChat(true);
        manager.login(game.get(), listener);
        // Started right after login. Only one request appears until the first has been answered.
        manager.silentLogin(game.get(), listener);
        Intent first = weChatRequest();
        assertEquals(WXEntryActivity.class.getName(), first.getComponent().getClassName());
        assertNull("the second sign-in waits for the first", weChatRequest());

        answer(first);
        Intent second = weChatRequest();
        answer(second);

        assertEquals(Arrays.asList("succeed", "succeed"), heard);
        for (int i = 0; i < 2; i++) {
            SendAuth.Resp given = new SendAuth.Resp();
            // Reads each request's own code, and checks that each account carries it, with the
            // device puid and no auth code.
            given.fromBundle((i == 0 ? first : second).getExtras());
            assertEquals(given.code, accounts.get(i).getCode());
            assertEquals(Puid.getPuid(context), accounts.get(i).getPuid());
            assertNull(accounts.get(i).getAuthCode());
        }
        assertFalse(accounts.get(0).getCode().equals(accounts.get(1).getCode()));
    }

    @Test
    public void failuresReachOnFailWithTheirCodes() {
        manager.login(null, listener);
        BaseTask.FinishListner notAnActivity = result -> heard.add(describe(result.getErrorResult()));
        // Runs the task directly with the application context, which is not an Activity. The error
        // therefore names the context's class; the raw Class cast lets the task class be passed.
        BaseTask.runTask((Class) WeChatLoginManager.WeChatLoginTask.class, new WeChatLoginManager.WeChatLoginStartInfo(context, false), notAnActivity);
        manager.setEnable(false);
        manager.login(game.get(), listener);
        manager.setEnable(true);
        manager.login(game.get(), listener);
        installWeChat(false);
        // Installed but disabled gives WeChatLoginInitError; enabled again but with no launcher
        // gives WeChatClientLaunchError.
        context.getPackageManager().setApplicationEnabledSetting("com.tencent.mm", PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        manager.login(game.get(), listener);
        context.getPackageManager().setApplicationEnabledSetting("com.tencent.mm", PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        manager.login(game.get(), listener);
        installWeChat(true);
        manager.login(game.get(), listener);
        assertNotNull(weChatRequest());
        answer(answer(-4, "auth denied"));

        // The entries follow the calls in order: null context, non-Activity context, manager
        // disabled, no package, package disabled, no launcher, and WeChat answering errCode -4.
        assertEquals(Arrays.asList("100002 contextEmpty",
                "100002 contextNotActivity:" + context.getClass().getName(),
                "10053 WeChat appId is null, check configuration",
                "10054 WeChatLoginClientNotInstall",
                "10053 WeChatLoginInitError",
                "10055 WeChatClientLaunchError",
                "10057 auth denied"), heard);
    }

    @Test
    public void comingBackWithoutAnAnswerCancelsAndAGivenAuthCodeFinishesAtOnce() {
        installWeChat(true);
        manager.login(game.get(), listener);
        assertNotNull(weChatRequest());
        // WeChat opens over the game, a screen comes and goes, and the game is back with no answer
        game.pause();
        Robolectric.buildActivity(Activity.class).setup().pause();
        game.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        manager.login(game.get(), listener);
        assertNotNull(weChatRequest());
        // A user-cancel answer gives the second cancel.
        answer(answer(BaseResp.ErrCode.ERR_USER_CANCEL, null));
        assertEquals(Arrays.asList("cancel", "cancel"), heard);

        // After init with an auth code, login finishes at once with an account built from it. No
        // request is sent, the account has no code, force-link is set, and the puid is filled in.
        WeChatLoginManager.init(new SingleLoginTypeStartInfo(context, true, false, "auth-1"));
        manager.login(game.get(), listener);
        assertNull("no WeChat request", weChatRequest());
        WeChatAccount account = accounts.get(0);
        assertNull(account.getCode());
        assertEquals("auth-1", account.getAuthCode());
        assertTrue(account.isForceLink());
        assertEquals(Puid.getPuid(context), account.getPuid());
    }
}
