/*
 * Holds a row id and key taken from a RowHandler and reads values through it. Every table access
 * goes through getOpenTable, which throws once the table is closed.
 */
package com.valsalia.sql;

import com.valsalia.collect.ErrorFactory;
import java.sql.SQLException;

public class RowHandle implements FilterSource {

	private transient RowHandler table;
	public transient byte[] rowId;
	private transient Object key;

	private RowHandler getOpenTable() throws SQLException {
		if (table.isClosed()) {
			throw ErrorFactory.create(
					"Failed to access table " + table.getDatabaseName()
							+ " for it has been closed.",
					393216);
		}
		return table;
	}

	public byte[] getRowId() {
		return rowId;
	}

	/**
	 * Any SQLException, from a closed table or from getRecordOffset, yields 0.
	 */
	public int getCount() {
		try {
			return getOpenTable().getRecordOffset(rowId);

		} catch (SQLException ex) {

		}
		return 0;
	}

	public RowHandle(RowHandler table) {
		this.table = table;
	}

	public void setRowKey(byte[] rowId2, Object key) {
		this.rowId = rowId2;
		this.key = key;
	}

	/**
	 * Looks up the row id at rowNum, then stores it with the given key.
	 */
	protected void seekRow(final int rowNum, Object key) throws SQLException {
		setRowKey(getOpenTable().rowIdAt(rowNum), key);
	}

	public boolean hasMore() throws SQLException {
		return RowHandler.isNull(key);
	}

	public Object fetchValue(ResultValue typeInfo, int columnId,
			String columnName) throws SQLException {
		return getOpenTable().getValue(key, typeInfo, columnId, columnName);
	}
}
