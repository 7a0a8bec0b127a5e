package com.valsalia.sql;

import com.valsalia.expr.RowBuffer;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;

/**
 * Implemention of Statement.
 * 
 * @see java.sql.Statement
 */
public class BaseStatement implements Statement {

	protected SqlConnection connection = null;

	protected ObjectList results = new ObjectList(10);

	protected ObjectList batchSql = new ObjectList(10);

	/**
	 * The limit on the size of data returned by any ResultSet object generated
	 * by this Statement object. Default is 0 for the driver.
	 */
	protected int maxFieldSize = 0;

	/**
	 * The limit on the number of rows that can be contained by a ResultSet.
	 * Default is 0 for the driver.
	 */
	protected int maxRows = 0;

	/**
	 * This must be a non-negative. The default is 0.
	 */
	private int fetchSize = 0;

	private int fetchDirection = ResultSet.FETCH_FORWARD;

	private int queryTimeout = 0;

	private int resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;

	private int resultSetType = ResultSet.TYPE_FORWARD_ONLY;

	private int holdability = ResultSet.HOLD_CURSORS_OVER_COMMIT;

	private static final transient Object idLock = new Object();

	private static transient int lastId = 0;

	private int statementId;

	Object lastResult[];

	private boolean closed = false;

	private boolean escapeProcessing = false;

	private SQLWarning warnings = null;

	String cursorName;

	/** Position of the current result within results. */
	private int resultIndex = 0;

	static final int RETURN_GENERATED_KEYS = 1;

	static final int SUCCESS_NO_INFO = -2;

	static final int EXECUTE_FAILED = -3;

	static final int NO_GENERATED_KEYS = 2;

	/**
	 * Every statement draws from one counter under idLock. After Integer.MAX_VALUE the next id is
	 * 1, so 0 is never returned, but ids do repeat after the wrap.
	 */
	private static int nextId() {
		// ids wrap around after Integer.MAX_VALUE
		synchronized (idLock) {
			if (lastId == Integer.MAX_VALUE)
				lastId = 0;
			lastId++;
			return lastId;
		}
	}

	public int getStatementId() {
		return this.statementId;
	}

	/**
	 * Searches from newest to oldest. The update counts held in results are skipped.
	 */
	public com.valsalia.sql.common.BaseResultSet findResultById(int id) {
		Object found = null;
		synchronized (this.results) {
			for (int i = results.size() - 1; i >= 0; --i) {
				Object baseResultSet = results.get(i);
				if (baseResultSet instanceof com.valsalia.sql.common.BaseResultSet
						&& ((com.valsalia.sql.common.BaseResultSet) baseResultSet)
								.getId() == id) {
					return (com.valsalia.sql.common.BaseResultSet) baseResultSet;
				}
			}
			return null;
		}
	}

	/**
	 * Creates a new statement.
	 * 
	 * @param connection
	 *            the connection for this statement.
	 * @throws java.sql.SQLException
	 *             If the result set type, concurrency or holdability is
	 *             invalid.
	 */
	protected BaseStatement(SqlConnection connection, int resultSetType,
			int concurrency, int holdability) throws SQLException {
		this.connection = connection;
		// Invalid type, concurrency or holdability throws before an id is taken.
		this.resultSetType= checkResultSetType(resultSetType);
		this.resultSetConcurrency=checkConcurrency(concurrency);
		this.holdability= checkHoldability(holdability);
		this.statementId = nextId();
	}
	
	private int checkResultSetType(int resultSetType)throws SQLException {
		switch (resultSetType) {
		case ResultSet.TYPE_FORWARD_ONLY:
		case ResultSet.TYPE_SCROLL_INSENSITIVE:
		case ResultSet.TYPE_SCROLL_SENSITIVE:
			return resultSetType;
		default:
			throw SQLState.SQLException("Invalid resultSet type: "+resultSetType, 139299);
		}
	}
	private int checkConcurrency(int concurrency)throws SQLException { 
		switch (concurrency) {
		case ResultSet.CONCUR_READ_ONLY:
		case ResultSet.CONCUR_UPDATABLE:
			return concurrency;
		default:
			throw SQLState.SQLException("Invalid resultSet concurrency: "+concurrency, 139299);
		}
	}
	private int checkHoldability(int holdability)throws SQLException {
		switch (holdability) {
		case ResultSet.HOLD_CURSORS_OVER_COMMIT:
		case ResultSet.CLOSE_CURSORS_AT_COMMIT:
			return holdability;
		default:
			throw SQLState.SQLException("Invalid resultSet holdability: "+holdability, 139299);
		}
	}

	/**
	 * Executes a query.
	 * 
	 * @return the result set of the query.
	 */
	public ResultSet executeQuery(String sql) throws SQLException {
		checkNotClosed();
		return (ResultSet) executeInternal(62, sql, null);
	}

	/**
	 * Returns the number of records processed by this Statement.
	 * 
	 * @return the number of records processed by this Statement.
	 */
	public int executeUpdate(String sql) throws SQLException {
		checkNotClosed();
		return executeUpdateInternal(sql, null);
	}

	/**
	 * Executes batch of sql commands.
	 * 
	 * @return An array of results for the batch.
	 */
	public int[] executeBatch() throws SQLException {
		checkNotClosed();
		try {
			// Each statement adds its own count plus any further Numbers found in results from
			// index 1 on. The array can therefore be longer than the batch.
			final IntList batchExecuteRes = new IntList(batchSql
					.size());
			for (int i = 0; i < batchSql.size(); i++) {
				// execute batch queries one by one, collecting results
				try {
					int countRecord = executeUpdateInternal((String) batchSql
							.get(i), null);
					batchExecuteRes.add(countRecord);
					if (results.size() > 1) {
						for (int j = 1; j < results.size(); j++) {
							Object r = results.get(j);
							if (r instanceof Number) {
								batchExecuteRes.add(((Number) r).intValue());
							}
						}
					}
				} catch (SQLException e) {
					// The exception carries the counts gathered before the failure and chains the
					// original. The finally block clears the batch even on failure, so a failed
					// batch must be added again to be retried.
					BatchUpdateException b = new BatchUpdateException(e
							.toString(), e.getSQLState(), e.getErrorCode(),
							batchExecuteRes.toArray());
					b.setNextException(e);
					throw b;
				}

			}

			final int returnedUpdateCounts[] = batchExecuteRes.toArray();
			return returnedUpdateCounts;
		} finally {
			clearBatch();
		}

	}

	void closeIfNotHoldable() throws SQLException {
		// Results are closed at commit only under CLOSE_CURSORS_AT_COMMIT.
		if (this.holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT) {
			this.closeAllResults();
		}
	}

	/**
	 * Executes the SQL command.
	 * 
	 * @return <code>true</code> if ResultSet
	 */
	public boolean execute(String sql) throws SQLException {
		checkNotClosed();
		return executeInternal(-80298029, sql, null) instanceof ResultSet;
	}

	/**
	 * resultIndex is reset in finally, so the position restarts at 0 even when a close throws.
	 */
	private void closeAllResults() throws SQLException {
		synchronized (results) {
			try {
				closeResults(results.size());
			} finally {
				resultIndex = 0;

			}
		}
	}

	private void closeResults(int quantity) throws SQLException {
		SQLException se = null;
		synchronized (results) {
			// Entries are removed from the front until quantity runs out or the list is empty, so
			// passing size() closes everything. Close failures are chained, and the latest one is
			// thrown.
			for (; quantity > 0 && results.size() > 0; quantity--) {
				Object o = results.remove(0);
				if (o instanceof ResultSet) {
					try {
						((ResultSet) o).close();
					} catch (SQLException ex) {
						ex.setNextException(se);
						se = ex;

					}
				}
			}
		}
		if (se != null) {
			throw se;
		}
	}

	private Object executeInternal(int javaSqlStatementType, String sql,
			Object flags) throws SQLException {
		QueryPlan context = createContext(connection.getConnInfo().delayedCloseMillis, sql);
		try {
			return this.executeContext(javaSqlStatementType, context, null,
					flags);
		} finally {
			context.closeResources();
		}

	}

	protected QueryPlan createContext(int queryType, String sql)
			throws SQLException {
		// Unescaping runs only when escape processing is on and the SQL contains a backslash.
		if (escapeProcessing && sql.indexOf("\\") >= 0) {
			sql = com.valsalia.global.Charsets.toStringValue(com.valsalia.global.EscapeUtil.unescape(sql
					.toCharArray()));
		}
		return new QueryPlan(queryType, connection, connection
				.parseStatement(sql), sql);
	}

	protected int executeUpdateInternal(String sql, Object flags)
			throws SQLException {
		// No count at all is reported as 0.
		Object result = executeInternal(63, sql, flags);
		if (result == null)
			return 0;
		return ((Number) result).intValue();
	}

	protected Object[] executeForArray(int queryType, String sql)
			throws SQLException {
		checkNotClosed();

		QueryPlan context = createContext(this.connection.getConnInfo().delayedCloseMillis,
				sql);

		try {
			executeContext(queryType, context, null, null);
			return lastResult;
		} finally {
			context.closeResources();
		}

	}

	/*
	 * Executes a plan after closing the previous results. Every returned
	 * ResultSet and update count is kept in results.
	 * 
	 * @return the first ResultSet for queryType 62, the first update count for
	 * 63, the first result for -80298029; otherwise null
	 */
	protected Object executeContext(int queryType, QueryPlan context,
			RowBuffer curRow, Object flags) throws SQLException {
		// Earlier results are closed first, so ResultSets from a previous execution are no longer
		// usable.
		closeAllResults();

		ObjectList results1 = new ObjectList(context.columns.length);
		connection.executeBatch(results1, this, queryType, context, curRow,
				flags);
		Object returnedResult = null;
		lastResult = results1.toArray();
		if (results1.size() > 0) {
			// lastResult keeps every raw result. Only ResultSets and Numbers enter results, which
			// is what getResultSet and getUpdateCount read.
			for (int i = 0; i < lastResult.length; i++) {
				if (lastResult[i] instanceof ResultSet) {
					synchronized (results) {
						results.add(lastResult[i]);
					}
					if (returnedResult == null && queryType == 62) {
						returnedResult = lastResult[i];
					}
				} else if (lastResult[i] instanceof Number) {
					synchronized (results) {
						results.add(lastResult[i]);
					}
					if (returnedResult == null && queryType == 63) {
						returnedResult = lastResult[i];
					}

				}
			}
			// For -80298029 the first raw result is returned whatever its type; the loop picks
			// nothing for this type.
			if (queryType == -80298029 && lastResult.length > 0) {
				returnedResult = lastResult[0];
			}
		}
		return returnedResult;
	}

	/**
	 * Returns the catalog name of the connection.
	 * 
	 * @throws java.sql.SQLException
	 *             if this statement is closed.
	 */
	protected String getCurrentSql() throws SQLException {
		checkNotClosed();
		return connection.getCatalogName();
	}

	protected void checkNotClosed() throws SQLException {
		if (closed) {
			throw SQLState.SQLException(
					"This statement is already closed.",
					270339);
		} else {
			connection.checkOpen();
		}
	}

	/**
	 * Returns the status of the closed.
	 * 
	 * @return <tt>true</tt> if already closed.
	 */
	public boolean isClosed() {
		return closed;
	}

	/**
	 * Closes this statement and its result sets.
	 */
	public void close() throws SQLException {
		if (!closed) {
			// closed is set first, so repeat calls and finalize do nothing. The statement is
			// unregistered even if closing results throws.
			closed = true;
			try {
				closeAllResults();
			} finally {
				// release it...
				connection.unregisterStatement(this);
			}
		}

	}

	/**
	 * Returns the current results as a ResultSet.
	 * 
	 * @return the current result as a ResultSet.
	 */
	public ResultSet getResultSet() throws SQLException {
		synchronized (results) {
			// An index past the end means no current result: null here, -1 in getUpdateCount.
			if (results.size() > resultIndex) {
				Object result = results.get(resultIndex);
				if (result instanceof ResultSet) {
					return (ResultSet) result;
				}
			}
		}
		return null;
	}

	public int getUpdateCount() throws SQLException {
		synchronized (results) {
			if (results.size() > resultIndex) {
				Object result = results.get(resultIndex);
				if (result instanceof Number) {
					return ((Number) result).intValue();
				}
			}
		}
		return -1;
	}

	public boolean getMoreResults() throws SQLException {
		return getMoreResults(Statement.CLOSE_CURRENT_RESULT);
	}

	public boolean getMoreResults(int current) throws SQLException {
		// CLOSE_ALL_RESULTS closes everything up to and including the current result, then
		// restarts at 0. CLOSE_CURRENT_RESULT removes the current entry, so the next one slides
		// into resultIndex without moving it. Any other value keeps the current result and
		// advances.
		if (current == Statement.CLOSE_ALL_RESULTS) {
			try {
				closeResults(resultIndex + 1);
			} finally {
				resultIndex = 0;
			}
		} else if (current == Statement.CLOSE_CURRENT_RESULT) {
			// closes current
			synchronized (results) {
				if (results.size() > resultIndex) {
					Object hk = results.remove(resultIndex);
					if (hk instanceof ResultSet) {
						((ResultSet) hk).close();
					}
				}
			}
		} else { // KEEP_CURRENT_RESULT
			resultIndex++;
		}
		return getResultSet() != null;

	}

	/**
	 * Returns the current result maximum size.
	 * 
	 * @return The current result maximum size(field size).
	 */
	public int getMaxFieldSize() throws SQLException {
		return maxFieldSize;
	}

	/**
	 * Sets the current result maximum size(field size).
	 */
	public void setMaxFieldSize(int max) throws SQLException {
		if (max < 0) {
			throw SQLState.SQLException(
					"Error: max>=0 in Statement.setMaxFieldSize(int max), but you have used "
							+ max + ".",
					139299);
		}
		this.maxFieldSize = max;
	}

	/**
	 * Returns the current result maximum row number.
	 * 
	 * @return The current result maximum row number.
	 */
	public int getMaxRows() throws SQLException {
		return maxRows;
	}

	/**
	 * Sets current maximum row.
	 * 
	 * @param maxRows
	 *            The maximum row.
	 */
	public void setMaxRows(int maxRows) throws SQLException {
		if (maxRows < 0) {
			throw SQLState.SQLException(
					"Error: max>=0 in Statement.setMaxRows(int max), but you have used "
							+ maxRows + ".",
					139299);
		}
		// maxRows and fetchSize limit each other only when both are positive, and 0 means no
		// limit. With fetchSize 20, maxRows 10 is rejected but 0 or 20 are accepted.
		if (maxRows > 0 && fetchSize > 0 && maxRows < fetchSize) {
			throw SQLState.SQLException(
					"Error: maxRows should be greater than fetchSize, but you have used "
							+ maxRows + ".",
					139299);
		}
		this.maxRows = maxRows;
	}

	/**
	 * Sets the escape processing flag.
	 */
	public void setEscapeProcessing(boolean enable) throws SQLException {
		this.escapeProcessing = enable;
	}

	/**
	 * Returns the current query timeout value.
	 * 
	 * @return The timeout value.
	 */
	public int getQueryTimeout() throws SQLException {
		return queryTimeout;
	}

	/**
	 * Set query timeout.
	 * 
	 * @param seconds
	 *            limit on how long a statement object can be processed.
	 */
	public void setQueryTimeout(int seconds) throws SQLException {
		if (seconds < 0) {
			throw SQLState
					.SQLException(
							"Error: seconds>=0 in Statement.setQueryTimeout(int seconds), but you have used "
									+ seconds + ".",
							139299);
		}
		this.queryTimeout = seconds;
	}

	/**
	 * Closes the results of this statement.
	 */
	public void cancel() throws SQLException {
		closeAllResults();

	}

	/**
	 * Returns warnings of the sql.
	 * 
	 * @return warnings of the sql.
	 */
	public SQLWarning getWarnings() throws SQLException {
		return warnings;
	}

	protected void addWarning(SQLWarning warning) {
		// New warnings are chained after the first, which stays the head.
		if (warnings == null)
			warnings = warning;
		else
			warnings.setNextWarning(warning);
	}

	/**
	 * Removes all warnings.
	 * 
	 * @throws java.sql.SQLException
	 */
	public void clearWarnings() throws SQLException {
		warnings = null;
	}

	/**
	 * For setting Cursor Name.
	 * 
	 * @param name
	 *            the Cursor Name.
	 */
	public void setCursorName(String name) throws SQLException {
		if (name == null) {
			// A null name is stored as an empty string.
			this.cursorName = "";
		} else {
			this.cursorName = name;
		}
	}

	public void setFetchDirection(int direction) throws SQLException {
		switch (direction) {
		case ResultSet.FETCH_FORWARD:
		case ResultSet.FETCH_REVERSE:
		case ResultSet.FETCH_UNKNOWN:
			// All three accepted directions are stored as FETCH_FORWARD, so getFetchDirection
			// always returns forward.
			this.fetchDirection = ResultSet.FETCH_FORWARD;
			break;
		default:
			throw SQLState
					.SQLException(
							"Statement.setFetchDirection(int direction) only accept ResultSet.FETCH_FORWARD, ResultSet.FETCH_REVERSE or ResultSet.FETCH_UNKNOWN",
							217353);
		}
	}

	public int getFetchDirection() throws SQLException {
		return fetchDirection;
	}

	public void setFetchSize(int rows) throws SQLException {
		if (rows < 0) {
			throw SQLState.SQLException(
					"Error: rows>=0 in Statement.setFetchSize(int rows), but you have used "
							+ rows + ".",
					139299);
		}
		// Mirror of the setMaxRows check: with maxRows 10, fetchSize 20 is rejected.
		if (maxRows > 0 && rows > 0 && maxRows < rows) {
			throw SQLState.SQLException(
					"Error: fetchSize should be less than maxRows, but you have used "
							+ rows + ".",
					139299);
		}
		this.fetchSize = rows;
	}

	public int getFetchSize() throws SQLException {
		return fetchSize;
	}

	public int getResultSetConcurrency() throws SQLException {
		return resultSetConcurrency;
	}

	public int getResultSetType() throws SQLException {
		return resultSetType;
	}

	public void addBatch(String sql) throws SQLException {
		// A null SQL string is ignored without error.
		if (sql != null)
			batchSql.add(sql);
	}

	public void clearBatch() throws SQLException {
		batchSql.clear();
	}

	/**
	 * Retrieves the connection that produced this Statement object.
	 * 
	 * @return Connection object that produced this Statement object
	 * @throws java.sql.SQLException
	 */
	public Connection getConnection() throws SQLException {
		checkNotClosed();
		return connection;
	}

	protected void finalize() throws SQLException {
		close();
		connection = null;
		results = null;
		batchSql = null;
		warnings = null;
	}

	public ResultSet getGeneratedKeys() throws SQLException {
		ResultSet resultSet = null;
		// getMoreResults closes and removes the current result. If the next one is a ResultSet it
		// is returned; otherwise an empty one-column INTEGER result named GENERATED_KEY is built.
		if (this.getMoreResults()) {
			resultSet = this.getResultSet();
		}
		if (resultSet == null) {
			com.valsalia.sql.common.ColumnInfo[] colInfo = new com.valsalia.sql.common.ColumnInfo[] { new com.valsalia.sql.common.ColumnInfo(null, 0,
					"GENERATED_KEY", Types.INTEGER, 0, 11, 0, 0,
					null) };
			ObjectList dataVector = new ObjectList(1);
			resultSet = new com.valsalia.sql.common.CachedResultSet(
					colInfo, dataVector, null);
			((com.valsalia.sql.common.CachedResultSet) resultSet)
					.setStatement(this);
		}
		return resultSet;
	}

	public int executeUpdate(String sql, int autoGeneratedKeys)
			throws SQLException {
		checkNotClosed();
		// Boolean.TRUE is passed only for RETURN_GENERATED_KEYS. The column index and name arrays
		// go through as flags unchanged.
		return executeUpdateInternal(sql, autoGeneratedKeys == RETURN_GENERATED_KEYS ? Boolean.TRUE
				: null);
	}

	public int executeUpdate(String sql, int[] columnIndexes)
			throws SQLException {
		checkNotClosed();
		return executeUpdateInternal(sql, columnIndexes);
	}

	public int executeUpdate(String sql, String[] columnNames)
			throws SQLException {
		checkNotClosed();
		return executeUpdateInternal(sql, columnNames);
	}

	public boolean execute(String sql, int autoGeneratedKeys)
			throws SQLException {
		checkNotClosed();
		return executeInternal(-80298029, sql, autoGeneratedKeys == RETURN_GENERATED_KEYS ? Boolean.TRUE
				: null) instanceof ResultSet;
	}

	public boolean execute(String sql, int[] columnIndexes)
			throws SQLException {
		checkNotClosed();
		return executeInternal(-80298029, sql, columnIndexes) instanceof ResultSet;
	}

	public boolean execute(String sql, String[] columnNames)
			throws SQLException {
		checkNotClosed();
		return executeInternal(-80298029, sql, columnNames) instanceof ResultSet;
	}

	public int getResultSetHoldability() throws SQLException {
		return holdability;
	}

	private boolean poolable = false;

	private boolean closeOnCompletion = false;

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
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw SQLState.SQLException("Not a wrapper for " + iface.getName(), 655616);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}

}
