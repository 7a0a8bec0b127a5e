package com.valsalia.sql;

import com.valsalia.global.Converter;
import com.valsalia.sql.common.ColumnMetadata;

import java.sql.SQLException;
import java.sql.Types;

/** Reads the text a table holds for a DATE, TIME or TIMESTAMP column as a value of that type. */
public final class StringConverter {
	private StringConverter() {
	}

	public static Object toDateTime(String text, ColumnMetadata column, String charset) throws SQLException {
		switch (column.getType()) {
			case Types.DATE:
				return Converter.toDate(text, charset, null);
			case Types.TIME:
				return Converter.toTime(text, charset, null);
			default:
				return Converter.toTimestamp(text, charset, null);
		}
	}
}
