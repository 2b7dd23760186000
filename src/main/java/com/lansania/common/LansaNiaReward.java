package com.lansania.common;

/**
 * The reward a rewarded video granted.
 */
public class LansaNiaReward {
    private final boolean success;
    private final String label;
    private final int amount;

    private LansaNiaReward(boolean success, String label, int amount) {
        this.success = success;
        this.label = label;
        this.amount = amount;
    }

    public static LansaNiaReward success(String label, int amount) {
        return new LansaNiaReward(true, label, amount);
    }

    @Override
    public String toString() {
        return (success ? "" : "no ") + amount + " " + label;
    }
}
