/*
 * Implements a JDBC statement whose SQL runs through a RemoteProtocol session, with results kept
 * in a shared `results` list. executeInternal first closes whatever the previous run left, sends
 * the SQL, wraps each returned item and appends every result set and update count to `results` in
 * the order received. getResultSet, getUpdateCount and getMoreResults then read that list at
 * `currentResultIndex`, advancing or trimming it. Batches are plain SQL strings run one by one
 * through the same update path. Most public entry points call checkOpen, so they fail once close
 * has run or the connection reports closed.
 */
package com.valsalia.sql.remote;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.IntList;
import com.dorlafen.global.LongList;
import com.dorlafen.global.ObjectArrayList;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.MemoryResultSet;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.util.Calendar;

public class RemoteStatement2 implements Statement{
   
    /**
     * Session used for every remote call of this statement; wrapped result sets get their own
     * RemoteProtocol instead of this one.
     */
    protected RemoteProtocol session;
  	protected RemoteConnection2 connection=null;
	/**
	 * Mixed list of ResultSet and Number entries from the last execution, in server order; every
	 * access that reads or changes it by index locks on the list itself.
	 */
	protected ObjectArrayList results = new ObjectArrayList(10);
    /**
     * Pending SQL strings for executeBatch, in the order added.
     */
    protected ObjectArrayList batches = new ObjectArrayList(10);
	protected int maxFieldSize = 0;
    /**
     * Kept as a long so setLargeMaxRows can store values beyond the int range; getMaxRows maps
     * those to 0.
     */
    protected long maxRows = 0;;
    private int fetchSize=0;
    private int fetchDirection=ResultSet.FETCH_FORWARD;
    private int queryTimeout=0;
    private int resultSetConcurrency=ResultSet.CONCUR_READ_ONLY;
    private int resultSetType=ResultSet.TYPE_FORWARD_ONLY;
    private int holdability=ResultSet.CLOSE_CURSORS_AT_COMMIT;
    private boolean closed=false;
    /**
     * These six constants keep the values of the same-named java.sql.Statement constants, and the
     * code compares arguments against them.
     */
    static final int CLOSE_CURRENT_RESULT = 1;
    static final int KEEP_CURRENT_RESULT = 2;
    static final int CLOSE_ALL_RESULTS = 3;
    private boolean escapeProcessing;
    String cursorName;
    private ResultSet lastResultSet=null;
    /**
     * Position in `results` of the entry treated as current; closePendingResults and
     * CLOSE_ALL_RESULTS reset it to 0.
     */
    private int currentResultIndex=0;
    static final int RETURN_GENERATED_KEYS=CLOSE_CURRENT_RESULT;
    static final int SUCCESS_NO_INFO=-2;
    static final int EXECUTE_FAILED=-3;
    static final int NO_GENERATED_KEYS=KEEP_CURRENT_RESULT;
    
    protected String getCatalog() throws SQLException{
    	checkOpen();
    	return connection.getCatalog();
    }

    protected Calendar getCalendar(){
        if(connection!=null){
            return connection.getCalendar();
        }else{
            return null;
        }
    }
    protected RemoteStatement2(RemoteProtocol session,RemoteConnection2 connection,int resultSetType,int resultSetConcurrency,int holdability) throws SQLException{
    	this.session=session;
    	this.connection=connection;
    	this.resultSetType=resultSetType;
    	this.resultSetConcurrency=resultSetConcurrency;
    	this.holdability=holdability;
    	// The query timeout starts as the session's value at construction; later session changes
    	// do not reach this field.
    	queryTimeout=session.getQueryTimeout();
    }
	/**
	 * Returns the first result set the server sent back, or null if it sent none.
	 */
	public ResultSet executeQuery(String sql) throws SQLException {
		checkOpen();
		return (ResultSet)executeInternal(65,sql,null);
	}

	public int executeUpdate(String sql) throws SQLException {
		checkOpen();
		return doExecuteUpdate(sql,null);
	}

	/**
	 * Runs each batched SQL as a separate update, so each run first closes the results of the one
	 * before.
	 */
	public int[] executeBatch() throws SQLException{
		checkOpen();
		try{
			IntList updateCounts = new IntList( batches.getSize() );
			for(int i=0;i<batches.getSize();i++){
				try{
					// Adds the first update count of this run, or 0 if none came back.
					updateCounts.add(doExecuteUpdate((String)batches.get2(i),null));
					// Extra update counts after the first entry are appended too, so one SQL can
					// add several entries; for results [3, 5] the array gains 3 then 5.
					if(results.getSize()>1){
						for(int t=1;t<results.getSize();t++){
							Object a=results.get2(t);
							if(a instanceof Number)
								updateCounts.add(((Number)a).intValue());
						}
					}
				}catch(SQLException e){
                    // The exception carries the counts gathered before the failing SQL, and the
                    // original error is also chained as its next exception.
                    BatchUpdateException batchException = new BatchUpdateException(e.toString(),e.getSQLState(),e.getErrorCode() ,updateCounts.toArray());
                    batchException.setNextException(e);
                    throw batchException;
				}
			}
			return updateCounts.toArray();
		}finally{
			// Runs on success and on failure, so the batch list is always empty afterwards and a
			// failed batch cannot be retried without re-adding.
			clearBatch();
		}
	}
	public boolean execute(String sql) throws SQLException {
		checkOpen();
		// For the generic message the first returned item decides the answer, so true means the
		// first entry is a result set.
		return (executeInternal(-80298029,sql,null) instanceof ResultSet);
	}
    /**
     * Closes and removes every entry in `results`; the index reset in finally happens even when a
     * close throws.
     */
    private void closePendingResults() throws SQLException{
        synchronized(results){
	        try{
	            closeResults(results.getSize());
	        }finally{
	            currentResultIndex=0;
	        }
        }
    }
    /**
     * Removes up to `count` entries from the front of `results`, closing each result set and
     * skipping numbers; zero or negative counts remove nothing.
     */
    private void closeResults(int count) throws SQLException{
        SQLException exception = null;
        synchronized( results )
        {
        for(;count>0 && results.getSize()>0;count--){
			Object o=results.removeIndex(0);
			if(o instanceof ResultSet){
				try{
					((ResultSet)o).close();
				}catch(SQLException e){
					// Each failure is chained in front of the earlier ones, so the last failure is
					// thrown with the earlier failures reachable through its next-exception chain.
					e.setNextException(exception);
					exception=e;
				}
			}
        }
        }
        // Thrown only after the loop, so one failing close does not stop the others from being
        // removed and closed.
        if(exception!=null) throw exception;

    }
    protected int doExecuteUpdate(String sql,Object args) throws SQLException {
    	Object value=executeInternal(67,sql,args);
    	// A null result, such as from a server that sent nothing or no count, is reported as 0
    	// rows updated.
    	if(value == null){
    		return 0;
    	}
        return ((Number)value).intValue();
    }
	/**
	 * An Object[] from the server is turned into a RemoteResultSet2: element 0 is the row data as
	 * bytes, element 1 the column infos, element 2 the name, and element 3 an int array whose
	 * first value is the type code.
	 */
	protected Object wrapResult(Object o)throws SQLException{
		if( o instanceof Object[]){
			Object[] r=(Object[])o;
			// A separate session with the same protocol version holds this result set's data, so
			// reading it does not use the statement's session.
			RemoteProtocol session2=new RemoteProtocol(session.getProtocolVersion());
			session2.loadRemoteData((byte[])r[0]);
			RemoteResultSetInfo info=new RemoteResultSetInfo();
			info.columns=new ColumnInfo[((Object[])r[1]).length];
			System.arraycopy(r[1], 0, info.columns, 0, info.columns.length);
			info.name=(String)r[2];
			info.typeCode=((int[])r[3])[0];
			// The current fetch size is captured here, so setFetchSize only affects result sets
			// produced by later executions.
			o=new RemoteResultSet2(session2,this,info,fetchSize);
		}else if(o instanceof MemoryResultSet){
		    ((MemoryResultSet)o).setStatement(this);
		}
		return o;
	}
	// msg: 65 = query, 67 = update, -80298029 = generic execute
	protected Object executeInternal(int msg,String sql,Object args) throws SQLException{
		// Clearing earlier results first keeps `results` holding only what this execution
		// returned.
		closePendingResults();
	    Object[] resultSets=session.executeRemoteQuery(msg, sql,args);
	    Object ret=null;
	    if(resultSets!=null){
	        for(int i=0;i<resultSets.length;i++){
				resultSets[i]=wrapResult(resultSets[i]);
		    if(resultSets[i] instanceof ResultSet){

			        synchronized( results ){
			            results.add( resultSets[i] );
			        }
					// For a query the return value is the first result set; later ones are still
					// kept in `results` for getMoreResults.
					if(msg==65){
					    	if(ret==null) ret=resultSets[i];
					}
			    }else if(resultSets[i] instanceof Number){
			        synchronized( results ){
			            results.add( resultSets[i] );
			        }
					if(msg==67){
					    	if(ret==null) ret=resultSets[i];
					}
			    }
	        }
			// For the generic message the first item is returned whatever its type, even one not
			// kept in `results`.
			if(msg==-80298029){
			    	if(resultSets.length>0)
			    	    ret=resultSets[0];
			}
        }
        // Null when the server returned no array, or no item matched the message type.
        return ret;
	}
	/**
	 * Same flow as executeInternal, but the request goes out through executeRemoteUpdate with only
	 * an argument array and no SQL string.
	 */
	protected Object executeInternalArgs(int msg,Object[] args) throws SQLException{
		closePendingResults();
	    Object[] resultSets=session.executeRemoteUpdate(msg,args);
	    Object ret=null;

	    if(resultSets!=null){
	        for(int i=0;i<resultSets.length;i++){
				resultSets[i]=wrapResult(resultSets[i]);
		    if(resultSets[i] instanceof ResultSet){

			        synchronized( results ){
			            results.add( resultSets[i] );
			        }

					if(msg==65){
					    	if(ret==null) ret=resultSets[i];
					}
			    }else if(resultSets[i] instanceof Number){
			        synchronized( results ){
			            results.add( resultSets[i] );
			        }
					if(msg==67){
					    	if(ret==null) ret=resultSets[i];
					}
			    }
	        }
			if(msg==-80298029){
			    	if(resultSets.length>0)
			    	    ret=resultSets[0];
			}
        }
        return ret;
	}
	
	/**
	 * The closed flag is checked first, so after close the nulled connection is never touched
	 * here.
	 */
	protected void checkOpen() throws SQLException{
		if(closed)
			throw ErrorFactory.create("This statement is already closed.",270339);
		connection.ensureOpen();
	};
	public boolean isClosed() throws SQLException {
		return closed;
	}

	public void close() throws SQLException {
		if(!closed){
			// Setting the flag first makes repeated close calls do nothing.
			closed=true;
			SQLException exception=null;
			try {
				connection.unregisterStatement(this);
				connection=null;
				closePendingResults();
			} catch (SQLException e) {
                e.setNextException(exception);
                exception=e;
			}
			// Runs even if unregistering or closing results failed; the saved exception is
			// rethrown only after the session is closed.
			session.closeRemote();
			if(exception!=null) throw exception;
		}

	}

	public ResultSet getResultSet() throws SQLException {
	    synchronized( results  ){
	        // Null when the index is past the end or the current entry is an update count.
	        if( results.getSize() > currentResultIndex ){
	            Object o = results.get2(currentResultIndex);
	            if(o instanceof ResultSet){
	                return((ResultSet)o);
	            }
	        }
	    }
	    return null;
	}

	public int getUpdateCount() throws SQLException {
	    synchronized( results  )
	    {
	    if( results.getSize() > currentResultIndex ){
	        Object o = results.get2(currentResultIndex);
	        if(o instanceof Number){
	            return (((Number)o).intValue());
	        }
	    }
	    }
	    // -1 means the current entry is a result set or there is no entry left.
	    return -1;
	}

	public boolean getMoreResults() throws SQLException {
	    return getMoreResults(CLOSE_CURRENT_RESULT);
	}

	public boolean getMoreResults(int current) throws SQLException {
	    if(current==CLOSE_ALL_RESULTS){
	        try{
	            // Closes every entry up to and including the current one, then restarts at the
	            // front of what remains.
	            closeResults(currentResultIndex+1);
	        }finally{
	            currentResultIndex=0;
	        }
	    }else if(current==CLOSE_CURRENT_RESULT){
	        synchronized( results )
	        {
		        if(results.getSize()>currentResultIndex){
		            // Removing the current entry slides the next one into the same index, so the
		            // index is not moved; for [RS, 5] at index 0 the list becomes [5],
		            // getResultSet gives null and getUpdateCount gives 5.
		            Object o=results.removeIndex(currentResultIndex);
		            if(o instanceof ResultSet){
		                ((ResultSet)o).close();
		            }
		        }
	        }
	    }else{
	        // Any other value, such as KEEP_CURRENT_RESULT, leaves the current entry open and just
	        // moves past it.
	        currentResultIndex++;
	    }
	    // True only when the entry at the current index is a ResultSet.
	    return getResultSet()!=null;
	}

	public int getMaxFieldSize() throws SQLException {
		return maxFieldSize ;
	}


	public void setMaxFieldSize(int maxFieldSize) throws SQLException {
		if(maxFieldSize<0){
			throw ErrorFactory.create("Error: max>=0 in Statement.setMaxFieldSize(int max), but you have used "+maxFieldSize+".",139299);
		}
		this.maxFieldSize = maxFieldSize;
	}

	public int getMaxRows() throws SQLException {
		// A value above Integer.MAX_VALUE, possible only through setLargeMaxRows, is reported as
		// 0.
		return (maxRows<=Integer.MAX_VALUE)?(int)maxRows:0 ;
	}

	public void setMaxRows(int max) throws SQLException {
		if(max<0){
			throw ErrorFactory.create("Error: max>=0 in Statement.setMaxRows(int max), but you have used "+max+".",139299);
		}
		this.maxRows =max;
		session.setRemoteMaxRows(max);
	}

	public void setEscapeProcessing(boolean escape) throws SQLException {
		// The session is told only when the value changes; the field starts false.
		if(escapeProcessing!=escape){
			this.escapeProcessing=escape;
			session.setRemoteFlag(escapeProcessing);
		}

	}

	public int getQueryTimeout() throws SQLException {
		return queryTimeout ;
	}

	public void setQueryTimeout(int seconds) throws SQLException {
		if(seconds<0){
			throw ErrorFactory.create("Error: seconds>=0 in Statement.setQueryTimeout(int seconds), but you have used "+seconds+".",139299);
		}
		this.queryTimeout =seconds;
		session.setRemoteFetchSize(queryTimeout);
	}

	public void cancel() throws SQLException {
		closePendingResults();
	}

	public SQLWarning getWarnings() throws SQLException {
		return session.fetchWarnings();
	}

	public void clearWarnings() throws SQLException {
		session.clearRemoteWarnings();
	}

	public void setCursorName(String cursorName) throws SQLException {
	    if(cursorName==null){
	        // A null name is stored as an empty string.
	        this.cursorName="";
	    }else{
	        this.cursorName=cursorName;
	    }
	}

	public void setFetchDirection(int direction) throws SQLException {
		switch(direction){
		case ResultSet.FETCH_FORWARD:
		case ResultSet.FETCH_REVERSE:
		case ResultSet.FETCH_UNKNOWN:
			// only forward fetching is supported
			fetchDirection = ResultSet.FETCH_FORWARD;
			return;
		}
		// Any value outside the three constants above ends here.
		String message = "Statement.setFetchDirection(int direction) only accept ResultSet.FETCH_FORWARD, ResultSet.FETCH_REVERSE or ResultSet.FETCH_UNKNOWN";
		throw ErrorFactory.create(message, 217353);

	}

	public int getFetchDirection() throws SQLException {
		return fetchDirection ;
	}

	public void setFetchSize(int rows) throws SQLException {
		if(rows<0){
			throw ErrorFactory.create("Error: rows>=0 in Statement.setFetchSize(int rows), but you have used "+rows+".",139299);
		}
		// Only stored locally; it is passed to result sets created by later executions.
		this.fetchSize =rows;
	}

	public int getFetchSize() throws SQLException {
		return fetchSize ;
	}

	public int getResultSetConcurrency() throws SQLException {
		return resultSetConcurrency ;
	}

	public int getResultSetType() throws SQLException {
		return resultSetType ;
	}

	public void addBatch(String sql) throws SQLException {
	    // Null SQL is dropped silently rather than queued.
	    if(sql!=null)
	        batches.add(sql);
	}
	public void clearBatch() throws SQLException {
		batches.clear();
	}

	public Connection getConnection() throws SQLException {
		checkOpen();
		return connection;
	}
    protected void finalize() throws SQLException {	        
        // Both lists are dropped after close, so the statement cannot be used afterwards.
        close();
        results=null;
        batches=null;
    }

	public ResultSet getGeneratedKeys() throws SQLException{
        ResultSet rs = null;

        // This uses CLOSE_CURRENT_RESULT, so the current entry is removed and closed before the
        // keys are looked for in the next entry.
        if(getMoreResults())
            rs = getResultSet();

        // When no result set follows, an empty one-column INTEGER result named GENERATED_KEY is
        // returned instead of null.
        if(rs == null){
            // No keys came back: return an empty result with a single GENERATED_KEY column
            ColumnInfo[] cols = {
                    new ColumnInfo(null,0,"GENERATED_KEY",Types.INTEGER,0,11,0,0,null)
            };
            ObjectArrayList rows = new ObjectArrayList(1);
            rs = new MemoryResultSet(cols,rows,null);
            ((MemoryResultSet)rs).setStatement(this);
        }
        return rs;
    }

	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException{
		checkOpen();
		// Only RETURN_GENERATED_KEYS sends Boolean.TRUE as the argument; any other value sends
		// null.
		return doExecuteUpdate(sql,autoGeneratedKeys==RETURN_GENERATED_KEYS?Boolean.TRUE:null);
	}

	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
		checkOpen();
		return doExecuteUpdate(sql,columnIndexes);
	}

	public int executeUpdate(String sql, String[] columnNames) throws SQLException {
		checkOpen();
		return doExecuteUpdate(sql,columnNames);
	}

	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
		checkOpen();
		return (executeInternal(-80298029,sql,
		        autoGeneratedKeys==RETURN_GENERATED_KEYS?Boolean.TRUE:null) instanceof ResultSet);
	}

	public boolean execute(String sql, int[] columnIndexes) throws SQLException {
		checkOpen();
		return (executeInternal(-80298029,sql,columnIndexes) instanceof ResultSet);
	}

	public boolean execute(String sql, String[] columnNames) throws SQLException {
		checkOpen();
		return (executeInternal(-80298029,sql,columnNames) instanceof ResultSet);
	}

	public int getResultSetHoldability() throws SQLException {
		return holdability;
	}

    public Object unwrap(Class iface) throws SQLException {
        Object o = null;
        
        try{
            // A failed cast is reported as an SQLException instead of a ClassCastException.
            o = iface.cast(this);
        }catch(ClassCastException e){
            throw ErrorFactory.create("Unable to unwrap to " + iface.toString(), 217353);
        }
        return o;
    }

    public boolean isWrapperFor(Class iface) throws SQLException{
        // A null interface answers false rather than throwing.
        return (iface!=null?iface.isInstance(this):false);
    }

    public void setPoolable(boolean poolable) throws SQLException{
        // This and the next three methods hand straight to the session, and the statement keeps no
        // state of its own for them.
        session.setRemoteBooleanFlag(poolable);
    }

    public boolean isPoolable() throws SQLException{
        return session.isRemoteEnabled();
    }

    public void closeOnCompletion() throws SQLException{
        session.flushRemote();
    }

    public boolean isCloseOnCompletion() throws SQLException{
        return session.hasRemoteData();
    }

    public long getLargeUpdateCount() throws SQLException{
        synchronized( results  ){
            // Same lookup as getUpdateCount but returns the count as a long, so counts past the
            // int range are kept.
            if( results.getSize() > currentResultIndex ){
                Object o = results.get2(currentResultIndex);
                if(o instanceof Number){
                    return (((Number)o).longValue());
                }
            }
        }
        return -1;
    }

    public void setLargeMaxRows(long max) throws SQLException{
        if(max<0){
            throw ErrorFactory.create("Error: max>=0 in Statement.setMaxRows(long max), but you have used "+max+".",139299);
        }
        this.maxRows = max;
        // Stored as a long and sent through a separate session call from the one setMaxRows uses.
        session.setRemoteMaxSize(max);
    }

    public long getLargeMaxRows() throws SQLException{
        return this.maxRows;
    }

    /**
     * Long-valued version of executeBatch with the same per-entry counting and the same batch
     * clearing in finally.
     */
    public long[] executeLargeBatch() throws SQLException{
        checkOpen();
        try{
            LongList updateCounts = new LongList( batches.getSize() );
            for( int i = 0 ; i < batches.getSize() ; i++){
                try{
                    updateCounts.add(doExecuteLargeUpdate((String)batches.get2(i),null));
                    if( results.getSize() > 1){
                        for( int t = 1 ; t < results.getSize() ; t++){
                            Object a = results.get2(t);
                            if( a instanceof Number)
                                updateCounts.add(((Number)a).longValue());
                        }
                    }
                }catch( SQLException e){
                    // Here the original error is passed as the cause rather than chained as the
                    // next exception.
                    throw new BatchUpdateException(e.toString(),e.getSQLState(),e.getErrorCode() , updateCounts.toArray() , e);
                }
            }
            return updateCounts.toArray();
        }finally{
            clearBatch();
        }
    }

    /**
     * Long form of doExecuteUpdate: the first update count as a long, or 0 when the server
     * returned none.
     */
    protected long doExecuteLargeUpdate( String sql , Object args) throws SQLException{
        Object value = executeInternal(67, sql, args);
        if(value == null){
            return 0;
        }
        return ((Number)value).longValue();
    }

    public long executeLargeUpdate( String sql) throws SQLException{
        checkOpen();
        return doExecuteLargeUpdate(sql,null);
    }

    public long executeLargeUpdate( String sql , int autoGeneratedKeys ) throws SQLException{
        checkOpen();
        return doExecuteLargeUpdate(sql,autoGeneratedKeys == RETURN_GENERATED_KEYS?Boolean.TRUE:null);
    }

    public long executeLargeUpdate( String sql , int[] columnIndexes ) throws SQLException{
        checkOpen();
        return doExecuteLargeUpdate(sql,columnIndexes);
    }

    public long executeLargeUpdate( String sql , String[] columnNames) throws SQLException{
        checkOpen();
        return doExecuteLargeUpdate(sql,columnNames );
    }
}
