package com.valsalia.sql;

import com.valsalia.util.IntList;

import java.sql.SQLException;

/**
 * An index of a table's rows by the value of an expression (with an optional filter), kept up to
 * date as the rows change (ResultFetcher); loaded from the table on its first use.
 */
public abstract class Index {
	private static int lastId;

	private final int id;
	protected final Object expression;
	protected Object filter;
	/** Set once the index has been loaded from its table. */
	public boolean initialized;

	protected Index(Object expression) {
		synchronized (Index.class) {
			id = ++lastId;
		}
		this.expression = expression;
	}

	public int getId() {
		return id;
	}

	public Object getExpression() {
		return expression;
	}

	/** The condition a row must meet to be in the index, or null. */
	public Object getFilter() {
		return filter;
	}

	/** How the table can use the index: 1 for key lookups. */
	public int getAccessKind() {
		return 1;
	}

	/** Empties the index; it is loaded again on its next use. */
	public abstract void reset();

	public abstract void insert(Object value, int row, int position, String name) throws SQLException;

	public abstract void remove(Object value, int row, int position, String name) throws SQLException;

	/** The rows whose value is one of values, added to hits. */
	public abstract QueryResult select(IntList hits, Object[] values, int batchSize) throws SQLException;

	/** How many rows have the value. */
	public abstract int fetch(Object value, int batchSize, String name) throws SQLException;
}
