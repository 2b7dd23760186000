package com.branelin.sdk.commond.Info;

import android.content.Context;

import com.branelin.sdk.task.BaseTaskStartInfo;

/**
 * How a single login type (WeChat) starts: whether its account is linked by force, whether the
 * player is verified, and an auth code that, when given, stands in for the sign-in round trip.
 */
public class SingleLoginTypeStartInfo extends BaseTaskStartInfo {
    private final boolean forceLink;
    private final boolean userVerify;
    private final String authCode;

    public SingleLoginTypeStartInfo(Context context, boolean forceLink, boolean userVerify, String authCode) {
        super(context);
        this.forceLink = forceLink;
        this.userVerify = userVerify;
        this.authCode = authCode;
    }

    public boolean isForceLink() {
        return forceLink;
    }

    public boolean isUserVerify() {
        return userVerify;
    }

    public String getAuthCode() {
        return authCode;
    }
}
