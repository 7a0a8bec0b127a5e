package com.valsalia.global;

/**
 * Makes the value objects that columns and functions return.
 */
public class ValueFactory {
    public static java.sql.Date newDate(long millis) {
        return new java.sql.Date(millis);
    }

    public static java.sql.Timestamp newTimestamp(long millis) {
        return new java.sql.Timestamp(millis);
    }

    public static Integer boxInt(int value) {
        return Integer.valueOf(value);
    }

    public static Long boxLong(long value) {
        return Long.valueOf(value);
    }
}
