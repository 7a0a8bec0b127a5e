package com.valsalia.expression;

import com.valsalia.global.ArrayUtil;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * A comparison of two values under an operator code, as the index code numbers them (RecordMatcher:
 * 1031 &gt;, 1032 &lt;, 1033 &gt;=, 1034 &lt;=, 1035 !=, 1036, 1037 and 1082 =): true or false, and
 * null, unknown, when either value is null. AbstractRowCursor asks whether a range's bounds are in
 * order. Written from AbstractRowCursor.
 */
public final class Operators {
	private Operators() {
	}

	public static Object evaluate(int operator, Object left, Object right, int mode, String charset) throws SQLException {
		if (left == null || right == null)
			return null;
		int order = ArrayUtil.compareValues(left, right, null);
		switch (operator) {
		case 1031:
			return Boolean.valueOf(order > 0);
		case 1032:
			return Boolean.valueOf(order < 0);
		case 1033:
			return Boolean.valueOf(order >= 0);
		case 1034:
			return Boolean.valueOf(order <= 0);
		case 1035:
			return Boolean.valueOf(order != 0);
		case 1036:
		case 1037:
		case 1082:
			return Boolean.valueOf(order == 0);
		default:
			throw new SQLFeatureNotSupportedException("The operator library is not in this release: " + operator);
		}
	}
}
