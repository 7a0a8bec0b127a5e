package com.valsalia.sql;

/**
 * A column as a statement sees it: its number in its table and its name.
 */
public abstract class ColumnInfo {
	protected int columnNumber;
	protected String name;

	/** Takes the other column's number and name. */
	public void copyFrom(ColumnInfo column) {
		this.columnNumber = column.columnNumber;
		this.name = column.name;
	}

	public int getColumnNumber() {
		return columnNumber;
	}

	public String getName() {
		return name;
	}
}
