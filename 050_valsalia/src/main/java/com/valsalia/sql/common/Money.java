package com.valsalia.sql.common;

/** A currency value (SQL type 1112), held as a count of ten-thousandths, as IndexFile keys it. */
public final class Money {
    private final long value;

    public Money(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
