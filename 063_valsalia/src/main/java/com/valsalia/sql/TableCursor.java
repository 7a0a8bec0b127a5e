/*
 * Cursor on one row of an AbstractTable: setPosition stores the row id and the row's key bytes,
 * and the reading methods pass them to the table. Each table access goes through getOpenTable,
 * which fails with error 393216 once the table is closed.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

public class TableCursor implements RowAccessor {
	private transient AbstractTable table;
	public transient int rowId;
	public transient byte[] keyBytes;
	protected transient int keyLength;
	private AbstractTable getOpenTable() throws SQLException {
		if (table.isClosed()) {
			throw SQLState.SQLException(
				"Failed to access table " + table.getName() + " for it has been closed.",
				393216);
		}
		return table;
	}
	public int getRow() {
		return rowId;
	}
	/**
	 * Reports the current row id, the same value as getRow.
	 */
	public int getRowCount() {
		return rowId;
	}
	public TableCursor(AbstractTable table) {
		this.table = table;
	}
	/**
	 * keyBytes is kept by reference, so the caller must not change the array while this position
	 * is read.
	 */
	public void setPosition(int rowInTable, byte[] keyBytes, int keyLength) {
		this.rowId = rowInTable;
		this.keyBytes = keyBytes;
		this.keyLength = keyLength;
	}
	/**
	 * Returns what the table's writeBytes reports for the stored key bytes.
	 */
	public boolean isOnInsertRow() throws SQLException {
		return getOpenTable().writeBytes(keyBytes, keyLength);
	}
	/**
	 * Returns whether the table reports the current row as locked.
	 */
	public boolean isBeforeFirst() throws SQLException {
		return getOpenTable().isLocked(rowId);
	}
	public Object getValue(ColumnInfo col, int logicalRow,
		String converter) throws SQLException {
		return getOpenTable().decodeValue(keyBytes, keyLength, col, logicalRow, converter);
	}
}
