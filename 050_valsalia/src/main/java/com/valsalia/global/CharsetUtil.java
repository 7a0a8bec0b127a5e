package com.valsalia.global;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

/** Text to bytes and back in a named charset (the platform's when none is named). */
public final class CharsetUtil {
    private CharsetUtil() {
    }

    public static byte[] getBytes(String text, String charset) throws SQLException {
        if (charset == null)
            return text.getBytes();
        try {
            return text.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            throw SQLState.SQLException("Unsupported charset: " + charset, e, 0x22023);
        }
    }

    public static String decode(byte[] bytes, int offset, int len, String charset) throws SQLException {
        if (charset == null)
            return new String(bytes, offset, len);
        try {
            return new String(bytes, offset, len, charset);
        } catch (UnsupportedEncodingException e) {
            throw SQLState.SQLException("Unsupported charset: " + charset, e, 0x22023);
        }
    }
}
