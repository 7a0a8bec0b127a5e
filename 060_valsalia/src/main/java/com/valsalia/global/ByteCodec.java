package com.valsalia.global;

/**
 * Little-endian numbers in byte arrays under the name the encrypted-file header uses; the work is
 * ByteUtil's.
 */
public final class ByteCodec {
    private ByteCodec() {
    }

    public static int getInt(byte[] data, int off, int n) {
        return ByteUtil.getInt(data, off, n);
    }

    public static long getLong(byte[] data, int off, int n) {
        return ByteUtil.getLong(data, off, n);
    }

    public static void putInt(int value, byte[] data, int off, int n) {
        ByteUtil.putInt(value, data, off, n);
    }

    public static void putLong(long value, byte[] data, int off, int n) {
        ByteUtil.putLong(value, data, off, n);
    }
}
