/*
 * Callback through which a network's start-up reports its adapter class and result code.
 */
package com.lansania.common;

import com.lansania.mobileads.LansaNiaErrorCode;

public interface OnNetworkInitializationFinishedListener {
    void onNetworkInitializationFinished(Class<? extends BaseAdapterConfiguration> clazz, LansaNiaErrorCode code);
}
