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
    final MobileReLoginView this$0;
    final View val$view_relogin2_mobile;
    final String val$phoneNum;

    MobileLoginCallback(MobileReLoginView mobileReLoginView, View view, String str) {
        this.this$0 = mobileReLoginView;
        this.val$view_relogin2_mobile = view;
        this.val$phoneNum = str;
    }

    @Override // com.branelin.core.BranelinSDKCallback
    public void failure(BranelinSDKError error) {
        this.this$0.parseBranelinSDKError(error, true);
    }

    @Override // com.branelin.core.BranelinSDKCallback
    public void success(String req) {
        this.this$0.removeLoadingView();
        this.this$0.loginWithPhone(this.val$view_relogin2_mobile, this.val$phoneNum);
    }
}
