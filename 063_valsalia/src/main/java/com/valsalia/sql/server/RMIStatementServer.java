package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteResultSet;
import com.valsalia.sql.remote.RemoteStatement;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * The server side of a remote statement (missing from the first commit, written from
 * RemoteStatement and its subclasses): each call runs on the statement the server's connection
 * made, and a result set goes back as a remote RMIResultSetServer.
 */
public class RMIStatementServer
        extends UnicastRemoteObject
        implements RemoteStatement, Unreferenced {

    private Statement statement;

    public RMIStatementServer(Statement statement) throws RemoteException {
        super();
        this.statement = statement;
    }

    public void unreferenced() {
        try {
            if (statement != null)
                statement.close();
        } catch (SQLException e) {
            System.err.println(e.getMessage());
        }
    }

    /** null stays null: a statement may have no result set. */
    private static RemoteResultSet wrap(ResultSet resultSet) throws RemoteException, SQLException {
        return resultSet == null ? null : new RMIResultSetServer(resultSet);
    }

    public RemoteResultSet executeQuery(String sql) throws RemoteException, SQLException {
        return wrap(statement.executeQuery(sql));
    }

    public int executeUpdate(String sql) throws RemoteException, SQLException {
        return statement.executeUpdate(sql);
    }

    public void close() throws RemoteException, SQLException {
        statement.close();
    }

    public int getMaxFieldSize() throws RemoteException, SQLException {
        return statement.getMaxFieldSize();
    }

    public void setMaxFieldSize(int max) throws RemoteException, SQLException {
        statement.setMaxFieldSize(max);
    }

    public int getMaxRows() throws RemoteException, SQLException {
        return statement.getMaxRows();
    }

    public void setMaxRows(int max) throws RemoteException, SQLException {
        statement.setMaxRows(max);
    }

    public void setEscapeProcessing(boolean enable) throws RemoteException, SQLException {
        statement.setEscapeProcessing(enable);
    }

    public int getQueryTimeout() throws RemoteException, SQLException {
        return statement.getQueryTimeout();
    }

    public void setQueryTimeout(int timeout) throws RemoteException, SQLException {
        statement.setQueryTimeout(timeout);
    }

    public void cancel() throws RemoteException, SQLException {
        statement.cancel();
    }

    public SQLWarning getWarnings() throws RemoteException, SQLException {
        return statement.getWarnings();
    }

    public void clearWarnings() throws RemoteException, SQLException {
        statement.clearWarnings();
    }

    public void setCursorName(String name) throws RemoteException, SQLException {
        statement.setCursorName(name);
    }

    public boolean execute(String sql) throws RemoteException, SQLException {
        return statement.execute(sql);
    }

    public RemoteResultSet getResultSet() throws RemoteException, SQLException {
        return wrap(statement.getResultSet());
    }

    public int getUpdateCount() throws RemoteException, SQLException {
        return statement.getUpdateCount();
    }

    public boolean getMoreResults() throws RemoteException, SQLException {
        return statement.getMoreResults();
    }

    public int[] executeBatch() throws RemoteException, SQLException {
        return statement.executeBatch();
    }

    public void clearBatch() throws RemoteException, SQLException {
        statement.clearBatch();
    }

    public void addBatch(String sql) throws RemoteException, SQLException {
        statement.addBatch(sql);
    }

    public int getResultSetType() throws RemoteException, SQLException {
        return statement.getResultSetType();
    }

    public int getResultSetConcurrency() throws RemoteException, SQLException {
        return statement.getResultSetConcurrency();
    }

    public int getFetchSize() throws RemoteException, SQLException {
        return statement.getFetchSize();
    }

    public int getFetchDirection() throws RemoteException, SQLException {
        return statement.getFetchDirection();
    }

    public void setFetchDirection(int direction) throws RemoteException, SQLException {
        statement.setFetchDirection(direction);
    }

    public void setFetchSize(int size) throws RemoteException, SQLException {
        statement.setFetchSize(size);
    }

    public boolean getMoreResults(int current) throws RemoteException, SQLException {
        return statement.getMoreResults(current);
    }

    public RemoteResultSet getGeneratedKeys() throws RemoteException, SQLException {
        return wrap(statement.getGeneratedKeys());
    }

    public int executeUpdate(String sql, int autoGeneratedKeys) throws RemoteException, SQLException {
        return statement.executeUpdate(sql, autoGeneratedKeys);
    }

    public int executeUpdate(String sql, int[] columnIndexes) throws RemoteException, SQLException {
        return statement.executeUpdate(sql, columnIndexes);
    }

    public int executeUpdate(String sql, String[] columnNames) throws RemoteException, SQLException {
        return statement.executeUpdate(sql, columnNames);
    }

    public boolean execute(String sql, int autoGeneratedKeys) throws RemoteException, SQLException {
        return statement.execute(sql, autoGeneratedKeys);
    }

    public boolean execute(String sql, int[] columnIndexes) throws RemoteException, SQLException {
        return statement.execute(sql, columnIndexes);
    }

    public boolean execute(String sql, String[] columnNames) throws RemoteException, SQLException {
        return statement.execute(sql, columnNames);
    }

    public int getResultSetHoldability() throws RemoteException, SQLException {
        return statement.getResultSetHoldability();
    }
}
