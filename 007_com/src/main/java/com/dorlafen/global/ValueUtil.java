package com.dorlafen.global;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Conversion of SQL values between the Java types the drivers use: texts (String, char[],
 * StringBuffer), bytes (in the connection's charset), numbers, booleans and dates. A null converts
 * to null, or to false or 0 where a primitive is returned. A text that does not convert gives an
 * SQLException with code 139264.
 */
public final class ValueUtil {
    private ValueUtil() {
    }

    private static final int CONVERSION_ERROR = 139264;

    private static SQLException notConvertible(Object value, String type) {
        return ExceptionFactory.create("Can't convert " + describe(value) + " to " + type + ".", CONVERSION_ERROR);
    }

    private static String describe(Object value) {
        if (value instanceof byte[]) {
            return "binary value";
        }
        return "'" + value + "'";
    }

    // ---- boxing ----

    public static Integer ofInt(int i) {
        return Integer.valueOf(i);
    }

    public static Integer box(int i) {
        return Integer.valueOf(i);
    }

    public static Integer valueOf(int i) {
        return Integer.valueOf(i);
    }

    public static Integer integerOf(int i) {
        return Integer.valueOf(i);
    }

    public static Integer toInteger(int i) {
        return Integer.valueOf(i);
    }

    public static Long valueOf(long l) {
        return Long.valueOf(l);
    }

    public static Long box(long l) {
        return Long.valueOf(l);
    }

    /** A number read from a numeric literal: an Integer, a Long or a BigDecimal. */
    public static Number parseValue(String text) throws SQLException {
        return parseNumber(text, null);
    }

    public static Long ofLong(long l) {
        return Long.valueOf(l);
    }

    public static Long longOf(long l) {
        return Long.valueOf(l);
    }

    public static Long longToValue(long l) {
        return Long.valueOf(l);
    }

    public static Long toObject(long l) {
        return Long.valueOf(l);
    }

    /** A row number as a map key (see ObjectMap lookups of rows). */
    public static Long toKey(long l) {
        return Long.valueOf(l);
    }

    /** A row id kept in a long key column as its record number. */
    public static long toRecordNumber(long key) {
        return key;
    }

    public static Double ofDouble(double d) {
        return Double.valueOf(d);
    }

    public static Double doubleOf(double d) {
        return Double.valueOf(d);
    }

    public static BigDecimal newDecimal(String s) {
        return new BigDecimal(s.trim());
    }

    public static java.sql.Date newDate(long millis) {
        return new java.sql.Date(millis);
    }

    public static Timestamp newTimestamp(long millis) {
        return new Timestamp(millis);
    }

    /** A date, time or timestamp (by the java.sql.Types code) of the given time. */
    public static Date newDateTime(int jdbcType, long millis) {
        switch (jdbcType) {
        case 91:
            return new java.sql.Date(millis);
        case 92:
            return new Time(millis);
        default:
            return new Timestamp(millis);
        }
    }

    /** A value of the date's type moved by the given milliseconds. */
    public static Date withTime(Date d, long delta) {
        long t = d.getTime() + delta;
        if (d instanceof Timestamp) {
            return new Timestamp(t);
        }
        if (d instanceof Time) {
            return new Time(t);
        }
        if (d instanceof java.sql.Date) {
            return new java.sql.Date(t);
        }
        return new Date(t);
    }

    // ---- texts ----

    /** The text of a value; bytes are decoded in the encoding. */
    public static String toText(Object value, String encoding) throws SQLException {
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
            return decode((byte[]) value, encoding);
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof Object[]) {
            return toStringValue((Object[]) value, encoding);
        }
        return value.toString();
    }

    public static String toStringValue(Object value, String encoding) throws SQLException {
        return toText(value, encoding);
    }

    public static String toLongString(Object value, String encoding) throws SQLException {
        return toText(value, encoding);
    }

    public static String toStringValue(Object[] values, String encoding) throws SQLException {
        StringBuffer sb = new StringBuffer("(");
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(toText(values[i], encoding));
        }
        return sb.append(')').toString();
    }

    public static String charsToString(char[] c) {
        return new String(c);
    }

    public static String fromChars(char[] c) {
        return new String(c);
    }

    public static char[] toChars(Object value, String encoding) throws SQLException {
        if (value == null) {
            return null;
        }
        if (value instanceof char[]) {
            return (char[]) value;
        }
        return toText(value, encoding).toCharArray();
    }

    public static Character toCharacter(Object value) throws SQLException {
        if (value == null || value instanceof Character) {
            return (Character) value;
        }
        String s = toText(value, null);
        if (s.length() != 1) {
            throw notConvertible(value, "a character");
        }
        return Character.valueOf(s.charAt(0));
    }

    public static String toText(char[] c) {
        return c == null ? null : new String(c);
    }

    /** The text of the characters without leading and trailing white space. */
    public static String trimValue(char[] c) {
        return new String(c).trim();
    }

    public static String decode(byte[] b, int offset, int length, String encoding) throws SQLException {
        return StringUtil.decode(b, offset, length, encoding);
    }

    /** A boolean value (BIT) of the value. */
    public static Boolean toBit(Object value, String encoding) throws SQLException {
        return value == null ? null : Boolean.valueOf(toBoolean(value, encoding));
    }

    /** A date read with the given format (a java.text.DateFormat or a pattern), or by the ISO forms. */
    public static java.sql.Date toSqlDate(Object value, String encoding, Object format) throws SQLException {
        return toDate(value, encoding, format == null ? null : new Object[] { format });
    }

    public static Time toSqlTime(Object value, String encoding, Object format) throws SQLException {
        return toTime(value, encoding, format == null ? null : new Object[] { format });
    }

    public static Timestamp toSqlTimestamp(Object value, String encoding, Object format) throws SQLException {
        return toTimestamp(value, encoding, format == null ? null : new Object[] { format });
    }

    /**
     * The text decoded from bytes in the encoding (the platform's when null, or when the platform
     * lacks it).
     */
    public static String decode(byte[] b, String encoding) {
        try {
            return encoding == null ? new String(b) : new String(b, encoding);
        } catch (UnsupportedEncodingException e) {
            return new String(b);
        }
    }

    /** The text of a stored value whose bytes are in the given charset. */
    public static String decodeString(byte[] b, String encoding) throws SQLException {
        return b == null ? null : decode(b, encoding);
    }

    /** The bytes of a text in the encoding (the platform's when null). */
    public static byte[] toBytes(String text, String encoding) throws SQLException {
        if (text == null) {
            return null;
        }
        try {
            return encoding == null ? text.getBytes() : text.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            throw ExceptionFactory.create("Unsupported charset: " + encoding, CONVERSION_ERROR);
        }
    }

    /** The bytes of a value: bytes as they are, texts encoded, other values by their text. */
    public static byte[] toBytes(Object value, String encoding) throws SQLException {
        if (value == null || value instanceof byte[]) {
            return (byte[]) value;
        }
        if (value instanceof java.sql.Blob) {
            java.sql.Blob b = (java.sql.Blob) value;
            return b.getBytes(1, (int) b.length());
        }
        return toBytes(toText(value, encoding), encoding);
    }

    /**
     * The form a value is stored in a document's node: a large object's or a character array's
     * content as text, bytes decoded in the encoding; other values stay as they are.
     */
    public static Object convertValue(Object value, String encoding) throws SQLException {
        if (value instanceof java.sql.Clob) {
            java.sql.Clob c = (java.sql.Clob) value;
            return c.getSubString(1, (int) c.length());
        }
        if (value instanceof java.sql.Blob || value instanceof byte[] || value instanceof char[]) {
            return toText(value instanceof java.sql.Blob ? toBytes(value, encoding) : value, encoding);
        }
        return value;
    }

    /** The line separator the builder holds, or the platform's when it is empty. */
    public static String buildSeparator(String separator, String encoding) {
        return separator == null || separator.length() == 0 ? System.getProperty("line.separator") : separator;
    }

    public static boolean isEmpty(Object value, String encoding) throws SQLException {
        if (value == null) {
            return true;
        }
        if (value instanceof String || value instanceof char[] || value instanceof StringBuffer) {
            return toText(value, encoding).trim().length() == 0;
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).length == 0;
        }
        return false;
    }

    // ---- numbers ----

    private static String numberText(Object value, String encoding) throws SQLException {
        return toText(value, encoding).trim();
    }

    public static BigDecimal toBigDecimal(Object value, String encoding) throws SQLException {
        if (value == null || value instanceof BigDecimal) {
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
            return ((Boolean) value).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (value instanceof Date) {
            return BigDecimal.valueOf(((Date) value).getTime());
        }
        String s = numberText(value, encoding);
        if (s.length() == 0) {
            return null;
        }
        try {
            return new BigDecimal(s);
        } catch (NumberFormatException e) {
            throw notConvertible(value, "a number");
        }
    }

    public static BigDecimal toDecimal(Object value, String encoding) throws SQLException {
        return toBigDecimal(value, encoding);
    }

    /** The value as a decimal of the given scale, rounded half up. */
    public static BigDecimal toBigDecimal(Object value, int scale, String encoding) throws SQLException {
        BigDecimal d = toBigDecimal(value, encoding);
        return d == null || scale < 0 ? d : d.setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    public static BigDecimal toDecimal(Object value, int scale, String encoding) throws SQLException {
        return toBigDecimal(value, scale, encoding);
    }

    public static BigDecimal toScaledBigDecimal(Object value, int scale, String encoding) throws SQLException {
        return toBigDecimal(value, scale, encoding);
    }

    public static BigDecimal parseDecimal(String text, String encoding) throws SQLException {
        return toBigDecimal(text, encoding);
    }

    /** The text as an Integer, Long or BigDecimal, whichever holds it exactly. */
    public static Number parseNumber(String text, String name) throws SQLException {
        BigDecimal d = toBigDecimal(text, null);
        if (d == null) {
            return null;
        }
        if (d.scale() <= 0) {
            try {
                long l = d.longValueExact();
                return l == (int) l ? (Number) Integer.valueOf((int) l) : Long.valueOf(l);
            } catch (ArithmeticException e) {
                return d;
            }
        }
        return d;
    }

    public static Number toNumber(Object value, String encoding, Object[] formats) throws SQLException {
        if (value == null || value instanceof Number) {
            return (Number) value;
        }
        return parseNumber(toText(value, encoding), null);
    }

    /**
     * Splits a numeric text into its sign, integer digits and fraction digits; null when the text
     * is no plain number.
     */
    public static byte[][] splitNumber(String text) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        int i = 0;
        byte sign = '+';
        if (s.length() > 0 && (s.charAt(0) == '-' || s.charAt(0) == '+')) {
            sign = (byte) s.charAt(0);
            i = 1;
        }
        int dot = s.indexOf('.', i);
        String intPart = dot < 0 ? s.substring(i) : s.substring(i, dot);
        String fracPart = dot < 0 ? "" : s.substring(dot + 1);
        if (intPart.length() + fracPart.length() == 0) {
            return null;
        }
        for (int k = 0; k < intPart.length(); k++) {
            if (!Character.isDigit(intPart.charAt(k))) {
                return null;
            }
        }
        for (int k = 0; k < fracPart.length(); k++) {
            if (!Character.isDigit(fracPart.charAt(k))) {
                return null;
            }
        }
        return new byte[][] { { sign }, intPart.getBytes(), fracPart.getBytes() };
    }

    /** The number splitNumber's parts stand for. */
    public static Number toNumber(byte[][] parts, boolean asDouble) {
        String s = (parts[0][0] == '-' ? "-" : "") + (parts[1].length == 0 ? "0" : new String(parts[1]))
                + (parts[2].length == 0 ? "" : "." + new String(parts[2]));
        if (asDouble) {
            return Double.valueOf(s);
        }
        if (parts[2].length == 0 && parts[1].length < 19) {
            return Long.valueOf(s);
        }
        return new BigDecimal(s);
    }

    public static Long toLong(Object value, String encoding) throws SQLException {
        if (value == null || value instanceof Long) {
            return (Long) value;
        }
        BigDecimal d = toBigDecimal(value, encoding);
        return d == null ? null : Long.valueOf(d.longValue());
    }

    public static long toLongValue(Object value, String encoding) throws SQLException {
        Long l = toLong(value, encoding);
        return l == null ? 0L : l.longValue();
    }

    public static Integer toInteger(Object value, String encoding) throws SQLException {
        if (value == null || value instanceof Integer) {
            return (Integer) value;
        }
        BigDecimal d = toBigDecimal(value, encoding);
        return d == null ? null : Integer.valueOf(d.intValue());
    }

    public static int toInt(Object value, String encoding) throws SQLException {
        Integer i = toInteger(value, encoding);
        return i == null ? 0 : i.intValue();
    }

    public static int toIntValue(Object value, String encoding) throws SQLException {
        return toInt(value, encoding);
    }

    public static short toShort(Object value, String encoding) throws SQLException {
        return (short) toInt(value, encoding);
    }

    public static short toShortValue(Object value, String encoding) throws SQLException {
        return toShort(value, encoding);
    }

    public static byte toByte(Object value, String encoding) throws SQLException {
        return (byte) toInt(value, encoding);
    }

    public static byte toByteValue(Object value, String encoding) throws SQLException {
        return toByte(value, encoding);
    }

    public static Double toDouble(Object value, String encoding, Object[] formats) throws SQLException {
        if (value == null || value instanceof Double) {
            return (Double) value;
        }
        if (value instanceof Number) {
            return Double.valueOf(((Number) value).doubleValue());
        }
        BigDecimal d = toBigDecimal(value, encoding);
        return d == null ? null : Double.valueOf(d.doubleValue());
    }

    public static double toDoubleValue(Object value, String encoding, Object[] formats) throws SQLException {
        Double d = toDouble(value, encoding, formats);
        return d == null ? 0.0 : d.doubleValue();
    }

    public static Float toFloat(Object value, String encoding) throws SQLException {
        Double d = toDouble(value, encoding, null);
        return d == null ? null : Float.valueOf(d.floatValue());
    }

    public static float toFloatValue(Object value, String encoding) throws SQLException {
        Float f = toFloat(value, encoding);
        return f == null ? 0f : f.floatValue();
    }

    // ---- booleans ----

    /** A boolean from a Boolean, a number (non-zero is true) or a text (true/false, t/f, y/n, yes/no, on/off, 1/0). */
    public static boolean toBoolean(Object value, String encoding) throws SQLException {
        if (value == null) {
            return false;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        String s = toText(value, encoding).trim();
        if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("t") || s.equalsIgnoreCase("y")
                || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("on")) {
            return true;
        }
        if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("f") || s.equalsIgnoreCase("n")
                || s.equalsIgnoreCase("no") || s.equalsIgnoreCase("off") || s.length() == 0) {
            return false;
        }
        BigDecimal d;
        try {
            d = new BigDecimal(s);
        } catch (NumberFormatException e) {
            throw notConvertible(value, "a boolean");
        }
        return d.signum() != 0;
    }

    public static boolean toBooleanValue(Object value, String encoding) throws SQLException {
        return toBoolean(value, encoding);
    }

    public static boolean isTrue(Object value, String encoding) throws SQLException {
        return toBoolean(value, encoding);
    }

    // ---- dates ----

    private static final String[] DATE_PATTERNS = { "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd", "MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy", "yyyyMMdd", "HH:mm:ss" };

    /**
     * A date read from a text by the given formats (java.text.DateFormat objects or patterns), and
     * else by the ISO forms; null when the text is empty.
     */
    private static Date parseDate(String text, Object[] formats) throws SQLException {
        String s = text.trim();
        if (s.length() == 0) {
            return null;
        }
        if (formats != null) {
            for (int i = 0; i < formats.length; i++) {
                java.text.DateFormat f = formats[i] instanceof java.text.DateFormat ? (java.text.DateFormat) formats[i]
                        : formats[i] != null ? new SimpleDateFormat(formats[i].toString()) : null;
                if (f != null) {
                    ParsePosition pos = new ParsePosition(0);
                    Date d = f.parse(s, pos);
                    if (d != null && pos.getIndex() == s.length()) {
                        return d;
                    }
                }
            }
        }
        for (int i = 0; i < DATE_PATTERNS.length; i++) {
            SimpleDateFormat f = new SimpleDateFormat(DATE_PATTERNS[i]);
            f.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = f.parse(s, pos);
            if (d != null && pos.getIndex() == s.length()) {
                return d;
            }
        }
        throw notConvertible(text, "a date");
    }

    /** A date value of any of the date types, from a date, a number of milliseconds or a text. */
    public static Date toTemporal(Object value, String encoding) throws SQLException {
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Timestamp(((Number) value).longValue());
        }
        return parseDate(toText(value, encoding), null);
    }

    private static Date temporal(Object value, String encoding, Object[] formats) throws SQLException {
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        return parseDate(toText(value, encoding), formats);
    }

    public static java.sql.Date toDate(Object value, String encoding, Object[] formats) throws SQLException {
        Date d = temporal(value, encoding, formats);
        if (d == null || d instanceof java.sql.Date) {
            return (java.sql.Date) d;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return new java.sql.Date(c.getTimeInMillis());
    }

    public static java.sql.Date toDate(Object value, String encoding) throws SQLException {
        return toDate(value, encoding, null);
    }

    public static Time toTime(Object value, String encoding, Object[] formats) throws SQLException {
        Date d = temporal(value, encoding, formats);
        if (d == null || d instanceof Time) {
            return (Time) d;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.set(1970, Calendar.JANUARY, 1);
        return new Time(c.getTimeInMillis());
    }

    public static Timestamp toTimestamp(Object value, String encoding, Object[] formats) throws SQLException {
        Date d = temporal(value, encoding, formats);
        if (d == null || d instanceof Timestamp) {
            return (Timestamp) d;
        }
        return new Timestamp(d.getTime());
    }

    /**
     * The time shifted between the default time zone and the calendar's: toCalendar moves a local
     * time to the calendar's zone (a value read), otherwise the calendar's time to the local zone
     * (a value written).
     */
    private static long shift(long millis, Calendar cal, boolean toCalendar) {
        if (cal == null) {
            return millis;
        }
        int local = java.util.TimeZone.getDefault().getOffset(millis);
        int other = cal.getTimeZone().getOffset(millis);
        return toCalendar ? millis + local - other : millis - local + other;
    }

    public static Timestamp toTimestamp(Object value, Calendar cal, String encoding, Object[] formats, boolean read) throws SQLException {
        Timestamp t = toTimestamp(value, encoding, formats);
        if (t == null) {
            return null;
        }
        Timestamp r = new Timestamp(shift(t.getTime(), cal, read));
        r.setNanos(t.getNanos());
        return r;
    }

    public static java.sql.Date toDate(Object value, Calendar cal, String encoding, Object[] formats, boolean read) throws SQLException {
        java.sql.Date d = toDate(value, encoding, formats);
        return d == null ? null : new java.sql.Date(shift(d.getTime(), cal, read));
    }

    public static Time toTime(Object value, Calendar cal, String encoding, Object[] formats, boolean read) throws SQLException {
        Time t = toTime(value, encoding, formats);
        return t == null ? null : new Time(shift(t.getTime(), cal, read));
    }

    public static Timestamp convertTimestamp(Timestamp t, Calendar cal, String encoding, Object[] formats, boolean read) throws SQLException {
        return toTimestamp(t, cal, encoding, formats, read);
    }

    public static java.sql.Date convertDate(java.sql.Date d, Calendar cal, String encoding, Object[] formats, boolean read) throws SQLException {
        return toDate(d, cal, encoding, formats, read);
    }

    public static Time convertTime(Time t, Calendar cal, String encoding, Object[] formats, boolean read) throws SQLException {
        return toTime(t, cal, encoding, formats, read);
    }

    // ---- objects ----

    /** The value as a Java object: texts as String, char as Character, others as they are. */
    public static Object toJavaObject(Object value) {
        if (value instanceof char[]) {
            return new String((char[]) value);
        }
        if (value instanceof StringBuffer) {
            return value.toString();
        }
        return value;
    }

    /** A copy that the caller may change: arrays are copied, immutable values kept. */
    public static Object cloneValue(Object value) {
        if (value instanceof Object[]) {
            Object[] a = ((Object[]) value).clone();
            for (int i = 0; i < a.length; i++) {
                a[i] = cloneValue(a[i]);
            }
            return a;
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        }
        if (value instanceof char[]) {
            return ((char[]) value).clone();
        }
        if (value instanceof Date) {
            return ((Date) value).clone();
        }
        if (value instanceof StringBuffer) {
            return new StringBuffer(value.toString());
        }
        return value;
    }

    public static Object[] cloneValue(Object[] values) {
        return (Object[]) cloneValue((Object) values);
    }

    public static Object copyOf(Object value) {
        return cloneValue(value);
    }

    public static String newString(char[] c) {
        return new String(c);
    }

    /** The text of a pattern value as a value of the given encoding. */
    public static String toValue(String text, String encoding) {
        return text;
    }

    public static boolean areEqual(Object a, Object b) {
        return valuesEqual(a, b, false);
    }

    public static Object copy(Object value) {
        return cloneValue(value);
    }

    public static Object copyValue(Object value) {
        return cloneValue(value);
    }

    /**
     * Whether two values are equal as SQL values; two nulls are equal, and values that can't be
     * compared are not (equals and the lookups that call this throw nothing).
     */
    public static boolean valuesEqual(Object a, Object b, boolean ignoreCase) {
        try {
            return valuesEqual(a, b, ignoreCase, null);
        } catch (SQLException e) {
            return false;
        }
    }

    /** As valuesEqual, with text compared under the given encoding. */
    public static boolean valuesEqual(Object a, Object b, boolean ignoreCase, String encoding) throws SQLException {
        if (a == null || b == null) {
            return a == b;
        }
        if (ignoreCase && (a instanceof String || a instanceof char[]) && (b instanceof String || b instanceof char[])) {
            return toText(a, encoding).equalsIgnoreCase(toText(b, encoding));
        }
        return ArgumentUtil.compare(a, b, encoding) == 0;
    }

    public static boolean valuesEqual(Object[] a, Object[] b, boolean ignoreCase) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (!valuesEqual(a[i], b[i], ignoreCase)) {
                return false;
            }
        }
        return true;
    }

    public static boolean valueEquals(Object a, Object b, boolean ignoreCase) {
        return valuesEqual(a, b, ignoreCase);
    }

    public static boolean equalValues(Object a, Object b, boolean ignoreCase) {
        return valuesEqual(a, b, ignoreCase);
    }

    public static boolean matches(Object a, Object b, boolean ignoreCase) throws SQLException {
        return valuesEqual(a, b, ignoreCase);
    }

    public static boolean compareEquals(Object a, Object b, boolean ignoreCase, String encoding) throws SQLException {
        return valuesEqual(a, b, ignoreCase, encoding);
    }

    public static boolean isEqual(Object a, Object b) throws SQLException {
        return valuesEqual(a, b, false);
    }

    /** The object written in Java serialization, or an error when it exceeds no limit but fails. */
    public static byte[] serialize(Serializable value, int initialSize) throws SQLException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream(initialSize);
            ObjectOutputStream oo = new ObjectOutputStream(out);
            oo.writeObject(value);
            oo.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw ExceptionFactory.createWithCause("Can't serialize " + value.getClass().getName() + ": " + e.getMessage(), e,
                    CONVERSION_ERROR);
        }
    }

    /** The object that serialize wrote. */
    public static Object decodeValue(byte[] data) throws SQLException {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw ExceptionFactory.createWithCause("Invalid serialized data: " + e.getMessage(), e, CONVERSION_ERROR);
        } catch (ClassNotFoundException e) {
            throw ExceptionFactory.createWithCause("Invalid serialized data: " + e.getMessage(), e, CONVERSION_ERROR);
        }
    }

    /** Stores a long in len bytes, as ByteCodec does. */
    public static void putLong(long v, byte[] b, int offset, int len) {
        ByteCodec.write(v, b, offset, len);
    }

    /** Stores an int in len bytes, as ByteCodec does. */
    public static void put(int v, byte[] b, int offset, int len) {
        ByteCodec.write(v, b, offset, len);
    }

    /** Stores a double as the bits of its long form (ValueFactory.newDouble reads them back). */
    public static void put(Double v, byte[] b, int offset, int len) {
        ByteCodec.write(v == null ? 0L : Double.doubleToLongBits(v.doubleValue()), b, offset, len);
    }

    // ---- a text table's column type guess: a value keeps a type where it reads as the table reads that type ----

    /** Digits with an optional leading sign (the styles' minus sign). */
    public static boolean isIntegerText(String text, DecimalFormatSymbols[] styles) {
        char minus = styles != null && styles.length > 0 && styles[0] != null ? styles[0].getMinusSign() : '-';
        int i = text.length() > 1 && (text.charAt(0) == minus || text.charAt(0) == '+') ? 1 : 0;
        for (; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return text.length() > 0;
    }

    public static boolean isDecimalText(String text, DecimalFormatSymbols[] styles) {
        try {
            return storeDecimal(text, null, styles) != null;
        } catch (SQLException e) {
            return false;
        }
    }

    public static Long storeLong(String text, String charset) throws SQLException {
        return ByteConverter.toLong(StringUtil.getBytes(text, charset), charset);
    }

    public static Integer storeInt(String text, String charset) throws SQLException {
        return ByteConverter.toInteger(StringUtil.getBytes(text, charset), charset);
    }

    public static BigDecimal storeDecimal(String text, String charset, DecimalFormatSymbols[] styles) throws SQLException {
        return ByteConverter.toDecimal(StringUtil.getBytes(text, charset), charset, styles);
    }
}
