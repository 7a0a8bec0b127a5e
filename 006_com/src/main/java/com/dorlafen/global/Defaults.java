package com.dorlafen.global;

/**
 * Values a query plan takes by default. EMPTY_VALUE is the row cap ColumnKeys gives a subquery
 * of kind 1082 (a number there caps the subquery's rows): one row, as the sibling release caps
 * it (005 CacheUtil).
 */
public final class Defaults {
	private Defaults() {
	}

	public static final Integer EMPTY_VALUE = Integer.valueOf(1);
}
