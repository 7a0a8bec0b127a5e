/*
 * Presents a remote statement as a JDBC Statement. Most methods forward their arguments to the
 * remote statement, return its result, and turn a RemoteException into a SQLException from
 * ErrorFactory with code 655616. Result sets that come back from executeQuery, getResultSet and
 * getGeneratedKeys are wrapped in RemoteResultSet, which receives this wrapper, so callers get a
 * client-side ResultSet instead of the remote handle. Four methods never reach the remote side:
 * getConnection, unwrap, isWrapperFor and the constructor. State such as batches, limits and the
 * closed flag lives only on the remote side, since the wrapper keeps nothing but its two
 * references.
 */
package com.valsalia.sql.remote;

import com.dorlafen.global.ErrorFactory;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * Client-side Statement that forwards calls to the remote statement and wraps returned result sets.
 */
public class RemoteStatementWrapper implements Statement{
	/**
	 * Used only to answer getConnection. No remote call in this class goes through it.
	 */
	private RemoteConnection connection=null;
	/**
	 * Protected, so subclasses can call the same remote statement directly. It is assigned only in
	 * the constructor.
	 */
	protected RemoteStatement remoteStatement=null;
	/**
	 * Neither argument is checked. A null statement makes the forwarding methods throw
	 * NullPointerException rather than SQLException.
	 */
	public RemoteStatementWrapper(RemoteConnection connection, RemoteStatement statement) {
		this.connection=connection;
		this.remoteStatement=statement;
	}
	public ResultSet executeQuery(String sql) throws SQLException {
		try {
			// The remote handle is wrapped together with this wrapper, so the caller's ResultSet
			// is built around the client-side statement.
			return new RemoteResultSet(this,remoteStatement.executeQuery(sql));
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public int executeUpdate(String sql) throws SQLException {
		try {
			return remoteStatement.executeUpdate(sql);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	/**
	 * The boolean from the remote side tells the caller whether to read getResultSet or
	 * getUpdateCount next, so those calls must follow on this same wrapper.
	 */
	public boolean execute(String sql) throws SQLException {
		try {
			return remoteStatement.execute(sql);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	/**
	 * Only the remote statement is closed. This wrapper keeps its references, and later calls
	 * still go to the closed remote statement.
	 */
	public void close() throws SQLException {
		try {
			remoteStatement.close();
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public ResultSet getResultSet() throws SQLException {
		try {
			var rs=remoteStatement.getResultSet();
			// When the remote side has no current result set, the method returns null instead of
			// wrapping null. Each call creates a new RemoteResultSet, so two calls give two
			// distinct wrapper objects.
			return rs==null ? null : new RemoteResultSet(this,rs);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public int getUpdateCount() throws SQLException {
		try {
			return remoteStatement.getUpdateCount();
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	/**
	 * Moves the remote cursor to its next result. After this, getResultSet and getUpdateCount
	 * report the new position.
	 */
	public boolean getMoreResults() throws SQLException {
		try {
			return remoteStatement.getMoreResults();
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public int getMaxFieldSize() throws SQLException {
		try {
			return remoteStatement.getMaxFieldSize();
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public void setMaxFieldSize(int max) throws SQLException {
		try {
			remoteStatement.setMaxFieldSize(max);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public int getMaxRows() throws SQLException {
		try {
			return remoteStatement.getMaxRows();
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	/**
	 * No local range check is done. Any validation or rejection of the value happens remotely.
	 */
	public void setMaxRows(int max) throws SQLException {
		try {
			remoteStatement.setMaxRows(max);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public void setEscapeProcessing(boolean enable) throws SQLException {
		try {
			remoteStatement.setEscapeProcessing(enable);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public int getQueryTimeout() throws SQLException {
		try {
			return remoteStatement.getQueryTimeout();
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public void setQueryTimeout(int seconds) throws SQLException {
		try {
			remoteStatement.setQueryTimeout(seconds);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	/**
	 * The call goes straight to the remote statement without any local locking or state change.
	 */
	public void cancel() throws SQLException {
		try {
			remoteStatement.cancel();
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	/**
	 * The remote side supplies the warning chain. Because nothing is stored locally, clearWarnings
	 * must also reach the remote statement.
	 */
	public SQLWarning getWarnings() throws SQLException {
		try {
			return remoteStatement.getWarnings();
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public void clearWarnings() throws SQLException {
		try {
			remoteStatement.clearWarnings();
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public void setCursorName(String name) throws SQLException {
		try {
			remoteStatement.setCursorName(name);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public void setFetchDirection(int direction) throws SQLException {
		try {
			remoteStatement.setFetchDirection(direction);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public int getFetchDirection() throws SQLException {
		try {
			return remoteStatement.getFetchDirection();
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public void setFetchSize(int rows) throws SQLException {
		try {
			remoteStatement.setFetchSize(rows);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public int getFetchSize() throws SQLException {
		try {
			return remoteStatement.getFetchSize();
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public int getResultSetConcurrency() throws SQLException {
		try {
			return remoteStatement.getResultSetConcurrency();
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public int getResultSetType() throws SQLException {
		try {
			return remoteStatement.getResultSetType();
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	/**
	 * The batch builds up on the remote statement only. A later clearBatch or executeBatch
	 * therefore acts on every command added through this wrapper.
	 */
	public void addBatch(String sql) throws SQLException {
		try {
			remoteStatement.addBatch(sql);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}	
	}

	public void clearBatch() throws SQLException {
		try {
			remoteStatement.clearBatch();
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
		
	}

	/**
	 * The remote side returns one count per batched command, in the order the commands were added.
	 */
	public int[] executeBatch() throws SQLException {
		try {
			return remoteStatement.executeBatch();
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	/**
	 * Returns the connection given to the constructor without any remote call, so this method
	 * cannot fail with code 655616.
	 */
	public Connection getConnection() throws SQLException {
		return connection;
	}

	/**
	 * The current flag, a Statement constant that says what to do with open result sets, goes to
	 * the remote side unchanged.
	 */
	public boolean getMoreResults(int current) throws SQLException {
		try {
			return remoteStatement.getMoreResults(current);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public ResultSet getGeneratedKeys() throws SQLException {
		try {
			// The remote key result set is wrapped the same way as in executeQuery.
			return new RemoteResultSet(this,remoteStatement.getGeneratedKeys());
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public int executeUpdate(String sql, int autoGeneratedKeys)	throws SQLException {
		try {
			return remoteStatement.executeUpdate(sql, autoGeneratedKeys);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
		try {
			return remoteStatement.executeUpdate(sql, columnIndexes);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public int executeUpdate(String sql, String[] columnNames) throws SQLException {
		try {
			return remoteStatement.executeUpdate(sql, columnNames);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
		try {
			return remoteStatement.execute(sql, autoGeneratedKeys);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public boolean execute(String sql, int[] columnIndexes) throws SQLException {
		try {
			return remoteStatement.execute(sql, columnIndexes);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public boolean execute(String sql, String[] columnNames) throws SQLException {
		try {
			return remoteStatement.execute(sql, columnNames);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public int getResultSetHoldability() throws SQLException {
		try {
			return remoteStatement.getResultSetHoldability();
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	/**
	 * This is a local check. The cast works for any type this wrapper is, such as Statement, and a
	 * failed cast becomes a SQLException with code 217353. A null iface throws
	 * NullPointerException at iface.cast, which is not caught.
	 */
	public Object unwrap(Class iface) throws SQLException {
	    try {
            return iface.cast(this);
          } catch (ClassCastException e) {
            throw ErrorFactory.create("Unable to unwrap to " + iface.toString(), 217353);
          }
	}

	public boolean isWrapperFor(Class iface) throws SQLException {
	    // A null iface gives false. Because it uses the same local instance test as unwrap, a true
	    // result means unwrap will succeed for that class.
	    return ( iface != null && iface.isInstance( this ) );
	}

	/**
	 * There is no local closed flag, so the answer always comes from the remote statement.
	 */
	public boolean isClosed() throws SQLException {
		try {
			return remoteStatement.isClosed();
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public void setPoolable(boolean poolable) throws SQLException {
		try {
			remoteStatement.setPoolable(poolable);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public boolean isPoolable() throws SQLException {
		try {
			return remoteStatement.isPoolable();
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	/**
	 * The remote statement decides when it closes itself. The wrapper learns of that only through
	 * isClosed.
	 */
	public void closeOnCompletion() throws SQLException {
		try {
			remoteStatement.closeOnCompletion();
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public boolean isCloseOnCompletion() throws SQLException {
		try {
			return remoteStatement.isCloseOnCompletion();
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	/**
	 * This is the long form of getUpdateCount, for counts that may not fit in an int.
	 */
	public long getLargeUpdateCount() throws SQLException {
		try {
			return remoteStatement.getLargeUpdateCount();
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	/**
	 * The long limit is forwarded without conversion, so values above the int range reach the
	 * remote side intact.
	 */
	public void setLargeMaxRows(long max) throws SQLException {
		try {
			remoteStatement.setLargeMaxRows(max);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public long getLargeMaxRows() throws SQLException {
		try {
			return remoteStatement.getLargeMaxRows();
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	/**
	 * Returns one long count per batched command, for the same batch that executeBatch would run.
	 */
	public long[] executeLargeBatch() throws SQLException {
		try {
			return remoteStatement.executeLargeBatch();
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	/**
	 * This is the long form of executeUpdate. The row count comes back from the remote side
	 * unchanged.
	 */
	public long executeLargeUpdate(String sql) throws SQLException {
		try {
			return remoteStatement.executeLargeUpdate(sql);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public long executeLargeUpdate(String sql, int autoGeneratedKeys)
			throws SQLException {
		try {
			return remoteStatement.executeLargeUpdate(sql, autoGeneratedKeys);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public long executeLargeUpdate(String sql, int[] columnIndexes)
			throws SQLException {
		try {
			return remoteStatement.executeLargeUpdate(sql, columnIndexes);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

	public long executeLargeUpdate(String sql, String[] columnNames)
			throws SQLException {
		try {
			return remoteStatement.executeLargeUpdate(sql, columnNames);
		} catch (RemoteException e) {
			throw ErrorFactory.create(e, 655616);
		}
	}

}
