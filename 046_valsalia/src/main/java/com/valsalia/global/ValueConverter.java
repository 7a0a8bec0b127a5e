package com.valsalia.global;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Conversions and comparisons of column and setting values.
 */
public class ValueConverter {
    /** True when both are null or equal. */
    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** The value as an Integer object. */
    public static Integer boxInt(int value) {
        return Integer.valueOf(value);
    }

    /** The bytes in the platform's charset. */
    public static String decode(byte[] bytes) {
        return new String(bytes);
    }

    /** The bytes in the charset (the platform's when null). */
    public static String decode(byte[] bytes, String charset) throws SQLException {
        return ByteDecoder.decode(bytes, 0, bytes.length, charset);
    }

    /** The text's bytes in the charset (the platform's when null). */
    public static byte[] encode(String text, String charset) throws SQLException {
        return ByteDecoder.toBytes(text, charset);
    }

    /** The value as text; bytes are decoded with the charset. */
    public static String toText(Object value, String charset) throws SQLException {
        if (value == null) return null;
        if (value instanceof byte[]) {
            byte[] b = (byte[]) value;
            return ByteDecoder.decode(b, 0, b.length, charset);
        }
        return value.toString();
    }

    /** The value as bytes: bytes as they are, anything else as its text in the charset. */
    public static byte[] toBytes(Object value, String charset) throws SQLException {
        if (value == null) return null;
        if (value instanceof byte[]) return (byte[]) value;
        return encode(value.toString(), charset);
    }

    public static long toLong(Object value, String charset) throws SQLException {
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof Boolean) return ((Boolean) value).booleanValue() ? 1 : 0;
        String text = toNumberText(value, charset);
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            throw cannotConvert(value, "long", e);
        }
    }

    public static int toInt(Object value, String charset) throws SQLException {
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (d < Integer.MIN_VALUE || d > Integer.MAX_VALUE) throw cannotConvert(value, "int", null);
            return ((Number) value).intValue();
        }
        if (value instanceof Boolean) return ((Boolean) value).booleanValue() ? 1 : 0;
        String text = toNumberText(value, charset);
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw cannotConvert(value, "int", e);
        }
    }

    public static double toDouble(Object value, String charset) throws SQLException {
        if (value instanceof Number) return ((Number) value).doubleValue();
        if (value instanceof Boolean) return ((Boolean) value).booleanValue() ? 1 : 0;
        return parseDouble(toNumberText(value, charset), charset);
    }

    public static float toFloat(Object value, String charset) throws SQLException {
        return (float) toDouble(value, charset);
    }

    /** The text as a double; text that is no number is refused. */
    public static double parseDouble(String text, String charset) throws SQLException {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            throw cannotConvert(text, "double", e);
        }
    }

    /** The value as a decimal of the scale (rounded half up). */
    public static BigDecimal toDecimal(Object value, int scale, String charset) throws SQLException {
        BigDecimal d;
        if (value instanceof BigDecimal) {
            d = (BigDecimal) value;
        } else if (value instanceof Number) {
            d = new BigDecimal(value.toString());
        } else {
            String text = toNumberText(value, charset);
            try {
                d = new BigDecimal(text);
            } catch (NumberFormatException e) {
                throw cannotConvert(value, "decimal", e);
            }
        }
        return d.setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * The value as a boolean: a Boolean itself, a number other than 0, or the text true, false, t, f,
     * yes, no, y, n, 1 or 0 in any case; other text is refused.
     */
    public static boolean toBoolean(Object value) throws SQLException {
        if (value instanceof Boolean) return ((Boolean) value).booleanValue();
        if (value instanceof Number) return ((Number) value).doubleValue() != 0;
        String text = value == null ? "" : value.toString().trim().toLowerCase();
        if (text.equals("true") || text.equals("t") || text.equals("yes") || text.equals("y") || text.equals("1")) return true;
        if (text.equals("false") || text.equals("f") || text.equals("no") || text.equals("n") || text.equals("0")) return false;
        throw cannotConvert(value, "boolean", null);
    }

    public static Long valueOf(long value) {
        return Long.valueOf(value);
    }

    public static Integer valueOf(int value) {
        return Integer.valueOf(value);
    }

    /** The Double whose bits are the long. */
    public static Double doubleValueOf(long bits) {
        return Double.valueOf(Double.longBitsToDouble(bits));
    }

    /** A date, a timestamp's date, or text in the form yyyy-mm-dd. */
    public static Date toDate(Object value, String charset) throws SQLException {
        if (value instanceof Date) return (Date) value;
        if (value instanceof java.util.Date) return new Date(((java.util.Date) value).getTime());
        String text = toText(value, charset);
        try {
            return Date.valueOf(text.trim());
        } catch (RuntimeException e) {
            throw cannotConvert(value, "date", e);
        }
    }

    /** A time, a timestamp's time, or text in the form hh:mm:ss. */
    public static Time toTime(Object value, String charset) throws SQLException {
        if (value instanceof Time) return (Time) value;
        if (value instanceof java.util.Date) return new Time(((java.util.Date) value).getTime());
        String text = toText(value, charset);
        try {
            return Time.valueOf(text.trim());
        } catch (RuntimeException e) {
            throw cannotConvert(value, "time", e);
        }
    }

    /** A timestamp, a date at midnight, or text in the form yyyy-mm-dd hh:mm:ss[.f...] or yyyy-mm-dd. */
    public static Timestamp toTimestamp(Object value, String charset) throws SQLException {
        if (value instanceof Timestamp) return (Timestamp) value;
        if (value instanceof java.util.Date) return new Timestamp(((java.util.Date) value).getTime());
        String text = toText(value, charset);
        text = text == null ? null : text.trim();
        try {
            if (text.indexOf(' ') < 0) return new Timestamp(Date.valueOf(text).getTime());
            return Timestamp.valueOf(text);
        } catch (RuntimeException e) {
            throw cannotConvert(value, "timestamp", e);
        }
    }

    /** Text of a date and time as a Timestamp, of a date alone as a Date, of a time alone as a Time. */
    public static java.util.Date toDateTime(String text, String charset) throws SQLException {
        String t = text == null ? "" : text.trim();
        if (t.indexOf(' ') >= 0) return toTimestamp(t, charset);
        if (t.indexOf(':') >= 0) return toTime(t, charset);
        return toDate(t, charset);
    }

    /** The object's serialized bytes (initialSize is the buffer's first size). */
    public static byte[] serialize(java.io.Serializable value, int initialSize) throws SQLException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream(initialSize);
        try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (java.io.IOException e) {
            throw SQLState.SQLException("Can't serialize " + value + ".", e, 139264);
        }
        return bytes.toByteArray();
    }

    /** The object that serialize wrote into the bytes; null for null. */
    public static Object fromBytes(byte[] bytes) throws SQLException {
        if (bytes == null) return null;
        try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes))) {
            return in.readObject();
        } catch (java.io.IOException | ClassNotFoundException e) {
            throw SQLState.SQLException("Can't read an object from " + bytes.length + " bytes.", e, 139264);
        }
    }

    private static String toNumberText(Object value, String charset) throws SQLException {
        String text = toText(value, charset);
        if (text == null) throw cannotConvert(null, "number", null);
        return text.trim();
    }

    private static SQLException cannotConvert(Object value, String type, Throwable cause) {
        Object shown = value instanceof byte[] ? new String((byte[]) value) : value;
        return SQLState.SQLException("Can't convert " + shown + " to " + type + ".", cause, 139264);
    }
}
