package com.valsalia.global;

/**
 * Numbers as bytes, most significant byte first, as the text tables keep them in their rows, index
 * entries and offset files, and as their columns encode numeric values (Long.MIN_VALUE and
 * Integer.MIN_VALUE, a first byte of 0x80 and zeros after it, stand for null).
 */
public class NumberBytes {

    /** The len bytes at offset as an unsigned number, or as the int itself when len is 4. */
    public static int readInt(byte[] buffer, int offset, int len) {
        int value = 0;
        for (int i = 0; i < len; i++) {
            value = (value << 8) | (buffer[offset + i] & 0xff);
        }
        return value;
    }

    /** The len bytes at offset as an unsigned number, or as the long itself when len is 8. */
    public static long readLong(byte[] buffer, int offset, int len) {
        long value = 0;
        for (int i = 0; i < len; i++) {
            value = (value << 8) | (buffer[offset + i] & 0xff);
        }
        return value;
    }

    /** Writes the low len bytes of value at offset. */
    public static void writeInt(int value, byte[] buffer, int offset, int len) {
        for (int i = len - 1; i >= 0; i--) {
            buffer[offset + i] = (byte) value;
            value >>>= 8;
        }
    }

    /** Writes the low len bytes of value at offset. */
    public static void writeLong(long value, byte[] buffer, int offset, int len) {
        for (int i = len - 1; i >= 0; i--) {
            buffer[offset + i] = (byte) value;
            value >>>= 8;
        }
    }

    public static long toLong(byte[] buffer, int offset, int len) {
        return readLong(buffer, offset, len);
    }

    public static void putLong(long value, byte[] buffer, int offset, int len) {
        writeLong(value, buffer, offset, len);
    }

    public static int decodeInt(byte[] buffer, int offset, int len) {
        return readInt(buffer, offset, len);
    }

    public static long decodeLong(byte[] buffer, int offset, int len) {
        return readLong(buffer, offset, len);
    }

    /** The 8 bytes of value. */
    public static byte[] encode(long value) {
        byte[] b = new byte[8];
        writeLong(value, b, 0, 8);
        return b;
    }

    /** The 8 bytes of the double's bits. */
    public static byte[] encode(double value) {
        return encode(Double.doubleToLongBits(value));
    }

    /** The 4 bytes of value. */
    public static byte[] encodeInt(int value) {
        byte[] b = new byte[4];
        writeInt(value, b, 0, 4);
        return b;
    }

    public static byte[] toBytes(int value) {
        return encodeInt(value);
    }

    /** One byte per char: its low eight bits, as the chars of a string read byte for byte. */
    public static byte[] toBytes(char[] chars) {
        byte[] b = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            b[i] = (byte) chars[i];
        }
        return b;
    }

    /** A row number as a bookmark. */
    public static byte[] fromInt(int value) {
        return encodeInt(value);
    }

    /** The row number of a bookmark that fromInt made. */
    public static int toInt(byte[] bytes) {
        return readInt(bytes, 0, bytes.length);
    }
}
