package com.valsalia.sql;

/** Key values that search an index with one operator for all the keys (BaseQuery, AbstractTable's planner). */
public class RowBufferWriter extends IndexKey {

	protected final int operator;

	public RowBufferWriter(int operator, int[] columns, Object[] values, int type) {
		super(columns, values, type);
		this.operator = operator;
	}
}
