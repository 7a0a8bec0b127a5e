/*
 * Implements a JDBC Statement over an AbstractConnection. The connection compiles the SQL text,
 * runStatementWith runs it, and each update count, result set and generated-key result is queued
 * in the shared results list. The JDBC accessors walk that list with the currentResult index, and
 * running another statement or closing this one closes the queued result sets. Batches collect SQL
 * strings and run them one at a time. Each statement takes a serial number from a process-wide
 * counter, and most public entry points check that neither the statement nor the connection is
 * closed.
 */
package com.valsalia.sql;

import com.valsalia.global.IntList;
import com.valsalia.global.LongList;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ConversionErrors;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.MemoryResultSet;
import com.valsalia.sql.common.ResultSetBase;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.util.Calendar;

public class BaseStatement implements Statement, TableCursor {
	/**
	 * The owning connection, which compiles and executes SQL and supplies the calendar, encoding
	 * and transaction state; finalize sets it to null.
	 */
	protected AbstractConnection connection = null;
	/**
	 * Outputs of the latest execution in order: ResultSets, and Numbers for update counts, plus
	 * any generated-key results. Access is guarded by synchronizing on the list itself.
	 */
	protected ObjectArrayList results = new ObjectArrayList(10);
	/**
	 * SQL strings queued by addBatch; executeBatch and executeLargeBatch clear them afterwards
	 * whether they succeed or fail.
	 */
	protected ObjectArrayList batchSql = new ObjectArrayList(10);

	protected int maxFieldSize = 0;
	/**
	 * Stored as a long so setLargeMaxRows can hold values beyond int range.
	 */
	protected long maxRows = 0;

	private int fetchSize = 0;
	private int fetchDirection = ResultSet.FETCH_FORWARD;
	private int queryTimeout = 0;
	private int resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
	private int resultSetType = ResultSet.TYPE_FORWARD_ONLY;
	private int holdability = ResultSet.CLOSE_CURSORS_AT_COMMIT;

	/**
	 * Guards serialCounter across all statements.
	 */
	private static final transient Object lock = new Object();
	private static transient int serialCounter = 0;

	private int serial;

	private static int nextSerial() {
		synchronized (lock) {
			// Wraps before overflow, so serials run from 1 to Integer.MAX_VALUE and then start
			// again at 1; they are unique only until the counter wraps.
			if (serialCounter == Integer.MAX_VALUE) {
				serialCounter = 0;
			}
			serialCounter++;
			return serialCounter;
		}
	}

	public int getSerial() {
		return serial;
	}

	/**
	 * Scans newest first, so when two entries share an id the later one wins. Entries that are not
	 * ResultSetBase, such as counts, are skipped, and null means no match.
	 */
	public ResultSetBase findResult(int id) {
		synchronized (results) {
			for (int i = results.size() - 1; i >= 0; i--) {
				Object result = results.get(i);
				if (result instanceof ResultSetBase
						&& ((ResultSetBase) result).getId() == id) {
					return (ResultSetBase) result;
				}
			}
			return null;
		}
	}

	protected Calendar getCalendar() {
		if (connection != null) {
			return connection.getCalendar();
		}
		return null;
	}

	protected BaseStatement(AbstractConnection conn, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		this.connection = conn;
		// Each check returns the value unchanged or throws, so an invalid type, concurrency or
		// holdability fails construction before a serial is taken.
		this.resultSetType = checkResultSetType(resultSetType);
		this.resultSetConcurrency = checkResultSetConcurrency(resultSetConcurrency);
		this.holdability = checkHoldability(resultSetHoldability);
		serial = nextSerial();
	}

	private int checkResultSetType(int type) throws SQLException {
		switch (type) {
		case ResultSet.TYPE_FORWARD_ONLY:
		case ResultSet.TYPE_SCROLL_INSENSITIVE:
		case ResultSet.TYPE_SCROLL_SENSITIVE:
			return type;
		default:
			throw ConversionErrors.createException("Invalid resultSet type: " + type,
					139299);
		}
	}

	private int checkResultSetConcurrency(int concurrency) throws SQLException {
		switch (concurrency) {
		case ResultSet.CONCUR_READ_ONLY:
		case ResultSet.CONCUR_UPDATABLE:
			return concurrency;
		default:
			throw ConversionErrors.createException(
					"Invalid resultSet concurrency: " + concurrency,
					139299);
		}
	}

	private int checkHoldability(int hold) throws SQLException {
		switch (hold) {
		case ResultSet.HOLD_CURSORS_OVER_COMMIT:
		case ResultSet.CLOSE_CURSORS_AT_COMMIT:
			return hold;
		default:
			throw ConversionErrors.createException("Invalid resultSet holdability: " + hold,
					139299);
		}
	}

	public ResultSet executeQuery(String sql) throws SQLException {
		checkNotClosed();
		// Code 63 makes runStatementWith return a result set only, so SQL that yields just a count
		// returns null here.
		return (ResultSet) executeSql(63, sql,
				null);
	}

	public int executeUpdate(String sql) throws SQLException {
		checkNotClosed();
		return executeUpdateInternal(sql, null);
	}

	public int[] executeBatch() throws SQLException {
		checkNotClosed();
		try {
			// A negative configured interval falls back to 1000; the value is passed to release
			// for each compiled batch entry.
			int safetyInterval = this.connection.getConfig().safetyInterval;
			if (safetyInterval < 0) {
				safetyInterval = 1000;
			}
			IntList updateCounts = new IntList(
					this.batchSql.size());
			for (int i = 0; i < this.batchSql.size(); i++) {
				try {
					CompiledSql statement = this.connection
							.getCommand(
									(String) this.batchSql.get(i), this.escapeProcessing);
					try {
						// Each entry runs under code 65 with a fresh context that requests no
						// generated keys; a null result counts as 0.
						Object result = runStatementWith(
								65, statement,
								new ExecutionContext());
						updateCounts.add(result == null ? 0 : ((Number) result)
								.intValue());
					} finally {
						statement.release(safetyInterval);
					}
					// Further update counts from a multi-statement entry follow the first one in
					// results and are appended in order, so two batch entries can yield more than
					// two counts.
					if (this.results.size() > 1) {
						for (int j = 1; j < this.results.size(); j++) {
							Object more = this.results.get(j);
							if (more instanceof Number)
								updateCounts.add(((Number) more)
										.intValue());
						}
					}
				} catch (SQLException e) {
					// The exception carries the counts gathered before the failing entry and
					// chains the original error. For example, if the second of two entries fails
					// after the first updated 3 rows, the counts are [3].
					BatchUpdateException bex = new BatchUpdateException(
							e.toString(), e.getSQLState(), e.getErrorCode(),
							updateCounts.toArray());
					bex.setNextException(e);
					throw bex;
				}
			}
			return updateCounts.toArray();
		} finally {
			// The batch is emptied even on failure, so a retry must add the SQL again.
			this.clearBatch();
		}
	}

	void closeNonHoldable() throws SQLException {
		// Only statements created with CLOSE_CURSORS_AT_COMMIT drop their results here; holdable
		// statements keep them.
		if (this.holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT) {
			clearResults();
		}
	}

	public boolean execute(String sql) throws SQLException {
		checkNotClosed();
		// Code -80298029 makes runStatementWith keep both counts and result sets; true means the
		// first result is a ResultSet.
		return executeSql(
				-80298029, sql, null) instanceof ResultSet;
	}

	/**
	 * These hold the same values as the matching java.sql.Statement constants, which
	 * getMoreResults compares its argument against.
	 */
	static final int CLOSE_CURRENT_RESULT = 1;
	static final int KEEP_CURRENT_RESULT = 2;
	static final int CLOSE_ALL_RESULTS = 3;

	private boolean escapeProcessing = false;
	private SQLWarning warnings = null;
	String cursorName;

	/**
	 * Index into results of the entry that getResultSet and getUpdateCount report.
	 */
	private int currentResult = 0;

	protected void clearResults() throws SQLException {
		synchronized (this.results) {
			try {
				closeResults(this.results.size());
			} finally {
				// The index is reset even when closing a result set throws.
				this.currentResult = 0;
			}
		}
	}

	private void closeResults(int n) throws SQLException {
		SQLException stmtEx = null;
		synchronized (this.results) {
			// Removes up to n entries from the front, stopping early if the list empties; only
			// ResultSets need closing.
			for (; ((n > 0) && (this.results.size() > 0)); n--) {
				Object o = this.results.removeAt(0);
				if (o instanceof ResultSet) {
					try {
						((ResultSet) o).close();
					} catch (SQLException ex) {
						// SQLException.setNextException appends to the end of the chain, so the
						// latest failure heads it with earlier ones after it. Closing continues
						// past failures, and the chain is thrown once the loop ends.
						ex.setNextException(stmtEx);
						stmtEx = ex;
					}
				}
			}
		}
		if (stmtEx != null)
			throw stmtEx;
	}

	private Object executeSql(int type, String sql, Object generatedKeys)
			throws SQLException {
		// The compiled command goes back to the connection in finally, along with the poolable
		// flag, even when execution throws.
		CompiledSql statement = connection.getCommand(sql,
				escapeProcessing);
		try {
			return runStatement(type, statement, generatedKeys);
		} finally {
			connection.releaseCommand(
					statement, isPoolable());
		}
	}

	protected int executeUpdateInternal(String sql, Object generatedKeys)
			throws SQLException {
		Object result = executeSql(
				65, sql, generatedKeys);
		// A null result, as when the SQL produced no count, becomes 0.
		if (result == null) {
			return 0;
		} else {
			return ((Number) result).intValue();
		}
	}

	protected Object[] executeAndCollect(int type, String query,
			Object generatedKeys) throws SQLException {
		checkNotClosed();
		CompiledSql statement = this.connection.getCommand(query,
				this.escapeProcessing);
		try {
			runStatement(type, statement, generatedKeys);
			// Returns every queued result, not only the one runStatement picked.
			return this.results.toArray();
		} finally {
			this.connection.releaseCommand(statement, isPoolable());
		}
	}

	protected Object runStatement(int t, CompiledSql p,
			Object generatedKeys) throws SQLException {
		return runStatementWith(t, p, new ExecutionContext(generatedKeys));
	}

	protected Object runStatementWith(int t, CompiledSql p,
			ExecutionContext context) throws SQLException {
		// Previous results are closed first, so results only ever holds this execution's output.
		clearResults();
		Object ret = null;

		if (p.statements.length == 1) { /* Only 1 statement */
			ret = this.connection.execute(this, t, p, context);
			if (ret instanceof Number) {
				synchronized (this.results) {
					this.results.add(ret);
					// The generated-keys result is queued directly after its count, which is where
					// getGeneratedKeys looks for it.
					if (context.generatedKeys != null) {
						this.results.add(context.getGeneratedKeys());
					}
				}
				// The count stays in results but is returned only for codes 65 and -80298029.
				if ((t != 65)
						&& (t != -80298029))
					ret = null;
			} else if (ret instanceof ResultSet) {
				synchronized (this.results) {
					this.results.add(ret);
				}
				// Likewise, a result set is returned only for codes 63 and -80298029.
				if ((t != 63)
						&& (t != -80298029))
					ret = null;
			}
		} else { /* several statements */
			com.valsalia.global.ObjectArrayList transfer = new ObjectArrayList();
			try {
				// executeAll fills transfer with each sub-statement's output in order.
				this.connection.executeAll(transfer, this, t, p,
						context);
			} finally {
				/* Handle return values */
				if (transfer.size() > 0) {
					// This runs in finally, so outputs from sub-statements that completed are
					// queued even when a later one throws; the exception still propagates
					// afterwards.
					Object last = null;
					for (int i = 0; i < transfer.size(); i++) {
						last = transfer.get(i);
						if (last instanceof ResultSet) {
							synchronized (this.results) {
								this.results.add(last);
							}
							// The first ResultSet answers code 63 and the first Number answers
							// code 65; e.g. transfer [rs, 5] returns rs for 63 and 5 for 65.
							if (ret == null
									&& t == 63)
								ret = last;
						} else if (last instanceof Number) {
							synchronized (this.results) {
								this.results.add(last);
								if (context.generatedKeys != null) {
									this.results.add(context.getGeneratedKeys());
								}
							}
							if (ret == null
									&& t == 65)
								ret = last;
						}
					}
					// For the execute code, the first result is returned, so execute reports true
					// only when the current result is a ResultSet.
					if ((ret == null)
							&& (t == -80298029) && (this.results.size() > 0))
						ret = this.results.get(0);
				}
			}
		}

		return ret;
	}

	/** The charset the statement converts its values in (its callers hand it on as such): the connection's. */
	protected String getDatabaseName() throws SQLException {
		checkNotClosed();
		return this.connection.getEncoding();
	}

	protected void checkNotClosed() throws SQLException {
		// Checks this statement's own flag first, then asks the connection to confirm it is open.
		if (closed) {
			throw ConversionErrors.createException(
					"This statement is already closed.",
					270339);
		}
		this.connection.ensureOpen();
	}

	private boolean closed = false;

	public boolean isClosed() throws SQLException {
		return closed;
	}

	public void close() throws SQLException {
		if (!closed) {
			// The flag is set before clearing, so a second call does nothing even if clearing
			// throws; unregistering happens in finally either way.
			this.closed = true;
			try {
				clearResults();
			} finally {
				this.connection.unregisterStatement(this);
			}
		}
	}

	public ResultSet getResultSet() throws SQLException {
		synchronized (this.results) {
			// Gives null when the current entry is a count or the list is exhausted.
			if (this.results.size() > this.currentResult) {
				Object o = this.results.get(this.currentResult);
				if (o instanceof ResultSet) {
					return (ResultSet) o;
				}
			}
		}
		return null;
	}

	public int getUpdateCount() throws SQLException {
		synchronized (this.results) {
			if (this.results.size() > this.currentResult) {
				Object o = this.results.get(this.currentResult);
				if (o instanceof Number) {
					return ((Number) o).intValue();
				}
			}
		}
		// Returns -1 when the current entry is not a count, which is how JDBC signals that no more
		// update counts remain.
		return -1;
	}

	public boolean getMoreResults() throws SQLException {
		return getMoreResults(CLOSE_CURRENT_RESULT);
	}

	public boolean getMoreResults(int current) throws SQLException {
		if (current == CLOSE_ALL_RESULTS) {
			try {
				// Closes entries 0 through currentResult, meaning the current result and any kept
				// before it, then restarts at the front.
				closeResults(this.currentResult + 1);
			} finally {
				this.currentResult = 0;
			}
		} else if (current == CLOSE_CURRENT_RESULT) {
			synchronized (this.results) {
				if (this.results.size() > this.currentResult) {
					// Removing the entry shifts the next result into the same slot, so
					// currentResult stays put; e.g. [5, rs] becomes [rs], and getResultSet then
					// returns rs.
					Object o = this.results.removeAt(this.currentResult);
					if (o instanceof ResultSet) {
						((ResultSet) o).close();
					}
				}
			}
		} else {
			// KEEP_CURRENT_RESULT, or any other value, just advances the index and leaves earlier
			// results open.
			this.currentResult++;
		}
		return getResultSet() != null;
	}

	public int getMaxFieldSize() throws SQLException {
		return maxFieldSize;
	}

	public void setMaxFieldSize(int max) throws SQLException {
		if (max < 0) {
			throw ConversionErrors.createException(
					"Error: max>=0 in Statement.setMaxFieldSize(int max)" +
					", but you have used " + max + ".", 139299);
		} else {
			maxFieldSize = max;
		}
	}

	public int getMaxRows() throws SQLException {
		// A limit set through setLargeMaxRows beyond int range, e.g. 3000000000, reads back as 0
		// here.
		if (maxRows <= Integer.MAX_VALUE)
			return (int) maxRows;
		return 0;
	}

	public void setMaxRows(int max) throws SQLException {
		if (max < 0) {
			throw ConversionErrors.createException(
					"Error: max>=0 in Statement.setMaxRows(int max), but you have used "
							+ max + ".", 139299);
		} else {
			maxRows = max;
		}
	}

	public void setEscapeProcessing(boolean enable) throws SQLException {
		escapeProcessing = enable;
	}

	public int getQueryTimeout() throws SQLException {
		return queryTimeout;
	}

	public void setQueryTimeout(int seconds) throws SQLException {
		if (seconds < 0) {
			throw ConversionErrors.createException(
					"Error: seconds>=0 in Statement.setQueryTimeout(int seconds), but you have used "
							+ seconds + ".", 139299);
		} else {
			queryTimeout = seconds;
		}
	}

	public void cancel() throws SQLException {
		clearResults();
	}

	public SQLWarning getWarnings() throws SQLException {
		return warnings;
	}

	protected void addWarning(SQLWarning w) {
		if (warnings == null) {
			warnings = w;
		} else {
			// setNextWarning appends to the end of the existing chain, so warnings stay in arrival
			// order.
			warnings.setNextWarning(w);
		}
	}

	public void clearWarnings() throws SQLException {
		warnings = null;
	}

	public void setCursorName(String name) throws SQLException {
		// A null name is stored as the empty string.
		if (name == null) {
			cursorName = "";
		} else {
			cursorName = name;
		}
	}

	public void setFetchDirection(int direction) throws SQLException {
		switch (direction) {
		case ResultSet.FETCH_FORWARD:
		case ResultSet.FETCH_REVERSE:
		case ResultSet.FETCH_UNKNOWN:
			// Each accepted direction is stored as FETCH_FORWARD, so getFetchDirection only ever
			// returns that value.
			fetchDirection = ResultSet.FETCH_FORWARD;
			break;
		default:
			throw ConversionErrors.createException(
					"Statement.setFetchDirection(int direction) only accept ResultSet.FETCH_FORWARD, ResultSet.FETCH_REVERSE or ResultSet.FETCH_UNKNOWN",
					217353);
		}
	}

	public int getFetchDirection() throws SQLException {
		return fetchDirection;
	}

	public void setFetchSize(int rows) throws SQLException {
		if (rows < 0) {
			throw ConversionErrors.createException(
					"Error: rows>=0 in Statement.setFetchSize(int rows)" +
					", but you have used " + rows + ".", 139299);
		} else {
			fetchSize = rows;
		}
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
		// Null SQL is skipped without error and is not queued.
		if (sql != null) {
			batchSql.add(sql);
		}
	}

	public void clearBatch() throws SQLException {
		batchSql.clear();
	}

	/** The table a cursor opened for this statement reads (TableCursor). */
	private Object table;

	public Object getTable() {
		return this.table;
	}

	public void setTable(Object table) {
		this.table = table;
	}

	/** The statement reads no table after its cursor gives it back. */
	public void release() {
		this.table = null;
	}

	public String getCatalogName() throws SQLException {
		return this.connection.getCatalog();
	}

	public int getIsolationLevel() {
		// Reads the isolation level directly from the connection's session field.
		return this.connection.session.isolation;
	}

	public Transaction getTransaction() {
		return this.connection.session.getTransaction();
	}

	public Connection getConnection() throws SQLException {
		return connection;
	}

	/**
	 * Release all the resources.
	 */
	protected void finalize() throws SQLException {
		// Marks the statement non-poolable and closes it, then drops its references to the
		// connection, results, batch and warnings.
		poolable = false;
		close();
		connection = null;
		results = null;
		batchSql = null;
		warnings = null;
	}

	/**
	 * These four hold the same values as the matching java.sql.Statement constants.
	 */
	static final int RETURN_GENERATED_KEYS = 1;

	static final int SUCCESS_NO_INFO = -2;

	static final int EXECUTE_FAILED = -3;

	static final int NO_GENERATED_KEYS = 2;

	public ResultSet getGeneratedKeys() throws SQLException {
		ResultSet rs = null;
		// getMoreResults(CLOSE_CURRENT_RESULT) removes the current entry, normally the update
		// count, so the keys result queued after it becomes current; e.g. [1, keys] becomes
		// [keys]. The count is consumed in the process.
		if (this.getMoreResults()) {
			rs = this.getResultSet();
		}
		if (rs == null) {
			// When there is no keys result, an empty in-memory result set is returned instead,
			// with a single INTEGER column named GENERATED_KEY and tied to this statement.
			ColumnInfo[] cols = { new ColumnInfo(null, 0, "GENERATED_KEY",
					Types.INTEGER, 0, 11, 0, 0, null) };
			ObjectArrayList rows = new ObjectArrayList(
					cols.length);
			rs = new MemoryResultSet(
					cols, rows, null);
			((MemoryResultSet) rs).setStatement(this);
		}
		return rs;
	}

	public int executeUpdate(String sql, int autoGeneratedKeys)
			throws SQLException {
		checkNotClosed();
		// Only RETURN_GENERATED_KEYS requests keys, passed on as Boolean.TRUE; any other value
		// passes null.
		return executeUpdateInternal(
				sql,
				autoGeneratedKeys == RETURN_GENERATED_KEYS ? Boolean.TRUE
						: null);
	}

	public int executeUpdate(String sql, int columnIndexes[])
			throws SQLException {
		checkNotClosed();
		// The index array, like the name array in the next overload, is itself passed on as the
		// generated-keys request.
		return executeUpdateInternal(sql, columnIndexes);
	}

	public int executeUpdate(String sql, String columnNames[])
			throws SQLException {
		checkNotClosed();
		return executeUpdateInternal(sql, columnNames);
	}

	public boolean execute(String sql, int autoGeneratedKeys)
			throws SQLException {
		checkNotClosed();
		return executeSql(
				-80298029,
				sql, autoGeneratedKeys == RETURN_GENERATED_KEYS ? Boolean.TRUE
						: null) instanceof ResultSet;
	}

	public boolean execute(String sql, int columnIndexes[])
			throws SQLException {
		checkNotClosed();
		return executeSql(
				-80298029,
				sql, columnIndexes) instanceof ResultSet;
	}

	public boolean execute(String sql, String columnNames[])
			throws SQLException {
		checkNotClosed();
		return executeSql(
				-80298029,
				sql, columnNames) instanceof ResultSet;
	}

	public int getResultSetHoldability() throws SQLException {
		return holdability;
	}

	public Object unwrap(Class iface) throws SQLException {
		try {
			// Class.cast throws ClassCastException when this statement is not an instance of
			// iface, and that is reported as an SQLException.
			return iface.cast(this);
		} catch (ClassCastException ex) {
			throw ConversionErrors.createException("Unable to unwrap to " + iface.toString(),
					217353);
		}
	}

	public boolean isWrapperFor(Class iface) throws SQLException {
		// A null interface gives false rather than an exception.
		return (iface != null && iface.isInstance(this));
	}

	/**
	 * Passed to releaseCommand after each execution; setPoolable requires an open statement.
	 */
	private boolean poolable = false; // not poolable by default

	public void setPoolable(boolean val) throws SQLException {
		checkNotClosed();
		poolable = val;
	}

	public boolean isPoolable() throws SQLException {
		return poolable;
	}

	/**
	 * Does nothing; isCloseOnCompletion always reports false.
	 */
	public void closeOnCompletion() throws SQLException {
	}

	public boolean isCloseOnCompletion() throws SQLException {
		return false;
	}

	public long getLargeUpdateCount() throws SQLException {
		synchronized (this.results) {
			if (this.results.size() > this.currentResult) {
				Object o = this.results.get(this.currentResult);
				if (o instanceof Number) {
					return ((Number) o).longValue();
				}
			}
		}
		return -1;
	}

	public void setLargeMaxRows(long max) throws SQLException {
		if (max < 0) {
			throw ConversionErrors.createException(
					"Error: max>=0 in Statement.setMaxRows(long max), but you have used "
							+ max + ".", 139299);
		} else {
			maxRows = max;
		}
	}

	public long getLargeMaxRows() throws SQLException {
		return maxRows;
	}

	public long[] executeLargeBatch() throws SQLException {
		checkNotClosed();
		try {
			LongList updateCounts = new LongList(
					this.batchSql.size());
			for (int i = 0; i < this.batchSql.size(); i++) {
				try {
					// Unlike executeBatch, each entry goes through executeUpdateLong, so the
					// command is returned through releaseCommand and the counts keep long
					// precision.
					long result = executeUpdateLong(
							(String) this.batchSql.get(i), null);
					updateCounts.add(result);
					if (this.results.size() > 1) {
						for (int j = 1; j < this.results.size(); j++) {
							Object more = this.results.get(j);
							if (more instanceof Number)
								updateCounts.add(((Number) more)
										.longValue());
						}
					}
				} catch (SQLException e) {
					// The failing SQLException becomes the cause, and the counts collected before
					// it are kept.
					throw new BatchUpdateException(e.toString(), e
							.getSQLState(), e.getErrorCode(), updateCounts
							.toArray(), e);
				}
			}
			return updateCounts.toArray();
		} finally {
			this.clearBatch();
		}
	}

	protected long executeUpdateLong(String sql, Object generatedKeys)
			throws SQLException {
		Object result = executeSql(
				65, sql, generatedKeys);
		if (result == null) {
			return 0L;
		} else {
			return ((Number) result).longValue();
		}
	}

	public long executeLargeUpdate(String sql) throws SQLException {
		checkNotClosed();
		return executeUpdateLong(sql, null);
	}

	public long executeLargeUpdate(String sql, int autoGeneratedKeys)
			throws SQLException {
		checkNotClosed();
		return executeUpdateLong(
				sql,
				autoGeneratedKeys == RETURN_GENERATED_KEYS ? Boolean.TRUE
						: null);
	}

	public long executeLargeUpdate(String sql, int[] columnIndexes)
			throws SQLException {
		checkNotClosed();
		return executeUpdateLong(sql, columnIndexes);
	}

	public long executeLargeUpdate(String sql, String[] columnNames)
			throws SQLException {
		checkNotClosed();
		return executeUpdateLong(sql, columnNames);
	}

	public String enquoteLiteral(String val) throws SQLException {
		// Single quotes are doubled, so O'Brien becomes 'O''Brien'; a null value throws
		// NullPointerException.
		return "'" + val.replace("'", "''") + "'";
	}

	public String enquoteIdentifier(String identifier, boolean alwaysQuote)
			throws SQLException {
		int len = identifier.length();
		// An empty name, or one longer than 128 characters, is rejected before any pattern check.
		if (len < 1 || len > 128) {
			throw new SQLException("Invalid name");
		}

		// In java.util.regex, \p{Alpha} and \p{Alnum} match ASCII only by default. A simple name
		// must therefore start with an ASCII letter and continue with ASCII letters, digits or
		// underscores.
		java.util.regex.Pattern SIMPLE_IDENTIFIER_PATTERN = java.util.regex.Pattern
				.compile("[\\p{Alpha}][\\p{Alnum}_]*");

		if (SIMPLE_IDENTIFIER_PATTERN.matcher(identifier).matches()) {
			return
				alwaysQuote ? "\"" + identifier + "\"" : identifier;
		}
		// An already quoted name has its outer quotes stripped before the content check.
		if (identifier.matches("^\".+\"$")) {
			identifier = identifier.substring(1, len - 1);
		}
		// The content may hold no NUL and no double quote; e.g. my col yields "my col", while a"b
		// is rejected.
		if (java.util.regex.Pattern.compile("[^\0\"]+").matcher(identifier)
				.matches()) {
			return "\"" + identifier + "\"";
		}
		throw new SQLException("Invalid name");
	}

	public boolean isSimpleIdentifier(String identifier) throws SQLException {
		int len = identifier.length();
		// Uses the same length bounds as enquoteIdentifier but returns false instead of throwing.
		if (len < 1 || len > 128) {
			return false;
		}

		java.util.regex.Pattern SIMPLE_IDENTIFIER_PATTERN = java.util.regex.Pattern
				.compile("[\\p{Alpha}][\\p{Alnum}_]*");
		return SIMPLE_IDENTIFIER_PATTERN.matcher(identifier).matches();
	}

	public String enquoteNCharLiteral(String val) throws SQLException {
		// Doubles quotes the same way as enquoteLiteral and adds an N prefix, e.g. it's becomes
		// N'it''s'.
		return "N'" + val.replace("'", "''") + "'";
	}

}
