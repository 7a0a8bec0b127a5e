/*
 * Wraps a JDBC Statement and forwards its calls, reporting SQL failures to the owning
 * ConnectionWrapper. Most delegating methods catch SQLException, pass it to handleException, which
 * calls the owner's handleError, then rethrow the same exception, so callers still see the
 * original error after the owner has been told. Methods that return a ResultSet wrap a non-null
 * result in a ResultSetWrapper tied to the owner and this statement, and getConnection returns the
 * owner rather than the delegate's connection.
 */
package com.valsalia.sql;

import com.dorlafen.global.ErrorFactory;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

public class StatementWrapper implements Statement {
    /**
     * The ConnectionWrapper that receives each caught SQLException and is returned by
     * getConnection.
     */
    protected ConnectionWrapper owner;
	/**
	 * The real statement; it must not be null, since each delegating method calls it without a
	 * check.
	 */
	private Statement delegate;
	private boolean closed;
    public StatementWrapper(Statement orginalCon, ConnectionWrapper proxy) {
        
        this.owner = proxy;
        this.delegate = orginalCon;
    }
    /**
     * Subclasses can override this hook; the default only notifies the owner and never swallows
     * the exception, because each caller rethrows after it returns.
     */
    protected void handleException(SQLException ex) {
        this.owner.handleError(ex);
    }

    /**
     * A failure while closing the delegate is reported to the owner and then rethrown.
     */
    public void close() throws SQLException {
        try {
            this.delegate.close();
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    /**
     * The boolean comes from the delegate: true when the first result is a ResultSet, to be read
     * through getResultSet, and false for an update count or no result.
     */
    public boolean execute(String s) throws SQLException {
        try {
            return this.delegate.execute(s);
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    /**
     * Returns the wrapper rather than the delegate's connection, so walking from statement to
     * connection stays inside the wrapped layer.
     */
    public Connection getConnection() throws SQLException {
        return owner;
    }

    public SQLWarning getWarnings() throws SQLException {
        try {
            return this.delegate.getWarnings();
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    public void clearWarnings() throws SQLException {
        try {
            this.delegate.clearWarnings();
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    /**
     * A null result from the delegate stays null; any other result is wrapped so the
     * ResultSetWrapper knows both the owner and this statement.
     */
    public ResultSet executeQuery(String s) throws SQLException {
        try {
            ResultSet rs = this.delegate.executeQuery(s);
            return (rs == null) ? null : new ResultSetWrapper(rs, owner,this);
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    /**
     * Only SQLException is caught here and in the other delegating methods, so runtime exceptions
     * pass straight through without reaching the owner.
     */
    public int executeUpdate(String s) throws SQLException {
        try {
            return this.delegate.executeUpdate(s);
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    public int getMaxFieldSize() throws SQLException {
        try {
            return this.delegate.getMaxFieldSize();
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    /**
     * Limit and timeout setters pass their values through unchecked, leaving range rules such as
     * rejecting negatives to the delegate.
     */
    public void setMaxFieldSize(int i) throws SQLException {
        try {
            this.delegate.setMaxFieldSize(i);
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    /**
     * Getters like this one return the delegate's current setting; the wrapper keeps no copy of
     * it.
     */
    public int getMaxRows() throws SQLException {
        try {
            return this.delegate.getMaxRows();
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    public void setMaxRows(int i) throws SQLException {
        try {
            this.delegate.setMaxRows(i);
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    public void setEscapeProcessing(boolean b) throws SQLException {
        try {
            this.delegate.setEscapeProcessing(b);
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    public int getQueryTimeout() throws SQLException {
        try {
            return this.delegate.getQueryTimeout();
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    public void setQueryTimeout(int i) throws SQLException {
        try {
            this.delegate.setQueryTimeout(i);
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    public void cancel() throws SQLException {
        try {
            this.delegate.cancel();
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    public void setCursorName(String s) throws SQLException {
        try {
            this.delegate.setCursorName(s);
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    /**
     * Same wrapping as executeQuery: each call builds a new ResultSetWrapper around whatever
     * current result the delegate returns.
     */
    public ResultSet getResultSet() throws SQLException {
        try {
            ResultSet rs = this.delegate.getResultSet();
            return (rs == null) ? null : new ResultSetWrapper(rs, owner,this);
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    public int getUpdateCount() throws SQLException {
        try {
            return this.delegate.getUpdateCount();
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    /**
     * Moving to the next result is forwarded; a result fetched afterwards through getResultSet is
     * wrapped again.
     */
    public boolean getMoreResults() throws SQLException {
        try {
            return this.delegate.getMoreResults();
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    public void setFetchDirection(int i) throws SQLException {
        try {
            this.delegate.setFetchDirection(i);
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    public int getFetchDirection() throws SQLException {
        try {
            return this.delegate.getFetchDirection();
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    public void setFetchSize(int i) throws SQLException {
        try {
            this.delegate.setFetchSize(i);
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    public int getFetchSize() throws SQLException {
        try {
            return this.delegate.getFetchSize();
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    public int getResultSetConcurrency() throws SQLException {
        try {
            return this.delegate.getResultSetConcurrency();
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    public int getResultSetType() throws SQLException {
        try {
            return this.delegate.getResultSetType();
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    public void addBatch(String s) throws SQLException {
        try {
            this.delegate.addBatch(s);
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    public void clearBatch() throws SQLException {
        try {
            this.delegate.clearBatch();
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    /**
     * Batch methods forward unchanged, and the delegate's update counts are returned as is.
     */
    public int[] executeBatch() throws SQLException {
        try {
            return this.delegate.executeBatch();
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }

    /**
     * The key-request overloads differ only in how generated keys are asked for; each forwards its
     * arguments to the delegate's matching overload.
     */
    public boolean execute(String s, int[] ints) throws SQLException {
        try {
            return this.delegate.execute(s, ints);
        } catch (SQLException e) {
            handleException(e);
            throw e;
        }
    }
	
	public boolean execute(String s, int autoGeneratedKeys) throws SQLException {
		try {
			return this.delegate.execute(s, autoGeneratedKeys);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public boolean execute(String s, String[] columnNames) throws SQLException {
		try {
			return this.delegate.execute(s, columnNames);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	public int executeUpdate(String s, int[] ints) throws SQLException {
		try {
			return this.delegate.executeUpdate(s, ints);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}
	
	public int executeUpdate(String s, int autoGeneratedKeys) throws SQLException {
		try {
			return this.delegate.executeUpdate(s, autoGeneratedKeys);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}
	
	public int executeUpdate(String s, String[] columnNames) throws SQLException {
		try {
			return this.delegate.executeUpdate(s, columnNames);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}
	
	public boolean getMoreResults(int current) throws SQLException {
		try {
			return this.delegate.getMoreResults(current);
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}
	
	/**
	 * Generated keys come back wrapped like any other result set, with null passed through.
	 */
	public ResultSet getGeneratedKeys() throws SQLException {
		try {
			ResultSet generatedKeys = this.delegate.getGeneratedKeys();
			return (generatedKeys == null ? null : new ResultSetWrapper(
					generatedKeys, owner, this));
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}
	
	public int getResultSetHoldability() throws SQLException {
		try {
			return this.delegate.getResultSetHoldability();
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}
	
	/**
	 * unwrap succeeds only when this wrapper is an instance of iface, e.g. Statement or
	 * StatementWrapper; it never returns the delegate, and a failed cast becomes an error from
	 * ErrorFactory.
	 */
	public Object unwrap(Class iface) throws java.sql.SQLException {
		try {
			return iface.cast(this);
		} catch (ClassCastException cce) {
			throw ErrorFactory.create(
					"Unable to unwrap to " + iface.toString(),217353);
		}
	}
	
	/**
	 * A null iface gives false rather than an exception; otherwise the test matches unwrap and
	 * checks this wrapper only.
	 */
	public boolean isWrapperFor(Class iface) throws SQLException {
		return (iface != null && iface.isInstance(this));
	}
	/**
	 * These five methods call the delegate directly, so their SQLExceptions reach the caller
	 * without passing through handleException.
	 */
	public boolean isClosed() throws SQLException {
		return this.delegate.isClosed();
	}
	public void setPoolable(boolean poolable) throws SQLException {
		this.delegate.setPoolable(poolable);
	}
	public boolean isPoolable() throws SQLException {
		return this.delegate.isPoolable();
	}
	public void closeOnCompletion() throws SQLException {
		this.delegate.closeOnCompletion();
	}
	public boolean isCloseOnCompletion() throws SQLException {
		return this.delegate.isCloseOnCompletion();
	}
	
	protected void checkOpen() throws SQLException {
		if (closed)
			throw ErrorFactory.create(
					"This statement is already closed.",270339);
	}
}
