package com.valsalia.util;

/**
 * Names joined into one, as an index names its key columns (ParameterSet.buildKeyIndex). Written
 * from that caller.
 */
public final class NameUtil {
	private NameUtil() {
	}

	/** The names in order, separated by commas: {"t.A", "t.B"} gives "t.A,t.B". */
	public static String concat(String[] names) {
		return String.join(",", names);
	}
}
