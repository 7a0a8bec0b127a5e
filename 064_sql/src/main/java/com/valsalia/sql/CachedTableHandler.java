package com.valsalia.sql;

import com.valsalia.sql.common.ResultColumn;

import java.sql.SQLException;

/**
 * The row being indexed of a record table, decoded from its record bytes.
 */
public class CachedTableHandler extends ResultHandler {
	private final CachedTable table;

	public CachedTableHandler(CachedTable table) {
		this.table = table;
	}

	public void writeBytes(int row, byte[] data, int offset, int length) throws SQLException {
		this.row = row;
		Object[] v = new Object[table.getColumnCount()];
		for (int i = 0; i < v.length; i++) {
			ResultColumn c = ColumnFactory.create(table.getColumn(i), null);
			v[i] = table.decodeField(data, offset, length, c, 0, table.getTableName());
		}
		values = v;
	}

	protected int columnOf(String name) throws SQLException {
		return table.findColumnIndex(null, name);
	}
}
