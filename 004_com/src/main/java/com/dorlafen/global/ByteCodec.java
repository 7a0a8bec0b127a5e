package com.dorlafen.global;

/**
 * Numbers in the bytes of the file formats: readInt/writeInt and readLong/writeLong take the low
 * byte first (the headers, pointers and counts of tables, memos and indexes); the ...BE forms take
 * the high byte first (memo block numbers and the sortable keys of the indexes).
 */
public final class ByteCodec {
    private ByteCodec() {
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

    public static int readIntBE(byte[] b, int offset, int length) {
        return (int) readLongBE(b, offset, length);
    }

    public static long readLongBE(byte[] b, int offset, int length) {
        long value = 0;
        for (int i = 0; i < length; i++) {
            value = (value << 8) | (b[offset + i] & 0xFF);
        }
        return value;
    }

    public static void writeIntBE(int value, byte[] b, int offset, int length) {
        writeLongBE(value, b, offset, length);
    }

    public static void writeLongBE(long value, byte[] b, int offset, int length) {
        for (int i = length - 1; i >= 0; i--) {
            b[offset + i] = (byte) value;
            value >>>= 8;
        }
    }

    /** The four bytes of value, low byte first. */
    public static byte[] toBytes(int value) {
        byte[] b = new byte[4];
        writeInt(value, b, 0, 4);
        return b;
    }

    /** The four bytes of value, high byte first. */
    public static byte[] intToBytes(int value) {
        byte[] b = new byte[4];
        writeIntBE(value, b, 0, 4);
        return b;
    }

    /** The eight bytes of value, high byte first. */
    public static byte[] longToBytes(long value) {
        byte[] b = new byte[8];
        writeLongBE(value, b, 0, 8);
        return b;
    }

    /** The eight bytes of a double's bits, high byte first. */
    public static byte[] doubleToBytes(double value) {
        return longToBytes(Double.doubleToLongBits(value));
    }

    /** The byte as a number from 0 to 255. */
    public static short unsigned(byte b) {
        return (short) (b & 0xFF);
    }

    /** The two bytes of value, high byte first. */
    public static byte[] shortToBytes(short value) {
        return new byte[] {(byte) (value >>> 8), (byte) value};
    }
}
