/*
 * Config listener tied to an AuthViewRefreshMap; when the XML config loads successfully it asks
 * that map's LoginAuthView to redraw itself through refreshView.
 */
package com.ui.core.login;

import com.branelin.sdk.login.mobile.MobileUIConfig;

class AuthViewRefreshListener implements MobileUIConfig.XmlConfigListener {
    final AuthViewRefreshMap this$1;

    AuthViewRefreshListener(AuthViewRefreshMap authViewRefreshMap) {
        this.this$1 = authViewRefreshMap;
    }

    @Override // com.branelin.sdk.login.mobile.MobileUIConfig.XmlConfigListener
    public void onSuccess() {
        this.this$1.view.refreshView();
    }
}
