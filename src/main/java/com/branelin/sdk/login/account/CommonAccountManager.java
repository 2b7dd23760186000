package com.branelin.sdk.login.account;

import android.content.Context;

import com.branelin.authcore.BranelinSDKAccessToken;

/**
 * The signed-in account as the rest of the SDK reads it, from the current access token.
 */
public class CommonAccountManager {
    private static final CommonAccountManager INSTANCE = new CommonAccountManager();

    public static CommonAccountManager getInstance(Context context) {
        return INSTANCE;
    }

    /** Null when nobody is signed in. */
    public CommonAccount getCurrentAccount() {
        BranelinSDKAccessToken token = BranelinSDKAccessToken.currentAccessToken();
        return token == null ? null : new CommonAccount(token.getLinkedAccount().getAccounts());
    }
}
