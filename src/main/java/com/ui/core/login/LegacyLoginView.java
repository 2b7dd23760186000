/*
 * Deprecated login view built on CommonLoginView that handles its own clicks. It keeps references
 * to its content, its title bar and close controls, its login and register buttons, an archive
 * helper and an account-center listener, and it overrides the base refreshView and showArchive
 * hooks.
 */
package com.ui.core.login;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ui.core.AccountCenterListener;
import com.ui.core.CommonListener;
import com.ui.core.archive.ArchiveHelper;

@Deprecated
public class LegacyLoginView extends CommonLoginView implements View.OnClickListener {
    AccountCenterListener accountCenterListener;
    View contentView;
    View titleView;
    View closeView;
    TextView titleText;
    Button loginButton;
    Button registerButton;
    ArchiveHelper archiveHelper;

    @Override
    public void refreshView() {
        throw null;
    }

    @Override
    public void showArchive(String fileName, CommonListener<String, Object> listener) {
        throw null;
    }

    protected LegacyLoginView() {
        super(null);
    }
}
