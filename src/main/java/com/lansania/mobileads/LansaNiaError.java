package com.lansania.mobileads;

/**
 * Why the ad core itself could not load an ad unit's line.
 */
public enum LansaNiaError {
    ADAPTER_NOT_FOUND("The custom event class could not be made");

    private final String message;

    LansaNiaError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
