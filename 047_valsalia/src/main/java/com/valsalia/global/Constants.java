package com.valsalia.global;

/**
 * Shared immutable values: empty arrays and the boxed 0 and 1.
 */
public final class Constants {
	public static final byte[] EMPTY_BYTES = new byte[0];
	public static final char[] EMPTY_CHARS = new char[0];
	public static final Integer INTEGER_ZERO = Integer.valueOf(0);
	public static final Integer INTEGER_ONE = Integer.valueOf(1);

	private Constants() {
	}
}
