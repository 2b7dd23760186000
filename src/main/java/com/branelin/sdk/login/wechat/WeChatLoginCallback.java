package com.branelin.sdk.login.wechat;

/** WeChat's answer to a sign-in request, as the app's .wxapi.WXEntryActivity hands it on. */
public interface WeChatLoginCallback {
    void onWeChatLoginAuthSuccess(String code);

    void onWeChatLoginAuthFailure(String message);

    void onWeChatLoginAuthCancel();
}
