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
 * The connection handle that a pooled connection gives out over its physical connection. Closing
 * it tells the pooled connection's listeners, and closes the physical connection unless the pooled
 * connection keeps that for itself; after that every call fails.
 */
public class LogicalConnection implements Connection {
	private final PooledConnectionBase owner;
	private Connection connection;
	private final boolean closesPhysical;

	public LogicalConnection(PooledConnectionBase owner, Connection connection) {
		this(owner, connection, true);
	}

	public LogicalConnection(PooledConnectionBase owner, Connection connection, boolean closesPhysical) {
		this.owner = owner;
		this.connection = connection;
		this.closesPhysical = closesPhysical;
	}

	private Connection physical() throws SQLException {
		if (connection == null) {
			throw new SQLException("Connection is closed.");
		}
		return connection;
	}

	public void close() throws SQLException {
		if (connection == null) {
			return;
		}
		try {
			if (closesPhysical) {
				connection.close();
			}
		} finally {
			connection = null;
			owner.fireConnectionClosedEvent(new ConnectionEvent(owner));
		}
	}

	public boolean isClosed() throws SQLException {
		return connection == null || connection.isClosed();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		return physical().unwrap(iface);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this) || physical().isWrapperFor(iface);
	}

	public Statement createStatement() throws SQLException {
		return physical().createStatement();
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return physical().prepareStatement(sql);
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		return physical().prepareCall(sql);
	}

	public String nativeSQL(String sql) throws SQLException {
		return physical().nativeSQL(sql);
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException {
		physical().setAutoCommit(autoCommit);
	}

	public boolean getAutoCommit() throws SQLException {
		return physical().getAutoCommit();
	}

	public void commit() throws SQLException {
		physical().commit();
	}

	public void rollback() throws SQLException {
		physical().rollback();
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		return physical().getMetaData();
	}

	public void setReadOnly(boolean readOnly) throws SQLException {
		physical().setReadOnly(readOnly);
	}

	public boolean isReadOnly() throws SQLException {
		return physical().isReadOnly();
	}

	public void setCatalog(String catalog) throws SQLException {
		physical().setCatalog(catalog);
	}

	public String getCatalog() throws SQLException {
		return physical().getCatalog();
	}

	public void setTransactionIsolation(int level) throws SQLException {
		physical().setTransactionIsolation(level);
	}

	public int getTransactionIsolation() throws SQLException {
		return physical().getTransactionIsolation();
	}

	public SQLWarning getWarnings() throws SQLException {
		return physical().getWarnings();
	}

	public void clearWarnings() throws SQLException {
		physical().clearWarnings();
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		return physical().createStatement(resultSetType, resultSetConcurrency);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return physical().prepareStatement(sql, resultSetType, resultSetConcurrency);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return physical().prepareCall(sql, resultSetType, resultSetConcurrency);
	}

	public Map<String, Class<?>> getTypeMap() throws SQLException {
		return physical().getTypeMap();
	}

	public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
		physical().setTypeMap(map);
	}

	public void setHoldability(int holdability) throws SQLException {
		physical().setHoldability(holdability);
	}

	public int getHoldability() throws SQLException {
		return physical().getHoldability();
	}

	public Savepoint setSavepoint() throws SQLException {
		return physical().setSavepoint();
	}

	public Savepoint setSavepoint(String name) throws SQLException {
		return physical().setSavepoint(name);
	}

	public void rollback(Savepoint savepoint) throws SQLException {
		physical().rollback(savepoint);
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		physical().releaseSavepoint(savepoint);
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return physical().createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return physical().prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return physical().prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		return physical().prepareStatement(sql, autoGeneratedKeys);
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		return physical().prepareStatement(sql, columnIndexes);
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		return physical().prepareStatement(sql, columnNames);
	}

	public Clob createClob() throws SQLException {
		return physical().createClob();
	}

	public Blob createBlob() throws SQLException {
		return physical().createBlob();
	}

	public NClob createNClob() throws SQLException {
		return physical().createNClob();
	}

	public SQLXML createSQLXML() throws SQLException {
		return physical().createSQLXML();
	}

	public boolean isValid(int timeout) throws SQLException {
		return physical().isValid(timeout);
	}

	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		Connection c = connection;
		if (c == null) {
			throw new SQLClientInfoException();
		}
		c.setClientInfo(name, value);
	}

	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		Connection c = connection;
		if (c == null) {
			throw new SQLClientInfoException();
		}
		c.setClientInfo(properties);
	}

	public String getClientInfo(String name) throws SQLException {
		return physical().getClientInfo(name);
	}

	public Properties getClientInfo() throws SQLException {
		return physical().getClientInfo();
	}

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		return physical().createArrayOf(typeName, elements);
	}

	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		return physical().createStruct(typeName, attributes);
	}

	public void setSchema(String schema) throws SQLException {
		physical().setSchema(schema);
	}

	public String getSchema() throws SQLException {
		return physical().getSchema();
	}

	public void abort(Executor executor) throws SQLException {
		physical().abort(executor);
	}

	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		physical().setNetworkTimeout(executor, milliseconds);
	}

	public int getNetworkTimeout() throws SQLException {
		return physical().getNetworkTimeout();
	}

}
