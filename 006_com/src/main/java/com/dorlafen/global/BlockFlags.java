package com.dorlafen.global;

/**
 * The flag byte at the head of a large-object block: bit 0 a following block, bits 1-3 the width
 * of the block-size field less one, bits 4-5 the width of the spare-length field, bit 6 the first
 * block of a value, bit 7 a compressed value.
 */
public final class BlockFlags {
	private BlockFlags() {
	}

	public static boolean hasNext(byte flags) {
		return (flags & 1) != 0;
	}

	public static int getSizeCode(byte flags) {
		return (flags >> 1) & 7;
	}

	public static int getSpareLength(byte flags) {
		return (flags >> 4) & 3;
	}

	public static boolean isChainStart(byte flags) {
		return (flags & 0x40) != 0;
	}

	public static boolean isCompressed(byte flags) {
		return (flags & 0x80) != 0;
	}

	public static byte setBit(byte flags, int bit) {
		return (byte) (flags | (1 << bit));
	}

	/** The bytes a field needs to hold the value: 1 up to 255, 2 up to 65535, and so on. */
	public static int byteCount(long value) {
		int n = 1;
		while (n < 8 && (value >>> (8 * n)) != 0) {
			n++;
		}
		return n;
	}
}
