// Stand-in for Play Core's task listener of the same name, not the real library.
package com.google.android.play.core.tasks;

public interface OnSuccessListener<ResultT> {
    void onSuccess(ResultT result);
}
