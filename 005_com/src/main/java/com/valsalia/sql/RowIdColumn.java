/*
 * Pseudo-column named __rowid__ whose value is count(), converted to the requested type with the
 * owning set's snapshot.
 */
package com.valsalia.sql;

import java.sql.SQLException;


public class RowIdColumn extends ColumnDescriptor {
	protected RowIdColumn(AbstractMetaDataSet owner, int schemaFlags, int maxLength) throws SQLException {
		super(owner, owner, -16777217, "__rowid__", schemaFlags, 1, maxLength, 0, 0, null);
	}
	public Object getValue(int columnType, String charset) throws SQLException {
		Object snapshot = ((AbstractMetaDataSet) getConnection()).getSnapshot();
		return com.valsalia.value.ValueConverter.convert(count(), snapshot, columnType, charset);
	}
	/**
	 * Writes only the fixed name, with no qualifier.
	 */
	public StringBuffer appendTo(StringBuffer dest) {
		return dest.append("__rowid__");
	}
}
