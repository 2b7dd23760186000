/*
 * Config listener that, on success, replaces the content view of the LegacyLoginView held by its
 * outer map with that view's title view.
 */
package com.ui.core.login;

import com.branelin.sdk.login.mobile.MobileUIConfig;

class UIAccountCenter$1$1$1 implements MobileUIConfig.XmlConfigListener {
    final UIAccountCenter$1$1 this$0;

    UIAccountCenter$1$1$1(UIAccountCenter$1$1 outer) {
        this.this$0 = outer;
    }

    @Override
    public void onSuccess() {
        this.this$0.accountCenter.removeView(this.this$0.accountCenter.contentView);
        this.this$0.accountCenter.addView(this.this$0.accountCenter.titleView);
    }
}
