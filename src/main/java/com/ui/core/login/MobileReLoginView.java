/*
 * Phone-number re-login view; MobileLoginCallback calls its loginWithPhone after a successful
 * request, passing the login view and the phone number.
 */
package com.ui.core.login;

import android.view.View;

public class MobileReLoginView extends CommonLoginView {
    void setupView(View view) {
        throw null;
    }

    void loginWithPhone(View loginView, String phoneNum) {
        throw null;
    }

    void onBackClick(View v) {
        throw null;
    }

    protected MobileReLoginView() {
        super(null);
    }
}
