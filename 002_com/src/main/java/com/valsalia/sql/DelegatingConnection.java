/*
 * Forwards java.sql.Connection calls to a wrapped connection and reports each SQLException from a
 * forwarded call to the owning ConnectionEventSupport before rethrowing it. Every forwarded call
 * goes through getDelegate, which throws once doClose has dropped the delegate, so later calls
 * fail through the usual error path. Statements and prepared statements come back inside wrappers
 * that hold this object, while callable statements, metadata, LOBs and savepoints are returned as
 * the delegate made them. Closing rolls back an open transaction, closes the delegate and, when
 * asked, notifies the owner with a null error.
 */
package com.valsalia.sql;

import com.valsalia.collect.ErrorFactory;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Map;

class DelegatingConnection implements java.sql.Connection {
	/**
	 * Callers rethrow after this, so reporting never swallows an error; doClose also passes null
	 * here to announce a close.
	 */
	protected void handleError(SQLException e) {
		if (owner != null)
			owner.onError(e);
	}

	/**
	 * Throws once doClose has set the delegate to null, and also when the constructor was given
	 * null.
	 */
	protected synchronized Connection getDelegate() throws SQLException {
		if (delegate == null)
			throw ErrorFactory.create("Try to use a closed connection.", 32768);
		return delegate;
	}

	/**
	 * Neither argument is checked; a null owner only turns off error reporting.
	 */
	public DelegatingConnection(ConnectionEventSupport owner, Connection delegate) {
		this.owner = owner;
		this.delegate = delegate;
	}

	/**
	 * Holds this object's lock for the whole close, so concurrent closes run one after another and
	 * the second returns at once.
	 */
	public synchronized void close() throws SQLException {
		doClose(true);
	}

	/**
	 * notify decides whether the owner hears of the close through a null error; close always
	 * passes true.
	 */
	protected void doClose(boolean notify) throws SQLException {
		if (closed)
			return;
		try {
			// A failed auto-commit check or rollback is reported but does not stop the delegate
			// from being closed.
			try {
				// Only a connection with auto-commit off is rolled back, so work not yet committed
				// is discarded before closing.
				if (!getAutoCommit())
					rollback();
			} catch (SQLException e) {
				handleError(e);
			}
			// If this throws, the exception leaves doClose and the owner is not notified, but the
			// finally block still sets closed.
			getDelegate().close();
			if (notify)
				handleError(null);
			// Dropping the delegate makes every later forwarded call fail in getDelegate.
			delegate = null;
		} finally {
			closed = true;
		}
	}

	/**
	 * Runs close when the object is collected and ignores any error from it.
	 */
	protected void finalize() {
		try {
			close();
		} catch (SQLException ex) {
		}
	}

	/**
	 * Most forwarding methods below follow this pattern: report to the owner, then rethrow the
	 * same exception unchanged.
	 */
	public void clearWarnings() throws SQLException {
		try {
			getDelegate().clearWarnings();
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public void commit() throws SQLException {
		try {
			getDelegate().commit();
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	/**
	 * The statement is wrapped together with this connection; a null from the delegate is passed
	 * back as null.
	 */
	public Statement createStatement() throws SQLException {
		try {
			Statement stmt = getDelegate().createStatement();
			return (stmt == null) ? null : new BaseStatementWrapper(stmt, this);
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		try {
			PreparedStatement stmt = getDelegate().prepareStatement(sql);
			return (stmt == null) ? null : new PreparedStatementWrapper(stmt,
					this);
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	/**
	 * doClose calls this to decide whether to roll back; an error here is reported here and once
	 * more by doClose.
	 */
	public boolean getAutoCommit() throws SQLException {
		try {
			return getDelegate().getAutoCommit();
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public String getCatalog() throws SQLException {
		try {
			return getDelegate().getCatalog();
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	/**
	 * The metadata object is returned as the delegate made it, not wrapped.
	 */
	public DatabaseMetaData getMetaData() throws SQLException {
		try {
			return getDelegate().getMetaData();
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public int getTransactionIsolation() throws SQLException {
		try {
			return getDelegate().getTransactionIsolation();
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public SQLWarning getWarnings() throws SQLException {
		try {
			return getDelegate().getWarnings();
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	/**
	 * Reads only the flag, so it still works after close and never reports to the owner.
	 */
	public boolean isClosed() throws SQLException {
		return closed;
	}

	public boolean isReadOnly() throws SQLException {
		try {
			return getDelegate().isReadOnly();
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public String nativeSQL(String sql) throws SQLException {
		try {
			return getDelegate().nativeSQL(sql);
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	/**
	 * Callable statements come back unwrapped, unlike the results of createStatement and
	 * prepareStatement.
	 */
	public CallableStatement prepareCall(String sql) throws SQLException {
		try {
			return getDelegate().prepareCall(sql);
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	/**
	 * doClose calls this too; an error is then reported here and once more by doClose.
	 */
	public void rollback() throws SQLException {
		try {
			getDelegate().rollback();
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException {
		try {
			getDelegate().setAutoCommit(autoCommit);
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public void setCatalog(String catalog) throws SQLException {
		try {
			getDelegate().setCatalog(catalog);
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public void setReadOnly(boolean readOnly) throws SQLException {
		try {
			getDelegate().setReadOnly(readOnly);
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public void setTransactionIsolation(int level) throws SQLException {
		try {
			getDelegate().setTransactionIsolation(level);
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public Map getTypeMap() throws SQLException {
		try {
			return getDelegate().getTypeMap();
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public void setTypeMap(Map map) throws SQLException {
		try {
			getDelegate().setTypeMap(map);
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	/**
	 * Same wrapping and null handling as the no-argument createStatement.
	 */
	public java.sql.Statement createStatement(int resultSetType,
			int resultSetConcurrency) throws SQLException {
		try {
			Statement stmt = getDelegate().createStatement(resultSetType,
					resultSetConcurrency);
			return (stmt == null) ? null : new BaseStatementWrapper(stmt, this);
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public java.sql.CallableStatement prepareCall(String sql,
			int resultSetType, int resultSetConcurrency) throws SQLException {
		try {
			return getDelegate().prepareCall(sql, resultSetType,
					resultSetConcurrency);
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public java.sql.PreparedStatement prepareStatement(String sql,
			int resultSetType, int resultSetConcurrency) throws SQLException {
		try {
			PreparedStatement stmt = getDelegate().prepareStatement(sql,
					resultSetType, resultSetConcurrency);
			return (stmt == null) ? null : new PreparedStatementWrapper(stmt,
					this);
		} catch (SQLException e) {
			handleError(e);
			throw e;
		}
	}

	public void setHoldability(int h) throws SQLException
	{
		try
		{
			getDelegate().setHoldability(h);

		} catch( SQLException e)
		{
			handleError( e);
			throw e;
		}
	}

	public int getHoldability() throws SQLException
	{
		try
		{
			return getDelegate().getHoldability();
		}
		catch ( SQLException e)
		{
			handleError( e);
			throw e;
		}
	}

	/**
	 * Savepoints are the delegate's own objects; rollback(Savepoint) and releaseSavepoint hand
	 * them back to it unchanged.
	 */
	public java.sql.Savepoint setSavepoint() throws SQLException
	{
		try
		{
			return getDelegate().setSavepoint();

		}
		catch ( SQLException e)
		{
			handleError( e);
			throw e;
		}
	}

	public java.sql.Savepoint setSavepoint(final String savepointName) throws SQLException
	{
		try
		{
			return getDelegate().setSavepoint( savepointName);

		}
		catch ( SQLException e)
		{
			handleError( e);
			throw e;
		}
	}

	public void rollback(final java.sql.Savepoint savepoint) throws SQLException
	{
		try
		{
			getDelegate().rollback(savepoint);

		}
		catch ( SQLException e)
		{
			handleError( e);
			throw e;
		}
	}

	public void releaseSavepoint(final java.sql.Savepoint savepoint) throws SQLException
	{
		try
		{
			getDelegate().releaseSavepoint( savepoint);

		}
		catch ( SQLException e)
		{
			handleError( e);
			throw e;
		}
	}

	public java.sql.Statement createStatement(int resultSetType,
			int resultSetConcurrency, int resultSetHoldability) throws SQLException
	{
		try
		{    
			Statement stmt = getDelegate().createStatement(resultSetType, resultSetConcurrency,
					resultSetHoldability);
			return ( stmt == null) ? (null) : (new BaseStatementWrapper( stmt, this));
		}
		catch ( SQLException e)
		{
			handleError( e);
			throw e;
		}
	}

	public java.sql.PreparedStatement prepareStatement(String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability) throws SQLException
	{
		try
		{
			PreparedStatement stmt = getDelegate().prepareStatement(sql, resultSetType,
					resultSetConcurrency, resultSetHoldability);
			return ( stmt == null) ? (null) : (new PreparedStatementWrapper( stmt, this));
		}
		catch ( SQLException e)
		{
			handleError( e);
			throw e;
		}
	}

	public java.sql.CallableStatement prepareCall(String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability) throws SQLException
	{
		try
		{
			return getDelegate().prepareCall(sql, resultSetType, resultSetConcurrency,
					resultSetHoldability);
		}
		catch ( SQLException e)
		{
			handleError( e);
			throw e;
		}
	}

	/**
	 * The key-returning prepareStatement variants wrap their result like every other
	 * prepareStatement.
	 */
	public PreparedStatement prepareStatement(final String sql, final int autoGeneratedKeys)
			throws SQLException
	{
		try
		{
			PreparedStatement stmt = getDelegate().prepareStatement( sql,
					autoGeneratedKeys);
			return ( stmt == null) ? (null) : (new PreparedStatementWrapper( stmt, this));
		}
		catch ( SQLException e)
		{
			handleError( e);
			throw e;
		}
	}

	public PreparedStatement prepareStatement(final String sql, final int[] columnIndexes)
			throws SQLException
	{
		try
		{
			PreparedStatement stmt = getDelegate().prepareStatement( sql,
					columnIndexes);
			return ( stmt == null) ? (null) : (new PreparedStatementWrapper( stmt, this));
		}
		catch ( SQLException e)
		{
			handleError( e);
			throw e;
		}
	}

	public PreparedStatement prepareStatement(final String sql, final String[] columnNames)
			throws SQLException
	{
		try
		{
			PreparedStatement stmt = getDelegate().prepareStatement( sql,
					columnNames);
			return ( stmt == null) ? (null) : (new PreparedStatementWrapper( stmt, this));
		}
		catch ( SQLException e)
		{
			handleError( e);
			throw e;
		}
	}

	/**
	 * Set in doClose's finally block; this class never resets it.
	 */
	protected boolean closed = false;
	/**
	 * Null after close; read only through getDelegate.
	 */
	private Connection delegate = null;
	/**
	 * May be null, and handleError then does nothing.
	 */
	private ConnectionEventSupport owner = null;

	/**
	 * Unlike isClosed, this asks the delegate and throws once this wrapper is closed.
	 */
	public boolean isValid(int timeout) throws SQLException {
	  try {
	    return getDelegate().isValid(timeout);
	  } catch (SQLException e) {
	    handleError(e);
	    throw e;
	  }
	}

	/**
	 * Goes straight to the delegate; this wrapper's closed flag and delegate field stay as they
	 * were, so later calls still reach the aborted connection.
	 */
	public void abort(java.util.concurrent.Executor executor) throws SQLException {
	  try {
	    getDelegate().abort(executor);
	  } catch (SQLException e) {
	    handleError(e);
	    throw e;
	  }
	}

	/**
	 * LOB and XML objects come from the delegate and are not wrapped.
	 */
	public java.sql.Clob createClob() throws SQLException {
	  try {
	    return getDelegate().createClob();
	  } catch (SQLException e) {
	    handleError(e);
	    throw e;
	  }
	}

	public java.sql.Blob createBlob() throws SQLException {
	  try {
	    return getDelegate().createBlob();
	  } catch (SQLException e) {
	    handleError(e);
	    throw e;
	  }
	}

	public java.sql.NClob createNClob() throws SQLException {
	  try {
	    return getDelegate().createNClob();
	  } catch (SQLException e) {
	    handleError(e);
	    throw e;
	  }
	}

	public java.sql.SQLXML createSQLXML() throws SQLException {
	  try {
	    return getDelegate().createSQLXML();
	  } catch (SQLException e) {
	    handleError(e);
	    throw e;
	  }
	}

	public void setClientInfo(java.util.Properties properties) throws java.sql.SQLClientInfoException {
	  try {
	    getDelegate().setClientInfo(properties);
	  } catch (java.sql.SQLClientInfoException e) {
	    handleError(e);
	    throw e;
	  } catch (SQLException e) {
	    // a closed connection: getDelegate's error, as the exception this method may throw
	    handleError(e);
	    // The original exception is kept as the cause, and no failed properties are listed.
	    throw new java.sql.SQLClientInfoException(e.getMessage(), e.getSQLState(), e.getErrorCode(), null, e);
	  }
	}

	public void setClientInfo(String name, String value) throws java.sql.SQLClientInfoException {
	  try {
	    getDelegate().setClientInfo(name, value);
	  } catch (java.sql.SQLClientInfoException e) {
	    handleError(e);
	    throw e;
	  } catch (SQLException e) {
	    // a closed connection: getDelegate's error, as the exception this method may throw
	    handleError(e);
	    throw new java.sql.SQLClientInfoException(e.getMessage(), e.getSQLState(), e.getErrorCode(), null, e);
	  }
	}

	/**
	 * The getters throw plain SQLException, so unlike the setters they need no conversion.
	 */
	public java.util.Properties getClientInfo() throws SQLException {
	  try {
	    return getDelegate().getClientInfo();
	  } catch (SQLException e) {
	    handleError(e);
	    throw e;
	  }
	}

	public String getClientInfo(String name) throws SQLException {
	  try {
	    return getDelegate().getClientInfo(name);
	  } catch (SQLException e) {
	    handleError(e);
	    throw e;
	  }
	}

	public java.sql.Array createArrayOf(String typeName, Object[] elements) throws SQLException {
	  try {
	    return getDelegate().createArrayOf(typeName, elements);
	  } catch (SQLException e) {
	    handleError(e);
	    throw e;
	  }
	}

	public java.sql.Struct createStruct(String typeName, Object[] attributes) throws SQLException {
	  try {
	    return getDelegate().createStruct(typeName, attributes);
	  } catch (SQLException e) {
	    handleError(e);
	    throw e;
	  }
	}

	public void setSchema(String schema) throws SQLException {
	  try {
	    getDelegate().setSchema(schema);
	  } catch (SQLException e) {
	    handleError(e);
	    throw e;
	  }
	}

	public String getSchema() throws SQLException {
	  try {
	    return getDelegate().getSchema();
	  } catch (SQLException e) {
	    handleError(e);
	    throw e;
	  }
	}

	public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException {
	  try {
	    getDelegate().setNetworkTimeout(executor, milliseconds);
	  } catch (SQLException e) {
	    handleError(e);
	    throw e;
	  }
	}

	public int getNetworkTimeout() throws SQLException {
	  try {
	    return getDelegate().getNetworkTimeout();
	  } catch (SQLException e) {
	    handleError(e);
	    throw e;
	  }
	}

	/**
	 * Checks this wrapper first, so asking for Connection or DelegatingConnection returns the
	 * wrapper itself. Only other interfaces reach the delegate, and errors from it go to the
	 * caller without being reported to the owner.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
    if (iface.isInstance(this))
      return iface.cast(this);
    return getDelegate().unwrap(iface);
	}

	/**
	 * Consults the delegate only when this wrapper does not match, so after close a matching
	 * interface still answers true while other interfaces throw.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return iface.isInstance(this) || getDelegate().isWrapperFor(iface);
	}
}
