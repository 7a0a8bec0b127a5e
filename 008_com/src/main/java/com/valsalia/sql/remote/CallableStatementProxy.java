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
    public java.sql.Array getArray(String arg0) throws SQLException {
        try {
            return callable.getArray(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.Array getArray(int arg0) throws SQLException {
        try {
            return callable.getArray(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.math.BigDecimal getBigDecimal(String arg0) throws SQLException {
        try {
            return callable.getBigDecimal(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.math.BigDecimal getBigDecimal(int arg0, int arg1) throws SQLException {
        try {
            return callable.getBigDecimal(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.math.BigDecimal getBigDecimal(int arg0) throws SQLException {
        try {
            return callable.getBigDecimal(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.Blob getBlob(String arg0) throws SQLException {
        try {
            return callable.getBlob(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.Blob getBlob(int arg0) throws SQLException {
        try {
            return callable.getBlob(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean getBoolean(String arg0) throws SQLException {
        try {
            return callable.getBoolean(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean getBoolean(int arg0) throws SQLException {
        try {
            return callable.getBoolean(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public byte getByte(String arg0) throws SQLException {
        try {
            return callable.getByte(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public byte getByte(int arg0) throws SQLException {
        try {
            return callable.getByte(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public byte[] getBytes(String arg0) throws SQLException {
        try {
            return callable.getBytes(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public byte[] getBytes(int arg0) throws SQLException {
        try {
            return callable.getBytes(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.io.Reader getCharacterStream(String arg0) throws SQLException {
        try {
            return RmiValues.reader(callable.getCharacterStream(arg0));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.io.Reader getCharacterStream(int arg0) throws SQLException {
        try {
            return RmiValues.reader(callable.getCharacterStream(arg0));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.Clob getClob(String arg0) throws SQLException {
        try {
            return callable.getClob(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.Clob getClob(int arg0) throws SQLException {
        try {
            return callable.getClob(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.Date getDate(String arg0, java.util.Calendar arg1) throws SQLException {
        try {
            return callable.getDate(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.Date getDate(String arg0) throws SQLException {
        try {
            return callable.getDate(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.Date getDate(int arg0, java.util.Calendar arg1) throws SQLException {
        try {
            return callable.getDate(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.Date getDate(int arg0) throws SQLException {
        try {
            return callable.getDate(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public double getDouble(String arg0) throws SQLException {
        try {
            return callable.getDouble(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public double getDouble(int arg0) throws SQLException {
        try {
            return callable.getDouble(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public float getFloat(String arg0) throws SQLException {
        try {
            return callable.getFloat(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public float getFloat(int arg0) throws SQLException {
        try {
            return callable.getFloat(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public int getInt(String arg0) throws SQLException {
        try {
            return callable.getInt(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public int getInt(int arg0) throws SQLException {
        try {
            return callable.getInt(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public long getLong(String arg0) throws SQLException {
        try {
            return callable.getLong(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public long getLong(int arg0) throws SQLException {
        try {
            return callable.getLong(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.io.Reader getNCharacterStream(String arg0) throws SQLException {
        try {
            return RmiValues.reader(callable.getNCharacterStream(arg0));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.io.Reader getNCharacterStream(int arg0) throws SQLException {
        try {
            return RmiValues.reader(callable.getNCharacterStream(arg0));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.NClob getNClob(String arg0) throws SQLException {
        try {
            return callable.getNClob(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.NClob getNClob(int arg0) throws SQLException {
        try {
            return callable.getNClob(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public String getNString(String arg0) throws SQLException {
        try {
            return callable.getNString(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public String getNString(int arg0) throws SQLException {
        try {
            return callable.getNString(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public <T> T getObject(String arg0, Class<T> arg1) throws SQLException {
        try {
            return callable.getObject(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public Object getObject(String arg0, java.util.Map arg1) throws SQLException {
        try {
            return callable.getObject(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public Object getObject(String arg0) throws SQLException {
        try {
            return callable.getObject(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public <T> T getObject(int arg0, Class<T> arg1) throws SQLException {
        try {
            return callable.getObject(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public Object getObject(int arg0, java.util.Map arg1) throws SQLException {
        try {
            return callable.getObject(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public Object getObject(int arg0) throws SQLException {
        try {
            return callable.getObject(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.Ref getRef(String arg0) throws SQLException {
        try {
            return callable.getRef(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.Ref getRef(int arg0) throws SQLException {
        try {
            return callable.getRef(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.RowId getRowId(String arg0) throws SQLException {
        try {
            return callable.getRowId(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.RowId getRowId(int arg0) throws SQLException {
        try {
            return callable.getRowId(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.SQLXML getSQLXML(String arg0) throws SQLException {
        try {
            return callable.getSQLXML(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.SQLXML getSQLXML(int arg0) throws SQLException {
        try {
            return callable.getSQLXML(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public short getShort(String arg0) throws SQLException {
        try {
            return callable.getShort(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public short getShort(int arg0) throws SQLException {
        try {
            return callable.getShort(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public String getString(String arg0) throws SQLException {
        try {
            return callable.getString(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public String getString(int arg0) throws SQLException {
        try {
            return callable.getString(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.Time getTime(String arg0, java.util.Calendar arg1) throws SQLException {
        try {
            return callable.getTime(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.Time getTime(String arg0) throws SQLException {
        try {
            return callable.getTime(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.Time getTime(int arg0, java.util.Calendar arg1) throws SQLException {
        try {
            return callable.getTime(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.Time getTime(int arg0) throws SQLException {
        try {
            return callable.getTime(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.Timestamp getTimestamp(String arg0, java.util.Calendar arg1) throws SQLException {
        try {
            return callable.getTimestamp(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.Timestamp getTimestamp(String arg0) throws SQLException {
        try {
            return callable.getTimestamp(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.Timestamp getTimestamp(int arg0, java.util.Calendar arg1) throws SQLException {
        try {
            return callable.getTimestamp(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.Timestamp getTimestamp(int arg0) throws SQLException {
        try {
            return callable.getTimestamp(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.net.URL getURL(String arg0) throws SQLException {
        try {
            return callable.getURL(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.net.URL getURL(int arg0) throws SQLException {
        try {
            return callable.getURL(arg0);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void registerOutParameter(String arg0, int arg1, String arg2) throws SQLException {
        try {
            callable.registerOutParameter(arg0, arg1, arg2);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void registerOutParameter(String arg0, int arg1, int arg2) throws SQLException {
        try {
            callable.registerOutParameter(arg0, arg1, arg2);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void registerOutParameter(String arg0, int arg1) throws SQLException {
        try {
            callable.registerOutParameter(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void registerOutParameter(String arg0, java.sql.SQLType arg1, String arg2) throws SQLException {
        try {
            callable.registerOutParameter(arg0, arg1, arg2);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void registerOutParameter(String arg0, java.sql.SQLType arg1, int arg2) throws SQLException {
        try {
            callable.registerOutParameter(arg0, arg1, arg2);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void registerOutParameter(String arg0, java.sql.SQLType arg1) throws SQLException {
        try {
            callable.registerOutParameter(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void registerOutParameter(int arg0, int arg1, String arg2) throws SQLException {
        try {
            callable.registerOutParameter(arg0, arg1, arg2);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void registerOutParameter(int arg0, int arg1, int arg2) throws SQLException {
        try {
            callable.registerOutParameter(arg0, arg1, arg2);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void registerOutParameter(int arg0, int arg1) throws SQLException {
        try {
            callable.registerOutParameter(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void registerOutParameter(int arg0, java.sql.SQLType arg1, String arg2) throws SQLException {
        try {
            callable.registerOutParameter(arg0, arg1, arg2);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void registerOutParameter(int arg0, java.sql.SQLType arg1, int arg2) throws SQLException {
        try {
            callable.registerOutParameter(arg0, arg1, arg2);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void registerOutParameter(int arg0, java.sql.SQLType arg1) throws SQLException {
        try {
            callable.registerOutParameter(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setAsciiStream(String arg0, java.io.InputStream arg1, int arg2) throws SQLException {
        try {
            callable.setAsciiStream(arg0, RmiValues.bytes(arg1), arg2);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setAsciiStream(String arg0, java.io.InputStream arg1, long arg2) throws SQLException {
        try {
            callable.setAsciiStream(arg0, RmiValues.bytes(arg1), arg2);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setAsciiStream(String arg0, java.io.InputStream arg1) throws SQLException {
        try {
            callable.setAsciiStream(arg0, RmiValues.bytes(arg1));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setBigDecimal(String arg0, java.math.BigDecimal arg1) throws SQLException {
        try {
            callable.setBigDecimal(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setBinaryStream(String arg0, java.io.InputStream arg1, int arg2) throws SQLException {
        try {
            callable.setBinaryStream(arg0, RmiValues.bytes(arg1), arg2);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setBinaryStream(String arg0, java.io.InputStream arg1, long arg2) throws SQLException {
        try {
            callable.setBinaryStream(arg0, RmiValues.bytes(arg1), arg2);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setBinaryStream(String arg0, java.io.InputStream arg1) throws SQLException {
        try {
            callable.setBinaryStream(arg0, RmiValues.bytes(arg1));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setBlob(String arg0, java.io.InputStream arg1, long arg2) throws SQLException {
        try {
            callable.setBlob(arg0, RmiValues.bytes(arg1), arg2);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setBlob(String arg0, java.io.InputStream arg1) throws SQLException {
        try {
            callable.setBlob(arg0, RmiValues.bytes(arg1));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setBlob(String arg0, java.sql.Blob arg1) throws SQLException {
        try {
            callable.setBlob(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setBoolean(String arg0, boolean arg1) throws SQLException {
        try {
            callable.setBoolean(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setByte(String arg0, byte arg1) throws SQLException {
        try {
            callable.setByte(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setBytes(String arg0, byte[] arg1) throws SQLException {
        try {
            callable.setBytes(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setCharacterStream(String arg0, java.io.Reader arg1, int arg2) throws SQLException {
        try {
            callable.setCharacterStream(arg0, RmiValues.chars(arg1), arg2);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setCharacterStream(String arg0, java.io.Reader arg1, long arg2) throws SQLException {
        try {
            callable.setCharacterStream(arg0, RmiValues.chars(arg1), arg2);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setCharacterStream(String arg0, java.io.Reader arg1) throws SQLException {
        try {
            callable.setCharacterStream(arg0, RmiValues.chars(arg1));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setClob(String arg0, java.io.Reader arg1, long arg2) throws SQLException {
        try {
            callable.setClob(arg0, RmiValues.chars(arg1), arg2);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setClob(String arg0, java.io.Reader arg1) throws SQLException {
        try {
            callable.setClob(arg0, RmiValues.chars(arg1));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setClob(String arg0, java.sql.Clob arg1) throws SQLException {
        try {
            callable.setClob(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setDate(String arg0, java.sql.Date arg1, java.util.Calendar arg2) throws SQLException {
        try {
            callable.setDate(arg0, arg1, arg2);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setDate(String arg0, java.sql.Date arg1) throws SQLException {
        try {
            callable.setDate(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setDouble(String arg0, double arg1) throws SQLException {
        try {
            callable.setDouble(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setFloat(String arg0, float arg1) throws SQLException {
        try {
            callable.setFloat(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setInt(String arg0, int arg1) throws SQLException {
        try {
            callable.setInt(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setLong(String arg0, long arg1) throws SQLException {
        try {
            callable.setLong(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setNCharacterStream(String arg0, java.io.Reader arg1, long arg2) throws SQLException {
        try {
            callable.setNCharacterStream(arg0, RmiValues.chars(arg1), arg2);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setNCharacterStream(String arg0, java.io.Reader arg1) throws SQLException {
        try {
            callable.setNCharacterStream(arg0, RmiValues.chars(arg1));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setNClob(String arg0, java.io.Reader arg1, long arg2) throws SQLException {
        try {
            callable.setNClob(arg0, RmiValues.chars(arg1), arg2);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setNClob(String arg0, java.io.Reader arg1) throws SQLException {
        try {
            callable.setNClob(arg0, RmiValues.chars(arg1));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setNClob(String arg0, java.sql.NClob arg1) throws SQLException {
        try {
            callable.setNClob(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setNString(String arg0, String arg1) throws SQLException {
        try {
            callable.setNString(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setNull(String arg0, int arg1, String arg2) throws SQLException {
        try {
            callable.setNull(arg0, arg1, arg2);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setNull(String arg0, int arg1) throws SQLException {
        try {
            callable.setNull(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setObject(String arg0, Object arg1, int arg2, int arg3) throws SQLException {
        try {
            callable.setObject(arg0, arg1, arg2, arg3);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setObject(String arg0, Object arg1, int arg2) throws SQLException {
        try {
            callable.setObject(arg0, arg1, arg2);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setObject(String arg0, Object arg1, java.sql.SQLType arg2, int arg3) throws SQLException {
        try {
            callable.setObject(arg0, arg1, arg2, arg3);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setObject(String arg0, Object arg1, java.sql.SQLType arg2) throws SQLException {
        try {
            callable.setObject(arg0, arg1, arg2);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setObject(String arg0, Object arg1) throws SQLException {
        try {
            callable.setObject(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setRowId(String arg0, java.sql.RowId arg1) throws SQLException {
        try {
            callable.setRowId(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setSQLXML(String arg0, java.sql.SQLXML arg1) throws SQLException {
        try {
            callable.setSQLXML(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setShort(String arg0, short arg1) throws SQLException {
        try {
            callable.setShort(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setString(String arg0, String arg1) throws SQLException {
        try {
            callable.setString(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setTime(String arg0, java.sql.Time arg1, java.util.Calendar arg2) throws SQLException {
        try {
            callable.setTime(arg0, arg1, arg2);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setTime(String arg0, java.sql.Time arg1) throws SQLException {
        try {
            callable.setTime(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setTimestamp(String arg0, java.sql.Timestamp arg1, java.util.Calendar arg2) throws SQLException {
        try {
            callable.setTimestamp(arg0, arg1, arg2);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setTimestamp(String arg0, java.sql.Timestamp arg1) throws SQLException {
        try {
            callable.setTimestamp(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setURL(String arg0, java.net.URL arg1) throws SQLException {
        try {
            callable.setURL(arg0, arg1);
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
