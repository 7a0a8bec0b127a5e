package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Pseudo column "_values_" holding a whole row of its owner table.
 */
public class ValuesTable extends ResultValue {
	public ValuesTable(AbstractMetadataResult owner) throws SQLException {
		// The owner's column count is read once, here.
		super(owner, owner, -16777219, "_values_", java.sql.Types.ARRAY, 1, owner.getColumnCount(), 0, 0, null);
		this.setVirtual(true);
	}

	/**
	 * Returns the owner's whole row.
	 */
	public Object getObject(int row, String dateFormat) throws SQLException {
		// retrieve value from owner table
		return ((AbstractMetadataResult) this.getSession()).getRow(row, dateFormat);
	}

	public StringBuffer appendTo(StringBuffer s) {
		return s.append("_values_");
	}
}
