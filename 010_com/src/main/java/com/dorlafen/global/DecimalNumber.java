package com.dorlafen.global;

import java.math.BigDecimal;

/**
 * A decimal number of a JSON value.
 */
public class DecimalNumber extends Number {
    private final BigDecimal value;

    public DecimalNumber(BigDecimal value) {
        this.value = value;
    }

    public BigDecimal getValue() {
        return value;
    }

    @Override
    public int intValue() {
        return value.intValue();
    }

    @Override
    public long longValue() {
        return value.longValue();
    }

    @Override
    public float floatValue() {
        return value.floatValue();
    }

    @Override
    public double doubleValue() {
        return value.doubleValue();
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
