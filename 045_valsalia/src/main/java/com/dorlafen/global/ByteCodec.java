package com.dorlafen.global;

/**
 * Little-endian int fields of the file formats, read and written by LittleEndian.
 */
public final class ByteCodec {

    private ByteCodec() {
    }

    public static int toUnsigned(byte b) {
        return LittleEndian.unsignedByte(b);
    }

    public static int readInt(byte[] buffer, int offset, int count) {
        return LittleEndian.readInt(buffer, offset, count);
    }

    public static void writeInt(int value, byte[] buffer, int offset, int count) {
        LittleEndian.writeInt(value, buffer, offset, count);
    }

    public static int readUnsignedByte(byte b) {
        return LittleEndian.unsignedByte(b);
    }

    public static int readLe(byte[] buffer, int offset, int count) {
        return LittleEndian.readInt(buffer, offset, count);
    }

    public static void writeLe(long value, byte[] buffer, int offset, int count) {
        LittleEndian.writeLong(value, buffer, offset, count);
    }

    /** Writes the low count bytes of value at offset, most significant first. */
    public static void writeBe(long value, byte[] buffer, int offset, int count) {
        for (int i = 0; i < count; i++) {
            buffer[offset + count - 1 - i] = (byte) (value >>> (8 * i));
        }
    }
}
