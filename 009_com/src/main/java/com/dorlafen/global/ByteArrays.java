package com.dorlafen.global;

/**
 * Searches in byte arrays.
 */
public final class ByteArrays {
    private ByteArrays() {
    }

    /** The first index in [from, to) where pattern begins, or -1. */
    public static int indexOf(byte[] data, int from, int to, byte[] pattern) {
        outer:
        for (int i = from; i <= to - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }
}
