package com.dorlafen.global;

import java.sql.SQLException;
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

    /** The text of a value: an array as its items in brackets, null as null. */
    public static String asString(Object value, String format) {
        if (value instanceof Object[])
            return Arrays.toString((Object[]) value);
        if (value instanceof char[])
            return new String((char[]) value);
        return value == null ? null : value.toString();
    }

    /** The text a value gives to a field of the named type: as asString. */
    public static String asText(Object value, String typeName) {
        return asString(value, typeName);
    }

    /** A value as a field of the named type takes it: a text as a String, any other value as it is. */
    public static Object coerce(Object value, String format) {
        if (value instanceof CharSequence || value instanceof char[])
            return asString(value, format);
        return value;
    }

    public static int asInt(Object value, String format) throws SQLException {
        if (value instanceof Number)
            return ((Number) value).intValue();
        return (int) asLong(value, format);
    }

    /** A number as it is, a boolean as 1 or 0, a text parsed as a whole number; anything else fails. */
    public static long asLong(Object value, String format) throws SQLException {
        if (value instanceof Number)
            return ((Number) value).longValue();
        if (value instanceof Boolean)
            return ((Boolean) value).booleanValue() ? 1 : 0;
        if (value instanceof CharSequence) {
            String text = value.toString().trim();
            try {
                return Long.parseLong(text);
            } catch (NumberFormatException e) {
                java.math.BigDecimal d = parseBigDecimal(text);
                if (d != null)
                    return d.longValue();
            }
        }
        throw CodecExceptions.typeMismatch(value, "a long value");
    }

    public static float asFloat(Object value, String format) throws SQLException {
        return (float) asDouble(value, format, null);
    }

    /** A number as it is, a boolean as 1 or 0, a text parsed as a number; anything else fails. */
    public static double asDouble(Object value, String format, Object locale) throws SQLException {
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        if (value instanceof Boolean)
            return ((Boolean) value).booleanValue() ? 1 : 0;
        if (value instanceof CharSequence) {
            try {
                return Double.parseDouble(value.toString().trim());
            } catch (NumberFormatException e) {
            }
        }
        throw CodecExceptions.typeMismatch(value, "a double value");
    }

    public static boolean asBoolean(Object value, String format) throws SQLException {
        Boolean b = asBooleanObject(value, format);
        if (b == null)
            throw CodecExceptions.typeMismatch(value, "a boolean value");
        return b.booleanValue();
    }

    /** A boolean as it is, a number as true where it isn't 0, the texts true and false in any case; else null. */
    public static Boolean asBooleanObject(Object value, String format) throws SQLException {
        if (value instanceof Boolean)
            return (Boolean) value;
        if (value instanceof Number)
            return Boolean.valueOf(((Number) value).doubleValue() != 0);
        if (value instanceof CharSequence) {
            String text = value.toString().trim();
            if ("true".equalsIgnoreCase(text))
                return Boolean.TRUE;
            if ("false".equalsIgnoreCase(text))
                return Boolean.FALSE;
            try {
                return Boolean.valueOf(Double.parseDouble(text) != 0);
            } catch (NumberFormatException e) {
                throw CodecExceptions.typeMismatch(value, "a boolean value");
            }
        }
        return null;
    }

    /** Every byte left in the stream; the stream is read to its end but not closed. */
    public static byte[] readFully(java.io.InputStream in, Object unused) throws java.io.IOException {
        return in.readAllBytes();
    }
}
