package com.valsalia.global;

import java.io.UnsupportedEncodingException;

/**
 * Text to bytes and back in a charset, byte order marks, and big-endian numbers in bytes.
 */
public final class ByteConverter {
    /** The marks by code: 0 UTF-8, 1 UTF-32BE, 2 UTF-32LE, 3 UTF-16BE, 4 UTF-16LE. */
    private static final byte[][] BOMS = {
        {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF},
        {0, 0, (byte) 0xFE, (byte) 0xFF},
        {(byte) 0xFF, (byte) 0xFE, 0, 0},
        {(byte) 0xFE, (byte) 0xFF},
        {(byte) 0xFF, (byte) 0xFE},
    };

    private static final String[] BOM_ENCODINGS = {"UTF-8", "UTF-32BE", "UTF-32LE", "UTF-16BE", "UTF-16LE"};

    private ByteConverter() {
    }

    /** The code of the mark the bytes begin with, or -1; UTF-32LE is tried before its prefix UTF-16LE. */
    public static int detectBom(byte[] b) {
        for (int i = 0; i < BOMS.length; i++) {
            byte[] m = BOMS[i];
            if (b.length < m.length)
                continue;
            int j = 0;
            while (j < m.length && b[j] == m[j])
                j++;
            if (j == m.length)
                return i;
        }
        return -1;
    }

    public static byte[] bomBytes(int code) {
        return code >= 0 && code < BOMS.length ? BOMS[code].clone() : null;
    }

    public static String bomEncoding(int code) {
        return code >= 0 && code < BOM_ENCODINGS.length ? BOM_ENCODINGS[code] : null;
    }

    /** Text of length bytes from offset in the charset, the platform's where it is null. */
    public static String decode(byte[] b, int offset, int length, String charset) {
        if (charset != null) {
            try {
                return new String(b, offset, length, charset);
            } catch (UnsupportedEncodingException e) {
                // the platform charset below
            }
        }
        return new String(b, offset, length);
    }

    public static String decode(byte[] b, String charset) {
        return decode(b, 0, b.length, charset);
    }

    /** The text's bytes in the charset, the platform's where it is null. */
    public static byte[] encode(String s, String charset) {
        if (charset != null) {
            try {
                return s.getBytes(charset);
            } catch (UnsupportedEncodingException e) {
                // the platform charset below
            }
        }
        return s.getBytes();
    }

    /** A long as 8 big-endian bytes. */
    public static byte[] fromLong(long v) {
        byte[] b = new byte[8];
        for (int i = 7; i >= 0; i--) {
            b[i] = (byte) v;
            v >>= 8;
        }
        return b;
    }

    /** An int as 4 big-endian bytes. */
    public static byte[] fromInt(int v) {
        byte[] b = new byte[4];
        for (int i = 3; i >= 0; i--) {
            b[i] = (byte) v;
            v >>= 8;
        }
        return b;
    }

    /** The big-endian value of length bytes from offset. */
    public static long toLong(byte[] b, int offset, int length) {
        long v = 0;
        for (int i = 0; i < length; i++)
            v = (v << 8) | (b[offset + i] & 0xff);
        return v;
    }

    public static int toInt(byte[] b, int offset, int length) {
        return (int) toLong(b, offset, length);
    }
}
