/*
 * Receives the result of ArchiveHelper.showArchive. On success it passes the URL string to the
 * login view's showArchive; failure is ignored.
 */
package com.ui.core.login;

import com.ui.core.CommonListener;

class UIAccountCenter$1$12$1 implements CommonListener<String, Object> {
    final UIAccountCenter$1$12 this$0;

    UIAccountCenter$1$12$1(UIAccountCenter$1$12 outer) {
        this.this$0 = outer;
    }

    @Override
    public void failed(Object error) {
    }

    @Override
    public void success(String urlString) {
        this.this$0.loginView.showArchive(urlString, null);
    }
}
