package com.ui.core.utils;

import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/** Sets a TextView's typeface from a font file in assets/fonts; a null name keeps the default font. */
public class TextViewUtil {
    private static final Map<String, Typeface> FONTS = new HashMap<>();

    public static void changeTextTypeFace(TextView textView, String fontName) {
        if (textView == null || fontName == null) {
            return;
        }
        Typeface typeface = FONTS.get(fontName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(textView.getContext().getAssets(), "fonts/" + fontName);
            FONTS.put(fontName, typeface);
        }
        textView.setTypeface(typeface);
    }
}
