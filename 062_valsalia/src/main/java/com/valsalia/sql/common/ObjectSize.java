package com.valsalia.sql.common;

/**
 * The number of bytes that a value's data takes: eight for a number or date, two a character for
 * text, the length of a byte array.
 */
public final class ObjectSize {
    private ObjectSize() {
    }

    public static int sizeOf(Object value) {
        if (value == null)
            return 0;
        if (value instanceof Boolean || value instanceof Byte)
            return 1;
        if (value instanceof Short || value instanceof Character)
            return 2;
        if (value instanceof Integer || value instanceof Float)
            return 4;
        if (value instanceof CharSequence)
            return 2 * ((CharSequence) value).length();
        if (value instanceof byte[])
            return ((byte[]) value).length;
        if (value instanceof char[])
            return 2 * ((char[]) value).length;
        return 8;
    }
}
