package com.valsalia.global;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Conversions between the engine's values (Number, String, char[], byte[], Boolean, the java.sql
 * date types) and what JDBC callers ask for, and value comparison. The String argument of the
 * conversions is the charset that byte[] text is decoded with (it also names the value in
 * errors).
 */
public final class ValueConverter {
    private ValueConverter() {
    }

    private static final Integer[] SMALL_INTS = new Integer[256];

    static {
        for (int i = 0; i < SMALL_INTS.length; i++) {
            SMALL_INTS[i] = new Integer(i - 128);
        }
    }

    // ---- boxing

    public static Integer toInteger(int v) {
        return v >= -128 && v < 128 ? SMALL_INTS[v + 128] : new Integer(v);
    }

    public static Integer valueOf(int v) {
        return toInteger(v);
    }

    public static Integer valueOfInt(int v) {
        return toInteger(v);
    }

    public static Integer ofInt(int v) {
        return toInteger(v);
    }

    public static Integer boxInt(int v) {
        return toInteger(v);
    }

    public static Long ofLong(long v) {
        return new Long(v);
    }

    public static Long boxLong(long v) {
        return new Long(v);
    }

    public static Double ofDouble(double v) {
        return new Double(v);
    }

    public static Double ofDouble(float v) {
        return new Double(v);
    }

    public static Double boxDouble(double v) {
        return new Double(v);
    }

    public static Double valueOfDouble(double v) {
        return new Double(v);
    }

    public static Double toDouble(double v) {
        return new Double(v);
    }

    public static Double fromDouble(double v) {
        return new Double(v);
    }

    public static java.sql.Date ofDate(long ms) {
        return new java.sql.Date(ms);
    }

    public static java.sql.Date toDate(long ms) {
        return new java.sql.Date(ms);
    }

    public static Timestamp ofTimestamp(long ms) {
        return new Timestamp(ms);
    }

    public static Timestamp toTimestamp(long ms) {
        return new Timestamp(ms);
    }

    // ---- text

    public static String fromChars(char[] chars) {
        return chars == null ? null : new String(chars);
    }

    public static String toStringFromChars(char[] chars) {
        return fromChars(chars);
    }

    /** The value as text; dates in JDBC escape form, byte[] decoded with the charset. */
    public static String toStr(Object value, String charset) {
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
            return CharsetUtil.decodeBytes((byte[]) value, charset);
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
                return Long.toString((long) d);
            }
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof java.util.Date && !(value instanceof java.sql.Date) && !(value instanceof Time)
                && !(value instanceof Timestamp)) {
            return new Timestamp(((java.util.Date) value).getTime()).toString();
        }
        return value.toString();
    }

    public static String toStr(byte[] value, String charset) {
        return toStr((Object) value, charset);
    }

    public static String asString(Object value, String charset) throws SQLException {
        return toStr(value, charset);
    }

    public static String toStringValue(Object value, String charset) throws SQLException {
        return toStr(value, charset);
    }

    public static char[] toChars(Object value, String charset) throws SQLException {
        String s = toStr(value, charset);
        return s == null ? null : s.toCharArray();
    }

    public static byte[] toBytes(Object value, String charset) {
        if (value == null) {
            return null;
        }
        if (value instanceof byte[]) {
            return (byte[]) value;
        }
        return CharsetUtil.encode(toStr(value, charset), charset);
    }

    public static byte[] toBytes(String value, String charset) {
        return value == null ? null : CharsetUtil.encode(value, charset);
    }

    public static Character toCharacter(Object value) {
        String s = toStr(value, null);
        return s == null || s.length() == 0 ? null : new Character(s.charAt(0));
    }

    /** The value as a Java object of a JDBC caller: char[] as String, others as they are. */
    public static Object toJavaObject(Object value) {
        return value instanceof char[] ? new String((char[]) value) : value;
    }

    /** A serializable value as the bytes of its Java serialization (at least initialSize room). */
    public static byte[] toBinary(Serializable value, int initialSize) throws SQLException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream(initialSize);
            ObjectOutputStream oos = new ObjectOutputStream(out);
            oos.writeObject(value);
            oos.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw SQLState.SQLException(null, e, 0x22018);
        }
    }

    /** Bytes as hex, for messages. */
    public static String toDisplayString(byte[] bytes, String charset) {
        return ArrayUtil.toDisplayString(bytes);
    }

    public static String toRowIdString(byte[] bytes, String charset) {
        return ArrayUtil.toDisplayString(bytes);
    }

    /** The name of a value's type, for messages. */
    public static String getTypeName(Object value, String charset) {
        return value == null ? "null" : value.getClass().getName();
    }

    // ---- numbers

    private static SQLException cantConvert(Object value, String what) {
        return SQLState.transferValueException(value, what);
    }

    /** The value as a Number: numbers as they are, Boolean as 1 or 0, dates as ms, text parsed. */
    public static Number toNumber(Object value, String charset) throws SQLException {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof Boolean) {
            return toInteger(((Boolean) value).booleanValue() ? 1 : 0);
        }
        if (value instanceof java.util.Date) {
            return new Long(((java.util.Date) value).getTime());
        }
        String s = toStr(value, charset);
        if (s == null) {
            return null;
        }
        s = s.trim();
        if (s.length() == 0) {
            return null;
        }
        try {
            if (s.indexOf('.') < 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0) {
                long l = Long.parseLong(s.startsWith("+") ? s.substring(1) : s);
                return l == (int) l ? (Number) toInteger((int) l) : new Long(l);
            }
            return new BigDecimal(s);
        } catch (NumberFormatException e) {
            throw cantConvert(value, "a number");
        }
    }

    public static int toInt(Object value, String charset) throws SQLException {
        Number n = toNumber(value, charset);
        return n == null ? 0 : n.intValue();
    }

    public static long toLong(Object value, String charset) throws SQLException {
        Number n = toNumber(value, charset);
        return n == null ? 0L : n.longValue();
    }

    public static short toShort(Object value, String charset) throws SQLException {
        Number n = toNumber(value, charset);
        return n == null ? 0 : n.shortValue();
    }

    public static byte toByte(Object value, String charset) throws SQLException {
        Number n = toNumber(value, charset);
        return n == null ? 0 : n.byteValue();
    }

    public static float toFloat(Object value, String charset) throws SQLException {
        Number n = toNumber(value, charset);
        return n == null ? 0f : n.floatValue();
    }

    public static double toDouble(Object value, String charset) throws SQLException {
        Number n = toNumber(value, charset);
        return n == null ? 0d : n.doubleValue();
    }

    public static Integer toIntegerObject(Object value, String charset) throws SQLException {
        Number n = toNumber(value, charset);
        return n == null ? null : toInteger(n.intValue());
    }

    public static Long toLongObject(Object value, String charset) throws SQLException {
        Number n = toNumber(value, charset);
        return n == null ? null : new Long(n.longValue());
    }

    public static Double toDoubleObject(Object value, String charset) throws SQLException {
        Number n = toNumber(value, charset);
        return n == null ? null : new Double(n.doubleValue());
    }

    public static BigDecimal toBigDecimal(Object value, String charset) throws SQLException {
        Number n = toNumber(value, charset);
        if (n == null) {
            return null;
        }
        if (n instanceof BigDecimal) {
            return (BigDecimal) n;
        }
        if (n instanceof Double || n instanceof Float) {
            return BigDecimal.valueOf(n.doubleValue());
        }
        return BigDecimal.valueOf(n.longValue());
    }

    public static BigDecimal toScaledBigDecimal(Object value, int scale, String charset) throws SQLException {
        BigDecimal d = toBigDecimal(value, charset);
        return d == null ? null : d.setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    /** A number rounded to scale digits after the point (a DECIMAL column's key). */
    public static Object convert(Object value, int scale, String charset) throws SQLException {
        return toScaledBigDecimal(value, scale, charset);
    }

    /** Record-number bytes (a rowid) as the Integer record number they hold. */
    public static Object convert(byte[] recordKey) {
        return toRecordNumber(recordKey);
    }

    public static Integer toRecordNumber(byte[] recordKey) {
        return recordKey == null ? null : toInteger(ByteUtil.getInt(recordKey, 0, Math.min(4, recordKey.length)));
    }

    public static boolean toBoolean(Object value) throws SQLException {
        if (value == null) {
            return false;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        String s = toStr(value, null).trim();
        if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("t") || s.equalsIgnoreCase("y")
                || s.equalsIgnoreCase("yes") || s.equals("1")) {
            return true;
        }
        if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("f") || s.equalsIgnoreCase("n")
                || s.equalsIgnoreCase("no") || s.equals("0") || s.length() == 0) {
            return false;
        }
        throw cantConvert(value, "a boolean value");
    }

    // ---- dates

    private static long millisOf(Object value, String charset) throws SQLException {
        if (value instanceof java.util.Date) {
            return ((java.util.Date) value).getTime();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        Object d = toDateInput(value, charset);
        if (d instanceof java.util.Date) {
            return ((java.util.Date) d).getTime();
        }
        throw cantConvert(value, "a date");
    }

    /**
     * Text in JDBC escape form (yyyy-mm-dd, hh:mm:ss, or both) as the matching java.sql type;
     * other values as they are.
     */
    public static Object toDateInput(Object value, String charset) throws SQLException {
        if (value == null || value instanceof java.util.Date || value instanceof Number) {
            return value;
        }
        String s = toStr(value, charset).trim();
        try {
            if (s.indexOf('-') > 0 && s.indexOf(':') > 0) {
                return Timestamp.valueOf(s.replace('T', ' '));
            }
            if (s.indexOf('-') > 0) {
                return java.sql.Date.valueOf(s);
            }
            if (s.indexOf(':') > 0) {
                return Time.valueOf(s);
            }
        } catch (IllegalArgumentException e) {
            // reported below
        }
        throw cantConvert(value, "a date");
    }

    public static java.sql.Date toDate(Object value, String charset) throws SQLException {
        return value == null ? null : new java.sql.Date(millisOf(value, charset));
    }

    public static Time toTime(Object value, String charset) throws SQLException {
        return value == null ? null : new Time(millisOf(value, charset));
    }

    public static Timestamp toTimestamp(Object value, String charset) throws SQLException {
        return value == null ? null : new Timestamp(millisOf(value, charset));
    }

    /** The value's local date and time read as being in the calendar's time zone. */
    private static long shift(long ms, Calendar cal) {
        if (cal == null) {
            return ms;
        }
        return ms + java.util.TimeZone.getDefault().getOffset(ms) - cal.getTimeZone().getOffset(ms);
    }

    public static java.sql.Date toDateInCalendar(Object value, Calendar cal, String charset) throws SQLException {
        return value == null ? null : new java.sql.Date(shift(millisOf(value, charset), cal));
    }

    public static Time toTimeInCalendar(Object value, Calendar cal, String charset) throws SQLException {
        return value == null ? null : new Time(shift(millisOf(value, charset), cal));
    }

    public static Timestamp toTimestampInCalendar(Object value, Calendar cal, String charset) throws SQLException {
        return value == null ? null : new Timestamp(shift(millisOf(value, charset), cal));
    }

    // ---- streams and LOBs

    public static InputStream toAsciiStream(Object value, String charset) throws SQLException {
        return value == null ? null : new ByteArrayInputStream(CharsetUtil.encode(toStr(value, charset), "US-ASCII"));
    }

    public static InputStream toUnicodeStream(Object value, String charset) throws SQLException {
        return value == null ? null : new ByteArrayInputStream(CharsetUtil.encode(toStr(value, charset), "UTF-16BE"));
    }

    public static InputStream toBinaryStream(Object value, String charset) throws SQLException {
        if (value instanceof Blob) {
            return ((Blob) value).getBinaryStream();
        }
        return value == null ? null : new ByteArrayInputStream(toBytes(value, charset));
    }

    public static Reader toCharacterStream(Object value, String charset) throws SQLException {
        if (value instanceof Clob) {
            return ((Clob) value).getCharacterStream();
        }
        return value == null ? null : new CharArrayReader(toChars(value, charset));
    }

    public static Blob toBlob(Object value, String charset) throws SQLException {
        if (value == null || value instanceof Blob) {
            return (Blob) value;
        }
        return new javax.sql.rowset.serial.SerialBlob(toBytes(value, charset));
    }

    public static Clob toClob(Object value, String charset) throws SQLException {
        if (value == null || value instanceof Clob) {
            return (Clob) value;
        }
        return new javax.sql.rowset.serial.SerialClob(toChars(value, charset));
    }

    public static URL toURL(Object value, String charset) throws SQLException {
        if (value == null || value instanceof URL) {
            return (URL) value;
        }
        try {
            return new URL(toStr(value, charset));
        } catch (MalformedURLException e) {
            throw cantConvert(value, "a URL");
        }
    }

    // ---- stored values

    /**
     * Writes a value of the given SQL type into size bytes of buf at pos: integers little-endian,
     * floating and DECIMAL as a double's bits (its high-order bytes when size is under 8), dates
     * as ms, BIT as one byte, text in the charset
     * padded with blanks (cut at size).
     */
    public static void writeValue(int type, Object value, byte[] buf, int pos, int size, String charset)
            throws SQLException {
        Arrays.fill(buf, pos, pos + size, (byte) 0);
        if (value == null) {
            return;
        }
        switch (type) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
                ByteUtil.putLong(toLong(value, charset), buf, pos, Math.min(size, 8));
                break;
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
            case Types.DECIMAL:
            case Types.NUMERIC:
                ByteUtil.putLong(Double.doubleToLongBits(toDouble(value, charset)) >>> (8 * (8 - Math.min(size, 8))),
                        buf, pos, Math.min(size, 8));
                break;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                ByteUtil.putLong(millisOf(value, charset), buf, pos, Math.min(size, 8));
                break;
            case Types.BIT:
            case Types.BOOLEAN:
                buf[pos] = (byte) (toBoolean(value) ? 1 : 0);
                break;
            default:
                byte[] b = toBytes(value, charset);
                int n = Math.min(size, b.length);
                System.arraycopy(b, 0, buf, pos, n);
                Arrays.fill(buf, pos + n, pos + size, (byte) ' ');
        }
    }

    public static void write(int type, Object value, byte[] buf, int pos, int size, String charset)
            throws SQLException {
        writeValue(type, value, buf, pos, size, charset);
    }

    /** Reads back what writeValue wrote. */
    public static Object readValue(int type, byte[] buf, int pos, int size, String charset) {
        switch (type) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return toInteger((int) ByteUtil.getLong(buf, pos, Math.min(size, 8)));
            case Types.BIGINT:
                return new Long(ByteUtil.getLong(buf, pos, Math.min(size, 8)));
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
            case Types.DECIMAL:
            case Types.NUMERIC:
                return new Double(Double.longBitsToDouble(
                        ByteUtil.getLong(buf, pos, Math.min(size, 8)) << (8 * (8 - Math.min(size, 8)))));
            case Types.DATE:
                return new java.sql.Date(ByteUtil.getLong(buf, pos, 8));
            case Types.TIME:
                return new Time(ByteUtil.getLong(buf, pos, 8));
            case Types.TIMESTAMP:
                return new Timestamp(ByteUtil.getLong(buf, pos, 8));
            case Types.BIT:
            case Types.BOOLEAN:
                return Boolean.valueOf(buf[pos] != 0);
            default:
                int end = pos + size;
                while (end > pos && buf[end - 1] == ' ') {
                    end--;
                }
                return CharsetUtil.decode(buf, pos, end - pos, charset);
        }
    }

    // ---- comparison

    public static boolean isNull(Object value) {
        return value == null;
    }

    /**
     * Equality of values: arrays by content (rows column by column), numbers by value, char[] and
     * String as text, otherwise equals.
     */
    public static boolean areEqual(Object a, Object b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        if (a instanceof Object[] && b instanceof Object[]) {
            return arraysEqual((Object[]) a, (Object[]) b);
        }
        if (a instanceof byte[] && b instanceof byte[]) {
            return Arrays.equals((byte[]) a, (byte[]) b);
        }
        if (a instanceof char[] || b instanceof char[]) {
            return toStr(a, null).equals(toStr(b, null));
        }
        if (a instanceof Number && b instanceof Number) {
            return compareValues(a, b) == 0;
        }
        return a.equals(b);
    }

    public static boolean valuesEqual(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean isEqualValue(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean arraysEqual(Object[] a, Object[] b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (!areEqual(a[i], b[i])) {
                return false;
            }
        }
        return true;
    }

    public static boolean equalRows(Object[] a, Object[] b) {
        return arraysEqual(a, b);
    }

    /**
     * Orders two values: null first, numbers by value, dates by time, Boolean false first, byte[]
     * unsigned, anything else by its text.
     */
    public static int compareValues(Object a, Object b) {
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
            if (a instanceof BigDecimal || b instanceof BigDecimal) {
                try {
                    return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
                } catch (NumberFormatException e) {
                    // NaN and the infinities have no decimal form; they are compared as doubles.
                }
            }
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        if (a instanceof java.util.Date && b instanceof java.util.Date) {
            return Long.compare(((java.util.Date) a).getTime(), ((java.util.Date) b).getTime());
        }
        if (a instanceof Boolean && b instanceof Boolean) {
            return Boolean.compare(((Boolean) a).booleanValue(), ((Boolean) b).booleanValue());
        }
        if (a instanceof byte[] && b instanceof byte[]) {
            return ArrayUtil.compareBytes((byte[]) a, (byte[]) b);
        }
        return toStr(a, null).compareTo(toStr(b, null));
    }

    public static int hashRange(char[] chars, int off, int len) {
        int h = 0;
        for (int i = off; i < off + len; i++) {
            h = 31 * h + chars[i];
        }
        return h;
    }

    public static boolean fileEquals(File a, File b) {
        if (a == null || b == null) {
            return a == b;
        }
        try {
            return a.getCanonicalFile().equals(b.getCanonicalFile());
        } catch (IOException e) {
            return a.getAbsoluteFile().equals(b.getAbsoluteFile());
        }
    }
}
