/*
 * Handles the result of a string-returning SDK request started from MobileReLoginView for one send
 * control. A failure goes to the view's shared parseBranelinSDKError. A success removes the
 * loading overlay and then starts a colored countdown on the captured TextView, with 重新发送 as its
 * label text, using the view's context.
 */
package com.ui.core.login;

import android.widget.TextView;

import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;
import com.ui.core.utils.CountdownTextHelper;

class SendCodeCallback implements BranelinSDKCallback<String> {
    final MobileReLoginView mobileReLoginView;
    final TextView sendView;

    SendCodeCallback(MobileReLoginView mobileReLoginView, TextView sendView) {
        this.mobileReLoginView = mobileReLoginView;
        this.sendView = sendView;
    }

    @Override
    public void failure(BranelinSDKError error) {
        this.mobileReLoginView.parseBranelinSDKError(error, true);
    }

    @Override
    public void success(String req) {
        this.mobileReLoginView.removeLoadingView();
        CountdownTextHelper.createColoredCountDownTimer(this.mobileReLoginView.getContext(), this.sendView, "重新发送", -6710887, -6331935, 60).start();
    }
}
