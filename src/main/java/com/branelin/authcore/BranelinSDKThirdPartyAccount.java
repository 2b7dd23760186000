package com.branelin.authcore;

import org.json.JSONObject;

/**
 * One identity linked to an account: its type, its id with that provider, and what the provider
 * tells of the player.
 */
public class BranelinSDKThirdPartyAccount {
    private final BranelinSDKAccountType type;
    private final String id;
    private final String nickname;
    private final String avatar;

    BranelinSDKThirdPartyAccount(JSONObject json) {
        type = BranelinSDKAccountType.fromName(json.optString("type"));
        id = json.optString("id");
        nickname = json.optString("nickname");
        avatar = json.optString("avatar");
    }

    public BranelinSDKAccountType getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }
}
