package com.valsalia.global;

/**
 * Big-endian pointers after the keys of IDX index nodes.
 */
public final class IntBytes {
    private IntBytes() {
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
