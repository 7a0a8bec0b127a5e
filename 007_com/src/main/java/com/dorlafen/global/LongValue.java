package com.dorlafen.global;

/** A row number or key held as a long. */
public class LongValue implements java.io.Serializable {
    private final long value;

    public LongValue(long value) {
        this.value = value;
    }

    public long getLong() {
        return value;
    }

    public String toString() {
        return Long.toString(value);
    }
}
