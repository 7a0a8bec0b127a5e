package com.valsalia.global;

/**
 * Numbers in byte arrays. putInt, putLong, readInt and writeInt are little-endian, as in file
 * headers and records; intToBytes, longToBytes, toBytes and toInt are big-endian, so that index
 * keys compare as unsigned bytes in the order of their (sign-flipped) numbers.
 */
public final class ByteConverter {
    private ByteConverter() {
    }

    public static void putInt(int value, byte[] data, int off, int n) {
        ByteUtil.putInt(value, data, off, n);
    }

    public static void putLong(long value, byte[] data, int off, int n) {
        ByteUtil.putLong(value, data, off, n);
    }

    public static void writeInt(int value, byte[] data, int off, int n) {
        ByteUtil.putInt(value, data, off, n);
    }

    public static int readInt(byte[] data, int off, int n) {
        return ByteUtil.getInt(data, off, n);
    }

    public static byte[] intToBytes(int value) {
        return new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    public static byte[] longToBytes(long value) {
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++) {
            b[i] = (byte) (value >>> (56 - 8 * i));
        }
        return b;
    }

    public static byte[] toBytes(int value) {
        return intToBytes(value);
    }

    /** The big-endian int of the first four bytes. */
    public static int toInt(byte[] bytes) {
        return (bytes[0] & 0xff) << 24 | (bytes[1] & 0xff) << 16 | (bytes[2] & 0xff) << 8 | (bytes[3] & 0xff);
    }
}
