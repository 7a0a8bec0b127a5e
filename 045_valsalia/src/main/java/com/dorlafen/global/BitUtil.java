package com.dorlafen.global;

/** Bits held in int words, bit 0 the lowest bit of word 0. */
public final class BitUtil {
    private BitUtil() {
    }

    /** Bit position of words: 1 or 0. */
    public static int getBit(int[] words, int position) {
        return (words[position >>> 5] >>> (position & 31)) & 1;
    }
}
