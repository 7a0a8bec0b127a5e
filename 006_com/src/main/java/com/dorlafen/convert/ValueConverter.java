package com.dorlafen.convert;

import com.valsalia.sql.common.LobConverter;

import java.sql.SQLException;

/**
 * A value assigned over another (SET of a variable): the new value, read with the connection's
 * evaluation flags and charset, takes the SQL type of the value it replaces; over a null, or a
 * value of no SQL type of its own, it stays as it is read.
 */
public final class ValueConverter {
	private ValueConverter() {
	}

	public static Object convert(Object current, Object value, int flags, String charset) throws SQLException {
		return TypeConverter.convert(LobConverter.getSqlType(current), value, flags, charset);
	}
}
