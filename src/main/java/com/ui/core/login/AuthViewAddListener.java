/*
 * When the XML config loads successfully, adds the LoginAuthView's rootView as a child of that
 * same view, reaching the view through its AuthViewAddMap.
 */
package com.ui.core.login;

import com.branelin.sdk.login.mobile.MobileUIConfig;

class AuthViewAddListener implements MobileUIConfig.XmlConfigListener {
    final AuthViewAddMap this$1;

    AuthViewAddListener(AuthViewAddMap authViewAddMap) {
        this.this$1 = authViewAddMap;
    }

    @Override // com.branelin.sdk.login.mobile.MobileUIConfig.XmlConfigListener
    public void onSuccess() {
        this.this$1.view.addView(this.this$1.view.rootView);
    }
}
