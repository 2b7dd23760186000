package com.branelin.authcore.info;

import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKThirdPartyAccount;

/**
 * What a link gives: the identity now linked and the current account's token with it.
 */
public class LinkResult {
    private final BranelinSDKThirdPartyAccount account;
    private final BranelinSDKAccessToken accessToken;

    public LinkResult(BranelinSDKThirdPartyAccount account, BranelinSDKAccessToken accessToken) {
        this.account = account;
        this.accessToken = accessToken;
    }

    public BranelinSDKThirdPartyAccount getAccount() {
        return account;
    }

    public BranelinSDKAccessToken getAccessToken() {
        return accessToken;
    }
}
