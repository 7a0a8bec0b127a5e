package com.dorlafen.global;

/** Values made from their stored numbers. */
public final class ValueFactory {
    private ValueFactory() {
    }

    public static Long newLong(long v) {
        return Long.valueOf(v);
    }

    public static java.sql.Date newDate(long millis) {
        return new java.sql.Date(millis);
    }

    public static java.sql.Timestamp newTimestamp(long millis) {
        return new java.sql.Timestamp(millis);
    }

    /** The double whose bits are v. */
    public static Double newDouble(long bits) {
        return Double.valueOf(Double.longBitsToDouble(bits));
    }
}
