package com.valsalia.sql.remote;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import com.valsalia.global.SQLState;

/**
 * A statement of an RMI connection: each call goes to the statement the server holds.
 */
public class RmiStatement implements java.sql.Statement {
    protected final RemoteConnection connection;
    protected final RemoteStatementStub handle;

    public RmiStatement(RemoteConnection connection, RemoteStatementStub handle) {
        this.connection = connection;
        this.handle = handle;
    }

    public java.sql.ResultSet executeQuery(String a0) throws SQLException {
        try {
            return cache(handle.executeQuery(a0));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int executeUpdate(String a0) throws SQLException {
        try {
            return handle.executeUpdate(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public void close() throws SQLException {
        try {
            handle.close();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getMaxFieldSize() throws SQLException {
        try {
            return handle.getMaxFieldSize();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public void setMaxFieldSize(int a0) throws SQLException {
        try {
            handle.setMaxFieldSize(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getMaxRows() throws SQLException {
        try {
            return handle.getMaxRows();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public void setMaxRows(int a0) throws SQLException {
        try {
            handle.setMaxRows(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public void setEscapeProcessing(boolean a0) throws SQLException {
        try {
            handle.setEscapeProcessing(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getQueryTimeout() throws SQLException {
        try {
            return handle.getQueryTimeout();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public void setQueryTimeout(int a0) throws SQLException {
        try {
            handle.setQueryTimeout(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public void cancel() throws SQLException {
        try {
            handle.cancel();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.SQLWarning getWarnings() throws SQLException {
        try {
            return handle.getWarnings();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public void clearWarnings() throws SQLException {
        try {
            handle.clearWarnings();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public void setCursorName(String a0) throws SQLException {
        try {
            handle.setCursorName(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean execute(String a0) throws SQLException {
        try {
            return handle.execute(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.ResultSet getResultSet() throws SQLException {
        try {
            return cache(handle.getResultSet());
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getUpdateCount() throws SQLException {
        try {
            return handle.getUpdateCount();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean getMoreResults() throws SQLException {
        try {
            return handle.getMoreResults();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public void setFetchDirection(int a0) throws SQLException {
        try {
            handle.setFetchDirection(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getFetchDirection() throws SQLException {
        try {
            return handle.getFetchDirection();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public void setFetchSize(int a0) throws SQLException {
        try {
            handle.setFetchSize(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getFetchSize() throws SQLException {
        try {
            return handle.getFetchSize();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getResultSetConcurrency() throws SQLException {
        try {
            return handle.getResultSetConcurrency();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getResultSetType() throws SQLException {
        try {
            return handle.getResultSetType();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public void addBatch(String a0) throws SQLException {
        try {
            handle.addBatch(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public void clearBatch() throws SQLException {
        try {
            handle.clearBatch();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int[] executeBatch() throws SQLException {
        try {
            return handle.executeBatch();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.Connection getConnection() throws SQLException {
        return connection;
    }

    public boolean getMoreResults(int a0) throws SQLException {
        try {
            return handle.getMoreResults(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public java.sql.ResultSet getGeneratedKeys() throws SQLException {
        try {
            return cache(handle.getGeneratedKeys());
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int executeUpdate(String a0, int a1) throws SQLException {
        try {
            return handle.executeUpdate(a0, a1);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int executeUpdate(String a0, int[] a1) throws SQLException {
        try {
            return handle.executeUpdate(a0, a1);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int executeUpdate(String a0, String[] a1) throws SQLException {
        try {
            return handle.executeUpdate(a0, a1);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean execute(String a0, int a1) throws SQLException {
        try {
            return handle.execute(a0, a1);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean execute(String a0, int[] a1) throws SQLException {
        try {
            return handle.execute(a0, a1);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean execute(String a0, String[] a1) throws SQLException {
        try {
            return handle.execute(a0, a1);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int getResultSetHoldability() throws SQLException {
        try {
            return handle.getResultSetHoldability();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean isClosed() throws SQLException {
        try {
            return handle.isClosed();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public void setPoolable(boolean a0) throws SQLException {
        try {
            handle.setPoolable(a0);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean isPoolable() throws SQLException {
        try {
            return handle.isPoolable();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public void closeOnCompletion() throws SQLException {
        try {
            handle.closeOnCompletion();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean isCloseOnCompletion() throws SQLException {
        try {
            return handle.isCloseOnCompletion();
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        throw new SQLException("Not a wrapper for " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) {
        return iface.isInstance(this);
    }

    private java.sql.ResultSet cache(RemoteResultSet2 rs) throws SQLException {
        return rs == null ? null : new CachingResultSet(this, rs);
    }
}
