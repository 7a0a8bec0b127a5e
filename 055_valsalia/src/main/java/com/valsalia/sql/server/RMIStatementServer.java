package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteResultSet2;
import com.valsalia.sql.remote.RemoteStatementStub;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.SQLException;

/**
 * Serves a statement to RMI clients; its result sets are served as RMIResultSetServer objects.
 */
public class RMIStatementServer extends UnicastRemoteObject implements RemoteStatementStub {
    private final java.sql.Statement statement;

    public RMIStatementServer(java.sql.Statement statement) throws RemoteException {
        this.statement = statement;
    }

    public RemoteResultSet2 executeQuery(String a0) throws RemoteException, SQLException {
        return serve(statement.executeQuery(a0));
    }

    public int executeUpdate(String a0) throws RemoteException, SQLException {
        return statement.executeUpdate(a0);
    }

    public void close() throws RemoteException, SQLException {
        statement.close();
    }

    public int getMaxFieldSize() throws RemoteException, SQLException {
        return statement.getMaxFieldSize();
    }

    public void setMaxFieldSize(int a0) throws RemoteException, SQLException {
        statement.setMaxFieldSize(a0);
    }

    public int getMaxRows() throws RemoteException, SQLException {
        return statement.getMaxRows();
    }

    public void setMaxRows(int a0) throws RemoteException, SQLException {
        statement.setMaxRows(a0);
    }

    public void setEscapeProcessing(boolean a0) throws RemoteException, SQLException {
        statement.setEscapeProcessing(a0);
    }

    public int getQueryTimeout() throws RemoteException, SQLException {
        return statement.getQueryTimeout();
    }

    public void setQueryTimeout(int a0) throws RemoteException, SQLException {
        statement.setQueryTimeout(a0);
    }

    public void cancel() throws RemoteException, SQLException {
        statement.cancel();
    }

    public java.sql.SQLWarning getWarnings() throws RemoteException, SQLException {
        return statement.getWarnings();
    }

    public void clearWarnings() throws RemoteException, SQLException {
        statement.clearWarnings();
    }

    public void setCursorName(String a0) throws RemoteException, SQLException {
        statement.setCursorName(a0);
    }

    public boolean execute(String a0) throws RemoteException, SQLException {
        return statement.execute(a0);
    }

    public RemoteResultSet2 getResultSet() throws RemoteException, SQLException {
        return serve(statement.getResultSet());
    }

    public int getUpdateCount() throws RemoteException, SQLException {
        return statement.getUpdateCount();
    }

    public boolean getMoreResults() throws RemoteException, SQLException {
        return statement.getMoreResults();
    }

    public void setFetchDirection(int a0) throws RemoteException, SQLException {
        statement.setFetchDirection(a0);
    }

    public int getFetchDirection() throws RemoteException, SQLException {
        return statement.getFetchDirection();
    }

    public void setFetchSize(int a0) throws RemoteException, SQLException {
        statement.setFetchSize(a0);
    }

    public int getFetchSize() throws RemoteException, SQLException {
        return statement.getFetchSize();
    }

    public int getResultSetConcurrency() throws RemoteException, SQLException {
        return statement.getResultSetConcurrency();
    }

    public int getResultSetType() throws RemoteException, SQLException {
        return statement.getResultSetType();
    }

    public void addBatch(String a0) throws RemoteException, SQLException {
        statement.addBatch(a0);
    }

    public void clearBatch() throws RemoteException, SQLException {
        statement.clearBatch();
    }

    public int[] executeBatch() throws RemoteException, SQLException {
        return statement.executeBatch();
    }

    public boolean getMoreResults(int a0) throws RemoteException, SQLException {
        return statement.getMoreResults(a0);
    }

    public RemoteResultSet2 getGeneratedKeys() throws RemoteException, SQLException {
        return serve(statement.getGeneratedKeys());
    }

    public int executeUpdate(String a0, int a1) throws RemoteException, SQLException {
        return statement.executeUpdate(a0, a1);
    }

    public int executeUpdate(String a0, int[] a1) throws RemoteException, SQLException {
        return statement.executeUpdate(a0, a1);
    }

    public int executeUpdate(String a0, String[] a1) throws RemoteException, SQLException {
        return statement.executeUpdate(a0, a1);
    }

    public boolean execute(String a0, int a1) throws RemoteException, SQLException {
        return statement.execute(a0, a1);
    }

    public boolean execute(String a0, int[] a1) throws RemoteException, SQLException {
        return statement.execute(a0, a1);
    }

    public boolean execute(String a0, String[] a1) throws RemoteException, SQLException {
        return statement.execute(a0, a1);
    }

    public int getResultSetHoldability() throws RemoteException, SQLException {
        return statement.getResultSetHoldability();
    }

    public boolean isClosed() throws RemoteException, SQLException {
        return statement.isClosed();
    }

    public void setPoolable(boolean a0) throws RemoteException, SQLException {
        statement.setPoolable(a0);
    }

    public boolean isPoolable() throws RemoteException, SQLException {
        return statement.isPoolable();
    }

    public void closeOnCompletion() throws RemoteException, SQLException {
        statement.closeOnCompletion();
    }

    public boolean isCloseOnCompletion() throws RemoteException, SQLException {
        return statement.isCloseOnCompletion();
    }

    private static RemoteResultSet2 serve(java.sql.ResultSet rs) throws RemoteException, SQLException {
        return rs == null ? null : new RMIResultSetServer(rs);
    }
}
