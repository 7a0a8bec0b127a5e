/*
 * Implements java.sql.Statement on a DatabaseConnection: each execute call compiles the SQL
 * through the connection, dispatches it with a type code and recycles the compiled form in a
 * finally block. What an execution yields, ResultSets and update counts as Numbers, is queued in
 * results, which getResultSet, getUpdateCount and getMoreResults read at currentResultIndex. Each
 * dispatch first closes and empties the previous queue, so results live only until the next
 * execution, cancel or close. Setters check JDBC ranges and throw SQLState exceptions.
 */
package com.valsalia.sql;

import com.valsalia.global.IntList;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ColumnDescriptor;
import com.valsalia.sql.common.VirtualResultSet;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.util.Calendar;

public class DatabaseStatement implements Statement {

	protected DatabaseConnection connection = null;
	protected ObjectList results = new ObjectList(10);
	protected ObjectList batchCommands=new ObjectList(10);
	/**
	 * Zero means no limit; getMaxRows combines maxRows with rowLimit.
	 */
	protected int maxFieldSize = 0, maxRows = 0;
	/** The trial cap on the rows a query returns, which DatabaseConnection sets; 0 for none. */
	protected int rowLimit = 0;
	private int fetchSize = 0;
	private int fetchDirection = 1000;
	private int queryTimeout = 0;
	private int resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
	private int resultSetType = ResultSet.TYPE_FORWARD_ONLY;
	private int resultSetHoldability = ResultSet.CLOSE_CURSORS_AT_COMMIT;
	/**
	 * Shared by all statements, so the counter is only touched while holding idLock.
	 */
	private static final transient Object idLock = new Object();
	private static transient int idCounter = 0;
	private int statementId;

	private static int nextId() {
		int id;
		synchronized (DatabaseStatement.idLock) {
			// Resets before incrementing, so ids run from 1 to Integer.MAX_VALUE and then restart
			// at 1; 0 and negatives are never handed out.
			if (DatabaseStatement.idCounter == Integer.MAX_VALUE) {
				DatabaseStatement.idCounter = 0;
			}
			id = ++DatabaseStatement.idCounter;
		}
		return id;
	}
	
	public int getId() {
		return statementId;
	}
	
	public AbstractResultSet findResultById(int id) {
		synchronized(results) {
			// Searches the queue newest first and matches only AbstractResultSet entries by id;
			// update counts are skipped and null comes back when none matches.
			for(int j=results.size()-1;j>=0;j--) {
				Object obj = results.get(j);
				if(obj instanceof AbstractResultSet) {
					if(((AbstractResultSet)obj).getId()==id)
						return (AbstractResultSet)obj;
				}
			}
			return null;
		}
	}

	protected Calendar getCalendar() {
		if(connection!=null)
			return connection.getCalendar();
		return null;
	}

	protected DatabaseStatement(DatabaseConnection connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException{
		this.connection = connection;
		// Each value is checked before the id is drawn, so an invalid type, concurrency or
		// holdability throws without consuming an id.
		this.resultSetType = checkResultSetType(resultSetType);
		this.resultSetConcurrency = checkConcurrency(resultSetConcurrency);
		this.resultSetHoldability = checkHoldability(resultSetHoldability);
		statementId = nextId();
	}

    private int checkResultSetType(final int type) throws SQLException {
        switch (type) {
            case ResultSet.TYPE_FORWARD_ONLY:
            case ResultSet.TYPE_SCROLL_INSENSITIVE:
            case ResultSet.TYPE_SCROLL_SENSITIVE:
                break;
            default:
                throw SQLState.SQLException("Invalid resultSet type: " + type, 139299);
        }
        return type;
    }

    private int checkConcurrency(final int concurrency) throws SQLException {
        switch (concurrency) {
            case ResultSet.CONCUR_READ_ONLY:
            case ResultSet.CONCUR_UPDATABLE:
                break;
            default:
            	throw SQLState.SQLException("Invalid resultSet concurrency: " + concurrency, 139299);
        }
        return concurrency;
    }

    private int checkHoldability(final int holdability) throws SQLException {
        switch (holdability) {
            case ResultSet.HOLD_CURSORS_OVER_COMMIT:
            case ResultSet.CLOSE_CURSORS_AT_COMMIT:
            	break;
            default:
            	throw SQLState.SQLException("Invalid resultSet holdability: " + holdability, 139299);
        }
        return holdability;
    }

	@Override
	public ResultSet executeQuery(String sql) throws SQLException {
		checkClosed();
		// Uses the query code 72; when the statement yields only an update count, dispatchRequest
		// returns null and so does this method.
		return (ResultSet) executeInternal(72, sql, null);
	}

	@Override
	public int executeUpdate(String sql) throws SQLException {
		checkClosed();
		return executeUpdateInternal(sql, null);
	}

	@Override
	public int[] executeBatch() throws SQLException {
		checkClosed();
		try {
			// One count per batch command, plus any further update counts its SQL queued after the
			// first entry.
			IntList counts = new IntList(batchCommands.size());
			for(int j=0;j<batchCommands.size();j++) {
				try {
					counts.add(executeUpdateInternal((String) batchCommands.get(j), null));
					if(results.size()>1) {
						for(int k=1;k<results.size();k++) {
							Object obj = results.get(k);
							if(obj instanceof Number)
								counts.add(((Number) obj).intValue());
						}
					}
				} catch (SQLException sqle) {
					// The exception carries the counts gathered so far and chains the original
					// error through setNextException.
					BatchUpdateException bue = new BatchUpdateException(sqle.toString(), sqle.getSQLState(),
							sqle.getErrorCode(), counts.toArray());
					bue.setNextException(sqle);
					throw bue;
				}
			}
			return counts.toArray();
		} finally {
			// The batch is emptied whether every command succeeded or one threw.
			clearBatch();
		}
	}

	@Override
	public boolean execute(String sql) throws SQLException {
		checkClosed();
		return executeInternal(-80298029,sql,null) instanceof ResultSet;
	}

	private Object executeInternal(int type, String sql, Object extra) throws SQLException {
		// The compiled SQL goes back to the connection even when dispatch throws, together with
		// whether this statement is poolable.
		CompiledSql cr = connection.compileSql(sql, this.escapeProcessing);
		try {
			return dispatchRequest(type,cr,null,extra);
		} finally {
			connection.recycleCompiledSql(cr,isPoolable());
		}
	}
	
	protected Object[] executeForArrays(int type, String sql) throws SQLException {
    	checkClosed();
		CompiledSql cr = connection.compileSql(sql, this.escapeProcessing);
		try {
			// pos stays 0, so the whole queue is returned as an array after dispatch.
			int pos=0;
			this.dispatchRequest(type, cr, null, null);
			return results.toArray(pos, results.size()-pos);
		} finally {
			connection.recycleCompiledSql(cr,isPoolable());
		}
	}
	
	protected int executeUpdateInternal(String sql,Object extra) throws SQLException {
		Object obj = executeInternal(74,sql,extra);
        // A null result, as when code 74 meets a ResultSet, reads as zero rows affected.
        if (obj == null) {
            return 0;
        } else {
            return ((Number) obj).intValue();
        }
	}
	
	/* type: 72 for a query, 74 for an update, -80298029 for any statement */
	protected Object dispatchRequest(int type,CompiledSql cr, Object[] params,Object extra) throws SQLException {
		// Results of the previous execution are closed first and currentResultIndex returns to 0.
		closeAllResults();
		Object retObj = null;
		// Single command: the result is always queued but returned only if it suits the type code,
		// so an update count under code 72 is queued and null returned.
		if(cr.commands.length==1) {
			retObj = connection.executeFirst(this,type, cr, params, extra);
			if (retObj instanceof Number) {
	            synchronized(results) {
	            	results.add(retObj);
	            }
	            if (type != 74 && type!= -80298029) {
	                retObj = null;
	            }
	        } else if (retObj instanceof ResultSet) {
	            synchronized(results) {
	            	results.add(retObj);
	            }
	            if (type != 72 && type!= -80298029) {
	                retObj=null;
	            }
	        } else if (retObj instanceof Object[]) {
	        	Object[] objs = (Object[])retObj;
				synchronized(results) {
	        		results.add(objs[0]);
	        	}
	        	if(objs[1]!=null) {
	        		synchronized(results) {
	        			results.add(objs[1]);
	        		}
	        	}
				retObj=objs[0];
			}
		} else {
			// Several commands: executeAll fills retVals, and the finally block queues what it
			// holds even when execution fails partway, so result sets already produced are still
			// closed by the next closeAllResults.
			ObjectList retVals = new ObjectList();
			try {
				connection.executeAll(retVals, this, type, cr, params, extra);
			} finally {
				if(retVals.size()>0) {
					Object obj = null;
					for(int j=0;j<retVals.size();j++) {
						obj = retVals.get(j);
						if (obj instanceof ResultSet) {
							synchronized(results) {
	            				results.add(obj);
	            			}
	            			// Code 72 returns the first ResultSet and code 74 the first Number;
	            			// entries of neither kind are not queued.
	            			if (retObj==null && type == 72) {
	            				retObj = obj;
	            			}
	        			} else if (obj instanceof Number) {
		            		synchronized(results) {
	            				results.add(obj);
	            			}
	            			if (retObj==null && type == 74) {
	            				retObj = obj;
	            			}
						}
					}
					// For code -80298029 the last entry of retVals is returned, whatever its kind.
					if(retObj==null && type==-80298029)
						retObj=obj;
				}
			}
		}
		return retObj;
	}
	
	protected String getUrl() throws SQLException {
    	checkClosed();
		return connection.getCharset();
	}
	
	protected void checkClosed() throws SQLException {
		if(closed) throw SQLState.SQLException("This statement is already closed.", 270339);
		connection.getStartStateChecked();
	}
	
	private boolean closed = false;
	@Override
	public boolean isClosed() throws SQLException {
		return closed;
	}
	@Override
	public void close() throws SQLException {
		// Repeated calls do nothing; closed is set first and unregistering runs in finally, so a
		// failure while closing results still leaves the statement closed and unregistered.
		if(!closed) {
			closed = true;
			try {
				closeAllResults();
			} finally {
				connection.unregisterStatement(this);
			}
		}
	}

	@Override
	public ResultSet getResultSet() throws SQLException {
		synchronized(results) {
			// An index past the end of the queue, or an entry of the other kind, yields null here
			// and -1 in getUpdateCount.
			if (results.size() > currentResultIndex) {
				Object obj=results.get(currentResultIndex);
				if(obj instanceof ResultSet)
					return (ResultSet) obj;
			}
			return null;
		}
	}

	@Override
	public int getUpdateCount() throws SQLException {
		synchronized(results) {
			if (results.size() > currentResultIndex) {
				Object obj=results.get(currentResultIndex);
				if(obj instanceof Number)
					return ((Number) obj).intValue();
			}
			return -1;
		}
	}

	@Override
	public boolean getMoreResults() throws SQLException {
		return getMoreResults(CLOSE_CURRENT_RESULT);
	}

	/**
	 * Same values as the java.sql.Statement constants; declared here they hide the inherited ones
	 * inside this class.
	 */
	static final int CLOSE_CURRENT_RESULT = 1;
	static final int KEEP_CURRENT_RESULT = 2;
	static final int CLOSE_ALL_RESULTS = 3;

	@Override
	public boolean getMoreResults(int current) throws SQLException {
		// CLOSE_ALL_RESULTS removes and closes the first currentResultIndex+1 entries, then resets
		// the index to 0: index 0 with queue [rs1, 5, rs2] leaves [5, rs2] with the count current.
		if (current == CLOSE_ALL_RESULTS) {
			try {
				closeResults(currentResultIndex + 1);
			} finally {
				currentResultIndex = 0;
			}
		} else if(current==Statement.CLOSE_CURRENT_RESULT) {
			synchronized(results) {
				if (results.size() > currentResultIndex) {
				    Object obj = results.remove(currentResultIndex);
				    if (obj instanceof ResultSet) ((ResultSet) obj).close();
				}
			}
		} else {
			currentResultIndex++;
		}
		// True only when the newly current entry is a ResultSet; an update count or an exhausted
		// queue gives false.
		return getResultSet() != null;
	}

	private int currentResultIndex = 0;

	private boolean escapeProcessing = false;

	@Override
	public int getMaxFieldSize() throws SQLException {
		return maxFieldSize;
	}

	@Override
	public void setMaxFieldSize(int max) throws SQLException {
		if (max<0) {
			throw SQLState.SQLException("Error: max>=0 in Statement.setMaxFieldSize(int max), but you have used "+max+".",139299);
		}
		maxFieldSize = max;
	}

	@Override
	public int getMaxRows() throws SQLException {
		// The smaller positive limit wins, 0 meaning none: rowLimit 100 with maxRows 0 gives 100,
		// with maxRows 50 gives 50, and rowLimit 0 gives maxRows.
		return rowLimit > 0 && (maxRows == 0 || rowLimit < maxRows) ? rowLimit : maxRows;
	}

	@Override
	public void setMaxRows(int max) throws SQLException {
		if (max<0) {
			throw SQLState.SQLException("Error: max>=0 in Statement.setMaxRows(int max), but you have used "+max+".",139299);
		}
		// When both are positive maxRows may not be below fetchSize: with fetchSize 100,
		// setMaxRows(50) throws, while setMaxRows(0) is always accepted.
		if(max>0) {
			if (this.fetchSize>0 && max<fetchSize) {
				throw SQLState.SQLException("Error: maxRows should be greater than fetchSize, but you have used " + max + ".", 139299);
			}
		}
		maxRows = max;
	}

	@Override
	public void setEscapeProcessing(boolean escape) throws SQLException {
		escapeProcessing = escape;
	}

	@Override
	public int getQueryTimeout() throws SQLException {
		return queryTimeout;
	}

	@Override
	public void setQueryTimeout(int timeout) throws SQLException {
		if (timeout<0) {
			throw SQLState.SQLException("Error: seconds>=0 in Statement.setQueryTimeout(int seconds), but you have used "+timeout+".",139299);
		}
		queryTimeout = timeout;
	}

	@Override
	public void cancel() throws SQLException {
		closeAllResults();
	}

	private SQLWarning warnings = null;

	@Override
	public SQLWarning getWarnings() throws SQLException {
		return warnings;
	}

	protected void addWarning(SQLWarning sqlwarning) {
		// Later warnings go through setNextWarning on the first one, which appends them to the end
		// of its chain.
		if (this.warnings == null) {
			this.warnings = sqlwarning;
		} else {
			this.warnings.setNextWarning(sqlwarning);
		}
	}

	@Override
	public void clearWarnings() throws SQLException {
		warnings = null;
	}

	String cursorName;

	@Override
	public void setCursorName(String name) throws SQLException {
		// A null name is stored as the empty string.
		if (name == null) {
			cursorName ="";
		} else {
			cursorName = name;
		}
	}

	@Override
	public void setFetchDirection(int direction) throws SQLException {
		switch(direction) {
			case ResultSet.FETCH_FORWARD:
			case ResultSet.FETCH_REVERSE:
			case ResultSet.FETCH_UNKNOWN:
				// Each accepted direction is stored as FETCH_FORWARD, so getFetchDirection returns
				// FETCH_FORWARD after any successful call, as it does initially.
				fetchDirection = ResultSet.FETCH_FORWARD;
				break;
			default :
				throw SQLState.SQLException("Statement.setFetchDirection(int direction) only accept ResultSet.FETCH_FORWARD, ResultSet.FETCH_REVERSE or ResultSet.FETCH_UNKNOWN", 217353);
		}
	}

	@Override
	public int getFetchDirection() throws SQLException {
		return fetchDirection;
	}

	@Override
	public void setFetchSize(int rows) throws SQLException {
		if (rows < 0) {
			throw SQLState.SQLException("Error: rows>=0 in Statement.setFetchSize(int rows), but you have used " + rows + ".", 139299);
		}
		// Mirrors the setMaxRows check: with maxRows 50, setFetchSize(100) throws, while 0 is
		// always accepted.
		if (maxRows > 0) {
			if (rows>0 && maxRows<rows) {
				throw SQLState.SQLException("Error: fetchSize should be less than maxRows, but you have used " + rows + ".", 139299);
			}
		}
		fetchSize = rows;
	}

	@Override
	public int getFetchSize() throws SQLException {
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

	@Override
	public void addBatch(String str) throws SQLException {
		// Null commands are dropped instead of being queued.
		if(str!=null)
			batchCommands.add((Object) str);
	}

	@Override
	public void clearBatch() throws SQLException {
		batchCommands.clear();
	}

	@Override
	public Connection getConnection() throws SQLException {
		return connection;
	}

	@Override
	protected void finalize() throws SQLException {
		poolable = false;
		close();
		connection = null;
		results = null;
		batchCommands = null;
		warnings = null;
	}

	private void closeResults(int current) throws SQLException {
		SQLException sqlexception = null;
		synchronized(results) {
			// Removes up to current entries from the front of the queue, closing each ResultSet; a
			// failing close does not stop the loop, each new exception chains the earlier ones
			// behind it, and the newest is thrown once the lock is released.
			while (current>0 && results.size()>0) {
				current--;
				Object obj=results.remove(0);
			    if(obj instanceof ResultSet) {
				    try {
				        ((ResultSet)obj).close();
				    } catch (SQLException sqle) {
					    sqle.setNextException(sqlexception);
					    sqlexception = sqle;
				    }
			    }
			}
		}
		if(sqlexception!=null) {
			throw sqlexception;
		}
	}

	protected void closeAllResults() throws SQLException {
		synchronized(results) {
			// currentResultIndex returns to 0 even when a close throws.
			try {
				closeResults(results.size());
			} finally {
				currentResultIndex = 0;
			}
		}
	}
	
	final static int RETURN_GENERATED_KEYS = 1;
	final static int SUCCESS_NO_INFO = -2;
	final static int EXECUTE_FAILED = -3;
	final static int NO_GENERATED_KEYS = 2;

	void closeIfHoldable() throws SQLException {
		// Only statements created with CLOSE_CURSORS_AT_COMMIT close their results here;
		// HOLD_CURSORS_OVER_COMMIT leaves them open.
		if (resultSetHoldability == ResultSet.CLOSE_CURSORS_AT_COMMIT) {
			closeAllResults();
		}
	}

	@Override
	public ResultSet getGeneratedKeys() throws SQLException {
		ResultSet rs = null;
		// Generated keys are read as the next queued result: getMoreResults closes the current
		// entry first, and if no ResultSet follows, an empty one-column INTEGER result set named
		// GENERATED_KEY, tied to this statement, is returned.
		if(getMoreResults())
			rs = getResultSet();
		if(rs==null) {
			ColumnDescriptor[] cols = new ColumnDescriptor[1];
			cols[0] = new ColumnDescriptor(null,0,"GENERATED_KEY",Types.INTEGER,0,11,0,ResultSetMetaData.columnNoNulls,null);
			ObjectList vals = new ObjectList(1);
			rs = new VirtualResultSet(cols,vals,null);
			((VirtualResultSet)rs).setStatement(this);
		}
		return rs;
	}

	@Override
	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		checkClosed();
		// RETURN_GENERATED_KEYS becomes a Boolean.TRUE extra for the connection; any other flag
		// passes null.
		return executeUpdateInternal(sql,autoGeneratedKeys==Statement.RETURN_GENERATED_KEYS?Boolean.TRUE:null);
	}

	@Override
	public int executeUpdate(String sql, int[] extra) throws SQLException {
		checkClosed();
		return executeUpdateInternal(sql, extra);
	}

	@Override
	public int executeUpdate(String sql, String[] extra) throws SQLException {
		checkClosed();
		return executeUpdateInternal(sql, extra);
	}

	@Override
	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
		checkClosed();
		return executeInternal(-80298029,sql,autoGeneratedKeys==Statement.RETURN_GENERATED_KEYS?Boolean.TRUE:null) instanceof ResultSet;
	}

	@Override
	public boolean execute(String sql, int[] extra) throws SQLException {
		checkClosed();
		return executeInternal(-80298029,sql,extra) instanceof ResultSet;
	}

	@Override
	public boolean execute(String sql, String[] extra) throws SQLException {
		checkClosed();
		return executeInternal(-80298029,sql,extra) instanceof ResultSet;
	}

	@Override
	public int getResultSetHoldability() throws SQLException {
		return resultSetHoldability;
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		try {
			return iface.cast(this);
		} catch (ClassCastException e) {
			throw SQLState.SQLException("Unable to unwrap to "+iface.toString(), 217353);
		}
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface!=null && iface.isInstance(this);
	}

	private boolean poolable = false;
	@Override
	public void setPoolable(boolean poolable) throws SQLException {
		// A closed statement rejects the change with the closed-statement error.
		checkClosed();
		this.poolable = poolable;
	}

	@Override
	public boolean isPoolable() throws SQLException {
		return poolable;
	}

	private boolean closeOnCompletion = false;
	/** Recorded like poolable; no result set of this part tells its statement when it closes. */
	@Override
	public void closeOnCompletion() throws SQLException {
		checkClosed();
		closeOnCompletion = true;
	}

	@Override
	public boolean isCloseOnCompletion() throws SQLException {
		checkClosed();
		return closeOnCompletion;
	}

}
