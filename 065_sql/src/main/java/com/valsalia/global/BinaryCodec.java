package com.valsalia.global;

/**
 * Big-endian integers of the CDX tag header counter and of the binary index pages.
 */
public final class BinaryCodec {
    private BinaryCodec() {
    }

    public static int readInt(byte[] bytes, int offset, int len) {
        return BigEndianFormat.readInt(bytes, offset, len);
    }

    public static void writeInt(int value, byte[] bytes, int offset, int len) {
        BigEndianFormat.writeInt(value, bytes, offset, len);
    }

    public static byte[] toBytes(int value) {
        return BigEndianFormat.intToBytes(value);
    }
}
