/*
 * Handles a string-returning SDK request made from MobileReLoginView with the login view and phone
 * number captured at creation. A failure is handed to the view's parseBranelinSDKError. A success
 * removes the loading overlay first and then continues the flow by calling loginWithPhone with
 * that captured view and phone number.
 */
package com.ui.core.login;

import android.view.View;

import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;

class MobileLoginCallback implements BranelinSDKCallback<String> {
    final MobileReLoginView mobileReLoginView;
    final View loginView;
    final String phoneNum;

    MobileLoginCallback(MobileReLoginView mobileReLoginView, View loginView, String phoneNum) {
        this.mobileReLoginView = mobileReLoginView;
        this.loginView = loginView;
        this.phoneNum = phoneNum;
    }

    @Override
    public void failure(BranelinSDKError error) {
        this.mobileReLoginView.parseBranelinSDKError(error, true);
    }

    @Override
    public void success(String req) {
        this.mobileReLoginView.removeLoadingView();
        this.mobileReLoginView.loginWithPhone(this.loginView, this.phoneNum);
    }
}
