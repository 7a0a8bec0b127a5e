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
    public void setArray(int arg0, java.sql.Array arg1) throws SQLException {
        try {
            prepared.setArray(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setAsciiStream(int arg0, java.io.InputStream arg1, int arg2) throws SQLException {
        try {
            prepared.setAsciiStream(arg0, RmiValues.bytes(arg1), arg2);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setAsciiStream(int arg0, java.io.InputStream arg1, long arg2) throws SQLException {
        try {
            prepared.setAsciiStream(arg0, RmiValues.bytes(arg1), arg2);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setAsciiStream(int arg0, java.io.InputStream arg1) throws SQLException {
        try {
            prepared.setAsciiStream(arg0, RmiValues.bytes(arg1));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setBigDecimal(int arg0, java.math.BigDecimal arg1) throws SQLException {
        try {
            prepared.setBigDecimal(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setBinaryStream(int arg0, java.io.InputStream arg1, int arg2) throws SQLException {
        try {
            prepared.setBinaryStream(arg0, RmiValues.bytes(arg1), arg2);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setBinaryStream(int arg0, java.io.InputStream arg1, long arg2) throws SQLException {
        try {
            prepared.setBinaryStream(arg0, RmiValues.bytes(arg1), arg2);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setBinaryStream(int arg0, java.io.InputStream arg1) throws SQLException {
        try {
            prepared.setBinaryStream(arg0, RmiValues.bytes(arg1));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setBlob(int arg0, java.io.InputStream arg1, long arg2) throws SQLException {
        try {
            prepared.setBlob(arg0, RmiValues.bytes(arg1), arg2);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setBlob(int arg0, java.io.InputStream arg1) throws SQLException {
        try {
            prepared.setBlob(arg0, RmiValues.bytes(arg1));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setBlob(int arg0, java.sql.Blob arg1) throws SQLException {
        try {
            prepared.setBlob(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setBoolean(int arg0, boolean arg1) throws SQLException {
        try {
            prepared.setBoolean(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setByte(int arg0, byte arg1) throws SQLException {
        try {
            prepared.setByte(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setBytes(int arg0, byte[] arg1) throws SQLException {
        try {
            prepared.setBytes(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setCharacterStream(int arg0, java.io.Reader arg1, int arg2) throws SQLException {
        try {
            prepared.setCharacterStream(arg0, RmiValues.chars(arg1), arg2);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setCharacterStream(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
        try {
            prepared.setCharacterStream(arg0, RmiValues.chars(arg1), arg2);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setCharacterStream(int arg0, java.io.Reader arg1) throws SQLException {
        try {
            prepared.setCharacterStream(arg0, RmiValues.chars(arg1));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setClob(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
        try {
            prepared.setClob(arg0, RmiValues.chars(arg1), arg2);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setClob(int arg0, java.io.Reader arg1) throws SQLException {
        try {
            prepared.setClob(arg0, RmiValues.chars(arg1));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setClob(int arg0, java.sql.Clob arg1) throws SQLException {
        try {
            prepared.setClob(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setDate(int arg0, java.sql.Date arg1, java.util.Calendar arg2) throws SQLException {
        try {
            prepared.setDate(arg0, arg1, arg2);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setDate(int arg0, java.sql.Date arg1) throws SQLException {
        try {
            prepared.setDate(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setDouble(int arg0, double arg1) throws SQLException {
        try {
            prepared.setDouble(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setFloat(int arg0, float arg1) throws SQLException {
        try {
            prepared.setFloat(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setInt(int arg0, int arg1) throws SQLException {
        try {
            prepared.setInt(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setLong(int arg0, long arg1) throws SQLException {
        try {
            prepared.setLong(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setNCharacterStream(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
        try {
            prepared.setNCharacterStream(arg0, RmiValues.chars(arg1), arg2);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setNCharacterStream(int arg0, java.io.Reader arg1) throws SQLException {
        try {
            prepared.setNCharacterStream(arg0, RmiValues.chars(arg1));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setNClob(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
        try {
            prepared.setNClob(arg0, RmiValues.chars(arg1), arg2);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setNClob(int arg0, java.io.Reader arg1) throws SQLException {
        try {
            prepared.setNClob(arg0, RmiValues.chars(arg1));
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setNClob(int arg0, java.sql.NClob arg1) throws SQLException {
        try {
            prepared.setNClob(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setNString(int arg0, String arg1) throws SQLException {
        try {
            prepared.setNString(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setNull(int arg0, int arg1, String arg2) throws SQLException {
        try {
            prepared.setNull(arg0, arg1, arg2);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setNull(int arg0, int arg1) throws SQLException {
        try {
            prepared.setNull(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setObject(int arg0, Object arg1, int arg2, int arg3) throws SQLException {
        try {
            prepared.setObject(arg0, arg1, arg2, arg3);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setObject(int arg0, Object arg1, int arg2) throws SQLException {
        try {
            prepared.setObject(arg0, arg1, arg2);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setObject(int arg0, Object arg1, java.sql.SQLType arg2, int arg3) throws SQLException {
        try {
            prepared.setObject(arg0, arg1, arg2, arg3);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setObject(int arg0, Object arg1, java.sql.SQLType arg2) throws SQLException {
        try {
            prepared.setObject(arg0, arg1, arg2);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setObject(int arg0, Object arg1) throws SQLException {
        try {
            prepared.setObject(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setRef(int arg0, java.sql.Ref arg1) throws SQLException {
        try {
            prepared.setRef(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setRowId(int arg0, java.sql.RowId arg1) throws SQLException {
        try {
            prepared.setRowId(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setSQLXML(int arg0, java.sql.SQLXML arg1) throws SQLException {
        try {
            prepared.setSQLXML(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setShort(int arg0, short arg1) throws SQLException {
        try {
            prepared.setShort(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setString(int arg0, String arg1) throws SQLException {
        try {
            prepared.setString(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setTime(int arg0, java.sql.Time arg1, java.util.Calendar arg2) throws SQLException {
        try {
            prepared.setTime(arg0, arg1, arg2);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setTime(int arg0, java.sql.Time arg1) throws SQLException {
        try {
            prepared.setTime(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setTimestamp(int arg0, java.sql.Timestamp arg1, java.util.Calendar arg2) throws SQLException {
        try {
            prepared.setTimestamp(arg0, arg1, arg2);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setTimestamp(int arg0, java.sql.Timestamp arg1) throws SQLException {
        try {
            prepared.setTimestamp(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setURL(int arg0, java.net.URL arg1) throws SQLException {
        try {
            prepared.setURL(arg0, arg1);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }

    @Override
    public void setUnicodeStream(int arg0, java.io.InputStream arg1, int arg2) throws SQLException {
        try {
            prepared.setUnicodeStream(arg0, RmiValues.bytes(arg1), arg2);
        } catch (RemoteException e) {
            throw SqlErrors.wrap(e, 655616);
        }
    }
}
