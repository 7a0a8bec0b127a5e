package com.valsalia.engine;

import java.sql.SQLException;

import com.valsalia.global.StringCodec;
import com.valsalia.sql.Comparator;

/**
 * Functions that index searches evaluate on values.
 */
public final class Functions {
	private Functions() {
	}

	/** The names joined with commas, as a key of several fields is named. */
	public static String joinNames(String[] names) {
		return String.join(",", names);
	}

	/** A comparison of two values (Comparator's operators); null when either is null. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Object evaluate(int operator, Object a, Object b, int flags, String encoding) throws SQLException {
		if (a == null || b == null)
			return null;
		int c;
		if (a instanceof Number && b instanceof Number)
			c = Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		else if (a instanceof Comparable && a.getClass() == b.getClass())
			c = ((Comparable) a).compareTo(b);
		else
			c = StringCodec.decode(StringCodec.toBytes(a, encoding), encoding).compareTo(StringCodec.decode(StringCodec.toBytes(b, encoding), encoding));
		return (Comparator.ascendingStatus(c, operator) & 1) != 0;
	}
}
