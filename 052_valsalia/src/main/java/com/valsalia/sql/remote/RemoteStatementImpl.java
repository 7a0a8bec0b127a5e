/*
 * Implements a JDBC Statement that runs SQL through a remote session. Each execute call first
 * closes earlier results, sends the SQL with a numeric request type, wraps each reply entry and
 * keeps the result sets and update counts in the shared results list in reply order. getResultSet,
 * getUpdateCount and getMoreResults then walk that list through currentResultIndex, and
 * executeBatch replays queued SQL strings one update at a time. Reply entries that arrive as
 * Object[] become RemoteResultSet3 cursors on a new session object, while CachedResultSet entries
 * are linked back to this statement. The execute methods and a few others first run checkOpen,
 * which fails once close has run or the connection is no longer open.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.SQLState;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectList;
import com.valsalia.sql.common.CachedResultSet;
import com.valsalia.sql.common.ColumnInfo;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;

public class RemoteStatementImpl implements java.sql.Statement {

  protected RemoteSession2 session;

  protected RemoteConnection2 remoteConnection = null;

  /**
   * Holds the ResultSet and Number entries of the latest execution in reply order; changes to it
   * are made while synchronized on the list itself.
   */
  protected ObjectList results = new ObjectList(10);

  /**
   * SQL strings queued by addBatch; executeBatch empties it afterwards whether or not a statement
   * fails.
   */
  protected ObjectList batch = new ObjectList(10);

  protected int maxFieldSize = 0;

  /**
   * maxRows and fetchSize limit each other; see setMaxRows and setFetchSize.
   */
  protected int maxRows = 0;
  private int fetchSize = 0;
  private int fetchDirection = ResultSet.FETCH_FORWARD;
  private int queryTimeout = 0;
  private int resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
  private int resultSetType = ResultSet.TYPE_FORWARD_ONLY;
  private int resultSetHoldability = ResultSet.HOLD_CURSORS_OVER_COMMIT;

  private boolean closed = false;
  private boolean escapeProcessing = false;
  /**
   * Set by setCursorName, which stores an empty string in place of null.
   */
  String cursorName;

  private java.sql.ResultSet unusedResultSet = null;
  /**
   * Position in results read by getResultSet and getUpdateCount; it is reset to 0 whenever all
   * results are cleared.
   */
  private int currentResultIndex = 0;
  private int generatedKeysFlag;
  private int generatedKeysMode;
  static final int RETURN_GENERATED_KEYS = 1;
  static final int SUCCESS_NO_INFO = -2;
  static final int EXECUTE_FAILED = -3;
  static final int NO_GENERATED_KEYS = 2;

  /**
   * checkOpen runs first, so a closed statement fails with an SQLException before
   * remoteConnection, which close sets to null, is used.
   */
  protected String getRemoteName() throws SQLException {
    checkOpen();
    return remoteConnection.getRemoteName();
  }

  /**
   * queryTimeout starts from the session's setting, not from 0; type, concurrency and holdability
   * are fixed here and have no setters.
   */
  protected RemoteStatementImpl(RemoteSession2 session,
      RemoteConnection2 remoteConnection,
      int resultSetType,
      int resultSetConcurrency,
      int resultSetHoldability) throws SQLException {
    this.session = session;
    this.remoteConnection = remoteConnection;
    this.resultSetType = resultSetType;
    this.resultSetConcurrency = resultSetConcurrency;
    this.resultSetHoldability = resultSetHoldability;
    queryTimeout = session.session.queryTimeout;
  }

  /**
   * Returns the first result set in the reply, or null if the reply held none.
   */
  public ResultSet executeQuery(String sql) throws SQLException {
    checkOpen();
    // 62: query request
    return (ResultSet) executeRemote(62, sql);
  }

  public int executeUpdate(String sql) throws SQLException {
    checkOpen();
    return executeUpdateRemote(sql);
  }

  /**
   * Runs each queued string as a separate update request, in queue order, and gathers the update
   * counts into one array.
   */
  public int[] executeBatch() throws SQLException {
    checkOpen();
    try {
      IntList counts = new IntList(batch.size());
      for (int i = 0; i < batch.size(); i++) {
        try {
          // executeUpdateRemote gives the first count; any further Number entries after index 0 of
          // results are appended, so one string can add several counts to the array.
          counts.add(executeUpdateRemote( (String) batch.get(i)));
          // collect the further update counts of the same statement
          if (results.size() > 1) {
            for (int j = 1; j < results.size(); j++) {
              Object o = results.get(j);
              if (o instanceof Number) {
                counts.add( ( (Number) o).intValue());
              }
            }
          }
        }
        catch (SQLException e) {
          // Counts of the strings that already ran go into the BatchUpdateException, so with three
          // strings and a failure on the third, the array holds the counts of the first two.
          java.sql.BatchUpdateException bu = new java.sql.BatchUpdateException(
              e.toString(),
              e.getSQLState(),
              e.getErrorCode(),
              counts.toArray());
          // The original exception is chained so its message and state stay reachable.
          bu.setNextException(e);
          throw bu;
        }
      }
      return counts.toArray();
    }
    finally {
      // Runs on success and on failure, so a failed batch is not replayed by the next executeBatch
      // call.
      clearBatch();
    }
  }

  /**
   * True only when the first reply entry, after wrapping, is a result set; a reply of [count 1,
   * result set] gives false even though the result set is stored at index 1.
   */
  public boolean execute(String sql) throws SQLException {
    checkOpen();

    // -80298029: generic execute request
    return executeRemote(-80298029, sql) instanceof ResultSet;
  }

  /**
   * The index is reset in finally, so it returns to 0 even when closing a result set throws.
   */
  private void clearResults() throws SQLException {
    synchronized (results) {
      try {
        closeResults(results.size());
      }
      finally {
        currentResultIndex = 0;
      }
    }
  }

  /**
   * Removes up to count entries from the front of results and closes those that are result sets;
   * with [rs, 5, rs] and count 2, the first result set is closed, the 5 is dropped and one entry
   * is left.
   */
  private void closeResults(int count) throws SQLException {
	  SQLException error = null;
    synchronized (results) {
      while (count > 0 && results.size() > 0) {
        Object o = results.remove(0);
        if (o instanceof ResultSet) {
			try {
				((ResultSet) o).close();
			} catch (SQLException e) {
				// Each new failure points to the one before it, so the last failure is thrown and
				// earlier ones follow through getNextException.
				e.setNextException(error);
				error = e;
			}
        }
        count--;
      }
    }
    if(error!=null) throw error;
  }

  /**
   * A reply with no Number entry yields 0.
   */
  protected int executeUpdateRemote(String sql) throws SQLException {
    // 63: update request
    Object o = executeRemote(63, sql);
    if (o == null) {
      return 0;
    }
    else {
      return ( (Number) o).intValue();
    }
  }

  /**
   * Turns one raw reply entry into the object the caller sees; entries of any other type are
   * returned unchanged.
   */
  protected Object wrapResult(Object o) throws SQLException {
    if (o instanceof Object[]) {
      // remote cursor: session data, columns, name and id
      Object[] arr = (Object[]) o;
      // The cursor gets its own RemoteSession2 built from the reply's bytes, but it shares the
      // inner session of this statement.
      RemoteSession2 session1 = new RemoteSession2( (byte[]) arr[0]);
      session1.setSession(this.session.session);
      StatementRequest req = new StatementRequest();
      req.columns = (ColumnInfo[]) arr[1];
      req.name = (String) arr[2];
      // The cursor id is the first element of the int array in the fourth slot.
      req.id = ( (int[]) arr[3])[0];
      // fetchSize is read at wrap time and handed to the cursor.
      o = new RemoteResultSet3(session1,
                               this,
                               req,
                               fetchSize);
    }
    else if (o instanceof CachedResultSet) {
      ( (CachedResultSet) o).setStatement(this);
    }
    return o;
  }

  /**
   * Type 62 returns the first result set, 63 the first count, and -80298029 the first wrapped
   * entry of any kind; any other type returns null. Entries that are neither result sets nor
   * counts are kept out of results.
   */
  protected Object executeRemote(int type, String sql) throws SQLException {
    Object o = null;
    // Earlier results are closed and the index reset before the new request, so results only ever
    // reflects the latest execution.
    clearResults();
    Object[] list = session.executeSql(type, sql);
    if (list != null) {
      for (int i = 0; i < list.length; i++) {
        list[i] = wrapResult(list[i]);
        if (list[i] instanceof ResultSet) {
          synchronized (results) {
            results.add(list[i]);
          }
          if (type == 62 && o == null) {
            o = list[i];
          }
        }
        else if (list[i] instanceof Number) {
          synchronized (results) {
            results.add(list[i]);
          }
          if (type == 63 && o == null) {
            o = list[i];
          }
        }
      }
      // For the generic request, the first entry wins even when it is neither a result set nor a
      // count.
      if (type == -80298029 && list.length > 0) {
        o = list[0];
      }
    }
    return o;
  }

  /**
   * Same collection and selection rules as executeRemote, but the request carries an argument
   * array through executeArgs.
   */
  protected Object executeRemoteWithArgs(int type, Object[] args) throws
      SQLException {
    Object o = null;
    clearResults();
    Object[] list = session.executeArgs(type, args);
    if (list != null) {
      for (int i = 0; i < list.length; i++) {
        list[i] = wrapResult(list[i]);
        if (list[i] instanceof ResultSet) {
          synchronized (results) {
            results.add(list[i]);
          }
          if (type == 62 && o == null) {
            o = list[i];
          }
        }
        else if (list[i] instanceof Number) {
          synchronized (results) {
            results.add(list[i]);
          }
          if (type == 63 && o == null) {
            o = list[i];
          }
        }
      }
      if (type == -80298029 && list.length > 0) {
        o = list[0];
      }
    }
    return o;
  }

  protected void checkOpen() throws SQLException {
	  if(this.closed) {
		  throw SQLState.SQLException("This statement is already closed.",270339);
	  }
	  remoteConnection.ensureOpen();
  }

  /**
   * A second call returns at once.
   */
  public void close() throws SQLException {
    if (closed)
      return;
    // The flag is set before cleanup, so checkOpen fails from here on even if the cleanup below
    // throws.
    closed = true;

    SQLException error = null;
    try {
      remoteConnection.unregisterStatement(this);
      // Cleared after unregistering, which is why checkOpen tests the closed flag before touching
      // the connection.
      remoteConnection = null;
      clearResults();
    }
    catch (SQLException e) {
    	e.setNextException(error);
      	error = e;
    }
    // The session is released even when unregistering or closing results failed; that failure is
    // thrown afterwards.
    session.release();
    if(error!=null) throw error;
  }

  /**
   * Returns null when the index is past the end or the current entry is an update count; no open
   * check is made.
   */
  public ResultSet getResultSet() throws SQLException {
    synchronized (results) {
      if (results.size() > currentResultIndex) {
        Object o = results.get(currentResultIndex);
        if (o instanceof ResultSet) {
          return (ResultSet) o;
        }
      }
    }
    return null;
  }

  /**
   * -1 means the current entry is missing or is a result set.
   */
  public int getUpdateCount() throws SQLException {
    synchronized (results) {
      if (results.size() > currentResultIndex) {
        Object o = results.get(currentResultIndex);
        if (o instanceof Number) {
          return ( (Number) o).intValue();
        }
      }
    }
    return -1;
  }

  public boolean getMoreResults() throws SQLException {
    return getMoreResults(CLOSE_CURRENT_RESULT);
  }

  /**
   * CLOSE_ALL_RESULTS removes entries from the front through the current one; CLOSE_CURRENT_RESULT
   * removes only the current entry, so the next one shifts into the same index; any other value
   * just advances the index. With [rs, 7] at index 0, both closing modes leave [7] and return
   * false.
   */
  public boolean getMoreResults(int operation) throws SQLException {
    if (operation == Statement.CLOSE_ALL_RESULTS) {
      try {
        closeResults(currentResultIndex + 1);
      }
      finally {
        currentResultIndex = 0;
      }
    }
    else if (operation == Statement.CLOSE_CURRENT_RESULT) {
      synchronized (results) {
        if (results.size() > currentResultIndex) {
          Object o = results.remove(currentResultIndex);
          if (o instanceof ResultSet) {
            ( (ResultSet) o).close();
          }
        }
      }
    }
    else {
      currentResultIndex++;
    }
    // True only when the entry at the index is a result set.
    return getResultSet() != null;
  }

  public int getMaxFieldSize() throws SQLException {
    return maxFieldSize;
  }

  public void setMaxFieldSize(int max) throws SQLException {
    if (max < 0) {
      throw SQLState.SQLException(
              "Error: max>=0 in Statement.setMaxFieldSize(int max), but you have used "
              + max + ".", 139299);
    }
    maxFieldSize = max;
  }

  public int getMaxRows() throws SQLException {
    return maxRows;
  }

  public void setMaxRows(int max) throws SQLException {
    if (max < 0) {
      throw SQLState.SQLException(
              "Error: max>=0 in Statement.setMaxRows(int max), but you have used "
              + max + ".", 139299);
    }
    // Both limits are checked only when both are non-zero: with fetchSize 50, setMaxRows(20)
    // throws while setMaxRows(0) or setMaxRows(50) is accepted.
    if (max > 0 && fetchSize > 0 && max < fetchSize) {
      throw SQLState.SQLException(
              "Error: maxRows should be greater than fetchSize, but you have used " +
              max + ".", 139299);
    }
    maxRows = max;
  }

  /**
   * The session is called only when the setting changes; the starting value is false.
   */
  public void setEscapeProcessing(boolean enable) throws SQLException {
    if (escapeProcessing != enable) {
      escapeProcessing = enable;
      session.setEscapeProcessing(escapeProcessing);
    }
  }

  public int getQueryTimeout() throws SQLException {
    return queryTimeout;
  }

  /**
   * The value is only stored here; executeRemote does not read it.
   */
  public void setQueryTimeout(int seconds) throws SQLException {
    if (seconds < 0) {
      throw SQLState.SQLException(
              "Error: seconds>=0 in Statement.setQueryTimeout(int seconds), but you have used " +
              seconds + ".", 139299);
    }
    queryTimeout = seconds;
  }

  /**
   * Only closes and drops the held results through clearResults.
   */
  public void cancel() throws SQLException {
    clearResults();
  }

  public SQLWarning getWarnings() throws SQLException {
    return session.readWarnings();
  }

  public void clearWarnings() throws SQLException {
    session.clearRemoteWarnings();
  }

  public void setCursorName(String name) throws SQLException {
    if (name == null) {
      cursorName = "";
    }
    else {
      cursorName = name;
    }
  }

  public void setFetchDirection(int direction) throws SQLException {
    switch (direction) {
      case ResultSet.FETCH_UNKNOWN:
      case ResultSet.FETCH_FORWARD:
      case ResultSet.FETCH_REVERSE:
        // only forward fetching is supported
        fetchDirection = ResultSet.FETCH_FORWARD;
        break;
      // Any value other than the three fetch constants is rejected.
      default:

		  throw SQLState.SQLException("Statement.setFetchDirection(int direction) only accept ResultSet.FETCH_FORWARD, ResultSet.FETCH_REVERSE or ResultSet.FETCH_UNKNOWN",217353);
    }

  }

  public int getFetchDirection() throws SQLException {
    return fetchDirection;
  }

  public void setFetchSize(int rows) throws SQLException {
    if (rows < 0) {
      throw SQLState.SQLException(
              "Error: rows>=0 in Statement.setFetchSize(int rows), but you have used " +
              rows + ".", 139299);
    }
    // The mirror of setMaxRows: with maxRows 20, setFetchSize(30) throws and setFetchSize(0) is
    // accepted.
    if (maxRows > 0 && rows > 0 && maxRows < rows) {
      throw SQLState.SQLException(
              "Error: fetchSize should be less than maxRows, but you have used " +
              rows + ".", 139299);
    }
    fetchSize = rows;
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

  /**
   * A null string is ignored rather than queued.
   */
  public void addBatch(String sql) throws SQLException {
    if (sql != null) {
      batch.add((Object) sql);
    }
  }

  public void clearBatch() throws SQLException {
    batch.clear();
  }

  public Connection getConnection() throws SQLException {
    checkOpen();
    return remoteConnection;
  }

  /**
   * Closes the statement when it is collected, then drops both lists.
   */
  protected void finalize() throws SQLException {
    close();
    results = null;
    batch = null;
  }

  protected void setGeneratedKeysFlag(int flag) {
    generatedKeysFlag = flag;
  }

  protected int getGeneratedKeysMode() {
    return generatedKeysMode;
  }

  /**
   * Advances with getMoreResults, which closes the current entry, and returns the next entry if it
   * is a result set; otherwise it returns an empty cached result set.
   */
  public java.sql.ResultSet getGeneratedKeys() throws SQLException {
    java.sql.ResultSet result = null;
    if (getMoreResults()) {
      result = getResultSet();
    }
    if (result == null) {
      // No results - generate empty result set
      ColumnInfo[] ps = new ColumnInfo[1];
      // A single INTEGER column named GENERATED_KEY, and the row list stays empty.
      ps[0] = new ColumnInfo(null, 0, "GENERATED_KEY", Types.INTEGER, 0, 11, 0, 0, null);
      ObjectList rows = new ObjectList(1);
      result = new CachedResultSet(ps, rows, null);
      ((CachedResultSet)result).setStatement(this);
    }
    return result;	
  }

  protected void setGeneratedKeysMode(int mode) {
    generatedKeysMode = mode;
  }

  /**
   * The mode is only recorded; the update itself runs as a plain executeUpdate.
   */
  public int executeUpdate(String sql, int autoGeneratedKeys) throws
      SQLException {
    setGeneratedKeysMode(autoGeneratedKeys);
    return executeUpdate(sql);
  }

  /**
   * The column positions are not passed on; only the mode is set to RETURN_GENERATED_KEYS.
   */
  public int executeUpdate(String sql, int[] columnIndexes) throws
      SQLException {
    setGeneratedKeysMode(RETURN_GENERATED_KEYS);
    return executeUpdate(sql);
  }

  /**
   * As with the int[] form, the names are not passed on.
   */
  public int executeUpdate(String sql, String[] columnNames) throws
      SQLException {
    setGeneratedKeysMode(RETURN_GENERATED_KEYS);
    return executeUpdate(sql);
  }

  /**
   * The mode is recorded before the plain execute runs.
   */
  public boolean execute(String sql, int autoGeneratedKeys) throws
      SQLException {
    setGeneratedKeysMode(autoGeneratedKeys);
    return execute(sql);
  }

  public boolean execute(String sql, int[] columnIndexes) throws SQLException {
    setGeneratedKeysMode(RETURN_GENERATED_KEYS);
    return execute(sql);
  }

  public boolean execute(String sql, String[] columnNames) throws SQLException {
    setGeneratedKeysMode(RETURN_GENERATED_KEYS);
    return execute(sql);
  }

  public int getResultSetHoldability() throws SQLException {
    return resultSetHoldability;
  }


  /**
   * Local flags only; the setters and getters below require an open statement.
   */
  private boolean poolable = false;

  private boolean closeOnCompletion = false;

  public boolean isClosed() throws SQLException {
    return closed;
  }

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
   * Only this object itself can be unwrapped; any other interface throws with code 655616.
   */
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
