package com.valsalia.datetime;

import java.math.BigDecimal;

/**
 * Values in fixed-width fields of a row: the bytes of a field without its trailing pad, a decimal
 * as the text that fills a field, and rows moved within a buffer.
 */
public class FixedByteCodec {

    /** The len bytes at offset without the pad bytes at their end. */
    public static byte[] decodeTrimmed(byte[] buffer, int offset, int len, byte pad) {
        int end = offset + len;
        while (end > offset && buffer[end - 1] == pad) {
            end--;
        }
        byte[] b = new byte[end - offset];
        System.arraycopy(buffer, offset, b, 0, b.length);
        return b;
    }

    /** The decimal's plain text as bytes, or null when it is longer than length. */
    public static byte[] encodeDecimal(BigDecimal value, int length) {
        String text = value.toPlainString();
        if (text.length() > length) {
            return null;
        }
        byte[] b = new byte[text.length()];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) text.charAt(i);
        }
        return b;
    }

    /** Moves len bytes of buffer from offset from to offset to. */
    public static void move(byte[] buffer, int from, int to, int len) {
        System.arraycopy(buffer, from, buffer, to, len);
    }
}
