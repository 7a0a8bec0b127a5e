/*
 * Implements the shared core of a JDBC Connection over a file-backed database, with one
 * Transaction session per connection and a SqlQueryParser whose use is serialized on the parser
 * object. SQL flows from createStatement, prepareStatement or prepareCall through getStatement,
 * which reuses cached parsed statements. It then passes through runSingle or runBatch into
 * executeRequest and dispatchExecute, which route each parsed part by its type code to table,
 * view, index, sequence, database and transaction operations. Many of these operations are
 * subclass hooks such as openFileTable, openTableFileFresh and createIndex. Metadata calls walk
 * the VfsEntry tree under config.fileSystem, build Object[] rows and order them by key columns.
 * View definitions are cached per catalog in a ViewCatalog backed by a CRLF text file, and three
 * EncodingMap caches plus the items list of open statements are the shared state that close and
 * releaseResources tear down.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.ValueConverter;
import com.dorlafen.expression.ExpressionEvaluator;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.EncodingMap;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ExpiryCleaner;
import com.dorlafen.global.IntKeyMap;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectUtil;
import com.dorlafen.global.Sentinels;
import com.dorlafen.global.SerialBuffer;
import com.dorlafen.global.StringCodec;
import com.dorlafen.global.Clock;
import com.dorlafen.global.JsonElement;
import com.dorlafen.msg.MessageListener;
import com.valsalia.aggregate.ColumnSet;
import com.valsalia.aggregate.Operators;
import com.valsalia.aggregate.Parameter;
import com.valsalia.aggregate.PropertyAccessor;
import com.valsalia.global.DriverVersions;
import com.valsalia.sql.StatementInfo;
import com.valsalia.sql.common.BaseResultSet;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.HxttSavepoint;
import com.valsalia.sql.common.MemoryResultSet;
import com.valsalia.storage.RemoteEntry;
import com.valsalia.storage.PositionedStorage;
import com.valsalia.storage.ArchiveEntry;
import com.valsalia.storage.CancelToken;
import com.valsalia.storage.DiskFile;
import com.valsalia.storage.StorageConfig;
import com.valsalia.storage.StorageFactory;
import com.valsalia.storage.VfsEntry;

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
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Executor;

public abstract class AbstractConnection extends com.valsalia.sql.common.AbstractConnection implements Connection {
    // Usage counters per driver type, checked against the evaluation limits.
    private static int[] callCounts;
    private static final String informationParserName = "INFORMATION_PARSER";
    private static final String informationSchemaName = "INFORMATION_SCHEMA";
    /**
     * Transaction state of this connection, holding autoCommit, isolation, readOnly, holdability,
     * savepoints and the cursors it opened. It is set in the constructor and cleared by finalize,
     * and nearly every public method reads it.
     */
    protected Transaction session;
    /** What keeps the rows a result set locks: the session while it is in manual-commit mode, else null. */
    protected Transaction lockOwner;
    /** The settings of this connection: the same object as MessageConnection's settings. */
    protected StorageConfig config;
    /**
     * Export and parsing format options. They are loaded from cfg.properties in the constructor
     * and handed to the CSV and XML writers of SELECT INTO OUTFILE.
     */
    private FormatSettings formatSettings;
    /**
     * Single parser for this connection. parseSql locks on it because setSqlText followed by parse
     * uses state held inside the parser.
     */
    private SqlQueryParser parser;
    /**
     * Created lazily by getMetaData and reset to null by close, so a closed connection does not
     * keep its metadata object.
     */
    private transient DatabaseMetaData metaData;
    private SQLWarning warnings;
    /**
     * Monitor for the warnings chain. addWarning, getWarnings and clearWarnings synchronize on it
     * instead of on the connection, so they do not wait for a running statement.
     */
    private Object warningsLock;
    private Map typeMap;
    /**
     * Created lazily, under the statementCache lock, by scheduleStatement and newQueryTimer. It
     * schedules both the expiry of cached statements and per-query timeouts.
     */
    private transient ExpiryCleaner queryTimer;
    /**
     * Parsed statements keyed by SQL text. getStatement takes entries out of it, cacheStatement
     * puts them back, and scheduleStatement keeps its size near 300.
     */
    private EncodingMap statementCache;
    /**
     * ViewCatalog objects keyed by catalog name, filled by getSchemaCache. It is built with
     * arguments 16 and true, unlike the other two caches.
     */
    private EncodingMap schemaCache;
    private static final String viewFileName = "vws";
    private static final String hdbViewFileName = "hdbview";
    /**
     * Resolved table files keyed by the path string from buildTableName. openTableFile clears it
     * whenever it grows beyond 300 entries.
     */
    private EncodingMap tableCache;
    protected static final int openMode = 1;
    /**
     * Schema set through setSchema. openTable consults it when a table reference gives no schema
     * of its own.
     */
    private String schema;
    public static String[] infoLabels = {"Conn URL", "Status", "Conn Time", "Conn ID", "Thread ID", "HOST", "PORT"};

    public StorageConfig getConfig() {
        return this.config;
    }

    @Override
    public String toString() {
        // After finalize has set config to null, reading config.url throws NullPointerException.
        // The catch turns that into a plain string result, so toString does not fail on a
        // finalized connection.
        try {
            return this.config.url;
        }
        catch (NullPointerException e) {
            return "";
        }
    }

    /**
     * Groups this connection's open cursors into vec, one TableCursorGroup per table file. Existing
     * groups in vec are extended and missing ones appended. The scan holds the sessions lock.
     */
    @Override
    public void collectInto(Vector vec) {
        synchronized (this.sessions) {
            int i2 = 0;
            while (i2 < this.sessions.size()) {
                AbstractTableAccess cursor = (AbstractTableAccess)this.sessions.elementAt(i2);
                if (cursor != null) {
                    VfsEntry src;
                    TableCursorGroup match;
                    try {
                        // A cursor whose table file cannot be obtained is skipped without being
                        // grouped or reported.
                        src = cursor.getTableFile();
                        match = null;
                    }
                    catch (SQLException e) {
                        ++i2;
                        continue;
                    }
                    // Groups are matched by identity of the VfsEntry, not by name. The loop does
                    // not stop at the first hit, so if vec held two groups for one file, the later
                    // group receives the cursor.
                    for (int k = 0; k < vec.size(); ++k) {
                        TableCursorGroup t = (TableCursorGroup)vec.elementAt(k);
                        if (src != t.table) continue;
                        match = t;
                    }
                    if (match == null) {
                        match = new TableCursorGroup(src);
                        vec.addElement(match);
                    }
                    match.cursors.addElement(cursor);
                }
                ++i2;
            }
        }
    }

    /**
     * Opens through openTable and requires the result to be an AbstractCursor. Any other
     * AbstractTable is released with the configured delayedClose before the error is thrown, so
     * the caller is not left holding a table it did not ask for.
     */
    public AbstractCursor openUpdatableTable(int i2, StatementInfo src, int i3, int j, boolean needExclusive) throws SQLException {
        AbstractTable t = this.openTable(i2, src, i3, j, needExclusive);
        if (t instanceof AbstractCursor) {
            return (AbstractCursor)t;
        }
        ConnectionUtil.releaseTable(t, this.getConfig().delayedClose);
        throw ErrorFactory.create("Got an readonly table but wish to get an updatable table " + src.getName(), 147456);
    }

    /**
     * Resolves a table reference to an open table. INFORMATION_SCHEMA references, or unqualified
     * ones while the connection schema is that name, go to MetaDataResultSet when it recognizes
     * the name. INFORMATION_PARSER.SQL yields a SqlParserResultSet. Every other reference is
     * resolved to a file through the tableCache and then opened according to the session's
     * isolation and any cursor the session already has on that file.
     */
    protected AbstractTable openTable(int i2, StatementInfo src, int i3, int j, boolean needExclusive) throws SQLException {
        // A non-null port forces j to 1 for every table this connection opens.
        if (this.getPort() != null) {
            j = 1;
        }
        if ("INFORMATION_SCHEMA".equalsIgnoreCase(src.getSchema()) || this.schema == "INFORMATION_SCHEMA" && src.getSchema() == null) {
            MetaDataResultSet t = MetaDataResultSet.create(this, src);
            if (t != null) {
                return t;
            }
        }
        if (("INFORMATION_PARSER".equalsIgnoreCase(src.getSchema()) || this.schema == "INFORMATION_PARSER" && src.getSchema() == null) && "SQL".equalsIgnoreCase(src.getName())) {
            return new SqlParserResultSet(this, src.getName(), this.getConfig());
        }
        VfsEntry file = this.openTableFile(src);
        AbstractTable res;
        // With isolation 0 and a negative delayedClose, no session cursor is looked up. Each call
        // opens a fresh table and only fires event 300 for its database.
        if (this.session.isolation == 0 && this.getConfig().delayedClose < 0) {
            res = this.openFileTable(this.session, file, src, i3, j, needExclusive);
            if (res instanceof AbstractCursor) {
                this.dispatch(300, ((AbstractCursor)res).database);
            }
        } else {
            // Otherwise the session is asked for a cursor it already holds on the same reference
            // and file. When one exists, the new table is opened on top of it through
            // openCursorTable.
            AbstractTableAccess updTbl = this.session.findCursor(src, file);
            if (updTbl == null) {
                res = this.openFileTable(this.session, file, src, i3, j, needExclusive);
                if (res instanceof AbstractCursor) {
                    AbstractCursor uTbl = (AbstractCursor)res;
                    this.dispatch(300, uTbl.database);
                    // In manual-commit mode this switch decides whether a newly opened database
                    // joins the transaction. Statement types 64, 66, 67 and 68 always join. Type
                    // 65 joins only when delayedClose is non-negative, and any other type returns
                    // at once without beginTransaction.
                    if (!this.session.autoCommit) {
                        switch (i2) {
                            case 64: 
                            case 66: 
                            case 67: 
                            case 68: {
                                break;
                            }
                            case 65: {
                                if (this.getConfig().delayedClose >= 0) break;
                                return res;
                            }
                            default: {
                                return res;
                            }
                        }
                        // The transaction is begun on the table's database before that database is
                        // registered with the session.
                        uTbl.database.beginTransaction();
                        this.session.register(uTbl.database);
                    }
                }
            } else {
                res = this.openCursorTable(updTbl, src, i3, j, needExclusive);
            }
        }
        return res;
    }

    /**
     * Chooses the record set class by session isolation: 2 gives TransactionTable, 4 and 8
     * give SnapshotTable, and anything else, including a null session, gives BlockTableAccess.
     */
    public static BlockTableAccess newRecordSet(Transaction ses, String str, StatementInfo src, int i2, StorageConfig cfg) {
        switch (ses == null ? 0 : ses.isolation) {
            case 2: {
                return new TransactionTable(ses, str, src, i2, cfg);
            }
            case 4: 
            case 8: {
                return new SnapshotTable(ses, str, src, i2, cfg);
            }
        }
        return new BlockTableAccess(ses, str, src, i2, cfg);
    }

    /**
     * Chooses the same classes by isolation as newRecordSet: 2 gives TransactionTable, 4 and 8
     * give SnapshotTable, and any other level or a null session gives BlockTableAccess.
     */
    public static BlockTableAccess openRecordSet(Transaction ses, String str, StatementInfo src, int i2, StorageConfig cfg) {
        switch (ses == null ? 0 : ses.isolation) {
            case 2: {
                return new TransactionTable(ses, str, src, i2, cfg);
            }
            case 4: 
            case 8: {
                return new SnapshotTable(ses, str, src, i2, cfg);
            }
        }
        return new BlockTableAccess(ses, str, src, i2, cfg);
    }

    /**
     * Always returns a CachedRowTable. The isolation level does not change the class here.
     */
    public static CachedRowTable newDefaultRecordSet(Transaction ses, String str, StatementInfo src, int i2, StorageConfig cfg) {
        // ses is only tested here and then passed through unchanged, so a null session is
        // accepted.
        switch (ses == null ? 0 : ses.isolation) {
            default: {
                return new CachedRowTable(ses, str, src, i2, cfg);
            }
        }
    }

    /**
     * Chooses by isolation just like newRecordSet and openRecordSet: 2 gives TransactionTable, 4
     * and 8 give SnapshotTable, and anything else gives BlockTableAccess.
     */
    public static BlockTableAccess buildRecordSet(Transaction ses, String str, StatementInfo src, int i2, StorageConfig cfg) {
        switch (ses == null ? 0 : ses.isolation) {
            case 2: {
                return new TransactionTable(ses, str, src, i2, cfg);
            }
            case 4: 
            case 8: {
                return new SnapshotTable(ses, str, src, i2, cfg);
            }
        }
        return new BlockTableAccess(ses, str, src, i2, cfg);
    }

    /**
     * Subclass hook that opens the table stored in file. ses may be null: listObjects and
     * getTableIndexRows call it with a null session, i2 set to 6 and j set to 0 for metadata
     * reads.
     */
    protected abstract AbstractTable openFileTable(Transaction ses, VfsEntry file, StatementInfo src, int i2, int j, boolean needExclusive) throws SQLException;

    /**
     * Subclass hook that opens a table sharing an existing session cursor. openTable uses it when
     * Transaction.findCursor has found a cursor on the same file.
     */
    protected abstract AbstractCursor openCursorTable(AbstractTableAccess cursor, StatementInfo src, int i2, int j, boolean needExclusive) throws SQLException;

    /**
     * Stores the variable in the session cache, then fires onVariableChanged, so subclasses see
     * variables added through this path as well as assignments.
     */
    protected void applyBlock(Variable src) throws SQLException {
        this.session.addCacheEntry(src);
        this.onVariableChanged(src);
    }

    protected Variable lookupVariable(ColumnRef src) {
        return this.session.lookupCache(src);
    }

    /**
     * Empty hook. setVariable and applyBlock call it after every change, and subclasses may
     * override it to react.
     */
    protected void onVariableChanged(Variable variable) throws SQLException {
    }

    /**
     * An exact match on the full reference wins. For a dotted reference with no exact match, the
     * first part names a variable whose value is walked as JSON by the remaining parts. For
     * example, a.b.c reads variable a, then property b of its value, then c. A missing head
     * variable gives null, and so does a one-part reference with no match.
     */
    protected Object getVariable(ColumnRef src) throws SQLException {
        Variable column = this.lookupVariable(src);
        if (column == null && src.partCount() > 1) {
            column = this.lookupVariable(new ColumnRef(src.part(0)));
            if (column != null) {
                Object obj = column.getValue(this.getConfig().context, this.config.encoding);
                if (obj instanceof JsonElement) {
                    int i2 = 1;
                    // Every intermediate value must be a JsonElement. If one is not, or the head
                    // value is not a sequence, the result is null.
                    while (i2 < src.partCount() && obj instanceof JsonElement) {
                        // PropertyAccessor.get reads one property per step. The value reached at
                        // the last part is returned whatever its type.
                        obj = PropertyAccessor.get(obj, src.part(i2));
                        if (i2 == src.partCount() - 1) {
                            return obj;
                        }
                        ++i2;
                    }
                }
                return null;
            }
        }
        return column;
    }

    /**
     * Assigns object to an existing variable, converting it with ExpressionEvaluator.evaluateAs to
     * the type code of the variable's current raw value, using i2 and trimStyle. For a dotted name
     * with no exact variable, the head variable must hold a JsonElement, and the remaining parts
     * form the property path handed to PropertyAccessor.evaluate.
     */
    protected void setVariable(ColumnRef b2, Object object, int i2, String trimStyle) throws SQLException {
        Variable column = this.lookupVariable(b2);
        if (column == null) {
            if (b2.partCount() > 1) {
                Variable obj2 = this.lookupVariable(new ColumnRef(b2.part(0)));
                if (obj2 != null) {
                    Object t = obj2.getValue(this.getConfig().context, this.config.encoding);
                    if (t instanceof JsonElement) {
                        // key receives the parts after the head. For a.b.c it is {b, c}, and its
                        // length is always partCount minus one.
                        String[] key = new String[b2.partCount() - 1];
                        int j = 1;
                        while (j < b2.partCount()) {
                            key[j - 1] = b2.part(j);
                            ++j;
                        }
                        Object res = PropertyAccessor.evaluate(t, object, key, 0, true, this.getConfig().context, this.config.encoding);
                        // Sentinels.UNSUPPORTED means the property path could not be set on this
                        // value, which is reported with the same error code as a missing variable.
                        if (res == Sentinels.UNSUPPORTED) {
                            throw ErrorFactory.create("Can't set property for  variable: " + obj2 + " in connection " + this.getId2(), 213250);
                        }
                        // When evaluate returns something other than object itself, that result
                        // replaces the head variable's value. When it returns object, the head is
                        // left as it is. The change hook fires in both cases.
                        if (res != object) {
                            obj2.setValue(res);
                        }
                        this.onVariableChanged(obj2);
                        return;
                    }
                }
            }
            // Reached when no variable matches, when the head variable is missing, or when the
            // head's value is not a JsonElement.
            throw ErrorFactory.create("Can't find variable: " + b2 + " in connection " + this.getId2(), 213250);
        }
        column.setValue(ExpressionEvaluator.evaluateAs(ValueConverter.getTypeCode(column.getRawValue()), object, i2, trimStyle));
        this.onVariableChanged(column);
    }

    public FormatSettings getFormatSettings() {
        return this.formatSettings;
    }

    /**
     * Sets up the caches, the warnings lock and a new Transaction, possibly raises limits in cfg,
     * then creates the parser and applies format properties.
     */
    protected AbstractConnection(StorageConfig cfg, MessageListener listener) throws SQLException {
        super(cfg, listener);
        this.config = cfg;
        this.formatSettings = new FormatSettings();
        this.metaData = null;
        this.warnings = null;
        this.warningsLock = new Object();
        this.typeMap = null;
        this.queryTimer = null;
        this.statementCache = new EncodingMap();
        this.schemaCache = new EncodingMap(16, true);
        this.tableCache = new EncodingMap();
        this.session = new Transaction(this);
        // With strongStatementRefs and a page size of 4096, cacheSize is raised to at least 300000
        // and delayedClose to at least 30000. The change is made on cfg itself, so every holder of
        // this StorageConfig sees the new values.
        if (cfg.strongStatementRefs && cfg.pageSize == 4096) {
            if (cfg.cacheSize < 300000) {
                cfg.cacheSize = 300000;
            }
            if (cfg.delayedClose < 30000) {
                cfg.delayedClose = 30000;
            }
        }
        this.parser = new SqlQueryParser(this);
        // Driver type 10 sets the inner parser's level to 5.
        if (cfg.driverType == 10) {
            this.parser.parser.level = 5;
        }
        // Format settings are loaded only when properties were supplied. Otherwise FormatSettings
        // keeps its own defaults.
        if (cfg.properties != null) {
            this.formatSettings.loadProperties(cfg.properties);
        }
    }

    @Override
    public void register() throws SQLException {
        if (this.getConfig().fileSystem instanceof RemoteEntry && this.getConfig().fileSystem.exists()) {
        }
        super.register();
    }

    @Override
    public CallableStatement prepareCall(String sql) throws SQLException {
        // 1003 and 1007 are ResultSet.TYPE_FORWARD_ONLY and CONCUR_READ_ONLY. Holdability is then
        // taken from the session.
        return this.prepareCall(sql, 1003, 1007);
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return this.prepareCall(sql, resultSetType, resultSetConcurrency, this.session.holdability);
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        // Adding the statement to items lets commit, close and releaseResources reach it later.
        this.ensureOpen();
        StoredProcedureStatement smt = new StoredProcedureStatement(this, sql, resultSetType, resultSetConcurrency, resultSetHoldability);
        this.addItem(smt);
        return smt;
    }

    @Override
    public String nativeSQL(String sql) throws SQLException {
        // The SQL is returned unchanged, with no escape translation.
        return sql;
    }

    /**
     * Changing the mode commits pending work first. Switching to manual mode while isolation is 0
     * raises isolation to 1 (TRANSACTION_READ_UNCOMMITTED) through setIsolation. lockOwner becomes
     * the session in manual mode and null in auto mode.
     */
    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        synchronized (this) {
            this.ensureOpen();
            // Setting the mode the connection already has does nothing, not even a commit.
            if (this.session.autoCommit != autoCommit) {
                this.commit();
                this.session.autoCommit = autoCommit;
                if (!autoCommit && this.session.isolation == 0) {
                    this.setIsolation(1);
                }
                // lockOwner is derived from the updated autoCommit flag. It therefore stays
                // consistent even though setIsolation(1) runs in between.
                this.lockOwner = this.session.autoCommit ? null : this.session;
            }
        }
    }

    @Override
    public boolean getAutoCommit() throws SQLException {
        synchronized (this) {
            this.ensureOpen();
            return this.session.autoCommit;
        }
    }

    /**
     * The session is committed under the connection lock. Then, under the items lock, each live
     * statement from last to first gets closeIfHoldable. A failed session commit does not skip the
     * statement pass. All exceptions are chained, the newest first, and the chain is thrown at the
     * end.
     */
    @Override
    public void commit() throws SQLException {
        SQLException ex = null;
        synchronized (this) {
            this.ensureOpen();
            try {
                this.session.commit();
            }
            catch (SQLException e) {
                ex = e;
            }
        }
        synchronized (this.items) {
            int i2 = this.items.getSize() - 1;
            while (i2 >= 0) {
                HxttStatement st;
                // items holds the statements themselves when strongStatementRefs is set, and
                // otherwise WeakReferences whose referent may already have been collected, giving
                // null.
                if (this.config.strongStatementRefs) {
                    st = (HxttStatement)this.items.getElement(i2);
                } else {
                    WeakReference wr = (WeakReference)this.items.getElement(i2);
                    st = (HxttStatement)wr.get();
                }
                if (st != null) {
                    try {
                        st.closeIfHoldable();
                    }
                    catch (SQLException e) {
                        e.setNextException(ex);
                        ex = e;
                    }
                }
                --i2;
            }
            // Warnings are cleared on every commit, including one that is about to throw.
            this.clearWarnings();
        }
        if (ex != null) {
            throw ex;
        }
    }

    /**
     * A failure of session.rollback is kept and rethrown only after the connection lock has been
     * released.
     */
    @Override
    public void rollback() throws SQLException {
        SQLException ex = null;
        synchronized (this) {
            this.ensureOpen();
            try {
                this.session.rollback();
            }
            catch (SQLException e) {
                ex = e;
            }
        }
        if (ex != null) {
            throw ex;
        }
    }

    /**
     * A null name means a full rollback and an empty name is an error. Named rollback needs
     * manual-commit mode, which is checked inside the lock before the session is asked.
     */
    protected void rollbackToSavepoint(String str) throws SQLException {
        if (str == null) {
            this.rollback();
            return;
        }
        if (str.length() == 0) {
            throw ErrorFactory.create("savepoint name is null", 270337);
        }
        SQLException ex = null;
        synchronized (this) {
            this.ensureOpen();
            if (this.session.autoCommit) {
                throw ErrorFactory.create("connection is autocommit", 139299);
            }
            try {
                this.session.rollbackTo(str);
            }
            catch (SQLException e) {
                ex = e;
            }
        }
        if (ex != null) {
            throw ex;
        }
    }

    /**
     * Releases a savepoint by name. Null or empty names are rejected before the connection lock is
     * taken, and auto-commit mode is refused.
     */
    protected void releaseSavepointNamed(String str) throws SQLException {
        if (str == null || str.length() == 0) {
            throw ErrorFactory.create("savepoint name is null", 270337);
        }
        SQLException ex = null;
        synchronized (this) {
            this.ensureOpen();
            if (this.session.autoCommit) {
                throw ErrorFactory.create("connection is autocommit", 139299);
            }
            try {
                this.session.releaseSavepoint(str);
            }
            catch (SQLException e) {
                ex = e;
            }
        }
        if (ex != null) {
            throw ex;
        }
    }

    /**
     * An unnamed savepoint is created by passing null to session.setSavepoint. Only manual-commit
     * mode allows it.
     */
    protected SavepointInfo createSavepoint() throws SQLException {
        synchronized (this) {
            this.ensureOpen();
            if (this.session.autoCommit) {
                throw ErrorFactory.create("connection is autocommit", 139299);
            }
            return this.session.setSavepoint(null);
        }
    }

    /**
     * Named variant of createSavepoint. Null or empty names are rejected before the lock is taken.
     */
    protected SavepointInfo createNamedSavepoint(String str) throws SQLException {
        if (str == null || str.length() == 0) {
            throw ErrorFactory.create("savepoint name is null", 270337);
        }
        synchronized (this) {
            this.ensureOpen();
            if (this.session.autoCommit) {
                throw ErrorFactory.create("connection is autocommit", 139299);
            }
            return this.session.setSavepoint(str);
        }
    }

    /**
     * Safe to call repeatedly: closed is tested before and again inside the lock, so only one
     * caller does the work. The order is to mark closed, drop cached statements, roll back the
     * session while closing its cursors even if rollback fails, close and remove every statement
     * in items, then clear warnings and metaData and send event 201 to the owner.
     */
    @Override
    public void close() throws SQLException {
        if (this.closed) {
            return;
        }
        synchronized (this) {
            if (this.closed) {
                return;
            }
            this.closed = true;
            this.releaseCachedStatements();
            SQLException ex = null;
            try {
                this.session.rollback();
            }
            catch (SQLException e) {
                ex = e;
            }
            finally {
                // Cursors are closed in a finally block, so they are released even when the
                // rollback throws.
                this.session.closeCursors();
            }
            try {
                synchronized (this.items) {
                    int i2 = this.items.getSize() - 1;
                    while (i2 >= 0) {
                        Statement smt;
                        if (this.config.strongStatementRefs) {
                            smt = (Statement)this.items.getElement(i2);
                        } else {
                            WeakReference wr = (WeakReference)this.items.getElement(i2);
                            smt = (Statement)wr.get();
                        }
                        // Each entry is removed from items before its statement is closed. i2 is
                        // then recomputed from the current size instead of decremented, so the
                        // scan stays in range if closing a statement also changes items.
                        this.items.deleteIndex(i2);
                        if (smt != null) {
                            try {
                                smt.close();
                            }
                            catch (SQLException e) {
                                e.setNextException(ex);
                                ex = e;
                            }
                        }
                        i2 = this.items.getSize() - 1;
                    }
                }
            }
            finally {
                this.clearWarnings();
                this.metaData = null;
                // Event 201 goes to the owner only when one is attached.
                if (this.owner != null) {
                    this.dispatch(201, this);
                }
                // Errors from the rollback and from statement closes are chained and thrown only
                // after all cleanup in this block has run.
                if (ex != null) {
                    throw ex;
                }
            }
        }
    }

    /**
     * Closes the connection, ignoring errors, then drops items, config and session. Later calls
     * that reach those fields fail with NullPointerException, which toString and invokeFunction
     * catch.
     */
    @Override
    protected void finalize() {
        try {
            this.close();
        }
        catch (SQLException e) {
        }
        this.items = null;
        this.config = null;
        this.session = null;
    }

    @Override
    public boolean isClosed() {
        return this.closed;
    }

    /**
     * Built on first use with the connection encoding and cached until close resets it.
     */
    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        this.ensureOpen();
        if (this.metaData == null) {
            this.metaData = new DatabaseMetaDataImpl(this, this.config.encoding);
        }
        return this.metaData;
    }

    /**
     * Only sets the session flag. It is enforced where isReadOnly is consulted, such as the SELECT
     * INTO OUTFILE branch of dispatchExecute.
     */
    @Override
    public void setReadOnly(boolean readOnly) throws SQLException {
        synchronized (this) {
            this.ensureOpen();
            this.session.readOnly = readOnly;
        }
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        synchronized (this) {
            this.ensureOpen();
            return this.session.readOnly;
        }
    }

    /**
     * The name is normalized first: outer quotes are stripped and a default-catalog name becomes
     * _CURRENT_.
     */
    @Override
    public void setCatalog(String catalog) throws SQLException {
        this.ensureOpen();
        this.getConfig().catalog = AbstractConnection.normalizeCatalogName(catalog);
    }

    @Override
    public String getCatalog() throws SQLException {
        this.ensureOpen();
        return this.getConfig().catalog;
    }

    /**
     * Commits before validating level, so even a rejected level ends the current transaction.
     */
    @Override
    public void setTransactionIsolation(int level) throws SQLException {
        synchronized (this) {
            this.ensureOpen();
            this.commit();
            // The accepted values are the five JDBC levels: 0 (NONE), 1 (READ_UNCOMMITTED), 2
            // (READ_COMMITTED), 4 (REPEATABLE_READ) and 8 (SERIALIZABLE).
            if (level != 1 && level != 2 && level != 4 && level != 8 && level != 0) {
                throw ErrorFactory.create("Connection.setTransactionIsolation(int level) only accept Connection.TRANSACTION_READ_UNCOMMITTED, Connection.TRANSACTION_READ_COMMITTED, Connection.TRANSACTION_REPEATABLE_READ, Connection.TRANSACTION_SERIALIZABLE, or Connection.TRANSACTION_NONE", 139299);
            }
            this.setIsolation(level);
        }
    }

    /**
     * Commits through session.commit only when the level actually changes. That commit skips the
     * statement pass that Connection.commit performs. Level 0 also forces auto-commit on and
     * clears lockOwner, whatever the level was before.
     */
    protected void setIsolation(int i2) throws SQLException {
        if (this.session.isolation != i2) {
            this.session.commit();
            this.session.isolation = i2;
        }
        if (i2 == 0) {
            this.session.autoCommit = true;
            this.lockOwner = null;
        }
    }

    @Override
    public int getTransactionIsolation() throws SQLException {
        synchronized (this) {
            this.ensureOpen();
            return this.session.isolation;
        }
    }

    /**
     * A new warning is linked through setNextWarning on the head warning.
     * SQLException.setNextException, which SQLWarning.setNextWarning uses, appends at the end of
     * the chain, so the warnings keep their arrival order.
     */
    public void addWarning(SQLWarning se) {
        synchronized (this.warningsLock) {
            if (this.warnings == null) {
                this.warnings = se;
            } else {
                this.warnings.setNextWarning(se);
            }
        }
    }

    /**
     * Reading warnings requires an open connection. clearWarnings does not check, which lets close
     * call it after setting closed.
     */
    @Override
    public SQLWarning getWarnings() throws SQLException {
        this.ensureOpen();
        synchronized (this.warningsLock) {
            return this.warnings;
        }
    }

    @Override
    public void clearWarnings() throws SQLException {
        synchronized (this.warningsLock) {
            this.warnings = null;
        }
    }

    /**
     * Row getVersionIndex() of versionCodes holds the major version at index 0 and the minor
     * version at index 1.
     */
    protected int getMajorVersion() {
        return DriverVersions.versionCodes[this.getVersionIndex()][0];
    }

    protected int getMinorVersion() {
        return DriverVersions.versionCodes[this.getVersionIndex()][1];
    }

    /**
     * Reads the same two cells as getMajorVersion and getMinorVersion, so the JDBC version
     * reported equals the driver version.
     */
    protected int getJdbcMajorVersion() {
        return DriverVersions.versionCodes[this.getVersionIndex()][0];
    }

    protected int getJdbcMinorVersion() {
        return DriverVersions.versionCodes[this.getVersionIndex()][1];
    }

    /**
     * Maps driverType to a zero-based row: positive values drop by one, so type 10 gives 9, while
     * zero and negative values are kept.
     */
    protected int getVersionIndex() {
        int i2 = this.config.driverType;
        if (i2 > 0) {
            --i2;
        }
        return i2;
    }

    /**
     * Combines the columns at indexes 0 and 3 of the driver's DriverVersions.driverInfo row into a
     * fixed descriptive sentence.
     */
    protected String getDriverDescription() {
        int i2 = this.getVersionIndex();
        return "HXTT " + DriverVersions.driverInfo[i2][0] + " JDBC Driver -- A Type 4 JDBC4.2 driver for " + DriverVersions.driverInfo[i2][3];
    }

    /**
     * Subclass name for the server. It appears in the limit errors of dispatchExecute and is
     * returned by invokeFunction for fid 8200.
     */
    protected abstract String getServerName();

    /**
     * Only the fixed schema dbo exists, so a schema pattern that does not match dbo returns no
     * rows. Table rows come from every catalog collectTables finds, and view rows from the view
     * catalog. The result is ordered by TABLE_TYPE, schema and name (row cells 3, 1, 2).
     */
    protected final ObjectArrayList getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
        String schema = AbstractConnection.normalizeSchemaName(schemaPattern);
        String sch = "dbo";
        ObjectArrayList rows = new ObjectArrayList();
        if (AbstractConnection.matchesPattern(sch, schema)) {
            String levelCat = AbstractConnection.normalizeCatalogName(catalog);
            String levelTN = AbstractConnection.stripQuotes(tableNamePattern);
            // Tables are listed when types is null or contains TABLE, or when it contains VIEW
            // while driverType is 10, because && binds tighter than ||.
            if (types == null || ArrayUtil.find(types, "TABLE") >= 0 || ArrayUtil.find(types, "VIEW") >= 0 && this.getConfig().driverType == 10) {
                ObjectArrayList objs = new ObjectArrayList();
                ObjectArrayList entries = new ObjectArrayList();
                this.collectTables(objs, entries, levelCat, sch);
                for (int i2 = 0; i2 < objs.getSize(); ++i2) {
                    this.addTableRows(rows, (VfsEntry)objs.getElement(i2), (String)entries.getElement(i2), sch, levelTN, types);
                }
            }
            if (types == null || ArrayUtil.find(types, "VIEW") >= 0) {
                // Mode 71 makes addCatalogRowsAll append one VIEW row per matching view definition
                // without parameters.
                this.addCatalogRowsAll(71, rows, levelCat, sch, levelTN, null);
            }
        }
        // sortRows compares lowercased, quote-stripped strings, so TABLE rows and VIEW rows group
        // by type and then sort by name case-insensitively.
        return AbstractConnection.sortRows(rows, new int[]{3, 1, 2}, this.getEncoding());
    }

    /**
     * Builds one 11-cell getTables row per table. With a schema filter, the names come from
     * childrenMatching. Otherwise they come from collectMatchingNames, which may supply a plain
     * String, giving type TABLE with the name repeated in cell 4, or an Object[] of name, type and
     * cell-4 text.
     */
    private final void addTableRows(ObjectArrayList rows, VfsEntry dir, String catalog, String schemaName, String tableNamePattern, String[] types) throws SQLException {
        ObjectArrayList comps;
        if (this.getSchemaFilter() != null) {
            comps = new ObjectArrayList();
            // Raw paths, which keep the extension, are used unless the schema filter is exactly
            // one non-null entry, in which case base names are used. listObjects applies the same
            // rule so names agree across metadata calls.
            boolean useRawPath = this.getSchemaFilter() != null && (this.getSchemaFilter().length != 1 || this.getSchemaFilter()[0] == null);
            ObjectArrayList liveList = this.childrenMatching(dir, tableNamePattern);
            for (int i2 = 0; i2 < liveList.getSize(); ++i2) {
                VfsEntry sub = (VfsEntry)liveList.getElement(i2);
                comps.add(useRawPath ? sub.getRawPath() : sub.getBaseName());
            }
        } else {
            comps = new ObjectArrayList();
            this.collectMatchingNames(comps, dir, tableNamePattern, types);
        }
        for (int i3 = 0; i3 < comps.getSize(); ++i3) {
            Object[] row = new Object[11];
            row[0] = catalog;
            row[1] = schemaName;
            Object comp = comps.getElement(i3);
            // A String entry is a plain table. The Object[] form lets subclasses report a type
            // other than TABLE.
            if (comp instanceof String) {
                row[2] = (String)comp;
                row[3] = "TABLE";
                row[4] = row[2];
            } else {
                Object[] parts = (Object[])comp;
                row[2] = (String)parts[0];
                row[3] = (String)parts[1];
                row[4] = (String)parts[2];
            }
            row[5] = null;
            row[6] = null;
            row[7] = null;
            row[8] = null;
            row[9] = null;
            switch (this.config.driverType) {
                // Driver type 12 alone fills the last cell with a 1-based sequence number, the
                // position of the table in this catalog's list.
                case 12: {
                    row[10] = new Integer(i3 + 1);
                    break;
                }
                default: {
                    break;
                }
            }
            rows.add(row);
        }
    }

    /**
     * Resolves str under file. With no extension list, the name is resolved as given. Otherwise
     * the child with the first extension is tried, then each later one, and the first that exists
     * is returned. If none exists, the first-extension candidate is returned. For tn {a, b}, str.b
     * is returned only when str.a is missing and str.b exists.
     */
    protected static VfsEntry childNamedOrSelf(VfsEntry file, String str, String[] tn) throws SQLException {
        VfsEntry tb2;
        if (tn == null) {
            tb2 = file.resolve(str);
        } else {
            tb2 = file.child(str, tn[0]);
            if (tn.length > 1 && !tb2.exists()) {
                int i2 = 1;
                while (i2 < tn.length) {
                    VfsEntry tb = file.child(str, tn[i2]);
                    if (tb.exists()) {
                        return tb;
                    }
                    ++i2;
                }
            }
        }
        return tb2;
    }

    /**
     * Same search as childNamedOrSelf, but it looks at siblings of file instead of its children:
     * first extension first, then later ones, falling back to the first candidate.
     */
    protected static VfsEntry siblingOrSelf(VfsEntry file, String str, String[] tn) throws SQLException {
        VfsEntry tb2;
        if (tn == null) {
            tb2 = file.siblingNamed(str);
        } else {
            tb2 = file.sibling(str, tn[0]);
            if (tn.length > 1 && !tb2.exists()) {
                int i2 = 1;
                while (i2 < tn.length) {
                    VfsEntry tb = file.sibling(str, tn[i2]);
                    if (tb.exists()) {
                        return tb;
                    }
                    ++i2;
                }
            }
        }
        return tb2;
    }

    /**
     * Empty here. Subclasses fill names with String or Object[]{name, type, text} entries, which
     * addTableRows and listObjects read.
     */
    protected void collectMatchingNames(ObjectArrayList names, VfsEntry dir, String tn, String[] types) throws SQLException {
    }

    /**
     * Returns files in the table container of file whose raw path matches a pattern built from the
     * schema-filter suffixes. A null filter entry only matches files without an extension. Without
     * a schema filter, the result is always empty.
     */
    protected final ObjectArrayList childrenMatching(VfsEntry file, String str) throws SQLException {
        ObjectArrayList v = new ObjectArrayList();
        String[] exts = this.getTableIndexSuffixes(file);
        if (exts != null) {
            VfsEntry container = this.getTableContainer(file);
            String[] levels = this.getSchemaFilter();
            ObjectArrayList levelList = new ObjectArrayList();
            ObjectArrayList levelTestList = new ObjectArrayList();
            if (levels != null) {
                if (str == null || str.length() == 0) {
                    for (int i3 = 0; i3 < levels.length; ++i3) {
                        levelList.add(levels[i3]);
                        if (levels[i3] == null) {
                            levelTestList.add("%");
                            continue;
                        }
                        levelTestList.add("%." + levels[i3]);
                    }
                } else {
                    // 46 is '.'. offset becomes the filter index of the text after the first dot,
                    // or -1. So t.s is used as given when s is a filter entry, while a plain t is
                    // tried as t.e for each entry e and as t alone for a null entry.
                    int offset = str.indexOf(46);
                    if (offset >= 0) {
                        offset = ArrayUtil.indexOf(levels, str.substring(offset + 1));
                    }
                    if (offset >= 0) {
                        levelList.add(levels[offset]);
                        levelTestList.add(str);
                    } else {
                        for (int i4 = 0; i4 < levels.length; ++i4) {
                            levelList.add(levels[i4]);
                            if (levels[i4] == null) {
                                levelTestList.add(str);
                                continue;
                            }
                            levelTestList.add(str + "." + levels[i4]);
                        }
                    }
                }
                // The names come from getTableIndexSuffixes(file) but are resolved under
                // container, so for driver types whose container is the parent, the listing and
                // the resolution may differ.
                int i2 = 0;
                while (i2 < exts.length) {
                    VfsEntry sub = container.resolve(exts[i2]);
                    if (sub.isFile()) {
                        int offset = 0;
                        while (offset < levelTestList.getSize()) {
                            // A file is added once, at the first pattern that matches, because of
                            // the break.
                            if ((levelList.getElement(offset) != null || sub.getExtension() == null) && AbstractConnection.matchesPattern(sub.getRawPath(), (String)levelTestList.getElement(offset))) {
                                v.add(sub);
                                break;
                            }
                            ++offset;
                        }
                    }
                    ++i2;
                }
            } else if (str == null || str.length() == 0) {
                levelList.add(null);
                levelTestList.add("%");
            }
        }
        return v;
    }

    /**
     * Default source of the names childrenMatching resolves: the children of a directory-like
     * entry, null when listing fails, and null for anything else.
     */
    protected String[] getTableIndexSuffixes(VfsEntry file) throws SQLException {
        if (file != null && file.isDirectoryLike()) {
            return AbstractConnection.listChildNames(file);
        }
        return null;
    }

    /**
     * Opens every matching table through listObjects in mode 31 to collect its column rows, adds
     * view columns for the current catalog, then orders by schema, table name and ORDINAL_POSITION
     * (cells 1, 2, 16).
     */
    protected final ObjectArrayList getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        String schema = AbstractConnection.normalizeSchemaName(schemaPattern);
        String sch = "dbo";
        ObjectArrayList rows = new ObjectArrayList();
        if (AbstractConnection.matchesPattern(sch, schema)) {
            String levelCat = AbstractConnection.normalizeCatalogName(catalog);
            ObjectArrayList objs = new ObjectArrayList();
            ObjectArrayList entries = new ObjectArrayList();
            this.collectTables(objs, entries, levelCat, sch);
            String levelTN = AbstractConnection.stripQuotes(tableNamePattern);
            for (int i2 = 0; i2 < objs.getSize(); ++i2) {
                this.listObjects(31, rows, (VfsEntry)objs.getElement(i2), (String)entries.getElement(i2), sch, levelTN, columnNamePattern);
            }
            // View columns are added only for the current catalog, since addColumnRowsForCurrent
            // reads the view catalog of that name.
            if (levelCat == null || levelCat.equalsIgnoreCase("_CURRENT_")) {
                this.addColumnRowsForCurrent(31, rows, levelCat, sch, levelTN, columnNamePattern);
            }
        }
        return AbstractConnection.sortRows(rows, new int[]{1, 2, 16}, this.getEncoding());
    }

    /**
     * Mode 31 visits many tables, taken from childrenMatching or collectMatchingNames. Mode 32
     * resolves one table file and skips it unless it is a file. Each table is opened with a null
     * session and i2 set to 6, passed to AbstractTable.addColumnInfo with the same mode, and
     * released.
     */
    private final void listObjects(int type, ObjectArrayList lst, VfsEntry dir, String catalog, String schemaName, String tn, String co) throws SQLException {
        ObjectArrayList matches = null;
        ObjectArrayList comps = null;
        VfsEntry file = null;
        String levelTN = null;
        switch (type) {
            case 31: {
                if (this.getSchemaFilter() != null) {
                    matches = this.childrenMatching(dir, tn);
                    break;
                }
                comps = new ObjectArrayList();
                this.collectMatchingNames(comps, dir, tn, null);
                file = dir;
                break;
            }
            case 32: {
                if (this.getSchemaFilter() != null) {
                    file = this.findTableInSchema(catalog, schemaName, tn);
                    levelTN = file.getBaseName();
                } else {
                    file = this.findTable(catalog, schemaName);
                    levelTN = tn;
                }
                if (!file.isFile()) {
                    file = null;
                }
                break;
            }
            default: {
                break;
            }
        }
        // size counts the tables to visit: matches or names found, or 1 for a single resolved
        // file, or 0 when that file was not a file.
        int size;
        if (matches != null) {
            size = matches.getSize();
        } else if (comps != null) {
            size = comps.getSize();
        } else {
            size = file == null ? 0 : 1;
        }
        int base = 0;
        while (base < size) {
            if (matches != null) {
                // In the schema-filter path, each iteration replaces file and its name, while in
                // mode 32 file and levelTN were set once above.
                file = (VfsEntry)matches.getElement(base);
                // named as getTables names it (addTableRows)
                levelTN = this.getSchemaFilter().length != 1 || this.getSchemaFilter()[0] == null ? file.getRawPath() : file.getBaseName();
            }
            if (comps != null) {
                Object comp = comps.getElement(base);
                levelTN = comp instanceof String ? (String)comp : (String)((Object[])comp)[0];
            }
            // Opening happens inside try so that a failing table is released if it was opened, and
            // the loop moves on to the next table.
            AbstractTable level = null;
            try {
                level = this.openFileTable(null, file, new StatementInfo(catalog, null, levelTN, null), 6, 0, false);
                AbstractTable.addColumnInfo(type, lst, level, catalog, schemaName, co);
            }
            catch (SQLException e) {
                // A table that cannot be opened becomes a warning on the connection, so one
                // unreadable file does not abort the whole metadata call.
                this.addWarning(ErrorFactory.toWarning(e));
            }
            finally {
                if (level != null) {
                    ConnectionUtil.releaseTable(level, this.getConfig().delayedClose);
                }
            }
            ++base;
        }
    }

    /**
     * Mode 32 of listObjects yields the key rows of one table, and views of the current catalog
     * are added the same way.
     */
    protected final ObjectArrayList getPrimaryKeys(String catalog, String str, String tn, String co) throws SQLException {
        String schema = AbstractConnection.normalizeSchemaName(str);
        String sch = "dbo";
        ObjectArrayList rows = new ObjectArrayList();
        if (AbstractConnection.matchesPattern(sch, schema)) {
            String levelCat = AbstractConnection.normalizeCatalogName(catalog);
            String levelTN = AbstractConnection.stripQuotes(tn);
            this.listObjects(32, rows, null, levelCat, sch, levelTN, co);
            if (levelCat == null || levelCat.equalsIgnoreCase("_CURRENT_")) {
                this.addColumnRowsForCurrent(32, rows, levelCat, sch, levelTN, co);
            }
        }
        // Sorted in place with sortByColumns rather than sortRows, so strings are compared without
        // quote stripping or lowercasing.
        rows.sortByColumns(new int[]{2, 6}, this.getEncoding());
        return rows;
    }

    /**
     * Resolves one table file, reads its index rows in mode 51 with the unique flag, and stamps
     * the first three cells of each row with catalog, schema and table.
     */
    protected final ObjectArrayList getIndexInfo(String catalog, String str, String tn, boolean unique, boolean approximate) throws SQLException {
        String schema = AbstractConnection.normalizeSchemaName(str);
        String sch = "dbo";
        ObjectArrayList rows;
        if (AbstractConnection.matchesPattern(sch, schema)) {
            String levelCat = AbstractConnection.normalizeCatalogName(catalog);
            String levelTN = AbstractConnection.stripQuotes(tn);
            VfsEntry file;
            if (this.getSchemaFilter() != null) {
                file = this.findTableInSchema(levelCat, sch, levelTN);
            } else {
                file = this.findTable(levelCat, sch);
            }
            // A missing file gives an empty list from getTableIndexRows rather than an error.
            rows = AbstractConnection.getTableIndexRows(51, unique, this, file, levelCat, levelTN);
            // A null catalog is reported as _CURRENT_ in the returned rows.
            if (levelCat == null) {
                levelCat = "_CURRENT_";
            }
            for (int i2 = 0; i2 < rows.getSize(); ++i2) {
                Object[] row = (Object[])rows.getElement(i2);
                row[0] = levelCat;
                row[1] = sch;
                row[2] = levelTN;
            }
        } else {
            rows = new ObjectArrayList();
        }
        // The ordering NON_UNIQUE, TYPE, INDEX_NAME, ORDINAL_POSITION (cells 3, 6, 5, 7) is the
        // one DatabaseMetaData.getIndexInfo specifies.
        rows.sortByColumns(new int[]{3, 6, 5, 7}, this.getEncoding());
        return rows;
    }

    /**
     * A table path that is not a file yields an empty list. Otherwise the table is opened with
     * needExclusive true and released in finally, also when createList throws. Modes other than 51
     * and 52 reach the internal error only after the table has been opened.
     */
    protected static final ObjectArrayList getTableIndexRows(int type, boolean unique, AbstractConnection conn, VfsEntry file, String catalog, String tn) throws SQLException {
        if (!file.isFile()) {
            return new ObjectArrayList();
        }
        // The session is null, so this open does not go through the connection's transaction or
        // cursor reuse.
        AbstractTable table = conn.openFileTable(null, file, new StatementInfo(catalog, null, tn, null), 6, 0, true);
        ObjectArrayList rows;
        try {
            switch (type) {
                case 51: 
                case 52: {
                    rows = table.createList(type, unique, conn.getEncoding());
                    break;
                }
                default: {
                    throw ErrorFactory.create("Internal Error in getTableIndexInfo: " + type, 270337);
                }
            }
        }
        finally {
            ConnectionUtil.releaseTable(table, conn.getConfig().delayedClose);
        }
        return rows;
    }

    /**
     * Same resolution as getIndexInfo, but uses mode 52 with unique forced true and sorts by cell
     * 3 alone.
     */
    protected final ObjectArrayList getTableIndexes(String catalog, String str, String tn) throws SQLException {
        String schema = AbstractConnection.normalizeSchemaName(str);
        String sch = "dbo";
        ObjectArrayList rows;
        if (AbstractConnection.matchesPattern(sch, schema)) {
            String levelCat = AbstractConnection.normalizeCatalogName(catalog);
            String levelTN = AbstractConnection.stripQuotes(tn);
            VfsEntry file;
            if (this.getSchemaFilter() != null) {
                file = this.findTableInSchema(levelCat, sch, levelTN);
            } else {
                file = this.findTable(levelCat, sch);
            }
            rows = AbstractConnection.getTableIndexRows(52, true, this, file, levelCat, levelTN);
            if (levelCat == null) {
                levelCat = "_CURRENT_";
            }
            for (int i2 = 0; i2 < rows.getSize(); ++i2) {
                Object[] row = (Object[])rows.getElement(i2);
                row[0] = levelCat;
                row[1] = sch;
                row[2] = levelTN;
            }
        } else {
            rows = new ObjectArrayList();
        }
        rows.sortByColumns(new int[]{3}, this.getEncoding());
        return rows;
    }

    /**
     * Returns an empty list. Row identifiers are served by getRowIdentifiers instead.
     */
    protected final ObjectArrayList getBestRowIdentifier(String catalog, String str, String tn) throws SQLException {
        return new ObjectArrayList(0);
    }

    /**
     * Returns an empty list, and subclasses may override it.
     */
    protected ObjectArrayList getVersionColumns(String catalog, String schema, String table) throws SQLException {
        return new ObjectArrayList(0);
    }

    protected ObjectArrayList getImportedKeys(String catalog, String schema, String table) throws SQLException {
        return new ObjectArrayList(0);
    }

    protected final ObjectArrayList getExportedKeys(String catalog, String str, String tn, String catalog2, String str2, String tn2) throws SQLException {
        return new ObjectArrayList(0);
    }

    protected final ObjectArrayList getCrossReference(String catalog, String str, String tn, int[] types) throws SQLException {
        return new ObjectArrayList(0);
    }

    protected final ObjectArrayList getUDTs(String catalog, String str, String tn) throws SQLException {
        return new ObjectArrayList(0);
    }

    /**
     * One row per catalog found by listCatalogNames, and only when the pattern matches dbo. Each
     * row holds dbo first and the catalog name second.
     */
    protected ObjectArrayList getSchemas(String catalog, String schemaPattern) throws SQLException {
        String schema = AbstractConnection.normalizeSchemaName(schemaPattern);
        String sch = "dbo";
        ObjectArrayList rows = new ObjectArrayList();
        if (AbstractConnection.matchesPattern(sch, schema)) {
            ObjectArrayList names = this.listCatalogNames(AbstractConnection.normalizeCatalogName(catalog));
            for (int i2 = 0; i2 < names.getSize(); ++i2) {
                rows.add(new Object[]{sch, names.getElement(i2)});
            }
        }
        return rows;
    }

    /**
     * Wraps each name in a one-cell row in place, then sorts by that cell.
     */
    protected ObjectArrayList getCatalogs() throws SQLException {
        ObjectArrayList rows = this.listCatalogNames(null);
        for (int i2 = 0; i2 < rows.getSize(); ++i2) {
            rows.replace(i2, new Object[]{rows.getElement(i2)});
        }
        return AbstractConnection.sortRows(rows, new int[]{0}, this.getEncoding());
    }

    /**
     * objs is passed as null, so collectTables gathers names without keeping the VfsEntry objects.
     */
    protected ObjectArrayList listCatalogNames(String catalog) throws SQLException {
        ObjectArrayList names = new ObjectArrayList(20);
        this.collectTables(null, names, catalog, null);
        return names;
    }

    /**
     * Default null means no schema-level filter. A subclass that returns an array switches
     * getTables, listObjects, getIndexInfo and getTableIndexes to the childrenMatching and
     * findTableInSchema lookups.
     */
    protected String[] getSchemaFilter() {
        return null;
    }

    /**
     * Default null. A subclass that returns extensions enables matchesTableFilter, the extension
     * loop of findTable and getDatabaseEntries.
     */
    protected String[] getTableNameFilter() {
        return null;
    }

    /**
     * Starts at config.fileSystem and descends into str unless it is null, empty or _CURRENT_.
     */
    protected VfsEntry resolveTableFile(String str, String schemaName) throws SQLException {
        VfsEntry file = this.getConfig().fileSystem;
        if (!"_CURRENT_".equalsIgnoreCase(str) && str != null && str.length() > 0) {
            file = file.resolve(str);
        }
        return file;
    }

    /**
     * Locates a table file by catalog-level name. With no name, the root itself must be a file.
     * With a name, the root must be a directory. A name with a dot after its first character is
     * first resolved as given. Otherwise, or when that is not a file, child(name, ext) is tried
     * for each table-name extension from last to first. The last candidate tried is returned even
     * if it is not a file, so callers test isFile.
     */
    protected VfsEntry findTable(String str, String tn) throws SQLException {
        String dvr = str;
        if ("_CURRENT_".equalsIgnoreCase(dvr)) {
            dvr = null;
        }
        VfsEntry file = this.getConfig().fileSystem;
        String[] exts = this.getTableNameFilter();
        // _CURRENT_ is mapped to null above, so it is treated like no name at all.
        if (dvr == null || dvr.length() == 0) {
            if (file.isDirectoryLike()) {
                throw ErrorFactory.create("Please use \"databasename\".\"tablename\" to assign the operating table", 249856);
            }
            return file;
        }
        if (file.isFile()) {
            throw ErrorFactory.create("Please assign the operating table name directly", 249856);
        }
        VfsEntry sub = file;
        boolean notdone = true;
        // 46 is '.', and indexOf returning more than 0 requires at least one character before the
        // dot.
        if (dvr.indexOf(46) > 0) {
            file = sub.resolve(dvr);
            if (file.isFile()) {
                notdone = false;
            }
        }
        if (notdone) {
            // The extensions are tried from the last one back to the first, so a later extension
            // wins when both files exist.
            int i2 = exts.length - 1;
            while (i2 >= 0) {
                file = sub.child(dvr, exts[i2]);
                if (file.isFile()) {
                    return file;
                }
                --i2;
            }
        }
        return file;
    }

    /**
     * Resolves catalog str, moves to its table container, then chooses table ds by the
     * schema-filter extensions through childNamedOrSelf.
     */
    protected VfsEntry findTableInSchema(String str, String dv2, String ds) throws SQLException {
        return AbstractConnection.childNamedOrSelf(this.getTableContainer(this.resolveTableFile(str, dv2)), ds, this.getSchemaFilter());
    }

    /**
     * For driver types 2, 4, 6 and 16, an entry that is not directory-like is replaced by its
     * parent. Other driver types return file unchanged.
     */
    protected VfsEntry getTableContainer(VfsEntry file) throws SQLException {
        switch (this.getConfig().driverType) {
            case 2: 
            case 4: 
            case 6: 
            case 16: {
                if (file.isDirectoryLike()) break;
                file = file.getParent();
                break;
            }
            default: {
                break;
            }
        }
        return file;
    }

    /**
     * A listing failure becomes null, which callers treat as no children.
     */
    protected static final String[] listChildNames(VfsEntry file) {
        try {
            return file.list();
        }
        catch (SQLException e) {
            return null;
        }
    }

    /**
     * Recursive walk from opt that collects catalogs (visible directories) and table files. str is
     * the path prefix built so far, and tn the requested catalog or table name, or null for all.
     * At the top level, the root is recorded as _CURRENT_ at the front of names when it is a
     * visible directory or a matching file. A request for _CURRENT_ then ends the walk.
     */
    protected static void collectMatchingTables(AbstractConnection conn, ObjectArrayList objs, ObjectArrayList names, String str, VfsEntry opt, String tn) throws SQLException {
        if (opt == null) {
            return;
        }
        // insert at index 0 keeps _CURRENT_ first whatever order the deeper entries were added in.
        if (str == null && (tn == null || tn.equalsIgnoreCase("_CURRENT_")) && (opt.isDirectoryLike() && conn.isSchemaVisible(opt) || opt.isFile() && conn.matchesTableFilter(opt))) {
            if (objs != null) {
                objs.add(opt);
            }
            names.insert(0, "_CURRENT_");
            if (tn != null) {
                return;
            }
        }
        // The walk descends only while the requested name could still lie below str: when tn is
        // null, at the top level, or longer than the prefix.
        if (tn == null || str == null || tn.length() > str.length()) {
            String[] subs = null;
            if (opt.isDirectoryLike()) {
                subs = AbstractConnection.listChildNames(opt);
            } else if (!opt.isFile() && conn.getTableNameFilter() != null) {
                subs = new String[]{opt.getRawPath()};
            }
            if (subs != null) {
                int j = 0;
                while (j < subs.length) {
                    VfsEntry tb = opt.resolve(subs[j]);
                    if (tb.isDirectoryLike()) {
                        // StatementInfo.join builds the nested catalog name. Subdirectories are
                        // recursed into whether or not they matched, so deeper matches are still
                        // found.
                        String comp = StatementInfo.join(str, tb.getRawPath());
                        if ((tn == null || tn.equalsIgnoreCase(comp)) && conn.isSchemaVisible(tb)) {
                            if (objs != null) {
                                objs.add(tb);
                            }
                            names.add(comp);
                        }
                        AbstractConnection.collectMatchingTables(conn, objs, names, comp, tb, tn);
                    } else if (tb.isFile() && conn.matchesTableFilter(tb)) {
                        // A file is named by its raw path under the prefix separated by '/'. For
                        // example, file t.ext under prefix c becomes c/t.ext.
                        String comp = tb.getRawPath();
                        if (str != null) {
                            comp = str + '/' + comp;
                        }
                        String append = tn;
                        // The requested name gets the file's extension appended when it lacks it.
                        // So a request for c/t matches c/t.ext, compared case-insensitively.
                        if (append != null && tb.getExtension() != null && !append.toLowerCase().endsWith("." + tb.getExtension().toLowerCase())) {
                            append = append + "." + tb.getExtension();
                        }
                        if (append == null || append.equalsIgnoreCase(comp)) {
                            if (objs != null) {
                                objs.add(tb);
                            }
                            names.add(comp);
                        }
                    }
                    ++j;
                }
            }
        }
    }

    /**
     * True only when a filter exists and contains the file's extension (ArrayUtil.indexOf).
     */
    protected boolean matchesTableFilter(VfsEntry file) throws SQLException {
        return this.getTableNameFilter() != null && ArrayUtil.indexOf(this.getTableNameFilter(), file.getExtension()) >= 0;
    }

    /**
     * Directories count as catalogs when there is no table-name filter, and always for driver type
     * 2. file itself is not inspected.
     */
    protected boolean isSchemaVisible(VfsEntry file) throws SQLException {
        return this.getTableNameFilter() == null || this.getConfig().driverType == 2;
    }

    /**
     * Exactly two one-cell rows, TABLE and VIEW, the same types getTables can report.
     */
    protected ObjectArrayList getTableTypes() throws SQLException {
        ObjectArrayList v = new ObjectArrayList(2);
        v.add(new Object[]{"TABLE"});
        v.add(new Object[]{"VIEW"});
        return v;
    }

    /**
     * Subclass list of supported SQL types, returned for invokeFunction fid 8214.
     */
    protected abstract ObjectArrayList getTypeInfo() throws SQLException;

    /**
     * Builds best-row-identifier rows from the table's index rows, falling back to a _rowid_
     * column when there are none. Each candidate is kept only if getColumns finds exactly one
     * matching column. Cells 2 to 6 then copy DATA_TYPE, TYPE_NAME, COLUMN_SIZE, BUFFER_LENGTH and
     * DECIMAL_DIGITS (column cells 4 to 8).
     */
    protected final ObjectArrayList getRowIdentifiers(String catalog, String str, String tn, int scope, boolean nullable) throws SQLException {
        ObjectArrayList rows = this.getTableIndexes(catalog, str, tn);
        ObjectArrayList objs = new ObjectArrayList();
        if (rows.getSize() == 0) {
            Object[] obj = this.getRowIdColumn(catalog, str, tn);
            if (obj != null) {
                objs.add(obj);
            }
        } else {
            for (int i4 = 0; i4 < rows.getSize(); ++i4) {
                Object[] row = (Object[])rows.getElement(i4);
                // With more than two index rows, only _rowid_ rows survive. With one or two, every
                // indexed column is a candidate.
                if (rows.getSize() > 2 && !"_rowid_".equals(row[3])) continue;
                Object[] a = new Object[8];
                a[1] = row[3];
                // _rowid_ gets scope 0 and pseudo-column 2 (DatabaseMetaData bestRowTemporary and
                // bestRowPseudo). Real columns get 1 and 1 (bestRowTransaction and
                // bestRowNotPseudo).
                if ("_rowid_".equals(a[1])) {
                    a[0] = new Short((short)0);
                    a[7] = new Short((short)2);
                } else {
                    a[0] = new Short((short)1);
                    a[7] = new Short((short)1);
                }
                ObjectArrayList found = this.getColumns(catalog, str, tn, (String)a[1]);
                // A pattern can match several columns, or none, so only a single exact hit is
                // accepted.
                if (found.getSize() != 1) continue;
                Object[] b = (Object[])found.getElement(0);
                a[2] = b[4];
                a[3] = b[5];
                a[4] = b[6];
                a[5] = b[7];
                a[6] = b[8];
                objs.add(a);
            }
        }
        return objs;
    }

    /**
     * Fallback row for tables without indexes, filled the same way as the _rowid_ rows in
     * getRowIdentifiers. It is null unless exactly one _rowid_ column exists.
     */
    protected Object[] getRowIdColumn(String catalog, String str, String tn) throws SQLException {
        ObjectArrayList v = this.getColumns(catalog, str, tn, "_rowid_");
        if (v.getSize() == 1) {
            Object[] row = (Object[])v.getElement(0);
            Object[] obj = new Object[8];
            obj[0] = new Short((short)0);
            obj[1] = "_rowid_";
            obj[2] = row[4];
            obj[3] = row[5];
            obj[4] = row[6];
            obj[5] = row[7];
            obj[6] = row[8];
            obj[7] = new Short((short)2);
            return obj;
        }
        return null;
    }

    /**
     * Orders rows by key columns without changing the rows themselves. For each row, a key array
     * is built from the requested cells, with strings quote-stripped and lowercased, and the row's
     * original index is appended last. After the keys are sorted, rows are gathered by that index.
     * For example, keys {3,1,2} on {c, dbo, "Orders", TABLE} give {table, dbo, orders, i}.
     */
    protected static final ObjectArrayList sortRows(ObjectArrayList all, int[] nArray, String str) throws SQLException {
        // Zero or one row is returned as the same list object, without a copy.
        if (all.getSize() <= 1) {
            return all;
        }
        ObjectArrayList objs2 = new ObjectArrayList(all.getSize());
        int i2 = 0;
        while (i2 < all.getSize()) {
            Object[] row = (Object[])all.getElement(i2);
            Object[] obs = new Object[nArray.length + 1];
            for (int i3 = 0; i3 < nArray.length; ++i3) {
                obs[i3] = row[nArray[i3]];
                if (obs[i3] instanceof String) {
                    obs[i3] = AbstractConnection.stripQuotes((String)obs[i3]).toLowerCase();
                }
            }
            // The original index sits after the compared cells, so it is carried along but not
            // compared.
            obs[nArray.length] = new Integer(i2);
            objs2.add(obs);
            ++i2;
        }
        int[] compareSeq = new int[nArray.length];
        int j = 0;
        while (j < compareSeq.length) {
            compareSeq[j] = j;
            ++j;
        }
        // compareSeq is {0, 1, ..., n-1}, which addresses the key cells in the order they were
        // requested.
        objs2.sortByColumns(compareSeq, str);
        ObjectArrayList objs3 = new ObjectArrayList(all.getSize());
        int i4 = 0;
        while (i4 < objs2.getSize()) {
            Object[] row = (Object[])objs2.getElement(i4);
            int order = ((Number)row[nArray.length]).intValue();
            objs3.add(all.getElement(order));
            ++i4;
        }
        return objs3;
    }

    /**
     * Defaults to TYPE_FORWARD_ONLY and CONCUR_READ_ONLY, with holdability taken from the session.
     */
    @Override
    public Statement createStatement() throws SQLException {
        return this.createStatement(1003, 1007);
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return this.createStatement(resultSetType, resultSetConcurrency, this.session.holdability);
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        this.ensureOpen();
        // Registered in items like every statement this connection creates, so commit and close
        // reach it.
        HxttStatement t = new HxttStatement(this, resultSetType, resultSetConcurrency, resultSetHoldability);
        this.addItem(t);
        return t;
    }

    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return this.prepareStatement(sql, 1003, 1007);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return this.prepareStatement(sql, resultSetType, resultSetConcurrency, this.session.holdability);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return this.newPreparedStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability, null);
    }

    /**
     * obj carries the generated-keys request: Boolean.TRUE, an int[] of column indexes, a String[]
     * of column names, or null.
     */
    public PreparedStatement newPreparedStatement(String str, int i2, int j, int k, Object obj) throws SQLException {
        this.ensureOpen();
        PreparedStatementImpl t = new PreparedStatementImpl(this, str, i2, j, k, obj);
        this.addItem(t);
        return t;
    }

    /**
     * A missing map is replaced by an empty HashMap on first read. setTypeMap stores its argument
     * as given, so null resets it.
     */
    @Override
    public Map getTypeMap() throws SQLException {
        if (this.typeMap == null) {
            this.typeMap = new HashMap<>(0);
        }
        return this.typeMap;
    }

    @Override
    public void setTypeMap(Map map) throws SQLException {
        this.typeMap = map;
    }

    public String getEncoding() {
        return this.config.encoding;
    }

    protected int getPageSize() {
        return this.getConfig().pageSize;
    }

    /**
     * Writes into the StorageConfig shared with everything that holds it, not into a
     * per-connection copy.
     */
    protected void setStrictFlag(boolean bl) {
        this.config.strict = bl;
    }

    /**
     * Keeps a finished statement for reuse only when bl is true, delayedClose is positive, the
     * statement has exactly one parsed part of type 64 to 68, and its first result has cells.
     * Every other statement is released with delayedClose.
     */
    protected void cacheStatement(StatementBase smt, boolean bl) {
        int i2 = this.getConfig().delayedClose;
        if (bl && i2 > 0 && smt.params != null && smt.params.length == 1) {
            switch (smt.params[0].type) {
                case 64: 
                case 65: 
                case 66: 
                case 67: 
                case 68: {
                    if (smt.results[0] != null && smt.results[0].statement.cells != null) {
                        this.scheduleStatement(smt, i2);
                        return;
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
        smt.release(i2);
    }

    /**
     * Keeps the cache near 300 entries. When it is over 300, entries without params are dropped
     * and those not forwardOnly are released. If more than 150 still remain, the whole cache is
     * released. The statement is then stored under its SQL text and handed to queryTimer with
     * delayedClose as its delay.
     */
    private void scheduleStatement(StatementBase smt, int i2) {
        if (this.statementCache.count() > 300) {
            synchronized (this.statementCache) {
                Object[] obj = this.statementCache.values();
                int i3 = 0;
                while (i3 < obj.length) {
                    StatementBase m2 = (StatementBase)obj[i3];
                    if (m2.params == null) {
                        // Entries without params are only removed from the map, not released.
                        this.statementCache.remove(m2.getSql());
                    } else if (!m2.forwardOnly) {
                        this.statementCache.remove(m2.getSql());
                        m2.release(this.getConfig().delayedClose);
                    }
                    ++i3;
                }
            }
            // The second threshold is checked outside the lock, after the selective pass.
            if (this.statementCache.count() > 150) {
                this.releaseCachedStatements();
            }
        }
        // put runs outside the statementCache lock, while creation of the timer is guarded by it.
        this.statementCache.put(smt.getSql(), smt);
        synchronized (this.statementCache) {
            if (this.queryTimer == null) {
                this.queryTimer = new ExpiryCleaner();
            }
        }
        // The statement's current version goes with it. getStatement increments that version each
        // time it takes the statement back out of the cache.
        this.queryTimer.schedule(smt, smt.getVersion(), i2, true);
    }

    /**
     * Always returns a CancelToken labelled with the SQL. Only a positive timeout in seconds
     * schedules it, converted to milliseconds, so a timeout of 5 becomes 5000.
     */
    protected CancelToken newQueryTimer(int i2, String str) throws SQLException {
        CancelToken timer = new CancelToken(str);
        if (i2 > 0) {
            synchronized (this.statementCache) {
                if (this.queryTimer == null) {
                    this.queryTimer = new ExpiryCleaner();
                }
            }
            this.queryTimer.schedule(timer, 1, i2 * 1000, true);
        }
        return timer;
    }

    /**
     * Copies and clears the map under its lock, then releases each statement outside the lock.
     */
    private void releaseCachedStatements() {
        Object[] obj;
        synchronized (this.statementCache) {
            obj = this.statementCache.values();
            this.statementCache.clear();
        }
        int i2 = 0;
        while (i2 < obj.length) {
            ((StatementBase)obj[i2]).release(this.getConfig().delayedClose);
            ++i2;
        }
    }

    /**
     * With modified true and a backslash in str, escape sequences are decoded first, so the
     * decoded text is the cache key. A cached statement is removed from the cache, so no two
     * callers get the same object, and it is returned only if it has params. Otherwise a freshly
     * parsed StatementBase is built.
     */
    protected StatementBase getStatement(String str, boolean modified) throws SQLException {
        if (modified && str.indexOf("\\") >= 0) {
            str = ObjectUtil.newString(ByteUtil.decodeEscapes(str.toCharArray()));
        }
        // A cached entry without params is discarded after its version is bumped, and a new
        // statement replaces it.
        StatementBase m2 = (StatementBase)this.statementCache.remove(str);
        if (m2 != null) {
            m2.incrementVersion();
            if (m2.params != null) {
                return m2;
            }
        }
        return new StatementBase(this, this.parseSql(str), str);
    }

    /**
     * Runs every parsed part of smt in order under the connection lock. Numeric results are summed
     * into k and, together with result sets, collected in obj. Other results, such as
     * Sentinels.OK, are dropped. Afterwards the connection commits if isolation is non-zero,
     * auto-commit is on and k is positive. Exceptions other than SQLException are wrapped with
     * code 393216.
     */
    protected synchronized void runBatch(ObjectArrayList obj, HxttStatement st, int kind, StatementBase smt, ResultHolder bi) throws SQLException {
        try {
            // The owner receives event 202 labelled with the SQL before execution and event 203
            // after it.
            if (this.owner != null) {
                this.setLabel(smt.getSql());
                this.owner.dispatch(202, this);
            }
            int k = 0;
            // One timer covers all parts of the batch, so the query timeout applies to the whole
            // run.
            CancelToken tk = this.newQueryTimer(st.getQueryTimeout(), smt.getSql());
            int i3 = 0;
            while (i3 < smt.params.length) {
                Object x0 = this.executeRequest(st, kind, smt, smt.params[i3], smt.getResult(i3, st), bi, tk);
                if (x0 instanceof Number) {
                    k += ((Number)x0).intValue();
                    obj.add(x0);
                } else if (x0 instanceof ResultSet) {
                    obj.add(x0);
                }
                ++i3;
            }
            if (this.owner != null) {
                this.owner.dispatch(203, this);
            }
            // Isolation 0 never commits here, even in auto-commit mode.
            if (this.session.isolation != 0 && this.session.autoCommit && k > 0) {
                this.commit();
            }
        }
        catch (SQLException se) {
            throw se;
        }
        catch (Exception e) {
            throw ErrorFactory.wrap(e, 393216);
        }
    }

    /**
     * Single-part counterpart of runBatch. It runs only the first parsed part and labels the owner
     * event with smt.getColumnName(0) instead of the SQL.
     */
    protected synchronized Object runSingle(HxttStatement st, int kind, StatementBase smt, ResultHolder bi) throws SQLException {
        try {
            if (this.owner != null) {
                // The label and event 202 are sent only when an owner is attached.
                this.setLabel(smt.getColumnName(0));
                this.owner.dispatch(202, this);
            }
            CancelToken tk = this.newQueryTimer(st.getQueryTimeout(), smt.getSql());
            Object x0 = this.executeRequest(st, kind, smt, smt.params[0], smt.getResult(0, st), bi, tk);
            if (this.owner != null) {
                this.owner.dispatch(203, this);
            }
            // Only a positive numeric result triggers the auto-commit. Result sets and
            // Sentinels.OK do not.
            if (this.session.isolation != 0 && this.session.autoCommit && x0 instanceof Number && ((Number)x0).intValue() > 0) {
                this.commit();
            }
            return x0;
        }
        catch (SQLException se) {
            throw se;
        }
        catch (Exception e) {
            throw ErrorFactory.wrap(e, 393216);
        }
    }

    /**
     * Caps how many rows a query reads, using applyLimit with 0 and 100 for driver types 12, 14,
     * 16, 18 and 20, or 1000 otherwise. A single-cell query is capped unless it has no args, a
     * non-positive offset and some ColumnSet value whose opType is not 1078.
     */
    private void applyFetchSize(PreparedResult rq) throws SQLException {
        if (rq.statement.cells != null) {
            boolean clear = rq.statement.cells.length == 1;
            if (clear) {
                int size;
                switch (this.config.driverType) {
                    case 12: 
                    case 14: 
                    case 16: 
                    case 18: 
                    case 20: {
                        size = 100;
                        break;
                    }
                    default: {
                        size = 1000;
                    }
                }
                // When args or a positive offset are present, this scan is skipped and the cap
                // always applies.
                if (rq.metadata.values != null && rq.args == null && rq.offset <= 0) {
                    int i2 = 0;
                    while (i2 < rq.metadata.values.length) {
                        if (rq.metadata.values[i2] instanceof ColumnSet && ((ColumnSet)rq.metadata.values[i2]).opType != 1078) {
                            clear = false;
                            break;
                        }
                        ++i2;
                    }
                }
                if (clear) {
                    ConnectionUtil.applyLimit(rq.metadata, rq.statement.cells, 0, size);
                }
            }
        } else if (rq.children != null) {
            // For compound requests the first child is always capped.
            this.applyFetchSize(rq.children[0]);
            int i3 = 1;
            while (i3 < rq.children.length) {
                // A later child is capped only when the childIndexes entry before it is 1012.
                if (rq.childIndexes[i3 - 1] == 1012) {
                    this.applyFetchSize(rq.children[i3]);
                }
                ++i3;
            }
        }
    }

    /**
     * Runs one parsed part. It validates the statement type against kind, then either executes
     * once or once per bound parameter row of the batch range in bi, using bulkInsert for large
     * single-row inserts. The timer is suspended after a normal return.
     */
    private Object executeRequest(HxttStatement st, int kind, StatementBase smt, SqlStatement sqt, StatementHolder sm, ResultHolder bi, CancelToken timer) throws SQLException {
        // A precomputed value short-circuits execution. Boolean.TRUE returns a parser result set,
        // and a statement holder with a pool returns pool.evaluate().
        if (sqt.value != null) {
            if (sqt.value == Boolean.TRUE) {
                return SqlParserResultSet.buildResultSet(sqt, this.config.encoding);
            }
            if (sm.statement != null && sm.statement.pool != null) {
                return sm.statement.pool.evaluate();
            }
        }
        // For kind 65, only statement types 65, 66, 159 and 153 pass. For kind 67, types 65 and 66
        // are refused. The messages name executeQuery and executeUpdate.
        switch (kind) {
            case 65: {
                if (sqt.type != 65 && sqt.type != 66 && sqt.type != 159 && sqt.type != 153) {
                    throw ErrorFactory.create("Error: Please use executeUpdate, not executeQuery", 155648);
                }
                break;
            }
            case 67: {
                if (sqt.type != 65 && sqt.type != 66) break;
                throw ErrorFactory.create("Error: Please use executeQuery, not executeUpdate", 155648);
            }
            default: {
                break;
            }
        }
        // With trialVersion set, statement types 65 and 66 get the row cap from applyFetchSize.
        if (this.getConfig().trialVersion) {
            switch (sqt.type) {
                case 65: 
                case 66: {
                    this.applyFetchSize((PreparedResult)sm);
                    break;
                }
                default: {
                    break;
                }
            }
        }
        // No batch index range means a single execution. The timer is suspended only when execution
        // returns normally.
        if (bi.indexes == null) {
            // A positive trialLimit also caps type 65 in single executions.
            if (sqt.type == 65 && this.getConfig().trialLimit > 0) {
                this.applyFetchSize((PreparedResult)sm);
            }
            Object something = this.dispatchExecute(st, kind, smt, sqt, sm, bi, timer);
            timer.suspend();
            return something;
        }
        // indexes is an inclusive range, so indexes {3, 9} gives a count of 7.
        int count = bi.indexes[1] - bi.indexes[0] + 1;
        // More than five rows of a single-row insert plan (type 64) with no parts may use
        // bulkInsert. Literal cells are evaluated once into value, and Parameter cells are
        // recorded by position in olist and by parameter index in plist. A null literal cancels
        // the bulk path, as does a parameter count that differs from the width of the cached
        // parameter rows.
        if (count > 5 && !this.getConfig().trialVersion) {
            switch (sqt.type) {
                case 64: {
                    ParamBatch b2 = (ParamBatch)sm;
                    if (b2.rows != null && b2.rows.length == 1 && b2.statement.parts == null) {
                        Object[] key = b2.rows[0];
                        Object[] value = new Object[key.length];
                        boolean canBulk = true;
                        IntList olist = new IntList();
                        IntList plist = new IntList();
                        for (int i4 = 0; i4 < key.length; ++i4) {
                            if (key[i4] instanceof Parameter) {
                                olist.add(i4);
                                plist.add(((Parameter)key[i4]).getIndex());
                            } else {
                                if (Operators.isNull(key[i4])) {
                                    canBulk = false;
                                    break;
                                }
                                value[i4] = Operators.evaluate(key[i4], this.getConfig().context, this.config.encoding);
                            }
                        }
                        // order and indexes stay null when every cell is a literal.
                        if (canBulk && (smt.resultCache.objectRows == null || plist.size() == smt.resultCache.objectRows[0].length)) {
                            int[] order = null;
                            int[] indexes = null;
                            if (olist.size() > 0) {
                                order = olist.toArray();
                                indexes = plist.toArray();
                            }
                            return new Integer(ConnectionUtil.bulkInsert(b2, smt, bi, count, value, order, indexes, this.getConfig()));
                        }
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
        // widths collects one update count per execution. A result that is not a Number leaves 0
        // in its slot.
        int[] widths = new int[count];
        int k = 0;
        try {
            while (k < count) {
                Object x0 = this.dispatchExecute(st, kind, smt, sqt, sm, bi, timer);
                if (x0 instanceof Number) {
                    widths[k] = ((Number)x0).intValue();
                }
                // Advancing the row index after each execution makes the next dispatch bind the next
                // parameter row. The order of this increment relative to the dispatch matters.
                ++smt.resultCache.rowIndex;
                ++k;
            }
            timer.suspend();
            // Returns the number of executions, not the sum of counts. The per-row counts go to
            // bi.widths.
            return new Integer(k);
        }
        finally {
            // On an exception part-way through, widths is trimmed to the k rows already executed
            // before it is stored, so bi.widths matches completed executions.
            if (k < count) {
                widths = ArrayUtil.resize(widths, 0, k, k);
            }
            bi.widths = widths;
        }
    }

    /**
     * Maps a parsed statement's type code to its operation. Most schema-changing branches release
     * cached statements and commit before running. The results are Integer counts, Long for types
     * 15 and 17, a BaseResultSet for 65 and 66, Sentinels.OK for transaction control, and null for
     * a comment outside query kinds.
     */
    private Object dispatchExecute(HxttStatement st, int kind, StatementBase smt, SqlStatement sqt, StatementHolder sm, ResultHolder bi, CancelToken timer) throws SQLException {
        switch (sqt.type) {
            case 2: {
                return new Integer(ConnectionUtil.createTable((CreateTableStatement)sqt, smt, timer, st, this.getConfig()));
            }
            case 3: {
                return new Integer(this.createView((CreateViewStatement)sqt));
            }
            case 5: {
                // Cached statements are released first, and pending work is committed before the
                // index is built.
                this.releaseCachedStatements();
                this.commit();
                CreateIndex cmd = (CreateIndex)sqt;
                com.valsalia.sql.ColumnInfo[] iln = new com.valsalia.sql.ColumnInfo[cmd.columnsList.getSize()];
                cmd.columnsList.copyInto(iln);
                return new Integer(this.createIndex(cmd.unique != null, cmd.owner, cmd.indexFile, cmd.indexRef != null, iln));
            }
            case 6: {
                return new Integer(TableCommands.rename(this, ((RenameTableCommand)sqt).ifExists != null, ((RenameTableCommand)sqt).table, ((RenameTableCommand)sqt).newName));
            }
            case 7: {
                return new Integer(this.createCatalog(((BooleanColumn)sqt).value5 != null, ((BooleanColumn)sqt).text));
            }
            case 8: {
                BooleanValueRecord cmd = (BooleanValueRecord)sqt;
                InputStream stream = null;
                // The source parameter is bound to the cached parameter values and evaluated. Only
                // an InputStream result is used. Anything else leaves stream null, which
                // createDatabase rejects.
                if (cmd.source != null) {
                    Parameter source = cmd.source;
                    source.setBindings(smt.resultCache);
                    Object o = source.evaluate(this.getConfig().context, this.getEncoding());
                    if (o instanceof InputStream) {
                        stream = (InputStream)o;
                    }
                }
                return new Integer(this.createDatabase(cmd.flag != null, cmd.text, stream));
            }
            case 9: {
                return new Integer(TableCommands.copy(this, ((CopyTableCommand)sqt).table, ((CopyTableCommand)sqt).target));
            }
            case 10: {
                this.releaseCachedStatements();
                this.commit();
                return new Integer(this.alterTable(((AlterTableStatement)sqt).flag != null, ((AlterTableStatement)sqt).owner, ((AlterTableStatement)sqt).options));
            }
            case 12: {
                return new Integer(ConnectionUtil.setTableLock(((TypedObjectBase)sqt).owner, true, this));
            }
            case 13: {
                return new Integer(ConnectionUtil.setTableLock(((SimpleTask)sqt).owner, false, this));
            }
            case 14: {
                this.releaseCachedStatements();
                this.commit();
                return new Integer(this.dropSchema(((DropSchemaCommand)sqt).ifExists != null, ((DropSchemaCommand)sqt).name));
            }
            case 15: {
                this.releaseCachedStatements();
                this.commit();
                return new Long(this.countLongRows(((BooleanWrapper)sqt).value4 != null, ((BooleanWrapper)sqt).owner));
            }
            case 16: {
                this.releaseCachedStatements();
                this.commit();
                return new Integer(this.createSchema(((CreateSchemaCommand)sqt).ifNotExists != null, ((CreateSchemaCommand)sqt).name));
            }
            case 17: {
                this.releaseCachedStatements();
                this.commit();
                return new Long(this.countRows(((BooleanNode)sqt).enabled != null, ((BooleanNode)sqt).owner));
            }
            case 18: {
                this.releaseCachedStatements();
                this.commit();
                return new Integer(this.dropCatalog(((BooleanField)sqt).value7 != null, ((BooleanField)sqt).text));
            }
            case 19: {
                this.releaseCachedStatements();
                this.commit();
                return new Integer(this.dropDatabase(((BooleanExpr)sqt).value2 != null, ((BooleanExpr)sqt).text));
            }
            case 20: {
                this.releaseCachedStatements();
                this.commit();
                DropIndex cmd = (DropIndex)sqt;
                return new Integer(this.executeTableStatement(cmd.unique != null, cmd.owner, cmd.indexFile, cmd.indexColumns));
            }
            case 21: {
                this.releaseCachedStatements();
                this.commit();
                return new Integer(this.dropView((DropViewStatement)sqt));
            }
            case 22: {
                return new Integer(TableCommands.check(this, ((BooleanConstant)sqt).value != null, ((BooleanConstant)sqt).owner));
            }
            case 23: {
                this.releaseCachedStatements();
                this.commit();
                return new Integer(this.dropTable(((BooleanOption)sqt).value8 != null, ((BooleanOption)sqt).owner));
            }
            case 24: {
                CreateSequence cmd = (CreateSequence)sqt;
                return new Integer(SequenceManager.createSequence(this, cmd.ifNotExists != null, cmd.owner, cmd.options));
            }
            case 25: {
                DropSequence cmd = (DropSequence)sqt;
                return new Integer(SequenceManager.dropSequence(this, cmd.ifExists != null, cmd.owner));
            }
            case 26: {
                AlterSequence cmd = (AlterSequence)sqt;
                return new Integer(SequenceManager.alterSequence(this, cmd.owner, cmd.options));
            }
            // With trialVersion set, each insert adds 1 to this driver type's static counter,
            // which is shared by all connections. A total above 498 raises the version error.
            case 64: {
                if (this.getConfig().trialVersion) {
                    ++AbstractConnection.callCounts[this.config.driverType];
                    if (AbstractConnection.callCounts[this.config.driverType] > 498) {
                        throw DriverVersions.createError(this.getVersionIndex(), this.getServerName());
                    }
                }
                return new Integer(ConnectionUtil.insert(smt.forwardOnly, (ParamBatch)sm, timer, st, bi, this.getConfig()));
            }
            case 65: 
            case 66: {
                // Queries add 1 per call with strongStatementRefs and 10 otherwise, with a ceiling
                // of 490.
                if (this.getConfig().trialVersion) {
                    if (this.config.strongStatementRefs) {
                        ++AbstractConnection.callCounts[this.config.driverType];
                    } else {
                        AbstractConnection.callCounts[this.config.driverType] += 10;
                    }
                    if (AbstractConnection.callCounts[this.config.driverType] > 490) {
                        throw DriverVersions.createError(this.getVersionIndex(), this.getServerName());
                    }
                    // maxRows is also forced to 100 or 1000 according to driver type, the same
                    // values applyFetchSize uses.
                    switch (this.config.driverType) {
                        case 12: 
                        case 14: 
                        case 16: 
                        case 18: 
                        case 20: {
                            st.maxRows = 100L;
                            break;
                        }
                        default: {
                            st.maxRows = 1000L;
                        }
                    }
                }
                PreparedResult rq = (PreparedResult)sm;
                VfsEntry file = null;
                boolean isAdd = true;
                // rq.sql names an output file for SELECT INTO OUTFILE. A read-only connection
                // refuses it, and a root that is a file is replaced by its parent directory.
                if (rq.sql != null) {
                    if (this.isReadOnly()) {
                        throw ErrorFactory.create("Error: SELECT INTO OUTFILE sql can't be used for readonly connection", 147456);
                    }
                    VfsEntry dir = this.getConfig().fileSystem;
                    if (dir.isFile()) {
                        dir = dir.getParent();
                    }
                    // A name ending in .xml, in any letter case, is written as XML, so report.XML
                    // stays report.XML. Any other name gets an extension added and is written as
                    // CSV.
                    if (rq.sql.length() > 4 && rq.sql.charAt(rq.sql.length() - 4) == '.' && (rq.sql.charAt(rq.sql.length() - 3) == 'x' || rq.sql.charAt(rq.sql.length() - 3) == 'X') && (rq.sql.charAt(rq.sql.length() - 2) == 'm' || rq.sql.charAt(rq.sql.length() - 2) == 'M') && (rq.sql.charAt(rq.sql.length() - 1) == 'l' || rq.sql.charAt(rq.sql.length() - 1) == 'L')) {
                        file = dir.resolve(rq.sql);
                        isAdd = false;
                    } else {
                        // The csvfileExtension property supplies that extension, and csv is used
                        // when it is unset or equal to a single dot. So report becomes report.csv
                        // by default.
                        String ext = this.config.properties.getProperty("csvfileExtension");
                        if (ext == null || ext.equalsIgnoreCase(".")) {
                            ext = "csv";
                        }
                        file = dir.child(rq.sql, ext);
                    }
                    // The target must lie inside the database directory, so names that resolve
                    // outside it are refused.
                    if (!dir.contains(file)) {
                        throw ErrorFactory.create("Failed to select into outfile " + rq.sql + " since it is an invalid file name.", 249856);
                    }
                    if (file.exists() && !file.isFile()) {
                        throw ErrorFactory.create("Failed to select into outfile " + file + " because there is a directory with the same name.", 245760);
                    }
                }
                // When trialLimit is positive and maxRows is above 4096, maxRows becomes the clock
                // value modulo 4096 divided by 12, a number from 0 to 341.
                if (st.maxRows > 4096L && this.getConfig().trialLimit > 0) {
                    st.maxRows = (int)(Clock.now() % 4096L / 12L);
                }
                // The result set is built first and written to the file when one was named. The
                // same result set is returned either way.
                BaseResultSet mr = ConnectionUtil.select(smt.forwardOnly, rq, timer, st, st.getMaxRows(), st.getFetchSize(), false, false, this.getConfig());
                if (file != null) {
                    if (isAdd) {
                        ConnectionUtil.exportCsv(mr, file, this.getFormatSettings(), this.getConfig());
                    } else {
                        ConnectionUtil.exportXml(mr, file, this.getFormatSettings(), this.getConfig());
                    }
                }
                return mr;
            }
            case 67: {
                if (this.getConfig().trialVersion) {
                    ++AbstractConnection.callCounts[this.config.driverType];
                    if (AbstractConnection.callCounts[this.config.driverType] > 499) {
                        throw DriverVersions.createError(this.getVersionIndex(), this.getServerName());
                    }
                }
                return new Integer(ConnectionUtil.update(smt.forwardOnly, (UpdatePlan)sm, timer, st, this.getConfig()));
            }
            case 68: {
                return new Integer(ConnectionUtil.delete(smt.forwardOnly, (DeletePlan)sm, timer, st, this.getConfig()));
            }
            case 75: {
                return new Integer(ConnectionUtil.assign((FirstColumnSupplier)sqt, smt, this.getConfig().context, this.config.encoding));
            }
            case 117: {
                this.releaseCachedStatements();
                this.commit();
                return new Integer(this.reindex(((ReindexCommand)sqt).table, ((ReindexCommand)sqt).indexes));
            }
            case 138: 
            case 139: {
                TransactionOptions et2;
                // Types 138 and 139 carry transaction options. A BEGIN also switches auto-commit
                // off first. An isolationLevel of -80298029 leaves isolation unchanged.
                if (sqt instanceof SetTransaction) {
                    et2 = ((SetTransaction)sqt).options;
                } else {
                    this.setAutoCommit(false);
                    et2 = ((BeginTransaction)sqt).options;
                }
                // Options are applied through the public setters, so a new isolation level commits
                // pending work as setTransactionIsolation does.
                if (et2 != null) {
                    if (et2.isolationLevel != -80298029) {
                        this.setTransactionIsolation(et2.isolationLevel);
                    }
                    if (et2.readOnly != null) {
                        this.setReadOnly(et2.readOnly);
                    }
                }
                return Sentinels.OK;
            }
            case 148: {
                this.commit();
                return Sentinels.OK;
            }
            case 149: {
                this.rollbackToSavepoint(((StringOption)sqt).text);
                return Sentinels.OK;
            }
            case 151: {
                this.createNamedSavepoint(((SimpleTypeRef)sqt).text);
                return Sentinels.OK;
            }
            case 152: {
                this.releaseSavepointNamed(((SqlErrorException)sqt).text);
                return Sentinels.OK;
            }
            case 153: {
                // Procedure calls run only through a StoredProcedureStatement, which performs the
                // invocation with kind.
                if (st instanceof StoredProcedureStatement) {
                    return ((StoredProcedureStatement)st).invokeProcedure((ArrayTypeRef)sqt, kind);
                }
                throw ErrorFactory.create("Stored procedure can be only used in CallableStatement", 270337);
            }
            case 158: {
                return new Integer(ConnectionUtil.declare((KeyedColumn)sqt, smt, this.getConfig().context, this.config.encoding));
            }
            case 159: {
                // A comment statement yields a one-row COMMENT result set for kinds 65 and 66.
                // Other kinds get null.
                if (kind != 65 && kind != 66) {
                    return null;
                }
                ObjectArrayList rs = new ObjectArrayList(1);
                rs.add(new Object[]{sqt.sqlText});
                ColumnInfo[] infos = new ColumnInfo[]{new ColumnInfo(null, 0, "COMMENT", 12, 1, Operators.displaySizeOf(sqt.sqlText, this.getConfig().context), 0, 0, this.config.encoding)};
                MemoryResultSet rs2 = new MemoryResultSet(infos, rs, this.config.encoding);
                rs2.setStatement(st);
                return rs2;
            }
            default: {
                // Any type without a branch is reported with the SQL text and error code 40960.
                throw ErrorFactory.create("Inner error: an unsupported sql type: " + sqt.type + " for " + smt.getSql(), 40960);
            }
        }
    }

    /**
     * Subclass hook for creating a table from parsed column and index definitions.
     */
    protected abstract int createTableFromColumns(boolean ifNotExists, StatementInfo table, ObjectArrayList columns, ObjectArrayList[] indexes) throws SQLException;

    protected abstract int createTableFromStream(boolean ifNotExists, StatementInfo table, InputStream input) throws SQLException;

    /**
     * Returns the ViewCatalog for catalog str, creating it on first use. Its definitions file is a
     * sibling of a file database, or a child of a directory database. On each call the file is
     * checked: if it is gone, the persistent definitions are cleared, and if it is newer than
     * sequence it is reread and each CREATE VIEW is indexed by its built table name. Temporary
     * views in stringMap survive both cases.
     */
    protected synchronized ViewCatalog getSchemaCache(String str) throws SQLException {
        // null and the empty catalog name share one cache entry.
        String key = str == null ? "" : str;
        ViewCatalog target = (ViewCatalog)this.schemaCache.get(key);
        if (target == null) {
            target = new ViewCatalog();
            this.schemaCache.put(key, target);
            VfsEntry file2 = this.resolveTableFile(str, this.getSchema());
            // The file location is fixed when the entry is created and is not recomputed on later
            // calls.
            if (file2.isFile()) {
                target.source = file2.sibling(file2.getBaseName(), AbstractConnection.viewFileName);
            } else {
                target.source = file2.child(AbstractConnection.hdbViewFileName, AbstractConnection.viewFileName);
            }
        }
        // A missing file empties rowStore and indexMap on every call, while sequence keeps its
        // last value.
        if (!target.source.exists()) {
            target.rowStore.clear();
            target.indexMap.clear();
        } else if (target.source.isFile() && target.sequence < target.source.getModifiedTime()) {
            target.sequence = target.source.getModifiedTime();
            target.rowStore.clear();
            target.indexMap.clear();
            String tproc = this.readFileText(target.source);
            if (tproc.length() > 0) {
                PendingUpdates tp = this.parseSql(tproc);
                int i2 = 0;
                while (i2 < tp.items.getSize()) {
                    SqlStatement sqt = (SqlStatement)tp.items.getElement(i2);
                    if (sqt instanceof CreateViewStatement) {
                        CreateViewStatement csrt = (CreateViewStatement)sqt;
                        String tn = AbstractConnection.buildTableName(this, csrt.owner);
                        // indexMap maps the view name to its slot in rowStore, so slots follow the
                        // order of CREATE VIEW statements in the file.
                        target.indexMap.put(tn, target.rowStore.getSize());
                        target.rowStore.add(csrt.sqlText);
                    }
                    ++i2;
                }
            }
        }
        return target;
    }

    /**
     * Parses every persistent and temporary view definition and appends rows by mode. Mode 71
     * gives 10-cell VIEW rows for definitions without parameters. Mode 61 gives 8-cell procedure
     * rows carrying the parameter count. Mode 63 returns the first matching ProcedureDescriber and
     * stops. Mode 62 asks each matching describer to append its column rows. Definitions that fail
     * to parse are skipped.
     */
    protected final void addCatalogRowsAll(int i2, ObjectArrayList obj, String catalog, String str, String tn, String co) throws SQLException {
        ViewCatalog dtv = this.getSchemaCache(catalog);
        if (dtv == null) {
            return;
        }
        ObjectArrayList buf = new ObjectArrayList(dtv.rowStore.getSize() + dtv.stringMap.count());
        buf.addAll(dtv.rowStore);
        buf.insertArray(buf.getSize(), dtv.stringMap.values(), 0, dtv.stringMap.count());
        int i3 = 0;
        while (i3 < buf.getSize()) {
            String sql = (String)buf.getElement(i3);
            try {
                PendingUpdates pp = this.parseSql(sql);
                // pp.count is the number of parameters, so only definitions without parameters are
                // listed as views.
                if (i2 == 71 && pp.count == 0) {
                    int j = 0;
                    while (j < pp.items.getSize()) {
                        SqlStatement sqt = (SqlStatement)pp.items.getElement(j);
                        if (sqt instanceof CreateViewStatement) {
                            String levelTN = ((CreateViewStatement)sqt).owner.getName();
                            if (AbstractConnection.matchesPattern(levelTN, tn)) {
                                Object[] a = new Object[10];
                                a[0] = catalog;
                                a[1] = str;
                                a[2] = levelTN;
                                a[3] = "VIEW";
                                a[4] = levelTN;
                                a[5] = null;
                                a[6] = null;
                                a[7] = null;
                                a[8] = null;
                                a[9] = null;
                                obj.add(a);
                            }
                        }
                        ++j;
                    }
                } else if (i2 == 61) {
                    // Every view matches here, with or without parameters. Cell 3 holds the
                    // parameter count and cell 6 the definition text.
                    int j = 0;
                    while (j < pp.items.getSize()) {
                        SqlStatement sqt = (SqlStatement)pp.items.getElement(j);
                        if (sqt instanceof CreateViewStatement) {
                            CreateViewStatement csrt = (CreateViewStatement)sqt;
                            String levelTN = csrt.owner.getName();
                            if (AbstractConnection.matchesPattern(levelTN, tn)) {
                                Object[] a = new Object[8];
                                a[0] = catalog;
                                a[1] = str;
                                a[2] = levelTN;
                                a[3] = new Short((short)pp.count);
                                a[4] = new Short((short)0);
                                a[5] = new Short((short)1);
                                a[6] = csrt.sqlText;
                                a[7] = new Short((short)2);
                                obj.add(a);
                            }
                        }
                        ++j;
                    }
                } else if (i2 == 63 || i2 == 62) {
                    // Modes 62 and 63 both build a ProcedureDescriber from the SELECT part of a
                    // matching definition.
                    int j = 0;
                    while (j < pp.items.getSize()) {
                        SqlStatement sqt = (SqlStatement)pp.items.getElement(j);
                        if (sqt instanceof CreateViewStatement) {
                            CreateViewStatement csrt = (CreateViewStatement)sqt;
                            if (AbstractConnection.matchesPattern(csrt.owner.getName(), tn)) {
                                String levelTN = csrt.owner.getName();
                                // The SELECT body is taken from the text after the view name,
                                // starting at the first SELECT, with the search done in upper
                                // case.
                                String levelStr = sql.substring(csrt.sqlText.indexOf(levelTN) + levelTN.length());
                                String selectStr = levelStr.substring(levelStr.toUpperCase().indexOf("SELECT"));
                                ProcedureDescriber rp = new ProcedureDescriber(selectStr, pp.count, true);
                                // Mode 63 adds the describer itself and returns at once, so only
                                // the first match is used.
                                if (i2 == 63) {
                                    obj.add(rp);
                                    return;
                                }
                                rp.describe(this, obj, catalog, null, levelTN, co);
                            }
                        }
                        ++j;
                    }
                }
            }
            catch (SQLException e) {
            }
            ++i3;
        }
    }

    /**
     * For view definitions without parameters that match tn, opens the view by name through
     * CachedTableOpener, appends its column rows in mode i2 and releases it in finally. Parse and
     * open failures are skipped.
     */
    protected void addColumnRowsForCurrent(int i2, ObjectArrayList obj, String catalog, String str, String tn, String co) throws SQLException {
        ViewCatalog dtv = this.getSchemaCache(catalog);
        if (dtv == null) {
            return;
        }
        ObjectArrayList buf = new ObjectArrayList(dtv.rowStore.getSize() + dtv.stringMap.count());
        buf.addAll(dtv.rowStore);
        buf.insertArray(buf.getSize(), dtv.stringMap.values(), 0, dtv.stringMap.count());
        int i3 = 0;
        while (i3 < buf.getSize()) {
            String sql = (String)buf.getElement(i3);
            try {
                PendingUpdates pp = this.parseSql(sql);
                if (pp.count == 0) {
                    int j = 0;
                    while (j < pp.items.getSize()) {
                        SqlStatement sqt = (SqlStatement)pp.items.getElement(j);
                        if (sqt instanceof CreateViewStatement) {
                            CreateViewStatement csrt = (CreateViewStatement)sqt;
                            if (AbstractConnection.matchesPattern(csrt.owner.getName(), tn)) {
                                ParamResultSet dtc2 = CachedTableOpener.openTableByName(this, csrt.owner, csrt.sqlText);
                                try {
                                    AbstractTable.addColumnInfo(i2, obj, dtc2, catalog, str, co);
                                }
                                finally {
                                    ConnectionUtil.releaseTable(dtc2, this.getConfig().delayedClose);
                                }
                            }
                        }
                        ++j;
                    }
                }
            }
            catch (SQLException e) {
            }
            ++i3;
        }
    }

    /**
     * Persistent views are appended to rowStore and written as a CRLF-terminated line at the end
     * of the definitions file. Replacing one rewrites the whole file from rowStore. Temporary
     * views are kept only in stringMap. An existing name needs OR REPLACE, otherwise an error is
     * raised.
     */
    protected int createView(CreateViewStatement csrt) throws SQLException {
        ViewCatalog dtv = this.getSchemaCache(this.getCatalog());
        String tn = AbstractConnection.buildTableName(this, csrt.owner);
        int k = dtv.indexMap.get(tn);
        if (k < 0) {
            // A temporary view whose name is free in rowStore but taken in stringMap also needs OR
            // REPLACE.
            if (csrt.temporary) {
                if ((String)dtv.stringMap.get(tn) != null && !csrt.orReplace) {
                    throw ErrorFactory.create("Failed to create view " + tn + " because there is a defined view.", 245760);
                }
                dtv.stringMap.put(tn, csrt.sqlText);
            } else {
                dtv.indexMap.put(tn, dtv.rowStore.getSize());
                dtv.rowStore.add(csrt.sqlText);
                // The line is encoded in the connection encoding and ends with bytes 13 and 10 (CR
                // LF), matching the separators readFileText joins with.
                SerialBuffer buf = new SerialBuffer(100);
                buf.write(StringCodec.encode(csrt.sqlText, this.config.encoding));
                buf.writeRawByte((byte)13);
                buf.writeRawByte((byte)10);
                PositionedStorage out = StorageFactory.openWithDefaultBuffer(dtv.source, 3, this.getPageSize(), this.getConfig());
                out.writeAt(out.getSize(), buf.ensureBuffer(buf.size()), 0, buf.size());
                out.close();
            }
        } else {
            // A name already in rowStore needs OR REPLACE whether the new view is temporary or
            // not.
            if (!csrt.orReplace) {
                throw ErrorFactory.create("Failed to create view " + tn + " because there is a defined view.", 245760);
            }
            if (csrt.temporary) {
                dtv.stringMap.put(tn, csrt.sqlText);
            } else {
                // The persistent slot is overwritten in place, so the view keeps its position in
                // the file.
                dtv.rowStore.set(k, csrt.sqlText);
                SerialBuffer buf = new SerialBuffer(100);
                int i2 = 0;
                while (i2 < dtv.rowStore.getSize()) {
                    String org3 = (String)dtv.rowStore.getElement(i2);
                    if (org3 != null) {
                        buf.write(StringCodec.encode(org3, this.config.encoding));
                        buf.writeRawByte((byte)13);
                        buf.writeRawByte((byte)10);
                    }
                    ++i2;
                }
                PositionedStorage out = StorageFactory.openWithDefaultBuffer(dtv.source, 3, this.getPageSize(), this.getConfig());
                // The file is truncated to the new content size before writing from offset 0, so a
                // shorter rewrite leaves no old bytes at the end.
                out.setLength(buf.size());
                out.writeAt(0L, buf.ensureBuffer(buf.size()), 0, buf.size());
                out.close();
            }
        }
        return 1;
    }

    /**
     * A persistent view's rowStore slot is set to null rather than removed, so the positions
     * stored for other views in indexMap stay valid. The file is then rewritten. A temporary view
     * is removed from stringMap only. A non-null csdt.value turns a missing view into a result of
     * 0.
     */
    protected int dropView(DropViewStatement csdt) throws SQLException {
        ViewCatalog dtv = this.getSchemaCache(this.getCatalog());
        String tn = AbstractConnection.buildTableName(this, csdt.owner);
        int k = dtv.indexMap.remove(tn);
        if (k < 0) {
            if ((String)dtv.stringMap.remove(tn) == null) {
                if (csdt.value != null) {
                    return 0;
                }
                throw ErrorFactory.create("Failed to drop view " + tn + " because it doesn't exist.", 212992);
            }
        } else {
            // Null slots are skipped when the file is rebuilt below.
            dtv.rowStore.set(k, null);
            SerialBuffer buf = new SerialBuffer(100);
            int i2 = 0;
            while (i2 < dtv.rowStore.getSize()) {
                String org3 = (String)dtv.rowStore.getElement(i2);
                if (org3 != null) {
                    buf.write(StringCodec.encode(org3, this.config.encoding));
                    buf.writeRawByte((byte)13);
                    buf.writeRawByte((byte)10);
                }
                ++i2;
            }
            // When no definition remains, the file is deleted instead of being left empty.
            if (buf.size() == 0) {
                dtv.source.delete();
            } else {
                PositionedStorage out = StorageFactory.openWithDefaultBuffer(dtv.source, 3, this.getPageSize(), this.getConfig());
                out.setLength(buf.size());
                out.writeAt(0L, buf.ensureBuffer(buf.size()), 0, buf.size());
                out.close();
            }
        }
        return 1;
    }

    /**
     * A persistent definition takes precedence over a temporary one of the same name. When neither
     * exists, stringMap decides the result.
     */
    protected String getViewSql(StatementInfo dti) throws SQLException {
        ViewCatalog dtv = this.getSchemaCache(this.getCatalog());
        String tn = AbstractConnection.buildTableName(this, dti);
        int k = dtv.indexMap.get(tn);
        if (k < 0) {
            return (String)dtv.stringMap.get(tn);
        }
        return (String)dtv.rowStore.getElement(k);
    }

    /**
     * Uses mode 63 of addCatalogRowsAll, which stops at the first matching view, and fails when no
     * view matches.
     */
    protected ProcedureDescriber describeProcedure(String str, String dvr, String dvt) throws SQLException {
        ObjectArrayList rs = new ObjectArrayList();
        this.addCatalogRowsAll(63, rs, str, dvr, dvt, null);
        if (rs.getSize() > 0) {
            return (ProcedureDescriber)rs.getElement(0);
        }
        throw ErrorFactory.create("Stored procedure " + dvt + " doesn't exist.", 212992);
    }

    /**
     * Procedures are the view definitions listed in mode 61, sorted by schema and name (cells 1
     * and 2).
     */
    protected ObjectArrayList getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
        String schema = AbstractConnection.normalizeSchemaName(schemaPattern);
        String sch = "dbo";
        ObjectArrayList obj = new ObjectArrayList();
        if (AbstractConnection.matchesPattern(sch, schema)) {
            this.listProcedureNames(obj, AbstractConnection.normalizeCatalogName(catalog), sch, AbstractConnection.stripQuotes(procedureNamePattern));
        }
        return AbstractConnection.sortRows(obj, new int[]{1, 2}, this.getEncoding());
    }

    protected void listProcedureNames(ObjectArrayList av, String str, String dvr, String tn) throws SQLException {
        this.addCatalogRowsAll(61, av, str, dvr, tn, null);
    }

    protected ObjectArrayList getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
        String schema = AbstractConnection.normalizeSchemaName(schemaPattern);
        String sch = "dbo";
        ObjectArrayList obj = new ObjectArrayList();
        if (AbstractConnection.matchesPattern(sch, schema)) {
            this.listProcedures(obj, AbstractConnection.normalizeCatalogName(catalog), sch, AbstractConnection.stripQuotes(procedureNamePattern), AbstractConnection.stripQuotes(columnNamePattern));
        }
        return AbstractConnection.sortRows(obj, new int[]{1, 2}, this.getEncoding());
    }

    /**
     * Removes matching outer single or double quotes repeatedly, so "'abc'" becomes abc. Strings
     * of two characters or fewer are returned unchanged, and so is null.
     */
    protected static final String stripQuotes(String str) {
        while (str != null && str.length() > 2 && (str.charAt(0) == '\'' && str.charAt(str.length() - 1) == '\'' || str.charAt(0) == '"' && str.charAt(str.length() - 1) == '"')) {
            str = str.substring(1, str.length() - 1);
        }
        return str;
    }

    /**
     * Strips quotes like stripQuotes. A default schema name, or a lone double quote, becomes dbo.
     */
    protected static final String normalizeSchemaName(String str) {
        while (str != null && str.length() > 2 && (str.charAt(0) == '\'' && str.charAt(str.length() - 1) == '\'' || str.charAt(0) == '"' && str.charAt(str.length() - 1) == '"')) {
            str = str.substring(1, str.length() - 1);
        }
        // A lone double quote survives stripping because of the length check, so it is tested for
        // explicitly.
        if (!StatementInfo.isDefaultSchema(str) && !"\"".equals(str)) {
            return str;
        }
        return "dbo";
    }

    /**
     * Strips quotes like stripQuotes. A default catalog name, or a lone double quote, becomes
     * _CURRENT_.
     */
    protected static final String normalizeCatalogName(String str) {
        while (str != null && str.length() > 2 && (str.charAt(0) == '\'' && str.charAt(str.length() - 1) == '\'' || str.charAt(0) == '"' && str.charAt(str.length() - 1) == '"')) {
            str = str.substring(1, str.length() - 1);
        }
        if (!StatementInfo.isDefaultCatalog(str) && !"\"".equals(str)) {
            return str;
        }
        return "_CURRENT_";
    }

    protected void listProcedures(ObjectArrayList av, String str, String dvr, String tn, String co) throws SQLException {
        this.addCatalogRowsAll(62, av, str, dvr, tn, co);
    }

    /**
     * Subclass hook behind statement type 17. dispatchExecute wraps its result in a Long.
     */
    protected abstract long countRows(boolean ifExists, StatementInfo table) throws SQLException;

    protected abstract long countLongRows(boolean ifExists, StatementInfo table) throws SQLException;

    /**
     * Subclass hook behind statement type 5, called after the statement cache has been released
     * and the connection committed.
     */
    protected abstract int createIndex(boolean ifNotExists, StatementInfo table, String indexName, boolean unique, com.valsalia.sql.ColumnInfo[] columns) throws SQLException;

    protected abstract int executeTableStatement(boolean option, StatementInfo table, String text, ObjectArrayList items) throws SQLException;

    protected abstract int reindex(StatementInfo table, ObjectArrayList indexes) throws SQLException;

    /**
     * Only names with a compressed-file suffix are accepted, checked on the raw name before quotes
     * are stripped. The target must resolve inside the database root or be an ArchiveEntry. A
     * missing target returns 0 when bl is set.
     */
    protected int dropDatabase(boolean bl, String dr) throws SQLException {
        if (!VfsEntry.hasCompressedSuffix(dr)) {
            throw ErrorFactory.create("Refuse to drop database " + dr + " since it has not compressed file suffix.", 249856);
        }
        String name = AbstractConnection.stripQuotes(dr);
        if (name != null && name.length() > 0) {
            VfsEntry file = this.getConfig().fileSystem.resolve(name);
            // Names resolving outside the root, and empty names, fall through to the invalid-name
            // error below.
            if (this.getConfig().fileSystem.contains(file) || file instanceof ArchiveEntry) {
                if (!file.exists()) {
                    if (bl) {
                        return 0;
                    }
                    throw ErrorFactory.create("Failed to drop database " + file + " because it doesn't exist.", 249856);
                }
                if (!file.isContainer()) {
                    throw ErrorFactory.create("Failed to drop database " + file + " because it is a directory, not a file.", 249856);
                }
                file.delete();
                return 1;
            }
        }
        throw ErrorFactory.create("Failed to drop database " + name + " since it is an invalid database name.", 249856);
    }

    /**
     * Default implementation that creates nothing and reports a count of 0, as dropSchema and
     * dropCatalog do too.
     */
    protected int createSchema(boolean bl, String str) throws SQLException {
        return 0;
    }

    protected int dropSchema(boolean bl, String str) throws SQLException {
        return 0;
    }

    protected int dropCatalog(boolean bl, String str) throws SQLException {
        return 0;
    }

    /**
     * Writes the stream as a new database file, creating parent directories first. The suffix,
     * location and existence checks match dropDatabase. Any failure while writing, including the
     * directory error thrown inside the try, is replaced by a generic failure with code 249856.
     */
    protected int createDatabase(boolean bl, String dr, InputStream is) throws SQLException {
        if (!VfsEntry.hasCompressedSuffix(dr)) {
            throw ErrorFactory.create("Refuse to create database " + dr + " since it has not compressed file suffix.", 249856);
        }
        String name = AbstractConnection.stripQuotes(dr);
        if (name != null && name.length() > 0) {
            VfsEntry file = this.getConfig().fileSystem.resolve(name);
            if (this.getConfig().fileSystem.contains(file) || file instanceof ArchiveEntry) {
                if (file.exists()) {
                    if (bl) {
                        return 0;
                    }
                    throw ErrorFactory.create("Failed to create database " + name + " since it exists.", 249856);
                }
                if (is == null) {
                    throw ErrorFactory.create("Can not create database " + name + " for null inputstream.", 393216);
                }
                // Storage is closed in finally, so a failed write still releases the file.
                try {
                    VfsEntry par = file.getParent();
                    if (!par.exists() && !par.mkdirs()) {
                        throw ErrorFactory.create("Failed to create directory " + par, 393216);
                    }
                    PositionedStorage out = StorageFactory.openWithDefaultBuffer(file, 1, this.getPageSize(), this.getConfig());
                    try {
                        out.writeStream(0L, is);
                    }
                    finally {
                        out.close();
                    }
                    return 1;
                }
                catch (Exception e) {
                    throw ErrorFactory.create("Failed to create database " + name + ".", 249856);
                }
            }
        }
        throw ErrorFactory.create("Failed to create database " + name + " since it is an invalid database name.", 249856);
    }

    /**
     * Creates a directory under the root. _CURRENT_, empty and null names are invalid, and an
     * existing target returns 0 when bl is set.
     */
    protected int createCatalog(boolean bl, String str) throws SQLException {
        String c2 = AbstractConnection.stripQuotes(str);
        if (c2 != null && c2.length() > 0 && !c2.equalsIgnoreCase("_CURRENT_")) {
            VfsEntry file = this.getConfig().fileSystem.resolve(c2);
            if (this.getConfig().fileSystem.contains(file)) {
                if (file.exists()) {
                    if (bl) {
                        return 0;
                    }
                    throw ErrorFactory.create("Failed to create catalog " + c2 + " since it exists.", 249856);
                }
                if (file.mkdirs()) {
                    return 1;
                }
                throw ErrorFactory.create("Failed to create catalog " + c2 + ".", 249856);
            }
        }
        throw ErrorFactory.create("Failed to create catalog " + c2 + " since it is an invalid catalog name.", 249856);
    }

    /**
     * Reads the file line by line in the connection encoding, drops empty lines and joins the rest
     * with CR LF. An empty file gives an empty result without opening storage.
     */
    protected String readFileText(VfsEntry file) throws SQLException {
        int size = (int)file.length();
        if (size > 0) {
            PositionedStorage out = StorageFactory.openWithDefaultBuffer(file, 6, this.getPageSize(), this.getConfig());
            StringBuffer cs = new StringBuffer(size);
            int base = 0;
            SerialBuffer bb = new SerialBuffer(100);
            byte[] moreBuffer = new byte[512];
            int n;
            // readLine returns the number of bytes consumed from base, and 0 ends the loop. bb is
            // reset after each line so lines do not accumulate.
            while ((n = out.readLine(base, bb, moreBuffer)) > 0) {
                base += n;
                String line = bb.decodeString(this.getConfig().encoding);
                bb.reset();
                if (line == null || line.length() == 0) continue;
                cs.append(line);
                cs.append('\r');
                cs.append('\n');
            }
            out.close();
            return cs.toString();
        }
        return "";
    }

    /**
     * With bl set and a dot after the first character of the name, the built name is tried as a
     * direct path first. Otherwise, or when that path is not accessible, childNamedOrSelf chooses
     * by extension.
     */
    protected static final VfsEntry resolveTable(AbstractConnection conn, VfsEntry file, StatementInfo src, String[] ext, boolean bl) throws SQLException {
        String tn = AbstractConnection.buildTableName(conn, src);
        if (bl && src.getName().indexOf(46) > 0) {
            VfsEntry direct = file.resolve(tn);
            if (direct.isAccessible()) {
                return direct;
            }
        }
        return AbstractConnection.childNamedOrSelf(file, tn, ext);
    }

    /**
     * Joins catalog, schema and name with '/', then prefixes the connection catalog when the
     * result has no path prefix. For example, name t with no catalog or schema, under connection
     * catalog c, gives c/t.
     */
    private static final String buildTableName(AbstractConnection conn, StatementInfo src) throws SQLException {
        StringBuffer buf = new StringBuffer(64);
        if (src.getCatalog() != null) {
            buf.append(src.getCatalog());
            buf.append('/');
        }
        if (src.getSchema() != null) {
            buf.append(src.getSchema());
            buf.append('/');
        }
        buf.append(src.getName());
        String tn = buf.toString();
        // prefixLength returning -1 marks a relative name. Names that already start with a prefix
        // are kept as they are.
        if (conn.getCatalog() != null && VfsEntry.prefixLength(tn) == -1) {
            buf.insert(0, '/');
            buf.insert(0, conn.getCatalog());
            tn = buf.toString();
        }
        return tn;
    }

    /**
     * Caches resolved table files by built name. An entry is reused only while the file still
     * exists, and a stale or missing entry is resolved again through openTableFileFresh.
     */
    protected VfsEntry openTableFile(StatementInfo src) throws SQLException {
        String tn = AbstractConnection.buildTableName(this, src);
        VfsEntry file;
        synchronized (this.tableCache) {
            VfsEntry cached = (VfsEntry)this.tableCache.get(tn);
            if (cached == null || !cached.exists()) {
                cached = this.openTableFileFresh(src);
                // When the cache holds more than 300 entries, it is emptied completely rather than
                // trimmed, and the new entry is then added.
                if (this.tableCache.count() > 300) {
                    this.tableCache.clear();
                }
                this.tableCache.put(tn, cached);
            }
            file = cached;
        }
        return file;
    }

    protected abstract VfsEntry openTableFileFresh(StatementInfo src) throws SQLException;

    /**
     * Accepts only 1 and 2 (ResultSet.HOLD_CURSORS_OVER_COMMIT and CLOSE_CURSORS_AT_COMMIT). The
     * value is stored in the session and becomes the default for statements created later.
     */
    @Override
    public void setHoldability(int holdability) throws SQLException {
        if (holdability != 1 && holdability != 2) {
            throw ErrorFactory.create("Connection.setHoldability(int holdability) only accept ResultSet.HOLD_CURSORS_OVER_COMMIT", 139299);
        }
        this.session.holdability = holdability;
    }

    @Override
    public int getHoldability() throws SQLException {
        return this.session.holdability;
    }

    /**
     * Creates an unnamed savepoint in the session and returns a Savepoint carrying its id and
     * name.
     */
    @Override
    public Savepoint setSavepoint() throws SQLException {
        synchronized (this) {
            SavepointInfo sp = this.createSavepoint();
            return new HxttSavepoint(sp.getId(), sp.getName());
        }
    }

    @Override
    public Savepoint setSavepoint(String name) throws SQLException {
        synchronized (this) {
            SavepointInfo sp = this.createNamedSavepoint(name);
            return new HxttSavepoint(sp.getId(), sp.getName());
        }
    }

    /**
     * Rolls back to the savepoint identified by sp.getSavepointName(). Null sp and auto-commit
     * mode are refused, and session errors are rethrown after the lock is released.
     */
    @Override
    public void rollback(Savepoint sp) throws SQLException {
        if (sp == null) {
            throw ErrorFactory.create("savepoint is null", 139299);
        }
        SQLException ex = null;
        synchronized (this) {
            this.ensureOpen();
            if (this.session.autoCommit) {
                throw ErrorFactory.create("connection is autocommit", 139299);
            }
            try {
                this.session.rollbackTo(sp.getSavepointName());
            }
            catch (SQLException e) {
                ex = e;
            }
        }
        if (ex != null) {
            throw ex;
        }
    }

    @Override
    public void releaseSavepoint(Savepoint sp) throws SQLException {
        // Same checks as rollback(Savepoint), then releases the savepoint by its name in the
        // session.
        if (sp == null) {
            throw ErrorFactory.create("savepoint is null", 139299);
        }
        SQLException ex = null;
        synchronized (this) {
            this.ensureOpen();
            if (this.session.autoCommit) {
                throw ErrorFactory.create("connection is autocommit", 139299);
            }
            try {
                this.session.releaseSavepoint(sp.getSavepointName());
            }
            catch (SQLException e) {
                ex = e;
            }
        }
        if (ex != null) {
            throw ex;
        }
    }

    /**
     * 1 is Statement.RETURN_GENERATED_KEYS. It becomes Boolean.TRUE, and any other value becomes
     * null.
     */
    @Override
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        return this.newPreparedStatement(sql, 1003, 1007, this.session.holdability, autoGeneratedKeys == 1 ? Boolean.TRUE : null);
    }

    /**
     * The column indexes are passed through as the generated-keys request, while the other
     * settings take the defaults.
     */
    @Override
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        return this.newPreparedStatement(sql, 1003, 1007, this.session.holdability, columnIndexes);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        return this.newPreparedStatement(sql, 1003, 1007, this.session.holdability, columnNames);
    }

    /**
     * Accepts the three JDBC result set types 1003 to 1005 and rejects any other value.
     */
    private static int checkResultSetType(int i2) throws SQLException {
        switch (i2) {
            case 1003: 
            case 1004: 
            case 1005: {
                return i2;
            }
        }
        throw ErrorFactory.create("Invalid resultSet type: " + i2, 139299);
    }

    /**
     * Accepts CONCUR_READ_ONLY (1007) and CONCUR_UPDATABLE (1008).
     */
    private static int checkResultSetConcurrency(int i2) throws SQLException {
        switch (i2) {
            case 1007: 
            case 1008: {
                return i2;
            }
        }
        throw ErrorFactory.create("Invalid resultSet concurrency: " + i2, 139299);
    }

    /**
     * Passing null as fileName means a path naming a single file is rejected. Only directory-like
     * roots pass.
     */
    public static void prepareConfig(StorageConfig cfg) throws SQLException {
        AbstractConnection.resolveDatabaseFile(cfg, null);
    }

    /**
     * Sets cfg.fileSystem from cfg.path. An empty path gives a DiskFile with no path.
     */
    public static void resolveDatabaseFile(StorageConfig cfg, Object fileName) throws SQLException {
        // A file path is accepted only with a fileName argument. A String[] lists the allowed
        // extensions and keeps the file as the root. Any other Object[] receives the file's
        // extension in slot 0, and the root becomes the file's parent.
        String path = cfg.path;
        if (path != null && path.length() > 0) {
            VfsEntry file = StorageFactory.openPath(path, cfg);
            if (!file.isDirectoryLike()) {
                if (file.isFile()) {
                    if (fileName == null) {
                        throw ErrorFactory.create(path + " isn't a database directory path!", 188416);
                    }
                    // A file without an extension, or with one not in the list, is rejected.
                    if (fileName instanceof String[]) {
                        if (file.getExtension() == null || ArrayUtil.indexOf((String[])fileName, file.getExtension()) < 0) {
                            throw ErrorFactory.create(path + " isn't a database file with correct suffix!", 188416);
                        }
                    } else {
                        ((Object[])fileName)[0] = file.getExtension();
                        file = file.getParent();
                    }
                } else if (file.isLocal() && !file.isDirectoryLike()) {
                    // A local path that is neither directory nor file raises the not-found error.
                    // A non-local one is kept as the root and checked later.
                    throw ErrorFactory.create(path + " doesn't exist or can't be accessed. If you're using mapped drives to access database files, you may need to check the security permissions.", 188416);
                }
            }
            cfg.fileSystem = file;
        } else {
            cfg.fileSystem = new DiskFile(null, cfg);
        }
    }

    /**
     * Empty, null or % patterns match everything. Otherwise ColumnSet.like compares both sides
     * lowercased, so Orders matches or%. str must not be null in that case.
     */
    protected static boolean matchesPattern(String str, String str2) {
        if (str2 == null || str2.length() == 0) {
            return true;
        }
        if (str2.length() == 1 && str2.charAt(0) == '%') {
            return true;
        }
        return ColumnSet.like(str.toLowerCase(), str2.toLowerCase(), null);
    }

    /**
     * Access to the parser is serialized on the parser object. A parse error with code 172032 is
     * rethrown with the SQL text and the original as cause. Other SQLExceptions pass through
     * unchanged. A RuntimeException-style Exception is replaced without its cause, while an Error
     * is kept as the cause.
     */
    protected PendingUpdates parseSql(String str) throws SQLException {
        try {
            PendingUpdates pp;
            synchronized (this.parser) {
                this.parser.setSqlText(str);
                pp = (PendingUpdates)this.parser.parse().value;
            }
            return pp;
        }
        catch (SQLException se) {
            // 172032 is the only code that gets the text-bearing wrapper. Every other SQLException
            // keeps its own code.
            if (se.getErrorCode() == 172032) {
                throw ErrorFactory.createWithCause("Can't parse " + str + "!", se, 270337);
            }
            throw se;
        }
        catch (Exception e) {
            throw ErrorFactory.create("Can't parse " + str + "!", 270337);
        }
        catch (Error e) {
            throw ErrorFactory.createWithCause("Can't parse " + str + "!", e, 270337);
        }
    }

    /**
     * Validity only means ensureOpen succeeds. No storage is touched and timeout has no effect.
     */
    @Override
    public boolean isValid(int timeout) throws SQLException {
        try {
            this.ensureOpen();
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Lists the two fixed functions DATABASE and USER, filtered by name pattern and ordered by
     * catalog, schema, name and specific name (cells 0, 1, 2, 5).
     */
    protected ObjectArrayList getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
        String schema = AbstractConnection.normalizeSchemaName(schemaPattern);
        String cat = AbstractConnection.normalizeCatalogName(catalog);
        String levelTN = AbstractConnection.stripQuotes(functionNamePattern);
        int[] nArray = new int[]{0, 1, 2, 5};
        return AbstractConnection.sortRows(AbstractConnection.buildFunctionRows(this, cat, schema, levelTN, this.getEncoding()), nArray, this.getEncoding());
    }

    /**
     * Each row has six cells: catalog, a null schema, the name, a remark, function type 1
     * (DatabaseMetaData.functionNoTable) and the name again as specific name.
     */
    private static final ObjectArrayList buildFunctionRows(AbstractConnection conn, String catalog, String schema, String functionNamePattern, String encoding) throws SQLException {
        ObjectArrayList rows = new ObjectArrayList(40);
        Object functionSchema = null;
        String databaseFunction = "DATABASE";
        if (AbstractConnection.matchesPattern(databaseFunction, functionNamePattern)) {
            Object[] row = new Object[6];
            row[0] = catalog;
            row[1] = functionSchema;
            row[2] = databaseFunction;
            row[3] = "the name of the database of this connection";
            // Both functions use the same type code, and only the name and remark differ.
            row[4] = new Short((short)1);
            row[5] = row[2];
            rows.add(row);
        }
        String userFunction = "USER";
        if (AbstractConnection.matchesPattern(userFunction, functionNamePattern)) {
            Object[] row = new Object[6];
            row[0] = catalog;
            row[1] = functionSchema;
            row[2] = userFunction;
            row[3] = "the user name of this connection";
            row[4] = new Short((short)1);
            row[5] = row[2];
            rows.add(row);
        }
        return rows;
    }

    protected ObjectArrayList getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
        String schema = AbstractConnection.normalizeSchemaName(schemaPattern);
        String cat = AbstractConnection.normalizeCatalogName(catalog);
        String levelTN = AbstractConnection.stripQuotes(functionNamePattern);
        String levelCN = AbstractConnection.stripQuotes(columnNamePattern);
        int[] nArray = new int[]{0, 1, 2, 16};
        return AbstractConnection.sortRows(AbstractConnection.buildFunctionColumnRows(this, cat, schema, levelTN, levelCN), nArray, this.getEncoding());
    }

    /**
     * One 17-cell getFunctionColumns row per matching function. It describes its return value:
     * column type 4 (functionReturn), VARCHAR of length 128, nullable 1, and the name again in
     * cell 16.
     */
    private static final ObjectArrayList buildFunctionColumnRows(AbstractConnection conn, String catalog, String schema, String functionNamePattern, String columnNamePattern) throws SQLException {
        ObjectArrayList rows = new ObjectArrayList(40);
        Object functionSchema = null;
        String databaseFunction = "DATABASE";
        if (AbstractConnection.matchesPattern(databaseFunction, functionNamePattern)) {
            Object[] row = new Object[17];
            row[0] = catalog;
            row[1] = functionSchema;
            row[2] = databaseFunction;
            row[3] = "?";
            // 4 is DatabaseMetaData.functionReturn, and 12 below is java.sql.Types.VARCHAR.
            row[4] = new Short((short)4);
            row[5] = new Integer(12);
            row[6] = "VARCHAR";
            row[7] = new Integer(12);
            row[8] = new Integer(128);
            row[9] = null;
            row[10] = null;
            row[11] = new Short((short)1);
            row[12] = "the name of the database of this connection";
            row[13] = new Integer(128);
            row[14] = Sentinels.DEFAULT_VALUE;
            row[15] = "YES";
            row[16] = row[2];
            rows.add(row);
        }
        String userFunction = "USER";
        if (AbstractConnection.matchesPattern(userFunction, functionNamePattern)) {
            Object[] row = new Object[17];
            row[0] = catalog;
            row[1] = functionSchema;
            row[2] = userFunction;
            row[3] = "?";
            row[4] = new Short((short)4);
            row[5] = new Integer(12);
            row[6] = "VARCHAR";
            row[7] = new Integer(12);
            row[8] = new Integer(128);
            row[9] = null;
            row[10] = null;
            row[11] = new Short((short)1);
            row[12] = "the user name of this connection";
            row[13] = new Integer(128);
            row[14] = Sentinels.DEFAULT_VALUE;
            row[15] = "YES";
            row[16] = row[2];
            rows.add(row);
        }
        return rows;
    }

    /**
     * Produces rows only when a table-name filter exists and the schema matches dbo. Each row
     * holds the catalog, the entry name and two cells from describeEntry(1, entry), then rows are
     * sorted by catalog and name.
     */
    protected ObjectArrayList getDatabaseEntries(String catalog, String str, String tn) throws SQLException {
        String schema = AbstractConnection.normalizeSchemaName(str);
        String sch = "dbo";
        ObjectArrayList rows = new ObjectArrayList();
        if (this.getTableNameFilter() != null && AbstractConnection.matchesPattern(sch, schema)) {
            String cat = AbstractConnection.normalizeCatalogName(catalog);
            ObjectArrayList objs = new ObjectArrayList();
            ObjectArrayList names = new ObjectArrayList();
            this.collectTables(objs, names, cat, sch);
            for (int i2 = 0; i2 < objs.getSize(); ++i2) {
                Object[] row = new Object[5];
                row[0] = cat;
                row[1] = names.getElement(i2);
                // describeEntry is a subclass hook whose result must have at least two cells.
                String[] desc = this.describeEntry(1, objs.getElement(i2));
                row[2] = desc[0];
                row[3] = desc[1];
                rows.add(row);
            }
        }
        return AbstractConnection.sortRows(rows, new int[]{0, 1}, this.getEncoding());
    }

    /**
     * A plain catalog name is resolved directly and becomes the path prefix, and the walk then
     * looks for _CURRENT_ under it. That requires a name other than _CURRENT_, no % or _
     * (characters 37 and 95) and no table-name filter. Otherwise the walk starts at the root with
     * the catalog as the requested name.
     */
    protected void collectTables(ObjectArrayList objs, ObjectArrayList names, String catalog, String schemaName) throws SQLException {
        VfsEntry file;
        String prefix;
        // The wildcard characters % and _ keep a catalog pattern from being resolved as a literal
        // path.
        if (catalog != null && !catalog.equalsIgnoreCase("_CURRENT_") && this.getTableNameFilter() == null && catalog.indexOf(37) < 0 && catalog.indexOf(95) < 0) {
            file = this.resolveTableFile(catalog, schemaName);
            prefix = catalog;
            catalog = "_CURRENT_";
        } else {
            file = this.resolveTableFile(null, schemaName);
            prefix = null;
        }
        // A root that does not exist contributes nothing, leaving objs and names unchanged.
        if (file.exists()) {
            AbstractConnection.collectMatchingTables(this, objs, names, prefix, file, catalog);
        }
    }

    protected String[] describeEntry(int kind, Object entry) throws SQLException {
        return null;
    }

    /**
     * Only stored. openTable reads it for unqualified references to the information schemas.
     */
    @Override
    public void setSchema(String schema) throws SQLException {
        this.schema = schema;
    }

    @Override
    public String getSchema() throws SQLException {
        return this.schema;
    }

    /**
     * Network timeouts are not supported and always raise SQLFeatureNotSupportedException with
     * code 40960.
     */
    @Override
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        throw new SQLFeatureNotSupportedException("HXTT driver does not support this method.", ErrorFactory.getSqlState(40960), 40960);
    }

    @Override
    public int getNetworkTimeout() throws SQLException {
        throw new SQLFeatureNotSupportedException("HXTT driver does not support this method.", ErrorFactory.getSqlState(40960), 40960);
    }

    /**
     * Closes synchronously on the calling thread. The executor is not used.
     */
    @Override
    public void abort(Executor executor) throws SQLException {
        this.close();
    }

    /**
     * One _rowid_ pseudo-column row per table from getTables, with DATA_TYPE 4
     * (java.sql.Types.INTEGER), size 4, 0 decimal digits, radix 10, octet length 254 and
     * IS_NULLABLE YES.
     */
    protected ObjectArrayList getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        String schema = AbstractConnection.normalizeSchemaName(schemaPattern);
        ObjectArrayList tables = this.getTables(AbstractConnection.normalizeCatalogName(catalog), schema, AbstractConnection.stripQuotes(tableNamePattern), null);
        ObjectArrayList rs = new ObjectArrayList();
        int i2 = 0;
        while (i2 < tables.getSize()) {
            Object[] row = (Object[])tables.getElement(i2);
            Object[] row2 = new Object[12];
            row2[0] = row[0];
            row2[1] = row[1];
            row2[2] = row[2];
            row2[3] = "_rowid_";
            // Cell 8, COLUMN_USAGE, is left null.
            row2[4] = ObjectUtil.valueOf(4);
            row2[5] = ObjectUtil.valueOf(4);
            row2[6] = ObjectUtil.valueOf(0);
            row2[7] = ObjectUtil.valueOf(10);
            row2[9] = "pseudo column";
            row2[10] = ObjectUtil.valueOf(254);
            row2[11] = "YES";
            rs.add(row2);
            ++i2;
        }
        return AbstractConnection.sortRows(rs, new int[]{0, 1, 2, 3}, this.getEncoding());
    }

    public static int getDefaultHoldability() {
        return 3;
    }

    /**
     * Maps 3, 4 and 6 to 4 (java.sql.Types.INTEGER), and every other value, including 1, to 12
     * (VARCHAR).
     */
    public static int mapToSqlType(int type) {
        switch (type) {
            case 1: {
                return 12;
            }
            case 3: 
            case 4: 
            case 6: {
                return 4;
            }
        }
        return 12;
    }

    /**
     * Releases resources through releaseResources, without marking the connection closed.
     */
    public void shutdown() throws SQLException {
        this.releaseResources();
    }

    /**
     * Rolls back the session and closes every statement in items, like close, but leaves the
     * closed flag, metaData, session cursors and owner notification untouched. A closed connection
     * returns at once.
     */
    public void releaseResources() throws SQLException {
        synchronized (this) {
            if (this.closed) {
                return;
            }
            this.releaseCachedStatements();
            SQLException ex = null;
            try {
                this.session.rollback();
            }
            catch (SQLException e) {
                ex = e;
            }
            // The statement loop removes and closes entries in the same way close does,
            // recomputing the index from the list size after each step.
            try {
                synchronized (this.items) {
                    int i2 = this.items.getSize() - 1;
                    while (i2 >= 0) {
                        Statement smt;
                        if (this.config.strongStatementRefs) {
                            smt = (Statement)this.items.getElement(i2);
                        } else {
                            WeakReference wr = (WeakReference)this.items.getElement(i2);
                            smt = (Statement)wr.get();
                        }
                        this.items.deleteIndex(i2);
                        if (smt != null) {
                            try {
                                smt.close();
                            }
                            catch (SQLException e) {
                                e.setNextException(ex);
                                ex = e;
                            }
                        }
                        i2 = this.items.getSize() - 1;
                    }
                }
            }
            finally {
                this.clearWarnings();
            }
        }
    }

    /**
     * Entry point for remote calls. fid selects a Connection operation, and p supplies serialized
     * arguments, usually one Object[] or primitive array. SQLExceptions from the operations
     * propagate. A NullPointerException is returned as an error object, and so is an unknown fid.
     */
    public Object invokeFunction(int fid, SerialBuffer p) throws SQLException {
        try {
            switch (fid) {
                case 1025: {
                    return this.getWarnings();
                }
                case 1026: {
                    this.clearWarnings();
                    return null;
                }
                case 1027: {
                    this.close();
                    return null;
                }
                case 1028: {
                    return this.isClosed() ? Boolean.TRUE : Boolean.FALSE;
                }
                case 8193: {
                    // The int[] holds type, concurrency and holdability, in the order
                    // createStatement expects.
                    int[] ints = (int[])p.readObject();
                    return this.createStatement(ints[0], ints[1], ints[2]);
                }
                case 8194: {
                    Object[] ps = (Object[])p.readObject();
                    String sql = (String)ps[0];
                    int[] ints = (int[])ps[1];
                    return this.newPreparedStatement(sql, ints[0], ints[1], ints[2], ps[2]);
                }
                case 8195: {
                    this.setAutoCommit(((boolean[])p.readObject())[0]);
                    return null;
                }
                case 8196: {
                    this.setCatalog((String)p.readObject());
                    return null;
                }
                case 8197: {
                    this.setHoldability(((int[])p.readObject())[0]);
                    return null;
                }
                case 8198: {
                    this.setReadOnly(((boolean[])p.readObject())[0]);
                    return null;
                }
                case 8199: {
                    this.setTransactionIsolation(((int[])p.readObject())[0]);
                    return null;
                }
                case 8200: {
                    return this.getServerName();
                }
                case 8201: {
                    return this.getDriverDescription();
                }
                case 8208: {
                    Object[] ps = (Object[])p.readObject();
                    return this.getTables((String)ps[0], (String)ps[1], (String)ps[2], (String[])ps[3]);
                }
                case 8209: {
                    Object[] ps = (Object[])p.readObject();
                    return this.getColumns((String)ps[0], (String)ps[1], (String)ps[2], (String)ps[3]);
                }
                case 8210: {
                    Object[] ps = (Object[])p.readObject();
                    return this.getPrimaryKeys((String)ps[0], (String)ps[1], (String)ps[2], (String)ps[3]);
                }
                case 8211: {
                    Object[] ps = (Object[])p.readObject();
                    return this.getSchemas((String)ps[0], (String)ps[1]);
                }
                case 8212: {
                    return this.getCatalogs();
                }
                case 8213: {
                    return this.getTableTypes();
                }
                case 8214: {
                    return this.getTypeInfo();
                }
                case 8215: {
                    Object[] ps = (Object[])p.readObject();
                    boolean[] flags = (boolean[])ps[3];
                    return this.getIndexInfo((String)ps[0], (String)ps[1], (String)ps[2], flags[0], flags[1]);
                }
                case 8216: {
                    Object[] ps = (Object[])p.readObject();
                    return this.getUDTs((String)ps[0], (String)ps[1], (String)ps[2]);
                }
                case 8217: {
                    Object[] ps = (Object[])p.readObject();
                    return this.getRowIdentifiers((String)ps[0], (String)ps[1], (String)ps[2], ((int[])ps[3])[0], ((boolean[])ps[4])[0]);
                }
                case 8224: {
                    Object[] ps = (Object[])p.readObject();
                    return this.getBestRowIdentifier((String)ps[0], (String)ps[1], (String)ps[2]);
                }
                case 8225: {
                    Object[] ps = (Object[])p.readObject();
                    return this.getTableIndexes((String)ps[0], (String)ps[1], (String)ps[2]);
                }
                case 8226: {
                    Object[] ps = (Object[])p.readObject();
                    return this.getVersionColumns((String)ps[0], (String)ps[1], (String)ps[2]);
                }
                case 8227: {
                    Object[] ps = (Object[])p.readObject();
                    return this.getImportedKeys((String)ps[0], (String)ps[1], (String)ps[2]);
                }
                case 8228: {
                    Object[] ps = (Object[])p.readObject();
                    // The exported-keys call reads argument cells 0 to 2 and 4 to 6. Cell 3 is not
                    // passed on.
                    return this.getExportedKeys((String)ps[0], (String)ps[1], (String)ps[2], (String)ps[4], (String)ps[5], (String)ps[6]);
                }
                case 8229: {
                    Object[] ps = (Object[])p.readObject();
                    return this.getCrossReference((String)ps[0], (String)ps[1], (String)ps[2], (int[])ps[3]);
                }
                case 8230: {
                    Object[] ps = (Object[])p.readObject();
                    return this.getProcedures((String)ps[0], (String)ps[1], (String)ps[2]);
                }
                case 8231: {
                    Object[] ps = (Object[])p.readObject();
                    return this.getProcedureColumns((String)ps[0], (String)ps[1], (String)ps[2], (String)ps[3]);
                }
                case 8232: {
                    Object[] ps = (Object[])p.readObject();
                    return this.getFunctions((String)ps[0], (String)ps[1], (String)ps[2]);
                }
                case 8233: {
                    Object[] ps = (Object[])p.readObject();
                    return this.getFunctionColumns((String)ps[0], (String)ps[1], (String)ps[2], (String)ps[3]);
                }
                case 8256: {
                    SavepointInfo sp = this.createSavepoint();
                    return new Object[]{new int[]{sp.getId()}, sp.getName()};
                }
                case 8257: {
                    SavepointInfo sp = this.createNamedSavepoint((String)p.readObject());
                    return new Object[]{new int[]{sp.getId()}, sp.getName()};
                }
                // A null argument array means a full rollback. Otherwise cell 1 holds the
                // savepoint name.
                case 8258: {
                    Object[] ps = (Object[])p.readObject();
                    if (ps == null) {
                        this.rollback();
                        return null;
                    }
                    this.rollbackToSavepoint((String)ps[1]);
                    return null;
                }
                case 8259: {
                    this.releaseSavepointNamed((String)((Object[])p.readObject())[1]);
                    return null;
                }
                case 8260: {
                    this.commit();
                    return null;
                }
                case 8261: {
                    Object[] ps = (Object[])p.readObject();
                    String sql = (String)ps[0];
                    int[] ints = (int[])ps[1];
                    return this.prepareCall(sql, ints[0], ints[1], ints[2]);
                }
                case 8272: {
                    Object[] ps = (Object[])p.readObject();
                    return this.getPseudoColumns((String)ps[0], (String)ps[1], (String)ps[2], (String)ps[3]);
                }
                default: {
                    break;
                }
            }
        }
        catch (NullPointerException n) {
            // On a closed connection, a NullPointerException usually comes from fields that
            // finalize cleared, and it is reported as a closed-connection error.
            if (this.isClosed()) {
                return ErrorFactory.create("Failed to use a closed connection object " + this, 32771);
            }
            return ErrorFactory.createWithCause("Failed to call connection function " + fid, n, 393216);
        }
        // Reached only for an fid with no case. The error is returned, not thrown.
        return ErrorFactory.create("Inner Error for call connection function " + fid, 393216);
    }

    /**
     * Opens the table handle with mode 1, applies the alteration and releases the handle in
     * finally. A missing file, or one that is not a file, returns 0 when i2 is set.
     */
    protected int alterTable(boolean i2, StatementInfo src, IntKeyMap objs) throws SQLException {
        VfsEntry tf = this.openTableFile2(src);
        if (!tf.exists()) {
            if (i2) {
                return 0;
            }
            throw ErrorFactory.create("Failed to alter table " + tf + " because it doesn't exist.", 212992);
        }
        if (!tf.isFile()) {
            if (i2) {
                return 0;
            }
            throw ErrorFactory.create("Failed to alter table " + tf + " because it is a directory, not a file.", 212992);
        }
        BaseTable tb = null;
        int i3 = 1;
        int res;
        try {
            tb = this.openTableHandle(tf, i3);
            tb.initialize(i3, this.getConfig());
            res = tb.applyAlter(src, objs, i3, this);
        }
        finally {
            if (tb != null) {
                tb.release(i3, -1);
            }
        }
        // A non-negative result may carry follow-up SQL under objs key 5 and index definitions
        // under key 160. These run as one executeUpdate on a new Statement, and its count is
        // added. A negative result is returned negated.
        if (res >= 0) {
            String cmd = (String)objs.get(5);
            ObjectArrayList sub = (ObjectArrayList)objs.get(160);
            if (sub != null) {
                // The index SQL is appended after any key-5 SQL, so both run in that order in one
                // call.
                String sc = IndexDefinition.buildIndexSql(src, IndexDefinition.splitDefinitions(null, sub));
                if (cmd == null) {
                    cmd = sc;
                } else {
                    cmd = cmd + sc;
                }
            }
            if (cmd != null) {
                Statement sta = this.createStatement();
                try {
                    res += sta.executeUpdate(cmd);
                }
                finally {
                    sta.close();
                }
            }
        } else {
            // Negation turns, for example, -2 into 2, and no follow-up SQL runs in that case.
            res = -res;
        }
        return res;
    }

    /**
     * A missing table returns 0 when i2 is set, while a directory always raises. The result is the
     * count from closeRecordFileAndGetCount, and the handle is released in finally.
     */
    protected int dropTable(boolean i2, StatementInfo src) throws SQLException {
        VfsEntry tf = this.openTableFile2(src);
        if (!tf.exists()) {
            if (i2) {
                return 0;
            }
            throw ErrorFactory.create("Failed to drop table " + tf + " because it doesn't exist.", 212992);
        }
        if (!tf.isFile()) {
            throw ErrorFactory.create("Failed to drop table " + tf + " because it is a directory, not a file.", 212992);
        }
        BaseTable tb = null;
        int i3 = 1;
        try {
            tb = this.openTableHandle(tf, i3);
            tb.initialize(i3, this.getConfig());
            return tb.closeRecordFileAndGetCount(this.getConfig());
        }
        finally {
            if (tb != null) {
                tb.release(i3, -1);
            }
        }
    }

    /**
     * Returns null by default. alterTable and dropTable use the file a subclass returns here.
     */
    protected VfsEntry openTableFile2(StatementInfo src) throws SQLException {
        return null;
    }

    /**
     * Returns null by default. alterTable and dropTable initialize and release the handle a
     * subclass returns here with mode 1.
     */
    protected BaseTable openTableHandle(VfsEntry file, int i2) throws SQLException {
        return null;
    }

    static {
        // One counter per DriverVersions.driverInfo entry. dispatchExecute indexes the array by
        // driverType directly.
        AbstractConnection.callCounts = new int[DriverVersions.driverInfo.length];
    }
}
