package com.dorlafen.global;

/** Bit fields of flag bytes and bit sets. */
public final class BitUtil {
    private BitUtil() {
    }

    /** How many bytes hold value (1 to 4). */
    public static int bytesForInt(int value) {
        if ((value & 0xffffff00) == 0) {
            return 1;
        }
        if ((value & 0xffff0000) == 0) {
            return 2;
        }
        if ((value & 0xff000000) == 0) {
            return 3;
        }
        return 4;
    }

    /** How many bytes hold value (1 to 8). */
    public static int bytesForLong(long value) {
        int n = 1;
        while (n < 8 && (value >>> (n * 8)) != 0) {
            n++;
        }
        return n;
    }

    public static byte setBit(byte b, int bit) {
        return (byte) (b | (1 << bit));
    }

    public static byte clearBit(byte b, int bit) {
        return (byte) (b & ~(1 << bit));
    }

    /** Bit n (0-7) of a flag byte, as 0 or 1. */
    public static byte getBit(byte b, int bit) {
        return (byte) ((b >> bit) & 1);
    }

    public static boolean isLowBitSet(byte b) {
        return (b & 1) != 0;
    }

    /** Bits 0-1 of a type byte: the layout. */
    public static int lowBits(byte b) {
        return b & 0x3;
    }

    /** Bits 2-4 of a type byte: the first width less one, as LobStorage writes it from bit 2. */
    public static int midBits(byte b) {
        return (b >> 2) & 0x7;
    }

    /** Bits 5-7 of a type byte. */
    public static int highBits(byte b) {
        return (b >> 5) & 0x7;
    }

    /** Bit n of a set held in ints, as 0 or 1. */
    public static int getBit(int[] bits, long n) {
        int word = (int) (n >>> 5);
        return word < bits.length && (bits[word] & (1 << (n & 31))) != 0 ? 1 : 0;
    }

    public static int getBit(int[] bits, int n) {
        return getBit(bits, (long) n);
    }
}
