package com.valsalia.global;

/**
 * Numbers in byte arrays, most significant byte first, written from its callers: the text
 * tables' row index entries (offset, length and status in a given number of bytes), the index
 * files' headers and keys, and the row cursors' row numbers as bytes.
 */
public final class ByteUtil {

    private ByteUtil() {
    }

    /**
     * Writes the low length bytes of value at offset.
     */
    public static void writeLong(long value, byte[] buf, int offset, int length) {
        for (int i = length - 1; i >= 0; i--) {
            buf[offset + i] = (byte) value;
            value >>>= 8;
        }
    }

    public static void writeInt(int value, byte[] buf, int offset, int length) {
        writeLong(value, buf, offset, length);
    }

    /**
     * Reads length bytes at offset as an unsigned number.
     */
    public static long readLong(byte[] buf, int offset, int length) {
        long value = 0;
        for (int i = 0; i < length; i++) {
            value = (value << 8) | (buf[offset + i] & 0xff);
        }
        return value;
    }

    public static int readInt(byte[] buf, int offset, int length) {
        return (int) readLong(buf, offset, length);
    }

    public static long readLong(byte[] buf) {
        return readLong(buf, 0, buf.length);
    }

    public static int readInt(byte[] buf) {
        return readInt(buf, 0, buf.length);
    }

    public static byte[] intToBytes(int value) {
        byte[] buf = new byte[4];
        writeInt(value, buf, 0, 4);
        return buf;
    }

    public static byte[] longToBytes(long value) {
        byte[] buf = new byte[8];
        writeLong(value, buf, 0, 8);
        return buf;
    }
}
