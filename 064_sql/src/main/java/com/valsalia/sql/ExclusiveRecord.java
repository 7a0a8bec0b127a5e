package com.valsalia.sql;

/**
 * A condition that keeps a temporary index of its own: its expression and filter.
 */
public class ExclusiveRecord {
	public Object expression;
	public Object filter;

	public ExclusiveRecord(Object expression, Object filter) {
		this.expression = expression;
		this.filter = filter;
	}
}
