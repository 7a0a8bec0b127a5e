package com.valsalia.sql;

/**
 * Definition of one index key, as CREATE INDEX, a constraint or a temporary index gives it: its
 * kind (1 plain, 2 and 3 the unique and primary kinds), the key expression and its display text
 * (name), one descending flag per key part, the index name (value) and its order.
 */
public class TempIndexInfo {
	protected int kind;
	protected boolean[] flags;
	protected Object expression;
	protected String name;
	protected Object value;
	protected int order;
	protected int dataType;
	protected String tableName;
	protected Object keyFields;
	protected Object filterExpression;

	protected void setValue(Object value) {
		this.value = value;
	}

	protected void copyFrom(TempIndexInfo other) {
		kind = other.kind;
		flags = other.flags;
		expression = other.expression;
		name = other.name;
		value = other.value;
		order = other.order;
		dataType = other.dataType;
		tableName = other.tableName;
		keyFields = other.keyFields;
		filterExpression = other.filterExpression;
	}
}
