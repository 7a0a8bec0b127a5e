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

    public void setBigDecimal(int a0, java.math.BigDecimal a1) throws RemoteException, SQLException {
        prepared.setBigDecimal(a0, a1);
    }

    public void setBoolean(int a0, boolean a1) throws RemoteException, SQLException {
        prepared.setBoolean(a0, a1);
    }

    public void setByte(int a0, byte a1) throws RemoteException, SQLException {
        prepared.setByte(a0, a1);
    }

    public void setBytes(int a0, byte[] a1) throws RemoteException, SQLException {
        prepared.setBytes(a0, a1);
    }

    public void setDate(int a0, java.sql.Date a1) throws RemoteException, SQLException {
        prepared.setDate(a0, a1);
    }

    public void setDate(int a0, java.sql.Date a1, java.util.Calendar a2) throws RemoteException, SQLException {
        prepared.setDate(a0, a1, a2);
    }

    public void setDouble(int a0, double a1) throws RemoteException, SQLException {
        prepared.setDouble(a0, a1);
    }

    public void setFloat(int a0, float a1) throws RemoteException, SQLException {
        prepared.setFloat(a0, a1);
    }

    public void setInt(int a0, int a1) throws RemoteException, SQLException {
        prepared.setInt(a0, a1);
    }

    public void setLong(int a0, long a1) throws RemoteException, SQLException {
        prepared.setLong(a0, a1);
    }

    public void setNull(int a0, int a1) throws RemoteException, SQLException {
        prepared.setNull(a0, a1);
    }

    public void setNull(int a0, int a1, String a2) throws RemoteException, SQLException {
        prepared.setNull(a0, a1, a2);
    }

    public void setObject(int a0, Object a1) throws RemoteException, SQLException {
        prepared.setObject(a0, a1);
    }

    public void setObject(int a0, Object a1, int a2) throws RemoteException, SQLException {
        prepared.setObject(a0, a1, a2);
    }

    public void setObject(int a0, Object a1, int a2, int a3) throws RemoteException, SQLException {
        prepared.setObject(a0, a1, a2, a3);
    }

    public void setShort(int a0, short a1) throws RemoteException, SQLException {
        prepared.setShort(a0, a1);
    }

    public void setString(int a0, String a1) throws RemoteException, SQLException {
        prepared.setString(a0, a1);
    }

    public void setTime(int a0, java.sql.Time a1) throws RemoteException, SQLException {
        prepared.setTime(a0, a1);
    }

    public void setTime(int a0, java.sql.Time a1, java.util.Calendar a2) throws RemoteException, SQLException {
        prepared.setTime(a0, a1, a2);
    }

    public void setTimestamp(int a0, java.sql.Timestamp a1) throws RemoteException, SQLException {
        prepared.setTimestamp(a0, a1);
    }

    public void setTimestamp(int a0, java.sql.Timestamp a1, java.util.Calendar a2) throws RemoteException, SQLException {
        prepared.setTimestamp(a0, a1, a2);
    }

    public void setURL(int a0, java.net.URL a1) throws RemoteException, SQLException {
        prepared.setURL(a0, a1);
    }

}
