package com.dorlafen.global;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Conversions of column values: numbers, booleans, text in a given encoding (null for the
 * platform's), bytes, dates and currency (a long of 1/10000 units).
 */
public final class ValueParser {

    private ValueParser() {
    }

    public static Integer ofInt(int value) {
        return Integer.valueOf(value);
    }

    public static Integer integerOf(int value) {
        return Integer.valueOf(value);
    }

    public static Long longOf(long value) {
        return Long.valueOf(value);
    }

    public static String stringOf(char[] chars) {
        return new String(chars);
    }

    public static String fromChars(char[] chars) {
        return new String(chars);
    }

    public static Timestamp timestampOf(long millis) {
        return new Timestamp(millis);
    }

    /** The currency value of a count of 1/10000 units. */
    public static BigDecimal currencyOf(long units) {
        return BigDecimal.valueOf(units, 4);
    }

    public static byte[] getBytes(String text, String encoding) throws SQLException {
        if (text == null) {
            return null;
        }
        if (encoding == null) {
            return text.getBytes();
        }
        try {
            return text.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            throw SqlException.create("Unsupported encoding " + encoding, 0x22000);
        }
    }

    /**
     * True when two column values are the same value: both null, numbers of equal value, equal
     * bytes, the same instant, or else equal text (case ignored where ignoreCase is set).
     */
    public static boolean isEqual(Object a, Object b, boolean ignoreCase, String encoding) throws SQLException {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue()) == 0;
            }
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
        }
        if (a instanceof byte[] && b instanceof byte[]) {
            return java.util.Arrays.equals((byte[]) a, (byte[]) b);
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).getTime() == ((Date) b).getTime();
        }
        return sameText(toText(a, encoding), toText(b, encoding), ignoreCase);
    }

    /** True when both texts are null or equal, case ignored where ignoreCase is set. */
    public static boolean sameText(String a, String b, boolean ignoreCase) {
        if (a == null || b == null) {
            return a == b;
        }
        return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
    }

    /** The value as text: bytes decoded with encoding, chars joined, others by toString. */
    public static String toText(Object value, String encoding) throws SQLException {
        if (value == null || value instanceof String) {
            return (String) value;
        }
        if (value instanceof byte[]) {
            try {
                return encoding == null ? new String((byte[]) value) : new String((byte[]) value, encoding);
            } catch (UnsupportedEncodingException e) {
                throw SqlException.create("Unsupported encoding " + encoding, 0x22000);
            }
        }
        if (value instanceof char[]) {
            return new String((char[]) value);
        }
        return value.toString();
    }

    public static byte[] toBytes(Object value, String encoding) throws SQLException {
        if (value == null || value instanceof byte[]) {
            return (byte[]) value;
        }
        return getBytes(toText(value, encoding), encoding);
    }

    public static char[] toChars(Object value, String encoding) throws SQLException {
        if (value == null || value instanceof char[]) {
            return (char[]) value;
        }
        return toText(value, encoding).toCharArray();
    }

    /** The value as a number: numbers as they are, booleans 1 or 0, dates their millis, text parsed. */
    public static Number toNumber(Object value, String encoding) throws SQLException {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? 1 : 0;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value == null) {
            return 0;
        }
        String text = toText(value, encoding).trim();
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            throw SqlException.create("Can't convert " + text + " to a number", 0x22018);
        }
    }

    public static int toInt(Object value, String encoding) throws SQLException {
        return toNumber(value, encoding).intValue();
    }

    public static short toShort(Object value, String encoding) throws SQLException {
        return toNumber(value, encoding).shortValue();
    }

    public static long toLong(Object value, String encoding) throws SQLException {
        return toNumber(value, encoding).longValue();
    }

    public static float toFloat(Object value, String encoding) throws SQLException {
        return toNumber(value, encoding).floatValue();
    }

    public static double toDouble(Object value, String encoding, Object format) throws SQLException {
        return toNumber(value, encoding).doubleValue();
    }

    /** The value in 1/10000 units, rounded half up. */
    public static long toCurrencyLong(Object value, String encoding) throws SQLException {
        return toBigDecimal(value, 4, encoding).movePointRight(4).longValue();
    }

    public static BigDecimal toBigDecimal(Object value, int scale, String encoding) throws SQLException {
        Number number = toNumber(value, encoding);
        BigDecimal decimal = number instanceof BigDecimal ? (BigDecimal) number : new BigDecimal(number.toString());
        return decimal.setScale(scale, java.math.RoundingMode.HALF_UP);
    }

    /** Booleans as they are, numbers true when not 0, text true for true, yes, on or a non-zero number. */
    public static boolean toBoolean(Object value, String encoding) throws SQLException {
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        if (value == null) {
            return false;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        String text = toText(value, encoding).trim();
        if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("yes") || text.equalsIgnoreCase("on")) {
            return true;
        }
        if (text.equalsIgnoreCase("false") || text.equalsIgnoreCase("no") || text.equalsIgnoreCase("off") || text.length() == 0) {
            return false;
        }
        return toNumber(text, encoding).doubleValue() != 0;
    }

    /** Dates as they are, numbers as millis, text as a JDBC timestamp or date literal. */
    public static Date toDate(Object value, String encoding) throws SQLException {
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Timestamp(((Number) value).longValue());
        }
        String text = toText(value, encoding).trim();
        try {
            return text.indexOf(' ') > 0 ? Timestamp.valueOf(text) : java.sql.Date.valueOf(text);
        } catch (IllegalArgumentException e) {
            throw SqlException.create("Can't convert " + text + " to a date", 0x22007);
        }
    }

    /** The value as a SQL date; text is read with format (a DateFormat) when one is given. */
    public static java.sql.Date toDate(Object value, String encoding, Object format) throws SQLException {
        Date date = toDateWith(value, encoding, format);
        return date == null || date instanceof java.sql.Date ? (java.sql.Date) date : new java.sql.Date(date.getTime());
    }

    /** The value as a SQL time; text is read with format (a DateFormat) when one is given. */
    public static java.sql.Time toTime(Object value, String encoding, Object format) throws SQLException {
        Date date = toDateWith(value, encoding, format);
        return date == null || date instanceof java.sql.Time ? (java.sql.Time) date : new java.sql.Time(date.getTime());
    }

    /** The value as a timestamp; text is read with format (a DateFormat) when one is given. */
    public static Timestamp toTimestamp(Object value, String encoding, Object format) throws SQLException {
        Date date = toDateWith(value, encoding, format);
        return date == null || date instanceof Timestamp ? (Timestamp) date : new Timestamp(date.getTime());
    }

    private static Date toDateWith(Object value, String encoding, Object format) throws SQLException {
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Timestamp(((Number) value).longValue());
        }
        return DateFormats.parseTimestamp(toText(value, encoding), null, format);
    }

    /**
     * A copy of value that shares nothing changeable with it: byte and char arrays and dates are
     * copied, other values (immutable) returned as they are.
     */
    public static Object copy(Object value) {
        if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        }
        if (value instanceof char[]) {
            return ((char[]) value).clone();
        }
        if (value instanceof java.util.Date) {
            return ((java.util.Date) value).clone();
        }
        return value;
    }
}
