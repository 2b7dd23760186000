/*
 * Config listener that, on success, replaces the content view of the LegacyLoginView held by its
 * map with that view's title view.
 */
package com.ui.core.login;

import com.branelin.sdk.login.mobile.MobileUIConfig;

class LegacyTitleListener implements MobileUIConfig.XmlConfigListener {
    final LegacyTitleMap map;

    LegacyTitleListener(LegacyTitleMap map) {
        this.map = map;
    }

    @Override
    public void onSuccess() {
        this.map.accountCenter.removeView(this.map.accountCenter.contentView);
        this.map.accountCenter.addView(this.map.accountCenter.titleView);
    }
}
