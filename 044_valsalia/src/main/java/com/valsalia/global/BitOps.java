package com.valsalia.global;

/**
 * Bit operations on bitmaps kept in int words, bit i in word i / 32 at position i % 32.
 */
public final class BitOps {
    private BitOps() {
    }

    public static final int getBit(int[] words, int index) {
        return (words[index >>> 5] >>> (index & 31)) & 1;
    }

    public static final void setBit(int[] words, int index) {
        words[index >>> 5] |= 1 << (index & 31);
    }

    public static final void clearBit(int[] words, int index) {
        words[index >>> 5] &= ~(1 << (index & 31));
    }

    public static final int countBits(int[] words) {
        int count = 0;
        for (int i = 0; i < words.length; i++) {
            count += Integer.bitCount(words[i]);
        }
        return count;
    }

    /** ORs source into target over the words both have. */
    public static final void orInto(int[] target, int[] source) {
        int n = Math.min(target.length, source.length);
        for (int i = 0; i < n; i++) {
            target[i] |= source[i];
        }
    }

    /** The words set in both, as long as the shorter one. */
    public static final int[] and(int[] left, int[] right) {
        int[] result = new int[Math.min(left.length, right.length)];
        for (int i = 0; i < result.length; i++) {
            result[i] = left[i] & right[i];
        }
        return result;
    }

    /** The words set in either, as long as the longer one. */
    public static final int[] or(int[] left, int[] right) {
        int[] result = new int[Math.max(left.length, right.length)];
        for (int i = 0; i < result.length; i++) {
            int l = i < left.length ? left[i] : 0;
            int r = i < right.length ? right[i] : 0;
            result[i] = l | r;
        }
        return result;
    }

    /** Sets the index's bit in target when it is set in source. */
    public static final void remapBit(int[] target, int[] source, int index) {
        if ((index >>> 5) < source.length && getBit(source, index) == 1) {
            setBit(target, index);
        }
    }
}
