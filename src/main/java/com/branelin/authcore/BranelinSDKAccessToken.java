package com.branelin.authcore;

import android.content.Context;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The signed-in account as the backend gave it: its id, the session token it issued and the
 * identities linked to it. The current one is kept in the SDK's preferences, so it lasts across
 * starts until the account is deleted.
 */
public class BranelinSDKAccessToken {
    private static final String KEY = "branelin_access_token";
    private final JSONObject json;
    private final LinkedAccount linkedAccount;

    /** The identities linked to an account. */
    public static class LinkedAccount {
        private final List<BranelinSDKThirdPartyAccount> accounts = new ArrayList<>();

        public List<BranelinSDKThirdPartyAccount> getAccounts() {
            return Collections.unmodifiableList(accounts);
        }

        /** Null when no identity of that type is linked. */
        public BranelinSDKThirdPartyAccount getAccountWithType(BranelinSDKAccountType type) {
            for (BranelinSDKThirdPartyAccount account : accounts) {
                if (account.getType() == type) {
                    return account;
                }
            }
            return null;
        }
    }

    BranelinSDKAccessToken(JSONObject json) {
        this.json = json;
        linkedAccount = new LinkedAccount();
        JSONArray linked = json.optJSONArray("linked_accounts");
        for (int i = 0; linked != null && i < linked.length(); i++) {
            BranelinSDKThirdPartyAccount account = new BranelinSDKThirdPartyAccount(linked.optJSONObject(i));
            if (account.getType() != null) {
                linkedAccount.accounts.add(account);
            }
        }
    }

    /** Null when nobody is signed in. */
    public static BranelinSDKAccessToken currentAccessToken() {
        Context context = ApplicationContextHolder.get();
        String saved = context == null ? null : PreferencesUtil.getString(context, KEY);
        if (StringUtil.isBlank(saved)) {
            return null;
        }
        try {
            return new BranelinSDKAccessToken(new JSONObject(saved));
        } catch (JSONException e) {
            LogUtil.e("saved access token unreadable: " + e);
            return null;
        }
    }

    static void setCurrentAccessToken(Context context, BranelinSDKAccessToken token) {
        PreferencesUtil.putString(context, KEY, token == null ? "" : token.json.toString());
    }

    /** This token with the linked identities the backend now lists. */
    BranelinSDKAccessToken withLinkedAccounts(JSONArray linked) throws JSONException {
        return new BranelinSDKAccessToken(new JSONObject(json.toString()).put("linked_accounts", linked)
                .put("new_account", false));
    }

    public String getUid() {
        return json.optString("uid");
    }

    public String getAccountID() {
        return getUid();
    }

    public String getSessionToken() {
        return json.optString("session_token");
    }

    public boolean isNew_account() {
        return json.optBoolean("new_account");
    }

    /** The type name of the identity this session was signed in with. */
    public String getAccount_type() {
        return json.optString("account_type");
    }

    public LinkedAccount getLinkedAccount() {
        return linkedAccount;
    }
}
