package com.valsalia.global;

/**
 * Little-endian integers inside byte arrays, as the database file stores them.
 */
public final class ByteArrays {
    private ByteArrays() {
    }

    /**
     * The unsigned value of length bytes (1 to 4) at offset, least significant first.
     */
    public static int readInt(byte[] data, int offset, int length) {
        int value = 0;
        for (int i = length - 1; i >= 0; i--) {
            value = (value << 8) | (data[offset + i] & 0xff);
        }
        return value;
    }

    public static void writeInt(int value, byte[] data, int offset, int length) {
        for (int i = 0; i < length; i++) {
            data[offset + i] = (byte) (value >>> (8 * i));
        }
    }

    public static long readLong(byte[] data, int offset, int length) {
        long value = 0;
        for (int i = length - 1; i >= 0; i--) {
            value = (value << 8) | (data[offset + i] & 0xffL);
        }
        return value;
    }

    public static void writeLong(long value, byte[] data, int offset, int length) {
        for (int i = 0; i < length; i++) {
            data[offset + i] = (byte) (value >>> (8 * i));
        }
    }

    public static int unsignedByte(byte b) {
        return b & 0xff;
    }
}
