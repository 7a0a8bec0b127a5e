/*
 * Gives client code a JDBC Statement backed by a remote statement object. Each execution, setting
 * and batch call is forwarded to that object, and a RemoteException is rethrown as an SQLException
 * from ErrorFactory with error code 655616. Result sets from queries and generated keys are
 * wrapped in RemoteResultSet together with this wrapper. The owning connection and the closed,
 * poolable and close-on-completion state are answered from local fields without contacting the
 * remote side. close sets the local flag before forwarding.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.ErrorFactory;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * 为客户端提供的RemoteStatement 的包装。
 */
public class RemoteStatementWrapper implements Statement
{
	/**
	 * Returned as-is by getConnection and never sent to the remote statement.
	 */
	private RemoteConnectionHandle connection;
	/**
	 * Every forwarded call goes through this reference. Being protected, it is reachable from
	 * subclasses and from the rest of the package.
	 */
	protected RemoteStatement      statement = null;

	public RemoteStatementWrapper(RemoteConnectionHandle connection, RemoteStatement x)
	{
		this.connection = connection;
		statement = x;
	}

	public ResultSet executeQuery(String sql) throws SQLException
	{
		try
		{
			// The remote reply is wrapped with this wrapper passed as its statement.
			return( new RemoteResultSet(this, statement.executeQuery(sql)) );
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public int executeUpdate(String sql) throws SQLException
	{
		try
		{
			// Only RemoteException is converted, and the update count is returned unchanged.
			return statement.executeUpdate(sql);
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public boolean execute(String sql) throws SQLException
	{
		try
		{
			return statement.execute(sql);
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public void close() throws SQLException
	{
		try
		{
			// The flag is set before the remote close, so isClosed reports true even when the
			// remote close throws.
			closed = true;
			statement.close();
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public ResultSet getResultSet() throws SQLException
	{
		try
		{
			// No current result set gives null, as the server's statement answers it.
			RemoteResultSet2 rs = statement.getResultSet();
			return( rs == null ? null : new RemoteResultSet(this, rs) );
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public int getUpdateCount() throws SQLException
	{
		try
		{
			return statement.getUpdateCount();
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}

	}

	public boolean getMoreResults() throws SQLException
	{
		try
		{
			return statement.getMoreResults();
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public int getMaxFieldSize() throws SQLException
	{
		try
		{
			return statement.getMaxFieldSize();
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public void setMaxFieldSize(int max) throws SQLException
	{
		try
		{
			statement.setMaxFieldSize(max);
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public int getMaxRows() throws SQLException
	{
		try
		{
			// Limits such as max rows, field size and query timeout live only on the remote
			// statement; this wrapper keeps no copy, so each getter asks again.
			return statement.getMaxRows();
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public void setMaxRows(int max) throws SQLException
	{
		try
		{
			statement.setMaxRows(max);
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}

	}

	public void setEscapeProcessing(boolean enable) throws SQLException
	{
		try
		{
			statement.setEscapeProcessing(enable);
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public int getQueryTimeout() throws SQLException
	{
		try
		{
			return statement.getQueryTimeout();
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public void setQueryTimeout(int seconds) throws SQLException
	{
		try
		{
			statement.setQueryTimeout(seconds);
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public void cancel() throws SQLException
	{
		try
		{
			// Forwarded immediately. This wrapper holds no lock, so the call does not wait for a
			// running execute in this class.
			statement.cancel();
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public java.sql.SQLWarning getWarnings() throws SQLException
	{
		try
		{
			// Warnings come straight from the remote statement; no local warning chain is kept.
			return statement.getWarnings();
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public void clearWarnings() throws SQLException
	{
		try
		{
			statement.clearWarnings();
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public void setCursorName(String name) throws SQLException
	{
		try
		{
			statement.setCursorName(name);
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public void setFetchDirection(int direction) throws SQLException
	{
		try
		{
			statement.setFetchDirection(direction);
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public int getFetchDirection() throws SQLException
	{
		try
		{
			return statement.getFetchDirection();
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public void setFetchSize(int rows) throws SQLException
	{
		try
		{
			statement.setFetchSize(rows);
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public int getFetchSize() throws SQLException
	{
		try
		{
			return statement.getFetchSize();
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public int getResultSetConcurrency() throws SQLException
	{
		try
		{
			return statement.getResultSetConcurrency();
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public int getResultSetType() throws SQLException
	{
		try
		{
			return statement.getResultSetType();
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public void addBatch(String sql) throws SQLException
	{
		try
		{
			// The batch lives on the remote statement, not in this wrapper: addBatch, clearBatch
			// and executeBatch each forward directly.
			statement.addBatch(sql);
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public void clearBatch() throws SQLException
	{
		try
		{
			statement.clearBatch();
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}


	public int[] executeBatch() throws SQLException
	{
		try
		{
			// The array of update counts is returned as received.
			return statement.executeBatch();
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public Connection getConnection() throws SQLException
	{
		// Answered locally from the handle given at construction. No remote call is made, so this
		// never throws.
		return connection;
	}

	public boolean getMoreResults(int current) throws SQLException
	{
		try
		{
			return statement.getMoreResults(current);
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public ResultSet getGeneratedKeys() throws SQLException
	{
		try
		{
			// Generated keys are wrapped the same way as query results, with this wrapper as the
			// statement.
			return new RemoteResultSet(this, statement.getGeneratedKeys());
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException
	{
		try
		{
			// The key-generation flag is passed through unchanged, as it is in the execute
			// overloads below.
			return statement.executeUpdate(sql, autoGeneratedKeys);
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException
	{
		try
		{
			return statement.executeUpdate(sql, columnIndexes);
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public int executeUpdate(String sql, String[] columnNames) throws SQLException
	{
		try
		{
			return statement.executeUpdate(sql, columnNames);
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException
	{
		try
		{
			return statement.execute(sql, autoGeneratedKeys);
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public boolean execute(String sql, int[] columnIndexes) throws SQLException
	{
		try
		{
			return statement.execute(sql, columnIndexes);
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public boolean execute(String sql, String[] columnNames) throws SQLException
	{
		try
		{
			return statement.execute(sql, columnNames);
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	public int getResultSetHoldability() throws SQLException
	{
		try
		{
			return statement.getResultSetHoldability();
		}
		catch(RemoteException _e)
		{
			throw ErrorFactory.createSQLException(_e, 655616);
		}
	}

	// The methods JDBC 4 added to Statement, answered here: whether this statement was closed,
	// its poolable hint and its close-on-completion flag, and the wrapper methods.
	private boolean closed = false;
	/**
	 * A local hint only: setPoolable and isPoolable read and write this field, and neither reaches
	 * the remote statement.
	 */
	private boolean poolable = false;
	/**
	 * Recorded by closeOnCompletion and read back by isCloseOnCompletion; it is not sent to the
	 * remote statement.
	 */
	private boolean closeOnCompletion = false;

	public boolean isClosed() throws SQLException
	{
		// Reflects only calls to close on this wrapper, without asking the remote statement.
		return closed;
	}

	public void setPoolable(boolean poolable) throws SQLException
	{
		this.poolable = poolable;
	}

	public boolean isPoolable() throws SQLException
	{
		return poolable;
	}

	public void closeOnCompletion() throws SQLException
	{
		closeOnCompletion = true;
	}

	public boolean isCloseOnCompletion() throws SQLException
	{
		return closeOnCompletion;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		if (iface.isInstance(this))
			return iface.cast(this);
		// An interface this wrapper does not implement raises an SQLException with error code
		// 139299. The remote statement is never returned by unwrap.
		throw ErrorFactory.create("Not a wrapper for " + iface.getName(), 139299);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		// True exactly when unwrap would succeed.
		return iface.isInstance(this);
	}
}
