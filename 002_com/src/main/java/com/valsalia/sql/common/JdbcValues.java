package com.valsalia.sql.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/** What the JDBC 4 members of the drivers' objects share: streams read whole, values converted to a class. */
public final class JdbcValues {
    private JdbcValues() {
    }

    /** The stream's bytes, up to length of them (all when length is negative). */
    public static byte[] readBytes(InputStream in, long length) throws SQLException {
        if (in == null)
            return null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            long left = length < 0 ? Long.MAX_VALUE : length;
            int n;
            while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
                out.write(buf, 0, n);
                left -= n;
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new SQLException("Failed to read the stream: " + e, "22000", e);
        }
    }

    /** The reader's text, up to length characters (all when length is negative). */
    public static String readText(Reader in, long length) throws SQLException {
        if (in == null)
            return null;
        try {
            StringWriter out = new StringWriter();
            char[] buf = new char[4096];
            long left = length < 0 ? Long.MAX_VALUE : length;
            int n;
            while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
                out.write(buf, 0, n);
                left -= n;
            }
            return out.toString();
        } catch (IOException e) {
            throw new SQLException("Failed to read the stream: " + e, "22000", e);
        }
    }

    /** An ASCII stream's text. */
    public static String readAscii(InputStream in, long length) throws SQLException {
        byte[] b = readBytes(in, length);
        return b == null ? null : new String(b, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    /**
     * The value as the class asks: itself when it is one already, else converted for the
     * number, text, date and boolean classes the getters give.
     */
    public static <T> T convert(Object value, Class<T> type) throws SQLException {
        if (type == null)
            throw new SQLException("No class to convert to.");
        if (value == null || type.isInstance(value))
            return type.cast(value);
        Object v;
        if (type == String.class)
            v = value.toString();
        else if (type == Integer.class)
            v = value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
        else if (type == Long.class)
            v = value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
        else if (type == Short.class)
            v = value instanceof Number ? ((Number) value).shortValue() : Short.valueOf(value.toString().trim());
        else if (type == Byte.class)
            v = value instanceof Number ? ((Number) value).byteValue() : Byte.valueOf(value.toString().trim());
        else if (type == Double.class)
            v = value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(value.toString().trim());
        else if (type == Float.class)
            v = value instanceof Number ? ((Number) value).floatValue() : Float.valueOf(value.toString().trim());
        else if (type == BigDecimal.class)
            v = new BigDecimal(value.toString().trim());
        else if (type == Boolean.class)
            v = value instanceof Number ? ((Number) value).intValue() != 0 : Boolean.valueOf(value.toString().trim());
        else if (type == java.sql.Date.class && value instanceof java.util.Date)
            v = new java.sql.Date(((java.util.Date) value).getTime());
        else if (type == java.sql.Timestamp.class && value instanceof java.util.Date)
            v = new java.sql.Timestamp(((java.util.Date) value).getTime());
        else if (type == java.sql.Time.class && value instanceof java.util.Date)
            v = new java.sql.Time(((java.util.Date) value).getTime());
        else if (type == java.time.LocalDate.class && value instanceof java.sql.Date)
            v = ((java.sql.Date) value).toLocalDate();
        else if (type == java.time.LocalDateTime.class && value instanceof java.sql.Timestamp)
            v = ((java.sql.Timestamp) value).toLocalDateTime();
        else if (type == java.time.LocalTime.class && value instanceof java.sql.Time)
            v = ((java.sql.Time) value).toLocalTime();
        else
            throw new SQLFeatureNotSupportedException("Can't convert " + value.getClass().getName() + " to " + type.getName());
        return type.cast(v);
    }
}
