package com.branelin.sdk.login.wechat;

/** A WeChat sign-in: WeChat's auth code (or the given auth code) with how it is to be linked, and the device's puid. */
public class WeChatAccount {
    private final String code;
    private final boolean forceLink;
    private final boolean userVerify;
    private final String authCode;
    private final String puid;

    public WeChatAccount(String code, boolean forceLink, boolean userVerify, String authCode, String puid) {
        this.code = code;
        this.forceLink = forceLink;
        this.userVerify = userVerify;
        this.authCode = authCode;
        this.puid = puid;
    }

    public String getCode() {
        return code;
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

    public String getPuid() {
        return puid;
    }
}
