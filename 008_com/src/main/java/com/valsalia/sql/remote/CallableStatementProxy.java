package com.valsalia.sql.remote;

import com.dorlafen.global.SqlErrors;

import java.rmi.RemoteException;
import java.sql.SQLException;

/**
 * Client-side CallableStatement that forwards each JDBC call over RMI to an RmiCallableStatement.
 */
public class CallableStatementProxy extends PreparedStatementProxy implements java.sql.CallableStatement {
    private final RmiCallableStatement callable;

    public CallableStatementProxy(RemoteConnection connection, RmiCallableStatement remote) {
        super(connection, remote);
        this.callable = remote;
    }

    @Override
    public java.sql.Array getArray(String parameterName) throws SQLException {
        try {
            return callable.getArray(parameterName);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.Array getArray(int parameterIndex) throws SQLException {
        try {
            return callable.getArray(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.math.BigDecimal getBigDecimal(String parameterName) throws SQLException {
        try {
            return callable.getBigDecimal(parameterName);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.math.BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
        try {
            return callable.getBigDecimal(parameterIndex, scale);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.math.BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        try {
            return callable.getBigDecimal(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.Blob getBlob(String parameterName) throws SQLException {
        try {
            return callable.getBlob(parameterName);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.Blob getBlob(int parameterIndex) throws SQLException {
        try {
            return callable.getBlob(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean getBoolean(String parameterName) throws SQLException {
        try {
            return callable.getBoolean(parameterName);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean getBoolean(int parameterIndex) throws SQLException {
        try {
            return callable.getBoolean(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public byte getByte(String parameterName) throws SQLException {
        try {
            return callable.getByte(parameterName);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public byte getByte(int parameterIndex) throws SQLException {
        try {
            return callable.getByte(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public byte[] getBytes(String parameterName) throws SQLException {
        try {
            return callable.getBytes(parameterName);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public byte[] getBytes(int parameterIndex) throws SQLException {
        try {
            return callable.getBytes(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.io.Reader getCharacterStream(String parameterName) throws SQLException {
        try {
            return RmiValues.reader(callable.getCharacterStream(parameterName));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.io.Reader getCharacterStream(int parameterIndex) throws SQLException {
        try {
            return RmiValues.reader(callable.getCharacterStream(parameterIndex));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.Clob getClob(String parameterName) throws SQLException {
        try {
            return callable.getClob(parameterName);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.Clob getClob(int parameterIndex) throws SQLException {
        try {
            return callable.getClob(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.Date getDate(String parameterName, java.util.Calendar cal) throws SQLException {
        try {
            return callable.getDate(parameterName, cal);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.Date getDate(String parameterName) throws SQLException {
        try {
            return callable.getDate(parameterName);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.Date getDate(int parameterIndex, java.util.Calendar cal) throws SQLException {
        try {
            return callable.getDate(parameterIndex, cal);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.Date getDate(int parameterIndex) throws SQLException {
        try {
            return callable.getDate(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public double getDouble(String parameterName) throws SQLException {
        try {
            return callable.getDouble(parameterName);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public double getDouble(int parameterIndex) throws SQLException {
        try {
            return callable.getDouble(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public float getFloat(String parameterName) throws SQLException {
        try {
            return callable.getFloat(parameterName);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public float getFloat(int parameterIndex) throws SQLException {
        try {
            return callable.getFloat(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public int getInt(String parameterName) throws SQLException {
        try {
            return callable.getInt(parameterName);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public int getInt(int parameterIndex) throws SQLException {
        try {
            return callable.getInt(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public long getLong(String parameterName) throws SQLException {
        try {
            return callable.getLong(parameterName);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public long getLong(int parameterIndex) throws SQLException {
        try {
            return callable.getLong(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.io.Reader getNCharacterStream(String parameterName) throws SQLException {
        try {
            return RmiValues.reader(callable.getNCharacterStream(parameterName));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.io.Reader getNCharacterStream(int parameterIndex) throws SQLException {
        try {
            return RmiValues.reader(callable.getNCharacterStream(parameterIndex));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.NClob getNClob(String parameterName) throws SQLException {
        try {
            return callable.getNClob(parameterName);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.NClob getNClob(int parameterIndex) throws SQLException {
        try {
            return callable.getNClob(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public String getNString(String parameterName) throws SQLException {
        try {
            return callable.getNString(parameterName);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public String getNString(int parameterIndex) throws SQLException {
        try {
            return callable.getNString(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        try {
            return callable.getObject(parameterName, type);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public Object getObject(String parameterName, java.util.Map map) throws SQLException {
        try {
            return callable.getObject(parameterName, map);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public Object getObject(String parameterName) throws SQLException {
        try {
            return callable.getObject(parameterName);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        try {
            return callable.getObject(parameterIndex, type);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public Object getObject(int parameterIndex, java.util.Map map) throws SQLException {
        try {
            return callable.getObject(parameterIndex, map);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public Object getObject(int parameterIndex) throws SQLException {
        try {
            return callable.getObject(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.Ref getRef(String parameterName) throws SQLException {
        try {
            return callable.getRef(parameterName);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.Ref getRef(int parameterIndex) throws SQLException {
        try {
            return callable.getRef(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.RowId getRowId(String parameterName) throws SQLException {
        try {
            return callable.getRowId(parameterName);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.RowId getRowId(int parameterIndex) throws SQLException {
        try {
            return callable.getRowId(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.SQLXML getSQLXML(String parameterName) throws SQLException {
        try {
            return callable.getSQLXML(parameterName);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.SQLXML getSQLXML(int parameterIndex) throws SQLException {
        try {
            return callable.getSQLXML(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public short getShort(String parameterName) throws SQLException {
        try {
            return callable.getShort(parameterName);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public short getShort(int parameterIndex) throws SQLException {
        try {
            return callable.getShort(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public String getString(String parameterName) throws SQLException {
        try {
            return callable.getString(parameterName);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public String getString(int parameterIndex) throws SQLException {
        try {
            return callable.getString(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.Time getTime(String parameterName, java.util.Calendar cal) throws SQLException {
        try {
            return callable.getTime(parameterName, cal);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.Time getTime(String parameterName) throws SQLException {
        try {
            return callable.getTime(parameterName);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.Time getTime(int parameterIndex, java.util.Calendar cal) throws SQLException {
        try {
            return callable.getTime(parameterIndex, cal);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.Time getTime(int parameterIndex) throws SQLException {
        try {
            return callable.getTime(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.Timestamp getTimestamp(String parameterName, java.util.Calendar cal) throws SQLException {
        try {
            return callable.getTimestamp(parameterName, cal);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.Timestamp getTimestamp(String parameterName) throws SQLException {
        try {
            return callable.getTimestamp(parameterName);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.Timestamp getTimestamp(int parameterIndex, java.util.Calendar cal) throws SQLException {
        try {
            return callable.getTimestamp(parameterIndex, cal);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.Timestamp getTimestamp(int parameterIndex) throws SQLException {
        try {
            return callable.getTimestamp(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.net.URL getURL(String parameterName) throws SQLException {
        try {
            return callable.getURL(parameterName);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.net.URL getURL(int parameterIndex) throws SQLException {
        try {
            return callable.getURL(parameterIndex);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
        try {
            callable.registerOutParameter(parameterName, sqlType, typeName);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
        try {
            callable.registerOutParameter(parameterName, sqlType, scale);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
        try {
            callable.registerOutParameter(parameterName, sqlType);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void registerOutParameter(String parameterName, java.sql.SQLType sqlType, String typeName) throws SQLException {
        try {
            callable.registerOutParameter(parameterName, sqlType, typeName);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void registerOutParameter(String parameterName, java.sql.SQLType sqlType, int scale) throws SQLException {
        try {
            callable.registerOutParameter(parameterName, sqlType, scale);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void registerOutParameter(String parameterName, java.sql.SQLType sqlType) throws SQLException {
        try {
            callable.registerOutParameter(parameterName, sqlType);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
        try {
            callable.registerOutParameter(parameterIndex, sqlType, typeName);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
        try {
            callable.registerOutParameter(parameterIndex, sqlType, scale);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
        try {
            callable.registerOutParameter(parameterIndex, sqlType);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void registerOutParameter(int parameterIndex, java.sql.SQLType sqlType, String typeName) throws SQLException {
        try {
            callable.registerOutParameter(parameterIndex, sqlType, typeName);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void registerOutParameter(int parameterIndex, java.sql.SQLType sqlType, int scale) throws SQLException {
        try {
            callable.registerOutParameter(parameterIndex, sqlType, scale);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void registerOutParameter(int parameterIndex, java.sql.SQLType sqlType) throws SQLException {
        try {
            callable.registerOutParameter(parameterIndex, sqlType);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setAsciiStream(String parameterName, java.io.InputStream x, int length) throws SQLException {
        try {
            callable.setAsciiStream(parameterName, RmiValues.bytes(x), length);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setAsciiStream(String parameterName, java.io.InputStream x, long length) throws SQLException {
        try {
            callable.setAsciiStream(parameterName, RmiValues.bytes(x), length);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setAsciiStream(String parameterName, java.io.InputStream x) throws SQLException {
        try {
            callable.setAsciiStream(parameterName, RmiValues.bytes(x));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setBigDecimal(String parameterName, java.math.BigDecimal x) throws SQLException {
        try {
            callable.setBigDecimal(parameterName, x);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setBinaryStream(String parameterName, java.io.InputStream x, int length) throws SQLException {
        try {
            callable.setBinaryStream(parameterName, RmiValues.bytes(x), length);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setBinaryStream(String parameterName, java.io.InputStream x, long length) throws SQLException {
        try {
            callable.setBinaryStream(parameterName, RmiValues.bytes(x), length);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setBinaryStream(String parameterName, java.io.InputStream x) throws SQLException {
        try {
            callable.setBinaryStream(parameterName, RmiValues.bytes(x));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setBlob(String parameterName, java.io.InputStream inputStream, long length) throws SQLException {
        try {
            callable.setBlob(parameterName, RmiValues.bytes(inputStream), length);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setBlob(String parameterName, java.io.InputStream inputStream) throws SQLException {
        try {
            callable.setBlob(parameterName, RmiValues.bytes(inputStream));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setBlob(String parameterName, java.sql.Blob x) throws SQLException {
        try {
            callable.setBlob(parameterName, x);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setBoolean(String parameterName, boolean x) throws SQLException {
        try {
            callable.setBoolean(parameterName, x);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setByte(String parameterName, byte x) throws SQLException {
        try {
            callable.setByte(parameterName, x);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setBytes(String parameterName, byte[] x) throws SQLException {
        try {
            callable.setBytes(parameterName, x);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setCharacterStream(String parameterName, java.io.Reader reader, int length) throws SQLException {
        try {
            callable.setCharacterStream(parameterName, RmiValues.chars(reader), length);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setCharacterStream(String parameterName, java.io.Reader reader, long length) throws SQLException {
        try {
            callable.setCharacterStream(parameterName, RmiValues.chars(reader), length);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setCharacterStream(String parameterName, java.io.Reader reader) throws SQLException {
        try {
            callable.setCharacterStream(parameterName, RmiValues.chars(reader));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setClob(String parameterName, java.io.Reader reader, long length) throws SQLException {
        try {
            callable.setClob(parameterName, RmiValues.chars(reader), length);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setClob(String parameterName, java.io.Reader reader) throws SQLException {
        try {
            callable.setClob(parameterName, RmiValues.chars(reader));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setClob(String parameterName, java.sql.Clob x) throws SQLException {
        try {
            callable.setClob(parameterName, x);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setDate(String parameterName, java.sql.Date x, java.util.Calendar cal) throws SQLException {
        try {
            callable.setDate(parameterName, x, cal);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setDate(String parameterName, java.sql.Date x) throws SQLException {
        try {
            callable.setDate(parameterName, x);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setDouble(String parameterName, double x) throws SQLException {
        try {
            callable.setDouble(parameterName, x);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setFloat(String parameterName, float x) throws SQLException {
        try {
            callable.setFloat(parameterName, x);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setInt(String parameterName, int x) throws SQLException {
        try {
            callable.setInt(parameterName, x);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setLong(String parameterName, long x) throws SQLException {
        try {
            callable.setLong(parameterName, x);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setNCharacterStream(String parameterName, java.io.Reader value, long length) throws SQLException {
        try {
            callable.setNCharacterStream(parameterName, RmiValues.chars(value), length);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setNCharacterStream(String parameterName, java.io.Reader value) throws SQLException {
        try {
            callable.setNCharacterStream(parameterName, RmiValues.chars(value));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setNClob(String parameterName, java.io.Reader reader, long length) throws SQLException {
        try {
            callable.setNClob(parameterName, RmiValues.chars(reader), length);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setNClob(String parameterName, java.io.Reader reader) throws SQLException {
        try {
            callable.setNClob(parameterName, RmiValues.chars(reader));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setNClob(String parameterName, java.sql.NClob value) throws SQLException {
        try {
            callable.setNClob(parameterName, value);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setNString(String parameterName, String value) throws SQLException {
        try {
            callable.setNString(parameterName, value);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
        try {
            callable.setNull(parameterName, sqlType, typeName);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setNull(String parameterName, int sqlType) throws SQLException {
        try {
            callable.setNull(parameterName, sqlType);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
        try {
            callable.setObject(parameterName, x, targetSqlType, scale);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
        try {
            callable.setObject(parameterName, x, targetSqlType);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setObject(String parameterName, Object x, java.sql.SQLType targetSqlType, int scaleOrLength) throws SQLException {
        try {
            callable.setObject(parameterName, x, targetSqlType, scaleOrLength);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setObject(String parameterName, Object x, java.sql.SQLType targetSqlType) throws SQLException {
        try {
            callable.setObject(parameterName, x, targetSqlType);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setObject(String parameterName, Object x) throws SQLException {
        try {
            callable.setObject(parameterName, x);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setRowId(String parameterName, java.sql.RowId x) throws SQLException {
        try {
            callable.setRowId(parameterName, x);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setSQLXML(String parameterName, java.sql.SQLXML xmlObject) throws SQLException {
        try {
            callable.setSQLXML(parameterName, xmlObject);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setShort(String parameterName, short x) throws SQLException {
        try {
            callable.setShort(parameterName, x);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setString(String parameterName, String x) throws SQLException {
        try {
            callable.setString(parameterName, x);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setTime(String parameterName, java.sql.Time x, java.util.Calendar cal) throws SQLException {
        try {
            callable.setTime(parameterName, x, cal);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setTime(String parameterName, java.sql.Time x) throws SQLException {
        try {
            callable.setTime(parameterName, x);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setTimestamp(String parameterName, java.sql.Timestamp x, java.util.Calendar cal) throws SQLException {
        try {
            callable.setTimestamp(parameterName, x, cal);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setTimestamp(String parameterName, java.sql.Timestamp x) throws SQLException {
        try {
            callable.setTimestamp(parameterName, x);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setURL(String parameterName, java.net.URL val) throws SQLException {
        try {
            callable.setURL(parameterName, val);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean wasNull() throws SQLException {
        try {
            return callable.wasNull();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }
}
