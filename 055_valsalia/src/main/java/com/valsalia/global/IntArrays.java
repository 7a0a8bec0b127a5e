package com.valsalia.global;

/**
 * Reads and writes the bits of flag arrays and bytes.
 */
public final class IntArrays {
    private IntArrays() {
    }

    /** The value at index, 0 past the end of the array. */
    public static int valueAt(int[] values, int index) {
        return index >= 0 && index < values.length ? values[index] : 0;
    }

    /** Bit index of a bitmap held 32 bits an int, lowest bit first: 1 or 0. */
    public static int getBit(int[] bits, int index) {
        return (bits[index >>> 5] >>> (index & 31)) & 1;
    }

    /** Bit index (0 the lowest) of b: 1 or 0. */
    public static byte getBit(byte b, int index) {
        return (byte) ((b >>> index) & 1);
    }

    public static byte setBit(byte b, int index) {
        return (byte) (b | (1 << index));
    }

    public static byte clearBit(byte b, int index) {
        return (byte) (b & ~(1 << index));
    }
}
