package com.valsalia.global;

import java.math.BigDecimal;

/**
 * Compares column values.
 */
public final class Values {
	private Values() {
	}

	/** Equal values; numbers of different classes compare by value, byte arrays by content. */
	public static boolean isEqual(Object a, Object b) {
		if (a == null || b == null)
			return a == b;
		if (a instanceof Number && b instanceof Number) {
			// BigDecimal reads no NaN or infinity, so those compare as doubles.
			if (!isFinite(a) || !isFinite(b))
				return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue()) == 0;
			return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
		}
		if (a instanceof byte[] && b instanceof byte[])
			return java.util.Arrays.equals((byte[]) a, (byte[]) b);
		return a.equals(b);
	}

	private static boolean isFinite(Object v) {
		return !(v instanceof Double || v instanceof Float) || Double.isFinite(((Number) v).doubleValue());
	}
}
