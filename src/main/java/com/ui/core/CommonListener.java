package com.ui.core;

/** A screen's result for the game: success with its value, or failed with its error. */
public interface CommonListener<T, E> {
    void success(T result);

    void failed(E error);
}
