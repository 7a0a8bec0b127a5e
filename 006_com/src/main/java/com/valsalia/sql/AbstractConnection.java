package com.valsalia.sql;

import com.dorlafen.convert.ValueConverter;
import com.dorlafen.global.ByteArrayUtil;
import com.dorlafen.global.ByteBuffer;
import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.JsonBase;
import com.dorlafen.global.DefaultKeyHolder;
import com.dorlafen.global.Equality;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.IntList;
import com.dorlafen.global.IntObjectMap;
import com.dorlafen.global.KeyWrapper;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectHashtable;
import com.dorlafen.global.RandomSource;
import com.dorlafen.global.TextCodec;
import com.dorlafen.global.TimerQueue;
import com.dorlafen.msg.EventHandler;
import com.valsalia.concurrent.AbstractStore;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.DatabaseFile;
import com.valsalia.concurrent.LocalFile;
import com.valsalia.concurrent.ScheduledTask;
import com.valsalia.concurrent.StorageFile;
import com.valsalia.concurrent.StoreFactory;
import com.valsalia.data.Parameter;
import com.valsalia.data.PropertyAccessor;
import com.valsalia.data.RowSource;
import com.valsalia.data.RowUtil;
import com.valsalia.global.DriverInfo;
import com.valsalia.sql.common.BaseConnection;
import com.valsalia.sql.common.BaseResultSet;
import com.valsalia.sql.common.CachedResultSet;
import com.valsalia.sql.common.Column;

import java.io.InputStream;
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
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public abstract class AbstractConnection extends BaseConnection implements
		Connection {

	/**
	 * Usage counters per driver type, checked against the evaluation limits
	 */
	private static int[] callDepths = new int[DriverInfo.driverNames.length];

	/**
	 * INFORMATION_PARSER handler
	 */
	private static final String informationParserSchema = "INFORMATION_PARSER";

	/**
	 * INFORMATION_SCHEMA handler
	 */
	private static final String informationSchemaName = "INFORMATION_SCHEMA";

	/**
	 * The execution state of this connection
	 */
	protected Transaction sessionState;

	/**
	 * client information changed in this connection
	 */
	private FormatSettings clientInfo = new FormatSettings();

	/**
	 * the common sql text parser for this connection, protected by a
	 * synchronized block
	 */
	private SelectParser sqlParser;
	/**
	 * <code>java.sql.DatabaseMetadata</code> impl for this connection
	 */
	private transient DatabaseMetaData metaData = null;
	/**
	 * the warning for this connection
	 */
	private SQLWarning warnings = null;
	/**
	 * the mutex instance for accessing the warning queue
	 */
	private Object warningLock = new Object();

	/**
	 * <code>java.sql.Connection</code> type map
	 */
	private Map typeMap = null;
	/**
	 * the timer object to monitor prepared statements timeout
	 */
	private transient TimerQueue timerQueue = null;
	/**
	 * the table holding all cached statements
	 */
	private ObjectHashtable resultCache = new ObjectHashtable();
	/**
	 * the table holding the view definitions per catalog
	 */
	private ObjectHashtable viewCache = new ObjectHashtable(16, true);
	/**
	 * the view file suffix
	 */
	private static final String viewFileSuffix = "vws";
	/**
	 * the view file name used when the catalog is a directory
	 */
	private static final String viewDirectoryName = "hdbview";

	/**
	 * the table cache
	 */
	private ObjectHashtable tableCache = new ObjectHashtable();

	protected static final int fetchMode = 1;
	/**
	 * current active database path
	 */
	private String configPath;

	/**
	 * column headers for the connection information list
	 */
	public static String[] connectionInfoHeaders = { "Conn URL", "Status",
			"Conn Time", "Conn ID", "Thread ID", "HOST", "PORT" };

	public ConnectionConfig getConfig() {
		return (ConnectionConfig) config;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		try {
			return config.fullUrl;
		} catch (NullPointerException x) {
			return "";
		}
	}

	/**
	 * get all related statements and their grouped tables
	 * 
	 * @param groups
	 *            TableStatementOwner list
	 */
	public void collectInto(Vector groups) {
		// Statements are grouped by the identity of their session table. Statements whose table
		// can't be obtained are left out.
		synchronized (children) {
			for (int i = 0; i < children.size(); i++) {
				AbstractStatement stmt = (AbstractStatement) children
						.elementAt(i);
				if (stmt == null)
					continue;
				AbstractTable cursor;
				try {
					cursor = stmt.getSession();
				} catch (SQLException e) {
					continue;
				}
				TableStatementOwner wrapper = null;
				for (int j = 0; j < groups.size(); j++) {
					TableStatementOwner elem = (TableStatementOwner) groups
							.elementAt(j);
					if (cursor == elem.owner) {
						wrapper = elem;
					}
				}
				// A table seen for the first time starts a new group at the end of the list.
				if (wrapper == null) {
					wrapper = new TableStatementOwner(cursor);
					groups.addElement(wrapper);
				}
				wrapper.openResults.addElement(stmt);
			}
		}
	}

	/**
	 * opens a table which must be updatable
	 * 
	 * @param purpose
	 * @param props
	 * @param level
	 * @param rowIdMode
	 * @param gettingFile
	 * @return the updatable table
	 * @throws SQLException
	 *             if the opened table is read only
	 */
	public com.valsalia.sql.BaseResultSet getUpdatableTable(int purpose,
			ConnectionProperties props, int level, int rowIdMode,
			boolean gettingFile) throws SQLException {
		AbstractExpression result = openTable(purpose, props, level, rowIdMode,
				gettingFile);
		if (result instanceof com.valsalia.sql.BaseResultSet)
			return (com.valsalia.sql.BaseResultSet) result;
		// A read-only result is released before the error, so it isn't left open.
		ColumnKeys.closeQuietly(result, getConfig().lockTimeout);
		throw ErrorFactory.create("Got an readonly table but wish to get an updatable table "
				+ props.getTableName(), 147456);
	}

	/**
	 * Opens a table; inside a transaction the opened table is kept by the
	 * session for later use
	 * 
	 * @param purpose
	 *            command type of the request
	 * @param props
	 *            file path
	 * @param lockLevel
	 *            lock level
	 * @param rowIdMode
	 *            rowid mode
	 * @return the opened table
	 */
	protected AbstractExpression openTable(int purpose,
			ConnectionProperties props, int lockLevel, int rowIdMode,
			boolean over) throws SQLException {
		// While a service holds the connection, tables are always opened with rowIdMode 1, whatever the
		// caller asked for.
		if (getService() != null) {
			rowIdMode = 1;
		}

		// information_schema
		if (informationSchemaName
				.equalsIgnoreCase(props.getSchemaName())) {
			// INFORMATION_SCHEMA names that the handler doesn't recognise return null and fall
			// through to the normal file lookup.
			InformationSchemaTable cursor = InformationSchemaTable
					.forConnection(this, props);
			if (cursor != null)
				return cursor;
		}
		if (informationParserSchema.equalsIgnoreCase(props.getSchemaName())
				&& "SQL".equalsIgnoreCase(props.getTableName())) {
			return new InformationParserResult(this, props.getTableName(), getConfig());
		}

		DatabaseFile f = getCachedTable(props);
		// Resulting cursor
		AbstractExpression result;
		// With no transaction isolation and a negative timeout, each call opens a new table that
		// the session doesn't keep.
		if (sessionState.isolationLevel == Connection.TRANSACTION_NONE
				&& getConfig().lockTimeout < 0) {
			result = openSessionTable(sessionState, f, props, lockLevel,
					rowIdMode, over);
			if (result instanceof com.valsalia.sql.BaseResultSet) {
				handleEvent(300, ((com.valsalia.sql.BaseResultSet) result).statement);
			}
		} else {
			// Current statement cache
			AbstractStatement state = this.sessionState.findCursor(props, f);
			// The session doesn't hold this table yet, so a new one is opened.
			if (state == null) {
				result = openSessionTable(sessionState, f, props, lockLevel,
						rowIdMode, over);
				if (result instanceof com.valsalia.sql.BaseResultSet) {
					com.valsalia.sql.BaseResultSet r = ((com.valsalia.sql.BaseResultSet) result);
					handleEvent(300, r.statement);
					// In manual-commit mode the opened statement is registered with the session
					// only for purposes 64, 66, 67 and 68, and for 65 when the timeout is
					// non-negative. Any other purpose returns the table unregistered.
					if (!sessionState.autoCommit) {
						switch (purpose) {
						case 64:
						case 66:
						case 67:
						case 68:
							break;
						case 65:
							if (getConfig().lockTimeout < 0)
								return result;
							break;
						default:
							return result;
						}
						// The open count is raised before the session keeps the statement, so the
						// session's reference is counted.
						r.statement.incrementOpenCount();
						sessionState.addCursor(r.statement);
					}
				}
			} else {
				// Reuses the statement the session already keeps for this table.
				result = openStatementTable(state, props.getStatementName(),
						lockLevel, rowIdMode, over);
			}
		}
		return result;
	}

	/**
	 * Create the underlying table based on the transaction isolation level
	 * 
	 * @param session
	 * @param fileName
	 * @param props
	 * @param fetchMode
	 * @param config
	 * @return
	 */
	public static ResultSetCursor createTable(Transaction session,
			String fileName, ConnectionProperties props, int fetchMode,
			ConnectionConfig config) {
		// A null session counts as TRANSACTION_NONE. READ_UNCOMMITTED and NONE share the default
		// cursor.
		int isolationLevel = (session == null) ? Connection.TRANSACTION_NONE
				: session.isolationLevel;
		switch (isolationLevel) {
		case Connection.TRANSACTION_READ_COMMITTED:
			return new ScrollableResultSet(session, fileName, props, fetchMode,
					config);
		case Connection.TRANSACTION_REPEATABLE_READ:
		case Connection.TRANSACTION_SERIALIZABLE:
			return new FilteredQuery(session, fileName, props, fetchMode,
					config);
		default:
			return new ResultSetCursor(session, fileName, props, fetchMode,
					config);
		}
	}

	/**
	 * Create the indexed storage according to the transaction isolation level
	 * 
	 * @param session
	 * @param file
	 * @param props
	 * @param fetchMode
	 * @param config
	 * @return
	 */
	public static CachedTable createIndexTable(Transaction session,
			String file, ConnectionProperties props, int fetchMode,
			ConnectionConfig config) {
		// Same isolation mapping as createTable. A null session counts as TRANSACTION_NONE.
		int isolationLevel = (session == null) ? Connection.TRANSACTION_NONE
				: session.isolationLevel;
		switch (isolationLevel) {
		case Connection.TRANSACTION_READ_COMMITTED:
			return new OverlayRecordCursor(session, file, props, fetchMode, config);
		case Connection.TRANSACTION_REPEATABLE_READ:
		case Connection.TRANSACTION_SERIALIZABLE:
			return new FilteredRowSource(session, file, props, fetchMode,
					config);
		default:
			return new CachedTable(session, file, props, fetchMode, config);
		}
	}

	/**
	 * Create the storage according to the transaction isolation level
	 * 
	 * @param session
	 * @param fileView
	 * @param props
	 * @param fetchMode
	 * @param config
	 * @return
	 */
	public static ResultSetLoader createRowTable(Transaction session,
			String fileView, ConnectionProperties props, int fetchMode,
			ConnectionConfig config) {
		// Same isolation mapping as createTable. A null session counts as TRANSACTION_NONE.
		int isolationLevel = (session == null) ? Connection.TRANSACTION_NONE
				: session.isolationLevel;
		switch (isolationLevel) {
		case Connection.TRANSACTION_READ_COMMITTED:
			return new BufferedRowSet(session, fileView, props, fetchMode,
					config);
		case Connection.TRANSACTION_REPEATABLE_READ:
		case Connection.TRANSACTION_SERIALIZABLE:
			return new StatementListener(session, fileView, props, fetchMode,
					config);
		default:
			return new ResultSetLoader(session, fileView, props, fetchMode,
					config);
		}
	}

	/**
	 * Opens a table for the given session
	 * 
	 * @param session
	 * 			connection transaction 
	 * @param f
	 * 			table file
	 * @param props
	 * 			table path
	 * @param lockLevel
	 * 			lock level
	 * @param rowIdMode
	 * 			rowid mode
	 * @param support
	 * 			operation way 
	 * @return the opened table
	 * @throws SQLException
	 */
	protected abstract AbstractExpression openSessionTable(
			Transaction session, DatabaseFile f, ConnectionProperties props,
			int lockLevel, int rowIdMode, boolean support) throws SQLException;

	/**
	 * Opens a table which has been kept by a statement of the session
	 * 
	 * @param stmt
	 *            statement
	 * @param catalog
	 *            statement name
	 * @param support
	 *            operation way
	 * @return the opened table
	 * @throws SQLException
	 */
	protected abstract com.valsalia.sql.BaseResultSet openStatementTable(AbstractStatement stmt,
			String catalog, int lockLevel, int rowIdMode, boolean support)
			throws SQLException;

	/**
	 * stores a variable in the session
	 * 
	 * @param env
	 *            the variable
	 */
	protected void dropVariable(Variable env) throws SQLException {
		// The variable is cached in the session first, then the notification hook runs.
		sessionState.putInCache(env);
		onVariableRemoved(env);
	}

	/**
	 * find an assigned variable
	 * 
	 * @param path
	 *            variable name
	 * @return <code>Variable</code>
	 */
	protected Variable findVariable(KeyWrapper path) {
		return sessionState
				.findCached(path);
	}

	/**
	 * called after the specified variable is stored or changed
	 * 
	 * @param env
	 *            the variable
	 */
	protected void onVariableRemoved(Variable env)
			throws SQLException {
	}

	/**
	 * obtaining an assigned variable value
	 * 
	 * @param path
	 *            dot named variable name
	 * @return value picker
	 */
	protected Object getVariableValue(KeyWrapper path) throws SQLException {
		Variable env = findVariable(path);
		// A dotted name with no exact match is read through its first segment. Each later segment
		// selects a member, and the result is null when a step isn't composite.
		if (env == null && path.getComponentCount() > 1) {
			env = findVariable(new KeyWrapper(path.getComponentString(0)));
			if (env == null)
				return null;
			Object co = env.getValue(getConfig().flags, config.charSet);
			if (co instanceof JsonBase) {
				for (int i = 1; i < path.getComponentCount() && co instanceof JsonBase; i++) {
					co = RowUtil.evaluate(
							1101, (JsonBase) co,
							path.getComponent(i), getConfig().flags, config.charSet);
					if (i == path.getComponentCount() - 1)
						return co;
				}
			}
			return null;
		}
		// A direct match returns the variable object itself, not its evaluated value.
		return env;
	}

	/**
	 * assign the specified value to some variable
	 * 
	 * @param path
	 *            dot named variable name
	 * @param value
	 *            the value to be assigned
	 * @param sqlType
	 *            variable type
	 */
	protected void setVariableValue(KeyWrapper path, Object value, int sqlType,
			String encoding) throws SQLException {
		Variable env = findVariable(path);
		// A dotted name with no exact match assigns into the composite value of its first segment.
		// Any other miss is an error.
		if (env == null) {
			if (path.getComponentCount() > 1) {
				env = findVariable(new KeyWrapper(path.getComponentString(0)));
				if (env != null) {
					Object co = env
							.getValue(getConfig().flags, config.charSet);
					if (co instanceof JsonBase) {
						String[] names = new String[path.getComponentCount() - 1];
						for (int i = 1; i < path.getComponentCount(); i++)
							names[i - 1] = (String) path.getComponent(i);
						Object result = PropertyAccessor
								.assign(co, value, names, 0, true,
										getConfig().flags, config.charSet);
						// NOT_FOUND means no member matched. A result other than the assigned
						// value replaces the variable's whole value.
						if (result == DefaultKeyHolder.NOT_FOUND) {
							throw ErrorFactory.create("Can't set property for "
									+ " variable: " + env + " in connection "
									+ getId(), 213250);
						} else if (result != value) {
							env.setValue(result);
						}
						onVariableRemoved(env);
						return;
					}
				}
			}
			throw ErrorFactory.create("Can't find variable: " + path
					+ " in connection " + getId(), 213250);
		}
		// A direct assignment converts the new value starting from the variable's current value
		// and type.
		env.setValue(ValueConverter.convert(env.getValue(), value,
				sqlType, encoding));
		onVariableRemoved(env);
	}

	/**
	 * client information changed in this connection
	 */
	public FormatSettings getFormatSettings() {
		return clientInfo;
	}

	protected AbstractConnection(ConnectionConfig config, EventHandler handler)
			throws SQLException {
		super(config, handler);
		sessionState = new Transaction(this);
		// Strong references with a 4096 buffer raise the shared config to at least 300000 for
		// cacheSize and 30000 ms for timeout.
		if (config.strongRefs && config.bufferSize == 4096) {
			if (config.cacheSize < 300000) {
				config.cacheSize = 300000;
			}
			if (config.lockTimeout < 30000) {
				config.lockTimeout = 30 * 1000;
			}
		}
		// Create default parsers
		sqlParser = new SelectParser(this);
		// dbType 10 limits the parser's nesting depth to 5.
		if (config.connectionId == 10) {
			sqlParser.context.maxDepth = 5;
		}
		if (config.properties != null) {
			clientInfo.load(config.properties);
		}
	}

	public void refreshTimeout() throws SQLException {
		if (getConfig().rootFile instanceof LocalFile && getConfig().rootFile.exists()) {
		}
		touch();
	}

	/**
	 * Creates a <code>CallableStatement</code> object for calling database
	 * stored procedures. The <code>CallableStatement</code> object provides
	 * methods for setting up its <code>IN</code> and <code>OUT</code>
	 * parameters and methods for executing the call to a stored procedure.
	 * <P>
	 * Result sets created using the returned <code>CallableStatement</code>
	 * object will by default be type <code>TYPE_FORWARD_ONLY</code> and have
	 * a concurrency level of <code>CONCUR_READ_ONLY</code>.
	 * 
	 * @param sql
	 *            an SQL statement that may contain one or more '?' parameter
	 *            placeholders. Typically this statement is a JDBC function call
	 *            escape string.
	 * @return a new default <code>CallableStatement</code> object containing
	 *         the pre-compiled SQL statement
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public CallableStatement prepareCall(String sql) throws SQLException {
		return prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY);
	}

	/**
	 * Creates a <code>CallableStatement</code> object that will generate
	 * <code>ResultSet</code> objects with the given type and concurrency.
	 * 
	 * @param sql
	 *            a <code>String</code> object that is the SQL statement to be
	 *            sent to the database; may contain one or more '?' IN parameters
	 * @param resultSetType
	 *            a result set type; one of <code>ResultSet.TYPE_FORWARD_ONLY</code>,
	 *            <code>ResultSet.TYPE_SCROLL_INSENSITIVE</code>, or <code>ResultSet.TYPE_SCROLL_SENSITIVE</code>
	 * @param resultSetConcurrency
	 *            a concurrency type; one of <code>ResultSet.CONCUR_READ_ONLY</code>
	 *            or <code>ResultSet.CONCUR_UPDATABLE</code>
	 * @return a new <code>CallableStatement</code> object containing the
	 *         pre-compiled SQL statement
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public CallableStatement prepareCall(String sql, int resultSetType,
			int resultSetConcurrency) throws SQLException {
		return prepareCall(sql, resultSetType, resultSetConcurrency,
				sessionState.cursorMode);
	}

	/**
	 * Creates a <code>CallableStatement</code> object that will generate
	 * <code>ResultSet</code> objects with the given type, concurrency and
	 * holdability.
	 * 
	 * @param sql
	 *            a <code>String</code> object that is the SQL statement to be
	 *            sent to the database; may contain one or more '?' IN parameters
	 * @param resultSetType
	 *            one of the <code>ResultSet</code> type constants
	 * @param resultSetConcurrency
	 *            one of the <code>ResultSet</code> concurrency constants
	 * @param resultSetHoldability
	 *            one of the <code>ResultSet</code> holdability constants
	 * @return a new <code>CallableStatement</code> object, containing the
	 *         pre-compiled SQL statement
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public CallableStatement prepareCall(String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		checkOpen();
		ProcedureCallStatement statement = new ProcedureCallStatement(this,
				sql, resultSetType, resultSetConcurrency, resultSetHoldability);
		addStatement(statement);
		return statement;
	}

	/**
	 * Returns the given SQL statement unchanged.
	 * 
	 * @param sql
	 *            an SQL statement
	 * @return the same statement
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public String nativeSQL(String sql) throws SQLException {
		return sql;
	}

	/**
	 * Sets this connection's auto-commit mode to the given state. If the mode
	 * changes, the current transaction is committed first.
	 * 
	 * @param autoCommit
	 *            true enables auto-commit; false disables it
	 * @exception SQLException
	 *                if a database access error occurs
	 * @see #getAutoCommit
	 */
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		synchronized (this) {
			checkOpen();
			if (sessionState.autoCommit == autoCommit) {
				return;
			}
			// The pending transaction is committed before the mode changes.
			commit();
			sessionState.autoCommit = autoCommit;
			// a manual transaction needs an isolation level
			if (!autoCommit && sessionState.isolationLevel == Connection.TRANSACTION_NONE) {
				applyIsolationLevel(Connection.TRANSACTION_READ_UNCOMMITTED);
			}
		}
	}

	/**
	 * Retrieves the current auto-commit mode for this <code>Connection</code>
	 * object.
	 * 
	 * @return the current state of this <code>Connection</code> object's
	 *         auto-commit mode
	 * @exception SQLException
	 *                if a database access error occurs
	 * @see #setAutoCommit
	 */
	public boolean getAutoCommit() throws SQLException {
		synchronized (this) {
			checkOpen();
			return sessionState.autoCommit;
		}
	}

	/**
	 * Makes all changes made since the previous commit/rollback permanent and
	 * releases any database locks currently held by this <code>Connection</code>
	 * object.
	 * 
	 * @exception SQLException
	 *                if a database access error occurs
	 * @see #setAutoCommit
	 */
	public void commit() throws SQLException {
		JdbcStatement wrapper;
		SQLException s = null;
		// The session is committed under the connection lock. Result sets are then closed under
		// the statement-list lock only.
		synchronized (this) {
			checkOpen();
			try {
				sessionState.commit();
			} catch (SQLException x) {
				s = x;
			}
		}
		synchronized (statementRefs) {
			for (int i = statementRefs.size() - 1; i >= 0; --i) {
				// The entries are strong references or WeakReferences, depending on
				// config.strongRefs. Cleared references are skipped.
				if (getConfig().strongRefs) {
					wrapper = (JdbcStatement) statementRefs.get(i);
				} else {
					wrapper = (JdbcStatement) ((WeakReference) statementRefs
							.get(i)).get();
				}
				if (wrapper != null) {
					try {
						wrapper.closeResultsOnCommit();
					} catch (SQLException x) {
						// Exceptions are chained newest first, and the commit failure ends up at
						// the end of the chain.
						if (s != null) {
							x.setNextException(s);
						}
						s = x;
					}
				}
			}
			clearWarnings();
		}
		if (s != null) {
			throw s;
		}
	}

	/**
	 * Undoes all changes made in the current transaction and releases any
	 * database locks currently held by this <code>Connection</code> object.
	 * 
	 * @exception SQLException
	 *                if a database access error occurs
	 * @see #setAutoCommit
	 */
	public void rollback() throws SQLException {
		SQLException s = null;
		synchronized (this) {
			checkOpen();
			try {
				sessionState.rollback();
			} catch (SQLException x) {
				s = x;
			}
		}
		if (s != null) {
			throw s;
		}
	}

	/**
	 * Undoes all changes made after the named savepoint was set; a null name
	 * rolls back the whole transaction.
	 * 
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	protected void rollbackTo(String savepoint) throws SQLException {
		// A null name rolls back the whole transaction. An empty name is an error.
		if (savepoint == null) {
			// rollback to transaction
			rollback();
			return;
		}
		if (savepoint.length() == 0)
			throw ErrorFactory.create("savepoint name is null",
					270337);
		SQLException s = null;
		synchronized (this) {
			checkOpen();
			// Savepoints exist only in manual-commit mode.
			if (sessionState.autoCommit) {
				throw ErrorFactory.create("connection is autocommit",
						139299);
			}
			// The session's error is thrown after the connection lock is released.
			try {
				sessionState.rollbackToSavepoint(savepoint);
			} catch (SQLException x) {
				s = x;
			}
		}
		if (s != null) {
			throw s;
		}
	}

	/** Releases the named savepoint */
	protected void releaseTo(String savepoint) throws SQLException {
		if (savepoint == null || savepoint.length() == 0) {
			throw ErrorFactory.create("savepoint name is null",
					270337);
		}
		SQLException s = null;
		synchronized (this) {
			checkOpen();
			if (sessionState.autoCommit) {
				throw ErrorFactory.create("connection is autocommit",
						139299);
			}
			try {
				sessionState.releaseSavepoint(savepoint);
			} catch (SQLException x) {
				s = x;
			}
		}
		if (s != null) {
			throw s;
		}
	}

	/**
	 * set an unnamed Savepoint
	 * 
	 * @return the new Savepoint object
	 * @throws SQLException
	 *             if a database access error occurs or connection is
	 *             auto-commit
	 */
	protected SavepointInfo newSavepoint() throws SQLException {
		synchronized (this) {
			checkOpen();
			if (sessionState.autoCommit) {
				throw ErrorFactory.create("connection is autocommit",
						139299);
			}
			// A null name asks the session for an unnamed savepoint.
			return sessionState.setSavepoint(null);
		}
	}

	/**
	 * Sets the given name to a new Savepoint object in the current transaction,
	 * and returns the new Savepoint object
	 * 
	 * @param name
	 *            the name of the savepoint
	 * @return the new Savepoint object
	 * @throws SQLException
	 *             if a database access error occurs or connection is auto-commit
	 */
	protected SavepointInfo newNamedSavepoint(String name) throws SQLException {
		if (name == null || name.length() == 0)
			throw ErrorFactory.create("savepoint name is null",
					270337);
		synchronized (this) {
			checkOpen();
			if (sessionState.autoCommit) {
				throw ErrorFactory.create("connection is autocommit",
						139299);
			}
			return sessionState.setSavepoint(name);
		}
	}

	/**
	 * Releases this <code>Connection</code> object's database and JDBC
	 * resources immediately instead of waiting for them to be automatically
	 * released. The current transaction is rolled back.
	 * 
	 * <P>
	 * Calling the method <code>close</code> on a <code>Connection</code>
	 * object that is already closed is a no-op.
	 * 
	 * @exception SQLException
	 *                SQLException if a database access error occurs
	 */
	public void close() throws SQLException {
		// Checked once without the lock and again inside it, so only one caller runs the close.
		if (closed)
			return;
		synchronized (this) {
			if (closed)
				return;
			// Inactivates this connection's statements
			closed = true;
			// Resource clearance
			flushCachedStatements();
			SQLException s = null;
			try {
				// Rollback errors are kept, and session resources are released in finally even
				// when rollback fails.
				sessionState.rollback();
			} catch (SQLException e) {
				s = e;
			} finally {
				sessionState.releaseResources();
			}
			// Clears statements
			try {
				synchronized (statementRefs) {
					int i = statementRefs.size() - 1;
					while (i >= 0) {
						Statement statement;
						if (getConfig().strongRefs) {
							statement = (Statement) statementRefs.get(i);
						} else {
							statement = (Statement) ((WeakReference) statementRefs
									.get(i)).get();
						}
						// Entries are removed from the end. The size is read again after each
						// close, so the loop also copes with a list changed by the close call.
						statementRefs.remove(i);
						if (statement != null) {
							try {
								statement.close();
							} catch (SQLException x) {
								// Each later exception links the earlier one as its next, so the
								// last failure is thrown first.
								if (s != null) {
									x.setNextException(s);
								}
								s = x;
							}
						}
						i = statementRefs.size() - 1;
					}
				}
			} finally {
				clearWarnings();
				metaData = null;
				if (parent != null) {
					// Event 201 is fired even when closing failed.
					parent.handleEvent(201, this);
				}
				if (s != null) {
					throw s;
				}
			}
		}
	}

	protected void finalize() {
		try {
			close();
		} catch (SQLException x) {
			// ignore this; if we can't close then there's nothing that
			// we can do about it anyway
		}
		statementRefs = null;
		config = null;
		sessionState = null;
	}

	/**
	 * Retrieves whether this <code>Connection</code> object has been closed.
	 * 
	 * @return <code>true</code> if this <code>Connection</code> object is
	 *         closed; <code>false</code> if it is still open
	 */
	public boolean isClosed() {
		return closed;
	}

	/**
	 * Retrieves a <code>DatabaseMetaData</code> object that contains metadata
	 * about the database to which this <code>Connection</code> object
	 * represents a connection.
	 * 
	 * @return a <code>DatabaseMetaData</code> object for this <code>Connection</code>
	 *         object
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public DatabaseMetaData getMetaData() throws SQLException {
		checkOpen();
		// The metadata object is created on first use and dropped again by close.
		if (metaData == null) {
			metaData = new HxttDatabaseMetaData(this, config.charSet);
		}
		return metaData;
	}

	/**
	 * Puts this connection in read-only mode as a hint to the driver to enable
	 * database optimizations.
	 * 
	 * @param readOnly
	 *            <code>true</code> enables read-only mode; <code>false</code>
	 *            disables it
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public void setReadOnly(boolean readOnly) throws SQLException {
		synchronized (this) {
			checkOpen();
			sessionState.readOnly = readOnly;
		}
	}

	/**
	 * Retrieves whether this <code>Connection</code> object is in read-only
	 * mode.
	 * 
	 * @return <code>true</code> if this <code>Connection</code> object is
	 *         read-only; <code>false</code> otherwise
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public boolean isReadOnly() throws SQLException {
		synchronized (this) {
			checkOpen();
			return sessionState.readOnly;
		}
	}

	/**
	 * Sets the given catalog name in order to select a subspace of this
	 * <code>Connection</code> object's database in which to work.
	 * 
	 * @param catalog
	 *            the name of a catalog in which to work
	 * @exception SQLException
	 *                if a database access error occurs
	 * @see #getCatalog
	 */
	public void setCatalog(String catalog) throws SQLException {
		checkOpen();
		// The name is stored normalised: quotes stripped and default names turned into
		// "_CURRENT_".
		getConfig().catalog = getCatalogName(catalog);
	}

	/**
	 * Returns the <code>Connection</code> object's current catalog name.
	 * 
	 * @return the current catalog name or null if there is none
	 * @exception SQLException
	 *                if a database access error occurs
	 * @see #setCatalog
	 */
	public String getCatalog() throws SQLException {
		checkOpen();
		return getConfig().catalog;
	}

	/**
	 * Attempts to change the transaction isolation level for this <code>Connection</code>
	 * object to the one given. The current transaction is committed first.
	 * 
	 * @param level
	 *            one of the following <code>Connection</code> constants:
	 *            <code>Connection.TRANSACTION_READ_UNCOMMITTED</code>, <code>Connection.TRANSACTION_READ_COMMITTED</code>,
	 *            <code>Connection.TRANSACTION_REPEATABLE_READ</code>,
	 *            <code>Connection.TRANSACTION_SERIALIZABLE</code>, or
	 *            <code>Connection.TRANSACTION_NONE</code>
	 * @exception SQLException
	 *                if a database access error occurs or the given parameter is
	 *                not one of the <code>Connection</code> constants
	 * @see DatabaseMetaData#supportsTransactionIsolationLevel
	 * @see #getTransactionIsolation
	 */
	public void setTransactionIsolation(final int level) throws SQLException {
		synchronized (this) {
			checkOpen();
			// The pending transaction is committed before the level is checked, so a rejected
			// level still commits.
			commit();
			if (level != Connection.TRANSACTION_READ_UNCOMMITTED
					&& level != Connection.TRANSACTION_READ_COMMITTED
					&& level != Connection.TRANSACTION_REPEATABLE_READ
					&& level != Connection.TRANSACTION_SERIALIZABLE
					&& level != Connection.TRANSACTION_NONE) {
				throw ErrorFactory.create(
								"Connection.setTransactionIsolation(int level) only accept "
										+ "Connection.TRANSACTION_READ_UNCOMMITTED, "
										+ "Connection.TRANSACTION_READ_COMMITTED, "
										+ "Connection.TRANSACTION_REPEATABLE_READ, "
										+ "Connection.TRANSACTION_SERIALIZABLE, "
										+ "or Connection.TRANSACTION_NONE",
								139299);
			}
			applyIsolationLevel(level);
		}
	}

	protected void applyIsolationLevel(final int level) throws SQLException {
		// Changing the level commits the session. TRANSACTION_NONE also forces auto-commit on.
		if (sessionState.isolationLevel != level) {
			sessionState.commit();
			sessionState.isolationLevel = level;
		}
		/* No isolation level implies auto commit */
		if(level == Connection.TRANSACTION_NONE)
			sessionState.autoCommit = true;
	}
	
	/**
	 * Retrieves this <code>Connection</code> object's current transaction
	 * isolation level.
	 * 
	 * @return the current transaction isolation level
	 * @exception SQLException
	 *                if a database access error occurs
	 * @see #setTransactionIsolation
	 */
	public int getTransactionIsolation() throws SQLException {
		synchronized (this) {
			checkOpen();
			return sessionState.isolationLevel;
		}
	}

	/**
	 * Adds a SQLWarning to this connection.
	 * 
	 * @param newWarn the SQLWarning to be added.
	 */
	public void addWarning(SQLWarning newWarn) {
		synchronized (warningLock) {
			// Add the warning to the queue
			if (warnings == null) {
				warnings = newWarn;
			} else {
				// setNextWarning appends to the end of the chain, so warnings keep their arrival
				// order.
				warnings.setNextWarning(newWarn);
			}

		}
	}

	/** Retrieves the first warning available.
	 * 
	 * @return the first warning available for this connection.
	 */
	public SQLWarning getWarnings() throws SQLException {
		// Reading warnings needs an open connection, while clearing them doesn't.
		checkOpen();
		synchronized (warningLock) {
			return warnings;
		}
	}

	/** Clears all warnings. */
	public void clearWarnings() throws SQLException {
		synchronized (warningLock) {
			warnings = null;
		}
	}

	protected int getMaxColumnNameLength() {
		return DriverInfo.versionTable[getVersionIndex()][0];
	}

	protected int getMaxTableNameLength() {
		return DriverInfo.versionTable[getVersionIndex()][1];
	}

	protected int getMaxUserNameLength() {
		return DriverInfo.versionTable[getVersionIndex()][0];
	}

	protected int getMaxIndexNameLength() {
		return DriverInfo.versionTable[getVersionIndex()][1];
	}

	/** Gets the index of the driver in the version table. */
	protected int getVersionIndex() {
		int index = config.connectionId;
		// dbType 0 and 1 both map to row 0. Otherwise the index is dbType minus one, so dbType 5
		// uses row 4.
		if (index > 0)
			--index;
		return index;
	}

	/** Gets the string identifying the driver. */
	protected String getDriverVersionString() {
		int version = getVersionIndex();
		return "HXTT " + DriverInfo.driverNames[version][0]
				+ " JDBC Driver -- A Type 4 JDBC" + "3.0"
				+ " driver for " + DriverInfo.driverNames[version][3];
	}

	/**
	 * @return the operational name for this connection
	 */
	protected abstract String getOperationName();

	/**
	 * Get a description of the tables available in a catalog.
	 * 
	 * table schemaname fixed to "dbo"
	 * 
	 * @see DatabaseMetaData#getTables
	 */
	protected final ObjectArrayList getTablesResult(String catalog,
			String schemaPattern, String tableNamePattern, String[] types)
			throws SQLException {
		schemaPattern = getSchemaName(schemaPattern);
		String currentSchema = "dbo";
		ObjectArrayList result = new ObjectArrayList();
		if (matchesPattern(currentSchema, schemaPattern)) {
			catalog = getCatalogName(catalog);
			tableNamePattern = stripQuotes(tableNamePattern);
			// Tables are listed when types is null or names TABLE. For dbType 10 a request for
			// VIEW also lists tables.
			if (types == null || ByteArrayUtil.indexOf(types, "TABLE") >= 0
					|| (ByteArrayUtil.indexOf(types, "VIEW") >= 0 && getConfig().connectionId == 10)) {
				ObjectArrayList files = new ObjectArrayList();
				ObjectArrayList names = new ObjectArrayList();
				addTables(files, names, catalog, currentSchema);
				for (int i = 0; i < files.size(); i++) {
					addTableRows(result, (DatabaseFile) files.get(i), (String) names.get(i),
							currentSchema, tableNamePattern, types);
				}
			}
			// Stored views are appended after the table rows.
			if (types == null || ByteArrayUtil.indexOf(types, "VIEW") >= 0) {
				addViewRows(71, result, catalog, currentSchema,
						tableNamePattern, null);
			}
		}
		// sorted by TABLE_TYPE, TABLE_SCHEM, TABLE_NAME
		return collectRows(result, new int[] { 3, 1, 2 }, getCharacterEncoding());
	}

	/**
	 * adds the table rows found in a catalog
	 */
	private final void addTableRows(ObjectArrayList result, DatabaseFile file,
			String catalog, String schema, String table, String[] types)
			throws SQLException {
		ObjectArrayList buffer;
		if (getSearchCatalogs() != null) {
			buffer = new ObjectArrayList();
			// Sub-catalog files are listed by path when there are several suffixes or the single
			// suffix is null, and by name otherwise.
			boolean matchImplied = getSearchCatalogs() != null
					&& (getSearchCatalogs().length != 1 || getSearchCatalogs()[0] == null);
			ObjectArrayList temp = getTableFiles(file, table);
			for (int i = 0; i < temp.size(); i++) {
				DatabaseFile file2 = (DatabaseFile) temp.get(i);
				buffer.add(matchImplied ? (Object) file2
						.getPath() : (Object) file2.getName());
			}
		} else {
			buffer = new ObjectArrayList();
			addTableNames(buffer, file, table, types);
		}
		for (int i = 0; i < buffer.size(); i++) {
			Object[] row = new Object[11];
			row[0] = catalog;
			row[1] = schema;
			Object object = buffer.get(i);
			// A String entry is a plain table whose name is copied into REMARKS. An array entry
			// supplies name, type and remarks.
			if (object instanceof String) {
				row[2] = (String) object;
				row[3] = "TABLE";
				row[4] = row[2];
			} else {
				Object file2[] = (Object[]) object;
				row[2] = (String) file2[0];
				row[3] = (String) file2[1];
				row[4] = (String) file2[2];
			}
			row[5] = null;
			row[6] = null;
			row[7] = null;
			row[8] = null;
			row[9] = null;
			// For dbType 12 an 11th column carries the 1-based position of the entry.
			switch (config.connectionId) {
			case 12:
				row[10] = new Integer(i + 1);
				break;
			default:
				break;
			}
			result.add(row);
		}
	}

	/**
	 * search proper file object according to file name and some possible
	 * extended name
	 * 
	 * @param file
	 *            table folder
	 * @param name
	 *            table name from sql statement
	 * @param types
	 *            possible file extensions
	 * @return the first existing candidate, or the first candidate
	 * @throws SQLException
	 */
	protected final static DatabaseFile findTable(DatabaseFile file,
			String name, String[] types) throws SQLException {
		DatabaseFile f;
		// Without suffixes, the name is matched case-insensitively as a child. With suffixes, the
		// first existing candidate wins, and when none exists the candidate with the first suffix
		// is returned.
		if (types == null) {
			f = file.childIgnoreCase(name);
		} else {
			f = file.resolve(name, types[0]);
			if (types.length > 1 && !f.exists()) {
				for (int i = 1; i < types.length; i++) {
					DatabaseFile ref = file.resolve(name, types[i]);
					if (ref.exists())
						return ref;
				}
			}
		}
		return f;
	}

	/**
	 * search proper file object according to file name and some possible
	 * extended name
	 * 
	 * @param file
	 *            table folder
	 * @param name
	 *            table name from sql statement
	 * @param types
	 *            possible file extensions
	 * @return the first existing candidate, or the first candidate
	 * @throws SQLException
	 */
	protected final static DatabaseFile findTableIgnoreCase(DatabaseFile file,
			String name, String[] types) throws SQLException {
		DatabaseFile f;
		// Same search as findTable, but through childFile and resolveSibling.
		if (types == null) {
			f = file.childIgnoreCase(name);
		} else {
			f = file.resolveSibling(name, types[0]);
			if (types.length > 1 && !f.exists()) {
				for (int i = 1; i < types.length; i++) {
					DatabaseFile ref = file.resolveSibling(name, types[i]);
					if (ref.exists())
						return ref;
				}
			}
		}
		return f;
	}

	/**
	 * search all table files in the catalog
	 * 
	 * @param files
	 * @param file
	 * @param catalog
	 * @param types
	 * @throws SQLException
	 */
	protected void addTableNames(ObjectArrayList files, DatabaseFile file,
			String catalog, String[] types) throws SQLException {
	}

	/**
	 * select matching table files in the catalog
	 * 
	 * @param catalog
	 *            table location where the file located
	 * @param pattern
	 *            filter
	 * @return matching table files
	 * @throws SQLException
	 */
	protected final ObjectArrayList getTableFiles(DatabaseFile catalog,
			String pattern) throws SQLException {
		ObjectArrayList files = new ObjectArrayList();
		String[] types = getTableTypesList(catalog);
		if (types != null) {
			DatabaseFile file = getTableFolder(catalog);
			String[] subcatalogs = getSearchCatalogs();
			ObjectArrayList subcatalogNames = new ObjectArrayList();
			ObjectArrayList patterns = new ObjectArrayList();
			// Sub-catalogs are file suffixes. patterns and subcatalogNames are parallel lists,
			// with one pattern per suffix to try. A null suffix means files without an extension.
			if (subcatalogs != null) {
				// No name pattern means every file of every suffix. For suffixes {"dbf", null} the
				// patterns are "%.dbf" and "%".
				if (pattern == null || pattern.length() == 0) {
					for (int i = 0; i < subcatalogs.length; i++) {
						subcatalogNames.add(subcatalogs[i]);
						if (subcatalogs[i] == null) {
							patterns.add("%");
						} else {
							patterns.add("%." + subcatalogs[i]);
						}
					}
				} else {
					// When the pattern already ends in a known suffix, it is used unchanged. For
					// example, "emp.dbf" yields the single pattern "emp.dbf".
					int idx = pattern.indexOf('.');
					if (idx >= 0) {
						idx = ByteArrayUtil.indexOf(subcatalogs, pattern
								.substring(idx + 1));
					}
					if (idx >= 0) {
						subcatalogNames.add(subcatalogs[idx]);
						patterns.add(pattern);
					} else {
						// Otherwise every suffix is appended. For example, "emp" with {"dbf",
						// null} yields "emp.dbf" and "emp".
						for (int i = 0; i < subcatalogs.length; i++) {
							subcatalogNames.add(subcatalogs[i]);
							if (subcatalogs[i] == null) {
								patterns.add(pattern);
							} else {
								patterns.add(pattern + "." + subcatalogs[i]);
							}
						}
					}
				}
				for (int i = 0; i < types.length; i++) {
					String tabName = types[i];
					DatabaseFile file2 = file.childIgnoreCase(tabName);
					if (file2.isFile()) {
						for (int j = 0; j < patterns.size(); j++) {
							// A null-suffix pattern must not pick up files that have an extension.
							if ((subcatalogNames.get(j) == null && file2
									.getExtension() != null))
								continue;
							if (matchesPattern(file2.getPath(),
									(String) patterns.get(j))) {
								files.add(file2);
								// A file is added at most once, on the first pattern it matches.
								break;
							}
						}
					}
				}
			} else {
				// Without sub-catalogs the lists are filled but no file is collected, so the
				// result stays empty.
				if (pattern == null || pattern.length() == 0) {
					subcatalogNames.add(null);
					patterns.add("%");
				}
			}
		}
		return files;
	}

	/**
	 * lists the entries of a catalog directory
	 * 
	 * @param catalog
	 * @return the entries, or null if the catalog isn't a directory
	 * @throws SQLException
	 */
	protected String[] getTableTypesList(DatabaseFile catalog)
			throws SQLException {
		return (catalog == null || !catalog.isDirectory()) ? null
				: list(catalog);
	}

	/**
	 * get Object[] columns of the matching tables
	 */
	protected final ObjectArrayList getColumns(String catalog,
			String schemaPattern, String tableNamePattern,
			String columnNamePattern) throws SQLException {
		schemaPattern = getSchemaName(schemaPattern);
		String schema = "dbo";
		ObjectArrayList result = new ObjectArrayList();
		if (matchesPattern(schema, schemaPattern)) {
			catalog = getCatalogName(catalog);
			ObjectArrayList files = new ObjectArrayList();
			ObjectArrayList names = new ObjectArrayList();
			addTables(files, names, catalog, schema);
			tableNamePattern = stripQuotes(tableNamePattern);
			for (int i = 0; i < files.size(); i++) {
				addColumnRows(31, result,
						(DatabaseFile) files.get(i), (String) names.get(i),
						schema, tableNamePattern, columnNamePattern);
			}
			// Views are added only for the current catalog.
			if ((catalog == null || catalog.equalsIgnoreCase("_CURRENT_"))) {
				addViewRowsChecked(31, result, catalog, schema,
						tableNamePattern, columnNamePattern);
			}
		}
		// Rows are sorted by TABLE_SCHEM, TABLE_NAME and ORDINAL_POSITION.
		return collectRows(result, new int[] { 1, 2, 16 }, getCharacterEncoding());
	}

	/**
	 * add detailed column rows of Table
	 */
	private final void addColumnRows(int fetchMode, ObjectArrayList result,
			DatabaseFile file, String catalog, String schema, String table,
			String column) throws SQLException {
		ObjectArrayList temp = null;
		ObjectArrayList names = null;
		DatabaseFile file2 = null;
		String tabName = null;
		// Mode 31 lists the columns of every matching table. Mode 32 looks at a single table, and
		// file2 becomes null when that table isn't a file.
		switch (fetchMode) {
		case 31:
			if (getSearchCatalogs() != null) {
				temp = getTableFiles(file, table);
				break;
			}
			names = new ObjectArrayList();
			addTableNames(names, file, table, null);
			file2 = file;
			break;
		case 32:
			if (getSearchCatalogs() != null) {
				file2 = resolveTableFile(catalog, schema, table);
				tabName = file2.getName();
			} else {
				file2 = resolveTable(catalog, schema);
				tabName = table;
			}
			if (!file2.isFile()) {
				file2 = null;
			}
			break;
		default:
			break;
		}
		int count;
		if (temp != null) {
			count = temp.size();
		} else if (names != null) {
			count = names.size();
		} else {
			// In single-table mode one file is processed, or none when the file is absent.
			count = file2 == null ? 0 : 1;
		}
		for (int i = 0; i < count; i++) {
			if (temp != null) {
				file2 = (DatabaseFile) temp.get(i);
				tabName = file2.getName();
			}
			if (names != null) {
				Object n = names.get(i);
				tabName = (n instanceof String) ? (String) n
						: (String) ((Object[]) n)[0];
			}
			AbstractExpression cursor = null;
			try {
				ConnectionProperties info = new ConnectionProperties(
						catalog, null, tabName, null);
				// Tables are opened without a session and released in finally. A failure becomes a
				// warning, so one unreadable table doesn't fail the whole metadata call.
				cursor = openSessionTable(null, file2, info, 6, 0, false);
				AbstractExpression.collectInfo(fetchMode, result, cursor,
						catalog, schema, column);
			} catch (SQLException e) {
				// ignore, keep on
				addWarning(new SQLWarning(e.getMessage(), e.getSQLState(), e.getErrorCode(), e));
			} finally {
				if (cursor != null)
					ColumnKeys.closeQuietly(cursor, getConfig().lockTimeout);
			}
		}
	}

	/**
	 * add detailed column rows as procedure
	 */
	protected final ObjectArrayList getProcedureColumnsWithType(
			String catalog, String schemaPattern, String procedureNamePattern,
			String columnNamePattern) throws SQLException {
		schemaPattern = getSchemaName(schemaPattern);
		String schema = "dbo";
		ObjectArrayList result = new ObjectArrayList();
		if (matchesPattern(schema, schemaPattern)) {
			catalog = getCatalogName(catalog);
			procedureNamePattern = stripQuotes(procedureNamePattern);
			addColumnRows(32, result, null,
					catalog, schema, procedureNamePattern, columnNamePattern);
			if ((catalog == null || catalog.equalsIgnoreCase("_CURRENT_"))) {
				addViewRowsChecked(32, result, catalog,
						schema, procedureNamePattern, columnNamePattern);
			}
		}
		result.sortBy(new int[] { 2, 6 }, getCharacterEncoding());
		return result;
	}

	protected final ObjectArrayList getIndexInfo(String catalog,
			String schemaPattern, String table, boolean unique,
			boolean approximate) throws SQLException {
		schemaPattern = getSchemaName(schemaPattern);
		String schema = "dbo";
		ObjectArrayList result;
		if (matchesPattern(schema, schemaPattern)) {
			catalog = getCatalogName(catalog);
			table = stripQuotes(table);
			DatabaseFile file;
			if (getSearchCatalogs() != null) {
				file = resolveTableFile(catalog, schema, table);
			} else {
				file = resolveTable(catalog, schema);
			}
			result = getIndexRows(51, unique, this, file, catalog,
					table);
			// Every row gets the requested table name, "dbo" as schema, and "_CURRENT_" as catalog
			// when none was given.
			if (catalog == null)
				catalog = "_CURRENT_";
			for (int i = 0; i < result.size(); i++) {
				Object column[] = (Object[]) result.get(i);
				column[0] = catalog;
				column[1] = schema;
				column[2] = table;
			}
		} else {
			result = new ObjectArrayList();
		}
		// Rows are sorted by NON_UNIQUE, TYPE, INDEX_NAME and ORDINAL_POSITION, which is the JDBC
		// getIndexInfo order.
		result.sortBy(new int[] { 3, 6, 5, 7 }, getCharacterEncoding());
		return result;
	}

	/**
	 * get Object[] index rows of the table
	 */
	protected final static ObjectArrayList getIndexRows(
			int fetchMode, boolean unique, AbstractConnection connection,
			DatabaseFile file, String catalog, String table) throws SQLException {
		// A missing table or a directory gives an empty list instead of an error.
		if (!file.isFile())
			return new ObjectArrayList();
		AbstractExpression cursor = connection.openSessionTable(null, file,
				new ConnectionProperties(catalog, null, table, null), 6, 0, true);
		ObjectArrayList result;
		try {
			switch (fetchMode) {
			case 51:
			case 52:
				result = cursor.getIndexInfo(fetchMode, unique,
						connection.getCharacterEncoding());
				break;
			default:
				throw ErrorFactory.create("Internal Error in getTableIndexInfo: "
						+ fetchMode, 270337);
			}
		} finally {
			// The table is released even when building the rows fails or the mode is rejected.
			ColumnKeys.closeQuietly(cursor, connection.getConfig().lockTimeout);
		}
		return result;
	}

	/**
	 * get the description for the version column of the table in this database
	 */
	protected final ObjectArrayList getVersionColumns(String catalog,
			String schemaPattern, String table) throws SQLException {
		schemaPattern = getSchemaName(schemaPattern);
		String schema = "dbo";
		ObjectArrayList result;
		if (matchesPattern(schema, schemaPattern)) {
			catalog = getCatalogName(catalog);
			table = stripQuotes(table);
			DatabaseFile file;
			if (getSearchCatalogs() != null) {
				file = resolveTableFile(catalog, schema, table);
			} else {
				file = resolveTable(catalog, schema);
			}
			result = getIndexRows(52, true, this,
					file, catalog, table);
			if (catalog == null)
				catalog = "_CURRENT_";
			for (int i = 0; i < result.size(); i++) {
				Object column[] = (Object[]) result.get(i);
				column[0] = catalog;
				column[1] = schema;
				column[2] = table;
			}
		} else {
			result = new ObjectArrayList();
		}
		result.sortBy(new int[] { 3 }, getCharacterEncoding());
		return result;
	}

	/**
	 * JDBC 3.0 getSuperTypes; always empty
	 */
	protected final ObjectArrayList getSuperTypes(String catalog,
			String schemaPattern, String typeNamePattern) throws SQLException {
		return new ObjectArrayList(0);
	}

	/**
	 * JDBC 3.0 getSuperTables; always empty
	 */
	protected ObjectArrayList getSuperTables(String catalog,
			String schemaPattern, String typeNamePattern) throws SQLException {
		return new ObjectArrayList(0);
	}

	/**
	 * JDBC 2.0 getUDTs; always empty
	 */
	/** JDBC getExportedKeys; always empty, as the imported keys are */
	protected ObjectArrayList getExportedKeys(String catalog,
			String schema, String table) throws SQLException {
		return new ObjectArrayList(0);
	}

	/** JDBC getColumnPrivileges; always empty, as the table privileges are */
	protected ObjectArrayList getPrimaryKeys(String catalog,
			String schema, String table, String columnNamePattern) throws SQLException {
		return new ObjectArrayList(0);
	}

	protected ObjectArrayList getUdts(String catalog,
			String schemaNamePattern, String typeNamePattern)
			throws SQLException {
		return new ObjectArrayList(0);
	}

	/**
	 * JDBC 3.0 getAttributes; always empty
	 */
	protected final ObjectArrayList getAttributes(String catalog,
			String schemaPattern, String typeNamePattern,
			String attributeNamePattern, String headOfRefAttr,
			String tailOfRefAttr) throws SQLException {
		return new ObjectArrayList(0);
	}

	/**
	 * always empty
	 */
	protected final ObjectArrayList getTypeInfoRows(String catalog,
			String schemaPattern, String typeNamePattern, int[] types)
			throws SQLException {
		return new ObjectArrayList(0);
	}

	/**
	 * getFunctions; always empty
	 */
	protected final ObjectArrayList getFunctions(String catalog,
			String schemaPattern, String functionNamePattern)
			throws SQLException {
		return new ObjectArrayList(0);
	}

	/**
	 * execute getSchemas
	 * 
	 * @param catalog
	 * @param schemaPattern
	 * @return rows of {schema, catalog}
	 */
	protected ObjectArrayList getSchemas(String catalog, String schemaPattern)
			throws SQLException {
		schemaPattern = getSchemaName(schemaPattern);
		String schema = "dbo";
		ObjectArrayList result = new ObjectArrayList();
		if (matchesPattern(schema, schemaPattern)) {
			ObjectArrayList catalogs = getCatalogsList(getCatalogName(catalog));
			for (int i = 0; i < catalogs.size(); i++) {
				Object[] tmp = { schema, catalogs.get(i) };
				result.add(tmp);
			}
		}
		return result;
	}

	/** Execute getCatalogs */
	protected ObjectArrayList getCatalogs() throws SQLException {
		ObjectArrayList names = getCatalogsList(null);
		for (int i = 0; i < names.size(); i++) {
			names.set(i, new Object[] { names.get(i) });
		}
		return collectRows(names, new int[] { 0 }, getCharacterEncoding());
	}

	/**
	 * just get the names of catalogs
	 * 
	 * @param catalog
	 *            catalog filter
	 * @return
	 */
	protected ObjectArrayList getCatalogsList(String catalog)
			throws SQLException {
		ObjectArrayList catalogs = new ObjectArrayList(20);
		addTables(null, catalogs, catalog, null);
		return catalogs;
	}

	/**
	 * the file extensions used as sub catalogs; null means none
	 * 
	 * @return
	 */
	protected String[] getSearchCatalogs() {
		return null;
	}

	/**
	 * @return the supported file extensions for table, null means anything
	 */
	protected String[] getTableTypes() {
		return null;
	}

	/**
	 * get the catalog folder
	 * 
	 * @param catalog
	 *            catalog name
	 * @param schema
	 *            schema name
	 * @return the catalog file
	 */
	protected DatabaseFile resolveCatalog(String catalog, String schema)
			throws SQLException {
		DatabaseFile file = getConfig().rootFile;
		// null, empty and "_CURRENT_" all resolve to the root itself.
		if (!"_CURRENT_".equalsIgnoreCase(catalog) && catalog != null
				&& catalog.length() > 0) {
			file = file.childIgnoreCase(catalog);
		}
		return file;
	}

	/**
	 * get the table holder for a catalog
	 * 
	 * @param catalog
	 * @return table folder
	 * @throws SQLException
	 */
	protected DatabaseFile resolveTable(String catalog, String schema)
			throws SQLException {
		// "_CURRENT_" is treated like no catalog.
		if ("_CURRENT_".equalsIgnoreCase(catalog))
			catalog = null;
		DatabaseFile folder = getConfig().rootFile;
		String[] tableTypes = getTableTypes();
		if (catalog != null && catalog.length() != 0) {
			// A catalog name can't be used when the root is a single table file.
			if (folder.isFile()) {
				throw ErrorFactory.create("Please assign the operating table name directly",
						249856);
			}
			DatabaseFile f = folder;
			boolean strict = true;
			// A dotted name (the dot not first) that names an existing file is used directly,
			// without trying suffixes.
			if (catalog.indexOf('.') > 0) {
				folder = f.childIgnoreCase(catalog);
				if (folder.isFile()) {
					strict = false;
				}
			}
			if (strict) {
				// Suffixes are tried from last to first. When none exists, the candidate with the
				// first suffix is returned.
				for (int i = tableTypes.length - 1; i >= 0; i--) {
					folder = f.resolve(catalog, tableTypes[i]);
					if (folder.isFile())
						return folder;
				}
				return folder;
			}
		} else if (folder.isDirectory()) {
			throw ErrorFactory.create("Please use \"databasename\".\"tablename\" to assign the operating table",
					249856);
		}
		return folder;
	}

	/**
	 * get the specific file for the table
	 * 
	 * @param catalog
	 * 			db name
	 * @param schema
	 * 			schema name
	 * @param table
	 * 			table name
	 * @return the possible file object
	 */
	protected DatabaseFile resolveTableFile(String catalog, String schema,
			String table) throws SQLException {
		return findTable(getTableFolder(resolveCatalog(catalog, schema)), table,
				getSearchCatalogs());
	}

	/**
	 * find the folder holding the tables of a catalog
	 * 
	 * @param file
	 * @return
	 */
	protected DatabaseFile getTableFolder(DatabaseFile file)
			throws SQLException {
		// For dbTypes 2, 4, 6 and 16, a file root is replaced by its parent directory.
		switch (getConfig().connectionId) {
		case 2:
		case 4:
		case 6:
		case 16:
			if (file.isDirectory())
				break;
			file = file.getParent();
			break;
		default:
			break;
		}
		return file;
	}

	/**
	 * lists a directory, null on failure
	 */
	protected final static String[] list(DatabaseFile file) {
		try {
			return file.list();
		} catch (SQLException e) {
			return null;
		}
	}

	/**
	 * collects the catalogs below a directory
	 */
	protected static void addCatalogNames(final AbstractConnection connection,
			final ObjectArrayList files, final ObjectArrayList catalogNames,
			final String prefix, final DatabaseFile file, final String info)
			throws SQLException {
		if (file == null)
			return;
		// At the top level (prefix null) with no filter or a "_CURRENT_" filter, the root itself
		// is listed as "_CURRENT_". That happens when the root is an accepted directory or a table
		// file. The name is inserted at the front so it comes first.
		if (prefix == null
				&& (info == null || info.equalsIgnoreCase("_CURRENT_"))
				&& ((file.isDirectory() && connection.acceptsCatalog(file))
						|| (file.isFile() && connection.isOwnTable(file)))) {
			if (files != null)
				files.add(file);
			catalogNames.insertAt(0, "_CURRENT_");
			// With an explicit "_CURRENT_" filter the root is the only match, so the search stops
			// here.
			if (info != null)
				return;
		}
		// Deeper names are prefix plus "/" plus more, so they are longer than the prefix. A filter
		// no longer than the prefix can't match any of them.
		if (info != null && prefix != null && info.length() <= prefix.length())
			return;
		String[] children = null;
		if (file.isDirectory()) {
			children = list(file);
		} else if (!file.isFile() && connection.getTableTypes() != null) {
			children = new String[] { file.getPath() };
		}
		if (children == null)
			return;
		for (int i = 0; i < children.length; i++) {
			DatabaseFile sub = file.childIgnoreCase(children[i]);
			if (sub.isDirectory()) {
				// Sub-directory names are joined onto the prefix, and the walk recurses with the
				// joined name as the new prefix.
				String catalog = ConnectionProperties.joinPath(prefix, sub.getPath());
				if ((info == null || info.equalsIgnoreCase(catalog))
						&& connection.acceptsCatalog(sub)) {
					if (files != null)
						files.add(sub);
					catalogNames.add(catalog);
				}
				addCatalogNames(connection, files, catalogNames, catalog, sub, info);
			} else if (sub.isFile() && connection.isOwnTable(sub)) {
				String catalog = sub.getPath();
				if (prefix != null) {
					catalog = prefix + '/' + catalog;
				}
				// The filter gets the file's suffix appended when it lacks one. With this, filter
				// "sales" matches file "sales.dbf".
				String info2 = info;
				if (info2 != null
						&& sub.getExtension() != null
						&& !info2.toLowerCase().endsWith(
								"." + sub.getExtension().toLowerCase())) {
					info2 = info2 + "." + sub.getExtension();
				}
				if (info2 == null || info2.equalsIgnoreCase(catalog)) {
					if (files != null)
						files.add(sub);
					catalogNames.add(catalog);
				}
			}
		}
	}

	/**
	 * checks whether the file extension is a table extension
	 * 
	 * @param f
	 * @return
	 */
	protected boolean isOwnTable(DatabaseFile f) throws SQLException {
		return getTableTypes() != null
				&& ByteArrayUtil.indexOf(getTableTypes(),
						f.getExtension()) >= 0;
	}

	/**
	 * check if the directory is accepted as a catalog
	 * 
	 * @param file
	 *            any file object to be checked
	 * @return yes or no
	 */
	protected boolean acceptsCatalog(DatabaseFile file) throws SQLException {
		return (getTableTypes() == null || getConfig().connectionId == 2);
	}

	/** JDBC 2.0 execute getTableTypes */
	protected ObjectArrayList getTableTypesRows() throws SQLException {
		ObjectArrayList result = new ObjectArrayList(2);
		result.add(new Object[] { "TABLE" });
		result.add(new Object[] { "VIEW" });
		return result;
	}

	/**
	 * get the description for all supported types in the database
	 * 
	 * @return JDBC 2.0 Value for type
	 */
	protected abstract ObjectArrayList getTypeInfo() throws SQLException;

	/**
	 * JDBC 2.0 getBestRowIdentifier
	 * ObjectArrayList[SCOPE,COLUMN_NAME,DATA_TYPE,TYPE_NAME
	 * ,COLUMN_SIZE,BUFFER_LENGTH,DECIMAL_DIGITS, PSEUDO_COLUMN]
	 * 
	 * @return rows
	 */
	protected final ObjectArrayList getBestRowIdentifier(
			String catalog, String schema, String table, int scope,
			boolean nullable) throws SQLException {
		ObjectArrayList columns = getVersionColumns(catalog, schema, table);
		ObjectArrayList result = new ObjectArrayList();
		// Without version columns, the fallback reports the _rowid_ pseudo column when the table
		// has one.
		if (columns.size() == 0) {
			Object[] obj = getRowIdentifierFallback(catalog, schema, table);
			if (obj != null) {
				result.add(obj);
			}
		} else {
			for (int i = 0; i < columns.size(); i++) {
				Object[] ele = (Object[]) columns.get(i);
				// With more than two version columns, only _rowid_ is reported. A column is added
				// only when getColumns returns exactly one row for it.
				if (columns.size() <= 2 || "_rowid_".equals(ele[3])) {
					Object[] e = new Object[8];
					e[1] = ele[3];
					if ("_rowid_".equals(e[1])) {
						// _rowid_ is reported as bestRowTemporary (0) and bestRowPseudo (2). Other
						// columns are bestRowTransaction (1) and bestRowNotPseudo (1).
						e[0] = new Short((short) 0);
						e[7] = new Short((short) 2);
					} else {
						e[0] = new Short((short) 1);
						e[7] = new Short((short) 1);
					}
					ObjectArrayList v = getColumns(catalog, schema, table,
							(String) e[1]);
					if (v.size() == 1) {
						Object[] tmp = (Object[]) v.get(0);
						// Values 4 to 8 of a getColumns row are DATA_TYPE, TYPE_NAME, COLUMN_SIZE,
						// BUFFER_LENGTH and DECIMAL_DIGITS.
						e[2] = tmp[4];
						e[3] = tmp[5];
						e[4] = tmp[6];
						e[5] = tmp[7];
						e[6] = tmp[8];
						result.add(e);
					}
				}
			}
		}
		return result;
	}

	/**
	 * builds a getBestRowIdentifier row for the _rowid_ column
	 * ObjectArrayList[SCOPE,COLUMN_NAME,DATA_TYPE,TYPE_NAME
	 * ,COLUMN_SIZE,BUFFER_LENGTH,DECIMAL_DIGITS, PSEUDO_COLUMN]
	 * 
	 * @return the row or null
	 */
	protected Object[] getRowIdentifierFallback(String catalog, String schema,
			String table) throws SQLException {
		ObjectArrayList v = getColumns(catalog, schema, table, "_rowid_");
		if (v.size() == 1) {
			Object[] tmp = (Object[]) v.get(0);
			Object[] e = new Object[8];
			e[0] = new Short((short) 0);
			e[1] = "_rowid_";
			e[2] = tmp[4];
			e[3] = tmp[5];
			e[4] = tmp[6];
			e[5] = tmp[7];
			e[6] = tmp[8];
			e[7] = new Short((short) 2);
			return e;
		}
		return null;
	}

	/** Collects rows in specified order */
	protected final static ObjectArrayList collectRows(ObjectArrayList ref,
			int[] indices, String encoding) throws SQLException {
		// Lists of zero or one row are returned as the same object.
		if (ref.size() <= 1)
			return ref;
		ObjectArrayList w = new ObjectArrayList(ref.size());
		for (int i = 0; i < ref.size(); i++) {
			Object[] r = (Object[]) ref.get(i);
			// The sort key holds the chosen columns, with strings unquoted and lowercased, plus
			// the original row position as the last element. For example, "'B'" and "a" sort as
			// "a", "b".
			Object[] s = new Object[indices.length + 1];
			for (int j = 0; j < indices.length; j++) {
				s[j] = r[indices[j]];
				if (s[j] instanceof String) {
					s[j] = stripQuotes((String) s[j]).toLowerCase();
				}
			}
			s[indices.length] = new Integer(i);
			w.add(s);
		}
		// Only the chosen columns take part in sorting. The trailing position maps each sorted key
		// back to its row.
		int[] y = new int[indices.length];
		for (int i = 0; i < y.length; i++) {
			y[i] = i;
		}
		w.sortBy(y, encoding);
		ObjectArrayList result = new ObjectArrayList(ref.size());
		for (int i = 0; i < w.size(); i++) {
			Object[] r = (Object[]) w.get(i);
			int temp = ((Number) r[indices.length]).intValue();
			result.add(ref.get(temp));
		}
		return result;
	}

	/**
	 * Creates a <code>Statement</code> object for sending SQL statements to
	 * the database.
	 * <P>
	 * Result sets created using the returned <code>Statement</code> object
	 * will by default have the type <code>TYPE_FORWARD_ONLY</code> and have
	 * a concurrency level of <code>CONCUR_READ_ONLY</code>.
	 * 
	 * @return a new default <code>Statement</code> object
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public Statement createStatement() throws SQLException {
		return createStatement(ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY);
	}

	/**
	 * Creates a <code>Statement</code> object that will generate <code>ResultSet</code>
	 * objects with the given type and concurrency.
	 * 
	 * @param resultSetType
	 *            a result set type
	 * @param resultSetConcurrency
	 *            a concurrency type
	 * @return a new <code>Statement</code> object
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public Statement createStatement(int resultSetType, int resultSetConcurrency)
			throws SQLException {
		return createStatement(resultSetType, resultSetConcurrency,
				sessionState.cursorMode);
	}

	/**
	 * Creates a <code>Statement</code> object that will generate <code>ResultSet</code>
	 * objects with the given type, concurrency, and holdability.
	 * 
	 * @param resultSetType
	 *            a result set type
	 * @param resultSetConcurrency
	 *            a concurrency type
	 * @param resultSetHoldability
	 *            a holdability
	 * @return a new <code>Statement</code> object
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public Statement createStatement(int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		checkOpen();
		JdbcStatement statement = new JdbcStatement(this, resultSetType, resultSetConcurrency,
				resultSetHoldability);
		addStatement(statement);
		return statement;
	}

	/**
	 * Creates a <code>PreparedStatement</code> object for sending parameterized
	 * SQL statements to the database.
	 * 
	 * @param sql
	 *            an SQL statement that may contain one or more '?' IN parameter
	 *            placeholders
	 * @return a new default <code>PreparedStatement</code> object containing
	 *         the pre-compiled SQL statement
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY);
	}

	/**
	 * Creates a <code>PreparedStatement</code> object that will generate
	 * <code>ResultSet</code> objects with the given type and concurrency.
	 * 
	 * @param sql
	 *            the SQL statement
	 * @param resultSetType
	 *            a result set type
	 * @param resultSetConcurrency
	 *            a concurrency type
	 * @return a new <code>PreparedStatement</code> object
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public PreparedStatement prepareStatement(String sql, int resultSetType,
			int resultSetConcurrency) throws SQLException {
		return prepareStatement(sql, resultSetType, resultSetConcurrency,
				sessionState.cursorMode);
	}

	/**
	 * Creates a <code>PreparedStatement</code> object with the given type,
	 * concurrency and holdability.
	 * 
	 * @param sql
	 * @param resultSetType
	 * @param resultSetConcurrency
	 * @param resultSetHoldability
	 * @return
	 * @throws SQLException
	 */
	public PreparedStatement prepareStatement(String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		return createPreparedStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability, null);
	}

	/**
	 * creates and registers a prepared statement
	 * 
	 * @param sql
	 *            sql text used
	 * @param resultSetType
	 * @param resultSetConcurrency
	 * @param resultSetHoldability
	 * @param flag
	 *            auto-generated key request
	 * @return
	 * @throws SQLException
	 */
	public PreparedStatement createPreparedStatement(String sql,
			int resultSetType, int resultSetConcurrency,
			int resultSetHoldability, Object flag) throws SQLException {
		checkOpen();
		PreparedStatementImpl statement = new PreparedStatementImpl(this, sql,
				resultSetType, resultSetConcurrency, resultSetHoldability, flag);
		addStatement(statement);
		return statement;
	}

	/**
	 * Retrieves the <code>Map</code> object associated with this <code>Connection</code>
	 * object. Unless the application has added an entry, the type map returned
	 * will be empty.
	 * 
	 * @return the <code>java.util.Map</code> object associated with this <code>Connection</code>
	 *         object
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public Map getTypeMap() throws SQLException {
		if (typeMap == null) {
			typeMap = new HashMap(0);
		}
		return typeMap;
	}

	/**
	 * Installs the given <code>TypeMap</code> object as the type map for this <code>Connection</code>
	 * object.
	 * 
	 * @param map
	 *            the <code>java.util.Map</code> object to install
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public void setTypeMap(Map map) throws SQLException {
		this.typeMap = map;
	}

	/**
	 * the encoding used by this connection
	 * 
	 * @return
	 */
	public String getCharacterEncoding() {
		return config.charSet;
	}

	protected int getBufferSize() {
		return getConfig().bufferSize;
	}

	protected void setFlag(boolean flag) {
		getConfig().strongRefs = flag;
	}

	/**
	 * caches a parameterized query statement, otherwise releases it
	 * 
	 * @param cursor
	 * @param cached
	 */
	protected void prepareCached(StatementBase cursor,
			boolean cached) {
		int timeout = getConfig().lockTimeout;
		// A statement is kept only when caching is requested, the timeout is positive, and it is a
		// single command of type 64 to 68 with parameters. Anything else is released.
		if (cached && timeout > 0 && cursor.columns != null
				&& cursor.columns.length == 1) {
			switch (cursor.columns[0].type) {
			case 64:
			case 65:
			case 66:
			case 67:
			case 68:
				if (cursor.cursors[0] != null
						&& ((ResourceHolder) cursor.cursors[0].state).columnDefs != null) {
					cacheStatement(cursor, timeout);
					return;
				}
				break;
			default:
				break;
			}
		}
		cursor.release(timeout);
	}

	/**
	 * keeps the statement in the cache and schedules its expiry
	 */
	private void cacheStatement(StatementBase cursor, int timeout) {
		// Cache pruning starts once more than 300 statements are cached. Entries without commands
		// are dropped, and entries that aren't flagged are dropped and released. Flagged entries
		// stay.
		if (resultCache.size() > 300) {
			synchronized (resultCache) {
				Object[] caches = resultCache.values();
				for (int i = 0; i < caches.length; i++) {
					StatementBase stmt = (StatementBase) caches[i];
					if (stmt.columns == null) {
						resultCache.remove(stmt.getSqlText());
					} else if (!stmt.flagged) {
						resultCache.remove(stmt.getSqlText());
						stmt.release(getConfig().lockTimeout);
					}
				}
			}
			// When flagged entries alone still exceed 150, the whole cache is released.
			if (resultCache.size() > 150) {
				flushCachedStatements();
			}
		}
		// The cache is keyed by SQL text, so caching the same text again replaces the older entry
		// without releasing it.
		resultCache.put(cursor.getSqlText(), cursor);
		// The timer queue is created lazily. The resultCache monitor guards its creation, so
		// concurrent callers create only one queue.
		synchronized (resultCache) {
			if (timerQueue == null) {
				timerQueue = new TimerQueue();
			}
		}
		// The expiry is scheduled with the statement's current modification count.
		// getCachedStatement bumps that count each time it hands the statement out again.
		timerQueue.schedule(cursor, cursor.getModCount(), timeout, true);
	}

	/**
	 * create a query timeout task
	 * 
	 * @param seconds
	 *            timeout
	 * @param reason
	 *            for timer name
	 * @return scheduled task
	 */
	protected ScheduledTask createTimeout(int seconds, String reason) throws SQLException {
		ScheduledTask task = new ScheduledTask(reason);
		// A zero or negative timeout gives a task that is never scheduled. Seconds become
		// milliseconds, so 30 gives 30000.
		if (seconds > 0) {
			synchronized (resultCache) {
				if (timerQueue == null) {
					timerQueue = new TimerQueue();
				}
			}
			timerQueue.schedule(task, 1, seconds * 1000, true);
		}
		return task;
	}

	/**
	 * releases all cached statements
	 */
	private void flushCachedStatements() {
		Object[] caches;
		// The cache is emptied under its lock, and the statements are released after the lock is
		// dropped.
		synchronized (resultCache) {
			caches = resultCache.values();
			resultCache.clear();
		}
		for (int i = 0; i < caches.length; i++) {
			((StatementBase) caches[i]).release(getConfig().lockTimeout);
		}
	}

	/**
	 * get the prepared cached statement from resultCache
	 * 
	 * @param sqlText
	 *            sql statement text
	 * @return the activated statement
	 * @throws SQLException
	 */
	protected StatementBase getCachedStatement(String sqlText,
			boolean full) throws SQLException {
		// When full is set and the text contains a backslash, the text is decoded first, so
		// escaped and unescaped forms share one cache key.
		if (full && sqlText.indexOf("\\") >= 0) {
			sqlText = Equality.decode(ByteUtils
					.encode(sqlText.toCharArray()));
		}
		// Removing the entry gives the caller sole use of the cached statement until prepareCached
		// puts it back.
		StatementBase cs = (StatementBase) resultCache
				.remove(sqlText);
		if (cs != null) {
			cs.incModCount();
			// A cached entry whose commands are gone is not reused. The text is parsed again into
			// a new statement.
			if (cs.columns != null)
				return cs;
		}
		return new StatementBase(this, parseView(sqlText), sqlText);
	}

	/**
	 * execute all commands of a statement
	 * 
	 * @param results
	 *            the result stored all results
	 * @param statement
	 *            JDBC statement object
	 * @param fetchMode
	 *            execution kind
	 * @param cursor
	 *            statement to execute
	 * @param environment
	 *            parameter batch
	 */
	protected synchronized void executeBatch(ObjectArrayList results,
			final JdbcStatement statement, final int fetchMode,
			final StatementBase cursor, final ColumnFilter environment) throws SQLException {
		try {
			// Event 202 is fired before the statement runs and 203 after it, and only when an
			// event handler is set.
			if (parent != null) {
				setLabel(cursor.getSqlText());
				parent.handleEvent(202, this);
			}
			int count = 0;
			ScheduledTask controller = createTimeout(statement.getQueryTimeout(),
					cursor.getSqlText());
			// Update counts are summed into count. Only Number and ResultSet results are
			// collected, and anything else is dropped.
			for (int i = 0; i < cursor.columns.length; i++) {
				Object obj = dispatchByType(statement, fetchMode, cursor,
						cursor.columns[i], cursor
								.getCursor(i, statement), environment,
						controller);
				if (obj instanceof Number) {
					count += ((Number) obj).intValue();
					results.add(obj);
				} else if (obj instanceof ResultSet) {
					results.add(obj);
				}
			}
			if (parent != null) {
				parent.handleEvent(203, this);
			}
			// Auto-commit commits only when an isolation level is set and at least one row
			// changed. With TRANSACTION_NONE no commit is issued here.
			if (sessionState.isolationLevel != TRANSACTION_NONE
					&& sessionState.autoCommit && count > 0) {
				commit();
			}
		} catch (SQLException e) {
			// SQLExceptions pass through unchanged. Any other exception is wrapped with code
			// 393216.
			throw e;
		} catch (Exception e) {
			throw ErrorFactory.create(e, 393216);
		}
	}

	/**
	 * execute the first command of a statement
	 * 
	 * @param statement
	 *            JDBC statement object
	 * @param fetchMode
	 *            execution kind
	 * @param cursor
	 *            statement to execute
	 * @param environment
	 *            parameter batch
	 */
	protected synchronized Object executeStatement(
			final JdbcStatement statement, final int fetchMode,
			final StatementBase cursor, final ColumnFilter environment) throws SQLException {
		try {
			if (parent != null) {
				// Only the first command runs. The label is the first command's text, while
				// the timeout task is named after the full text.
				setLabel(cursor.getColumnName(0));
				parent.handleEvent(202, this);
			}
			ScheduledTask controller = createTimeout(statement.getQueryTimeout(),
					cursor.getSqlText());
			Object result = dispatchByType(statement,
					fetchMode, cursor, cursor.columns[0],
					cursor.getCursor(0, statement), environment, controller);
			if (parent != null) {
				parent.handleEvent(203, this);
			}
			// The auto-commit rule matches executeBatch, but it applies only to a positive update
			// count. Result sets never trigger a commit.
			if (sessionState.isolationLevel != TRANSACTION_NONE
					&& sessionState.autoCommit
					&& (result instanceof Number)
					&& ((Number) result).intValue() > 0) {
				commit();
			}
			return result;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw ErrorFactory.create(e, 393216);
		}
	}

	/** prepares the batch size of a query with one parameter set */
	private void applyFetchSize(PlanExecutor select) throws SQLException {
		// Batch preparation applies only to a query that has exactly one parameter set.
		if (select.root.columnDefs != null) {
			boolean simple = (select.root.columnDefs.length == 1);
			if (simple) {
				int quantum;
				// The batch quantum is 100 rows for dbTypes 12, 14, 16, 18 and 20, and 1000 rows
				// for the others.
				switch (config.connectionId) {
				case 12:
				case 14:
				case 16:
				case 18:
				case 20:
					quantum = 100;
					break;
				default:
					quantum = 1000;
					break;
				}
				// Sources are checked only when there is no filter and no limit. Then any row
				// source whose kind isn't 1078 disables batch preparation.
				if (select.paramBinding.params != null && select.connectBy == null && select.limit <= 0) {
					for (int i = 0; i < select.paramBinding.params.length; i++) {
						if((select.paramBinding.params[i] instanceof RowSource)
							&&(((RowSource)select.paramBinding.params[i]).operator != 1078)) {
							 simple = false;
							 break;
						}
					}
				}
				if (simple) {
					ColumnKeys.addConstantColumn(
							select.paramBinding, select.root.columnDefs, 0,
							quantum);
				}
			}
		} else if (select.queries != null) {
			// For a compound query the first part is always prepared. Later parts are prepared
			// only when the join before them is of type 1012.
			applyFetchSize(select.queries[0]);
			for (int i = 1; i < select.queries.length; i++) {
				if (select.operators[i - 1] == 1012) {
					applyFetchSize(select.queries[i]);
				}
			}
		}
	}

	/**
	 * Checks the command against the execution kind and executes it once or
	 * once per parameter set
	 * 
	 * @param statement
	 *            JDBC statement object
	 * @param fetchMode
	 *            execution kind
	 * @param cursor
	 *            statement to execute
	 * @param select
	 *            <code>Command</code>
	 * @param mapping
	 *            parameter definitions of the command
	 * @param environment
	 *            parameter batch
	 * @return command execution result
	 * @throws SQLException
	 */
	private Object dispatchByType(JdbcStatement statement, int fetchMode,
			final StatementBase cursor, BaseDdl select,
			final ParamDef mapping, ColumnFilter environment, ScheduledTask controller)
			throws SQLException {
		// Fetch mode 65 accepts only commands that produce a result set: types 65, 66, 159 and
		// 153. Fetch mode 67 rejects the query types 65 and 66.
		switch (fetchMode) {
		case 65:
			if (select.type != 65 && select.type != 66
					&& select.type != 159 && select.type != 153) {
				throw ErrorFactory.create("Error: Please use executeUpdate, not executeQuery",
						155648);
			}
			break;
		case 67:
			if (select.type != 65 && select.type != 66) {
				break;
			}
			throw ErrorFactory.create("Error: Please use executeQuery, not executeUpdate",
					155648);
		default:
			break;
		}
		// With the recursion guard on, every query gets its fetch batch prepared before it runs.
		if (getConfig().guardRecursion) {
			switch (select.type) {
			case 65:
			case 66:
				applyFetchSize((PlanExecutor) mapping);
				break;
			default:
				break;
			}
		}
		if (environment.range != null) {
			// The range bounds are inclusive, so a range of {3, 10} gives 3 through 10, which is 8
			// parameter sets.
			int itemCount = environment.range[1] - environment.range[0] + 1;
			if (itemCount > 5 && !getConfig().guardRecursion) {
				switch (select.type) {
				// Insert fast path. It applies only to a single VALUES row with no condition and
				// no recursion guard, when the batch has more than 5 parameter sets. The whole
				// batch then goes to executeRowSetBatch in one call instead of running the insert
				// once per set.
				case 64: {
					RowSetData segment = (RowSetData) mapping;
					if (segment.rows != null
							&& segment.rows.length == 1
							&& ((ResourceHolder) segment.state).children == null) {
						Object[] definition = segment.rows[0];
						Object[] row = new Object[definition.length];
						boolean direct = true;
						IntList indexes = new IntList();
						IntList positions = new IntList();
						// Splits the row definition three ways. Plain parameter markers are
						// recorded as (column, parameter index) pairs. Constants are converted
						// once and reused for every set. Any other expression that depends on
						// parameters disables the fast path.
						for (int i = 0; i < definition.length; i++) {
							if (definition[i] instanceof Parameter) {
								indexes.add(i);
								positions.add(((Parameter) definition[i])
										.getPosition());
							} else if (RowUtil.isParameterized(definition[i])) {
								direct = false;
								break;
							} else {
								row[i] = RowUtil.convert(definition[i],
										getConfig().flags, config.charSet);
							}
						}
						// The fast path also needs the number of parameter markers to equal the
						// number of declared parameter types, when types are known.
						if (direct
								&& (cursor.buffer.flagRows == null
								|| positions.size() == cursor.buffer.flagRows[0].length)) {
							int[] columnIndexes = null;
							int[] paramIndexes = null;
							// When the row holds only constants, both index arrays stay null.
							if (indexes.size() > 0) {
								columnIndexes = indexes.toArray();
								paramIndexes = positions.toArray();
							}
							return new Integer(ColumnKeys
									.insertBatch(segment, cursor,
											environment, itemCount, row, columnIndexes,
											paramIndexes, getConfig()));
						}
					}
					break;
				}
				default:
					break;
				}
			}
			// Runs the command once per parameter set in the inclusive range. docounts keeps each
			// returned row count, and items that return something other than a Number leave a 0 in
			// their slot.
			int[] docounts = new int[itemCount];
			int j = 0;
			try {
				while (j < itemCount) {
					Object result = executeInternal(statement, fetchMode, cursor,
							select, mapping, environment, controller);
					if (result instanceof Number) {
						docounts[j] = ((Number) result).intValue();
					}
					// Advancing buffer.rowIndex moves the statement to the next parameter set before
					// the next execution.
					cursor.buffer.rowIndex++;
					j++;
				}
				controller.finish();
				// The result is the number of parameter sets executed. The per-set row counts are
				// published through environment.indexes.
				return new Integer(j);
			} finally {
				// When an execution throws partway through, only the counts of the sets that
				// completed are kept. For example, a failure on the 4th of 8 sets leaves 3 counts.
				if(j < itemCount) {
					docounts = ByteArrayUtil.copyOf(docounts, 0, j, j);
				}
				environment.indexes = docounts;
			}
		}
		// Without a parameter range, a query is batch-prepared when a sort buffer is configured.
		if (select.type == 65
				&& getConfig().sortBufferSize > 0) {
			applyFetchSize((PlanExecutor) mapping);
		}
		Object result = executeInternal(statement, fetchMode, cursor,
				select, mapping, environment, controller);
		// The timeout task is finished only after a successful run. When execution throws, finish
		// is skipped on both paths.
		controller.finish();
		return result;
	}

	/**
	 * Executes one command according to its type
	 * 
	 * @param statement
	 *            JDBC statement object
	 * @param fetchMode
	 *            execution kind
	 * @param cursor
	 *            command container
	 * @param select
	 *            executable object
	 * @param mapping
	 *            parameter definitions of the command
	 * @param environment
	 *            parameter batch
	 * @return the command result
	 * @throws SQLException
	 */
	private Object executeInternal(JdbcStatement statement, int fetchMode,
			final StatementBase cursor, BaseDdl select,
			final ParamDef mapping, ColumnFilter environment, ScheduledTask controller)
			throws SQLException {
		switch (select.type) {
		case 2:
			return new Integer(ColumnKeys.createAsSelect((CreateTableDdl) select,
					cursor, controller, statement, getConfig()));
		case 3:
			return new Integer(ColumnKeys.createView(
					(CreateViewCommand) select, cursor, statement, getConfig()));
		// Structure-changing commands first release cached statements and commit the open
		// transaction, so no cached plan or pending change spans the change.
		case 5: {
			flushCachedStatements();
			commit();
			CreateIndexSql createIndexSql = (CreateIndexSql) select;
			KeyDescriptor[] indexDefs = new KeyDescriptor[createIndexSql.indexes.size()];
			createIndexSql.indexes.toArray(indexDefs);
			return new Integer(createIndex(
					createIndexSql.unique != null,
					createIndexSql.table,
					createIndexSql.indexFile,
					createIndexSql.condition != null,
					indexDefs));
		}
		case 6:
			return new Integer(SequenceHelper.createSequence(this,
					((DropSequenceStatement) select).ifExists != null,
					((DropSequenceStatement) select).sequenceName,
					((DropSequenceStatement) select).options));
		case 7:
			return new Integer(createCatalog(
					((SchemaCreate) select).quoted != null,
					((SchemaCreate) select).schemaName));
		case 8: {
			DatabaseCommand load = ((DatabaseCommand) select);
			InputStream in = null;
			if (load.dataSource != null) {
				Parameter vc = load.dataSource;
				vc.bind(cursor.buffer);
				Object v = vc.readValue(getConfig().flags, getCharacterEncoding());
				if (v instanceof InputStream) {
					in = (InputStream) v;
				}
			}
			return new Integer(createDatabase(
					load.ifNotExists != null,
					load.databaseName, in));
		}
		case 9:
			return new Integer(SequenceHelper.alterSequence(this,
					((AlterSequenceCommand) select).sequenceName,
					((AlterSequenceCommand) select).options));
		case 10:
			flushCachedStatements();
			commit();
			return new Integer(alterTable(
					((AlterTableCommand) select).flag != null,
					((AlterTableCommand) select).table,
					((AlterTableCommand) select).properties));
		case 12:
			return new Integer(ColumnKeys.evaluateWhere(
					((AnalyzeCommand) select).table, true, this));
		case 13:
			return new Integer(ColumnKeys.evaluateWhere(
					((UnlockTableStatement) select).table, false, this));
		case 14:
			flushCachedStatements();
			commit();
			return new Integer(dropProcedure(
					((VacuumCommand) select).ifExists != null,
					((VacuumCommand) select).databaseName));
		case 15:
			flushCachedStatements();
			commit();
			return new Integer(applyTableMaintenance(
					((PackTableCommand) select).packFlag != null,
					((PackTableCommand) select).table));
		case 16:
			flushCachedStatements();
			commit();
			return new Integer(createProcedure(
					((TruncateDatabaseCommand) select).cascade != null,
					((TruncateDatabaseCommand) select).databaseName));
		case 17:
			flushCachedStatements();
			commit();
			return new Integer(applyTableCommand(
					((TableOption) select).condition != null,
					((TableOption) select).table));
		case 18:
			flushCachedStatements();
			commit();
			return new Integer(dropFunction(
					((FlushDatabaseCommand) select).force != null,
					((FlushDatabaseCommand) select).databaseName));
		case 19:
			flushCachedStatements();
			commit();
			return new Integer(dropDatabase(
					((CheckpointCommand) select).ifExists != null,
					((CheckpointCommand) select).databaseName));
		case 20:
			flushCachedStatements();
			commit();
			return new Integer(alterIndex(
					((DropIndexCommand) select).unique != null,
					((DropIndexCommand) select).table,
					((DropIndexCommand) select).indexFile,
					((DropIndexCommand) select).indexes));
		case 21:
			flushCachedStatements();
			commit();
			return new Integer(dropView(((DropViewCommand) select)));
		case 22:
			return new Integer(SequenceHelper.dropSequence(this,
					((DropSequenceCommand) select).temporary != null,
					((DropSequenceCommand) select).table));
		case 23:
			flushCachedStatements();
			commit();
			return new Integer(dropTable(
					((DropTableCommand) select).ifExists != null,
					((DropTableCommand) select).table));
		case 64:
			if (getConfig().guardRecursion) {
				// Each insert adds 1 to the shared per-dbType counter. The call is refused once
				// the counter passes 498.
				callDepths[config.connectionId]++;
				if (callDepths[config.connectionId] > 498) {
					throw DriverInfo.limitExceeded(
							getVersionIndex(), getOperationName());
				}
			}
			return new Integer(ColumnKeys.insertFromSource(cursor.flagged,
					(RowSetData) mapping, controller, statement, environment,
					getConfig()));
		case 65:
		case 66: {
			if (getConfig().guardRecursion) {
				// The counter is static, so it is shared by every connection of the same dbType.
				// Nothing in this class lowers it. A query adds 1 with strong references and 10
				// otherwise.
				if (getConfig().strongRefs) {
					callDepths[config.connectionId]++;
				} else {
					callDepths[config.connectionId] += 10;
				}
				if (callDepths[config.connectionId] > 490) {
					throw DriverInfo.limitExceeded(
							getVersionIndex(), getOperationName());
				}
				// While the guard is on, query results are capped at 100 rows for dbTypes 12, 14,
				// 16, 18 and 20, and at 1000 rows for the others.
				switch (config.connectionId) {
				case 12:
				case 14:
				case 16:
				case 18:
				case 20:
					statement.maxRows = 100L;
					break;
				default:
					statement.maxRows = 1000L;
					break;
				}
			}
			PlanExecutor fetch = (PlanExecutor) mapping;
			// prepare for outfile selection
			DatabaseFile outfile = null;
			boolean rewrite = true;
			// SELECT ... INTO OUTFILE writes files, so it is refused on a read-only connection.
			if (fetch.outFile != null) {
				if (isReadOnly()) {
					throw ErrorFactory.create(
							"Error: SELECT INTO OUTFILE sql can't be used for readonly connection",
							147456);
				}
				DatabaseFile catalog = getConfig().rootFile;
				// When the database root is a single file, output goes next to it in its
				// directory.
				if (catalog.isFile())
					catalog = catalog.getParent();
				// A name ending in ".xml" in any case is used exactly as given and appended to, so
				// rewrite is false.
				if (fetch.outFile.length() > 4
					&& fetch.outFile.charAt(fetch.outFile.length() - 4) == '.'
					&& (fetch.outFile.charAt(fetch.outFile.length() - 3) == 'x' || fetch.outFile
							.charAt(fetch.outFile.length() - 3) == 'X')
					&& (fetch.outFile.charAt(fetch.outFile.length() - 2) == 'm' || fetch.outFile
							.charAt(fetch.outFile.length() - 2) == 'M')
					&& (fetch.outFile.charAt(fetch.outFile.length() - 1) == 'l' || fetch.outFile
							.charAt(fetch.outFile.length() - 1) == 'L')) {
					outfile = catalog.childIgnoreCase(fetch.outFile);
					rewrite = false;
				} else {
					// Other names get the suffix from the csvfileExtension property, with "csv"
					// when it is missing or just ".". For example, "out" becomes out.csv, and that
					// file is rewritten.
					String suffix = config.properties == null ? null
							: config.properties.getProperty("csvfileExtension");
					if(suffix == null || suffix.equalsIgnoreCase(".")) {
						suffix = "csv";
					}
					outfile = catalog.resolve(fetch.outFile, suffix);
				}
				// The output must lie in the catalog's own location or be a storage file. Anything
				// else is rejected as an invalid file name.
				if (!catalog.sameLocation(outfile) && !(outfile instanceof StorageFile)) {
					throw ErrorFactory.create("Failed to select into outfile "
							+ fetch.outFile + " since it is an invalid file name.", 245760);
				}
				// An existing directory with the output's name is rejected rather than
				// overwritten.
				if (outfile.exists() && !outfile.isFile()) {
					throw ErrorFactory.create("Failed to select into outfile "
							+ outfile + " because there is a directory with the same name.", 245760);
				}
			}
			if (statement.maxRows > 4096L
					&& getConfig().sortBufferSize > 0) {
				statement.maxRows = (int) (RandomSource.nextLong()
						% 4096L / 12L);
			}
			BaseResultSet result = ColumnKeys
					.executeSelect(cursor.flagged, fetch, controller,
							statement, statement.getMaxRows(), statement.getFetchSize(),
							false, false, getConfig());
			// The result is exported after the query has run, and the same result set is still
			// returned to the caller.
			if (outfile != null) {
				if (rewrite) {
					ColumnKeys.exportCsv(result, outfile,
							getFormatSettings(), getConfig());
				} else {
					ColumnKeys.exportXml(result, outfile,
							getFormatSettings(), getConfig());
				}
			}
			return result;
		}
		case 67:
			if (getConfig().guardRecursion) {
				// The same shared counter is checked for result-set updates, with a limit of 499.
				callDepths[config.connectionId]++;
				if (callDepths[config.connectionId] > 499) {
					throw DriverInfo.limitExceeded(
							getVersionIndex(), getOperationName());
				}
			}
			return new Integer(ColumnKeys.runSelectRows(
					cursor.flagged, (ResultSetState) mapping, controller, statement, getConfig()));
		case 68:
			return new Integer(ColumnKeys.executeUpdateCount(
					cursor.flagged, (DataStoreRow) mapping, controller,
					statement, getConfig()));
		case 75:
			return new Integer(ColumnKeys.declareVariables(
					(VariableDeclaration) select, cursor, getConfig().flags,
					config.charSet));
		case 117:
			flushCachedStatements();
			commit();
			return new Integer(reindexTable(
					((ReindexCommand) select).table,
					((ReindexCommand) select).indexFiles));
		case 138:
		case 139: {
			TransactionOptions options;
			// SET TRANSACTION only applies the options. START TRANSACTION first switches
			// auto-commit off.
			if(select instanceof SetTransactionCommand) {
				options = ((SetTransactionCommand)select).transaction;
			} else {
				setAutoCommit(false);
				options = ((StartTransaction) select).owner;
			}
			if(options != null) {
				// Isolation is applied only when it differs from the -80298029 marker. Read-only
				// is applied only when the command set it.
				if (options.isolation != -80298029) {
					setTransactionIsolation(options.isolation);	
				}
				if(options.readOnly != null) {
					setReadOnly(options.readOnly.booleanValue());
				}
			}
			return DefaultKeyHolder.SUCCESS;
		}
		case 148:
			commit();
			return DefaultKeyHolder.SUCCESS;
		case 149:
			rollbackTo(((RollbackCommand) select).savepointName);
			return DefaultKeyHolder.SUCCESS;
		case 151:
			if(select instanceof SetSavepoint) {
				newNamedSavepoint(((SetSavepoint) select).savepointName);
			} else {
				releaseTo(((ReleaseSavepoint) select).savepointName);
			}
			return DefaultKeyHolder.SUCCESS;
		case 153:
			// Stored procedure calls run only through a CallableStatement, which fetches the OUT
			// values.
			if(statement instanceof ProcedureCallStatement) {
				return ((ProcedureCallStatement) statement).fetchOutValue(((CallProcedure) select), fetchMode);
			}
			throw ErrorFactory.create("Stored procedure can be only used in CallableStatement", 270337);
		case 158:
			return new Integer(ColumnKeys.setVariables((SetVariableRequest) select,
					cursor, getConfig().flags, config.charSet));
		case 159: {
			// A comment command yields a result only for the query fetch modes 65 and 66. Other
			// modes get null.
			if (fetchMode != 65 && fetchMode != 66) {
				return null;
			}
			ObjectArrayList values = new ObjectArrayList(1);
			values.add(new Object[] { select.name });
			// The result is one row with a single VARCHAR (type 12) column named COMMENT that
			// holds the command's argument.
			Column[] columns = { new Column(null, 0, "COMMENT", 12, 1,
					RowUtil.encodeValue(select.name, getConfig().flags), 0, 0, config.charSet) };
			CachedResultSet result = new CachedResultSet(
					columns, values, config.charSet);
			result.setStatement(statement);
			return result;
		}
		// Any command type not listed here is reported with the SQL text that produced it.
		default:
			throw ErrorFactory.create("Inner error: an unsupported sql type: "
					+ select.type + " for " + cursor.getSqlText(), 40960);
		}
	}

	protected abstract int defineTable(boolean flag,
			ConnectionProperties table, ObjectArrayList columns,
			ObjectArrayList[] indexes) throws SQLException;

	/**
	 * creates a file from a stream
	 * 
	 * @param directory
	 * @param table
	 * @param object
	 *            data to be written 
	 * @return the affected rows count
	 * @throws SQLException
	 */
	protected abstract int createSchemaFile(boolean directory,
			ConnectionProperties table, InputStream object) throws SQLException;
	
	/**
	 * loads the stored view definitions of a catalog
	 * 
	 * @param catalog
	 *            database alias
	 * @return view definitions
	 * @throws SQLException
	 */
	protected synchronized ViewSchema getViewCacheSchema(String catalog)
			throws SQLException {
		String key = (catalog == null) ? "" : catalog;
		ViewSchema schema = (ViewSchema)viewCache.get(key);
		// The schema is created and cached before its file location is resolved. A null catalog is
		// stored under an empty-string key.
		if (schema == null) {
			schema = new ViewSchema();
			viewCache.put(key, schema);
			DatabaseFile temp = resolveCatalog(catalog, getConfigPath());
			// For a catalog that is a single file, the views live in a sibling file with the same
			// name and suffix "vws". For a directory catalog, they live in hdbview.vws inside it.
			if(temp.isFile()) {
				schema.viewDir = temp.resolveSibling(temp.getName(), viewFileSuffix);
			} else {
				schema.viewDir = temp.resolve(viewDirectoryName, viewFileSuffix);
			}
		}
		// A missing view file clears the file-backed views but keeps the in-memory definitions in
		// viewDefs.
		if (!schema.viewDir.exists()) {
			schema.viewNames.clear();
			schema.viewIndex.clear();
		} else if (schema.viewDir.isFile()
				&& schema.version < schema.viewDir.lastModified()) {
			// reload the changed view file
			schema.version = schema.viewDir.lastModified();
			schema.viewNames.clear();
			schema.viewIndex.clear();
			String data = readViewFile(schema.viewDir);
			if (data.length() > 0) {
				ParsedQuery parsed = parseView(data);
				for (int i = 0; i < parsed.statements.size(); i++) {
					BaseDdl arg = (BaseDdl) parsed.statements.get(i);
					if (arg instanceof CreateViewCommand) {
						CreateViewCommand cv = (CreateViewCommand) arg;
						String name = getViewName(this, cv.view);
						// viewIndex maps a view name to its position in viewNames, and the two
						// must change together.
						schema.viewIndex.put(name, schema.viewNames.size());
						schema.viewNames.add(cv.text);
					}
				}
			}
		}
		return schema;
	}

	/**
	 * collects rows of the stored views
	 * 
	 * @param fetchMode
	 *            71 for tables, 61 for procedures, 62 for procedure columns,
	 *            63 for a single procedure
	 * @param view
	 *            output rows
	 */
	protected final void addViewRows(int fetchMode, ObjectArrayList view,
			String catalog, String schema, String table, String column)
			throws SQLException {
		ViewSchema existing = getViewCacheSchema(catalog);
		if (existing == null)
			return;
		// File-backed texts come first, followed by in-memory definitions. Both kinds are parsed
		// the same way.
		ObjectArrayList temp = new ObjectArrayList(existing.viewNames
				.size()
				+ existing.viewDefs.size());
		temp.addAll(existing.viewNames);
		temp.addAll(existing.viewDefs.values(), 0);
		for (int i = 0; i < temp.size(); i++) {
			String current = (String) temp.get(i);
			try {
				ParsedQuery parsed = parseView(current);
				// Listing tables (mode 71) takes only plain views, those with parse mode 0, as
				// VIEW rows with 10 columns.
				if (fetchMode == 71 && parsed.mode == 0) {
					for (int j = 0; j < parsed.statements.size(); j++) {
						BaseDdl arg = (BaseDdl) parsed.statements.get(j);
						if (arg instanceof CreateViewCommand) {
							String viewName = ((CreateViewCommand) arg).view.getTableName();
							if (matchesPattern(viewName, table)) {
								Object[] t1 = new Object[10];
								t1[0] = catalog;
								t1[1] = schema;
								t1[2] = viewName;
								t1[3] = "VIEW";
								t1[4] = viewName;
								t1[5] = null;
								t1[6] = null;
								t1[7] = null;
								t1[8] = null;
								t1[9] = null;
								view.add(t1);
							}
						}
					}
					continue;
				}
				if (fetchMode == 61) {
					for (int j = 0; j < parsed.statements.size(); j++) {
						BaseDdl arg = (BaseDdl) parsed.statements
								.get(j);
						if (arg instanceof CreateViewCommand) {
							CreateViewCommand cv = (CreateViewCommand) arg;
							String procName = cv.view.getTableName();
							if (matchesPattern(procName, table)) {
								// Procedure rows follow the getProcedures layout. Columns 3 to 5
								// are the reserved columns, 6 holds the text as remarks, and 7 is
								// procedureReturnsResult (2).
								Object[] t1 = new Object[8];
								t1[0] = catalog;
								t1[1] = schema;
								t1[2] = procName;
								t1[3] = new Short((short) parsed.mode);
								t1[4] = new Short((short) 0);
								t1[5] = new Short((short) 1);
								t1[6] = cv.text;
								t1[7] = new Short((short) 2);
								view.add(t1);
							}
						}
					}
					continue;
				}
				if (fetchMode != 63 && fetchMode != 62) {
					continue;
				}
				for (int j = 0; j < parsed.statements.size(); j++) {
					BaseDdl arg = (BaseDdl) parsed.statements
							.get(j);
					if (arg instanceof CreateViewCommand) {
						CreateViewCommand cv = (CreateViewCommand) arg;
						if (matchesPattern(cv.view.getTableName(), table)) {
							String procName = cv.view.getTableName();
							// The procedure body is taken as the text from the first SELECT after
							// the procedure name, with SELECT matched in any case.
							int k1 = cv.text.indexOf(procName);
							String remove = current.substring(k1
									+ procName.length());
							remove = remove.substring(remove.toUpperCase()
									.indexOf("SELECT"));
							ObjectInfo dt = new ObjectInfo(remove,
									parsed.mode, true);
							// Mode 63 wants a single procedure, so it returns on the first match.
							if (fetchMode == 63) {
								view.add(dt);
								return;
							}
							dt.collect(this, view, catalog, null,
									procName, column);
						}
					}
				}
			} catch (SQLException x) {
				// skip definitions which can't be parsed
			}
		}
	}

	/**
	 * collects column rows of the stored views
	 * 
	 * @param fetchMode
	 *            31 for columns, 32 for procedure columns
	 * @param rs
	 *            output rows
	 */
	protected void addViewRowsChecked(int fetchMode,
			ObjectArrayList rs, String catalog, String schema,
			String tableName, String columnName) throws SQLException {
		ViewSchema existing = getViewCacheSchema(catalog);
		if (existing == null)
			return;
		ObjectArrayList temp = new ObjectArrayList(existing.viewNames
				.size()
				+ existing.viewDefs.size());
		temp.addAll(existing.viewNames);
		temp.addAll(existing.viewDefs.values(), 0);
		for (int i = 0; i < temp.size(); i++) {
			String current = (String) temp.get(i);
			try {
				ParsedQuery parsed = parseView(current);
				// Only plain views (parse mode 0) are opened for their column rows. Each opened
				// view is released even when collecting fails.
				if (parsed.mode == 0) {
					for (int j = 0; j < parsed.statements.size(); j++) {
						BaseDdl arg = (BaseDdl) parsed.statements.get(j);
						if (arg instanceof CreateViewCommand) {
							CreateViewCommand cv = (CreateViewCommand) arg;
							if (matchesPattern(cv.view.getTableName(), tableName)) {
								ViewTable cursor = ViewTable
										.create(this, cv.view, cv.text);
								try {
									AbstractExpression.collectInfo(fetchMode,
											rs, cursor, catalog, schema,
											columnName);
								} finally {
									ColumnKeys.closeQuietly(cursor, getConfig().lockTimeout);
								}
							}
						}
					}
				}
			} catch (SQLException x) {
				// skip definitions which can't be parsed
			}
		}
	}

	/**
	 * stores a view definition in the view file
	 * 
	 * @param cursor
	 *            the view definition
	 * @return 1
	 * @throws SQLException
	 */
	protected int createView(CreateViewCommand cursor) throws SQLException {
		ViewSchema entity = getViewCacheSchema(getCatalog());
		String viewName = getViewName(this, cursor.view);
		int idx = entity.viewIndex.get(viewName);
		// The view isn't in the view file. OR REPLACE keeps the definition only in memory, in
		// viewDefs, and an existing in-memory definition is kept unless withOption is set.
		if (idx < 0) {
			if (cursor.orReplace) {
				String prev = (String) entity.viewDefs.get(viewName);
				if (prev != null && !cursor.withOption) {
					throw ErrorFactory.create("Failed to create view "
							+ viewName
							+ " because there is a defined view.",
							245760);
				}
				entity.viewDefs.put(viewName, cursor.text);
			} else {
				// A new view is appended to the view file as one line ending in CRLF, and its
				// in-memory index entry is added first.
				entity.viewIndex.put(viewName, entity.viewNames.size());
				entity.viewNames.add(cursor.text);
				ByteBuffer bb = new ByteBuffer(100);
				bb.write(TextCodec.encode(cursor.text, config.charSet));
				bb.writeByte((byte) '\r');
				bb.writeByte((byte) '\n');
				AbstractStore target = StoreFactory.openStore(entity.viewDir, 3,
						getBufferSize(), getConfig());
				try {
					target.writeBytesAt(target.getLength(), bb.toByteArray(), 0,
							bb.size());
				} finally {
					target.close();
				}
			}
		} else {
			// Redefining a view that is in the file requires withOption.
			if (!cursor.withOption) {
				throw ErrorFactory.create("Failed to create view " + viewName
						+ " because there is a defined view.",
						245760);
			}
			if (cursor.orReplace) {
				entity.viewDefs.put(viewName, cursor.text);
			} else {
				// The whole file is rewritten from viewNames, skipping slots emptied by dropView.
				entity.viewNames.set(idx, cursor.text);
				ByteBuffer bb = new ByteBuffer(100);
				for (int i = 0; i < entity.viewNames.size(); i++) {
					String s = (String) entity.viewNames.get(i);
					if (s == null)
						continue;
					bb.write(TextCodec.encode(s, config.charSet));
					bb.writeByte((byte) '\r');
					bb.writeByte((byte) '\n');
				}
				AbstractStore target = StoreFactory.openStore(entity.viewDir, 3,
						getBufferSize(), getConfig());
				// The file is truncated to the new length before writing, so a shorter content
				// leaves no old bytes behind.
				try {
					target.truncateAt(bb.size());
					target.writeBytesAt(0L, bb.toByteArray(), 0, bb.size());
				} finally {
					target.close();
				}
			}
		}
		return 1;
	}

	/**
	 * removes a view definition
	 * 
	 * @param cursor
	 *            the drop command
	 * @return 1, or 0 for a missing view with IF EXISTS
	 * @throws SQLException
	 */
	protected int dropView(DropViewCommand cursor) throws SQLException {
		ViewSchema entity = getViewCacheSchema(getCatalog());
		String viewName = getViewName(this, cursor.tableName);
		// In-memory definitions are removed without touching any file. A missing view returns 0
		// under IF EXISTS and raises an error otherwise.
		int idx = entity.viewIndex.remove(viewName);
		if (idx < 0) {
			String prev = (String) entity.viewDefs.remove(viewName);
			if (prev == null) {
				if (cursor.ifExists != null) {
					return 0;
				}
				throw ErrorFactory.create("Failed to drop view " + viewName
						+ " because it doesn't exist.",
						212992);
			}
		} else {
			// The slot is set to null rather than removed, so the positions stored in viewIndex
			// stay valid.
			entity.viewNames.set(idx, null);
			ByteBuffer bb = new ByteBuffer(100);
			for (int i = 0; i < entity.viewNames.size(); i++) {
				String s = (String) entity.viewNames.get(i);
				if (s == null)
					continue;
				bb.write(TextCodec.encode(s, config.charSet));
				bb.writeByte((byte) '\r');
				bb.writeByte((byte) '\n');
			}
			// Once no file-backed view is left, the view file is deleted instead of being left
			// empty.
			if (bb.size() == 0) {
				entity.viewDir.drop();
			} else {
				AbstractStore target = StoreFactory.openStore(entity.viewDir,
						3, getBufferSize(), getConfig());
				try {
					target.truncateAt(bb.size());
					target.writeBytesAt(0L, bb.toByteArray(), 0, bb.size());
				} finally {
					target.close();
				}
			}
		}
		return 1;
	}

	/**
	 * get View definition according to its table name
	 * 
	 * @param props
	 * @return
	 */
	protected String getViewDefinition(ConnectionProperties props)
			throws SQLException {
		ViewSchema schema = getViewCacheSchema(getCatalog());
		String name = getViewName(this, props);
		// A file-backed view wins over an in-memory definition of the same name.
		int idx = schema.viewIndex.get(name);
		if (idx < 0)
			return (String) schema.viewDefs.get(name);
		return (String) schema.viewNames.get(idx);
	}

	/**
	 * get stored procedure description
	 * 
	 * @param catalog
	 * @param pattern
	 * @param column
	 *            procedure name
	 * @return
	 * @throws SQLException
	 */
	protected ObjectInfo getStoredProcedure(String catalog,
			String pattern, String column) throws SQLException {
		ObjectArrayList temp = new ObjectArrayList();
		addViewRows(63, temp, catalog, pattern, column, null);
		if (temp.size() > 0)
			return (ObjectInfo) temp.get(0);
		throw ErrorFactory.create("Stored procedure " + column + " doesn't exist.",
				212992);
	}

	/**
	 * get stored procedures description
	 * 
	 * @return procedure rows
	 * @throws SQLException
	 */
	protected ObjectArrayList getProcedures(String catalog, String schemaPattern,
			String procedureNamePattern) throws SQLException {
		schemaPattern = getSchemaName(schemaPattern);
		String schema = "dbo";
		ObjectArrayList result = new ObjectArrayList();
		if (matchesPattern(schema, schemaPattern)) {
			addProcedures(result, getCatalogName(catalog), schema,
					stripQuotes(procedureNamePattern));
		}
		return collectRows(result, new int[] { 1, 2 }, getCharacterEncoding());
	}

	/**
	 * collects stored procedure rows
	 * 
	 * @throws SQLException
	 *             when error
	 */
	protected void addProcedures(ObjectArrayList temp, String catalog,
			String schema, String cursor) throws SQLException {
		addViewRows(61, temp, catalog, schema, cursor, null);
	}

	/**
	 * get stored procedure column rows
	 * 
	 * @return procedure column rows
	 * @throws SQLException
	 *             when error
	 */
	protected ObjectArrayList getProcedureColumns(String catalog,
			String schemaPattern, String column, String pattern)
			throws SQLException {
		schemaPattern = getSchemaName(schemaPattern);
		String schema = "dbo";
		ObjectArrayList result = new ObjectArrayList();
		if (matchesPattern(schema, schemaPattern)) {
			addProcedureRows(result, getCatalogName(catalog), schema,
					stripQuotes(column), stripQuotes(pattern));
		}
		return collectRows(result, new int[] { 1, 2 }, getCharacterEncoding());
	}

	/** removes enclosing quotes */
	protected static final String stripQuotes(String s) {
		// Matching outer quotes are removed repeatedly, but only from strings longer than two
		// characters. For example, "'x'" gives "x" while "''" is returned unchanged.
		while (s != null
				&& s.length() > 2
				&& (s.charAt(0) == '\'' && s.charAt(s.length() - 1) == '\''
				|| s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"')) {
			s = s.substring(1, s.length() - 1);
		}
		return s;
	}

	/** removes enclosing quotes, "dbo" for the default schema */
	protected static final String getSchemaName(String s) {
		s = stripQuotes(s);
		// The default schema, and a lone double quote, both become "dbo".
		if (!ConnectionProperties.isDefaultSchema(s) && !"\"".equals(s)) {
			return s;
		}
		return "dbo";
	}

	/** removes enclosing quotes, "_CURRENT_" for the default catalog */
	protected static final String getCatalogName(String s) {
		s = stripQuotes(s);
		// The default catalog, and a lone double quote, both become "_CURRENT_".
		if (!ConnectionProperties.isDefaultCatalog(s) && !"\"".equals(s)) {
			return s;
		}
		return "_CURRENT_";
	}

	/**
	 * collects stored procedure column rows
	 * 
	 * @throws SQLException when error
	 */
	protected void addProcedureRows(ObjectArrayList temp,
			String catalog, String schema, String cursor, String column)
			throws SQLException {
		addViewRows(62, temp, catalog, schema, cursor, column);
	}

	protected abstract int applyTableCommand(boolean condition,
			ConnectionProperties table) throws SQLException;

	protected abstract int applyTableMaintenance(boolean condition,
			ConnectionProperties table) throws SQLException;

	/**
	 * creates an index
	 * 
	 * @param unique
	 * @param table
	 * @param indexFile
	 * @param conditioned
	 * @param indexes
	 * @return affected rows
	 * @throws SQLException
	 */
	protected abstract int createIndex(boolean unique, ConnectionProperties table,
			String indexFile, boolean conditioned, KeyDescriptor[] indexes)
			throws SQLException;

	/**
	 * removes index entries of the table
	 * 
	 * @return rows
	 * @throws SQLException
	 */
	protected abstract int alterIndex(boolean unique,
			ConnectionProperties table, String indexFile,
			ObjectArrayList indexes) throws SQLException;

	/**
	 * rebuilds indexes of the table
	 * 
	 * @throws SQLException
	 */
	protected abstract int reindexTable(ConnectionProperties table,
			ObjectArrayList indexFiles) throws SQLException;

	/**
	 * deletes a compressed database file
	 * 
	 * @param ifExists
	 * @param schema
	 * @return
	 * @throws SQLException
	 */
	protected int dropDatabase(boolean ifExists, String schema)
			throws SQLException {
		// Only names with a compressed database suffix can be dropped.
		if (!DatabaseFile.hasDatabaseSuffix(schema)) {
			throw ErrorFactory.create("Refuse to drop database " + schema
					+ " since it has not compressed file suffix.",
					249856);
		}
		String database = stripQuotes(schema);
		if(database != null && database.length() > 0 ) {
			DatabaseFile file = getConfig().rootFile.childIgnoreCase(database);
			// The target must be in the root's own location or be a storage file, so names can't
			// reach outside the root.
			if(getConfig().rootFile.sameLocation(file) || file instanceof StorageFile) {
				if (!file.exists()) {
					if (ifExists) {
						return 0;
					}
					throw ErrorFactory.create("Failed to drop database " + file 
							+ " because it doesn't exist.", 249856);
				}
				if (file.isDirectory()) {
					throw ErrorFactory.create("Failed to drop database " + file 
							+ " because it is a directory, not a file.", 249856);
				}
				file.drop();
				return 1;
			}
		}
		throw ErrorFactory.create("Failed to drop database " + database
				+ " since it is an invalid database name.",
				249856);
	}

	/** not supported here; returns 0 */
	protected int createProcedure(boolean ifNotExists, String column) throws SQLException {
		return 0;
	}

	/** not supported here; returns 0 */
	protected int dropProcedure(boolean ifExists, String procedure) throws SQLException {
		return 0;
	}

	/** not supported here; returns 0 */
	protected int dropFunction(boolean ifExists, String column) throws SQLException {
		return 0;
	}

	/** creates a compressed database file from a stream */
	protected int createDatabase(boolean ifNotExists, String catalogName, InputStream sourceFile)
			throws SQLException {
		// Only names with a compressed database suffix can be created, and the content comes from
		// the given stream.
		if (!DatabaseFile.hasDatabaseSuffix(catalogName)) {
			throw ErrorFactory.create(
					"Refuse to create database " + catalogName + " since it has not compressed file suffix.",
					249856);
		}
		String database = stripQuotes(catalogName);
		if(database != null && database.length() > 0 ) {
			DatabaseFile file = getConfig().rootFile.childIgnoreCase(database);
			if(getConfig().rootFile.sameLocation(file) || file instanceof StorageFile) {
				if (file.exists()) {
					if (ifNotExists) {
						return 0;
					}
					throw ErrorFactory.create("Failed to create database " + database
							+ " since it exists.", 249856);
				}
				if(sourceFile == null) {
					throw ErrorFactory.create("Can not create database " + database
							+ " for null inputstream.", 393216);
				}
				// Any failure inside this block, the directory error included, is rethrown as the
				// generic create error with code 249856.
				try {
					DatabaseFile dir = file.getParent();
					if (!dir.exists() && !dir.mkdirs()) {
						throw ErrorFactory.create("Failed to create directory "
								+ dir, 393216);
					}
					AbstractStore out = StoreFactory.openStore(file, 1, getBufferSize(), getConfig());
					try {
						// The stream is copied from offset 0, and the target is closed even when
						// the copy fails.
						out.copyFromStream(0L, sourceFile);
					} finally {
						out.close();
					}
					return 1;
				} catch(Exception ex) {
					throw ErrorFactory.create("Failed to create database " + database + ".",
							249856);
				}
			}
		}
		throw ErrorFactory.create("Failed to create database " + database
				+ " since it is an invalid database name.",
				249856);
	}

	/**
	 * creates a catalog directory
	 * 
	 * @return
	 * @throws SQLException
	 */
	protected int createCatalog(boolean ifNotExists, String catalog)
			throws SQLException {
		String s = stripQuotes(catalog);
		// Empty names and "_CURRENT_" are rejected, and the directory must lie in the root's own
		// location.
		if(s != null && s.length() >0 && !s.equalsIgnoreCase("_CURRENT_")) {
			DatabaseFile file = getConfig().rootFile.childIgnoreCase(s);
			if(getConfig().rootFile.sameLocation(file)) {
				if (file.exists()) {
					if (ifNotExists) {
						return 0;
					}
					throw ErrorFactory.create("Failed to create catalog " + s
							+ " since it exists.", 249856);
				}
				if(file.mkdirs()) {
					return 1;
				}
				throw ErrorFactory.create("Failed to create catalog " + s
						+ ".", 249856);
			}
		}
		throw ErrorFactory.create("Failed to create catalog " + s
				+ " since it is an invalid catalog name.",
				249856);
	}

	/**
	 * Reads the non-empty lines of a view definition file
	 * 
	 * @param file
	 * 			  View definition file
	 * @return View definition SQL text
	 * @throws SQLException
	 */
	protected String readViewFile(DatabaseFile file) throws SQLException {
		// An empty or missing file returns "" without opening it. The size is cast to int because
		// it is used as the buffer capacity.
		int size = (int) file.getSize();
		if (size <= 0)
			return "";
		AbstractStore src = StoreFactory.openStore(file,
				6, getBufferSize(), getConfig());
		StringBuffer sb = new StringBuffer(size);
		int k = 0;
		int c;
		ByteBuffer buffer = new ByteBuffer(100);
		byte[] temp = new byte[512];
		// Each call returns the number of bytes it consumed, and that count advances the read
		// offset k.
		try {
			while ((c = src.readLineBuffered(k, buffer, temp)) > 0) {
				k += c;
				String row = Equality.decode(buffer.toByteArray(), getConfig().charSet);
				buffer.clear();
				// Blank lines are dropped, and the kept lines are joined with CRLF.
				if (row == null || row.length() == 0)
					continue;
				sb.append(row);
				sb.append('\r');
				sb.append('\n');
			}
		} finally {
			src.close();
		}
		src = null;
		return sb.toString();
	}

	/**
	 * get a table file according to SQL-like table path
	 * 
	 * @return table file
	 */
	protected static final DatabaseFile getCachedTableFile(
			AbstractConnection connection, DatabaseFile file,
			ConnectionProperties info, String[] tableTypes, boolean probeWeak)
			throws SQLException {
		// When probing, a dotted table name is first tried as the complete file name. The suffix
		// list is used only when that file isn't valid.
		String table = getViewName(connection, info);
		// a dotted table name may already be the full file name
		if (probeWeak && info.getTableName().indexOf('.') > 0) {
			DatabaseFile f = file.childIgnoreCase(table);
			if (f.exists())
				return f;
		}
		return findTable(file, table, tableTypes);
	}

	/**
	 * get the absolute table path according to connection info
	 * 
	 * @param connection
	 * @param info
	 * 		table information
	 * @return
	 * 		path string
	 */
	private final static String getViewName(AbstractConnection connection,
			ConnectionProperties info) throws SQLException {
		// The key joins root, directory and file name with '/'. A name without a separator gets
		// the current catalog as a prefix. For example, catalog "sales" with file "emp" gives
		// "sales/emp".
		StringBuffer viewFileName = new StringBuffer(64);
		if (info.getCatalogName() != null) {
			viewFileName.append(info.getCatalogName());
			viewFileName.append('/');
		}
		if (info.getSchemaName() != null) {
			viewFileName.append(info.getSchemaName());
			viewFileName.append('/');
		}
		viewFileName.append(info.getTableName());
		String key = viewFileName.toString();
		if (connection.getCatalog() != null
				&& DatabaseFile.indexOfSeparator(key) == -1) {
			viewFileName.insert(0, '/');
			viewFileName.insert(0, connection.getCatalog());
			key = viewFileName.toString();
		}
		return key;
	}

	/**
	 * get the table file through the table cache
	 * 
	 * @param info
	 *            table path info
	 * @return table file
	 * @throws SQLException
	 */
	protected DatabaseFile getCachedTable(ConnectionProperties info)
			throws SQLException {
		String key = getViewName(this, info);
		DatabaseFile table;
		// A cached file that no longer exists is resolved again. Past 300 entries the whole cache
		// is cleared before the new entry is added.
		synchronized (tableCache) {
			DatabaseFile existing = (DatabaseFile) tableCache.get(key);
			if (existing == null || !existing.exists()) {
				existing = openTableFile(info);
				if (tableCache.size() > 300)
					tableCache.clear();
				tableCache.put(key, existing);
			}
			table = existing;
		}
		return table;
	}

	/**
	 * resolves the table file by table path
	 * 
	 * @param connection
	 * 			 table path descriptor
	 * 
	 * @return table file
	 */
	protected abstract DatabaseFile openTableFile(ConnectionProperties connection)
			throws SQLException;

	public void setHoldability(int holdability) throws SQLException {
		if (holdability != ResultSet.HOLD_CURSORS_OVER_COMMIT &&
		      holdability != ResultSet.CLOSE_CURSORS_AT_COMMIT) {
			throw ErrorFactory.create("Connection.setHoldability(int holdability) only accept "
		          + "ResultSet.HOLD_CURSORS_OVER_COMMIT",
			139299);
	    }
		sessionState.cursorMode = holdability;
	}

	public int getHoldability() throws SQLException {
		return sessionState.cursorMode;
	}

	/**
	 * Creates an unnamed savepoint in the current transaction and returns the
	 * new Savepoint object that represents it.
	 * 
	 * @return the new JDBC <code>Savepoint</code> object
	 * @throws SQLException
	 *             if a database access error occurs or connection is setAutoCommit(true)
	 */
	public Savepoint setSavepoint() throws SQLException {
		synchronized (this) {
			SavepointInfo tmp = newSavepoint();
			// The connection lock is held across creation and wrapping, so the handle's id and
			// name belong together.
			return wrapSavepoint(tmp.getId(), tmp.getName());
		}
	}

	/**
	 * Sets the given name to a new Savepoint object in the current transaction,
	 * and returns the new Savepoint object
	 * 
	 * @param name
	 *            the name of the savepoint
	 * @return the new Savepoint object
	 * @throws SQLException
	 *             if a database access error occurs or connection is auto-commit
	 */
	public Savepoint setSavepoint(String name) throws SQLException {
		synchronized (this) {
			SavepointInfo tmp = newNamedSavepoint(name);
			return wrapSavepoint(tmp.getId(), tmp.getName());
		}
	}

	/**
	 * Undoes all changes made after the savepoint was set.
	 * 
	 * @param savepoint
	 *            the savepoint to roll back to
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public void rollback(Savepoint savepoint) throws SQLException {
		if (savepoint == null)
			throw ErrorFactory.create("savepoint is null",
					139299);
		SQLException s = null;
		synchronized (this) {
			checkOpen();
			if (sessionState.autoCommit) {
				throw ErrorFactory.create("connection is autocommit",
						139299);
			}
			try {
				sessionState.rollbackToSavepoint(savepoint
						.getSavepointName());
			} catch (SQLException x) {
				s = x;
			}
		}
		if (s != null) {
			throw s;
		}
	}

	/**
	 * Removes the specified savepoint from the current transaction
	 * 
	 * @param savepoint
	 * @throws SQLException
	 */
	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		if (savepoint == null)
			throw ErrorFactory.create("savepoint is null",
					139299);
		SQLException s = null;
		synchronized (this) {
			checkOpen();
			if (sessionState.autoCommit) {
				throw ErrorFactory.create("connection is autocommit", 139299);
			}
			try {
				sessionState.releaseSavepoint(savepoint.getSavepointName());
			} catch (SQLException x) {
				s = x;
			}
		}
		if (s != null) {
			throw s;
		}
	}

	/**
	 * Creates a default <code>PreparedStatement</code> object that has the
	 * capability to retrieve auto-generated keys.
	 * 
	 * @param sql
	 *            an SQL statement that may contain one or more '?' IN parameter
	 *            placeholders
	 * @param autoGeneratedKeys
	 *            <code>Statement.RETURN_GENERATED_KEYS</code> or
	 *            <code>Statement.NO_GENERATED_KEYS</code>
	 * @return a new <code>PreparedStatement</code> object
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
			throws SQLException {
		return createPreparedStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY, sessionState.cursorMode,
				(autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS) ? Boolean.TRUE : null);
	}

	/**
	 * Creates a default <code>PreparedStatement</code> object capable of
	 * returning the auto-generated keys designated by the given array of
	 * column indexes.
	 * 
	 * @param sql
	 *            an SQL statement that may contain one or more '?' IN parameter
	 *            placeholders
	 * @param columnIndexes
	 *            an array of column indexes indicating the columns that should
	 *            be returned from the inserted row or rows
	 * @return a new <code>PreparedStatement</code> object
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
			throws SQLException {
		return createPreparedStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY, sessionState.cursorMode,
				columnIndexes);
	}

	/**
	 * Creates a default <code>PreparedStatement</code> object capable of
	 * returning the auto-generated keys designated by the given array of
	 * column names.
	 * 
	 * @param sql
	 *            an SQL statement that may contain one or more '?' IN parameter
	 *            placeholders
	 * @param columnIndexes
	 *            an array of column names indicating the columns that should
	 *            be returned from the inserted row or rows
	 * @return a new <code>PreparedStatement</code> object
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public PreparedStatement prepareStatement(String sql,
			String[] columnIndexes) throws SQLException {
		return createPreparedStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY, sessionState.cursorMode,
				columnIndexes);
	}

	/**
	 * validates a result set type
	 */
	private static int checkResultSetType(int type) throws SQLException {
		switch (type) {
		case ResultSet.TYPE_FORWARD_ONLY:
		case ResultSet.TYPE_SCROLL_INSENSITIVE:
		case ResultSet.TYPE_SCROLL_SENSITIVE:
			return type;
		default:
			throw ErrorFactory.create("Invalid resultSet type: " + type,
					139299);
		}
	}

	/**
	 * validates a result set concurrency
	 */
	private static int checkResultSetConcurrency(int type) throws SQLException {
		switch (type) {
		case ResultSet.CONCUR_READ_ONLY:
		case ResultSet.CONCUR_UPDATABLE:
			return type;
		default:
			throw ErrorFactory.create("Invalid resultSet concurrency: "
					+ type, 139299);
		}
	}

	/**
	 * Resolves the database path of the configuration into its root file.
	 * 
	 * @throws SQLException
	 *             Database path doesn't exist or can't open the database.
	 */
	public static void openDatabase(ConnectionConfig config)
			throws SQLException {
		openDatabaseFile(config, null);
	}

	/**
	 * Resolves the database path of the configuration into its root file. A
	 * file path is accepted only when suffixes are given: a String[] of
	 * accepted suffixes, or an Object[] which receives the file suffix, in
	 * which case the parent directory becomes the root.
	 * 
	 * @throws SQLException
	 *             Database path doesn't exist or can't open the database.
	 */
	public static void openDatabaseFile(ConnectionConfig config, Object suffixes)
			throws SQLException {
		String path = config.path;
		if (path != null && path.length() > 0) {
			// An empty path uses the shared in-memory root instead of opening a location.
			DatabaseFile rootFile = StoreFactory.open(
					path, config);
			if (!rootFile.isDirectory()) {
				if (rootFile.isFile()) {
					// A file path needs suffixes. A String[] checks the file's extension against
					// the list. An Object[] receives the extension in slot 0, and the root becomes
					// the parent directory.
					if (suffixes == null) {
						throw ErrorFactory.create(path
								+ " isn't a database directory path!",
								188416);
					} else if (suffixes instanceof String[]) {
						if (rootFile.getExtension() == null
								|| ByteArrayUtil.indexOf(((String[]) suffixes),
										rootFile.getExtension()) < 0) {
							throw ErrorFactory.create(path
									+ " isn't a database file with correct suffix!",
									188416);
						}
					} else {
						((Object[]) suffixes)[0] = rootFile.getExtension();
						rootFile = rootFile.getParent();
					}
				} else if (rootFile.exists() && !rootFile.isDirectory()) {
					throw ErrorFactory
							.create(
									path
											+ " doesn't exist or can't be accessed. "
											+ "If you're using mapped drives to access database files, "
											+ "you may need to check the security permissions.",
									188416);
				}
			}
			config.rootFile = rootFile;
		} else {
			config.rootFile = StorageFile.forPath(true, null, null, config);
		}
	}

	/**
	 * case-insensitive pattern matching; an empty or "%" pattern matches all
	 * 
	 * @param key
	 *            the text to match
	 * @param pattern
	 *            pattern used for matching
	 * @return whether the text matches the pattern
	 */
	protected static boolean matchesPattern(String key, String pattern) {
		// null, empty and "%" match everything. Other patterns are matched after lowercasing both
		// sides.
		if (pattern == null || pattern.length() == 0
				|| (pattern.length() == 1 && pattern.charAt(0) == '%'))
			return true;
		return com.valsalia.data.RowSource.like(key.toLowerCase(), pattern
				.toLowerCase());
	}

	/**
	 * Parses SQL text with the connection's shared parser
	 * 
	 * @param sql
	 *            text
	 * @return the parsed commands
	 * @throws SQLException
	 *             when the text can't be parsed
	 */
	protected ParsedQuery parseView(String sql) throws SQLException {
		ParsedQuery result;
		try {
			// One SelectParser is shared by the whole connection, and setText and parse must run
			// as a pair under its monitor so concurrent callers don't overwrite each other's text.
			synchronized (sqlParser) {
				sqlParser.setText(sql);
				result = (ParsedQuery) sqlParser.parse().value;
			}
		} catch (SQLException x) {
			// Error code 172032 is rewrapped as a parse error that keeps the original exception as
			// its cause. Other SQLExceptions pass through unchanged.
			if (x.getErrorCode() == 172032) {
				throw ErrorFactory
						.create("Can't parse " + sql + "!", x, 270337);
			}
			throw x;
		} catch (Exception p) {
			throw ErrorFactory.create("Can't parse " + sql + "!",
					270337);
		} catch (Error e) {
			// Errors thrown while parsing, as well as other exceptions, are reported as an
			// SQLException with code 270337, so callers only handle SQLException.
			throw ErrorFactory.create("Can't parse " + sql + "!", e, 270337);
		}
		return result;
	}

	/**
	 * get Object[] type rows of the table files
	 */
	protected ObjectArrayList getTypeColumns(String catalog, String schemaPattern,
			String typeNameOrTablePattern) throws SQLException {
		schemaPattern = getSchemaName(schemaPattern);
		String schema = "dbo";
		ObjectArrayList result = new ObjectArrayList();
		if (getTableTypes() != null && matchesPattern(schema, schemaPattern)) {
			catalog = getCatalogName(catalog);
			ObjectArrayList files = new ObjectArrayList();
			ObjectArrayList names = new ObjectArrayList();
			addTables(files, names, catalog, schema);
			for (int i = 0; i < files.size(); i++) {
				Object column[] = new Object[5];
				column[0] = catalog;
				column[1] = names.get(i);
				String[] r = getTableNameParts(1, files.get(i));
				column[2] = r[0];
				column[3] = r[1];
				result.add(column);
			}
		}
		return collectRows(result, new int[] { 0, 1 }, getCharacterEncoding());
	}

	/** collects the catalog files and names matching a catalog */
	protected void addTables(ObjectArrayList files, ObjectArrayList catalogs,
			String catalog, String schema) throws SQLException {
		DatabaseFile file;
		String prefix;
		// A literal catalog name (not "_CURRENT_", no % or _ wildcard) is resolved directly when
		// the driver has no table suffixes. It becomes the prefix, and the filter becomes
		// "_CURRENT_".
		if (catalog != null && !catalog.equalsIgnoreCase("_CURRENT_")
				&& getTableTypes() == null && catalog.indexOf('%') < 0 && catalog.indexOf('_') < 0) {
			file = resolveCatalog(catalog, schema);
			prefix = catalog;
			catalog = "_CURRENT_";
		} else {
			file = resolveCatalog(null, schema);
			prefix = null;
		}
		// A missing root yields no catalogs instead of an error.
		if (file.exists())
			addCatalogNames(this, files, catalogs, prefix, file, catalog);
	}

	/**
	 * @return null here
	 */
	protected String[] getTableNameParts(int position, Object parts)
			throws SQLException {
		return null;
	}

	public void setConfigPath(String path) throws SQLException {
		this.configPath = path;
	}

	public String getConfigPath() throws SQLException {
		return this.configPath;
	}

	public static int getDefaultHoldability() {
		return 3;
	}

	/**
	 * maps a type code to a <code>java.sql.Types</code> value
	 */
	public static int mapResultSetType(int type) {
		// Codes 3, 4 and 6 map to INTEGER (4). Everything else maps to VARCHAR (12).
		switch (type) {
		case 1:
			return 12;
		case 3:
		case 4:
		case 6:
			return 4;
		default:
			return 12;
		}
	}
	
	public void closeInternal() throws SQLException {
		closeStatements();
	}

	/** Rolls back and closes this connection's statements without closing it */
	public void closeStatements() throws SQLException {
		// Unlike close, this rolls back and closes statements but leaves the connection open,
		// keeps session resources, and fires no event.
		synchronized (this) {
			if (closed)
				return;
			// Resource clearance
			flushCachedStatements();
			SQLException s = null;
			try {
				sessionState.rollback();
			} catch (SQLException e) {
				s = e;
			}
			// Clears statements
			try {
				synchronized (statementRefs) {
					int i = statementRefs.size() - 1;
					while (i >= 0) {
						Statement statement;
						if (getConfig().strongRefs) {
							statement = (Statement) statementRefs.get(i);
						} else {
							statement = (Statement) ((WeakReference) statementRefs
									.get(i)).get();
						}
						statementRefs.remove(i);
						if (statement != null) {
							try {
								statement.close();
							} catch (SQLException x) {
								if (s != null) {
									x.setNextException(s);
								}
								s = x;
							}
						}
						i = statementRefs.size() - 1;
					}
				}
			} finally {
				clearWarnings();
			} 
		}
	}

	/**
	 * runs a connection function by its code
	 * 
	 * @param op
	 *            function code
	 * @param ext
	 *            holder of the arguments
	 * @return function result, or the error
	 * @throws SQLException
	 */
	public Object invokeNative(int op, ByteBuffer ext) throws SQLException {
		try {
			switch (op) {
			case 1025:
				return getWarnings();
			case 1026:
				clearWarnings();
				return null;
			case 1027:
				close();
				return null;
			case 1028:
				return isClosed() ? Boolean.TRUE : Boolean.FALSE;
			// The argument is int[3] holding type, concurrency and holdability.
			case 8193: {
				int[] m = (int[]) ext.getPayload();
				return createStatement(m[0], m[1], m[2]);
			}
			// The argument is {sql, int[3] modes, generated-key request}.
			case 8194: {
				Object v[] = (Object[]) ext.getPayload();
				String sql = (String) v[0];
				int[] mode = (int[]) v[1];
				return createPreparedStatement(sql, mode[0], mode[1],
						mode[2], v[2]);
			}
			case 8195:
				setAutoCommit(((boolean[]) ext.getPayload())[0]);
				return null;
			case 8196:
				setCatalog((String) ext.getPayload());
				return null;
			case 8197:
				setHoldability(((int[]) ext.getPayload())[0]);
				return null;
			case 8198:
				setReadOnly(((boolean[]) ext.getPayload())[0]);
				return null;
			case 8199:
				setTransactionIsolation(((int[]) ext.getPayload())[0]);
				return null;
			case 8200:
				return getOperationName();
			case 8201:
				return getDriverVersionString();
			case 8208: {
				Object[] param = (Object[]) ext.getPayload();
				return getTablesResult((String) param[0],
						(String) param[1], (String) param[2],
						(String[]) param[3]);
			}
			case 8209: {
				Object[] param = (Object[]) ext.getPayload();
				return getColumns((String) param[0],
						(String) param[1], (String) param[2],
						(String) param[3]);
			}
			case 8210: {
				Object[] param = (Object[]) ext.getPayload();
				return getProcedureColumnsWithType(
						(String) param[0], (String) param[1],
						(String) param[2], (String) param[3]);
			}
			case 8211: {
				Object[] param = (Object[]) ext.getPayload();
				return getSchemas((String) param[0], (String) param[1]);
			}
			case 8212:
				return getCatalogs();
			case 8213:
				return getTableTypesRows();
			case 8214:
				return getTypeInfo();
			case 8215: {
				Object[] param = (Object[]) ext.getPayload();
				boolean[] params = (boolean[]) param[3];
				return getIndexInfo((String) param[0],
						(String) param[1], (String) param[2],
						params[0], params[1]);
			}
			case 8216: {
				Object[] param = (Object[]) ext.getPayload();
				return getFunctions((String) param[0],
						(String) param[1], (String) param[2]);
			}
			case 8217: {
				Object[] param = (Object[]) ext.getPayload();
				return getBestRowIdentifier((String) param[0],
						(String) param[1], (String) param[2],
						((int[]) param[3])[0], ((boolean[]) param[4])[0]);
			}
			case 8224: {
				Object[] param = (Object[]) ext.getPayload();
				return getSuperTypes((String) param[0],
						(String) param[1], (String) param[2]);
			}
			case 8225: {
				Object[] param = (Object[]) ext.getPayload();
				return getVersionColumns((String) param[0],
						(String) param[1], (String) param[2]);
			}
			case 8226: {
				Object[] param = (Object[]) ext.getPayload();
				return getSuperTables((String) param[0],
						(String) param[1], (String) param[2]);
			}
			case 8227: {
				Object[] param = (Object[]) ext.getPayload();
				return getUdts((String) param[0], (String) param[1],
						(String) param[2]);
			}
			case 8228: {
				Object[] param = (Object[]) ext.getPayload();
				return getAttributes((String) param[0],
						(String) param[1], (String) param[2],
						(String) param[4], (String) param[5],
						(String) param[6]);
			}
			case 8229: {
				Object[] param = (Object[]) ext.getPayload();
				return getTypeInfoRows((String) param[0],
						(String) param[1], (String) param[2],
						(int[]) param[3]);
			}
			case 8230: {
				Object[] param = (Object[]) ext.getPayload();
				return getProcedures((String) param[0],
						(String) param[1], (String) param[2]);
			}
			case 8231: {
				Object[] param = (Object[]) ext.getPayload();
				return getProcedureColumns((String) param[0],
						(String) param[1], (String) param[2],
						(String) param[3]);
			}
			case 8256: {
				SavepointInfo tmp = newSavepoint();
				return new Object[] {
						new int[] { tmp.getId() }, tmp.getName() };
			}
			case 8257: {
				SavepointInfo tmp = newNamedSavepoint((String) ext.getPayload());
				return new Object[] {
						new int[] { tmp.getId() }, tmp.getName() };
			}
			// A null argument rolls back the whole transaction. Otherwise the savepoint name is in
			// slot 1.
			case 8258: {
				Object[] param = (Object[]) ext.getPayload();
				if (param == null) {
					rollback();
					return null;
				}
				rollbackTo((String) param[1]);
				return null;
			}
			case 8259:
				releaseTo((String) ((Object[]) ext.getPayload())[1]);
				return null;
			case 8260:
				commit();
				return null;
			case 8261: {
				Object v[] = (Object[]) ext.getPayload();
				String sql = (String) v[0];
				int[] mode = (int[]) v[1];
				return prepareCall(sql, mode[0], mode[1], mode[2]);
			}
			default:
				break;
			}
		} catch (NullPointerException x) {
			if(isClosed()) {
				return ErrorFactory.create("Failed to use a closed connection object " + this, 
						32771);
			}
			return ErrorFactory.create("Failed to call connection function " + op, 
					x, 393216);
		}
		// Unknown codes return an error object instead of throwing.
		return ErrorFactory.create("Inner Error for call connection function " + op, 393216);
	}
		
	/**
	 * alters the structure of a table
	 * 
	 * @param props
	 *            file path info
	 * @param details
	 *            structure changes
	 * @return update count
	 * @throws SQLException
	 */
	protected int alterTable(boolean ifNotExists, ConnectionProperties props,
			IntObjectMap details) throws SQLException {
		// The file is checked before locking. The ifNotExists flag turns a missing file or a
		// directory into a result of 0.
		DatabaseFile file = getTableFile(props);
		if (!file.exists()) {
			if (ifNotExists) {
				return 0;
			}
			throw ErrorFactory.create("Failed to alter table "
					+ file + " because it doesn't exist.",
					212992);
		}
		if (!file.isFile()) {
			if (ifNotExists) {
				return 0;
			}
			throw ErrorFactory.create("Failed to alter table "
					+ file + " because it is a directory, not a file.",
					212992);
		}
		AbstractTable f = null;
		int state = 1;
		int counter;
		try {
			// The table is locked at state 1 and unlocked in finally, even when the alteration
			// fails.
			f = openTableLock(file, state);
			f.initialize(state, getConfig());
			counter = f.alterTable(props, details, state, getBufferSize(), getConfig());
		} finally {
			if(f != null) {
				f.release(state, -1);
				f = null;
			}
		}

		// A non-negative count runs follow-up SQL built from details entry 5 and the column list
		// in entry 160. A negative count is only made positive.
		if (counter >= 0) {
			// follow-up SQL for the structure changes
			String addSql = (String) details.get(5);
			ObjectArrayList columns = (ObjectArrayList) details.get(160);
			if (columns != null) {
				String segment = TableConstraint.createIndexSql(props, 
						TableConstraint.buildConstraints(null, columns));
				if (addSql == null)
					addSql = segment;
				else
					addSql += segment;
			}
			if (addSql != null) {
				Statement statement = createStatement();
				// The follow-up SQL runs through a new statement on this connection, and its
				// update count is added.
				try {
					counter += statement.executeUpdate(addSql);
				} finally {
					statement.close();
				}
			}
		} else {
			counter = - counter;
		}
		return counter;
	}
	
	/**
	 * drops a table
	 * @param ifExists
	 * @param props
	 * table path
	 * @return the affected count
	 * @throws SQLException
	 */
	protected int dropTable(boolean ifExists, ConnectionProperties props) throws SQLException {
		DatabaseFile file = getTableFile(props);
		if (!file.exists()) {
			if (ifExists) {
				return 0;
			}
			throw ErrorFactory.create("Failed to drop table " + file 
					+ " because it doesn't exist.", 212992);
		}
		if (!file.isFile()) {
			throw ErrorFactory.create("Failed to drop table " + file
					+ " because it is a directory, not a file.",
					212992);
		}
		AbstractTable f = null;
		int state = 1;
		try {
			// Locked at state 1 for the drop and unlocked in finally.
			f = openTableLock(file, state);
			f.initialize(state, getConfig());
			return f.dropTable(getConfig());
		} finally {
			if(f != null) {
				f.release(state, -1);
				f = null;
			}
		}
	}

	/**
	 * resolves the table file for structure changes
	 * 
	 * @param props
	 *            table path
	 * @return null here
	 * @throws SQLException
	 */
	protected DatabaseFile getTableFile(ConnectionProperties props) throws SQLException {
		// alterTable and dropTable dereference this result, so a subclass that supports them must
		// return a file here.
		return null;
	}

	/**
	 * open the table for concurrency control
	 * 
	 * @param f
	 *            table file
	 * @return null here
	 * @throws SQLException
	 */
	protected AbstractTable openTableLock(DatabaseFile f, int state)
			throws SQLException {
		// alterTable and dropTable lock the returned table, so a subclass that supports them must
		// return it here.
		return null;
	}

	// JDBC 4 members. Client info properties are the format settings a connection reads
	// (locale, date/time/timestamp/decimal formats and separators); the embedded connection has
	// no schemas, no network timeout of its own beyond the value kept, and makes no LOB, XML, array
	// or struct objects.

	private java.util.Properties clientProperties = new java.util.Properties();

	private int networkTimeout = 0;

	private static SQLException notSupported(String what) {
		return new java.sql.SQLFeatureNotSupportedException(what + " is not supported.", "0A000");
	}

	public void setClientInfo(String name, String value) throws java.sql.SQLClientInfoException {
		java.util.Properties p = new java.util.Properties();
		if (value != null) {
			p.setProperty(name, value);
			clientProperties.setProperty(name, value);
		} else {
			clientProperties.remove(name);
		}
		clientInfo.load(p);
	}

	public void setClientInfo(java.util.Properties properties) throws java.sql.SQLClientInfoException {
		clientProperties = new java.util.Properties();
		clientProperties.putAll(properties);
		clientInfo = new FormatSettings();
		clientInfo.load(clientProperties);
	}

	public String getClientInfo(String name) throws SQLException {
		checkOpen();
		return clientProperties.getProperty(name);
	}

	public java.util.Properties getClientInfo() throws SQLException {
		checkOpen();
		java.util.Properties p = new java.util.Properties();
		p.putAll(clientProperties);
		return p;
	}

	public boolean isValid(int timeout) throws SQLException {
		if (timeout < 0) {
			throw ErrorFactory.create("The timeout " + timeout + " is negative.", 139299);
		}
		return !closed;
	}

	public void setSchema(String schema) throws SQLException {
		checkOpen();
	}

	public String getSchema() throws SQLException {
		checkOpen();
		return null;
	}

	public void abort(java.util.concurrent.Executor executor) throws SQLException {
		if (executor == null) {
			throw ErrorFactory.create("The executor is null.", 139299);
		}
		if (closed) {
			return;
		}
		executor.execute(new Runnable() {
			public void run() {
				try {
					close();
				} catch (SQLException ignored) {
				}
			}
		});
	}

	public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException {
		checkOpen();
		if (milliseconds < 0) {
			throw ErrorFactory.create("The timeout " + milliseconds + " is negative.", 139299);
		}
		networkTimeout = milliseconds;
	}

	public int getNetworkTimeout() throws SQLException {
		checkOpen();
		return networkTimeout;
	}

	public java.sql.Blob createBlob() throws SQLException {
		throw notSupported("createBlob");
	}

	public java.sql.Clob createClob() throws SQLException {
		throw notSupported("createClob");
	}

	public java.sql.NClob createNClob() throws SQLException {
		throw notSupported("createNClob");
	}

	public java.sql.SQLXML createSQLXML() throws SQLException {
		throw notSupported("createSQLXML");
	}

	public java.sql.Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		throw notSupported("createArrayOf");
	}

	public java.sql.Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		throw notSupported("createStruct");
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw ErrorFactory.create("Not a wrapper for " + iface.getName(), 139299);
	}
}
