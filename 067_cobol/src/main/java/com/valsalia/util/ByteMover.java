package com.valsalia.util;

/**
 * Moves bytes inside one array.
 */
public final class ByteMover {
	private ByteMover() {
	}

	public static void move(byte[] data, int from, int to, int length) {
		System.arraycopy(data, from, data, to, length);
	}
}
