package com.valsalia.sql;

import java.sql.SQLException;

/**
 * The row being indexed of a table whose rows are read as values.
 */
public class DbTableHandler extends ResultHandler {
	private final AbstractDbTable table;

	public DbTableHandler(AbstractDbTable table) {
		this.table = table;
	}

	public void putObjects(int row, Object[] objects) {
		this.row = row;
		values = objects;
	}

	protected int columnOf(String name) throws SQLException {
		return table.findColumnIndex(null, name);
	}
}
