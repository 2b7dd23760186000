/*
 * Converts density-independent sizes to pixels and sets a view's width and height, making layout
 * params when the view has none.
 */
package com.ui.core.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** dp to pixels, and a view's size. */
public class ViewUtil {
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds the result: 10 dp at density 2.75 gives 27.5 + 0.5 =
        // 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void setViewLayoutParams(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        }
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }
}
