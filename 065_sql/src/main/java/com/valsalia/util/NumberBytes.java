package com.valsalia.util;

import com.valsalia.d.LittleEndian;

/**
 * Little-endian integers of the NDX index pages.
 */
public final class NumberBytes {
    private NumberBytes() {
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

    /**
     * Moves len bytes within one array from position from to position to; the ranges may overlap.
     */
    public static void move(byte[] bytes, int from, int to, int len) {
        System.arraycopy(bytes, from, bytes, to, len);
    }
}
