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

    public void registerOutParameter(int a0, int a1) throws SQLException {
        try {
            handle().registerOutParameter(a0, a1);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public void registerOutParameter(int a0, int a1, int a2) throws SQLException {
        try {
            handle().registerOutParameter(a0, a1, a2);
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

    public String getString(int a0) throws SQLException {
        try {
            return handle().getString(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean getBoolean(int a0) throws SQLException {
        try {
            return handle().getBoolean(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public byte getByte(int a0) throws SQLException {
        try {
            return handle().getByte(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public short getShort(int a0) throws SQLException {
        try {
            return handle().getShort(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getInt(int a0) throws SQLException {
        try {
            return handle().getInt(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public long getLong(int a0) throws SQLException {
        try {
            return handle().getLong(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public float getFloat(int a0) throws SQLException {
        try {
            return handle().getFloat(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public double getDouble(int a0) throws SQLException {
        try {
            return handle().getDouble(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.math.BigDecimal getBigDecimal(int a0, int a1) throws SQLException {
        try {
            return handle().getBigDecimal(a0, a1);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public byte[] getBytes(int a0) throws SQLException {
        try {
            return handle().getBytes(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.Date getDate(int a0) throws SQLException {
        try {
            return handle().getDate(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.Time getTime(int a0) throws SQLException {
        try {
            return handle().getTime(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.Timestamp getTimestamp(int a0) throws SQLException {
        try {
            return handle().getTimestamp(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public Object getObject(int a0) throws SQLException {
        try {
            return handle().getObject(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.math.BigDecimal getBigDecimal(int a0) throws SQLException {
        try {
            return handle().getBigDecimal(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.Ref getRef(int a0) throws SQLException {
        try {
            return handle().getRef(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.Blob getBlob(int a0) throws SQLException {
        try {
            return handle().getBlob(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.Clob getClob(int a0) throws SQLException {
        try {
            return handle().getClob(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.Array getArray(int a0) throws SQLException {
        try {
            return handle().getArray(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.Date getDate(int a0, java.util.Calendar a1) throws SQLException {
        try {
            return handle().getDate(a0, a1);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.Time getTime(int a0, java.util.Calendar a1) throws SQLException {
        try {
            return handle().getTime(a0, a1);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.Timestamp getTimestamp(int a0, java.util.Calendar a1) throws SQLException {
        try {
            return handle().getTimestamp(a0, a1);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public void registerOutParameter(int a0, int a1, String a2) throws SQLException {
        try {
            handle().registerOutParameter(a0, a1, a2);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public void registerOutParameter(String a0, int a1) throws SQLException {
        try {
            handle().registerOutParameter(handle().findParameter(a0), a1);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public void registerOutParameter(String a0, int a1, int a2) throws SQLException {
        try {
            handle().registerOutParameter(handle().findParameter(a0), a1, a2);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public void registerOutParameter(String a0, int a1, String a2) throws SQLException {
        try {
            handle().registerOutParameter(handle().findParameter(a0), a1, a2);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.net.URL getURL(int a0) throws SQLException {
        try {
            return handle().getURL(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public void setURL(String a0, java.net.URL a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("setURL is not available through RMI");
    }

    public void setNull(String a0, int a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("setNull is not available through RMI");
    }

    public void setBoolean(String a0, boolean a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("setBoolean is not available through RMI");
    }

    public void setByte(String a0, byte a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("setByte is not available through RMI");
    }

    public void setShort(String a0, short a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("setShort is not available through RMI");
    }

    public void setInt(String a0, int a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("setInt is not available through RMI");
    }

    public void setLong(String a0, long a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("setLong is not available through RMI");
    }

    public void setFloat(String a0, float a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("setFloat is not available through RMI");
    }

    public void setDouble(String a0, double a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("setDouble is not available through RMI");
    }

    public void setBigDecimal(String a0, java.math.BigDecimal a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("setBigDecimal is not available through RMI");
    }

    public void setString(String a0, String a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("setString is not available through RMI");
    }

    public void setBytes(String a0, byte[] a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("setBytes is not available through RMI");
    }

    public void setDate(String a0, java.sql.Date a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("setDate is not available through RMI");
    }

    public void setTime(String a0, java.sql.Time a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("setTime is not available through RMI");
    }

    public void setTimestamp(String a0, java.sql.Timestamp a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("setTimestamp is not available through RMI");
    }

    public void setAsciiStream(String a0, java.io.InputStream a1, int a2) throws SQLException {
        throw new SQLFeatureNotSupportedException("setAsciiStream is not available through RMI");
    }

    public void setBinaryStream(String a0, java.io.InputStream a1, int a2) throws SQLException {
        throw new SQLFeatureNotSupportedException("setBinaryStream is not available through RMI");
    }

    public void setObject(String a0, Object a1, int a2, int a3) throws SQLException {
        throw new SQLFeatureNotSupportedException("setObject is not available through RMI");
    }

    public void setObject(String a0, Object a1, int a2) throws SQLException {
        throw new SQLFeatureNotSupportedException("setObject is not available through RMI");
    }

    public void setObject(String a0, Object a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("setObject is not available through RMI");
    }

    public void setCharacterStream(String a0, java.io.Reader a1, int a2) throws SQLException {
        throw new SQLFeatureNotSupportedException("setCharacterStream is not available through RMI");
    }

    public void setDate(String a0, java.sql.Date a1, java.util.Calendar a2) throws SQLException {
        throw new SQLFeatureNotSupportedException("setDate is not available through RMI");
    }

    public void setTime(String a0, java.sql.Time a1, java.util.Calendar a2) throws SQLException {
        throw new SQLFeatureNotSupportedException("setTime is not available through RMI");
    }

    public void setTimestamp(String a0, java.sql.Timestamp a1, java.util.Calendar a2) throws SQLException {
        throw new SQLFeatureNotSupportedException("setTimestamp is not available through RMI");
    }

    public void setNull(String a0, int a1, String a2) throws SQLException {
        throw new SQLFeatureNotSupportedException("setNull is not available through RMI");
    }

    public String getString(String a0) throws SQLException {
        try {
            return handle().getString(handle().findParameter(a0));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean getBoolean(String a0) throws SQLException {
        try {
            return handle().getBoolean(handle().findParameter(a0));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public byte getByte(String a0) throws SQLException {
        try {
            return handle().getByte(handle().findParameter(a0));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public short getShort(String a0) throws SQLException {
        try {
            return handle().getShort(handle().findParameter(a0));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getInt(String a0) throws SQLException {
        try {
            return handle().getInt(handle().findParameter(a0));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public long getLong(String a0) throws SQLException {
        try {
            return handle().getLong(handle().findParameter(a0));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public float getFloat(String a0) throws SQLException {
        try {
            return handle().getFloat(handle().findParameter(a0));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public double getDouble(String a0) throws SQLException {
        try {
            return handle().getDouble(handle().findParameter(a0));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public byte[] getBytes(String a0) throws SQLException {
        try {
            return handle().getBytes(handle().findParameter(a0));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.Date getDate(String a0) throws SQLException {
        try {
            return handle().getDate(handle().findParameter(a0));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.Time getTime(String a0) throws SQLException {
        try {
            return handle().getTime(handle().findParameter(a0));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.Timestamp getTimestamp(String a0) throws SQLException {
        try {
            return handle().getTimestamp(handle().findParameter(a0));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public Object getObject(String a0) throws SQLException {
        try {
            return handle().getObject(handle().findParameter(a0));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.math.BigDecimal getBigDecimal(String a0) throws SQLException {
        try {
            return handle().getBigDecimal(handle().findParameter(a0));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.Ref getRef(String a0) throws SQLException {
        try {
            return handle().getRef(handle().findParameter(a0));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.Blob getBlob(String a0) throws SQLException {
        try {
            return handle().getBlob(handle().findParameter(a0));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.Clob getClob(String a0) throws SQLException {
        try {
            return handle().getClob(handle().findParameter(a0));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.Array getArray(String a0) throws SQLException {
        try {
            return handle().getArray(handle().findParameter(a0));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.Date getDate(String a0, java.util.Calendar a1) throws SQLException {
        try {
            return handle().getDate(handle().findParameter(a0), a1);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.Time getTime(String a0, java.util.Calendar a1) throws SQLException {
        try {
            return handle().getTime(handle().findParameter(a0), a1);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.Timestamp getTimestamp(String a0, java.util.Calendar a1) throws SQLException {
        try {
            return handle().getTimestamp(handle().findParameter(a0), a1);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.net.URL getURL(String a0) throws SQLException {
        try {
            return handle().getURL(handle().findParameter(a0));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.RowId getRowId(int a0) throws SQLException {
        throw new SQLFeatureNotSupportedException("getRowId is not available through RMI");
    }

    public java.sql.RowId getRowId(String a0) throws SQLException {
        throw new SQLFeatureNotSupportedException("getRowId is not available through RMI");
    }

    public void setRowId(String a0, java.sql.RowId a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("setRowId is not available through RMI");
    }

    public void setNString(String a0, String a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("setNString is not available through RMI");
    }

    public void setNCharacterStream(String a0, java.io.Reader a1, long a2) throws SQLException {
        throw new SQLFeatureNotSupportedException("setNCharacterStream is not available through RMI");
    }

    public void setNClob(String a0, java.sql.NClob a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("setNClob is not available through RMI");
    }

    public void setClob(String a0, java.io.Reader a1, long a2) throws SQLException {
        throw new SQLFeatureNotSupportedException("setClob is not available through RMI");
    }

    public void setBlob(String a0, java.io.InputStream a1, long a2) throws SQLException {
        throw new SQLFeatureNotSupportedException("setBlob is not available through RMI");
    }

    public void setNClob(String a0, java.io.Reader a1, long a2) throws SQLException {
        throw new SQLFeatureNotSupportedException("setNClob is not available through RMI");
    }

    public java.sql.NClob getNClob(int a0) throws SQLException {
        throw new SQLFeatureNotSupportedException("getNClob is not available through RMI");
    }

    public java.sql.NClob getNClob(String a0) throws SQLException {
        throw new SQLFeatureNotSupportedException("getNClob is not available through RMI");
    }

    public void setSQLXML(String a0, java.sql.SQLXML a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("setSQLXML is not available through RMI");
    }

    public java.sql.SQLXML getSQLXML(int a0) throws SQLException {
        throw new SQLFeatureNotSupportedException("getSQLXML is not available through RMI");
    }

    public java.sql.SQLXML getSQLXML(String a0) throws SQLException {
        throw new SQLFeatureNotSupportedException("getSQLXML is not available through RMI");
    }

    public String getNString(int a0) throws SQLException {
        throw new SQLFeatureNotSupportedException("getNString is not available through RMI");
    }

    public String getNString(String a0) throws SQLException {
        throw new SQLFeatureNotSupportedException("getNString is not available through RMI");
    }

    public java.io.Reader getNCharacterStream(int a0) throws SQLException {
        throw new SQLFeatureNotSupportedException("getNCharacterStream is not available through RMI");
    }

    public java.io.Reader getNCharacterStream(String a0) throws SQLException {
        throw new SQLFeatureNotSupportedException("getNCharacterStream is not available through RMI");
    }

    public java.io.Reader getCharacterStream(int a0) throws SQLException {
        throw new SQLFeatureNotSupportedException("getCharacterStream is not available through RMI");
    }

    public java.io.Reader getCharacterStream(String a0) throws SQLException {
        throw new SQLFeatureNotSupportedException("getCharacterStream is not available through RMI");
    }

    public void setBlob(String a0, java.sql.Blob a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("setBlob is not available through RMI");
    }

    public void setClob(String a0, java.sql.Clob a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("setClob is not available through RMI");
    }

    public void setAsciiStream(String a0, java.io.InputStream a1, long a2) throws SQLException {
        throw new SQLFeatureNotSupportedException("setAsciiStream is not available through RMI");
    }

    public void setBinaryStream(String a0, java.io.InputStream a1, long a2) throws SQLException {
        throw new SQLFeatureNotSupportedException("setBinaryStream is not available through RMI");
    }

    public void setCharacterStream(String a0, java.io.Reader a1, long a2) throws SQLException {
        throw new SQLFeatureNotSupportedException("setCharacterStream is not available through RMI");
    }

    public void setAsciiStream(String a0, java.io.InputStream a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("setAsciiStream is not available through RMI");
    }

    public void setBinaryStream(String a0, java.io.InputStream a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("setBinaryStream is not available through RMI");
    }

    public void setCharacterStream(String a0, java.io.Reader a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("setCharacterStream is not available through RMI");
    }

    public void setNCharacterStream(String a0, java.io.Reader a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("setNCharacterStream is not available through RMI");
    }

    public void setClob(String a0, java.io.Reader a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("setClob is not available through RMI");
    }

    public void setBlob(String a0, java.io.InputStream a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("setBlob is not available through RMI");
    }

    public void setNClob(String a0, java.io.Reader a1) throws SQLException {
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
