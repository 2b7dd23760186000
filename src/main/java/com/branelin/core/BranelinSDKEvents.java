/*
 * Sends events to the SDK's event pipes.
 */
package com.branelin.core;

import com.branelin.addition_event.MarketManager;
import com.valderia.core.func.analysis.JMData;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's event calls: game events, and the SDK's own info events tagged with their module.
 */
public class BranelinSDKEvents {
    /**
     * Game events go both to JMData and to MarketManager, with the params as given.
     */
    public static void logCustomEvent(String event, Map<String, Object> params) {
        JMData.onEvent(event, params);
        MarketManager.logCustomEvent(event, params);
    }

    public static void logSDKInfo(String event, BranelinSDKModuleInfo moduleInfo) {
        logSDKInfo(event, null, moduleInfo);
    }

    public static void logSDKInfo(String event, Map<String, Object> params, BranelinSDKModuleInfo moduleInfo) {
        // Copies the params so the caller's map is never changed; null params give an empty map.
        // The "module" and "sub_module" values then overwrite any keys of the same name. These
        // info events go only to JMData, not to MarketManager.
        Map<String, Object> info = params == null ? new HashMap<String, Object>() : new HashMap<>(params);
        info.put("module", moduleInfo.getModule());
        info.put("sub_module", moduleInfo.getSubModule());
        JMData.onEvent(event, info);
    }
}
