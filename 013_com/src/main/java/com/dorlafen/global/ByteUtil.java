package com.dorlafen.global;

/**
 * Numbers in bytes, least significant byte first, over the given number of bytes.
 */
public final class ByteUtil {
    private ByteUtil() {
    }

    public static int readInt(byte[] b, int offset, int length) {
        return (int) readLong(b, offset, length);
    }

    public static long readLong(byte[] b, int offset, int length) {
        long value = 0;
        for (int i = length - 1; i >= 0; i--) {
            value = (value << 8) | (b[offset + i] & 0xFF);
        }
        return value;
    }

    public static void writeInt(int value, byte[] b, int offset, int length) {
        writeLong(value, b, offset, length);
    }

    public static void writeLong(long value, byte[] b, int offset, int length) {
        for (int i = 0; i < length; i++) {
            b[offset + i] = (byte) value;
            value >>>= 8;
        }
    }

    public static byte[] toBytes(int value) {
        byte[] b = new byte[4];
        writeInt(value, b, 0, 4);
        return b;
    }

    public static int toInt(byte[] b) {
        return readInt(b, 0, 4);
    }
}
