package com.valsalia.expr;

import com.valsalia.aggregate.TypeConversion;
import com.valsalia.global.ComparableValue;
import com.valsalia.sql.common.TypeUtil;

/**
 * What a variable (sql.TypedValue: its name, declared SQL type and value) asks of its parts: the
 * type it reports (its declared one, unless that takes any value, when its value's type is
 * taken) and its text (its name). Written from TypedValue.
 */
public final class ExprUtil {
	private ExprUtil() {
	}

	/** The declared type, or -1 when it takes any value (TypeConversion.isGenericType). */
	public static int fixedTypeOf(int sqlType) {
		return TypeConversion.isGenericType(sqlType) ? -1 : sqlType;
	}

	/** The SQL type of the value, of its element at index when it is an array. */
	public static int valueTypeOf(Object value, int index) {
		return TypeUtil.getSqlType(value instanceof Object[] ? ((Object[]) value)[index] : value);
	}

	/** Appends the name's text. */
	public static StringBuffer appendTo(StringBuffer sb, ComparableValue name) {
		return sb.append(name);
	}
}
