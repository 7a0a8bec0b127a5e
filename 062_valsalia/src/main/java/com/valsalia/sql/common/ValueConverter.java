package com.valsalia.sql.common;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Types;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

import com.valsalia.global.ErrorFactory;

/**
 * A column value read as the stream, LOB, URL or type that a ResultSet getter asks for; the
 * column name goes into the error when the value can't be read so. Written from
 * AbstractResultSet; the LOBs are the JDK's serial ones.
 */
public final class ValueConverter {

    private ValueConverter() {
    }

    /** The java.sql.Types code of a value, or of the column a descriptor stands for. */
    public static int getSqlType(Object value) {
        if (value instanceof ColumnMeta)
            return ((ColumnMeta) value).size();
        return ObjectSize.sizeOf(value);
    }

    public static String getTypeName(Object value) {
        return TypeNames.nameOf(getSqlType(value));
    }

    /** Whether values of a java.sql.Types code may be negative, as ParameterMetaData.isSigned asks. */
    public static boolean isSigned(int sqlType) {
        switch (sqlType) {
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
        case Types.BIGINT:
        case Types.REAL:
        case Types.FLOAT:
        case Types.DOUBLE:
        case Types.NUMERIC:
        case Types.DECIMAL:
            return true;
        default:
            return false;
        }
    }

    /** The precision a type's descriptor gives, 0 where there is none. */
    public static int precisionOf(int sqlType, ColumnMeta meta) {
        return meta == null ? 0 : meta.getPrecision();
    }

    /** The scale a type's descriptor gives, 0 where there is none. */
    public static int scaleOf(int sqlType, ColumnMeta meta) {
        return meta == null ? 0 : meta.getScale();
    }

    /** The Java class that getObject gives for a java.sql.Types code. */
    public static String classNameOf(int sqlType) {
        switch (sqlType) {
        case Types.BIT:
        case Types.BOOLEAN:
            return "java.lang.Boolean";
        case Types.TINYINT:
            return "java.lang.Byte";
        case Types.SMALLINT:
            return "java.lang.Short";
        case Types.INTEGER:
            return "java.lang.Integer";
        case Types.BIGINT:
            return "java.lang.Long";
        case Types.REAL:
            return "java.lang.Float";
        case Types.FLOAT:
        case Types.DOUBLE:
            return "java.lang.Double";
        case Types.NUMERIC:
        case Types.DECIMAL:
            return "java.math.BigDecimal";
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
            return "java.lang.String";
        case Types.DATE:
            return "java.sql.Date";
        case Types.TIME:
            return "java.sql.Time";
        case Types.TIMESTAMP:
            return "java.sql.Timestamp";
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
            return "[B";
        case Types.BLOB:
            return "java.sql.Blob";
        case Types.CLOB:
            return "java.sql.Clob";
        default:
            return "java.lang.Object";
        }
    }

    private static String textOf(Object value, String columnName) throws SQLException {
        if (value instanceof Clob) {
            Clob clob = (Clob) value;
            return clob.getSubString(1, (int) clob.length());
        }
        if (value instanceof char[])
            return new String((char[]) value);
        return value.toString();
    }

    private static SQLException cannotRead(Object value, String kind, String columnName) {
        return ErrorFactory.createException("Failed to get " + kind + " from column " + columnName + ": "
                + value.getClass().getName(), 139264);
    }

    /** The value as two-byte Unicode characters, high byte first. */
    public static InputStream toUnicodeStream(Object value, String columnName) throws SQLException {
        if (value == null)
            return null;
        if (value instanceof byte[])
            return new ByteArrayInputStream((byte[]) value);
        return new ByteArrayInputStream(textOf(value, columnName).getBytes(StandardCharsets.UTF_16BE));
    }

    public static InputStream toAsciiStream(Object value, String columnName) throws SQLException {
        if (value == null)
            return null;
        if (value instanceof byte[])
            return new ByteArrayInputStream((byte[]) value);
        if (value instanceof Blob)
            return ((Blob) value).getBinaryStream();
        if (value instanceof Clob)
            return ((Clob) value).getAsciiStream();
        return new ByteArrayInputStream(textOf(value, columnName).getBytes(StandardCharsets.US_ASCII));
    }

    public static Reader toCharacterStream(Object value, String columnName) throws SQLException {
        if (value == null)
            return null;
        if (value instanceof Clob)
            return ((Clob) value).getCharacterStream();
        if (value instanceof byte[] || value instanceof Blob)
            throw cannotRead(value, "a character stream", columnName);
        return new StringReader(textOf(value, columnName));
    }

    public static Blob toBlob(Object value, String columnName) throws SQLException {
        if (value == null || value instanceof Blob)
            return (Blob) value;
        if (value instanceof byte[])
            return new SerialBlob((byte[]) value);
        throw cannotRead(value, "a Blob", columnName);
    }

    public static Clob toClob(Object value, String columnName) throws SQLException {
        if (value == null || value instanceof Clob)
            return (Clob) value;
        if (value instanceof byte[] || value instanceof Blob)
            throw cannotRead(value, "a Clob", columnName);
        return new SerialClob(textOf(value, columnName).toCharArray());
    }

    public static URL toURL(Object value, String columnName) throws SQLException {
        if (value == null || value instanceof URL)
            return (URL) value;
        try {
            return new URL(textOf(value, columnName));
        } catch (MalformedURLException e) {
            throw ErrorFactory.createException(e, 139264);
        }
    }
}
