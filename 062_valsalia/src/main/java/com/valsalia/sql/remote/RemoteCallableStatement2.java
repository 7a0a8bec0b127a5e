package com.valsalia.sql.remote;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

/**
 * A callable statement of a RemoteConnection2 (missing from the first commit, written from
 * RemoteConnectionAgent.prepareCall): the IN parameters are kept as a prepared statement keeps
 * them; out parameters are registered and read on the server's statement, each call by its name
 * and arguments through invokeWithArgs (16386); a parameter's name is found there through
 * findColumn (28674).
 */
public class RemoteCallableStatement2 extends RemotePreparedStatement2 implements CallableStatement {
    private Object lastValue;

    protected RemoteCallableStatement2(RemoteConnectionAgent agent, RemoteConnection2 connection, int resultSetType,
            int resultSetConcurrency, int resultSetHoldability, int code) {
        super(agent, connection, resultSetType, resultSetConcurrency, resultSetHoldability, code, null);
    }

    /** Calls a method of the server's statement by its name and arguments; gives what it returned. */
    protected Object call(String methodName, Object... args) throws SQLException {
        ensureOpen();
        Object[] bundle = new Object[args.length + 1];
        bundle[0] = methodName;
        System.arraycopy(args, 0, bundle, 1, args.length);
        lastValue = agent.invokeWithArgs(0, bundle)[0];
        return lastValue;
    }

    protected int parameterIndex(String parameterName) throws SQLException {
        ensureOpen();
        return agent.findColumn(parameterName);
    }

    public Array getArray(String parameterName) throws SQLException {
        return getArray(parameterIndex(parameterName));
    }

    public Array getArray(int parameterIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("Array values are not sent by a remote statement.");
    }

    public Blob getBlob(String parameterName) throws SQLException {
        return getBlob(parameterIndex(parameterName));
    }

    public Blob getBlob(int parameterIndex) throws SQLException {
        byte[] bytes = getBytes(parameterIndex);
        return bytes == null ? null : new SerialBlob(bytes);
    }

    public Clob getClob(String parameterName) throws SQLException {
        return getClob(parameterIndex(parameterName));
    }

    public Clob getClob(int parameterIndex) throws SQLException {
        String text = getString(parameterIndex);
        return text == null ? null : new SerialClob(text.toCharArray());
    }

    public Date getDate(String parameterName) throws SQLException {
        return getDate(parameterIndex(parameterName));
    }

    public Date getDate(String parameterName, java.util.Calendar cal) throws SQLException {
        return getDate(parameterIndex(parameterName), cal);
    }

    public Date getDate(int parameterIndex) throws SQLException {
        return (Date) call("getDate", parameterIndex);
    }

    public Date getDate(int parameterIndex, java.util.Calendar cal) throws SQLException {
        return (Date) call("getDate", parameterIndex, cal);
    }

    public NClob getNClob(String parameterName) throws SQLException {
        return getNClob(parameterIndex(parameterName));
    }

    public NClob getNClob(int parameterIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("NClob values are not sent by a remote statement.");
    }

    public Object getObject(String parameterName) throws SQLException {
        return getObject(parameterIndex(parameterName));
    }

    public Object getObject(String parameterName, java.util.Map<String, Class<?>> map) throws SQLException {
        return getObject(parameterIndex(parameterName), map);
    }

    public Object getObject(int parameterIndex) throws SQLException {
        return call("getObject", parameterIndex);
    }

    public Object getObject(int parameterIndex, java.util.Map<String, Class<?>> map) throws SQLException {
        return call("getObject", parameterIndex, map);
    }

    public Reader getCharacterStream(String parameterName) throws SQLException {
        return getCharacterStream(parameterIndex(parameterName));
    }

    public Reader getCharacterStream(int parameterIndex) throws SQLException {
        String text = getString(parameterIndex);
        return text == null ? null : new StringReader(text);
    }

    public Reader getNCharacterStream(String parameterName) throws SQLException {
        return getNCharacterStream(parameterIndex(parameterName));
    }

    public Reader getNCharacterStream(int parameterIndex) throws SQLException {
        String text = getString(parameterIndex);
        return text == null ? null : new StringReader(text);
    }

    public Ref getRef(String parameterName) throws SQLException {
        return getRef(parameterIndex(parameterName));
    }

    public Ref getRef(int parameterIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("Ref values are not sent by a remote statement.");
    }

    public RowId getRowId(String parameterName) throws SQLException {
        return getRowId(parameterIndex(parameterName));
    }

    public RowId getRowId(int parameterIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("RowId values are not sent by a remote statement.");
    }

    public SQLXML getSQLXML(String parameterName) throws SQLException {
        return getSQLXML(parameterIndex(parameterName));
    }

    public SQLXML getSQLXML(int parameterIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("SQLXML values are not sent by a remote statement.");
    }

    public String getNString(String parameterName) throws SQLException {
        return getNString(parameterIndex(parameterName));
    }

    public String getNString(int parameterIndex) throws SQLException {
        return (String) call("getNString", parameterIndex);
    }

    public String getString(String parameterName) throws SQLException {
        return getString(parameterIndex(parameterName));
    }

    public String getString(int parameterIndex) throws SQLException {
        return (String) call("getString", parameterIndex);
    }

    public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        return getObject(parameterIndex(parameterName), type);
    }

    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        return type.cast(getObject(parameterIndex));
    }

    public Time getTime(String parameterName) throws SQLException {
        return getTime(parameterIndex(parameterName));
    }

    public Time getTime(String parameterName, java.util.Calendar cal) throws SQLException {
        return getTime(parameterIndex(parameterName), cal);
    }

    public Time getTime(int parameterIndex) throws SQLException {
        return (Time) call("getTime", parameterIndex);
    }

    public Time getTime(int parameterIndex, java.util.Calendar cal) throws SQLException {
        return (Time) call("getTime", parameterIndex, cal);
    }

    public Timestamp getTimestamp(String parameterName) throws SQLException {
        return getTimestamp(parameterIndex(parameterName));
    }

    public Timestamp getTimestamp(String parameterName, java.util.Calendar cal) throws SQLException {
        return getTimestamp(parameterIndex(parameterName), cal);
    }

    public Timestamp getTimestamp(int parameterIndex) throws SQLException {
        return (Timestamp) call("getTimestamp", parameterIndex);
    }

    public Timestamp getTimestamp(int parameterIndex, java.util.Calendar cal) throws SQLException {
        return (Timestamp) call("getTimestamp", parameterIndex, cal);
    }

    public boolean getBoolean(String parameterName) throws SQLException {
        return getBoolean(parameterIndex(parameterName));
    }

    public boolean getBoolean(int parameterIndex) throws SQLException {
        return (Boolean) call("getBoolean", parameterIndex);
    }

    public boolean wasNull() throws SQLException {
        return (Boolean) call("wasNull");
    }

    public byte getByte(String parameterName) throws SQLException {
        return getByte(parameterIndex(parameterName));
    }

    public byte getByte(int parameterIndex) throws SQLException {
        return (Byte) call("getByte", parameterIndex);
    }

    public byte[] getBytes(String parameterName) throws SQLException {
        return getBytes(parameterIndex(parameterName));
    }

    public byte[] getBytes(int parameterIndex) throws SQLException {
        return (byte[]) call("getBytes", parameterIndex);
    }

    public double getDouble(String parameterName) throws SQLException {
        return getDouble(parameterIndex(parameterName));
    }

    public double getDouble(int parameterIndex) throws SQLException {
        return (Double) call("getDouble", parameterIndex);
    }

    public float getFloat(String parameterName) throws SQLException {
        return getFloat(parameterIndex(parameterName));
    }

    public float getFloat(int parameterIndex) throws SQLException {
        return (Float) call("getFloat", parameterIndex);
    }

    public int getInt(String parameterName) throws SQLException {
        return getInt(parameterIndex(parameterName));
    }

    public int getInt(int parameterIndex) throws SQLException {
        return (Integer) call("getInt", parameterIndex);
    }

    public java.math.BigDecimal getBigDecimal(String parameterName) throws SQLException {
        return getBigDecimal(parameterIndex(parameterName));
    }

    public java.math.BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        return (java.math.BigDecimal) call("getBigDecimal", parameterIndex);
    }

    public java.math.BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
        return (java.math.BigDecimal) call("getBigDecimal", parameterIndex, scale);
    }

    public java.net.URL getURL(String parameterName) throws SQLException {
        return getURL(parameterIndex(parameterName));
    }

    public java.net.URL getURL(int parameterIndex) throws SQLException {
        return (java.net.URL) call("getURL", parameterIndex);
    }

    public long getLong(String parameterName) throws SQLException {
        return getLong(parameterIndex(parameterName));
    }

    public long getLong(int parameterIndex) throws SQLException {
        return (Long) call("getLong", parameterIndex);
    }

    public short getShort(String parameterName) throws SQLException {
        return getShort(parameterIndex(parameterName));
    }

    public short getShort(int parameterIndex) throws SQLException {
        return (Short) call("getShort", parameterIndex);
    }

    public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
        registerOutParameter(parameterIndex(parameterName), sqlType);
    }

    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
        registerOutParameter(parameterIndex(parameterName), sqlType, typeName);
    }

    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
        registerOutParameter(parameterIndex(parameterName), sqlType, scale);
    }

    public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
        call("registerOutParameter", parameterIndex, sqlType);
    }

    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
        call("registerOutParameter", parameterIndex, sqlType, typeName);
    }

    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
        call("registerOutParameter", parameterIndex, sqlType, scale);
    }

    public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
        setAsciiStream(parameterIndex(parameterName), x);
    }

    public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
        setAsciiStream(parameterIndex(parameterName), x, length);
    }

    public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
        setAsciiStream(parameterIndex(parameterName), x, length);
    }

    public void setBigDecimal(String parameterName, java.math.BigDecimal x) throws SQLException {
        setBigDecimal(parameterIndex(parameterName), x);
    }

    public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
        setBinaryStream(parameterIndex(parameterName), x);
    }

    public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
        setBinaryStream(parameterIndex(parameterName), x, length);
    }

    public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
        setBinaryStream(parameterIndex(parameterName), x, length);
    }

    public void setBlob(String parameterName, Blob x) throws SQLException {
        setBlob(parameterIndex(parameterName), x);
    }

    public void setBlob(String parameterName, InputStream x) throws SQLException {
        setBlob(parameterIndex(parameterName), x);
    }

    public void setBlob(String parameterName, InputStream x, long length) throws SQLException {
        setBlob(parameterIndex(parameterName), x, length);
    }

    public void setBoolean(String parameterName, boolean x) throws SQLException {
        setBoolean(parameterIndex(parameterName), x);
    }

    public void setByte(String parameterName, byte x) throws SQLException {
        setByte(parameterIndex(parameterName), x);
    }

    public void setBytes(String parameterName, byte[] x) throws SQLException {
        setBytes(parameterIndex(parameterName), x);
    }

    public void setCharacterStream(String parameterName, Reader x) throws SQLException {
        setCharacterStream(parameterIndex(parameterName), x);
    }

    public void setCharacterStream(String parameterName, Reader x, int length) throws SQLException {
        setCharacterStream(parameterIndex(parameterName), x, length);
    }

    public void setCharacterStream(String parameterName, Reader x, long length) throws SQLException {
        setCharacterStream(parameterIndex(parameterName), x, length);
    }

    public void setClob(String parameterName, Clob x) throws SQLException {
        setClob(parameterIndex(parameterName), x);
    }

    public void setClob(String parameterName, Reader x) throws SQLException {
        setClob(parameterIndex(parameterName), x);
    }

    public void setClob(String parameterName, Reader x, long length) throws SQLException {
        setClob(parameterIndex(parameterName), x, length);
    }

    public void setDate(String parameterName, Date x) throws SQLException {
        setDate(parameterIndex(parameterName), x);
    }

    public void setDate(String parameterName, Date x, java.util.Calendar cal) throws SQLException {
        setDate(parameterIndex(parameterName), x, cal);
    }

    public void setDouble(String parameterName, double x) throws SQLException {
        setDouble(parameterIndex(parameterName), x);
    }

    public void setFloat(String parameterName, float x) throws SQLException {
        setFloat(parameterIndex(parameterName), x);
    }

    public void setInt(String parameterName, int x) throws SQLException {
        setInt(parameterIndex(parameterName), x);
    }

    public void setLong(String parameterName, long x) throws SQLException {
        setLong(parameterIndex(parameterName), x);
    }

    public void setNCharacterStream(String parameterName, Reader x) throws SQLException {
        setNCharacterStream(parameterIndex(parameterName), x);
    }

    public void setNCharacterStream(String parameterName, Reader x, long length) throws SQLException {
        setNCharacterStream(parameterIndex(parameterName), x, length);
    }

    public void setNClob(String parameterName, NClob x) throws SQLException {
        setNClob(parameterIndex(parameterName), x);
    }

    public void setNClob(String parameterName, Reader x) throws SQLException {
        setNClob(parameterIndex(parameterName), x);
    }

    public void setNClob(String parameterName, Reader x, long length) throws SQLException {
        setNClob(parameterIndex(parameterName), x, length);
    }

    public void setNString(String parameterName, String x) throws SQLException {
        setNString(parameterIndex(parameterName), x);
    }

    public void setNull(String parameterName, int sqlType) throws SQLException {
        setNull(parameterIndex(parameterName), sqlType);
    }

    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
        setNull(parameterIndex(parameterName), sqlType, typeName);
    }

    public void setObject(String parameterName, Object x) throws SQLException {
        setObject(parameterIndex(parameterName), x);
    }

    public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
        setObject(parameterIndex(parameterName), x, targetSqlType);
    }

    public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
        setObject(parameterIndex(parameterName), x, targetSqlType, scale);
    }

    public void setRowId(String parameterName, RowId x) throws SQLException {
        setRowId(parameterIndex(parameterName), x);
    }

    public void setSQLXML(String parameterName, SQLXML x) throws SQLException {
        setSQLXML(parameterIndex(parameterName), x);
    }

    public void setShort(String parameterName, short x) throws SQLException {
        setShort(parameterIndex(parameterName), x);
    }

    public void setString(String parameterName, String x) throws SQLException {
        setString(parameterIndex(parameterName), x);
    }

    public void setTime(String parameterName, Time x) throws SQLException {
        setTime(parameterIndex(parameterName), x);
    }

    public void setTime(String parameterName, Time x, java.util.Calendar cal) throws SQLException {
        setTime(parameterIndex(parameterName), x, cal);
    }

    public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
        setTimestamp(parameterIndex(parameterName), x);
    }

    public void setTimestamp(String parameterName, Timestamp x, java.util.Calendar cal) throws SQLException {
        setTimestamp(parameterIndex(parameterName), x, cal);
    }

    public void setURL(String parameterName, java.net.URL x) throws SQLException {
        setURL(parameterIndex(parameterName), x);
    }
}
