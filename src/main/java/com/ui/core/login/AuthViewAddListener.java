/*
 * When the XML config loads successfully, adds the LoginAuthView's rootView as a child of that
 * same view, reaching the view through its AuthViewAddMap.
 */
package com.ui.core.login;

import com.branelin.sdk.login.mobile.MobileUIConfig;

class AuthViewAddListener implements MobileUIConfig.XmlConfigListener {
    final AuthViewAddMap map;

    AuthViewAddListener(AuthViewAddMap map) {
        this.map = map;
    }

    @Override
    public void onSuccess() {
        this.map.view.addView(this.map.view.rootView);
    }
}
