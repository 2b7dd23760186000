package com.branelin.sdk.commond.Info;

import com.branelin.authcore.BranelinSDKThirdPartyAccount;

import java.util.List;

/**
 * What a deletion gives: the deleted account's id and the identities that were unlinked from it.
 */
public class LogUnlinkInfo {
    private final String uid;
    private final List<BranelinSDKThirdPartyAccount> unlinkedAccounts;

    public LogUnlinkInfo(String uid, List<BranelinSDKThirdPartyAccount> unlinkedAccounts) {
        this.uid = uid;
        this.unlinkedAccounts = unlinkedAccounts;
    }

    public String getUid() {
        return uid;
    }

    public List<BranelinSDKThirdPartyAccount> getUnlinkedAccounts() {
        return unlinkedAccounts;
    }
}
