/*
 * Implements the shared part of a JDBC connection for a file-backed driver: it resolves table
 * names to files under a root directory, opens cursors through the abstract createCursor, and runs
 * parsed SQL through executeAll or executeFirst, then executeCommand, then dispatchCommand. The
 * TransactionManager in session holds the isolation mode, autocommit flag, savepoints, holdability
 * and the statements kept open until commit, and every transaction call goes through it. Metadata
 * methods such as getTables and getColumns walk catalogs with collectDatabases and
 * collectCatalogs, build Object[] rows and order them with sortRows. View definitions live as SQL
 * text in a per-catalog ViewRegistry backed by a file, while temporary views stay in memory.
 * invoke maps numeric method codes, with arguments read from a serialized buffer, onto the same
 * public methods.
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
import java.util.Vector;

public abstract class BaseConnection extends com.dorlafen.sql.AbstractConnection implements Connection {
    /**
     * XPath scan settings passed to resolveXPath and XPathTable; the constructor overrides its row
     * limits and flags from connection properties and copies the finished mode bits into it last.
     */
    private com.valsalia.xml.xpath.XPathOptions scanOptions = new com.valsalia.xml.xpath.XPathOptions(null, 10, false);
    /**
     * Static, so one counter per driver type is shared by every connection in the JVM;
     * dispatchCommand indexes it by settings.driverType and increments it only when evaluation is
     * on.
     */
    private static int[] opCounts = new int[com.dorlafen.sql.DriverInfo.names.length];
    /**
     * Schema name that openTable routes to InformationParser instead of a file, but only for the
     * table name "SQL"; both names are compared ignoring case.
     */
    private static final String INFORMATION_PARSER = "INFORMATION_PARSER";
    /**
     * Schema name that openTable routes to InformationSchema.open instead of a file, compared
     * ignoring case.
     */
    private static final String INFORMATION_SCHEMA = "INFORMATION_SCHEMA";
    /**
     * Holds the isolation mode, autocommit and read-only flags, holdability, savepoints and the
     * statements registered until commit; created in the constructor and set to null by finalize.
     */
    protected TransactionManager session;
    /**
     * Loaded from the connection properties in the constructor; handed to CSV and XML export in
     * dispatchCommand and to every XPathTable.
     */
    private FormatSettings extraProperties = new FormatSettings();
    /**
     * One parser per connection; parseStatement locks on it because a parse takes two calls on the
     * same object.
     */
    private QueryParser sqlParser;
    /**
     * Created on the first getMetaData call and cleared in closeInternal, so a closed connection
     * cannot hand back the old instance.
     */
    private transient DatabaseMetaData metaData = null;
    /**
     * Head of the warning chain; addWarning appends through setNextWarning, and commit and
     * closeInternal empty it.
     */
    private SQLWarning warnings = null;
    /**
     * Separate monitor for warnings, so addWarning and getWarnings do not take the connection
     * monitor that the transaction methods hold.
     */
    private Object warningLock = new Object();
    /**
     * Lazily replaced by an empty HashMap in getTypeMap; setTypeMap stores whatever map it is
     * given.
     */
    private Map typeMap = null;
    /**
     * Created lazily under the statementCache lock and shared by cacheStatement (cache expiry) and
     * createTimeout (query timeouts).
     */
    private transient com.dorlafen.global.Scheduler scheduler = null;
    /**
     * Prepared statement states keyed by SQL text; lookupStatement removes an entry when it hands
     * it out and releaseStatement puts it back.
     */
    private com.dorlafen.global.ObjectMap statementCache = new com.dorlafen.global.ObjectMap();
    /**
     * Temporary tables made by createCachedTable, keyed by bare table name; openTable consults it
     * only for names with no schema or catalog.
     */
    private com.dorlafen.global.ObjectMap tableCache = new com.dorlafen.global.ObjectMap(5, true);
    /**
     * ViewRegistry per catalog, with a null catalog stored under the empty-string key; filled by
     * getViewRegistry.
     */
    private com.dorlafen.global.ObjectMap viewCache = new com.dorlafen.global.ObjectMap(16, true);
    /**
     * Suffix of the file that stores persistent view definitions.
     */
    private static final String viewMetaFile = "vws";
    /**
     * Base name of the view definition file when the catalog is a directory rather than a database
     * file.
     */
    private static final String viewDirName = "hdbview";
    /**
     * Absolute table path to resolved FileObject; getTableFileCached re-resolves an entry whose
     * file no longer exists and clears the map once it passes 300 entries.
     */
    private com.dorlafen.global.ObjectMap resolvedTableCache = new com.dorlafen.global.ObjectMap();
    protected static final int DEFAULT_MODE = 1;
    private String defaultCatalog;
    /**
     * Column labels for a connection-information listing, exposed as a public static array.
     */
    public static String[] connectionInfoColumns = {"Conn URL", "Status", "Conn Time", "Conn ID", "Thread ID", "HOST", "PORT"};
    /**
     * When true, qualifySchemaName may fold a schema into the table name and getTableTargetFile
     * lets resolveTable try a dotted name as a direct path.
     */
    protected boolean qualifyNames = false;
    /**
     * Created on first use by getXmlStore; closeInternal flushes it and sets it back to null.
     */
    private XmlStore xmlStore;

    public com.valsalia.xml.xpath.XPathOptions getScanOptions() {
        return scanOptions;
    }

    protected com.dorlafen.concurrent.ConnectOptions getOptions() {
        return settings;
    }

    public String toString() {
        try {
            // finalize sets settings to null, so after finalization this dereference throws and
            // the catch turns that into an empty label.
            return settings.label;
        } catch (NullPointerException ex) { // toString may be called after close()
            return "";
        }
    }

    /**
     * Adds each open sequence to the SequenceGroup in the vector whose table is the same object,
     * creating and appending a group when none matches; groups already in the vector are reused,
     * so repeated calls accumulate.
     */
    public void groupSessionsInto(Vector group) {
        // Holds the openSequences lock for the whole walk so the list cannot change between the
        // size check and elementAt.
        synchronized (openSequences) {
            for (int i = 0; i < openSequences.size(); ++i) {
                TableStatementBase se = (TableStatementBase) openSequences.elementAt(i);
                if (se == null)
                    continue;
                AbstractTable table;
                try {
                    table = se.getTable();
                } catch (SQLException ex) {
                    continue; // the sequence is closed
                }
                SequenceGroup g = null;
                for (int j = 0; j < group.size(); ++j) {
                    SequenceGroup cg = (SequenceGroup) group.elementAt(j);
                    // Tables are matched by reference, not by name; the loop does not break, so if
                    // the vector holds two groups for one table the later one receives the
                    // sequence.
                    if (table == cg.table) {
                        g = cg;
                    }
                }
                if (g == null) {
                    g = new SequenceGroup(table);
                    group.addElement(g);
                }
                g.sequences.addElement(se);
            }
        }
    }

    /**
     * Accepts only an AbstractResultSet that is also a AbstractResultSet or an updatable MemoryTable. Any
     * other cursor is closed before the error so it does not stay open.
     */
    public AbstractResultSet openUpdatableTable(int type, com.dorlafen.global.Expression name, int rowsToFetch, int flag,
            boolean forUpdate) throws SQLException {
        // Delegates to openTable, which may return a temporary table, an information-schema table
        // or a file cursor; only some of these are accepted below.
        AbstractMetadataResult ret = openTable(type, name, rowsToFetch, flag, forUpdate);
        if (ret instanceof AbstractResultSet
                && (ret instanceof AbstractResultSet || ret instanceof ResultSetDataSet && ((ResultSetDataSet) ret).isInsertable())) {
            return (AbstractResultSet) ret;
        }
        // The rejected cursor is released with the configured cache timeout before the error, so
        // the caller never receives or has to close it.
        CursorUtil.releaseSource(ret, getOptions().cacheTimeout);
        throw com.dorlafen.global.Errors.error("Got an readonly table but wish to get an updatable table " + name.getTableName(),
                147456);
    }

    protected AbstractMetadataResult openTable(int type, com.dorlafen.global.Expression name, int rowsToFetch, int flag,
            boolean forUpdate) throws SQLException {
        // While a sync lock is held the open flag is forced to 1 whatever the caller passed.
        if (getSyncLockOrNull() != null)
            flag = 1;

        ResultSetDataSet memoryTable = null;
        // A schema or catalog on the name bypasses the temporary tables made by createCachedTable,
        // so "t" can find a temporary table where "dbo.t" goes to a file.
        if (name.getSchemaName() == null && name.getCatalogName() == null)
            memoryTable = openCachedTable(name); // temporary cursor

        if (memoryTable == null) {
            // Information schema and parser tables are consulted only after the temporary-table
            // lookup misses, so a temporary table named like one of them with no schema still
            // wins.
            if (INFORMATION_SCHEMA.equalsIgnoreCase(name.getSchemaName())) {
                memoryTable = InformationSchema.open(this, name);
            } else if (INFORMATION_PARSER.equalsIgnoreCase(name.getSchemaName())
                    && "SQL".equalsIgnoreCase(name.getTableName())) {
                memoryTable = new InformationParser(this, name.getTableName(), getOptions());
            }
        }
        if (memoryTable != null)
            return memoryTable;
        // From here on the name must map to a file; getTableFileCached throws through
        // locateTableFile when it cannot.
        com.dorlafen.concurrent.FileObject dbfile = getTableFileCached(name);
        AbstractMetadataResult ret;
        // With isolation 0 and a negative cache timeout no statement is reused or registered:
        // every open builds a fresh cursor and only fires event 300.
        if (session.mode == 0 && getOptions().cacheTimeout < 0) {
            ret = createCursor(session, dbfile, name, rowsToFetch, flag, forUpdate);
            if (ret instanceof AbstractResultSet) {
                fireEvent(300, ((AbstractResultSet) ret).statementHolder);
            }
        } else {
            // Otherwise the session may already hold a statement for this name and file, which is
            // reopened through openSequenceTable instead of building a new cursor.
            TableStatementBase se = session.findStatement(name, dbfile);
            if (se == null) {
                ret = createCursor(session, dbfile, name, rowsToFetch, flag, forUpdate);
                if (ret instanceof AbstractResultSet) {
                    AbstractResultSet rs = (AbstractResultSet) ret;
                    fireEvent(300, rs.statementHolder);

                    // Only in manual-commit mode is the new statement kept by the session. Types
                    // 68, 70, 71 and 72 are always kept; type 69 is kept only when cacheTimeout is
                    // 0 or more, so with cacheTimeout -1 it returns unregistered; any other type
                    // returns unregistered.
                    if (!session.autoCommit) {
                        switch (type) {
                        case 68:
                        case 70:
                        case 71:
                        case 72:
                            break;
                        case 69:
                            if (getOptions().cacheTimeout < 0)
                                return ret;
                            break;
                        default:
                            return ret;
                        }
                        // The open count is raised before registration so the session's reference
                        // is counted along with the caller's.
                        rs.statementHolder.incOpenCount();
                        session.registerStatement(rs.statementHolder); // the session holds it until commit/rollback
                    }
                }
            } else {
                ret = openSequenceTable(se, name, rowsToFetch, flag, forUpdate);
            }
        }
        return ret;
    }

    /**
     * A null session counts as isolation 0. READ_COMMITTED gets a CachedRowSet, while
     * REPEATABLE_READ and SERIALIZABLE share a FilteredRowSource. Any other level gets a
     * RowCacheTable. createQuery and createTypedQuery use the same mapping.
     */
    public static RowCacheTable createLegacyQuery(TransactionManager session, String sql, com.dorlafen.global.Expression name,
            int rowsFetchedAtFirstQuery, com.dorlafen.concurrent.ConnectOptions options) {
        // Modes are the JDBC isolation constants: READ_COMMITTED (2) gives a CachedRowSet,
        // REPEATABLE_READ (4) and SERIALIZABLE (8) a FilteredRowSource, while 0, READ_UNCOMMITTED
        // (1) or any other value falls to RowCacheTable.
        switch ((session == null) ? 0 : session.mode) {
            case Connection.TRANSACTION_READ_COMMITTED:
                return new CachedRowSet(session, sql, name, rowsFetchedAtFirstQuery, options);
            case Connection.TRANSACTION_REPEATABLE_READ:
            case Connection.TRANSACTION_SERIALIZABLE:
                return new FilteredRowSource(session, sql, name, rowsFetchedAtFirstQuery, options);
            default:
                return new RowCacheTable(session, sql, name, rowsFetchedAtFirstQuery, options);
        }
    }

    public static RowCacheTable createQuery(TransactionManager session, String sql, com.dorlafen.global.Expression name,
            int rowsFetchedAtFirstQuery, com.dorlafen.concurrent.ConnectOptions options) {
        switch ((session == null) ? 0 : session.mode) {
            case Connection.TRANSACTION_READ_COMMITTED:
                return new CachedRowSet(session, sql, name, rowsFetchedAtFirstQuery, options);
            case Connection.TRANSACTION_REPEATABLE_READ:
            case Connection.TRANSACTION_SERIALIZABLE:
                return new FilteredRowSource(session, sql, name, rowsFetchedAtFirstQuery, options);
            default:
                return new RowCacheTable(session, sql, name, rowsFetchedAtFirstQuery, options);
        }
    }

    /**
     * Always a RowCacheTable, whatever the isolation.
     */
    public static DataTable createByteQuery(TransactionManager session, String sql, com.dorlafen.global.Expression name,
            int rowsFetchedAtFirstQuery, com.dorlafen.concurrent.ConnectOptions options) {
        // The switch has only a default branch, so every mode, including a null session, produces
        // a DataTable, and bindResultTable later reads it through a BlobParameterSetter.
        switch ((session == null) ? 0 : session.mode) {
            default:
                return new DataTable(session, sql, name, rowsFetchedAtFirstQuery, options);
        }
    }

    public static RowCacheTable createTypedQuery(TransactionManager session, String sql, com.dorlafen.global.Expression name,
            int rowsFetchedAtFirstQuery, com.dorlafen.concurrent.ConnectOptions options) {
        switch ((session == null) ? 0 : session.mode) {
            case Connection.TRANSACTION_READ_COMMITTED:
                return new CachedRowSet(session, sql, name, rowsFetchedAtFirstQuery, options);
            case Connection.TRANSACTION_REPEATABLE_READ:
            case Connection.TRANSACTION_SERIALIZABLE:
                return new FilteredRowSource(session, sql, name, rowsFetchedAtFirstQuery, options);
            default:
                return new RowCacheTable(session, sql, name, rowsFetchedAtFirstQuery, options);
        }
    }

    /**
     * Subclasses build the actual cursor for a resolved file. Metadata callers pass a null
     * session, 6 rows to fetch and flag 0, so an implementation must cope with having no session.
     */
    protected abstract AbstractMetadataResult createCursor(TransactionManager se, com.dorlafen.concurrent.FileObject dbfile,
            com.dorlafen.global.Expression name, int rowsToFetch, int flag, boolean forUpdate) throws SQLException;

    /**
     * Reuses the table already bound to the session's statement and wraps it in a result set
     * according to the connection's driver type; the lock type is passed as the access flags.
     */
    protected AbstractResultSet openSequenceTable(TableStatementBase se, com.dorlafen.global.Expression name,
            int rowsToFetch, int flag, boolean forUpdate) throws SQLException {
        return bindResultTable(getOptions().driverType, se, se.getTable(), name, rowsToFetch, getAccessFlags(),
                getOptions(), flag, forUpdate);
    }

    /**
     * Driver types 14 and 22 use a CursorOptimizer when the table is an XML table with selected
     * steps or there is no table; otherwise they fall through to a SqlCommandBase. A sequence that
     * is not a RowCacheTable is a DataTable, read through a BlobParameterSetter.
     */
    private static AbstractResultSet bindResultTable(int type, TableStatementBase se, AbstractTable table,
            com.dorlafen.global.Expression name, int rowsToFetch, int accessFlags,
            com.dorlafen.concurrent.ConnectOptions options, int flag, boolean forUpdate)
            throws SQLException {
        AbstractResultSet ret;
        // Any statement that is not a RowCacheTable is cast to DataTable, so the two factory
        // families in newResultTable are the only supported inputs.
        if (se instanceof RowCacheTable) {
            switch (type) {
            case 14:
            case 22:
                // && binds tighter than ||, so a null table alone is enough to pick
                // CursorOptimizer; a non-null table needs to be a DbfTable whose inner table has
                // selected indexes.
                if (table instanceof DbfTable && ((DbfTable) table).table.selectedIndexes != null
                        || table == null) {
                    ret = new CursorOptimizer((RowCacheTable) se, name.getDisplayName(), options);
                    break;
                } // fall through
            default:
                ret = new SqlCommandBase((RowCacheTable) se, name.getDisplayName(), options);
            }
        } else {
            ret = new BlobParameterSetter((DataTable) se, name.getDisplayName(), options);
        }
        // With a null table nothing is prepared and the bare wrapper is returned; if prepareInsert
        // fails the wrapper is released with timeout -1 before the exception is rethrown.
        try {
            if (table != null)
                table.prepareInsert(ret, flag, rowsToFetch, accessFlags, options, forUpdate);
            return ret;
        } catch (SQLException ex) {
            CursorUtil.releaseSource(ret, -1);
            throw ex;
        }
    }

    /**
     * Opens a brand-new statement for the session, unlike openSequenceTable which reuses one the
     * session already holds.
     */
    protected AbstractResultSet openSessionTable(TransactionManager se, AbstractTable table,
            com.dorlafen.global.Expression name, int rowsToFetch, int flag, boolean forUpdate)
            throws SQLException {
        return newResultTable(getOptions().driverType, se, table, name, rowsToFetch, getAccessFlags(),
                getOptions(), flag, forUpdate);
    }

    protected static AbstractResultSet newResultTable(int type, TransactionManager se, AbstractTable table,
            com.dorlafen.global.Expression name, int rowsToFetch, int accessFlags,
            com.dorlafen.concurrent.ConnectOptions options, int flag, boolean forUpdate)
            throws SQLException {
        TableStatementBase sequence = null;
        // Driver types 2, 4 and 6 use createLegacyQuery, 8 createByteQuery, 10 and 16 createQuery,
        // and 12, 14, 18, 20 and 22 createTypedQuery; any other type leaves sequence null, so
        // callers are expected to pass one of these.
        switch (type) {
        case 2:
        case 4:
        case 6:
            // The table name, not real SQL text, is passed as the statement's SQL.
            sequence = createLegacyQuery(se, name.getTableName(), name, rowsToFetch, options);
            break;
        case 8:
            sequence = createByteQuery(se, name.getTableName(), name, rowsToFetch, options);
            break;
        case 10:
        case 16:
            sequence = createQuery(se, name.getTableName(), name, rowsToFetch, options);
            break;
        case 12:
        case 14:
        case 18:
        case 20:
        case 22:
            sequence = createTypedQuery(se, name.getTableName(), name, rowsToFetch, options);
            break;
        default:
            break;
        }
        // A null table leaves the statement unbound; openCursor relies on this to build a
        // function-backed result table with no file behind it.
        if (table != null)
            sequence.setTable(table);
        return bindResultTable(type, sequence, table, name, rowsToFetch,
                accessFlags, options, flag, forUpdate);
    }

    /**
     * Registers the variable with the session first, so the onVariableChanged hook already finds
     * it through findVariable.
     */
    protected void addVariable(SerialRef vh) throws SQLException {
        session.addHandle(vh);
        onVariableChanged(vh);
    }

    protected SerialRef findVariable(com.dorlafen.global.ColumnRef name) {
        return session.getHandle(name);
    }

    /**
     * No-op hook; setVariableValue and addVariable call it after every change so subclasses can
     * persist or propagate the new value.
     */
    protected void onVariableChanged(SerialRef ref) throws SQLException {
    }

    /**
     * For a dotted name with no variable of that full name, the first part is looked up and the
     * rest is walked as JSON members. For "cfg.db.host" that means variable cfg, then member db,
     * then host. A direct hit returns the SerialRef itself, not its value. A failed member lookup,
     * or a path that leaves JSON, yields null.
     */
    protected Object getVariableValue(com.dorlafen.global.ColumnRef name) throws SQLException {
        SerialRef ref = findVariable(name);
        if (ref == null && name.getPartCount() > 1) {
            ref = findVariable(new com.dorlafen.global.ColumnRef(name.getPart(0)));
            if (ref != null) {
                // The root variable is evaluated with the connection's data mode and encoding, and
                // the walk only starts if that yields JSON.
                Object source = ref.evaluate(getOptions().mode, settings.encoding);
                if (source instanceof com.dorlafen.json.JsonValue) {
                    // The loop stops as soon as a step yields something that is not JSON; control
                    // then falls out and null is returned, so a path that runs into a scalar
                    // before its last part gives null.
                    for (int i = 1; i < name.getPartCount() && source instanceof com.dorlafen.json.JsonValue; ++i) {
                        try {
                            source = com.valsalia.country.Operators.applyOperator(1101, source,
                                    name.getPart(i), getOptions().mode, settings.encoding);
                            // The value is returned right after the last part is applied, so a
                            // two-part name "cfg.db" returns after a single member lookup.
                            if (i == name.getPartCount() - 1)
                                return source;
                        } catch (SQLException ex) {
                            return null;
                        }
                    }
                }
                return null;
            }
        }
        return ref;
    }

    protected void setVariableValue(com.dorlafen.global.ColumnRef name,
            Object dataValue, int dataType, String columnName) throws SQLException {
        // A direct hit wins: the value is converted to the variable's own kind through
        // ValueConverter and stored, and the dotted-path logic below is skipped.
        SerialRef ref = findVariable(name);
        if (ref == null) {
            if (name.getPartCount() > 1) {
                SerialRef parent = findVariable(new com.dorlafen.global.ColumnRef(name.getPart(0)));
                if (parent != null) {
                    Object value = parent.evaluate(getOptions().mode, settings.encoding);
                    if (value instanceof com.dorlafen.json.JsonValue) {
                        // The parts after the root become the path; for "cfg.db.host" attrs is
                        // {"db", "host"} and the root cfg is the parent.
                        String[] attrs = new String[name.getPartCount() - 1];
                        for (int i = 1; i < name.getPartCount(); ++i) {
                            attrs[i - 1] = name.getPart(i);
                        }
                        Object ret = com.valsalia.expr.Functions.setPath(value, dataValue, attrs, 0, true,
                                getOptions().mode, settings.encoding);
                        // setPath reports a missing member with the NOT_FOUND sentinel, which
                        // becomes an error naming the parent variable.
                        if (ret == com.dorlafen.global.Sentinels.NOT_FOUND)
                            throw com.dorlafen.global.Errors.error("Can't set property for  variable: " + parent
                                    + " in connection " + getConnectionName(), 213250);
                        // The parent is replaced only when setPath returns something other than
                        // the value being stored; onVariableChanged fires for the parent in both
                        // cases.
                        if (ret != dataValue)
                            parent.setValue(ret);
                        onVariableChanged(parent);
                        return;
                    }
                    // A non-JSON parent is offered to setVariableProperty; when that returns false
                    // the code falls through to the "Can't find variable" error.
                    if (setVariableProperty(parent, name, dataValue, dataType, columnName)) {
                        onVariableChanged(parent);
                        return;
                    }
                }
            }
            throw com.dorlafen.global.Errors.error("Can't find variable: " + name
                    + " in connection " + getConnectionName(), 213250);
        }
        ref.setValue(com.valsalia.country.ValueConverter.convert(ref.getKind(), dataValue, dataType, columnName));
        onVariableChanged(ref);
    }

    /**
     * Default hook declines every property write, so in this class a dotted assignment only works
     * when the root variable holds JSON.
     */
    protected boolean setVariableProperty(SerialRef ref, com.dorlafen.global.ColumnRef name, Object value,
            int dataType, String columnName) throws SQLException {
        return false;
    }

    public FormatSettings getExtraProperties() {
        return extraProperties;
    }

    /**
     * Sets up data-mode bits from the driver type and then applies connection properties over
     * them. Driver type 10 starts at 7, every other type at 96 (0x60, so 0x20 and 0x40 are already
     * set). scanOptions.mode is copied only at the very end, so every bit change has to happen
     * before the last line.
     */
    protected BaseConnection(com.dorlafen.concurrent.ConnectOptions opt,
            com.dorlafen.msg.MessageHandler dispatcher) throws SQLException {
        // The superclass stores opt as settings, which getOptions returns, so the writes to opt
        // below are seen by every later getOptions call.
        super(opt, dispatcher);
        int defaultMode;
        switch (opt.driverType) {
        case 10:
            defaultMode = 7;
            break;
        default:
            defaultMode = 96;
            break;
        }
        // Any mode already in the options is overwritten; properties below then adjust these
        // starting bits.
        opt.mode = defaultMode;

        session = new TransactionManager(this);
        // With strong references and lock-type bit 0x1000 set, a lock timeout below 300000 is
        // raised to 300000; larger values are kept.
        if (opt.strongReferences && (opt.lockType & 0x1000) != 0
                && opt.lockTimeout < 300000)
            opt.lockTimeout = 300000;
        sqlParser = new QueryParser(this);
        // Driver type 10 also switches the parser to dialect 5, matching its different starting
        // mode bits.
        if (opt.driverType == 10)
            sqlParser.state.dialect = 5;
        if (opt.properties != null) {
            extraProperties.loadProperties(opt.properties);
        }
        if (opt.properties != null) {
            String rows = opt.getProperty("maxScanRows");
            // Parsed with Integer.parseInt, so a non-numeric value throws NumberFormatException
            // out of the constructor; maxStuffColumnCount and maxStuffLevel below behave the same
            // way.
            if (rows != null)
                scanOptions.maxScanRows = Integer.parseInt(rows);
            rows = opt.getProperty("ODBCTrimBehavior");
            if (rows != null) {
                // "true" sets bit 2; "false" flips bits 1, 2 and 4 with XOR rather than clearing
                // them, so from 7 the mode becomes 0 and from 96 it becomes 103; any other text
                // changes nothing.
                if (rows.equalsIgnoreCase("true"))
                    opt.mode |= 2;
                else if (rows.equalsIgnoreCase("false")) {
                    opt.mode ^= 1;
                    opt.mode ^= 2;
                    opt.mode ^= 4;
                }
            }
            rows = opt.getProperty("emptyStringAsNull");
            if (rows != null) // not only "true" but also "false"
                if (rows.equalsIgnoreCase("false")) {
                    // The bit is tested before the XOR, so "false" can only clear 0x20, never set
                    // it.
                    if ((opt.mode & 0x20) != 0)
                        opt.mode ^= 0x20;
                } else if (rows.equalsIgnoreCase("true")) {
                    opt.mode |= 0x20;
                }

            // Either of the two property names can switch on case-insensitive matching; bit 8 is
            // later copied into scanOptions.ignoreCase.
            rows = opt.getPropertyOf("caseInsensitive", "ODBCCaseInsensitiveBehavior");
            if (rows != null && rows.equalsIgnoreCase("true"))
                opt.mode |= 8;
            rows = opt.getProperty("emptyDecimalAsZero");

            if (rows != null && rows.equalsIgnoreCase("true")) {
                opt.mode |= 0x10;
            }
            rows = opt.getProperty("emptyDateAsNull");
            // Only "false" is acted on: 0x40 is cleared if present. "true" does not set it, so
            // driver type 10, starting at 7, cannot gain the bit here.
            if (rows != null && rows.equalsIgnoreCase("false"))
                if ((opt.mode & 0x40) != 0)
                    opt.mode ^= 0x40;
            rows = opt.getProperty("focusValue");
            if (rows != null && rows.equalsIgnoreCase("false"))
                scanOptions.focusValue = false;
            rows = opt.getProperty("maxStuffColumnCount");
            if (rows != null)
                scanOptions.maxStuffColumnCount = Integer.parseInt(rows);
            rows = opt.getProperty("maxStuffLevel");
            if (rows != null) {
                int level = Integer.parseInt(rows);
                // A level of 0 or below is ignored and the default from scanOptions is kept.
                if (level > 0)
                    scanOptions.maxStuffLevel = level;
            }
            rows = opt.getProperty("stuffAutomatically");
            if (rows != null && rows.equalsIgnoreCase("false"))
                scanOptions.stuffAutomatically = false;
            rows = opt.getProperty("hyphen4name");
            if (rows != null) {
                // The literal text "null" (any case) clears the hyphen name setting instead of
                // storing the word.
                if (rows.equalsIgnoreCase("null"))
                    rows = null;
                scanOptions.hyphenForName = rows;
            }
        }
        // Copied only after every property has been applied, so scanOptions sees the final bits;
        // ignoreCase mirrors bit 8 of that value.
        scanOptions.mode = getOptions().mode;
        scanOptions.ignoreCase = (scanOptions.mode & 8) != 0;
    }

    public void ensureActive() throws SQLException {
        if (getOptions().rootDirectory instanceof com.dorlafen.concurrent.AbstractFile
                && getOptions().rootDirectory.exists()) {

        }
        super.ensureActive();
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        // Defaults to a forward-only, read-only call that takes the session's current holdability.
        return prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    public CallableStatement prepareCall(String sql,
            int resultSetType, int resultSetConcurrency) throws SQLException {
        return prepareCall(sql, resultSetType, resultSetConcurrency, session.holdability);
    }

    public CallableStatement prepareCall(String sql,
            int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        checkOpen();
        // Registering the statement lets commit call its onCommit and lets closeInternal close it
        // with the connection.
        CallableStatementImpl foa = new CallableStatementImpl(this, sql,
                resultSetType, resultSetConcurrency, resultSetHoldability);
        registerStatement(foa);
        return foa;
    }

    public String nativeSQL(String sql) throws SQLException {
        return sql;
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        synchronized (this) {
            checkOpen();
            // Nothing happens when the flag is unchanged; otherwise pending work is committed
            // before switching, in both directions.
            if (session.autoCommit != autoCommit) {
                commit();
                session.autoCommit = autoCommit;
                // Turning autocommit off while isolation is 0 raises it to 1 (READ_UNCOMMITTED),
                // because setIsolation(0) would force autocommit straight back on.
                if (!autoCommit && session.mode == 0)
                    setIsolation(1);
            }
        }
    }

    public boolean getAutoCommit() throws SQLException {
        boolean autoCommit;
        synchronized (this) {
            checkOpen();
            autoCommit = session.autoCommit;
        }
        return autoCommit;
    }

    public void commit() throws SQLException {
        SQLException last = null;
        synchronized (this) {
            checkOpen();
            try {
                // The session commit failure is kept, not thrown at once, so every registered
                // statement still gets onCommit.
                session.commit();
            } catch (SQLException ex) {
                last = ex;
            }
        }
        synchronized (statements) {
            // Walks from the end; with strongReferences off the list holds WeakReferences, and a
            // reference already cleared yields null and is skipped.
            for (int i = statements.size() - 1; i >= 0; --i) {
                BaseStatement statement;
                if (settings.strongReferences)
                    statement = (BaseStatement) statements.get(i);
                else
                    statement = (BaseStatement) ((WeakReference) statements.get(i)).get();
                if (statement != null) {
                    try {
                        statement.onCommit();
                    } catch (SQLException ex) {
                        // Each new failure gets the earlier one appended to its chain, so the
                        // exception finally thrown is the most recent one with older failures
                        // reachable through getNextException.
                        ex.setNextException(last);
                        last = ex;
                    }
                }
            }
            // Warnings are cleared after every commit, including one that is about to throw.
            clearWarnings();
        }
        if (null != last) {
            throw last;
        }
    }

    public void rollback() throws SQLException {
        SQLException last = null;
        synchronized (this) {
            checkOpen();
            try {
                // Only the session is rolled back; unlike commit, registered statements get no
                // callback.
                session.rollback();
            } catch (SQLException ex) {
                last = ex;
            }
        }
        if (null != last) {
            throw last;
        }
    }

    protected void rollbackToSavepoint(String id) throws SQLException {
        // A null id means a full rollback and skips the autocommit check; an empty name is an
        // error.
        if (id == null) {
            rollback();
            return;
        }
        if (id.length() == 0) {
            throw com.dorlafen.global.Errors.error("savepoint name is null", 270337);
        }
        SQLException last = null;
        synchronized (this) {
            checkOpen();
            // Savepoints require manual-commit mode; in autocommit this throws before touching the
            // session.
            if (session.autoCommit) {
                throw com.dorlafen.global.Errors.error("connection is autocommit", 139299);
            }
            try {
                session.rollbackToSavepoint(id);
            } catch (SQLException ex) {
                last = ex;
            }
        }
        if (null != last) {
            throw last;
        }
    }

    protected void releaseNamedSavepoint(String savepointId) throws SQLException {
        // Unlike rollbackToSavepoint, a null name is an error here rather than a request for
        // everything.
        if (savepointId == null || savepointId.length() == 0)
            throw com.dorlafen.global.Errors.error("savepoint name is null", 270337);
        SQLException last = null;
        synchronized (this) {
            checkOpen();
            if (session.autoCommit)
                throw com.dorlafen.global.Errors.error("connection is autocommit", 139299);

            try {
                session.releaseSavepoint(savepointId);
            } catch (SQLException ex) {
                last = ex;
            }
        }
        if (null != last) {
            throw last;
        }
    }

    protected TransactionSavepoint newUnnamedSavepoint() throws SQLException {
        synchronized (this) {
            checkOpen();
            if (session.autoCommit)
                throw com.dorlafen.global.Errors.error("connection is autocommit", 139299);
            // A null name asks the session for an unnamed savepoint; the autocommit check is the
            // same as for named ones.
            return session.setSavepoint((String) null);
        }
    }

    protected TransactionSavepoint newNamedSavepoint(String name) throws SQLException {
        if (name == null || name.length() == 0)
            throw com.dorlafen.global.Errors.error("savepoint name is null", 270337);
        synchronized (this) {
            checkOpen();
            if (session.autoCommit)
                throw com.dorlafen.global.Errors.error("connection is autocommit", 139299);
            return session.setSavepoint(name);
        }
    }

    protected void closeInternal() throws SQLException {
        // flush unsaved xml data
        if (xmlStore != null) {
            xmlStore.flush();
            xmlStore = null;
        }
        // Cached statement states are released with timeout -1 before the rollback, so none
        // survives the close.
        clearStatementCache();

        SQLException last = null;
        try {
            session.rollback();
        } catch (SQLException ex) {
            last = ex;
        } finally {
            // Session resources are released even when the rollback fails; that failure is kept in
            // last and thrown at the end.
            session.releaseResources();
        }
        try {
            synchronized (statements) {
                // The index is re-read from the list size on every pass and each entry is removed
                // before it is closed, so the loop ends only when the list is empty whatever
                // closing does to it.
                for (int i = statements.size() - 1; i >= 0; i = statements.size() - 1) {
                    Statement statement;
                    if (settings.strongReferences)
                        statement = (Statement) statements.get(i);
                    else
                        statement = (Statement) ((WeakReference) statements.get(i)).get();
                    statements.remove(i);
                    if (statement != null) {
                        try {
                            statement.close();
                        } catch (SQLException ex) {
                            ex.setNextException(last);
                            last = ex;
                        }
                    }
                }
            }
        } finally {
            clearWarnings();
            metaData = null;
            // Event 201 is fired only when a listener is attached.
            if (listener != null)
                fireEvent(201, this);
            if (null != last) {
                throw last;
            }
            tableCache.clear();
        }
    }

    protected void finalize() {
        try {
            // Close errors during finalization are dropped; the fields are then set to null, which
            // is why toString guards against a NullPointerException.
            close();
        } catch (SQLException ex) {
        }
        statements = null;
        settings = null;
        session = null;
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        checkOpen();
        // Built once and cached until closeInternal clears it.
        if (metaData == null)
            metaData = new JdbcDatabaseMetaData(this, settings.encoding);
        return metaData;
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
        synchronized (this) {
            checkOpen();
            session.readOnly = readOnly;
        }
    }

    public boolean isReadOnly() throws SQLException {
        boolean flag;
        synchronized (this) {
            checkOpen();
            flag = session.readOnly;
        }
        return flag;
    }

    public void setCatalog(String catalog) throws SQLException {
        checkOpen();
        // Quotes are stripped and default catalog names become "_CURRENT_", which is then stored
        // as null; for example "\"sales\"" is stored as sales.
        String qualifiedCatalog = normalizeCatalogName(catalog);
        if ("_CURRENT_".equals(qualifiedCatalog))
            qualifiedCatalog = null;
        getOptions().catalog = qualifiedCatalog;
    }

    public String getCatalog() throws SQLException {
        checkOpen();
        return getOptions().catalog;
    }

    public void setTransactionIsolation(int level) throws SQLException {
        synchronized (this) {
            checkOpen();
            // Pending work is committed before the level is checked, so an invalid level still
            // commits and then throws.
            commit();
            // Only the five JDBC isolation constants 0, 1, 2, 4 and 8 are accepted.
            if (level != Connection.TRANSACTION_READ_UNCOMMITTED
                    && level != Connection.TRANSACTION_READ_COMMITTED
                    && level != Connection.TRANSACTION_REPEATABLE_READ
                    && level != Connection.TRANSACTION_SERIALIZABLE
                    && level != Connection.TRANSACTION_NONE) {
                throw com.dorlafen.global.Errors.error("Connection.setTransactionIsolation(int level) only accept "
                        + "Connection.TRANSACTION_READ_UNCOMMITTED, "
                        + "Connection.TRANSACTION_READ_COMMITTED, "
                        + "Connection.TRANSACTION_REPEATABLE_READ, "
                        + "Connection.TRANSACTION_SERIALIZABLE, or"
                        + " Connection.TRANSACTION_NONE",
                        139299);
            }
            setIsolation(level);
        }
    }

    protected void setIsolation(int level) throws SQLException {
        // The session commits only when the level actually changes; for example going from 2 to 0
        // commits, sets mode 0 and then forces autocommit on.
        if (session.mode != level) {
            session.commit();
            session.mode = level;
        }
        if (level == 0) {
            session.autoCommit = true; // no transaction without isolation
        }
    }

    public int getTransactionIsolation() throws SQLException {
        int level;
        synchronized (this) {
            checkOpen();
            level = session.mode;
        }
        return level;
    }

    public void addWarning(SQLWarning w) {
        synchronized (warningLock) {
            if (warnings == null) {
                warnings = w;
            } else {
                // setNextWarning appends to the end of the chain, so the head stays the first
                // warning recorded.
                warnings.setNextWarning(w);
            }
        }
    }

    public SQLWarning getWarnings() throws SQLException {
        checkOpen();
        SQLWarning current;
        synchronized (warningLock) {
            // The head of the chain is returned as it is; later addWarning calls keep extending
            // it.
            current = warnings;
        }
        return current;
    }

    public void clearWarnings() throws SQLException {
        synchronized (warningLock) {
            warnings = null;
        }
    }

    protected int getMajorVersion() {
        // Row chosen by getDriverIndex; column 0 holds the major and column 1 the minor version,
        // and the JDBC version getters read the same two columns.
        return com.dorlafen.sql.DriverInfo.versions[getDriverIndex()][0];
    }

    protected int getMinorVersion() {
        return com.dorlafen.sql.DriverInfo.versions[getDriverIndex()][1];
    }

    protected int getJdbcMajorVersion() {
        return com.dorlafen.sql.DriverInfo.versions[getDriverIndex()][0];
    }

    protected int getJdbcMinorVersion() {
        return com.dorlafen.sql.DriverInfo.versions[getDriverIndex()][1];
    }

    protected int getDriverIndex() {
        int driverIndex = settings.driverType;
        // Driver types are numbered from 1 while the DriverInfo tables start at 0, so type 14
        // reads row 13; 0 and negative types are used unchanged.
        if (driverIndex > 0) {
            driverIndex--;
        }
        return driverIndex;
    }

    protected String getDriverDescription() {
        int driverIndex = getDriverIndex();
        // Text assembled from columns 0 and 3 of the driver's names row.
        return "Nimbus "
                + com.dorlafen.sql.DriverInfo.names[driverIndex][0]
                + " JDBC Driver -- A Type 4 JDBC"
                + "3.0"
                + " driver for "
                + com.dorlafen.sql.DriverInfo.names[driverIndex][3];
    }

    protected abstract String getProductName();

    protected final com.dorlafen.global.ExprList getTables(String catalog, String schema,
            String table, String[] types) throws SQLException {
        // A null or default schema becomes "dbo", and matches below treats an empty or "%" pattern
        // as match-all, so only a schema pattern that excludes "dbo" yields an empty result.
        String qualifiedSchema = normalizeSchema(schema);
        String defaultSchema = "dbo";
        com.dorlafen.global.ExprList vc = new com.dorlafen.global.ExprList();
        if (matches(defaultSchema, qualifiedSchema)) {
            String qualifiedCatalog = normalizeCatalogName(catalog);
            String qualifiedTable = stripQuotes(table);
            // Tables are listed when no types are given or TABLE is asked for; driver 10 also
            // lists them for VIEW and driver 12 for RANGE TABLE.
            if (types == null || com.dorlafen.global.ArrayUtil.indexOf((Object[]) types, (Object) "TABLE", true) >= 0
                    || getOptions().driverType == 10
                    && com.dorlafen.global.ArrayUtil.indexOf((Object[]) types, (Object) "VIEW", true) >= 0
                    || getOptions().driverType == 12
                    && com.dorlafen.global.ArrayUtil.indexOf((Object[]) types, (Object) "RANGE TABLE", true) >= 0) {
                com.dorlafen.global.ExprList catalogs = new com.dorlafen.global.ExprList();
                com.dorlafen.global.ExprList groups = new com.dorlafen.global.ExprList();
                // Fills catalogs with database files or directories and groups with their
                // qualified names, index for index, so both lists are read with the same i.
                collectDatabases(catalogs, groups, qualifiedCatalog, defaultSchema);
                for (int i = 0; i < catalogs.size(); ++i) {
                    collectTables(vc, (com.dorlafen.concurrent.FileObject) catalogs.get(i), (String) groups.get(i),
                            defaultSchema, qualifiedTable, types);
                }
            }
            // Views from the registry and temporary views are appended after tables when no types
            // are given or VIEW is asked for.
            if (types == null || com.dorlafen.global.ArrayUtil.indexOf((Object[]) types, (Object) "VIEW", true) >= 0) {
                collectViewInfo(71, vc, qualifiedCatalog, defaultSchema, qualifiedTable, null);
            }
        }
        // Rows are ordered by table type, then schema, then name, ignoring case and quotes.
        return sortRows(vc, new int[]{3, 1, 2}, getEncoding());
    }

    private final void collectTables(com.dorlafen.global.ExprList vc, com.dorlafen.concurrent.FileObject file,
            String catalog, String schema, String table, String[] allowedTypes) throws SQLException {
        com.dorlafen.global.ExprList results;
        // With a schema filter, names come from the table files themselves; otherwise the
        // subclass's listTables supplies them.
        if (getSchemaFilter() != null) {
            results = new com.dorlafen.global.ExprList();
            // Full file names are used when the filter has several suffixes or a null entry, base
            // names otherwise: with filter {"dbf"} a file orders.dbf is listed as orders, with
            // {"dbf", "csv"} as orders.dbf.
            boolean useFullName = getSchemaFilter() != null
                    && (getSchemaFilter().length != 1 || getSchemaFilter()[0] == null);
            com.dorlafen.global.ExprList tables = listTableFiles(file, table);
            for (int i = 0; i < tables.size(); ++i) {
                com.dorlafen.concurrent.FileObject resolved = (com.dorlafen.concurrent.FileObject) tables.get(i);
                results.add(useFullName ? resolved.getName() : resolved.getBaseName());
            }
        } else {
            results = new com.dorlafen.global.ExprList();
            listTables(results, file, table, allowedTypes);
        }
        for (int i = 0; i < results.size(); ++i) {
            // Rows have 11 columns: catalog, schema, name, type, remarks, five nulls and a slot
            // that only driver 12 fills.
            Object[] row = new Object[11];
            row[0] = catalog;
            row[1] = schema;
            Object result = results.get(i);
            // A plain String from listTables means an ordinary table, with its name repeated in
            // the remarks column; an Object[] supplies name, type and remarks.
            if (result instanceof String) {
                row[2] = (String) result;
                row[3] = "TABLE";
                row[4] = row[2];
            } else {
                Object[] pair = (Object[]) result;
                row[2] = (String) pair[0];
                row[3] = (String) pair[1];
                row[4] = (String) pair[2];
            }
            row[5] = null;
            row[6] = null;
            row[7] = null;
            row[8] = null;
            row[9] = null;
            // Drivers 4 and 6 open each table so fillTableRow can add details; a failure is turned
            // into a warning and the row is still added.
            switch (settings.driverType) {
            case 4:
            case 6: {
                com.dorlafen.concurrent.FileObject dbfile;
                String qualifiedTable;
                if (getSchemaFilter() != null) {
                    // The file is found the same way as for a single-table lookup; without a
                    // filter the catalog database is opened and the row's name is the table inside
                    // it.
                    dbfile = getTableFile(catalog, schema, (String) row[2]);
                    qualifiedTable = dbfile.getBaseName();
                } else {
                    dbfile = getCatalogDatabase(catalog, schema);
                    qualifiedTable = (String) row[2];
                }
                AbstractMetadataResult rt = null;
                try {
                    rt = createCursor(null, dbfile, new com.dorlafen.global.Expression(catalog, null,
                            qualifiedTable, null), 6, 0, false);
                    fillTableRow(row, rt);
                } catch (SQLException ex) {
                    addWarning(com.dorlafen.global.Errors.toWarning(ex));
                } finally {
                    if (rt != null)
                        CursorUtil.releaseSource(rt, getOptions().cacheTimeout);
                }
                break;
            }
            case 12:
                // Driver 12 numbers its rows from 1 in the listing order.
                row[10] = new Integer(i + 1);
                break;
            default:
                break;
            }
            vc.add(row);
        }
    }

    /**
     * No-op hook; drivers 4 and 6 call it with an open cursor so subclasses can fill the remaining
     * row columns.
     */
    protected void fillTableRow(Object[] row, AbstractMetadataResult rt) {
    }

    protected static com.dorlafen.concurrent.FileObject findTableFile(com.dorlafen.concurrent.FileObject database,
            String tableName, String[] filter) throws SQLException {
        // Without a filter the name is used as given. With one, the first suffix is tried, then
        // later suffixes in order, and if none exists the first-suffix file is returned anyway;
        // with filter {"dbf", "csv"} and only orders.csv present the csv file is returned.
        if (filter == null)
            return database.child(tableName);

        com.dorlafen.concurrent.FileObject m = database.childWithSuffix(tableName, filter[0]);
        if (filter.length > 1 && !m.exists()) {
            for (int i = 1; i < filter.length; ++i) {
                com.dorlafen.concurrent.FileObject m2 = database.childWithSuffix(tableName, filter[i]);
                if (m2.exists())
                    return m2;
            }
        }
        return m;
    }

    protected static com.dorlafen.concurrent.FileObject resolveTableFile(com.dorlafen.concurrent.FileObject database,
            String tableName, String[] filter) throws SQLException {
        // Same search order as findTableFile but through the resolving variants of child lookup.
        if (filter == null)
            return database.resolveChild(tableName);

        com.dorlafen.concurrent.FileObject m = database.resolveChildWithSuffix(tableName, filter[0]);
        if (filter.length > 1 && !m.exists()) {
            for (int i = 1; i < filter.length; ++i) {
                com.dorlafen.concurrent.FileObject m2 = database.resolveChildWithSuffix(tableName, filter[i]);
                if (m2.exists())
                    return m2;
            }
        }
        return m;
    }

    /**
     * No-op hook, so without a schema filter the base class lists no table names; subclasses add
     * String names or {name, type, remarks} arrays.
     */
    protected void listTables(com.dorlafen.global.ExprList results, com.dorlafen.concurrent.FileObject database,
            String tableNameLike, String[] typeLike) throws SQLException {
    }

    protected final com.dorlafen.global.ExprList listTableFiles(com.dorlafen.concurrent.FileObject database,
            String tableNameLike) throws SQLException {
        // Each index j pairs a suffix in allowedResolvedTables with a name pattern in
        // filterTables; files are then tested against the pairs in order.
        com.dorlafen.global.ExprList results = new com.dorlafen.global.ExprList();
        String[] tableNames = listFileNames(database);
        if (tableNames != null) {
            // Files are listed from the database's directory (its parent for drivers 2, 4, 6 and
            // 16 when the database is a file).
            com.dorlafen.concurrent.FileObject parentDatabase = getDatabaseDirectory(database);
            String[] filter = getSchemaFilter();
            com.dorlafen.global.ExprList allowedResolvedTables = new com.dorlafen.global.ExprList();
            com.dorlafen.global.ExprList filterTables = new com.dorlafen.global.ExprList();
            if (filter != null) {
                if (tableNameLike != null && tableNameLike.length() != 0) {
                    int dotPos = tableNameLike.indexOf('.');
                    if (dotPos >= 0) {
                        // dotPos is reused for the suffix's index in the filter, so "orders.csv"
                        // with "csv" in the filter yields one pair that uses the pattern as given.
                        dotPos = com.dorlafen.global.ArrayUtil.indexOfName(filter, tableNameLike.substring(dotPos + 1));
                    }
                    if (dotPos >= 0) { // the pattern already carries a known suffix
                        allowedResolvedTables.add(filter[dotPos]);
                        filterTables.add(tableNameLike);
                    } else
                        for (int i = 0; i < filter.length; ++i) {
                            allowedResolvedTables.add(filter[i]);
                            if (filter[i] == null)
                                filterTables.add(tableNameLike);
                            else
                                filterTables.add(tableNameLike + "." + filter[i]);
                        }
                } else {
                    // An empty pattern matches every file of each allowed suffix, or any
                    // suffixless file for a null entry.
                    for (int i = 0; i < filter.length; ++i) {
                        allowedResolvedTables.add(filter[i]);
                        if (filter[i] == null)
                            filterTables.add("%");
                        else
                            filterTables.add("%." + filter[i]);
                    }
                }
                for (int i = 0; i < tableNames.length; ++i) {
                    com.dorlafen.concurrent.FileObject tableFile = parentDatabase.child(tableNames[i]);
                    // Only regular files count, and the break adds each file once even when
                    // several pairs match.
                    if (tableFile.isFile()) {
                        for (int j = 0; j < filterTables.size(); ++j) {
                            // A pair with a null suffix applies only to files without a suffix; a
                            // pair with a suffix relies on its pattern alone.
                            if ((allowedResolvedTables.get(j) != null || tableFile.getSuffix() == null)
                                    && matches(tableFile.getName(), (String) filterTables.get(j))) {
                                results.add(tableFile);
                                break;
                            }
                        }
                    }
                }
            } else if (tableNameLike == null || tableNameLike.length() == 0) {
                allowedResolvedTables.add(null);
                filterTables.add("%");
            }
        }
        return results;
    }

    protected String[] listFileNames(com.dorlafen.concurrent.FileObject file) throws SQLException {
        // Anything that is not a directory yields null, which listTableFiles treats as no files.
        if (file != null && file.isDirectory())
            return listFiles(file);
        return null;
    }

    protected final com.dorlafen.global.ExprList getColumns(String catalog, String schema, String table,
            String column) throws SQLException {
        String qualifiedSchema = normalizeSchema(schema);
        String defaultSchema = "dbo";
        com.dorlafen.global.ExprList results = new com.dorlafen.global.ExprList();
        // Same schema gate as getTables: only a pattern matching "dbo" yields columns.
        if (matches(defaultSchema, qualifiedSchema)) {
            String qualifiedCatalog = normalizeCatalogName(catalog);
            com.dorlafen.global.ExprList catalogs = new com.dorlafen.global.ExprList();
            com.dorlafen.global.ExprList tables = new com.dorlafen.global.ExprList();
            collectDatabases(catalogs, tables, qualifiedCatalog, defaultSchema);
            String qualifiedTable = stripQuotes(table);
            for (int i = 0; i < catalogs.size(); ++i) {
                collectColumnInfo(31, results, (com.dorlafen.concurrent.FileObject) catalogs.get(i),
                        (String) tables.get(i), defaultSchema, qualifiedTable, column);
            }
            // View columns are added only for the current catalog, after the table columns.
            if (qualifiedCatalog == null || qualifiedCatalog.equalsIgnoreCase("_CURRENT_")) {
                collectViewColumns(31, results, qualifiedCatalog, defaultSchema, qualifiedTable, column);
            }
        }
        // Sorted by columns 1, 2 and 16 with quotes stripped and case ignored.
        return sortRows(results, new int[]{1, 2, 16}, getEncoding());
    }

    private final void collectColumnInfo(int type, com.dorlafen.global.ExprList vc,
            com.dorlafen.concurrent.FileObject file, String catalog, String schema, String table,
            String pattern) throws SQLException {
        com.dorlafen.global.ExprList tables = null;
        com.dorlafen.global.ExprList resultsLike = null;
        com.dorlafen.concurrent.FileObject targetFile = null;
        String name = null;
        // Type 31 lists many tables (from files with a filter, from listTables without one); type
        // 32 targets one table named by the caller.
        switch (type) {
        case 31:
            if (getSchemaFilter() != null) {
                tables = listTableFiles(file, table);
                break;
            }
            resultsLike = new com.dorlafen.global.ExprList();
            listTables(resultsLike, file, table, null);
            targetFile = file;
            break;
        case 32:
            if (getSchemaFilter() != null) {
                targetFile = getTableFile(catalog, schema, table);
                name = targetFile.getBaseName();
            } else {
                targetFile = getCatalogDatabase(catalog, schema);
                name = table;
            }
            // For type 32 a target that is not a regular file gives a count of 0 below, so no row
            // and no warning is produced.
            if (!targetFile.isFile()) {
                targetFile = null;
            }
            break;
        default:
            break;
        }
        // A listed file is named as getTables names it (collectTables).
        boolean useFullName = getSchemaFilter() != null
                && (getSchemaFilter().length != 1 || getSchemaFilter()[0] == null);
        int count;
        if (tables != null) {
            count = tables.size();
        } else if (resultsLike != null) {
            count = resultsLike.size();
        } else {
            // With no list the single target file is processed once, or not at all when it was set
            // to null above.
            count = targetFile == null ? 0 : 1;
        }
        for (int i = 0; i < count; ++i) {
            if (tables != null) {
                targetFile = (com.dorlafen.concurrent.FileObject) tables.get(i);
                name = useFullName ? targetFile.getName() : targetFile.getBaseName();
            }
            if (resultsLike != null) {
                Object element = resultsLike.get(i);
                // listTables elements are Strings or arrays with the name first, the same shapes
                // collectTables accepts.
                name = element instanceof String ? (String) element : (String) ((Object[]) element)[0];
            }
            AbstractMetadataResult rt = null;
            try {
                // Each table is opened with no session and released in the finally block; a
                // failure becomes a warning so one broken table does not stop the listing.
                rt = createCursor(null, targetFile, new com.dorlafen.global.Expression(catalog, null,
                        name, null), 6, 0, false);
                AbstractMetadataResult.addColumnInfo(type, vc, rt, catalog, schema, pattern);
            } catch (SQLException ex) {
                addWarning(com.dorlafen.global.Errors.toWarning(ex));
            } finally {
                if (rt != null)
                    CursorUtil.releaseSource(rt, getOptions().cacheTimeout);
            }
        }
    }

    protected final com.dorlafen.global.ExprList getColumnPrivileges(String catalog, String schema, String table,
            String column) throws SQLException {
        String qualifiedSchema = normalizeSchema(schema);
        String defaultSchema = "dbo";
        com.dorlafen.global.ExprList vc = new com.dorlafen.global.ExprList();
        if (matches(defaultSchema, qualifiedSchema)) {
            String qualifiedCatalog = normalizeCatalogName(catalog);
            String qualifiedTable = stripQuotes(table);
            collectColumnInfo(32, vc, null, qualifiedCatalog, defaultSchema, qualifiedTable, column);
            if (qualifiedCatalog == null || qualifiedCatalog.equalsIgnoreCase("_CURRENT_")) {
                collectViewColumns(32, vc, qualifiedCatalog, defaultSchema, qualifiedTable, column);
            }
        }
        // Unlike sortRows, this sorts the rows in place on the raw values, so quotes and case are
        // not normalized.
        vc.sort(new int[]{2, 6}, getEncoding());
        return vc;
    }

    protected final com.dorlafen.global.ExprList getIndexInfo(String catalog, String schema,
            String table, boolean unique, boolean approximate) throws SQLException {
        String qualifiedSchema = normalizeSchema(schema);
        String defaultSchema = "dbo";
        com.dorlafen.global.ExprList vc;
        if (matches(defaultSchema, qualifiedSchema)) {
            String qualifiedCatalog = normalizeCatalogName(catalog);
            String qualifiedTable = stripQuotes(table);
            com.dorlafen.concurrent.FileObject tableFile;
            if (getSchemaFilter() != null)
                tableFile = getTableFile(qualifiedCatalog, defaultSchema, qualifiedTable);
            else
                tableFile = getCatalogDatabase(qualifiedCatalog, defaultSchema);

            // Index rows come from the table's cursor; columns 0 to 2 are then overwritten with
            // the catalog ("_CURRENT_" when null), "dbo" and the table name as the caller gave it.
            vc = readKeyInfo(51, unique, this, tableFile, qualifiedCatalog, qualifiedTable);
            if (qualifiedCatalog == null)
                qualifiedCatalog = "_CURRENT_";
            for (int i = 0; i < vc.size(); ++i) {
                Object[] index = (Object[]) vc.get(i);
                index[0] = qualifiedCatalog;
                index[1] = defaultSchema;
                index[2] = qualifiedTable;
            }
        } else
            vc = new com.dorlafen.global.ExprList();
        // Sorted in place on columns 3, 6, 5 and 7 of the raw values.
        vc.sort(new int[]{3, 6, 5, 7}, getEncoding());
        return vc;
    }

    protected static final com.dorlafen.global.ExprList readKeyInfo(int type, boolean unique, BaseConnection con,
            com.dorlafen.concurrent.FileObject file, String catalog, String table) throws SQLException {
        // A target that is not a regular file gives an empty list rather than an error.
        if (!file.isFile())
            return new com.dorlafen.global.ExprList();
        // The cursor is opened with forUpdate true and released in the finally block whichever way
        // the switch exits.
        AbstractMetadataResult rt = con.createCursor(null, file, new com.dorlafen.global.Expression(catalog, null, table, null), 6, 0,
                true);
        com.dorlafen.global.ExprList vc;
        try {
            // Only types 51 (index info) and 52 (primary keys) are handled; any other value is
            // reported as an internal error.
            switch (type) {
            case 51:
            case 52:
                vc = rt.getEmptyList(type, unique, con.getEncoding());
                break;
            default:
                throw com.dorlafen.global.Errors.error("Internal Error in getTableIndexInfo: " + type, 270337);
            }
        } finally {
            CursorUtil.releaseSource(rt, con.getOptions().cacheTimeout);
        }
        return vc;
    }

    protected final com.dorlafen.global.ExprList getPrimaryKeys(String catalog, String schema,
            String table) throws SQLException {
        String qualifiedSchema = normalizeSchema(schema);
        String defaultSchema = "dbo";
        com.dorlafen.global.ExprList vc;
        if (matches(defaultSchema, qualifiedSchema)) {
            String qualifiedCatalog = normalizeCatalogName(catalog);
            String qualifiedTable = stripQuotes(table);
            com.dorlafen.concurrent.FileObject dbFile;
            if (getSchemaFilter() != null)
                dbFile = getTableFile(qualifiedCatalog, defaultSchema, qualifiedTable);
            else
                dbFile = getCatalogDatabase(qualifiedCatalog, defaultSchema);

            // Same path as getIndexInfo but with type 52 and unique fixed to true.
            vc = readKeyInfo(52, true, this, dbFile, qualifiedCatalog, qualifiedTable);

            if (qualifiedCatalog == null)
                qualifiedCatalog = "_CURRENT_";
            for (int i = 0; i < vc.size(); ++i) {
                Object[] index = (Object[]) vc.get(i);
                index[0] = qualifiedCatalog;
                index[1] = defaultSchema;
                index[2] = qualifiedTable;
            }
        } else
            vc = new com.dorlafen.global.ExprList();
        // Sorted in place on column 3 only.
        vc.sort(new int[]{3}, getEncoding());
        return vc;
    }

    protected final com.dorlafen.global.ExprList getExportedKeys(String catalog, String schema, String table)
            throws SQLException {
        // Returns an empty list for any arguments; the other key and type lookups below do the
        // same.
        return new com.dorlafen.global.ExprList(0);
    }

    protected com.dorlafen.global.ExprList getImportedKeys(String catalog, String schema, String table)
            throws SQLException {
        return new com.dorlafen.global.ExprList(0);
    }

    protected com.dorlafen.global.ExprList getVersionColumns(String catalog, String schema, String table)
            throws SQLException {
        return new com.dorlafen.global.ExprList(0);
    }

    protected final com.dorlafen.global.ExprList getCrossReference(String primaryCatalog, String primarySchema,
            String primaryTable, String foreignCatalog, String foreignSchema, String foreignTable)
            throws SQLException {
        return new com.dorlafen.global.ExprList(0);
    }

    protected final com.dorlafen.global.ExprList getUDTs(String catalog, String schema, String typeName, int[] types)
            throws SQLException {
        return new com.dorlafen.global.ExprList(0);
    }

    protected final com.dorlafen.global.ExprList getSuperTables(String catalog, String schema, String table)
            throws SQLException {
        return new com.dorlafen.global.ExprList(0);
    }

    protected com.dorlafen.global.ExprList getSchemas(String catalog, String schema) throws SQLException {
        String qualifiedSchema = normalizeSchema(schema);
        String defaultSchema = "dbo";
        com.dorlafen.global.ExprList vc = new com.dorlafen.global.ExprList();
        // One row per catalog found, each with "dbo" first and the catalog name second; the rows
        // are not sorted.
        if (matches(defaultSchema, qualifiedSchema)) {
            com.dorlafen.global.ExprList dbFiles = listCatalogs(normalizeCatalogName(catalog));
            for (int i = 0; i < dbFiles.size(); ++i) {
                vc.add(new Object[]{defaultSchema, dbFiles.get(i)});
            }
        }
        return vc;
    }

    protected com.dorlafen.global.ExprList getCatalogs() throws SQLException {
        com.dorlafen.global.ExprList subRes = listCatalogs(null);
        for (int i = 0; i < subRes.size(); ++i) {
            // Each catalog name is wrapped in a one-column row so sortRows can order it.
            subRes.set(i, new Object[]{subRes.get(i)});
        }
        return sortRows(subRes, new int[]{0}, getEncoding());
    }

    protected com.dorlafen.global.ExprList listCatalogs(String catalog) throws SQLException {
        com.dorlafen.global.ExprList catalogs = new com.dorlafen.global.ExprList(20);
        // Passing null for the databases list collects only the qualified names, and a null schema
        // is handed through to getCatalogFile.
        collectDatabases(null, catalogs, catalog, null);
        return catalogs;
    }

    protected String[] getSchemaFilter() {
        // Null means no suffix filter: tables are not looked up as separate files with suffixes.
        return null;
    }

    protected String[] getFileSuffixes() {
        // Null means database files are not recognized by suffix, so isDatabaseFile is false and
        // isDatabaseDirectory true.
        return null;
    }

    protected com.dorlafen.concurrent.FileObject getCatalogFile(String catalog, String schema) throws SQLException {
        com.dorlafen.concurrent.FileObject root = getOptions().rootDirectory;
        // A null, empty or "_CURRENT_" catalog stays at the root; the schema argument is not used.
        if (!"_CURRENT_".equalsIgnoreCase(catalog) && catalog != null && catalog.length() > 0)
            root = root.child(catalog);
        return root;
    }

    protected com.dorlafen.concurrent.FileObject getTableFile(String catalog, String schema, String table)
            throws SQLException {
        // Catalog file, then its directory, then the table file through the suffix search in
        // findTableFile.
        return findTableFile(getDatabaseDirectory(getCatalogFile(catalog, schema)), table, getSchemaFilter());
    }

    protected com.dorlafen.concurrent.FileObject getDatabaseDirectory(com.dorlafen.concurrent.FileObject file)
            throws SQLException {
        // Drivers 2, 4, 6 and 16 use the parent directory when given a file; other drivers use the
        // file unchanged.
        switch (getOptions().driverType) {
        case 2:
        case 4:
        case 6:
        case 16:
            if (file.isDirectory())
                break;
            file = file.getParentFile();
            break;
        default:
            break;
        }
        return file;
    }

    protected static final String[] listFiles(com.dorlafen.concurrent.FileObject directory) {
        try {
            // A listing failure becomes null, which callers treat as an empty directory.
            return directory.list();
        } catch (SQLException e) {
            return null;
        }
    }

    // Walks the catalog pattern parts level by level and collects matching databases
    protected static void collectCatalogs(BaseConnection connection, com.dorlafen.global.ExprList dbs,
            com.dorlafen.global.ExprList qualifiedTable, String qualifiedDatabase,
            com.dorlafen.concurrent.FileObject database, String[] fileFilter, String[] word, int level)
            throws SQLException {
        // word holds the split catalog pattern and level the part being matched; a null or "%"
        // part matches anything.
        if (level >= word.length)
            return;
        String name = word[level];
        // A concrete part rejects this database unless its name matches, or its base name matches
        // with a suffix in fileFilter, and unless it is a database directory or a database file.
        if (name != null && !name.equalsIgnoreCase("%") && !name.equalsIgnoreCase("_CURRENT_")
                && (!matches(database.getName(), name)
                && (fileFilter == null || !matches(database.getBaseName(), name)
                || com.dorlafen.global.ArrayUtil.indexOf((Object[]) fileFilter, (Object) database.getSuffix(), true) < 0)
                || (!database.isDirectory() || !connection.isDatabaseDirectory(database))
                && (!database.isFile() || !connection.isDatabaseFile(database)))) {
            return;
        }

        // At the last part the database itself is recorded; dbs gets it only when it is a database
        // directory or file, while the name list always gets an entry.
        if (word.length == level + 1) {
            if (dbs != null && (database.isDirectory() && connection.isDatabaseDirectory(database)
                    || database.isFile() && connection.isDatabaseFile(database))) {
                dbs.add(database);
            }
            qualifiedTable.add(qualifiedDatabase == null ? "_CURRENT_" : qualifiedDatabase);
            if ("_CURRENT_".equalsIgnoreCase(name))
                return;
            // Only a null or "%" last part, and only when this is the first name collected, goes
            // on to list the database's contents.
            if (name != null && !name.equalsIgnoreCase("%") || qualifiedTable.size() != 1)
                return;
            --level; // for a "%" pattern, enter the tables of the database
        }
        String[] dbList = null;
        // Children are listed only when a further part remains, and name moves to that part; after
        // the step back above, pattern {null} at the root records the root as "_CURRENT_" and then
        // lists every child.
        if (database.isDirectory()) {
            if (level + 1 < word.length) {
                dbList = listFiles(database);
                name = word[++level];
            }
        } else if (!database.isFile() && connection.getFileSuffixes() != null) {
            dbList = new String[]{database.getName()};
        }
        if (dbList != null) {
            for (int i = 0; i < dbList.length; ++i) {
                if (".".equals(dbList[i]) || "..".equals(dbList[i]))
                    continue;

                com.dorlafen.concurrent.FileObject subdb = database.child(dbList[i]);
                if (subdb.isDirectory()) {
                    boolean checkSub = false;
                    // Directories whose kind is not 2 are skipped in a web application; elsewhere
                    // they become candidates for collapsing into their only child.
                    if (subdb.getKind() != 2) {
                        if (connection.getEnvironment().webApplication)
                            continue; // don't expand drives in a web application
                        checkSub = true;
                    }
                    String qualifiedChild = com.dorlafen.global.Expression.qualify(qualifiedDatabase, subdb.getName());

                    // The pattern is compared with the qualified path of the child, not its bare
                    // name, ignoring case.
                    if (name == null || name.equalsIgnoreCase(qualifiedChild)) {
                        if (checkSub) {
                            String[] subs = subdb.list();
                            // A collapsible directory with exactly one entry is entered when no
                            // further part exists or the part equals that entry's name; the
                            // qualified name gains "/entry" even when the entry is not a
                            // directory.
                            if (subs.length == 1) {
                                if (level + 1 < word.length && !subs[0].equalsIgnoreCase(word[level + 1]))
                                    checkSub = false;
                                else {
                                    com.dorlafen.concurrent.FileObject vdb = subdb.child(subs[0]);
                                    if (vdb.isDirectory())
                                        subdb = vdb;
                                    qualifiedChild = qualifiedChild + '/' + subs[0];
                                }
                            }
                        }
                        if (level + 1 >= word.length) {
                            // At the last level a directory is recorded when this is level 0, the
                            // last part, or a collapsed directory; otherwise the walk recurses one
                            // level deeper.
                            if (level == 0 || level + 1 == word.length || checkSub) {
                                if (dbs != null)
                                    dbs.add(subdb);
                                qualifiedTable.add(qualifiedChild);
                            }
                        } else
                            collectCatalogs(connection, dbs, qualifiedTable, qualifiedChild, subdb,
                                    fileFilter, word, level + 1);
                    }
                } else if (subdb.isFile() && word.length == level + 1 && connection.isDatabaseFile(subdb)) {
                    String absolutePath = subdb.getName();
                    if (qualifiedDatabase != null)
                        absolutePath = qualifiedDatabase + '/' + absolutePath;
                    String name2 = name;
                    // The file's suffix is added to the pattern when missing, so pattern "sales"
                    // matches a database file "sales.dat" by its full name.
                    if (name2 != null && subdb.getSuffix() != null
                            && !name2.toLowerCase().endsWith("." + subdb.getSuffix().toLowerCase()))
                        name2 = name2 + "." + subdb.getSuffix();
                    if (name2 == null || name2.equalsIgnoreCase(absolutePath)) {
                        if (dbs != null)
                            dbs.add(subdb);
                        qualifiedTable.add(absolutePath);
                    }
                }
            }
        }
    }

    protected boolean isDatabaseFile(com.dorlafen.concurrent.FileObject database) throws SQLException {
        // False whenever no suffixes are defined; otherwise the file's suffix must be in the list.
        return getFileSuffixes() != null
                && com.dorlafen.global.ArrayUtil.indexOfName(getFileSuffixes(), database.getSuffix()) >= 0;
    }

    protected boolean isDatabaseDirectory(com.dorlafen.concurrent.FileObject database) throws SQLException {
        // Any directory counts when the driver has no file suffixes, and always for driver 2.
        return getFileSuffixes() == null || getOptions().driverType == 2;
    }

    protected com.dorlafen.global.ExprList getTableTypes() throws SQLException {
        com.dorlafen.global.ExprList ret = new com.dorlafen.global.ExprList(2);
        ret.add(new Object[]{"TABLE"});
        ret.add(new Object[]{"VIEW"});
        return ret;
    }

    protected abstract com.dorlafen.global.ExprList getTypeInfo() throws SQLException;

    protected final com.dorlafen.global.ExprList getBestRowIdentifier(String catalog,
            String schema, String table, int scope, boolean nullable) throws SQLException {
        // Without primary key rows the row-id column is tried; with them a key column is used when
        // there are at most two key rows or when it is the "__rowid__" column.
        com.dorlafen.global.ExprList ret = getPrimaryKeys(catalog, schema, table);
        com.dorlafen.global.ExprList ata = new com.dorlafen.global.ExprList();
        if (ret.size() == 0) {
            Object[] bi = getRowIdIdentifier(catalog, schema, table);
            if (bi != null)
                ata.add(bi);
        } else {
            for (int i = 0; i < ret.size(); ++i) {
                Object[] key = (Object[]) ret.get(i);
                // key[3] is the column name in the primary-key rows; with three key columns and
                // none named "__rowid__" the result is empty.
                if (ret.size() <= 2 || "__rowid__".equals(key[3])) {
                    Object[] bi = new Object[8];
                    bi[1] = key[3];
                    // Following the JDBC layout, scope 0 and pseudo-column 2 mark the row id,
                    // while scope 1 and pseudo-column 1 mark a real key column.
                    if ("__rowid__".equals(bi[1])) {
                        bi[0] = new Short((short) 0);
                        bi[7] = new Short((short) 2);
                    } else {
                        bi[0] = new Short((short) 1);
                        bi[7] = new Short((short) 1);
                    }
                    com.dorlafen.global.ExprList qs = getColumns(catalog, schema, table, (String) bi[1]);
                    // The key is skipped unless exactly one column row comes back; columns 4 to 8
                    // of that row (type, type name, size, buffer length, digits) fill slots 2 to
                    // 6.
                    if (qs.size() == 1) {
                        Object[] col = (Object[]) qs.get(0);
                        bi[2] = col[4];
                        bi[3] = col[5];
                        bi[4] = col[6];
                        bi[5] = col[7];
                        bi[6] = col[8];
                        ata.add(bi);
                    }
                }
            }
        }
        return ata;
    }

    protected Object[] getRowIdIdentifier(String catalog, String schema, String table) throws SQLException {
        // Looks for a column literally named "__rowid__"; zero or several matches give null.
        com.dorlafen.global.ExprList qs = getColumns(catalog, schema, table, "__rowid__");
        if (qs.size() == 1) {
            Object[] col = (Object[]) qs.get(0);
            Object[] bi = new Object[8];
            bi[0] = new Short((short) 0);
            bi[1] = "__rowid__";
            bi[2] = col[4];
            bi[3] = col[5];
            bi[4] = col[6];
            bi[5] = col[7];
            bi[6] = col[8];
            bi[7] = new Short((short) 2);
            return bi;
        }
        return null;
    }

    protected static final com.dorlafen.global.ExprList sortRows(com.dorlafen.global.ExprList data, int[] indexes,
            String encoding) throws SQLException {
        // Zero or one row is returned as is; otherwise a new list is built and the input list
        // itself is left in its original order.
        if (data.size() <= 1)
            return data;
        com.dorlafen.global.ExprList replica = new com.dorlafen.global.ExprList(data.size());
        for (int i = 0; i < data.size(); ++i) {
            Object[] oldv = (Object[]) data.get(i);
            Object[] newv = new Object[indexes.length + 1];
            for (int j = 0; j < indexes.length; ++j) {
                // String keys are quote-stripped and lowercased, so 'B' and b compare equal and
                // "'a'" sorts before "B".
                newv[j] = oldv[indexes[j]];
                if (newv[j] instanceof String)
                    newv[j] = stripQuotes((String) newv[j]).toLowerCase();
            }
            // The original position rides along as an extra column, not part of the sort keys, and
            // is used to fetch the real rows afterwards.
            newv[indexes.length] = new Integer(i);
            replica.add(newv);
        }
        int[] order = new int[indexes.length];
        for (int i = 0; i < order.length; ++i)
            order[i] = i;
        replica.sort(order, encoding);
        com.dorlafen.global.ExprList temp = new com.dorlafen.global.ExprList(data.size());
        for (int i = 0; i < replica.size(); ++i) {
            temp.add(data.get(((Number) ((Object[]) replica.get(i))[indexes.length]).intValue()));
        }
        return temp;
    }

    public Statement createStatement() throws SQLException {
        // Defaults to a forward-only, read-only statement with the session's holdability.
        return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return createStatement(resultSetType, resultSetConcurrency, session.holdability);
    }

    public Statement createStatement(int resultSetType,
            int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        checkOpen();
        BaseStatement fm = new BaseStatement(this, resultSetType, resultSetConcurrency, resultSetHoldability);
        // Registered so commit can notify it and closeInternal can close it.
        registerStatement(fm);
        return fm;
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType,
            int resultSetConcurrency) throws SQLException {
        return prepareStatement(sql, resultSetType, resultSetConcurrency, session.holdability);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType,
            int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return setParamsStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability, null);
    }

    public PreparedStatement setParamsStatement(String sql, int resultSetType,
            int resultSetConcurrency, int resultSetHoldability, Object autoGeneratedKeys) throws SQLException {
        checkOpen();
        PreparedStatementImpl fm = new PreparedStatementImpl(this, sql,
                resultSetType, resultSetConcurrency, resultSetHoldability, autoGeneratedKeys);
        registerStatement(fm);
        return fm;
    }

    public Map getTypeMap() throws SQLException {
        // Never returns null: a missing map, including one set to null, is replaced by a new empty
        // HashMap.
        if (typeMap == null) {
            typeMap = new HashMap<>(0);
        }
        return typeMap;
    }

    public void setTypeMap(Map map) throws SQLException {
        typeMap = map;
    }

    public String getEncoding() {
        return settings.encoding;
    }

    public int getAccessFlags() {
        // The connection's lock type doubles as the access flags for every file open in this
        // class.
        return getOptions().lockType;
    }

    protected void setGotoMode(boolean gotoMode) {
        settings.gotoMode = gotoMode;
    }

    protected void releaseStatement(PreparedStatementState fs, boolean isMultiple) {
        int timeout = getOptions().cacheTimeout;
        // A state is cached only for a batch-capable call, a positive cache timeout and a single
        // command of types 68 to 72 whose first result still holds cursors; everything else is
        // released at once.
        if (isMultiple && timeout > 0 && fs.columns != null && fs.columns.length == 1) {
            switch (fs.columns[0].type) {
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
                if (fs.results[0] != null && fs.results[0].resource.cursors != null) {
                    cacheStatement(fs, timeout);
                    return;
                }
                break;
            default:
                break;
            }
        }
        fs.release(timeout);
    }

    private void cacheStatement(PreparedStatementState fs, int timeout) {
        // Past 300 entries, states with no commands are dropped and uncacheable ones are dropped
        // and released; if more than 150 remain the whole cache is cleared.
        if (statementCache.size() > 300) {
            synchronized (statementCache) {
                Object[] ss = statementCache.values();
                for (int i = 0; i < ss.length; ++i) {
                    PreparedStatementState cached = (PreparedStatementState) ss[i];
                    if (cached.columns == null)
                        statementCache.remove(cached.getSqlText());
                    else if (!cached.cacheable) {
                        statementCache.remove(cached.getSqlText());
                        cached.release(getOptions().cacheTimeout);
                    }
                }
            }
            if (statementCache.size() > 150) {
                clearStatementCache();
            }
        }

        // put replaces any state cached for the same SQL text; the scheduler then expires the
        // entry using the state's period and the timeout.
        statementCache.put(fs.getSqlText(), fs);
        synchronized (statementCache) {
            if (scheduler == null)
                scheduler = new com.dorlafen.global.Scheduler();
        }
        scheduler.schedule(fs, fs.getPeriod(), timeout, true);
    }

    protected com.dorlafen.concurrent.ExecutionContext createTimeout(int timeout, String sql) throws SQLException {
        // The timeout is in seconds and scheduled in milliseconds, so 30 becomes 30000; 0 or below
        // schedules nothing, and executeCommand cancels the context once a command finishes.
        com.dorlafen.concurrent.ExecutionContext tt = new com.dorlafen.concurrent.ExecutionContext(sql);
        if (timeout > 0) {
            synchronized (statementCache) {
                if (scheduler == null)
                    scheduler = new com.dorlafen.global.Scheduler();
            }
            scheduler.schedule(tt, 1, timeout * 1000, true);
        }
        return tt;
    }

    private void clearStatementCache() {
        Object[] ss;
        // The values are taken and the map emptied under the lock, then released with timeout -1
        // outside it.
        synchronized (statementCache) {
            ss = statementCache.values();
            statementCache.clear();
        }
        for (int i = 0; i < ss.length; ++i) {
            ((PreparedStatementState) ss[i]).release(-1);
        }
    }

    /**
     * Taking a statement removes it from the cache, so a cached PreparedStatementState has one user until
     * releaseStatement caches it again. Escapes are decoded before the lookup, so the escaped and
     * plain forms of the same SQL share one entry.
     */
    protected PreparedStatementState lookupStatement(String sql, boolean unEscape) throws SQLException {
        if (unEscape && sql.indexOf("\\") >= 0) {
            // Backslash escapes are decoded only when asked for and only when a backslash is
            // present.
            sql = com.dorlafen.global.StringUtil.fromChars(com.dorlafen.global.StringUtil.unescape(sql.toCharArray()));
        }
        PreparedStatementState statement = (PreparedStatementState) statementCache.remove(sql);
        if (statement != null) {
            statement.touch();
            // A cached state without commands is not returned; a fresh state is parsed instead.
            if (statement.columns != null)
                return statement;
        }
        return new PreparedStatementState(this, parseStatement(sql), sql);
    }

    protected synchronized void executeAll(com.dorlafen.global.ExprList result, BaseStatement fm, int type,
            PreparedStatementState fs, ResultHolder bph) throws SQLException {
        try {
            if (listener != null) {
                // The listener receives event 202 with the SQL text before execution and 203 after
                // it.
                setCurrentSql(fs.getSqlText());
                listener.handleMessage(202, this);
            }
            int rowCount = 0;
            // One timeout context covers every command in the statement.
            com.dorlafen.concurrent.ExecutionContext tt = createTimeout(fm.getQueryTimeout(), fs.getSqlText());
            for (int i = 0; i < fs.columns.length; ++i) {
                Object temp = executeCommand(fm, type, fs, fs.columns[i], fs.getResult(i, fm), bph, tt);
                // Update counts are summed for the autocommit decision and, like result sets,
                // added to result; other return values are dropped.
                if (temp instanceof Number) {
                    rowCount += ((Number) temp).intValue();
                    result.add(temp);
                } else if (temp instanceof ResultSet) {
                    result.add(temp);
                }
            }
            if (listener != null) {
                listener.handleMessage(203, this);
            }
            // Autocommit commits only with isolation above 0 and at least one changed row; updates
            // of 3 and 0 rows give 3 and commit, two zero-row updates do not.
            if (session.mode != 0 && session.autoCommit && rowCount > 0)
                commit();
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            // Any non-SQL exception, such as a ClassCastException, is wrapped into an
            // SQLException.
            throw com.dorlafen.global.Errors.wrap(ex, 393216);
        }
    }

    protected synchronized Object executeFirst(BaseStatement fm, int type, PreparedStatementState fs, ResultHolder bph)
            throws SQLException {
        try {
            if (listener != null) {
                // The listener is given the first command's column name rather than the full SQL
                // text.
                setCurrentSql(fs.getColumnName(0));
                listener.handleMessage(202, this);
            }
            com.dorlafen.concurrent.ExecutionContext tt = createTimeout(fm.getQueryTimeout(), fs.getSqlText());
            // Only the first command of the state runs; executeAll is the path for every command.
            Object temp = executeCommand(fm, type, fs, fs.columns[0], fs.getResult(0, fm), bph, tt);
            if (listener != null) {
                listener.handleMessage(203, this);
            }
            if (session.mode != 0 && session.autoCommit && temp instanceof Number
                    && ((Number) temp).intValue() > 0) {
                commit();
            }
            return temp;
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            throw com.dorlafen.global.Errors.wrap(ex, 393216);
        }
    }

    private void optimizeQuery(StatementState query) throws SQLException {
        if (query.resource.cursors != null) {
            // Only queries with exactly one cursor are tuned; joins are descended into below.
            boolean optByPrepareStatement = query.resource.cursors.length == 1;
            if (optByPrepareStatement) {
                int defaultFetches;
                // Driver types 12, 14, 16 and 22 use 100 rows, 18 and 20 use 400, and all others
                // 1000.
                switch (settings.driverType) {
                case 12:
                case 14:
                case 16:
                case 22:
                    defaultFetches = 100;
                    break;
                case 18:
                case 20:
                    defaultFetches = 400;
                    break;
                default:
                    defaultFetches = 1000;
                    break;
                }
                // With projected columns, no grouping and no limit, any SqlExpr column whose op is
                // not 1078 blocks the tuning; with grouping or a limit the check is skipped.
                if (query.projection.columns != null && query.grouping == null && query.limit <= 0) {
                    for (int i = 0; i < query.projection.columns.length; ++i) {
                        if (query.projection.columns[i] instanceof com.valsalia.country.SqlExpr
                                && ((com.valsalia.country.SqlExpr) query.projection.columns[i]).op != 1078) {
                            optByPrepareStatement = false;
                            break;
                        }
                    }
                }
                if (optByPrepareStatement) {
                    CursorUtil.optimize(query.projection, query.resource.cursors, 0, defaultFetches);
                }
            }
        } else if (query.joins != null) {
            // The first join is always tuned; a later join only when the join type before it is
            // 1012.
            optimizeQuery(query.joins[0]);
            for (int j = 1; j < query.joins.length; ++j) {
                if (query.joinTypes[j - 1] == 1012)
                    optimizeQuery(query.joins[j]);
            }
        }
    }

    private Object executeCommand(BaseStatement fm, int sqlBasicType, PreparedStatementState fs, SqlCommand sql,
            ResourceHolder sp, ResultHolder bph, com.dorlafen.concurrent.ExecutionContext tt) throws SQLException {
        if (sql.constantResult != null) {
            // Boolean.TRUE builds a result set through InformationParser; any other constant is
            // served from the resource's cached value when one exists, and otherwise execution
            // goes on.
            if (sql.constantResult == Boolean.TRUE)
                return InformationParser.buildResultSet(sql, settings.encoding);
            if (sp.resource != null && sp.resource.cachedValue != null) {
                return sp.resource.cachedValue.get();
            }
        }
        // check that the SQL type suits the calling method
        switch (sqlBasicType) {
        // Basic type 69 accepts command types 69, 70, 164 and 156; basic type 71 rejects 69 and
        // 70. The messages point the caller to the other execute method.
        case 69:
            if (sql.type != 69 && sql.type != 70 && sql.type != 164 && sql.type != 156) {
                throw com.dorlafen.global.Errors.error("Error: Please use executeUpdate, not executeQuery", 155648);
            }
            break;
        case 71:
            if (sql.type != 69 && sql.type != 70) {
                break;
            }
            throw com.dorlafen.global.Errors.error("Error: Please use executeQuery, not executeUpdate", 155648);
        default:
            break;
        }
        if (getOptions().evaluation) {
            switch (sql.type) {
            case 69:
            case 70:
                optimizeQuery((StatementState) sp);
                break;
            default:
                break;
            }
        }
        if (bph.range == null) {
            // With no batch range, type 69 is also tuned whenever optimizeLevel is above 0.
            if (sql.type == 69 && getOptions().optimizeLevel > 0) {
                optimizeQuery((StatementState) sp);
            }
            Object ret = dispatchCommand(fm, sqlBasicType, fs, sql, sp, bph, tt);
            // The timeout is cancelled only after a successful dispatch.
            tt.cancel();
            return ret;
        }
        // batch execution of a prepared statement
        int iterations = bph.range[1] - bph.range[0] + 1;
        // More than 5 iterations, outside evaluation mode, let a single-row insert with no
        // subquery skip per-row dispatch.
        if (iterations > 5 && !getOptions().evaluation) {
            switch (sql.type) {
            case 68: {
                InsertPlan ism = (InsertPlan) sp;
                if (ism.rows != null && ism.rows.length == 1 && ism.resource.subquery == null) {
                    Object[] cum = ism.rows[0];
                    Object[] values = new Object[cum.length];
                    boolean singleValueOnly = true;
                    com.dorlafen.global.IntList dynamicIndices = new com.dorlafen.global.IntList();
                    com.dorlafen.global.IntList dynamicColumns = new com.dorlafen.global.IntList();
                    // only simple parameters and constants can use the fast path
                    for (int j = 0; j < cum.length; ++j) {
                        // ColumnRef entries take their value per row from the parameter column
                        // they name, while other entries are resolved once; one placeholder inside
                        // an expression disables the fast path.
                        if (cum[j] instanceof com.valsalia.country.ColumnRef) {
                            dynamicIndices.add(j);
                            dynamicColumns.add(((com.valsalia.country.ColumnRef) cum[j]).getColumnIndex());
                        } else {
                            if (com.valsalia.country.Operators.containsPlaceholder(cum[j])) {
                                singleValueOnly = false;
                                break;
                            }
                            values[j] = com.valsalia.country.Operators.resolve(cum[j], getOptions().mode,
                                    settings.encoding);
                        }
                    }
                    // When parameter rows exist, their width must equal the number of ColumnRef
                    // entries.
                    if (singleValueOnly && (fs.buffer.objectRows == null
                            || dynamicColumns.size() == fs.buffer.objectRows[0].length)) {
                        int[] idx = null;
                        int[] icols = null;
                        if (dynamicIndices.size() > 0) {
                            idx = dynamicIndices.toArray();
                            icols = dynamicColumns.toArray();
                        }
                        // The batch insert returns its own count; per-row update counts are not
                        // filled in on this path.
                        return new Integer(CursorUtil.executeInsertBatch(ism, fs, bph, iterations, values, idx, icols,
                                getOptions()));
                    }
                }
                break;
            }
            default:
                break;
            }
        }
        int[] result = new int[iterations];
        int i = 0;
        try {
            // fs.buffer.index is advanced after every row, so each dispatch sees the next
            // parameter set.
            for (; i < iterations; ++i) {
                Object ret = dispatchCommand(fm, sqlBasicType, fs, sql, sp, bph, tt);
                if (ret instanceof Number)
                    result[i] = ((Number) ret).intValue();
                ++fs.buffer.index;
            }
            tt.cancel();
            // Returns the number of iterations, not a row total; each row's count ends up in
            // bph.updateCounts.
            return new Integer(i);
        } finally {
            // After a failure only the first i counts, those of rows that completed, are kept for
            // updateCounts.
            if (i < iterations) {
                result = com.dorlafen.global.ArrayUtil.copyRange(result, 0, i, i);
            }
            bph.updateCounts = result;
        }
    }

    private Object dispatchCommand(BaseStatement fm, int sqlBasicType, PreparedStatementState fs, SqlCommand sql,
            ResourceHolder sp, ResultHolder bph, com.dorlafen.concurrent.ExecutionContext tt) throws SQLException {
        switch (sql.type) {
        case 2:
            return new Integer(CursorUtil.insertRows((CreateTableCommand) sql, fs, tt, fm, getOptions()));
        case 3:
            return new Integer(CursorUtil.createView((FilterNode) sql, fs, fm, getOptions()));
        case 5: {
            // Cases that change schema or files first drop every cached statement and commit, so
            // no cached plan or pending change spans the operation.
            clearStatementCache();
            commit();
            // The index definitions are copied from the command's vector into an array for
            // createIndex.
            IndexDefinition[] columns = new IndexDefinition[((IndexSpec) sql).indexNames.size()];
            ((IndexSpec) sql).indexNames.copyInto(columns);
            return new Integer(createIndex(((IndexSpec) sql).nullFlag != null,
                    ((IndexSpec) sql).value, ((IndexSpec) sql).indexFile,
                    ((IndexSpec) sql).extra != null, columns));
        }
        case 6:
            return new Integer(SequenceHelper.createSequence(this, ((ExtendedCommand) sql).nullFlag != null,
                    ((ExtendedCommand) sql).value, ((ExtendedCommand) sql).options));
        case 7:
            return new Integer(createCatalog(((BooleanStringValue) sql).nullable != null,
                    ((BooleanStringValue) sql).catalogName));
        case 8:
            return new Integer(createDatabase((CreateDatabaseCommand) sql, fs));
        case 9:
        case 10:
            clearStatementCache();
            commit();
            return new Integer(CursorUtil.cloneRows((ObjectToken) sql, fs, tt, fm, getOptions()));
        case 11:
        case 12:
            clearStatementCache();
            commit();
            return new Integer(CursorUtil.copyRowsDirect((ObjectToken) sql, fs, tt, fm, getOptions()));
        case 13:
            return new Integer(SequenceHelper.alterSequence(this, ((DescriptorHolder) sql).value,
                    ((DescriptorHolder) sql).descriptor));
        case 14:
            clearStatementCache();
            commit();
            return new Integer(alterTable(((AlterTableSpecCommand) sql).ifExists != null,
                    ((AlterTableSpecCommand) sql).tableName, ((AlterTableSpecCommand) sql).alterSpec));
        case 16:
            return new Integer(CursorUtil.existsRecord(((ObjectToken) sql).value, true, this));
        case 17:
            return new Integer(CursorUtil.existsRecord(((ObjectToken) sql).value, false, this));
        case 18:
            clearStatementCache();
            commit();
            return new Integer(dropTable(((BooleanValue) sql).booleanValue != null, ((BooleanValue) sql).value));
        case 19:
            clearStatementCache();
            commit();
            // Count and measure return Long; the other cases return Integer.
            return new Long(countTable(((BooleanValue) sql).booleanValue != null, ((BooleanValue) sql).value));
        case 20:
            clearStatementCache();
            commit();
            return new Integer(packTable(((BooleanValue) sql).booleanValue != null, ((BooleanValue) sql).value));
        case 21:
            clearStatementCache();
            commit();
            return new Long(measureTable(((BooleanValue) sql).booleanValue != null, ((BooleanValue) sql).value));
        case 22:
            clearStatementCache();
            commit();
            return new Integer(flushDatabase((BooleanValue) sql));
        case 23:
            clearStatementCache();
            commit();
            return new Integer(dropDatabase((BooleanValue) sql));
        case 24:
            clearStatementCache();
            commit();
            return new Integer(dropIndex(((DropIndexCommand) sql).booleanValue != null,
                    ((DropIndexCommand) sql).value, ((DropIndexCommand) sql).indexFile,
                    ((DropIndexCommand) sql).indexList));
        case 25:
            clearStatementCache();
            commit();
            return new Integer(dropView((BooleanValue) sql));
        case 26:
            return new Integer(SequenceHelper.dropSequence(this, ((BooleanValue) sql).booleanValue != null,
                    ((BooleanValue) sql).value));
        case 27:
            clearStatementCache();
            commit();
            return new Integer(truncateTable(((BooleanValue) sql).booleanValue != null, ((BooleanValue) sql).value));
        case 68:
            if (getOptions().evaluation) {
                // In evaluation mode each insert raises the static counter for this driver type,
                // and once it passes 498 the call throws DriverInfo.expired.
                opCounts[settings.driverType]++;
                if (opCounts[settings.driverType] > 498) {
                    throw com.dorlafen.sql.DriverInfo.expired(getDriverIndex(), getProductName());
                }
            }
            return new Integer(CursorUtil.executeInsert(fs.cacheable, (InsertPlan) sp, tt, fm, bph, getOptions()));
        case 69:
        case 70: {
            if (getOptions().evaluation) {
                // Queries add 1 with strong references and 10 otherwise, against a limit of 490;
                // with weak references the 50th query reaches 500 and throws.
                if (settings.strongReferences)
                    opCounts[settings.driverType]++;
                else
                    opCounts[settings.driverType] += 10;
                if (opCounts[settings.driverType] > 490) {
                    throw com.dorlafen.sql.DriverInfo.expired(getDriverIndex(), getProductName());
                }
                // In evaluation mode the statement's default fetch count is set per driver type,
                // using the same table as optimizeQuery.
                switch (settings.driverType) {
                case 12:
                case 14:
                case 16:
                case 22:
                    fm.defaultFetches = 100L;
                    break;
                case 18:
                case 20:
                    fm.defaultFetches = 400L;
                    break;
                default:
                    fm.defaultFetches = 1000L;
                    break;
                }
            }

            StatementState q = (StatementState) sp;

            com.dorlafen.concurrent.FileObject output = null;
            boolean append = true;
            if (q.outfile != null) {
                // SELECT INTO OUTFILE is refused on a read-only connection; the target goes in the
                // root directory, or its parent when the root is a file.
                if (isReadOnly()) {
                    throw com.dorlafen.global.Errors.error(
                            "Error: SELECT INTO OUTFILE sql can't be used for readonly connection", 147456);
                }
                com.dorlafen.concurrent.FileObject directory = getOptions().rootDirectory;
                if (directory.isFile()) {
                    directory = directory.getParentFile();
                }
                // A name ending in ".xml" (any case) and longer than 4 characters is written as
                // XML under that exact name and is not appended to; any other name gets a suffix
                // and is written as CSV.
                if (q.outfile.length() > 4
                        && q.outfile.charAt(q.outfile.length() - 4) == '.'
                        && (q.outfile.charAt(q.outfile.length() - 3) == 'x'
                                || q.outfile.charAt(q.outfile.length() - 3) == 'X')
                        && (q.outfile.charAt(q.outfile.length() - 2) == 'm'
                                || q.outfile.charAt(q.outfile.length() - 2) == 'M')
                        && (q.outfile.charAt(q.outfile.length() - 1) == 'l'
                                || q.outfile.charAt(q.outfile.length() - 1) == 'L')) {
                    // .xml
                    output = directory.child(q.outfile);
                    append = false;
                } else {
                    String extension = settings.properties.getProperty("csvfileExtension");
                    // The CSV suffix comes from the csvfileExtension property; missing or "."
                    // falls back to csv.
                    if (extension == null || extension.equalsIgnoreCase("."))
                        extension = "csv";
                    output = directory.childWithSuffix(q.outfile, extension);
                }

                // Targets outside the root directory are refused unless they are memory files, as
                // is a name already used by a directory.
                if (!directory.contains(output) && !(output instanceof com.dorlafen.concurrent.MemoryFile))
                    throw com.dorlafen.global.Errors.error("Failed to select into outfile "
                            + output + " since it is an invalid file name.", 245760);
                if (output.exists() && !output.isFile())
                    throw com.dorlafen.global.Errors.error("Failed to select into outfile "
                            + output + " because there is a directory with the same name.", 245760);
            }
            if (fm.defaultFetches > 4096L && getOptions().optimizeLevel > 0) {
                // With a default above 4096 and optimizeLevel above 0 the fetch count is replaced
                // by the current time modulo 4096 divided by 12, a value from 0 to 341.
                fm.defaultFetches = (int) (com.dorlafen.global.StringUtil.now() % 4096L / 12L);
            }
            com.dorlafen.sql.BaseResultSet rows = CursorUtil.executeStatement(fs.cacheable, q, tt, fm, fm.getMaxRows(),
                    fm.getFetchSize(), false, false, getOptions());
            // The result set is exported right after execution and is still returned to the
            // caller.
            if (output != null) {
                if (append) {
                    CursorUtil.exportCsv(rows, output, getExtraProperties(), getOptions());
                } else {
                    CursorUtil.exportXml(rows, output, getExtraProperties(), getOptions());
                }
            }
            return rows;
        }
        case 71:
            if (getOptions().evaluation) {
                opCounts[settings.driverType]++;
                // Updates of type 71 count 1 each against a limit of 499; type 72 does not count.
                if (opCounts[settings.driverType] > 499) {
                    throw com.dorlafen.sql.DriverInfo.expired(getDriverIndex(), getProductName());
                }
            }
            return new Integer(CursorUtil.executeUpdate(fs.cacheable, (UpdatePlan) sp, tt, fm, getOptions()));
        case 72:
            return new Integer(CursorUtil.executeUpdate(fs.cacheable, (UpdatePlan) sp, tt, fm, getOptions()));
        case 79:
            return new Integer(CursorUtil.setVariables((TableRef) sql, fs, getOptions().mode, settings.encoding));
        case 120:
            clearStatementCache();
            commit();
            return new Integer(alterColumns(((ReindexCommand) sql).value,
                    ((ReindexCommand) sql).indexNames));
        case 141:
        case 142: {
            TransactionOptions options;
            // SET TRANSACTION only applies options; BEGIN also turns autocommit off first, which
            // commits pending work.
            if (sql instanceof SetTransactionCommand)
                options = ((SetTransactionCommand) sql).options;
            else {
                setAutoCommit(false);
                options = ((BeginTransactionCommand) sql).options;
            }
            if (options != null) {
                // An isolation of -80298029 leaves the level alone; a null readOnly leaves the
                // read-only flag alone.
                if (options.isolation != -80298029)
                    setTransactionIsolation(options.isolation);
                if (options.readOnly != null)
                    setReadOnly(options.readOnly);
            }
            return com.dorlafen.global.Sentinels.DONE;
        }
        case 151:
            commit();
            return com.dorlafen.global.Sentinels.DONE;
        case 152:
            rollbackToSavepoint(((StringToken) sql).text);
            return com.dorlafen.global.Sentinels.DONE;
        case 154:
            newNamedSavepoint(((StringToken) sql).text);
            return com.dorlafen.global.Sentinels.DONE;
        case 155:
            releaseNamedSavepoint(((StringToken) sql).text);
            return com.dorlafen.global.Sentinels.DONE;
        case 156:
            // Procedure calls run only through a CallableStatementImpl; any other statement gets
            // an error.
            if (fm instanceof CallableStatementImpl) {
                return ((CallableStatementImpl) fm).invokeProcedure((ColumnArrayHolder) sql, sqlBasicType);
            }
            throw com.dorlafen.global.Errors.error("Stored procedure can be only used in CallableStatement", 270337);
        case 161:
            return new Integer(CursorUtil.declareVariable((KeyedRowList) sql, fs, getOptions().mode,
                    settings.encoding));
        case 163:
            return new Integer(CursorUtil.insertValues((DeclareTableNode) sql, fs, tt, fm, getOptions()));
        case 164: {
            // For calls other than 69 and 70 this returns null; for those it returns a one-row
            // VARCHAR result set holding the text.
            if (sqlBasicType != 69 && sqlBasicType != 70) {
                return null;
            }
            com.dorlafen.global.ExprList rows = new com.dorlafen.global.ExprList(1);
            rows.add(new Object[]{sql.text});
            com.dorlafen.sql.Column[] fcs = {new com.dorlafen.sql.Column(null, 0, "COMMENT", 12, 1,
                    com.valsalia.country.Operators.valueLength(sql.text, 12, getOptions().mode, getOptions().encoding),
                    0, 0, settings.encoding)};
            com.dorlafen.sql.ListResultSet cs = new com.dorlafen.sql.ListResultSet(fcs, rows, settings.encoding);
            cs.setStatement(fm);
            return cs;
        }
        default:
            throw com.dorlafen.global.Errors.error("Inner error: an unsupported sql type: " + sql.type
                    + " for " + fs.getSqlText(), 40960);
        }
    }

    protected abstract int createTable(boolean ifNotExists, com.dorlafen.global.Expression name,
            com.dorlafen.global.ExprList columns, com.dorlafen.global.ExprList[] indices) throws SQLException;

    protected abstract int importTable(boolean ifNotExists, com.dorlafen.global.Expression name,
            InputStream xmlIn) throws SQLException;

    protected boolean hasCachedTable(String tableName) {
        // Removes the temporary table while checking for it, so a true answer also means it is now
        // gone.
        return tableCache.remove(tableName) != null;
    }

    private InsertCommand openCachedTable(com.dorlafen.global.Expression name) {
        com.dorlafen.sql.ListResultSet tc = (com.dorlafen.sql.ListResultSet) tableCache.get(name.getTableName());
        // The cached table is wrapped in a new ListResultSet built from it, inside an
        // InsertCommand bound to the requested name.
        return tc == null ? null
                : new InsertCommand(name, new com.dorlafen.sql.ListResultSet(tc), getOptions(), getEncoding());
    }

    protected int createCachedTable(boolean ifNotExists, com.dorlafen.global.Expression name,
            com.dorlafen.global.ExprList cols, com.dorlafen.global.ExprList[] indices) throws SQLException {
        // Names are unique per connection: a duplicate returns 0 with IF NOT EXISTS and throws
        // otherwise.
        if (tableCache.containsKey(name.getTableName())) {
            if (ifNotExists) {
                return 0;
            }
            throw com.dorlafen.global.Errors.error("Failed to create table " + name + " because it exists.", 786710);
        }
        com.dorlafen.sql.Column[] columns = new com.dorlafen.sql.Column[cols.size()];
        for (int i = 0; i < cols.size(); ++i) {
            ColumnSpec col = (ColumnSpec) cols.get(i);
            // Each column is defined from its spec and numbered by position starting at 0; the
            // table starts with no rows.
            columns[i] = new com.dorlafen.sql.Column();
            columns[i].define(col);
            columns[i].setIndex(i);
        }
        com.dorlafen.sql.ListResultSet tc = new com.dorlafen.sql.ListResultSet(name.getTableName(), columns,
                new com.dorlafen.global.ExprList());
        tableCache.put(name.getTableName(), tc);
        return 1;
    }

    protected void qualifySchemaName(com.dorlafen.global.Expression name) throws SQLException {
        // A schema is folded into the table name only when applySuffixes returns false,
        // qualifyNames is on and the root has no directory of that name: hr.emp becomes table
        // "hr.emp" with no schema.
        if (name.getSchemaName() != null && !name.applySuffixes(getSchemaFilter()) && qualifyNames
                && !getOptions().rootDirectory.child(name.getSchemaName()).isDirectory()) {
            name.setTableName(name.getSchemaName() + "." + name.getTableName());
            name.setSchemaName(null);
        }
    }

    protected void applyFileSuffix(com.dorlafen.global.Expression name) throws SQLException {
        // Suffixes are applied only when a schema is present.
        if (name.getSchemaName() != null) {
            name.applySuffixes(getFileSuffixes());
        }
    }

    protected synchronized ViewRegistry getViewRegistry(String catalog) throws SQLException {
        // A null catalog is cached under the empty-string key.
        String key = catalog == null ? "" : catalog;
        ViewRegistry ret = (ViewRegistry) viewCache.get(key);
        if (ret == null) {
            ret = new ViewRegistry();
            viewCache.put(key, ret);
            com.dorlafen.concurrent.FileObject dbfile = getCatalogFile(catalog, getDefaultCatalog());
            // A database file keeps its views in a ".vws" file named after its base name; a
            // directory keeps them in "hdbview.vws" inside it.
            if (dbfile.isFile()) {
                ret.file = dbfile.resolveChildWithSuffix(dbfile.getBaseName(), viewMetaFile);
            } else {
                ret.file = dbfile.childWithSuffix(viewDirName, viewMetaFile);
            }
        }
        // A missing file empties the registry on each call, while temporary views stay.
        if (!ret.file.exists()) {
            ret.definitions.clear();
            ret.index.clear();
        } else if (ret.file.isFile() && ret.lastModified < ret.file.lastModified()) {
            // reload the view definitions after a change of the file
            ret.lastModified = ret.file.lastModified();
            ret.definitions.clear();
            ret.index.clear();
            // readText returns the non-blank lines of the file joined with CRLF, so the whole file
            // parses as one script.
            String text = readText(ret.file);
            if (text.length() > 0) {
                ParseTree r = parseStatement(text);
                // Each FilterNode is indexed by its absolute path, pointing to its position in
                // definitions. Statements of other kinds in the file are ignored.
                for (int j = 0; j < r.commands.size(); ++j) {
                    SqlCommand cmd = (SqlCommand) r.commands.get(j);
                    if (cmd instanceof FilterNode) {
                        FilterNode sql = (FilterNode) cmd;
                        String name = getAbsolutePath(this, sql.value);
                        ret.index.put(name, ret.definitions.size());
                        ret.definitions.add(sql.text);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Lists registry entries together with temporary views. Type 71 gives table rows, 61 procedure
     * rows and 62 procedure columns. Type 63 returns the first match as a ColumnMetaReader. Entries
     * that fail to parse are skipped.
     */
    protected final void collectViewInfo(int type, com.dorlafen.global.ExprList vc, String catalog, String schema,
            String table, String pattern) throws SQLException {
        ViewRegistry ret = getViewRegistry(catalog);
        if (ret != null) {
            com.dorlafen.global.ExprList tmp = new com.dorlafen.global.ExprList(
                    ret.definitions.size() + ret.temporaryViews.size());
            // Persistent definitions are scanned before temporary views, so a match in the file is
            // found first.
            tmp.addAll(ret.definitions);
            tmp.addArray(ret.temporaryViews.values());
            for (int i = 0; i < tmp.size(); ++i) {
                String name = (String) tmp.get(i);
                try {
                    ParseTree r = parseStatement(name);
                    // Type 71 only lists entries whose parse kind is 0.
                    if (type == 71 && r.kind == 0) {
                        for (int j = 0; j < r.commands.size(); ++j) {
                            SqlCommand cmd = (SqlCommand) r.commands.get(j);
                            if (cmd instanceof FilterNode) {
                                String cname = ((FilterNode) cmd).value.getTableName();
                                if (matches(cname, table)) {
                                    Object[] otab = new Object[10];
                                    otab[0] = catalog;
                                    otab[1] = schema;
                                    otab[2] = cname;
                                    otab[3] = "VIEW";
                                    otab[4] = cname;
                                    otab[5] = null;
                                    otab[6] = null;
                                    otab[7] = null;
                                    otab[8] = null;
                                    otab[9] = null;
                                    vc.add(otab);
                                }
                            }
                        }
                    } else if (type == 61) {
                        for (int j = 0; j < r.commands.size(); ++j) {
                            SqlCommand cmd = (SqlCommand) r.commands.get(j);
                            if (cmd instanceof FilterNode) {
                                FilterNode sql = (FilterNode) cmd;
                                String cname = sql.value.getTableName();
                                if (matches(cname, table)) {
                                    Object[] ftab = new Object[8];
                                    ftab[0] = catalog;
                                    ftab[1] = schema;
                                    ftab[2] = cname;
                                    ftab[3] = new Short((short) r.kind);
                                    ftab[4] = new Short((short) 0);
                                    ftab[5] = new Short((short) 1);
                                    ftab[6] = sql.text;
                                    ftab[7] = new Short((short) 2);
                                    vc.add(ftab);
                                }
                            }
                        }
                    } else if (type == 63 || type == 62) {
                        for (int j = 0; j < r.commands.size(); ++j) {
                            SqlCommand cmd = (SqlCommand) r.commands.get(j);
                            if (cmd instanceof FilterNode) {
                                FilterNode sql = (FilterNode) cmd;
                                if (matches(sql.value.getTableName(), table)) {
                                    String cname = sql.value.getTableName();
                                    // The query text starts after the view name at the first
                                    // SELECT, ignoring case: "CREATE VIEW v AS SELECT a FROM t"
                                    // gives "SELECT a FROM t".
                                    String condition = name.substring(sql.text.indexOf(cname) + cname.length());
                                    condition = condition.substring(condition.toUpperCase().indexOf("SELECT"));
                                    ColumnMetaReader cs = new ColumnMetaReader(condition, r.kind, true);
                                    if (type == 63) {
                                        vc.add(cs);
                                        return;
                                    }
                                    cs.collectColumns(this, vc, catalog, null, cname, pattern);
                                }
                            }
                        }
                    }
                } catch (SQLException ex) {
                    // skip definitions that can't be parsed
                }
            }
        }
    }

    protected void collectViewColumns(int type, com.dorlafen.global.ExprList results, String catalog,
            String schema, String tableNameLike, String pattern) throws SQLException {
        ViewRegistry ret = getViewRegistry(catalog);
        if (ret != null) {
            com.dorlafen.global.ExprList tmp = new com.dorlafen.global.ExprList(
                    ret.definitions.size() + ret.temporaryViews.size());
            tmp.addAll(ret.definitions);
            tmp.addArray(ret.temporaryViews.values());
            for (int i = 0; i < tmp.size(); ++i) {
                String name = (String) tmp.get(i);
                try {
                    ParseTree r = parseStatement(name);
                    // Only entries whose parse kind is 0 contribute columns.
                    if (r.kind == 0) {
                        for (int j = 0; j < r.commands.size(); ++j) {
                            SqlCommand cmd = (SqlCommand) r.commands.get(j);
                            if (cmd instanceof FilterNode) {
                                FilterNode sql = (FilterNode) cmd;
                                if (matches(sql.value.getTableName(), tableNameLike)) {
                                    // Each matching view is opened as a cursor and released in the
                                    // finally block even when collecting its columns fails.
                                    ViewCursor table = ViewFactory.createCursor(this, sql.value, sql.text);
                                    try {
                                        AbstractMetadataResult.addColumnInfo(type, results, table, catalog, schema, pattern);
                                    } finally {
                                        CursorUtil.releaseSource(table, getOptions().cacheTimeout);
                                    }
                                }
                            }
                        }
                    }
                } catch (SQLException ex) {
                    // skip definitions that can't be parsed
                }
            }
        }
    }

    protected int createView(FilterNode fcs) throws SQLException {
        ViewRegistry vs = getViewRegistry(getCatalog());
        String fullName = getAbsolutePath(this, fcs.value);
        // Persistent views are found through the index; temporary views live only in
        // temporaryViews.
        int position = vs.index.indexOf(fullName);
        if (position < 0) {
            // A temporary view may only replace an existing temporary view when primaryFlag is
            // set; otherwise that is an error.
            if (fcs.nullable) {
                if ((String) vs.temporaryViews.get(fullName) != null && !fcs.primaryFlag)
                    throw com.dorlafen.global.Errors.error("Failed to create view " + fullName
                            + " because there is a defined view.", 245760);
                vs.temporaryViews.put(fullName, fcs.text);
            } else {
                // A new persistent view is appended to the file with a CRLF terminator instead of
                // rewriting it.
                vs.index.put(fullName, vs.definitions.size());
                vs.definitions.add(fcs.text);
                com.dorlafen.global.ByteBuilder w = new com.dorlafen.global.ByteBuilder(100);
                w.write(com.dorlafen.global.StringUtil.encode(fcs.text, settings.encoding));
                w.append((byte) 13);
                w.append((byte) 10);
                com.dorlafen.concurrent.FileHandle channel = com.dorlafen.concurrent.FileAccess.open(vs.file, 3,
                        getAccessFlags(), getOptions());
                channel.write(channel.length(), w.toBytes(w.size()), 0, w.size());
                channel.close();
            }
        } else {
            // Replacing a persistent view requires primaryFlag; a temporary replacement is kept in
            // memory and shadowed by the persistent entry.
            if (!fcs.primaryFlag)
                throw com.dorlafen.global.Errors.error("Failed to create view " + fullName
                        + " because there is a defined view.", 245760);
            if (fcs.nullable) {
                vs.temporaryViews.put(fullName, fcs.text);
            } else {
                // The definition is replaced in place and the whole file rewritten, skipping
                // entries that dropView set to null.
                vs.definitions.set(position, fcs.text);
                com.dorlafen.global.ByteBuilder w = new com.dorlafen.global.ByteBuilder(100);
                for (int i = 0; i < vs.definitions.size(); ++i) {
                    String sql = (String) vs.definitions.get(i);
                    if (sql != null) {
                        w.write(com.dorlafen.global.StringUtil.encode(sql, settings.encoding));
                        w.append((byte) 13);
                        w.append((byte) 10);
                    }
                }
                com.dorlafen.concurrent.FileHandle channel = com.dorlafen.concurrent.FileAccess.open(vs.file, 3,
                        getAccessFlags(), getOptions());
                // The file is cut to the new length before writing, so a shorter file leaves no
                // old bytes at the end.
                channel.setLength(w.size());
                channel.write(0L, w.toBytes(w.size()), 0, w.size());
                channel.close();
            }
        }
        return 1;
    }

    protected int dropView(BooleanValue dt) throws SQLException {
        ViewRegistry vs = getViewRegistry(getCatalog());
        String fullName = getAbsolutePath(this, dt.value);
        // index.remove returns the position, or a negative value when the name is not persistent.
        int position = vs.index.remove(fullName);
        if (position < 0) {
            // Not persistent: the temporary view is removed instead; when neither exists, IF
            // EXISTS gives 0 and otherwise an error.
            if ((String) vs.temporaryViews.remove(fullName) == null) {
                if (dt.booleanValue != null)
                    return 0;
                throw com.dorlafen.global.Errors.error("Failed to drop view " + fullName
                        + " because it doesn't exist.", 212992);
            }
        } else {
            // The slot is set to null rather than removed, so positions stored in the index for
            // other views stay valid.
            vs.definitions.set(position, (Object) null);
            com.dorlafen.global.ByteBuilder w = new com.dorlafen.global.ByteBuilder(100);
            for (int i = 0; i < vs.definitions.size(); ++i) {
                String sql = (String) vs.definitions.get(i);
                if (sql != null) {
                    w.write(com.dorlafen.global.StringUtil.encode(sql, settings.encoding));
                    w.append((byte) 13);
                    w.append((byte) 10);
                }
            }
            // When no definition remains the file is deleted instead of rewritten.
            if (w.size() == 0) {
                vs.file.delete();
            } else {
                com.dorlafen.concurrent.FileHandle channel = com.dorlafen.concurrent.FileAccess.open(vs.file, 3,
                        getAccessFlags(), getOptions());
                channel.setLength(w.size());
                channel.write(0L, w.toBytes(w.size()), 0, w.size());
                channel.close();
            }
        }
        return 1;
    }

    protected String getViewDefinition(com.dorlafen.global.Expression table) throws SQLException {
        ViewRegistry v = getViewRegistry(getCatalog());
        String fullName = getAbsolutePath(this, table);
        // A persistent definition wins over a temporary one of the same name; with neither present
        // this returns null.
        int position = v.index.indexOf(fullName);
        if (position < 0)
            return (String) v.temporaryViews.get(fullName);
        return (String) v.definitions.get(position);
    }

    protected ColumnMetaReader getProcedure(String catalog, String schema, String table) throws SQLException {
        com.dorlafen.global.ExprList vc = new com.dorlafen.global.ExprList();
        // Type 63 stops at the first match and yields a ColumnMetaReader.
        collectViewInfo(63, vc, catalog, schema, table, null);
        if (vc.size() > 0) {
            return (ColumnMetaReader) vc.get(0);
        }
        throw com.dorlafen.global.Errors.error("Stored procedure " + table + " doesn't exist.", 212992);
    }

    protected com.dorlafen.global.ExprList getProcedures(String catalog, String schema, String table)
            throws SQLException {
        String qualifiedSchema = normalizeSchema(schema);
        String defaultSchema = "dbo";
        com.dorlafen.global.ExprList vc = new com.dorlafen.global.ExprList();
        if (matches(defaultSchema, qualifiedSchema))
            collectProcedures(vc, normalizeCatalogName(catalog), defaultSchema, stripQuotes(table));
        // Procedures are sorted by schema and name, quote-stripped and ignoring case.
        return sortRows(vc, new int[]{1, 2}, getEncoding());
    }

    protected void collectProcedures(com.dorlafen.global.ExprList vc, String catalog, String schema, String table)
            throws SQLException {
        collectViewInfo(61, vc, catalog, schema, table, null);
    }

    protected com.dorlafen.global.ExprList getProcedureColumns(String catalog, String schema, String procedure,
            String parameter) throws SQLException {
        String qualifiedSchema = normalizeSchema(schema);
        String defaultSchema = "dbo";
        com.dorlafen.global.ExprList vc = new com.dorlafen.global.ExprList();
        if (matches(defaultSchema, qualifiedSchema)) {
            collectProcedureColumns(vc, normalizeCatalogName(catalog), defaultSchema, stripQuotes(procedure),
                    stripQuotes(parameter));
        }
        return sortRows(vc, new int[]{1, 2}, getEncoding());
    }

    protected static final String stripQuotes(String table) {
        String ttt = table;
        // Matching outer quotes are stripped repeatedly while more than two characters remain:
        // "\"'t'\"" becomes t, while '' is kept as it is.
        while (ttt != null
                && ttt.length() > 2
                && ((ttt.charAt(0) == '\'' && ttt.charAt(ttt.length() - 1) == '\'')
                        || (ttt.charAt(0) == '"' && ttt.charAt(ttt.length() - 1) == '"'))) {
            ttt = ttt.substring(1, ttt.length() - 1);
        }
        return ttt;
    }

    protected static final String normalizeSchema(String table) {
        String ttt = table;
        while (ttt != null
                && ttt.length() > 2
                && ((ttt.charAt(0) == '\'' && ttt.charAt(ttt.length() - 1) == '\'')
                        || (ttt.charAt(0) == '"' && ttt.charAt(ttt.length() - 1) == '"'))) {
            ttt = ttt.substring(1, ttt.length() - 1);
        }
        // After stripping, a default schema name or a lone quote becomes "dbo"; any other text is
        // returned.
        if (!com.dorlafen.global.Expression.isDefaultSchema(ttt) && !"\"".equals(ttt))
            return ttt;
        return "dbo";
    }

    protected static final String normalizeCatalogName(String catalog) {
        String ccc = catalog;
        while (ccc != null
                && ccc.length() > 2
                && ((ccc.charAt(0) == '\'' && ccc.charAt(ccc.length() - 1) == '\'')
                        || (ccc.charAt(0) == '"' && ccc.charAt(ccc.length() - 1) == '"'))) {
            ccc = ccc.substring(1, ccc.length() - 1);
        }
        // After stripping, a default catalog name or a lone quote becomes "_CURRENT_".
        if (!com.dorlafen.global.Expression.isDefaultCatalog(ccc) && !"\"".equals(ccc))
            return ccc;
        return "_CURRENT_";
    }

    protected void collectProcedureColumns(com.dorlafen.global.ExprList vc, String catalog, String schema,
            String table, String pattern) throws SQLException {
        collectViewInfo(62, vc, catalog, schema, table, pattern);
    }

    protected abstract long measureTable(boolean ifExists, com.dorlafen.global.Expression name) throws SQLException;

    protected abstract long countTable(boolean ifExists, com.dorlafen.global.Expression name) throws SQLException;

    protected abstract int createIndex(boolean ifNotExists, com.dorlafen.global.Expression name, String type,
            boolean unique, IndexDefinition[] indexColumns) throws SQLException;

    protected abstract int dropIndex(boolean ifExists, com.dorlafen.global.Expression name, String indexName,
            com.dorlafen.global.ExprList columns) throws SQLException;

    protected abstract int alterColumns(com.dorlafen.global.Expression table, com.dorlafen.global.ExprList columns)
            throws SQLException;

    protected com.dorlafen.concurrent.DatabaseLock lockDatabase(com.dorlafen.concurrent.FileObject file, int mode)
            throws SQLException {
        // The default throws, so runDatabaseCommand fails unless a subclass can lock
        // database-level files.
        throw com.dorlafen.global.Errors.error(file + " is table, not database, level file", 40960);
    }

    protected void unlockDatabase(com.dorlafen.concurrent.DatabaseLock database, int mode, int lookupMode)
            throws SQLException {
        // A null lock is ignored, so callers can unlock in finally even when locking failed.
        if (database != null)
            database.release(mode, lookupMode);
    }

    protected void closeDatabaseFile(com.dorlafen.concurrent.DatabaseLock database) {
    }

    protected void flushDatabaseFile(com.dorlafen.concurrent.DatabaseLock database) throws SQLException {
    }

    protected void copyDatabase(int mode, com.dorlafen.concurrent.DatabaseLock lockFile,
            com.dorlafen.concurrent.FileObject tempFile, com.dorlafen.concurrent.FileObject currentFile)
            throws SQLException {
        throw com.dorlafen.global.Errors.error(SqlCommand.keywordOf(mode) + " doesn't be support for " + tempFile, 40960);
    }

    protected void writeFile(int code, com.dorlafen.concurrent.FileHandle w, com.dorlafen.concurrent.FileObject ofile)
            throws SQLException {
        try {
            com.dorlafen.concurrent.FileObject parent = ofile.getParentFile();
            // Missing parent directories are created first; mkdirs failing is an error.
            if (!parent.exists() && !parent.mkdirs())
                throw com.dorlafen.global.Errors.error("Failed to create directory " + parent, 393216);
            com.dorlafen.concurrent.FileAccess.prepare(ofile, null, getAccessFlags(), getOptions());
            com.dorlafen.concurrent.FileHandle target = com.dorlafen.concurrent.FileAccess.open(ofile, 0,
                    getAccessFlags(), getOptions());
            try {
                target.copyFrom(0L, w, 0L);
            } finally {
                target.close();
            }
        } catch (Exception ex) {
            throw com.dorlafen.global.Errors.error("Failed to " + SqlCommand.keywordOf(code) + " " + ofile.getName()
                    + ".", 249856);
        }
    }

    protected void runDatabaseCommand(int mode, com.dorlafen.concurrent.FileObject database, Object condition)
            throws SQLException {
        com.dorlafen.concurrent.DatabaseLock lockFile = null;
        int lockMode = 1;
        try {
            // The database is locked in mode 1 and unlocked in finally with lookup mode -1.
            lockFile = lockDatabase(database, lockMode);
            // Modes 9 and 10 copy the database to condition, 22 flushes and 23 closes it when
            // local; other modes only lock and unlock.
            switch (mode) {
            case 9:
            case 10:
                copyDatabase(mode, lockFile, database, (com.dorlafen.concurrent.FileObject) condition);
                break;
            case 22:
                flushDatabaseFile(lockFile);
                break;
            case 23:
                if (database.isLocalFile()) {
                    closeDatabaseFile(lockFile);
                }
                break;
            default:
                break;
            }
        } catch (SQLException ex) {
            throw com.dorlafen.global.Errors.error(SqlCommand.keywordOf(mode) + " failed for database "
                    + database.getBaseName() + ": " + ex.getMessage(), ex.getErrorCode());
        } catch (Exception ex) {
            throw com.dorlafen.global.Errors.error(SqlCommand.keywordOf(mode) + " failed for database "
                    + database.getBaseName() + ".", 249856);
        } finally {
            unlockDatabase(lockFile, lockMode, -1);
        }
    }

    protected void runTableCommand(int mode, com.dorlafen.concurrent.FileObject database,
            com.dorlafen.global.Expression table) throws SQLException {
        int openMode = 1;
        AbstractTable targetTable = null;
        try {
            // The table is opened in mode 1 and always released; the switch has no cases, so this
            // only checks that the table opens.
            targetTable = openTableFile(database, table, openMode);
            switch (mode) {
            default:
                break;
            }
        } catch (SQLException ex) {
            throw com.dorlafen.global.Errors.error(SqlCommand.keywordOf(mode) + " failed for table "
                    + table.getTableName() + ": " + ex.getMessage(), ex.getErrorCode());
        } catch (Exception ex) {
            throw com.dorlafen.global.Errors.error(SqlCommand.keywordOf(mode) + " failed for table "
                    + table.getTableName() + ".", 249856);
        } finally {
            if (targetTable != null) {
                targetTable.release(openMode, -1);
            }
        }
    }

    protected String qualifyWithDefaultSuffix(String name) throws SQLException {
        // A name that already has a known suffix is returned unchanged; otherwise the first later
        // suffix with an existing file under the root is chosen, else the first: with suffixes
        // {"a", "b"} and only x.b present, "x" becomes "x.b".
        if (!com.dorlafen.concurrent.FileObject.hasSuffix(getFileSuffixes(), name)) {
            int suffixIndex = 0;
            for (int i = 1; i < getFileSuffixes().length; ++i) {
                com.dorlafen.concurrent.FileObject nn = getOptions().rootDirectory.childWithSuffix(name,
                        getFileSuffixes()[i]);
                if ((getOptions().rootDirectory.contains(nn) || nn instanceof com.dorlafen.concurrent.MemoryFile)
                        && nn.exists()) {
                    suffixIndex = i;
                    break;
                }
            }
            name = name + "." + getFileSuffixes()[suffixIndex];
            return name;
        }
        return name;
    }

    private int dropDatabase(BooleanValue dt) throws SQLException {
        applyFileSuffix(dt.value);
        // Resolved with the table name as part of the path and no separate file name.
        com.dorlafen.concurrent.FileObject database = resolveTargetFile(true, dt.value, false);
        // A catalog suffix means a directory-style database, handled by dropCatalogDirectory.
        if (com.dorlafen.concurrent.FileObject.isCatalogSuffix(database.getSuffix())) {
            return dropCatalogDirectory(dt.booleanValue != null, database);
        }
        if (!getOptions().rootDirectory.contains(database) && !(database instanceof com.dorlafen.concurrent.MemoryFile)) {
            throw com.dorlafen.global.Errors.error("Failed to drop database " + database
                    + " since it is an invalid database name.", 249856);
        }
        if (!database.exists()) {
            if (dt.booleanValue != null)
                return 0;
            throw com.dorlafen.global.Errors.error("Failed to drop database " + database
                    + " because it doesn't exist.", 249856);
        }
        // The target must be a regular file; it is locked and processed by runDatabaseCommand
        // before deletion.
        if (!database.isFile())
            throw com.dorlafen.global.Errors.error("Failed to drop database " + database
                    + " because it is a directory, not a file.", 249856);
        runDatabaseCommand(dt.type, database, (Object) null);
        // Shared files are not deleted, but the drop still counts as 1.
        if (!database.isShared())
            database.delete();
        return 1;
    }

    private int dropCatalogDirectory(boolean ifExists, com.dorlafen.concurrent.FileObject database)
            throws SQLException {
        if (!getOptions().rootDirectory.contains(database) && !(database instanceof com.dorlafen.concurrent.MemoryFile)) {
            throw com.dorlafen.global.Errors.error("Failed to drop database " + database
                    + " since it is an invalid database name.", 249856);
        }
        if (!database.exists()) {
            if (ifExists)
                return 0;
            throw com.dorlafen.global.Errors.error("Failed to drop database " + database
                    + " because it doesn't exist.", 249856);
        }
        // The target must be a directory, which is then deleted.
        if (!database.isDirectory())
            throw com.dorlafen.global.Errors.error("Failed to drop database " + database
                    + " because it is a directory, not a file.", 249856);
        database.delete();
        return 1;
    }

    protected int packTable(boolean ifExists, com.dorlafen.global.Expression name) throws SQLException {
        return 0;
    }

    protected int dropTable(boolean ifExists, com.dorlafen.global.Expression table) throws SQLException {
        return 0;
    }

    /** Drops a table by deleting its file; a missing file counts 0 with IF EXISTS. */
    protected int executeTableDdl(boolean ifExists, com.dorlafen.concurrent.FileObject file,
            com.dorlafen.global.Expression table) throws SQLException {
        if (!file.exists()) {
            if (ifExists)
                return 0;
            throw com.dorlafen.global.Errors.error("Failed to drop table " + table
                    + " because it doesn't exist.", 212992);
        }
        // A failed delete counts 0 rather than raising an error.
        return file.delete() ? 1 : 0;
    }

    private int flushDatabase(BooleanValue dt) throws SQLException {
        applyFileSuffix(dt.value);
        com.dorlafen.concurrent.FileObject file = resolveTargetFile(true, dt.value, false);
        // A catalog-suffix target is not flushed and counts 0.
        if (com.dorlafen.concurrent.FileObject.isCatalogSuffix(file.getSuffix()))
            return 0;
        if (!getOptions().rootDirectory.contains(file) && !(file instanceof com.dorlafen.concurrent.MemoryFile))
            throw com.dorlafen.global.Errors.error("Failed to flush database " + file
                    + " since it is an invalid database name.", 249856);
        if (!file.exists()) {
            if (dt.booleanValue != null)
                return 0;
            throw com.dorlafen.global.Errors.error("Failed to flush database " + file
                    + " because it doesn't exist.", 249856);
        }
        if (!file.isFile())
            throw com.dorlafen.global.Errors.error("Failed to flush database " + file
                    + " because it is a directory, not a file.", 249856);
        runDatabaseCommand(dt.type, file, (Object) null);
        return 1;
    }

    private int createDatabase(CreateDatabaseCommand ct, PreparedStatementState fs) throws SQLException {
        InputStream xmlSource = null;
        if (ct.source != null) {
            // The optional source parameter is bound to the statement's buffer and used only when
            // it resolves to an InputStream.
            com.valsalia.country.ColumnRef pm = ct.source;
            pm.setSource(fs.buffer);
            Object source = pm.resolve(getOptions().mode, getEncoding());
            if (source instanceof InputStream) {
                xmlSource = (InputStream) source;
            }
        }
        applyFileSuffix(ct.tableName);
        com.dorlafen.concurrent.FileObject dbFile = resolveTargetFile(true, ct.tableName, false);
        if (com.dorlafen.concurrent.FileObject.isCatalogSuffix(dbFile.getSuffix())) {
            return createCatalogFromStream(ct.existsClause != null, dbFile, xmlSource);
        }
        // Without a known suffix on the name, the default suffix (the first in the list) is
        // applied.
        if (!com.dorlafen.concurrent.FileObject.hasSuffix(getFileSuffixes(), ct.tableName.getTableName())
                && !com.dorlafen.global.StringUtil.isSame(dbFile.getSuffix(), getDefaultFileSuffix(), true))
            dbFile = dbFile.withSuffix(getDefaultFileSuffix());
        if (!getOptions().rootDirectory.contains(dbFile) && !(dbFile instanceof com.dorlafen.concurrent.MemoryFile))
            throw com.dorlafen.global.Errors.error("Failed to create database " + dbFile
                    + " since it is an invalid database name.", 249856);
        // A file that exists but is empty is overwritten; only a non-empty file counts as
        // existing.
        if (dbFile.exists() && dbFile.length() > 0L) {
            if (ct.existsClause != null) {
                return 0;
            }
            throw com.dorlafen.global.Errors.error("Failed to create database " + dbFile + " since it exists.", 249856);
        }
        writeDatabase(dbFile, xmlSource, settings);
        return 1;
    }

    protected String getDefaultFileSuffix() {
        // The first suffix in getFileSuffixes is the default.
        return getFileSuffixes()[0];
    }

    protected String getTemplateResource(com.dorlafen.concurrent.ConnectOptions packet) throws SQLException {
        // Null means no template resource, so writeDatabase falls back to getTemplateBytes.
        return null;
    }

    protected byte[] getTemplateBytes(com.dorlafen.concurrent.FileObject file) throws SQLException {
        return null;
    }

    protected void customizeDatabase(com.dorlafen.concurrent.FileHandle channel,
            com.dorlafen.concurrent.ConnectOptions packet) throws SQLException {
    }

    protected void unsupportedCreateDatabase(com.dorlafen.concurrent.FileObject dbFile) throws SQLException {
        throw com.dorlafen.global.Errors.error("Please contact support@driver-vendor.example to support Create Database "
                + dbFile, 40960);
    }

    protected final void writeDatabase(com.dorlafen.concurrent.FileObject dd, InputStream ins,
            com.dorlafen.concurrent.ConnectOptions packet) throws SQLException {
        try {
            com.dorlafen.concurrent.FileObject parent = dd.getParentFile();
            if (!parent.exists() && !parent.mkdirs())
                throw com.dorlafen.global.Errors.error("Failed to create directory " + parent, 393216);

            boolean fromTemplate = false;
            // Sources are tried in order: the caller's stream, a template resource from the
            // classpath, then template bytes.
            if (ins == null) {
                String path = getTemplateResource(packet);
                if (path != null) {
                    ins = getClass().getResourceAsStream(path);
                    fromTemplate = true;
                } else {
                    byte[] db = getTemplateBytes(dd);
                    if (db != null)
                        ins = new ByteArrayInputStream(db);
                }
            }
            // With no source at all the subclass's unsupportedCreateDatabase is called; its error,
            // like any other here, becomes the generic failure below.
            if (ins == null) {
                unsupportedCreateDatabase(dd);
            } else {
                com.dorlafen.concurrent.FileAccess.prepare(dd, null, getAccessFlags(), getOptions());
                com.dorlafen.concurrent.FileHandle channel = com.dorlafen.concurrent.FileAccess.open(dd, 0,
                        getAccessFlags(), getOptions());
                try {
                    channel.load(0L, ins);
                    // customizeDatabase runs only for a classpath template, while the file is
                    // still open.
                    if (fromTemplate) {
                        customizeDatabase(channel, packet);
                    }
                } finally {
                    channel.close();
                }
                ins.close();
            }
        } catch (Exception ex) {
            throw com.dorlafen.global.Errors.error("Failed to create database " + dd.getName() + ".", 249856);
        }
    }

    private int createCatalogFromStream(boolean ifNotExists, com.dorlafen.concurrent.FileObject database,
            InputStream deliverStream) throws SQLException {
        if (!getOptions().rootDirectory.contains(database) && !(database instanceof com.dorlafen.concurrent.MemoryFile))
            throw com.dorlafen.global.Errors.error("Failed to create database " + database
                    + " since it is an invalid database name.", 249856);

        if (database.exists()) {
            if (ifNotExists)
                return 0;
            throw com.dorlafen.global.Errors.error("Failed to create database " + database + " since it exists.", 249856);
        }
        // A catalog-style database needs an input stream; none is an error.
        if (deliverStream == null)
            throw com.dorlafen.global.Errors.error("Can not create database " + database + " for null inputstream.",
                    393216);
        try {
            com.dorlafen.concurrent.FileObject parent = database.getParentFile();
            if (!parent.exists() && !parent.mkdirs())
                throw com.dorlafen.global.Errors.error("Failed to create directory " + parent, 393216);
            com.dorlafen.concurrent.FileHandle channel = com.dorlafen.concurrent.FileAccess.open(database, 1,
                    getAccessFlags(), getOptions());
            try {
                channel.load(0L, deliverStream);
            } finally {
                channel.close();
            }
            return 1;
        } catch (Exception ex) {
            throw com.dorlafen.global.Errors.error("Failed to create database " + database + ".", 249856);
        }
    }

    protected int createCatalog(boolean ifNotExists, String name) throws SQLException {
        name = stripQuotes(name);

        // The quote-stripped name must be non-empty, not "_CURRENT_", and inside the root
        // directory; anything else is reported as invalid.
        if (name != null && name.length() > 0 && !name.equalsIgnoreCase("_CURRENT_")) {
            com.dorlafen.concurrent.FileObject dd = getOptions().rootDirectory.child(name);
            if (getOptions().rootDirectory.contains(dd)) {
                if (dd.exists()) {
                    if (ifNotExists)
                        return 0;
                    throw com.dorlafen.global.Errors.error("Failed to create catalog " + name + " since it exists.",
                            249856);
                }
                if (dd.mkdirs()) {
                    return 1;
                }
                throw com.dorlafen.global.Errors.error("Failed to create catalog " + name + ".", 249856);
            }
        }
        throw com.dorlafen.global.Errors.error("Failed to create catalog " + name
                + " since it is an invalid catalog name.", 249856);
    }

    protected String readText(com.dorlafen.concurrent.FileObject fq) throws SQLException {
        // The file length is cast to int, and a file of size 0 yields an empty string without
        // opening it.
        int fileSize = (int) fq.length();
        if (fileSize > 0) {
            com.dorlafen.concurrent.FileHandle channel = com.dorlafen.concurrent.FileAccess.open(fq, 6,
                    getAccessFlags(), getOptions());
            StringBuffer ret = new StringBuffer(fileSize);
            int offset = 0;
            com.dorlafen.global.ByteBuilder w = new com.dorlafen.global.ByteBuilder(100);
            byte[] page = new byte[512];
            int len;
            // Lines are read one at a time into the builder, blank lines are dropped, and each
            // kept line ends with CRLF.
            while ((len = channel.readLine(offset, w, page)) > 0) {
                offset += len;
                String line = w.readString(getOptions().encoding);
                w.reset();
                if (line != null && line.length() != 0) {
                    ret.append(line);
                    ret.append('\r');
                    ret.append('\n');
                }
            }
            channel.close();
            return ret.toString();
        }
        return "";
    }

    protected static final com.dorlafen.concurrent.FileObject resolveTable(BaseConnection connection,
            com.dorlafen.concurrent.FileObject database, com.dorlafen.global.Expression name, String[] inferedSuffixes,
            boolean allowDiffOwner) throws SQLException {
        String absolutePath = getAbsolutePath(connection, name);
        // A dotted table name, when different owners are allowed, is first tried as a path below
        // the database before the suffix search.
        if (allowDiffOwner && name.getTableName().indexOf('.') > 0) {
            com.dorlafen.concurrent.FileObject targetFile = database.child(absolutePath);
            if (targetFile.isAvailable())
                return targetFile;
        }
        return findTableFile(database, absolutePath, inferedSuffixes);
    }

    private static final String getAbsolutePath(BaseConnection con, com.dorlafen.global.Expression name)
            throws SQLException {
        StringBuffer buf = new StringBuffer(64);
        if (name.getCatalogName() != null) {
            buf.append(name.getCatalogName());
            buf.append('/');
        }
        if (name.getSchemaName() != null) {
            buf.append(name.getSchemaName());
            buf.append('/');
        }
        buf.append(name.getTableName());
        String absolutePath = buf.toString();
        // A relative path is prefixed with the connection catalog: table orders under catalog
        // sales becomes "sales/orders".
        if (con.getCatalog() != null && com.dorlafen.concurrent.FileObject.rootIndex(absolutePath) == -1) {
            buf.insert(0, '/');
            buf.insert(0, con.getCatalog());
            absolutePath = buf.toString();
        }
        return absolutePath;
    }

    protected com.dorlafen.concurrent.FileObject getTableFileCached(com.dorlafen.global.Expression name)
            throws SQLException {
        String absolutePath = getAbsolutePath(this, name);
        com.dorlafen.concurrent.FileObject targetFile;
        synchronized (resolvedTableCache) {
            targetFile = (com.dorlafen.concurrent.FileObject) resolvedTableCache.get(absolutePath);
            // A cached file that no longer exists is resolved again, so a deleted and recreated
            // table is picked up.
            if (targetFile == null || !targetFile.exists()) {
                targetFile = locateTableFile(name);
                // The whole cache is cleared once it passes 300 entries.
                if (resolvedTableCache.size() > 300) {
                    resolvedTableCache.clear();
                }
                resolvedTableCache.put(absolutePath, targetFile);
            }
        }
        return targetFile;
    }

    protected boolean isTableLevel() {
        // Drivers 10, 12, 14, 18, 20 and 22 name a database file; other drivers name one file per
        // table.
        switch (settings.driverType) {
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

    protected com.dorlafen.concurrent.FileObject tableNotFound(com.dorlafen.concurrent.FileObject targetFile)
            throws SQLException {
        // The default throws; locateTableFile uses the return value as the target when a subclass
        // supplies a replacement file.
        throw com.dorlafen.global.Errors.error((isTableLevel() ? "Table" : "Database") + " " + targetFile
                + " doesn't exist.", 212992);
    }

    protected com.dorlafen.concurrent.FileObject locateTableFile(com.dorlafen.global.Expression name)
            throws SQLException {
        if (isTableLevel()) {
            // A schema may first be folded into the table name, so "hr.emp" can name a file in the
            // root.
            qualifySchemaName(name);
            com.dorlafen.concurrent.FileObject targetFile = getTableTargetFile(name);
            if (!targetFile.isAvailable()) {
                targetFile = tableNotFound(targetFile);
            }
            return targetFile;
        }
        return getDatabaseFile(false, name);
    }

    protected com.dorlafen.concurrent.FileObject getDatabaseFile(boolean ifExists, com.dorlafen.global.Expression name)
            throws SQLException {
        // Suffixes are applied only on the ifExists path.
        if (ifExists)
            applyFileSuffix(name);
        com.dorlafen.concurrent.FileObject database = resolveTargetFile(ifExists, name, false);
        if (!database.isAvailable()) {
            // A directory gets a "not a database file" error; anything else missing a "does not
            // exist" error.
            if (database.isDirectory())
                throw com.dorlafen.global.Errors.error(database + " is not a database file.", 212992);
            throw com.dorlafen.global.Errors.error("Database " + database + " does not exist.", 212992);
        }
        return database;
    }

    protected com.dorlafen.concurrent.FileObject getTargetFile(com.dorlafen.global.Expression name,
            boolean allowDiffOwner) throws SQLException {
        return resolveTargetFile(false, name, allowDiffOwner);
    }

    protected com.dorlafen.concurrent.FileObject resolveTargetFile(boolean ifExists, com.dorlafen.global.Expression name,
            boolean allowDiffOwner) throws SQLException {
        StringBuffer buf = new StringBuffer(64);
        if (name.getCatalogName() != null) {
            buf.append(name.getCatalogName());
            buf.append('/');
        }
        if (name.getSchemaName() != null) {
            buf.append(name.getSchemaName());
            buf.append('/');
        }
        // A relative catalog/schema path is prefixed with the connection catalog: schema hr under
        // catalog sales gives "sales/hr/".
        if (getCatalog() != null && com.dorlafen.concurrent.FileObject.rootIndex(buf.toString()) == -1) {
            buf.insert(0, '/');
            buf.insert(0, getCatalog());
        }
        String fileName;
        // With ifExists the table name is part of the path; otherwise drivers 14, 18, 20 and 22
        // pass it as a file name inside the database.
        if (ifExists) {
            if (buf.length() > 0)
                buf.append('/');
            buf.append(name.getTableName());
            fileName = null;
        } else {
            switch (settings.driverType) {
            case 14:
            case 18:
            case 20:
            case 22:
                fileName = name.getTableName();
                break;
            default:
                fileName = null;
                break;
            }
        }
        String dbPath = null;
        // A trailing slash is dropped, and a path of one character or less is treated as none.
        if (buf.length() > 1) {
            if (buf.charAt(buf.length() - 1) == '/') {
                buf.setLength(buf.length() - 1);
            }
            dbPath = buf.toString();
        }
        return findTargetFile(dbPath, fileName, allowDiffOwner);
    }

    private final com.dorlafen.concurrent.FileObject findTargetFile(String dbPath, String fileName,
            boolean allowDiffOwner) throws SQLException {
        // "_CURRENT_" stands for the root itself.
        if ("_CURRENT_".equalsIgnoreCase(dbPath)) {
            dbPath = null;
        }
        com.dorlafen.concurrent.FileObject owner = getOptions().rootDirectory;
        String[] s = getFileSuffixes();
        com.dorlafen.concurrent.FileObject targetFile = owner;
        if (dbPath != null && dbPath.length() != 0) {
            // When the root is itself a file, no database path may be given.
            if (owner.isFile()) {
                if (allowDiffOwner)
                    throw com.dorlafen.global.Errors.error("Please assign the operating table name directly", 249856);
                throw com.dorlafen.global.Errors.error("database " + dbPath + " can not belong to " + owner, 249856);
            }
            boolean notFound = true;
            targetFile = owner.child(dbPath);
            if (targetFile.isFile()) {
                notFound = false;
            } else if (notFound && s != null) {
                // the order of the suffixes matters
                for (int i = s.length - 1; i >= 0; --i) {
                    targetFile = owner.childWithSuffix(dbPath, s[i]);
                    if (targetFile.isFile()) {
                        notFound = false;
                        break;
                    }
                }
            }
            if (!notFound) {
                owner = targetFile;
            }
        }
        // Still at a directory: the file name is tried with each suffix, last to first, and if
        // different owners are allowed, staying on a directory is an error.
        if (owner.isDirectory()) {
            if (fileName != null && s != null) {
                for (int i = s.length - 1; i >= 0; --i) {
                    targetFile = owner.childWithSuffix(fileName, s[i]);
                    if (targetFile.isFile()) {
                        return targetFile;
                    }
                }
            }
            if (allowDiffOwner) {
                throw com.dorlafen.global.Errors.error(
                        "Please use \"databasename\".\"tablename\" to assign the operating table", 249856);
            }
        }
        // May return a path that does not exist; callers check existence themselves.
        return targetFile;
    }

    protected com.dorlafen.concurrent.FileObject getCatalogDatabase(String catalog, String schema)
            throws SQLException {
        // The catalog is used as a path with no file name and different owners allowed, so a
        // catalog that resolves to a directory raises an error.
        return findTargetFile(catalog, null, true);
    }

    public void setHoldability(int holdability) throws SQLException {
        // Only the two JDBC holdability constants are accepted.
        if (holdability != ResultSet.HOLD_CURSORS_OVER_COMMIT && holdability != ResultSet.CLOSE_CURSORS_AT_COMMIT)
            throw com.dorlafen.global.Errors.error("Connection.setHoldability(int holdability) only accept "
                    + "ResultSet.HOLD_CURSORS_OVER_COMMIT", 139299);
        session.holdability = holdability;
    }

    public int getHoldability() throws SQLException {
        return session.holdability;
    }

    public Savepoint setSavepoint() throws SQLException {
        synchronized (this) {
            return newUnnamedSavepoint();
        }
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        synchronized (this) {
            return newNamedSavepoint(name);
        }
    }

    public void rollback(Savepoint savepoint) throws SQLException {
        // A null savepoint is an error rather than a full rollback, unlike rollbackToSavepoint
        // with a null id.
        if (savepoint == null)
            throw com.dorlafen.global.Errors.error("savepoint is null", 139299);
        SQLException last = null;
        synchronized (this) {
            checkOpen();
            if (session.autoCommit)
                throw com.dorlafen.global.Errors.error("connection is autocommit", 139299);
            try {
                // The savepoint is looked up by name.
                session.rollbackToSavepoint(savepoint.getSavepointName());
            } catch (SQLException ex) {
                last = ex;
            }
        }
        if (null != last) {
            throw last;
        }
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        if (savepoint == null)
            throw com.dorlafen.global.Errors.error("savepoint is null", 139299);
        SQLException last = null;
        synchronized (this) {
            checkOpen();
            if (session.autoCommit)
                throw com.dorlafen.global.Errors.error("connection is autocommit", 139299);
            try {
                session.releaseSavepoint(savepoint.getSavepointName());
            } catch (SQLException ex) {
                last = ex;
            }
        }
        if (null != last) {
            throw last;
        }
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        return setParamsStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,
                session.holdability, autoGeneratedKeys == 1 ? Boolean.TRUE : null);
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        return setParamsStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,
                session.holdability, columnIndexes);
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        return setParamsStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,
                session.holdability, columnNames);
    }

    private static int checkResultSetType(int type) throws SQLException {
        switch (type) {
        case ResultSet.TYPE_FORWARD_ONLY:
        case ResultSet.TYPE_SCROLL_INSENSITIVE:
        case ResultSet.TYPE_SCROLL_SENSITIVE:
            return type;
        default:
            throw com.dorlafen.global.Errors.error("Invalid resultSet type: " + type, 139299);
        }
    }

    private static int checkResultSetConcurrency(int concurrency) throws SQLException {
        switch (concurrency) {
        case ResultSet.CONCUR_READ_ONLY:
        case ResultSet.CONCUR_UPDATABLE:
            return concurrency;
        default:
            throw com.dorlafen.global.Errors.error("Invalid resultSet concurrency: " + concurrency, 139299);
        }
    }

    public static void initRoot(String p, com.dorlafen.concurrent.ConnectOptions options)
            throws SQLException {
        initRootChecked(p, options, null);
    }

    public static void initRootChecked(String p,
            com.dorlafen.concurrent.ConnectOptions options, Object check) throws SQLException {
        String db = options.databasePath;
        if (db != null && db.length() > 0) {
            // A path resolving to a directory becomes the root as it is.
            com.dorlafen.concurrent.FileObject file = com.dorlafen.concurrent.FileAccess.resolve(db, p, options);
            if (!file.isDirectory()) {
                if (file.isFile()) {
                    // A file path is refused without check; with a String[] its suffix must be
                    // listed; otherwise check[0] receives the suffix and the parent directory
                    // becomes the root.
                    if (check == null)
                        throw com.dorlafen.global.Errors.error(db + " isn't a database directory path!", 188416);
                    if (check instanceof String[]) {
                        if (file.getSuffix() == null
                                || com.dorlafen.global.ArrayUtil.indexOfName((String[]) check, file.getSuffix()) < 0) {
                            throw com.dorlafen.global.Errors.error(db + " isn't a database file with correct suffix!",
                                    188416);
                        }
                    } else {
                        ((Object[]) check)[0] = file.getSuffix();
                        file = file.getParentFile();
                    }
                } else if (file.isLocal() && !file.isDirectory()) {
                    throw com.dorlafen.global.Errors.error(db
                            + " doesn't exist or can't be accessed. If you're using mapped drives to access database files, you may need to check the security permissions.",
                            188416);
                }
            }
            options.rootDirectory = file;
        } else {
            // With no database path the root is a RootFile built from the options.
            options.rootDirectory = new com.dorlafen.concurrent.RootFile(null, options);
        }
    }

    // pattern matching that treats an empty pattern and "%" as match-all
    protected static boolean matches(String all, String pattern) {
        if (pattern != null && pattern.length() != 0 && (pattern.length() != 1 || pattern.charAt(0) != '%')) {
            // Both sides are lowercased, so matching ignores case.
            return com.valsalia.util.Wildcard.matches(all.toLowerCase(), pattern.toLowerCase());
        }
        return true;
    }

    protected ParseTree parseStatement(String sql) throws SQLException {
        try {
            ParseTree result;
            // The parser is fed and run under its own lock, so two threads cannot interleave the
            // two calls.
            synchronized (sqlParser) {
                sqlParser.parse(sql);
                result = (ParseTree) sqlParser.parse().value;
            }
            return result;
        } catch (SQLException ex) {
            // Error code 172032 is reported as a parse failure that keeps the cause; other
            // SQLExceptions pass through unchanged.
            if (ex.getErrorCode() == 172032) {
                throw com.dorlafen.global.Errors.errorWithCause("Can't parse " + sql + "!", ex, 270337);
            }
            throw ex;
        } catch (Exception ex) {
            // Other exceptions become a parse error without their cause; Errors such as
            // StackOverflowError keep theirs.
            throw com.dorlafen.global.Errors.error("Can't parse " + sql + "!", 270337);
        } catch (Error ex) {
            throw com.dorlafen.global.Errors.errorWithCause("Can't parse " + sql + "!", ex, 270337);
        }
    }

    protected com.dorlafen.global.ExprList getDatabases(String catalog, String schema, String tableNameLike)
            throws SQLException {
        String qualifiedSchema = normalizeSchema(schema);
        String defaultSchema = "dbo";
        com.dorlafen.global.ExprList vc = new com.dorlafen.global.ExprList();
        // Only drivers with file suffixes list databases; each row holds the catalog pattern, the
        // database's qualified name and two description fields when describeDatabase supplies
        // them.
        if (getFileSuffixes() != null && matches(defaultSchema, qualifiedSchema)) {
            String qualifiedCatalog = normalizeCatalogName(catalog);
            com.dorlafen.global.ExprList catalogs = new com.dorlafen.global.ExprList();
            com.dorlafen.global.ExprList groups = new com.dorlafen.global.ExprList();
            collectDatabases(catalogs, groups, qualifiedCatalog, defaultSchema);
            for (int i = 0; i < catalogs.size(); ++i) {
                Object[] row = new Object[5];
                row[0] = qualifiedCatalog;
                row[1] = groups.get(i);
                String[] description = describeDatabase(1, catalogs.get(i));
                if (description != null) {
                    row[2] = description[0];
                    row[3] = description[1];
                }
                vc.add(row);
            }
        }
        return sortRows(vc, new int[]{0, 1}, getEncoding());
    }

    protected void collectDatabases(com.dorlafen.global.ExprList results, com.dorlafen.global.ExprList groups,
            String catalog, String schema) throws SQLException {
        com.dorlafen.concurrent.FileObject bf = getCatalogFile(getCatalog(), schema);
        String rootCatalog = getCatalog();
        String[] patterns;
        // A catalog equal to the connection catalog, or null, scans from the root with one null
        // pattern part.
        if (catalog != null && !catalog.equalsIgnoreCase(rootCatalog)) {
            patterns = com.dorlafen.global.StringUtil.split(catalog, catalog.indexOf('/') >= 0 ? '/' : '\\');
            // When the first part is concrete, the root is not a database file and no connection
            // catalog is set, a leading null part is inserted: "sales/east" becomes {null,
            // "sales", "east"}, so matching starts one level below the root.
            if (!patterns[0].equalsIgnoreCase("%") && !patterns[0].equalsIgnoreCase("_CURRENT_")
                    && !isDatabaseFile(bf) && getCatalog() == null) {
                patterns = (String[]) com.dorlafen.global.ArrayUtil.insert(patterns, 0, null);
            }
        } else {
            patterns = new String[]{null};
        }
        collectCatalogs(this, results, groups, rootCatalog, bf, getFileSuffixes(), patterns, 0);
    }

    protected String[] describeDatabase(int viewType, Object database) throws SQLException {
        return null;
    }

    public void setDefaultCatalog(String defaultCatalog) throws SQLException {
        this.defaultCatalog = defaultCatalog;
    }

    public String getDefaultCatalog() throws SQLException {
        return defaultCatalog;
    }

    public static int getMaxSafeType() {
        return 3;
    }

    public static int mapJdbcType(int type) {
        switch (type) {
        // Codes 3, 4 and 6 map to java.sql.Types.INTEGER (4); every other code maps to VARCHAR
        // (12).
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

    public void closeAndCleanup() throws SQLException {
        closeOpenStatements();
    }

    public void closeOpenStatements() throws SQLException {
        // Does nothing on a closed connection; otherwise clears the statement cache, rolls back
        // and closes every registered statement, but keeps the session and XML store.
        synchronized (this) {
            if (isClosed())
                return;
            clearStatementCache();
            SQLException last = null;
            try {
                session.rollback();
            } catch (SQLException ex) {
                last = ex;
            }
            try {
                synchronized (statements) {
                    // Same drain loop as closeInternal: the size is re-read every pass and each
                    // entry is removed before it is closed.
                    for (int i = statements.size() - 1; i >= 0; i = statements.size() - 1) {
                        Statement statement;
                        if (settings.strongReferences)
                            statement = (Statement) statements.get(i);
                        else
                            statement = (Statement) ((WeakReference) statements.get(i)).get();
                        statements.remove(i);
                        if (statement != null) {
                            try {
                                statement.close();
                            } catch (SQLException ex) {
                                ex.setNextException(last);
                                last = ex;
                            }
                        }
                    }
                }
            } finally {
                clearWarnings();
            }
        }
    }

    public Object invoke(int statementMethod, com.dorlafen.global.ByteBuilder buf) throws SQLException {
        try {
            // Codes from 1025 to 1028 cover warnings and close; from 8193 to 8261 they map to the
            // matching Connection and metadata methods, with arguments read from buf.
            switch (statementMethod) {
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
                // Statement arguments arrive as int[] {type, concurrency, holdability}.
                int[] paras = (int[]) com.dorlafen.global.Serializer.read(buf);
                return createStatement(paras[0], paras[1], paras[2]);
            }
            case 8194: {
                Object[] paras = (Object[]) com.dorlafen.global.Serializer.read(buf);
                String sql = (String) paras[0];
                int[] paras2 = (int[]) paras[1];
                return setParamsStatement(sql, paras2[0], paras2[1], paras2[2], paras[2]);
            }
            case 8195:
                setAutoCommit(((boolean[]) com.dorlafen.global.Serializer.read(buf))[0]);
                return null;
            case 8196:
                setCatalog((String) com.dorlafen.global.Serializer.read(buf));
                return null;
            case 8197:
                setHoldability(((int[]) com.dorlafen.global.Serializer.read(buf))[0]);
                return null;
            case 8198:
                setReadOnly(((boolean[]) com.dorlafen.global.Serializer.read(buf))[0]);
                return null;
            case 8199:
                setTransactionIsolation(((int[]) com.dorlafen.global.Serializer.read(buf))[0]);
                return null;
            case 8200:
                return getProductName();
            case 8201:
                return getDriverDescription();
            case 8208: {
                Object[] p = (Object[]) com.dorlafen.global.Serializer.read(buf);
                return getTables((String) p[0], (String) p[1], (String) p[2], (String[]) p[3]);
            }
            case 8209: {
                Object[] p = (Object[]) com.dorlafen.global.Serializer.read(buf);
                return getColumns((String) p[0], (String) p[1], (String) p[2], (String) p[3]);
            }
            case 8210: {
                Object[] p = (Object[]) com.dorlafen.global.Serializer.read(buf);
                return getColumnPrivileges((String) p[0], (String) p[1], (String) p[2], (String) p[3]);
            }
            case 8211: {
                Object[] p = (Object[]) com.dorlafen.global.Serializer.read(buf);
                return getSchemas((String) p[0], (String) p[1]);
            }
            case 8212:
                return getCatalogs();
            case 8213:
                return getTableTypes();
            case 8214:
                return getTypeInfo();
            case 8215: {
                Object[] p = (Object[]) com.dorlafen.global.Serializer.read(buf);
                boolean[] flags = (boolean[]) p[3];
                return getIndexInfo((String) p[0], (String) p[1], (String) p[2], flags[0], flags[1]);
            }
            case 8216: {
                Object[] p = (Object[]) com.dorlafen.global.Serializer.read(buf);
                return getSuperTables((String) p[0], (String) p[1], (String) p[2]);
            }
            case 8217: {
                Object[] p = (Object[]) com.dorlafen.global.Serializer.read(buf);
                return getBestRowIdentifier((String) p[0], (String) p[1], (String) p[2], ((int[]) p[3])[0],
                        ((boolean[]) p[4])[0]);
            }
            case 8224: {
                Object[] p = (Object[]) com.dorlafen.global.Serializer.read(buf);
                return getExportedKeys((String) p[0], (String) p[1], (String) p[2]);
            }
            case 8225: {
                Object[] p = (Object[]) com.dorlafen.global.Serializer.read(buf);
                return getPrimaryKeys((String) p[0], (String) p[1], (String) p[2]);
            }
            case 8226: {
                Object[] p = (Object[]) com.dorlafen.global.Serializer.read(buf);
                return getImportedKeys((String) p[0], (String) p[1], (String) p[2]);
            }
            case 8227: {
                Object[] p = (Object[]) com.dorlafen.global.Serializer.read(buf);
                return getVersionColumns((String) p[0], (String) p[1], (String) p[2]);
            }
            case 8228: {
                Object[] p = (Object[]) com.dorlafen.global.Serializer.read(buf);
                // Index 3 of the arguments is not used; the foreign-side names come from indexes 4
                // to 6.
                return getCrossReference((String) p[0], (String) p[1], (String) p[2], (String) p[4],
                        (String) p[5], (String) p[6]);
            }
            case 8229: {
                Object[] p = (Object[]) com.dorlafen.global.Serializer.read(buf);
                return getUDTs((String) p[0], (String) p[1], (String) p[2], (int[]) p[3]);
            }
            case 8230: {
                Object[] p = (Object[]) com.dorlafen.global.Serializer.read(buf);
                return getProcedures((String) p[0], (String) p[1], (String) p[2]);
            }
            case 8231: {
                Object[] p = (Object[]) com.dorlafen.global.Serializer.read(buf);
                return getProcedureColumns((String) p[0], (String) p[1], (String) p[2], (String) p[3]);
            }
            case 8256: {
                TransactionSavepoint savepoint = newUnnamedSavepoint();
                // A savepoint is returned as {int[] {id}, name}.
                return new Object[]{new int[]{savepoint.getId()}, savepoint.getName()};
            }
            case 8257: {
                TransactionSavepoint savepoint = newNamedSavepoint((String) com.dorlafen.global.Serializer.read(buf));
                return new Object[]{new int[]{savepoint.getId()}, savepoint.getName()};
            }
            case 8258: {
                Object[] paras = (Object[]) com.dorlafen.global.Serializer.read(buf);
                // A null argument array means a full rollback; otherwise the savepoint name is at
                // index 1.
                if (paras == null) {
                    rollback();
                    return null;
                }
                rollbackToSavepoint((String) paras[1]);
                return null;
            }
            case 8259:
                releaseNamedSavepoint((String) ((Object[]) com.dorlafen.global.Serializer.read(buf))[1]);
                return null;
            case 8260:
                commit();
                return null;
            case 8261: {
                Object[] paras = (Object[]) com.dorlafen.global.Serializer.read(buf);
                String sql = (String) paras[0];
                int[] paras2 = (int[]) paras[1];
                return prepareCall(sql, paras2[0], paras2[1], paras2[2]);
            }
            default:
                break;
            }
        } catch (NullPointerException ex) {
            if (isClosed())
                return com.dorlafen.global.Errors.error("Failed to use a closed connection object " + this, 32771);
            return com.dorlafen.global.Errors.errorWithCause("Failed to call connection function " + statementMethod, ex,
                    393216);
        }
        // Unknown codes also return an error object rather than throwing.
        return com.dorlafen.global.Errors.error("Inner Error for call connection function " + statementMethod, 393216);
    }

    protected int alterTable(boolean ifExists, com.dorlafen.global.Expression name, com.dorlafen.global.IntObjectMap dt)
            throws SQLException {
        com.dorlafen.concurrent.FileObject database = getTableTargetFile(name);
        // checkExists decides whether a missing table gives 0 or an error.
        if (!AbstractTable.checkExists(14, ifExists, database))
            return 0;
        AbstractTable table = null;
        int mode = 1;
        int ret;
        try {
            table = openTableFile(database, name, mode);
            // The table is opened in mode 1, initialized and altered, and released in finally even
            // when altering fails.
            table.initialize(mode, getOptions());
            ret = table.alterTable(name, dt, mode, this);
        } finally {
            if (table != null) {
                table.release(mode, -1);
            }
        }
        // On success, follow-up SQL from entry 5 of dt and index SQL built from entry 165 run in a
        // new statement, and their count is added; a negative result is negated.
        if (ret >= 0) {
            String sql = (String) dt.get(5);
            com.dorlafen.global.ExprList idx = (com.dorlafen.global.ExprList) dt.get(165);
            if (idx != null) {
                String indexSql = ConstraintDefinition.createIndexSql(name, ConstraintDefinition.groupDefinitions(null, idx));
                if (sql == null)
                    sql = indexSql;
                else
                    sql = sql + indexSql;
            }
            if (sql != null) {
                Statement s = createStatement();
                ret += s.executeUpdate(sql);
                s.close();
            }
        } else
            ret = -ret;
        return ret;
    }

    protected int truncateTable(boolean ifExists, com.dorlafen.global.Expression name) throws SQLException {
        return truncateTableFile(ifExists, getTableTargetFile(name), name);
    }

    protected int truncateTableFile(boolean ifExists, com.dorlafen.concurrent.FileObject database,
            com.dorlafen.global.Expression name) throws SQLException {
        // An unqualified temporary table is dropped from the table cache and counts 1, and the
        // file is not touched.
        if (name.getSchemaName() == null && hasCachedTable(name.getTableName())) {
            return 1;
        }
        if (!AbstractTable.checkExists(27, ifExists, database))
            return 0;
        AbstractTable table = null;
        int mode = 1;
        try {
            table = openTableFile(database, name, mode);
            table.initialize(mode, getOptions());
            // Truncation is done by the table's dropFiles, with the table open in mode 1 and
            // released afterwards.
            return table.dropFiles(this, getOptions());
        } finally {
            if (table != null) {
                table.release(mode, -1);
            }
        }
    }

    protected com.dorlafen.concurrent.FileObject getTableTargetFile(com.dorlafen.global.Expression name)
            throws SQLException {
        if (isTableLevel()) {
            // Table-level drivers search from the root with the schema filter, allowing dotted
            // names when qualifyNames is set; others resolve a database file and refuse a
            // directory.
            return resolveTable(this, getOptions().rootDirectory, name, getSchemaFilter(), qualifyNames);
        }
        return getTargetFile(name, true);
    }

    protected abstract AbstractTable openTableFile(com.dorlafen.concurrent.FileObject targetFile,
            com.dorlafen.global.Expression name, int mode) throws SQLException;

    public XmlStore getXmlStore() {
        // Created on first use; closeInternal flushes it and drops it, so a later call starts a
        // fresh store.
        if (xmlStore == null)
            xmlStore = new XmlStore(getDispatcher(), getOptions());
        return xmlStore;
    }

    public Object evaluateXPath(boolean load, Object xml, String xpath) throws SQLException {
        com.valsalia.xml.xpath.TableContext root = resolveXPath(load, xml, xpath);
        // The found row is switched to root mode before it is returned; a null row is returned as
        // null.
        if (root.getRow() != null)
            root.getRow().applyMode(com.valsalia.xml.XmlNode.ROOT_MODE);
        return root.getRow();
    }

    /**
     * Accepts an XML source name, JSON (a value that isn't an object is wrapped in one), an
     * XmlNode, a parsed document or a NamedSource. Anything else is an error.
     */
    private com.valsalia.xml.xpath.TableContext resolveXPath(boolean load, Object xml, String xpath) throws SQLException {
        com.valsalia.xml.XmlNode node;
        if (xml instanceof String) {
            // A String names a source in the XML store, opened with the load flag; no root is an
            // error.
            com.valsalia.xml.parse.FileSource document = getXmlStore().open(load, (String) xml);
            if (document.getRoot() == null) {
                throw com.dorlafen.global.Errors.error("Failed to find data for " + xml, 212992);
            }
            node = document.getRoot();
        } else if (xml instanceof com.dorlafen.json.JsonValue) {
            com.dorlafen.json.JsonValue json = (com.dorlafen.json.JsonValue) xml;
            node = new com.valsalia.xml.XmlNode((com.valsalia.xml.QualifiedName) null);
            // Non-object JSON values are wrapped in a JsonObject so the node always holds an
            // object.
            if (!(json instanceof com.dorlafen.json.JsonObject))
                json = new com.dorlafen.json.JsonObject(json);
            node.setName(json.getName());
            node.setJson(json);
        } else if (xml instanceof com.valsalia.xml.XmlNode) {
            node = (com.valsalia.xml.XmlNode) xml;
        } else if (xml instanceof com.valsalia.xml.parse.FileSource) {
            node = ((com.valsalia.xml.parse.FileSource) xml).getRoot();
        } else {
            if (!(xml instanceof com.dorlafen.global.NamedSource)) {
                throw com.dorlafen.global.Errors.error("Doesn't support get table from  " + xml, 212992);
            }
            com.dorlafen.global.NamedSource source = (com.dorlafen.global.NamedSource) xml;
            node = new com.valsalia.xml.XmlNode(source);
            node.setName(source.getName());
        }
        return AbstractDatabase.resolveTable(null, node, xpath, getScanOptions(), getXmlStore(), false);
    }

    public DbfTable openXPathTable(boolean load, Object xml, String xpath) throws SQLException {
        com.valsalia.xml.xpath.TableContext root = resolveXPath(load, xml, xpath);
        // Unlike evaluateXPath, a missing row is an error here.
        if (root.getRow() == null) {
            throw com.dorlafen.global.Errors.error("Failed to find data for " + xpath, 212992);
        }
        // The table is backed by a memory file named after the XPath expression.
        com.dorlafen.concurrent.MemoryFile mf = com.dorlafen.concurrent.MemoryFile.create(false, xpath, null, getOptions());
        return new XPathTable(xpath, mf, root, xpath, getScanOptions(), getExtraProperties(), 3, 4096,
                getOptions().lockTimeout, getOptions().cacheTimeout);
    }

    protected AbstractMetadataResult openCursor(PayloadExpression sqlc) throws SQLException {
        // Only IndexPlan payloads are accepted; anything else is an "Invalid cursor" error.
        Object index = sqlc.getPayload();
        if (index instanceof com.valsalia.country.IndexPlan) {
            com.valsalia.country.IndexPlan function = (com.valsalia.country.IndexPlan) index;
            String fname = sqlc.getAlias();
            String kindName = com.valsalia.country.IndexPlan.functionName(function.getKind());
            // Without an alias the function's kind name is used and the table is renamed "f_" plus
            // that name, for example "f_x" for kind name x.
            if (fname == null) {
                fname = kindName;
                sqlc.setTableName("f_" + kindName);
            }
            // Kinds 257, 258 and 260 get a function-backed result table with no session or file;
            // 259 returns the function's own value as the cursor; any other kind gives a one-row,
            // one-column table of the value.
            switch (function.getKind()) {
            case 257:
            case 258:
            case 260: {
                function.setContext(this);
                // Driver type 22 and a null table make bindResultTable choose a CursorOptimizer
                // and skip prepareInsert.
                AbstractResultSet cs = newResultTable(22, (TransactionManager) null, (AbstractTable) null, sqlc, 3, 0, getOptions(), 10,
                        false);
                cs.setFunction(function);
                cs.setOwner(cs);
                return cs;
            }
            case 259:
                return (AbstractMetadataResult) function.evaluate(getOptions().mode, getOptions().encoding);
            default:
                return new InsertCommand(fname, new com.dorlafen.global.ExprList(new String[]{fname}),
                        new com.dorlafen.global.ExprList(new Object[]{function.evaluate(getOptions().mode,
                                getOptions().encoding)}), getOptions(), getOptions().encoding);
            }
        }
        throw com.dorlafen.global.Errors.error("Invalid cursor : " + index + ".", 212992);
    }
}
