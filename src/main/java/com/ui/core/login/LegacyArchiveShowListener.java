/*
 * Receives the result of ArchiveHelper.showArchive. On success it passes the URL string to the
 * login view's showArchive; failure is ignored.
 */
package com.ui.core.login;

import com.ui.core.CommonListener;

class LegacyArchiveShowListener implements CommonListener<String, Object> {
    final LegacyArchiveCallback archiveCallback;

    LegacyArchiveShowListener(LegacyArchiveCallback archiveCallback) {
        this.archiveCallback = archiveCallback;
    }

    @Override
    public void failed(Object error) {
    }

    @Override
    public void success(String urlString) {
        this.archiveCallback.loginView.showArchive(urlString, null);
    }
}
