/*
 * Implements a JDBC connection over file-based tables: it opens table cursors for statements,
 * compiles and caches SQL, runs each parsed command by its type, and answers metadata queries by
 * walking the configured root directory. A SessionState holds the transaction state that every
 * statement shares, including autocommit, isolation, savepoints, variables and open cursors, and
 * commit, rollback and savepoint calls delegate to it. Created statements are kept in a list,
 * directly or through weak references depending on connInfo.strongRefs, so that commit can clear
 * their results and close can close them. Views are stored as CREATE VIEW lines in a per-catalog
 * file, cached in memory and parsed again when the file's modification time moves forward.
 * Subclasses supply table location, cursor opening, type info and the DDL operations.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.CompressedFile;
import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.ConcurrentFile;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.concurrent.LocalFile;
import com.valsalia.concurrent.QueryTimer;
import com.valsalia.expr.BoundExpression;
import com.valsalia.expr.Expressions;
import com.valsalia.expr.FunctionNode;
import com.valsalia.expr.StructFields;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteBuilder;
import com.valsalia.global.CacheSweeper;
import com.valsalia.global.CharsetCodec;
import com.valsalia.global.ComparableValue;
import com.valsalia.global.ConversionErrors;
import com.valsalia.global.EscapeDecoder;
import com.valsalia.global.Constants;
import com.valsalia.global.HashBucketBase;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectValue;
import com.valsalia.global.Sentinel;
import com.valsalia.global.TableAlteration;
import com.valsalia.global.DateTimeFactory;
import com.valsalia.global.ValueConverter;
import com.valsalia.msg.MessageLog;
import com.valsalia.pattern.LikeMatcher;
import com.valsalia.sql.common.BaseConnection;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.MemoryResultSet;
import com.valsalia.sql.common.ResultSetBase;
import com.valsalia.sql.common.SavepointImpl;
import com.valsalia.sql.common.TableName;

import java.io.InputStream;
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
import java.sql.ShardingKey;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Executor;

/**
 * Base class of the driver's JDBC connections.
 */
abstract public class AbstractConnection
	extends BaseConnection implements Connection {

	// per-product statement counters checked in trial mode
	private static int[] opCounts
			= new int[ConversionErrors.DRIVERS.length];

	// system schemas
	private static final String infoParserSchema = "INFORMATION_PARSER";
	/**
	 * Schema name that openTable sends to InformationSchemaTable. It matches case-insensitively on
	 * the table's own schema, or on the connection's current schema when the table names none.
	 */
	private static final String infoSchemaName = "INFORMATION_SCHEMA";

	/**
	 * Transaction and cursor state of this connection. It is created in the constructor and nulled
	 * in finalize. Commit, rollback, savepoints, variables and isolation all go through it.
	 */
	protected SessionState session;
	/**
	 * Options loaded from the constructor's Properties. They are passed to the CSV and XML
	 * exporters when a SELECT writes into an outfile.
	 */
	private ConnectionSettings settings = new ConnectionSettings();
	/**
	 * A single parser serves every parse on this connection. parseSql locks it because parsing and
	 * reading the result are two separate calls on its state.
	 */
	private SqlParser parser;

	/**
	 * Built on first use by getMetaData and dropped on close. After close, getMetaData fails at
	 * ensureOpen instead of handing back the old object.
	 */
	private transient DatabaseMetaData metaData = null;
	/**
	 * Head of the warning chain. It is read and written only under warningLock, a lock separate
	 * from the connection's own monitor.
	 */
	private SQLWarning warnings = null;
	/**
	 * Lock for the warning chain alone, so adding or clearing warnings never waits on the
	 * connection monitor.
	 */
	private Object warningLock = new Object();

	/**
	 * Null until getTypeMap first creates an empty map. setTypeMap may store null again, and the
	 * next getTypeMap then makes a fresh empty map.
	 */
	private Map typeMap = null;
	/**
	 * Every statement created here is stored directly when connInfo.strongRefs is set, and as a
	 * WeakReference otherwise. Each loop over the list must unwrap entries the same way, and a
	 * weak entry yields null once its statement has been collected. The list is guarded by its own
	 * monitor.
	 */
	private ObjectArrayList statements = new ObjectArrayList(100);
	/**
	 * Created on first need under the resultCache lock, by cacheCommand or createTimer. The same
	 * sweeper expires cached commands and runs query timers.
	 */
	private transient CacheSweeper scheduler = null;

	// compiled commands kept for reuse
	private HashBucketBase resultCache = new HashBucketBase();
	// view cache
	private HashBucketBase viewCache = new HashBucketBase(16, true);

	/**
	 * Suffix of the view file. loadCatalog names the file after the database file's base name when
	 * the catalog root is a file, and places it inside viewDirName when the root is a directory.
	 */
	private static final String viewFileName = "vws";
	private static final String viewDirName = "hdbview";

	// table file cache
	private HashBucketBase tableCache = new HashBucketBase();

	protected static final int READ_ONLY_FLAG = 1;

	/**
	 * Current schema set by setSchema. openTable compares it with the system schema names when a
	 * table carries no schema of its own.
	 */
	private String schema;

	public static String[] statusColumns = {"Conn URL", "Status", "Conn Time", "Conn ID", "Thread ID", "HOST", "PORT"};

	/**
	 * Most code reads settings through this accessor while some reads connInfo directly; both
	 * reach the same ConnectionInfo object.
	 */
	protected ConnectionInfo getConfig() {
		return connInfo;
	}

	/**
	 * Returns what object is this connection now
	 * @return what object is this connection now
	 */
	public String toString() {
		// finalize nulls connInfo, so the NullPointerException is caught here and an empty string
		// is returned instead.
		try {
			return connInfo.url;
		} catch (NullPointerException pe) {
			return "";
		}
	}

	/**
	 * Buckets every open table cursor by the row cursor underneath it. Cursors whose getTable
	 * returns the same AbstractRowCursor instance, compared by identity, share one CursorGroup.
	 * Groups already present in targets are reused, so a second call with the same vector adds to
	 * existing groups. When several groups match, the last one found wins. Cursors whose getTable
	 * throws are skipped.
	 */
	@Override
	public void groupByTarget(Vector targets) {
		// The whole scan runs under the cursors monitor, so the index stays within the list's size
		// throughout the loop.
		synchronized (cursors) {
			for (int i = 0; i < cursors.size(); i++) {
				TableCursor cw = (TableCursor) cursors.elementAt(i);
				if (cw != null) {
					AbstractRowCursor src;
					try {
						src = (AbstractRowCursor) cw.getTable();
					} catch (SQLException xe) {
						continue;
					}
					CursorGroup group = null;
					for (int j = 0; j < targets.size(); j++) {
						CursorGroup g2 = (CursorGroup) targets.elementAt(j);
						if (src == g2.rowCursor) {
							group = g2;
						}
					}
					if (group == null) {
						group = new CursorGroup(src);
						targets.addElement(group);
					}
					group.cursors.addElement(cw);
				}
			}
		} // end synchronized
	}

	/**
	 * Opens a table suitable for update
	 *
	 * @param type the statement type
	 * @return a table suitable for update
	 */
	public BaseLob getUpdatableTable(int type, TableName info, int requAccess,
									 int isolation, boolean inTx)
		throws SQLException {
		// Only a BaseLob is writable. Any other cursor returned by openTable is released with the
		// configured queryTimeout before the error is raised, so a read-only table is never left
		// open.
		AbstractTableCursor o = openTable(type, info, requAccess, isolation, inTx);
		if (o instanceof BaseLob)
			return (BaseLob) o;
		AbstractTableCursor.release(o, getConfig().queryTimeout);
		throw ConversionErrors.error("Got an readonly table but wish to get an updatable table " + info.getTableName(),
									 147456);
	}

	/**
	 * @param type SQL statement type
	 * @param info connection table name
	 * @param requAccess required access
	 * @param isolation isolation level
	 * @param inTx
	 * @return an open table object for this DML or DDL statement
	 */
	protected AbstractTableCursor openTable(int type, TableName info, int requAccess,
				int isolation, boolean inTx)
		throws SQLException {

		// A fetch override forces isolation 1 for this open whatever level the caller asked for;
		// in java.sql, 1 is TRANSACTION_READ_UNCOMMITTED.
		if (getFetchOverride() != null) {
			isolation = 1;
		}

		// System schema tables are checked before files. When InformationSchemaTable.create
		// returns null, the name falls through to the ordinary file lookup below.
		if (infoSchemaName.equalsIgnoreCase(info.getSchemaName())
			|| (infoSchemaName.equalsIgnoreCase(schema) && info.getSchemaName() == null)) {
			InformationSchemaTable infoSchemaTable
				= InformationSchemaTable.create(this, info);
			if (infoSchemaTable != null) {
				return infoSchemaTable;
			}
		}
		// Only the table named SQL exists in the parser schema; any other name in that schema
		// falls through to files.
		if (infoParserSchema.equalsIgnoreCase(info.getSchemaName())
			|| (infoParserSchema.equalsIgnoreCase(schema) && info.getSchemaName() == null)) {
			if ("SQL".equalsIgnoreCase(info.getTableName())) {

				return new InformationParserTable(this , info.getTableName(),
											  getConfig());

			}

		}

		// The file is resolved through the table cache once, before the isolation branch, so both
		// paths open the same file.
		AbstractFile fileWithSuffix = getCachedTable(info);
		AbstractTableCursor rb;

		// With TRANSACTION_NONE and a negative queryTimeout, a fresh cursor is opened every time
		// and its handle is passed to doTransaction with code 300. Otherwise a cursor the session
		// already holds on this table and file is reused through openSubTable.
		if (session.isolation == Connection.TRANSACTION_NONE
			&& getConfig().queryTimeout < 0) {

			rb = openCursor(session, fileWithSuffix, info, requAccess, isolation, inTx);
			if (rb instanceof BaseLob) {
				doTransaction(300, ((BaseLob) rb).handle);
			}
		}
		else {
			TableCursor cw = session.findCursor(info, fileWithSuffix);
			if (cw == null) {
				rb = openCursor(session, fileWithSuffix, info, requAccess, isolation, inTx);
				if (rb instanceof BaseLob) {
					BaseLob drv = (BaseLob) rb;
					doTransaction(300, drv.handle);
					// Outside autocommit, statement types 62, 64, 65 and 66, and type 63 when
					// queryTimeout is not negative, release the handle and drop it from the
					// session right after opening. Every other type returns with the handle still
					// held by the session. In executeOne, 62 is cast to an insert, 63 and 64 to
					// selects, 65 to an update and 66 to a delete.
					if (!session.autoCommit) {
						switch (type) {
						case 62:
						case 64:
						case 65:
						case 66:

							break;

						case 63:
							if (getConfig().queryTimeout < 0) {
								return rb;
							}
							break;
						default:
							return rb;
						}
						// these statement types give the handle back to the session at once
						drv.handle.release();
						session.removeCursor(drv.handle);
					}
				}
			}
			else {
				rb = openSubTable(cw, info.getPathName(), requAccess, isolation,
								  inTx);
			}
		}
		return rb;
	}

	/**
	 * Creates a table data source by a file and some paramters
	 */
	public static LobDriver createDataSource(SessionState s, String fake,
		TableName info, int requAccess, ConnectionInfo config) {
		// A null session counts as isolation 0, TRANSACTION_NONE, and gets the base class.
		// READ_COMMITTED gets the Small variant, REPEATABLE_READ and SERIALIZABLE get the Large
		// one, and READ_UNCOMMITTED falls to the default.
		switch ((s == null ? 0 : s.isolation)) {
		case Connection.TRANSACTION_READ_COMMITTED:
			return new LobDriverSmall(s, fake, info, requAccess, config);
		case Connection.TRANSACTION_SERIALIZABLE:
		case Connection.TRANSACTION_REPEATABLE_READ:
			return new LobDriverLarge(s, fake, info, requAccess, config);
		default:
			return new LobDriver(s, fake, info, requAccess, config);
		}
	}


	/**
	 * Creates a table data source by a file and some paramters
	 */
	public static TableDriver createRecordSource(SessionState s, String fake,
		TableName info, int requAccess, ConnectionInfo config) {
		// Same isolation-to-variant mapping as createDataSource, applied to record sources.
		switch ((s == null ? 0 : s.isolation)) {
		case Connection.TRANSACTION_READ_COMMITTED:
			return new TableDriverSmall(s, fake, info, requAccess, config);
		case Connection.TRANSACTION_SERIALIZABLE:
		case Connection.TRANSACTION_REPEATABLE_READ:
			return new TableDriverLarge(s, fake, info, requAccess, config);
		default:
			return new TableDriver(s, fake, info, requAccess, config);
		}
	}


	/**
	 * Same isolation-to-variant mapping again, this time for cached cursors.
	 */
	public static CachedCursor createStreamSource(SessionState s, String fake,
		TableName info, int requAccess, ConnectionInfo config) {
		switch ((s == null ? 0 : s.isolation)) {
		case Connection.TRANSACTION_READ_COMMITTED:
			return new CachedCursorSmall(s, fake, info, requAccess, config);
		case Connection.TRANSACTION_SERIALIZABLE:
		case Connection.TRANSACTION_REPEATABLE_READ:
			return new CachedCursorLarge(s, fake, info, requAccess, config);
		default:
			return new CachedCursor(s, fake, info, requAccess, config);
		}
	}

	/**
	 * Opens a cursor on an already resolved file. The metadata paths call it with a null session,
	 * access 6 and isolation 0, while openTable passes the live session.
	 */
	abstract protected AbstractTableCursor openCursor(SessionState s, AbstractFile fileWithSuffix, TableName info,
		int requAccess, int isolation, boolean inTx)
		throws SQLException;

	/**
	 * Opens a cursor that builds on a cursor the session already holds. openTable passes the
	 * table's path name as colName.
	 */
	abstract protected BaseLob openSubTable(TableCursor cw,
		String colName, int requAccess, int isolation, boolean inTx)
		throws SQLException;

	/**
	 * Searches from the newest entry and returns the first BaseStatement with the serial. A
	 * collected weak entry comes back as null and fails the instanceof test, so it is passed over
	 * without being removed.
	 */
	public BaseStatement findStatement(int serial) {
		synchronized (statements) {
			for (int i = statements.size() - 1; i>=0; i--) {
				Statement q;

				if (connInfo.strongRefs) {
					q = (Statement) statements.getElement(i);
				}
				else {
					q = (Statement)((WeakReference) statements.getElement(i)).get();
				}
				if (q instanceof BaseStatement && ((BaseStatement) q).getSerial() == serial) {
					return (BaseStatement) q;
				}
			}
		}
		return null;

	}

	// -- variables --

	protected void storeVariable(TypedValue v) throws SQLException {
		// The session stores the variable before the hook runs, so onVariableSet always finds it
		// already in place.
		session.addVariable(v);
		onVariableSet(v);
	}

	protected TypedValue findVariable(ComparableValue name) {
		return session.lookupVariable(name);
	}

	/**
	 * Hook called after every variable store or change; it is empty here and left for subclasses.
	 */
	protected void onVariableSet(TypedValue v) throws SQLException {
	}

	/**
	 * A dotted name that is not itself a variable is read as a path: the first part names a
	 * variable, and each later part names an attribute of an ObjectValue. For a.b.c, with a
	 * holding an ObjectValue, attribute b is read from it, then c from that, and c's value is
	 * returned. A plain name found directly returns the TypedValue object itself. When the first
	 * part's value, or a step before the last, is not an ObjectValue, the result is null.
	 */
	protected Object getVariableValue(ComparableValue name)
		throws SQLException {
		TypedValue v = findVariable(name);
		if (v == null && name.partCount() > 1) {
			v = findVariable(new ComparableValue(name.part(0)));
			if (v != null) {
				Object current = v.getObject(getConfig().conversionMode, connInfo.charset);
				if (current instanceof ObjectValue) {
					for (int i = 1;
						 i < name.partCount()
						 && current instanceof ObjectValue;
						 i++) {
						current = Expressions.getAttribute(
							1101,
							(ObjectValue) current, name.part(i), getConfig().conversionMode, connInfo.charset);
						if (i == name.partCount() - 1) {
							return current;
						}
					}
				}
				return null;
			}
		}
		return v;

	}

	/**
	 * Mirrors getVariableValue for writes. A dotted name that is not a variable sets a field
	 * inside the ObjectValue of its first part through StructFields.setField. The new object is
	 * stored back only when setField returned a different object, and Sentinel.UNCHANGED is
	 * reported as an error. pos is 1 whenever the name has more than one part, so only the first
	 * part is ever looked up as the variable.
	 */
	protected void setVariableValue(ComparableValue name, Object value,
		int scale, String typeName)
		throws SQLException {
		TypedValue v = findVariable(name);
		if (v == null) {
			int pos = name.partCount() > 1 ? 1 : 0;
			if (pos > 0) {
				v = findVariable(new ComparableValue(name.part(pos - 1)));
				if (v != null) {
					Object current = v.getObject(getConfig().conversionMode, connInfo.charset);
					if (current instanceof ObjectValue) {
						// The remaining parts form the field path: for a.b.c the array is {b, c}.
						String[] fieldNames = new String[name.partCount() - pos];
						for (int i = pos; i < name.partCount(); i++) {
							fieldNames[i - pos] = name.part(i);
						}
						Object current2 = StructFields.setField(current, value,
							fieldNames, 0, true, getConfig().conversionMode, connInfo.charset);
						if (current2 == Sentinel.UNCHANGED) {
							throw ConversionErrors.error(
								"Can't set property for  variable: " + v +
								" in connection " + this.getId(),
								213250);
						}
						else if (current2 != value) {
							v.setValue(current2);
						}
						onVariableSet(v);
						return;
					}
				}
			}
			// Reached when the name is missing and has one part, or its first part is missing too,
			// or that variable does not hold an ObjectValue.
			throw ConversionErrors.
				error("Can't find variable: " + name + " in connection " +
					  this.getId(),
					  213250);
		}
		// this is a simple variable
		value = Expressions.convert(v.getSqlType(), value, scale, typeName);
		// The value was converted to the variable's declared SQL type, scale and type name just
		// above, so a simple variable never changes its type.
		v.setValue(value);
		onVariableSet(v);
	}

	public ConnectionSettings getSettings() {
		return settings;
	}

	/**
	 * Constructor by a Connection Config
	 *
	 * @param connInfo the connection config
	 * @throws SQLException
	 */
	protected AbstractConnection(ConnectionInfo connInfo,
		Properties props, MessageLog log) throws SQLException {
		super(connInfo ,props ,log);
		session = new SessionState(this);

		// With strong statement references and flags exactly 4096, minTimeout is raised to at
		// least 300000 and queryTimeout to at least 30000, and larger values are kept. These
		// writes change the shared ConnectionInfo object itself.
		if (connInfo.strongRefs && connInfo.flags == 4096) {
			if (connInfo.minTimeout < 300000) {
				connInfo.minTimeout = 300000; // 5 min
			}
			if (connInfo.queryTimeout < 30000) {
				connInfo.queryTimeout = 30000; // 30s
			}
		}
		parser = new SqlParser(this);
		// Version 10 caps the parser option maxDepth at 5.
		if (connInfo.version == 10) {
			parser.options.maxDepth = 5;
		}

		// Null properties leave settings at their defaults.
		if (props != null) {
			settings.load(props);
		}
	}

	@Override
	public void ensureReady() throws SQLException {
		if (getConfig().rootDir instanceof LocalFile && getConfig().rootDir.exists()) {
		}
		super.ensureReady();
	}

	/**
	 * The defaults are forward-only, read-only and the session's current holdability.
	 */
	public CallableStatement prepareCall(String sql) throws SQLException {
		return prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY,
					 ResultSet.CONCUR_READ_ONLY);
	}

	public CallableStatement prepareCall(String sql, int type, int concurrency)
		throws SQLException {
		return prepareCall(sql, type, concurrency, session.holdability);
	}

	public CallableStatement prepareCall(String sql, int type, int concurrency,
										 int holdability)
		throws SQLException {
		// The statement is registered only after ensureOpen passes, so a closed connection never
		// records a new statement.
		ensureOpen();
		CallableStatementImpl stmt = new CallableStatementImpl(this ,sql,
														type, concurrency, holdability);
		registerStatement(stmt);
		return stmt;
	}

	public String nativeSQL(String sql) throws SQLException {
		// Hxtt Driver doesn't translate native SQL.
		return sql;
	}

	/**
	 * Changes the auto commit mode
	 */
	public void setAutoCommit(boolean enable) throws SQLException {
		// Switching mode commits first, so pending work never crosses the change; a call with the
		// current mode does nothing, not even a commit.
		synchronized (this) {
			ensureOpen();
			if (session.autoCommit != enable) {

				// Commit changes implicitly

				commit();
				session.autoCommit = enable;
				// Turning autocommit off while at TRANSACTION_NONE moves the session to
				// READ_UNCOMMITTED, because setIsolationLevel forces autocommit back on for NONE.
				if (!enable && session.isolation == Connection.TRANSACTION_NONE) {

					// Specify minimal isolation level if appropriate
					this.setIsolationLevel(Connection.TRANSACTION_READ_UNCOMMITTED);
				}
			}
		}
	}

	/**
	 * Tests auto commit condition
	 */
	public boolean getAutoCommit() throws SQLException {
		synchronized (this) {
			ensureOpen();
			return session.autoCommit;
		}
	}

	/**
	 * Commits the session under the connection monitor, then clears every live statement's results
	 * and the warnings under the statements lock. A session failure does not stop the clearing.
	 * Later failures are chained in front of earlier ones through setNextException, and the newest
	 * is thrown at the end. Java monitors are reentrant, so callers that already hold this
	 * connection's monitor may call commit.
	 */
	public void commit() throws SQLException {
		SQLException error = null;

		synchronized (this) {
			ensureOpen();
			try {
				session.commit();
			}
			catch (SQLException se) {
				error = se;
			}
		}

		synchronized (statements) {
			for (int j = statements.size() - 1; j >= 0; j--) {
				BaseStatement q;

				if (connInfo.strongRefs) {
					q = (BaseStatement) statements.getElement(j);
				}
				else {
					q = (BaseStatement)((WeakReference) statements.getElement(j)).get();
				}
				if (q != null) {
					try {
						q.clearResults();
					}
					catch (SQLException e) {
						e.setNextException(error);
						error = e;
					}
				}
			}
			clearWarnings();
		}

		if (error != null) {
			throw error;
		}
	}

	/**
	 * The session rollback runs under the connection monitor, and its exception is kept and
	 * rethrown only after the monitor is released. Warnings are left in place as well.
	 */
	public void rollback() throws SQLException {
		SQLException error = null;

		synchronized (this) {
			ensureOpen();
			try {
				session.rollback();
			}
			catch (SQLException se) {
				error = se;
			}
		}

		// don't clear open statement results, for statement will be reused
		if (error != null) {
			throw error;
		}
	}

	/**
	 * A null name rolls back the whole transaction, while an empty name is an error. A named
	 * rollback needs autocommit off. executeOne routes ROLLBACK commands here with their savepoint
	 * field, which is null when no savepoint was named.
	 */
	protected void rollbackTo(String savepointName) throws SQLException {
		if (savepointName == null) {
			rollback();
		}
		else if (savepointName.length() == 0) {
            throw ConversionErrors.error("savepoint name is null", 270337);
		}
		else {
			SQLException error = null;
			synchronized (this) {
				ensureOpen();
				if (session.autoCommit) {
                    throw ConversionErrors.error("connection is autocommit", 139299);
				}
				try {
					session.rollbackTo(savepointName);
				}
				catch (SQLException se) {
					error = se;
				}
			}
			if (error != null) {
				throw error;
			}
		}
	}

	/**
	 * Unlike rollbackTo, both a null and an empty name are errors here, and autocommit must be
	 * off.
	 */
	protected void releaseTo(String savepointName) throws SQLException {
		if (savepointName == null || savepointName.length() == 0) {
            throw ConversionErrors.error("savepoint name is null", 270337);
		}
		else {
			SQLException error = null;
			synchronized (this) {
				ensureOpen();
				if (session.autoCommit) {
                    throw ConversionErrors.error("connection is autocommit", 139299);
				}
				try {
					session.releaseSavepoint(savepointName);
				}
				catch (SQLException se) {
					error = se;
				}
			}
			if (error != null) {
				throw error;
			}
		}
	}

	/**
	 * An unnamed savepoint is created by passing a null name to the session. Autocommit must be
	 * off, since the savepoint has to live inside a transaction.
	 */
	protected SavepointImpl createSavepoint() throws SQLException {
		synchronized (this) {
			ensureOpen();
			if (session.autoCommit) {
                throw ConversionErrors.error("connection is autocommit", 139299);
			}
			return session.beginSavepoint((String) null);
		}
	}

	/**
	 * A named savepoint needs a non-empty name, checked before the monitor is taken, and
	 * autocommit must be off.
	 */
	protected SavepointImpl createNamedSavepoint(String name)
		throws SQLException {
		if (name == null || name.length() == 0) {
            throw ConversionErrors.error("savepoint name is null", 270337);
		}
		else {
			synchronized (this) {
				ensureOpen();
				if (session.autoCommit) {
                    throw ConversionErrors.error("connection is autocommit", 139299);
				}
				return session.beginSavepoint(name);
			}
		}
	}

	/**
	 * The closed flag is checked twice. The unlocked check makes repeated calls cheap, and the
	 * check inside the monitor stops two threads from both closing. closed is set before anything
	 * can fail, so a close that throws still leaves the connection closed.
	 */
	public void close() throws SQLException {
		if (closed) {
			return;
		}
		synchronized (this) {
			if (closed) {
				return;
			}
			closed = true;
            // Compiled commands cached for reuse are released before the session is rolled back.
            cancelAllPending();

			SQLException error = null;

			try {
				// Uncommitted work is rolled back on close, never committed, and the session is
				// closed even when the rollback throws.
				session.rollback();
			}
			catch (SQLException e) {
				error = e;
			}
			finally {
				 session.close();
			}
			try {
				synchronized (statements) {
					// The index is re-read from the current size on each pass, and the entry is
					// deleted before q.close() runs. A statement that unregisters itself while
					// closing therefore does not disturb the loop, and each entry is visited once.
					for (int j = statements.size() - 1; j >= 0; j = statements.size() - 1) {
						Statement q;
						if (connInfo.strongRefs) {
							q = (Statement) statements.getElement(j);
						}
						else {
							q = (Statement)((WeakReference) statements.getElement(j)).get();
						}
						statements.deleteAt(j);
						if (q != null) {
							try {
								q.close();
							}
							catch (SQLException sex) {
								sex.setNextException(error);
								error = sex;
							}
						}
					}
				}
			}
			finally {
				clearWarnings();

				metaData = null;
				if (listener != null) {
					// When a listener is present it is told of the close with code 201, and only
					// then is the chained error thrown.
					doTransaction(201, this);
				}
				if (error != null) {
					throw error;
				}
			}
		}
	}

	/**
	 * Closes the connection when it is collected, swallowing any error, then drops its references;
	 * toString copes with the nulled connInfo.
	 */
	protected void finalize() {
		try {
			close();
		}
		catch (SQLException e) {
		}
		statements = null;
		connInfo = null;
		session = null;
	}

	public boolean isClosed() throws SQLException {
		return closed;
	}

	/**
	 * Built on the first call with the connection's charset and reused until close.
	 */
	public DatabaseMetaData getMetaData() throws SQLException {
		ensureOpen();
		if (metaData == null) {
			metaData = new DatabaseMetaDataImpl(this, connInfo.charset);
		}
		return metaData;
	}

	/**
	 * The read-only flag lives on the session; executeOne checks it through isReadOnly before any
	 * SELECT INTO OUTFILE.
	 */
	public void setReadOnly(boolean readOnly) throws SQLException {
		synchronized (this) {
			ensureOpen();
			this.session.readOnly = readOnly;
		}
	}

	public boolean isReadOnly() throws SQLException {
		synchronized (this) {
			ensureOpen();
			return this.session.readOnly;
		}
	}

	/**
	 * The catalog goes through normalizeCatalog before it is written into the shared
	 * ConnectionInfo, so every reader of getConfig().catalog sees the change.
	 */
	public void setCatalog(String catalog) throws SQLException {
		ensureOpen();
		getConfig().catalog = normalizeCatalog(catalog);
	}

	public String getCatalog() throws SQLException {
		ensureOpen();
		return getConfig().catalog;
	}

	/**
	 * Sets transaction isolation level
	 */
	public void setTransactionIsolation(int level)
		throws SQLException {
		// Commits before validating the level, so even a rejected level ends the current
		// transaction. The five standard java.sql levels are accepted.
		synchronized (this) {
			ensureOpen();
			commit();
			if (level != Connection.TRANSACTION_READ_UNCOMMITTED &&
				level != Connection.TRANSACTION_READ_COMMITTED &&
				level != Connection.TRANSACTION_REPEATABLE_READ &&
				level != Connection.TRANSACTION_SERIALIZABLE &&
				level != Connection.TRANSACTION_NONE) {
				throw ConversionErrors.error("Connection.setTransactionIsolation(int level) only accept " +
                                             "Connection.TRANSACTION_READ_UNCOMMITTED, " +
                                             "Connection.TRANSACTION_READ_COMMITTED, " +
				                             "Connection.TRANSACTION_REPEATABLE_READ, " +
				                             "Connection.TRANSACTION_SERIALIZABLE, or " +
				                             "Connection.TRANSACTION_NONE", 139299);
			}
			setIsolationLevel(level);
		}
	}

	/**
	 * A change of level commits the session first. Choosing TRANSACTION_NONE also forces
	 * autocommit on, even when the level was already NONE.
	 */
	protected void setIsolationLevel(int isolationLev) throws SQLException {
		if (session.isolation != isolationLev) {
			session.commit();
			session.isolation = isolationLev ;
		}
		if (isolationLev == Connection.TRANSACTION_NONE) {
			session.autoCommit = true;
		}
	}

	/**
	 * Retrieves transaction isolation level
	 */
	public int getTransactionIsolation() throws SQLException {
		synchronized (this) {
			ensureOpen();
			return session.isolation;
		}
	}

	/**
	 * Adds a warning to the warning chain.
	 */
	public void addWarning(SQLWarning warning) {
		// setNextWarning called on the head appends at the end of the chain, so warnings stay in
		// arrival order.
		synchronized (warningLock) {
			if (warnings == null) {
				warnings = warning;
			}
			else {
				warnings.setNextWarning(warning);
			}
		}
	}

	/**
	 * Reading warnings requires an open connection.
	 */
	public SQLWarning getWarnings() throws SQLException {
		ensureOpen();
		synchronized (warningLock) {
			return warnings;
		}
	}

	/**
	 * Clearing needs no open connection, so close can call it after closed has already been set.
	 */
	public void clearWarnings() throws SQLException {
		synchronized (warningLock) {
			warnings = null;
		}
	}

	//trial count check
	protected int getLimitLowA() {
		// The A and B limit getters both read columns 0 and 1 of the versionTable row that
		// getVersionIndex selects.
		return ConversionErrors.versionTable[getVersionIndex()][0];
	}
	protected int getLimitHighA() {
		return ConversionErrors.versionTable[getVersionIndex()][1];
	}
	protected int getLimitLowB() {
		return ConversionErrors.versionTable[getVersionIndex()][0];
	}
	protected int getLimitHighB() {
		return ConversionErrors.versionTable[getVersionIndex()][1];
	}

	/**
	 * Turns the 1-based connInfo.version into a 0-based row index: version 5 gives 4, while 0 and
	 * negative values pass through unchanged.
	 */
	protected int getVersionIndex() {
		int index = connInfo.version;
		if (index > 0) {
			index--;
		}
		return index;
	}


	/**
	 * Builds and returns the driver description
	 *
	 * @return HXTT driver description
	 */
	protected String getDriverDescription() {
		// The description is assembled from columns 0 and 3 of the DRIVERS row for this version.
		int version = getVersionIndex();
		return "HXTT " + ConversionErrors.DRIVERS[version][0]
			+ " JDBC Driver -- A Type 4 JDBC4.3 driver for "+
			ConversionErrors.DRIVERS[version][3];
	}

    /**
     * Text for the error raised when one of executeOne's trial counters passes its cap.
     */
    abstract protected String getLimitMessage();

	/**
	 * Returns descriptions of tables matching name and type criteria
	 */
	protected final ObjectArrayList getTables(String catalog, String schemaPattern,
									   String tableNamePattern, String[] types)
		throws SQLException {
		// Every table is reported under the single schema dbo, and a schema pattern that does not
		// match dbo yields no rows. Files are listed when types is null or includes TABLE, or
		// includes VIEW on version 10. Views from the catalog's view file are added when types is
		// null or includes VIEW. Rows are sorted by TABLE_TYPE, then TABLE_SCHEM, then TABLE_NAME,
		// which are columns 3, 1 and 2.
		String schema = normalizeSchema(schemaPattern);
        String myschema ="dbo";

		ObjectArrayList results = new ObjectArrayList();
		if (matchesPattern(myschema ,schema)) {
			catalog = normalizeCatalog(catalog);
            tableNamePattern = stripQuotes(tableNamePattern);

			if (types == null ||
				ArrayUtil.indexOfString(types, "TABLE") >= 0
				|| (ArrayUtil.indexOfString(types, "VIEW") >= 0
                    && getConfig().version == 10)
				) {
				ObjectArrayList roots = new ObjectArrayList();
				ObjectArrayList paths = new ObjectArrayList();
                // Fills roots with catalog handles and paths with their names, kept in step by
                // collectTableHandles, so entry i of each describes the same catalog.
                collectTableNames(roots, paths, catalog, myschema);
				for (int i = 0; i < roots.size(); i++) {
                    addTableRows(results, (AbstractFile)roots.getElement(i),
                        (String)paths.getElement(i),
                        myschema, tableNamePattern, types);
                }
            }
			if (types == null || ArrayUtil.
				indexOfString(types, "VIEW") >= 0) {
				listViews(71, results, catalog, myschema,
								  tableNamePattern, null);
			}
		}
		return sortRows(results, new int[] {3, 1, 2}, getEncoding());
	}

	/**
	 * Emits one 11-slot row for each table under root. With filter names, listTables supplies the
	 * files. The full name is used when there is more than one filter or the only filter is null,
	 * and getBaseName otherwise. Without filters, the overridable collectTableNames supplies
	 * entries. Each entry is either a plain name, typed TABLE with the name as remarks, or an
	 * Object[] of name, type and remarks. Slot 10 carries a 1-based ordinal only on version 12.
	 */
	private final void addTableRows(final ObjectArrayList results,
                                    final AbstractFile root, final String catalog, final String myschema, final String tableNamePattern,
                                    String[] types)
            throws SQLException {
        ObjectArrayList tableNames;
        if (getFilterNames() != null) {
            tableNames = new ObjectArrayList();
            boolean useFullName = getFilterNames() != null &&
                    (getFilterNames().length != 1
                            || getFilterNames()[0] == null);
            ObjectArrayList collected = listTables(root, tableNamePattern);
            for (int j = 0; j < collected.size(); j++) {
                AbstractFile f = (AbstractFile) collected.getElement(j);
                tableNames.add(useFullName ? f.getName() : f.getBaseName());
            }
        } else {
            tableNames = new ObjectArrayList();
            collectTableNames(tableNames, root, tableNamePattern, types);
        }
        for (int j = 0; j < tableNames.size(); j++) {
            /*
             * Row columns:
             * 0 - TABLE_CAT
             * 1 - TABLE_SCHEM
             * 2 - TABLE_NAME
             * 3 - TABLE_TYPE
             * 4 - REMARKS
             * 5 - TYPE_CAT
             * 6 - TYPE_SCHEM
             * 7 - TYPE_NAME
             * 8 - SELF_REFERENCING_COL_NAME
             * 9 - REF_GENERATION
             */
            Object[] r = new Object[11];
            r[0] = catalog;
            r[1] = myschema;
            Object x = tableNames.getElement(j);
            if (x instanceof String) {
                r[2] = (String) x;
                r[3] = "TABLE";
                r[4] = r[2];
            } else {
                Object[] z = (Object[]) x;
                r[2] = (String) z[0];
                r[3] = (String) z[1];
                r[4] = (String) z[2];
            }
            r[5] = null;
            r[6] = null;
            r[7] = null;
            r[8] = null;
            r[9] = null;
            switch (connInfo.version) {
                case 12:
                    r[10] = new Integer(j + 1);
                    break;
                default:
                    break;
            }
            results.add(r);
        }
    }

	/**
	 * With no suffix list, the table is the child named tableName. Otherwise the first suffix is
	 * tried, then the others in order, and the first existing file wins. When none exists, the
	 * file for the first suffix is returned. For suffixes {a, b} with only name.b on disk, name.b
	 * is returned.
	 */
	protected static AbstractFile resolveTable(AbstractFile root,
										   String tableName,
										   String[] z) throws SQLException{
		AbstractFile f;
		if (z == null) {
			f = root.getChild(tableName);
		}
		else {
			f = root.getFile(tableName, z[0]);
			if (z.length > 1 &&
				(!f.exists())) {
				for (int i = 1; i < z.length; i++) {
					AbstractFile q = root.getFile(tableName, z[i]);
					if (q.exists()) {
						return q;
					}
				}
				return f; // it doesn't exist, return the prefered one
			}
		}
		return f;
	}

	/**
	 * Same search order as resolveTable, but built with getFile and getChild.
	 */
	protected static AbstractFile resolveColumnTable(AbstractFile root,
										 String tableName,
										 String[] z) throws SQLException{
		// Its steps match resolveTable's line for line, so any change to one search order needs
		// the same change here.
		AbstractFile f;
		if (z == null) {
			f = root.getChild(tableName);
		}
		else {
			f = root.getFile(tableName, z[0]);
			if (z.length > 1 &&
				(!f.exists())) {
				for (int i = 1; i < z.length; i++) {
					AbstractFile q = root.getFile(tableName, z[i]);
					if (q.exists()) {
						return q;
					}
				}
				return f; // it doesn't exist, return the prefered one
			}
		}
		return f;
	}


	/**
	 * Hook that lists the tables under root that match tableName into tableNames, as plain names
	 * or as Object[] {name, type, remarks} rows. It is empty here, so without filter names and
	 * without an override no file tables are listed.
	 */
	protected void collectTableNames(ObjectArrayList tableNames,
		AbstractFile root, String tableName, String[] types) throws SQLException{
	}

	/**
	 * Returns the files directly under the table root whose names match patterns built from the
	 * filter names; without filter names the result is empty. Each filter becomes a LIKE pattern
	 * paired with its suffix. An empty table pattern gives %.suffix per filter, or % for a null
	 * filter. A pattern whose text after its first dot is itself a filter is used as it stands.
	 * Any other pattern gets .suffix appended for each filter, so filters {dbf} and pattern orders
	 * give orders.dbf.
	 */
	protected final ObjectArrayList listTables(AbstractFile root, String tableNamePattern)
		throws SQLException {
		ObjectArrayList results = new ObjectArrayList();
		String[] z = getSubNames(root);
		if (z != null) {
			AbstractFile t = getTableRoot(root);
			String[] filters = getFilterNames();
			ObjectArrayList exts = new ObjectArrayList();
			ObjectArrayList sts = new ObjectArrayList();
			if (filters != null) {
				if (tableNamePattern == null || tableNamePattern.length() == 0) {
					for (int i = 0; i < filters.length; i++) {
						exts.add(filters[i]);
						if (filters[i] == null) {
							sts.add("%");
						}
						else {
							sts.add("%." + filters[i]);
						}
					}
				}
				else {
					int pos = tableNamePattern.indexOf('.');
					if (pos >= 0) { // e.g., "test.mdb"
						pos = ArrayUtil.indexOf(filters, tableNamePattern.substring(pos + 1));
					}
					if (pos >= 0) {
						exts.add(filters[pos]);
						sts.add(tableNamePattern);
					}
					else  {
						for (int i = 0; i < filters.length; i++) {
							exts.add(filters[i]);
							if (filters[i] == null) {
								sts.add(tableNamePattern);
							}
							else {
								sts.add(tableNamePattern + "." + filters[i]);
							}
						}
					}
				}

				for (int i = 0; i < z.length; i++) {
					AbstractFile q = t.getChild(z[i]);
					if (q.isFile()) {
						for (int j = 0; j < sts.size(); j++) {
							// A filter whose suffix is null only accepts files without a suffix.
							// The first matching pattern adds the file and breaks out, so no file
							// is added twice.
							if ((exts.getElement(j) == null && q.getSuffix() != null) ||
								!matchesPattern(q.
								getName(), (String) sts.getElement(j))) {
								continue; // don't match
							}
							results.add(q);
							break;
						}
					}
				}
			}
			else if (tableNamePattern == null || tableNamePattern.length() == 0) {
				exts.add(null);
				sts.add("%");
			}
		}

		return results;
	}

	/**
	 * A missing root or one that is not a directory gives null, which makes listTables return an
	 * empty list.
	 */
	protected String[] getSubNames(AbstractFile root) throws SQLException {
		if (root != null && root.isDirectory()) {
			return listFileNames(root);
		}
		return null;
	}

	/**
	 * Returns descriptions of table columns matching the patterns
	 */
	protected final ObjectArrayList getColumns(String catalog,
											   String schemaPattern,
											   String tableNamePattern,
											   String columnNamePattern)
		throws SQLException {
		// Column rows for file tables come from opening each table's cursor. View columns are
		// added only for the current catalog, meaning null or _CURRENT_. Rows are sorted on
		// columns 1, 2 and 16.
		String schema = normalizeSchema(schemaPattern);
        String myschema ="dbo";

		ObjectArrayList results = new ObjectArrayList();
		if (matchesPattern(myschema ,schema)) {
			catalog = normalizeCatalog(catalog);
			ObjectArrayList headerList = new ObjectArrayList();
			ObjectArrayList tableNameList = new ObjectArrayList();
			collectTableNames(headerList, tableNameList, catalog ,myschema);
      		tableNamePattern = stripQuotes(tableNamePattern);
			for (int i = 0; i < headerList.size(); i++) {
				addColumnRows(31, results,
							  (AbstractFile) headerList.getElement(i), (String) tableNameList.getElement(i),
							  myschema, tableNamePattern, columnNamePattern);

			}

			if (catalog == null || catalog.equalsIgnoreCase("_CURRENT_")) {
				listColumnMetadata(31, results, catalog,
											myschema, tableNamePattern, columnNamePattern);
			}
		}

		return sortRows(results, new int[] {1, 2, 16}, getEncoding());
	}

	/**
	 * Type 31 walks every table under root: the files from listTables with filters, otherwise
	 * names from collectTableNames with f fixed to root. Type 32 handles a single table resolved
	 * by getBestTable or getTableByName, dropped when it is not a file. Each table is opened with
	 * a null session, access 6 and isolation 0, and its columns are appended by addColumnInfo. A
	 * failing table becomes a warning instead of ending the scan, and its cursor is always
	 * released.
	 */
	private final void addColumnRows(int statementType,ObjectArrayList results,
                       AbstractFile root, String catalog, String myschema, String tableNamePattern,
                       String columnNamePattern)
            throws SQLException {
        ObjectArrayList roots = null;
        ObjectArrayList names = null;
        AbstractFile f = null;
        String n = null;
        switch (statementType) {
            case 31:
                if (getFilterNames() != null) {
                    roots = listTables(root, tableNamePattern);
                    break;
                }
                names = new ObjectArrayList();
                collectTableNames(names, root, tableNamePattern, null);
                f = root;
                break;
            case 32:
                if (getFilterNames() != null) {
                    f = getBestTable(catalog, myschema, tableNamePattern);
                    n = f.getBaseName();
                } else {
                    f = getTableByName(catalog, myschema);
                    n = tableNamePattern;
                }
                if (!f.isFile()) {
                    f = null;
                }
                break;
            default:
                break;
        }
        // len is the number of tables to visit: the size of the list in use, or 1 or 0 for the
        // single table of type 32.
        int len = roots != null ? roots.size() :
                (names != null ? names.size() : f == null ? 0 : 1);
        for (int i = 0; i < len; i++) { // for each table
            if (roots != null) {
                f = (AbstractFile) roots.getElement(i);
            }
            if (names != null) {
                Object o = names.getElement(i);
                // Name entries from collectTableNames may be Object[] rows, whose slot 0 is the
                // table name.
                n = o instanceof String ? (String) o : (String) ( (Object[]) o)[0];
            }
            AbstractTableCursor rb = null;
            try {
                rb = openCursor(null, f, new TableName(catalog, null,
                        n, null),
                        6, 0, false);
                AbstractTableCursor.addColumnInfo(statementType, results, rb, catalog, myschema,
                                          columnNamePattern);
            }
            catch (SQLException e) {
                addWarning(ConversionErrors.toWarning(e));
            }
            finally {
                if (rb != null) {
                    AbstractTableCursor.release(rb, getConfig().queryTimeout);
                }
            }
        }

    }

	/**
	 * Single-table form of getColumns, type 32. It sorts on columns 2 and 6 with the list's own
	 * sortBy rather than through sortRows.
	 */
	protected final ObjectArrayList getTableColumns(String catalog, String schemaPattern,
		String tableNamePattern, String columnNamePattern) throws SQLException {
		String schema = normalizeSchema(schemaPattern);
		String myschema = "dbo";
		ObjectArrayList results = new ObjectArrayList();
		if (matchesPattern(myschema, schema)) {
			catalog = normalizeCatalog(catalog);
			tableNamePattern = stripQuotes(tableNamePattern);
			addColumnRows(32, results, null, catalog, myschema, tableNamePattern, columnNamePattern);
			if (catalog == null || catalog.equalsIgnoreCase("_CURRENT_")) {
				listColumnMetadata(32, results, catalog, myschema, tableNamePattern, columnNamePattern);
			}
		}
		results.sortBy(new int[] {2, 6}, getEncoding());
		return results;
	}

	/**
	 * Reads index rows, kind 51, from the one resolved table. It then overwrites each row's
	 * catalog, schema and table slots with the request's values, writing _CURRENT_ when the
	 * catalog was null. Rows are sorted on columns 3, 6, 5 and 7.
	 */
	protected final ObjectArrayList getIndexInfo(String catalog, String schemaPattern, String table,
		boolean unique, boolean approximate) throws SQLException {
		String schema = normalizeSchema(schemaPattern);
		String myschema = "dbo";
		ObjectArrayList results;
		if (matchesPattern(myschema, schema)) {
			catalog = normalizeCatalog(catalog);
			table = stripQuotes(table);
			AbstractFile f;
			if (getFilterNames() != null) {
				f = getBestTable(catalog, myschema, table);
			}
			else {
				f = getTableByName(catalog, myschema);
			}
			results = readIndexRows(51, unique, this, f, catalog, table);
			if (catalog == null) {
				catalog = "_CURRENT_";
			}
			for (int i = 0; i < results.size(); i++) {
				Object[] r = (Object[]) results.getElement(i);
				r[0] = catalog;
				r[1] = myschema;
				r[2] = table;
			}
		}
		else {
			results = new ObjectArrayList();
		}
		results.sortBy(new int[] {3, 6, 5, 7}, getEncoding());
		return results;
	}

	/**
	 * A target that is not a file gives an empty list without opening anything. Otherwise the
	 * cursor is opened with a null session, access 6 and inTx true, and is released in finally
	 * even when the kind is rejected. Only kinds 51 and 52 are accepted.
	 */
	protected static final ObjectArrayList readIndexRows(int kind, boolean unique, AbstractConnection con,
		AbstractFile f, String catalog, String table) throws SQLException {
		if (!f.isFile()) {
			return new ObjectArrayList();
		}
		AbstractTableCursor rb = con.openCursor(null, f, new TableName(catalog, null, table, null), 6, 0, true);
		ObjectArrayList results;
		try {
			switch (kind) {
			case 51:
			case 52:
				results = rb.emptyRows(kind, unique, con.getEncoding());
				break;
			default:
				throw ConversionErrors.error("Internal Error in getTableIndexInfo: " + kind, 270337);
			}
		}
		finally {
			AbstractTableCursor.release(rb, con.getConfig().queryTimeout);
		}
		return results;
	}

	/**
	 * Same flow as getIndexInfo, but with kind 52 and unique set; rows are sorted on column 3.
	 */
	protected final ObjectArrayList getPrimaryKeys(String catalog, String schemaPattern, String table)
		throws SQLException {
		String schema = normalizeSchema(schemaPattern);
		String myschema = "dbo";
		ObjectArrayList results;
		if (matchesPattern(myschema, schema)) {
			catalog = normalizeCatalog(catalog);
			table = stripQuotes(table);
			AbstractFile f;
			if (getFilterNames() != null) {
				f = getBestTable(catalog, myschema, table);
			}
			else {
				f = getTableByName(catalog, myschema);
			}
			results = readIndexRows(52, true, this, f, catalog, table);
			if (catalog == null) {
				catalog = "_CURRENT_";
			}
			for (int i = 0; i < results.size(); i++) {
				Object[] r = (Object[]) results.getElement(i);
				r[0] = catalog;
				r[1] = myschema;
				r[2] = table;
			}
		}
		else {
			results = new ObjectArrayList();
		}
		results.sortBy(new int[] {3}, getEncoding());
		return results;
	}

	/**
	 * Foreign keys, privileges, cross references, user-defined types and super tables are not kept
	 * for file tables. These methods return empty lists, and the ones that are not final may be
	 * overridden.
	 */
	protected ObjectArrayList getImportedKeys(String catalog, String schema, String table)
		throws SQLException {
		return new ObjectArrayList(0);
	}

	protected ObjectArrayList getExportedKeys(String catalog, String schema, String table)
		throws SQLException {
		return new ObjectArrayList(0);
	}

	protected ObjectArrayList getTablePrivileges(String catalog, String schema, String table)
		throws SQLException {
		return new ObjectArrayList(0);
	}

	protected final ObjectArrayList getCrossReference(String parentCatalog, String parentSchema,
		String parentTable, String foreignCatalog, String foreignSchema, String foreignTable)
		throws SQLException {
		return new ObjectArrayList(0);
	}

	protected final ObjectArrayList getUserDefinedTypes(String catalog, String schema, String typeNamePattern,
		int[] types) throws SQLException {
		return new ObjectArrayList(0);
	}

	/**
	 * The calendar the statements' date, time and timestamp values without one are read and
	 * written in: the JVM's default time zone, as JDBC gives.
	 */
	public java.util.Calendar getCalendar() {
		// A new Calendar is returned on each call, so a caller may change it without affecting
		// anyone else.
		return java.util.Calendar.getInstance();
	}

	/** The version columns of a table (CallInterface's call after getBestRowIdentifier): none. */
	protected ObjectArrayList getEmptyForeignKeys(String catalog, String schema, String table)
		throws SQLException {
		return new ObjectArrayList(0);
	}

	protected final ObjectArrayList getSuperTables(String catalog, String schema, String table)
		throws SQLException {
		return new ObjectArrayList(0);
	}

	/**
	 * Gives one row {dbo, catalog} for each catalog that listCatalogs finds, or no rows when the
	 * pattern misses dbo.
	 */
	protected ObjectArrayList getSchemas(String catalog, String schemaPattern) throws SQLException {
		String schema = normalizeSchema(schemaPattern);
		String myschema = "dbo";
		ObjectArrayList results = new ObjectArrayList();
		if (matchesPattern(myschema, schema)) {
			ObjectArrayList catalogs = listCatalogs(normalizeCatalog(catalog));
			for (int i = 0; i < catalogs.size(); i++) {
				results.add(new Object[] {myschema, catalogs.getElement(i)});
			}
		}
		return results;
	}

	/**
	 * Each catalog name is wrapped in place into a one-column row, then the rows are sorted
	 * case-insensitively.
	 */
	protected ObjectArrayList getCatalogs() throws SQLException {
		ObjectArrayList catalogs = listCatalogs(null);
		for (int i = 0; i < catalogs.size(); i++) {
			catalogs.set(i, new Object[] {catalogs.getElement(i)});
		}
		return sortRows(catalogs, new int[] {0}, getEncoding());
	}

	/**
	 * Passes null for the handle list, so collectTableHandles gathers names only.
	 */
	protected ObjectArrayList listCatalogs(String catalog) throws SQLException {
		ObjectArrayList names = new ObjectArrayList(20);
		collectTableNames(null, names, catalog, null);
		return names;
	}

	/**
	 * Suffix filters for table files. Null here, which sends table listing to collectTableNames
	 * and single-table lookup to getTableByName. A null entry inside the array stands for files
	 * without a suffix.
	 */
	protected String[] getFilterNames() {
		return null;
	}

	/**
	 * Suffixes of files that count as databases. Null here, which makes acceptsDirectory accept
	 * any directory as a catalog and acceptsFile reject every file.
	 */
	protected String[] getSearchSuffixes() {
		return null;
	}

	/**
	 * A null, empty or _CURRENT_ catalog means the root itself, and any other name is a child of
	 * the root; the schema is not used.
	 */
	protected AbstractFile getCatalogRoot(String catalog, String schema) throws SQLException {
		AbstractFile root = getConfig().rootDir;
		if (!"_CURRENT_".equalsIgnoreCase(catalog) && catalog != null && catalog.length() > 0) {
			root = root.getChild(catalog);
		}
		return root;
	}

	/**
	 * Resolves a database file from the catalog when no filter names are set. A dotted catalog is
	 * first tried as an exact child. Otherwise the search suffixes are tried from last to first,
	 * and the first existing file is returned; when none exists, the last file tried, the one for
	 * the first suffix, is returned. For suffixes {a, b}, x.b is checked before x.a.
	 */
	protected AbstractFile getTableByName(String catalog, String schema) throws SQLException {
		if ("_CURRENT_".equalsIgnoreCase(catalog)) {
			catalog = null;
		}
		AbstractFile root = getConfig().rootDir;
		String[] suffixes = getSearchSuffixes();
		if (catalog != null && catalog.length() != 0) {
			if (root.isFile()) {
				// A root that is a single file has no catalogs beneath it.
				throw ConversionErrors.error("Please assign the operating table name directly", 249856);
			}
			AbstractFile parent = root;
			boolean search = true;
			if (catalog.indexOf('.') > 0) {
				root = parent.getChild(catalog);
				if (root.isFile()) {
					search = false;
				}
			}
			if (search) {
				for (int i = suffixes.length - 1; i >= 0; i--) {
					root = parent.getFile(catalog, suffixes[i]);
					if (root.isFile()) {
						return root;
					}
				}
				return root;
			}
		}
		else if (root.isDirectory()) {
			// Without a catalog, a root directory leaves the table unnamed, so it is an error; a
			// root file is returned as the table itself.
			throw ConversionErrors.error("Please use \"databasename\".\"tablename\" to assign the operating table",
				249856);
		}
		return root;
	}

	protected AbstractFile getBestTable(String catalog, String schema, String tableName) throws SQLException {
		return resolveTable(getTableRoot(getCatalogRoot(catalog, schema)), tableName, getFilterNames());
	}

	/**
	 * For versions 2, 4, 6 and 16, a root that is a file is replaced by its parent directory, so
	 * tables are looked up beside the database file; other versions keep the root as given.
	 */
	protected AbstractFile getTableRoot(AbstractFile root) throws SQLException {
		switch (getConfig().version) {
		case 2:
		case 4:
		case 6:
		case 16:
			if (root.isDirectory()) {
				break;
			}
			root = root.getParentFile();
			break;
		default:
			break;
		}
		return root;
	}

	/**
	 * A listing failure is reported as null, the same as having no directory to list.
	 */
	protected static final String[] listFileNames(AbstractFile dir) {
		try {
			return dir.listChildren();
		}
		catch (SQLException e) {
			return null;
		}
	}

	/**
	 * Gathers catalog names recursively under dir, along with their handles when handles is not
	 * null. At the top level the root itself is recorded first, as _CURRENT_, when it is an
	 * accepted directory or file and no specific catalog was requested. Subdirectories are named
	 * by their path joined to the prefix. A catalog pattern is matched exactly, ignoring case, and
	 * the file's suffix is appended when the pattern lacks it, so pattern sales matches the file
	 * sales.db.
	 */
	protected static void collectTableHandles(AbstractConnection con, ObjectArrayList handles,
		ObjectArrayList names, String prefix, AbstractFile dir, String catalogPattern) throws SQLException {
		if (dir != null) {
			if (prefix == null && (catalogPattern == null || catalogPattern.equalsIgnoreCase("_CURRENT_"))
				&& (dir.isDirectory() && con.acceptsDirectory(dir) || dir.isFile() && con.acceptsFile(dir))) {
				if (handles != null) {
					handles.add(dir);
				}
				// Inserting at index 0 keeps _CURRENT_ first among the names; when a pattern was
				// given, the search ends here.
				names.insert(0, "_CURRENT_");
				if (catalogPattern != null) {
					return;
				}
			}
			// Descent stops once the prefix is at least as long as a given pattern, because deeper
			// names are always longer than their prefix.
			if (catalogPattern == null || prefix == null || catalogPattern.length() > prefix.length()) {
				String[] children = null;
				if (dir.isDirectory()) {
					children = listFileNames(dir);
				}
				else if (!dir.isFile() && con.getSearchSuffixes() != null) {
					children = new String[] {dir.getName()};
				}
				if (children != null) {
					for (int i = 0; i < children.length; i++) {
						AbstractFile f = dir.getChild(children[i]);
						if (f.isDirectory()) {
							String name = TableName.joinPath(prefix, f.getName());
							// Directories are recorded only when accepted, but the walk always
							// descends into them.
							if ((catalogPattern == null || catalogPattern.equalsIgnoreCase(name))
								&& con.acceptsDirectory(f)) {
								if (handles != null) {
									handles.add(f);
								}
								names.add(name);
							}
							collectTableHandles(con, handles, names, name, f, catalogPattern);
						}
						else if (f.isFile() && con.acceptsFile(f)) {
							String name = f.getName();
							if (prefix != null) {
								name = prefix + '/' + name;
							}
							String pattern = catalogPattern;
							if (pattern != null && f.getSuffix() != null
								&& !pattern.toLowerCase().endsWith("." + f.getSuffix().toLowerCase())) {
								pattern = pattern + "." + f.getSuffix();
							}
							if (pattern == null || pattern.equalsIgnoreCase(name)) {
								if (handles != null) {
									handles.add(f);
								}
								names.add(name);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * A file counts as a database only when its suffix is one of the search suffixes; with none
	 * configured, no file qualifies.
	 */
	protected boolean acceptsFile(AbstractFile f) throws SQLException {
		return getSearchSuffixes() != null && ArrayUtil.indexOf(getSearchSuffixes(), f.getSuffix()) >= 0;
	}

	/**
	 * Directories count as catalogs when no search suffixes are set, or on version 2.
	 */
	protected boolean acceptsDirectory(AbstractFile dir) throws SQLException {
		return getSearchSuffixes() == null || getConfig().version == 2;
	}

	/**
	 * The two rows match the TABLE and VIEW types that getTables produces.
	 */
	protected ObjectArrayList getTableTypes() throws SQLException {
		ObjectArrayList results = new ObjectArrayList(2);
		results.add(new Object[] {"TABLE"});
		results.add(new Object[] {"VIEW"});
		return results;
	}

	protected abstract ObjectArrayList getTypeInfo() throws SQLException;

	/**
	 * Uses the primary key columns when the key has at most two columns; for a longer key, only a
	 * _rowid_ column within it is kept. With no primary key, the _rowid_ pseudo column is reported
	 * when getColumns finds exactly one. Slot 0 is the scope: 0, bestRowTemporary, for _rowid_ and
	 * 1, bestRowTransaction, for key columns. Slot 7 is 2, bestRowPseudo, or 1, bestRowNotPseudo.
	 * The scope and nullable arguments are not consulted.
	 */
	protected final ObjectArrayList getBestRowIdentifier(String catalog, String schema, String table,
		int scope, boolean nullable) throws SQLException {
		ObjectArrayList keys = getPrimaryKeys(catalog, schema, table);
		ObjectArrayList results = new ObjectArrayList();
		if (keys.size() == 0) {
			Object[] r = getRowIdRow(catalog, schema, table);
			if (r != null) {
				results.add(r);
			}
		}
		else {
			for (int i = 0; i < keys.size(); i++) {
				Object[] key = (Object[]) keys.getElement(i);
				if (keys.size() <= 2 || "_rowid_".equals(key[3])) {
					Object[] r = new Object[8];
					r[1] = key[3];
					if ("_rowid_".equals(r[1])) {
						r[0] = new Short((short) 0);
						r[7] = new Short((short) 2);
					}
					else {
						r[0] = new Short((short) 1);
						r[7] = new Short((short) 1);
					}
					// Type, name, size, buffer length and decimal digits are copied from slots 4
					// to 8 of the column row, and only when exactly one column matches.
					ObjectArrayList columns = getColumns(catalog, schema, table, (String) r[1]);
					if (columns.size() == 1) {
						Object[] column = (Object[]) columns.getElement(0);
						r[2] = column[4];
						r[3] = column[5];
						r[4] = column[6];
						r[5] = column[7];
						r[6] = column[8];
						results.add(r);
					}
				}
			}
		}
		return results;
	}

	/**
	 * Builds the single pseudo-column row for _rowid_ with the same slot layout as
	 * getBestRowIdentifier, or returns null when the table has no such column.
	 */
	protected Object[] getRowIdRow(String catalog, String schema, String table) throws SQLException {
		ObjectArrayList columns = getColumns(catalog, schema, table, "_rowid_");
		if (columns.size() == 1) {
			Object[] column = (Object[]) columns.getElement(0);
			Object[] r = new Object[8];
			r[0] = new Short((short) 0);
			r[1] = "_rowid_";
			r[2] = column[4];
			r[3] = column[5];
			r[4] = column[6];
			r[5] = column[7];
			r[6] = column[8];
			r[7] = new Short((short) 2);
			return r;
		}
		return null;
	}

	/**
	 * Sorts rows by the given columns, comparing strings without quotes and case.
	 */
	protected static final ObjectArrayList sortRows(ObjectArrayList rows, int[] columns, String encoding)
		throws SQLException {
		// Sorts through a list of keys instead of the rows themselves. Each key holds the chosen
		// columns, with strings stripped of quotes and lower-cased, and ends with the row's
		// original index; the rows are then rebuilt in key order. For columns {1, 2}, a row {x,
		// 'Dbo', T} gets the key {dbo, t, i}. The trailing index is not a sort column.
		if (rows.size() <= 1) {
			return rows;
		}
		ObjectArrayList keys = new ObjectArrayList(rows.size());
		for (int i = 0; i < rows.size(); i++) {
			Object[] row = (Object[]) rows.getElement(i);
			Object[] key = new Object[columns.length + 1];
			for (int j = 0; j < columns.length; j++) {
				key[j] = row[columns[j]];
				if (key[j] instanceof String) {
					key[j] = stripQuotes((String) key[j]).toLowerCase();
				}
			}
			key[columns.length] = new Integer(i);
			keys.add(key);
		}
		int[] keyColumns = new int[columns.length];
		for (int i = 0; i < keyColumns.length; i++) {
			keyColumns[i] = i;
		}
		keys.sortBy(keyColumns, encoding);
		ObjectArrayList sorted = new ObjectArrayList(rows.size());
		for (int i = 0; i < keys.size(); i++) {
			sorted.add(rows.getElement(((Number) ((Object[]) keys.getElement(i))[columns.length]).intValue()));
		}
		return sorted;
	}

	/**
	 * The defaults are forward-only, read-only and the session's holdability.
	 */
	public Statement createStatement() throws SQLException {
		return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	}

	public Statement createStatement(int type, int concurrency) throws SQLException {
		return createStatement(type, concurrency, session.holdability);
	}

	public Statement createStatement(int type, int concurrency, int holdability) throws SQLException {
		ensureOpen();
		// Registration follows ensureOpen, and uses the same strong or weak rule as every other
		// statement.
		BaseStatement stmt = new BaseStatement(this, type, concurrency, holdability);
		registerStatement(stmt);
		return stmt;
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	}

	public PreparedStatement prepareStatement(String sql, int type, int concurrency) throws SQLException {
		return prepareStatement(sql, type, concurrency, session.holdability);
	}

	public PreparedStatement prepareStatement(String sql, int type, int concurrency, int holdability)
		throws SQLException {
		return newPreparedStatement(sql, type, concurrency, holdability, null);
	}

	/**
	 * generatedKeys is Boolean.TRUE, an int[] of column indexes, a String[] of column names, or
	 * null, depending on which prepareStatement overload was called.
	 */
	public PreparedStatement newPreparedStatement(String sql, int type, int concurrency, int holdability,
		Object generatedKeys) throws SQLException {
		ensureOpen();
		PreparedStatementImpl stmt = new PreparedStatementImpl(this, sql, type, concurrency, holdability,
			generatedKeys);
		registerStatement(stmt);
		return stmt;
	}

	public Map getTypeMap() throws SQLException {
		if (typeMap == null) {
			typeMap = new HashMap<>(0);
		}
		return typeMap;
	}

	public void setTypeMap(Map typeMap) throws SQLException {
		this.typeMap = typeMap;
	}

	/**
	 * The connection charset, which also serves as the collation argument of every metadata sort.
	 */
	public String getEncoding() {
		return connInfo.charset;
	}

	protected int getOpenFlags() {
		return getConfig().flags;
	}

	protected void setLogEnabled(boolean logEnabled) {
		connInfo.logEnabled = logEnabled;
	}

	/**
	 * With weak references, a statement the caller drops can be collected without being closed;
	 * with strong references, every statement stays listed until close or unregisterStatement.
	 */
	private void registerStatement(Statement stmt) {
		if (connInfo.strongRefs) {
			synchronized (statements) {
				statements.add(stmt);
			}
		}
		else {
			WeakReference reference = new WeakReference<>(stmt);
			synchronized (statements) {
				statements.add(reference);
			}
		}
	}

	/**
	 * For weak entries, the first match from the end, compared by identity, is removed.
	 */
	protected void unregisterStatement(Statement stmt) {
		synchronized (statements) {
			if (connInfo.strongRefs) {
				statements.removeObject(stmt);
			}
			else {
				for (int i = statements.size() - 1; i >= 0; i--) {
					if (((WeakReference) statements.getElement(i)).get() == stmt) {
						statements.deleteAt(i);
						break;
					}
				}
			}
		}
	}

	/**
	 * A compiled command is kept for reuse only when keep is set, queryTimeout is positive, it
	 * holds exactly one statement of type 62 to 66, and its first bound statement has FROM tables.
	 * Every other command is released at once with the timeout.
	 */
	protected void releaseCommand(CompiledSql command, boolean keep) {
		int timeout = getConfig().queryTimeout;
		if (keep && timeout > 0 && command.statements != null && command.statements.length == 1) {
			switch (command.statements[0].commandType) {
			case 62:
			case 63:
			case 64:
			case 65:
			case 66:
				if (command.boundStatements[0] != null && command.boundStatements[0].from.tables != null) {
					cacheCommand(command, timeout);
					return;
				}
				break;
			default:
				break;
			}
		}
		command.release(timeout);
	}

	private void cacheCommand(CompiledSql command, int timeout) {
		// Past 300 entries, the cache drops entries without statements and releases the ones that
		// are not prepared. If more than 150 still remain, cancelAllPending empties the cache. The
		// new command is then added and scheduled on the sweeper with its own delay and the
		// timeout.
		if (resultCache.size() > 300) {
			synchronized (resultCache) {
				Object[] cached = resultCache.values();
				for (int i = 0; i < cached.length; i++) {
					CompiledSql old = (CompiledSql) cached[i];
					if (old.statements == null) {
						resultCache.remove(old.getSql());
					}
					else if (!old.prepared) {
						resultCache.remove(old.getSql());
						old.release(getConfig().queryTimeout);
					}
				}
			}
			if (resultCache.size() > 150) {
				cancelAllPending();
			}
		}
		resultCache.put(command.getSql(), command);
		synchronized (resultCache) {
			if (scheduler == null) {
				scheduler = new CacheSweeper();
			}
		}
		scheduler.schedule(command, command.getDelay(), timeout, true);
	}

	/**
	 * The timer is always created, because the execute paths call finish on it, but it is
	 * scheduled only when the timeout is positive. Seconds become milliseconds, so 30 becomes
	 * 30000.
	 */
	protected QueryTimer createTimer(int timeoutSeconds, String sql) throws SQLException {
		QueryTimer timer = new QueryTimer(sql);
		if (timeoutSeconds > 0) {
			synchronized (resultCache) {
				if (scheduler == null) {
					scheduler = new CacheSweeper();
				}
			}
			scheduler.schedule(timer, 1, timeoutSeconds * 1000, true);
		}
		return timer;
	}

	/**
	 * Takes a snapshot of the cache and clears it under the lock, then releases the commands
	 * outside the lock, so release work never holds the cache lock.
	 */
	private void cancelAllPending() {
		Object[] cached;
		int i;
		synchronized (resultCache) {
			cached = resultCache.values();
			resultCache.clear();
			i = 0;
		}
		for (; i < cached.length; i++) {
			((CompiledSql) cached[i]).release(getConfig().queryTimeout);
		}
	}

	/**
	 * Backslash escapes are decoded first when asked, so the decoded text is the cache key. A
	 * cached command is taken out of the cache with remove, not get, so only one caller can hold
	 * it at a time. An entry without statements is discarded and the SQL is parsed again.
	 */
	protected CompiledSql getCommand(String sql, boolean unescape) throws SQLException {
		if (unescape && sql.indexOf("\\") >= 0) {
			sql = String.valueOf(EscapeDecoder.decode(sql.toCharArray()));
		}
		CompiledSql command = (CompiledSql) resultCache.remove(sql);
		if (command != null) {
			command.touch();
			if (command.statements != null) {
				return command;
			}
		}
		return new CompiledSql(this, parseSql(sql), sql);
	}

	/**
	 * Runs every statement of a multi-statement command in order against one timer. It adds up
	 * update counts and collects counts and result sets; other results, such as
	 * Sentinel.NO_RESULT, are dropped.
	 */
	protected synchronized void executeAll(ObjectArrayList results, BaseStatement stmt, int kind,
		CompiledSql command, ExecutionContext batch) throws SQLException {
		try {
			// The listener is told 202 before the statements run, after setLastSql records the
			// text, and 203 afterwards; an exception skips the 203 call.
			if (listener != null) {
				setLastSql(command.getSql());
				listener.doTransaction(202, this);
			}
			int updateCount = 0;
			QueryTimer timer = createTimer(stmt.getQueryTimeout(), command.getSql());
			for (int i = 0; i < command.statements.length; i++) {
				Object result = executeStatement(stmt, kind, command, command.statements[i], command.bind(i, stmt),
					batch, timer);
				if (result instanceof Number) {
					updateCount += ((Number) result).intValue();
					results.add(result);
				}
				else if (result instanceof ResultSet) {
					results.add(result);
				}
			}
			if (listener != null) {
				listener.doTransaction(203, this);
			}
			// Isolation 0 is TRANSACTION_NONE, where no commit follows. Otherwise, with autocommit
			// on and a positive total count, the work is committed after the last statement.
			if (session.isolation != 0 && session.autoCommit && updateCount > 0) {
				commit();
			}
		}
		catch (SQLException e) {
			// SQLExceptions are rethrown unchanged, so the broader catch below wraps only other
			// exceptions.
			throw e;
		}
		catch (Exception e) {
			throw ConversionErrors.wrapException(e, 393216);
		}
	}

	/**
	 * Single-statement form: only statements[0] runs, and the commit follows the same rule as
	 * executeAll, applied to this one count.
	 */
	protected synchronized Object execute(BaseStatement stmt, int kind, CompiledSql command, ExecutionContext batch)
		throws SQLException {
		try {
			if (listener != null) {
				setLastSql(command.getSql(0));
				listener.doTransaction(202, this);
			}
			QueryTimer timer = createTimer(stmt.getQueryTimeout(), command.getSql());
			Object result = executeStatement(stmt, kind, command, command.statements[0], command.bind(0, stmt), batch,
				timer);
			if (listener != null) {
				listener.doTransaction(203, this);
			}
			if (session.isolation != 0 && session.autoCommit && result instanceof Number
				&& ((Number) result).intValue() > 0) {
				commit();
			}
			return result;
		}
		catch (SQLException e) {
			throw e;
		}
		catch (Exception e) {
			throw ConversionErrors.wrapException(e, 393216);
		}
	}

	/**
	 * Caps single-table selects through LobDriverHelper.limitRows at 100 rows for versions 12, 14,
	 * 16, 18 and 20, and at 1000 for other versions. When there is no ORDER BY and no positive
	 * offset, a projection containing any function other than id 1078 skips the cap. For a union,
	 * the first part is always capped, and a later part only when the operator before it is 1012.
	 */
	private void applyRowLimit(SelectCommand select) throws SQLException {
		if (select.from.tables != null) {
			boolean singleTable = select.from.tables.length == 1;
			if (singleTable) {
				int limit;
				switch (connInfo.version) {
				case 12:
				case 14:
				case 16:
				case 18:
				case 20:
					limit = 100;
					break;
				default:
					limit = 1000;
					break;
				}
				if (select.projection.expressions != null && select.orderBy == null && select.offset <= 0) {
					for (int i = 0; i < select.projection.expressions.length; i++) {
						if (select.projection.expressions[i] instanceof FunctionNode
							&& ((FunctionNode) select.projection.expressions[i]).functionId != 1078) {
							singleTable = false;
							break;
						}
					}
				}
				if (singleTable) {
					LobDriverHelper.limitRows(select.projection, select.from.tables, 0, limit);
				}
			}
		}
		else if (select.unionParts != null) {
			applyRowLimit(select.unionParts[0]);
			for (int i = 1; i < select.unionParts.length; i++) {
				if (select.unionTypes[i - 1] == 1012) {
					applyRowLimit(select.unionParts[i]);
				}
			}
		}
	}

	private Object executeStatement(BaseStatement stmt, int kind, CompiledSql command, SqlCommand node,
		BoundStatement bound, ExecutionContext batch, QueryTimer timer) throws SQLException {
		// Checks the call kind against the command: kind 63 accepts only command types 63, 64, 156
		// and 150, and kind 65 rejects types 63 and 64.
		switch (kind) {
		case 63:
			if (node.commandType != 63 && node.commandType != 64 && node.commandType != 156 && node.commandType != 150) {
				throw ConversionErrors.error("Error: Please use executeUpdate, not executeQuery", 155648);
			}
			break;
		case 65:
			if (node.commandType != 63 && node.commandType != 64) {
				break;
			}
			throw ConversionErrors.error("Error: Please use executeQuery, not executeUpdate", 155648);
		default:
			break;
		}
		// In trial mode, every select is capped through applyRowLimit.
		if (getConfig().trialMode) {
			switch (node.commandType) {
			case 63:
			case 64:
				applyRowLimit((SelectCommand) bound);
				break;
			default:
				break;
			}
		}
		// Without a batch range, a type 63 select is capped when limitLevel is positive, and the
		// single result is returned after the timer finishes.
		if (batch.range == null) {
			if (node.commandType == 63 && getConfig().limitLevel > 0) {
				applyRowLimit((SelectCommand) bound);
			}
			Object result = executeOne(stmt, kind, command, node, bound, batch, timer);
			timer.finish();
			return result;
		}
		// The range is inclusive, so {3, 7} gives 5 rows.
		int count = batch.range[1] - batch.range[0] + 1;
		// More than five rows of an insert that has a single VALUES row, no SELECT source, and
		// only constants and parameters are inserted in one executeBatchInsert call. The constants
		// are evaluated once, and the parameter columns and indexes are passed in step. Every
		// parameter marker must appear directly in the row; otherwise the normal per-row path
		// runs.
		if (count > 5 && !getConfig().trialMode) {
			switch (node.commandType) {
			case 62: {
				InsertCommand insert = (InsertCommand) bound;
				if (insert.values != null && insert.values.length == 1 && insert.source.select == null) {
					Object[] row = insert.values[0];
					Object[] constants = new Object[row.length];
					boolean allConstant = true;
					IntList paramColumns = new IntList();
					IntList paramIndexes = new IntList();
					for (int i = 0; i < row.length; i++) {
						if (row[i] instanceof BoundExpression) {
							paramColumns.add(insert.columnIndexes[i]);
							paramIndexes.add(((BoundExpression) row[i]).getParameterIndex());
						}
						else {
							if (Expressions.isDynamic(row[i])) {
								allConstant = false;
								break;
							}
							constants[i] = com.valsalia.aggregate.ExpressionUtil.evaluate(row[i], getConfig().conversionMode, connInfo.charset);
						}
					}
					// a single row of constants and parameters can be inserted for the whole batch at once
					if (allConstant && (command.parameters.markers == null
						|| paramIndexes.size() == command.parameters.markers[0].length)) {
						int[] columns = null;
						int[] indexes = null;
						if (paramColumns.size() > 0) {
							columns = paramColumns.toArray();
							indexes = paramIndexes.toArray();
						}
						return new Integer(LobDriverHelper.executeBatchInsert(insert, command, batch, count, constants,
							columns, indexes, getConfig()));
					}
				}
				break;
			}
			default:
				break;
			}
		}
		// Per-row path: each row runs and parameters.rowIndex advances. On failure, the counts are
		// trimmed to the rows that finished before updateCounts is set, so a failure at row 3 of 5
		// leaves two counts. The return value is the number of rows run, not a total of updates.
		int[] counts = new int[count];
		int done = 0;
		try {
			for (; done < count; done++) {
				Object result = executeOne(stmt, kind, command, node, bound, batch, timer);
				if (result instanceof Number) {
					counts[done] = ((Number) result).intValue();
				}
				command.parameters.rowIndex++;
			}
			timer.finish();
			return new Integer(done);
		}
		finally {
			if (done < count) {
				counts = ArrayUtil.copyRange(counts, 0, done, done);
			}
			batch.updateCounts = counts;
		}
	}

	/**
	 * Dispatches one parsed command on its commandType. The DDL-like types first release the
	 * cached compiled commands and commit, so neither spans a schema change.
	 */
	private Object executeOne(BaseStatement stmt, int kind, CompiledSql command, SqlCommand node, BoundStatement bound,
		ExecutionContext batch, QueryTimer timer) throws SQLException {
		switch (node.commandType) {
		case 2:
			return new Integer(LobDriverHelper.executeTableCommand((TableCommand) node, command, timer, stmt,
				getConfig()));
		case 3:
			return new Integer(LobDriverHelper.executeCreateView((CreateViewCommand) node, command, stmt, getConfig()));
		case 5:
			cancelAllPending();
			commit();
			return new Integer(createIndex(((CreateIndex) node).unique != null,
				((CreateIndex) node).tableName, ((CreateIndex) node).indexFile,
				((CreateIndex) node).filter != null, ((CreateIndex) node).indexColumns));
		case 6:
			return new Integer(IndexManager.createIndex(this, ((CreateIndexCommand) node).ifNotExists != null,
				((CreateIndexCommand) node).target, ((CreateIndexCommand) node).definition));
		case 7:
			return new Integer(createCatalog(((CreateCatalogCommand) node).ifNotExists != null,
				((CreateCatalogCommand) node).name));
		// The source of CREATE DATABASE is a bound expression evaluated with the command's
		// parameters. Only an InputStream value is used; any other value leaves stream null, and
		// createDatabase then refuses.
		case 8: {
			CreateDatabase create = (CreateDatabase) node;
			InputStream stream = null;
			if (create.source != null) {
				BoundExpression source = create.source;
				source.bind(command.parameters);
				Object value = source.evaluate(getConfig().conversionMode, getEncoding());
				if (value instanceof InputStream) {
					stream = (InputStream) value;
				}
			}
			return new Integer(createDatabase(create.ifNotExists != null, create.name, stream));
		}
		case 9:
			return new Integer(IndexManager.executeIndexCommand(this, ((AlterSequence) node).sequence,
				((AlterSequence) node).sequenceOptions));
		case 10:
			cancelAllPending();
			commit();
			return new Integer(createObject(((CreateFromCommand) node).option != null,
				((CreateFromCommand) node).target, ((CreateFromCommand) node).source));
		// Types 12 and 13 lock and unlock the listed tables through one helper, which differs only
		// in its flag.
		case 12:
			return new Integer(LobDriverHelper.lockTables(((LockTablesCommand) node).tables, true, this));
		case 13:
			return new Integer(LobDriverHelper.lockTables(((UnlockTablesCommand) node).tables, false, this));
		case 14:
			cancelAllPending();
			commit();
			return new Integer(executeCatalogCommand(((CatalogCommand) node).option != null,
				((CatalogCommand) node).name));
		case 15:
			cancelAllPending();
			commit();
			return new Integer(executeTableOperation(((TableOperationCommand) node).option != null,
				((TableOperationCommand) node).target));
		case 16:
			cancelAllPending();
			commit();
			return new Integer(executeSchemaCommand(((SchemaCommand) node).option != null,
				((SchemaCommand) node).name));
		case 17:
			cancelAllPending();
			commit();
			return new Integer(dropObject(((DropCommand) node).option != null, ((DropCommand) node).target));
		case 18:
			cancelAllPending();
			commit();
			return new Integer(executeDatabaseCommand(((DatabaseCommand) node).option != null,
				((DatabaseCommand) node).name));
		case 19:
			cancelAllPending();
			commit();
			return new Integer(dropDatabase(((DropDatabase) node).ifExists != null,
				((DropDatabase) node).databaseName));
		case 20:
			cancelAllPending();
			commit();
			return new Integer(alterObject(((AlterObjectCommand) node).option != null,
				((AlterObjectCommand) node).target, ((AlterObjectCommand) node).definition,
				((AlterObjectCommand) node).items));
		case 21:
			cancelAllPending();
			commit();
			return new Integer(dropView((DropView) node));
		case 22:
			return new Integer(IndexManager.dropIndex(this, ((DropIndexCommand) node).option != null,
				((DropIndexCommand) node).target));
		case 23:
			cancelAllPending();
			commit();
			return new Integer(executeTableAction(((TableActionCommand) node).option != null,
				((TableActionCommand) node).target));
		// In trial mode, each insert counts once against the per-version counter, which is static
		// and so shared by every connection; past 498, the statement fails.
		case 62:
			if (getConfig().trialMode) {
				opCounts[connInfo.version]++;
				if (opCounts[connInfo.version] > 498) {
					throw ConversionErrors.limitExceeded(getVersionIndex(), getLimitMessage());
				}
			}
			return new Integer(LobDriverHelper.executeInsert(command.prepared, (InsertCommand) bound, timer, stmt,
				batch, getConfig()));
		case 63:
		case 64: {
			// Selects count 1 with strong references and 10 otherwise, with a cap of 490, and they
			// force maxRows to 100 or 1000 by the same version split as applyRowLimit.
			if (getConfig().trialMode) {
				if (connInfo.strongRefs) {
					opCounts[connInfo.version]++;
				}
				else {
					opCounts[connInfo.version] += 10;
				}
				if (opCounts[connInfo.version] > 490) {
					throw ConversionErrors.limitExceeded(getVersionIndex(), getLimitMessage());
				}
				switch (connInfo.version) {
				case 12:
				case 14:
				case 16:
				case 18:
				case 20:
					stmt.maxRows = 100L;
					break;
				default:
					stmt.maxRows = 1000L;
					break;
				}
			}
			SelectCommand select = (SelectCommand) bound;
			AbstractFile outFile = null;
			boolean csv = true;
			// SELECT INTO OUTFILE is refused on a read-only connection. The file goes beside a
			// root that is a file, or inside a root that is a directory. A name ending in .xml, in
			// any case, is written as XML under its own name. Any other name gets the
			// csvfileExtension property as its suffix, or csv when that is unset or a single dot.
			// The path must stay inside the root and must not be an existing directory.
			if (select.outFile != null) {
				if (isReadOnly()) {
					throw ConversionErrors.error("Error: SELECT INTO OUTFILE sql can't be used for readonly connection",
						147456);
				}
				AbstractFile root = getConfig().rootDir;
				if (root.isFile()) {
					root = root.getParentFile();
				}
				String name = select.outFile;
				if (name.length() > 4 && name.charAt(name.length() - 4) == '.'
					&& (name.charAt(name.length() - 3) == 'x' || name.charAt(name.length() - 3) == 'X')
					&& (name.charAt(name.length() - 2) == 'm' || name.charAt(name.length() - 2) == 'M')
					&& (name.charAt(name.length() - 1) == 'l' || name.charAt(name.length() - 1) == 'L')) {
					outFile = root.getChild(name);
					csv = false;
				}
				else {
					String property = connInfo.properties.getProperty("csvfileExtension");
					if (property == null || property.equalsIgnoreCase(".")) {
						property = "csv";
					}
					outFile = root.getFile(name, property);
				}
				if (!root.contains(outFile)) {
					throw ConversionErrors.error("Failed to select into outfile " + name
						+ " since it is an invalid file name.", 249856);
				}
				if (outFile.exists() && !outFile.isFile()) {
					throw ConversionErrors.error("Failed to select into outfile " + outFile
						+ " because there is a directory with the same name.", 245760);
				}
			}
			if (stmt.maxRows > 4096L && getConfig().limitLevel > 0) {
				stmt.maxRows = (int) (DateTimeFactory.clockTicks(1) % 4096L / 12L);
			}
			// The select runs first and its result set is then exported; that same result set is
			// also returned to the caller.
			ResultSetBase result = LobDriverHelper.executeSelect(command.prepared, select, timer, stmt, stmt.getMaxRows(),
				stmt.getFetchSize(), false, false, getConfig());
			if (outFile != null) {
				if (csv) {
					LobDriverHelper.exportCsv(result, outFile, getSettings(), getConfig());
				}
				else {
					LobDriverHelper.exportXml(result, outFile, getSettings(), getConfig());
				}
			}
			return result;
		}
		case 65:
			// Updates count once each against a cap of 499; deletes below are not counted.
			if (getConfig().trialMode) {
				opCounts[connInfo.version]++;
				if (opCounts[connInfo.version] > 499) {
					throw ConversionErrors.limitExceeded(getVersionIndex(), getLimitMessage());
				}
			}
			return new Integer(LobDriverHelper.executeUpdate(command.prepared, (UpdateCommand) bound, timer, stmt,
				getConfig()));
		case 66:
			return new Integer(LobDriverHelper.executeDelete(command.prepared, (DeleteCommand) bound, timer, stmt,
				getConfig()));
		// Assignment and declaration, type 155 below, run on the parsed node rather than the bound
		// copy, and are evaluated with the connection's conversion mode and charset.
		case 73:
			return new Integer(LobDriverHelper.executeAssignment((AssignmentCommand) node, command,
				getConfig().conversionMode, connInfo.charset));
		case 114:
			cancelAllPending();
			commit();
			return new Integer(updateTable(((TableUpdateCommand) node).target, ((TableUpdateCommand) node).values));
		// SET TRANSACTION and BEGIN TRANSACTION both apply their options. BEGIN first turns
		// autocommit off, which commits pending work whenever the mode actually changes.
		case 135:
		case 136: {
			TransactionOptions options;
			if (node instanceof SetTransactionCommand) {
				options = ((SetTransactionCommand) node).options;
			}
			else {
				setAutoCommit(false);
				options = ((BeginTransactionCommand) node).options;
			}
			if (options != null) {
				// -80298029 marks an isolation level that was not given
				if (options.isolation != -80298029) {
					setTransactionIsolation(options.isolation);
				}
				if (options.readOnly != null) {
					setReadOnly(options.readOnly);
				}
			}
			return Sentinel.NO_RESULT;
		}
		// A COMMIT command goes through commit(), so statement results are cleared just as with
		// the JDBC call.
		case 145:
			commit();
			return Sentinel.NO_RESULT;
		case 146:
			rollbackTo(((RollbackCommand) node).savepoint);
			return Sentinel.NO_RESULT;
		// Type 148 serves both SAVEPOINT and RELEASE SAVEPOINT, told apart by the node's class.
		case 148:
			if (node instanceof SavepointCommand) {
				createNamedSavepoint(((SavepointCommand) node).name);
			}
			else {
				releaseTo(((ReleaseSavepointCommand) node).name);
			}
			return Sentinel.NO_RESULT;
		case 150:
			// Procedures run only through a CallableStatementImpl, which receives the node and the
			// call kind.
			if (stmt instanceof CallableStatementImpl) {
				return ((CallableStatementImpl) stmt).executeProcedure((ProcedureParameter) node, kind);
			}
			throw ConversionErrors.error("Stored procedure can be only used in CallableStatement", 270337);
		case 155:
			return new Integer(LobDriverHelper.executeDeclare((DeclareCommand) node, command, getConfig().conversionMode,
				connInfo.charset));
		case 156: {
			// Outside kinds 63 and 64, a comment statement yields null instead of a result set.
			if (kind != 63 && kind != 64) {
				return null;
			}
			// a comment statement returns its text as a one row result
			ObjectArrayList rows = new ObjectArrayList(1);
			rows.add(new Object[] {node.detail});
			// Column type 12 is java.sql.Types.VARCHAR, sized from the comment text's display
			// size.
			ColumnInfo[] columns = {new ColumnInfo(null, 0, "COMMENT", 12, 1,
				Expressions.getDisplaySize(node.detail, getConfig().conversionMode), 0, 0, connInfo.charset)};
			MemoryResultSet resultSet = new MemoryResultSet(columns, rows, connInfo.charset);
			resultSet.setStatement(stmt);
			return resultSet;
		}
		default:
			throw ConversionErrors.error("Inner error: an unsupported sql type: " + node.commandType + " for "
				+ command.getSql(), 40960);
		}
	}

	protected abstract int alterObject(boolean option, TableName target, ObjectArrayList definition,
		ObjectArrayList[] items) throws SQLException;

	protected abstract int createObject(boolean option, TableName target, InputStream source) throws SQLException;

	protected abstract int executeTableAction(boolean option, TableName target) throws SQLException;

	protected synchronized CatalogEntry loadCatalog(String catalog) throws SQLException {
		// Returns the view entry of a catalog; a null catalog shares the key of an empty name. The
		// entry is created once, fixing its viewFile. Each call rechecks the file. When the file
		// is gone, the file-backed views are forgotten. When its modification time is newer than
		// the last load, every CREATE VIEW in it is parsed again and indexed by full table name in
		// file order. In-memory views in viewFileList are never cleared here.
		String key = catalog == null ? "" : catalog;
		CatalogEntry entry = (CatalogEntry) viewCache.get(key);
		if (entry == null) {
			entry = new CatalogEntry();
			viewCache.put(key, entry);
			AbstractFile root = getCatalogRoot(catalog, getSchema());
			if (root.isFile()) {
				entry.viewFile = root.getFile(root.getBaseName(), viewFileName);
			}
			else {
				entry.viewFile = root.getFile(viewDirName, viewFileName);
			}
		}
		if (!entry.viewFile.exists()) {
			entry.viewNames.clear();
			entry.indexes.clear();
		}
		else if (entry.viewFile.isFile() && entry.lastModified < entry.viewFile.lastModified()) {
			entry.lastModified = entry.viewFile.lastModified();
			entry.viewNames.clear();
			entry.indexes.clear();
			String text = readTextFile(entry.viewFile);
			if (text.length() > 0) {
				ParseResult pr = parseSql(text);
				for (int i = 0; i < pr.statements.size(); i++) {
					SqlCommand st = (SqlCommand) pr.statements.getElement(i);
					if (st instanceof CreateViewCommand) {
						CreateViewCommand createView = (CreateViewCommand) st;
						String name = buildTableName(this, createView.target);
						// indexes maps each view name to its position in viewNames, so a later
						// drop can null that exact slot.
						entry.indexes.put(name, entry.viewNames.size());
						entry.viewNames.add(createView.sql);
					}
				}
			}
		}
		return entry;
	}

	protected final void listViews(int kind, ObjectArrayList results, String catalog, String myschema,
		String namePattern, String columnNamePattern) throws SQLException {
		// Scans the file-backed and in-memory views of a catalog, parsing each stored SQL text,
		// and adds rows by kind. Kind 71 gives getTables rows typed VIEW, only for texts that
		// parse with type 0. Kind 61 gives procedure rows carrying the parse type and the view
		// SQL. Kind 63 returns the first matching view as a ProcedureMetadata and stops, and kind
		// 62 appends that metadata's parameter rows. Texts that fail to parse are skipped.
		CatalogEntry entry = loadCatalog(catalog);
		if (entry != null) {
			ObjectArrayList items = new ObjectArrayList(entry.viewNames.size() + entry.viewFileList.size());
			items.addAll(entry.viewNames);
			items.addFrom(entry.viewFileList.values(), 0);
			for (int i = 0; i < items.size(); i++) {
				String sql = (String) items.getElement(i);
				try {
					ParseResult pr = parseSql(sql);
					if (kind == 71 && pr.type == 0) {
						for (int j = 0; j < pr.statements.size(); j++) {
							SqlCommand st = (SqlCommand) pr.statements.getElement(j);
							if (st instanceof CreateViewCommand) {
								String name = ((CreateViewCommand) st).target.getTableName();
								if (matchesPattern(name, namePattern)) {
									Object[] r = new Object[10];
									r[0] = catalog;
									r[1] = myschema;
									r[2] = name;
									r[3] = "VIEW";
									r[4] = name;
									r[5] = null;
									r[6] = null;
									r[7] = null;
									r[8] = null;
									r[9] = null;
									results.add(r);
								}
							}
						}
						continue;
					}
					if (kind == 61) {
						for (int j = 0; j < pr.statements.size(); j++) {
							SqlCommand st = (SqlCommand) pr.statements.getElement(j);
							if (st instanceof CreateViewCommand) {
								CreateViewCommand createView = (CreateViewCommand) st;
								String name = createView.target.getTableName();
								if (matchesPattern(name, namePattern)) {
									Object[] r = new Object[8];
									r[0] = catalog;
									r[1] = myschema;
									r[2] = name;
									r[3] = new Short((short) pr.type);
									r[4] = new Short((short) 0);
									r[5] = new Short((short) 1);
									r[6] = createView.sql;
									r[7] = new Short((short) 2);
									results.add(r);
								}
							}
						}
						continue;
					}
					if (kind != 63 && kind != 62) {
						continue;
					}
					for (int j = 0; j < pr.statements.size(); j++) {
						SqlCommand st = (SqlCommand) pr.statements.getElement(j);
						if (st instanceof CreateViewCommand) {
							CreateViewCommand createView = (CreateViewCommand) st;
							if (matchesPattern(createView.target.getTableName(), namePattern)) {
								String name = createView.target.getTableName();
								// The procedure body is the text from the first SELECT after the
								// view name: for CREATE VIEW v AS SELECT a FROM t, the body is
								// SELECT a FROM t.
								String rest = sql.substring(createView.sql.indexOf(name) + name.length());
								String body = rest.substring(rest.toUpperCase().indexOf("SELECT"));
								ProcedureMetadata procedure = new ProcedureMetadata(body, pr.type, true);
								if (kind == 63) {
									results.add(procedure);
									return;
								}
								procedure.addParameterRows(this, results, catalog, null, name, columnNamePattern);
							}
						}
					}
				}
				catch (SQLException ex) {
				}
			}
		}
	}

	protected void listColumnMetadata(int stmtType, ObjectArrayList results, String catalog,
												String myschema, String tableNamePattern,
												String columnNamePattern) throws SQLException {
		// Adds column rows for each matching view of parse type 0 by opening the view through
		// CachedTable and reading its columns as for a table. The opened view is always released,
		// and views that fail to parse or open are skipped silently.
		CatalogEntry entry = loadCatalog(catalog);
		if (entry != null) {
			ObjectArrayList items = new ObjectArrayList(entry.viewNames.size()+entry.viewFileList.size());
			items.addAll(entry.viewNames);
			items.addFrom(entry.viewFileList.values() , 0);
			for (int i = 0; i < items.size(); i++) {
				String sql = (String)items.getElement(i);
				try {
					ParseResult pr = parseSql(sql);
					if (pr.type == 0) {
						for (int j = 0; j < pr.statements.size(); j++) {
							SqlCommand st = (SqlCommand)pr.statements.getElement(j);
							if (st instanceof CreateViewCommand) {
								CreateViewCommand createView = (CreateViewCommand)st;
								if (matchesPattern(createView.target.getTableName() ,tableNamePattern)) {
									WrappedResultSet rb = CachedTable.openTable(this, createView.target, createView.sql);
									try {
										AbstractTableCursor.addColumnInfo(stmtType, results, rb, catalog, myschema,
																	  columnNamePattern);
									}
									finally {
										AbstractTableCursor.release(rb, getConfig().queryTimeout);
									}
								}
							}
						}
					}
				}
				catch (SQLException ex) {
				}
			}
		}
	}

	/**
	 * A new file-backed view is appended to the view file as one CRLF-terminated line in the
	 * connection charset and indexed in memory. A new in-memory view only goes into viewFileList,
	 * and fails when one already exists without REPLACE. Replacing a file view rewrites the whole
	 * file from viewNames, skipping dropped null slots. A file view that exists without REPLACE is
	 * an error.
	 */
	protected int createView(CreateViewCommand statement) throws SQLException {
		CatalogEntry entry = loadCatalog(getCatalog());
		String tableName = buildTableName(this, statement.target);
		int idx = entry.indexes.get(tableName);
		if (idx < 0) {
			if (statement.inMemory) {
				String existing = (String)entry.viewFileList.get(tableName);
				if (existing != null && !statement.replace) {
					throw ConversionErrors.error("Failed to create view "+tableName+" because there is a defined view.", 245760);
				}
				entry.viewFileList.put(tableName, statement.sql);
			}
			else {
				entry.indexes.put(tableName, entry.viewNames.size());
				entry.viewNames.add(statement.sql);
				ByteBuilder bb = new ByteBuilder(100);
				bb.write(CharsetCodec.encode(statement.sql, connInfo.charset));
				bb.appendByte((byte)'\r');
				bb.appendByte((byte)'\n');
				ConcurrentFile stream = FileFactory.open(entry.viewFile, 3, getOpenFlags(),
								getConfig());
				try {
					// Writing at the current length appends, leaving the earlier views untouched.
					stream.writeRange(stream.length(), bb.toBytes(bb.size()), 0, bb.size());
				}
				finally {
					stream.close();
				}
			}
		}
		else if (statement.replace) {
			if (statement.inMemory) {
				entry.viewFileList.put(tableName, statement.sql);
			}
			else {
				entry.viewNames.set(idx, statement.sql);
				ByteBuilder bb = new ByteBuilder(100);
				for (int i = 0; i < entry.viewNames.size(); i++) {
					String stmt = (String)entry.viewNames.getElement(i);
					if (stmt != null) {
						bb.write(CharsetCodec.encode(stmt, connInfo.charset));
						bb.appendByte((byte)'\r');
						bb.appendByte((byte)'\n');
					}
				}
				ConcurrentFile stream = FileFactory.open(entry.viewFile, 3, getOpenFlags(),
											 getConfig());
				try {
					// Truncating to the new size before writing from offset 0 removes the tail
					// left by a longer old text.
					stream.truncate(bb.size());
					stream.writeRange(0L, bb.toBytes(bb.size()), 0, bb.size());
				}
				finally {
					stream.close();
				}
			}
		}
		else {
            throw ConversionErrors.error("Failed to create view "+tableName+" because there is a defined view.", 245760);
		}
		return 1;
	}

	/**
	 * A file view is dropped by nulling its slot, so the other indexes stay valid. The file is
	 * then rewritten from the remaining texts, or deleted when none remain. A view not in the file
	 * is looked up among the in-memory views. A view missing everywhere is an error unless IF
	 * EXISTS was given, which returns 0.
	 */
	protected int dropView(DropView statement) throws SQLException {
		CatalogEntry entry = loadCatalog(getCatalog());
		String tableName = buildTableName(this, statement.target);
		int idx = entry.indexes.removeName(tableName);
		if (idx < 0) {
			if ((String) entry.viewFileList.remove(tableName) == null) {
				if (statement.ifExists != null) {
					return 0;
				}
				else {
					throw ConversionErrors.error("Failed to drop view "+tableName+" because it doesn't exist.", 212992);
				}
		    }
		}
		else {
			entry.viewNames.set(idx, null);
			ByteBuilder bb = new ByteBuilder(100);
			for (int i = 0; i < entry.viewNames.size(); i++) {
				String stmt = (String)entry.viewNames.getElement(i);
				if (stmt != null) {
					bb.write(CharsetCodec.encode(stmt, connInfo.charset));
					bb.appendByte((byte)'\r');
					bb.appendByte((byte)'\n');
				}
			}
			if (bb.size() == 0) {
				entry.viewFile.delete();
			}
			else {
				ConcurrentFile stream = FileFactory.open(entry.viewFile, 3, getOpenFlags(),
							 getConfig());
				try {
					stream.truncate(bb.size());
					stream.writeRange(0L, bb.toBytes(bb.size()), 0, bb.size());
				}
				finally {
					stream.close();
				}
			}
		}
		return 1;
	}

	/**
	 * A file-backed view is found before an in-memory view of the same name.
	 */
	protected String getViewSql(TableName tableName) throws SQLException {
		CatalogEntry entry = loadCatalog(getCatalog());
		String name = buildTableName(this, tableName);
		int idx = entry.indexes.get(name);
		if (idx < 0) {
			return (String)entry.viewFileList.get(name);
		}
		return (String)entry.viewNames.getElement(idx);
	}

	/**
	 * Views double as stored procedures: the first view matching the name becomes the procedure,
	 * and finding none is an error.
	 */
	protected ProcedureMetadata getProcedure(String catalog,
		String myschema, String name)
		throws SQLException {
		ObjectArrayList results = new ObjectArrayList();
		listViews(63, results, catalog,
					  myschema, name, null);
		if (results.size() > 0) {
			return (ProcedureMetadata)results.getElement(0);
		}
		else {
			throw ConversionErrors.error("Stored procedure " + name +
										 " doesn't exist.",
										 212992);
		}
	}

	/**
	 * Procedure rows come from listViews kind 61 and are sorted on columns 1 and 2.
	 */
	protected ObjectArrayList getProcedures(String catalog, String schema,
		String tableNamePattern) throws SQLException {
		schema = normalizeSchema(schema);

        String myschema ="dbo";
		ObjectArrayList result = new ObjectArrayList();
		if (matchesPattern(myschema ,schema)) {
			listProcedures(result, normalizeCatalog(catalog), myschema, stripQuotes(tableNamePattern));
		}
		return sortRows(result, new int[] {1, 2}, getEncoding());
	}

	protected void listProcedures(ObjectArrayList results, String catalog,
		String schema, String tableNamePattern) throws SQLException {
		listViews(61, results, catalog,
					  schema, tableNamePattern, null);
	}

	/**
	 * Parameter rows come from listViews kind 62 for the named view and are sorted on columns 1
	 * and 2.
	 */
	protected ObjectArrayList getProcedureParams(String catalog, String schema,
		String name, String paramName) throws SQLException {
		schema = normalizeSchema(schema);
        String myschema ="dbo";
		ObjectArrayList result = new ObjectArrayList();
		if (matchesPattern(myschema ,schema)) {
			listProcedureRows(result, normalizeCatalog(catalog), myschema, stripQuotes(name), stripQuotes(paramName));
		}
		return sortRows(result, new int[] {1, 2}, getEncoding());
	}

	/**
	 * Removes matching single or double quotes from both ends, repeatedly, so '"t"' becomes t.
	 * Strings of two characters or fewer are left as they are, so a bare pair of quotes stays.
	 */
	protected static final String stripQuotes(String str) {
		while (str != null && str.length() > 2 &&
			(str.charAt(0) == '\'' && str.charAt(str.length() - 1) == '\'' ||
			 str.charAt(0) == '\"' && str.charAt(str.length() - 1) == '\"')
			) {
			str = str.substring(1, str.length() - 1);
		}
		return str;
	}


	/**
	 * Strips quotes as stripQuotes does, then maps a name that TableName.isValidCatalog accepts,
	 * or a lone double quote, to dbo.
	 */
	protected static final String normalizeSchema(String str) {
		while (str != null && str.length() > 2 &&
			(str.charAt(0) == '\'' && str.charAt(str.length() - 1) == '\'' ||
			 str.charAt(0) == '\"' && str.charAt(str.length() - 1) == '\"')
			) {
			str = str.substring(1, str.length() - 1);
		}

		if (TableName.isValidCatalog(str) || "\"".equals(str)) {
			return "dbo";
		}
		return str;
	}

	/**
	 * Strips quotes as stripQuotes does, then maps a name that TableName.isValidName accepts, or a
	 * lone double quote, to _CURRENT_.
	 */
	protected static final String normalizeCatalog(String str) {
		while (str != null && str.length() > 2 &&
			(str.charAt(0) == '\'' && str.charAt(str.length() - 1) == '\'' ||
			 str.charAt(0) == '\"' && str.charAt(str.length() - 1) == '\"')
			) {
			str = str.substring(1, str.length() - 1);
		}

		if (TableName.isValidName(str) || "\"".equals(str)) {
			return "_CURRENT_";
		}
		return str;
	}

	protected void listProcedureRows(ObjectArrayList results, String catalog,
		String schema, String procedureName, String columnName) throws SQLException {
		listViews(62, results, catalog,
					  schema, procedureName, columnName);
	}

	protected abstract int dropObject(boolean option, TableName target) throws SQLException;

	protected abstract int executeTableOperation(boolean option, TableName target) throws SQLException;

	protected abstract int createObject(boolean option, TableName target, TableAlteration source) throws SQLException;

	protected abstract int createIndex(boolean ifNotExists, TableName table, String source, boolean temporary,
		IndexDef[] columns) throws SQLException;

	protected abstract int alterObject(boolean option, TableName target, String definition, ObjectArrayList items)
		throws SQLException;

	protected abstract int updateTable(TableName target, ObjectArrayList values) throws SQLException;

	/**
	 * Only names with a compressed-file suffix may be dropped. The file must resolve inside the
	 * root or be a CompressedFile. A missing file returns 0 with IF EXISTS and fails otherwise,
	 * and a directory is refused. Success deletes the file and returns 1.
	 */
	protected int dropDatabase(boolean ifExists, String name) throws SQLException {
		if (!AbstractFile.hasCompressedSuffix(name)) {
			throw ConversionErrors.error("Refuse to drop database " + name + " since it has not compressed file suffix.",
				249856);
		}
		String dbName = stripQuotes(name);
		if (dbName != null && dbName.length() > 0) {
			AbstractFile f = getConfig().rootDir.getChild(dbName);
			if (getConfig().rootDir.contains(f) || f instanceof CompressedFile) {
				if (!f.exists()) {
					if (ifExists) {
						return 0;
					}
					throw ConversionErrors.error("Failed to drop database " + f + " because it doesn't exist.", 249856);
				}
				if (f.isDirectory()) {
					throw ConversionErrors.error("Failed to drop database " + f
						+ " because it is a directory, not a file.", 249856);
				}
				f.delete();
				return 1;
			}
		}
		throw ConversionErrors.error("Failed to drop database " + dbName + " since it is an invalid database name.",
			249856);
	}

	/**
	 * Schema, catalog and database commands do nothing here and report 0 rows.
	 */
	protected int executeSchemaCommand(boolean option, String name) throws SQLException {
		return 0;
	}

	protected int executeCatalogCommand(boolean option, String name) throws SQLException {
		return 0;
	}

	protected int executeDatabaseCommand(boolean option, String name) throws SQLException {
		return 0;
	}

	/**
	 * Writes the given stream as a new compressed database file under the root, creating parent
	 * directories as needed. The suffix check runs on the name before its quotes are stripped. An
	 * existing file returns 0 with IF NOT EXISTS and fails otherwise.
	 */
	protected int createDatabase(boolean ifNotExists, String name, InputStream source) throws SQLException {
		if (!AbstractFile.hasCompressedSuffix(name)) {
			throw ConversionErrors.error("Refuse to create database " + name
				+ " since it has not compressed file suffix.", 249856);
		}
		String dbName = stripQuotes(name);
		if (dbName != null && dbName.length() > 0) {
			AbstractFile f = getConfig().rootDir.getChild(dbName);
			if (getConfig().rootDir.contains(f) || f instanceof CompressedFile) {
				if (f.exists()) {
					if (ifNotExists) {
						return 0;
					}
					throw ConversionErrors.error("Failed to create database " + dbName + " since it exists.", 249856);
				}
				if (source == null) {
					throw ConversionErrors.error("Can not create database " + dbName + " for null inputstream.", 393216);
				}
				try {
					AbstractFile parent = f.getParentFile();
					if (!parent.exists() && !parent.mkdirs()) {
						throw ConversionErrors.error("Failed to create directory " + parent, 393216);
					}
					ConcurrentFile stream = FileFactory.open(f, 1, getOpenFlags(), getConfig());
					try {
						stream.writeFrom(0L, source);
					}
					finally {
						stream.close();
					}
					return 1;
				}
				catch (Exception e) {
					throw ConversionErrors.error("Failed to create database " + dbName + ".", 249856);
				}
			}
		}
		throw ConversionErrors.error("Failed to create database " + dbName + " since it is an invalid database name.",
			249856);
	}

	/**
	 * A catalog is a directory under the root. _CURRENT_ and empty names are refused, an existing
	 * catalog returns 0 with IF NOT EXISTS, and a failed mkdirs is an error.
	 */
	protected int createCatalog(boolean ifNotExists, String name) throws SQLException {
		String catalog = stripQuotes(name);
		if (catalog != null && catalog.length() > 0 && !catalog.equalsIgnoreCase("_CURRENT_")) {
			AbstractFile dir = getConfig().rootDir.getChild(catalog);
			if (getConfig().rootDir.contains(dir)) {
				if (dir.exists()) {
					if (ifNotExists) {
						return 0;
					}
					throw ConversionErrors.error("Failed to create catalog " + catalog + " since it exists.", 249856);
				}
				if (dir.mkdirs()) {
					return 1;
				}
				throw ConversionErrors.error("Failed to create catalog " + catalog + ".", 249856);
			}
		}
		throw ConversionErrors.error("Failed to create catalog " + catalog + " since it is an invalid catalog name.",
			249856);
	}

	/**
	 * Reads the file line by line in the config charset and rejoins the non-empty lines with CRLF,
	 * so blank lines are dropped. A zero-length file gives an empty string without being opened.
	 * The length cast to int only sizes the buffer.
	 */
	protected String readTextFile(AbstractFile f) throws SQLException {
		int length = (int) f.length();
		if (length > 0) {
			ConcurrentFile stream = FileFactory.open(f, 6, getOpenFlags(), getConfig());
			StringBuffer buffer = new StringBuffer(length);
			int pos = 0;
			ByteBuilder line = new ByteBuilder(100);
			byte[] bs = new byte[512];
			int n;
			try {
				while ((n = stream.readLine(pos, line, bs)) > 0) {
					pos += n;
					String s = line.readString(getConfig().charset);
					line.reset();
					if (s != null && s.length() != 0) {
						buffer.append(s);
						buffer.append('\r');
						buffer.append('\n');
					}
				}
			}
			finally {
				stream.close();
			}
			return buffer.toString();
		}
		return "";
	}

	/**
	 * When tryFullName is set and the table name contains a dot after its first character, the
	 * name is first tried as an exact readable child; otherwise resolveTable's suffix search runs
	 * on the built name.
	 */
	protected static final AbstractFile resolveTableFile(AbstractConnection con, AbstractFile root, TableName info,
		String[] suffixes, boolean tryFullName) throws SQLException {
		String name = buildTableName(con, info);
		if (tryFullName && info.getTableName().indexOf('.') > 0) {
			AbstractFile f = root.getChild(name);
			if (f.canRead()) {
				return f;
			}
		}
		return resolveTable(root, name, suffixes);
	}

	/**
	 * Joins catalog, schema and table with '/'. The connection catalog is prefixed when
	 * AbstractFile.indexOfCatalog finds no catalog part. A table "orders" with schema "dbo" starts out
	 * as "dbo/orders".
	 */
	private static final String buildTableName(AbstractConnection con, TableName info) throws SQLException {
		StringBuffer buffer = new StringBuffer(64);
		if (info.getCatalogName() != null) {
			buffer.append(info.getCatalogName());
			buffer.append('/');
		}
		if (info.getSchemaName() != null) {
			buffer.append(info.getSchemaName());
			buffer.append('/');
		}
		buffer.append(info.getTableName());
		String name = buffer.toString();
		if (con.getCatalog() != null && AbstractFile.indexOfCatalog(name) == -1) {
			buffer.insert(0, '/');
			buffer.insert(0, con.getCatalog());
			name = buffer.toString();
		}
		return name;
	}

	/**
	 * Caches resolved table files by their built name. An entry whose file no longer exists is
	 * resolved again through locateTable. Past 300 entries the whole cache is cleared before the
	 * new one is added, so it never holds more than 301.
	 */
	protected AbstractFile getCachedTable(TableName info) throws SQLException {
		String key = buildTableName(this, info);
		AbstractFile result;
		synchronized (tableCache) {
			AbstractFile f = (AbstractFile) tableCache.get(key);
			if (f == null || !f.exists()) {
				f = locateTable(info);
				if (tableCache.size() > 300) {
					tableCache.clear();
				}
				tableCache.put(key, f);
			}
			result = f;
		}
		return result;
	}

	/**
	 * Resolves a table name to its file; getCachedTable calls it on a miss or when the cached file
	 * has gone.
	 */
	protected abstract AbstractFile locateTable(TableName info) throws SQLException;

	/**
	 * Accepts only 1 and 2, which in java.sql.ResultSet are HOLD_CURSORS_OVER_COMMIT and
	 * CLOSE_CURSORS_AT_COMMIT, and stores the value on the session as the default for new
	 * statements.
	 */
	public void setHoldability(int holdability) throws SQLException {
		if (holdability != 1 && holdability != 2) {
			throw ConversionErrors.error("Connection.setHoldability(int holdability) only accept ResultSet.HOLD_CURSORS_OVER_COMMIT",
				139299);
		}
		session.holdability = holdability;
	}

	public int getHoldability() throws SQLException {
		return session.holdability;
	}

	/**
	 * The caller receives a Savepoint that SavepointImpl.of builds from the session savepoint's id
	 * and name.
	 */
	public Savepoint setSavepoint() throws SQLException {
		synchronized (this) {
			SavepointImpl info = createSavepoint();
			return SavepointImpl.of(info.getId(), info.getName());
		}
	}

	public Savepoint setSavepoint(String name) throws SQLException {
		synchronized (this) {
			SavepointImpl info = createNamedSavepoint(name);
			return SavepointImpl.of(info.getId(), info.getName());
		}
	}

	/**
	 * Rolls back to the savepoint by its name, with the same autocommit rule and exception
	 * handling as rollbackTo.
	 */
	public void rollback(Savepoint savepoint) throws SQLException {
		if (savepoint == null)  {
            throw ConversionErrors.error("savepoint is null", 139299);
		}
		else {
			SQLException error = null;
			synchronized (this) {
				ensureOpen();
				if (session.autoCommit) {
                    throw ConversionErrors.error("connection is autocommit", 139299);
				}
				try {
					session.rollbackTo(savepoint.getSavepointName());
				}
				catch (SQLException se) {
					error = se;
				}
			}
			if (error != null) {
				throw error;
			}
		}
	}

	/**
	 * Releases by the savepoint's name through the session, under the same rules as releaseTo.
	 */
	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		if (savepoint == null) {
            throw ConversionErrors.error("savepoint is null", 139299);
		}
		else {
			SQLException error = null;
			synchronized (this) {
				ensureOpen();
				if (session.autoCommit) {
					throw ConversionErrors.error("connection is autocommit", 139299);
				}
				try {
					session.releaseSavepoint(savepoint.getSavepointName());
				}
				catch (SQLException se) {
					error = se;
				}
			}
			if (error != null) {
				throw error;
			}
		}
	}

	/**
	 * Only RETURN_GENERATED_KEYS asks for keys, passed on as Boolean.TRUE; any other value passes
	 * null.
	 */
	public PreparedStatement prepareStatement(String sql,
											  int autoGeneratedKeys) throws
		SQLException {
		return newPreparedStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
					 ResultSet.CONCUR_READ_ONLY,
					 session.holdability,
					(autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS)
					? Boolean.TRUE : null);
	}

	public PreparedStatement prepareStatement(String sql,
											  int[] columnIndexes) throws
		SQLException {
		return newPreparedStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
									ResultSet.CONCUR_READ_ONLY,
									session.holdability,
									columnIndexes);
	}

	public PreparedStatement prepareStatement(String sql,
											  String[] columnNames) throws
		SQLException {
		return newPreparedStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
									ResultSet.CONCUR_READ_ONLY,
									session.holdability,
									columnNames);

	}

	/**
	 * Accepts the three java.sql.ResultSet types and rejects any other value.
	 */
	private static int checkResultSetType(int type) throws SQLException {
		switch (type) {
		case ResultSet.TYPE_FORWARD_ONLY:
		case ResultSet.TYPE_SCROLL_INSENSITIVE:
		case ResultSet.TYPE_SCROLL_SENSITIVE:
			return type;
		}
        throw ConversionErrors.error("Invalid resultSet type: " + type, 139299);
	}

	/**
	 * Accepts read-only and updatable concurrency and rejects any other value.
	 */
	private static int checkResultSetConcurrency(int concurrency)
		throws SQLException {
		switch (concurrency) {
		case ResultSet.CONCUR_READ_ONLY:
		case ResultSet.CONCUR_UPDATABLE:
			return concurrency;
		}
        throw ConversionErrors.error("Invalid resultSet concurrency: " +
									 concurrency, 139299);
	}

	/**
	 * Resolves the database root of a connection config
	 *
	 * @param connInfo the connection config
	 * @throws SQLException
	 */
	public static void initConfig(ConnectionInfo connInfo) throws SQLException {
		// Passing null for zz makes a path that names a file an error, so only a directory can be
		// a root here.
		applyConfig(connInfo, null);
	}

	/**
	 * Sets connInfo.rootDir from connInfo.path, and a directory is used as it stands. A file needs
	 * zz: null rejects it, and a String[] of suffixes accepts it only with one of them, keeping
	 * the file as the root. Any other array receives the file's suffix in slot 0, and the root
	 * becomes the file's parent directory. A local path that is neither file nor directory is an
	 * error, while a non-local one is kept as given.
	 */
	public static void applyConfig(ConnectionInfo connInfo, Object zz) throws SQLException {
		String fileName = connInfo.path;
		if (fileName != null && fileName.length() > 0) {
			AbstractFile rootDir = FileFactory.resolvePath(fileName, connInfo);

			if (!rootDir.isDirectory()) {
				if (rootDir.isFile()) {
					if (zz == null) {
                        throw ConversionErrors.error(fileName + " isn't a database directory path!", 188416);
					}
					if (zz instanceof String[]) {
						if (rootDir.getSuffix() == null ||
							ArrayUtil.indexOf((String[]) zz,
											  rootDir.getSuffix()) < 0) {
                            throw ConversionErrors.error(fileName + " isn't a database file with correct suffix!", 188416);
						}
					}
					else {
						((Object[]) zz)[0] = rootDir.getSuffix();
						rootDir = rootDir.getParentFile();
					}
				}
				else if (rootDir.isLocal() && !rootDir.isDirectory()) {
                    throw ConversionErrors.error(fileName +
						" doesn't exist or can't be accessed. If you're using mapped drives to access database files, you may need to check the security permissions.",
						188416);
				}
			}
			connInfo.rootDir = rootDir;
		}
		else {
			// An empty path gives a LocalFile with no path: the working directory.
			connInfo.rootDir = new LocalFile(null, connInfo);
		}
	}

	/**
	 * Null, empty or % matches everything; anything else is a case-insensitive LIKE match through
	 * LikeMatcher, so ord% matches ORDERS.
	 */
	protected static boolean matchesPattern(String tableName, String pattern) {
		if (pattern == null || pattern.length() == 0 || (pattern.length() == 1 && pattern.charAt(0) == '%')) {
			return true;
		}
		return LikeMatcher.matches(tableName.toLowerCase(), pattern.toLowerCase());
	}

	/**
	 * The parser is shared, so parsing and reading its result happen under its lock. Errors with
	 * code 172032 are rewrapped with the SQL text and the cause, and other SQLExceptions pass
	 * through unchanged. Any other Exception or Error also becomes a parse error.
	 */
	protected ParseResult parseSql(String sql) throws SQLException {
		try {
			synchronized (parser) {
				parser.parse(sql);
				return (ParseResult)parser.result().value;
			}
		}
		catch (SQLException sex) {
			if (sex.getErrorCode () == 172032) {
	     		throw ConversionErrors.
					error("Can't parse " + sql + "!", sex, 270337);
			}
			else {
				throw sex;
			}
		}
		catch (Exception exception) {
			throw ConversionErrors.error("Can't parse "+sql+"!", 270337);
		}
		catch (Error error) {
			throw ConversionErrors.error("Can't parse "+sql+"!", error, 270337);
		}
	}

    /**
     * Only checks that the connection is still open; the timeout argument is not used.
     */
    public boolean isValid(int timeout) throws SQLException {
        try {
            ensureOpen();
            return true;
        }
        catch (Exception sex) {
            return false;
        }
    }

    /**
     * Rows come from buildClientInfoRows and are sorted on columns 0, 1, 2 and 5.
     */
    protected ObjectArrayList getColumnPrivileges(
        String catalog, String schema, String table) throws SQLException {
        schema = normalizeSchema(schema);
        catalog = normalizeCatalog(catalog);
        table = stripQuotes(table);
        return sortRows(
            buildClientInfoRows(this, catalog, schema, table, getEncoding()),
            new int[] {0, 1, 2, 5},
            getEncoding());
  }

    /**
     * Builds at most two fixed 6-slot rows, DATABASE and USER, each kept only when it matches the
     * table pattern; slot 1 is always null.
     */
    private static final ObjectArrayList buildClientInfoRows(
        AbstractConnection con, String catalog, String schema, String table, String encoding)
        throws SQLException {
        ObjectArrayList results = new ObjectArrayList(40);
        Object[] r;
        String[] names = null;
        String tableName;
        /////DATABASE
        tableName = "DATABASE";
        if (matchesPattern(tableName ,table)) {
            r = new Object[6];
            r[0] = catalog;
            r[1] = names;
            r[2] = tableName;
            r[3] = "the name of the database of this connection";
            r[4] = new Short( (short) 1);
            r[5] = r[2];
            results.add(r);
        }
        /////USER
        tableName = "USER";
        if (matchesPattern(tableName ,table)) {
            r = new Object[6];
            r[0] = catalog;
            r[1] = names;
            r[2] = tableName;
            r[3] = "the user name of this connection";
            r[4] = new Short( (short) 1);
            r[5] = r[2];
            results.add(r);
        }
        return results;
    }

    /**
     * Like getColumnPrivileges but with a column pattern, sorted on columns 0, 1, 2 and 16.
     */
    protected ObjectArrayList getClientInfo(String catalog, String schema,
        String table, String column) throws SQLException {
        schema = normalizeSchema(schema);
        catalog = normalizeCatalog(catalog);
        table = stripQuotes(table);
        column = stripQuotes(column);

        return sortRows(
            buildClientInfoRowsFull(this, catalog, schema, table, column),
            new int[] {0, 1, 2, 16},
            getEncoding());
    }

    /**
     * Builds the same two rows in a 17-slot layout; slots 5 and 7 hold 12, the
     * java.sql.Types.VARCHAR code, with size 128. The column pattern is not consulted.
     */
    private static final ObjectArrayList buildClientInfoRowsFull(
        AbstractConnection con, String catalog, String schema, String table, String column)
        throws SQLException {
        ObjectArrayList results = new ObjectArrayList(40);
        Object[] r;
        String[] names = null;
        String tableName;
        /////DATABASE
        tableName = "DATABASE";
        if (matchesPattern(tableName ,table)) {
            r = new Object[17];
            r[0] = catalog;
            r[1] = names;
            r[2] = tableName;
            r[3] = "?";
            r[4] = new Short( (short) 4);
            r[5] = new Integer(12);
            r[6] = "VARCHAR";
            r[7] = new Integer(12);
            r[8] = new Integer(128);
            r[9] = null;
            r[10] = null;
            r[11] = new Short( (short) 1);
            r[12] = "the name of the database of this connection";
            r[13] = new Integer(128);
            r[14] = Constants.INTEGER_ZERO;
            r[15] = "YES";
            r[16] = r[2];
            results.add(r);
        }
       /////USER
        tableName = "USER";
        if (matchesPattern(tableName ,table)) {
            r = new Object[17];
            r[0] = catalog;
            r[1] = names;
            r[2] = tableName;
            r[3] = "?";
            r[4] = new Short( (short) 4);
            r[5] = new Integer(12);
            r[6] = "VARCHAR";
            r[7] = new Integer(12);
            r[8] = new Integer(128);
            r[9] = null;
            r[10] = null;
            r[11] = new Short( (short) 1);
            r[12] = "the user name of this connection";
            r[13] = new Integer(128);
            r[14] = Constants.INTEGER_ZERO;
            r[15] = "YES";
            r[16] = r[2];
            results.add(r);
        }
        return results;
    }

	/**
	 * Only runs when search suffixes are set and the schema matches dbo. It gives one row per
	 * catalog handle, with slot 1 the catalog's name and slots 2 and 3 taken from
	 * getTableNameParts, which a subclass supplies.
	 */
	protected ObjectArrayList getUdts(String catalog, String schema,
			String typeNamePattern) throws SQLException {
		schema = normalizeSchema(schema);
		String myschema ="dbo";
		ObjectArrayList result = new ObjectArrayList();
		if (getSearchSuffixes() != null && matchesPattern(myschema ,schema)) {
			catalog = normalizeCatalog(catalog);
			ObjectArrayList collected = new ObjectArrayList();
			ObjectArrayList parts = new ObjectArrayList();
			collectTableNames(collected, parts, catalog, myschema);
			for (int i = 0; i < collected.size(); i++) {
				Object[] r = new Object[5];
				r[0] = catalog;
				r[1] = parts.getElement(i);
				String[] s = getTableNameParts(1, collected.getElement(i));
				r[2] = s[0];
				r[3] = s[1];
				// r[4] is null
				result.add(r);
			}
		}
		return sortRows(result, new int[] {0, 1}, getEncoding());

	}

	/**
	 * Chooses where the catalog walk starts. A concrete catalog, one that is not _CURRENT_ and has
	 * no % or _ wildcard, used with no search suffixes, starts inside that catalog's directory
	 * with its name as prefix and _CURRENT_ as the pattern. Any other request starts at the root
	 * with no prefix and the catalog as the pattern. Nothing is collected when the starting point
	 * does not exist.
	 */
	protected void collectTableNames( ObjectArrayList collected, ObjectArrayList parts, String catalog,
		String myschema) throws SQLException {
		AbstractFile root;
		String name;
		if (catalog != null && !catalog.equalsIgnoreCase("_CURRENT_") &&
			getSearchSuffixes() == null && catalog.indexOf('%') < 0 && catalog.indexOf('_') < 0) {
			root = getCatalogRoot(catalog, myschema);
			name = catalog;
			catalog = "_CURRENT_";
		}
		else {
			root = getCatalogRoot(null, myschema);
			name = null;
		}
		if (root.exists()) {
			collectTableHandles(this, collected, parts, name, root, catalog);
		}

	}

   /**
    * Splits a catalog handle into two name parts for getUdts; the base version returns null.
    */
   protected String[] getTableNameParts(int stmtType, Object handle) throws
		SQLException {
		return null;
	}

    /**
     * Stored exactly as given; openTable compares it with the system schema names ignoring case.
     */
    public void setSchema(String schema) throws SQLException {
        this.schema = schema;
    }

    public String getSchema() throws SQLException {
         return schema;
    }

    /**
     * Network timeouts are not supported, and both the setter and the getter throw
     * SQLFeatureNotSupportedException.
     */
    public void setNetworkTimeout(Executor executor, int milliseconds)
		throws SQLException {
          throw new SQLFeatureNotSupportedException("HXTT driver does not support this method.",
              ConversionErrors.sqlState(40960), 40960);
    }

    public int getNetworkTimeout() throws SQLException {
          throw new SQLFeatureNotSupportedException("HXTT driver does not support this method.",
              ConversionErrors.sqlState(40960), 40960);
    }

    /**
     * Closes on the calling thread; the executor is not used.
     */
    public void abort(Executor executor) throws SQLException {
          close();
    }

    /** An empty large object, its text or bytes in the connection's charset. */
    public java.sql.Clob createClob() throws SQLException {
        return com.valsalia.sql.common.LobConversions.toClob("", getEncoding());
    }

    public java.sql.Blob createBlob() throws SQLException {
        return com.valsalia.sql.common.LobConversions.toBlob(new byte[0], getEncoding());
    }

    public java.sql.NClob createNClob() throws SQLException {
        return com.valsalia.sql.common.LobConversions.toNClob("", getEncoding());
    }

    /**
     * SQLXML, ARRAY and STRUCT values are not supported and always throw
     * SQLFeatureNotSupportedException.
     */
    public java.sql.SQLXML createSQLXML() throws SQLException {
        throw new SQLFeatureNotSupportedException("This driver does not support SQLXML values.",
            ConversionErrors.sqlState(40960), 40960);
    }

    public java.sql.Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw new SQLFeatureNotSupportedException("This driver does not support ARRAY values.",
            ConversionErrors.sqlState(40960), 40960);
    }

    public java.sql.Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw new SQLFeatureNotSupportedException("This driver does not support STRUCT values.",
            ConversionErrors.sqlState(40960), 40960);
    }

    /**
     * Unwraps only to a type this connection itself is an instance of.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        throw ConversionErrors.newException("Not a wrapper for " + iface.getName() + ".", 40960);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }

    /** The client info properties set on this connection. */
    private final Properties clientInfo = new Properties();

    /**
     * A null value removes the property, since Properties rejects null values.
     */
    public void setClientInfo(String name, String value) throws java.sql.SQLClientInfoException {
        if (value == null)
            clientInfo.remove(name);
        else
            clientInfo.setProperty(name, value);
    }

    /**
     * Replaces every property, and a null argument simply clears them all.
     */
    public void setClientInfo(Properties properties) throws java.sql.SQLClientInfoException {
        clientInfo.clear();
        if (properties != null)
            clientInfo.putAll(properties);
    }

    public String getClientInfo(String name) throws SQLException {
        return clientInfo.getProperty(name);
    }

    /**
     * Returns a copy, so changes the caller makes do not reach the connection.
     */
    public Properties getClientInfo() throws SQLException {
        return (Properties) clientInfo.clone();
    }

    /**
     * Reports _rowid_ as a pseudo column for every table that getTables lists, with type 4,
     * java.sql.Types.INTEGER, size 4, no decimals and radix 10. Each table row's catalog, schema
     * and name are copied across, and the result is sorted on its first four columns.
     */
    protected ObjectArrayList getPseudoColumns(String pcatalog, String pschemaPattern, String ptableNamePattern,
            String pcolumnNamePattern) throws SQLException {
        String schema = normalizeSchema(pschemaPattern);
        ObjectArrayList tables = getTables(normalizeCatalog(pcatalog), schema , stripQuotes(ptableNamePattern), null);
        ObjectArrayList result = new ObjectArrayList();

        for (int t = 0; t < tables.size(); t++) {
            Object[] tableRow = (Object[])tables.getElement(t);
            Object[] r = new Object[12];
            r[0] = tableRow[0]; // TABLE_CAT
            r[1] = tableRow[1]; // TABLE_SCHEM
            r[2] = tableRow[2]; // TABLE_NAME
            r[3] = "_rowid_";
            r[4] = ValueConverter.boxInt(4);
            r[5] = ValueConverter.boxInt(4);
            r[6] = ValueConverter.boxInt(0);
            r[7] = ValueConverter.boxInt(10);
            // r[8] is null
            r[9] = "pseudo column";
            r[10] = ValueConverter.boxInt(254);
            r[11] = "YES";
            result.add(r);
        }

        return sortRows(result, new int[] {0, 1, 2, 3}, getEncoding());
    }

    public static int getJdbcVersion() {
        return 3;
    }

    /**
     * Maps the internal type codes 3, 4 and 6 to INTEGER, and every other code, 1 included, to
     * VARCHAR.
     */
    public static int mapColumnType(int type) {
        switch (type) {
        case 1:
            return Types.VARCHAR;
        case 3:
        case 4:
        case 6:
            return Types.INTEGER;
        default:
            return Types.VARCHAR;
        }
    }

    // JDBC 4.3
    public void beginRequest() throws SQLException {
        // Starting a request resets the connection exactly as ending one does.
        endRequest();
    }

    /**
     * Resets without closing. Cached commands are released, uncommitted work is rolled back, every
     * registered statement is closed and removed, and warnings are cleared, while the connection
     * and session stay open. Statement errors are chained in the same way as in close.
     */
    public void endRequest() throws SQLException {
        synchronized (this) {
            if (closed) {
                return;
            }
            cancelAllPending();

            SQLException error = null;

            try {
                session.rollback();
            } catch (SQLException e) {
                error = e;
            }

            try {

                synchronized (statements) {
                    for (int j = statements.size() - 1; j >= 0;
                         j = statements.size() - 1) {
                        Statement q;
                        if (connInfo.strongRefs)
                            q = (Statement) statements.getElement(j);
                        else q = (Statement) ( (WeakReference)
                                              statements.getElement(j)).get();
                        statements.deleteAt(j);
                        if (q != null) {
                            try {
                                q.close();
                            } catch (SQLException sex) {
                                sex.setNextException(error);
                                error = sex;
                            }
                        }
                    }
                }
            } finally {
                clearWarnings();
            }
        }
    }

    /**
     * Sharding is not supported; every sharding method throws SQLFeatureNotSupportedException.
     */
    public boolean setShardingKeyIfValid(
        ShardingKey shardingKey, ShardingKey superShardingKey, int timeout)
        throws SQLException {
        throw new SQLFeatureNotSupportedException(
            "setShardingKeyIfValid not implemented");
    }

    public boolean setShardingKeyIfValid(ShardingKey shardingKey, int timeout)
        throws SQLException {
        throw new SQLFeatureNotSupportedException(
            "setShardingKeyIfValid not implemented");
    }

    public void setShardingKey(ShardingKey shardingKey,
                               ShardingKey superShardingKey)
        throws SQLException {
        throw new SQLFeatureNotSupportedException(
            "setShardingKey not implemented");
    }

    public void setShardingKey(ShardingKey shardingKey) throws SQLException {
        throw new SQLFeatureNotSupportedException(
            "setShardingKey not implemented");
    }

}
