// Stand-in for Play Core's task type, not the real library: a result that is there now or comes
// later (or a failure); listeners run on the main thread once it is there.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<ResultT> {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean complete;
    private ResultT result;
    private RuntimeExecutionException failure;

    public Task<ResultT> addOnCompleteListener(final OnCompleteListener<ResultT> listener) {
        whenComplete(() -> listener.onComplete(this));
        return this;
    }

    public Task<ResultT> addOnSuccessListener(final OnSuccessListener<? super ResultT> listener) {
        whenComplete(() -> {
            if (failure == null) {
                listener.onSuccess(result);
            }
        });
        return this;
    }

    public synchronized ResultT getResult() {
        if (failure != null) {
            throw failure;
        }
        return result;
    }

    /** The store's side: ends the task once, with a result or a failure. */
    public synchronized void complete(ResultT result, RuntimeExecutionException failure) {
        if (complete) {
            return;
        }
        complete = true;
        this.result = result;
        this.failure = failure;
        for (Runnable listener : waiting) {
            main.post(listener);
        }
        waiting.clear();
    }

    private synchronized void whenComplete(Runnable listener) {
        if (complete) {
            main.post(listener);
        } else {
            waiting.add(listener);
        }
    }
}
