/*
 * Map of XML config listeners that also carries the LoginAuthView that AuthViewRefreshListener
 * redraws.
 */
package com.ui.core.login;

import com.branelin.sdk.login.mobile.MobileUIConfig;

import java.util.HashMap;

class AuthViewRefreshMap extends HashMap<String, MobileUIConfig.XmlConfigListener> {
    LoginAuthView view;
}
