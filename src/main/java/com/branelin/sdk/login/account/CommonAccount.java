package com.branelin.sdk.login.account;

import com.branelin.authcore.BranelinSDKThirdPartyAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in account: its id and the identities linked to it.
 */
public class CommonAccount {
    public final String uid;
    public final List<BranelinSDKThirdPartyAccount> linkAccountInfos;

    CommonAccount(String uid, List<BranelinSDKThirdPartyAccount> linkAccountInfos) {
        this.uid = uid;
        this.linkAccountInfos = new ArrayList<>(linkAccountInfos);
    }
}
