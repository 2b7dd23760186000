/*
 * Picks a bundled font file name for the device's primary locale: getLanguage builds a
 * language-country tag, and getLocalTypeFaceName maps it through a fixed table that falls back to
 * the English font.
 */
package com.ui.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.valderia.core.utils.LogUtil;

import java.util.Locale;

public class TypeFaceHelper {
    private static final String TYPE_TEXT_EN = "fontzipMin_en.ttf";
    private static final String TYPE_TEXT_JP = "JP_Simple.ttf";
    private static final String TYPE_TEXT_KR = "KO_Simple.ttf";
    private static final String TYPE_TEXT_TH = "TH_Simple.ttf";
    private static final String TYPE_TEXT_TCN = "fontzipMin_tcn.ttf";
    private static final String TYPE_TEXT_VN = "VN.ttf";

    private static String getLanguage(Context context) {
        String language;
        Locale locale;
        Configuration configuration = context.getResources().getConfiguration();
        // API 24 added a locale list whose first entry is the primary locale; older versions
        // expose a single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = configuration.getLocales().get(0);
        } else {
            locale = configuration.locale;
        }
        // Japanese in Japan gives "ja-JP"; an empty country leaves a trailing dash, as in "ja-",
        // which matches no case and so gets the English font.
        language = locale.getLanguage() + "-" + locale.getCountry();
        LogUtil.i("UI", "getLanguage:" + language);
        return language;
    }

    public static String getLocalTypeFaceName(Context context) {
        String type;
        switch (getLanguage(context)) {
            case "zh-HK":
            case "zh-TW":
                type = TYPE_TEXT_TCN;
                break;
            case "ja-JP":
                type = TYPE_TEXT_JP;
                break;
            case "vi-VN":
                type = TYPE_TEXT_VN;
                break;
            case "ko-KR":
                type = TYPE_TEXT_KR;
                break;
            case "zh-CN":
                // Simplified Chinese in mainland China gets null, so callers receive no font name
                // for that locale.
                type = null;
                break;
            case "th-TH":
                type = TYPE_TEXT_TH;
                break;
            default:
                type = TYPE_TEXT_EN;
                break;
        }
        return type;
    }
}
