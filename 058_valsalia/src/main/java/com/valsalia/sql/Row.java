/*
 * Buffers one record of a ShareTable as raw bytes, with a second buffer of equal length for a
 * snapshot. Every table-backed call first goes through getTable, which raises SQLException once
 * the table is closed. snapshoot copies row into snapshot and swap exchanges the two arrays, so
 * swapping after an edit brings back the bytes taken at the last snapshot.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class Row implements RowInterface {
	private transient ShareTable table;
	public transient byte[] row;
	protected transient byte[] snapshot;
	public transient int RECNO;

	public Row(ShareTable table, int length) {
		this.table = table;
		row = new byte[length];
		snapshot = new byte[length];
	}

	public int RECNO() {
		return RECNO;
	}

	public boolean deleted() throws SQLException {
		return getTable().isDeletedRecord(row);
	}

	private ShareTable getTable() throws SQLException {
		if (table.isClosed()) {
			throw new SQLException("Failed to access table " + table.getTableName()
					+ " for it has been closed.", "System errors", 393216);
		}
		return table;
	}

	public Object getValue(ColumnMetaData columnMetaData, int index) throws SQLException {
		return getTable().getValue(row, 0, columnMetaData, index);
	}

	public boolean locked() throws SQLException {
		return getTable().isLocked(RECNO(), -1);
	}

	public int size(final boolean fileSize) throws SQLException {
		return getTable().getRECCOUNT(true);
	}

	/**
	 * Relies on both arrays having the same length, as the constructor makes them; swap keeps that
	 * true because it only exchanges references.
	 */
	public void snapshoot() {
		System.arraycopy(row, 0, snapshot, 0, row.length);
	}

	/**
	 * 交换当前行与快照
	 */
	public void swap() {
		byte[] swap = snapshot;
		snapshot = row;
		row = swap;
	}
}
