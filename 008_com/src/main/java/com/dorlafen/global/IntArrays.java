package com.dorlafen.global;

/**
 * Lookups in int arrays.
 */
public final class IntArrays {
    private IntArrays() {
    }

    /** 1 when value is one of values, else 0. */
    public static int lookup(int[] values, long value) {
        for (int v : values) {
            if (v == value) {
                return 1;
            }
        }
        return 0;
    }

    /** The bit at the given index of words (bit i lives in word i>>>5): 1 or 0. */
    public static int getBit(int[] words, long bit) {
        return (words[(int) (bit >>> 5)] >>> (int) (bit & 31)) & 1;
    }

    /** The bytes that hold a block length up to the given one (at least one). */
    public static int headerSizeFor(int length) {
        int size = 1;
        while ((length >>>= 8) > 0) {
            size++;
        }
        return size;
    }

    /** The code byte with the given bit set. */
    public static byte setBit(byte code, int bit) {
        return (byte) (code | 1 << bit);
    }

    /*
     * A block's code byte in a large-object file: bit 0 a next block follows, bits 1-3 the width
     * of its length field less one, bits 4-5 the width of its free-space counter, bit 6 the first
     * block of a value, bit 7 compressed data.
     */

    public static boolean hasNext(byte code) {
        return (code & 1) != 0;
    }

    public static int sizeOfField(byte code) {
        return code >> 1 & 7;
    }

    public static int countOf(byte code) {
        return code >> 4 & 3;
    }

    public static boolean hasFlagSet(byte code) {
        return (code & 0x40) != 0;
    }

    public static boolean isDirty(byte code) {
        return (code & 0x80) != 0;
    }

    /** The bytes that hold the value (at least one). */
    public static int sizeOfLong(long value) {
        int size = 1;
        while ((value >>>= 8) > 0) {
            size++;
        }
        return size;
    }

    /** The code byte with the given bit cleared. */
    public static byte clearBit(byte code, int bit) {
        return (byte) (code & ~(1 << bit));
    }

    /*
     * A large-object file's header flag (byte 64): bit 0 the records keep no bitmap. A record's
     * flag byte: bits 0-1 its type, bits 2-4 the width of its length field less one, bits 5-7 the
     * width of its offset less one.
     */

    public static boolean flagsOf(byte flag) {
        return (flag & 1) != 0;
    }

    public static int typeOf(byte flag) {
        return flag & 3;
    }

    public static int sizeFieldOf(byte flag) {
        return flag >> 2 & 7;
    }

    public static int offsetSizeOf(byte flag) {
        return flag >> 5 & 7;
    }
}
