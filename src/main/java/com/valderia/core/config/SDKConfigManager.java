package com.valderia.core.config;

import android.content.Context;

import com.valderia.core.utils.LogUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * The SDK's settings. Local config is the JSON file that ships in the app's assets; extern config
 * is what the backend's settings answer gave, and a caller's default stands where it gave nothing.
 */
public class SDKConfigManager {
    public static final String CONFIG_FILE = "branelin_sdk_config.json";
    private static final SDKConfigManager INSTANCE = new SDKConfigManager();
    private JSONObject local;
    private final JSONObject extern = new JSONObject();

    public static SDKConfigManager getInstance() {
        return INSTANCE;
    }

    private synchronized JSONObject local(Context context) {
        if (local == null) {
            Context ctx = context != null ? context : ApplicationContextHolder.get();
            if (ctx == null) {
                return new JSONObject();
            }
            try (InputStream in = ctx.getAssets().open(CONFIG_FILE)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                local = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            } catch (IOException | org.json.JSONException e) {
                LogUtil.e("config " + CONFIG_FILE + " unreadable: " + e);
                local = new JSONObject();
            }
        }
        return local;
    }

    /** Null when the local config has no such key. */
    public String getStringConfig(String key, Context context) {
        JSONObject config = local(context);
        return config.has(key) ? config.optString(key) : null;
    }

    public boolean getBooleanConfig(String key, boolean def, Context context) {
        return local(context).optBoolean(key, def);
    }

    public String getFinalDistributor(Context context) {
        return getStringConfig("distributor", context);
    }

    public synchronized boolean getExternBooleanConfig(String key, Context context, boolean def) {
        return extern.optBoolean(key, def);
    }

    /** Takes the values of the backend's settings answer. */
    public synchronized void updateExternConfig(JSONObject settings) {
        for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                extern.put(key, settings.get(key));
            } catch (org.json.JSONException ignored) {
                // keys() only names present keys
            }
        }
    }
}
