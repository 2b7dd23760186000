package com.branelin.sdk.task;

import android.content.Context;

/** What a task starts from: at least the context it runs in. */
public class BaseTaskStartInfo {
    private final Context context;

    public BaseTaskStartInfo(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
