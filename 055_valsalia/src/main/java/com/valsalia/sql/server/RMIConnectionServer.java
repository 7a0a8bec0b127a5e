package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteCallableStatementHandle;
import com.valsalia.sql.remote.RemoteConnectionStub;
import com.valsalia.sql.remote.RemoteDatabaseMetaDataStub;
import com.valsalia.sql.remote.RemoteStatementHandle;
import com.valsalia.sql.remote.RemoteStatementStub;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.SQLException;

/**
 * Serves a connection to RMI clients; its statements and metadata are served as remote objects.
 */
public class RMIConnectionServer extends UnicastRemoteObject implements RemoteConnectionStub {
    private final java.sql.Connection connection;

    public RMIConnectionServer(java.sql.Connection connection) throws RemoteException {
        this.connection = connection;
    }

    public RemoteStatementStub createStatement() throws RemoteException, SQLException {
        return new RMIStatementServer(connection.createStatement());
    }

    public RemoteStatementHandle prepareStatement(String a0) throws RemoteException, SQLException {
        return new RMIPreparedStatementServer(connection.prepareStatement(a0));
    }

    public RemoteCallableStatementHandle prepareCall(String a0) throws RemoteException, SQLException {
        return new RMICallableStatementServer(connection.prepareCall(a0));
    }

    public String nativeSQL(String a0) throws RemoteException, SQLException {
        return connection.nativeSQL(a0);
    }

    public void setAutoCommit(boolean a0) throws RemoteException, SQLException {
        connection.setAutoCommit(a0);
    }

    public boolean getAutoCommit() throws RemoteException, SQLException {
        return connection.getAutoCommit();
    }

    public void commit() throws RemoteException, SQLException {
        connection.commit();
    }

    public void rollback() throws RemoteException, SQLException {
        connection.rollback();
    }

    public void close() throws RemoteException, SQLException {
        connection.close();
    }

    public boolean isClosed() throws RemoteException, SQLException {
        return connection.isClosed();
    }

    public RemoteDatabaseMetaDataStub getMetaData() throws RemoteException, SQLException {
        return new RMIDatabaseMetaDataServer(connection.getMetaData());
    }

    public void setReadOnly(boolean a0) throws RemoteException, SQLException {
        connection.setReadOnly(a0);
    }

    public boolean isReadOnly() throws RemoteException, SQLException {
        return connection.isReadOnly();
    }

    public void setCatalog(String a0) throws RemoteException, SQLException {
        connection.setCatalog(a0);
    }

    public String getCatalog() throws RemoteException, SQLException {
        return connection.getCatalog();
    }

    public void setTransactionIsolation(int a0) throws RemoteException, SQLException {
        connection.setTransactionIsolation(a0);
    }

    public int getTransactionIsolation() throws RemoteException, SQLException {
        return connection.getTransactionIsolation();
    }

    public java.sql.SQLWarning getWarnings() throws RemoteException, SQLException {
        return connection.getWarnings();
    }

    public void clearWarnings() throws RemoteException, SQLException {
        connection.clearWarnings();
    }

    public RemoteStatementStub createStatement(int a0, int a1) throws RemoteException, SQLException {
        return new RMIStatementServer(connection.createStatement(a0, a1));
    }

    public RemoteStatementHandle prepareStatement(String a0, int a1, int a2) throws RemoteException, SQLException {
        return new RMIPreparedStatementServer(connection.prepareStatement(a0, a1, a2));
    }

    public RemoteCallableStatementHandle prepareCall(String a0, int a1, int a2) throws RemoteException, SQLException {
        return new RMICallableStatementServer(connection.prepareCall(a0, a1, a2));
    }

    public void setHoldability(int a0) throws RemoteException, SQLException {
        connection.setHoldability(a0);
    }

    public int getHoldability() throws RemoteException, SQLException {
        return connection.getHoldability();
    }

    public java.sql.Savepoint setSavepoint() throws RemoteException, SQLException {
        return connection.setSavepoint();
    }

    public java.sql.Savepoint setSavepoint(String a0) throws RemoteException, SQLException {
        return connection.setSavepoint(a0);
    }

    public void rollback(java.sql.Savepoint a0) throws RemoteException, SQLException {
        connection.rollback(a0);
    }

    public void releaseSavepoint(java.sql.Savepoint a0) throws RemoteException, SQLException {
        connection.releaseSavepoint(a0);
    }

    public RemoteStatementStub createStatement(int a0, int a1, int a2) throws RemoteException, SQLException {
        return new RMIStatementServer(connection.createStatement(a0, a1, a2));
    }

    public RemoteStatementHandle prepareStatement(String a0, int a1, int a2, int a3) throws RemoteException, SQLException {
        return new RMIPreparedStatementServer(connection.prepareStatement(a0, a1, a2, a3));
    }

    public RemoteCallableStatementHandle prepareCall(String a0, int a1, int a2, int a3) throws RemoteException, SQLException {
        return new RMICallableStatementServer(connection.prepareCall(a0, a1, a2, a3));
    }

    public RemoteStatementHandle prepareStatement(String a0, int a1) throws RemoteException, SQLException {
        return new RMIPreparedStatementServer(connection.prepareStatement(a0, a1));
    }

    public RemoteStatementHandle prepareStatement(String a0, int[] a1) throws RemoteException, SQLException {
        return new RMIPreparedStatementServer(connection.prepareStatement(a0, a1));
    }

    public RemoteStatementHandle prepareStatement(String a0, String[] a1) throws RemoteException, SQLException {
        return new RMIPreparedStatementServer(connection.prepareStatement(a0, a1));
    }

    public java.util.Map<String, Class<?>> getTypeMap() throws RemoteException, SQLException {
        return connection.getTypeMap();
    }

    public void setTypeMap(java.util.Map<String, Class<?>> map) throws RemoteException, SQLException {
        connection.setTypeMap(map);
    }
}
