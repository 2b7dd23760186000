/*
 * Result of an account switch on a LoginPanelView. Success shows the archive view in the
 * SWITCH_SUCC state without reading the token passed in. Failure rebuilds the login view with
 * setupLoginView(null).
 */
package com.ui.core.login;

import com.branelin.authcore.BranelinSDKAccessToken;
import com.ui.core.CommonListener;
import com.ui.core.inner.InnerArchiveCallback;

class LoginPanelSwitchAccountListener implements CommonListener<BranelinSDKAccessToken, Object> {
    final LoginPanelView loginPanelView;

    LoginPanelSwitchAccountListener(LoginPanelView loginPanelView) {
        this.loginPanelView = loginPanelView;
    }

    @Override
    public void failed(Object error) {
        this.loginPanelView.setupLoginView(null);
    }

    @Override
    public void success(BranelinSDKAccessToken result) {
        this.loginPanelView.showArchiveView(InnerArchiveCallback.SWITCH_SUCC);
    }
}
