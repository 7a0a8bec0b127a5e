package com.dorlafen.global;

/**
 * The kind byte of a chunk of a large-object file, as LobStore writes it: bit 0 a next chunk
 * follows, bits 1-2 the width of the size field less one, bits 4-5 the width of the free-space
 * field, bit 6 the first chunk of a chain, bit 7 its data compressed.
 */
public final class FlagBits {
    private FlagBits() {
    }

    public static boolean isFirst(byte kind) {
        return (kind & 0x40) != 0;
    }

    public static boolean isCompressed(byte kind) {
        return (kind & 0x80) != 0;
    }

    public static boolean hasNext(byte kind) {
        return (kind & 0x1) != 0;
    }

    public static int sizeFieldLength(byte kind) {
        return (kind >> 1) & 0x3;
    }

    public static int blankFieldLength(byte kind) {
        return (kind >> 4) & 0x3;
    }

    /** kind with the bit numbered bit set. */
    public static byte setBit(byte kind, int bit) {
        return (byte) (kind | (1 << bit));
    }

    /** How many bytes hold a size up to n. */
    public static int byteCount(int n) {
        return BitUtil.bytesForInt(n);
    }
}
