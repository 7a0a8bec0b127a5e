/*
 * Implements JDBC Statement in two modes chosen by the constructor. With a remote stub, most calls
 * are forwarded and any RemoteException becomes an SQLException. Otherwise SQL runs through the
 * connection's HxttSQL and each result (a ResultSet or an Integer count) is appended to a local
 * queue that getResultSet and getUpdateCount consume from its head. Result sets handed out are
 * moved to a second list, so close() and closeIfCompleted can still reach them. Batched SQL
 * strings are replayed one by one through executeUpdate.
 */
package com.valsalia.sql;

import java.rmi.RemoteException;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;

public class HxttStatement implements Statement {
	/**
	 * Non-null only through the stub constructor; every method that tests it takes the remote
	 * branch, and in that mode connection and sql stay null.
	 */
	private HxttStatementInterface remote = null;

	protected HxttConnection connection = null;

	/**
	 * Fetched from the connection once in the constructor, and released and nulled by a local
	 * close().
	 */
	protected HxttSQL sql = null;

	/**
	 * Pending results in execution order, holding ResultSet objects and Integer counts; additions
	 * and getUpdateCount lock the list itself.
	 */
	protected ArrayList results = new ArrayList();

	/**
	 * SQL strings queued by addBatch in local mode only; remote batches live on the server.
	 */
	protected ArrayList batch = new ArrayList();

	/**
	 * Result sets already returned by getResultSet, kept so that close() and closeIfCompleted
	 * still see them after they leave results.
	 */
	private ArrayList retrieved = new ArrayList();

	protected int maxFieldSize = 0;

	protected int maxRows = 0;

	private int fetchSize = 0;

	private int fetchDirection = ResultSet.FETCH_FORWARD;

	private int queryTimeout = 0;

	/**
	 * -1 means no count is available; getUpdateCount returns it and then resets it to -1.
	 */
	private int updateCount = -1;

	private int resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;

	private int resultSetType = ResultSet.TYPE_FORWARD_ONLY;

	private boolean closed = false;

	/**
	 * Only stored and returned; nothing else in this class reads it.
	 */
	private boolean poolable = false;

	private boolean closeOnCompletion = false;

	public HxttStatement(HxttConnection connection) throws SQLException {
		this(connection, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	}

	/**
	 * Type and concurrency are stored without checking and are only returned by the getters.
	 */
	public HxttStatement(HxttConnection connection, int resultSetType, int resultSetConcurrency)
			throws SQLException {
		this.connection = connection;
		this.resultSetType = resultSetType;
		this.resultSetConcurrency = resultSetConcurrency;
		this.sql = connection.getHxttSQL();
	}

	/**
	 * Remote mode: connection and sql stay null, so only the remote branches may run.
	 */
	public HxttStatement(HxttStatementInterface stmt) {
		remote = stmt;
	}

	public void addBatch(String sql) throws SQLException {
		if (remote != null) {
			try {
				remote.addBatch(sql);
			} catch (RemoteException e) {
				// Every RemoteException in this class becomes the same SQLException state and code
				// 655616, with e.toString() as the message.
				throw new SQLException(e.toString(), "Remote database access", 655616);
			}
		} else {
			this.batch.add(sql);
		}
	}

	/**
	 * In local mode there is nothing to cancel, so the call does nothing.
	 */
	public void cancel() throws SQLException {
		if (remote != null) {
			try {
				remote.cancel();
			} catch (RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access", 655616);
			}
		}
	}

	public void clearBatch() throws SQLException {
		if (remote != null) {
			try {
				remote.clearBatch();
			} catch (RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access", 655616);
			}
		} else {
			batch.clear();
		}
	}

	/**
	 * Locally no warnings are recorded (getWarnings returns null), so there is nothing to clear.
	 */
	public void clearWarnings() throws SQLException {
		if (remote != null) {
			try {
				remote.clearWarnings();
			} catch (RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access", 655616);
			}
		}
	}

	/**
	 * Local close closes every queued or retrieved result set and releases sql once. Nulling sql means later
	 * local executes fail.
	 */
	public void close() throws SQLException {
		if (remote != null) {
			try {
				remote.close();
				// Set only after the server close succeeds, so a failed remote close leaves
				// isClosed() false.
				closed = true;
			} catch (RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access", 655616);
			}
		} else {
			// Set before the result sets close, so a closeIfCompleted triggered by one of them
			// returns at once instead of entering close() again.
			closed = true;
			// The results list may also hold Integer counts, which are skipped; neither list is
			// emptied here.
			for (int i = 0; i < results.size(); i++) {
				Object r = results.get(i);
				if (r instanceof ResultSet) {
					((ResultSet) r).close();
				}
			}
			for (int i = 0; i < retrieved.size(); i++) {
				((ResultSet) retrieved.get(i)).close();
			}
			// The null check keeps a second close() from releasing the parameters again.
			if (sql != null) {
				sql.releaseParameters();
				sql = null;
			}
		}
	}

	public boolean execute(String sqlstring) throws SQLException {
		if (remote != null) {
			try {
				return remote.execute(sqlstring);
			} catch (RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access", 655616);
			}
		} else {
			// The second argument differs by caller: 0 here, 1 in executeQuery and 3 in
			// executeUpdate.
			Object[] r = sql.executeStatements(sqlstring, 0, this);
			// Every returned object is queued in order, and the answer is true only if the first
			// one is a ResultSet; for example r = [rs, 5] queues both and returns true, and a null
			// r returns false.
			if (r != null) {
				for (int i = 0; i < r.length; i++) {
					synchronized (results) {
						results.add(r[i]);
					}
				}
				if (r[0] instanceof ResultSet) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}

	public int[] executeBatch() throws SQLException {
		if (remote != null) {
			try {
				return remote.executeBatch();
			} catch (RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access", 655616);
			}
		} else {
			// Statements run in queue order through executeUpdate; the batch is not cleared, so a
			// second call runs the same statements again unless clearBatch is called.
			int[] rs = new int[batch.size()];
			for (int i = 0; i < batch.size(); i++) {
				String sch = (String) batch.get(i);
				try {
					rs[i] = executeUpdate(sch);
				} catch (SQLException ee) {
					// Example: if the statement at index 2 fails, urs holds the two counts from
					// indexes 0 and 1, and the original exception is chained through
					// setNextException.
					int[] urs = new int[i];
					for (int ii = 0; ii < urs.length; ii++) {
						urs[ii] = rs[ii];
					}
					SQLException es = new BatchUpdateException(ee.toString(), ee.getSQLState(), ee
							.getErrorCode(), urs);
					es.setNextException(ee);
					throw es;
				}
			}
			return rs;
		}
	}

	public synchronized ResultSet executeQuery(String sqlstring) throws SQLException {
		if (remote != null) {
			try {
				return new HxttResultSet(remote.executeQuery(sqlstring));
			} catch (RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access", 655616);
			}
		} else {
			ResultSet rst = null;
			// Only ResultSet entries are queued and counts are dropped; the first ResultSet is
			// returned and also stays queued, so a later getResultSet returns it again. For
			// example, r = [5, rsA, rsB] returns rsA and queues rsA and rsB.
			Object[] r = sql.executeStatements(sqlstring, 1, this);
			if (r != null) {
				for (int i = 0; i < r.length; i++) {
					if (r[i] instanceof ResultSet) {
						if (rst == null) {
							rst = (ResultSet) r[i];
						}
						synchronized (results) {
							results.add(r[i]);
						}
					}
				}
			}
			// Thrown when no ResultSet came back, including a null r, with state "No data" and
			// code 8192.
			if (rst == null) {
				throw new SQLException("Can't get a ResultSet after executed the query '"
						+ sqlstring + "'.", "No data", 8192);
			}
			return rst;
		}
	}

	public int executeUpdate(String sqlstring) throws SQLException {
		if (remote != null) {
			try {
				return remote.executeUpdate(sqlstring);
			} catch (RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access", 655616);
			}
		} else {
			// Returns the first Integer in r and queues nothing, so getUpdateCount does not see
			// this count; for example, r = [rs, 3, 7] gives 3, and a null r or one with no count
			// gives 0.
			Object[] r = sql.executeStatements(sqlstring, 3, this);
			int i = 0;
			if (r != null) {
				for (int k = 0; k < r.length; k++) {
					if (r[k] instanceof Integer) {
						return ((Integer) r[k]).intValue();
					}
				}
			}
			return i;
		}
	}

	public Connection getConnection() throws SQLException {
		if (remote != null) {
			try {
				return remote.getConnection();
			} catch (RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access", 655616);
			}
		} else {
			return connection;
		}
	}

	public int getFetchDirection() throws SQLException {
		if (remote != null) {
			try {
				return remote.getFetchDirection();
			} catch (RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access", 655616);
			}
		} else {
			return fetchDirection;
		}
	}

	public int getFetchSize() throws SQLException {
		if (remote != null) {
			try {
				return remote.getFetchSize();
			} catch (RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access", 655616);
			}
		} else {
			return fetchSize;
		}
	}

	public int getMaxFieldSize() throws SQLException {
		if (remote != null) {
			try {
				return remote.getMaxFieldSize();
			} catch (RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access", 655616);
			}
		} else {
			return maxFieldSize;
		}
	}

	public int getMaxRows() throws SQLException {
		if (remote != null) {
			try {
				return remote.getMaxRows();
			} catch (RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access", 655616);
			}
		} else {
			return maxRows;
		}
	}

	public boolean getMoreResults() throws SQLException {
		if (remote != null) {
			try {
				return remote.getMoreResults();
			} catch (RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access", 655616);
			}
		} else {
			// Locally this returns true whenever anything is queued, whether its head is a
			// ResultSet or a count, and it moves or closes nothing.
			return results.size() > 0;
		}
	}

	public int getQueryTimeout() throws SQLException {
		if (remote != null) {
			try {
				return remote.getQueryTimeout();
			} catch (RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access", 655616);
			}
		} else {
			return queryTimeout;
		}
	}

	public ResultSet getResultSet() throws SQLException {
		if (remote != null) {
			try {
				// Null when the server has no current result, as the local branch answers.
				HxttResultSetInterface rs = remote.getResultSet();
				return rs == null ? null : new HxttResultSet(rs);
			} catch (RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access", 655616);
			}
		} else {
			// The head is removed whatever its type; a count at the head is dropped and null is
			// returned. For example, with a queue of [5, rs] the first call returns null and the
			// second returns rs.
			if (results.size() > 0) {
				Object r = results.get(0);
				results.remove(0);
				if (r instanceof ResultSet) {
					ResultSet rs = (ResultSet) r;
					retrieved.add(rs);
					return rs;
				}
			}
		}
		return null;
	}

	public int getResultSetConcurrency() throws SQLException {
		if (remote != null) {
			try {
				return remote.getResultSetConcurrency();
			} catch (RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access", 655616);
			}
		} else {
			return resultSetConcurrency;
		}
	}

	public int getResultSetType() throws SQLException {
		if (remote != null) {
			try {
				return remote.getResultSetType();
			} catch (RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access", 655616);
			}
		} else {
			return resultSetType;
		}
	}

	public int getUpdateCount() throws SQLException {
		if (remote != null) {
			try {
				return remote.getUpdateCount();
			} catch (RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access", 655616);
			}
		} else {
			// Takes a count queued at the head, then resets to -1 so each count is reported once.
			synchronized (results) {
				// Only a count at the head is taken; a ResultSet there stays and the call returns
				// -1. For example, with a queue of [7] the first call gives 7 and the second gives
				// -1.
				if (results.size() > 0 && results.get(0) instanceof Integer) {
					updateCount = ((Integer) results.remove(0)).intValue();
				}
			}
			int r = updateCount;
			updateCount = -1;
			return r;
		}
	}

	public SQLWarning getWarnings() throws SQLException {
		if (remote != null) {
			try {
				return remote.getWarnings();
			} catch (RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access", 655616);
			}
		} else {
			// Locally no warnings are ever recorded.
			return null;
		}
	}

	/**
	 * In local mode cursor names are ignored.
	 */
	public void setCursorName(String name) throws SQLException {
		if (remote != null) {
			try {
				remote.setCursorName(name);
			} catch (RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access", 655616);
			}
		}
	}

	public void setEscapeProcessing(boolean enable) throws SQLException {
		if (remote != null) {
			try {
				remote.setEscapeProcessing(enable);
			} catch (RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access", 655616);
			}
		} else {
			// Enabling is accepted and changes nothing; disabling is refused with state "System
			// errors" and code 393216.
			if (!enable) {
				throw new SQLException("Escape processing can't be disabled.",
						"System errors", 393216);
			}
		}
	}

	public void setFetchDirection(int direction) throws SQLException {
		if (remote != null) {
			try {
				remote.setFetchDirection(direction);
			} catch (RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access", 655616);
			}
		} else {
			// Only the three fetch constants are accepted; any other value is refused with state
			// "System errors" and code 393216.
			switch (direction) {
			case ResultSet.FETCH_FORWARD:
			case ResultSet.FETCH_REVERSE:
			case ResultSet.FETCH_UNKNOWN:
				fetchDirection = direction;
				break;
			default:
				throw new SQLException(
						"Statement.setFetchDirection(int direction) only accept ResultSet.FETCH_FORWARD, ResultSet.FETCH_REVERSE or ResultSet.FETCH_UNKNOWN",
						"System errors", 393216);
			}
		}
	}

	public void setFetchSize(int rows) throws SQLException {
		if (remote != null) {
			try {
				remote.setFetchSize(rows);
			} catch (RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access", 655616);
			}
		} else {
			// Zero is accepted; only negative values are refused, with code 139299, and the same
			// rule holds for setMaxFieldSize and setMaxRows.
			if (rows < 0) {
				throw new SQLException(
						"Error: rows>=0 in Statement.setFetchSize(int rows), but you have used "
								+ rows + ".", "Invalid parameter value", 139299);
			}
			fetchSize = rows;
		}
	}

	public void setMaxFieldSize(int max) throws SQLException {
		if (remote != null) {
			try {
				remote.setMaxFieldSize(max);
			} catch (RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access", 655616);
			}
		} else {
			if (max < 0) {
				throw new SQLException(
						"Error: max>=0 in Statement.setMaxFieldSize(int max), but you have used "
								+ max + ".",
						"Invalid parameter value", 139299);
			}
			maxFieldSize = max;
		}
	}

	public void setMaxRows(int max) throws SQLException {
		if (remote != null) {
			try {
				remote.setMaxRows(max);
			} catch (RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access", 655616);
			}
		} else {
			if (max < 0) {
				throw new SQLException(
						"Error: max>=0 in Statement.setMaxRows(int max), but you have used " + max
								+ ".", "Invalid parameter value", 139299);
			}
			maxRows = max;
		}
	}

	public void setQueryTimeout(int seconds) throws SQLException {
		if (remote != null) {
			try {
				remote.setQueryTimeout(seconds);
			} catch (RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access", 655616);
			}
		} else {
			// The value is stored without a range check and is only returned by getQueryTimeout.
			queryTimeout = seconds;
		}
	}


	/**
	 * Locally the results are kept in a queue, whatever current asks; see getMoreResults().
	 */
	public boolean getMoreResults(int current) throws SQLException {
		return getMoreResults();
	}

	/**
	 * No column takes generated values, so the result set is empty.
	 */
	public ResultSet getGeneratedKeys() throws SQLException {
		// Built locally in both modes from an empty array and an empty list, with no call to the
		// server.
		return new HxttResultSet(this, null, new Object[0], new ArrayList(0), 601, null);
	}

	/**
	 * The key and column arguments are ignored in this and the five overloads below; the parameter
	 * named sql shadows the field, so the string is what gets passed on.
	 */
	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		return executeUpdate(sql);
	}

	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
		return executeUpdate(sql);
	}

	public int executeUpdate(String sql, String[] columnNames) throws SQLException {
		return executeUpdate(sql);
	}

	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
		return execute(sql);
	}

	public boolean execute(String sql, int[] columnIndexes) throws SQLException {
		return execute(sql);
	}

	public boolean execute(String sql, String[] columnNames) throws SQLException {
		return execute(sql);
	}

	/**
	 * Commit does nothing to the tables, so result sets stay open across it.
	 */
	public int getResultSetHoldability() throws SQLException {
		// Answered locally in both modes, without asking the server.
		return ResultSet.HOLD_CURSORS_OVER_COMMIT;
	}

	/**
	 * Reports the local flag only and never asks the server.
	 */
	public boolean isClosed() throws SQLException {
		return closed;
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
	 * Called by a result set of this statement as it closes: with closeOnCompletion set, the
	 * statement closes once all its result sets are closed.
	 */
	protected void closeIfCompleted() throws SQLException {
		// The closed check also stops re-entry while close() is itself closing the result sets
		// that call back here.
		if (!closeOnCompletion || closed) {
			return;
		}
		// Any open result set in either list keeps the statement open, while Integer entries are
		// ignored; with both lists empty the statement closes at once.
		for (int i = 0; i < results.size(); i++) {
			Object r = results.get(i);
			if (r instanceof ResultSet && !((ResultSet) r).isClosed()) {
				return;
			}
		}
		for (int i = 0; i < retrieved.size(); i++) {
			if (!((ResultSet) retrieved.get(i)).isClosed()) {
				return;
			}
		}
		close();
	}

	/**
	 * Nothing is wrapped, so this is true only for a type this object is itself an instance of,
	 * such as Statement.
	 */
	public boolean isWrapperFor(Class iface) throws SQLException {
		return iface.isInstance(this);
	}

	public Object unwrap(Class iface) throws SQLException {
		if (iface.isInstance(this)) {
			return this;
		}
		// Refused with state "Data exception" and code 139264.
		throw new SQLException("Not a wrapper for " + iface.getName(), "Data exception", 139264);
	}
}
