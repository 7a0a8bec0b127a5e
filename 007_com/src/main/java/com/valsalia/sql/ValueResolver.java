package com.valsalia.sql;

import com.dorlafen.global.ColumnRef;

/**
 * Resolves a column reference to a value.
 */
public interface ValueResolver{
	/**
	 * Maps a column reference to its current value.
	 */
	public com.valsalia.country.Expression resolve(ColumnRef ref);
}
