package com.valsalia.global;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Locale;

/**
 * Provides static methods to transfer an object to other types of required
 * object.
 */
public class ValueConverter {
	/**
	 * Don't create ValueConverter.
	 */
	private ValueConverter() {
	}

	/**
	 * Check if two objects sets are equal.
	 *
	 * @param x x
	 * @param y y
	 * @return if two objects sets are equal
	 */
	public static final boolean deepEquals(Object[] x, Object[] y) {
		if (x == y)
			return true;

		if (x == null || y == null || x.length != y.length)
			return false;

		for (int i = 0; i < x.length; i++) {
			if (!valueEquals(x[i], y[i]))
				return false;
		}
		return true;
	}

	/**
	 * Check if two objects are equal.
	 *
	 * @param x x
	 * @param y y
	 * @return if two objects are equal.
	 */
	public static final boolean valueEquals(Object x, Object y) {
		if (x == y)
			return true;

		if (x == null)
			return y.equals(x);

		if (x instanceof byte[]) {
			if (!(y instanceof byte[]))
				return x.equals(y);

			return ArrayUtil.compareBytes((byte[]) x, (byte[]) y) == 0;
		} else if (x instanceof Object[]) {
			if (!(y instanceof Object[]))
				return x.equals(y);

			return deepEquals((Object[]) x, (Object[]) y);
		} else if (x instanceof char[]) {
			if (y instanceof char[])
				return ArrayUtil.compareChars((char[]) x, (char[]) y) == 0;
		}

		return x.equals(y);
	}

	/**
	 * Convert an Java object to the corresponding type if possible.
	 *
	 * @param toType  toType
	 * @param value   value
	 * @param charset charset
	 * @return the Java object of required type
	 * @throws SQLException if the object cannot be converted.
	 */
	public static Object convertToType(Object value, int toType, String charset) throws SQLException {
		switch (toType) {

			case Types.BIT:
			case Types.BOOLEAN:
				return (toBoolean(value)) ? Boolean.TRUE : Boolean.FALSE;
			case Types.TINYINT:
				return new Byte(toByte(value, charset));
			case Types.SMALLINT:
			case 1116:
				return new Short(toShort(value, charset));
			case Types.INTEGER:
				return toIntegerObject(value, charset);
			case Types.BIGINT:
				return toLongObject(value, charset);
			case Types.REAL:
				return toFloatObject(value, charset);
			case Types.FLOAT:
			case Types.DOUBLE:
			case 1112:
				return toDoubleObject(value, charset);
			case Types.NUMERIC:
			case Types.DECIMAL:
				return toBigDecimal(value, charset);
			case Types.CHAR:
			case Types.VARCHAR:
				return asString(value, charset);
			case Types.LONGVARCHAR:
				return toCharArray(value, charset);
			case Types.BINARY:
				return toBytes(value, charset);
			case Types.DATE:
				return toDate(value, charset);
			case Types.TIME:
				return toTime(value, charset);
			case Types.TIMESTAMP:
				return toTimestamp(value, charset);
			case Types.BLOB:
				return toBlob(value, charset);
			case Types.CLOB:
				return toClob(value, charset);
			default:
				return value;
		}
	}

	/**
	 * Java object to byte array
	 *
	 * @param value   o
	 * @param charset charset
	 * @return byte[]
	 * @throws SQLException SQLException
	 */
	public static final byte[] toBytes(Object value, String charset) throws SQLException {
		if ((value instanceof byte[]) || (value == null)) {
			return (byte[]) value;
		} else if (value instanceof java.io.InputStream) {
			try {
				ByteArrayOutputStream bout = new ByteArrayOutputStream(1024);
				BufferedInputStream bis = new BufferedInputStream((java.io.InputStream) value);
				byte[] buffer = new byte[1024];
				int count = 0;
				while ((count = bis.read(buffer, 0, 1024)) != -1) {
					bout.write(buffer, 0, count);
				}
				return bout.toByteArray();
			} catch (IOException e) {
				throw SQLState.transferValueException(value, "a byte[] object");
			}
		} else if (value instanceof Blob) {
			Blob blob = (Blob) value;
			return blob.getBytes(1, (int) blob.length());
		}
		return StringCodec.encode(asString(value, charset), charset);
	}

	/**
	 * If obj is of type Boolean, return it; If obj is "true" or "1", return
	 * true; if obj is "false" or "0", return false; if obj is a number except
	 * 0, return true.
	 *
	 * @param value value
	 * @return the value as a boolean
	 * @throws SQLException if the representation is incorrect.
	 */
	public static final boolean toBoolean(Object value) throws SQLException {
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue();

		if (value == null)
			return false;

		if (value instanceof byte[]) {
			byte[] bytes = (byte[]) value;
			if (bytes.length == 1) {
				if (bytes[0] == '1')
					return true;
				if (bytes[0] == '0' || bytes[0] == 0)
					return false;
			}
		} else if (value instanceof String || value instanceof StringBuffer) {
			String s = value.toString().trim();
			if ("true".equalsIgnoreCase(s) || "1".equals(s))
				return true;
			if ("false".equalsIgnoreCase(s) || "0".equals(s) || s.length() == 0)
				return false;
		} else if (value instanceof Number) {
			String s = value.toString();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c >= '1' && c <= '9')
					return true;
			}
			return false;
		}
		throw SQLState.transferValueException(value, "a boolean value");
	}

	/**
	 * Object to Character
	 *
	 * @param value value
	 * @return the value as a Character
	 * @throws SQLException if the representation is incorrect.
	 */
	public static final Character toCharacter(Object value) throws SQLException {
		if (value == null)
			return null;

		if (value instanceof Character)
			return (Character) value;

		return new Character(toChar(value));
	}

	/**
	 * Object to char
	 *
	 * @param value value
	 * @return the value as a char
	 * @throws SQLException if the representation is incorrect.
	 */
	public static final char toChar(Object value) throws SQLException {
		if (value == null)
			return 0;

		if (value instanceof Character)
			return ((Character) value).charValue();

		if (value instanceof String || value instanceof StringBuffer) {
			String s = value.toString();
			if (s.length() == 1)
				return s.charAt(0);
		} else if (value instanceof char[]) {
			char[] ca = (char[]) value;
			if (ca.length == 1)
				return ca[0];
		} else if (value instanceof Number) {
			return (char) ((Number) value).intValue();
		}

		throw SQLState.transferValueException(value, "a char value");
	}

	//toDate
	/**
	 * Convert an object to java.sql.Date
	 *
	 * @param value   obj
	 * @param charset value's charset, used to decode bytes
	 * @return Java object to Date
	 * @throws SQLException SQLException
	 */
	public static final java.sql.Date toDate(Object value, String charset) throws SQLException {
		return toDateWithCalendar(value, null, charset);
	}

	/**
	 * Millis to sql.Date
	 *
	 * @param millis long
	 * @return Date
	 */
	public static final java.sql.Date dateFromMillis(long millis) {
		return ValueCache.getDate(millis);
	}

	/**
	 * Convert an object to java.sql.Date
	 *
	 * @param value   obj
	 * @param cal     the Calendar used to process date, maybe null
	 * @param charset value's charset, used to decode bytes
	 * @return Java object to Date with Calendar cal
	 * @throws SQLException SQLException
	 */
	public static final java.sql.Date toDateWithCalendar(Object value, Calendar cal, String charset) throws SQLException {
		if (value == null || value instanceof Date) {
			return (Date) value;
		} else if (value instanceof Time) {
			return DateUtil.parseSqlDate("1899-12-30 " + asString(value, charset));
		} else if (value instanceof java.util.Date) {
			return ValueCache.getDate(((java.util.Date) value).getTime());
		} else if (value instanceof Number) {
			return ValueCache.getDate(((Number) value).longValue());
		} else {
			if (cal == null)
				return DateUtil.parseSqlDate(asString(value, charset));
			else
				return DateUtil.parseSqlDateWith(asString(value, charset), cal);
		}
	}

	//toTime
	/**
	 * Convert an object to java.sql.Time
	 *
	 * @param value   obj
	 * @param charset value's charset, used to decode bytes
	 * @return obj to Time
	 * @throws SQLException SQLException
	 */
	public static final java.sql.Time toTime(Object value, String charset) throws SQLException {
		return toTimeWithCalendar(value, null, charset);
	}

	/**
	 * Convert an object to java.sql.Time
	 *
	 * @param value   obj
	 * @param cal     the Calendar used to process date, maybe null
	 * @param charset charset
	 * @return obj to Time with Calendar cal
	 * @throws SQLException SQLException
	 */
	public static final java.sql.Time toTimeWithCalendar(Object value, Calendar cal, String charset) throws SQLException {
		if (value == null || value instanceof Time) {
			return (java.sql.Time) value;
		} else if (value instanceof java.util.Date) {
			return new Time(((java.util.Date) value).getTime());
		} else if (value instanceof Number) {
			return new Time(((Number) value).longValue());
		} else {
			if (cal == null)
				return DateUtil.parseTime(asString(value, charset));
			else
				return DateUtil.parseTimeWith(asString(value, charset), cal);
		}
	}

	//toTimestamp
	/**
	 * Millis to sql.Timestamp
	 *
	 * @param millis long
	 * @return Timestamp
	 */
	public static Timestamp timestampFromMillis(long millis) {
		return ValueCache.getTimestamp(millis);
	}

	/**
	 * Convert an object to java.sql.Timestamp
	 *
	 * @param value   obj
	 * @param charset charset
	 * @return obj to Timestamp
	 * @throws SQLException SQLException
	 */
	public static final Timestamp toTimestamp(Object value, String charset) throws SQLException {
		return toTimestampWithCalendar(value, null, charset);
	}

	/**
	 * Convert an object to java.sql.Timestamp
	 *
	 * @param value   obj
	 * @param cal     the Calendar used to process date, maybe null
	 * @param charset charset
	 * @return obj to Timestamp with Calendar cal
	 * @throws SQLException SQLException
	 */
	public static final Timestamp toTimestampWithCalendar(Object value, Calendar cal, String charset) throws SQLException {
		if (value == null || value instanceof Timestamp) {
			return (Timestamp) value;
		} else if (value instanceof Time) {
			return DateUtil.parseTimestamp("1899-12-30 " + value.toString());
		} else if (value instanceof java.util.Date) {
			return ValueCache.getTimestamp(((java.util.Date) value).getTime());
		} else if (value instanceof Number) {
			return ValueCache.getTimestamp(((Number) value).longValue());
		} else {
			if (cal == null)
				return DateUtil.parseTimestamp(asString(value, charset));
			else
				return DateUtil.parseTimestampWith(asString(value, charset), cal);
		}
	}

	//toUtilDate
	/**
	 * Convert an object to java.util.Date
	 *
	 * @param value   obj
	 * @param charset charset
	 * @return obj to java.util.Date
	 * @throws SQLException SQLException
	 */
	public static final java.util.Date toUtilDate(Object value, String charset) throws SQLException {
		if (value == null)
			return null;
		if (value instanceof Date || value instanceof Time || value instanceof Timestamp || value instanceof java.util.Date) {
			return (java.util.Date) value;
		} else if (value instanceof Number) {
			return ValueCache.getTimestamp(((Number) value).longValue());
		} else {
			return DateUtil.parseDate(asString(value, charset));
		}
	}

	//toBigDecimal
	/**
	 * Object to big decimal
	 *
	 * @param value   o
	 * @param charset charset
	 * @return BigDecimal
	 * @throws SQLException SQLException
	 */
	public static final BigDecimal toBigDecimal(Object value, String charset) throws SQLException {
		if (value == null)
			return null;
		if (value instanceof BigDecimal)
			return (BigDecimal) value;
		if (value instanceof BigInteger)
			return new BigDecimal((BigInteger) value);

		return ValueCache.getDecimal(toTrimmedString(value, charset));
	}

	/**
	 * Numbers, booleans and dates as plain numeric text; anything else as its
	 * trimmed string form.
	 */
	private static final String toTrimmedString(Object value, String charset) throws SQLException {
		String s;
		if (value instanceof Number)
			s = value.toString();
		else if (value instanceof Boolean)
			s = ((Boolean) value).booleanValue() ? "1" : "0";
		else if (value instanceof java.util.Date) {
			s = ((java.util.Date) value).getTime() + "";
		}
		else
			s = asString(value, charset).trim();
		return s;
	}

	//toScaledBigDecimal
	/**
	 * Object to big decimal with scale
	 *
	 * @param value   o
	 * @param scale   scale
	 * @param charset obj charset
	 * @return BigDecimal
	 * @throws SQLException SQLException
	 */
	public static final BigDecimal toScaledBigDecimal(Object value, int scale, String charset) throws SQLException {
		if (value == null)
			return null;

		if (value instanceof BigInteger)
			return new BigDecimal((BigInteger) value).setScale(scale, BigDecimal.ROUND_HALF_EVEN);

		BigDecimal d = (value instanceof BigDecimal)
				? (BigDecimal) value
				: ValueCache.getDecimal(toTrimmedString(value, charset));

		if (d == null)
			return null;

		return d.setScale(scale, BigDecimal.ROUND_HALF_EVEN);
	}

	//toDoubleObject
	/**
	 * Object to Double
	 *
	 * @param value   o
	 * @param charset charset
	 * @return double
	 * @throws SQLException SQLException
	 */
	public static final Double toDoubleObject(Object value, String charset) throws SQLException {
		return bitsToDoubleObject(toDoubleBits(value, charset));
	}

	/**
	 * Double to object.
	 *
	 * @param db db
	 * @return double object
	 */
	public static final Double doubleObject(double db) {
		return ValueCache.getDouble(doubleToBits(db));
	}

	/**
	 * Object to double bits
	 *
	 * @param value   o
	 * @param charset charset
	 * @return bits
	 * @throws SQLException SQLException
	 */
	public static final long toDoubleBits(Object value, String charset) throws SQLException {
		return doubleToBits(toDoubleValue(value, charset));
	}

	/**
	 * Double to bits
	 *
	 * @param db db
	 * @return long
	 */
	public static final long doubleToBits(double db) {
		return Double.doubleToLongBits(db);
	}

	/**
	 * Bits to Double
	 *
	 * @param bits long
	 * @return double object
	 */
	public static final Double bitsToDoubleObject(long bits) {
		return ValueCache.getDouble(bits);
	}

	//toDoubleValue
	/**
	 * Object to double
	 *
	 * @param value   o
	 * @param charset charset
	 * @return double
	 * @throws SQLException SQLException
	 */
	public static final double toDoubleValue(Object value, String charset) throws SQLException {
		if (!(value instanceof Number) || value instanceof Float) {
			if (value == null)
				return 0.0D;

			String str = toTrimmedString(value, charset);
			if (str.length() == 0)
				return 0.0D;

			try {
				return Double.parseDouble(str);
			} catch (NumberFormatException nfe) {
				if (str.indexOf('.') < 0 && str.indexOf(',') > 0 && str.indexOf(',') == str.lastIndexOf(',')) {
					// maybe a double string with a comma as decimal separator
					NumberFormat nf = NumberFormat.getInstance();
					if (nf instanceof DecimalFormat && ((DecimalFormat) nf).getDecimalFormatSymbols().getDecimalSeparator() == ',') {
						try {
							return nf.parse(str).doubleValue();
						} catch (ParseException pe) {
						}
					}
					final Locale[] LOCALES = NumberFormat.getAvailableLocales();
					for (int i = 0; i < LOCALES.length; i++) {
						if (LOCALES[i].getCountry().length() == 0)
							continue;
						nf = NumberFormat.getInstance(LOCALES[i]);
						if (nf instanceof DecimalFormat && ((DecimalFormat) nf).getDecimalFormatSymbols().getDecimalSeparator() == ',') {
							try {
								return nf.parse(str).doubleValue();
							} catch (ParseException pe) {
							}
						}
					}
				}
				throw SQLState.transferValueException(value, "a double value");
			}
		}
		return ((Number) value).doubleValue();
	}

	//toFloatObject
	/**
	 * Object to Float
	 *
	 * @param value   o
	 * @param charset charset
	 * @return float object
	 * @throws SQLException SQLException
	 */
	public static final Float toFloatObject(Object value, String charset) throws SQLException {
		return new Float(toFloatValue(value, charset));
	}

	//toFloatValue
	/**
	 * Object to float
	 *
	 * @param value   o
	 * @param charset charset
	 * @return float
	 * @throws SQLException SQLException
	 */
	public static final float toFloatValue(Object value, String charset) throws SQLException {
		if (value == null)
			return 0.0F;

		if (value instanceof Number) {
			return ((Number) value).floatValue();
		} else {
			String str = toTrimmedString(value, charset);
			if (str.length() == 0)
				return 0.0F;

			try {
				return Float.parseFloat(str);
			} catch (NumberFormatException nfe) {
				throw SQLState.transferValueException(value, "a float value");
			}
		}
	}

	private static final boolean hasDecimalOrExponent(String s) {
		return (s.indexOf(".") >= 0) || (s.indexOf("e") >= 0) || (s.indexOf("E") >= 0);
	}

	/**
	 * Wrap an Integer.
	 *
	 * @param i int
	 * @return Integer object
	 */
	public static final Integer boxInt(int i) {
		return ValueCache.getInteger(i);
	}

	//toIntegerObject
	/**
	 * Object to Integer
	 *
	 * @param value   o
	 * @param charset charset
	 * @return Integer
	 * @throws SQLException SQLException
	 */
	public static final Integer toIntegerObject(Object value, String charset) throws SQLException {
		if (value instanceof Integer)
			return (Integer) value;

		return ValueCache.getInteger(toInt(value, charset));
	}

	//toInt
	/**
	 * Object to Int
	 *
	 * @param o       o
	 * @param charset charset
	 * @return int
	 * @throws SQLException SQLException
	 */
	public static final int toInt(Object o, String charset) throws SQLException {
		if (o instanceof Integer)
			return ((Integer) o).intValue();
		if (o == null)
			return 0;
		if (o instanceof Number) {
			if (!(o instanceof Long))
				return ((Number) o).intValue();
			long l = ((Number) o).longValue();
			if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
				return (int) l;
			}
		} else {
			try {
				String t = toTrimmedString(o, charset);
				if (t.length() == 0) {
					return 0;
				} else {
					if (!hasDecimalOrExponent(t)) {
						return Integer.parseInt(t);
					} else {
						double d = toDoubleValue(t, charset);
						if (d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) {
							return (int) d;
						}
					}
				}
			} catch (NumberFormatException nfe) {
			}
		}
		if (o instanceof byte[]) {
			o = toTrimmedString(o, charset);
		}
		throw SQLState.transferValueException(o, "an int value");
	}

	/**
	 * Wrap a Long.
	 *
	 * @param l long
	 * @return Long object
	 */
	public static final Long boxLong(long l) {
		return ValueCache.getLong(l);
	}

	//toLongObject
	/**
	 * Object to Long
	 *
	 * @param value   o
	 * @param charset charset
	 * @return Long object
	 * @throws SQLException SQLException
	 */
	public static final Long toLongObject(Object value, String charset) throws SQLException {
		if (value instanceof Long)
			return (Long) value;

		return ValueCache.getLong(toLong(value, charset));
	}

	//toLong
	/**
	 * Object to long
	 *
	 * @param o       o
	 * @param charset charset
	 * @return long
	 * @throws SQLException SQLException
	 */
	public static final long toLong(Object o, String charset) throws SQLException {
		if (o == null) {
			return 0;
		}
		if (o instanceof Number) {
			return ((Number) o).longValue();
		}
		try {
			String t = toTrimmedString(o, charset);
			if (t.length() == 0) {
				return 0;
			} else {
				if (!hasDecimalOrExponent(t)) {
					return Long.parseLong(t);
				} else {
					double d = toDoubleValue(t, charset);
					if (d >= Long.MIN_VALUE && d <= Long.MAX_VALUE) {
						return (long) d;
					}
				}
			}
		} catch (NumberFormatException nfe) {
		}
		if (o instanceof byte[]) {
			o = toTrimmedString(o, charset);
		}
		throw SQLState.transferValueException(o, "a long value");
	}

	//toShort
	/**
	 * Object to Short
	 *
	 * @param o       o
	 * @param charset charset
	 * @return Short
	 * @throws SQLException SQLException
	 */
	public static final short toShort(Object o, String charset) throws SQLException {
		if (o == null) {
			return 0;
		}
		if (o instanceof Number) {
			int i = ((Number) o).intValue();
			if (i < Short.MIN_VALUE || i > Short.MAX_VALUE) {
				throw SQLState.transferValueException(o, "a short value");
			}
			return (short) i;
		} else {
			String t = toTrimmedString(o, charset);
			if (t.length() == 0) {
				return 0;
			} else {
				if (!hasDecimalOrExponent(t)) {
					try {
						return Short.parseShort(t);
					} catch (NumberFormatException nfe) {
					}
				} else {
					double d = toDoubleValue(t, charset);
					if (d >= Short.MIN_VALUE && d <= Short.MAX_VALUE) {
						return (short) d;
					}
				}
				throw SQLState.transferValueException(o, "a short value");
			}
		}
	}

	//toByte
	/**
	 * Object to Byte
	 *
	 * @param o       o
	 * @param charset o charset
	 * @return byte
	 * @throws SQLException SQLException
	 */
	public static final byte toByte(Object o, String charset) throws SQLException {
		if (o == null) {
			return 0;
		}
		if (o instanceof Byte) {
			return ((Byte) o).byteValue();
		} else if (o instanceof Number) {
			int i = ((Number) o).intValue();
			if (i < Byte.MIN_VALUE || i > Byte.MAX_VALUE) {
				throw SQLState.transferValueException(o, "a byte value");
			}
			return (byte) i;
		} else {
			String t = toTrimmedString(o, charset);
			if (t.length() == 0) {
				return 0;
			} else {
				if (!hasDecimalOrExponent(t)) {
					try {
						return Byte.parseByte(t);
					} catch (NumberFormatException nfe) {
					}
				} else {
					double d = toDoubleValue(t, charset);
					if (d >= Byte.MIN_VALUE && d <= Byte.MAX_VALUE) {
						return (byte) d;
					}
				}
				throw SQLState.transferValueException(o, "a byte value");
			}
		}
	}

	/**
	 * Object to char[]
	 *
	 * @param value   o
	 * @param charset o charset
	 * @return char[]
	 * @throws SQLException SQLException
	 */
	public static final char[] toCharArray(Object value, String charset) throws SQLException {
		if (value == null || value instanceof char[])
			return (char[]) value;
		else if (value instanceof byte[])
			return StringCodec.decodeChars((byte[]) value, charset);
		else
			return (asString(value, charset)).toCharArray();
	}

	/**
	 * Object to AsciiStream
	 *
	 * @param value   o
	 * @param charset o charset
	 * @return AsciiStream
	 * @throws SQLException SQLException
	 */
	public static final InputStream toAsciiStream(Object value, String charset) throws SQLException {
		if (value == null)
			return null;

		if (value instanceof InputStream)
			return (InputStream) value;

		try {
			return new AsciiStream(asString(value, charset));
		} catch (SQLException e) {
			throw SQLState.transferValueException(value, "an input stream");
		}
	}

	/**
	 * Char array to String
	 *
	 * @param chars char[]
	 * @return string
	 */
	public static final String charsToString(char[] chars) {
		return ValueCache.getString(chars, 0, chars.length);
	}

	/**
	 * Char array to String
	 *
	 * @param chars char[]
	 * @param start start
	 * @param len   length
	 * @return string
	 */
	public static final String charsToStringRange(char[] chars, int start, int len) {
		return ValueCache.getString(chars, start, len);
	}

	/**
	 * Java object to string
	 *
	 * @param value   o
	 * @param charset o charset
	 * @return string
	 * @throws SQLException SQLException
	 */
	public static final String asString(Object value, String charset) throws SQLException {
		if (value == null || value instanceof String) {
			return (String) value;
		} else if (value instanceof char[]) {
			return charsToString((char[]) value);
		} else if (value instanceof byte[]) {
			return StringCodec.decode((byte[]) value, charset);
		} else if (value instanceof StringBuffer ||
				value instanceof Boolean ||
				value instanceof Number ||
				value instanceof java.util.Date) {
			return value.toString();
		} else if (value instanceof Clob) {
			Clob clob = (Clob) value;
			return clob.getSubString(1, (int) clob.length());
		} else if (value instanceof Blob) {
			Blob blob = (Blob) value;
			return StringCodec.decode(blob.getBytes(1, (int) blob.length()), charset);
		}

		throw SQLState.transferValueException(value, "a string value");
	}

	/**
	 * Serialize a Serializable object to a byte[].
	 *
	 * @param ser      the object to serialize
	 * @param bufferSz the size of the buffer that receives the bytes
	 * @return a byte[] with any ser information
	 * @throws SQLException if an I/O error occurs.
	 */
	public static final byte[] serialize(Serializable ser, int bufferSz) throws SQLException {
		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;
		try {
			baos = new ByteArrayOutputStream(bufferSz);
			oos = new ObjectOutputStream(baos);
			oos.writeObject(ser);
			oos.flush();
			baos.flush();
			return baos.toByteArray();
		} // try
		catch (IOException e) {
			throw SQLState.transferValueException(ser, "a byte[] object");
		} // catch
		finally {
			try {
				if (oos != null)
					oos.close();
			} // try
			catch (IOException e) {
			} // catch
			try {
				if (baos != null)
					baos.close();
			} // try
			catch (IOException e) {
			} // catch
		} // finally
	} // serialize

	/**
	 * Deserialize an Java object from a byte[].
	 *
	 * @param bytes the input byte[] data
	 * @return an object from the input byte[], or the bytes themselves if they
	 * cannot be read as a serialized object
	 * @throws SQLException if the class of the serialized object cannot be found.
	 */
	public static final Object deserialize(byte[] bytes) throws SQLException {
		if (bytes == null)
			return null;
		ByteArrayInputStream bais = null;
		ObjectInputStream ois = null;
		try {
			bais = new ByteArrayInputStream(bytes);
			ois = new ObjectInputStream(bais);
			return ois.readObject();
		} catch (ClassNotFoundException cnf) {
			throw SQLState.SQLException("Class not found: " + cnf.toString() + " while reading serialized object", 393216);
		} catch (IOException e) {
			return bytes;
		} finally {
			try {
				if (ois != null)
					ois.close();
			} // try
			catch (IOException e) {
			} // catch
			try {
				if (bais != null)
					bais.close();
			} // try
			catch (IOException e) {
			} // catch
		}// finally
	} // deserialize

	/**
	 * Java object to InputStream
	 *
	 * @param value   obj
	 * @param charset charset
	 * @return InputStream
	 * @throws SQLException SQLException
	 */
	public static final InputStream toBinaryStream(Object value, String charset) throws SQLException {
		if (value == null)
			return null;
		if (value instanceof InputStream)
			return (InputStream) value;
		try {
			return new ByteArrayInputStream(toBytes(value, charset));
		} catch (SQLException e) {
			throw SQLState.transferValueException(value, "an input stream");
		}
	}

	/**
	 * Java object to InputStream
	 *
	 * @param value   obj
	 * @param charset charset
	 * @return InputStream
	 * @throws SQLException SQLException
	 */
	public static final InputStream toInputStream(Object value, String charset) throws SQLException {
		if (value == null)
			return null;

		if (value instanceof InputStream)
			return (InputStream) value;

		try {
			if (value instanceof String || value instanceof StringBuffer) {
				return new AsciiStream(asString(value, charset));
			} else {
				return new java.io.ByteArrayInputStream(toBytes(value, charset));
			}
		} catch (SQLException e) {
			throw SQLState.transferValueException(value, "an input stream");
		}
	}

	/**
	 * Java object to Reader.
	 *
	 * @param value   obj
	 * @param charset charset
	 * @return Reader
	 * @throws SQLException SQLException
	 */
	public static final Reader toReader(Object value, String charset) throws SQLException {
		if (value == null)
			return null;

		if (value instanceof Reader)
			return (Reader) value;

		if (value instanceof char[])
			return new CharArrayReader((char[]) value);
		try {
			return new StringReader(asString(value, charset));
		} catch (SQLException e) {
			throw SQLState.transferValueException(value, "a characterStream");
		}
	}

	/**
	 * Java object to URL
	 *
	 * @param value   obj
	 * @param charset charset
	 * @return URL
	 * @throws SQLException SQLException
	 */
	public static final URL toURL(Object value, String charset) throws SQLException {
		if (value == null)
			return null;

		if (value instanceof URL)
			return (URL) value;

		try {
			return new URL(asString(value, charset));
		} catch (MalformedURLException e) {
			throw SQLState.transferValueException(value, "a java.net.URL object");
		}
	}

	/**
	 * Java object to Blob
	 *
	 * @param value   obj
	 * @param charset charset
	 * @return Blob
	 * @throws SQLException SQLException
	 */
	public static final Blob toBlob(Object value, String charset) throws SQLException {
		if (value == null)
			return null;

		if (value instanceof Blob) {
			return (Blob) value;
		}

		try {
			return new BlobImpl(value, charset);
		} catch (SQLException e) {
			throw SQLState.transferValueException(value, "a java.sql.Blob object");
		}
	}

	/**
	 * Java object to Clob
	 *
	 * @param value   obj
	 * @param charset charset
	 * @return Clob
	 * @throws SQLException SQLException
	 */
	public static final Clob toClob(Object value, String charset) throws SQLException {
		if (value == null)
			return null;

		if (value instanceof Clob)
			return (Clob) value;

		try {
			return new ObjectClob(value, charset);
		} catch (SQLException e) {
			throw SQLState.transferValueException(value, "a java.sql.Clob object");
		}
	}

	/**
	 * @param type    type
	 * @param desc    descending index?
	 * @param value   bytes
	 * @param start   start position of the value in value
	 * @param len     length of the value in value
	 * @param charset charset
	 * @return value Object
	 * @throws SQLException SQLException
	 */
	public static final Object bytesToObject(int type, boolean desc, byte[] value, int start, int len, String charset) throws SQLException {
		if (desc) {
			for (int i = 0; i < len; ++i)
				value[start + i] = (byte) (255 - value[start + i]);
		}
		return flipSortKey(type, value, start, len, charset);
	}

	/**
	 * Undo the order-preserving sign encoding of integer, date and floating
	 * point keys in place, then decode the value.
	 *
	 * @param type    sql type
	 * @param value   value
	 * @param start   start
	 * @param len     length
	 * @param charset charset
	 * @return the value object
	 */
	private static final Object flipSortKey(int type, byte[] value, int start, int len, String charset) throws SQLException {
		switch (type) {
			case Types.TINYINT:
			case Types.BIGINT:
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
			case 1116:
				if ((value[start] & 0x80) != 0)
					value[start] &= 0x7f;
				else
					value[start] |= 0x80;
				break;
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE:
			case 1112:
				if ((value[start] & 0x80) != 0) {
					value[start] &= 0x7f;
				} else {
					for (int i = 0; i < len; ++i)
						value[start + i] ^= 0xff;
				}
				break;
			default:
				break;
		}
		return decodeBytes(type, value, start, len, charset);
	}

	/**
	 * Decode bytes[start:start+len] into a Java object of the given type.
	 *
	 * @param type    type
	 * @param value   value
	 * @param start   start
	 * @param len     len
	 * @param charset charset
	 * @return object
	 * @throws SQLException if the data type is not supported
	 */
	public static final Object decodeBytes(int type, byte[] value, int start, int len, String charset) throws SQLException {

		switch (type) {
			case Types.BIT:
			case Types.BOOLEAN:
				return value[start] == 0 ? null : (value[start] == '1' ? Boolean.TRUE : Boolean.FALSE);
			case Types.TINYINT:
			case Types.INTEGER:
			case Types.SMALLINT:
			case 1116:
				return boxInt(ByteUtils.readIntAt(value, start, len));
			case Types.BIGINT:
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP: {
				long lv = ByteUtils.readLongAt(value, start, len);
				switch (type) {
					case Types.BIGINT:
						return ValueCache.getLong(lv);
					case Types.DATE:
						return lv == Long.MIN_VALUE ? null : ValueCache.getDate(lv);
					case Types.TIME:
						return lv == Long.MIN_VALUE ? null : new java.sql.Time(lv);
					case Types.TIMESTAMP:
						return lv == Long.MIN_VALUE ? null : ValueCache.getTimestamp(lv);
					default:
						break;
				}
				break;
			}
			case Types.LONGVARBINARY:
			case Types.VARBINARY:
				return ArrayUtil.copyTrimmed(value, start, len, (byte) 0);
			case Types.BINARY:
			case 1113:
			case 1114:
			case 1117:
				return ArrayUtil.copyRange(value, start, len);
			case Types.LONGVARCHAR:
			case Types.CHAR:
			case Types.VARCHAR: {
				// trailing zero bytes are padding
				int i = len - 1;
				while (i >= 0 && value[start + i] == 0) --i;
				if (i < 0)
					return null;
				return StringCodec.decode(value, start, i + 1, charset);
			}
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE:
			case 1112:
				return ValueCache.getDouble(ByteUtils.readLongAt(value, start, len));
			default:
				break;
		}
		throw SQLState.SQLException("Failed to transfer byte[] to object because data type is " + type + ".", 139264);
	}

	// ///////////////////////////////////////////////////////////////////////
	//
	// Convert Object to bytes thru portable data type.
	//
	// ///////////////////////////////////////////////////////////////////////
	/**
	 * Copy the encoded value of v into bytes[start: start+len], inverted when
	 * the order is descending.
	 *
	 * @param type    sql data type
	 * @param desc    descending order
	 * @param v       the value
	 * @param bytes   byte array to fill in
	 * @param start   start index
	 * @param len     the length of the value in byte array
	 * @param charset charset
	 * @throws SQLException if a SQL exception happens
	 */
	public static final void objectToBytes(int type, boolean desc, Object v, byte[] bytes, int start, int len, String charset) throws SQLException {
		writeTypedValue(type, v, bytes, start, len, charset);
		if (desc) {
			for (int i = 0; i < len; ++i)
				bytes[start + i] = (byte) (255 - bytes[start + i]);
		}
	}

	/**
	 * Encode int value v lexicographically.  Set sign bit in MSB to reverse lexicographic
	 * sorting of negative values.
	 *
	 * @param v     int value
	 * @param buf   byte array buffer.
	 * @param start start position.
	 * @param len   length of the bytes to store the long value.
	 */
	public static final void encodeInt(int v, byte[] buf, int start, int len) {
		int encodedVal;
		if (v >= 0)
			encodedVal = v | (0x1 << 31);
		else
			encodedVal = v & Integer.MAX_VALUE;
		copyPadded(ByteUtils.toBytes(encodedVal), buf, start, len);
	}

	/**
	 * Same as encodeInt, just encodeLong.
	 */
	public static final void encodeLongKey(long v, byte[] buf, int start, int len) {
		long encodedVal;
		if (v >= 0)
			encodedVal = v | (0x1L << 63);
		else
			encodedVal = v & Long.MAX_VALUE;
		copyPadded(ByteUtils.toBytes(encodedVal), buf, start, len);
	}

	/**
	 * Interpret v as the bits of a double and encode that double with
	 * encodeDouble.
	 *
	 * @param v     double bits
	 * @param buf   byte array buffer.
	 * @param start start position.
	 * @param len   length of the bytes to store the value.
	 */
	public static final void encodeLong(long v, byte[] buf, int start, int len) {
		double d = Double.longBitsToDouble(v);
		encodeDouble(d, buf, start, len);
	}

	/**
	 * Encode double value d lexicographically.  Set sign bit in MSB for positive values,
	 * flip all bits of negative values.  This guarantees that the encoded
	 * values will sort correctly using normal byte-by-byte compare, and that they can
	 * be decoded by inverting the steps in this method.
	 *
	 * @param d     double value
	 * @param buf   buffer to write result into
	 * @param start start index to write to
	 * @param len   required length of the encoded double value
	 */
	public static final void encodeDouble(double d, byte[] buf, int start, int len) {
		long v = Double.doubleToLongBits(d);
		ByteUtils.writeLongAt(v, buf, start, len);
		if ((buf[start] & 0x80) == 0) { // Most Significant Bit is not set: the double d is non-negative.
			buf[start] |= (byte) 0x80; // marks it as positive
		} else { // Most Significant Bit is set: the double d is negative.
			for (int i = 0; i < len; i++) {
				buf[start + i] ^= (byte) 0xff; // flips each bit including sign bit
			}
		}
	}

	/**
	 * Store the given value into a byte array buffer.  The value is interpreted
	 * in the context of the given jdbc datatype type.
	 *
	 * @param datatype The jdbc data type.
	 * @param obj      The value.
	 * @param dest     The destination buffer.
	 * @param start    Start position in <code>dest</code>.
	 * @param len      Length of the byte value.
	 * @param charset  charset
	 * @throws SQLException
	 */
	public static final void writeTypedValue(int datatype, Object obj, byte[] dest, int start, int len, String charset) throws SQLException {
		switch (datatype) {
			case Types.BIT:
			case Types.BOOLEAN:
				dest[start] = obj == null ? (byte) 0 : (toBoolean(obj) ? (byte) '1' : (byte) '0');
				return;
			case Types.TINYINT:
			case Types.INTEGER:
			case Types.SMALLINT:
			case 1116:
				encodeInt(toInt(obj, charset), dest, start, len);
				return;
			case Types.BIGINT:
				encodeLongKey(toLong(obj, charset), dest, start, len);
				return;
			case Types.LONGVARBINARY:
			case Types.VARBINARY:
			case Types.BINARY:
			case Types.LONGVARCHAR:
			case Types.CHAR:
			case Types.VARCHAR:
			case 1113:
			case 1114:
			case 1117:
			case Types.JAVA_OBJECT:
			case Types.BLOB:
			case Types.CLOB:
				copyPadded(toBytes(obj, charset), dest, start, len);
				return;
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE:
			case 1112:
				encodeDouble(toDoubleValue(obj, charset), dest, start, len);
				return;
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP: {
				long millis;
				if (obj == null) {
					millis = Long.MIN_VALUE;
				} else {
					millis = toUtilDate(obj, charset).getTime();
					switch (datatype) {
						case Types.DATE:
							millis -= millis % (1000 * 3600 * 24);
							break;
						case Types.TIME: {
							millis %= (24 * 3600 * 1000);
							millis -= millis % (1000);
							break;
						}
						default:
							break;
					}
				}
				long encodedVal;
				if (millis >= 0)
					encodedVal = millis | (0x1L << 63);
				else
					encodedVal = millis & Long.MAX_VALUE;
				copyPadded(ByteUtils.toBytes(encodedVal), dest, start, len);
				return;
			}
			default:
				throw SQLState.SQLException("" +
						"Failed to transfer class " + obj.getClass().getName() + ": " + obj +
						" to byte[] because data type is " + datatype + ".", 139264);
		}
	}

	/**
	 * Place a copy of the given jdbc value into a new byte array so that it
	 * can be stored into the database in the context of the given jdbc data type.
	 *
	 * @param datatype The jdbc data type.
	 * @param obj      The value.
	 * @param charset  charset
	 * @return a new byte array.  It will have the minimum length required to hold
	 * all of the information in <code>value</code>.
	 * @throws SQLException
	 */
	public static byte[] valueToBytes(int datatype, Object obj, String charset) throws SQLException {
		byte[] valueBytes;
		switch (datatype) {
			case Types.BIT:
			case Types.BOOLEAN:
				valueBytes = new byte[1];
				writeTypedValue(Types.BIT, obj, valueBytes, 0, valueBytes.length, charset);
				break;
			case Types.TINYINT:
			case Types.INTEGER:
			case Types.SMALLINT:
			case 1116:
				valueBytes = new byte[4];
				writeTypedValue(Types.INTEGER, obj, valueBytes, 0, valueBytes.length, charset);
				break;
			case Types.BIGINT:
				valueBytes = new byte[8];
				writeTypedValue(Types.BIGINT, obj, valueBytes, 0, valueBytes.length, charset);
				break;
			case Types.LONGVARBINARY:
			case Types.VARBINARY:
			case Types.BINARY:
			case Types.LONGVARCHAR:
			case Types.CHAR:
			case Types.VARCHAR:
			case 1113:
			case 1114:
			case 1117:
			case Types.JAVA_OBJECT:
			case Types.BLOB:
			case Types.CLOB:
				valueBytes = toBytes(obj, charset);
				break;
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE:
			case 1112:
				valueBytes = new byte[8];
				writeTypedValue(Types.DOUBLE, obj, valueBytes, 0, valueBytes.length, charset);
				break;
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				valueBytes = new byte[8];
				writeTypedValue(datatype, obj, valueBytes, 0, valueBytes.length, charset);
				break;
			default:
				throw SQLState.SQLException("" +
						"Failed to transfer class " + obj.getClass().getName() + ": " + obj +
						" to byte[] because data type is " + datatype + ".", 139264);
		}
		return valueBytes;
	}

	/**
	 * Store the given jdbc value into a byte array buffer without the
	 * order-preserving encoding.
	 *
	 * @param datatype The jdbc data type.
	 * @param obj      The value.
	 * @param dest     The destination buffer.
	 * @param start    Start position in <code>dest</code>.
	 * @param len      Length of the byte value.
	 * @param charset  charset
	 * @throws SQLException
	 */
	public static final void writeValueInto(int datatype, Object obj, byte[] dest, int start, int len, String charset) throws SQLException {
		switch (datatype) {
			case Types.BIT:
			case Types.BOOLEAN: {
				byte bt = obj == null ? (byte) 0 : (toBoolean(obj) ? (byte) '1' : (byte) '0');
				dest[start] = bt;
				return;
			}
			case Types.TINYINT:
			case Types.INTEGER:
			case Types.SMALLINT:
			case 1116: {
				int intValue = toInt(obj, charset);
				copyPadded(ByteUtils.toBytes(intValue), dest, start, len);
				return;
			}
			case Types.BIGINT:
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP: {
				long longValue = 0L;
				switch (datatype) {
					case Types.BIGINT:
						longValue = toLong(obj, charset);
						break;
					case Types.DATE:
					case Types.TIME:
					case Types.TIMESTAMP:
						longValue = obj == null ? Long.MIN_VALUE : toUtilDate(obj, charset).getTime();
						break;
					default:
						break;
				}
				copyPadded(ByteUtils.toBytes(longValue), dest, start, len);
				return;
			}
			case Types.LONGVARBINARY:
			case Types.VARBINARY:
			case Types.BINARY:
			case Types.LONGVARCHAR:
			case Types.CHAR:
			case Types.VARCHAR:
			case 1113:
			case 1114:
			case 1117:
				copyPadded(toBytes(obj, charset), dest, start, len);
				return;
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE:
			case 1112:
				ByteUtils.writeLongAt(Double.doubleToLongBits(toDoubleValue(obj, charset)), dest, start, len);
				return;
			default:
				throw SQLState.SQLException("" +
						"Failed to transfer class " + obj.getClass().getName() + ": " + obj +
						" to byte[] because data type is " + datatype + ".", 139264);
		}
	}

	/**
	 * Copy the source value into the destination buffer.  If the source value
	 * is too large to fit into the space allocated in the destination buffer
	 * then it is truncated.  If the source value is too small to fill
	 * the destination buffer then the remaining space in the buffer is filled
	 * with zeros.
	 *
	 * @param source The source value.
	 * @param dest   The destination buffer.
	 * @param start  The start position within dest to begin copying.
	 * @param len    The length of the destination field.
	 */
	private static final void copyPadded(byte[] source, byte[] dest, int start, int len) {
		int copied = 0;

		if (source != null) {
			if (source.length >= len) {
				copied = len;
			} else
				copied = source.length;
			System.arraycopy(source, 0, dest, start, copied);
		}
		for (int i = copied; i < len; i++)
			dest[start + i] = 0;
	}

	/**
	 * Calculate a hash code of a range of the char[].
	 *
	 * @param data   char[]
	 * @param start  start position in the value
	 * @param length length to be hashed
	 * @return the hash code value
	 */
	public static int hashChars(char[] data, int start, int length) {
		int result = 0;
		if (start == 0) {
			for (int i = 0; i < length; i++)
				result = 31 * result + data[i];
		} else {
			for (int i = 0; i < length; i++)
				result = 31 * result + data[start + i];
		}
		return result;
	}

	//parseBigDecimal
	/**
	 * Construct a BigDecimal from a String. A leading '+' is dropped. If the
	 * BigDecimal constructor rejects the string, ',' characters are skipped and
	 * an exponent is applied by multiplying or dividing with a power of ten.
	 * Returns null for strings that cannot be parsed this way.
	 */
	protected static final BigDecimal parseBigDecimal(String str) {
		if (str.length() > 0 && str.charAt(0) == '+') {
			if (str.length() <= 1)
				return null;
			else
				str = str.substring(1);
		}
		if (str.length() == 0 ||
				str.charAt(0) == '*' ||
				str.charAt(str.length() - 1) == 0 ||
				str.charAt(str.length() - 1) == '-' ||
				str.charAt(0) == '!' ||
				(str.charAt(0) == '.' && str.length() == 1))
			return null;
		try {
			return new BigDecimal(str);
		} catch (NumberFormatException nfe) {
		}
		byte[] buffer = normalizeNumber(str);
		if (buffer == null)
			return null;
		int e = buffer.length - 2;
		while (e >= 1 && (buffer[e] != 'e' && buffer[e] != 'E'))
			--e;
		if (e < 1)
			return new BigDecimal(new String(buffer));
		BigDecimal mantissa = new BigDecimal(new String(buffer, 0, e));
		if (buffer[e + 1] == '+')
			++e;
		int exp = Integer.parseInt(new String(buffer, e + 1, buffer.length - e - 1));
		boolean divide;
		divide = exp < 0;
		if (divide)
			exp = -exp;
		// power of ten written out as "1" followed by exp zeros
		byte[] b = new byte[exp + 1];
		b[0] = (byte) '1';
		for (int i = 1; i < b.length; ++i)
			b[i] = (byte) '0';

		if (divide)
			return mantissa.divide(new BigDecimal(new String(b)), BigDecimal.ROUND_HALF_EVEN);
		return mantissa.multiply(new BigDecimal(new String(b)));
	}

	/**
	 * Keep digits, a leading sign, '.', 'e' and 'E' and skip ','. Returns null
	 * for any other character or for more than one '.' or exponent.
	 */
	private static byte[] normalizeNumber(String num) {
		if (num == null || num.length() == 0)
			return null;
		int dotCount = 0;
		int exponentCount = 0;
		ByteArrayBuilder builder = new ByteArrayBuilder(num.length());
		for (int i = 0; i < num.length(); ++i) {
			char c = num.charAt(i);
			if (c < '0' || c > '9') {
				switch (c) {
					case '+':
					case '-':
						if (i > 0)
							return null;
						break;
					case ',':
						continue;
					case '.':
						++dotCount;
						break;
					case 'E':
					case 'e':
						++exponentCount;
						break;
					default:
						return null;
				}
			}
			builder.writeByte((byte) c);
		}
		if (dotCount < 2 && exponentCount < 2 && builder.getCount() > 0)
			return builder.toByteArray();
		return null;
	}

} // ValueConverter
