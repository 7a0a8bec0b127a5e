package com.valsalia.global;

import java.util.Arrays;

/**
 * Operations on byte arrays.
 */
public final class ByteArrays {
	private ByteArrays() {
	}

	public static void copyInto(byte[] source, byte[] dest, int offset) {
		System.arraycopy(source, 0, dest, offset, source.length);
	}

	public static byte[] copyOf(byte[] source, int offset, int length) {
		return Arrays.copyOfRange(source, offset, offset + length);
	}

	public static boolean equal(byte[] a, byte[] b) {
		return Arrays.equals(a, b);
	}

	/** Compares a[aOff, aOff+length) with b[bOff, bOff+length) as unsigned bytes. */
	public static int compare(byte[] a, int aOff, int length, byte[] b, int bOff, int bLength) {
		int n = Math.min(length, bLength);
		for (int i = 0; i < n; i++) {
			int c = (a[aOff + i] & 0xFF) - (b[bOff + i] & 0xFF);
			if (c != 0)
				return c;
		}
		return length - bLength;
	}

	public static void fill(byte[] bytes, int offset, byte value, int length) {
		Arrays.fill(bytes, offset, offset + length, value);
	}

	/** The index of the first b in bytes[offset, offset+length), or -1. */
	public static int indexOf(byte[] bytes, int offset, int length, byte b) {
		return ArraySearch.indexOf(bytes, offset, length, b);
	}

	public static void reverse(byte[] bytes, int offset, int length) {
		for (int i = offset, j = offset + length - 1; i < j; i++, j--) {
			byte t = bytes[i];
			bytes[i] = bytes[j];
			bytes[j] = t;
		}
	}

	public static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++)
			sb.append(Character.forDigit((bytes[i] >> 4) & 0xF, 16)).append(Character.forDigit(bytes[i] & 0xF, 16));
		return sb.toString().toUpperCase();
	}
}
