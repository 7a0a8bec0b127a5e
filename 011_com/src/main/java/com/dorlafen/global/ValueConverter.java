package com.dorlafen.global;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Converts column values between the kinds the driver holds (String, char[], byte[], Number,
 * Boolean, java.util.Date) and the kinds JDBC getters return. A charset argument names the
 * encoding of byte[] text; null means the platform default. Conversions that cannot be made
 * throw an SQLException with state 22018.
 */
public final class ValueConverter {
    private static final int BAD_VALUE = 0x22018;

    private ValueConverter() {
    }

    private static SQLException cannot(Object value, String target) {
        return ErrorUtil.create("Can't convert " + describe(value) + " to " + target, BAD_VALUE);
    }

    private static String describe(Object value) {
        return value == null ? "null" : value.getClass().getSimpleName() + " " + toStringValue(value, null);
    }

    // ---- boxing ----

    public static Integer toInteger(int v) {
        return Integer.valueOf(v);
    }

    public static Long toLongValue(long v) {
        return Long.valueOf(v);
    }

    public static Double toDoubleObject(double v) {
        return Double.valueOf(v);
    }

    public static Timestamp toDateValue(long millis) {
        return new Timestamp(millis);
    }

    /** A time stamp from milliseconds since 1970; -1 stands for an unknown time and gives null. */
    public static Timestamp fromMillis(long millis) {
        return millis == -1 ? null : new Timestamp(millis);
    }

    public static Timestamp toTimestamp(long millis) {
        return new Timestamp(millis);
    }

    // ---- text ----

    public static String fromChars(char[] chars) {
        return chars == null ? null : new String(chars);
    }

    public static String toStringValue(char[] chars) {
        return fromChars(chars);
    }

    public static String decodeBytes(byte[] bytes, String charset) {
        if (bytes == null) {
            return null;
        }
        if (charset != null) {
            try {
                return new String(bytes, charset);
            } catch (UnsupportedEncodingException e) {
                // the platform default below
            }
        }
        return new String(bytes);
    }

    public static byte[] encode(String text, String charset) {
        if (text == null) {
            return null;
        }
        if (charset != null) {
            try {
                return text.getBytes(charset);
            } catch (UnsupportedEncodingException e) {
                // the platform default below
            }
        }
        return text.getBytes();
    }

    /** Text of any value: byte[] decoded with the charset, arrays as [a, b], null as null. */
    public static String toStringValue(Object value, String charset) {
        if (value == null) {
            return null;
        }
        if (value instanceof String) {
            return (String) value;
        }
        if (value instanceof char[]) {
            return new String((char[]) value);
        }
        if (value instanceof byte[]) {
            return decodeBytes((byte[]) value, charset);
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        if (value.getClass().isArray()) {
            StringBuilder sb = new StringBuilder("[");
            for (int i = 0, n = Array.getLength(value); i < n; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(toStringValue(Array.get(value, i), charset));
            }
            return sb.append(']').toString();
        }
        return value.toString();
    }

    public static String join(String[] items, String separator) {
        return String.join(separator == null ? "," : separator, items);
    }

    public static char[] toChars(Object value, String charset) {
        if (value == null) {
            return null;
        }
        if (value instanceof char[]) {
            return (char[]) value;
        }
        return toStringValue(value, charset).toCharArray();
    }

    public static Character toCharacter(Object value) throws SQLException {
        if (value == null) {
            return null;
        }
        if (value instanceof Character) {
            return (Character) value;
        }
        String s = toStringValue(value, null);
        if (s.length() == 0) {
            throw cannot(value, "a character");
        }
        return Character.valueOf(s.charAt(0));
    }

    public static byte[] toBytes(Object value, String charset) {
        if (value == null) {
            return null;
        }
        if (value instanceof byte[]) {
            return (byte[]) value;
        }
        return encode(toStringValue(value, charset), charset);
    }

    public static InputStream toBinaryStream(Object value, String charset) {
        byte[] bytes = toBytes(value, charset);
        return bytes == null ? null : new ByteArrayInputStream(bytes);
    }

    /** Text kept as text: char[] and byte[] become String, other values stay as they are. */
    public static Object normalize(Object value, String charset) {
        if (value instanceof char[] || value instanceof byte[]) {
            return toStringValue(value, charset);
        }
        return value;
    }

    /** The value a JDBC getObject returns: char[] as String, other values as they are. */
    public static Object toJavaObject(Object value) {
        if (value instanceof char[]) {
            return new String((char[]) value);
        }
        return value;
    }

    // ---- numbers ----

    private static String numberText(Object value, String charset) {
        return toStringValue(value, charset).trim();
    }

    public static boolean toBoolean(Object value, String charset) throws SQLException {
        if (value == null) {
            return false;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        String s = numberText(value, charset);
        if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("on")) {
            return true;
        }
        if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("no") || s.equalsIgnoreCase("off") || s.length() == 0) {
            return false;
        }
        try {
            return new BigDecimal(s).signum() != 0;
        } catch (NumberFormatException e) {
            throw cannot(value, "a boolean");
        }
    }

    public static Boolean toBoxedBoolean(Object value, String charset) throws SQLException {
        return value == null ? null : Boolean.valueOf(toBoolean(value, charset));
    }

    public static BigDecimal toBigDecimal(Object value, String charset) throws SQLException {
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof BigInteger) {
            return new BigDecimal((BigInteger) value);
        }
        if (value instanceof Double || value instanceof Float) {
            return BigDecimal.valueOf(((Number) value).doubleValue());
        }
        if (value instanceof Number) {
            return BigDecimal.valueOf(((Number) value).longValue());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (value instanceof java.util.Date) {
            return BigDecimal.valueOf(((java.util.Date) value).getTime());
        }
        try {
            return new BigDecimal(numberText(value, charset));
        } catch (NumberFormatException e) {
            throw cannot(value, "a number");
        }
    }

    public static BigDecimal toScaledBigDecimal(Object value, int scale, String charset) throws SQLException {
        BigDecimal d = toBigDecimal(value, charset);
        return d == null ? null : d.setScale(scale, RoundingMode.HALF_UP);
    }

    public static double toDouble(Object value, String charset, Object format) throws SQLException {
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        BigDecimal d = toBigDecimal(value, charset);
        return d == null ? 0 : d.doubleValue();
    }

    public static Double toDoubleObject(Object value, String charset, Object format) throws SQLException {
        return value == null ? null : Double.valueOf(toDouble(value, charset, format));
    }

    public static float toFloat(Object value, String charset) throws SQLException {
        return (float) toDouble(value, charset, null);
    }

    public static long toLong(Object value, String charset) throws SQLException {
        BigDecimal d = toBigDecimal(value, charset);
        return d == null ? 0 : d.longValue();
    }

    public static Long toLongObject(Object value, String charset) throws SQLException {
        return value == null ? null : Long.valueOf(toLong(value, charset));
    }

    public static int toInt(Object value, String charset) throws SQLException {
        return (int) toLong(value, charset);
    }

    public static Integer toInteger(Object value, String charset) throws SQLException {
        return value == null ? null : Integer.valueOf(toInt(value, charset));
    }

    public static short toShort(Object value, String charset) throws SQLException {
        return (short) toLong(value, charset);
    }

    public static byte toByte(Object value, String charset) throws SQLException {
        return (byte) toLong(value, charset);
    }

    // ---- dates ----

    /** A date of any kind: java.util.Date as it is, a number as milliseconds, text in JDBC escape form. */
    public static java.util.Date toDate(Object value, String charset) throws SQLException {
        if (value == null) {
            return null;
        }
        if (value instanceof java.util.Date) {
            return (java.util.Date) value;
        }
        if (value instanceof Calendar) {
            return new Timestamp(((Calendar) value).getTimeInMillis());
        }
        if (value instanceof Number) {
            return new Timestamp(((Number) value).longValue());
        }
        String s = numberText(value, charset);
        try {
            if (s.length() <= 10 && s.indexOf('-') > 0) {
                return Date.valueOf(s);
            }
            if (s.indexOf('-') < 0 && s.indexOf(':') > 0) {
                return Time.valueOf(s);
            }
            return Timestamp.valueOf(s);
        } catch (IllegalArgumentException e) {
            throw cannot(value, "a date");
        }
    }

    public static long toEpochMillis(Object value, String charset) throws SQLException {
        java.util.Date d = toDate(value, charset);
        return d == null ? 0 : d.getTime();
    }

    private static long shift(long millis, Calendar cal) {
        if (cal == null) {
            return millis;
        }
        // The stored time is local wall-clock time; the calendar's zone reads it in that zone.
        return millis + java.util.TimeZone.getDefault().getOffset(millis) - cal.getTimeZone().getOffset(millis);
    }

    public static Date toDate(Object value, Calendar cal, String charset, Object format, boolean lenient)
            throws SQLException {
        java.util.Date d = toDate(value, charset);
        if (d == null) {
            return null;
        }
        if (d instanceof Date && cal == null) {
            return (Date) d;
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(shift(d.getTime(), cal));
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return new Date(c.getTimeInMillis());
    }

    public static Time toTime(Object value, Calendar cal, String charset, Object format, boolean lenient)
            throws SQLException {
        java.util.Date d = toDate(value, charset);
        return d == null ? null : new Time(shift(d.getTime(), cal));
    }

    public static Timestamp toTimestamp(Object value, Calendar cal, String charset, Object format, boolean lenient)
            throws SQLException {
        java.util.Date d = toDate(value, charset);
        if (d == null) {
            return null;
        }
        if (d instanceof Timestamp && cal == null) {
            return (Timestamp) d;
        }
        return new Timestamp(shift(d.getTime(), cal));
    }

    // ---- copies and comparisons ----

    /** A copy of lists, maps and arrays one level down; other values as they are. */
    public static Object shallowCopy(Object value) {
        if (value instanceof ObjectArrayList) {
            return ((ObjectArrayList) value).clone();
        }
        if (value instanceof Object[]) {
            return ((Object[]) value).clone();
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        }
        if (value instanceof char[]) {
            return ((char[]) value).clone();
        }
        if (value instanceof ObjectMap) {
            return ((ObjectMap) value).copy();
        }
        return value;
    }

    /** A copy through every level of lists, maps and arrays. */
    public static Object deepCopy(Object value) {
        if (value instanceof ObjectArrayList) {
            return ((ObjectArrayList) value).deepCopy();
        }
        if (value instanceof ObjectMap) {
            return ((ObjectMap) value).deepCopy();
        }
        if (value instanceof Object[]) {
            Object[] a = ((Object[]) value).clone();
            for (int i = 0; i < a.length; i++) {
                a[i] = deepCopy(a[i]);
            }
            return a;
        }
        return shallowCopy(value);
    }

    public static boolean valuesEqual(Object a, Object b, boolean ignoreCase) {
        return valuesEqual(a, b, ignoreCase, null);
    }

    /**
     * Equal values: numbers by value, text of any kind by its characters (ignoring case when
     * asked), arrays element by element.
     */
    public static boolean valuesEqual(Object a, Object b, boolean ignoreCase, String charset) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        if (a instanceof Number && b instanceof Number) {
            try {
                return toBigDecimal(a, null).compareTo(toBigDecimal(b, null)) == 0;
            } catch (SQLException e) {
                return false;
            } catch (NumberFormatException e) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue()) == 0;
            }
        }
        if (isText(a) && isText(b)) {
            String x = toStringValue(a, charset);
            String y = toStringValue(b, charset);
            return ignoreCase ? x.equalsIgnoreCase(y) : x.equals(y);
        }
        if (a.getClass().isArray() && b.getClass().isArray()) {
            int n = Array.getLength(a);
            if (n != Array.getLength(b)) {
                return false;
            }
            for (int i = 0; i < n; i++) {
                if (!valuesEqual(Array.get(a, i), Array.get(b, i), ignoreCase, charset)) {
                    return false;
                }
            }
            return true;
        }
        return a.equals(b);
    }

    private static boolean isText(Object v) {
        return v instanceof String || v instanceof char[] || v instanceof byte[] || v instanceof Character;
    }

    /**
     * Orders two values: null first, numbers by value, dates by time, booleans false first, other
     * values by their text.
     */
    public static int compareValues(Object a, Object b, String charset) throws SQLException {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        if (a instanceof Number && b instanceof Number) {
            try {
                return toBigDecimal(a, null).compareTo(toBigDecimal(b, null));
            } catch (NumberFormatException e) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
        }
        if (a instanceof java.util.Date && b instanceof java.util.Date) {
            return ((java.util.Date) a).compareTo((java.util.Date) b);
        }
        if (a instanceof Boolean && b instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        return toStringValue(a, charset).compareTo(toStringValue(b, charset));
    }
}
