package com.valsalia.sql.remote;

import com.valsalia.collect.ErrorFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.URL;
import java.rmi.RemoteException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Client-side PreparedStatement that forwards each call to a RemoteDataAccess over RMI. Streams,
 * readers and large objects are read here and sent as their bytes or text.
 */
public class RemotePreparedStatement extends RemoteStatement2 implements PreparedStatement {
    public RemotePreparedStatement(RemoteConnection connection, RemoteDataAccess remoteStatement) {
        super(connection, remoteStatement);
    }

    private RemoteDataAccess remote() {
        return (RemoteDataAccess) remoteStatement;
    }

    private static byte[] readBytes(InputStream in, long length) throws SQLException {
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
            throw ErrorFactory.create("Failed to read the stream: " + e, e, 0x22000);
        }
    }

    private static String readText(Reader in, long length) throws SQLException {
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
            throw ErrorFactory.create("Failed to read the stream: " + e, e, 0x22000);
        }
    }

    public ResultSet executeQuery() throws SQLException {
        checkOpen();
        try {
            return wrap(remote().executeQuery());
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public int executeUpdate() throws SQLException {
        checkOpen();
        try {
            return remote().executeUpdate();
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public boolean execute() throws SQLException {
        checkOpen();
        try {
            return remote().execute();
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public void addBatch() throws SQLException {
        try {
            remote().addBatch();
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public void clearParameters() throws SQLException {
        try {
            remote().clearParameters();
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        try {
            RemoteResultSetMetaData md = remote().getMetaData();
            return md == null ? null : new RemoteResultSetMetaData2(md);
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public ParameterMetaData getParameterMetaData() throws SQLException {
        throw new SQLFeatureNotSupportedException("Parameter metadata isn't served over RMI.");
    }

    public void setNull(int i, int sqlType) throws SQLException {
        try {
            remote().setNull(i, sqlType);
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public void setNull(int i, int sqlType, String typeName) throws SQLException {
        try {
            remote().setNull(i, sqlType, typeName);
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public void setBoolean(int i, boolean x) throws SQLException {
        try {
            remote().setBoolean(i, x);
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public void setByte(int i, byte x) throws SQLException {
        try {
            remote().setByte(i, x);
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public void setShort(int i, short x) throws SQLException {
        try {
            remote().setShort(i, x);
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public void setInt(int i, int x) throws SQLException {
        try {
            remote().setInt(i, x);
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public void setLong(int i, long x) throws SQLException {
        try {
            remote().setLong(i, x);
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public void setFloat(int i, float x) throws SQLException {
        try {
            remote().setFloat(i, x);
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public void setDouble(int i, double x) throws SQLException {
        try {
            remote().setDouble(i, x);
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public void setBigDecimal(int i, BigDecimal x) throws SQLException {
        try {
            remote().setBigDecimal(i, x);
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public void setString(int i, String x) throws SQLException {
        try {
            remote().setString(i, x);
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public void setBytes(int i, byte[] x) throws SQLException {
        try {
            remote().setBytes(i, x);
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public void setDate(int i, Date x) throws SQLException {
        try {
            remote().setDate(i, x);
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public void setTime(int i, Time x) throws SQLException {
        try {
            remote().setTime(i, x);
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public void setTimestamp(int i, Timestamp x) throws SQLException {
        try {
            remote().setTimestamp(i, x);
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public void setDate(int i, Date x, Calendar cal) throws SQLException {
        try {
            remote().setDate(i, x, cal);
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public void setTime(int i, Time x, Calendar cal) throws SQLException {
        try {
            remote().setTime(i, x, cal);
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public void setTimestamp(int i, Timestamp x, Calendar cal) throws SQLException {
        try {
            remote().setTimestamp(i, x, cal);
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public void setObject(int i, Object x) throws SQLException {
        try {
            remote().setObject(i, x);
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public void setObject(int i, Object x, int sqlType) throws SQLException {
        try {
            remote().setObject(i, x, sqlType);
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public void setObject(int i, Object x, int sqlType, int scale) throws SQLException {
        try {
            remote().setObject(i, x, sqlType, scale);
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public void setURL(int i, URL x) throws SQLException {
        try {
            remote().setURL(i, x);
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public void setAsciiStream(int i, InputStream x, int length) throws SQLException {
        byte[] b = readBytes(x, length);
        setString(i, b == null ? null : new String(b, java.nio.charset.StandardCharsets.ISO_8859_1));
    }

    public void setAsciiStream(int i, InputStream x, long length) throws SQLException {
        setAsciiStream(i, x, (int) Math.min(length, Integer.MAX_VALUE));
    }

    public void setAsciiStream(int i, InputStream x) throws SQLException {
        setAsciiStream(i, x, -1);
    }

    /** @deprecated as in PreparedStatement */
    public void setUnicodeStream(int i, InputStream x, int length) throws SQLException {
        byte[] b = readBytes(x, length);
        setString(i, b == null ? null : new String(b, java.nio.charset.StandardCharsets.UTF_8));
    }

    public void setBinaryStream(int i, InputStream x, int length) throws SQLException {
        setBytes(i, readBytes(x, length));
    }

    public void setBinaryStream(int i, InputStream x, long length) throws SQLException {
        setBytes(i, readBytes(x, length));
    }

    public void setBinaryStream(int i, InputStream x) throws SQLException {
        setBytes(i, readBytes(x, -1));
    }

    public void setCharacterStream(int i, Reader x, int length) throws SQLException {
        setString(i, readText(x, length));
    }

    public void setCharacterStream(int i, Reader x, long length) throws SQLException {
        setString(i, readText(x, length));
    }

    public void setCharacterStream(int i, Reader x) throws SQLException {
        setString(i, readText(x, -1));
    }

    public void setNCharacterStream(int i, Reader x, long length) throws SQLException {
        setString(i, readText(x, length));
    }

    public void setNCharacterStream(int i, Reader x) throws SQLException {
        setString(i, readText(x, -1));
    }

    public void setNString(int i, String x) throws SQLException {
        setString(i, x);
    }

    public void setBlob(int i, Blob x) throws SQLException {
        setBytes(i, x == null ? null : x.getBytes(1, (int) x.length()));
    }

    public void setBlob(int i, InputStream x, long length) throws SQLException {
        setBytes(i, readBytes(x, length));
    }

    public void setBlob(int i, InputStream x) throws SQLException {
        setBytes(i, readBytes(x, -1));
    }

    public void setClob(int i, Clob x) throws SQLException {
        setString(i, x == null ? null : x.getSubString(1, (int) x.length()));
    }

    public void setClob(int i, Reader x, long length) throws SQLException {
        setString(i, readText(x, length));
    }

    public void setClob(int i, Reader x) throws SQLException {
        setString(i, readText(x, -1));
    }

    public void setNClob(int i, NClob x) throws SQLException {
        setClob(i, x);
    }

    public void setNClob(int i, Reader x, long length) throws SQLException {
        setString(i, readText(x, length));
    }

    public void setNClob(int i, Reader x) throws SQLException {
        setString(i, readText(x, -1));
    }

    public void setArray(int i, Array x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Array parameters aren't sent over RMI.");
    }

    public void setRef(int i, Ref x) throws SQLException {
        throw new SQLFeatureNotSupportedException("Ref parameters aren't sent over RMI.");
    }

    public void setRowId(int i, RowId x) throws SQLException {
        throw new SQLFeatureNotSupportedException("RowId parameters aren't sent over RMI.");
    }

    public void setSQLXML(int i, SQLXML x) throws SQLException {
        throw new SQLFeatureNotSupportedException("SQLXML parameters aren't sent over RMI.");
    }
}
