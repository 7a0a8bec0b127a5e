package com.valsalia.sql;

import com.dorlafen.msg.base.AbstractMessageStatement;
import com.valsalia.sql.common.CachedResultSet;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.util.Calendar;

/**
 * Statement over an AbstractConnection that keeps every outcome of the last execution (result
 * sets, update counts, generated keys) in the inherited results list, in order. currentResultIndex
 * points at the entry that getResultSet and getUpdateCount report.
 */
public class JdbcStatement extends AbstractMessageStatement implements Statement  {

    protected AbstractConnection connection = null;

    protected com.dorlafen.global.ObjectArrayList batchCommands = new com.dorlafen.global.ObjectArrayList(10);

    protected int maxFieldSize = 0;
    protected long maxRows = 0;
    private int fetchSize = 0;
    private int fetchDirection = ResultSet.FETCH_FORWARD;
    private int queryTimeout = 0;
    private int resultSetType = ResultSet.TYPE_FORWARD_ONLY;
    /**
     * The resultset concurrency for result sets generated from this statement
     */
    private int resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
    /**
     * The resultset holdability for result set generated from this statement
     */
    private int resultSetHoldability = ResultSet.CLOSE_CURSORS_AT_COMMIT;
    /**
     * Whether or not this statement is closed.
     */
    private boolean closed = false;

    /**
     * These values match the java.sql.Statement constants of the same names, so getMoreResults
     * accepts either.
     */
    final static int CLOSE_CURRENT_RESULT=1;
    final static int KEEP_CURRENT_RESULT=2;
    final static int CLOSE_ALL_RESULTS=3;


    private boolean escapeProcessing = false;


    private SQLWarning warnings = null;
    String cursorName;
    private int currentResultIndex = 0;

    /**
     * Same values as the java.sql.Statement constants of the same names.
     */
    final static int RETURN_GENERATED_KEYS = 1;
    final static int SUCCESS_NO_INFO = -2;
    final static int EXECUTE_FAILED = -3;
    final static int NO_GENERATED_KEYS = 2;


    public com.dorlafen.msg.ServiceSession getConnectionHandle() {
        return connection;
    }

    protected Calendar getCalendar() {
        if (connection != null)
            return connection.getCalendar();
        else
            return null;
    }



    /**
     * Creates the new Statement with the selected resultset type,
     * resultset concurrency and resultset holdability
     *
     */
    protected JdbcStatement(AbstractConnection connection,
                            int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        this.connection = connection;
        this.resultSetType = validateResultSetType(resultSetType);
        this.resultSetConcurrency = validateResultSetConcurrency(resultSetConcurrency);
        this.resultSetHoldability = validateHoldability(resultSetHoldability);


        // Field initializers, including poolable = false at the end of the class, run before this
        // body, so this flag is not overwritten. checkOpen inside setPoolableFlag makes
        // construction fail when the connection is already closed.
        this.setPoolableFlag(isPoolableByDefault());

    }

    /**
     * Validate the result set type to make sure that it corresponds
     * to one of the resultset types defined in ResultSet.
     */
    private int validateResultSetType(int resultSetType) throws SQLException
    {
        switch (resultSetType)
        {
            case ResultSet.TYPE_FORWARD_ONLY:
            case ResultSet.TYPE_SCROLL_INSENSITIVE:
            case ResultSet.TYPE_SCROLL_SENSITIVE:
                return resultSetType;
            default:
                throw com.dorlafen.global.ErrorFactory.create(
                        "Invalid resultSet type: "+resultSetType
                        , 139299);
        }
    }

    /**
     * Validate the result set concurrency
     */
    private int validateResultSetConcurrency(int resultSetConcurrency)
            throws SQLException
    {
        switch(resultSetConcurrency)
        {
            case ResultSet.CONCUR_READ_ONLY:
            case ResultSet.CONCUR_UPDATABLE:
                return resultSetConcurrency;
            default:
                throw com.dorlafen.global.ErrorFactory.create(
                        "Invalid resultSet concurrency: "+resultSetConcurrency
                        , 139299);
        }
    }

    /**
     * Validate the holdability value
     */
    private int validateHoldability(int holdability) throws SQLException
    {
        switch(holdability)
        {
            case ResultSet.HOLD_CURSORS_OVER_COMMIT:
            case ResultSet.CLOSE_CURSORS_AT_COMMIT:
                return holdability;
            default:
                throw com.dorlafen.global.ErrorFactory.create("Invalid resultSet holdability: " + holdability
                        , 139299);
        }
    }


    /**
     * Execute a SQL statement that returns a single ResultSet.
     */
    public ResultSet executeQuery(String sql) throws SQLException {
        checkOpen();
        return (ResultSet) executeInternal(65, sql, null);
    }

    /**
     * Execute a SQL statement and return its update count.
     */
    public int executeUpdate(String sql) throws SQLException {
        checkOpen();
        return executeUpdateInternal(sql, null);
    }

    /**
     * Submit a batch of commands to the database for execution
     */
    public int[] executeBatch() throws SQLException {

        checkOpen();

        try {

            // A negative configured buffer size is replaced by 1000 before it is handed to
            // release.
            int bufferSize = this.connection.getConfig().bufferSize;
            if (bufferSize < 0)
                bufferSize = 1000;

            com.dorlafen.global.IntList returnBatch = new com.dorlafen.global.IntList(batchCommands.size());

            for (int i = 0; i < batchCommands.size(); i++) {
                try {
                    // Each batch entry is parsed on its own, so a command that fails stops the
                    // batch at that entry.
                    StatementBase stmt = this.connection.getCachedStatement((String) (batchCommands.get(i)), this.escapeProcessing);
                    try {
                        Object ret = executeCore(67, stmt, new ColumnFilter());
                        // A command that yields no update count is recorded as 0.
                        returnBatch.add(ret == null ? 0 : ((Number) ret).intValue());
                    } finally {
                        // Released here rather than returned to the connection cache as
                        // executeInternal does.
                        stmt.release(bufferSize);
                    }

                    // collect the further update counts of this command
                    if (this.results.size() > 1) {
                        // Entry 0 is the count already recorded above. Only further Number entries
                        // are appended, so result sets and generated keys of a multi-statement
                        // command are skipped.
                        for (int j = 1; j < this.results.size(); j++) {
                            Object answer = this.results.get(j);
                            if (answer instanceof Number) {
                                returnBatch.add(((Number) answer).intValue());
                            }
                        }
                    }

                } catch (SQLException e) {
                    // The exception carries the counts of the commands that finished before the
                    // failure, with the original error chained after it.
                    BatchUpdateException batchException =
                            new BatchUpdateException(e.toString(),
                                    e.getSQLState(),
                                    e.getErrorCode(),
                                    returnBatch.toArray());
                    batchException.setNextException(e);
                    throw batchException;
                }
            }

            return returnBatch.toArray();
        } finally {
            // The batch is emptied whether it succeeded or failed, so a failed batch cannot be
            // re-run with executeBatch.
            clearBatch();
        }
    }



    /**
     * Close the results of the current statement if we are supposed
     * to close them on commit, according to its holdability.
     */
    void closeResultsOnCommit() throws SQLException {
        // With HOLD_CURSORS_OVER_COMMIT the results survive a commit untouched.
        if (resultSetHoldability == ResultSet.CLOSE_CURSORS_AT_COMMIT) {
            closeAllResults();
        }
    }



    public boolean execute(String sql) throws SQLException {
        checkOpen();
        // True only when the returned outcome is a ResultSet. An update count or no outcome gives
        // false.
        return executeInternal(-80298029, sql, null) instanceof ResultSet;
    }





    private void closeAllResults() throws SQLException {
        synchronized (this.results) {
            try {
                // Closes every entry. The index is reset in finally, so it returns to 0 even when
                // a close fails.
                closeResults(results.size());
            } finally {
                currentResultIndex = 0;
            }
        }
    }

    private void closeResults(int count) throws SQLException {
        SQLException sex = null;
        synchronized (this.results) {
            // Takes entries from the head, so count is the number of leading entries to drop.
            // Non-ResultSet entries are removed without any other action.
            while (count > 0 && this.results.size() > 0) {
                Object ret = this.results.remove(0);
                if (ret instanceof ResultSet) {
                    try {
                        ((ResultSet) ret).close();
                    } catch (SQLException e) {
                        // A failing close does not stop the loop. The errors are chained newest
                        // first, and the chain is thrown only after every requested entry is gone.
                        if (sex == null) {
                            sex = e;
                        } else {
                            e.setNextException(sex);
                            sex = e;
                        }
                    }
                }
                count--;
            }
        }
        if (sex != null) throw sex;
    }


    private Object executeInternal(int executeMode, String sql, Object fieldFilter) throws SQLException {
        StatementBase stmt = this.connection.getCachedStatement(sql, this.escapeProcessing);
        try {
            return executeWithArgs(executeMode, stmt, fieldFilter);
        } finally {
            // The parsed statement goes back to the connection cache even when execution throws,
            // and the poolable flag is passed along.
            connection.prepareCached(stmt, isPoolableFlag());
        }
    }



    /**
     * Executes an update and returns its update count, or 0 if there is none.
     *
     * @param pass1 the SQL text
     * @param pass2 the request for generated keys
     * @return the update count
     */

    protected int executeUpdateInternal(String pass1, Object pass2) throws SQLException {

        // A null outcome, for example when the mode was not an update, is reported as 0.
        Object ret = executeInternal(67, pass1, pass2);
        if (ret == null)
            return 0;
        else
            return ((Number) ret).intValue();
    }


    public Object[] executeForResults(int executeMode, String sql, Object fieldFilter) throws SQLException {
        checkOpen();
        StatementBase stmt = this.connection.getCachedStatement(sql, this.escapeProcessing);

        try {
            executeWithArgs(executeMode, stmt, fieldFilter);
            // The snapshot holds every outcome of this execution, not only the one executeCore
            // returned.
            return this.results.toArray();
        } finally {
            this.connection.prepareCached(stmt, this.isPoolableFlag());
        }
    }

    protected Object executeWithArgs(int executeMode, StatementBase stmt, Object fieldFilter) throws SQLException {

        return executeCore(executeMode, stmt, new ColumnFilter(fieldFilter));
    }


    /**
     * Runs a statement. The execute mode is 65 for a query, 67 for an update
     * and -80298029 for any kind of result.
     */
    protected Object executeCore(int executeMode, StatementBase stmt, ColumnFilter fieldFilter) throws SQLException {

        // Earlier outcomes are closed first, so results holds only this execution and the index
        // starts at 0.
        closeAllResults();

        Object ret = null;

        if (stmt.columns.length == 1) {
            ret = connection.executeStatement(this, executeMode, stmt, fieldFilter);
            if (ret instanceof Number) {

                synchronized (this.results) {
                    this.results.add(ret);
                    // Generated keys are stored directly after their update count.
                    // getGeneratedKeys relies on this order.
                    if (fieldFilter.values != null)
                        this.results.add(fieldFilter.getGeneratedKeys());
                }

                if ((executeMode == 67) || (executeMode == -80298029)) {
                    // the update count is returned
                } else {
                    ret = null;
                }
            } else if (ret instanceof ResultSet) {

                synchronized (this.results) {
                    this.results.add(ret);
                }

                if ((executeMode == 65) || (executeMode == -80298029)) {
                    // the result set is returned
                } else {
                    ret = null;
                }
            }

        } else {
            com.dorlafen.global.ObjectArrayList answers = new com.dorlafen.global.ObjectArrayList();

            try {
                // With several statements, answers is read in finally, so outcomes produced before
                // a failure are still recorded and can be closed later.
                connection.executeBatch(answers, this, executeMode, stmt, fieldFilter);
            } finally {
                if (answers.size() > 0) {
                    Object answer = null;
                    for (int i = 0; i < answers.size(); i++) {
                        answer = answers.get(i);
                        if (answer instanceof ResultSet) {

                            synchronized (this.results) {
                                this.results.add(answer);
                            }
                            // In query mode the first result set is returned. In update mode the
                            // first update count is returned.
                            if (ret == null && executeMode == 65)
                                ret = answer;

                        } else if (answer instanceof Number) {


                            synchronized (this.results) {
                                this.results.add(answer);
                                if (fieldFilter.values != null)
                                    this.results.add(fieldFilter.getGeneratedKeys());
                            }
                            if (ret == null && executeMode == 67)
                                ret = answer;
                        }
                    }

                    // for any kind of result, the last answer is returned
                    if (ret == null && executeMode == -80298029)
                        ret = answer;

                }
            }

        }

        return ret;
    }

    protected String getDbName() throws SQLException {
        checkOpen();
        return connection.getCharacterEncoding();
    }




    /**
     * Checks that the Statement is open
     *
     * @throws SQLException if the statement is closed
     */
    protected void checkOpen() throws SQLException {
        // The connection is checked as well, so a statement on a closed connection is unusable
        // even though it is not itself closed.
        if (this.closed)
            throw com.dorlafen.global.ErrorFactory.create(
                    "This statement is already closed.", 270339);
        this.connection.checkOpen();
    }

    public boolean isStatementClosed() throws SQLException {
        return this.closed;
    }

    public void close() throws SQLException {

        if (closed)
            return;

        // The flag is set before anything that can throw, so a repeated close returns at once even
        // if closing the results failed.
        closed = true;

        try {
            closeAllResults();

        } finally {
            // Runs even when closing a result fails, so the connection always stops tracking this
            // statement.
            connection.removeStatement(this);
        }
    }


    // get statement status

    public ResultSet getResultSet() throws SQLException {
        synchronized (this.results) {
            if (this.results.size() > currentResultIndex) {
                Object obj = this.results.get(currentResultIndex);
                if (obj instanceof ResultSet) {
                    return (ResultSet) obj;
                }
            }

            return null;
        }
    }

    public int getUpdateCount() throws SQLException {
        synchronized (this.results) {
            if (this.results.size() > currentResultIndex) {
                Object obj = this.results.get(currentResultIndex);
                if (obj instanceof Number) {
                    return ((Number) obj).intValue();
                }
            }

            // -1 means there is no current entry or it is not an update count.
            return -1;
        }
    }

    public boolean getMoreResults() throws SQLException {
        return getMoreResults(CLOSE_CURRENT_RESULT);
    }

    public boolean getMoreResults(int current) throws SQLException {
        // Closes every entry up to and including the current one, then restarts at index 0.
        if (current == CLOSE_ALL_RESULTS) {
            try {
                closeResults(this.currentResultIndex + 1);
            } finally {
                currentResultIndex = 0;
            }
        } else if (current == CLOSE_CURRENT_RESULT) {

            synchronized (this.results) {
                if (this.results.size() > currentResultIndex) {
                    // Removing the current entry moves the next one into its place, so the index
                    // stays the same.
                    Object obj = this.results.remove(currentResultIndex);
                    if (obj instanceof ResultSet) {
                        ((ResultSet) obj).close();
                    }
                }
            }
        } else {
            // KEEP_CURRENT_RESULT, and any other value, leaves the entry open and advances past
            // it.
            currentResultIndex++;
        }
        // True whenever any entry remains at the index, whether a result set or an update count.
        return this.results.size() > currentResultIndex;
    }


    // JDBC: Driver-specific Methods

    public int getMaxFieldSize() throws SQLException {
        return maxFieldSize;
    }

    public void setMaxFieldSize(int max) throws SQLException {
        // Zero is accepted. Only negative limits are rejected.
        if (max < 0)
            throw com.dorlafen.global.ErrorFactory.create(
                    "Error: max>=0 in Statement.setMaxFieldSize(int max), but you have used " + max + "."
                    , 139299);
        maxFieldSize = max;
    }

    public int getMaxRows() throws SQLException {
        // maxRows is a long, so a value beyond the int range is reported as 0.
        if (maxRows <= Integer.MAX_VALUE)
            return (int) maxRows;
        else
            return 0;
    }

    public void setMaxRows(int max) throws SQLException {
        if (max < 0)
            throw com.dorlafen.global.ErrorFactory.create(
                    "Error: max>=0 in Statement.setMaxRows(int max), but you have used " + max + "."
                    , 139299);
        maxRows = max;
    }


    public void setEscapeProcessing(boolean enable) throws SQLException {
        this.escapeProcessing = enable;
    }

    // JDBC: Other Methods

    public int getQueryTimeout() throws SQLException {
        return queryTimeout;
    }

    public void setQueryTimeout(int seconds) throws SQLException {
        if (seconds < 0)
            throw com.dorlafen.global.ErrorFactory.create(
                    "Error: seconds>=0 in Statement.setQueryTimeout(int seconds), but you have used " + seconds + "."
                    , 139299);
        queryTimeout = seconds;
    }

    public void cancel() throws SQLException {
        // Only closes the outcomes already held. Nothing else is signalled to the connection.
        closeAllResults();
    }

    public SQLWarning getWarnings() throws SQLException {
        return warnings;
    }

    protected void addWarning(SQLWarning warning) {
        if (this.warnings == null) {
            this.warnings = warning;
        } else {
            // setNextWarning appends to the end of the chain, so warnings keep the order they were
            // added in.
            this.warnings.setNextWarning(warning);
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
     * Gives the driver a hint as to the direction in which
     * the rows in a result set will be processed. Every accepted
     * value leaves the direction at <code>ResultSet.FETCH_FORWARD</code>.
     *
     * @param direction one of <code>ResultSet.FETCH_FORWARD</code>,
     *                  <code>ResultSet.FETCH_REVERSE</code>, or
     *                  <code>ResultSet.FETCH_UNKNOWN</code>
     * @exception SQLException if the direction is none of these values
     */
    public void setFetchDirection(int direction) throws SQLException {

        switch (direction) 
        {
            case ResultSet.FETCH_FORWARD:
            case ResultSet.FETCH_REVERSE:
            case ResultSet.FETCH_UNKNOWN:
                fetchDirection = ResultSet.FETCH_FORWARD;
                break;
            default:
                throw com.dorlafen.global.ErrorFactory.create(
                        "Statement.setFetchDirection(int direction) only accept ResultSet.FETCH_FORWARD, ResultSet.FETCH_REVERSE or ResultSet.FETCH_UNKNOWN"
                        , 217353);
        }

    }

    /**
     * Retrieve the direction for fetching rows from
     * database tables that is the default for result sets
     * generated from this <code>Statement</code> object.
     *
     * @return the default fetch direction for result sets
     * generated from this <code>Statement</code> object
     */
    public int getFetchDirection() throws SQLException {
        return fetchDirection;
    }

    /**
     * <p>Gives the JDBC driver a hint as to the number of rows that should
     * be fetched from the database when more rows are needed for 
     * <code>ResultSet</code> objects generated by this 
     * <code>Statement</code>. The default value is zero.
     *
     * @param rows the number of rows to fetch
     * @exception SQLException if <code>rows</code> is negative
     */
    public void setFetchSize(int rows) throws SQLException {
        if (rows < 0)
            throw com.dorlafen.global.ErrorFactory.create(
                    "Error: rows>=0 in Statement.setFetchSize(int rows), but you have used " + rows + "."
                    , 139299);
        fetchSize = rows;
    }

    /**
     * Retrieve the number of result set rows that is the default
     * fetch size for <code>ResultSet</code> objects
     * generated from this <code>Statement</code> object.
     *
     * @return the default fetch size for result sets generated
     * from this <code>Statement</code> object
     */
    public int getFetchSize() throws SQLException {
        return fetchSize;
    }

    /**
     * Retrieve the result set concurrency for <code>ResultSet</code> objects
     * generated from this <code>Statement</code> object.
     *
     * @return either <code>ResultSet.CONCUR_READ_ONLY</code> or
     * <code>ResultSet.CONCUR_UPDATABLE</code>
     */
    public int getResultSetConcurrency() throws SQLException {
        return resultSetConcurrency;
    }

    /**
     * Retrieve the result set type for <code>ResultSet</code> objects
     * generated from this <code>Statement</code> object.
     *
     * @return one of <code>ResultSet.TYPE_FORWARD_ONLY</code>,
     * <code>ResultSet.TYPE_SCROLL_INSENSITIVE</code>, or
     * <code>ResultSet.TYPE_SCROLL_SENSITIVE</code>
     */
    public int getResultSetType() throws SQLException {
        return resultSetType;
    }


    public void addBatch(String s) throws SQLException {
        if (s != null) {
            this.batchCommands.add(s);
        }
    }

    public void clearBatch() throws SQLException {
        this.batchCommands.clear();
    }


    public Connection getConnection() throws SQLException {

        return this.connection;
    }




    /**
     * Ensure resources are cleared when no longer in use.
     */
    protected void finalize() throws SQLException {
        this.poolable = false;
        this.close();
        this.connection = null;
        this.results = null;
        this.batchCommands = null;
        this.warnings = null;
    }

    public ResultSet getGeneratedKeys() throws SQLException {
        ResultSet rs = null;
        // Moves past the current entry, normally the update count, onto the generated keys stored
        // right after it. The count is closed and removed by this step.
        if (getMoreResults()) {
            rs = getResultSet();
        }
        if (rs == null) {
            // With no keys available, an empty one-column INTEGER result set named GENERATED_KEY
            // is returned instead of null.
            com.valsalia.sql.common.Column[] columns = {
                    new com.valsalia.sql.common.Column(null, 0, "GENERATED_KEY",
                            Types.INTEGER, 0, 11, 0, 0, null) };
            com.dorlafen.global.ObjectArrayList data =
                    new com.dorlafen.global.ObjectArrayList(1);
            rs = new CachedResultSet(columns, data, null);
            ((CachedResultSet) rs).setStatement(this);
        }
        return rs;
    }

    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        checkOpen();
        // Any value other than RETURN_GENERATED_KEYS passes null, which asks for no keys.
        return executeUpdateInternal(sql, (autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS) ? Boolean.TRUE : null);
    }

    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        checkOpen();
        return executeUpdateInternal(sql, columnIndexes);
    }

    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        checkOpen();
        return executeUpdateInternal(sql, columnNames);
    }

    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        checkOpen();
        return executeInternal(-80298029, sql, (autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS) ? Boolean.TRUE : null) instanceof ResultSet;
    }

    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        checkOpen();
        return executeInternal(-80298029, sql, columnIndexes) instanceof ResultSet;
    }

    public boolean execute(String sql, String[] columnNames) throws SQLException {
        checkOpen();
        return executeInternal(-80298029, sql, columnNames) instanceof ResultSet;
    }

    /**
     * Returns the state of the holdability property for <code>ResultSet</code>
     * objects produced from this <code>Statement</code> object.
     *
     * @return an <code>int</code> representing the holdability of this
     *         <code>ResultSet</code> object; either
     *         <code>ResultSet.HOLD_CURSORS_OVER_COMMIT</code> or
     *         <code>ResultSet.CLOSE_CURSORS_AT_COMMIT</code>
     */
    public int getResultSetHoldability() throws SQLException {
        return resultSetHoldability;
    }

    /**
     * Sets whether this statement may be kept for reuse by the connection.
     *
     * @param poolable the poolable setting for this object
     * @throws java.sql.SQLException if this statement or its connection is closed
     */
    public void setPoolableFlag(boolean poolable) throws SQLException {
        // Poolability can only be changed while the statement and its connection are open.
        checkOpen();
        this.poolable = poolable;
    }

    /**
     * Retrieves the poolable setting for this object.
     *
     * @return true if this statement is poolable or not.
     */
    public boolean isPoolableFlag() throws SQLException {
        return poolable;
    }

    private boolean poolable = false;

}
