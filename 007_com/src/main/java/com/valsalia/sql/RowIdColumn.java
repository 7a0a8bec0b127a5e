package com.valsalia.sql;

import com.valsalia.country.ValueConverter;
import java.sql.SQLException;

/**
 * This is the __rowid__ pseudo-column. Its value comes from the session's getValueObject and is
 * converted to this column's type code.
 */
public class RowIdColumn extends ResultValue {

	protected RowIdColumn(AbstractMetadataResult d, int i, int j)
			throws SQLException {
		super(d, d, -16777217, "__rowid__", i, 1, j,
				(byte) 0, 0, null);
	}

	public Object getObject(int columnIndex,String columnName) throws SQLException {
		Object obj = ((AbstractMetadataResult) getSession())
				.getValueObject();
		return ValueConverter.convert(getTypeCode(), obj,columnIndex,columnName);
	}

	public StringBuffer appendTo(StringBuffer sb) {
		sb.append("__rowid__");
		return sb;
	}

}
