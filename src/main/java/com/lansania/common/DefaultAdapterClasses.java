package com.lansania.common;

/**
 * Names the ad core uses at run time.
 */
public class DefaultAdapterClasses {
    /** The analytics event name for a hub name; the name is sent as it is. */
    public static String RHub(String name) {
        return name;
    }
}
