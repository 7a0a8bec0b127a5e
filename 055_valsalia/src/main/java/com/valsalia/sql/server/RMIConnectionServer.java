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

    public RemoteStatementHandle prepareStatement(String sql) throws RemoteException, SQLException {
        return new RMIPreparedStatementServer(connection.prepareStatement(sql));
    }

    public RemoteCallableStatementHandle prepareCall(String sql) throws RemoteException, SQLException {
        return new RMICallableStatementServer(connection.prepareCall(sql));
    }

    public String nativeSQL(String sql) throws RemoteException, SQLException {
        return connection.nativeSQL(sql);
    }

    public void setAutoCommit(boolean autoCommit) throws RemoteException, SQLException {
        connection.setAutoCommit(autoCommit);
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

    public void setReadOnly(boolean readOnly) throws RemoteException, SQLException {
        connection.setReadOnly(readOnly);
    }

    public boolean isReadOnly() throws RemoteException, SQLException {
        return connection.isReadOnly();
    }

    public void setCatalog(String catalog) throws RemoteException, SQLException {
        connection.setCatalog(catalog);
    }

    public String getCatalog() throws RemoteException, SQLException {
        return connection.getCatalog();
    }

    public void setTransactionIsolation(int level) throws RemoteException, SQLException {
        connection.setTransactionIsolation(level);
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

    public RemoteStatementStub createStatement(int resultSetType, int resultSetConcurrency) throws RemoteException, SQLException {
        return new RMIStatementServer(connection.createStatement(resultSetType, resultSetConcurrency));
    }

    public RemoteStatementHandle prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws RemoteException, SQLException {
        return new RMIPreparedStatementServer(connection.prepareStatement(sql, resultSetType, resultSetConcurrency));
    }

    public RemoteCallableStatementHandle prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws RemoteException, SQLException {
        return new RMICallableStatementServer(connection.prepareCall(sql, resultSetType, resultSetConcurrency));
    }

    public void setHoldability(int holdability) throws RemoteException, SQLException {
        connection.setHoldability(holdability);
    }

    public int getHoldability() throws RemoteException, SQLException {
        return connection.getHoldability();
    }

    public java.sql.Savepoint setSavepoint() throws RemoteException, SQLException {
        return connection.setSavepoint();
    }

    public java.sql.Savepoint setSavepoint(String name) throws RemoteException, SQLException {
        return connection.setSavepoint(name);
    }

    public void rollback(java.sql.Savepoint savepoint) throws RemoteException, SQLException {
        connection.rollback(savepoint);
    }

    public void releaseSavepoint(java.sql.Savepoint savepoint) throws RemoteException, SQLException {
        connection.releaseSavepoint(savepoint);
    }

    public RemoteStatementStub createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws RemoteException, SQLException {
        return new RMIStatementServer(connection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability));
    }

    public RemoteStatementHandle prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws RemoteException, SQLException {
        return new RMIPreparedStatementServer(connection.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability));
    }

    public RemoteCallableStatementHandle prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws RemoteException, SQLException {
        return new RMICallableStatementServer(connection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability));
    }

    public RemoteStatementHandle prepareStatement(String sql, int autoGeneratedKeys) throws RemoteException, SQLException {
        return new RMIPreparedStatementServer(connection.prepareStatement(sql, autoGeneratedKeys));
    }

    public RemoteStatementHandle prepareStatement(String sql, int[] columnIndexes) throws RemoteException, SQLException {
        return new RMIPreparedStatementServer(connection.prepareStatement(sql, columnIndexes));
    }

    public RemoteStatementHandle prepareStatement(String sql, String[] columnNames) throws RemoteException, SQLException {
        return new RMIPreparedStatementServer(connection.prepareStatement(sql, columnNames));
    }

    public java.util.Map<String, Class<?>> getTypeMap() throws RemoteException, SQLException {
        return connection.getTypeMap();
    }

    public void setTypeMap(java.util.Map<String, Class<?>> map) throws RemoteException, SQLException {
        connection.setTypeMap(map);
    }
}
