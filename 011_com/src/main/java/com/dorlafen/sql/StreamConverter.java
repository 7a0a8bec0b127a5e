package com.dorlafen.sql;

import com.dorlafen.global.ErrorUtil;
import com.dorlafen.global.ValueConverter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Types;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

/**
 * Column values as the stream, LOB and URL kinds JDBC getters return, and the type facts
 * ResultSetMetaData reports.
 */
public final class StreamConverter {
    private StreamConverter() {
    }

    public static InputStream toAsciiStream(Object value, String charset) {
        String s = ValueConverter.toStringValue(value, charset);
        return s == null ? null : new ByteArrayInputStream(s.getBytes(StandardCharsets.US_ASCII));
    }

    public static InputStream toUnicodeStream(Object value, String charset) {
        String s = ValueConverter.toStringValue(value, charset);
        return s == null ? null : new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_16BE));
    }

    public static Reader toCharacterStream(Object value, String charset) {
        String s = ValueConverter.toStringValue(value, charset);
        return s == null ? null : new StringReader(s);
    }

    public static Blob toBlob(Object value, String charset) throws SQLException {
        byte[] b = ValueConverter.toBytes(value, charset);
        return b == null ? null : new SerialBlob(b);
    }

    public static Clob toClob(Object value, String charset) throws SQLException {
        String s = ValueConverter.toStringValue(value, charset);
        return s == null ? null : new SerialClob(s.toCharArray());
    }

    public static URL toURL(Object value, String charset) throws SQLException {
        String s = ValueConverter.toStringValue(value, charset);
        if (s == null) {
            return null;
        }
        try {
            return new URL(s.trim());
        } catch (MalformedURLException e) {
            throw ErrorUtil.create("Not a URL: " + s, e, 0x22018);
        }
    }

    /** The java.sql.Types code of a value by its Java class. */
    public static int getSqlType(Object value) {
        if (value == null) {
            return Types.NULL;
        }
        if (value instanceof String || value instanceof char[]) {
            return Types.VARCHAR;
        }
        if (value instanceof byte[]) {
            return Types.VARBINARY;
        }
        if (value instanceof Boolean) {
            return Types.BOOLEAN;
        }
        if (value instanceof Short || value instanceof Byte) {
            return Types.SMALLINT;
        }
        if (value instanceof Integer) {
            return Types.INTEGER;
        }
        if (value instanceof Long) {
            return Types.BIGINT;
        }
        if (value instanceof Float) {
            return Types.REAL;
        }
        if (value instanceof Double) {
            return Types.DOUBLE;
        }
        if (value instanceof BigDecimal) {
            return Types.DECIMAL;
        }
        if (value instanceof java.sql.Date) {
            return Types.DATE;
        }
        if (value instanceof java.sql.Time) {
            return Types.TIME;
        }
        if (value instanceof java.util.Date) {
            return Types.TIMESTAMP;
        }
        return Types.JAVA_OBJECT;
    }

    /** The SQL type name of a value by its Java class. */
    public static String getTypeName(Object value) {
        return AbstractColumn.typeName(getSqlType(value));
    }

    public static boolean isSignedType(int type) {
        switch (type) {
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.NUMERIC:
            case Types.DECIMAL:
            case 1112:
                return true;
            default:
                return false;
        }
    }

    /** Decimal digits of a numeric type, or the column size of other types. */
    public static int precision(int type, AbstractColumn column) {
        switch (type) {
            case Types.TINYINT:
            case 1116:
                return 3;
            case Types.SMALLINT:
                return 5;
            case Types.INTEGER:
            case 1118:
                return 10;
            case Types.BIGINT:
            case 1112:
                return 19;
            case Types.REAL:
                return 7;
            case Types.FLOAT:
            case Types.DOUBLE:
                return 15;
            case Types.NUMERIC:
            case Types.DECIMAL:
                return column.getPrecision() > 0 ? column.getPrecision() : column.getColumnSize();
            case Types.TIMESTAMP:
                return 19;
            default:
                return column.getColumnSize();
        }
    }

    public static int scale(int type, AbstractColumn column) {
        switch (type) {
            case 1112:
                return 4;
            case Types.NUMERIC:
            case Types.DECIMAL:
                return column.getScale();
            default:
                return 0;
        }
    }
}
