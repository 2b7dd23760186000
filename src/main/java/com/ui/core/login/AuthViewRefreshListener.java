/*
 * Config listener tied to an AuthViewRefreshMap; when the XML config loads successfully it asks
 * that map's LoginAuthView to redraw itself through refreshView.
 */
package com.ui.core.login;

import com.branelin.sdk.login.mobile.MobileUIConfig;

class AuthViewRefreshListener implements MobileUIConfig.XmlConfigListener {
    final AuthViewRefreshMap map;

    AuthViewRefreshListener(AuthViewRefreshMap map) {
        this.map = map;
    }

    @Override
    public void onSuccess() {
        this.map.view.refreshView();
    }
}
