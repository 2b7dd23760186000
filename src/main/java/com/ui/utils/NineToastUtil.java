/*
 * Shows a short toast centred on screen, built from a custom layout whose text view gets the
 * message and a typeface chosen for the device locale.
 */
package com.ui.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ui.core.R;
import com.ui.core.utils.TextViewUtil;

public class NineToastUtil {
    public static void showToast(Context context, String content) {
        // Inflation and the toast use the application context; the given context is only read
        // again to pick the font name.
        View toastRoot = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.diary_toast, null);
        TextView textView = toastRoot.findViewById(R.id.toast_content);
        textView.setText(content);
        TextViewUtil.changeTextTypeFace(textView, TypeFaceHelper.getLocalTypeFaceName(context));
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(toastRoot);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
