/*
 * Encodes the text's bytes in the named charset as one-line Base64 (NO_WRAP); an unknown charset
 * becomes an IllegalArgumentException.
 */
package com.valderia.core.utils.encrypt;

import java.io.UnsupportedEncodingException;

public class Base64 {
    public static String encode(String text, String charsetName) {
        try {
            return android.util.Base64.encodeToString(text.getBytes(charsetName), android.util.Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
