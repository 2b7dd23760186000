package com.branelin.authcore.info;

import com.branelin.authcore.BranelinSDKAccessToken;

/**
 * What a sign-in gives: the token of the signed-in account.
 */
public class BranelinSDKLoginResult {
    private final BranelinSDKAccessToken accessToken;

    public BranelinSDKLoginResult(BranelinSDKAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public BranelinSDKAccessToken getAccessToken() {
        return accessToken;
    }
}
