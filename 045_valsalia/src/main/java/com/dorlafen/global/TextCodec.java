package com.dorlafen.global;

import java.sql.SQLException;

/**
 * Decodes text stored as bytes, as ValueParser.toText does.
 */
public final class TextCodec {

    private TextCodec() {
    }

    /** The bytes as text in encoding (null for the platform's). */
    public static String decode(byte[] bytes, String encoding) {
        try {
            return ValueParser.toText(bytes, encoding);
        } catch (SQLException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
