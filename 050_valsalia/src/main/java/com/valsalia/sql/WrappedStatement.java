/*
 * Decorates a JDBC Statement for a ConnectionState. Nearly every call is forwarded to the wrapped
 * statement; an SQLException is first passed to handleError, which notifies the connection, and is
 * then rethrown unchanged. Result sets from executeQuery, getResultSet and getGeneratedKeys come
 * back wrapped in ResultSetWrapper with the same connection and this wrapper. getConnection
 * returns the ConnectionState rather than the inner statement's connection. The unwrap methods
 * test this wrapper only, and the pooling, close-state and close-on-completion calls forward
 * without error notification.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

public class WrappedStatement implements Statement {
	/**
	 * Returned by getConnection and told about every failure of a guarded call.
	 */
	protected ConnectionState connection;

	/**
	 * The JDBC statement that all work is forwarded to.
	 */
	private Statement statement;

	public WrappedStatement(Statement statement, ConnectionState c) {
		this.connection = c;
		this.statement = statement;
	}

	/**
	 * The single hook for failures; a subclass can override it to react before the exception is
	 * rethrown.
	 */
	protected void handleError(SQLException e) {
		connection.notifyError(e);
	}

	@Override
	public void close() throws SQLException {
		// Closes only the inner statement; a failed close still reaches the connection before it
		// is rethrown.
		try {
			statement.close();
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public boolean execute(String sql) throws SQLException {
		try {
			// The boolean from the inner statement passes through unchanged; callers then read
			// getResultSet or getUpdateCount.
			return statement.execute(sql);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public Connection getConnection() throws SQLException {
		// Returns the ConnectionState itself, not the inner statement's connection.
		return connection;
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		try {
			// Reading warnings can also fail, and such a failure is reported like any other.
			return statement.getWarnings();
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void clearWarnings() throws SQLException {
		try {
			statement.clearWarnings();
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public ResultSet executeQuery(String sql) throws SQLException {
		try {
			// A null result set is passed on as null; otherwise it is wrapped with the connection
			// and this statement.
			ResultSet rs = statement.executeQuery(sql);
			return rs==null?null:new ResultSetWrapper(rs, connection, this);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public int executeUpdate(String sql) throws SQLException {
		try {
			// Row counts pass through unchanged.
			return statement.executeUpdate(sql);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public int getMaxFieldSize() throws SQLException {
		try {
			// Limit getters and setters forward values as given, and range checks are left to the
			// inner statement.
			return statement.getMaxFieldSize();
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void setMaxFieldSize(int v) throws SQLException {
		try {
			statement.setMaxFieldSize(v);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public int getMaxRows() throws SQLException {
		try {
			return statement.getMaxRows();
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void setMaxRows(int v) throws SQLException {
		try {
			statement.setMaxRows(v);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void setEscapeProcessing(boolean v) throws SQLException {
		try {
			statement.setEscapeProcessing(v);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public int getQueryTimeout() throws SQLException {
		try {
			return statement.getQueryTimeout();
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void setQueryTimeout(int v) throws SQLException {
		try {
			// The timeout in seconds is forwarded as given.
			statement.setQueryTimeout(v);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void cancel() throws SQLException {
		try {
			// A failed cancel is also reported to the connection before it is rethrown.
			statement.cancel();
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void setCursorName(String name) throws SQLException {
		try {
			statement.setCursorName(name);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	/**
	 * getResultSet
	 * 
	 * @return ResultSet
	 * @throws SQLException
	 */
	@Override
	public ResultSet getResultSet() throws SQLException {
		try {
			// Each call wraps anew, so two calls for the same result give two distinct wrappers.
			ResultSet res=statement.getResultSet();
			return res==null?null:new ResultSetWrapper(res, connection, this);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public int getUpdateCount() throws SQLException {
		try {
			return statement.getUpdateCount();
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	/**
	 * getMoreResults
	 * 
	 * @return boolean
	 * @throws SQLException
	 */
	@Override
	public boolean getMoreResults() throws SQLException {
		try {
			// Moving to the next result leaves any wrapping to a later getResultSet call.
			return statement.getMoreResults();
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	/**
	 * setFetchDirection
	 * 
	 * @param direction
	 *            int
	 * @throws SQLException
	 */
	@Override
	public void setFetchDirection(int direction) throws SQLException {
		try {
			// Fetch hints go straight to the inner statement.
			statement.setFetchDirection(direction);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	/**
	 * getFetchDirection
	 * 
	 * @return int
	 * @throws SQLException
	 */
	@Override
	public int getFetchDirection() throws SQLException {
		try {
			return statement.getFetchDirection();
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	/**
	 * setFetchSize
	 * 
	 * @param rows
	 *            int
	 * @throws SQLException
	 */
	@Override
	public void setFetchSize(int rows) throws SQLException {
		try {
			statement.setFetchSize(rows);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	/**
	 * getFetchSize
	 * 
	 * @return int
	 * @throws SQLException
	 */
	@Override
	public int getFetchSize() throws SQLException {
		try {
			return statement.getFetchSize();
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	/**
	 * getResultSetConcurrency
	 * 
	 * @return int
	 * @throws SQLException
	 */
	@Override
	public int getResultSetConcurrency() throws SQLException {
		try {
			// Concurrency, type and holdability report the inner statement's own settings.
			return statement.getResultSetConcurrency();
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	/**
	 * getResultSetType
	 * 
	 * @return int
	 * @throws SQLException
	 */
	@Override
	public int getResultSetType() throws SQLException {
		try {
			return statement.getResultSetType();
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	/**
	 * 
	 * @param sql
	 *            String
	 * @throws SQLException
	 */
	@Override
	public void addBatch(String sql) throws SQLException {
		try {
			// Batch commands are queued on the inner statement, and executeBatch returns its count
			// array unchanged.
			statement.addBatch(sql);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	/**
	 * clearBatch
	 * 
	 * @throws SQLException
	 */
	@Override
	public void clearBatch() throws SQLException {
		try {
			statement.clearBatch();
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	/**
	 * executeBatch
	 * 
	 * @return int[]
	 * @throws SQLException
	 */
	@Override
	public int[] executeBatch() throws SQLException {
		try {
			return statement.executeBatch();
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	/**
	 * 
	 * @param sql
	 *            String
	 * @param columnIndexes
	 *            int[]
	 * @return boolean
	 * @throws SQLException
	 */
	@Override
	public boolean execute(String sql, int[] columnIndexes) throws SQLException {
		try {
			// These overloads forward their key-request argument untouched.
			return statement.execute(sql, columnIndexes);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	/**
	 * 
	 * @param sql
	 *            String
	 * @param autoGeneratedKeys
	 *            int
	 * @return boolean
	 * @throws SQLException
	 */
	@Override
	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
		try {
			return statement.execute(sql, autoGeneratedKeys);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	/**
	 * 
	 * @param sql
	 *            String
	 * @param columnNames
	 *            String[]
	 * @return boolean
	 * @throws SQLException
	 */
	@Override
	public boolean execute(String sql, String[] columnNames) throws SQLException {
		try {
			return statement.execute(sql, columnNames);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	/**
	 * 
	 * @param sql
	 *            String
	 * @param columnIndexes
	 *            int[]
	 * @return int
	 * @throws SQLException
	 */
	@Override
	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
		try {
			// Updates with generated-key requests are forwarded the same way; the keys are read
			// back through getGeneratedKeys.
			return statement.executeUpdate(sql, columnIndexes);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	/**
	 * 
	 * @param sql
	 *            String
	 * @param autoGeneratedKeys
	 *            int
	 * @return int
	 * @throws SQLException
	 */
	@Override
	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		try {
			return statement.executeUpdate(sql, autoGeneratedKeys);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	/**
	 * 
	 * @param sql
	 *            String
	 * @param columnNames
	 *            String[]
	 * @return int
	 * @throws SQLException
	 */
	@Override
	public int executeUpdate(String sql, String[] columnNames) throws SQLException {
		try {
			return statement.executeUpdate(sql, columnNames);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	/**
	 * getMoreResults
	 * 
	 * @param current
	 *            int
	 * @return boolean
	 * @throws SQLException
	 */
	@Override
	public boolean getMoreResults(int current) throws SQLException {
		try {
			// current is forwarded as given and interpreted by the inner statement.
			return statement.getMoreResults(current);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	/**
	 * getGeneratedKeys
	 * 
	 * @return ResultSet
	 * @throws SQLException
	 */
	@Override
	public ResultSet getGeneratedKeys() throws SQLException {
		try {
			// Generated keys are wrapped like query results, and null stays null.
			ResultSet rs = statement.getGeneratedKeys();
			return rs == null ? null : new ResultSetWrapper(rs, connection,this);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	/**
	 * getResultSetHoldability
	 * 
	 * @return int
	 * @throws SQLException
	 */
	@Override
	public int getResultSetHoldability() throws SQLException {
		try {
			return statement.getResultSetHoldability();
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	/**
	 * unwrap
	 * 
	 * @param _class
	 *            Class
	 * @return Object
	 * @throws SQLException
	 */
	@Override
	public Object unwrap(Class _class) throws SQLException {
		try {
			// Casts this wrapper, not the inner statement, so a class that only the inner
			// statement implements fails with code 217353.
			return _class.cast(this);
		} catch (ClassCastException ex) {
			throw SQLState.SQLException("Unable to unwrap to " + _class.toString(), 217353);
		}
	}

	/**
	 * isWrapperFor
	 * 
	 * @param iface
	 *            Class
	 * @return boolean
	 * @throws SQLException
	 */
	@Override
	public boolean isWrapperFor(Class iface) throws SQLException {
		// A null iface gives false instead of an exception.
		return iface != null && iface.isInstance(this);
	}

	/**
	 * The remaining calls forward without try/catch, so their failures bypass handleError.
	 */
	@Override
	public boolean isClosed() throws SQLException {
		return statement.isClosed();
	}

	/**
	 * setPoolable
	 * 
	 * @param poolable
	 *            boolean
	 * @throws SQLException
	 */
	@Override
	public void setPoolable(boolean poolable) throws SQLException {
		statement.setPoolable(poolable);
	}

	/**
	 * isPoolable
	 * 
	 * @return boolean
	 * @throws SQLException
	 */
	@Override
	public boolean isPoolable() throws SQLException {
		return statement.isPoolable();
	}

	@Override
	public void closeOnCompletion() throws SQLException {
		// Both close-on-completion calls act on the inner statement.
		statement.closeOnCompletion();
	}

	@Override
	public boolean isCloseOnCompletion() throws SQLException {
		return statement.isCloseOnCompletion();
	}

}
