package com.dorlafen.global;

/**
 * Bits of flag bytes and bit sets. A record's type byte holds the type in bits 0-1, a first
 * width minus one in bits 2-4 and a second width minus one in bits 5-7.
 */
public final class BitUtil {
    private BitUtil() {
    }

    public static int typeOf(byte b) {
        return b & 3;
    }

    public static int firstLength(byte b) {
        return (b >> 2) & 7;
    }

    public static int secondLength(byte b) {
        return (b >> 5) & 7;
    }

    /** The bytes an unsigned int needs, 1 to 4. */
    public static int byteCount(int v) {
        int n = 1;
        while (n < 4 && (v >>> (8 * n)) != 0) {
            n++;
        }
        return n;
    }

    /** The bytes an unsigned long needs, 1 to 8. */
    public static int longByteCount(long v) {
        int n = 1;
        while (n < 8 && (v >>> (8 * n)) != 0) {
            n++;
        }
        return n;
    }

    /** The bit as 0 or 1. */
    public static byte getBit(byte b, int bit) {
        return (byte) ((b >> bit) & 1);
    }

    public static byte setBit(byte b, int bit) {
        return (byte) (b | (1 << bit));
    }

    public static byte clearBit(byte b, int bit) {
        return (byte) (b & ~(1 << bit));
    }

    /** Bit 0 of a flag byte. */
    public static boolean isFlagSet(byte b) {
        return (b & 1) != 0;
    }

    /** Bit N of the bit array as 0 or 1. */
    public static int getBit(int[] bits, int n) {
        return (bits[n >>> 5] >>> (n & 31)) & 1;
    }

    public static int getBit(int[] bits, long n) {
        return (bits[(int) (n >>> 5)] >>> (int) (n & 31)) & 1;
    }
}
