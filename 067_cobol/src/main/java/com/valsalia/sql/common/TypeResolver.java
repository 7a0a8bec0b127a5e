package com.valsalia.sql.common;

import java.sql.Types;

/**
 * The SQL type of an expression's value.
 */
public final class TypeResolver {
	private TypeResolver() {
	}

	public static int getType(Object expression) {
		if (expression instanceof ColumnMeta)
			return ((ColumnMeta) expression).getSqlType();
		if (expression instanceof Integer || expression instanceof Short || expression instanceof Byte)
			return Types.INTEGER;
		if (expression instanceof Long)
			return Types.BIGINT;
		if (expression instanceof Number)
			return Types.DECIMAL;
		if (expression instanceof Boolean)
			return Types.BOOLEAN;
		return Types.VARCHAR;
	}
}
