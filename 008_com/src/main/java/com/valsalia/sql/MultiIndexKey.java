package com.valsalia.sql;

/** Key values that search an index with an operator of their own for each key (BaseQuery, AbstractTable's planner). */
public class MultiIndexKey extends IndexKey {

	protected final int[] operators;

	public MultiIndexKey(int[] operators, int[] columns, Object[] values, int type) {
		super(columns, values, type);
		this.operators = operators;
	}
}
