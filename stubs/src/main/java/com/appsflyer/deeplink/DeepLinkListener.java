/* Stand-in for AppsFlyer's deep-link listener, not the real SDK. */
package com.appsflyer.deeplink;

public interface DeepLinkListener {
    void onDeepLinking(DeepLinkResult result);
}
