package com.valsalia.global;

import java.io.UnsupportedEncodingException;

/**
 * Numbers in byte arrays, and escaped text. A field of length n holds the low n bytes of its
 * value: little-endian for the read/write/put/get forms, big-endian where the name says so and
 * for the 4- and 8-byte keys (toBytes, toInt), which then sort as unsigned bytes.
 */
public final class CharUtil {
    private CharUtil() {
    }

    /** Little-endian: value into buf[offset..offset+length). */
    public static void writeLittleEndian(long value, byte[] buf, int offset, int length) {
        for (int i = 0; i < length; i++) {
            buf[offset + i] = (byte) value;
            value >>= 8;
        }
    }

    /** Little-endian, signed when length is 4 or 8, else unsigned. */
    public static int readLittleEndian(byte[] buf, int offset, int length) {
        return (int) readLongLE(buf, offset, length);
    }

    private static long readLongLE(byte[] buf, int offset, int length) {
        long v = 0;
        for (int i = length - 1; i >= 0; i--)
            v = (v << 8) | (buf[offset + i] & 0xff);
        return v;
    }

    public static void writeBigEndian(int value, byte[] buf, int offset, int length) {
        for (int i = length - 1; i >= 0; i--) {
            buf[offset + i] = (byte) value;
            value >>= 8;
        }
    }

    public static int readBigEndian(byte[] buf, int offset, int length) {
        return (int) readLongBE(buf, offset, length);
    }

    private static long readLongBE(byte[] buf, int offset, int length) {
        long v = 0;
        for (int i = 0; i < length; i++)
            v = (v << 8) | (buf[offset + i] & 0xff);
        return v;
    }

    public static void writeInt(int value, byte[] buf, int offset, int length) {
        writeLittleEndian(value, buf, offset, length);
    }

    public static int readInt(byte[] buf, int offset, int length) {
        return readLittleEndian(buf, offset, length);
    }

    public static void putInt(int value, byte[] buf, int offset, int length) {
        writeLittleEndian(value, buf, offset, length);
    }

    public static int getInt(byte[] buf, int offset, int length) {
        return readLittleEndian(buf, offset, length);
    }

    public static void writeLong(long value, byte[] buf, int offset, int length) {
        writeLittleEndian(value, buf, offset, length);
    }

    public static long readLong(byte[] buf, int offset, int length) {
        return readLongLE(buf, offset, length);
    }

    public static void putLong(long value, byte[] buf, int offset, int length) {
        writeLittleEndian(value, buf, offset, length);
    }

    public static long getLong(byte[] buf, int offset, int length) {
        return readLongLE(buf, offset, length);
    }

    public static long toLong(byte[] buf, int offset, int length) {
        return readLongLE(buf, offset, length);
    }

    /** A 4-byte big-endian key. */
    public static byte[] toBytes(int value) {
        byte[] b = new byte[4];
        writeBigEndian(value, b, 0, 4);
        return b;
    }

    public static byte[] intToBytes(int value) {
        return toBytes(value);
    }

    public static byte[] toBigEndian(int value) {
        return toBytes(value);
    }

    public static byte[] toRecordKey(int value) {
        return toBytes(value);
    }

    /** The value of a big-endian key of up to 4 bytes. */
    public static int toInt(byte[] key) {
        return readBigEndian(key, 0, key.length);
    }

    public static int bytesToInt(byte[] key) {
        return toInt(key);
    }

    public static int toRecordNumber(byte[] key) {
        return toInt(key);
    }

    public static int bytesToInt(byte[] buf, int offset, int length) {
        return readBigEndian(buf, offset, length);
    }

    /** An 8-byte big-endian value. */
    public static byte[] longToBytes(long value) {
        byte[] b = new byte[8];
        for (int i = 7; i >= 0; i--) {
            b[i] = (byte) value;
            value >>= 8;
        }
        return b;
    }

    public static long bytesToLong(byte[] buf, int offset, int length) {
        return readLongBE(buf, offset, length);
    }

    public static short unsigned(byte b) {
        return (short) (b & 0xff);
    }

    /** Each byte as a char of the same value (0-255). */
    public static char[] toChars(byte[] b) {
        char[] c = new char[b.length];
        for (int i = 0; i < b.length; i++)
            c[i] = (char) (b[i] & 0xff);
        return c;
    }

    /** Text of the bytes in the charset; the platform's where charset is null. */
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

    /**
     * Resolves backslash escapes: \t, \n, \r, \f, \b, \\, \' , \" and \\uXXXX; an unknown escape
     * keeps its character.
     */
    public static char[] unescape(char[] in) {
        StringBuilder sb = new StringBuilder(in.length);
        for (int i = 0; i < in.length; i++) {
            char c = in[i];
            if (c != '\\' || i + 1 >= in.length) {
                sb.append(c);
                continue;
            }
            c = in[++i];
            switch (c) {
            case 't': sb.append('\t'); break;
            case 'n': sb.append('\n'); break;
            case 'r': sb.append('\r'); break;
            case 'f': sb.append('\f'); break;
            case 'b': sb.append('\b'); break;
            case 'u':
                if (i + 4 < in.length) {
                    try {
                        sb.append((char) Integer.parseInt(new String(in, i + 1, 4), 16));
                        i += 4;
                        break;
                    } catch (NumberFormatException e) {
                        // kept as it is below
                    }
                }
                sb.append(c);
                break;
            default: sb.append(c);
            }
        }
        char[] out = new char[sb.length()];
        sb.getChars(0, out.length, out, 0);
        return out;
    }

    /**
     * The parser's tables. They are empty strings in this release, which give an empty table;
     * they are not rebuilt here.
     */
    public static short[][] decodeTable(String table) {
        if (table.length() != 0)
            throw new IllegalArgumentException("parser tables are not decoded in this release");
        return new short[0][];
    }
}
