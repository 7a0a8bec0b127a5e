/*
 * Each execute path borrows a CachedQuery from the connection, runs it through executeCached and
 * hands it back in a finally block, so the query is released even when execution throws.
 * executeCached first closes and drops earlier results, then appends the new update counts and
 * result sets to items in the order produced. currentResultIndex walks that list for getResultSet,
 * getUpdateCount and getMoreResults. The batch methods replay the queued SQL one string at a time
 * and empty the queue afterwards. The execute and update methods call checkOpen first, which
 * rejects a closed statement and also asks the connection to confirm it is open.
 */
package com.valsalia.sql;

import com.dorlafen.global.IntList;
import com.dorlafen.global.LongArrayList;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.msg.BaseSession;
import com.dorlafen.msg.base.ItemList;
import com.dorlafen.sql.CachedResultSet;
import com.dorlafen.sql.ResultColumn;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.util.Calendar;

/**
 * JDBC Statement that runs SQL through its BaseConnection and keeps the
 * results (result sets and update counts) in its item list.
 * 
 */
public class StatementImpl extends ItemList implements Statement
{
	/**
	 * Source of cached queries, the session calendar and the charset; it is set to null only in
	 * finalize.
	 */
	protected BaseConnection connection = null;

	
	/**
	 * SQL strings queued by addBatch, with nulls skipped; executeBatch and executeLargeBatch clear
	 * it in a finally block, even when an entry fails.
	 */
	protected ObjectArrayList batchSql = new ObjectArrayList(10);
	protected int maxFieldSize = 0;
	/**
	 * Held as a long so setLargeMaxRows can store values beyond int range; getMaxRows reports 0
	 * for those.
	 */
	protected long maxRows = 0;
	private int fetchSize = 0;
	private int fetchDirection = ResultSet.FETCH_FORWARD;
	private int queryTimeout = 0;
	private int resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
	private int resultSetType = ResultSet.TYPE_FORWARD_ONLY;
	
	private int holdability = ResultSet.CLOSE_CURSORS_AT_COMMIT;

	private boolean closed = false;
	
	/**
	 * Modes for getMoreResults(int); these values and the constants below match the
	 * java.sql.Statement constants of the same names.
	 */
	static final int CLOSE_CURRENT_RESULT = 1;
	static final int KEEP_CURRENT_RESULT = 2;
	static final int CLOSE_ALL_RESULTS = 3;
	private boolean escapeProcessing = false;
	private SQLWarning warnings = null;
	String cursorName;

	/**
	 * Position in items of the result that the getters report; it is reset to 0 whenever all
	 * results are closed.
	 */
	private int currentResultIndex = 0;
	static final int RETURN_GENERATED_KEYS = 1;
	static final int SUCCESS_NO_INFO = -2;
	static final int EXECUTE_FAILED = -3;
	static final int NO_GENERATED_KEYS = 2;

	@Override
	public BaseSession getSession() {
		return connection;
	}

	/**
	 * Returns null once finalize has cleared the connection.
	 */
	protected Calendar getSessionCalendar() {
		if (connection != null) {
			return connection.getCalendar();
		}
		return null;
	}

	/**
	 * StatementImpl constructor
	 * 
	 * @param conn
	 *            The base connection class
	 * @param type
	 *            The type of the result set; One of the following ResultSet
	 *            constants: ResultSet.TYPE_FORWARD_ONLY,
	 *            ResultSet.TYPE_SCROLL_INSENSITIVE, or
	 *            ResultSet.TYPE_SCROLL_SENSITIVE
	 * @param concurrency
	 *            Concurrency of a result set; One of the following ResultSet
	 *            constants: ResultSet.CONCUR_READ_ONLY or
	 *            ResultSet.CONCUR_UPDATABLE
	 * @param hold
	 *            One of the following ResultSet constants:
	 *            ResultSet.HOLD_CURSORS_OVER_COMMIT or
	 *            ResultSet.CLOSE_CURSORS_AT_COMMIT
	 */
	protected StatementImpl(BaseConnection conn, int type, int concurrency,
			int hold) throws SQLException
	{
		this.connection = conn;
		// Each check returns its argument unchanged or throws, so an unsupported constant fails
		// construction before an id is assigned.
		this.resultSetType = checkResultSetType(type);
		this.resultSetConcurrency = checkConcurrency(concurrency);
		this.holdability = checkHoldability(hold);
		
		
		setId(nextId());
	}

	/**
	 * Accepts only the three ResultSet type constants; any other int throws an SQLException.
	 */
	private int checkResultSetType(int type) throws SQLException
	{
		switch (type)
		{
		case ResultSet.TYPE_FORWARD_ONLY:
		case ResultSet.TYPE_SCROLL_INSENSITIVE:
		case ResultSet.TYPE_SCROLL_SENSITIVE:
			return type;
		}

		throw SqlErrors.create("Invalid resultSet type: " + type,
				139299);
	}

	private int checkConcurrency(int concurrency) throws SQLException
	{
		switch (concurrency)
		{
		case ResultSet.CONCUR_READ_ONLY:
		case ResultSet.CONCUR_UPDATABLE:
			return concurrency;
		}

		throw SqlErrors.create("Invalid resultSet concurrency: " + concurrency,
				139299);
	}

	private int checkHoldability(int hold) throws SQLException
	{	
		switch (hold)
		{
		case ResultSet.HOLD_CURSORS_OVER_COMMIT:
		case ResultSet.CLOSE_CURSORS_AT_COMMIT:
			return hold;
		}

		throw SqlErrors.create("Invalid resultSet holdability: " + hold,
				139299);
	}


	@Override
	public ResultSet executeQuery(String sql) throws SQLException
	{
		checkOpen();
		 
		
		// For SQL that yields only an update count, executeCached returns null for this kind, so
		// null is returned rather than a result set.
		ResultSet r = (ResultSet) executeSql(69, sql, null);
		
        
		return r;
	}

	@Override
	public int executeUpdate(String sql) throws SQLException
	{
		checkOpen();
		return executeUpdateWith(sql, null);
	}

	@Override
	public int[] executeBatch() throws SQLException
	{
		checkOpen();
		try
		{
			
			// A negative connection timeout is replaced by 1000 before it is set on each cached
			// query.
			int timeout = connection.getConnectionProperties().timeout;
			if(timeout<0)
				timeout=1000;
			// Counts accumulate across all entries; on failure the counts gathered so far go into
			// the BatchUpdateException.
			IntList updateCounts = new IntList(batchSql.size());
			
			for (int i = 0; i < batchSql.size(); i++)
			{
				try
				{
					CachedQuery r = connection.getCachedQuery(
							(String) batchSql.get(i),escapeProcessing);
					try
					{	
						// Each entry runs as an update with a fresh holder that requests no
						// generated keys; a null result counts as 0.
						Object ret = executeCached(71, r, new ResultHolder());
						updateCounts.addInt(ret == null ? 0 : ((Number) ret).intValue());
						
					} finally
					{
						// Inside finally, so the query goes back to the connection even when
						// execution throws.
						r.setTimeout(timeout);
						// release the r owning this thread.
						connection.releaseResult(r, isPoolable());
					}

					// items now holds only this entry's results; numbers from index 1 onward are
					// added as extra counts for an entry that produced more than one result.
					if (items.size() > 1)
					{
						for (int resultIndex = 1; resultIndex < items.size(); resultIndex++)
						{
							Object result = items.get(resultIndex);
							if (result instanceof Number)
							{
								updateCounts.addInt(((Number) result)
										.intValue());
							}
						}
					}
				} catch (SQLException sqlException)
				{
					// The failing exception is used for the message, SQL state and error code, and
					// is also chained as the next exception.
					BatchUpdateException batchException = new BatchUpdateException(
							sqlException.toString(), sqlException
									.getSQLState(), sqlException
									.getErrorCode(), updateCounts
									.toIntArray());
					batchException.setNextException(sqlException);
					throw batchException;
				}

			}
			return updateCounts.toIntArray();
		} finally
		{
			clearBatch();
		}
	}

	/**
	 * Closes all held results unless the statement was created with HOLD_CURSORS_OVER_COMMIT.
	 */
	void closeCursorsOnCommit() throws SQLException {
		if (this.holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT)
			closeResults();
	}

	@Override
	public boolean execute(String sql) throws SQLException
	{
		checkOpen();
		// True only when executeCached hands back a ResultSet for this kind.
		return executeSql(-80298029, sql, null) instanceof ResultSet;
	}

	/**
	 * Closes every held result; the index reset sits in finally, so it happens even if a close
	 * throws.
	 */
	private void closeResults() throws SQLException
	{
		synchronized (items)
		{
			try
			{
				closeFirstResults(items.size());
			} finally
			{
				this.currentResultIndex = 0;
			}
		}
	}

	

	/**
	 * Removes up to resultNumber entries from the front of items, closing those that are result
	 * sets. A failing close does not stop the loop: each new exception is chained ahead of the
	 * earlier ones and the newest is thrown once the loop ends. For example, with items [rs1, 5,
	 * rs2] and resultNumber 2, rs1 is closed and removed, 5 is removed, and rs2 stays.
	 */
	private void closeFirstResults(int resultNumber) throws SQLException
	{
		SQLException exception = null;
		synchronized (items)
		{
			while (resultNumber > 0 && items.size() > 0)
			{
				Object result = items.removeAndGet(0);

				if (result instanceof ResultSet)
				{
					try
					{
						((ResultSet) result).close();
					} catch (SQLException sqlException)
					{
						sqlException.setNextException(exception);
						exception = sqlException;
					}
				}
				resultNumber--;
			}
		}
		if (exception != null)
			throw exception;
	}

	/**
	 * Executes the SQL statement.
	 * 
	 * @param type   The execution kind passed on to executeCached
	 * @param sql   The SQL Statement
	 * @param byKey   Generated-key request (Boolean.TRUE, column indexes or column names) or null
	 * @return   The update count or the result set of the sql
	 */
	private Object executeSql(int type, String sql, Object byKey)
			throws SQLException
	{
		// The query is borrowed per call and released in finally together with the statement's
		// poolable flag, whether or not execution succeeds.
		CachedQuery r = connection.getCachedQuery(sql, escapeProcessing);
		
		try
		{
			return executeCachedValue(type, r, byKey);
		} finally
		{
			// release the r owning this thread.
			connection.releaseResult(r, isPoolable());
		}
	}

	protected int executeUpdateWith(String sql, Object byKey)
			throws SQLException
	{
		Object o = executeSql(71, sql, byKey);
		return o == null ? 0 : ((Number) o).intValue();
	}

	public Object[] executeAndCollect(int symbol, String sql, Object byKey)
			throws SQLException
	{
		checkOpen();
		// Unlike executeSql, returns the whole item list as an array, so callers see every count
		// and result set produced, not only the one picked for the kind.
		CachedQuery r = connection.getCachedQuery(sql, escapeProcessing);
		try
		{
			executeCachedValue(symbol, r, byKey);
			return items.toArray();
		} finally
		{
			// release the r owning this thread.
			connection.releaseResult(r, isPoolable());
		}
	}
	
	/**
	 * Wraps the generated-key request (null, Boolean.TRUE, column indexes or column names) in a
	 * new ResultHolder.
	 */
	protected Object executeCachedValue(int symbol, CachedQuery cq2, Object byKey) throws SQLException {
		return executeCached(symbol, cq2, new ResultHolder(byKey));
	}

	/**
	 * Execute sql via the connection and collect its results.
	 * symbol is 69 for queries, 71 for updates and -80298029 for execute().
	 */
	protected Object executeCached(int symbol, CachedQuery cq2,
			ResultHolder byKey) throws SQLException
	{
		// Earlier results are closed first, so items holds only this execution's results.
		closeResults();

		Object single = null;
		
		
		// A single parameter set runs directly; any other length goes through runBatch, which
		// fills multiReturn.
		if (cq2.parameters.length == 1)
		{
			single = connection.executeSingle(this, symbol, cq2, byKey);
			if (single instanceof Number)
			{
				
				synchronized (items)
				{
					items.append(single);
					// When the holder collected generated-key rows, they follow the count as a
					// result set, so getGeneratedKeys, which advances with getMoreResults, finds
					// them next.
					if (byKey.rows != null)
					{
						items.append(byKey.toResultSet());
					}
				}
				
				// The count is returned for the update and execute kinds; the query kind gets null
				// here.
				if (symbol == 71
						|| symbol == -80298029)
					return single;
				return null;
			}
			else if (single instanceof ResultSet)
			{
				synchronized (items)
				{
					items.append(single);
				}
				
				if (symbol == 69
						|| symbol == -80298029)
					return single;

				return null;

			}
			

			// A value that is neither a number nor a result set is returned without being recorded
			// in items.
			return single;
		}
		else
		{
			// Example: if multiReturn is [5, rs, 7], a query returns rs, an update returns 5, and
			// execute() returns 7, so execute(sql) reports false because the last result is not a
			// ResultSet.
			ObjectArrayList multiReturn = new ObjectArrayList();
			
			try
			{
				// Results are recorded in finally, so those produced before a failure stay in
				// items while the exception still propagates.
				connection.runBatch(multiReturn, this, symbol, cq2, byKey);
			} finally
			{

				if (multiReturn.size() > 0)
				{
					Object result = null;
					for (int i = 0; i < multiReturn.size(); i++)
					{
						result = multiReturn.get(i);
						if (result instanceof ResultSet)
						{
							
							synchronized (items)
							{
								items.append(result);
							}
							// Only the first result matching the kind is kept: the first ResultSet
							// for a query, the first Number for an update.
							if (single == null
									&& symbol == 69)
								single = result;
						}
						else if (result instanceof Number)
						{
							
							synchronized (items)
							{
								items.append(result);
								if (byKey.rows != null)
								{
									items.append(byKey.toResultSet());
								}
							}
							
							if (single == null
									&& (symbol == 71))
								single = result;
						}
					}

					// execute() returns the last result
					if (single == null && symbol == -80298029)
						single = result;
				}
			}

			return single;
		}

	}

	protected String getCharsetName() throws SQLException
	{
		checkOpen();
		return connection.getCharset();
	}
	
	protected void checkOpen() throws SQLException
	{
		if (closed)
		{
			throw SqlErrors.create("This statement is already closed.",
					270339);
		}
		// The connection will check for open
		connection.ensureOpen();
	}

	@Override
	public boolean isClosed() throws SQLException
	{
		return closed;
	}

	@Override
	public void close() throws SQLException
	{
		// closed is set before results are closed, so a throwing close still leaves the statement
		// closed, and the finally still unregisters it from the connection.
		if (!closed)
		{
			closed = true;
			try
			{
				closeResults();
			} finally
			{
				connection.unregisterStatement(this);
			}
		}
	}

	@Override
	public ResultSet getResultSet() throws SQLException
	{
		synchronized (items)
		{
			// Null when the index is past the end or points at an update count.
			if (items.size() > currentResultIndex)
			{
				Object result = items.get(currentResultIndex);
				if (result instanceof ResultSet)
				{
					
					return (ResultSet) result;
				}
			}
		}
		return null;
	}

	@Override
	public int getUpdateCount() throws SQLException
	{
		synchronized (items)
		{
			if (items.size() > currentResultIndex)
			{
				Object result = items.get(currentResultIndex);
				if (result instanceof Number)
				{	
					
					return ((Number)result).intValue();
				}
			}
		}
		// -1 means the current entry is not a count or there are no more results.
		return -1;
	}

	@Override
	public boolean getMoreResults() throws SQLException
	{
		return getMoreResults(CLOSE_CURRENT_RESULT);
	}

	/**
	 * CLOSE_ALL_RESULTS removes every entry up to and including the current one and resets the
	 * index; CLOSE_CURRENT_RESULT removes only the current entry, so the next result shifts into
	 * the same index; KEEP_CURRENT_RESULT just advances the index and leaves earlier results open.
	 * Example: with items [5, rs] and the default mode, 5 is removed, rs becomes index 0, and true
	 * is returned.
	 */
	@Override
	public boolean getMoreResults(int current) throws SQLException
	{

		if (current == CLOSE_ALL_RESULTS)
		{
			try
			{
				closeFirstResults(this.currentResultIndex + 1); // We are on one
				// already.
			} finally
			{
			
				this.currentResultIndex = 0;
			}
		}
		else if (current == CLOSE_CURRENT_RESULT)
		{
			synchronized (items)
			{
				if (items.size() > currentResultIndex)
				{
					Object result = items.removeAndGet(currentResultIndex);
					if (result instanceof ResultSet)
					{
						
						((ResultSet)result).close();
					}
				}
			}
		}
		else
		{
			// Handle KEEP_CURRENT_RESULT
			this.currentResultIndex++;
		}

		// True only when the result now at the index is a ResultSet.
		return getResultSet() != null;
	}

	@Override
	public int getMaxFieldSize() throws SQLException
	{
		return maxFieldSize;
	}

	@Override
	public void setMaxFieldSize(int max) throws SQLException
	{
		if (max < 0)
			throw SqlErrors.create(
					"Error: max>=0 in Statement.setMaxFieldSize(int max), but you have used "
							+ max + ".", 139299);

		maxFieldSize = max;
	}

	@Override
	public int getMaxRows() throws SQLException
	{
		// Values above Integer.MAX_VALUE, reachable only through setLargeMaxRows, are reported as
		// 0.
		if (this.maxRows <= Integer.MAX_VALUE)
		{
			return (int) this.maxRows;
		}
		else
		{
			return 0;
		}
	}

	@Override
	public void setMaxRows(int max) throws SQLException
	{
		if (max < 0)
			throw SqlErrors.create(
					"Error: max>=0 in Statement.setMaxRows(int max), but you have used "
							+ max + ".", 139299);

		maxRows = max;
	}

	@Override
	public void setEscapeProcessing(boolean enable) throws SQLException
	{
		escapeProcessing = enable;
	}

	@Override
	public int getQueryTimeout() throws SQLException
	{
		
		return queryTimeout;
	}

	@Override
	public void setQueryTimeout(int seconds) throws SQLException
	{
		if (seconds < 0)
			throw SqlErrors
					.create(
							"Error: seconds>=0 in Statement.setQueryTimeout(int seconds), but you have used "
									+ seconds + ".",
							139299);

		queryTimeout = seconds;
	}

	@Override
	public void cancel() throws SQLException
	{
		// cancelling only closes the pending results
		closeResults();		
	}

	@Override
	public SQLWarning getWarnings() throws SQLException
	{
		return warnings;
	}

	/**
	 * The first warning becomes the head, and later ones are appended to the end of its chain by
	 * setNextWarning.
	 */
	protected void addWarning(SQLWarning warnings)
	{
		if (this.warnings == null)
		{
			this.warnings = warnings;
		} else
		{
			this.warnings.setNextWarning(warnings);
		}
	}

	@Override
	public void clearWarnings() throws SQLException
	{
		warnings = null;		
	}

	@Override
	public void setCursorName(String name) throws SQLException
	{
		// A null name is stored as an empty string.
		if (name == null)
		{
			cursorName = "";
		} else
		{
			cursorName = name;
		}
		
		
	}

	@Override
	public void setFetchDirection(int direction) throws SQLException
	{
		switch (direction)
		{
		case ResultSet.FETCH_FORWARD:
		case ResultSet.FETCH_REVERSE:
		case ResultSet.FETCH_UNKNOWN:
			fetchDirection = ResultSet.FETCH_FORWARD;
			break;
		default:
			throw SqlErrors
					.create(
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
		// Negative sizes are ignored without an error, leaving the previous value.
		if (rows < 0)
		{
			return;
		}

		fetchSize = rows;
		
	}

	@Override
	public int getFetchSize() throws SQLException
	{
		
		return fetchSize;
	}

	@Override
	public int getResultSetConcurrency() throws SQLException
	{
		
		return resultSetConcurrency;
	}

	@Override
	public int getResultSetType() throws SQLException
	{
		
		return resultSetType;
	}

	@Override
	public void addBatch(String sql) throws SQLException
	{
		if (sql != null)
		{
			batchSql.append(sql);
		}
	}

	@Override
	public void clearBatch() throws SQLException
	{
		batchSql.clear();
	}

	
	@Override
	public Connection getConnection() throws SQLException {
		return connection;
	}
	
	@Override
	protected void finalize() throws SQLException{
		
    	poolable=false;
		// close runs while connection is still set, because it unregisters through it; the fields
		// are nulled only afterwards.
		close();
		connection = null; 
	    
		items = null;
				  
		batchSql = null;
	    
		
		warnings = null;
		
	}

	//----------------------------JDBC 3.0-----------------------------------------
	@Override
	public ResultSet getGeneratedKeys() throws SQLException {		
		
		ResultSet rs = null;
		// getMoreResults uses CLOSE_CURRENT_RESULT, removing the current entry, normally the
		// update count, so key rows appended after it become current. Without such rows, an empty
		// one-column GENERATED_KEY result set tied to this statement is returned.
		if(getMoreResults()){
			rs = getResultSet(); 
		}
		
		// If no resultset returned then return an empty resultset with no rows.
		if(rs == null){			
			ResultColumn[] fields = new ResultColumn[1];
			fields[0] = new ResultColumn(null, 0, "GENERATED_KEY", Types.INTEGER, 0, 11, 0, 0, null);
			ObjectArrayList tuples = new ObjectArrayList(1);
			rs = new CachedResultSet(fields, tuples, null);
			((CachedResultSet)rs).setStatement(this);
		}

		return rs;
		
	}

	@Override
	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		checkOpen();
		// Only RETURN_GENERATED_KEYS requests keys; any other int behaves as no key request.
		return this.executeUpdateWith(sql, autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS ? Boolean.TRUE : null);
	}

	@Override
	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
		checkOpen();
		return this.executeUpdateWith(sql, columnIndexes);
	}

	@Override
	public int executeUpdate(String sql, String[] columnNames) throws SQLException {
		checkOpen();
		return this.executeUpdateWith(sql, columnNames);
	}

	@Override
	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
		checkOpen();
		return executeSql(-80298029, sql, autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS ? Boolean.TRUE : null) instanceof ResultSet;
	}

	@Override
	public boolean execute(String sql, int[] columnIndexes)
			throws SQLException {
		checkOpen();	
		return executeSql(-80298029, sql, columnIndexes) instanceof ResultSet;
	}

	@Override
	public boolean execute(String sql, String[] columnNames)
			throws SQLException {
		checkOpen();
		return executeSql(-80298029, sql, columnNames) instanceof ResultSet;
	}

	@Override
	public int getResultSetHoldability() throws SQLException {		
		return holdability;
	}
	
	
	//	----------------------------JDBC 4.0-----------------------------------------
	@Override
	public Object unwrap(Class iface) throws SQLException {
        try{
            // Succeeds only when this object is an instance of iface; a failed cast is turned into
            // an SQLException.
            return iface.cast(this);
        }catch(ClassCastException w){
            throw SqlErrors.create("Unable to unwrap to "+iface.toString(),217353);
        }
    }

    @Override
    public boolean isWrapperFor(Class iface) throws SQLException {
        return (iface!=null && iface.isInstance(this));
    }

	private boolean poolable = false;
	@Override
	public void setPoolable(boolean poolable) throws SQLException {
		// Rejected on a closed statement; the flag is passed to the connection each time a cached
		// query is released.
		checkOpen();		
		this.poolable = poolable;
	}

	@Override
	public boolean isPoolable() throws SQLException {
		return this.poolable;
	}

	//--------------------------------JDBC 4.1 -----------------------------
	
    @Override
    public void closeOnCompletion() throws SQLException {}

    @Override
    public boolean isCloseOnCompletion() throws SQLException {
        // closeOnCompletion stores nothing, so this stays false.
        return false;
    }
	
	//------------------------------ JDBC 4.2--------------------------------------
	
	@Override
	public long getLargeUpdateCount() throws SQLException {
		// Same lookup as getUpdateCount but keeps the full long value.
		synchronized (items)
		{
			if (items.size() > currentResultIndex)
			{
				Object result = items.get(currentResultIndex);
				if (result instanceof Number)
				{									
					return ((Number)result).longValue();
				}
			}
		}
		return -1;
	}

	@Override
	public void setLargeMaxRows(long max) throws SQLException {
		if (max < 0)
			throw SqlErrors.create(
					"Error: max>=0 in Statement.setMaxRows(long max), but you have used "
							+ max + ".", 139299);

		maxRows = max;		
	}

	@Override
	public long getLargeMaxRows() throws SQLException {
		return this.maxRows;
	}

	@Override
	public long[] executeLargeBatch() throws SQLException {
		checkOpen();
		try
		{			
			LongArrayList updateCounts = new LongArrayList(batchSql.size());
			
			for (int i = 0; i < batchSql.size(); i++)
			{
				try
				{					
					// Unlike executeBatch, each entry goes through executeSql, so the connection
					// timeout is not set on the query; the failing exception is passed as the
					// cause to the BatchUpdateException constructor.
					long value = this.executeUpdateLongWith((String)batchSql.get(i), null);
					updateCounts.onValue(value);
					if (items.size() > 1)
					{
						for (int resultIndex = 1; resultIndex < items.size(); resultIndex++)
						{
							Object result = items.get(resultIndex);
							if (result instanceof Number)
							{
								updateCounts.onValue(((Number) result)
										.longValue());
							}
						}
					}
				} catch (SQLException e)
				{
					BatchUpdateException batchException = new BatchUpdateException(e.toString(), e.getSQLState(), e.getErrorCode(), updateCounts.toArray(), e);					
					throw batchException;
				}

			}
			return updateCounts.toArray();
		} finally
		{
			clearBatch();
		}
	}
	/**
	 * Like executeUpdateWith but keeps the count as a long; a null result gives 0.
	 */
	protected long executeUpdateLongWith(String sql, Object byKey)
	throws SQLException
	{
		Object o = executeSql(71, sql, byKey);
		return o == null ? 0 : ((Number) o).longValue();
	}

	@Override
	public long executeLargeUpdate(String sql) throws SQLException {
		checkOpen();
		return this.executeUpdateLongWith(sql, null);
	}

	@Override
	public long executeLargeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		checkOpen();
		return this.executeUpdateLongWith(sql, autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS ? Boolean.TRUE : null);
	}

	@Override
	public long executeLargeUpdate(String sql, int[] columnIndexes) throws SQLException {
		checkOpen();
		return this.executeUpdateLongWith(sql, columnIndexes);
	}

	@Override
	public long executeLargeUpdate(String sql, String[] columnNames) throws SQLException {
		checkOpen();
		return this.executeUpdateLongWith(sql, columnNames);
	}
		
	
}
