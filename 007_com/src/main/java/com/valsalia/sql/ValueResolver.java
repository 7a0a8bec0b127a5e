package com.valsalia.sql;

import com.dorlafen.eval.Value;
import com.dorlafen.global.ColumnRef;

/**
 * Resolves a column reference to a value.
 */
public interface ValueResolver{
	/**
	 * Maps a column reference to its current value.
	 */
	public Value resolve(ColumnRef ref);
}
