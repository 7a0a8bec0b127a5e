package com.valsalia.sql.server;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.util.Map;
import java.util.Properties;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import com.valsalia.sql.remote.RemoteStatement;
import com.valsalia.sql.remote.RemoteStatementStub;
import com.valsalia.sql.remote.RemoteCallableStub;
import com.valsalia.sql.remote.RemoteDatabaseMetaData;
import com.valsalia.sql.remote.RemoteConnectionStub;

/**
 * Server object of a RemoteConnection: each call runs on the connection it holds.
 */
public class ConnectionServer extends UnicastRemoteObject implements RemoteConnectionStub {
    protected final Connection target;

    protected ConnectionServer(Connection target) throws RemoteException {
        this.target = target;
    }

    /** The exported server object for the given JDBC object, or null for null. */
    static ConnectionServer wrap(Connection target) throws RemoteException {
        return target == null ? null : new ConnectionServer(target);
    }

    public void clearWarnings() throws RemoteException, SQLException {
        target.clearWarnings();
    }

    public void close() throws RemoteException, SQLException {
        target.close();
    }

    public void commit() throws RemoteException, SQLException {
        target.commit();
    }

    public RemoteStatement createStatement() throws RemoteException, SQLException {
        return StatementServer.wrap(target.createStatement());
    }

    public RemoteStatement createStatement(int index1, int index2) throws RemoteException, SQLException {
        return StatementServer.wrap(target.createStatement(index1, index2));
    }

    public RemoteStatement createStatement(int index1, int index2, int index3) throws RemoteException, SQLException {
        return StatementServer.wrap(target.createStatement(index1, index2, index3));
    }

    public boolean getAutoCommit() throws RemoteException, SQLException {
        return target.getAutoCommit();
    }

    public String getCatalog() throws RemoteException, SQLException {
        return target.getCatalog();
    }

    public Properties getClientInfo() throws RemoteException, SQLException {
        return target.getClientInfo();
    }

    public String getClientInfo(String name) throws RemoteException, SQLException {
        return target.getClientInfo(name);
    }

    public int getHoldability() throws RemoteException, SQLException {
        return target.getHoldability();
    }

    public RemoteDatabaseMetaData getMetaData() throws RemoteException, SQLException {
        return DatabaseMetaDataServer.wrap(target.getMetaData());
    }

    public String getSchema() throws RemoteException, SQLException {
        return target.getSchema();
    }

    public int getTransactionIsolation() throws RemoteException, SQLException {
        return target.getTransactionIsolation();
    }

    public Map getTypeMap() throws RemoteException, SQLException {
        return target.getTypeMap();
    }

    public SQLWarning getWarnings() throws RemoteException, SQLException {
        return target.getWarnings();
    }

    public boolean isClosed() throws RemoteException, SQLException {
        return target.isClosed();
    }

    public boolean isReadOnly() throws RemoteException, SQLException {
        return target.isReadOnly();
    }

    public boolean isValid(int index) throws RemoteException, SQLException {
        return target.isValid(index);
    }

    public String nativeSQL(String name) throws RemoteException, SQLException {
        return target.nativeSQL(name);
    }

    public RemoteCallableStub prepareCall(String name) throws RemoteException, SQLException {
        return CallableStatementServer.wrap(target.prepareCall(name));
    }

    public RemoteCallableStub prepareCall(String name, int index1, int index2) throws RemoteException, SQLException {
        return CallableStatementServer.wrap(target.prepareCall(name, index1, index2));
    }

    public RemoteCallableStub prepareCall(String name, int index1, int index2, int index3) throws RemoteException, SQLException {
        return CallableStatementServer.wrap(target.prepareCall(name, index1, index2, index3));
    }

    public RemoteStatementStub prepareStatement(String name) throws RemoteException, SQLException {
        return PreparedStatementServer.wrap(target.prepareStatement(name));
    }

    public RemoteStatementStub prepareStatement(String name, String[] strings) throws RemoteException, SQLException {
        return PreparedStatementServer.wrap(target.prepareStatement(name, strings));
    }

    public RemoteStatementStub prepareStatement(String name, int index) throws RemoteException, SQLException {
        return PreparedStatementServer.wrap(target.prepareStatement(name, index));
    }

    public RemoteStatementStub prepareStatement(String name, int[] ints) throws RemoteException, SQLException {
        return PreparedStatementServer.wrap(target.prepareStatement(name, ints));
    }

    public RemoteStatementStub prepareStatement(String name, int index1, int index2) throws RemoteException, SQLException {
        return PreparedStatementServer.wrap(target.prepareStatement(name, index1, index2));
    }

    public RemoteStatementStub prepareStatement(String name, int index1, int index2, int index3) throws RemoteException, SQLException {
        return PreparedStatementServer.wrap(target.prepareStatement(name, index1, index2, index3));
    }

    public void releaseSavepoint(Savepoint savepoint) throws RemoteException, SQLException {
        target.releaseSavepoint(savepoint);
    }

    public void rollback() throws RemoteException, SQLException {
        target.rollback();
    }

    public void rollback(Savepoint savepoint) throws RemoteException, SQLException {
        target.rollback(savepoint);
    }

    public void setAutoCommit(boolean value) throws RemoteException, SQLException {
        target.setAutoCommit(value);
    }

    public void setCatalog(String name) throws RemoteException, SQLException {
        target.setCatalog(name);
    }

    public void setClientInfo(Properties properties) throws RemoteException, SQLException {
        target.setClientInfo(properties);
    }

    public void setClientInfo(String name1, String name2) throws RemoteException, SQLException {
        target.setClientInfo(name1, name2);
    }

    public void setHoldability(int index) throws RemoteException, SQLException {
        target.setHoldability(index);
    }

    public void setReadOnly(boolean value) throws RemoteException, SQLException {
        target.setReadOnly(value);
    }

    public Savepoint setSavepoint() throws RemoteException, SQLException {
        return target.setSavepoint();
    }

    public Savepoint setSavepoint(String name) throws RemoteException, SQLException {
        return target.setSavepoint(name);
    }

    public void setSchema(String name) throws RemoteException, SQLException {
        target.setSchema(name);
    }

    public void setTransactionIsolation(int index) throws RemoteException, SQLException {
        target.setTransactionIsolation(index);
    }

    public void setTypeMap(Map map) throws RemoteException, SQLException {
        target.setTypeMap(map);
    }
}
