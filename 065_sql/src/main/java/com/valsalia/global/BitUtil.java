package com.valsalia.global;

/**
 * Bits of a byte, bit 0 the lowest.
 */
public final class BitUtil {
    private BitUtil() {
    }

    public static byte getBit(byte b, int bit) {
        return (byte) ((b >> bit) & 1);
    }

    public static byte setBit(byte b, int bit) {
        return (byte) (b | (1 << bit));
    }

    public static byte clearBit(byte b, int bit) {
        return (byte) (b & ~(1 << bit));
    }
}
