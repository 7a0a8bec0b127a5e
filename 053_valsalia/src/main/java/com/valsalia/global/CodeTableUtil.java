package com.valsalia.global;

/**
 * Loads the code tables CodeTables keeps in strings: the same packing as the grammar tables
 * (TableUnpacker), which this release leaves empty.
 */
public final class CodeTableUtil {
	private CodeTableUtil() {
	}

	public static short[][] loadCodeTables(String packed) {
		return TableUnpacker.unpack(packed);
	}
}
