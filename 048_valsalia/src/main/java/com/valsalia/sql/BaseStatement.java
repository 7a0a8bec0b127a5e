/*
 * Runs SQL text for a JDBC client through an AbstractConnection. The text is unescaped if escape
 * processing is on, then wrapped in a SqlStatement and passed to dispatch, which first closes
 * earlier results. Every ResultSet and Number the connection returns is queued in openResults in
 * execution order. getResultSet and getUpdateCount consume the head of that queue, and
 * getMoreResults reports whether anything is left. Batches collect SQL strings and run them one at
 * a time through the update path, and close unregisters the statement from its connection before
 * closing all queued results.
 */
package com.valsalia.sql;

import com.valsalia.expr.RowBuffer;
import com.valsalia.global.SQLState;
import com.valsalia.util.ArrayObjectList;
import com.valsalia.util.ByteCodec;
import com.valsalia.util.IntList;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * JDBC Statement implementation
 */

public class BaseStatement implements java.sql.Statement
{
	/**
	 * Set to null by close; the closed flag is also set then, so checkNotClosed throws on it
	 * before this field is read.
	 */
	protected AbstractConnection connection = null;
	/**
	 * Queue of pending results in execution order, holding the ResultSets and Numbers (update
	 * counts) added by dispatch; index 0 is the next result handed out. dispatch,
	 * closeOpenResults, getResultSet and getUpdateCount synchronize on this list.
	 */
	protected ArrayObjectList openResults = new ArrayObjectList(10);
	/**
	 * SQL strings added by addBatch; executeBatch clears it in a finally block whether or not the
	 * batch succeeds.
	 */
	protected ArrayObjectList pendingBatch = new ArrayObjectList(10);
	/**
	 * maxRows and fetchSize constrain each other: each setter rejects a positive value that would
	 * leave a positive maxRows below a positive fetchSize, and 0 skips that cross-check.
	 */
	protected int maxFieldSize = 0, maxRows = 0;
	private int fetchSize = 0, fetchDirection = ResultSet.FETCH_FORWARD,
			queryTimeout = 0, resultSetConcurrency = ResultSet.CONCUR_READ_ONLY,
			resultSetType = ResultSet.TYPE_FORWARD_ONLY,
			resultSetHoldability = ResultSet.CLOSE_CURSORS_AT_COMMIT;
	private boolean closed = false, escapeProcessing = false;
	private boolean poolable = false, closeOnCompletion = false;
	private SQLWarning warnings = null;
	String cursorName;
	/**
	 * The ResultSet last handed out by getResultSet. It has already been removed from openResults,
	 * so closeCurrentResultSet closes it separately.
	 */
	private ResultSet currentResultSet = null;

	private int pendingUpdateCount = -1;
	/**
	 * The value getGeneratedKeys reports as the only key; it is 0 until setGeneratedKeyColumn is
	 * called.
	 */
	private int generatedKeyColumn;
	/**
	 * Set by the execute and executeUpdate overloads before they run the SQL; nothing here resets
	 * it afterwards.
	 */
	private int autoGenKeys;

	static final int RETURN_GENERATED_KEYS = 1;
	static final int SUCCESS_NO_INFO = -2;
	static final int EXECUTE_FAILED = -3;
	static final int NO_GENERATED_KEYS = 2;

	protected BaseStatement(AbstractConnection connection, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException
	{
		this.connection = connection;
		this.resultSetType = resultSetType;
		this.resultSetConcurrency = resultSetConcurrency;
		this.resultSetHoldability = resultSetHoldability;
	}

	public ResultSet executeQuery(String sql) throws SQLException
	{
		checkNotClosed();
		// Kind 57 makes dispatch return the first ResultSet produced, or null when the SQL
		// produced none.
		return (ResultSet) executeInternal(57, sql);
	}

	public int executeUpdate(String sql) throws SQLException
	{
		checkNotClosed();
		return executeUpdateInternal(sql);
	}

	/**
	 * @see Statement#executeBatch()
	 * @exception BatchUpdateException
	 *                A batch SQL failed; the counts collected so far are
	 *                attached.
	 */
	public int[] executeBatch() throws SQLException
	{
		checkNotClosed();
		try
		{
			IntList updateCounts = new IntList(pendingBatch.size());
			for (int i = 0; i < pendingBatch.size(); i++)
			{
				try
				{
					// Records the first update count of each batch entry, or 0 when the entry
					// produced none.
					updateCounts.setCount(executeUpdateInternal((String) pendingBatch
							.get(i)));
					// Queued results after index 0 that are Numbers are also passed to setCount,
					// so one SQL string that yields several counts reports all of them.
					if (openResults.size() > 1) // > 1 means more result need
												// process
						for (int i1 = 1; i1 < openResults.size(); i1++)
						{
							Object o = openResults.get(i1);
							if (o instanceof Number)
							{
								updateCounts.setCount(((Number) o).intValue());
							}
						}
				} catch (SQLException e)
				{
					// Keeps the message, SQLState, vendor code and the counts gathered so far, and
					// chains the original error as the next exception.
					BatchUpdateException e1 = new BatchUpdateException(e
							.toString(), e.getSQLState(), e.getErrorCode(),
							updateCounts.toArray());
					e1.setNextException(e);
					throw e1;
				}
			}
			return updateCounts.toArray();
		} finally
		{
			clearBatch();
		}
	}

	void resetState() throws SQLException
	{

	}

	public boolean execute(String sql) throws SQLException
	{
		checkNotClosed();
		// Kind -19720829 makes dispatch return the first result of any type, so the answer is true
		// only if that first result is a ResultSet. For example, results [count 3, ResultSet] give
		// false.
		return (executeInternal(-19720829, sql) instanceof ResultSet);
	}

	/**
	 * Closes the handed-out ResultSet, then every queued ResultSet, and removes every entry,
	 * Numbers included. Failures are chained with the newest first and thrown only after every
	 * close has been tried, so one failure does not leave the others open.
	 */
	private void closeOpenResults() throws SQLException
	{
		SQLException error = null;
		try
		{
			closeCurrentResultSet();
		} catch (SQLException e1)
		{
			e1.setNextException(error);
			error = e1;
		}

		synchronized (openResults)
		{
			// Walks backwards so that removeAt(i) never shifts entries that have not been visited
			// yet.
			for (int i = openResults.size() - 1; i >= 0; i--)
			{
				Object o = openResults.get(i);
				if (o instanceof ResultSet)
				{
					try
					{
						((ResultSet) o).close();
					} catch (SQLException e1)
					{
						e1.setNextException(error);
						error = e1;
					}
				}
				openResults.removeAt(i);
			}
		}

		if (error != null)
			throw error;
	}

	private void closeCurrentResultSet() throws SQLException
	{
		if (currentResultSet != null)
		{
			currentResultSet.close();
			currentResultSet = null;
		}
	}

	private Object executeInternal(int exprType, String sql)
			throws SQLException
	{
		// The block size comes from the connection; the SqlStatement is released in the finally
		// block even if dispatch throws.
		SqlStatement sqlStmt = prepareRequest(connection.blockSize, sql);
		try
		{
			return dispatch(exprType, sqlStmt, null);
		} finally
		{
			sqlStmt.release();
		}
	}

	protected SqlStatement prepareRequest(int blockSize, String sql)
			throws SQLException
	{
		if (escapeProcessing)
		{
			// Runs only when setEscapeProcessing(true) was called; the default is false.
			sql = new String(ByteCodec.unescapeChars(sql.toCharArray()));
		}
		return new SqlStatement(connection, blockSize, sql, connection.getCharSet());
	}

	/**
	 * Executes an update statement and returns its first update count, or 0
	 * if there is none.
	 */
	protected int executeUpdateInternal(String sql) throws SQLException
	{
		// Kind 58 makes dispatch return the first Number, or null when there is none, which
		// becomes 0 here.
		Object o = executeInternal(58, sql);
		if (o == null)
			return 0;
		// o must be a Number
		return ((Number) o).intValue();
	}

	/**
	 * Executes the statement and keeps all its results open. Returns the
	 * first ResultSet for kind 57, the first Number for kind 58, the first
	 * result of any type for kind -19720829, otherwise null.
	 */
	protected Object dispatch(int kind, SqlStatement statement, RowBuffer parameters)
			throws SQLException
	{
		// Results from the previous execution are closed and discarded first, including a
		// ResultSet that getResultSet already handed out.
		closeOpenResults();
		Object[] results = connection.collectParameters(this, kind, statement,
				parameters);
		Object firstResult = null;
		if (results != null)
		{
			// Only ResultSet and Number entries are queued. For kind -19720829, however,
			// results[0] is returned whatever it is: results [null, count 2] return null.
			for (int i = 0; i < results.length; i++) {
				if (results[i] instanceof ResultSet)
				{
					synchronized (openResults)
					{
						openResults.add(results[i]);
					}
					if (kind == 57)
					{
						if (firstResult == null)
						{
							firstResult = results[i];
						}
					}
				} else if (results[i] instanceof Number)
				{
					synchronized (openResults)
					{
						openResults.add(results[i]);
					}
					if (kind == 58)
					{
						if (firstResult == null)
						{
							firstResult = results[i];
						}
					}
				}
			}
			if (kind == -19720829 && results.length > 0)
				firstResult = results[0];
		}
		return firstResult;
	}

	protected String getCommandText() throws SQLException
	{
		checkNotClosed();
		return connection.getCharSet();
	}

	/**
	 * Low level function that throws an exception if the statement is already
	 * closed.
	 */
	protected void checkNotClosed() throws SQLException
	{
		// Fails for a closed statement with vendor code 270339; otherwise it defers to the
		// connection's own closed check.
		if (closed)
			throw SQLState.SQLException("This statement is already closed.",
					270339);
		connection.checkNotClosed();
	}

	public void close() throws SQLException
	{
		// The closed flag is set first, so a second close does nothing. The connection is dropped
		// before closeOpenResults, which does not use it.
		if (!closed)
		{
			closed = true;
			connection.unregisterStatement(this);
			connection = null;
			closeOpenResults();
		}
	}

	public ResultSet getResultSet() throws SQLException
	{
		// Closes the previously handed-out ResultSet before the queue advances.
		closeCurrentResultSet();
		synchronized (openResults)
		{
			// The head is taken only if it is a ResultSet or null. If it is a Number it stays
			// queued, and the method returns null because currentResultSet was just cleared.
			if (openResults.size() > 0)
			{
				Object o = openResults.get(0);
				if (o == null || o instanceof ResultSet)
				{
					openResults.removeAt(0);
					currentResultSet = (ResultSet) o;
				}
			}
		}
		return currentResultSet;
	}

	public int getUpdateCount() throws SQLException
	{
		int r = -1;
		synchronized (openResults)
		{
			if (openResults.size() > 0)
			{
				Object o = openResults.get(0);
				// Consumes the head only if it is a Number or null; a ResultSet at the head or an
				// empty queue gives -1.
				if (o == null || o instanceof Number)
				{
					openResults.removeAt(0);
					if (o instanceof Number)
					{
						r = ((Number) o).intValue();
					}
				}
			}
		}
		return r;
	}

	public boolean getMoreResults() throws SQLException
	{
		return getMoreResults(Statement.CLOSE_CURRENT_RESULT);
	}

	public boolean getMoreResults(int current) throws SQLException
	{
		// CLOSE_ALL_RESULTS empties the queue, so the result is false. CLOSE_CURRENT_RESULT closes
		// only the handed-out ResultSet, and any other value closes nothing. The result is true
		// whenever any entry, count or ResultSet, remains queued.
		if (current == Statement.CLOSE_ALL_RESULTS)
		{
			closeOpenResults();
		} else if (current == Statement.CLOSE_CURRENT_RESULT)
		{
			closeCurrentResultSet();
		}
		return (openResults.size() > 0);
	}

	public int getMaxFieldSize() throws SQLException
	{
		return maxFieldSize;
	}

	public void setMaxFieldSize(int max) throws SQLException
	{
		if (max < 0)
		{
			throw SQLState.SQLException(
					"Error: max>=0 in Statement.setMaxFieldSize(int max), but you have used "
							+ max + ".", 139299);
		}
		maxFieldSize = max;
	}

	public int getMaxRows() throws SQLException
	{
		return maxRows;
	}

	public void setMaxRows(int max) throws SQLException
	{
		// For example, with fetchSize 50, setMaxRows(20) throws, while setMaxRows(0) and
		// setMaxRows(80) are accepted.
		if (max < 0)
		{
			throw SQLState
					.SQLException(
							"Error: max>=0 in Statement.setMaxRows(int max), but you have used "
									+ max + ".",
							139299);
		} else if (max > 0 && fetchSize > 0 && max < fetchSize)
		{
			throw SQLState
					.SQLException(
							"Error: maxRows should be greater than fetchSize, but you have used "
									+ max + ".",
							139299);
		} else
		{
			maxRows = max;
		}
	}

	/**
	 * When enabled, JDBC escape syntax in the SQL text is unescaped before
	 * execution.
	 * 
	 * @see Statement#setEscapeProcessing(boolean enable)
	 */
	public void setEscapeProcessing(boolean enable) throws SQLException
	{
		escapeProcessing = enable;
	}

	/**
	 * @see Statement#getQueryTimeout()
	 */
	public int getQueryTimeout() throws SQLException
	{
		return queryTimeout;
	}

	/**
	 * Throws an exception if seconds is less than 0.
	 * 
	 * @see Statement#setQueryTimeout(int seconds)
	 */
	public void setQueryTimeout(int seconds) throws SQLException
	{
		if (seconds < 0)
		{
			throw SQLState
					.SQLException(
							"Error: seconds>=0 in Statement.setQueryTimeout(int seconds), but you have used "
									+ seconds + ".",
							139299);
		} else
		{
			queryTimeout = seconds;
		}
	}

	/**
	 * @see Statement#cancel()
	 */
	public void cancel() throws SQLException
	{
		// Only closes the results; nothing is sent to the connection.
		closeOpenResults();
	}

	/** Returns the first warning or null if there is none. */
	public SQLWarning getWarnings() throws SQLException
	{
		return warnings;
	}

	/** Add a warning to the root warning chain. */
	protected void addWarning(SQLWarning warning)
	{
		// setNextWarning on the root appends to the end of the existing chain, so warnings stay in
		// the order they were added.
		if (warnings == null)
		{
			warnings = warning;
		} else
		{
			warnings.setNextWarning(warning);
		}
	}

	public void clearWarnings() throws SQLException
	{
		warnings = null;
	}

	public void setCursorName(String name) throws SQLException
	{
		if (name == null)
		{
			cursorName = "";
		} else
		{
			cursorName = name;
		}
	}

	public void setFetchDirection(int direction) throws SQLException
	{
		// FETCH_UNKNOWN is stored as FETCH_FORWARD, so getFetchDirection never returns it; any
		// other value throws with vendor code 217353.
		switch (direction)
		{
		case ResultSet.FETCH_FORWARD:
		case ResultSet.FETCH_REVERSE:
			fetchDirection = direction;
			break;
		case ResultSet.FETCH_UNKNOWN:
			fetchDirection = ResultSet.FETCH_FORWARD;
			break;
		default:
			throw SQLState
					.SQLException(
							"Statement.setFetchDirection(int direction) only accept ResultSet.FETCH_FORWARD, ResultSet.FETCH_REVERSE or ResultSet.FETCH_UNKNOWN",
							217353);
		}
	}

	public int getFetchDirection() throws SQLException
	{
		return fetchDirection;
	}

	/** Sets the fetch size for the statement. */
	public void setFetchSize(int rows) throws SQLException
	{
		// For example, with maxRows 20, setFetchSize(50) throws, while setFetchSize(0) and
		// setFetchSize(10) are accepted.
		if (rows < 0)
		{
			throw SQLState.SQLException(
					"Error: rows>=0 in Statement.setFetchSize(int rows), but you have used "
							+ rows + ".", 139299);
		} else if (maxRows > 0 && rows > 0 && maxRows < rows)
		{
			throw SQLState
					.SQLException(
							"Error: fetchSize should be less than maxRows, but you have used "
									+ rows + ".",
							139299);
		} else
		{
			fetchSize = rows;
		}
	}

	public int getFetchSize() throws SQLException
	{
		return fetchSize;
	}

	public int getResultSetConcurrency() throws SQLException
	{
		return resultSetConcurrency;
	}

	public int getResultSetType() throws SQLException
	{
		return resultSetType;
	}

	public void addBatch(String sql) throws SQLException
	{
		// A null SQL string is ignored, so it adds no entry to the batch.
		if (sql != null)
			pendingBatch.add(sql);
	}

	public void clearBatch() throws SQLException
	{
		pendingBatch.clear();
	}

	public Connection getConnection() throws SQLException
	{
		checkNotClosed();
		return connection;
	}

	protected void finalize() throws SQLException
	{
		close();
		this.openResults = null;
		this.pendingBatch = null;
		this.warnings = null;
	}

	protected void setGeneratedKeyColumn(int generatedKeyColumn) {
		this.generatedKeyColumn = generatedKeyColumn;
	}

	protected int getAutoGenKeys() {
		return this.autoGenKeys;
	}

	public ResultSet getGeneratedKeys() throws SQLException
    {
        // Builds the metadata for a single INTEGER column named GENERATED_KEY.
        final ColumnInfo[] CRSMD = new ColumnInfo[] { new ColumnInfo(null, 0,
                    "GENERATED_KEY", java.sql.Types.INTEGER, 0, 11, 0, null) };

        ArrayObjectList data = new ArrayObjectList(1);

        // The one row holds generatedKeyColumn, whatever this statement last executed.
        data.add(new Object[]{ new Integer(this.generatedKeyColumn) });

        return new CachedResultSet(CRSMD, data, false,
            601, null);
    }

	protected void setAutoGenKeys(int autoGenKeys) {
		this.autoGenKeys = autoGenKeys;
	}

	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		setAutoGenKeys(autoGeneratedKeys);
		return executeUpdate(sql);
	}

	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
		// The column indexes are not used; only the generated-keys flag is recorded.
		setAutoGenKeys(Statement.RETURN_GENERATED_KEYS);
		return executeUpdate(sql);
	}

	public int executeUpdate(String sql, String[] columnNames) throws SQLException {
		setAutoGenKeys(Statement.RETURN_GENERATED_KEYS);
		return executeUpdate(sql);
	}

	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
		setAutoGenKeys(autoGeneratedKeys);
		return execute(sql);
	}

	public boolean execute(String sql, int[] columnIndexes) throws SQLException {
		// The column indexes are not used; only the generated-keys flag is recorded.
		setAutoGenKeys(Statement.RETURN_GENERATED_KEYS);
		return execute(sql);
	}

	public boolean execute(String sql, String[] columnNames) throws SQLException {
		setAutoGenKeys(Statement.RETURN_GENERATED_KEYS);
		return execute(sql);
	}

	public int getResultSetHoldability() throws SQLException {
		return resultSetHoldability;
	}

	public boolean isClosed() throws SQLException {
		return closed;
	}

	public void setPoolable(boolean poolable) throws SQLException {
		checkNotClosed();
		this.poolable = poolable;
	}

	public boolean isPoolable() throws SQLException {
		checkNotClosed();
		return poolable;
	}

	public void closeOnCompletion() throws SQLException {
		checkNotClosed();
		closeOnCompletion = true;
	}

	public boolean isCloseOnCompletion() throws SQLException {
		checkNotClosed();
		return closeOnCompletion;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only unwraps to an interface or class this object itself implements; anything else
		// throws.
		if (iface.isInstance(this))
			return iface.cast(this);
		throw new SQLException("Not a wrapper for " + iface.getName());
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}
}
