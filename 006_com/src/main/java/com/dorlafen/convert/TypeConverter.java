package com.dorlafen.convert;

import com.dorlafen.global.Equality;
import com.valsalia.data.RowUtil;

import java.sql.SQLException;
import java.sql.Types;

/**
 * A value as the SQL type (java.sql.Types) it is given to: a SELECT INTO variable, a LIMIT bound,
 * a column's default. An expression is read first; a null stays null, and a type without a Java
 * form of its own keeps the value as it is.
 */
public final class TypeConverter {
	private TypeConverter() {
	}

	/** flags are the connection's evaluation flags the callers hand on with the charset. */
	public static Object convert(int sqlType, Object value, int flags, String charset) throws SQLException {
		value = RowUtil.convert(value, sqlType, charset);
		if (value == null)
			return null;
		switch (sqlType) {
		case Types.BIT:
		case Types.BOOLEAN:
			return Boolean.valueOf(Equality.toBoolean(value, charset));
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			return Equality.toInteger(value, charset);
		case Types.BIGINT:
			return Equality.toLongObject(value, charset);
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
			return Equality.toDoubleObject(value, charset, null);
		case Types.NUMERIC:
		case Types.DECIMAL:
			return Equality.toBigDecimal(value, charset);
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
			return Equality.toStringValue(value, charset);
		case Types.DATE:
			return Equality.toDate(value, charset, null);
		case Types.TIME:
			return Equality.toTime(value, charset, null);
		case Types.TIMESTAMP:
			return Equality.toTimestamp(value, charset, null);
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			return Equality.toBytes(value, charset);
		default:
			return value;
		}
	}
}
