/*
 * Implements a client-side JDBC statement that sends SQL to a RemoteSession and keeps the returned
 * outcomes locally. Each execute path first closes whatever the previous run left, then calls
 * session.execute. wrapResult turns each reply entry into a result set or leaves it as a number,
 * and the entries are queued in the shared results list. getResultSet, getUpdateCount and
 * getMoreResults walk that list by currentResultIndex. close unregisters from the connection,
 * discards pending results and releases the session. Limits such as max rows and query timeout are
 * stored here and also pushed to the session.
 */
package com.valsalia.sql.remote;

import com.dorlafen.global.BatchResults;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectArrayList;
import com.valsalia.sql.common.CachedResultSet;
import com.valsalia.sql.common.Column;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.util.Calendar;

public class RemoteStatement implements Statement {

    /**
     * Used for every execute and setting call. wrapResult derives a separate session per returned
     * cursor from this session's connection id.
     */
    protected RemoteSession session;

    /**
     * Cleared by close, after which getCalendar returns null.
     */
    protected RemoteConnection connection = null;

    /**
     * Ordered queue of the current execution's outcomes, holding ResultSet objects and Number
     * update counts in reply order. Reads and removals are synchronized on the list itself.
     */
    protected ObjectArrayList results = new ObjectArrayList(10);

    /**
     * SQL strings queued by addBatch. executeBatch runs them one at a time and empties the queue
     * afterwards, even on failure.
     */
    protected ObjectArrayList batchSql = new ObjectArrayList(10);

    protected int maxFieldSize = 0;

    /**
     * Within this class it is assigned only by setMaxRows, from a non-negative int.
     */
    protected long maxRows = 0;

    private int fetchSize = 0;
    private int fetchDirection = ResultSet.FETCH_FORWARD;
    private int queryTimeout = 0;

    private int resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
    private int resultSetType = ResultSet.TYPE_FORWARD_ONLY;
    private int resultSetHoldability = ResultSet.CLOSE_CURSORS_AT_COMMIT;

    private boolean closed = false;

    /**
     * Modes for getMoreResults(int). Any value other than CLOSE_CURRENT_RESULT or
     * CLOSE_ALL_RESULTS only advances currentResultIndex and closes nothing.
     */
    static final int CLOSE_CURRENT_RESULT = 1;

    static final int KEEP_CURRENT_RESULT = 2;

    static final int CLOSE_ALL_RESULTS = 3;

    private boolean escapeProcessing = false;

    String cursorName;

    private java.sql.ResultSet currentResultSet = null;

    /**
     * Position in results that getResultSet and getUpdateCount read. It is reset to 0 whenever all
     * pending results are closed.
     */
    private int currentResultIndex = 0;

    /**
     * When a caller passes this flag, the flag-taking execute and executeUpdate send Boolean.TRUE
     * as the generated-keys argument; any other flag sends null.
     */
    static final int RETURN_GENERATED_KEYS = 1;

    static final int SUCCESS_NO_INFO = -2;
    static final int EXECUTE_FAILED = -3;

    static final int NO_GENERATED_KEYS = 2;

    /**
     * Requires an open statement, because connection is null after close.
     */
    protected String getUrl() throws SQLException {
        checkOpen();
        return connection.getUrl();
    }

    protected Calendar getCalendar() {
        if (connection != null)
            return connection.getCalendar();
        else
            return null;
    }

    /**
     * Stores cursor type, concurrency and holdability exactly as given, without checking them. The
     * query timeout starts from the session's default.
     */
    protected RemoteStatement(RemoteSession session, RemoteConnection connection,
            int resultSetType, int resultSetConcurrencied, int resultSetHoldability) throws SQLException {

        this.session = session;
        this.connection = connection;

        this.resultSetType = resultSetType;
        this.resultSetConcurrency = resultSetConcurrencied;
        this.resultSetHoldability = resultSetHoldability;

        queryTimeout = session.getDefaultQueryTimeout();

    }

    /**
     * If the SQL produced no result set, executeInternal returns null and so does this method.
     */
    public ResultSet executeQuery(String sql) throws SQLException {
        checkOpen();
        return (ResultSet) executeInternal(65, sql, null);
    }

    public int executeUpdate(String sql) throws SQLException {
        checkOpen();
        return executeUpdateInternal(sql, null);
    }

    /**
     * Runs each queued SQL string as a separate update and collects the counts in order. Update
     * counts after the first that one string produced are appended as well. For example, a batch
     * of two strings where the first reports counts 3 and 1 and the second reports 5 returns [3,
     * 1, 5].
     */
    public int[] executeBatch() throws SQLException {
        checkOpen();
        try {

            BatchResults arr = new BatchResults(batchSql.size());

            for (int i = 0; i < batchSql.size(); i++) {

                try {
                    arr.addResult(executeUpdateInternal((String) batchSql.get(i), null));

                    // executeUpdateInternal closed earlier entries, so results holds only this
                    // string's outcomes. Later entries are added only when they are numbers;
                    // result sets among them are skipped.
                    if (results.size() > 1) {
                        for (int j = 1; j < results.size(); j++) {
                            Object obj = results.get(j);
                            if (obj instanceof Number)
                                arr.addResult(((Number) obj).intValue());
                        }
                    }
                } catch (SQLException ex) {

                    // The failure becomes a BatchUpdateException carrying the counts gathered so
                    // far, so the caller can see how far the batch got. The original exception is
                    // chained as the next exception.
                    BatchUpdateException newEx = new BatchUpdateException(ex
                            .toString(), ex.getSQLState(), ex.getErrorCode(), arr
                            .getResults());

                    newEx.setNextException(ex);

                    throw newEx;
                }
            }

            return arr.getResults();
        } finally {

            // Runs in finally so the queue is emptied whether the batch succeeded or threw.
            clearBatch();
        }

    }

    /**
     * Returns true only when the first reply entry is a result set. An update count or an empty
     * reply gives false.
     */
    public boolean execute(String sql) throws SQLException {
        checkOpen();
        Object rst = executeInternal(-80298029, sql, null);
        return (rst instanceof ResultSet);
    }

    /**
     * Closes and removes every queued result, then resets the read position. It is called before
     * each execution and by cancel and close.
     */
    private void closePendingResults() throws SQLException {

        synchronized (results) {

            try {

                closeResults(results.size());
            } finally {

                // Reset in finally, so a failed close still leaves the index at the head of the
                // list.
                currentResultIndex = 0;
            }
        }

    }

    /**
     * Removes up to requestCurrentIndex entries from the head of results and closes those that are
     * result sets. A failing close does not stop the loop. Each new exception is linked in front
     * of the one caught before it, and the newest is thrown once all requested entries are
     * removed.
     */
    private void closeResults(int requestCurrentIndex) throws SQLException {

        SQLException ex = null;

        synchronized (results) {

            while (requestCurrentIndex > 0 && results.size() > 0) {

                Object rst = results.removeAt(0);

                if (rst instanceof ResultSet) {

                    try {

                        ((ResultSet) rst).close();
                    } catch (SQLException e) {
                        e.setNextException(ex);
                        ex = e;
                    }
                }

                requestCurrentIndex--;
            }
        }

        if (ex != null) {
            throw ex;
        }
    }

    /**
     * Returns the first update count in the reply, or 0 when the reply contains none, for example
     * when the SQL returned only a result set.
     */
    protected int executeUpdateInternal(String sql, Object genKeys) throws SQLException {

        Object result = executeInternal(67, sql, genKeys);

        if (result == null) {
            return 0;
        }

        return ((Number) result).intValue();
    }

    /**
     * An Object[] entry describes a server-side cursor: element 0 is a session token, 1 the column
     * descriptors, 2 the SQL text, and 3 an int[] whose first value is the flags. It becomes a
     * RemoteResultSet on a new session with the same connection id and that token. A
     * CachedResultSet is only linked back to this statement, and any other value passes through
     * unchanged.
     */
    protected Object wrapResult(Object result) throws SQLException {

        if (result instanceof Object[]) {

            Object[] params = (Object[]) result;

            RemoteSession sl = new RemoteSession(session.getConnectionId());

            sl.setToken((byte[]) params[0]);

            RemoteQuery jsql = new RemoteQuery();

            jsql.columns = new Column[((Object[]) params[1]).length];

            // Copies element by element because params[1] is an Object[] while columns is a
            // Column[]. An element that is not a Column makes arraycopy throw ArrayStoreException.
            System.arraycopy(params[1], 0, jsql.columns, 0, jsql.columns.length);

            jsql.sql = (String) params[2];

            jsql.flags = ((int[]) params[3])[0];

            // The cursor receives the fetch size in effect at execution time.
            return new RemoteResultSet(sl, this, jsql, fetchSize);

        } else if (result instanceof CachedResultSet) {

            ((CachedResultSet) result).setStatement(this);
        }

        return result;
    }

    // type 65 returns the first result set, 67 the first update count,
    // -80298029 the first result of any kind
    protected Object executeInternal(int type, String sql, Object genKey)
            throws SQLException {

        // Closing earlier results first keeps the results list limited to this execution's
        // outcomes.
        closePendingResults();

        Object[] results = session.execute(type, sql, genKey);

        Object ret = null;

        if (results != null) {

            // Each entry is wrapped in place. Result sets and numbers are queued; any other value,
            // such as null, is not queued but still counts as the first entry in the any-kind
            // mode.
            for (int i = 0; i < results.length; i++) {

                results[i] = wrapResult(results[i]);

                if (results[i] instanceof ResultSet) {

                    synchronized (this.results) {
                        this.results.add(results[i]);
                    }

                    if (type == 65 && ret == null) {
                        ret = results[i];
                    }
                } else if (results[i] instanceof Number) {

                    synchronized (this.results) {
                        this.results.add(results[i]);
                    }

                    if (type == 67 && ret == null) {
                        ret = results[i];
                    }
                }
            }

            // In this mode the first reply entry is returned as it is, even when it is neither a
            // result set nor a number.
            if (type == -80298029) {
                if (results.length > 0)
                    ret = results[0];
            }
        }

        return ret;
    }

    /**
     * Uses the same queuing and selection as executeInternal, but sends a parameter array instead
     * of SQL text and a key argument.
     */
    protected Object executeInternalWithParams(int type, Object[] params)
            throws SQLException {

        closePendingResults();

        Object[] results = session.execute(type, params);

        Object ret = null;

        if (results != null) {

            for (int i = 0; i < results.length; i++) {

                results[i] = wrapResult(results[i]);

                if (results[i] instanceof ResultSet) {

                    synchronized (this.results) {
                        this.results.add(results[i]);
                    }

                    if (type == 65 && ret == null) {
                        ret = results[i];
                    }
                } else if (results[i] instanceof Number) {

                    synchronized (this.results) {
                        this.results.add(results[i]);
                    }

                    if (type == 67 && ret == null) {
                        ret = results[i];
                    }
                }
            }

            if (type == -80298029) {
                if (results.length > 0)
                    ret = results[0];
            }
        }

        return ret;
    }

    /**
     * Checks this statement's own flag first, so a closed statement reports that error without
     * reaching the connection. The connection is then asked to confirm it is open.
     */
    protected void checkOpen() throws SQLException {
        if (closed) {
            throw ErrorFactory
                    .create("This statement is already closed.", 270339);
        }
        connection.ensureOpen();
    }

    public boolean isClosed() throws SQLException {
        return closed;
    }

    /**
     * Marks the statement closed first, so a second call returns at once. The session is released
     * even when unregistering or closing results throws, and that exception is rethrown
     * afterwards.
     */
    public void close() throws SQLException {
        if (closed) return;

        closed = true;
        SQLException ex = null;

        try {

            connection.unregisterStatement(this);
            connection = null;

            closePendingResults();
        } catch (SQLException e) {
            e.setNextException(ex);
            ex = e;
        }

        session.releaseSession();

        if (ex != null) {
            throw ex;
        }
    }

    /**
     * Returns null when the current entry is an update count or no entry is left.
     */
    public ResultSet getResultSet() throws SQLException {

        synchronized (results) {
            if (results.size() > currentResultIndex) {
                Object obj = results.get(currentResultIndex);
                if (obj instanceof ResultSet)
                    return (ResultSet) obj;
            }
        }

        return null;
    }

    /**
     * Returns -1 when the current entry is a result set or no entry is left.
     */
    public int getUpdateCount() throws SQLException {

        synchronized (results) {
            if (results.size() > currentResultIndex) {
                Object obj = results.get(currentResultIndex);
                if (obj instanceof Number)
                    return ((Number) obj).intValue();
            }
        }
        return -1;
    }

    public boolean getMoreResults() throws SQLException {
        return getMoreResults(CLOSE_CURRENT_RESULT);
    }


    /**
     * CLOSE_CURRENT_RESULT removes the current entry, so the next entry moves into the same index.
     * CLOSE_ALL_RESULTS removes every entry up to and including the current one and resets the
     * index to 0. Any other mode only advances the index and leaves earlier result sets open. The
     * result is true whenever an entry, result set or count, remains at the new position.
     */
    public boolean getMoreResults(int current) throws SQLException {

        if (current == CLOSE_ALL_RESULTS) {

            try {

                // Example: with index 1 this removes the first two entries, and the third becomes
                // position 0.
                closeResults(currentResultIndex + 1);

            } finally {

                currentResultIndex = 0;
            }
        } else if (current == CLOSE_CURRENT_RESULT) {

            synchronized (results) {

                if (results.size() > currentResultIndex) {

                    Object rst = results.removeAt(currentResultIndex);

                    if (rst instanceof ResultSet)
                        ((ResultSet) rst).close();
                }
            }
        } else {

            currentResultIndex++;
        }

        return (results.size() > currentResultIndex);
    }

    public int getMaxFieldSize() throws SQLException {
        return maxFieldSize;
    }

    public void setMaxFieldSize(int max) throws SQLException {
        if (max < 0) {
            throw ErrorFactory.create(
                    "Error: max>=0 in Statement.setMaxFieldSize(int max), "
                            + "but you have used " + max + ".", 139299);
        }
        maxFieldSize = max;
    }

    /**
     * A value too large for an int is reported as 0.
     */
    public int getMaxRows() throws SQLException {
        if (maxRows <= Integer.MAX_VALUE) return (int) maxRows;
        return 0;
    }

    public void setMaxRows(int rows) throws SQLException {
        if (rows < 0) {
            throw ErrorFactory.create(
                    "Error: max>=0 in Statement.setMaxRows(int max), "
                            + "but you have used " + rows + ".", 139299);
        }
        maxRows = rows;
        session.setMaxRows(rows);
    }

    /**
     * Only a change of value is forwarded to the session, so repeating the same setting makes no
     * session call.
     */
    public void setEscapeProcessing(boolean enable) throws SQLException {
        if (escapeProcessing != enable) {
            escapeProcessing = enable;

            session.setEscapeProcessing(escapeProcessing);
        }

    }

    public int getQueryTimeout() throws SQLException {
        return queryTimeout;
    }

    public void setQueryTimeout(int seconds) throws SQLException {
        if (seconds < 0) {
            throw ErrorFactory
                    .create("Error: seconds>=0 in Statement.setQueryTimeout(int seconds), "
                            + "but you have used " + seconds + ".", 139299);
        }
        this.queryTimeout = seconds;

        session.setQueryTimeout(queryTimeout);
    }

    /**
     * Closes every queued result and resets the read position.
     */
    public void cancel() throws SQLException {
        closePendingResults();
    }

    public SQLWarning getWarnings() throws SQLException {
        return session.getWarnings();
    }

    public void clearWarnings() throws SQLException {

        session.clearWarnings();
    }

    public void setCursorName(String name) throws SQLException {
        if (name == null)
            cursorName = "";
        else
            cursorName = name;
    }

    public void setFetchDirection(int direction) throws SQLException {
        switch (direction) {
            case ResultSet.FETCH_FORWARD:
            case ResultSet.FETCH_REVERSE:
            case ResultSet.FETCH_UNKNOWN:
                fetchDirection = ResultSet.FETCH_FORWARD;
                break;
            default:
                throw ErrorFactory
                        .create("Statement.setFetchDirection(int direction) only "
                                + "accept ResultSet.FETCH_FORWARD, "
                                + "ResultSet.FETCH_REVERSE "
                                + "or ResultSet.FETCH_UNKNOWN", 217353);
        }
    }

    public int getFetchDirection() throws SQLException {
        return fetchDirection;
    }

    /**
     * Negative sizes are rejected. Zero is allowed and is the default that wrapResult passes to
     * new cursors.
     */
    public void setFetchSize(int rows) throws SQLException {
        if (rows < 0) {
            throw ErrorFactory
                    .create("Error: rows>=0 in Statement.setFetchSize(int rows), "
                            + "but you have used " + rows + ".", 139299);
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

    /**
     * Null SQL is ignored rather than queued.
     */
    public void addBatch(String sql) throws SQLException {
        if (sql != null) {
            batchSql.add(sql);
        }
    }

    public void clearBatch() throws SQLException {
        batchSql.clear();
    }

    public Connection getConnection() throws SQLException {

        checkOpen();
        return connection;
    }

    /**
     * If the statement was already closed, close returns at once and only the two lists are
     * dropped.
     */
    protected void finalize() throws SQLException {
        close();
        results = null;
        batchSql = null;
    }

    /**
     * getMoreResults first removes the current entry, normally the update count. If a result set
     * then sits at the current position, it is returned as the keys. Otherwise an empty result set
     * with one integer GENERATED_KEY column is built locally, so the result is never null.
     */
    public ResultSet getGeneratedKeys() throws SQLException {

        ResultSet keys = null;

        if (getMoreResults()) {
            keys = getResultSet();
        }

        if (keys == null) {

            Column[] jCols = new Column[1];

            jCols[0] = new Column(null, 0, "GENERATED_KEY", Types.INTEGER, 0, 11,
                    0, 0, null);

            ObjectArrayList rows = new ObjectArrayList(1);
            keys = new CachedResultSet(jCols, rows, null);

            ((CachedResultSet) keys).setStatement(this);
        }

        return keys;
    }

    public int executeUpdate(String sql, int flag) throws SQLException {
        checkOpen();
        return executeUpdateInternal(sql,
                (flag == RETURN_GENERATED_KEYS) ? Boolean.TRUE : null);
    }

    /**
     * The column indexes, or in the next method the column names, are passed on unchanged as the
     * generated-keys argument.
     */
    public int executeUpdate(String sql, int[] columnIndexes)
            throws SQLException {
        checkOpen();

        return executeUpdateInternal(sql, columnIndexes);
    }

    public int executeUpdate(String sql, String[] columnNames)
            throws SQLException {
        checkOpen();
        return executeUpdateInternal(sql, columnNames);

    }

    public boolean execute(String sql, int flag) throws SQLException {
        checkOpen();
        Object rst = executeInternal(-80298029, sql,
                (flag == RETURN_GENERATED_KEYS) ? Boolean.TRUE : null);
        return (rst instanceof ResultSet);
    }

    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        checkOpen();
        Object rst = executeInternal(-80298029, sql, columnIndexes);
        return (rst instanceof ResultSet);
    }

    public boolean execute(String sql, String[] columnNames)
            throws SQLException {
        checkOpen();
        Object rst = executeInternal(-80298029, sql, columnNames);
        return (rst instanceof ResultSet);
    }

    public int getResultSetHoldability() throws SQLException {
        return resultSetHoldability;
    }

    private boolean poolable = false;

    private boolean closeOnCompletion = false;

    public void setPoolable(boolean poolable) throws SQLException {
        this.poolable = poolable;
    }

    public boolean isPoolable() throws SQLException {
        return poolable;
    }

    public void closeOnCompletion() throws SQLException {
        closeOnCompletion = true;
    }

    public boolean isCloseOnCompletion() throws SQLException {
        return closeOnCompletion;
    }

    /**
     * Unwraps only to types this statement itself implements. A null iface throws.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface != null && iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw new SQLException("Not a wrapper for " + iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface != null && iface.isInstance(this);
    }

}
