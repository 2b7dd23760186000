package com.ui.core.archive;

import android.content.Context;

import com.ui.core.CommonListener;
import com.ui.core.activity.MyWebViewActivity;

/** Shows a game archive (save record) page in MyWebViewActivity and reports its address. */
public class ArchiveHelper {
    private final Context context;

    public ArchiveHelper(Context context) {
        this.context = context;
    }

    public void showArchive(String url, CommonListener<String, Object> listener) {
        MyWebViewActivity.startActivity(context, url, "", 0, 0);
        if (listener != null) {
            listener.success(url);
        }
    }
}
