package com.valsalia.global;

import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Conversions between values, text and bytes.
 */
public final class Convert {
    /**
     * Charset of text stored as bytes when no charSet was given.
     */
    public static final String DEFAULT_CHARSET = "windows-1252";

    private Convert() {
    }

    /**
     * The named charset, the default one for a null or empty name.
     */
    public static Charset charset(String name) {
        return Charset.forName(name == null || name.length() == 0 ? DEFAULT_CHARSET : name);
    }

    public static String fromChars(char[] chars) {
        return new String(chars);
    }

    public static byte[] encodeString(String text, String charset) {
        return text.getBytes(charset(charset));
    }

    /**
     * Text from a String, char[] or byte[] (decoded with charset); other values by toString.
     */
    public static String decodeText(Object value, String charset) {
        if (value == null || value instanceof String) {
            return (String) value;
        }
        if (value instanceof char[]) {
            return new String((char[]) value);
        }
        if (value instanceof byte[]) {
            return new String((byte[]) value, charset(charset));
        }
        return value.toString();
    }

    /**
     * A value as text for a message: arrays element by element, null as "null", others with their
     * class name.
     */
    public static String toDisplayString(Object value, String charset) {
        if (value == null) {
            return "null";
        }
        if (value instanceof Object[]) {
            return Arrays.deepToString((Object[]) value);
        }
        if (value instanceof byte[]) {
            return Arrays.toString((byte[]) value);
        }
        if (value instanceof char[]) {
            return new String((char[]) value);
        }
        return value.getClass().getName() + ":" + value;
    }

    public static Object toObject(int value) {
        return Integer.valueOf(value);
    }

    /**
     * A number, a boolean (1 or 0) or numeric text as an int.
     */
    public static int toInt(Object value, String charset) throws SQLException {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        String text = decodeText(value, charset);
        try {
            return (int) Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            throw SQLState.SQLException("Can't convert " + toDisplayString(value, charset) + " to int", 0x22018);
        }
    }
}
