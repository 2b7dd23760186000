package com.branelin.sdk.login.mobile;

/** The mobile one-tap login's custom views; XmlConfigListener hears that a custom view was set up. */
public class MobileUIConfig {
    public interface XmlConfigListener {
        void onSuccess();
    }
}
