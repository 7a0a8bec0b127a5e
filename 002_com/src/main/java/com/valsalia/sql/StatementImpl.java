package com.valsalia.sql;

import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.IntList;
import com.valsalia.collect.ObjectList;
import com.valsalia.sql.common.AbstractResultSet;
import com.valsalia.sql.common.CachedResultSet;
import com.valsalia.sql.common.ColumnInfo;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.util.Calendar;

public class StatementImpl implements Statement {
	protected RemoteConnection connection;
	protected ObjectList results = new ObjectList(10); // result sets and update counts
	protected ObjectList batch = new ObjectList(10); // batched SQL strings
	protected int maxFieldSize = 0;
	protected long maxRows = 0;

	private int fetchSize = 0;
	private int fetchDirection = ResultSet.FETCH_FORWARD;
	private int queryTimeout = 0;
    private int resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
    private int resultSetType =ResultSet.TYPE_FORWARD_ONLY;
    private int resultSetHoldability = ResultSet.CLOSE_CURSORS_AT_COMMIT;

	private static final transient Object lock = new Object();
    private static transient int sequence = 0;
	  /**
	   * Returns ids from 1 to Integer.MAX_VALUE and never 0 or a negative value. After MAX_VALUE
	   * the counter restarts at 1, so ids can repeat for long-lived processes.
	   */
	  private static int nextStatementId() {
	        synchronized (lock) {
	            // Resetting to 0 before the pre-increment makes the value after MAX_VALUE equal to
	            // 1, not Integer.MIN_VALUE.
	            if (sequence == Integer.MAX_VALUE) {
	                sequence = 0;
	            }
	            return ++sequence;
	        }
	    }

   private int statementId ;
    /**
     * Statement ID.
     */
    public int getStatementId() {
        return statementId;
    }

	 /**
     * 查找结果集
     * @param resultIdHashCode int
     * @return AbstractResultSet
     */
    public AbstractResultSet findResult(int resultIdHashCode) {
        Object resultNode = null;
        synchronized (results) {

            // Scans from the most recently added entry back to the oldest, so a later match wins
            // over an earlier one. Update counts are skipped.
            for (int i = results.size() - 1; i >= 0; i--) {
                resultNode = results.get(i);
                if (resultNode instanceof AbstractResultSet) {
                    if (( (AbstractResultSet) resultNode).hashCode() ==
                        resultIdHashCode) {
                        return (AbstractResultSet) resultNode;
                    }
                }
            }
            return null;
        }
    }

	/** The charset values are converted with: the connection's (charSet). */
	protected String getEncoding() {
		return connection.getCharset();
	}

	protected Calendar getCalendar() {
        if (connection != null) {
            return connection.getCalendar();
        }
        return null;
    }
    /**
     * Creates a <code>StatementImpl</code> object for sending SQL statements to
     * the database.
     *
     * @param conn the <code>RemoteConnection</code> object that produced this
     * statement
     * @param resultSetType one of the following <code>ResultSet</code>
     * constants: <code>ResultSet.TYPE_FORWARD_ONLY</code>,
     * <code>ResultSet.TYPE_SCROLL_INSENSITIVE</code>, or
     * <code>ResultSet.TYPE_SCROLL_SENSITIVE</code>
     * @param resultSetConcurrency one of the following <code>ResultSet</code>
     * constants: <code>ResultSet.CONCUR_READ_ONLY</code> or
     * <code>ResultSet.CONCUR_UPDATABLE</code>
     * @param holdablity a <code>ResultSet</code> holdability constant; one of
     * <code>ResultSet.HOLD_CURSORS_OVER_COMMIT</code> or
     * <code>ResultSet.CLOSE_CURSORS_AT_COMMIT</code>
     * @throws SQLException if the resultSetType, resultSetConcurrency or
     * holdability is invalid
     */
    public StatementImpl(RemoteConnection conn, int resultSetType,
                            int resultSetConcurrency, int holdablity) throws
            SQLException {
        // Each check throws before any state is set except the connection. An invalid argument
        // therefore never gets a statement id.
        this.connection = conn;
        this.resultSetType = checkResultSetType(resultSetType);
        this.resultSetConcurrency = checkConCurrency(resultSetConcurrency);
        this.resultSetHoldability = checkHoldability(holdablity);
        this.statementId = nextStatementId();
    }


    /**
     *
     * @param resultSetType int
     * @throws SQLException
     * @return int
     */
    private int checkResultSetType(int resultSetType) throws SQLException {
        switch (resultSetType) {
            case ResultSet.TYPE_FORWARD_ONLY:
            case ResultSet.TYPE_SCROLL_INSENSITIVE:
            case ResultSet.TYPE_SCROLL_SENSITIVE:
                return resultSetType;
            default:
                throw ErrorFactory.create("Invalid resultSet type: " +
                                                     resultSetType,
                                                     139299);
        }

    }

    /**
     *
     * @param resultSetConcurrency int
     * @throws SQLException
     * @return int
     */
    private int checkConCurrency(int resultSetConcurrency) throws SQLException {
        switch (resultSetConcurrency) {
            case ResultSet.CONCUR_READ_ONLY:
            case ResultSet.CONCUR_UPDATABLE:
                return resultSetConcurrency;
            default:
                throw ErrorFactory.create(
                        "Invalid resultSet concurrency: " + resultSetConcurrency,
                        139299);
        }

    }

    /**
     *
     * @param choice int
     * @throws SQLException
     * @return int
     */
    private int checkHoldability(int choice) throws SQLException {
        switch (choice) {
            case ResultSet.HOLD_CURSORS_OVER_COMMIT:
            case ResultSet.CLOSE_CURSORS_AT_COMMIT:
                return choice;
            default:
                throw ErrorFactory.create(
                        "Invalid resultSet holdability: " + choice,
                        139299);
        }

    }

    /**
     * Executes the given SQL statement, which returns a single <code>ResultSet</code>
     * object.
     */
	@Override
    public ResultSet executeQuery(String sql) throws SQLException {
        checkOpen();
        // executeInternal's result is cast directly. A query that yields an update count returns
        // null here, because executeRequest returns null when the type and the result kind do not
        // match.
        return (ResultSet)executeInternal(74, sql, null);
    }

    /**
     * Executes an SQL INSERT, UPDATE or DELETE statement. In addition, SQL
     * statements that return nothing such as SQL DDL statements can be executed.
     */
	@Override
    public int executeUpdate(String sql) throws SQLException {
        checkOpen();
        // Requests no generated keys, as executeUpdate(sql, NO_GENERATED_KEYS) does.
        return executeUpdateInternal(sql, null);
    }


    public int[] executeBatch() throws SQLException {
        checkOpen();
        try {

             // A negative configured delay falls back to 1000. Each cached statement is closed
             // with this delay rather than released right away.
             int closeDelay = connection.getOptions().delayedCloseMillis;
             if (closeDelay < 0) {
                 closeDelay = 1000;
             }
            // Counts are collected in order. One batch entry can add more than one count when it
            // produces several update counts.
            IntList updateCounts = new IntList(batch.size());
            for (int i = 0; i < batch.size(); i++) {
                try {
                    ParsedStatement cachedResult = connection.getCachedResult( (String) batch.get(i),
                            escapeProcessing);
                    try {
						Object result = executeRequest(76, cachedResult,
								null, null);

                        // A null result is reported as an update count of 0.
                        updateCounts.add(result == null ? 0 : ( (Number) result).intValue());
                    } finally {
                        cachedResult.close(closeDelay);
                    }
                    // executeRequest clears earlier results first, so results holds only this
                    // entry's output. Index 0 is the count already added above, and any further
                    // numbers are extra counts from the same entry.
                    if (results.size() > 1) {
                        for (int j = 1; j < results.size(); j++) {
                            Object result = results.get(j);
                            if (result instanceof Number) {
                                updateCounts.add( ( (Number) result).intValue());
                            }
                        }
                    }
                }
                catch (SQLException ex) {
                    // The exception carries the counts gathered before the failing entry, and the
                    // original error is chained as the next exception.
                    BatchUpdateException batchEx = new BatchUpdateException(
                            ex.toString(), ex.getSQLState(), ex.getErrorCode(),
                            updateCounts.toArray());
                    batchEx.setNextException(ex);
                    throw batchEx;
                }
            }
            return updateCounts.toArray();
        } finally {
            // The batch is cleared whether it succeeds or fails, so a failed batch cannot be
            // resubmitted as is.
            clearBatch();
        }
    }



    /**
     * Executes the given SQL statement, which may return multiple results.
     */
	@Override
    public boolean execute(String sql) throws SQLException {
        checkOpen();
        // True only when the chosen result is a ResultSet. An update count or a null result gives
        // false.
        return executeInternal(-80298029, sql, null) instanceof ResultSet;
    }

    //********************************************************************************
    // Closing
    //********************************************************************************

    void closeResultsIfNotHoldable() throws SQLException {
        // Holdable result sets survive a commit. Only CLOSE_CURSORS_AT_COMMIT statements drop
        // their results here.
        if (resultSetHoldability == ResultSet.CLOSE_CURSORS_AT_COMMIT) {
            closeResults();
        }
    }

    /**
     * 清除所有结果
     */
    private void closeResults() throws SQLException {
        synchronized (results) {
            try {
                closeFirstResults(results.size());
            }
            finally {
                // The cursor is reset even if closing a result threw. getResultSet and
                // getUpdateCount then start again from the first remaining entry.
                currentResult = 0;
            }
        }
    }

    /**
     * Removes up to count entries from the front. A failed close does not stop the loop.
     */
    private void closeFirstResults(int count) throws SQLException {
        SQLException ex = null;
        Object rs;
        synchronized (results) {

            while (count > 0 && results.size() > 0) {
                rs = results.remove(0);
                if (rs instanceof ResultSet) {
                    try {
                        ( (ResultSet) rs).close();
                    }
                    catch (SQLException e) {
                        // Every close is attempted first. The most recent failure is thrown with
                        // the earlier failures chained behind it.
                        e.setNextException(ex);
                        ex = e;
                    }
                }
                count--;
            }
        } // synchronized (results)

        if (ex != null) {
            throw ex;
        };
    }

    //********************************************************************************

    private Object executeInternal(int type,String sql, Object extraParam) throws
            SQLException {
        // The cached statement is released in finally, so a failed execution still returns it to
        // the connection.
        ParsedStatement cachedResult = connection.getCachedResult(sql,
                                                          escapeProcessing);
        try {
            return executeRequest(type, cachedResult, null, extraParam);
        } finally {
            connection.releaseCachedResult(cachedResult, isTransactional());
        }
    }

    protected int executeUpdateInternal(String sql,Object extraParam) throws SQLException{
        Object result = executeInternal(76, sql, extraParam);
        if (result == null) {
            return 0;
        }
        return ( (Number) result).intValue();
    }

    protected Object[] executeForResults(int code,String sql, Object extraParam) throws SQLException {
        checkOpen();
        ParsedStatement cachedResult = connection.
                getCachedResult(sql, escapeProcessing);
        try {
            executeRequest(code, cachedResult,
                                            null, extraParam);
            // Returns a snapshot of every result and count produced by this run, in the order they
            // were added.
            return results.toArray();
        } finally {
            connection.releaseCachedResult(cachedResult, isTransactional());
        }
    }

    /**
     * executeRequest
     *
     * The type is 74 for a query, 76 for an update and -80298029 for a
     * generic execute.
     *
     * @param cachedStatement ParsedStatement
     */
    protected Object executeRequest(int type, ParsedStatement cachedStatement,
                                 Object[] results, Object extraParam) throws
            SQLException {
        // Results from any earlier execution are closed before new ones are added, so results only
        // ever holds the output of the latest run.
        closeResults();
        Object result=null;
        if (cachedStatement.nodes.length == 1) {
        	result =connection.executeStatement(this, type, cachedStatement, results, extraParam);
        	// Update counts are always recorded. They are returned only for an update or a generic
        	// execute, and a query gets null.
        	if(result instanceof Number){
        		synchronized(this.results){
                    this.results.add(result);
        		}
        		if(type==76||type==-80298029){
        			return result;
        		}else{
        			return null;
        		}
        	}else if(result instanceof ResultSet){
        		synchronized(this.results){
                    this.results.add(result);
        		}
        		if(type==74||type==-80298029){
        			return result;
        		}else{
        			return null;
        		}
        	}else if(result instanceof Object[]){
        		Object[] rAndr=(Object[])result;
        		synchronized(this.results){
    				this.results.add(rAndr[0]);
	            }
        		if(rAndr[1]!=null){
        			synchronized(this.results){
    					this.results.add(rAndr[1]);
        			}
        		}
        		return rAndr[0];
        	}
            return result;
        }
        ObjectList myResults = new ObjectList();
        // The finally block registers whatever the connection collected even when execution
        // throws. Partial results stay reachable through getResultSet and getUpdateCount.
        try {
        	connection.executeStatements(myResults, this,type, cachedStatement, results, extraParam);
        } finally {
            if (myResults.size() > 0) {
                Object last=null;
                result=null;
                for(int i=0;i<myResults.size();i++){
                	last = myResults.get(i);
                    if (last instanceof ResultSet) {
                    	 synchronized(this.results){
                             this.results.add(last);
            			 }
                    	 // For a query, the first ResultSet becomes the return value. For an
                    	 // update, the first Number does, and for a generic execute the first of
                    	 // either. Later entries are still recorded.
                    	 if(result==null&&(type==74||type==-80298029)){
                    		 result=last;
                    	 }
                    }else  if (last instanceof Number) {
                    	 synchronized(this.results){
                             this.results.add(last);
            			 }
                    	 if(result==null&&(type==76||type==-80298029)){
                    		 result=last;
                    	 }
                    }
                }
            }
        }
        return result;
    }

    //********************************************************************************

    protected String getCurrentSql() throws SQLException {
        checkOpen();
        return this.connection.getCurrentSql();
    }

    protected void checkOpen() throws SQLException {
    	// The statement's own closed state is checked before the connection's.
    	if (closed) {
            throw ErrorFactory.create("This statement is already closed.",
                    270339);
        }
        connection.checkOpen();
	}

    //********************************************************************************

    /**
     * Returns <code>true</code> if this <code>Statement</code> object has been
     * closed; <code>false</code> otherwise.
     */
    public boolean isClosed() throws SQLException {
        return closed;
    }

	private boolean closed = false;
    /**
     * Releases this <code>Statement</code> object's database and JDBC resources
     * immediately instead of waiting for this to happen when it is automatically
     * closed; it is generally recommended that resources be released as soon as
     * they are no longer needed.
     */
	@Override
    public void close() throws SQLException {
        if (closed) {
            return;
        }
        // The flag is set before any cleanup. A second close returns at once, even when the first
        // one threw while closing results.
        closed = true;
        try {
            closeResults();
        }
        finally {
            // Unregistering runs in finally, so the connection forgets the statement even if
            // closing its results fails.
            connection.unregisterStatement(this);
        }
    }

    /**
     * Returns the current result as a <code>ResultSet</code> object.
     */
	@Override
    public ResultSet getResultSet() throws SQLException {
        synchronized (results) {
            // currentResult can point past the end after getMoreResults. In that case both this
            // method and getUpdateCount report no current result.
            if (results.size() > currentResult) {
                Object result = results.get(currentResult);
                if (result instanceof ResultSet) {
                    return (ResultSet) result;
                }
            }
        }
        return null;
    }

    /**
     * Returns the current result as an update count; if the result is a <code>ResultSet</code>
     * object or there are no more results, -1 is returned. This method should
     * be called only once per result.
     */
	@Override
    public int getUpdateCount() throws SQLException {
        synchronized (results) {
            if (results.size() > currentResult) {
                Object result = results.get(currentResult);
                if (result instanceof Number) {
                    return ( (Number) result).intValue();
                }
            }
        }
        return -1;
    }

    /**
     * Moves to this <code>Statement</code> object's next result, returns <code>true</code>
     * if it is a <code>ResultSet</code> object, and implicitly closes any current
     * <code>ResultSet</code> object(s) obtained with the method <code>getResultSet</code>.
     */
	@Override
    public boolean getMoreResults() throws SQLException {
        return getMoreResults(Statement.CLOSE_CURRENT_RESULT);
    }

    private int currentResult = 0;

    static final int CLOSE_CURRENT_RESULT = 1;
    static final int KEEP_CURRENT_RESULT = 2;
    static final int CLOSE_ALL_RESULTS = 3;


    /* (non-Javadoc)
      * @see java.sql.Statement#getMoreResults(int)
      */
	   @Override
    public boolean getMoreResults(int code) throws SQLException {
        if (code == Statement.CLOSE_ALL_RESULTS) {
            try {
                // Closes every entry up to and including the current one, then restarts at the
                // front of what remains.
                closeFirstResults(currentResult + 1);
            } finally {
                currentResult = 0;
            }
        } else if (code == Statement.CLOSE_CURRENT_RESULT) {
            synchronized (results) {
                if (results.size() > currentResult) {
                    // Removing the entry shifts the next result into this slot, so currentResult
                    // stays unchanged.
                    Object result = results.remove(currentResult);
                    if (result instanceof ResultSet) {
                        ((ResultSet) result).close();
                    }
                }
            }
        } else {
            // KEEP_CURRENT_RESULT and any other code leave the current entry open and only advance
            // the cursor.
            currentResult++;
        }
        return getResultSet() != null;

    }

    /**
     * Retrieves the maximum number of bytes that can be returned for character
     * and binary column values in a <code>ResultSet</code> object produced by
     * this <code>Statement</code> object.
     */
	@Override
    public int getMaxFieldSize() throws SQLException {
        return maxFieldSize;
    }

    /**
     * Sets the limit for the maximum number of bytes that can be returned for
     * character and binary column values in a <code>ResultSet</code> object
     * produced by this <code>Statement</code> object.
     */
	@Override
    public void setMaxFieldSize(int max) throws SQLException {
        if (max < 0) {
            throw ErrorFactory.create(
                    "Error: max>=0 in Statement.setMaxFieldSize(int max), but you have used " +
                    max + ".", 139299);
        }
        maxFieldSize = max;
    }

    /**
     * Retrieves the maximum number of rows that a <code>ResultSet</code> object
     * produced by this <code>Statement</code> object can contain. If this limit
     * is exceeded, the excess rows are silently dropped.
     */
	@Override
    public int getMaxRows() throws SQLException {
        // maxRows is a long. A value beyond the int range is reported as 0, meaning no limit.
        return maxRows <= Integer.MAX_VALUE ? (int) maxRows : 0;
    }

    /**
     * Sets the limit for the maximum number of rows that any <code>ResultSet</code>
     * object generated by this <code>Statement</code> object can contain to the
     * given number. If the limit is exceeded, the excess rows are silently
     * dropped.
     */
	@Override
    public void setMaxRows(int max) throws SQLException {
        if (max < 0) {
            throw ErrorFactory.create(
                    "Error: max>=0 in Statement.setMaxRows(int max), but you have used " +
                    max + ".", 139299);
        }
        maxRows = max;
    }

    private boolean escapeProcessing = false;

	@Override
    public void setEscapeProcessing(boolean enable) throws SQLException {
        escapeProcessing = enable;
    }

    //--------------------------------------------------------------------------------

    private SQLWarning warnings = null;

    /**
     * Retrieves the first warning reported by calls on this <code>Statement</code>
     * object.
     */
	@Override
    public SQLWarning getWarnings() throws SQLException {
        return warnings;
    }

    /**
     * Appends a warning to the warning chain.
     * @param w SQLWarning
     */
    protected void addWarning(SQLWarning w) {
        // SQLWarning.setNextWarning appends to the end of the existing chain, so warnings stay in
        // the order they were added.
        if (warnings == null)
            warnings = w;
        else
            warnings.setNextWarning(w);
    }

    /**
     * Clears all the warnings reported on this <code>Statement</code> object.
     * After a call to this method, the method <code>getWarnings</code> will
     * return <code>null</code> until a new warning is reported for this
     * <code>Statement</code> object.
     */
	@Override
    public void clearWarnings() throws SQLException {
        warnings = null;
    }

	@Override
    public void setCursorName(String name) throws SQLException {
        // A null name is stored as an empty string, so cursorName is never null after this call.
        if (name == null)
            cursorName = "";
        else
            cursorName = name;
    }

    String cursorName;

	@Override
	public void setFetchDirection(int direction) throws SQLException
	{
		switch (direction)
		{
			case ResultSet.FETCH_FORWARD:
			case ResultSet.FETCH_REVERSE:
			case ResultSet.FETCH_UNKNOWN:
				fetchDirection = ResultSet.FETCH_FORWARD;
				return;
			default:
				throw ErrorFactory.create(
						"Statement.setFetchDirection(int direction) only accept ResultSet.FETCH_FORWARD, ResultSet.FETCH_REVERSE or ResultSet.FETCH_UNKNOWN",
						217353);
		}
	}

	@Override
	public int getFetchDirection() throws SQLException
	{
		return fetchDirection;
	}

	@Override
	public void setFetchSize(int rows) throws SQLException
	{
		if ( rows < 0 )
			throw ErrorFactory.create(
					"Error: rows>=0 in Statement.setFetchSize(int rows), but you have used " + rows + ".",
					139299);
		fetchSize = rows;
	}

	@Override
	public int getFetchSize() throws SQLException
	{
		return fetchSize;
	}

	@Override
    public int getResultSetConcurrency() throws SQLException {
        return resultSetConcurrency;
    }

	@Override
    public int getResultSetType() throws SQLException {
        return resultSetType;
    }

    // ----------------------- Batch --------------------------

	@Override
    public void addBatch(String sql) throws SQLException {
        // A null SQL string is ignored silently and never reaches the batch.
        if (sql != null)
        	batch.add(sql);
    }

	@Override
    public void clearBatch() throws SQLException {
    	batch.clear();
    }

    // ----------------------- Cancel / Timeout --------------------------

	@Override
    public void cancel() throws SQLException {
        // Cancelling only closes the current results.
        closeResults();
    }

	@Override
    public int getQueryTimeout() throws SQLException {
        return queryTimeout;
    }

	@Override
    public void setQueryTimeout(int seconds) throws SQLException {
        if (seconds < 0)
            throw ErrorFactory.
                    create(
                            "Error: seconds>=0 in Statement.setQueryTimeout(int seconds), but you have used " +
                            seconds + ".", 139299);
        queryTimeout = seconds;
    }

    //********************************************************************************
    //Connection getter
    //********************************************************************************

    /**
     * Returns the <code>Connection</code> object  that produced this
     * <code>Statement</code> object.
     */
	@Override
    public Connection getConnection() throws SQLException {
        return (connection);
    }


    /**
     * Closes this statement and drops its references when it is garbage
     * collected.
     */
    protected void finalize() throws SQLException {
        // The fields are cleared only after close returns. If close throws, the references are
        // kept.
        transactional=false;
        close(); // just be sure to free resources
        connection=null;
        results=null;
        batch=null;
        warnings=null;

    }


    //********************************************************************************
    //JDBC 2 and JDBC 3 feature start
    //********************************************************************************

	@Override
    public ResultSet getGeneratedKeys() throws SQLException {
        ResultSet result = null;
        // Advancing with CLOSE_CURRENT_RESULT closes and removes the entry at the cursor. The keys
        // are whatever result follows it.
        if (getMoreResults()) { //next is the Result Set
            result = getResultSet();
        }
        // When no ResultSet follows, an empty one-column INTEGER result named GENERATED_KEY is
        // returned instead of null.
        if (result == null) {
            ColumnInfo[] specs = new ColumnInfo[
                             1];
            specs[0] = new ColumnInfo(
                    null,
                    0, "GENERATED_KEY",
                    Types.INTEGER,
                    0,
                    11,
                    0,
                    0,
                    null
                    );

            ObjectList tmp = new ObjectList(1);

            result = new CachedResultSet(specs, tmp, null);
            ((CachedResultSet)result).setStatement(this);

        }
        return result;
    }

    //JDBC 3
	@Override
    public int executeUpdate(String sql, int autoGeneratedKeys) throws
           SQLException {
       checkOpen();
       // Only RETURN_GENERATED_KEYS sends Boolean.TRUE. Any other value sends null.
       return executeUpdateInternal(sql,autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS ?Boolean.TRUE:null);
   }

	static final int RETURN_GENERATED_KEYS = 1;
	static final int SUCCESS_NO_INFO = -2;
	static final int EXECUTE_FAILED = -3;
	static final int NO_GENERATED_KEYS = 2;

   //JDBC 3
	@Override
    public int executeUpdate(String sql, int[] columnIndexes) throws
           SQLException {
       checkOpen();
       // The column indexes or names are passed through unchanged as the extra parameter.
       return executeUpdateInternal(sql,columnIndexes);
   }

   //JDBC 3
	@Override
    public int executeUpdate(String sql, String[] columnNames) throws
           SQLException {
      checkOpen();
      return executeUpdateInternal(sql,columnNames);
   }

   //JDBC 3
	@Override
    public boolean execute(String sql, int autoGeneratedKeys) throws
           SQLException {
       checkOpen();
       return executeInternal(-80298029, sql, autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS ?Boolean.TRUE:null) instanceof ResultSet;
   }

   //JDBC 3
	@Override
    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
      checkOpen();
     return executeInternal(-80298029, sql,columnIndexes) instanceof ResultSet;
   }

   //JDBC 3
	@Override
    public boolean execute(String sql, String[] columnNames) throws
           SQLException {
      checkOpen();
      return executeInternal(-80298029, sql,columnNames) instanceof ResultSet;
   }

   //JDBC 3
	@Override
    public int getResultSetHoldability() throws SQLException {
       return resultSetHoldability;
   }

   //********************************************************************************
   //private fields
   //********************************************************************************
   private  boolean transactional = false;


	public void setTransactional(boolean transactional) throws SQLException {
        // Can only be changed while the statement and its connection are open.
        checkOpen();
		this.transactional = transactional;
	}


	public boolean isTransactional() throws SQLException {
		return transactional;
	}

	// JDBC 4 members of Statement, as ClientStatement has them. Poolable is the transactional
	// flag: a poolable statement hands its compiled state back to the connection's cache
	// (releaseCachedResult).
	private boolean closeOnCompletion = false;

	public void setPoolable(boolean poolable) throws SQLException {
		setTransactional(poolable);
	}

	public boolean isPoolable() throws SQLException {
		checkOpen();
		return isTransactional();
	}

	public void closeOnCompletion() throws SQLException {
		checkOpen();
		closeOnCompletion = true;
	}

	public boolean isCloseOnCompletion() throws SQLException {
		checkOpen();
		return closeOnCompletion;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) return iface.cast(this);
		throw ErrorFactory.create("Not a wrapper for " + iface.getName(), 393216);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}
}
