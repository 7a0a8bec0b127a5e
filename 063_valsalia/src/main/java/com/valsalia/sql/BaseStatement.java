package com.valsalia.sql;

import com.valsalia.global.IntArrayList;
import com.valsalia.global.NumberCodec;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectUtils;
import com.valsalia.global.SQLState;
import com.valsalia.expr.ValueBlock;
import com.valsalia.sql.common.ArrayResultSet;
import com.valsalia.sql.common.ColumnDescriptor;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;

/**
 * 
 * a base implementation of Statement
 * <p>
 *
 * 
 */
public class
BaseStatement implements Statement
{
/*
 * The connection instance
 * */
protected InternalConnection connection = null;

protected ObjectArrayList results = new ObjectArrayList(10);

protected ObjectArrayList batchSql = new ObjectArrayList(10);

/**
 * The maxFieldSize.
 */
protected int maxFieldSize = 0;

private int maxRows = 0;

private int fetchSize = 0;

private int fetchDirection = ResultSet.FETCH_FORWARD;

private int queryTimeout = 0;
/**
 * The concurrency for the statement
 */
private int resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
/**
 * The ResultSet type.
 */
private int resultSetType = ResultSet.TYPE_FORWARD_ONLY;
/**
 * The resultSetHoldability of the statement.
 */
private int resultSetHoldability = ResultSet.HOLD_CURSORS_OVER_COMMIT;

private static Object idLock = new Object();
private static int idCounter = 0;

/**
 * Ids run from 1 to Integer.MAX_VALUE and never 0; at MAX_VALUE the counter wraps, so the next id
 * is 1 again and ids can repeat after that many statements.
 */
private static int
nextId()
{
	synchronized(idLock) {
		if (idCounter == Integer.MAX_VALUE) idCounter = 0;
		idCounter = idCounter + 1;
		return idCounter;
	}
}
private int id;

public int getId() { return id; }

/**
 * Scans from the newest entry backward, so the most recently added result with a matching id wins;
 * returns null if none matches.
 */
public StatementResult
findResultById(int id)
{
	Object obj=null;
	synchronized(results){
		int len=results.size();
		for(int i=len-1;i>=0;i--){
			obj=results.get(i);
			if(obj instanceof StatementResult){
				if(((StatementResult)obj).getResultId()==id)
					return (StatementResult)obj;
			}
		}
	}
	return null;
}

/**
 * constructor
 * @param conn the InternalConnection instance
 * @throws SQLException 
 */
protected BaseStatement(InternalConnection conn,
		int type,int concurrency,int holdability
) throws SQLException
{
	connection = conn;
	resultSetType=checkResultSetType(type);
	resultSetConcurrency=checkConcurrency(concurrency);
	resultSetHoldability=checkHoldability(holdability);
	id=nextId();
}
private int checkResultSetType(int type)
throws SQLException
{
	switch(type)
	{
		case ResultSet.TYPE_FORWARD_ONLY:
		case ResultSet.TYPE_SCROLL_INSENSITIVE:
		case ResultSet.TYPE_SCROLL_SENSITIVE:
		break;
		default:
		throw SQLState.SQLException("Invalid resultSet type: "+type,139299);
	}
	return type;
}
private int checkConcurrency(int concurrency)
throws SQLException
{
	switch(concurrency)
	{
		case ResultSet.CONCUR_READ_ONLY:
		case ResultSet.CONCUR_UPDATABLE:
		break;
		default:
		throw SQLState.SQLException("Invalid resultSet concurrency: "+concurrency,139299);
	}
	return concurrency;
}
private int checkHoldability(int holdability)
throws SQLException
{
	switch(holdability)
	{
		case ResultSet.HOLD_CURSORS_OVER_COMMIT:
		case ResultSet.CLOSE_CURSORS_AT_COMMIT:
		break;
		default:
		throw SQLState.SQLException("Invalid resultSet holdability: "+holdability,139299);
	}
	return holdability;
}

/**
 * Executes the given SQL statement, which returns a single ResultSet object.
 * <br>doc inherits from java.sql.Statement.
 * @param sql an SQL statement to be sent to the database, typically a static SQL SELECT statement
 * @return a ResultSet object that contains the data produced by the given query; never null
 * @throws SQLException if a database access error occurs, this method is called on a closed Statement or the given SQL statement produces anything other than a single ResultSet object
 */
public ResultSet
executeQuery(String sql)
throws SQLException
{
	checkOpen();

	return (ResultSet)executeInternal(62, sql, null);
}

public int
executeUpdate(String sql)
throws SQLException
{
	checkOpen();
	return executeUpdateInternal(sql, null);
}

public int[]
executeBatch()
throws SQLException
{
	checkOpen();
	// The batch is cleared in the finally block, so it is emptied whether every statement succeeds
	// or one fails.
	try {
		IntArrayList ial = new IntArrayList(batchSql.size());
		for (int cursor = 0; cursor < batchSql.size(); cursor++) {
			try {
				ial.add(executeUpdateInternal((String) batchSql.get(cursor), null));
				// After a statement's own count, any further Number entries from index 1 onward in
				// results are appended too, so the returned array can hold more counts than there
				// were batch statements.
				if (results.size() > 1) {
					for (int i = 1; i < results.size(); i++) {
						Object obj = results.get(i);
						if (obj instanceof Number) {
							ial.add(((Number) obj).intValue());
						}
					}
				}
			} catch (SQLException sqlex) {
				// The exception carries only the counts gathered before the failing statement; the
				// original exception is chained behind it.
				BatchUpdateException buex = new BatchUpdateException(
						sqlex.toString(),
						sqlex.getSQLState(),
						sqlex.getErrorCode(),
						ial.toArray()
				);
				buex.setNextException(sqlex);
				throw buex;
			}
		}
		return ial.toArray();
	}
	finally {
		clearBatch();
	}
}

void
closeIfHoldabilityKeep()
throws SQLException
{
	// Closes this statement's results only when holdability is CLOSE_CURSORS_AT_COMMIT; with
	// HOLD_CURSORS_OVER_COMMIT it does nothing.
	if (resultSetHoldability == ResultSet.CLOSE_CURSORS_AT_COMMIT)
	closeCurrentResults();
}

public boolean
execute(String sql)
throws SQLException
{
	checkOpen();
	// True only when the first entry the command produced is a ResultSet; an update count or no
	// result gives false.
	return executeInternal(-19720829, sql, null) instanceof ResultSet;
}

private void
closeCurrentResults()
throws SQLException
{
	synchronized(results){
		try {
			closeResults(results.size());
		}
		finally {
			// The index is reset even if a close fails, so the getters never point past the
			// emptied list.
			currentResultIndex = 0;
		}
	}
}

/**
 * Removes up to count entries from the front, closing each ResultSet. A close failure does not
 * stop the loop; failures are chained newest first and thrown after all entries are removed.
 */
private void
closeResults(int count)
throws SQLException
{
	SQLException exception = null;
	synchronized(results){
		while ((count > 0) && (results.size() > 0)) {
			count--;
			Object obj = results.removeAt(0);
			if (obj instanceof ResultSet) {
				try {
					((ResultSet) obj).close();
				} catch (SQLException sqlex) {
					sqlex.setNextException(exception);
					exception = sqlex;
				}
			}
		}
	}
	if (exception != null) throw exception;
}

/**
 * execute操作内部，所有的执行都公用这个方法
 */
private Object
executeInternal(int commandType, String sql, Object des)
throws SQLException
{
	// The command is always released, including when execution throws.
	PreparedCommand command = createCommand(connection.getConfig().sqlType, sql);
	try {
		return runCommand(commandType, command, null, des);
	} finally {
		command.releaseResources();
	}
}

protected PreparedCommand
createCommand(int sqlType, String sql)
throws SQLException
{
	// expand backslash escapes when escape processing is enabled
	if(escapeProcessing&&sql.indexOf("\\")>=0)
		sql=ObjectUtils.asString(NumberCodec.unescape(sql.toCharArray()));
	// Escape expansion is off by default, so SQL is passed through unchanged unless
	// setEscapeProcessing(true) was called.
	return new PreparedCommand(sqlType, connection, connection.parseQuery(sql), sql);
}

protected int
executeUpdateInternal(String sql, Object des)
throws SQLException
{
	Object obj = executeInternal(63, sql, des);
	// A command that yields no update count reports 0 rather than failing.
	if (obj == null) return 0;
	else return ((Number) obj).intValue();
}

protected Object[]
executeForResults(int commandType, String sql)
throws SQLException
{
	checkOpen();

	PreparedCommand command = createCommand(connection.getConfig().sqlType, sql);
	try {
		runCommand(commandType, command, null, null);
		return lastResults;
	} finally {
		command.releaseResources();
	}
}

Object[] lastResults;

protected Object
runCommand(int commandType, PreparedCommand command, ValueBlock params, Object des)
throws SQLException
{
	// Earlier results are closed first, so results only ever holds the output of the latest
	// command.
	closeCurrentResults();

	ObjectArrayList les = connection.runCommands(
			this, commandType, command, params, des
	);
	Object result = null;
	lastResults = null;
	if (les != null) {
		// lastResults keeps every entry, but only ResultSets and Numbers are added to results, the
		// list the getters read.
		lastResults = les.toArray();
		for (int i = 0; i < lastResults.length; i++) {
			if (lastResults[i] instanceof ResultSet) {
				synchronized(results) {
					results.add(lastResults[i]);
				}
				// Type 62 returns the first ResultSet and 63 the first Number; for -19720829 the
				// first entry of any kind is returned, whatever its type.
				if (result == null && commandType == 62) {
					result = lastResults[i];
				}
			}
			else if (lastResults[i] instanceof Number) {
				synchronized(results) {
					results.add(lastResults[i]);
				}
				if (result == null && commandType == 63) {
					result = lastResults[i];
				}
			}
		}
		if (commandType == -19720829 && lastResults.length > 0) {
			result = lastResults[0];
		}
	}
	return result;
}

protected String
getSqlText() throws SQLException
{
	checkOpen();
	return connection.getCharset();
}

protected void
checkOpen()
throws SQLException
{
	// The statement's own state is checked before the connection's.
	if (closed) {
		throw SQLState.SQLException("This statement is already closed.", 270339);
	}
	connection.checkNotClosed();
}

/**
 * The closed indication
 */
private boolean closed = false;
/**
 * isClosed
 *
 * @return boolean true if the statement is closed.
 */
public boolean
isClosed()
{
	return closed;
}
/**
 * Close the statement and its related resources.
 *
 * @throws SQLException Exception in closing the statement.
 */
public void
close()
throws SQLException
{
	if (closed == false) {
		/**
		 * No matter there is error, we should unregister this Statement from the conneciont.
		 */
		closed = true;
		try {
			closeCurrentResults();
		}
		finally {
			connection.unregisterStatement(this);
		}
	}
}

static final int CLOSE_CURRENT_RESULT = 1;
static final int KEEP_CURRENT_RESULT = 2;
static final int CLOSE_ALL_RESULTS = 3;

public ResultSet
getResultSet()
throws SQLException
{
	synchronized(results) {
		if (results.size() > currentResultIndex) {
			Object obj = results.get(currentResultIndex);
			if (obj instanceof ResultSet) {
				return (ResultSet) obj;
			}
		}
	}
	return null;
}
public int
getUpdateCount()
throws SQLException
{
	synchronized(results) {
		if (results.size() > currentResultIndex) {
			Object obj = results.get(currentResultIndex);
			if (obj instanceof Number) {
				return ((Number) obj).intValue();
			}
		}
	}
	return -1;
}

private int currentResultIndex = 0;

public boolean
getMoreResults()
throws SQLException
{
	return getMoreResults(CLOSE_CURRENT_RESULT);
}

public boolean
getMoreResults(int s)
throws SQLException
{
	// Closes entries 0 through the current index, then restarts at 0; for example, index 1 closes
	// the first two entries.
	if (s == CLOSE_ALL_RESULTS) {
		try {
			closeResults(currentResultIndex + 1);
		}
		finally {
			currentResultIndex = 0;
		}
	}
	else if (s == CLOSE_CURRENT_RESULT) {
		// Removing the current entry shifts the next one into its place, so the index stays put.
		// With results [rs, 5] at index 0 the list becomes [5], false is returned and
		// getUpdateCount gives 5.
		synchronized(results) {
			if (results.size() > currentResultIndex) {
				Object obj = results.removeAt(currentResultIndex);
				if (obj instanceof ResultSet) ((ResultSet) obj).close();
			}
		}
	}
	else {
		// KEEP_CURRENT_RESULT, or any other value, leaves the current entry open and moves past
		// it.
		currentResultIndex++;
	}
	return getResultSet() != null;
}
/**
 * Returns the maximum number of bytes that can be returned for character and binary column values in a ResultSet object produced by this Statement object. This limit applies only to BINARY, VARBINARY, LONGVARBINARY, CHAR, VARCHAR, NCHAR, NVARCHAR, LONGNVARCHAR and LONGVARCHAR columns.
 * @returns the current column size limit for columns storing character and binary values; zero means there is no limit
 * @throws java.sql.SQLException if a database access error occurs or this method is called on a closed Statement
 * @see #setMaxFieldSize
 * */
public int
getMaxFieldSize()
throws SQLException
{
	return maxFieldSize;
}

/**
 * @param max the new column size limit in bytes; zero means there is no limit
 * @throws SQLException if a database access error occurs, this method is called on a closed Statement or the condition max >= 0 is not satisfied
 * @see #getMaxFieldSize()
 * */
public void
setMaxFieldSize(int max)
throws SQLException
{
	if (max < 0) {
		throw SQLState.SQLException(
			"Error: max>=0 in Statement.setMaxFieldSize(int max), but you have used "+max+".", 139299
		);
	}
	maxFieldSize=max;
}

/**
 * Returns the maximum number of rows that this Statement object can contain. If this limit is exceeded, the excess rows are silently dropped.
 * <br>doc inherits from java.sql.Statement.
 * @return int, the current maximum number of rows for a ResultSet object produced by this Statement object; zero means there is no limit
 * @throws SQLException if a database access error occurs, this method is called on a closed Statement
 * */
public int
getMaxRows()
throws SQLException
{
	return maxRows;
}

public void
setMaxRows(int max)
throws SQLException
{
	if (max < 0) {
		throw SQLState.SQLException(
			"Error: max>=0 in Statement.setMaxRows(int max), but you have used "+max+".", 139299
		);
	}
	// Zero on either side means no limit, so the cross-check applies only when both are set; with
	// fetchSize 100, setMaxRows(50) throws but setMaxRows(0) is accepted.
	if (max > 0 && fetchSize > 0 && max < fetchSize) {
		throw SQLState.SQLException(
			"Error: maxRows should be greater than fetchSize, but you have used "+max+".", 139299
		);
	}
	maxRows=max;
}

/**
 * Whether backslash escapes in SQL text are processed.
 */
private boolean escapeProcessing = false;

/**
 * Sets escape processing for SQL statement.
 * <br>doc inherits from java.sql.Statement.
 * @param enableProcessing - true (true) or false (false)
 * @throws SQLException - if a database access error occurs
 * */
public void
setEscapeProcessing(boolean enableProcessing)
throws SQLException
{
	escapeProcessing=enableProcessing;
}

/**
 * Gets the number of seconds the driver will wait for a Statement object to execute. If the limit is exceeded, a SQLException is thrown.
 * <br>doc inherits from java.sql.Statement.
 * @return the current query timeout limit in seconds; zero means there is no limit
 * @throws SQLException if a database access error occurs or this method is called on a closed Statement
 * See Also:setQueryTimeout
 * */
public int
getQueryTimeout()
throws SQLException
{
	return queryTimeout;
}
/**
 * Sets the number of seconds the driver will wait for a Statement object to execute to the given number of seconds. If the limit is exceeded, an SQLException is thrown. A JDBC driver must apply this limit to the execute, executeQuery and executeUpdate methods.
 * <br>doc inherits from java.sql.Statement.
 * @param seconds - the new query timeout limit in seconds; zero means there is no limit
 * @exception - SQLException if a database access error occurs or this method is called on a closed Statement
 * @see getQueryTimeout
 * */
public void
setQueryTimeout(int seconds)
throws SQLException
{
	if (seconds < 0) {
		throw SQLState.SQLException(
			"Error: seconds>=0 in Statement.setQueryTimeout(int seconds), but you have used "+seconds+".", 139299
		);
	}
	queryTimeout=seconds;
}

/**
 * Cancels this Statement object by closing its current results.
 * @throws SQLException if a database access error occurs
 * */
public void
cancel()
throws SQLException
{
	closeCurrentResults();
}
/**
 * The SQL warning.
 */
private SQLWarning warnings = null;

public SQLWarning
getWarnings()
throws SQLException
{
	return warnings;
}
protected void
addWarning(SQLWarning s)
{
	// setNextWarning adds the new warning to the end of the chain, so every warning is kept in
	// arrival order until clearWarnings.
	if (warnings == null) warnings = s;
	else warnings.setNextWarning(s);
}

public void
clearWarnings()
throws SQLException
{
	warnings = null;
}

/**
 * cursorName
 */
String cursorName;
/**
 * Define the name of a SQL cursor name. This name can be used in an UPDATE ...WHERE CURRENT OF ...statement.
 * @param name the new cursor name, which must be unique within a connection
 * @throws java.sql.SQLException if a database access error occurs or this method is called on a closed Statement
 */
public void
setCursorName(String name)
throws SQLException
{
	// A null name is stored as an empty string, so cursorName is never null once set.
	if (name == null) {
		cursorName = "";
	}
	else {
		cursorName=name;
	}
}
/**
 * Gives a hint as to the direction in which the rows in a result set will be processed. The hint applies only to result sets created using this Statement object. The default value is ResultSet.FETCH_FORWARD.
 * <br>doc inherits from java.sql.Statement.
 * @param direction - an int specifying the suggested fetch direction; one of ResultSet.FETCH_FORWARD, ResultSet.FETCH_REVERSE, or ResultSet.FETCH_UNKNOWN
 * @throws java.sql.SQLException if a database access error occurs or this method is called on a closed Statement
 * */
public void
setFetchDirection(int direction)
throws SQLException
{
	switch(direction)
	{
		case ResultSet.FETCH_FORWARD:
		case ResultSet.FETCH_REVERSE:
		case ResultSet.FETCH_UNKNOWN:
		fetchDirection=ResultSet.FETCH_FORWARD;
		break;
		default:
		throw SQLState.SQLException(
			"Statement.setFetchDirection(int direction) only accept ResultSet.FETCH_FORWARD, ResultSet.FETCH_REVERSE or ResultSet.FETCH_UNKNOWN",
			217353
		);
	}
}

/**
 * Retrieves the direction for fetching rows from database tables that is the default for result sets generated from this Statement object. If this Statement object has not set a fetch direction by calling the method setFetchDirection, the return value is implementation-specific.
 * <br>doc inherits from java.sql.Statement.
 * @return the default fetch direction for result sets generated from this Statement object
 * @throws SQLException if a database access error occurs or this method is called on a closed Statement
 * See Also:setFetchDirection(int)
 * */
public int
getFetchDirection()
throws SQLException
{
	return fetchDirection;
}

public void
setFetchSize(int fetchSize)
throws SQLException
{
	if (fetchSize < 0) {
		throw SQLState.SQLException(
			"Error: rows>=0 in Statement.setFetchSize(int rows), but you have used "+fetchSize+".", 139299
		);
	}
	// Same rule as setMaxRows: with maxRows 50, setFetchSize(100) throws, while setFetchSize(0) is
	// accepted.
	if (maxRows > 0 && fetchSize > 0 && maxRows < fetchSize) {
		throw SQLState.SQLException(
			"Error: fetchSize should be less than maxRows, but you have used "+fetchSize+".", 139299
		);
	}
	this.fetchSize=fetchSize;
}

/**
 * Retrieves the number of result set rows that is the default fetch size for result sets generated from this Statement object. If this Statement object has not set a fetch size by calling the method setFetchSize, the return value is implementation-specific.
 * <br>doc inherits from java.sql.Statement.
 * @throws SQLException if a database access error occurs or this method is called on a closed Statement
 * See Also:setFetchSize(int)
 */
public int
getFetchSize()
throws SQLException
{
	return fetchSize;
}
/**
 * Retrieves the result set concurrency for ResultSet objects generated by this Statement object.
 * <br>doc inherits from java.sql.Statement.
 * @return either ResultSet.CONCUR_READ_ONLY or ResultSet.CONCUR_UPDATABLE
 * @throws SQLException if a database access error occurs or this method is called on a closed Statement
 */
public int
getResultSetConcurrency()
throws SQLException
{
	return resultSetConcurrency;
}

/**
 * Retrieves the result set type for ResultSet objects generated by this Statement object.
 * <br>doc inherits from java.sql.Statement.
 * @return one of ResultSet.TYPE_FORWARD_ONLY, ResultSet.TYPE_SCROLL_INSENSITIVE, or ResultSet.TYPE_SCROLL_SENSITIVE
 * @throws SQLException if a database access error occurs or this method is called on a closed Statement
 */
public int
getResultSetType()
throws SQLException
{
	return resultSetType;
}
/**
 * Adds an SQL command to the current batch of commands for this Statement object. This method is optional.
 * <br>doc inherits from java.sql.Statement.
 * @param sql typically this is a static SQL INSERT or UPDATE statement
 * @throws SQLException if a database access error occurs, this method is called on a closed Statement or the driver does not support batch statements. Throws BatchUpdateException (a subclass of SQLException)if one of the commands sent to the database fails to execute properly or attempts to return a result set.
 * See Also:clearBatch
 */
public void
addBatch(String sql)
throws SQLException
{
	// Null SQL is ignored rather than queued.
	if (sql != null) {
		batchSql.add(sql);
	}
}
/**
 * Empties this Statement object's current list of SQL commands.
 * <br>doc inherits from java.sql.Statement.
 * @throws SQLException if a database access error occurs, this method is called on a closed Statement or the driver does not support batch updates
 * See Also:addBatch, DatabaseMetaData.supportsBatchUpdates()
 */
public void
clearBatch()
throws SQLException
{
	batchSql.clear();
}

/**
 * Retrieves the Connection object that produced this Statement object.
 * <br>doc inherits from java.sql.Statement.
 * @return the connection that produced this statement
 * @throws SQLException if a database access error occurs or this method is called on a closed statement
 */
public Connection
getConnection()
throws SQLException
{
	checkOpen();
	return connection;
}

// clean up
protected void
finalize()
throws java.sql.SQLException
{
	// Nulling the fields after close drops the references to the connection, results and batch.
	close();
	connection = null;
	results = null;
	batchSql = null;
	warnings = null;
}

public ResultSet
getGeneratedKeys()
throws SQLException
{
	// Falls back to an empty one-column INTEGER result named GENERATED_KEY, so callers never
	// receive null.
	ResultSet ret = getResultSet();
	if (ret == null) {
		ColumnDescriptor cd[] = {new ColumnDescriptor(
			null, 0, "GENERATED_KEY", Types.INTEGER, 0, 11, 0, null
		)};
		ObjectArrayList li = new ObjectArrayList(1);
		ret = new ArrayResultSet(cd, li, 0, null);
		((ArrayResultSet)ret).setStatement(this);
	}
	return ret;
}

public int
executeUpdate(String sql, int autoGeneratedKeys)
throws SQLException
{
	checkOpen();
	// Only RETURN_GENERATED_KEYS passes Boolean.TRUE on; any other value passes null.
	return executeUpdateInternal(
		sql, (autoGeneratedKeys == RETURN_GENERATED_KEYS) ? Boolean.TRUE : null
	);
}

public int
executeUpdate(String sql, int[] columnIndexes)
throws SQLException
{
	checkOpen();
	return executeUpdateInternal(sql, columnIndexes);
}

public int
executeUpdate(String sql, String[] columnNames)
throws SQLException
{
	checkOpen();
	return executeUpdateInternal(sql, columnNames);
}

public boolean
execute(String sql, int autoGeneratedKeys)
throws SQLException
{
	checkOpen();
	return executeInternal(
		-19720829, sql,
		(autoGeneratedKeys == RETURN_GENERATED_KEYS) ? Boolean.TRUE : null
	) instanceof ResultSet;
}

public boolean
execute(String sql, int[] columnIndexes)
throws SQLException
{
	checkOpen();
	return executeInternal(
		-19720829, sql, columnIndexes
	) instanceof ResultSet;
}

public boolean
execute(String sql, String[] columnNames)
throws SQLException
{
	checkOpen();
	return executeInternal(
		-19720829, sql, columnNames
	) instanceof ResultSet;
}

public int
getResultSetHoldability()
throws SQLException
{
	return resultSetHoldability;
}
/**
 * Only recorded: the statements of this driver are not pooled.
 */
private boolean poolable = false;
/**
 * Set by closeOnCompletion and reported by isCloseOnCompletion.
 */
private boolean closeOnCompletion = false;

public void
setPoolable(boolean poolable)
throws SQLException
{
	checkOpen();
	this.poolable = poolable;
}

public boolean
isPoolable()
throws SQLException
{
	checkOpen();
	return poolable;
}

public void
closeOnCompletion()
throws SQLException
{
	checkOpen();
	closeOnCompletion = true;
}

public boolean
isCloseOnCompletion()
throws SQLException
{
	checkOpen();
	return closeOnCompletion;
}

public <T> T
unwrap(Class<T> iface)
throws SQLException
{
	if (iface.isInstance(this))
		return iface.cast(this);
	throw new java.sql.SQLFeatureNotSupportedException("Not a wrapper for " + iface.getName());
}

public boolean
isWrapperFor(Class<?> iface)
{
	return iface.isInstance(this);
}

static final int RETURN_GENERATED_KEYS = 1;
static final int SUCCESS_NO_INFO = -2;
static final int EXECUTE_FAILED = -3;
static final int NO_GENERATED_KEYS = 2;
}
