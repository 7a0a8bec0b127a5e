package com.valsalia.global;

/** Bits kept in int words, bit i in word i / 32. */
public final class BitArrays {
    private BitArrays() {
    }

    /** 1 when bit pos is set, else 0 (also past the last word). */
    public static int bitAt(int[] words, int pos) {
        int w = pos >>> 5;
        return w < words.length ? (words[w] >>> (pos & 31)) & 1 : 0;
    }
}
