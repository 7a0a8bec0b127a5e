package com.valsalia.util;

import java.math.BigDecimal;

/**
 * Byte-level helpers of the table and index files: big-endian fields (as NumberCodec writes them), moves inside a buffer,
 * padded text and fixed-width decimals.
 */
public final class ByteStrings {
    private ByteStrings() {
    }

    public static int readValue(byte[] b, int off, int len) {
        int v = 0;
        for (int i = 0; i < len; i++)
            v = (v << 8) | (b[off + i] & 0xFF);
        return v;
    }

    public static void writeValue(int v, byte[] b, int off, int len) {
        for (int i = len - 1; i >= 0; i--) {
            b[off + i] = (byte) v;
            v >>= 8;
        }
    }

    public static int readInt(byte[] b, int off, int len) {
        return readValue(b, off, len);
    }

    public static void writeInt(int v, byte[] b, int off, int len) {
        writeValue(v, b, off, len);
    }

    /** Moves len bytes of b from src to dst (the ranges may overlap). */
    public static void moveBytes(byte[] b, int src, int dst, int len) {
        if (len > 0)
            System.arraycopy(b, src, b, dst, len);
    }

    public static void move(byte[] b, int src, int dst, int len) {
        moveBytes(b, src, dst, len);
    }

    public static byte[] toBytes(int v) {
        byte[] b = new byte[4];
        writeValue(v, b, 0, 4);
        return b;
    }

    /** A double as 8 bytes that sort as the numbers do (unsigned, most significant first). */
    public static byte[] toBytes(double d) {
        long bits = Double.doubleToLongBits(d);
        bits = bits < 0 ? ~bits : bits ^ Long.MIN_VALUE;
        byte[] b = new byte[8];
        for (int i = 7; i >= 0; i--) {
            b[i] = (byte) bits;
            bits >>>= 8;
        }
        return b;
    }

    /** The text of len bytes at off, without the trailing pad bytes; all padding is null. */
    public static String trimToString(byte[] b, int off, int len, byte pad) {
        int end = off + len;
        while (end > off && (b[end - 1] == pad || b[end - 1] == 0))
            end--;
        return end == off ? null : new String(b, off, end - off);
    }

    /** The decimal right-aligned in width bytes, or null when it doesn't fit. */
    public static byte[] formatDecimal(BigDecimal d, int width) {
        String s = d.toPlainString();
        if (s.length() > width)
            return null;
        byte[] b = new byte[width];
        java.util.Arrays.fill(b, (byte) ' ');
        byte[] t = s.getBytes();
        System.arraycopy(t, 0, b, width - t.length, t.length);
        return b;
    }

    public static String fromChars(char[] c, int off, int len, String encoding) {
        return new String(c, off, len);
    }
}
