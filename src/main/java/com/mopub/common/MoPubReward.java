/*
 * Holds an immutable reward label and amount, made only through success(); toString() joins them
 * as "label:amount", for example "coins:10".
 */
package com.mopub.common;

public class MoPubReward {
    private final String label;
    private final int amount;

    private MoPubReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }

    public static MoPubReward success(String label, int amount) {
        return new MoPubReward(label, amount);
    }

    @Override
    public String toString() {
        return label + ":" + amount;
    }
}
