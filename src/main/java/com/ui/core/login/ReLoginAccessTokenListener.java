/*
 * Access-token listener that carries the LoginAuthView which ReLoginTokenCallback updates after
 * the accounts are fetched.
 */
package com.ui.core.login;

import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.core.info.BranelinSDKError;
import com.ui.core.inner.InnerListener;

class ReLoginAccessTokenListener implements InnerListener<BranelinSDKAccessToken, BranelinSDKError> {
    LoginAuthView loginView;
}
