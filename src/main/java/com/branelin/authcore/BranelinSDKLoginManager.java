/*
 * Every account call goes through request. It POSTs a JSON body, parses the answer, and runs an
 * Answer only when the answer's code is 0; otherwise it fails the caller's callback with a client
 * or server error. Sign-ins add the device id to their body and store the returned token as the
 * current one. Links and deletion first read the current session token through sessionBody, which
 * fails the callback when nobody is signed in. Facebook and Google identities come from signIn,
 * and the id it yields is then sent to the backend.
 */
package com.branelin.authcore;

import android.content.Context;

import com.branelin.addition_event.MarketManager;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.authcore.info.LinkResult;
import com.branelin.authcore.info.LoginWithCustomSVC;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.LogUnlinkInfo;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.valderia.core.network.HttpUtil;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the player in (visitor, Facebook, Google, customer service), links identities to the
 * current account, checks and deletes it, all against the accounts backend. Every answer that
 * changes the account also changes the current token; results come on the main thread.
 */
public class BranelinSDKLoginManager {
    /**
     * Errors built on this side carry DOMAIN_CLIENT. Errors the backend reports carry
     * DOMAIN_SERVER, with the backend's own code and msg as the domain code and domain message.
     */
    public static final String DOMAIN_CLIENT = "SDKErrorDomainSDKClient";
    public static final String DOMAIN_SERVER = "SDKErrorDomainSDKServer";
    /**
     * A backend refusal always arrives as CODE_SERVER, whatever the backend's own code was; that
     * code is kept as the domain code.
     */
    public static final int CODE_CANCEL = 100001;
    public static final int CODE_SERVER = 100002;
    public static final int CODE_NOT_LOGIN = 100004;
    public static final int CODE_NETWORK = 100010;
    /**
     * This preference holds the enum constant name, such as Google, not the backend name GOOGLE,
     * because lastLoginType compares with name().
     */
    private static final String LAST_LOGIN_TYPE = "branelin_last_login_type";
    private static final BranelinSDKLoginManager INSTANCE = new BranelinSDKLoginManager();

    /** The data of a backend answer whose code was 0. */
    public interface Answer {
        /**
         * May throw JSONException, for example for a missing required field; request turns that
         * into a CODE_SERVER failure.
         */
        void onData(JSONObject data) throws JSONException;
    }

    public static BranelinSDKLoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Posts a JSON body to the backend and hands the answer's data to onData on the main thread; a
     * failed request or a non-zero code goes to the callback's failure.
     */
    public static void request(String path, JSONObject body, final BranelinSDKCallback<?> callback, final Answer onData) {
        HttpUtil.request("POST", path, body.toString(), new HttpUtil.Callback() {
            @Override
            public void onResponse(HttpUtil.Response response) {
                JSONObject answer;
                // A body that is not JSON is reported as CODE_NETWORK, with the raw body in the
                // message.
                try {
                    answer = new JSONObject(response.body);
                } catch (JSONException e) {
                    LogUtil.e("account request " + response.code + ": " + response.body);
                    callback.failure(error(CODE_NETWORK, "network error: " + response.body));
                    return;
                }
                // A missing code reads as -1, so an answer without one counts as a server error
                // rather than a success.
                if (answer.optInt("code", -1) != 0) {
                    callback.failure(BranelinSDKError.newBuilder(CODE_SERVER).setClientMessage("server error")
                            .setErrorDomain(DOMAIN_SERVER).setDomainCode(answer.optInt("code", -1))
                            .setDomainMessage(answer.optString("msg")).build());
                    return;
                }
                try {
                    JSONObject data = answer.optJSONObject("data");
                    // Missing or non-object data becomes an empty object, so onData never sees
                    // null and optString there returns empty strings.
                    onData.onData(data == null ? new JSONObject() : data);
                } catch (JSONException e) {
                    callback.failure(error(CODE_SERVER, "unreadable answer: " + e));
                }
            }
        });
    }

    private static BranelinSDKError error(int code, String message) {
        return BranelinSDKError.newBuilder(code).setClientMessage(message).setErrorDomain(DOMAIN_CLIENT).build();
    }

    /** A JSON object of the given names and values. */
    private static JSONObject json(Object... namesAndValues) {
        return put(new JSONObject(), namesAndValues);
    }

    /**
     * Takes alternating names and values, so json("type", "GOOGLE", "id", "42") gives
     * {"type":"GOOGLE","id":"42"}. An odd count or a non-String name throws, and a JSONException
     * becomes an IllegalArgumentException.
     */
    private static JSONObject put(JSONObject json, Object... namesAndValues) {
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                json.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    /** The current session token with the given names and values; null, after a failure, when nobody is signed in. */
    public static JSONObject sessionBody(BranelinSDKCallback<?> callback, Object... namesAndValues) {
        BranelinSDKAccessToken token = BranelinSDKAccessToken.currentAccessToken();
        if (token == null) {
            callback.failure(error(CODE_NOT_LOGIN, "not logged in"));
            return null;
        }
        // session_token is put last, so it replaces any session_token among the given names.
        return put(json(namesAndValues), "session_token", token.getSessionToken());
    }

    private void login(final Context context, String path, JSONObject body, final BranelinSDKAccountType type,
                       final BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        // Every sign-in body gets the device id, whether it is a visitor, third-party or
        // customer-service sign-in.
        request(path, put(body, "device_id", BranelinSDKCore.getPuid(context)), callback, new Answer() {
            @Override
            public void onData(JSONObject data) {
                BranelinSDKAccessToken token = new BranelinSDKAccessToken(data);
                // The token is stored before success is called, so currentAccessToken already
                // returns the new account inside the callback.
                BranelinSDKAccessToken.setCurrentAccessToken(context, token);
                if (token.isNew_account()) {
                    // Registration is reported only for a new account. A customer-service sign-in
                    // has no type, so it reports as custom_service.
                    MarketManager.onRegister(type == null ? "custom_service" : type.getName(), true);
                }
                // A customer-service sign-in leaves the stored last login type as it was.
                if (type != null) {
                    PreferencesUtil.putString(context, LAST_LOGIN_TYPE, type.name());
                }
                callback.success(new BranelinSDKLoginResult());
            }
        });
    }

    public void loginWithVisitor(Context context, BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        login(context, "/account/login/visitor", new JSONObject(), BranelinSDKAccountType.Visitor, callback);
    }

    public void loginWithFacebook(Context context, BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        loginWithThirdParty(context, BranelinSDKAccountType.Facebook, callback);
    }

    public void loginWithGoogle(Context context, BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        loginWithThirdParty(context, BranelinSDKAccountType.Google, callback);
    }

    private void loginWithThirdParty(final Context context, final BranelinSDKAccountType type,
                                     final BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        signIn(context, type, callback, new Identity() {
            @Override
            public void use(String id) {
                // The provider's id is sent with the backend name of the type, such as FACEBOOK.
                login(context, "/account/login/third", json("type", type.getName(), "id", id), type, callback);
            }
        });
    }

    /** Signs in for customer service: the device's account, or a new one when the options allow it. */
    public void loginWithCustomSVC(Context context, LoginWithCustomSVC options, BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        // Null options mean create_account is false.
        login(context, "/account/login/custom_svc", json("create_account", options != null && options.isCreateAccount()), null, callback);
    }

    public void loginWithCustomSVC(Context context, BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        loginWithCustomSVC(context, new LoginWithCustomSVC(), callback);
    }

    public void linkFacebook(Context context, BranelinSDKCallback<LinkResult> callback) {
        link(context, BranelinSDKAccountType.Facebook, callback);
    }

    /** Play Games sign-in gives the player's Google identity, so it links as Google. */
    public void linkGooglePlayGame(Context context, BranelinSDKCallback<LinkResult> callback) {
        link(context, BranelinSDKAccountType.Google, callback);
    }

    private void link(final Context context, final BranelinSDKAccountType type, final BranelinSDKCallback<LinkResult> callback) {
        // Checked before the provider sign-in, so a signed-out player gets CODE_NOT_LOGIN without
        // the provider sign-in starting.
        if (sessionBody(callback) == null) {
            return;
        }
        signIn(context, type, callback, new Identity() {
            @Override
            public void use(String id) {
                // The body is built again after the provider answers, using the session token that
                // is current at that moment.
                JSONObject body = sessionBody(callback, "type", type.getName(), "id", id);
                if (body != null) {
                    request("/account/link", body, callback, new Answer() {
                        @Override
                        public void onData(JSONObject data) throws JSONException {
                            // Only the linked identities change in the stored token; uid and
                            // session token stay as they were, and new_account becomes false.
                            BranelinSDKAccessToken.setCurrentAccessToken(context, BranelinSDKAccessToken.currentAccessToken()
                                    .withLinkedAccounts(data.getJSONArray("linked_accounts")));
                            callback.success(new LinkResult());
                        }
                    });
                }
            }
        });
    }

    /** Asks the backend whether the session token is still good; success gives the account's id. */
    public void verifySessionToken(Context context, String sessionToken, final BranelinSDKCallback<String> callback) {
        request("/account/verify", json("session_token", sessionToken), callback, new Answer() {
            @Override
            public void onData(JSONObject data) {
                // The uid is empty when the answer's data has none.
                callback.success(data.optString("uid"));
            }
        });
    }

    /** Deletes the current account on the backend and signs the player out. */
    public void deleteAccount(final Context context, final BranelinSDKCallback<LogUnlinkInfo> callback) {
        JSONObject body = sessionBody(callback);
        if (body != null) {
            request("/account/delete", body, callback, new Answer() {
                @Override
                public void onData(JSONObject data) {
                    // Storing null writes an empty string, which currentAccessToken reads as
                    // signed out.
                    BranelinSDKAccessToken.setCurrentAccessToken(context, null);
                    callback.success(new LogUnlinkInfo());
                }
            });
        }
    }

    /** The way the player last signed in, or null before any sign-in. */
    public BranelinSDKAccountType lastLoginType(Context context) {
        // A missing or unknown stored name matches no constant, so the result is null.
        String name = PreferencesUtil.getString(context, LAST_LOGIN_TYPE);
        for (BranelinSDKAccountType type : BranelinSDKAccountType.values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return null;
    }

    private interface Identity {
        void use(String id);
    }

    /** Runs the provider's sign-in and hands on the id it gives; a cancelled one fails with CODE_CANCEL. */
    private static void signIn(Context context, BranelinSDKAccountType type, final BranelinSDKCallback<?> callback, final Identity next) {
        // Callers pass Facebook or Google; any type other than Facebook takes the Google branch.
        if (type == BranelinSDKAccountType.Facebook) {
            LoginManager.getInstance().logIn(context, new LoginManager.Callback() {
                @Override
                public void onSuccess(LoginResult result) {
                    next.use(result.getUserId());
                }

                @Override
                public void onCancel() {
                    // A cancel ends the flow with CODE_CANCEL. next is not called, so nothing is
                    // sent to the backend.
                    callback.failure(error(CODE_CANCEL, "facebook sign-in cancelled"));
                }
            });
        } else {
            GoogleSignIn.signIn(context, new GoogleSignIn.Callback() {
                @Override
                public void onSuccess(GoogleSignInAccount account) {
                    next.use(account.getId());
                }

                @Override
                public void onCancel() {
                    callback.failure(error(CODE_CANCEL, "google sign-in cancelled"));
                }
            });
        }
    }
}
