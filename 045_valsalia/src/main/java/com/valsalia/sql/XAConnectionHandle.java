package com.valsalia.sql;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.ClientInfoStatus;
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
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import javax.sql.ConnectionEvent;

/**
 * The connection handle that a pooled XA connection gives out. Each call works on the connection
 * that the pooled connection hands it at that moment: the transaction's connection inside a
 * global transaction, its own physical connection outside one. Inside a transaction the
 * transaction manager alone commits, rolls back and sets auto-commit.
 */
class XAConnectionHandle implements Connection {
	private final PooledXAConnection pool;
	private final PooledConnectionBase events;
	private boolean closed;
	private boolean inTransaction;

	XAConnectionHandle(PooledXAConnection pool, PooledConnectionBase events) {
		this.pool = pool;
		this.events = events;
	}

	void setInGlobalTransaction(boolean inTransaction) {
		this.inTransaction = inTransaction;
	}

	/**
	 * Closes this handle; with notify the listeners hear that the handle closed.
	 */
	void closeHandle(boolean notify) throws SQLException {
		if (closed)
			return;
		closed = true;
		if (notify)
			events.fireConnectionEvent(new ConnectionEvent(pool));
	}

	private Connection connection() throws SQLException {
		if (closed)
			throw new SQLException("Connection is closed", "08003");
		Connection conn = pool.obtainConnection(this);
		if (conn == null)
			throw new SQLException("Connection handle is no longer valid", "08003");
		return conn;
	}

	private void checkLocal(String what) throws SQLException {
		if (inTransaction)
			throw new SQLException(what + " is not allowed in a global transaction", "25000");
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException {
		Connection conn = connection();
		if (autoCommit)
			checkLocal("setAutoCommit(true)");
		conn.setAutoCommit(autoCommit);
	}

	public void commit() throws SQLException {
		Connection conn = connection();
		checkLocal("commit");
		conn.commit();
	}

	public void rollback() throws SQLException {
		Connection conn = connection();
		checkLocal("rollback");
		conn.rollback();
	}

	public void rollback(Savepoint savepoint) throws SQLException {
		Connection conn = connection();
		checkLocal("rollback");
		conn.rollback(savepoint);
	}

	public void close() throws SQLException {
		closeHandle(true);
	}

	public boolean isClosed() throws SQLException {
		return closed;
	}

	public boolean isValid(int timeout) throws SQLException {
		return !closed && connection().isValid(timeout);
	}

	public void abort(Executor executor) throws SQLException {
		closeHandle(true);
	}

	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		try {
			connection().setClientInfo(name, value);
		} catch (SQLClientInfoException ex) {
			throw ex;
		} catch (SQLException ex) {
			Map<String, ClientInfoStatus> failed = new HashMap<String, ClientInfoStatus>();
			failed.put(name, ClientInfoStatus.REASON_UNKNOWN);
			throw new SQLClientInfoException(ex.getMessage(), ex.getSQLState(), failed, ex);
		}
	}

	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		try {
			connection().setClientInfo(properties);
		} catch (SQLClientInfoException ex) {
			throw ex;
		} catch (SQLException ex) {
			throw new SQLClientInfoException(ex.getMessage(), ex.getSQLState(), new HashMap<String, ClientInfoStatus>(), ex);
		}
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this))
			return iface.cast(this);
		return connection().unwrap(iface);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this) || connection().isWrapperFor(iface);
	}

	public Statement createStatement() throws SQLException {
		return connection().createStatement();
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		return connection().createStatement(resultSetType, resultSetConcurrency);
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return connection().createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return connection().prepareStatement(sql);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return connection().prepareStatement(sql, resultSetType, resultSetConcurrency);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return connection().prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		return connection().prepareStatement(sql, autoGeneratedKeys);
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		return connection().prepareStatement(sql, columnIndexes);
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		return connection().prepareStatement(sql, columnNames);
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		return connection().prepareCall(sql);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return connection().prepareCall(sql, resultSetType, resultSetConcurrency);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return connection().prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public String nativeSQL(String sql) throws SQLException {
		return connection().nativeSQL(sql);
	}

	public boolean getAutoCommit() throws SQLException {
		return connection().getAutoCommit();
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		return connection().getMetaData();
	}

	public void setReadOnly(boolean readOnly) throws SQLException {
		connection().setReadOnly(readOnly);
	}

	public boolean isReadOnly() throws SQLException {
		return connection().isReadOnly();
	}

	public void setCatalog(String catalog) throws SQLException {
		connection().setCatalog(catalog);
	}

	public String getCatalog() throws SQLException {
		return connection().getCatalog();
	}

	public void setTransactionIsolation(int level) throws SQLException {
		connection().setTransactionIsolation(level);
	}

	public int getTransactionIsolation() throws SQLException {
		return connection().getTransactionIsolation();
	}

	public SQLWarning getWarnings() throws SQLException {
		return connection().getWarnings();
	}

	public void clearWarnings() throws SQLException {
		connection().clearWarnings();
	}

	public Map<String, Class<?>> getTypeMap() throws SQLException {
		return connection().getTypeMap();
	}

	public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
		connection().setTypeMap(map);
	}

	public void setHoldability(int holdability) throws SQLException {
		connection().setHoldability(holdability);
	}

	public int getHoldability() throws SQLException {
		return connection().getHoldability();
	}

	public Savepoint setSavepoint() throws SQLException {
		return connection().setSavepoint();
	}

	public Savepoint setSavepoint(String name) throws SQLException {
		return connection().setSavepoint(name);
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		connection().releaseSavepoint(savepoint);
	}

	public Clob createClob() throws SQLException {
		return connection().createClob();
	}

	public Blob createBlob() throws SQLException {
		return connection().createBlob();
	}

	public NClob createNClob() throws SQLException {
		return connection().createNClob();
	}

	public SQLXML createSQLXML() throws SQLException {
		return connection().createSQLXML();
	}

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		return connection().createArrayOf(typeName, elements);
	}

	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		return connection().createStruct(typeName, attributes);
	}

	public void setSchema(String schema) throws SQLException {
		connection().setSchema(schema);
	}

	public String getSchema() throws SQLException {
		return connection().getSchema();
	}

	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		connection().setNetworkTimeout(executor, milliseconds);
	}

	public int getNetworkTimeout() throws SQLException {
		return connection().getNetworkTimeout();
	}

	public String getClientInfo(String name) throws SQLException {
		return connection().getClientInfo(name);
	}

	public Properties getClientInfo() throws SQLException {
		return connection().getClientInfo();
	}
}
