package com.valsalia.global;

/**
 * Big-endian numbers of the Paradox records and index pointers, read and written as they are; the
 * xxxBytes methods give a number's bytes, whose sign bit ParadoxIndex.writeColumn then flips for
 * the stored form (so that the bytes sort in numeric order and zero bytes stay free for null).
 */
public final class BigEndian {

    private BigEndian() {
    }

    public static long readLong(byte[] b, int off, int len) {
        long value = 0;
        for (int i = 0; i < len; i++)
            value = (value << 8) | (b[off + i] & 0xff);
        return value;
    }

    public static int readInt(byte[] b, int off, int len) {
        return (int) readLong(b, off, len);
    }

    public static short readShort(byte[] b, int off, int len) {
        return (short) readLong(b, off, len);
    }

    public static void writeInt(int value, byte[] b, int off, int len) {
        for (int i = len - 1; i >= 0; i--) {
            b[off + i] = (byte) value;
            value >>>= 8;
        }
    }

    public static byte[] intBytes(int value) {
        byte[] b = new byte[4];
        writeInt(value, b, 0, 4);
        return b;
    }

    public static byte[] shortBytes(short value) {
        byte[] b = new byte[2];
        writeInt(value, b, 0, 2);
        return b;
    }

    public static byte[] longBytes(long value) {
        byte[] b = new byte[8];
        for (int i = 7; i >= 0; i--) {
            b[i] = (byte) value;
            value >>>= 8;
        }
        return b;
    }
}
