/*
 * Holds a snapshot of the linked identities of the signed-in account.
 */
package com.branelin.sdk.login.account;

import com.branelin.authcore.BranelinSDKThirdPartyAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in account: the identities linked to it.
 */
public class CommonAccount {
    public final List<BranelinSDKThirdPartyAccount> linkAccountInfos;

    CommonAccount(List<BranelinSDKThirdPartyAccount> linkAccountInfos) {
        // The list is copied, so later changes to the caller's list do not show up here.
        this.linkAccountInfos = new ArrayList<>(linkAccountInfos);
    }
}
