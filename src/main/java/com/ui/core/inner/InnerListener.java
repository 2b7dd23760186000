package com.ui.core.inner;

/** A result inside the UI layer: a value, an SDK error, or one of the UI's own InternalError cases. */
public interface InnerListener<T, E> {
    default void onSuccessful(T result) {
    }

    default void onFailed(E error) {
    }

    default void onFailed(InternalError error) {
    }
}
