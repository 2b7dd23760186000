/* Stand-in for AppLovin MAX 11.x, not the real SDK: only the members the adapters call, serving no real ads. */
package com.applovin.mediation;

public interface MaxReward {
}
