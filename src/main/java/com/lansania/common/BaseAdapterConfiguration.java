package com.lansania.common;

import android.content.Context;

import com.lansania.common.util.Json;
import com.valderia.core.utils.io.PreferencesUtil;

import org.json.JSONObject;

import java.util.Map;

/**
 * A network's start-up for the mediation layer, made by class name from the ad configuration. The
 * parameters the configuration gave a network are kept, so that a later start finds them.
 */
public abstract class BaseAdapterConfiguration {
    private static final String PREFIX = "adapter_init_params_";

    public abstract String getBiddingToken(Context context);

    public abstract void initializeNetwork(Context context, Map<String, String> configuration, OnNetworkInitializationFinishedListener listener);

    public abstract String getAdapterVersion();

    public abstract String getLansaNiaNetworkName();

    public abstract String getNetworkSdkVersion();

    /** The parameters kept for this network, or an empty map. */
    public Map<String, String> getCachedInitializationParameters(Context context) {
        return Json.jsonStringToMap(PreferencesUtil.getString(context, PREFIX + getClass().getName()));
    }

    public void setCachedInitializationParameters(Context context, Map<String, String> parameters) {
        PreferencesUtil.putString(context, PREFIX + getClass().getName(), new JSONObject(parameters).toString());
    }
}
