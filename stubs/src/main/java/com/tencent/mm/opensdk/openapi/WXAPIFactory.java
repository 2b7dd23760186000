// Stand-in for Tencent's OpenSDK (WeChat), not the real SDK: a plain sign-in stand-in. WeChat is the
// package com.tencent.mm on this device. Registering an app id fails when that package is there but
// disabled; a request goes out only after registering and when WeChat can be opened (it has a launch
// activity). WeChat then signs the player in and answers through the app's .wxapi.WXEntryActivity with
// a fresh auth code; handleIntent hands such an answer to the app's handler.
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.UUID;

public class WXAPIFactory {
    private static final String WECHAT = "com.tencent.mm";

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(context);
    }

    private static final class StandInApi implements IWXAPI {
        private final Context context;
        private final PackageManager packages;
        private String appId;

        StandInApi(Context context) {
            this.context = context;
            this.packages = context.getPackageManager();
        }

        @Override
        public boolean registerApp(String appId) {
            if (TextUtils.isEmpty(appId) || isWXAppInstalled()
                    && packages.getApplicationEnabledSetting(WECHAT) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                return false;
            }
            this.appId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                packages.getPackageInfo(WECHAT, PackageManager.MATCH_DISABLED_COMPONENTS);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (appId == null || !(req instanceof SendAuth.Req) || packages.getLaunchIntentForPackage(WECHAT) == null) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.code = UUID.randomUUID().toString().replace("-", "");
            resp.state = ((SendAuth.Req) req).state;
            Bundle answer = new Bundle();
            resp.toBundle(answer);
            Intent entry = new Intent().setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity")
                    .putExtras(answer);
            if (!(context instanceof Activity)) {
                entry.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(entry);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !SendAuth.Resp.isIn(intent.getExtras())) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.fromBundle(intent.getExtras());
            handler.onResp(resp);
            return true;
        }
    }
}
