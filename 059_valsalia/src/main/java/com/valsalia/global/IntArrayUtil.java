package com.valsalia.global;

/**
 * Bit helpers over int arrays (bit i is word i/32, bit i%32).
 */
public class IntArrayUtil {

    /** 1 when bit i is set, else 0 (also past the array's end). */
    public static int bitAt(int[] words, int i) {
        int w = i >>> 5;
        if (w >= words.length) {
            return 0;
        }
        return (words[w] >>> (i & 31)) & 1;
    }
}
