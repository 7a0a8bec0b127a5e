package com.valsalia.global;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Plain values: equality (arrays by their elements), boxing, and numbers from text.
 */
public class ValueUtil
{
	/** Both null, or equal; arrays are equal when their elements are. */
	public static boolean isEqual(Object a,Object b)
	{
		if(a!=null&&b!=null&&a.getClass().isArray()&&b.getClass().isArray()) return Arrays.deepEquals(new Object[]{a},new Object[]{b});
		return a==null ? b==null : a.equals(b);
	}

	public static Integer toInteger(int i)
	{
		return Integer.valueOf(i);
	}

	public static Double toDouble(double d)
	{
		return Double.valueOf(d);
	}

	/** A number as it stands; text is read as a decimal, and a Boolean is 1 or 0. */
	public static Number toNumber(Object value,String userMsg) throws SQLException
	{
		if(value instanceof Number) return (Number)value;
		if(value instanceof Boolean) return Integer.valueOf(((Boolean)value).booleanValue()?1:0);
		try
		{
			return new BigDecimal(value.toString().trim());
		}
		catch(NumberFormatException e)
		{
			throw SQLState.SQLException("Can't convert "+value+" to a number.",e,139264);
		}
	}
}
