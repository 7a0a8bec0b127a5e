package com.valsalia.global;

/**
 * Conversions and comparisons of column and setting values.
 */
public class ValueConverter {
    /** True when both are null or equal. */
    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** The value as an Integer object. */
    public static Integer boxInt(int value) {
        return Integer.valueOf(value);
    }
}
