/*
 * Looks up resource ids at run time by name in the calling app's own package, one helper for each
 * resource type.
 */
package com.ui.core.utils;

import android.content.Context;

public class ResourceIdUtil {
    public static int getDrawableId(Context context,String resName) {
        // getIdentifier returns 0 when no resource of that name and type exists, so callers must
        // check for 0 before use.
        return context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
    }
    public static int getViewId(Context context,String resName) {
        return context.getResources().getIdentifier(resName,"id",context.getPackageName());
    }
    public static int getLayoutId(Context context,String resName) {
        return context.getResources().getIdentifier(resName,"layout",context.getPackageName());
    }
    public static int getStringId(Context context,String resName) {
        return context.getResources().getIdentifier(resName,"string",context.getPackageName());
    }
}
