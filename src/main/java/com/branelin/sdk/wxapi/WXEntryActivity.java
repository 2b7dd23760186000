/*
 * Receives WeChat's answer to a sign-in request. onCreate builds the WeChat API with the
 * configured app id and has it dispatch the launching intent to onResp, which passes the outcome
 * to the WeChatLoginManager singleton.
 */
package com.branelin.sdk.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.branelin.sdk.config.SDKConfigManager;
import com.branelin.sdk.login.wechat.WeChatLoginManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The Activity WeChat answers a sign-in request to (WeChat looks for it in the app package's .wxapi):
 * it hands the answer to WeChatLoginManager and closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, SDKConfigManager.getStringConfig("wechat_appid", this), false).handleIntent(getIntent(), this);
        // finish follows handleIntent directly, so this Activity shows nothing of its own and
        // closes at once.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        WeChatLoginManager manager = WeChatLoginManager.getInstance();
        // Only a successful answer is cast to SendAuth.Resp to read its code. A cancel reaches the
        // manager with no data, and every other error code passes WeChat's error text.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            manager.onWeChatLoginAuthSuccess(((SendAuth.Resp) resp).code);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            manager.onWeChatLoginAuthCancel();
        } else {
            manager.onWeChatLoginAuthFailure(resp.errStr);
        }
    }
}
