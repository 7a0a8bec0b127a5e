package com.valsalia.sql;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import javax.sql.ConnectionEvent;

/**
 * The logical connection a pooled XA connection hands out. Each call goes to the connection its
 * source gives this handle: the branch's connection while a transaction branch is attached, else
 * the physical one; a handle the source has replaced gets none. Errors are told to the owner
 * before they are thrown, also those of its statements; closing the handle tells the owner's
 * listeners and leaves the physical connection open. Inside a global transaction the handle
 * commits and rolls back nothing itself.
 */
public class ConnectionHandle implements Connection {
	private final PooledConnectionBase owner;
	private final XaPooledConnection source;
	private boolean inTransaction;
	private boolean closed;

	public ConnectionHandle(PooledConnectionBase owner, XaPooledConnection source) {
		this.owner = owner;
		this.source = source;
	}

	protected void setInTransaction(boolean inTransaction) {
		this.inTransaction = inTransaction;
	}

	private Connection target() throws SQLException {
		if (closed)
			throw new SQLException("Try to use a closed connection.", "08003");
		Connection connection = source.getConnectionFor(this);
		if (connection == null)
			throw new SQLException("The connection handle has been replaced by a newer one.", "08003");
		return connection;
	}

	private SQLException error(SQLException e) {
		notifyError(e);
		return e;
	}

	/** Tells the owner of an error on this handle or on a statement or result set it gave. */
	protected void notifyError(SQLException e) {
		owner.onConnectionError(e);
	}

	private void checkLocalTransaction(String what) throws SQLException {
		target();
		if (inTransaction)
			throw new SQLException(what + " is not allowed inside a global transaction", "25000");
	}

	/** Statements are wrapped so that their errors, and their result sets' errors, reach the owner. */
	private Statement wrap(Statement statement) {
		return statement == null ? null : new StatementWrapper(statement, this);
	}

	@Override
	public void close() throws SQLException {
		close(true);
	}

	/** Closes the handle; with notify the owner's listeners learn that it was closed. */
	protected synchronized void close(boolean notify) throws SQLException {
		if (closed)
			return;
		closed = true;
		if (notify)
			owner.fireConnectionEvent(new ConnectionEvent(owner));
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	@Override
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		if (autoCommit)
			checkLocalTransaction("auto-commit");
		try {
			target().setAutoCommit(autoCommit);
		} catch (SQLException e) {
			throw error(e);
		}
	}

	@Override
	public void commit() throws SQLException {
		checkLocalTransaction("commit");
		try {
			target().commit();
		} catch (SQLException e) {
			throw error(e);
		}
	}

	@Override
	public void rollback() throws SQLException {
		checkLocalTransaction("rollback");
		try {
			target().rollback();
		} catch (SQLException e) {
			throw error(e);
		}
	}

	@Override
	public void rollback(Savepoint savepoint) throws SQLException {
		try {
			target().rollback(savepoint);
		} catch (SQLException e) {
			throw error(e);
		}
	}

	@Override
	public boolean isValid(int timeout) throws SQLException {
		return !closed && source.getConnectionFor(this) != null && target().isValid(timeout);
	}

	@Override
	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		try {
			target().setClientInfo(name, value);
		} catch (SQLClientInfoException e) {
			throw e;
		} catch (SQLException e) {
			error(e);
			throw new SQLClientInfoException(e.getMessage(), e.getSQLState(), e.getErrorCode(), null, e);
		}
	}

	@Override
	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		try {
			target().setClientInfo(properties);
		} catch (SQLClientInfoException e) {
			throw e;
		} catch (SQLException e) {
			error(e);
			throw new SQLClientInfoException(e.getMessage(), e.getSQLState(), e.getErrorCode(), null, e);
		}
	}

	@Override
	public void abort(Executor executor) throws SQLException {
		close(false);
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this))
			return iface.cast(this);
		return target().unwrap(iface);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this) || target().isWrapperFor(iface);
	}

	@Override
	public Statement createStatement() throws SQLException {
		try {
			return wrap(target().createStatement());
		} catch (SQLException e) {
			throw error(e);
		}
	}

	@Override
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		try {
			return target().prepareStatement(sql);
		} catch (SQLException e) {
			throw error(e);
		}
	}

	@Override
	public CallableStatement prepareCall(String sql) throws SQLException {
		try {
			return target().prepareCall(sql);
		} catch (SQLException e) {
			throw error(e);
		}
	}

	@Override
	public String nativeSQL(String sql) throws SQLException {
		try {
			return target().nativeSQL(sql);
		} catch (SQLException e) {
			throw error(e);
		}
	}

	@Override
	public boolean getAutoCommit() throws SQLException {
		try {
			return target().getAutoCommit();
		} catch (SQLException e) {
			throw error(e);
		}
	}

	@Override
	public DatabaseMetaData getMetaData() throws SQLException {
		try {
			return target().getMetaData();
		} catch (SQLException e) {
			throw error(e);
		}
	}

	@Override
	public void setReadOnly(boolean readOnly) throws SQLException {
		try {
			target().setReadOnly(readOnly);
		} catch (SQLException e) {
			throw error(e);
		}
	}

	@Override
	public boolean isReadOnly() throws SQLException {
		try {
			return target().isReadOnly();
		} catch (SQLException e) {
			throw error(e);
		}
	}

	@Override
	public void setCatalog(String catalog) throws SQLException {
		try {
			target().setCatalog(catalog);
		} catch (SQLException e) {
			throw error(e);
		}
	}

	@Override
	public String getCatalog() throws SQLException {
		try {
			return target().getCatalog();
		} catch (SQLException e) {
			throw error(e);
		}
	}

	@Override
	public void setTransactionIsolation(int level) throws SQLException {
		try {
			target().setTransactionIsolation(level);
		} catch (SQLException e) {
			throw error(e);
		}
	}

	@Override
	public int getTransactionIsolation() throws SQLException {
		try {
			return target().getTransactionIsolation();
		} catch (SQLException e) {
			throw error(e);
		}
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		try {
			return target().getWarnings();
		} catch (SQLException e) {
			throw error(e);
		}
	}

	@Override
	public void clearWarnings() throws SQLException {
		try {
			target().clearWarnings();
		} catch (SQLException e) {
			throw error(e);
		}
	}

	@Override
	public Statement createStatement(int type, int concurrency) throws SQLException {
		try {
			return wrap(target().createStatement(type, concurrency));
		} catch (SQLException e) {
			throw error(e);
		}
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int type, int concurrency) throws SQLException {
		try {
			return target().prepareStatement(sql, type, concurrency);
		} catch (SQLException e) {
			throw error(e);
		}
	}

	@Override
	public CallableStatement prepareCall(String sql, int type, int concurrency) throws SQLException {
		try {
			return target().prepareCall(sql, type, concurrency);
		} catch (SQLException e) {
			throw error(e);
		}
	}

	@Override
	public Map<String, Class<?>> getTypeMap() throws SQLException {
		try {
			return target().getTypeMap();
		} catch (SQLException e) {
			throw error(e);
		}
	}

	@Override
	public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
		try {
			target().setTypeMap(map);
		} catch (SQLException e) {
			throw error(e);
		}
	}

	@Override
	public void setHoldability(int holdability) throws SQLException {
		try {
			target().setHoldability(holdability);
		} catch (SQLException e) {
			throw error(e);
		}
	}

	@Override
	public int getHoldability() throws SQLException {
		try {
			return target().getHoldability();
		} catch (SQLException e) {
			throw error(e);
		}
	}

	@Override
	public Savepoint setSavepoint() throws SQLException {
		try {
			return target().setSavepoint();
		} catch (SQLException e) {
			throw error(e);
		}
	}

	@Override
	public Savepoint setSavepoint(String name) throws SQLException {
		try {
			return target().setSavepoint(name);
		} catch (SQLException e) {
			throw error(e);
		}
	}

	@Override
	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		try {
			target().releaseSavepoint(savepoint);
		} catch (SQLException e) {
			throw error(e);
		}
	}

	@Override
	public Statement createStatement(int type, int concurrency, int holdability) throws SQLException {
		try {
			return wrap(target().createStatement(type, concurrency, holdability));
		} catch (SQLException e) {
			throw error(e);
		}
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int type, int concurrency, int holdability) throws SQLException {
		try {
			return target().prepareStatement(sql, type, concurrency, holdability);
		} catch (SQLException e) {
			throw error(e);
		}
	}

	@Override
	public CallableStatement prepareCall(String sql, int type, int concurrency, int holdability) throws SQLException {
		try {
			return target().prepareCall(sql, type, concurrency, holdability);
		} catch (SQLException e) {
			throw error(e);
		}
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		try {
			return target().prepareStatement(sql, autoGeneratedKeys);
		} catch (SQLException e) {
			throw error(e);
		}
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		try {
			return target().prepareStatement(sql, columnIndexes);
		} catch (SQLException e) {
			throw error(e);
		}
	}

	@Override
	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		try {
			return target().prepareStatement(sql, columnNames);
		} catch (SQLException e) {
			throw error(e);
		}
	}

	@Override
	public Clob createClob() throws SQLException {
		try {
			return target().createClob();
		} catch (SQLException e) {
			throw error(e);
		}
	}

	@Override
	public Blob createBlob() throws SQLException {
		try {
			return target().createBlob();
		} catch (SQLException e) {
			throw error(e);
		}
	}

	@Override
	public NClob createNClob() throws SQLException {
		try {
			return target().createNClob();
		} catch (SQLException e) {
			throw error(e);
		}
	}

	@Override
	public SQLXML createSQLXML() throws SQLException {
		try {
			return target().createSQLXML();
		} catch (SQLException e) {
			throw error(e);
		}
	}

	@Override
	public String getClientInfo(String name) throws SQLException {
		try {
			return target().getClientInfo(name);
		} catch (SQLException e) {
			throw error(e);
		}
	}

	@Override
	public Properties getClientInfo() throws SQLException {
		try {
			return target().getClientInfo();
		} catch (SQLException e) {
			throw error(e);
		}
	}

	@Override
	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		try {
			return target().createArrayOf(typeName, elements);
		} catch (SQLException e) {
			throw error(e);
		}
	}

	@Override
	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		try {
			return target().createStruct(typeName, attributes);
		} catch (SQLException e) {
			throw error(e);
		}
	}

	@Override
	public void setSchema(String schema) throws SQLException {
		try {
			target().setSchema(schema);
		} catch (SQLException e) {
			throw error(e);
		}
	}

	@Override
	public String getSchema() throws SQLException {
		try {
			return target().getSchema();
		} catch (SQLException e) {
			throw error(e);
		}
	}

	@Override
	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		try {
			target().setNetworkTimeout(executor, milliseconds);
		} catch (SQLException e) {
			throw error(e);
		}
	}

	@Override
	public int getNetworkTimeout() throws SQLException {
		try {
			return target().getNetworkTimeout();
		} catch (SQLException e) {
			throw error(e);
		}
	}
}
