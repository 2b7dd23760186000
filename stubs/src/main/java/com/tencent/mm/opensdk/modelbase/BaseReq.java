// Stand-in for Tencent's OpenSDK request base type, not the real SDK: a request an app sends to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
