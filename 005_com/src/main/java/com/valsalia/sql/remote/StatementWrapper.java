/*
 * Adapts a remote statement object to the standard JDBC Statement interface, so client code can
 * run SQL through the remote layer. Almost every method forwards its arguments to the
 * RemoteStatement delegate and returns the delegate's result. A RemoteException is turned into an
 * SQLException through SqlErrors, using code 655616 with the original exception as the cause.
 * Methods that produce rows take the RemoteResultSetStub returned by the server and wrap it in a
 * RemoteResultSet, passing this statement as its owner. Settings, warnings and the batch all live
 * on the server, not in this wrapper. getConnection, isWrapperFor and unwrap are the exceptions
 * and answer locally, without a remote call.
 */
package com.valsalia.sql.remote;

import com.dorlafen.global.SqlErrors;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

public class StatementWrapper  implements Statement {
	/**
	 * Protected so that subclasses can use the same remote statement. Every remote call made by
	 * this class goes through this field.
	 */
	protected RemoteStatement delegate=null;
	/**
	 * Kept only so that getConnection can return it. Because it is returned as a
	 * java.sql.Connection, RemoteConnection must be assignable to that type.
	 */
	private RemoteConnection connection;
	/**
	 * Neither argument is checked. A null delegate fails on the first forwarded call, and a null
	 * connection is simply returned by getConnection.
	 */
	public StatementWrapper(RemoteConnection conn,RemoteStatement delegate) {
		this.connection=conn;
		this.delegate=delegate;
	}
	public ResultSet executeQuery(String sql) throws SQLException {
		try {
			// The server's result stub is wrapped together with this statement, so the returned
			// result set refers back to the statement that produced it.
			return new RemoteResultSet(this,delegate.executeQuery(sql));
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}
	}

	public int executeUpdate(String sql) throws SQLException {
		try {
			// Returns the count the server reports, with no local adjustment.
			return delegate.executeUpdate(sql);
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}
	}

	public boolean execute(String sql) throws SQLException {
		try {
			// The boolean comes from the server. Callers then use getResultSet or getUpdateCount,
			// which also ask the server, to reach the outcome.
			return delegate.execute(sql);
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}
	}

	public void close() throws SQLException {
		try {
			// Closing only forwards to the server. No local state is cleared, so later calls are
			// still forwarded and the server decides whether they fail.
			delegate.close();
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}
	}

	public ResultSet getResultSet() throws SQLException {
		try {
			// No current result set gives null, as the server's statement answers it.
			RemoteResultSetStub rs=delegate.getResultSet();
			// A non-null stub is wrapped in the same way as executeQuery, with this statement as
			// the owner.
			return rs==null?null:new RemoteResultSet(this,rs);
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}
	}

	public int getUpdateCount() throws SQLException {
		try {
			return delegate.getUpdateCount();
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}
	}

	public boolean getMoreResults() throws SQLException {
		try {
			// Moving to the next result happens on the server, so a result set obtained earlier
			// from getResultSet keeps pointing at whatever stub it was built around.
			return delegate.getMoreResults();
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}
	}

	public int getMaxFieldSize() throws SQLException {
		try {
			return delegate.getMaxFieldSize();
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}
	}

	public void setMaxFieldSize(int max) throws SQLException {
		try {
			// Every setter stores nothing locally. The matching getter makes a new remote call, so
			// it reflects the server's current value.
			delegate.setMaxFieldSize(max);
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}
	}

	public int getMaxRows() throws SQLException {
		try {
			return delegate.getMaxRows();
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}
	}

	public void setMaxRows(int max) throws SQLException {
		try {
			delegate.setMaxRows(max);
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}
	}

	public void setEscapeProcessing(boolean enable) throws SQLException {
		try {
			delegate.setEscapeProcessing(enable);
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}
	}

	public int getQueryTimeout() throws SQLException {
		try {
			return delegate.getQueryTimeout();
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}
	}

	public void setQueryTimeout(int seconds) throws SQLException {
		try {
			delegate.setQueryTimeout(seconds);
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}
	}

	public void cancel() throws SQLException {
		try {
			// Cancellation is one more remote call. It goes through the same delegate as the
			// running statement, and a network failure shows up as an SQLException from this
			// method.
			delegate.cancel();
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}
	}

	public SQLWarning getWarnings() throws SQLException {
		try {
			// The warning chain is whatever the server returns, possibly null. clearWarnings also
			// acts on the server.
			return delegate.getWarnings();
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}
	}

	public void clearWarnings() throws SQLException {
		try {
			delegate.clearWarnings();
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}
	}

	public void setCursorName(String name) throws SQLException {
		try {
			delegate.setCursorName(name);
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}
	}
	public void setFetchDirection(int direction) throws SQLException {
		try {
			delegate.setFetchDirection(direction);
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}
	}

	public int getFetchDirection() throws SQLException {
		try {
			return delegate.getFetchDirection();
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}
	}
	public void setFetchSize(int rows) throws SQLException {
		try {
			delegate.setFetchSize(rows);
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}
	}

	public int getFetchSize() throws SQLException {
		try {
			return delegate.getFetchSize();
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}
	}

	public int getResultSetConcurrency() throws SQLException {
		try {
			return delegate.getResultSetConcurrency();
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}
	}

	public int getResultSetType() throws SQLException {
		try {
			return delegate.getResultSetType();
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}
	}
	public void addBatch(String sql) throws SQLException {
		try {
			 // The SQL text is added to the server's batch. This wrapper keeps no copy, so
			 // clearBatch and executeBatch act only on the server-side list.
			 delegate.addBatch(sql);
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}
	}

	public void clearBatch() throws SQLException {
		try {
			delegate.clearBatch();
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}
	}

	public int[] executeBatch() throws SQLException {
		try {
			// The array of per-command counts comes straight from the server, in the order the
			// commands were added.
			return delegate.executeBatch();
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}
	}

	public Connection getConnection() throws SQLException {
		// Answered locally with the connection given to the constructor. No remote call is made,
		// so this never throws.
		return connection;
	}
	public boolean getMoreResults(int current) throws SQLException {
		try {
			return delegate.getMoreResults(current);
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}
	}

	public ResultSet getGeneratedKeys() throws SQLException {
		try {
			// Unlike getResultSet, the returned stub is wrapped without a null check, so this
			// method always returns a new RemoteResultSet object.
			return new RemoteResultSet(this,delegate.getGeneratedKeys());
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}
	}

	public int executeUpdate(String sql, int autoGeneratedKeys)
			throws SQLException {
		try {
			// The flag for generated keys is passed to the server unchanged. Keys are fetched
			// afterwards through getGeneratedKeys.
			return delegate.executeUpdate(sql, autoGeneratedKeys);
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}
	}

	public int executeUpdate(String sql, int[] columnIndexes)
			throws SQLException {
		try {
			// The column index array is passed as is, and the server decides what an empty or
			// invalid index does.
			return delegate.executeUpdate(sql, columnIndexes);
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}
	}

	public int executeUpdate(String sql, String[] columnNames)
			throws SQLException {
		try {
			return delegate.executeUpdate(sql, columnNames);
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}
	}

	public boolean execute(String sql, int autoGeneratedKeys)
			throws SQLException {
		try {
			return delegate.execute(sql, autoGeneratedKeys);
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}
	}

	public boolean execute(String sql, int[] columnIndexes)
			throws SQLException {
		try {
			return delegate.execute(sql, columnIndexes);
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}
	}

	public boolean execute(String sql, String[] columnNames)
			throws SQLException {
		try {
			return delegate.execute(sql, columnNames);
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}
	}

	public int getResultSetHoldability() throws SQLException {
		try {
			return delegate.getResultSetHoldability();
		} catch (RemoteException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 655616);
		}
	}


  // ---- JDBC 4 members ----

  public void closeOnCompletion() throws SQLException {
    try {
      // Close-on-completion is recorded on the server statement. isCloseOnCompletion reads it back
      // from there.
      delegate.closeOnCompletion();
    } catch (RemoteException e) {
      throw SqlErrors.createSqlExceptionFromCause(e, 655616);
    }
  }

  public boolean isCloseOnCompletion() throws SQLException {
    try {
      return delegate.isCloseOnCompletion();
    } catch (RemoteException e) {
      throw SqlErrors.createSqlExceptionFromCause(e, 655616);
    }
  }

  public boolean isClosed() throws SQLException {
    try {
      // The closed state is the server's answer, since close keeps no local flag.
      return delegate.isClosed();
    } catch (RemoteException e) {
      throw SqlErrors.createSqlExceptionFromCause(e, 655616);
    }
  }

  public boolean isPoolable() throws SQLException {
    try {
      return delegate.isPoolable();
    } catch (RemoteException e) {
      throw SqlErrors.createSqlExceptionFromCause(e, 655616);
    }
  }

  public boolean isWrapperFor(Class<?> type) throws SQLException {
    // Looks only at this wrapper's own type, never at the delegate. For example, asking about
    // Statement.class gives true.
    return type.isInstance(this);
  }

  public void setPoolable(boolean booleanValue) throws SQLException {
    try {
      // Poolability is another server-side setting, and isPoolable reads it back remotely.
      delegate.setPoolable(booleanValue);
    } catch (RemoteException e) {
      throw SqlErrors.createSqlExceptionFromCause(e, 655616);
    }
  }

  public <T> T unwrap(Class<T> type) throws SQLException {
    if (type.isInstance(this)) {
      // Only this wrapper is ever returned. Unwrapping never reaches the RemoteStatement delegate.
      return type.cast(this);
    }
    // Thrown for any type this wrapper is not an instance of. The message carries the type's fully
    // qualified name.
    throw new SQLException("Not a wrapper for " + type.getName());
  }

}
