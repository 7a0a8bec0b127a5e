package com.valsalia.global;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

/**
 * Compares column values and converts them to the forms the DBF fields store. Text is read and
 * written in the connection's encoding; null encoding means the platform's.
 */
public class ValueChecker {

  /** Null equals only null. */
  public static boolean isEqual(Object a, Object b) {
    return a == null ? b == null : a.equals(b);
  }

  public static Integer toInteger(int value) {
    return Integer.valueOf(value);
  }

  /** A number is true when not zero; text is true when it reads T, Y, TRUE, YES or a number not 0. */
  public static boolean toBoolean(Object value) throws SQLException {
    if (value == null) return false;
    if (value instanceof Boolean) return (Boolean) value;
    if (value instanceof Number) return ((Number) value).doubleValue() != 0;
    String text = (value instanceof byte[] ? new String((byte[]) value) : value.toString()).trim();
    if (text.equalsIgnoreCase("T") || text.equalsIgnoreCase("Y") || text.equalsIgnoreCase("TRUE")
        || text.equalsIgnoreCase("YES")) return true;
    if (text.isEmpty() || text.equalsIgnoreCase("F") || text.equalsIgnoreCase("N")
        || text.equalsIgnoreCase("FALSE") || text.equalsIgnoreCase("NO")) return false;
    try {
      return Double.parseDouble(text) != 0;
    } catch (NumberFormatException e) {
      throw SQLState.SQLException("Failed to convert " + text + " to a boolean.", e, 139264);
    }
  }

  /** Numbers are cut to int; text, or bytes in encoding, is read as a number. */
  public static int toInt(Object value, String encoding) throws SQLException {
    if (value == null) return 0;
    if (value instanceof Number) return ((Number) value).intValue();
    if (value instanceof Boolean) return ((Boolean) value) ? 1 : 0;
    String text = (value instanceof byte[] ? StringUtil.decode((byte[]) value, encoding) : value.toString()).trim();
    try {
      return Integer.parseInt(text);
    } catch (NumberFormatException e) {
      try {
        return (int) Double.parseDouble(text);
      } catch (NumberFormatException e2) {
        throw SQLState.SQLException("Failed to convert " + text + " to a number.", e2, 139264);
      }
    }
  }

  /** Bytes stay as they are; anything else is its text in encoding. */
  public static byte[] toBytes(Object value, String encoding) throws SQLException {
    if (value == null) return null;
    if (value instanceof byte[]) return (byte[]) value;
    String text = value.toString();
    if (encoding == null) return text.getBytes();
    try {
      return text.getBytes(encoding);
    } catch (UnsupportedEncodingException e) {
      throw SQLState.SQLException("Unsupported encoding: " + encoding, e, 139264);
    }
  }

  /** The same as toInt(value, encoding). */
  public static int asInt(Object value, String encoding) throws SQLException {
    return toInt(value, encoding);
  }

  public static short toShort(Object value, String encoding) throws SQLException {
    return (short) toInt(value, encoding);
  }

  /** The same as toBytes(value, encoding). */
  public static byte[] asBytes(Object value, String encoding) throws SQLException {
    return toBytes(value, encoding);
  }

  /** Bytes are read in encoding; anything else gives its own text; null stays null. */
  public static String toStringValue(Object value, String encoding) throws SQLException {
    if (value == null) return null;
    if (value instanceof byte[]) return StringUtil.decode((byte[]) value, encoding);
    return value.toString();
  }

  /** The same as toStringValue(value, encoding). */
  public static String asString(Object value, String encoding) throws SQLException {
    return toStringValue(value, encoding);
  }

  /** The double whose IEEE 754 bits the long holds, as a DBF double field stores it. */
  public static double doubleFromBits(long bits) {
    return Double.longBitsToDouble(bits);
  }

  /**
   * The value as a date: a date stays as it is, a number is milliseconds since 1970, text is read
   * as yyyy-mm-dd or yyyy-mm-dd hh:mm:ss[.f] (bytes decoded in encoding); null stays null.
   * Text that is neither fails with code 139264.
   */
  public static Object toDate(Object value, String encoding) throws SQLException {
    if (value == null || value instanceof java.util.Date) return value;
    if (value instanceof Number) return new java.sql.Timestamp(((Number) value).longValue());
    String text = toStringValue(value, encoding).trim();
    try {
      return text.length() > 10 ? (Object) java.sql.Timestamp.valueOf(text) : java.sql.Date.valueOf(text);
    } catch (IllegalArgumentException e) {
      throw SQLState.SQLException("Failed to convert '" + text + "' to a date", e, 139264);
    }
  }

  /**
   * The value as a double: a number by its value, a Boolean as 1 or 0, text (bytes decoded in
   * encoding) read as a decimal number; null is 0. Every caller passes null as the third argument.
   * Text that is no number fails with code 139264.
   */
  public static double toDouble(Object value, String encoding, Object unused) throws SQLException {
    if (value == null) return 0;
    if (value instanceof Number) return ((Number) value).doubleValue();
    if (value instanceof Boolean) return ((Boolean) value) ? 1 : 0;
    String text = toStringValue(value, encoding).trim();
    try {
      return Double.parseDouble(text);
    } catch (NumberFormatException e) {
      throw SQLState.SQLException("Failed to convert '" + text + "' to a number", e, 139264);
    }
  }

  /** Whether two key values are the same: byte arrays by their contents, others as isEqual. */
  public static boolean same(Object a, Object b) {
    if (a instanceof byte[] && b instanceof byte[]) return java.util.Arrays.equals((byte[]) a, (byte[]) b);
    return isEqual(a, b);
  }

  /**
   * The column name without its qualifier: with a null qualifier whatever stands before the last
   * dot goes; otherwise only a leading "qualifier." (any case) goes, and other names stay.
   */
  public static String stripQualifier(String column, String qualifier) {
    if (qualifier == null) return column.substring(column.lastIndexOf('.') + 1);
    int n = qualifier.length();
    if (column.length() > n && column.charAt(n) == '.' && column.regionMatches(true, 0, qualifier, 0, n))
      return column.substring(n + 1);
    return column;
  }

  /** The column name qualified by the table name: "table.column". */
  public static String qualify(String column, String table) {
    return table + "." + column;
  }
}
