package com.valsalia.sql;

import java.sql.SQLException;

/**
 * The row being indexed of a table source.
 */
public class TableHandler extends ResultHandler {
	private final TableSource source;

	public TableHandler(TableSource source) {
		this.source = source;
	}

	public void putObjects(int row, Object[] objects) {
		this.row = row;
		values = objects;
	}

	protected int columnOf(String name) throws SQLException {
		for (int i = 0; i < source.getColumnCount(); i++) {
			if (name.equalsIgnoreCase(source.getColumn(i).getName())) {
				return i;
			}
		}
		return -1;
	}
}
