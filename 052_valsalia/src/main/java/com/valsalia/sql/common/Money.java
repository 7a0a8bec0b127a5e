package com.valsalia.sql.common;

import java.math.BigDecimal;

/**
 * A currency amount (the drivers' type code 1112).
 */
public class Money extends Number {
    private final BigDecimal amount;

    public Money(BigDecimal amount) {
        this.amount = amount;
    }

    public int intValue() {
        return amount.intValue();
    }

    public long longValue() {
        return amount.longValue();
    }

    public float floatValue() {
        return amount.floatValue();
    }

    public double doubleValue() {
        return amount.doubleValue();
    }

    public String toString() {
        return amount.toString();
    }
}
