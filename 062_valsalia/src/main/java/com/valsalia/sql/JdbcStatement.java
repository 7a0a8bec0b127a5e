package com.valsalia.sql;

import com.valsalia.global.ErrorFactory;
import com.valsalia.global.IntArrayList;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.AbstractResultSet;
import com.valsalia.sql.common.ColumnDescriptor;
import com.valsalia.sql.common.MemoryResultSet;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Calendar;

/**
 * results holds the ResultSets and update counts (Number) of the last execution, in order.
 * currentResultIndex points into it for getResultSet, getUpdateCount and getMoreResults.
 */
public class JdbcStatement implements Statement {
    /**
     * Represent the Connection which the Statement belong to.
     */
    protected BaseConnection connection = null;

    /**
     * ResultSets or update counts (Number) of the last execution.
     */
    protected ObjectArrayList results = new ObjectArrayList(10);

    /**
     * The commands added by <code>addBatch</code>.
     */
    protected ObjectArrayList batch = new ObjectArrayList(10);

    // ******************* property of Statement ***************************
    protected int maxFieldSize = 0;

    /** Maximum rows count  of result set. */
    protected long maxRows = 0;

    private int fetchSize = 0;

    private int fetchDirection = ResultSet.FETCH_FORWARD;

    private int queryTimeout = 0;

    private int resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;

    private int resultSetType = ResultSet.TYPE_FORWARD_ONLY;

    private int resultSetHoldability = ResultSet.CLOSE_CURSORS_AT_COMMIT;

    /**
     * A class-wide monitor that guards nextStatementId across all statements.
     */
    private static final transient Object lock = new Object();

    private static transient int nextStatementId = 0;

    private int statementId;

    private boolean closed = false;

    static final int CLOSE_CURRENT_RESULT = 1;

    static final int KEEP_CURRENT_RESULT = 2;

    static final int CLOSE_ALL_RESULTS = 3;

    /**
     * Sets escape processing for Statements.
     * Default Value: false
     */
    private boolean escapeProcessing = false;

    /** A Warnings instance. */
    private SQLWarning warnings = null;

    String cursorName;

    /**
     * The index of <code>Result</code> that can be get by calling
     * getResultSet or getUpdateCount method.<br>
     * Defaut value: 0<br>
     * @see #getMoreResults
     */
    private int currentResultIndex = 0;

    static final int RETURN_GENERATED_KEYS = 1;

    static final int SUCCESS_NO_INFO = -2;

    /** Error execute SQL返回值−3. */
    static final int EXECUTE_FAILED = -3;

    static final int NO_GENERATED_KEYS = 2;
    /**
     * Whether generated keys are kept when the statement context is released.
     */
    private boolean keepGeneratedKeys = false;

    /** 返回一个逐级增长的数字.
     * 它从 1 开始. 当这个 statementId 到达最大值时, 它又从 1 重新开始.
     * @return statement identifier for new instance.
     */
    private static int allocateStatementId() {
        synchronized (lock) {
            // The wrap happens before the increment, so ids run 1..Integer.MAX_VALUE and are never
            // 0 or negative. After MAX_VALUE the next id is 1, so ids are unique only within one
            // cycle.
            if (nextStatementId == Integer.MAX_VALUE) {
                nextStatementId = 0;
            }

            nextStatementId++;

            return nextStatementId;
        }
    }

    /**
     * Returns this statement id.
     * @return This statement id.
     */
    public int getStatementId() {
        return statementId;
    }

    /**
     * Finds result Set by id.
     * @return Result set with the specified id.
     */
    public AbstractResultSet findResultById(int id) {
        Object o1 = null;

        synchronized (results) {
            // Searches newest first, so the most recent match wins. The id is compared with
            // getConcurrencyMode().
            for (int i1 = results.size() - 1; i1 >= 0; i1--) {
                o1 = results.getElement(i1);

                if ( (o1 instanceof AbstractResultSet) &&
                    ( (AbstractResultSet) o1).getConcurrencyMode() == id) {
                    return (AbstractResultSet) o1;
                }
            }

            return null;
        }
    }

    /** 返回connection的Calendar. */
    protected Calendar getCalendar() {
        if (connection != null) {
            return connection.getCalendar();
        } else {
            return null;
        }
    }

    /**
     * Creates a valid instance.
     * @param connection The connection which this Statement belongs to.
     * @exception SQLException Failed initializing
     */
    protected JdbcStatement(BaseConnection connection, int resultSetType,
                               int resultSetConcurrency,
                               int resultSetHoldability) throws SQLException {
        this.connection = connection;
        // All three options are validated before an id is allocated, so a rejected statement uses
        // up no id.
        this.resultSetType = checkResultSetType(resultSetType);
        this.resultSetConcurrency = checkConcurrency(resultSetConcurrency);
        this.resultSetHoldability = checkHoldability(resultSetHoldability);

        statementId = allocateStatementId();
    }

    private int checkResultSetType(int type) throws SQLException {
        switch (type) {
            case ResultSet.TYPE_FORWARD_ONLY:
            case ResultSet.TYPE_SCROLL_INSENSITIVE:
            case ResultSet.TYPE_SCROLL_SENSITIVE:
                break;

            default:
                throw ErrorFactory.create(
                        "Invalid resultSet type: " + type, 139299);
        }

        return type;
    }

    private int checkConcurrency(int concurrency) throws SQLException {
        switch (concurrency) {
            case ResultSet.CONCUR_READ_ONLY:
            case ResultSet.CONCUR_UPDATABLE:
                break;

            default:
                throw ErrorFactory.create(
                        "Invalid resultSet concurrency: " + concurrency,
                        139299);
        }

        return concurrency;
    }

    private int checkHoldability(int holdability) throws SQLException {
        switch (holdability) {
            case ResultSet.HOLD_CURSORS_OVER_COMMIT:
            case ResultSet.CLOSE_CURSORS_AT_COMMIT:
                break;

            default:
                throw ErrorFactory.create(
                        "Invalid resultSet holdability: " + holdability,
                        139299);
        }

        return holdability;
    }

    /* (non-Javadoc)
     * @see java.sql.Statement#executeQuery(java.lang.String)
     */
    public ResultSet executeQuery(String sql) throws SQLException {
        checkOpen();
        return (ResultSet) executeInternal(62, sql, null);
    }

    /* (non-Javadoc)
     * @see java.sql.Statement#executeUpdate(java.lang.String)
     */
    public int executeUpdate(String sql) throws SQLException {
        checkOpen();
        return executeUpdateInternal(sql, null);
    }

    /* (non-Javadoc)
     * @see java.sql.Statement#executeBatch()
     */
    public int[] executeBatch() throws SQLException {
        checkOpen();
        try {
            // A negative batchLimit falls back to 1000. It is passed to closeAll on each command's
            // context.
            int batchLimit = connection.getConfig().lockTimeout;

            if (batchLimit < 0)
                batchLimit = 1000;

            // A command that yields several update counts adds all of them, so the returned array
            // can be longer than the batch.
            IntArrayList intList = new IntArrayList(batch.size());

            for (int i = 0; i < batch.size(); i++) {
                try {
                    StatementContext context = connection.getCachedResult
                                                       ( (String) batch.
                            getElement(i), escapeProcessing);
                    try {
                        // Each command runs with empty BindParams and asks for an update count
                        // (64). A null result counts as 0.
                        Object retval = executeStatement(64,
                                context, new BindParams());
                        intList.add(retval == null ? 0 :
                                    ( (Number) retval).intValue());
                    } finally {
                        context.closeAll(batchLimit);
                    }

                    // Entries after the first that are update counts are added too. ResultSets,
                    // such as generated keys, are skipped.
                    if (results.size() > 1) {
                        Object o2;

                        for (int i1 = 1; i1 < results.size(); i1++) {
                            o2 = results.getElement(i1);

                            if (o2 instanceof Number) {
                                intList.add( ( (Number) o2).intValue());
                            }
                        }
                    }
                } catch (SQLException cause) {
                    // Carries the counts of the commands completed so far, with the cause chained.
                    // The remaining commands are not run.
                    BatchUpdateException se = new BatchUpdateException(cause.toString(),
                            cause.getSQLState(),
                            cause.getErrorCode(),
                            intList.toArray());
                    se.setNextException(cause);
                    throw se;
                }
            }

            return intList.toArray();
        } finally {
            // The batch is cleared whether execution succeeds or fails.
            clearBatch();
        }
    }

    /**
     * Closes all cached results when the holdability is CLOSE_CURSORS_AT_COMMIT.
     */
    void closeIfHoldable() throws SQLException {
        if (resultSetHoldability == ResultSet.CLOSE_CURSORS_AT_COMMIT) {
            closeAllResults();
        }
    }

    /**
     * @return <code>true</code> if the first result is a <code>ResultSet</code>;
     * <code>false</code> if it is an update count or there are no results
     */
    public boolean execute(String sql) throws SQLException {
        checkOpen();
        return executeInternal(-80298029, sql, null) instanceof ResultSet;
    }

    /**
     * Closes all cached Result.<br>
     */
    private void closeAllResults() throws SQLException {
        synchronized (results) {
            try {
                // Closing results.size() entries empties the list. The index is reset even if a
                // close throws.
                closeResults(results.size());
            } finally {
                currentResultIndex = 0;
            }
        }
    }

    /**
     * Closes the first N Results<br>
     */
    private void closeResults(int lastRef) throws SQLException {
        SQLException se = null;

        synchronized (results) {
            Object o;

            // Removes up to lastRef entries from the front. Each entry is removed even if closing
            // it throws. Every new failure is placed in front of the earlier ones, so the thrown
            // exception is the last one that failed.
            while ( (lastRef > 0) && (results.size() > 0)) {
                lastRef--;
                o = results.removeAt(0);

                if (o instanceof ResultSet) {
                    try {
                        ( (ResultSet) o).close();
                    } catch (SQLException close_se) {
                        close_se.setNextException(se);
                        se = close_se;
                    }
                }
            }
        }

        if (se != null) {
            throw se;
        }
    }

    /**
     * Obtains ResultSet or update counts and caches them in <code>results</code>.
     * @param type 62 returns the first ResultSet, 64 the first update count,
     * -80298029 either of them; null if there is no such result.
     * @see java.sql.Statement#execute
     */
    private Object executeInternal(int type, String sql, Object arraying) throws SQLException {
        // The context is always released, with the keepGeneratedKeys flag, whether or not
        // execution throws.
        StatementContext container = connection.getCachedResult(sql,
                escapeProcessing);

        try {
            return executeWith(type, container, arraying);
        } finally {
            connection.applyTimeoutToContext(container, hasKeepGeneratedKeys());
        }
    }

    /**
     * Executes update only
     * @return 0 if there is no update count, otherwise the update count.
     */
    protected int executeUpdateInternal(String sql, Object hold_indexCurColumn) throws SQLException {
        Object o2 = executeInternal(64, sql, hold_indexCurColumn);

        if (o2 == null) {
            return 0;
        } else {
            return ( (Number) o2).intValue();
        }
    }

    /**
     * Executes the SQL and returns all cached results.
     */
    protected Object[] executeForResults(int type, String sql, Object hold_indexCurColumn)
                                 throws SQLException {
        checkOpen();

        StatementContext container = connection.getCachedResult(sql,
                escapeProcessing);

        try {
            executeWith(type, container, hold_indexCurColumn);
            // Returns every cached result as an array, including those the type did not select.
            return results.toArray();
        } finally {
            connection.applyTimeoutToContext(container, hasKeepGeneratedKeys());
        }
    }

    /**
     * Executes the statements of <code>context</code> with the given parameter object.
     * @param lastRef - 62, 64 or -80298029, see {@link #executeInternal}.<br>
     */
    protected Object executeWith(int lastRef,
                         StatementContext context,
                         Object arraying) throws SQLException {
        return executeStatement(lastRef, context, new BindParams(arraying));
    }

    /**
     * Executes the statements of <code>context</code> and caches their results.
     * @return <code>ResultSet</code>, update count or null, depending on <code>lastRef</code>.
     * @exception SQLException
     */
    protected Object executeStatement(int lastRef, StatementContext context,
                              BindParams input) throws SQLException {
        // Results of the previous execution are closed first, and the index goes back to 0.
        closeAllResults();


        Object last = null;

        if (context.statements.length == 1) {
            Object result = connection.executeSingle(this, lastRef, context,
                     input);

            if (result instanceof Number) {
                synchronized (results) {
                    // Generated keys are stored right after their count. getGeneratedKeys relies
                    // on this order.
                    results.add(result);

                    if (input.rows != null) {
                        results.add(input.getGeneratedKeys());
                    }
                }

                if ( (lastRef == 64) ||
                    (lastRef == -80298029)) {
                    last = result;
                }
            }
            else if (result instanceof ResultSet) {
                synchronized (results) {
                    results.add(result);
                }

                if ( (lastRef == 62) || (lastRef == -80298029)) {
                    last = result;
                }
            } else {
                // Any other result, null included, is returned whatever lastRef asked for.
                last = result;
            }
        } else {
            // Entries are cached in finally, so results produced before a failing statement can
            // still be read after the exception.
            ObjectArrayList resultEntries = new ObjectArrayList();

            try {
                connection.executeStatements(resultEntries, this, lastRef,
                                        context, input);
            } finally {
                if (resultEntries.size() > 0) {
                    Object entry = null;

                    for (int i = 0; i < resultEntries.size(); i++) {
                        entry = resultEntries.getElement(i);

                        if (entry instanceof ResultSet) {
                            synchronized (results) {
                                results.add(entry);
                            }

                            // With several ResultSets, the first one is returned.
                            if ( (last == null) && (lastRef == 62)) {
                                last = entry; // 当有多个返回记录集时,将 result 指向第一个元素.
                            }
                        } else if (entry instanceof Number) {
                            synchronized (results) {
                                results.add(entry);

                                if (input.rows != null) {
                                    results.add(input.getGeneratedKeys());
                                }
                            }

                            // With several update counts, the first one is returned.
                            if ( (last == null) && (lastRef == 64)) {
                                last = entry; // 当有多个返回记录集时,将 result 指向第一个元素.
                            }
                        }
                    }

                    // For -80298029 this path returns the last entry, of whatever kind, not the
                    // first.
                    if ( (last == null) && (lastRef == -80298029)) {
                        last = entry;
                    }
                }
            }
        }

        return last;
    }

    protected String getCurrentSql() throws SQLException {
        checkOpen();

        return connection.getDatabaseName();
    }

    /**
     * Checks closed Status of this statement and of its connection.<br>
     */
    protected void checkOpen() throws SQLException {
        // The connection's state is checked too, after this statement's own flag.
        if (closed) {
            throw ErrorFactory.create("This statement is already closed.", 270339);
        }

        connection.ensureOpen();
    }

    /**
     * Get the state of this Statement.
     * @return true if the Statement is closed.
     */
    public boolean isClosed() throws SQLException {
        return closed;
    }

    /**
     * What a commit does to the statement, as BaseConnection tells each open one: with
     * CLOSE_CURSORS_AT_COMMIT its results are closed, with HOLD_CURSORS_OVER_COMMIT they stay.
     */
    protected void reset() throws SQLException {
        if (resultSetHoldability == ResultSet.CLOSE_CURSORS_AT_COMMIT)
            closeAllResults();
    }

    /** Closes the cached results and unregisters this Statement from its connection. */
    public void close() throws SQLException {
        if (!closed) {
            // The flag is set before closing, so a repeated close does nothing even if the first
            // one threw. Unregistering runs even if closing results fails.
            closed = true;

            try {
                closeAllResults();
            } finally {
                connection.unregisterStatement(this);
            }
        }
    }

    /**
     * @return the current result if it is a <code>ResultSet</code>, otherwise null.
     * @see java.sql.Statement#getResultSet
     */
    public ResultSet getResultSet() throws SQLException {
        synchronized (results) {
            Object current = null;
            Object o;

            // An index past the end yields null, not an exception.
            if (results.size() > currentResultIndex) {
                o = results.getElement(currentResultIndex);

                if (o instanceof ResultSet) {
                    current = o;
                    return (ResultSet) current;
                }
            }

            return null;
        }
    }

    /**
     * @returns 更新计数.如果没有,返回 -1.<br>
     * Return current result value which is a update count (a Number Object).<br>
     * @see java.sql.Statement#getUpdateCount
     */
    public int getUpdateCount() throws SQLException {
        synchronized (results) {
            Object current = null;

            // Returns -1 when the index is past the end or the current entry is a ResultSet.
            if (results.size() > currentResultIndex) {
                current = results.getElement(currentResultIndex);

                if (current instanceof Number) {
                    return ( (Number) current).intValue();
                }
            }

            return -1;
        }
    }

    /** The current result will be closed.
     *@return <code>true</code> if there are more results
     */
    public boolean getMoreResults() throws SQLException {
        return getMoreResults(CLOSE_CURRENT_RESULT);
    }

    public boolean getMoreResults(int current) throws SQLException {
        // Closes the entries 0..currentResultIndex. For example, index 1 closes two entries. Then
        // index 0 points at the first result left.
        if (current == CLOSE_ALL_RESULTS) {
            try {
                closeResults(this.currentResultIndex + 1);
            } finally {
                this.currentResultIndex = 0;
            }
        } else if (current == CLOSE_CURRENT_RESULT) {
            // Removing the current entry shifts the next one into the same index, so the index
            // does not move.
            synchronized (results) {
                if (results.size() > currentResultIndex) {
                    Object o = results.removeAt(currentResultIndex);

                    if (o instanceof ResultSet) {
                        ( (ResultSet) o).close();
                    }
                }
            }
        } else {
            // Any other value, such as KEEP_CURRENT_RESULT, only advances the index. The current
            // result stays open and in the list.
            this.currentResultIndex++;
        }

        return getResultSet() != null;
    }

    /**
     * Get the maximum number of bytes that can be returned for character and binary column values.
     * @return The maximum number of bytes returned; a value of 0 means there is no limit.
     */
    public int getMaxFieldSize() throws SQLException {
        return maxFieldSize;
    }

    /**
     * Set the maximum size for a column.
     * @param max The maximum size in bytes for any returned column value.
     */
    public void setMaxFieldSize(int max) throws SQLException {
        if (max < 0) {
            throw ErrorFactory.create(
                    "Error: max>=0 in Statement.setMaxFieldSize(int max), but you have used " +
                    max + ".", 139299);
        }
        maxFieldSize = max;
    }

    public int getMaxRows() throws SQLException {
        // maxRows is a long but the setter takes an int. Any value above Integer.MAX_VALUE would
        // read back as 0.
        if (maxRows <= Integer.MAX_VALUE) {
            return (int) maxRows;
        }

        return 0;
    }

    public void setMaxRows(int max) throws SQLException {
        if (max < 0) {
            throw ErrorFactory.create(
                    "Error: max>=0 in Statement.setMaxRows(int max), but you have used " +
                    max + ".", 139299);
        }
        maxRows = max;
    }

    /**
     * @see java.sql.Statement#setEscapeProcessing
     */
    public void setEscapeProcessing(boolean processEscapes) throws
            SQLException {
        escapeProcessing = processEscapes;
    }

    /**
     * @return The query timeout in seconds.
     */
    public int getQueryTimeout() throws SQLException {
        return queryTimeout;
    }

    /**
     * @param seconds The query timeout in seconds.
     */
    public void setQueryTimeout(int seconds) throws SQLException {
        if (seconds < 0) {
            throw ErrorFactory.create(
                    "Error: seconds>=0 in Statement.setQueryTimeout(int seconds), but you have used " +
                    seconds + ".", 139299);
        }
        queryTimeout = seconds;
    }

    /**
     * Clears the cached results.
     * @see java.sql.Statement#cancel
     */
    public void cancel() throws SQLException {
        closeAllResults();
    }

    /**
     * Get the warnings generated by succesful operations.
     * @return A warning object that contains all operational warnings.
     */
    public SQLWarning getWarnings() throws SQLException {
        return warnings;
    }

    protected void addWarning(SQLWarning warning) {
        if (warnings == null) {
            warnings = warning;
        } else {
            warnings.setNextWarning(warning);
        }
    }

    public void clearWarnings() throws SQLException {
        warnings = null;
    }

    public void setCursorName(String name) throws SQLException {
        if (name == null) {
            // A null name is stored as an empty string.
            this.cursorName = "";
        } else {
            this.cursorName = name;
        }
    }

    /**
     * see the document of <code>ResultSet.setFetchDirection()</code>'s param.
     * Any valid direction is stored as FETCH_FORWARD.
     */
    public void setFetchDirection(int direction) throws SQLException {
        switch (direction) {
            case ResultSet.FETCH_FORWARD:
            case ResultSet.FETCH_REVERSE:
            case ResultSet.FETCH_UNKNOWN:
                // All three accepted directions store FETCH_FORWARD, so getFetchDirection always
                // returns FETCH_FORWARD.
                fetchDirection = ResultSet.FETCH_FORWARD;
                break;

            default:
                throw ErrorFactory.create(
                        "Statement.setFetchDirection(int direction) only accept ResultSet.FETCH_FORWARD, ResultSet.FETCH_REVERSE or ResultSet.FETCH_UNKNOWN",
                        217353);
        }
    }

    public int getFetchDirection() throws SQLException {
        return fetchDirection;
    }

    /**
     * see the document of <code>ResultSet.setFetchSize()</code>'s param.<br>
     */
    public void setFetchSize(int rows) throws SQLException {
        if (rows < 0) {
            throw ErrorFactory.create(
                    "Error: rows>=0 in Statement.setFetchSize(int rows), but you have used " +
                    rows + ".", 139299);
        }
        fetchSize = rows;
    }

    public int getFetchSize() throws SQLException {
        return fetchSize;
    }

    public int getResultSetConcurrency() throws SQLException {
        return resultSetConcurrency;
    }

    public int getResultSetType() throws SQLException {
        return resultSetType;
    }

    public void addBatch(String sql) throws SQLException {
        // Null commands are ignored without error.
        if (sql != null) {
            batch.add(sql);
        }
    }

    public void clearBatch() throws SQLException {
        batch.clear();
    }

    /**
     * @return The connection who created the Statement.
     */
    public Connection getConnection() throws SQLException {
        return connection;
    }

    /**
     * Free up Statement's resources in connection.
     */
    protected void finalize() throws SQLException {
        keepGeneratedKeys = false;
        // close() does nothing if the statement is already closed.
        close();
        connection = null;
        results = null;
        batch = null;
        warnings = null;
    }

    public ResultSet getGeneratedKeys() throws SQLException {
        ResultSet generatedKeysResultSet = null;

        // This removes the current entry, which is the update count, so the generated-keys
        // ResultSet stored after it becomes current. The count is consumed in the process.
        if (getMoreResults()) {
            generatedKeysResultSet = getResultSet();
        }

        // When there are no keys, callers get an empty one-column result instead of null.
        if (generatedKeysResultSet == null) {
            // If there is no ResultSet, provide an empty one with the column GENERATED_KEY
            ColumnDescriptor[] columns = {
                    new ColumnDescriptor(null,
                                                                        0,
                                                                        "GENERATED_KEY",
                                                                        4,
                                                                        0,
                                                                        11,
                                                                        0,
                                                                        0,
                                                                        null),
            };
            ObjectArrayList rows = new ObjectArrayList(1);

            generatedKeysResultSet = new MemoryResultSet(
                    columns, rows, null);
            ( (MemoryResultSet)
             generatedKeysResultSet).setStatement(this);
        } //end if

        return generatedKeysResultSet;
    }

    /**
     * The<i> autoGeneratedKeys </i>should be RETURN_GENERATED_KEYS or
     * NO_GENERATED_KEYS.
     * @return numbers of operated record<br>
     */
    public int executeUpdate(String sql, int autoGeneratedKeys) throws
            SQLException {
        this.checkOpen();
        // Any value other than RETURN_GENERATED_KEYS, including invalid ones, is treated as no
        // generated keys.
        return executeUpdateInternal(sql,
                                     autoGeneratedKeys ==
                                     RETURN_GENERATED_KEYS ? Boolean.TRUE : null);
    }

    /**
     * @return numbers of operated record<br>
     */
    public int executeUpdate(String sql, int[] columnIndexes) throws
            SQLException {
        this.checkOpen();
        return executeUpdateInternal(sql, columnIndexes);
    }

    /**
     * @return numbers of operated record<br>
     */
    public int executeUpdate(String sql, String[] columnNames) throws
            SQLException {
        this.checkOpen();
        return executeUpdateInternal(sql, columnNames);
    }

    /**
     * Valid range of autoGeneratedKeys: RETURN_GENERATED_KEYS or
     * NO_GENERATED_KEYS.<br>
     */
    public boolean execute(String sql, int autoGeneratedKeys) throws
            SQLException {
        this.checkOpen();
        return executeInternal(-80298029, sql,
                               autoGeneratedKeys ==
                               RETURN_GENERATED_KEYS ? Boolean.TRUE : null) instanceof
                ResultSet;
    }

    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        this.checkOpen();
        return executeInternal(-80298029, sql, columnIndexes) instanceof
                ResultSet;
    }

    public boolean execute(String sql, String[] columnNames) throws
            SQLException {
        this.checkOpen();
        return executeInternal(-80298029, sql, columnNames) instanceof
                ResultSet;
    }

    /**
     * @return Holdability of the <code>ResultSet</code> returned by this method.
     */
    public int getResultSetHoldability() throws SQLException {
        return resultSetHoldability;
    }

    public void setKeepGeneratedKeys(boolean keepGeneratedKeys) throws
            SQLException {
        // This flag can only be changed on an open statement.
        checkOpen();
        this.keepGeneratedKeys = keepGeneratedKeys;
    }

    public boolean hasKeepGeneratedKeys() throws SQLException {
        return keepGeneratedKeys;
    }

    private boolean closeOnCompletion;
    private boolean poolable;

    /** Asks that the statement close once its result sets are closed; the request is kept for isCloseOnCompletion. */
    public void closeOnCompletion() throws SQLException {
        checkOpen();
        closeOnCompletion = true;
    }

    public boolean isCloseOnCompletion() throws SQLException {
        checkOpen();
        return closeOnCompletion;
    }

    /** A hint for statement pools, kept as given. */
    public void setPoolable(boolean poolable) throws SQLException {
        checkOpen();
        this.poolable = poolable;
    }

    public boolean isPoolable() throws SQLException {
        checkOpen();
        return poolable;
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (!iface.isInstance(this))
            throw ErrorFactory.create("Not a wrapper for " + iface.getName() + ".", 0x22018);
        return iface.cast(this);
    }
}
