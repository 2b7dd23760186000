/*
 * Login panel built on CommonLoginView that holds an account-center listener and offers
 * package-level hooks for setting up its view, reacting to agree and login clicks, and showing
 * archives through an InnerArchiveCallback.
 */
package com.ui.core.login;

import android.view.View;

import com.ui.core.AccountCenterListener;
import com.ui.core.inner.InnerArchiveCallback;

public class LoginPanelView extends CommonLoginView {
    AccountCenterListener accountCenterListener;

    void showArchiveView(InnerArchiveCallback listener) {
        throw null;
    }

    void onAgreeClick(View view) {
        throw null;
    }

    void onLoginClick(View view) {
        throw null;
    }

    void setupLoginView(View view) {
        throw null;
    }

    protected LoginPanelView() {
        super(null);
    }
}
