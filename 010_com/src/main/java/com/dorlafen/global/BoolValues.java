package com.dorlafen.global;

/**
 * The truth values of the aggregates as numbers: 1 for true (a counted row, a grouping bit set),
 * 0 for false.
 */
public final class BoolValues {
    private BoolValues() {
    }

    public static final Integer TRUE = Integer.valueOf(1);
    public static final Integer FALSE = Integer.valueOf(0);
}
