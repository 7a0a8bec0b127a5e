/*
 * Implements the JDBC Connection layer over a TransactionContext session. It creates and registers
 * statements, and it drives commit, rollback and savepoints through the session. It also sends
 * parsed SQL clauses to plan builders and executors. Table access goes through getTable: under
 * isolation NONE it always opens a fresh handler, and otherwise it may reuse a statement the
 * session already holds. Subclasses supply the format-specific parts: table handlers, catalog
 * lookup, DDL and metadata listings. Registered statements are kept as strong references in remote
 * mode and as weak references otherwise, so commit and close can visit every open statement.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.CacheConfig;
import com.valsalia.concurrent.DiskFile;
import com.valsalia.concurrent.MemoryFile;
import com.valsalia.concurrent.UrlFile;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.cache.ExprOperators;
import com.valsalia.cache.Query;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectCache;
import com.valsalia.global.IntHashMap;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.common.JdbcResultSet;
import com.valsalia.sql.common.PropertiedConnectionBase;
import com.valsalia.sql.common.QualifiedName;
import com.valsalia.sql.common.TableInfo;
import com.valsalia.sql.common.TransactionCallback;
import com.valsalia.sql.common.ValueCodec;
import com.valsalia.bytes.StringUtil;

import java.io.File;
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
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Several monitors are used: the connection itself guards session state, registeredStatements
 * guards the statement list, and warningLock guards the warning chain. sqlParser and catalogCache
 * are locked on their own.
 */
abstract public class AbstractConnection extends PropertiedConnectionBase implements Connection
{

	/**
	 * Shared by every connection in the JVM and indexed by the raw config.driverIndex, unlike the
	 * zero-based getDriverIndex. executeStatements raises it when syncWrites is set, and the shown
	 * code never lowers it.
	 */
	private static int[] functionCounts = new int[SQLState.Driver_Infos.length];

	/**
	 * Assumes the inherited config is always a CacheConfig; any other type fails here with
	 * ClassCastException.
	 */
	protected CacheConfig getConfig()
	{
		return (CacheConfig) config;
	}

	public String toString()
	{
		// Falls back to an empty string when config is null, which is the case after finalize has
		// cleared it.
		try
		{
			return config.url;
		}
		catch (NullPointerException e)
		{
			return "";
		}
	}

	/**
	 * Groups the session's open statements by the table they sit on. For each non-null
	 * BaseStatement it looks for a CursorHandleImpl in statementGroups whose delegate is the same
	 * table object (identity, not equals), creates and appends one if none matches, and adds the
	 * statement to its pending list. Every element already in statementGroups must be a
	 * CursorHandleImpl.
	 */
	public void fillAllStatements(final Vector statementGroups)
	{
		// The statements list stays locked for the whole pass, so entries cannot be added or
		// removed between the size check and elementAt.
		synchronized (this.statements)
		{
			for (int i = 0; i < this.statements.size(); i++)
			{
				BaseStatement cachedStatement = (BaseStatement) this.statements.elementAt(i);
				if (cachedStatement == null)
					continue;

				AbstractTable table;
				try
				{
					table = cachedStatement.getTableHandle();
				}
				catch (SQLException e)
				{
					// A statement whose table handle cannot be obtained is skipped and appears in
					// no group.
					continue;
				}

				CursorHandleImpl resultSetHandle = null;

				// The scan does not stop at the first hit, so if two groups share one table the
				// later one receives the statement.
				for (int j = 0; j < statementGroups.size(); j++)
				{
					CursorHandleImpl sameItem = ((CursorHandleImpl) statementGroups
							.elementAt(j));
					if (table == sameItem.delegate)
					{
						resultSetHandle = sameItem;
					}
				}
				if (resultSetHandle == null)
				{
					resultSetHandle = new CursorHandleImpl(table);
					statementGroups.addElement(resultSetHandle);
				}

				resultSetHandle.pending.addElement(cachedStatement);
			}
		}
	}

	/**
	 * Callers that must write get either an AbstractResultSetImpl or an exception. A read-only
	 * handler is closed with -1 before the throw, so it is not left open.
	 */
	public AbstractResultSetImpl getUpdatableTable(int kind,
			TableInfo table, int accessRights, int flags, boolean forUpdate)
			throws SQLException
	{
		AbstractTable2 tableStore = getTable(kind, table,
				accessRights, flags, forUpdate);
		if (tableStore instanceof AbstractResultSetImpl)
			return (AbstractResultSetImpl) tableStore;

		tableStore.close(-1);

		throw SQLState.SQLException("Got an readonly table but wish to get an "
				+ "updatable table " + table.getTable(),
				147456);
	}

	protected AbstractTable2 getTable(int kind,
			TableInfo table, int accessRights, int flags, boolean forUpdate)
			throws SQLException
	{
		// A positive port overrides whatever open flags the caller passed with 1.
		if (getPort() > 0)
			flags = 1;

		AbstractTable2 tableStore = null;
		VirtualFile catalog = getCachedCatalog(table);

		// With isolation NONE nothing is shared through the session: every call opens its own
		// handler.
		if (session.isolation == Connection.TRANSACTION_NONE)
		{
			tableStore = newTableHandler(session, catalog,
					table, accessRights, flags, forUpdate);
			if (tableStore instanceof AbstractResultSetImpl)
			{
				AbstractResultSetImpl rs = (AbstractResultSetImpl) tableStore;
				// Event 300 with the handler's source goes to doTransaction. The same call is made
				// on the non-shared path below, so both paths report a newly opened writable
				// table.
				doTransaction(300, rs.source);
			}
		}
		else
		{
			// Looks for a statement the session already holds on the same table and catalog. If
			// one exists, the new handler is built over it rather than reopening the file.
			BaseStatement sameStatement = session.findStatement(table,
					catalog);
			if (sameStatement == null)
			{
				tableStore = newTableHandler(session, catalog, table,
						accessRights, flags, forUpdate);
				if (tableStore instanceof AbstractResultSetImpl)
				{
					AbstractResultSetImpl rs = (AbstractResultSetImpl) tableStore;
					doTransaction(300, rs.source);

					// only some kinds keep the opened table in the session
					switch (kind)
					{
					case 61:
					case 63:
					case 64:
						break;
					case 62:
						if (session.isolation != Connection.TRANSACTION_SERIALIZABLE)
							return tableStore;
						break;
					default:
						return tableStore;
					}
					// The open count is raised before the session keeps the source, so the
					// session's hold is counted alongside the handler returned to the caller.
					rs.source.incrementOpenCount();
					session.addStatement(rs.source);
				}
			}
			else
				tableStore = newSessionHandler(sameStatement,
						table.getColumn(), accessRights, flags, forUpdate);
		}
		return tableStore;
	}

	/**
	 * Chooses the cursor class from the session's isolation level, with a null session treated as
	 * TRANSACTION_NONE. READ_COMMITTED gets RowStore, REPEATABLE_READ and SERIALIZABLE get
	 * FilteredSelector, and NONE or READ_UNCOMMITTED fall through to plain QueryResultSet.
	 */
	public static QueryResultSet newCursorForSession(TransactionContext session, String alias, TableInfo table,
			int fetchSize, CacheConfig config)
	{
		QueryResultSet ret = null;
		int tranLevel = session == null ? Connection.TRANSACTION_NONE : session.isolation;

		switch (tranLevel)
		{
		case Connection.TRANSACTION_READ_COMMITTED:
			ret = new RowStore(session, alias, table, fetchSize, config);
			break;
		case Connection.TRANSACTION_REPEATABLE_READ:
		case Connection.TRANSACTION_SERIALIZABLE:
			ret = new FilteredSelector(session, alias, table, fetchSize, config);
			break;
		default:
			ret = new QueryResultSet(session, alias, table, fetchSize, config);
		}

		return ret;
	}

	/**
	 * Same isolation mapping as newCursorForSession. Here READ_COMMITTED gives ObjectCursor, the
	 * two stricter levels give FilteredTable, and everything else gives TableCursor.
	 */
	public static TableCursor newTableCursor(TransactionContext session, String alias,
			TableInfo table, int buffersize, CacheConfig config)
	{
		TableCursor ret = null;
		int tranLevel = session == null ? Connection.TRANSACTION_NONE : session.isolation;

		switch (tranLevel)
		{
		case Connection.TRANSACTION_READ_COMMITTED:
			ret = new ObjectCursor(session, alias, table, buffersize, config);
			break;
		case Connection.TRANSACTION_REPEATABLE_READ:
		case Connection.TRANSACTION_SERIALIZABLE:
			ret = new FilteredTable(session, alias, table, buffersize, config);
			break;
		default:
			ret = new TableCursor(session, alias, table, buffersize, config);
		}

		return ret;
	}

	/**
	 * Same isolation mapping again. READ_COMMITTED gives CachedCursor, REPEATABLE_READ and
	 * SERIALIZABLE give SnapshotTableCursor, and any other level gives TableAccess.
	 */
	public static TableAccess newResultHandler(TransactionContext session, String alias,
			TableInfo table, int buffersize, CacheConfig config)
	{
		TableAccess ret = null;
		int tranLevel = session == null ? Connection.TRANSACTION_NONE : session.isolation;

		switch (tranLevel)
		{
		case Connection.TRANSACTION_READ_COMMITTED:
			ret = new CachedCursor(session, alias, table, buffersize, config);
			break;
		case Connection.TRANSACTION_REPEATABLE_READ:
		case Connection.TRANSACTION_SERIALIZABLE:
			ret = new SnapshotTableCursor(session, alias, table, buffersize, config);
			break;
		default:
			ret = new TableAccess(session, alias, table, buffersize, config);
		}

		return ret;
	}

	/**
	 * Opens a table on the given catalog. The session may be null, as addColumnInfos and
	 * getTableIndexInfo pass. getTable treats a returned AbstractResultSetImpl as writable and
	 * anything else as read-only.
	 */
	abstract protected AbstractTable2 newTableHandler(TransactionContext session,
			VirtualFile catalog, TableInfo table, int accessRights, int openFlags,
			boolean forUpdate) throws SQLException;

	/**
	 * Builds a handler over a statement the session already holds, restricted to the given column
	 * name.
	 */
	abstract protected AbstractResultSetImpl newSessionHandler(BaseStatement cachedStatement,
			String column, int accessRights, int flags, boolean forUpdate)
			throws SQLException;

	/**
	 * Scans newest first and returns the first SqlStatement whose id matches, or null. In
	 * non-remote mode an entry whose weak referent was collected yields null, fails the instanceof
	 * test and is skipped.
	 */
	public SqlStatement findRegisteredStatement(int id)
	{
		Statement that;
		synchronized (registeredStatements)
		{
			for (int i = registeredStatements.size() - 1; i >= 0; i--)
			{
				if (config.remoteMode)
				{
					that = (Statement) registeredStatements.get(i);
				}
				else
				{
					that = (Statement) ((WeakReference) registeredStatements.get(i))
							.get();
				}
				if (that instanceof SqlStatement
						&& ((SqlStatement) that).getId() == id)
					return (SqlStatement) that;
			}
		}
		return null;
	}

	// ===============================================================================================
	protected TransactionContext session;

	/**
	 * One parser serves the whole connection; parseSql locks it because setQuery and parse are two
	 * steps on its shared state.
	 */
	private QueryExecutor sqlParser;

	/**
	 * Set once, under the connection monitor, in close. isClosed and checkNotClosed read it
	 * without that lock.
	 */
	private boolean closed = false;

	/**
	 * Built on the first getMetaData call and dropped in close; it is transient, so it is not
	 * serialized.
	 */
	private transient DatabaseMetaData metaData = null;

	/**
	 * Head of the warning chain; all access goes through warningLock.
	 */
	private SQLWarning warnings = null;

	private Object warningLock = new Object();

	/**
	 * Created lazily by getTypeMap. setTypeMap may set it to null, in which case the next
	 * getTypeMap starts a fresh empty map.
	 */
	private Map typeMap = null;

	/**
	 * Passed to every executor and plan builder call below; it starts at 0.
	 */
	protected int rowLimit = 0;

	/**
	 * Maps the full table path from buildFullTableName to its catalog VirtualFile;
	 * getCachedCatalog keeps it near 300 entries.
	 */
	private ObjectCache catalogCache = new ObjectCache();

	protected AbstractConnection(CacheConfig config, Properties properties,
			TransactionCallback owner) throws SQLException
	{
		// The superclass stores config, properties and owner, which the port check below relies
		// on.
		super(config, properties, owner);

		// With a positive port, lockTimeout and delayedCloseMillis are raised to at least 30000;
		// for example 5000 becomes 30000 while 60000 stays. This changes the config object itself,
		// not a copy.
		if (getPort() > 0)
		{
			if (config.lockTimeout < 30000)
				config.lockTimeout = 30000;
			if (config.delayedCloseMillis < 30000)
				config.delayedCloseMillis = 30000;
		}

		sqlParser = new QueryExecutor();
		sqlParser.url = config.charSet;
	}

	/*
	 * @see java.sql.Connection#prepareCall(java.lang.String)
	 */
	public CallableStatement prepareCall(String sql) throws SQLException
	{
		// Defaults to forward-only and read-only. The three-argument form then takes holdability
		// from session.holdMode.
		return prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY);
	}

	/*
	 * @see java.sql.Connection#prepareCall(java.lang.String, int, int)
	 */
	public CallableStatement prepareCall(String sql, int resultSetType,
			int resultSetConcurrency) throws SQLException
	{
		return prepareCall(sql, resultSetType, resultSetConcurrency,
				session.holdMode);
	}

	/*
	 * @see java.sql.Connection#prepareCall(java.lang.String, int, int, int)
	 */
	public CallableStatement prepareCall(String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException
	{
		// Rejects a closed connection before building the statement. Registering it lets commit
		// and close reach it later.
		checkNotClosed();
		CallableStatementImpl c = new CallableStatementImpl(this, sql,
				resultSetType, resultSetConcurrency, resultSetHoldability);
		registerStatement(c);

		return c;
	}

	protected CallableMetaData getProcedureMetaData(String catalogPattern,
			String schemaPattern, String procedureNamePattern)
			throws SQLException
	{
		// Stored procedure metadata is not available at this level; the call always fails unless a
		// subclass overrides it.
		throw SQLState
				.SQLException("Stored procedure hasn't been supported.",
						40960);
	}

	/*
	 * @see java.sql.Connection#nativeSQL(java.lang.String)
	 */
	public String nativeSQL(String sql) throws SQLException
	{
		// SQL is handed back unchanged; no escape translation happens here.
		return sql;
	}

	/*
	 * @see java.sql.Connection#setAutoCommit(boolean)
	 */
	public void setAutoCommit(boolean autoCommit) throws SQLException
	{
		synchronized (this)
		{
			checkNotClosed();

			// Setting the current value does nothing. A real switch first commits pending work
			// under the old mode.
			if (session.autoCommit != autoCommit)
			{
				// commit takes the connection monitor again, which works because Java monitors are
				// reentrant.
				this.commit(); // commit before change autoCommit

				session.autoCommit = autoCommit;
				// Leaving autocommit while isolation is NONE moves isolation to READ_UNCOMMITTED.
				// This is needed because setIsolationLevel forces autocommit back on for NONE,
				// which would undo the switch.
				if (!autoCommit && session.isolation == Connection.TRANSACTION_NONE)
					setIsolationLevel(Connection.TRANSACTION_READ_UNCOMMITTED);
			}
		}
	}

	/*
	 * @see java.sql.Connection#getAutoCommit()
	 */
	public boolean getAutoCommit() throws SQLException
	{
		synchronized (this)
		{
			checkNotClosed();
			return session.autoCommit;
		}
	}

	/*
	 * @see java.sql.Connection#commit()
	 */
	public void commit() throws SQLException
	{
		// Failures are collected instead of thrown at once, so every registered statement is still
		// visited. Each new SQLException gets the earlier one as its next, so the last failure
		// heads the chain. For example, a session failure E1 followed by a statement failure E2
		// throws E2 with E1 as its next.
		SQLException ret = null;
		synchronized (this)
		{
			checkNotClosed();

			try
			{
				session.commit();
			}
			catch (SQLException e)
			{
				ret = e;
			}
		}
		// The statement list is locked only after the connection monitor is released, so the two
		// locks are never held together here.
		synchronized (registeredStatements)
		{
			for (int i = registeredStatements.size() - 1; i >= 0; i--)
			{
				SqlStatement that;
				if (config.remoteMode)
				{
					that = (SqlStatement) registeredStatements.get(i);
				}
				else
				{
					that = (SqlStatement) ((WeakReference) registeredStatements.get(i))
							.get();
				}
				try
				{
					// Entries whose weak referent was collected come back null and are skipped.
					if (that != null)
						that.closeIfKeepOnly();
				}
				catch (SQLException e)
				{
					e.setNextException(ret);
					ret = e;
				}
			}
			// Warnings are cleared on every commit, whether or not anything failed.
			clearWarnings();
		}
		if (ret != null)
		{
			throw ret;
		}
	}

	/*
	 * @see java.sql.Connection#rollback()
	 */
	public void rollback() throws SQLException
	{
		// Unlike commit, rollback touches only the session and leaves registered statements alone.
		SQLException ret = null;
		synchronized (this)
		{
			checkNotClosed();

			try
			{
				session.rollback();
			}
			catch (SQLException e)
			{
				ret = e;
			}
		}
		if (ret != null)
		{
			throw ret;
		}
	}

	protected void rollbackToSavepointName(String name) throws SQLException
	{
		// A null name means a rollback of the whole transaction, while an empty name is rejected
		// as an error.
		if (name == null)
		{
			this.rollback();
			return;
		}

		if (name.length() == 0)
		{
			throw SQLState.SQLException("savepoint name is null",
					270337);
		}

		SQLException ret = null;

		synchronized (this)
		{
			checkNotClosed();

			// Savepoints only make sense inside a manual transaction, so autocommit mode is
			// refused before the session is touched.
			if (session.autoCommit)
			{
				throw SQLState.SQLException("connection is autocommit",
						139299);
			}

			try
			{
				session.rollbackToSavepoint(name);
			}
			catch (SQLException e)
			{
				ret = e;
			}
		}
		if (ret != null)
		{
			throw ret;
		}
	}

	protected void releaseSavepointName(String name) throws SQLException
	{
		// Unlike rollbackToSavepointName, a null name is an error here rather than a full
		// rollback.
		if (name == null || name.length() == 0)
		{
			throw SQLState.SQLException("savepoint name is null",
					270337);
		}

		SQLException ret = null;

		synchronized (this)
		{
			checkNotClosed();

			if (session.autoCommit)
			{
				throw SQLState.SQLException("connection is autocommit",
						139299);
			}

			try
			{
				session.releaseSavepoint(name);
			}
			catch (SQLException e)
			{
				ret = e;
			}
		}
		if (ret != null)
		{
			throw ret;
		}
	}

	protected com.valsalia.sql.common.HxttSavepoint newUnnamedSavepoint() throws SQLException
	{
		synchronized (this)
		{
			checkNotClosed();

			if (session.autoCommit)
			{
				throw SQLState.SQLException("connection is autocommit",
						139299);
			}

			// The session receives a null name, which is how an unnamed savepoint is requested
			// from it.
			return session.setSavepoint((String) null);
		}
	}

	protected com.valsalia.sql.common.HxttSavepoint newNamedSavepoint(String name) throws SQLException
	{
		if (name == null || name.length() == 0)
		{
			throw SQLState.SQLException("savepoint name is null",
					270337);
		}

		synchronized (this)
		{
			checkNotClosed();

			if (session.autoCommit)
			{
				throw SQLState.SQLException("connection is autocommit",
						139299);
			}

			return session.setSavepoint(name);
		}
	}

	/*
	 * @see java.sql.Connection#close()
	 */
	public void close() throws SQLException
	{
		// An unsynchronized check lets repeated closes return quickly; the second check under the
		// lock stops two threads from both running the shutdown.
		if (closed)
			return;

		synchronized (this)
		{
			if (closed)
				return;

			// The flag is set before any work, so an exception further down still leaves the
			// connection closed and a second close returns at once.
			closed = true;

			SQLException ret = null;
			try
			{
				// Uncommitted work is discarded on close. releaseAll runs in finally, so session
				// resources go even when the rollback throws.
				session.rollback();
			}
			catch (SQLException e)
			{
				ret = e;
			}
			finally
			{
				session.releaseAll();
			}

			Statement that;
			try
			{
				synchronized (registeredStatements)
				{
					// The size is re-read after each removal, so the loop runs until the list is
					// empty whatever closing a statement does to it. Each entry is removed before
					// it is closed.
					for (int i = registeredStatements.size() - 1; i >= 0; i = registeredStatements
							.size() - 1)
					{
						if (config.remoteMode)
						{
							that = (Statement) registeredStatements.get(i);
						}
						else
						{
							that = (Statement) ((WeakReference) registeredStatements
									.get(i)).get();
						}
						registeredStatements.removeAt(i);
						try
						{
							if (that != null)
							{
								that.close();
							}
						}
						catch (SQLException e)
						{
							// Statement close failures are chained onto any rollback failure in
							// the same newest-first way as in commit.
							e.setNextException(ret);
							ret = e;
						}
					}
				}
			}
			finally
			{
				// This cleanup always runs: warnings are cleared, metadata is dropped, and the
				// owner receives event 201 before any collected exception is rethrown.
				this.clearWarnings();
				metaData = null;

				if (owner != null)
				{
					doTransaction(201, this);
				}

				if (ret != null)
				{
					throw ret;
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#finalize()
	 */
	protected void finalize()
	{
		// Close errors during finalization are swallowed. The fields are nulled afterwards, which
		// is why toString must handle a null config.
		try
		{
			close();
		}
		catch (SQLException e)
		{
		}
		registeredStatements = null;
		config = null;
		session = null;
	}

	public boolean isClosed() throws SQLException
	{
		return closed;
	}

	protected void checkNotClosed() throws SQLException
	{
		// Most public operations call this first; clearWarnings does not, so close can still call
		// it.
		if (closed)
			throw SQLState.SQLException("This connection is already closed.",
					32771);
	}

	/*
	 * @see java.sql.Connection#getMetaData()
	 */
	public DatabaseMetaData getMetaData() throws SQLException
	{
		checkNotClosed();

		// Created once and reused until close sets it back to null.
		if (metaData == null)
		{
			metaData = new DatabaseMetaDataImpl(this, config.charSet);
		}
		return metaData;
	}

	/*
	 * @see java.sql.Connection#setReadOnly(boolean)
	 */
	public void setReadOnly(boolean readOnly) throws SQLException
	{
		synchronized (this)
		{
			checkNotClosed();
			// Read-only is only recorded on the session; nothing here checks it.
			session.readOnly = readOnly;
		}
	}

	/*
	 * @see java.sql.Connection#isReadOnly()
	 */
	public boolean isReadOnly() throws SQLException
	{
		synchronized (this)
		{
			checkNotClosed();
			return session.readOnly;
		}
	}

	/*
	 * @see java.sql.Connection#setCatalog(java.lang.String)
	 */
	public void setCatalog(String catalog) throws SQLException
	{
		checkNotClosed();
		// Quotes are stripped and "." or "" become null, meaning no catalog prefix. For example,
		// "'db1'" is stored as db1, and buildFullTableName then turns table t into "db1/t".
		getConfig().tempPrefix = stripQuotes(catalog);
	}

	/*
	 * @see java.sql.Connection#getCatalog()
	 */
	public String getCatalog() throws SQLException
	{
		checkNotClosed();
		return getConfig().tempPrefix;
	}

	/*
	 * @see java.sql.Connection#setTransactionIsolation(int)
	 */
	public void setTransactionIsolation(int isolation) throws SQLException
	{
		synchronized (this)
		{
			checkNotClosed();

			// The commit happens before the level is validated, so even an invalid level ends the
			// current transaction before the exception.
			commit();

			if (isolation != Connection.TRANSACTION_READ_UNCOMMITTED
					&& isolation != Connection.TRANSACTION_READ_COMMITTED
					&& isolation != Connection.TRANSACTION_REPEATABLE_READ
					&& isolation != Connection.TRANSACTION_SERIALIZABLE
					&& isolation != Connection.TRANSACTION_NONE)
			{
				throw SQLState
						.SQLException(
								"Connection.setTransactionIsolation(int level) only accept Connection.TRANSACTION_READ_UNCOMMITTED, Connection.TRANSACTION_READ_COMMITTED, Connection.TRANSACTION_REPEATABLE_READ, Connection.TRANSACTION_SERIALIZABLE, or Connection.TRANSACTION_NONE",
								139299);
			}

			setIsolationLevel(isolation);
		}
	}

	protected void setIsolationLevel(int isolation)
	{
		// Only NONE touches autocommit, forcing it on; any other level leaves the current
		// autocommit setting alone.
		this.session.isolation = isolation;

		if (isolation == Connection.TRANSACTION_NONE) // set autocommit
			session.autoCommit = true;
	}

	/*
	 * @see java.sql.Connection#getTransactionIsolation()
	 */
	public int getTransactionIsolation() throws SQLException
	{
		synchronized (this)
		{
			checkNotClosed();
			return session.isolation;
		}
	}

	protected void addWarning(SQLWarning newWarning)
	{
		synchronized (warningLock)
		{
			// The first warning becomes the head. Later ones go through setNextWarning, which
			// appends at the end of the chain.
			if (warnings == null)
			{
				warnings = newWarning;
			}
			else
			{
				warnings.setNextWarning(newWarning);
			}
		}
	}

	/*
	 * @see java.sql.Connection#getWarnings()
	 */
	public SQLWarning getWarnings() throws SQLException
	{

		// Fails on a closed connection, although the chain itself is already cleared by close.
		checkNotClosed();
		synchronized (warningLock)
		{
			return warnings;
		}
	}

	/*
	 * @see java.sql.Connection#clearWarnings()
	 */
	public void clearWarnings() throws SQLException
	{
		synchronized (warningLock)
		{
			warnings = null;
		}
	}

	/**
	 * Fixed lengths reported through metadata; subclasses override them as needed.
	 */
	protected int getMaxCatalogNameLength()
	{
		return 3;
	}

	protected int getMaxSchemaNameLength()
	{
		return 0;
	}

	protected int getMaxTableNameLength()
	{
		return 3;
	}

	protected int getMaxColumnNameLength()
	{
		return 0;
	}

	protected int getDriverIndex()
	{
		// Turns the configured index into a zero-based row of Driver_Infos while leaving 0 as 0.
		// For example, 1 becomes 0, 0 stays 0, and 5 becomes 4.
		int connectionIndex = config.driverIndex;
		if (connectionIndex > 0)
			connectionIndex--;
		return connectionIndex;
	}

	protected String getDriverDescription()
	{
		int connectionIndex = getDriverIndex();
		// Combines columns 0 and 3 of the selected Driver_Infos row with fixed text.
		return "HXTT " + SQLState.Driver_Infos[connectionIndex][0]
				+ " JDBC Driver -- A Type 4 JDBC" + "3.0" + " driver for "
				+ SQLState.Driver_Infos[connectionIndex][3];
	}

	abstract protected String getDriverType();

	abstract protected ObjectArrayList getTables(String catalog,
			String schemaPattern, String tableNamePattern, String[] types,
			String orderby) throws SQLException;

	abstract protected ObjectArrayList getColumns(String catalog,
			String schemaPattern, String tableNamePattern,
			String columnNamePattern) throws SQLException;

	abstract protected ObjectArrayList getPrimaryKeys(String catalog,
			String schemaPattern, String table, String orderby)
			throws SQLException;

	protected ObjectArrayList getTypeInfo() throws SQLException
	{
		// No type rows by default; subclasses may override.
		return new ObjectArrayList();
	}

	abstract protected ObjectArrayList getCatalogs() throws SQLException;

	protected ObjectArrayList getTableTypes() throws SQLException
	{
		// Reports a single table type: one row whose only column is "TABLE".
		ObjectArrayList arraylist = new ObjectArrayList(1);
		Object[] tableInfo = new Object[1];
		arraylist.add((Object) tableInfo);
		tableInfo[0] = "TABLE";
		return arraylist;
	}

	abstract protected ObjectArrayList getSchemas() throws SQLException;

	abstract protected ObjectArrayList getIndexInfo(String catalog,
			String schema, String table, boolean unique, boolean approx)
			throws SQLException;

	abstract protected ObjectArrayList getTablePrivileges(String catalog,
			String schemaPattern, String tableNamePattern) throws SQLException;

	abstract protected ObjectArrayList getBestRowIdentifier(String catalog,
			String schema, String table, int scope, boolean nullable)
			throws SQLException;

	protected Object[] getRowIdColumn(String catalog, String schema,
			String table) throws SQLException
	{
		ObjectArrayList arraylist;
		// Looks up a column literally named _rowid_. Exactly one match is turned into a row in
		// DatabaseMetaData.getBestRowIdentifier order; zero or several matches give null.
		arraylist = getColumns(catalog, schema, table, "_rowid_");
		if (arraylist.size() == 1)
		{
			Object[] column = (Object[]) arraylist.get(0);
			Object[] row = new Object[8];
			row[0] = new Short((short) DatabaseMetaData.bestRowUnknown);
			row[1] = "_rowid_";
			// Positions 4 to 8 of the column row fill positions 2 to 6 here. Scope comes first as
			// bestRowUnknown and the pseudo-column marker comes last as bestRowPseudo.
			row[2] = column[4];
			row[3] = column[5];
			row[4] = column[6];
			row[5] = column[7];
			row[6] = column[8];
			row[7] = new Short((short) DatabaseMetaData.bestRowPseudo);
			return row;
		}
		else
			return null;
	}

	abstract protected ObjectArrayList getExportedKeys(String catalog,
			String schema, String table) throws SQLException;

	abstract protected ObjectArrayList getCrossReference(String primaryCatalog,
			String primarySchema, String primaryTable) throws SQLException;

	abstract protected ObjectArrayList getSuperTypes(String catalog,
			String schemaPattern, String typeNamePattern) throws SQLException;

	abstract protected ObjectArrayList getSuperTables(String catalog,
			String schemaPattern, String tableNamePattern) throws SQLException;

	abstract protected ObjectArrayList getAttributes(String catalog,
			String schemaPattern, String typeNamePattern,
			String attributeNamePattern, String orderby, String literalOption)
			throws SQLException;

	abstract protected ObjectArrayList getVersionColumns(String catalog,
			String schema, String mainTable, int[] updateRuleAndOthers)
			throws SQLException;

	protected ObjectArrayList getColumnPrivileges(String catalog,
			String schema, String table, String columnNamePattern)
			throws SQLException
	{
		// These metadata listings are empty by default, each as a fresh zero-capacity list;
		// subclasses override those they support.
		return new ObjectArrayList(0);
	}

	protected ObjectArrayList getImportedKeys(String catalog,
			String schema, String table) throws SQLException
	{
		return new ObjectArrayList(0);
	}

	protected ObjectArrayList getUDTs(String catalog,
			String schemaPattern, String typeNamePattern, int[] types)
			throws SQLException
	{
		return new ObjectArrayList(0);
	}

	protected ObjectArrayList getFunctions(String catalog,
			String schemaPattern, String functionNamePattern)
			throws SQLException
	{
		return new ObjectArrayList(0);
	}

	protected ObjectArrayList getFunctionColumns(String catalog,
			String schemaPattern, String functionNamePattern,
			String columnNamePattern) throws SQLException
	{
		return new ObjectArrayList(0);
	}

	// ===============================================================================================

	/*
	 * @see java.sql.Connection#createStatement()
	 */
	public Statement createStatement() throws SQLException
	{
		// Defaults to forward-only and read-only, with holdability taken from the session through
		// the three-argument form.
		return createStatement(ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY);
	}

	/*
	 * @see java.sql.Connection#createStatement(int, int)
	 */
	public Statement createStatement(int resultSetType, int resultSetConcurrency)
			throws SQLException
	{
		return createStatement(resultSetType, resultSetConcurrency,
				session.holdMode);
	}

	/*
	 * @see java.sql.Connection#createStatement(int, int, int)
	 */
	public Statement createStatement(int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException
	{
		checkNotClosed();

		// Constructed after the closed check, then registered so commit and close can reach it.
		SqlStatement r = new SqlStatement(this, resultSetType,
				resultSetConcurrency, resultSetHoldability);
		registerStatement(r);
		return r;
	}

	/*
	 * @see java.sql.Connection#prepareStatement(java.lang.String)
	 */
	public PreparedStatement prepareStatement(String sql) throws SQLException
	{
		return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY);
	}

	/*
	 * @see java.sql.Connection#prepareStatement(java.lang.String, int, int)
	 */
	public PreparedStatement prepareStatement(String sql, int resultSetType,
			int resultSetConcurrency) throws SQLException
	{
		return prepareStatement(sql, resultSetType, resultSetConcurrency,
				session.holdMode);
	}

	/*
	 * @see java.sql.Connection#prepareStatement(java.lang.String, int, int,
	 *      int)
	 */
	public PreparedStatement prepareStatement(String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException
	{
		// This four-argument form always passes Boolean.TRUE as the generated-keys argument.
		// prepareStatement(sql, int) passes TRUE only for RETURN_GENERATED_KEYS and null
		// otherwise.
		return createPreparedStatement(sql, resultSetType, resultSetConcurrency,
				resultSetHoldability, Boolean.TRUE);
	}

	/**
	 * The generated-keys argument may be a Boolean, an int array of column indexes, a String array
	 * of column names, or null. It is handed to PreparedStatementImpl unchanged.
	 */
	private PreparedStatement createPreparedStatement(String sql,
			int resultSetType, int resultSetConcurrency,
			int resultSetHoldability, Object returnAutoGeneratedKeys)
			throws SQLException
	{
		checkNotClosed();
		PreparedStatementImpl p = new PreparedStatementImpl(this, sql,
				resultSetType, resultSetConcurrency, resultSetHoldability,
				returnAutoGeneratedKeys);
		registerStatement(p);
		return p;
	}

	/*
	 * @see java.sql.Connection#getTypeMap()
	 */
	public Map getTypeMap() throws SQLException
	{
		if (typeMap == null)
			typeMap = new HashMap(0);
		return typeMap;
	}

	/*
	 * @see java.sql.Connection#setTypeMap(java.util.Map)
	 */
	public void setTypeMap(Map map) throws SQLException
	{
		this.typeMap = map;
	}

	protected String getDatabasePath()
	{
		// Returns the config's charSet field; the same value goes to DatabaseMetaDataImpl and as
		// the last argument of the executor calls.
		return config.charSet;
	}

	protected int getDefaultFetchSize()
	{
		return getConfig().bufferSize;
	}

	protected void setLongFlag(boolean processByteAsLong)
	{
		// executeStatements reads config.reserved to choose the select increment and passes it to
		// delete and update execution.
		config.reserved = processByteAsLong;
	}

	// //////////////////////////////////////////////////////////////////////////////////////
	private void registerStatement(Statement s)
	{
		// In remote mode the list holds statements strongly until they are closed. Otherwise it
		// holds WeakReferences, so unclosed statements can still be collected. Every reader must
		// branch on remoteMode the same way to unwrap entries.
		if (config.remoteMode)
		{
			synchronized (registeredStatements)
			{
				registeredStatements.add(s);
			}
		}
		else
		{
			WeakReference ref = new WeakReference(s);
			synchronized (registeredStatements)
			{
				registeredStatements.add(ref);
			}
		}
	}

	protected void unregisterStatement(Statement s)
	{
		synchronized (registeredStatements)
		{
			registeredStatements.removeElement(s);
		}
	}

	/**
	 * The element type depends on config.remoteMode: Statement objects in remote mode,
	 * WeakReference wrappers otherwise.
	 */
	private ObjectArrayList registeredStatements = new ObjectArrayList(
			100);

	/**
	 * Builds each clause's plan on first use and caches it in src.cacheEntries[index]. Kind 62
	 * gets a ResultBuffer context and other kinds a plain QueryContext. Kinds 61 to 64 choose the
	 * insert, select, delete or update builder; any other kind leaves the entry null, so null is
	 * returned.
	 */
	protected final ResourceHolder getOrOpenResource(SqlStatement sql,
			Query config, StatementHolder src, int index, String dbfHeadSignature)
			throws SQLException
	{
		if (src.cacheEntries[index] == null)
		{
			QueryContext ctx;
			if (src.parameters[index].kind == 62)
			{
				ctx = new ResultBuffer(sql, config);
			}
			else
			{
				ctx = new QueryContext(sql, config);
			}
			try
			{
				switch (src.parameters[index].kind)
				{
				case 61:
					src.cacheEntries[index] = SqlExecutor.buildInsertPlan(
							src.closed,
							(ObjectRequest) src.parameters[index], ctx,
							sql.getFetchSize(), rowLimit, this.config.charSet);
					break;
				case 62:
					src.cacheEntries[index] = SqlExecutor.buildSelectPlan(0, null,
							(BetweenNode) src.parameters[index],
							(ResultBuffer) ctx, sql.getFetchSize(),
							sql.getResultSetConcurrency() != ResultSet.CONCUR_UPDATABLE,
							rowLimit, this.config.charSet);
					break;
				case 63:
					src.cacheEntries[index] = SqlExecutor.buildDeletePlan(
							(TypedStatementBase) src.parameters[index], ctx,
							sql.getFetchSize(), rowLimit, this.config.charSet);
					break;
				case 64:
					src.cacheEntries[index] = SqlExecutor.buildUpdatePlan(
							(DataRequest) src.parameters[index], ctx,
							sql.getFetchSize(), rowLimit, this.config.charSet);
					break;
				default:
					break;
				}
			}
			catch (SQLException e)
			{
				// If building fails the context is released here, because no cached plan owns it
				// yet.
				ctx.release(-1);
				throw e;
			}
		}
		else if (src.cacheEntries[index] instanceof ColumnDataBuffer)
		{
			ColumnDataBuffer c = (ColumnDataBuffer) src.cacheEntries[index];

			// A cached entry with row data but no backing buffer has its rows evaluated again into
			// cachedRows before reuse.
			if (c.backingBuffer == null && (c.rowData != null))
				ExprOperators.evaluateAllInto(c.rowData, c.cachedRows,
						rowLimit, dbfHeadSignature);
		}

		return src.cacheEntries[index];
	}

	/**
	 * Single slot reused across calls to pass generated keys in and receive a result set back.
	 * executeStatements is synchronized, so one call at a time per connection uses it.
	 */
	private Object[] outParamHolder = new Object[1];

	/**
	 * Runs every parsed clause of src in order and appends one result per clause to results: a
	 * boxed count or a result set. Kind 178 under a kind other than 62 adds nothing, so results
	 * can be shorter than the clause list. With no clauses nothing runs and the owner is not
	 * notified.
	 */
	protected synchronized void executeStatements(ObjectArrayList results,
			SqlStatement sql, int kind, StatementHolder src, Query config,
			Object generatedKeys) throws SQLException
	{
		try
		{
			if (src.parameters.length > 0)
			{
				if (owner != null)
				{
					// The owner gets event 202 and the statement's SQL text as a label before the
					// first clause, and event 203 after the last one succeeds.
					owner.doTransaction(202, this);

					setLabel(src.getSqlText());
				}
				for (int i = 0; i < src.parameters.length; i++)
				{
					Clause parameter = src.parameters[i];
					switch (kind)
					{
					case 62:
						// Call kind 62 accepts only clause kinds 62, 84, 178 and 175; call kind 63
						// refuses 62 and 84. Other call kinds are not checked, and the check runs
						// before any plan is built.
						if (parameter.kind != 62
								&& parameter.kind != 84
								// comment or call
								&& parameter.kind != 178
								&& parameter.kind != 175)
							throw SQLState.SQLException(
									"Error: Please use executeUpdate, not executeQuery",
									155648);
						break;
					case 63:
						if (parameter.kind == 62
								|| parameter.kind == 84)
						{
							throw SQLState
									.SQLException(
											"Error: Please use executeQuery, not executeUpdate",
											155648);
						}
						break;
					default:
						break;
					}
					// A plan is fetched or built for every clause, even for kinds that do not use
					// one; those get null.
					ResourceHolder prepared = getOrOpenResource(sql,
							config, src, i, this.config.charSet);
					switch (parameter.kind)
					{
					case 2:
					{
						results.add(ValueConverter
								.boxInt(createCatalog(
										((SessionOption) parameter).optionValue != null,
										((SessionOption) parameter).optionName)));
					}
						break;
					case 3:
					{
						results.add(ValueConverter.boxInt(executeCreateTable((CreateTableNode) parameter)));
					}
						break;
					case 4:
					{
						results.add(ValueConverter.boxInt(alterTableAddColumns(
										((ColumnInfo2) parameter).nullable != null,
										((ColumnInfo2) parameter).charset,
										((ColumnInfo2) parameter).columnName,
										((ColumnInfo2) parameter).attributes)));
					}
						break;
					case 5:
					{
						results.add(ValueConverter
								.boxInt(createCatalogNamed(
										((NamedFlagOption) parameter).enabled!=null,
										((NamedFlagOption) parameter).text)));
					}
						break;
					case 6:
					{
						results.add(ValueConverter.boxInt(SequenceHelper
								.alterSequence(this, ((ConnectionRef)parameter).connection, ((ConnectionRef)parameter).owner)));
					}
						break;
					case 7:
					{
						results.add(ValueConverter.boxInt(SequenceHelper
								.createSequence(this, ((SequenceAlterOp) parameter).flag != null,
										((SequenceAlterOp)parameter).sequenceName, ((SequenceAlterOp)parameter).options)));
					}
						break;
					case 8:
					{
						results.add(ValueConverter.boxInt(SequenceHelper
								.dropSequence(this, ((ColumnOption)parameter).flagValue != null,
										((ColumnOption)parameter).columnRef)));
					}
						break;
					case 61:
					{
						// With syncWrites on, each insert adds 1 to the shared counter for this
						// driver index, and the call fails once the count passes 503.
						if (getConfig().syncWrites)
						{
							functionCounts[this.config.driverIndex]++;
							if (functionCounts[this.config.driverIndex] > 503) // static
																				// limit
								throw SQLState
										.limitedFunction("HXTT "
												+ SQLState.Driver_Infos[getDriverIndex()][0]
												+ " " + getDriverType());
						}

						// The executor gets the holder only when generated keys were asked for. If
						// the slot holds a ResultSet afterwards, it is added right after the
						// insert count.
						outParamHolder[0] = generatedKeys;
						results.add(ValueConverter.boxInt(SqlExecutor
								.executeInsert(
										src.closed,
										(ColumnDataBuffer) prepared,
										rowLimit,
										this.config.charSet,
										generatedKeys == null ? null
												: outParamHolder)));
						if (outParamHolder[0] instanceof ResultSet)
							results.add(outParamHolder[0]);

					}
						break;
					case 62:
					{
						if (getConfig().syncWrites)
						{
							// With reserved set a select adds 1, otherwise 10, and more than 502
							// fails. For example, without reserved, 50 selects reach 500 and the
							// 51st reaches 510 and throws.
							if (getConfig().reserved)
								functionCounts[this.config.driverIndex]++;
							else
								functionCounts[this.config.driverIndex] += 10;
							if (functionCounts[this.config.driverIndex] > 502) // static
																				// limit
								throw SQLState
										.limitedFunction("HXTT "
												+ SQLState.Driver_Infos[getDriverIndex()][0]
												+ " " + getDriverType());

							// Also under syncWrites, maxRows is forced by the raw driver index: 4
							// or 6 gives 5000, 12 gives 100, and any other index gives 1000.
							if (this.config.driverIndex == 4
									|| this.config.driverIndex == 6)
								sql.maxRows = 5000;
							else if (this.config.driverIndex == 12)
							{
								sql.maxRows = 100;
							}
							else
								sql.maxRows = 1000;
						}

						PlanNode plan = (PlanNode) prepared;
						results.add(SqlExecutor.executeSelect(src.closed,
								plan, false, rowLimit, this.config.charSet));
					}
						break;
					case 63:
					{
						if (getConfig().syncWrites)
						{
							functionCounts[this.config.driverIndex]++;
							// Deletes add 1 to the same shared counter, with failure once it
							// passes 504.
							if (functionCounts[this.config.driverIndex] > 504) // static
																				// limit
							{
								throw SQLState
										.limitedFunction("HXTT "
												+ SQLState.Driver_Infos[getDriverIndex()][0]
												+ " " + getDriverType());
							}

						}

						RowCache remover = (RowCache) prepared;
						results.add(ValueConverter.boxInt(SqlExecutor
								.executeDelete(src.closed, remover,
										this.config.reserved, rowLimit,
										this.config.charSet)));
					}
						break;
					case 64:
					{

						CursorBuffer updater = (CursorBuffer) prepared;
						// Update plans at position 1 or 2 count rows instead of updating: position
						// 2 takes the first cursor's getRowCount, and position 1 asks the
						// subclass's countRows. Any other position runs a real update.
						switch (updater.position)
						{
						case 1:
						case 2:
							int updateCount;
							RowEncoder simpleTableAccess = ((RowEncoder) prepared.handle.cursors[0]);
							// With no Query config and several clauses, the plans cached for
							// earlier clauses are released and cleared before the count is taken.
							if ((config == null) && (src.parameters.length > 1))
							{ // delete previous
								for (int j = 0; j < i; j++)
								{
									if (src.cacheEntries[j] != null)
									{
										src.cacheEntries[j].release(-1);
										src.cacheEntries[j] = null;
									}
								}
							}

							if (updater.position == 2)
								updateCount = simpleTableAccess.getRowCount();
							else
								updateCount = countRows(simpleTableAccess);
							results.add(ValueConverter.boxInt(updateCount));
							break;
						default:
							results.add(ValueConverter.boxInt(SqlExecutor
									.executeUpdate(src.closed, updater,
											this.config.reserved, rowLimit,
											this.config.charSet)));
							break;
						}
					}
						break;
					case 65:
					{
						results.add(ValueConverter.boxInt(SqlExecutor
								.executeCreateTableAs(sql, config,
										(RowSetBase) parameter, rowLimit, this.config.charSet)));
					}
						break;
					case 66:
					{
						// Kinds 66, 67, 68, 107 and 134 commit pending work before they run, so
						// they start outside any open transaction.
						commit();
						int result = bindConstant(((ConstBinding) parameter).enabled != null,
								((ConstBinding) parameter).source);
						results.add(ValueConverter.boxInt(result));
					}
						break;
					case 67:
					{
						commit();
						int result = createSequenceEntry(
								((SequenceCreateOp) parameter).ifNotExists != null,
								((SequenceCreateOp) parameter).sequenceName);
						results.add(ValueConverter.boxInt(result));
					}
						break;
					case 68:
					{
						commit();
						int result = executeFlagOption(
								((FlagClause) parameter).flag!=null, ((FlagClause) parameter).table);
						results.add(ValueConverter.boxInt(result));
					}
						break;
					case 84:
					{
						// single-row result holding the value of an expression
						ObjectArrayList cacheArea = new ObjectArrayList(1);
						Object expression = ((ObjectValue) parameter).value;
						// The expression is prepared against an empty cursor array, so it can
						// refer to no table columns.
						QueryContext ctx = new QueryContext(sql, null);
						ctx.cursors = new AbstractTable2[0];
						SqlExecutor.prepareExpression(expression, ctx);
						int type = ExprOperators.typeOf(expression);
						Object value = ExprOperators.evaluate(expression,
								rowLimit, this.config.charSet);
						cacheArea.add((Object) new Object[] { value });
						// The column label is the clause's SQL text without its first character,
						// and its name is then set to "Expression"; size comes from the evaluated
						// value.
						QualifiedName[] columnInfos = { new QualifiedName(
								null,
								0,
								src.getSqlForIndex(i).substring(1),
								type,
								1,
								ExprOperators.valueSize(value, rowLimit),
								0, 0, this.config.charSet) };
						columnInfos[0].setName("Expression");
						JdbcResultSet rs = new JdbcResultSet(
								columnInfos, cacheArea, rowLimit, this.config.charSet);
						rs.setStatement(sql);
						results.add(rs);
					}
						break;
					case 107:
					{
						commit();
						int result = applyOption(
								((AggregateTypeBase) parameter).typeInfo,
								((AggregateTypeBase) parameter).source);
						results.add(ValueConverter.boxInt(result));
					}
						break;
					case 134:
					{
						commit();
						results.add(ValueConverter.boxInt(reindexTable(
										(ColumnClause) parameter)));
					}
						break;
					case 158:
					{
						TransactionOptions option = null;
						// An IsolationOption carries its options directly. Any other clause of
						// this kind is treated as a UnaryExpression and turns autocommit off
						// first.
						if (parameter instanceof IsolationOption)
							option = ((IsolationOption) parameter).transactionOptions;
						else
						{
							setAutoCommit(false);
							option = ((UnaryExpression) parameter).options;
						}
						// Isolation changes only when the level differs from the fixed value
						// tested here, and read-only changes only when given; the clause always
						// reports 1.
						if (option.isolationLevel != -80298029)
							setTransactionIsolation(option.isolationLevel);
						if (option.readOnly != null)
							setReadOnly(option.readOnly.booleanValue());

						results.add(ValueConverter.boxInt(1));
					}
						break;
					case 168:
						commit();
						results.add(ValueConverter.boxInt(1));
						break;
					case 169:
						rollbackToSavepointName(((NamedType) parameter).savepointName);
						results.add(ValueConverter.boxInt(1));
						break;
					case 171:
						// A NamedOperand creates a named savepoint; otherwise the clause is a
						// TextConstant and its savepoint is released.
						if (parameter instanceof NamedOperand)
							newNamedSavepoint(((NamedOperand) parameter).text);
						else
							releaseSavepointName(((TextConstant) parameter).text);
						results.add(ValueConverter.boxInt(1));
						break;
					case 173:
					{
						results.add(ValueConverter.boxInt(SqlExecutor
								.executeStatement(
										((ExpressionNode) parameter).expression,
										true, sql)));
					}
						break;

					case 174:
					{
						results.add(ValueConverter.boxInt(SqlExecutor
								.executeStatement(
										((OperandNode) parameter).operand,
										false, sql)));
					}
						break;
					case 175:
					{
						// Procedure output can only be collected by a CallableStatementImpl, which
						// appends it to results itself.
						if (sql instanceof CallableStatementImpl)
						{
							((CallableStatementImpl) sql)
									.fetchProcedureOutput(results,
											(IndexKeyOption) parameter, kind);
						}
						else
						{
							throw SQLState
									.SQLException(
											"Stored procedure can be only used in CallableStatement",
											270337);
						}
					}
						break;
					case 178:
					{
						// Only under call kind 62 does a comment become a one-row VARCHAR result
						// named COMMENT holding parameter.name; under other call kinds it yields
						// no result at all.
						if (kind == 62)
						{
							ObjectArrayList cacheArea = new ObjectArrayList(1);
							Object[] row = new Object[1];
							row[0] = parameter.name;
							cacheArea.add((Object) row);
							QualifiedName[] columnInfos = { new QualifiedName(
									null,
									0,
									"COMMENT",
									Types.VARCHAR,
									1,
									ExprOperators.valueSize(
											parameter.name, rowLimit), 0, 0, this.config.charSet) };
							JdbcResultSet rs = new JdbcResultSet(
									columnInfos, cacheArea, rowLimit, this.config.charSet);
							rs.setStatement(sql);
							results.add(rs);
						}
					}
						break;
					default:
						throw SQLState.SQLException(
								"Inner error: an unsupported sql type: "
										+ kind + " for "
										+ src.getSqlText(),
								40960);
					}
				}

				if (owner != null)
				{
					owner.doTransaction(203, this);
				}
			}
		}
		catch (SQLException e)
		{
			// SQLExceptions pass through unchanged; any other exception is wrapped with the
			// original as its cause.
			throw e;
		}
		catch (Exception e)
		{
			throw SQLState.SQLException(null, e, 393216);
		}
	}

	protected int executeCreateTable(CreateTableNode parameter) throws SQLException
	{
		RowEncoder t = null;
		try
		{
			// Kind 3 falls into getTable's default branch, so this handler is never kept in the
			// session and is closed here once createTable returns or throws.
			t = getUpdatableTable(3,
					parameter.target,
					3, 0, false);

			return createTable(parameter.flag != null, t,
					parameter.name2, parameter.value != null,
					parameter.definitions);
		}
		finally
		{
			if (t != null)
			{
				t.close(-1);
				t = null;
			}
		}
	}

	protected int reindexTable(ColumnClause parameter) throws SQLException
	{
		RowEncoder t = null;
		try
		{
			// Opened the same way as for create table. Failures are rethrown with a prefixed
			// message and the original chained as next, and the table is closed in every case.
			t = getUpdatableTable(134,
					parameter.table,
					3, 0, false);
			return reindexColumns(t, parameter.values,
					3);
		}
		catch (SQLException e)
		{
			SQLException se = SQLState.SQLException("Failed to reindex file for "
					+ e.getMessage(), 393216);
			se.setNextException(e);
			throw se;
		}
		finally
		{
			if (t != null)
			{
				t.close(-1);
				t = null;
			}
		}
	}

	// ===========================================================================================================================
	abstract protected int collectIndexes(boolean createIndex,
			TableInfo table, ObjectArrayList names, int[][] indexStore)
			throws SQLException;

	abstract protected int writeStream(boolean rewrite,
			TableInfo table, InputStream in) throws SQLException;

	abstract protected int bindConstant(boolean ifNotExists, TableInfo table) throws SQLException;

	abstract protected int createSequenceEntry(boolean ifNotExists,
			TableInfo table) throws SQLException;

	abstract protected int executeFlagOption(boolean ifExists, TableInfo table) throws SQLException;

	abstract protected int applyOption(TableInfo table, IntHashMap help) throws SQLException;

	abstract protected int createTable(boolean ifNotExists, RowEncoder t,
			String charset, boolean append, IndexDefinition[] fields)
			throws SQLException;

	abstract protected int alterTableAddColumns(boolean ifNotExists, TableInfo target,
			String charset, ObjectArrayList fields)
			throws SQLException;

	abstract protected int reindexColumns(RowEncoder table,
			ObjectArrayList columns, int accessMode) throws SQLException;

	abstract protected int countRows(RowEncoder selector) throws SQLException;

	protected static final String stripQuotes(String input)
	{
		final char quota = '\'';
		// Outer quotes are stripped repeatedly while both ends match, for example "'ab'" in double
		// quotes becomes 'ab' and then ab. Only values longer than two characters are stripped, so
		// a bare pair of quotes stays as is.
		while (input != null
				&& input.length() > 2
				&& ((input.charAt(0) == quota && input.charAt(input.length() - 1) == quota) || (input
						.charAt(0) == '\"' && input.charAt(input.length() - 1) == '\"')))
		{
			input = input.substring(1, input.length() - 1);
		}
		if (".".equals(input) || "".equals(input))
			return null;
		return input;
	}

	protected int createCatalogNamed(boolean ifNotExists, String name) throws SQLException
	{
		return createCatalog(ifNotExists, name);
	}

	protected int createCatalog(boolean ifNotExists, String name) throws SQLException
	{
		// A null or empty name after stripping skips straight to the invalid-name error below.
		String catalog = stripQuotes(name);
		if (catalog != null && catalog.length() > 0)
		{
			VirtualFile f = this.getConfig().owner.getChild(catalog);
			// A name that resolves outside the database root fails the isParentOf test and also
			// ends in the invalid-name error.
			if (this.getConfig().owner.isParentOf(f))
			{
				if (f.exists())
				{
					// An existing catalog counts 0 with IF NOT EXISTS and is an error otherwise; a
					// newly made directory counts 1.
					if (ifNotExists)
						return 0;
					else
						throw SQLState.SQLException("Failed to create catalog " + catalog
								+ " since it exists.", 249856);
				}
				if (f.makeDirectories())
					return 1;
				else
					throw SQLState.SQLException("Failed to create catalog " + catalog + ".",
							249856);
			}
		}
		throw SQLState.SQLException("Failed to create catalog " + catalog
				+ " since it is an invalid catalog name.",
				249856);
	}

	// ===========================================================================================================
	protected static final VirtualFile resolveChild(VirtualFile catalog,
			String newname) throws SQLException
	{
		// A null or empty name returns the catalog itself rather than a child.
		if (newname != null && newname.length() > 0)
			return catalog.getChild(newname);
		return catalog;
	}

	protected static final VirtualFile resolveTableFile(AbstractConnection connection,
			VirtualFile catalogFile, TableInfo source, String tableKeyword,
			boolean avoidQuote) throws SQLException
	{
		String fullPath;
		VirtualFile oldFile;

		fullPath = buildFullTableName(connection, source);

		if (avoidQuote)
		{
			// With avoidQuote and a dot after the first character of the table name, the
			// one-argument getChild is used and tableKeyword is ignored. Otherwise the keyword is
			// passed along.
			if (source.getTable().indexOf('.') > 0)
				oldFile = catalogFile.getChild(fullPath);
			else
				oldFile = catalogFile.getChild(fullPath, tableKeyword);
		}
		else
		{
			oldFile = catalogFile.getChild(fullPath, tableKeyword);
		}
		return oldFile;
	}

	private static final String buildFullTableName(AbstractConnection connection,
			TableInfo source) throws SQLException
	{
		// Catalog, schema and table are joined with '/', skipping null parts. The connection
		// catalog is then put in front unless the path carries a protocol prefix. For example,
		// schema s and table t under connection catalog db give "db/s/t".
		StringBuffer alias = new StringBuffer(64);
		if (source.getCatalog() != null)
		{
			alias.append(source.getCatalog());
			alias.append('/');
		}
		if (source.getSchema() != null)
		{
			alias.append(source.getSchema());
			alias.append('/');
		}
		alias.append(source.getTable());
		String fullPath = alias.toString();

		if (connection.getCatalog() != null
				&& VirtualFile.protocolIndexOf(fullPath) == -1)
		{
			alias.insert(0, '/');
			alias.insert(0, connection.getCatalog());
			fullPath = alias.toString();
		}
		return fullPath;
	}

	protected VirtualFile getCachedCatalog(final TableInfo table) throws SQLException
	{
		VirtualFile file;
		{
			String fullName = buildFullTableName(this, table);
			synchronized (catalogCache)
			{
				// A cached catalog that no longer exists is reopened and replaces the entry under
				// the same key.
				file = (VirtualFile) catalogCache.get(fullName);
				if (file == null || !file.exists())
				{
					// The subclass lookup runs while the cache is locked, so concurrent lookups
					// for one key open it only once.
					file = openCatalogFor(table);
					// Trimming happens before the put, so the cache can briefly hold 301 entries;
					// a new key at that size evicts the oldest and then adds itself.
					if (catalogCache.size() > 300)
					{
						catalogCache.removeOldest();
					}
					catalogCache.put(fullName, file);
				}
			}
		}
		return file;
	}

	abstract protected VirtualFile openCatalogFor(TableInfo source)
			throws SQLException;

	/*
	 * @see java.sql.Connection#setHoldability(int)
	 */
	public void setHoldability(int holdability) throws SQLException
	{
		// Both standard holdability constants are accepted and stored on the session; no closed
		// check is made here.
		switch (holdability)
		{
		case ResultSet.CLOSE_CURSORS_AT_COMMIT:
		case ResultSet.HOLD_CURSORS_OVER_COMMIT:
			session.holdMode = holdability;
			break;
		default:
			throw SQLState
					.SQLException(
							"Connection.setHoldability(int holdability) only accept ResultSet.HOLD_CURSORS_OVER_COMMIT",
							139299);
		}
	}

	/*
	 * @see java.sql.Connection#getHoldability()
	 */
	public int getHoldability() throws SQLException
	{
		return session.holdMode;
	}

	public Savepoint setSavepoint() throws SQLException
	{
		synchronized (this)
		{
			com.valsalia.sql.common.HxttSavepoint sh = newUnnamedSavepoint();
			// The session's savepoint id and name are wrapped into a java.sql.Savepoint for the
			// caller.
			return ValueCodec.createSavepoint(sh.getId(),
					sh.getName());
		}
	}

	public Savepoint setSavepoint(String name) throws SQLException
	{
		synchronized (this)
		{
			com.valsalia.sql.common.HxttSavepoint sh = newNamedSavepoint(name);
			return ValueCodec.createSavepoint(sh.getId(),
					sh.getName());
		}
	}

	public void rollback(Savepoint savepoint) throws SQLException
	{
		if (savepoint == null)
		{
			throw SQLState.SQLException("savepoint is null",
					139299);
		}

		SQLException ret = null;

		synchronized (this)
		{
			checkNotClosed();

			if (session.autoCommit)
			{
				throw SQLState.SQLException("connection is autocommit",
						139299);
			}

			try
			{
				// The session is addressed by name only, so the savepoint object is used only for
				// its getSavepointName.
				session.rollbackToSavepoint(savepoint.getSavepointName());
			}
			catch (SQLException e)
			{
				ret = e;
			}
		}
		if (ret != null)
		{
			throw ret;
		}
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException
	{

		if (savepoint == null)
		{
			throw SQLState.SQLException("savepoint is null",
					139299);
		}
		SQLException ret = null;
		synchronized (this)
		{
			checkNotClosed();

			if (session.autoCommit)
			{
				throw SQLState.SQLException("connection is autocommit",
						139299);
			}

			try
			{
				session.releaseSavepoint(savepoint.getSavepointName());
			}
			catch (SQLException e)
			{
				ret = e;
			}
		}
		if (ret != null)
		{
			throw ret;
		}
	}

	/*
	 * @see java.sql.Connection#prepareStatement(java.lang.String, int)
	 */
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
			throws SQLException
	{
		// Only RETURN_GENERATED_KEYS asks for keys; any other flag value passes null.
		return createPreparedStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY, this.session.holdMode,
				autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS ? Boolean.TRUE
						: null);
	}

	/*
	 * @see java.sql.Connection#prepareStatement(java.lang.String, int[])
	 */
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
			throws SQLException
	{
		return createPreparedStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY, this.session.holdMode, columnIndexes);
	}

	/*
	 * @see java.sql.Connection#prepareStatement(java.lang.String,
	 *      java.lang.String[])
	 */
	public PreparedStatement prepareStatement(String sql, String[] columnNames)
			throws SQLException
	{
		return createPreparedStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY, this.session.holdMode, columnNames);
	}

	private static int checkResultSetType(int resultSetType) throws SQLException
	{
		// Returns the argument unchanged when it is one of the three standard result set types and
		// throws otherwise.
		switch (resultSetType)
		{
		case ResultSet.TYPE_FORWARD_ONLY:
		case ResultSet.TYPE_SCROLL_INSENSITIVE:
		case ResultSet.TYPE_SCROLL_SENSITIVE:
			break;
		default:
			throw SQLState.SQLException("Invalid resultSet type: "
					+ resultSetType, 139299);
		}
		return resultSetType;
	}

	private static int checkResultSetConcurrency(int resultSetConcurrency) throws SQLException
	{
		// Only the two standard concurrency constants pass.
		switch (resultSetConcurrency)
		{
		case ResultSet.CONCUR_READ_ONLY:
		case ResultSet.CONCUR_UPDATABLE:
			break;
		default:
			throw SQLState.SQLException("Invalid resultSet concurrency: "
					+ resultSetConcurrency, 139299);
		}
		return resultSetConcurrency;
	}

	public static void resolveDatabase(CacheConfig config) throws SQLException
	{
		// Without an extension argument, a path naming a plain file is always rejected as not a
		// database.
		resolveDatabase(config, null);
	}

	// picks the file implementation from the protocol prefix of the path
	protected static VirtualFile openVirtualFile(String path) throws SQLException
	{
		VirtualFile file;
		// Protocol index 0 opens an in-memory file named by whatever follows "_memory_" and one
		// separator character. For example, "_memory_/abc" gives abc, while "_memory_/" alone
		// gives a null name. Indexes 1 and 2 open URLs.
		switch (VirtualFile.protocolIndexOf(path))
		{
		case 0:
			file = MemoryFile.open(null,
					path.length() > "_memory_".length() + 1 ? path
							.substring("_memory_".length() + 1) : null, null);
			break;
		case 1:
		case 2:
			file = UrlFile.openUrl(path, null);
			break;
		default:
		{
			File diskFile = new File(path);
			try
			{
				// If canonicalization fails, the path as given is used.
				diskFile = diskFile.getCanonicalFile();
			}
			catch (Exception e)
			{
			}
			file = new DiskFile(diskFile);
			break;
		}
		}
		return file;
	}

	/**
	 * Resolves config.databaseName to the database root and stores it in config.owner. A null or
	 * empty name gives DiskFile(null), and a directory is used as is. A plain file needs an
	 * extension argument: a String array whose uppercased entries must include the file's
	 * extension, or else an Object array used as an out parameter.
	 */
	public static void resolveDatabase(CacheConfig config, Object extension) throws SQLException
	{
		String fullPath = config.databaseName;

		VirtualFile file;
		if (fullPath == null || fullPath.length() <= 0)
		{ // default path
			file = new DiskFile(null);
		}
		else
		{
			file = openVirtualFile(fullPath);

			if (file.isDirectory())
				;
			else if (file.isPlainFile())
			{ // ext only
				// With a String array the file itself stays as owner. For example, "x.dbf" passes
				// when the array holds "DBF".
				if (extension == null)
					throw SQLState.SQLException(fullPath
							+ " isn't a database!", 188416);
				if (extension instanceof String[])
				{
					if (file.getExtension() == null
							|| ArrayUtil.indexOf((Object[]) (String[]) extension, (Object) file
									.getExtension().toUpperCase()) < 0)
					{
						throw SQLState.SQLException(fullPath
								+ " isn't a database!",
								188416);
					}
				}
				else
				{
					((Object[]) extension)[0] = file.getExtension();
					// With an Object array the file's extension goes into slot 0 and its parent
					// directory becomes the owner.
					file = file.getParent();
				}
			}
			else if (file.isValid())
			{
				throw SQLState.SQLException(fullPath + " doesn't exist!",
						188416);
			}
		}

		config.owner = file;
	}

	protected static boolean matchesPattern(String candidate, String pattern)
	{
		// A null, empty or "%" pattern matches anything, even a null candidate. Any other pattern
		// needs a non-null candidate and is compared case-insensitively with SQL LIKE rules via
		// StringUtil.matchLike.
		if (pattern == null || pattern.length() == 0
				|| (pattern.length() == 1 && pattern.charAt(0) == '%'))
		{
			return true;
		}
		return StringUtil.matchLike(candidate.toUpperCase(), pattern.toUpperCase());
	}

	protected static final void addColumnInfos(int kind, ObjectArrayList results,
			AbstractConnection connection, VirtualFile source, String catalog,
			String schema, String table, String expression) throws SQLException
	{
		// A temporary handler without a session reads the table structure and is always closed in
		// finally.
		AbstractTable2 structure = connection.newTableHandler(null, source,
				new TableInfo(catalog, schema, table, null), 6, 0, false);
		try
		{
			AbstractTable2.addColumnInfo(kind, results, structure, catalog, schema,
					expression);
		}
		finally
		{
			structure.close(-1);
			structure = null;
		}
	}

	/**
	 * Index information for an index of a table.
	 */
	static protected final ObjectArrayList getTableIndexInfo(int kind,
			boolean unique, AbstractConnection connection, VirtualFile source,
			String catalog, String schema, String table) throws SQLException
	{
		// A source that is not a plain file gives an empty list without opening anything.
		if (!source.isPlainFile())
			return new ObjectArrayList();
		AbstractTable2 structure = connection
				.newTableHandler(
						null,
						source,
						new TableInfo(catalog, schema, table, null),
						6,
						0, true);
		ObjectArrayList arraylist = null;
		try
		{
			switch (kind)
			{
			case 3:
			case 4:
				// Only kinds 3 and 4 are accepted. Any other kind throws after the handler is
				// opened, and finally still closes it.
				arraylist = structure.getMetadata(kind, unique,
						connection.getDatabasePath());
				break;
			default:
				throw SQLState.SQLException(
						"Internal Error in getTableIndexInfo: " + kind,
						270337);
			}

		}
		finally
		{
			structure.close(-1);
			structure = null;
		}
		return arraylist;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////
	protected Slot parseSql(String sql) throws SQLException
	{
		try
		{
			Slot q;
			// setQuery and parse run as one step under the parser lock, since concurrent callers
			// share the parser.
			synchronized (sqlParser)
			{
				sqlParser.setQuery(sql);
				q = (Slot) sqlParser.parse().value;
			}
			return q;
		}
		catch (SQLException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			// Unexpected exceptions are reported without a cause, while Errors such as stack
			// overflow keep theirs.
			throw SQLState.SQLException("Can't parse " + sql + "!", 270337);
		}
		catch (Error e)
		{
			throw SQLState.SQLException("Can't parse " + sql + "!", e, 270337);
		}
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only this connection itself can be unwrapped; no delegate is consulted.
		if (iface.isInstance(this))
			return iface.cast(this);
		throw new SQLException("Not a wrapper for " + iface.getName());
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}

	public java.sql.Clob createClob() throws SQLException {
		// New LOBs start empty and are detached from the database.
		return new javax.sql.rowset.serial.SerialClob(new char[0]);
	}

	public java.sql.Blob createBlob() throws SQLException {
		return new javax.sql.rowset.serial.SerialBlob(new byte[0]);
	}

	public java.sql.NClob createNClob() throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public java.sql.SQLXML createSQLXML() throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public boolean isValid(int timeout) throws SQLException {
		// The timeout is ignored; validity means not closed.
		return !isClosed();
	}

	public void setClientInfo(String name, String value) throws java.sql.SQLClientInfoException {
		// Client info is never stored: both setters always throw, getClientInfo(name) returns
		// null, and getClientInfo() returns an empty Properties.
		throw new java.sql.SQLClientInfoException();
	}

	public void setClientInfo(Properties properties) throws java.sql.SQLClientInfoException {
		throw new java.sql.SQLClientInfoException();
	}

	public String getClientInfo(String name) throws SQLException {
		return null;
	}

	public Properties getClientInfo() throws SQLException {
		return new Properties();
	}

	public java.sql.Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		// Arrays and structs are not supported.
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public java.sql.Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	/** Schemas are sub-directories named in each table name, so there is no current schema to set. */
	public void setSchema(String schema) throws SQLException {
	}

	public String getSchema() throws SQLException {
		return null;
	}

	public void abort(java.util.concurrent.Executor executor) throws SQLException {
		// The executor is ignored and close runs on the calling thread.
		close();
	}

	public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException {
		// No network timeout can be set here, and 0 is always reported.
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public int getNetworkTimeout() throws SQLException {
		return 0;
	}
}
