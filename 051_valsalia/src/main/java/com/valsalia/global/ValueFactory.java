package com.valsalia.global;

/**
 * Value objects from their stored primitive forms.
 */
public final class ValueFactory {

    private ValueFactory() {
    }

    public static Integer ofInt(int v) {
        return Integer.valueOf(v);
    }

    /** The double whose IEEE bits are given. */
    public static Double ofDouble(long bits) {
        return Double.valueOf(Double.longBitsToDouble(bits));
    }

    public static Long ofLong(long v) {
        return Long.valueOf(v);
    }

    public static java.sql.Date ofSqlDate(long millis) {
        return new java.sql.Date(millis);
    }

    public static java.sql.Timestamp ofTimestamp(long millis) {
        return new java.sql.Timestamp(millis);
    }
}
