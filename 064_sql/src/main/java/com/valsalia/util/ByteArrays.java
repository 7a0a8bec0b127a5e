package com.valsalia.util;

/**
 * Operations on byte arrays: slices, copies, comparison and zero-terminated strings.
 */
public final class ByteArrays {
	private ByteArrays() {
	}

	/** length bytes of b from offset, as a new array. */
	public static byte[] slice(byte[] b, int offset, int length) {
		byte[] r = new byte[length];
		System.arraycopy(b, offset, r, 0, length);
		return r;
	}

	/** length bytes of b from offset in an array of newLength bytes (zero-padded or cut). */
	public static byte[] copyOf(byte[] b, int offset, int length, int newLength) {
		byte[] r = new byte[newLength];
		System.arraycopy(b, offset, r, 0, Math.min(length, newLength));
		return r;
	}

	/** The bytes of b from offset to end, in an array of newLength bytes. */
	public static byte[] resize(byte[] b, int offset, int end, int newLength) {
		return copyOf(b, offset, end - offset, newLength);
	}

	public static void copy(byte[] src, int srcOffset, byte[] dst, int dstOffset, int length) {
		System.arraycopy(src, srcOffset, dst, dstOffset, length);
	}

	/** Copies all of src into dst at offset. */
	public static void copyInto(byte[] src, byte[] dst, int offset) {
		System.arraycopy(src, 0, dst, offset, src.length);
	}

	/** Moves length bytes within b from one offset to another; the ranges may overlap. */
	public static void move(byte[] b, int from, int to, int length) {
		if (length > 0) {
			System.arraycopy(b, from, b, to, length);
		}
	}

	public static void clear(byte[] b, int offset, int length) {
		java.util.Arrays.fill(b, offset, offset + length, (byte) 0);
	}

	/** The bytes from offset up to the terminator or at most length bytes. */
	public static byte[] readUntil(byte[] b, int offset, int length, byte terminator) {
		int end = indexOf(b, offset, Math.min(length, b.length - offset), terminator);
		if (end < 0) {
			end = Math.min(offset + length, b.length);
		}
		return slice(b, offset, end - offset);
	}

	/** Position of the first value within length bytes from offset, or -1. */
	public static int indexOf(byte[] b, int offset, int length, byte value) {
		for (int i = offset; i < offset + length && i < b.length; i++) {
			if (b[i] == value) {
				return i;
			}
		}
		return -1;
	}

	public static boolean sameBytes(byte[] a, byte[] b) {
		return java.util.Arrays.equals(a, b);
	}

	/** Compares the bytes unsigned, then the lengths: negative, 0 or positive. */
	public static int compare(byte[] a, int aOffset, int aLength, byte[] b, int bOffset, int bLength) {
		int n = Math.min(aLength, bLength);
		for (int i = 0; i < n; i++) {
			int d = (a[aOffset + i] & 0xff) - (b[bOffset + i] & 0xff);
			if (d != 0) {
				return d;
			}
		}
		return aLength - bLength;
	}
}
