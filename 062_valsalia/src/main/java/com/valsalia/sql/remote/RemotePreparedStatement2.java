package com.valsalia.sql.remote;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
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

/**
 * A prepared statement of a RemoteConnection2 (missing from the first commit, written from
 * RemoteConnectionAgent.prepareStatement): the parameters are kept here and sent with
 * setParameters (20485) before each execution of the server's statement; code is the statement's
 * type as the server prepared it.
 */
public class RemotePreparedStatement2 extends RemoteStatementImpl implements PreparedStatement {
    protected final int code;
    protected final Object metaData;
    private Object[] values = new Object[0];
    private boolean[] isNulls = new boolean[0];

    protected RemotePreparedStatement2(RemoteConnectionAgent agent, RemoteConnection2 connection, int resultSetType,
            int resultSetConcurrency, int resultSetHoldability, int code, Object metaData) {
        super(agent, connection, resultSetType, resultSetConcurrency, resultSetHoldability);
        this.code = code;
        this.metaData = metaData;
    }

    protected void set(int parameterIndex, Object x) throws SQLException {
        ensureOpen();
        if (parameterIndex < 1)
            throw new SQLException("Invalid parameter index " + parameterIndex, "S1093");
        if (parameterIndex > values.length) {
            values = java.util.Arrays.copyOf(values, parameterIndex);
            isNulls = java.util.Arrays.copyOf(isNulls, parameterIndex);
        }
        values[parameterIndex - 1] = x;
        isNulls[parameterIndex - 1] = x == null;
    }

    private static byte[] bytes(InputStream in, long length) throws SQLException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (length < 0 || out.size() < length) && (n = in.read(buffer, 0,
                    (int) (length < 0 ? buffer.length : Math.min(buffer.length, length - out.size())))) > 0;)
                out.write(buffer, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            throw new SQLException(e.getMessage(), "S1000", e);
        }
    }

    private static String text(Reader in, long length) throws SQLException {
        try {
            StringBuilder out = new StringBuilder();
            char[] buffer = new char[4096];
            for (int n; (length < 0 || out.length() < length) && (n = in.read(buffer, 0,
                    (int) (length < 0 ? buffer.length : Math.min(buffer.length, length - out.length())))) > 0;)
                out.append(buffer, 0, n);
            return out.toString();
        } catch (IOException e) {
            throw new SQLException(e.getMessage(), "S1000", e);
        }
    }

    /** Runs a method of the server's statement after sending it the parameters. */
    protected Object runPrepared(String methodName) throws SQLException {
        ensureOpen();
        agent.setParameters(isNulls, values);
        return run(methodName, null);
    }

    public ResultSet executeQuery() throws SQLException {
        runPrepared("executeQuery");
        return resultSet;
    }

    public int executeUpdate() throws SQLException {
        return ((Integer) runPrepared("executeUpdate")).intValue();
    }

    public boolean execute() throws SQLException {
        return ((Boolean) runPrepared("execute")).booleanValue();
    }

    public void addBatch() throws SQLException {
        runPrepared("addBatch");
    }

    public void clearParameters() throws SQLException {
        ensureOpen();
        values = new Object[0];
        isNulls = new boolean[0];
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        ensureOpen();
        return agent.getMetaData();
    }

    public ParameterMetaData getParameterMetaData() throws SQLException {
        throw new SQLFeatureNotSupportedException("Parameter metadata is not sent to a remote statement.");
    }

    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        set(parameterIndex, null);
    }

    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
        set(parameterIndex, null);
    }

    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        setAsciiStream(parameterIndex, x, -1L);
    }

    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
        setAsciiStream(parameterIndex, x, (long) length);
    }

    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        set(parameterIndex, x == null ? null : new String(bytes(x, length), java.nio.charset.StandardCharsets.US_ASCII));
    }

    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
        set(parameterIndex, x == null ? null : new String(bytes(x, length), java.nio.charset.StandardCharsets.UTF_8));
    }

    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        setBinaryStream(parameterIndex, x, -1L);
    }

    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
        setBinaryStream(parameterIndex, x, (long) length);
    }

    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        set(parameterIndex, x == null ? null : bytes(x, length));
    }

    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        setCharacterStream(parameterIndex, reader, -1L);
    }

    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
        setCharacterStream(parameterIndex, reader, (long) length);
    }

    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        set(parameterIndex, reader == null ? null : text(reader, length));
    }

    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
        setCharacterStream(parameterIndex, value, -1L);
    }

    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
        setCharacterStream(parameterIndex, value, length);
    }

    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        set(parameterIndex, x == null ? null : x.getBytes(1, (int) x.length()));
    }

    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
        setBinaryStream(parameterIndex, inputStream, -1L);
    }

    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        setBinaryStream(parameterIndex, inputStream, length);
    }

    public void setClob(int parameterIndex, Clob x) throws SQLException {
        set(parameterIndex, x == null ? null : x.getSubString(1, (int) x.length()));
    }

    public void setClob(int parameterIndex, Reader reader) throws SQLException {
        setCharacterStream(parameterIndex, reader, -1L);
    }

    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
        setCharacterStream(parameterIndex, reader, length);
    }

    public void setNClob(int parameterIndex, NClob value) throws SQLException {
        setClob(parameterIndex, value);
    }

    public void setNClob(int parameterIndex, Reader reader) throws SQLException {
        setCharacterStream(parameterIndex, reader, -1L);
    }

    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
        setCharacterStream(parameterIndex, reader, length);
    }

    public void setArray(int parameterIndex, Array x) throws SQLException {
        set(parameterIndex, x == null ? null : x.getArray());
    }

    public void setRef(int parameterIndex, Ref x) throws SQLException {
        throw new SQLFeatureNotSupportedException("REF parameters are not supported.");
    }

    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        throw new SQLFeatureNotSupportedException("ROWID parameters are not supported.");
    }

    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
        set(parameterIndex, xmlObject == null ? null : xmlObject.getString());
    }

    public void setBigDecimal(int parameterIndex, java.math.BigDecimal x) throws SQLException {
        set(parameterIndex, x);
    }

    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        set(parameterIndex, x);
    }

    public void setByte(int parameterIndex, byte x) throws SQLException {
        set(parameterIndex, x);
    }

    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        set(parameterIndex, x);
    }

    public void setDate(int parameterIndex, Date x) throws SQLException {
        set(parameterIndex, x);
    }

    public void setDate(int parameterIndex, Date x, java.util.Calendar cal) throws SQLException {
        set(parameterIndex, x);
    }

    public void setDouble(int parameterIndex, double x) throws SQLException {
        set(parameterIndex, x);
    }

    public void setFloat(int parameterIndex, float x) throws SQLException {
        set(parameterIndex, x);
    }

    public void setInt(int parameterIndex, int x) throws SQLException {
        set(parameterIndex, x);
    }

    public void setLong(int parameterIndex, long x) throws SQLException {
        set(parameterIndex, x);
    }

    public void setNString(int parameterIndex, String x) throws SQLException {
        set(parameterIndex, x);
    }

    public void setObject(int parameterIndex, Object x) throws SQLException {
        set(parameterIndex, x);
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        set(parameterIndex, x);
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
        set(parameterIndex, x);
    }

    public void setShort(int parameterIndex, short x) throws SQLException {
        set(parameterIndex, x);
    }

    public void setString(int parameterIndex, String x) throws SQLException {
        set(parameterIndex, x);
    }

    public void setTime(int parameterIndex, Time x) throws SQLException {
        set(parameterIndex, x);
    }

    public void setTime(int parameterIndex, Time x, java.util.Calendar cal) throws SQLException {
        set(parameterIndex, x);
    }

    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        set(parameterIndex, x);
    }

    public void setTimestamp(int parameterIndex, Timestamp x, java.util.Calendar cal) throws SQLException {
        set(parameterIndex, x);
    }

    public void setURL(int parameterIndex, java.net.URL x) throws SQLException {
        set(parameterIndex, x);
    }
}
