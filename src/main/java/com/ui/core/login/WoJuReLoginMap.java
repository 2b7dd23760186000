/*
 * HashMap of XML config listeners that also carries a WoJuReLoginView reference alongside its
 * entries.
 */
package com.ui.core.login;

import com.branelin.sdk.login.mobile.MobileUIConfig;

import java.util.HashMap;

class WoJuReLoginMap extends HashMap<String, MobileUIConfig.XmlConfigListener> {
    WoJuReLoginView view;
}
