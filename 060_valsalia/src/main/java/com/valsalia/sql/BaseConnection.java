/*
 * Implements the shared JDBC connection behaviour for a SQL engine whose catalogs and tables live
 * as directories and files under a root handle. Statements are registered in a list, as strong or
 * weak references depending on settings.retainStatements, so that commit can notify each one and
 * close can close each one. runRequests is the execution hub: it checks each compiled request
 * against the calling operation, gets a cached or newly built plan from obtainResult, and
 * dispatches on the request's node type. It appends results as it goes and finally commits when
 * auto-commit is on. Transactions and savepoints are delegated to connectionState under the
 * connection monitor. Table handles are resolved from catalog/schema/table paths and cached in
 * tableCache, while subclasses supply table opening, metadata lists and DDL through the abstract
 * methods.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.FileConfig;
import com.valsalia.concurrent.MemoryFile;
import com.valsalia.concurrent.PhysicalFile;
import com.valsalia.concurrent.RemoteFile;
import com.valsalia.data.Encoding;
import com.valsalia.data.TableSource;
import com.valsalia.encoder.ExpressionOperators;
import com.valsalia.encoder.PatternMatcher;
import com.valsalia.global.OptionMap;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.RecordList;
import com.valsalia.global.SQLState;
import com.valsalia.global.TableCache;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.common.ArrayResultSet;
import com.valsalia.sql.common.Column;
import com.valsalia.sql.common.CommonConnection;
import com.valsalia.sql.common.ConnectionInfo;
import com.valsalia.sql.common.QualifiedName;
import com.valsalia.sql.common.Savepoints;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public abstract class BaseConnection extends CommonConnection implements Connection {
	/**
	 * Counters shared by every connection in the JVM because the field is static, indexed by
	 * settings.driverType in runRequests and sized to the Driver_Infos table; nothing in this
	 * class resets them.
	 */
	private static int[] statementCounts = new int[SQLState.Driver_Infos.length];

	/**
	 * Per-connection transaction state (isolation, autoCommit, readOnly, holdability and handles
	 * held by the transaction); most accessors touch it while holding the connection monitor.
	 */
	protected ConnectionState connectionState;

	/**
	 * Built lazily by getMetaData and set back to null by close.
	 */
	private transient DatabaseMetaData metaData = null;
	private SQLWarning warnings = null;
	/**
	 * Separate lock so warnings can be added, read or cleared without taking the connection
	 * monitor, which commit and runRequests may already hold.
	 */
	private Object warningLock = new Object();
	private Map typeMap = null;
	/**
	 * Every statement created by this connection: the Statement itself when
	 * settings.retainStatements is set, otherwise a WeakReference to it. Each reader branches on
	 * the same flag to cast entries, so the flag must not change while statements are registered.
	 */
	private RecordList statements = new RecordList(100);
	private Object[] resultHolder = new Object[1];
	/**
	 * Maps the path string built by buildTablePath to its resolved file handle; see getTableHandle
	 * for eviction.
	 */
	private TableCache tableCache = new TableCache();
	/**
	 * One parser per connection; parseStatement locks on it because reset and parse change its
	 * internal state.
	 */
	private SqlParser sqlParser;

	/**
	 * settings is declared with the superclass type; the cast holds because the constructor only
	 * accepts a FileConfig.
	 */
	protected FileConfig getConfig() {
		return (FileConfig) settings;
	}

	/**
	 * The catch returns an empty string once finalize has set settings to null.
	 */
	public String toString() {
		try {
			return settings.url;
		} catch (NullPointerException e) {
			return "";
		}
	}

	/**
	 * Groups every open table handle by the table object it points to, compared by identity, and
	 * adds a HandleGroup to the caller's vector for each table not already grouped there. Null
	 * handles and handles whose getTable throws are skipped. Groups already in the vector are
	 * reused, so calling this twice with the same vector adds each handle a second time.
	 */
	public void groupByOwner(Vector handleGroupList) {
		HandleGroup group;
		synchronized(tableHandles) {
			for(int i = 0; i < tableHandles.size(); ++i) {
				ClosableObject handle = (ClosableObject)tableHandles.elementAt(i);
				if(handle == null) continue;
				AbstractTable to;
				try {
					to = handle.getTable();
				} catch(SQLException e) {
					continue;
				}
				group = null;
				for(int j = 0; j<handleGroupList.size(); ++j) {
					HandleGroup g = (HandleGroup)handleGroupList.elementAt(j);
					if(to == g.table) {
						group = g;
					}
				}
				if(group == null) {
					group = new HandleGroup(to);
					handleGroupList.addElement(group);
				}
				group.handles.addElement(handle);
			}
		}
	}

	/**
	 * Opens the table exactly as openTable does and returns it only if it is a ColumnResolver; a
	 * read-only table is closed before the exception so its handle is not left open.
	 */
	public ColumnResolver getUpdatableTable(int type, QualifiedName targetTable, int memoPolicy, int lockPolicy, boolean build_index) throws SQLException {
		TableBase tbl = openTable(type, targetTable, memoPolicy, lockPolicy, build_index);
		if(tbl instanceof ColumnResolver) {
			return(ColumnResolver)tbl;
		} else {
			StatementExecutor.closeTable(tbl, -1);
			throw SQLState.SQLException("Got an readonly table but wish to get an updatable table " + targetTable.getTable(), 147456);
		}
	}

	/**
	 * Opens or reuses a table for a statement of the given request type. With isolation 0 a new
	 * table is opened on every call. With any other isolation, a handle already held by the
	 * transaction for this target is reopened. If none is held, a new table is opened and, for
	 * updatable tables, may be held so later statements in the same transaction reuse it. The
	 * result is a ColumnResolver when updatable.
	 */
	protected TableBase openTable(int type, QualifiedName targetTable, int memoPolicy, int lockPolicy, boolean build_index) throws SQLException {
		TableBase result;

		// A positive connection lock level overrides the caller's lockPolicy with 1.
		if(getLockLevel() > 0) lockPolicy = 1;

		AbstractFile svrHandle = getTableHandle(targetTable);
		ClosableObject tableHandle = null;
		if(connectionState.isolation == 0) {
			result = newTable(connectionState, svrHandle, targetTable, memoPolicy, lockPolicy, build_index);
			if(result instanceof ColumnResolver) {
				// The new updatable handle is reported to doTransaction with event code 300 before
				// the caller uses it.
				doTransaction(300, ((ColumnResolver)result).handle);
			}
		} else {
			tableHandle = connectionState.findHandle(targetTable, svrHandle);
			if(tableHandle == null) {
				result = newTable(connectionState, svrHandle, targetTable, memoPolicy, lockPolicy, build_index);
				if(result instanceof ColumnResolver) {
					ColumnResolver cr = (ColumnResolver)result;
					doTransaction(300, cr.handle);
					// tables changed by these statements stay held by the transaction
					switch(type) {
						// Types 68, 70 and 71 are held at every non-zero isolation; type 69 only
						// at SERIALIZABLE, so under weaker levels each such statement opens a
						// fresh table.
						case 68: case 70: case 71:
							cr.handle.hold();
							connectionState.addHandle(cr.handle);
							break;
						case 69:
							if(connectionState.isolation == Connection.TRANSACTION_SERIALIZABLE) {
								cr.handle.hold();
								connectionState.addHandle(cr.handle);
							}
							break;
					}
				}
			} else {
				// reopenTable is declared to return a ColumnResolver, so a reused handle is always
				// updatable.
				result = reopenTable(tableHandle, targetTable.getTable(), memoPolicy, lockPolicy, build_index);
			}
		}
		return result;
	}

	/**
	 * Chooses the ResultHandler class from the isolation level. READ_COMMITTED gets its own
	 * subclass, REPEATABLE_READ and SERIALIZABLE share the locking subclass, and every other value
	 * gets the base class. The base class covers READ_UNCOMMITTED and a null state, which is
	 * treated as isolation 0. The next two factories use the same mapping for their own class
	 * families.
	 */
	public static ResultHandler createResultHandler(ConnectionState c, String title, QualifiedName targetTable, int memoPolicy, FileConfig config) {
		int iso = c==null? 0: c.isolation;
		ResultHandler result;
		switch (iso) {
		case Connection.TRANSACTION_READ_COMMITTED:
			result = new ReadCommittedResultHandler(c, title, targetTable, memoPolicy, config);
			break;
		case Connection.TRANSACTION_REPEATABLE_READ: case Connection.TRANSACTION_SERIALIZABLE:
			result = new LockingResultHandler(c, title, targetTable, memoPolicy, config);
			break;
		default:
			result = new ResultHandler(c, title, targetTable, memoPolicy, config);

		}
		return result;
	}

	/**
	 * Same isolation-to-class mapping as createResultHandler, producing a ConnHolder family
	 * member.
	 */
	public static ConnHolder createQueryHandler(ConnectionState c, String title, QualifiedName targetTable, int memoPolicy, FileConfig config) {
		int iso = c==null? 0: c.isolation;
		ConnHolder result;
		switch (iso) {
		case Connection.TRANSACTION_READ_COMMITTED:
			result = new ReadCommittedConnHolder(c, title, targetTable, memoPolicy, config);
			break;
		case Connection.TRANSACTION_REPEATABLE_READ: case Connection.TRANSACTION_SERIALIZABLE:
			result = new LockingConnHolder(c, title, targetTable, memoPolicy, config);
			break;
		default:
			result = new ConnHolder(c, title, targetTable, memoPolicy, config);
		}
		return result;
	}

	/**
	 * Same isolation-to-class mapping as createResultHandler, producing a CursorResultSet family
	 * member.
	 */
	public static CursorResultSet createUpdateHandler(ConnectionState c, String title, QualifiedName targetTable, int memoPolicy, FileConfig config) {
		int iso = c==null? 0: c.isolation;
		CursorResultSet result;
		switch (iso) {
		case Connection.TRANSACTION_READ_COMMITTED: result = new ReadCommittedCursorResultSet(c, title, targetTable, memoPolicy, config);
			break;
		case Connection.TRANSACTION_REPEATABLE_READ: case Connection.TRANSACTION_SERIALIZABLE:
			result = new LockingCursorResultSet(c, title, targetTable, memoPolicy, config);
			break;
		default:
			result = new CursorResultSet(c, title, targetTable, memoPolicy, config);
		}
		return result;
	}

	/**
	 * Subclass hook that builds a table object over an already resolved file handle;
	 * addColumnsInfo and fetchIndexInfo call it with a null state.
	 */
	protected abstract TableBase newTable(ConnectionState c,
			AbstractFile svrHandle, QualifiedName targetTable, int memoPolicy, int lockPolicy, boolean build_index)
			throws SQLException;

 	protected abstract ColumnResolver reopenTable(ClosableObject tableHandle,
			String title, int memoPolicy, int lockPolicy, boolean build_index)
			throws SQLException;

	/**
	 * Scans newest first for a live statement whose getStatementType equals the argument. Cleared
	 * weak references give null and fail the instanceof test, so they are skipped; null is
	 * returned when nothing matches.
	 */
	public StatementImpl findStatement(int resultSetType) {
		synchronized (statements) {
			Statement sm;
			for(int i=statements.size()-1; i>=0; --i) {
				if(settings.retainStatements) {
					sm = (Statement)statements.get(i);
				} else {
					sm = (Statement)((WeakReference)statements.get(i)).get();
				}
				if(sm instanceof StatementImpl && ((StatementImpl)sm).getStatementType() == resultSetType) {
 					return (StatementImpl)sm;
				}
			}
		}
		return null;
	}

	/**
	 * When statements are retained and maxRows is exactly 4096, lockTimeout and ioTimeout are each
	 * raised to at least 30000, so 10000 becomes 30000 while 45000 stays. The change is written
	 * into the passed config object itself. The parser is then created with the config's
	 * collation.
	 */
	protected BaseConnection(FileConfig config, Properties info, ConnectionInfo sqlConn) throws SQLException {
		super(config, info, sqlConn);
		if(config.retainStatements) {
			if(config.maxRows == 4096) {
				if(config.lockTimeout < 30000) config.lockTimeout = 30000;
				if(config.ioTimeout < 30000) config.ioTimeout = 30000;
			}
		}
		sqlParser = new SqlParser();
		this.sqlParser.collation = config.collation;
	}

	/**
	 * Defaults to forward-only, read-only and the connection's current holdability.
	 */
	public CallableStatement prepareCall(String title) throws SQLException {
		return prepareCall(title, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	}

	public CallableStatement prepareCall(String title, int type, int cons)
			throws SQLException {
		return prepareCall(title, type, cons, this.connectionState.holdability);
	}

	/**
	 * Registration lets commit call afterCommit on the statement and close close it.
	 */
	public CallableStatement prepareCall(String title, int type, int cons, int holdability) throws SQLException {
		ensureOpen();
		CallableStatementImpl cs = new CallableStatementImpl(this, title, type, cons, holdability);
		registerStatement(cs);
		return cs;
	}

	/**
	 * The base class rejects every procedure; a subclass has to override this to support them.
	 */
	protected StoredProcedure createProcedure(String catalog, String owner, String title) throws SQLException {
		throw SQLState.SQLException("Stored procedure hasn't been supported.", 40960);
	}

	/**
	 * Returns the SQL unchanged; no escape syntax is translated.
	 */
	public String nativeSQL(String title) throws SQLException {
		return title;
	}

	/**
	 * Does nothing if the mode is unchanged; otherwise pending work is committed first. Turning
	 * auto-commit off while isolation is TRANSACTION_NONE raises isolation to READ_UNCOMMITTED,
	 * because setIsolationLevel(NONE) forces autoCommit back on and runRequests skips its
	 * automatic commit under NONE.
	 */
	public synchronized void setAutoCommit(boolean autoCommit) throws SQLException {
		ensureOpen();
		if(this.connectionState.autoCommit != autoCommit) {
			commit();
			this.connectionState.autoCommit = autoCommit;
			if(!autoCommit) {
				if(connectionState.isolation == Connection.TRANSACTION_NONE) {
					setIsolationLevel(Connection.TRANSACTION_READ_UNCOMMITTED);
				}
			}
		}
	}

	public synchronized boolean getAutoCommit() throws SQLException {
		ensureOpen();
		return this.connectionState.autoCommit;
	}

	/**
	 * Commits the transaction state under the connection monitor, then calls afterCommit on every
	 * live statement newest first under the statement lock. A failure does not stop the loop: each
	 * new SQLException takes the previous one as its next exception. The head of that chain is
	 * thrown after warnings are cleared. Example: commit fails with A and then one statement fails
	 * with B, so B is thrown with A as its next exception.
	 */
	public void commit() throws SQLException {
		SQLException ex = null;
		synchronized(this) {
			ensureOpen();
			try {
				connectionState.commit();
			} catch(SQLException e1) {
				ex = e1;
			}
		}
		synchronized(statements) {
			Statement sm;
			for(int i=statements.size()-1; i>=0; --i) {
				if(settings.retainStatements) {
					sm = (Statement)statements.get(i);
				} else {
					sm = (Statement)((WeakReference)statements.get(i)).get();
				}

				if(sm != null) {
					try {
						((StatementImpl)sm).afterCommit();
					} catch(SQLException e1) {
						e1.setNextException(ex);
						ex = e1;
					}
				}
			}
			clearWarnings();
		}
		if(ex != null) {
			throw ex;
		}
	}

	/**
	 * Unlike commit, statements are not notified; the exception from connectionState is thrown
	 * only after the monitor is released.
	 */
	public void rollback() throws SQLException {
		SQLException ex = null;

		synchronized(this) {
			ensureOpen();
			try {
				connectionState.rollback();
			} catch(SQLException e) {
				ex = e;
			}
		}
		if(ex != null) {
			throw ex;
		}
	}

	/**
	 * A null name rolls back the whole transaction, while an empty name is rejected. Partial
	 * rollback requires auto-commit to be off. Errors from connectionState are rethrown after the
	 * monitor is released.
	 */
	protected void rollbackToSavepoint(String name) throws SQLException {
		if(name == null) {
			rollback();
			return;
		}

		if(name.length() == 0) throw SQLState.SQLException("savepoint name is null", 270337);

		SQLException ex = null;

		synchronized(this) {
			ensureOpen();
			if(connectionState.autoCommit) {
				throw SQLState.SQLException("connection is autocommit", 139299);
			}
			try {
				connectionState.rollbackTo(name);
			} catch(SQLException e) {
				ex = e;
			}
		}
		if(ex != null) {
			throw ex;
		}
	}

	/**
	 * Unlike rollbackToSavepoint, a null name is an error here rather than a request for a full
	 * rollback.
	 */
	protected void releaseSavepointByName(String name) throws SQLException {
		if(name == null || name.length() == 0) throw SQLState.SQLException("savepoint name is null", 270337);

		SQLException ex = null;

		synchronized(this) {
			ensureOpen();
			if(connectionState.autoCommit) {
				throw SQLState.SQLException("connection is autocommit", 139299);
			}
			try {
				connectionState.release(name);
			} catch(SQLException e) {
				ex = e;
			}
		}
		if(ex != null) {
			throw ex;
		}
	}

	/**
	 * Creates an unnamed savepoint, with connectionState passed null as the name; only allowed
	 * with auto-commit off.
	 */
	protected SavepointInfo createSavepoint() throws SQLException {
		SavepointInfo savepoint;
		synchronized(this) {
			ensureOpen();
			if(connectionState.autoCommit) {
				throw SQLState.SQLException("connection is autocommit", 139299);
			}
			savepoint = connectionState.createSavepoint(null);
		}
		return savepoint;
	}

	/**
	 * Same as createSavepoint but with a caller-supplied name, which must be non-null and
	 * non-empty.
	 */
	protected SavepointInfo createNamedSavepoint(String name) throws SQLException {
		if(name == null || name.length() == 0) {
			throw SQLState.SQLException("savepoint name is null", 270337);
		}

		SavepointInfo savepoint;
		synchronized(this) {
			ensureOpen();
			if(connectionState.autoCommit) {
				throw SQLState.SQLException("connection is autocommit", 139299);
			}
			savepoint = connectionState.createSavepoint(name);
		}
		return savepoint;
	}

	/**
	 * The unlocked check of closed is a fast path, and the second check under the monitor stops
	 * two threads from both running the close. Pending work is rolled back and the state is always
	 * closed. Every registered statement is then removed and closed, with failures chained newest
	 * first as in commit. Finally warnings and metadata are cleared, the listener receives event
	 * 201, and the chained exception is thrown.
	 */
	public void close() throws SQLException {
		if(closed) return;

		synchronized(this) {
			if(closed) return;
			closed = true;
			SQLException ex = null;

			try {
				connectionState.rollback();
			} catch(SQLException e1) {
				ex = e1;
			} finally {
				connectionState.close();
			}

			try {
				synchronized(statements) {
					Statement sm;
					// The index is re-read from the current size each pass and the entry is
					// removed before close is called, so the loop ends even when a statement's
					// close throws or touches the list.
					for(int i=statements.size()-1; i>=0; i=statements.size()-1) {
						if(settings.retainStatements) {
							sm = (Statement)statements.get(i);
						} else {
							sm = (Statement)((WeakReference)statements.get(i)).get();
						}
						statements.remove(i);

						if(sm != null) {
							try {
								sm.close();
							} catch(SQLException e1) {
								e1.setNextException(ex);
								ex = e1;
							}
						}
					}
				}
			} finally {
				clearWarnings();
				metaData = null;

				if(transactionListener != null) {
					doTransaction(201, this);
				}

				if(ex != null) {
					throw ex;
				}
			}
		}
	}

	/**
	 * Closes with errors swallowed and then nulls fields; toString's catch covers the null
	 * settings left behind.
	 */
	protected void finalize() {
		try {
			close();
		} catch(SQLException e) {
		}
		statements = null;
		settings = null;
		connectionState = null;
	}

	/**
	 * Does not call ensureOpen, so it can be asked after close.
	 */
	public boolean isClosed() throws SQLException {
		return closed;
	}

	/**
	 * Created once with the configured collation and reused until close resets it.
	 */
	public DatabaseMetaData getMetaData() throws SQLException {
		ensureOpen();
		if(metaData == null) {
			metaData = new DatabaseMetaDataImpl(this, settings.collation);
		}
		return metaData;
	}

	public synchronized void setReadOnly(boolean readOnly) throws SQLException {
		ensureOpen();
		this.connectionState.readOnly = readOnly;
	}

	public synchronized boolean isReadOnly() throws SQLException {
		ensureOpen();
		return this.connectionState.readOnly;
	}

	/**
	 * The name is unquoted first; ".", an empty string and a lone double quote become null,
	 * meaning no default catalog. The value is stored in the config, and buildTablePath then
	 * prefixes unqualified table paths with it.
	 */
	public void setCatalog(String catalog) throws SQLException {
		ensureOpen();
		getConfig().catalog = stripQuotes(catalog);
	}

	public String getCatalog() throws SQLException {
		ensureOpen();
		return getConfig().catalog;
	}

	/**
	 * The commit runs before the level is checked, so even a rejected level ends the current
	 * transaction.
	 */
	public synchronized void setTransactionIsolation(int level) throws SQLException {
		ensureOpen();
		commit();
		if(level == TRANSACTION_READ_UNCOMMITTED || level == TRANSACTION_READ_COMMITTED
				|| level == TRANSACTION_REPEATABLE_READ || level == TRANSACTION_SERIALIZABLE
				|| level == TRANSACTION_NONE) {
			setIsolationLevel(level);
		} else {
			throw SQLState.SQLException("Connection.setTransactionIsolation(int level) only accept "
					+ "Connection.TRANSACTION_READ_UNCOMMITTED, Connection.TRANSACTION_READ_COMMITTED, "
					+ "Connection.TRANSACTION_REPEATABLE_READ, Connection.TRANSACTION_SERIALIZABLE, or "
					+ "Connection.TRANSACTION_NONE", 139299);
		}
	}

	/**
	 * Performs neither a commit nor validation; callers do those. TRANSACTION_NONE also forces
	 * auto-commit on.
	 */
	protected void setIsolationLevel(int level) {
		connectionState.isolation = level;
		if(level == TRANSACTION_NONE) {
			connectionState.autoCommit = true;
		}
	}

	public synchronized int getTransactionIsolation() throws SQLException {
		ensureOpen();
		return connectionState.isolation;
	}

	/**
	 * The first warning becomes the head; later ones go through setNextWarning, which the JDK
	 * appends to the end of the chain, keeping arrival order.
	 */
	public void addWarning(SQLWarning w) {
		synchronized(warningLock) {
			if(warnings == null) {
				warnings = w;
			} else {
				warnings.setNextWarning(w);
			}
		}
	}

	public SQLWarning getWarnings() throws SQLException {
		ensureOpen();
		synchronized(warningLock) {
			return warnings;
		}
	}

	public void clearWarnings() throws SQLException {
		synchronized(warningLock) {
			warnings = null;
		}
	}

	/**
	 * Fixed limits reported by this base class; subclasses may override each of these four.
	 */
	protected int getMaxSchemaNameLength() {
		return 4;
	}

	protected int getMaxProcedureNameLength() {
		return 2;
	}

	protected int getMaxTableNameLength() {
		return 4;
	}

	protected int getMaxColumnNameLength() {
		return 2;
	}

	/**
	 * Positive driverType values are shifted down by one to index Driver_Infos, so 3 gives 2. Zero
	 * and negative values pass through unchanged, so 0 gives 0.
	 */
	protected int getDriverIndex() {
		int type = settings.driverType;
		if(type > 0) --type;
		return type;
	}

	/**
	 * Built from column 0 and column 3 of the driver's Driver_Infos row, joined with fixed text.
	 */
	protected String getDriverName() {
		int type = getDriverIndex();
		StringBuffer version = new StringBuffer();
		version.append("Dataworks ");
		version.append(SQLState.Driver_Infos[type][0]);
		version.append(" JDBC Driver -- A Type 4 JDBC");
		version.append("3.0");
		version.append(" driver for ");
		version.append(SQLState.Driver_Infos[type][3]);
		return version.toString();
	}

	protected abstract String getDriverTypeName();

	protected abstract RecordList getColumnsMetadata(String catalog,
		String owner, String title, String[] tables, String columnPattern)
		throws SQLException;

	protected abstract RecordList getIndexMetadata(String catalog, String owner,
		String title, String unique) throws SQLException;

	protected abstract RecordList getExportedKeys(String title, String owner,
		String catalog, String modifier) throws SQLException;

	/**
	 * Builds rows of the form {"\".\"", name} from getCatalogs. A null or empty catalog, or the
	 * literal "\".\"", keeps every row; any other value keeps names that match it
	 * case-insensitively. If nothing is kept, one row holding the requested catalog (possibly
	 * null) is returned, so the list is never empty.
	 */
	protected RecordList getSchemas(String catalog, String schemaPattern)
			throws SQLException {
		RecordList schemas = getCatalogs();
		RecordList result = new RecordList(schemas.size());
		String typeValue = "\".\"";
		boolean match = catalog==null || catalog.length() == 0 || catalog.equalsIgnoreCase(typeValue)? true: false;
		for(int i=0; i<schemas.size(); ++i) {
			String schemaName = (String)((Object[])schemas.get(i))[0];
			if(match || catalog.equalsIgnoreCase(schemaName)) {
				result.add((Object)new Object[] {typeValue, schemaName});
			}
		}
		if(result.size() == 0) {
			result.add((Object)new Object[] {typeValue, catalog});
		}
		return result;
	}

	/**
	 * Walks the root directory with the subclass's suffix filter and sorts the names through
	 * resolveChildren on column 0. A "\".\"" placeholder row is put first when there is no filter,
	 * when driverType is 2, or when nothing was found.
	 */
	protected RecordList getCatalogs() throws SQLException {
		RecordList list = new RecordList(20);
		String[] masks = getCatalogFilter();
		collectTablesInto(list, getConfig().rootDirectory, null, masks);
		list = resolveChildren(list, new int[]{0}, getCatalogName());
		if(masks == null || getConfig().driverType == 2 || list.size()==0) {
			list.insert(0, new Object[]{"\".\""});
		}
		return list;
	}

	/**
	 * Null means there is no file-suffix filter, so catalogs are the directories only; subclasses
	 * return the suffixes of table files.
	 */
	protected String[] getCatalogFilter() {
		return null;
	}

	/**
	 * Returns null for a null handle or a plain file, and also when listing fails.
	 */
	protected final static String[] listChildNames(AbstractFile svrHandle) throws SQLException {
		if(svrHandle!=null && svrHandle.isArchiveOrDirectory()) {
			return listNames(svrHandle);
		}
		return null;
	}

	/**
	 * Listing errors come back as null instead of an exception, so callers treat an unreadable
	 * directory as empty.
	 */
	protected final static String[] listNames(AbstractFile svrHandle) {
		try {
			return svrHandle.list();
		} catch(SQLException e) {
			return null;
		}
	}

	/**
	 * Depth-first walk. Every directory is descended into, but directory paths are recorded only
	 * without masks or when driverType is 2. Regular files are recorded only when masks are given
	 * and their suffix is in masks. Paths are relative to the starting handle and joined with '/'.
	 * Example: a root holding directory sales with file t whose suffix is listed gives "sales/t";
	 * with null masks it gives "sales".
	 */
	private void collectTablesInto(RecordList result,
		AbstractFile svrHandle, String pathLevel, String[] masks) throws SQLException {
		if(svrHandle == null) return;
		String fileName;
		AbstractFile svrChild;
		String[] names = listNames(svrHandle);
		if(names != null) {
			for(int i=0; i<names.length; ++i) {
				svrChild = svrHandle.getChild(names[i]);
				if(svrChild.isArchiveOrDirectory()) {
					fileName = svrChild.getName();
					if(pathLevel != null) {
						fileName = pathLevel + '/' + fileName;
					}
					if(masks == null || getConfig().driverType == 2) {
						result.add((Object)new Object[] {fileName});
					}
					collectTablesInto(result, svrChild, fileName, masks);
				} else if(masks != null && svrChild.isRegularFile()
						&& svrChild.getSuffix()!= null
						&& ArrayUtil.indexOf(masks, svrChild.getSuffix()) >= 0) {
					fileName = svrChild.getName();
					if(pathLevel != null) {
						fileName = pathLevel + '/' + fileName;
					}
					result.add((Object)new Object[] {fileName});
				}
			}
		}
	}

	/**
	 * Only one table type, TABLE, is reported.
	 */
	protected RecordList getTableTypes() throws SQLException {
		RecordList result = new RecordList(1);
		result.add((Object)new Object[]{"TABLE"});
		return result;
	}

	protected abstract RecordList getTypeInfo() throws SQLException;

	protected abstract RecordList getTables(String title, String owner,
		String table, boolean column, boolean row) throws SQLException;

	protected abstract RecordList getTableSchemas(String title, String owner,
		String identifier) throws SQLException;

	protected abstract RecordList getBestRowIdentifier(String title, String owner,
		String table, int column, boolean nullable) throws SQLException;

	/**
	 * Calls getIndexMetadata with "_rowid_" as its last argument. Only when exactly one row comes
	 * back does it build an 8-element row: a short 0, the name "_rowid_", elements 4 to 8 of that
	 * row, and a short 2. Any other row count gives null.
	 */
	protected Object[] getRowIdColumn(String title, String owner, String table)
		throws SQLException {
		RecordList rowid = getIndexMetadata(title, owner, table, "_rowid_");
		if(rowid.size() == 1) {
			Object[] data1 = (Object[])rowid.get(0);
			Object[] data2 = new Object[8];
			int i = 0;
			data2[i++] = new Short((short)0);
			data2[i++] = "_rowid_";
			data2[i++] = data1[4];
			data2[i++] = data1[5];
			data2[i++] = data1[6];
			data2[i++] = data1[7];
			data2[i++] = data1[8];
			data2[i++] = new Short((short)2);
			return data2;
		}
		return null;
	}

	protected abstract RecordList getVersionColumns(String catalog,
		String owner, String identifier) throws SQLException;

	protected abstract RecordList getPrimaryKeyInfo(String catalog,
		String owner, String identifier) throws SQLException;

	protected abstract RecordList getImportedKeys(String catalog,
		String owner, String table) throws SQLException;

	protected abstract RecordList getCrossReference(String primaryCatalog,
		String primarySchema, String primaryTable) throws SQLException;

	protected abstract RecordList getUDTs(String catalog, String minSchema,
		String columnName, String typeName, String lock, String oid)
		throws SQLException;

	protected abstract RecordList getAttributes(String catalog, String owner,
		String lock, int[] types) throws SQLException;

	/**
	 * No table or type hierarchies are reported; both methods return empty lists.
	 */
	protected RecordList getSuperTables(String title, String owner, String table) throws SQLException {
		return new RecordList(0);
	}

	protected RecordList getSuperTypes(String title, String owner, String typeName, String attributeName) throws SQLException {
		return new RecordList(0);
	}

	/**
	 * Lists of zero or one row are returned as they are. For longer lists, each row is projected
	 * onto the handleCols columns, and string values are unquoted and uppercased to form sort
	 * keys. ExpressionOperators.sort then orders src by those keys using the given collation name,
	 * with a flag array left all false.
	 */
	protected final static RecordList resolveChildren(RecordList src, int[] handleCols, String catalog) throws SQLException {
		if(src.size() <= 1) return src;
		RecordList list = new RecordList(src.size());
		for(int i=0; i<src.size(); ++i) {
			Object[] data1 = (Object[])src.get(i);
			Object[] data2 = new Object[handleCols.length];
			for(int j=0; j<handleCols.length; ++j) {
				data2[j] = data1[handleCols[j]];
				if(data2[j] instanceof String) {
					data2[j] = stripQuotes((String)data2[j]).toUpperCase();
				}
			}
			list.add((Object)data2);
		}
		return ExpressionOperators.sort(src, new boolean[handleCols.length], list, catalog);
	}

	/**
	 * Defaults to forward-only and read-only, with the connection's current holdability.
	 */
	public Statement createStatement() throws SQLException {
		return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	}

	public Statement createStatement(int type, int cons) throws SQLException {
		return createStatement(type, cons, this.connectionState.holdability);
	}

	public Statement createStatement(int type, int cons, int holdability) throws SQLException {
		ensureOpen();
		StatementImpl s = new StatementImpl(this, type, cons, holdability);
		registerStatement(s);
		return s;
	}

	public PreparedStatement prepareStatement(String title) throws SQLException {
		return prepareStatement(title, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	}

	public PreparedStatement prepareStatement(String title, int type, int cons) throws SQLException {
		return prepareStatement(title, type, cons, this.connectionState.holdability);
	}

	/**
	 * This overload always passes Boolean.TRUE as the generated-keys argument.
	 */
	public PreparedStatement prepareStatement(String title, int type, int cons, int holdability) throws SQLException {
		return this.newPreparedStatement(title, type, cons, holdability, Boolean.TRUE);
	}

	private PreparedStatement newPreparedStatement(String title, int type, int cons,
			int holdability, Object autoGeneratedKeys) throws SQLException {
		ensureOpen();
		PreparedStatementImpl ps = new PreparedStatementImpl(this, title, type, cons, holdability, autoGeneratedKeys);
		registerStatement(ps);
		return ps;
	}

	/**
	 * Created lazily as an empty map; after setTypeMap(null) the next call creates a new empty
	 * one.
	 */
	public Map getTypeMap() throws SQLException {
		if(typeMap == null) {
			typeMap = new HashMap(0);
		}
		return typeMap;
	}

	public void setTypeMap(Map type_map) throws SQLException {
		typeMap = type_map;
	}

	/**
	 * Returns the configured collation; resolveChildren and fetchIndexInfo receive it as their
	 * catalog/collation argument.
	 */
	protected String getCatalogName() {
		return settings.collation;
	}

	protected int getMaxRows() {
		return getConfig().maxRows;
	}

	protected void setLongFetch(boolean longFetch) {
		settings.longFetch = longFetch;
	}

	/**
	 * Stores the statement itself or a WeakReference depending on retainStatements; readers assume
	 * the flag has the same value when they read the entry back.
	 */
	private void registerStatement(Statement ps) {
		if(settings.retainStatements) {
			synchronized (statements) {
				statements.add(ps);
			}
		} else {
			WeakReference ref = new WeakReference(ps);
			synchronized (statements) {
				statements.add(ref);
			}
		}
	}

	/**
	 * In retain mode the statement is removed by equals through removeElement. In weak mode the
	 * list is searched newest first by identity, and only the first match is removed.
	 */
	protected void unregisterStatement(Statement ps) {
		synchronized (statements) {
			if(settings.retainStatements) {
				statements.removeElement(ps);
			} else {
				for(int i=statements.size()-1; i>=0; --i) {
					if(((WeakReference)statements.get(i)).get() == ps) {
						statements.remove(i);
						break;
					}
				}
			}
		}
	}

	/**
	 * Returns the plan for request i, building and caching it in cons.plans on first use so a
	 * re-executed compiled statement reuses it. Node type 69 gets a SelectAnalyser and other types
	 * a QueryAnalyser. Only types 68 to 71 build plans, so other types leave the slot null. If
	 * building fails, the analyser is released before the exception is rethrown.
	 */
	protected final ExecutionPlan obtainResult(StatementImpl s, TableSource table, CompiledStatement cons, int i) throws SQLException {
		if(cons.plans[i] == null) {
			QueryAnalyser analyser;
			if(cons.requests[i].nodeType == 69) {
				analyser = new SelectAnalyser(s, table);
			} else {
				analyser = new QueryAnalyser(s, table);
			}
			try {
				switch (cons.requests[i].nodeType) {
					case 68:
						cons.plans[i] = StatementExecutor.buildInsert(cons.context, (TypedRequest)cons.requests[i], analyser, s.getFetchSize(), getConfig());
						break;
					case 69:
						cons.plans[i] = StatementExecutor.buildSelect(0, null, (SelectRequest)cons.requests[i],
							(SelectAnalyser)analyser, s.getFetchSize(), (s.getResultSetConcurrency()!=ResultSet.CONCUR_UPDATABLE)?true:false, getConfig());
						break;
					case 70:
						cons.plans[i] = StatementExecutor.buildUpdate((UpdateRequest)cons.requests[i], analyser, s.getFetchSize(), getConfig());
						break;
					case 71:
						cons.plans[i] = StatementExecutor.buildDelete((ColumnDataRequest)cons.requests[i], analyser, s.getFetchSize(), getConfig());
						break;
				}
			} catch(SQLException e) {
				analyser.release(-1);
				throw e;
			}
		} else if(cons.plans[i] instanceof InsertPlan) {
			InsertPlan q = (InsertPlan)cons.plans[i];
			if(q.resolved == null && q.source != null) {
				Encoding.validate(q.source, q.sourceArgs, getConfig().charset, settings.collation);
			}
		}
		return cons.plans[i];
	}

	/**
	 * Runs every request of a compiled statement in order, appending results to result: update
	 * counts boxed through ValueConverter, and result sets as they are. An insert may add a second
	 * entry for generated keys, and some types add nothing. The method is synchronized so
	 * resultHolder and the connection state are not shared between concurrent executions. With a
	 * transaction listener, isolation is set from the compiled statement and events 202 and 203
	 * bracket the batch. Non-SQL exceptions are wrapped.
	 */
	protected synchronized void runRequests(RecordList result, StatementImpl s, int operation,
			CompiledStatement cons, TableSource table, Object autoGeneratedRequest) throws SQLException {
		try {
			if(cons.requests.length>0) {
				if(transactionListener != null) {
					setIsolationLevel(cons.getTransactionLevel());
					transactionListener.doTransaction(202, this);
				}

				BaseNode request;
				ExecutionPlan sResult;
				for(int i=0; i<cons.requests.length; ++i) {
					request = cons.requests[i];
					// Operation 69 accepts only node types 69, 189 and 183, and operation 70
					// rejects type 69; other operations skip this check. The check is made per
					// request, so earlier requests in the batch may already have run when a later
					// one is rejected.
					switch(operation) {
					case 69:
						switch(request.nodeType) {
							case 69: case 189: case 183:
								break;
							default:
								throw SQLState.SQLException("Error: Please use executeUpdate, not executeQuery",
									155648);
						}
						break;
					case 70:
						if(request.nodeType == 69) {
							throw SQLState.SQLException("Error: Please use executeQuery, not executeUpdate",
									155648);
						}
						break;
					}
					// A plan is fetched for every request, and it is null for node types other
					// than 68 to 71.
					sResult = obtainResult(s, table, cons, i);
					switch(request.nodeType) {
						case 2:
							result.add(ValueConverter.valueOf(createCatalogImpl(
								((CreateCatalogRequest)request).ifNotExists!=null,
								((CreateCatalogRequest)request).name)));
							break;
						case 3:
							result.add(ValueConverter.valueOf(createIndex(
								((CreateIndexRequest)request).spatial!=null,
								((CreateIndexRequest)request).table,
								((CreateIndexRequest)request).indexName,
								((CreateIndexRequest)request).unique!=null,
								((CreateIndexRequest)request).columns)));
							break;
						case 4:
							result.add(ValueConverter.valueOf(buildTable(
								((ParamSpec)request).flag!=null, ((ParamSpec)request).owner,
								((ParamSpec)request).label, ((ParamSpec)request).values)));
							break;
						case 5:
							result.add(ValueConverter.valueOf(createTable(
								((TableOptionRequest)request).flag!=null, ((TableOptionRequest)request).table)));
							break;
						case 6:
							result.add(ValueConverter.valueOf(SchemaCommands.execute(this, ((TableHandleBase)request).table, ((TableHandleBase)request).keyList)));
							break;
						case 7:
							result.add(ValueConverter.valueOf(SchemaCommands.execute(this, ((ShowOptionRequest)request).option!=null, ((ShowOptionRequest)request).target, ((ShowOptionRequest)request).pattern)));
							break;
						case 8:
							result.add(ValueConverter.valueOf(SchemaCommands.execute(this, ((DescribeRequest)request).option!=null, ((DescribeRequest)request).target)));
							break;
						case 68:
							// limited editions stop after a fixed number of statements
							if(getConfig().limited) {
								statementCounts[settings.driverType]++;
								if(statementCounts[settings.driverType] > 503) throw SQLState.limitedFunction("Dataworks "+ SQLState.Driver_Infos[getDriverIndex()][0] + " "+getDriverTypeName());
							}
							// Slot 0 carries the caller's generated-keys request, and the holder
							// is passed only when keys were requested. If slot 0 comes back
							// holding a ResultSet, that ResultSet is appended right after the
							// insert count.
							resultHolder[0] = autoGeneratedRequest;
							result.add(ValueConverter.valueOf(StatementExecutor.executeInsert(
								cons.context,
								(InsertPlan)sResult,
								autoGeneratedRequest!=null? resultHolder: null, getConfig())));
							if(resultHolder[0] instanceof ResultSet) {
								result.add(resultHolder[0]);
							}
							break;
						case 69:
							// The counter grows by 1 per statement when statements are retained
							// and by 10 otherwise, and the call fails once it exceeds 502. Without
							// retention, 50 statements reach 500 and the 51st reaches 510 and
							// throws. The statement's maxRecords is then capped at 5000 for driver
							// types 4 and 6, 100 for type 12, and 1000 for all others.
							if(getConfig().limited) {
								if(settings.retainStatements) {
									statementCounts[settings.driverType]++;
								} else {
									statementCounts[settings.driverType] += 10;
								}
								if(statementCounts[settings.driverType] > 502) throw SQLState.limitedFunction("Dataworks "+ SQLState.Driver_Infos[getDriverIndex()][0] + " "+getDriverTypeName());
								switch(settings.driverType) {
								case 4:
								case 6:
									s.maxRecords = 5000;
									break;
								case 12:
									s.maxRecords = 100;
									break;
								default:
									s.maxRecords = 1000;
								}
							}
							result.add(StatementExecutor.executeSelect(cons.context,
								(SelectPlan)sResult, false, getConfig()));
							break;
						case 70:
							if(getConfig().limited) {
								statementCounts[settings.driverType]++;
								if(statementCounts[settings.driverType] > 504) throw SQLState.limitedFunction("Dataworks "+ SQLState.Driver_Infos[getDriverIndex()][0] + " "+getDriverTypeName());
							}
							result.add(ValueConverter.valueOf(StatementExecutor.executeUpdate(
								cons.context,
								(UpdatePlan)sResult, settings.longFetch, getConfig())));
							break;
						case 71:
							result.add(ValueConverter.valueOf(StatementExecutor.executeDelete(
								cons.context,
								(DeletePlan)sResult, settings.longFetch, getConfig())));
							break;
						case 72:
							result.add(ValueConverter.valueOf(StatementExecutor.call(s,
								table, (ArgumentHolder)request, getConfig())));
							break;
						// Node types 73, 74, 75, 115 and 142 commit any open work before running,
						// so with auto-commit off they end the current transaction.
						case 73:
							commit();
							result.add(ValueConverter.valueOf(createTable(
								((TableCommandRequest)request).flag!=null,
								((TableCommandRequest)request).table)));
							break;
						case 74:
							commit();
							result.add(ValueConverter.valueOf(checkTable(
								((FlaggedSource)request).enabled!=null,
								((FlaggedSource)request).handle)));
							break;
						case 75:
							commit();
							result.add(ValueConverter.valueOf(dropIndex(
								((DropIndexRequest)request).ifExists!=null,
								((DropIndexRequest)request).index)));
							break;
						case 81:
							result.add(ValueConverter.valueOf(StatementExecutor.setVariables(
								(SetVariablesRequest)request, s, getConfig().charset, settings.collation)));
							break;
						case 115:
							commit();
							result.add(ValueConverter.valueOf(alterTable(
								((AlterTableRequest)request).table, ((AlterTableRequest)request).changes)));
							break;
						case 142:
							commit();
							result.add(ValueConverter.valueOf(alterTable(
								((AlterColumnsRequest)request).table, ((AlterColumnsRequest)request).columns)));
							break;
						// A SetTransactionRequest only applies its options, while the other form
						// first turns auto-commit off, which commits. An isolation value of
						// -80298029 leaves isolation unchanged. setTransactionIsolation commits
						// again before applying a new level.
						case 166:
							TransactionOptions trxn;
							if(request instanceof SetTransactionRequest) {
								trxn = ((SetTransactionRequest)request).options;
							} else {
								setAutoCommit(false);
								trxn = ((StartTransactionRequest)request).source;
							}
							if(trxn != null) {
								if(trxn.isolationLevel != -80298029) {
									setTransactionIsolation(trxn.isolationLevel);
								}
								if(trxn.readOnly != null) {
									setReadOnly(trxn.readOnly.booleanValue());
								}
							}
							result.add(ValueConverter.valueOf(1));
							break;
						case 176:
							commit();
							result.add(ValueConverter.valueOf(1));
							break;
						// A null savepoint name here rolls back the whole transaction.
						case 177:
							rollbackToSavepoint(((RollbackRequest)request).name);
							result.add(ValueConverter.valueOf(1));
							break;
						case 179:
							if(request instanceof SavepointRequest) {
								createNamedSavepoint(((SavepointRequest)request).name);
							} else {
								releaseSavepointByName(((ReleaseSavepointRequest)request).name);
							}
							result.add(ValueConverter.valueOf(1));
							break;
						case 181:
							result.add(ValueConverter.valueOf(StatementExecutor.applySettings(
								((SetRequest)request).settings, true, s)));
							break;
						case 182:
							result.add(ValueConverter.valueOf(StatementExecutor.applySettings(
								((ResetRequest)request).settings, false, s)));
							break;
						// Allowed only on a CallableStatementImpl, which appends its own results
						// to the list.
						case 183:
							if(s instanceof CallableStatementImpl) {
								((CallableStatementImpl)s).executeProcedure(result, (ProcedureCallRequest)request, operation);
								break;
							}
							throw SQLState.SQLException("Stored procedure can be only used in CallableStatement",
								270337);
						case 187:
							result.add(ValueConverter.valueOf(StatementExecutor.declareVariable(
								(ChunkHolder)request, s, getConfig().charset, settings.collation)));
							break;
						// Under operation 69 this yields a one-row result set with a single
						// VARCHAR column COMMENT holding request.alias, sized by its encoded
						// length. Under any other operation nothing is appended, so the results
						// list can be shorter than the request list.
						case 189:
							if(operation == 69) {
								RecordList parts = new RecordList(1);
								parts.add((Object)new Object[]{request.alias});
								Column[] c = new Column[]{
									new Column(null, 0, "COMMENT", Types.VARCHAR, ResultSetMetaData.columnNullable,
										Encoding.getValueSize(request.alias, getConfig().charset),0,0, settings.collation)
								};
								ArrayResultSet prs = new ArrayResultSet(c, parts, settings.collation);
								prs.setStatement(s);
								result.add(prs);
							}
							break;
						// Unrecognised node types abort the rest of the batch.
						default:
							throw SQLState.SQLException("Inner error: an unsupported sql type: "
								+ operation + " for " + cons.getTransactionLevel(), 40960);
					}
				}
				if(transactionListener != null) {
					transactionListener.doTransaction(203, this);
				}
				// The automatic commit runs once after the whole batch, and only when isolation is
				// not TRANSACTION_NONE.
				if(connectionState.isolation != Connection.TRANSACTION_NONE) {
					if(connectionState.autoCommit == true) {
						commit();
					}
				}
			}
		} catch(SQLException e) {
			//required to throw SQLExceptions
			throw e;
		} catch(Exception e) {
			// Other exceptions, such as a ClassCastException from a request of an unexpected
			// class, become an SQLException with the original attached as cause.
			throw SQLState.SQLException(null, e, 393216);
		}
	}

	protected abstract int buildTable(boolean isReplace,
		QualifiedName targetTable, RecordList fields, int[][] type_size) throws SQLException;

	protected abstract int loadData(boolean isLocal, QualifiedName targetTable,
		InputStream fp) throws SQLException;

	protected abstract int createTable(boolean ignore_existed, QualifiedName targetTable) throws SQLException;

	protected abstract int checkTable(boolean fix, QualifiedName table) throws SQLException;

	protected abstract int dropIndex(boolean ignore_out_existed, QualifiedName title) throws SQLException;

	protected abstract int alterTable(QualifiedName table,
		OptionMap operation) throws SQLException;

	protected abstract int createIndex(boolean spatial, QualifiedName targetTable, String title,
		boolean unique, IndexDef[] field_names) throws SQLException;

	protected abstract int buildTable(boolean insertMode, QualifiedName table, String title,
		RecordList values) throws SQLException;

	protected abstract int alterTable(QualifiedName table, RecordList data)
		throws SQLException;

	/**
	 * Peels matching outer single or double quotes repeatedly while the string is longer than two
	 * characters, then maps ".", "" and a lone double quote to null. Example: "'\"ab\"'" becomes
	 * ab, "\".\"" becomes "." and then null, while "''" stays as it is because its length is 2.
	 */
	protected final static String stripQuotes(String name) {
		while(name != null && name.length()>2
				&& ((name.charAt(0) == '\'' && name.charAt(name.length()-1) == '\'')
				|| (name.charAt(0) == '"' && name.charAt(name.length()-1) == '"'))) {
			name = name.substring(1, name.length()-1);
		}
		if(".".equals(name) || "".equals(name) || "\"".equals(name)) {
			name = null;
		}
		return name;
	}

	protected int createCatalog(boolean checkExistence, String name) throws SQLException {
		return createCatalogImpl(checkExistence, name);
	}

	/**
	 * The name is unquoted first and must be non-empty, and the child handle must be one
	 * rootDirectory.contains accepts. An existing directory returns 0 when checkExistence is set
	 * and otherwise throws. A new one returns 1 if mkdirs succeeds and throws if it fails. Every
	 * other case throws the invalid-name error.
	 */
	protected int createCatalogImpl(boolean checkExistence, String name) throws SQLException {
		name = stripQuotes(name);
		if(name != null && name.length() > 0) {
			AbstractFile svrHandle = getConfig().rootDirectory.getChild(name);
			if(getConfig().rootDirectory.contains(svrHandle)) {
				if(svrHandle.exists()) {
					if(checkExistence)
						return 0;
					else
						throw SQLState.SQLException("Failed to create catalog "
							+ name + " since it exists.", 249856);
				} else {
					if(svrHandle.mkdirs()) {
						return 1;
					} else {
						throw SQLState.SQLException("Failed to create catalog "
							+ name + ".", 249856);
					}
				}
			}
		}
		throw SQLState.SQLException("Failed to create catalog "
			+ name + " since it is an invalid catalog name.", 249856);
	}

	/**
	 * A null or empty name returns the given handle itself instead of a child.
	 */
	protected static final AbstractFile resolveChild(AbstractFile svrHandle, String name) throws SQLException {
		if(name == null || name.length() <= 0) {
			return svrHandle;
		}
		return svrHandle.getChild(name);
	}

	/**
	 * Builds the table path with buildTablePath. With searchChild and a table name containing '.'
	 * after its first character, the path is taken as a direct child. Otherwise it goes through
	 * resolve with userName, which also covers names that start with a dot.
	 */
	protected final static AbstractFile resolveTable(BaseConnection conn, AbstractFile svrHandle, QualifiedName targetTable, String userName, boolean searchChild)
		throws SQLException {
		String tableName = buildTablePath(conn, targetTable);
		if(searchChild) {
			if(targetTable.getTable().indexOf('.') > 0) {
				svrHandle = svrHandle.getChild(tableName);
			} else {
				svrHandle = svrHandle.resolve(tableName, userName);
			}
		} else {
			svrHandle = svrHandle.resolve(tableName, userName);
		}
		return svrHandle;
	}

	/**
	 * Joins catalog, schema and table with '/', skipping null parts. The connection's current
	 * catalog is prepended only when getPrefixIndex finds no recognised prefix in the result.
	 * Example: connection catalog db, no catalog, schema s and table t give "db/s/t".
	 */
	private static final String buildTablePath(BaseConnection conn, QualifiedName targetTable) throws SQLException {
		StringBuffer path = new StringBuffer(64);
		if(targetTable.getCatalog() != null) {
			path.append(targetTable.getCatalog());
			path.append('/');
		}
		if(targetTable.getSchema() != null) {
			path.append(targetTable.getSchema());
			path.append('/');
		}
		path.append(targetTable.getTable());
		String tableName = path.toString();
		if(conn.getCatalog() != null
				&& AbstractFile.getPrefixIndex(tableName) == -1) {
			path.insert(0, '/');
			path.insert(0, conn.getCatalog());
			tableName = path.toString();
		}
		return tableName;
	}

	/**
	 * Looks the path up in tableCache. A miss, or a cached handle that no longer exists, is
	 * reopened through openTableHandle. When the cache holds more than 300 entries it is emptied
	 * completely before the new entry goes in.
	 */
	protected AbstractFile getTableHandle(QualifiedName targetTable)
		throws SQLException {
		String tableKey = buildTablePath(this, targetTable);
		AbstractFile svrHandle;
		synchronized(tableCache) {
			svrHandle = (AbstractFile)tableCache.get(tableKey);
			if(svrHandle == null || !svrHandle.exists()) {
				svrHandle = openTableHandle(targetTable);
				if(tableCache.size() > 300) {
					tableCache.clear();
				}
				tableCache.put(tableKey, svrHandle);
			}
		}
		return svrHandle;
	}

	protected abstract AbstractFile openTableHandle(QualifiedName userName)
		throws SQLException;

	/**
	 * Only the two JDBC holdability constants are accepted; the value is stored for statements
	 * created afterwards.
	 */
	public void setHoldability(int holdability) throws SQLException {
		if(holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT || holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT) {
			this.connectionState.holdability = holdability;
		} else {
			throw SQLState.SQLException("Connection.setHoldability(int holdability) "
				+ "only accept ResultSet.HOLD_CURSORS_OVER_COMMIT",
				139299);
		}
	}

	public int getHoldability() throws SQLException {
		return this.connectionState.holdability;
	}

	/**
	 * Converts the internal SavepointInfo into a JDBC Savepoint via Savepoints.create with its id
	 * and name.
	 */
	public synchronized Savepoint setSavepoint() throws SQLException {
		SavepointInfo p = createSavepoint();
		return Savepoints.create(p.getId(), p.getName());
	}

	public synchronized Savepoint setSavepoint(String title) throws SQLException {
		SavepointInfo p = createNamedSavepoint(title);
		return Savepoints.create(p.getId(), p.getName());
	}

	/**
	 * Rolls back to the savepoint by name; a null savepoint or auto-commit mode is rejected before
	 * connectionState is called.
	 */
	public void rollback(Savepoint savepoint) throws SQLException {
		if(savepoint == null)
			throw SQLState.SQLException("savepoint is null", 139299);

		SQLException ex = null;

		synchronized(this) {
			ensureOpen();
			if(connectionState.autoCommit) {
				throw SQLState.SQLException("connection is autocommit", 139299);
			}
			try {
				connectionState.rollbackTo(savepoint.getSavepointName());
			} catch(SQLException e) {
				ex = e;
			}
		}
		if(ex != null) {
			throw ex;
		}
	}

	/**
	 * Releases the savepoint by name under the same checks as rollback(Savepoint).
	 */
	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		if(savepoint == null)
			throw SQLState.SQLException("savepoint is null", 139299);

		SQLException ex = null;

		synchronized(this) {
			ensureOpen();
			if(connectionState.autoCommit) {
				throw SQLState.SQLException("connection is autocommit", 139299);
			}
			try {
				connectionState.release(savepoint.getSavepointName());
			} catch(SQLException e) {
				ex = e;
			}
		}
		if(ex != null) {
			throw ex;
		}
	}

	/**
	 * Only 1, the value of Statement.RETURN_GENERATED_KEYS, asks for keys; any other value passes
	 * null.
	 */
	public PreparedStatement prepareStatement(String title, int autoGeneratedKeys) throws SQLException {
		return this.newPreparedStatement(title, ResultSet.TYPE_FORWARD_ONLY,
			ResultSet.CONCUR_READ_ONLY, this.connectionState.holdability,
			autoGeneratedKeys==1? Boolean.TRUE: null);
	}

	public PreparedStatement prepareStatement(String title, int[] columnIndexes) throws SQLException {
		return this.newPreparedStatement(title, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,
			this.connectionState.holdability, columnIndexes);
	}

	public PreparedStatement prepareStatement(String title, String[] columnNames) throws SQLException {
		return this.newPreparedStatement(title, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,
			this.connectionState.holdability, columnNames);
	}

	/**
	 * Returns the argument unchanged when it is one of the three JDBC result set types and throws
	 * otherwise.
	 */
	private static int checkResultSetType(int type) throws SQLException {
		switch(type) {
			case ResultSet.TYPE_FORWARD_ONLY:
			case ResultSet.TYPE_SCROLL_INSENSITIVE:
			case ResultSet.TYPE_SCROLL_SENSITIVE:
				return type;
			default:
				throw SQLState.SQLException("Invalid resultSet type: " + type, 139299);
		}
	}

	/**
	 * Returns the argument unchanged when it is CONCUR_READ_ONLY or CONCUR_UPDATABLE and throws
	 * otherwise.
	 */
	private static int checkResultSetConcurrency(int con) throws SQLException {
		switch(con) {
			case ResultSet.CONCUR_READ_ONLY:
			case ResultSet.CONCUR_UPDATABLE:
				return con;
			default:
				throw SQLState.SQLException("Invalid resultSet concurrency: " + con, 139299);
		}
	}

	/**
	 * A null tableName means basePath must name a directory or archive; a regular file is
	 * rejected.
	 */
	public static void initialize(FileConfig config) throws SQLException {
		initializeDatabase(config, null);
	}

	/**
	 * Prefix index 0 gives an in-memory catalog named by the text after "_memory_" and one more
	 * character, or null when nothing follows. Indexes 1 to 4 open a remote catalog. Anything else
	 * is a local file, canonicalised when possible and otherwise used as given.
	 */
	protected static AbstractFile openCatalog(String absolutePath, FileConfig config) throws SQLException {
		AbstractFile svrHandle;
		int prefixIndex = AbstractFile.getPrefixIndex(absolutePath);
		switch(prefixIndex) {
			case 0:
				svrHandle = MemoryFile.create(null, absolutePath.length()>"_memory_".length()+1?
					absolutePath.substring("_memory_".length()+1):null, null, config);
				break;
			case 1: case 2: case 3: case 4:
				svrHandle = RemoteFile.open(prefixIndex, absolutePath, null, config);
				break;
			default:
				File file = new File(absolutePath);
				try {
					file = file.getCanonicalFile();
				} catch(Exception e) {
				}
				svrHandle = new PhysicalFile(file, config);
		}
		return svrHandle;
	}

	/**
	 * Sets config.rootDirectory, and an empty basePath gives a PhysicalFile over null. A directory
	 * or archive is used directly. For a regular file, tableName decides: null is an error, and a
	 * String[] requires the file's suffix to be listed, with the file itself becoming the root.
	 * Any other array gets the suffix written into slot 0, and the file's parent becomes the root.
	 * A missing or inaccessible path throws.
	 */
	public static void initializeDatabase(FileConfig config, Object tableName) throws SQLException {
		String path = config.basePath;
		if(path != null && path.length() > 0) {
			AbstractFile svrHandle = openCatalog(path, config);
			if(!svrHandle.isArchiveOrDirectory()) {
				if(svrHandle.isRegularFile()) {
					if(tableName == null) {
						throw SQLState.SQLException(path + " isn't a database directory path!", 188416);
					}
					if(tableName instanceof String[]) {
						if(svrHandle.getSuffix() == null || ArrayUtil.indexOf((String[])tableName, svrHandle.getSuffix()) < 0) {
							throw SQLState.SQLException(path + " isn't a database file with correct suffix!", 188416);
						}
					} else {
						((Object[])tableName)[0] = svrHandle.getSuffix();
						svrHandle = svrHandle.getParent();
					}
				} else if(!svrHandle.exists() || !svrHandle.isAvailable()) {
					throw SQLState.SQLException(path + " doesn't exist or can't be accessed. "
						+ "If you're using mapped drives to access database files, "
						+ "you may need to check the security permissions.",
						188416);
				}
			}
			config.rootDirectory = svrHandle;
		} else {
			config.rootDirectory = new PhysicalFile(null, config);
		}
	}

	/**
	 * A null, empty or "%" pattern matches everything without consulting PatternMatcher. Otherwise
	 * both strings are uppercased for a case-insensitive match, so data1 must not be null in that
	 * case.
	 */
	protected static boolean matchesPattern(String data1, String data2) {
		if(data2 == null || data2.length() == 0 ||
			(data2.length()==1 && data2.charAt(0) == '%')) {
			return true;
		}
		return PatternMatcher.matches(
			data1.toUpperCase(),
			data2.toUpperCase());
	}

	/**
	 * Opens a short-lived table with a null state, memo policy 6, lock policy 0 and no index
	 * building, appends its column rows, and closes it whether or not that succeeds.
	 */
	protected final static void addColumnsInfo(int type, RecordList results, BaseConnection conn, AbstractFile svrHandle,
			String title, String owner, String table,
			String columnPattern) throws SQLException {
		TableBase tb = conn.newTable(null, svrHandle,
			new QualifiedName(title, owner, table, null), 6, 0, false);
		try {
			TableBase.addColumnInfo(type, results, tb, title, owner, columnPattern);
		} finally {
			StatementExecutor.closeTable(tb, -1);
		}
	}

	/**
	 * Anything other than a regular file gives an empty list. The table is opened with index
	 * building on, only types 3 and 4 are accepted, and the table is closed even when the type is
	 * rejected.
	 */
	protected final static RecordList fetchIndexInfo(int type, boolean exist, BaseConnection conn, AbstractFile svrHandle,
			String title, String owner, String table) throws SQLException {
		if(!svrHandle.isRegularFile()) return new RecordList();
		TableBase tbl = conn.newTable(null, svrHandle,
				new QualifiedName(title, owner, table, null), 6, 0, true);
		RecordList indexes;
		try {
			switch(type) {
				case 3: case 4:
					indexes = tbl.newRowBuffer(type, exist, conn.getCatalogName());
					break;
				default: throw SQLState.SQLException("Internal Error in getTableIndexInfo: " + type, 270337);
			}
		} finally {
			StatementExecutor.closeTable(tbl, -1);
		}
		return indexes;
	}

	/**
	 * Reset and parse run under the parser's own lock. SQLExceptions pass through unchanged. Other
	 * exceptions become a generic parse error without a cause, while an Error such as
	 * StackOverflowError is wrapped with the Error attached as cause.
	 */
	protected ParsedStatement parseStatement(String title) throws SQLException {
		ParsedStatement sql;
		try {
			synchronized(sqlParser) {
				sqlParser.reset(title);
				sql = (ParsedStatement)sqlParser.parse().value;
			}
		} catch(SQLException e) {
			throw e;
		} catch(Exception e) {
			throw SQLState.SQLException("Can't parse " + title + "!", 270337);
		} catch(Error t) {
			throw SQLState.SQLException("Can't parse " + title + "!", t, 270337);
		}
		return sql;
	}

}
