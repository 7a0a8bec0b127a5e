/*
 * Hidden array-typed pseudo-column named "_values_" whose table is both its owner and source; each
 * value is the table's whole row from getRowValue for the given row.
 */
package com.valsalia.sql;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Pseudo-column "_values_" whose values are read from its table.
 */

public class ValuesTable extends SourceColumn {
	
	/**
	 * Construct from table.
	 */
	public ValuesTable(BaseTable table) throws SQLException {
		super(table, table, -0xFFFFFF - 4, "_values_", Types.ARRAY, 1,
				table.getColumnCount(), 0, 0, null);
		setHidden(true);
	}

	@Override
	public Object getValue(int currentRow, String hint) throws SQLException {
		return ((BaseTable) getTable()).getRowValue(currentRow, hint);
	}
		

	@Override
	public StringBuffer appendTo(StringBuffer sb) {
		return sb.append("_values_");
	}

}
