package com.valsalia.global;

/**
 * Conversions of the engine's values.
 */
public final class ObjectArrayUtil {

    private ObjectArrayUtil() {
    }

    public static String fromChars(char[] chars) {
        return new String(chars);
    }

    /**
     * The name of the value's Java type for messages, or "null". Its one caller passes no detail.
     */
    public static String typeName(Object value, Object detail) {
        return value == null ? "null" : value.getClass().getName();
    }
}
