/*
 * A java.sql.Statement that runs SQL through its owning AbstractConnection. Each execute variant
 * checks that the statement is open and asks the connection for a prepared StatementBase.
 * executeStatement then closes the previous results and runs it, either once or as a batch. The
 * update counts and ResultSets it produces go into the shared results list in order, and the
 * statement is handed back to the connection afterwards. getResultSet, getUpdateCount and
 * getMoreResults walk that list through resultIndex. Access to results is synchronized on the list
 * itself.
 */
package com.valsalia.sql;

import com.dorlafen.global.IntList;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.LongList;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.msg.MessageConnection;
import com.dorlafen.msg.sender.ChannelHolder;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.MemoryResultSet;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Types;
import java.util.Calendar;

public class HxttStatement extends ChannelHolder implements java.sql.Statement {

	/**
	 * Owning connection. It supplies prepared statements, configuration and calendar, and close()
	 * unregisters this statement from it.
	 */
	protected AbstractConnection connection = null;
    /**
     * SQL strings queued by addBatch. Both batch methods empty it in a finally block, so a failed
     * batch is also discarded.
     */
    protected ObjectArrayList batch = new ObjectArrayList(10);
    /** The update counts (Integer, Long) and ResultSets of the last execution, in order. */
    protected ObjectArrayList results = new ObjectArrayList();
  
     /**
      * Both limits are only stored and returned here. maxRows is a long so that setLargeMaxRows
      * can exceed the int range.
      */
     protected int maxFieldSize = 0;
     protected long maxRows=0;
     
  	 private int fetchSize = 0;
     private int fetchDirection = ResultSet.FETCH_FORWARD;

     private int queryTimeout = 0;


    private int concurrency = ResultSet.CONCUR_READ_ONLY;
    private int resultSetType = ResultSet.TYPE_FORWARD_ONLY;
    private int holdability = ResultSet.CLOSE_CURSORS_AT_COMMIT;
    
    private boolean closed = false;
    
    /**
     * These values match the java.sql.Statement constants, so getMoreResults(int) can compare a
     * caller's argument directly.
     */
    static final int CLOSE_CURRENT_RESULT = 1;
    
    static final int KEEP_CURRENT_RESULT = 2;
    
    static final int CLOSE_ALL_RESULTS = 3;
  
   private boolean escapeProcessing = false;

    private java.sql.SQLWarning warnings = null;
    
	/**
	 * Current cursor name
	 */
	String cursorName;

	/**
	 * Index of the current entry in results
	 */
	private int resultIndex = 0;

	/**
	 * These values match java.sql.Statement's RETURN_GENERATED_KEYS, SUCCESS_NO_INFO,
	 * EXECUTE_FAILED and NO_GENERATED_KEYS.
	 */
	static final int RETURN_GENERATED_KEYS = 1;

	static final int SUCCESS_NO_INFO = -2;

	static final int EXECUTE_FAILED = -3;

	static final int NO_GENERATED_KEYS = 2;
    
   @Override
public MessageConnection getConnectionState() {
	return connection;
}  
    protected Calendar getCalendar()
    { 	
        // Returns null once finalize has dropped the connection.
        if (connection != null)
        	return connection.getCalendar();
    	return null;
    }
    

	protected HxttStatement(AbstractConnection conn, int resultSetType, int concurrency,
			int holdability) throws SQLException {
		connection = conn;
		
		// Each option is checked against the JDBC constants, and an unknown value throws before
		// the channel is set up.
		this.resultSetType = validateResultSetType(resultSetType);
		this.concurrency = validateConcurrency(concurrency);
		this.holdability = validateHoldability(holdability);
		setChannel(defaultChannel());
	}
    
    
    private int validateResultSetType(int type) throws SQLException {
		switch (type) {
			case java.sql.ResultSet.TYPE_FORWARD_ONLY:
			case java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE:
			case java.sql.ResultSet.TYPE_SCROLL_SENSITIVE:
				return type;
			default:
				throw ErrorFactory.create("Invalid resultSet type: " + type,
						139299);
		}
	}
	
	private int validateConcurrency(int concurrency) throws SQLException {
		switch (concurrency) {
			case java.sql.ResultSet.CONCUR_READ_ONLY :
			case java.sql.ResultSet.CONCUR_UPDATABLE :
				return concurrency;
			default:
				throw ErrorFactory.create(
						"Invalid resultSet concurrency: " + concurrency,
						139299);
		}
	}
	
	private int validateHoldability(int holdability) throws SQLException {
		switch (holdability) {
			case ResultSet.HOLD_CURSORS_OVER_COMMIT :
			case ResultSet.CLOSE_CURSORS_AT_COMMIT :
				return holdability;
			default:
				throw ErrorFactory.create(
						"Invalid resultSet holdability: " + holdability,
						139299);
		}
	}
    /**
     * 执行一个sql语句，并返回一个ResultSet
     * @throws SQLException 
     */
    @Override
    public ResultSet executeQuery(String sql) throws SQLException {
        checkOpen();
       // Uses the query command code (65). executeStatement drops a plain update count for this
       // code, so the cast receives null when no ResultSet was produced.
       return (ResultSet)executeInternal(65, sql, null);
    }
    

    /**
     * 更新或插入，返回更新或插入的行数
     * @throws SQLException 
     * 
     */
    @Override
    public int executeUpdate(String sql) throws SQLException {
    	checkOpen();
        return executeUpdateInternal(sql,null);

    }
    

    /**
     * jdbc  规范 ,执行多条语句并返回各自的更新行数
     * @throws SQLException 
     */
    @Override
    public int[] executeBatch() throws SQLException {
    	checkOpen();
    	try
    	{
    		 // A negative configured delay falls back to 1000 ms. The delay is passed to release()
    		 // for every batch entry.
    		 int delay = connection.getConfig().delayedCloseMillis;
    	        if(delay<0)
    	        	delay =1000;
    	        IntList ret = new IntList(batch.getSize());
    	        for(int i =0;i<batch.getSize();i++)
    	    	{
    	    		try
    	    		{
    	    			
    		    		// Batch entries are prepared one by one and released after use instead of
    		    		// being cached with cacheStatement.
    		    		StatementBase psc = connection.getStatement((String)batch.getElement(i), escapeProcessing);
    			    	try
    			    	{
    			    		Object v = executeStatement(67, psc,new ResultHolder());
    			    		// Runs with the update code (67). A null result counts as 0 rows.
    			    		ret.add(v==null?0:((Number)v).intValue());
    			    	}finally 
    			    	{
    			    		psc.release(delay);
					}
    			    	
    			    	
    			    	
    			    	 // Any further Number entries in results are appended as extra counts, so
    			    	 // one batch entry can add several elements. For example, results [5, 7]
    			    	 // adds 5 and then 7.
    			    	 if( results.getSize()>1)
    			    	 {
	    			    	 for(int j =1;j<results.getSize();j++)
	    			    	 {
	    			    		 Object ro = results.getElement(j);
	    			    		 if(ro instanceof Number)
	    			    		 {
	    			    			 ret.add(((Number)ro).intValue());
	    			    		 }
    			    		 }
    			    	 }
    			    	
	    			    	
    	    		}
    	    		catch(SQLException ex)
    		   		 {
    		   			// The exception carries the counts gathered so far and chains the original
    		   			// error. Entries after the failing one are not run.
    		   			BatchUpdateException eupd= new BatchUpdateException(ex.toString(),ex.getSQLState(), ex.getErrorCode(),ret.toArray());
    		   			eupd.setNextException(ex);
    		   			throw eupd;
    		   		}
    	    	}
    	        return ret.toArray();
    	}
    	finally
    	{
    		clearBatch();
    	}
	
    	}


    /**
     * 如果指定了提交时关闭游标，关闭结果集
     * @throws SQLException 
     */
    void closeIfHoldable() throws SQLException {
        // With HOLD_CURSORS_OVER_COMMIT the results stay open.
        if (holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT)
        {
        	closeResults();
        }
    }

    /**
     * 执行一个sql语句，
     */
    @Override
    public boolean execute(String sql) throws SQLException {
    	checkOpen();
        // Returns true only when the value kept for the general code (-80298029) is a ResultSet,
        // and false for an update count or null.
        return executeInternal(-80298029,sql,null) instanceof ResultSet;
    }

    
    private void closeResults() throws SQLException {
    	synchronized(results)
    	{
    		try
    	    	{
    			// resultIndex is reset in a finally block, so it returns to 0 even when closing a
    			// ResultSet fails.
    			closeFirstResults(results.getSize());
    	    	}finally
    	    	{
    	    		resultIndex = 0;
    	    	}
    	}
    	
    }
    /**
     * Removes up to count entries from the front of results and closes each ResultSet among them.
     * A close failure does not stop the loop. The newest failure is thrown with the earlier ones
     * linked through setNextException.
     */
    private void closeFirstResults(int count) throws SQLException {
			SQLException exception=null;
			synchronized(results)
			{
				while (count>0 && results.getSize()>0)
				{
					Object r = results.removeIndex(0);
					if (r instanceof ResultSet)
					{
						try
						{
							((ResultSet) r).close();				
						} catch(SQLException e)
						{
							// 记起来，返回当然要抛出异常
							e.setNextException(exception);
							exception = e;
						}
					}
					count--;
				}
			}
			if(exception!=null)
				throw exception;
    }

  /*
	 * Prepares the SQL through the connection, executes it and hands the
	 * prepared statement back to the connection afterwards.
	 *
	 * @param sql    The SQL to execute.
	 * @return Execution result object.
	 */
	private Object executeInternal(int command, String sql, Object opt_generate_keys)
	throws SQLException
	{
	     StatementBase instance = connection.getStatement(sql, escapeProcessing);
		
	    try
	    {
	    	return executeWithArgs(command, instance, opt_generate_keys);
	    }finally
	    {
	    	// The prepared statement is returned to the connection even when execution throws.
	    	// isPoolable() is passed along with it.
	    	connection.cacheStatement(instance, isPoolable());
	    }    
	
	}

	 protected int executeUpdateInternal(String sql, Object arg) throws SQLException {
		
         // A null result from the update path is reported as 0.
         Object ret = executeInternal(67, sql,arg);
       
        if(ret==null)
        	return 0;
        return ((Number)ret).intValue();
	}
	 
	 /**
	  * Returns every entry the execution stored in results, counts and ResultSets together,
	  * instead of one selected value.
	  */
	 public Object[] executeForResults(int command, String command_text, Object opt_generate_keys) throws SQLException
	 {
		 checkOpen();
		 StatementBase instance = connection.getStatement(command_text, escapeProcessing);
		    try
		    {
		    	executeWithArgs(command, instance, opt_generate_keys);
		    	return results.toArray();
		    }finally
		    {
		    	connection.cacheStatement(instance, isPoolable());
		    }    
	 }
     protected Object executeWithArgs(int command, StatementBase instance, Object opt_generate_keys) throws SQLException 
     {
    	 // The generated-keys option (null, Boolean.TRUE, int[] or String[]) travels to the
    	 // connection inside a ResultHolder.
    	 return executeStatement(command,instance,new ResultHolder(opt_generate_keys));
     }
     
     protected Object executeStatement(int command, StatementBase instance, ResultHolder arg) throws SQLException
     {
    	
    	// Earlier results are closed and resultIndex is reset first, so results afterwards holds
    	// only this execution's output.
    	closeResults();
   	    Object retVal = null;
   	    // A StatementBase whose params array has exactly one element runs through runSingle. Any
   	    // other length goes through runBatch, which fills a list of results.
   	    if(instance.params.length==1)
   	    {
   	    	retVal  = connection.runSingle(this,command, instance,arg);
   	    	// An update count is stored, followed by a ResultSet built from arg when arg.rows is
   	    	// set. Values other than Number and ResultSet are not stored but are still returned.
   	    	if(retVal instanceof Number)
   			{
   				synchronized(results)
   				{
   					results.add(retVal);
   					if (arg.rows !=null) 
   					{
   						results.add(arg.toResultSet());
   					}
   				}
   				
   				// A count is returned only to the update and general codes, so executeQuery gets
   				// null here.
   				if(command!=67 && command!=-80298029)
   					retVal = null;
   			}else
   			{
   				if(retVal instanceof ResultSet)
   				{
   					synchronized(results)
   	   				{
   						results.add(retVal);
   	   				}
   				
   				// A ResultSet is returned only to the query and general codes, so the update path
   				// sees null and reports 0.
   				if(command!=65 && command!=-80298029)
   					retVal = null;
   				}
   			}
   	    }else
   	    {
		  	 // The finally block records whatever runBatch placed in retList before a failure, so
		  	 // those ResultSets can still be closed through results later.
		  	 ObjectArrayList retList = new  ObjectArrayList();
		    	try {
					connection.runBatch(retList,this,command, instance,arg);
				} finally
				{
					if(retList.getSize()>0)
					{
						// Example: with command 67 and retList [RS, 4, 6], results becomes [RS, 4,
						// 6] and 4 is returned.
						Object res=null;
						for (int i=0;i<retList.getSize();i++)
				    	{
							 res = retList.getElement(i);
				    		if(res instanceof ResultSet)
				   			{
				    			synchronized(results)
				   				{
				    				results.add(res);	
				   				}
				   				
				   				// For 65 and 67 the first matching entry wins. For -80298029 the
				   				// first entry of retList is returned, whatever its kind.
				   				if(retVal==null && command==65)
				   					retVal = res;
				   			}else if(res instanceof Number)
				   			{
				   				synchronized(results)
				   				{
				   					results.add(res);
				   					if (arg.rows !=null) 
				   					{
				   						results.add(arg.toResultSet());
				   					}
				   				}
				   				
				   				if(retVal==null&& command==67)
				   					retVal = res;
				   			}
				    	}
						if(retVal==null&&command==-80298029)
		  	   	    		retVal = retList.getElement(0);
					}
				}
   	    }
	 return retVal;
     }


	/**
     * Get the catalog name.
     */
    protected String getCatalogName() throws SQLException {
        checkOpen();

        return connection.getEncoding();
    }

    
    /**
     * Check statement state.
     *
     * @throws SQLException if the statement is already closed or we cannot
     *         obtain the required connection.
     */
    protected void checkOpen() throws SQLException {
        // The statement's own closed flag is checked before the connection is asked to confirm it
        // is open.
        if (closed)
        	throw ErrorFactory.create("This statement is already closed.", 270339);
           
        
        connection.ensureOpen();
    }

    
    @Override
    public boolean isClosed() throws SQLException {
        return closed;
    }

    @Override
    public void close() throws SQLException {
    	// Calling close() again does nothing. closed is set before the results are closed, so the
    	// statement counts as closed even if closing a ResultSet throws, and it is still removed
    	// from the connection.
    	if(closed!=true)
    	{
	    	closed = true;
	    	try
	    	{
	    		closeResults();
	    	}finally
	    	{
	    		connection.removeItem(this);
	    	}
    	}
    }

    /**
     * 返回SQL返回的当前结果集
     */
    @Override
    public ResultSet getResultSet() throws SQLException {
        
    	 synchronized(results)
			{
    		// Returns the entry at resultIndex only when it is a ResultSet. An update count or an
    		// exhausted list gives null.
    		if (results.getSize() > resultIndex)
    		{
    			Object r = results.getElement(resultIndex);
    			if (r instanceof ResultSet) {
    				return (ResultSet) r;
    			}
    		}
			}
        return null;
    }

    
    /**
     * 返回SQL语句影响的结果行数
     */
    @Override
    public int getUpdateCount() throws SQLException {
    	synchronized(results)
		{
        // Returns -1, as JDBC expects, when the current entry is a ResultSet or no entry is left.
        if (results.getSize() > resultIndex) 
        {
        	Object r = results.getElement(resultIndex);
         	 if (r instanceof Number) 
             	 return ((Number) r).intValue();
        }
       
        return -1;
    }
     }

    
    /**
     * Moves to this Statement object's next result. The following simply
     * calls
     * <PRE>
     *     boolean getmoreresults = getMoreResults(CLOSE_CURRENT_RESULT);
     * </PRE>
     */
    @Override
    public boolean getMoreResults() throws SQLException {
        return getMoreResults(CLOSE_CURRENT_RESULT);
    }
    
    /**
     * Moves to this Statement object's next result, closing the current
     * or all earlier results as requested, and returns whether it is a
     * ResultSet.
     */
    @Override
    public boolean getMoreResults(int current) throws SQLException
    {
    	 // CLOSE_ALL_RESULTS removes the current entry and every entry before it, then resets the
    	 // index to 0. CLOSE_CURRENT_RESULT removes only the current entry, so the next one slides
    	 // into the same index. Any other value, such as KEEP_CURRENT_RESULT, just advances the
    	 // index and leaves the current result open. Example: results [RS1, 3, RS2] at index 0
    	 // with CLOSE_CURRENT_RESULT becomes [3, RS2] and returns false.
    	 if(current == CLOSE_ALL_RESULTS)
	     {
	        	try
	        	{
	        		closeFirstResults(resultIndex+1);
	        	}finally
	        	{
	            	resultIndex = 0;
	        	}
	     }else if(current == CLOSE_CURRENT_RESULT)
	     {
	    	 synchronized(results)
				{
	    		 if (results.getSize() > resultIndex)
	    		 {
	    			 Object r = results.removeIndex(resultIndex);
	    			 if (r instanceof ResultSet) 
	    				 ((ResultSet) r).close();
	    		 }
				}
	     }else
	     {
	    	 resultIndex++;
	     }
        return getResultSet() != null;
    }

    /**
     * 返回可以返回物理数据的字段最大字节数
     */
    @Override
    public int getMaxFieldSize() throws SQLException {
        return maxFieldSize;
    }

    /**
     * 设置可以返回物理数据的字段最大字节数
     */
    @Override
    public void setMaxFieldSize(int max) throws SQLException {
        // Negative sizes are rejected, and 0 is accepted.
        if(max<0)
        	throw ErrorFactory.create("Error: max>=0 in Statement.setMaxFieldSize(int max), but you have used "+max+".", 139299);
        maxFieldSize = max;
    }


    /**
     * 返回结果的最大数
     */
    @Override
    public int getMaxRows() throws SQLException {
    	// A limit above the int range, which only setLargeMaxRows can set, is reported as 0.
    	if(maxRows<=Integer.MAX_VALUE)
    		return (int)maxRows;
        return 0;
    }

	@Override
	public void setMaxRows(int max) throws SQLException {
		   if(max<0)
	        	throw ErrorFactory.create("Error: max>=0 in Statement.setMaxRows(int max), but you have used "+max+".", 139299);
	        maxRows = max;
		
	}

	@Override
	public void setEscapeProcessing(boolean enable) throws SQLException {
		// The flag is passed to connection.getStatement on every later execution.
		escapeProcessing = enable;
		
	}

	@Override
	public int getQueryTimeout() throws SQLException {
		return queryTimeout;
	}

	@Override
	public void setQueryTimeout(int seconds) throws SQLException {
		if(seconds<0)
        	throw ErrorFactory.create("Error: seconds>=0 in Statement.setQueryTimeout(int seconds), but you have used "+seconds+".", 139299);
        queryTimeout= seconds;
		
	}

	@Override
	public void cancel() throws SQLException {
		// Only closes and discards the stored results.
		closeResults();
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		return warnings;
	}

	protected void addWarning(SQLWarning warning)
	{
		// A later warning is chained after the first through setNextWarning, so getWarnings
		// returns the whole chain.
		if(warnings==null)
			warnings = warning;
		else
			warnings.setNextWarning(warning);
	}
	
	@Override
	public void clearWarnings() throws SQLException {
		warnings = null;
		
	}

	/**
	 * 设置游标名称，null 视为空串
	 * @throws SQLException 
	 */
	@Override
	public void setCursorName(String name) throws SQLException {
		// null is stored as an empty string.
		if(name==null)
	      this.cursorName = "";
		else
	      this.cursorName = name;
		
	}

	@Override
	public void setFetchDirection(int direction) throws SQLException {
		
	    switch (direction) {

	        case ResultSet.FETCH_FORWARD:
	        case ResultSet.FETCH_REVERSE:
	        case ResultSet.FETCH_UNKNOWN:
	            // All three accepted directions are stored as FETCH_FORWARD, so getFetchDirection
	            // always reports forward.
	            fetchDirection = ResultSet.FETCH_FORWARD;

	            break;

	        default:
	            throw ErrorFactory.create(
	                "Statement.setFetchDirection(int direction) "
	                + "only accept ResultSet.FETCH_FORWARD, ResultSet.FETCH_REVERSE or ResultSet.FETCH_UNKNOWN",
	                217353);
	        }

	}

	@Override
	public int getFetchDirection() throws SQLException {
		return fetchDirection;
	}

	@Override
	public void setFetchSize(int rows) throws SQLException {
		if(rows<0)
        	throw ErrorFactory.create("Error: rows>=0 in Statement.setFetchSize(int rows), but you have used "+rows+".", 139299);
        fetchSize= rows;
	}

	@Override
	public int getFetchSize() throws SQLException {
		return fetchSize;
	}

	@Override
	public int getResultSetConcurrency() throws SQLException {
		return concurrency;
	}

	@Override
	public int getResultSetType() throws SQLException {
		return resultSetType;
	}

	@Override
	public void addBatch(String sql) throws SQLException {
		// A null SQL string is silently ignored.
		if(sql!=null)
		{
			batch. add(sql);
		}
		
	}

	@Override
	public void clearBatch() throws SQLException {
		batch.clear();
		
	}

	
	/* (non-Javadoc)
	 * @see java.sql.Statement#getConnection()
	 */
	@Override
	public Connection getConnection() throws SQLException {
		return connection;
	}
    /**
     * 析构时关闭语句并释放引用
     * @throws SQLException 
     */
    @Override
    protected void finalize() throws SQLException {
    	// poolable is cleared before close() runs, and the references are dropped only after
    	// close() has used the connection.
    	poolable = false;
        close();
        connection = null;
        results = null;
        batch = null;
        warnings = null;
    }
    
    @Override
    public ResultSet getGeneratedKeys() throws SQLException
	{
    	ResultSet ret = null;
			// Moves to the next result with CLOSE_CURRENT_RESULT, which consumes the current one.
			// For example, results [1, RS] becomes [RS] and that ResultSet is returned.
			if(getMoreResults())
				ret = getResultSet();
		if(ret==null)
		{
			// When no ResultSet follows, an empty result with one INTEGER column named
			// GENERATED_KEY is returned instead of null.
			ColumnInfo[] columns = {new ColumnInfo(null,0,"GENERATED_KEY",Types.INTEGER,0,11,0,0,null)};
			ObjectArrayList rows = new ObjectArrayList(1);
			ret = new MemoryResultSet(columns, rows, null);
			((MemoryResultSet) ret).setStatement(this);
		}
		return ret;
		
	}

	@Override
	public int executeUpdate(String sql, int autoGeneratedKeys)
			throws SQLException {
		checkOpen();
		// RETURN_GENERATED_KEYS becomes Boolean.TRUE and any other flag becomes null. The array
		// overloads below pass their column indexes or names unchanged.
		return executeUpdateInternal(sql, autoGeneratedKeys == RETURN_GENERATED_KEYS?Boolean.TRUE:null);
	}

	@Override
	public int executeUpdate(String sql, int[] columnIndexes)
			throws SQLException {
		checkOpen();
        return executeUpdateInternal(sql,columnIndexes);
	}

	@Override
	public int executeUpdate(String sql, String[] columnNames)
			throws SQLException {
		checkOpen();
        return executeUpdateInternal(sql,columnNames);
	}

	@Override
	public boolean execute(String sql, int autoGeneratedKeys)
			throws SQLException {
		checkOpen();
        return executeInternal(-80298029, sql, autoGeneratedKeys == RETURN_GENERATED_KEYS?Boolean.TRUE:null)instanceof ResultSet ;
	}

	@Override
	public boolean execute(String sql, int[] columnIndexes)
			throws SQLException {
		checkOpen();
        return executeInternal(-80298029, sql, columnIndexes)instanceof ResultSet ;
	}

	@Override
	public boolean execute(String sql, String[] columnNames)
			throws SQLException {
		 checkOpen();
        return executeInternal(-80298029, sql,columnNames)instanceof ResultSet ;
	}

	@Override
	public int getResultSetHoldability() throws SQLException {
		return holdability;
	}

	@Override
	public Object unwrap(Class iface) throws SQLException {
		try {
            // A failed cast is reported as SQLException instead of ClassCastException.
            return iface.cast(this);
        } catch (ClassCastException cce) {
            throw ErrorFactory.create(
                    "Unable to unwrap to " + iface.toString(),217353);
        }
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// A null interface gives false instead of throwing.
		return iface!=null&&iface.isInstance(this);
	}

	

	/**
	 * Passed to connection.cacheStatement after each single execution and cleared by finalize.
	 */
	private boolean poolable = false;

    /**
     * Update poolable
     */
	@Override
    public void setPoolable(boolean poolable) throws SQLException {
        // Requires an open statement, unlike most other setters here.
        checkOpen();
        this.poolable = poolable;
    }

	@Override
    public boolean isPoolable() throws SQLException {
        return poolable;
    }

	@Override
	public void closeOnCompletion() throws SQLException {
	}

	@Override
	public boolean isCloseOnCompletion() throws SQLException {
		return false;
	}

	@Override
    public long getLargeUpdateCount() throws SQLException {
    	 synchronized(results)
 		{
             // Same lookup as getUpdateCount, but without narrowing the count to int.
             if (results.getSize() > resultIndex) 
             {
            	 Object r = results.getElement(resultIndex);
            	  if (r instanceof Number) 
            		  return   ((Number) r).longValue();
             }
             return -1;
        }
    }

	@Override
    public void setLargeMaxRows(long max) throws SQLException {
		   // Negative limits are rejected the same way as in setMaxRows.
		   if(max<0)
	        	throw ErrorFactory.create("Error: max>=0 in Statement.setMaxRows(long max), but you have used "+max+".", 139299);
	        maxRows = max;
	}

	@Override
    public long getLargeMaxRows() throws SQLException {
		return maxRows;
	}

	@Override
	 public long[] executeLargeBatch() throws SQLException {
    	checkOpen();
    	try
    	{
    	        LongList ret = new LongList(batch.getSize());
    	        for(int i =0;i<batch.getSize();i++)
    	    	{
    	    		try
    	    		{
    		    		// Unlike executeBatch, each entry runs through executeInternal, so its
    		    		// prepared statement is cached by the connection rather than released
    		    		// after a delay.
    		    		ret.add(executeLargeInternal((String)batch.getElement(i),null));
    			    	 if( results.getSize()>1)
    			    	 {
	    			    	 for(int j =1;j<results.getSize();j++)
	    			    	 {
	    			    		 Object ro = results.getElement(j);
	    			    		 if(ro instanceof Number)
	    			    		 {
	    			    			 ret.add(((Number)ro).longValue());
	    			    		 }
    			    		 }
    			    	 }
    	    		}
    	    		catch(SQLException ex)
    		   		 {
    		   			// The original error is passed as the cause, and the exception holds the
    		   			// long counts gathered so far.
    		   			throw new BatchUpdateException(ex.toString(),ex.getSQLState(), ex.getErrorCode(),ret.toArray(),ex);
    		   		}
    	    	}
    	        return ret.toArray();
    	}
    	finally
    	{
    		clearBatch();
    	}
	}

    protected long executeLargeInternal(String sql,Object arg) throws SQLException
    {
        // Same update path as executeUpdateInternal, but the count is kept as a long.
        Object ret = executeInternal(67, sql,arg);
       
        if(ret==null)
        	return 0;
        return ((Number)ret).longValue();
    }

	@Override
	public long executeLargeUpdate(String sql) throws SQLException {
		checkOpen();
	    return executeLargeInternal(sql, null);
	  
	}

	@Override
	public long executeLargeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		checkOpen();
		return executeLargeInternal(sql, autoGeneratedKeys == RETURN_GENERATED_KEYS?Boolean.TRUE:null);
	}

	@Override
	public long executeLargeUpdate(String sql, int[] columnIndexes) throws SQLException {
		checkOpen();
		return executeLargeInternal(sql,columnIndexes);
	}

	@Override
	public long executeLargeUpdate(String sql, String[] columnNames) throws SQLException {
		checkOpen();
        return executeLargeInternal(sql,columnNames);
	}
}
