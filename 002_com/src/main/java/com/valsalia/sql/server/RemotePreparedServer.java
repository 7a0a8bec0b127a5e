package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteDataAccess;
import com.valsalia.sql.remote.RemoteResultSetStub;
import com.valsalia.sql.remote.RemoteResultSetMetaData;

import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/** Serves a prepared statement of a served connection over RMI. */
class RemotePreparedServer extends RemoteStatementServer implements RemoteDataAccess {
    private final PreparedStatement prepared;

    RemotePreparedServer(PreparedStatement target) throws RemoteException {
        super(target);
        this.prepared = target;
    }

    public void addBatch() throws RemoteException, SQLException {
        prepared.addBatch();
    }

    public void clearParameters() throws RemoteException, SQLException {
        prepared.clearParameters();
    }

    public boolean execute() throws RemoteException, SQLException {
        return prepared.execute();
    }

    public RemoteResultSetStub executeQuery() throws RemoteException, SQLException {
        return wrap(prepared.executeQuery());
    }

    public int executeUpdate() throws RemoteException, SQLException {
        return prepared.executeUpdate();
    }

    public RemoteResultSetMetaData getMetaData() throws RemoteException, SQLException {
        java.sql.ResultSetMetaData md = prepared.getMetaData();
        return md == null ? null : new RemoteResultSetMetaDataServer(md);
    }

    public void setBigDecimal(int parameterIndex, java.math.BigDecimal x) throws RemoteException, SQLException {
        prepared.setBigDecimal(parameterIndex, x);
    }

    public void setBoolean(int parameterIndex, boolean x) throws RemoteException, SQLException {
        prepared.setBoolean(parameterIndex, x);
    }

    public void setByte(int parameterIndex, byte x) throws RemoteException, SQLException {
        prepared.setByte(parameterIndex, x);
    }

    public void setBytes(int parameterIndex, byte[] x) throws RemoteException, SQLException {
        prepared.setBytes(parameterIndex, x);
    }

    public void setDate(int parameterIndex, java.sql.Date x) throws RemoteException, SQLException {
        prepared.setDate(parameterIndex, x);
    }

    public void setDate(int parameterIndex, java.sql.Date x, java.util.Calendar cal) throws RemoteException, SQLException {
        prepared.setDate(parameterIndex, x, cal);
    }

    public void setDouble(int parameterIndex, double x) throws RemoteException, SQLException {
        prepared.setDouble(parameterIndex, x);
    }

    public void setFloat(int parameterIndex, float x) throws RemoteException, SQLException {
        prepared.setFloat(parameterIndex, x);
    }

    public void setInt(int parameterIndex, int x) throws RemoteException, SQLException {
        prepared.setInt(parameterIndex, x);
    }

    public void setLong(int parameterIndex, long x) throws RemoteException, SQLException {
        prepared.setLong(parameterIndex, x);
    }

    public void setNull(int parameterIndex, int sqlType) throws RemoteException, SQLException {
        prepared.setNull(parameterIndex, sqlType);
    }

    public void setNull(int parameterIndex, int sqlType, String typeName) throws RemoteException, SQLException {
        prepared.setNull(parameterIndex, sqlType, typeName);
    }

    public void setObject(int parameterIndex, Object x) throws RemoteException, SQLException {
        prepared.setObject(parameterIndex, x);
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType) throws RemoteException, SQLException {
        prepared.setObject(parameterIndex, x, targetSqlType);
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws RemoteException, SQLException {
        prepared.setObject(parameterIndex, x, targetSqlType, scaleOrLength);
    }

    public void setShort(int parameterIndex, short x) throws RemoteException, SQLException {
        prepared.setShort(parameterIndex, x);
    }

    public void setString(int parameterIndex, String x) throws RemoteException, SQLException {
        prepared.setString(parameterIndex, x);
    }

    public void setTime(int parameterIndex, java.sql.Time x) throws RemoteException, SQLException {
        prepared.setTime(parameterIndex, x);
    }

    public void setTime(int parameterIndex, java.sql.Time x, java.util.Calendar cal) throws RemoteException, SQLException {
        prepared.setTime(parameterIndex, x, cal);
    }

    public void setTimestamp(int parameterIndex, java.sql.Timestamp x) throws RemoteException, SQLException {
        prepared.setTimestamp(parameterIndex, x);
    }

    public void setTimestamp(int parameterIndex, java.sql.Timestamp x, java.util.Calendar cal) throws RemoteException, SQLException {
        prepared.setTimestamp(parameterIndex, x, cal);
    }

    public void setURL(int parameterIndex, java.net.URL x) throws RemoteException, SQLException {
        prepared.setURL(parameterIndex, x);
    }

}
