package com.dorlafen.global;

import java.sql.SQLException;

/** Text in a character set. */
public final class EncodingUtil {
    private EncodingUtil() {
    }

    public static byte[] toBytes(String text, String charset) throws SQLException {
        return StringUtil.getBytes(text, charset);
    }

    public static byte[] toBytes(TextBuffer text, String charset) throws SQLException {
        return text.encode(charset);
    }
}
