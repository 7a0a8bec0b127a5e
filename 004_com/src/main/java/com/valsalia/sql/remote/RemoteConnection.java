/*
 * Implements a JDBC Connection that forwards almost all of its work to a RemoteProtocol agent.
 * Auto-commit, read-only, catalog, isolation and holdability are cached locally and sent to the
 * agent only when the value changes. Each statement is built by the agent and then tracked through
 * a weak reference in openStatements. close walks that list, closes every statement still
 * reachable, stops the agent and notifies the listener with code 201. The protected metadata
 * getters pass the agent's ObjectList results through unchanged, and getMetaData wraps this
 * connection in a RemoteDatabaseMetaData.
 */
package com.valsalia.sql.remote;

import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ObjectList;
import com.dorlafen.msg.ConnectionInfo;
import com.dorlafen.msg.MessageListener;
import com.valsalia.sql.common.BaseConnection;

import java.lang.ref.WeakReference;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Executor;

public class RemoteConnection extends BaseConnection implements Connection {
	/**
	 * Channel to the remote side: set once by the constructor and cleared only by finalize.
	 */
	private RemoteProtocol agent;
	/**
	 * Starts at 1000. setFetchSize keeps it 200 above the buffer size, so a buffer size of 96
	 * gives 296.
	 */
	protected int fetchSize = 1000;
	private boolean autoCommit = true;
	/**
	 * Built on first use by getMetaData and then reused. Being transient, it is left out of
	 * serialization.
	 */
	private transient DatabaseMetaData metaData = null;
	private boolean readOnly = false;
	private String catalog = null;
	/**
	 * Local copy of the isolation level, starting at read-uncommitted. getTransactionIsolation
	 * reads only this field and never asks the agent.
	 */
	private int transactionIsolation = TRANSACTION_READ_UNCOMMITTED;
	/**
	 * Null until getTypeMap creates an empty HashMap or setTypeMap stores the caller's map as
	 * given.
	 */
	private Map typeMap = null;
	private static final int defaultBufferSize = 96;
	/**
	 * Holds one WeakReference per statement created here, so tracking a statement does not keep it
	 * from being garbage collected. Every access synchronizes on the list itself.
	 */
	private ObjectList openStatements = new ObjectList(10);
	/**
	 * Only HOLD_CURSORS_OVER_COMMIT or CLOSE_CURSORS_AT_COMMIT are stored, because setHoldability
	 * rejects any other value.
	 */
	private int holdability = ResultSet.CLOSE_CURSORS_AT_COMMIT;

	@Override
	public void handleVector(Vector vector) {
	}

	/**
	 * Writes the buffer size into the shared settings and derives the local fetchSize from it.
	 */
	private void setFetchSize(int bufferSize) {
		settings.bufferSize = bufferSize;
		fetchSize = bufferSize + 200;
	}

	/**
	 * RemoteProtocol.openConnection calls this only after the agent has received its connection
	 * id.
	 */
	public RemoteConnection(RemoteProtocol agent, ConnectionInfo g1,
			MessageListener m1) throws SQLException {
		super(g1, g1.properties, m1);
		this.agent = agent;
	}

	@Override
	public CallableStatement prepareCall(String sql) throws SQLException {
		// The shorter overloads fill in forward-only, read-only and close-at-commit, so every call
		// ends in the four-argument form.
		return prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY);
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType,
			int resultSetConcurrency) throws SQLException {
		return prepareCall(sql, resultSetType, resultSetConcurrency,
				ResultSet.CLOSE_CURSORS_AT_COMMIT);
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		checkOpen();
		CallableStatement statement = agent.prepareCall(this, sql,
				resultSetType, resultSetConcurrency, resultSetHoldability);
		// Registration happens only after the agent returns. If prepareCall throws, nothing is
		// added to openStatements.
		registerStatement(statement);
		return statement;
	}

	@Override
	public String nativeSQL(String sql) throws SQLException {
		// The SQL is returned unchanged; no driver-specific translation is applied.
		return sql;
	}

	@Override
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		// Setting the current value again does nothing and skips checkOpen. The local flag is
		// written before the agent call, so an agent failure leaves getAutoCommit reporting the
		// new value.
		if (this.autoCommit != autoCommit) {
			checkOpen();
			this.autoCommit = autoCommit;
			agent.setAutoCommit(autoCommit);
		}
	}

	@Override
	public boolean getAutoCommit() throws SQLException {
		return autoCommit;
	}

	@Override
	public void commit() throws SQLException {
		// Sent to the agent whatever the auto-commit setting is.
		agent.commit();
	}

	@Override
	public void rollback() throws SQLException {
		agent.rollback();
	}

	@Override
	public void close() throws SQLException {
		if (!closed) {
			// The flag is set before any other work, so a second call, or one reached from
			// finalize or abort, returns at once.
			closed = true;
			SQLException e = null;

			synchronized (openStatements) {
				// The loop runs from the end so that removeAt does not shift entries not yet
				// visited.
				for (int i = openStatements.size() - 1; i >= 0; i--) {
					Statement statement = (Statement) ((WeakReference) openStatements
							.get(i)).get();
					openStatements.removeAt(i);
					// A null referent means the statement has already been collected. Its entry
					// was still removed above.
					if (statement != null) {
						try {
							statement.close();
						} catch (SQLException e1) {
							// Each new failure is placed in front of the earlier ones. If the
							// statements at index 2 and index 0 both fail, the thrown exception is
							// index 0's, with index 2's as its next exception.
							e1.setNextException(e);
							e = e1;
						}
					}
				}
			}

			// The agent stops after the statement loop even when some closes failed. Any collected
			// exception is thrown only after the listener has been told.
			agent.stop();

			if (listener != null) {
				notifyListener(201, this);
			}
			if (e != null) {
				throw e;
			}
		}
	}

	@Override
	protected void finalize() {
		// A finalizer has no caller to report to, so close errors are dropped before the fields
		// are cleared.
		try {
			close();
		} catch (SQLException e) {
		}
		metaData = null;
		openStatements = null;
		agent = null;
	}

	@Override
	public boolean isClosed() throws SQLException {
		if (!closed) {
			// Asks the agent whether the remote side has closed. When it first reports true, the
			// listener gets 201 as in close, but open statements are not closed and the agent is
			// not stopped.
			closed = agent.checkClosed();
			if (closed) {
				if (listener != null)
					listener.notifyListener(201, this);
			}
		}
		return closed;
	}

	@Override
	public DatabaseMetaData getMetaData() throws SQLException {
		checkOpen();
		// The metadata object is created once, after the open check, and bound to the database
		// name from settings.
		if (metaData == null) {
			metaData = new RemoteDatabaseMetaData(this, settings.databaseName);
		}
		return metaData;
	}

	@Override
	public void setReadOnly(boolean readOnly) throws SQLException {
		// Only a changed value reaches the agent. Unlike setAutoCommit, this path does not call
		// checkOpen.
		if (this.readOnly != readOnly) {
			this.readOnly = readOnly;
			agent.setReadOnly(readOnly);
		}
	}

	@Override
	public boolean isReadOnly() throws SQLException {
		return readOnly;
	}

	@Override
	public void setCatalog(String catalog) throws SQLException {
		// A changed catalog is stored first and then sent to the agent. getCatalog returns only
		// this stored value.
		if (this.catalog != catalog) {
			checkOpen();
			this.catalog = catalog;
			agent.setCatalog(catalog);
		}
	}

	@Override
	public String getCatalog() throws SQLException {
		return catalog;
	}

	@Override
	public void setTransactionIsolation(int transactionIsolation)
			throws SQLException {
		// No checkOpen here: an unchanged level does nothing, and a changed one is stored before
		// the agent is told.
		if (this.transactionIsolation != transactionIsolation) {
			this.transactionIsolation = transactionIsolation;
			agent.setTransactionIsolation(transactionIsolation);
		}
	}

	@Override
	public int getTransactionIsolation() throws SQLException {
		return transactionIsolation;
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		// Warnings are kept on the remote side, so each call costs an agent round trip.
		return agent.getWarnings();
	}

	@Override
	public void clearWarnings() throws SQLException {
		agent.clearWarnings();
	}

	@Override
	public Statement createStatement() throws SQLException {
		// Same default chain as prepareCall, ending in the three-option form that registers the
		// statement.
		return createStatement(ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY);
	}

	@Override
	public Statement createStatement(int resultSetType, int resultSetConcurrency)
			throws SQLException {
		return createStatement(resultSetType, resultSetConcurrency,
				ResultSet.CLOSE_CURSORS_AT_COMMIT);
	}

	@Override
	public Statement createStatement(int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		checkOpen();
		Statement statement = agent.createStatement(this, resultSetType,
				resultSetConcurrency, resultSetHoldability);
		registerStatement(statement);
		return statement;
	}

	@Override
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY);
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType,
			int resultSetConcurrency) throws SQLException {
		return prepareStatement(sql, resultSetType, resultSetConcurrency,
				ResultSet.CLOSE_CURSORS_AT_COMMIT);
	}

	@Override
	public PreparedStatement prepareStatement(String sql,
			int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return createPreparedStatement(sql, resultSetType, resultSetConcurrency,
				resultSetHoldability, Boolean.TRUE);
	}

	/**
	 * Shared by every prepareStatement overload. param passes unchanged to the agent and holds
	 * TRUE, null, column indexes or column names, depending on the caller.
	 */
	private PreparedStatement createPreparedStatement(String sql,
			int resultSetType, int resultSetConcurrency,
			int resultSetHoldability, Object param) throws SQLException {
		checkOpen();
		PreparedStatement statement = agent.prepareStatement(this, sql,
				resultSetType, resultSetConcurrency, resultSetHoldability,
				param);
		registerStatement(statement);
		return statement;
	}

	@Override
	public Map getTypeMap() throws SQLException {
		// Created on first call and then kept, so later calls return the same map instance.
		if (typeMap == null) {
			typeMap = new HashMap(0);
		}
		return typeMap;
	}

	@Override
	public void setTypeMap(Map typeMap) throws SQLException {
		this.typeMap = typeMap;
	}

	protected String getDatabaseName() {
		return settings.databaseName;
	}

	/**
	 * Called only after the agent has built the statement. The list stores just the weak
	 * reference.
	 */
	private void registerStatement(Statement statement) {
		synchronized (openStatements) {
			WeakReference reference = new WeakReference(statement);
			openStatements.add(reference);
		}
	}

	/**
	 * Searches from the newest entry and removes only the first one whose referent is this exact
	 * object. Entries for collected statements stay until close.
	 */
	protected void unregisterStatement(Statement statement) {
		synchronized (openStatements) {
			for (int i = openStatements.size() - 1; i >= 0; i--) {
				if (((WeakReference) openStatements.get(i)).get() == statement) {
					openStatements.removeAt(i);
					break;
				}
			}
		}
	}

	@Override
	public void setHoldability(int holdability) throws SQLException {
		// The value is checked before it is compared, so an invalid value throws even when it
		// equals nothing stored.
		if ((holdability != ResultSet.HOLD_CURSORS_OVER_COMMIT)
				&& (holdability != ResultSet.CLOSE_CURSORS_AT_COMMIT)) {
			throw ExceptionFactory
					.createSQLException("Connection.setHoldability(int holdability) only accept ResultSet.HOLD_CURSORS_OVER_COMMIT, or ResultSet.CLOSE_CURSORS_AT_COMMIT", 139299);
		}
		if (this.holdability != holdability) {
			this.holdability = holdability;
			agent.setHoldability(holdability);
		}
	}

	@Override
	public int getHoldability() throws SQLException {
		return this.holdability;
	}

	@Override
	public Savepoint setSavepoint() throws SQLException {
		Object[] values = agent.setSavepoint();
		// The agent replies with an array: element 0 is an int array holding the savepoint id,
		// element 1 is its name. createSavepoint wraps the two.
		return createSavepoint(((int[]) values[0])[0], (String) values[1]);
	}

	@Override
	public Savepoint setSavepoint(String name) throws SQLException {
		Object[] values = agent.setNamedSavepoint(name);
		return createSavepoint(((int[]) values[0])[0], (String) values[1]);
	}

	@Override
	public void rollback(Savepoint savepoint) throws SQLException {
		// A null savepoint is rejected here before anything is sent to the agent.
		if (savepoint == null) {
			throw ExceptionFactory.createSQLException("savepoint is null", 139299);
		}
		agent.rollbackToSavepoint(savepoint.getSavepointId(),
				savepoint.getSavepointName());
	}

	@Override
	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		// Same null guard as rollback. The id and name are both sent, so the remote side gets
		// either one.
		if (savepoint == null) {
			throw ExceptionFactory.createSQLException("savepoint is null", 139299);
		}
		agent.releaseSavepoint(savepoint.getSavepointId(),
				savepoint.getSavepointName());
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
			throws SQLException {
		// Only RETURN_GENERATED_KEYS becomes Boolean.TRUE; any other value sends null.
		return createPreparedStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY,
				ResultSet.CLOSE_CURSORS_AT_COMMIT,
				autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS ? Boolean.TRUE
						: null);
	}

	@Override
	public PreparedStatement prepareStatement(String sql,
			int[] columnIndexes) throws SQLException {
		return createPreparedStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY,
				ResultSet.CLOSE_CURSORS_AT_COMMIT, columnIndexes);
	}

	@Override
	public PreparedStatement prepareStatement(String sql,
			String[] columnNames) throws SQLException {
		return createPreparedStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY,
				ResultSet.CLOSE_CURSORS_AT_COMMIT, columnNames);
	}

	protected String getProductName() {
		try {
			// If the agent call fails, a fixed package name string is returned instead.
			return agent.getServerProductName();
		} catch (SQLException e) {
			return "HXTT Remote JDBC package";
		}
	}

	protected String getDriverName() {
		try {
			// Uses the same agent query and the same fallback as getProductName.
			return agent.getServerProductName();
		} catch (SQLException e) {
			return "HXTT Remote JDBC package";
		}
	}

	protected ObjectList getTables(String catalog,
			String schemaPattern, String tableNamePattern, String[] types)
			throws SQLException {
		// This method and the other protected metadata getters below each hand their arguments
		// unchanged to the agent method of the same name and return its ObjectList.
		return agent.getTables(catalog, schemaPattern, tableNamePattern,
				types);
	}

	protected ObjectList getColumns(String catalog,
			String schemaPattern, String tableNamePattern,
			String columnNamePattern) throws SQLException {
		return agent.getColumns(catalog, schemaPattern, tableNamePattern,
				columnNamePattern);
	}

	protected ObjectList getPrimaryKeys(String catalog,
			String schemaPattern, String tableNamePattern,
			String columnNamePattern) throws SQLException {
		return agent.getPrimaryKeys(catalog, schemaPattern, tableNamePattern,
				columnNamePattern);
	}

	protected ObjectList getSchemas(String catalog,
			String schemaPattern) throws SQLException {
		return agent.getSchemas(catalog, schemaPattern);
	}

	protected ObjectList getTypeInfo() throws SQLException {
		return agent.getTypeInfo();
	}

	protected ObjectList getCatalogs() throws SQLException {
		return agent.getCatalogs();
	}

	protected ObjectList getTableTypes() throws SQLException {
		return agent.getTableTypes();
	}

	protected ObjectList getIndexInfo(String catalog,
			String schemaPattern, String tableNamePattern, boolean unique, boolean approximate)
			throws SQLException {
		return agent
				.getIndexInfo(catalog, schemaPattern, tableNamePattern, unique, approximate);
	}

	protected ObjectList getProcedureColumns(String catalog,
			String schemaPattern, String procedureNamePattern)
			throws SQLException {
		return agent.getProcedureColumns(catalog, schemaPattern,
				procedureNamePattern);
	}

	protected ObjectList getBestRowIdentifier(String catalog,
			String schema, String table, int scope, boolean nullable) throws SQLException {
		return agent.getBestRowIdentifier(catalog, schema, table, scope, nullable);
	}

	protected ObjectList getVersionColumns(String catalog,
			String schema, String table) throws SQLException {
		return agent.getVersionColumns(catalog, schema, table);
	}

	protected ObjectList getExportedKeys(String catalog,
			String schema, String table) throws SQLException {
		return agent.getExportedKeys(catalog, schema, table);
	}

	protected ObjectList getImportedKeys(String catalog,
			String schema, String table) throws SQLException {
		return agent.getImportedKeys(catalog, schema, table);
	}

	protected ObjectList getCrossReference(String catalog,
			String schema, String table) throws SQLException {
		return agent.getCrossReference(catalog, schema, table);
	}

	protected ObjectList getSuperTables(String catalog,
			String schema, String table, String otherCatalog, String otherSchema, String otherTable)
			throws SQLException {
		return agent.getSuperTables(catalog, schema, table, otherCatalog, otherSchema, otherTable);
	}

	protected ObjectList getAttributes(String catalog,
			String schemaPattern, String typeNamePattern, int[] attributeNamePattern)
			throws SQLException {
		return agent.getAttributes(catalog, schemaPattern, typeNamePattern,
				attributeNamePattern);
	}

	protected ObjectList getSuperTypes(String catalog,
			String schemaPattern, String typeNamePattern) throws SQLException {
		return agent.getSuperTypes(catalog, schemaPattern, typeNamePattern);
	}

	protected ObjectList getTablePrivileges(String catalog,
			String schemaPattern, String tableNamePattern, String columnNamePattern)
			throws SQLException {
		return agent.getTablePrivileges(catalog, schemaPattern,
				tableNamePattern, columnNamePattern);
	}

	@Override
	public Object unwrap(Class iface) throws SQLException {
		try {
			// Class.cast throws ClassCastException when this connection is not an instance of
			// iface, and that is rethrown as an SQLException.
			return iface.cast(this);
		} catch (ClassCastException cce) {
			throw ExceptionFactory.createSQLException(
					"Unable to unwrap to " + iface.toString(), 217353);
		}
	}

	@Override
	public boolean isWrapperFor(Class iface) throws SQLException {
		// A null iface gives false rather than an exception.
		return (iface != null && iface.isInstance(this));
	}

	protected ObjectList getProcedures(String catalog,
			String schemaPattern, String procedureNamePattern) throws SQLException {
		return agent.getProcedures(catalog, schemaPattern, procedureNamePattern);
	}

	protected ObjectList getColumnPrivileges(String catalog,
			String schemaPattern, String tableNamePattern,
			String columnNamePattern) throws SQLException {
		return agent.getColumnPrivileges(catalog, schemaPattern,
				tableNamePattern, columnNamePattern);
	}

	@Override
	public boolean isValid(int timeout) throws SQLException {
		// The timeout is ignored. The result is true exactly when checkOpen completes without
		// throwing.
		boolean valid = false;
		try {
			checkOpen();
			valid = true;
		} catch (Exception ex) {
		}
		return valid;
	}

	@Override
	public void setNetworkTimeout(Executor executor, int milliseconds)
			throws SQLException {
		// Always throws. Network timeouts cannot be set or read on this connection.
		throw new SQLFeatureNotSupportedException(
				"HXTT driver does not support this method.",
				ExceptionFactory.getSQLState(40960),
				40960);
	}

	@Override
	public int getNetworkTimeout() throws SQLException {
		throw new SQLFeatureNotSupportedException(
			"HXTT driver does not support this method.",
			ExceptionFactory.getSQLState(40960),
			40960);
	}

	@Override
	public void abort(Executor executor) throws SQLException {
		// The close runs on the calling thread; the executor is never used.
		close();
	}

	@Override
	public void setSchema(String schema) throws SQLException {
	}

	@Override
	public String getSchema() throws SQLException {
		return null;
	}

	protected ObjectList getUdts(String catalog, String schemaPattern,
			String typeNamePattern, String types) throws SQLException {
		// Forwarded to the agent like the other metadata getters.
		return agent.getUdts(catalog, schemaPattern, typeNamePattern, types);
	}
}
