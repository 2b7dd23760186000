/*
 * Robolectric tests for BranelinSDKLoginManager and BranelinSDKRealNameManager that run against
 * the server from SdkTestSupport, whose account store (server.accounts) they read directly.
 * Results come back through callbacks: a Got object is passed in, then value() or error() drains
 * pending work and asserts that the other outcome did not occur. signedInAs writes the identity a
 * provider sign-in picks up from shared preferences. With no Facebook or Google identity written,
 * the sign-in reports a cancel. Most tests start with a visitor or provider sign-in, because
 * linking, deletion and real-name calls act on the current access token.
 */
package com.branelin.authcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.authcore.info.LinkResult;
import com.branelin.authcore.info.LoginWithCustomSVC;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.LogUnlinkInfo;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.account.CommonAccountManager;
import com.branelin.sdk.realname.BranelinSDKRealNameHeartBeatCallback;
import com.branelin.sdk.realname.BranelinSDKRealNameInfo;
import com.branelin.sdk.realname.BranelinSDKRealNameInfo.BranelinSDKRealNameStatus;
import com.branelin.sdk.realname.BranelinSDKRealNameInfoCallback;
import com.branelin.sdk.realname.BranelinSDKRealNameManager;
import com.branelin.sdk.realname.BranelinSDKRealnameHeartBeat;
import com.branelin.standin.AccountRoutes;
import com.branelin.standin.StandInServer;
import com.branelin.test.SdkTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class AccountManagersTest {
    /**
     * ADULT_ID verifies, and with its last character replaced by 0 it is reported IDIllegal.
     * MINOR_ID also verifies, and it is the account whose play time gets limited.
     */
    private static final String ADULT_ID = "110101199003071233";
    private static final String MINOR_ID = "11010120150307123X";
    private final Context context = RuntimeEnvironment.getApplication();
    private final BranelinSDKLoginManager logins = BranelinSDKLoginManager.getInstance();
    private final BranelinSDKRealNameManager realNames = BranelinSDKRealNameManager.getInstance();
    private StandInServer server;

    /** What a call answered: its value, or its error. */
    static class Got<T> implements BranelinSDKCallback<T>, BranelinSDKRealNameInfoCallback, BranelinSDKRealNameHeartBeatCallback {
        Object value;
        BranelinSDKError error;

        @Override
        public void success(T result) {
            value = result;
        }

        @Override
        public void failure(BranelinSDKError e) {
            error = e;
        }

        @Override
        public void onSuccess(BranelinSDKRealNameInfo info) {
            value = info;
        }

        @Override
        public void onSuccess(BranelinSDKRealnameHeartBeat heartBeat) {
            value = heartBeat;
        }

        @Override
        public void onFail(BranelinSDKError e) {
            error = e;
        }

        /**
         * Drains first so that callbacks delivered asynchronously have fired. The unchecked cast
         * returns whatever type the caller asks for, e.g. query.<BranelinSDKRealNameInfo>value().
         * A mismatch only fails where the result is used.
         */
        @SuppressWarnings("unchecked")
        <V> V value() {
            SdkTestSupport.drain();
            assertNull("failed: " + error, error);
            return (V) value;
        }

        BranelinSDKError error() {
            SdkTestSupport.drain();
            assertNull("succeeded: " + value, value);
            return error;
        }
    }

    @Before
    public void startSdk() {
        server = SdkTestSupport.server();
        // A fresh server is set up before the SDK is initialized against it.
        BranelinSDKCore.getInstance().init(context);
    }

    private void signedInAs(String provider, String id) {
        // commit() writes synchronously, so the identity is stored before the next sign-in reads
        // it.
        context.getSharedPreferences("standin_signin", Context.MODE_PRIVATE).edit().putString(provider, id).commit();
    }

    private BranelinSDKAccessToken visitor() {
        Got<BranelinSDKLoginResult> got = new Got<>();
        logins.loginWithVisitor(context, got);
        got.value();
        // The token is read from the static current token after the callback, rather than from the
        // login result.
        return BranelinSDKAccessToken.currentAccessToken();
    }

    private static List<String> types(List<BranelinSDKThirdPartyAccount> accounts) {
        List<String> names = new ArrayList<>();
        for (BranelinSDKThirdPartyAccount account : accounts) {
            // Formats each linked identity as type name and id, e.g. "FACEBOOK:fb-…".
            names.add(account.getType().getName() + ":" + account.getId());
        }
        return names;
    }

    private static void assertServerError(int code, BranelinSDKError error) {
        assertEquals(BranelinSDKLoginManager.DOMAIN_SERVER, error.getErrorDomain());
        assertEquals(code, error.getDomainCode());
    }

    @Test
    public void visitorSignInKeepsOneAccountPerDevice() {
        BranelinSDKAccessToken first = visitor();
        // The first visitor sign-in creates an account. The second, on the same device, gets the
        // same uid with isNew_account false.
        assertTrue(first.isNew_account());
        assertFalse(first.getSessionToken().isEmpty());
        assertEquals(BranelinSDKAccountType.Visitor, logins.lastLoginType(context));

        BranelinSDKAccessToken second = visitor();
        assertEquals(first.getUid(), second.getUid());
        assertFalse(second.isNew_account());
    }

    @Test
    public void verifySessionTokenAcceptsTheCurrentTokenOnly() {
        BranelinSDKAccessToken token = visitor();
        Got<String> good = new Got<>();
        logins.verifySessionToken(context, token.getSessionToken(), good);
        assertEquals(token.getUid(), good.value());

        Got<String> forged = new Got<>();
        logins.verifySessionToken(context, "forged-" + token.getSessionToken(), forged);
        // Prefixing the valid token makes the server reject it with domain code 1003.
        assertServerError(1003, forged.error());
    }

    @Test
    public void facebookAndGoogleSignInGiveTheIdentitysAccount() {
        // A random id keeps this identity distinct from any other account the server holds.
        String fb = "fb-" + UUID.randomUUID();
        signedInAs("facebook", fb);
        Got<BranelinSDKLoginResult> facebook = new Got<>();
        logins.loginWithFacebook(context, facebook);
        facebook.value();
        BranelinSDKAccessToken fbToken = BranelinSDKAccessToken.currentAccessToken();
        assertEquals(fb, fbToken.getLinkedAccount().getAccountWithType(BranelinSDKAccountType.Facebook).getId());
        assertEquals(BranelinSDKAccountType.Facebook, logins.lastLoginType(context));

        signedInAs("google", "g-" + fb);
        Got<BranelinSDKLoginResult> google = new Got<>();
        logins.loginWithGoogle(context, google);
        google.value();
        assertEquals(BranelinSDKAccountType.Google, logins.lastLoginType(context));
        // The Google id differs from the Facebook one, so it signs into a different uid. Signing
        // in with Facebook again returns to the first uid.
        assertFalse(fbToken.getUid().equals(BranelinSDKAccessToken.currentAccessToken().getUid()));

        Got<BranelinSDKLoginResult> again = new Got<>();
        logins.loginWithFacebook(context, again);
        again.value();
        assertEquals(fbToken.getUid(), BranelinSDKAccessToken.currentAccessToken().getUid());
    }

    @Test
    public void signInThatIsCancelledOrLinkWithoutAccountFailsOnTheClient() {
        Got<BranelinSDKLoginResult> cancelled = new Got<>();
        logins.loginWithGoogle(context, cancelled);
        BranelinSDKError error = cancelled.error();
        assertEquals(BranelinSDKLoginManager.DOMAIN_CLIENT, error.getErrorDomain());
        assertEquals(BranelinSDKLoginManager.CODE_CANCEL, error.getClientCode());
        // No Google identity was written, so sign-in fails on the client with CODE_CANCEL and
        // leaves no current token.
        assertNull(BranelinSDKAccessToken.currentAccessToken());

        signedInAs("facebook", "fb-" + UUID.randomUUID());
        Got<LinkResult> link = new Got<>();
        logins.linkFacebook(context, link);
        // A Facebook identity is present, but with no current token the link fails on the client
        // with CODE_NOT_LOGIN.
        assertEquals(BranelinSDKLoginManager.CODE_NOT_LOGIN, link.error().getClientCode());
    }

    @Test
    public void linkingAddsToTheCurrentAccountUnlessTheIdentityHasAnother() {
        BranelinSDKAccessToken token = visitor();
        String fb = "fb-" + UUID.randomUUID();
        signedInAs("facebook", fb);
        signedInAs("google", "g-" + fb);
        Got<LinkResult> facebook = new Got<>();
        logins.linkFacebook(context, facebook);
        facebook.value();
        assertEquals(fb, BranelinSDKAccessToken.currentAccessToken().getLinkedAccount().getAccountWithType(BranelinSDKAccountType.Facebook).getId());
        Got<LinkResult> google = new Got<>();
        logins.linkGooglePlayGame(context, google);
        google.value();
        assertEquals(token.getUid(), BranelinSDKAccessToken.currentAccessToken().getUid());
        // Linking Facebook and then Google onto the visitor keeps its uid and leaves three linked
        // accounts.
        assertEquals(3, BranelinSDKAccessToken.currentAccessToken().getLinkedAccount().getAccounts().size());

        signedInAs("google", "g2-" + fb);
        Got<BranelinSDKLoginResult> other = new Got<>();
        logins.loginWithGoogle(context, other);
        other.value();
        Got<LinkResult> taken = new Got<>();
        logins.linkFacebook(context, taken);
        // A new Google identity signs into another account. Linking the Facebook id, already
        // linked to the first account, is refused with code 5004 and leaves that account with one
        // linked entry.
        assertServerError(5004, taken.error());
        assertEquals(1, BranelinSDKAccessToken.currentAccessToken().getLinkedAccount().getAccounts().size());
    }

    @Test
    public void deletedAccountIsGoneAndItsTokenStopsWorking() {
        BranelinSDKAccessToken token = visitor();
        int before = server.accounts.accountCount();
        Got<LogUnlinkInfo> deleted = new Got<>();
        logins.deleteAccount(context, deleted);
        deleted.value();
        // Deletion removes one account from the server and clears the current token. The old
        // session token then fails verification with 1003, and a new visitor sign-in gets a
        // different uid.
        assertEquals(before - 1, server.accounts.accountCount());
        assertNull(BranelinSDKAccessToken.currentAccessToken());

        Got<String> verify = new Got<>();
        logins.verifySessionToken(context, token.getSessionToken(), verify);
        assertServerError(1003, verify.error());
        assertFalse(token.getUid().equals(visitor().getUid()));
    }

    @Test
    public void customServiceSignInCreatesAnAccountOnlyWhenAsked() {
        Got<BranelinSDKLoginResult> refused = new Got<>();
        logins.loginWithCustomSVC(context, refused);
        // Without options the custom service sign-in is refused with 5003. With
        // setCreateAccount(true) it creates an account, and later plain calls return that same
        // uid.
        assertServerError(5003, refused.error());

        LoginWithCustomSVC options = new LoginWithCustomSVC();
        options.setCreateAccount(true);
        Got<BranelinSDKLoginResult> created = new Got<>();
        logins.loginWithCustomSVC(context, options, created);
        created.value();
        String uid = BranelinSDKAccessToken.currentAccessToken().getUid();

        Got<BranelinSDKLoginResult> again = new Got<>();
        logins.loginWithCustomSVC(context, again);
        again.value();
        assertEquals(uid, BranelinSDKAccessToken.currentAccessToken().getUid());
    }

    private BranelinSDKRealNameInfo submit(String name, String idCard) {
        Got<Object> got = new Got<>();
        realNames.realnameAuthentication(name, idCard, got);
        return got.value();
    }

    @Test
    public void realNameVerifiesAValidPairAndRefusesOthers() {
        visitor();
        Got<Object> query = new Got<>();
        realNames.queryRealnameInfo(query);
        assertEquals(BranelinSDKRealNameStatus.NotAuthentication, query.<BranelinSDKRealNameInfo>value().getStatus());

        // The pair is refused with IDIllegal, a non-empty message and a wait of 5 seconds. The
        // unaltered number then verifies, and a later query also reports Verified.
        BranelinSDKRealNameInfo illegal = submit("张三", ADULT_ID.substring(0, 17) + "0");
        assertEquals(BranelinSDKRealNameStatus.IDIllegal, illegal.getStatus());
        assertFalse(illegal.getMsg().isEmpty());
        assertEquals(5, illegal.getWaitSec());
        assertEquals(BranelinSDKRealNameStatus.Verified, submit("张三", ADULT_ID).getStatus());
        Got<Object> verified = new Got<>();
        realNames.queryRealnameInfo(verified);
        assertEquals(BranelinSDKRealNameStatus.Verified, verified.<BranelinSDKRealNameInfo>value().getStatus());
    }

    @Test
    public void heartbeatsReportPlayTimeAndLimitAMinor() {
        BranelinSDKAccessToken token = visitor();
        assertEquals(BranelinSDKRealNameStatus.Verified, submit("王小明", MINOR_ID).getStatus());
        realNames.openPrevention();
        Got<Object> first = new Got<>();
        realNames.heartBeatOnceImmediately(first);
        first.value();
        assertEquals(BranelinSDKRealnameHeartBeat.Status.NORMAL, BranelinSDKRealnameHeartBeat.getStatus());

        // Advancing the main looper by 61 s runs the scheduled heartbeats, and the server then
        // holds 60 play seconds for the uid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        SdkTestSupport.drain();
        assertEquals(60, server.accounts.playSeconds(token.getUid()));

        // After 61 s plus 59 min of play, the status is LIMIT and the recorded play time equals
        // AccountRoutes.MINOR_SECONDS.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(59));
        SdkTestSupport.drain();
        assertEquals(BranelinSDKRealnameHeartBeat.Status.LIMIT, BranelinSDKRealnameHeartBeat.getStatus());
        assertEquals(AccountRoutes.MINOR_SECONDS, server.accounts.playSeconds(token.getUid()));
    }

    @Test
    public void currentAccountListsTheLinkedIdentities() {
        assertNull(CommonAccountManager.getInstance(context).getCurrentAccount());
        String fb = "fb-" + UUID.randomUUID();
        signedInAs("facebook", fb);
        Got<BranelinSDKLoginResult> facebook = new Got<>();
        logins.loginWithFacebook(context, facebook);
        facebook.value();
        signedInAs("google", "g-" + fb);
        Got<LinkResult> google = new Got<>();
        logins.linkGooglePlayGame(context, google);
        google.value();
        CommonAccount account = CommonAccountManager.getInstance(context).getCurrentAccount();
        List<String> expected = new ArrayList<>();
        expected.add("FACEBOOK:" + fb);
        expected.add("GOOGLE:g-" + fb);
        // The current account lists its linked identities in order, Facebook from the sign-in and
        // then Google from the link.
        assertEquals(expected, types(account.linkAccountInfos));
    }
}
