package com.dorlafen.global;

/**
 * Byte helpers of the file formats; the little-endian fields are LittleEndian's.
 */
public final class ByteUtil {

    private ByteUtil() {
    }

    public static int toUnsigned(byte b) {
        return LittleEndian.unsignedByte(b);
    }

    public static int readUnsigned(byte[] buffer, int offset, int count) {
        return LittleEndian.readUnsigned(buffer, offset, count);
    }

    public static int toInt(byte[] buffer, int offset, int count) {
        return LittleEndian.readInt(buffer, offset, count);
    }

    /** Writes the low count bytes of value at offset, least significant first. */
    public static void writeInt(int value, byte[] buffer, int offset, int count) {
        LittleEndian.writeInt(value, buffer, offset, count);
    }

    /** The four bytes of value, most significant first, as a sort key compares them. */
    public static byte[] intToBytes(int value) {
        byte[] bytes = new byte[4];
        ByteCodec.writeBe(value, bytes, 0, 4);
        return bytes;
    }

    /** The eight bytes of value, most significant first, as a sort key compares them. */
    public static byte[] longToBytes(long value) {
        byte[] bytes = new byte[8];
        ByteCodec.writeBe(value, bytes, 0, 8);
        return bytes;
    }
}
