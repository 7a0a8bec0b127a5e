package com.valsalia.sql.remote;

import com.valsalia.collect.ErrorFactory;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * Client-side Statement that forwards each call to a RemoteStatement over RMI. A RemoteException
 * becomes an SQLException with code 655616; result sets come back as CachingRemoteResultSets.
 */
public class RemoteStatement2 implements Statement {
    protected RemoteConnection connection;
    protected RemoteStatement remoteStatement;
    private boolean closed;
    private boolean poolable;
    private boolean closeOnCompletion;

    public RemoteStatement2(RemoteConnection connection, RemoteStatement remoteStatement) {
        this.connection = connection;
        this.remoteStatement = remoteStatement;
    }

    protected static SQLException toSQLException(RemoteException e) {
        return ErrorFactory.create(e, 655616);
    }

    protected ResultSet wrap(RemoteResultSetStub rs) throws SQLException {
        return rs == null ? null : new CachingRemoteResultSet(this, rs);
    }

    protected void checkOpen() throws SQLException {
        if (closed)
            throw ErrorFactory.create("The statement is closed.", 0x24000);
    }

    public ResultSet executeQuery(String sql) throws SQLException {
        checkOpen();
        try {
            return wrap(remoteStatement.executeQuery(sql));
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public int executeUpdate(String sql) throws SQLException {
        checkOpen();
        try {
            return remoteStatement.executeUpdate(sql);
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public void close() throws SQLException {
        if (closed)
            return;
        closed = true;
        try {
            remoteStatement.close();
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public boolean isClosed() throws SQLException {
        return closed;
    }

    public int getMaxFieldSize() throws SQLException {
        try {
            return remoteStatement.getMaxFieldSize();
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public void setMaxFieldSize(int max) throws SQLException {
        try {
            remoteStatement.setMaxFieldSize(max);
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public int getMaxRows() throws SQLException {
        try {
            return remoteStatement.getMaxRows();
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public void setMaxRows(int max) throws SQLException {
        try {
            remoteStatement.setMaxRows(max);
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public void setEscapeProcessing(boolean enable) throws SQLException {
        try {
            remoteStatement.setEscapeProcessing(enable);
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public int getQueryTimeout() throws SQLException {
        try {
            return remoteStatement.getQueryTimeout();
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public void setQueryTimeout(int seconds) throws SQLException {
        try {
            remoteStatement.setQueryTimeout(seconds);
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public void cancel() throws SQLException {
        try {
            remoteStatement.cancel();
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public SQLWarning getWarnings() throws SQLException {
        try {
            return remoteStatement.getWarnings();
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public void clearWarnings() throws SQLException {
        try {
            remoteStatement.clearWarnings();
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public void setCursorName(String name) throws SQLException {
        try {
            remoteStatement.setCursorName(name);
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public boolean execute(String sql) throws SQLException {
        checkOpen();
        try {
            return remoteStatement.execute(sql);
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public ResultSet getResultSet() throws SQLException {
        try {
            return wrap(remoteStatement.getResultSet());
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public int getUpdateCount() throws SQLException {
        try {
            return remoteStatement.getUpdateCount();
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public boolean getMoreResults() throws SQLException {
        try {
            return remoteStatement.getMoreResults();
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public void setFetchDirection(int direction) throws SQLException {
        try {
            remoteStatement.setFetchDirection(direction);
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public int getFetchDirection() throws SQLException {
        try {
            return remoteStatement.getFetchDirection();
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public void setFetchSize(int rows) throws SQLException {
        try {
            remoteStatement.setFetchSize(rows);
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public int getFetchSize() throws SQLException {
        try {
            return remoteStatement.getFetchSize();
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public int getResultSetConcurrency() throws SQLException {
        try {
            return remoteStatement.getResultSetConcurrency();
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public int getResultSetType() throws SQLException {
        try {
            return remoteStatement.getResultSetType();
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public void addBatch(String sql) throws SQLException {
        try {
            remoteStatement.addBatch(sql);
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public void clearBatch() throws SQLException {
        try {
            remoteStatement.clearBatch();
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public int[] executeBatch() throws SQLException {
        checkOpen();
        try {
            return remoteStatement.executeBatch();
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public Connection getConnection() throws SQLException {
        return connection;
    }

    public boolean getMoreResults(int current) throws SQLException {
        try {
            return remoteStatement.getMoreResults(current);
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public ResultSet getGeneratedKeys() throws SQLException {
        try {
            return wrap(remoteStatement.getGeneratedKeys());
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        checkOpen();
        try {
            return remoteStatement.executeUpdate(sql, autoGeneratedKeys);
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        checkOpen();
        try {
            return remoteStatement.executeUpdate(sql, columnIndexes);
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        checkOpen();
        try {
            return remoteStatement.executeUpdate(sql, columnNames);
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        checkOpen();
        try {
            return remoteStatement.execute(sql, autoGeneratedKeys);
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        checkOpen();
        try {
            return remoteStatement.execute(sql, columnIndexes);
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public boolean execute(String sql, String[] columnNames) throws SQLException {
        checkOpen();
        try {
            return remoteStatement.execute(sql, columnNames);
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public int getResultSetHoldability() throws SQLException {
        try {
            return remoteStatement.getResultSetHoldability();
        } catch (RemoteException e) {
            throw toSQLException(e);
        }
    }

    public void setPoolable(boolean poolable) throws SQLException {
        this.poolable = poolable;
    }

    public boolean isPoolable() throws SQLException {
        return poolable;
    }

    public void closeOnCompletion() throws SQLException {
        closeOnCompletion = true;
    }

    public boolean isCloseOnCompletion() throws SQLException {
        return closeOnCompletion;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        throw new SQLFeatureNotSupportedException("Not a wrapper of " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
