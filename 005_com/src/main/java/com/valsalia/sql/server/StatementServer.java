package com.valsalia.sql.server;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Statement;
import com.valsalia.sql.remote.RemoteResultSetStub;
import com.valsalia.sql.remote.RemoteStatement;

/**
 * Server object of a StatementWrapper: each call runs on the statement it holds.
 */
public class StatementServer extends UnicastRemoteObject implements RemoteStatement {
    protected final Statement target;

    protected StatementServer(Statement target) throws RemoteException {
        this.target = target;
    }

    /** The exported server object for the given JDBC object, or null for null. */
    static StatementServer wrap(Statement target) throws RemoteException {
        return target == null ? null : new StatementServer(target);
    }

    public void addBatch(String name) throws RemoteException, SQLException {
        target.addBatch(name);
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

    public void closeOnCompletion() throws RemoteException, SQLException {
        target.closeOnCompletion();
    }

    public boolean execute(String name) throws RemoteException, SQLException {
        return target.execute(name);
    }

    public boolean execute(String name, String[] strings) throws RemoteException, SQLException {
        return target.execute(name, strings);
    }

    public boolean execute(String name, int[] ints) throws RemoteException, SQLException {
        return target.execute(name, ints);
    }

    public boolean execute(String name, int index) throws RemoteException, SQLException {
        return target.execute(name, index);
    }

    public int[] executeBatch() throws RemoteException, SQLException {
        return target.executeBatch();
    }

    public RemoteResultSetStub executeQuery(String name) throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.executeQuery(name));
    }

    public int executeUpdate(String name) throws RemoteException, SQLException {
        return target.executeUpdate(name);
    }

    public int executeUpdate(String name, String[] strings) throws RemoteException, SQLException {
        return target.executeUpdate(name, strings);
    }

    public int executeUpdate(String name, int index) throws RemoteException, SQLException {
        return target.executeUpdate(name, index);
    }

    public int executeUpdate(String name, int[] ints) throws RemoteException, SQLException {
        return target.executeUpdate(name, ints);
    }

    public int getFetchDirection() throws RemoteException, SQLException {
        return target.getFetchDirection();
    }

    public int getFetchSize() throws RemoteException, SQLException {
        return target.getFetchSize();
    }

    public RemoteResultSetStub getGeneratedKeys() throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getGeneratedKeys());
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

    public boolean getMoreResults(int index) throws RemoteException, SQLException {
        return target.getMoreResults(index);
    }

    public int getQueryTimeout() throws RemoteException, SQLException {
        return target.getQueryTimeout();
    }

    public RemoteResultSetStub getResultSet() throws RemoteException, SQLException {
        return ResultSetServer.wrap(target.getResultSet());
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

    public SQLWarning getWarnings() throws RemoteException, SQLException {
        return target.getWarnings();
    }

    public boolean isCloseOnCompletion() throws RemoteException, SQLException {
        return target.isCloseOnCompletion();
    }

    public boolean isClosed() throws RemoteException, SQLException {
        return target.isClosed();
    }

    public boolean isPoolable() throws RemoteException, SQLException {
        return target.isPoolable();
    }

    public void setCursorName(String name) throws RemoteException, SQLException {
        target.setCursorName(name);
    }

    public void setEscapeProcessing(boolean value) throws RemoteException, SQLException {
        target.setEscapeProcessing(value);
    }

    public void setFetchDirection(int index) throws RemoteException, SQLException {
        target.setFetchDirection(index);
    }

    public void setFetchSize(int index) throws RemoteException, SQLException {
        target.setFetchSize(index);
    }

    public void setMaxFieldSize(int index) throws RemoteException, SQLException {
        target.setMaxFieldSize(index);
    }

    public void setMaxRows(int index) throws RemoteException, SQLException {
        target.setMaxRows(index);
    }

    public void setPoolable(boolean value) throws RemoteException, SQLException {
        target.setPoolable(value);
    }

    public void setQueryTimeout(int index) throws RemoteException, SQLException {
        target.setQueryTimeout(index);
    }
}
