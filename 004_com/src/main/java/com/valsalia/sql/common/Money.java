package com.valsalia.sql.common;

import java.math.BigDecimal;

/**
 * A currency value: a count of ten-thousandths, as the Y fields store it.
 */
public final class Money extends Number {
    private final long value;

    public Money(long value) {
        this.value = value;
    }

    /** The value in ten-thousandths. */
    public long getValue() {
        return value;
    }

    public BigDecimal toBigDecimal() {
        return BigDecimal.valueOf(value, 4);
    }

    @Override
    public int intValue() {
        return (int) (value / 10000);
    }

    @Override
    public long longValue() {
        return value / 10000;
    }

    @Override
    public float floatValue() {
        return (float) doubleValue();
    }

    @Override
    public double doubleValue() {
        return value / 10000.0;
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
