/* Stand-in for HuntMobi's event callback, not the real SDK. */
package com.huntmobi.web2app.utils;

public interface OutNetCallback {
    void callbackDealwith(Object result);
}
