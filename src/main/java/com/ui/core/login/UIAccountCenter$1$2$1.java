/*
 * Config listener that, on success, attaches the content view of its outer map's LegacyLoginView
 * without removing anything first.
 */
package com.ui.core.login;

import com.branelin.sdk.login.mobile.MobileUIConfig;

class UIAccountCenter$1$2$1 implements MobileUIConfig.XmlConfigListener {
    final UIAccountCenter$1$2 this$0;

    UIAccountCenter$1$2$1(UIAccountCenter$1$2 outer) {
        this.this$0 = outer;
    }

    @Override
    public void onSuccess() {
        this.this$0.accountCenter.addView(this.this$0.accountCenter.contentView);
    }
}
