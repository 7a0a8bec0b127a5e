package com.valsalia.sql.common;

/**
 * A currency value, kept in ten-thousandths.
 */
public class Money {
    private final long value;

    public Money(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    public String toString() {
        return java.math.BigDecimal.valueOf(value, 4).toPlainString();
    }
}
