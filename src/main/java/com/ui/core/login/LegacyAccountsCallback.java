/*
 * Callback for a request that returns linked third-party accounts for a LegacyLoginView. Success
 * ignores the returned list, clears the view's token with updateAccessToken(null) and redraws the
 * view. Failure goes to parseBranelinSDKError with true.
 */
package com.ui.core.login;

import com.branelin.authcore.BranelinSDKThirdPartyAccount;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;
import com.ui.core.AccountCenterListener;

import java.util.List;

class LegacyAccountsCallback implements BranelinSDKCallback<List<BranelinSDKThirdPartyAccount>> {
    final AccountCenterListener listener;
    final LegacyLoginView loginView;

    LegacyAccountsCallback(LegacyLoginView loginView, AccountCenterListener listener) {
        this.loginView = loginView;
        this.listener = listener;
    }

    @Override
    public void success(List<BranelinSDKThirdPartyAccount> result) {
        this.loginView.updateAccessToken(null);
        this.loginView.refreshView();
    }

    @Override
    public void failure(BranelinSDKError e) {
        this.loginView.parseBranelinSDKError(e, true);
    }
}
