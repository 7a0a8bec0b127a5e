package com.valsalia.global;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * What the JDBC 4 members of the drivers' statements and result sets share: reading a stream of
 * unknown length to its end, and giving a value as the class a caller asks for.
 */
public final class JdbcStreams {
    private JdbcStreams() {
    }

    public static byte[] readAll(InputStream in) throws SQLException {
        if (in == null)
            return null;
        try {
            return in.readAllBytes();
        } catch (IOException e) {
            throw SQLState.SQLException(e.toString(), 393216);
        }
    }

    public static String readAll(Reader in) throws SQLException {
        if (in == null)
            return null;
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4096];
        try {
            for (int n; (n = in.read(buf)) > 0;)
                sb.append(buf, 0, n);
        } catch (IOException e) {
            throw SQLState.SQLException(e.toString(), 393216);
        }
        return sb.toString();
    }

    /** The value as an object of type, through the drivers' value conversions. */
    public static <T> T convert(Object value, Class<T> type) throws SQLException {
        if (value == null || type.isInstance(value))
            return type.cast(value);
        Object v;
        if (type == String.class)
            v = ValueConverter.asString(value, null);
        else if (type == Integer.class)
            v = ValueConverter.toIntegerObject(value, null);
        else if (type == Long.class)
            v = ValueConverter.toLongObject(value, null);
        else if (type == Double.class)
            v = ValueConverter.toDoubleObject(value, null);
        else if (type == Float.class)
            v = ValueConverter.toFloatObject(value, null);
        else if (type == BigDecimal.class)
            v = ValueConverter.toBigDecimal(value, null);
        else if (type == Boolean.class)
            v = Boolean.valueOf(ValueConverter.toBoolean(value));
        else if (type == java.sql.Date.class)
            v = ValueConverter.toDate(value, null);
        else if (type == java.sql.Time.class)
            v = ValueConverter.toTime(value, null);
        else if (type == java.sql.Timestamp.class)
            v = ValueConverter.toTimestamp(value, null);
        else if (type == byte[].class)
            v = ValueConverter.toBytes(value, null);
        else
            throw SQLState.transferValueException(value, type.getName());
        return type.cast(v);
    }
}
