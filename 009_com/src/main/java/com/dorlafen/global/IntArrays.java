package com.dorlafen.global;

/**
 * Bit sets packed 32 bits to an int word: bit i is bit (i & 31) of word i >>> 5. An index past the
 * words throws ArrayIndexOutOfBoundsException, which LongBitSet reads as a call to grow.
 */
public final class IntArrays {
    private IntArrays() {
    }

    /** 1 where the bit is set, else 0. */
    public static int testBit(int[] words, long index) {
        return (words[(int) (index >>> 5)] >>> (int) (index & 31)) & 1;
    }

    public static void setBit(int[] words, long index) {
        words[(int) (index >>> 5)] |= 1 << (int) (index & 31);
    }

    public static void clearBit(int[] words, long index) {
        words[(int) (index >>> 5)] &= ~(1 << (int) (index & 31));
    }

    public static long bitCount(int[] words) {
        long count = 0;
        for (int word : words)
            count += Integer.bitCount(word);
        return count;
    }

    /** ORs src into dst, as far as dst goes. */
    public static void orInto(int[] dst, int[] src) {
        for (int i = 0; i < dst.length && i < src.length; i++)
            dst[i] |= src[i];
    }

    /** The bits set in both, as long as the shorter. */
    public static int[] andArrays(int[] a, int[] b) {
        int[] result = new int[Math.min(a.length, b.length)];
        for (int i = 0; i < result.length; i++)
            result[i] = a[i] & b[i];
        return result;
    }

    /** The bits set in either, as long as the longer. */
    public static int[] orArrays(int[] a, int[] b) {
        int[] result = new int[Math.max(a.length, b.length)];
        for (int i = 0; i < result.length; i++)
            result[i] = (i < a.length ? a[i] : 0) | (i < b.length ? b[i] : 0);
        return result;
    }

    /** ORs into result the word of words that holds the bit index. */
    public static void unionWord(int[] result, int[] words, long index) {
        int w = (int) (index >>> 5);
        if (index >= 0 && w < result.length && w < words.length)
            result[w] |= words[w];
    }
}
