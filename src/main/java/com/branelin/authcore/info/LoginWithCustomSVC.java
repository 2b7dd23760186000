package com.branelin.authcore.info;

/**
 * Options of the sign-in for customer service: whether a device with no account gets one.
 */
public class LoginWithCustomSVC {
    private boolean createAccount;

    public void setCreateAccount(boolean createAccount) {
        this.createAccount = createAccount;
    }

    public boolean isCreateAccount() {
        return createAccount;
    }
}
