package com.valsalia.global;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

/**
 * Converts a cell value to the Java type a ResultSet getter asks for. A null value gives null, 0
 * or false; a value that can't be converted gives an SQLException naming the column.
 */
public class TypeConverter
{
	private static final int CONVERSION_ERROR = 139264;

	private TypeConverter()
	{
	}

	private static SQLException failed(Object value, String type, String columnName)
	{
		return SQLState.SQLException("Failed to convert " + value.getClass().getName() + " value " + value + " to " + type
				+ (columnName == null ? "" : " in column " + columnName), CONVERSION_ERROR);
	}

	public static Object boxInt(int value)
	{
		return new Integer(value);
	}

	public static Object boxLong(long value)
	{
		return new Long(value);
	}

	public static Object boxDouble(double value)
	{
		return new Double(value);
	}

	public static String toStringValue(Object value, String columnName) throws SQLException
	{
		if (value == null)
		{
			return null;
		}
		if (value instanceof byte[])
		{
			return new String((byte[]) value);
		}
		if (value instanceof char[])
		{
			return new String((char[]) value);
		}
		if (value instanceof Clob)
		{
			Clob clob = (Clob) value;
			return clob.getSubString(1, (int) clob.length());
		}
		if (value instanceof BigDecimal)
		{
			return ((BigDecimal) value).toPlainString();
		}
		return value.toString();
	}

	public static byte[] toBytes(Object value, String columnName) throws SQLException
	{
		if (value == null)
		{
			return null;
		}
		if (value instanceof byte[])
		{
			return (byte[]) value;
		}
		if (value instanceof Blob)
		{
			Blob blob = (Blob) value;
			return blob.getBytes(1, (int) blob.length());
		}
		if (value instanceof String || value instanceof char[] || value instanceof Clob)
		{
			return toStringValue(value, columnName).getBytes();
		}
		throw failed(value, "byte[]", columnName);
	}

	public static BigDecimal toBigDecimal(Object value, String columnName) throws SQLException
	{
		if (value == null)
		{
			return null;
		}
		if (value instanceof BigDecimal)
		{
			return (BigDecimal) value;
		}
		if (value instanceof Boolean)
		{
			return ((Boolean) value).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
		}
		try
		{
			if (value instanceof Double || value instanceof Float)
			{
				return new BigDecimal(value.toString());
			}
			if (value instanceof Number)
			{
				return BigDecimal.valueOf(((Number) value).longValue());
			}
			return new BigDecimal(toStringValue(value, columnName).trim());
		}
		catch (NumberFormatException e)
		{
			throw failed(value, "BigDecimal", columnName);
		}
	}

	public static BigDecimal toScaledDecimal(Object value, int scale, String columnName) throws SQLException
	{
		BigDecimal decimal = toBigDecimal(value, columnName);
		return decimal == null ? null : decimal.setScale(scale, RoundingMode.HALF_UP);
	}

	public static boolean toBoolean(Object value) throws SQLException
	{
		if (value == null)
		{
			return false;
		}
		if (value instanceof Boolean)
		{
			return ((Boolean) value).booleanValue();
		}
		if (value instanceof Number)
		{
			return ((Number) value).doubleValue() != 0;
		}
		String text = toStringValue(value, null).trim();
		return text.equalsIgnoreCase("true") || text.equalsIgnoreCase("T") || text.equalsIgnoreCase("Y")
				|| text.equalsIgnoreCase("yes") || text.equals("1");
	}

	private static Number toNumber(Object value, String type, String columnName) throws SQLException
	{
		if (value instanceof Number)
		{
			return (Number) value;
		}
		if (value instanceof Boolean)
		{
			return new Integer(((Boolean) value).booleanValue() ? 1 : 0);
		}
		if (value instanceof java.util.Date)
		{
			return new Long(((java.util.Date) value).getTime());
		}
		try
		{
			return new BigDecimal(toStringValue(value, columnName).trim());
		}
		catch (NumberFormatException e)
		{
			throw failed(value, type, columnName);
		}
	}

	public static byte toByte(Object value, String columnName) throws SQLException
	{
		return value == null ? 0 : toNumber(value, "byte", columnName).byteValue();
	}

	public static short toShort(Object value, String columnName) throws SQLException
	{
		return value == null ? 0 : toNumber(value, "short", columnName).shortValue();
	}

	public static int toInt(Object value, String columnName) throws SQLException
	{
		return value == null ? 0 : toNumber(value, "int", columnName).intValue();
	}

	public static long toLong(Object value, String columnName) throws SQLException
	{
		return value == null ? 0 : toNumber(value, "long", columnName).longValue();
	}

	public static float toFloat(Object value, String columnName) throws SQLException
	{
		return value == null ? 0 : toNumber(value, "float", columnName).floatValue();
	}

	public static double toDouble(Object value, String columnName) throws SQLException
	{
		return value == null ? 0 : toNumber(value, "double", columnName).doubleValue();
	}

	public static Integer toIntegerObject(Object value, String columnName) throws SQLException
	{
		return value == null || value instanceof Integer ? (Integer) value : new Integer(toInt(value, columnName));
	}

	public static Long toLongObject(Object value, String columnName) throws SQLException
	{
		return value == null || value instanceof Long ? (Long) value : new Long(toLong(value, columnName));
	}

	public static Double toDoubleObject(Object value, String columnName) throws SQLException
	{
		return value == null || value instanceof Double ? (Double) value : new Double(toDouble(value, columnName));
	}

	public static Character toCharacter(Object value) throws SQLException
	{
		if (value == null || value instanceof Character)
		{
			return (Character) value;
		}
		String text = toStringValue(value, null);
		return text.length() == 0 ? null : new Character(text.charAt(0));
	}

	private static long toMillis(Object value, String type, String columnName) throws SQLException
	{
		if (value instanceof java.util.Date)
		{
			return ((java.util.Date) value).getTime();
		}
		if (value instanceof Calendar)
		{
			return ((Calendar) value).getTimeInMillis();
		}
		if (value instanceof Number)
		{
			return ((Number) value).longValue();
		}
		String text = toStringValue(value, columnName).trim();
		try
		{
			if (text.length() <= 10 && text.indexOf('-') > 0)
			{
				return java.sql.Date.valueOf(text).getTime();
			}
			if (text.indexOf('-') < 0)
			{
				return Time.valueOf(text).getTime();
			}
			return Timestamp.valueOf(text).getTime();
		}
		catch (IllegalArgumentException e)
		{
			throw failed(value, type, columnName);
		}
	}

	public static java.sql.Date toDate(Object value, String columnName) throws SQLException
	{
		return value == null ? null : new java.sql.Date(toMillis(value, "Date", columnName));
	}

	public static Time toTime(Object value, String columnName) throws SQLException
	{
		return value == null ? null : new Time(toMillis(value, "Time", columnName));
	}

	public static Timestamp toTimestamp(Object value, String columnName) throws SQLException
	{
		if (value == null || value instanceof Timestamp)
		{
			return (Timestamp) value;
		}
		return new Timestamp(toMillis(value, "Timestamp", columnName));
	}

	/**
	 * The same wall-clock fields read in the calendar's time zone instead of the default one.
	 */
	private static long inCalendar(long millis, Calendar cal)
	{
		if (cal == null)
		{
			return millis;
		}
		Calendar local = Calendar.getInstance();
		local.setTimeInMillis(millis);
		Calendar target = (Calendar) cal.clone();
		target.clear();
		target.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH),
				local.get(Calendar.HOUR_OF_DAY), local.get(Calendar.MINUTE), local.get(Calendar.SECOND));
		target.set(Calendar.MILLISECOND, local.get(Calendar.MILLISECOND));
		return target.getTimeInMillis();
	}

	public static java.sql.Date toDateInCalendar(Object value, Calendar cal, String columnName) throws SQLException
	{
		return value == null ? null : new java.sql.Date(inCalendar(toMillis(value, "Date", columnName), cal));
	}

	public static Time toTimeInCalendar(Object value, Calendar cal, String columnName) throws SQLException
	{
		return value == null ? null : new Time(inCalendar(toMillis(value, "Time", columnName), cal));
	}

	public static Timestamp toTimestampInCalendar(Object value, Calendar cal, String columnName) throws SQLException
	{
		if (value == null)
		{
			return null;
		}
		Timestamp timestamp = new Timestamp(inCalendar(toMillis(value, "Timestamp", columnName), cal));
		if (value instanceof Timestamp)
		{
			timestamp.setNanos(((Timestamp) value).getNanos());
		}
		return timestamp;
	}

	public static InputStream toBinaryStream(Object value, String columnName) throws SQLException
	{
		byte[] bytes = toBytes(value, columnName);
		return bytes == null ? null : new ByteArrayInputStream(bytes);
	}

	public static InputStream toAsciiStream(Object value, String columnName) throws SQLException
	{
		String text = toStringValue(value, columnName);
		return text == null ? null : new ByteArrayInputStream(text.getBytes(StandardCharsets.US_ASCII));
	}

	/** Two bytes a character, high byte first. */
	public static InputStream toUnicodeStream(Object value, String columnName) throws SQLException
	{
		String text = toStringValue(value, columnName);
		return text == null ? null : new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_16BE));
	}

	public static Reader toCharacterStream(Object value, String columnName) throws SQLException
	{
		if (value instanceof char[])
		{
			return new CharArrayReader((char[]) value);
		}
		String text = toStringValue(value, columnName);
		return text == null ? null : new StringReader(text);
	}

	public static Blob toBlob(Object value, String columnName) throws SQLException
	{
		if (value == null || value instanceof Blob)
		{
			return (Blob) value;
		}
		return new SerialBlob(toBytes(value, columnName));
	}

	public static Clob toClob(Object value, String columnName) throws SQLException
	{
		if (value == null || value instanceof Clob)
		{
			return (Clob) value;
		}
		return new SerialClob(toStringValue(value, columnName).toCharArray());
	}

	public static URL toURL(Object value, String columnName) throws SQLException
	{
		if (value == null || value instanceof URL)
		{
			return (URL) value;
		}
		try
		{
			return new URL(toStringValue(value, columnName));
		}
		catch (MalformedURLException e)
		{
			throw failed(value, "URL", columnName);
		}
	}

	/** The object serialized in the bytes. */
	public static Object toJavaObject(byte[] bytes) throws SQLException
	{
		try
		{
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
			try
			{
				return in.readObject();
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			throw SQLState.SQLException("Failed to read a Java object from " + bytes.length + " bytes", e, CONVERSION_ERROR);
		}
	}
}
