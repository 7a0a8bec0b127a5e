/*
 * Implements JDBC Statement on top of an AbstractConnection. Each execute method checks that the
 * statement is open, turns the SQL into a StatementBatch through createCursor, and runs it via
 * executeCommand. executeCommand hands the batch to the connection and collects the returned
 * result sets and update counts. These outcomes live in results, a list read by getResultSet,
 * getUpdateCount and getMoreResults at currentResultIndex and guarded by synchronizing on the list
 * itself. Each new execution first closes the outcomes of the previous one, and batched SQL
 * strings wait in batch until executeBatch runs and clears them.
 */
package com.valsalia.sql;

import com.valsalia.global.IntList;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectArrayUtil;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.AbstractResultSet;
import com.valsalia.sql.common.CachedRows;
import com.valsalia.sql.common.ColumnDescriptor;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.util.Calendar;

/**Statement的基本实现。
 *大多数方法作完整实现。
 */
public class BaseStatement implements Statement 
{
	protected AbstractConnection
	connection=null;
	/**
	 * results holds the last execution's outcomes in order, as ResultSet objects and Number update
	 * counts. batch holds the SQL strings queued by addBatch.
	 */
	protected ObjectArrayList
	results= new ObjectArrayList(10),
	batch= new ObjectArrayList(10);
	/**
	 * Zero turns off the cross-check that setFetchSize and setMaxRows apply between fetch size and
	 * maximum rows.
	 */
	protected int
	maxRows=0;
	private int
	fetchSize=0,
	fetchDirection=ResultSet.FETCH_FORWARD,
	queryTimeout=0,
	resultSetConcurrency=ResultSet.CONCUR_READ_ONLY,
	resultSetType=ResultSet.TYPE_FORWARD_ONLY,
	resultSetHoldability=ResultSet.HOLD_CURSORS_OVER_COMMIT;

	private static final transient Object
	idLock = new Object();
	private static transient int
	idCounter=0;
	/**
	 * Ids are taken under idLock, so concurrent constructors get different values until the
	 * counter wraps. At Integer.MAX_VALUE the counter resets, so the next id is 1 rather than an
	 * overflowed negative value.
	 */
	private static int nextId()
	{
		synchronized(idLock)
		{
			if(idCounter==Integer.MAX_VALUE)idCounter=0;
			return ++idCounter;
		}
	}

	private int
	statementId;
	public int getStatementId(){return statementId;}

	/**
	 * Scans results from newest to oldest and returns the first AbstractResultSet whose cursor id
	 * matches, or null. Update counts are skipped.
	 */
	public AbstractResultSet findCursorById(
		int cursorId)
	{
		Object
		obj=null;
		synchronized(results)
		{
			for(int i=results.size()-1;i>=0;i--)
			{
				obj=results.get2(i);
				if(obj instanceof AbstractResultSet
				&&((AbstractResultSet)obj).getCursorId()==cursorId)
					return (AbstractResultSet)obj;
			}
			return null;
		}
	}

	protected Calendar getCalendar()
	{
		// Null when the statement has no connection.
		if(connection!=null)
			return connection.
			getConfig().calendar;
		else return null;
	}

	protected BaseStatement(
		AbstractConnection c,
		int resultSetType,
		int resultSetConcurrency,
		int resultSetHoldability)
	throws SQLException
	{
		this.connection=c;
		this.resultSetType=checkResultSetType(resultSetType);
		this.resultSetConcurrency=checkConcurrency(resultSetConcurrency);
		this.resultSetHoldability=checkHoldability(resultSetHoldability);
		// The id is assigned only after all three settings pass validation, so an invalid setting
		// throws before an id is consumed.
		this.statementId=nextId();
	}
	/**
	 * Each of these checks returns the value unchanged when it is one of the JDBC constants for
	 * its setting, and throws otherwise.
	 */
	private int checkResultSetType(
		int value)
	throws SQLException
	{
		switch(value)
		{
		case ResultSet.TYPE_FORWARD_ONLY:
		case ResultSet.TYPE_SCROLL_INSENSITIVE:
		case ResultSet.TYPE_SCROLL_SENSITIVE:
			return value;
		default:throw SQLState.SQLException(
			"Invalid resultSet type: "+value
			,139299);
		}
	}
	private int checkConcurrency(
		int value)
	throws SQLException
	{
		switch(value)
		{
		case ResultSet.CONCUR_READ_ONLY:
		case ResultSet.CONCUR_UPDATABLE:
			return value;
		default:throw SQLState.SQLException(
			"Invalid resultSet concurrency: "+value
			,139299);
		}
	}
	private int checkHoldability(
		int value)
	throws SQLException
	{
		switch(value)
		{
		case ResultSet.HOLD_CURSORS_OVER_COMMIT:
		case ResultSet.CLOSE_CURSORS_AT_COMMIT:
			return value;
		default:throw SQLState.SQLException(
			"Invalid resultSet holdability: "+value
			,139299);
		}
	}

	public ResultSet executeQuery(
		String sql)
	throws SQLException
	{
		checkOpen();
		// Query mode (70) returns the first ResultSet produced, or null when the SQL produces
		// none.
		return (ResultSet)
		executeStatement(70,sql,null);
	}

	public int executeUpdate(
		String sql)
	throws SQLException
	{
		checkOpen();
		// Passes Boolean.TRUE as metaData, the same value that executeUpdate(sql,
		// RETURN_GENERATED_KEYS) passes.
		return executeUpdateInternal(
		sql,Boolean.TRUE);
	}

	public int[] executeBatch()
	throws SQLException
	{
		checkOpen();
		try
		{
			IntList
			intList=new IntList(batch.size());
			// Each entry runs as an update. Its first count comes from executeUpdateInternal, and
			// any further Number outcomes the same entry left in results are appended, so the
			// returned array can be longer than the batch.
			for(int i=0;i<batch.size();i++)
			{
				try
				{
					intList.add(executeUpdateInternal(
					(String)batch.get2(i),null));
					if(results.size()>1)//有多个更新计数时，追加其余的计数
					{
						for(int j=1;j<results.size();j++)
						{
							Object obj=results.get2(j);
							if(obj instanceof Number)
								intList.add(((Number)obj).intValue());
						}
					}
				}
				catch(SQLException se)
				{
					// On failure, the counts collected so far become the exception's update counts
					// and the original error is chained to it. The finally block clears the batch
					// either way.
					BatchUpdateException bue=new BatchUpdateException(
					se.toString(),
					se.getSQLState(),
					se.getErrorCode(),
					intList.toArray());
					bue.setNextException(se);
					throw bue;
				}
			}
			return intList.toArray();
		}
		finally{clearBatch();}
	}

	void closeResultsIfNeeded()
	throws SQLException
	{
		// Outcomes are closed only under CLOSE_CURSORS_AT_COMMIT holdability.
		if(resultSetHoldability==ResultSet.CLOSE_CURSORS_AT_COMMIT)
			closeAllResults();
	}

	public boolean execute(
		String sql)
	throws SQLException
	{
		checkOpen();
		// Unknown mode (-80298029) returns the first outcome of whatever kind, so this returns
		// true exactly when that first outcome is a ResultSet.
		return executeStatement(
		-80298029,sql,Boolean.TRUE)
		instanceof ResultSet;
	}

	private void closeAllResults()
	throws SQLException
	{
		synchronized(results)
		{
			// Removes every entry, closing the result sets among them, and resets the current
			// index even if a close fails.
			try{closeResultSets(results.size());}
			finally{currentResultIndex=0;}
		}
	}
	/**
	 * Removes up to count entries from the front of results and closes any ResultSet among them. A
	 * failed close does not stop the loop: failures are chained with the newest first, and the
	 * newest is thrown after all removals.
	 */
	private void closeResultSets(
		int count)
	throws SQLException
	{
		SQLException
		se=null;
		synchronized(results)
		{
			while(count>0&&results.size()>0)
			{
				Object
				obj=results.removeAt(0);
				if(obj instanceof ResultSet)
				{
					try{((ResultSet)obj).close();}
					catch(SQLException skrr)
					{
						skrr.setNextException(se);
						se=skrr;
					}
				}
				--count;
			}
		}
		if(se!=null)throw se;
	}

	private Object executeStatement(
		int byteAffect,
		String sql,
		Object 		metaData)
	throws SQLException
	{
		StatementBatch
		statementBatch=createCursor(
		connection.getConfig().flags,sql);

		try
		{
			return executeCommand(
			byteAffect,statementBatch,null,metaData);			
		}
		finally
		{
			// Released in finally, so the batch is freed whether executeCommand returns or throws.
			statementBatch.
			release();
		}
	}

	protected StatementBatch createCursor(
		int feat,
		String sql)
	throws SQLException
	{
		// Rewriting happens only when escape processing is enabled and the SQL contains a
		// backslash. parseSql and the batch then both receive the rewritten string.
		if(escapeProcessing&&sql.indexOf("\\")>=0)
			sql=ObjectArrayUtil.unquote(sql);//处理反斜杠转义
		return
		new StatementBatch(
		feat,
		connection,
		connection.parseSql(sql),
		sql
		);
	}

	protected int executeUpdateInternal(
		String sql,
		Object 		metaData)
	throws SQLException
	{
		Object
		o=executeStatement(71,sql,metaData);
		// An execution with no update count yields 0.
		if(o==null)return 0;
		return ((Number)o).intValue();
	}

	/**
	 * Runs in a mode chosen by the caller and returns every raw outcome of the run, including
	 * entries that are neither ResultSet nor Number. It returns null when the run had no outcomes.
	 */
	protected Object[] executeForResults(
		int affect,
		String sql)
	throws SQLException
	{
		checkOpen();
		
		StatementBatch
		statementBatch=createCursor(
		connection.getConfig().flags,sql);
		
		try
		{
			executeCommand(affect,statementBatch,null,null);
			return lastResults;
		}
		finally{statementBatch.
		release();}
	}

/**帮助executeQuery和executeUpdate做事的方法。
 */

	Object[]
	lastResults;
	/**
	 * Query mode returns the first ResultSet, update mode the first Number, and unknown mode the
	 * first outcome of any kind. Only ResultSet and Number outcomes enter results, while
	 * lastResults keeps all of them. Example: outcomes [3, rs] give rs in mode 70, 3 in mode 71
	 * and 3 in unknown mode.
	 */
	protected Object executeCommand(
		int byteAffect,//70:查询，71:更新，-80298029:未知
		StatementBatch statementBatch,
		com.valsalia.expr.RowSource
		rowsDef,
		Object
		metaData/*也允许用作 int[]、String[] 或 Boolean */)
	throws SQLException
	{
		closeAllResults();//“应用程序调用任何方法来执行一个Statement对象，比如Statement.executeQuery方法、Statement.executeUpdate方法或者Statement.execute方法，都将自动关闭该Statement对象的当前ResultSet对象（如果有）。更进一步，这也会关闭该Statement对象已经获得的、但是尚未关闭的任何ResultSet对象。”

		ObjectArrayList
		objectArrayList=new ObjectArrayList(statementBatch.commands.length);
		// The connection fills objectArrayList with one entry per outcome of the batch's commands.
		connection.executeBatch(
		objectArrayList,
		this,
		byteAffect,
		statementBatch,
		rowsDef,
		metaData);
		
		Object
		object=null;
		
		lastResults=null;
		if(objectArrayList.size()>0)
		{
			lastResults=objectArrayList.toArray();

			//将所有的ResultSets和按序的updateCounts放入Results。
			for(int i=0;i<lastResults.length;i++)
			{
				if(lastResults[i] instanceof ResultSet)
				{
					synchronized(results){results.add(lastResults[i]);}
					if(object==null&&byteAffect==70)
						object=lastResults[i];
				}
				else if(lastResults[i] instanceof Number)
				{
					synchronized(results){results.add(lastResults[i]);}
					if(object==null&&byteAffect==71)
						object=lastResults[i];
				}
				else continue;
			}

			if(byteAffect==-80298029&&lastResults.length>0)
				object=lastResults[0];
		}

		return object;
	}

	protected String getDatabaseName()
	throws SQLException
	{
		checkOpen();
		return connection.
		getDataPath();
	}

	protected void checkOpen()
	throws SQLException
	{
		// The statement's own flag is checked before the connection is asked to confirm it is
		// open.
		if(this.closed)
			throw SQLState.SQLException(
			"This statement is already closed."
			,270339);
		connection.ensureOpen();
	}

	public boolean isClosed()
	throws SQLException{return closed;}

	// JDBC 4 members the statement lacked: its poolable and close-on-completion flags, and
	// unwrapping.
	private boolean poolable=false, closeOnCompletion=false;

	public void setPoolable(boolean poolable) throws SQLException {
		checkOpen();
		this.poolable = poolable;
	}

	public boolean isPoolable() throws SQLException {
		checkOpen();
		return poolable;
	}

	public void closeOnCompletion() throws SQLException {
		checkOpen();
		closeOnCompletion = true;
	}

	public boolean isCloseOnCompletion() throws SQLException {
		checkOpen();
		return closeOnCompletion;
	}

	/**
	 * Unwraps only to types this statement itself implements; any other type throws.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this))
			return iface.cast(this);
		throw SQLState.SQLException("Not a wrapper for " + iface.getName(), 139299);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}

	private boolean
	closed=false;
	public void close()
	throws SQLException
	{
		if(!closed)
		{
			// The flag is set before results are closed, so a repeated call does nothing. The
			// statement is unregistered from its connection even if closing a result set throws.
			closed=true;
			try{closeAllResults();}
			finally{connection.unregisterStatement(this);}
		}
	}

	private boolean
	escapeProcessing=false;
	public void setEscapeProcessing(
		boolean 	enable)
	throws SQLException
	{
		this.escapeProcessing=enable;
	}

	public int getQueryTimeout()
	throws SQLException{return queryTimeout;}
	public void setQueryTimeout(
		int seconds)
	throws SQLException
	{
		// Zero is accepted.
		if(seconds<0)throw SQLState.SQLException("Error: seconds>=0 in Statement.setQueryTimeout(int seconds), but you have used "+seconds+'.',139299);
		this.queryTimeout=seconds;
	}

	public void cancel()
	throws SQLException
	{
		closeAllResults();
	}

	private SQLWarning
	warnings=null;
	public SQLWarning getWarnings()
	throws SQLException
	{
		return warnings;
	}
	protected void addWarning(
		SQLWarning 	warning)
	{
		// The first warning becomes the head of the chain, and later ones are attached through
		// setNextWarning on that head.
		if(warnings==null)
			warnings=warning;
		else warnings.setNextWarning(warning);
	}

	public void clearWarnings()
	throws SQLException{warnings=null;}

	String
	cursorName;
	public void setCursorName(
		String cursorName)
	throws SQLException
	{
		// A null name is stored as an empty string.
		if(cursorName==null)this.cursorName="";
		else this.cursorName=cursorName;
	}

	public void setFetchDirection(
		int fetchDirection)
	throws SQLException
	{
		switch(fetchDirection)
		{
		case ResultSet.FETCH_FORWARD:
		case ResultSet.FETCH_REVERSE:
		case ResultSet.FETCH_UNKNOWN:
			this.fetchDirection=ResultSet.FETCH_FORWARD;
			break;
		default:
			throw SQLState.SQLException(
			"Statement.setFetchDirection(int direction) only accept ResultSet.FETCH_FORWARD, ResultSet.FETCH_REVERSE or ResultSet.FETCH_UNKNOWN",
			217353);
		}
	}

	public int
	getFetchDirection()
	throws SQLException
	{
		return this.fetchDirection;
	}

	public void setFetchSize(
		int fetchSize)
	throws SQLException
	{
		// Negative sizes fail, and so does a positive size above a positive maxRows. For example,
		// with maxRows 100, a size of 200 is rejected while 0 and 100 are accepted.
		if(fetchSize<0)throw SQLState.SQLException("Error: rows>=0 in Statement.setFetchSize(int rows), but you have used "+fetchSize+'.',139299);
		if(maxRows>0&&fetchSize>0
		&&maxRows<fetchSize)
		throw SQLState.SQLException(
		"Error: fetchSize should be less than maxRows, but you have used "+fetchSize+'.',
		139299);
		this.fetchSize=fetchSize;}
	public int
	getFetchSize()
	throws SQLException{return fetchSize;}

	public int getResultSetConcurrency()
	throws SQLException{return resultSetConcurrency;}
	public int getResultSetType()
	throws SQLException{return resultSetType;}

	private int
	currentResultIndex=0;

	public ResultSet getResultSet()
	throws SQLException
	{
		synchronized(results)
		{
			// Returns null when the current entry is an update count or there are no entries left.
			if(results.size()>currentResultIndex)
			{
				Object
				obj=results.get2(currentResultIndex);
				if(obj instanceof ResultSet)
					return (ResultSet)obj;
			}
			return null;
		}
	}

	public int getUpdateCount()
	throws SQLException
	{
		synchronized(results)
		{
			// Returns -1 when the current entry is a result set or there are no entries left.
			if(results.size()>currentResultIndex)
			{
				Object
				obj=results.get2(currentResultIndex);
				if(obj instanceof Number)
					return ((Number)obj).intValue();
			}
			return -1;
		}
	}

	public boolean getMoreResults()
	throws SQLException{return getMoreResults(CLOSE_CURRENT_RESULT);}
	public boolean getMoreResults(
		int arg)
	throws SQLException
	{
		// CLOSE_ALL_RESULTS removes the entries up to and including the current one.
		// CLOSE_CURRENT_RESULT removes only the current entry, so the next one slides into its
		// place. Any other flag keeps the entry and advances the index. The return value says
		// whether an entry of any kind remains at the index.
		if(arg==CLOSE_ALL_RESULTS)
		{
			try{closeResultSets(1+currentResultIndex);}
			finally{currentResultIndex=0;}
		}
		else if(arg==CLOSE_CURRENT_RESULT)
		{
			synchronized(results)
			{
				if(results.size()>currentResultIndex)
				{
					Object
					obj=results.removeAt(currentResultIndex);
					if(obj instanceof ResultSet)
							((ResultSet)obj).close();
				}
			}
		}
		else currentResultIndex++;
		return results.size()>currentResultIndex;
	}

	protected int
	maxFieldSize=0;
	public int getMaxFieldSize()
	throws SQLException{return maxFieldSize;}
	public void setMaxFieldSize(
		int 	max)
	throws SQLException
	{
		if(max<0)
		throw SQLState.SQLException(
		"Error: max>=0 in Statement.setMaxFieldSize(int max), but you have used "+max+".",
		139299);
		this.maxFieldSize=max;
	}

	public int getMaxRows()
	throws SQLException{return maxRows;}
	public void setMaxRows(
		int 	max)
	throws SQLException
	{
		if(max<0)
		throw SQLState.SQLException(
		"Error: max>=0 in Statement.setMaxRows(int max), but you have used "+max+".",
		139299);
		// Mirrors the setFetchSize check: a positive max below a positive fetchSize fails.
		if(max>0&&fetchSize>0
		&&max<fetchSize)
		throw SQLState.SQLException(
		"Error: maxRows should be greater than fetchSize, but you have used "+max+".",
		139299);
		this.maxRows=max;
	}

	public void addBatch(
		String sql)
	throws SQLException
	{
		// Null SQL is ignored rather than queued.
		if(sql!=null)batch.add((Object)sql);
	}

	public void clearBatch()
	throws SQLException{batch.clear();}

	public Connection getConnection()
	throws SQLException{return connection;}
	protected void finalize()
	throws SQLException
	{
		// Closes the statement first, then drops its references.
		close();
		connection=null;
		results=null;
		batch=null;
		warnings=null;
	}

/**JDBC3.0s*/

	static final int
	RETURN_GENERATED_KEYS=1,
	SUCCESS_NO_INFO=-2,
	EXECUTE_FAILED=-3,
	NO_GENERATED_KEYS=2;

	public ResultSet getGeneratedKeys
	()throws SQLException
	{
		ResultSet
		res=null;
		// getMoreResults removes the current entry, and the next entry is used only if it is a
		// result set.
		if(getMoreResults())
			res=getResultSet();

		if(res==null)
		{
			// Otherwise an empty CachedRows is built with one INTEGER column named GENERATED_KEY
			// and tied to this statement.
			ColumnDescriptor[]
			rsMeta={new ColumnDescriptor
			(null,
			0,
			"GENERATED_KEY",
			Types.INTEGER,
			0,
			11,
			0,
			0,
			null
			)};
			ObjectArrayList
			rows=new ObjectArrayList(1);
			res=new CachedRows(
			rsMeta,rows,null);
			((CachedRows)res).setStatement(this);
		}
		return res;
	}
	public int executeUpdate
	(String sql,int autoGeneratedKeys)
	throws SQLException
	{
		checkOpen();
		// Only RETURN_GENERATED_KEYS passes Boolean.TRUE as metaData; any other value passes null.
		return executeUpdateInternal(
		sql,autoGeneratedKeys==Statement.RETURN_GENERATED_KEYS?Boolean.TRUE:null);
	}
	public int executeUpdate
	(String sql,int[]columnIndexes)
	throws SQLException
	{
		checkOpen();
		// The column indexes or names in these overloads are passed through unchanged as metaData.
		return executeUpdateInternal(
		sql,columnIndexes);
	}
	public int executeUpdate
	(String sql,String[]columnNames)
	throws SQLException
	{
		checkOpen();
		return executeUpdateInternal(
		sql,columnNames);
	}
	public boolean execute
	(String sql,int autoGeneratedKeys)
	throws SQLException
	{
		checkOpen();
		return executeStatement(
		-80298029,sql,
		autoGeneratedKeys==Statement.RETURN_GENERATED_KEYS?Boolean.TRUE:null)
		instanceof ResultSet;
	}
	public boolean execute
	(String sql,int[]columnIndexes)
	throws SQLException
	{
		checkOpen();
		return executeStatement(
		-80298029,
		sql,columnIndexes)
		instanceof ResultSet;
	}
	public boolean execute
	(String sql,String[]columnNames)
	throws SQLException
	{
		checkOpen();
		return executeStatement(
		-80298029,
		sql,columnNames)
		instanceof ResultSet;
	}
	public int
	getResultSetHoldability
	()throws SQLException
	{
		return this.resultSetHoldability;
	}
}
