package com.valderia.core;

import com.valderia.core.func.analysis.JMData;

import java.util.Map;

/** The SDK modules' own analysis events, sent to the analytics log. */
public class ModuleAnalysis {
    public static void logCustomEvent(String eventName, Map<String, Object> params) {
        JMData.onEvent(eventName, params);
    }
}
