/*
 * Wraps a value so it can be ordered against another wrapper or a bare object; subclasses supply
 * setPosition.
 */
package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Not synchronised !
 */
public abstract class ComparableValue implements com.valsalia.global.IntCallback, Comparable {
	public Object value;

	protected ComparableValue(final Object value) {
		this.value = value;
	}

	public int compareTo(final Object o) {
		Object currentValue;
		if (o instanceof ComparableValue)
			currentValue = ((ComparableValue) o).value;
		else
			currentValue = o;
		try {
			return com.valsalia.global.ArrayUtil.compare(value, currentValue, null);
		} catch (final SQLException e) {
			System.err.println(e);
			return 1;
		}
	}

	public abstract void setPosition(int rowPosition);
}
