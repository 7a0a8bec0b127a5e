package com.valsalia.global;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

/**
 * Turns text into bytes of a named charset and back.
 */
public class ByteDecoder {
    /** The text of len bytes from offset; a negative len (nothing read) gives "". */
    public static String decode(byte[] bytes, int offset, int len, String charset) throws SQLException {
        if (len <= 0) return "";
        try {
            return charset == null ? new String(bytes, offset, len) : new String(bytes, offset, len, charset);
        } catch (UnsupportedEncodingException e) {
            throw SQLState.SQLException(null, e, 786688);
        }
    }

    public static byte[] toBytes(String text, String charset) throws SQLException {
        try {
            return charset == null ? text.getBytes() : text.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            throw SQLState.SQLException(null, e, 786688);
        }
    }
}
