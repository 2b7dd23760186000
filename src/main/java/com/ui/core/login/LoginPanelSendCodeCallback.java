/*
 * On a successful string request, removes the loading view and starts a countdown on the TextView
 * given at construction. Failure goes to parseBranelinSDKError with true.
 */
package com.ui.core.login;

import android.widget.TextView;

import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;
import com.ui.core.utils.CountdownTextHelper;

class LoginPanelSendCodeCallback implements BranelinSDKCallback<String> {
    final LoginPanelView loginPanelView;
    final TextView textView;

    LoginPanelSendCodeCallback(LoginPanelView loginPanelView, TextView textView) {
        this.loginPanelView = loginPanelView;
        this.textView = textView;
    }

    @Override
    public void success(String s) {
        this.loginPanelView.removeLoadingView();
        // Each success builds and starts a new timer from 60, labelled "重新发送" (resend) with two
        // color ints.
        CountdownTextHelper.createColoredCountDownTimer(this.loginPanelView.getContext(), this.textView, "重新发送", -6710887, -6331935, 60).start();
    }

    @Override
    public void failure(BranelinSDKError e) {
        this.loginPanelView.parseBranelinSDKError(e, true);
    }
}
