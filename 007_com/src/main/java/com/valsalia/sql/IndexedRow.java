package com.valsalia.sql;

import com.dorlafen.global.DataRow;

/**
 * Holds row values and column type codes as public arrays; values starts as null.
 */
public abstract class IndexedRow implements DataRow {
	public int[] columnTypes;
	public Object[] values = null;

	/** Appends the row's key text (its cache key). */
	public abstract StringBuffer appendTo(StringBuffer buffer);
}
