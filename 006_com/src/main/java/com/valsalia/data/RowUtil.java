package com.valsalia.data;

import com.dorlafen.access.ValueSource;
import com.dorlafen.global.Equality;

import java.sql.SQLException;

/**
 * Values of the expressions a statement holds: a value source (a column, a bound reference) is
 * read by SQL type and charset, anything else already is a value.
 */
public final class RowUtil {
	private RowUtil() {
	}

	public static Object convert(Object source, int sqlType, String charset) throws SQLException {
		if (source instanceof ValueSource)
			return ((ValueSource) source).readValue(sqlType, charset);
		return source;
	}

	public static int intValue(Object source, int sqlType) throws SQLException {
		return Equality.toInt(convert(source, sqlType, null), null);
	}

	public static StringBuffer append(StringBuffer text, Object source) {
		return text.append(source);
	}
}
