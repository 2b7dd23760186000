// Stand-in for Tencent's OpenSDK sign-in messages, not the real SDK: the sign-in request an app sends,
// and WeChat's answer, which travels to the app's .wxapi.WXEntryActivity as intent extras.
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendAuth {
    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        static final String ERR_CODE = "wx_resp_err_code";
        public String code;
        public String state;

        public void toBundle(Bundle bundle) {
            bundle.putInt(ERR_CODE, errCode);
            bundle.putString("wx_resp_err_str", errStr);
            bundle.putString("wx_resp_code", code);
            bundle.putString("wx_resp_state", state);
        }

        public void fromBundle(Bundle bundle) {
            errCode = bundle.getInt(ERR_CODE);
            errStr = bundle.getString("wx_resp_err_str");
            code = bundle.getString("wx_resp_code");
            state = bundle.getString("wx_resp_state");
        }

        /** Whether an intent carries an answer. */
        public static boolean isIn(Bundle extras) {
            return extras != null && extras.containsKey(ERR_CODE);
        }
    }
}
