/*
 * Deprecated, click-handling login view whose rootView AuthViewAddListener attaches once the XML
 * config loads.
 */
package com.ui.core.login;

import android.view.View;

@Deprecated
public class LoginAuthView extends CommonLoginView implements View.OnClickListener {
    View rootView;

    @Override
    public void refreshView() {
        throw null;
    }

    protected LoginAuthView() {
        super(null);
    }
}
