/*
 * Implements a JDBC Connection over a file-based table store, leaving table row sets, catalog
 * entries, metadata lists and DDL work to abstract methods that subclasses supply. Transaction
 * state (autocommit, isolation, read-only, holdability, savepoints) lives in the session Database,
 * and the connection methods check the closed flag and then read or change it under the connection
 * monitor. Every Statement it creates is kept in one registry list, so that commit, close and
 * findBaseStatement can reach it. parseQuery turns SQL into a StatementList, and runCommands
 * executes a PreparedCommand one clause at a time: runSourceCheck compiles each clause's plan on
 * first use and caches it, and a switch on the clause type runs it. Tables are opened through
 * openTable, whose file comes from a per-connection path cache, and openDatabaseFile fills
 * config.rootDir, which catalog creation resolves names against.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.OpenOptions;
import com.valsalia.concurrent.DiskFile;
import com.valsalia.global.SQLState;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectHashTable;
import com.valsalia.global.ObjectUtils;
import com.valsalia.global.ArrayUtils;
import com.valsalia.expr.ExpressionUtil;
import com.valsalia.expr.ValueBlock;
import com.valsalia.sql.common.AbstractConnection;
import com.valsalia.sql.common.ArrayResultSet;
import com.valsalia.sql.common.ArgumentCodec;
import com.valsalia.sql.common.ColumnDescriptor;
import com.valsalia.sql.common.ConnectionContext;
import com.valsalia.sql.common.TableName;
import com.valsalia.text.PatternMatcher;

import java.io.File;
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
import java.util.Properties;
import java.util.Vector;

public abstract class InternalConnection extends AbstractConnection implements Connection {

	/**
	 * One counter per row of SQLState.Driver_Infos, indexed by config.driverIndex. When
	 * limitEnabled is set, runCommands adds 1 per insert or update and 10 per query, and throws
	 * limitedFunction past a threshold. For example, 26 queries leave 260, which is still within
	 * 261, and the 27th makes 270 and throws. Nothing in this class resets it.
	 */
	private int limitCounters[] = new int[SQLState.Driver_Infos.length];

	protected OpenOptions getConfig() {
		return config;
	}
	
	/**
	 * Returns the configured description, or an empty string once finalize has set config to null.
	 */
	public String toString() {
		try {
			return config.description;
		} catch (NullPointerException e) {
			return "";
		}
	}
	/**
	 * The connection's objects (QueryInfo.getObjects) are its statements grouped by table
	 * identity (==), not by name. A statement whose table lookup throws is left out.
	 */
	public void addObjectsTo(Vector dest) {
		// Holding the registry's own lock keeps the list from changing while it is walked;
		// registerStatement, commit and close use the same lock.
		synchronized (statements) {
			for (int i = 0; i < statements.size(); i++) {
				AbstractTableStatement s = (AbstractTableStatement) statements.get(i);
				if (s == null) {
					continue;
				}
				TableBackend t;
				try {
					t = s.getBackend();
				} catch (SQLException ex) {
					continue;
				}
				TableGroup tt = null;
				// Groups are matched by object identity, so a linear scan over dest is made for
				// each statement; a table not yet grouped gets a new TableGroup appended to dest.
				for (int j = 0; j < dest.size(); j++) {
					TableGroup tg = (TableGroup) dest.elementAt(j);
					if (t == tg.table) {
						tt = tg;
					}
				}
				if (tt == null) {
					tt = new TableGroup(t);
					dest.addElement(tt);
				}
				tt.statements.addElement(s);
			}
		}
	}
	/**
	 * Opens the table through openTable and accepts only a TableScanStep. Any other row set is
	 * closed with closeResources(-1) before the exception, so a refused read-only table does not
	 * stay open.
	 */
	public TableScanStep getUpdatableTable(final int comman, final TableName sname,
		final int bufferSizeHint, final int opt, final boolean autoReadAll) throws SQLException {
		final BaseRowSet baseTable = this.openTable(comman,
			sname, bufferSizeHint, opt, autoReadAll);
		if (baseTable instanceof TableScanStep) {
			return (TableScanStep) baseTable;
		}
		baseTable.closeResources(-1);
		throw SQLState.SQLException("Got an readonly table but wish to get an updatable table " + sname.getName(),
			147456);
	}
	/**
	 * In remote mode opt is forced to 1. Under TRANSACTION_NONE every call builds a fresh row set.
	 * Under other levels, session.lookupTable first looks for a table statement the session
	 * already holds for this name and file: if it finds one, the row set is derived from it
	 * through createTableRowSetFrom with the child name; if not, a fresh row set is built and may
	 * be registered in the session so that later opens in the same transaction find it.
	 */
	protected BaseRowSet openTable(final int comman, final TableName sname,
		final int bufferSizeHint, int opt, final boolean autoReadAll) throws SQLException {
		if (this.getRemoteMode() > 0) {
			opt = 1;
		}
		AbstractFile fileCat = getCachedTable(sname);
		BaseRowSet base = null;
		if (this.session.isolationLevel == Connection.TRANSACTION_NONE) {
			base = this.createTableRowSet(this.session,
				fileCat, sname, bufferSizeHint, opt, autoReadAll);
			if (base instanceof TableScanStep) {
				TableScanStep t = (TableScanStep) base;
				this.doTransaction(300,
					t.statement);
			}
		}
		else {
			AbstractTableStatement tbl = this.session.lookupTable(sname, fileCat);
			if (tbl == null) {
				base = this.createTableRowSet(this.session,
					fileCat, sname, bufferSizeHint, opt, autoReadAll);
				if (base instanceof TableScanStep) {
					TableScanStep br = (TableScanStep) base;
					this.doTransaction(300,
						br.statement);
					// Command types 61, 63 and 64 always register the new statement, 62 registers
					// it only under SERIALIZABLE, and every other type returns unregistered. For
					// example, type 62 under READ_COMMITTED returns at once, while under
					// SERIALIZABLE the statement's use count is raised and it is added to the
					// session.
					switch (comman) {
						case 61:
						case 63:
						case 64: {
							break;
						}
						case 62: {
							if (this.session.isolationLevel != Connection.TRANSACTION_SERIALIZABLE) {
								return base;
							}
							break;
						}
						default: {
							return base;
						}
					}
					// The use count is raised before the session takes the statement, so the
					// session's reference is counted alongside the row set's own.
					br.statement.incrementUseCount();
					this.session.register(br.statement);
				}
			}
			else {
				base = this.createTableRowSetFrom(tbl,
					sname.getChildName(), bufferSizeHint, opt, autoReadAll);
			}
		}
		return base;
	}
	/**
	 * Picks the ResultTable variant by isolation level: READ_COMMITTED gives a RecordSet,
	 * REPEATABLE_READ and SERIALIZABLE give a FilteredTable, and any other level gives the plain
	 * class.
	 */
	public static ResultTable createFetcher(final Database ds, final String dxs,
		final TableName tblName, final int fetch_size, final OpenOptions cf) {
		// A null Database counts as isolation 0 (TRANSACTION_NONE). That level and
		// READ_UNCOMMITTED both fall to the plain ResultTable.
		switch (ds == null ? 0 : ds.isolationLevel) {
			case Connection.TRANSACTION_READ_COMMITTED: {
				return new RecordSet(ds, dxs, tblName, fetch_size, cf);
			}
			case Connection.TRANSACTION_SERIALIZABLE:
			case Connection.TRANSACTION_REPEATABLE_READ: {
				return new FilteredTable(ds, dxs, tblName, fetch_size, cf);
			}
			default: {
				return new ResultTable(ds, dxs, tblName, fetch_size, cf);
			}
		}
	}
	/**
	 * Same mapping by isolation level as createFetcher, for RecordStatement variants, with a null
	 * Database again counted as level 0.
	 */
	public static RecordStatement createHelper(final Database ds, final String dxs,
	final TableName tblName, final int fetch_size, final OpenOptions cf) {
		switch (ds == null ? 0 : ds.isolationLevel) {
			case Connection.TRANSACTION_READ_COMMITTED: {
				return new CachedRecordSet(ds, dxs, tblName, fetch_size, cf);
			}
			case Connection.TRANSACTION_SERIALIZABLE:
			case Connection.TRANSACTION_REPEATABLE_READ: {
				return new CursorRecordStatement(ds, dxs, tblName, fetch_size, cf);
			}
			default: {
				return new RecordStatement(ds, dxs, tblName, fetch_size, cf);
			}
		}
	}
	/**
	 * Builds a new row set for a table file; the session may be null, as addTableColumns and
	 * getTableIndexInfo pass it.
	 */
	protected abstract BaseRowSet createTableRowSet(Database session, AbstractFile parent,
		TableName fname, int bufferSizeHint, int opt, boolean autoReadAll) throws SQLException;
	protected abstract TableScanStep createTableRowSetFrom(AbstractTableStatement other,
		String childName, int bufferSizeHint, int opt, boolean autoReadAll) throws SQLException;
	/**
	 * Holds autoCommit, isolationLevel, readOnly and holdability, which the connection's getters
	 * and setters read and write, and receives commit, rollback and savepoint calls.
	 */
	protected Database session;
	/**
	 * A single parser per connection; parseQuery locks on it because parsing keeps state inside
	 * the parser between execute and parse.
	 */
	private SqlEvaluator sqlParser;
	private boolean closed = false;
	private transient DatabaseMetaData metaData = null;
	private SQLWarning warnings = null;
	/**
	 * Warnings use their own lock, so adding or reading them does not wait on the connection
	 * monitor held by long-running calls.
	 */
	private Object warningLock = new Object();
	private Map typeMap = null;
	/**
	 * Flags passed unchanged to the planner, the expression evaluator and ArrayResultSet on every
	 * command.
	 */
	protected int resultFlags = 0;
	/** 7 makes the planner bind a query's FROM sources from the last backwards; no setting of this release sets it. */
	protected int sourceOrder;
	/**
	 * Holds either the Statement itself or a WeakReference to it, depending on
	 * config.strongReferences; every reader must unwrap in the same mode, and a collected weak
	 * entry reads as null.
	 */
	private ObjectArrayList statements = new ObjectArrayList(100);
	private String lastSql;
	/**
	 * A one-element holder handed to executeInsert so that it can hand back a generated-keys
	 * result; it is reused across calls, and runCommands is synchronized, so two calls do not use
	 * it at once.
	 */
	private Object tempHolder[] = new Object[1];
	/**
	 * Maps catalog/database/schema/name keys to resolved table files; getCachedTable clears it
	 * entirely once it holds more than 300 entries.
	 */
	private ObjectHashTable catalogCache = new ObjectHashTable();
	/**
	 * In remote mode both timeouts are raised to at least 30000: a configured 10000 becomes 30000,
	 * while 60000 stays. The parser takes config.charset through its sql field.
	 */
	protected InternalConnection(final OpenOptions config, final Properties info, 
		final ConnectionContext hook) throws SQLException {
		super(config, info, hook);
		if (this.getRemoteMode() > 0) {
			if (config.loginTimeout < 30000) {
				config.loginTimeout = 30000;
			}
			if (config.socketTimeout < 30000) {
				config.socketTimeout = 30000;
			}
		}
		this.sqlParser = new SqlEvaluator();
		this.sqlParser.sql = config.charset;
	}
	/**
	 * Scans newest first and returns the first BaseStatement with the given id. A collected weak
	 * reference yields null, which fails the instanceof test and is skipped, and null is returned
	 * when no statement matches.
	 */
	public BaseStatement findBaseStatement(final int id) {
		synchronized (this.statements) {
			for (int i = this.statements.size() - 1; i >= 0; --i) {
				final Statement statement = config.strongReferences ? ((Statement) this.statements
					.get(i))
					: ((Statement) ((WeakReference) this.statements.get(i))
						.get());
				if (statement instanceof BaseStatement) {
					if (((BaseStatement) statement).getId() == id) {
						return (BaseStatement) statement;
					}
				}
			}
		}
		return null;
	}
	public CallableStatement prepareCall(final String sql) throws SQLException {
		return prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY,
			ResultSet.CONCUR_READ_ONLY);
	}
	public CallableStatement prepareCall(final String sql, final int resultSetType,
		final int resultSetConcurrency) throws SQLException {
		return prepareCall(sql, resultSetType, resultSetConcurrency,
			this.session.holdability);
	}
	/**
	 * The closed check comes first, so a closed connection reports that it is closed rather than
	 * that calls are unsupported.
	 */
	public CallableStatement prepareCall(final String sql, final int resultSetType,
		final int resultSetConcurrency, final int resultSetHoldability) throws SQLException {
		checkNotClosed();
		throw SQLState.SQLException("Connection.prepareCall isn't supported now",
			40960);
	}
	public String nativeSQL(final String sql) throws SQLException {
		return sql;
	}
	/**
	 * Only a real change of mode commits pending work first. Turning autocommit off while
	 * isolation is NONE raises isolation to READ_UNCOMMITTED. setTransactionIsolation in turn
	 * calls back here with true for NONE; the monitor is reentrant, so the nested call does not
	 * block.
	 */
	public void setAutoCommit(final boolean autoCommit) throws SQLException {
		synchronized (this) {
			this.checkNotClosed();
			if (this.session.autoCommit != autoCommit) {
				this.commit();
				this.session.autoCommit = autoCommit;
				if (autoCommit == false) {
					if (this.session.isolationLevel == Connection.TRANSACTION_NONE) {
						this.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
					}
				}
			}
		}
	}
	public boolean getAutoCommit() throws SQLException {
		synchronized (this) {
			this.checkNotClosed();
			return this.session.autoCommit;
		}
	}
	/**
	 * The session commit runs under the connection monitor, and the statement walk runs afterwards
	 * under the registry lock. Each failure is chained so that the newest exception carries the
	 * earlier ones as next, and that exception is thrown only after every statement and the
	 * warning reset have been handled.
	 */
	public void commit() throws SQLException {
		SQLException exception = null;
		synchronized (this) {
			this.checkNotClosed();
			try {
				this.session.commit();
			}
			catch (SQLException ex) {
				exception = ex;
			}
		}
		synchronized (this.statements) {
			for (int i = this.statements.size() - 1; i >= 0; --i) {
				final BaseStatement st = config.strongReferences ? ((BaseStatement) this.statements
					.get(i))
					: ((BaseStatement) ((WeakReference) this.statements
						.get(i)).get());
				if (st != null) {
					try {
						// Each live statement is given the chance to close its results according
						// to its holdability after the commit.
						st.closeIfHoldabilityKeep();
					}
					catch (SQLException ex2) {
						ex2.setNextException(exception);
						exception = ex2;
					}
				}
			}
			this.clearWarnings();
		}
		if (exception != null) {
			throw exception;
		}
	}
	/**
	 * Unlike commit, rollback leaves registered statements and warnings as they are.
	 */
	public void rollback() throws SQLException {
		SQLException exception = null;
		synchronized (this) {
			this.checkNotClosed();
			try {
				this.session.rollback();
			}
			catch (SQLException ex) {
				exception = ex;
			}
		}
		if (exception != null) {
			throw exception;
		}
	}
	/**
	 * A null name means a full rollback, while an empty name is an error. A named rollback needs
	 * autocommit off, because a savepoint only exists inside a transaction.
	 */
	protected void rollbackSavepoint(final String name) throws SQLException {
		if (name == null) {
			this.rollback();
			return;
		}
		if (name.length() == 0) {
			throw SQLState.SQLException("savepoint name is null",
				270337);
		}
		SQLException exception = null;
		synchronized (this) {
			this.checkNotClosed();
			if (this.session.autoCommit) {
				throw SQLState.SQLException("connection is autocommit",
					139299);
			}
			try {
				this.session.rollbackTo(name);
			}
			catch (SQLException ex) {
				exception = ex;
			}
		}
		if (exception != null) {
			throw exception;
		}
	}
	/**
	 * Unlike rollbackSavepoint, a null name is rejected here too, since there is no
	 * whole-transaction form of release.
	 */
	protected void releaseSavepointByName(final String name) throws SQLException {
		if (name == null || name.length() == 0) {
			throw SQLState.SQLException("savepoint name is null",
				270337);
		}		
		SQLException exception = null;
		synchronized (this) {
			this.checkNotClosed();
			if (this.session.autoCommit) {
				throw SQLState.SQLException("connection is autocommit",
					139299);
			}
			try {
				this.session.releaseSavepoint(name);
			}
			catch (SQLException ex) {
				exception = ex;
			}
		}
		if (exception != null) {
			throw exception;
		}
	}
	/**
	 * Passes a null name to the session, which makes the savepoint unnamed; autocommit must be
	 * off.
	 */
	protected ResultHandle getUnnamedSavepoint() throws SQLException {
		synchronized (this) {
			this.checkNotClosed();
			if (this.session.autoCommit) {
				throw SQLState.SQLException("connection is autocommit",
					139299);
			}
			return this.session.getSavepoint(null);
		}
	}
	protected ResultHandle getNamedSavepoint(final String name) throws SQLException {
		if (name == null || name.length() == 0) {
			throw SQLState.SQLException("savepoint name is null",
				270337);
		}
		synchronized (this) {
			this.checkNotClosed();
			if (this.session.autoCommit) {
				throw SQLState.SQLException("connection is autocommit",
					139299);
			}
			return this.session.getSavepoint(name);
		}
	}
	/**
	 * The flag is checked again inside the monitor and set before any cleanup, so a second or
	 * concurrent close returns without repeating it, even if this cleanup throws. The session is
	 * closed in a finally block even when its rollback fails.
	 */
	public void close() throws SQLException {
		if (this.closed) {
			return;
		}
		synchronized (this) {
			if (this.closed) {
				return;
			}
			this.closed = true;
			SQLException exception = null;
			try {
				try {
					this.session.rollback();
				}
				catch (SQLException e) {
					exception = e;
				}
			}
			finally {
				this.session.close();
			}
			try {
				synchronized (this.statements) {
					// Statements are removed from the list and closed newest first. Each close
					// failure is chained in front of earlier ones, and the chain is thrown only
					// after warnings are cleared, metadata is dropped and a parent, when one
					// exists, is told through doTransaction(201, this).
					for (int i = this.statements.size() - 1; i >= 0; --i) {
						final Statement st = config.strongReferences ? ((Statement) this.statements
							.get(i))
							: ((Statement) ((WeakReference) this.statements
								.get(i)).get());
						this.statements.removeAt(i);
						if (st != null) {
							try {
								st.close();
							}
							catch (SQLException ex) {
								ex.setNextException(exception);
								exception = ex;
							}
						}
					}
				}
			}
			finally {
				this.clearWarnings();
				this.metaData = null;
				if (this.parent != null) {
					this.doTransaction(201, this);
				}
				if (exception != null) {
					throw exception;
				}
			}
		}
	}
	/**
	 * Close failures are ignored here, and the registry, config and session are then dropped so
	 * that finalization keeps nothing alive.
	 */
	protected void finalize() {
		try {
			this.close();
		}
		catch (SQLException ex) {}
		this.statements = null;
		this.config = null;
		this.session = null;
	}
	public boolean isClosed() throws SQLException {
		return this.closed;
	}
	protected void checkNotClosed() throws SQLException {
		if (this.closed) {
			throw SQLState.SQLException("This connection is already closed.",
				32771);
		}
	}
	/**
	 * Built on first use with the configured charset and cached; close resets it to null.
	 */
	public DatabaseMetaData getMetaData() throws SQLException {
		this.checkNotClosed();
		if (this.metaData == null) {
			this.metaData = new MetaDataImpl(this, this.config.charset);
		}
		return this.metaData;
	}
	public void setReadOnly(final boolean readOnly) throws SQLException {
		synchronized (this) {
			this.checkNotClosed();
			this.session.readOnly = readOnly;
		}
	}	
	public boolean isReadOnly() throws SQLException {
		synchronized (this) {
			this.checkNotClosed();
			return this.session.readOnly;
		}
	}	
	/**
	 * The name goes through normalizeName, so "'db1'" is stored as db1, and "." or an empty string
	 * stores null, which leaves the catalog prefix out of table path keys.
	 */
	public void setCatalog(final String catalog) throws SQLException {
		this.checkNotClosed();
		this.getConfig().catalog = InternalConnection.normalizeName(catalog);
	}
	public String getCatalog() throws SQLException {
		this.checkNotClosed();
		return this.getConfig().catalog;
	}
	// JDBC 4 members of java.sql.Connection, answered from what the connection holds.
	public java.sql.Clob createClob() throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("createClob");
	}
	public java.sql.Blob createBlob() throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("createBlob");
	}
	public java.sql.NClob createNClob() throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("createNClob");
	}
	public java.sql.SQLXML createSQLXML() throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("createSQLXML");
	}
	public java.sql.Array createArrayOf(final String typeName, final Object[] elements) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("createArrayOf");
	}
	public java.sql.Struct createStruct(final String typeName, final Object[] attributes) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("createStruct");
	}
	/**
	 * No round trip is made: the answer is just whether close has run. A timeout of 0 is accepted,
	 * and only a negative one throws.
	 */
	public boolean isValid(final int timeout) throws SQLException {
		if (timeout < 0) {
			throw new SQLException("The timeout is negative.");
		}
		return !this.closed;
	}
	/**
	 * Client info is kept only in memory. Setting a null value removes the key, setting a
	 * Properties replaces the whole set (null empties it), and the no-argument getter returns a
	 * copy so callers cannot change this set.
	 */
	private final Properties clientInfo = new Properties();
	public void setClientInfo(final String name, final String value) throws java.sql.SQLClientInfoException {
		if (value == null) {
			this.clientInfo.remove(name);
		} else {
			this.clientInfo.setProperty(name, value);
		}
	}
	public void setClientInfo(final Properties properties) throws java.sql.SQLClientInfoException {
		this.clientInfo.clear();
		if (properties != null) {
			this.clientInfo.putAll(properties);
		}
	}
	public String getClientInfo(final String name) throws SQLException {
		return this.clientInfo.getProperty(name);
	}
	public Properties getClientInfo() throws SQLException {
		return (Properties) this.clientInfo.clone();
	}
	/** The connection holds no current schema: a schema is named with each table. */
	public void setSchema(final String schema) throws SQLException {
		this.checkNotClosed();
	}
	public String getSchema() throws SQLException {
		this.checkNotClosed();
		return null;
	}
	/**
	 * Runs close on the caller's executor and discards any close failure; only a null executor
	 * throws.
	 */
	public void abort(final java.util.concurrent.Executor executor) throws SQLException {
		if (executor == null) {
			throw new SQLException("The executor is null.");
		}
		executor.execute(new Runnable() {
			public void run() {
				try {
					InternalConnection.this.close();
				} catch (SQLException e) {
				}
			}
		});
	}
	/**
	 * Checks the timeout and the closed state but stores nothing, which is why getNetworkTimeout
	 * reports 0.
	 */
	public void setNetworkTimeout(final java.util.concurrent.Executor executor, final int milliseconds) throws SQLException {
		if (milliseconds < 0) {
			throw new SQLException("The timeout is negative.");
		}
		this.checkNotClosed();
	}
	public int getNetworkTimeout() throws SQLException {
		return 0;
	}
	/**
	 * The connection wraps nothing, so unwrap succeeds only for interfaces or classes the
	 * connection itself implements.
	 */
	public <T> T unwrap(final Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw new SQLException("Not a wrapper for " + iface.getName());
	}
	public boolean isWrapperFor(final Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}
	/**
	 * The commit runs before the level is checked, so even a rejected level ends the current
	 * transaction. For example, 3 matches none of 0, 1, 2, 4 or 8, so it throws after committing.
	 * Choosing NONE also forces autocommit on.
	 */
	public void setTransactionIsolation(final int level) throws SQLException {
		synchronized (this) {
			this.checkNotClosed();
			this.commit();
			if (level != Connection.TRANSACTION_READ_UNCOMMITTED
				&& level != Connection.TRANSACTION_READ_COMMITTED
				&& level != Connection.TRANSACTION_REPEATABLE_READ
				&& level != Connection.TRANSACTION_SERIALIZABLE
				&& level != Connection.TRANSACTION_NONE) {
				throw SQLState.SQLException("Connection.setTransactionIsolation(int level) only accept "
						+ "Connection.TRANSACTION_READ_UNCOMMITTED, "
						+ "Connection.TRANSACTION_READ_COMMITTED, "
						+ "Connection.TRANSACTION_REPEATABLE_READ, "
						+ "Connection.TRANSACTION_SERIALIZABLE, or "
						+ "Connection.TRANSACTION_NONE",
					139299);
			}
			this.session.isolationLevel = level;
			if (level == Connection.TRANSACTION_NONE) {
				this.setAutoCommit(true);
			}
		}
	}
	public int getTransactionIsolation() throws SQLException {
		synchronized (this) {
			this.checkNotClosed();
			return this.session.isolationLevel;
		}
	}
	/**
	 * setNextWarning attaches the new warning at the end of the existing chain, so warnings stay
	 * in the order they were added.
	 */
	protected void addWarning(final SQLWarning warning) {
		synchronized (this.warningLock) {
			if (this.warnings == null) {
				this.warnings = warning;
			}
			else {
				this.warnings.setNextWarning(warning);
			}
		}
	}
	/**
	 * Reading warnings needs an open connection, while clearWarnings has no closed check, because
	 * close itself calls it.
	 */
	public SQLWarning getWarnings() throws SQLException {
		this.checkNotClosed();
		synchronized (this.warningLock) {
			return this.warnings;
		}
	}
	public void clearWarnings() throws SQLException {
		synchronized (this.warningLock) {
			this.warnings = null;
		}
	}
	/**
	 * Fixed codes that subclasses may override; the connection only returns them.
	 */
	protected int getSqlStateType() {
		return 2;
	}
	protected int getDefaultIsolation() {
		return 2;
	}
	protected int getDefaultHoldability() {
		return 2;
	}
	protected int getIdentifierCase() {
		return 2;
	}
	/**
	 * A positive config.driverIndex is turned into a zero-based row of SQLState.Driver_Infos: 3
	 * gives 2, while 0 stays 0.
	 */
	protected int getDriverIndex() {
		int maxIndex = this.config.driverIndex;
		if (maxIndex > 0) {
			maxIndex--;
		}
		return maxIndex;
	}
	/**
	 * Built from columns 0 and 3 of the Driver_Infos row chosen by getDriverIndex.
	 */
	protected String getDriverName() {
		final int maxIndex = this.getDriverIndex();
		return "HXTT "
			+ SQLState.Driver_Infos[maxIndex][0]
			+ " JDBC Driver -- A Type 4 JDBC"
			+ "3.0"
			+ " driver for "
			+ SQLState.Driver_Infos[maxIndex][3];
	}
	protected abstract String getDriverVersion();
	protected abstract ObjectArrayList getTables(String catalog, String parent,
		String tableNamePattern, String[] types, String fnPattern) throws SQLException;
	protected abstract ObjectArrayList getColumns(String catalog, String parent,
		String tableNamePattern, String columnNamePattern) throws SQLException;
	protected abstract ObjectArrayList getColumnPrivileges(String catalog, String parent,
		String tableNamePattern, String columnNamePattern) throws SQLException;
	protected ObjectArrayList getEmptyResult() throws SQLException {
		return new ObjectArrayList();
	}
	protected abstract ObjectArrayList getSchemas() throws SQLException;
	protected abstract ObjectArrayList getCatalogs() throws SQLException;
	/**
	 * A single metadata row whose one column is "TABLE", the only table type reported by default.
	 */
	protected ObjectArrayList getTableTypes() throws SQLException {
		final ObjectArrayList list = new ObjectArrayList(1);
		list.add((Object) new Object[] { "TABLE" });
		return list;
	}
	protected abstract ObjectArrayList getTypeInfo() throws SQLException;
	protected abstract ObjectArrayList getIndexInfo(String catalog, String parent,
		String tableNamePattern, boolean unique, boolean approximate)
		throws SQLException;
	protected abstract ObjectArrayList getProcedures(String catalog, String parent,
		String procedureNamePattern) throws SQLException;
	protected abstract ObjectArrayList getBestRowIdentifier(String catalog, String parent,
		String table, int scope, boolean nullable) throws SQLException;
	/**
	 * Looks up the column named _rowid_ through getColumns and answers only when exactly one
	 * matches. The row is scope 0, the name, values 4 to 8 of the getColumns row, and 2, the
	 * DatabaseMetaData.versionColumnPseudo code. No match or several matches give null.
	 */
	protected Object[] getVersionColumns(final String catalog, final String parent,
		final String table) throws SQLException {
		final ObjectArrayList l = this.getColumns(catalog, parent,
			table, "_rowid_");
		if (l.size() == 1) {
			final Object[] row = (Object[]) l.get(0);
			return new Object[] {
				new Short((short) 0),
				"_rowid_", row[4], row[5], row[6],
				row[7], row[8],
				new Short((short) 2) };
		}
		return null;
	}
	protected abstract ObjectArrayList getTablePrivileges(String catalog, String parent,
		String tableNamePattern) throws SQLException;
	protected abstract ObjectArrayList getPrimaryKeys(String catalog, String parent,
		String table) throws SQLException;
	protected abstract ObjectArrayList getSuperTypes(String primaryCatalog,
		String parent, String primaryTable) throws SQLException;
	protected abstract ObjectArrayList getSuperTables(String catalog, String parent,
		String tableNamePattern) throws SQLException;
	protected abstract ObjectArrayList getCrossReference(String catalog, String parent,
		String typeNamePattern, String UDPCatalog, String UDTParent,
		String UDTNamePattern) throws SQLException;
	protected abstract ObjectArrayList getUDTs(String catalog, String parent,
		String typeNamePattern, int[] usebd) throws SQLException;
	public Statement createStatement() throws SQLException {
		return this.createStatement(ResultSet.TYPE_FORWARD_ONLY,
			ResultSet.CONCUR_READ_ONLY);
	}
	public Statement createStatement(final int resultSetType,
		final int resultSetConcurrency) throws SQLException {
		return this.createStatement(resultSetType, resultSetConcurrency,
			this.session.holdability);
	}		
	/**
	 * Every statement is registered, so commit and close can reach it; the two shorter overloads
	 * fill in forward-only, read-only and the session's holdability.
	 */
	public Statement createStatement(final int type, final int concurrency,
		final int holdability) throws SQLException {
		this.checkNotClosed();
		final BaseStatement stmt = new BaseStatement(this, type, concurrency,
			holdability);
		this.registerStatement(stmt);
		return stmt;
	}
	public PreparedStatement prepareStatement(final String sql) throws SQLException {
		return this.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
			ResultSet.CONCUR_READ_ONLY);
	}
	public PreparedStatement prepareStatement(final String sql,
		final int resultSetType, final int resultSetConcurrency) throws SQLException {
		return this.prepareStatement(sql, resultSetType, resultSetConcurrency,
			this.session.holdability);
	}
	public PreparedStatement prepareStatement(final String sql,
		final int resultSetType, final int resultSetConcurrency,
		final int resultSetHoldability) throws SQLException {
		return this.prepareStatementInternal(sql, resultSetType, resultSetConcurrency,
			resultSetHoldability, Boolean.TRUE);
	}
	/**
	 * The last argument tells the statement which generated keys to return: Boolean.TRUE, null, an
	 * int[] of column indexes or a String[] of names, as the public overloads pass them.
	 */
	private PreparedStatement prepareStatementInternal(final String sql, final int resultSetType,
		final int resultSetConcurrency, final int resultSetHoldability,
		final Object result) throws SQLException {
		this.checkNotClosed();
		final RemoteCallStatement stmt = new RemoteCallStatement(this, sql,
			resultSetType, resultSetConcurrency, resultSetHoldability, result);
		this.registerStatement(stmt);
		return stmt;
	}
	/**
	 * Created empty on first read. setTypeMap keeps whatever it is given, and null makes the next
	 * read create a new empty map.
	 */
	public Map getTypeMap() throws SQLException {
		if (this.typeMap == null) {
			this.typeMap = new HashMap(0);
		}
		return this.typeMap;
	}
	public void setTypeMap(final Map map) throws SQLException {
		this.typeMap = map;
	}
	protected String getCharset() {
		return this.config.charset;
	}
	protected int getMaxRowsInternal() {
		return this.getConfig().maxRows;
	}
	protected void setSqlMode(final boolean sqlMode) {
		this.config.sqlMode = sqlMode;
	}
	/**
	 * In weak mode only a WeakReference is stored, so a statement the caller drops without closing
	 * can still be collected.
	 */
	private void registerStatement(final Statement statement) {
		if (config.strongReferences) {
			synchronized (this.statements) {
				this.statements.add(statement);
			}
		}
		else {
			final WeakReference ref = new WeakReference(statement);
			synchronized (this.statements) {
				this.statements.add(ref);
			}
		}
	}	
	protected void unregisterStatement(final Statement statement) {
		synchronized (this.statements) {
			this.statements.removeElement(statement);
		}
	}
	/**
	 * Compiles clause i once and caches the plan in commands.results[i], so running the same
	 * PreparedCommand again skips planning. Queries (62) get a SelectContext, and every other type
	 * gets a plain QueryContext. Types other than 61 to 64 leave the slot null. If planning
	 * throws, the context is released before the exception is rethrown.
	 */
	protected final TableBase runSourceCheck(final BaseStatement st, final ValueBlock args,
		final PreparedCommand commands, final int i, final String databaseName) throws SQLException {
		if (commands.results[i] == null) {
			QueryContext context;
			if (commands.params[i].type == 62) {
				context = new SelectContext(st, args);
			}
			else {
				context = new QueryContext(st, args);
			}
			try {
				switch (commands.params[i].type) {
					case 61: {
						commands.results[i] = QueryPlanner.prepareInsert(commands.options, (InsertStatement) commands.params[i], context,
							st.getFetchSize(), this.resultFlags, databaseName);
						break;
					}
					case 62: {
						// A query compiled for a statement that is not CONCUR_UPDATABLE is marked
						// read-only through this flag.
						commands.results[i] = QueryPlanner.compileQuery(0, null,(QueryBlock) commands.params[i], 
							(SelectContext) context, st.getFetchSize(),
							st.getResultSetConcurrency() != ResultSet.CONCUR_UPDATABLE, this.resultFlags, databaseName);
						break;
					}
					case 63: {
						commands.results[i] = QueryPlanner.prepareUpdate((UpdateStatement) commands.params[i],
							context, st.getFetchSize(), this.resultFlags, databaseName);
						break;
					}
					case 64: {
						commands.results[i] = QueryPlanner.prepareDelete((DeleteStatement) commands.params[i],
							context, st.getFetchSize(), this.resultFlags, databaseName);
						break;
					}
				}
			}
			catch (SQLException ex) {
				context.release(-1);
				throw ex;
			}
		}
		else if (commands.results[i] instanceof CachedRows) {
			// A cached CachedRows without a codec gets its row keys recomputed from its rows and
			// null flags on every execution, not only the first.
			final CachedRows ins = (CachedRows) commands.results[i];
			if (ins.codec == null) {
				ins.rowKeys = ExpressionUtil.prepareValues(ins.rows, ins.nullFlags, this.resultFlags, databaseName);				
			}
		}
		return commands.results[i];
	}
	public String getLastSql() {
		return this.lastSql == null ? "" : this.lastSql;
	}
	/**
	 * Synchronized, so the clauses of one batch never interleave with another batch on this
	 * connection. Each clause is checked against the calling method, compiled by runSourceCheck
	 * and run by type. Results are counts boxed by ObjectUtils.valueOf or result sets. An insert
	 * may add a second entry, and type 175 adds one only for queries. Non-SQL exceptions are
	 * wrapped, and an empty batch returns null.
	 */
	protected synchronized ObjectArrayList runCommands(final BaseStatement st, final int stmtType,
		final PreparedCommand commands, final ValueBlock args, final Object callBatchResult) throws SQLException {
		try {
			ObjectArrayList results = null;
			if (commands.params.length > 0) {
				// A parent is told before and after the batch through doTransaction(202/203), and
				// lastSql is recorded only when a parent exists.
				if (this.parent != null) {
					this.parent.doTransaction(202,
						this);
					this.lastSql = commands.getSql();
				}
				results = new ObjectArrayList(commands.params.length);
				for (int i = 0; i < commands.params.length; ++i) {
					final ClauseBase cmd = commands.params[i];
					switch (stmtType) {
						// executeQuery (62) accepts only types 62, 84 and 175, and executeUpdate
						// (63) rejects 62 and 84, so a mismatched call fails before anything runs.
						case 62: {
							if (cmd.type != 62 && cmd.type != 84 && cmd.type != 175) {
								throw SQLState.SQLException("Error: Please use executeUpdate, not executeQuery",
									155648);
							}
							break;
						}
						case 63: {
							if (cmd.type == 62 || cmd.type == 84) {
								throw SQLState.SQLException("Error: Please use executeQuery, not executeUpdate",
									155648);
							}
							break;
						}
					}
					final TableBase ref = this.runSourceCheck(st, args,
						commands, i, this.config.charset);
					switch (cmd.type) {
						case 2: {
							results.add(ObjectUtils.valueOf(this.createCatalogChecked(((NamedToken) cmd).enabled != null,
								((NamedToken) cmd).catalogName)));
							break;
						}
						case 3: {
							results.add(ObjectUtils.valueOf(this.checkIndex((CreateIndexStatement) cmd)));
							break;
						}
						case 4: {
							final ColumnDescriptor2 id = (ColumnDescriptor2) cmd;
							results.add(ObjectUtils.valueOf(this.defineIndex(id.nullable != null, (TableName) id.table,
								id.label, id.valueType)));
							break;
						}
						case 5: {
							final StringClause tcom2 = (StringClause) cmd;
							results.add(ObjectUtils.valueOf(this.createCatalog(
								tcom2.flag != null, tcom2.text)));
							break;
						}
						case 6: {
							final ColumnSource tcom = (ColumnSource) cmd;
							results.add(ObjectUtils.valueOf(ColumnMetaLoader.execute(this,
								tcom.table, tcom.columns)));
							break;
						}
						case 7: {
							final ColumnOnlyCommand tcom3 = (ColumnOnlyCommand) cmd;
							results.add(ObjectUtils.valueOf(ColumnMetaLoader.executeWithTarget(this,
								tcom3.ifExists != null, tcom3.table, tcom3.target)));
							break;
						}
						case 8: {
							final BoundNameToken tcom4 = (BoundNameToken) cmd;
							results.add(ObjectUtils.valueOf(ColumnMetaLoader.executeOnCatalog(this,
								tcom4.enabled != null, tcom4.target)));
							break;
						}
						case 61: {
							if (this.getConfig().limitEnabled) {
								this.limitCounters[this.config.driverIndex]++;
								// Inserts add 1 per statement and fail past 262, updates fail past
								// 263, and queries add 10 and fail past 261, all on the same
								// counter.
								if ((this.limitCounters[this.config.driverIndex]) > 262) {
									throw SQLState.limitedFunction("HXTT "
										+ SQLState.Driver_Infos[this.getDriverIndex()][0] + " " + this.getDriverVersion());
								}
							}
							// The holder is seeded with the caller's batch result, and
							// executeInsert gets it only when that result is non-null. If a
							// ResultSet is found in it afterwards, it becomes an extra entry after
							// the count.
							this.tempHolder[0] = callBatchResult;
							results.add(ObjectUtils.valueOf(QueryPlanner.executeInsert(commands.options,
								(CachedRows) ref,  st, st.getFetchSize(), this.config.sqlMode, this.resultFlags, 
									this.config.charset,	callBatchResult == null ? null : this.tempHolder)));
							if (this.tempHolder[0] instanceof ResultSet) {
								results.add(this.tempHolder[0]);
							}
							break;
						}
						case 62: {
							if (this.getConfig().limitEnabled) {
								this.limitCounters[this.config.driverIndex] += 10;
								if ((this.limitCounters[this.config.driverIndex]) > 261) {
									throw SQLState.limitedFunction("HXTT "
										+ SQLState.Driver_Infos[this.getDriverIndex()][0] + " " + this.getDriverVersion());
								}
							}
							results.add(QueryPlanner.openBranchCursor(commands.options, (CompiledQuery) ref,  st, 
									st.getFetchSize(), this.config.sqlMode, false, this.resultFlags, this.config.charset));
							break;
						}
						case 63: {
							if (this.getConfig().limitEnabled) {
								this.limitCounters[this.config.driverIndex]++;
								if ((this.limitCounters[this.config.driverIndex]) > 263) {
									throw SQLState.limitedFunction("HXTT "
										+ SQLState.Driver_Infos[this.getDriverIndex()][0] + " " + this.getDriverVersion());
								}
							}
							results.add(ObjectUtils.valueOf(QueryPlanner.executeUpdate(commands.options,
								(UpdatePlan) ref,  st, st.getFetchSize(), this.config.sqlMode, this.resultFlags, this.config.charset)));
							break;
						}
						case 64: {
							final ScrollState curCom = (ScrollState) ref;
							// Positions 1 and 2 run a table check or repair on the first source
							// table instead of a delete: 2 calls repair and 1 calls checkTable,
							// and any other position deletes rows.
							switch (curCom.position) {
								case 1:
								case 2: {
									final BaseRowSet tbl = ref.context.sources[0];
									// release the results opened by the earlier commands of an unparameterized batch
									if (args == null && commands.params.length > 1) {
										for (int j = 0; j < i; ++j) {
											if (commands.results[j] != null) {
												commands.results[j].release(-1);
												commands.results[j] = null;
											}
										}
									}
									results.add(ObjectUtils.valueOf(curCom.position == 2 ? tbl.repair()
										: this.checkTable(tbl)));
									break;
								}
								default: {
									results.add(ObjectUtils.valueOf(QueryPlanner.executeDelete(commands.options, curCom,
										st, st.getFetchSize(), this.config.sqlMode, this.resultFlags, this.config.charset)));
									break;
								}
							}
							break;
						}
						case 65: {
							results.add(ObjectUtils.valueOf(QueryPlanner.executeCreateTableAs(st, args,
								(RowSpec) cmd, this.resultFlags, this.config.charset)));
							break;
						}
						case 66: {
							// Schema-changing clauses commit first, so pending transactional work
							// is ended before catalog or table files change.
							this.commit();
							final BoundObjectToken ccom = (BoundObjectToken) cmd;
							results.add(ObjectUtils.valueOf(this.dropCatalog(ccom.enabled != null, (TableName) ccom.target)));
							break;
						}
						case 67: {
							this.commit();
							final DropTableStatement tcom = (DropTableStatement) cmd;
							results.add(ObjectUtils.valueOf(this.dropTable(
									tcom.ifExists != null, tcom.table)));
							break;
						}
						case 68: {
							this.commit();
							final NullableBinding catCmd = (NullableBinding) cmd;
							results.add(ObjectUtils.valueOf(this.alterCatalog(catCmd.nullable != null, (TableName) catCmd.table)));
							break;
						}
						// Evaluates a standalone expression with no row sources and returns a
						// one-row, one-column result set, labelled with getParamName(i) minus its
						// first character and typed by hashKeyOf.
						case 84: {
							final ObjectArrayList vv = new ObjectArrayList(1);
							Object expr = ((ExpressionStatement) cmd).expression;
							final QueryContext context = new QueryContext( st, null);
							context.sources = new BaseRowSet[0];
							QueryPlanner.resolveOperandNames(expr, context);
							final int type = ExpressionUtil.hashKeyOf(expr);
							final Object value = ExpressionUtil.evaluate(expr,
								this.resultFlags, this.config.charset);
							vv.add((Object) new Object[] { value });
							final ColumnDescriptor[] colInfo = new ColumnDescriptor[] { 
								new ColumnDescriptor(null, 0, commands.getParamName(i).substring(1),
									type, 1,
									ExpressionUtil.getDisplaySize(value, this.resultFlags), 
									0,
									this.config.charset) };
							final ArrayResultSet rs = new ArrayResultSet (colInfo, vv, this.resultFlags, 
								this.config.charset);
							rs.setStatement(st);
							results.add(rs);
							
							break;
						}
						case 107: {
							this.commit();
							final AlterTableStatement nm = (AlterTableStatement) cmd;
							results.add(ObjectUtils.valueOf(this.alterTable(nm.table, nm.indexInfo)));
							break;
						}
						case 134: {
							this.commit();
							results.add(ObjectUtils.valueOf(this.reindex((ColumnBinding) cmd)));
							break;
						}
						case 158: {
							final TransactionOptions opt;
							// A SetTransactionStatement applies its options. Any other clause of
							// this type turns autocommit off and applies nothing else. An
							// isolation of -19720829 or a null readOnly leaves that setting as it
							// is.
							if (cmd instanceof SetTransactionStatement) {
								opt = ((SetTransactionStatement) cmd).options;
							}
							else {
								this.setAutoCommit(false);
								opt = null;
							}
							if (opt != null && opt.isolationLevel != -19720829) {
								this.setTransactionIsolation(opt.isolationLevel);
							}
							if (opt != null && opt.readOnly != null) {
								this.setReadOnly(opt.readOnly.booleanValue());
							}
							results.add(ObjectUtils.valueOf(1));
							break;
						}
						case 168: {
							this.commit();
							results.add(ObjectUtils.valueOf(1));
							break;
						}
						case 169: {
							// A null savepoint name here rolls back the whole transaction, as
							// rollbackSavepoint does for null.
							this.rollbackSavepoint(((MessageCode) cmd).message);
							results.add(ObjectUtils.valueOf(1));
							break;
						}
						case 171: {
							if (cmd instanceof StringToken) {
								this.getNamedSavepoint(((StringToken) cmd).text);
							} else {
								this.releaseSavepointByName(((StringToken) cmd).text);
							}
							results.add(ObjectUtils.valueOf(1));
							break;
						}
						case 173: {
							results.add(ObjectUtils.valueOf(QueryPlanner.executeCountRows(((CreateCommand) cmd).definition, true, st)));
							break;
						}
						case 174: {
							results.add(ObjectUtils.valueOf(QueryPlanner.executeCountRows(((DropCommand) cmd).definition, false, st)));
							break;
						}
						// For executeQuery the clause name comes back as a one-row result set with
						// a single VARCHAR (type 12) column named COMMENT; for other calls nothing
						// is added.
						case 175: {
							if (stmtType == 62) {
								final ObjectArrayList vv = new ObjectArrayList(1);
								vv.add((Object) new Object[] { cmd.name });
								final ColumnDescriptor[] colInfo = new ColumnDescriptor[] { 
									new ColumnDescriptor(null, 0, "COMMENT", 12, 1,
									ExpressionUtil.getDisplaySize(cmd.name, this.resultFlags), 
										0,
										this.config.charset) };
								final ArrayResultSet rs = new ArrayResultSet (colInfo, vv, this.resultFlags, 
									this.config.charset);
								rs.setStatement(st);
								results.add(rs);
							}
							break;
						}
					}
				}
				if (this.parent != null) {
					this.parent.doTransaction(203,
						this);
				}
			}
			return results;
		}
		catch (SQLException ex) {
			throw ex;
		}
		catch (Exception e) {
			throw SQLState.SQLException(null, e, 393216);
		}
	}
	/**
	 * The table is opened as updatable and is always closed in the finally block, even when
	 * createIndex throws.
	 */
	protected int checkIndex(final CreateIndexStatement command) throws SQLException {
		BaseRowSet tbl = null;
		try {
			tbl = this
			.getUpdatableTable(
				3, command.table,
				3,
				0, false);
			return this.createIndex(command.ifNotExists != null, tbl,
				command.indexName, command.unique != null , command.specs);
		}
		finally {
			if (tbl != null) {
				tbl.closeResources(-1);
				tbl = null;
			}
		}
	}
	/**
	 * A failure is rethrown as a new exception whose message repeats the cause's message and whose
	 * next exception is the original; the table is closed in every case.
	 */
	protected int reindex(final ColumnBinding cmd) throws SQLException {
		BaseRowSet tbl = null;
		try {
			tbl = this
				.getUpdatableTable(
					134,
					(TableName) cmd.table,
					3,
					0, false);			
			return this.rebuildIndexes(tbl, cmd.rows, 3);
		}
		catch (SQLException e) {
			final SQLException sq = SQLState.SQLException("Failed to reindex file for "
				+ e.getMessage(), 393216);
			sq.setNextException(e);
			throw sq;
		}
		finally {
			if (tbl != null) {
				tbl.closeResources(-1);
				tbl = null;
			}
		}
	}
	protected abstract int createTable(boolean isIfNotExists, TableName tableName,
		ObjectArrayList noNullColumns, final int[][] autoInc) throws SQLException;
	protected abstract int dropCatalog(boolean isIfNotExists, TableName tableName)
		throws SQLException;
	protected abstract int dropTable(boolean isIfNotExists, TableName tableName)
		throws SQLException;
	protected abstract int alterCatalog(boolean isIfNotExists, TableName tableName)
		throws SQLException;
	protected abstract int alterTable(TableName table, com.valsalia.global.IntHashTable indexInfo)
		throws SQLException;	
	protected abstract int createIndex(boolean isIfNotExists, BaseRowSet tbl,
		final String oidxname, boolean uu, IndexSpec[] _spec)
		throws SQLException;
	protected abstract int defineIndex(boolean isIfNotExists, TableName rname, String id,
		ObjectArrayList l) throws SQLException;
	protected abstract int rebuildIndexes(BaseRowSet tbl,
		ObjectArrayList l, int nName) throws SQLException;
	protected abstract int checkTable(BaseRowSet tableStorage) throws SQLException;
	/**
	 * Strips matching outer single or double quotes repeatedly while the name is longer than 2:
	 * "\"'db'\"" becomes "'db'", then db. A bare pair such as '' is left as is, and "." or an
	 * empty string, also once unquoted, gives null.
	 */
	protected static final String normalizeName(String name) {
		while (name != null && name.length() > 2) {
			final char bq = name.charAt(0);
			final char eq = name.charAt(name.length() - 1);
			if ((bq == '\'' && eq == bq) || (bq == '\"' && eq == bq)) {
				name = name.substring(1, name.length() - 1);
			}
			else {
				break;
			}
		}
		if (".".equals(name)) {
			return null;
		}
		if ("".equals(name)) {
			return null;
		}
		return name;
	}
	protected int createCatalog(boolean isIfNotExists, final String name) throws SQLException {
		return this.createCatalogChecked(isIfNotExists, name);
	}
	/**
	 * The normalized name is resolved under config.rootDir, and a result that isWithin does not
	 * place inside the root counts as an invalid name, as does a null one. Returns 0 when the
	 * catalog already exists and IF NOT EXISTS was given, and 1 after the directories are made;
	 * otherwise it throws.
	 */
	protected int createCatalogChecked(boolean isIfNotExists, final String name)
		throws SQLException {
		final String fname = InternalConnection.normalizeName(name);
		if (fname != null && fname.length() > 0) {
			final AbstractFile fileCat = (this.getConfig().rootDir).resolve(fname);
			if ((this.getConfig().rootDir).isWithin(fileCat)) {
				if (fileCat.exists()) {
					if (isIfNotExists) {
						return 0;
					}
					throw SQLState.SQLException(
						"Failed to create catalog "
							+ fname + " since it exists.",
						249856);
				}
				if (fileCat.makeDirectories()) {
					return 1;
				}
				throw SQLState.SQLException("Failed to create catalog "
					+ fname + ".", 249856);
			}
		}
		throw SQLState.SQLException("Failed to create catalog "
			+ fname + " since it is an invalid catalog name.",
			249856);
	}
	/**
	 * An empty or null child path returns the parent itself.
	 */
	protected static final AbstractFile resolveChild(final AbstractFile fileCat,
		final String childPath) throws SQLException {
		if (childPath != null && childPath.length() > 0) {
			return fileCat.resolve(childPath);
		}
		return fileCat;
	}
	/**
	 * Builds the key catalog/database/schema/name, skipping null parts: catalog c, no database,
	 * schema s and table t give c/s/t. A pseudo table whose name has a dot after its first
	 * character is resolved as written, and every other table is resolved with tableType.
	 */
	protected static final AbstractFile resolveTable(final InternalConnection con,
		final AbstractFile fileCat, final TableName name,
		final String tableType, final boolean isPseudo) throws SQLException {
		final StringBuffer b = new StringBuffer(64);
		if (con.getCatalog() != null) {
			b.append(con.getCatalog());
			b.append('/');
		}
		if (name.getDatabase() != null) {
			b.append(name.getDatabase());
			b.append('/');
		}
		if (name.getSchema() != null) {
			b.append(name.getSchema());
			b.append('/');
		}
		b.append(name.getName());
		final String key = b.toString();
		AbstractFile target;
		if (isPseudo) {
			if (name.getName().indexOf('.') > 0) {
				target = fileCat.resolve(key);
			}
			else {
				target = fileCat
					.resolve(key, tableType);
			}
		}
		else {
			target = fileCat
				.resolve(key, tableType);
		}
		return target;
	}
	/**
	 * Uses the same key shape as resolveTable. A cached file is used again only while it still
	 * exists, and a missing or vanished one is rebuilt through createCatalogEntry. Passing 300
	 * entries clears the whole cache before the new entry goes in.
	 */
	protected AbstractFile getCachedTable(final TableName fileName) throws SQLException {
		final StringBuffer b = new StringBuffer(64);
		if (this.getCatalog() != null) {
			b.append(this.getCatalog());
			b.append('/');
		}
		if (fileName.getDatabase() != null) {
			b.append(fileName.getDatabase());
			b.append('/');
		}
		if (fileName.getSchema() != null) {
			b.append(fileName.getSchema());
			b.append('/');
		}
		b.append(fileName.getName());
		final String fileKey = b.toString();
		synchronized (this.catalogCache) {
			AbstractFile fileCat = (AbstractFile) this.catalogCache.get(fileKey);
			if (fileCat == null || fileCat.exists() == false) {
				fileCat = this.createCatalogEntry(fileName);
				if (this.catalogCache.size() > 300) {
					this.catalogCache.clear();
				}
				this.catalogCache.put(fileKey, fileCat);
			}
			return fileCat;
		}
	}
	protected abstract AbstractFile createCatalogEntry(TableName fileName)
		throws SQLException;
	/**
	 * Both HOLD_CURSORS_OVER_COMMIT and CLOSE_CURSORS_AT_COMMIT are accepted, and the value is
	 * kept on the session for the statements created later.
	 */
	public void setHoldability(final int holdability) throws SQLException {
		if (holdability != ResultSet.HOLD_CURSORS_OVER_COMMIT && holdability != ResultSet.CLOSE_CURSORS_AT_COMMIT) {
			throw SQLState.SQLException("Connection.setHoldability(int holdability) only accept "
				+ "ResultSet.HOLD_CURSORS_OVER_COMMIT", 139299);
		}
		this.session.holdability = holdability;
	}
	public int getHoldability() throws SQLException {
		return this.session.holdability;
	}
	/**
	 * The session's savepoint handle is turned into a java.sql.Savepoint carrying the handle's id
	 * and name.
	 */
	public Savepoint setSavepoint() throws SQLException {
		synchronized (this) {
			final ResultHandle point = this.getUnnamedSavepoint();
			return ArgumentCodec.createSavepoint(point.getId(), point.getName());
		}
	}
	public Savepoint setSavepoint(final String name) throws SQLException {
		synchronized (this) {
			final ResultHandle point = this.getNamedSavepoint(name);
			return ArgumentCodec.createSavepoint(point.getId(), point.getName());
		}
	}
	/**
	 * A savepoint object is passed to the session by name; a null savepoint is rejected before the
	 * closed check.
	 */
	public void rollback(final Savepoint savepoint) throws SQLException {
		if (savepoint == null) {
			throw SQLState.SQLException("savepoint is null",
				139299);
		}
		SQLException exception = null;
		synchronized (this) {
			this.checkNotClosed();
			if (this.session.autoCommit) {
				throw SQLState.SQLException("connection is autocommit",
					139299);
			}
			try {
				this.session.rollbackTo(savepoint.getSavepointName());
			}
			catch (SQLException ex) {
				exception = ex;
			}
		}
		if (exception != null) {
			throw exception;
		}
	}
	public void releaseSavepoint(final Savepoint savepoint) throws SQLException {
		if (savepoint == null) {
			throw SQLState.SQLException("savepoint is null",
				139299);
		}
		SQLException exception = null;
		synchronized (this) {
			this.checkNotClosed();
			if (this.session.autoCommit) {
				throw SQLState.SQLException("connection is autocommit",
					139299);
			}
			try {
				this.session.releaseSavepoint(savepoint.getSavepointName());
			}
			catch (SQLException ex) {
				exception = ex;
			}
		}
		if (exception != null) {
			throw exception;
		}
	}
	
	/**
	 * Keys are requested only for Statement.RETURN_GENERATED_KEYS, and any other flag passes null.
	 */
	public PreparedStatement prepareStatement(final String sql,
		final int autoGeneratedKeys) throws SQLException {
		return this.prepareStatementInternal(sql, ResultSet.TYPE_FORWARD_ONLY,
			ResultSet.CONCUR_READ_ONLY, this.session.holdability,
			autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS ? Boolean.TRUE
				: null);
	}
	public PreparedStatement prepareStatement(final String sql, final int[] columnIndexes)
		throws SQLException {
		return this.prepareStatementInternal(sql, ResultSet.TYPE_FORWARD_ONLY,
			ResultSet.CONCUR_READ_ONLY, this.session.holdability,
			columnIndexes);
	}
	public PreparedStatement prepareStatement(final String sql, final String[] columnNames)
			throws SQLException {
		return this.prepareStatementInternal(sql, ResultSet.TYPE_FORWARD_ONLY,
			ResultSet.CONCUR_READ_ONLY, this.session.holdability, columnNames);
	}
	/**
	 * Returns the type unchanged when it is one of the three ResultSet types and throws otherwise;
	 * checkResultSetConcurrency does the same for the two concurrency modes.
	 */
	private static int normalizeResultSetType(final int resultSetType) throws SQLException {
		switch (resultSetType) {
			case ResultSet.TYPE_FORWARD_ONLY:
			case ResultSet.TYPE_SCROLL_INSENSITIVE:
			case ResultSet.TYPE_SCROLL_SENSITIVE: {
				return resultSetType;
			}
		}
		throw SQLState.SQLException("Invalid resultSet type: " + resultSetType,
			139299);
	}
	private static int checkResultSetConcurrency(final int concurrency) throws SQLException {
		switch (concurrency) {
			case ResultSet.CONCUR_READ_ONLY:
			case ResultSet.CONCUR_UPDATABLE: {
				return concurrency;
			}
		}
		throw SQLState.SQLException("Invalid resultSet concurrency: " + concurrency,
			139299);
	}
	public static void openDatabase(final OpenOptions config) throws SQLException {
		InternalConnection.openDatabaseFile(config, null);
	}
	/**
	 * The path is made canonical where possible, and the plain path is kept when that fails. A
	 * directory becomes the root. A file must exist and must come with toc: a String[] toc must
	 * list its upper-cased extension, and the file itself becomes the root; any other toc is used
	 * as an Object[] that receives the extension, and the parent directory becomes the root. An
	 * empty path gives a DiskFile over null.
	 */
	public static void openDatabaseFile(final OpenOptions config,
		final Object toc) throws SQLException {
		final String path = config.path;
		if (path != null && path.length() > 0) {
			File file = new File(path);
			try {
				file = file.getCanonicalFile();
			}
			catch (Exception ex) {}
			AbstractFile node = new DiskFile(file);
			if (node.isContainer() == false) {
				if (node.exists() == false) {
					throw SQLState.SQLException(path + " doesn't exist!",
						188416);
				}
				if (toc == null) {
					throw SQLState.SQLException(path + " isn't a database!",
						188416);
				}
				if (toc instanceof String[]) {
					if (node.getExtension() == null
						|| ArrayUtils.indexOfObject((String[]) toc, node.getExtension()
							.toUpperCase()) < 0) {
						throw SQLState.SQLException(path + " isn't a database!",
							188416);
					}
				}
				else {
					((Object[]) toc)[0] = node.getExtension();
					node = node.getParent();
				}
			}
			config.rootDir = node;
		}
		else {
			config.rootDir = new DiskFile(null);
		}
	}
	
	/**
	 * A null or empty pattern matches everything, and both sides are upper-cased, so the match
	 * ignores case.
	 */
	protected static boolean matchesPattern(final String value, String pattern) {
		if (pattern == null || pattern.length() == 0) {
			return true;
		}
		return PatternMatcher.matches(value.toUpperCase(), pattern.toUpperCase());
	}
	/**
	 * Opens the table with no session and hint 6 just to read its column layout into rows, and
	 * closes it in the finally block.
	 */
	protected static final void addTableColumns(final int kind, final ObjectArrayList rows,
		final InternalConnection con, final AbstractFile fileCat, 
		final String catalog, final String schema, final String tableName,
		final String columnPattern) throws SQLException {
		BaseRowSet tbl = con.createTableRowSet(null, fileCat, new TableName(
			tableName), 6, 0, false);
		try {
			BaseRowSet.addColumnInfo(kind, rows, tbl, catalog, schema, columnPattern);
		}
		finally {
			tbl.closeResources(-1);
			tbl = null;
		}
	}
	protected static final ObjectArrayList getTableIndexInfo(final int kind, final boolean unique,
		final InternalConnection con, final AbstractFile fileCat, 
		final String catalog, final String schema,
		final String tableName) throws SQLException {
		// A missing file yields an empty list rather than an error. Only kinds 3 and 4 are
		// answered, and the table is opened with autoReadAll set and closed in every case.
		if (fileCat.exists() == false) {
			return new ObjectArrayList();
		}
		BaseRowSet tbl = con.createTableRowSet(null, fileCat, new TableName(
			tableName), 6, 0, true);
		try {
			switch (kind) {
				case 3:
				case 4: {
					return tbl.getKeys(kind, unique, con
						.getCharset());
				}
			}
			throw SQLState.SQLException("Internal Error in getTableIndexInfo: "
				+ kind, 270337);
		}
		finally {
			tbl.closeResources(-1);
			tbl = null;
		}
	}
	
	/**
	 * Parsing locks the connection's single parser, so execute and parse stay paired for one SQL
	 * text. Other exceptions and Errors are turned into SQLExceptions naming the SQL, and an Error
	 * is kept as the cause.
	 */
	protected StatementList parseQuery(final String sql) throws SQLException {
		try {
			synchronized (this.sqlParser) {
				this.sqlParser.execute(sql);
				return (StatementList) this.sqlParser.parse().value;
			}
		}
		catch (SQLException re) {
			throw re;
		}
		catch (Exception ex) {
			throw SQLState.SQLException("Can't parse " + sql + "!",
				270337);
		}
		catch (Error e) {
			throw SQLState.SQLException("Can't parse " + sql + "!", e, 270337);
		}		
	}		
}
