/*
 * Code and message fixed at construction and shown only by toString, for example
 * BranelinSDKError{code=-1, message=x}.
 */
package com.valderia.core.config.info;

/**
 * An error from a core-layer service call.
 */
public class BranelinSDKError {
    private final int code;
    private final String message;

    public BranelinSDKError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "BranelinSDKError{code=" + code + ", message=" + message + "}";
    }
}
