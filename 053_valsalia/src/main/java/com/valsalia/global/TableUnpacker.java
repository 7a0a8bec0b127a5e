package com.valsalia.global;

/**
 * Unpacks the grammar tables ExpressionParser keeps in strings. This release's tables are empty
 * strings: they hold no rows, and a parser built on them stops at its first token. No other
 * packing is read here.
 */
public final class TableUnpacker {
	private TableUnpacker() {
	}

	public static short[][] unpack(String packed) {
		if (packed.length() != 0)
			throw new IllegalArgumentException("This release reads no packed grammar tables");
		return new short[0][];
	}
}
