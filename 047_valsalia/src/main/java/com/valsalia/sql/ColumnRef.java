package com.valsalia.sql;

/**
 * A column as a data source reads its values (CachedCursor.getCachedValue): its index in a row.
 * Written from CachedCursor.
 */
public class ColumnRef {
	public final int index;

	public ColumnRef(int index) {
		this.index = index;
	}
}
