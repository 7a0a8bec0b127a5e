/*
 * Gives callers a JDBC Statement whose work all happens on a RemoteStatement reached over RMI.
 * Most methods forward their arguments unchanged and turn a RemoteException into an SQLException
 * with code 655616 through SqlErrors.wrap. Calls that return rows wrap the server's result in a
 * CachedResultSet, with this proxy as its statement. The connection, unwrap and isWrapperFor are
 * answered locally without any remote call, so they still work when the server cannot be reached.
 */
package com.valsalia.sql.remote;

import com.dorlafen.global.SqlErrors;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

public class StatementProxy implements Statement {
	/**
	 * Kept only so getConnection can return it. Nothing here sends calls through it, and it is
	 * never checked for null.
	 */
	private RemoteConnection connection;
	/**
	 * Every forwarding method uses this reference. If it is null, the first call fails with a
	 * NullPointerException, not a wrapped SQLException, because only RemoteException is caught.
	 */
	protected RemoteStatement remote = null;

	/**
	 * Stores both references as given. No server call is made, so a dead remote statement is only
	 * noticed at the first forwarded call.
	 */
	public StatementProxy(RemoteConnection connection, RemoteStatement remote) {
		this.connection = connection;
		this.remote = remote;
	}

	public ResultSet executeQuery(String sql) throws SQLException {
		try {
			// Unlike getResultSet, there is no null check here. Whatever executeQuery returns is
			// wrapped directly, with this proxy as the owning statement.
			return new CachedResultSet(this, remote.executeQuery(sql));
		} catch (RemoteException e) {
			// The same code, 655616, is used for every remote communication failure in this class.
			// That keeps those failures apart from the 217353 that unwrap raises locally.
			throw SqlErrors.wrap(e, 655616);
		}
	}

	public int executeUpdate(String sql) throws SQLException {
		try {
			return remote.executeUpdate(sql);
		} catch (RemoteException e) {
			throw SqlErrors.wrap(e, 655616);
		}
	}

	public boolean execute(String sql) throws SQLException {
		try {
			return remote.execute(sql);
		} catch (RemoteException e) {
			throw SqlErrors.wrap(e, 655616);
		}
	}

	public void close() throws SQLException {
		try {
			// Only the server-side statement is closed. The local fields keep their values, so
			// getConnection, unwrap and isWrapperFor still answer afterwards.
			remote.close();
		} catch (RemoteException e) {
			throw SqlErrors.wrap(e, 655616);
		}
	}

	public ResultSet getResultSet() throws SQLException {
		try {
			// This is wrapped in the same way as executeQuery. Each call creates a new
			// CachedResultSet around the server's current result, or returns null when there is none.
			RemoteResultSet2 result = remote.getResultSet();
			return result == null ? null : new CachedResultSet(this, result);
		} catch (RemoteException e) {
			throw SqlErrors.wrap(e, 655616);
		}
	}

	public int getUpdateCount() throws SQLException {
		try {
			return remote.getUpdateCount();
		} catch (RemoteException e) {
			throw SqlErrors.wrap(e, 655616);
		}
	}

	public boolean getMoreResults() throws SQLException {
		try {
			// Moves the server to its next result. A later getResultSet call then builds a fresh
			// CachedResultSet for that result rather than reusing the earlier wrapper.
			return remote.getMoreResults();
		} catch (RemoteException e) {
			throw SqlErrors.wrap(e, 655616);
		}
	}

	public int getMaxFieldSize() throws SQLException {
		try {
			return remote.getMaxFieldSize();
		} catch (RemoteException e) {
			throw SqlErrors.wrap(e, 655616);
		}
	}

	public void setMaxFieldSize(int max) throws SQLException {
		try {
			// No range check is done here. Any value, negative or zero included, goes to the
			// server, and any rejection comes back as the wrapped exception.
			remote.setMaxFieldSize(max);
		} catch (RemoteException e) {
			throw SqlErrors.wrap(e, 655616);
		}
	}

	public int getMaxRows() throws SQLException {
		try {
			return remote.getMaxRows();
		} catch (RemoteException e) {
			throw SqlErrors.wrap(e, 655616);
		}
	}

	public void setMaxRows(int max) throws SQLException {
		try {
			remote.setMaxRows(max);
		} catch (RemoteException e) {
			throw SqlErrors.wrap(e, 655616);
		}
	}

	public void setEscapeProcessing(boolean enable) throws SQLException {
		try {
			remote.setEscapeProcessing(enable);
		} catch (RemoteException e) {
			throw SqlErrors.wrap(e, 655616);
		}
	}

	public int getQueryTimeout() throws SQLException {
		try {
			return remote.getQueryTimeout();
		} catch (RemoteException e) {
			throw SqlErrors.wrap(e, 655616);
		}
	}

	public void setQueryTimeout(int seconds) throws SQLException {
		try {
			remote.setQueryTimeout(seconds);
		} catch (RemoteException e) {
			throw SqlErrors.wrap(e, 655616);
		}
	}

	public void cancel() throws SQLException {
		try {
			remote.cancel();
		} catch (RemoteException e) {
			throw SqlErrors.wrap(e, 655616);
		}
	}

	public SQLWarning getWarnings() throws SQLException {
		try {
			return remote.getWarnings();
		} catch (RemoteException e) {
			throw SqlErrors.wrap(e, 655616);
		}
	}

	public void clearWarnings() throws SQLException {
		try {
			remote.clearWarnings();
		} catch (RemoteException e) {
			throw SqlErrors.wrap(e, 655616);
		}
	}

	public void setCursorName(String name) throws SQLException {
		try {
			// The cursor name is passed through verbatim, null included. Its meaning is decided
			// entirely on the server.
			remote.setCursorName(name);
		} catch (RemoteException e) {
			throw SqlErrors.wrap(e, 655616);
		}
	}

	public void setFetchDirection(int direction) throws SQLException {
		try {
			remote.setFetchDirection(direction);
		} catch (RemoteException e) {
			throw SqlErrors.wrap(e, 655616);
		}
	}

	public int getFetchDirection() throws SQLException {
		try {
			return remote.getFetchDirection();
		} catch (RemoteException e) {
			throw SqlErrors.wrap(e, 655616);
		}
	}

	public void setFetchSize(int rows) throws SQLException {
		try {
			remote.setFetchSize(rows);
		} catch (RemoteException e) {
			throw SqlErrors.wrap(e, 655616);
		}
	}

	public int getFetchSize() throws SQLException {
		try {
			return remote.getFetchSize();
		} catch (RemoteException e) {
			throw SqlErrors.wrap(e, 655616);
		}
	}

	public int getResultSetConcurrency() throws SQLException {
		try {
			return remote.getResultSetConcurrency();
		} catch (RemoteException e) {
			throw SqlErrors.wrap(e, 655616);
		}
	}

	public int getResultSetType() throws SQLException {
		try {
			return remote.getResultSetType();
		} catch (RemoteException e) {
			throw SqlErrors.wrap(e, 655616);
		}
	}

	public void addBatch(String sql) throws SQLException {
		try {
			remote.addBatch(sql);
		} catch (RemoteException e) {
			throw SqlErrors.wrap(e, 655616);
		}
	}

	public void clearBatch() throws SQLException {
		try {
			remote.clearBatch();
		} catch (RemoteException e) {
			throw SqlErrors.wrap(e, 655616);
		}
	}

	public int[] executeBatch() throws SQLException {
		try {
			// The returned array of update counts comes straight from the server. Its length and
			// per-statement values are not checked or adjusted here.
			return remote.executeBatch();
		} catch (RemoteException e) {
			throw SqlErrors.wrap(e, 655616);
		}
	}

	public Connection getConnection() throws SQLException {
		// Returns the stored reference without asking the server. The result is therefore the same
		// object on every call and is not affected by close.
		return connection;
	}

	public boolean getMoreResults(int current) throws SQLException {
		try {
			return remote.getMoreResults(current);
		} catch (RemoteException e) {
			throw SqlErrors.wrap(e, 655616);
		}
	}

	public ResultSet getGeneratedKeys() throws SQLException {
		try {
			// Wrapped like executeQuery with no null check, so a null from the server is handed to
			// CachedResultSet as is. getResultSet is the only place that returns null for a
			// missing result.
			return new CachedResultSet(this, remote.getGeneratedKeys());
		} catch (RemoteException e) {
			throw SqlErrors.wrap(e, 655616);
		}
	}

	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		try {
			return remote.executeUpdate(sql, autoGeneratedKeys);
		} catch (RemoteException e) {
			throw SqlErrors.wrap(e, 655616);
		}
	}

	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
		try {
			return remote.executeUpdate(sql, columnIndexes);
		} catch (RemoteException e) {
			throw SqlErrors.wrap(e, 655616);
		}
	}

	public int executeUpdate(String sql, String[] columnNames) throws SQLException {
		try {
			return remote.executeUpdate(sql, columnNames);
		} catch (RemoteException e) {
			throw SqlErrors.wrap(e, 655616);
		}
	}

	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
		try {
			return remote.execute(sql, autoGeneratedKeys);
		} catch (RemoteException e) {
			throw SqlErrors.wrap(e, 655616);
		}
	}

	public boolean execute(String sql, int[] columnIndexes) throws SQLException {
		try {
			return remote.execute(sql, columnIndexes);
		} catch (RemoteException e) {
			throw SqlErrors.wrap(e, 655616);
		}
	}

	public boolean execute(String sql, String[] columnNames) throws SQLException {
		try {
			return remote.execute(sql, columnNames);
		} catch (RemoteException e) {
			throw SqlErrors.wrap(e, 655616);
		}
	}

	public int getResultSetHoldability() throws SQLException {
		try {
			return remote.getResultSetHoldability();
		} catch (RemoteException e) {
			throw SqlErrors.wrap(e, 655616);
		}
	}

	public Object unwrap(Class iface) throws SQLException {
		try {
			// Tests only this proxy, never the remote statement. For example,
			// unwrap(Statement.class) returns this, while unwrap(Connection.class) makes cast
			// throw ClassCastException. A null iface throws NullPointerException, which is not
			// caught here.
			return iface.cast(this);
		} catch (ClassCastException e) {
			// The message uses the Class's toString. For Connection it reads "Unable to unwrap to
			// interface java.sql.Connection", and the SQLException carries code 217353.
			throw SqlErrors.create("Unable to unwrap to " + iface.toString(), 217353);
		}
	}

	public boolean isWrapperFor(Class iface) throws SQLException {
		// A null iface gives false instead of an exception. Otherwise the answer matches unwrap:
		// isWrapperFor(Statement.class) is true, so unwrap(Statement.class) succeeds;
		// isWrapperFor(Connection.class) is false, so that unwrap fails.
		return (iface != null && iface.isInstance(this));
	}

	public boolean isClosed() throws SQLException {
		try {
			// No local closed flag is kept. This asks the server every time, so after a network
			// failure it throws rather than reporting true.
			return remote.isClosed();
		} catch (RemoteException ex) {
			throw SqlErrors.wrap(ex, 655616);
		}
	}

	public void setPoolable(boolean poolable) throws SQLException {
		try {
			remote.setPoolable(poolable);
		} catch (RemoteException ex) {
			throw SqlErrors.wrap(ex, 655616);
		}
	}

	public boolean isPoolable() throws SQLException {
		try {
			return remote.isPoolable();
		} catch (RemoteException ex) {
			throw SqlErrors.wrap(ex, 655616);
		}
	}

	@Override
	public void closeOnCompletion() throws SQLException {
		try {
			// Closing on completion is tracked only on the server. This proxy does not close
			// itself when its CachedResultSet objects are closed.
			remote.closeOnCompletion();
		} catch (RemoteException ex) {
			throw SqlErrors.wrap(ex, 655616);
		}
	}

	@Override
	public boolean isCloseOnCompletion() throws SQLException {
		try {
			return remote.isCloseOnCompletion();
		} catch (RemoteException ex) {
			throw SqlErrors.wrap(ex, 655616);
		}
	}

	@Override
	public long getLargeUpdateCount() throws SQLException {
		try {
			// The long variants forward 64-bit counts and limits unchanged. Use them when a count
			// could exceed the int range returned by getUpdateCount and executeUpdate.
			return remote.getLargeUpdateCount();
		} catch (RemoteException ex) {
			throw SqlErrors.wrap(ex, 655616);
		}
	}

	@Override
	public void setLargeMaxRows(long max) throws SQLException {
		try {
			remote.setLargeMaxRows(max);
		} catch (RemoteException ex) {
			throw SqlErrors.wrap(ex, 655616);
		}
	}

	@Override
	public long getLargeMaxRows() throws SQLException {
		try {
			return remote.getLargeMaxRows();
		} catch (RemoteException ex) {
			throw SqlErrors.wrap(ex, 655616);
		}
	}

	@Override
	public long[] executeLargeBatch() throws SQLException {
		try {
			// Each element is the server's count for one batched statement, in the order addBatch
			// queued them, as a long.
			return remote.executeLargeBatch();
		} catch (RemoteException ex) {
			throw SqlErrors.wrap(ex, 655616);
		}
	}

	@Override
	public long executeLargeUpdate(String sql) throws SQLException {
		try {
			return remote.executeLargeUpdate(sql);
		} catch (RemoteException ex) {
			throw SqlErrors.wrap(ex, 655616);
		}
	}

	@Override
	public long executeLargeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		try {
			return remote.executeLargeUpdate(sql, autoGeneratedKeys);
		} catch (RemoteException ex) {
			throw SqlErrors.wrap(ex, 655616);
		}
	}

	@Override
	public long executeLargeUpdate(String sql, int[] columnIndexes) throws SQLException {
		try {
			return remote.executeLargeUpdate(sql, columnIndexes);
		} catch (RemoteException ex) {
			throw SqlErrors.wrap(ex, 655616);
		}
	}

	@Override
	public long executeLargeUpdate(String sql, String[] columnNames) throws SQLException {
		try {
			// As with the int overloads, the column names are sent to the server unchanged.
			// Generated keys are then fetched separately through getGeneratedKeys.
			return remote.executeLargeUpdate(sql, columnNames);
		} catch (RemoteException ex) {
			throw SqlErrors.wrap(ex, 655616);
		}
	}
}
