/*
 * Receives the third-party account list fetched during a WoJu re-login and, on success, calls
 * updateAccessToken with null on the WoJuReLoginView reached through its
 * WoJuReLoginAccessTokenListener; the list itself is never read, and failure does nothing, leaving
 * the token unchanged.
 */
package com.ui.core.login;

import com.branelin.authcore.BranelinSDKThirdPartyAccount;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;

import java.util.List;

class WoJuReLoginTokenCallback implements BranelinSDKCallback<List<BranelinSDKThirdPartyAccount>> {
    final WoJuReLoginAccessTokenListener accessTokenListener;

    WoJuReLoginTokenCallback(WoJuReLoginAccessTokenListener accessTokenListener) {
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
