/*
 * Implements the JDBC connection behaviour shared by file-based drivers. Table opening, catalog
 * lookup, metadata rows and schema changes are left to subclasses through abstract methods.
 * Statements created here go into one list, held directly or through weak references depending on
 * config.strongRefs; commit walks it to close non-holdable statements and close walks it to close
 * them all. The main path is executeBatch: it walks a parsed QueryPlan node by node,
 * getResultHandle builds each node's handle lazily, and the node type picks the action whose
 * result is appended to the caller's list. Transaction state lives on the TransactionManager in
 * session, and getTable reads its isolation mode to decide whether a table handle is kept and
 * reused within a transaction.
 */
package com.valsalia.sql;

import com.valsalia.global.ParamMap;

import com.valsalia.util.StringUtil;
import com.valsalia.storage.DriverConfig;
import com.valsalia.storage.FilePath;
import com.valsalia.storage.LocalFile;
import com.valsalia.storage.MemoryFile;
import com.valsalia.storage.UrlFile;
import com.valsalia.expr.RowBuffer;
import com.valsalia.expr.ValueOps;
import com.valsalia.global.ArrayUtils;
import com.valsalia.global.Charsets;
import com.valsalia.global.ObjectCache;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.CachedResultSet;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.ConfiguredBase;
import com.valsalia.sql.common.QualifiedName;
import com.valsalia.sql.common.ResultHandler;
import com.valsalia.sql.common.SqlTypes;
import com.valsalia.sql.common.ValueCodec;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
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

public abstract class SqlConnection extends ConfiguredBase implements Connection {

    /**
     * Static, so one array is shared by every connection in the JVM, and it is indexed by
     * config.driverType. When flagE is set, executeBatch raises the matching counter on each
     * insert, query and update node and throws limitedFunction once the counter passes that
     * operation's threshold. Nothing in this class resets it.
     */
    private static int[] limitCounters = new int[SQLState.Driver_Infos.length];
    /**
     * Transaction state for this connection: auto-commit, isolation mode, holdability, the
     * read-only flag (kept in its closed field), savepoints and the table handles kept open within
     * a transaction.
     */
    protected TransactionManager session;
    /**
     * One parser per connection. parseStatement locks on it, so statements from the same
     * connection are parsed one at a time.
     */
    private QueryRunner sqlParser;
    /**
     * Set only by close and never cleared. checkOpen turns it into an error for most public calls.
     */
    private boolean closed = false;
    /**
     * Built lazily by getMetaData and dropped by close, so a later call on a closed connection
     * fails in checkOpen instead of reusing it.
     */
    private transient DatabaseMetaData metaData = null;
    /**
     * Head of the warning chain. addWarning appends to it and clearWarnings drops it, both under
     * warningLock rather than the connection lock.
     */
    private SQLWarning warnings = null;
    private Object warningLock = new Object();
    private Map typeMap = null;
    /**
     * Row limit handed to every StatementUtils and ValueOps call in executeBatch and
     * getResultHandle. It starts at 0.
     */
    protected int maxRows = 0;
    /**
     * Each entry is a Statement when config.strongRefs is true and a WeakReference to one
     * otherwise. Every reader casts by the same flag, so the flag must not change while statements
     * are registered.
     */
    private ObjectList statements = new ObjectList(100);
    /**
     * One-slot in/out holder for executeInsert. It carries the generated-keys request in and may
     * hold a ResultSet on return. It is used only inside executeBatch, which runs under the
     * connection lock.
     */
    private Object[] resultHolder = new Object[1];
    /**
     * Maps the slash-joined qualified name built by buildQualifiedName to its opened FilePath.
     * getCachedCatalog keeps it to about 300 entries.
     */
    private ObjectCache catalogCache = new ObjectCache();

    protected DriverConfig getConnInfo() {
        return (DriverConfig) this.config;
    }

    @Override
    public String toString() {
        // config is nulled by finalize, so a string requested afterwards comes back as "" instead
        // of failing.
        try {
            return config.url;
        } catch (NullPointerException e) {
            return "";
        }
    }

    /**
     * Groups the table handles in children by the session each belongs to, appending to the
     * caller's vector so it may already hold entries from other connections. One SessionEntry
     * exists per session, and each handle is added to its session's cursor list.
     */
    public void collectAll(Vector cursors) {
        synchronized (children) {
            for (int i = 0; i < children.size(); i++) {
                TableHandle tc = (TableHandle) children.elementAt(i);
                // Null slots in children are skipped.
                if (tc == null) {
                    continue;
                }
                AbstractTableStatement ts;
                try {
                    ts = tc.requireSession();
                } catch (SQLException ex) {
                    // A handle whose session cannot be obtained is left out without failing the
                    // whole walk.
                    continue;
                }
                SessionEntry se = null;
                // The scan has no break, so if several entries held the same session the last one
                // would win. Entries are only created when none match, so normally there is at
                // most one.
                for (int j = 0; j < cursors.size(); j++) {
                    SessionEntry se1 = (SessionEntry) cursors.elementAt(j);
                    if (ts == se1.session) {
                        se = se1;
                    }
                }
                if (se == null) {
                    se = new SessionEntry(ts);
                    cursors.addElement(se);
                }
                se.cursors.addElement(tc);
            }
        }
    }

    /**
     * Opens the table through getTable and insists on a BaseRow, the only kind that can be updated
     * here.
     */
    public BaseRow getUpdatableTable(int parentStatementId, QualifiedName schema,
                                     int holdability, int fetchSize,
                                     boolean aliased) throws SQLException {
        AbstractRowSet table = getTable(parentStatementId, schema, holdability, fetchSize,
                aliased);
        if (table instanceof BaseRow) {
            return (BaseRow) table;
        } else { // throw a SQLException directly
            // The read-only table is closed before the error is thrown, so the caller never has to
            // release a handle it did not get.
            StatementUtils.closeTable(table, -1);
            throw SQLState.SQLException("Got an readonly table but wish to get an updatable table " + schema.getName(),
                    147456);
        }
    }

    /**
     * Opens a row set for one table. Outside a transaction it is opened fresh each time; inside
     * one, a handle already kept by the session is reused. parentStatementId decides whether a
     * newly opened table is kept: 61, 63 and 64 always are, and 62 only under SERIALIZABLE. These
     * are the same codes getResultHandle maps to insert, select, update and delete preparation.
     */
    protected AbstractRowSet getTable(int parentStatementId, QualifiedName schema,
                                      int holdability, int fetchSize,
                                      boolean aliased) throws SQLException {
        // A connection to a host (a positive port) forces row-by-row fetching.
        if (this.getPort() > 0) {
            fetchSize = 1;
        }
        // The catalog is resolved, and cached, before the isolation check, so both branches open
        // against the same FilePath.
        FilePath catalog = getCachedCatalog(schema);
        AbstractRowSet table = null;
        TableHandle tc;
        // TRANSACTION_NONE: nothing is tracked by the session, and each call opens and reports a
        // new table.
        if (session.isolationMode == Connection.TRANSACTION_NONE) {
            table = openTable(this.session, catalog, schema, holdability, fetchSize, aliased);
            if (table instanceof BaseRow) {
                BaseRow qt = (BaseRow) table;
                // Reports the newly opened table through handleEvent with code 300. Row sets that
                // are not BaseRow are not reported.
                handleEvent(300, qt.table);
            }
        } else {
            // Looks for a handle this transaction already holds for the same schema and catalog.
            tc = session.findStatement(schema, catalog);
            if (tc == null) {
                table = openTable(this.session, catalog, schema, holdability, fetchSize, aliased);
                if (table instanceof BaseRow) {
                    BaseRow qt = (BaseRow) table;
                    handleEvent(300, qt.table);
                    // A select (62) under SERIALIZABLE breaks out and is kept like the other three
                    // codes. Under any other isolation it falls through to default and is returned
                    // without being kept. Every other code is also returned without being kept.
                    switch (parentStatementId) {
                        case 61:
                        case 63:
                        case 64:
                            break;
                        case 62:
                            if (session.isolationMode == Connection.TRANSACTION_SERIALIZABLE) {
                                break;
                            }
                        default:
                            return table;
                    }
                    // keep the table handle open within the transaction
                    qt.table.incrementOpenCount();
                    // Raising the open count gives the session its own hold on the table, and
                    // registering it lets findStatement return it to later calls in the same
                    // transaction.
                    session.addStatement(qt.table);
                }
            } else {
                // Reuses the kept handle, opening a new row view under the schema's alias.
                table = openRowFromHandle(tc, schema.getAlias(), holdability, fetchSize, aliased);
            }
        }
        return table;
    }

    public static ResultCursor createCursorTable(TransactionManager session, String currentObject,
                                                 QualifiedName schema, int holdability, DriverConfig info) {
        // A null session counts as TRANSACTION_NONE. READ_UNCOMMITTED also takes the default
        // branch, so only READ_COMMITTED and the two stricter levels get their own cursor classes.
        switch (session == null ? Connection.TRANSACTION_NONE : session.isolationMode) {
            case Connection.TRANSACTION_READ_COMMITTED:
                return new TableCursor(session, currentObject, schema, holdability, info);
            case Connection.TRANSACTION_REPEATABLE_READ:
            case Connection.TRANSACTION_SERIALIZABLE:
                return new RepeatableReadCursor(session, currentObject, schema, holdability, info);
            default:
                return new ResultCursor(session, currentObject, schema, holdability, info);
        }
    }

    public static TableQuery createTableHandle(TransactionManager session, String currentObject,
                                               QualifiedName schema, int holdability,
                                               DriverConfig info) {
        // Same isolation-based choice as createCursorTable, here picking the table query class. A
        // null session again counts as no transaction.
        switch (session == null ? Connection.TRANSACTION_NONE : session.isolationMode) {
            case Connection.TRANSACTION_READ_COMMITTED:
                return new CursorRecordSet(session, currentObject, schema, holdability, info);
            case Connection.TRANSACTION_REPEATABLE_READ:
            case Connection.TRANSACTION_SERIALIZABLE:
                return new PendingRequest(session, currentObject, schema, holdability, info);
            default:
                return new TableQuery(session, currentObject, schema, holdability, info);
        }
    }

    public static TableResultSet createTableReader(TransactionManager session, String currentObject,
                                                   QualifiedName schema, int holdability, DriverConfig info) {
        // Same isolation-based choice, here for the table reader class. REPEATABLE_READ and
        // SERIALIZABLE share one class.
        switch (session == null ? Connection.TRANSACTION_NONE : session.isolationMode) {
            case Connection.TRANSACTION_READ_COMMITTED:
                return new CachedTableData(session, currentObject, schema, holdability, info);
            case Connection.TRANSACTION_REPEATABLE_READ:
            case Connection.TRANSACTION_SERIALIZABLE:
                return new Waiter(session, currentObject, schema, holdability, info);
            default:
                return new TableResultSet(session, currentObject, schema, holdability, info);
        }
    }

    /**
     * session may be null. fillTableInfo and getTableIndexInfo pass null to open a table for
     * metadata outside any transaction.
     */
    protected abstract AbstractRowSet openTable(TransactionManager session, FilePath path,
                                                QualifiedName schema, int holdability,
                                                int fetchSize, boolean aliased) throws SQLException;

    protected abstract BaseRow openRowFromHandle(TableHandle tc, String alias, int holdability,
                                                 int fetchSize, boolean aliased) throws SQLException;

    /**
     * Returns the most recently registered BaseStatement with the given id, or null. Weak entries
     * whose statement has been collected give null, fail the instanceof test and are skipped.
     */
    public BaseStatement findStatement(int parentStatementId) {
        synchronized (statements) {
            for (int i = statements.size() - 1; i >= 0; i--) {
                Statement stmt;
                if (config.strongRefs) { // strong reference to Statement
                    stmt = (Statement) statements.get(i);
                } else { // weak reference to Statement
                    stmt = (Statement) ((WeakReference) statements.get(i)).get();
                }
                if (stmt instanceof BaseStatement && ((BaseStatement) stmt).getStatementId() == parentStatementId) {
                    return (BaseStatement) stmt;
                }
            }
            return null;
        }
    }

    protected SqlConnection(DriverConfig connInfo, Properties connProps,
                            ResultHandler handler) throws SQLException {
        super(connInfo, connProps, handler);
        // Only when statements are held strongly and bufferSize is exactly 4096, networkTimeout
        // and delayedCloseMillis are raised to at least 30000. Larger values are kept as they are.
        if (connInfo.strongRefs && connInfo.bufferSize == 4096) {
            if (connInfo.networkTimeout < 30000) {
                connInfo.networkTimeout = 30000;
            }
            if (connInfo.delayedCloseMillis < 30000) {
                connInfo.delayedCloseMillis = 30000;
            }
        }
        sqlParser = new QueryRunner();
        // The parser is given the starting catalog name, which is kept in the config's encoding
        // field.
        sqlParser.tableName = connInfo.encoding;
    }

    public java.sql.CallableStatement prepareCall(String sql) throws SQLException {
        // Defaults to a forward-only, read-only statement. Holdability is taken from the session
        // by the next overload.
        return prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    public java.sql.CallableStatement prepareCall(String sql, int resultSetType,
                                                  int resultSetConcurrency) throws SQLException {
        return prepareCall(sql, resultSetType, resultSetConcurrency, session.holdability);
    }

    public java.sql.CallableStatement prepareCall(String sql, int resultSetType,
                                                  int resultSetConcurrency,
                                                  int resultSetHoldability) throws SQLException {
        // Checked before the statement is built, so nothing is registered on a closed connection.
        checkOpen();
        CallableStatementImpl stmt = new CallableStatementImpl(this, sql,
                resultSetType, resultSetConcurrency, resultSetHoldability);
        // Registration makes commit and close reach the statement later.
        registerStatement(stmt);
        return stmt;
    }

    protected ProcedureStub getProcedureStub(String catalog, String schema, String procName) throws SQLException {
        // Always throws, for every catalog, schema and name.
        throw SQLState.SQLException("Stored procedure hasn't been supported.", 40960);
    }

    public String nativeSQL(String sql) throws SQLException {
        // SQL is passed through unchanged, with no escape translation.
        return sql;
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        // Holding the connection lock keeps the commit and the flag change together, so no
        // statement runs between them.
        synchronized (this) {
            checkOpen();
            if (session.autoCommit != autoCommit) {
                // Work pending under the old mode is committed before the mode changes, which
                // matches JDBC's rule for switching auto-commit.
                commit();
                session.autoCommit = autoCommit; // Set autocommit
                // TRANSACTION_NONE forces auto-commit back on in setIsolationLevel, so turning
                // auto-commit off first moves the level to READ_UNCOMMITTED. Otherwise the two
                // settings would disagree.
                if (!autoCommit && session.isolationMode == Connection.TRANSACTION_NONE) {
                    setIsolationLevel(Connection.TRANSACTION_READ_UNCOMMITTED);
                }
            }
        }
    }

    public boolean getAutoCommit() throws SQLException {
        synchronized (this) {
            checkOpen();
            return session.autoCommit;
        }
    }

    public void commit() throws SQLException {
        // Errors from the session and from closing statements are collected into one chain and
        // thrown at the end, so every statement is still visited when the session commit fails.
        SQLException ex = null;
        synchronized (this) {
            checkOpen();
            try {
                session.commit();
            } catch (SQLException e) {
                ex = e;
            }
        }
        // The statement list is walked after the connection lock is released, under the list's own
        // lock.
        synchronized (statements) {
            for (int i = statements.size() - 1; i >= 0; i--) {
                BaseStatement stmt;
                if (config.strongRefs) { // strong reference to Statement
                    stmt = (BaseStatement) statements.get(i);
                } else { // weak reference to Statement
                    stmt = (BaseStatement) ((WeakReference) statements.get(i)).get();
                }
                if (stmt != null) {
                    try {
                        // Only statements whose result sets are not held over commit are closed.
                        // Each new error gets the earlier chain as its next exception, so the
                        // newest comes first.
                        stmt.closeIfNotHoldable();
                    } catch (SQLException e) {
                        e.setNextException(ex);
                        ex = e;
                    }
                }
            }
            // Warnings are cleared on every commit, including one called from setAutoCommit or
            // setTransactionIsolation.
            clearWarnings();
        }
        if (ex != null) {
            throw ex;
        }
    }

    public void rollback() throws SQLException {
        // Unlike commit, rollback leaves every statement open.
        SQLException ex = null;
        synchronized (this) {
            checkOpen();
            try {
                session.rollback();
            } catch (SQLException e) {
                ex = e;
            }
        }
        if (ex != null) {
            throw ex;
        }
    }

    protected void rollbackToSavepoint(String svpt) throws SQLException {
        // A null name means a full rollback, used by executeBatch when a rollback node names no
        // savepoint. An empty name is an error.
        if (svpt == null) {
            rollback();
            return;
        }
        if (svpt.length() == 0) {
            throw SQLState.SQLException("savepoint name is null", 270337);
        }
        SQLException ex = null;
        synchronized (this) {
            checkOpen();
            // Savepoints only make sense inside a transaction, so auto-commit mode is rejected
            // before the session is touched.
            if (session.autoCommit) {
                throw SQLState.SQLException("connection is autocommit", 139299);
            }
            try {
                session.rollbackTo(svpt);
            } catch (SQLException e) {
                // The session error is held and rethrown after the lock is released.
                ex = e;
            }
        }
        if (ex != null) {
            throw ex;
        }
    }

    protected void releaseSavepointByName(String svpt) throws SQLException {
        // Unlike rollbackToSavepoint, a null name is an error here.
        if (svpt == null || svpt.length() == 0) {
            throw SQLState.SQLException("savepoint name is null", 270337);
        }
        SQLException ex = null;
        synchronized (this) {
            checkOpen();
            if (session.autoCommit) {
                throw SQLState.SQLException("connection is autocommit", 139299);
            }
            try {
                session.releaseSavepoint(svpt);
            } catch (SQLException e) {
                ex = e;
            }
        }
        if (ex != null) {
            throw ex;
        }
    }

    protected SavepointImpl newUnnamedSavepoint() throws SQLException {
        synchronized (this) {
            checkOpen();
            if (session.autoCommit) {
                throw SQLState.SQLException("connection is autocommit", 139299);
            }
            // A null name asks the session for an unnamed savepoint.
            return session.setSavepoint((String) null);
        }
    }

    protected SavepointImpl createNamedSavepoint(String name) throws SQLException {
        // Checked before the lock is taken, so a bad name fails even on a closed connection.
        if (name == null || name.length() == 0) {
            throw SQLState.SQLException("savepoint name is null", 270337);
        }
        synchronized (this) {
            checkOpen();
            if (session.autoCommit) {
                throw SQLState.SQLException("connection is autocommit", 139299);
            }
            return session.setSavepoint(name);
        }
    }

    public void close() throws SQLException {
        // The unlocked check lets repeated closes return without waiting for the lock. The check
        // is repeated inside the lock before anything is changed.
        if (closed) {
            return;
        }
        synchronized (this) {
            if (closed) {
                return;
            }
            // Set before any cleanup, so a failure partway through still leaves the connection
            // closed and a second close does nothing.
            closed = true;
            SQLException ex = null;
            try {
                // Uncommitted work is rolled back, not committed, when the connection closes.
                session.rollback();
            } catch (SQLException e) {
                ex = e;
            } finally {
                // Session resources are released even when the rollback throws.
                session.releaseResources();
            }
            try {
                synchronized (statements) {
                    // The index is recomputed from size after each removal, so the loop stays
                    // correct even if closing a statement changes the list.
                    for (int i = statements.size() - 1; i >= 0; i = statements.size() - 1) {
                        Statement stmt;
                        if (config.strongRefs) {
                            stmt = (Statement) statements.get(i);
                        } else {
                            stmt = (Statement) ((WeakReference) statements.get(i)).get();
                        }
                        // The entry is removed before its statement is closed, so a failing close
                        // cannot leave it in the list.
                        statements.removeAt(i);
                        if (stmt != null) {
                            try {
                                stmt.close();
                            } catch (SQLException e) {
                                // Close errors are chained onto any rollback error, newest first.
                                e.setNextException(ex);
                                ex = e;
                            }
                        }
                    }
                }
            } finally {
                clearWarnings();
                // Dropping the metadata object means it is rebuilt only if the class is reused,
                // and getMetaData refuses on a closed connection anyway.
                metaData = null;
                // fire event
                if (parent != null) {
                    // Reports the close to the parent with code 201 when there is one. This runs
                    // before the collected error, if any, is thrown.
                    handleEvent(201, this);
                }
                if (ex != null) {
                    throw ex;
                }
            }
        }
    }

    protected void finalize() {
        try {
            // Closing first rolls back and closes statements. The fields are nulled only
            // afterwards, and toString copes with the null config.
            close(); // release all resources hold by this connection
        } catch (SQLException ignore) {
        }
        statements = null;
        config = null;
        session = null;
    }

    public boolean isClosed() throws SQLException {
        return closed;
    }

    protected void checkOpen() throws SQLException {
        // Nearly every public entry point calls this first. Warnings, holdability, type map and
        // client info do not.
        if (closed) {
            throw SQLState.SQLException("This connection is already closed.", 32771);
        }
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        checkOpen();
        if (metaData == null) {
            // Built on first use with this connection and the current catalog name.
            metaData = new DatabaseMetaDataImpl(this, getConnInfo().encoding);
        }
        return metaData;
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
        synchronized (this) {
            checkOpen();
            // The read-only flag is stored in the session's closed field.
            session.closed = readOnly;
        }
    }

    public boolean isReadOnly() throws SQLException {
        synchronized (this) {
            checkOpen();
            return session.closed;
        }
    }

    public void setCatalog(String catalog) throws SQLException {
        checkOpen();
        // Quotes are stripped and "." or "" become null. For example, 'sales' is stored as sales.
        // The value shares a field with getCatalogName and decides what buildQualifiedName puts in
        // front of table paths.
        getConnInfo().encoding = normalizeName(catalog);
    }

    public String getCatalog() throws SQLException {
        checkOpen();
        return getConnInfo().encoding;
    }

    public void setTransactionIsolation(int level) throws SQLException {
        synchronized (this) {
            checkOpen();
            // The commit runs before the level is checked, so even a rejected level commits
            // pending work and closes non-holdable statements.
            commit();
            switch (level) {
                case Connection.TRANSACTION_READ_UNCOMMITTED:
                case Connection.TRANSACTION_REPEATABLE_READ:
                case Connection.TRANSACTION_SERIALIZABLE:
                case Connection.TRANSACTION_READ_COMMITTED:
                case Connection.TRANSACTION_NONE:
                    setIsolationLevel(level);
                    break;
                default:
                    throw SQLState.SQLException("Connection.setTransactionIsolation(int level) only accept "
                            + "Connection.TRANSACTION_READ_UNCOMMITTED, "
                            + "Connection.TRANSACTION_READ_COMMITTED, Connection.TRANSACTION_REPEATABLE_READ, "
                            + "Connection.TRANSACTION_SERIALIZABLE, or Connection.TRANSACTION_NONE",
                            139299);
            }
        }
    }

    /**
     * No check and no commit. Callers validate the level and commit first. TRANSACTION_NONE also
     * turns auto-commit on.
     */
    protected void setIsolationLevel(int level) {
        session.isolationMode = level;
        if (level == Connection.TRANSACTION_NONE) { // without transaction, always auto-commit
            session.autoCommit = true;
        }
    }

    public int getTransactionIsolation() throws SQLException {
        synchronized (this) {
            checkOpen();
            return session.isolationMode;
        }
    }

    /**
     * The first warning becomes the head. Later ones go through setNextWarning, which adds them to
     * the end of the chain.
     */
    protected void addWarning(SQLWarning warning) {
        synchronized (warningLock) {
            if (warnings == null) {
                warnings = warning;
            } else {
                warnings.setNextWarning(warning);
            }
        }
    }

    public SQLWarning getWarnings() throws SQLException {
        // Reading warnings requires an open connection, but clearing them does not, which lets
        // close and commit call clearWarnings.
        checkOpen();
        synchronized (warningLock) {
            return warnings;
        }
    }

    public void clearWarnings() throws SQLException {
        synchronized (warningLock) {
            warnings = null;
        }
    }

    protected int getMaxCatalogNameLength() {
        return 3;
    }

    protected int getMaxSchemaNameLength() {
        return 1;
    }

    protected int getMaxProcedureNameLength() {
        return 3;
    }

    protected int getMaxUserNameLength() {
        return 1;
    }

    protected int getDriverIndex() {
        // Turns the configured driver type into a Driver_Infos row index. Positive values move
        // down by one (5 gives 4), and 0 or below stays as it is.
        int result = config.driverType;
        if (result > 0) {
            result--;
        }
        return result;
    }

    protected String buildDriverName() {
        final int iDriver = this.getDriverIndex();
        // The display name is assembled from columns 0 and 3 of the driver's Driver_Infos row
        // around fixed text.
        return new StringBuffer().append("HXTT ").append(SQLState.Driver_Infos[iDriver][0]).append(" JDBC Driver -- A Type 4 JDBC")
                .append("3.0").append(" driver for ")
                .append(SQLState.Driver_Infos[iDriver][3]).toString();
    }

    protected abstract String getDriverSuffix();

    // Supporting methods for DatabaseMetaDataImpl

    protected abstract ObjectList getTables(String c, String s, String t, String[] types,
                                            String lowerCmpStr) throws SQLException;

    protected abstract ObjectList getColumns(String c, String s, String t,
                                             String lowerCmpStr) throws SQLException;

    protected abstract ObjectList getColumnPrivileges(String c, String s, String t,
                                                      String lowerCmpStr) throws SQLException;

    protected ObjectList newEmptyResultSet() throws SQLException {
        // An empty row list, for metadata calls with nothing to report.
        return new ObjectList();
    }

    protected abstract ObjectList getTypeInfoRows() throws SQLException;

    protected ObjectList getTableTypeRows() throws SQLException {
        // The table types list holds exactly one row, whose only column is "TABLE".
        ObjectList result = new ObjectList(1);
        // First row
        Object[] rowData = new Object[1];
        result.add((Object) rowData);
        // getString(TABLE_TYPE)
        rowData[0] = "TABLE";
        return result;
    }

    protected abstract ObjectList getSchemaRows() throws SQLException;

    protected abstract ObjectList getIndexInfo(String c, String s, String t, boolean unique,
                                               boolean approx) throws SQLException;

    protected abstract ObjectList getPrimaryKeys(String c, String s, String t) throws SQLException;

    protected abstract ObjectList getBestRowIdentifier(String c, String s, String t,
                                                       int scope, boolean nullable) throws SQLException;

    /**
     * Returns information about rowid column
     */
    protected Object[] getRowIdColumn(String catalog, String schema, String table) throws SQLException {
        // Uses _rowid_ as the column pattern in a getColumns lookup.
        ObjectList cols = getColumns(catalog, schema, table, "_rowid_");
        // Returns null unless exactly one column matches. No match and an ambiguous match are
        // treated alike.
        if (cols.size() != 1) {
            return null;
        }
        Object[] columnInfo = (Object[]) cols.get(0);
        // The eight slots follow the column order of DatabaseMetaData.getBestRowIdentifier. Slots
        // 4 to 8 of the column row are copied into slots 2 to 6.
        Object[] result = new Object[8];
        // 0 is the value of DatabaseMetaData.bestRowTemporary.
        result[0] = new Short((short) 0);
        result[1] = "_rowid_";
        result[2] = columnInfo[4];
        result[3] = columnInfo[5];
        result[4] = columnInfo[6];
        result[5] = columnInfo[7];
        result[6] = columnInfo[8];
        // 2 is the value of DatabaseMetaData.bestRowPseudo, marking _rowid_ as a pseudo column.
        result[7] = new Short((short) 2);
        return result;
    }

    protected abstract ObjectList getProcedures(String c, String s, String p) throws SQLException;

    protected abstract ObjectList getExportedKeys(String c, String s, String t) throws SQLException;

    protected abstract ObjectList getImportedKeys(String c, String s, String t) throws SQLException;

    protected abstract ObjectList getSuperTables(String c, String s, String t) throws SQLException;

    protected abstract ObjectList getCrossReference(String pc, String ps, String pt, String fc,
                                                    String fs, String ft) throws SQLException;

    protected abstract ObjectList getUDTs(String catalog, String schemaPattern,
                                          String typeNamePattern, int[] types) throws SQLException;


    protected ObjectList getVersionColumns(String c, String s, String t) throws SQLException {
        // No version columns are reported unless a subclass overrides this.
        return new ObjectList(0);
    }


    protected ObjectList getSuperTypes(String catalog, String schemaPattern,
                                       String typeNamePattern, String tableNamePattern)
            throws SQLException {
        // No super types are reported unless a subclass overrides this.
        return new ObjectList(0);
    }

    public Statement createStatement() throws SQLException {
        // Defaults to forward-only and read-only, with holdability taken from the session.
        return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        // resultSetType TYPE_FORWARD_ONLY
        // TYPE_SCROLL_INSENSITIVE
        // TYPE_SCROLL_SENSITIVE
        // resultSetConcurrency CONCUR_READ_ONLY
        // CONCUR_UPDATABLE
        return createStatement(resultSetType, resultSetConcurrency, session.holdability);
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency,
                                     int resultSetHoldability) throws SQLException {
        // The type, concurrency and holdability are passed on unchecked.
        checkOpen();
        BaseStatement stmt = new BaseStatement(this, resultSetType, resultSetConcurrency,
                resultSetHoldability);
        registerStatement(stmt);
        return stmt;
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        // Defaults to forward-only and read-only.
        return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType,
                                              int resultSetConcurrency) throws SQLException {
        return prepareStatement(sql, resultSetType, resultSetConcurrency, session.holdability);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType,
                                              int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return createPreparedStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability, Boolean.TRUE);
    }

    /**
     * Shared by every prepareStatement overload. attaches is Boolean.TRUE, null, an int[] of
     * column indexes or a String[] of column names, and it reaches executeInsert through
     * executeBatch.
     */
    private PreparedStatement createPreparedStatement(String sql, int resultSetType,
                                                      int resultSetConcurrency, int resultSetHoldability, Object attaches) throws SQLException {
        checkOpen();
        PreparedStatementImpl stmt = new PreparedStatementImpl(this, sql, resultSetType,
                resultSetConcurrency, resultSetHoldability, attaches);
        registerStatement(stmt);
        return stmt;
    }

    public Map getTypeMap() throws SQLException {
        // Created lazily, so a null set through setTypeMap is replaced by a fresh empty map on the
        // next read.
        if (typeMap == null) {
            typeMap = new HashMap(0);
        }
        return typeMap;
    }

    public void setTypeMap(Map map) throws SQLException {
        this.typeMap = map;
    }

    protected String getCatalogName() {
        return getConnInfo().encoding;
    }

    protected int getTransactionFlags() {
        return getConnInfo().bufferSize;
    }

    protected void setLongResult(boolean longResult) {
        // Read by the generic delete branch of executeBatch, which passes it to executeDelete.
        this.config.longResult = longResult;
    }

    /**
     * Adds a new statement to the list that commit, close and findStatement walk. The entry is the
     * statement itself or a WeakReference to it, according to config.strongRefs.
     */
    private void registerStatement(Statement stmt) {
        if (config.strongRefs) { // strong reference to Statement
            synchronized (statements) {
                statements.add(stmt);
            }
        } else { // weak reference to Statement
            WeakReference ref = new WeakReference(stmt);
            synchronized (statements) {
                statements.add(ref);
            }
        }
    }

    /**
     * With weak references, the scan runs from the newest entry and removes only the first one
     * whose referent is stmt. Entries whose statement has been collected stay until close.
     */
    protected void unregisterStatement(Statement stmt) {
        synchronized (statements) {
            if (config.strongRefs) { // strong reference to Statement
                statements.remove(stmt);
            } else { // weak reference to Statement
                for (int i = statements.size() - 1; i >= 0; i--) {
                    if (((WeakReference) statements.get(i)).get() == stmt) {
                        statements.removeAt(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns the handle for node field of the plan, building and storing it in plan.rowsets on
     * first use. Only node types 61 to 64 get a handle; any other type leaves the slot null and
     * gets null back.
     */
    protected final ResourceHolder getResultHandle(BaseStatement rs,
                                                    RowBuffer shared, QueryPlan it, int field,
                                                    String dbName) throws SQLException {
        if (it.rowsets[field] == null) {
            StatementResources sm;
            // A select needs the StatementState variant, because buildSelectPlan takes that type.
            if ((it.columns[field]).type == 62) {
                sm = new StatementState(rs, shared);
            } else {
                sm = new StatementResources(rs, shared);
            }
            try {
                switch (it.columns[field].type) {
                    case 61: {
                        it.rowsets[field] = StatementUtils.prepareInsert(it.closed,
                                (ValueHolder) it.columns[field], sm, rs.getFetchSize(), maxRows, getConnInfo().encoding);
                        break;
                    }
                    case 62: {
                        // The last boolean is true unless the statement's result sets are
                        // CONCUR_UPDATABLE.
                        it.rowsets[field] = StatementUtils.buildSelectPlan(0, null,
                                (ColumnBinding) it.columns[field], (StatementState) sm,
                                rs.getFetchSize(), rs.getResultSetConcurrency() != ResultSet.CONCUR_UPDATABLE, maxRows,
                                getConnInfo().encoding);
                        break;
                    }
                    case 63: {
                        it.rowsets[field] = StatementUtils.prepareUpdate((UpdateNode) it.columns[field],
                                sm, rs.getFetchSize(), maxRows, getConnInfo().encoding);
                        break;
                    }
                    case 64: {
                        it.rowsets[field] = StatementUtils.prepareDelete((ConnectionHandle) it.columns[field],
                                sm, rs.getFetchSize(), maxRows, getConnInfo().encoding);
                        break;
                    }
                    default:
                        break;
                }
            } catch (SQLException ex) {
                // A failed preparation releases the new resource holder before the error goes up,
                // and the slot stays null so a later call tries again.
                sm.release(-1);
                throw ex;
            }
        } else if (it.rowsets[field] instanceof ResultCache) {
            ResultCache ra = (ResultCache) it.rowsets[field];
            // A cached handle with no owner and with stored values has those values converted
            // before reuse.
            if (ra.owner == null && ra.values != null) {
                ValueOps.convertArray(ra.values, ra.nullValues, maxRows, dbName);
            }
        }
        return it.rowsets[field];
    }

    /**
     * Runs every node of a parsed plan and appends one result per node to result: a count, a
     * ResultSet, or for inserts a count that may be followed by a generated-keys ResultSet. The
     * method is synchronized, so plans on one connection run one at a time and resultHolder is
     * never shared between runs.
     */
    protected synchronized void executeBatch(ObjectList result, BaseStatement rs,
                                             int parentStmtType, QueryPlan plan,
                                             RowBuffer shared, Object attaches) throws SQLException {
        try {
            // An empty plan adds nothing and fires no events.
            if (plan.columns.length > 0) {
                if (parent != null) {
                    // Before the nodes run, the parent is told about the SQL text with code 202.
                    this.setDescription(plan.getSql());
                    parent.handleEvent(202, this);
                }
                for (int resultToIndex = 0; resultToIndex < plan.columns.length; resultToIndex++) {
                    CursorBase c = plan.columns[resultToIndex];
                    // executeQuery (62) accepts only selects, constant expressions, comments and
                    // procedure calls. executeUpdate (63) rejects selects and constant
                    // expressions. Any other caller type accepts every node.
                    switch (parentStmtType) {
                        case 62:
                            if (c.type != 62 && c.type != 84 && c.type != 179
                                    && c.type != 175) {
                                throw SQLState.SQLException("Error: Please use executeUpdate, not executeQuery", 155648);
                            }
                            break;
                        case 63:
                            if (c.type == 62 || c.type == 84) {
                                throw SQLState.SQLException("Error: Please use executeQuery, not executeUpdate", 155648);
                            }
                            break;
                        default:
                    }
                    // The handle is built before dispatch. For node types other than 61 to 64 it
                    // is null and unused.
                    ResourceHolder tc = getResultHandle(rs, shared, plan, resultToIndex, getConnInfo().encoding);
                    Object rset;
                    switch (c.type) {
                        case 2:
                            // Catalog creation returns 1 when a directory is made and 0 when it
                            // already exists and existence is allowed.
                            rset = Charsets.valueOf(createCatalog(((NamedOption) c).boolValue != null,
                                    ((NamedOption) c).stringValue));
                            break;
                        case 3:
                            rset = Charsets.valueOf(createIndex(((OptionSpec) c).unique != null,
                                    ((OptionSpec) c).table, ((OptionSpec) c).indexName,
                                    ((OptionSpec) c).ifNotExists != null, ((OptionSpec) c).columns));
                            break;
                        case 4:
                            rset = Charsets.valueOf(createTable(((ValueHolder2) c).flag != null,
                                    ((ValueHolder2) c).source, ((ValueHolder2) c).label, ((ValueHolder2) c).items));
                            break;
                        case 5:
                            rset = Charsets.valueOf(createCatalogEntry(((NamedFlag) c).booleanValue != null,
                                    ((NamedFlag) c).stringValue));
                            break;
                        case 6:
                            rset = Charsets.valueOf(SequenceOps.alterSequence(this, ((IndexDefinition) c).keyDefinition,
                                    ((IndexDefinition) c).mapping));
                            break;
                        case 7:
                            rset = Charsets.valueOf(SequenceOps.createSequence(this,
                                    ((SequenceCreateParams) c).ifNotExists != null,
                                    ((SequenceCreateParams) c).sequenceName, ((SequenceCreateParams) c).context));
                            break;
                        case 8:
                            rset = Charsets.valueOf(SequenceOps.dropSequence(this, ((ColumnMeta) c).nullable != null,
                                    ((ColumnMeta) c).typeRef));
                            break;
                        case 61:
                            if (getConnInfo().flagE) {
                                // With flagE set, each insert adds one to the shared counter, and
                                // the 504th raises limitedFunction.
                                ++limitCounters[config.driverType];
                                if (limitCounters[config.driverType] > 503) {
                                    throw SQLState.limitedFunction("HXTT " + SQLState.Driver_Infos[this.getDriverIndex()][0] + " " + this.getDriverSuffix());
                                }
                            }
                            // Passes the generated-keys request in the shared slot. A null request
                            // makes executeInsert get no holder at all.
                            resultHolder[0] = attaches;
                            result.add(Charsets.valueOf(StatementUtils.executeInsert(plan.closed, (ResultCache) tc, maxRows, getConnInfo().encoding,
                                    attaches == null ? null : resultHolder)));
                            // A ResultSet left in the slot is added right after the insert count.
                            if (resultHolder[0] instanceof ResultSet) {
                                result.add(resultHolder[0]);
                            }
                            // continue skips the shared result.add at the end, because this branch
                            // has already added its own entries.
                            continue;
                        case 62:
                            if (getConnInfo().flagE) {
                                // A query adds one to the counter with strong references and ten
                                // with weak ones, and the check fails once the total passes 502.
                                if (config.strongRefs) {
                                    ++limitCounters[config.driverType];
                                } else {
                                    limitCounters[config.driverType] += 10;
                                }
                                if (limitCounters[config.driverType] > 502) {
                                    throw SQLState.limitedFunction("HXTT " + SQLState.Driver_Infos[this.getDriverIndex()][0] + " " + this.getDriverSuffix());
                                }
                                // With flagE set, the statement's row limit becomes 5000 for
                                // driver types 4 and 6, 100 for 12 and 1000 for all others.
                                switch (config.driverType) {
                                    case 4:
                                    case 6:
                                        rs.maxRows = 5000;
                                        break;
                                    case 12:
                                        rs.maxRows = 100;
                                        break;
                                    default:
                                        rs.maxRows = 1000;
                                        break;
                                }
                            }
                            rset = StatementUtils.executeQuery(plan.closed, (CursorHandle) tc, false, maxRows, getConnInfo().encoding);
                            break;
                        case 63:
                            if (getConnInfo().flagE) {
                                ++limitCounters[config.driverType];
                                if (limitCounters[config.driverType] > 504) {
                                    throw SQLState.limitedFunction("HXTT " + SQLState.Driver_Infos[this.getDriverIndex()][0] + " " + this.getDriverSuffix());
                                }
                            }
                            // The update branch checks the counter and reports 0.
                            rset = Charsets.valueOf(0);
                            break;
                        case 64: {
                            TempResult rsd = ((TempResult) tc);
                            // Positions 1 and 2 work on the first table of the prepared handle: 2
                            // reports its row count and 1 runs executeNode on it. Other positions
                            // go through executeDelete.
                            switch (rsd.position) {
                                case 1:
                                case 2: {
                                    BaseRow rs2 = (BaseRow) tc.resources.tables[0];
                                    // With no shared buffer and several nodes in the plan, handles
                                    // of earlier nodes are released and their slots cleared before
                                    // this node runs.
                                    if (shared == null && plan.columns.length > 1) {
                                        int xt = resultToIndex;
                                        for (int j = 0; j < xt; j++) {
                                            if (plan.rowsets[j] != null) {
                                                plan.rowsets[j].release(-1);
                                                plan.rowsets[j] = null;
                                            }
                                        }
                                    }
                                    result.add(Charsets.valueOf(rsd.position == 2 ? rs2.getRowCount() : this.executeNode(rs2)));
                                    continue;
                                }
                                default:
                                    result.add(Charsets.valueOf(StatementUtils.executeDelete(plan.closed, rsd, config.longResult,
                                            maxRows, getConnInfo().encoding)));
                                    continue;
                            }
                        }
                        case 65:
                            rset = Charsets.valueOf(StatementUtils.executeCreateTableAs(rs, shared, (BufferedRecordSet) c, maxRows, getConnInfo().encoding));
                            break;
                        case 66:
                            // Each of these schema changes first commits pending work and closes
                            // non-holdable statements, then reports the count from the subclass.
                            commit();
                            rset = Charsets.valueOf(deleteRows(((DeleteSpec) c).ifExists != null, ((DeleteSpec) c).table));
                            break;
                        case 67:
                            commit();
                            rset = Charsets.valueOf(getUpdateCount(((SequenceAlterParams) c).ifExists != null,
                                    ((SequenceAlterParams) c).name));
                            break;
                        case 68:
                            commit();
                            rset = Charsets.valueOf(getExecutableCount(((TableCommand) c).ifExists != null,
                                    ((TableCommand) c).table));
                            break;
                        case 84: { // constant expression, returned as a one-row result set
                            ObjectList array = new ObjectList(1);
                            Object v = ((ObjectValue) c).content;
                            // An empty table array is bound, so column references in the
                            // expression resolve against no table.
                            StatementResources sm = new StatementResources(rs, null);
                            sm.tables = new AbstractRowSet[0];
                            StatementUtils.bindColumnReferences(v, sm);
                            int type = SqlTypes.getSqlType(v);
                            Object data = ValueOps.convertValue(v, maxRows, getConnInfo().encoding);
                            array.add((Object) new Object[]{data});
                            // The column label is this node's SQL text minus its first character,
                            // and the column name is then set to Expression.
                            ColumnInfo[] einfo = new ColumnInfo[]{
                                    new ColumnInfo(null, 0,
                                            plan.getSqlFor(resultToIndex).substring(1), type, ResultSetMetaData.columnNullable,
                                            ValueOps.objectSize(data, maxRows), 0, 0, getConnInfo().encoding)};
                            einfo[0].setName("Expression");
                            CachedResultSet rset2 = new CachedResultSet(einfo, array, getConnInfo().encoding);
                            rset2.setStatement(rs);
                            rset = rset2;
                            break;
                        }
                        case 107:
                            // Altering and updating tables also commit first.
                            commit();
                            rset = Charsets.valueOf(alterTable(((AlterSpec) c).table, ((AlterSpec) c).options));
                            break;
                        case 134:
                            commit();
                            rset = Charsets.valueOf(updateRows(((UpdateSpec) c).table, ((UpdateSpec) c).values));
                            break;
                        case 158: {
                            TransactionOptions t;
                            // A QueryNode carries its transaction options directly. Any other node
                            // here first turns auto-commit off, which commits pending work.
                            if (c instanceof QueryNode) {
                                t = ((QueryNode) c).node;
                            } else {
                                setAutoCommit(false);
                                t = ((ParamStatement) c).options;
                            }
                            // The isolation level is applied only when it differs from -80298029,
                            // and the read-only flag only when it is present.
                            if (t.isolationLevel != -80298029) {
                                this.setTransactionIsolation(t.isolationLevel);
                            }
                            if (t.readOnly != null) {
                                this.setReadOnly(t.readOnly);
                            }
                            rset = Charsets.valueOf(1);
                            break;
                        }
                        case 168: {
                            // A commit node reports 1 after committing.
                            commit();
                            rset = Charsets.valueOf(1);
                            break;
                        }
                        case 169:
                            // A null savepoint name rolls back the whole transaction.
                            rollbackToSavepoint(((SavepointSpec) c).name);
                            rset = Charsets.valueOf(1);
                            break;
                        case 171:
                            // One node type covers both creating and releasing a named savepoint,
                            // told apart by its class.
                            if (c instanceof SavepointCreateSpec) {
                                createNamedSavepoint(((SavepointCreateSpec) c).name);
                            } else {
                                releaseSavepointByName(((SavepointReleaseSpec) c).name);
                            }
                            rset = Charsets.valueOf(1);
                            break;
                        case 173:
                            // These two forms both go through executeSimple. They differ in the
                            // flag passed (true or false) and in which field supplies the
                            // argument.
                            rset = Charsets.valueOf(StatementUtils.executeSimple(((ConstantExpression) c).expression, true, rs));
                            break;
                        case 174:
                            rset = Charsets.valueOf(StatementUtils.executeSimple(((NamedConstant) c).name, false, rs));
                            break;
                        case 175:
                            // Procedure calls add their own results and are refused outside a
                            // CallableStatement.
                            if (rs instanceof CallableStatementImpl) {
                                ((CallableStatementImpl) rs).executeProcedure(result, (ProcedureCall) c, parentStmtType);
                                continue;
                            }
                            throw SQLState.SQLException("Stored procedure can be only used in CallableStatement", 270337);
                        case 179:
                            // A comment node yields a one-column COMMENT result set only under
                            // executeQuery. Otherwise it adds nothing.
                            if (parentStmtType == 62) { // show comment
                                ObjectList array2 = new ObjectList(1);
                                array2.add((Object) new Object[]{c.value});
                                ColumnInfo[] einfo2 = new ColumnInfo[]{
                                        new ColumnInfo(null, 0, "COMMENT", Types.VARCHAR,
                                                ResultSetMetaData.columnNullable,
                                                ValueOps.objectSize(c.value, maxRows), 0, 0, getConnInfo().encoding)};
                                CachedResultSet commentSet = new CachedResultSet(einfo2, array2, getConnInfo().encoding);
                                commentSet.setStatement(rs);
                                result.add(commentSet);
                            }
                            continue;
                        default:
                            // The error names the caller's statement type and the whole SQL, not
                            // the node type that failed.
                            throw SQLState.SQLException(new StringBuffer().append("Inner error: an unsupported sql type: ").append(parentStmtType).append(" for ").append(plan.getSql()).toString(),
                                    40960);
                    }
                    result.add(rset);
                }
                if (parent != null) {
                    // The parent gets code 203 only when every node finished without throwing.
                    parent.handleEvent(203, this);
                }
            }
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            // Any non-SQL failure is wrapped in a SQLException with code 393216. SQLExceptions
            // pass through unchanged.
            throw SQLState.SQLException(null, ex, 393216);
        }
    }

    protected abstract int insertRows(boolean ignoreExisted, QualifiedName pair,
                                      ObjectList rest, int[][] as) throws SQLException;

    protected abstract int updateBlob(boolean ignoreNonexist, QualifiedName pair,
                                      InputStream icon) throws SQLException;

    protected abstract int deleteRows(boolean ignoreNonexist, QualifiedName alt) throws SQLException;

    protected abstract int getUpdateCount(boolean ignoreNonExist, QualifiedName alt) throws SQLException;

    protected abstract int getExecutableCount(boolean ignoreNonExist, QualifiedName alt) throws SQLException;

    protected abstract int alterTable(QualifiedName pair, ParamMap os) throws SQLException;

    protected abstract int createIndex(boolean uniqueIndex, QualifiedName pair,
                                       String uid, boolean ignoreExisted,
                                       IndexColumn[] columnsIds) throws SQLException;

    protected abstract int createTable(boolean createTableStructure, QualifiedName pair,
                                       String uid, ObjectList rows) throws SQLException;

    protected abstract int updateRows(QualifiedName csid, ObjectList criterias) throws SQLException;

    /**
     * Used by executeBatch for delete nodes at position 1, where the first table of the handle is
     * passed in.
     */
    protected abstract int executeNode(BaseRow rs) throws SQLException;

    /**
     * Removes matching outer quote pairs, single or double, repeatedly while more than two
     * characters remain. For example, '"db"' becomes "db" and then db. Two-character names such as
     * '' keep their quotes. Results that are "." or "" become null.
     */
    protected final static String normalizeName(String name) {
        while (name != null && name.length() > 2 && ((name.charAt(0) == '\'' && name.charAt(name.length() - 1) == '\'')
                || (name.charAt(0) == '"' && name.charAt(name.length() - 1) == '"'))) {
            name = name.substring(1, name.length() - 1);
        }
        if (".".equals(name) || "".equals(name)) {
            name = null;
        }
        return name;
    }

    /**
     * Delegates to createCatalog.
     */
    protected int createCatalogEntry(boolean ignoreExisted, String alt) throws SQLException {
        return createCatalog(ignoreExisted, alt);
    }

    protected int createCatalog(boolean ignoreExisted, String alt) throws SQLException {
        DriverConfig p = getConnInfo();
        // After normalising, a null name skips to the invalid-name error at the end.
        alt = normalizeName(alt);
        if (alt != null && alt.length() > 0) {
            FilePath file = p.source.resolve(alt);
            // Only paths inside the connection's source directory are accepted. A name that
            // resolves outside it also ends in the invalid-name error.
            if (p.source.isAncestorOf(file)) {
                if (file.isValid()) {
                    // An existing catalog reports 0 when existence is allowed and is an error
                    // otherwise.
                    if (ignoreExisted) {
                        return 0;
                    } else {
                        throw SQLState.SQLException(new StringBuffer().append("Failed to create catalog ").append(alt).append(" since it exists.").toString(),
                                249856);
                    }
                }
                // Reports 1 when mkdirs succeeds and throws when it fails.
                if (file.mkdirs()) {
                    return 1;
                }
                throw SQLState.SQLException(new StringBuffer().append("Failed to create catalog ").append(alt).append(".").toString(), 249856);
            }
        }
        throw SQLState.SQLException(new StringBuffer().append("Failed to create catalog ").append(alt)
                .append(" since it is an invalid catalog name.").toString(), 249856);
    }

    protected static final FilePath resolvePath(FilePath drive, String alt)
            throws SQLException {
        // A null or empty name leaves the drive unchanged.
        return (alt == null || alt.length() <= 0) ? drive : drive.resolve(alt);
    }

    /**
     * Builds the file for a table from its qualified path. When closed is true and the table name
     * has a dot after its first character, the name is taken as already carrying its extension.
     * For example, orders.dat is used as is while orders gets the extension added.
     */
    protected static final FilePath resolveTableFile(SqlConnection connection, FilePath drive, QualifiedName schema,
                                                     String extension, boolean closed) throws SQLException {
        String cs = buildQualifiedName(connection, schema);
        FilePath file;
        if (closed) {
            if (schema.getName().indexOf('.') > 0) {
                file = drive.resolve(cs);
            } else {
                file = drive.resolve(cs, extension);
            }
        } else {
            file = drive.resolve(cs, extension);
        }
        return file;
    }

    /**
     * Joins the catalog, schema and table name with '/', leaving out null parts. When the
     * connection has a catalog and getPrefixType reports -1, that catalog is put in front. For
     * example, connection catalog db and table t give db/t.
     */
    private final static String buildQualifiedName(SqlConnection connection, QualifiedName schema)
            throws SQLException {
        StringBuffer buffer = new StringBuffer(0x40);
        if (schema.getCatalog() != null) {
            buffer.append(schema.getCatalog());
            buffer.append('/');
        }
        if (schema.getSchema() != null) {
            buffer.append(schema.getSchema());
            buffer.append('/');
        }
        buffer.append(schema.getName());
        String cs = buffer.toString();
        if (connection.getCatalog() != null && FilePath.getPrefixType(cs) == -1) {
            buffer.insert(0, '/');
            buffer.insert(0, connection.getCatalog());
            cs = buffer.toString();
        }
        return cs;
    }

    /**
     * Returns the cached catalog for the qualified name and reopens it when the entry is missing
     * or no longer valid.
     */
    protected FilePath getCachedCatalog(QualifiedName schema) throws SQLException {
        String cs = buildQualifiedName(this, schema);
        synchronized (catalogCache) {
            FilePath catalog = (FilePath) catalogCache.get(cs);
            if (catalog == null || !catalog.isValid()) {
                catalog = openCatalog(schema);
                // Once more than 300 entries are held, evict is called before the new entry goes
                // in.
                if (catalogCache.size() > 300) {
                    catalogCache.evict();
                }
                catalogCache.put(cs, catalog);
            }
            return catalog;
        }
    }

    /**
     * Called by getCachedCatalog only on a cache miss or when the cached path is no longer valid.
     */
    protected abstract FilePath openCatalog(QualifiedName schemaPair) throws SQLException;

    public void setHoldability(int resultSetHoldability) throws SQLException {
        // Only the two JDBC holdability constants are accepted. The value becomes the default
        // holdability for later statements.
        if (resultSetHoldability != ResultSet.HOLD_CURSORS_OVER_COMMIT && resultSetHoldability != ResultSet.CLOSE_CURSORS_AT_COMMIT) {
            throw SQLState.SQLException("Connection.setHoldability(int holdability) only accept "
                    + "ResultSet.HOLD_CURSORS_OVER_COMMIT", 139299);
        } else {
            this.session.holdability = resultSetHoldability;
        }
    }

    public int getHoldability() throws SQLException {
        return this.session.holdability;
    }

    public Savepoint setSavepoint() throws SQLException {
        // The session's internal savepoint is turned into a java.sql.Savepoint through ValueCodec
        // from its id and name.
        synchronized (this) {
            SavepointImpl s = newUnnamedSavepoint();
            return ValueCodec.createSavepoint(s.getId(), s.getName());
        }
    }

    public Savepoint setSavepoint(String svpt) throws SQLException {
        synchronized (this) {
            SavepointImpl s = createNamedSavepoint(svpt);
            return ValueCodec.createSavepoint(s.getId(), s.getName());
        }
    }

    public void rollback(Savepoint savepoint) throws SQLException {
        // Unlike rollbackToSavepoint, a null savepoint is an error here, not a full rollback. The
        // rollback goes by the savepoint's name.
        if (savepoint == null) {
            throw SQLState.SQLException("savepoint is null", 139299);
        }
        SQLException ex = null;
        synchronized (this) {
            checkOpen();
            if (session.autoCommit) {
                throw SQLState.SQLException("connection is autocommit", 139299);
            }
            try {
                session.rollbackTo(savepoint.getSavepointName());
            } catch (SQLException e) {
                ex = e;
            }
        }
        if (ex != null) {
            throw ex;
        }
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        // The savepoint is released in the session by its name, under the same auto-commit rule as
        // rollback.
        if (savepoint == null) {
            throw SQLState.SQLException("savepoint is null", 139299);
        }
        SQLException ex = null;
        synchronized (this) {
            checkOpen();
            if (session.autoCommit) {
                throw SQLState.SQLException("connection is autocommit", 139299);
            }
            try {
                session.releaseSavepoint(savepoint.getSavepointName());
            } catch (SQLException e) {
                ex = e;
            }
        }
        if (ex != null) {
            throw ex;
        }
    }

    public java.sql.PreparedStatement prepareStatement(String sql, final int autoGeneratedKeys)
            throws SQLException {
        // RETURN_GENERATED_KEYS becomes Boolean.TRUE and anything else becomes null, which
        // executeBatch reads as "no keys wanted".
        return createPreparedStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, session.holdability
                , autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS ? Boolean.TRUE : null);
    }

    public java.sql.PreparedStatement prepareStatement(String sql, int[] columnIndexes)
            throws SQLException {
        // The column indexes are passed on as the generated-keys argument.
        return createPreparedStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, session.holdability, columnIndexes);
    }

    public java.sql.PreparedStatement prepareStatement(String sql, String[] columnNames)
            throws SQLException {
        // The column names are passed on as the generated-keys argument.
        return createPreparedStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, session.holdability, columnNames);
    }

    /**
     * Checks a result set type.
     *
     * @param resultSetType type of the result set
     */
    private static int checkResultSetType(int resultSetType) throws SQLException {
        // Returns the type unchanged when it is one of the three JDBC result set types and throws
        // for anything else.
        switch (resultSetType) {
            case ResultSet.TYPE_FORWARD_ONLY:
            case ResultSet.TYPE_SCROLL_INSENSITIVE:
            case ResultSet.TYPE_SCROLL_SENSITIVE:
                return resultSetType;
            default:
                throw SQLState.SQLException("Invalid resultSet type: " + resultSetType, 139299);
        }
    }

    /**
     * Checks a result set concurrency.
     *
     * @param resultSetConcurrency concurrency of the result set
     */
    private static int checkResultSetConcurrency(int resultSetConcurrency) throws SQLException {
        // Returns the concurrency unchanged when it is read-only or updatable and throws for
        // anything else.
        switch (resultSetConcurrency) {
            case ResultSet.CONCUR_READ_ONLY:
            case ResultSet.CONCUR_UPDATABLE:
                return resultSetConcurrency;
            default:
                throw SQLState.SQLException("Invalid resultSet concurrency: " + resultSetConcurrency, 139299);
        }
    }

    public static void connectCatalog(DriverConfig connInfo) throws SQLException {
        // With a null holder, a database path that is a plain file is rejected.
        connectCatalogWith(connInfo, null);
    }

    /**
     * Turns a database path into a FilePath according to its prefix type: 0 gives a memory file, 1
     * to 4 a URL file, and anything else a local file.
     */
    protected static FilePath openCatalogFile(String dbPath) throws SQLException {
        int prefixType = FilePath.getPrefixType(dbPath);
        FilePath raw;
        switch (prefixType) {
            case 0: // dbPath is _memory_ or _memory_\datapath
                // The text after _memory_ and one separator becomes the memory path. For example,
                // _memory_/data gives data, and _memory_ alone gives null.
                raw = MemoryFile.create(null, dbPath.length() > "_memory_".length() + 1 ? dbPath.substring("_memory_".length() + 1) : null, null);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                raw = UrlFile.openFile(prefixType, dbPath, null);
                break;
            default: { // dbPath is a local file
                File
                        file = new File(dbPath);
                try {
                    // If the path cannot be made canonical, the path as given is kept.
                    file = file.getCanonicalFile();
                } catch (Exception ignore) {
                }
                raw = new LocalFile(file);
            }
        }
        return raw;
    }

    /**
     * Sets connInfo.source from connInfo.database. An archive is used as it is. A plain file needs
     * archiveHolder, which is either a list of allowed extensions or an Object[] slot that
     * receives the file's extension while the source becomes its parent directory.
     */
    public static void connectCatalogWith(DriverConfig connInfo, Object archiveHolder) throws SQLException {
        String dataPath = connInfo.database;
        if (dataPath != null && dataPath.length() > 0) {
            FilePath file = openCatalogFile(dataPath);
            if (!file.isArchive()) {
                // A plain file is refused when no holder is given.
                if (file.isPlainFile()) { // it is a file
                    if (archiveHolder == null) {
                        throw SQLState.SQLException(dataPath + " isn't a database!", 188416);
                    }
                    // dbPath is a file. Check its extension
                    if (archiveHolder instanceof String[]) { // It is a file extension
                        // The extension is upper-cased before the lookup, so the allowed list must
                        // hold upper-case entries. A file with no extension is always refused.
                        if (file.getExtension() == null || ArrayUtils.indexOf((Object[]) (String[]) archiveHolder, (Object) file.getExtension().toUpperCase()) < 0) {
                            throw SQLState.SQLException(dataPath + " isn't a database!", 188416);
                        }
                    } else {
                        ((Object[]) archiveHolder)[0] = file.getExtension();
                        // The database becomes the file's folder, and the extension has already
                        // gone back to the caller through slot 0.
                        file = file.getParentFile();
                    }
                } else if (file.isNotMissing()) { // it doesn't exist
                    // A path that is neither an archive nor a plain file fails when isNotMissing
                    // returns true.
                    throw SQLState.SQLException(dataPath + " doesn't exist or can't be accessed!", 188416);
                }
            }
            connInfo.source = file;
        } else {
            // An empty or missing database path gives a LocalFile with a null file.
            connInfo.source = new LocalFile(null);
        }
    }

    /**
     * Case-insensitive wildcard match; a null, empty or "%" pattern matches everything.
     */
    protected static boolean matchesPattern(String s, String pattern) {
        // Both sides are upper-cased before StringUtil.like, so ord% matches ORDERS. s must be
        // non-null whenever a real pattern is given.
        return pattern == null || pattern.length() == 0 || pattern.length() == 1 && pattern.charAt(0) == '%'
                || StringUtil.like(s.toUpperCase(), pattern.toUpperCase());
    }

    /**
     * Opens the table outside any transaction, adds its column rows to result and closes it in
     * finally, even when addColumnInfo throws.
     */
    protected final static void fillTableInfo(int op, ObjectList result, SqlConnection connection,
                                              FilePath catalog, String cat, String sch, String tbl, String ccp)
            throws SQLException {
        AbstractRowSet rs = connection.openTable(null, catalog, new QualifiedName(
                cat, sch, tbl, null), 6, 0, false);
        try {
            AbstractRowSet.addColumnInfo(op, result, rs, cat, sch, ccp);
        } finally {
            // force to close any unclosed cursors as well
            StatementUtils.closeTable(rs, -1);
        }
    }

    protected final static ObjectList getTableIndexInfo(int op, boolean uniqueOnly,
                                                        SqlConnection connection,
                                                        FilePath catalog, String cat, String sch, String tbl)
            throws SQLException {
        // A catalog that is not a plain file yields an empty list without opening anything.
        if (!catalog.isPlainFile()) {
            return new ObjectList();
        }
        AbstractRowSet rs = connection.openTable(null, catalog, new QualifiedName(cat,
                sch, tbl, null), 6, 0, true);
        ObjectList result;
        try {
            // Only operations 3 and 4 are handled. Any other value throws, and the table is still
            // closed in finally.
            switch (op) {
                case 3:
                case 4:
                    result = rs.createEmptyRows(op, uniqueOnly, connection.getCatalogName());
                    break;
                default:
                    throw SQLState.SQLException(new StringBuffer().append("Internal Error in getTableIndexInfo: ").append(op).toString(),
                            270337);
            }
        } finally {
            StatementUtils.closeTable(rs, -1);
        }
        return result;
    }

    protected ExecContext parseStatement(String sql) throws SQLException {
        try {
            // prepare and parse must run as a pair on the shared parser, so both are done under
            // its lock.
            synchronized (sqlParser) {
                sqlParser.prepare(sql);
                Object node = sqlParser.parse().value;
                return (ExecContext) node;
            }
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception e) {
            // Other exceptions become a SQLException naming the SQL, without the cause attached.
            throw SQLState.SQLException(new StringBuffer().append("Can't parse ").append(sql).append("!").toString(), 270337);
        } catch (Error e) {
            // Errors thrown while parsing, such as a stack overflow, are turned into a
            // SQLException that keeps the error as its cause.
            throw SQLState.SQLException(new StringBuffer().append("Can't parse ").append(sql).append("!").toString(), e, 270337);
        }
    }

    // ------------------------------ JDBC 4 ------------------------------

    private final Properties clientInfo = new Properties();

    public java.sql.Clob createClob() throws SQLException {
        // None of the JDBC 4 object factories are supported, and each throws
        // SQLFeatureNotSupportedException.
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

    /**
     * Valid while the connection is open.
     */
    public boolean isValid(int timeout) throws SQLException {
        // A negative timeout is rejected. Otherwise the timeout is not used and the answer is just
        // whether close has run.
        if (timeout < 0) {
            throw SQLState.SQLException("timeout can not be < 0", 655616);
        }
        return !isClosed();
    }

    public void setClientInfo(String name, String value) throws java.sql.SQLClientInfoException {
        // A null value removes the property instead of storing it.
        if (value == null) {
            clientInfo.remove(name);
        } else {
            clientInfo.setProperty(name, value);
        }
    }

    public void setClientInfo(Properties properties) throws java.sql.SQLClientInfoException {
        // Replaces every property. A null argument just clears them.
        clientInfo.clear();
        if (properties != null) {
            clientInfo.putAll(properties);
        }
    }

    public String getClientInfo(String name) throws SQLException {
        return clientInfo.getProperty(name);
    }

    public Properties getClientInfo() throws SQLException {
        // Returns a copy, so changes by the caller do not reach the connection's own properties.
        return (Properties) clientInfo.clone();
    }

    /**
     * The connection keeps no current schema (a schema is named in each statement): the request is
     * ignored, as JDBC allows.
     */
    public void setSchema(String schema) throws SQLException {
    }

    public String getSchema() throws SQLException {
        // No current schema is kept, so it always reads null.
        return null;
    }

    public void abort(java.util.concurrent.Executor executor) throws SQLException {
        // Closes at once on the calling thread. The executor is not used.
        close();
    }

    public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException {
        // Stores the value in the config with no checks, and the executor is not used. The
        // constructor may already have raised this value to 30000.
        config.networkTimeout = milliseconds;
    }

    public int getNetworkTimeout() throws SQLException {
        return config.networkTimeout;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Only this connection itself can be unwrapped. Any interface it does not implement raises
        // an error.
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw SQLState.SQLException("Not a wrapper for " + iface.getName(), 655616);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
