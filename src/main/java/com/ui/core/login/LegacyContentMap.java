/*
 * String-keyed map of config listeners that carries the LegacyLoginView they change.
 */
package com.ui.core.login;

import com.branelin.sdk.login.mobile.MobileUIConfig;

import java.util.HashMap;

class LegacyContentMap extends HashMap<String, MobileUIConfig.XmlConfigListener> {
    LegacyLoginView accountCenter;
}
