package com.dorlafen.global;

/**
 * The kind byte of a chunk of a large-object file: bit 0 first chunk, bit 1 compressed, bit 2 a
 * next chunk follows, bits 3-4 the width of the size field less one, bits 5-6 the width of the
 * free-space field.
 */
public final class FlagBits {
    private FlagBits() {
    }

    public static boolean isFirst(byte kind) {
        return (kind & 0x1) != 0;
    }

    public static boolean isCompressed(byte kind) {
        return (kind & 0x2) != 0;
    }

    public static boolean hasNext(byte kind) {
        return (kind & 0x4) != 0;
    }

    public static int sizeFieldLength(byte kind) {
        return (kind >> 3) & 0x3;
    }

    public static int blankFieldLength(byte kind) {
        return (kind >> 5) & 0x3;
    }

    public static byte setBit(byte kind, int bits) {
        return (byte) (kind | bits);
    }

    /** How many bytes hold a size up to n. */
    public static int byteCount(int n) {
        return BitUtil.bytesForInt(n);
    }
}
