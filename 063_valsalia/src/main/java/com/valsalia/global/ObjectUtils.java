package com.valsalia.global;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Conversions between the values the drivers handle: numbers, booleans, text in a charset, bytes,
 * dates and serialized objects. A failed conversion is an SQLException with state 22000.
 */
public final class ObjectUtils {
    private static final int DATA_EXCEPTION = 0x22000;

    private ObjectUtils() {
    }

    public static Integer valueOf(int v) {
        return Integer.valueOf(v);
    }

    public static Long valueOf(long v) {
        return Long.valueOf(v);
    }

    public static Integer box(int v) {
        return Integer.valueOf(v);
    }

    public static Double box(double v) {
        return Double.valueOf(v);
    }

    public static Long box(long v) {
        return Long.valueOf(v);
    }

    public static Integer integerOf(int v) {
        return Integer.valueOf(v);
    }

    public static Long longOf(long v) {
        return Long.valueOf(v);
    }

    public static Long toValue(long v) {
        return Long.valueOf(v);
    }

    public static Integer toKeyValue(int v) {
        return Integer.valueOf(v);
    }

    /** The double whose IEEE bits are given. */
    public static Double doubleOf(long bits) {
        return Double.valueOf(Double.longBitsToDouble(bits));
    }

    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equals(Object a, Object b) {
        return equal(a, b);
    }

    public static boolean isEqual(Object a, Object b) {
        return equal(a, b);
    }

    public static int hashChars(char[] chars, int offset, int length) {
        int h = 0;
        for (int i = offset; i < offset + length; i++)
            h = 31 * h + chars[i];
        return h;
    }

    public static String fromChars(char[] chars) {
        return chars == null ? null : new String(chars);
    }

    public static String toText(char[] chars) {
        return fromChars(chars);
    }

    public static String asString(char[] chars) {
        return fromChars(chars);
    }

    public static String describeType(Object o, String encoding) {
        return o == null ? "null" : o.getClass().getName();
    }

    public static java.sql.Date toSqlDate(long millis) {
        return new java.sql.Date(millis);
    }

    public static Timestamp toTimestamp(long millis) {
        return new Timestamp(millis);
    }

    /** Text of a name with an optional prefix, as "prefix.name". */
    public static String withPrefix(String name, String prefix) {
        return prefix == null ? name : prefix + "." + name;
    }

    /** A column name as stored: trimmed and upper-cased. */
    public static String convertName(String name, String encoding) {
        return name == null ? null : name.trim().toUpperCase();
    }

    /** Text read from a file, trimmed; null stays null. */
    public static String convertString(String text, String encoding) {
        return text == null ? null : text.trim();
    }

    private static SQLException fail(Object v, String type) {
        return SQLState.SQLException("Failed to get " + type + " from " + (v == null ? "null" : v.getClass().getName()) + ": " + v, DATA_EXCEPTION);
    }

    private static String text(Object v, String encoding) throws SQLException {
        if (v instanceof byte[])
            return StringCodec.decode((byte[]) v, 0, ((byte[]) v).length, encoding);
        if (v instanceof char[])
            return new String((char[]) v);
        if (v instanceof Clob) {
            Clob c = (Clob) v;
            return c.getSubString(1, (int) c.length());
        }
        return String.valueOf(v);
    }

    public static String toStringValue(Object v, String encoding) throws SQLException {
        return v == null ? null : text(v, encoding);
    }

    public static BigDecimal toBigDecimal(Object v, String encoding) throws SQLException {
        if (v instanceof BigDecimal)
            return (BigDecimal) v;
        if (v instanceof Boolean)
            return ((Boolean) v).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
        if (v instanceof Number)
            return new BigDecimal(v.toString());
        try {
            return new BigDecimal(text(v, encoding).trim());
        } catch (NumberFormatException e) {
            throw fail(v, "number");
        }
    }

    public static BigDecimal toBigDecimal(Object v, int scale, String encoding) throws SQLException {
        BigDecimal d = toBigDecimal(v, encoding);
        return scale >= 0 ? d.setScale(scale, BigDecimal.ROUND_HALF_UP) : d;
    }

    public static BigDecimal toDecimal(Object v, int scale, String encoding) throws SQLException {
        return toBigDecimal(v, scale, encoding);
    }

    public static BigDecimal parseDecimal(String text, int scale, String encoding) throws SQLException {
        text = text.trim();
        if (text.length() == 0)
            return null;
        return toBigDecimal(text, scale, encoding);
    }

    public static long toLong(Object v, String encoding) throws SQLException {
        if (v instanceof Number && !(v instanceof BigDecimal))
            return ((Number) v).longValue();
        return toBigDecimal(v, encoding).longValue();
    }

    public static int toInt(Object v, String encoding) throws SQLException {
        return (int) toLong(v, encoding);
    }

    public static Integer toInteger(Object v, String encoding) throws SQLException {
        return Integer.valueOf(toInt(v, encoding));
    }

    public static int asInt(Object v, String encoding) throws SQLException {
        return toInt(v, encoding);
    }

    public static short toShortValue(Object v, String encoding) throws SQLException {
        return (short) toLong(v, encoding);
    }

    public static byte toByteValue(Object v, String encoding) throws SQLException {
        return (byte) toLong(v, encoding);
    }

    public static double toDouble(Object v, String encoding) throws SQLException {
        if (v instanceof Number)
            return ((Number) v).doubleValue();
        return toBigDecimal(v, encoding).doubleValue();
    }

    public static double asDouble(Object v, String encoding) throws SQLException {
        return toDouble(v, encoding);
    }

    public static float toFloat(Object v, String encoding) throws SQLException {
        return (float) toDouble(v, encoding);
    }

    public static boolean toBoolean(Object v) throws SQLException {
        if (v instanceof Boolean)
            return ((Boolean) v).booleanValue();
        if (v instanceof Number)
            return ((Number) v).doubleValue() != 0;
        if (v == null)
            return false;
        String s = text(v, null).trim();
        if (s.length() == 0)
            return false;
        char c = Character.toUpperCase(s.charAt(0));
        if (c == 'T' || c == 'Y' || c == '1')
            return true;
        if (c == 'F' || c == 'N' || c == '0')
            return false;
        throw fail(v, "boolean");
    }

    public static boolean toBooleanValue(Object v) throws SQLException {
        return toBoolean(v);
    }

    public static boolean asBoolean(Object v) throws SQLException {
        return toBoolean(v);
    }

    public static Character toCharacter(Object v) throws SQLException {
        if (v == null)
            return null;
        String s = text(v, null);
        if (s.length() == 0)
            throw fail(v, "char");
        return Character.valueOf(s.charAt(0));
    }

    public static int parseInteger(String text, String encoding) throws SQLException {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            try {
                long l = Long.parseLong(text.trim());
                return (int) l;
            } catch (NumberFormatException e2) {
                throw fail(text, "integer");
            }
        }
    }

    public static double parseDouble(String text, String encoding) throws SQLException {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            throw fail(text, "double");
        }
    }

    private static java.util.Date parseAny(String text) throws SQLException {
        java.util.Date d = DateConverter.parseDate(text);
        if (d == null)
            throw fail(text, "date");
        return d;
    }

    public static Date parseDate(String text, String encoding) throws SQLException {
        return new Date(parseAny(text).getTime());
    }

    public static Time parseTime(String text, String encoding) throws SQLException {
        return new Time(parseAny(text).getTime());
    }

    public static Timestamp parseTimestamp(String text, String encoding) throws SQLException {
        return new Timestamp(parseAny(text).getTime());
    }

    /** A date, time or timestamp, as the text holds; blank text is null. */
    public static Object parseDateTime(String text, String encoding) throws SQLException {
        if (text == null || text.trim().length() == 0)
            return null;
        return DateConverter.parseDate(text.trim());
    }

    private static long millis(Object v, String encoding) throws SQLException {
        if (v instanceof java.util.Date)
            return ((java.util.Date) v).getTime();
        if (v instanceof Number)
            return ((Number) v).longValue();
        return parseAny(text(v, encoding)).getTime();
    }

    public static Date toDate(Object v, String encoding) throws SQLException {
        return v instanceof Date ? (Date) v : new Date(millis(v, encoding));
    }

    public static java.util.Date asDate(Object v, String encoding) throws SQLException {
        return toDate(v, encoding);
    }

    public static Time toTime(Object v, String encoding) throws SQLException {
        return v instanceof Time ? (Time) v : new Time(millis(v, encoding));
    }

    public static Timestamp toTimestamp(Object v, String encoding) throws SQLException {
        return v instanceof Timestamp ? (Timestamp) v : new Timestamp(millis(v, encoding));
    }

    /** The bytes of a value: byte arrays and BLOBs as they are, anything else as its text. */
    public static byte[] toBytes(Object v, String encoding) throws SQLException {
        if (v == null)
            return null;
        if (v instanceof byte[])
            return (byte[]) v;
        if (v instanceof Blob) {
            Blob b = (Blob) v;
            return b.getBytes(1, (int) b.length());
        }
        return encode(text(v, encoding), encoding);
    }

    public static byte[] getBytes(Object v, String encoding) throws SQLException {
        return toBytes(v, encoding);
    }

    /**
     * The bytes of an index key for the record row holds: key is the index's key expression, which
     * the table bound to that record (AbstractTable.registerIndex), evaluated and encoded.
     */
    public static byte[] getBytes(Object key, Object row, String encoding) throws SQLException {
        return toBytes(com.valsalia.expr.ExpressionUtil.evaluate(key, 1, encoding), encoding);
    }

    public static byte[] asBytes(Object v, String encoding) throws SQLException {
        return toBytes(v, encoding);
    }

    public static byte[] toByteArray(Object v, String encoding) throws SQLException {
        return toBytes(v, encoding);
    }

    public static char[] toCharArray(Object v, String encoding) throws SQLException {
        if (v == null)
            return null;
        if (v instanceof char[])
            return (char[]) v;
        return text(v, encoding).toCharArray();
    }

    public static Object toBlob(Object v, String encoding) throws SQLException {
        return toBytes(v, encoding);
    }

    public static Object toClob(Object v, String encoding) throws SQLException {
        return toCharArray(v, encoding);
    }

    /**
     * Writes value into row at offset as length bytes whose unsigned byte order is the values' order (missing from
     * the first commit, written from the planner, which sorts a stage's rows by them): a first byte 0 for null, else
     * 1 and the value, a number as its double, a date as its milliseconds (both with the sign bit flipped, a negative
     * number's bytes inverted), a boolean as 0 or 1, anything else as its text's bytes in that encoding, cut to the
     * room left and padded with zeros; all of it inverted where descending. The type is the value's SQL type, which
     * the length was sized from.
     */
    public static void assignValue(int offset, int type, Object value, byte[] row, boolean descending, int length,
            String encoding) throws SQLException {
        java.util.Arrays.fill(row, offset, offset + length, (byte) 0);
        if (value != null) {
            row[offset] = 1;
            byte[] b;
            if (value instanceof Number || value instanceof java.util.Date) {
                long bits = value instanceof Number ? Double.doubleToLongBits(((Number) value).doubleValue())
                        : ((java.util.Date) value).getTime() ^ Long.MIN_VALUE;
                if (value instanceof Number)
                    bits = bits < 0 ? ~bits : bits ^ Long.MIN_VALUE;
                b = new byte[8];
                for (int i = 0; i < 8; i++)
                    b[i] = (byte) (bits >>> (56 - 8 * i));
            } else if (value instanceof Boolean) {
                b = new byte[] { (byte) (((Boolean) value).booleanValue() ? 1 : 0) };
            } else {
                b = value instanceof byte[] ? (byte[]) value : encode(toStringValue(value, encoding), encoding);
            }
            System.arraycopy(b, 0, row, offset + 1, Math.min(b.length, length - 1));
        }
        if (descending)
            for (int i = offset; i < offset + length; i++)
                row[i] = (byte) ~row[i];
    }

    public static byte[] encode(String text, String encoding) {
        return StringCodec.encode(text, encoding);
    }

    public static String toHex(byte[] b, String encoding) {
        if (b == null)
            return "null";
        StringBuffer sb = new StringBuffer(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            sb.append(Character.forDigit((b[i] >> 4) & 15, 16));
            sb.append(Character.forDigit(b[i] & 15, 16));
        }
        return sb.toString();
    }

    public static String toDisplayString(byte[] b, String encoding) {
        return toHex(b, encoding);
    }

    /** Java serialization of a value into a buffer of the given initial size. */
    public static byte[] serialize(Serializable v, int size) throws SQLException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream(size);
            ObjectOutputStream oos = new ObjectOutputStream(out);
            oos.writeObject(v);
            oos.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw SQLState.SQLException("Failed to serialize " + v, e, DATA_EXCEPTION);
        }
    }

    public static Object toObject(byte[] b) throws SQLException {
        if (b == null)
            return null;
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw SQLState.SQLException("Failed to read a serialized object", e, DATA_EXCEPTION);
        }
    }

    public static Object toJavaObject(byte[] b) throws SQLException {
        return toObject(b);
    }
}
