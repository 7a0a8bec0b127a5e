package com.valsalia.sql;

/**
 * The row a table's column defaults and computed columns are evaluated on (AccessTable's helper,
 * one for the table, which its callers hold locked while they set the row and evaluate): the
 * table, and the row now read or written, by its row id. Written from AccessTable.
 */
public class RowContext {
	protected final RowIdTable table;
	protected byte[] rowId;
	protected Object row;

	public RowContext(RowIdTable table) {
		this.table = table;
	}

	public void setRow(byte[] rowId, Object row) {
		this.rowId = rowId;
		this.row = row;
	}
}
