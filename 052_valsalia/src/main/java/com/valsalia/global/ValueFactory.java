package com.valsalia.global;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * Boxes the values read back from a stream.
 */
public final class ValueFactory {
    private ValueFactory() {
    }

    public static Integer integerOf(int v) {
        return Integer.valueOf(v);
    }

    public static Long longOf(long v) {
        return Long.valueOf(v);
    }

    public static Date dateOf(long millis) {
        return new Date(millis);
    }

    /**
     * The double whose IEEE bits are given.
     */
    public static Double doubleOf(long bits) {
        return Double.valueOf(Double.longBitsToDouble(bits));
    }

    public static Timestamp timestampOf(long millis) {
        return new Timestamp(millis);
    }
}
