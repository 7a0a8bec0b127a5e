package com.dorlafen.msg.base;

import com.dorlafen.global.ErrorUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.NClob;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;

/**
 * Base of the result sets that can travel as messages between a client and the driver's server:
 * the JDBC 4 methods, answered through the getters and updaters every result set has. The
 * national-character methods use the plain ones, since text is held as Java strings.
 */
public abstract class MsgBase implements ResultSet {

    public int getHoldability() throws SQLException {
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        Object v;
        if (type == String.class) {
            v = getString(columnIndex);
        } else if (type == Integer.class) {
            v = getInt(columnIndex);
        } else if (type == Long.class) {
            v = getLong(columnIndex);
        } else if (type == Short.class) {
            v = getShort(columnIndex);
        } else if (type == Byte.class) {
            v = getByte(columnIndex);
        } else if (type == Boolean.class) {
            v = getBoolean(columnIndex);
        } else if (type == Double.class) {
            v = getDouble(columnIndex);
        } else if (type == Float.class) {
            v = getFloat(columnIndex);
        } else if (type == BigDecimal.class) {
            v = getBigDecimal(columnIndex);
        } else if (type == java.sql.Date.class) {
            v = getDate(columnIndex);
        } else if (type == java.sql.Time.class) {
            v = getTime(columnIndex);
        } else if (type == java.sql.Timestamp.class) {
            v = getTimestamp(columnIndex);
        } else if (type == byte[].class) {
            v = getBytes(columnIndex);
        } else {
            v = getObject(columnIndex);
        }
        if (wasNull()) {
            return null;
        }
        if (v != null && !type.isInstance(v)) {
            throw ErrorUtil.create("Can't convert column " + columnIndex + " to " + type.getName(), 0x22018);
        }
        return type.cast(v);
    }

    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        return getObject(findColumn(columnLabel), type);
    }

    public RowId getRowId(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("The driver keeps no ROWID values");
    }

    public RowId getRowId(String columnLabel) throws SQLException {
        return getRowId(findColumn(columnLabel));
    }

    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        throw new SQLFeatureNotSupportedException("The driver keeps no ROWID values");
    }

    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        updateRowId(findColumn(columnLabel), x);
    }

    public String getNString(int columnIndex) throws SQLException {
        return getString(columnIndex);
    }

    public String getNString(String columnLabel) throws SQLException {
        return getString(columnLabel);
    }

    public void updateNString(int columnIndex, String value) throws SQLException {
        updateString(columnIndex, value);
    }

    public void updateNString(String columnLabel, String value) throws SQLException {
        updateString(columnLabel, value);
    }

    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        return getCharacterStream(columnIndex);
    }

    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        return getCharacterStream(columnLabel);
    }

    public NClob getNClob(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("Use getClob: the driver has no NCLOB values");
    }

    public NClob getNClob(String columnLabel) throws SQLException {
        return getNClob(findColumn(columnLabel));
    }

    public void updateNClob(int columnIndex, NClob value) throws SQLException {
        updateClob(columnIndex, value);
    }

    public void updateNClob(String columnLabel, NClob value) throws SQLException {
        updateClob(columnLabel, value);
    }

    public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
        updateString(columnIndex, read(reader, length));
    }

    public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
        updateString(columnLabel, read(reader, length));
    }

    public void updateNClob(int columnIndex, Reader reader) throws SQLException {
        updateString(columnIndex, read(reader, -1));
    }

    public void updateNClob(String columnLabel, Reader reader) throws SQLException {
        updateString(columnLabel, read(reader, -1));
    }

    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("The driver has no SQLXML values");
    }

    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        return getSQLXML(findColumn(columnLabel));
    }

    public void updateSQLXML(int columnIndex, SQLXML xml) throws SQLException {
        throw new SQLFeatureNotSupportedException("The driver has no SQLXML values");
    }

    public void updateSQLXML(String columnLabel, SQLXML xml) throws SQLException {
        updateSQLXML(findColumn(columnLabel), xml);
    }

    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        updateString(columnIndex, read(x, length));
    }

    public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        updateString(columnLabel, read(x, length));
    }

    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
        updateString(columnIndex, read(x, -1));
    }

    public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {
        updateString(columnLabel, read(x, -1));
    }

    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        updateString(columnIndex, read(x, length));
    }

    public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        updateString(columnLabel, read(x, length));
    }

    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
        updateString(columnIndex, read(x, -1));
    }

    public void updateCharacterStream(String columnLabel, Reader x) throws SQLException {
        updateString(columnLabel, read(x, -1));
    }

    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
        updateString(columnIndex, read(reader, length));
    }

    public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
        updateString(columnLabel, read(reader, length));
    }

    public void updateClob(int columnIndex, Reader reader) throws SQLException {
        updateString(columnIndex, read(reader, -1));
    }

    public void updateClob(String columnLabel, Reader reader) throws SQLException {
        updateString(columnLabel, read(reader, -1));
    }

    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        byte[] bytes = read(x, length);
        updateString(columnIndex, bytes == null ? null : new String(bytes, java.nio.charset.StandardCharsets.US_ASCII));
    }

    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
        updateAsciiStream(findColumn(columnLabel), x, length);
    }

    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        updateAsciiStream(columnIndex, x, -1L);
    }

    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        updateAsciiStream(findColumn(columnLabel), x, -1L);
    }

    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        updateBytes(columnIndex, read(x, length));
    }

    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
        updateBytes(columnLabel, read(x, length));
    }

    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        updateBytes(columnIndex, read(x, -1));
    }

    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
        updateBytes(columnLabel, read(x, -1));
    }

    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
        updateBytes(columnIndex, read(x, length));
    }

    public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException {
        updateBytes(columnLabel, read(x, length));
    }

    public void updateBlob(int columnIndex, InputStream x) throws SQLException {
        updateBytes(columnIndex, read(x, -1));
    }

    public void updateBlob(String columnLabel, InputStream x) throws SQLException {
        updateBytes(columnLabel, read(x, -1));
    }

    /** Up to length chars of the reader, or all of it for a negative length. */
    private static String read(Reader reader, long length) throws SQLException {
        if (reader == null) {
            return null;
        }
        StringWriter out = new StringWriter();
        char[] buf = new char[4096];
        try {
            long left = length < 0 ? Long.MAX_VALUE : length;
            int n;
            while (left > 0 && (n = reader.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
                out.write(buf, 0, n);
                left -= n;
            }
        } catch (IOException e) {
            throw ErrorUtil.create(e.toString(), e, 0x22000);
        }
        return out.toString();
    }

    private static byte[] read(InputStream in, long length) throws SQLException {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try {
            long left = length < 0 ? Long.MAX_VALUE : length;
            int n;
            while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
                out.write(buf, 0, n);
                left -= n;
            }
        } catch (IOException e) {
            throw ErrorUtil.create(e.toString(), e, 0x22000);
        }
        return out.toByteArray();
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw ErrorUtil.create(getClass().getName() + " isn't a " + iface.getName(), 0x22023);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
