package com.valsalia.global;

/**
 * Boxes ints.
 */
public final class IntegerCache {
	private IntegerCache() {
	}

	public static Integer valueOf(int value) {
		return Integer.valueOf(value);
	}
}
