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

	public PreparedStatement prepareStatement(String arg0) throws SQLException {
		return physical().prepareStatement(arg0);
	}

	public CallableStatement prepareCall(String arg0) throws SQLException {
		return physical().prepareCall(arg0);
	}

	public String nativeSQL(String arg0) throws SQLException {
		return physical().nativeSQL(arg0);
	}

	public void setAutoCommit(boolean arg0) throws SQLException {
		physical().setAutoCommit(arg0);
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

	public void setReadOnly(boolean arg0) throws SQLException {
		physical().setReadOnly(arg0);
	}

	public boolean isReadOnly() throws SQLException {
		return physical().isReadOnly();
	}

	public void setCatalog(String arg0) throws SQLException {
		physical().setCatalog(arg0);
	}

	public String getCatalog() throws SQLException {
		return physical().getCatalog();
	}

	public void setTransactionIsolation(int arg0) throws SQLException {
		physical().setTransactionIsolation(arg0);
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

	public Statement createStatement(int arg0, int arg1) throws SQLException {
		return physical().createStatement(arg0, arg1);
	}

	public PreparedStatement prepareStatement(String arg0, int arg1, int arg2) throws SQLException {
		return physical().prepareStatement(arg0, arg1, arg2);
	}

	public CallableStatement prepareCall(String arg0, int arg1, int arg2) throws SQLException {
		return physical().prepareCall(arg0, arg1, arg2);
	}

	public Map<String, Class<?>> getTypeMap() throws SQLException {
		return physical().getTypeMap();
	}

	public void setTypeMap(Map<String, Class<?>> arg0) throws SQLException {
		physical().setTypeMap(arg0);
	}

	public void setHoldability(int arg0) throws SQLException {
		physical().setHoldability(arg0);
	}

	public int getHoldability() throws SQLException {
		return physical().getHoldability();
	}

	public Savepoint setSavepoint() throws SQLException {
		return physical().setSavepoint();
	}

	public Savepoint setSavepoint(String arg0) throws SQLException {
		return physical().setSavepoint(arg0);
	}

	public void rollback(Savepoint arg0) throws SQLException {
		physical().rollback(arg0);
	}

	public void releaseSavepoint(Savepoint arg0) throws SQLException {
		physical().releaseSavepoint(arg0);
	}

	public Statement createStatement(int arg0, int arg1, int arg2) throws SQLException {
		return physical().createStatement(arg0, arg1, arg2);
	}

	public PreparedStatement prepareStatement(String arg0, int arg1, int arg2, int arg3) throws SQLException {
		return physical().prepareStatement(arg0, arg1, arg2, arg3);
	}

	public CallableStatement prepareCall(String arg0, int arg1, int arg2, int arg3) throws SQLException {
		return physical().prepareCall(arg0, arg1, arg2, arg3);
	}

	public PreparedStatement prepareStatement(String arg0, int arg1) throws SQLException {
		return physical().prepareStatement(arg0, arg1);
	}

	public PreparedStatement prepareStatement(String arg0, int[] arg1) throws SQLException {
		return physical().prepareStatement(arg0, arg1);
	}

	public PreparedStatement prepareStatement(String arg0, String[] arg1) throws SQLException {
		return physical().prepareStatement(arg0, arg1);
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

	public boolean isValid(int arg0) throws SQLException {
		return physical().isValid(arg0);
	}

	public void setClientInfo(String arg0, String arg1) throws SQLClientInfoException {
		Connection c = connection;
		if (c == null) {
			throw new SQLClientInfoException();
		}
		c.setClientInfo(arg0, arg1);
	}

	public void setClientInfo(Properties arg0) throws SQLClientInfoException {
		Connection c = connection;
		if (c == null) {
			throw new SQLClientInfoException();
		}
		c.setClientInfo(arg0);
	}

	public String getClientInfo(String arg0) throws SQLException {
		return physical().getClientInfo(arg0);
	}

	public Properties getClientInfo() throws SQLException {
		return physical().getClientInfo();
	}

	public Array createArrayOf(String arg0, Object[] arg1) throws SQLException {
		return physical().createArrayOf(arg0, arg1);
	}

	public Struct createStruct(String arg0, Object[] arg1) throws SQLException {
		return physical().createStruct(arg0, arg1);
	}

	public void setSchema(String arg0) throws SQLException {
		physical().setSchema(arg0);
	}

	public String getSchema() throws SQLException {
		return physical().getSchema();
	}

	public void abort(Executor arg0) throws SQLException {
		physical().abort(arg0);
	}

	public void setNetworkTimeout(Executor arg0, int arg1) throws SQLException {
		physical().setNetworkTimeout(arg0, arg1);
	}

	public int getNetworkTimeout() throws SQLException {
		return physical().getNetworkTimeout();
	}

}
