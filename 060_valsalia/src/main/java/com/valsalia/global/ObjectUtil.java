package com.valsalia.global;

/**
 * Helpers for values of unknown class.
 */
public final class ObjectUtil {
    private ObjectUtil() {
    }

    public static String charsToString(char[] chars) {
        return chars == null ? null : new String(chars);
    }

    /** The class name of a value, for messages. */
    public static String typeName(Object value, String charset) {
        return value == null ? "null" : value.getClass().getName();
    }
}
