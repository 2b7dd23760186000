package com.branelin.sdk.gameterm;

import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.config.SDKConfigManager;

/**
 * The addresses of the game's user agreement and privacy policy, from the SDK's config.
 */
public class TermManager {
    private static final TermManager INSTANCE = new TermManager();

    public static TermManager getInstance() {
        return INSTANCE;
    }

    public String getUserPolicyURL() {
        return SDKConfigManager.getInstance().getStringConfig("user_policy_url", ApplicationContextHolder.get());
    }

    public String getPrivacyPolicyURL() {
        return SDKConfigManager.getInstance().getStringConfig("privacy_policy_url", ApplicationContextHolder.get());
    }
}
