/*
 * Ties one record's key bytes to a TableBase and rejects reads once that table is closed.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

public class RecordHandle implements Database {
	private transient TableBase table;
	public transient byte[] key;
	private transient byte[] rawKey;

	private TableBase openTable() throws SQLException {
		if (table.isClosed()) throw SQLState.SQLException(
				"Failed to access table " + table.getTableName()
						+ " for it has been closed.", 393216);
		return table;
	}

	public byte[] getKey() {
		return key;
	}

	/**
	 * A closed table or any other SQLException yields 0 instead of an error.
	 */
	public int getRecordNumber() {
		try {
			return openTable().getRecordSize(key);
		} catch (SQLException e) {
			return 0;
		}
	}

	public RecordHandle(TableBase ba) {
		table = ba;
	}

	public void setKeys(byte[] key, byte[] rawKey) {
		this.key = key;
		this.rawKey = rawKey;
	}

	/**
	 * Checks rawKey rather than key and does not require the table to be open.
	 */
	public boolean isKeyNull() throws SQLException {
		return TableBase.isNull(rawKey);
	}

	public Object getValue(BaseRecord bc, int lc, String charset) throws SQLException {
		return openTable().readValue(rawKey, bc, lc, charset);
	}

}
