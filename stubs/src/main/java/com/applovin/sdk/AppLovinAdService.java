/* Stand-in for AppLovin MAX 11.x, not the real SDK: only the members the adapters call, serving no real ads. */
package com.applovin.sdk;

public class AppLovinAdService {
    private final String sdkKey;

    AppLovinAdService(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public String getBidToken() {
        return Integer.toHexString(sdkKey.hashCode()) + "-" + System.nanoTime();
    }
}
