package com.valsalia.global;

import java.nio.charset.Charset;

/**
 * Text held as bytes in a table's encoding.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * The text of the bytes in the given encoding, or in the platform's when encoding is null.
     */
    public static String decode(byte[] bytes, String encoding) {
        return encoding == null ? new String(bytes) : new String(bytes, Charset.forName(encoding));
    }

    /**
     * The text of length bytes from offset, as decode gives the whole array's.
     */
    public static String decode(byte[] bytes, int offset, int length, String encoding) {
        return encoding == null ? new String(bytes, offset, length)
                : new String(bytes, offset, length, Charset.forName(encoding));
    }

    /**
     * The bytes of the text in the given encoding, or in the platform's when encoding is null.
     */
    public static byte[] encode(String text, String encoding) {
        return encoding == null ? text.getBytes() : text.getBytes(Charset.forName(encoding));
    }
}
