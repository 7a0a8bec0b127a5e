/*
 * Implements the shared part of a JDBC Connection for a file-based database: it opens the storage
 * root, creates and tracks statements, runs parsed statement batches, and manages transaction
 * state, savepoints, warnings and metadata lookups. Statements are kept in a list so that commit
 * and close can reach each one still registered. Remote mode keeps strong references in that list
 * and local mode keeps weak ones. SQL goes through parseSql into a batch; executeBatch checks each
 * command against the caller's mode, prepares it once through executeCommands, dispatches on its
 * type, and commits at the end when autocommit is on. Table access goes through getTableFile,
 * which caches resolved file entries by path, and resolveTable, which reuses handles registered in
 * the shared ConnectionHandle when isolation is above none. Subclasses supply the storage-specific
 * parts, such as opening table files, creating and dropping tables, and answering metadata
 * queries.
 */
package com.valsalia.sql;

import com.valsalia.b.ConvertUtil;
import com.valsalia.util.LikeMatcher;
import com.valsalia.storage.DatabaseConfig;
import com.valsalia.storage.FileEntry;
import com.valsalia.storage.FileWriter;
import com.valsalia.storage.RootFileEntry;
import com.valsalia.storage.StorageFactory;
import com.valsalia.expr.RowSource;
import com.valsalia.expr.ValueUtil;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.KeyedCache;
import com.valsalia.global.AbstractHashTable;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectArrayUtil;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.CachedRows;
import com.valsalia.sql.common.ColumnDescriptor;
import com.valsalia.sql.common.ConnectionBase;
import com.valsalia.sql.common.ConnectionInfo;
import com.valsalia.sql.common.SavepointFactory;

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
import java.util.Properties;
import java.util.Vector;

/**
 * <p>
 * A JDBC connection allows access to a database, including the ability to
 * create statements and retrieve results.
 * </p>
 */
public abstract class AbstractConnection
extends ConnectionBase
implements Connection {
    /**
     * Counts statements per driver type across every connection in the process, because the array
     * is static. The index is config.driverType itself, not getDriverIndex. executeBatch adds to
     * it only when config.trial is set, and resolveTable and the limit checks read it.
     */
    private static int[] usageCounts = new int[SQLState.Driver_Infos.length];

    /** The connection's transaction state, which its statements and results share. */
    protected ConnectionHandle getSession() {
        return this.state;
    }

    /** The statements of this driver type counted against the trial limits so far. */
    protected int getUsageCount() {
        // Reads the shared static counter, so the value reflects all connections with the same
        // driver type, not just this one. Once it is above zero, resolveTable forces readWriteMode
        // 1.
        return usageCounts[this.config.driverType];
    }

    /**
     * Per-connection transaction settings: isolation, autoCommit, readOnly, holdability,
     * savepoints and registered table handles. Most public methods read or write it while holding
     * the connection's own lock.
     */
    protected ConnectionHandle state;
    /**
     * One parser per connection. parseSql synchronizes on it because setInput and parseInput work
     * on its internal state, so two threads parsing at once would mix their input.
     */
    private SqlParser parser;
    /**
     * Built lazily by getMetaData and set back to null by close. Being transient, it is left out
     * of serialized state.
     */
    private transient DatabaseMetaData metaData = null;
    /**
     * Head of the warning chain. addWarning appends to it and clearWarnings resets it, always
     * under warningLock rather than the connection lock.
     */
    private SQLWarning warnings = null;
    /**
     * A separate lock, so warnings can be added or cleared while another thread holds the
     * connection lock, for example during commit or executeBatch.
     */
    private Object warningLock = new Object();

    /**
     * Created empty on the first getTypeMap call. setTypeMap may set it back to null, after which
     * the next get creates a new empty map.
     */
    private Map typeMap = null;

    /**
     * Holds each registered statement: the Statement itself in remote mode, a WeakReference to it
     * otherwise. Every reader must check config.remoteMode before casting and must skip cleared
     * references. All access synchronizes on the list itself.
     */
    private ObjectArrayList statements = new ObjectArrayList(100);
    /**
     * Single-slot array handed to ResultFactory.executeInsert so it can pass back a ResultSet. It
     * is reused across calls, which relies on executeBatch being synchronized on the connection.
     */
    private Object[] resultHolder = new Object[1];

    /**
     * Caches resolved table files by the path string that getTablePath builds. getTableFile keeps
     * it at roughly 300 entries.
     */
    private KeyedCache tableCache = new KeyedCache();
    
    protected DatabaseConfig getConfig() {
        return super.config;
    }
    
    public String toString() {
        // After finalize sets config to null, reading config.url throws. The catch turns that into
        // an empty string, so printing the connection does not fail.
        try {
            return this.config.url;
        } catch (NullPointerException npe) {
            return "";
        }
    }

    /**
     * Groups each open table handle by the table object it wraps. For each handle, the list is
     * searched for a FileGroup whose table is the same instance (identity, not equals); a new
     * group is appended when none exists. Null handles and handles whose getHandle throws are
     * skipped. The whole scan holds the openHandles lock, so the handle vector cannot change
     * underneath it. Groups already in the list are extended, not replaced.
     */
    public void groupHandles(Vector list) {
        synchronized (this.openHandles) {
            for (int i = 0; i < this.openHandles.size(); ++i) {
                AbstractTableHandle handle = (AbstractTableHandle)
                        this.openHandles.elementAt(i);
                if (handle == null)
                    continue;
                AbstractTable realTable = null;
                try {
                    realTable = handle.getHandle();
                } catch (SQLException sqlEx) {
                    continue;
                }
                FileGroup group = null;
                // The inner loop does not stop at the first match. If the list already holds two
                // groups for one table, the later one receives the handle.
                for (int k = 0; k < list.size(); ++k) {
                    FileGroup tmpGroup = (FileGroup) list.elementAt(k);
                    if (realTable == tmpGroup.table) {
                        group = tmpGroup;
                    }
                }
                if (group == null) {
                    group = new FileGroup(realTable);
                    list.addElement(group);
                }
                group.handles.addElement(handle);
            }
        }
    }

    /**
     * Delegates to resolveTable and accepts only a writable AbstractTableRow. Any other result is
     * released with releaseCursor(-1) before the error is thrown, so its cursor is not left open.
     */
    public AbstractTableRow getUpdatableTable(int sqlType, ConnectionInfo info,
                                       int blockSize, int readWriteMode, boolean charSet) throws
    SQLException {
        AbstractTable2 result = this.
                resolveTable(sqlType, info, blockSize, readWriteMode, charSet);
        if (result instanceof AbstractTableRow) {
            return (AbstractTableRow) result;
        }
        ResultFactory.releaseCursor(result, -1);
        throw SQLState.SQLException(
                "Got an readonly table but wish to get an updatable table " +
                info.getTableName(), 147456);
    }

    protected AbstractTable2 resolveTable(int sqlType, ConnectionInfo info,
                                          int blockSize, int readWriteMode,
                                          boolean charsetFlag) throws
    SQLException {
        // Once the shared counter for this driver type is above zero, every table opened here uses
        // readWriteMode 1, whatever the caller asked for.
        if (this.getUsageCount() > 0) {
            readWriteMode = 1;
        }
        FileEntry child = this.getTableFile(info);
        AbstractTable2 result = null;
        // Isolation 0 is Connection.TRANSACTION_NONE. Nothing is shared between statements then:
        // each call opens the table file afresh and registers nothing in the session.
        if (this.state.isolation == 0) {
            result = openTableFile(this.state, child, info, blockSize,
                                   readWriteMode, charsetFlag);
            if (result instanceof AbstractTableRow) {
                AbstractTableRow tmpTableRow = (AbstractTableRow) result;
                // Listeners receive event 300, with the underlying table, each time a row table is
                // opened on this path.
                this.notifyEvent(300, tmpTableRow.table);
            }
        } else {
            // Under any other isolation, the session is first asked for a handle already
            // registered for this table and file. When one exists, openRowTable builds a view over
            // it instead of opening the file again.
            AbstractTableHandle so = this.state.findHandle(info, child);
            if (so == null) {
                result = openTableFile(this.state, child, info, blockSize,
                                       readWriteMode, charsetFlag);
                if (result instanceof AbstractTableRow) {
                    AbstractTableRow tmpTableRow = (AbstractTableRow) result;
                    this.notifyEvent(300, tmpTableRow.table);
                    // Only sqlType 69, 71 and 72 reach registration, plus 70 when isolation is 8
                    // (TRANSACTION_SERIALIZABLE); every other type returns the table unregistered.
                    // For example, type 70 under TRANSACTION_READ_COMMITTED returns at once. Under
                    // SERIALIZABLE the same table is registered, and later statements in the
                    // transaction find it through findHandle.
                    switch (sqlType) {
                        case 69:
                        case 71:
                        case 72:
                            break;
                        case 70:
                            if (this.state.isolation == 8) {
                                break;
                            }
                        default:
                            return result;
                    }
                    // The reference count is raised before registering, so the session holds its
                    // own reference alongside the one returned to the caller.
                    tmpTableRow.table.incRef();
                    this.state.registerHandle(tmpTableRow.table);
                }
            } else {
                result = this.openRowTable(so, info.getTableName(), blockSize,
                                           readWriteMode, charsetFlag);
            }
        }
        return result;
    }

    /**
     * Picks the result set class from the session's isolation. 2 (TRANSACTION_READ_COMMITTED)
     * gives CachedScrollResult. 4 or 8 (REPEATABLE_READ or SERIALIZABLE) give ForwardCursorAlt.
     * Anything else gives a plain CursorResultSet, including a null session, which is treated as
     * 0.
     */
    public static CursorResultSet createResultSet(ConnectionHandle config,
                                                String statementId,
                                                ConnectionInfo info,
                                                int resultSetType,
                                                DatabaseConfig databaseConfig) {
        switch (config == null ? 0 : config.isolation) {
            case 2:
                return new CachedScrollResult(config, statementId, info,
                                              resultSetType, databaseConfig);
            case 4:
            case 8:
                return new ForwardCursorAlt(config, statementId, info,
                                            resultSetType, databaseConfig);
            default:
                return new CursorResultSet(config, statementId, info,
                                         resultSetType, databaseConfig);
        }
    }

    /**
     * Returns exactly what createResultSet returns for the same arguments.
     */
    public static CursorResultSet createTableFor(ConnectionHandle config,
                                            String statementId,
                                            ConnectionInfo info,
                                            int resultSetType,
                                            DatabaseConfig databaseConfig) {
        return createResultSet(config, statementId, info, resultSetType, databaseConfig);
    }

    /**
     * Returns exactly what createResultSet returns for the same arguments.
     */
    public static CursorResultSet createCursorFor(ConnectionHandle config,
                                              String statementId,
                                              ConnectionInfo info,
                                              int resultSetType,
                                              DatabaseConfig databaseConfig) {
        return createResultSet(config, statementId, info, resultSetType, databaseConfig);
    }

    protected abstract AbstractTable2 openTableFile(ConnectionHandle state,
            FileEntry dataPath, ConnectionInfo info, int blockSize,
            int readWriteMode, boolean charsetFlag) throws SQLException;

    protected abstract AbstractTableRow openRowTable(AbstractTableHandle handle,
            String srcName, int blockSize, int readWriteMode, boolean charSet) throws
    SQLException;

    /**
     * Searches from newest to oldest, so if two statements share an id, the most recently
     * registered one wins. In local mode a cleared weak reference yields null; that fails the
     * instanceof test and is skipped, not removed. Returns null when nothing matches.
     */
    public BaseStatement findStatement(int id) {
        synchronized (statements) {
            Statement st = null;
            for (int i = statements.size() - 1; i >= 0; --i) {
                if (this.config.remoteMode) {
                    st = (Statement) statements.get(i);
                } else {
                    WeakReference ref = (WeakReference) statements.get(i);
                    st = (Statement) ref.get();
                }
                if (st instanceof BaseStatement) {
                    BaseStatement statement = (BaseStatement) st;
                    if (statement.getStatementId() == id) {
                        return statement;
                    }
                }
            }
            return null;
        }
    }

    protected AbstractConnection(DatabaseConfig config, Properties props,
                                 ConnectionInfo connectionProps) throws
    SQLException {
        super(config, props, connectionProps);
        // Remote connections with a block size of exactly 4096 get their timeouts raised to floors
        // of 300 * 1000 and 30 * 1000; larger configured values are kept. The config object is
        // changed in place, so anything else holding it sees the new values.
        if (config.remoteMode && config.blockSize == 4096) {
            if (config.longTimeout < 300 * 1000) {
                config.longTimeout = 300 * 1000;
            }
            if (config.shortTimeout < 30 * 1000) {
                config.shortTimeout = 30 * 1000;
            }
        }

        this.parser = new SqlParser(config);
        // Driver type 10 sets lexer identifierFlags to 5, on this connection's parser only.
        if (config.driverType == 10) {
            this.parser.lexer.identifierFlags = 5;
        }
    }

    /**
     * Defaults to a forward-only, read-only result set type.
     */
    public CallableStatement prepareCall(String sql) throws SQLException {
        return this.prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY,
                                ResultSet.CONCUR_READ_ONLY);
    }

    /**
     * Fills in the session's current holdability, so a setHoldability call affects statements
     * created afterwards.
     */
    public CallableStatement prepareCall(String sql, int resultSetType,
                                         int resultSetConcurrency) throws
            SQLException {
        return this.prepareCall(sql, resultSetType, resultSetConcurrency,
                                this.state.holdability);
    }

    public CallableStatement prepareCall(String sql, int resultSetType,
                                         int resultSetConcurrency, int resultSetHoldability) throws
            SQLException {
        // Fails on a closed connection before the statement is built. The new statement is then
        // registered so that commit and close can reach it.
        this.ensureOpen();
        CallableStatementImpl statement = new CallableStatementImpl(this, sql,
                resultSetType, resultSetConcurrency, resultSetHoldability);
        this.registerStatement(statement);
        return statement;
    }

    /**
     * Always throws with code 40960, whatever the arguments.
     */
    protected StatementMeta getProcedureMeta(String sql, String coln,
                                             String colv) throws
    SQLException {
        throw SQLState.SQLException("Stored procedure hasn't been supported.",
                                    40960);
    }

    /**
     * Returns the SQL unchanged; no escape syntax is translated here.
     */
    public String nativeSQL(String sql) throws SQLException {
        return sql;
    }

    /**
     * A change of mode commits pending work first, in either direction; setting the current value
     * does nothing and commits nothing. Turning autocommit off while isolation is TRANSACTION_NONE
     * also raises isolation to READ_UNCOMMITTED. That keeps NONE paired with autocommit, as
     * setIsolationInternal does from the other side. The nested commit re-enters the same lock,
     * which Java monitors allow.
     */
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        synchronized (this) {
            this.ensureOpen();
            if (this.state.autoCommit != autoCommit) {
                this.commit();
                this.state.autoCommit = autoCommit;
                if (!autoCommit && this.state.isolation == 0) {
                    this.setIsolationInternal(Connection.TRANSACTION_READ_UNCOMMITTED);
                }
            }
        }
    }

    public boolean getAutoCommit() throws SQLException {
        synchronized (this) {
            this.ensureOpen();
            return this.state.autoCommit;
        }
    }

    /**
     * The session commit runs under the connection lock, but result closing runs only under the
     * statements lock, after the first lock is released. Errors are chained: each later
     * closeResultsIfNeeded failure takes the previous error as its next exception and becomes the
     * one to throw. The thrown exception is therefore the last failure, with earlier ones behind
     * it. Warnings are cleared even when something failed.
     */
    public void commit() throws SQLException {
        SQLException error = null;
        synchronized (this) {
            this.ensureOpen();
            try {
                this.state.commit();
            } catch (SQLException sqlEx) {
                error = sqlEx;
            }
        }
        synchronized (statements) {
            // Walks from the end of the list. In local mode a collected statement's reference
            // returns null and is passed over.
            for (int i = statements.size() - 1; i >= 0; --i) {
                BaseStatement st = null;
                if (this.config.remoteMode) {
                    st = (BaseStatement) statements.get(i);
                } else {
                    WeakReference ref = (WeakReference) statements.get(i);
                    st = (BaseStatement) ref.get();
                }
                if (st != null) {
                    try {
                        st.closeResultsIfNeeded();
                    } catch (SQLException sqlEx) {
                        sqlEx.setNextException(error);
                        error = sqlEx;
                    }
                }
            }
            this.clearWarnings();
        }
        if (error != null) {
            throw error;
        }

    }

    /**
     * The session's failure is captured inside the lock and thrown only after the lock is
     * released.
     */
    public void rollback() throws SQLException {
        SQLException error = null;
        synchronized (this) {
            this.ensureOpen();
            try {
                this.state.rollback();
            } catch (SQLException sqlEx) {
                error = sqlEx;
            }
        }
        if (error != null) {
            throw error;
        }
    }

    /**
     * A null name rolls back the whole transaction instead of going to a savepoint, while an empty
     * name is rejected. Otherwise the name goes to the session's setSavepoint, and only while
     * autocommit is off; with autocommit on the call fails with code 139299.
     */
    protected void setNamedSavepoint(String savepointName) throws SQLException {
        if (savepointName == null) {
            this.rollback();
            return;
        }
        if (savepointName.length() == 0) {
            throw SQLState.SQLException("savepoint name is null",
                                        270337);
        }
        SQLException error = null;
        synchronized (this) {
            this.ensureOpen();
            if (this.state.autoCommit) {
                throw SQLState.SQLException("connection is autocommit",
                                            139299);
            }
            try {
                this.state.setSavepoint(savepointName);
            } catch (SQLException sqlEx) {
                error = sqlEx;
            }
        }
        if (error != null) {
            throw error;
        }
    }

    protected void releaseNamedSavepoint(String savepointName) throws
            SQLException {
        // Both null and empty names are rejected here, unlike setNamedSavepoint, where null means
        // a full rollback.
        if (savepointName == null || savepointName.length() == 0) {
            throw SQLState.SQLException("savepoint name is null",
                                        270337);
        }
        SQLException error = null;
        synchronized (this) {
            this.ensureOpen();
            if (this.state.autoCommit) {
                throw SQLState.SQLException("connection is autocommit",
                                            139299);
            }
            try {
                this.state.releaseSavepoint(savepointName);
            } catch (SQLException sqlEx) {
                error = sqlEx;
            }
        }
        if (error != null) {
            throw error;
        }
    }

    /**
     * Creates an unnamed savepoint: the session receives null as the name. Autocommit must be off.
     */
    protected SavepointHandle createSavepoint() throws SQLException {
        synchronized (this) {
            this.ensureOpen();
            if (this.state.autoCommit) {
                throw SQLState.SQLException("connection is autocommit",
                                            139299);
            }
            return this.state.createSavepoint(null);
        }
    }

    protected SavepointHandle createNamedSavepoint(String savepointName) throws
            SQLException {
        if (savepointName == null || savepointName.length() == 0) {
            throw SQLState.SQLException("savepoint name is null",
                                        270337);
        }
        synchronized (this) {
            this.ensureOpen();
            if (this.state.autoCommit) {
                throw SQLState.SQLException("connection is autocommit",
                                            139299);
            }
            return this.state.createSavepoint(savepointName);
        }
    }

    /**
     * The unsynchronized check is a fast path, and the second check under the lock stops two
     * threads from both closing. closed is set before any cleanup, so a close that fails part way
     * is not repeated by a later call.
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
            SQLException outerCloseFuncEx = null;
            // Pending work is rolled back, not committed. The session is closed in finally even if
            // the rollback throws.
            try {
                this.state.rollback();
            } catch (SQLException sqlEx) {
                outerCloseFuncEx = sqlEx;
            } finally {
                this.state.close();
            }
            try {
                synchronized (statements) {
                    // i is recomputed from the current size on each pass rather than decremented.
                    // If closing a statement removes entries from the list, the index still points
                    // at the last element, and the loop ends when the list is empty.
                    for (int i = statements.size() - 1; i >= 0; i = statements.size() -
                         1) {
                        Statement st = null;
                        if (this.config.remoteMode) {
                            st = (Statement) statements.get(i);
                        } else {
                            WeakReference ref = (WeakReference) statements.
                                    get(i);
                            st = (Statement) ref.get();
                        }
                        // The entry leaves the list before close is called, so a statement whose
                        // close throws is not left registered.
                        statements.removeAt(i);
                        if (st != null) {
                            try {
                                st.close();
                            } catch (SQLException sqlEx) {
                                sqlEx.setNextException(outerCloseFuncEx);
                                outerCloseFuncEx = sqlEx;
                            }
                        }
                    }
                }
            } finally {
                // The finally block runs even when closing statements failed. Warnings and
                // metadata are cleared first, then listeners get event 201, and the chained error
                // is thrown last.
                this.clearWarnings();
                this.metaData = null;
                if (super.listener != null) {
                    this.notifyEvent(201, this);
                }
                if (outerCloseFuncEx != null) {
                    throw outerCloseFuncEx;
                }
            }
        }
    }

    /**
     * Closes a connection that was dropped without close and ignores any failure. It then nulls
     * the fields; after that, toString falls back to the empty string.
     */
    protected void finalize() {
        try {
            this.close();
        } catch (SQLException close) {
            ;
        }
        statements = null;
        config = null;
        state = null;
    }

    public boolean isClosed() throws SQLException {
        return this.closed;
    }

    /**
     * Created on the first call, then returned again until close clears it. Requires an open
     * connection.
     */
    public DatabaseMetaData getMetaData() throws SQLException {
        this.ensureOpen();
        if (this.metaData == null) {
            this.metaData = new DatabaseMetaDataImpl(this, this.config.path);
        }
        return this.metaData;
    }

    /**
     * Only records the flag in the session, under the connection lock.
     */
    public void setReadOnly(boolean readOnly) throws SQLException {
        synchronized (this) {
            this.ensureOpen();
            this.state.readOnly = readOnly;
        }
    }

    public boolean isReadOnly() throws SQLException {
        synchronized (this) {
            this.ensureOpen();
            return this.state.readOnly;
        }
    }

    /**
     * The name goes through normalizeName. A quoted 'db' is stored as db, and "." or "" clear the
     * catalog to null, which getTablePath then treats as having no catalog prefix.
     */
    public void setCatalog(String catalog) throws SQLException {
        this.ensureOpen();
        this.getConfig().catalog = normalizeName(catalog);
    }

    public String getCatalog() throws SQLException {
        this.ensureOpen();
        return this.getConfig().catalog;
    }

    /**
     * The current transaction is committed before the level is checked, so even a rejected level
     * ends it. Exactly the five JDBC isolation constants are accepted; any other value throws code
     * 139299.
     */
    public void setTransactionIsolation(int level) throws SQLException {
        synchronized (this) {
            this.ensureOpen();
            this.commit();
            if (level != TRANSACTION_READ_UNCOMMITTED &&
                level != TRANSACTION_READ_COMMITTED &&
                level != TRANSACTION_REPEATABLE_READ &&
                level != TRANSACTION_SERIALIZABLE &&
                level != TRANSACTION_NONE) {
                throw SQLState.SQLException(
                        "Connection.setTransactionIsolation(int level) only accept Connection.TRANSACTION_READ_UNCOMMITTED, Connection.TRANSACTION_READ_COMMITTED, Connection.TRANSACTION_REPEATABLE_READ, Connection.TRANSACTION_SERIALIZABLE, or Connection.TRANSACTION_NONE",
                        139299);
            }
            this.setIsolationInternal(level);
        }
    }

    /**
     * Writes the level without validating it and without committing. Choosing TRANSACTION_NONE
     * also forces autocommit on.
     */
    protected void setIsolationInternal(int level) {
        this.state.isolation = level;
        if (level == TRANSACTION_NONE) {
            this.state.autoCommit = true;
        }
    }

    public int getTransactionIsolation() throws SQLException {
        synchronized (this) {
            this.ensureOpen();
            return this.state.isolation;
        }
    }

    /**
     * The first warning becomes the head. Each later one is linked through setNextWarning, which
     * in JDBC adds it at the end of the chain, so getWarnings yields them oldest first.
     */
    public void addWarning(SQLWarning warning) {
        synchronized (this.warningLock) {
            if (this.warnings == null) {
                this.warnings = warning;
            } else {
                this.warnings.setNextWarning(warning);
            }
        }
    }

    /**
     * getWarnings requires an open connection but clearWarnings does not. That lets close and
     * commit clear warnings regardless of state.
     */
    public SQLWarning getWarnings() throws SQLException {
        this.ensureOpen();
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
     * Fixed widths of 4, 2, 4 and 2 for the large, small, medium and tiny variants. These are
     * overridable defaults.
     */
    protected int typeWidthLarge() {
        return 4;
    }

    protected int typeWidthSmall() {
        return 2;
    }

    protected int typeWidthMedium() {
        return 4;
    }

    protected int typeWidthTiny() {
        return 2;
    }

    /**
     * Maps driverType to a row of SQLState.Driver_Infos. Positive values shift down by one, so
     * type 3 uses row 2, while 0 and negatives are used as given. The static usageCounts array, by
     * contrast, is indexed by driverType without this shift.
     */
    protected int getDriverIndex() {
        int driverType = this.config.driverType;
        if (driverType > 0) {
            return driverType - 1;
        } else {
            return driverType;
        }
    }

    /**
     * Builds the display name from columns 0 and 3 of the driver's Driver_Infos row, set inside
     * fixed text. The fixed text joins "Type 4 JDBC" and "3.0" with no space between them.
     */
    protected String getDriverName() {
        int driverIndex = this.getDriverIndex();
        return "HXTT " + SQLState.Driver_Infos[driverIndex][0] +
                " JDBC Driver -- A Type 4 JDBC" + "3.0" +
                " driver for " + SQLState.Driver_Infos[driverIndex][3];
    }

    protected abstract String getDriverSuffix();

    protected abstract ObjectArrayList queryTables(String catalog, String schemaPattern,
            String tablePattern, String[] types, String tableToken) throws
    SQLException;

    protected abstract ObjectArrayList queryColumns(String catalog, String schemaPattern,
            String tablePattern, String columnNamePattern) throws SQLException;

    protected abstract ObjectArrayList queryPrimaryKeys(String catalog, String schemaPattern,
            String tablePattern, String tableToken) throws SQLException;

    /**
     * Each catalog entry's first column is a schema candidate. A null, empty or "\".\"" catalog
     * keeps them all; otherwise only names equal to the catalog, ignoring case, are kept. Every
     * output row pairs the fixed name "\".\"" with the entry. If nothing matched, a single row
     * holding the requested catalog, possibly null, is returned, so the list is never empty.
     */
    protected ObjectArrayList listSchemaNames(String catalog, String schema) throws
    SQLException {
        ObjectArrayList records = this.getCatalogEntries();
        ObjectArrayList schemas = new ObjectArrayList(records.size());
        String dbName = "\".\"";
        final boolean queryAllTables = catalog == null || catalog.length() == 0 ||
                                       catalog.equalsIgnoreCase("\".\"");
        for (int i = 0; i < records.size(); ++i) {
            Object[] row = (Object[]) records.get(i);
            String tab = (String) row[0];
            if (queryAllTables || catalog.equalsIgnoreCase(tab)) {
                schemas.add((Object) new Object[] {
                            dbName, tab}
                            );
            }
        }
        if (schemas.size() == 0) {
            schemas.add((Object) new Object[] {
                        dbName, catalog}
                        );
        }
        return schemas;
    }

    /**
     * Collects directory and table paths under the root, then projects and sorts them on their
     * first column. A "\".\"" row is put first when there is no suffix list, when driverType is 2,
     * or when nothing was found. Because getCatalogRoots returns null in this class, that row is
     * always added unless a subclass overrides it.
     */
    protected ObjectArrayList getCatalogEntries() throws SQLException {
        ObjectArrayList result = new ObjectArrayList(20);
        String[] suffixes = getCatalogRoots();
        this.collectTables(result, this.getConfig().root, null, suffixes);
        result = projectRows(result, new int[] {
                             0}, this.getDataPath());
        if (suffixes == null ||
            this.getConfig().driverType == 2 ||
            result.size() == 0) {
            result.insert(0, new Object[] {
                          "\".\""}
                          );
        }
        return result;
    }

    /**
     * Returns null here, which makes collectTables list directories only. A subclass returns a
     * suffix list to include table files.
     */
    protected String[] getCatalogRoots() {
        return null;
    }

    /**
     * A container yields its member names through getSuffixes; a null entry or a plain file gives
     * null.
     */
    protected static final String[] getAllowedSuffixesOf(FileEntry container) throws
    SQLException {
        if (container != null && container.isContainer()) {
            return getSuffixes(container);
        } else {
            return null;
        }
    }

    /**
     * A listing failure is swallowed and reported as null, so callers treat an unreadable
     * container like one with nothing to list.
     */
    protected final static String[] getSuffixes(FileEntry container) {
        String[] suffixes = null;
        try {
            suffixes = container.list();
        } catch (SQLException impossibleEx) {
        }
        return suffixes;
    }

    /**
     * Walks the tree depth first. Each directory is recorded under its slash-joined path, such as
     * "a/b", when no suffix list is given or driverType is 2, and it is always descended into.
     * Files are recorded only when a suffix list exists and their extension is in it: with
     * suffixes {"dbf"}, "a/t.dbf" is kept and "a/t.txt" is skipped. A null root or an unlistable
     * directory silently ends that branch.
     */
    private void collectTables(ObjectArrayList result, FileEntry root,
                               String path, String[] suffixes) throws
    SQLException {
        if (root == null) {
            return;
        }
        String[] members = getSuffixes(root);
        if (members == null) {
            return;
        }
        for (int i = 0; i < members.length; ++i) {
            FileEntry child = root.getChild(members[i]);
            if (child.isContainer()) {
                String newPath = child.getName();
                if (path != null) {
                    newPath = path + '/' + newPath;
                }
                if (suffixes == null ||
                    this.getConfig().driverType == 2) {
                    result.add((Object) new Object[] {
                               newPath}
                               );
                }
                collectTables(result, child, newPath, suffixes);
            } else if (suffixes != null && child.isFile() &&
                       child.getExtension() != null) {
                if (ArrayUtil.indexOf(suffixes, child.getExtension()) < 0) {
                    continue;
                }
                String tableName = child.getName();
                String s = tableName;
                if (path != null) {
                    s = path + '/' + tableName;
                }
                result.add((Object) new Object[] {
                           s}
                           );
            }
        }
    }

    protected ObjectArrayList getTableTypes() throws SQLException {
        ObjectArrayList entries = new ObjectArrayList(1);
        entries.add((Object) new Object[] {
                    "TABLE"});
        return entries;
    }

    protected abstract ObjectArrayList buildTypeInfo() throws SQLException;

    protected abstract ObjectArrayList queryIndexInfo(String catalog, String schemaPattern,
            String tablePattern, boolean unique, boolean approximate) throws
    SQLException;

    protected abstract ObjectArrayList queryProcedures(String catalog, String schemaPattern,
            String procedureNamePattern) throws SQLException;

    protected abstract ObjectArrayList queryBestRowIdentifier(String catalog, String schema,
            String table, int scope, boolean nullable) throws SQLException;

    /**
     * Looks up a column named exactly "_rowid_". Only a single match produces a row, with eight
     * entries: a Short 0, the name, columns 4 through 8 of the matched column row, and a Short 2.
     * Zero or several matches give null.
     */
    protected Object[] getRowIdColumn(String catalog, String schema,
                                      String table) throws SQLException {
        ObjectArrayList entries = this.queryColumns(catalog, schema, table,
                "_rowid_");
        if (entries.size() == 1) {
            Object[] row = (Object[]) entries.get(0);
            return new Object[] {
                    new Short((short) 0)
                    , "_rowid_", row[4], row[5], row[6], row[7], row[8],
                    new Short((short) 2)};
        }
        return null;
    }

    protected abstract ObjectArrayList queryUdts(String catalog, String schemaPattern,
            String typeNamePattern) throws SQLException;

    protected abstract ObjectArrayList queryVersionColumns(String catalog, String schema,
            String table) throws SQLException;

    protected abstract ObjectArrayList queryForeignKeys(String catalog, String schema,
            String table) throws SQLException;

    protected abstract ObjectArrayList querySuperTables(String catalog, String schemaPattern,
            String tableNamePattern) throws SQLException;

    protected abstract ObjectArrayList querySuperTypes(String catalog, String schemaPattern,
            String typeNamePattern, String dummy, String dymmy2, String dymmy3) throws
    SQLException;

    protected abstract ObjectArrayList queryPseudoColumns(String catalog, String schemaPattern,
            String tableNamePattern, int[] requiredColumns) throws
    SQLException;

    /**
     * Returns an empty list in this class; subclasses with procedures override it.
     */
    protected ObjectArrayList listProcedures(String catalogName, String schemaName,
                                             String procedureNamePattern) throws
    SQLException {
        return new ObjectArrayList(0);
    }

    protected ObjectArrayList listProcedureColumns(String catalogName,
            String schemaPattern,
            String procedureNamePattern,
            String columnNamePattern) throws
    SQLException {
        return new ObjectArrayList(0);
    }

    /**
     * Projects the given columns of each row, upper-cases string keys and
     * passes both lists to the sorter.
     */
    protected final static ObjectArrayList projectRows(ObjectArrayList rows,
            int[] columnIndices, String currentCatalog) throws SQLException {
        // Zero or one row needs no sorting, so the same list object is returned as is.
        if (rows.size() <= 1) {
            return rows;
        }
        ObjectArrayList result = new ObjectArrayList(rows.size());
        for (int i = 0; i < rows.size(); ++i) {
            Object[] row = (Object[]) rows.get(i);
            // Keys are built per row from the chosen columns. Strings are unquoted through
            // normalizeName and then upper-cased, so 'abc' and ABC produce the same key.
            Object[] temp = new Object[columnIndices.length];
            for (int j = 0; j < columnIndices.length; ++j) {
                temp[j] = row[columnIndices[j]];
                if (temp[j] instanceof String) {
                    temp[j] = normalizeName( (String) temp[j]).toUpperCase();
                }
            }
            result.add((Object) temp);
        }
        // The boolean array passed alongside the keys has one entry per key column, all false.
        return ConvertUtil.sortRows(rows, new boolean[columnIndices.length], result,
                                     currentCatalog);
    }

    public Statement createStatement() throws SQLException {
        return this.createStatement(ResultSet.TYPE_FORWARD_ONLY,
                                    ResultSet.CONCUR_READ_ONLY);
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws
            SQLException {
        return this.createStatement(resultSetType, resultSetConcurrency,
                                    this.state.holdability);
    }

    /**
     * Fails on a closed connection, then registers the new statement so that commit and close can
     * reach it.
     */
    public Statement createStatement(int resultSetType, int resultSetConcurrency,
                                     int resultSetHoldability) throws
            SQLException {
        BaseStatement result = null;
        this.ensureOpen();
        result = new BaseStatement(this, resultSetType, resultSetConcurrency,
                                   resultSetHoldability);
        this.registerStatement(result);
        return result;
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return this.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
                                     ResultSet.CONCUR_READ_ONLY);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType,
                                              int resultSetConcurrency) throws
            SQLException {
        return this.prepareStatement(sql, resultSetType, resultSetConcurrency,
                                     this.state.holdability);
    }

    /**
     * Plain prepared statements pass Boolean.TRUE as modify, the same value prepareStatement(sql,
     * RETURN_GENERATED_KEYS) uses, whereas that method passes null for any other autoKey.
     */
    public PreparedStatement prepareStatement(String sql, int resultSetType,
                                              int resultSetConcurrency,
                                              int resultSetHoldability) throws
            SQLException {
        return this.newPreparedStatement(sql, resultSetType, resultSetConcurrency,
                                         resultSetHoldability, Boolean.TRUE);
    }

    /**
     * modify is Boolean.TRUE, null, an int[] of column indexes or a String[] of column names.
     * executeBatch stores it in resultHolder and passes the holder on only when modify is
     * non-null.
     */
    private PreparedStatement newPreparedStatement(String sql,
            int resultSetType,
            int updatable,
            int resultSetHoldability,
            Object modify) throws
            SQLException {
        this.ensureOpen();
        PreparedStatementImpl result = new PreparedStatementImpl(this, sql,
                resultSetType, updatable, resultSetHoldability, modify);
        this.registerStatement(result);
        return result;
    }

    /**
     * The map is created on the first call, so a new connection never returns null here.
     */
    public Map getTypeMap() throws SQLException {
        if (this.typeMap == null) {
            this.typeMap = new HashMap(0);
        }
        return this.typeMap;
    }

    public void setTypeMap(Map map) throws SQLException {
        this.typeMap = map;
    }

    public String getDataPath() {
        return this.config.path;
    }

    protected int getBlockSize() {
        return this.getConfig().blockSize;
    }

    protected void setNullable(boolean flag) {
        this.config.nullFlag = flag;
    }

    /**
     * Remote mode keeps strong references. Local mode wraps the statement in a WeakReference, so a
     * statement the caller drops can be garbage collected while still listed. The wrapper is built
     * before taking the lock.
     */
    private void registerStatement(Statement st) {
        if (this.config.remoteMode) {
            synchronized (statements) {
                statements.add(st);
            }
        } else {
            WeakReference w = new WeakReference(st);
            synchronized (statements) {
                statements.add(w);
            }
        }
    }

    /**
     * Scans from the newest entry and stops at the first match, so a statement registered twice
     * leaves one entry behind.
     */
    protected void unregisterStatement(Statement statement) {
        synchronized (statements) {
            // A local connection holds weak references, found by what they refer to.
            for (int i = statements.size() - 1; i >= 0; --i) {
                Object entry = statements.get(i);
                if (entry == statement || entry instanceof WeakReference && ((WeakReference) entry).get() == statement) {
                    statements.removeAt(i);
                    return;
                }
            }
        }
    }

    /**
     * Prepares the command at index current once and caches the result in plan.results, so running
     * the batch again with new parameters reuses it. Types 71, 72, 69 and 70 are prepared through
     * ResultFactory with the statement's fetch size. Type 70 gets a StatementState and is built
     * read-only unless the statement's concurrency is CONCUR_UPDATABLE. Other types leave the slot
     * null and are handled entirely in executeBatch.
     */
    protected final RowData executeCommands(BaseStatement statement, RowSource row,
            StatementBatch plan,
            int current) throws
            SQLException {
        if (plan.results[current] == null) {
            StatementResources res = null;
            if (plan.commands[current].type == 70) {
                res = new StatementState(statement, row);
            } else {
                res = new StatementResources(statement, row);
            }
            try {
                switch (plan.commands[current].type) {
                    case 71:
                        plan.results[current] =
                                ResultFactory.prepareUpdate( (ListOp)plan.commands[current],
                                res, statement.getFetchSize(), this.getConfig());
                        break;
                    case 72:
                        plan.results[current] =
                                ResultFactory.prepareSelect( (ObjectRequest)plan.commands[current],
                                                            res, statement.getFetchSize(),
                                                            this.getConfig());
                        break;
                    case 69:
                        plan.results[current] =
                                ResultFactory.prepareInsert(plan.options,
                                (TargetRequest)plan.commands[current], res, statement.getFetchSize(),
                                this.getConfig());
                        break;
                    case 70:
                        plan.results[current] =
                                ResultFactory.buildSelectPlan(0, null,
                                (ExecuteRequest)plan.commands[current], (StatementState)
                                res, statement.getFetchSize(),
                                statement.getResultSetConcurrency() !=
                                ResultSet.CONCUR_UPDATABLE, this.getConfig());
                        break;
                    default:
                        break;
                }
            } catch (SQLException sqlEx) {
                // When preparation fails, the resources built for it are released with -1 before
                // rethrowing. The slot stays null, so the next run tries again.
                res.release( -1);
                throw sqlEx;
            }
        } else if (plan.results[current] instanceof PreparedRowData) {
            PreparedRowData command = (PreparedRowData) plan.results[current];
            if (command.lob == null) {
                if (command.rowValues != null) {
                    ValueUtil.fillRow(command.rowValues,
                                command.rowParams, this.getConfig().charset,
                                this.config.path);
                }
            }
        }
        return plan.results[current];
    }

    /**
     * Runs each command of a parsed batch in order and appends its entries to result, usually a
     * boxed count, sometimes a result set. Judging by the error texts, resultSetType 70 is the
     * executeQuery path and 71 the executeUpdate path; other values skip the check. The method is
     * synchronized on the connection, which also protects resultHolder. SQLExceptions pass through
     * unchanged, and other exceptions are wrapped with code 393216.
     */
    protected synchronized void executeBatch(ObjectArrayList result,
                                             BaseStatement statement,
                                             int resultSetType,
                                             StatementBatch batch, RowSource row,
                                             Object modify) throws SQLException {
        try {
            // An empty batch returns before listeners hear anything and without any commit.
            if (batch.commands.length <= 0) {
                return;
            }
            // Listeners first see the batch SQL stored in openStatement, then event 202. Event 203
            // follows only if every command succeeds.
            if (super.listener != null) {
                this.addOpenStatement(batch.getSql());
                super.listener.handleEvent(202, this);
            }
            for (int i = 0; i < batch.commands.length; ++i) {
                BaseIndex command = batch.commands[i];
                switch (resultSetType) {
                    // In mode 70 only command types 70, 190 and 184 are allowed; in mode 71
                    // anything but type 70 is allowed. The check runs per command, just before it
                    // is prepared, so earlier commands in the batch may already have run when a
                    // later one is rejected.
                    case 70:
                        if (command.type != 70 &&
                            command.type != 190 &&
                            command.type != 184) {
                            throw SQLState.SQLException(
                                    "Error: Please use executeUpdate, not executeQuery",
                                    155648);
                        }
                        break;
                    case 71:
                        if (command.type == 70) {
                            throw SQLState.SQLException(
                                    "Error: Please use executeQuery, not executeUpdate",
                                    155648);
                        }
                        break;
                    default:
                        break;
                }
                // Prepares or refreshes the cached result for this command. For types other than
                // 69 to 72 this returns null and the value goes unused.
                RowData currentResult = this.executeCommands(statement, row,
                        batch, i);
                switch (command.type) {
                    case 2:
                        result.add(ObjectArrayUtil.box(this.createCatalog(
                                ( (CreateOption) command).value != null,
                                ( (CreateOption) command).name)));
                        break;
                    case 3:
                        result.add(ObjectArrayUtil.box(this.createWithColumns(
                                ( (NamedRequest) command).flag != null,
                                ( (NamedRequest) command).source,
                                ( (NamedRequest) command).name,
                                ( (NamedRequest) command).value != null,
                                ( (NamedRequest) command).children)));
                        break;
                    case 4:
                        result.add(ObjectArrayUtil.box(this.createWithLink(
                                ( (IndexDefinition2) command).ifNotExists != null,
                                ( (IndexDefinition2) command).table,
                                ( (IndexDefinition2) command).indexName,
                                ( (IndexDefinition2) command).columnNames)));
                        break;
                    case 5:
                        // Type 5 evaluates its default value expression against the current row.
                        // Only an InputStream result is used as the source; any other value leaves
                        // the stream null.
                        NamedValueHolder command2 = (NamedValueHolder) command;
                        InputStream inputStream = null;
                        if (command2.defaultValue != null) {
                            com.valsalia.expr.ColumnRef expr = command2.defaultValue;
                            expr.setSource(row);
                            Object value = expr.evaluate(1, this.getDataPath());
                            if (value instanceof InputStream) {
                                inputStream = (InputStream) value;
                            }
                        }
                        result.add(ObjectArrayUtil.box(this.createFromStream(
                                command2.enabled != null,
                                new ConnectionInfo(command2.name), inputStream)));
                        break;
                    // Types 6, 74, 75, 76, 116 and 143 commit the open transaction before running,
                    // so earlier pending work is committed separately from their changes.
                    case 6:
                        this.commit();
                        result.add(ObjectArrayUtil.box(this.dropDatabase(
                                ( (TextFlagOp) command).flag != null,
                                ( (TextFlagOp) command).text)));
                        break;
                    case 7:
                        result.add(ObjectArrayUtil.box(MetaQuery.
                              executeSequence(this,
                                ( (SequenceStatement) command).name,
                                ( (SequenceStatement) command).options)));
                        break;
                    case 8:
                        result.add(ObjectArrayUtil.box(MetaQuery.
                              executeColumnQuery(this,
                                ( (ColumnQueryCommand) command).option != null,
                                ( (ColumnQueryCommand) command).name,
                                ( (ColumnQueryCommand) command).value)));
                        break;
                    case 9:
                        result.add(ObjectArrayUtil.box(MetaQuery.executeColumnCommand(this,
                                ( (ColumnHolder) command).flag != null,
                                ( (ColumnHolder) command).info)));
                        break;
                    case 69:
                        // When config.trial is set, type 69 adds one to the static counter for
                        // this driver type. With the > 503 test, the 504th counted use across all
                        // connections of that type throws. Types 70 and 71 share this counter but
                        // test against 502 and 504.
                        if (this.getConfig().trial) {
                            usageCounts[this.config.driverType] += 1;
                            if (usageCounts[this.config.driverType] > 503) {
                                throw SQLState.limitedFunction(
                                        "HXTT " +
                                        SQLState.Driver_Infos[this.getDriverIndex()][0] +
                                        " " + this.getDriverSuffix());
                            }
                        }
                        // modify is parked in the shared slot, and the slot is passed only when
                        // modify is non-null. If executeInsert leaves a ResultSet there, it is
                        // appended right after the count, so this command may add two entries.
                        this.resultHolder[0] = modify;
                        result.add(ObjectArrayUtil.box(ResultFactory.executeInsert(batch.options,
                                (PreparedRowData) currentResult,
                                (modify == null ? null : this.resultHolder),
                                this.getConfig())));
                        if (this.resultHolder[0] instanceof ResultSet) {
                            result.add(this.resultHolder[0]);
                        }
                        break;
                    case 70:
                        // Type 70 adds 1 in remote mode and 10 locally. Locally the counter goes
                        // 10, 20 and so on, and the 51st such use makes it 510, which exceeds 502
                        // and throws. Remotely, the 503rd use throws.
                        if (this.getConfig().trial) {
                            if (this.config.remoteMode) {
                                usageCounts[this.config.driverType] += 1;
                            } else {
                                usageCounts[this.config.driverType] += 10;
                            }
                            if (usageCounts[this.config.driverType] > 502) {
                                throw SQLState.limitedFunction(
                                        "HXTT " +
                                        SQLState.Driver_Infos[this.getDriverIndex()][0] +
                                        " " + this.getDriverSuffix());
                            }
                            // Under trial, the statement's maxRows is also overwritten by driver
                            // type: 5000 for types 4 and 6, 100 for 12 and 14, 2000 for 16, and
                            // 1000 otherwise.
                            switch (this.config.driverType) {
                                case 4:
                                case 6:
                                    statement.maxRows = 5000;
                                    break;
                                case 12:
                                case 14:
                                    statement.maxRows = 100;
                                    break;
                                case 16:
                                    statement.maxRows = 2000;
                                    break;
                                default:
                                    statement.maxRows = 1000;
                                    break;
                            }
                        }
                        // The object returned by executeUpdate is appended as is, not boxed.
                        result.add(ResultFactory.executeUpdate(batch.options,
                                (QueryPlan) currentResult, false, this.getConfig()));
                        break;
                    case 71:
                        if (this.getConfig().trial) {
                            usageCounts[this.config.driverType] += 1;
                            if (usageCounts[this.config.driverType] > 504) {
                                throw SQLState.limitedFunction(
                                        "HXTT " +
                                        SQLState.Driver_Infos[this.getDriverIndex()][0] +
                                        " " + this.getDriverSuffix());
                            }
                        }
                        // Apart from the trial count, type 71 does nothing here beyond recording a
                        // count of 0.
                        result.add(ObjectArrayUtil.box(0));
                        break;
                    case 72:
                        result.add(ObjectArrayUtil.box(ResultFactory.executeSelect(batch.options,
                                (ConditionedRowData) currentResult, this.config.nullFlag,
                                this.getConfig())));
                        break;
                    case 73:
                        result.add(ObjectArrayUtil.box(ResultFactory.executeCursor(statement, row,
                                (CursorHolder)
                                command, this.getConfig())));
                        break;
                    case 74:
                        this.commit();
                        result.add(ObjectArrayUtil.box(this.dropTable(
                                ( (TablesCommand) command).option != null,
                                ( (TablesCommand) command).tableName)));
                        break;
                    case 75:
                        this.commit();
                        result.add(ObjectArrayUtil.box(this.updateTableRowsByIndex(
                                ( (FlaggedExpression) command).flag != null,
                                ( (FlaggedExpression) command).operand)));
                        break;
                    case 76:
                        this.commit();
                        result.add(ObjectArrayUtil.box(this.deleteRows(
                                ( (BooleanConstantOp) command).flag != null,
                                ( (BooleanConstantOp) command).operand)));
                        break;
                    case 82:
                        result.add(ObjectArrayUtil.box(ResultFactory.declareVariable( (RequestBase) command,
                                statement, this.getConfig().charset, this.config.path)));
                        break;
                    case 116:
                        this.commit();
                        result.add(ObjectArrayUtil.box(this.alterTable(
                                ( (ImportCommand) command).table,
                                ( (ImportCommand) command).source)));
                        break;
                    case 143:
                        this.commit();
                        result.add(ObjectArrayUtil.box(this.createValues(
                                ( (ValuesOp) command).operand,
                                ( (ValuesOp) command).values)));
                        break;
                    case 167:
                        // A TransactionOption carries its settings directly. Any other command of
                        // this type first turns autocommit off, which commits, then uses its
                        // wrapped settings. An isolation level of -80298029 leaves isolation
                        // untouched; any other value goes through setTransactionIsolation, with
                        // its commit and validation. A non-null readOnly is applied as well, and
                        // the command always records 1.
                        TransactionSettings setting;
                        if (command instanceof TransactionOption) {
                            setting = ( (TransactionOption) command).transactionOptions;
                        } else {
                            this.setAutoCommit(false);
                            setting = ( (ExpressionWrapper) command).wrapped;
                        }
                        if (setting != null) {
                            if (setting.isolationLevel != -80298029) {
                                this.setTransactionIsolation(setting.
                                        isolationLevel);
                            }
                            if (setting.readOnly != null) {
                                this.setReadOnly(setting.readOnly.
                                        booleanValue());
                            }
                        }
                        result.add(ObjectArrayUtil.box(1));
                        break;
                    case 177:
                        this.commit();
                        result.add(ObjectArrayUtil.box(1));
                        break;
                    // Type 178 passes the name to setNamedSavepoint, so a null name rolls back the
                    // whole transaction.
                    case 178:
                        this.setNamedSavepoint( ( (SavepointCommand) command).
                                               savepointName);
                        result.add(ObjectArrayUtil.box(1));
                        break;
                    case 180:
                        // Type 180 creates a named savepoint for a SavepointNameCommand and
                        // otherwise releases one. Both cases record 1.
                        if (command instanceof SavepointNameCommand) {
                            this.createNamedSavepoint( ( (
                                    SavepointNameCommand) command).savepointName);
                        } else {
                            this.releaseNamedSavepoint( ( (IsolationCommand)
                                    command).savepointName);
                        }
                        result.add(ObjectArrayUtil.box(1));
                        break;
                    case 182:
                        // Types 182 and 183 both go to executeDelete, with true for a
                        // DefaultCommand's details and false for an OperandOp's operand.
                        result.add(ObjectArrayUtil.box(ResultFactory.executeDelete( ( (DefaultCommand) command).details,
                                                          true, statement)));
                        break;
                    case 183:
                        result.add(ObjectArrayUtil.box(ResultFactory.executeDelete(
                                ( (OperandOp) command).operand, false, statement)));
                        break;
                    case 184:
                        // Type 184 requires a CallableStatementImpl, which appends its own entries
                        // to result; this method adds none for it.
                        if (statement instanceof CallableStatementImpl) {
                            CallableStatementImpl callableStatement = (
                                    CallableStatementImpl) statement;
                            callableStatement.executeCall(result,
                                    (CallCommand) command, resultSetType);
                        } else {
                            throw SQLState.SQLException(
                                    "Stored procedure can be only used in CallableStatement",
                                    270337);
                        }
                        break;
                    case 188:
                        result.add(ObjectArrayUtil.box(ResultFactory.setVariableValues(
                                (ExportCommand) command,
                                statement, this.getConfig().charset, this.config.path)));
                        break;
                    case 190:
                        // Only in mode 70 does type 190 yield a result: one row and one column
                        // named COMMENT, holding the command text. In other modes it adds nothing,
                        // so result can have fewer entries than the batch has commands. The column
                        // width is the text's display length in the configured charset.
                        if (resultSetType == 70) {
                            ObjectArrayList commentResult = new ObjectArrayList(1);
                            commentResult.add((Object) new Object[] {
                                              command.text});
                            ColumnDescriptor[] commentColumns = new ColumnDescriptor[] {
                                    new ColumnDescriptor(null, 0,
                                    "COMMENT", 12, 1,
                                    ValueUtil.getDisplayLength(command.text,
                                    this.getConfig().charset), 0, 0, this.config.path)};
                            CachedRows commentRows = new CachedRows(commentColumns, commentResult,
                                    this.config.path);
                            commentRows.setStatement(statement);
                            result.add(commentRows);
                        }
                        break;
                    default:
                        // Any type not handled above fails with code 40960. The message shows the
                        // caller's resultSetType and the batch SQL.
                        throw SQLState.SQLException(
                                "Inner error: an unsupported sql type: " +
                                resultSetType + " for " + batch.getSql(),
                                40960);
                }
            }
            if (super.listener != null) {
                super.listener.handleEvent(203, this);
            }
            // After all commands, an autocommit connection commits once, unless isolation is
            // TRANSACTION_NONE. The batch's remaining changes are therefore committed together at
            // the end, apart from work already committed by the types that commit before running.
            if (this.state.isolation != TRANSACTION_NONE) {
                if (this.state.autoCommit) {
                    this.commit();
                }
            }
        } catch (SQLException sqlEx) {
            throw sqlEx;
        } catch (Exception otherEx) {
            throw SQLState.SQLException(null, otherEx,
                                        393216);
        }
    }

    protected abstract int createDatabaseIfNeeded(boolean ifNeeded,
            ConnectionInfo dbName,
            ObjectArrayList columns,
            int[][] binaryOptions) throws
            SQLException;

    protected abstract int createFromStream(boolean isDoesntExist,
                                          ConnectionInfo dbName,
                                          InputStream input) throws SQLException;
    
    protected abstract int dropTable(boolean isNoNeed, ConnectionInfo dbName) throws SQLException;

    protected abstract int updateTableRowsByIndex(boolean isDoesntExist, ConnectionInfo tableName)
            throws SQLException;

    protected abstract int deleteRows(boolean option, ConnectionInfo table) throws
            SQLException;

    protected abstract int alterTable(ConnectionInfo info,
            AbstractHashTable values) throws
            SQLException;

    protected abstract int createWithColumns(boolean useSimpleLink,
                                             ConnectionInfo tableName,
                                             String structureName,
                                             boolean hasHeader,
                                             IndexDefinition[] columnDescs) throws
    SQLException;

    protected abstract int createWithLink(boolean hasHeader, ConnectionInfo table,
                                             String columnLink,
                                             ObjectArrayList configJson) throws
    SQLException;

    protected abstract int createValues(ConnectionInfo table,
                                           ObjectArrayList header) throws
    SQLException;

    /**
     * Strips matching outer quotes, single or double, over and over while the string is longer
     * than two characters. So '"db"' becomes db, but a two-character '' stays as it is. A result
     * of ".", "" or a lone double quote becomes null, and a null input gives null.
     */
    protected final static String normalizeName(String name) {
        for (;
             name != null && name.length() > 2 &&
             ( (name.charAt(0) == '\'' && name.charAt(name.length() - 1) == '\'' ||
                (name.charAt(0) == '\"' && name.charAt(name.length() - 1) ==
                 '\"'))); name = name.substring(1, name.length() - 1)
             ) {
            ;
        }
        if (".".equals(name) || "".equals(name) || "\"".equals(name)) {
            return null;
        }
        return name;
    }

    /**
     * The suffix test runs on the raw name, before unquoting. After that, the normalized name must
     * be non-empty and must be a child the root reports as contained in it. A missing file returns
     * 0 when ifExists is set and fails otherwise. A completed delete returns 1.
     */
    protected int dropDatabase(boolean ifExists, String name) throws SQLException {
        if (!FileEntry.hasCompressedSuffix(name)) {
            throw SQLState.SQLException("Refuse to drop database " +
                                        name +
                                        " since it has not compressed file suffix.",
                                        249856);
        }
        name = normalizeName(name);
        if (name == null || name.length() <= 0) {
            throw SQLState.SQLException("Failed to drop database " +
                                        name +
                                        " since it is an invalid database name.",
                                        249856);
        }
        FileEntry dbFile = this.getConfig().root.getChild(name);
        if (!this.getConfig().root.contains(dbFile)) {
            throw SQLState.SQLException("Failed to drop database " +
                                        name +
                                        " since it is an invalid database name.",
                                        249856);
        }
        if (!dbFile.exists()) {
            if (ifExists) {
                return 0;
            }
            throw SQLState.SQLException("Failed to drop database " +
                                        dbFile +
                                        " because it doesn't exist.",
                                        249856);
        }
        if (!dbFile.isContainer()) {
            throw SQLState.SQLException("Failed to drop database " +
                                        dbFile +
                                        " because it is a directory, not a file.",
                                        249856);
        }
        dbFile.delete();
        return 1;
    }

    /**
     * Applies the same suffix, name and containment checks as dropDatabase. An existing file
     * returns 0 when ifNotExists is set, and a null stream fails. The parent directory is created
     * if it is missing, and the writer, opened with mode 1, copies the whole stream from offset 0
     * and is disposed in finally. Any exception inside the try, including the directory error,
     * surfaces as one generic failure with code 249856.
     */
    protected int createDatabaseFile(boolean ifNotExists,
                                    String name,
                                    InputStream stream) throws SQLException {
        if (!FileEntry.hasCompressedSuffix(name)) {
            throw SQLState.SQLException("Refuse to create database " +
                                        name +
                                        " since it has not compressed file suffix.",
                                        249856);
        }
        name = normalizeName(name);
        if (name == null || name.length() <= 0) {
            throw SQLState.SQLException("Failed to create database " +
                                        name +
                                        " since it is an invalid database name.",
                                        249856);
        }
        FileEntry dbFile = this.getConfig().root.getChild(name);
        if (!this.getConfig().root.contains(dbFile)) {
            throw SQLState.SQLException("Failed to create database " +
                                        name +
                                        " since it is an invalid database name.",
                                        249856);
        }
        if (dbFile.exists()) {
            if (ifNotExists) {
                return 0;
            }
            throw SQLState.SQLException("Failed to create database " +
                                        name +
                                        " since it exists.",
                                        249856);
        }
        if (stream == null) {
            throw SQLState.SQLException("Can not create database " +
                                        name +
                                        " for null inputstream.",
                                        393216);
        }
        try {
            FileEntry parent = dbFile.getParent();
            if (!parent.exists() && !parent.mkdir()) {
                throw SQLState.SQLException("Failed to create directory " + parent,
                        393216);
            }
            FileWriter out = StorageFactory.open(dbFile, 1,
                                                 this.getBlockSize(),
                                                 this.getConfig());
            try {
                out.writeAt(0L, stream);
            } finally {
                out.dispose();
            }
            return 1;
        } catch (Exception ex) {
            throw SQLState.SQLException("Failed to create database " + name +
                                        ".",
                                        249856);
        }
    }

    /**
     * The name is unquoted first and must be non-empty and contained in the root. An existing
     * entry returns 0 when ifNotExists is set; otherwise it fails. A created directory returns 1,
     * and a failed mkdir throws.
     */
    protected int createCatalog(boolean ifNotExists,
                                String name) throws SQLException {
        name = normalizeName(name);
        if (name == null || name.length() <= 0) {
            throw SQLState.SQLException("Failed to create catalog " +
                    name +
                    " since it is an invalid catalog name.",
                                        249856);
        }
        FileEntry catalog = this.getConfig().root.getChild(name);
        if (!this.getConfig().root.contains(catalog)) {
            throw SQLState.SQLException("Failed to create catalog " +
                                        name +
                                        " since it is an invalid catalog name.",
                                        249856);
        }
        if (catalog.exists()) {
            if (ifNotExists) {
                return 0;
            }
            throw SQLState.SQLException("Failed to create catalog " +
                                        name +
                                        " since it exists.",
                                        249856);
        }
        if (!catalog.mkdir()) {
            throw SQLState.SQLException("Failed to create catalog " + name +
                                        ".",
                                        249856);
        }
        return 1;
    }

    /**
     * A null or empty name yields the root itself rather than a child.
     */
    protected final static FileEntry getChildFile(FileEntry root,
            String name) throws
    SQLException {
        if (name == null || name.length() <= 0) {
            return root;
        }
        return root.getChild(name);
    }

    /**
     * With appendSuffix set, a table name with a dot after its first character is taken to carry
     * its own extension. So "t.csv" looks up "t.csv", while "t" and ".t" are looked up with the
     * suffix. The dot test reads only the bare table name, but the lookup uses the full path from
     * getTablePath. Without appendSuffix, the suffix is always supplied.
     */
    protected final static FileEntry resolveTableFile(AbstractConnection con,
            FileEntry root,
            ConnectionInfo info,
            String suffix,
            boolean appendSuffix) throws
    SQLException {
        FileEntry child;
        String tableStr = getTablePath(con, info);
        if (appendSuffix) {
            // a table name that already contains a dot is used as given
            if (info.getTableName().indexOf('.') > 0) {
                child = root.getChild(tableStr);
            } else {
                child = root.getChild(tableStr, suffix);
            }
        } else {
            child = root.getChild(tableStr, suffix);
        }
        return child;
    }

    /**
     * Joins catalog, schema and table with slashes, skipping null parts: catalog "c", no schema
     * and table "t" give "c/t". If the connection has a catalog and FileEntry.findRootPrefix
     * returns -1 for that path, the connection's catalog goes in front, so catalog "db" turns it
     * into "db/c/t".
     */
    protected final static String getTablePath(AbstractConnection con,
                                             ConnectionInfo info) throws
            SQLException {
        StringBuffer buff = new StringBuffer(64);
        if (info.getCatalog() != null) {
            buff.append(info.getCatalog());
            buff.append('/');
        }
        if (info.getSchema() != null) {
            buff.append(info.getSchema());
            buff.append('/');
        }
        buff.append(info.getTableName());
        String tableStr = buff.toString();
        if (con.getCatalog() != null && FileEntry.findRootPrefix(tableStr) == -1) {
            buff.insert(0, '/');
            buff.insert(0, con.getCatalog());
            tableStr = buff.toString();
        }
        return tableStr;
    }

    /**
     * A cached entry is reused only while it still exists. A missing or deleted file is created
     * anew through createTableFile and replaces the old entry. The lock covers both lookup and
     * insert, so two threads cannot create the same path at once.
     */
    protected FileEntry getTableFile(ConnectionInfo info) throws SQLException {
        FileEntry temp = null;
        String tablePath = getTablePath(this, info);
        synchronized (this.tableCache) {
            temp = (FileEntry) this.tableCache.get(tablePath);
            if ( (temp == null) || !temp.exists()) {
                temp = this.createTableFile(info);
                // Once the cache holds more than 300 entries, evictOldest runs once before each
                // new put.
                if (this.tableCache.size() > 300) {
                    this.tableCache.evictOldest();
                }
                this.tableCache.put(tablePath, temp);
            }
        }
        return temp;
    }

    protected abstract FileEntry createTableFile(ConnectionInfo info) throws
    SQLException;

    /**
     * Accepts both HOLD_CURSORS_OVER_COMMIT and CLOSE_CURSORS_AT_COMMIT and stores the value in
     * the session. Unlike most setters, it does not check that the connection is open.
     */
    public void setHoldability(int holdability) throws SQLException {
        if (holdability != ResultSet.HOLD_CURSORS_OVER_COMMIT &&
            holdability != ResultSet.CLOSE_CURSORS_AT_COMMIT) {
            throw SQLState.SQLException(
                    "Connection.setHoldability(int holdability) only accept ResultSet.HOLD_CURSORS_OVER_COMMIT",
                    139299);
        }
        this.state.holdability = holdability;
    }

    public int getHoldability() throws SQLException {
        return this.state.holdability;
    }

    /**
     * The session's savepoint handle is turned into a JDBC Savepoint carrying the handle's id and
     * name. For this unnamed form, null was passed in as the name.
     */
    public Savepoint setSavepoint() throws SQLException {
        synchronized (this) {
            SavepointHandle old = this.createSavepoint();
            Savepoint handle = SavepointFactory.create(old.getId(),
                    old.getName());
            return handle;
        }
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        synchronized (this) {
            SavepointHandle old = this.createNamedSavepoint(name);
            Savepoint handle = SavepointFactory.create(old.getId(),
                    old.getName());
            return handle;
        }
    }

    public void rollback(Savepoint savepoint) throws SQLException {
        // A null savepoint is rejected before any lock is taken; autocommit being on is rejected
        // inside the lock.
        if (savepoint == null) {
            throw SQLState.SQLException("savepoint is null",
                                        139299);
        }
        SQLException error = null;
        synchronized (this) {
            this.ensureOpen();
            if (this.state.autoCommit) {
                throw SQLState.SQLException("connection is autocommit",
                                            139299);
            }
            try {
                this.state.setSavepoint(savepoint.getSavepointName());
            } catch (SQLException sqlEx) {
                error = sqlEx;
            }
        }
        if (error != null) {
            throw error;
        }
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        if (savepoint == null) {
            throw SQLState.SQLException("savepoint is null",
                                        139299);
        }
        SQLException error = null;
        synchronized (this) {
            this.ensureOpen();
            if (this.state.autoCommit) {
                throw SQLState.SQLException("connection is autocommit",
                                            139299);
            }
            try {
                this.state.releaseSavepoint(savepoint.getSavepointName());
            } catch (SQLException sqlEx) {
                error = sqlEx;
            }
        }
        if (error != null) {
            throw error;
        }
    }

    /**
     * autoKey equal to RETURN_GENERATED_KEYS maps to Boolean.TRUE and anything else to null. With
     * null, executeBatch passes no holder to executeInsert.
     */
    public PreparedStatement prepareStatement(String sql, int autoKey) throws
            SQLException {
        return this.newPreparedStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
                                         ResultSet.CONCUR_READ_ONLY,
                                         this.state.holdability,
                                         (autoKey ==
                                          Statement.RETURN_GENERATED_KEYS) ?
                                         Boolean.TRUE : null);
    }

    /**
     * The index array itself becomes modify, and executeBatch passes it on through resultHolder.
     */
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws
            SQLException {
        return this.newPreparedStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
                                         ResultSet.CONCUR_READ_ONLY,
                                         this.state.holdability, columnIndexes);
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws
            SQLException {
        return this.newPreparedStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
                                         ResultSet.CONCUR_READ_ONLY,
                                         this.state.holdability, columnNames);
    }

    /**
     * Returns the type unchanged for the three JDBC result set types and throws code 139299 for
     * anything else.
     */
    private static int checkResultSetType(int resultSetType) throws
            SQLException {
        switch (resultSetType) {
            case ResultSet.TYPE_FORWARD_ONLY:
            case ResultSet.TYPE_SCROLL_INSENSITIVE:
            case ResultSet.TYPE_SCROLL_SENSITIVE:
                return resultSetType;
            default:
                throw SQLState.SQLException("Invalid resultSet type: " +
                        resultSetType,
                        139299);
        }
    }

    /**
     * Returns the concurrency unchanged for CONCUR_READ_ONLY or CONCUR_UPDATABLE and throws code
     * 139299 otherwise.
     */
    private static int checkConcurrency(int concurrency) throws SQLException {
        switch (concurrency) {
            case ResultSet.CONCUR_READ_ONLY:
            case ResultSet.CONCUR_UPDATABLE:
                return concurrency;
            default:
                throw SQLState.SQLException("Invalid resultSet concurrency: " +
                        concurrency,
                        139299);
        }
    }

    /**
     * Same as the two-argument form with null info, so a path that names a plain file is rejected.
     */
    public static void openConnection(DatabaseConfig config) throws
    SQLException {
        AbstractConnection.openConnection(config, null);
    }

    /**
     * @param info
     *        null, an array of accepted suffixes, or a one-element holder
     *        that receives the suffix of a database file
     */
    public static void openConnection(DatabaseConfig config, Object info) throws
    SQLException {
        // Sets config.root from config.path. A directory becomes the root directly. For a plain
        // file, null info is an error; a String[] must list the file's extension; any other info
        // is used as a one-element holder, which receives the extension, and the file's parent
        // becomes the root. A null or empty path uses a RootFileEntry instead.
        String dbPath = config.path;
        if (dbPath != null && dbPath.length() > 0) {
            FileEntry root = StorageFactory.openStorage(dbPath, config);
            // An entry that is neither a container nor a file, and is not reported unreachable, is
            // still used as the root.
            if (!root.isContainer()) {
                if (root.isFile()) {
                    if (info == null) {
                        throw SQLState.SQLException(dbPath + " isn't a database directory path!",
                                188416);
                    }
                    if (info instanceof String[]) {
                        if (root.getExtension() == null ||
                            ArrayUtil.indexOf( (String[]) info,
                                                   root.getExtension()) < 0) {
                            throw SQLState.SQLException(dbPath +
                                    " isn't a database file with correct suffix!",
                                                        188416);
                        }
                    } else {
                        ( (Object[]) info)[0] = root.getExtension();
                        root = root.getParent();
                    }
                } else if (root.isUnreachable()) {
                    throw SQLState.SQLException(dbPath +
                            " doesn't exist or can't be accessed. If you're using mapped drives to access database files, you may need to check the security permissions.",
                            188416);
                }
            }
            config.root = root;
        } else {
            config.root = new RootFileEntry(null, config);
        }
    }

    /**
     * A null, empty or lone "%" pattern matches everything without calling the matcher. Otherwise
     * both sides are upper-cased, so "%emp%" matches "Employees".
     */
    protected static boolean matchesPattern(String name, String pattern) {
        if (pattern == null || pattern.length() == 0 ||
            (pattern.length() == 1 && pattern.charAt(0) == '%')) {
            return true;
        }
        return LikeMatcher.matches(name.toUpperCase(), pattern.toUpperCase(), null);
    }

    /**
     * Opens the table with no session, block size 6, mode 0 and the charset flag false. The cursor
     * is released in finally, even when adding the column info fails.
     */
    protected final static void collectColumns(int rsType, ObjectArrayList rows,
            AbstractConnection con,
            FileEntry root, String catalog,
            String schema, String table,
            String columnPattern) throws
            SQLException {
        AbstractTable2 t = con.openTableFile(null, root,
                                             new ConnectionInfo(catalog, schema,
                table, null),
                                             6, 0,
                false);
        try {
            AbstractTable2.addColumnInfo(rsType, rows, t, catalog, schema, columnPattern);
        } finally {
            ResultFactory.releaseCursor(t, -1);
        }
    }

    /**
     * A root that is not a file returns an empty list without opening anything. sqlType must be 3
     * or 4, and other values throw. The table is still released in finally on that error path.
     */
    protected final static ObjectArrayList listIndexesOf(int sqlType,
            boolean ascending, AbstractConnection con, FileEntry root,
            String catalog, String schema, String table) throws SQLException {
        if (!root.isFile()) {
            return new ObjectArrayList();
        }
        AbstractTable2 t = con.openTableFile(null, root,
                                             new ConnectionInfo(catalog, schema,
                table, null),
                                             6, 0, true);
        ObjectArrayList out = null;
        try {
            switch (sqlType) {
                case 3:
                case 4:
                    out = t.getIndexInfo(sqlType,
                                          ascending, con.getDataPath());
                    break;
                default:
                    throw SQLState.SQLException(
                            "Internal Error in getTableIndexInfo: " + sqlType,
                            270337);
            }
        } finally {
            ResultFactory.releaseCursor(t, -1);
        }
        return out;
    }

    /**
     * The shared parser is locked for the whole setInput and parseInput pair. SQLExceptions from
     * parsing pass through. Other exceptions become code 270337 without a cause, and Error
     * subclasses are wrapped with the Error attached as the cause.
     */
    protected ParseTree parseSql(String sql) throws SQLException {
        try {
            synchronized (this.parser) {
                this.parser.setInput(sql);
                return (ParseTree) this.parser.parseInput().value;
            }
        } catch (SQLException sqlEx) {
            throw sqlEx;
        } catch (Exception otherEx) {
            throw SQLState.SQLException("Can't parse " + sql + "!",
                                        270337);
        } catch (Error jvmEx) {
            throw SQLState.SQLException("Can't parse " + sql + "!",
                                        jvmEx,
                                        270337);
        }
    }

    /** The SQL of the batch the connection runs, which its listener is told of (202). */
    protected String openStatement;

    /**
     * Only stores the text. executeBatch calls it just before event 202, so listeners can read the
     * batch SQL from openStatement.
     */
    protected void addOpenStatement(String sql) {
        this.openStatement = sql;
    }
}
