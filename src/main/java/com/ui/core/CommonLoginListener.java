package com.ui.core;

import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.core.info.BranelinSDKError;

/** The result of showCommonLoginView: the signed-in token or the error. */
public interface CommonLoginListener extends CommonListener<BranelinSDKAccessToken, BranelinSDKError> {
}
