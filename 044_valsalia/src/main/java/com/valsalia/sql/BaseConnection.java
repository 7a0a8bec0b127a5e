/*
 * Implements the JDBC Connection on top of a TransactionManager session. It turns compiled
 * statements into table cursors, DML executions, schema changes and transaction commands, and
 * concrete subclasses supply the storage-specific pieces through abstract methods. Statements
 * created here are kept in a shared list (the statements themselves for remote connections, weak
 * references otherwise), so commit can close non-holdable ones, close can close all of them, and
 * findStatementById can look them up. Most public operations call checkOpen first and synchronize
 * on the connection for session state, while warnings use their own lock. executeStatements is the
 * main path: it checks each compiled segment against the requested call kind, gets its cached
 * resource from prepareExpression, dispatches on the segment's type code and collects one result
 * per segment.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.DbFile;
import com.valsalia.concurrent.FileProxyClient;
import com.valsalia.expr.ExprUtil;
import com.valsalia.expr.ParamSource;
import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.DateUtil;
import com.valsalia.global.IntObjectMap;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ConfiguredDriver;
import com.valsalia.sql.common.TransactionCallback;
import com.valsalia.sql.common.MemoryResultSet;
import com.valsalia.sql.common.ProtocolUtil;
import com.valsalia.sql.common.QualifiedName;
import com.valsalia.rowset.TextUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public abstract class BaseConnection extends ConfiguredDriver implements
		Connection {
	/**
	 * Per-driver usage counters, indexed by id.driverIndex and sized to the SQLState.Driver_Infos
	 * table; they are only touched in executeStatements when id.debug is set.
	 */
	private int[] transactionCounts = new int[SQLState.Driver_Infos.length];
	/**
	 * Set only by the constructor for server type 5 with a host property; close shuts it and sets
	 * it back to null.
	 */
	private FileProxyClient remoteClient = null;// net file client
	protected TransactionManager session;
	/**
	 * Set once by close and never reset, so every later checkOpen throws.
	 */
	private boolean closed = false;
	/**
	 * Created lazily by getMetaData and dropped by close.
	 */
	private transient DatabaseMetaData metaData = null;
	private String catalog = null;
	/**
	 * Head of the warning chain; later warnings are appended behind it, and all reads and writes
	 * go through warningLock.
	 */
	private SQLWarning warnings = null; // The first warning
	private Object warningLock = new Object();
	/**
	 * Created lazily as an empty HashMap by getTypeMap, or replaced wholesale by setTypeMap.
	 */
	private Map typeMap = null;
	/**
	 * Row limit passed into every compile and execute call in prepareExpression and
	 * executeStatements.
	 */
	protected int maxRows = 0;
	/** The SQL dialect the statement compiler follows; mode 7 keeps the written table order. */
	protected int compatibilityMode = 0;
	/**
	 * Registered statements: the Statement itself when id.remote is true, otherwise a
	 * WeakReference to it. Every reader must unwrap by the same test and skip entries whose
	 * referent has been collected.
	 */
	private ObjectList statements = new ObjectList(10);
	/**
	 * SQL text of the last executed batch, recorded only when a parent is present.
	 */
	private String lastSql;

	/**
	 * The shared ConnectionConfig behind this connection; the constructor, the schema code and the
	 * file helpers read their settings from it.
	 */
	protected ConnectionConfig getConnectionInfo() {
		return id;
	}

	/**
	 * Returns a String representation of the DB server connection.
	 */
	public String toString() {
		// A null id makes id.url throw, and that case is turned into an empty string.
		try {
			return id.url;
		} catch (NullPointerException npe) {
			return "";
		}
	}

	/**
	 * 按表收集本连接所有打开的游标
	 * 
	 * @param replys
	 *            收集到StatementWrapper的结果列表
	 */

	public void collectTransactions(Vector replys) {
		// Cursors are grouped by the table their getTable returns, compared by identity, with
		// one StatementWrapper per table. A cursor whose handle lookup throws is skipped, not
		// reported.
		synchronized (tasks) {

			for (int i = 0; i < tasks.size(); i++) {
				AbstractStatement cursor = (AbstractStatement) tasks.elementAt(i);
				if (cursor == null)
					continue;
				Table tableCU2;
				try {
					tableCU2 = cursor.getTable();

				} catch (SQLException e) {

					continue;
				}

				StatementWrapper reply2 = null;
				// The scan does not stop at the first match, so if several wrappers share the
				// table, the last one found receives the cursor.
				for (int j = 0; j < replys.size(); j++) {
					StatementWrapper reply = (StatementWrapper) replys
							.elementAt(j);
					if (tableCU2 == reply.statement) {
						reply2 = reply;
					}
				}
				if (reply2 == null) {
					reply2 = new StatementWrapper(tableCU2);
					replys.addElement(reply2);
				}
				reply2.cursors.addElement(cursor);

			} // end for

		}
	}

	/**
	 * Opens through openTable and insists on a writable cursor. A read-only row set is disposed
	 * before the error is thrown, so the caller never holds a cursor on failure.
	 */
	public AbstractRowProcessor openUpdatableTable(int statementType,
			QualifiedName tableName, int order, int isolation, boolean exclusive,
			boolean unique) throws SQLException {
		AbstractRowSet stmt = openTable(statementType, tableName, order, isolation, exclusive,
				unique);
		if (stmt instanceof AbstractRowProcessor)
			return (AbstractRowProcessor) stmt;
		else {
			stmt.dispose(-1);
			throw SQLState.SQLException("Got an readonly table but wish to get an updatable table "
					+ tableName.getTableName(), 147456);
		}

	}

	/**
	 * 
	 * @param statementType
	 *            the statement type code
	 * @param tableName
	 *            table name here
	 * @param order
	 *            for optimal performance
	 * @param repMode
	 * 
	 * @param exclusive
	 * @param isUpdate
	 * @return the opened resultSet or table cursor
	 * @throws SQLException
	 */
	public AbstractRowSet openTable(int statementType, QualifiedName tableName, int order,
			int repMode, boolean exclusive, boolean isUpdate)
			throws SQLException {

		// A connection with a positive port always forces result mode 1, whatever the caller asked
		// for.
		if (this.getPort() > 0)
			repMode = 1;
		// The DbFile returned here is the key by which the session finds an already open cursor on
		// the same table.
		DbFile lock = this.getFileLock(tableName);
		AbstractRowSet cu = null;
		final AbstractStatement lastCU;

		// Isolation 0 is JDBC TRANSACTION_NONE: a fresh cursor is opened every time and is never
		// registered with the session.
		if (session.isolation == 0) {

			cu = openCursorFor(session, lock, tableName, order, repMode, exclusive,
					isUpdate);

			if (cu instanceof AbstractResultSet) {

				doTransaction(300,
						((AbstractResultSet) cu).statement);
			}

		} else {
			// Under any real isolation level, the session's existing cursor on this file is reused
			// and only a result set over it is opened.
			lastCU = session.findCursor(lock);
			if (lastCU == null) { // 没有找到
				cu = openCursorFor(session, lock, tableName, order, repMode,
						exclusive, isUpdate);
				if (cu instanceof AbstractResultSet) {
					AbstractResultSet table1=(AbstractResultSet)cu;
					doTransaction(300,table1.statement);
					// Only types 61, 63 and 64, and type 62 under isolation 8
					// (TRANSACTION_SERIALIZABLE), get the statement counted open and stored in the
					// session. Any other type, including 62 at another level, returns the cursor
					// without registering it.
					switch (statementType) {
					case 61:
					case 63:
					case 64:
						break;
					case 62:
						if (session.isolation == 8) {
							break;
						}
					default:
						return cu;
					}
					
					// Must come before addCursor, so the session sees the statement as in use when
					// findCursor later returns it.
					table1.statement.incrementOpen();
					
					session.addCursor(table1.statement);

				}
			} else {

				// Reuses the found statement and passes tableName.getLabel() as the source for the
				// new result set.
				cu = openResultFor(lastCU, tableName.getLabel(), order,
						repMode, exclusive, isUpdate);
			}
		}
		return cu;

	}

	/**
	 * 创建一个结果集,根据隔离级别决定
	 * 
	 * @param session
	 * @param source
	 * @param tableName
	 * @param order
	 * @param id
	 * @return
	 */
	public static TableCursor newStatementFor(TransactionManager session,
			String source, QualifiedName tableName, int order,
			ConnectionConfig id) {
		TableCursor cu;

		// A null session counts as TRANSACTION_NONE and gets the plain TableCursor;
		// READ_UNCOMMITTED also falls to the default branch.
		int isolation = session == null ? Connection.TRANSACTION_NONE
				: session.isolation;
		switch (isolation) {
		case TRANSACTION_READ_COMMITTED:
			cu = new RecordStore(session, source, tableName, order, id);
			break;
		case TRANSACTION_REPEATABLE_READ:
		case TRANSACTION_SERIALIZABLE:
			cu = new FilteredResultSet(session, source, tableName, order, id);
			break;
		default:
			cu = new TableCursor(session, source, tableName, order, id);
			break;
		}

		return cu;

	}

	/**
	 * Mirrors newStatementFor for writable statements. READ_COMMITTED gets BufferedCursor,
	 * REPEATABLE_READ and SERIALIZABLE get FilteredTable, and any other level, or a null session,
	 * gets the plain TableStatement.
	 */
	public static TableStatement newTableStatement(TransactionManager session,
			String source, QualifiedName tableName, int order,
			ConnectionConfig id) {
		TableStatement ru=null;
		int isolation = session == null ? Connection.TRANSACTION_NONE
				: session.isolation;
		switch (isolation) {
		case TRANSACTION_READ_COMMITTED:
			ru = new BufferedCursor(session, source, tableName, order, id);
			break;
		case TRANSACTION_REPEATABLE_READ:
		case TRANSACTION_SERIALIZABLE:
			ru = new FilteredTable(session, source, tableName, order, id);
			break;
		default:
			ru = new TableStatement(session, source, tableName, order, id);
			break;
		}
		return ru;

	}

	/**
	 * 打开一个表游标
	 * 
	 * @param atsession
	 * @param file
	 * @param tableName
	 * @param order
	 * @param resultMode
	 * @param exclusive
	 * @param isUpdate
	 * @return
	 * @throws SQLException
	 */
	protected abstract AbstractRowSet openCursorFor(TransactionManager atsession,
			DbFile file, QualifiedName tableName, int order, int resultMode,
			boolean exclusive, boolean isUpdate) throws SQLException;

	/**
	 * 打开一个结果集
	 * 
	 * @param primary
	 * @param source
	 * @param order
	 * @param resultMode
	 * @param exclusive
	 * @param isUpdate
	 * @return
	 * @throws SQLException
	 */
	protected abstract AbstractResultSet openResultFor(
			AbstractStatement primary, String source, int order, int resultMode,
			boolean exclusive, boolean isUpdate) throws SQLException;

	/**
	 * 
	 * @return the proxy client used
	 */
	public FileProxyClient getRemoteClient() {

		// Null unless the constructor opened a proxy for a server of type 5; the DbFile helpers
		// below attach whatever it returns.
		return remoteClient;
	}

	/**
	 * @param nID
	 *            id
	 * @return 语句
	 */
	public JdbcStatement findStatementById(int nID) {

		synchronized (statements) {
			// Walks newest first and returns the first statement with the id. An entry whose weak
			// reference was cleared yields null, fails the instanceof test and is skipped; null is
			// returned when nothing matches.
			for (int i = statements.size() - 1; i >= 0; i--) {
				Statement s;
				if (id.remote) {
					s = (Statement) statements.getRaw(i);
				} else {
					s = (Statement) ((WeakReference) statements.getRaw(i)).get();
				}
				if (s instanceof JdbcStatement) {
					if (((JdbcStatement) s).getStatementId() == nID)
						return (JdbcStatement) s;
				}
			}
			return null;
		}

	}

	/**
	 * Constructs a new <code>BaseConnection</code>. For a remote server type
	 * with a host property, a file proxy client is opened.
	 * 
	 * @param config
	 * @param properties
	 * @param layer
	 * @throws SQLException
	 */
	public BaseConnection(ConnectionConfig config, Properties properties, TransactionCallback layer)
			throws SQLException {
		super(config, properties, layer);
		// With a positive port, both timeouts are raised to at least 30000 and larger configured
		// values are kept; for example 10000 becomes 30000 and 60000 stays. The passed config
		// object itself is changed.
		if (this.getPort() > 0) {
			if (config.lockTimeout < 30000) {
				config.lockTimeout = 30000;
			}

			if (config.delayedCloseMillis < 30000) {
				config.delayedCloseMillis = 30000;
			}
		}
		int type = config.serverType;
		if (type == 5) {

			String string = properties.getProperty("host");
			if (string != null) {
				String _port = properties.getProperty("port");
				// Without a port property, 8029 is used; a non-numeric value makes
				// Integer.parseInt throw NumberFormatException out of the constructor.
				int port = _port == null ? 8029 : Integer.parseInt(_port);

				try {

					remoteClient = new FileProxyClient(string, port);
				} catch (IOException IOE) {

					// Failure to open the proxy connection is reported as an SQLException carrying
					// the IOException message.
					throw SQLState.SQLException(IOE.getMessage(), 32768);

				}

			}

		}

	}

	/* ------------------------- JDBC 2.0 ----------------------------- */

	/**
	 * Creates a callable SQL statement.
	 * 
	 * @exception SQLException
	 *                if a database error occurs
	 */
	public CallableStatement prepareCall(String sql) throws SQLException {
		return prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY);
	}

	/**
	 * Creates a CallableStatement with the given scroll type and concurrency.
	 * 
	 * @exception SQLException
	 *                if a database error occurs
	 */
	public CallableStatement prepareCall(String sql, int resultSetType,
			int resultSetConcurrency) throws SQLException {
		// Defaults holdability to the session's resultMode, the same value setHoldability stores.
		return prepareCall(sql, resultSetType, resultSetConcurrency,
				this.session.resultMode);
	}

	/**
	 * Creates a CallableStatement with the given scroll type, concurrency and
	 * holdability.
	 * 
	 * @exception SQLException
	 *                if a database error occurs
	 */
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int holdability)
			throws SQLException {
		// Every prepareCall overload ends here, so callable statements always fail; a closed
		// connection is reported first.
		checkOpen();
		throw SQLState.SQLException("Connection.prepareCall isn't supported now",
				40960);
	}

	/**
	 * Converts an SQL statement into a native SQL string.
	 * 
	 * @exception SQLException
	 *                if a database error occurs
	 */
	public String nativeSQL(String sql) throws SQLException {
		// Returns the text unchanged, with no translation and no open-connection check.
		return sql;
	}

	/**
	 * Sets auto-commit on or off.
	 * 
	 * @exception SQLException
	 *                if a database error occurs
	 */
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		synchronized (this) {
			checkOpen();
			// Only an actual change does anything, and pending work is committed under the old
			// mode before the flag flips.
			if (this.session.autoCommit != autoCommit) {
				// Commit before switching the mode.
				commit();
				this.session.autoCommit = autoCommit;
				// Manual commit is not kept under TRANSACTION_NONE, so switching autocommit off
				// raises the level to READ_UNCOMMITTED, which commits once more inside
				// setTransactionIsolation.
				if (!autoCommit && session.isolation == TRANSACTION_NONE) {
					setTransactionIsolation(TRANSACTION_READ_UNCOMMITTED);
				}
			}
		}
	}

	/**
	 * Returns the auto-commit mode.
	 * 
	 * @exception SQLException
	 *                if a database error occurs
	 */
	public boolean getAutoCommit() throws SQLException {
		synchronized (this) {
			checkOpen();
			return this.session.autoCommit;
		}
	}

	/**
	 * Commits the current transaction.
	 * 
	 * @exception SQLException
	 *                if a database error occurs
	 */
	public void commit() throws SQLException {
		SQLException se = null;
		synchronized (this) {
			checkOpen();
			try {

				// A failed session commit is held rather than thrown, so statements are still
				// closed and warnings cleared before it is reported.
				session.commit();
			} catch (SQLException xe) {
				se = xe;
			}
		}
		// Runs outside the connection lock but under the statement list lock, the same lock that
		// registerStatement and unregisterStatement take.
		synchronized (statements) {
			JdbcStatement s;
			for (int i = statements.size() - 1; i >= 0; i--) {
				if (id.remote) {
					s = (JdbcStatement) statements.getRaw(i);
				} else {
					s = (JdbcStatement) ((WeakReference) statements.getRaw(i))
							.get();
				}
				if (s != null) {
					try {
						// Each live statement decides from its holdability whether to close at
						// commit; collected weak references give null and are skipped.
						s.closeIfHoldable();
					} catch (SQLException e) {
						// setNextException appends to the end of a chain, so each new failure
						// becomes the head with earlier ones behind it. For example, a session
						// failure followed by two statement failures is thrown with the last
						// statement error first.
						e.setNextException(se);
						se = e;
					}
				}
			}
			// Warnings are cleared even when an exception is about to be thrown.
			clearWarnings();
			if (se != null) {
				throw se;
			}
		}

	}

	/**
	 * Rolls back the current transaction.
	 * 
	 * @exception SQLException
	 *                if a database error occurs
	 */
	public void rollback() throws SQLException {
		
		SQLException se = null;
		synchronized (this) {
			checkOpen();
			try {
				// Unlike commit, rollback does not touch registered statements or warnings.
				session.rollback();
			} catch (SQLException xe) {
				se = xe;
			}
			
		}

		if (se != null) {
			throw se;
		}
	}

	/**
	 * Rolls back to the named savepoint, or the whole transaction when the
	 * name is null.
	 * 
	 * @exception SQLException
	 *                if a database error occurs
	 */
	protected void rollbackToSavepoint(String label) throws SQLException {
		// A null name means the whole transaction, while an empty name is rejected, so the two
		// cases behave differently.
		if (label == null) {
			rollback();
			return;
		}
		if (label.length() == 0) {
			throw SQLState.SQLException("savepoint name is null", 270337);
		}
		SQLException se = null;
		synchronized (this) {
			checkOpen();
			// Savepoints are refused in autocommit mode, here and in every other savepoint method.
			if (session.autoCommit) {
				throw SQLState.SQLException("connection is autocommit", 139299);
			}
			try {
				session.rollbackTo(label);
			} catch (SQLException xe) {
				se = xe;
			}
		}

		if (se != null) {
			throw se;
		}
	}

	/**
	 * Releases the named savepoint.
	 * 
	 * @exception SQLException
	 *                if a database error occurs
	 */
	protected void releaseSavepointByName(String label) throws SQLException {
		if (label == null || label.length() == 0) {
			throw SQLState.SQLException("savepoint name is null", 270337);
		}
		SQLException se = null;
		synchronized (this) {
			checkOpen();
			if (session.autoCommit) {
				throw SQLState.SQLException("connection is autocommit", 139299);
			}
			try {
				session.releaseSavepoint(label);
			} catch (SQLException xe) {
				se = xe;
			}
		}

		if (se != null) {
			throw se;
		}
	}

	/**
	 * Defines a SAVEPOINT without a label
	 */
	protected SavepointImpl createUnnamedSavepoint() throws SQLException {

		synchronized (this) {
			checkOpen();
			if (session.autoCommit) {
				throw SQLState.SQLException("connection is autocommit", 139299);
			}
			// The session assigns the savepoint; a null label makes it unnamed.
			return session.setSavepoint((String) null);
		}

	}

	/**
	 * Define a SAVEPOINT with a label
	 */
	protected SavepointImpl createNamedSavepoint(String label) throws SQLException {
		if (label == null || label.length() == 0) {
			throw SQLState.SQLException("savepoint name is null", 270337);
		}

		synchronized (this) {
			checkOpen();
			if (session.autoCommit) {
				throw SQLState.SQLException("connection is autocommit", 139299);
			}
			return session.setSavepoint(label);
		}

	}

	/**
	 * Closes the connection immediately.
	 * 
	 * @exception SQLException
	 *                if a database error occurs
	 */
	public void close() throws SQLException {
		// Unsynchronized early exit for the already-closed case. The flag is checked again under
		// the lock, so two racing close calls run the body once.
		if (closed)
			return;
		synchronized (this) {
			if (closed)
				return;
			// Set before any cleanup, so a failure below still leaves the connection closed.
			closed = true;

			SQLException se = null;
			try {
				// Uncommitted work is discarded on close, and closeAll runs in finally even when
				// the rollback fails.
				session.rollback();
			}
			catch (SQLException xe) {
				se = xe;
			}
			finally {
				session.closeAll();
			}

			try {
				// 逆向移动迭代器安全
				synchronized (statements) {
					// Iterates from the end because each entry is removed as it is visited, which
					// keeps the lower indices valid.
					for (int i = statements.size() - 1; i >= 0; i--) {
						Statement s;
						if (id.remote) {
							s = (Statement) statements.getRaw(i);
						} else {
							s = (Statement) ((WeakReference) statements.getRaw(i))
									.get();
						}
						statements.remove(i);
						if (s != null) {
							try {
								s.close();
							} catch (SQLException e) {
								// Same chaining as commit: the newest close failure heads the
								// chain, with the rollback failure, if any, at its end.
								e.setNextException(se);
								se = e;
							}
						}
					}
					// An IOException from the proxy is swallowed, and the field is cleared either
					// way.
					if (remoteClient != null) {
						try {
							remoteClient.close();
						} catch (IOException e) {
						}
						remoteClient = null;
					}
				}
			} finally {

				clearWarnings();
				metaData = null;

				// The parent is told of the close with code 201 only after all local cleanup has
				// run.
				if (parent != null) {
					doTransaction(201, this);
				}

				if (se != null) {
					throw se;
				}
			}
		}
	}

	/**
	 * Finalizer for <code>BaseConnection</code>. Tries to close the
	 * connection if it is still open.
	 */
	protected void finalize() {
		// Closing from the finalizer ignores errors; the fields are nulled afterwards.
		try {
			close();
		} catch (SQLException ignore) {
		}
		statements = null;
		id = null;
		session = null;
	}

	/**
	 * Tests to see if this connection has been closed.
	 * 
	 * @exception SQLException
	 *                if a database error occurs
	 */
	public boolean isClosed() throws SQLException {
		return closed;
	}

	/**
	 * Checks to see if the connection is closed, and if so throws an exception.
	 * 
	 * @exception SQLException
	 *                if the connection is closed
	 */
	protected void checkOpen() throws SQLException {
		// Called at the start of most operations; clearWarnings and isClosed do not use it.
		if (closed) {
			throw SQLState.SQLException(
					"This connection is already closed.", 32771);
		}
	}

	/**
	 * Returns database metadata, created on first use.
	 * 
	 * @exception SQLException
	 *                if a database error occurs
	 */
	public DatabaseMetaData getMetaData() throws SQLException {
		checkOpen();

		// Built once and cached; close clears it, and checkOpen stops any further calls by then.
		if (metaData == null)
			metaData = new DatabaseMetaDataImpl(this, id.charSet);
		return metaData;
	}

	/**
	 * Sets the read-only mode.
	 * 
	 * @exception SQLException
	 *                if a database error occurs
	 */
	public void setReadOnly(boolean readOnly) throws SQLException {
		synchronized (this) {
			checkOpen();
			// Stored on the session rather than on the connection.
			this.session.readOnly = readOnly;

		}
	}

	/**
	 * Returns true if this connection is in read-only mode.
	 * 
	 * @exception SQLException
	 *                if a database error occurs
	 */
	public boolean isReadOnly() throws SQLException {
		synchronized (this) {
			checkOpen();
			return this.session.readOnly;

		}
	}

	/**
	 * Sets the name of the current catalog.
	 * 
	 * @exception SQLException
	 *                if a database error occurs
	 */
	public void setCatalog(String catalog) throws SQLException {
		checkOpen();
		// Only stored and handed back by getCatalog; nothing else here reads it.
		this.catalog = catalog;
	}

	/**
	 * returns the name of the current catalog.
	 * 
	 * @exception SQLException
	 *                if a database error occurs
	 */
	public String getCatalog() throws SQLException {
		checkOpen();
		return catalog;
	}

	/**
	 * Sets the current transaction isolation level. This must be a predefined
	 * value.
	 * 
	 * @exception SQLException
	 *                if a database error occurs
	 */
	public void setTransactionIsolation(int level) throws SQLException {
		synchronized (this) {
			checkOpen();
			// Pending work is committed before the level changes, even if the new level is then
			// rejected.
			commit();
			// SERIALIZABLE is stored as READ_COMMITTED, so after a request for 8,
			// getTransactionIsolation returns 2.
			if (level == Connection.TRANSACTION_SERIALIZABLE) {
				level = Connection.TRANSACTION_READ_COMMITTED;
			}
			if (level != Connection.TRANSACTION_READ_UNCOMMITTED
					&& level != Connection.TRANSACTION_READ_COMMITTED
					&& level != Connection.TRANSACTION_REPEATABLE_READ
					&& level != Connection.TRANSACTION_SERIALIZABLE
					&& level != Connection.TRANSACTION_NONE) {
				throw SQLState
						.SQLException(
								"Connection.setTransactionIsolation(int level) only accept Connection.TRANSACTION_READ_UNCOMMITTED,"
										+ " Connection.TRANSACTION_READ_COMMITTED, "
										+ "Connection.TRANSACTION_REPEATABLE_READ, "
										+ "Connection.TRANSACTION_SERIALIZABLE, "
										+ "or Connection." + "TRANSACTION_NONE", 139299);
			}
			session.isolation = level;
			// Autocommit is forced on for TRANSACTION_NONE. The call nests inside the same
			// monitor, which Java allows re-entrantly.
			if (level == Connection.TRANSACTION_NONE) {
				setAutoCommit(true);
			}

		}
	}

	/**
	 * Gets this Connection's current transaction isolation level.
	 * 
	 * @return the current TRANSACTION_* mode value
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public int getTransactionIsolation() throws SQLException {
		synchronized (this) {
			checkOpen();
			return session.isolation;

		}
	}

	/**
	 * Adds new <code>SQLWarning</code> to the end of the warning chain.
	 * 
	 * @param warning
	 *            the new warning
	 */
	protected void addWarning(SQLWarning warning) {
		synchronized (warningLock) {
			if (warnings == null) {
				warnings = warning;
			} else {
				// SQLWarning.setNextWarning appends to the end of the chain, so warnings keep
				// their order of arrival.
				warnings.setNextWarning(warning);
			}
		}
	}

	/**
	 * Returns the first warning from the warning chain.
	 * 
	 * @exception SQLException
	 *                if a database error occurs
	 */
	public SQLWarning getWarnings() throws SQLException {
		checkOpen();
		synchronized (warningLock) {
			return warnings;
		}
	}

	/**
	 * Clears the warning chain.
	 * 
	 * @exception SQLException
	 *                if a database error occurs
	 */
	public void clearWarnings() throws SQLException {
		// Skips checkOpen because close and commit call it during their cleanup.
		synchronized (warningLock) {
			warnings = null;
		}
	}

	/**
	 * Fixed limit and version values that subclasses may override.
	 */
	protected int getMaxStatementsLimit() {
		return 2;
	}

	protected int getMinVersion() {
		return 1;
	}

	protected int getMaxVersion() {
		return 2;
	}

	protected int getDefaultVersion() {
		return 1;
	}

	protected int getDriverIndex() {
		int index = getConnectionInfo().driverIndex;
		// A positive stored index is one-based and shifted down, while zero or a negative value
		// passes through; for example 3 gives 2 and 0 gives 0.
		return index > 0 ? index - 1 : index;

	}

	protected String getDriverName() {
		int index = getDriverIndex();
		// Builds the name from columns 0 and 3 of the Driver_Infos row chosen by getDriverIndex.
		return "Acme " + SQLState.Driver_Infos[index][0]
				+ " JDBC Driver -- A Type 4 JDBC" + "3.0"
				+ " driver for " + SQLState.Driver_Infos[index][3];
	}

	protected abstract String getDriverType();

	/**
	 * Storage-specific metadata queries follow; each returns its rows as an ObjectList of records.
	 */
	protected abstract ObjectList getTablesMetadata(String dbName,
			String fileVersion, String order, String[] types, String escape)
			throws SQLException;

	protected abstract ObjectList getColumnsInfo(String catalog,
			String schemaPattern, String tableNamePattern, String columnNamePattern)
			throws SQLException;

	protected abstract ObjectList getPrimaryKeys(String catalog, String schema,
			String now, String kind) throws SQLException;

	protected abstract ObjectList getTypeInfoMetadata() throws SQLException;

	protected abstract ObjectList getCatalogsMetadata() throws SQLException;

	protected ObjectList getTableTypes() throws SQLException {
		// One row with a single column holding "TABLE".
		ObjectList record_list = new ObjectList(1);
		Object[] record = new Object[1];
		record_list.add(record);
		record[0] = "TABLE";
		return record_list;
	}

	protected abstract ObjectList getSchemasMetadata() throws SQLException;

	protected abstract ObjectList getIndexInfoMetadata(String catalog,
			String schema, String tablename1, boolean unique, boolean approx)
			throws SQLException;

	protected abstract ObjectList getProceduresMetadata(String dbName,
			String fileVersion, String order) throws SQLException;

	protected abstract ObjectList getBestRowIdentifier(String localName,
			String fileVersion, String procedureNameGlob, int scope, boolean val)
			throws SQLException;

	protected abstract ObjectList getSuperTypes(String dbName, String fileVersion,
			String order) throws SQLException;

	protected abstract ObjectList getUdtsMetadata(String dbName, String fileVersion,
			String order) throws SQLException;

	protected abstract ObjectList getProcedureColumns(String cat, String schem,
			String pro) throws SQLException;

	protected abstract ObjectList getAttributes(String metaColumn,
			String schemaOfFileVersion, String typeNamePattern) throws SQLException;

	protected abstract ObjectList getForeignKeys(String fKcatalog, String fKschema,
			String fKtableName, String pkcat, String pkscheme, String pkTableName)
			throws SQLException;

	protected abstract ObjectList getUniqueColumns(String catalog2,
			String schema2, String nametofind, int[] a) throws SQLException;

	/**
	 * Creates a new Statement object that can be used to execute a command to
	 * the database engine.
	 * 
	 * @return the new statement object
	 * @exception SQLException
	 *                A database error has occurred.
	 */
	public Statement createStatement() throws SQLException {
		return createStatement(ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY);
	}

	/**
	 * Creates a new Statement object that can be used to execute a command to
	 * the database engine using the default holdability of this Connection.
	 * 
	 * @exception SQLException
	 *                if a database error occurs
	 */
	public Statement createStatement(int resultSetType, int resultSetConcurrency)
			throws SQLException {
		return createStatement(resultSetType, resultSetConcurrency,
				this.session.resultMode);
	}

	/**
	 * Creates a new Statement object that can be used to execute a command to
	 * the database engine using the given scroll type, concurrency and
	 * holdability.
	 * 
	 * @exception SQLException
	 *                if a database error occurs
	 */
	public Statement createStatement(int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {

		checkOpen();
		// checkOpen runs first, so no statement is ever registered on a closed connection.
		JdbcStatement cStatement = new JdbcStatement(this,
				resultSetType, resultSetConcurrency, resultSetHoldability);

		// Registration lets commit close non-holdable statements and close shut every one of them.
		registerStatement(cStatement);
		return cStatement;
	}

	/**
	 * Creates a precompiled SQL statemene.
	 * 
	 * @param sql
	 *            the template of the SQL statemene
	 * @return the prepared statement object
	 * @exception SQLException
	 *                A database error has occurred.
	 */
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY);
	}

	/**
	 * Creates a PreparedStatement object that will generate ResultSet objects
	 * with the given type and concurrency.
	 * 
	 * @exception SQLException
	 *                if a database error occurs
	 */
	public PreparedStatement prepareStatement(String sql, int resultSetType,
			int resultSetConcurrency) throws SQLException {
		return prepareStatement(sql, resultSetType, resultSetConcurrency,
				this.session.resultMode);
	}

	/**
	 * Creates a PreparedStatement object that will generate ResultSet objects
	 * with the given type, concurrency, and holdability.
	 * 
	 * @exception SQLException
	 *                if a database error occurs
	 */
	public PreparedStatement prepareStatement(String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {

		// The plain and typed forms always pass Boolean.TRUE as the generated-values object; the
		// key-taking forms below pass other values.
		return prepareStatementWith(sql, resultSetType, resultSetConcurrency, resultSetHoldability,
				Boolean.TRUE);
	}

	/**
	 * @param sql
	 *            the template of the SQL statemene.
	 * @param returnGeneratedValues
	 *            whether the the syntax for returning generated values will be
	 *            included.
	 * @return the prepared statement object
	 * @exception SQLException
	 *                A database error has occurred.
	 */
	private PreparedStatement prepareStatementWith(String sql,
			int resultSetType, int resultSetConcurrency, int resultSetHoldability, Object returnGeneratedValues)
			throws SQLException {

		checkOpen();
		// Every prepareStatement overload reaches this method, so each prepared statement is
		// registered the same way as a plain one.
		HxttPreparedStatement pStatement = new HxttPreparedStatement(this, sql, resultSetType, resultSetConcurrency, resultSetHoldability, returnGeneratedValues);
		registerStatement(pStatement);
		return pStatement;
	}

	/**
	 * Gets the type map.
	 * 
	 * @return the type map
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public Map getTypeMap() throws SQLException {
		// Never returns null: the first call creates an empty map that later calls return.
		if (this.typeMap == null) {
			this.typeMap = new HashMap(0);
		}
		return this.typeMap;
	} // getTypeMap()

	/**
	 * Sets the type map.
	 * 
	 * @param map
	 *            a <code>Map</code> to use as the type map.
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public void setTypeMap(Map map) throws SQLException {
		this.typeMap = map;
	} // setTypeMap()

	/**
	 * 得到数据库名
	 */
	protected String getDatabaseName() {

		return id.charSet;
	}

	/**
	 * Returns the database type.
	 * 
	 * @return the database type
	 */
	protected int getDatabaseType() {
		return id.pageSize;

	}

	protected void setDirty(boolean todirty) {
		id.readOnly = todirty;
	}

	/**
	 * 把语句加入本连接的语句列表中去
	 */
	private void registerStatement(Statement s) {

		// A remote connection holds its statements directly, while a local one holds weak
		// references so an unclosed, unreachable statement can be collected. Every reader of
		// statements tests id.remote the same way.
		if (id.remote) {
			synchronized (statements) {
				statements.add(s);
			}
		} else {
			WeakReference rf = new WeakReference(s);
			synchronized (statements) {
				statements.add(rf);
			}

		}

	}

	protected void unregisterStatement(Statement cursor) {
		synchronized (statements) {
			if (id.remote) {
				// Remote entries are the statements themselves, so they are removed by value.
				statements.removeElement(cursor);
			} else {
				for (int i = statements.size() - 1; i >= 0; i--) {
					// Local entries are matched by identity through each weak reference, and only
					// the newest match is removed.
					if (((WeakReference) statements.getRaw(i)).get() == cursor) {
						statements.remove(i);
						break;
					}
				}
			}
		}

	}

	/**
	 * Fills compiled.resources[position] on first use and returns it, so later executions of the
	 * same compiled statement reuse the compiled plan.
	 */
	protected final ResourceOwner prepareExpression(JdbcStatement cursor,
			ParamSource params, CompiledStatement asl, int position,String paramsCharSet)
			throws SQLException {
		// 如果在编译时的计算中已经得到计算好的结果，在下面就可以直接拿来用。
		if (asl.resources[position] == null) {
			
			final ResourceHolder resource2ndStep;
			// Type 62 compiles through compileSelect, which takes a RowSnapshot; the other types
			// use a plain ResourceHolder.
			if(asl.expressions[position].typeCode==62)resource2ndStep=new RowSnapshot(cursor,params);else resource2ndStep=new ResourceHolder(cursor,params);
			
			try {
				// Codes 61, 62, 63 and 64 map to insert, select, update and delete compilation.
				// Any other code leaves the slot null, and null is what this method returns.
				switch (asl.expressions[position].typeCode) {
				case 62:
					// Any concurrency other than CONCUR_UPDATABLE asks for a read-only select.
					asl.resources[position] = StatementExecutor.compileSelect(null, ((SelectNode) asl.expressions[position]), (RowSnapshot)resource2ndStep,
							cursor.getFetchSize(), cursor
									.getResultSetConcurrency() != ResultSet.CONCUR_UPDATABLE,
							maxRows,id.charSet);

					break;
				case 61:
					asl.resources[position] = StatementExecutor.compileInsert(asl.closed, (BoundExpression) asl.expressions[position], resource2ndStep,
							cursor.getFetchSize(),maxRows,id.charSet);

					break;
				case 63:
					asl.resources[position] = StatementExecutor.compileUpdate(((ParamStatementBase) asl.expressions[position]), resource2ndStep,
							cursor.getFetchSize(),maxRows,id.charSet);

					break;
				case 64:
					asl.resources[position] = StatementExecutor.compileDelete((ConvertedExpression) asl.expressions[position], resource2ndStep,
							cursor.getFetchSize(),maxRows,id.charSet);

					break;

				default:
					break;
				}

			} catch (SQLException eq) {
				// The holder is released on failure so a half-built resource is not kept, and the
				// slot stays null for the next attempt.
				resource2ndStep.release(-1);
				throw eq;
			}
		} else if (asl.resources[position] instanceof PreparedStatementState) {
			PreparedStatementState sta=(PreparedStatementState)asl.resources[position];
			// A cached insert state is rebound from its current values unless it carries a stream.
			if (sta.stream == null) {
				ExprUtil.bindValues(sta.valueArray, sta.nullFlags,
						maxRows,paramsCharSet);
			}
		}
		return asl.resources[position];
	}

	public String getSourceText() {
		// Never null: an empty string stands for no recorded SQL.
		return lastSql == null ? "" : lastSql;
	}

	/**
	 * Returns null when the compiled statement has no segments. Otherwise the list has one entry
	 * per segment, plus an extra result set after an insert that produced one, and nothing for a
	 * type 174 segment outside a query.
	 */
	protected synchronized ObjectList executeStatements(JdbcStatement cursor,
			int type, CompiledStatement compiled, ParamSource params, Object flag)
			throws SQLException {
		try {

			ObjectList list = null;
			// A batch with no segments also skips both parent notifications.
			if (compiled.expressions.length > 0) {
				// The parent hears code 202 before the batch and code 203 after it.
				if (parent != null) {
					parent.doTransaction(202, this);
					lastSql = compiled.getSql();
				}
				list = new ObjectList((compiled.expressions.length));
				for (int i = 0; i < compiled.expressions.length; i++) {
					RecordBase statementSegment = compiled.expressions[i];
					// type is the call kind: 62 accepts only segments of type 62, 84 or 174, and
					// 63 rejects 62 and 84. The check runs per segment, so earlier segments of the
					// batch have already executed when a later one fails it.
					switch (type) {
					case 62:
						if (statementSegment.typeCode != 62
								&& statementSegment.typeCode != 84
								&& statementSegment.typeCode != 174)
							throw SQLState
									.SQLException(
											"Error: Please use executeUpdate, not executeQuery",
											155648);
						break;
					case 63:
						if (statementSegment.typeCode == 62
								|| statementSegment.typeCode == 84)
							throw SQLState
									.SQLException(
											"Error: Please use executeQuery, not executeUpdate",
											155648);
						break;
					default:
						break;
					}

					// Every segment passes through prepareExpression, even those whose case below
					// ignores the result.
					ResourceOwner execution = prepareExpression(cursor,
							params, compiled, i,id.charSet);
					// Each result is added in segment order, either wrapped by DateUtil.wrap or as
					// a result set.
					switch (statementSegment.typeCode) {
					case 2:
						list.add(DateUtil.wrap(createSchemaDir(
								((NamedFlagCommand) statementSegment).flag != null,
								((NamedFlagCommand) statementSegment).name)));
						break;
					case 5:
						list.add(DateUtil.wrap(createSchema(
								((TableOption) statementSegment).enabled != null,
								((TableOption) statementSegment).name)));
						break;
					case 4:
						list.add(
								DateUtil.wrap(createIndex(((IndexSpec) statementSegment).unique != null,
									((IndexSpec) statementSegment).source,
									((IndexSpec) statementSegment).name,
									((IndexSpec) statementSegment).rows)));
						break;
					case 7:
						list.add(DateUtil.wrap(SequenceFiles.createSequence(
										this,
										((TableFlagCommand) statementSegment).enabled != null,
										((TableFlagCommand) statementSegment).table,
										((TableFlagCommand) statementSegment).context)));
						break;
					case 8:
						list.add(
								DateUtil.wrap(SequenceFiles.dropSequence(this,
								((BooleanExpression) statementSegment).flag != null,
								((BooleanExpression) statementSegment).column)));
						break;
					case 6:
						list.add(
								DateUtil.wrap(SequenceFiles.alterSequence(this,
								((ConnectionHolder) statementSegment).connection,
								((ConnectionHolder) statementSegment).options)));
						break;
					case 159:
						TransactionOptions opt;
						// A TransactionHolder only applies options, while an OptionsRecord also
						// switches autocommit off first.
						if (statementSegment instanceof TransactionHolder) {
							opt = ((TransactionHolder) statementSegment).options;
						} else {
							setAutoCommit(false);
							opt = ((OptionsRecord) statementSegment).options;
						}
						// An isolation value of -19720829 leaves the current level unchanged; any
						// other value is applied.
						if (opt.isolationLevel != -19720829)
							setTransactionIsolation(opt.isolationLevel);
						if (opt.readOnly != null)
							setReadOnly(opt.readOnly.booleanValue());
						list.add(DateUtil.wrap(1));
					
						break;
					case 3: {
						{
							list.add(DateUtil
									.wrap(executeFuncNode((FuncNode) statementSegment)));
						}
						break;
					}
					case 65: {
					
						list.add(DateUtil
								.wrap(StatementExecutor.executeCreateTable(cursor,params,
										(TableDefinition) statementSegment,maxRows,id.charSet)));
					}
						break;
					case 66: {
						// These segment types commit any pending work before they run.
						commit();
						list.add(DateUtil
								.wrap(createBlob(
										((DropTableCommand) statementSegment).flag != null,
										((DropTableCommand) statementSegment).source)));
					}
						break;
					case 67: {
						commit();
						list.add(DateUtil.wrap(createClob(
										((BlobSpec) statementSegment).flag != null,
										((BlobSpec) statementSegment).data)));
					}
						break;
					case 68: {
						commit();
						list.add(DateUtil.wrap(createConnectionRecord(
										((ConnectionRecord) statementSegment).flag != null,
										((ConnectionRecord) statementSegment).source)));
					}
						break;
					case 134: {
						commit();
						
						list.add(DateUtil.wrap(reindexColumns((ColumnListExpression) statementSegment)));
					}
						break;
					case 106: {
						commit();
						list.add(DateUtil
								.wrap(alterTableOptions(((TypedValueBase) statementSegment).qualifiedName,
								((TypedValueBase) statementSegment).typeMap)));
					}
						break;
					case 169: {
						commit();
						list.add(DateUtil.wrap(1));
					}
						break;
					case 170:
						// Null text rolls back the whole transaction, as in rollbackToSavepoint.
						rollbackToSavepoint(((LiteralToken) statementSegment).text);
						list.add(DateUtil.wrap(1));
					
						break;
					case 172: {
						// A SavepointCommand creates a named savepoint; any other segment of this
						// type releases the savepoint named by its typeName.
						if(statementSegment instanceof SavepointCommand){
							SavepointCommand cmd=(SavepointCommand)statementSegment;
							createNamedSavepoint(cmd.text);
						}else{
							releaseSavepointByName(((NamedType) statementSegment).typeName);
						}
						list.add(DateUtil.wrap(1));
					}
						break;
					case 62:
						// With id.debug set, each query adds 10 to the driver counter and each
						// update or insert adds 1; past the bound for that kind, a
						// limited-function exception is thrown. For example, starting from zero,
						// the 27th query moves the counter from 260 to 270 and fails.
						if (id.debug) {
							transactionCounts[id.driverIndex] += 10;
							if (transactionCounts[id.driverIndex] > 261)
								throw SQLState.limitedFunction("Acme "
										+ SQLState.Driver_Infos[getDriverIndex()][0]
										+ " " + getDriverType());
						}
						// Queries add the opened result set itself, not a wrapped count.
						list.add(StatementExecutor.openResultSet(compiled.closed,
										(ResultPlan) execution, cursor,
										cursor.getFetchSize(),id.readOnly,maxRows,id.charSet));
						break;
					case 63:
						if (id.debug) {
							transactionCounts[id.driverIndex]++;
							if (transactionCounts[id.driverIndex] > 263)
								throw SQLState.limitedFunction("Acme "
										+ SQLState.Driver_Infos[getDriverIndex()][0]
										+ " " + getDriverType());
						}
						list.add(DateUtil.wrap(StatementExecutor.executeUpdate(compiled.closed,
										(UpdatePlan) execution, cursor,
										cursor.getFetchSize(),id.readOnly,maxRows,id.charSet)));
						break;
					case 61:
						if (id.debug) {
							transactionCounts[id.driverIndex]++;
							if (transactionCounts[id.driverIndex] > 262)
								throw SQLState.limitedFunction("Acme "
										+ SQLState.Driver_Infos[getDriverIndex()][0]
										+ " " + getDriverType());
						}
					
						// A one-slot array lets executeInsert hand back an extra value when flag
						// is set; without a flag, none is offered.
						Object[] out = flag == null ? null : new Object[] { flag };
						list.add(DateUtil
								.wrap(StatementExecutor.executeInsert(compiled.closed,
										(PreparedStatementState) execution, cursor, cursor.getFetchSize(),id.readOnly,maxRows,id.charSet, out)));
						// A result set produced by the insert follows its count as a separate list
						// entry.
						if (out != null && out[0] instanceof ResultSet) {
							list.add(out[0]);
						}

						break;
					case 64:
						CursorState cur = (CursorState) execution;
						// Positions 1 and 2 return a count from the first row set in the
						// resource's indexes instead of deleting. Position 2 asks the cursor
						// through computeCount, and position 1 goes through getRowCount.
						switch (cur.position) {
						case 1:
						case 2:
							AbstractRowProcessor location;

							location = (AbstractRowProcessor) execution.resource.indexes[0];

							AbstractRowProcessor cu = location;
							// For an unparameterized batch of more than one segment, the resources
							// of earlier segments are released and cleared, so they are compiled
							// again on the next run.
							if (params == null && compiled.expressions.length>1) {
								for (int j = 0; j < i; j++) {
									if (compiled.resources[j] != null) {
										compiled.resources[j].release(-1);
										compiled.resources[j] = null;
									}
								}

							}

							list
									.add(DateUtil.wrap(cur.position == 2 ? cu
											.computeCount()
											: getRowCount(cu)));
							break;

						default:
							// Any other position performs the delete and records its wrapped
							// result.
							list.add(DateUtil.wrap(StatementExecutor.executeDelete(compiled.closed,
											cur, cursor, cursor.getFetchSize(),id.readOnly,maxRows,id.charSet)));
							break;
						}
						break;
				
					// Resolves a standalone expression against an empty index set, evaluates it,
					// and returns the value as a one-row, one-column result set.
					case 84: {
							ResourceHolder holderNoIndex = new ResourceHolder(
									cursor, null);
							holderNoIndex.indexes = new AbstractRowSet[0];
							StatementExecutor.resolveExpression(((ResultValue) statementSegment).expression, holderNoIndex);

							int sqlTypeCode2 = ExprUtil.getTypeCode(((ResultValue) statementSegment).expression);							
							Object value2= ExprUtil.evaluate(((ResultValue) statementSegment).expression, maxRows, id.charSet);
							ObjectList objectList = new ObjectList(1);
							objectList.add(new Object[]{value2});
							
							ColumnInfo[] columns = new ColumnInfo[1];
							// The column label is this segment's SQL text without its first
							// character.
							columns[0] = new ColumnInfo(null,
									0, compiled.getSqlAt(i).substring(1),
									sqlTypeCode2, 1,
									ExprUtil.typeFor(value2, maxRows),
									0,id.charSet);

							MemoryResultSet rsx2 = new MemoryResultSet(
									columns, objectList, maxRows,id.charSet);
							rsx2.setStatement(cursor);
							list.add(rsx2);
						}
						break;
					case 174:
						// A comment segment gives a one-row COMMENT result only under
						// executeQuery; under any other call kind it adds nothing.
						if (type == 62) {
							ObjectList objectList = new ObjectList(
									1);
							objectList.add(new Object[] { statementSegment.label});
							final int sqlTypeCode1 = Types.VARCHAR;
							ColumnInfo[] columns = new ColumnInfo[1];
							columns[0] = new ColumnInfo(null,
									0, "COMMENT", sqlTypeCode1, 1,
									ExprUtil.typeFor(statementSegment.label, maxRows),
									0,id.charSet);

							MemoryResultSet rsx2 = new MemoryResultSet(
									columns, objectList, maxRows,id.charSet);
							rsx2.setStatement(cursor);
							list.add(rsx2);

						}
						break;
						
					default:

						break;

					}
				}
				if (parent != null) {
					parent.doTransaction(203, this);
				}
			}
			return list;
		} catch (java.sql.SQLException e) {
			throw e;
		} catch (Exception e) {
			// SQLExceptions pass through unchanged; any other exception becomes an SQLException
			// carrying its toString text.
			throw SQLState.SQLException(e.toString(), 393216);
		}

	}

	protected int executeFuncNode(FuncNode dropNode) throws SQLException {
		AbstractRowProcessor rowCursor = null;
		try {
			// Opens the table exclusively for update at isolation 0. The cursor is always disposed
			// in finally, whether alterTable succeeds or throws.
			rowCursor = openUpdatableTable(
					3, dropNode.table, 3,
					0, true, false);
			return alterTable(dropNode.nullable != null, rowCursor,
					dropNode.name, dropNode.defaultValue != null, dropNode.arguments);
		} finally {
			if (rowCursor != null) {
				rowCursor.dispose(-1);
				rowCursor = null;
			}

		}
	}

	protected int reindexColumns(ColumnListExpression node) throws SQLException {
		AbstractRowProcessor rowCursor = null;
		try {
			rowCursor = openUpdatableTable(
					134, node.column, 3,
					0, true, false);
			// Reindexing runs over the segment's values with type 3 on an exclusively opened
			// updatable cursor.
			return reindexRows(rowCursor, node.values,
					3);
		} catch (SQLException se) {
			// The original error is chained behind a message naming the failure, and the cursor is
			// still disposed.
			SQLException ee=SQLState.SQLException("Failed to reindex file for " + se.getMessage(),393216);
			ee.setNextException(se);
			throw ee;
		} finally {
			if (rowCursor != null) {
				rowCursor.dispose(-1);
				rowCursor = null;
			}

		}
	}

	protected abstract int createIndexes(boolean unique, QualifiedName name,
			ObjectList indexes, int[][] group) throws SQLException;

	protected abstract int createBlob(boolean unique, QualifiedName nameCore)
			throws SQLException;

	protected abstract int createClob(boolean unique, QualifiedName nameCore)
			throws SQLException;

	protected abstract int createConnectionRecord(boolean ifnotexsits,
			QualifiedName nameCore) throws SQLException;

	protected abstract int alterTableOptions(QualifiedName name,
			IntObjectMap intObjectMap) throws SQLException;

	protected abstract int alterTable(boolean isAdd, AbstractRowProcessor cursor,
			String functionName, boolean defaultValue, IndexInfo[] arguments)
			throws SQLException;

	protected abstract int createIndex(boolean isBackForCompatible, QualifiedName nameCore,
			String columnsExpression, ObjectList uRLInfo) throws SQLException;

	protected abstract int reindexRows(AbstractRowProcessor location,
			ObjectList HXTTScriptNodes, int type) throws SQLException;

	protected abstract int getRowCount(AbstractRowProcessor scanner) throws SQLException;

	/**
	 * Strips matching single or double quotes repeatedly while more than two characters remain,
	 * then maps "." and "" to null. For example, '"sales"' becomes sales and 'x' becomes x, while
	 * '' is left as it is because its length is 2.
	 */
	protected final static String trimQuotes(String schemaName) {
		while (schemaName != null
				&& schemaName.length() > 2
				&& ((schemaName.charAt(0) == '\'' && schemaName
						.charAt(schemaName.length() - 1) == '\'') || (schemaName
						.charAt(0) == '"' && schemaName.charAt(schemaName
						.length() - 1) == '"'))) {
			schemaName = schemaName.substring(1, schemaName.length() - 1);
		}
		return ("." .equals(schemaName) || "".equals(schemaName)) ? null
				: schemaName;
	}

	protected int createSchema(boolean isBackForCompatible, String nameseg)
			throws SQLException {

		// Delegates unchanged to createSchemaDir.
		return createSchemaDir(isBackForCompatible, nameseg);
	}

	protected int createSchemaDir(boolean isBackForCompatible, String schemaName)
			throws SQLException {

		String _name = trimQuotes(schemaName);

		// A name that trims to null, such as ".", fails with the invalid-name error below.
		if (_name != null && _name.length() > 0) {
			File f = new File(getConnectionInfo().defaultDir, _name);
			// The new directory's parent must lie under defaultDir as judged by DbFile.isUnder;
			// otherwise the name is reported as invalid.
			if (DbFile.isUnder(getConnectionInfo().defaultDir, DbFile
					.parentOf(f))) {

				if (DbFile.exists(f,getDatabaseType(), getRemoteClient())) {
					// With the flag set, an existing schema is not an error and yields 0.
					if (isBackForCompatible) {
						return 0;
					} else {
						throw SQLState.SQLException("Failed to create schema "
								+ _name + " since it exists.",
								258048);
					}

				} else {
					// Returns 1 when the directory is created, and throws if mkdirs fails.
					if (f.mkdirs()) {

						return 1;
					} else
						throw SQLState.SQLException(
								"Failed to create schema " + _name + ".",
								258048);
				}
			}
		}
		throw SQLState.SQLException("Failed to create schema " + _name
				+ " since it is an invalid schema name.",
				258048);

	}

	protected static final DbFile createDbFile(BaseConnection conn, File base,
			QualifiedName name, boolean checkIfExists, String accountName,
			boolean extraSpaceEnabled) {
		// Builds catalog, schema and table as a relative path under base, skipping null parts; for
		// example, catalog c, no schema and table t give c, a separator, then t.
		String projectName = (name.getCatalog() == null ? ""
				: (name.getCatalog() + File.separatorChar))
				+ (name.getSchema() == null ? "" : (name.getSchema() + File.separatorChar))
				+ name.getTableName();
		DbFile dbFile;
		if (checkIfExists) {
			// When checking existence, a table name with a dot within its last four characters, as
			// in orders.dbf (dot at 6, length 10), opens the file without account or extra space.
			// A name like a.orders (dot at 1, length 8) keeps them.
			int p = name.getTableName().indexOf('.');
			if (p > 0 && p >= name.getTableName().length() - 4)
				dbFile = new DbFile(base, projectName, checkIfExists,
						null, false);
			else
				dbFile = new DbFile(base, projectName, checkIfExists,
						accountName, extraSpaceEnabled);
			 
		} else {
			 dbFile = new DbFile(base, projectName, checkIfExists,
					accountName, extraSpaceEnabled);
		}
		// Attaches the proxy client, which is null for connections without one.
		dbFile.setHandler(conn
				.getRemoteClient());
		return dbFile;
	}

	/**
	 * 得到表对应的文件
	 * 
	 * @param tableName
	 * @return
	 */
	protected abstract DbFile getFileLock(QualifiedName tableName) throws SQLException;

	public void setHoldability(int holdability) throws SQLException {

		// Only the two JDBC holdability constants pass, and the stored value becomes the default
		// for new statements.
		if (holdability != ResultSet.HOLD_CURSORS_OVER_COMMIT
				&& holdability != ResultSet.CLOSE_CURSORS_AT_COMMIT) {
			throw SQLState
					.SQLException(
							"Connection.setHoldability(int holdability) "
									+ "only accept ResultSet.HOLD_CURSORS_OVER_COMMIT",
							139299);
		}
		this.session.resultMode = holdability;
	}

	public int getHoldability() throws SQLException {

		return this.session.resultMode;
	}

	public Savepoint setSavepoint() throws SQLException {

		synchronized (this) {

			SavepointImpl imp = createUnnamedSavepoint();
			// The session's SavepointImpl is wrapped into a Savepoint carrying its id and name.
			return ProtocolUtil.createSavepoint(imp.getId(), imp.getName());
		}

	}

	public Savepoint setSavepoint(String name) throws SQLException {

		synchronized (this) {
			SavepointImpl imp = createNamedSavepoint(name);
			return ProtocolUtil.createSavepoint(imp.getId(), imp.getName());
		}

	}

	/**
	 * Same rules as rollbackToSavepoint, except that a null savepoint is an error rather than a
	 * full rollback, and the name comes from the Savepoint.
	 */
	public void rollback(Savepoint savepoint) throws SQLException {
		if (savepoint == null) {
			throw SQLState.SQLException("savepoint is null", 139299);
		}
		SQLException se = null;
		synchronized (this) {
			checkOpen();
			if (session.autoCommit) {
				throw SQLState.SQLException("connection is autocommit", 139299);
			}
			try {
				session.rollbackTo(savepoint.getSavepointName());
			} catch (SQLException xe) {
				se = xe;
			}
		}

		if (se != null) {
			throw se;
		}
	}

	/**
	 * Mirrors releaseSavepointByName, with the name taken from the Savepoint.
	 */
	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		if (savepoint == null) {
			throw SQLState.SQLException("savepoint is null", 139299);
		}
		SQLException se = null;
		synchronized (this) {
			checkOpen();
			if (session.autoCommit) {
				throw SQLState.SQLException("connection is autocommit", 139299);
			}
			try {
				session.releaseSavepoint(savepoint.getSavepointName());
			} catch (SQLException xe) {
				se = xe;
			}
		}

		if (se != null) {
			throw se;
		}

	}

	public PreparedStatement prepareStatement(String sql,
			int autoGeneratedKeys) throws SQLException {

		// 1 is Statement.RETURN_GENERATED_KEYS; any other value passes null, so no generated
		// values are asked for.
		return prepareStatementWith(sql,
				ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, session.resultMode,
				autoGeneratedKeys == 1 ? Boolean.TRUE : null);
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
			throws SQLException {

		// The column index array is passed on as the generated-values object, as the name array is
		// in the next overload.
		return prepareStatementWith(sql,
				ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, session.resultMode,columnIndexes);
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames)
			throws SQLException {

		return prepareStatementWith(sql,
				ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, session.resultMode,columnNames);
	}

	/**
	 * Accepts the three JDBC scroll types and returns the value unchanged.
	 */
	private static int checkResultSetType(int resultSetType)
			throws SQLException {
		switch (resultSetType) {
		case ResultSet.TYPE_FORWARD_ONLY:
		case ResultSet.TYPE_SCROLL_INSENSITIVE:
		case ResultSet.TYPE_SCROLL_SENSITIVE:
			break;
		default:
			throw SQLState
					.SQLException(
							"Invalid resultSet type: " + resultSetType, 139299);
		}

		return resultSetType;
	}

	/**
	 * Accepts read-only or updatable and returns the value unchanged.
	 */
	private static int checkResultSetConcurrency(int concurrency)
			throws SQLException {
		switch (concurrency) {
		case ResultSet.CONCUR_READ_ONLY:
		case ResultSet.CONCUR_UPDATABLE:
			break;
		default:
			throw SQLState.SQLException("Invalid resultSet concurrency: "
					+ concurrency, 139299);
		}
		return concurrency;
	}

	public static File resolveDatabaseFile(String databaseName,
			int databaseType, FileProxyClient client2)
			throws SQLException {

		File file = null;
		// A null or empty name returns null without any check.
		if (databaseName != null && databaseName.length() > 0) {

			file = new File(databaseName);
			// DbFile.getType gives -1 for a missing path and 1 for something that is not a
			// database; any other code is accepted.
			switch (DbFile.getType(file, databaseType, client2)) {
			case -1:
				throw SQLState.SQLException(databaseName
						+ " doesn't exist!", 188416);
			case 1:
				throw SQLState.SQLException(databaseName
						+ " isn't a database!", 188416);
			default:
				try {
					// If canonicalization fails, the file is kept as given.
					file = file.getCanonicalFile();
				} catch (Exception ioe) {
				}
				break;

			}

		}
		return file;
	}

	/**
	 * A null or empty pattern matches every name; otherwise both sides are upper-cased, so
	 * matching ignores case.
	 */
	protected static boolean namesMatch(String name, String patternString) {
		if (patternString == null || patternString.length() == 0) {
			return true;
		} else {
			name = name.toUpperCase();
			patternString = patternString.toUpperCase();
			return TextUtil.matchesPattern(name, patternString);
		}
	}

	protected final static void fillColumnInfo(int x, ObjectList reply,
			BaseConnection connection, DbFile mxLCFile, String TABLE_CAT,
			String TABLE_SCHEM, String TABLE_NAME, String COLUMN_NAME)
			throws SQLException {
		mxLCFile.setHandler(connection
				.getRemoteClient());
		// Opens a standalone cursor with no session, order 6, TRANSACTION_NONE and no update. It
		// is disposed in finally even if adding the column info fails.
		AbstractRowSet cursor = connection.openCursorFor(null, mxLCFile,
				new QualifiedName(TABLE_NAME), 6,
				TRANSACTION_NONE, true, false);
		try {
			AbstractRowSet.addColumnInfo(x, reply, cursor,
					TABLE_CAT, TABLE_SCHEM, COLUMN_NAME);
		} finally {
			cursor.dispose(-1);
			cursor = null;
		}
	}

	protected final static ObjectList getTableIndexInfo(int type,
			boolean ordered, BaseConnection conn, DbFile file, String catalog,
			String schem, String tablename1) throws SQLException {
		file.setHandler(conn.getRemoteClient());
		// A file not present for this database type yields an empty list rather than an error.
		if (!DbFile.isFileIn(file, conn.getDatabaseType())) {
			return new ObjectList();
		}
		AbstractRowSet cursor = conn.openCursorFor(null, file,
				new QualifiedName(tablename1), 6,
				TRANSACTION_NONE, true, true);
		ObjectList result;
		try {
			
			// Only kinds 3 and 4 are supported; any other kind throws, and the cursor is still
			// disposed.
			switch(type){
			case 3:
			case 4:{
				result=cursor.newRowIdResult(type, ordered, conn.getDatabaseName());
				AbstractRowSet.addRowIdInfo(type, result, tablename1);
			}
				break;
			
			default:
				throw SQLState.SQLException("Internal Error in getTableIndexInfo: "+type,270337);
			
			}
		} finally {
			cursor.dispose(-1);
			cursor = null;
		}
		return result;

	}
}
