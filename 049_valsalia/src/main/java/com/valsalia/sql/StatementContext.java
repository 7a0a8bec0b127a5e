package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * JDBC Statement implementation
 */
public class StatementContext implements java.sql.Statement{
	/**
	 * the JDBC connection
	 */
	protected BaseConnection connection = null;

	/**
	 * the result sets and update counts of the executed SQL statements
	 */
	protected com.valsalia.global.ObjectList results = new com.valsalia.global.ObjectList(10);

	/**
	 * list of batch SQL statements
	 */
	protected com.valsalia.global.ObjectList batch = new com.valsalia.global.ObjectList(10);

	/**
	 * JDBC property
	 */
	protected int maxFieldSize = 0;

	/**
	 * JDBC property
	 */
	protected int maxRows = 0;

	/**
	 * JDBC property
	 */
	private int fetchSize = 0;

	/**
	 * JDBC property
	 */
	private int fetchDirection = java.sql.ResultSet.FETCH_FORWARD;

	/**
	 * JDBC property
	 */
	private int queryTimeout = 0;

	/**
	 * JDBC property
	 */
	private int resultSetConcurrency = java.sql.ResultSet.CONCUR_READ_ONLY;

	/**
	 * JDBC property
	 */
	private int resultSetType = java.sql.ResultSet.TYPE_FORWARD_ONLY;

	/**
	 * JDBC 3.0
	 */
	private int holdability = java.sql.ResultSet.HOLD_CURSORS_OVER_COMMIT;

	/**
	 * Object for synchronizing access to statement ID counter
	 */
	private final static transient Object lock = new Object();

	/**
	 * Statement ID counter
	 */
	private static transient int idCounter = 0;

	/**
	 * statement ID
	 */
	private int id;

	/**
	 * values of last query execution
	 */
	Object[] lastValues;

	/**
	 * is statement closed now?
	 */
	private boolean closed = false;

	/**
	 * The modes of getMoreResults(int).
	 */
	static final int CLOSE_CURRENT_RESULT = 1;
	/**
	 * These values match the java.sql.Statement constants, so the public getMoreResults() can pass
	 * its own constant straight through.
	 */
	static final int KEEP_CURRENT_RESULT = 2;
	static final int CLOSE_ALL_RESULTS = 3;

	/**
	 * is escape character processing to be done?
	 */
	private boolean escapeProcessing = false;

	/**
	 * SQL warnings FIFO list
	 */
	private SQLWarning warnings = null;

	/**
	 * cursor name
	 */
	String cursorName;

	/**
	 * the index to the current result set
	 */
	private int currentResultIndex = 0;

	/**
	 * Only this value turns on key return in executeUpdate and execute; any other value passes
	 * null.
	 */
	static final int RETURN_GENERATED_KEYS = 1;

	/**
	 * JDBC 3.0
	 */
	static final int SUCCESS_NO_INFO = -2;

	/**
	 * Same codes as the java.sql.Statement batch results.
	 */
	static final int EXECUTE_FAILED = -3;

	static final int NO_GENERATED_KEYS = 2;

	/**
	 * increment and return the counter
	 */
	private static int nextId() {
		// The lock is static, like the counter, so IDs are handed out one at a time across all
		// statements.
		synchronized (lock) {
			// After Integer.MAX_VALUE the counter wraps round to 1, so IDs are always positive but
			// can repeat once it has wrapped.
			if (idCounter == Integer.MAX_VALUE)
				idCounter = 0;
			return ++idCounter;
		}
	}

	/**
	 * Statement context ID, for internal use only
	 * 
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * For internal use only
	 * 
	 * @param id
	 * @return the result set with this id, or null
	 */
	public com.valsalia.sql.common.RemoteResultSet findResultById(final int id) {
		Object result = null;
		synchronized (results) {
			// Searches newest first, so the latest result wins if IDs repeat.
			for (int i = results.size() - 1; i >= 0; i--) {
				result = results.get(i);
				if (result instanceof com.valsalia.sql.common.RemoteResultSet && ((com.valsalia.sql.common.RemoteResultSet) result).getId() == id)
					return (com.valsalia.sql.common.RemoteResultSet) result;
			}
		}
		return null;
	}

	/**
	 * The base calendar
	 */
	protected java.util.Calendar getCalendar() {
		// Returns null when the statement has no connection.
		if (connection != null)
			return connection.getFileOptions().calendar;
		return null;
	}

	/**
	 * Protected constructor
	 */
	protected StatementContext(final BaseConnection connection, int resultSetType, int resultSetConcurrency, int holdability)
			throws SQLException {
		this.connection = connection;
		// All three arguments are checked before nextId(), so an invalid argument throws without
		// using up an ID.
		this.resultSetType = checkResultSetType(resultSetType);
		this.resultSetConcurrency = checkConcurrency(resultSetConcurrency);
		this.holdability = checkHoldability(holdability);
		this.id = nextId();
	}

	private int checkResultSetType(final int resultSetType) throws SQLException {
		// Each check returns its argument unchanged when it is one of the JDBC constants, and
		// throws otherwise.
		switch (resultSetType) {
		case java.sql.ResultSet.TYPE_FORWARD_ONLY:
		case java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE:
		case java.sql.ResultSet.TYPE_SCROLL_SENSITIVE:
			return resultSetType;
		}
		throw SQLState.SQLException("Invalid resultSet type: " + resultSetType, 139299);
	}

	private int checkConcurrency(final int resultSetConcurrency) throws SQLException {
		switch (resultSetConcurrency) {
		case java.sql.ResultSet.CONCUR_READ_ONLY:
		case java.sql.ResultSet.CONCUR_UPDATABLE:
			return resultSetConcurrency;
		}
		throw SQLState.SQLException("Invalid resultSet concurrency: " + resultSetConcurrency, 139299);
	}

	private int checkHoldability(final int holdability) throws SQLException {
		switch (holdability) {
		case java.sql.ResultSet.HOLD_CURSORS_OVER_COMMIT:
		case java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT:
			return holdability;
		}
		throw SQLState.SQLException("Invalid resultSet holdability: " + holdability, 139299);
	}

	/**
	 * JDBC general command
	 */
	@Override
	public java.sql.ResultSet executeQuery(final String sql) throws SQLException {
		checkNotClosed();
		// Code 70 makes dispatch return the first ResultSet produced, or null if there was none.
		return (java.sql.ResultSet) executeInternal(70, sql, null);
	}

	/**
	 * JDBC general command
	 */
	@Override
	public int executeUpdate(final String sql) throws SQLException {
		checkNotClosed();
		return executeUpdateInternal(sql, null);
	}

	/**
	 * JDBC general command
	 */
	public int[] executeBatch() throws SQLException {
		checkNotClosed();
		try {
			final com.valsalia.global.BatchResult af = new com.valsalia.global.BatchResult(batch.size());
			for (int i = 0; i < batch.size(); i++) {
				try {
					// Adds the first update count of this SQL string, or 0 if it had none.
					af.add(executeUpdateInternal((String) batch.get(i), null));
					// One SQL string can hold several commands; every Number after the first entry
					// of results is added as a further count.
					if (results.size() > 1) {
						// additional update counts of the same statement
						for (int j = 1; j < results.size(); j++) {
							Object r = results.get(j);
							if (r instanceof Number)
								af.add(((Number) r).intValue());
						}
					}
				} catch (final SQLException e) {
					// The exception carries the counts gathered so far, with the original error
					// chained as the next exception.
					final BatchUpdateException e2 = new BatchUpdateException(e.toString(), e.getSQLState(), e.getErrorCode(), af
							.toArray());
					e2.setNextException(e);
					throw e2;
				}
			}
			return af.toArray();
		} finally {
			// The batch is cleared on success and on failure alike, so failed statements must be
			// added again to retry them.
			clearBatch();
		}
	}

	void closeIfKeepCurrent() throws SQLException {
		// Open results are closed only when the holdability is CLOSE_CURSORS_AT_COMMIT.
		if (holdability == java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT)
			closeOpenResults();
	}

	/**
	 * JDBC general command
	 */
	@Override
	public boolean execute(final String sql) throws SQLException {
		checkNotClosed();
		// True only when the first value returned is a ResultSet.
		return executeInternal(-80298029, sql, null) instanceof java.sql.ResultSet;
	}

	/**
	 * close all ResultSets stored in results
	 */
	private void closeOpenResults() throws SQLException {
		synchronized (results) {
			try {
				closeResults(results.size());
			} finally {
				// The index is reset even when closing a result throws.
				currentResultIndex = 0;
			}
		}
	}

	/**
	 * close ResultSets stored in results list
	 * 
	 * @param number
	 *            number of ResultSets to be closed
	 */
	private void closeResults(int number) throws SQLException {
		SQLException ex = null;
		synchronized (results) {
			// Takes entries from the front and stops early if the list runs out. An entry is
			// removed even when its close fails.
			for (; number > 0 && results.size() > 0; number--) {
				final Object r = results.remove(0);
				if (r instanceof java.sql.ResultSet) {
					try {
						((java.sql.ResultSet) r).close();
					} catch (final SQLException e) {
						// Close failures are chained with the newest first, and looping goes on so
						// every requested entry is still removed.
						e.setNextException(ex);
						ex = e;
					}
				}
			}
		}
		// Thrown only after all entries have been processed.
		if (ex != null)
			throw ex;
	}

	/**
	 * Execute SQL statement(s)
	 * 
	 * @param statement
	 *            kind of operation to be executed
	 * @param sql
	 *            SQL statement
	 * @param returnGK
	 *            whether generated keys to be returned, or their indexes, or their names
	 * @return result chosen for the kind of operation
	 */
	private Object executeInternal(final int statement, final String sql, final Object returnGK) throws SQLException {
		final PreparedQuery query = prepareQuery(connection.txManager.isolationLevel, sql);
		try {
			return dispatch(statement, query, null, returnGK);
		} finally {
			// Handles are released whether dispatch returns or throws.
			query.releaseHandles();
		}
	}

	/**
	 * generate prepared query
	 * 
	 * @param mode
	 *            mode passed to the prepared query
	 * @param sql
	 *            SQL command
	 * @return PreparedQuery
	 */
	protected PreparedQuery prepareQuery(final int mode, String sql) throws SQLException {
		// Unescaping happens only when escape processing is on, which is off by default, and the
		// text contains a backslash.
		if (escapeProcessing && sql.indexOf("\\") >= 0)
			sql = com.valsalia.global.ValueConverter.fromChars(com.valsalia.global.CharUtil.unescape(sql.toCharArray()));
		return new PreparedQuery(mode, connection, connection.parse(sql), sql);
	}

	/**
	 * execute update-type query
	 * 
	 * @param returnGK
	 *            whether generated keys to be returned, or their indexes, or their names
	 * @return update count
	 */
	protected int executeUpdateInternal(final String sql, final Object returnGK) throws SQLException {
		final Object res = executeInternal(71, sql, returnGK);
		// 0 when execution produced no update count.
		if (res == null)
			return 0;
		else
			return ((Number) res).intValue();
	}

	protected Object[] executeWithResults(final int cmd, final String sql) throws SQLException {
		checkNotClosed();
		final PreparedQuery query = prepareQuery(connection.txManager.isolationLevel, sql);
		try {
			dispatch(cmd, query, null, null);
			// lastValues is replaced on every execution; it is empty when execution returned no
			// value.
			return lastValues;
		} finally {
			query.releaseHandles();
		}
	}

	/**
	 * execute query by prep. query and param. values
	 * 
	 * @param statement
	 *            kind of operation to be executed
	 * @param query
	 *            prepared SQL statement
	 * @param params
	 *            parameters
	 * @param returnGK
	 *            whether generated keys to be returned, or their indexes, or their names
	 * @return value for query execution
	 * @throws SQLException
	 */
	protected Object dispatch(final int statement, final PreparedQuery query, final com.valsalia.expression.ParamSet params,
			final Object returnGK) throws SQLException {
		// Closes the previous execution's results and resets currentResultIndex, so results then
		// holds only this execution's entries.
		closeOpenResults();

		final com.valsalia.global.ObjectList results2 = new com.valsalia.global.ObjectList(query.statements.length);
		connection.executeStatements(results2, this, statement, query, params, returnGK);

		// return the Number or ResultSet of the first command
		Object result = null;
		lastValues = results2.toArray();
		if (results2.size() > 0) {
			// Only ResultSets and Numbers go into results, in their original order. Any other
			// value is kept only in lastValues.
			for (int i = 0; i < lastValues.length; i++) {
				if (lastValues[i] instanceof java.sql.ResultSet) {
					synchronized (results) {
						results.add(lastValues[i]);
					}
					if (result == null && statement == 70)
						result = lastValues[i];
				} else if (lastValues[i] instanceof Number) {
					synchronized (results) {
						results.add(lastValues[i]);
					}
					if (result == null && statement == 71)
						result = lastValues[i];
				}
			}
			// For this code the first value is returned whatever its type, so execute() gets false
			// when that value is not a ResultSet.
			if (statement == -80298029 && lastValues.length > 0)
				result = lastValues[0];
		}
		return result;
	}

	/**
	 * current catalog
	 */
	protected String getCatalogName() throws SQLException {
		checkNotClosed();
		return connection.getCatalog();
	}

	/**
	 * checks whether Statement is already closed
	 */
	protected void checkNotClosed() throws SQLException {
		if (closed)
			throw SQLState.SQLException("This statement is already closed.", 270339);
		// A statement on a closed connection counts as closed too.
		connection.checkNotClosed();
	}

	/**
	 * JDBC
	 */
	public boolean isClosed() throws SQLException {
		return closed;
	}

	/**
	 * JDBC
	 */
	public void close() throws SQLException {
		// closed is set first, so a repeated or nested close returns at once. The connection
		// unregisters the statement even if closing results throws.
		if (!closed) {
			closed = true;
			try {
				closeOpenResults();
			} finally {
				connection.unregisterStatement(this);
			}
		}
	}

	/**
	 * JDBC
	 */
	public java.sql.ResultSet getResultSet() throws SQLException {
		synchronized (results) {
			if (results.size() > currentResultIndex) {
				final Object res = results.get(currentResultIndex);
				if (res instanceof java.sql.ResultSet)
					return (java.sql.ResultSet) res;
			}
		}
		return null;
	}

	/**
	 * JDBC
	 */
	public int getUpdateCount() throws SQLException {
		synchronized (results) {
			if (results.size() > currentResultIndex) {
				final Object res = results.get(currentResultIndex);
				if (res instanceof Number)
					return ((Number) res).intValue();
			}
		}
		// -1 when the current entry is a ResultSet or there is no entry.
		return -1;
	}

	/**
	 * JDBC
	 */
	public boolean getMoreResults() throws SQLException {
		return getMoreResults(java.sql.Statement.CLOSE_CURRENT_RESULT);
	}

	/**
	 * JDBC 3.0
	 */
	public boolean getMoreResults(final int current) throws SQLException {
		if (current == CLOSE_ALL_RESULTS) {
			try {
				// Closes the current entry and all those before it; e.g. with index 2 the first
				// three entries are removed.
				closeResults(currentResultIndex + 1); // incl. currentResultIndex
			} finally {
				currentResultIndex = 0;
			}
		} else if (current == java.sql.Statement.CLOSE_CURRENT_RESULT) {
			synchronized (results) {
				if (results.size() > currentResultIndex) {
					// Removing the entry shifts the next one into currentResultIndex, so the index
					// itself stays the same.
					final Object res = results.remove(currentResultIndex);
					if (res instanceof java.sql.ResultSet)
						((java.sql.ResultSet) res).close();
				}
			}
		} else {
			// KEEP_CURRENT_RESULT, and any other value, only advances the index and leaves the
			// current entry open.
			currentResultIndex++;
		}

		// we have another result set when the currentResultIndex
		// is smaller than the number of result sets or update counts
		// and the entry at that index is a result set
		synchronized (results) {
			return (results.size() > currentResultIndex && results.get(currentResultIndex) instanceof java.sql.ResultSet);
		}
	}

	/**
	 * JDBC
	 */
	public int getMaxFieldSize() throws SQLException {
		return maxFieldSize;
	}

	/**
	 * JDBC
	 */
	public void setMaxFieldSize(final int max) throws SQLException {
		if (max < 0)
			throw SQLState.SQLException("Error: max>=0 in Statement.setMaxFieldSize(int max), but you have used " + max + ".",
					139299);
		this.maxFieldSize = max;
	}

	/**
	 * JDBC
	 */
	public int getMaxRows() throws SQLException {
		return maxRows;
	}

	/**
	 * JDBC
	 */
	public void setMaxRows(final int max) throws SQLException {
		if (max < 0)
			throw SQLState.SQLException("Error: max>=0 in Statement.setMaxRows(int max), but you have used " + max + ".",
					139299);
		// Both limits must agree when both are positive; e.g. with fetchSize 100, setMaxRows(50)
		// throws. 0 on either side skips the check.
		if (max > 0 && fetchSize > 0 && max < fetchSize)
			throw SQLState.SQLException("Error: maxRows should be greater than fetchSize, but you have used " + max + ".",
					139299);
		this.maxRows = max;
	}

	/**
	 * JDBC
	 */
	public void setEscapeProcessing(final boolean enable) throws SQLException {
		this.escapeProcessing = enable;
	}

	/**
	 * JDBC
	 */
	public int getQueryTimeout() throws SQLException {
		return queryTimeout;
	}

	/**
	 * JDBC
	 */
	public void setQueryTimeout(final int seconds) throws SQLException {
		if (seconds < 0)
			throw SQLState.SQLException("Error: seconds>=0 in Statement.setQueryTimeout(int seconds), but you have used " + seconds
					+ ".", 139299);
		this.queryTimeout = seconds;
	}

	/**
	 * JDBC
	 */
	public void cancel() throws SQLException {
		// Cancelling only closes the open results.
		closeOpenResults();
	}

	/**
	 * JDBC
	 */
	public SQLWarning getWarnings() throws SQLException {
		return warnings;
	}

	/**
	 * add a warning to warnings list
	 */
	protected void addWarning(final SQLWarning w) {
		// setNextWarning appends to the end of the chain, so warnings stay oldest first.
		if (warnings == null)
			warnings = w;
		else
			warnings.setNextWarning(w);
	}

	/**
	 * JDBC
	 */
	public void clearWarnings() throws SQLException {
		warnings = null;
	}

	/**
	 * JDBC
	 */
	public void setCursorName(final String name) throws SQLException {
		// null is stored as an empty string.
		if (name == null)
			cursorName = "";
		else
			cursorName = name;
	}

	/**
	 * JDBC
	 */
	public void setFetchDirection(final int direction) throws SQLException {
		switch (direction) {
		case java.sql.ResultSet.FETCH_FORWARD:
		case java.sql.ResultSet.FETCH_REVERSE:
		case java.sql.ResultSet.FETCH_UNKNOWN:
			// Every accepted direction is stored as FETCH_FORWARD, so getFetchDirection always
			// reports forward.
			fetchDirection = java.sql.ResultSet.FETCH_FORWARD;
			return;
		default:
			throw SQLState.SQLException("Statement.setFetchDirection(int direction) only "
					+ "accept ResultSet.FETCH_FORWARD, ResultSet.FETCH_REVERSE or "
					+ "ResultSet.FETCH_UNKNOWN", 217353);
		}
	}

	/**
	 * JDBC
	 */
	public int getFetchDirection() throws SQLException {
		return fetchDirection;
	}

	/**
	 * JDBC
	 */
	public void setFetchSize(final int fetchSize) throws SQLException {
		if (fetchSize < 0)
			throw SQLState.SQLException("Error: rows>=0 in Statement.setFetchSize(int rows), but you have used " + fetchSize + ".",
					139299);
		if (maxRows > 0 && fetchSize > 0 && maxRows < fetchSize)
			throw SQLState.SQLException("Error: fetchSize should be less than maxRows, but you have used " + fetchSize + ".",
					139299);
		this.fetchSize = fetchSize;
	}

	/**
	 * JDBC
	 */
	public int getFetchSize() throws SQLException {
		return fetchSize;
	}

	/**
	 * JDBC
	 */
	public int getResultSetConcurrency() throws SQLException {
		return resultSetConcurrency;
	}

	/**
	 * JDBC
	 */
	public int getResultSetType() throws SQLException {
		return resultSetType;
	}

	/**
	 * JDBC
	 */
	public void addBatch(final String sql) throws SQLException {
		// A null SQL string is silently ignored.
		if (sql != null)
			batch.add((Object) sql);
	}

	/**
	 * JDBC
	 */
	public void clearBatch() throws SQLException {
		batch.clear();
	}

	/**
	 * Connection object
	 */
	public Connection getConnection() throws SQLException {
		return connection;
	}

	/**
	 * JVM garbage collection
	 */
	protected void finalize() throws SQLException {
		// Closes the statement before dropping references, so results and registration are
		// released even when close() was never called.
		close();
		connection = null;
		results = null;
		batch = null;
		warnings = null;
	}

	/**
	 * JDBC 3.0 feature
	 */
	public java.sql.ResultSet getGeneratedKeys() throws SQLException {
		java.sql.ResultSet rs = null;
		// Uses CLOSE_CURRENT_RESULT, so the current entry, usually the update count, is removed
		// and the ResultSet after it is taken as the keys.
		if (getMoreResults())
			rs = getResultSet();

		// With no following ResultSet, an empty one-column INTEGER result bound to this statement
		// is returned instead of null.
		if (rs == null) {
			// Empty result set for no results
			final com.valsalia.sql.common.ColumnDef[] resultColumns = { new com.valsalia.sql.common.ColumnDef(null, 0, "GENERATED_KEY",
					java.sql.Types.INTEGER, 0, 11, 0, 0, null), };
			final com.valsalia.global.ObjectList records = new com.valsalia.global.ObjectList(1);
			rs = new com.valsalia.sql.common.MemoryResultSet(resultColumns, records, null);
			// set statement is applied
			((com.valsalia.sql.common.MemoryResultSet) rs).setStatement(this);
		}
		return rs;
	}

	/**
	 * JDBC 3.0 feature
	 */
	public int executeUpdate(final String sql, final int autoGeneratedKeys) throws SQLException {
		checkNotClosed();
		// Only RETURN_GENERATED_KEYS asks for keys; NO_GENERATED_KEYS or any other value passes
		// null.
		return executeUpdateInternal(sql, (autoGeneratedKeys == RETURN_GENERATED_KEYS ? Boolean.TRUE : null));
	}

	/**
	 * JDBC 3.0 feature
	 */
	public int executeUpdate(final String sql, final int[] columnIndexes) throws SQLException {
		checkNotClosed();
		return executeUpdateInternal(sql, columnIndexes);
	}

	/**
	 * JDBC 3.0 feature
	 */
	public int executeUpdate(final String sql, final String[] columnNames) throws SQLException {
		checkNotClosed();
		return executeUpdateInternal(sql, columnNames);
	}

	/**
	 * JDBC 3.0 feature
	 */
	public boolean execute(final String sql, final int autoGeneratedKeys) throws SQLException {
		checkNotClosed();
		return executeInternal(-80298029, sql,
				(autoGeneratedKeys == RETURN_GENERATED_KEYS ? Boolean.TRUE : null)) instanceof java.sql.ResultSet;
	}

	/**
	 * JDBC 3.0 feature
	 */
	public boolean execute(final String sql, final int[] columnIndexes) throws SQLException {
		checkNotClosed();
		return executeInternal(-80298029, sql, columnIndexes) instanceof java.sql.ResultSet;
	}

	/**
	 * JDBC 3.0 feature
	 */
	public boolean execute(final String sql, final String[] columnNames) throws SQLException {
		checkNotClosed();
		return executeInternal(-80298029, sql, columnNames) instanceof java.sql.ResultSet;
	}

	/**
	 * JDBC 3.0
	 */
	public int getResultSetHoldability() throws SQLException {
		return holdability;
	}


	// The JDBC 4.1 Statement methods: the flags are kept for the caller.
	private boolean poolable;
	private boolean closeOnCompletion;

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
		if (iface.isInstance(this))
			return iface.cast(this);
		throw SQLState.SQLException("Not a wrapper for " + iface.getName(), 270339);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}
}
