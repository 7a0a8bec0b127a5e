package com.valsalia.aggregate;

import com.valsalia.global.ValueConverter;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Conversion of a value to a column's JDBC type, written from the callers (AccessColumn's values
 * and defaults; AbstractTableCursor and PivotQuery, which named it TypeConverter), on the
 * conversions ValueConverter holds.
 */
public final class TypeConversion {

	private TypeConversion() {
	}

	/** Whether a column of the JDBC type takes any value as it is (null, OTHER, JAVA_OBJECT, 1118). */
	public static boolean isGenericType(int sqlType) {
		return sqlType == Types.NULL || sqlType == Types.OTHER || sqlType == Types.JAVA_OBJECT || sqlType == 1118;
	}

	/** Copies the first count arguments into to, each a copy of its own (ValueConverter.deepCopy2). */
	public static void copyArguments(Object[] from, Object[] to, int count, String charset) {
		for (int i = 0; i < count && i < from.length; i++)
			to[i] = ValueConverter.deepCopy2(from[i]);
	}

	/** Whether values of the JDBC type are text. */
	public static boolean isCharacterType(int sqlType) {
		switch (sqlType) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.CLOB:
		case Types.NCLOB:
			return true;
		default:
			return false;
		}
	}

	/**
	 * The value as the JDBC type sqlType; null stays null, and a type with no conversion here keeps
	 * the value as it is. mode is the callers' conversion mode (they pass Types.REAL); the value
	 * itself decides how it is read.
	 */
	public static Object convert(int sqlType, Object value, int mode, String charset) throws SQLException {
		if (value == null)
			return null;
		switch (sqlType) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
			return ValueConverter.toStr(value, charset);
		case Types.BIT:
		case Types.BOOLEAN:
			return ValueConverter.toBooleanObject(value, charset);
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			return ValueConverter.toInteger(value, charset);
		case Types.BIGINT:
			return ValueConverter.toLong(value, charset);
		case Types.REAL:
			return ValueConverter.toFloat(value, charset);
		case Types.FLOAT:
		case Types.DOUBLE:
			return ValueConverter.toDouble(value, charset, null);
		case Types.NUMERIC:
		case Types.DECIMAL:
		case 1112:
			return ValueConverter.toBigDecimal(value, charset);
		case Types.DATE:
			return ValueConverter.toDate(value, charset, null);
		case Types.TIME:
			return ValueConverter.toTime(value, charset, null);
		case Types.TIMESTAMP:
			return ValueConverter.toTimestamp(value, charset, null);
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			return ValueConverter.toBytes(value, charset);
		default:
			return value;
		}
	}
}
