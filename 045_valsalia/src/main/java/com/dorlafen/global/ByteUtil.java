package com.dorlafen.global;

/**
 * Byte helpers of the file formats; the little-endian reads are ByteCodec's.
 */
public final class ByteUtil {

    private ByteUtil() {
    }

    public static int toUnsigned(byte b) {
        return ByteCodec.toUnsigned(b);
    }

    public static int readUnsigned(byte[] buffer, int offset, int count) {
        return ByteCodec.readInt(buffer, offset, count);
    }

    /** The int of count bytes (at most 4) at offset, least significant first. */
    public static int toInt(byte[] buffer, int offset, int count) {
        return ByteCodec.readInt(buffer, offset, count);
    }
}
