package com.valsalia.global;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Conversions between the value classes of SQL values. Text goes to and from bytes in the charset
 * the caller names (null: the platform's); a value that can't be converted gives
 * SQLState.transferValueException.
 */
public final class Converter {
    private Converter() {
    }

    public static Integer integerOf(int value) {
        return IntegerCache.valueOf(value);
    }

    public static Long longOf(long value) {
        return Long.valueOf(value);
    }

    public static Double doubleOf(double value) {
        return Double.valueOf(value);
    }

    public static Date dateOf(long time) {
        return new Date(time);
    }

    public static Timestamp timestampOf(long time) {
        return new Timestamp(time);
    }

    public static String fromChars(char[] chars) {
        return new String(chars);
    }

    /** Equal values, byte and char arrays by content. */
    public static boolean isEqual(Object o1, Object o2) {
        if (o1 == o2)
            return true;
        if (o1 == null || o2 == null)
            return false;
        if (o1 instanceof byte[] && o2 instanceof byte[])
            return Arrays.equals((byte[]) o1, (byte[]) o2);
        if (o1 instanceof char[] && o2 instanceof char[])
            return Arrays.equals((char[]) o1, (char[]) o2);
        return o1.equals(o2);
    }

    /**
     * Bytes as text in charset (ExpressionUtil writes and compares byte values so); the platform's
     * for null or a name it doesn't know, as XmlCharDecoder decodes.
     */
    public static String toStringValue(byte[] value, String charset) {
        if (value == null)
            return null;
        try {
            if (charset != null)
                return new String(value, java.nio.charset.Charset.forName(charset));
        } catch (IllegalArgumentException unknown) {
            // the platform's charset, below
        }
        return new String(value);
    }

    public static String toStringValue(Object value, String charset) throws SQLException {
        if (value == null)
            return null;
        if (value instanceof byte[]) {
            if (charset == null)
                return new String((byte[]) value);
            try {
                return new String((byte[]) value, charset);
            } catch (UnsupportedEncodingException e) {
                throw SQLState.SQLException("Unsupported charset: " + charset, e, 0x22023);
            }
        }
        if (value instanceof char[])
            return new String((char[]) value);
        return value.toString();
    }

    public static byte[] toBytes(Object value, String charset) throws SQLException {
        if (value == null || value instanceof byte[])
            return (byte[]) value;
        String text = toStringValue(value, charset);
        return charset == null ? text.getBytes() : CharsetUtil.getBytes(text, charset);
    }

    public static char[] toChars(Object value, String charset) throws SQLException {
        if (value == null || value instanceof char[])
            return (char[]) value;
        return toStringValue(value, charset).toCharArray();
    }

    /** The object's serialized form, written into a buffer of the given initial size. */
    public static byte[] serialize(Serializable value, int size) throws SQLException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(size);
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            throw SQLState.SQLException("Can't serialize " + value.getClass().getName(), e, 139264);
        }
        return bytes.toByteArray();
    }

    public static Boolean toBoolean(Object value) throws SQLException {
        if (value == null || value instanceof Boolean)
            return (Boolean) value;
        if (value instanceof Number)
            return ((Number) value).doubleValue() != 0 ? Boolean.TRUE : Boolean.FALSE;
        String text = toStringValue(value, null).trim();
        if (text.equalsIgnoreCase("true") || text.equals("1"))
            return Boolean.TRUE;
        if (text.equalsIgnoreCase("false") || text.equals("0"))
            return Boolean.FALSE;
        throw SQLState.transferValueException(value, "BOOLEAN");
    }

    public static BigDecimal toBigDecimal(Object value, String charset) throws SQLException {
        if (value == null || value instanceof BigDecimal)
            return (BigDecimal) value;
        if (value instanceof Boolean)
            return ((Boolean) value).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
        if (value instanceof Long || value instanceof Integer || value instanceof Short
                || value instanceof Byte)
            return BigDecimal.valueOf(((Number) value).longValue());
        if (value instanceof Number)
            return new BigDecimal(value.toString());
        try {
            return new BigDecimal(toStringValue(value, charset).trim());
        } catch (NumberFormatException e) {
            throw SQLState.transferValueException(value, "DECIMAL");
        }
    }

    public static Integer toInteger(Object value, String charset) throws SQLException {
        if (value == null || value instanceof Integer)
            return (Integer) value;
        return IntegerCache.valueOf(toBigDecimal(value, charset).intValue());
    }

    public static Long toLong(Object value, String charset) throws SQLException {
        if (value == null || value instanceof Long)
            return (Long) value;
        return Long.valueOf(toBigDecimal(value, charset).longValue());
    }

    public static short toShort(Object value, String charset) throws SQLException {
        if (value == null)
            return 0;
        return toBigDecimal(value, charset).shortValue();
    }

    public static byte toByte(Object value, String charset) throws SQLException {
        if (value == null)
            return 0;
        return toBigDecimal(value, charset).byteValue();
    }

    public static Float toFloat(Object value, String charset) throws SQLException {
        if (value == null || value instanceof Float)
            return (Float) value;
        return Float.valueOf(toDouble(value, charset, null).floatValue());
    }

    /** The value as a Double; text is read with the locale given, or as Java writes numbers. */
    public static Double toDouble(Object value, String charset, java.util.Locale locale) throws SQLException {
        if (value == null || value instanceof Double)
            return (Double) value;
        if (value instanceof Number)
            return Double.valueOf(((Number) value).doubleValue());
        if (value instanceof Boolean)
            return Double.valueOf(((Boolean) value).booleanValue() ? 1 : 0);
        String text = toStringValue(value, charset).trim();
        try {
            if (locale != null)
                return Double.valueOf(java.text.NumberFormat.getInstance(locale).parse(text).doubleValue());
            return Double.valueOf(text);
        } catch (NumberFormatException | java.text.ParseException e) {
            throw SQLState.transferValueException(value, "DOUBLE");
        }
    }

    /**
     * Text in the JDBC escape forms becomes a Timestamp, Date or Time (by its form); any other
     * value comes back as it is.
     */
    public static Object toTemporal(Object value, String charset) throws SQLException {
        if (!(value instanceof String || value instanceof StringBuffer || value instanceof char[]
                || value instanceof byte[]))
            return value;
        String text = toStringValue(value, charset).trim();
        try {
            if (text.indexOf('-') > 0 && text.indexOf(':') > 0)
                return Timestamp.valueOf(text);
            if (text.indexOf('-') > 0)
                return Date.valueOf(text);
            if (text.indexOf(':') > 0)
                return Time.valueOf(text);
        } catch (IllegalArgumentException e) {
            throw SQLState.transferValueException(value, "DATE, TIME or TIMESTAMP");
        }
        return value;
    }

    /** Milliseconds of a date value or number; a calendar given reads the time in its zone. */
    private static long millisOf(Object value, String charset, Calendar cal, String wanted) throws SQLException {
        Object v = toTemporal(value, charset);
        long time;
        if (v instanceof java.util.Date)
            time = ((java.util.Date) v).getTime();
        else if (v instanceof Number)
            time = ((Number) v).longValue();
        else
            throw SQLState.transferValueException(value, wanted);
        if (cal != null && !(v instanceof Number)) {
            Calendar local = Calendar.getInstance();
            local.setTimeInMillis(time);
            time += local.get(Calendar.ZONE_OFFSET) + local.get(Calendar.DST_OFFSET)
                    - cal.getTimeZone().getOffset(time);
        }
        return time;
    }

    public static Date toDate(Object value, String charset, Calendar cal) throws SQLException {
        if (value == null)
            return null;
        return new Date(millisOf(value, charset, cal, "DATE"));
    }

    public static Time toTime(Object value, String charset, Calendar cal) throws SQLException {
        if (value == null)
            return null;
        return new Time(millisOf(value, charset, cal, "TIME"));
    }

    public static Timestamp toTimestamp(Object value, String charset, Calendar cal) throws SQLException {
        if (value == null)
            return null;
        if (value instanceof Timestamp && cal == null)
            return (Timestamp) value;
        return new Timestamp(millisOf(value, charset, cal, "TIMESTAMP"));
    }
}
