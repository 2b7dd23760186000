/*
 * Receives the outcome of a real-name query or authentication: the parsed state, or the error.
 */
package com.branelin.sdk.realname;

import com.branelin.core.info.BranelinSDKError;

public interface BranelinSDKRealNameInfoCallback {
    void onSuccess(BranelinSDKRealNameInfo info);

    void onFail(BranelinSDKError error);
}
