/*
 * Exercises the account UI that BranelinSDKUILoginManager builds on a bare Robolectric Activity.
 * Each test calls a manager or view method and runs SdkTestSupport.drain so that requests and
 * main-thread posts settle. It then reads views by id, toasts, started intents, preferences and
 * the server's event log. Every recorder writes into the one results list, and last() reads the
 * newest entry, so tests clear it or count it around each step. Sign-in state is the SDK's current
 * access token and persists between calls: signIn reuses it, staleLinkedToken makes one that the
 * backend has dropped, and identity sets what the next provider sign-in returns.
 */
package com.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKAccountType;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.customer.CSerWebActivity;
import com.branelin.sdk.gameterm.TermManager;
import com.branelin.standin.StandInServer;
import com.branelin.test.SdkTestSupport;
import com.ui.core.AccountCenterListener;
import com.ui.core.CommonListener;
import com.ui.core.CommonLoginListener;
import com.ui.core.LoginHomeViewListener;
import com.ui.core.R;
import com.ui.core.ViewId;
import com.ui.core.activity.MyWebViewActivity;
import com.ui.core.inner.InnerListener;
import com.ui.core.inner.InternalError;
import com.ui.core.login.BranelinSDKUILoginAccessToken;
import com.ui.core.login.BranelinSDKUILoginManager;
import com.ui.core.utils.ScreenshotSaver;
import com.ui.realname.ShowRealNameUI;
import com.ui.utils.NineToastUtil;
import com.ui.utils.StrokeTextView;
import com.valderia.core.config.SDKConfigManager;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTypeface;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The login and account screens as a game opens them through BranelinSDKUILoginManager. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final BranelinSDKUILoginManager ui = BranelinSDKUILoginManager.getInstance();
    /**
     * Shared by every recorder kind, in call order; it holds tokens, errors, strings or other
     * values depending on the listener.
     */
    private final List<Object> results = new ArrayList<>();
    /**
     * The test server; its logs hold the analytics events the SDK posts.
     */
    private StandInServer server;
    /**
     * The host Activity that every screen is added to; view(), click() and the intent checks all
     * read from it.
     */
    private Activity activity;
    /**
     * The identity that the last identity() call set.
     */
    private String identity;

    @Before
    public void startGame() {
        server = SdkTestSupport.server();
        BranelinSDKCore.getInstance().init(app);
        JMData.init(app, JMConfiguration.init("cp1", "10001")
                .setPostUrl("https://light-client-log.example/clientlog/light_client_log")
                .setTimeUrl("https://light-client-log.example/time").setPostMaskKey("k").setPUID("puid-1"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The drain finishes the SDK's startup requests, and clearing the logs afterwards leaves
        // only each test's own events to check.
        SdkTestSupport.drain();
        server.logs.clear();
    }

    @Test
    public void autoLoginSignsInAVisitorKeepsAValidTokenAndSendsAFailedLinkedOneToTheIndex() {
        ui.autoLoginTouristWithUI(activity, recorder());
        SdkTestSupport.drain();
        // The first auto-login signs in a visitor, and the listener receives that same token.
        String uid = BranelinSDKAccessToken.currentAccessToken().getUid();
        assertEquals(uid, ((BranelinSDKAccessToken) last()).getUid());
        ui.autoLoginTouristWithUI(activity, recorder());
        SdkTestSupport.drain();
        // A second auto-login with a valid token reports the same uid without creating another
        // account.
        assertEquals(2, results.size());
        assertEquals(uid, ((BranelinSDKAccessToken) last()).getUid());

        // A token whose linked account the backend no longer knows makes auto-login open the login
        // index with the token_inval toast and report nothing.
        staleLinkedToken();
        ui.autoLoginTouristWithUI(activity, recorder());
        SdkTestSupport.drain();
        assertNotNull(view(R.id.rl_login_index_root));
        assertEquals(app.getString(R.string.token_inval), toast());
        assertEquals(0, results.size());
    }

    @Test
    public void loginIndexRowsSignInCloseTheIndexAndMarkTheWayUsedLast() {
        int[] rows = {R.id.rl_login_fb, R.id.rl_login_google, R.id.rl_login_visitor};
        int[] badges = {R.id.fl_fb_last_login, R.id.fl_google_last_login, R.id.fl_visitor_last_login};
        String[] ways = {"facebook", "google", "visitor"};
        // Each round starts from a stale token, so the index opens again, and checks that the row
        // used in the previous round shows its last-login badge.
        for (int i = 0; i < rows.length; i++) {
            staleLinkedToken();
            ui.autoLoginTouristWithUI(activity, recorder());
            SdkTestSupport.drain();
            if (i > 0) {
                assertEquals(View.VISIBLE, view(badges[i - 1]).getVisibility());
            }
            // Only the two provider rows need a fresh identity; the visitor row signs in without
            // one.
            if (i < 2) {
                identity(ways[i]);
            }
            click(rows[i]);
            // A successful row closes the index and saves its way under last_login, which drives
            // the badge in the next round.
            assertNull(view(R.id.rl_login_index_root));
            assertEquals(BranelinSDKAccessToken.currentAccessToken().getUid(), ((BranelinSDKAccessToken) last()).getUid());
            assertEquals(ways[i], PreferencesUtil.getString(app, "last_login"));
        }
    }

    @Test
    public void accountCenterShowsTheAccountCopiesItsIdLinksAndOpensThePolicies() throws Exception {
        String uid = signIn();
        // Posting a customer-service reply for this puid makes the unread dot show when the center
        // opens.
        HttpUtil.execute("POST", "/customer/reply", new JSONObject().put("puid", BranelinSDKCore.getPuid(app)).toString());
        ui.showAccountCenter(activity, centerRecorder());
        SdkTestSupport.drain();
        assertEquals(View.VISIBLE, view(R.id.iv_customer_unread).getVisibility());
        assertEquals(uid, text(R.id.tv_account_id));
        assertEquals(app.getString(R.string.not_bind), text(R.id.tv_bind_fb));
        click(R.id.iv_copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts "puid-uid" on the clipboard.
        assertEquals(BranelinSDKCore.getPuid(app) + "-" + uid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Each bind click gets its own fresh identity, so the two links do not clash with earlier
        // tests.
        identity("facebook");
        click(R.id.ll_bind_fb);
        identity("google");
        click(R.id.ll_bind_google);
        assertEquals(app.getString(R.string.has_bind), text(R.id.tv_bind_fb));
        assertEquals(app.getString(R.string.has_bind), text(R.id.tv_bind_google));
        // Two results means one linkSuccess ("link") for each bind.
        assertEquals(2, results.size());
        assertNotNull(BranelinSDKAccessToken.currentAccessToken().getLinkedAccount().getAccountWithType(BranelinSDKAccountType.Google));

        click(R.id.terms);
        // Policy rows start MyWebViewActivity with the URL from TermManager; the terms URL is also
        // fetched to check that it answers 200.
        String terms = shadowOf(activity).getNextStartedActivity().getStringExtra(MyWebViewActivity.URL);
        assertEquals(TermManager.getInstance().getUserPolicyURL(), terms);
        assertEquals(200, HttpUtil.execute("GET", terms, null).code);
        click(R.id.Privacy);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(TermManager.getInstance().getPrivacyPolicyURL(), privacy.getStringExtra(MyWebViewActivity.URL));
        assertEquals(app.getString(R.string.pri_pro), privacy.getStringExtra(MyWebViewActivity.TITLE));

        click(R.id.tv_contact_us);
        // Opening customer service clears the unread dot and starts CSerWebActivity.
        assertEquals(View.GONE, view(R.id.iv_customer_unread).getVisibility());
        assertEquals(CSerWebActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void switchAccountAsksFirstThenSignsInWithTheChosenWay() {
        signIn();
        ui.showAccountCenter(activity, centerRecorder());
        SdkTestSupport.drain();
        // A visitor-only account gets the tourist switch dialog, which "no" dismisses.
        click(R.id.tv_switch_account);
        click(R.id.tv_switch_no_tourist);
        assertNull(view(R.id.rl_dialog_switch_root_tourist));

        identity("facebook");
        click(R.id.ll_bind_fb);
        // Once a provider is bound, switching shows the other dialog; "yes" closes the account
        // center and opens the login dialog.
        click(R.id.tv_switch_account);
        assertNotNull(view(R.id.rl_dialog_switch_root));
        click(R.id.tv_switch_yes);
        assertNull(view(R.id.rl_account_center_root));
        identity("google");
        click(R.id.rl_login_google);
        assertNull(view(R.id.rl_dialog_login_root));
        assertEquals(BranelinSDKAccessToken.currentAccessToken().getUid(), ((BranelinSDKAccessToken) last()).getUid());
        // Signing in through the login dialog's row closes it and posts the switch_google_succ
        // event.
        assertTrue(server.logs.eventNames().contains("switch_google_succ"));
    }

    @Test
    public void deleteAccountTakesACountdownThePhraseAndEndsWithTheAccountGone() {
        signIn();
        String session = BranelinSDKAccessToken.currentAccessToken().getSessionToken();
        ui.showAccountCenter(activity, centerRecorder());
        SdkTestSupport.drain();
        click(R.id.tv_delete_account);
        // The first confirm stays unclickable until its countdown ends; 11 s of idle time lets it
        // run out.
        assertFalse(view(R.id.tv_delete_yes).isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        click(R.id.tv_delete_yes);

        EditText phrase = (EditText) view(R.id.et_shurukuan);
        // The phrase check is case-sensitive, and the final button also needs the read box ticked,
        // which iv_read toggles.
        phrase.setText("ninetrials");
        assertFalse(view(R.id.tv_delete_account).isEnabled());
        phrase.setText("NineTrials");
        click(R.id.iv_read);
        assertFalse("unticked", view(R.id.tv_delete_account).isEnabled());
        click(R.id.iv_read);
        assertTrue(view(R.id.tv_delete_account).isEnabled());
        click(R.id.tv_delete_account);
        // R.id.button is the last confirmation; after it the listener gets "delete" and the
        // current token is gone.
        click(R.id.button);
        assertEquals("delete", last());
        assertNull(BranelinSDKAccessToken.currentAccessToken());
        // The session token saved before deletion no longer verifies.
        BranelinSDKLoginManager.getInstance().verifySessionToken(app, session, sdkRecorder());
        SdkTestSupport.drain();
        assertTrue(last() instanceof BranelinSDKError);
    }

    @Test
    public void linkAfterPurchaseDialogForItsGamesAndTheAccountCenterForOthers() throws Exception {
        signIn();
        JSONObject config = localConfig();
        // Editing the live local config is what makes the SDK treat this game id as one whose
        // purchases offer the link dialog; finally restores it because the config outlives the
        // test.
        config.put("game_id", "chenzong_vampirejp");
        try {
            ui.showLinkedAfterPurchaseView(activity);
            SdkTestSupport.drain();
            identity("facebook");
            click(R.id.btn_link_fb);
            assertEquals(app.getString(R.string.common_bind_success_tip), toast());
            // The dialog's Google link uses the identity the earlier step left in place, and it
            // fails with the fail toast and a pay_link_google_fail event.
            click(R.id.btn_link_gp);
            assertEquals("no Google identity: cancelled", app.getString(R.string.common_bind_fail_tip), toast());
            assertTrue(server.logs.eventNames().containsAll(java.util.Arrays.asList("pay_link_facebook_succ", "pay_link_google_fail")));
            assertNotNull(view(R.id.root_content));
            click(R.id.btn_confirm);
            assertNull(view(R.id.root_content));
        } finally {
            config.put("game_id", "10001");
        }
        // With the default game id, the same call opens the account center instead, which shows
        // the earlier link as bound.
        ui.showLinkedAfterPurchaseView(activity);
        SdkTestSupport.drain();
        assertEquals(app.getString(R.string.has_bind), text(R.id.tv_bind_fb));
    }

    @Test
    public void theManagersOtherCallsWorkOnTheLoginScreens() {
        // showCommonLoginView signs in with no clicks and reports the token.
        ui.showCommonLoginView(activity, new CommonLoginListener() {
            public void success(BranelinSDKAccessToken result) { results.add(result); }
            public void failed(BranelinSDKError error) { results.add(error); }
        });
        SdkTestSupport.drain();
        String uid = ((BranelinSDKAccessToken) last()).getUid();
        // showHomeView reports the same account, as a BranelinSDKUILoginAccessToken whose account
        // id is the uid.
        ui.showHomeView(activity, new LoginHomeViewListener() {
            public void success(BranelinSDKUILoginAccessToken result) { results.add(result); }
            public void failed(BranelinSDKError error) { results.add(error); }
        });
        SdkTestSupport.drain();
        assertEquals(uid, ((BranelinSDKUILoginAccessToken) last()).getAccountId());
        assertTrue(ui.isAccountOnlyTourist(activity));

        // The open-view listener receives the ViewId when the link view opens the account center.
        ui.setOpenViewListener(ViewId.ACCOUNT_CENTER, recorder());
        ui.showLinkAccountView(activity, recorder());
        SdkTestSupport.drain();
        assertEquals(ViewId.ACCOUNT_CENTER, last());
        // dismissCurrView takes the current view out, and showCurrView puts it back.
        ui.dismissCurrView();
        assertNull(view(R.id.rl_account_center_root));
        ui.showCurrView();
        assertNotNull(view(R.id.rl_account_center_root));
        ui.showSwitchAccountView(activity, recorder());
        SdkTestSupport.drain();
        assertNotNull(view(R.id.rl_dialog_switch_root_tourist));
        ui.showDeleteAccountView(activity, recorder());
        SdkTestSupport.drain();
        assertNotNull(view(R.id.tv_delete_yes));

        ui.showToast(activity, "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        ui.showArchive(activity, "save_slot_2");
        // The archive page URL is fetched, and the server's answer names the requested slot.
        HttpUtil.Response archive = HttpUtil.execute("GET", shadowOf(activity).getNextStartedActivity().getStringExtra(MyWebViewActivity.URL), null);
        assertEquals(200, archive.code);
        assertTrue(archive.body.contains("save_slot_2"));
        ui.openCustomerServicePage(activity);
        SdkTestSupport.drain();
        assertEquals(CSerWebActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void baseViewToastsErrorsShowsTheSpinnerAndRunsTheAgreementGuide() throws Exception {
        ShowRealNameUI view = new ShowRealNameUI(activity);
        // The three arrays are read by index: each domain, code and message should toast the
        // matching string; code 5001 depends on the message, and DUP_LOGIN_NAME picks
        // account_already_exists.
        String[] domains = {"SDKErrorDomainSDKClient", "SDKErrorDomainSDKServer", "SDKErrorDomainSDKServer"};
        int[] codes = {100010, 5001, 5001};
        String[] messages = {null, "DUP_LOGIN_NAME", null};
        int[] texts = {R.string.net_error, R.string.account_already_exists, R.string.auth_err};
        for (int i = 0; i < codes.length; i++) {
            view.parseBranelinSDKError(error(domains[i], codes[i], messages[i]), true);
            assertEquals(app.getString(texts[i]), ShadowToast.getTextOfLatestToast());
        }
        view.parseBranelinSDKError(error("SDKErrorDomainSDKClient", 101004, null), true);
        // An unmapped client code shows its code in parentheses at the end of the toast.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("(101004)"));
        view.parseBranelinSDKError(error("SDKErrorDomainSDKServer", 1021, "bad"), true);
        view.parseBranelinSDKError(error("other", 1, "x"), true);
        // The count stays at 4, so the server code 1021 and the unknown domain show no toast.
        assertEquals(4, ShadowToast.shownToastCount());

        view.addLoadingView();
        assertNotNull(view.loadingView.getParent());
        view.removeLoadingView();
        assertNull(view.loadingView.getParent());

        // The guide shows only while show_agree_page is true; the test sets it back to false at
        // the end.
        SDKConfigManager.getInstance().updateExternConfig(new JSONObject().put("show_agree_page", true));
        view.showGuidPage(recorder());
        // Disagreeing once shows a second step; agreeing there reports once and saves AGREE_PAGE.
        click(R.id.tv_disagree);
        click(R.id.tv_agree_two);
        assertEquals(1, results.size());
        assertTrue(PreferencesUtil.getBoolean(app, view.AGREE_PAGE));
        view.showGuidPage(recorder());
        // Once AGREE_PAGE is saved, showGuidPage reports at once without showing the guide.
        assertEquals("agreed once: no guide", 2, results.size());

        PreferencesUtil.putBoolean(app, view.AGREE_PAGE, false);
        // Clearing AGREE_PAGE brings the guide back; disagreeing twice finishes the activity and
        // reports nothing.
        view.showGuidPage(recorder());
        click(R.id.tv_disagree);
        click(R.id.tv_disagree_two);
        assertTrue(activity.isFinishing());
        assertEquals(2, results.size());
        SDKConfigManager.getInstance().updateExternConfig(new JSONObject().put("show_agree_page", false));
    }

    @Test
    public void realNameChecksVerifiesRemembersRefusedPairsAndWatchesPlayTime() {
        signIn();
        ShowRealNameUI view = new ShowRealNameUI(activity);
        // queryRealName reports once, without any drain.
        view.queryRealName(recorder());
        assertEquals(1, results.size());
        // The form only needs a button with the confirm id, which realnameAuthentication makes
        // unclickable after a failed check.
        LinearLayout form = new LinearLayout(activity);
        Button confirm = new Button(activity);
        confirm.setId(R.id.btn_confirm_realName);
        form.addView(confirm);
        InnerListener<Object, Integer> listener = new InnerListener<Object, Integer>() {
            public void onSuccessful(Object result) { results.add(result); }
            public void onFailed(Integer waitSec) { results.add(waitSec); }
            public void onFailed(InternalError error) { results.add(error); }
        };
        // A malformed id number is rejected with a toast before any request is sent.
        view.realnameAuthentication(form, "张三", "123", listener);
        SdkTestSupport.drain();
        assertEquals("填写信息有误", ShadowToast.getTextOfLatestToast());
        assertFalse(confirm.isClickable());

        view.realnameAuthentication(form, "李四", "110101199003071234", listener);
        SdkTestSupport.drain();
        assertEquals(InternalError.REALNAME_NAMENOT_MATCH_ID, last());
        int asked = results.size();
        view.realnameAuthentication(form, "李四", "110101199003071234", listener);
        SdkTestSupport.drain();
        // A pair that the backend refused is remembered and not sent again, so no new result
        // comes.
        assertEquals("a refused pair is not sent again", asked, results.size());

        view.realnameAuthentication(form, "张三", "110101201501018881", listener);
        SdkTestSupport.drain();
        assertEquals(InternalError.REALNAME_SUCC, last());
        view.queryRealnameInfo(listener);
        SdkTestSupport.drain();
        assertTrue(view.isCanEntryGame());
        // Each loop step advances one minute and drains; the loop stops as soon as entry is
        // refused or 61 minutes have passed.
        for (int minute = 0; minute < 61 && view.isCanEntryGame(); minute++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            SdkTestSupport.drain();
        }
        assertFalse("a minor's hour is up", view.isCanEntryGame());
        assertEquals(InternalError.LIMIT_LOGIN, last());
        // removeRunnable stops the play-time timer so that it does not keep running after the
        // test.
        view.removeRunnable();
    }

    @Test
    public void tokenJsonLocaleToastOutlinedTextAndScreenshots() throws Exception {
        identity("facebook");
        // Auto-login and then a link give a token with a Facebook linked account whose third-party
        // id is identity.
        ui.autoLoginTouristWithUI(activity, recorder());
        SdkTestSupport.drain();
        BranelinSDKLoginManager.getInstance().linkFacebook(app, sdkRecorder());
        SdkTestSupport.drain();
        BranelinSDKAccessToken token = BranelinSDKAccessToken.currentAccessToken();
        JSONObject json = new JSONObject(BranelinSDKUILoginAccessToken.info2Json(
                BranelinSDKUILoginAccessToken.sdkInfo2AccessToke(token, BranelinSDKAccountType.Facebook, app)));
        assertEquals(token.getUid(), json.getString("accountId"));
        assertEquals("FACEBOOK", json.getString("loginType"));
        assertEquals(identity, json.getString("thirdAccountId"));

        NineToastUtil.showToast(activity, "hi");
        TextView toastText = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content);
        assertEquals("hi", toastText.getText().toString());
        // The custom toast uses the font loaded from fonts/fontzipMin_en.ttf.
        assertEquals("fonts/fontzipMin_en.ttf", ((ShadowTypeface) Shadow.extract(toastText.getTypeface())).getFontDescription().getFamilyName());

        StrokeTextView title = new StrokeTextView(activity);
        title.setText("Title");
        Canvas canvas = new Canvas();
        title.draw(canvas);
        // The first text StrokeTextView draws uses a stroke-style paint.
        assertEquals(Paint.Style.STROKE, shadowOf(canvas).getDrawnTextEvent(0).paint.getStyle());

        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The output stream is registered for row 1 of the gallery, so a screenshot written there
        // lands in saved.
        shadowOf(app.getContentResolver()).registerOutputStreamSupplier(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("1").build(), () -> saved);
        ScreenshotSaver.saveScreenshot(activity, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), recorder());
        assertEquals("save successful", last());
        assertTrue(saved.size() > 0);
        // A provider whose insert returns null makes the save report "save fail".
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        ScreenshotSaver.saveScreenshot(activity, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), recorder());
        assertEquals("the gallery gives no row", "save fail", last());
    }

    /** A visitor account whose token still lists a Facebook link but which the backend no longer knows. */
    private void staleLinkedToken() {
        signIn();
        identity("facebook");
        BranelinSDKLoginManager.getInstance().linkFacebook(app, sdkRecorder());
        SdkTestSupport.drain();
        // The saved token, which still lists the link, is put back after the backend account is
        // deleted.
        String saved = PreferencesUtil.getString(app, "branelin_access_token");
        BranelinSDKLoginManager.getInstance().deleteAccount(app, sdkRecorder());
        SdkTestSupport.drain();
        PreferencesUtil.putString(app, "branelin_access_token", saved);
        // Clearing results hides the sign-in, link and delete reports from callers.
        results.clear();
    }

    private String signIn() {
        // An existing token is reused, so repeated calls do not create new visitors.
        if (BranelinSDKAccessToken.currentAccessToken() == null) {
            BranelinSDKLoginManager.getInstance().loginWithVisitor(app, sdkRecorder());
            SdkTestSupport.drain();
        }
        results.clear();
        return BranelinSDKAccessToken.currentAccessToken().getUid();
    }

    /** The stand-in sign-in of that provider gives a new identity (the backend outlives each test). */
    private void identity(String provider) {
        // nanoTime makes each identity unique; commit writes at once, so the next sign-in sees it.
        identity = provider + "-" + System.nanoTime();
        app.getSharedPreferences("standin_signin", Context.MODE_PRIVATE).edit().putString(provider, identity).commit();
    }

    private static JSONObject localConfig() throws Exception {
        // Reflection returns the live private JSONObject, so puts on it change the SDK's config
        // directly.
        Field local = SDKConfigManager.class.getDeclaredField("local");
        local.setAccessible(true);
        return (JSONObject) local.get(SDKConfigManager.getInstance());
    }

    private static BranelinSDKError error(String domain, int code, String message) {
        // The same number is used as both the error code and the domain code.
        return BranelinSDKError.newBuilder(code).setErrorDomain(domain).setDomainCode(code).setDomainMessage(message).build();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        // Draining after each click lets the click's requests and posted UI updates finish before
        // the next check.
        SdkTestSupport.drain();
    }

    private String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // SDK toasts use a custom view, so their text is read from toast_content.
        return ((TextView) toast.getView().findViewById(R.id.toast_content)).getText().toString();
    }

    private Object last() {
        // Throws if results is empty, so callers check only after something has reported.
        return results.get(results.size() - 1);
    }

    /**
     * The type parameters come from the call site, so one recorder fits every CommonListener the
     * manager takes.
     */
    private <T, E> CommonListener<T, E> recorder() {
        return new CommonListener<T, E>() {
            public void success(T result) { results.add(result); }
            public void failed(E error) { results.add(error); }
        };
    }

    private <T> BranelinSDKCallback<T> sdkRecorder() {
        return new BranelinSDKCallback<T>() {
            public void success(T value) { results.add(value); }
            public void failure(BranelinSDKError error) { results.add(error); }
        };
    }

    /**
     * The three callbacks put a token, "link" or "delete" into results, so tests can tell them
     * apart by value.
     */
    private AccountCenterListener centerRecorder() {
        return new AccountCenterListener() {
            public void switchSuccess(BranelinSDKAccessToken token) { results.add(token); }
            public void linkSuccess() { results.add("link"); }
            public void deleteSuccess() { results.add("delete"); }
        };
    }
}
