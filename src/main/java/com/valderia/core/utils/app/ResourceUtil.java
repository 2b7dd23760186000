package com.valderia.core.utils.app;

import android.content.Context;

/**
 * Looks a string resource up by name in the app's package; null when there is none.
 */
public class ResourceUtil {
    public static String getResourceString(Context context, String resName) {
        int id = context.getResources().getIdentifier(resName, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
