package com.valsalia.sql;

/**
 * The cursor an index is searched with for the key values of a plan (AbstractTable's planner): the
 * key columns in order, their values and the index's compare mode. SingleTypeCursor takes one
 * operator for all the keys, MultiTypeCursor one a key.
 */
public abstract class IndexCursor {

	protected final int[] columns;

	protected final Object[] values;

	protected final int compareMode;

	protected IndexCursor(int[] columns, Object[] values, int compareMode) {
		this.columns = columns;
		this.values = values;
		this.compareMode = compareMode;
	}
}
