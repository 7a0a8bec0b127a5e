package com.valsalia.engine;

import com.valsalia.sql.QueryParams;

import java.sql.SQLException;

/**
 * Functions of the SQL engine that the table code calls directly: comparing two values and
 * joining names into an index id.
 */
public final class Functions {
	private Functions() {
	}

	/** The names joined with commas. */
	public static String join(String[] names) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < names.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(names[i]);
		}
		return sb.toString();
	}

	/**
	 * The comparison operator (QueryParams codes) applied to two values: Boolean, or null when
	 * either is null.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Object evaluate(int operator, Object left, Object right, int mode, String charset)
			throws SQLException {
		if (left == null || right == null) {
			return null;
		}
		int c;
		if (left instanceof Number && right instanceof Number) {
			c = new java.math.BigDecimal(left.toString()).compareTo(new java.math.BigDecimal(right.toString()));
		} else if (left instanceof byte[] && right instanceof byte[]) {
			c = com.valsalia.util.ByteArrays.compare((byte[]) left, 0, ((byte[]) left).length, (byte[]) right, 0,
					((byte[]) right).length);
		} else if (left instanceof Comparable && left.getClass().isInstance(right)) {
			c = ((Comparable) left).compareTo(right);
		} else {
			c = left.toString().compareTo(right.toString());
		}
		switch (operator) {
		case QueryParams.EQUAL:
			return Boolean.valueOf(c == 0);
		case QueryParams.NOT_EQUAL:
			return Boolean.valueOf(c != 0);
		case QueryParams.LESS:
			return Boolean.valueOf(c < 0);
		case QueryParams.LESS_EQUAL:
			return Boolean.valueOf(c <= 0);
		case QueryParams.GREATER:
			return Boolean.valueOf(c > 0);
		case QueryParams.GREATER_EQUAL:
			return Boolean.valueOf(c >= 0);
		default:
			throw com.valsalia.util.SqlErrors.create("Unknown comparison " + operator, 0x42000);
		}
	}
}
