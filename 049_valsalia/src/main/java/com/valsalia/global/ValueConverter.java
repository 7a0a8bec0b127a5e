package com.valsalia.global;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.sql.Timestamp;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

/**
 * Conversions of values between the Java types the engine holds: text (in a charset where the
 * value is bytes), numbers, booleans, dates and bytes. A value that can't be converted raises
 * SQLState.transferValueException.
 */
public final class ValueConverter {
    private ValueConverter() {
    }

    public static Integer box(int v) {
        return Integer.valueOf(v);
    }

    public static Long box(long v) {
        return Long.valueOf(v);
    }

    public static Double box(double v) {
        return Double.valueOf(v);
    }

    public static Float box(float v) {
        return Float.valueOf(v);
    }

    public static String fromChars(char[] c) {
        return new String(c);
    }

    /** Bytes read as text in the encoding, the platform charset where it is null or unknown. */
    public static String decodeBytes(byte[] b, String encoding) {
        if (encoding != null) {
            try {
                return new String(b, encoding);
            } catch (UnsupportedEncodingException e) {
                // the platform charset below
            }
        }
        return new String(b);
    }

    /** Name of a value's type for messages: its class's name, or "null". */
    public static String typeName(Object v, String encoding) {
        return v == null ? "null" : v.getClass().getName();
    }

    /** Text of a value: bytes read in the encoding, chars as a string, others by toString; null stays null. */
    public static String toText(Object v, String encoding) {
        if (v == null || v instanceof String)
            return (String) v;
        if (v instanceof byte[])
            return decodeBytes((byte[]) v, encoding);
        if (v instanceof char[])
            return new String((char[]) v);
        if (v instanceof java.sql.Clob) {
            try {
                java.sql.Clob c = (java.sql.Clob) v;
                return c.getSubString(1, (int) c.length());
            } catch (SQLException e) {
                return v.toString();
            }
        }
        return v.toString();
    }

    public static char[] toChars(Object v, String encoding) {
        if (v == null || v instanceof char[])
            return (char[]) v;
        return toText(v, encoding).toCharArray();
    }

    /** Bytes of a value: text in the encoding, the platform charset where it is null. */
    public static byte[] toBytes(Object v, String encoding) throws SQLException {
        if (v == null || v instanceof byte[])
            return (byte[]) v;
        String s = toText(v, encoding);
        if (encoding != null) {
            try {
                return s.getBytes(encoding);
            } catch (UnsupportedEncodingException e) {
                // the platform charset below
            }
        }
        return s.getBytes();
    }

    /**
     * A column reference split at its last dot, {qualifier, column}, as a row set looks up a
     * qualified column (AbstractRowSet.findColumn): a qualifier beginning with defaultName and a
     * dot (the catalog) loses that prefix; a name with no dot has no qualifier.
     */
    public static String[] parseName(String name, String defaultName) {
        int dot = name.lastIndexOf('.');
        if (dot <= 0 || dot == name.length() - 1)
            return new String[] {null, name};
        String qualifier = name.substring(0, dot);
        if (defaultName != null && qualifier.regionMatches(true, 0, defaultName + ".", 0, defaultName.length() + 1))
            qualifier = qualifier.substring(defaultName.length() + 1);
        return new String[] {qualifier, name.substring(dot + 1)};
    }

    /** The column of a parsed reference whose qualifier names the table, case ignored; else "", no column's name. */
    public static String joinName(String[] parsed, String tableName) {
        return parsed[0] != null && parsed[0].equalsIgnoreCase(tableName) ? parsed[1] : "";
    }

    /** Equal values: numbers by value, arrays by content, null only to null. */
    public static boolean valuesEqual(Object a, Object b) {
        if (a == null || b == null)
            return a == b;
        if (a instanceof Number && b instanceof Number) {
            if (isNonFinite(a) || isNonFinite(b))
                return isNonFinite(a) && isNonFinite(b)
                        && Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue()) == 0;
            return toBigDecimal(a).compareTo(toBigDecimal(b)) == 0;
        }
        if (a instanceof Object[] && b instanceof Object[]) {
            Object[] x = (Object[]) a, y = (Object[]) b;
            if (x.length != y.length)
                return false;
            for (int i = 0; i < x.length; i++)
                if (!valuesEqual(x[i], y[i]))
                    return false;
            return true;
        }
        if (a instanceof byte[] && b instanceof byte[])
            return Arrays.equals((byte[]) a, (byte[]) b);
        if (a instanceof char[] && b instanceof char[])
            return Arrays.equals((char[]) a, (char[]) b);
        if (a instanceof File && b instanceof File)
            return ((File) a).getAbsoluteFile().equals(((File) b).getAbsoluteFile());
        return a.equals(b);
    }

    private static boolean isNonFinite(Object n) {
        if (!(n instanceof Double || n instanceof Float))
            return false;
        double d = ((Number) n).doubleValue();
        return Double.isNaN(d) || Double.isInfinite(d);
    }

    private static BigDecimal toBigDecimal(Object n) {
        if (n instanceof BigDecimal)
            return (BigDecimal) n;
        if (n instanceof BigInteger)
            return new BigDecimal((BigInteger) n);
        if (n instanceof Double || n instanceof Float)
            return BigDecimal.valueOf(((Number) n).doubleValue());
        return BigDecimal.valueOf(((Number) n).longValue());
    }

    /** The value as a BigDecimal: numbers exactly, text parsed, booleans as 1 and 0. */
    public static BigDecimal toBigDecimal(Object v, String encoding) throws SQLException {
        if (v == null)
            return null;
        if (v instanceof Number)
            return toBigDecimal(v);
        if (v instanceof Boolean)
            return ((Boolean) v).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
        String s = toText(v, encoding).trim();
        try {
            return new BigDecimal(s);
        } catch (NumberFormatException e) {
            throw SQLState.transferValueException(v, "a decimal value");
        }
    }

    /** As toBigDecimal, rounded half up to the scale. */
    public static BigDecimal toBigDecimal(Object v, int scale, String encoding) throws SQLException {
        BigDecimal d = toBigDecimal(v, encoding);
        return d == null ? null : d.setScale(scale, RoundingMode.HALF_UP);
    }

    public static BigDecimal parseDecimal(String s, int scale, String encoding) throws SQLException {
        return toBigDecimal(s, scale, encoding);
    }

    public static long toLong(Object v, String encoding) throws SQLException {
        if (v instanceof Number && !(v instanceof BigDecimal))
            return ((Number) v).longValue();
        if (v instanceof Boolean)
            return ((Boolean) v).booleanValue() ? 1 : 0;
        if (v instanceof java.util.Date)
            return ((java.util.Date) v).getTime();
        if (v == null)
            throw SQLState.transferValueException(v, "a long value");
        return toBigDecimal(v, encoding).longValue();
    }

    public static int toInt(Object v, String encoding) throws SQLException {
        return (int) toLong(v, encoding);
    }

    public static short toShort(Object v, String encoding) throws SQLException {
        return (short) toLong(v, encoding);
    }

    public static byte toByte(Object v, String encoding) throws SQLException {
        return (byte) toLong(v, encoding);
    }

    public static double toDouble(Object v, String encoding, Object symbols) throws SQLException {
        if (v instanceof Number)
            return ((Number) v).doubleValue();
        if (v instanceof Boolean)
            return ((Boolean) v).booleanValue() ? 1 : 0;
        if (v == null)
            throw SQLState.transferValueException(v, "a double value");
        return parseDouble(toText(v, encoding), encoding,
                symbols instanceof DecimalFormatSymbols ? (DecimalFormatSymbols) symbols : null);
    }

    public static float toFloat(Object v, String encoding) throws SQLException {
        return (float) toDouble(v, encoding, null);
    }

    /** TRUE, T, Y, YES, ON and non-zero numbers are true; FALSE, F, N, NO, OFF and 0 false. */
    public static boolean toBoolean(Object v) throws SQLException {
        if (v instanceof Boolean)
            return ((Boolean) v).booleanValue();
        if (v instanceof Number)
            return ((Number) v).doubleValue() != 0;
        if (v == null)
            return false;
        return parseBoolean(toText(v, null)).booleanValue();
    }

    public static Boolean parseBoolean(String s) throws SQLException {
        String t = s.trim().toUpperCase(Locale.ROOT);
        if (t.equals("TRUE") || t.equals("T") || t.equals("Y") || t.equals("YES") || t.equals("ON") || t.equals("1"))
            return Boolean.TRUE;
        if (t.equals("FALSE") || t.equals("F") || t.equals("N") || t.equals("NO") || t.equals("OFF") || t.equals("0"))
            return Boolean.FALSE;
        throw SQLState.transferValueException(s, "a boolean value");
    }

    /** Text or bytes (in the encoding) as an Integer. */
    public static Integer parseInt(Object text, String encoding) throws SQLException {
        try {
            return Integer.valueOf(toText(text, encoding).trim());
        } catch (NumberFormatException e) {
            throw SQLState.transferValueException(text, "an integer value");
        }
    }

    /** Text or bytes (in the encoding) as a Long. */
    public static Long parseLong(Object text, String encoding) throws SQLException {
        try {
            return Long.valueOf(toText(text, encoding).trim());
        } catch (NumberFormatException e) {
            throw SQLState.transferValueException(text, "a long value");
        }
    }

    /** Text or bytes (in the encoding) as a Float. */
    public static Float parseReal(Object text, String encoding) throws SQLException {
        try {
            return Float.valueOf(toText(text, encoding).trim());
        } catch (NumberFormatException e) {
            throw SQLState.transferValueException(text, "a real value");
        }
    }

    /** Text or bytes as a Double; a decimal separator other than '.' is read as '.'. */
    public static Double parseDouble(Object text, String encoding, DecimalFormatSymbols symbols) throws SQLException {
        String s = toText(text, encoding).trim();
        if (symbols != null && symbols.getDecimalSeparator() != '.')
            s = s.replace('.', ' ').replace(symbols.getDecimalSeparator(), '.').replace(" ", "");
        try {
            return Double.valueOf(s);
        } catch (NumberFormatException e) {
            throw SQLState.transferValueException(text, "a double value");
        }
    }

    /** Whether the text is a plain number: sign, digits, one decimal separator, an exponent. */
    public static boolean isNumber(String s, DecimalFormatSymbols symbols) {
        char sep = symbols == null ? '.' : symbols.getDecimalSeparator();
        s = s.trim();
        int i = 0, n = s.length(), digits = 0;
        if (i < n && (s.charAt(i) == '+' || s.charAt(i) == '-'))
            i++;
        boolean point = false;
        for (; i < n; i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9')
                digits++;
            else if (c == sep && !point)
                point = true;
            else
                break;
        }
        if (digits == 0)
            return false;
        if (i < n && (s.charAt(i) == 'e' || s.charAt(i) == 'E')) {
            i++;
            if (i < n && (s.charAt(i) == '+' || s.charAt(i) == '-'))
                i++;
            int e = i;
            while (i < n && Character.isDigit(s.charAt(i)))
                i++;
            if (i == e)
                return false;
        }
        return i == n;
    }

    private static java.util.Date parseWith(String s, SimpleDateFormat format, String fallback, Object v, String what)
            throws SQLException {
        s = s.trim();
        SimpleDateFormat f = format != null ? format : new SimpleDateFormat(fallback);
        ParsePosition p = new ParsePosition(0);
        java.util.Date d = f.parse(s, p);
        if (d == null)
            throw SQLState.transferValueException(v, what);
        return d;
    }

    public static java.sql.Date parseDate(String s, String encoding, SimpleDateFormat format) throws SQLException {
        return new java.sql.Date(parseWith(s, format, "yyyy-MM-dd", s, "a date value").getTime());
    }

    public static Time parseTime(String s, String encoding, SimpleDateFormat format) throws SQLException {
        return new Time(parseWith(s, format, "HH:mm:ss", s, "a time value").getTime());
    }

    public static Timestamp parseTimestamp(String s, String encoding, SimpleDateFormat format) throws SQLException {
        String t = s.trim();
        if (format == null) {
            try {
                return Timestamp.valueOf(t.length() == 10 ? t + " 00:00:00" : t);
            } catch (IllegalArgumentException e) {
                throw SQLState.transferValueException(s, "a timestamp value");
            }
        }
        return new Timestamp(parseWith(t, format, null, s, "a timestamp value").getTime());
    }

    /**
     * Text in the forms yyyy-mm-dd, hh:mm:ss and yyyy-mm-dd hh:mm:ss[.f] becomes a Date, a Time
     * or a Timestamp; any other value is returned as it is.
     */
    public static Object coerceTemporal(Object v, String encoding) throws SQLException {
        if (!(v instanceof String || v instanceof byte[] || v instanceof char[]))
            return v;
        String s = toText(v, encoding).trim();
        try {
            if (s.length() == 10 && s.charAt(4) == '-')
                return java.sql.Date.valueOf(s);
            if (s.length() == 8 && s.charAt(2) == ':')
                return Time.valueOf(s);
            if (s.length() > 10 && s.charAt(4) == '-')
                return Timestamp.valueOf(s);
        } catch (IllegalArgumentException e) {
            // not a date; the value is returned as it is
        }
        return v;
    }

    private static long millisOf(Object v, String encoding, Object format, String what) throws SQLException {
        if (v instanceof java.util.Date)
            return ((java.util.Date) v).getTime();
        if (v instanceof Number)
            return ((Number) v).longValue();
        Object t = coerceTemporal(v, encoding);
        if (t instanceof java.util.Date)
            return ((java.util.Date) t).getTime();
        if (v != null && format instanceof SimpleDateFormat)
            return parseWith(toText(v, encoding), (SimpleDateFormat) format, null, v, what).getTime();
        throw SQLState.transferValueException(v, what);
    }

    /** The date of the instant millis, as date arithmetic gives it back. */
    public static java.sql.Date fromMillis(long millis) {
        return new java.sql.Date(millis);
    }

    public static Timestamp timestampFromMillis(long millis) {
        return new Timestamp(millis);
    }

    public static java.sql.Date toDate(Object v, String encoding, Object format) throws SQLException {
        return v == null ? null : new java.sql.Date(millisOf(v, encoding, format, "a date value"));
    }

    public static java.sql.Date toDate(Object v, String encoding) throws SQLException {
        return toDate(v, encoding, null);
    }

    public static Time toTime(Object v, String encoding, Object format) throws SQLException {
        return v == null ? null : new Time(millisOf(v, encoding, format, "a time value"));
    }

    public static Timestamp toTimestamp(Object v, String encoding, Object format) throws SQLException {
        return v == null ? null : new Timestamp(millisOf(v, encoding, format, "a timestamp value"));
    }

    /**
     * A value as a timestamp, date or time for a callable statement's getters: converted as
     * toTimestamp, toDate and toTime do with the format, then, where inCalendarZone is set and a
     * calendar is given, its wall-clock time read in the calendar's zone; null stays null.
     */
    public static Timestamp asTimestamp(Object v, java.util.Calendar cal, String encoding, Object format, boolean inCalendarZone) throws SQLException {
        Timestamp t = toTimestamp(v, encoding, format);
        if (t == null || cal == null || !inCalendarZone)
            return t;
        Timestamp r = new Timestamp(inZone(t.getTime(), cal));
        r.setNanos(t.getNanos());
        return r;
    }

    public static java.sql.Date asDate(Object v, java.util.Calendar cal, String encoding, Object format, boolean inCalendarZone) throws SQLException {
        java.sql.Date d = toDate(v, encoding, format);
        return d == null || cal == null || !inCalendarZone ? d : new java.sql.Date(inZone(d.getTime(), cal));
    }

    public static Time asTime(Object v, java.util.Calendar cal, String encoding, Object format, boolean inCalendarZone) throws SQLException {
        Time t = toTime(v, encoding, format);
        return t == null || cal == null || !inCalendarZone ? t : new Time(inZone(t.getTime(), cal));
    }

    private static long inZone(long t, java.util.Calendar cal) {
        return t + java.util.TimeZone.getDefault().getOffset(t) - cal.getTimeZone().getOffset(t);
    }

    /** A value as a Clob: a Clob as it is, else its text; null stays null. */
    public static java.sql.Clob asClob(Object v, String encoding) throws SQLException {
        if (v == null || v instanceof java.sql.Clob)
            return (java.sql.Clob) v;
        return new javax.sql.rowset.serial.SerialClob(toChars(v, encoding));
    }

    /** A value as a Blob: a Blob as it is, else its bytes in the encoding; null stays null. */
    public static java.sql.Blob asBlob(Object v, String encoding) throws SQLException {
        if (v == null || v instanceof java.sql.Blob)
            return (java.sql.Blob) v;
        return new javax.sql.rowset.serial.SerialBlob(toBytes(v, encoding));
    }

    /** A value as a URL, from its text; null stays null. */
    public static java.net.URL asURL(Object v, String encoding) throws SQLException {
        if (v == null || v instanceof java.net.URL)
            return (java.net.URL) v;
        try {
            return new java.net.URL(toText(v, encoding));
        } catch (java.net.MalformedURLException e) {
            throw SQLState.transferValueException(v, "a URL");
        }
    }

    /** A Locale from language[_country[_variant]]. */
    public static Locale toLocale(String s) {
        String[] p = s.trim().split("[_-]", 3);
        return p.length == 1 ? new Locale(p[0]) : p.length == 2 ? new Locale(p[0], p[1]) : new Locale(p[0], p[1], p[2]);
    }

    /**
     * A double as a long that compares, signed, as the doubles do: a negative double's bits
     * other than the sign are flipped. decodeDouble undoes it.
     */
    public static long encodeDouble(double d) {
        long bits = Double.doubleToLongBits(d);
        return bits < 0 ? ~bits ^ Long.MIN_VALUE : bits;
    }

    public static Double decodeDouble(long v) {
        long bits = v < 0 ? ~(v ^ Long.MIN_VALUE) : v;
        return Double.valueOf(Double.longBitsToDouble(bits));
    }

    /**
     * Writes a value of an SQL type into a slot of size bytes, as the aggregates keep their
     * values in a group's row: booleans in 1 byte, the integer types in 4, BIGINT in 8, the other
     * numbers as encodeDouble's 8 bytes, dates as their 8-byte time, anything else as its bytes in
     * the encoding, cut or zero-filled to the slot; null fills the slot with zeros. readValue
     * reads it back.
     */
    public static void writeValue(int sqlType, Object value, byte[] buf, int offset, int size, String encoding) throws SQLException {
        Arrays.fill(buf, offset, offset + size, (byte) 0);
        if (value == null)
            return;
        switch (sqlType) {
        case Types.BIT: case Types.BOOLEAN:
            buf[offset] = (byte) (toBoolean(value) ? 1 : 0);
            break;
        case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER:
            CharUtil.writeInt(toInt(value, encoding), buf, offset, 4);
            break;
        case Types.BIGINT:
            CharUtil.writeLong(toLong(value, encoding), buf, offset, 8);
            break;
        case Types.NUMERIC: case Types.DECIMAL: case Types.FLOAT: case Types.REAL: case Types.DOUBLE:
            CharUtil.writeLong(encodeDouble(toDouble(value, encoding, null)), buf, offset, 8);
            break;
        case Types.DATE: case Types.TIME: case Types.TIMESTAMP:
            CharUtil.writeLong(toTimestamp(value, encoding, null).getTime(), buf, offset, 8);
            break;
        default:
            byte[] b = toBytes(value, encoding);
            System.arraycopy(b, 0, buf, offset, Math.min(size, b.length));
        }
    }

    /** The value writeValue wrote into the slot; text and binary values lose their trailing zeros. */
    public static Object readValue(int sqlType, byte[] buf, int offset, int size, String encoding) throws SQLException {
        switch (sqlType) {
        case Types.BIT: case Types.BOOLEAN:
            return Boolean.valueOf(buf[offset] != 0);
        case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER:
            return box(CharUtil.readInt(buf, offset, 4));
        case Types.BIGINT:
            return box(CharUtil.readLong(buf, offset, 8));
        case Types.NUMERIC: case Types.DECIMAL:
            return BigDecimal.valueOf(decodeDouble(CharUtil.readLong(buf, offset, 8)).doubleValue());
        case Types.FLOAT: case Types.REAL: case Types.DOUBLE:
            return decodeDouble(CharUtil.readLong(buf, offset, 8));
        case Types.DATE:
            return fromMillis(CharUtil.readLong(buf, offset, 8));
        case Types.TIME:
            return new Time(CharUtil.readLong(buf, offset, 8));
        case Types.TIMESTAMP:
            return timestampFromMillis(CharUtil.readLong(buf, offset, 8));
        }
        int end = offset + size;
        while (end > offset && buf[end - 1] == 0)
            end--;
        byte[] b = Arrays.copyOfRange(buf, offset, end);
        return sqlType == Types.BINARY || sqlType == Types.VARBINARY || sqlType == Types.LONGVARBINARY ? b : decodeBytes(b, encoding);
    }

    /** The value's Java serialization; initial is the buffer's first size. */
    public static byte[] serialize(Serializable v, int initial) throws SQLException {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream(initial);
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            oo.writeObject(v);
            oo.close();
            return bo.toByteArray();
        } catch (IOException e) {
            throw SQLState.SQLException(null, e, 0x22000);
        }
    }

    public static Object deserialize(byte[] b) throws SQLException {
        try {
            return new ObjectInputStream(new ByteArrayInputStream(b)).readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw SQLState.SQLException(null, e, 0x22000);
        }
    }
}
