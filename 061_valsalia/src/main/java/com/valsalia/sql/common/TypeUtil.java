package com.valsalia.sql.common;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Types;

/**
 * Type codes of values, written from their callers.
 */
public final class TypeUtil {
	private TypeUtil() {
	}

	/**
	 * The java.sql.Types code of a value (NULL for null, OTHER for a class with no SQL type).
	 */
	public static int lengthOf(Object value) {
		if (value == null)
			return Types.NULL;
		if (value instanceof String || value instanceof char[] || value instanceof Character)
			return Types.VARCHAR;
		if (value instanceof Integer)
			return Types.INTEGER;
		if (value instanceof Short)
			return Types.SMALLINT;
		if (value instanceof Byte)
			return Types.TINYINT;
		if (value instanceof Long)
			return Types.BIGINT;
		if (value instanceof Double)
			return Types.DOUBLE;
		if (value instanceof Float)
			return Types.REAL;
		if (value instanceof BigDecimal || value instanceof BigInteger)
			return Types.DECIMAL;
		if (value instanceof Boolean)
			return Types.BIT;
		if (value instanceof java.sql.Timestamp)
			return Types.TIMESTAMP;
		if (value instanceof java.sql.Time)
			return Types.TIME;
		if (value instanceof java.util.Date)
			return Types.DATE;
		if (value instanceof byte[])
			return Types.VARBINARY;
		if (value instanceof java.sql.Blob)
			return Types.BLOB;
		if (value instanceof java.sql.Clob)
			return Types.CLOB;
		return Types.OTHER;
	}

	/**
	 * The java.sql.Types code an operand has before it is evaluated: a column's or a value's as
	 * sqlTypeOf gives it, and -80298029, no type known yet (as a typed value marks a length it
	 * doesn't know), for a node of the expression tree, whose value is known only when evaluated.
	 */
	public static int typeOf(Object operand) {
		if (operand instanceof com.valsalia.expr.Operand || operand instanceof com.valsalia.expr.Comparison
				|| operand instanceof com.valsalia.expr.Wrapper)
			return -80298029;
		return sqlTypeOf(operand);
	}

	/** The java.sql.Types code of a column's format, or of a value as lengthOf gives it. */
	public static int sqlTypeOf(Object columnOrValue) {
		if (columnOrValue instanceof RowFormat)
			return ((RowFormat) columnOrValue).getSqlType();
		return lengthOf(columnOrValue);
	}
}
