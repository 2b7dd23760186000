/*
 * On a successful string request, removes the loading view and calls onAgreeClick again with the
 * View captured at construction. Failure goes to parseBranelinSDKError with true.
 */
package com.ui.core.login;

import android.view.View;

import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;

class LoginPanelAgreeCallback implements BranelinSDKCallback<String> {
    final LoginPanelView loginPanelView;
    final View view;

    LoginPanelAgreeCallback(LoginPanelView loginPanelView, View view) {
        this.loginPanelView = loginPanelView;
        this.view = view;
    }

    @Override
    public void success(String s) {
        this.loginPanelView.removeLoadingView();
        this.loginPanelView.onAgreeClick(this.view);
    }

    @Override
    public void failure(BranelinSDKError e) {
        this.loginPanelView.parseBranelinSDKError(e, true);
    }
}
