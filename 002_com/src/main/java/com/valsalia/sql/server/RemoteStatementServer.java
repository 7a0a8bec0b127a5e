package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteResultSetStub;
import com.valsalia.sql.remote.RemoteStatement;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/** Serves a statement of a served connection over RMI; result sets go out as RemoteResultSetServers. */
class RemoteStatementServer extends UnicastRemoteObject implements RemoteStatement {
    protected final Statement target;

    RemoteStatementServer(Statement target) throws RemoteException {
        this.target = target;
    }

    static RemoteResultSetStub wrap(ResultSet rs) throws RemoteException {
        return rs == null ? null : new RemoteResultSetServer(rs);
    }

    public void addBatch(String a0) throws RemoteException, SQLException {
        target.addBatch(a0);
    }

    public void cancel() throws RemoteException, SQLException {
        target.cancel();
    }

    public void clearBatch() throws RemoteException, SQLException {
        target.clearBatch();
    }

    public void clearWarnings() throws RemoteException, SQLException {
        target.clearWarnings();
    }

    public void close() throws RemoteException, SQLException {
        target.close();
    }

    public boolean execute(String a0) throws RemoteException, SQLException {
        return target.execute(a0);
    }

    public boolean execute(String a0, String[] a1) throws RemoteException, SQLException {
        return target.execute(a0, a1);
    }

    public boolean execute(String a0, int a1) throws RemoteException, SQLException {
        return target.execute(a0, a1);
    }

    public boolean execute(String a0, int[] a1) throws RemoteException, SQLException {
        return target.execute(a0, a1);
    }

    public int[] executeBatch() throws RemoteException, SQLException {
        return target.executeBatch();
    }

    public RemoteResultSetStub executeQuery(String a0) throws RemoteException, SQLException {
        return wrap(target.executeQuery(a0));
    }

    public int executeUpdate(String a0) throws RemoteException, SQLException {
        return target.executeUpdate(a0);
    }

    public int executeUpdate(String a0, String[] a1) throws RemoteException, SQLException {
        return target.executeUpdate(a0, a1);
    }

    public int executeUpdate(String a0, int a1) throws RemoteException, SQLException {
        return target.executeUpdate(a0, a1);
    }

    public int executeUpdate(String a0, int[] a1) throws RemoteException, SQLException {
        return target.executeUpdate(a0, a1);
    }

    public int getFetchDirection() throws RemoteException, SQLException {
        return target.getFetchDirection();
    }

    public int getFetchSize() throws RemoteException, SQLException {
        return target.getFetchSize();
    }

    public RemoteResultSetStub getGeneratedKeys() throws RemoteException, SQLException {
        return wrap(target.getGeneratedKeys());
    }

    public int getMaxFieldSize() throws RemoteException, SQLException {
        return target.getMaxFieldSize();
    }

    public int getMaxRows() throws RemoteException, SQLException {
        return target.getMaxRows();
    }

    public boolean getMoreResults() throws RemoteException, SQLException {
        return target.getMoreResults();
    }

    public boolean getMoreResults(int a0) throws RemoteException, SQLException {
        return target.getMoreResults(a0);
    }

    public int getQueryTimeout() throws RemoteException, SQLException {
        return target.getQueryTimeout();
    }

    public RemoteResultSetStub getResultSet() throws RemoteException, SQLException {
        return wrap(target.getResultSet());
    }

    public int getResultSetConcurrency() throws RemoteException, SQLException {
        return target.getResultSetConcurrency();
    }

    public int getResultSetHoldability() throws RemoteException, SQLException {
        return target.getResultSetHoldability();
    }

    public int getResultSetType() throws RemoteException, SQLException {
        return target.getResultSetType();
    }

    public int getUpdateCount() throws RemoteException, SQLException {
        return target.getUpdateCount();
    }

    public java.sql.SQLWarning getWarnings() throws RemoteException, SQLException {
        return target.getWarnings();
    }

    public void setCursorName(String a0) throws RemoteException, SQLException {
        target.setCursorName(a0);
    }

    public void setEscapeProcessing(boolean a0) throws RemoteException, SQLException {
        target.setEscapeProcessing(a0);
    }

    public void setFetchDirection(int a0) throws RemoteException, SQLException {
        target.setFetchDirection(a0);
    }

    public void setFetchSize(int a0) throws RemoteException, SQLException {
        target.setFetchSize(a0);
    }

    public void setMaxFieldSize(int a0) throws RemoteException, SQLException {
        target.setMaxFieldSize(a0);
    }

    public void setMaxRows(int a0) throws RemoteException, SQLException {
        target.setMaxRows(a0);
    }

    public void setQueryTimeout(int a0) throws RemoteException, SQLException {
        target.setQueryTimeout(a0);
    }

}
