/*
 * Map of XML config listeners carrying the LoginAuthView whose rootView AuthViewAddListener
 * attaches.
 */
package com.ui.core.login;

import com.branelin.sdk.login.mobile.MobileUIConfig;

import java.util.HashMap;

class AuthViewAddMap extends HashMap<String, MobileUIConfig.XmlConfigListener> {
    LoginAuthView view;
}
