package com.branelin.sdk.task;

import com.branelin.core.info.BranelinSDKError;

/** How a task ended: with its finish result, or with an error. */
public class TaskResult<F> {
    private final F finishResult;
    private final BranelinSDKError errorResult;

    TaskResult(F finishResult, BranelinSDKError errorResult) {
        this.finishResult = finishResult;
        this.errorResult = errorResult;
    }

    public boolean isError() {
        return errorResult != null;
    }

    public BranelinSDKError getErrorResult() {
        return errorResult;
    }

    public F getFinishResult() {
        return finishResult;
    }
}
