package com.valsalia.global;

/**
 * Bit tests on the 32-bit words of an IntBitmap.
 */
public final class BitmapUtil {
    private BitmapUtil() {
    }

    /** 1 when the bit is set in the words, else 0. */
    public static int contains(int[] words, int bit) {
        int w = bit >>> 5;
        return w < words.length && (words[w] & (1 << (bit & 31))) != 0 ? 1 : 0;
    }
}
