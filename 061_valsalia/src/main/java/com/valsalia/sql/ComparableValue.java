/*
 * Wraps a value so it can be ordered against other wrapped or raw values; subclasses supply
 * setIndex.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;
import java.util.function.IntConsumer;

import java.sql.SQLException;

public abstract class ComparableValue
implements IntConsumer, Comparable
{
	// 可按所包装的值进行比较的对象
	public Object
	value;

	protected ComparableValue(
		Object 		o)
	{
		this.value = o;
	}

	public int compareTo(
		Object 		o)
	{
		// Either side may be wrapped or raw. A comparison error is printed and treated as this
		// value being greater.
		if(o instanceof ComparableValue)
			o = ((ComparableValue)o).value;
		try
		{
			return ArrayUtil.compare(this.value, o, null);
		}
		catch(SQLException e)
		{
			System.err.println(e);
			return 1;
		}
	}

	public abstract void setIndex(int index);
}
