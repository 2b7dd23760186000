package com.branelin.sdk.purchase;

import com.branelin.core.info.BranelinSDKError;

/** A payment's outcome: processing once the backend has the purchase, else failed. */
public interface BranelinSDKPaymentCallback {
    void paymentProcessing(BranelinSDKPaymentInfo info);

    void paymentFailed(BranelinSDKPaymentInfo info, BranelinSDKError error);
}
