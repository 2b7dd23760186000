package com.branelin.sdk.realname;

import org.json.JSONObject;

/**
 * One play-time heartbeat's answer: whether the play time still allows play. The status of the
 * latest one is kept for the whole SDK.
 */
public class BranelinSDKRealnameHeartBeat {
    public enum Status {
        NORMAL, LIMIT
    }

    private static volatile Status lastStatus;

    BranelinSDKRealnameHeartBeat(JSONObject json) {
        lastStatus = Status.NORMAL.name().equals(json.optString("status")) ? Status.NORMAL : Status.LIMIT;
    }

    /** The status of the latest heartbeat; null before the first. */
    public static Status getStatus() {
        return lastStatus;
    }
}
