/*
 * Wraps a JDBC Connection so that calls are forwarded to the delegate it was built with, while the
 * wrapper keeps its own closed flag. Each forwarding method fetches the delegate through
 * getDelegate, which throws once a close has cleared it. Except in unwrap and isWrapperFor, any
 * SQLException is handed to handleError and then rethrown. Statements and prepared statements the
 * delegate creates come back inside WrappedStatement or WrappedPreparedStatement, given this
 * wrapper; callable statements and all other objects are returned as the delegate produced them.
 * Closing first rolls back a transaction left open with autocommit off, then closes the delegate
 * and drops the reference.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.SQLClientInfoException;
import java.sql.SQLXML;
import java.sql.Struct;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.Map;

class WrappedConnection implements Connection
{
	/**
	 * Set by the constructor and cleared only by a doClose whose call to the delegate's close
	 * returned normally; while it is null, every forwarding call fails in getDelegate.
	 */
	private Connection delegate = null;
	/**
	 * If this connection had been closed.
	 */
	protected boolean closed = false;

	/**
	 * Called with each SQLException a forwarding method catches, and with null after close(true)
	 * completes; the body is empty, so errors are only rethrown unless a subclass overrides it.
	 */
	protected void handleError(SQLException e)
	{
	}

	/**
	 * Synchronized on the same monitor as close, so a call made while another thread is closing
	 * waits and then sees the cleared field; the lock is reentrant, which lets doClose reach this
	 * through getAutoCommit while close still holds it.
	 */
	protected synchronized Connection getDelegate() throws SQLException
	{
		if (delegate == null)
		{
			throw SQLState.SQLException("Try to use a closed connection.",32768);
		}
		return delegate;
	}

	/**
	 * The delegate is stored as given; a null delegate makes every forwarding call throw as if
	 * closed, while isClosed still reports false because the flag was never set.
	 */
	public WrappedConnection(Connection delegate)
	{
		super();
		this.delegate = delegate;
	}

	/**
	 * Passes true to doClose, so handleError receives null after a normal close; a second call
	 * does nothing because doClose checks closed first.
	 */
	public synchronized void close() throws SQLException
	{
		doClose(true);
	}

	/**
	 * The flag only decides whether handleError(null) is sent once the delegate has closed; the
	 * rollback and the close happen either way.
	 */
	protected void doClose(boolean b) throws SQLException
	{
		if (!closed)
		{
			try
			{
				try
				{
					// With autocommit off, the open transaction is rolled back before the delegate
					// closes; with autocommit on, nothing is rolled back.
					if (!getAutoCommit())
					{
						rollback();
					}
				}
				catch (SQLException e1)
				{
					// A failure to read autocommit or to roll back does not stop the close.
					// getAutoCommit and rollback have already passed the exception to handleError
					// before rethrowing it, so handleError sees it a second time here.
					handleError(e1);
				}
				// If this close throws, the exception leaves doClose, handleError(null) is skipped
				// and delegate stays set, but the finally block below still marks the wrapper
				// closed.
				getDelegate().close();
				if (b)
				{
					handleError(null);
				}
				delegate = null;
			}
			finally
			{
				// Set whether or not the delegate closed, so any later close returns at once
				// without trying the delegate again.
				closed = true;
			}
		}
	}

	/**
	 * Runs close when the wrapper is garbage collected; an already closed wrapper returns at once,
	 * and any SQLException is dropped because no caller is there to receive it.
	 */
	protected void finalize()
	{
		try
		{
			close();
		}
		catch (SQLException e)
		{
		}
	}

	public void clearWarnings() throws SQLException
	{
		// Pattern shared by the forwarding methods below: getDelegate throws on a closed wrapper,
		// and that exception, like any the delegate raises, goes to handleError and is then
		// rethrown unchanged.
		try
		{
			getDelegate().clearWarnings();
		}
		catch (SQLException e)
		{
			handleError(e);
			throw e;
		}
	}

	public void commit() throws SQLException
	{
		try
		{
			getDelegate().commit();
		}
		catch (SQLException e)
		{
			handleError(e);
			throw e;
		}
	}

	public Statement createStatement() throws SQLException
	{
		try
		{
			Statement stmt = getDelegate().createStatement();
			// A null from the delegate is passed on as null; otherwise the statement is wrapped
			// together with this wrapper, not with the delegate.
			return stmt == null ? null : new WrappedStatement(stmt, this);
		}
		catch (SQLException e)
		{
			handleError(e);
			throw e;
		}
	}

	public PreparedStatement prepareStatement(String sql)
			throws SQLException
	{
		try
		{
			PreparedStatement stmt = getDelegate().prepareStatement(sql);
			return stmt == null ? null : new WrappedPreparedStatement(stmt,
					this);
		}
		catch (SQLException e)
		{
			handleError(e);
			throw e;
		}
	}

	public boolean getAutoCommit() throws SQLException
	{
		{
			try
			{
				// doClose also calls this to decide whether a rollback is needed before closing.
				return getDelegate().getAutoCommit();
			}
			catch (SQLException e)
			{
				handleError(e);
				throw e;
			}
		}
	}

	public String getCatalog() throws SQLException
	{
		{
			try
			{
				return getDelegate().getCatalog();
			}
			catch (SQLException e)
			{
				handleError(e);
				throw e;
			}
		}
	}

	public DatabaseMetaData getMetaData() throws SQLException
	{
		{
			try
			{
				return getDelegate().getMetaData();
			}
			catch (SQLException e)
			{
				handleError(e);
				throw e;
			}
		}
	}

	public int getTransactionIsolation() throws SQLException
	{
		{
			try
			{
				return getDelegate().getTransactionIsolation();
			}
			catch (SQLException e)
			{
				handleError(e);
				throw e;
			}
		}
	}

	public SQLWarning getWarnings() throws SQLException
	{
		{
			try
			{
				return getDelegate().getWarnings();
			}
			catch (SQLException e)
			{
				handleError(e);
				throw e;
			}
		}
	}

	public boolean isClosed() throws SQLException
	{
		// Reads only the flag and never the delegate, so it answers without throwing after close;
		// it reports only closes made through this wrapper.
		return closed;
	}

	public boolean isReadOnly() throws SQLException
	{
		{
			try
			{
				return getDelegate().isReadOnly();
			}
			catch (SQLException e)
			{
				handleError(e);
				throw e;
			}
		}
	}

	public String nativeSQL(String sql) throws SQLException
	{
		{
			try
			{
				return getDelegate().nativeSQL(sql);
			}
			catch (SQLException e)
			{
				handleError(e);
				throw e;
			}
		}
	}

	public CallableStatement prepareCall(String sql) throws SQLException
	{
		{
			try
			{
				// Callable statements are returned exactly as the delegate created them, with no
				// wrapper, unlike the results of createStatement and prepareStatement.
				return getDelegate().prepareCall(sql);
			}
			catch (SQLException e)
			{
				handleError(e);
				throw e;
			}
		}
	}

	public void rollback() throws SQLException
	{
		{
			try
			{
				// doClose calls this when autocommit is off; an exception here is reported once in
				// this catch and once more in doClose.
				getDelegate().rollback();
			}
			catch (SQLException e)
			{
				handleError(e);
				throw e;
			}
		}
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException
	{
		{
			try
			{
				getDelegate().setAutoCommit(autoCommit);
			}
			catch (SQLException e)
			{
				handleError(e);
				throw e;
			}
		}
	}

	public void setCatalog(String catalog) throws SQLException
	{
		{
			try
			{
				getDelegate().setCatalog(catalog);
			}
			catch (SQLException e)
			{
				handleError(e);
				throw e;
			}
		}
	}

	public void setReadOnly(boolean readOnly) throws SQLException
	{
		{
			try
			{
				getDelegate().setReadOnly(readOnly);
			}
			catch (SQLException e)
			{
				handleError(e);
				throw e;
			}
		}
	}

	public void setTransactionIsolation(int level) throws SQLException
	{
		{
			try
			{
				getDelegate().setTransactionIsolation(level);
			}
			catch (SQLException e)
			{
				handleError(e);
				throw e;
			}
		}
	}

	public Map getTypeMap() throws SQLException
	{
		try
		{
			return getDelegate().getTypeMap();
		}
		catch (SQLException e)
		{
			handleError(e);
			throw e;
		}
	}

	public void setTypeMap(Map map) throws SQLException
	{
		try
		{
			getDelegate().setTypeMap(map);
		}
		catch (SQLException e)
		{
			handleError(e);
			throw e;
		}
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency)
			throws SQLException
	{
		try
		{
			Statement stmt = getDelegate().createStatement(resultSetType,
					resultSetConcurrency);
			
			 return stmt == null?null :new WrappedStatement(stmt,this);
		}
		catch (SQLException e)
		{
			handleError(e);
			throw e;
		}
	}

	public CallableStatement prepareCall(String sql, int resultSetType,
			int resultSetConcurrency) throws SQLException
	{
		try
		{
			return getDelegate().prepareCall(sql, resultSetType,
					resultSetConcurrency);
		}
		catch (SQLException e)
		{
			handleError(e);
			throw e;
		}
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType,
			int resultSetConcurrency) throws SQLException
	{
		try
		{
			PreparedStatement stmt = getDelegate().prepareStatement(sql,
					resultSetType, resultSetConcurrency);
			// Same wrapping rule as the single-argument prepareStatement: null stays null,
			// anything else is wrapped with this wrapper.
			return stmt == null ? null : new WrappedPreparedStatement(stmt,
					this);
		}
		catch (SQLException e)
		{
			handleError(e);
			throw e;
		}
	}

	public void setHoldability(int holdability) throws SQLException
	{
		try
		{
			getDelegate().setHoldability(holdability);
		}
		catch (SQLException e)
		{
			handleError(e);
			throw e;
		}
	}

	public int getHoldability() throws SQLException
	{
		try
		{
			return getDelegate().getHoldability();
		}
		catch (SQLException e)
		{
			handleError(e);
			throw e;
		}
	}

	public Savepoint setSavepoint() throws SQLException
	{
		try
		{
			return getDelegate().setSavepoint();
		}
		catch (SQLException e)
		{
			handleError(e);
			throw e;
		}
	}

	public Savepoint setSavepoint(String name) throws SQLException
	{
		try
		{
			return getDelegate().setSavepoint(name);
		}
		catch (SQLException e)
		{
			handleError(e);
			throw e;
		}
	}

	public void rollback(Savepoint savepoint) throws SQLException
	{
		try
		{
			getDelegate().rollback(savepoint);
		}
		catch (SQLException e)
		{
			handleError(e);
			throw e;
		}
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException
	{
		try
		{
			getDelegate().releaseSavepoint(savepoint);
		}
		catch (SQLException e)
		{
			handleError(e);
			throw e;
		}
	}

	public Statement createStatement(int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException
	{
		try
		{
			Statement stmt = getDelegate().createStatement(resultSetType,
					resultSetConcurrency, resultSetHoldability);
			return stmt == null ? null : new WrappedStatement(stmt,
					this);

		}
		catch (SQLException e)
		{
			handleError(e);
			throw e;
		}
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException
	{
		try
		{
			PreparedStatement stmt = getDelegate().prepareStatement(sql,
					resultSetType, resultSetConcurrency, resultSetHoldability);
			return stmt == null ? null : new WrappedPreparedStatement(stmt,
					this);
		}
		catch (SQLException e)
		{
			handleError(e);
			throw e;
		}
	}

	public CallableStatement prepareCall(String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException
	{
		try
		{
			return getDelegate().prepareCall(sql, resultSetType,
					resultSetConcurrency, resultSetHoldability);
		}
		catch (SQLException e)
		{
			handleError(e);
			throw e;
		}
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
			throws SQLException
	{
		try
		{
			PreparedStatement stmt = getDelegate().prepareStatement(sql,
					autoGeneratedKeys);
			return stmt == null ? null : new WrappedPreparedStatement(stmt,
					this);
		}
		catch (SQLException e)
		{
			handleError(e);
			throw e;
		}
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
			throws SQLException
	{
		try
		{
			PreparedStatement stmt = getDelegate().prepareStatement(sql,
					columnIndexes);
			return stmt == null ? null : new WrappedPreparedStatement(stmt,
					this);

		}
		catch (SQLException e)
		{
			handleError(e);
			throw e;
		}
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames)
			throws SQLException
	{
		try
		{
			PreparedStatement stmt = getDelegate().prepareStatement(sql,
					columnNames);
			return stmt == null ? null : new WrappedPreparedStatement(stmt,
					this);
		}
		catch (SQLException e)
		{
			handleError(e);
			throw e;
		}
	}

    public boolean isValid(int timeout) throws SQLException {
        try {
            return getDelegate().isValid(timeout);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void abort(java.util.concurrent.Executor executor) throws SQLException {
        try {
            // Forwarded as is; the wrapper's closed flag and delegate field are left unchanged, so
            // isClosed stays false afterwards.
            getDelegate().abort(executor);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Clob createClob() throws SQLException {
        try {
            return getDelegate().createClob();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Blob createBlob() throws SQLException {
        try {
            return getDelegate().createBlob();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public NClob createNClob() throws SQLException {
        try {
            return getDelegate().createNClob();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public SQLXML createSQLXML() throws SQLException {
        try {
            return getDelegate().createSQLXML();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setClientInfo(java.util.Properties properties) throws SQLClientInfoException {
        try {
            getDelegate().setClientInfo(properties);
        } catch (SQLClientInfoException e) {
            handleError(e);
            throw e;
        } catch (SQLException e) {
            // A closed connection: reported like any error, as the exception this method throws.
            handleError(e);
            // The new exception keeps the message, SQLState and error code, passes null for the
            // map of failed properties, and chains the original exception as its cause.
            throw new SQLClientInfoException(e.getMessage(), e.getSQLState(), e.getErrorCode(), null, e);
        }
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        try {
            getDelegate().setClientInfo(name, value);
        } catch (SQLClientInfoException e) {
            handleError(e);
            throw e;
        } catch (SQLException e) {
            // A closed connection: reported like any error, as the exception this method throws.
            handleError(e);
            throw new SQLClientInfoException(e.getMessage(), e.getSQLState(), e.getErrorCode(), null, e);
        }
    }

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

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        try {
            return getDelegate().createArrayOf(typeName, elements);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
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

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // The wrapper answers first when it is an instance of iface, so unwrap(Connection.class)
        // returns this wrapper rather than the delegate; other types go to the delegate, and no
        // exception here passes through handleError.
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        return getDelegate().unwrap(iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // Short-circuits on the wrapper's own type, so Connection.class gives true even after
        // close; any other type needs an open delegate, or getDelegate throws.
        return iface.isInstance(this) || getDelegate().isWrapperFor(iface);
    }
}
