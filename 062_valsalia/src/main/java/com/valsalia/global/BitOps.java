package com.valsalia.global;

/**
 * Bit sets kept in int arrays, 32 bits a word, bit i in word i / 32 at position i % 32.
 */
public final class BitOps {
    private BitOps() {
    }

    public static int getBit(int[] bits, int i) {
        return (bits[i >>> 5] >>> (i & 31)) & 1;
    }

    public static void setBit(int[] bits, int i) {
        bits[i >>> 5] |= 1 << (i & 31);
    }

    public static void clearBit(int[] bits, int i) {
        bits[i >>> 5] &= ~(1 << (i & 31));
    }

    public static int cardinality(int[] bits) {
        int n = 0;
        for (int w : bits)
            n += Integer.bitCount(w);
        return n;
    }

    /**
     * Adds the bits of b to a, as far as a reaches.
     */
    public static void or(int[] a, int[] b) {
        for (int i = 0; i < Math.min(a.length, b.length); i++)
            a[i] |= b[i];
    }

    public static int[] and(int[] a, int[] b) {
        int[] c = new int[Math.min(a.length, b.length)];
        for (int i = 0; i < c.length; i++)
            c[i] = a[i] & b[i];
        return c;
    }

    public static int[] xor(int[] a, int[] b) {
        int[] c = new int[Math.max(a.length, b.length)];
        for (int i = 0; i < c.length; i++)
            c[i] = (i < a.length ? a[i] : 0) ^ (i < b.length ? b[i] : 0);
        return c;
    }

    /**
     * Copies bit i of src into dest, so calling it for each index of a list leaves in dest the
     * bits of src at those indexes. An index beyond src is not set there and copies nothing.
     */
    public static void clearIndex(int[] dest, int[] src, int i) {
        int w = i >>> 5;
        if (i >= 0 && w < src.length && w < dest.length)
            dest[w] |= src[w] & (1 << (i & 31));
    }
}
