/*
 * Presents an existing column under a different name. The constructor passes the new name and the
 * wrapped column's source to Column with 0 as the third argument, and every override shown
 * forwards to the wrapped column.
 */
package com.valsalia.sql;

// Column under another name; every call is delegated to the wrapped column.
class AliasedColumn extends Column {
	/**
	 * The wrapped column must be non-null when the constructor runs, because its source is read
	 * before this field is set.
	 */
	Column column;

	public AliasedColumn(String name, Column column) {
		super(name, column.source, 0);
		this.column = column;
	}

	public int getLength() {
		return this.column.getLength();
	}

	public ColumnValue getValue(int row) {
		return this.column.getValue(row);
	}

	public int getOffset() {
		return this.column.getOffset();
	}

	public void reset() {
		this.column.reset();
	}

	public boolean isEmpty() {
		return this.column.isEmpty();
	}

	protected byte[] getBytes() {
		return this.column.getBytes();
	}

	protected int getType() {
		return this.column.getType();
	}
}
