package com.valsalia.util;

public final class ArrayMover {
	private ArrayMover() {
	}

	/** Moves n bytes of data from one position to another; the ranges may overlap. */
	public static void move(byte[] data, int from, int to, int n) {
		if (n > 0)
			System.arraycopy(data, from, data, to, n);
	}
}
