package com.lansania.nativeads;

/**
 * The width (dp) the game asked the next template native ad to take; -1 when none was asked.
 */
public class JDNativeManager {
    private static float nativeWidth = -1;

    public static float getNativeWidth() {
        return nativeWidth;
    }

    public static void setNativeWidth(float width) {
        nativeWidth = width;
    }
}
