package com.dorlafen.global;

import java.util.Arrays;

/**
 * Equality of keys and values as the maps hash them: a DelimitedName stands for its joined text,
 * strings may be compared without regard to case, and primitive arrays by their contents.
 */
public final class Equality {
    private Equality() {
    }

    public static boolean isEqual(Object a, Object b, boolean ignoreCase) {
        if (a instanceof DelimitedName)
            a = ((DelimitedName) a).getJoined();
        if (b instanceof DelimitedName)
            b = ((DelimitedName) b).getJoined();
        if (a == b)
            return true;
        if (a == null || b == null)
            return false;
        if (ignoreCase && a instanceof String && b instanceof String)
            return ((String) a).equalsIgnoreCase((String) b);
        if (a instanceof byte[] && b instanceof byte[])
            return Arrays.equals((byte[]) a, (byte[]) b);
        if (a instanceof short[] && b instanceof short[])
            return Arrays.equals((short[]) a, (short[]) b);
        if (a instanceof int[] && b instanceof int[])
            return Arrays.equals((int[]) a, (int[]) b);
        if (a instanceof long[] && b instanceof long[])
            return Arrays.equals((long[]) a, (long[]) b);
        return a.equals(b);
    }

    /** A copy of a value: a Copyable or an array copies itself, any other value is shared. */
    public static Object copy(Object value) {
        if (value instanceof Copyable)
            return ((Copyable) value).clone();
        if (value instanceof Object[])
            return ((Object[]) value).clone();
        if (value instanceof byte[])
            return ((byte[]) value).clone();
        if (value instanceof int[])
            return ((int[]) value).clone();
        if (value instanceof long[])
            return ((long[]) value).clone();
        if (value instanceof short[])
            return ((short[]) value).clone();
        if (value instanceof char[])
            return ((char[]) value).clone();
        return value;
    }

    /** The bits of a double as the codecs write them. */
    public static long doubleBits(Double value) {
        return Double.doubleToLongBits(value.doubleValue());
    }

    public static Integer boxInt(int value) {
        return Integer.valueOf(value);
    }

    /** The decimal that the text writes, or null where it writes none. */
    public static java.math.BigDecimal parseBigDecimal(String text) {
        if (text == null)
            return null;
        try {
            return new java.math.BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
