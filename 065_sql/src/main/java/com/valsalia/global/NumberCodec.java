package com.valsalia.global;

/**
 * Big-endian integers of the FPT memo header.
 */
public final class NumberCodec {
    private NumberCodec() {
    }

    public static int readInt(byte[] bytes, int offset, int len) {
        return BigEndianFormat.readInt(bytes, offset, len);
    }

    public static void writeInt(int value, byte[] bytes, int offset, int len) {
        BigEndianFormat.writeInt(value, bytes, offset, len);
    }
}
