package com.valsalia.sql;

/**
 * Reads fields from one row array of a function source's rows, as RowAccessor does for a table
 * set: ListenerDispatcher sets the row while it builds an index over the source, and the key
 * expression's columns read their values at their positions in it.
 */
class FunctionCursor implements ResultReader, com.valsalia.global.Describable {
	private final transient FunctionExpression source;
	private transient int rowIndex;
	private transient Object[] rowValues;

	FunctionCursor(FunctionExpression source) {
		this.source = source;
	}

	public void setRow(int index, Object[] row) {
		rowIndex = index;
		rowValues = row;
	}

	public String describe() {
		return source.getName();
	}

	public int getRowCount() {
		return rowIndex;
	}

	/** Whether no row is set. */
	public boolean hasMore() {
		return rowValues == null;
	}

	public Object readValue(ColumnFactory column, int flags, String charset) {
		return rowValues[column.size()];
	}
}
