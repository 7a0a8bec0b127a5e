package com.valsalia.global;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

/**
 * Conversions between column values, their text and their bytes. The String argument is the
 * charset of any text in bytes; a null charset is the platform default. A value that doesn't fit
 * its target type raises an SQLException with state 22018 (0x22018).
 */
public final class Converter {
  private static final Pattern NUMBER = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");

  private Converter() {
  }

  private static SQLException invalid(Object value, String type) {
    return SQLState.SQLException("Can't convert " + value + " to " + type + ".", 0x22018);
  }

  private static String text(Object value, String charset) {
    if (value instanceof byte[]) {
      return StringUtil.decode((byte[]) value, charset).trim();
    }
    return value.toString().trim();
  }

  public static boolean parseBoolean(String text) throws SQLException {
    String t = text.trim();
    if (t.equalsIgnoreCase("true") || t.equalsIgnoreCase("t") || t.equalsIgnoreCase("yes")
        || t.equalsIgnoreCase("y") || t.equals("1")) {
      return true;
    }
    if (t.equalsIgnoreCase("false") || t.equalsIgnoreCase("f") || t.equalsIgnoreCase("no")
        || t.equalsIgnoreCase("n") || t.equals("0")) {
      return false;
    }
    throw invalid(text, "BOOLEAN");
  }

  public static boolean toBoolean(Object value) throws SQLException {
    if (value instanceof Boolean) {
      return (Boolean) value;
    }
    if (value instanceof Number) {
      return ((Number) value).doubleValue() != 0;
    }
    return parseBoolean(text(value, null));
  }

  /** Plain decimal or scientific notation, or whatever the given number format reads whole. */
  public static boolean isNumber(String text, DecimalFormat format) {
    if (format == null) {
      return NUMBER.matcher(text).matches();
    }
    ParsePosition position = new ParsePosition(0);
    return format.parse(text, position) != null && position.getIndex() == text.length();
  }

  public static long parseLong(String text, String charset) throws SQLException {
    try {
      return Long.parseLong(text.trim().startsWith("+") ? text.trim().substring(1) : text.trim());
    } catch (NumberFormatException e) {
      throw invalid(text, "BIGINT");
    }
  }

  public static int parseInt(String text, String charset) throws SQLException {
    long v = parseLong(text, charset);
    if (v < Integer.MIN_VALUE || v > Integer.MAX_VALUE) {
      throw invalid(text, "INTEGER");
    }
    return (int) v;
  }

  public static double parseDouble(String text, String charset, DecimalFormat format) throws SQLException {
    String t = text.trim();
    if (format != null) {
      ParsePosition position = new ParsePosition(0);
      Number n = format.parse(t, position);
      if (n == null || position.getIndex() != t.length()) {
        throw invalid(text, "DOUBLE");
      }
      return n.doubleValue();
    }
    try {
      return Double.parseDouble(t);
    } catch (NumberFormatException e) {
      throw invalid(text, "DOUBLE");
    }
  }

  private static java.util.Date parse(String text, SimpleDateFormat format, String type) throws SQLException {
    ParsePosition position = new ParsePosition(0);
    java.util.Date d = format.parse(text.trim(), position);
    if (d == null || position.getIndex() != text.trim().length()) {
      throw invalid(text, type);
    }
    return d;
  }

  /** With no format, the JDBC escape form yyyy-mm-dd. */
  public static Date parseDate(String text, String charset, SimpleDateFormat format) throws SQLException {
    if (format != null) {
      return new Date(parse(text, format, "DATE").getTime());
    }
    try {
      return Date.valueOf(text.trim());
    } catch (IllegalArgumentException e) {
      throw invalid(text, "DATE");
    }
  }

  /** With no format, the JDBC escape form hh:mm:ss. */
  public static Time parseTime(String text, String charset, SimpleDateFormat format) throws SQLException {
    if (format != null) {
      return new Time(parse(text, format, "TIME").getTime());
    }
    try {
      return Time.valueOf(text.trim());
    } catch (IllegalArgumentException e) {
      throw invalid(text, "TIME");
    }
  }

  /** With no format, the JDBC escape form yyyy-mm-dd hh:mm:ss[.f...]. */
  public static Timestamp parseTimestamp(String text, String charset, SimpleDateFormat format) throws SQLException {
    if (format != null) {
      return new Timestamp(parse(text, format, "TIMESTAMP").getTime());
    }
    try {
      return Timestamp.valueOf(text.trim());
    } catch (IllegalArgumentException e) {
      throw invalid(text, "TIMESTAMP");
    }
  }

  public static long toLong(Object value, String charset) throws SQLException {
    if (value instanceof Number) {
      return ((Number) value).longValue();
    }
    if (value instanceof Boolean) {
      return (Boolean) value ? 1 : 0;
    }
    return parseLong(text(value, charset), charset);
  }

  public static int toInt(Object value, String charset) throws SQLException {
    if (value instanceof Number) {
      double d = ((Number) value).doubleValue();
      if (d < Integer.MIN_VALUE || d > Integer.MAX_VALUE) {
        throw invalid(value, "INTEGER");
      }
      return ((Number) value).intValue();
    }
    if (value instanceof Boolean) {
      return (Boolean) value ? 1 : 0;
    }
    return parseInt(text(value, charset), charset);
  }

  public static float toFloat(Object value, String charset) throws SQLException {
    if (value instanceof Number) {
      return ((Number) value).floatValue();
    }
    return (float) parseDouble(text(value, charset), charset, null);
  }

  public static double toDouble(Object value, String charset, DecimalFormat format) throws SQLException {
    if (value instanceof Number) {
      return ((Number) value).doubleValue();
    }
    return parseDouble(text(value, charset), charset, format);
  }

  public static BigDecimal toDecimal(Object value, int scale, String charset) throws SQLException {
    BigDecimal d;
    if (value instanceof BigDecimal) {
      d = (BigDecimal) value;
    } else if (value instanceof Number) {
      d = new BigDecimal(value.toString());
    } else {
      try {
        d = new BigDecimal(text(value, charset));
      } catch (NumberFormatException e) {
        throw invalid(value, "NUMERIC");
      }
    }
    return d.setScale(Math.max(scale, 0), RoundingMode.HALF_UP);
  }

  /**
   * The bits stored for a double. Negative zero is stored as zero, since its bits equal
   * Long.MIN_VALUE, which marks a null.
   */
  public static long toDoubleBits(double value) {
    return Double.doubleToLongBits(value == 0 ? 0.0 : value);
  }

  public static Double fromDoubleBits(long bits) {
    return Double.longBitsToDouble(bits);
  }

  public static Long boxLong(long value) {
    return Long.valueOf(value);
  }

  public static Integer boxInt(int value) {
    return Integer.valueOf(value);
  }

  /** Text of a value: bytes decoded in the charset, anything else as its string; null stays null. */
  public static String toText(Object value, String charset) {
    if (value instanceof byte[]) {
      return StringUtil.decode((byte[]) value, charset);
    }
    return value == null ? null : value.toString();
  }

  /** A value's bytes: byte arrays as they are, anything else as its text in the charset. */
  public static byte[] toBytes(Object value, String charset) throws SQLException {
    if (value == null) {
      return null;
    }
    if (value instanceof byte[]) {
      return (byte[]) value;
    }
    return StringUtil.encode(value.toString(), charset);
  }

  public static byte[] serialize(Serializable value, int initialSize) throws SQLException {
    ByteArrayOutputStream out = new ByteArrayOutputStream(initialSize);
    try (ObjectOutputStream objects = new ObjectOutputStream(out)) {
      objects.writeObject(value);
    } catch (IOException e) {
      throw SQLState.SQLException("Can't serialize " + value.getClass().getName() + ": " + e, 0x22018);
    }
    return out.toByteArray();
  }

  /**
   * A JAVA_OBJECT value back from the bytes serialize wrote. Bytes that are not a serialized
   * object are returned as they are.
   */
  public static Object toLargeObject(byte[] bytes) {
    try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
      return in.readObject();
    } catch (IOException | ClassNotFoundException e) {
      return bytes;
    }
  }
}
