/*
 * Reacts to an account switch started from the legacy account center. Failure re-adds the content
 * view. Success notifies the listener with the view's stored accessToken rather than the result
 * argument, then turns the panel into a confirmation screen.
 */
package com.ui.core.login;

import android.view.View;

import com.branelin.authcore.BranelinSDKAccessToken;
import com.ui.core.CommonListener;

class LegacySwitchAccountListener implements CommonListener<BranelinSDKAccessToken, Object> {
    final LegacyLoginView loginView;

    LegacySwitchAccountListener(LegacyLoginView loginView) {
        this.loginView = loginView;
    }

    @Override
    public void failed(Object error) {
        this.loginView.addView(this.loginView.contentView);
    }

    @Override
    public void success(BranelinSDKAccessToken result) {
        if (this.loginView.accountCenterListener != null) {
            this.loginView.accountCenterListener.switchSuccess(this.loginView.accessToken);
        }

        this.loginView.titleText.setText("切换成功");
        // The register button is hidden and takes no layout space; the texts read "switch
        // succeeded" and "OK".
        this.loginView.registerButton.setVisibility(View.GONE);
        this.loginView.loginButton.setText("确定");
        this.loginView.addView(this.loginView.closeView);
    }
}
