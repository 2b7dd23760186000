/*
 * Holds a reward's label and amount, made only through success, and prints them amount first, as
 * in 10 coins.
 */
package com.lansania.common;

/**
 * The reward a rewarded video granted.
 */
public class LansaNiaReward {
    private final String label;
    private final int amount;

    private LansaNiaReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }

    public static LansaNiaReward success(String label, int amount) {
        return new LansaNiaReward(label, amount);
    }

    @Override
    public String toString() {
        return amount + " " + label;
    }
}
