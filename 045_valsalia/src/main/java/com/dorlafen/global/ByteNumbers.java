package com.dorlafen.global;

/**
 * Int fields of the index pages: little-endian through LittleEndian, and the big-endian page
 * pointers of the index entries.
 */
public final class ByteNumbers {

    private ByteNumbers() {
    }

    /** The byte read unsigned, 0..255. */
    public static short toUnsigned(byte b) {
        return (short) LittleEndian.unsignedByte(b);
    }

    public static int readInt(byte[] buffer, int offset, int count) {
        return LittleEndian.readInt(buffer, offset, count);
    }

    public static void writeInt(int value, byte[] buffer, int offset, int count) {
        LittleEndian.writeInt(value, buffer, offset, count);
    }

    /** The int of count bytes (at most 4) at offset, most significant first. */
    public static int readIntBigEndian(byte[] buffer, int offset, int count) {
        int value = 0;
        for (int i = 0; i < count; i++) {
            value = (value << 8) | (buffer[offset + i] & 0xff);
        }
        return value;
    }

    /** Writes the low count bytes of value at offset, most significant first. */
    public static void writeIntBigEndian(int value, byte[] buffer, int offset, int count) {
        for (int i = 0; i < count; i++) {
            buffer[offset + count - 1 - i] = (byte) (value >>> (8 * i));
        }
    }
}
