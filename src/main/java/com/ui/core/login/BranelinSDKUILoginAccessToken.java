/*
 * Converts an SDK access token into a flat holder for the login UI and turns that holder into a
 * JSON string. sdkInfo2AccessToke is the only code shown that fills the fields. It copies the
 * account id, session token and new-account flag, then picks one linked third-party account by
 * login type and takes its type name, id, nickname and avatar. info2Json and toString read the
 * fields directly, and neither includes thirdPartyAccounts.
 */
package com.ui.core.login;

import android.content.Context;

import com.valderia.core.utils.text.StringUtil;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKAccountType;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.BranelinSDKThirdPartyAccount;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BranelinSDKUILoginAccessToken {
    private String accountId;
    private String sessionToken;
    private boolean newAccount;
    private String loginType;
    private String thirdAccountId;
    private String nickName;
    private String  avatar;

    /**
     * Starts as an empty list, so a holder made with new has a non-null list, but
     * sdkInfo2AccessToke replaces it with whatever getAccounts() returns.
     */
    private List<BranelinSDKThirdPartyAccount> thirdPartyAccounts = new ArrayList<>();

    /**
     * Returns null for a null holder. Each key sits in its own try, so a JSONException on one put
     * is printed and the remaining keys are still written. Android's JSONObject.put drops a key
     * whose value is null, so a holder with no linked account yields JSON without loginType,
     * thirdAccountId or avatar.
     */
    public static String info2Json(BranelinSDKUILoginAccessToken info) {
        if (info != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("accountId", info.accountId);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonObject.put("sessionToken", info.sessionToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonObject.put("newAccount", info.newAccount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonObject.put("loginType", info.loginType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonObject.put("thirdAccountId", info.thirdAccountId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonObject.put("nickName", info.nickName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonObject.put("avatar", info.avatar);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        } else {
            return null;
        }
    }

    /**
     * A null type falls back to the last login type stored for the context. If no linked account
     * matches that type, loginType, thirdAccountId and avatar stay null.
     */
    public static BranelinSDKUILoginAccessToken sdkInfo2AccessToke(BranelinSDKAccessToken info, BranelinSDKAccountType type, Context context) {
        BranelinSDKUILoginAccessToken loginAccessToken = new BranelinSDKUILoginAccessToken();

        loginAccessToken.thirdPartyAccounts = info.getLinkedAccount().getAccounts();
        loginAccessToken.accountId = info.getUid();
        loginAccessToken.sessionToken = info.getSessionToken();
        loginAccessToken.newAccount = info.isNew_account();
        if (type == null) {
            type = BranelinSDKLoginManager.getInstance().lastLoginType(context);
        }
        BranelinSDKThirdPartyAccount accountWithType = info.getLinkedAccount().getAccountWithType(type);
        if (accountWithType != null) {
            loginAccessToken.loginType = accountWithType.getType().getName();
            loginAccessToken.thirdAccountId = accountWithType.getId();
            loginAccessToken.nickName = accountWithType.getNickname();
            loginAccessToken.avatar = accountWithType.getAvatar();
        }
        // Runs after the account lookup so the fallback also covers a missing account. For
        // example, uid "1001" with a blank or absent nickname gives nickName "1001".
        if (StringUtil.isBlank(loginAccessToken.nickName)) {
            loginAccessToken.nickName = loginAccessToken.accountId;
        }
        return loginAccessToken;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getNickName() {
        return nickName;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getThirdAccountId() {
        return thirdAccountId;
    }

    public List<BranelinSDKThirdPartyAccount> getThirdPartyAccounts() {
        return thirdPartyAccounts;
    }

    public boolean isNewAccount() {
        return newAccount;
    }

    @Override
    public String toString() {
        return "BranelinSDKUILoginAccessToken{ accountId='" + accountId +
                "', sessionToken='" + sessionToken +
                "', newAccount=" + newAccount +
                ", loginType='" + loginType +
                "', thirdAccountId='" + thirdAccountId +
                "', nickName='" + nickName +
                "', avatar='" + avatar +
                "'}";
    }
}
