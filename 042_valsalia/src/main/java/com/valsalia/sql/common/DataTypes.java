package com.valsalia.sql.common;

import java.sql.Types;

/**
 * The JDBC type of a Java value. Written from its callers (the VALUES result types its columns by
 * the first row's values; a temporary index sizes its keys by a sample value's type).
 */
public final class DataTypes {
	private DataTypes() {
	}

	/**
	 * The java.sql.Types code of value: null is NULL, an Object[] an ARRAY, a Boolean a BIT and a
	 * value of no SQL type JAVA_OBJECT.
	 */
	public static int typeOf(Object value) {
		if (value == null)
			return Types.NULL;
		if (value instanceof String)
			return Types.VARCHAR;
		if (value instanceof Integer)
			return Types.INTEGER;
		if (value instanceof Short)
			return Types.SMALLINT;
		if (value instanceof Byte)
			return Types.TINYINT;
		if (value instanceof Long)
			return Types.BIGINT;
		if (value instanceof Float)
			return Types.REAL;
		if (value instanceof Double)
			return Types.DOUBLE;
		if (value instanceof java.math.BigDecimal || value instanceof java.math.BigInteger)
			return Types.DECIMAL;
		if (value instanceof Boolean)
			return Types.BIT;
		if (value instanceof byte[])
			return Types.VARBINARY;
		if (value instanceof java.sql.Date)
			return Types.DATE;
		if (value instanceof java.sql.Time)
			return Types.TIME;
		if (value instanceof java.util.Date)
			return Types.TIMESTAMP;
		if (value instanceof Object[])
			return Types.ARRAY;
		return Types.JAVA_OBJECT;
	}
}
