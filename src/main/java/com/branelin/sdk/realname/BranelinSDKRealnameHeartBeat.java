package com.branelin.sdk.realname;

import org.json.JSONObject;

/**
 * One play-time heartbeat's answer: today's play time and whether it still allows play. The status
 * of the latest one is kept for the whole SDK.
 */
public class BranelinSDKRealnameHeartBeat {
    public enum Status {
        NORMAL, LIMIT
    }

    private static volatile Status lastStatus;
    private final Status status;
    private final long playSeconds;

    BranelinSDKRealnameHeartBeat(JSONObject json) {
        status = Status.NORMAL.name().equals(json.optString("status")) ? Status.NORMAL : Status.LIMIT;
        playSeconds = json.optLong("play_seconds");
        lastStatus = status;
    }

    /** The status of the latest heartbeat; null before the first. */
    public static Status getStatus() {
        return lastStatus;
    }

    public long getPlaySeconds() {
        return playSeconds;
    }

    @Override
    public String toString() {
        return "BranelinSDKRealnameHeartBeat{status=" + status + ", playSeconds=" + playSeconds + "}";
    }
}
