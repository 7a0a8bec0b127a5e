package com.dorlafen.sql;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ValueUtil;

/**
 * Turns a parameter or column value into the large-object form a JDBC call asks for: a Blob or
 * Clob (the JDK's serial ones for plain values), a URL, or the bytes or characters stored for a
 * BLOB or CLOB parameter. A null value stays null.
 */
public final class LobConverter {
    private LobConverter() {
    }

    public static Clob toClob(Object value, String encoding) throws SQLException {
        if (value == null || value instanceof Clob) {
            return (Clob) value;
        }
        return new SerialClob(ValueUtil.toChars(value, encoding));
    }

    public static Blob toBlob(Object value, String encoding) throws SQLException {
        if (value == null || value instanceof Blob) {
            return (Blob) value;
        }
        return new SerialBlob(ValueUtil.toBytes(value, encoding));
    }

    public static java.net.URL toURL(Object value, String encoding) throws SQLException {
        if (value == null || value instanceof java.net.URL) {
            return (java.net.URL) value;
        }
        String s = ValueUtil.toText(value, encoding);
        try {
            return new java.net.URL(s);
        } catch (java.net.MalformedURLException e) {
            throw ExceptionFactory.create("Not a URL: " + s, 139264);
        }
    }

    /** The bytes a BLOB parameter stores for the value. */
    public static byte[] toBlobValue(Object value, String encoding) throws SQLException {
        return ValueUtil.toBytes(value, encoding);
    }

    /** The characters a CLOB parameter stores for the value. */
    public static char[] toClobValue(Object value, String encoding) throws SQLException {
        return ValueUtil.toChars(value, encoding);
    }
}
