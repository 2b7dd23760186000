/*
 * Access-token listener that carries the WoJuReLoginView which WoJuReLoginTokenCallback updates
 * after the accounts are fetched.
 */
package com.ui.core.login;

import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.core.info.BranelinSDKError;
import com.ui.core.inner.InnerListener;

class WoJuReLoginAccessTokenListener implements InnerListener<BranelinSDKAccessToken, BranelinSDKError> {
    WoJuReLoginView loginView;
}
