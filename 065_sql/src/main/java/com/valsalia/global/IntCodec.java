package com.valsalia.global;

/**
 * Big-endian record numbers and child pointers of CDX interior nodes.
 */
public final class IntCodec {
    private IntCodec() {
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
