/*
 * Runs SQL text through the owning HxttConnection and keeps what comes back as a queue in results,
 * from which the JDBC retrieval methods take items in order. executeInternal closes every pending
 * result, optionally unescapes the text, calls connection.executeSql, and queues each ResultSet or
 * Number returned. getResultSet and getUpdateCount remove items from the head of that queue, while
 * getMoreResults only inspects it. executeUpdate and executeBatch skip the queue and read the
 * first Number directly. The statement counts as closed once connection is null, and close also
 * releases the Parameters set that setParameters installs and getParameters hands out for a
 * matching id.
 */
package com.valsalia.sql;

import com.valsalia.util.ByteUtils;
import com.valsalia.util.ObjectList;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

public class HxttStatement implements Statement {
	protected HxttConnection connection = null; // 数据库连接
	/**
	 * Queue of pending ResultSet and Number results, head at index 0; guarded by synchronizing on
	 * the list itself, and set to null by close.
	 */
	protected ObjectList results = ObjectList.createList(10); // 存放执行结果
	/**
	 * SQL strings from addBatch, run in insertion order by executeBatch and emptied whether the
	 * batch succeeds or fails.
	 */
	protected ObjectList batch = ObjectList.createList(10);
	protected int maxFieldSize = 0; // 最大字段长度，0则不限制

	protected int maxRows = 0; // 最大行数，0则不限制
	private int fetchSize = 0;
	private int fetchDirection = ResultSet.FETCH_FORWARD;
	private int queryTimeout = 0;
	private int resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
	private int resultSetType = ResultSet.TYPE_FORWARD_ONLY;
	private int resultSetHoldability = ResultSet.CLOSE_CURSORS_AT_COMMIT;
	/**
	 * Passed to connection.executeSql to say which entry point asked; execute passes SQLID.UNKNOWN
	 * instead.
	 */
	static final int KIND_QUERY = 1;
	static final int KIND_EXECUTE = 2;
	static final int KIND_UPDATE = 3;

	/**
	 * 是否进行转义处理
	 */
	protected boolean escapeProcessing = false;

	/**
	 * @param connection
	 * @throws SQLException
	 */
	public HxttStatement(HxttConnection connection, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		this.connection = connection;
		this.resultSetType = resultSetType;
		this.resultSetConcurrency = resultSetConcurrency;
		this.resultSetHoldability = resultSetHoldability;
	}

	/**
	 * @see java.sql.Statement#addBatch(java.lang.String)
	 */
	public void addBatch(String sql) throws SQLException {
		batch.append(sql);
	}

	/**
	 * 添加警告
	 * 
	 * @param sqlWarning
	 */
	protected void addWarning(final SQLWarning sqlWarning) {
		// Warnings are queued and handed out one per getWarnings call, oldest first.
		synchronized (warnings) {
			warnings.append(sqlWarning);
		}
	}

	public void cancel() throws SQLException {
	}

	public void clearBatch() throws SQLException {
		batch.clear();
	}

	public void clearWarnings() throws SQLException {
	}

	/**
	 * close的时候要关闭resultset
	 * 
	 * @see java.sql.Statement#close()
	 */
	public void close() throws SQLException {
		// Clearing connection is what isClosed and the execute methods test; the Parameters set
		// and queued results are then released and their references dropped.
		connection = null;
		if (parameters != null) {
			parameters.close();
			parameters = null;
		}
		if (results != null) {
			closeResults();
			results = null;
		}
	}

	/**
	 * 关闭当前 ResultSet 及所有 Results
	 * 
	 * @throws SQLException
	 */
	private void closeResults() throws SQLException {
		closeResultSet();
		synchronized (results) {
			// Walks from the end so removeAt never shifts an index still to be visited; every item
			// is removed, but only ResultSets need closing because update counts hold nothing.
			for (int index = results.size() - 1; index >= 0; index--) {
				Object result = results.get(index);
				if (result instanceof ResultSet) {
					((ResultSet) result).close();
				}
				results.removeAt(index);
			}
		}
	}

	/**
	 * 关闭由 getResultSet() 取出的当前 ResultSet
	 * 
	 * @throws SQLException
	 */
	private void closeResultSet() throws SQLException {
		if (resultSet != null) {
			resultSet.close();
			resultSet = null;
		}
	}

	/**
	 * @see java.sql.Statement#execute(java.lang.String)
	 */
	public boolean execute(final String sql) throws SQLException {
		// The first queued result decides, as in HxttPreparedStatement.execute.
		executeInternal(sql, SQLID.UNKNOWN);
		synchronized (results) {
			// False when the first queued item is an update count or nothing was queued; the count
			// is then read through getUpdateCount.
			return results.size() > 0 && results.get(0) instanceof ResultSet;
		}
	}

	/**
	 * @see java.sql.Statement#executeBatch()
	 */
	public int[] executeBatch() throws SQLException {
		// Each entry runs through executeUpdate, so only the first update count of each statement
		// is kept.
		final int[] counts = new int[batch.size()];
		for (int index = 0; index < batch.size(); index++) {
			String sql = (String) batch.get(index);
			try {
				counts[index] = executeUpdate(sql);
			} catch (SQLException ex) {
				// Counts of the statements already run are copied into a shorter array, so a
				// failure at index 2 of 5 reports the counts of entries 0 and 1. The original
				// exception is chained as the next exception, and the batch is cleared so a later
				// call starts empty.
				final int[] updateCounts = new int[index];
				for (int i = 0; i < index; i++) {
					updateCounts[i] = counts[i];
				}
				final SQLException sqlException = new BatchUpdateException(ex.toString(),
						ex.getSQLState(), ex.getErrorCode(), updateCounts);
				sqlException.setNextException(ex);
				batch.clear();
				throw sqlException;
			}
		}
		batch.clear();
		return counts;
	}

	/**
	 * @see java.sql.Statement#executeQuery(java.lang.String)
	 */
	public ResultSet executeQuery(final String sql) throws SQLException {
		// The value returned is the last item from executeSql, and it is queued as well, so the
		// next execution on this statement closes it too.
		return (ResultSet) executeInternal(sql, KIND_QUERY);
	}

	/**
	 * @param sql
	 * @param kind
	 * @throws SQLException
	 */
	private Object executeInternal(String sql, int kind) throws SQLException {
		if (connection == null) {
			throw new SQLException("Illegal access a closed statement", "Statement has been closed",
					270339);
		}
		// Pending results of the previous execution are closed before anything runs, so every
		// ResultSet obtained earlier from this statement is closed at this point.
		closeResults();
		// ByteUtils.unescapeChars rewrites the characters before the text reaches the connection;
		// with escapeProcessing false the SQL is passed unchanged.
		if (escapeProcessing) {
			sql = new String(ByteUtils.unescapeChars(sql.toCharArray()));
		}
		// The last element of the returned array becomes the return value, and every ResultSet and
		// update count in it is queued. The return value is null when the array is null or empty.
		final Object[] returns = connection.executeSql(sql, kind, HxttStatement.this);
		Object returnValue = null;
		if (returns != null) {
			for (int index = 0; index < returns.length; index++) {
				returnValue = returns[index];
				// Items of any other type, null included, can still become the return value but
				// are not queued.
				if (returns[index] instanceof ResultSet || returns[index] instanceof Number) {
					synchronized (results) {
						results.append(returns[index]);
					}
				}
			}
			return returnValue;
		} else {
			return returnValue;
		}
	}

	/**
	 * @param sql
	 * @throws SQLException
	 * @see java.sql.Statement#executeUpdate(java.lang.String)
	 */
	public int executeUpdate(String sql) throws SQLException {
		// Unlike executeInternal, this path neither closes pending results nor queues anything.
		// The first Number in the returned array is the answer, with 0 when there is none; for
		// example, returns of {resultSet, 3, 5} give 3.
		if (connection == null) {
			throw new SQLException("Illegal access a closed statement", "Statement has been closed",
					270339);
		}

		if (escapeProcessing) {
			sql = new String(ByteUtils.unescapeChars(sql.toCharArray()));
		}

		final Object[] returns = connection.executeSql(sql, KIND_UPDATE, HxttStatement.this);
		int updateCount = 0;
		if (returns != null) {
			for (int index = 0; index < returns.length; index++) {
				if (returns[index] instanceof Number) {
					return ((Number) returns[index]).intValue();
				}
			}
			return updateCount;
		} else {
			return updateCount;
		}
	}

	protected void finalize() throws SQLException {
		close();
	}

	/**
	 * @see java.sql.Statement#getConnection()
	 */
	public Connection getConnection() throws SQLException {
		return connection;
	}

	/**
	 * 标识与当前参数集合一致时返回该参数集合，否则返回 null。
	 * 
	 * @return
	 */
	protected Parameters getParameters(final int id) {
		// The id check means a caller holding an id that a later setParameters replaced gets null.
		// The initial id of -1 pairs with a null set.
		if (parameterIndex == id) {
			return parameters;
		} else {
			return null;
		}
	}

	/**
	 * @return the fetchDirection
	 */
	public int getFetchDirection() throws SQLException {
		return fetchDirection;
	}

	/**
	 * @return the fetchSize
	 */
	public int getFetchSize() throws SQLException {
		return fetchSize;
	}

	/**
	 * @see java.sql.Statement#getMaxFieldSize()
	 */
	public int getMaxFieldSize() throws SQLException {
		return maxFieldSize;
	}

	/**
	 * 该方法用来检索当前 ResultSet 对象中可以包含的行的最大数量。设置 0 表示没有限制。
	 * 
	 * @return 最大行数
	 * @see java.sql.Statement#getMaxRows()
	 */
	public int getMaxRows() throws SQLException {
		return maxRows;
	}

	/**
	 * 关闭当前 ResultSet 后检查是否还有结果。
	 * 
	 * @see java.sql.Statement#getMoreResults()
	 */
	public boolean getMoreResults() throws SQLException {
		return getMoreResults(Statement.CLOSE_ALL_RESULTS);
	}

	/**
	 * 按参数关闭当前 ResultSet，返回是否还有结果。
	 * 
	 * @see java.sql.Statement#getMoreResults(int)
	 */
	public boolean getMoreResults(int current) throws SQLException {
		// KEEP_CURRENT_RESULT closes nothing. True when the next queued result is a ResultSet; an
		// update count is read with getUpdateCount.
		if (current == Statement.CLOSE_ALL_RESULTS) {
			// Both closing modes close only the ResultSet last taken by getResultSet; queued
			// ResultSets stay open, and KEEP_CURRENT_RESULT closes nothing.
			closeResultSet();
		} else if (current == Statement.CLOSE_CURRENT_RESULT) {
			closeResultSet();
		}
		return results.size() > 0 && results.get(0) instanceof ResultSet;
	}

	/**
	 * @see java.sql.Statement#getQueryTimeout()
	 */
	public int getQueryTimeout() throws SQLException {
		return queryTimeout;
	}

	/**
	 * 以 ResultSet 对象形式返回当前结果。如果给出的结果不是 ResultSet 对象，则该操作返回 null。
	 * 
	 * @see java.sql.Statement#getResultSet()
	 */
	public ResultSet getResultSet() throws SQLException {
		// The current ResultSet is reset first, so a head item that is an update count leaves it
		// null and stays queued for getUpdateCount; a null head item is removed and yields null.
		resultSet = null;
		synchronized (results) {
			if (results.size() > 0) {
				Object result = results.get(0);
				if (result == null || result instanceof ResultSet) {
					results.removeAt(0);
					resultSet = (ResultSet) result;
				}
			}
		}
		return resultSet;
	}

	/**
	 * @return 结果集合的并发标志
	 * @see java.sql.Statement#getResultSetConcurrency()
	 */
	public int getResultSetConcurrency() throws SQLException {
		return resultSetConcurrency;
	}

	/**
	 * @return ResultSet Type
	 * @see java.sql.Statement#getResultSetType()
	 */
	public int getResultSetType() throws SQLException {
		return resultSetType;
	}

	/**
	 * 以更新计数形式获取结果，若目前没有更多结果，则返回-1
	 * 
	 * @see java.sql.Statement#getUpdateCount()
	 */
	public int getUpdateCount() throws SQLException {
		// -1 also results when the head is a ResultSet, which stays queued for getResultSet.
		synchronized (results) {
			if (results.size() > 0) {
				Object result = results.get(0);
				if (result instanceof Number) {
					results.removeAt(0);
					return ((Number) result).intValue();
				}
			}
			return -1;
		}
	}

	final private ObjectList warnings = ObjectList.createList();

	/**
	 * @return warnings
	 * @see java.sql.Statement#getWarnings()
	 */
	public SQLWarning getWarnings() throws SQLException {
		synchronized (warnings) {
			if (warnings.size() > 0) {
				// Each call removes the warning it returns, so a second call returns the next one
				// rather than the same.
				Object data = warnings.removeAt(0);
				if (data instanceof SQLWarning) {
					return (SQLWarning) data;
				}
			}
			return null;
		}
	}

	/**
	 * 设置当前参数集合，并关闭原有的参数集合
	 */
	protected void setParameters(final Parameters parameters, final int id) {
		// Closing the old set before storing the new one keeps at most one open Parameters per
		// statement; the id is recorded for later getParameters checks.
		if (this.parameters != null) {
			this.parameters.close();
		}
		this.parameterIndex = id;
		this.parameters = parameters;
	}

	public void setCursorName(String name) throws SQLException {
	}

	/**
	 * 设置escape转换开启
	 * 
	 * @see java.sql.Statement#setEscapeProcessing(boolean)
	 */
	public void setEscapeProcessing(boolean enable) throws SQLException {
		escapeProcessing = enable;
	}

	/**
	 * @param fetchDirection
	 *            the fetchDirection to set
	 */
	public void setFetchDirection(int fetchDirection) throws SQLException {
		// FETCH_UNKNOWN is stored as FETCH_FORWARD, so getFetchDirection only ever reports
		// FETCH_FORWARD or FETCH_REVERSE.
		switch (fetchDirection) {
		case ResultSet.FETCH_REVERSE:
		case ResultSet.FETCH_FORWARD:
			this.fetchDirection = fetchDirection;
			break;
		case ResultSet.FETCH_UNKNOWN:
			this.fetchDirection = ResultSet.FETCH_FORWARD;
			break;
		default:
			throw new SQLException("Statement.setFetchDirection(int direction) only accept "
					+ "ResultSet.FETCH_FORWARD, ResultSet.FETCH_REVERSE or "
					+ "ResultSet.FETCH_UNKNOWN", "System errors", 393216);
		}
	}

	/**
	 * @param fetchSize
	 *            the fetchSize to set
	 */
	public void setFetchSize(int fetchSize) throws SQLException {
		// Zero is accepted and is the default; only negative sizes raise SQLException.
		if (fetchSize < 0) {
			throw new SQLException("Error: rows>=0 in Statement.setFetchSize(int rows), but you have used "
					+ fetchSize + ".", "Invalid parameter value", 139299);
		}
		this.fetchSize = fetchSize;
	}

	/**
	 * 设置由此 Statement 对象生成的 ResultSet 对象中列数据的限制。
	 * 
	 * @see java.sql.Statement#setMaxFieldSize(int)
	 */
	public void setMaxFieldSize(int maxFieldSize) throws SQLException {
		if (maxFieldSize < 0) {
			throw new SQLException("Error: max>=0 in Statement.setMaxFieldSize(int max), but you have used "
					+ maxFieldSize + ".", "Invalid parameter value", 139299);
		}
		this.maxFieldSize = maxFieldSize;
	}

	/**
	 * 设置由此 Statement 对象生成的 ResultSet 对象中行数的限制。为了消除限制，指定为零。
	 * 
	 * @param maxRows
	 *            -- 可以包含的最大行数
	 * @see java.sql.Statement#setMaxRows(int)
	 */
	public void setMaxRows(int maxRows) throws SQLException {
		if (maxRows < 0) {
			throw new SQLException("Error: max>=0 in Statement.setMaxRows(int max), but you have used "
					+ maxRows + ".", "Invalid parameter value", 139299);
		}
		this.maxRows = maxRows;
	}

	/**
	 * 设置查询超时，0 表示不限制。
	 * 
	 * @param queryTimeout
	 *            - - 最长执行时间
	 * @see java.sql.Statement#setQueryTimeout(int)
	 */
	public void setQueryTimeout(int queryTimeout) throws SQLException {
		this.queryTimeout = queryTimeout;
	}

	/**
	 * The ResultSet last handed out by getResultSet, already removed from results; closeResultSet
	 * closes it.
	 */
	private ResultSet resultSet = null;

	/**
	 * 当前参数集合的标识
	 */
	private int parameterIndex = -1;
	private Parameters parameters = null; // 当前语句的参数集合

	// ---- JDBC 3 and 4 members ----

	private boolean poolable = false;

	/**
	 * Only recorded here, for isCloseOnCompletion to report.
	 */
	private boolean closeOnCompletion = false;

	/**
	 * No keys are generated, so the requests for them are ignored.
	 */
	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
		return execute(sql);
	}

	public boolean execute(String sql, int[] columnIndexes) throws SQLException {
		return execute(sql);
	}

	public boolean execute(String sql, String[] columnNames) throws SQLException {
		return execute(sql);
	}

	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		return executeUpdate(sql);
	}

	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
		return executeUpdate(sql);
	}

	public int executeUpdate(String sql, String[] columnNames) throws SQLException {
		return executeUpdate(sql);
	}

	/**
	 * No statement generates keys, so this is always an empty result.
	 */
	public ResultSet getGeneratedKeys() throws SQLException {
		// Each call builds a new HxttResultSet with no columns and no rows.
		return new HxttResultSet(new Object[0], ObjectList.createList(0), false, 601, null);
	}

	public int getResultSetHoldability() throws SQLException {
		return resultSetHoldability;
	}

	public boolean isClosed() throws SQLException {
		return connection == null;
	}

	public void setPoolable(boolean poolable) throws SQLException {
		this.poolable = poolable;
	}

	public boolean isPoolable() throws SQLException {
		return poolable;
	}

	public void closeOnCompletion() throws SQLException {
		closeOnCompletion = true;
	}

	public boolean isCloseOnCompletion() throws SQLException {
		return closeOnCompletion;
	}

	/**
	 * Only this object itself can be unwrapped, since it holds no delegate.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw new SQLException(getClass().getName() + " does not wrap " + iface.getName());
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}
}
