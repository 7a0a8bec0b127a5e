package com.valsalia.sql.common;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.JDBCType;
import java.sql.Types;

/**
 * The JDBC types of values (IndexBase's key values, Subquery's rows and column prototypes) and
 * the SQL name of a JDBC type (AbstractTableCursor's _rowid_ column row).
 */
public final class TypeUtil {
	private TypeUtil() {
	}

	/** The java.sql.Types code of value's class; NULL for null, JAVA_OBJECT for another class. */
	public static int getSqlType(Object value) {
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
		if (value instanceof BigDecimal)
			return Types.DECIMAL;
		if (value instanceof Boolean)
			return Types.BOOLEAN;
		if (value instanceof java.sql.Timestamp)
			return Types.TIMESTAMP;
		if (value instanceof java.sql.Time)
			return Types.TIME;
		if (value instanceof java.util.Date)
			return Types.DATE;
		if (value instanceof byte[])
			return Types.VARBINARY;
		if (value instanceof Clob)
			return Types.CLOB;
		if (value instanceof Blob)
			return Types.BLOB;
		return Types.JAVA_OBJECT;
	}

	/** The SQL name of a java.sql.Types code, OTHER for a code JDBC doesn't name. */
	public static String typeName(int type) {
		try {
			return JDBCType.valueOf(type).getName();
		} catch (IllegalArgumentException e) {
			return JDBCType.OTHER.getName();
		}
	}
}
