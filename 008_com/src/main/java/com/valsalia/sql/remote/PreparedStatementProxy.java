package com.valsalia.sql.remote;

import com.dorlafen.global.SqlErrors;

import java.rmi.RemoteException;
import java.sql.SQLException;

/**
 * Client-side PreparedStatement that forwards each JDBC call over RMI to an RmiPreparedStatement,
 * as StatementProxy does for a statement; stream values are read here and sent as their content.
 */
public class PreparedStatementProxy extends StatementProxy implements java.sql.PreparedStatement {
    private final RmiPreparedStatement prepared;

    public PreparedStatementProxy(RemoteConnection connection, RmiPreparedStatement remote) {
        super(connection, remote);
        this.prepared = remote;
    }

    @Override
    public java.sql.ParameterMetaData getParameterMetaData() throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("The RMI driver has no parameter metadata.");
    }

    @Override
    public void addBatch() throws SQLException {
        try {
            prepared.addBatch();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void clearParameters() throws SQLException {
        try {
            prepared.clearParameters();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public boolean execute() throws SQLException {
        try {
            return prepared.execute();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public long executeLargeUpdate() throws SQLException {
        try {
            return prepared.executeLargeUpdate();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.ResultSet executeQuery() throws SQLException {
        try {
            return new CachedResultSet(this, prepared.executeQuery());
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public int executeUpdate() throws SQLException {
        try {
            return prepared.executeUpdate();
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public java.sql.ResultSetMetaData getMetaData() throws SQLException {
        try {
            return new RemoteResultSetMetaData(prepared.getMetaData());
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setArray(int parameterIndex, java.sql.Array x) throws SQLException {
        try {
            prepared.setArray(parameterIndex, x);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setAsciiStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException {
        try {
            prepared.setAsciiStream(parameterIndex, RmiValues.bytes(x), length);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setAsciiStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException {
        try {
            prepared.setAsciiStream(parameterIndex, RmiValues.bytes(x), length);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setAsciiStream(int parameterIndex, java.io.InputStream x) throws SQLException {
        try {
            prepared.setAsciiStream(parameterIndex, RmiValues.bytes(x));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setBigDecimal(int parameterIndex, java.math.BigDecimal x) throws SQLException {
        try {
            prepared.setBigDecimal(parameterIndex, x);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setBinaryStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException {
        try {
            prepared.setBinaryStream(parameterIndex, RmiValues.bytes(x), length);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setBinaryStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException {
        try {
            prepared.setBinaryStream(parameterIndex, RmiValues.bytes(x), length);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setBinaryStream(int parameterIndex, java.io.InputStream x) throws SQLException {
        try {
            prepared.setBinaryStream(parameterIndex, RmiValues.bytes(x));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setBlob(int parameterIndex, java.io.InputStream inputStream, long length) throws SQLException {
        try {
            prepared.setBlob(parameterIndex, RmiValues.bytes(inputStream), length);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setBlob(int parameterIndex, java.io.InputStream inputStream) throws SQLException {
        try {
            prepared.setBlob(parameterIndex, RmiValues.bytes(inputStream));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setBlob(int parameterIndex, java.sql.Blob x) throws SQLException {
        try {
            prepared.setBlob(parameterIndex, x);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        try {
            prepared.setBoolean(parameterIndex, x);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setByte(int parameterIndex, byte x) throws SQLException {
        try {
            prepared.setByte(parameterIndex, x);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        try {
            prepared.setBytes(parameterIndex, x);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setCharacterStream(int parameterIndex, java.io.Reader reader, int length) throws SQLException {
        try {
            prepared.setCharacterStream(parameterIndex, RmiValues.chars(reader), length);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setCharacterStream(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
        try {
            prepared.setCharacterStream(parameterIndex, RmiValues.chars(reader), length);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setCharacterStream(int parameterIndex, java.io.Reader reader) throws SQLException {
        try {
            prepared.setCharacterStream(parameterIndex, RmiValues.chars(reader));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setClob(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
        try {
            prepared.setClob(parameterIndex, RmiValues.chars(reader), length);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setClob(int parameterIndex, java.io.Reader reader) throws SQLException {
        try {
            prepared.setClob(parameterIndex, RmiValues.chars(reader));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setClob(int parameterIndex, java.sql.Clob x) throws SQLException {
        try {
            prepared.setClob(parameterIndex, x);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setDate(int parameterIndex, java.sql.Date x, java.util.Calendar cal) throws SQLException {
        try {
            prepared.setDate(parameterIndex, x, cal);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setDate(int parameterIndex, java.sql.Date x) throws SQLException {
        try {
            prepared.setDate(parameterIndex, x);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setDouble(int parameterIndex, double x) throws SQLException {
        try {
            prepared.setDouble(parameterIndex, x);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setFloat(int parameterIndex, float x) throws SQLException {
        try {
            prepared.setFloat(parameterIndex, x);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setInt(int parameterIndex, int x) throws SQLException {
        try {
            prepared.setInt(parameterIndex, x);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setLong(int parameterIndex, long x) throws SQLException {
        try {
            prepared.setLong(parameterIndex, x);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setNCharacterStream(int parameterIndex, java.io.Reader value, long length) throws SQLException {
        try {
            prepared.setNCharacterStream(parameterIndex, RmiValues.chars(value), length);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setNCharacterStream(int parameterIndex, java.io.Reader value) throws SQLException {
        try {
            prepared.setNCharacterStream(parameterIndex, RmiValues.chars(value));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setNClob(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
        try {
            prepared.setNClob(parameterIndex, RmiValues.chars(reader), length);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setNClob(int parameterIndex, java.io.Reader reader) throws SQLException {
        try {
            prepared.setNClob(parameterIndex, RmiValues.chars(reader));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setNClob(int parameterIndex, java.sql.NClob value) throws SQLException {
        try {
            prepared.setNClob(parameterIndex, value);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setNString(int parameterIndex, String value) throws SQLException {
        try {
            prepared.setNString(parameterIndex, value);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
        try {
            prepared.setNull(parameterIndex, sqlType, typeName);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        try {
            prepared.setNull(parameterIndex, sqlType);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
        try {
            prepared.setObject(parameterIndex, x, targetSqlType, scaleOrLength);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        try {
            prepared.setObject(parameterIndex, x, targetSqlType);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setObject(int parameterIndex, Object x, java.sql.SQLType targetSqlType, int scaleOrLength) throws SQLException {
        try {
            prepared.setObject(parameterIndex, x, targetSqlType, scaleOrLength);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setObject(int parameterIndex, Object x, java.sql.SQLType targetSqlType) throws SQLException {
        try {
            prepared.setObject(parameterIndex, x, targetSqlType);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setObject(int parameterIndex, Object x) throws SQLException {
        try {
            prepared.setObject(parameterIndex, x);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setRef(int parameterIndex, java.sql.Ref x) throws SQLException {
        try {
            prepared.setRef(parameterIndex, x);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setRowId(int parameterIndex, java.sql.RowId x) throws SQLException {
        try {
            prepared.setRowId(parameterIndex, x);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setSQLXML(int parameterIndex, java.sql.SQLXML xmlObject) throws SQLException {
        try {
            prepared.setSQLXML(parameterIndex, xmlObject);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setShort(int parameterIndex, short x) throws SQLException {
        try {
            prepared.setShort(parameterIndex, x);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setString(int parameterIndex, String x) throws SQLException {
        try {
            prepared.setString(parameterIndex, x);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setTime(int parameterIndex, java.sql.Time x, java.util.Calendar cal) throws SQLException {
        try {
            prepared.setTime(parameterIndex, x, cal);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setTime(int parameterIndex, java.sql.Time x) throws SQLException {
        try {
            prepared.setTime(parameterIndex, x);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setTimestamp(int parameterIndex, java.sql.Timestamp x, java.util.Calendar cal) throws SQLException {
        try {
            prepared.setTimestamp(parameterIndex, x, cal);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setTimestamp(int parameterIndex, java.sql.Timestamp x) throws SQLException {
        try {
            prepared.setTimestamp(parameterIndex, x);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setURL(int parameterIndex, java.net.URL x) throws SQLException {
        try {
            prepared.setURL(parameterIndex, x);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setUnicodeStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException {
        try {
            prepared.setUnicodeStream(parameterIndex, RmiValues.bytes(x), length);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }
}
