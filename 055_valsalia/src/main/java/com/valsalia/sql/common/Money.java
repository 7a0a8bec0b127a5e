package com.valsalia.sql.common;

import java.math.BigDecimal;

/**
 * A currency value: a count of ten-thousandths (a DBF currency field's stored long).
 */
public class Money extends Number implements Comparable<Money> {
    private final long value;

    public Money(long value) {
        this.value = value;
    }

    /** The stored count of ten-thousandths. */
    public long getValue() {
        return value;
    }

    public BigDecimal toBigDecimal() {
        return BigDecimal.valueOf(value, 4);
    }

    public int intValue() {
        return (int) longValue();
    }

    public long longValue() {
        return value / 10000;
    }

    public float floatValue() {
        return (float) doubleValue();
    }

    public double doubleValue() {
        return value / 10000.0;
    }

    public int compareTo(Money o) {
        return Long.compare(value, o.value);
    }

    public boolean equals(Object o) {
        return o instanceof Money && ((Money) o).value == value;
    }

    public int hashCode() {
        return Long.hashCode(value);
    }

    public String toString() {
        return toBigDecimal().toString();
    }
}
