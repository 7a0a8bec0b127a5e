/*
 * Implements a JDBC Connection over a file-based SQL engine whose tables, catalogs and view
 * definitions live under a root directory, leaving table opening, DDL and index work to subclasses
 * through abstract hooks. SQL text reaches getCachedResult, which hands back a cached
 * StatementContext or parses a new one. executeStatements or executeSingle then run each parsed
 * statement through executeWithBinding and executeNode, which dispatch on the command type to
 * QueryExecutor, the transaction and savepoint methods or the DDL hooks. Transaction state,
 * isolation, holdability and savepoints live in the TableHandle held in session; commit, rollback
 * and the savepoint methods lock on the connection and call ensureOpen before touching it.
 * Statements are registered in openStatements so commit can reset them and close can close them,
 * while metadata calls walk the root through collectTableNames, add views parsed from a
 * per-catalog view file and order their rows with sortAndProject.
 */
package com.valsalia.sql;

import com.valsalia.core.TokenUtil;
import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.DiskFile;
import com.valsalia.concurrent.FileOpener;
import com.valsalia.concurrent.QueryToken;
import com.valsalia.concurrent.StreamFile;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.aggregate.Converter;
import com.valsalia.expression.Parameter;
import com.valsalia.aggregate.TypedValue;
import com.valsalia.aggregate.ValueAccessor;
import com.valsalia.global.ByteCodec;
import com.valsalia.global.DottedName;
import com.valsalia.global.ExpiryWorker;
import com.valsalia.global.KeyEquality;
import com.valsalia.global.Markers;
import com.valsalia.global.StructuredValue;
import com.valsalia.global.SerialBuffer;
import com.valsalia.global.HashTable;
import com.valsalia.global.ByteEncoder;
import com.valsalia.msg.RemoteStatement;
import com.valsalia.sql.common.AbstractJdbcConnection;
import com.valsalia.sql.common.MemoryResultSet;
import com.valsalia.sql.common.ObjectName;
import com.valsalia.sql.common.ColumnDescriptor;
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

public abstract class BaseConnection
    extends AbstractJdbcConnection
    implements Connection
{

    /**
     * Counter shared by every connection in the process, sized by versionNames but indexed by the
     * raw globalConfig.dialect value. executeNode raises it only when limitChecks is set: by 1 for
     * calls and updates, and for queries by 1 with strong references or 10 without.
     * createLimitError is thrown once a slot passes 490 on a query, 498 on a call or 499 on an
     * update. Example: from 0 with weak references, the 49th query leaves 490 and the 50th,
     * reaching 500, throws.
     */
    private static int[] exctionLoops = new int[com.valsalia.global.ErrorFactory.versionNames.length];
    private static final String INFORMATION_PARSER_DB = "INFORMATION_PARSER";
    private static final String INFORMATION_SCHEMA_DB = "INFORMATION_SCHEMA";
    /**
     * Per-connection transaction state: autoCommit, commitPolicy (the isolation level
     * applyIsolation stores), readOnly and flushMode (the holdability), plus savepoints,
     * registered cursors and bound variables. It is created in the constructor right after super
     * and nulled by finalize.
     */
    protected TableHandle session;
    private FormatSettings clientProperties = new FormatSettings();
    /**
     * One parser per connection; parseSql synchronizes on it because setSql and parse work on the
     * same parser state.
     */
    private SqlSelectParser sqlParser;
    /**
     * Built on the first getMetaData call and dropped by close.
     */
    private transient DatabaseMetaData metaData = null;
    /**
     * Head of the warning chain. Reads and writes are guarded by warningLock rather than the
     * connection monitor, so addWarning and clearWarnings do not need the connection lock.
     */
    private SQLWarning warnings = null;
    private Object warningLock = new Object();
    /**
     * Registered statements, newest last: the Statement objects themselves when
     * globalConfig.strongReferences is set, otherwise WeakReference wrappers whose referent may
     * already be cleared, so every scan checks for null. Guarded by its own monitor.
     */
    private com.valsalia.global.ObjectArrayList openStatements = new com.valsalia.global.ObjectArrayList(100);
    /**
     * Created on first need under the resultCache monitor; it schedules cached statement contexts
     * and query timeout tokens.
     */
    private transient ExpiryWorker scheduler = null;
    /**
     * Maps SQL text to a StatementContext kept for reuse; cacheStatementContext fills it,
     * getCachedResult removes what it hands out, and flushStatementCache empties it.
     */
    private com.valsalia.global.ObjectHashtable resultCache = new com.valsalia.global.ObjectHashtable();
    /**
     * Maps a catalog name, or "" for null, to its ViewCatalog, filled lazily by getViewCatalog.
     */
    private com.valsalia.global.ObjectHashtable viewCache = new com.valsalia.global.ObjectHashtable(16, true);
    private static final String viewFileName = "vws";
    private static final String hdbViewDir = "hdbview";
    /**
     * Maps a name built by buildQualifiedName to the file handle openTableFile returned;
     * getCachedTable clears it whole once it holds more than 300 entries.
     */
    private com.valsalia.global.ObjectHashtable tableCache = new com.valsalia.global.ObjectHashtable();
    protected static final int DEFAULT_FLAG = 1;
    /**
     * Holds the value given to setConnectionId; getViewCatalog passes it as the schema argument to
     * resolveTable.
     */
    private String catalogName;
    public static String typeNames[] = {
        "Conn URL", "Status", "Conn Time", "Conn ID", "Thread ID", "HOST", "PORT"
    };

    /**
     * globalConfig is inherited. Some methods read settings through this getter and others read
     * globalConfig directly, so an override here changes only the former.
     */
    protected ConnectionInfo getConfig() {
        return globalConfig;
    }

    /**
     * finalize nulls globalConfig; the NullPointerException that follows is caught so a finalized
     * connection prints as an empty string.
     */
    public String toString() {
        try {
            return globalConfig.url;
        }
        catch(NullPointerException e) {
            return "";
        }
    }

    /**
     * Groups the connection's open tables by the cursor each one reports; a table whose getCursor
     * throws is skipped. A table joins the group in groups whose table field is the same object as
     * its cursor, and since the inner loop does not stop at a hit, the last matching group wins.
     * With no match a new CursorGroup is appended, so later tables sharing that cursor join it.
     */
    public void collectStatements(Vector groups) {
        synchronized(openTables) {
            AbstractTable2 cursor = null;
            for(int i = 0; i < openTables.size(); i++) {
                TableBase table = (TableBase)openTables.elementAt(i);
                if(table != null) {
                    try {
                        cursor = table.getCursor();
                    }
                    catch(SQLException e) {
                        continue;
                    }
                    CursorGroup group = null;
                    for(int k = 0; k < groups.size(); k++) {
                        CursorGroup candidate = (CursorGroup)groups.elementAt(k);
                        if(cursor == ((AbstractTable2) (candidate.table))) {
                            group = candidate;
                        }
                    }
                    if(group == null) {
                        group = new CursorGroup(cursor);
                        groups.addElement(group);
                    }
                    group.cursors.addElement(table);
                }
            }
        }
    }

    /**
     * Returns the table only when openTableInternal gives an AbstractRowSet, the kind this method
     * treats as updatable. Any other result is released with the configured lock timeout before
     * the error is raised, so the failed call does not leave the table open.
     */
    public AbstractRowSet getUpdatableTable(int accessMode, ObjectName tableName, int mode, int lockTimeout, boolean fedCheck)
        throws SQLException
    {
        AbstractRowSet2 opentable = openTableInternal(accessMode, tableName, mode, lockTimeout, fedCheck);
        if(opentable instanceof AbstractRowSet)
            return (AbstractRowSet)opentable;
        opentable.releaseResources(getConfig().lockTimeout);
        throw com.valsalia.global.ErrorFactory.create((new StringBuilder()).append("Got an readonly table but wish to get an updatable table ").append(tableName.asText()).toString(), 147456);
    }

    /**
     * Resolves a table for a statement and decides whether the session keeps it for reuse. A
     * non-null override forces the lock timeout to 1. INFORMATION_SCHEMA names go to
     * InformationSchema.create and fall through to the normal path when it returns null;
     * INFORMATION_PARSER.SQL yields a parser result set. Other names take their file from
     * getCachedTable and then get either a fresh open or a cursor the session already holds.
     */
    protected AbstractRowSet2 openTableInternal(int purpose, ObjectName tableName, int mode, int lockTimeout, boolean wrapper)
        throws SQLException
    {
        if(getOverride() != null)
            lockTimeout = 1;
        if("INFORMATION_SCHEMA".equalsIgnoreCase(tableName.getSchema())) {
            InformationSchema informationschema = InformationSchema.create(this, tableName);
            if(informationschema != null)
                return informationschema;
        }
        if("INFORMATION_PARSER".equalsIgnoreCase(tableName.getSchema()) && "SQL".equalsIgnoreCase(tableName.asText()))
            return new InformationParserResultSet(this, tableName.asText(), getConfig());
        VirtualFile virtualfile = getCachedTable(tableName);
        AbstractRowSet2 abstractrowset2;
        // Isolation 0 with a negative configured lock timeout never reuses session cursors: every
        // call opens anew, and only the transaction listener hears of it, with code 300.
        if(session.commitPolicy == 0 && getConfig().lockTimeout < 0) {
            abstractrowset2 = openTableHandle(session, virtualfile, tableName, mode, lockTimeout, wrapper);
            if(abstractrowset2 instanceof AbstractRowSet)
                doTransaction(300, ((AbstractRowSet)abstractrowset2).parent);
        } else {
            // A cursor the session already registered for this name and file is reopened through
            // openCachedTable under the table's alias; otherwise a fresh one is opened and,
            // outside autocommit, may be registered for later calls.
            TableBase tablebase = session.findCursor(tableName, virtualfile);
            if(tablebase == null) {
                abstractrowset2 = openTableHandle(session, virtualfile, tableName, mode, lockTimeout, wrapper);
                if(abstractrowset2 instanceof AbstractRowSet) {
                    AbstractRowSet abstractrowset = (AbstractRowSet)abstractrowset2;
                    doTransaction(300, abstractrowset.parent);
                    if(!session.autoCommit) {
                        // Purposes 61, 63, 64 and 65 always register the new cursor; 62 registers
                        // it only when the configured lock timeout is 0 or more, and any other
                        // purpose returns it unregistered. Example: purpose 62 with lockTimeout -1
                        // returns at once, so the next call for that table opens another cursor.
                        switch(purpose) {
                        case 61:
                        case 63:
                        case 64:
                        case 65:
                            break;

                        case 62:
                            if(getConfig().lockTimeout < 0)
                                return abstractrowset2;
                            break;

                        default:
                            return abstractrowset2;
                        }
                        abstractrowset.parent.incrementOpenCount();
                        session.registerCursor(abstractrowset.parent);
                    }
                }
            } else {
                abstractrowset2 = openCachedTable(tablebase, tableName.getAlias(), mode, lockTimeout, wrapper);
            }
        }
        return abstractrowset2;
    }

    /**
     * Picks a result-set class from the session's commitPolicy, which applyIsolation sets from the
     * JDBC isolation level: 2 gives the paged variant, 4 or 8 the overlay variant, and anything
     * else, including level 1 and a null handle (read as 0), a plain TableResultSet.
     */
    public static TableResultSet createResultSetCursor(TableHandle handle, String catalog, ObjectName tableName, int i, ConnectionInfo connectionInfo) {
        switch(handle != null ? handle.commitPolicy : 0) {
        default:
            return new TableResultSet(handle, catalog, tableName, i, connectionInfo);

        case 2:
            return new PagedDataRowSet(handle, catalog, tableName, i, connectionInfo);

        case 4:
        case 8:
            return new OverlayRowSet(handle, catalog, tableName, i, connectionInfo);
        }
    }

    /**
     * Same choice as createResultSetCursor with record-set classes: PagedRecordSet for 2,
     * RowFilterScan for 4 and 8.
     */
    public static TableResultSet createRecordSet(TableHandle handle, String catalog, ObjectName tableName, int i, ConnectionInfo connectionInfo) {
        switch(handle != null ? handle.commitPolicy : 0) {
        default:
            return new TableResultSet(handle, catalog, tableName, i, connectionInfo);

        case 2:
            return new PagedRecordSet(handle, catalog, tableName, i, connectionInfo);

        case 4:
        case 8:
            return new RowFilterScan(handle, catalog, tableName, i, connectionInfo);
        }
    }

    /**
     * Same choice again: PagedTableResultSet for 2, FilteringResult for 4 and 8.
     */
    public static TableResultSet createTableResultSet(TableHandle handle, String catalog, ObjectName tableName, int i, ConnectionInfo connectionInfo) {
        switch(handle != null ? handle.commitPolicy : 0) {
        default:
            return new TableResultSet(handle, catalog, tableName, i, connectionInfo);

        case 2:
            return new PagedTableResultSet(handle, catalog, tableName, i, connectionInfo);

        case 4:
        case 8:
            return new FilteringResult(handle, catalog, tableName, i, connectionInfo);
        }
    }

    /**
     * Opens a table file in the subclass's format. Metadata paths here pass a null handle and mode
     * 6 and release the result in a finally block; openTableInternal passes the session.
     */
    protected abstract AbstractRowSet2 openTableHandle(TableHandle connectionhandle, VirtualFile virtualfile, ObjectName objectname, int i, int i1, boolean flag)
        throws SQLException;

    protected abstract AbstractRowSet openCachedTable(TableBase tablebase, String s, int i, int j, boolean flag)
        throws SQLException;

    /**
     * Scans from the newest registration back, so the most recent statement with that id wins. A
     * cleared weak reference yields null, which fails the instanceof test and is skipped; null
     * comes back when nothing matches.
     */
    public JdbcStatement findStatementById(int i) {
        synchronized(openStatements) {
            for(int j = openStatements.size() - 1; j >= 0; j--) {
                Statement statement;
                if(globalConfig.strongReferences)
                    statement = (Statement)openStatements.getElement(j);
                else
                    statement = (Statement)((WeakReference)openStatements.getElement(j)).get();
                if(statement instanceof JdbcStatement)
                    if(((JdbcStatement)statement).getStatementId() == i)
                        return (JdbcStatement)statement;
            }
        }
        return null;
    }

    /**
     * The variable is stored in the session before onBoundValueStored runs, so the hook sees it
     * stored; an exception from the hook propagates after the store has already happened.
     */
    protected void storeBoundValue(BoundValue value)
        throws SQLException
    {
        session.cacheStatement(value);
        onBoundValueStored(value);
    }

    protected BoundValue getBoundValue(DottedName name) {
        return session.getCachedStatement(name);
    }

    /**
     * Hook for subclasses, called after each store; it does nothing here.
     */
    protected void onBoundValueStored(BoundValue value)
        throws SQLException
    {
    }

    /**
     * Looks the full dotted name up first. Only when that fails and the name has several parts is
     * the first part looked up, and its value walked one part at a time with Converter.evaluate
     * code 1101. Example: for v.a.b with no variable of that full name, v's value is read,
     * evaluated for a, then for b, and that last result is returned. An exact hit returns the
     * BoundValue itself, while the dotted walk returns a plain value.
     */
    protected Object resolveVariable(DottedName name)
        throws SQLException
    {
        BoundValue variable = getBoundValue(name);
        if(variable == null && name.size() > 1) {
            variable = getBoundValue(new DottedName(name.getPart(0)));
            if(variable != null) {
                Object value = variable.getObject(getConfig().formatSettings, globalConfig.charset);
                if(value instanceof StructuredValue) {
                    // walk the remaining name parts as properties of the bound object
                    for(int i = 1; i < name.size() && (value instanceof StructuredValue); i++) {
                        value = Converter.evaluate(1101, (StructuredValue)value, name.getPart(i), getConfig().formatSettings, globalConfig.charset);
                        if(i == name.size() - 1)
                            return value;
                    }
                }
                // Null also results when the root value is not a StructuredValue or the walk reaches a
                // value that is not one.
                return null;
            }
        }
        return ((Object) (variable));
    }

    /**
     * Assigns a variable. An exact hit gets the value converted to its SQL type with the given
     * flags and charset. A dotted name with no exact variable is set as a property path inside the
     * root variable's StructuredValue; an UNDEFINED result from resolvePath raises 213250.
     */
    protected void setVariable(DottedName name, Object value, int flags, String charset)
        throws SQLException
    {
        BoundValue variable = getBoundValue(name);
        if(variable == null) {
            if(name.size() > 1) {
                BoundValue root = getBoundValue(new DottedName(name.getPart(0)));
                if(root != null) {
                    Object rootValue = root.getObject(getConfig().formatSettings, globalConfig.charset);
                    if(rootValue instanceof StructuredValue) {
                        // Example: v.a.b gives the path {a, b}, leaving out the root part already
                        // resolved.
                        String path[] = new String[name.size() - 1];
                        for(int j = 1; j < name.size(); j++)
                            path[j - 1] = name.getPart(j);

                        rootValue = ValueAccessor.resolvePath(rootValue, value, path, 0, true, getConfig().formatSettings, globalConfig.charset);
                        if(rootValue == Markers.UNDEFINED)
                            throw com.valsalia.global.ErrorFactory.create((new StringBuilder()).append("Can't set property for  variable: ").append(root).append(" in connection ").append(getId()).toString(), 213250);
                        // Unless resolvePath returned the assigned value itself, its result
                        // becomes the root's new value; the root is stored again in both cases, so
                        // the session holds the change.
                        if(rootValue != value)
                            root.setObject(rootValue);
                        storeBoundValue(root);
                        return;
                    }
                }
            }
            // A missing variable, or a root that is not a StructuredValue, ends with code 213250.
            throw com.valsalia.global.ErrorFactory.create((new StringBuilder()).append("Can't find variable: ").append(name).append(" in connection ").append(getId()).toString(), 213250);
        }
        variable.setObject(Converter.convert(variable.getSqlType(), value, flags, charset));
        storeBoundValue(variable);
    }

    public FormatSettings getClientProperties() {
        return clientProperties;
    }

    /**
     * Builds the session and the parser. When strong references are on and timeout equals 4096,
     * the shared config object itself is raised to at least 300000 for queryTimeout and 30000 for
     * lockTimeout; example: a lockTimeout of 5000 becomes 30000 while 45000 is kept. Dialect 10
     * gets a tokenizer lookahead of 5, and client properties are applied only when a Properties
     * object is given.
     */
    protected BaseConnection(ConnectionInfo config, Properties properties, RemoteStatement remote)
        throws SQLException
    {
        super(config, properties, remote);
        session = new TableHandle(this);
        if(config.strongReferences && config.timeout == 4096) {
            if(config.queryTimeout < 300000)
                config.queryTimeout = 300000;
            if(config.lockTimeout < 30000)
                config.lockTimeout = 30000;
        }
        sqlParser = new SqlSelectParser(this);
        if(config.dialect == 10)
            sqlParser.tokenizer.lookahead = 5;
        if(properties != null)
            clientProperties.applyProperties(properties);
    }

    public void verifyState()
        throws SQLException
    {
        if((getConfig().rootDir instanceof StreamFile) && getConfig().rootDir.isNotCompressed()) { }
        super.verifyState();
    }

    /**
     * Defaults are ResultSet.TYPE_FORWARD_ONLY (1003) and CONCUR_READ_ONLY (1007); the holdability
     * then comes from session.flushMode, set by setHoldability.
     */
    public CallableStatement prepareCall(String sql)
        throws SQLException
    {
        return prepareCall(sql, 1003, 1007);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
        throws SQLException
    {
        return prepareCall(sql, resultSetType, resultSetConcurrency, session.flushMode);
    }

    /**
     * The statement is registered after construction so commit resets it and close closes it.
     */
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
        throws SQLException
    {
        ensureOpen();
        CallableStatementImpl statement = new CallableStatementImpl(this, sql, resultSetType, resultSetConcurrency, resultSetHoldability);
        registerStatement(statement);
        return statement;
    }

    /**
     * SQL is returned exactly as given; no escape translation happens here.
     */
    public String nativeSQL(String sql)
        throws SQLException
    {
        return sql;
    }

    /**
     * Acts only when the mode changes, committing pending work first; commit takes the connection
     * lock again, which Java monitors allow. Turning autocommit off while isolation is 0 also
     * moves isolation to 1, because applyIsolation forces autoCommit back on whenever the level is
     * 0.
     */
    public void setAutoCommit(boolean autoCommit)
        throws SQLException
    {
        synchronized(this) {
            ensureOpen();
            if(session.autoCommit != autoCommit) {
                commit();
                session.autoCommit = autoCommit;
                if(!autoCommit && session.commitPolicy == 0)
                    applyIsolation(1);
            }
        }
    }

    public boolean getAutoCommit()
        throws SQLException
    {
        boolean autoCommit;
        synchronized(this) {
            ensureOpen();
            autoCommit = session.autoCommit;
        }
        return autoCommit;
    }

    /**
     * Commits the session under the connection lock, then resets every live statement newest-first
     * under the openStatements lock and clears warnings. A commit failure is held rather than
     * thrown at once, so the resets still run. Each later reset failure gets the earlier one as
     * its next exception; example: commit fails with A and one reset fails with B, so B is thrown
     * with A chained behind it.
     */
    public void commit()
        throws SQLException
    {
        SQLException failure = null;
        synchronized(this) {
            ensureOpen();
            try {
                session.commitTransaction();
            }
            catch(SQLException e) {
                failure = e;
            }
        }
        synchronized(openStatements) {
            JdbcStatement statement;
            for(int j = openStatements.size() - 1; j >= 0; j--) {
                if(globalConfig.strongReferences)
                    statement = (JdbcStatement)openStatements.getElement(j);
                else
                    statement = (JdbcStatement)((WeakReference)openStatements.getElement(j)).get();
                if(statement != null)
                    try {
                        statement.reset();
                    }
                    catch(SQLException e) {
                        e.setNextException(failure);
                        failure = e;
                    }
            }

            clearWarnings();
        }
        if(failure != null)
            throw failure;
        else
            return;
    }

    /**
     * Rolls back the whole session. Unlike commit, statements are not reset and warnings are kept;
     * a failure is rethrown after the lock is released.
     */
    public void rollback()
        throws SQLException
    {
        SQLException failure = null;
        synchronized(this) {
            ensureOpen();
            try {
                session.rollbackAll();
            }
            catch(SQLException e) {
                failure = e;
            }
        }
        if(failure != null)
            throw failure;
        else
            return;
    }

    /**
     * A null name means a full rollback. An empty name is rejected with 270337 and an autocommit
     * connection with 139299 before the session is asked to roll back to the named savepoint.
     */
    protected void rollbackTo(String name)
        throws SQLException
    {
        if(name == null) {
            rollback();
            return;
        }
        if(name.length() == 0)
            throw com.valsalia.global.ErrorFactory.create("savepoint name is null", 270337);
        SQLException failure = null;
        synchronized(this) {
            ensureOpen();
            if(session.autoCommit)
                throw com.valsalia.global.ErrorFactory.create("connection is autocommit", 139299);
            try {
                session.rollbackToSavepoint(name);
            }
            catch(SQLException e) {
                failure = e;
            }
        }
        if(failure != null)
            throw failure;
        else
            return;
    }

    /**
     * Validates the name and the transaction mode as rollbackTo does, then hands the name to
     * session.checkSavepoint.
     */
    protected void releaseNamedSavepoint(String name)
        throws SQLException
    {
        if(name == null || name.length() == 0)
            throw com.valsalia.global.ErrorFactory.create("savepoint name is null", 270337);
        SQLException failure = null;
        synchronized(this) {
            ensureOpen();
            if(session.autoCommit)
                throw com.valsalia.global.ErrorFactory.create("connection is autocommit", 139299);
            try {
                session.checkSavepoint(name);
            }
            catch(SQLException e) {
                failure = e;
            }
        }
        if(failure != null)
            throw failure;
        else
            return;
    }

    /**
     * Passing null to the session creates an unnamed savepoint; autocommit connections are refused
     * with 139299.
     */
    protected SessionSavepoint newAutoSavepoint()
        throws SQLException
    {
        synchronized(this) {
            ensureOpen();
            if(session.autoCommit)
                throw com.valsalia.global.ErrorFactory.create("connection is autocommit", 139299);
            return session.createSavepoint(null);
        }
    }

    protected SessionSavepoint newNamedSavepoint(String name)
        throws SQLException
    {
        if(name == null || name.length() == 0)
            throw com.valsalia.global.ErrorFactory.create("savepoint name is null", 270337);
        synchronized(this) {
            ensureOpen();
            if(session.autoCommit)
                throw com.valsalia.global.ErrorFactory.create("connection is autocommit", 139299);
            return session.createSavepoint(name);
        }
    }

    /**
     * The closed flag is tested before and after taking the lock and set first inside it, so a
     * second or concurrent call returns at once. Cached statement contexts are closed, the session
     * is rolled back and releases its resources even if the rollback fails, and then every
     * registered statement is removed and closed.
     */
    public void close()
        throws SQLException
    {
        if(closed)
            return;
        synchronized(this) {
            if(closed)
                return;
            closed = true;
            flushStatementCache();
            SQLException failure = null;
            try {
                session.rollbackAll();
            }
            catch(SQLException e) {
                failure = e;
            }
            finally {
                session.releaseResources();
            }
            try {
                synchronized(openStatements) {
                    // The index is taken from the current size on each pass rather than counted
                    // down, and each entry is deleted before its statement is closed, so each pass
                    // works on whatever entry is last at that moment.
                    for(int j = openStatements.size() - 1; j >= 0; j = openStatements.size() - 1) {
                        Statement statement;
                        if(globalConfig.strongReferences)
                            statement = (Statement)openStatements.getElement(j);
                        else
                            statement = (Statement)((WeakReference)openStatements.getElement(j)).get();
                        openStatements.deleteAt(j);
                        if(statement != null)
                            try {
                                statement.close();
                            }
                            catch(SQLException e) {
                                // Close failures are chained as in commit: the newest exception is
                                // thrown, with the rollback failure, if any, at the end of the
                                // chain.
                                e.setNextException(failure);
                                failure = e;
                            }
                    }

                }
            }
            finally {
                // Runs even if the statement loop throws: warnings are cleared, metadata dropped,
                // and a registered transaction listener hears code 201 before any held failure is
                // thrown.
                clearWarnings();
                metaData = null;
                if(transactionListener != null)
                    doTransaction(201, this);
                if(failure != null)
                    throw failure;
            }
            return;
        }
    }

    /**
     * Closes the connection when collected, ignoring any SQLException, then drops its references
     * to the statement list, config and session.
     */
    protected void finalize() {
        try {
            close();
        }
        catch(SQLException sqlexception) { }
        openStatements = null;
        globalConfig = null;
        session = null;
    }

    public boolean isClosed()
        throws SQLException
    {
        return closed;
    }

    /**
     * The metadata object is built on first use and reused until close drops it.
     */
    public DatabaseMetaData getMetaData()
        throws SQLException
    {
        ensureOpen();
        if(metaData == null)
            metaData = new JdbcDatabaseMetaData(this, globalConfig.charset);
        return metaData;
    }

    /**
     * Only the session flag changes; executeNode checks it through isReadOnly to refuse SELECT
     * INTO OUTFILE.
     */
    public void setReadOnly(boolean readOnly)
        throws SQLException
    {
        synchronized(this) {
            ensureOpen();
            session.readOnly = readOnly;
        }
    }

    public boolean isReadOnly()
        throws SQLException
    {
        boolean flag;
        synchronized(this) {
            ensureOpen();
            flag = session.readOnly;
        }
        return flag;
    }

    /**
     * The name passes through toCatalogName, so surrounding quotes are stripped and default
     * catalog names become "_CURRENT_"; the value is written into the shared config, where
     * getCatalog, buildQualifiedName and the view methods read it.
     */
    public void setCatalog(String catalog)
        throws SQLException
    {
        ensureOpen();
        getConfig().catalog = toCatalogName(catalog);
    }

    public String getCatalog()
        throws SQLException
    {
        ensureOpen();
        return getConfig().catalog;
    }

    /**
     * Commits before checking the level, so even an invalid level ends the current transaction.
     * Accepted levels are the JDBC constants 0, 1, 2, 4 and 8.
     */
    public void setTransactionIsolation(int level)
        throws SQLException
    {
        synchronized(this) {
            ensureOpen();
            commit();
            if(level != 1 && level != 2 && level != 4 && level != 8 && level != 0)
                throw com.valsalia.global.ErrorFactory.create("Connection.setTransactionIsolation(int level) only accept Connection.TRANSACTION_READ_UNCOMMITTED, Connection.TRANSACTION_READ_COMMITTED, Connection.TRANSACTION_REPEATABLE_READ, Connection.TRANSACTION_SERIALIZABLE, or Connection.TRANSACTION_NONE", 139299);
            applyIsolation(level);
        }
    }

    /**
     * Commits and switches only when the level differs, but level 0 forces autocommit on even when
     * it was already current. Example: setAutoCommit(false) followed by applyIsolation(0) leaves
     * autocommit on again.
     */
    protected void applyIsolation(int i)
        throws SQLException
    {
        if(session.commitPolicy != i) {
            session.commitTransaction();
            session.commitPolicy = i;
        }
        if(i == 0)
            session.autoCommit = true;
    }

    public int getTransactionIsolation()
        throws SQLException
    {
        int i;
        synchronized(this) {
            ensureOpen();
            i = session.commitPolicy;
        }
        return i;
    }

    /**
     * The first warning becomes the head; later ones go through setNextWarning, which the JDK
     * appends at the end of the chain.
     */
    public void addWarning(SQLWarning sqlwarning) {
        synchronized(warningLock) {
            if(warnings == null) {
                warnings = sqlwarning;
            } else {
                warnings.setNextWarning(sqlwarning);
            }
        }
    }

    /**
     * Returns the chain head without clearing it; commit and close clear it.
     */
    public SQLWarning getWarnings()
        throws SQLException
    {
        ensureOpen();
        SQLWarning sqlwarning;
        synchronized(warningLock) {
            sqlwarning = warnings;
        }
        return sqlwarning;
    }

    public void clearWarnings()
        throws SQLException
    {
        synchronized(warningLock) {
            warnings = null;
        }
    }

    /**
     * Column 0 of the versionCodes row chosen by getProtocolIndex; getStatementSize reads the same
     * cell.
     */
    protected int getMinorVersion() {
        return com.valsalia.global.ErrorFactory.versionCodes[getProtocolIndex()][0];
    }

    /**
     * Column 1 of the same row; getMaxVersionCode reads the same cell.
     */
    protected int getMaxVersion() {
        return com.valsalia.global.ErrorFactory.versionCodes[getProtocolIndex()][1];
    }

    protected int getStatementSize()
    {
        return com.valsalia.global.ErrorFactory.versionCodes[getProtocolIndex()][0];
    }

    protected int getMaxVersionCode()
    {
        return com.valsalia.global.ErrorFactory.versionCodes[getProtocolIndex()][1];
    }

    /**
     * Positive dialects drop by one, so dialects 0 and 1 both give row 0 and dialect 10 gives row
     * 9; a negative dialect is returned unchanged.
     */
    protected int getProtocolIndex()
    {
        int i = globalConfig.dialect;
        if(i > 0)
            i--;
        return i;
    }

    /**
     * Builds the driver description from fixed text and columns 0 and 3 of the versionNames row
     * picked by getProtocolIndex.
     */
    protected String buildDriverName()
    {
        int i = getProtocolIndex();
        return (new StringBuilder()).append("HXTT ").append(com.valsalia.global.ErrorFactory.versionNames[i][0]).append(" JDBC Driver -- A Type 4 JDBC").append("3.0").append(" driver for ").append(com.valsalia.global.ErrorFactory.versionNames[i][3]).toString();
    }

    protected abstract String getErrorCode();

    /**
     * Only the single schema "dbo" exists; when the pattern, after toSchemaName, does not match
     * it, the result is empty. Rows hold catalog, schema, name and type in columns 0 to 3 and are
     * ordered by type, then schema, then name, ignoring case through sortAndProject.
     */
    protected final com.valsalia.global.ObjectArrayList getTables(String catalog, String schemaPattern, String tableNamePattern, String types[])
        throws SQLException
    {
        schemaPattern = toSchemaName(schemaPattern);
        String schema = "dbo";
        com.valsalia.global.ObjectArrayList rows = new com.valsalia.global.ObjectArrayList();
        if(matchesPattern(schema, schemaPattern))
            addTables(rows, toCatalogName(catalog), schema, toTableName(tableNamePattern), types);
        return sortAndProject(rows, new int[] {
            3, 1, 2
        }, getDatabaseName());
    }

    /**
     * File tables are listed when no types are given, when TABLE is asked for, or when VIEW is
     * asked for under dialect 10; stored views are added through collectCatalogEntries purpose 71
     * whenever types is null or holds VIEW. Example: types {"VIEW"} under dialect 10 lists both
     * files and views.
     */
    protected void addTables(com.valsalia.global.ObjectArrayList rows, String catalog, String schema, String tableNamePattern, String types[])
        throws SQLException
    {
        if(types == null || com.valsalia.global.ArrayUtil.indexOfString(types, "TABLE") >= 0 || (com.valsalia.global.ArrayUtil.indexOfString(types, "VIEW") >= 0) && getConfig().dialect == 10) {
            com.valsalia.global.ObjectArrayList handles = new com.valsalia.global.ObjectArrayList();
            com.valsalia.global.ObjectArrayList catalogNames = new com.valsalia.global.ObjectArrayList();
            // collectTableNames fills the two lists in step, so handles[i] is the handle for
            // catalogNames[i].
            collectTableNames(handles, catalogNames, catalog, schema);
            for(int i = 0; i < handles.size(); i++)
                addTableRows(rows, (VirtualFile)handles.getElement(i), (String)catalogNames.getElement(i), schema, tableNamePattern, types);

        }
        if(types == null || com.valsalia.global.ArrayUtil.indexOfString(types, "VIEW") >= 0)
            collectCatalogEntries(71, rows, catalog, schema, tableNamePattern, null);
    }

    /**
     * Builds one 11-column row per table. With a search path the names come from
     * findMatchingTables; otherwise the subclass's addEntriesFor supplies either a plain name or
     * an array whose first three elements fill columns 2 to 4.
     */
    protected final void addTableRows(com.valsalia.global.ObjectArrayList rows, VirtualFile handle, String catalog, String schema, String tableNamePattern, String types[])
        throws SQLException
    {
        com.valsalia.global.ObjectArrayList tables;
        if(getSearchPath() != null) {
            tables = new com.valsalia.global.ObjectArrayList();
            // Full paths are used when the search path has more than one entry or its only entry
            // is null; example: {"dbf"} gives base names, while {"dbf", "csv"} or {null} give
            // paths.
            boolean usePath = getSearchPath() != null && (getSearchPath().length != 1 || getSearchPath()[0] == null);
            com.valsalia.global.ObjectArrayList matches = findMatchingTables(handle, tableNamePattern);
            for(int j = 0; j < matches.size(); j++) {
                VirtualFile match = (VirtualFile)matches.getElement(j);
                tables.add(usePath ? ((Object) (match.getPath())) : ((Object) (match.getBaseName())));
            }

        } else {
            tables = new com.valsalia.global.ObjectArrayList();
            addEntriesFor(tables, handle, tableNamePattern, types);
        }
        for(int i = 0; i < tables.size(); i++) {
            Object row[] = new Object[11];
            row[0] = catalog;
            row[1] = schema;
            Object table = tables.getElement(i);
            // A plain name is a TABLE whose column 4 repeats the name.
            if(table instanceof String) {
                row[2] = (String)table;
                row[3] = "TABLE";
                row[4] = row[2];
            } else {
                Object entry[] = (Object[])table;
                row[2] = (String)entry[0];
                row[3] = (String)entry[1];
                row[4] = (String)entry[2];
            }
            row[5] = null;
            row[6] = null;
            row[7] = null;
            row[8] = null;
            row[9] = null;
            // Only dialect 12 fills column 10, with the 1-based position of the table within this
            // handle's list.
            switch(globalConfig.dialect) {
            case 12:
                row[10] = new Integer(i + 1);
                break;
            }
            rows.add(((Object) (row)));
        }

    }

    /**
     * With no suffixes the table is the plain child. Otherwise the suffixes[0] candidate is tried
     * first; when its isNotCompressed() is false the later suffixes are tried in order and the
     * first whose isNotCompressed() is true is returned. When none is, the suffixes[0] candidate
     * comes back anyway.
     */
    protected static VirtualFile findTableHandle(VirtualFile dir, String name, String suffixes[])
        throws SQLException
    {
        VirtualFile handle;
        if(suffixes == null) {
            handle = dir.getChild(name);
        } else {
            handle = dir.create(name, suffixes[0]);
            if(suffixes.length > 1 && !handle.isNotCompressed()) {
                for(int i = 1; i < suffixes.length; i++) {
                    VirtualFile candidate = dir.create(name, suffixes[i]);
                    if(candidate.isNotCompressed())
                        return candidate;
                }

            }
        }
        return handle;
    }

    /**
     * Same search as findTableHandle, built with getFile and createChild instead of getChild and
     * create.
     */
    protected static VirtualFile findChildHandle(VirtualFile dir, String name, String suffixes[])
        throws SQLException
    {
        VirtualFile handle;
        if(suffixes == null) {
            handle = dir.getFile(name);
        } else {
            handle = dir.createChild(name, suffixes[0]);
            if(suffixes.length > 1 && !handle.isNotCompressed()) {
                for(int i = 1; i < suffixes.length; i++) {
                    VirtualFile candidate = dir.createChild(name, suffixes[i]);
                    if(candidate.isNotCompressed())
                        return candidate;
                }

            }
        }
        return handle;
    }

    /**
     * Hook for subclasses that list tables without a search path; it adds nothing here, so such
     * listings stay empty unless it is overridden.
     */
    protected void addEntriesFor(com.valsalia.global.ObjectArrayList entries, VirtualFile handle, String tableNamePattern, String types[])
        throws SQLException
    {
    }

    /**
     * Lists the files in a handle that match a table name under the search path. It builds
     * parallel lists of suffixes and patterns for matchesPattern, then tests each listed file that
     * canSwap against them, adding a file at most once. A null from listFileNames gives an empty
     * list.
     */
    protected final com.valsalia.global.ObjectArrayList findMatchingTables(VirtualFile handle, String tableName)
        throws SQLException
    {
        com.valsalia.global.ObjectArrayList tables = new com.valsalia.global.ObjectArrayList();
        String fileNames[] = listFileNames(handle);
        if(fileNames != null) {
            VirtualFile dir = adjustTableHandle(handle);
            String searchPath[] = getSearchPath();
            com.valsalia.global.ObjectArrayList suffixes = new com.valsalia.global.ObjectArrayList();
            com.valsalia.global.ObjectArrayList patterns = new com.valsalia.global.ObjectArrayList();
            if(searchPath != null) {
                // With no table name every file of each suffix matches: "%" for a null suffix and
                // "%.ext" otherwise.
                if(tableName == null || tableName.length() == 0) {
                    for(int k = 0; k < searchPath.length; k++) {
                        suffixes.add(searchPath[k]);
                        if(searchPath[k] == null)
                            patterns.add("%");
                        else
                            patterns.add((new StringBuilder()).append("%.").append(searchPath[k]).toString());
                    }

                } else {
                    // A name whose text after its first dot is itself a suffix is matched as
                    // written against that suffix only; any other name gets one pattern per
                    // suffix. Example: path {"dbf", null} with emp gives emp.dbf and emp; emp.dbf
                    // gives just emp.dbf; a.b.dbf, whose text after the first dot is b.dbf, gives
                    // a.b.dbf.dbf and a.b.dbf.
                    int i = tableName.indexOf('.');
                    if(i >= 0)
                        i = com.valsalia.global.ArrayUtil.indexOf(searchPath, tableName.substring(i + 1));
                    if(i >= 0) {
                        suffixes.add(searchPath[i]);
                        patterns.add(tableName);
                    } else {
                        for(int j = 0; j < searchPath.length; j++) {
                            suffixes.add(searchPath[j]);
                            if(searchPath[j] == null)
                                patterns.add(tableName);
                            else
                                patterns.add((new StringBuilder()).append(tableName).append(".").append(searchPath[j]).toString());
                        }

                    }
                }
                for(int l = 0; l < fileNames.length; l++) {
                    VirtualFile file = dir.getChild(fileNames[l]);
                    if(!file.canSwap())
                        continue;
                    for(int i1 = 0; i1 < patterns.size(); i1++) {
                        // A pattern tied to the null suffix accepts only files without an
                        // extension.
                        if(suffixes.getElement(i1) == null && file.getExtension() != null)
                            continue;
                        if(matchesPattern(file.getPath(), (String)patterns.getElement(i1))) {
                            tables.add(file);
                            break;
                        }
                    }

                }

            } else
            if(tableName == null || tableName.length() == 0) {
                suffixes.add(null);
                patterns.add("%");
            }
        }
        return tables;
    }

    /**
     * Only a handle whose isShared() is true is listed; a null or other handle gives null.
     */
    protected String[] listFileNames(VirtualFile handle)
        throws SQLException
    {
        return handle == null || !handle.isShared() ? null : namesOf(handle);
    }

    /**
     * Columns for the single "dbo" schema: each handle found by collectTableNames adds its columns
     * through collectTableMetadata purpose 31, and stored views add theirs only when the catalog
     * is null or current. Rows are ordered on their values at indexes 1, 2 and 16.
     */
    protected final com.valsalia.global.ObjectArrayList getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
        throws SQLException
    {
        schemaPattern = toSchemaName(schemaPattern);
        String schema = "dbo";
        com.valsalia.global.ObjectArrayList rows = new com.valsalia.global.ObjectArrayList();
        if(matchesPattern(schema, schemaPattern)) {
            catalog = toCatalogName(catalog);
            com.valsalia.global.ObjectArrayList handles = new com.valsalia.global.ObjectArrayList();
            com.valsalia.global.ObjectArrayList catalogNames = new com.valsalia.global.ObjectArrayList();
            collectTableNames(handles, catalogNames, catalog, schema);
            tableNamePattern = toTableName(tableNamePattern);
            for(int i = 0; i < handles.size(); i++)
                collectTableMetadata(31, rows, (VirtualFile)handles.getElement(i), (String)catalogNames.getElement(i), schema, tableNamePattern, columnNamePattern);

            if(catalog == null || catalog.equalsIgnoreCase("_CURRENT_"))
                collectColumnsInfo(31, rows, catalog, schema, tableNamePattern, columnNamePattern);
        }
        return sortAndProject(rows, new int[] {
            1, 2, 16
        }, getDatabaseName());
    }

    /**
     * Purpose 31 lists the columns of every matching table in a handle; purpose 32 describes the
     * one table found from catalog, schema and name; other purposes add nothing. A failure on one
     * table becomes a connection warning, so the rest of the listing still completes.
     */
    protected final void collectTableMetadata(int purpose, com.valsalia.global.ObjectArrayList auxiliarys, VirtualFile handle, String catalogName, String schemaName, String tableName, String columnName)
        throws SQLException
    {
        switch(purpose) {
        case 31:
            if(getSearchPath() != null) {
                com.valsalia.global.ObjectArrayList matches = findMatchingTables(handle, tableName);
                for(int l = 0; l < matches.size(); l++) {
                    VirtualFile match = (VirtualFile)matches.getElement(l);
                    try {
                        collectCatalogEntriesFor(purpose, auxiliarys, this, match, catalogName, schemaName, match.getBaseName(), columnName);
                    }
                    catch(SQLException e) {
                        addWarning(com.valsalia.global.ErrorFactory.wrap(e));
                    }
                }

            } else {
                com.valsalia.global.ObjectArrayList entries = new com.valsalia.global.ObjectArrayList();
                addEntriesFor(entries, handle, tableName, null);
                for(int i1 = 0; i1 < entries.size(); i1++) {
                    Object entry = entries.getElement(i1);
                    String table = entry instanceof String ? (String)entry : (String)((Object[])entry)[0];
                    try {
                        collectCatalogEntriesFor(purpose, auxiliarys, this, handle, catalogName, schemaName, table, columnName);
                    }
                    catch(SQLException e) {
                        addWarning(com.valsalia.global.ErrorFactory.wrap(e));
                    }
                }

            }
            break;

        case 32:
            // With a search path the table file is found by name; without one the catalog itself
            // is resolved, and the handle is described only when it canSwap.
            VirtualFile tableHandle = getSearchPath() != null ? findTableHandleFor(catalogName, schemaName, tableName) : resolveTableHandle(catalogName, schemaName);
            if(tableHandle.canSwap())
                try {
                    collectCatalogEntriesFor(purpose, auxiliarys, this, tableHandle, catalogName, schemaName, tableHandle.getBaseName(), columnName);
                }
                catch(SQLException e) {
                    addWarning(com.valsalia.global.ErrorFactory.wrap(e));
                }
            break;
        }
    }

    /**
     * Key rows come from the one table named, plus stored views when the catalog is current.
     * Sorting is done in place on indexes 2 and 6, without the quote stripping and lower-casing
     * that sortAndProject applies.
     */
    protected final com.valsalia.global.ObjectArrayList getPrimaryKeys(String catalog, String schema, String table, String columnName)
        throws SQLException
    {
        schema = toSchemaName(schema);
        String defaultSchema = "dbo";
        com.valsalia.global.ObjectArrayList rows = new com.valsalia.global.ObjectArrayList();
        if(matchesPattern(defaultSchema, schema)) {
            catalog = toCatalogName(catalog);
            table = toTableName(table);
            collectTableMetadata(32, rows, null, catalog, defaultSchema, table, columnName);
            if(catalog == null || catalog.equalsIgnoreCase("_CURRENT_"))
                collectColumnsInfo(32, rows, catalog, defaultSchema, table, columnName);
        }
        rows.sortWithIndexes(new int[] {
            2, 6
        }, getDatabaseName());
        return rows;
    }

    /**
     * Rows come from getTableIndexInfo purpose 51; columns 0 to 2 are then overwritten with the
     * catalog ("_CURRENT_" when null), "dbo" and the quote-stripped table name, and sorted on
     * indexes 3, 6, 5 and 7. A non-matching schema gives an empty list.
     */
    protected final com.valsalia.global.ObjectArrayList getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)
        throws SQLException
    {
        com.valsalia.global.ObjectArrayList rows = null;
        schema = toSchemaName(schema);
        String defaultSchema = "dbo";
        if(matchesPattern(defaultSchema, schema)) {
            catalog = toCatalogName(catalog);
            table = toTableName(table);
            VirtualFile handle = getSearchPath() != null ? findTableHandleFor(catalog, defaultSchema, table) : resolveTableHandle(catalog, defaultSchema);
            rows = getTableIndexInfo(51, unique, this, handle, catalog, table);
            if(catalog == null)
                catalog = "_CURRENT_";
            for(int i = 0; i < rows.size(); i++) {
                Object row[] = (Object[])rows.getElement(i);
                row[0] = catalog;
                row[1] = defaultSchema;
                row[2] = table;
            }

        } else {
            rows = new com.valsalia.global.ObjectArrayList();
        }
        rows.sortWithIndexes(new int[] {
            3, 6, 5, 7
        }, getDatabaseName());
        return rows;
    }

    /**
     * A handle that cannot swap yields no rows. Otherwise the table is opened without a session in
     * mode 6 with the wrapper flag set, asked for rows of purpose 51 or 52, and released in
     * finally, also when an unknown purpose raises the internal error.
     */
    protected static final com.valsalia.global.ObjectArrayList getTableIndexInfo(int purpose, boolean unique, BaseConnection connection, VirtualFile handle, String catalog, String table)
        throws SQLException
    {
        if(!handle.canSwap())
            return new com.valsalia.global.ObjectArrayList();
        com.valsalia.global.ObjectArrayList rows = null;
        AbstractRowSet2 rowSet = connection.openTableHandle(null, handle, new ObjectName(catalog, null, table, null), 6, 0, true);
        try {
            switch(purpose) {
            case 51:
            case 52:
                rows = rowSet.fetchRows(purpose, unique, connection.getDatabaseName());
                break;

            default:
                throw com.valsalia.global.ErrorFactory.create((new StringBuilder()).append("Internal Error in getTableIndexInfo: ").append(purpose).toString(), 270337);
            }
        }
        finally {
            rowSet.releaseResources(connection.getConfig().lockTimeout);
        }
        return rows;
    }

    /**
     * Same flow as getIndexInfo with purpose 52 and unique set, sorted on index 3; getColumnInfo
     * builds on these rows.
     */
    protected final com.valsalia.global.ObjectArrayList getRawColumns(String catalog, String schema, String table)
        throws SQLException
    {
        com.valsalia.global.ObjectArrayList rows = null;
        schema = toSchemaName(schema);
        String defaultSchema = "dbo";
        if(matchesPattern(defaultSchema, schema)) {
            catalog = toCatalogName(catalog);
            table = toTableName(table);
            VirtualFile handle = getSearchPath() != null ? findTableHandleFor(catalog, defaultSchema, table) : resolveTableHandle(catalog, defaultSchema);
            rows = getTableIndexInfo(52, true, this, handle, catalog, table);
            if(catalog == null)
                catalog = "_CURRENT_";
            for(int i = 0; i < rows.size(); i++) {
                Object row[] = (Object[])rows.getElement(i);
                row[0] = catalog;
                row[1] = defaultSchema;
                row[2] = table;
            }

        } else {
            rows = new com.valsalia.global.ObjectArrayList();
        }
        rows.sortWithIndexes(new int[] {
            3
        }, getDatabaseName());
        return rows;
    }

    /**
     * Super tables, and the other listings below up to getVersionColumns, always come back empty.
     */
    protected final com.valsalia.global.ObjectArrayList getSuperTables(String catalog, String schemaPattern, String tableNamePattern)
        throws SQLException
    {
        return new com.valsalia.global.ObjectArrayList(0);
    }

    protected com.valsalia.global.ObjectArrayList getSuperTypes(String catalog, String schemaPattern, String typeNamePattern)
        throws SQLException
    {
        return new com.valsalia.global.ObjectArrayList(0);
    }

    protected com.valsalia.global.ObjectArrayList getUdts(String catalog, String schemaPattern, String typeNamePattern)
        throws SQLException
    {
        return new com.valsalia.global.ObjectArrayList(0);
    }

    protected final com.valsalia.global.ObjectArrayList getAttributes(String s, String s1, String s2, String s3, String s4, String s5)
        throws SQLException
    {
        return new com.valsalia.global.ObjectArrayList(0);
    }

    protected final com.valsalia.global.ObjectArrayList getBestRowIdentifier(String s, String s1, String s2, int i[])
        throws SQLException
    {
        return new com.valsalia.global.ObjectArrayList(0);
    }

    protected final com.valsalia.global.ObjectArrayList getVersionColumns(String catalog, String schema, String table)
        throws SQLException
    {
        return new com.valsalia.global.ObjectArrayList(0);
    }

    /**
     * Each catalog name becomes a row of schema "dbo" followed by the catalog, when the pattern
     * matches "dbo".
     */
    protected com.valsalia.global.ObjectArrayList getSchemaRows(String catalog, String schemaPattern)
        throws SQLException
    {
        String unquotedSchemaPattern = toSchemaName(schemaPattern);
        String schema = "dbo";
        com.valsalia.global.ObjectArrayList rows = new com.valsalia.global.ObjectArrayList();
        if(matchesPattern(schema, unquotedSchemaPattern)) {
            com.valsalia.global.ObjectArrayList catalogNames = listTableNames(toCatalogName(catalog));
            for(int i = 0; i < catalogNames.size(); i++)
                rows.add(((Object) (new Object[] {
                    schema, catalogNames.getElement(i)
                })));

        }
        return rows;
    }

    /**
     * Catalog names are wrapped into one-column rows so sortAndProject can sort on index 0.
     */
    protected com.valsalia.global.ObjectArrayList getCatalogs()
        throws SQLException
    {
        com.valsalia.global.ObjectArrayList rows = listTableNames(null);
        for(int i = 0; i < rows.size(); i++)
            rows.set(i, new Object[] {
                rows.getElement(i)
            });

        return sortAndProject(rows, new int[] {
            0
        }, getDatabaseName());
    }

    /**
     * Passes null for the handle list so collectTableNamesFrom records names only.
     */
    protected com.valsalia.global.ObjectArrayList listTableNames(String catalog)
        throws SQLException
    {
        com.valsalia.global.ObjectArrayList catalogNames = new com.valsalia.global.ObjectArrayList(20);
        collectTableNames(null, catalogNames, catalog, null);
        return catalogNames;
    }

    /**
     * Suffix list for table files; null here. When a subclass returns one, table lookups switch to
     * suffix matching through findMatchingTables and findTableHandleFor.
     */
    protected String[] getSearchPath()
    {
        return null;
    }

    /**
     * Suffix list for catalog files; null here. When set, isCatalogEntry accepts files with these
     * extensions and resolveTableHandle tries them.
     */
    protected String[] getDefaultPath()
    {
        return null;
    }

    /**
     * The schema is ignored; a catalog other than null, empty or "_CURRENT_" selects that child of
     * the root.
     */
    protected VirtualFile resolveTable(String catalog, String schema)
        throws SQLException
    {
        VirtualFile handle = getConfig().rootDir;
        if(!"_CURRENT_".equalsIgnoreCase(catalog) && catalog != null && catalog.length() > 0)
            handle = handle.getChild(catalog);
        return handle;
    }

    /**
     * A named catalog is refused when the root itself canSwap. A name with a dot after its first
     * character is tried as a child and kept when it canSwap; otherwise root.create(catalog,
     * suffix) is tried for each default-path suffix from last to first and the first that canSwap
     * is returned. Example: defaultPath {"zip", "jar"} tries jar, then zip, and if neither canSwap
     * the zip candidate comes back. With no catalog, a root whose isShared() is true is refused
     * with a request for a qualified name.
     */
    protected VirtualFile resolveTableHandle(String catalog, String schema)
        throws SQLException
    {
        if("_CURRENT_".equalsIgnoreCase(catalog))
            catalog = null;
        VirtualFile handle = getConfig().rootDir;
        String defaultPath[] = getDefaultPath();
        if(catalog != null && catalog.length() != 0) {
            if(handle.canSwap())
                throw com.valsalia.global.ErrorFactory.create("Please assign the operating table name directly", 249856);
            VirtualFile root = handle;
            boolean trySuffixes = true;
            if(catalog.indexOf('.') > 0) {
                handle = root.getChild(catalog);
                if(handle.canSwap())
                    trySuffixes = false;
            }
            if(trySuffixes) {
                for(int i = defaultPath.length - 1; i >= 0; i--) {
                    handle = root.create(catalog, defaultPath[i]);
                    if(handle.canSwap())
                        return handle;
                }

            }
        } else
        if(handle.isShared())
            throw com.valsalia.global.ErrorFactory.create("Please use \"databasename\".\"tablename\" to assign the operating table", 249856);
        return handle;
    }

    protected VirtualFile findTableHandleFor(String catalog, String schema, String table)
        throws SQLException
    {
        return findTableHandle(adjustTableHandle(resolveTable(catalog, schema)), table, getSearchPath());
    }

    /**
     * For dialects 2, 4, 6 and 16 a handle whose isShared() is false is replaced by its parent, so
     * table searches start one level up.
     */
    protected VirtualFile adjustTableHandle(VirtualFile handle)
        throws SQLException
    {
        switch(getConfig().dialect) {
        case 2:
        case 4:
        case 6:
        case 16:
            if(!handle.isShared())
                handle = handle.getParentFile();
            break;
        }
        return handle;
    }

    /**
     * List failures are swallowed and give null, which callers read as nothing to list.
     */
    protected static final String[] namesOf(VirtualFile handle) {
        String names[] = null;
        try {
            names = handle.list();
        }
        catch(SQLException sqlexception) { }
        return names;
    }

    /**
     * Walks dir recursively, adding each catalog found to catalogNames and, when handles is not
     * null, its handle at the same position. Names are joined below prefix, and a filter, when
     * set, must equal a name ignoring case. At the top level the root itself is recorded first as
     * "_CURRENT_" when it qualifies, and with a filter the walk stops there.
     */
    protected static void collectTableNamesFrom(BaseConnection connection, com.valsalia.global.ObjectArrayList handles, com.valsalia.global.ObjectArrayList catalogNames, String prefix, VirtualFile dir, String filter)
        throws SQLException
    {
        if(dir == null)
            return;
        String names[] = null;
        if(prefix == null && (filter == null || filter.equalsIgnoreCase("_CURRENT_")) && (dir.isShared() && connection.isSchemaEntry(dir) || dir.canSwap() && connection.isCatalogEntry(dir))) {
            if(handles != null)
                handles.add(dir);
            catalogNames.insert(0, "_CURRENT_");
            if(filter != null)
                return;
        }
        // Every file name below prefix is the prefix, a slash and more, so a filter no longer than
        // prefix cannot match and the walk ends; example: prefix "data" with filter "data" stops
        // here.
        if(filter != null && prefix != null && filter.length() <= prefix.length())
            return;
        // A shared dir is listed; one that cannot swap yields just its own path when a default
        // path is set; otherwise there is nothing to list.
        if(dir.isShared())
            names = namesOf(dir);
        else
        if(!dir.canSwap() && connection.getDefaultPath() != null)
            names = (new String[] {
                dir.getPath()
            });
        if(names == null)
            return;
        for(int i = 0; i < names.length; i++) {
            // Subdirectories count as catalogs when their joined name passes the filter and
            // isSchemaEntry agrees, and they are searched further either way.
            VirtualFile child = dir.getChild(names[i]);
            if(child.isShared()) {
                String dirName = ObjectName.joinNames(prefix, child.getPath());
                if((filter == null || filter.equalsIgnoreCase(dirName)) && connection.isSchemaEntry(child)) {
                    if(handles != null)
                        handles.add(child);
                    catalogNames.add(dirName);
                }
                collectTableNamesFrom(connection, handles, catalogNames, dirName, child, filter);
                continue;
            }
            // Files count only when they canSwap and isCatalogEntry accepts their extension.
            if(!child.canSwap() || !connection.isCatalogEntry(child))
                continue;
            String fileName = child.getPath();
            if(prefix != null)
                fileName = (new StringBuilder()).append(prefix).append('/').append(fileName).toString();
            // The filter gains the file's extension when it lacks it, so a catalog can be named
            // without its suffix; example: filter sales matches a file whose path is sales.zip
            // through the expected name sales.zip.
            String expectedName = filter;
            if(expectedName != null && child.getExtension() != null && !expectedName.toLowerCase().endsWith((new StringBuilder()).append(".").append(child.getExtension().toLowerCase()).toString()))
                expectedName = (new StringBuilder()).append(expectedName).append(".").append(child.getExtension()).toString();
            if(expectedName == null || expectedName.equalsIgnoreCase(fileName)) {
                if(handles != null)
                    handles.add(child);
                catalogNames.add(fileName);
            }
        }

    }

    /**
     * True only for files whose extension is in the default path.
     */
    protected boolean isCatalogEntry(VirtualFile handle)
        throws SQLException
    {
        return getDefaultPath() != null && com.valsalia.global.ArrayUtil.indexOf(getDefaultPath(), handle.getExtension()) >= 0;
    }

    /**
     * Every directory counts when there is no default path; with one, only under dialect 2.
     */
    protected boolean isSchemaEntry(VirtualFile handle)
        throws SQLException
    {
        return getDefaultPath() == null || getConfig().dialect == 2;
    }

    /**
     * The two types listed here are the ones addTables filters on.
     */
    protected com.valsalia.global.ObjectArrayList getTableTypes()
        throws SQLException
    {
        com.valsalia.global.ObjectArrayList rows = new com.valsalia.global.ObjectArrayList(2);
        rows.add(((Object) (new Object[] {
            "TABLE"
        })));
        rows.add(((Object) (new Object[] {
            "VIEW"
        })));
        return rows;
    }

    protected abstract com.valsalia.global.ObjectArrayList listTableTypes()
        throws SQLException;

    /**
     * Best-row-identifier rows built from the raw column rows of purpose 52. With none, a
     * "_rowid_" column, when one exists, is the only row. Otherwise a raw row is kept when there
     * are at most two raw rows or it names "_rowid_"; it needs getColumns to return exactly one
     * match and takes that match's columns 4 to 8. "_rowid_" rows get 0 and 2 in columns 0 and 7,
     * others 1 and 1.
     */
    protected final com.valsalia.global.ObjectArrayList getColumnInfo(String catalog, String schema, String table, int scope, boolean nullable)
        throws SQLException
    {
        com.valsalia.global.ObjectArrayList indexRows = getRawColumns(catalog, schema, table);
        com.valsalia.global.ObjectArrayList rows = new com.valsalia.global.ObjectArrayList();
        if(indexRows.size() == 0) {
            Object rowidRow[] = getRowidColumn(catalog, schema, table);
            if(rowidRow != null)
                rows.add(((Object) (rowidRow)));
        } else {
            for(int j = 0; j < indexRows.size(); j++) {
                Object indexRow[] = (Object[])indexRows.getElement(j);
                if(indexRows.size() <= 2 || "_rowid_".equals(indexRow[3])) {
                    Object row[] = new Object[8];
                    row[1] = indexRow[3];
                    if("_rowid_".equals(row[1])) {
                        row[0] = new Short((short)0);
                        row[7] = new Short((short)2);
                    } else {
                        row[0] = new Short((short)1);
                        row[7] = new Short((short)1);
                    }
                    com.valsalia.global.ObjectArrayList columns = getColumns(catalog, schema, table, (String)row[1]);
                    if(columns.size() == 1) {
                        Object column[] = (Object[])columns.getElement(0);
                        row[2] = column[4];
                        row[3] = column[5];
                        row[4] = column[6];
                        row[5] = column[7];
                        row[6] = column[8];
                        rows.add(((Object) (row)));
                    }
                }
            }

        }
        return rows;
    }

    /**
     * Returns an 8-column row for the "_rowid_" column, or null unless getColumns finds exactly
     * one.
     */
    protected Object[] getRowidColumn(String catalog, String schema, String table)
        throws SQLException
    {
        com.valsalia.global.ObjectArrayList columns = getColumns(catalog, schema, table, "_rowid_");
        if(columns.size() == 1) {
            Object column[] = (Object[])columns.getElement(0);
            return new Object[] {
                new Short((short)0), "_rowid_", column[4], column[5], column[6], column[7], column[8], new Short((short)2)
            };
        } else {
            return null;
        }
    }

    /**
     * Orders rows by the listed columns without changing them. Each key holds those values,
     * strings quote-stripped and lower-cased, followed by the row's original position, which
     * serves only to fetch the row after sorting. Example: names "B" and "a" give keys [b, 0] and
     * [a, 1], so the "a" row comes first. Zero or one row is returned as is.
     */
    protected static final com.valsalia.global.ObjectArrayList sortAndProject(com.valsalia.global.ObjectArrayList rows, int keyColumns[], String collation)
        throws SQLException
    {
        if(rows.size() <= 1)
            return rows;
        com.valsalia.global.ObjectArrayList keys = new com.valsalia.global.ObjectArrayList(rows.size());
        for(int i = 0; i < rows.size(); i++) {
            Object row[] = (Object[])rows.getElement(i);
            Object key[] = new Object[keyColumns.length + 1];
            for(int k = 0; k < keyColumns.length; k++) {
                key[k] = row[keyColumns[k]];
                if(key[k] instanceof String)
                    key[k] = ((Object) (toTableName((String)key[k]).toLowerCase()));
            }

            key[keyColumns.length] = new Integer(i);
            keys.add(((Object) (key)));
        }

        int keyIndexes[] = new int[keyColumns.length];
        for(int j = 0; j < keyIndexes.length; j++)
            keyIndexes[j] = j;

        keys.sortWithIndexes(keyIndexes, collation);
        com.valsalia.global.ObjectArrayList sorted = new com.valsalia.global.ObjectArrayList(rows.size());
        for(int l = 0; l < keys.size(); l++) {
            Object key[] = (Object[])keys.getElement(l);
            sorted.add(rows.getElement(((Number)key[keyColumns.length]).intValue()));
        }

        return sorted;
    }

    public Statement createStatement()
        throws SQLException
    {
        return createStatement(1003, 1007);
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency)
        throws SQLException
    {
        return createStatement(resultSetType, resultSetConcurrency, session.flushMode);
    }

    /**
     * The holdability default comes from session.flushMode, and the new statement is registered so
     * commit and close reach it.
     */
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
        throws SQLException
    {
        ensureOpen();
        JdbcStatement jdbcstatement = new JdbcStatement(this, resultSetType, resultSetConcurrency, resultSetHoldability);
        registerStatement(jdbcstatement);
        return jdbcstatement;
    }

    public PreparedStatement prepareStatement(String sql)
        throws SQLException
    {
        return prepareStatement(sql, 1003, 1007);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
        throws SQLException
    {
        return prepareStatement(sql, resultSetType, resultSetConcurrency, session.flushMode);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
        throws SQLException
    {
        return prepareStatementInternal(sql, resultSetType, resultSetConcurrency, resultSetHoldability, null);
    }

    /**
     * The last argument carries the generated-key request as the prepareStatement overloads pass
     * it: null, Boolean.TRUE, an int[] of column indexes or a String[] of column names.
     */
    public PreparedStatement prepareStatementInternal(String s, int i, int j, int k, Object obj)
        throws SQLException
    {
        ensureOpen();
        PreparedStatementImpl preparedstatementimpl = new PreparedStatementImpl(this, s, i, j, k, obj);
        registerStatement(preparedstatementimpl);
        return preparedstatementimpl;
    }

    /**
     * A map is created on first read and kept; after setTypeMap(null) the next read creates a new
     * empty one.
     */
    public Map getTypeMap()
        throws SQLException
    {
        if(typeMap == null)
            typeMap = new HashMap(0);
        return typeMap;
    }

    private Map typeMap = null;

    public void setTypeMap(Map map)
        throws SQLException
    {
        typeMap = map;
    }

    /**
     * Returns the configured charset; the metadata sorts pass it as their collation argument, and
     * executeNode uses it when reading a CREATE DATABASE source.
     */
    public String getDatabaseName()
    {
        return globalConfig.charset;
    }

    protected int getTimeout()
    {
        return getConfig().timeout;
    }

    /** The calendar of the connection's dates and times, as its statements and result sets read them. */
    protected java.util.Calendar getCalendar()
    {
        return getConfig().calendar;
    }

    protected void setVoidFlag(boolean flag)
    {
        globalConfig.voidFlag = flag;
    }

    /**
     * With strong references the list keeps statements alive until close; otherwise only weak
     * references are held, so a statement the caller drops can be collected and leaves a cleared
     * entry that the scans skip.
     */
    private void registerStatement(Statement statement)
    {
        if(globalConfig.strongReferences) {
            synchronized(openStatements) {
                openStatements.add(statement);
            }
        } else {
            WeakReference weakreference = new WeakReference(statement);
            synchronized(openStatements) {
                openStatements.add(weakreference);
            }
        }
    }

    protected void unregisterStatement(Statement statement)
    {
        synchronized(openStatements) {
            openStatements.remove(statement);
        }
    }

    /**
     * Keeps the context for reuse only when caching was asked for, the lock timeout is positive,
     * the context holds one statement of type 61 to 65, and its first result set has column
     * clauses; every other context is closed at once with the lock timeout.
     */
    protected void applyTimeoutToContext(StatementContext context, boolean cacheResult)
    {
        int lockTimeout = getConfig().lockTimeout;
        if(cacheResult && lockTimeout > 0 && context.statements != null && context.statements.length == 1) {
            switch(context.statements[0].commandType) {
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
                if(context.resultSets[0] != null && context.resultSets[0].info.columnClauses != null) {
                    cacheStatementContext(context, lockTimeout);
                    return;
                }
                break;
            }
        }
        context.closeAll(lockTimeout);
    }

    /**
     * Past 300 entries, cached contexts without statements are dropped and non-scrollable ones are
     * dropped and closed; if more than 150 still remain, the whole cache is flushed. The context's
     * modCount is handed to the scheduler, and getCachedResult raises it each time it reuses the
     * context.
     */
    private void cacheStatementContext(StatementContext context, int timeout) {
        if(resultCache.size() > 300) {
            synchronized(resultCache) {
                Object cached[];
                cached = resultCache.values();
                for(int k = 0; k < cached.length; k++) {
                    StatementContext entry = (StatementContext)cached[k];
                    if(entry.statements == null)
                        resultCache.remove(entry.getSqlText());
                    else
                    if(!entry.scrollable) {
                        resultCache.remove(entry.getSqlText());
                        entry.closeAll(getConfig().lockTimeout);
                    }
                }

            }
            if(resultCache.size() > 150)
                flushStatementCache();
        }
        resultCache.put(context.getSqlText(), context);
        synchronized(resultCache) {
            if(scheduler == null)
                scheduler = new ExpiryWorker();
        }
        scheduler.schedule(context, context.getModCount(), timeout, true);
    }

    /**
     * The JDBC query timeout is in seconds and is scheduled in milliseconds; example: 30 becomes
     * 30000. A timeout of 0 or less gives a token that is never scheduled.
     */
    protected QueryToken newTimeoutHandle(int queryTimeout, String sql)
        throws SQLException
    {
        QueryToken token = new QueryToken(sql);
        if(queryTimeout > 0) {
            synchronized(resultCache) {
                if(scheduler == null)
                    scheduler = new ExpiryWorker();
            }
            scheduler.schedule(token, 1, queryTimeout * 1000, true);
        }
        return token;
    }

    /**
     * The cache is emptied under its lock, and the contexts are closed after the lock is released.
     */
    private void flushStatementCache() {
        Object cached[];
        synchronized(resultCache) {
            cached = resultCache.values();
            resultCache.clear();
        }
        for(int i = 0; i < cached.length; i++)
            ((StatementContext)cached[i]).closeAll(getConfig().lockTimeout);

    }

    /**
     * Removing the context from the cache takes it out for this caller alone, so two executions do
     * not take the same cached one; a context without statements is dropped and the SQL parsed
     * again. A context returns to the cache only through applyTimeoutToContext.
     */
    protected StatementContext getCachedResult(String sql, boolean normalize)
        throws SQLException
    {
        // With normalize set, text holding a backslash is normalised before lookup, so the cache
        // key is the normalised form.
        if(normalize && sql.indexOf("\\") >= 0)
            sql = KeyEquality.normalize(ByteCodec.encode(sql.toCharArray()));
        StatementContext context = (StatementContext)resultCache.remove(sql);
        if(context != null) {
            context.incrementModCount();
            if(context.statements != null)
                return context;
        }
        return new StatementContext(this, parseSql(sql), sql);
    }

    /**
     * Runs every statement of a context under the connection lock; a transaction listener hears
     * 202 with the SQL before and 203 after. Numeric results are summed and kept with result sets
     * in results, and other results are not added. Example: updates of 3 and 0 rows sum to 3, so a
     * connection with autocommit and a non-zero isolation commits afterwards. Exceptions that are
     * not SQLExceptions are wrapped with 393216.
     */
    protected synchronized void executeStatements(com.valsalia.global.ObjectArrayList results, JdbcStatement statement, int executeKind, StatementContext context, BindParams bindParams)
        throws SQLException
    {
        try {
            if(transactionListener != null) {
                setCurrentSql(context.getSqlText());
                transactionListener.doTransaction(202, this);
            }
            int updateCount = 0;
            QueryToken token = newTimeoutHandle(statement.getQueryTimeout(), context.getSqlText());
            for(int k = 0; k < context.statements.length; k++) {
                Object result = executeWithBinding(statement, executeKind, context, context.statements[k], context.getResultSet(k, statement), bindParams, token);
                if(result instanceof Number) {
                    updateCount += ((Number)result).intValue();
                    results.add(result);
                } else
                if(result instanceof ResultSet)
                    results.add(result);
            }

            if(transactionListener != null)
                transactionListener.doTransaction(203, this);
            if(session.commitPolicy != 0 && session.autoCommit && updateCount > 0)
                commit();
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception exception) {
            throw com.valsalia.global.ErrorFactory.wrap(exception, 393216);
        }
    }

    /**
     * Single-statement form of executeStatements: only statement 0 runs, the listener is given the
     * context's first column name rather than its SQL, and a positive update count triggers the
     * autocommit commit.
     */
    protected synchronized Object executeSingle(JdbcStatement statement, int executeKind, StatementContext context, BindParams bindParams)
        throws SQLException
    {
        try {
            if(transactionListener != null) {
                setCurrentSql(context.getColumnName(0));
                transactionListener.doTransaction(202, this);
            }
            QueryToken token = newTimeoutHandle(statement.getQueryTimeout(), context.getSqlText());
            Object result = executeWithBinding(statement, executeKind, context, context.statements[0], context.getResultSet(0, statement), bindParams, token);
            if(transactionListener != null)
                transactionListener.doTransaction(203, this);
            if(session.commitPolicy != 0 && session.autoCommit && (result instanceof Number) && ((Number)result).intValue() > 0)
                commit();
            return result;
        }
        catch(SQLException e) {
            throw e;
        }
        catch(Exception exception) {
            throw com.valsalia.global.ErrorFactory.wrap(exception, 393216);
        }
    }

    /**
     * Prefetches from row 0 for a plan reading one projection: up to 100 rows under dialects 12,
     * 14 and 16 and 1000 otherwise. A composite plan always visits its first child and visits a
     * later child k only when childIndexes[k-1] is 1012.
     */
    private void prefetchRows(QueryPlan queryplan)
        throws SQLException
    {
        if(queryplan.projections != null) {
            boolean flag = queryplan.projections.length == 1;
            if(flag) {
                int i;
                switch(globalConfig.dialect) {
                case 12:
                case 14:
                case 16:
                    i = 100;
                    break;

                default:
                    i = 1000;
                    break;
                }
                // A plan with bound parameters, a start row above 0 or a TypedValue term whose
                // operator code is not 1078 is not prefetched.
                if(queryplan.storage.rowValues != null && queryplan.params == null && queryplan.startRow <= 0) {
                    for(int j = 0; j < queryplan.storage.rowValues.length; j++)
                        if((queryplan.storage.rowValues[j] instanceof TypedValue) && ((TypedValue)queryplan.storage.rowValues[j]).type != 1078) {
                            flag = false;
                            break;
                        }

                }
                if(flag)
                    QueryExecutor.prefetch(queryplan.storage, queryplan.projections, 0, i);
            }
        } else
        if(queryplan.children != null) {
            prefetchRows(queryplan.children[0]);
            for(int k = 1; k < queryplan.children.length; k++)
                if(queryplan.childIndexes[k - 1] == 1012)
                    prefetchRows(queryplan.children[k]);

        }
    }

    /**
     * Checks that the execute kind fits the command, then runs it once or once per bound parameter
     * row; the error texts show kind 62 as the executeQuery path and 64 as executeUpdate. Without
     * a parameter range the node runs once and the token is released; with one, the row count is
     * range[1] - range[0] + 1, so {0, 9} means 10 rows.
     */
    private Object executeWithBinding(JdbcStatement jdbcstatement, int i, StatementContext statementcontext, AbstractWriter statement0, SqlNode executionnode, BindParams bindparams, QueryToken querytoken)
        throws SQLException
    {
        switch(i) {
        case 62:
            if(statement0.commandType != 62 && statement0.commandType != 63 && statement0.commandType != 155 && statement0.commandType != 149)
                throw com.valsalia.global.ErrorFactory.create("Error: Please use executeUpdate, not executeQuery", 155648);
            break;

        case 64:
            if(statement0.commandType == 62 || statement0.commandType == 63)
                throw com.valsalia.global.ErrorFactory.create("Error: Please use executeQuery, not executeUpdate", 155648);
            break;
        }
        if(getConfig().limitChecks)
            switch(statement0.commandType) {
            case 62:
            case 63:
                prefetchRows((QueryPlan)executionnode);
                break;
            }
        if(bindparams.range == null) {
            if(statement0.commandType == 62 && getConfig().optimizeThreshold > 0)
                prefetchRows((QueryPlan)executionnode);
            Object obj2 = executeNode(jdbcstatement, i, statementcontext, statement0, executionnode, bindparams, querytoken);
            querytoken.release();
            return obj2;
        }
        int k = bindparams.range[1] - bindparams.range[0] + 1;
        // More than five rows of a command 61 node with one values row and no cellIndexes can take
        // the batch path, unless limitChecks is set. Constant values are converted once, and each
        // Parameter's column index and parameter index are collected; a value for which
        // Converter.isMarker is true sends the rows to the per-row loop instead.
        if(k > 5 && !getConfig().limitChecks) {
            switch(statement0.commandType) {
            case 61:
                CallNode callnode = (CallNode)executionnode;
                if(callnode.values != null && callnode.values.length == 1 && callnode.plan.cellIndexes == null) {
                    Object aobj[] = callnode.values[0];
                    Object aobj1[] = new Object[aobj.length];
                    boolean flag = true;
                    com.valsalia.global.IntArrayList intarraylist = new com.valsalia.global.IntArrayList();
                    com.valsalia.global.IntArrayList intarraylist1 = new com.valsalia.global.IntArrayList();
                    // constant rows can be inserted as one batch; parameter markers are collected by position
                    for(int l = 0; l < aobj.length; l++)
                        if(aobj[l] instanceof Parameter) {
                            intarraylist.add(callnode.columnIndexes[l]);
                            intarraylist1.add(((Parameter)aobj[l]).getIndex());
                        } else
                        if(Converter.isMarker(aobj[l])) {
                            flag = false;
                            break;
                        } else {
                            aobj1[l] = Converter.convert(aobj[l], getConfig().formatSettings, globalConfig.charset);
                        }

                    // The batch also needs the buffer's extra rows, when present, to have one
                    // entry per collected parameter.
                    if(flag && (statementcontext.buffer.extra == null || intarraylist1.getSize() == statementcontext.buffer.extra[0].length)) {
                        int ai[] = null;
                        int ai1[] = null;
                        if(intarraylist.getSize() > 0) {
                            ai = intarraylist.toArray();
                            ai1 = intarraylist1.toArray();
                        }
                        return new Integer(QueryExecutor.executeBatch(callnode, statementcontext, bindparams, k, aobj1, ai, ai1, getConfig()));
                    }
                }
                break;
            }
        }
        // Each row runs executeNode, its numeric result is kept, and the buffer moves to the next
        // row. finally trims the counts to the rows that finished and stores them in
        // bindparams.updateCounts; example: with 10 rows and a failure on the fifth, four counts
        // are kept.
        int ai2[] = new int[k];
        int j1 = 0;
        try {
            for(; j1 < k; j1++) {
                Object obj3 = executeNode(jdbcstatement, i, statementcontext, statement0, executionnode, bindparams, querytoken);
                if(obj3 instanceof Number)
                    ai2[j1] = ((Number)obj3).intValue();
                statementcontext.buffer.currentRow++;
            }

            querytoken.release();
            return new Integer(j1);
        }
        finally {
            if(j1 < k)
                ai2 = com.valsalia.global.ArrayUtil.resizeArray(ai2, 0, j1, j1);
            bindparams.updateCounts = ai2;
        }
    }

    /**
     * Dispatches one parsed statement on its command type and returns an update count, a result
     * set, null or Markers.SUCCESS.
     */
    private Object executeNode(JdbcStatement jdbcstatement, int i, StatementContext statementcontext, AbstractWriter statement0, SqlNode executionnode, BindParams bindparams, QueryToken querytoken)
        throws SQLException
    {
        switch(statement0.commandType) {
        case 3:
            return new Integer(QueryExecutor.executeCreateView((CreateViewCommand)statement0, statementcontext, jdbcstatement, getConfig()));

        case 72:
            return new Integer(QueryExecutor.executeSetVariable((CommandNode)statement0, statementcontext, getConfig().formatSettings, globalConfig.charset));

        // With limitChecks set, each call adds 1 to the dialect's shared counter and fails past
        // 498.
        case 61:
            if(getConfig().limitChecks) {
                exctionLoops[globalConfig.dialect]++;
                if(exctionLoops[globalConfig.dialect] > 498)
                    throw com.valsalia.global.ErrorFactory.createLimitError(getProtocolIndex(), getErrorCode());
            }
            return new Integer(QueryExecutor.executeCall(statementcontext.scrollable, (CallNode)executionnode, querytoken, jdbcstatement, bindparams, getConfig()));

        // Stored procedures run only through CallableStatementImpl, which receives the procedure
        // and the execute kind.
        case 149:
            if(jdbcstatement instanceof CallableStatementImpl)
                return ((CallableStatementImpl)jdbcstatement).executeProcedure((ProcedureParameter)statement0, i);
            throw com.valsalia.global.ErrorFactory.create("Stored procedure can be only used in CallableStatement", 270337);

        // Under the query kinds 62 and 63 a comment statement returns a one-row result set with a
        // single VARCHAR column named COMMENT holding the text; under any other kind it returns
        // null.
        case 155:
        {
            if(i != 62 && i != 63)
                return null;
            com.valsalia.global.ObjectArrayList objectarraylist = new com.valsalia.global.ObjectArrayList(1);
            objectarraylist.add(((Object) (new Object[] {
                statement0.text
            })));
            ColumnDescriptor systemcolumn[] = {
                new ColumnDescriptor(null, 0, "COMMENT", 12, 1, Converter.lengthOf(statement0.text, getConfig().formatSettings), 0, 0, globalConfig.charset)
            };
            MemoryResultSet memoryresultset = new MemoryResultSet(systemcolumn, objectarraylist, globalConfig.charset);
            memoryresultset.setStatement(jdbcstatement);
            return memoryresultset;
        }

        case 64:
            if(getConfig().limitChecks) {
                exctionLoops[globalConfig.dialect]++;
                if(exctionLoops[globalConfig.dialect] > 499)
                    throw com.valsalia.global.ErrorFactory.createLimitError(getProtocolIndex(), getErrorCode());
            }
            return new Integer(QueryExecutor.executeUpdateRows(statementcontext.scrollable, (ArrayNode)executionnode, querytoken, jdbcstatement, getConfig()));

        case 65:
            return new Integer(QueryExecutor.executeWrapper(statementcontext.scrollable, (WrapperNode)executionnode, querytoken, jdbcstatement, getConfig()));

        // With limitChecks set, the counter grows by 1 with strong references or 10 without and
        // fails past 490, and max rows becomes 100 for dialects 12, 14 and 16, else 1000.
        case 62:
        case 63:
        {
            if(getConfig().limitChecks) {
                if(globalConfig.strongReferences)
                    exctionLoops[globalConfig.dialect]++;
                else
                    exctionLoops[globalConfig.dialect] += 10;
                if(exctionLoops[globalConfig.dialect] > 490)
                    throw com.valsalia.global.ErrorFactory.createLimitError(getProtocolIndex(), getErrorCode());
                switch(globalConfig.dialect) {
                case 12:
                case 14:
                case 16:
                    jdbcstatement.maxRows = 100L;
                    break;

                default:
                    jdbcstatement.maxRows = 1000L;
                    break;
                }
            }
            QueryPlan queryplan = (QueryPlan)executionnode;
            VirtualFile virtualfile = null;
            boolean flag = true;
            // A non-null sqlText names the SELECT INTO OUTFILE target, which a read-only
            // connection may not write. The file goes in the root, or in the parent of a root that
            // canSwap.
            if(queryplan.sqlText != null) {
                if(isReadOnly())
                    throw com.valsalia.global.ErrorFactory.create("Error: SELECT INTO OUTFILE sql can't be used for readonly connection", 147456);
                VirtualFile virtualfile1 = getConfig().rootDir;
                if(virtualfile1.canSwap())
                    virtualfile1 = virtualfile1.getParentFile();
                // an outfile ending in ".xml" is written as XML, anything else as CSV
                if(queryplan.sqlText.length() > 4 && queryplan.sqlText.charAt(queryplan.sqlText.length() - 4) == '.' && (queryplan.sqlText.charAt(queryplan.sqlText.length() - 3) == 'x' || queryplan.sqlText.charAt(queryplan.sqlText.length() - 3) == 'X') && (queryplan.sqlText.charAt(queryplan.sqlText.length() - 2) == 'm' || queryplan.sqlText.charAt(queryplan.sqlText.length() - 2) == 'M') && (queryplan.sqlText.charAt(queryplan.sqlText.length() - 1) == 'l' || queryplan.sqlText.charAt(queryplan.sqlText.length() - 1) == 'L')) {
                    virtualfile = virtualfile1.getChild(queryplan.sqlText);
                    flag = false;
                } else {
                    // Other names take the csvfileExtension property as suffix, or csv when it is
                    // missing or a lone dot; .xml names are written with exportResultChecked, the
                    // rest with exportResult.
                    String s = globalConfig.properties.getProperty("csvfileExtension");
                    if(s == null || s.equalsIgnoreCase("."))
                        s = "csv";
                    virtualfile = virtualfile1.create(queryplan.sqlText, s);
                }
                // The target must lie under the base directory, and an existing entry of that name
                // that cannot swap is refused.
                if(!virtualfile1.isParentOf(virtualfile))
                    throw com.valsalia.global.ErrorFactory.create((new StringBuilder()).append("Failed to select into outfile ").append(queryplan.sqlText).append(" since it is an invalid file name.").toString(), 245760);
                if(virtualfile.isNotCompressed() && !virtualfile.canSwap())
                    throw com.valsalia.global.ErrorFactory.create((new StringBuilder()).append("Failed to select into outfile ").append(virtualfile).append(" because there is a directory with the same name.").toString(), 245760);
            }
            // When optimizeThreshold is positive and maxRows exceeds 4096, maxRows becomes the
            // current time modulo 4096 divided by 12, a value from 0 to 341.
            if(jdbcstatement.maxRows > 4096L && getConfig().optimizeThreshold > 0)
                jdbcstatement.maxRows = (int)(com.valsalia.global.Clock.currentTime() % 4096L / 12L);
            com.valsalia.sql.common.AbstractResultSet abstractresultset = QueryExecutor.executeSelect(statementcontext.scrollable, queryplan, querytoken, jdbcstatement, jdbcstatement.getMaxRows(), jdbcstatement.getFetchSize(), false, false, getConfig());
            if(virtualfile != null)
                if(flag)
                    QueryExecutor.exportResult(abstractresultset, virtualfile, getClientProperties(), getConfig());
                else
                    QueryExecutor.exportResultChecked(abstractresultset, virtualfile, getClientProperties(), getConfig());
            return abstractresultset;
        }

        // Transaction commands reuse the connection's own methods, so the same autocommit and name
        // checks apply.
        case 144:
            commit();
            return Markers.SUCCESS;

        case 145:
            rollbackTo(((RollbackToSavepointCommand)statement0).savepointName);
            return Markers.SUCCESS;

        case 147:
            if(statement0 instanceof NamedSavepointCommand)
                newNamedSavepoint(((NamedSavepointCommand)statement0).savepointName);
            else
                releaseNamedSavepoint(((SavepointCommand)statement0).name);
            return Markers.SUCCESS;

        case 154:
            return new Integer(QueryExecutor.executeDeclare((DeclareVariableCommand)statement0, statementcontext, getConfig().formatSettings, globalConfig.charset));

        case 9:
            return new Integer(SequenceFiles.alterSequence(this, ((AlterSequenceCommand)statement0).tableRef, ((AlterSequenceCommand)statement0).cacheRef));

        case 6:
            return new Integer(SequenceFiles.createSequence(this, ((DropSequenceStatement)statement0).ifExists != null, ((DropSequenceStatement)statement0).sequenceName, ((DropSequenceStatement)statement0).options));

        // Index, view, table and database changes first flush the statement cache and commit, so
        // cached contexts are closed and pending work committed before the files change.
        case 5:
            flushStatementCache();
            commit();
            return new Integer(createIndex(((CreateIndexStatement)statement0).option != null, ((CreateIndexStatement)statement0).table, ((CreateIndexStatement)statement0).indexFile, ((CreateIndexStatement)statement0).unique != null, ((CreateIndexStatement)statement0).indexColumns));

        case 7:
            return new Integer(createCatalog(((CreateSchemaCommand)statement0).ifNotExists != null, ((CreateSchemaCommand)statement0).catalogName));

        case 21:
            return new Integer(SequenceFiles.dropSequence(this, ((DropSequenceCommand)statement0).ifExists != null, ((DropSequenceCommand)statement0).sequenceName));

        case 20:
            flushStatementCache();
            commit();
            return new Integer(dropView((DropViewCommand)statement0));

        case 22:
            flushStatementCache();
            commit();
            return new Integer(dropTable(((DropTableCommand)statement0).ifExists != null, ((DropTableCommand)statement0).table));

        case 15:
            flushStatementCache();
            commit();
            return new Integer(packTable(((DropSchemaCommand)statement0).ifExists != null, ((DropSchemaCommand)statement0).schemaName));

        case 17:
            flushStatementCache();
            commit();
            return new Integer(truncateTable(((VacuumCommand)statement0).ifExists != null, ((VacuumCommand)statement0).tableName));

        case 18:
            flushStatementCache();
            commit();
            return new Integer(truncateTable(((TruncateTableCommand)statement0).ifExists != null, ((TruncateTableCommand)statement0).tableName));

        case 19:
            flushStatementCache();
            commit();
            return new Integer(dropIndex(((DropIndexCommand)statement0).unique != null, ((DropIndexCommand)statement0).database, ((DropIndexCommand)statement0).indexFileName, ((DropIndexCommand)statement0).indexes));

        case 113:
            flushStatementCache();
            commit();
            return new Integer(dropDatabase(((DropDatabaseStatement)statement0).ifExists, ((DropDatabaseStatement)statement0).databaseName));

        case 2:
            return new Integer(QueryExecutor.executeCreateTable((CreateTableDescriptor)statement0, statementcontext, querytoken, jdbcstatement, getConfig()));

        // The source parameter is bound to the statement buffer and used only when its value is an
        // InputStream; createDatabase refuses a null stream.
        case 8:
        {
            CreateDatabaseCommand createdatabasecommand = (CreateDatabaseCommand)statement0;
            InputStream inputstream = null;
            if(createdatabasecommand.source != null) {
                Parameter parameter = createdatabasecommand.source;
                parameter.bind(statementcontext.buffer);
                Object obj = parameter.getValue(getConfig().formatSettings, getDatabaseName());
                if(obj instanceof InputStream)
                    inputstream = (InputStream)obj;
            }
            return new Integer(createDatabase(createdatabasecommand.ignoreIfExists != null, createdatabasecommand.databaseName, inputstream));
        }

        case 10:
            flushStatementCache();
            commit();
            return new Integer(dropDatabase(((DropDatabaseCommand)statement0).ifExists, ((DropDatabaseCommand)statement0).databaseName));

        case 14:
            flushStatementCache();
            commit();
            return new Integer(packDatabase(((PackDatabaseCommand)statement0).ifExists != null, ((PackDatabaseCommand)statement0).databaseName));

        case 16:
            flushStatementCache();
            commit();
            return new Integer(truncateDatabase(((TruncateDatabase)statement0).ifExists != null, ((TruncateDatabase)statement0).databaseName));

        case 12:
            return new Integer(QueryExecutor.executeFlush(((LockTableCommand)statement0).table, true, this));

        case 13:
            return new Integer(QueryExecutor.executeFlush(((UnlockTableStatement)statement0).table, false, this));

        // SET TRANSACTION applies its options directly, while the autocommit form first turns
        // autocommit off. An isolation equal to -80298029 is left alone, and read-only is applied
        // only when given.
        case 134:
        case 135:
        {
            TxOptions txoptions;
            if(statement0 instanceof SetTransactionCommand)
                txoptions = ((SetTransactionCommand)statement0).options;
            else {
                setAutoCommit(false);
                txoptions = ((SetAutoCommitCommand)statement0).options;
            }
            if(txoptions != null) {
                if(txoptions.isolation != -80298029)
                    setTransactionIsolation(txoptions.isolation);
                if(txoptions.readOnly != null)
                    setReadOnly(txoptions.readOnly.booleanValue());
            }
            return Markers.SUCCESS;
        }
        }
        // Command types without a case end here.
        throw com.valsalia.global.ErrorFactory.create((new StringBuilder()).append("Inner error: an unsupported sql type: ").append(statement0.commandType).append(" for ").append(statementcontext.getSqlText()).toString(), 40960);
    }

    /**
     * Format-specific DDL hooks; executeNode passes the parsed flags and names and returns their
     * result as the update count.
     */
    protected abstract int truncateTable(boolean flag, ObjectName tableName)
        throws SQLException;

    protected abstract int createFromStream(boolean flag, ObjectName tableName, InputStream in)
        throws SQLException;

    protected abstract int dropTable(boolean flag, ObjectName tableName)
        throws SQLException;

    protected abstract int packTable(boolean flag, ObjectName tableName)
        throws SQLException;

    protected abstract int alterTable(ObjectName tableName, HashTable alteration)
        throws SQLException;

    protected abstract int createIndex(boolean flag, ObjectName tableName, String s, boolean flag1, ColumnDefinition acolumndef[])
        throws SQLException;

    protected abstract int dropIndex(boolean flag, ObjectName tableName, String s, com.valsalia.global.ObjectArrayList objectarraylist)
        throws SQLException;

    protected abstract int deleteRows(ObjectName tableName, com.valsalia.global.ObjectArrayList objectarraylist)
        throws SQLException;

    protected abstract int describeTables(boolean flag, ObjectName tableName, com.valsalia.global.ObjectArrayList objectarraylist, com.valsalia.global.ObjectArrayList aobjectarraylist[])
        throws SQLException;

    /**
     * Loads and caches the view definitions of a catalog. A new entry's view file is the catalog's
     * base name with suffix "vws" when the catalog canSwap, and "hdbview" with suffix "vws"
     * otherwise. On every call a missing file empties the stored definitions, leaving temporary
     * views, and a swappable file modified since the last load is re-read, each CREATE VIEW
     * indexed by its qualified name.
     */
    protected synchronized ViewCatalog getViewCatalog(String catalog)
        throws SQLException
    {
        String key = catalog != null ? catalog : "";
        ViewCatalog viewCatalog = (ViewCatalog)viewCache.get(key);
        if(viewCatalog == null) {
            viewCatalog = new ViewCatalog();
            viewCache.put(key, viewCatalog);
            VirtualFile dir = resolveTable(catalog, getConnectionId());
            if(dir.canSwap())
                viewCatalog.viewFile = dir.createChild(dir.getBaseName(), "vws");
            else
                viewCatalog.viewFile = dir.create("hdbview", "vws");
        }
        if(!viewCatalog.viewFile.isNotCompressed()) {
            viewCatalog.viewSqls.clear();
            viewCatalog.viewIndexes.clear();
        } else
        if(viewCatalog.viewFile.canSwap() && viewCatalog.lastModified < viewCatalog.viewFile.lastModified()) {
            // reload the view definitions after the view file changed
            viewCatalog.lastModified = viewCatalog.viewFile.lastModified();
            viewCatalog.viewSqls.clear();
            viewCatalog.viewIndexes.clear();
            // readFileText ends each decoded chunk with CR and LF, and the whole text is parsed in
            // one call.
            String text = readFileText(viewCatalog.viewFile);
            if(text.length() > 0) {
                ParseResult parsed = parseSql(text);
                for(int i = 0; i < parsed.statements.size(); i++) {
                    AbstractWriter statement = (AbstractWriter)parsed.statements.getElement(i);
                    if(statement instanceof CreateViewCommand) {
                        CreateViewCommand view = (CreateViewCommand)statement;
                        String name = buildQualifiedName(this, view.viewName);
                        viewCatalog.viewIndexes.put(name, viewCatalog.viewSqls.size());
                        viewCatalog.viewSqls.add(view.sql);
                    }
                }
            }
        }
        return viewCatalog;
    }

    /**
     * Scans stored and temporary view definitions. Purpose 71 adds ten-column VIEW rows, and only
     * for parse type 0. Purpose 61 adds eight-column procedure rows. Purpose 63 returns the first
     * matching definition as a ProcedureColumns. Purpose 62 adds that procedure's columns.
     * Definitions that fail to parse are skipped without a warning.
     */
    protected final void collectCatalogEntries(int purpose, com.valsalia.global.ObjectArrayList rows, String catalog, String schema, String namePattern, String columnNamePattern)
        throws SQLException
    {
        // Stored definitions come first, then temporary ones, and both are matched the same way.
        ViewCatalog viewcatalog = getViewCatalog(catalog);
        if(viewcatalog != null) {
            com.valsalia.global.ObjectArrayList sqls = new com.valsalia.global.ObjectArrayList(viewcatalog.viewSqls.size() + viewcatalog.temporaryViews.size());
            sqls.appendAll(viewcatalog.viewSqls);
            sqls.addArrayFrom(viewcatalog.temporaryViews.values(), 0);
            for(int j = 0; j < sqls.size(); j++) {
                String sql = (String)sqls.getElement(j);
                try {
                    ParseResult parsed = parseSql(sql);
                    if(purpose == 71 && parsed.type == 0) {
                        for(int k = 0; k < parsed.statements.size(); k++) {
                            AbstractWriter statement = (AbstractWriter)parsed.statements.getElement(k);
                            if(statement instanceof CreateViewCommand) {
                                String viewName = ((CreateViewCommand)statement).viewName.asText();
                                if(matchesPattern(viewName, namePattern)) {
                                    Object row[] = new Object[10];
                                    row[0] = catalog;
                                    row[1] = schema;
                                    row[2] = viewName;
                                    row[3] = "VIEW";
                                    row[4] = viewName;
                                    row[5] = null;
                                    row[6] = null;
                                    row[7] = null;
                                    row[8] = null;
                                    row[9] = null;
                                    rows.add(((Object) (row)));
                                }
                            }
                        }
                        continue;
                    }
                    if(purpose == 61) {
                        for(int k = 0; k < parsed.statements.size(); k++) {
                            AbstractWriter statement = (AbstractWriter)parsed.statements.getElement(k);
                            if(statement instanceof CreateViewCommand) {
                                CreateViewCommand view = (CreateViewCommand)statement;
                                String viewName = view.viewName.asText();
                                if(matchesPattern(viewName, namePattern)) {
                                    Object row[] = new Object[8];
                                    row[0] = catalog;
                                    row[1] = schema;
                                    row[2] = viewName;
                                    row[3] = new Short((short)parsed.type);
                                    row[4] = new Short((short)0);
                                    row[5] = new Short((short)1);
                                    row[6] = view.sql;
                                    row[7] = new Short((short)2);
                                    rows.add(((Object) (row)));
                                }
                            }
                        }
                        continue;
                    }
                    if(purpose != 63 && purpose != 62)
                        continue;
                    for(int k = 0; k < parsed.statements.size(); k++) {
                        AbstractWriter statement = (AbstractWriter)parsed.statements.getElement(k);
                        if(statement instanceof CreateViewCommand) {
                            CreateViewCommand view = (CreateViewCommand)statement;
                            if(matchesPattern(view.viewName.asText(), namePattern)) {
                                String viewName = view.viewName.asText();
                                // The body handed to ProcedureColumns starts at the first SELECT,
                                // in any case, after the view name; example: "CREATE VIEW v AS
                                // select * from t" gives "select * from t".
                                String afterName = sql.substring(view.sql.indexOf(viewName) + viewName.length());
                                String body = afterName.substring(afterName.toUpperCase().indexOf("SELECT"));
                                ProcedureColumns procedure = new ProcedureColumns(body, parsed.type, true);
                                if(purpose == 63) {
                                    rows.add(procedure);
                                    return;
                                }
                                procedure.describeColumns(this, rows, catalog, null, viewName, columnNamePattern);
                            }
                        }
                    }
                }
                catch(SQLException sqlexception) { }
            }
        }
    }

    /**
     * Adds the columns of every stored or temporary view whose parse type is 0 and whose name
     * matches: each view is opened through CachedTable.openTable, described by addColumnInfo and
     * released in finally. Definitions that fail to parse or open are skipped.
     */
    protected void collectColumnsInfo(int purpose, com.valsalia.global.ObjectArrayList rows, String catalog, String schema, String tableNamePattern, String columnNamePattern)
        throws SQLException
    {
        ViewCatalog viewcatalog = getViewCatalog(catalog);
        if(viewcatalog != null) {
            com.valsalia.global.ObjectArrayList sqls = new com.valsalia.global.ObjectArrayList(viewcatalog.viewSqls.size() + viewcatalog.temporaryViews.size());
            sqls.appendAll(viewcatalog.viewSqls);
            sqls.addArrayFrom(viewcatalog.temporaryViews.values(), 0);
            for(int j = 0; j < sqls.size(); j++) {
                String sql = (String)sqls.getElement(j);
                try {
                    ParseResult parsed = parseSql(sql);
                    if(parsed.type == 0) {
                        for(int k = 0; k < parsed.statements.size(); k++) {
                            AbstractWriter statement = (AbstractWriter)parsed.statements.getElement(k);
                            if(statement instanceof CreateViewCommand) {
                                CreateViewCommand view = (CreateViewCommand)statement;
                                if(matchesPattern(view.viewName.asText(), tableNamePattern)) {
                                    QueryResultCursor viewtable = CachedTable.openTable(this, view.viewName, view.sql);
                                    try {
                                        AbstractRowSet2.addColumnInfo(purpose, rows, viewtable, catalog, schema, columnNamePattern);
                                    }
                                    finally {
                                        viewtable.releaseResources(getConfig().lockTimeout);
                                    }
                                }
                            }
                        }
                    }
                }
                catch(SQLException sqlexception) { }
            }
        }
    }

    /**
     * A negative index from viewIndexes means no stored view has that name. Temporary views live
     * only in temporaryViews. A new stored view is appended to the list and to the end of the view
     * file, followed by CR and LF. Replacing a stored view, allowed only with OR REPLACE, rewrites
     * the whole file. Returns 1.
     */
    protected int createView(CreateViewCommand command)
        throws SQLException
    {
        ViewCatalog viewCatalog = getViewCatalog(getCatalog());
        String name = buildQualifiedName(this, command.viewName);
        int index = viewCatalog.viewIndexes.get(name);
        if(index < 0) {
            if(command.temporary) {
                if((String)viewCatalog.temporaryViews.get(name) != null && !command.orReplace)
                    throw com.valsalia.global.ErrorFactory.create((new StringBuilder()).append("Failed to create view ").append(name).append(" because there is a defined view.").toString(), 245760);
                viewCatalog.temporaryViews.put(name, command.sql);
            } else {
                if((String)viewCatalog.temporaryViews.get(name) != null && !command.orReplace)
                    throw com.valsalia.global.ErrorFactory.create((new StringBuilder()).append("Failed to create view ").append(name).append(" because there is a defined view.").toString(), 245760);
                viewCatalog.viewIndexes.put(name, viewCatalog.viewSqls.size());
                viewCatalog.viewSqls.add(command.sql);
                SerialBuffer buffer = new SerialBuffer(100);
                buffer.write(ByteEncoder.encode(command.sql, globalConfig.charset));
                buffer.writeRawByte((byte)13);
                buffer.writeRawByte((byte)10);
                com.valsalia.concurrent.FileAccess file = FileOpener.open(viewCatalog.viewFile, 3, getTimeout(), getConfig());
                try {
                    file.write(file.length(), buffer.getBuffer(), 0, buffer.size());
                }
                finally {
                    file.close();
                }
            }
        } else {
            if(!command.orReplace)
                throw com.valsalia.global.ErrorFactory.create((new StringBuilder()).append("Failed to create view ").append(name).append(" because there is a defined view.").toString(), 245760);
            if(command.temporary) {
                viewCatalog.temporaryViews.put(name, command.sql);
            } else {
                viewCatalog.viewSqls.replace(index, command.sql);
                SerialBuffer buffer = new SerialBuffer(100);
                for(int j = 0; j < viewCatalog.viewSqls.size(); j++) {
                    String sql = (String)viewCatalog.viewSqls.getElement(j);
                    if(sql != null) {
                        buffer.write(ByteEncoder.encode(sql, globalConfig.charset));
                        buffer.writeRawByte((byte)13);
                        buffer.writeRawByte((byte)10);
                    }
                }
                // setLength cuts the file to the new size before writing from offset 0, so no text
                // from a longer old version remains.
                com.valsalia.concurrent.FileAccess file = FileOpener.open(viewCatalog.viewFile, 3, getTimeout(), getConfig());
                try {
                    file.setLength(buffer.size());
                    file.write(0L, buffer.getBuffer(), 0, buffer.size());
                }
                finally {
                    file.close();
                }
            }
        }
        return 1;
    }

    /**
     * The dropped slot is set to null rather than removed, so the positions viewIndexes holds for
     * other views stay valid; the file is rewritten from the non-null slots and deleted when none
     * remain. Temporary views are only removed from memory. A missing view returns 0 with IF
     * EXISTS and fails otherwise.
     */
    protected int dropView(DropViewCommand command)
        throws SQLException
    {
        ViewCatalog viewCatalog = getViewCatalog(getCatalog());
        String name = buildQualifiedName(this, command.viewName);
        int index = viewCatalog.viewIndexes.remove(name);
        if(index < 0) {
            if((String)viewCatalog.temporaryViews.remove(name) == null) {
                if(command.ifExists != null)
                    return 0;
                throw com.valsalia.global.ErrorFactory.create((new StringBuilder()).append("Failed to drop view ").append(name).append(" because it doesn't exist.").toString(), 212992);
            }
        } else {
            viewCatalog.viewSqls.replace(index, null);
            SerialBuffer buffer = new SerialBuffer(100);
            for(int j = 0; j < viewCatalog.viewSqls.size(); j++) {
                String sql = (String)viewCatalog.viewSqls.getElement(j);
                if(sql != null) {
                    buffer.write(ByteEncoder.encode(sql, globalConfig.charset));
                    buffer.writeRawByte((byte)13);
                    buffer.writeRawByte((byte)10);
                }
            }
            if(buffer.size() == 0) {
                viewCatalog.viewFile.delete();
            } else {
                com.valsalia.concurrent.FileAccess file = FileOpener.open(viewCatalog.viewFile, 3, getTimeout(), getConfig());
                try {
                    file.setLength(buffer.size());
                    file.write(0L, buffer.getBuffer(), 0, buffer.size());
                }
                finally {
                    file.close();
                }
            }
        }
        return 1;
    }

    /**
     * A stored view wins over a temporary one of the same name; null when neither exists.
     */
    protected String getViewSql(ObjectName viewName)
        throws SQLException
    {
        ViewCatalog viewCatalog = getViewCatalog(getCatalog());
        String name = buildQualifiedName(this, viewName);
        int index = viewCatalog.viewIndexes.get(name);
        if(index < 0)
            return (String)viewCatalog.temporaryViews.get(name);
        return (String)viewCatalog.viewSqls.getElement(index);
    }

    /**
     * Views double as stored procedures: purpose 63 yields the first matching definition, and none
     * raises 212992.
     */
    protected ProcedureColumns getStoredProcedure(String catalog, String schema, String procedureName)
        throws SQLException
    {
        com.valsalia.global.ObjectArrayList entries = new com.valsalia.global.ObjectArrayList();
        collectCatalogEntries(63, entries, catalog, schema, procedureName, null);
        if(entries.size() > 0)
            return (ProcedureColumns)entries.getElement(0);
        throw com.valsalia.global.ErrorFactory.create((new StringBuilder()).append("Stored procedure ").append(procedureName).append(" doesn't exist.").toString(), 212992);
    }

    protected com.valsalia.global.ObjectArrayList getProcedures(String catalog, String schemaPattern, String procedureNamePattern)
        throws SQLException
    {
        String unquotedSchemaPattern = toSchemaName(schemaPattern);
        String schema = "dbo";
        com.valsalia.global.ObjectArrayList rows = new com.valsalia.global.ObjectArrayList();
        if(matchesPattern(schema, unquotedSchemaPattern))
            addProcedures(rows, toCatalogName(catalog), schema, toTableName(procedureNamePattern));
        return sortAndProject(rows, new int[] {
            1, 2
        }, getDatabaseName());
    }

    protected void addProcedures(com.valsalia.global.ObjectArrayList rows, String catalog, String schema, String procedureNamePattern)
        throws SQLException
    {
        collectCatalogEntries(61, rows, catalog, schema, procedureNamePattern, null);
    }

    protected com.valsalia.global.ObjectArrayList getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern)
        throws SQLException
    {
        String unquotedSchemaPattern = toSchemaName(schemaPattern);
        String schema = "dbo";
        com.valsalia.global.ObjectArrayList rows = new com.valsalia.global.ObjectArrayList();
        if(matchesPattern(schema, unquotedSchemaPattern))
            addProcedureColumns(rows, toCatalogName(catalog), schema, toTableName(procedureNamePattern), toTableName(columnNamePattern));
        return sortAndProject(rows, new int[] {
            1, 2
        }, getDatabaseName());
    }

    protected void addProcedureColumns(com.valsalia.global.ObjectArrayList rows, String catalog, String schema, String procedureNamePattern, String columnNamePattern)
        throws SQLException
    {
        collectCatalogEntries(62, rows, catalog, schema, procedureNamePattern, columnNamePattern);
    }

    // Strips any number of matching surrounding single or double quotes.
    protected static final String toTableName(String name)
    {
        // Example: 'emp' and "'emp'" both become emp. Only text longer than two characters is
        // unwrapped, so '' stays as it is.
        for(; name != null && name.length() > 2 && (name.charAt(0) == '\'' && name.charAt(name.length() - 1) == '\'' || name.charAt(0) == '"' && name.charAt(name.length() - 1) == '"'); name = name.substring(1, name.length() - 1)) { }
        return name;
    }

    /**
     * After unwrapping, whatever ObjectName.isDefaultSchema accepts, or a lone double quote,
     * becomes "dbo".
     */
    protected static final String toSchemaName(String name)
    {
        for(; name != null && name.length() > 2 && (name.charAt(0) == '\'' && name.charAt(name.length() - 1) == '\'' || name.charAt(0) == '"' && name.charAt(name.length() - 1) == '"'); name = name.substring(1, name.length() - 1)) { }
        if(!ObjectName.isDefaultSchema(name) && !"\"".equals(name))
            return name;
        return "dbo";
    }

    /**
     * After the same unwrapping, whatever ObjectName.isCurrentCatalog accepts, or a lone double
     * quote, becomes "_CURRENT_".
     */
    protected static final String toCatalogName(String name)
    {
        for(; name != null && name.length() > 2 && (name.charAt(0) == '\'' && name.charAt(name.length() - 1) == '\'' || name.charAt(0) == '"' && name.charAt(name.length() - 1) == '"'); name = name.substring(1, name.length() - 1)) { }
        if(!ObjectName.isCurrentCatalog(name) && !"\"".equals(name))
            return name;
        return "_CURRENT_";
    }

    /**
     * The suffix check runs on the name as given, before quotes are stripped. The resolved file
     * must lie under the root; a missing one gives 0 with IF EXISTS and an error otherwise, and
     * only a file whose isShared() is true is deleted.
     */
    protected int dropDatabase(boolean ifExists, String name)
        throws SQLException
    {
        if(!VirtualFile.isKnownSuffix(name))
            throw com.valsalia.global.ErrorFactory.create((new StringBuilder()).append("Refuse to drop database ").append(name).append(" since it has not compressed file suffix.").toString(), 249856);
        name = toTableName(name);
        if(name == null || name.length() <= 0)
            throw com.valsalia.global.ErrorFactory.create((new StringBuilder()).append("Failed to drop database ").append(name).append(" since it is an invalid database name.").toString(), 249856);
        VirtualFile file = getConfig().rootDir.getChild(name);
        if(!getConfig().rootDir.isParentOf(file))
            throw com.valsalia.global.ErrorFactory.create((new StringBuilder()).append("Failed to drop database ").append(name).append(" since it is an invalid database name.").toString(), 249856);
        if(!file.isNotCompressed()) {
            if(ifExists)
                return 0;
            else
                throw com.valsalia.global.ErrorFactory.create((new StringBuilder()).append("Failed to drop database ").append(file).append(" because it doesn't exist.").toString(), 249856);
        }
        if(file.isShared()) {
            file.delete();
            return 1;
        } else {
            throw com.valsalia.global.ErrorFactory.create((new StringBuilder()).append("Failed to drop database ").append(file).append(" because it is a directory, not a file.").toString(), 249856);
        }
    }

    protected int truncateDatabase(boolean ifExists, String name)
        throws SQLException
    {
        return 0;
    }

    protected int packDatabase(boolean ifExists, String name)
        throws SQLException
    {
        return 0;
    }

    /**
     * Copies the stream into a new database file under the root with open mode 1, after the same
     * suffix, quote and root checks as dropDatabase; an existing file gives 0 with IF NOT EXISTS.
     * Any exception during the copy, including the parent check's own SQLException, is replaced by
     * one generic failure with 249856.
     */
    protected int createDatabase(boolean ifNotExists, String name, InputStream in)
        throws SQLException
    {
        if(!VirtualFile.isKnownSuffix(name))
            throw com.valsalia.global.ErrorFactory.create((new StringBuilder()).append("Refuse to create database ").append(name).append(" since it has not compressed file suffix.").toString(), 249856);
        name = toTableName(name);
        if(name == null || name.length() <= 0)
            throw com.valsalia.global.ErrorFactory.create((new StringBuilder()).append("Failed to create database ").append(name).append(" since it is an invalid database name.").toString(), 249856);
        VirtualFile file = getConfig().rootDir.getChild(name);
        if(!getConfig().rootDir.isParentOf(file))
            throw com.valsalia.global.ErrorFactory.create((new StringBuilder()).append("Failed to create database ").append(name).append(" since it is an invalid database name.").toString(), 249856);
        if(file.isNotCompressed()) {
            if(ifNotExists)
                return 0;
            else
                throw com.valsalia.global.ErrorFactory.create((new StringBuilder()).append("Failed to create database ").append(name).append(" since it exists.").toString(), 249856);
        }
        if(in == null)
            throw com.valsalia.global.ErrorFactory.create((new StringBuilder()).append("Can not create database ").append(name).append(" for null inputstream.").toString(), 393216);
        try {
            VirtualFile parent = file.getParentFile();
            if(!parent.isNotCompressed() && !parent.isArchive())
                throw com.valsalia.global.ErrorFactory.create((new StringBuilder()).append("Failed to create directory ").append(parent).toString(), 393216);
            com.valsalia.concurrent.FileAccess access = FileOpener.open(file, 1, getTimeout(), getConfig());
            try {
                access.writeFrom(0L, in);
            }
            finally {
                access.close();
                access = null;
            }
            return 1;
        }
        catch(Exception exception) {
            throw com.valsalia.global.ErrorFactory.create((new StringBuilder()).append("Failed to create database ").append(name).append(".").toString(), 249856);
        }
    }

    /**
     * Returns 0 for an existing catalog with IF NOT EXISTS and 1 when the new handle's isArchive()
     * is true; otherwise it fails.
     */
    protected int createCatalog(boolean ifNotExists, String name)
        throws SQLException
    {
        name = toTableName(name);
        if(name == null || name.length() <= 0 || name.equalsIgnoreCase("_CURRENT_"))
            throw com.valsalia.global.ErrorFactory.create((new StringBuilder()).append("Failed to create catalog ").append(name).append(" since it is an invalid catalog name.").toString(), 249856);
        VirtualFile dir = getConfig().rootDir.getChild(name);
        if(!getConfig().rootDir.isParentOf(dir))
            throw com.valsalia.global.ErrorFactory.create((new StringBuilder()).append("Failed to create catalog ").append(name).append(" since it is an invalid catalog name.").toString(), 249856);
        if(dir.isNotCompressed()) {
            if(ifNotExists)
                return 0;
            else
                throw com.valsalia.global.ErrorFactory.create((new StringBuilder()).append("Failed to create catalog ").append(name).append(" since it exists.").toString(), 249856);
        }
        if(dir.isArchive())
            return 1;
        else
            throw com.valsalia.global.ErrorFactory.create((new StringBuilder()).append("Failed to create catalog ").append(name).append(".").toString(), 249856);
    }

    /**
     * Decodes each chunk read by readInto with the configured charset and ends every non-empty
     * chunk with CR and LF. An empty file gives "" without being opened.
     */
    protected String readFileText(VirtualFile file)
        throws SQLException
    {
        int length = (int)file.length();
        if(length > 0) {
            com.valsalia.concurrent.FileAccess access = FileOpener.open(file, 6, getTimeout(), getConfig());
            try {
            StringBuffer text = new StringBuffer(length);
            int position = 0;
            SerialBuffer buffer = new SerialBuffer(100);
            byte chunk[] = new byte[512];
            int count;
            while((count = access.readInto(position, buffer, chunk)) > 0) {
                position += count;
                String piece = buffer.decode(getConfig().charset);
                buffer.reset();
                if(piece != null && piece.length() != 0) {
                    text.append(piece);
                    text.append('\r');
                    text.append('\n');
                }
            }
            return text.toString();
            }
            finally {
                access.close();
                access = null;
            }
        } else {
            return "";
        }
    }

    /**
     * With tryDirect and a name holding a dot after its first character, the child at the full
     * qualified name is used when isReadOnly() is true; otherwise the suffix search of
     * findTableHandle runs.
     */
    protected static final VirtualFile resolveHandle(BaseConnection connection, VirtualFile dir, ObjectName tableName, String suffixes[], boolean tryDirect)
        throws SQLException
    {
        String name = buildQualifiedName(connection, tableName);
        if(tryDirect && tableName.asText().indexOf('.') > 0) {
            VirtualFile child = dir.getChild(name);
            if(child.isReadOnly())
                return child;
        }
        return findTableHandle(dir, name, suffixes);
    }

    /**
     * Joins catalog, schema and name with slashes and, unless the name carries a protocol
     * (getProtocolIndex -1 means none), puts the connection's catalog in front. Example: catalog
     * db1 and table emp give db1/emp; with a catalog x in the name, db1/x/emp. getCatalog calls
     * ensureOpen, so this fails on a closed connection.
     */
    private static final String buildQualifiedName(BaseConnection connection, ObjectName tableName)
        throws SQLException
    {
        StringBuffer buffer = new StringBuffer(64);
        if(tableName.getCatalog() != null) {
            buffer.append(tableName.getCatalog());
            buffer.append('/');
        }
        if(tableName.getSchema() != null) {
            buffer.append(tableName.getSchema());
            buffer.append('/');
        }
        buffer.append(tableName.asText());
        String name = buffer.toString();
        if(connection.getCatalog() != null && VirtualFile.getProtocolIndex(name) == -1) {
            buffer.insert(0, '/');
            buffer.insert(0, connection.getCatalog());
            name = buffer.toString();
        }
        return name;
    }

    /**
     * A cached handle is reused while its isNotCompressed() stays true; otherwise openTableFile
     * opens a new one that replaces the entry, the whole cache being cleared first once it holds
     * more than 300 names.
     */
    protected VirtualFile getCachedTable(ObjectName tableName)
        throws SQLException
    {
        String name = buildQualifiedName(this, tableName);
        synchronized(tableCache) {
            VirtualFile file = (VirtualFile)tableCache.get(name);
            if(file == null || !file.isNotCompressed()) {
                file = openTableFile(tableName);
                if(tableCache.size() > 300)
                    tableCache.clear();
                tableCache.put(name, file);
            }
            return file;
        }
    }

    protected abstract VirtualFile openTableFile(ObjectName tableName)
        throws SQLException;

    /**
     * Accepts ResultSet.HOLD_CURSORS_OVER_COMMIT (1) and CLOSE_CURSORS_AT_COMMIT (2); the value
     * becomes the default holdability of statements created afterwards.
     */
    public void setHoldability(int holdability)
        throws SQLException
    {
        if(holdability != 1 && holdability != 2)
            throw com.valsalia.global.ErrorFactory.create("Connection.setHoldability(int holdability) only accept ResultSet.HOLD_CURSORS_OVER_COMMIT", 139299);
        session.flushMode = holdability;
    }

    public int getHoldability()
        throws SQLException
    {
        return session.flushMode;
    }

    /**
     * Wraps the session savepoint's id and name in the public Savepoint type.
     */
    public Savepoint setSavepoint()
        throws SQLException
    {
        synchronized(this) {
            SessionSavepoint savepoint2 = newAutoSavepoint();
            return com.valsalia.sql.common.SavepointImpl.create(savepoint2.getSavepointId(), savepoint2.getName());
        }
    }

    public Savepoint setSavepoint(String name)
        throws SQLException
    {
        synchronized(this) {
            SessionSavepoint savepoint2 = newNamedSavepoint(name);
            return com.valsalia.sql.common.SavepointImpl.create(savepoint2.getSavepointId(), savepoint2.getName());
        }
    }

    /**
     * Rolls back to the session savepoint found by the given savepoint's name, with the same open
     * and autocommit checks as rollbackTo.
     */
    public void rollback(Savepoint savepoint)
        throws SQLException
    {
        if(savepoint == null)
            throw com.valsalia.global.ErrorFactory.create("savepoint is null", 139299);
        SQLException sqlexception = null;
        synchronized(this) {
            ensureOpen();
            if(session.autoCommit)
                throw com.valsalia.global.ErrorFactory.create("connection is autocommit", 139299);
            try {
                session.rollbackToSavepoint(savepoint.getSavepointName());
            }
            catch(SQLException sqlexception1) {
                sqlexception = sqlexception1;
            }
        }
        if(sqlexception != null)
            throw sqlexception;
        else
            return;
    }

    public void releaseSavepoint(Savepoint savepoint)
        throws SQLException
    {
        if(savepoint == null)
            throw com.valsalia.global.ErrorFactory.create("savepoint is null", 139299);
        SQLException sqlexception = null;
        synchronized(this) {
            ensureOpen();
            if(session.autoCommit)
                throw com.valsalia.global.ErrorFactory.create("connection is autocommit", 139299);
            try {
                session.checkSavepoint(savepoint.getSavepointName());
            }
            catch(SQLException sqlexception1) {
                sqlexception = sqlexception1;
            }
        }
        if(sqlexception != null)
            throw sqlexception;
        else
            return;
    }

    /**
     * Statement.RETURN_GENERATED_KEYS (1) is passed on as Boolean.TRUE, any other value as null.
     */
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
        throws SQLException
    {
        return prepareStatementInternal(sql, 1003, 1007, session.flushMode, autoGeneratedKeys != 1 ? ((Object) (null)) : ((Object) (Boolean.TRUE)));
    }

    public PreparedStatement prepareStatement(String sql, int columnIndexes[])
        throws SQLException
    {
        return prepareStatementInternal(sql, 1003, 1007, session.flushMode, columnIndexes);
    }

    public PreparedStatement prepareStatement(String sql, String columnNames[])
        throws SQLException
    {
        return prepareStatementInternal(sql, 1003, 1007, session.flushMode, columnNames);
    }

    /**
     * Accepts the three JDBC result-set types 1003 to 1005 and returns them unchanged.
     */
    private static int checkResultSetType(int i)
        throws SQLException
    {
        switch(i) {
        case 1003:
        case 1004:
        case 1005:
            return i;
        }
        throw com.valsalia.global.ErrorFactory.create((new StringBuilder()).append("Invalid resultSet type: ").append(i).toString(), 139299);
    }

    /**
     * Accepts CONCUR_READ_ONLY (1007) and CONCUR_UPDATABLE (1008).
     */
    private static int checkResultSetConcurrency(int i)
        throws SQLException
    {
        switch(i) {
        case 1007:
        case 1008:
            return i;
        }
        throw com.valsalia.global.ErrorFactory.create((new StringBuilder()).append("Invalid resultSet concurrency: ").append(i).toString(), 139299);
    }

    public static void initialize(ConnectionInfo config)
        throws SQLException
    {
        resolveDatabasePath(config, null);
    }

    /**
     * Sets config.rootDir from config.path; an empty path gives a DiskFile with no path. A path
     * naming a single swappable file is refused when suffixHolder is null, must carry one of the
     * listed extensions when suffixHolder is a String[], and otherwise has its extension written
     * to suffixHolder[0] while the root becomes its parent. A path neither shared nor swappable
     * fails when isNotMemory() is true.
     */
    public static void resolveDatabasePath(ConnectionInfo config, Object suffixHolder)
        throws SQLException
    {
        String path = config.path;
        VirtualFile root = null;
        if(path != null && path.length() > 0) {
            root = FileOpener.resolvePath(path, config);
            if(!root.isShared()) {
                if(root.canSwap()) {
                    if(suffixHolder == null)
                        throw com.valsalia.global.ErrorFactory.create((new StringBuilder()).append(path).append(" isn't a database directory path!").toString(), 188416);
                    if(suffixHolder instanceof String[]) {
                        if(root.getExtension() == null || com.valsalia.global.ArrayUtil.indexOf((String[])suffixHolder, root.getExtension()) < 0)
                            throw com.valsalia.global.ErrorFactory.create((new StringBuilder()).append(path).append(" isn't a database file with correct suffix!").toString(), 188416);
                    } else {
                        ((Object[])suffixHolder)[0] = root.getExtension();
                        root = root.getParentFile();
                    }
                } else
                if(root.isNotMemory() && !root.isShared())
                    throw com.valsalia.global.ErrorFactory.create((new StringBuilder()).append(path).append(" doesn't exist or can't be accessed. If you're using mapped drives to access database files, you may need to check the security permissions.").toString(), 188416);
            }
        } else {
            root = new DiskFile(null, config);
        }
        config.rootDir = root;
    }

    /**
     * Null, empty and "%" match everything; other patterns go to TokenUtil.matches on lower-cased
     * text, so matching ignores case.
     */
    protected static boolean matchesPattern(String name, String pattern)
    {
        return pattern == null || pattern.length() == 0 || pattern.length() == 1 && pattern.charAt(0) == '%' || TokenUtil.matches(name.toLowerCase(), pattern.toLowerCase());
    }

    /**
     * Opens the table without a session in mode 6, adds its column rows for the purpose, and
     * releases it in finally even when adding fails.
     */
    protected static void collectCatalogEntriesFor(int purpose, com.valsalia.global.ObjectArrayList rows, BaseConnection connection, VirtualFile handle, String catalog, String schema, String table, String columnName)
        throws SQLException
    {
        ObjectName tableName = new ObjectName(catalog, null, table, null);
        AbstractRowSet2 rowSet = connection.openTableHandle(null, handle, tableName, 6, 0, false);
        try {
            AbstractRowSet2.addColumnInfo(purpose, rows, rowSet, catalog, schema, columnName);
        }
        finally {
            rowSet.releaseResources(connection.getConfig().lockTimeout);
        }
    }

    /**
     * Parsing is serialized on the shared parser. SQLExceptions pass through; other exceptions
     * become a "Can't parse" error with 270337, and an Error is wrapped the same way but kept as
     * the cause.
     */
    protected ParseResult parseSql(String sql)
        throws SQLException
    {
        try {
            synchronized(sqlParser) {
                sqlParser.setSql(sql);
                return (ParseResult)sqlParser.parse().value;
            }
        }
        catch(SQLException sqlexception) {
            throw sqlexception;
        }
        catch(Exception exception) {
            throw com.valsalia.global.ErrorFactory.create((new StringBuilder()).append("Can't parse ").append(sql).append("!").toString(), 270337);
        }
        catch(Error error) {
            throw com.valsalia.global.ErrorFactory.create((new StringBuilder()).append("Can't parse ").append(sql).append("!").toString(), error, 270337);
        }
    }

    /**
     * Only with a default path: one row per catalog found, holding the catalog argument, the
     * catalog name and two names from getColumnNamesFor, sorted on indexes 0 and 1.
     */
    protected com.valsalia.global.ObjectArrayList getColumnDetails(String catalog, String schemaPattern, String tableNamePattern)
        throws SQLException
    {
        schemaPattern = toSchemaName(schemaPattern);
        String schema = "dbo";
        com.valsalia.global.ObjectArrayList rows = new com.valsalia.global.ObjectArrayList();
        if(getDefaultPath() != null && matchesPattern(schema, schemaPattern)) {
            catalog = toCatalogName(catalog);
            com.valsalia.global.ObjectArrayList handles = new com.valsalia.global.ObjectArrayList();
            com.valsalia.global.ObjectArrayList catalogNames = new com.valsalia.global.ObjectArrayList();
            collectTableNames(handles, catalogNames, catalog, schema);
            for(int i = 0; i < handles.size(); i++) {
                Object row[] = new Object[5];
                row[0] = catalog;
                row[1] = catalogNames.getElement(i);
                String columnNames[] = getColumnNamesFor(1, handles.getElement(i));
                row[2] = columnNames[0];
                row[3] = columnNames[1];
                rows.add(((Object) (row)));
            }

        }
        return sortAndProject(rows, new int[] {
            0, 1
        }, getDatabaseName());
    }

    /**
     * The walk starts at the root with no prefix when the catalog is null or "_CURRENT_", contains
     * % or _, or when a default path is set, and the catalog then serves as the name filter. Any
     * other catalog starts the walk inside it, with the catalog as prefix and "_CURRENT_" as
     * filter. Nothing is collected when the root's isNotCompressed() is false.
     */
    protected void collectTableNames(com.valsalia.global.ObjectArrayList handles, com.valsalia.global.ObjectArrayList catalogNames, String catalog, String schema)
        throws SQLException
    {
        VirtualFile root;
        String prefix;
        if(catalog == null || catalog.equalsIgnoreCase("_CURRENT_") || getDefaultPath() != null || catalog.indexOf('%') >= 0 || catalog.indexOf('_') >= 0) {
            root = resolveTable(null, schema);
            prefix = null;
        } else {
            root = resolveTable(catalog, schema);
            prefix = catalog;
            catalog = "_CURRENT_";
        }
        if(root.isNotCompressed())
            collectTableNamesFrom(this, handles, catalogNames, prefix, root, catalog);
    }

    /**
     * Hook for subclasses; null here.
     */
    protected String[] getColumnNamesFor(int i, Object obj)
        throws SQLException
    {
        return null;
    }

    public void setConnectionId(String s)
        throws SQLException
    {
        catalogName = s;
    }

    public String getConnectionId()
        throws SQLException
    {
        return catalogName;
    }

    public static int getDriverMajorVersion()
    {
        return 3;
    }

    /**
     * Codes 3, 4 and 6 map to java.sql.Types.INTEGER (4); every other code maps to VARCHAR (12).
     */
    public static int getColumnTypeForCode(int i)
    {
        switch(i) {
        default:
            return 12;

        case 3:
        case 4:
        case 6:
            return 4;

        case 1:
            return 12;
        }
    }

    // The methods JDBC 4 added to Connection. Client info is kept by the connection; an embedded
    // connection has no network, so its network timeout is only kept for getNetworkTimeout;
    // schemas are not set apart from catalogs here, so setSchema changes nothing and getSchema
    // gives null; BLOB and CLOB values are the JDK's serial ones, as result sets give them;
    // arrays, structs, NCLOBs and SQLXML values are not supported.
    private final Properties clientInfo = new Properties();
    private int networkTimeout;

    /**
     * Reports only whether the connection is open; a valid timeout is otherwise not used.
     */
    public boolean isValid(int timeout)
        throws SQLException
    {
        if(timeout < 0)
            throw com.valsalia.global.ErrorFactory.create("timeout can't be negative", 139299);
        return !isClosed();
    }

    /**
     * A null value removes the entry, since Properties, being a Hashtable, rejects null values.
     */
    public void setClientInfo(String name, String value)
        throws java.sql.SQLClientInfoException
    {
        if(value == null)
            clientInfo.remove(name);
        else
            clientInfo.setProperty(name, value);
    }

    /**
     * Replaces every entry; a null argument leaves none.
     */
    public void setClientInfo(Properties properties)
        throws java.sql.SQLClientInfoException
    {
        clientInfo.clear();
        if(properties != null)
            clientInfo.putAll(properties);
    }

    public String getClientInfo(String name)
        throws SQLException
    {
        return clientInfo.getProperty(name);
    }

    /**
     * Returns a copy, so changes by the caller do not reach the connection's entries.
     */
    public Properties getClientInfo()
        throws SQLException
    {
        Properties properties = new Properties();
        properties.putAll(clientInfo);
        return properties;
    }

    /**
     * Needs an open connection; the BLOB starts empty.
     */
    public java.sql.Blob createBlob()
        throws SQLException
    {
        ensureOpen();
        return new javax.sql.rowset.serial.SerialBlob(new byte[0]);
    }

    public java.sql.Clob createClob()
        throws SQLException
    {
        ensureOpen();
        return new javax.sql.rowset.serial.SerialClob(new char[0]);
    }

    public java.sql.NClob createNClob()
        throws SQLException
    {
        throw new java.sql.SQLFeatureNotSupportedException("NClob is not supported");
    }

    public java.sql.SQLXML createSQLXML()
        throws SQLException
    {
        throw new java.sql.SQLFeatureNotSupportedException("SQLXML is not supported");
    }

    public java.sql.Array createArrayOf(String typeName, Object elements[])
        throws SQLException
    {
        throw new java.sql.SQLFeatureNotSupportedException("Array is not supported");
    }

    public java.sql.Struct createStruct(String typeName, Object attributes[])
        throws SQLException
    {
        throw new java.sql.SQLFeatureNotSupportedException("Struct is not supported");
    }

    public void setSchema(String schema)
        throws SQLException
    {
        ensureOpen();
    }

    public String getSchema()
        throws SQLException
    {
        ensureOpen();
        return null;
    }

    /**
     * The executor is only checked for null; close runs on the calling thread.
     */
    public void abort(java.util.concurrent.Executor executor)
        throws SQLException
    {
        if(executor == null)
            throw com.valsalia.global.ErrorFactory.create("executor is null", 139299);
        close();
    }

    public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds)
        throws SQLException
    {
        if(milliseconds < 0)
            throw com.valsalia.global.ErrorFactory.create("timeout can't be negative", 139299);
        networkTimeout = milliseconds;
    }

    public int getNetworkTimeout()
        throws SQLException
    {
        return networkTimeout;
    }

    /**
     * Unwraps only to a type this connection itself implements.
     */
    public <T> T unwrap(Class<T> iface)
        throws SQLException
    {
        if(iface.isInstance(this))
            return iface.cast(this);
        throw com.valsalia.global.ErrorFactory.create("Not a wrapper for " + iface.getName(), 139299);
    }

    public boolean isWrapperFor(Class<?> iface)
        throws SQLException
    {
        return iface.isInstance(this);
    }
}
