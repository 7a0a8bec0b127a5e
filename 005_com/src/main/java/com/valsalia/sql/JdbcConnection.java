/*
 * Implements a JDBC connection over file-based table storage: table names are resolved to
 * ResourcePath files, and cursors and result sets are opened whose classes depend on the engine
 * kind in config.kind and on the isolation level. Parsed SQL commands are run by dispatching on
 * their command type. Transaction state lives in txState, which openTable, commit, rollback and
 * the savepoint methods share, and commit, onClose and resetSession walk the pending statement
 * list newest first. The connection keeps several caches: reusable statements with their timers in
 * preparedCache and statementCache, resolved paths in tableCache, and view definitions in
 * catalogCache, which are read from and written back to a per-catalog text file. Metadata listings
 * come from scanning storage folders with collectPaths and scanFolder and are ordered with
 * normalizeRows, while invoke maps numeric request codes onto the public methods and subclasses
 * supply storage-specific opening, DDL and schema hooks.
 */
package com.valsalia.sql;

import java.io.ByteArrayInputStream;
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

import com.dorlafen.global.ArrayUtil;
import com.valsalia.concurrent.QueryState;
import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.CompoundName;
import com.dorlafen.global.ExpiryCleaner;
import com.dorlafen.global.Indexable;
import com.dorlafen.global.IntHashMap;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ObjectList;
import com.valsalia.sql.OptionHolder;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.SqlTypes;
import com.dorlafen.global.StringUtil;
import com.dorlafen.json.JsonScalar;
import com.dorlafen.json.JsonValue;
import com.dorlafen.msg.EventTarget;
import com.dorlafen.sql.DorlafenConnectionBase;
import com.dorlafen.sql.AbstractResultSet;
import com.dorlafen.sql.ColumnInfo;
import com.dorlafen.sql.SerializableRowSet;
import com.dorlafen.sql.JdbcDrivers;
import com.valsalia.concurrent.AbstractByteStore;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.concurrent.FileHandle;
import com.valsalia.concurrent.LockHandle;
import com.valsalia.concurrent.PathFile;

import com.valsalia.concurrent.ResourcePath;
import com.valsalia.concurrent.StorageConfig;

import com.valsalia.value.ColumnRef;
import com.valsalia.value.ExpressionOps;
import com.valsalia.value.FunctionCall;
import com.valsalia.value.ValueConverter;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.SequenceWrapper;
import com.valsalia.xml.xpath.XPathContext;
import com.valsalia.xml.xpath.XPathOptions;

abstract public class JdbcConnection extends DorlafenConnectionBase implements Connection {
    /**
     * XPath settings handed to XML table lookups and TableView; the constructor overwrites several
     * fields from connection properties and finally sets maxDepth to the computed prefetchCount
     * flag word.
     */
    private XPathOptions xpathOptions = new XPathOptions(null, 10, false);
    /**
     * Static, so every connection in the JVM shares these counters; slots are indexed by
     * config.kind and only grow in runCommand while autoSync is set.
     */
    private static int[] opCounts = new int[JdbcDrivers.DRIVER_TABLE.length];
    /**
     * Compared case-insensitively with the schema in openTable to route to the special result sets
     * instead of a table file.
     */
    private static final String INFORMATION_PARSER_NAME = "INFORMATION_PARSER";
    private static final String INFORMATION_SCHEMA_NAME = "INFORMATION_SCHEMA";
    /**
     * Per-connection transaction state built in the constructor: autoCommit, transactionMode,
     * readOnly, the holdability value kept in concurrency, session variables and the cursors a
     * transaction keeps open; finalize sets it to null.
     */
    protected AbstractTransactionalConnection txState;
    /**
     * Loaded from config.properties in the constructor and passed to the CSV and XML exporters and
     * to TableView.
     */
    private FormatSettings settings = new FormatSettings();
    /**
     * A single parser per connection; parseStatements locks on it because setSqlText and parse
     * share its state.
     */
    private ParserContext sqlParser;
    /**
     * Built on the first getMetaData call and dropped in onClose.
     */
    private transient DatabaseMetaData metaData = null;
    /**
     * Head of the warning chain; read and written only under warningLock so addWarning,
     * getWarnings and clearWarnings can run from different threads.
     */
    private SQLWarning warnings = null;
    private Object warningLock = new Object();
    /**
     * Replaced by an empty HashMap in getTypeMap whenever it is null.
     */
    private Map typeMap = null;
    /**
     * Created lazily, under the preparedCache lock, by cacheTask or startTimer; tracks cached
     * statements with their close delay and query timers with their timeout.
     */
    private transient ExpiryCleaner statementCache = null;
    /**
     * Reusable statements keyed by SQL text; prepareTask removes an entry when it hands it out,
     * and cacheTask puts it back.
     */
    private ObjectHashMap preparedCache = new ObjectHashMap();
    /**
     * View definitions per catalog, keyed by catalog name with null stored as the empty string.
     */
    private ObjectHashMap catalogCache = new ObjectHashMap(16, true);
    /**
     * File suffix and folder name that getCatalogCache combines into the path of the view
     * definition file.
     */
    private static final String VIEW_SUFFIX = "vws";
    private static final String HDB_VIEW_DIR = "hdbview";
    /**
     * Resolved table files keyed by buildFullPath; getCachedTable drops the whole map once it
     * holds more than 300 entries.
     */
    private ObjectHashMap tableCache = new ObjectHashMap();
    protected static final int fetchDirection = 1;
    private String dbName;
    public static String[] CONNECTION_COLUMNS = {"Conn URL", "Status", "Conn Time", "Conn ID", "Thread ID", "HOST", "PORT"};
    /**
     * When true, qualifyWithCatalog may fold a schema into the table name, and newTableFor lets
     * locateTable take a dotted name as a direct file.
     */
    protected boolean strictCatalog = false;
    /** Lock owner object the caller supplies; null: each locking cursor uses its own token. */
    protected Object lockOwner;
    /**
     * Created on first use by getMetaCache; onClose releases it and sets it back to null.
     */
    private ParserPool metaCache;

    public XPathOptions getXpathOptions() {
        return xpathOptions;
    }

    /**
     * Every caller assumes config holds a StorageConfig; any other type fails here with
     * ClassCastException.
     */
    protected StorageConfig getStorageConfig() {
        return (StorageConfig) config;
    }

    public String toString() {
        // finalize sets config to null, so toString on a finalized connection falls into the
        // NullPointerException catch and returns an empty string.
        try {
            return config.fullUrl;
        } catch (NullPointerException e) {
        }

        return "";
    }

    /**
     * Groups open cursors by their table handle, compared by identity, adding one ResultHandleImpl
     * per distinct handle. Cursors whose handle cannot be read are skipped. Runs under the
     * items lock.
     */
    public void collectItems(Vector vector) {
        // The items lock keeps the list from changing while it is walked; null slots are skipped.
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                AbstractTableQuery cur = (AbstractTableQuery) items.elementAt(i);
                if (cur == null) {
                    continue;
                }
                AbstractTable tb;
                ResultHandleImpl item = null;

                try {
                    tb = cur.getHandle();
                } catch (SQLException e) {
                    continue;
                }

                // The scan keeps the last group whose handle is the same object, so a handle
                // already grouped in this or an earlier call gets the cursor added there.
                for (int j = 0; j < vector.size(); j++) {
                    ResultHandleImpl current = (ResultHandleImpl) vector.elementAt(j);

                    if (tb == current.source) {
                        item = current;
                    }
                }

                // A handle met for the first time gets a new group, which later cursors with the
                // same handle then join.
                if (item == null) {
                    item = new ResultHandleImpl(tb);
                    vector.addElement(item);
                }

                item.cursors.addElement(cur);
            }
        }
    }

    /**
     * Any result from openTable that is not an AbstractQueryResult is closed and rejected with an
     * SQLException.
     */
    public AbstractQueryResult getUpdatableTable(int purpose, QualifiedName tableName, int lockMode, int fetchSize, boolean newScroll) throws SQLException {
        AbstractMetaDataSet src = openTable(purpose, tableName, lockMode, fetchSize, newScroll);
        if (src instanceof AbstractQueryResult) {
            return (AbstractQueryResult) src;
        } else {
            // The set is closed with the configured delay before the exception, so the failed call
            // does not leave it open.
            CacheUtil.closeQuietly(src, getStorageConfig().delayedCloseMillis);
            throw SqlErrors.createSqlException("Got an readonly table but wish to get an updatable table " + tableName.getLabel(), 147456);
        }
    }

    /**
     * Special schemas are checked first, then the path is resolved through tableCache, and finally
     * the cursor is either opened fresh or taken over from one the transaction already keeps for
     * this table.
     */
    protected AbstractMetaDataSet openTable(int purpose, QualifiedName tableName, int lockMode, int fetchSize, boolean newScroll) throws SQLException {
        if (getPort() != null) {
            // When getPort() returns a value, fetch size is forced to 1 whatever
            // the caller asked for.
            fetchSize = 1;
        }

        // support information_schema
        if (INFORMATION_SCHEMA_NAME.equalsIgnoreCase(tableName.getSchema())) {
            // MetaDataResultSet.createFor may return null; lookup then goes on as for an ordinary table.
            MetaDataResultSet fkTable = MetaDataResultSet.createFor(this, tableName);
            if (fkTable != null) {
                return fkTable;
            }
        }

        // support INFORMATION_PARSER.SQL
        if (INFORMATION_PARSER_NAME.equalsIgnoreCase(tableName.getSchema()) && "SQL".equalsIgnoreCase(tableName.getLabel())) {
            return new InformationParserResultSet(this, tableName.getLabel(), getStorageConfig());
        }

        // Throws when the table file cannot be found, before any cursor is opened.
        ResourcePath path = getCachedTable(tableName);
        AbstractMetaDataSet ret = null;

        // there is no transaction
        if (txState.transactionMode == Connection.TRANSACTION_NONE && getStorageConfig().delayedCloseMillis < 0) {
            ret = openTable(txState, path, tableName, lockMode, fetchSize, newScroll);
            if (ret instanceof AbstractQueryResult) {
                // Each newly opened updatable result is reported through handleEvent with code 300
                // and its data source.
                handleEvent(300, ((AbstractQueryResult) ret).dataSource);
            }
        } else {
            // Looks for a cursor the transaction already holds for the same name and path; when
            // found, a new result is built on it instead of reopening the file.
            AbstractTableQuery cur = txState.findStatement(tableName, path);
            if (cur == null) {
                ret = openTable(txState, path, tableName, lockMode, fetchSize, newScroll);

                if (ret instanceof AbstractQueryResult) {
                    AbstractQueryResult rs = (AbstractQueryResult) ret;
                    handleEvent(300, rs.dataSource);

                    // In autocommit mode the cursor is returned without the transaction keeping
                    // it.
                    if (txState.autoCommit)
                        return ret;

                    // Purposes 68, 70, 71 and 72 are always kept; 69 is kept only when
                    // delayedCloseMillis is non-negative; any other purpose returns unkept.
                    // Purpose 69 with delayedCloseMillis -1 returns here, with 5000 it is kept.
                    switch (purpose) {
                        case 68:
                        case 70:
                        case 71:
                        case 72:
                            break;
                        case 69:
                            if (getStorageConfig().delayedCloseMillis < 0)
                                return ret;
                            break;
                        default:
                            return ret;
                    }

                    // The open count is raised before the transaction stores the data source,
                    // counting the transaction's reference on top of the caller's result.
                    rs.dataSource.incrementOpenCount();
                    txState.addStatement(rs.dataSource);
                }
            } else {
                // The kept cursor keeps its table handle; openCachedResult only wraps it in
                // another result.
                ret = openCachedResult(cur, tableName, lockMode, fetchSize, newScroll);
            }
        }

        return ret;
    }

    /**
     * The cursor class follows the isolation level: READ_COMMITTED uses BufferedRowCursor,
     * REPEATABLE_READ and SERIALIZABLE use FilteredSource, and everything else uses plain
     * TableCursor. A null txState counts as 0, which is TRANSACTION_NONE.
     */
    public static TableCursor newFetchTaskA(AbstractTransactionalConnection txState, String user, QualifiedName tableName, int lockMode, StorageConfig config) {
        switch (txState == null ? 0 : txState.transactionMode) {
            case TRANSACTION_READ_COMMITTED:
                return new BufferedRowCursor(txState, user, tableName, lockMode, config);
            case TRANSACTION_REPEATABLE_READ:
            case TRANSACTION_SERIALIZABLE:
                return new FilteredSource(txState, user, tableName, lockMode, config);
            default:
                return new TableCursor(txState, user, tableName, lockMode, config);
        }
    }

    /**
     * Same isolation mapping as newFetchTaskA; openQueryResult chooses this one for engine kinds
     * 10 and 16.
     */
    public static TableCursor newFetchTaskB(AbstractTransactionalConnection txState, String user, QualifiedName tableName, int lockMode, StorageConfig config) {
        switch (txState == null ? 0 : txState.transactionMode) {
            case TRANSACTION_READ_COMMITTED:
                return new BufferedRowCursor(txState, user, tableName, lockMode, config);
            case TRANSACTION_REPEATABLE_READ:
            case TRANSACTION_SERIALIZABLE:
                return new FilteredSource(txState, user, tableName, lockMode, config);
            default:
                return new TableCursor(txState, user, tableName, lockMode, config);
        }
    }

    /**
     * The switch has only a default, so every isolation level and a null txState give a
     * CachedTableAccess; openQueryResult uses it for engine kind 8, and buildQueryResult wraps it
     * in CursorResultSet3.
     */
    public static CachedTableAccess newCachedTask(AbstractTransactionalConnection txState, String user, QualifiedName tableName, int lockMode, StorageConfig config) {
        switch (txState == null ? 0 : txState.transactionMode) {
            default:
                return new CachedTableAccess(txState, user, tableName, lockMode, config);
        }
    }

    /**
     * Same mapping again; openQueryResult uses it for engine kinds 12, 14, 18, 20 and 22.
     */
    public static TableCursor newFetchTaskC(AbstractTransactionalConnection txState, String user, QualifiedName tableName, int lockMode, StorageConfig config) {
        switch (txState == null ? 0 : txState.transactionMode) {
            case TRANSACTION_READ_COMMITTED:
                return new BufferedRowCursor(txState, user, tableName, lockMode, config);
            case TRANSACTION_REPEATABLE_READ:
            case TRANSACTION_SERIALIZABLE:
                return new FilteredSource(txState, user, tableName, lockMode, config);
            default:
                return new TableCursor(txState, user, tableName, lockMode, config);
        }
    }

    /**
     * Storage-specific open of a resolved table file; collectFromTables and loadIndexInfo call it
     * with a null txState and lock mode 6.
     */
    protected abstract AbstractMetaDataSet openTable(AbstractTransactionalConnection txState, ResourcePath tableFile, QualifiedName tableName, int lockMode, int fetchSize, boolean newScroll) throws SQLException;

    /**
     * Builds a new result on the kept cursor and its current handle, with this connection's engine
     * kind and the page size as fetch flags.
     */
    protected AbstractQueryResult openCachedResult(AbstractTableQuery cur, QualifiedName tableName, int lockMode, int fetchSize, boolean newScroll) throws SQLException {
        return buildQueryResult(getStorageConfig().kind, cur, cur.getHandle(), tableName, lockMode, getFetchFlags(), getStorageConfig(), fetchSize, newScroll);
    }

    /**
     * For TableCursor cursors, engines 14 and 22 use XmlPathStatement when the table is an indexed
     * RecordTable or no table is given; otherwise CachedStatement. Any other cursor must be a
     * CachedTableAccess.
     */
    private static AbstractQueryResult buildQueryResult(int engine, AbstractTableQuery cur, AbstractTable tb, QualifiedName tableName, int lockMode, int fetchFlags, StorageConfig config, int fetchSize, boolean newScroll) throws SQLException {
        AbstractQueryResult ret = null;

        if (cur instanceof TableCursor) {
            switch (engine) {
                case 14:
                case 22:
                    // Example: engine 14 with a RecordTable whose table.indexes is set, or with no
                    // table at all, gives XmlPathStatement; the same engine with an unindexed
                    // RecordTable gives CachedStatement.
                    if ((tb instanceof RecordTable &&
                            ((RecordTable) tb).table.indexes != null) ||
                            tb == null)
                        ret = new XmlPathStatement((TableCursor) cur, tableName.getUser(), config);
                    else
                        ret = new CachedStatement((TableCursor) cur, tableName.getUser(), config);
                    break;
                default:
                    ret = new CachedStatement(((TableCursor) cur), tableName.getUser(), config);
                    break;
            }
        } else
            ret = new CursorResultSet3((CachedTableAccess) cur, tableName.getUser(), config);

        // prepareResult applies fetch size, lock mode, fetch flags and scroll mode; with a null
        // table, as openFunctionTable passes, the result is returned unprepared.
        try {
            if (tb != null) {
                tb.prepareResult(ret, fetchSize, lockMode, fetchFlags, config, newScroll);
            }
        } catch (SQLException e) {
            // A failed prepare closes the new result at once with delay -1 before rethrowing, so
            // no half-configured result escapes.
            CacheUtil.closeQuietly(ret, -1);
            throw e;
        }

        return ret;
    }

    /**
     * Fills engine kind, fetch flags and config from this connection and delegates to
     * openQueryResult.
     */
    protected AbstractQueryResult openTableResult(AbstractTransactionalConnection txState, AbstractTable tb, QualifiedName path, int lockMode, int fetchSize, boolean newScroll) throws SQLException {
        return openQueryResult(getStorageConfig().kind, txState, tb, path, lockMode, getFetchFlags(), getStorageConfig(), fetchSize, newScroll);
    }

    /**
     * The engine kind picks the cursor factory: 2, 4 and 6 use newFetchTaskA; 8 uses
     * newCachedTask; 10 and 16 use newFetchTaskB; 12, 14, 18, 20 and 22 use newFetchTaskC. The
     * table label is passed as the user argument.
     */
    protected static AbstractQueryResult openQueryResult(int engine, AbstractTransactionalConnection txState, AbstractTable tb, QualifiedName path, int lockMode, int fetchFlags, StorageConfig config, int fetchSize, boolean newScroll) throws SQLException {
        AbstractTableQuery selectOp = null;

        switch (engine) {
            case 2:
            case 4:
            case 6:
                selectOp = newFetchTaskA(txState, path.getLabel(), path, lockMode, config);
                break;
            case 8:
                selectOp = newCachedTask(txState, path.getLabel(), path, lockMode, config);
                break;
            case 10:
            case 16:
                selectOp = newFetchTaskB(txState, path.getLabel(), path, lockMode, config);
                break;
            case 12:
            case 14:
            case 18:
            case 20:
            case 22:
                selectOp = newFetchTaskC(txState, path.getLabel(), path, lockMode, config);
                break;
            default:
                break;
        }

        // The handle is attached only when a table is given; openFunctionTable passes none.
        if (tb != null)
            selectOp.setHandle(tb);

        return buildQueryResult(engine, selectOp, tb, path, lockMode, fetchFlags, config, fetchSize, newScroll);
    }

    /**
     * Stores the variable in txState first and then runs the onVariableChanged hook, so the hook
     * sees the stored value.
     */
    protected void applyVariable(TypedValue param) throws SQLException {
        txState.addCached(param);
        onVariableChanged(param);
    }

    /**
     * Exact-name lookup in txState; the name is not split here.
     */
    protected TypedValue findVariable(CompoundName path) {
        return txState.getCached(path);
    }

    /**
     * Hook with an empty body; subclasses can react to each applied variable.
     */
    protected void onVariableChanged(TypedValue param) throws SQLException {
    }

    /**
     * Returns the stored TypedValue on an exact match; otherwise, for a dotted name whose first
     * part is a JSON variable, the value reached by walking the remaining parts, or null.
     */
    protected Object lookupVariableValue(CompoundName fullName) throws SQLException {
        TypedValue cachedParam = findVariable(fullName);
        if (cachedParam == null) {
            // Only multi-part names fall back to their first part; a missing single-part name
            // returns null.
            if (fullName.getPartCount() > 1) {
                cachedParam = findVariable(new CompoundName(fullName.getRawPartString(0)));

                if (cachedParam != null) {
                    // Trace: for a.b.c with only a defined and holding JSON {b:{c:5}},
                    // applyOperator with code 1101 is applied for b and then for c, and 5 is
                    // returned.
                    Object root = cachedParam.getValue(getStorageConfig().prefetchCount, config.charSet);
                    if (root instanceof JsonValue) {
                        // walk the remaining name parts as JSON fields
                        for (int i = 1; i < fullName.getPartCount() && (root instanceof JsonValue); i++) {
                            try {
                                root = ExpressionOps.applyOperator(1101, root, fullName.getRawPartString(i), getStorageConfig().prefetchCount, config.charSet);
                                if (i == fullName.getPartCount() - 1) {
                                    return root;
                                }
                            } catch (SQLException e) {
                                return null;
                            }
                        }
                    }
                    // Reached when the root is not JSON or a step stops yielding a JsonValue
                    // before the last part; a failed step has already returned null inside the
                    // loop.
                    return null;
                }
            }
        }
        // An exact hit returns the TypedValue itself, while the JSON path above returns the
        // reached value, so callers get two kinds of result.
        return cachedParam;
    }

    /**
     * An exact name converts and stores the value; a dotted name whose first part is a JSON
     * variable has the value set at the inner path; any other first-part variable goes to
     * trySetVariable; otherwise an SQLException is thrown.
     */
    protected void setVariable(CompoundName lvName, Object value, int valueType, String enc) throws SQLException {
        TypedValue param = findVariable(lvName);
        if (param == null) {
            if (lvName.getPartCount() > 1) {
                TypedValue cachedParam = findVariable(new CompoundName(lvName.getRawPartString(0)));

                if (cachedParam != null) {
                    Object root = cachedParam.getValue(getStorageConfig().prefetchCount, config.charSet);
                    if (root instanceof JsonValue) {
                        // For v.a.b the path array is {a, b}.
                        String[] path = new String[lvName.getPartCount() - 1];
                        for (int i = 1; i < lvName.getPartCount(); i++) {
                            path[i - 1] = lvName.getRawPartString(i);
                        }
                        Object ret = FunctionCall.setPathValue(root, value, path, 0, true, getStorageConfig().prefetchCount, config.charSet);
                        // setPathValue returning the SqlTypes.ZERO_INTEGER object, compared by
                        // reference, is treated as failure.
                        if (ret == SqlTypes.ZERO_INTEGER) {
                            throw SqlErrors.createSqlException("Can't set property for  variable: " + cachedParam + " in connection " + getId(), 213250);
                        }
                        // Only a replaced root is stored; an in-place change is already visible
                        // through cachedParam.
                        if (ret != root) {
                            cachedParam.setValue(ret);
                        }
                        // applyVariable runs in both cases, so txState and the hook see every
                        // change.
                        applyVariable(cachedParam);
                        return;
                    } else if (trySetVariable(cachedParam, lvName, value, valueType, enc)) {
                        applyVariable(cachedParam);
                        return;
                    }

                }

            }
            throw SqlErrors.createSqlException("Can't find variable: " + lvName + " in connection " + getId(), 213250);
        } else {
            // param.count() is passed to ValueConverter.convert as the first argument, so the new
            // value is converted relative to the existing variable before it replaces the old one.
            int count = param.count();
            value = ValueConverter.convert(count, value, valueType, enc);
            param.setValue(value);
            applyVariable(param);
            return;
        }
    }

    /**
     * Subclass hook for setting part of a non-JSON variable; returning true makes setVariable
     * apply the variable and stop.
     */
    protected boolean trySetVariable(TypedValue cachedParam, CompoundName lvName, Object value, int valueType, String enc) throws SQLException {
        return false;
    }

    public FormatSettings getSettings() {
        return settings;
    }

    /**
     * After the base class stores config, the constructor computes the prefetchCount flag word,
     * applies lock and delay floors, builds the parser and reads connection properties, finishing
     * by copying the flags into xpathOptions.
     */
    protected JdbcConnection(StorageConfig config, EventTarget eventTarget) throws SQLException {
        super(config, eventTarget);

        int t;

        // Engine kind 10 starts with flag bits 1, 2 and 4 (7); every other kind starts with bits
        // 0x20 and 0x40 (96).
        switch (config.kind) {
            case 10:
                t = 7;
                break;
            default:
                t = 96;
                break;
        }
        // The flags live on the shared config, so every reader of config.prefetchCount sees the
        // same word.
        config.prefetchCount = t;

        // txState is created after prefetchCount is set and before the parser and properties.
        txState = new AbstractTransactionalConnection(this);

        // Only raises the two timeouts: a lockTimeout of 60000 becomes 300000 while 400000 stays;
        // delayedCloseMillis likewise gets a floor of 30000.
        if (config.remote && (config.pageSize & 0x1000) != 0) {
            if (config.lockTimeout < 300000) {
                config.lockTimeout = 300000;
            }

            if (config.delayedCloseMillis < 30000) {
                config.delayedCloseMillis = 30000;
            }
        }

        // The parser is bound to this connection; kind 10 also lowers the tokenizer limit to 5.
        sqlParser = new ParserContext(this);
        if (config.kind == 10) {
            sqlParser.tokenizer.limit = 5;
        }

        // FormatSettings reads its own keys from the same properties object.
        Properties p = config.properties;
        if (p != null) {
            settings.loadProperties(p);
        }

        if (p != null) {
            // Integer.parseInt throws NumberFormatException for a non-numeric value, which escapes
            // the constructor unchanged.
            String str = config.getProperty("maxScanRows");
            if (str != null) {
                xpathOptions.depth = Integer.parseInt(str);
            }

            // true sets bit 2; false clears bits 1, 2 and 4; any other value leaves the flags
            // alone. Kind 10 with false goes from 7 to 0.
            str = config.getProperty("ODBCTrimBehavior");
            if (str != null) {
                if (str.equalsIgnoreCase("true")) {
                    config.prefetchCount |= 2;
                } else if (str.equalsIgnoreCase("false")) {
                    config.prefetchCount &= ~1;
                    config.prefetchCount &= ~2;
                    config.prefetchCount &= ~4;
                }
            }

            // The XOR runs only while bit 0x20 is set, so false always clears it: 96 becomes 64.
            // Other values leave the bit as it is.
            str = config.getProperty("emptyStringAsNull");
            if (str != null) {
                if (str.equalsIgnoreCase("false") && ((config.prefetchCount & 0x20) != 0))
                    config.prefetchCount ^= 0x20;
            }

            // The value comes from getPropertyOrDefault with the names caseInsensitive and
            // ODBCCaseInsensitiveBehavior; only true has an effect, setting bit 8.
            str = config.getPropertyOrDefault("caseInsensitive", "ODBCCaseInsensitiveBehavior");
            if (str != null) {
                if (str.equalsIgnoreCase("true")) {
                    config.prefetchCount |= 8;
                }
            }

            // Only true has an effect, setting bit 0x10; nothing here clears it.
            str = config.getProperty("emptyDecimalAsZero");
            if (str != null) {
                if (str.equalsIgnoreCase("true")) {
                    config.prefetchCount |= 0x10;
                }
            }

            // Because the XOR needs bit 0x20 set, this repeated check cannot turn the bit back on
            // after the earlier one cleared it.
            str = config.getProperty("emptyStringAsNull");
            if (str != null) {
                if (str.equalsIgnoreCase("false") && ((config.prefetchCount & 0x20) != 0))
                    config.prefetchCount ^= 0x20;
            }

            // false clears bit 0x40 the same guarded way, so 96 becomes 32.
            str = config.getProperty("emptyDateAsNull");
            if (str != null) {
                if (str.equalsIgnoreCase("false") && ((config.prefetchCount & 0x40) != 0))
                    config.prefetchCount ^= 0x40;
            }

            // Only false changes the option; other values keep the default from the XPathOptions
            // constructor.
            str = config.getProperty("focusValue");
            if (str != null) {
                if (str.equalsIgnoreCase("false")) {
                    xpathOptions.expandEntities = false;
                }
            }

            // Taken as given, while maxStuffLevel just below is applied only when above zero.
            str = config.getProperty("maxStuffColumnCount");
            if (str != null) {
                xpathOptions.indentSize = Integer.parseInt(str);
            }
            str = config.getProperty("maxStuffLevel");
            if (str != null) {
                int lvl = Integer.parseInt(str);
                if (lvl > 0)
                    xpathOptions.bufferSize = lvl;
            }
            str = config.getProperty("stuffAutomatically");
            if (str != null) {
                if (str.equalsIgnoreCase("false")) {
                    xpathOptions.allowNull = false;
                }
            }

            // The literal null, in any case, stores a Java null separator; any other string is
            // stored as given.
            str = config.getProperty("hyphen4name");
            if (str != null) {
                if (str.equalsIgnoreCase("null"))
                    str = null;
                xpathOptions.separator = str;
            }
        }

        // Runs even without properties, so maxDepth always equals the final prefetchCount.
        xpathOptions.maxDepth = getStorageConfig().prefetchCount;
    }

    public void notifyAdd() throws SQLException {
        if (getStorageConfig().backingStorage instanceof FileHandle && getStorageConfig().backingStorage.exists()) {
        }
        super.notifyAdd();
    }

    public java.sql.CallableStatement prepareCall(java.lang.String sql) throws java.sql.SQLException {
        return prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    public java.sql.CallableStatement prepareCall(java.lang.String sql, int resultSetType, int resultSetConcurrency) throws java.sql.SQLException {
        // The holdability argument comes from txState.concurrency, which setHoldability writes.
        return prepareCall(sql, resultSetType, resultSetConcurrency, txState.concurrency);
    }

    /**
     * Fails on a closed connection before the statement is built; every new statement, here and in
     * createStatement and newPreparedStatement, is handed to registerRequest before it is
     * returned.
     */
    public java.sql.CallableStatement prepareCall(java.lang.String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws java.sql.SQLException {
        checkNotClosed();
        StoredProcedureStatement stat = new StoredProcedureStatement(this, sql, resultSetType, resultSetConcurrency, resultSetHoldability);
        registerRequest(stat);
        return stat;
    }

    /**
     * The SQL is returned unchanged; no escape translation happens here.
     */
    public java.lang.String nativeSQL(java.lang.String sql) throws java.sql.SQLException {
        return sql;
    }

    /**
     * Setting the current value returns without committing; a real change commits first, so work
     * done under the old mode is finished before the flag flips.
     */
    synchronized public void setAutoCommit(boolean autoCommit) throws SQLException {
        checkNotClosed();

        if (txState.autoCommit == autoCommit)
            return;

        commit();

        txState.autoCommit = autoCommit;

        // Turning autocommit off at TRANSACTION_NONE moves the level to
        // TRANSACTION_READ_UNCOMMITTED, so a manual-commit connection never stays at NONE.
        if (!autoCommit && txState.transactionMode == Connection.TRANSACTION_NONE) {
            applyIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
        }
    }

    synchronized public boolean getAutoCommit() throws SQLException {
        checkNotClosed();

        return txState.autoCommit;
    }

    /**
     * txState commits under the connection lock. Statements are then told under the pending
     * lock, newest first. Each later error gets the earlier one as its next exception. Warnings
     * are cleared even when something failed, and the error is thrown last.
     */
    public void commit() throws SQLException {
        SQLException se = null;

        // The connection lock covers only the txState commit; its error is held so statements are
        // still notified.
        synchronized (this) {
            checkNotClosed();

            try {
                txState.commit();
            } catch (SQLException e) {
                se = e;
            }
        }

        // The connection lock is released before the pending lock is taken, so the two are not
        // held together here.
        synchronized (pending) {
            for (int i = pending.size() - 1; i >= 0; i--) {

                SqlStatement rs = null;
                // Remote connections keep statements directly; local ones keep WeakReferences, and
                // a cleared reference is skipped.
                if (config.remote) {
                    rs = (SqlStatement) pending.get(i);
                } else {
                    WeakReference ref = (WeakReference) pending.get(i);
                    rs = (SqlStatement) (ref.get());
                }

                if (rs != null) {
                    try {
                        rs.closeOnCommit();
                    } catch (SQLException e) {
                        // Example: txState fails with A, then a statement fails with B; B gets A
                        // as next exception and B is what is thrown.
                        e.setNextException(se);
                        se = e;
                    }
                }
            }

            clearWarnings();
        }

        if (se != null) {
            throw se;
        }
    }

    /**
     * Unlike commit, pending statements are not told anything here; the whole rollback runs under
     * the connection lock.
     */
    synchronized public void rollback() throws SQLException {
        SQLException se = null;

        checkNotClosed();

        try {
            txState.rollback();
        } catch (SQLException e) {
            se = e;
        }

        if (se != null) {
            throw se;
        }
    }

    /**
     * A null name means a full rollback through rollback(); runCommand uses this for command 152
     * and invoke for code 8258.
     */
    protected void rollbackToSavepointInternal(java.lang.String savepointName) throws SQLException {
        if (savepointName == null) {
            rollback();
            return;
        }

        // Only the empty string is rejected here; null has already become a full rollback above.
        if (savepointName.length() == 0) {
            throw SqlErrors.createSqlException("savepoint name is null", 270337);
        }

        SQLException se = null;

        synchronized (this) {
            checkNotClosed();

            // Savepoints need autocommit off; the check runs under the same lock as the rollback.
            if (txState.autoCommit) {
                throw SqlErrors.createSqlException("connection is autocommit", 139299);
            }

            try {
                txState.rollbackToSavepoint(savepointName);
            } catch (SQLException e) {
                se = e;
            }
        }

        if (se != null) {
            throw se;
        }
    }

    /**
     * Validates the name and the autocommit state, then hands the name to txState.verifySavepoint;
     * nothing else on the connection changes.
     */
    protected void releaseSavepointInternal(java.lang.String savepointName) throws SQLException {
        if (savepointName == null || savepointName.length() == 0) {
            throw SqlErrors.createSqlException("savepoint name is null", 270337);
        }

        SQLException se = null;

        synchronized (this) {
            checkNotClosed();

            if (txState.autoCommit) {
                throw SqlErrors.createSqlException("connection is autocommit", 139299);
            }

            try {
                txState.verifySavepoint(savepointName);
            } catch (SQLException e) {
                se = e;
            }
        }

        if (se != null) {
            throw se;
        }
    }

    /**
     * Passes a null name so txState creates an unnamed savepoint; setSavepoint() and invoke code
     * 8256 use this.
     */
    protected SavepointEntry beginSavepointInternal() throws SQLException {
        synchronized (this) {
            checkNotClosed();

            if (txState.autoCommit) {
                throw SqlErrors.createSqlException("connection is autocommit", 139299);
            }

            return txState.setSavepoint((String) null);
        }
    }

    /**
     * Null or empty names are refused before locking; the savepoint itself comes from
     * txState.setSavepoint.
     */
    protected SavepointEntry setSavepointInternal(java.lang.String savepointName) throws SQLException {
        if (savepointName == null || savepointName.length() == 0) {
            throw SqlErrors.createSqlException("savepoint name is null", 270337);
        }

        synchronized (this) {
            checkNotClosed();

            if (txState.autoCommit) {
                throw SqlErrors.createSqlException("connection is autocommit", 139299);
            }

            return txState.setSavepoint(savepointName);
        }
    }

    /**
     * The parser pool and cached statements go first, then the transaction is rolled back and its
     * resources released, then every pending statement is closed, and the chained error is thrown
     * last.
     */
    protected void onClose() throws SQLException {
        if (metaCache != null) {
            metaCache.release();
            metaCache = null;
        }

        flushStatementCache();

        SQLException se = null;

        try {
            txState.rollback();
        } catch (SQLException e) {
            se = e;
        } finally {
            // In finally, so a failed rollback still frees the transaction's resources.
            txState.releaseResources();
        }

        try {
            synchronized (pending) {
                // The index is recomputed from pending.size() after each pass and the entry is
                // removed before close() runs, so the loop holds up even if closing a statement
                // changes pending.
                for (int i = pending.size() - 1; i >= 0; i = pending.size() - 1) {
                    Statement stat = null;

                    if (config.remote) {
                        stat = (Statement) pending.get(i);
                    } else {
                        WeakReference ref = (WeakReference) pending.get(i);
                        stat = (Statement) (ref.get());
                    }

                    pending.remove(i);

                    if (stat != null) {
                        try {
                            stat.close();
                        } catch (SQLException e) {
                            e.setNextException(se);
                            se = e;
                        }
                    }
                }
            }
        } finally {
            // clear all warnings for all opened Statements and ResultSets
            clearWarnings();

            metaData = null;

            // The parent, when present, is told with code 201 before any stored error is thrown.
            if (parent != null) {
                handleEvent(201, this);
            }

            // Throwing inside finally means this chained error replaces any unchecked exception
            // from the try block.
            if (se != null) {
                throw se;
            }
        }
    }

    /**
     * Close errors are swallowed; the fields are nulled afterwards, which is why toString copes
     * with a null config.
     */
    protected void finalize() {
        try {
            close();
        } catch (SQLException e) {
        }

        pending = null;
        config = null;
        txState = null;
    }

    /**
     * Created once per connection with its charset and cached until onClose clears it.
     */
    public java.sql.DatabaseMetaData getMetaData() throws java.sql.SQLException {
        checkNotClosed();

        if (metaData == null) {
            metaData = new HxttDatabaseMetaData(this, this.config.charSet);
        }

        return metaData;
    }

    /**
     * Stored on txState; runCommand refuses SELECT INTO OUTFILE while it is true.
     */
    synchronized public void setReadOnly(boolean readOnly) throws java.sql.SQLException {
        checkNotClosed();
        txState.readOnly = readOnly;
    }

    synchronized public boolean isReadOnly() throws java.sql.SQLException {
        checkNotClosed();
        return txState.readOnly;
    }

    /**
     * Outer quotes are stripped; the current-catalog form comes back as _CURRENT_ and is stored as
     * null.
     */
    public void setCatalog(java.lang.String cat) throws java.sql.SQLException {
        checkNotClosed();

        String ca = normalizeCatalog(cat);
        if ("_CURRENT_".equals(ca)) {
            ca = null;
        }

        // The catalog goes onto the shared config, where buildFullPath and resolvePath prefix it
        // to table paths.
        getStorageConfig().catalog = ca;
    }

    public java.lang.String getCatalog() throws java.sql.SQLException {
        checkNotClosed();

        return getStorageConfig().catalog;
    }

    /**
     * commit() runs before the level is checked, so even a rejected level ends the current
     * transaction first.
     */
    synchronized public void setTransactionIsolation(int level) throws java.sql.SQLException {
        checkNotClosed();

        commit();

        switch (level) {
            case TRANSACTION_READ_UNCOMMITTED:
            case TRANSACTION_READ_COMMITTED:
            case TRANSACTION_REPEATABLE_READ:
            case TRANSACTION_SERIALIZABLE:
            case TRANSACTION_NONE:
                break;
            default:
                throw SqlErrors.createSqlException(
                        "Connection.setTransactionIsolation(int level) only accept " +
                                "Connection.TRANSACTION_READ_UNCOMMITTED, " +
                                "Connection.TRANSACTION_READ_COMMITTED, " +
                                "Connection.TRANSACTION_REPEATABLE_READ, " +
                                "Connection.TRANSACTION_SERIALIZABLE, " +
                                "or Connection.TRANSACTION_NONE",
                        139299);
        }

        applyIsolation(level);
    }

    /**
     * A change of level commits txState directly, without notifying pending statements, before
     * switching; TRANSACTION_NONE also forces autocommit on. Setting the same level changes
     * nothing except that autocommit rule.
     */
    protected void applyIsolation(int level) throws SQLException {
        if (txState.transactionMode != level) {
            txState.commit();
            txState.transactionMode = level;
        }

        if (level == Connection.TRANSACTION_NONE) {
            txState.autoCommit = true;
        }
    }

    synchronized public int getTransactionIsolation() throws java.sql.SQLException {
        checkNotClosed();

        return txState.transactionMode;
    }

    /**
     * The first warning becomes the head; later ones go through the head's setNextWarning, which
     * appends to the end of the chain.
     */
    public void addWarning(SQLWarning sw) {
        synchronized (warningLock) {
            if (warnings == null) {
                warnings = sw;
            } else {
                warnings.setNextWarning(sw);
            }
        }
    }

    /**
     * Throws on a closed connection, while clearWarnings does not check, so onClose can still
     * clear the chain.
     */
    public java.sql.SQLWarning getWarnings() throws java.sql.SQLException {
        checkNotClosed();

        synchronized (warningLock) {
            return warnings;
        }
    }

    public void clearWarnings() throws java.sql.SQLException {
        synchronized (warningLock) {
            warnings = null;
        }
    }

    /**
     * Driver and product versions read the same two cells of the row chosen by getEngineIndex.
     */
    protected int getMajorVersion() {
        return JdbcDrivers.EMPTY_TABLE[getEngineIndex()][0];
    }

    protected int getMinorVersion() {
        return JdbcDrivers.EMPTY_TABLE[getEngineIndex()][1];
    }

    protected int getProductMajorVersion() {
        return JdbcDrivers.EMPTY_TABLE[getEngineIndex()][0];
    }

    protected int getProductMinorVersion() {
        return JdbcDrivers.EMPTY_TABLE[getEngineIndex()][1];
    }

    /**
     * Kinds above zero shift down by one, so kind 10 maps to row 9 and kinds 0 and 1 share row 0.
     */
    protected int getEngineIndex() {
        int engine = config.kind;
        if (engine > 0) {
            engine--;
        }
        return engine;
    }

    /**
     * Built from columns 0 and 3 of the DRIVER_TABLE row for this engine.
     */
    protected String getDriverInfo() {
        int engine = getEngineIndex();

        return "Acme " + JdbcDrivers.DRIVER_TABLE[engine][0] +
                " JDBC Driver -- A Type 4 JDBC" + "3.0" +
                " driver for " + JdbcDrivers.DRIVER_TABLE[engine][3];
    }

    /**
     * Used by invoke code 8200 and when runCommand builds its limit error.
     */
    protected abstract String getProductName();

    /**
     * Only the schema dbo exists: a schema pattern that does not match it yields an empty list.
     * File tables and view definitions are gathered separately, then ordered by type, schema and
     * name.
     */
    protected final ObjectList getTables(String label_, String schemaPattern, String tableNamePattern, String[] tableTypes) throws SQLException {
        String schema = normalizeSchema(schemaPattern);
        String label2 = "dbo";

        ObjectList ret = new ObjectList();

        // normalizeSchema has already mapped default schema names and a lone quote to dbo, so such
        // patterns match here.
        if (matchesPattern(label2, schema)) {
            String label = normalizeCatalog(label_);
            String tableName = stripQuotes(tableNamePattern);
            // Kind 10 also lists file tables when only VIEW is requested.
            if (tableTypes == null || ArrayUtil.indexOf(tableTypes, "TABLE") >= 0 ||
                    (ArrayUtil.indexOf(tableTypes, "VIEW") >= 0 && getStorageConfig().kind == 10)) {
                ObjectList tables = new ObjectList();
                ObjectList databases = new ObjectList();
                // collectPaths fills two parallel lists, folders and their names, at matching
                // indexes.
                collectPaths(tables, databases, label, label2);

                for (int i = 0; i < tables.size(); i++) {
                    ResourcePath dir = (ResourcePath) tables.get(i);

                    collectTableRows(ret, dir, (String) databases.get(i), label2, tableName, tableTypes);
                }
            }

            if (tableTypes == null || ArrayUtil.indexOf(tableTypes, "VIEW") >= 0) {
                collectViews(71, ret, label, label2, tableName, null);
            }
        }

        // Ordered by columns 3, 1 and 2 after quote stripping and lowercasing.
        return normalizeRows(ret, new int[]{3, 1, 2}, getEncoding());
    }

    /**
     * Adds one 11-slot row per table found in dir, with catalog and schema in the first two slots.
     */
    private final void collectTableRows(ObjectList ret, ResourcePath dir, String catalog, String schema, String tableName, String[] tableTypes) throws SQLException {
        ObjectList databaseEntries;
        if (getSearchPaths() != null) {
            databaseEntries = new ObjectList();
            // The full path is used when there are several search paths or a single null one; a
            // single named search path uses the parent path.
            boolean fullPath = getSearchPaths() != null &&
                    (getSearchPaths().length != 1 ||
                            getSearchPaths()[0] == null);
            ObjectList names = matchPaths(dir, tableName);

            for (int i = 0; i < names.size(); i++) {
                ResourcePath entry = (ResourcePath) names.get(i);

                databaseEntries.add(fullPath ? entry.getFullPath() : entry.getParentPath());
            }
        } else {
            databaseEntries = new ObjectList();
            // Without search paths the entries come from the collectPathsFor hook, which adds
            // nothing by default.
            collectPathsFor(databaseEntries, dir, tableName, tableTypes);
        }

        for (int i = 0; i < databaseEntries.size(); i++) {
            Object[] table = new Object[11];
            table[0] = catalog;
            table[1] = schema;
            Object entry = databaseEntries.get(i);
            // A String entry becomes a TABLE row whose slot 4 repeats the name; an array entry
            // supplies name, type and slot 4 itself.
            if (entry instanceof String) {
                table[2] = (String) entry;
                table[3] = "TABLE";
                table[4] = table[2];
            } else {
                Object[] parts = (Object[]) entry;
                table[2] = (String) parts[0];
                table[3] = (String) parts[1];
                table[4] = (String) parts[2];
            }

            table[5] = null;
            table[6] = null;
            table[7] = null;
            table[8] = null;
            table[9] = null;
            // Only kind 12 fills slot 10, with the 1-based position of the entry within this
            // folder.
            switch (config.kind) {
                case 12:
                    table[10] = new Integer(i + 1);
                    break;
                default:
                    break;
            }

            ret.add(table);
        }
    }

    /**
     * Example: extensions {csv, txt} with only t.txt present return t.txt; with neither present
     * t.csv is returned although it does not exist, so callers must check.
     */
    protected static ResourcePath findTableEntry(ResourcePath branch, String tableName, String[] fileExtensions) throws SQLException {
        ResourcePath subEntry;

        if (fileExtensions == null) {
            subEntry = branch.child(tableName);
        } else {
            subEntry = branch.resolveChild(tableName, fileExtensions[0]);

            // Alternatives are tried only when the first candidate is missing; with one extension
            // its path comes back whether or not it exists.
            if (fileExtensions.length > 1 && !subEntry.exists()) {
                for (int i = 1; i < fileExtensions.length; i++) {
                    ResourcePath entry = branch.resolveChild(tableName, fileExtensions[i]);
                    if (entry.exists()) {
                        return entry;
                    }
                }
                return subEntry;
            }
        }

        return subEntry;
    }

    /**
     * Same search as findTableEntry, but candidates are built with resolveWith instead of
     * resolveChild.
     */
    protected static ResourcePath findChildEntry(ResourcePath branch, String tableName, String[] fileExtensions) throws SQLException {
        ResourcePath subEntry;

        if (fileExtensions == null) {
            subEntry = branch.child(tableName);
        } else {
            subEntry = branch.resolveWith(tableName, fileExtensions[0]);

            if (fileExtensions.length > 1 && !subEntry.exists()) {
                for (int i = 1; i < fileExtensions.length; i++) {
                    ResourcePath entry = branch.resolveWith(tableName, fileExtensions[i]);
                    if (entry.exists()) {
                        return entry;
                    }
                }
                return subEntry;
            }
        }

        return subEntry;
    }

    /**
     * Hook with an empty body; subclasses add String names or {name, type, slot-4 value} arrays,
     * the two forms collectTableRows reads.
     */
    protected void collectPathsFor(ObjectList databaseEntries, ResourcePath database, String tableName, String[] clauses) throws SQLException {
    }

    /**
     * Returns the file-like children of the database folder whose full path matches the table
     * pattern combined with a search path.
     */
    protected final ObjectList matchPaths(ResourcePath database, String tableName) throws SQLException {
        ObjectList databaseEntries = new ObjectList();
        String[] databaseNames = listEntryNames(database);

        // no table for a missing directory
        if (databaseNames == null) {
            return databaseEntries;
        }

        // For kinds 2, 4, 6 and 16 resolveDatabaseDir may step up to the parent folder.
        ResourcePath folder = resolveDatabaseDir(database);

        String[] searchPaths = getSearchPaths();
        ObjectList labels = new ObjectList();
        ObjectList schemas = new ObjectList();

        if (searchPaths != null) {
            // With no table name each search path contributes %.path, and a null path contributes
            // % alone.
            if (tableName == null || tableName.length() == 0) {
                for (int i = 0; i < searchPaths.length; i++) {
                    labels.add(searchPaths[i]);
                    if (searchPaths[i] == null) {
                        schemas.add("%");
                    } else {
                        schemas.add("%." + searchPaths[i]);
                    }
                }
            } else {
                // n first holds the position of the first dot, then is reused as an index into
                // searchPaths; a name without a dot keeps -1.
                int n = tableName.indexOf('.');
                if (n >= 0) {
                    n = ArrayUtil.indexOfIgnoreCase(searchPaths, tableName.substring(n + 1));
                }

                // Example with search paths {csv, txt}: emp.txt gives only the pattern emp.txt
                // under label txt, while emp gives emp.csv and emp.txt.
                if (n >= 0) {
                    labels.add(searchPaths[n]);
                    schemas.add(tableName);
                } else {
                    for (int i = 0; i < searchPaths.length; i++) {
                        labels.add(searchPaths[i]);

                        if (searchPaths[i] == null) {
                            schemas.add(tableName);
                        } else {
                            schemas.add(tableName + "." + searchPaths[i]);
                        }
                    }
                }
            }

            for (int i = 0; i < databaseNames.length; i++) {
                ResourcePath subEntry = folder.child(databaseNames[i]);

                // Only file-like children are matched; folders are skipped.
                if (!subEntry.isFileLike()) {
                    continue;
                }

                for (int j = 0; j < schemas.size(); j++) {
                    // A null search path only matches children without an extension.
                    if (labels.get(j) != null || subEntry.getExtension() == null) {
                        if (matchesPattern(subEntry.getFullPath(), (String) schemas.get(j))) {
                            databaseEntries.add(subEntry);
                            // The break adds each child at most once even when several patterns
                            // match.
                            break;
                        }
                    }
                }
            }
        } else if (tableName == null || tableName.length() == 0) {
            labels.add(null);
            schemas.add("%");
        }

        return databaseEntries;
    }

    /**
     * A null path, or one whose isReadOnly() is false, yields null, which matchPaths treats as no
     * entries.
     */
    protected String[] listEntryNames(ResourcePath resPath) throws SQLException {
        return resPath == null || !resPath.isReadOnly() ?
                null :
                listNames(resPath);
    }

    /**
     * Same dbo rule as getTables; columns come from every table file in each folder plus the views
     * of the current catalog.
     */
    protected final ObjectList getColumnsOf(String label_, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        String schema = normalizeSchema(schemaPattern);
        String label2 = "dbo";

        ObjectList ret = new ObjectList();

        if (matchesPattern(label2, schema)) {
            String label = normalizeCatalog(label_);
            ObjectList paths = new ObjectList();
            ObjectList databases = new ObjectList();

            // paths and databases are parallel lists filled by the same scan.
            collectPaths(paths, databases, label, label2);

            String tableName = stripQuotes(tableNamePattern);
            String columnName = columnNamePattern;

            for (int i = 0; i < paths.size(); i++) {
                collectFromTables(31, ret, (ResourcePath) paths.get(i),
                        (String) databases.get(i), label2, tableName,
                        columnName);
            }

            // View columns are added only for a null or _CURRENT_ catalog label.
            if (label == null || label.equalsIgnoreCase("_CURRENT_")) {
                collectTableMeta(31, ret, label,
                        label2, tableName, columnName);
            }
        }

        // Ordered by columns 1, 2 and 16 after quote stripping and lowercasing.
        return normalizeRows(ret, new int[]{1, 2, 16}, getEncoding());
    }

    /**
     * Type 31 covers every table in dir; type 32 resolves a single table from catalog, schema and
     * name. Each table is opened without a transaction, its column rows appended and then closed.
     */
    private final void collectFromTables(int type, ObjectList ret, ResourcePath dir, String catalog, String schema,
                                         String tableName, String columnPattern) throws SQLException {
        ObjectList entries = null;
        ObjectList names = null;
        ResourcePath file = null;
        String name = null;

        switch (type) {
            case 31:
                // With search paths the tables come from matchPaths and each is opened through its
                // own file.
                if (getSearchPaths() != null) {
                    entries = matchPaths(dir, tableName);
                    break;
                }
                names = new ObjectList();
                collectPathsFor(names, dir, tableName, null);
                file = dir;
                break;
            // Type 32 ignores dir; a resolved path that is not file-like leaves nothing to open.
            case 32:
                if (getSearchPaths() != null) {
                    file = findPathWith(catalog, schema, tableName);
                    name = file.getParentPath();
                } else {
                    file = resolveDatabase(catalog, schema);
                    name = tableName;
                }
                if (!file.isFileLike()) {
                    file = null;
                }
                break;
            default:
                break;
        }

        int count;
        if (entries != null) {
            count = entries.size();
        } else if (names != null) {
            count = names.size();
        } else {
            // Type 32 yields at most one table: 1 when its file is file-like, otherwise 0.
            count = file == null ? 0 : 1;
        }

        for (int i = 0; i < count; i++) {
            if (entries != null) {
                file = (ResourcePath) entries.get(i);
                name = file.getParentPath();
            }
            if (names != null) {
                Object entry = names.get(i);
                // names holds either plain names or arrays with the name in slot 0.
                name = entry instanceof String ? (String) entry : (String) ((Object[]) entry)[0];
            }

            AbstractMetaDataSet cursor = null;
            try {
                // Opened with null txState, lock mode 6 and fetch size 0; for type 31 without
                // search paths, file is the folder itself.
                cursor = openTable(null, file, new QualifiedName(catalog, null, name, null), 6, 0, false);
                AbstractMetaDataSet.addColumnInfo(type, ret, cursor, catalog, schema, columnPattern);
            } catch (SQLException e) {
                // One unreadable table becomes a warning on the connection and the listing goes on
                // with the next.
                addWarning(SqlErrors.toSqlWarnings(e));
            } finally {
                if (cursor != null) {
                    CacheUtil.closeQuietly(cursor, getStorageConfig().delayedCloseMillis);
                }
            }
        }
    }

    /**
     * Unlike getColumnsOf, the rows are sorted directly on columns 2 and 6, without quote
     * stripping or lowercasing.
     */
    protected final ObjectList getColumnPrivilegesOf(String label_, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        String schema = normalizeSchema(schemaPattern);
        String label2 = "dbo";

        ObjectList ret = new ObjectList();

        if (matchesPattern(label2, schema)) {
            String label = normalizeCatalog(label_);
            String tableName = stripQuotes(tableNamePattern);
            collectFromTables(32, ret, null, label, label2, tableName, columnNamePattern);

            if (label == null || label.equalsIgnoreCase("_CURRENT_")) {
                collectTableMeta(32, ret, label, label2, tableName, columnNamePattern);
            }
        }

        ret.sort(new int[]{2, 6}, getEncoding());
        return ret;
    }

    /**
     * Reads index rows for one table, then overwrites the first three columns with catalog, dbo
     * and the table name.
     */
    protected final ObjectList getIndexInfoOf(String label_, String schemaPattern, String tableNamePattern, boolean unique, boolean approximate) throws SQLException {
        String schema = normalizeSchema(schemaPattern);
        String label2 = "dbo";

        ObjectList ret;

        if (matchesPattern(label2, schema)) {
            String label = normalizeCatalog(label_);
            String tableName = stripQuotes(tableNamePattern);
            ResourcePath file;
            // With search paths the table file is found through them; otherwise the database path
            // is resolved strictly.
            if (getSearchPaths() != null) {
                file = findPathWith(label, label2, tableName);
            } else {
                file = resolveDatabase(label, label2);
            }

            ret = loadIndexInfo(51, unique, this, file, label, tableName);

            // A null catalog is reported as _CURRENT_.
            if (label == null) {
                label = "_CURRENT_";
            }

            for (int i = 0; i < ret.size(); i++) {
                Object[] row = (Object[]) ret.get(i);
                row[0] = label;
                row[1] = label2;
                row[2] = tableName;
            }
        } else {
            ret = new ObjectList();
        }

        // Sorted on columns 3, 6, 5 and 7 without normalization.
        ret.sort(new int[]{3, 6, 5, 7}, getEncoding());
        return ret;
    }

    /**
     * A path that is not file-like yields an empty list without opening anything.
     */
    protected static final ObjectList loadIndexInfo(int type, boolean unique, JdbcConnection con, ResourcePath file, String catalog,
                                                    String tableName) throws SQLException {
        if (!file.isFileLike()) {
            return new ObjectList();
        }

        // Opened with lock mode 6, fetch size 0 and newScroll true; the cursor is closed in
        // finally, even when the type is rejected.
        AbstractMetaDataSet cursor = con.openTable(null, file, new QualifiedName(catalog, null, tableName, null), 6, 0, true);
        ObjectList ret;
        try {
            switch (type) {
                case 51:
                case 52:
                    ret = cursor.getEmptyRows(type, unique, con.getEncoding());
                    break;
                default:
                    throw SqlErrors.createSqlException("Internal Error in getTableIndexInfo: " + type, 270337);
            }
        } finally {
            CacheUtil.closeQuietly(cursor, con.getStorageConfig().delayedCloseMillis);
        }

        return ret;
    }

    /**
     * Same lookup as getIndexInfoOf but with type 52 and unique forced true, sorted on column 3.
     */
    protected final ObjectList getPrimaryKeysOf(String label_, String schemaPattern, String tableNamePattern) throws SQLException {
        String schema = normalizeSchema(schemaPattern);
        String label2 = "dbo";

        ObjectList ret;

        if (matchesPattern(label2, schema)) {
            String label = normalizeCatalog(label_);
            String tableName = stripQuotes(tableNamePattern);
            ResourcePath file;
            if (getSearchPaths() != null) {
                file = findPathWith(label, label2, tableName);
            } else {
                file = resolveDatabase(label, label2);
            }

            ret = loadIndexInfo(52, true, this, file, label, tableName);

            if (label == null) {
                label = "_CURRENT_";
            }

            for (int i = 0; i < ret.size(); i++) {
                Object[] row = (Object[]) ret.get(i);
                row[0] = label;
                row[1] = label2;
                row[2] = tableName;
            }
        } else {
            ret = new ObjectList();
        }

        ret.sort(new int[]{3}, getEncoding());
        return ret;
    }

    /**
     * Empty result; the super-table, version-column, cross-reference, UDT and super-type queries
     * below also return empty lists.
     */
    protected final ObjectList getTablePrivilegesOf(String catalog, String schema, String table) throws SQLException {
        return new ObjectList(0);
    }

    protected ObjectList getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        return new ObjectList(0);
    }

    protected ObjectList getVersionColumns(String catalog, String schema, String table) throws SQLException {
        return new ObjectList(0);
    }

    protected final ObjectList getCrossReferenceOf(String primaryCatalog, String primarySchema, String primaryTable,
                                                   String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
        return new ObjectList(0);
    }

    protected final ObjectList getUDTsOf(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
        return new ObjectList(0);
    }

    protected final ObjectList getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
        return new ObjectList(0);
    }

    /**
     * One row {dbo, name} per catalog name from listTableNames, only when the schema pattern
     * matches dbo.
     */
    protected ObjectList getCatalogNames(String label, String label2Pattern) throws SQLException {
        String label2 = normalizeSchema(label2Pattern);
        String label1 = "dbo";

        ObjectList catalogs = new ObjectList();

        if (matchesPattern(label1, label2)) {
            ObjectList nameList = listTableNames(normalizeCatalog(label));

            for (int i = 0; i < nameList.size(); i++) {
                catalogs.add(new Object[]{label1, nameList.get(i)});
            }
        }

        return catalogs;
    }

    /**
     * Wraps each name from listTableNames(null) into a one-slot row and orders the rows by it.
     */
    protected ObjectList getTypeInfo() throws SQLException {
        ObjectList tables = listTableNames(null);

        for (int i = 0; i < tables.size(); i++) {
            tables.setAt(i, new Object[]{tables.get(i)});
        }

        return normalizeRows(tables, new int[]{0}, getEncoding());
    }

    protected ObjectList listTableNames(String directoryPattern) throws SQLException {
        ObjectList result = new ObjectList(20);

        // A null entries list makes scanFolder record names only.
        collectPaths(null, result, directoryPattern, null);
        return result;
    }

    /**
     * Null by default, meaning no search paths; collectTableRows, matchPaths, collectFromTables
     * and the key lookups branch on it.
     */
    protected String[] getSearchPaths() {
        return null;
    }

    /**
     * Null by default; table-file checks, path resolution and the default extension all read this
     * list of extensions.
     */
    protected String[] getSchemaNames() {
        return null;
    }

    /**
     * _CURRENT_, null or an empty name keeps the storage root; any other schemaName selects the
     * child of that name.
     */
    protected ResourcePath resolveCatalogDir(String schemaName, String label) throws SQLException {
        ResourcePath folder = getStorageConfig().backingStorage;

        if (!"_CURRENT_".equalsIgnoreCase(schemaName))
            if (schemaName != null && schemaName.length() > 0)
                folder = folder.child(schemaName);

        return folder;
    }

    /**
     * Combines the catalog folder, the database folder adjustment and findTableEntry with the
     * search paths as extensions.
     */
    protected ResourcePath findPathWith(String schemaName, String label, String dataSourceName) throws SQLException {
        return findTableEntry(resolveDatabaseDir(resolveCatalogDir(schemaName, label)), dataSourceName, getSearchPaths());
    }

    /**
     * For kinds 2, 4, 6 and 16 a path whose isReadOnly() is false is replaced by its parent; other
     * kinds get it back unchanged.
     */
    protected ResourcePath resolveDatabaseDir(ResourcePath database) throws SQLException {
        switch (getStorageConfig().kind) {
            case 2:
            case 4:
            case 6:
            case 16:
                if (database.isReadOnly())
                    break;
                database = database.getParent();
                break;
            default:
                break;
        }
        return database;
    }

    /**
     * An SQLException from list() is swallowed and reported as null.
     */
    protected static final String[] listNames(ResourcePath dir) {
        try {
            return dir.list();
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * Walks folders depth-first, matching tokens[tokenIndex] at each level and recording matches
     * of the last token in names, and also in entries when that list is not null.
     */
    protected static void scanFolder(JdbcConnection con, ObjectList entries, ObjectList names, String folderName, ResourcePath folder, String[] sliceDirs, String[] tokens, int tokenIndex) throws SQLException {
        // Recursion stops once every token has been used.
        if (tokenIndex >= tokens.length) {
            return;
        }

        String token = tokens[tokenIndex];
        // Rejects the folder when a concrete token matches neither its full path nor, for a file
        // with one of sliceDirs' extensions, its parent path; or when it neither reports
        // isReadOnly() with isUnderPath nor is a table file. Null, % and _CURRENT_ tokens skip the
        // name test.
        if (token != null && !token.equalsIgnoreCase("%") && !token.equalsIgnoreCase("_CURRENT_")
                && !matchesPattern(folder.getFullPath(), token)
                && (sliceDirs == null || !matchesPattern(folder.getParentPath(), token)
                || ArrayUtil.indexOfIgnoreCase(sliceDirs, folder.getExtension()) < 0)
                || (!folder.isReadOnly() || !con.isUnderPath(folder)) && (!folder.isFileLike() || !con.isTableFile(folder))) {
            return;
        }

        // The last token records this folder, with _CURRENT_ as its name at the root where
        // folderName is still null.
        if (tokens.length == tokenIndex + 1) {
            if (entries != null) {
                entries.add(folder);
            }
            names.add(folderName == null ? "_CURRENT_" : folderName);

            if ("_CURRENT_".equalsIgnoreCase(token)) {
                return;
            }

            // Concrete tokens stop here, as does a wildcard once names holds more than one entry.
            if (token != null && !token.equalsIgnoreCase("%") || names.size() != 1) {
                return;
            }

            // a lone wildcard also lists the children of the matched folder
            tokenIndex--;
        }

        // Children come from listing a folder that reports isReadOnly(); a non-file path with
        // schema names gets its own full path as the only child.
        String[] children = null;
        if (folder.isReadOnly()) {
            children = listNames(folder);
        } else if (!folder.isFileLike() && con.getSchemaNames() != null) {
            children = new String[]{folder.getFullPath()};
        }

        if (children == null) {
            return;
        }

        for (int i = 0; i < children.length; i++) {
            if (".".equals(children[i]) || "..".equals(children[i])) {
                continue;
            }

            ResourcePath subFolder = folder.child(children[i]);
            if (subFolder.isReadOnly()) {
                // Subfolders reporting isReadOnly() are descended when their type is
                // KIND_DIRECTORY or when singleLevel is off; their name is joined onto folderName.
                if (subFolder.getType() == ResourcePath.KIND_DIRECTORY || !con.getConfig().singleLevel) {
                    scanFolder(con, entries, names,
                            QualifiedName.joinNonEmpty(folderName, subFolder.getFullPath()), subFolder, sliceDirs, tokens, tokenIndex + 1);
                }
            } else if (subFolder.isFileLike() && tokens.length == tokenIndex + 1 && con.isTableFile(subFolder)) {
                String str = subFolder.getFullPath();
                if (folderName != null)
                    str = folderName + '/' + str;

                String tokenStr = token;
                // A token lacking the file's extension gets it appended before the
                // case-insensitive comparison, so token emp is compared as emp.csv against a csv
                // file.
                if (tokenStr != null && subFolder.getExtension() != null && !tokenStr.toLowerCase()
                        .endsWith("." + subFolder.getExtension().toLowerCase())) {
                    tokenStr = tokenStr + "." + subFolder.getExtension();
                }

                // A null token accepts every table file.
                if (tokenStr == null || tokenStr.equalsIgnoreCase(str)) {
                    if (entries != null) {
                        entries.add(subFolder);
                    }
                    names.add(str);
                }
            }
        }
    }

    /**
     * False when no schema names are configured; otherwise the extension must be in the list,
     * ignoring case.
     */
    protected boolean isTableFile(ResourcePath subFolder) throws SQLException {
        return getSchemaNames() != null &&
                ArrayUtil.indexOfIgnoreCase(getSchemaNames(),
                        subFolder.getExtension()) >= 0;
    }

    /**
     * True without schema names or for kind 2; the path itself is not examined.
     */
    protected boolean isUnderPath(ResourcePath subFolder) throws SQLException {
        return getSchemaNames() == null || getStorageConfig().kind == 2;
    }

    protected ObjectList getTableTypes() throws SQLException {
        ObjectList types = new ObjectList(2);
        types.add(new Object[]{"TABLE"});
        types.add(new Object[]{"VIEW"});
        return types;
    }

    /**
     * Supplied by each storage engine; invoke code 8214 returns it.
     */
    protected abstract ObjectList getSchemasInternal() throws SQLException;

    /**
     * Built from the primary key columns; with no key, the __rowid__ column is offered when the
     * table has exactly one match for it.
     */
    protected final ObjectList getColumnsWith(String label_, String schemaPattern, String tableNamePattern, int scope, boolean nullable) throws SQLException {
        ObjectList indexes = getPrimaryKeysOf(label_, schemaPattern, tableNamePattern);
        ObjectList dest = new ObjectList();

        if (indexes.size() == 0) {
            Object[] rowidColumn = findRowIdColumn(label_, schemaPattern, tableNamePattern);
            if (rowidColumn != null) {
                dest.add(rowidColumn);
            }
        } else {
            for (int i = 0; i < indexes.size(); i++) {
                Object[] srcColumn = (Object[]) indexes.get(i);

                // With more than two key rows only __rowid__ rows survive; with one or two every
                // key column is kept. For keys a, b and __rowid__ only __rowid__ remains.
                if (indexes.size() > 2 && !"__rowid__".equals(srcColumn[3])) {
                    continue;
                }

                Object[] column = new Object[8];
                column[1] = srcColumn[3];
                // __rowid__ gets 0 in slot 0 and 2 in slot 7, other key columns 1 and 1, the same
                // values findRowIdColumn uses for its row.
                if ("__rowid__".equals(column[1])) {
                    column[0] = new Short((short) 0);
                    column[7] = new Short((short) 2);
                } else {
                    column[0] = new Short((short) 1);
                    column[7] = new Short((short) 1);
                }
                // The column name is passed as the pattern, and the row is kept only when exactly
                // one column matches it.
                ObjectList columns = getColumnsOf(label_, schemaPattern, tableNamePattern, (String) column[1]);

                if (columns.size() == 1) {
                    // this row must match the metadata layout of getColumns
                    Object[] detail = (Object[]) columns.get(0);
                    column[2] = detail[4];
                    column[3] = detail[5];
                    column[4] = detail[6];
                    column[5] = detail[7];
                    column[6] = detail[8];
                    dest.add(column);
                }
            }
        }

        return dest;
    }

    /**
     * The name __rowid__ is passed as the column pattern; a row is built only when exactly one
     * column matches.
     */
    protected Object[] findRowIdColumn(String label_, String schemaPattern, String tableNamePattern) throws SQLException {
        ObjectList columns = getColumnsOf(label_, schemaPattern, tableNamePattern,
                "__rowid__");
        if (columns.size() == 1) {
            Object[] detail = (Object[]) columns.get(0);

            Object[] column = new Object[8];
            column[0] = new Short((short) 0);
            column[1] = "__rowid__";
            column[2] = detail[4];
            column[3] = detail[5];
            column[4] = detail[6];
            column[5] = detail[7];
            column[6] = detail[8];
            column[7] = new Short((short) 2);

            return column;
        }

        return null;
    }

    /**
     * Returns a new list ordered by the given columns, each String compared after quote stripping
     * and lowercasing; the row objects themselves are unchanged.
     */
    protected static final ObjectList normalizeRows(ObjectList list, int[] indexes, String enc) throws SQLException {
        // Zero or one row needs no ordering, and the same list object is returned.
        if (list.size() <= 1) {
            return list;
        }

        ObjectList sValues = new ObjectList(list.size());
        for (int i = 0; i < list.size(); i++) {
            Object[] values = (Object[]) list.get(i);
            Object[] sValue = new Object[indexes.length + 1];
            for (int j = 0; j < indexes.length; j++) {
                sValue[j] = values[indexes[j]];
                if (sValue[j] instanceof String) {
                    sValue[j] = stripQuotes((String) sValue[j]).toLowerCase();
                }
            }

            // The original index rides along as the last key slot so the sorted keys can be mapped
            // back to their rows.
            sValue[indexes.length] = new Integer(i);
            sValues.add(sValue);
        }

        // The key rows hold the chosen values in their first slots, so the sort uses positions 0
        // to n-1 instead of the original column numbers; the index slot is not sorted on.
        indexes = new int[indexes.length];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = i;
        }
        sValues.sort(indexes, enc);

        ObjectList normalizedList = new ObjectList(list.size());
        for (int i = 0; i < sValues.size(); i++) {
            // Example: rows named 'B' and a have keys b and a, so the a row comes first, then the
            // original 'B' row.
            normalizedList.add(list.get(((Number) ((Object[]) sValues.get(i))[indexes.length]).intValue()));
        }

        return normalizedList;
    }

    public java.sql.Statement createStatement() throws java.sql.SQLException {
        return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency) throws java.sql.SQLException {
        // Holdability again defaults to txState.concurrency.
        return createStatement(resultSetType, resultSetConcurrency, txState.concurrency);
    }

    /**
     * Checks the connection is open, then registers the new statement before returning it.
     */
    public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws java.sql.SQLException {
        checkNotClosed();

        SqlStatement stat = new SqlStatement(this, resultSetType, resultSetConcurrency, resultSetHoldability);
        registerRequest(stat);
        return stat;
    }

    public java.sql.PreparedStatement prepareStatement(java.lang.String sql) throws java.sql.SQLException {
        return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    public java.sql.PreparedStatement prepareStatement(java.lang.String sql, int resultSetType, int resultSetConcurrency) throws java.sql.SQLException {
        return prepareStatement(sql, resultSetType, resultSetConcurrency, txState.concurrency);
    }

    public java.sql.PreparedStatement prepareStatement(java.lang.String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws java.sql.SQLException {
        return newPreparedStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability, null);
    }

    /**
     * returnGeneratedKeys is null, Boolean.TRUE, an int[] or a String[] depending on which
     * prepareStatement overload called.
     */
    public PreparedStatement newPreparedStatement(String str, int resultSetType, int resultSetConcurrency, int resultSetHoldability, Object returnGeneratedKeys) throws java.sql.SQLException {
        checkNotClosed();
        PreparedStatementImpl stat = new PreparedStatementImpl(this, str, resultSetType, resultSetConcurrency, resultSetHoldability, returnGeneratedKeys);
        registerRequest(stat);
        return stat;
    }

    /**
     * After setTypeMap(null) the next call creates a fresh empty map.
     */
    public java.util.Map getTypeMap() throws java.sql.SQLException {
        if (typeMap == null) {
            typeMap = new java.util.HashMap(0);
        }

        return typeMap;
    }

    public void setTypeMap(java.util.Map map) throws java.sql.SQLException {
        typeMap = map;
    }

    public java.lang.String getEncoding() {
        return config.charSet;
    }

    /**
     * The page size from the storage config serves as fetch flags for prepareResult and
     * FileFactory.open.
     */
    protected int getFetchFlags() {
        return getStorageConfig().pageSize;
    }

    protected void setGotoFlag(boolean reserved) {
        config.reserved = reserved;
    }

    /**
     * A reusable single-command task of types 68 to 72 whose first cursor has resource entries is
     * kept for reuse; every other task closes its cursors with the delay.
     */
    protected void releaseTask(BaseStatement task, boolean reusable) {
        int delay = getStorageConfig().delayedCloseMillis;
        // A delay of zero or less disables caching entirely.
        if (reusable && delay > 0 && task.columns != null && task.columns.length == 1) {
            switch (task.columns[0].commandType) {
                case 68:
                case 69:
                case 70:
                case 71:
                case 72:
                    if (task.cursors[0] != null && task.cursors[0].resource.entries != null) {
                        cacheTask(task, delay);
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
        task.closeCursors(delay);
    }

    /**
     * Prunes when more than 300 tasks are cached, then stores the task under its SQL text and
     * schedules it on statementCache with its version and delay.
     */
    private void cacheTask(BaseStatement task, int delay) {
        // The size test runs outside the lock; only the pruning pass locks preparedCache.
        if (preparedCache.size() > 300) {
            synchronized (preparedCache) {
                Object[] tasks = preparedCache.values();
                for (int i = 0; i < tasks.length; i++) {
                    BaseStatement cached = (BaseStatement) tasks[i];
                    // Tasks without commands are dropped, and tasks not marked forwardOnly are
                    // dropped with their cursors closed; forward-only tasks survive this pass.
                    if (cached.columns == null) {
                        preparedCache.remove(cached.getSqlText());
                    } else if (!cached.forwardOnly) {
                        preparedCache.remove(cached.getSqlText());
                        cached.closeCursors(getStorageConfig().delayedCloseMillis);
                    }
                }
            }
            // If pruning leaves more than 150, everything is flushed: 320 cached and 200 left
            // after pruning means a full flush, after which this task is the only entry.
            if (preparedCache.size() > 150) {
                flushStatementCache();
            }
        }
        // A task already stored under the same SQL text is replaced.
        preparedCache.put(task.getSqlText(), task);
        synchronized (preparedCache) {
            if (statementCache == null) {
                statementCache = new ExpiryCleaner();
            }
        }
        // The version passed here is the one prepareTask increments when it takes the task back
        // out.
        statementCache.track(task, task.getVersion(), delay, true);
    }

    /**
     * Always returns a QueryState for the SQL; only a positive timeout puts it on statementCache,
     * in milliseconds (30 becomes 30000) with version 1.
     */
    protected QueryState startTimer(int seconds, String sql) throws SQLException {
        QueryState timer = new QueryState(sql);
        if (seconds > 0) {
            synchronized (preparedCache) {
                if (statementCache == null) {
                    statementCache = new ExpiryCleaner();
                }
            }
            statementCache.track(timer, 1, seconds * 1000, true);
        }
        return timer;
    }

    /**
     * The cache is copied and emptied under the lock, and the cursors are closed outside it with
     * delay -1.
     */
    private void flushStatementCache() {
        Object[] tasks;
        int i;
        synchronized (preparedCache) {
            tasks = preparedCache.values();
            preparedCache.clear();
            i = 0;
        }
        for (; i < tasks.length; i++) {
            ((BaseStatement) tasks[i]).closeCursors(-1);
        }
    }

    /**
     * With unescape set, backslash escapes are decoded first, so the cache key is the decoded
     * text.
     */
    protected BaseStatement prepareTask(String sql, boolean unescape) throws SQLException {
        if (unescape && sql.indexOf("\\") >= 0) {
            sql = String.valueOf(com.dorlafen.global.ByteCodec.unescape(sql.toCharArray()));
        }
        // remove hands a cached task to one caller only; cacheTask puts it back later.
        BaseStatement task = (BaseStatement) preparedCache.remove(sql);
        if (task != null) {
            // The version is bumped even for a task without commands, which is then dropped and
            // the SQL parsed again.
            task.incrementVersion();
            if (task.columns != null) {
                return task;
            }
        }
        return new BaseStatement(this, parseStatements(sql), sql);
    }

    /**
     * Runs every command of the task in order with one shared timer, collecting update counts and
     * result sets, and commits once afterwards when needed.
     */
    protected synchronized void executeAll(ObjectList results, SqlStatement stat, int mode, BaseStatement task, ResultHolder batch) throws SQLException {
        try {
            // With a parent, the SQL text becomes the label and the parent gets event 202 before
            // and 203 after the commands.
            if (parent != null) {
                setLabel(task.getSqlText());
                parent.handleEvent(202, this);
            }
            int count = 0;
            QueryState timer = startTimer(stat.getQueryTimeout(), task.getSqlText());
            for (int i = 0; i < task.columns.length; i++) {
                Object result = executeCommand(stat, mode, task, task.columns[i], task.openCursor(i, stat), batch, timer);
                // Numbers are summed and kept, result sets are kept, and anything else, such as
                // the SENTINEL from transaction commands, is dropped.
                if (result instanceof Number) {
                    count += ((Number) result).intValue();
                    results.add(result);
                } else if (result instanceof ResultSet) {
                    results.add(result);
                }
            }
            if (parent != null) {
                parent.handleEvent(203, this);
            }
            // Commits only with an isolation level other than NONE, autocommit on and a positive
            // total: counts 2, 0 and 1 give 3 and commit, all zeros do not.
            if (txState.transactionMode != 0 && txState.autoCommit && count > 0) {
                commit();
            }
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            // Non-SQL failures are wrapped with their cause; SQLExceptions pass through unchanged.
            throw SqlErrors.createSqlExceptionFromCause(e, 393216);
        }
    }

    /**
     * Runs only the first command, labelled with task.getColumnName(0), and commits under the same
     * rule as executeAll but on that single count.
     */
    protected synchronized Object executeFirst(SqlStatement stat, int mode, BaseStatement task, ResultHolder batch) throws SQLException {
        try {
            if (parent != null) {
                setLabel(task.getColumnName(0));
                parent.handleEvent(202, this);
            }
            QueryState timer = startTimer(stat.getQueryTimeout(), task.getSqlText());
            Object result = executeCommand(stat, mode, task, task.columns[0], task.openCursor(0, stat), batch, timer);
            if (parent != null) {
                parent.handleEvent(203, this);
            }
            if (txState.transactionMode != 0 && txState.autoCommit && result instanceof Number && ((Number) result).intValue() > 0) {
                commit();
            }
            return result;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw SqlErrors.createSqlExceptionFromCause(e, 393216);
        }
    }

    /**
     * Preloads rows for plans over a single resource, up to a per-kind limit, and descends into
     * child plans for compound queries.
     */
    private void preloadCache(StatementPlan plan) throws SQLException {
        if (plan.resource.entries != null) {
            boolean single = plan.resource.entries.length == 1;
            if (single) {
                int limit;
                // Limits: 100 rows for kinds 12, 14, 16 and 22; 400 for 18 and 20; 1000 for the
                // rest.
                switch (config.kind) {
                    case 12:
                    case 14:
                    case 16:
                    case 22:
                        limit = 100;
                        break;
                    case 18:
                    case 20:
                        limit = 400;
                        break;
                    default:
                        limit = 1000;
                        break;
                }
                // Only when columns exist, options is null and maxRows is not positive are the
                // columns checked, and then a TypedValue column with count() other than 1078
                // cancels the preload; otherwise it goes ahead.
                if (plan.columns != null && plan.options == null && plan.maxRows <= 0) {
                    for (int i = 0; i < plan.columns.length; i++) {
                        if (plan.columns[i] instanceof TypedValue
                                && plan.columns[i].count() != 1078) {
                            single = false;
                            break;
                        }
                    }
                }
                if (single) {
                    CacheUtil.preloadRows(plan.columns, plan.resource.entries, 0, limit);
                }
            }
        } else if (plan.children != null) {
            // The first child is always visited; a later child only when the childIndexes entry
            // before it equals 1012.
            preloadCache(plan.children[0]);
            for (int i = 1; i < plan.children.length; i++) {
                if (plan.childIndexes[i - 1] == 1012) {
                    preloadCache(plan.children[i]);
                }
            }
        }
    }

    /**
     * Checks the call mode, optionally preloads, and runs the command once or, for a batch, once
     * per parameter row, leaving per-row counts in batch.offsets.
     */
    private Object executeCommand(SqlStatement stat, int mode, BaseStatement task, SqlCommand command, ResourceHolder branch, ResultHolder batch, QueryState timer) throws SQLException {
        if (command.target != null) {
            // A target of Boolean.TRUE answers from InformationParserResultSet; when
            // branch.resource.lock is set its buildIndexInfoResultSet answers; other targets go on
            // to normal execution.
            if (command.target == Boolean.TRUE) {
                return InformationParserResultSet.createResultSet(command, config.charSet);
            }
            if (branch.resource != null && branch.resource.lock != null) {
                return branch.resource.lock.buildIndexInfoResultSet();
            }
        }
        // Mode 69 accepts only command types 69, 70, 162 and 156; mode 71 rejects 69 and 70; other
        // modes accept anything.
        switch (mode) {
            case 69:
                if (command.commandType != 69 && command.commandType != 70 && command.commandType != 162 && command.commandType != 156) {
                    throw SqlErrors.createSqlException("Error: Please use executeUpdate, not executeQuery", 155648);
                }
                break;
            case 71:
                if (command.commandType != 69 && command.commandType != 70) {
                    break;
                }
                throw SqlErrors.createSqlException("Error: Please use executeQuery, not executeUpdate", 155648);
            default:
                break;
        }
        // With autoSync, queries of types 69 and 70 always preload.
        if (getStorageConfig().autoSync) {
            switch (command.commandType) {
                case 69:
                case 70:
                    preloadCache((StatementPlan) branch);
                    break;
                default:
                    break;
            }
        }
        // No batch range means a single run; a type 69 query also preloads when openMode is
        // positive.
        if (batch.indexes == null) {
            if (command.commandType == 69 && getStorageConfig().openMode > 0) {
                preloadCache((StatementPlan) branch);
            }
            Object result = runCommand(stat, mode, task, command, branch, batch, timer);
            timer.suspend();
            return result;
        }
        // indexes is an inclusive range of parameter rows: {3, 9} gives 7 runs.
        int count = batch.indexes[1] - batch.indexes[0] + 1;
        // The single-pass insert is tried only for more than five rows and without autoSync.
        if (count > 5 && !getStorageConfig().autoSync) {
            switch (command.commandType) {
                case 68: {
                    CachedRows insert = (CachedRows) branch;
                    // Only an insert with exactly one VALUES row and no context qualifies.
                    if (insert.rows != null && insert.rows.length == 1 && insert.context == null) {
                        Object[] row = insert.rows[0];
                        Object[] values = new Object[row.length];
                        boolean constant = true;
                        IntList positions = new IntList();
                        IntList paramIndexes = new IntList();
                        // Parameter slots record their position and parameter index; every other
                        // value must be free of unresolved parts and is converted once for all
                        // rows.
                        for (int i = 0; i < row.length; i++) {
                            if (row[i] instanceof ColumnRef) {
                                positions.add(i);
                                paramIndexes.add(((ColumnRef) row[i]).getIndex());
                            } else {
                                if (ExpressionOps.containsUnresolved(row[i])) {
                                    constant = false;
                                    break;
                                }
                                values[i] = ExpressionOps.convertValue(row[i], getStorageConfig().prefetchCount, config.charSet);
                            }
                        }
                        // a single-row insert with only parameters and constants can be batched in one pass
                        if (constant && (task.resultCache.objectRows == null || paramIndexes.getSize() == task.resultCache.objectRows[0].length)) {
                            // For VALUES (?, ?, 'x') positions become {0, 1} and values[2] holds
                            // 'x'; the two parameters must match the width of the first parameter
                            // row when one exists.
                            int[] columnPositions = null;
                            int[] parameterPositions = null;
                            if (positions.getSize() > 0) {
                                columnPositions = positions.toArray();
                                parameterPositions = paramIndexes.toArray();
                            }
                            // The Integer returned is the count from CacheUtil.insertRows for the
                            // whole batch.
                            return new Integer(CacheUtil.insertRows(insert, task, batch, count, values, columnPositions, parameterPositions, getStorageConfig()));
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // One slot per parameter row; runs that return no Number leave their slot at 0.
        int[] counts = new int[count];
        int done = 0;
        try {
            for (; done < count; done++) {
                Object result = runCommand(stat, mode, task, command, branch, batch, timer);
                if (result instanceof Number) {
                    counts[done] = ((Number) result).intValue();
                }
                // Advancing rowIndex makes the next run read the next parameter row.
                task.resultCache.rowIndex++;
            }
            timer.suspend();
            // Returns the number of runs, not the sum of their counts; the per-row counts are in
            // batch.offsets.
            return new Integer(done);
        } finally {
            // On a failure counts is cut down to the rows that completed, and batch.offsets is
            // still set before the exception propagates.
            if (done < count) {
                counts = ArrayUtil.copyRange(counts, 0, done, done);
            }
            batch.offsets = counts;
        }
    }

    private Object runCommand(SqlStatement stat, int mode, BaseStatement task, SqlCommand command, ResourceHolder branch, ResultHolder batch, QueryState timer) throws SQLException {
        // Structural commands (5, 9 to 12, 14, 18 to 25, 27 and 120) first flush the statement
        // cache and commit, so cached cursors are closed and transaction work ended before the
        // command runs.
        switch (command.commandType) {
            case 2:
                // Counts come back as Integer, except types 19 and 21, which return Long.
                return new Integer(CacheUtil.createTableAsSelect((CreateTableCommand) command, task, timer, stat, getStorageConfig()));
            case 3:
                return new Integer(CacheUtil.createViewFromSelect((CreateViewCommand) command, task, stat, getStorageConfig()));
            case 5: {
                flushStatementCache();
                commit();
                IndexDefinition create = (IndexDefinition) command;
                // The index columns are copied out of create.indexes into an array for
                // createIndex.
                com.valsalia.sql.ColumnInfo[] columns = new com.valsalia.sql.ColumnInfo[create.indexes.size()];
                create.indexes.setElements(columns);
                return new Integer(createIndex(create.flag != null, create.node, create.indexFile, create.indexKey != null, columns));
            }
            case 6:
                return new Integer(SequenceHelper.createSequence(this, ((TypedResult) command).flag != null, ((TypedResult) command).node, ((TypedResult) command).options));
            case 7:
                return new Integer(createCatalogCheck(((BooleanColumn) command).typeFlag != null, ((BooleanColumn) command).text));
            case 8:
                return new Integer(createDatabaseCommand((WrappedCommand) command, task));
            case 9:
            case 10:
                flushStatementCache();
                commit();
                return new Integer(CacheUtil.cloneTable((NodeValue) command, task, timer, stat, getStorageConfig()));
            case 11:
            case 12:
                flushStatementCache();
                commit();
                return new Integer(CacheUtil.cloneTable((NodeValue) command, task, timer, stat, getStorageConfig()));
            case 13:
                return new Integer(SequenceHelper.alterSequence(this, ((SourceWrapper) command).node, ((SourceWrapper) command).options));
            case 14:
                flushStatementCache();
                commit();
                return new Integer(alterTable(((SubQuery) command).value != null, ((SubQuery) command).node, ((SubQuery) command).options));
            case 16:
                return new Integer(CacheUtil.evaluateRowCondition(((NodeValue) command).node, true, this));
            case 17:
                return new Integer(CacheUtil.evaluateRowCondition(((NodeValue) command).node, false, this));
            case 18:
                flushStatementCache();
                commit();
                return new Integer(truncateObject(((BooleanColumn2) command).value != null, ((BooleanColumn2) command).node));
            case 19:
                flushStatementCache();
                commit();
                return new Long(packTable(((BooleanColumn2) command).value != null, ((BooleanColumn2) command).node));
            case 20:
                flushStatementCache();
                commit();
                return new Integer(purgeObject(((BooleanColumn2) command).value != null, ((BooleanColumn2) command).node));
            case 21:
                flushStatementCache();
                commit();
                return new Long(truncateTable(((BooleanColumn2) command).value != null, ((BooleanColumn2) command).node));
            case 22:
                flushStatementCache();
                commit();
                return new Integer(dropSequenceInternal((BooleanColumn2) command));
            case 23:
                flushStatementCache();
                commit();
                return new Integer(dropDatabase((BooleanColumn2) command));
            case 24:
                flushStatementCache();
                commit();
                return new Integer(deleteIndex(((IndexDropper) command).value != null, ((IndexDropper) command).node, ((IndexDropper) command).indexFile, ((IndexDropper) command).indexColumns));
            case 25:
                flushStatementCache();
                commit();
                return new Integer(dropView((BooleanColumn2) command));
            case 26:
                return new Integer(SequenceHelper.dropSequence(this, ((BooleanColumn2) command).value != null, ((BooleanColumn2) command).node));
            case 27:
                flushStatementCache();
                commit();
                return new Integer(dropTable(((BooleanColumn2) command).value != null, ((BooleanColumn2) command).node));
            case 68:
                // statement count of the evaluation edition
                if (getStorageConfig().autoSync) {
                    // The counter is static and shared per kind; once it passes 498 after the
                    // increment, every further insert of that kind throws.
                    opCounts[config.kind]++;
                    if (opCounts[config.kind] > 498) {
                        throw JdbcDrivers.createError(getEngineIndex(), getProductName());
                    }
                }
                return new Integer(CacheUtil.executeInsert(task.forwardOnly, (CachedRows) branch, timer, stat, batch, getStorageConfig()));
            case 69:
            case 70: {
                // Local connections add 10 per query and remote ones 1, against a limit of 490:
                // locally 49 queries pass and the 50th fails. maxRows is then capped per kind.
                if (getStorageConfig().autoSync) {
                    if (config.remote) {
                        opCounts[config.kind]++;
                    } else {
                        opCounts[config.kind] += 10;
                    }
                    if (opCounts[config.kind] > 490) {
                        throw JdbcDrivers.createError(getEngineIndex(), getProductName());
                    }
                    switch (config.kind) {
                        case 12:
                        case 14:
                        case 16:
                        case 22:
                            stat.maxRows = 100L;
                            break;
                        case 18:
                        case 20:
                            stat.maxRows = 400L;
                            break;
                        default:
                            stat.maxRows = 1000L;
                            break;
                    }
                }
                // From here the branch is read as a query plan.
                StatementPlan plan = (StatementPlan) branch;
                // The INTO OUTFILE name is on the parsed SELECT.
                String outfile = command instanceof QueryNode ? ((QueryNode) command).outFile : null;
                ResourcePath outFile = null;
                boolean csv = true;
                // An INTO OUTFILE target needs a writable connection and is placed in the storage
                // folder, or in its parent when the storage is a file.
                if (outfile != null) {
                    if (isReadOnly()) {
                        throw SqlErrors.createSqlException("Error: SELECT INTO OUTFILE sql can't be used for readonly connection",
                                147456);
                    }
                    ResourcePath dir = getStorageConfig().backingStorage;
                    if (dir.isFileLike()) {
                        dir = dir.getParent();
                    }
                    // Names longer than four characters ending in .xml, any case, are written as
                    // XML under their own name; out.XML is XML, while out becomes a csv file.
                    if (outfile.length() > 4 && outfile.charAt(outfile.length() - 4) == '.'
                            && (outfile.charAt(outfile.length() - 3) == 'x'
                            || outfile.charAt(outfile.length() - 3) == 'X')
                            && (outfile.charAt(outfile.length() - 2) == 'm'
                            || outfile.charAt(outfile.length() - 2) == 'M')
                            && (outfile.charAt(outfile.length() - 1) == 'l'
                            || outfile.charAt(outfile.length() - 1) == 'L')) {
                        outFile = dir.child(outfile);
                        csv = false;
                    } else {
                        // A missing csvfileExtension property, or a lone dot, means csv.
                        String property = config.properties.getProperty("csvfileExtension");
                        if (property == null || property.equalsIgnoreCase(".")) {
                            property = "csv";
                        }
                        outFile = dir.resolveChild(outfile, property);
                    }
                    // The file must lie under the target folder, and an existing directory of the
                    // same name is refused.
                    if (!dir.isUnderPath(outFile)) {
                        throw SqlErrors.createSqlException("Failed to select into outfile " + outFile
                                + " since it is an invalid file name.", 249856);
                    }
                    if (outFile.exists() && !outFile.isFileLike()) {
                        throw SqlErrors.createSqlException("Failed to select into outfile " + outFile
                                + " because there is a directory with the same name.", 245760);
                    }
                }
                if (stat.maxRows > 4096L && getStorageConfig().openMode > 0) {
                    stat.maxRows = (int) (com.dorlafen.global.DateUtils.currentMillis() % 4096L / 12L);
                }
                // Runs the query with the statement's max rows and fetch size; the export below
                // reads the returned result.
                AbstractResultSet result = CacheUtil.executeCompound(task.forwardOnly, plan, timer, stat, stat.getMaxRows(), stat.getFetchSize(), false,
                        getStorageConfig());
                // Export runs after the query, from the same AbstractResultSet that is returned.
                if (outFile != null) {
                    if (csv) {
                        CacheUtil.exportCsv(result, outFile, getSettings(), getStorageConfig());
                    } else {
                        OutfileWriter.writeXmlDocument(result, outFile, getSettings(), getStorageConfig());
                    }
                }
                return result;
            }
            case 71:
                // Same shared counter, here with a limit of 499 after the increment.
                if (getStorageConfig().autoSync) {
                    opCounts[config.kind]++;
                    if (opCounts[config.kind] > 499) {
                        throw JdbcDrivers.createError(getEngineIndex(), getProductName());
                    }
                }
                return new Integer(CacheUtil.runStatementBatch(task.forwardOnly, (CursorState) branch, timer, stat, getStorageConfig()));
            case 72:
                return new Integer(CacheUtil.countMatchingRows(task.forwardOnly, (WriteSession) branch, timer, stat, getStorageConfig()));
            case 79:
                return new Integer(CacheUtil.declareVariableList((RowCollector) command, task, getStorageConfig().prefetchCount, config.charSet));
            case 120:
                flushStatementCache();
                commit();
                return new Integer(reindex(((IndexRebuildTask) command).node, ((IndexRebuildTask) command).indexList));
            case 141:
            case 142: {
                TransactionOptions txMode;
                // An OptionHolder command only applies its options; any other form first turns
                // autocommit off, which commits pending work when autocommit was on.
                if (command instanceof OptionHolder) {
                    txMode = ((OptionHolder) command).options;
                } else {
                    setAutoCommit(false);
                    txMode = ((ConditionHolder) command).holder;
                }
                if (txMode != null) {
                    // The isolation level is applied only when it differs from -80298029;
                    // setTransactionIsolation commits before switching.
                    if (txMode.isolationLevel != -80298029) {
                        setTransactionIsolation(txMode.isolationLevel);
                    }
                    if (txMode.readOnly != null) {
                        setReadOnly(txMode.readOnly);
                    }
                }
                // Transaction commands return SqlTypes.SENTINEL, which executeAll leaves out of
                // its results.
                return SqlTypes.SENTINEL;
            }
            case 151:
                commit();
                return SqlTypes.SENTINEL;
            case 152:
                // The savepoint name is the command's text; a null name means a full rollback.
                rollbackToSavepointInternal(((StringValue) command).text);
                return SqlTypes.SENTINEL;
            case 154:
                setSavepointInternal(((StringValue) command).text);
                return SqlTypes.SENTINEL;
            case 155:
                releaseSavepointInternal(((StringValue) command).text);
                return SqlTypes.SENTINEL;
            case 156:
                // Only statements created by prepareCall can run a procedure; any other statement
                // gets an error.
                if (stat instanceof StoredProcedureStatement) {
                    return ((StoredProcedureStatement) stat).invokeProcedure((IndexInfo) command, mode);
                }
                throw SqlErrors.createSqlException("Stored procedure can be only used in CallableStatement", 270337);
            case 161:
                return new Integer(CacheUtil.declareVariable((LiteralValue) command, task, getStorageConfig().prefetchCount, config.charSet));
            case 162: {
                // Outside modes 69 and 70 this returns null and produces no result.
                if (mode != 69 && mode != 70) {
                    return null;
                }
                ObjectList rows = new ObjectList(1);
                rows.add(new Object[]{command.name});
                // One VARCHAR column (java.sql.Types 12) named COMMENT holding the command name,
                // sized from that name.
                ColumnInfo[] columns = {new ColumnInfo(null, 0, "COMMENT", 12, 1,
                        ExpressionOps.computeLength(12, command.name, getStorageConfig().prefetchCount), 0, 0, config.charSet)};
                SerializableRowSet rs = new SerializableRowSet(columns, rows, config.charSet);
                rs.setStatement(stat);
                return rs;
            }
            default:
                // Unknown types fail with the type number and the SQL text.
                throw SqlErrors.createSqlException("Inner error: an unsupported sql type: " + command.commandType + " for " + task.getSqlText(), 40960);
        }
    }

    protected abstract int createTable(boolean ifNotExists, QualifiedName table, ObjectList columns, ObjectList[] rows)
            throws SQLException;

    protected abstract int createTableFromStream(boolean ifNotExists, QualifiedName table, InputStream in) throws SQLException;

    /**
     * Folds the schema into the name when the search paths do not claim it, strictCatalog is set
     * and the child of that name does not report isReadOnly(): schema s with table t becomes s.t
     * with no schema.
     */
    protected void qualifyWithCatalog(QualifiedName name) throws SQLException {
        if (name.getSchema() != null && !name.mergeSchemaIntoName(getSearchPaths()) && strictCatalog
                && !getStorageConfig().backingStorage.child(name.getSchema()).isReadOnly()) {
            name.setName(name.getSchema() + "." + name.getLabel());
            name.setSchema(null);
        }
    }

    /**
     * Lets mergeSchemaIntoName fold the schema using the schema-name extensions.
     */
    protected void qualifyWithSchemas(QualifiedName name) throws SQLException {
        if (name.getSchema() != null) {
            name.mergeSchemaIntoName(getSchemaNames());
        }
    }

    /**
     * Returns the view cache for a catalog, creating it on first use and reloading it whenever the
     * definition file is newer than the last read.
     */
    protected synchronized CatalogCache getCatalogCache(String catalog) throws SQLException {
        // A null catalog is keyed as the empty string.
        String label = catalog == null ? "" : catalog;
        CatalogCache catalogInfo = (CatalogCache) catalogCache.get(label);

        if (catalogInfo == null) {
            catalogInfo = new CatalogCache();
            catalogCache.put(label, catalogInfo);

            ResourcePath dir = resolveCatalogDir(catalog, getDbName());
            // A file-like catalog keeps its views in a .vws file built from its parent path; a
            // folder keeps them in hdbview.vws inside it.
            if (dir.isFileLike()) {
                catalogInfo.manager = dir.resolveWith(dir.getParentPath(), VIEW_SUFFIX);
            } else {
                catalogInfo.manager = dir.resolveChild(HDB_VIEW_DIR, VIEW_SUFFIX);
            }
        }

        // A missing file empties the persisted views but keeps tempViews.
        if (!catalogInfo.manager.exists()) {
            catalogInfo.values.clear();
            catalogInfo.indexMap.clear();
        } else if (catalogInfo.manager.isFileLike() && catalogInfo.timestamp < catalogInfo.manager.lastModified()) {
            // The timestamp moves forward before parsing, so a file that fails to parse leaves the
            // cache empty until it changes again.
            catalogInfo.timestamp = catalogInfo.manager.lastModified();
            catalogInfo.values.clear();
            catalogInfo.indexMap.clear();

            // An empty file reads as "" and leaves the cache empty.
            String text = readViewText(catalogInfo.manager);
            if (text.length() > 0) {
                IndexSlot streamNode = parseStatements(text);

                for (int i = 0; i < streamNode.buffer.size(); i++) {
                    SqlCommand stat = (SqlCommand) streamNode.buffer.get(i);

                    if (stat instanceof CreateViewCommand) {
                        CreateViewCommand view = (CreateViewCommand) stat;
                        // The key includes the catalog prefix from buildFullPath, so every lookup
                        // must build its key the same way.
                        String fullPath = buildFullPath(this, view.node);

                        catalogInfo.indexMap.put(fullPath,
                                catalogInfo.values.size());
                        // view.name holds the text that createView writes to the file and
                        // collectViews parses again.
                        catalogInfo.values.add(view.name);
                    }
                }
            }
        }

        return catalogInfo;
    }

    /**
     * Parses each persisted and temporary view text and, by type, adds table rows (71), procedure
     * rows (61), procedure columns (62) or the first matching procedure (63).
     */
    protected final void collectViews(int type, ObjectList ret, String catalog, String schema, String tablePattern, String columnPattern)
            throws SQLException {
        CatalogCache catalogCache = getCatalogCache(catalog);
        if (catalogCache != null) {
            // Persisted views come first, then temporary ones.
            ObjectList sqls = new ObjectList(catalogCache.values.size() +
                    catalogCache.tempViews.size());
            sqls.addAll(catalogCache.values);
            sqls.addAllArray(catalogCache.tempViews.values());

            for (int i = 0; i < sqls.size(); i++) {
                String sql = (String) sqls.get(i);

                try {
                    // A text that fails to parse is skipped silently by the catch at the end of
                    // the loop.
                    IndexSlot program = parseStatements(sql);

                    // Type 71 lists only programs whose index is 0; others fall to the checks
                    // below, which skip them for this type.
                    if (type == 71 && program.index == 0) {
                        for (int j = 0; j < program.buffer.size(); j++) {
                            SqlCommand stat = (SqlCommand) program.buffer.get(j);
                            if (stat instanceof CreateViewCommand) {
                                String name = ((CreateViewCommand) stat).node.getLabel();

                                if (matchesPattern(name, tablePattern)) {
                                    Object[] view = new Object[10];
                                    view[0] = catalog;
                                    view[1] = schema;
                                    view[2] = name;
                                    view[3] = "VIEW";
                                    view[4] = name;
                                    view[5] = null;
                                    view[6] = null;
                                    view[7] = null;
                                    view[8] = null;
                                    view[9] = null;

                                    ret.add(view);
                                }
                            }
                        }
                        continue;
                    }

                    if (type == 61) {
                        for (int j = 0; j < program.buffer.size(); j++) {
                            SqlCommand stat = (SqlCommand) program.buffer.get(j);
                            if (stat instanceof CreateViewCommand) {
                                CreateViewCommand cur = (CreateViewCommand) stat;
                                String name = cur.node.getLabel();

                                if (matchesPattern(name, tablePattern)) {
                                    Object[] table = new Object[8];
                                    table[0] = catalog;
                                    table[1] = schema;
                                    table[2] = name;
                                    // The program's index goes into slot 3 as a Short, with fixed
                                    // values 0, 1 and 2 in slots 4, 5 and 7 and the view text in
                                    // slot 6.
                                    table[3] = new Short((short) program.index);
                                    table[4] = new Short((short) 0);
                                    table[5] = new Short((short) 1);
                                    table[6] = cur.name;
                                    table[7] = new Short((short) 2);
                                    ret.add(table);
                                }
                            }
                        }
                        continue;
                    }

                    // Types other than 61, 62, 63 and 71 add nothing.
                    if (type != 63 && type != 62) {
                        continue;
                    }

                    for (int j = 0; j < program.buffer.size(); j++) {
                        SqlCommand stat = (SqlCommand) program.buffer.get(j);
                        if (stat instanceof CreateViewCommand) {
                            CreateViewCommand cur = (CreateViewCommand) stat;

                            if (matchesPattern(cur.node.getLabel(), tablePattern)) {
                                String name = cur.node.getLabel();
                                // The procedure body is cut from the first SELECT, in any case,
                                // after the view name's position.
                                String procSql = sql.substring(cur.name.indexOf(name) + name.length());
                                procSql = procSql.substring(procSql.toUpperCase().indexOf("SELECT"));
                                StatementMetadata procedure = new StatementMetadata(procSql, program.index, true);
                                // Type 63 needs only one procedure and returns at the first match.
                                if (type == 63) {
                                    ret.add(procedure);
                                    return;
                                }
                                // Type 62 lets the procedure metadata add its column rows.
                                procedure.describe(this, ret, catalog, null, name, columnPattern);
                            }
                        }
                    }
                } catch (SQLException ex) {
                }
            }
        }
    }

    /**
     * Opens every matching view defined by an index-0 program and appends its column rows; a text
     * that fails to parse is skipped.
     */
    protected void collectTableMeta(int type, ObjectList ret, String catalog, String schema,
                                    String tableName, String columnPattern)
            throws SQLException {
        CatalogCache catalogCache = getCatalogCache(catalog);
        if (catalogCache != null) {
            ObjectList sqls = new ObjectList(catalogCache.values.size() +
                    catalogCache.tempViews.size());
            sqls.addAll(catalogCache.values);
            sqls.addAllArray(catalogCache.tempViews.values());

            for (int i = 0; i < sqls.size(); i++) {
                String sql = (String) sqls.get(i);

                try {
                    IndexSlot program = parseStatements(sql);

                    if (program.index == 0) {
                        for (int j = 0; j < program.buffer.size(); j++) {
                            SqlCommand stat = (SqlCommand) program.buffer.get(j);
                            if (stat instanceof CreateViewCommand) {
                                CreateViewCommand cur = (CreateViewCommand) stat;

                                if (matchesPattern(cur.node.getLabel(), tableName)) {
                                    // The view is opened through the public openTable with purpose
                                    // 0, lock mode 1 and fetch size 1.
                                    AbstractMetaDataSet v = openTable(0, cur.node, 1, 1, false);

                                    try {
                                        AbstractMetaDataSet.addColumnInfo(type, ret, v, catalog, schema, columnPattern);
                                    } finally {
                                        CacheUtil.closeQuietly(v, getStorageConfig().delayedCloseMillis);
                                    }
                                }
                            }
                        }
                    }
                } catch (SQLException ex) {
                }
            }
        }
    }

    /**
     * A new view is either kept in memory or appended to the definition file; an existing
     * persisted view is replaced only when hasCondition is set, rewriting the whole file.
     */
    protected int createView(CreateViewCommand view) throws SQLException {
        CatalogCache catalogInfo = getCatalogCache(getCatalog());
        String fullPath = buildFullPath(this, view.node);
        // A negative index means no persisted view has this path.
        int index = catalogInfo.indexMap.get(fullPath);
        if (index < 0) {
            // A unique view lives only in tempViews; redefining one needs hasCondition.
            if (view.unique) {
                if ((String) catalogInfo.tempViews.get(fullPath) != null && !view.hasCondition) {
                    throw SqlErrors.createSqlException("Failed to create view " + fullPath
                            + " because there is a defined view.", 245760);
                }
                catalogInfo.tempViews.put(fullPath, view.name);
            } else {
                // A new persisted view is indexed at the end of values, and one CRLF-terminated
                // line is appended to the file.
                catalogInfo.indexMap.put(fullPath, catalogInfo.values.size());
                catalogInfo.values.add(view.name);
                ByteBuilder buffer = new ByteBuilder(100);
                buffer.write(com.dorlafen.global.StringUtil.getBytes(view.name, config.charSet));
                buffer.writeRawByte((byte) 13);
                buffer.writeRawByte((byte) 10);
                // Opened in mode 3 and written at getEnd(), so existing definitions stay in place.
                AbstractByteStore store = FileFactory.open(catalogInfo.manager, 3, getFetchFlags(), getStorageConfig());
                store.writeBytesAt(store.getEnd(), buffer.rawBuffer(), 0, buffer.size());
                store.close();
            }
        } else {
            // Redefining a persisted view needs hasCondition; a unique redefinition goes to
            // tempViews and leaves the file alone.
            if (!view.hasCondition) {
                throw SqlErrors.createSqlException("Failed to create view " + fullPath
                        + " because there is a defined view.", 245760);
            }
            if (view.unique) {
                catalogInfo.tempViews.put(fullPath, view.name);
            } else {
                // The whole file is rewritten from values, skipping nulls, after setSize sets it
                // to the new length.
                catalogInfo.values.setAt(index, view.name);
                ByteBuilder buffer = new ByteBuilder(100);
                for (int i = 0; i < catalogInfo.values.size(); i++) {
                    String sql = (String) catalogInfo.values.get(i);
                    if (sql != null) {
                        buffer.write(com.dorlafen.global.StringUtil.getBytes(sql, config.charSet));
                        buffer.writeRawByte((byte) 13);
                        buffer.writeRawByte((byte) 10);
                    }
                }
                AbstractByteStore store = FileFactory.open(catalogInfo.manager, 3, getFetchFlags(), getStorageConfig());
                store.setSize(buffer.size());
                store.writeBytesAt(0L, buffer.rawBuffer(), 0, buffer.size());
                store.close();
            }
        }
        return 1;
    }

    /**
     * CLONE/COPY TABLE (and DATABASE) on a file table: the source file's bytes are written to the
     * new path.
     */
    protected void renameTable(int commandType, ResourcePath source, ResourcePath target) throws SQLException {
        // Mode 6 opens the read side, as readViewText also does.
        com.valsalia.concurrent.AbstractByteStore in = com.valsalia.concurrent.FileFactory.open(source, 6, 0, getStorageConfig());
        byte[] bytes;
        try {
            // The whole file is read into one array before anything is written to the target.
            bytes = new byte[(int) in.getEnd()];
            in.readFullyAt(0L, bytes, 0, bytes.length);
        } finally {
            in.close();
        }
        com.valsalia.concurrent.FileFactory.writeAll(target, bytes, 0, getStorageConfig());
    }

    /**
     * A persisted view is removed from the file, which is deleted when no views remain; otherwise
     * the temporary one is removed.
     */
    protected int dropView(BooleanColumn2 command) throws SQLException {
        CatalogCache catalogInfo = getCatalogCache(getCatalog());
        String fullPath = buildFullPath(this, command.node);
        int index = catalogInfo.indexMap.remove(fullPath);
        if (index < 0) {
            if ((String) catalogInfo.tempViews.remove(fullPath) == null) {
                // With value set, a missing view returns 0 instead of failing.
                if (command.value != null) {
                    return 0;
                }
                throw SqlErrors.createSqlException("Failed to drop view " + fullPath
                        + " because it doesn't exist.", 212992);
            }
        } else {
            // The slot is set to null rather than removed, so the positions stored in indexMap for
            // other views stay valid.
            catalogInfo.values.setAt(index, null);
            ByteBuilder buffer = new ByteBuilder(100);
            for (int i = 0; i < catalogInfo.values.size(); i++) {
                String sql = (String) catalogInfo.values.get(i);
                if (sql != null) {
                    buffer.write(com.dorlafen.global.StringUtil.getBytes(sql, config.charSet));
                    buffer.writeRawByte((byte) 13);
                    buffer.writeRawByte((byte) 10);
                }
            }
            // An empty rewrite deletes the file instead of leaving a zero-length one.
            if (buffer.size() == 0) {
                catalogInfo.manager.delete();
            } else {
                AbstractByteStore store = FileFactory.open(catalogInfo.manager, 3, getFetchFlags(), getStorageConfig());
                store.setSize(buffer.size());
                store.writeBytesAt(0L, buffer.rawBuffer(), 0, buffer.size());
                store.close();
            }
        }
        return 1;
    }

    /**
     * Persisted definitions win; otherwise the temporary one is returned, or null when neither
     * exists.
     */
    protected String getViewSql(QualifiedName name) throws SQLException {
        CatalogCache catalogInfo = getCatalogCache(getCatalog());
        String fullPath = buildFullPath(this, name);
        int index = catalogInfo.indexMap.get(fullPath);
        if (index < 0) {
            return (String) catalogInfo.tempViews.get(fullPath);
        }
        return (String) catalogInfo.values.get(index);
    }

    /**
     * Type 63 stops at the first matching view, so at most one procedure is collected.
     */
    protected StatementMetadata getProcedure(String catalog, String label2, String arg2)
            throws SQLException {
        ObjectList procedures = new ObjectList();
        collectViews(63, procedures, catalog, label2, arg2,
                null);
        if (procedures.size() > 0) {
            return (StatementMetadata) procedures.get(0);
        } else {
            throw SqlErrors.createSqlException("Stored procedure " + arg2 +
                    " doesn't exist.",
                    212992);
        }
    }

    /**
     * Same dbo rule as the other listings; rows are ordered by columns 1 and 2.
     */
    protected ObjectList getProcedures(String label_, String schemaPattern, String procedureNamePattern) throws SQLException {
        String schema = normalizeSchema(schemaPattern);
        String label2 = "dbo";

        ObjectList ret = new ObjectList();

        if (matchesPattern(label2, schema)) {
            collectProcedures(ret, normalizeCatalog(label_), label2, stripQuotes(procedureNamePattern));
        }

        return normalizeRows(ret, new int[]{1, 2}, getEncoding());
    }

    protected void collectProcedures(ObjectList ret, String arg1, String arg2, String arg3) throws SQLException {
        collectViews(61, ret, arg1, arg2, arg3, null);
    }

    /**
     * Procedure column rows under the dbo rule, with quotes stripped from both patterns, ordered
     * by columns 1 and 2.
     */
    protected com.dorlafen.global.ObjectList getColumnsInternal(String label_, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        String schema = normalizeSchema(schemaPattern);
        String label2 = "dbo";

        ObjectList ret = new ObjectList();

        if (matchesPattern(label2, schema)) {
            collectProcedureColumns(ret, normalizeCatalog(label_), label2, stripQuotes(tableNamePattern), stripQuotes(columnNamePattern));
        }

        return normalizeRows(ret, new int[]{1, 2}, getEncoding());
    }

    /**
     * Repeatedly peels matching outer quotes while the text is longer than two characters: 'emp'
     * inside double quotes becomes emp after two passes, while '' is left as is.
     */
    protected final static String stripQuotes(String str) {
        while (str != null && str.length() > 2 &&
                (str.charAt(0) == '\'' && str.charAt(str.length() - 1) == '\'' ||
                        str.charAt(0) == '"' && str.charAt(str.length() - 1) == '"')) {
            str = str.substring(1, str.length() - 1);
        }
        return str;
    }

    protected final static String normalizeSchema(String str) {
        while (str != null && str.length() > 2 &&
                (str.charAt(0) == '\'' && str.charAt(str.length() - 1) == '\'' ||
                        str.charAt(0) == '"' && str.charAt(str.length() - 1) == '"')) {
            str = str.substring(1, str.length() - 1);
        }
        // Default schema names and a lone double quote become dbo; anything else is returned
        // stripped.
        return !QualifiedName.isDefaultSchemaName(str) && !"\"".equals(str) ? str : "dbo";
    }

    protected final static String normalizeCatalog(String str) {
        while (str != null && str.length() > 2 &&
                (str.charAt(0) == '\'' && str.charAt(str.length() - 1) == '\'' ||
                        str.charAt(0) == '"' && str.charAt(str.length() - 1) == '"')) {
            str = str.substring(1, str.length() - 1);
        }
        // Current-catalog names and a lone double quote become _CURRENT_; anything else is
        // returned stripped.
        return !QualifiedName.isCurrentCatalogName(str) && !"\"".equals(str) ? str : "_CURRENT_";
    }

    protected void collectProcedureColumns(ObjectList arg1, String arg2, String arg3, String arg4, String arg5) throws SQLException {
        collectViews(62, arg1, arg2, arg3, arg4, arg5);
    }

    protected abstract long truncateTable(boolean purgeMode, QualifiedName table) throws SQLException;

    protected abstract long packTable(boolean replaceMode, QualifiedName table) throws SQLException;

    protected abstract int createIndex(boolean ifNotExists, QualifiedName table, String definition, boolean temporary, com.valsalia.sql.ColumnInfo[] columns) throws SQLException;

    protected abstract int deleteIndex(boolean ifExists, QualifiedName table, String column, ObjectList definitions) throws SQLException;

    protected abstract int reindex(QualifiedName table, ObjectList columns) throws SQLException;

    /**
     * The default throws, so runDatabaseCommand fails unless a subclass supports database-level
     * files.
     */
    protected LockHandle lockDatabase(ResourcePath file, int mode) throws SQLException {
        throw SqlErrors.createSqlException(file + " is table, not database, level file", 40960);
    }

    /**
     * Closes the lock when one was obtained; a null lock, as after a failed lockDatabase, is
     * accepted.
     */
    protected void unlockDatabase(LockHandle lock, int mode, int timeout) throws SQLException {
        if (lock != null) {
            LockHandle.closeHandle(lock);
        }
    }

    protected void onDropDatabase(LockHandle lock) {
    }

    protected void onFlushDatabase(LockHandle lock) throws SQLException {
    }

    /**
     * The default refuses copies; runDatabaseCommand calls it for types 9 and 10.
     */
    protected void copyDatabase(int type, LockHandle lock, ResourcePath source, ResourcePath target)
            throws SQLException {
        throw SqlErrors.createSqlException(SqlCommand.keywordFor(type) + " doesn't be support for " + source, 40960);
    }

    /**
     * Creates the target through writeAll with no data, then reopens it in mode 0 and copies the
     * source from offset 0.
     */
    protected void writeDatabaseFile(int type, AbstractByteStore source, ResourcePath file) throws SQLException {
        try {
            ResourcePath parent = file.getParent();
            // The parent folder must exist or report isTemp().
            if (!parent.exists() && !parent.isTemp()) {
                throw SqlErrors.createSqlException("Failed to create directory " + parent, 393216);
            }
            FileFactory.writeAll(file, null, getFetchFlags(), getStorageConfig());
            AbstractByteStore target = FileFactory.open(file, 0, getFetchFlags(), getStorageConfig());
            try {
                target.copyFrom(0L, source, 0L);
            } finally {
                target.close();
            }
        } catch (Exception e) {
            // The catch covers Exception, so the directory error above also ends up as this
            // generic message.
            throw SqlErrors.createSqlException("Failed to " + SqlCommand.keywordFor(type) + " " + file.getFullPath() + ".", 249856);
        }
    }

    /**
     * Locks the database file in mode 1, runs the type-specific hook and always unlocks in
     * finally, even when locking failed.
     */
    protected void runDatabaseCommand(int type, ResourcePath file, Object argument) throws SQLException {
        LockHandle lock = null;
        int mode = 1;
        try {
            lock = lockDatabase(file, mode);
            switch (type) {
                case 9:
                case 10:
                    copyDatabase(type, lock, file, (ResourcePath) argument);
                    break;
                case 22:
                    onFlushDatabase(lock);
                    break;
                case 23:
                    // The drop hook runs only if the file still exists.
                    if (file.exists()) {
                        onDropDatabase(lock);
                    }
                    break;
                default:
                    break;
            }
        } catch (SQLException e) {
            // SQL errors are rethrown with the keyword and database name prefixed, keeping the
            // original error code.
            throw SqlErrors.createSqlException(SqlCommand.keywordFor(type) + " failed for database " + file.getParentPath() + ": " + e.getMessage(), e.getErrorCode());
        } catch (Exception e) {
            throw SqlErrors.createSqlException(SqlCommand.keywordFor(type) + " failed for database " + file.getParentPath() + ".", 249856);
        } finally {
            unlockDatabase(lock, mode, -1);
        }
    }

    /**
     * Opens the table handle in mode 1 and restores its level in finally; failures are rethrown
     * with the keyword and table name.
     */
    protected void runTableCommand(int type, ResourcePath file, QualifiedName name) throws SQLException {
        int mode = 1;
        AbstractTable table = null;
        try {
            table = openTableHandle(file, name, mode);
            switch (type) {
                default:
                    break;
            }
        } catch (SQLException e) {
            throw SqlErrors.createSqlException(SqlCommand.keywordFor(type) + " failed for table " + name.getLabel() + ": " + e.getMessage(), e.getErrorCode());
        } catch (Exception e) {
            throw SqlErrors.createSqlException(SqlCommand.keywordFor(type) + " failed for table " + name.getLabel() + ".", 249856);
        } finally {
            if (table != null) {
                table.setLevel(mode, -1);
            }
        }
    }

    /**
     * A name without a known extension gets the first extension, from index 1 on, that has an
     * existing file, or index 0 otherwise: with {csv, txt} and only emp.txt present, emp becomes
     * emp.txt; with neither, emp.csv.
     */
    protected String appendDefaultExtension(String tableName) throws SQLException {
        if (!ResourcePath.endsWithAny(getSchemaNames(), tableName)) {
            int index = 0;
            for (int i = 1; i < getSchemaNames().length; i++) {
                ResourcePath file = getStorageConfig().backingStorage.resolveChild(tableName, getSchemaNames()[i]);

                if ((getStorageConfig().backingStorage.isUnderPath(file) || file instanceof PathFile) && file.exists()) {
                    index = i;
                    break;
                }
            }

            tableName += "." + getSchemaNames()[index];
            return tableName;
        }

        return tableName;
    }

    /**
     * Archive names go to dropDatabaseDirectory; other names must be existing files inside the
     * storage root or PathFile objects, and are deleted after runDatabaseCommand.
     */
    private int dropDatabase(BooleanColumn2 command) throws SQLException {
        qualifyWithSchemas(command.node);
        ResourcePath file = resolvePath(true, command.node, false);
        if (ResourcePath.isArchiveName(file.getExtension())) {
            return dropDatabaseDirectory(command.value != null, file);
        }
        // Paths outside the storage root are refused unless they are PathFile objects.
        if (!getStorageConfig().backingStorage.isUnderPath(file) && !(file instanceof PathFile)) {
            throw SqlErrors.createSqlException("Failed to drop database " + file + " since it is an invalid database name.", 249856);
        }
        if (!file.exists()) {
            // With value set, a missing database returns 0.
            if (command.value != null) {
                return 0;
            }
            throw SqlErrors.createSqlException("Failed to drop database " + file + " because it doesn't exist.", 249856);
        }
        if (!file.isFileLike()) {
            throw SqlErrors.createSqlException("Failed to drop database " + file + " because it is a directory, not a file.", 249856);
        }
        runDatabaseCommand(command.commandType, file, null);
        // The file is deleted here only if the drop hook has not already removed it.
        if (file.exists()) {
            file.delete();
        }
        return 1;
    }

    /**
     * Same location checks as dropDatabase, but the path must report isReadOnly() and is deleted
     * directly, without locking.
     */
    private int dropDatabaseDirectory(boolean ifExists, ResourcePath file) throws SQLException {
        if (!getStorageConfig().backingStorage.isUnderPath(file) && !(file instanceof PathFile)) {
            throw SqlErrors.createSqlException("Failed to drop database " + file + " since it is an invalid database name.", 249856);
        }
        if (!file.exists()) {
            if (ifExists) {
                return 0;
            }
            throw SqlErrors.createSqlException("Failed to drop database " + file + " because it doesn't exist.", 249856);
        }
        if (!file.isReadOnly()) {
            throw SqlErrors.createSqlException("Failed to drop database " + file + " because it is a directory, not a file.", 249856);
        }
        file.delete();
        return 1;
    }

    protected int purgeObject(boolean ifExists, QualifiedName name) throws SQLException {
        return 0;
    }

    protected int truncateObject(boolean ifExists, QualifiedName name) throws SQLException {
        return 0;
    }

    /**
     * Applies the same checks as dropDatabase and then runs runDatabaseCommand; runCommand sends
     * type 22 here, which reaches onFlushDatabase.
     */
    private int dropSequenceInternal(BooleanColumn2 command) throws SQLException {
        qualifyWithSchemas(command.node);

        ResourcePath file = resolvePath(true, command.node, false);

        // Archive names do nothing and return 0.
        if (ResourcePath.isArchiveName(file.getExtension())) {
            return 0;
        }
        if (!getStorageConfig().backingStorage.isUnderPath(file) && !(file instanceof PathFile)) {
            throw SqlErrors.createSqlException("Failed to flush database " + file + " since it is an invalid database name.", 249856);
        }
        if (!file.exists()) {
            if (command.value != null) {
                return 0;
            }
            throw SqlErrors.createSqlException("Failed to flush database " + file + " because it doesn't exist.", 249856);
        }
        if (!file.isFileLike()) {
            throw SqlErrors.createSqlException("Failed to flush database " + file + " because it is a directory, not a file.", 249856);
        }

        runDatabaseCommand(command.commandType, file, null);

        return 1;
    }

    /**
     * Creates a database file, optionally filled from an InputStream parameter; archive names are
     * written as given through buildIndexes.
     */
    private int createDatabaseCommand(WrappedCommand expr, BaseStatement task) throws SQLException {
        InputStream in = null;
        if (expr.expression != null) {
            ColumnRef column = expr.expression;

            // Binding the column to task.resultCache lets it read the current parameter value.
            column.setSource(task.resultCache);

            Object blob = column.getValue(getStorageConfig().prefetchCount, getEncoding());

            // A value that is not an InputStream is ignored and default content is used.
            if (blob instanceof InputStream) {
                in = (InputStream) blob;
            }
        }

        qualifyWithSchemas(expr.node);

        ResourcePath dataSourceObject = resolvePath(true, expr.node, false);

        if (ResourcePath.isArchiveName(dataSourceObject.getExtension())) {
            return buildIndexes(expr.flag != null, dataSourceObject, in);
        }

        // A name without a known extension, whose extension differs from the default schema name,
        // gets withParentPrefix applied with that default.
        if (!ResourcePath.endsWithAny(getSchemaNames(), expr.node.getLabel()) &&
                !StringUtil.equalsIgnoreCase(
                        dataSourceObject.getExtension(), getDefaultSchemaName(), true)) {
            dataSourceObject = dataSourceObject.withParentPrefix(getDefaultSchemaName());
        }

        if (!(getStorageConfig().backingStorage.isUnderPath(dataSourceObject) || dataSourceObject instanceof PathFile)) {
            throw SqlErrors.createSqlException("Failed to create database " + dataSourceObject + " since it is an invalid database name.", 249856);
        }

        // Only a non-empty existing file counts as existing; an empty one is overwritten.
        if (dataSourceObject.exists() && dataSourceObject.length2() > 0L) {
            if (expr.flag != null)
                return 0;
            throw SqlErrors.createSqlException("Failed to create database " + dataSourceObject + " since it exists.", 249856);
        }

        createDatabaseFile(dataSourceObject, in, getStorageConfig());

        return 1;
    }

    /**
     * Throws NullPointerException when getSchemaNames returns null.
     */
    protected String getDefaultSchemaName() {
        return getSchemaNames()[0];
    }

    protected String getConnectionPropertyFileName(StorageConfig prop) throws SQLException {
        return null;
    }

    protected byte[] getDefaultDatabaseBytes(ResourcePath folder) throws SQLException {
        return null;
    }

    protected void initDatabaseFile(AbstractByteStore store, StorageConfig prop) throws SQLException {
    }

    protected void throwCreateDatabaseUnsupported(ResourcePath file) throws SQLException {
        throw SqlErrors.createSqlException("Please contact support@vendor.example to support Create Database " + file, 40960);
    }

    /**
     * Content comes from the caller's stream, then a class resource named by
     * getConnectionPropertyFileName, then getDefaultDatabaseBytes; without any,
     * throwCreateDatabaseUnsupported is called.
     */
    protected final void createDatabaseFile(ResourcePath folder, InputStream in, StorageConfig prop) throws SQLException {
        try {
            ResourcePath parent = folder.getParent();
            if (!parent.exists() && !parent.isTemp()) {
                throw SqlErrors.createSqlException("Failed to create directory " + parent, 393216);
            }

            boolean realtimeStream = false;
            if (in == null) {
                String name = getConnectionPropertyFileName(prop);

                // getResourceAsStream returns null for a missing resource, which then leads to the
                // unsupported path.
                if (name != null) {
                    in = getClass().getResourceAsStream(name);
                    // Only resource-based content triggers initDatabaseFile after the write.
                    realtimeStream = true;
                } else {
                    byte[] temp = getDefaultDatabaseBytes(folder);

                    if (temp != null)
                        in = new ByteArrayInputStream(temp);
                }
            }

            if (in == null) {
                throwCreateDatabaseUnsupported(folder);
            } else {
                // writeAll with no data comes first, then the file is reopened in mode 0 and
                // filled from the stream.
                FileFactory.writeAll(folder, null, getFetchFlags(), getStorageConfig());

                AbstractByteStore tiny = FileFactory.open(folder, 0, getFetchFlags(), getStorageConfig());

                try {
                    tiny.writeStream(0L, in);

                    if (realtimeStream) {
                        initDatabaseFile(tiny, prop);
                    }
                } finally {
                    tiny.close();
                }
                // The stream, including one passed by the caller, is closed here, and only after a
                // successful write.
                in.close();
            }

        } catch (Exception e) {
            // Every failure, including the error from throwCreateDatabaseUnsupported, is replaced
            // by this generic message.
            throw SqlErrors.createSqlException("Failed to create database " + folder.getFullPath() + ".", 249856);
        }
    }

    /**
     * Writes the stream into a new file opened in mode 1; an existing target returns 0 when
     * checkExists is set.
     */
    private int buildIndexes(boolean checkExists, ResourcePath dataSourceObject, InputStream in) throws SQLException {
        if (!(getStorageConfig().backingStorage.isUnderPath(dataSourceObject) || dataSourceObject instanceof PathFile)) {
            throw SqlErrors.createSqlException("Failed to create database " + dataSourceObject + " since it is an invalid database name.", 249856);
        }
        if (dataSourceObject.exists()) {
            if (checkExists)
                return 0;

            throw SqlErrors.createSqlException("Failed to create database " + dataSourceObject + " since it exists.", 249856);
        }

        // A stream is mandatory here; no default content is used.
        if (in == null) {
            throw SqlErrors.createSqlException("Can not create database " + dataSourceObject + " for null inputstream.", 393216);
        }

        try {
            ResourcePath parent = dataSourceObject.getParent();
            if (!parent.exists() && !parent.isTemp()) {
                throw SqlErrors.createSqlException("Failed to create directory " + parent, 393216);
            }

            AbstractByteStore tiny = FileFactory.open(dataSourceObject, 1, getFetchFlags(), getStorageConfig());
            try {
                tiny.writeStream(0L, in);
            } finally {
                tiny.close();
            }

            return 1;
        } catch (Exception e) {
            throw SqlErrors.createSqlException("Failed to create database " + dataSourceObject + ".", 249856);
        }
    }

    /**
     * Validates a catalog folder name and reports 1 only when that child reports isTemp(); no
     * bytes are written in this method.
     */
    protected int createCatalogCheck(boolean nonExistent, String catalogExpression) throws SQLException {
        String catalog = stripQuotes(catalogExpression);

        // Null, empty and _CURRENT_ names fall straight to the invalid-name error below.
        if (catalog != null && catalog.length() > 0 && !catalog.equalsIgnoreCase("_CURRENT_")) {
            ResourcePath dataSourceObject = getStorageConfig().backingStorage.child(catalog);
            if (getStorageConfig().backingStorage.isUnderPath(dataSourceObject)) {
                if (dataSourceObject.exists()) {
                    if (nonExistent)
                        return 0;

                    throw SqlErrors.createSqlException("Failed to create catalog " + catalog + " since it exists.", 249856);
                }
                if (dataSourceObject.isTemp()) {
                    return 1;
                }
                throw SqlErrors.createSqlException("Failed to create catalog " + catalog + ".", 249856);
            }
        }

        throw SqlErrors.createSqlException("Failed to create catalog " + catalog + " since it is an invalid catalog name.", 249856);
    }

    /**
     * Reads the file line by line, decodes each line with the storage charset, drops empty lines
     * and joins the rest with CRLF.
     */
    protected String readViewText(ResourcePath dataSourceObject) throws SQLException {
        int size = (int) dataSourceObject.length2();
        if (size > 0) {
            AbstractByteStore tiny = FileFactory.open(dataSourceObject,
                    6, getFetchFlags(), getStorageConfig());

            StringBuffer text = new StringBuffer(size);
            int offset = 0;
            ByteBuilder line = new ByteBuilder(100);
            byte[] buf = new byte[512];
            int next;
            // offset advances by readLine's return value until that value is 0 or less.
            while ((next = tiny.readLine(offset, line, buf)) > 0) {
                offset += next;
                String str = line.decode(getStorageConfig().charSet);
                // line.reverse() is called after each decode, before the builder is reused for the
                // next line.
                line.reverse();
                if (str != null && str.length() != 0) {
                    text.append(str);
                    text.append('\r');
                    text.append('\n');
                }
            }
            tiny.close();

            return text.toString();
        }
        return "";
    }

    /**
     * With allowFile and a dotted table name, an existing file at that full path is taken
     * directly; otherwise findTableEntry tries the extensions.
     */
    protected final static ResourcePath locateTable(JdbcConnection ds, ResourcePath dataSourceObject, QualifiedName tableName,
                                                    String[] extensions,
                                                    boolean allowFile) throws SQLException {
        String sourceFullName = buildFullPath(ds, tableName);

        if (allowFile && tableName.getLabel().indexOf('.') > 0) {
            ResourcePath file = dataSourceObject.child(sourceFullName);
            if (file.isFileLike())
                return file;
        }

        return findTableEntry(dataSourceObject, sourceFullName, extensions);
    }

    /**
     * Builds messageText/schema/label and prefixes catalog/ when a catalog is set and
     * indexOfUrlPrefix returns -1: catalog c, schema s and label t give c/s/t.
     */
    private static final String buildFullPath(JdbcConnection ds, QualifiedName tableName) throws SQLException {
        StringBuffer buffer = new StringBuffer(64);

        if (tableName.getMessageText() != null) {
            buffer.append(tableName.getMessageText());
            buffer.append('/');
        }

        if (tableName.getSchema() != null) {
            buffer.append(tableName.getSchema());
            buffer.append('/');
        }

        buffer.append(tableName.getLabel());

        String sourceFullName = buffer.toString();

        if (ds.getCatalog() != null && ResourcePath.indexOfUrlPrefix(sourceFullName) == -1) {
            buffer.insert(0, '/');
            buffer.insert(0, ds.getCatalog());
            sourceFullName = buffer.toString();
        }
        return sourceFullName;
    }

    /**
     * A cached path is reused only while it still exists; otherwise loadTable resolves it again,
     * and an exception there leaves the cache unchanged.
     */
    protected ResourcePath getCachedTable(QualifiedName tableName) throws SQLException {
        String fullPath = buildFullPath(this, tableName);
        ResourcePath file;

        synchronized (tableCache) {
            ResourcePath cached = (ResourcePath) tableCache.get(fullPath);

            if (cached == null || !cached.exists()) {
                cached = loadTable(tableName);

                // Over 300 entries the whole map is dropped before the new one goes in.
                if (tableCache.size() > 300) {
                    tableCache.clear();
                }

                tableCache.put(fullPath, cached);
            }
            file = cached;
        }

        return file;
    }

    /**
     * Kinds 10, 12, 14, 18, 20 and 22 are not catalog scoped; every other kind is.
     */
    protected boolean isCatalogScoped() {
        switch (config.kind) {
            case 10:
            case 12:
            case 14:
            case 18:
            case 20:
            case 22:
                return false;
            default:
                return true;
        }
    }

    /**
     * Always throws; the message says Table or Database according to isCatalogScoped.
     */
    protected ResourcePath missingTable(ResourcePath file) throws SQLException {
        throw SqlErrors.createSqlException((isCatalogScoped() ? "Table" : "Database") + " " + file + " doesn't exist.", 212992);
    }

    /**
     * Catalog-scoped kinds find a table file and require it to be file-like; the others look for a
     * database file through findDatabaseFile.
     */
    protected ResourcePath loadTable(QualifiedName tableName) throws SQLException {
        if (isCatalogScoped()) {
            qualifyWithCatalog(tableName);
            ResourcePath resPath = newTableFor(tableName);

            if (!resPath.isFileLike()) {
                resPath = missingTable(resPath);
            }

            return resPath;
        }
        return findDatabaseFile(false, tableName);
    }

    /**
     * With refresh the schema is folded first and the label becomes part of the path.
     */
    protected ResourcePath findDatabaseFile(boolean refresh, QualifiedName tableName) throws SQLException {
        if (refresh)
            qualifyWithSchemas(tableName);

        ResourcePath resPath = resolvePath(refresh, tableName, false);

        // The message tells an existing non-file path apart from a missing one.
        if (!resPath.isFileLike()) {
            if (resPath.isReadOnly()) {
                throw SqlErrors.createSqlException(resPath + " is not a database file.", 212992);
            }
            throw SqlErrors.createSqlException("Database " + resPath + " does not exist.", 212992);
        }
        return resPath;
    }

    protected ResourcePath resolveTablePath(QualifiedName tableName, boolean strict) throws SQLException {
        return resolvePath(false, tableName, strict);
    }

    /**
     * Splits the name into a datasource string (catalog, messageText, schema) and an optional
     * table path for resolveTable.
     */
    protected ResourcePath resolvePath(boolean refresh, QualifiedName tableName, boolean strict) throws SQLException {
        StringBuffer buffer = new StringBuffer(64);

        if (tableName.getMessageText() != null) {
            buffer.append(tableName.getMessageText());
            buffer.append('/');
        }

        if (tableName.getSchema() != null) {
            buffer.append(tableName.getSchema());
            buffer.append('/');
        }

        // The catalog prefix is added only when the buffer carries no URL prefix.
        if (getCatalog() != null && ResourcePath.indexOfUrlPrefix(buffer.toString()) == -1) {
            buffer.insert(0, '/');
            buffer.insert(0, getCatalog());
        }

        String path;

        // With refresh the label joins the datasource and no path is passed; otherwise only kinds
        // 14, 18, 20 and 22 pass the label as path. Schema db and label t give db/t with refresh,
        // or db plus path t for kind 14.
        if (refresh) {
            if (buffer.length() > 0)
                buffer.append('/');
            buffer.append(tableName.getLabel());
            path = null;
        } else {
            switch (config.kind) {
                case 14:
                case 18:
                case 20:
                case 22:
                    path = tableName.getLabel();
                    break;
                default:
                    path = null;
                    break;
            }
        }

        String datasource = null;
        // A buffer of one character or less gives a null datasource; a trailing slash is trimmed.
        if (buffer.length() > 1) {
            if (buffer.charAt(buffer.length() - 1) == '/')
                buffer.setLength(buffer.length() - 1);

            datasource = buffer.toString();
        }

        return resolveTable(datasource, path, strict);
    }

    /**
     * Resolves a datasource and optional table path against the storage root, trying the
     * schema-name extensions; strict turns missing information into errors.
     */
    private final ResourcePath resolveTable(String datasource, String path, boolean strict) throws SQLException {
        // _CURRENT_ means the root itself.
        if ("_CURRENT_".equalsIgnoreCase(datasource)) {
            datasource = null;
        }

        ResourcePath root = getStorageConfig().backingStorage;
        String[] schemaNames = getSchemaNames();
        ResourcePath resPath = root;

        if (datasource != null && datasource.length() != 0) {
            // A datasource cannot be used when the root is a single file, so that is an error in
            // both modes.
            if (root.isFileLike()) {
                if (strict) {
                    throw SqlErrors.createSqlException("Please assign the operating table name directly", 249856);
                }
                throw SqlErrors.createSqlException("database " + datasource + " can not belong to " + root, 249856);
            }

            boolean search = true;

            resPath = root.child(datasource);

            // A dotted datasource that names an existing file is used as it is.
            if (datasource.indexOf('.') > 0) {
                if (resPath.isFileLike()) {
                    search = false;
                }
            } else if (path != null && schemaNames != null && root.isReadOnly()) {
                // For an undotted datasource with a table path, when the root reports
                // isReadOnly(), the path is tried with each extension first to last, and an
                // existing file replaces the datasource.
                for (int n = 0; n < schemaNames.length; n++) {
                    ResourcePath candidate = root.resolveChild(path, schemaNames[n]);

                    if (candidate.isFileLike()) {
                        search = false;
                        resPath = candidate;
                        break;
                    }
                }
            }

            // Extensions are tried last to first; with none matching, the path for index 0 is
            // returned although it does not exist. With {dat, db}: sales.db is tried, then
            // sales.dat, which is returned when neither exists.
            if (search && schemaNames != null) {
                for (int n = schemaNames.length - 1; n >= 0; n--) {
                    resPath = root.resolveChild(datasource, schemaNames[n]);
                    if (resPath.isFileLike()) {
                        return resPath;
                    }
                }
                return resPath;
            }
        } else if (root.isReadOnly()) {
            // Without a datasource, and when the root reports isReadOnly(), the table path is
            // tried with extensions last to first.
            if (path != null && schemaNames != null) {
                for (int n = schemaNames.length - 1; n >= 0; n--) {
                    resPath = root.resolveChild(path, schemaNames[n]);
                    if (resPath.isFileLike()) {
                        return resPath;
                    }
                }
            }

            // strict demands a datasource here when nothing was found.
            if (strict) {
                throw SqlErrors.createSqlException("Please use \"databasename\".\"tablename\" to assign the operating table",
                        249856);
            }
        }

        return resPath;
    }

    /**
     * Only the first argument is passed on, as the datasource, in strict mode and without a table
     * path.
     */
    protected ResourcePath resolveDatabase(String tableName, String path) throws SQLException {
        return resolveTable(tableName, null, true);
    }

    /**
     * Accepts HOLD_CURSORS_OVER_COMMIT (1) and CLOSE_CURSORS_AT_COMMIT (2) and stores the value in
     * txState.concurrency, from which new statements take their holdability.
     */
    public void setHoldability(int holdability) throws SQLException {
        if (holdability != 1 && holdability != 2) {
            throw SqlErrors.createSqlException("Connection.setHoldability(int holdability) only accept ResultSet.HOLD_CURSORS_OVER_COMMIT",
                    139299);
        }
        txState.concurrency = holdability;
    }

    public int getHoldability() throws SQLException {
        return txState.concurrency;
    }

    /**
     * The Savepoint object is built inside the connection lock, so its id and name come from the
     * same txState call.
     */
    public Savepoint setSavepoint() throws SQLException {
        Savepoint savepoint;
        synchronized (this) {
            SavepointEntry sp = beginSavepointInternal();
            savepoint = createSavepoint(sp.getSavepointId(), sp.getSavepointName());
        }
        return savepoint;
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        Savepoint savepoint;
        synchronized (this) {
            SavepointEntry sp = setSavepointInternal(name);
            savepoint = createSavepoint(sp.getSavepointId(), sp.getSavepointName());
        }
        return savepoint;
    }

    /**
     * Same checks as rollbackToSavepointInternal, but a null savepoint is an error instead of a
     * full rollback.
     */
    public void rollback(Savepoint savepoint) throws SQLException {
        if (savepoint == null) {
            throw SqlErrors.createSqlException("savepoint is null", 139299);
        }
        SQLException se = null;
        synchronized (this) {
            checkNotClosed();
            if (txState.autoCommit) {
                throw SqlErrors.createSqlException("connection is autocommit", 139299);
            }
            try {
                txState.rollbackToSavepoint(savepoint.getSavepointName());
            } catch (SQLException e) {
                se = e;
            }
        }
        if (se != null) {
            throw se;
        }
    }

    /**
     * Mirrors releaseSavepointInternal with the name taken from the Savepoint object.
     */
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        if (savepoint == null) {
            throw SqlErrors.createSqlException("savepoint is null", 139299);
        }
        SQLException se = null;
        synchronized (this) {
            checkNotClosed();
            if (txState.autoCommit) {
                throw SqlErrors.createSqlException("connection is autocommit", 139299);
            }
            try {
                txState.verifySavepoint(savepoint.getSavepointName());
            } catch (SQLException e) {
                se = e;
            }
        }
        if (se != null) {
            throw se;
        }
    }

    /**
     * Forward-only, read-only (1003, 1007); RETURN_GENERATED_KEYS (1) becomes Boolean.TRUE, any
     * other value null.
     */
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        return newPreparedStatement(sql, 1003, 1007, txState.concurrency, autoGeneratedKeys == 1 ? Boolean.TRUE : null);
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        return newPreparedStatement(sql, 1003, 1007, txState.concurrency, columnIndexes);
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        return newPreparedStatement(sql, 1003, 1007, txState.concurrency, columnNames);
    }

    /**
     * Accepts the three ResultSet types 1003, 1004 and 1005 and returns them unchanged.
     */
    private static int checkResultSetType(int type) throws SQLException {
        switch (type) {
            case 1003:
            case 1004:
            case 1005:
                return type;
            default:
                throw SqlErrors.createSqlException("Invalid resultSet type: " + type, 139299);
        }
    }

    /**
     * Accepts CONCUR_READ_ONLY (1007) and CONCUR_UPDATABLE (1008) and returns them unchanged.
     */
    private static int checkConcurrency(int concurrency) throws SQLException {
        switch (concurrency) {
            case 1007:
            case 1008:
                return concurrency;
            default:
                throw SqlErrors.createSqlException("Invalid resultSet concurrency: " + concurrency, 139299);
        }
    }

    public static void initRoot(StorageConfig config) throws SQLException {
        resolveRoot(config, null);
    }

    /**
     * Sets config.backingStorage from config.database, checking that a file path has an accepted
     * extension; extensions may be null, a String[] of allowed extensions, or an Object[] that
     * receives the extension.
     */
    public static void resolveRoot(StorageConfig config, Object extensions) throws SQLException {
        String path = config.database;
        // A null or empty database path uses PathFile.openFile instead.
        if (path != null && path.length() > 0) {
            ResourcePath root = FileFactory.fromPath(path, config);
            // Only paths whose isReadOnly() is false are checked further.
            if (!root.isReadOnly()) {
                if (root.isFileLike()) {
                    if (extensions == null) {
                        throw SqlErrors.createSqlException(path + " isn't a database directory path!", 188416);
                    }
                    // A String[] must contain the file's extension, ignoring case.
                    if (extensions instanceof String[]) {
                        if (root.getExtension() == null || ArrayUtil.indexOfIgnoreCase((String[]) extensions, root.getExtension()) < 0) {
                            throw SqlErrors.createSqlException(path + " isn't a database file with correct suffix!", 188416);
                        }
                    } else {
                        ((Object[]) extensions)[0] = root.getExtension();
                        // The Object[] form stores the extension in slot 0 and makes the parent
                        // folder the root.
                        root = root.getParent();
                    }
                } else if (root instanceof com.valsalia.concurrent.FileObject && !root.isReadOnly()) {
                    // A FileObject that is neither file-like nor isReadOnly() is refused.
                    throw SqlErrors.createSqlException(path
                            + " doesn't exist or can't be accessed. If you're using mapped drives to access database files, you may need to check the security permissions.",
                            188416);
                }
            }
            config.backingStorage = root;
        } else {
            config.backingStorage = PathFile.openFile(true, null, null, config);
        }
    }

    /**
     * Null, empty and a lone % match everything without building an expression.
     */
    protected static boolean matchesPattern(String name, String pattern) throws SQLException {
        // Name and pattern are lowercased, so matching ignores case; only Boolean.TRUE counts as a
        // match.
        if (pattern != null && pattern.length() != 0 && (pattern.length() != 1 || pattern.charAt(0) != '%')) {
            return com.valsalia.value.ExprNode.createLike(1072, name.toLowerCase(), pattern.toLowerCase(), null, null).getValue(96, null) == Boolean.TRUE;
        }
        return true;
    }

    /**
     * Parses SQL into an IndexSlot under the parser lock and turns every failure into an
     * SQLException with code 270337.
     */
    protected IndexSlot parseStatements(String sql) throws SQLException {
        try {
            IndexSlot node;
            synchronized (sqlParser) {
                sqlParser.setSqlText(sql);
                node = (IndexSlot) sqlParser.parse().value;
            }
            return node;
        } catch (SQLException e) {
            // Error code 172032 is rewrapped with the original as cause; other SQLExceptions pass
            // through unchanged.
            if (e.getErrorCode() == 172032) {
                throw SqlErrors.createSqlExceptionWithCause("Can't parse " + sql + "!", e, 270337);
            }
            throw e;
        } catch (Exception e) {
            // Other exceptions lose their cause in this rewrap, while an Error keeps it below.
            throw SqlErrors.createSqlException("Can't parse " + sql + "!", 270337);
        } catch (Error e) {
            throw SqlErrors.createSqlExceptionWithCause("Can't parse " + sql + "!", e, 270337);
        }
    }

    /**
     * Lists database files only when schema names exist: one row per entry with catalog and name,
     * plus two fields from describeEntry.
     */
    protected ObjectList getDatabaseFiles(String label_, String schemaPattern, String tableNamePattern) throws SQLException {
        String schema = normalizeSchema(schemaPattern);
        String label2 = "dbo";
        ObjectList ret = new ObjectList();
        if (getSchemaNames() != null && matchesPattern(label2, schema)) {
            String label = normalizeCatalog(label_);
            ObjectList entries = new ObjectList();
            ObjectList names = new ObjectList();
            collectPaths(entries, names, label, label2);
            for (int i = 0; i < entries.size(); i++) {
                Object[] row = new Object[5];
                row[0] = label;
                row[1] = names.get(i);
                String[] description = describeEntry(1, entries.get(i));
                if (description != null) {
                    row[2] = description[0];
                    row[3] = description[1];
                }
                ret.add(row);
            }
        }
        return normalizeRows(ret, new int[]{0, 1}, getEncoding());
    }

    protected void collectPaths(ObjectList entries, ObjectList names, String pattern, String schema) throws SQLException {
        String[] tokens;
        if (pattern != null) {
            // The pattern is split on / when it contains one, otherwise on backslash.
            tokens = com.dorlafen.global.TextUtils.splitToArray(pattern, pattern.indexOf('/') >= 0 ? '/' : '\\');
            // A first token other than % or _CURRENT_ gets a null token in front, so the storage
            // root itself passes any name test: a/b becomes {null, a, b}.
            if (!tokens[0].equalsIgnoreCase("%") && !tokens[0].equalsIgnoreCase("_CURRENT_")) {
                tokens = (String[]) ArrayUtil.insert(tokens, 0, null);
            }
        } else {
            // No pattern means one null token: the root is recorded as _CURRENT_ and, being the
            // only name so far, has its children listed too.
            tokens = new String[]{null};
        }
        // The scan starts at the storage root, since resolveCatalogDir returns it for a null name.
        scanFolder(this, entries, names, null, resolveCatalogDir(null, schema), getSchemaNames(), tokens, 0);
    }

    /**
     * Hook returning null, which leaves the two description fields empty.
     */
    protected String[] describeEntry(int type, Object object) throws SQLException {
        return null;
    }

    public void setDbName(String dbName) throws SQLException {
        this.dbName = dbName;
    }

    public String getDbName() throws SQLException {
        return dbName;
    }

    public static int getDriverMajorVersion() {
        return 3;
    }

    /**
     * Maps 1 and any unlisted value to java.sql.Types VARCHAR (12), and 3, 4 and 6 to INTEGER (4).
     */
    public static int toSqlType(int type) {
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

    /**
     * Same as resetSession.
     */
    public void reset() throws SQLException {
        resetSession();
    }

    /**
     * Brings the connection back to a clean state without closing it: statement cache flushed,
     * transaction rolled back, pending statements closed and warnings cleared. Unlike onClose,
     * metaCache and txState's resources stay and the parent is not notified.
     */
    public void resetSession() throws SQLException {
        synchronized (this) {
            // A closed connection is left as it is.
            if (isClosed()) {
                return;
            }
            flushStatementCache();
            SQLException se = null;
            try {
                txState.rollback();
            } catch (SQLException e) {
                se = e;
            }
            try {
                synchronized (pending) {
                    for (int i = pending.size() - 1; i >= 0; i = pending.size() - 1) {
                        Statement stat;
                        if (config.remote) {
                            stat = (Statement) pending.get(i);
                        } else {
                            stat = (Statement) ((WeakReference) pending.get(i)).get();
                        }
                        pending.remove(i);
                        if (stat != null) {
                            try {
                                stat.close();
                            } catch (SQLException e) {
                                e.setNextException(se);
                                se = e;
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
     * Each code reads its arguments from data with ValueCodec.readValue and calls the matching
     * method. A NullPointerException or an unknown code produces an SQLException object that is
     * returned, not thrown; other SQLExceptions are thrown.
     */
    public Object invoke(int command, ByteBuilder data) throws SQLException {
        try {
            switch (command) {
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
                case 8193: {
                    // The int array carries type, concurrency and holdability.
                    int[] is = (int[]) com.dorlafen.global.ValueCodec.readValue(data);
                    return createStatement(is[0], is[1], is[2]);
                }
                case 8194: {
                    Object[] os = (Object[]) com.dorlafen.global.ValueCodec.readValue(data);
                    String sql = (String) os[0];
                    int[] is = (int[]) os[1];
                    // Slot 2 carries the generated-keys request, passed on unchanged.
                    return newPreparedStatement(sql, is[0], is[1], is[2], os[2]);
                }
                case 8195:
                    // Example: a payload decoding to boolean[]{false} turns autocommit off.
                    setAutoCommit(((boolean[]) com.dorlafen.global.ValueCodec.readValue(data))[0]);
                    return null;
                case 8196:
                    setCatalog((String) com.dorlafen.global.ValueCodec.readValue(data));
                    return null;
                case 8197:
                    setHoldability(((int[]) com.dorlafen.global.ValueCodec.readValue(data))[0]);
                    return null;
                case 8198:
                    setReadOnly(((boolean[]) com.dorlafen.global.ValueCodec.readValue(data))[0]);
                    return null;
                case 8199:
                    setTransactionIsolation(((int[]) com.dorlafen.global.ValueCodec.readValue(data))[0]);
                    return null;
                case 8200:
                    return getProductName();
                case 8201:
                    return getDriverInfo();
                case 8208: {
                    Object[] os = (Object[]) com.dorlafen.global.ValueCodec.readValue(data);
                    return getTables((String) os[0], (String) os[1], (String) os[2], (String[]) os[3]);
                }
                case 8209: {
                    Object[] os = (Object[]) com.dorlafen.global.ValueCodec.readValue(data);
                    return getColumnsOf((String) os[0], (String) os[1], (String) os[2], (String) os[3]);
                }
                case 8210: {
                    Object[] os = (Object[]) com.dorlafen.global.ValueCodec.readValue(data);
                    return getColumnPrivilegesOf((String) os[0], (String) os[1], (String) os[2], (String) os[3]);
                }
                case 8211: {
                    Object[] os = (Object[]) com.dorlafen.global.ValueCodec.readValue(data);
                    return getCatalogNames((String) os[0], (String) os[1]);
                }
                case 8212:
                    return getTypeInfo();
                case 8213:
                    return getTableTypes();
                case 8214:
                    return getSchemasInternal();
                case 8215: {
                    Object[] os = (Object[]) com.dorlafen.global.ValueCodec.readValue(data);
                    boolean[] zs = (boolean[]) os[3];
                    return getIndexInfoOf((String) os[0], (String) os[1], (String) os[2], zs[0], zs[1]);
                }
                case 8216: {
                    Object[] os = (Object[]) com.dorlafen.global.ValueCodec.readValue(data);
                    return getSuperTypes((String) os[0], (String) os[1], (String) os[2]);
                }
                case 8217: {
                    Object[] os = (Object[]) com.dorlafen.global.ValueCodec.readValue(data);
                    return getColumnsWith((String) os[0], (String) os[1], (String) os[2], ((int[]) os[3])[0],
                            ((boolean[]) os[4])[0]);
                }
                case 8224: {
                    Object[] os = (Object[]) com.dorlafen.global.ValueCodec.readValue(data);
                    return getTablePrivilegesOf((String) os[0], (String) os[1], (String) os[2]);
                }
                case 8225: {
                    Object[] os = (Object[]) com.dorlafen.global.ValueCodec.readValue(data);
                    return getPrimaryKeysOf((String) os[0], (String) os[1], (String) os[2]);
                }
                case 8226: {
                    Object[] os = (Object[]) com.dorlafen.global.ValueCodec.readValue(data);
                    return getSuperTables((String) os[0], (String) os[1], (String) os[2]);
                }
                case 8227: {
                    Object[] os = (Object[]) com.dorlafen.global.ValueCodec.readValue(data);
                    return getVersionColumns((String) os[0], (String) os[1], (String) os[2]);
                }
                case 8228: {
                    Object[] os = (Object[]) com.dorlafen.global.ValueCodec.readValue(data);
                    // Slot 3 is skipped; the foreign table names are in slots 4 to 6.
                    return getCrossReferenceOf((String) os[0], (String) os[1], (String) os[2], (String) os[4], (String) os[5],
                            (String) os[6]);
                }
                case 8229: {
                    Object[] os = (Object[]) com.dorlafen.global.ValueCodec.readValue(data);
                    return getUDTsOf((String) os[0], (String) os[1], (String) os[2], (int[]) os[3]);
                }
                case 8230: {
                    Object[] os = (Object[]) com.dorlafen.global.ValueCodec.readValue(data);
                    return getProcedures((String) os[0], (String) os[1], (String) os[2]);
                }
                case 8231: {
                    Object[] os = (Object[]) com.dorlafen.global.ValueCodec.readValue(data);
                    return getColumnsInternal((String) os[0], (String) os[1], (String) os[2], (String) os[3]);
                }
                case 8256: {
                    SavepointEntry sp = beginSavepointInternal();
                    return new Object[]{new int[]{sp.getSavepointId()}, sp.getSavepointName()};
                }
                case 8257: {
                    SavepointEntry sp = setSavepointInternal((String) com.dorlafen.global.ValueCodec.readValue(data));
                    return new Object[]{new int[]{sp.getSavepointId()}, sp.getSavepointName()};
                }
                case 8258: {
                    Object[] os = (Object[]) com.dorlafen.global.ValueCodec.readValue(data);
                    // A null payload means a full rollback; otherwise the savepoint name is in
                    // slot 1.
                    if (os == null) {
                        rollback();
                        return null;
                    }
                    rollbackToSavepointInternal((String) os[1]);
                    return null;
                }
                case 8259:
                    releaseSavepointInternal((String) ((Object[]) com.dorlafen.global.ValueCodec.readValue(data))[1]);
                    return null;
                case 8260:
                    commit();
                    return null;
                case 8261: {
                    Object[] os = (Object[]) com.dorlafen.global.ValueCodec.readValue(data);
                    String sql = (String) os[0];
                    int[] is = (int[]) os[1];
                    return prepareCall(sql, is[0], is[1], is[2]);
                }
                default:
                    break;
            }
        } catch (NullPointerException e) {
            // A closed connection gets a specific message; other null pointer failures keep the
            // exception as cause.
            if (isClosed()) {
                return SqlErrors.createSqlException("Failed to use a closed connection object " + this, 32771);
            }
            return SqlErrors.createSqlExceptionWithCause("Failed to call connection function " + command, e, 393216);
        }
        // Unknown codes return this error object instead of throwing it.
        return SqlErrors.createSqlException("Inner Error for call connection function " + command, 393216);
    }

    /**
     * Locks and alters the table, then runs any follow-up SQL built from options entries 5 and 163
     * through a new statement and adds its update count.
     */
    protected int alterTable(boolean ifExists, QualifiedName name, IntHashMap options) throws SQLException {
        ResourcePath file = newTableFor(name);
        // checkExists returning false means there is nothing to alter, and 0 is returned.
        if (!AbstractTable.checkExists(14, ifExists, file)) {
            return 0;
        }
        AbstractTable table = null;
        int mode = 1;
        int result;
        try {
            table = openTableHandle(file, name, mode);
            // The lock level is raised with the configured lockTimeout before altering and
            // restored in finally.
            table.changeLockLevel(mode, getStorageConfig().lockTimeout);
            result = table.alterTable(name, options, mode, this);
        } finally {
            if (table != null) {
                table.setLevel(mode, -1);
            }
        }
        // A negative result skips the follow-up SQL and is returned negated, so -4 becomes 4; a
        // result of 2 plus a follow-up count of 3 gives 5.
        if (result >= 0) {
            String sql = (String) options.get(5);
            ObjectList columns = (ObjectList) options.get(163);
            if (columns != null) {
                String extra = SqlBuilder.alterStatement(name, SqlBuilder.columnsClause(null, columns));
                if (sql == null) {
                    sql = extra;
                } else {
                    sql = sql + extra;
                }
            }
            if (sql != null) {
                // The follow-up runs through createStatement, so it takes the normal statement
                // path and is closed in finally.
                Statement statement = createStatement();
                try {
                    result += statement.executeUpdate(sql);
                } finally {
                    statement.close();
                }
            }
        } else {
            result = -result;
        }
        return result;
    }

    /**
     * Locates the table file and delegates to dropTableFile.
     */
    protected int dropTable(boolean ifExists, QualifiedName name) throws SQLException {
        return dropTableFile(ifExists, newTableFor(name), name);
    }

    /**
     * Returns table.compact's value after locking the table in mode 1; the level is restored in
     * finally.
     */
    protected int dropTableFile(boolean ifExists, ResourcePath file, QualifiedName name) throws SQLException {
        if (!AbstractTable.checkExists(27, ifExists, file)) {
            return 0;
        }
        AbstractTable table = null;
        int mode = 1;
        try {
            table = openTableHandle(file, name, mode);
            table.changeLockLevel(mode, getStorageConfig().lockTimeout);
            return table.compact(this, getStorageConfig());
        } finally {
            if (table != null) {
                table.setLevel(mode, -1);
            }
        }
    }

    /**
     * Catalog-scoped kinds use locateTable with the search paths and strictCatalog as allowFile;
     * the others resolve strictly through resolveTablePath.
     */
    protected ResourcePath newTableFor(QualifiedName tableName) throws SQLException {
        if (isCatalogScoped()) {
            return locateTable(this, getStorageConfig().backingStorage, tableName, getSearchPaths(), strictCatalog);
        }
        return resolveTablePath(tableName, true);
    }

    protected abstract AbstractTable openTableHandle(ResourcePath file, QualifiedName name, int mode) throws SQLException;

    /**
     * Created on first use from getCache() and the storage config.
     */
    public ParserPool getMetaCache() {
        if (metaCache == null) {
            metaCache = new ParserPool(getCache(), getStorageConfig());
        }
        return metaCache;
    }

    /**
     * The returned node is renamed to XmlElement.EMPTY_NAME.
     */
    public Object parseXmlValue(boolean add, Object table, String item) throws SQLException {
        // Resolves the XML node first; when none is found null is returned and nothing is renamed.
        XPathContext resource = resolveXmlTable(add, table, item);

        if (resource.getSourceNode() != null)
            resource.getSourceNode().setNameObject(XmlElement.EMPTY_NAME);

        return resource.getSourceNode();
    }

    /**
     * Accepts a String parsed through the parser pool, JSON, an XmlElement, a SequenceWrapper or
     * Indexable text, builds a node from it, and looks up item under that node.
     */
    private XPathContext resolveXmlTable(boolean deny, Object table, String item) throws SQLException {
        XmlElement node;
        if (table instanceof String) {
            // A string that parses to no delegate is reported as missing data.
            SequenceWrapper ctx = getMetaCache().parseString(deny, (String) table);
            if (ctx.getDelegate() == null) {
                throw SqlErrors.createSqlException("Failed to find data for " + table, 212992);
            }

            node = ctx.getDelegate();
        } else if (table instanceof JsonValue) {
            JsonValue value = (JsonValue) table;

            // JSON gets a fresh node with the empty name and the value attached.
            node = new XmlElement((String) null);
            // Non-scalar JSON is wrapped in a JsonScalar for the node to hold.
            if (!(value instanceof JsonScalar)) {
                value = new JsonScalar(value);
            }

            node.setNameObject(XmlElement.EMPTY_NAME);
            node.setValue(value);
        } else if (table instanceof XmlElement) {
            node = (XmlElement) table;
        } else if (table instanceof SequenceWrapper) {
            node = ((SequenceWrapper) table).getDelegate();
        } else if (table instanceof Indexable) {
            // Indexable text is wrapped in a new node with the empty name.
            Indexable text = (Indexable) table;
            node = new XmlElement(text);
            node.setNameObject(XmlElement.EMPTY_NAME);
        } else
            throw SqlErrors.createSqlException("Doesn't support get table from  " + table, 212992);

        // lookupTable applies item as a path under the node with this connection's XPath options
        // and parser pool.
        return AbstractDatabaseConnection.lookupTable(null, node, item,
                getXpathOptions(),
                getMetaCache(), false);
    }

    /**
     * Like parseXmlValue but requires a node, which is wrapped in a TableView over a PathFile
     * named by item, with fixed settings 3 and 4096 and the configured lock timeout and close
     * delay.
     */
    public TableView ifParseXml(boolean deny, Object table, String item) throws SQLException {
        XPathContext resource = resolveXmlTable(deny, table, item);

        if (resource.getSourceNode() == null) {
            throw SqlErrors.createSqlException("Failed to find data for " + item, 212992);
        }

        PathFile trueTable = PathFile.openFile(false, item, null, getStorageConfig());

        return new TableView(item, trueTable,
                resource, item, getXpathOptions(),
                getSettings(), 3, 4096,
                getStorageConfig().lockTimeout, getStorageConfig().delayedCloseMillis);
    }

    /**
     * Turns a function call into a result set: codes 257, 258 and 260 get a query result bound to
     * the call, code 259 returns its own result set, and other codes a one-row, one-column
     * ValuesResult.
     */
    protected AbstractMetaDataSet openFunctionTable(ValueHolder func) throws SQLException {
        Object value = func.getValue();

        if (value instanceof FunctionCall) {
            FunctionCall call = (FunctionCall) value;
            String name = func.getLabel();
            String itemName = FunctionCall.nameOf(call.getCode());

            // An unnamed call takes the name of its function code, and the holder is renamed to f_
            // plus that name.
            if (name == null) {
                name = itemName;
                func.setName("f_" + itemName);
            }

            switch (call.getCode()) {
                case 257:
                case 258:
                case 260: {
                    call.bindTarget(this);
                    // Engine 22 with no transaction and no table gives a TableCursor from
                    // newFetchTaskC at TRANSACTION_NONE, wrapped in XmlPathStatement, with
                    // prepareResult skipped.
                    AbstractQueryResult valuesResult = openQueryResult(22, (AbstractTransactionalConnection) null, (AbstractTable) null, func,
                            3, 0, getStorageConfig(), 10, false);

                    // The result carries the call, and its data source carries the result.
                    valuesResult.setPayload(call);
                    valuesResult.dataSource.setPayload(valuesResult);

                    return valuesResult;
                }
                case 259:
                    // The evaluated value is cast directly; a value that is not a result set fails
                    // here with ClassCastException.
                    return (AbstractMetaDataSet) call.evaluate(getStorageConfig().prefetchCount, getStorageConfig().charSet);
                default:
                    // The single column and its row are both labelled with name; the call is
                    // evaluated once here.
                    return new ValuesResult(name, new ObjectList(new String[]{name}), new ObjectList(new Object[]{call.evaluate(getStorageConfig().prefetchCount, getStorageConfig().charSet)}), getStorageConfig(), getStorageConfig().charSet);
            }
        }

        // Any value other than a FunctionCall is rejected.
        throw SqlErrors.createSqlException("Invalid cursor : " + value + ".", 212992);
    }
}
