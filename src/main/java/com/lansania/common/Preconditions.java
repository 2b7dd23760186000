/*
 * Null check that returns its argument, or throws NullPointerException when the argument is null.
 */
package com.lansania.common;

public class Preconditions {
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException("required value is null");
        }
        return reference;
    }
}
