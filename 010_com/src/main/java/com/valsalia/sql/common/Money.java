package com.valsalia.sql.common;

import java.math.BigDecimal;

/**
 * A currency amount as stored in table files: a long count of ten-thousandths.
 */
public class Money extends Number {
    private static final long SCALE = 10000L;

    private final long value;

    public Money(long value) {
        this.value = value;
    }

    public static Money valueOf(BigDecimal amount) {
        return new Money(amount.movePointRight(4).longValue());
    }

    /** The amount in ten-thousandths. */
    public long getValue() {
        return value;
    }

    public BigDecimal toBigDecimal() {
        return BigDecimal.valueOf(value, 4);
    }

    @Override
    public int intValue() {
        return (int) (value / SCALE);
    }

    @Override
    public long longValue() {
        return value / SCALE;
    }

    @Override
    public float floatValue() {
        return (float) doubleValue();
    }

    @Override
    public double doubleValue() {
        return value / (double) SCALE;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Money && ((Money) o).value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return toBigDecimal().toPlainString();
    }
}
