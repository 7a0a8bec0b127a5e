package com.valsalia.sql.common;

/**
 * A currency amount, kept as the amount times 10000 in a long so that four decimals are exact.
 */
public class Money {
    private final long value;

    public Money(long value) {
        this.value = value;
    }

    /** The amount times 10000. */
    public long getValue() {
        return value;
    }
}
