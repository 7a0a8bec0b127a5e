package com.valsalia.global;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Locale;

public class ValueConverter {
	private ValueConverter() {
	}

	public static final boolean arraysEqual(Object[] r1, Object[] r2,
			boolean ignoreCase) {
		if (r1 == r2)
			return true;
		if (r1 == null || r2 == null || r1.length != r2.length)
			return false;
		for (int i = 0; i < r1.length; ++i) {
			if (!valuesEqual(r1[i], r2[i], ignoreCase))
				return false;
		}
		return true;
	}

	public static final boolean arraysEqual(Object[] r1, Object[] r2,
			boolean ignoreCase, String charSet) throws SQLException {
		if (r1 == r2)
			return true;
		if (r1 == null || r2 == null || r1.length != r2.length)
			return false;
		for (int i = 0; i < r1.length; ++i) {
			if (!valuesEqual(r1[i], r2[i], ignoreCase, charSet))
				return false;
		}
		return true;
	}

	public static final boolean valuesEqual(Object r1, Object r2,
			boolean ignoreCase) {
		if (r1 == r2)
			return true;
		if (r1 == null)
			return r2.equals(r1);
		if (ignoreCase) {
			if (r1 instanceof ComparableValue) {
				return ((ComparableValue) r1).equalsIgnoreCase(r2);
			}
			if (r2 instanceof ComparableValue) {
				return ((ComparableValue) r2).equalsIgnoreCase(r1);
			}
			if (r1 instanceof String && r2 instanceof String) {
				return ((String) r1).equalsIgnoreCase((String) r2);
			}
		} else {
			if (r1 instanceof ComparableValue) {
				return ((ComparableValue) r1).equals(r2);
			}
			if (r2 instanceof ComparableValue) {
				return ((ComparableValue) r2).equals(r1);
			}
		}
		if (r1 instanceof byte[]) {
			if (r2 instanceof byte[]) {
				return ArrayUtil.bytesEqual((byte[]) r1, (byte[]) r2);
			}
		} else if (r1 instanceof Object[]) {
			if (r2 instanceof Object[]) {
				return arraysEqual((Object[]) r1, (Object[]) r2, ignoreCase);
			}
		} else if (r1 instanceof char[]) {
			if (r2 instanceof char[]) {
				return ArrayUtil.compareChars((char[]) r1, (char[]) r2) == 0;
			}
		} else if (r1 instanceof int[]) {
			if (r2 instanceof int[])
				return ArrayUtil.compareInts((int[]) r1, (int[]) r2) == 0;
		} else if (r1 instanceof short[]) {
			if (r2 instanceof short[])
				return ArrayUtil.compareShorts((short[]) r1, (short[]) r2) == 0;
		}
		return r1.equals(r2);
	}

	public static final boolean valuesEqual(Object r1, Object r2,
			boolean ignoreCase, String charSet) throws SQLException {
		if (r1 == r2)
			return true;
		if (r1 == null)
			return r2.equals(r1);
		if (ignoreCase) {
			if (r1 instanceof ComparableValue) {
				return ((ComparableValue) r1).equalsIgnoreCase(r2);
			}
			if (r2 instanceof ComparableValue) {
				return ((ComparableValue) r2).equalsIgnoreCase(r1);
			}
			if (r1 instanceof String && r2 instanceof String) {
				return ((String) r1).equalsIgnoreCase((String) r2);
			}
		} else {
			if (r1 instanceof ComparableValue) {
				return ((ComparableValue) r1).equals(r2);
			}
			if (r2 instanceof ComparableValue) {
				return ((ComparableValue) r2).equals(r1);
			}
		}
		if (r1 instanceof byte[]) {
			if (r2 instanceof byte[]) {
				return ArrayUtil.bytesEqual((byte[]) r1, (byte[]) r2);
			}
			return ArrayUtil.bytesEqual((byte[]) r1, toBytes(r2, charSet));
		} else if (r1 instanceof Object[]) {
			if (r2 instanceof Object[]) {
				return arraysEqual((Object[]) r1, (Object[]) r2, ignoreCase,
						charSet);
			}
		} else if (r1 instanceof char[]) {
			if (r2 instanceof char[]) {
				return ArrayUtil.compareChars((char[]) r1, (char[]) r2) == 0;
			}
			return ArrayUtil.compareChars((char[]) r1, ValueConverter.toCharArray(r2, charSet)) == 0;
		} else if (r1 instanceof int[]) {
			if (r2 instanceof int[])
				return ArrayUtil.compareInts((int[]) r1, (int[]) r2) == 0;
		} else if (r1 instanceof short[]) {
			if (r2 instanceof short[])
				return ArrayUtil.compareShorts((short[]) r1, (short[]) r2) == 0;
		} else if (r1 instanceof String) {
			if (!(r2 instanceof String))
				r2 = toStr(r2, charSet);
		} else if (r1 instanceof Boolean) {
			if (!(r2 instanceof Boolean))
				r2 = toBooleanObject(r2, charSet);
		}
		return r1.equals(r2);
	}

	public static final byte[] toBytes(Object obj, String charset)
			throws SQLException {
		if ((obj instanceof byte[]) || obj == null)
			return (byte[]) obj;
		if (obj instanceof InputStream) {
			try {
				ByteArrayOutputStream bao = new ByteArrayOutputStream(1024);
				BufferedInputStream bis = new BufferedInputStream(
						(InputStream) obj);
				byte[] buf = new byte[1024];
				int count;
				while ((count = bis.read(buf, 0, 1024)) != -1) {
					bao.write(buf, 0, count);
				}
				return bao.toByteArray();
			} catch (IOException e) {
				throw ConversionErrors.cannotConvert(obj, "a byte[] object");
			}
		} else if (obj instanceof Blob) {
			Blob b = (Blob) obj;
			return b.getBytes(1, (int) b.length());
		} else {
			return CharsetCodec.encode(toStr(obj, charset), charset);
		}
	}

	static public final Boolean toBooleanObject(Object value, String charset)
			throws SQLException {
		if (value == null)
			return null;
		return parseBoolean(value, charset) ? Boolean.TRUE : Boolean.FALSE;
	}

	public static final boolean parseBoolean(Object value, String charset)
			throws SQLException {
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue();
		if (value == null)
			return false;
		if (value instanceof byte[]) {
			byte[] bytes = (byte[]) value;
			if (bytes.length == 1) {
				switch (bytes[0]) {
				case '0':
				case '\u0000':
					return false;
				case 't':
				case 'T':
				case '1':
					return true;
				case 'f':
				case 'F':
					return false;
				}
			} else if (bytes.length == 0) {
				return false;
			}
			value = toStr(value, charset);
		} else if (value instanceof char[]) {
			value = toStr(value, charset);
		}
		if (value instanceof String || value instanceof StringBuffer) {
			String s = value.toString().trim();
			if ("true".equalsIgnoreCase(s) || "1".equals(s)
					|| "t".equalsIgnoreCase(s)) {
				return true;
			} else if ("false".equalsIgnoreCase(s) || "0".equals(s)
					|| "f".equalsIgnoreCase(s) || s.length() == 0) {
				return false;
			}
		} else if (value instanceof Number) {
			String s = value.toString();
			for (int i = 0; i < s.length(); ++i) {
				char c = s.charAt(i);
				if (c >= '1' && c <= '9')
					return true;
			}
			return false;
		}
		throw ConversionErrors.cannotConvert(value, "a boolean value");
	}

	static public final Character toCharacter(Object value)
			throws SQLException {
		if (value == null)
			return null;
		if (value instanceof Character)
			return (Character) value;
		return new Character(toChar(value));
	}

	public static final char toChar(Object value) throws SQLException {
		if (value == null)
			return 0;
		if (value instanceof Character)
			return ((Character) value).charValue();
		if (value instanceof String || value instanceof StringBuffer) {
			String s = value.toString();
			if (s.length() == 1) {
				return s.charAt(0);
			}
		} else if (value instanceof char[]) {
			if (((char[]) value).length == 1) {
				return ((char[]) value)[0];
			}
		} else if (value instanceof Number) {
			return (char) ((Number) value).intValue();
		}
		throw ConversionErrors.cannotConvert(value, "a char value");
	}

	public static final Date toDate(Object value, String charset, Object translate)
			throws SQLException {
		return toDate(value, null, charset,translate, false);
	}

	public static final Date dateFromMillis(long millis) {
		return ValueInternPool.getDate(millis);
	}

	public static final Date toDate(Object value, Calendar calendar, String charset, Object translate, boolean alternative)
			throws SQLException {
		if (value == null || value instanceof Date && calendar == null)
			return (Date) value;
		if (value instanceof Time) {
			return DateTimeFactory.parseDate("1899-12-30 " + toStr(value, charset), calendar, translate);
		} else if (value instanceof java.util.Date) {
			return DateTimeFactory.toSqlDate((java.util.Date) value, calendar, alternative);
		} else if (value instanceof Number) {
			long d = ((Number) value).longValue();
			if (d >= 1 && d <= 365000) {
				return DateTimeFactory.createDate(1900, 1, (int) d);
			} else {
				return dateFromMillis(d);
			}
		} else {
			return DateTimeFactory.parseDate(toStr(value, charset), calendar, translate);
		}
	}

	public static final Time toTime(Object value, String charset, Object translate)
			throws SQLException {
		return toTime(value, null, charset,translate, false);
	}

	public static final Time toTime(Object value, Calendar calendar, String charset, Object translate, boolean alternative)
			throws SQLException {
		if (value == null || value instanceof Time && calendar == null)
			return (Time) value;
		if (value instanceof java.util.Date) {
			return DateTimeFactory.toSqlTime((java.util.Date) value, calendar, alternative);
		} else if (value instanceof Number) {
			return new Time(((Number) value).longValue());
		} else {
			return DateTimeFactory.parseTime(toStr(value, charset), calendar, translate);
		}
	}

	public static Timestamp timestampFromMillis(long t) {
		return ValueInternPool.getTimestamp(t);
	}

	public static final Timestamp toTimestamp(Object value, String codepage, Object translate)
			throws SQLException {
		return toTimestamp(value, null, codepage, translate, false);
	}

	public static final Timestamp toTimestamp(Object value,
			Calendar timezone, String charset, Object translate, boolean exception)
			throws SQLException {
		if (value == null || value instanceof Timestamp && timezone == null) {
			return (Timestamp) value;
		}
		if (value instanceof Time) {
			return DateTimeFactory.parseTimestamp("1899-12-30 " + value.toString(), timezone, translate);
		} else if (value instanceof Date) {
			return DateTimeFactory.parseTimestamp(toStr(value, charset), timezone, translate);
		} else if (value instanceof java.util.Date) {
			return DateTimeFactory.toSqlTimestamp((java.util.Date) value, timezone, exception);
		} else if (value instanceof Number) {
			long d = ((Number) value).longValue();
			if (d >= 1 && d <= 365000) {
				return DateTimeFactory.toSqlTimestamp(
						DateTimeFactory.createDate(1900, 1, (int) d), timezone, exception);
			} else {
				return timestampFromMillis(d);
			}
		} else {
			return DateTimeFactory.parseTimestamp(toStr(value, charset), timezone, translate);
		}
	}

	public static final java.util.Date toUtilDate(Object value, String charset)
			throws SQLException {
		if (value == null || value instanceof Date || value instanceof Time
				|| value instanceof Timestamp || value instanceof java.util.Date) {
			return (java.util.Date) value;
		} else if (value instanceof Number) {
			double d = ((Number) value).doubleValue();
			long l = (long) d;
			// Small numbers are day serials; a fractional part carries the time of day
			if (l >= 1 && l <= 365000) {
				if (d - l > 5e-07)
					return timestampFromMillis((long) (d * 8.64E07 + 0.5) - 2209161600000l);
				return DateTimeFactory.createDate(1900, 1, (int) l);
			} else {
				return ValueInternPool.getTimestamp(l);
			}
		} else {
			return DateTimeFactory.parseDateTime(toStr(value, charset));
		}
	}

	public static final BigDecimal toBigDecimal(Object value, String charset)
			throws SQLException {
		if (value == null)
			return null;
		if (value instanceof BigDecimal)
			return (BigDecimal) value;
		if (value instanceof BigInteger)
			return new BigDecimal((BigInteger) value);
		return ValueInternPool
				.getBigDecimal(toNumericString(value, charset));
	}

	static final private String toNumericString(Object value, String charset)
			throws SQLException {
		String str;
		if (value instanceof Number) {
			str = value.toString();
		} else if (value instanceof Boolean) {
			str = ((Boolean) value).booleanValue() ? "1" : "0";
		} else if (value instanceof java.util.Date) {
			throw ConversionErrors.cannotConvert(value, "a number value");
		} else {
			str = toStr(value, charset).trim();
		}
		return str;
	}

	static public final BigDecimal toScaledBigDecimal(Object value, int i,
			String charset) throws SQLException {
		if (value == null)
			return null;
		if (value instanceof BigInteger)
			return new BigDecimal((BigInteger) value, i);
		BigDecimal d = value instanceof BigDecimal ? (BigDecimal) value
				: ValueInternPool.getBigDecimal(toNumericString(value,
						charset));
		if (d == null) {
			return null;
		} else {
			return d.setScale(i, 6);
		}
	}

	public static boolean isFormattedNumber(String text,
			DecimalFormatSymbols symbols) {
		if (text != null) {
			int thousands = 0;
			int decimal = 0;
			char decimalSep = (symbols == null) ? '.' : symbols
					.getDecimalSeparator();
			char thousandsSep = (symbols == null) ? ',' : symbols
					.getGroupingSeparator();
			int thousandsChecks = 0;
			char lastChar = 0;
			for (int i = 0; i < text.length(); ++i) {
				char c = text.charAt(i);
				if (c == thousandsSep) {
					if (thousands == 0) {
						if (thousandsChecks > 3 || thousandsChecks <= 0)
							return false;
						thousands = i;
					} else if (thousandsChecks != 3) {
						return false;
					}
					thousandsChecks = 0;
				} else if (c == decimalSep) {
					if (++decimal > 1)
						return false;
					if (thousandsChecks <= 0)
						return false;
					if (thousands != 0 && thousandsChecks != 3)
						return false;
					thousandsChecks = 0;
				} else if (Character.isDigit(c)) {
					++thousandsChecks;
					if (lastChar == '0' && thousandsChecks == 2) {
						if (decimal == 0 && thousands == 0)
							return false;
					}
				} else {
					thousandsChecks = 0;
				}
				lastChar = c;
			}
		}
		return true;
	}

	public static final Double toDouble(Object value, String charset, Object translate)
			throws SQLException {
		return ValueInternPool
				.getDoubleValue(toDoublePrimitive(value, charset, translate));
	}

	public static final Double boxDouble(double v) {
		return ValueInternPool.getDoubleValue(v);
	}

	public static final long toDoubleBits(Object value, String charset, Object translate)
			throws SQLException {
		return doubleToLongBits(toDoublePrimitive(value, charset, translate));
	}

	public static final long doubleToLongBits(double v) {
		return Double.doubleToLongBits(v);
	}

	public static final Double longToDouble(long v) {
		return ValueInternPool.getDouble(v);
	}

	public static final double toDoublePrimitive(Object value, String charset, Object translate)
			throws SQLException {
		if (value instanceof Number && !(value instanceof Float))
			return ((Number) value).doubleValue();
		if (value == null)
			return 0;
		String text = toNumericString(value, charset);
		if (text.length() == 0)
			return 0;
		if (translate == null) {
			try {
				return Double.parseDouble(text);
			} catch (NumberFormatException e) {
			}
		} else {
			Object nm = translate;
			if (translate instanceof Locale) {
				nm = NumberFormat.getInstance((Locale) translate);
			} else if (translate instanceof DecimalFormatSymbols) {
				DecimalFormat df = new DecimalFormat();
				df.setDecimalFormatSymbols((DecimalFormatSymbols) translate);
				nm = df;
			}
			if (nm instanceof DecimalFormat) {
				ParsePosition pp = new ParsePosition(0);
				synchronized (nm) {
					Number number = ((DecimalFormat) nm).parse(text, pp);
					if (pp.getIndex() == text.length())
						return number.doubleValue();
				}
			}
		}
		throw ConversionErrors.cannotConvert(value, "a double value");
	}

	public static final Float toFloat(Object value, String charset)
			throws SQLException {
		return new Float(toFloatPrimitive(value, charset));
	}

	public static final float toFloatPrimitive(Object value, String charset)
			throws SQLException {
		if (value == null)
			return 0;
		if (value instanceof Number)
			return ((Number) value).floatValue();
		String text = toNumericString(value, charset);
		if (text.length() == 0)
			return 0;
		try {
			return Float.parseFloat(text);
		} catch (NumberFormatException e) {
			throw ConversionErrors.cannotConvert(value, "a float value");
		}
	}

	private static final boolean hasDecimalPoint(String str) {
		return str.indexOf(".") >= 0 || str.indexOf("e") >= 0
				|| str.indexOf("E") >= 0;
	}

	public static final Integer boxInt(int v) {
		return ValueInternPool.getInteger(v);
	}

	public static final Integer toInteger(Object value, String charset)
			throws SQLException {
		if (value instanceof Integer) {
			return (Integer) value;
		}
		if (value == null)
			return null;
		if (value instanceof Number) {
			if (value instanceof Long) {
				long l = ((Number) value).longValue();
				if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
					return ValueInternPool.getInteger((int) l);
				}
			} else {
				return ValueInternPool.getInteger(((Number) value).intValue());
			}
		} else {
			String str = toNumericString(value, charset);
			if (str.length() == 0)
				return null;
			if (!hasDecimalPoint(str)) {
				try {
					return ValueInternPool.getInteger(Integer.parseInt(str));
				} catch (NumberFormatException e) {
					int leadingZeroes = leadingZeroCount(str);
					if (leadingZeroes == str.length())
						return null;
					if (leadingZeroes > 0) {
						try {
							return ValueInternPool.getInteger(Integer
									.parseInt(str.substring(leadingZeroes)));
						} catch (NumberFormatException e2) {
						}
					}
				}
			} else {
				double d = toDoublePrimitive(str, charset, null);
				if (d >= Integer.MIN_VALUE - 0l && d <= Integer.MAX_VALUE + 0l)
					return ValueInternPool.getInteger((int) d);
			}
		}
		throw ConversionErrors.cannotConvert(value, "an int object");
	}

	public static final int toInt(Object value, String charset)
			throws SQLException {
		if (value instanceof Integer) {
			return ((Number) value).intValue();
		}
		if (value == null)
			return 0;
		if (value instanceof Number) {
			if (value instanceof Long) {
				long l = ((Number) value).longValue();
				if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
					return (int) l;
				}
			} else {
				return ((Number) value).intValue();
			}
		} else {
			String str = toNumericString(value, charset);
			if (str.length() == 0)
				return 0;
			if (!hasDecimalPoint(str)) {
				try {
					return Integer.parseInt(str);
				} catch (NumberFormatException e) {
					int leadingZeroes = leadingZeroCount(str);
					if (leadingZeroes == str.length())
						return 0;
					if (leadingZeroes > 0) {
						try {
							return Integer.parseInt(str
									.substring(leadingZeroes));
						} catch (NumberFormatException e2) {
						}
					}
				}
			} else {
				double d = toDoublePrimitive(str, charset, null);
				if (d >= Integer.MIN_VALUE - 0l && d <= Integer.MAX_VALUE + 0l)
					return (int) d;
			}
		}
		throw ConversionErrors.cannotConvert(value, "an int value");
	}

	private static final int leadingZeroCount(String digits) {
		int pos = -1;
		if (digits.length() > pos + 1 && digits.charAt(pos + 1) == '+')
			++pos;
		while (digits.length() > pos + 1 && digits.charAt(pos + 1) == '0') {
			++pos;
		}
		return pos + 1;
	}

	public static final Long boxLong(long v) {
		return ValueInternPool.getLong(v);
	}

	public static final Long toLong(Object value, String charset)
			throws SQLException {
		if (value instanceof Long) {
			return (Long) value;
		}
		if (value == null)
			return null;
		if (value instanceof Number) {
			return ValueInternPool.getLong(((Number) value).longValue());
		}
		String str = toNumericString(value, charset);
		if (str.length() == 0)
			return null;
		if (!hasDecimalPoint(str)) {
			try {
				return ValueInternPool.getLong(Long.parseLong(str));
			} catch (NumberFormatException e) {
				int leadingZeroes = leadingZeroCount(str);
				if (leadingZeroes == str.length())
					return null;
				if (leadingZeroes > 0) {
					try {
						return ValueInternPool.getLong(Long.parseLong(str
								.substring(leadingZeroes)));
					} catch (NumberFormatException e2) {
					}
				}
			}
		} else {
			double d = toDoublePrimitive(str, charset, null);
			if (d >= Long.MIN_VALUE && d <= Long.MAX_VALUE)
				return ValueInternPool.getLong((long) d);
		}
		throw ConversionErrors.cannotConvert(value, "a long object");
	}

	public static final long toLongPrimitive(Object value, String charset)
			throws SQLException {
		if (value == null)
			return 0;
		if (value instanceof Number)
			return ((Number) value).longValue();
		String str = toNumericString(value, charset);
		if (str.length() == 0)
			return 0;
		if (!hasDecimalPoint(str)) {
			try {
				return Long.parseLong(str);
			} catch (NumberFormatException e) {
				int leadingZeroes = leadingZeroCount(str);
				if (leadingZeroes == str.length())
					return 0;
				if (leadingZeroes > 0) {
					try {
						return Long.parseLong(str.substring(leadingZeroes));
					} catch (NumberFormatException e2) {
					}
				}
			}
		} else {
			double d = toDoublePrimitive(str, charset, null);
			if (d >= Long.MIN_VALUE && d <= Long.MAX_VALUE)
				return (long) d;
		}
		throw ConversionErrors.cannotConvert(value, "a long value");
	}

	public static final short toShort(Object value, String charset)
			throws SQLException {
		if (value == null) {
			return 0;
		}
		if (value instanceof Number) {
			int s = ((Number) value).intValue();
			if (s >= Short.MIN_VALUE && s <= Short.MAX_VALUE) {
				return (short) s;
			}
		} else {
			String str = toNumericString(value, charset);
			if (str.length() == 0)
				return 0;
			if (!hasDecimalPoint(str)) {
				try {
					return Short.parseShort(str);
				} catch (NumberFormatException e) {
					int leadingZeroes = leadingZeroCount(str);
					if (leadingZeroes == str.length())
						return 0;
					if (leadingZeroes > 0) {
						try {
							return Short.parseShort(str
									.substring(leadingZeroes));
						} catch (NumberFormatException e2) {
						}
					}
				}
			} else {
				double d = toDoublePrimitive(str, charset, null);
				if (d >= Short.MIN_VALUE && d <= Short.MAX_VALUE)
					return (short) d;
			}
		}
		throw ConversionErrors.cannotConvert(value, "a short value");
	}

	public static final byte toByte(Object value, String charset)
			throws SQLException {
		if (value == null)
			return 0;
		if (value instanceof Byte)
			return ((Byte) value).byteValue();
		if (value instanceof Number) {
			int b = ((Number) value).intValue();
			if (b >= Byte.MIN_VALUE && b <= Byte.MAX_VALUE) {
				return (byte) b;
			}
		} else {
			String str = toNumericString(value, charset);
			if (str.length() == 0)
				return 0;
			if (!hasDecimalPoint(str)) {
				try {
					return Byte.parseByte(str);
				} catch (NumberFormatException e) {
				}
			} else {
				double d = toDoublePrimitive(str, charset, null);
				if (d >= Byte.MIN_VALUE && d <= Byte.MAX_VALUE)
					return (byte) d;
			}
		}
		throw ConversionErrors.cannotConvert(value, "a byte value");
	}

	public static final char[] toCharArray(Object value, String charset) throws SQLException {
		if (value == null || value instanceof char[]) {
			return (char[]) value;
		}
		if (value instanceof byte[]) {
			return CharsetCodec.decodeChars((byte[]) value, charset);
		}
		String str = toStr(value, charset);
		return str.toCharArray();
	}

	public static final String charsToString(char[] chars) {
		return ValueInternPool.getString(chars, 0, chars.length);
	}

	public static final String charsToString(char[] chars, int offset,
			int count) {
		return ValueInternPool.getString(chars, offset, count);
	}

	public static String renderToString(Renderable renderable, String charset) throws SQLException {
		TextWriter buff = new TextWriter();
		renderable.appendTo(null, buff, charset);
		return buff.toString();
	}

	public static final String toStr(Object value, String charset)
			throws SQLException {
		if (value == null || value instanceof String) {
			return (String) value;
		}
		if (value instanceof byte[]) {
			return CharsetCodec.decode((byte[]) value, charset);
		}
		if (value instanceof Renderable) {
			return renderToString((Renderable) value, charset);
		}
		if (value instanceof char[]) {
			return charsToString((char[]) value);
		}
		if (value instanceof StringBuffer || value instanceof TextBuffer
				|| value instanceof Boolean || value instanceof Number
				|| value instanceof java.util.Date || value instanceof FormattedValue) {
			return value.toString();
		}
		if (value instanceof ByteBuilder) {
			return toStr(((ByteBuilder) value).toByteArray(), charset);
		}
		if (value instanceof Clob) {
			Clob c = (Clob) value;
			return c.getSubString(1, (int) c.length());
		}
		if (value instanceof Blob) {
			Blob b = (Blob) value;
			return CharsetCodec.decode(b.getBytes(1, (int) b.length()), charset);
		}
		// Object arrays become a brace-enclosed list; string-like elements are quoted and escaped
		if (value instanceof Object[]) {
			Object[] array = (Object[]) value;
			StringBuffer sb = new StringBuffer();
			sb.append('{');
			for (int i = 0; i < array.length; i++) {
				if (array[i] instanceof String
						|| array[i] instanceof StringBuffer
						|| array[i] instanceof byte[]
						|| array[i] instanceof char[]
						|| array[i] instanceof java.util.Date) {
					sb.append('"');
					String s = toStr(array[i], charset);
					for (int i1 = 0; i1 < s.length(); i1++) {
						char c = s.charAt(i1);
						switch (c) {
						case '\\':
						case '/':
						case '"':
							sb.append('\\');
							sb.append(c);
							break;
						case '\n':
							sb.append('\\');
							sb.append('n');
							break;
						case '\t':
							sb.append('\\');
							sb.append('t');
							break;
						case '\r':
							sb.append('\\');
							sb.append('r');
							break;
						case '\f':
							sb.append('\\');
							sb.append('f');
							break;
						case '\b':
							sb.append('\\');
							sb.append('b');
							break;
						default:
							sb.append(c);
						}
					}
					sb.append('"');
				} else {
					sb.append(toStr(array[i], charset));
				}
				if (i != array.length - 1) {
					sb.append(',');
				}
			}
			sb.append('}');
			return sb.toString();
		}
		throw ConversionErrors.cannotConvert(value, "a string value");
	}

	public static final byte[] serialize(Serializable obj, int suggestedSize)
			throws SQLException {
		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;
		try {
			baos = new ByteArrayOutputStream(suggestedSize);
			oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			oos.flush();
			baos.flush();
			return baos.toByteArray();
		} catch (IOException e) {
			throw ConversionErrors.cannotConvert(obj, "a byte[] object");
		} finally {
			try {
				if (oos != null)
					oos.close();
			} catch (IOException e) {
			}
			try {
				if (baos != null)
					baos.close();
			} catch (IOException e) {
			}
		}
	}

	public static final Object deserialize(Object obj) throws SQLException {
		if (obj instanceof byte[] || obj instanceof Blob) {
			InputStream tin = null;
			ObjectInputStream ois = null;
			try {
				if (obj instanceof Blob) {
					tin = ((Blob) obj).getBinaryStream();
				} else {
					tin = new ByteArrayInputStream((byte[]) obj);
				}
				ois = new ObjectInputStream(tin);
				return ois.readObject();
			} catch (ClassNotFoundException e) {
				throw ConversionErrors
						.newException("Class not found: " + e.toString() + " while reading serialized object",
								393216);
			} catch (IOException e) {
			} finally {
				try {
					if (ois != null)
						ois.close();
				} catch (IOException e) {
				}
				try {
					if (tin != null)
						tin.close();
				} catch (IOException e) {
				}
			}
		}
		return obj;
	}

	public static final InputStream toInputStream(Object value, String charset)
			throws SQLException {
		if (value == null)
			return null;
		if (value instanceof InputStream) {
			return (InputStream) value;
		}
		try {
			return new ByteArrayInputStream(toBytes(value, charset));
		} catch (SQLException e) {
			throw ConversionErrors.cannotConvert(value, "an input stream");
		}
	}

	public static final void writeSortableInt(int intValue, byte[] buffer,
			int startOffset, int bytesToWriteCount) {
		int i;
		if (intValue >= 0) {
			i = intValue | 0x80000000;
		} else {
			i = intValue & 0x7fffffff;
		}
		BigEndianWriter.writeInt(i, buffer, startOffset, bytesToWriteCount);
	}

	public static final void writeSortableSignedLong(long longValue, byte[] buffer,
			int startOffset, int bytesToWriteCount) {
		long l;
		if (longValue >= 0) {
			l = longValue | 0x8000000000000000l;
		} else {
			l = longValue & 0x7fffffffffffffffl;
		}
		BigEndianWriter.writeLong(l, buffer, startOffset, bytesToWriteCount);
	}

	public static final void writeSortableLong(long longValue, byte[] buffer,
			int startOffset, int bytesToWriteCount) {
		double doubleValue = Double.longBitsToDouble(longValue);
		writeSortableDouble(doubleValue, buffer, startOffset, bytesToWriteCount);
	}

	public static final void writeSortableDouble(double value, byte[] buffer,
			int startOffset, int count) {
		long longValue = Double.doubleToLongBits(value);
		BigEndianWriter.writeLong(longValue, buffer, startOffset, count);
		if ((buffer[startOffset] & 0x80) == 0) {
			buffer[startOffset] |= 0x80;
		} else {
			for (int i = 0; i < count; i++) {
				buffer[startOffset + i] ^= 0xff;
			}
		}
	}

	public static int hashChars(char[] chars, int offset, int count) {
		int hash = 0;
		if (offset == 0) {
			for (int i = 0; i < count; i++) {
				hash = (hash << 5) + chars[i];
			}
		} else {
			for (int i = 0; i < count; i++) {
				hash = (hash << 5) + chars[offset + i];
			}
		}
		return hash;
	}

	public static final BigDecimal parseBigDecimal(String str)
			throws SQLException {
		String originalStr = str;
		if (str.length() > 0 && str.charAt(0) == '+') {
			if (str.length() > 1)
				str = str.substring(1);
			else
				return null;
		}
		if (str.length() == 0 || str.charAt(0) == '*'
				|| str.charAt(str.length() - 1) == 0
				|| str.charAt(str.length() - 1) == '-' || str.charAt(0) == '!'
				|| str.charAt(0) == '.' && str.length() == 1)
			return null;
		try {
			return new BigDecimal(str);
		} catch (NumberFormatException e) {
			byte[] bytes = toDigitBytes(str);
			if (bytes == null)
				throw ConversionErrors.newException("Failed to get a number value from "
						+ originalStr, 139264);
			int i = bytes.length - 2;
			while (i >= 1) {
				if (bytes[i] == 'e' || bytes[i] == 'E')
					break;
				--i;
			}
			if (i < 1)
				return new BigDecimal(new String(bytes));
			BigDecimal main = new BigDecimal(new String(bytes, 0, i));
			int i2 = (bytes[i + 1] == '+') ? i + 1 : i;
			String expDigits = new String(bytes, i2 + 1, bytes.length - i2 - 1);
			int exp = Integer.parseInt(expDigits);
			boolean isFraction = exp < 0;
			if (isFraction)
				exp = -exp;
			bytes = new byte[exp + 1];
			bytes[0] = '1';
			for (i = 1; i < bytes.length; ++i) {
				bytes[i] = '0';
			}
			if (isFraction) {
				return main.divide(new BigDecimal(new String(bytes)), main.scale() + exp, 6);
			} else {
				return main.multiply(new BigDecimal(new String(bytes)));
			}
		}
	}

	private static byte[] toDigitBytes(String s) {
		if (s == null || s.length() == 0)
			return null;
		int points = 0;
		int es = 0;
		ByteBuilder result = new ByteBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c >= '0' && c <= '9') {
				result.append((byte) c);
			} else {
				switch (c) {
				case 'e':
				case 'E':
					++es;
					result.append((byte) c);
					break;
				case '.':
					++points;
					result.append((byte) c);
					break;
				case '-':
				case '+':
					if (i > 0)
						return null;
					result.append((byte) c);
					break;
				case ',':
					break;
				default:
					return null;
				}
			}
		}
		if (points >= 2 || es >= 2 || result.size() <= 0)
			return null;
		return result.toByteArray();
	}

	public static final boolean isBlank(Object value, String charset) throws SQLException {
		if (value == null) {
			return true;
		}
		if (value instanceof Boolean) {
			return !((Boolean) value).booleanValue();
		} else if (value instanceof Number) {
			String str = value.toString();
			for (int i = 0; i < str.length(); i++) {
				char c = str.charAt(i);
				if (c > '0' && c <= '9') {
					return false;
				}
			}
			return true;
		} else if (value instanceof String || value instanceof byte[] || value instanceof char[]) {
			char chars[] = toCharArray(value, charset);
			for (int i = 0; i < chars.length; i++) {
				char c = chars[i];
				if (!(c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == 0)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public static Locale toLocale(String name) {
		Locale l = null;
		if (name != null) {
			if (name.equalsIgnoreCase("US"))
				l = Locale.US;
			else if (name.equalsIgnoreCase("ENGLISH"))
				l = Locale.ENGLISH;
			else if (name.equalsIgnoreCase("CANADA"))
				l = Locale.CANADA;
			else if (name.equalsIgnoreCase("CANADA_FRENCH"))
				l = Locale.CANADA_FRENCH;
			else if (name.equalsIgnoreCase("CHINA"))
				l = Locale.CHINA;
			else if (name.equalsIgnoreCase("CHINESE"))
				l = Locale.CHINESE;
			else if (name.equalsIgnoreCase("FRANCE"))
				l = Locale.FRANCE;
			else if (name.equalsIgnoreCase("FRENCH"))
				l = Locale.FRENCH;
			else if (name.equalsIgnoreCase("GERMAN"))
				l = Locale.GERMAN;
			else if (name.equalsIgnoreCase("GERMANY"))
				l = Locale.GERMANY;
			else if (name.equalsIgnoreCase("ITALIAN"))
				l = Locale.ITALIAN;
			else if (name.equalsIgnoreCase("ITALY"))
				l = Locale.ITALY;
			else if (name.equalsIgnoreCase("JAPAN"))
				l = Locale.JAPAN;
			else if (name.equalsIgnoreCase("JAPANESE"))
				l = Locale.JAPANESE;
			else if (name.equalsIgnoreCase("KOREA"))
				l = Locale.KOREA;
			else if (name.equalsIgnoreCase("KOREAN"))
				l = Locale.KOREAN;
			else if (name.equalsIgnoreCase("PRC"))
				l = Locale.PRC;
			else if (name.equalsIgnoreCase("SIMPLIFIED_CHINESE"))
				l = Locale.SIMPLIFIED_CHINESE;
			else if (name.equalsIgnoreCase("TAIWAN"))
				l = Locale.TAIWAN;
			else if (name.equalsIgnoreCase("TRADITIONAL_CHINESE"))
				l = Locale.TRADITIONAL_CHINESE;
			else if (name.equalsIgnoreCase("UK"))
				l = Locale.UK;
		}
		return l;
	}

	public static BigDecimal fromFixed4(long number) {
		return new BigDecimal(number).divide(new BigDecimal(10000), 4, 6);
	}

	public static long toFixed4Long(Object obj, String charset) throws SQLException {
		BigDecimal number = toScaledBigDecimal(obj, 4, charset);
		if (number != null) {
			return number.multiply(new BigDecimal(10000)).longValue();
		} else {
			return Long.MIN_VALUE;
		}
	}

	public final static Object deepCopy(Object obj) {
		if (obj == null) {
			return null;
		} else if (obj instanceof CloneInterface) {
			return ((CloneInterface) obj).clone();
		} else if (obj instanceof Object[]) {
			Object[] newObjs = new Object[((Object[]) obj).length];
			for (int i = 0; i < newObjs.length; i++) {
				newObjs[i] = deepCopy(((Object[]) obj)[i]);
			}
			return newObjs;
		} else if (obj instanceof byte[]) {
			return ArrayUtil.copyBytes((byte[]) obj);
		} else if (obj instanceof char[]) {
			return ArrayUtil.copyChars((char[]) obj);
		} else if (obj instanceof int[]) {
			return ArrayUtil.copyInts((int[]) obj);
		} else {
			return obj;
		}
	}

	public final static Object deepCopy2(Object obj) {
		if (obj == null) {
			return null;
		} else if (obj instanceof CopyableValue) {
			return ((CopyableValue) obj).deepClone();
		} else if (obj instanceof CloneInterface) {
			return ((CloneInterface) obj).clone();
		} else if (obj instanceof Object[]) {
			Object[] newObjs = new Object[((Object[]) obj).length];
			for (int i = 0; i < newObjs.length; i++) {
				newObjs[i] = deepCopy2(((Object[]) obj)[i]);
			}
			return newObjs;
		} else if (obj instanceof byte[]) {
			return ArrayUtil.copyBytes((byte[]) obj);
		} else if (obj instanceof char[]) {
			return ArrayUtil.copyChars((char[]) obj);
		} else if (obj instanceof int[]) {
			return ArrayUtil.copyInts((int[]) obj);
		} else {
			return obj;
		}
	}
}
