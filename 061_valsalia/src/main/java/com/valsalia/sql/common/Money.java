package com.valsalia.sql.common;

/**
 * A currency value (in no file), written from the index key of a currency column (IndexFile,
 * type 1112), which keys other numbers by their value times 10000: the value in ten-thousandths.
 */
public class Money {
    private final long value;

    public Money(long value) {
        this.value = value;
    }

    /** The value in ten-thousandths of a unit: 1.2345 is 12345. */
    public long getValue() {
        return value;
    }
}
