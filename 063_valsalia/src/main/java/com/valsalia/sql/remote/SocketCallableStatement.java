package com.valsalia.sql.remote;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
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
import java.util.Calendar;
import java.util.Map;

/**
 * The callable statement of the socket remote driver, which RemoteProtocol.prepareCall gives. Its
 * IN parameters and executions are those of ClientPreparedStatement. The socket protocol carries no OUT parameters
 * and no parameters by name (the server's statement calls are SQL text and positional
 * parameters), so those members report that they aren't supported.
 */
public class SocketCallableStatement extends ClientPreparedStatement implements CallableStatement {
    public SocketCallableStatement(RemoteProtocol connector, RemoteSocketConnection handle, int resultSetType, int resultSetConcurrency, int resultSetHoldability, int paramCount) throws SQLException {
        super(connector, handle, resultSetType, resultSetConcurrency, resultSetHoldability, paramCount);
    }

    private static SQLException outParameters() {
        return new SQLFeatureNotSupportedException("The remote socket protocol carries neither OUT parameters nor parameters by name.");
    }

    public Array getArray(String parameterName) throws SQLException {
        throw outParameters();
    }

    public Array getArray(int parameterIndex) throws SQLException {
        throw outParameters();
    }

    public BigDecimal getBigDecimal(String parameterName) throws SQLException {
        throw outParameters();
    }

    public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
        throw outParameters();
    }

    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        throw outParameters();
    }

    public Blob getBlob(String parameterName) throws SQLException {
        throw outParameters();
    }

    public Blob getBlob(int parameterIndex) throws SQLException {
        throw outParameters();
    }

    public boolean getBoolean(String parameterName) throws SQLException {
        throw outParameters();
    }

    public boolean getBoolean(int parameterIndex) throws SQLException {
        throw outParameters();
    }

    public byte getByte(String parameterName) throws SQLException {
        throw outParameters();
    }

    public byte getByte(int parameterIndex) throws SQLException {
        throw outParameters();
    }

    public byte[] getBytes(String parameterName) throws SQLException {
        throw outParameters();
    }

    public byte[] getBytes(int parameterIndex) throws SQLException {
        throw outParameters();
    }

    public Reader getCharacterStream(String parameterName) throws SQLException {
        throw outParameters();
    }

    public Reader getCharacterStream(int parameterIndex) throws SQLException {
        throw outParameters();
    }

    public Clob getClob(String parameterName) throws SQLException {
        throw outParameters();
    }

    public Clob getClob(int parameterIndex) throws SQLException {
        throw outParameters();
    }

    public Date getDate(String parameterName, Calendar cal) throws SQLException {
        throw outParameters();
    }

    public Date getDate(String parameterName) throws SQLException {
        throw outParameters();
    }

    public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
        throw outParameters();
    }

    public Date getDate(int parameterIndex) throws SQLException {
        throw outParameters();
    }

    public double getDouble(String parameterName) throws SQLException {
        throw outParameters();
    }

    public double getDouble(int parameterIndex) throws SQLException {
        throw outParameters();
    }

    public float getFloat(String parameterName) throws SQLException {
        throw outParameters();
    }

    public float getFloat(int parameterIndex) throws SQLException {
        throw outParameters();
    }

    public int getInt(String parameterName) throws SQLException {
        throw outParameters();
    }

    public int getInt(int parameterIndex) throws SQLException {
        throw outParameters();
    }

    public long getLong(String parameterName) throws SQLException {
        throw outParameters();
    }

    public long getLong(int parameterIndex) throws SQLException {
        throw outParameters();
    }

    public Reader getNCharacterStream(String parameterName) throws SQLException {
        throw outParameters();
    }

    public Reader getNCharacterStream(int parameterIndex) throws SQLException {
        throw outParameters();
    }

    public NClob getNClob(String parameterName) throws SQLException {
        throw outParameters();
    }

    public NClob getNClob(int parameterIndex) throws SQLException {
        throw outParameters();
    }

    public String getNString(String parameterName) throws SQLException {
        throw outParameters();
    }

    public String getNString(int parameterIndex) throws SQLException {
        throw outParameters();
    }

    public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        throw outParameters();
    }

    public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException {
        throw outParameters();
    }

    public Object getObject(String parameterName) throws SQLException {
        throw outParameters();
    }

    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        throw outParameters();
    }

    public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException {
        throw outParameters();
    }

    public Object getObject(int parameterIndex) throws SQLException {
        throw outParameters();
    }

    public Ref getRef(String parameterName) throws SQLException {
        throw outParameters();
    }

    public Ref getRef(int parameterIndex) throws SQLException {
        throw outParameters();
    }

    public RowId getRowId(String parameterName) throws SQLException {
        throw outParameters();
    }

    public RowId getRowId(int parameterIndex) throws SQLException {
        throw outParameters();
    }

    public SQLXML getSQLXML(String parameterName) throws SQLException {
        throw outParameters();
    }

    public SQLXML getSQLXML(int parameterIndex) throws SQLException {
        throw outParameters();
    }

    public short getShort(String parameterName) throws SQLException {
        throw outParameters();
    }

    public short getShort(int parameterIndex) throws SQLException {
        throw outParameters();
    }

    public String getString(String parameterName) throws SQLException {
        throw outParameters();
    }

    public String getString(int parameterIndex) throws SQLException {
        throw outParameters();
    }

    public Time getTime(String parameterName, Calendar cal) throws SQLException {
        throw outParameters();
    }

    public Time getTime(String parameterName) throws SQLException {
        throw outParameters();
    }

    public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
        throw outParameters();
    }

    public Time getTime(int parameterIndex) throws SQLException {
        throw outParameters();
    }

    public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
        throw outParameters();
    }

    public Timestamp getTimestamp(String parameterName) throws SQLException {
        throw outParameters();
    }

    public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
        throw outParameters();
    }

    public Timestamp getTimestamp(int parameterIndex) throws SQLException {
        throw outParameters();
    }

    public URL getURL(String parameterName) throws SQLException {
        throw outParameters();
    }

    public URL getURL(int parameterIndex) throws SQLException {
        throw outParameters();
    }

    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
        throw outParameters();
    }

    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
        throw outParameters();
    }

    public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
        throw outParameters();
    }

    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
        throw outParameters();
    }

    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
        throw outParameters();
    }

    public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
        throw outParameters();
    }

    public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
        throw outParameters();
    }

    public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
        throw outParameters();
    }

    public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
        throw outParameters();
    }

    public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
        throw outParameters();
    }

    public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
        throw outParameters();
    }

    public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
        throw outParameters();
    }

    public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
        throw outParameters();
    }

    public void setBlob(String parameterName, InputStream x, long length) throws SQLException {
        throw outParameters();
    }

    public void setBlob(String parameterName, InputStream x) throws SQLException {
        throw outParameters();
    }

    public void setBlob(String parameterName, Blob x) throws SQLException {
        throw outParameters();
    }

    public void setBoolean(String parameterName, boolean x) throws SQLException {
        throw outParameters();
    }

    public void setByte(String parameterName, byte x) throws SQLException {
        throw outParameters();
    }

    public void setBytes(String parameterName, byte[] x) throws SQLException {
        throw outParameters();
    }

    public void setCharacterStream(String parameterName, Reader x, int length) throws SQLException {
        throw outParameters();
    }

    public void setCharacterStream(String parameterName, Reader x, long length) throws SQLException {
        throw outParameters();
    }

    public void setCharacterStream(String parameterName, Reader x) throws SQLException {
        throw outParameters();
    }

    public void setClob(String parameterName, Reader x, long length) throws SQLException {
        throw outParameters();
    }

    public void setClob(String parameterName, Reader x) throws SQLException {
        throw outParameters();
    }

    public void setClob(String parameterName, Clob x) throws SQLException {
        throw outParameters();
    }

    public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
        throw outParameters();
    }

    public void setDate(String parameterName, Date x) throws SQLException {
        throw outParameters();
    }

    public void setDouble(String parameterName, double x) throws SQLException {
        throw outParameters();
    }

    public void setFloat(String parameterName, float x) throws SQLException {
        throw outParameters();
    }

    public void setInt(String parameterName, int x) throws SQLException {
        throw outParameters();
    }

    public void setLong(String parameterName, long x) throws SQLException {
        throw outParameters();
    }

    public void setNCharacterStream(String parameterName, Reader x, long length) throws SQLException {
        throw outParameters();
    }

    public void setNCharacterStream(String parameterName, Reader x) throws SQLException {
        throw outParameters();
    }

    public void setNClob(String parameterName, Reader x, long length) throws SQLException {
        throw outParameters();
    }

    public void setNClob(String parameterName, Reader x) throws SQLException {
        throw outParameters();
    }

    public void setNClob(String parameterName, NClob x) throws SQLException {
        throw outParameters();
    }

    public void setNString(String parameterName, String x) throws SQLException {
        throw outParameters();
    }

    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
        throw outParameters();
    }

    public void setNull(String parameterName, int sqlType) throws SQLException {
        throw outParameters();
    }

    public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
        throw outParameters();
    }

    public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
        throw outParameters();
    }

    public void setObject(String parameterName, Object x) throws SQLException {
        throw outParameters();
    }

    public void setRowId(String parameterName, RowId x) throws SQLException {
        throw outParameters();
    }

    public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException {
        throw outParameters();
    }

    public void setShort(String parameterName, short x) throws SQLException {
        throw outParameters();
    }

    public void setString(String parameterName, String x) throws SQLException {
        throw outParameters();
    }

    public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
        throw outParameters();
    }

    public void setTime(String parameterName, Time x) throws SQLException {
        throw outParameters();
    }

    public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
        throw outParameters();
    }

    public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
        throw outParameters();
    }

    public void setURL(String parameterName, URL val) throws SQLException {
        throw outParameters();
    }

    public boolean wasNull() throws SQLException {
        throw outParameters();
    }
}
