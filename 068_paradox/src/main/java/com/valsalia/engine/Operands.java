package com.valsalia.engine;

import java.sql.SQLException;

import com.valsalia.global.StringCodec;
import com.valsalia.sql.Comparator;

/**
 * The values of the operands of an index search.
 */
public final class Operands {
	private Operands() {
	}

	/**
	 * The operand's value: for LIKE the bytes of the pattern before its first wildcard, which the
	 * keys must start with; for IN and BETWEEN the Object[] of values; else the value itself.
	 */
	public static Object resolve(int operator, Object operand, int flags, String encoding) throws SQLException {
		if (operator == Comparator.LIKE) {
			String p = operand instanceof byte[] ? StringCodec.decode((byte[]) operand, encoding) : String.valueOf(operand);
			int end = 0;
			while (end < p.length() && p.charAt(end) != '%' && p.charAt(end) != '_')
				end++;
			return StringCodec.toBytes(p.substring(0, end), encoding);
		}
		if ((operator == Comparator.IN || operator == Comparator.BETWEEN) && !(operand instanceof Object[]))
			return new Object[] { operand };
		return operand;
	}
}
