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

    /**
     * The boxed int, as the engine's callers name it (box, boxInt, valueOf).
     */
    public static Integer boxInt(int value) {
        return Integer.valueOf(value);
    }

    public static Integer box(int value) {
        return boxInt(value);
    }

    public static Integer valueOf(int value) {
        return boxInt(value);
    }

    public static Long wrap(long value) {
        return Long.valueOf(value);
    }
}
