/*
 * Handles the string result of an archive request for a LegacyLoginView, and both paths first
 * remove the loading view.
 */
package com.ui.core.login;

import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;
import com.ui.core.archive.ArchiveHelper;

class LegacyArchiveCallback implements BranelinSDKCallback<String> {
    final LegacyLoginView loginView;

    LegacyArchiveCallback(LegacyLoginView loginView) {
        this.loginView = loginView;
    }

    @Override
    public void failure(BranelinSDKError e) {
        this.loginView.removeLoadingView();
        // Uses the client message when the error domain is "SDKErrorDomainSDKClient", otherwise
        // the domain message. A client error with message "timeout" gives "error-timeout".
        String message = "error-" + (e.getErrorDomain().equals("SDKErrorDomainSDKClient") ? e.getClientMessage() : e.getDomainMessage());
        this.loginView.showArchive(message, null);
    }

    @Override
    public void success(String urlString) {
        this.loginView.removeLoadingView();
        // The helper is created once and kept on the view, so later archive results reuse it.
        if (this.loginView.archiveHelper == null) {
            this.loginView.archiveHelper = new ArchiveHelper(this.loginView.getContext());
        }

        this.loginView.archiveHelper.showArchive(urlString, new LegacyArchiveShowListener(this));
    }
}
