package com.valsalia.util;

import com.valsalia.d.LittleEndian;

/**
 * Little-endian integers of the NTX index pages.
 */
public final class ByteCodec {
    private ByteCodec() {
    }

    public static int readInt(byte[] bytes, int offset, int len) {
        return LittleEndian.readInt(bytes, offset, len);
    }

    public static void writeInt(int value, byte[] bytes, int offset, int len) {
        LittleEndian.writeInt(value, bytes, offset, len);
    }

    public static byte[] toBytes(int value) {
        return LittleEndian.toBytes(value);
    }
}
