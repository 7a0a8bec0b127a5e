package com.valsalia.buffer;

/**
 * Byte helpers of the file formats.
 */
public final class ByteUtil {

    private ByteUtil() {
    }

    /** The length bytes (at most 4) from offset as an int, least significant byte first. */
    public static int readInt(byte[] buffer, int offset, int length) {
        int value = 0;
        for (int i = length - 1; i >= 0; i--) {
            value = (value << 8) | (buffer[offset + i] & 0xFF);
        }
        return value;
    }
}
