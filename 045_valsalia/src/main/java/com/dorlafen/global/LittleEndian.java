package com.dorlafen.global;

/**
 * Little-endian number fields of the file formats (least significant byte first).
 */
public final class LittleEndian {

    private LittleEndian() {
    }

    public static int unsignedByte(byte b) {
        return b & 0xff;
    }

    /** The int of count bytes (at most 4) at offset; fewer than 4 bytes are read unsigned. */
    public static int readInt(byte[] buffer, int offset, int count) {
        return (int) readLong(buffer, offset, count);
    }

    /** Same as readInt: fewer than 4 bytes are never negative. */
    public static int readUnsigned(byte[] buffer, int offset, int count) {
        return readInt(buffer, offset, count);
    }

    /** The long of count bytes (at most 8) at offset; fewer than 8 bytes are read unsigned. */
    public static long readLong(byte[] buffer, int offset, int count) {
        long value = 0;
        for (int i = count - 1; i >= 0; i--) {
            value = (value << 8) | (buffer[offset + i] & 0xff);
        }
        return value;
    }

    /** Writes the low count bytes of value at offset. */
    public static void writeInt(int value, byte[] buffer, int offset, int count) {
        writeLong(value, buffer, offset, count);
    }

    /** Writes the low count bytes of value at offset. */
    public static void writeLong(long value, byte[] buffer, int offset, int count) {
        for (int i = 0; i < count; i++) {
            buffer[offset + i] = (byte) (value >>> (8 * i));
        }
    }
}
