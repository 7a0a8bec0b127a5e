/*
 * Implements a JDBC Statement that sends SQL over a RemoteClient and keeps what the server sends
 * back in one ordered list of result sets and update counts. Every execute path first closes the
 * previous results, then goes through executeInternal. That method wraps each server value and
 * appends result sets and counts to the list. getResultSet, getUpdateCount and getMoreResults then
 * walk that list through currentResultIndex. Most settings are stored locally and also pushed to
 * the RemoteClient. checkOpen guards the entry points so that nothing runs after close or once the
 * owning connection is closed.
 */
package com.valsalia.sql.remote;

import com.dorlafen.global.IntList;
import com.dorlafen.global.LongArrayList;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.sql.CachedResultSet;
import com.dorlafen.sql.ResultColumn;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Calendar;

public class SocketDriverStatement
    implements Statement
{

    /**
     * Calls checkOpen first, which also ensures connection is still set, since close nulls it.
     */
    protected String getUrl()
        throws SQLException
    {
        checkOpen();
        return connection.getUrl();
    }

    /**
     * Returns null once close has cleared connection, rather than failing.
     */
    protected Calendar getCalendar()
    {
        if(connection != null)
            return connection.getCalendar();
        else
            return null;
    }

    /**
     * The fields get defaults first, and type, concurrency and holdability are then overwritten by
     * the arguments. queryTimeout starts from the RemoteClient's value, so getQueryTimeout reports
     * it even before any setter is called.
     */
    protected SocketDriverStatement(RemoteClient remote, SocketDriverConnection connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
        throws SQLException
    {
        super();
        this.connection = null;
        results = new ObjectArrayList(10);
        batch = new ObjectArrayList(10);
        maxFieldSize = 0;
        maxRows = 0L;
        fetchSize = 0;
        fetchDirection = 1000;
        queryTimeout = 0;
        this.resultSetConcurrency = 1007;
        this.resultSetType = 1003;
        this.resultSetHoldability = 2;
        closed = false;
        escapeProcessing = false;
        currentResultSet = null;
        currentResultIndex = 0;
        this.remote = remote;
        this.connection = connection;
        this.resultSetType = resultSetType;
        this.resultSetConcurrency = resultSetConcurrency;
        this.resultSetHoldability = resultSetHoldability;
        queryTimeout = remote.getQueryTimeout();
    }

    public ResultSet executeQuery(String sql)
        throws SQLException
    {
        checkOpen();
        // Returns null when the server sends back no result set at all.
        return (ResultSet)executeInternal(69, sql, null);
    }

    public int executeUpdate(String sql)
        throws SQLException
    {
        checkOpen();
        return executeForCount(sql, null);
    }

    /**
     * Runs each queued SQL string as its own update. The first count is added, then every further
     * Number entry in results from index 1 on. The returned array can therefore be longer than the
     * batch. For example, two statements yielding [5] and then [2, 3] give [5, 2, 3].
     */
    public int[] executeBatch()
        throws SQLException
    {
        checkOpen();
        int result[];
        IntList c;
        int i;
        Object o;
        try
        {
            c = new IntList(batch.size());
            for(i = 0; i < batch.size(); i++)
                try
                {
                    c.addInt(executeForCount((String)batch.get(i), null));
                    if(results.size() > 1)
                    {
                        for(int i1 = 1; i1 < results.size(); i1++)
                        {
                            o = results.get(i1);
                            if(o instanceof Number)
                                c.addInt(((Number)o).intValue());
                        }

                    }
                }
                catch(SQLException e)
                {
                    // The exception carries the counts gathered before the failing statement, and
                    // the original error is chained as its next exception.
                    BatchUpdateException be = new BatchUpdateException(e.toString(), e.getSQLState(), e.getErrorCode(), c.toIntArray());
                    be.setNextException(e);
                    throw be;
                }

            result = c.toIntArray();
        }
        finally
        {
            // Runs on success and on failure, so a failed batch is never replayed by a later
            // executeBatch call.
            clearBatch();
        }
        return result;
    }

    public boolean execute(String sql)
        throws SQLException
    {
        checkOpen();
        return executeInternal(-80298029, sql, null) instanceof ResultSet;
    }

    private void closeAllResults()
        throws SQLException
    {
        // closeResults empties the whole list. Resetting the index in finally keeps it at 0 even
        // when a close fails.
        synchronized(results)
        {
            try
            {
                closeResults(results.size());
            }
            finally
            {
                currentResultIndex = 0;
            }
        }
    }

    /**
     * Removes up to count entries from the front of the list, closing the result sets among them.
     * For example, count 2 on [rs, 4, rs2] closes rs, drops 4 and leaves rs2.
     */
    private void closeResults(int count)
        throws SQLException
    {
        SQLException cur = null;
        synchronized(results)
        {
            for(; count > 0 && results.size() > 0; count--)
            {
                Object obj = results.removeAndGet(0);
                if(obj instanceof ResultSet)
                    try
                    {
                        ((ResultSet)obj).close();
                    }
                    catch(SQLException tmp)
                    {
                        // Keeps closing after a failure. Each new exception links the previous one
                        // as its next, so the last failure is thrown with the earlier ones chained
                        // behind it.
                        tmp.setNextException(cur);
                        cur = tmp;
                    }
            }

        }
        if(cur != null)
            throw cur;
        else
            return;
    }

    /**
     * A null first count, meaning the server returned no Number, is reported as 0.
     */
    protected int executeForCount(String sql, Object autoGenKeys)
        throws SQLException
    {
        Object obj = executeInternal(71, sql, autoGenKeys);
        if(null == obj)
            return 0;
        else
            return ((Number)obj).intValue();
    }

    /**
     * The server array holds a handle in slot 0, the columns in slot 1, the cursor name in slot 2
     * and the concurrency in an int array in slot 3. Each remote result set gets its own
     * RemoteClient built from the same options, carrying that handle.
     */
    protected Object wrapResult(Object result)
        throws SQLException
    {
        if(result instanceof Object[])
        {
            Object results[] = (Object[])result;
            RemoteClient remote = new RemoteClient(this.remote.getOptions());
            remote.setResultHandle((byte[])results[0]);
            ResultInfo rm = new ResultInfo();
            rm.columns = new ResultColumn[((Object[])results[1]).length];
            // The column array from the server is copied into a ResultColumn array of the same
            // length, so every element must be a ResultColumn.
            System.arraycopy(results[1], 0, rm.columns, 0, rm.columns.length);
            rm.cursorName = (String)results[2];
            rm.concurrency = ((int[])results[3])[0];
            return new RemoteResultSet(remote, this, rm, fetchSize);
        }
        // Links a locally cached result back to this statement. Any other value, such as a Number
        // or null, is returned unchanged.
        if(result instanceof CachedResultSet)
            ((CachedResultSet)result).setStatement(this);
        return result;
    }

    // exeType 69 returns the first result set, 71 the first update count, -80298029 the first result of any kind
    protected Object executeInternal(int exeType, String sql, Object param)
        throws SQLException
    {
        // Clears the previous execution's entries first, so the list holds only results from this
        // call and index 0 is its first entry.
        closeAllResults();
        Object results[] = remote.execute(exeType, sql, param);
        Object firstResult = null;
        if(results != null)
        {
            for(int i = 0; i < results.length; i++)
            {
                // Server values that are neither a result set nor a number are not recorded in the
                // list, but for the any-kind mode results[0] is still returned.
                results[i] = wrapResult(results[i]);
                if(results[i] instanceof ResultSet)
                {
                    synchronized(this.results)
                    {
                        this.results.append(results[i]);
                    }
                    // For example, if the server returns [3, rs] in the result-set mode, rs is
                    // returned but the list holds [3, rs]. With the index at 0, getUpdateCount
                    // reports 3 until getMoreResults moves on.
                    if(exeType == 69)
                        if(firstResult == null)
                            firstResult = results[i];
                } else
                if(results[i] instanceof Number)
                {
                    synchronized(this.results)
                    {
                        this.results.append(results[i]);
                    }
                    if(exeType == 71)
                        if(firstResult == null)
                            firstResult = results[i];
                }
            }

            if(exeType == -80298029 && results.length > 0)
                firstResult = results[0];
        }
        return firstResult;
    }

    /**
     * Follows the same recording rules as executeInternal, but sends an argument array through
     * executeWithArgs instead of SQL text. Both methods need to stay in step.
     */
    protected Object executeInternalWithArgs(int exeType, Object args[])
        throws SQLException
    {
        closeAllResults();
        Object results[] = remote.executeWithArgs(exeType, args);
        Object firstResult = null;
        if(results != null)
        {
            for(int i = 0; i < results.length; i++)
            {
                results[i] = wrapResult(results[i]);
                if(results[i] instanceof ResultSet)
                {
                    synchronized(this.results)
                    {
                        this.results.append(results[i]);
                    }
                    if(exeType == 69)
                        if(firstResult == null)
                            firstResult = results[i];
                } else
                if(results[i] instanceof Number)
                {
                    synchronized(this.results)
                    {
                        this.results.append(results[i]);
                    }
                    if(exeType == 71)
                        if(firstResult == null)
                            firstResult = results[i];
                }
            }

            if(exeType == -80298029 && results.length > 0)
                firstResult = results[0];
        }
        return firstResult;
    }

    protected void checkOpen()
        throws SQLException
    {
        // Tests the flag before touching connection, because close sets connection to null.
        if(closed)
            throw SqlErrors.create("This statement is already closed.", 270339);
        connection.ensureOpen();
    }

    public boolean isClosed()
        throws SQLException
    {
        return closed;
    }

    /**
     * Sets closed before cleanup, so a repeat call returns at once even if this one throws.
     */
    public void close()
        throws SQLException
    {
        if(closed)
            return;
        closed = true;
        SQLException cur = null;
        try
        {
            // A failure here skips the rest of this block. remote.closeStatement below still runs
            // before the saved exception is rethrown.
            connection.removeStatement(this);
            connection = null;
            closeAllResults();
        }
        catch(SQLException tmp)
        {
            tmp.setNextException(cur);
            cur = tmp;
        }
        remote.closeStatement();
        if(cur != null)
            throw cur;
        else
            return;
    }

    /**
     * Returns the entry at currentResultIndex only when it is a result set. A count there, or an
     * index past the end, gives null.
     */
    public ResultSet getResultSet()
        throws SQLException
    {
        synchronized(results)
        {
            if(results.size() > currentResultIndex)
            {
                Object obj = results.get(currentResultIndex);
                if(obj instanceof ResultSet)
                    return (ResultSet)obj;
            }
        }
        return null;
    }

    /**
     * -1 means the current entry is not a count or there are no entries left.
     */
    public int getUpdateCount()
        throws SQLException
    {
        synchronized(results)
        {
            if(results.size() > currentResultIndex)
            {
                Object obj = results.get(currentResultIndex);
                if(obj instanceof Number)
                    return ((Number)obj).intValue();
            }
        }
        return -1;
    }

    public boolean getMoreResults()
        throws SQLException
    {
        // Passes status 1, so each plain call closes and removes the current entry instead of
        // skipping over it.
        return getMoreResults(1);
    }

    /**
     * The status follows the JDBC constants declared below: 3 closes everything up to and
     * including the current entry, 1 closes only the current entry, and any other value keeps it
     * open and moves on. The return value says whether a result set is at the new index.
     */
    public boolean getMoreResults(int currentResultStatus)
        throws SQLException
    {
        if(currentResultStatus == 3)
            try
            {
                // Removes every entry up to and including the current one. The index is then
                // reset, so the next entry is now at 0. For example, index 1 on [a, b, c] removes
                // a and b, and c becomes current.
                closeResults(currentResultIndex + 1);
            }
            finally
            {
                currentResultIndex = 0;
            }
        else
        if(currentResultStatus == 1)
        {
            synchronized(results)
            {
                if(results.size() > currentResultIndex)
                {
                    // Removing the current entry shifts the next one into the same index, which is
                    // why the index is left unchanged here.
                    Object obj = results.removeAndGet(currentResultIndex);
                    if(obj instanceof ResultSet)
                        ((ResultSet)obj).close();
                }
            }
        } else
        {
            // Leaves the current entry open in the list and just steps past it.
            currentResultIndex++;
        }
        return getResultSet() != null;
    }

    public int getMaxFieldSize()
        throws SQLException
    {
        return maxFieldSize;
    }

    public void setMaxFieldSize(int max)
        throws SQLException
    {
        if(max < 0)
            throw SqlErrors.create("Error: max>=0 in Statement.setMaxFieldSize(int max), but you have used " + max + ".", 139299);
        maxFieldSize = max;
    }

    /**
     * maxRows may hold a long set through setLargeMaxRows. A value above the int range, such as
     * 3000000000, is reported as 0.
     */
    public int getMaxRows()
        throws SQLException
    {
        if(maxRows <= 0x7fffffffL)
            return (int)maxRows;
        else
            return 0;
    }

    public void setMaxRows(int max)
        throws SQLException
    {
        if(max < 0)
        {
            throw SqlErrors.create("Error: max>=0 in Statement.setMaxRows(int max), but you have used " + max + ".", 139299);
        } else
        {
            // Negative values are rejected above, so only values from zero up are stored here and
            // sent to the remote side.
            maxRows = max;
            remote.setMaxRows(max);
            return;
        }
    }

    public void setEscapeProcessing(boolean enable)
        throws SQLException
    {
        // The remote call happens only on an actual change. The flag starts as false.
        if(escapeProcessing != enable)
        {
            escapeProcessing = enable;
            remote.setEscapeProcessing(escapeProcessing);
        }
    }

    public int getQueryTimeout()
        throws SQLException
    {
        return queryTimeout;
    }

    public void setQueryTimeout(int seconds)
        throws SQLException
    {
        // A negative timeout is rejected. Otherwise the value is kept locally and forwarded to the
        // RemoteClient.
        if(seconds < 0)
        {
            throw SqlErrors.create("Error: seconds>=0 in Statement.setQueryTimeout(int seconds), but you have used " + seconds + ".", 139299);
        } else
        {
            queryTimeout = seconds;
            remote.setQueryTimeout(queryTimeout);
            return;
        }
    }

    /**
     * Only closes the locally held results and resets the index. No request is sent through the
     * RemoteClient here.
     */
    public void cancel()
        throws SQLException
    {
        closeAllResults();
    }

    public SQLWarning getWarnings()
        throws SQLException
    {
        return remote.getWarnings();
    }

    public void clearWarnings()
        throws SQLException
    {
        remote.clearWarnings();
    }

    public void setCursorName(String name)
        throws SQLException
    {
        // A null name is stored as an empty string. The name is kept only in this package-visible
        // field.
        if(name == null)
            cursorName = "";
        else
            cursorName = name;
    }

    public void setFetchDirection(int fetchDirection)
        throws SQLException
    {
        switch(fetchDirection)
        {
        case 1000: 
        case 1001: 
        case 1002: 
            // Any of the three accepted directions is stored as 1000, so getFetchDirection always
            // reports that value after a successful set.
            this.fetchDirection = 1000;
            break;

        default:
            throw SqlErrors.create("Statement.setFetchDirection(int direction) only accept ResultSet.FETCH_FORWARD, ResultSet.FETCH_REVERSE or ResultSet.FETCH_UNKNOWN", 217353);
        }
    }

    public int getFetchDirection()
        throws SQLException
    {
        return fetchDirection;
    }

    public void setFetchSize(int rows)
        throws SQLException
    {
        // Negative sizes are ignored without an error. The size is read when wrapResult builds a
        // RemoteResultSet, so a change affects only results wrapped afterward.
        if(rows < 0)
        {
            return;
        } else
        {
            fetchSize = rows;
            return;
        }
    }

    public int getFetchSize()
        throws SQLException
    {
        return fetchSize;
    }

    public int getResultSetConcurrency()
        throws SQLException
    {
        return resultSetConcurrency;
    }

    public int getResultSetType()
        throws SQLException
    {
        return resultSetType;
    }

    public void addBatch(String sql)
        throws SQLException
    {
        // Null SQL is silently skipped rather than queued.
        if(sql != null)
            batch.append(sql);
    }

    public void clearBatch()
        throws SQLException
    {
        batch.clear();
    }

    public Connection getConnection()
        throws SQLException
    {
        checkOpen();
        return connection;
    }

    /**
     * Closes the statement, then drops both lists. Any SQLException from close propagates out of
     * finalize.
     */
    protected void finalize()
        throws SQLException
    {
        close();
        results = null;
        batch = null;
    }

    /**
     * Moves past the current entry with getMoreResults(), which closes it, and returns the next
     * entry if it is a result set. Otherwise it builds an empty one-column GENERATED_KEY result
     * linked to this statement.
     */
    public ResultSet getGeneratedKeys()
        throws SQLException
    {
        ResultSet rs = null;
        if(getMoreResults())
            rs = getResultSet();
        if(rs == null)
        {
            ResultColumn column = new ResultColumn(null, 0, "GENERATED_KEY", 4, 0, 11, 0, 0, null);
            ResultColumn rc[] = {
                column
            };
            ObjectArrayList rows = new ObjectArrayList(1);
            rs = new CachedResultSet(rc, rows, null);
            ((CachedResultSet)rs).setStatement(this);
        }
        return rs;
    }

    public int executeUpdate(String sql, int autoGeneratedKeys)
        throws SQLException
    {
        checkOpen();
        // Only the value 1, RETURN_GENERATED_KEYS below, requests keys by sending Boolean.TRUE.
        // Any other value sends null.
        return executeForCount(sql, autoGeneratedKeys != 1 ? null : Boolean.TRUE);
    }

    public int executeUpdate(String sql, int columnIndexes[])
        throws SQLException
    {
        checkOpen();
        return executeForCount(sql, columnIndexes);
    }

    public int executeUpdate(String sql, String columnNames[])
        throws SQLException
    {
        checkOpen();
        return executeForCount(sql, columnNames);
    }

    public boolean execute(String sql, int autoGeneratedKeys)
        throws SQLException
    {
        checkOpen();
        return executeInternal(-80298029, sql, autoGeneratedKeys != 1 ? null : Boolean.TRUE) instanceof ResultSet;
    }

    public boolean execute(String sql, int columnIndexes[])
        throws SQLException
    {
        checkOpen();
        return executeInternal(-80298029, sql, columnIndexes) instanceof ResultSet;
    }

    public boolean execute(String sql, String columnNames[])
        throws SQLException
    {
        checkOpen();
        return executeInternal(-80298029, sql, columnNames) instanceof ResultSet;
    }

    public int getResultSetHoldability()
        throws SQLException
    {
        return resultSetHoldability;
    }

    public Object unwrap(Class iface)
        throws SQLException
    {
        Object obj;
        try
        {
            // Class.cast throws ClassCastException when this object is not an instance of iface,
            // and that is turned into an SQLException.
            obj = iface.cast(this);
        }
        catch(ClassCastException cce)
        {
            throw SqlErrors.create("Unable to unwrap to " + iface.toString(), 217353);
        }
        return obj;
    }

    public boolean isWrapperFor(Class iface)
        throws SQLException
    {
        // A null class gives false instead of an exception.
        return iface != null && iface.isInstance(this);
    }

    /**
     * Poolable and close-on-completion state live only in the RemoteClient, and these methods just
     * pass the calls through to it.
     */
    public void setPoolable(boolean poolable)
        throws SQLException
    {
        remote.setPoolable(poolable);
    }

    public boolean isPoolable()
        throws SQLException
    {
        return remote.isPoolable();
    }

    public void closeOnCompletion()
        throws SQLException
    {
        remote.closeOnCompletion();
    }

    public boolean isCloseOnCompletion()
        throws SQLException
    {
        return remote.isCloseOnCompletion();
    }

    /**
     * Mirrors getUpdateCount but reads the count as a long, returning -1 in the same cases.
     */
    public long getLargeUpdateCount()
        throws SQLException
    {
        synchronized(results)
        {
            if(results.size() > currentResultIndex)
            {
                Object obj = results.get(currentResultIndex);
                if(obj instanceof Number)
                    return ((Number)obj).longValue();
            }
        }
        return -1L;
    }

    public void setLargeMaxRows(long max)
        throws SQLException
    {
        if(max < 0L)
        {
            throw SqlErrors.create("Error: max>=0 in Statement.setMaxRows(long max), but you have used " + max + ".", 139299);
        } else
        {
            maxRows = max;
            remote.setLargeMaxRows(max);
            return;
        }
    }

    public long getLargeMaxRows()
        throws SQLException
    {
        return maxRows;
    }

    /**
     * Same walk as executeBatch, collecting longs. On failure the original error becomes the
     * exception's cause, not its next exception.
     */
    public long[] executeLargeBatch()
        throws SQLException
    {
        checkOpen();
        long result[];
        LongArrayList c;
        int i;
        Object o;
        try
        {
            c = new LongArrayList(batch.size());
            for(i = 0; i < batch.size(); i++)
                try
                {
                    c.onValue(executeForLargeCount((String)batch.get(i), null));
                    if(results.size() > 1)
                    {
                        for(int i1 = 1; i1 < results.size(); i1++)
                        {
                            o = results.get(i1);
                            if(o instanceof Number)
                                c.onValue(((Number)o).longValue());
                        }

                    }
                }
                catch(SQLException e)
                {
                    // The partial counts gathered before the failure are passed along in the
                    // exception.
                    throw new BatchUpdateException(e.toString(), e.getSQLState(), e.getErrorCode(), c.toArray(), e);
                }

            result = c.toArray();
        }
        finally
        {
            clearBatch();
        }
        return result;
    }

    protected long executeForLargeCount(String sql, Object autoGenKeys)
        throws SQLException
    {
        // Uses the count mode, and a missing count becomes 0.
        Object obj = executeInternal(71, sql, autoGenKeys);
        if(null == obj)
            return 0L;
        else
            return ((Number)obj).longValue();
    }

    public long executeLargeUpdate(String sql)
        throws SQLException
    {
        checkOpen();
        return executeForLargeCount(sql, null);
    }

    public long executeLargeUpdate(String sql, int autoGeneratedKeys)
        throws SQLException
    {
        checkOpen();
        return executeForLargeCount(sql, autoGeneratedKeys != 1 ? null : Boolean.TRUE);
    }

    public long executeLargeUpdate(String sql, int columnIndexes[])
        throws SQLException
    {
        checkOpen();
        return executeForLargeCount(sql, columnIndexes);
    }

    public long executeLargeUpdate(String sql, String columnNames[])
        throws SQLException
    {
        checkOpen();
        return executeForLargeCount(sql, columnNames);
    }

    /**
     * The RemoteClient for this statement. Each remote result set gets its own client built from
     * the same options.
     */
    protected RemoteClient remote;
    protected SocketDriverConnection connection;
    /**
     * Holds result sets and Number counts in server order. Access is guarded by synchronizing on
     * the list, and currentResultIndex points into it.
     */
    protected ObjectArrayList results;
    /**
     * Queued SQL strings. Both batch methods clear it when they finish, whether they succeed or
     * fail.
     */
    protected ObjectArrayList batch;
    protected int maxFieldSize;
    /**
     * Shared by the int and long max-rows setters, so getMaxRows has to handle values above the
     * int range.
     */
    protected long maxRows;
    private int fetchSize;
    private int fetchDirection;
    private int queryTimeout;
    private int resultSetConcurrency;
    private int resultSetType;
    private int resultSetHoldability;
    private boolean closed;
    static final int CLOSE_CURRENT_RESULT = 1;
    static final int KEEP_CURRENT_RESULT = 2;
    static final int CLOSE_ALL_RESULTS = 3;
    private boolean escapeProcessing;
    String cursorName;
    private ResultSet currentResultSet;
    /**
     * Index into results for the current entry. It resets to 0 whenever results are cleared from
     * the front.
     */
    private int currentResultIndex;
    static final int RETURN_GENERATED_KEYS = 1;
    static final int SUCCESS_NO_INFO = -2;
    static final int EXECUTE_FAILED = -3;
    static final int NO_GENERATED_KEYS = 2;
}
