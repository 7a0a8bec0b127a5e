package com.valsalia.global;

/**
 * Bit sets kept in int arrays, 32 bits an element, bit 0 the lowest bit of element 0.
 */
public final class BitUtil {

    private BitUtil() {
    }

    /**
     * 1 when the bit is set, else 0; a position past the array reads 0.
     */
    public static int getBit(int[] bits, int position) {
        int index = position >>> 5;
        if (position < 0 || index >= bits.length) {
            return 0;
        }
        return (bits[index] >>> (position & 31)) & 1;
    }
}
