/*
 * Receives one heartbeat's outcome: the parsed answer on success, else the error.
 */
package com.branelin.sdk.realname;

import com.branelin.core.info.BranelinSDKError;

public interface BranelinSDKRealNameHeartBeatCallback {
    void onSuccess(BranelinSDKRealnameHeartBeat heartBeat);

    void onFail(BranelinSDKError error);
}
