package com.valsalia.engine;

import com.valsalia.sql.QueryParams;
import com.valsalia.util.Convert;

import java.sql.SQLException;

/**
 * The value of a condition in the form its operator takes: a list for IN, two bounds for
 * BETWEEN, bytes for STARTS_WITH, else the value itself.
 */
public final class ParameterConverter {
	private ParameterConverter() {
	}

	public static Object convert(int operator, Object value, int mode, String charset) throws SQLException {
		switch (operator) {
		case QueryParams.IN:
			return value instanceof Object[] ? value : new Object[] { value };
		case QueryParams.BETWEEN:
			if (!(value instanceof Object[]) || ((Object[]) value).length != 2) {
				throw com.valsalia.util.SqlErrors.create("BETWEEN needs two values", 0x42000);
			}
			return value;
		case QueryParams.STARTS_WITH:
			return Convert.toBytes(value, charset);
		default:
			return value;
		}
	}
}
