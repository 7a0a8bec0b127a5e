package com.valsalia.util;

import com.valsalia.d.LittleEndian;

/**
 * Little-endian integers of the binary index page headers.
 */
public final class ByteFormat {
    private ByteFormat() {
    }

    public static int getInt(byte[] bytes, int offset, int len) {
        return LittleEndian.readInt(bytes, offset, len);
    }

    public static void putInt(int value, byte[] bytes, int offset, int len) {
        LittleEndian.writeInt(value, bytes, offset, len);
    }

    public static byte[] intBytes(int value) {
        return LittleEndian.toBytes(value);
    }

    /**
     * Moves len bytes within one array from position from to position to; the ranges may overlap.
     */
    public static void moveBytes(byte[] bytes, int from, int to, int len) {
        System.arraycopy(bytes, from, bytes, to, len);
    }
}
