package com.valsalia.global;

/**
 * Loads the packed short tables of the SQL parser. This release stores every such table as an
 * empty string: an empty string gives one empty table, and packed tables are not read.
 */
public final class CodeTableLoader {
	private CodeTableLoader() {
	}

	public static short[][] loadCodeTables(String packed) {
		if (packed.length() != 0)
			throw new IllegalArgumentException("packed parser tables are not read by this release");
		return new short[][] { new short[0] };
	}
}
