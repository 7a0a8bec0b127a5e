package com.valsalia.global;

/**
 * Loads the code tables kept in strings. This release's tables are empty strings: they hold no
 * tables. No other packing is read here.
 */
public final class CodeTableUtil {
	private CodeTableUtil() {
	}

	public static short[][] loadCodeTables(String packed) {
		if (packed.length() != 0)
			throw new IllegalArgumentException("This release reads no packed code tables");
		return new short[0][];
	}
}
