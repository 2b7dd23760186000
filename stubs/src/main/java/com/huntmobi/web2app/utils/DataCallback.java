/* Stand-in for HuntMobi's start callback, not the real SDK. */
package com.huntmobi.web2app.utils;

public interface DataCallback {
    void CallbackDealwith(String[] data);
}
