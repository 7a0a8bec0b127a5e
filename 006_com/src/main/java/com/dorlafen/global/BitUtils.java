package com.dorlafen.global;

/**
 * The type byte of a stored field: bits 0-1 the type (0 empty, 1 inline values, 2 located
 * elsewhere by offset and length), bits 2-4 the width of the first length field less one, bits 5-7
 * the width of the second less one; the file header's flag bits.
 */
public final class BitUtils {
	private BitUtils() {
	}

	public static int typeOf(byte b) {
		return b & 3;
	}

	public static int lengthBits(byte b) {
		return (b >> 2) & 7;
	}

	public static int secondLengthBits(byte b) {
		return (b >> 5) & 7;
	}

	public static int byteCount(int value) {
		return BlockFlags.byteCount(value & 0xffffffffL);
	}

	public static int longByteCount(long value) {
		return BlockFlags.byteCount(value);
	}

	public static boolean isFirstBitSet(byte b) {
		return (b & 1) != 0;
	}

	public static byte setBit(byte b, int bit) {
		return (byte) (b | (1 << bit));
	}

	public static byte clearBit(byte b, int bit) {
		return (byte) (b & ~(1 << bit));
	}
}
