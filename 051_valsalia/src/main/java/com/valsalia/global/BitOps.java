package com.valsalia.global;

/**
 * Bit operations on int-word bit arrays; bit n is bit (n & 31) of word n >>> 5. Indices past the
 * array throw ArrayIndexOutOfBoundsException.
 */
final class BitOps {

    private BitOps() {
    }

    static int get(int[] words, int n) {
        return (words[n >>> 5] >>> (n & 31)) & 1;
    }

    static void set(int[] words, int n) {
        words[n >>> 5] |= 1 << (n & 31);
    }

    static void clear(int[] words, int n) {
        words[n >>> 5] &= ~(1 << (n & 31));
    }

    static int cardinality(int[] words) {
        int c = 0;
        for (int w : words)
            c += Integer.bitCount(w);
        return c;
    }

    /** ORs src into dst, as far as dst reaches. */
    static void or(int[] dst, int[] src) {
        int n = Math.min(dst.length, src.length);
        for (int i = 0; i < n; i++)
            dst[i] |= src[i];
    }

    static int[] intersect(int[] a, int[] b) {
        int[] r = new int[Math.min(a.length, b.length)];
        for (int i = 0; i < r.length; i++)
            r[i] = a[i] & b[i];
        return r;
    }

    static int[] union(int[] a, int[] b) {
        int[] r = new int[Math.max(a.length, b.length)];
        for (int i = 0; i < r.length; i++)
            r[i] = (i < a.length ? a[i] : 0) | (i < b.length ? b[i] : 0);
        return r;
    }

    /** Copies bit n of src into dst. */
    static void mapBit(int[] dst, int[] src, int n) {
        if (n >= 0 && (n >>> 5) < src.length && get(src, n) == 1)
            set(dst, n);
    }
}
