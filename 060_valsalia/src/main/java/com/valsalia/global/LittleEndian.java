package com.valsalia.global;

/**
 * The compound-file and BIFF readers' name for little-endian numbers in byte arrays; the work is
 * ByteUtil's.
 */
public final class LittleEndian {
    private LittleEndian() {
    }

    public static int get(byte[] data, int off, int n) {
        return ByteUtil.getInt(data, off, n);
    }

    public static int getInt(byte[] data, int off, int n) {
        return ByteUtil.getInt(data, off, n);
    }

    public static void put(int value, byte[] data, int off, int n) {
        ByteUtil.putInt(value, data, off, n);
    }

    public static void putInt(int value, byte[] data, int off, int n) {
        ByteUtil.putInt(value, data, off, n);
    }

    public static void putLong(long value, byte[] data, int off, int n) {
        ByteUtil.putLong(value, data, off, n);
    }
}
