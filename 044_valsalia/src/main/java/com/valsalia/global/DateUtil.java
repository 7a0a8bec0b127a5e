package com.valsalia.global;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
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
 * Conversions of column values between the Java types JDBC hands out, and their encoding in the
 * fixed-width fields of temporary rows. The String parameter named encoding is the charset of text
 * held as bytes; null is the platform default.
 */
public final class DateUtil {
    private DateUtil() {
    }

    // ---- boxing

    public static final Integer toInteger(int value) {
        return Integer.valueOf(value);
    }

    public static final Integer fromInt(int value) {
        return Integer.valueOf(value);
    }

    public static final Integer wrap(int value) {
        return Integer.valueOf(value);
    }

    public static final Integer boxInt(int value) {
        return Integer.valueOf(value);
    }

    public static final Integer integerOf(int value) {
        return Integer.valueOf(value);
    }

    public static final Integer newInteger(int value) {
        return Integer.valueOf(value);
    }

    public static final Integer toOrdinal(int value) {
        return Integer.valueOf(value);
    }

    public static final Boolean wrap(boolean value) {
        return Boolean.valueOf(value);
    }

    public static final String wrap(char[] chars) {
        return new String(chars);
    }

    public static final Long boxLong(long value) {
        return Long.valueOf(value);
    }

    public static final Long longOf(long value) {
        return Long.valueOf(value);
    }

    public static final Long valueOf(long value) {
        return Long.valueOf(value);
    }

    public static final Double boxDouble(double value) {
        return Double.valueOf(value);
    }

    public static final Double doubleOf(double value) {
        return Double.valueOf(value);
    }

    public static final Double fromDouble(double value) {
        return Double.valueOf(value);
    }

    public static final Double toDoubleObject(double value) {
        return Double.valueOf(value);
    }

    public static final long toLongBits(double value) {
        return Double.doubleToLongBits(value);
    }

    public static final java.sql.Date newDate(long millis) {
        return new java.sql.Date(millis);
    }

    public static final java.sql.Date toSqlDate(long millis) {
        return new java.sql.Date(millis);
    }

    public static final Timestamp newTimestamp(long millis) {
        return new Timestamp(millis);
    }

    public static final Timestamp toTimestamp(long millis) {
        return new Timestamp(millis);
    }

    // ---- text

    public static final String newString(char[] chars, int offset, int length) {
        return new String(chars, offset, length);
    }

    public static final String charsToString(char[] chars, int offset, int length) {
        return new String(chars, offset, length);
    }

    public static final String toText(char[] chars) {
        return new String(chars);
    }

    /** The hash of chars[offset, end), the same as String.hashCode of those chars. */
    public static final int hashChars(char[] chars, int offset, int end) {
        int h = 0;
        for (int i = offset; i < end; i++) {
            h = 31 * h + chars[i];
        }
        return h;
    }

    /** A row id for messages: a four-byte id as its number, any other key in hex. */
    public static final String formatRowId(byte[] key, String encoding) {
        if (key == null) {
            return "null";
        }
        if (key.length == 4) {
            return String.valueOf(ByteUtil.toInt(key));
        }
        return ArrayUtil.toHex(key);
    }

    public static final String format(byte[] key, String encoding) {
        return formatRowId(key, encoding);
    }

    public static final BigDecimal parseBigDecimal(String text) {
        return new BigDecimal(text.trim());
    }

    // ---- equality

    public static final boolean valuesEqual(Object left, Object right) {
        if (left == right) {
            return true;
        }
        if (left == null || right == null) {
            return false;
        }
        if (left instanceof byte[] && right instanceof byte[]) {
            return Arrays.equals((byte[]) left, (byte[]) right);
        }
        if (left instanceof char[] && right instanceof char[]) {
            return Arrays.equals((char[]) left, (char[]) right);
        }
        if (left instanceof Object[] && right instanceof Object[]) {
            return equalArrays((Object[]) left, (Object[]) right);
        }
        return left.equals(right);
    }

    public static final boolean sameValue(Object left, Object right) {
        return valuesEqual(left, right);
    }

    public static final boolean sameValue(Object[] left, Object[] right) {
        return equalArrays(left, right);
    }

    public static final boolean equal(Object left, Object right) {
        return valuesEqual(left, right);
    }

    public static final boolean objectsEqual(Object left, Object right) {
        return valuesEqual(left, right);
    }

    public static final boolean safeEquals(Object left, Object right) {
        return valuesEqual(left, right);
    }

    public static final boolean isEqual(Object left, byte[] right) {
        return valuesEqual(left, right);
    }

    public static final boolean equalArrays(Object[] left, Object[] right) {
        if (left == right) {
            return true;
        }
        if (left == null || right == null || left.length != right.length) {
            return false;
        }
        for (int i = 0; i < left.length; i++) {
            if (!valuesEqual(left[i], right[i])) {
                return false;
            }
        }
        return true;
    }

    // ---- conversions

    private static String text(Object value, String encoding) throws SQLException {
        if (value instanceof String) {
            return (String) value;
        }
        if (value instanceof byte[]) {
            return BytesDecoder.decode((byte[]) value, 0, ((byte[]) value).length, encoding);
        }
        if (value instanceof char[]) {
            return new String((char[]) value);
        }
        if (value instanceof Clob) {
            Clob clob = (Clob) value;
            return clob.getSubString(1, (int) clob.length());
        }
        if (value instanceof Blob) {
            Blob blob = (Blob) value;
            byte[] bytes = blob.getBytes(1, (int) blob.length());
            return BytesDecoder.decode(bytes, 0, bytes.length, encoding);
        }
        return value.toString();
    }

    private static Number number(Object value, String encoding, String to) throws SQLException {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof Boolean) {
            return Integer.valueOf(((Boolean) value).booleanValue() ? 1 : 0);
        }
        if (value instanceof Character) {
            return Integer.valueOf(((Character) value).charValue());
        }
        if (value instanceof java.util.Date) {
            return Long.valueOf(((java.util.Date) value).getTime());
        }
        String s = text(value, encoding).trim();
        try {
            return new BigDecimal(s);
        } catch (NumberFormatException e) {
            throw SQLState.transferValueException(value, to);
        }
    }

    public static final boolean toBoolean(Object value) throws SQLException {
        if (value == null) {
            return false;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        String s = text(value, null).trim();
        if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("t") || s.equalsIgnoreCase("yes")
                || s.equalsIgnoreCase("y") || s.equals("1")) {
            return true;
        }
        if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("f") || s.equalsIgnoreCase("no")
                || s.equalsIgnoreCase("n") || s.equals("0") || s.length() == 0) {
            return false;
        }
        throw SQLState.transferValueException(value, "boolean");
    }

    public static final byte toByte(Object value, String encoding) throws SQLException {
        return value == null ? 0 : number(value, encoding, "byte").byteValue();
    }

    public static final short toShort(Object value, String encoding) throws SQLException {
        return value == null ? 0 : number(value, encoding, "short").shortValue();
    }

    public static final int toInt(Object value, String encoding) throws SQLException {
        return value == null ? 0 : number(value, encoding, "int").intValue();
    }

    public static final long toLong(Object value, String encoding) throws SQLException {
        return value == null ? 0 : number(value, encoding, "long").longValue();
    }

    public static final float toFloat(Object value, String encoding) throws SQLException {
        return value == null ? 0 : number(value, encoding, "float").floatValue();
    }

    public static final double toDouble(Object value, String encoding) throws SQLException {
        return value == null ? 0 : number(value, encoding, "double").doubleValue();
    }

    public static final Integer toInteger(Object value, String encoding) throws SQLException {
        return value == null || value instanceof Integer ? (Integer) value : Integer.valueOf(toInt(value, encoding));
    }

    public static final Integer toIntegerObject(Object value, String encoding) throws SQLException {
        return toInteger(value, encoding);
    }

    public static final Long toLongObject(Object value, String encoding) throws SQLException {
        return value == null || value instanceof Long ? (Long) value : Long.valueOf(toLong(value, encoding));
    }

    public static final Double toDoubleObject(Object value, String encoding) throws SQLException {
        return value == null || value instanceof Double ? (Double) value : Double.valueOf(toDouble(value, encoding));
    }

    public static final BigDecimal toBigDecimal(Object value, String encoding) throws SQLException {
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        Number n = number(value, encoding, "BigDecimal");
        if (n instanceof BigDecimal) {
            return (BigDecimal) n;
        }
        if (n instanceof Double || n instanceof Float) {
            return new BigDecimal(n.toString());
        }
        if (n instanceof BigInteger) {
            return new BigDecimal((BigInteger) n);
        }
        return BigDecimal.valueOf(n.longValue());
    }

    /** The value as a BigDecimal of the given scale, rounded half up. */
    public static final BigDecimal toBigDecimal(Object value, int scale, String encoding) throws SQLException {
        BigDecimal d = toBigDecimal(value, encoding);
        return d == null || scale < 0 ? d : d.setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    public static final BigDecimal toScaledBigDecimal(Object value, int scale, String encoding) throws SQLException {
        return toBigDecimal(value, scale, encoding);
    }

    /** The value as a decimal; a negative or absent scale leaves it unscaled. */
    public static final BigDecimal toDecimal(Object value, int scale, String encoding) throws SQLException {
        return toBigDecimal(value, scale, encoding);
    }

    public static final BigDecimal toDecimal(String text, String encoding) throws SQLException {
        if (text == null) {
            return null;
        }
        text = text.trim();
        if (text.length() == 0) {
            return null;
        }
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            throw SQLState.transferValueException(text, "BigDecimal");
        }
    }

    /** A sum's value rounded to its column's scale, keeping its type when it isn't a number. */
    public static final Object scaleTo(Object value, int scale, String encoding) throws SQLException {
        if (!(value instanceof Number)) {
            return value;
        }
        return toBigDecimal(value, scale, encoding);
    }

    /** A value that SUM, AVG and STD add: a number as it is, anything else as a decimal. */
    public static final Number convert(Object value, String encoding) throws SQLException {
        if (value == null || value instanceof Number) {
            return (Number) value;
        }
        return toBigDecimal(value, encoding);
    }

    public static final Character toCharacter(Object value) throws SQLException {
        if (value == null || value instanceof Character) {
            return (Character) value;
        }
        String s = text(value, null);
        return s.length() == 0 ? null : Character.valueOf(s.charAt(0));
    }

    public static final String toStringValue(Object value, String encoding) throws SQLException {
        if (value == null) {
            return null;
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 1e15) {
                return String.valueOf((long) d);
            }
        }
        return text(value, encoding);
    }

    public static final String toText(Object value, String encoding) throws SQLException {
        return toStringValue(value, encoding);
    }

    public static final byte[] toBytes(Object value, String encoding) throws SQLException {
        if (value == null || value instanceof byte[]) {
            return (byte[]) value;
        }
        if (value instanceof Blob) {
            Blob blob = (Blob) value;
            return blob.getBytes(1, (int) blob.length());
        }
        if (value instanceof Serializable && !(value instanceof String) && !(value instanceof Number)
                && !(value instanceof java.util.Date) && !(value instanceof Boolean)
                && !(value instanceof Character) && !(value instanceof char[])) {
            return serialize((Serializable) value, 256);
        }
        return BytesDecoder.encode(text(value, encoding), encoding);
    }

    public static final byte[] toBytes(String value, String encoding) {
        return value == null ? null : BytesDecoder.encode(value, encoding);
    }

    private static long millis(Object value, String to) throws SQLException {
        if (value instanceof java.util.Date) {
            return ((java.util.Date) value).getTime();
        }
        if (value instanceof Calendar) {
            return ((Calendar) value).getTimeInMillis();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String s = text(value, null).trim();
        try {
            return Timestamp.valueOf(s).getTime();
        } catch (IllegalArgumentException e) {
            try {
                return java.sql.Date.valueOf(s).getTime();
            } catch (IllegalArgumentException e2) {
                try {
                    return Time.valueOf(s).getTime();
                } catch (IllegalArgumentException e3) {
                    throw SQLState.transferValueException(value, to);
                }
            }
        }
    }

    public static final java.sql.Date toDate(Object value) throws SQLException {
        if (value == null || value instanceof java.sql.Date) {
            return (java.sql.Date) value;
        }
        return new java.sql.Date(millis(value, "Date"));
    }

    public static final Time toTime(Object value) throws SQLException {
        if (value == null || value instanceof Time) {
            return (Time) value;
        }
        return new Time(millis(value, "Time"));
    }

    public static final Timestamp toTimestamp(Object value) throws SQLException {
        if (value == null || value instanceof Timestamp) {
            return (Timestamp) value;
        }
        return new Timestamp(millis(value, "Timestamp"));
    }

    /** The value's local date and time fields read as in the calendar's time zone. */
    private static long inCalendar(long millis, Calendar cal) {
        if (cal == null) {
            return millis;
        }
        Calendar local = Calendar.getInstance();
        local.setTimeInMillis(millis);
        Calendar target = (Calendar) cal.clone();
        target.clear();
        target.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DATE),
                local.get(Calendar.HOUR_OF_DAY), local.get(Calendar.MINUTE), local.get(Calendar.SECOND));
        target.set(Calendar.MILLISECOND, local.get(Calendar.MILLISECOND));
        return target.getTimeInMillis();
    }

    public static final java.sql.Date toCalendarDate(Object value, Calendar cal) throws SQLException {
        return value == null ? null : new java.sql.Date(inCalendar(millis(value, "Date"), cal));
    }

    public static final Time toCalendarTime(Object value, Calendar cal) throws SQLException {
        return value == null ? null : new Time(inCalendar(millis(value, "Time"), cal));
    }

    public static final Timestamp toCalendarTimestamp(Object value, Calendar cal) throws SQLException {
        return value == null ? null : new Timestamp(inCalendar(millis(value, "Timestamp"), cal));
    }

    public static final Blob toBlob(Object value, String encoding) throws SQLException {
        if (value == null || value instanceof Blob) {
            return (Blob) value;
        }
        return new SerialBlob(value, encoding);
    }

    public static final Clob toClob(Object value, String encoding) throws SQLException {
        if (value == null || value instanceof Clob) {
            return (Clob) value;
        }
        return new StringClob(value, encoding);
    }

    public static final InputStream toBinaryStream(Object value, String encoding) throws SQLException {
        byte[] bytes = toBytes(value, encoding);
        return bytes == null ? null : new ByteArrayInputStream(bytes);
    }

    public static final InputStream toAsciiStream(Object value, String encoding) throws SQLException {
        String s = toStringValue(value, encoding);
        return s == null ? null : new ByteArrayInputStream(BytesDecoder.encode(s, "ISO8859_1"));
    }

    public static final InputStream toUnicodeStream(Object value, String encoding) throws SQLException {
        String s = toStringValue(value, encoding);
        return s == null ? null : new ByteArrayInputStream(BytesDecoder.encode(s, "UTF-16BE"));
    }

    public static final Reader toCharacterStream(Object value, String encoding) throws SQLException {
        if (value instanceof char[]) {
            return new CharArrayReader((char[]) value);
        }
        String s = toStringValue(value, encoding);
        return s == null ? null : new StringReader(s);
    }

    public static final URL toURL(Object value, String encoding) throws SQLException {
        if (value == null || value instanceof URL) {
            return (URL) value;
        }
        try {
            return new URL(toStringValue(value, encoding));
        } catch (MalformedURLException e) {
            throw SQLState.transferValueException(value, "URL");
        }
    }

    // ---- Java objects kept as bytes

    public static final byte[] serialize(Serializable value, int initialSize) throws SQLException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(initialSize);
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw SQLState.SQLException("Failed to serialize " + value.getClass().getName() + ": " + e, SQLState.C_Data_Exception);
        }
    }

    /** Bytes that hold a serialized Java object give that object; other bytes stay as they are. */
    public static final Object toJavaObject(byte[] bytes) {
        if (bytes == null || bytes.length < 4 || (bytes[0] & 0xFF) != 0xAC || (bytes[1] & 0xFF) != 0xED) {
            return bytes;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return bytes;
        }
    }

    public static final Object toObject(byte[] bytes) {
        return toJavaObject(bytes);
    }

    /** A column of a row a remote client asks for, in a form that travels: LOBs as their content. */
    public static final Object convertValue(Object row, int column, String encoding) throws SQLException {
        Object value = row instanceof Object[] ? ((Object[]) row)[column] : row;
        if (value instanceof Blob) {
            return toBytes(value, encoding);
        }
        if (value instanceof Clob) {
            return text(value, encoding);
        }
        return value;
    }

    // ---- fixed-width fields of temporary rows

    /**
     * Writes a value into buffer[offset, offset + length) in the form readValue gives back for the
     * same SQL type: a null flag byte, then numbers in eight bytes, text and bytes cut or padded to
     * the field, dates as their milliseconds.
     */
    public static final void writeValue(int sqlType, Object value, byte[] buffer, int offset, int length,
            String encoding) throws SQLException {
        Arrays.fill(buffer, offset, offset + length, (byte) 0);
        if (value == null) {
            return;
        }
        buffer[offset] = 1;
        int at = offset + 1;
        int room = length - 1;
        switch (sqlType) {
            case Types.BIT:
            case Types.BOOLEAN:
                buffer[at] = (byte) (toBoolean(value) ? 1 : 0);
                break;
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
                ByteUtil.writeNumber(toLong(value, encoding), buffer, at, Math.min(8, room));
                break;
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                ByteUtil.writeNumber(Double.doubleToLongBits(toDouble(value, encoding)), buffer, at, Math.min(8, room));
                break;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                ByteUtil.writeNumber(millis(value, "Timestamp"), buffer, at, Math.min(8, room));
                break;
            case Types.NUMERIC:
            case Types.DECIMAL:
            default: {
                byte[] bytes = sqlType == Types.NUMERIC || sqlType == Types.DECIMAL
                        ? BytesDecoder.encode(toBigDecimal(value, encoding).toString(), null)
                        : toBytes(value, encoding);
                int n = Math.min(bytes.length, room - 2);
                ByteUtil.writeNumber(n, buffer, at, 2);
                System.arraycopy(bytes, 0, buffer, at + 2, n);
                break;
            }
        }
    }

    /** writeValue for a field whose scale the layout keeps beside its type. */
    public static final void writeValue(int sqlType, int scale, Object value, byte[] buffer, int offset, int length,
            String encoding) throws SQLException {
        if (scale > 0 && (sqlType == Types.NUMERIC || sqlType == Types.DECIMAL) && value != null) {
            value = toBigDecimal(value, scale, encoding);
        }
        writeValue(sqlType, value, buffer, offset, length, encoding);
    }

    public static final Object readValue(int sqlType, byte[] buffer, int offset, int length, String encoding)
            throws SQLException {
        if (buffer[offset] == 0) {
            return null;
        }
        int at = offset + 1;
        int room = length - 1;
        switch (sqlType) {
            case Types.BIT:
            case Types.BOOLEAN:
                return Boolean.valueOf(buffer[at] != 0);
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return Integer.valueOf((int) ByteUtil.readLong(buffer, at, Math.min(8, room)));
            case Types.BIGINT:
                return Long.valueOf(ByteUtil.readLong(buffer, at, Math.min(8, room)));
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                return Double.valueOf(Double.longBitsToDouble(ByteUtil.readLong(buffer, at, Math.min(8, room))));
            case Types.DATE:
                return new java.sql.Date(ByteUtil.readLong(buffer, at, Math.min(8, room)));
            case Types.TIME:
                return new Time(ByteUtil.readLong(buffer, at, Math.min(8, room)));
            case Types.TIMESTAMP:
                return new Timestamp(ByteUtil.readLong(buffer, at, Math.min(8, room)));
            default: {
                int n = ByteUtil.readInt(buffer, at, 2);
                if (sqlType == Types.NUMERIC || sqlType == Types.DECIMAL) {
                    return new BigDecimal(BytesDecoder.decode(buffer, at + 2, n, null));
                }
                if (sqlType == Types.BINARY || sqlType == Types.VARBINARY || sqlType == Types.LONGVARBINARY
                        || sqlType == Types.BLOB) {
                    return ArrayUtil.subArray(buffer, at + 2, n);
                }
                return BytesDecoder.decode(buffer, at + 2, n, encoding);
            }
        }
    }
}
