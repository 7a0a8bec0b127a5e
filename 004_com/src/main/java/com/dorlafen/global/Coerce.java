package com.dorlafen.global;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Value conversions and copies. Byte arrays are text in the charset the caller names (the
 * platform's default when it names none).
 */
public final class Coerce {
  private Coerce() {
  }

  /**
   * Null equals only null; numbers compare by value, so 1 equals 1.0; strings compare ignoring
   * case when ignoreCase is set; byte arrays compare by content.
   */
  public static boolean valuesEqual(Object a, Object b, boolean ignoreCase) {
    if (a == b)
      return true;
    if (a == null || b == null)
      return false;
    if (a instanceof String && b instanceof String)
      return ignoreCase ? ((String) a).equalsIgnoreCase((String) b) : a.equals(b);
    if (a instanceof Number && b instanceof Number) {
      if (a.getClass() == b.getClass() && !(a instanceof BigDecimal))
        return a.equals(b);
      try {
        return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
      } catch (NumberFormatException e) {
        // NaN and infinity have no decimal form
        return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue()) == 0;
      }
    }
    if (a instanceof byte[] && b instanceof byte[])
      return Arrays.equals((byte[]) a, (byte[]) b);
    return a.equals(b);
  }

  /** A shallow copy: lists and maps are cloned with their elements shared, arrays copied. */
  public static Object cloneValue(Object value) {
    if (value instanceof BaseList)
      return ((BaseList) value).clone();
    if (value instanceof ValueMap)
      return ((ValueMap) value).clone();
    if (value instanceof byte[])
      return ((byte[]) value).clone();
    if (value instanceof Object[])
      return ((Object[]) value).clone();
    return value;
  }

  /** A deep copy: what can copy itself does so, arrays are copied element by element. */
  public static Object deepCopyValue(Object value) {
    if (value instanceof DeepCopyable)
      return ((DeepCopyable) value).deepCopy();
    if (value instanceof Object[]) {
      Object[] source = (Object[]) value;
      Object[] copy = source.clone();
      for (int i = 0; i < copy.length; i++)
        copy[i] = deepCopyValue(source[i]);
      return copy;
    }
    return cloneValue(value);
  }

  /** The copy a deep-copied list holds of each of its elements. */
  public static Object copyValue(Object value) {
    return deepCopyValue(value);
  }

  public static String toText(Object value, String charset) throws SQLException {
    if (value == null)
      return null;
    if (value instanceof byte[]) {
      byte[] bytes = (byte[]) value;
      try {
        return charset == null ? new String(bytes) : new String(bytes, charset);
      } catch (UnsupportedEncodingException e) {
        throw ExceptionFactory.create("Unsupported charset: " + charset, 139264);
      }
    }
    if (value instanceof char[])
      return new String((char[]) value);
    return value.toString();
  }

  public static long toLong(Object value, String charset) throws SQLException {
    if (value instanceof Number)
      return ((Number) value).longValue();
    if (value instanceof Boolean)
      return ((Boolean) value).booleanValue() ? 1 : 0;
    String text = toText(value, charset);
    if (text != null) {
      text = text.trim();
      try {
        return Long.parseLong(text);
      } catch (NumberFormatException e) {
        try {
          return new BigDecimal(text).longValue();
        } catch (NumberFormatException e2) {
          // falls through to the type error
        }
      }
    }
    throw TypeErrors.wrongType(value, "a long value");
  }

  public static int toInt(Object value, String charset) throws SQLException {
    if (value instanceof Number)
      return ((Number) value).intValue();
    try {
      return (int) toLong(value, charset);
    } catch (SQLException e) {
      throw TypeErrors.wrongType(value, "an int value");
    }
  }

  public static double toDouble(Object value, String charset, Object format) throws SQLException {
    if (value instanceof Number)
      return ((Number) value).doubleValue();
    if (value instanceof Boolean)
      return ((Boolean) value).booleanValue() ? 1 : 0;
    String text = toText(value, charset);
    if (text != null) {
      try {
        return Double.parseDouble(text.trim());
      } catch (NumberFormatException e) {
        // falls through to the type error
      }
    }
    throw TypeErrors.wrongType(value, "a double value");
  }

  /** true, t, yes, y and on in any case are true; numbers are true when not zero. */
  public static boolean toBoolean(Object value, String charset) throws SQLException {
    if (value instanceof Boolean)
      return ((Boolean) value).booleanValue();
    if (value instanceof Number)
      return ((Number) value).doubleValue() != 0;
    String text = toText(value, charset);
    if (text != null) {
      text = text.trim();
      if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("t") || text.equalsIgnoreCase("yes")
          || text.equalsIgnoreCase("y") || text.equalsIgnoreCase("on"))
        return true;
      if (text.equalsIgnoreCase("false") || text.equalsIgnoreCase("f") || text.equalsIgnoreCase("no")
          || text.equalsIgnoreCase("n") || text.equalsIgnoreCase("off"))
        return false;
      try {
        return Double.parseDouble(text) != 0;
      } catch (NumberFormatException e) {
        // falls through to the type error
      }
    }
    throw TypeErrors.wrongType(value, "a boolean value");
  }

  /** The bytes of text in charset. */
  public static byte[] convertFrom(String text, String charset) throws SQLException {
    try {
      return charset == null ? text.getBytes() : text.getBytes(charset);
    } catch (UnsupportedEncodingException e) {
      throw ExceptionFactory.create("Unsupported charset: " + charset, 139264);
    }
  }

  /** The text of bytes read in charset. */
  public static String convertTo(byte[] bytes, String charset) throws SQLException {
    return toText(bytes, charset);
  }

  public static long toLongBits(Double value) {
    return Double.doubleToLongBits(value.doubleValue());
  }

  public static DecimalValue toDecimal(String text) throws SQLException {
    try {
      return new DecimalValue(text.trim());
    } catch (NumberFormatException e) {
      throw TypeErrors.wrongType(text, "a decimal value");
    }
  }

  public static String asString(Object value, String charset) throws SQLException {
    return toText(value, charset);
  }

  public static int asInt(Object value, String charset) throws SQLException {
    return toInt(value, charset);
  }

  /** A value's bytes: byte arrays as they are, text in charset; null stays null. */
  public static byte[] asBytes(Object value, String charset) throws SQLException {
    if (value == null || value instanceof byte[])
      return (byte[]) value;
    return convertFrom(toText(value, charset), charset);
  }

  public static byte[] toBytes(Object value, String charset) throws SQLException {
    return asBytes(value, charset);
  }

  public static boolean toBoolean(Object value) throws SQLException {
    return toBoolean(value, null);
  }

  public static Integer toInteger(int value) {
    return Integer.valueOf(value);
  }

  public static Double fromDoubleBits(long bits) {
    return Double.valueOf(Double.longBitsToDouble(bits));
  }

  public static Double longBitsValue(long bits) {
    return fromDoubleBits(bits);
  }

  public static Float fromFloatBits(long bits) {
    return Float.valueOf(Float.intBitsToFloat((int) bits));
  }

  public static long toDoubleBits(double value) {
    return Double.doubleToLongBits(value);
  }

  /** The value as a decimal of the given scale (rounded half up); a negative scale keeps its own. */
  public static BigDecimal toBigDecimal(Object value, int scale, String charset) throws SQLException {
    BigDecimal d;
    if (value instanceof BigDecimal)
      d = (BigDecimal) value;
    else if (value instanceof Number)
      d = new BigDecimal(value.toString());
    else {
      String text = toText(value, charset);
      try {
        d = new BigDecimal(text.trim());
      } catch (RuntimeException e) {
        throw TypeErrors.wrongType(value, "a decimal value");
      }
    }
    return scale < 0 ? d : d.setScale(scale, java.math.RoundingMode.HALF_UP);
  }

  /** A number of the value: numbers as they are, text parsed as a decimal. */
  public static Number toNumber(Object value, String charset, Object format) throws SQLException {
    if (value instanceof Number)
      return (Number) value;
    return toBigDecimal(value, -1, charset);
  }

  /**
   * The value as a date: dates as they are, numbers as milliseconds, text as yyyy-mm-dd (with
   * an optional time) or yyyymmdd.
   */
  public static java.util.Date toDate(Object value, String charset) throws SQLException {
    if (value == null || value instanceof java.util.Date)
      return (java.util.Date) value;
    if (value instanceof Number)
      return new java.util.Date(((Number) value).longValue());
    String text = toText(value, charset).trim();
    try {
      if (text.length() == 8 && text.indexOf('-') < 0)
        return java.sql.Date.valueOf(text.substring(0, 4) + '-' + text.substring(4, 6) + '-' + text.substring(6));
      if (text.length() > 10)
        return java.sql.Timestamp.valueOf(text);
      return java.sql.Date.valueOf(text);
    } catch (IllegalArgumentException e) {
      throw TypeErrors.wrongType(value, "a date value");
    }
  }

  public static java.util.Date toDate(Object value, String charset, Object format) throws SQLException {
    return toDate(value, charset);
  }

  public static java.sql.Timestamp toTimestamp(Object value, String charset, Object format) throws SQLException {
    java.util.Date d = toDate(value, charset);
    return d == null || d instanceof java.sql.Timestamp ? (java.sql.Timestamp) d : new java.sql.Timestamp(d.getTime());
  }
}
