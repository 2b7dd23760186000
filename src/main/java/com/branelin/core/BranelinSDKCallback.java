/*
 * Declares the callback that the SDK's asynchronous calls answer through, with either a result or
 * a BranelinSDKError.
 */
package com.branelin.core;

import com.branelin.core.info.BranelinSDKError;

public interface BranelinSDKCallback<T> {
    void success(T result);

    void failure(BranelinSDKError error);
}
