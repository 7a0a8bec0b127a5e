package com.dorlafen.global;

/**
 * Little-endian int fields of the file formats.
 */
public final class ByteCodec {

    private ByteCodec() {
    }

    public static int toUnsigned(byte b) {
        return b & 0xff;
    }

    /** Reads count bytes (at most 4) at offset, least significant first. */
    public static int readInt(byte[] buffer, int offset, int count) {
        int value = 0;
        for (int i = count - 1; i >= 0; i--) {
            value = (value << 8) | (buffer[offset + i] & 0xff);
        }
        return value;
    }

    /** Writes the low count bytes of value at offset, least significant first. */
    public static void writeInt(int value, byte[] buffer, int offset, int count) {
        for (int i = 0; i < count; i++) {
            buffer[offset + i] = (byte) (value >>> (8 * i));
        }
    }
}
