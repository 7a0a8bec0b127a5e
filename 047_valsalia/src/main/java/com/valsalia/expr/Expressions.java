package com.valsalia.expr;

import com.valsalia.aggregate.TypeConversion;
import com.valsalia.global.ObjectValue;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;

/**
 * What the connection asks of values (AbstractConnection): a member of a structured value by name
 * (a variable's dotted name, kind 1101), a value converted to a variable's SQL type, and the
 * display size of a text it returns. Written from AbstractConnection.
 */
public final class Expressions {
	private Expressions() {
	}

	/** The member of that name (kind 1101, a member read through a dotted name), or null. */
	public static Object getAttribute(int kind, ObjectValue value, String name, int mode, String charset) {
		return value.lookup(name, false);
	}

	/** The value as the SQL type, a decimal rounded to the scale when one is given. */
	public static Object convert(int sqlType, Object value, int scale, String typeName) throws SQLException {
		Object converted = TypeConversion.convert(sqlType, value, 0, null);
		if (converted instanceof BigDecimal && scale > 0)
			converted = ((BigDecimal) converted).setScale(scale, RoundingMode.HALF_UP);
		return converted;
	}

	/**
	 * Whether the value is worked out when a statement runs (a function, subquery or variable, a
	 * ValueSource) rather than given as it is, as AbstractConnection tells a batch insert's constants.
	 */
	public static boolean isDynamic(Object value) {
		return value instanceof com.valsalia.global.ValueSource;
	}

	/** The characters the value's text takes, 0 for none. */
	public static int getDisplaySize(Object value, int mode) {
		return value == null ? 0 : value.toString().length();
	}
}
