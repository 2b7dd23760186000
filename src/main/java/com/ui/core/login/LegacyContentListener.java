/*
 * Config listener that, on success, attaches the content view of its map's LegacyLoginView
 * without removing anything first.
 */
package com.ui.core.login;

import com.branelin.sdk.login.mobile.MobileUIConfig;

class LegacyContentListener implements MobileUIConfig.XmlConfigListener {
    final LegacyContentMap map;

    LegacyContentListener(LegacyContentMap map) {
        this.map = map;
    }

    @Override
    public void onSuccess() {
        this.map.accountCenter.addView(this.map.accountCenter.contentView);
    }
}
