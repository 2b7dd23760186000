package com.branelin.sdk.customer;

import android.content.Context;

import java.io.File;

/**
 * Where a photo taken for the customer-service page goes: a new file under the app's external cache,
 * in the folder that the CustomerProvider's paths file shares.
 */
public class FileManager {
    public static File getImgFile(Context context) {
        File dir = new File(context.getExternalCacheDir(), "customer");
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }
}
