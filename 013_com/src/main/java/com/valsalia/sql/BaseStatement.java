/*
 * Implements a JDBC Statement on top of a JdbcConnection: each execute call turns SQL into a
 * StatementHandle through the connection, runs it via runExecute, and releases the handle
 * afterwards even when execution fails. Every output of a run, whether a ResultSet, an update
 * count or a generated-keys set, is appended to the shared results list, which runExecute empties
 * at its start and which getResultSet, getUpdateCount and getMoreResults walk through
 * currentResultIndex. Batched SQL is kept in batchSql until executeBatch runs each string as an
 * update. Most public operations call ensureOpen first, which fails once the statement or its
 * connection is closed.
 */
package com.valsalia.sql;

import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.msg.base.MessageComponent;
import com.valsalia.sql.common.Column;
import com.valsalia.sql.common.MemoryResultSet;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.util.Calendar;

public class BaseStatement extends MessageComponent implements Statement{
		
	/**
	 * Owning connection; it creates and releases statement handles, runs the statements and is
	 * told by close to forget this statement.
	 */
	protected  JdbcConnection connection    = null;    //链接父对象
	/**
	 * SQL strings from addBatch in call order; emptied by clearBatch, which also runs at the end
	 * of every executeBatch call, even a failing one.
	 */
	protected  ObjectArrayList batchSql=new ObjectArrayList(10);	//批量更新SQL语句
	protected int maxFieldSize = 0; 				// 最大字段大小 
	/**
	 * Held as a long, but setMaxRows only stores int values of zero or more, and getMaxRows
	 * reports 0 for anything beyond Integer.MAX_VALUE.
	 */
	protected long maxRows = 0;  					//最大记录数   
	  
	private int fetchSize = 0;						//结果集定义 
	private int fetchDirection=ResultSet.FETCH_FORWARD; //定义传输类型指示
	private int queryTimeout = 0;								//最大查询超时时间，以秒为单位。 
	private int resultSetConcurrency		//将resultSetType和 resultSetConcurrency 似乎去给结果集
		=ResultSet.CONCUR_READ_ONLY;
	private int resultSetType					//将resultSetType和 resultSetConcurrency 似乎去给结果集
		=ResultSet.TYPE_FORWARD_ONLY;
	private int resultSetHoldability
		=ResultSet.CLOSE_CURSORS_AT_COMMIT; 

	private boolean closed = false;
	
	/**
	 * Same values as the matching java.sql.Statement constants, used as the argument of
	 * getMoreResults(int).
	 */
	static final int CLOSE_CURRENT_RESULT = 1;
	static final int KEEP_CURRENT_RESULT = 2;
	static final int CLOSE_ALL_RESULTS = 3;
	
	private boolean escapeProcessing = false;
	
	private SQLWarning warnings     = null; //警告信息 
	String cursorName;
	/**
	 * Only KEEP_CURRENT_RESULT moves this forward; closing all results resets it to 0.
	 */
	private int currentResultIndex = 0;      //返回ResultSet，更新计数和结果IntSet的索引
	
	static final int RETURN_GENERATED_KEYS = 1;
	static final int SUCCESS_NO_INFO = -2;
	static final int EXECUTE_FAILED = -3;
	static final int NO_GENERATED_KEYS=2;
	
	/**
	 * Passed to connection.releaseHandle after each execution; finalize clears it before closing.
	 */
	private boolean commitPending=false;
	
	public com.dorlafen.msg.MessageHost getBoundConnection() {
		return connection;
	}

	/**
	 * Returns null when the statement has no connection, as is the case after finalize.
	 */
	protected Calendar getCalendar() {
		if (connection != null) {
			return connection.getCalendar();
		} else {
			return null;
		}
	}
	
	/**
	 * Each result-set option is checked against the values ResultSet defines, so an unknown value
	 * makes construction fail with an SQLException before the messages are initialised.
	 */
	protected BaseStatement(JdbcConnection connection,
		int rsType,int rsConcur,int rsHold)throws SQLException{
	    
		this.connection=connection;
		
		this.resultSetType = checkResultSetType(rsType);
		this.resultSetConcurrency = checkResultSetConcurrency(rsConcur);
		this.resultSetHoldability = checkResultSetHoldability(rsHold);
			
		initMessages(defaultMessages());
	}
	
	/**
	 * Returns the value unchanged when it is one of the three ResultSet type constants and throws
	 * otherwise; the concurrency and holdability checks below follow the same pattern.
	 */
	private int checkResultSetType(int rsType) throws SQLException {
		switch (rsType) {
			case ResultSet.TYPE_FORWARD_ONLY:
			case ResultSet.TYPE_SCROLL_INSENSITIVE:
			case ResultSet.TYPE_SCROLL_SENSITIVE: 
				return rsType;
			default:throw SqlErrors.create(
				"Invalid resultSet type: "+rsType, 
				139299);
		}
	}
	
	private int checkResultSetConcurrency(int rsConcur) throws SQLException {
		switch (rsConcur) {
			case ResultSet.CONCUR_READ_ONLY:
			case ResultSet.CONCUR_UPDATABLE: 
				return rsConcur;
			default:throw SqlErrors.create(
				"Invalid resultSet concurrency: "+rsConcur, 
				139299);
		}
	}
	
	private int checkResultSetHoldability(int rsHold) throws SQLException {
		switch (rsHold) {
			case ResultSet.HOLD_CURSORS_OVER_COMMIT:
			case ResultSet.CLOSE_CURSORS_AT_COMMIT: 
				return rsHold;
			default:throw SqlErrors.create(
				"Invalid resultSet holdability: "+rsHold, 
				139299);
		}
	}


	/**
	 * Runs with type 63, so the value returned is the first ResultSet produced, or null when none
	 * was produced.
	 */
	public ResultSet executeQuery(String sql) throws SQLException {
		ensureOpen();
		return (ResultSet)executeInternal(
			63,
			sql,null);
	}

	public int executeUpdate(String sql) throws SQLException {
		ensureOpen();
		return executeUpdateInternal(sql,null);
	}
	
	/**
	 * Runs each batched string in order as an update (type 65) and collects one count per string,
	 * plus any further counts the run left in results; a null output counts as 0. The first
	 * failure throws a BatchUpdateException carrying the counts gathered so far with the cause
	 * chained, and later strings are not run.
	 */
	public int[] executeBatch() throws SQLException{
		ensureOpen();
	    try{
	    	int timeout=connection.getConfig().timeout;
	        // A negative configured timeout is replaced by 1000 before it is handed to release.
	        if(timeout<0)timeout=1000;
	        IntList result=new IntList(batchSql.size());
	        for(int i=0;i<batchSql.size();i++){
		        try{
		            StatementHandle sh=connection.createHandle((String)batchSql.get2(i),escapeProcessing);
		            try{
		                Object obj = runExecute(65,sh,new StatementArgs());
		                result.add(obj == null ? 0 : ((Number)obj).intValue());
		            }finally{
		                sh.release(timeout);
		            }
	                // Index 0 of results holds the output already counted above, so only entries
	                // from 1 on are added, and ResultSets are skipped. Example: results [2, keys,
	                // 1] add 1 after the 2.
	                if(results.size()>1){
	                    Object obj;
	                    for(int j=1;j<results.size();j++){
	                        obj=results.get2(j);
	                        if(obj instanceof Number){
	                           result.add(((Number)obj).intValue());
	                        }
	                    }
	                }
		        }catch(SQLException e){
		            BatchUpdateException batchUpdate=new BatchUpdateException(
		                    e.toString(),e.getSQLState(),e.getErrorCode(),
		                    result.toArray());
		            batchUpdate.setNextException(e);
		            throw batchUpdate;
		        }
	        }
	        return result.toArray();
	    }finally {
	    	//The following statement could throw  
	        clearBatch();
	    }
	}
	
	/**
	 * Closes and drops every stored output only when holdability is CLOSE_CURSORS_AT_COMMIT; under
	 * HOLD_CURSORS_OVER_COMMIT they stay open.
	 */
	void closeResultsIfNotHoldable() throws SQLException{
	    if(resultSetHoldability==ResultSet.CLOSE_CURSORS_AT_COMMIT){
	        closeAllResults();
	    }
	}

	/**
	 * Type -80298029 keeps either kind of output as the return value, so this is true only when
	 * the first output is a ResultSet.
	 */
	public boolean execute(String sql) throws SQLException{
		ensureOpen();
		return executeInternal(-80298029,sql,null) instanceof ResultSet;
	}
	
	/**
	 * The index is reset in finally, so it is back at 0 even when a close fails.
	 */
	private void closeAllResults()throws SQLException{
	    synchronized(results){
		    try{
		        closeResults(results.size());
		    }finally{
		        currentResultIndex=0;
		    }
	    }
	}
	
	/**
	 * Removes up to closeCount entries from the front of results, closing those that are
	 * ResultSets and just dropping counts. A failing close does not stop the loop: each new
	 * exception gets the earlier chain appended and the newest is thrown at the end. Example:
	 * closeCount 2 on [rs1, 5, rs2] closes rs1, drops 5 and leaves [rs2].
	 */
	private void closeResults(int closeCount)throws SQLException{
	    SQLException exceptionsThrown=null;
	    synchronized(results){
		    while((closeCount>0)&&(results.size()>0)){
		        Object tmp=results.removeAt(0);
				if(tmp instanceof ResultSet){
					try{
					    ((ResultSet)tmp).close();
					}catch(SQLException e){
					    e.setNextException(exceptionsThrown);
					    exceptionsThrown=e;
					}
			    }
		        closeCount--;
		    }
	    }
	    if(exceptionsThrown!=null)throw exceptionsThrown;
	}
	
	private Object executeInternal(int executeType,String sql,
	    Object queryLimit)throws SQLException{
	    // The handle is released in finally with the current commitPending flag, so it goes back
	    // to the connection even when execution throws.
	    StatementHandle sh=connection.createHandle(sql,escapeProcessing);
	    try{
	        return dispatchExecute(executeType,sh,queryLimit);
	    }finally{
	        connection.releaseHandle(sh,isCommitPending());
	    }
	}
	
	protected int executeUpdateInternal(String sql, 
	    Object arg) throws SQLException{
	    // A null output, which runExecute gives when the SQL produced no count, is reported as 0.
	    Object obj=executeInternal(65,sql,arg);
		return (obj==null?0:((Number)obj).intValue());
	}
	
	
	/**
	 * Like execute, but returns an array of every output left in results, in order, taken before
	 * the handle is released.
	 */
	public Object[] executeWithResults(int executeType,String sql,Object queryLimit)throws SQLException{
	    ensureOpen();
	    StatementHandle sh=connection.createHandle(sql,escapeProcessing);
	    try{
	        dispatchExecute(executeType,sh,queryLimit);
	        return results.toArray();
	    }finally{
	        connection.releaseHandle(sh,isCommitPending());
	    }
	}
	
	/**
	 * Hook between the execute entry points and runExecute; queryLimit arrives from the calls here
	 * as null, Boolean.TRUE, an int[] or a String[] and is wrapped in a fresh StatementArgs.
	 */
	protected Object dispatchExecute(int executeType,
	    StatementHandle sh,Object queryLimit)throws SQLException{
	    return runExecute(executeType,sh,new StatementArgs(queryLimit));
	}
	
	//executeType: 63 查询, 65 更新, -80298029 未知类型
	protected Object runExecute(int executeType,StatementHandle sh,
	    StatementArgs sa)throws SQLException{
		// Earlier outputs are closed and removed first, so results holds only the outputs of the
		// latest run.
		closeAllResults();

	    Object lastResult=null;
	    // With one statement the connection returns its single output; it is stored in results and
	    // returned only when it matches executeType. Example: type 65 with a count of 4 returns 4,
	    // while type 63 with the same count stores 4 and returns null.
	    if(sh.statements.length==1){
			lastResult=connection.executeStatement(this,executeType,sh,sa);
			if(lastResult instanceof Number){
			    synchronized(results){
					results.add(lastResult);
					// Generated keys are stored right after the count they belong to, which is
					// where getGeneratedKeys finds them.
					if(sa.rowIds!=null){
					    results.add(sa.getGeneratedKeys());
					}
			    }
				if(executeType!=65&&executeType!=-80298029){
			        lastResult=null;
			    }
			}else if(lastResult instanceof ResultSet){
			    synchronized(results){
					results.add(lastResult);
			    }
				if(executeType!=63&&executeType!=-80298029){
			        lastResult=null;
			    }
			}
	    }else{
	        // With several statements the connection reports every output into this list in order
	        // instead of returning one.
	        ObjectArrayList appender=new ObjectArrayList();
	        try{
	            connection.executeStatements(appender,this,executeType,
		            sh,sa);
	        }finally{
	            // Runs in finally, so outputs of statements that finished are kept even when a
	            // later one throws. Returns the first ResultSet for 63, the first count for 65,
	            // and the first output for -80298029. Example: outputs [3, rs] give rs for 63, 3
	            // for 65 and 3 for -80298029.
	            if(appender.size()>0){
	                Object result=null;
	                for(int i=0;i<appender.size();i++){
	                    lastResult=appender.get2(i);
	                    if(lastResult instanceof ResultSet){
	                        synchronized(results){
								results.add(lastResult);
	                        }
	                        if(result==null&&executeType==63){
								result=lastResult;
	                        }
	                    }else if(lastResult instanceof Number){
	                        synchronized(results){
								results.add(lastResult);
								if(sa.rowIds!=null){
								    results.add(sa.getGeneratedKeys());
								}
	                        }
	                        if(result==null&&executeType==65){
								result=lastResult;
	                        }
	                    }
	                }
	                if(result==null&&executeType==-80298029){
					    result=appender.get2(0);
	                }
	                lastResult=result;
	            }
	        }
	    }
	    return lastResult;
	}
	
	protected String getDbName() throws SQLException{
		ensureOpen();
		return connection.getDatabaseName();
	}
	
	/**
	 * Checks the statement's own flag first and then the connection, so a statement whose
	 * connection is closed fails here too.
	 */
	protected void ensureOpen() throws SQLException{
		if(closed) {
			throw SqlErrors.create(
				"This statement is already closed.",
				270339);
		}
		connection.checkOpen();
	}

	public boolean isClosed() throws SQLException{
		return closed;
	}


	public void close() throws SQLException{
	    // The flag is set before anything is closed, so a second call does nothing, and the
	    // connection forgets the statement even if closing a result throws.
	    if(!closed) {
	        closed=true;
	        try{
	            closeAllResults();
	        }finally {
	            connection.removeStatement(this);
	        }
	    }
	}

	public ResultSet getResultSet() throws SQLException{
		synchronized(results){
		    // Reads the entry at currentResultIndex without removing it; an update count there, or
		    // no entry, gives null.
		    if(results.size()>currentResultIndex){
				Object tmp=results.get2(currentResultIndex);
				if(tmp instanceof ResultSet){
				    return (ResultSet)tmp;
				}
		    }
			return null;
		}
	}
	
	public int getUpdateCount() throws SQLException{
		synchronized(results){
		    // Returns -1 when there is no entry at the index or it holds a ResultSet, the JDBC
		    // sign that no update count is left.
		    if(results.size()>currentResultIndex){
				Object tmp=results.get2(currentResultIndex);
				if(tmp instanceof Number){
				    return ((Number)tmp).intValue();
				}
		    }
			return -1;
		}
	}

	public boolean getMoreResults() throws SQLException{
		return getMoreResults(CLOSE_CURRENT_RESULT);
	}
	
	/**
	 * Returns whether the entry now at currentResultIndex is a ResultSet. CLOSE_ALL_RESULTS
	 * removes the entries up to and including the current one and resets the index; any value
	 * other than 1 or 3 keeps the current entry open and only advances the index.
	 */
	public boolean getMoreResults(int current)throws SQLException{
	    if(current==CLOSE_ALL_RESULTS){
	        try{
		        // Example: index 1 on [5, rs1, rs2] removes two entries, closing rs1, and leaves
		        // [rs2] at index 0.
		        closeResults(currentResultIndex+1);
	        }finally{
	            currentResultIndex=0;
	        }
	    }else{
	        // Removing the current entry shifts the next one into its place, so the index stays
	        // put. Example: [rs, 5] becomes [5], false is returned, and getUpdateCount gives 5.
	        if(current==CLOSE_CURRENT_RESULT){
	            synchronized(results){
			        if(results.size()>currentResultIndex){
						Object tmp=results.removeAt(currentResultIndex);
						if(tmp instanceof ResultSet){
							((ResultSet)tmp).close();
						}
			        }
	            }
	        }else{
	            currentResultIndex++;
	        }
	    }
	    return getResultSet()!=null;
	}


	public int getMaxFieldSize() throws SQLException{
		return maxFieldSize;
	}

	public void setMaxFieldSize(int max) throws SQLException{
		if(max<0) {
			throw SqlErrors.create(
			"Error: max>=0 in Statement.setMaxFieldSize(int max), but you have used "+max+".", 
			139299);
        }
		maxFieldSize=max;
	}

	public int getMaxRows() throws SQLException{
		return (maxRows>Integer.MAX_VALUE?0:(int)maxRows);
	}

	public void setMaxRows(int max) throws SQLException{
		if(max<0) {
			throw SqlErrors.create(
			"Error: max>=0 in Statement.setMaxRows(int max), but you have used "+max+".",
			139299);
		}
		maxRows=max;
	}

	public void setEscapeProcessing(boolean enable) throws SQLException{
		escapeProcessing = enable;
	}

	public int getQueryTimeout() throws SQLException{
		return queryTimeout;
	}
	
	public void setQueryTimeout(int seconds) throws SQLException{
		if(seconds<0) {
			throw SqlErrors.create(
			"Error: seconds>=0 in Statement.setQueryTimeout(int seconds), but you have used "+seconds+".",
			139299);
		}
		queryTimeout=seconds;
	}

	public void cancel() throws SQLException{
		// Closes and discards every stored output and resets the result index; nothing else is
		// done.
		closeAllResults();
	}

	public SQLWarning getWarnings() throws SQLException{
		return warnings;
	}

	/**
	 * The first warning becomes the head and later ones go through setNextWarning, which appends
	 * to the end of the chain, so warnings keep their order until clearWarnings.
	 */
	protected void addWarning(SQLWarning newWarning){
		if(warnings==null){
			warnings=newWarning;
		}else{
			warnings.setNextWarning(newWarning);
		}
	}

	public void clearWarnings() throws SQLException{
		warnings=null;
	}

	//hehe,unsupported.:-)
	public void setCursorName(String name) throws SQLException{
		if(name==null) {
			cursorName="";
		}else{
			cursorName=name;
		}
	}

	public void setFetchDirection(int direction) throws SQLException{
		// Only the three ResultSet fetch direction constants are accepted; anything else throws.
		switch(direction){
			case ResultSet.FETCH_FORWARD:
			case ResultSet.FETCH_REVERSE:
			case ResultSet.FETCH_UNKNOWN:
				fetchDirection=ResultSet.FETCH_FORWARD;
				break;
			default:
			 	throw SqlErrors.create(
			        "Statement.setFetchDirection(int direction) only accept "+
					"ResultSet.FETCH_FORWARD, "+
			        "ResultSet.FETCH_REVERSE or ResultSet.FETCH_UNKNOWN",
			        217353);
		}
	}

	public int getFetchDirection() throws SQLException{
		return fetchDirection;
	}
	
	public void setFetchSize(int rows) throws SQLException{
		if(rows<0) {
			throw SqlErrors.create(
			"Error: rows>=0 in Statement.setFetchSize(int rows), but you have used "+rows+".",
			139299);
		}
		fetchSize=rows;
	}

	public int getFetchSize() throws SQLException{
		return fetchSize;
	}

	public int getResultSetConcurrency() throws SQLException{
		return resultSetConcurrency;
	}
	
	public int getResultSetType() throws SQLException{
		return resultSetType;
	}

	public void addBatch(String sql) throws SQLException{
		// A null string is ignored without error, so it never reaches executeBatch.
		if(sql!=null){
			batchSql.add(sql);
		}
	}

	public void clearBatch() throws SQLException{
		batchSql.clear();
	}

	public Connection getConnection() throws SQLException{
		return connection;
	}
	
	/**
	 * Run by the garbage collector; it closes the statement as close does and then drops its
	 * references to the connection, results, batch and warnings.
	 */
	protected void finalize() throws SQLException{
		commitPending=false;
	    close();
	    connection=null;
	    results=null;
	    batchSql=null;
	    warnings=null;
	}
	
	public ResultSet getGeneratedKeys() throws SQLException{
		ResultSet result = null;
		// getMoreResults closes and removes the current entry, so the entry after it shifts into
		// place. Example: when runExecute stored [3, keys], the 3 is removed and keys is returned.
		if (getMoreResults()){		
			result = getResultSet();
		} 
		
		// Without a keys ResultSet, an empty in-memory result set with one INTEGER column named
		// GENERATED_KEY is returned, bound to this statement.
		if (result == null) {
			Column generatedKeyColumn[] = new Column[1];
			generatedKeyColumn[0] = new Column(null, 0,"GENERATED_KEY", Types.INTEGER, 0, 11, 0, 0, null);
			ObjectArrayList emptyValueList = new ObjectArrayList(1);
			result = new MemoryResultSet(generatedKeyColumn , emptyValueList, null);
			((MemoryResultSet)result).setStatement(this);
		}
		
		return result;
	}

	public int executeUpdate(String sql,int autoGeneratedKeys)throws SQLException{
		ensureOpen();

		// Any value other than RETURN_GENERATED_KEYS passes null, the same as the plain
		// executeUpdate.
		Boolean flag  = (autoGeneratedKeys==RETURN_GENERATED_KEYS?Boolean.TRUE:null);
		
		return executeUpdateInternal(sql,flag);
	}

	public int executeUpdate(String sql,int[] columnIndexes)throws SQLException{
		ensureOpen();
		return executeUpdateInternal(sql,columnIndexes);
	}
	
	public int executeUpdate(String sql,String columnNames[])throws SQLException{
		ensureOpen();
		return executeUpdateInternal(sql,columnNames);
	}
	
	public boolean execute(String sql,int autoGeneratedKeys)throws SQLException{
		ensureOpen();
		Object flag=(autoGeneratedKeys==RETURN_GENERATED_KEYS?Boolean.TRUE:null);
		return executeInternal(-80298029,sql,flag)
		instanceof ResultSet;
	}
	
	public boolean execute(String sql,int[] columnIndexes)throws SQLException{
		ensureOpen();
		return executeInternal(-80298029,sql,columnIndexes) instanceof ResultSet;
	}

	public boolean execute(String sql,String[] columnNames)throws SQLException{
		ensureOpen();
		return executeInternal(-80298029,sql,columnNames) 
		instanceof ResultSet;
	}
	
	public int getResultSetHoldability() throws SQLException{
		return resultSetHoldability;
	}
	
	/**
	 * The flag is read when executeInternal and executeWithResults release their handle.
	 */
	public void setCommitPending(boolean pending) throws SQLException{
	    ensureOpen();
	    commitPending=pending;
	} 
	
	public boolean isCommitPending() throws SQLException{
	    return commitPending;
	} 

	private boolean closeOnCompletion = false;
	private boolean poolable = false;

	/**
	 * Asks that the statement close once the result sets it gave are closed; it gives none but
	 * generated keys, which stay readable after it closes.
	 */
	public void closeOnCompletion() throws SQLException{
		ensureOpen();
		closeOnCompletion=true;
	}

	public boolean isCloseOnCompletion() throws SQLException{
		ensureOpen();
		return closeOnCompletion;
	}

	public void setPoolable(boolean poolable) throws SQLException{
		ensureOpen();
		this.poolable=poolable;
	}

	public boolean isPoolable() throws SQLException{
		ensureOpen();
		return poolable;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException{
		// Only this object itself can be unwrapped; no delegate is consulted.
		if(iface.isInstance(this)){
			return iface.cast(this);
		}
		throw SqlErrors.create("Not a wrapper of "+iface.getName(), 139299);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException{
		return iface.isInstance(this);
	}
}
