/*
 * Receives the third-party account list fetched during a re-login and, on success, calls
 * updateAccessToken with null on the LoginAuthView reached through its ReLoginAccessTokenListener;
 * the list itself is never read, and failure does nothing, leaving the view's token unchanged.
 */
package com.ui.core.login;

import com.branelin.authcore.BranelinSDKThirdPartyAccount;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;

import java.util.List;

class ReLoginTokenCallback implements BranelinSDKCallback<List<BranelinSDKThirdPartyAccount>> {
    final ReLoginAccessTokenListener accessTokenListener;

    ReLoginTokenCallback(ReLoginAccessTokenListener accessTokenListener) {
        this.accessTokenListener = accessTokenListener;
    }

    @Override
    public void success(List<BranelinSDKThirdPartyAccount> list) {
        this.accessTokenListener.loginView.updateAccessToken(null);
    }

    @Override
    public void failure(BranelinSDKError branelinSDKError) {
    }
}
