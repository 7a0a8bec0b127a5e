package com.valsalia.global;

/**
 * Byte array comparisons used on file buffers.
 */
public class ByteArrays {
    /**
     * Compares len bytes of buffer from offset with the first len bytes of other, unsigned:
     * 0 when they are the same, else the difference of the first bytes that differ.
     */
    public static int compare(byte[] buffer, int offset, int len, byte[] other) {
        for (int i = 0; i < len; i++) {
            int d = (buffer[offset + i] & 0xff) - (other[i] & 0xff);
            if (d != 0) return d;
        }
        return 0;
    }
}
