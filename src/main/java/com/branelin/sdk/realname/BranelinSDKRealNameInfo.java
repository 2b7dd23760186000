package com.branelin.sdk.realname;

import org.json.JSONObject;

/**
 * The account's real-name state as the backend answers it: a status, a message, and how many
 * seconds to wait before trying again after a refusal.
 */
public class BranelinSDKRealNameInfo {
    public enum BranelinSDKRealNameStatus {
        Verified, IDExist, Verifying, NotAuthentication, VerifyFailed, IDIllegal, VerifyFailedOverTimes, SysBusy, UnDefined
    }

    private final BranelinSDKRealNameStatus status;
    private final String msg;
    private final int waitSec;

    BranelinSDKRealNameInfo(JSONObject json) {
        BranelinSDKRealNameStatus known = BranelinSDKRealNameStatus.UnDefined;
        for (BranelinSDKRealNameStatus value : BranelinSDKRealNameStatus.values()) {
            if (value.name().equals(json.optString("status"))) {
                known = value;
            }
        }
        status = known;
        msg = json.optString("msg");
        waitSec = json.optInt("wait_sec");
    }

    public BranelinSDKRealNameStatus getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public int getWaitSec() {
        return waitSec;
    }

    @Override
    public String toString() {
        return "BranelinSDKRealNameInfo{status=" + status + ", msg=" + msg + ", waitSec=" + waitSec + "}";
    }
}
