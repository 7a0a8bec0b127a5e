package com.dorlafen.global;

/**
 * The flag byte of a LOB block: bit 0 a following block, bits 1-3 the size field's width minus
 * one, bits 4-5 the prefix width, bit 6 the head block, bit 7 compressed data. A byte of all ones
 * is a block whose write never finished.
 */
public final class LobCodec {
    private LobCodec() {
    }

    /** The width of a size field for blocks of SIZE bytes. */
    public static int capacityFor(int size) {
        return BitUtil.byteCount(size);
    }

    public static boolean hasNextBlock(byte flag) {
        return (flag & 1) != 0 && !isDirty(flag);
    }

    public static int getChainCount(byte flag) {
        return (flag >> 1) & 7;
    }

    public static int getPrefixLength(byte flag) {
        return (flag >> 4) & 3;
    }

    public static boolean isFinal(byte flag) {
        return (flag & 0x40) != 0;
    }

    public static boolean isDirty(byte flag) {
        return (flag & 0xFF) == 0xFF;
    }

    public static byte setFlag(byte flag, int bit) {
        return (byte) (flag | (1 << bit));
    }
}
