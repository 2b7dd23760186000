package com.lansania.mobileads;

import android.view.View;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Banner view sizing: a view marked here keeps the size its network gave it when it is placed.
 */
public class AdViewController {
    private static final Map<View, Boolean> HONOR = Collections.synchronizedMap(new WeakHashMap<View, Boolean>());

    public static void setShouldHonorServerDimensions(View view) {
        HONOR.put(view, Boolean.TRUE);
    }

    public static boolean shouldHonorServerDimensions(View view) {
        return HONOR.containsKey(view);
    }
}
