/*
 * Writes a bitmap to shared storage and reports the outcome through a toast and an optional
 * listener. saveScreenshot is the entry point. Below Android Q it writes a JPEG file into a
 * snapshot folder at the external storage root and asks the media scanner to index it. From Q on
 * it inserts a PNG into the MediaStore images collection under Pictures/snapshot. hasPermissions
 * stands apart and checks runtime permissions only on the API levels where the file path needs
 * them.
 */
package com.ui.core.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ui.core.CommonListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScreenshotSaver {


    /**
     * Returns false at the first permission not granted, but checks only on API 23 through 28.
     * Below 23 nothing is checked, and from 29 saveScreenshot uses MediaStore instead, so both
     * return true unchecked. An empty permission list also yields true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            for(String permission:permissions) {
                boolean hasPer = ContextCompat.checkSelfPermission(context, permission)== PackageManager.PERMISSION_GRANTED;
                if(!hasPer) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean saveToExternalStorage(Context context,final Bitmap bitmap) {
        // The folder sits directly under the external storage root; mkdir creates only that last
        // level.
        String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
               "snapshot" ;
        //确定路径
        File dir = new File(
                sdPath);
        //不存在就创建
        if (!dir.exists()) {
            dir.mkdir();
        }
        //保存截图
        String fileName = System.currentTimeMillis() + ".jpg";
        // The name is the current time in milliseconds, so a call at 1234567 ms writes
        // 1234567.jpg.
        File file = new File(dir, fileName);
        boolean result = false;
        try (FileOutputStream fos = new FileOutputStream(file)) {

            // JPEG at quality 60; compress returns false when encoding fails, and that value
            // becomes the method result.
            result = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.flush();
            fos.close();


            Uri fileUri = Uri.fromFile(file);
            // The scan broadcast is sent whether or not compress succeeded.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
            context.sendBroadcast(intent);
            if (result) {
                return  true;
            } else {
                return  false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return  false;
    }

    /**
     * 保存截图到指定的路径
     */
    public static void saveScreenshot(Context context,Bitmap bitmap, CommonListener<String,String> listener) {
        // A null bitmap returns silently: no toast and no listener callback.
        if(bitmap == null) {
            return;
        }
        boolean saveResult = false;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            saveResult = saveToExternalStorage(context,bitmap);
        } else {
            saveResult = saveToMediaStore(context,bitmap);
        }
        // A toast is shown in both cases; the listener, when given, gets success or failed with a
        // short fixed message.
        if(saveResult) {
            Toast.makeText(context, "save screenshot successful", Toast.LENGTH_SHORT).show();
            if(listener != null) listener.success("save successful");
        } else {
            Toast.makeText(context, "save screenshot failed", Toast.LENGTH_SHORT).show();
            if(listener != null) listener.failed("save fail");
        }
    }

    /**
     * 保存到公共图库
     */
    public static boolean saveToMediaStore(Context context, Bitmap bitmap) {
        Long timestamp = System.currentTimeMillis();

        // The time is kept only to the second, so two saves within one second get the same display
        // name.
        String displayName = String.format("snapshot_%s.png",
                new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date(timestamp)));

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "snapshot");
        values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // Integer division truncates, so 1999 ms becomes 1 second.
        values.put(MediaStore.Images.Media.DATE_ADDED, timestamp / 1000); //seconds
        values.put(MediaStore.Images.Media.DATE_MODIFIED, timestamp / 1000); //seconds
        // One day after the insert; a row still pending past this expiry may be removed by the
        // system.
        values.put(MediaStore.Images.Media.DATE_EXPIRES, (timestamp + DateUtils.DAY_IN_MILLIS) / 1000);
        // Pending rows stay hidden from other apps until IS_PENDING is cleared below, so a
        // half-written image never shows in a gallery.
        values.put(MediaStore.Images.Media.IS_PENDING, 1);

        ContentResolver contentResolver = context.getContentResolver();
        Uri collectionUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri uri = contentResolver.insert(collectionUri, values);
        // No row, for example with shared storage unavailable, is a failed save.
        if (uri == null) {
            return false;
        }

        try (OutputStream out = contentResolver.openOutputStream(uri)) {
            // If PNG encoding fails, the row is not deleted; it stays pending and hidden until its
            // expiry.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return false;
            }
        } catch (IOException e) {
            // The two-argument delete(Uri, Bundle) exists only from API 30, so on Q a failed row
            // stays pending instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                contentResolver.delete(uri, null);
            }
            return false;
        }

        // Clearing first makes the update touch only these two columns; removing the expiry keeps
        // the now visible image.
        values.clear();
        values.put(MediaStore.Images.Media.IS_PENDING, 0);
        values.putNull(MediaStore.Images.Media.DATE_EXPIRES);
        contentResolver.update(uri, values, null, null);
        return true;
    }

}
