/*
 * Pairs each load or show failure with a numeric code and a message. toString returns the message,
 * and that message is what the waterfall's failed() receives.
 */
package com.lansania.mobileads;

/**
 * Why an ad could not load or show. An adapter may put the network's own message on a code.
 */
public enum LansaNiaErrorCode {
    UNSPECIFIED(10000, "Unspecified error."),
    INTERNAL_ERROR(10001, "Unable to serve ad due to invalid internal state."),
    VIDEO_NOT_AVAILABLE(10002, "No video loaded for ad unit."),
    ADAPTER_CONFIGURATION_ERROR(10003, "Adapter configuration error."),
    MISSING_AD_UNIT_ID(10004, "Unable to fetch ad: missing ad unit id."),
    /**
     * The only constant whose code is 0, and it marks success rather than an error.
     */
    ADAPTER_INITIALIZATION_SUCCESS(0, "Adapter initialization succeeded."),
    NETWORK_NO_FILL(10005, "No ad returned from the networks."),
    ADAPTER_NOT_FOUND(10006, "No adapter for this network.");

    private final int code;
    /**
     * Enum constants exist once per process, so a message changed here applies to every later use
     * of that constant.
     */
    private String message;

    LansaNiaErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getIntCode() {
        return code;
    }

    /**
     * Replaces the message for every caller of this constant, not only for the current failure.
     */
    public void modifyMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
