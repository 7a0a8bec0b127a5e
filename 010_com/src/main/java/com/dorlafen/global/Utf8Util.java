package com.dorlafen.global;

/**
 * UTF-8 facts of the text tables.
 */
public final class Utf8Util {
    private Utf8Util() {
    }

    public static boolean isLineBreak(byte b) {
        return b == '\n' || b == '\r';
    }

    /** Whether DELIMITER is made of ASCII chars, which UTF-8 encodes as themselves. */
    public static boolean isUtf8Compatible(String delimiter) {
        if (delimiter == null) {
            return true;
        }
        for (int i = 0; i < delimiter.length(); i++) {
            if (delimiter.charAt(i) >= 0x80) {
                return false;
            }
        }
        return true;
    }
}
