package com.valsalia.global;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

/**
 * Bytes decoded to chars in a named character set.
 */
public final class TextCodec {

    private TextCodec() {
    }

    public static char[] decode(byte[] bytes, int offset, int length, String charset) throws SQLException {
        try {
            return new String(bytes, offset, length, charset).toCharArray();
        } catch (UnsupportedEncodingException e) {
            throw ErrorFactory.create("Unsupported character set " + charset, 0x22000);
        }
    }
}
