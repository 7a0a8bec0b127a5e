package com.valsalia.global;

/**
 * Puts numbers into byte buffers in the byte orders the file formats use.
 */
public class ByteConverter {
    /** Writes the low len bytes of value at offset, most significant first. */
    public static void putInt(int value, byte[] buffer, int offset, int len) {
        for (int i = len - 1; i >= 0; i--) {
            buffer[offset + i] = (byte) value;
            value >>>= 8;
        }
    }

    /** Writes the low len bytes of value at offset, least significant first. */
    public static void putIntLittleEndian(int value, byte[] buffer, int offset, int len) {
        for (int i = 0; i < len; i++) {
            buffer[offset + i] = (byte) value;
            value >>>= 8;
        }
    }
}
