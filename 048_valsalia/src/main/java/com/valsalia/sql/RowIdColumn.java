/*
 * Integer column named _rowid_ whose eval ignores row and expression and returns the owning result
 * set's size.
 */
package com.valsalia.sql;

import java.sql.SQLException;
import java.sql.Types;

public class RowIdColumn extends ColumnInfo {

	protected AbstractResultSet table;

	RowIdColumn (AbstractResultSet resultSet) {
		super (resultSet, -1, "_rowid_", Types.INTEGER, 1, 4, 0, null);
		this.table = resultSet;
	}

	//overwrites
	public Object eval (int row, String ExpressionText) throws SQLException {
		return new Integer (table.size());
	}
}
