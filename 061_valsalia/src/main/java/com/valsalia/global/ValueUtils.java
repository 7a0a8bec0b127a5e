package com.valsalia.global;

import java.io.UnsupportedEncodingException;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * Comparisons and conversions of column values.
 */
public final class ValueUtils {

    private ValueUtils() {
    }

    /**
     * Null equals only null.
     */
    public static boolean isEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * The value as bytes: byte arrays as they are, a Blob's content, anything else as its text in
     * the charset (the platform's when null).
     */
    public static byte[] toBytes(Object value, String charset) throws SQLException {
        if (value instanceof byte[]) {
            return (byte[]) value;
        }
        if (value instanceof Blob) {
            Blob blob = (Blob) value;
            return blob.getBytes(1, (int) blob.length());
        }
        String text = value.toString();
        if (charset == null) {
            return text.getBytes();
        }
        try {
            return text.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            throw SQLState.SQLException("Unsupported charset: " + charset, 139264);
        }
    }

    /**
     * The hash of the chars in the range, equal to the hash of the String they make.
     */
    public static int hashChars(char[] chars, int offset, int length) {
        int hash = 0;
        for (int i = 0; i < length; i++) {
            hash = 31 * hash + chars[offset + i];
        }
        return hash;
    }

    public static java.math.BigDecimal toBigDecimal(String text) {
        return new java.math.BigDecimal(text);
    }
}
