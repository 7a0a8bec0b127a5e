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

    public java.sql.ResultSet executeQuery(String sql) throws SQLException {
        try {
            return cache(handle.executeQuery(sql));
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int executeUpdate(String sql) throws SQLException {
        try {
            return handle.executeUpdate(sql);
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

    public void setMaxFieldSize(int max) throws SQLException {
        try {
            handle.setMaxFieldSize(max);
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

    public void setMaxRows(int max) throws SQLException {
        try {
            handle.setMaxRows(max);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public void setEscapeProcessing(boolean enable) throws SQLException {
        try {
            handle.setEscapeProcessing(enable);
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

    public void setQueryTimeout(int seconds) throws SQLException {
        try {
            handle.setQueryTimeout(seconds);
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

    public void setCursorName(String name) throws SQLException {
        try {
            handle.setCursorName(name);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean execute(String sql) throws SQLException {
        try {
            return handle.execute(sql);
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

    public void setFetchDirection(int direction) throws SQLException {
        try {
            handle.setFetchDirection(direction);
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

    public void setFetchSize(int rows) throws SQLException {
        try {
            handle.setFetchSize(rows);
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

    public void addBatch(String sql) throws SQLException {
        try {
            handle.addBatch(sql);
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

    public boolean getMoreResults(int current) throws SQLException {
        try {
            return handle.getMoreResults(current);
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

    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        try {
            return handle.executeUpdate(sql, autoGeneratedKeys);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        try {
            return handle.executeUpdate(sql, columnIndexes);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        try {
            return handle.executeUpdate(sql, columnNames);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        try {
            return handle.execute(sql, autoGeneratedKeys);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        try {
            return handle.execute(sql, columnIndexes);
        } catch (RemoteException e) {
            throw SQLState.SQLException(e.toString(), 655616);
        }
    }

    public boolean execute(String sql, String[] columnNames) throws SQLException {
        try {
            return handle.execute(sql, columnNames);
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

    public void setPoolable(boolean poolable) throws SQLException {
        try {
            handle.setPoolable(poolable);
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
