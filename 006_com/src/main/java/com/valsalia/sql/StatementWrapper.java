/*
 * Forwards each Statement call to a wrapped statement. Any SQLException from the forwarded call is
 * passed to the owning DelegatingConnection's reportError, then rethrown as the same object.
 * Result sets from executeQuery, getResultSet and getGeneratedKeys are wrapped in PooledResultSet,
 * bound to the connection and to this wrapper, while a null result stays null. getConnection
 * returns the wrapping connection rather than the delegate's. unwrap and isWrapperFor check the
 * wrapper first and do not report errors.
 */
package com.valsalia.sql;

import com.dorlafen.global.ErrorFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * A decorator of a wrapped Statement that reports any SQLException to its connection. The wrapped Statement's behavior
 * is otherwise unchanged.
 */
public class StatementWrapper implements Statement {

	/**
	 * Returned by getConnection and given to every PooledResultSet, so callers who move back from
	 * a statement or result set reach this connection, not the driver's.
	 */
	protected DelegatingConnection connection;
	private Statement delegate;
	private boolean closed;

	public StatementWrapper(Statement delegate, DelegatingConnection connection) {
		this.connection = connection;
		this.delegate = delegate;
	}

	/**
	 * This is the single hook every forwarding method calls before rethrowing. A subclass may
	 * override it to change how failures are recorded, while the caller still receives the
	 * original exception.
	 */
	protected void reportError(SQLException err) {
		this.connection.reportError(err);
	}

	public void close() throws SQLException {
		try {
			// A failed close is reported like any other call, and the exception still reaches the
			// caller.
			this.delegate.close();
		} catch (SQLException err) {
			reportError(err);
			throw err;
		}
	}

	public boolean execute(String sql) throws SQLException {
		try {
			// True means the first result is a ResultSet; fetching it through getResultSet makes
			// sure it gets wrapped.
			return this.delegate.execute(sql);
		} catch (SQLException err) {
			reportError(err);
			throw err;
		}
	}

	public Connection getConnection() throws SQLException {
		// No delegate call is made, so nothing here can throw and nothing is reported.
		return this.connection;
	}

	public SQLWarning getWarnings() throws SQLException {
		try {
			return this.delegate.getWarnings();
		} catch (SQLException err) {
			reportError(err);
			throw err;
		}
	}

	public void clearWarnings() throws SQLException {
		try {
			this.delegate.clearWarnings();
		} catch (SQLException err) {
			reportError(err);
			throw err;
		}
	}

	public ResultSet executeQuery(String sql) throws SQLException {
		try {
			ResultSet rs = this.delegate.executeQuery(sql);
			// Wrapping ties the result set to this wrapper and to the connection; a null from the
			// driver passes through unwrapped.
			return (rs == null) ? null : new PooledResultSet(rs, this.connection, this);
		} catch (SQLException err) {
			reportError(err);
			throw err;
		}
	}

	public int executeUpdate(String sql) throws SQLException {
		try {
			return this.delegate.executeUpdate(sql);
		} catch (SQLException err) {
			reportError(err);
			throw err;
		}
	}

	public int getMaxFieldSize() throws SQLException {
		try {
			return this.delegate.getMaxFieldSize();
		} catch (SQLException err) {
			reportError(err);
			throw err;
		}
	}

	public void setMaxFieldSize(int size) throws SQLException {
		try {
			this.delegate.setMaxFieldSize(size);
		} catch (SQLException err) {
			reportError(err);
			throw err;
		}
	}

	public int getMaxRows() throws SQLException {
		try {
			// Under JDBC, zero means no row limit; the driver's value is passed through unchanged.
			return this.delegate.getMaxRows();
		} catch (SQLException err) {
			reportError(err);
			throw err;
		}
	}

	public void setMaxRows(int max) throws SQLException {
		try {
			this.delegate.setMaxRows(max);
		} catch (SQLException err) {
			reportError(err);
			throw err;
		}
	}

	public void setEscapeProcessing(boolean enable) throws SQLException {
		try {
			this.delegate.setEscapeProcessing(enable);
		} catch (SQLException err) {
			reportError(err);
			throw err;
		}
	}

	public int getQueryTimeout() throws SQLException {
		try {
			return this.delegate.getQueryTimeout();
		} catch (SQLException err) {
			reportError(err);
			throw err;
		}
	}

	public void setQueryTimeout(int seconds) throws SQLException {
		try {
			// Under JDBC, zero seconds means no timeout; any check on the value is the driver's,
			// and its exception is reported.
			this.delegate.setQueryTimeout(seconds);
		} catch (SQLException err) {
			reportError(err);
			throw err;
		}
	}

	public void cancel() throws SQLException {
		try {
			// JDBC allows cancel to be called from another thread while a statement runs; a
			// failure is still reported to the shared connection.
			this.delegate.cancel();
		} catch (SQLException err) {
			reportError(err);
			throw err;
		}
	}

	public void setCursorName(String name) throws SQLException {
		try {
			this.delegate.setCursorName(name);
		} catch (SQLException err) {
			reportError(err);
			throw err;
		}
	}

	public ResultSet getResultSet() throws SQLException {
		try {
			// Each call wraps anew, so two calls give two distinct PooledResultSet objects around
			// whatever the driver returns.
			ResultSet rs = this.delegate.getResultSet();
			return (rs == null) ? null : new PooledResultSet(rs, this.connection, this);
		} catch (SQLException err) {
			reportError(err);
			throw err;
		}
	}

	public int getUpdateCount() throws SQLException {
		try {
			// Under JDBC, -1 means the current result is a ResultSet or that there are no more
			// results.
			return this.delegate.getUpdateCount();
		} catch (SQLException err) {
			reportError(err);
			throw err;
		}
	}

	public boolean getMoreResults() throws SQLException {
		try {
			// Under JDBC, moving to the next result closes the driver's current ResultSet,
			// including one a PooledResultSet already wraps.
			return this.delegate.getMoreResults();
		} catch (SQLException err) {
			reportError(err);
			throw err;
		}
	}

	public void setFetchDirection(int direction) throws SQLException {
		try {
			this.delegate.setFetchDirection(direction);
		} catch (SQLException err) {
			reportError(err);
			throw err;
		}
	}

	public int getFetchDirection() throws SQLException {
		try {
			return this.delegate.getFetchDirection();
		} catch (SQLException err) {
			reportError(err);
			throw err;
		}
	}

	public void setFetchSize(int rows) throws SQLException {
		try {
			// The fetch size is only a hint to the driver and is forwarded unchanged.
			this.delegate.setFetchSize(rows);
		} catch (SQLException err) {
			reportError(err);
			throw err;
		}
	}

	public int getFetchSize() throws SQLException {
		try {
			return this.delegate.getFetchSize();
		} catch (SQLException err) {
			reportError(err);
			throw err;
		}
	}

	public int getResultSetConcurrency() throws SQLException {
		try {
			return this.delegate.getResultSetConcurrency();
		} catch (SQLException err) {
			reportError(err);
			throw err;
		}
	}

	public int getResultSetType() throws SQLException {
		try {
			return this.delegate.getResultSetType();
		} catch (SQLException err) {
			reportError(err);
			throw err;
		}
	}

	public void addBatch(String sql) throws SQLException {
		try {
			this.delegate.addBatch(sql);
		} catch (SQLException err) {
			reportError(err);
			throw err;
		}
	}

	public void clearBatch() throws SQLException {
		try {
			this.delegate.clearBatch();
		} catch (SQLException err) {
			reportError(err);
			throw err;
		}
	}

	public int[] executeBatch() throws SQLException {
		try {
			// BatchUpdateException extends SQLException, so a partly failed batch is also reported
			// before it is rethrown.
			return this.delegate.executeBatch();
		} catch (SQLException err) {
			reportError(err);
			throw err;
		}
	}

	public boolean execute(String sql, int[] columnIndexes) throws SQLException {
		try {
			return this.delegate.execute(sql, columnIndexes);
		} catch (SQLException err) {
			reportError(err);
			throw err;
		}
	}

	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
		try {
			return this.delegate.execute(sql, autoGeneratedKeys);
		} catch (SQLException err) {
			reportError(err);
			throw err;
		}
	}

	public boolean execute(String sql, String[] columnNames) throws SQLException {
		try {
			return this.delegate.execute(sql, columnNames);
		} catch (SQLException err) {
			reportError(err);
			throw err;
		}
	}

	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
		try {
			return this.delegate.executeUpdate(sql, columnIndexes);
		} catch (SQLException err) {
			reportError(err);
			throw err;
		}
	}

	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		try {
			return this.delegate.executeUpdate(sql, autoGeneratedKeys);
		} catch (SQLException err) {
			reportError(err);
			throw err;
		}
	}

	public int executeUpdate(String sql, String[] columnNames) throws SQLException {
		try {
			return this.delegate.executeUpdate(sql, columnNames);
		} catch (SQLException err) {
			reportError(err);
			throw err;
		}
	}

	public boolean getMoreResults(int current) throws SQLException {
		try {
			return this.delegate.getMoreResults(current);
		} catch (SQLException err) {
			reportError(err);
			throw err;
		}
	}

	public ResultSet getGeneratedKeys() throws SQLException {
		try {
			// Generated keys come back wrapped in the same way as query results.
			ResultSet rs = this.delegate.getGeneratedKeys();
			return (rs == null) ? null : new PooledResultSet(rs, this.connection, this);
		} catch (SQLException err) {
			reportError(err);
			throw err;
		}
	}

	public int getResultSetHoldability() throws SQLException {
		try {
			return this.delegate.getResultSetHoldability();
		} catch (SQLException err) {
			reportError(err);
			throw err;
		}
	}

	protected void checkOpen() throws SQLException {
		if (this.closed) {
			throw ErrorFactory.create("This statement is already closed.", 270339);
		}
	}

    // JDBC 4 members

    public boolean isClosed() throws SQLException {
        // The answer comes from the delegate, so it reflects the driver's state rather than the
        // local closed field.
        try {
            return this.delegate.isClosed();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setPoolable(boolean poolable) throws SQLException {
        try {
            this.delegate.setPoolable(poolable);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public boolean isPoolable() throws SQLException {
        try {
            return this.delegate.isPoolable();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void closeOnCompletion() throws SQLException {
        try {
            this.delegate.closeOnCompletion();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public boolean isCloseOnCompletion() throws SQLException {
        try {
            return this.delegate.isCloseOnCompletion();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Asking for StatementWrapper or Statement returns the wrapper itself; only other
        // interfaces reach the delegate, and its errors there are not reported.
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        return this.delegate.unwrap(iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // The same order as unwrap: this wrapper first, then the delegate, with no error
        // reporting.
        return iface.isInstance(this) || this.delegate.isWrapperFor(iface);
    }
}
