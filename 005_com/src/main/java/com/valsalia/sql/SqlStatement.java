/*
 * JDBC Statement built on a JdbcConnection. Each execute method prepares a task from the SQL
 * through the connection, runs it through executeStatement, and always releases it afterwards.
 * Results are appended to the inherited requests list as ResultSets or as Numbers holding update
 * counts. getResultSet, getUpdateCount and getMoreResults read that list at resultIndex, and
 * clearResults closes it. The command type decides what the caller gets back: executeQuery passes
 * 69, the update paths 71, and execute -80298029. Every access to requests locks the list itself.
 */
package com.valsalia.sql;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.util.Calendar;

public class SqlStatement
    extends com.dorlafen.msg.client.RequestRegistry implements Statement {

  protected JdbcConnection connection = null;
  /**
   * SQL strings queued by addBatch, with null ignored; executeBatch clears it whether it succeeds
   * or fails.
   */
  protected com.dorlafen.global.ObjectList batch = new com.dorlafen.global.ObjectList(10);
  protected int maxFieldSize = 0;
  /**
   * Stored as a long but set only from an int; the getter reports 0 when the value is above the
   * int range.
   */
  protected long maxRows = 0L;
  private int fetchSize = 0;
  private int fetchDirection = ResultSet.FETCH_FORWARD;
  private int queryTimeout = 0;
  private int concurrency = ResultSet.CONCUR_READ_ONLY;
  private int resultSetType = ResultSet.TYPE_FORWARD_ONLY;
  private int holdability = ResultSet.CLOSE_CURSORS_AT_COMMIT;
  private boolean closed = false;
  static final int CLOSE_CURRENT_RESULT = Statement.CLOSE_CURRENT_RESULT;
  static final int KEEP_CURRENT_RESULT = Statement.KEEP_CURRENT_RESULT;
  static final int CLOSE_ALL_RESULTS = Statement.CLOSE_ALL_RESULTS;
  private boolean escapeProcessing = false;
  private SQLWarning warnings = null;
  String cursorName;

  /**
   * Position in requests of the current result; reset to 0 whenever results are cleared.
   */
  private int resultIndex = 0;

  static final int RETURN_GENERATED_KEYS = Statement.RETURN_GENERATED_KEYS;

  static final int SUCCESS_NO_INFO = Statement.SUCCESS_NO_INFO;
  static final int EXECUTE_FAILED = Statement.EXECUTE_FAILED;
  static final int NO_GENERATED_KEYS = Statement.NO_GENERATED_KEYS;

  /**
   * Passed to the connection's releaseTask after each execution.
   */
  private boolean autoKeys = false;

  public com.dorlafen.msg.AbstractChannel getChannel() {
    return connection;
  }

  public Connection getConnection() throws SQLException {
    checkOpen();
    return connection;
  }

  protected Calendar getCalendar() {
    return connection != null ? connection.getCalendar() : null;
  }

  protected SqlStatement(JdbcConnection connection, int resultSetType,
                         int resultSetConcurrency,
                         int resultSetHoldability) throws SQLException {
    this.connection = connection;
    // Each mode must be one of the JDBC constants or a SQLException is thrown. The final
    // setAutoKeys call runs checkOpen, so a closed connection makes construction fail.
    this.resultSetType = checkResultSetType(resultSetType);
    this.concurrency = checkConcurrency(resultSetConcurrency);
    this.holdability = checkHoldability(resultSetHoldability);
    setAutoKeys(isAutoKeysDefault());
  }

  private int checkResultSetType(int type) throws SQLException {
    switch (type) {
      case ResultSet.TYPE_FORWARD_ONLY:
      case ResultSet.TYPE_SCROLL_INSENSITIVE:
      case ResultSet.TYPE_SCROLL_SENSITIVE:
        return type;
      default:
        throw com.dorlafen.global.SqlErrors.createSqlException(
            "Invalid resultSet type: " + type,
            139299);
    }
  }

  private int checkConcurrency(int type) throws SQLException {
    switch (type) {
      case ResultSet.CONCUR_READ_ONLY:
      case ResultSet.CONCUR_UPDATABLE:
        return type;
      default:
        throw com.dorlafen.global.SqlErrors.createSqlException(
            "Invalid resultSet concurrency: " + type,
            139299);
    }
  }

  private int checkHoldability(int type) throws SQLException {
    switch (type) {
      case ResultSet.HOLD_CURSORS_OVER_COMMIT:
      case ResultSet.CLOSE_CURSORS_AT_COMMIT:
        return type;
      default:
        throw com.dorlafen.global.SqlErrors.createSqlException(
            "Invalid resultSet holdability: " + type,
            139299);
    }
  }

  // Closes open results when the cursors are not held over a commit.
  void closeOnCommit() throws SQLException {
    if (this.holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT) {
      clearResults();
    }
  }

  protected Object executeOn(int commandType, BaseStatement stmt,
                             Object extra) throws SQLException {
    // extra is null, Boolean.TRUE, an int[] or a String[], depending on the caller.
    return this.executeStatement(commandType, stmt, new ResultHolder(extra));
  }

  protected Object executeStatement(int commandType, BaseStatement stmt,
                                    ResultHolder holder) throws SQLException {
    // Results of the previous execution are closed first, and resultIndex goes back to 0.
    this.clearResults();
    Object r = null;
    // A task with one column runs through executeFirst; any other count runs through executeAll,
    // which can yield several results.
    if (stmt.columns.length == 1) {
      r = connection.executeFirst(this, commandType, stmt, holder);
      // An update count is queued, followed by a result set when the holder gathered rows. The
      // count is returned only for type 71 or -80298029.
      if (r instanceof Number) {
        synchronized (this.requests) {
          this.requests.add(r);
          if (holder.rows != null) {
            this.requests.add(holder.toResultSet());
          }
        }
        if (commandType != 71 && commandType != -80298029) {
          r = null;
        }
      }
      else if (r instanceof ResultSet) {
        synchronized (this.requests) {
          this.requests.add(r);
        }
        // A result set is queued in every case but returned only for type 69 or -80298029.
        if (commandType != 69 && commandType != -80298029) {
          r = null;
        }
      }
    } else {
      com.dorlafen.global.ObjectList resultArray = new com.dorlafen.global.ObjectList();
      try {
        connection.executeAll(resultArray, this, commandType, stmt, holder);
      }
      finally {
        // The results collected so far are queued even when executeAll throws; the exception then
        // still propagates.
        if (resultArray.size() > 0) {
          Object oneResult = null;
          for (int i1 = 0; i1 < resultArray.size(); i1++) {
            oneResult = resultArray.get(i1);
            if (oneResult instanceof ResultSet) {
              synchronized (this.requests) {
                this.requests.add(oneResult);
              }
              // Type 69 returns the first result set and type 71 the first update count.
              if (r == null && commandType == 69) {
                r = oneResult;
              }
            }
            else if (oneResult instanceof Number) {
              synchronized (this.requests) {
                this.requests.add(oneResult);
                if (holder.rows != null) {
                  this.requests.add(holder.toResultSet());
                }
              }
              if (r == null && commandType == 71) {
                r = oneResult;
              }
            }
          }
          // Type -80298029 returns the last entry. For example, [count 3, ResultSet] returns the
          // ResultSet, so execute reports true, while [ResultSet, count 3] returns the count, so
          // it reports false.
          if (r == null && commandType == -80298029) {
            r = oneResult;
          }
        }
      }
    }
    return r;
  }

  protected String getSqlText() throws SQLException {
    checkOpen();
    return this.connection.getEncoding();
  }

  protected void checkOpen() throws SQLException {
    // A closed statement fails first; then the connection gets its own open check.
    if (this.closed) {
      throw com.dorlafen.global.SqlErrors.createSqlException(
          "This statement is already closed.",
          270339);
    }

    this.connection.checkNotClosed();
  }

  public boolean isClosed() throws SQLException {
    return (this.closed);
  }

  public void close() throws SQLException {
    if (!this.closed) {
      // The flag is set before clearing, so even if clearResults throws, the statement stays
      // closed and the finally block still unregisters it from the connection.
      this.closed = true;
      try {
        clearResults();
      }
      finally {
        this.connection.unregisterRequest(this);
      }
    }
  }

  public void addBatch(String sql) throws SQLException {
    if (sql != null) {
      this.batch.add(sql);
    }
  }

  public void clearBatch() throws SQLException {
    this.batch.clear();
  }

  public ResultSet executeQuery(String sql) throws SQLException {
    checkOpen();
    return (ResultSet) executeInternal(69, sql, null);
  }

  public ResultSet getResultSet() throws SQLException {
    synchronized (this.requests) {
      // null when resultIndex is past the end or the entry there is an update count.
      if (this.requests.size() > resultIndex) {
        Object r = requests.get(resultIndex);
        if (r instanceof ResultSet) {
          return (ResultSet) r;
        }
      }
      return null;
    }
  }

  public int getUpdateCount() throws SQLException {
    synchronized (this.requests) {
      if (this.requests.size() > resultIndex) {
        Object r = requests.get(resultIndex);
        if (r instanceof Number) {
          return ( (Number) r).intValue();
        }
      }
      // -1 when the entry at resultIndex is missing or is a result set.
      return -1;
    }
  }

  public boolean getMoreResults() throws SQLException {
    return getMoreResults(Statement.CLOSE_CURRENT_RESULT);
  }

  public boolean getMoreResults(int mode) throws SQLException {
    // CLOSE_ALL_RESULTS calls closeResults with resultIndex + 1 and resets resultIndex to 0 even
    // if a close fails.
    if (mode == CLOSE_ALL_RESULTS) {
      try {
        closeResults(resultIndex + 1);
      }
      finally {
        resultIndex = 0;
      }
    }
    else if (mode == CLOSE_CURRENT_RESULT) {
      synchronized (this.requests) {
        if (this.requests.size() > resultIndex) {
          Object r = requests.getOrNull(resultIndex);
          if (r instanceof ResultSet) {
            ( (ResultSet) r).close();
          }
        }
      }
    }
    else {
      // Any mode other than the two close modes, for example KEEP_CURRENT_RESULT, advances
      // resultIndex.
      resultIndex++;
    }
    // True only when the entry at resultIndex is a result set.
    return getResultSet() != null;
  }

  public int getMaxFieldSize() throws SQLException {
    return (this.maxFieldSize);
  }

  public void setMaxFieldSize(int max) throws SQLException {
    // A negative size is rejected, and zero is accepted.
    if (max < 0) {
      throw com.dorlafen.global.SqlErrors.createSqlException(
          "Error: max>=0 in Statement.setMaxFieldSize(int max), but you have used " +
          max + ".",
          139299);
    }
    this.maxFieldSize = max;
  }

  public int getMaxRows() throws SQLException {
    // A value above Integer.MAX_VALUE is reported as 0.
    return (this.maxRows <= java.lang.Integer.MAX_VALUE) ? (int) this.maxRows : 0;
  }

  public void setMaxRows(int max) throws SQLException {
    if (max < 0) {
      throw com.dorlafen.global.SqlErrors.createSqlException(
          "Error: max>=0 in Statement.setMaxRows(int max), but you have used " +
          max + ".",
          139299);
    }
    this.maxRows = max;
  }

  public void setEscapeProcessing(boolean b) throws SQLException {
    this.escapeProcessing = b;
  }

  public int getQueryTimeout() throws SQLException {
    return (this.queryTimeout);
  }

  public void setQueryTimeout(int sec) throws SQLException {
    if (sec < 0) {
      throw com.dorlafen.global.SqlErrors.createSqlException(
          "Error: seconds>=0 in Statement.setQueryTimeout(int seconds), but you have used " +
          sec + ".",
          139299);
    }
    this.queryTimeout = sec;
  }

  public void cancel() throws SQLException {
    clearResults();
  }

  public SQLWarning getWarnings() throws SQLException {
    return (this.warnings);
  }

  protected void addWarning(SQLWarning warning) {
    // The first warning starts the chain; later ones go to setNextWarning on it, which appends
    // them to the end of the chain.
    if (this.warnings == null) {
      this.warnings = warning;
    }
    else {
      this.warnings.setNextWarning(warning);
    }
  }

  public void clearWarnings() throws SQLException {
    this.warnings = null;
  }

  public void setCursorName(String name) throws SQLException {
    // A null name is stored as an empty string.
    if (name == null) {
      this.cursorName = "";
    }
    else {
      this.cursorName = name;
    }
  }

  public void setFetchDirection(int direction) throws SQLException {
    switch (direction) {
      case ResultSet.FETCH_FORWARD:
      case ResultSet.FETCH_REVERSE:
      case ResultSet.FETCH_UNKNOWN:
        // All three accepted directions are stored as FETCH_FORWARD, so getFetchDirection always
        // reports forward.
        this.fetchDirection = ResultSet.FETCH_FORWARD;
        break;
      default:
        throw com.dorlafen.global.SqlErrors.createSqlException(
            "Statement.setFetchDirection(int direction) only accept ResultSet.FETCH_FORWARD, ResultSet.FETCH_REVERSE or ResultSet.FETCH_UNKNOWN",
            217353);
    }
  }

  public int getFetchDirection() throws SQLException {
    return (this.fetchDirection);
  }

  public void setFetchSize(int rows) throws SQLException {
    if (rows < 0) {
      throw com.dorlafen.global.SqlErrors.createSqlException(
          "Error: rows>=0 in Statement.setFetchSize(int rows), but you have used " +
          rows + ".",
          139299);
    }
    this.fetchSize = rows;
  }

  public int getFetchSize() throws SQLException {
    return (this.fetchSize);
  }

  public int getResultSetConcurrency() throws SQLException {
    return (this.concurrency);
  }

  public int getResultSetType() throws SQLException {
    return this.resultSetType;
  }

  public int executeUpdate(String sql) throws SQLException {
    checkOpen();
    return executeUpdateInternal(sql, null);
  }

  public int[] executeBatch() throws SQLException {
    checkOpen();
    try {
      int limit = connection.getStorageConfig().delayedCloseMillis;
      // A negative close delay from the settings is replaced by 1000 before it is passed to
      // closeCursors.
      if (limit < 0) {
        limit = 1000;
      }

      // Counts are added in batch order. If an entry fails, the counts gathered so far go into the
      // BatchUpdateException.
      com.dorlafen.global.IntList updateCounts = new com.dorlafen.global.IntList(batch.size());

      for (int i = 0; i < this.batch.size(); i++) {
        try {
          // Each SQL string is prepared with the current escape setting and run as type 71, and
          // its cursors are closed with the delay even if execution fails.
          BaseStatement exec = connection.prepareTask(
              (String) this.batch.get(i), this.escapeProcessing);
          try {
            Object result2 = executeStatement(71, exec,
                                              new ResultHolder());
            // A null result counts as 0.
            updateCounts.add(result2 == null ? 0 : ( (Number) result2).intValue());
          }
          finally {
            exec.closeCursors(limit);
          }
          // Every further update count in requests is appended too, so one batch entry can add
          // several counts. For example, requests [5, 2] adds both 5 and 2.
          if (this.requests.size() > 1) {
            for (int i1 = 1; i1 < this.requests.size(); i1++) {
              Object result3 = this.requests.get(i1);
              if (result3 instanceof Number) {
                updateCounts.add( ( (Number) result3).intValue());
              }
            }

          }

        }
        catch (SQLException e) {
          // The original error is chained as the next exception.
          BatchUpdateException q = new BatchUpdateException(e.toString(),
              e.getSQLState(),
              e.getErrorCode(),
              updateCounts.toArray());
          q.setNextException(e);
          throw q;
        }
      }
      return (updateCounts.toArray());
    }
    finally {
      clearBatch();
    }
  }

  private void clearResults() throws SQLException {
    synchronized (this.requests) {
      try {
        // Closes every entry currently held; resultIndex is reset even if a close throws.
        closeResults(this.requests.size());
      }
      finally {
        resultIndex = 0;
      }
    }
  }

  private void closeResults(int number) throws SQLException {
    SQLException err = null;
    synchronized (this.requests) {
      // A failed close does not stop the loop. Each new exception takes the previous one as its
      // next, and the last one caught is thrown after the lock is released.
      while (number > 0 && this.requests.size() > 0) {
        Object r = this.requests.getOrNull(0);
        if (r instanceof ResultSet) {
          try {
            ( (ResultSet) r).close();
          }
          catch (SQLException e) {
            e.setNextException(err);
            err = e;
          }
        }
        number--;
      }
    }
    if (err != null) {
      throw err;
    }
  }

  private Object executeInternal(int commandType, String sql,
                                 Object extra) throws SQLException {
    BaseStatement stmt = connection.prepareTask(sql, escapeProcessing);
    try {
      return this.executeOn(commandType, stmt, extra);
    }
    finally {
      // The prepared task is released whether or not execution succeeded.
      connection.releaseTask(stmt, isAutoKeys());
    }
  }

  protected int executeUpdateInternal(String sql,
                                      Object extra) throws
      SQLException {
    Object r = executeInternal(71, sql, extra);
    // A null result is reported as 0 rows updated.
    return (r == null) ? 0 : ( (Number) r).intValue();
  }

  public Object[] executeAndCollect(int commandType, String sql,
                                    Object extra) throws SQLException {
    checkOpen();
    BaseStatement pstmt = connection.prepareTask(sql, escapeProcessing);
    try {
      this.executeOn(commandType, pstmt, extra);
      // Returns every queued entry, update counts and result sets alike, in queue order.
      return (requests.toArray());
    }
    finally {
      connection.releaseTask(pstmt, isAutoKeys());
    }
  }

  public ResultSet getGeneratedKeys() throws SQLException {
    ResultSet result = null;
    // Moves on with getMoreResults in its default mode and uses a result set found there.
    // Otherwise it returns an empty one-column INTEGER result set named GENERATED_KEY that is
    // bound to this statement.
    if (getMoreResults()) {
      result = this.getResultSet();
    }
    if (result == null) {
      com.dorlafen.sql.ColumnInfo[] cols = new com.dorlafen.sql.ColumnInfo[] {
          new com.dorlafen.sql.ColumnInfo(null, 0, "GENERATED_KEY", Types.INTEGER,
                                        0, 11, 0, 0, null)
      };
      com.dorlafen.global.ObjectList data = new com.dorlafen.global.ObjectList(1);
      result = new com.dorlafen.sql.SerializableRowSet(cols, data, null);
      ( (com.dorlafen.sql.SerializableRowSet) result).setStatement(this);
    }
    return (result);
  }

  public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
    checkOpen();
    // RETURN_GENERATED_KEYS is passed on as Boolean.TRUE; any other value as null.
    return executeUpdateInternal(sql, autoGeneratedKeys == RETURN_GENERATED_KEYS ? Boolean.TRUE : null);
  }

  public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
    checkOpen();
    return executeUpdateInternal(sql, columnIndexes);
  }

  public int executeUpdate(String sql, String[] columnNames) throws SQLException {
    checkOpen();
    return executeUpdateInternal(sql, columnNames);
  }

  public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
    checkOpen();
    // True only when the entry executeStatement picks for type -80298029 is a result set.
    return executeInternal(-80298029, sql,
                           autoGeneratedKeys == RETURN_GENERATED_KEYS ? Boolean.TRUE : null) instanceof ResultSet;
  }

  public boolean execute(String sql, int[] columnIndexes) throws SQLException {
    checkOpen();
    return executeInternal(-80298029, sql, columnIndexes) instanceof ResultSet;
  }

  public boolean execute(String sql, String[] columnNames) throws SQLException {
    checkOpen();
    return executeInternal(-80298029, sql,
                           columnNames) instanceof ResultSet;
  }

  public boolean execute(String sql) throws SQLException {
    checkOpen();
    return executeInternal(-80298029, sql, null) instanceof ResultSet;
  }

  public int getResultSetHoldability() throws SQLException {
    return (this.holdability);
  }

  public void setAutoKeys(boolean doit) throws SQLException {
    checkOpen();
    this.autoKeys = doit;
  }

  public boolean isAutoKeys() throws SQLException {
    return this.autoKeys;
  }

  /** Plain statements do not keep their parsed tasks for reuse; prepared ones set it. */
  protected boolean isAutoKeysDefault() {
    return false;
  }

  // JDBC 4: the statement keeps these requests as flags.
  private boolean closeOnCompletion;
  private boolean poolable;

  public void closeOnCompletion() throws SQLException {
    // The JDBC 4 flags are only stored and returned; a closed statement throws on every access.
    checkOpen();
    this.closeOnCompletion = true;
  }

  public boolean isCloseOnCompletion() throws SQLException {
    checkOpen();
    return this.closeOnCompletion;
  }

  public void setPoolable(boolean poolable) throws SQLException {
    checkOpen();
    this.poolable = poolable;
  }

  public boolean isPoolable() throws SQLException {
    checkOpen();
    return this.poolable;
  }

  public <T> T unwrap(Class<T> iface) throws SQLException {
    // Returns this statement only when it already implements iface; otherwise it throws.
    if (iface.isInstance(this)) {
      return iface.cast(this);
    }
    throw new SQLException("Not a wrapper for " + iface.getName());
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return iface.isInstance(this);
  }

  protected void finalize() throws SQLException {
    // autoKeys is cleared before close, and all references are dropped afterwards.
    this.autoKeys = false;
    close();
    this.connection = null;
    this.requests = null;
    this.batch = null;
    this.warnings = null;
  }
}
