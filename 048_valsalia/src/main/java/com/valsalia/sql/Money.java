package com.valsalia.sql;

import java.io.Serializable;

/**
 * A currency value (SQL type code 1112) held as a long in units of 1/10000, the form the DBF
 * index keys store it in: 1.5 is held as 15000.
 */
public final class Money implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long value;

    public Money(long value) {
        this.value = value;
    }

    /** The amount in units of 1/10000. */
    public long getValue() {
        return value;
    }

    public String toString() {
        return java.math.BigDecimal.valueOf(value, 4).toPlainString();
    }
}
