package com.lansania.nativeads;

/**
 * Why a native ad could not load. An adapter may put the network's own message on a code.
 */
public enum NativeErrorCode {
    UNSPECIFIED(20000, "Unspecified error."),
    NATIVE_ADAPTER_CONFIGURATION_ERROR(20001, "The native adapter was not configured right."),
    EMPTY_AD_RESPONSE(20002, "The ad response named no placement."),
    NETWORK_NO_FILL(20003, "No ad returned from the network.");

    private final int code;
    private String message;

    NativeErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getIntCode() {
        return code;
    }

    public void modifyMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
