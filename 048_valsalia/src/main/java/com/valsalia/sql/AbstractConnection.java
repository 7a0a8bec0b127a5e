/*
 * Implements the connection-level part of a JDBC driver: it holds login and catalog settings,
 * creates statements, and runs parsed SQL that subclasses back with file and metadata operations.
 * The constructor reads user, password and charset from the supplied Properties and may open a
 * FileProxyClient socket. Every statement it creates is recorded through a WeakReference in
 * openStatements, which commit resets and close drains. Executing a parsed SqlStatement goes
 * through collectParameters, which checks each column's kind, gets a cached plan from
 * resolveParameter, and then runs that plan through StatementRunner or one of the abstract hooks.
 * Reads of the warnings chain, the evaluator pool and the statement list share state, and the list
 * and the pool are each guarded by a lock on the list object itself.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.FileProxyClient;
import com.valsalia.expr.RowBuffer;
import com.valsalia.expr.ValueOps;
import com.valsalia.global.SQLState;
import com.valsalia.util.ArrayObjectList;
import com.valsalia.util.IntObjectMap;

import java.io.File;
import java.io.IOException;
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

public abstract class AbstractConnection implements Connection {
    /**
     * Remote file proxy connection; it is set only when the properties name serverType FileProxy
     * and give a host, and otherwise stays null. close() closes it and clears it.
     */
    private FileProxyClient socket = null;
    private String url = null;
    private String user = null;
    private String password = null;
    /**
     * The starting values match what setFetchSize(1000) would derive: a fetch size of 1000 gives a
     * block size of 100.
     */
    private int fetchSize = 1000; //default fetch size for jdbc
    protected int blockSize = 100; //fetch block size for jdbc

    private Properties properties = null;
    private boolean autoCommit = true;
    private boolean closed = false;
    /**
     * Built lazily by getMetaData and kept for the life of the connection; finalize clears it.
     */
    private transient DatabaseMetaData metaData = null;
    private boolean readOnly = false;
    private String catalog = null;
    private int transactionIsolation = Connection.TRANSACTION_READ_UNCOMMITTED;
    /**
     * Head of the SQLWarning chain; addWarning appends to it, and clearWarnings, commit and close
     * drop the whole chain.
     */
    private SQLWarning warnings = null;
    private Map typeMap = null;
    private File file = null;

    private String charSet = null;
    private transient boolean streaming = false;
    /**
     * Passed unchanged to every value conversion and plan builder in this class, together with the
     * connection's charset.
     */
    private static final int encodingCode = 601;

    /**
     * LIFO pool of ExpressionEvaluator objects shared by acquireBuffer and releaseBuffer; access
     * is synchronized on the pool itself.
     */
    private ArrayObjectList recyclePool = new ArrayObjectList(5);

    /**
     * Holds WeakReference entries for the statements this connection created, so an unused
     * statement can still be garbage collected. Entries whose referent is gone are skipped by
     * commit and dropped by close; all access locks this list.
     */
    private ArrayObjectList openStatements = new ArrayObjectList(10);

    private int holdability = ResultSet.CLOSE_CURSORS_AT_COMMIT;
    /**
     * Handed out only as a copy by getClientInfo(), so callers cannot change the stored entries.
     */
    private Properties clientInfo = new Properties();

    public FileProxyClient getSocket() {
        return socket;
    }

    protected String getUrl() {
        return url;
    }

    protected String getUser() {
        return user;
    }

    /**
     * Sets the fetch size and derives the block size used for fetching.
     * @param fetchSize int
     */
    protected void setFetchSize(int fetchSize) {
        this.fetchSize = fetchSize;

        // Fetch sizes up to 200 give a block size of 0, 201 to 1000 give 100, 1001 to 5000 give a
        // fifth (3000 gives 600), and anything above 5000 is capped at 1000.
        blockSize = 0;
        if(fetchSize > 200) {
            if(fetchSize > 5000) {
                blockSize = 1000;
            }
            else if(fetchSize > 1000) {
                blockSize = fetchSize / 5;
            }
            else if(fetchSize > 200) {
                blockSize = 100;
            }
        }
    }

    protected int getFetchSize() {
        return fetchSize;
    }


    protected Properties getProperties() {
        return properties;
    }

    /**
     * The info argument may be null, in which case user, password, charset and properties all stay
     * null and no socket is opened.
     */
    public AbstractConnection(String url, String catalog,
                              Properties info) throws SQLException {
        this.url = url;
        // The catalog is stored before info is checked, so it is kept even when no properties are
        // given.
        setCatalog(catalog);
        if (info != null) {
            String t;
            user = info.getProperty("user");
            password = info.getProperty("password");
            charSet = info.getProperty("charSet");
            if (charSet != null) {
                // The literal text "null" and the empty string both mean no charset, so later
                // conversions receive null.
                if ("null".equals(charSet) || charSet.length() == 0) {
                    charSet = null;
                }
            }

            if ("FileProxy".equals(info.getProperty("serverType"))) {
                String host = info.getProperty("host");
                if (host != null) {
                    // Port 8029 is used unless a port property is present; a port value that is
                    // not numeric makes Integer.parseInt throw NumberFormatException, which is not
                    // caught here.
                    int port = 8029;
                    t = info.getProperty("port");
                    if (t != null) {
                        port = Integer.parseInt(t);
                    }
                    try {
                        socket = new FileProxyClient(host, port);
                    }
                    catch (IOException ex) {
                        // A socket failure is reported as an SQLException that carries the
                        // IOException's message.
                        throw SQLState.SQLException(ex.getMessage(), 32768);
                    }
                }
            }

            // The caller's Properties object itself is kept, not a copy.
            properties = info;
        }
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        return prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY,
                           ResultSet.CONCUR_READ_ONLY);
    }

    public CallableStatement prepareCall(String sql, int resultSetType,
                                         int resultSetConcurrency) throws
        SQLException {
        return prepareCall(sql, resultSetType, resultSetConcurrency,
                           ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    public CallableStatement prepareCall(String sql, int resultSetType,
                                         int resultSetConcurrency,
                                         int resultSetHoldability) throws
        SQLException {
        // A closed connection reports being closed before it reports that callable statements are
        // unsupported.
        checkNotClosed();
        throw SQLState.SQLException(
                "Connection.prepareCall isn't supported now", 40960);
    }

    public String nativeSQL(String sql) throws SQLException {
        return sql;
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        checkNotClosed();
        this.autoCommit = autoCommit;
    }

    public boolean getAutoCommit() throws SQLException {
        return autoCommit;
    }

    public void commit() throws SQLException {
        synchronized (openStatements) {
            SQLException sqlEx = null;
            // Statements are visited newest first. A failure does not stop the loop, so every live
            // statement gets resetState() attempted.
            for (int i = openStatements.size() - 1; i >= 0; i--) {
                BaseStatement stmt = (BaseStatement)
                    ( (WeakReference) openStatements.get(i)).get();

                if (stmt != null) {
                    try {
                        stmt.resetState();
                    }
                    catch (SQLException ex3) {
                        // Each new failure links the previous one as its next exception, so the
                        // thrown exception is the last one caught and the chain runs back toward
                        // the newest statement.
                        ex3.setNextException(sqlEx);
                        sqlEx = ex3;
                    } //end catch
                } //end if
            } //end for

            // Warnings are cleared even when a reset failed, before the chained exception is
            // thrown.
            clearWarnings();

            if (sqlEx != null) {
                throw sqlEx;
            }
        }
    }

    public void rollback() throws SQLException {
    }

    public void close() throws SQLException {
        if (closed == false) {
            // The flag is set before any statement is closed, so the connection counts as closed
            // even if closing a statement throws, and a second call does nothing.
            closed = true;
            synchronized (openStatements) {
                SQLException sqlEx = null;
                // The loop walks backwards so that removeAt(i) never shifts an entry that has not
                // been visited yet.
                for (int i = openStatements.size() - 1; i >= 0; i--) {
                    Statement stmt = (Statement) ( (WeakReference)
                        openStatements.get(i)).get();
                    // The entry is removed whether or not its statement is still reachable, so the
                    // list is empty once the loop ends.
                    openStatements.removeAt(i);

                    if (stmt != null) {
                        try {
                            stmt.close();
                        }
                        catch (SQLException ex3) {
                            ex3.setNextException(sqlEx);
                            sqlEx = ex3;
                        }
                    } //end if
                } //end for

                clearWarnings();

                // An IOException while closing the socket is ignored, and the field is cleared
                // either way, so the chained statement failures are the only errors close()
                // reports.
                if (socket != null) {
                    try {
                        socket.close();
                    }
                    catch (IOException ex) {}
                    socket = null;
                }

                if (sqlEx != null) {
                    throw sqlEx;
                }
            } //end sync
        }
    }

    /**
     * Any SQLException from close() is swallowed, and the fields are then cleared; after this,
     * calls that touch openStatements would meet a null list.
     */
    public void finalize() {
        try {
            close();
        }
        catch (SQLException ex) {}

        warnings = null;
        metaData = null;
        openStatements = null;
    }

    public boolean isClosed() throws SQLException {
        return closed;
    }

    protected void checkNotClosed() throws SQLException {
        if (closed) {
            throw SQLState.SQLException(
                    "This connection is already closed.", 32771);
        }
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        checkNotClosed();
        // The metadata object captures the charset at first use, so a later setCharSet does not
        // reach an object already created.
        if (metaData == null) {
            metaData = new ConnectionMetaData(this, charSet);
        }

        return metaData;
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
        this.readOnly = readOnly;
    }

    public boolean isReadOnly() throws SQLException {
        return readOnly;
    }

    public void setCatalog(String catalog) throws SQLException {
        this.catalog = catalog;
    }

    public String getCatalog() throws SQLException {
        return catalog;
    }

    public void setTransactionIsolation(int level) throws SQLException {
        transactionIsolation = level;
    }

    public int getTransactionIsolation() throws SQLException {
        return transactionIsolation;
    }

    protected void addWarning(SQLWarning warning) {
        if (warnings == null) {
            warnings = warning;
        }
        else {
            // setNextWarning appends to the end of the existing chain, so warnings keep the order
            // in which they were added.
            warnings.setNextWarning(warning);
        }
    }

    public SQLWarning getWarnings() throws SQLException {
        return warnings;
    }

    public void clearWarnings() throws SQLException {
        warnings = null;
    }

    protected String getLoginUser() {
        return user;
    }

    ////////////////////////////////////////////////

    protected int getDefaultResultSetType() {
        return 1;
    }

    protected int getDefaultResultSetConcurrency() {
        return 2;
    }

    protected int getResultSetTypeCode() {
        return 1;
    }

    protected int getConcurrencyCode() {
        return 2;
    }

    ////////////////////////////////////////////////

    protected abstract String getSchemaName();

    protected abstract String getCatalogName();

    protected abstract ArrayObjectList getTables(String catalog,
                                                 String schemaPattern,
                                                 String tableNamePattern,
                                                 String[] types,
                                                 String columns) throws SQLException;

    protected abstract ArrayObjectList getColumns(String catalog,
        String schemaPattern,
        String tableNamePattern,
        String columnNamePattern
        ) throws SQLException;

    protected abstract ArrayObjectList getProcedureColumns(String catalog,
        String schemaPattern,
        String procedureNamePattern,
        String columnNamePattern
        ) throws SQLException;

    protected abstract ArrayObjectList getTypeInfo() throws SQLException;
    protected abstract ArrayObjectList getSchemas() throws SQLException;
    protected abstract ArrayObjectList getCatalogs() throws SQLException;
    protected abstract ArrayObjectList getTableTypes() throws SQLException;
    protected abstract ArrayObjectList getIndexInfo(String catalog,
        String schema, String table, boolean unique, boolean approximate) throws SQLException;
    protected abstract ArrayObjectList getUDTs(String catalog,
                                               String schemaPattern,
                                               String typeNamePattern) throws SQLException;
    protected abstract ArrayObjectList getBestRowIdentifier(String catalog,
        String schema, String table, int scope, boolean nullable) throws SQLException;
    protected abstract ArrayObjectList getExportedKeys(String catalog,
        String schema, String table) throws SQLException;
    protected abstract ArrayObjectList getImportedKeys(String catalog,
        String schema, String table) throws SQLException;
    protected abstract ArrayObjectList getProcedures(String catalog,
        String schemaPattern,
        String procedureNamePattern
        ) throws SQLException;
    protected abstract ArrayObjectList getSuperTypes(String catalog,
        String schemaPattern, String typeNamePattern) throws SQLException;
    protected abstract ArrayObjectList getAttributes(String catalog,
        String schemaPattern, String typeNamePattern, String attributeNamePattern,
        String udtTypeName, String stype) throws SQLException;
    protected abstract ArrayObjectList getSuperTables(String catalog,
        String schemaPattern, String tableNamePattern, int[] types) throws SQLException;

    ////////////////////////////////////////////////

    public Statement createStatement() throws SQLException {
        return createStatement(ResultSet.TYPE_FORWARD_ONLY,
                               ResultSet.CONCUR_READ_ONLY);
    }

    public Statement createStatement(int resultSetType,
                                     int resultSetConcurrency) throws
        SQLException {
        return createStatement(resultSetType, resultSetConcurrency,
                               ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    public Statement createStatement(int resultSetType,
                                     int resultSetConcurrency,
                                     int resultSetHoldability) throws
        SQLException {
        checkNotClosed();
        BaseStatement stmt = new BaseStatement(this, resultSetType,
            resultSetConcurrency, resultSetHoldability);
        // Registration happens only after construction succeeds, so a constructor that throws
        // leaves no entry behind.
        registerStatement(stmt);
        return stmt;
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
                                ResultSet.CONCUR_READ_ONLY);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType,
                                              int resultSetConcurrency) throws
        SQLException {
        return prepareStatement(sql, resultSetType, resultSetConcurrency,
                                ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType,
                                              int resultSetConcurrency,
                                              int resultSetHoldability) throws
        SQLException {
        checkNotClosed();
        PreparedStatementImpl stmt = new PreparedStatementImpl(
            this, sql, resultSetType, resultSetConcurrency, resultSetHoldability);
        registerStatement(stmt);
        return stmt;
    }

    public Map getTypeMap() throws SQLException {
        // Returns an empty map on first use and the same map instance afterwards, until setTypeMap
        // replaces it.
        if (typeMap == null) {
            typeMap = new HashMap( 0);
        }
        return typeMap;
    }

    public void setTypeMap(Map map) throws SQLException {
        typeMap = map;
    }

    ///////////////////////////////////////////////////

    protected File getDatabaseFile() {
        return file;
    }

    protected void setFile(File file) {
        this.file = file;
    }

    protected File getFile() {
        return file;
    }

    protected int getDefaultPageSize() {
        return 2000; //default 2000
    }

    protected int getDefaultBufferSize() {
        return 300;
    }

    protected void setCharSet(String charSet) {
        this.charSet = charSet;
    }

    protected String getCharSet() {
        return charSet;
    }

    protected boolean isStreaming() {
        return streaming;
    }

    protected void setStreaming(boolean streaming) {
        this.streaming = streaming;
    }

    protected void releaseBuffer(ExpressionEvaluator eval) {
        synchronized (recyclePool) {
            recyclePool.add(eval);
        }
    }

    protected ExpressionEvaluator acquireBuffer() {
        synchronized (recyclePool) {
            // An empty pool creates a fresh evaluator; otherwise the most recently released one is
            // reused, removed from the end so that no elements shift.
            if (recyclePool.size() == 0) {
                return new ExpressionEvaluator();
            }
            else {
                return (ExpressionEvaluator)
                    recyclePool.removeAt(recyclePool.size() - 1);
            }
        }
    }

    private void registerStatement(Statement stmt) {
        // Only a weak reference is stored, so the list alone does not keep a statement alive.
        WeakReference ref = new WeakReference(stmt);
        synchronized (openStatements) {
            openStatements.add(ref);
        }
    }

    protected synchronized void unregisterStatement(Statement stmt) {
        synchronized (openStatements) {
            // Matches by identity and removes every matching entry; going backwards keeps the
            // indexes of unvisited entries valid after each removeAt.
            for (int i = openStatements.size() - 1; i >= 0; i--) {
                if ( ( (WeakReference) openStatements.get(i)).get() == stmt) {
                    openStatements.removeAt(i);
                }
            }
        }
    }

    /**
     * Returns the execution plan for column i, building it on first use and storing it in
     * statement.cache[i] so later executions reuse it. Kind 57 gets a StatementState context and
     * kinds 56, 58 and 59 get a StatementContext, each bound to the statement and buffer. For any
     * other kind nothing is built, the cache slot stays null, and null is returned.
     */
    protected final PooledResource resolveParameter(BaseStatement stmt,
                                          RowBuffer buffer,
                                          SqlStatement statement, int i,
                                          String charSet) throws
        SQLException {
        if (statement.cache[i] == null) {
            StatementContext eval;
            if (statement.columns[i].kind == 57) {
                eval = new StatementState(stmt, buffer);
            }
            else {
                eval = new StatementContext(stmt, buffer);
            }

            try {
                switch (statement.columns[i].kind) {
                    case 57:
                        // The read-only argument is true unless the statement was created with
                        // CONCUR_UPDATABLE.
                        statement.cache[i] = StatementRunner.buildSelectResult(null,
                            (SelectColumns) statement.columns[i],
                            (StatementState) eval,
                            stmt.getFetchSize(),
                            stmt.getResultSetConcurrency() != ResultSet.CONCUR_UPDATABLE,
                            encodingCode, this.charSet);
                        break;
                    case 56:
                        statement.cache[i] = StatementRunner.buildInsertPlan(statement.closed,
                            (InExpr)statement.columns[i],
                            eval,
                            stmt.getFetchSize(),
                            streaming, encodingCode, this.charSet);
                        break;
                    case 58:
                        statement.cache[i] = StatementRunner.buildDeletePlan(
                            (ModifyOperation) statement.columns[i],
                            eval,
                            stmt.getFetchSize(), encodingCode, this.charSet);
                        break;
                    case 59:
                        statement.cache[i] = StatementRunner.buildUpdatePlan(
                            (BinaryExpr) statement.columns[i],
                            eval,
                            stmt.getFetchSize(), encodingCode, this.charSet);
                        break;
                }
            }
            catch (SQLException ex) {
                // The context was created only for this build, so it is released before the
                // failure is passed on, and the cache slot stays null so a later call tries again.
                eval.release(0);
                throw ex;
            }
        }
        else if (statement.cache[i] instanceof RowData) {
            RowData strategy = (RowData) statement.cache[i];
            // A cached RowData with neither a source nor byte values has its objectValues
            // converted again into extraValues, using the charset passed in rather than the
            // connection's field.
            if (strategy.source == null && strategy.byteValues == null) {
                ValueOps.convertArrayInto(strategy.objectValues,
                              strategy.extraValues,
                              encodingCode, charSet);
            }
        }

        return statement.cache[i];
    }

    /**
     * Runs every column of a parsed statement in order and returns one result per column: an
     * Integer count for update-like kinds, or a result set object for kinds 57 and 76. Options 58
     * rejects any column of kind 57 or 76, options 57 requires every column to be one of those
     * kinds, and any other options value skips the check. A statement with no columns returns
     * null.
     */
    protected Object[] collectParameters(BaseStatement stmt,
                                         int options,
                                         SqlStatement statement,
                                         RowBuffer extra) throws
        SQLException {
        try {
            Object[] rc = null;
            if (statement.columns.length > 0) {
                rc = new Object[statement.columns.length];
                for (int i = 0; i < rc.length; i++) {
                    switch (options) {
                        case 58:
                            if (statement.columns[i].kind == 57 ||
                                statement.columns[i].kind == 76) {
                                throw SQLState.SQLException(
                                    "Error: Please use executeQuery, not executeUpdate", 155648);
                            }
                            break;
                        case 57:
                            // For options 57 the check passes only for kinds 57 and 76; any other
                            // kind falls through to the throw.
                            if (statement.columns[i].kind == 57 ||
                                statement.columns[i].kind == 76) {
                                break;
                            }
                            throw SQLState.SQLException(
                                "Error: Please use executeUpdate, not executeQuery", 155648);
                    }

                    // Called for every kind, so kinds with a plan builder get a cached plan, while
                    // the others receive null and use only their column node below.
                    PooledResource ctx = resolveParameter(stmt, extra, statement, i,
                        charSet);

                    switch (statement.columns[i].kind) {
                        case 2:
                            rc[i] = new Integer(checkFileName(
                                ( (NamedFlag) statement.columns[i]).enabled !=
                                null,
                                ( (NamedFlag) statement.columns[i]).label));
                            break;
                        case 3:
                            rc[i] = new Integer(dropIndex(
                                (ConstraintDef) statement.columns[i]));
                            break;
                        case 4:
                            rc[i] = new Integer(dropIndexByName(
                                (ObjectRef) statement.columns[i]));
                            break;
                        case 57:
                            rc[i] = StatementRunner.executeQuery(statement.closed,
                                (TreeNode) ctx,
                                stmt,
                                stmt.getFetchSize(),
                                streaming, encodingCode, charSet);
                            break;
                        case 56:
                            rc[i] = new Integer(StatementRunner.
                                runInsert(statement.closed,
                                          (RowData) ctx,
                                          stmt,
                                          stmt.getFetchSize(),
                                          streaming, encodingCode, charSet));
                            break;
                        case 58:
                            rc[i] = new Integer(StatementRunner.
                                runDelete(statement.closed,
                                          (DeleteState) ctx,
                                          stmt,
                                          stmt.getFetchSize(), streaming,
                                          encodingCode, charSet));
                            break;
                        case 59:
                            ScanState ed = (ScanState) ctx;
                            switch (ed.state) {
                                case ScanState.STATE_OPEN:
                                case ScanState.STATE_DONE:
                                    AbstractQuery rs = (AbstractQuery) ctx.context.tables[0];
                                    // Without an extra buffer, and with more than one column,
                                    // plans already built for earlier columns are released and
                                    // cleared before the alter-style operation runs. The current
                                    // and later columns are left as they are.
                                    if (extra == null && rc.length > 1) {
                                        for (int j = 0; j < i; j++) {
                                            if (statement.cache[j] != null) {
                                                statement.cache[j].release(0);
                                                statement.cache[j] = null;
                                            }
                                        }
                                    }

                                    // STATE_DONE leads to dropIndexFile and STATE_OPEN leads to
                                    // executeAltFormat; both act on the first table in the plan's
                                    // context.
                                    rc[i] = new Integer(ed.state ==
                                        ScanState.STATE_DONE ?
                                        dropIndexFile(rs) :
                                        executeAltFormat(rs));

                                    break;
                                // STATE_NONE, or any other state, runs the update through
                                // StatementRunner.runUpdate.
                                default:
                                    rc[i] = new Integer(StatementRunner.
                                        runUpdate(statement.closed,
                                        ed,
                                        stmt,
                                        stmt.getFetchSize(), streaming,
                                        encodingCode, charSet));
                                    break;
                            }
                            break;
                        case 60:
                            rc[i] = new Integer(executeQueryStatement(
                                ( (Binding) statement.columns[i]).nullable !=
                                null,
                                ( (Binding) statement.columns[i]).tableRef,
                                ( (Binding) statement.columns[i]).columnMap));
                            break;
                        case 61:
                            rc[i] = new Integer(executeCountStatement (
                                ( (TargetFlagNode) statement.columns[i]).flag !=
                                null,
                                ( (TargetFlagNode) statement.columns[i]).target));
                            break;
                        case 98:
                            rc[i] = new Integer(bindParameters(
                                ( (Projection) statement.columns[i]).table,
                                ( (Projection) statement.columns[i]).columnMap));
                            break;
                        case 124:
                            rc[i] = new Integer(reindexTable(
                                (ColumnListNode) statement.columns[i]));
                            break;
                        case 76:
                            // Kind 76 evaluates one standalone value expression and wraps it as a
                            // result set with one row and one column.
                            ArrayObjectList rows = new ArrayObjectList(1);
                            Object value = ( (ObjectValue) statement.columns[i]).
                                value;

                            StatementContext eval = new StatementContext(stmt, null);
                            // An empty table array is set, so the expression is evaluated without
                            // any table columns in scope.
                            eval.tables = new AbstractResultSet[0];
                            StatementRunner.evaluate(value, eval);

                            int type = ValueOps.resolveType(value);
                            Object evilValue = ValueOps.convertValue(value,
                                encodingCode, charSet);

                            rows.add(new Object[] {evilValue});

                            // The column label is the statement text for this column minus its
                            // first character, and its length comes from the converted value.
                            Object[] metaData = new
                                Object[] {
                                new ColumnInfo(null,
                                                               0,
                                    statement.getText(i).substring(1),
                                                               type,
                                                               1, ValueOps.valueLength(evilValue, encodingCode), 0,
                                                               charSet)
                            };
                            rc[i] = new CachedResultSet(metaData, rows,
                                streaming,
                                encodingCode, charSet);
                            break;
                    }
                } //end for
            } //end if
            return rc;
        }
        catch (SQLException t) {
            throw t;
        }
        catch (Exception ex) {
            // SQLExceptions pass through unchanged; any other exception, including runtime ones,
            // becomes an SQLException carrying its toString() text.
            throw SQLState.SQLException(ex.toString(), 393216);
        }
    }

    /**
     * Opens the owner table's data file with the arguments (3, 0, true, false) and hands it to
     * executeUpdateWithArgs, passing the presence of the primary and default-value fields as
     * booleans.
     */
    protected int dropIndex(ConstraintDef dq) throws SQLException {
        AbstractQuery rs = null;
        try {
            rs = openDataFile(dq.ownerTable,
                              3, 0, true, false);
            return executeUpdateWithArgs(dq.primary != null, rs, dq.columnName,
                                         dq.defaultValue != null, dq.columns);
        }
        finally {
            // The finally block closes the opened file's rows whether the update returns or
            // throws; rs stays null if opening failed, so nothing is closed then.
            if (rs != null) {
                rs.closeRows(0);
                rs = null;
            }
        }
    }

    protected int dropIndexByName(ObjectRef tq) throws SQLException {
        AbstractQuery rs = null;
        try {
            rs = openDataFile(tq.table,
                              3, 0, true, false);
            return executeUpdateWithList(tq.temporary != null, rs, tq.alias,
                                         tq.options);
        }
        catch (SQLException ex) {
            // Open and update failures are wrapped in a new SQLException whose message begins with
            // a fixed prefix, and the original is chained as its next exception.
            SQLException t = SQLState.SQLException(
                "Failed to drop index file for " + ex.getMessage(), 393216);
            t.setNextException(ex);
            throw t;
        }
        finally {
            if (rs != null) {
                rs.closeRows(0);
                rs = null;
            }
        }
    }

    protected int reindexTable(ColumnListNode statement) throws
        SQLException {
        AbstractQuery rs = null;
        try {
            rs = openDataFile(statement.target,
                              3, 0, true, false);
            // Passes 3 as the append mode and the node's column list to reindexFile; errors are
            // wrapped and chained in the same way as in dropIndexByName.
            return reindexFile(rs, statement.columns, 3);
        }
        catch (SQLException ex) {
            SQLException t = SQLState.SQLException(
                "Failed to reindex file for " + ex.getMessage(), 393216);
            t.setNextException(ex);
            throw t;
        }
        finally {
            if (rs != null) {
                rs.closeRows(0);
                rs = null;
            }
        }
    }

    //////////////////////////////////////////////////////////

    protected abstract int executeQueryStatement(boolean noData,
                                                 FileInfo table,
                                                 ArrayObjectList columnDefinitions) throws
        SQLException;

    protected abstract int executeCountStatement(boolean ifExists,
                                                 FileInfo table) throws
        SQLException;

    protected abstract int bindParameters(FileInfo table, IntObjectMap map) throws SQLException;

    protected abstract int executeUpdateWithArgs(boolean primary,
                                                 AbstractQuery rs,
                                                 String columnName,
                                                 boolean empty,
                                                 QueryState[] columns) throws
        SQLException;

    protected abstract int executeUpdateWithList(boolean primary,
                                                 AbstractQuery rs,
                                                 String constraintName,
                                                 ArrayObjectList columns) throws
        SQLException;

    protected abstract int reindexFile(AbstractQuery sds, ArrayObjectList noIndex, int appendMode) throws SQLException;
    protected abstract int executeAltFormat(AbstractQuery rs) throws SQLException;
    protected abstract int dropIndexFile(AbstractQuery rs) throws SQLException;
    protected abstract int checkFileName(boolean rename, String sql) throws
        SQLException;
    protected abstract AbstractQuery openDataFile(
        FileInfo table,
        int concur,
        int auto,
        boolean rw,
        boolean seek) throws SQLException;


//////////////////////////////////////////////////////////////////
// JDBC 3

    public void setHoldability(int holdability) throws SQLException {
        // Only the two standard holdability constants are accepted; any other value throws and
        // leaves the stored holdability unchanged.
        if (holdability != ResultSet.HOLD_CURSORS_OVER_COMMIT &&
            holdability != ResultSet.CLOSE_CURSORS_AT_COMMIT) {
            throw SQLState.SQLException(
                "Connection.setHoldability(int holdability) only accept " +
                "ResultSet.HOLD_CURSORS_OVER_COMMIT, or " +
                "ResultSet.CLOSE_CURSORS_AT_COMMIT", 139299);
        }
        this.holdability = holdability;
    }

    public int getHoldability() throws SQLException {
        return holdability;
    }

    public Savepoint setSavepoint() throws SQLException {
        return null;
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        return null;
    }

    public void rollback(Savepoint savepoint) throws SQLException {
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
    }

    public PreparedStatement prepareStatement(String sql,
                                              int autoGeneratedKeys) throws
        SQLException {
        // The statement is created by the plain prepareStatement(sql) path, so it uses
        // forward-only, read-only, close-at-commit settings before the key mode is applied.
        PreparedStatement ps = prepareStatement(sql);
        ( (BaseStatement) ps).setAutoGenKeys(autoGeneratedKeys);
        return ps;
    }

    public PreparedStatement prepareStatement(String sql,
                                              int[] columnIndexes) throws
        SQLException {
        // The column indexes are not passed on; the call behaves like asking for
        // RETURN_GENERATED_KEYS with no column list, and the columnNames variant below does the
        // same.
        return prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
    }

    public PreparedStatement prepareStatement(String sql,
                                              String[] columnNames) throws
        SQLException {
        return prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
    }

    public boolean isValid(int timeout) throws SQLException {
        if (timeout < 0)
            throw SQLState.SQLException("Invalid timeout: " + timeout, 655616);
        // Validity is just the local closed flag; no round trip is made to the socket, so the
        // timeout value matters only for the negative check.
        return !closed;
    }

    public void abort(java.util.concurrent.Executor executor) throws SQLException {
        // The executor is not used; the connection is closed on the calling thread.
        close();
    }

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

    public java.sql.Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("createArrayOf");
    }

    public java.sql.Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("createStruct");
    }

    public void setClientInfo(String name, String value) throws java.sql.SQLClientInfoException {
        // A null value removes the key, because Properties does not accept null values.
        if (value == null)
            clientInfo.remove(name);
        else
            clientInfo.setProperty(name, value);
    }

    public void setClientInfo(Properties properties) throws java.sql.SQLClientInfoException {
        // The old entries are replaced completely, not merged; a null argument leaves an empty
        // set.
        clientInfo = new Properties();
        if (properties != null)
            clientInfo.putAll(properties);
    }

    public String getClientInfo(String name) throws SQLException {
        return clientInfo.getProperty(name);
    }

    public Properties getClientInfo() throws SQLException {
        // Returns a copy, so changes by the caller do not reach the connection's stored client
        // info.
        Properties copy = new Properties();
        copy.putAll(clientInfo);
        return copy;
    }

    /** The files have no schemas; the request is ignored, as the interface allows. */
    public void setSchema(String schema) throws SQLException {
        checkNotClosed();
    }

    public String getSchema() throws SQLException {
        checkNotClosed();
        // Still throws on a closed connection, and on an open one it returns null, because no
        // schema is kept.
        return null;
    }

    public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("setNetworkTimeout");
    }

    public int getNetworkTimeout() throws SQLException {
        return 0;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Unwraps only to types this object already implements; no wrapped delegate exists to
        // return.
        if (iface.isInstance(this))
            return iface.cast(this);
        throw new SQLException("Not a wrapper for " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
