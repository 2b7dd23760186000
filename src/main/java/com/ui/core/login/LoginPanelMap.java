/*
 * String-keyed map of config listeners that carries the LoginPanelView they change.
 */
package com.ui.core.login;

import com.branelin.sdk.login.mobile.MobileUIConfig;

import java.util.HashMap;

class LoginPanelMap extends HashMap<String, MobileUIConfig.XmlConfigListener> {
    LoginPanelView accountCenter;
}
