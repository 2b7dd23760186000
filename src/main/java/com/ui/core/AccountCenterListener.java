package com.ui.core;

import com.branelin.authcore.BranelinSDKAccessToken;

/** What the account center tells the game: the account was switched, linked or deleted. */
public interface AccountCenterListener {
    void switchSuccess(BranelinSDKAccessToken token);

    void linkSuccess();

    void deleteSuccess();
}
