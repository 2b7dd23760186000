/*
 * Keeps one process-wide, insertion-ordered map of headers that HttpUtil.execute adds to each
 * request; every access is synchronized on the single instance.
 */
package com.valderia.core.network;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The common headers that every request to the backend carries.
 */
public class HeaderManager {
    private static final HeaderManager INSTANCE = new HeaderManager();
    private final Map<String, String> headers = new LinkedHashMap<>();

    public static HeaderManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, String appKey) {
        headers.put("app-key", appKey);
        headers.put("package-name", context.getPackageName());
    }

    public synchronized void putHeader(String name, String value) {
        headers.put(name, value);
    }

    public synchronized Map<String, String> getHeaders() {
        // A copy, so callers can iterate it outside the lock while others keep writing.
        return new LinkedHashMap<>(headers);
    }
}
