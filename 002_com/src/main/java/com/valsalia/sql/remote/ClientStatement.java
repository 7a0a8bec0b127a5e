/*
 * Client-side JDBC statement that sends SQL through its ClientConnection link and keeps every
 * update count and ResultSet a call returns in one shared results list, read through a cursor
 * index. Each execute first closes and drops the previous results. remoteCall or remoteCallArray
 * then wraps each returned item, turning Object[] descriptions into RemoteResultSet objects and
 * binding cached result sets to this statement, and appends ResultSets and Numbers in server
 * order. getResultSet, getUpdateCount and getMoreResults walk that list afterwards. Setters check
 * their input and several also push the new value to the link; close marks the statement closed,
 * unregisters it from its connection and releases the link.
 */
package com.valsalia.sql.remote;

import com.valsalia.collect.IntList;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.ObjectList;

import java.sql.BatchUpdateException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * RemoteStatement実装
 *
 */
public class ClientStatement implements Statement{
    /**
     * Transport for every remote call and for pushing max rows, timeout and escape settings; each
     * RemoteResultSet gets its own ClientConnection built from this link.
     */
    protected ClientConnection link; // 通信層
    /**
     * Owning context; close sets it to null, which is why checkOpen tests the closed flag before
     * touching it.
     */
    protected ClientContext connection=null;
		
	/**
	 * Results of the latest call in server order, holding only ResultSet and Number entries;
	 * access is guarded by synchronizing on the list itself, and resultIndex marks the current
	 * entry.
	 */
	protected ObjectList results = new ObjectList(10);

	/**
	 * SQL strings queued by addBatch; executeBatch runs them one at a time and always empties this
	 * list.
	 */
	protected ObjectList batch=new ObjectList(10);
	
	protected int maxFieldSize=0;
	/**
	 * Kept as a long, but only the int setter fills it, and getMaxRows maps anything above
	 * Integer.MAX_VALUE to 0.
	 */
	protected long maxRows=0;
	private int fetchSize=0;
	/**
	 * Only FETCH_FORWARD is ever stored, because setFetchDirection maps every accepted value to
	 * it.
	 */
	private int fetchDirection=ResultSet.FETCH_FORWARD;
	/**
	 * Replaced in the constructor by the link's timeout, so a new statement does not start at
	 * zero.
	 */
	private int queryTimeout=0;
	private int concurrency=ResultSet.CONCUR_READ_ONLY;
	private int resultSetType=ResultSet.TYPE_FORWARD_ONLY;
	private int holdability=ResultSet.CLOSE_CURSORS_AT_COMMIT;
	/**
	 * Set once by close and never cleared; checkOpen and the accessors that call it throw from
	 * then on.
	 */
	private boolean closed=false;    

	/**
	 * Same values as the java.sql.Statement constants that getMoreResults compares against.
	 */
	final static int CLOSE_CURRENT_RESULT = 1;
	final static int KEEP_CURRENT_RESULT = 2;
	final static int CLOSE_ALL_RESULTS = 3;

	private boolean escapeProcessing=false;
	String cursorName;
	private ResultSet cachedResultSet=null;
	
    /**
     * checkOpen runs first so a closed statement fails with the closed-statement error instead of
     * dereferencing the nulled connection.
     */
    protected String getUrl() throws SQLException{ checkOpen();return this.connection.getUrl(); }
    /**
     * Returns null after close has cleared the connection, rather than throwing.
     */
    protected java.util.Calendar getCalendar(){
        if (connection!=null) return this.connection.getCalendar();
        else return null;
    }

  /**
   * The timeout comes from the link at creation; later setQueryTimeout calls update both this
   * field and the link.
   */
  protected ClientStatement(ClientConnection link,ClientContext connection,int resultSetType,int concurrency,int holdability) throws SQLException{
  		this.link=link;
  		this.connection=connection;
      this.resultSetType=resultSetType;
      this.concurrency=concurrency;
      this.holdability=holdability;
  		queryTimeout = link.getQueryTimeout();
  }	
    /**
     * Returns the first ResultSet the call produced, or null if the reply held none.
     */
    public ResultSet executeQuery(String sql) throws SQLException{
      checkOpen();
      // 74: execute query
      return (ResultSet)remoteCall(74,sql,null);
    }    
    /**
     * Returns the first update count of the reply, or 0 when none came back.
     */
    public int executeUpdate(String sql) throws SQLException{
      checkOpen();
      return executeSqlUpdate(sql,null);
    }
    
    /**
     * implements java.sql.Statement.executeBatch().
     */
    public int[] executeBatch() throws SQLException {
      checkOpen();
      try {
    		// One count per queued statement plus any extra Number entries the same call left in
    		// results from index 1 on. Example: batch [A, B], where A's reply is [3, 5] and B's is
    		// [1], yields {3, 5, 1}.
    		IntList updCounts= new IntList(this.batch.size());
    		for (int i = 0 ; i < batch.size() ; i++) {
  			  try {
    				updCounts.add(executeSqlUpdate((String) batch.get(i),null));
    				if (results.size()>1) { 
    					//Collect further update counts returned by the same call.
    					for (int j=1;j<results.size();j++) {
    						Object result=results.get(j);
    						if (result instanceof Number) {
    							updCounts.add(((Number)result).intValue());
    						}
    					}
    				}
     			}
    			catch (SQLException eSql) {
    				// The first failure stops the batch; the counts gathered so far go into the
    				// BatchUpdateException and the original error is chained to it.
    				BatchUpdateException e = new BatchUpdateException(eSql.toString(),eSql.getSQLState(),eSql.getErrorCode(),updCounts.toArray());                                              
                    e.setNextException(eSql);
                    throw e;    				
    			}
    		}
    		return updCounts.toArray();
  		} finally { //close batch no matter exception or not
    	  // Runs on success and on failure alike, so a failed batch must be queued again before it
    	  // can be retried.
    	  this.clearBatch();
  	  }
    }

    /**
     * True only when the first item of the reply is a ResultSet; a leading update count gives
     * false.
     */
    public boolean execute(String sql) throws SQLException {
      checkOpen();
      // -80298029: generic execute
      return remoteCall(-80298029,sql,null) instanceof ResultSet;
    }
	
	//Close all results in "results" and reset the result index.
	private void closeOpenResults() throws SQLException{
		synchronized (results){
  		try {
  			closeResults(results.size()); 
  		} finally {
  		  // Reset even when a close throws, so the index never points past the emptied list.
  		  resultIndex=0;
  		}
    }
  }
	
	//Remove the first "size" entries of "results", closing each ResultSet; close failures are chained and rethrown.
	private void closeResults(int size) throws SQLException { 
		SQLException exp = null;
		synchronized (results){
  		// Stops early when the list runs out; Number entries are removed too and count toward
  		// size.
  		while (size>0 && results.size()>0) {
  			Object aResult=results.remove(0);
  			if (aResult instanceof ResultSet) {
  				try {
  					((ResultSet)aResult).close();
  				} catch (SQLException e){
            // Chains the earlier failure behind the newest one so every close error is reported.
            e.setNextException(exp); 
            exp = e;
          }
  			}
   			size--;
  		}
  	} 
  	// Thrown only after the loop, so every requested entry is removed even when some closes fail.
  	if (exp!=null) 
  		throw exp;
  }
	
  /**
   * val carries the generated-keys choice: Boolean.TRUE, column indexes, column names or null. The
   * first Number in the reply becomes the count; a reply with no Number yields 0.
   */
  protected int executeSqlUpdate(String sql,Object val) throws SQLException{
    // 76: execute update
    Object si=remoteCall(76,sql,val);
    if (si==null) return 0;
    else return ((Number)si).intValue();
  }
  /**
   * An Object[] item describes a remote cursor: element 0 holds bytes for a new ClientConnection
   * derived from this link, element 1 the column infos, element 2 the name and element 3 an int
   * array whose first value is the cursor type. The new RemoteResultSet uses the current
   * fetchSize. Any other value passes through unchanged, except that a CachedResultSet is bound to
   * this statement.
   */
  protected Object wrapRemoteResult(Object si) throws SQLException {
  	if (si instanceof Object[]) {
  		Object[] res=(Object[])si;
  		ClientConnection link1 = new ClientConnection((byte[])res[0],link);
  		ResultSetDescriptor descr=new ResultSetDescriptor();
  		descr.columns = new com.valsalia.sql.common.ColumnInfo[((Object[])res[1]).length];
  		System.arraycopy(res[1],0,descr.columns,0,descr.columns.length);
  		descr.name=(String)res[2];
  		descr.cursorType=((int[])res[3])[0];//cursortype
  		
  		si = new RemoteResultSet(link1,this,descr,fetchSize);
  	}else if (si instanceof com.valsalia.sql.common.CachedResultSet) {
      ((com.valsalia.sql.common.CachedResultSet)si).setStatement(this);
    } 
  	return si;
  }
  
	/**
	 * Earlier results are closed before the call, so result sets from a previous execute become
	 * unusable. The return value depends on msgType: 74 picks the first ResultSet, 76 picks the
	 * first Number, and the generic code picks item 0 whatever its type; any other type returns
	 * null. Items that are neither ResultSet nor Number are not kept in results. Example: for the
	 * reply [2, RS], type 76 returns 2 and the generic code also returns 2, so execute reports
	 * false.
	 */
	protected Object remoteCall(int msgType,String str,Object extarg) throws SQLException{
        
        closeOpenResults();
        Object[] result=link.call(msgType, str, extarg);
        Object returnval=null;
        if (result!=null)
        {
            //Set result into a list.
            for (int i=0;i<result.length;i++)
            {
                result[i]=wrapRemoteResult(result[i]);
                if (result[i] instanceof ResultSet) {
                  synchronized (results){
                    results.add(result[i]);
                  }
                  if (msgType==74 && returnval==null) {
      							returnval=result[i];
  						  }
                }
                else if (result[i] instanceof Number) {
                  synchronized (results){
                    results.add(result[i]);
                  }
                  if (msgType==76 && returnval==null) {
                  	returnval=result[i];
                  }
                }
            }
            // The length check keeps an empty reply from indexing item 0; null is returned in that
            // case.
            if (msgType==-80298029 && result.length>0) {
            	//Statement with "exec"or others returnning value, 
            	//after getMoreResult(), it can find the returned ResultSet, and can find 
            	//updatecount of other prepared statement inside the stored procedure.
                returnval=result[0];
            }
        }
		return returnval;
  	}
  	
    /**
     * Same wrapping and selection as remoteCall, but the call sends only msgType and the argument
     * array, with no SQL string.
     */
    protected Object remoteCallArray(int msgType,Object[] extarg) throws SQLException{
        closeOpenResults();
        Object[] result=link.call(msgType, extarg);
        Object returnval=null;
        if (result!=null)
        {
            //Set result into a list.
            for (int i=0;i<result.length;i++)
            {
                result[i]=wrapRemoteResult(result[i]);
                if (result[i] instanceof ResultSet) {
                  synchronized (results){
                    results.add(result[i]);
                  }
                  if (msgType==74 && returnval==null) {
                      returnval=result[i];
                  }
                }
                else if (result[i] instanceof Number) {
                  synchronized (results){
                    results.add(result[i]);
                  }
                  if (msgType==76 && returnval==null) {
                  	returnval=result[i];
                  }
                }
            }
            if (msgType==-80298029 && result.length>0) {
                //Statement with "exec"or others returnning value, 
                //after getMoreResult(), it can find the returned ResultSet, and can find 
                //updatecount of other prepared statement inside the stored procedure.
                returnval=result[0];
            }
        }
        return returnval;
    }
    
    /**
     * The statement's own state is checked before the connection's; that order matters because
     * close sets the connection to null.
     */
    protected void checkOpen() throws SQLException{
      if (closed) {
 	    	throw ErrorFactory.create("This statement is already closed.",270339);
      }
      this.connection.checkOpen();
    }
    
    public boolean isStatementClosed() throws SQLException{
      return this.closed;
    }
    
    /**
     * closed is set first, so a second call does nothing. A failure in removeStatement skips
     * nulling the connection and closing the results. link.closeStatement still runs before the
     * saved exception is rethrown.
     */
    public void close() throws SQLException{
      if (!closed) {
        closed = true;
        SQLException exp = null;
        try {
          connection.removeStatement(this);
          connection = null;
          closeOpenResults();
        } catch (SQLException e){
          e.setNextException(exp); 
          exp = e;
        }
        link.closeStatement();
        if (exp!=null) 
          throw exp;
      }
    }
    
	/**
	 * Only getMoreResults with a keep-style value advances it; CLOSE_CURRENT_RESULT removes the
	 * entry instead, so the next entry slides into the same index.
	 */
	private int resultIndex=0;
	
// The index of the "results" is reset to 0 
// When 1. before executeSql 2. after closing all results with CLOSE_ALL_RESULTS. 

  public ResultSet getResultSet() throws SQLException{
    synchronized (results){
  		if (results.size()>resultIndex) {
  			Object aResult=results.get(resultIndex);
  			if (aResult instanceof ResultSet) {
  				return ((ResultSet)aResult);
  			}
  		}
  		return null;
    } 
	}
	
	/**
	 * Returns -1 when the current entry is a ResultSet or there are no more results.
	 */
	public int getUpdateCount() throws SQLException	{
    synchronized (results){
  		if (results.size()>resultIndex) {
  			Object aResult=results.get(resultIndex);
  			if (aResult instanceof Number) {
  				return ((Number)aResult).intValue();
  			}
  		}
    }
		return -1;
	}
	public boolean getMoreResults() throws SQLException
	{
		return getMoreResults(Statement.CLOSE_CURRENT_RESULT);
	}
	
	public boolean getMoreResults(int current) throws SQLException {
		// CLOSE_ALL_RESULTS drops every entry up to and including the current one and resets to
		// index 0. Example: results [RS a, RS b, 4] at index 1 removes a and b, leaving 4 as the
		// current entry.
		if (current==Statement.CLOSE_ALL_RESULTS) {
			try {
        closeResults(resultIndex+1);
      } finally {
        resultIndex=0;
      }
		} else if (current==Statement.CLOSE_CURRENT_RESULT){
      synchronized (results){
        if (results.size()>resultIndex) {
				  Object result=results.remove(resultIndex);
				  if (result instanceof ResultSet) {
            ((ResultSet)result).close();
				  }
        }
      }
		} else {
			// Any other value, including KEEP_CURRENT_RESULT, leaves the current entry open and
			// steps past it.
			resultIndex++;
		}
    // True only when the entry at the new index is a ResultSet; an update count or no entry gives false.
    return results.size()>resultIndex && results.get(resultIndex) instanceof ResultSet;
	}

	public int getMaxFieldSize() throws SQLException{
		return maxFieldSize;
	}
	public void setMaxFieldSize(int max) throws SQLException{
      if (max<0) {
      	throw ErrorFactory.create("Error: max>=0 in Statement.setMaxFieldSize(int max), but you have used "+max+"." ,139299);  
      }
		maxFieldSize=max;
	}

	/**
	 * Anything above Integer.MAX_VALUE is reported as 0, the JDBC value for no limit, rather than
	 * truncated.
	 */
	public int getMaxRows() throws SQLException	{
		if (maxRows<=Integer.MAX_VALUE)
			return (int)maxRows;
		else
			return 0;
	}
	/**
	 * A negative value is rejected before anything is stored or sent to the link.
	 */
	public void setMaxRows(int max) throws SQLException {
      if (max<0) {
      	throw ErrorFactory.create("Error: max>=0 in Statement.setMaxRows(int max), but you have used "+max+"." ,139299);  
      }
		  maxRows=max;
	    link.setMaxRows(max);
	}

  public void setEscapeProcessing(boolean enable) throws SQLException{
  	// The link is told only when the value actually changes; escapeProcessing starts false.
  	if (escapeProcessing != enable) {
     escapeProcessing = enable;
     link.setEscapeProcessing(escapeProcessing);
    }
  }
  
	public int getQueryTimeout() throws SQLException{
		return queryTimeout;
	}
	/**
	 * Zero is accepted and forwarded like any other non-negative value.
	 */
	public void setQueryTimeout(int seconds) throws SQLException{
      if (seconds<0) {
      	throw ErrorFactory.create("Error: seconds>=0 in Statement.setQueryTimeout(int seconds), but you have used "+seconds+"." ,139299);  
      }
		  queryTimeout=seconds;
	    link.setQueryTimeout(queryTimeout);
	}

	/**
	 * Closes and clears the current results locally; no request is sent through the link.
	 */
	public void cancel() throws SQLException {
		closeOpenResults();
	}
	public SQLWarning getWarnings() throws SQLException {
	    return link.getWarnings();
	}
	public void clearWarnings() throws SQLException {
	    link.clearWarnings();
	}

	public void setCursorName(String name) throws SQLException	{
	    // null is stored as an empty name.
	    if (name==null) cursorName="";
	    else cursorName=name;
	}

    public void setFetchDirection(int direction) throws SQLException{
        switch (direction){
          case ResultSet.FETCH_FORWARD:
          case ResultSet.FETCH_REVERSE:
          case ResultSet.FETCH_UNKNOWN:{
            //only forward fetching is supported
            fetchDirection=ResultSet.FETCH_FORWARD;
            break;
          }
          default: throw ErrorFactory.create("Statement.setFetchDirection(int direction) only accept ResultSet.FETCH_FORWARD, ResultSet.FETCH_REVERSE or ResultSet.FETCH_UNKNOWN" ,217353);
        }
    }
    public int getFetchDirection() throws SQLException{
      return fetchDirection;
    }
    /**
     * Takes effect only for result sets built by later calls; an existing RemoteResultSet keeps
     * the size it was created with.
     */
    public void setFetchSize(int rows) throws SQLException{
      if (rows<0) {
      	throw ErrorFactory.create("Error: rows>=0 in Statement.setFetchSize(int rows), but you have used "+rows+"." ,139299);  
      }
      fetchSize=rows;
    }
    public int getFetchSize() throws SQLException	{
      return fetchSize;
    }
    
    public int getResultSetConcurrency() throws SQLException{
      return this.concurrency;
    }
    public int getResultSetType() throws SQLException{
      return this.resultSetType;
    }

    /**
     * add SQL to current statement.
     *
     * @param sql - statement added to the batch list; null is ignored
     */
    public void addBatch(String sql) throws SQLException	{
        if (sql != null){
        	batch.add(sql);
        }
    }

    /**
     * clear previously added SQL commands from list.
     */
    public void clearBatch() throws SQLException{
    	batch.clear();
    }          
    
    /**
     * Returns the context itself as the Connection and throws once the statement is closed.
     */
    public java.sql.Connection getConnection() throws SQLException {  
      checkOpen();
      return this.connection;
    }

    /**
     * Called by garbage collector on object finalization.
     * Closes the statement and drops its lists.
     */
    protected void finalize() throws SQLException{
        close();
        results=null;
        batch=null;
    } 
    
    public ResultSet getGeneratedKeys() throws SQLException{
      ResultSet resultSet = null;
      // getMoreResults closes the current result and moves on, so the keys are read from the entry
      // that follows it.
      if (getMoreResults()) {
        resultSet = getResultSet();
      }
      // When no ResultSet follows, an empty cached result with one INTEGER column named
      // GENERATED_KEY is built, so callers never get null.
      if (resultSet == null) {
        com.valsalia.sql.common.ColumnInfo[] columns = new com.valsalia.sql.common.ColumnInfo[]{
          new com.valsalia.sql.common.ColumnInfo(null,
                        0,//col  
                        "GENERATED_KEY",//name
                        java.sql.Types.INTEGER,//datatype
                        0,//precision
                        11,//displaySize
                        0,//scale
                        0,//nullability
                        null)//dbName
        };        
        ObjectList rows = new ObjectList(1);
        resultSet  = new com.valsalia.sql.common.CachedResultSet(columns,rows,null); 
        ((com.valsalia.sql.common.CachedResultSet)resultSet).setStatement(this);
      }
      return resultSet;      
    }
    
    /**
     * Same value as Statement.RETURN_GENERATED_KEYS; the execute and executeUpdate overloads
     * compare against it.
     */
    final static int RETURN_GENERATED_KEYS = 1;
    
    // Some error constants.
    final static int SUCCESS_NO_INFO = -2;            // EXECUTE successful but number of rows affected not available
    final static int EXECUTE_FAILED = -3;             // EXECUTE failed
    final static int NO_GENERATED_KEYS = 2;
    
    /**
     * Any value other than RETURN_GENERATED_KEYS sends null, the same as plain executeUpdate.
     */
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException{
        checkOpen();
        return executeSqlUpdate(sql,autoGeneratedKeys==ClientStatement.RETURN_GENERATED_KEYS?Boolean.TRUE:null);
    }
    
    /**
     * The index or name array is passed to the remote call unchanged as its extra argument.
     */
    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException{
        checkOpen();
        return executeSqlUpdate(sql,columnIndexes);
    }
    
    public int executeUpdate(String sql, String[] columnNames) throws SQLException{
        checkOpen();
        return executeSqlUpdate(sql,columnNames);
    }
    
    /**
     * Same argument mapping as executeUpdate(String,int), but through the generic path, so the
     * first returned item decides the result.
     */
    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException{
        checkOpen();
        return remoteCall(-80298029,sql,autoGeneratedKeys==ClientStatement.RETURN_GENERATED_KEYS?Boolean.TRUE:null) instanceof ResultSet;
    }
    
    public boolean execute(String sql, int[] columnIndexes) throws SQLException{
        checkOpen();
        return remoteCall(-80298029,sql,columnIndexes) instanceof ResultSet;
    }
    
    public boolean execute(String sql, String[] columnNames) throws SQLException{
        checkOpen();
        return remoteCall(-80298029,sql,columnNames) instanceof ResultSet;
    }
    
    public int getResultSetHoldability() throws SQLException{
        return this.holdability;
    }

    /**
     * Stored and reported only; nothing in this class acts on these two flags.
     */
    private boolean poolable=false;
    private boolean closeOnCompletion=false;

    public boolean isClosed() throws SQLException{
        return closed;
    }

    /**
     * These accessors call checkOpen and so throw after close, unlike isClosed.
     */
    public void setPoolable(boolean poolable) throws SQLException{
        checkOpen();
        this.poolable=poolable;
    }

    public boolean isPoolable() throws SQLException{
        checkOpen();
        return poolable;
    }

    public void closeOnCompletion() throws SQLException{
        checkOpen();
        closeOnCompletion=true;
    }

    public boolean isCloseOnCompletion() throws SQLException{
        checkOpen();
        return closeOnCompletion;
    }

    /**
     * Returns only this object itself, when it already has the requested type; otherwise it
     * throws.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException{
        if (iface.isInstance(this)) return iface.cast(this);
        throw ErrorFactory.create("Not a wrapper for "+iface.getName(),393216);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException{
        return iface.isInstance(this);
    }
    
}
