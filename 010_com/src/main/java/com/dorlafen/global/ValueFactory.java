package com.dorlafen.global;

import java.sql.Timestamp;

/**
 * The value objects that stored numbers and times read back as.
 */
public final class ValueFactory {
    private ValueFactory() {
    }

    public static Integer ofInt(int v) {
        return Integer.valueOf(v);
    }

    public static Long ofLong(long v) {
        return Long.valueOf(v);
    }

    public static Long newLong(long v) {
        return Long.valueOf(v);
    }

    public static Double ofDouble(double v) {
        return Double.valueOf(v);
    }

    /** The double whose bits are BITS. */
    public static Double newDouble(long bits) {
        return Double.valueOf(Double.longBitsToDouble(bits));
    }

    public static java.sql.Date ofDate(long millis) {
        return new java.sql.Date(millis);
    }

    public static java.sql.Date newDate(long millis) {
        return new java.sql.Date(millis);
    }

    public static Timestamp ofTimestamp(long millis) {
        return new Timestamp(millis);
    }

    public static Timestamp newTimestamp(long millis) {
        return new Timestamp(millis);
    }
}
