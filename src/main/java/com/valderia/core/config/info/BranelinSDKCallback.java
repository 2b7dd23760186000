/*
 * Receives a call's outcome: success with its result, or failure with an error.
 */
package com.valderia.core.config.info;

public interface BranelinSDKCallback<T> {
    void success(T result);

    void failure(BranelinSDKError error);
}
