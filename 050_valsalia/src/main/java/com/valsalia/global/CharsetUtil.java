package com.valsalia.global;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

/** Text to bytes in a named charset. */
public final class CharsetUtil {
    private CharsetUtil() {
    }

    public static byte[] getBytes(String text, String charset) throws SQLException {
        try {
            return text.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            throw SQLState.SQLException("Unsupported charset: " + charset, e, 0x22023);
        }
    }
}
