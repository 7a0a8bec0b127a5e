package com.valsalia.sql;

/**
 * The key values a condition searches an index with (BaseQuery.buildIndexOperand, AbstractTable's
 * planner): the key columns in order, their values and the index's type, which tells how it compares
 * them. RowBufferWriter (SingleTypeCursor) takes one operator for all the keys, MultiIndexKey
 * (MultiTypeCursor) one a key.
 */
public abstract class IndexKey {

	protected final int[] columns;

	protected final Object[] values;

	protected final int type;

	protected IndexKey(int[] columns, Object[] values, int type) {
		this.columns = columns;
		this.values = values;
		this.type = type;
	}
}
