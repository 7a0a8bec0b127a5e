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
		if (a instanceof Number && b instanceof Number)
			return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
		if (a instanceof byte[] && b instanceof byte[])
			return java.util.Arrays.equals((byte[]) a, (byte[]) b);
		return a.equals(b);
	}
}
