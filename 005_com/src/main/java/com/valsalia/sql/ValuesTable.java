/*
 * Pseudo-column _values_, typed as SQL ARRAY and marked non-nullable and searchable; getValue
 * returns a whole row through getRow, and appendTo renders only its name.
 */
package com.valsalia.sql;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class ValuesTable extends ColumnDescriptor {

	public ValuesTable(AbstractMetaDataSet owner) throws SQLException {
		super(owner, owner, -16777219,
				"_values_", Types.ARRAY,
				1, owner.getColumnCount(),
				ResultSetMetaData.columnNoNulls,
				0,
				null);
		setSearchable(true);
	}
	public Object getValue(int row, String con) throws SQLException {
		return ((AbstractMetaDataSet)getConnection()).getRow(row, con);
	}
	public StringBuffer appendTo(StringBuffer sb) {
		return sb.append("_values_");
	}
}
