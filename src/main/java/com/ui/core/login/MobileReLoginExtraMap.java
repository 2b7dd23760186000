/*
 * HashMap of XML config listeners that also carries a MobileReLoginView reference alongside its
 * entries.
 */
package com.ui.core.login;

import com.branelin.sdk.login.mobile.MobileUIConfig;

import java.util.HashMap;

class MobileReLoginExtraMap extends HashMap<String, MobileUIConfig.XmlConfigListener> {
    MobileReLoginView view;
}
