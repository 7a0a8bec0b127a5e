package com.valsalia.global;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * Compares, copies and converts the values that rows hold (numbers, text, byte arrays, dates).
 * The String argument of a conversion names the column for messages, or the charset that byte
 * values are decoded with when it names one.
 */
public final class KeyEquality {

    private KeyEquality() {
    }

    public static Integer valueOf(int i) {
        return Integer.valueOf(i);
    }

    public static Integer boxInt(int i) {
        return Integer.valueOf(i);
    }

    public static Long boxLong(long l) {
        return Long.valueOf(l);
    }

    public static Double boxDouble(double d) {
        return Double.valueOf(d);
    }

    /**
     * The value of the _rowid_ column for a record number.
     */
    public static Integer encode(int recordNumber) {
        return Integer.valueOf(recordNumber);
    }

    public static long doubleBits(double d) {
        return Double.doubleToLongBits(d);
    }

    public static int hashChars(char[] c, int off, int len) {
        int h = 0;
        for (int i = off; i < off + len; i++)
            h = 31 * h + c[i];
        return h;
    }

    /**
     * Equal keys, strings with the case ignored when ignoreCase is set; two nulls match.
     */
    public static boolean matches(Object a, Object b, boolean ignoreCase) {
        if (a instanceof String && b instanceof String)
            return ignoreCase ? ((String) a).equalsIgnoreCase((String) b) : a.equals(b);
        return equal(a, b, ignoreCase);
    }

    /**
     * Equal values: arrays element by element, numbers by value, strings with the case ignored
     * when ignoreCase is set.
     */
    public static boolean equal(Object a, Object b, boolean ignoreCase) {
        if (a == b)
            return true;
        if (a == null || b == null)
            return false;
        if (a instanceof String && b instanceof String)
            return ignoreCase ? ((String) a).equalsIgnoreCase((String) b) : a.equals(b);
        if (a instanceof byte[] && b instanceof byte[])
            return Arrays.equals((byte[]) a, (byte[]) b);
        if (a instanceof char[] && b instanceof char[])
            return Arrays.equals((char[]) a, (char[]) b);
        if (a instanceof int[] && b instanceof int[])
            return Arrays.equals((int[]) a, (int[]) b);
        if (a instanceof Object[] && b instanceof Object[])
            return equalArrays((Object[]) a, (Object[]) b, ignoreCase);
        if (a instanceof Number && b instanceof Number && (a.getClass() != b.getClass() || a instanceof BigDecimal)) {
            try {
                return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return a.equals(b);
    }

    public static boolean isEqual(Object a, Object b, boolean ignoreCase) {
        return equal(a, b, ignoreCase);
    }

    public static boolean equalsValue(Object a, Object b, boolean ignoreCase) {
        return equal(a, b, ignoreCase);
    }

    /**
     * As equal; a string and a byte array match when the bytes decode, in the named charset, to
     * the string.
     */
    public static boolean equalAt(Object a, Object b, boolean ignoreCase, String charset) {
        if (a instanceof byte[] && b instanceof String)
            return matches(decode((byte[]) a, charset), (String) b, ignoreCase);
        if (a instanceof String && b instanceof byte[])
            return matches((String) a, decode((byte[]) b, charset), ignoreCase);
        return equal(a, b, ignoreCase);
    }

    public static boolean equalArrays(Object[] a, Object[] b, boolean ignoreCase) {
        if (a == b)
            return true;
        if (a == null || b == null || a.length != b.length)
            return false;
        for (int i = 0; i < a.length; i++)
            if (!equal(a[i], b[i], ignoreCase))
                return false;
        return true;
    }

    /**
     * A copy of a value that changes to the copy can't reach: arrays and Copyable values are
     * copied, immutable values are shared.
     */
    public static Object deepCopy(Object o) {
        if (o instanceof byte[])
            return ((byte[]) o).clone();
        if (o instanceof char[])
            return ((char[]) o).clone();
        if (o instanceof int[])
            return ((int[]) o).clone();
        if (o instanceof Object[]) {
            Object[] a = ((Object[]) o).clone();
            for (int i = 0; i < a.length; i++)
                a[i] = deepCopy(a[i]);
            return a;
        }
        if (o instanceof Copyable)
            return ((Copyable) o).copy();
        if (o instanceof java.util.Date)
            return ((java.util.Date) o).clone();
        return o;
    }

    public static Object copy(Object o) {
        return deepCopy(o);
    }

    public static Object copyElement(Object o) {
        return deepCopy(o);
    }

    /**
     * Copies an array value one level deep; other values are shared.
     */
    public static Object cloneValue(Object o) {
        if (o instanceof byte[])
            return ((byte[]) o).clone();
        if (o instanceof char[])
            return ((char[]) o).clone();
        if (o instanceof int[])
            return ((int[]) o).clone();
        if (o instanceof Object[])
            return ((Object[]) o).clone();
        return o;
    }

    public static Object shallowCopy(ObjectArrayList list) {
        return list.clone();
    }

    public static Object deepCopy(ObjectArrayList list) {
        return list.copy();
    }

    private static String decode(byte[] b, String charset) {
        if (charset != null) {
            try {
                if (Charset.isSupported(charset))
                    return new String(b, charset);
            } catch (java.io.UnsupportedEncodingException | RuntimeException e) {
                // not a charset name: a column name
            }
        }
        return new String(b);
    }

    public static String toText(Object o, String charset) {
        if (o == null)
            return null;
        if (o instanceof byte[])
            return decode((byte[]) o, charset);
        if (o instanceof char[])
            return new String((char[]) o);
        if (o instanceof BigDecimal)
            return ((BigDecimal) o).toPlainString();
        return o.toString();
    }

    public static String toStringValue(Object o, String name) {
        return toText(o, name);
    }

    public static String asString(Object o, String name) {
        return toText(o, name);
    }

    public static byte[] toBytes(Object o, String charset) throws SQLException {
        if (o == null || o instanceof byte[])
            return (byte[]) o;
        String s = toText(o, null);
        if (charset != null && Charset.isSupported(charset))
            return s.getBytes(Charset.forName(charset));
        return s.getBytes();
    }

    public static InputStream toBinaryStream(Object o, String name) throws SQLException {
        byte[] b = toBytes(o, name);
        return b == null ? null : new ByteArrayInputStream(b);
    }

    public static BigDecimal toDecimal(String s) throws SQLException {
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            throw ErrorFactory.create("Can't convert " + s + " to a number", 0x22018);
        }
    }

    public static BigDecimal toBigDecimal(String s) throws SQLException {
        return toDecimal(s);
    }

    public static BigDecimal toBigDecimal(Object o, String name) throws SQLException {
        if (o == null)
            return null;
        if (o instanceof BigDecimal)
            return (BigDecimal) o;
        if (o instanceof BigInteger)
            return new BigDecimal((BigInteger) o);
        if (o instanceof Double || o instanceof Float)
            return BigDecimal.valueOf(((Number) o).doubleValue());
        if (o instanceof Number)
            return BigDecimal.valueOf(((Number) o).longValue());
        if (o instanceof Boolean)
            return ((Boolean) o).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
        if (o instanceof java.util.Date)
            return BigDecimal.valueOf(((java.util.Date) o).getTime());
        String s = toText(o, name);
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            throw ErrorFactory.create("Can't convert " + s + (name == null ? "" : " of " + name) + " to a number", 0x22018);
        }
    }

    public static BigDecimal toBigDecimal(Number n, String name) throws SQLException {
        return toBigDecimal((Object) n, name);
    }

    public static BigDecimal toScaledBigDecimal(Object o, int scale, String name) throws SQLException {
        BigDecimal d = toBigDecimal(o, name);
        return d == null ? null : d.setScale(scale, RoundingMode.HALF_UP);
    }

    public static long toLong(Object o, String name) throws SQLException {
        BigDecimal d = toBigDecimal(o, name);
        return d == null ? 0L : d.longValue();
    }

    public static int toInt(Object o, String name) throws SQLException {
        return (int) toLong(o, name);
    }

    public static short toShort(Object o, String name) throws SQLException {
        return (short) toLong(o, name);
    }

    public static byte toByte(Object o, String name) throws SQLException {
        return (byte) toLong(o, name);
    }

    public static Long toLongObject(Object o, String name) throws SQLException {
        return o == null ? null : Long.valueOf(toLong(o, name));
    }

    public static Integer toIntegerObject(Object o, String name) throws SQLException {
        return o == null ? null : Integer.valueOf(toInt(o, name));
    }

    public static double toDouble(Object o, String name, String format) throws SQLException {
        if (o instanceof Number)
            return ((Number) o).doubleValue();
        BigDecimal d = toBigDecimal(o, name);
        return d == null ? 0d : d.doubleValue();
    }

    public static Double toDoubleObject(Object o, String name, String format) throws SQLException {
        return o == null ? null : Double.valueOf(toDouble(o, name, format));
    }

    public static float toFloat(Object o, String name) throws SQLException {
        return (float) toDouble(o, name, null);
    }

    /**
     * True for true, non-zero numbers and the texts true, yes, y, t and 1.
     */
    public static boolean toBoolean(Object o, String name) throws SQLException {
        if (o == null)
            return false;
        if (o instanceof Boolean)
            return ((Boolean) o).booleanValue();
        if (o instanceof Number)
            return ((Number) o).doubleValue() != 0;
        String s = toText(o, name).trim();
        return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("y")
                || s.equalsIgnoreCase("t") || s.equals("1");
    }

    public static Character toCharacter(Object o) {
        if (o == null)
            return null;
        if (o instanceof Character)
            return (Character) o;
        String s = toText(o, null);
        return s.length() == 0 ? null : Character.valueOf(s.charAt(0));
    }

    public static Object toJavaObject(Object o) {
        return o;
    }

    private static long millis(Object o, Calendar cal, String name) throws SQLException {
        if (o instanceof java.util.Date)
            return ((java.util.Date) o).getTime();
        if (o instanceof Number)
            return ((Number) o).longValue();
        if (o instanceof Calendar)
            return ((Calendar) o).getTimeInMillis();
        String s = toText(o, name).trim();
        try {
            if (s.length() > 10)
                return Timestamp.valueOf(s).getTime();
            if (s.indexOf(':') > 0)
                return Time.valueOf(s).getTime();
            return java.sql.Date.valueOf(s).getTime();
        } catch (IllegalArgumentException e) {
            throw ErrorFactory.create("Can't convert " + s + (name == null ? "" : " of " + name) + " to a date", 0x22007);
        }
    }

    /**
     * A text without zone is read in the calendar's zone when one is given.
     */
    private static long shift(long t, Object o, Calendar cal) {
        if (cal == null || o instanceof java.util.Date || o instanceof Number)
            return t;
        return t + java.util.TimeZone.getDefault().getOffset(t) - cal.getTimeZone().getOffset(t);
    }

    public static java.sql.Date toDate(Object o, Calendar cal, String name, String format, boolean lenient)
            throws SQLException {
        return o == null ? null : new java.sql.Date(shift(millis(o, cal, name), o, cal));
    }

    public static Time toTime(Object o, Calendar cal, String name, String format, boolean lenient)
            throws SQLException {
        return o == null ? null : new Time(shift(millis(o, cal, name), o, cal));
    }

    public static Timestamp toTimestamp(Object o, Calendar cal, String name, String format, boolean lenient)
            throws SQLException {
        if (o instanceof Timestamp)
            return (Timestamp) o;
        return o == null ? null : new Timestamp(shift(millis(o, cal, name), o, cal));
    }

    /**
     * A locale written as language_country_variant (or with hyphens).
     */
    public static Locale parseLocale(String s) {
        String[] p = s.trim().split("[_-]");
        if (p.length == 1)
            return new Locale(p[0]);
        if (p.length == 2)
            return new Locale(p[0], p[1]);
        return new Locale(p[0], p[1], p[2]);
    }

    public static int parseInt(String s, String name) throws SQLException {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw ErrorFactory.create("Can't convert " + s + (name == null ? "" : " of " + name) + " to a number", 0x22018);
        }
    }

    /**
     * A row id as its record number, read big-endian from its bytes.
     */
    public static String format(byte[] key, String charset) {
        if (key == null)
            return "null";
        long n = 0;
        for (int i = 0; i < key.length && i < 8; i++)
            n = (n << 8) | (key[i] & 0xff);
        return Long.toString(n);
    }

    /** The text of a statement as a cache keeps it, from its characters. */
    public static String normalize(char[] text) {
        return new String(text);
    }
}
