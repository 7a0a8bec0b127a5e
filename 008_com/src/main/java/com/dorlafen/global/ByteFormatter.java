package com.dorlafen.global;

import java.nio.charset.Charset;

/**
 * Text to bytes and back in a named charset (null for the platform's default), and plain text
 * replacement. An unknown charset name throws IllegalArgumentException.
 */
public final class ByteFormatter {
    private ByteFormatter() {
    }

    public static byte[] toBytes(String text, String charset) {
        if (text == null) {
            return null;
        }
        return charset == null ? text.getBytes() : text.getBytes(Charset.forName(charset));
    }

    public static String decode(byte[] bytes, String charset) {
        return bytes == null ? null : decode(bytes, 0, bytes.length, charset);
    }

    public static String decode(byte[] bytes, int offset, int length, String charset) {
        return charset == null ? new String(bytes, offset, length)
                : new String(bytes, offset, length, Charset.forName(charset));
    }

    public static char[] decodeChars(byte[] bytes, String charset) {
        return decode(bytes, charset).toCharArray();
    }

    /** Replaces every occurrence of target in text; a null text gives null. */
    public static String replace(String text, String target, String replacement) {
        return text == null ? null : text.replace(target, replacement);
    }
}
