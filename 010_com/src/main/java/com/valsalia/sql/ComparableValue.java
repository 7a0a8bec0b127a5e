/*
 * Wraps a single value so wrappers can be sorted or searched by that value. compareTo unwraps
 * another wrapper and lets ArrayUtil.compareValues decide the order, and subclasses record the row
 * ids that hold the value.
 */
package com.valsalia.sql;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ValueWrapper;

import java.sql.SQLException;

public abstract class ComparableValue implements ValueWrapper,Comparable {
	public Object value;
	protected ComparableValue(Object value)
	{
		this.value = value;
	}
	public abstract void setLongValue(long v);

	/** Adds ROWID to the rows that hold this value. */
	public abstract void append(long rowid);
	@Override
	public int compareTo(Object o) {
		if(o instanceof ComparableValue)
			o = ((ComparableValue)o).value;
		try {
			return ArrayUtil.compareValues(value,o, null);
		} catch (SQLException e) {
			// Comparable.compareTo cannot throw a checked SQLException, so a failed comparison is
			// printed and reported as "greater" (1).
			System.err.println(e);
			return 1;
		}
	}

}
