/*
 * Click-handling re-login view built on CommonLoginView whose access token
 * WoJuReLoginTokenCallback updates.
 */
package com.ui.core.login;

import android.view.View;

public class WoJuReLoginView extends CommonLoginView implements View.OnClickListener {
    @Override
    public void refreshView() {
        throw null;
    }

    protected WoJuReLoginView() {
        super(null);
    }
}
