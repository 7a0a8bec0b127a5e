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
}
