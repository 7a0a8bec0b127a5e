package com.valsalia.sql.remote;

import com.valsalia.global.SQLState;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * A callable statement of an RMI connection; named parameters are turned into the server's ids.
 */
public class RmiCallableStatement extends RemoteStatement implements java.sql.CallableStatement {
    public RmiCallableStatement(RemoteConnection connection, RemoteCallableStatementHandle handle) {
        super(connection, handle);
    }

    private RemoteCallableStatementHandle handle() {
        return (RemoteCallableStatementHandle) handle;
    }

    public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
        try {
            handle().registerOutParameter(parameterIndex, sqlType);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
        try {
            handle().registerOutParameter(parameterIndex, sqlType, scale);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean wasNull() throws SQLException {
        try {
            return handle().wasNull();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public String getString(int parameterIndex) throws SQLException {
        try {
            return handle().getString(parameterIndex);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean getBoolean(int parameterIndex) throws SQLException {
        try {
            return handle().getBoolean(parameterIndex);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public byte getByte(int parameterIndex) throws SQLException {
        try {
            return handle().getByte(parameterIndex);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public short getShort(int parameterIndex) throws SQLException {
        try {
            return handle().getShort(parameterIndex);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getInt(int parameterIndex) throws SQLException {
        try {
            return handle().getInt(parameterIndex);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public long getLong(int parameterIndex) throws SQLException {
        try {
            return handle().getLong(parameterIndex);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public float getFloat(int parameterIndex) throws SQLException {
        try {
            return handle().getFloat(parameterIndex);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public double getDouble(int parameterIndex) throws SQLException {
        try {
            return handle().getDouble(parameterIndex);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.math.BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
        try {
            return handle().getBigDecimal(parameterIndex, scale);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public byte[] getBytes(int parameterIndex) throws SQLException {
        try {
            return handle().getBytes(parameterIndex);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.Date getDate(int parameterIndex) throws SQLException {
        try {
            return handle().getDate(parameterIndex);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.Time getTime(int parameterIndex) throws SQLException {
        try {
            return handle().getTime(parameterIndex);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.Timestamp getTimestamp(int parameterIndex) throws SQLException {
        try {
            return handle().getTimestamp(parameterIndex);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public Object getObject(int parameterIndex) throws SQLException {
        try {
            return handle().getObject(parameterIndex);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.math.BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        try {
            return handle().getBigDecimal(parameterIndex);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.Ref getRef(int parameterIndex) throws SQLException {
        try {
            return handle().getRef(parameterIndex);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.Blob getBlob(int parameterIndex) throws SQLException {
        try {
            return handle().getBlob(parameterIndex);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.Clob getClob(int parameterIndex) throws SQLException {
        try {
            return handle().getClob(parameterIndex);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.Array getArray(int parameterIndex) throws SQLException {
        try {
            return handle().getArray(parameterIndex);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.Date getDate(int parameterIndex, java.util.Calendar cal) throws SQLException {
        try {
            return handle().getDate(parameterIndex, cal);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.Time getTime(int parameterIndex, java.util.Calendar cal) throws SQLException {
        try {
            return handle().getTime(parameterIndex, cal);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.Timestamp getTimestamp(int parameterIndex, java.util.Calendar cal) throws SQLException {
        try {
            return handle().getTimestamp(parameterIndex, cal);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
        try {
            handle().registerOutParameter(parameterIndex, sqlType, typeName);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
        try {
            handle().registerOutParameter(handle().findParameter(parameterName), sqlType);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
        try {
            handle().registerOutParameter(handle().findParameter(parameterName), sqlType, scale);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
        try {
            handle().registerOutParameter(handle().findParameter(parameterName), sqlType, typeName);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.net.URL getURL(int parameterIndex) throws SQLException {
        try {
            return handle().getURL(parameterIndex);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public void setURL(String parameterName, java.net.URL val) throws SQLException {
        throw new SQLFeatureNotSupportedException("setURL is not available through RMI");
    }

    public void setNull(String parameterName, int sqlType) throws SQLException {
        throw new SQLFeatureNotSupportedException("setNull is not available through RMI");
    }

    public void setBoolean(String parameterName, boolean x) throws SQLException {
        throw new SQLFeatureNotSupportedException("setBoolean is not available through RMI");
    }

    public void setByte(String parameterName, byte x) throws SQLException {
        throw new SQLFeatureNotSupportedException("setByte is not available through RMI");
    }

    public void setShort(String parameterName, short x) throws SQLException {
        throw new SQLFeatureNotSupportedException("setShort is not available through RMI");
    }

    public void setInt(String parameterName, int x) throws SQLException {
        throw new SQLFeatureNotSupportedException("setInt is not available through RMI");
    }

    public void setLong(String parameterName, long x) throws SQLException {
        throw new SQLFeatureNotSupportedException("setLong is not available through RMI");
    }

    public void setFloat(String parameterName, float x) throws SQLException {
        throw new SQLFeatureNotSupportedException("setFloat is not available through RMI");
    }

    public void setDouble(String parameterName, double x) throws SQLException {
        throw new SQLFeatureNotSupportedException("setDouble is not available through RMI");
    }

    public void setBigDecimal(String parameterName, java.math.BigDecimal x) throws SQLException {
        throw new SQLFeatureNotSupportedException("setBigDecimal is not available through RMI");
    }

    public void setString(String parameterName, String x) throws SQLException {
        throw new SQLFeatureNotSupportedException("setString is not available through RMI");
    }

    public void setBytes(String parameterName, byte[] x) throws SQLException {
        throw new SQLFeatureNotSupportedException("setBytes is not available through RMI");
    }

    public void setDate(String parameterName, java.sql.Date x) throws SQLException {
        throw new SQLFeatureNotSupportedException("setDate is not available through RMI");
    }

    public void setTime(String parameterName, java.sql.Time x) throws SQLException {
        throw new SQLFeatureNotSupportedException("setTime is not available through RMI");
    }

    public void setTimestamp(String parameterName, java.sql.Timestamp x) throws SQLException {
        throw new SQLFeatureNotSupportedException("setTimestamp is not available through RMI");
    }

    public void setAsciiStream(String parameterName, java.io.InputStream x, int length) throws SQLException {
        throw new SQLFeatureNotSupportedException("setAsciiStream is not available through RMI");
    }

    public void setBinaryStream(String parameterName, java.io.InputStream x, int length) throws SQLException {
        throw new SQLFeatureNotSupportedException("setBinaryStream is not available through RMI");
    }

    public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
        throw new SQLFeatureNotSupportedException("setObject is not available through RMI");
    }

    public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
        throw new SQLFeatureNotSupportedException("setObject is not available through RMI");
    }

    public void setObject(String parameterName, Object x) throws SQLException {
        throw new SQLFeatureNotSupportedException("setObject is not available through RMI");
    }

    public void setCharacterStream(String parameterName, java.io.Reader reader, int length) throws SQLException {
        throw new SQLFeatureNotSupportedException("setCharacterStream is not available through RMI");
    }

    public void setDate(String parameterName, java.sql.Date x, java.util.Calendar cal) throws SQLException {
        throw new SQLFeatureNotSupportedException("setDate is not available through RMI");
    }

    public void setTime(String parameterName, java.sql.Time x, java.util.Calendar cal) throws SQLException {
        throw new SQLFeatureNotSupportedException("setTime is not available through RMI");
    }

    public void setTimestamp(String parameterName, java.sql.Timestamp x, java.util.Calendar cal) throws SQLException {
        throw new SQLFeatureNotSupportedException("setTimestamp is not available through RMI");
    }

    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
        throw new SQLFeatureNotSupportedException("setNull is not available through RMI");
    }

    public String getString(String parameterName) throws SQLException {
        try {
            return handle().getString(handle().findParameter(parameterName));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean getBoolean(String parameterName) throws SQLException {
        try {
            return handle().getBoolean(handle().findParameter(parameterName));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public byte getByte(String parameterName) throws SQLException {
        try {
            return handle().getByte(handle().findParameter(parameterName));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public short getShort(String parameterName) throws SQLException {
        try {
            return handle().getShort(handle().findParameter(parameterName));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getInt(String parameterName) throws SQLException {
        try {
            return handle().getInt(handle().findParameter(parameterName));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public long getLong(String parameterName) throws SQLException {
        try {
            return handle().getLong(handle().findParameter(parameterName));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public float getFloat(String parameterName) throws SQLException {
        try {
            return handle().getFloat(handle().findParameter(parameterName));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public double getDouble(String parameterName) throws SQLException {
        try {
            return handle().getDouble(handle().findParameter(parameterName));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public byte[] getBytes(String parameterName) throws SQLException {
        try {
            return handle().getBytes(handle().findParameter(parameterName));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.Date getDate(String parameterName) throws SQLException {
        try {
            return handle().getDate(handle().findParameter(parameterName));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.Time getTime(String parameterName) throws SQLException {
        try {
            return handle().getTime(handle().findParameter(parameterName));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.Timestamp getTimestamp(String parameterName) throws SQLException {
        try {
            return handle().getTimestamp(handle().findParameter(parameterName));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public Object getObject(String parameterName) throws SQLException {
        try {
            return handle().getObject(handle().findParameter(parameterName));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.math.BigDecimal getBigDecimal(String parameterName) throws SQLException {
        try {
            return handle().getBigDecimal(handle().findParameter(parameterName));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.Ref getRef(String parameterName) throws SQLException {
        try {
            return handle().getRef(handle().findParameter(parameterName));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.Blob getBlob(String parameterName) throws SQLException {
        try {
            return handle().getBlob(handle().findParameter(parameterName));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.Clob getClob(String parameterName) throws SQLException {
        try {
            return handle().getClob(handle().findParameter(parameterName));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.Array getArray(String parameterName) throws SQLException {
        try {
            return handle().getArray(handle().findParameter(parameterName));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.Date getDate(String parameterName, java.util.Calendar cal) throws SQLException {
        try {
            return handle().getDate(handle().findParameter(parameterName), cal);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.Time getTime(String parameterName, java.util.Calendar cal) throws SQLException {
        try {
            return handle().getTime(handle().findParameter(parameterName), cal);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.Timestamp getTimestamp(String parameterName, java.util.Calendar cal) throws SQLException {
        try {
            return handle().getTimestamp(handle().findParameter(parameterName), cal);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.net.URL getURL(String parameterName) throws SQLException {
        try {
            return handle().getURL(handle().findParameter(parameterName));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.RowId getRowId(int parameterIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("getRowId is not available through RMI");
    }

    public java.sql.RowId getRowId(String parameterName) throws SQLException {
        throw new SQLFeatureNotSupportedException("getRowId is not available through RMI");
    }

    public void setRowId(String parameterName, java.sql.RowId x) throws SQLException {
        throw new SQLFeatureNotSupportedException("setRowId is not available through RMI");
    }

    public void setNString(String parameterName, String value) throws SQLException {
        throw new SQLFeatureNotSupportedException("setNString is not available through RMI");
    }

    public void setNCharacterStream(String parameterName, java.io.Reader value, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("setNCharacterStream is not available through RMI");
    }

    public void setNClob(String parameterName, java.sql.NClob value) throws SQLException {
        throw new SQLFeatureNotSupportedException("setNClob is not available through RMI");
    }

    public void setClob(String parameterName, java.io.Reader reader, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("setClob is not available through RMI");
    }

    public void setBlob(String parameterName, java.io.InputStream inputStream, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("setBlob is not available through RMI");
    }

    public void setNClob(String parameterName, java.io.Reader reader, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("setNClob is not available through RMI");
    }

    public java.sql.NClob getNClob(int parameterIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("getNClob is not available through RMI");
    }

    public java.sql.NClob getNClob(String parameterName) throws SQLException {
        throw new SQLFeatureNotSupportedException("getNClob is not available through RMI");
    }

    public void setSQLXML(String parameterName, java.sql.SQLXML xmlObject) throws SQLException {
        throw new SQLFeatureNotSupportedException("setSQLXML is not available through RMI");
    }

    public java.sql.SQLXML getSQLXML(int parameterIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("getSQLXML is not available through RMI");
    }

    public java.sql.SQLXML getSQLXML(String parameterName) throws SQLException {
        throw new SQLFeatureNotSupportedException("getSQLXML is not available through RMI");
    }

    public String getNString(int parameterIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("getNString is not available through RMI");
    }

    public String getNString(String parameterName) throws SQLException {
        throw new SQLFeatureNotSupportedException("getNString is not available through RMI");
    }

    public java.io.Reader getNCharacterStream(int parameterIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("getNCharacterStream is not available through RMI");
    }

    public java.io.Reader getNCharacterStream(String parameterName) throws SQLException {
        throw new SQLFeatureNotSupportedException("getNCharacterStream is not available through RMI");
    }

    public java.io.Reader getCharacterStream(int parameterIndex) throws SQLException {
        throw new SQLFeatureNotSupportedException("getCharacterStream is not available through RMI");
    }

    public java.io.Reader getCharacterStream(String parameterName) throws SQLException {
        throw new SQLFeatureNotSupportedException("getCharacterStream is not available through RMI");
    }

    public void setBlob(String parameterName, java.sql.Blob x) throws SQLException {
        throw new SQLFeatureNotSupportedException("setBlob is not available through RMI");
    }

    public void setClob(String parameterName, java.sql.Clob x) throws SQLException {
        throw new SQLFeatureNotSupportedException("setClob is not available through RMI");
    }

    public void setAsciiStream(String parameterName, java.io.InputStream x, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("setAsciiStream is not available through RMI");
    }

    public void setBinaryStream(String parameterName, java.io.InputStream x, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("setBinaryStream is not available through RMI");
    }

    public void setCharacterStream(String parameterName, java.io.Reader reader, long length) throws SQLException {
        throw new SQLFeatureNotSupportedException("setCharacterStream is not available through RMI");
    }

    public void setAsciiStream(String parameterName, java.io.InputStream x) throws SQLException {
        throw new SQLFeatureNotSupportedException("setAsciiStream is not available through RMI");
    }

    public void setBinaryStream(String parameterName, java.io.InputStream x) throws SQLException {
        throw new SQLFeatureNotSupportedException("setBinaryStream is not available through RMI");
    }

    public void setCharacterStream(String parameterName, java.io.Reader reader) throws SQLException {
        throw new SQLFeatureNotSupportedException("setCharacterStream is not available through RMI");
    }

    public void setNCharacterStream(String parameterName, java.io.Reader value) throws SQLException {
        throw new SQLFeatureNotSupportedException("setNCharacterStream is not available through RMI");
    }

    public void setClob(String parameterName, java.io.Reader reader) throws SQLException {
        throw new SQLFeatureNotSupportedException("setClob is not available through RMI");
    }

    public void setBlob(String parameterName, java.io.InputStream inputStream) throws SQLException {
        throw new SQLFeatureNotSupportedException("setBlob is not available through RMI");
    }

    public void setNClob(String parameterName, java.io.Reader reader) throws SQLException {
        throw new SQLFeatureNotSupportedException("setNClob is not available through RMI");
    }

    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        return com.valsalia.global.JdbcStreams.convert(getObject(parameterIndex), type);
    }

    public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        return com.valsalia.global.JdbcStreams.convert(getObject(parameterName), type);
    }

    public Object getObject(String parameterName, java.util.Map<String, Class<?>> map) throws SQLException {
        try {
            return handle().getObject(handle().findParameter(parameterName), map);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public Object getObject(int parameterIndex, java.util.Map<String, Class<?>> map) throws SQLException {
        try {
            return handle().getObject(parameterIndex, map);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }
}
