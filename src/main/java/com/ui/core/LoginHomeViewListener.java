package com.ui.core;

import com.branelin.core.info.BranelinSDKError;
import com.ui.core.login.BranelinSDKUILoginAccessToken;

/** The result of showHomeView: the signed-in account as BranelinSDKUILoginAccessToken, or the error. */
public interface LoginHomeViewListener extends CommonListener<BranelinSDKUILoginAccessToken, BranelinSDKError> {
}
