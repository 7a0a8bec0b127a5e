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
		if(o==null) return null;
		if(o instanceof BigDecimal) d=(BigDecimal)o;
		else if(o instanceof Number) d=new BigDecimal(o.toString());
		else try { d=new BigDecimal(text(o,encoding)); } catch(NumberFormatException e) { throw notA("DECIMAL",o,e); }
		return d.setScale(scale,RoundingMode.HALF_UP);
	}

	/** true for Boolean true, a nonzero number, or text beginning with T, Y or 1. */
	public static boolean toBoolean(Object o)
	{
		if(o==null) return false;
		if(o instanceof Boolean) return ((Boolean)o).booleanValue();
		if(o instanceof Number) return ((Number)o).doubleValue()!=0;
		String s=o.toString().trim();
		return s.length()>0&&"TtYy1".indexOf(s.charAt(0))>=0;
	}

	private static Number toNumber(Object o,String encoding) throws SQLException
	{
		if(o==null) return Integer.valueOf(0);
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
		if(o==null||o instanceof byte[]) return (byte[])o;
		return encoding==null ? o.toString().getBytes() : ExpressionCodec.getBytes(o.toString(),encoding);
	}

	public static Date toDate(Object o,String encoding) throws SQLException
	{
		if(o==null) return null;
		if(o instanceof java.util.Date) return new Date(((java.util.Date)o).getTime());
		return parseDate(text(o,encoding),encoding);
	}

	public static Time toTime(Object o,String encoding) throws SQLException
	{
		if(o==null) return null;
		if(o instanceof java.util.Date) return new Time(((java.util.Date)o).getTime());
		return parseTime(text(o,encoding),encoding);
	}

	public static Timestamp toTimestamp(Object o,String encoding) throws SQLException
	{
		if(o==null||o instanceof Timestamp) return (Timestamp)o;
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
	/** The value as text: bytes read in the encoding, anything else as it prints; null stays null. */
	public static String asString(Object o,String encoding) throws SQLException
	{
		if(o==null) return null;
		if(o instanceof byte[]) return ExpressionCodec.decode((byte[])o,0,((byte[])o).length,encoding);
		return o.toString();
	}

	public static BigDecimal toBigDecimal(Object o,String encoding) throws SQLException
	{
		if(o==null||o instanceof BigDecimal) return (BigDecimal)o;
		if(o instanceof Number) return new BigDecimal(o.toString());
		try { return new BigDecimal(text(o,encoding)); } catch(NumberFormatException e) { throw notA("DECIMAL",o,e); }
	}

	public static byte toByte(Object o,String encoding) throws SQLException
	{
		return toNumber(o,encoding).byteValue();
	}

	public static short toShort(Object o,String encoding) throws SQLException
	{
		return toNumber(o,encoding).shortValue();
	}

	public static Long toLongObject(Object o,String encoding) throws SQLException
	{
		return o==null ? null : longOf(toLong(o,encoding));
	}

	public static Integer toIntegerObject(Object o,String encoding) throws SQLException
	{
		return o==null ? null : integerOf(toInt(o,encoding));
	}

	public static Double toDoubleObject(Object o,String encoding) throws SQLException
	{
		return o==null ? null : Double.valueOf(toDouble(o,encoding));
	}

	public static Double doubleOf(double d)
	{
		return Double.valueOf(d);
	}

	/** The first character of the value's text, null for null or empty text. */
	public static Character toCharacter(Object o)
	{
		if(o==null) return null;
		String s=o.toString();
		return s.length()==0 ? null : Character.valueOf(s.charAt(0));
	}

	/** A date read in the calendar's time zone: the wall-clock fields of the value, placed in cal. */
	private static long inCalendar(java.util.Date d,java.util.Calendar cal)
	{
		java.util.Calendar local=java.util.Calendar.getInstance();
		local.setTime(d);
		java.util.Calendar c=(java.util.Calendar)cal.clone();
		c.clear();
		c.set(local.get(java.util.Calendar.YEAR),local.get(java.util.Calendar.MONTH),local.get(java.util.Calendar.DAY_OF_MONTH),
			local.get(java.util.Calendar.HOUR_OF_DAY),local.get(java.util.Calendar.MINUTE),local.get(java.util.Calendar.SECOND));
		c.set(java.util.Calendar.MILLISECOND,local.get(java.util.Calendar.MILLISECOND));
		return c.getTimeInMillis();
	}

	public static Date toCalendarDate(Object o,java.util.Calendar cal,String encoding) throws SQLException
	{
		Date d=toDate(o,encoding);
		return d==null||cal==null ? d : new Date(inCalendar(d,cal));
	}

	public static Time toCalendarTime(Object o,java.util.Calendar cal,String encoding) throws SQLException
	{
		Time t=toTime(o,encoding);
		return t==null||cal==null ? t : new Time(inCalendar(t,cal));
	}

	public static Timestamp toCalendarTimestamp(Object o,java.util.Calendar cal,String encoding) throws SQLException
	{
		Timestamp t=toTimestamp(o,encoding);
		if(t==null||cal==null) return t;
		Timestamp r=new Timestamp(inCalendar(t,cal));
		r.setNanos(t.getNanos());
		return r;
	}

	public static java.io.InputStream toBinaryStream(Object o,String encoding) throws SQLException
	{
		byte[] b=toByteArray(o,encoding);
		return b==null ? null : new java.io.ByteArrayInputStream(b);
	}

	public static java.io.InputStream toAsciiStream(Object o,String encoding) throws SQLException
	{
		String s=asString(o,encoding);
		return s==null ? null : new java.io.ByteArrayInputStream(s.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
	}

	/** The text as UTF-16 big-endian bytes, two per character. */
	public static java.io.InputStream toUnicodeStream(Object o,String encoding) throws SQLException
	{
		String s=asString(o,encoding);
		return s==null ? null : new java.io.ByteArrayInputStream(s.getBytes(java.nio.charset.StandardCharsets.UTF_16BE));
	}

	public static java.io.Reader toCharacterStream(Object o,String encoding) throws SQLException
	{
		String s=asString(o,encoding);
		return s==null ? null : new java.io.StringReader(s);
	}

	public static java.sql.Blob toBlob(Object o,String encoding) throws SQLException
	{
		if(o==null||o instanceof java.sql.Blob) return (java.sql.Blob)o;
		return new javax.sql.rowset.serial.SerialBlob(toByteArray(o,encoding));
	}

	public static java.sql.Clob toClob(Object o,String encoding) throws SQLException
	{
		if(o==null||o instanceof java.sql.Clob) return (java.sql.Clob)o;
		return new javax.sql.rowset.serial.SerialClob(asString(o,encoding).toCharArray());
	}

	public static java.net.URL toURL(Object o,String encoding) throws SQLException
	{
		String s=asString(o,encoding);
		if(s==null) return null;
		try { return new java.net.URL(s.trim()); } catch(java.net.MalformedURLException e) { throw notA("URL",o,e); }
	}

	/** A Java object from its serialized bytes. */
	public static Object toJavaObject(byte[] b) throws SQLException
	{
		try(java.io.ObjectInputStream in=new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(b)))
		{
			return in.readObject();
		}
		catch(java.io.IOException|ClassNotFoundException e) { throw notA("JAVA_OBJECT",b,e); }
	}
}
