/*
 * Handles the LogUnlinkInfo result of an unlink request for a LoginPanelView. Failure is passed to
 * parseBranelinSDKError with true.
 */
package com.ui.core.login;

import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.LogUnlinkInfo;
import com.ui.core.inner.InnerArchiveCallback;

class LoginPanelDeleteCallback implements BranelinSDKCallback<LogUnlinkInfo> {
    final LoginPanelView loginPanelView;

    LoginPanelDeleteCallback(LoginPanelView loginPanelView) {
        this.loginPanelView = loginPanelView;
    }

    @Override
    public void success(LogUnlinkInfo result) {
        // The panel's token is cleared before the archive view is shown in the DEL_SUCC state.
        this.loginPanelView.updateAccessToken(null);
        this.loginPanelView.showArchiveView(InnerArchiveCallback.DEL_SUCC);
    }

    @Override
    public void failure(BranelinSDKError e) {
        this.loginPanelView.parseBranelinSDKError(e, true);
    }
}
