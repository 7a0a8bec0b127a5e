package com.valsalia.sql;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A statement of a ProxyConnection: each call goes to the connection's own statement, a failure
 * is reported to the proxy (as its own calls are) and rethrown, and getConnection answers the proxy.
 */
class StatementWrapper implements Statement {
    protected final Statement delegate;
    protected final ProxyConnection connection;

    StatementWrapper(Statement delegate, ProxyConnection connection) {
        this.delegate = delegate;
        this.connection = connection;
    }

    public Connection getConnection() throws SQLException {
        return connection;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        return iface.isInstance(this) ? iface.cast(this) : delegate.unwrap(iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || delegate.isWrapperFor(iface);
    }

    public void addBatch(String a0) throws SQLException {
        try {
            delegate.addBatch(a0);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void cancel() throws SQLException {
        try {
            delegate.cancel();
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void clearBatch() throws SQLException {
        try {
            delegate.clearBatch();
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void clearWarnings() throws SQLException {
        try {
            delegate.clearWarnings();
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void close() throws SQLException {
        try {
            delegate.close();
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void closeOnCompletion() throws SQLException {
        try {
            delegate.closeOnCompletion();
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public boolean execute(String a0, int[] a1) throws SQLException {
        try {
            return delegate.execute(a0, a1);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public boolean execute(String a0, String[] a1) throws SQLException {
        try {
            return delegate.execute(a0, a1);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public boolean execute(String a0, int a1) throws SQLException {
        try {
            return delegate.execute(a0, a1);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public boolean execute(String a0) throws SQLException {
        try {
            return delegate.execute(a0);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public int[] executeBatch() throws SQLException {
        try {
            return delegate.executeBatch();
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public java.sql.ResultSet executeQuery(String a0) throws SQLException {
        try {
            return delegate.executeQuery(a0);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public int executeUpdate(String a0, int[] a1) throws SQLException {
        try {
            return delegate.executeUpdate(a0, a1);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public int executeUpdate(String a0, String[] a1) throws SQLException {
        try {
            return delegate.executeUpdate(a0, a1);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public int executeUpdate(String a0, int a1) throws SQLException {
        try {
            return delegate.executeUpdate(a0, a1);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public int executeUpdate(String a0) throws SQLException {
        try {
            return delegate.executeUpdate(a0);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public int getFetchDirection() throws SQLException {
        try {
            return delegate.getFetchDirection();
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public int getFetchSize() throws SQLException {
        try {
            return delegate.getFetchSize();
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public java.sql.ResultSet getGeneratedKeys() throws SQLException {
        try {
            return delegate.getGeneratedKeys();
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public int getMaxFieldSize() throws SQLException {
        try {
            return delegate.getMaxFieldSize();
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public int getMaxRows() throws SQLException {
        try {
            return delegate.getMaxRows();
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public boolean getMoreResults() throws SQLException {
        try {
            return delegate.getMoreResults();
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public boolean getMoreResults(int a0) throws SQLException {
        try {
            return delegate.getMoreResults(a0);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public int getQueryTimeout() throws SQLException {
        try {
            return delegate.getQueryTimeout();
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public java.sql.ResultSet getResultSet() throws SQLException {
        try {
            return delegate.getResultSet();
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public int getResultSetConcurrency() throws SQLException {
        try {
            return delegate.getResultSetConcurrency();
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public int getResultSetHoldability() throws SQLException {
        try {
            return delegate.getResultSetHoldability();
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public int getResultSetType() throws SQLException {
        try {
            return delegate.getResultSetType();
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public int getUpdateCount() throws SQLException {
        try {
            return delegate.getUpdateCount();
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public java.sql.SQLWarning getWarnings() throws SQLException {
        try {
            return delegate.getWarnings();
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public boolean isCloseOnCompletion() throws SQLException {
        try {
            return delegate.isCloseOnCompletion();
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public boolean isClosed() throws SQLException {
        try {
            return delegate.isClosed();
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public boolean isPoolable() throws SQLException {
        try {
            return delegate.isPoolable();
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setCursorName(String a0) throws SQLException {
        try {
            delegate.setCursorName(a0);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setEscapeProcessing(boolean a0) throws SQLException {
        try {
            delegate.setEscapeProcessing(a0);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setFetchDirection(int a0) throws SQLException {
        try {
            delegate.setFetchDirection(a0);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setFetchSize(int a0) throws SQLException {
        try {
            delegate.setFetchSize(a0);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setMaxFieldSize(int a0) throws SQLException {
        try {
            delegate.setMaxFieldSize(a0);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setMaxRows(int a0) throws SQLException {
        try {
            delegate.setMaxRows(a0);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setPoolable(boolean a0) throws SQLException {
        try {
            delegate.setPoolable(a0);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }

    public void setQueryTimeout(int a0) throws SQLException {
        try {
            delegate.setQueryTimeout(a0);
        } catch (SQLException e) {
            connection.reportError(e);
            throw e;
        }
    }
}
