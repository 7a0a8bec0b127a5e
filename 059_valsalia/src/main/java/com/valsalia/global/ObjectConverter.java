package com.valsalia.global;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Values of any form (numbers, text, bytes in a charset, dates) to the Java type a column holds.
 * Text that does not parse as the type is an SQLException.
 */
public class ObjectConverter
{
	private static String text(Object o,String encoding) throws SQLException
	{
		if(o instanceof byte[]) return ExpressionCodec.decode((byte[])o,0,((byte[])o).length,encoding).trim();
		return o.toString().trim();
	}

	private static SQLException notA(String type,Object o,Exception cause)
	{
		return SQLState.SQLException("Can't convert "+o+" to "+type+".",cause,139264);
	}

	public static int parseInt(String text,String encoding) throws SQLException
	{
		try { return Integer.parseInt(text.trim()); } catch(NumberFormatException e) { throw notA("INTEGER",text,e); }
	}

	public static long parseLong(String text,String encoding) throws SQLException
	{
		try { return Long.parseLong(text.trim()); } catch(NumberFormatException e) { throw notA("BIGINT",text,e); }
	}

	public static double parseDouble(String text,String encoding) throws SQLException
	{
		try { return Double.parseDouble(text.trim()); } catch(NumberFormatException e) { throw notA("DOUBLE",text,e); }
	}

	public static Date parseDate(String text,String encoding) throws SQLException
	{
		try { return Date.valueOf(text.trim()); } catch(IllegalArgumentException e) { throw notA("DATE",text,e); }
	}

	public static Time parseTime(String text,String encoding) throws SQLException
	{
		try { return Time.valueOf(text.trim()); } catch(IllegalArgumentException e) { throw notA("TIME",text,e); }
	}

	public static Timestamp parseTimestamp(String text,String encoding) throws SQLException
	{
		try { return Timestamp.valueOf(text.trim()); } catch(IllegalArgumentException e) { throw notA("TIMESTAMP",text,e); }
	}

	/** A timestamp, date or time, whichever the text is written as. */
	public static java.util.Date parseTemporal(String text,String encoding) throws SQLException
	{
		text=text.trim();
		if(text.indexOf(':')<0) return parseDate(text,encoding);
		if(text.indexOf('-')<0&&text.indexOf('/')<0) return parseTime(text,encoding);
		return parseTimestamp(text,encoding);
	}

	public static BigDecimal toDecimal(Object o,int scale,String encoding) throws SQLException
	{
		BigDecimal d;
		if(o instanceof BigDecimal) d=(BigDecimal)o;
		else if(o instanceof Number) d=new BigDecimal(o.toString());
		else try { d=new BigDecimal(text(o,encoding)); } catch(NumberFormatException e) { throw notA("DECIMAL",o,e); }
		return d.setScale(scale,RoundingMode.HALF_UP);
	}

	/** true for Boolean true, a nonzero number, or text beginning with T, Y or 1. */
	public static boolean toBoolean(Object o)
	{
		if(o instanceof Boolean) return ((Boolean)o).booleanValue();
		if(o instanceof Number) return ((Number)o).doubleValue()!=0;
		String s=o.toString().trim();
		return s.length()>0&&"TtYy1".indexOf(s.charAt(0))>=0;
	}

	private static Number toNumber(Object o,String encoding) throws SQLException
	{
		if(o instanceof Number) return (Number)o;
		if(o instanceof Boolean) return Integer.valueOf(((Boolean)o).booleanValue()?1:0);
		String s=text(o,encoding);
		try { return new BigDecimal(s); } catch(NumberFormatException e) { throw notA("a number",o,e); }
	}

	public static int toInt(Object o,String encoding) throws SQLException
	{
		return toNumber(o,encoding).intValue();
	}

	public static long toLong(Object o,String encoding) throws SQLException
	{
		return toNumber(o,encoding).longValue();
	}

	public static double toDouble(Object o,String encoding) throws SQLException
	{
		return toNumber(o,encoding).doubleValue();
	}

	public static float toFloat(Object o,String encoding) throws SQLException
	{
		return toNumber(o,encoding).floatValue();
	}

	public static byte[] toByteArray(Object o,String encoding) throws SQLException
	{
		if(o instanceof byte[]) return (byte[])o;
		return encoding==null ? o.toString().getBytes() : ExpressionCodec.getBytes(o.toString(),encoding);
	}

	public static Date toDate(Object o,String encoding) throws SQLException
	{
		if(o instanceof java.util.Date) return new Date(((java.util.Date)o).getTime());
		return parseDate(text(o,encoding),encoding);
	}

	public static Time toTime(Object o,String encoding) throws SQLException
	{
		if(o instanceof java.util.Date) return new Time(((java.util.Date)o).getTime());
		return parseTime(text(o,encoding),encoding);
	}

	public static Timestamp toTimestamp(Object o,String encoding) throws SQLException
	{
		if(o instanceof Timestamp) return (Timestamp)o;
		if(o instanceof java.util.Date) return new Timestamp(((java.util.Date)o).getTime());
		return parseTimestamp(text(o,encoding),encoding);
	}

	public static Integer integerOf(int i)
	{
		return Integer.valueOf(i);
	}

	public static Long longOf(long l)
	{
		return Long.valueOf(l);
	}

	public static Double doubleFromBits(long bits)
	{
		return Double.valueOf(Double.longBitsToDouble(bits));
	}
}
