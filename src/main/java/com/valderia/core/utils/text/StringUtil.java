/*
 * isBlank, unlike isNullOrEmpty, also counts whitespace-only text, such as a single space.
 */
package com.valderia.core.utils.text;

public class StringUtil {
    public static boolean isNullOrEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }
}
