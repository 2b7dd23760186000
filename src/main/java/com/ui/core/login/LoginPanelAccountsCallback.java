/*
 * Callback for a request that returns linked third-party accounts for a LoginPanelView. On success
 * the list is ignored, and the listener from the constructor is put on the panel before
 * setupLoginView runs. Failure is passed to parseBranelinSDKError with true.
 */
package com.ui.core.login;

import com.branelin.authcore.BranelinSDKThirdPartyAccount;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;
import com.ui.core.AccountCenterListener;

import java.util.List;

class LoginPanelAccountsCallback implements BranelinSDKCallback<List<BranelinSDKThirdPartyAccount>> {
    final AccountCenterListener listener;
    final LoginPanelView loginPanelView;

    LoginPanelAccountsCallback(LoginPanelView loginPanelView, AccountCenterListener listener) {
        this.loginPanelView = loginPanelView;
        this.listener = listener;
    }

    @Override
    public void success(List<BranelinSDKThirdPartyAccount> result) {
        this.loginPanelView.accountCenterListener = this.listener;
        this.loginPanelView.setupLoginView(null);
    }

    @Override
    public void failure(BranelinSDKError e) {
        this.loginPanelView.parseBranelinSDKError(e, true);
    }
}
