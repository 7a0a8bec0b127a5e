package com.valsalia.eval;

import java.sql.SQLException;

/**
 * A default value computed for each record when it is written, rather than a constant.
 */
public abstract class DeferredValue {
	/** The value for the record at sourceOffset. */
	protected abstract Object resolve(int sourceOffset, String encoding) throws SQLException;

	public static boolean isDeferred(Object value) {
		return value instanceof DeferredValue;
	}

	/** The value itself, or a deferred value's value for the record. */
	public static Object resolve(Object value, int sourceOffset, String encoding) throws SQLException {
		return isDeferred(value) ? ((DeferredValue) value).resolve(sourceOffset, encoding) : value;
	}
}
