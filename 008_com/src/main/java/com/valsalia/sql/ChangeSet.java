package com.valsalia.sql;

import java.util.HashMap;
import java.util.Map;

/**
 * An entry of a table's named store (its getIndexes()): a set expression worked out for each row
 * its where clause takes (every row when there is none), the value kept per row, and the entry's
 * kind, which the table answers for the entry's name.
 */
public class ChangeSet {
	private final int kind;
	private final Object whereClause;
	private final Object setExpression;
	private final Map<Integer, Object> results = new HashMap<Integer, Object>();

	public ChangeSet(int kind, Object whereClause, Object setExpression) {
		this.kind = kind;
		this.whereClause = whereClause;
		this.setExpression = setExpression;
	}

	public int getKind() {
		return kind;
	}

	public Object getWhereClause() {
		return whereClause;
	}

	public Object getSetExpression() {
		return setExpression;
	}

	/** Keeps the value for the row; a null value drops the row's value. */
	public synchronized void setResult(Object value, int row, String encoding) {
		if (value == null)
			results.remove(row);
		else
			results.put(row, value);
	}

	/** The number of rows that hold a value. */
	public synchronized int getCount() {
		return results.size();
	}

	synchronized void clearResults() {
		results.clear();
	}
}
