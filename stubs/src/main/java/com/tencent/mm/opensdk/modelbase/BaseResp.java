// Stand-in for Tencent's OpenSDK answer base type, not the real SDK: WeChat's answer, with its error
// code (0 when it went through) and text.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;
}
