/*
 * Adapts a RemoteStatement reached over RMI to java.sql.Statement. Each of the older Statement
 * methods is forwarded to the remote object, a RemoteException becomes a SQLException, and results
 * that are themselves remote objects come back wrapped in local adapters. Most of the newer
 * members answer locally: key-generating variants fall back to the plain execute calls, and the
 * closed, poolable and close-on-completion flags live in fields of this object. isClosed turns
 * true only after this class's close() returns without error. RemotePreparedStatementClient
 * extends this class and shares its remote statement.
 */
package com.valsalia.sql.rmi;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 *
 * <p>Title: RemoteStatementClient</p>
 *
 * <p>Description: Proxy object of Statement</p>
 */

public class RemoteStatementClient
    implements Statement {

    /**
     * Every forwarded call goes through this field; it is private, so subclasses keep their own
     * reference to the same object.
     */
    private RemoteStatement remoteStatement = null;


    public RemoteStatementClient(RemoteStatement remoteStatement) {
		// No remote call is made here, so a broken connection first shows up on the first
		// forwarded method.
		this.remoteStatement = remoteStatement;
    }


    //* override super interface

    public void addBatch(String sql) throws SQLException {
        try {
            remoteStatement.addBatch(sql);
        }
        catch (RemoteException ex) {
            // Transport failures become a SQLException with the RemoteException's text, SQLState
            // "Remote database access" and vendor code 655616. Every forwarding method below
            // repeats this mapping, while a SQLException from the server is not caught and
            // propagates.
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public void cancel() throws SQLException {
        try {
            remoteStatement.cancel();
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public void clearBatch() throws SQLException {
        try {
            remoteStatement.clearBatch();
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public void clearWarnings() throws SQLException {
        try {
            remoteStatement.clearWarnings();
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public void close() throws SQLException {
        try {
            remoteStatement.close();
            // Set only after the remote close returns; if that call throws, the flag stays false
            // and isClosed keeps reporting an open statement.
            closed = true;
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public boolean execute(String sql) throws SQLException {
        try {
            // true means the first result is a result set, fetched with getResultSet; false means
            // an update count or no result.
            return remoteStatement.execute(sql);
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public int[] executeBatch() throws SQLException {
        try {
            // The per-command update counts come back from the server as an int array delivered by
            // value over RMI.
            return remoteStatement.executeBatch();
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public ResultSet executeQuery(String sql) throws SQLException {
        try {
            // Each call wraps the returned remote result set in a new SerializableResultSet.
            return new SerializableResultSet(remoteStatement.executeQuery(sql));
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public int executeUpdate(String sql) throws SQLException {
        try {
            return remoteStatement.executeUpdate(sql);
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public Connection getConnection() throws SQLException {
        try {
            // A new ConnectionWrapper is built around the remote connection on every call, so two
            // calls return different objects.
            return new ConnectionWrapper(remoteStatement.getConnection());
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public int getFetchDirection() throws SQLException {
        try {
            return remoteStatement.getFetchDirection();
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public int getFetchSize() throws SQLException {
        try {
            return remoteStatement.getFetchSize();
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public int getMaxFieldSize() throws SQLException {
        try {
            return remoteStatement.getMaxFieldSize();
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public int getMaxRows() throws SQLException {
        try {
            return remoteStatement.getMaxRows();
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public boolean getMoreResults() throws SQLException {
        try {
            return remoteStatement.getMoreResults();
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public int getQueryTimeout() throws SQLException {
        try {
            return remoteStatement.getQueryTimeout();
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public ResultSet getResultSet() throws SQLException {
        try {
            // Wrapped the same way as executeQuery, with a new wrapper on each call. A null
            // result stays null.
            RemoteResultSet remoteResultSet = remoteStatement.getResultSet();
            return remoteResultSet == null ? null : new SerializableResultSet(remoteResultSet);
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public int getResultSetConcurrency() throws SQLException {
        try {
            return remoteStatement.getResultSetConcurrency();
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public int getResultSetType() throws SQLException {
        try {
            return remoteStatement.getResultSetType();
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public int getUpdateCount() throws SQLException {
        try {
            return remoteStatement.getUpdateCount();
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public SQLWarning getWarnings() throws SQLException {
        try {
            // The warning chain is returned as RMI delivered it; SQLWarning is already a local
            // type, so no adapter is needed.
            return remoteStatement.getWarnings();
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public void setCursorName(String name) throws SQLException {
        try {
            remoteStatement.setCursorName(name);
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public void setEscapeProcessing(boolean enable) throws SQLException {
        try {
            remoteStatement.setEscapeProcessing(enable);
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public void setFetchDirection(int direction) throws SQLException {
        try {
            remoteStatement.setFetchDirection(direction);
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public void setFetchSize(int rows) throws SQLException {
        try {
            remoteStatement.setFetchSize(rows);
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public void setMaxFieldSize(int max) throws SQLException {
        try {
            remoteStatement.setMaxFieldSize(max);
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public void setMaxRows(int max) throws SQLException {
        try {
            remoteStatement.setMaxRows(max);
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }
    public void setQueryTimeout(int seconds) throws SQLException {
        try {
            remoteStatement.setQueryTimeout(seconds);
        }
        catch (RemoteException ex) {
            throw new SQLException(ex.toString(), "Remote database access",
								   655616);
        }
    }

	// ---- JDBC 3 and 4 members ----

	private boolean closed = false;

	/**
	 * Held in this object only; setPoolable never reaches the server.
	 */
	private boolean poolable = false;

	/**
	 * Set by closeOnCompletion and reported by isCloseOnCompletion; like poolable, it is kept only
	 * in this object.
	 */
	private boolean closeOnCompletion = false;

	/**
	 * No keys are generated, so the requests for them are ignored.
	 */
	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
		return execute(sql);
	}

	/**
	 * Column indexes or names for generated keys are dropped the same way, and only the SQL is
	 * forwarded.
	 */
	public boolean execute(String sql, int[] columnIndexes) throws SQLException {
		return execute(sql);
	}

	public boolean execute(String sql, String[] columnNames) throws SQLException {
		return execute(sql);
	}

	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		return executeUpdate(sql);
	}

	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
		return executeUpdate(sql);
	}

	public int executeUpdate(String sql, String[] columnNames) throws SQLException {
		return executeUpdate(sql);
	}

	/**
	 * The remote statement closes its current result when it moves on, so only that mode exists.
	 */
	public boolean getMoreResults(int current) throws SQLException {
		// For example, KEEP_CURRENT_RESULT or CLOSE_ALL_RESULTS throws here without a remote call,
		// while CLOSE_CURRENT_RESULT forwards to the no-argument getMoreResults.
		if (current != Statement.CLOSE_CURRENT_RESULT) {
			throw new java.sql.SQLFeatureNotSupportedException("Only CLOSE_CURRENT_RESULT is supported");
		}
		return getMoreResults();
	}

	public ResultSet getGeneratedKeys() throws SQLException {
		// Always throws, matching the execute and executeUpdate variants that drop key requests.
		throw new java.sql.SQLFeatureNotSupportedException("No keys are generated");
	}

	public int getResultSetHoldability() throws SQLException {
		// Answered locally with a constant; the remote statement is not asked.
		return ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	public boolean isClosed() throws SQLException {
		// Reads the local flag; no remote call is made.
		return closed;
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
		// Only this object can be returned, since no inner JDBC statement is held:
		// unwrap(Statement.class) returns this, while unwrap(ResultSet.class) throws SQLException.
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw new SQLException(getClass().getName() + " does not wrap " + iface.getName());
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// Agrees with unwrap: true exactly when unwrap would return instead of throwing.
		return iface.isInstance(this);
	}
}
