/*
 * Implements JDBC Statement on top of a RemoteProtocol session. Each execute call clears earlier
 * results, sends the SQL with a command code and an option, and wraps the replies. It keeps the
 * result sets and update counts in the shared results list. getResultSet, getUpdateCount and
 * getMoreResults then walk that list through currentResultIndex, so they reflect the last command
 * run. Batches replay the stored SQL through the same update path. Closing marks the statement
 * closed, untracks it from its connection, closes held result sets and closes the session, and
 * every execute method first passes checkOpen.
 */
package com.valsalia.sql.remote;

import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.sql.ColumnInfo;
import com.dorlafen.sql.SerializableRowSet;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Calendar;

public class RemoteStatement2 implements Statement {
	protected RemoteProtocol session;
	protected RemoteConnection2 connection = null;
	/**
	 * Holds the replies of the last command in arrival order, only ResultSet and Number entries.
	 * Access is guarded by synchronizing on the list itself.
	 */
	protected ObjectList results = new ObjectList(10);
	/**
	 * SQL strings queued by addBatch. The list is emptied after every executeBatch, whether it
	 * succeeded or not.
	 */
	protected ObjectList batchCommands = new ObjectList(10);
	protected int maxFieldSize = 0;
	/**
	 * Kept as a long but set only from an int. getMaxRows reports 0 for anything above the int
	 * range.
	 */
	protected long maxRows = 0;
	private int fetchSize = 0;
	/**
	 * setFetchDirection stores FETCH_FORWARD for every direction it accepts, so this field keeps
	 * its initial value.
	 */
	private int fetchDirection = ResultSet.FETCH_FORWARD;
	private int queryTimeout = 0;
	private int resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
	private int resultSetType = ResultSet.TYPE_FORWARD_ONLY;
	private int resultSetHoldability = ResultSet.CLOSE_CURSORS_AT_COMMIT;
	private boolean closed = false;
	/**
	 * These have the same values as the Statement interface constants of the same names. Callers
	 * passing Statement.CLOSE_CURRENT_RESULT and similar constants therefore match the checks in
	 * getMoreResults.
	 */
	static final int CLOSE_CURRENT_RESULT = 1;
	static final int KEEP_CURRENT_RESULT = 2;
	static final int CLOSE_ALL_RESULTS = 3;
	private boolean escapeProcessing = false;
	String cursorName;
	private ResultSet currentResultSet = null;
	/**
	 * The position in results that getResultSet and getUpdateCount read. It is reset to 0 whenever
	 * all results are cleared.
	 */
	private int currentResultIndex = 0;
	/**
	 * Compared in executeUpdate and execute to decide whether to send the Boolean.TRUE option.
	 */
	static final int RETURN_GENERATED_KEYS = 1;
	static final int SUCCESS_NO_INFO = -2;
	static final int EXECUTE_FAILED = -3;
	static final int NO_GENERATED_KEYS = 2;

	/**
	 * Reports the connection's database name, and throws if the statement or connection is closed.
	 */
	protected String getUrl() throws SQLException {
		this.checkOpen();
		return this.connection.getDatabaseName();
	}

	/**
	 * Returns null once close has dropped the connection reference.
	 */
	protected Calendar getCalendar() {
		if (null != this.connection) {
			return this.connection.getCalendar();
		}
		return null;
	}

	protected RemoteStatement2(RemoteProtocol session, RemoteConnection2 connection,
			int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		this.session = session;
		this.connection = connection;
		this.resultSetType = resultSetType;
		this.resultSetConcurrency = resultSetConcurrency;
		this.resultSetHoldability = resultSetHoldability;
		// The query timeout starts from the session's value rather than from 0.
		this.queryTimeout = session.getTimeout();
	}

	public java.sql.ResultSet executeQuery(String sql) throws SQLException {
		this.checkOpen();
		// command 69 returns the first result set
		Object result = this.executeCommand(69, sql,
				null);
		// Returns null when no reply is a result set.
		return (java.sql.ResultSet) result;
	}

	public int executeUpdate(String sql) throws SQLException {
		this.checkOpen();
		// Plain executeUpdate requests no generated keys and sends null, as batch entries do.
		return executeUpdateInternal(sql, null);
	}

	public int[] executeBatch() throws SQLException {
		this.checkOpen();

		try {
			// The capacity is only a hint, since one command may add more than one count.
			IntList updateCounts = new IntList(this.batchCommands.size());

			for (int i = 0; i < this.batchCommands.size(); ++i) {
				try {
					updateCounts.add(this.executeUpdateInternal(
							(String) this.batchCommands.get(i), null));
					// After the first count, every further Number in results counts too. Example:
					// a command answered with counts 3 and 5 adds 3, then 5, to the array.
					if (this.results.size() > 1) {
						for (int j = 1; j < this.results.size(); ++j) {
							Object result = this.results.get(j);
							if (result instanceof Number) {
								updateCounts.add(((Number) result).intValue());
							}
						}
					}
				} catch (SQLException sqlException) {
					// The counts gathered so far go into the exception, and the original error is
					// chained as its next exception.
					BatchUpdateException batchException = new BatchUpdateException(
							sqlException.toString(), sqlException.getSQLState(),
							sqlException.getErrorCode(), updateCounts.toArray());
					batchException.setNextException(sqlException);
					throw batchException;
				}
			}

			return updateCounts.toArray();
		} finally {
			// Runs on success and failure alike, so a failed batch must be queued again before it
			// can be rerun.
			this.clearBatch();
		}
	}

	public boolean execute(String sql) throws SQLException {
		this.checkOpen();
		// command -80298029 returns the first result of any kind
		Object result = this.executeCommand(
				-80298029, sql, null);
		// True only when the first reply is a result set. No replies gives null, and so false.
		return result instanceof java.sql.ResultSet;
	}

	private void clearResults() throws SQLException {
		synchronized (this.results) {
			try {
				this.closeResults(this.results.size());
			} finally {
				// The index is reset in finally, so a failed close still leaves the cursor at the
				// start.
				this.currentResultIndex = 0;
			}

		}
	}

	private void closeResults(int count) throws SQLException {
		SQLException closeException = null;
		synchronized (this.results) {
			// The count covers entries of either kind. Example: closeResults(2) on [rs1, 7, rs2]
			// removes rs1 and 7 and leaves rs2 at position 0.
			while (count > 0 && this.results.size() > 0) {
				--count;
				Object result = this.results.remove(0);
				if (result instanceof java.sql.ResultSet) {
					try {
						((java.sql.ResultSet) result).close();
					} catch (SQLException sqlException) {
						// Close failures are chained newest first and thrown only after the loop.
						// One failing set therefore does not keep the others from being removed.
						sqlException.setNextException(closeException);
						closeException = sqlException;
					}
				}
			}
		}

		if (null != closeException) {
			throw closeException;
		}
	}
	protected int executeUpdateInternal(String sql, Object option)
			throws SQLException {
		// command 71 returns the first update count
		Object result = this.executeCommand(71,
				sql, option);
		// No update-count reply yields 0.
		return null == result ? 0 : ((Number) result).intValue();
	}
	protected Object wrapResult(Object result) throws SQLException {
		if (result instanceof Object[]) {
			// remote result: protocol bytes, columns, name and status
			Object[] remoteData = (Object[]) result;
			RemoteProtocol resultProtocol = new RemoteProtocol(this.session
					.getConnection());
			// Array layout: [0] token bytes, [1] column array, [2] name, [3] an int array whose
			// first element is the status. The new protocol uses the session's connection but
			// carries this result's own token.
			resultProtocol.setToken((byte[]) remoteData[0]);
			RemoteResultInfo resultInfo = new RemoteResultInfo();
			resultInfo.columns = new ColumnInfo[((Object[]) remoteData[1]).length];
			System.arraycopy(remoteData[1], 0, resultInfo.columns, 0, resultInfo.columns.length);
			resultInfo.name = (String) remoteData[2];
			resultInfo.status = ((int[]) remoteData[3])[0];

			// The fetchSize is read now, so a later setFetchSize does not change result sets
			// already built.
			result = new RemoteResultSet2(resultProtocol, this, resultInfo, this.fetchSize);
		} else if (result instanceof SerializableRowSet) {
			SerializableRowSet rowSet = (SerializableRowSet) result;
			// Row sets are given this statement as their owner.
			rowSet.setStatement(this);
		}

		return result;
	}
	protected Object executeCommand(int commandType, String sql, Object option)
			throws SQLException {
		// Runs before the request, so result sets from the previous command are closed even if
		// this command fails.
		this.clearResults();
		Object[] replies = this.session.updateObject(commandType, sql, option);
		Object result = null;
		if (replies != null) {
			for (int i = 0; i < replies.length; ++i) {
				// Replies are wrapped in place. Only ResultSet and Number entries enter results,
				// while the first reply of any kind can still be returned below.
				replies[i] = this.wrapResult(replies[i]);
				if (replies[i] instanceof java.sql.ResultSet) {
					synchronized (this.results) {
						this.results.add(replies[i]);
					}

					// Example: for replies [5, rs], command 69 picks rs and command 71 picks 5.
					if (commandType == 69 && result == null) {
						result = replies[i];
					}
				} else if (replies[i] instanceof Number) {
					synchronized (this.results) {
						this.results.add(replies[i]);
					}

					if (commandType == 71 && result == null) {
						result = replies[i];
					}
				}
			}

			// The any-kind command returns the first reply whatever its type, overriding the picks
			// above.
			if (commandType == -80298029 && replies.length > 0) {
				result = replies[0];
			}
		}

		return result;
	}

	/**
	 * Same handling as the SQL form, except that the request carries row values through
	 * updateRowValues.
	 */
	protected Object executeCommand(int commandType, Object[] rows) throws SQLException {
		this.clearResults();
		Object[] replies = this.session.updateRowValues(commandType, rows);
		Object result = null;
		if (replies != null) {
			for (int i = 0; i < replies.length; ++i) {
				replies[i] = this.wrapResult(replies[i]);
				if (replies[i] instanceof java.sql.ResultSet) {
					synchronized (this.results) {
						this.results.add(replies[i]);
					}

					if (commandType == 69 && result == null) {
						result = replies[i];
					}
				} else if (replies[i] instanceof Number) {
					synchronized (this.results) {
						this.results.add(replies[i]);
					}

					if (commandType == 71 && result == null) {
						result = replies[i];
					}
				}
			}

			if (commandType == -80298029 && replies.length > 0) {
				result = replies[0];
			}
		}

		return result;
	}
	/**
	 * The flag is checked first because close sets connection to null, so asking the connection
	 * would fail on a closed statement.
	 */
	protected void checkOpen() throws SQLException {
		if (this.closed) {
			throw SqlErrors.createSqlException(
					"This statement is already closed.",
					270339);
		} else {
			this.connection.checkNotClosed();
		}
	}

	public boolean isClosed() throws SQLException {
		return this.closed;
	}

	public void close() throws SQLException {
		if (!this.closed) {
			// Set before the cleanup, so a second close, including the one from finalize, does
			// nothing.
			this.closed = true;
			SQLException sqlException = null;

			try {
				// If untracking throws, the connection reference and results are left as they are.
				// The session below is still closed before the error is rethrown.
				this.connection.untrackStatement(this);
				this.connection = null;
				this.clearResults();
			} catch (SQLException e) {
				e.setNextException(sqlException);
				sqlException = e;
			}

			this.session.close();
			if (null != sqlException) {
				throw sqlException;
			}
		}
	}

	public java.sql.ResultSet getResultSet() throws SQLException {
		synchronized (this.results) {
			// Returns null when the index is past the end or the entry there is an update count.
			if (this.results.size() > this.currentResultIndex) {
				Object result = this.results.get(this.currentResultIndex);
				if (result instanceof java.sql.ResultSet) {
					return (java.sql.ResultSet) result;
				}
			}
			return null;
		}
	}

	public int getUpdateCount() throws SQLException {
		synchronized (this.results) {
			if (this.results.size() > this.currentResultIndex) {
				Object result = this.results.get(this.currentResultIndex);
				if (result instanceof Number) {
					return ((Number) result).intValue();
				}
			}
			// -1 means there is no update count at the current index, which includes the case
			// where a result set sits there.
			return -1;
		}
	}

	public boolean getMoreResults() throws SQLException {
		return this.getMoreResults(CLOSE_CURRENT_RESULT);
	}

	/**
	 * CLOSE_ALL_RESULTS closes the current entry and all before it and resets the index.
	 * CLOSE_CURRENT_RESULT removes the current entry so the next slides into its place. Any other
	 * value keeps it and advances the index. True only when a result set is left at the index.
	 */
	public boolean getMoreResults(int current) throws SQLException {
		if (current == CLOSE_ALL_RESULTS) {
			try {
				// Closes entries from the front, the current one included, so the count is index +
				// 1.
				this.closeResults(this.currentResultIndex + 1);
			} finally {
				this.currentResultIndex = 0;
			}
		} else if (current == CLOSE_CURRENT_RESULT) {
			synchronized (this.results) {
				if (this.results.size() > this.currentResultIndex) {
					// Removal slides the next entry into this index, so the index is not advanced.
					Object result = this.results.remove(this.currentResultIndex);
					if (result instanceof java.sql.ResultSet) {
						((java.sql.ResultSet) result).close();
					}
				}
			}
		} else {
			// For KEEP_CURRENT_RESULT or any other value, the entry stays and the cursor moves on.
			++this.currentResultIndex;
		}

		return this.getResultSet() != null;
	}

	public int getMaxFieldSize() throws SQLException {
		return this.maxFieldSize;
	}

	public void setMaxFieldSize(int max) throws SQLException {
		if (max < 0) {
			throw SqlErrors.createSqlException("Error: max>=0 in " +
					"Statement.setMaxFieldSize(int max), but you have used " +
					max + ".",
					139299);
		} else {
			this.maxFieldSize = max;
		}
	}

	public int getMaxRows() throws SQLException {
		// Values above Integer.MAX_VALUE are reported as 0.
		return this.maxRows <= 2147483647L ? (int) this.maxRows : 0;
	}

	public void setMaxRows(int max) throws SQLException {
		if (max < 0) {
			throw SqlErrors.createSqlException("Error: max>=0 in " +
					"Statement.setMaxRows(int max), but you have used " +
					max + ".", 139299);
		} else {
			this.maxRows = (long) max;
			// The limit is also pushed to the session through setFetchOrientation.
			this.session.setFetchOrientation(max);
		}
	}

	public void setEscapeProcessing(boolean enable) throws SQLException {
		// Only a change of value reaches the session, through setAutoFetch.
		if (this.escapeProcessing != enable) {
			this.escapeProcessing = enable;
			this.session.setAutoFetch(this.escapeProcessing);
		}

	}

	public int getQueryTimeout() throws SQLException {
		return this.queryTimeout;
	}

	public void setQueryTimeout(int seconds) throws SQLException {
		if (seconds < 0) {
			throw SqlErrors.createSqlException("Error: " +
					"seconds>=0 in Statement.setQueryTimeout(int seconds), " +
					"but you have used " + seconds + ".",
					139299);
		} else {
			this.queryTimeout = seconds;
			// The new timeout is sent to the session through setFetchRowCount.
			this.session.setFetchRowCount(this.queryTimeout);
		}
	}

	public void cancel() throws SQLException {
		// Only closes and forgets the local results. Nothing is sent to the session.
		this.clearResults();
	}

	public SQLWarning getWarnings() throws SQLException {
		return this.session.getWarnings();
	}

	public void clearWarnings() throws SQLException {
		this.session.clearWarnings();
	}

	public void setCursorName(String name) throws SQLException {
		if (null == name) {
			// A null name is stored as an empty name.
			this.cursorName = "";
		} else {
			this.cursorName = name;
		}

	}

	public void setFetchDirection(int direction) throws SQLException {
		switch (direction) {
		case 1000:
		case 1001:
		case 1002:
			// All three accepted directions are stored as FETCH_FORWARD. Example: calling
			// setFetchDirection(FETCH_REVERSE), then getFetchDirection, gives 1000.
			this.fetchDirection = 1000;
			return;
		default:
			throw SqlErrors
					.createSqlException(
							"Statement.setFetchDirection(int direction) " +
							"only accept ResultSet.FETCH_FORWARD, " +
							"ResultSet.FETCH_REVERSE or ResultSet.FETCH_UNKNOWN",
							217353);
		}
	}

	public int getFetchDirection() throws SQLException {
		return this.fetchDirection;
	}

	public void setFetchSize(int rows) throws SQLException {
		if (rows < 0) {
			throw SqlErrors.createSqlException("Error: rows>=0 in " +
					"Statement.setFetchSize(int rows), but you have used " +
					rows + ".", 139299);
		} else {
			this.fetchSize = rows;
		}
	}

	public int getFetchSize() throws SQLException {
		return this.fetchSize;
	}

	public int getResultSetConcurrency() throws SQLException {
		return this.resultSetConcurrency;
	}

	public int getResultSetType() throws SQLException {
		return this.resultSetType;
	}

	public void addBatch(String sql) throws SQLException {
		// A null command is ignored without an error.
		if (null != sql) {
			this.batchCommands.add(sql);
		}

	}

	public void clearBatch() throws SQLException {
		this.batchCommands.clear();
	}

	public Connection getConnection() throws SQLException {
		this.checkOpen();
		return this.connection;
	}

	protected void finalize() throws SQLException {
		// Closes first, then drops both lists.
		this.close();
		this.results = null;
		this.batchCommands = null;
	}

	public java.sql.ResultSet getGeneratedKeys() throws SQLException {
		java.sql.ResultSet keys = null;
		// getMoreResults closes and removes the current entry, so this call consumes it. The next
		// entry is returned only if it is a result set.
		if (this.getMoreResults()) {
			keys = this.getResultSet();
		}

		if (null == keys) {
			// empty result with a single GENERATED_KEY column
			ColumnInfo[] columns = new ColumnInfo[]{new ColumnInfo(null, 0,
					"GENERATED_KEY", java.sql.Types.INTEGER, 0, 11, 0, 0, null)};
			ObjectList rows = new ObjectList(1);
			SerializableRowSet rowSet = new SerializableRowSet(columns, rows,
					null);
			keys = rowSet;
			rowSet.setStatement(this);
		}

		return keys;
	}

	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		this.checkOpen();
		// Boolean.TRUE asks for keys only when the argument is RETURN_GENERATED_KEYS. Any other
		// value sends null, as plain executeUpdate does.
		return this.executeUpdateInternal(sql,
				RETURN_GENERATED_KEYS == autoGeneratedKeys ? Boolean.TRUE : null);
	}

	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
		this.checkOpen();
		// The index array itself is the option sent with the command.
		return this.executeUpdateInternal(sql, columnIndexes);
	}

	public int executeUpdate(String sql, String[] columnNames) throws SQLException {
		this.checkOpen();
		return this.executeUpdateInternal(sql, columnNames);
	}

	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
		this.checkOpen();
		Object result = this.executeCommand(-80298029,
				sql, RETURN_GENERATED_KEYS == autoGeneratedKeys ? Boolean.TRUE : null);
		return result instanceof java.sql.ResultSet;
	}

	public boolean execute(String sql, int[] columnIndexes) throws SQLException {
		this.checkOpen();
		Object result = this.executeCommand(-80298029,
				sql, columnIndexes);
		return result instanceof java.sql.ResultSet;
	}

	public boolean execute(String sql, String[] columnNames) throws SQLException {
		this.checkOpen();
		Object result = this.executeCommand(-80298029,
				sql, columnNames);
		return result instanceof java.sql.ResultSet;
	}

	public int getResultSetHoldability() throws SQLException {
		return this.resultSetHoldability;
	}

  private boolean closeOnCompletion;

  private boolean poolable;

  public void closeOnCompletion() throws SQLException {
    closeOnCompletion = true;
  }

  public boolean isCloseOnCompletion() throws SQLException {
    return closeOnCompletion;
  }

  public boolean isPoolable() throws SQLException {
    return poolable;
  }

  public boolean isWrapperFor(Class<?> type) throws SQLException {
    // Only this object's own types count; no inner object is unwrapped.
    return type.isInstance(this);
  }

  public void setPoolable(boolean booleanValue) throws SQLException {
    poolable = booleanValue;
  }

  public <T> T unwrap(Class<T> type) throws SQLException {
    if (type.isInstance(this)) {
      return type.cast(this);
    }
    throw new SQLException("Not a wrapper for " + type.getName());
  }
}
