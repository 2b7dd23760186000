package com.ui.core.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

/** Closes the game: finishes its Activities and ends the process. */
public class ExitAppUtil {
    public static void exitApp(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).finishAffinity();
        }
        Process.killProcess(Process.myPid());
    }
}
