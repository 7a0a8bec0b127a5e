/*
 * Adapts a remote connection object to the JDBC Connection interface so client code can use it
 * like a local connection. Core calls such as commit, metadata and statement creation are
 * forwarded one to one. Each RemoteException becomes an SQLException with SQLState "Remote
 * database access" and vendor code 655616, while an SQLException from the remote call passes
 * through unchanged. Statements and metadata come back as remote objects and are wrapped in
 * client-side adapters before they are returned. The later members keep holdability, client info
 * and network timeout in local fields, or throw SQLFeatureNotSupportedException without contacting
 * the server.
 */
package com.valsalia.sql.rmi;

import java.rmi.RemoteException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Map;

/**
 * Client side Connection that forwards every call to a remote connection.
 */
public class ConnectionWrapper implements Connection
{

	/**
	 * Stub for the server-side connection that every forwarded call goes through; only the
	 * constructor assigns it.
	 */
	private RemoteConnection remoteConnection = null;
	private boolean closed = false;
	private int mode = 1;

	/**
	 * There is no null check, so a null argument fails later with NullPointerException, which the
	 * catch blocks do not convert because they catch only RemoteException.
	 */
	public ConnectionWrapper(RemoteConnection remotecon)
	{
		remoteConnection = remotecon;
	}


	public void clearWarnings() throws SQLException
	{
		try
		{
			remoteConnection.clearWarnings();
		}
		catch (RemoteException e)
		{
			// Only transport failures are caught here; an SQLException raised on the server
			// reaches the caller as it is.
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public void close() throws SQLException
	{
		try
		{
			// Forwarded on every call, including repeated calls and the call from finalize, so
			// what a second close does depends on the server.
			remoteConnection.close();
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public void commit() throws SQLException
	{
		try
		{
			remoteConnection.commit();
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public Statement createStatement() throws SQLException
	{
		try
		{
			RemoteStatement remoteStatement = remoteConnection.createStatement();
			// Each call creates a new client adapter around the returned remote statement, and
			// this wrapper keeps no list of the statements it has handed out.
			return new RemoteStatementClient(remoteStatement);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
	{
		try
		{
			// Type and concurrency are passed on unchanged, so the server decides which
			// combinations are allowed.
			RemoteStatement remoteStatement = remoteConnection.createStatement(resultSetType, resultSetConcurrency);
			return new RemoteStatementClient(remoteStatement);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	/**
	 * Closes the remote connection when the object is finalized. Any SQLException, including a
	 * converted transport failure, is dropped because finalize has no caller to report it to.
	 */
	public void finalize()
	{
		try
		{
			close();
		}
		catch (SQLException ex)
		{
		}
	}

	public boolean getAutoCommit() throws SQLException
	{
		try
		{
			return remoteConnection.getAutoCommit();
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public String getCatalog() throws SQLException
	{
		try
		{
			return remoteConnection.getCatalog();
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public DatabaseMetaData getMetaData() throws SQLException
	{
		try
		{
			RemoteDatabaseMetaData remoteMetaData = remoteConnection.getMetaData();
			// A fresh RmiDatabaseMetaData is built on every call; no metadata object is cached.
			return new RmiDatabaseMetaData(remoteMetaData);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public int getTransactionIsolation() throws SQLException
	{
		try
		{
			return remoteConnection.getTransactionIsolation();
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public Map getTypeMap() throws SQLException
	{
		try
		{
			// RMI returns a non-remote Map by copy, so editing it on the client does not change
			// the server's map; a new map has to be sent with setTypeMap.
			return remoteConnection.getTypeMap();
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public SQLWarning getWarnings() throws SQLException
	{
		try
		{
			return remoteConnection.getWarnings();
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public boolean isClosed() throws SQLException
	{
		try
		{
			return remoteConnection.isClosed();
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public boolean isReadOnly() throws SQLException
	{
		try
		{
			return remoteConnection.isReadOnly();
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public String nativeSQL(String sql) throws SQLException
	{
		try
		{
			return remoteConnection.nativeSQL(sql);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public CallableStatement prepareCall(String sql) throws SQLException
	{
		try
		{
			RemoteCallableStatement remoteStatement = remoteConnection.prepareCall(sql);
			// Callable statements are wrapped in CallableStatementProxy, while plain and prepared
			// statements get RemoteStatementClient and RemotePreparedStatementClient.
			return new CallableStatementProxy(remoteStatement);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
	{
		try
		{
			RemoteCallableStatement remoteStatement = remoteConnection.prepareCall(sql, resultSetType, resultSetConcurrency);
			return new CallableStatementProxy(remoteStatement);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException
	{
		try
		{
			RemotePreparedStatement remotePrepareStatement = remoteConnection.prepareStatement(sql);
			return new RemotePreparedStatementClient(remotePrepareStatement);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
	{
		try
		{
			RemotePreparedStatement remotePrepareStatement = remoteConnection.prepareStatement(sql, resultSetType, resultSetConcurrency);
			return new RemotePreparedStatementClient(remotePrepareStatement);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public void rollback() throws SQLException
	{
		try
		{
			remoteConnection.rollback();
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException
	{
		try
		{
			remoteConnection.setAutoCommit(autoCommit);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public void setCatalog(String catalog) throws SQLException
	{
		try
		{
			remoteConnection.setCatalog(catalog);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public void setReadOnly(boolean readOnly) throws SQLException
	{
		try
		{
			remoteConnection.setReadOnly(readOnly);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public void setTransactionIsolation(int transactionIsolation) throws SQLException
	{
		try
		{
			remoteConnection.setTransactionIsolation(transactionIsolation);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	public void setTypeMap(Map map) throws SQLException
	{
		try
		{
			remoteConnection.setTypeMap(map);
		}
		catch (RemoteException e)
		{
			throw new SQLException(e.toString(), "Remote database access", 655616);
		}
	}

	// ---- JDBC 3 and 4 members, answered with the remote connection's own calls ----

	private int holdability = java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT;

	/**
	 * Client info is held only in this wrapper and is never sent to the server; it starts empty.
	 */
	private java.util.Properties clientInfo = new java.util.Properties();

	/**
	 * Written by setNetworkTimeout and read only by getNetworkTimeout; it is 0 until set.
	 */
	private int networkTimeout = 0;

	/**
	 * Only a negative timeout is rejected. Any other value, including zero, is not used, and the
	 * answer depends only on whether the server reports the connection as open.
	 */
	public boolean isValid(int timeout) throws SQLException {
		if (timeout < 0) {
			throw new SQLException("Invalid timeout: " + timeout, "Invalid parameter value", 139299);
		}
		try {
			return !remoteConnection.isClosed();
		} catch (RemoteException e) {
			// A transport failure means the server could not be reached, so it is reported as an
			// invalid connection instead of being thrown.
			return false;
		}
	}

	/**
	 * The executor is ignored and close runs on the calling thread, so a failure to reach the
	 * server is thrown from here.
	 */
	public void abort(java.util.concurrent.Executor executor) throws SQLException {
		close();
	}

	/**
	 * Always CLOSE_CURSORS_AT_COMMIT, because setHoldability accepts no other value.
	 */
	public int getHoldability() throws SQLException {
		return holdability;
	}

	/**
	 * Result sets are closed at commit on the server, so that is the only holdability.
	 */
	public void setHoldability(int holdability) throws SQLException {
		if (holdability != java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT) {
			throw new java.sql.SQLFeatureNotSupportedException("Only CLOSE_CURSORS_AT_COMMIT is supported");
		}
		this.holdability = holdability;
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		// Checked first, so an unsupported holdability fails before any statement is created on
		// the server; the value itself is not passed on.
		setHoldability(resultSetHoldability);
		return createStatement(resultSetType, resultSetConcurrency);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		setHoldability(resultSetHoldability);
		return prepareStatement(sql, resultSetType, resultSetConcurrency);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		setHoldability(resultSetHoldability);
		return prepareCall(sql, resultSetType, resultSetConcurrency);
	}

	/**
	 * No keys are generated, so the requests for them are ignored.
	 */
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		// Example: prepareStatement(sql, Statement.RETURN_GENERATED_KEYS) yields the same kind of
		// statement as prepareStatement(sql); the two overloads below do the same with column
		// indexes or names.
		return prepareStatement(sql);
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		return prepareStatement(sql);
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		return prepareStatement(sql);
	}

	/**
	 * All four savepoint methods throw before any remote call, so the connection and its
	 * transaction are left untouched.
	 */
	public java.sql.Savepoint setSavepoint() throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("Savepoints are not supported");
	}

	public java.sql.Savepoint setSavepoint(String name) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("Savepoints are not supported");
	}

	public void rollback(java.sql.Savepoint savepoint) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("Savepoints are not supported");
	}

	public void releaseSavepoint(java.sql.Savepoint savepoint) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("Savepoints are not supported");
	}

	/**
	 * Creating LOB, XML, array and struct values is refused locally without contacting the server.
	 */
	public java.sql.Clob createClob() throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("createClob is not supported");
	}

	public java.sql.Blob createBlob() throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("createBlob is not supported");
	}

	public java.sql.NClob createNClob() throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("createNClob is not supported");
	}

	public java.sql.SQLXML createSQLXML() throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("createSQLXML is not supported");
	}

	public java.sql.Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("createArrayOf is not supported");
	}

	public java.sql.Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("createStruct is not supported");
	}

	public void setClientInfo(String name, String value) throws java.sql.SQLClientInfoException {
		// A null value removes the name, so setClientInfo("a", null) followed by
		// getClientInfo("a") gives null. A null name throws NullPointerException from Properties.
		if (value == null) {
			clientInfo.remove(name);
		} else {
			clientInfo.setProperty(name, value);
		}
	}

	public void setClientInfo(java.util.Properties properties) throws java.sql.SQLClientInfoException {
		// Replaces the whole set and drops names that are not in the argument. The entries are
		// copied, so later changes to the argument do not reach this wrapper, and a null argument
		// throws NullPointerException from putAll.
		clientInfo = new java.util.Properties();
		clientInfo.putAll(properties);
	}

	public String getClientInfo(String name) throws SQLException {
		return clientInfo.getProperty(name);
	}

	public java.util.Properties getClientInfo() throws SQLException {
		// A copy is returned so the caller cannot change the stored client info through it.
		java.util.Properties copy = new java.util.Properties();
		copy.putAll(clientInfo);
		return copy;
	}

	/**
	 * Tables are named with their schema on the server, so there is no current schema.
	 */
	public String getSchema() throws SQLException {
		return null;
	}

	/**
	 * The schema is ignored, which matches getSchema always answering null.
	 */
	public void setSchema(String schema) throws SQLException {
	}

	public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException {
		// The executor is ignored and the milliseconds are stored as given, with no check for
		// negative values.
		networkTimeout = milliseconds;
	}

	public int getNetworkTimeout() throws SQLException {
		return networkTimeout;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only this wrapper itself can be unwrapped and the remote connection is never exposed, so
		// unwrap(Connection.class) returns this object.
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw new SQLException(getClass().getName() + " does not wrap " + iface.getName());
	}

	/**
	 * True exactly when unwrap would succeed.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}
}
