package com.valsalia.sql;

/**
 * Kinds of index keys: type 1 is looked up by equality; type 2 (bit 2) keeps its keys in order.
 */
public final class ColumnTypes {
	private ColumnTypes() {
	}

	/** Whether keys of this type are only looked up by equality, so a hash serves them. */
	public static boolean isVariable(int type) {
		return (type & 2) == 0;
	}
}
