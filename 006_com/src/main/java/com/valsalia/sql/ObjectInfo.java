package com.valsalia.sql;

/**
 * A stored query or procedure as the catalog keeps it: its SQL text, how many parameters it
 * takes, and whether it is a query that returns rows.
 */
public class ObjectInfo {
	public String sql;
	private int parameterCount;
	private boolean query;

	public ObjectInfo(String sql, int parameterCount, boolean query) {
		this.sql = sql;
		this.parameterCount = parameterCount;
		this.query = query;
	}

	public int getParameterCount() {
		return parameterCount;
	}

	public boolean isQuery() {
		return query;
	}
}
