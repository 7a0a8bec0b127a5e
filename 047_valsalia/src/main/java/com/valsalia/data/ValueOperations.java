package com.valsalia.data;

import java.sql.SQLException;

import com.valsalia.aggregate.TypeConversion;
import com.valsalia.global.ArrayUtil;

/**
 * Comparison of two typed values under an operator, as Subquery compares its operand with each
 * row of an IN, ANY or ALL list: 1031 &gt;, 1032 &lt;, 1033 &gt;=, 1034 &lt;=, 1035 !=, and 1036,
 * 1037, 1082 equal (the codes BitmapResults and IndexScanner read). Written from Subquery.
 */
public class ValueOperations {

	private ValueOperations() {
	}

	/**
	 * The right value is converted to the left's type (in the conversion mode and charset) before
	 * the two are ordered; a null on either side matches nothing.
	 */
	public static Boolean compare(int operator, int leftType, Object left, int rightType, Object right, int mode,
			String charset) throws SQLException {
		if (left == null || right == null)
			return Boolean.FALSE;
		if (leftType != rightType)
			right = TypeConversion.convert(leftType, right, mode, charset);
		int c = ArrayUtil.compareValues(left, right, null);
		switch (operator) {
		case 1031:
			return Boolean.valueOf(c > 0);
		case 1032:
			return Boolean.valueOf(c < 0);
		case 1033:
			return Boolean.valueOf(c >= 0);
		case 1034:
			return Boolean.valueOf(c <= 0);
		case 1035:
			return Boolean.valueOf(c != 0);
		default:
			return Boolean.valueOf(c == 0);
		}
	}
}
