/*
 * Implements the JDBC Connection for a file-based SQL engine: it creates and tracks statements,
 * turns SQL text into CompiledSql, runs each parsed command, and handles transactions, savepoints,
 * stored views and catalog metadata. Statements are kept in one list that commit, close and
 * findStatementById all walk. compileSql either takes a cached CompiledSql or parses the text with
 * the connection's single parser; executeAll and executeFirst pass each command to runCommand,
 * which dispatches on its numeric type to the abstract storage methods or to ExpressionBinder2.
 * Views are stored as SQL text in a file per catalog, which is loaded lazily into a TableState and
 * rewritten when views are created or dropped.
 */
package com.valsalia.sql;

import com.valsalia.compare.LikeMatcher;
import com.valsalia.compare.RowSorter;
import com.valsalia.concurrent.DatabaseFile;
import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.concurrent.WriteContext;
import com.valsalia.concurrent.RootFolder;
import com.valsalia.expr.ParameterExpression;
import com.valsalia.expr.ExpressionUtil;
import com.valsalia.global.IntHashMap;
import com.valsalia.global.BinarySearch;
import com.valsalia.global.ByteWriter;
import com.valsalia.global.Constants;
import com.valsalia.global.CharsetUtil;
import com.valsalia.global.IndexResolver;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ResultCache;
import com.valsalia.global.SQLState;
import com.valsalia.global.Converter;
import com.valsalia.global.Unescaper;
import com.valsalia.sql.common.ColumnDescriptor;
import com.valsalia.sql.common.ConnectionConfig;
import com.valsalia.sql.common.ConnectionCore;
import com.valsalia.sql.common.VirtualResultSet;
import com.valsalia.sql.common.SavepointFactory;
import com.valsalia.sql.common.TableName;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Subclasses provide the storage layer: opening table sources, DDL on tables, indexes and
 * catalogs, and the metadata queries. This class adds the JDBC bookkeeping around them, and table
 * opening goes through openTable so handles can be reused inside a transaction.
 */
public abstract
class DatabaseConnection extends ConnectionCore
                implements Connection  {
  // per driver usage counters of a trial version
  private static int[] usageCounts = new int[SQLState.Driver_Infos.length];
  /**
   * Transaction state shared by every transaction method here: isolation, autoCommit, readOnly,
   * holdability, and the registry of table handles that openTable reuses.
   */
  protected ConnectionBase connState;
  /**
   * Built once in the constructor; parseSql synchronizes on it, so all parsing on this connection
   * runs one call at a time.
   */
  private SelectParser sqlParser;
  /**
   * Created lazily by getMetaData and set back to null by close.
   */
  private transient DatabaseMetaData metaData = null;
  /** The variables DECLARE gives the connection. */
  protected final VariableTable variables = new VariableTable();
  /**
   * Head of the warning chain; addWarning appends new warnings behind it, and clearWarnings runs
   * on every commit and on close.
   */
  private SQLWarning warnings = null;
  /**
   * The warning chain uses its own lock, so adding or reading warnings does not wait on the
   * connection's monitor, which the transaction and execute methods hold.
   */
  private Object warningLock = new Object();
  /**
   * Stays null until getTypeMap first creates an empty map or setTypeMap stores one.
   */
  private Map typeMap = null;

  /**
   * Holds the Statement itself when settings.embedded is true and a WeakReference to it otherwise;
   * every reader has to test the same flag before casting an entry.
   */
  private ObjectList statements = new ObjectList(100);

  /**
   * Scheduler for cached CompiledSql entries; created on the first cacheCompiledSql call, under
   * the resultCache lock.
   */
  private transient ResultCache resultCacheManager = null;
  /**
   * Maps SQL text to a reusable CompiledSql. compileSql removes an entry when it takes it, so two
   * callers never hold the same cached entry at once.
   */
  private IndexResolver resultCache = new IndexResolver();
  /**
   * This is a single shared slot that carries generated keys in and out of ExpressionBinder2.executeInsert.
   */
  private Object[] outParamHolder = new Object[1];
  /**
   * Maps a catalog name to its loaded TableState of view definitions; a null catalog is stored
   * under the empty string.
   */
  private IndexResolver viewCache = new IndexResolver(16, true);
  /**
   * Extension of the view definition file, used whether the catalog is a directory or a file.
   */
  private static final String STORED_SUBDIR = "vws";
  /**
   * Base name of the view file when the catalog is a directory.
   */
  private static final String STORED_OLDSUB = "hdbview";
  /**
   * Maps a built table path to its resolved DatabaseFile; getCachedFile clears the whole map once
   * it holds more than 300 entries.
   */
  private IndexResolver fileCache = new IndexResolver();

  public ExecutionContext getSettings() {
    return settings;
  }

  /**
   * After finalize has set settings to null, reading description throws NullPointerException, and
   * the catch turns that into an empty string.
   */
  @Override
  public String toString() {
    try {
      return settings.description;
    }
    catch (NullPointerException ex) {
      return "";
    }
  }

  /**
   * group the open table handles by their base table
   * @param statements Vector
   */
  @Override
  public void groupResultsByPlan(Vector statements) {
    // Each non-null table handle is resolved to its BaseTable and appended to the StatementHolder
    // whose target is that same table; a holder is created when none exists, and handles whose
    // getHandle fails are skipped. For example, handles A1 and A2 on table A and B1 on table B,
    // given an empty vector, produce a holder for A with [A1, A2] and a holder for B with [B1].
    synchronized (tableHandles) {
      for (int m = 0; m < tableHandles.size(); m++) {
        BaseTable2 entry = (BaseTable2) tableHandles.elementAt(m);
        if (entry == null) {
          continue;
        }
        BaseTable activation;
        try {
          activation = entry.getHandle();
        }
        catch (SQLException ex) {
          continue;
        }

        StatementHolder host = null;

        // The inner loop does not stop at a match, so when several holders share a target, the
        // last one wins.
        for (int j = 0; j < statements.size(); j++) {
          StatementHolder holder = (StatementHolder) statements.elementAt(j);
          if (activation == holder.target) {
            host = holder;
          }
        }
        if (host == null) {
          host = new StatementHolder(activation);
          statements.addElement(host);
        }
        host.statements.addElement(entry);
      }
    }
  }

  /**
   * Calls openTable and insists the result is an AbstractResultSet. Any other kind of source is
   * closed before the exception is thrown, so the opened table is not left open.
   */
  public AbstractResultSet openUpdatableTable(int concurrency, TableName tableName, int cursorType, int resultSetType, boolean isSelectStmt) throws SQLException {
    ByteSource source = openTable(concurrency, tableName, cursorType, resultSetType, isSelectStmt);
    if (source instanceof AbstractResultSet) {
      return (AbstractResultSet) source;
    }
    else {
      //close db table
      ExpressionBinder2.closeFromItem(source, -1);
      throw SQLState.SQLException("Got an readonly table but wish to get an updatable table " + tableName.getName(), 147456);
    }
  }

  protected ByteSource openTable(int concurrency, TableName tableName, int cursorType, int resultSetType, boolean isSelect) throws SQLException {

    // A positive start state forces resultSetType to 1, whatever the caller asked for.
    if (getStartState() > 0) {
      resultSetType = 1;
    }

    ByteSource ret = null;
    // The file comes from fileCache, which is only re-resolved when the cached file no longer
    // exists.
    DatabaseFile file = getCachedFile(tableName);

    BaseTable2 cachedHandle = null;

    // Without transactions every open makes a new source and nothing is registered. Otherwise a
    // handle already registered for this table and file is reused through createRowStatement.
    if (connState.isolation == Connection.TRANSACTION_NONE) {
      ret = openSource(connState, file, tableName, cursorType, resultSetType, isSelect);
      if (ret instanceof AbstractResultSet) {
        // Every newly opened updatable source is reported through doTransaction with code 300,
        // including sources that are never registered.
        doTransaction(300, ((AbstractResultSet) ret).cursorSource);
      }
    } else {
      // A registered handle is matched on both the table name and the resolved file.
      cachedHandle = connState.findHandle(tableName, file);

      if (cachedHandle == null) {
        ret = openSource(connState, file, tableName, cursorType, resultSetType, isSelect);
        if (ret instanceof AbstractResultSet) {
          AbstractResultSet rs = (AbstractResultSet) ret;
          doTransaction(300, rs.cursorSource);

          // statement kinds 71..75 keep their table in the transaction; queries only when serializable
          switch (concurrency) {
            // Concurrency 72 is registered only under SERIALIZABLE. For example, under
            // READ_COMMITTED it returns at once without registering, so the next open of that
            // table builds a fresh source; concurrencies 71, 73, 74 and 75 always fall through to
            // registration.
            case 71:
            case 73:
            case 74:
            case 75:
              break;
            case 72:
              if (connState.isolation != Connection.TRANSACTION_SERIALIZABLE) {
                return ret;
              }
              break;
            default:
              return ret;
          }
          // The open count is raised when the handle is registered; later opens of the same table
          // and file then take the createRowStatement branch instead of opening the file again.
          rs.cursorSource.incrementOpenCount();
          connState.registerHandle(rs.cursorSource);
        }
      }
      else {
        ret = createRowStatement(cachedHandle, tableName.getAlias(), cursorType, resultSetType, isSelect);
      }
    }
    return ret;
  }

  /**
   * Picks the row source class by isolation: READ_COMMITTED gives BaseResultSet, REPEATABLE_READ
   * and SERIALIZABLE give OverlayResultSet, and anything else gives BlobWrapper. That covers NONE,
   * READ_UNCOMMITTED and a null connection, which is mapped to 0.
   */
  public static BlobWrapper newRowSource(ConnectionBase conn, String alias, TableName db, int type, ExecutionContext settings) {
    switch (conn == null ? 0 : conn.isolation) {
      case Connection.TRANSACTION_READ_COMMITTED:
        return new BaseResultSet(conn, alias, db, type, settings);
      case Connection.TRANSACTION_REPEATABLE_READ:
      case Connection.TRANSACTION_SERIALIZABLE:
        return new OverlayResultSet(conn, alias, db, type, settings);
      default:
        return new BlobWrapper(conn, alias, db, type, settings);
    }
  }

  /**
   * Same isolation mapping as newRowSource: IndexedScanSource for READ_COMMITTED, FilteredRowSet
   * for the two stricter levels, and TableResultSet otherwise or when the connection is null.
   */
  public static TableResultSet newScanSource(ConnectionBase conn, String alias, TableName db, int type, ExecutionContext settings) {
    switch (conn == null ? 0 : conn.isolation) {
      case Connection.TRANSACTION_READ_COMMITTED:
        return new IndexedScanSource(conn, alias, db, type, settings);
      case Connection.TRANSACTION_REPEATABLE_READ:
      case Connection.TRANSACTION_SERIALIZABLE:
        return new FilteredRowSet(conn, alias, db, type, settings);
      default:
        return new TableResultSet(conn, alias, db, type, settings);
    }
  }

  /**
   * Same isolation mapping again: IndexedSelectSource for READ_COMMITTED, BatchSelectSource for
   * REPEATABLE_READ and SERIALIZABLE, and ArrayWrapper for all other levels or a null connection.
   */
  public static ArrayWrapper newSelectSource(ConnectionBase conn, String alias, TableName db, int type, ExecutionContext settings) {
    switch (conn == null ? 0 : conn.isolation) {
      case Connection.TRANSACTION_READ_COMMITTED:
        return new IndexedSelectSource(conn, alias, db, type, settings);
      case Connection.TRANSACTION_REPEATABLE_READ:
      case Connection.TRANSACTION_SERIALIZABLE:
        return new BatchSelectSource(conn, alias, db, type, settings);
      default:
        return new ArrayWrapper(conn, alias, db, type, settings);
    }
  }

  /**
   * Opens a fresh source for a table file. collectIndexInfo and getTableIndexInfo call it with a
   * null connection state and lock type 6.
   */
  protected abstract ByteSource openSource(ConnectionBase conn, DatabaseFile file, TableName db, int lockType, int type, boolean readonly) throws SQLException;

  /**
   * Wraps an already registered handle in a new result set for a second user of the same table;
   * openTable uses it whenever findHandle finds a match.
   */
  protected abstract AbstractResultSet createRowStatement(BaseTable2 source, String alias, int type, int lockType, boolean asBytesource) throws SQLException;


  /**
   * find an open statement by its id
   * @param handle int
   * @return DatabaseStatement
   */
  public DatabaseStatement findStatementById(int handle) {
    // Scans the newest statements first. A cleared weak reference yields null, which fails the
    // instanceof test and is skipped, so the method returns null when no live statement has that
    // id.
    synchronized (statements) {
      for (int i = statements.size() - 1; i >= 0; i--) {
        Statement statement;
        if (settings.embedded) { // not a weak reference
          statement = (Statement) statements.get(i);
        }
        else {
          statement = (Statement) ((WeakReference) statements.get(i)).get();
        }
        if (statement instanceof DatabaseStatement && ((DatabaseStatement) statement).getId() == handle) {
          return (DatabaseStatement) statement;
        }
      }
      return null;
    }
  }

  protected DatabaseConnection(ExecutionContext settings, Properties properties,
                               ConnectionConfig config) throws SQLException {
    super(settings, properties, config);

    // Only an embedded connection with page size 4096 gets floors: autoCommitPeriod is raised to
    // at least 300000 and resultSetCacheTime to at least 30000. For example, a configured cache
    // time of 10000 becomes 30000, while 60000 is kept.
    if (settings.embedded && settings.pageSize == 4096) {
      if (settings.autoCommitPeriod < 300000) {
        settings.autoCommitPeriod = 300000;
      }
      if (settings.resultSetCacheTime < 30000) {
        settings.resultSetCacheTime = 30000;
      }
    }

    // Each connection gets its own parser built from its settings; every parse on this connection
    // shares it.
    this.sqlParser = new SelectParser(settings);
    // driverType 10 switches the parser to mode 5.
    if (settings.driverType == 10) {
      sqlParser.parser.mode = 5;
    }
  }

  /**
   * prepare a callable statement
   * @param sql String
   * @return CallableStatement
   * @throws SQLException
   */
  @Override
  public CallableStatement prepareCall(String sql) throws SQLException {
    // The no-option form takes forward-only, read-only results and the holdability currently set
    // in connState.
    return prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
  }

  /**
   * prepare a callable statement
   * @param sql String
   * @param resultSetType int
   * @param resultSetConcurrency int
   * @return CallableStatement
   * @throws SQLException
   */
  @Override
  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
      throws SQLException {
    return prepareCall(sql, resultSetType, resultSetConcurrency, connState.holdability);
  }

  /**
   * prepare a callable statement
   * @param sql String
   * @param resultSetType int
   * @param resultSetConcurrency int
   * @param resultSetHoldability int
   * @return CallableStatement
   * @throws SQLException
   */
  @Override
  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
                                       int resultSetHoldability) throws SQLException {
    // The start state is checked before the statement is built, and the new statement is
    // registered so that commit and close reach it.
    ProcedureCall statement = null;
    getStartStateChecked();
    statement = new ProcedureCall(this, sql, resultSetType,
                                  resultSetConcurrency,
                                  resultSetHoldability);
    registerStatement(statement);
    return statement;
  }

  /**
   * translate sql to native sql
   * @param sql String
   * @return String
   * @throws SQLException
   */
  @Override
  public String nativeSQL(String sql) throws SQLException {
    // SQL text is returned unchanged; escape handling is done later, in compileSql.
    return sql;
  }

  @Override
  public void setAutoCommit(boolean autoCommit) throws SQLException {
    synchronized (this) {
      getStartStateChecked();
      // Nothing happens when the mode does not change. Otherwise pending work is committed first,
      // so changing the mode never carries an open transaction across.
      if (connState.autoCommit != autoCommit) {
        commit();
        connState.autoCommit = autoCommit;
        // applyIsolation forces autoCommit on under TRANSACTION_NONE, so turning autoCommit off
        // there also raises the level to READ_UNCOMMITTED to keep the two settings consistent.
        if (!autoCommit && connState.isolation == Connection.TRANSACTION_NONE) {
          applyIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
        }
      }
    }
  }

  @Override
  public boolean getAutoCommit() throws SQLException {
    synchronized (this) {
      getStartStateChecked();
      return connState.autoCommit;
    }
  }

  @Override
  public void commit() throws SQLException {
    // A failed commit is kept instead of thrown at once, so every statement's cached results are
    // still closed before the error reaches the caller.
    SQLException ret = null;

    synchronized (this) {
      getStartStateChecked();

      try {
        connState.commit();
      }
      catch (SQLException ex) {
        ret = ex;
      }
    }

    //clear all cached resultsets
    synchronized (statements) {
      for (int i = statements.size() - 1; i >= 0; i--) {
        DatabaseStatement statement;
        if (settings.embedded) { // not a weak reference
          statement = (DatabaseStatement) statements.get(i);
        }
        else {
          statement = (DatabaseStatement) ((WeakReference) statements.get(i)).get();
        }
        if (statement != null) {
          try {
            statement.closeAllResults();
          }
          catch (SQLException ex) {
            // Each new failure takes the earlier one as its next exception. For example, a commit
            // error E1 followed by a statement error E2 throws E2, with E1 chained behind it.
            ex.setNextException(ret);
            ret = ex;
          }
        }
      }
      // Warnings are cleared on every commit, whether or not the commit succeeded.
      clearWarnings();
    }

    if (ret != null) {
      throw ret;
    }
  }

  /**
   * Unlike commit, rollback leaves the statements' open results alone.
   */
  @Override
  public void rollback() throws SQLException {
    SQLException ret = null;
    synchronized (this) {
      getStartStateChecked();
      try {
        connState.rollback();
      }
      catch (SQLException ex) {
        ret = ex;
      }
    }

    if (ret != null) {
      throw ret;
    }
  }

  protected void rollbackTo(String savepointID) throws SQLException {
    // A null savepoint name means a full rollback, while an empty name is rejected.
    if (savepointID == null) {
      rollback();
      return;
    } else if (savepointID.length() == 0) {
      throw SQLState.SQLException("savepoint name is null", 270337);
    }

    SQLException ret = null;
    synchronized (this) {
      getStartStateChecked();

      // Savepoints only exist inside a manual transaction, so autocommit mode refuses them.
      if (connState.autoCommit) {
        throw SQLState.SQLException("connection is autocommit", 139299);
      }

      try {
        connState.rollbackTo(savepointID);
      }
      catch (SQLException ex) {
        ret = ex;
      }
    }

    if (ret != null) {
      throw ret;
    }
  }

  protected void releaseTo(String savepointID) throws SQLException {
    // Unlike rollbackTo, a null name is rejected here as well as an empty one.
    if (savepointID == null || savepointID.length() == 0) {
      throw SQLState.SQLException("savepoint name is null", 270337);
    }

    SQLException ret = null;
    synchronized (this) {
      getStartStateChecked();

      if (connState.autoCommit) {
        throw SQLState.SQLException("connection is autocommit", 139299);
      }

      try {
        connState.release(savepointID);
      }
      catch (SQLException ex) {
        ret = ex;
      }
    }

    if (ret != null) {
      throw ret;
    }
  }

  /**
   * Passing null to connState.createSavepoint makes an unnamed savepoint; createNamedSavepoint
   * passes the caller's name.
   */
  protected SavepointImpl createSavepoint() throws SQLException {
    synchronized (this) {
      getStartStateChecked();

      if (connState.autoCommit) {
        throw SQLState.SQLException("connection is autocommit", 139299);
      }

      return connState.createSavepoint(null);
    }
  }

  protected SavepointImpl createNamedSavepoint(String savepointID) throws SQLException {
    if (savepointID == null || savepointID.length() == 0) {
      throw SQLState.SQLException("savepoint name is null", 270337);
    }
    synchronized (this) {
      getStartStateChecked();

      if (connState.autoCommit) {
        throw SQLState.SQLException("connection is autocommit", 139299);
      }

      return connState.createSavepoint(savepointID);
    }
  }

  @Override
  public void close() throws SQLException {
    // The unlocked check returns fast for a connection already closed. The second check under the
    // lock makes sure only one thread runs the shutdown.
    if (closed) {
      return;
    }
    synchronized (this) {
      if (closed) {
        return;
      }
      closed = true;

      SQLException rety = null;

      // discard uncommitted changes
      try {
        // Uncommitted work is rolled back, and releaseHandles runs in finally so table handles are
        // freed even when the rollback fails.
        connState.rollback();
      }
      catch (SQLException ex) {
        rety = ex;
      }
      finally {
        connState.releaseHandles();
      }

      try {
        synchronized (statements) {
          // The last index is read again on each pass instead of being decremented, so the loop
          // stays correct even if closing a statement removes entries from the list.
          for (int i = statements.size() - 1; i >= 0; i = statements.size() - 1) {
            Statement statement;
            if (settings.embedded) { // not a weak reference
              statement = (Statement) statements.get(i);
            }
            else {
              statement = (Statement) ((WeakReference) statements.get(i)).get();
            }
            // The entry is removed before close is called, so a statement that throws still leaves
            // the list.
            statements.removeAt(i);
            if (statement != null) {
              try {
                statement.close();
              }
              catch (SQLException ex) {
                ex.setNextException(rety);
                rety = ex;
              }
            }
          }
        }
        // Every cached CompiledSql is dropped and scheduled for release at once.
        clearResultCache();
      } finally {
        clearWarnings();
        metaData = null;
        // The listener hears code 201 only if one is set; the first queued exception is thrown
        // only after all cleanup is done.
        if (transactionListener != null) {
          doTransaction(201, this);
        }
        if (rety != null) {
          throw rety;
        }
      }
    }
  }

  @Override
  protected void finalize() {
    try {
      close();
    }
    catch (SQLException ex) {}

    this.statements = null;
    settings = null;
    connState = null;
  }

  @Override
  public boolean isClosed() throws SQLException {
    return closed;
  }

  @Override
  public DatabaseMetaData getMetaData() throws SQLException {
    getStartStateChecked();

    // Built on the first call with the connection's encoding and reused after that.
    if (this.metaData == null) {
      this.metaData = new DatabaseMetaDataImpl(this, settings.encoding);
    }

    return this.metaData;
  }

  /**
   * set readonly
   * @param cause boolean
   * @throws SQLException
   */
  @Override
  public void setReadOnly(boolean cause) throws SQLException {
    synchronized (this) {
      getStartStateChecked();

      // Only records the flag in connState; this method enforces nothing further.
      connState.readOnly = cause;
    }
  }

  @Override
  public boolean isReadOnly() throws SQLException {
    synchronized (this) {
      getStartStateChecked();
      return connState.readOnly;
    }
  }

  @Override
  public void setCatalog(String catalog) throws SQLException {
    getStartStateChecked();
    // The catalog name goes through normalizeName, so for example 'data' in quotes is stored as
    // data, and "." or an empty string is stored as null.
    getSettings().catalog = normalizeName(catalog);
  }

  @Override
  public String getCatalog() throws SQLException {
    getStartStateChecked();
    return getSettings().catalog;
  }

  @Override
  public void setTransactionIsolation(int isolation) throws SQLException {
    synchronized (this) {
      getStartStateChecked();

      // The commit runs before the level is checked, so an invalid level still ends the current
      // transaction before the exception.
      commit();

      if (isolation != Connection.TRANSACTION_READ_UNCOMMITTED
          && isolation != Connection.TRANSACTION_READ_COMMITTED
          && isolation != Connection.TRANSACTION_REPEATABLE_READ
          && isolation != Connection.TRANSACTION_SERIALIZABLE
          && isolation != Connection.TRANSACTION_NONE) {
        throw SQLState.SQLException(
            "Connection.setTransactionIsolation(int level) only accept Connection.TRANSACTION_READ_UNCOMMITTED, Connection.TRANSACTION_READ_COMMITTED, Connection.TRANSACTION_REPEATABLE_READ, Connection.TRANSACTION_SERIALIZABLE, or Connection.TRANSACTION_NONE",
            139299);
      }
      applyIsolation(isolation);
    }
  }

  protected void applyIsolation(int isolation) {
    // Does not commit; callers commit first. TRANSACTION_NONE also forces autoCommit on, because
    // that level allows no transaction.
    connState.isolation = isolation;

    if (isolation == Connection.TRANSACTION_NONE) {
      connState.autoCommit = true; // no transaction allowed
    }
  }

  @Override
  public int getTransactionIsolation() throws SQLException {
    synchronized (this) {
      getStartStateChecked();
      return connState.isolation;
    }
  }

  public void addWarning(SQLWarning newWarning) {
    // The first warning becomes the head. Later ones go through setNextWarning, which adds them at
    // the end of the existing chain.
    synchronized (warningLock) {
      if (warnings == null) warnings = newWarning;
      else warnings.setNextWarning(newWarning);
    }
  }

  @Override
  public SQLWarning getWarnings() throws SQLException {
    getStartStateChecked();
    synchronized (warningLock) {
      return warnings;
    }
  }

  @Override
  public void clearWarnings() throws SQLException {
    synchronized (warningLock) {
      warnings = null;
    }
  }

  /**
   * The identifier and table name length bounds are fixed values here; subclasses can override
   * these protected methods.
   */
  protected int getMaxIdentifierLength() {
    return 5;
  }

  protected int getMinIdentifierLength() {
    return 1;
  }

  protected int getMaxTableNameLength() {
    return 5;
  }

  protected int getMinTableNameLength() {
    return 1;
  }

  protected int getDriverIndex() {
    // A positive driverType is treated as 1-based and turned into an index into Driver_Infos; for
    // example, 3 becomes 2, while 0 or a negative value is used as it is. runCommand indexes
    // usageCounts by driverType directly, not by this index.
    int index = settings.driverType;
    if (index > 0) {
      index--;
    }
    return index;
  }

  /** The calendar the connection's dates and times are read in: the default time zone's. */
  protected java.util.Calendar getCalendar() {
    return java.util.Calendar.getInstance();
  }

  protected String getDriverName() {
    // The name is built from columns 0 and 3 of the driver's Driver_Infos row.
    int index = getDriverIndex();
    return "HXTT " + SQLState.Driver_Infos[index][0] + " JDBC Driver -- A Type 4 JDBC" +
           "3.0" + " driver for " +
           SQLState.Driver_Infos[index][3];
  }

  protected abstract String getProtocolName();
  protected abstract ObjectList queryTables(String cataTableCat, String schemaPattern, String tableNamePattern, String[] typeTxt, String charset) throws SQLException;
  protected abstract ObjectList queryColumns(String catalog, String schema, String tableName, String columnNamePattern) throws SQLException;
  protected abstract ObjectList queryPrimaryKeys(String catalog, String schema, String tableName, String charset) throws SQLException;

  protected ObjectList getSchemas(String cataTableCat, String schemaPattern) throws SQLException {
    // Every catalog becomes a row whose schema is the fixed quoted-dot marker. A null or empty
    // filter, or one equal to that marker, matches all catalogs; any other filter must equal the
    // catalog name ignoring case.
    ObjectList schemas = getCatalogList();
    ObjectList ret = new ObjectList(schemas.size());
    Object[] row;

    final String schemaType = "\".\"";
    boolean logical = cataTableCat == null || cataTableCat.length() == 0 || cataTableCat.equalsIgnoreCase("\".\"");

    for (int m = 0; m < schemas.size(); m++) {
      String schema = (String) ((Object[]) schemas.get(m))[0];
      if (logical || cataTableCat.equalsIgnoreCase(schema)) {
        row = new Object[2];//0- TABLE_SCHEM, 1- TABLE_CATALOG
        row[0] = schemaType;
        row[1] = schema;
        ret.add(row);
      }
    }
    // When nothing matches, a single row carrying the requested catalog name is returned, so the
    // list is never empty. For example, filter "sales" against catalogs [x, y] gives one row with
    // catalog "sales".
    if (ret.size() == 0) {
      row = new Object[2];//0- TABLE_SCHEM, 1- TABLE_CATALOG
      row[0] = schemaType;
      row[1] = cataTableCat;
      ret.add(row);
    }
    return ret;
  }

  protected ObjectList getCatalogList() throws SQLException {
    ObjectList objects = new ObjectList(20);

    final String[] searchPath = getCatalogSearchPath();

    // collectTables walks the root folder recursively. With no search path, every directory is
    // listed as a slash-joined nested path such as "a/b".
    collectTables(objects, getSettings().rootFolder, null, searchPath);

    int[] columns = new int[]{0};
    // Rows are cut down to column 0, lower-cased and sorted by projectRows.
    objects = projectRows(objects, columns, getCharset());

    // The quoted-dot entry is always placed first when there is no search path or driverType is 2;
    // otherwise it is added only when nothing was found.
    if (searchPath != null && getSettings().driverType != 2) {
      if (objects.size() == 0) {
        objects.insert(0, new Object[]{"\".\""});
      }
    }
    else {
      objects.insert(0, new Object[]{"\".\""});
    }
    return objects;
  }

  /**
   * Subclasses return a list of accepted file suffixes here; null makes catalog listing show
   * directories only.
   */
  protected String[] getCatalogSearchPath() { return null; }

  protected final static String[] listChildNames(DatabaseFile baseFile) throws SQLException {
    // Returns null for a missing file or one that is not a directory, instead of trying to list
    // it.
    return (baseFile != null && baseFile.isDirectory()) ? listFileNames(baseFile) : null;
  }

  protected final static String[] listFileNames(DatabaseFile baseFile) {
    try {
      // A listing failure is turned into null, and callers treat null as "no children".
      return baseFile.list();
    }
    catch (SQLException ex) {
      return null;
    }
  }

  private void collectTables(ObjectList objects, DatabaseFile baseFile, String log_root, String[] acceptSuffixs) throws SQLException {
    // Directories are always descended into. A directory is listed itself only when there is no
    // suffix filter or driverType is 2, and a file is listed only when its suffix is found in
    // acceptSuffixs by binary search, which requires that array to be sorted. For example, with no
    // filter, a root holding a/b gives "a" and "a/b".
    if (baseFile == null) {
      return;
    }
    String[] names = listFileNames(baseFile);
    if (names != null) {
      for (int i = 0; i < names.length; i++) {
        DatabaseFile file = baseFile.getChild(names[i]);
        if (file.isDirectory()) {
          String logical = file.getName();
          if (log_root != null) {
            logical = log_root + '/' + logical;
          }
          if (acceptSuffixs == null || getSettings().driverType == 2) {
            objects.add(new Object[]{logical});
          }

          collectTables(objects, file, logical, acceptSuffixs);
        }
        else if (acceptSuffixs != null && file.isFile()) {
          if (file.getSuffix() != null && BinarySearch.search(acceptSuffixs, file.getSuffix()) >= 0) {
            String logical = file.getName();
            if (log_root != null) {
              logical = log_root + '/' + logical;
            }
            // accept
            objects.add(new Object[]{logical});
          }
        }
      }
    }
  }

  /**
   * get table types: "TABLE","VIEW" supported
   * @return ObjectList
   * @throws SQLException
   */
  protected ObjectList getTableTypes() throws SQLException {
    // Always the same two rows, one for TABLE and one for VIEW.
    ObjectList types = new ObjectList(2);
    types.add(new Object[]{"TABLE"});
    types.add(new Object[]{"VIEW"});
    return types;
  }

  protected abstract ObjectList getTypeInfo() throws SQLException;
  protected abstract ObjectList getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException;
  protected abstract ObjectList getPrimaryKeys(String catalog, String schema, String tableName) throws SQLException;
  protected abstract ObjectList getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException;

  protected Object[] getRowIdColumn(String catalog, String schema, String tableName) throws SQLException {
    // Looks up the column named _rowid_ through queryColumns and uses it only when exactly one row
    // matches. Entries 4 to 8 of that column row are copied into slots 2 to 6, between a fixed
    // scope of 0 and a pseudo flag of 2.
    ObjectList col = queryColumns(catalog, schema, tableName, "_rowid_");
    if (col.size() == 1) {
      Object[] columnRow = (Object[]) col.get(0);
      Object[] row = new Object[8];

      // 1. SCOPE Short
      // 2. COLUMN_NAME
      // 3. DATA_TYPE int
      // 4. TYPE_NAME
      // 5. COLUMN_SIZE Int
      // 6. BUFFER_LENGTH
      // 7. DECIMAL_DIGITS Int
      // 8. PSEUDO_COLUMN Short : bestRowPseudo = 2

      row[0] = new Short((short) 0);
      row[1] = "_rowid_";
      row[2] = columnRow[4];
      row[3] = columnRow[5];
      row[4] = columnRow[6];
      row[5] = columnRow[7];
      row[6] = columnRow[8];
      row[7] = new Short((short) 2);
      return row;
    }
    else {
      return null;
    }
  }

  protected abstract ObjectList getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException;
  protected abstract ObjectList getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException;

  protected abstract ObjectList getSuperTypes(String catalog, String schema, String table) throws SQLException;

  protected abstract ObjectList getUDTs(String catalog, String schemaPattern, String typeNamePattern) throws SQLException;
  protected abstract ObjectList getFunctionColumns(String catalog, String schema, String function, String column, String charset, String className) throws SQLException;
  protected abstract ObjectList getAttributes(String catalog, String schema, String typeName, int[] supportedColumns) throws SQLException;

  protected final static ObjectList projectRows(ObjectList objects, int[] columns, String charset) throws SQLException {
    // With zero or one row, the input is returned as it is, without projection.
    if (objects.size() <= 1) {
      return objects;
    }
    // Builds one key row per input row from the chosen columns, with string keys normalized and
    // lower-cased. RowSorter.sort then receives the original rows, all-false flags and these keys,
    // and its result is returned.
    ObjectList ret = new ObjectList(objects.size());
    for (int j = 0; j < objects.size(); j++) {
      Object[] row = (Object[]) objects.get(j);
      Object[] rety = new Object[columns.length];
      for (int i = 0; i < columns.length; i++) {
        rety[i] = row[columns[i]];
        if (rety[i] instanceof String) {
          rety[i] = normalizeName((String) rety[i]).toLowerCase();
        }
      }
      ret.add(rety);
    }
    return RowSorter.sort(objects, new boolean[columns.length], ret, charset);
  }

  @Override
  public Statement createStatement() throws SQLException {
    // The no-argument form takes forward-only and read-only results, with holdability taken from
    // connState.
    return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
  }

  @Override
  public Statement createStatement(int resultSetType,
                                   int resultSetConcurrency) throws
      SQLException {
    return createStatement(resultSetType,
                           resultSetConcurrency,
                           connState.holdability);
  }

  @Override
  public Statement createStatement(int resultSetType, int resultSetConcurrency,
                                   int resultSetHoldability) throws SQLException {
    // The start state is checked before the statement is built; registering it lets commit close
    // its results and close close the statement itself.
    DatabaseStatement statement = null;
    getStartStateChecked();
    statement = new DatabaseStatement(this, resultSetType,
                                  resultSetConcurrency,
                                  resultSetHoldability);
    registerStatement(statement);
    return statement;
  }

  @Override
  public PreparedStatement prepareStatement(String sql) throws SQLException {
    return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
  }

  @Override
  public PreparedStatement prepareStatement(String sql,
                                            int resultSetType,
                                            int resultSetConcurrency) throws
      SQLException {
    return prepareStatement(sql,
                            resultSetType,
                            resultSetConcurrency,
                            connState.holdability);
  }

  @Override
  public PreparedStatement prepareStatement(String sql,
                                            int resultSetType,
                                            int resultSetConcurrency,
                                            int flags) throws SQLException {
    PreparedStatement statement = null;
    statement = createPreparedStatement(sql,
                                        resultSetType,
                                        resultSetConcurrency,
                                        flags,
                                        Boolean.TRUE);
    return statement;
  }

  private PreparedStatement createPreparedStatement(String sql, int resultSetType,
                                                    int resultSetConcurrency, int flags,
                                                    Object condition) throws SQLException {
    PreparedStatement statement = null;
    getStartStateChecked();
    // The condition object reaches PreparedStatementImpl unchanged: Boolean.TRUE, null, an int[]
    // of column indexes or a String[] of column names.
    statement = new PreparedStatementImpl(this, sql, resultSetType, resultSetConcurrency, flags, condition);
    registerStatement(statement);
    return statement;
  }

  @Override
  public Map getTypeMap() throws SQLException {
    // A map is created lazily, so a null stored by setTypeMap is replaced by a new empty map on
    // the next read.
    if (typeMap == null)
      typeMap = new HashMap(0);
    return typeMap;
  }

  @Override
  public void setTypeMap(Map value) throws SQLException {
    // Stores the caller's map reference as given, null included.
    typeMap = value;
  }

  /**
   * Query results and parsing use this encoding throughout the class.
   */
  public String getCharset() {
    return settings.encoding;
  }

  protected int getPageSize() {
    return getSettings().pageSize;
  }

  protected void setReadOnlyFlag(boolean value) {
    settings.readOnlyFlag = value;
  }

  private void registerStatement(Statement statement) {
    // Embedded connections hold statements strongly. Otherwise a WeakReference is stored, so a
    // statement the caller drops without closing can still be garbage collected; the wrapper is
    // created before the lock is taken.
    if (settings.embedded) { // statements are kept by strong references
      synchronized (statements) {
        this.statements.add(statement);
      }
    }
    else {
      WeakReference reference = new WeakReference(statement);
      synchronized (statements) {
        this.statements.add(reference);
      }
    }
  }

  protected void unregisterStatement(Statement statement) {
    synchronized (statements) {
      // Embedded lists remove by the object itself. Otherwise the scan goes newest-first, compares
      // referents by identity and removes only the first match; cleared references stay until
      // close empties the list.
      if (settings.embedded) { // not a weak reference
        statements.remove(statement);
      }
      else {
        for (int i = statements.size() - 1; i >= 0; i--) {
          if (((WeakReference) statements.get(i)).get() == statement) {
            statements.removeAt(i);
            break;
          }
        }
      }
    }
  }

  // single insert/query/update/delete commands with a resolved table are kept for reuse
  protected void recycleCompiledSql(CompiledSql compiled, boolean reusable) {
    // A compiled statement is cached only when it is reusable, has exactly one command of type 71
    // to 75, and its first plan exists with non-null state.fields. Everything else is scheduled
    // for release after resultSetCacheTime.
    if (reusable && compiled.commands != null && compiled.commands.length == 1) {
      switch (compiled.commands[0].type) {
        case 71:
        case 72:
        case 73:
        case 74:
        case 75:
          if (compiled.plans[0] != null && compiled.plans[0].state.fields != null) {
            cacheCompiledSql(compiled);
            return;
          }
          break;
        default:
          break;
      }
    }
    compiled.scheduleRelease(getSettings().resultSetCacheTime);
  }

  private void cacheCompiledSql(CompiledSql compiled) {
    // Above 300 entries, entries without commands and non-reusable ones are purged first, and the
    // latter are also scheduled for release. If more than 150 remain after that, the whole cache
    // is emptied. For example, 320 entries with 100 purged leaves 220, which empties the cache, so
    // the new entry starts it again at size 1.
    if (resultCache.size() > 300) {
      synchronized (resultCache) {
        Object[] cached = resultCache.values();
        for (int i = 0; i < cached.length; i++) {
          CompiledSql entry = (CompiledSql) cached[i];
          if (entry.commands == null) {
            resultCache.remove(entry.getSql());
          } else if (!entry.reusable) {
            resultCache.remove(entry.getSql());
            entry.scheduleRelease(getSettings().resultSetCacheTime);
          }
        }
      }
      if (resultCache.size() > 150) {
        clearResultCache();
      }
    }
    // The entry is stored under its SQL text, so a later compileSql with the same text can take it
    // back.
    resultCache.put(compiled.getSql(), compiled);
    synchronized (resultCache) {
      if (resultCacheManager == null) {
        resultCacheManager = new ResultCache();
      }
    }
    int cacheTime = getSettings().resultSetCacheTime;
    // The manager gets the entry's last access time and the cache time; the false flag is passed
    // through unchanged.
    resultCacheManager.schedule(compiled, compiled.getLastAccess(), cacheTime, false);
  }

  private void clearResultCache() {
    Object[] cached;
    int i;
    // The snapshot and clear happen under the lock, and each release, with -1 as the delay, runs
    // after the lock is released.
    synchronized (resultCache) {
      cached = resultCache.values();
      resultCache.clear();
      i = 0;
    }
    for (; i < cached.length; i++) {
      ((CompiledSql) cached[i]).scheduleRelease(-1);
    }
  }

  protected CompiledSql compileSql(String sql, boolean unescape) throws SQLException {
    // With unescape on, text containing a backslash is unescaped first, and the unescaped text is
    // the cache key.
    if (unescape && sql.indexOf("\\") >= 0) {
      sql = Converter.fromChars(Unescaper.unescape(sql.toCharArray()));
    }
    // Removing the entry hands it to this caller alone. An entry with null commands is touched but
    // thrown away, and the text is parsed again.
    CompiledSql compiled = (CompiledSql) resultCache.remove(sql);
    if (compiled != null) {
      compiled.touch();
      if (compiled.commands != null) {
        return compiled;
      }
    }
    return new CompiledSql(this, parseSql(sql), sql);
  }

  protected synchronized void executeAll(ObjectList results, DatabaseStatement statement, int mode, CompiledSql compiled, Object[] batch, Object generatedKeys)
      throws SQLException {
    try {
      // The listener sees the statement's SQL and code 202 before execution and code 203 after it.
      // Code 203 is skipped when a command throws.
      if (transactionListener != null) {
        setCurrentSql(compiled.getSql());
        transactionListener.doTransaction(202, this);
      }
      for (int i = 0; i < compiled.commands.length; i++) {
        // Results are gathered in command order: a Number or ResultSet is added as it is; an
        // Object[] pair, which runCommand returns for an insert that produced a keys ResultSet,
        // adds its count and then the keys if they are non-null; null and any other value are
        // dropped. For example, an insert with keys followed by a query adds [count, keys,
        // resultSet].
        Object result = executeCommand(statement, mode, compiled, batch, compiled.commands[i], compiled.getPlan(i, statement), generatedKeys);
        if (!(result instanceof Number) && !(result instanceof ResultSet)) {
          if (result instanceof Object[]) {
            Object[] pair = (Object[]) result;
            results.add(pair[0]);
            if (pair[1] != null) {
              results.add(pair[1]);
            }
          }
        } else {
          results.add(result);
        }
      }
      if (transactionListener != null) {
        transactionListener.doTransaction(203, this);
      }
      // The automatic commit only happens when autocommit is on and isolation is not NONE; under
      // NONE there is no transaction to commit.
      if (connState.isolation != Connection.TRANSACTION_NONE && connState.autoCommit) {
        commit();
      }
    } catch (SQLException ex) {
      throw ex;
    } catch (Exception ex) {
      throw SQLState.SQLException(null, ex, 393216);
    }
  }

  /**
   * Runs only the first command and returns its raw result, which may be an Object[] of count and
   * keys, since no unpacking is done here; the listener gets the first statement's own SQL text.
   */
  protected synchronized Object executeFirst(DatabaseStatement statement, int mode, CompiledSql compiled, Object[] batch, Object generatedKeys) throws SQLException {
    try {
      if (transactionListener != null) {
        setCurrentSql(compiled.getStatementSql(0));
        transactionListener.doTransaction(202, this);
      }
      Object result = executeCommand(statement, mode, compiled, batch, compiled.commands[0], compiled.getPlan(0, statement), generatedKeys);
      if (transactionListener != null) {
        transactionListener.doTransaction(203, this);
      }
      if (connState.isolation != Connection.TRANSACTION_NONE && connState.autoCommit) {
        commit();
      }
      return result;
    } catch (SQLException ex) {
      throw ex;
    } catch (Exception ex) {
      throw SQLState.SQLException(null, ex, 393216);
    }
  }

  private Object executeCommand(DatabaseStatement statement, int mode, CompiledSql compiled, Object[] batch, Command command, ExecutionPlan plan, Object generatedKeys) throws SQLException {
    // Mode 72 only accepts command types 72, 73, 191 and 184, and mode 74 refuses types 72 and 73;
    // every other pairing passes.
    switch (mode) {
      case 72:
        if (command.type != 72 && command.type != 73 && command.type != 191 && command.type != 184) {
          throw SQLState.SQLException("Error: Please use executeUpdate, not executeQuery", 155648);
        }
        break;
      case 74:
        if (command.type != 72 && command.type != 73) {
          break;
        }
        throw SQLState.SQLException("Error: Please use executeQuery, not executeUpdate", 155648);
      default:
        break;
    }
    // With no batch, the command runs once against the current parameter bindings.
    if (batch == null) {
      return runCommand(statement, mode, compiled, command, plan, generatedKeys);
    }
    // batch[0] holds an inclusive first and last row, so {0, 9} means a count of 10.
    int[] range = (int[]) batch[0];
    int count = range[1] - range[0] + 1;
    // large batches of a single-row insert go through the bulk path
    if (count > 5 && !getSettings().trialVersion) {
      switch (command.type) {
        case 71: {
          QueryParams insert = (QueryParams) plan;
          if (insert.values != null && insert.values.length == 1 && insert.state.blobs == null) {
            Object[] values = insert.values[0];
            Object[] constants = new Object[values.length];
            boolean constantOnly = true;
            IntList columns = new IntList();
            IntList parameters = new IntList();
            for (int i = 0; i < values.length; i++) {
              if (values[i] instanceof ParameterExpression) {
                columns.add(insert.columns[i]);
                parameters.add(((ParameterExpression) values[i]).getParameterIndex());
              } else {
                if (ExpressionUtil.containsColumn(values[i])) {
                  constantOnly = false;
                  break;
                }
                constants[i] = ExpressionUtil.resolveValue(values[i], getSettings().flags, settings.encoding);
              }
            }
            // Parameters must also cover the whole bound row width, or no rows may be bound at
            // all. With no parameter columns, both lists stay null, so insertBatch repeats the
            // constants only.
            if (constantOnly && (compiled.bindings.rows == null || parameters.size() == compiled.bindings.rows[0].length)) {
              int[] columnList = null;
              int[] parameterList = null;
              if (columns.size() > 0) {
                columnList = columns.toArray();
                parameterList = parameters.toArray();
              }
              return new Integer(ExpressionBinder2.insertBatch(insert, compiled, batch, count, constants, columnList, parameterList, getSettings()));
            }
          }
          break;
        }
        default:
          break;
      }
    }
    // The fallback runs once per batch row and advances bindings.rowIndex after each. A result
    // that is not a Number leaves 0 in its count slot.
    int[] counts = new int[count];
    int done = 0;
    try {
      for (; done < count; done++) {
        Object result = runCommand(statement, mode, compiled, command, plan, generatedKeys);
        if (result instanceof Number) {
          counts[done] = ((Number) result).intValue();
        }
        compiled.bindings.rowIndex++;
      }
      return new Integer(done);
    } finally {
      if (done < count) {
        counts = BinarySearch.copyRange(counts, 0, done, done);
      }
      batch[1] = counts;
    }
  }

  private Object runCommand(DatabaseStatement statement, int mode, CompiledSql compiled, Command command, ExecutionPlan plan, Object generatedKeys) throws SQLException {
    switch (command.type) {
      // Dispatches on the command type. Each DDL case that changes a table, index, view, catalog
      // or database commits first and empties the compiled-SQL cache, so nothing cached before the
      // change is reused after it.
      case 2:
        return new Integer(createCatalog(((CreateCatalogCommand) command).ifNotExists != null, ((CreateCatalogCommand) command).name));
      case 3:
        commit();
        clearResultCache();
        return new Integer(createIndex(((CreateIndex) command).ifNotExists != null, ((CreateIndex) command).table,
            ((CreateIndex) command).indexName, ((CreateIndex) command).unique != null, ((CreateIndex) command).columns));
      case 4:
        commit();
        clearResultCache();
        return new Integer(dropIndex(((DropIndexCommand) command).ifExists != null, ((DropIndexCommand) command).table,
            ((DropIndexCommand) command).indexName, ((DropIndexCommand) command).existing));
      case 5: {
        CreateDatabaseCommand create = (CreateDatabaseCommand) command;
        InputStream stream = null;
        // The source parameter is bound and evaluated. Only an InputStream is used; any other
        // value leaves stream null, and createDatabase then rejects the request.
        if (create.source != null) {
          ParameterExpression source = create.source;
          source.bind(compiled.bindings);
          Object value = source.evaluate(getSettings().flags, getCharset());
          if (value instanceof InputStream) {
            stream = (InputStream) value;
          }
        }
        return new Integer(createDatabase(create.ifNotExists != null, create.name, stream));
      }
      case 6:
        commit();
        clearResultCache();
        return new Integer(dropDatabase(((LiteralExpr) command).flag != null, ((LiteralExpr) command).text2));
      case 7:
        return new Integer(UserCommands.grant(this, ((SourceBinding) command).owner, ((SourceBinding) command).options));
      case 8:
        return new Integer(UserCommands.createUser(this, ((CreateUserCommand) command).ifNotExists != null, ((CreateUserCommand) command).user, ((CreateUserCommand) command).password));
      case 9:
        return new Integer(UserCommands.dropUser(this, ((FlagState) command).flagValue != null, ((FlagState) command).table));
      case 10:
        return new Integer(ExpressionBinder2.createView((ParameterState) command, compiled, statement, getSettings()));
      case 11:
        commit();
        clearResultCache();
        return new Integer(dropView((DropViewCommand) command));
      case 71: {
        // trial versions accept a limited number of statements
        if (getSettings().trialVersion) {
          // usageCounts is static, indexed by driverType and shared by every connection of the
          // process, and types 71, 72, 73 and 74 all add to it. Here an insert adds 1 and fails
          // once the total passes 503.
          usageCounts[settings.driverType]++;
          if (usageCounts[settings.driverType] > 503) {
            throw SQLState.limitedFunction("HXTT " + SQLState.Driver_Infos[getDriverIndex()][0] + " " + getProtocolName());
          }
        }
        // The shared slot is filled with the requested keys, and executeInsert only gets the slot
        // when keys were asked for. If the slot then holds a ResultSet, the count and the keys
        // come back as a pair.
        outParamHolder[0] = generatedKeys;
        Object result = new Integer(ExpressionBinder2.executeInsert(compiled.reusable, (QueryParams) plan, statement, generatedKeys == null ? null : outParamHolder, getSettings()));
        if (outParamHolder[0] instanceof ResultSet) {
          result = new Object[]{result, outParamHolder[0]};
        }
        return result;
      }
      case 72:
      case 73:
        // Queries add 1 when embedded and 10 otherwise, with a limit of 502. For example, with no
        // other traffic, a non-embedded connection's 51st query raises the total to 510 and
        // throws. statement.rowLimit is also capped by driverType.
        if (getSettings().trialVersion) {
          if (settings.embedded) {
            usageCounts[settings.driverType]++;
          } else {
            usageCounts[settings.driverType] += 10;
          }
          if (usageCounts[settings.driverType] > 502) {
            throw SQLState.limitedFunction("HXTT " + SQLState.Driver_Infos[getDriverIndex()][0] + " " + getProtocolName());
          }
          switch (settings.driverType) {
            case 4:
            case 6:
              statement.rowLimit = 5000;
              break;
            case 12:
            case 14:
              statement.rowLimit = 100;
              break;
            case 16:
              statement.rowLimit = 2000;
              break;
            default:
              statement.rowLimit = 1000;
              break;
          }
        }
        // Max rows and fetch size come from the statement; the two false flags are passed through
        // unchanged.
        return ExpressionBinder2.prepareQuery(compiled.reusable, (CursorParams) plan, statement, statement.getMaxRows(), statement.getFetchSize(), false, false, getSettings());
      case 74:
        if (getSettings().trialVersion) {
          // This type adds 1 to the shared counter, and its limit is 504.
          usageCounts[settings.driverType]++;
          if (usageCounts[settings.driverType] > 504) {
            throw SQLState.limitedFunction("HXTT " + SQLState.Driver_Infos[getDriverIndex()][0] + " " + getProtocolName());
          }
        }
        return new Integer(ExpressionBinder2.countAffectedRows(compiled.reusable, (PreparedRowOp) plan, statement, getSettings()));
      case 75:
        return new Integer(ExpressionBinder2.countMatchedRows(compiled.reusable, (PreparedSelect) plan, statement, getSettings()));
      case 76:
        commit();
        clearResultCache();
        return new Integer(dropTable(((DropTableCommand) command).ifExists != null, ((DropTableCommand) command).table));
      case 77:
        return new Integer(ExpressionBinder2.createTable((CreateTableCommand) command, compiled, statement, getSettings()));
      case 78:
        commit();
        clearResultCache();
        return new Integer(dropCatalog(((DropCatalogCommand) command).ifExists != null, ((DropCatalogCommand) command).table));
      case 79:
        commit();
        clearResultCache();
        return new Integer(renameTable(((BooleanCommand) command).flag != null, ((BooleanCommand) command).sqlValue));
      case 85:
        return new Integer(ExpressionBinder2.setVariable((RowListNode) command, compiled, getSettings().flags, settings.encoding));
      case 117:
        commit();
        clearResultCache();
        return new Integer(alterTable(((RequestBase) command).owner, ((RequestBase) command).request));
      case 142:
        commit();
        clearResultCache();
        return new Integer(setTableComment(((ValueCommand) command).sqlValue, ((ValueCommand) command).valueList));
      case 167: {
        TransactionSpec options;
        // A ResultHandle carries its options directly. The other form turns autocommit off first,
        // and that commits any pending work.
        if (command instanceof ResultHandle) {
          options = ((ResultHandle) command).value;
        } else {
          setAutoCommit(false);
          options = ((ExpressionNode) command).expression;
        }
        if (options != null) {
          // -80298029 marks an unspecified isolation level
          if (options.isolation != -80298029) {
            // setTransactionIsolation commits again before it applies the level.
            setTransactionIsolation(options.isolation);
          }
          if (options.readOnly != null) {
            setReadOnly(options.readOnly);
          }
        }
        return Constants.ZERO;
      }
      case 177:
        commit();
        return Constants.ZERO;
      case 178:
        // A null savepoint name makes rollbackTo perform a full rollback.
        rollbackTo(((StateMessage) command).savepointName);
        return Constants.ZERO;
      case 180:
        // An SqlText command creates a named savepoint, and any other command of this type
        // releases the named one.
        if (command instanceof SqlText) {
          createNamedSavepoint(((SqlText) command).sql);
        } else {
          releaseTo(((SqlName) command).savepointName);
        }
        return Constants.ZERO;
      case 182:
        return new Integer(ExpressionBinder2.runWithCleanup(((TableCommand) command).source, true, this));
      case 183:
        return new Integer(ExpressionBinder2.runWithCleanup(((OperandExpr) command).operand, false, this));
      case 184:
        // Only a ProcedureCall can run this command; other statements get an exception.
        if (statement instanceof ProcedureCall) {
          return ((ProcedureCall) statement).execute((ExprArgs) command, mode);
        }
        throw SQLState.SQLException("Stored procedure can be only used in CallableStatement", 270337);
      case 189:
        return new Integer(ExpressionBinder2.declareVariable((PreparedState) command, compiled, getSettings().flags, settings.encoding));
      case 191: {
        // The comment result only exists for modes 72 and 73. In other modes null is returned, and
        // executeAll drops it.
        if (mode != 72 && mode != 73) {
          return null;
        }
        ObjectList rows = new ObjectList(1);
        rows.add(new Object[]{command.text});
        // One VARCHAR column named COMMENT, sized from the comment text, holding a single row with
        // that text.
        ColumnDescriptor[] columns = {new ColumnDescriptor(null, 0, "COMMENT", 12, 1,
            ExpressionUtil.valueLength(command.text, getSettings().flags), 0, 0, settings.encoding)};
        VirtualResultSet result = new VirtualResultSet(columns, rows, settings.encoding);
        result.setStatement(statement);
        return result;
      }
      default:
        // The message reports the mode, not the command type that was not recognized.
        throw SQLState.SQLException("Inner error: an unsupported sql type: " + mode + " for " + compiled.getSql(), 40960);
    }
  }

  protected abstract int createTable(boolean isdba, TableName fileNo, ObjectList derivedFiles, ObjectList[] colRows) throws SQLException;
  protected abstract int importTable(boolean isdba, TableName fileNo, InputStream stream) throws SQLException;
  protected abstract int dropTable(boolean isdba, TableName fileNo) throws SQLException;

  protected synchronized TableState loadViewCatalog(String catalogName) throws SQLException {
    // A null catalog is cached under the empty string. The TableState is stored before its file is
    // resolved, so the entry already exists even when resolveFolder throws.
    String viewNo = catalogName == null ? "" : catalogName;
    TableState viewDir = (TableState) viewCache.get(viewNo);

    if (viewDir == null) {
      viewDir = new TableState();
      viewCache.put(viewNo, viewDir);

      DatabaseFile catalog = resolveFolder(catalogName, null);

      // For a catalog that is a file, the view file sits next to it, named with its base name; for
      // a directory, the view file lives inside it, named after STORED_OLDSUB. Both use the
      // STORED_SUBDIR extension.
      if (catalog.isFile()) {
        viewDir.file = catalog.getParent().childWithExtension(catalog.getBaseName(), STORED_SUBDIR);
      }
      else {
        viewDir.file = catalog.childWithExtension(STORED_OLDSUB, STORED_SUBDIR);
      }
    }

    // The file is checked on every call. A missing file empties the loaded views, and a newer
    // modification time reloads them; temporaryViews are never touched here.
    if (!viewDir.file.exists()) {
      // no view / view deleted
      viewDir.definitions.clear();
      viewDir.positions.clear();
    }
    else if (viewDir.file.isFile() && viewDir.lastModified < viewDir.file.lastModified()) {
      // load (modified) view file
      viewDir.lastModified = viewDir.file.lastModified();

      viewDir.definitions.clear();
      viewDir.positions.clear();

      String text = readTextFile(viewDir.file);
      if (text.length() > 0) {
        // The whole file is parsed as one script, and each ParameterState records its position in
        // definitions. For example, a file with views v1 then v2 gives positions {v1: 0, v2: 1}.
        ParsedSql parse = parseSql(text);

        for (int m = 0; m < parse.commands.size(); m++) {
          Command com = (Command) parse.commands.get(m);

          if (com instanceof ParameterState) {
            ParameterState view = (ParameterState) com;
            String name = buildTablePath(this, view.column);
            viewDir.positions.put(name, viewDir.definitions.size());
            viewDir.definitions.add(view.text);
          }
        }
      }
    }
    return viewDir;
  }

  protected void collectDescriptors(int type, ObjectList objects, String catalog, String schema, String table, String columnPattern, String charset) throws SQLException {
    TableState viewCatalog = loadViewCatalog(catalog);

    if (viewCatalog != null) {
      // Persisted definitions and temporary views are searched together, persisted ones first.
      ObjectList views = new ObjectList(viewCatalog.definitions.size() + viewCatalog.temporaryViews.size());
      views.addAll(viewCatalog.definitions);
      views.addAll(viewCatalog.temporaryViews.values(), 0);

      for (int i = 0; i < views.size(); i++) {
        String text = (String) views.get(i);

        try {
          // Each view text is parsed on its own, and a text that fails to parse is skipped by the
          // empty catch below.
          ParsedSql parse = parseSql(text);

          // Type 8 yields TABLES rows with the view name as REMARKS, and only for a view without parameters.
          // Type 5 yields 8-column rows. Type 7 stops at the first matching procedure. Type 6
          // collects columns. Other types collect nothing.
          if (type == 8 && parse.columnCount == 0) {
            for (int m = 0; m < parse.commands.size(); m++) {
              Command com = (Command) parse.commands.get(m);
              if (com instanceof ParameterState) {
                String viewName = ((ParameterState) com).column.getName();
                if (matchesPattern(viewName, table)) {
                  // 1. TABLE_CAT String
                  // 2. TABLE_SCHEM String
                  // 3. TABLE_NAME String
                  // 4. TABLE_TYPE
                  // 5. REMARKS
                  // 6. TYPE_CAT
                  // 7. TYPE_SCHEM
                  // 8. TYPE_NAME
                  // 9. SELF_REFERENCING_COL_NAME
                  // 10. REF_GENERATION
                  Object[] file = new Object[10];
                  file[0] = catalog;
                  file[1] = schema;
                  file[2] = viewName;
                  file[3] = "VIEW";
                  file[4] = viewName;
                  file[5] = null;
                  file[6] = null;
                  file[7] = null;
                  file[8] = null;
                  file[9] = null;
                  objects.add(file);
                }
              }
            }
            continue;
          }
          if (type == 5) {
            for (int m = 0; m < parse.commands.size(); m++) {
              Command com = (Command) parse.commands.get(m);
              if (com instanceof ParameterState) {
                ParameterState view = (ParameterState) com;

                String viewName = view.column.getName();
                if (matchesPattern(viewName, table)) {
                  Object[] row = new Object[8];

                  row[0] = catalog;
                  row[1] = schema;
                  row[2] = viewName;
                  row[3] = new Short((short) parse.columnCount);
                  row[4] = new Short((short) 0);
                  row[5] = new Short((short) 1);
                  row[6] = view.text;
                  row[7] = new Short((short) 2);
                  objects.add(row);
                }
              }
            }
            continue;
          }
          if (type != 7 && type != 6) {
            continue;
          }
          for (int m = 0; m < parse.commands.size(); m++) {
            Command com = (Command) parse.commands.get(m);
            if (com instanceof ParameterState) {
              ParameterState view = (ParameterState) com;
              if (matchesPattern(view.column.getName(), table)) {
                String viewName = view.column.getName();
                // The cut point is found in view.text and applied to text. The definition then
                // starts at its first "SELECT" in any case; for example, "CREATE VIEW v1 AS SELECT
                // a FROM t" becomes "SELECT a FROM t".
                String def = text.substring(view.text.indexOf(viewName) + viewName.length());
                def = def.substring(def.toUpperCase().indexOf("SELECT"));

                StoredProcedureRef proc = new StoredProcedureRef(def, parse.columnCount, true);
                if (type == 7) {
                  // For type 7 the method returns at the first matching view.
                  objects.add(proc);//one procedure enough
                  return;
                }
                proc.collectColumns(this, objects, catalog, null, viewName, columnPattern);
              }
            }
          }
        }
        catch (SQLException ex) {
        }
      }
    }
  }

  protected void collectStoredObjects(int type, ObjectList objects, String catalog, String schema, String table, String charset) throws SQLException {
    // Only views without parameters are opened. Each matching view is read through
    // CachedTableHandle.openByName, its rows go to collectRows, and it is closed in finally; any
    // failure skips that view.
    TableState viewCatalog = loadViewCatalog(catalog);

    if (viewCatalog != null) {
      ObjectList views = new ObjectList(viewCatalog.definitions.size() + viewCatalog.temporaryViews.size());
      views.addAll(viewCatalog.definitions);
      views.addAll(viewCatalog.temporaryViews.values(), 0);

      for (int l = 0; l < views.size(); l++) {
        String text = (String) views.get(l);

        try {
          ParsedSql parse = parseSql(text);
          if (parse.columnCount == 0) {
            for (int m = 0; m < parse.commands.size(); m++) {
              Command com = (Command) parse.commands.get(m);
              if (com instanceof ParameterState) {
                ParameterState view = (ParameterState) com;
                if (matchesPattern(view.column.getName(), table)) {
                  WrappedResultSet rs = CachedTableHandle.openByName(this, view.column, view.text);
                  try {
                    ByteSource.collectRows(type, objects, rs, catalog, schema, charset);
                  } finally {
                    ExpressionBinder2.closeFromItem(rs, -1);
                  }
                }
              }
            }
          }
        }
        catch (SQLException ex) {
        }//skip a failing view and continue
      }
    }
  }

  // return  0 : creation not needed
  //         1 : new view created
  protected int createView(ParameterState com) throws SQLException {
    // Always returns 1 unless it throws. A new name with nullable set goes only into the in-memory
    // temporary map, and an existing temporary view there is refused unless forceFlag is set.
    TableState viewCatalog = loadViewCatalog(getCatalog());

    String name = buildTablePath(this, com.column);
    int index = viewCatalog.positions.indexOf(name);

    if (index < 0) {
      if (com.nullable) {
        if ((String) viewCatalog.temporaryViews.get(name) != null && !com.forceFlag) {
          throw SQLState.SQLException("Failed to create view " + name + " because there is a defined view.",
                                      245760);
        }
        viewCatalog.temporaryViews.put(name, com.text);
      }
      else {
        // A new persistent view gets the next position, and its text is appended to the end of the
        // file followed by CR LF, without rewriting the rest.
        viewCatalog.positions.put(name, viewCatalog.definitions.size());
        viewCatalog.definitions.add(com.text);
        //append definition to the view file
        ByteWriter finalBytes = new ByteWriter(100);
        finalBytes.write(CharsetUtil.getBytes(com.text, settings.encoding));
        finalBytes.append((byte) 13);
        finalBytes.append((byte) 10);
        WriteContext stream = FileFactory.open(viewCatalog.file, 3, getPageSize(), getSettings());
        try {
          stream.writeRangeAt(stream.size(), finalBytes.toByteArray(), 0, finalBytes.size());
        } finally {
          stream.close();
        }
      }
    }
    else {
      // An existing persisted name needs forceFlag. With nullable set, only a temporary copy is
      // stored and the persisted entry stays.
      if (!com.forceFlag) {
        throw SQLState.SQLException("Failed to create view " + name +
                                    " because there is a defined view.",
                                    245760);
      }
      if (com.nullable) {
        viewCatalog.temporaryViews.put(name, com.text);
      }
      else {
        // Replacing a persistent view rewrites the whole file from the definitions, skipping null
        // slots; the file is truncated to the new length before the bytes are written at offset 0.
        viewCatalog.definitions.set(index, com.text);
        //rewrite whole view file
        ByteWriter finalBytes = new ByteWriter(100);

        for (int m = 0; m < viewCatalog.definitions.size(); m++) {
          String viewSQL = (String) viewCatalog.definitions.get(m);
          if (viewSQL != null) {
            finalBytes.write(CharsetUtil.getBytes(viewSQL, settings.encoding));
            finalBytes.append((byte) 13);
            finalBytes.append((byte) 10);
          }
        }
        WriteContext stream = FileFactory.open(viewCatalog.file, 3, getPageSize(), getSettings());
        try {
          stream.truncateAt(finalBytes.size());
          stream.writeRangeAt(0L, finalBytes.toByteArray(), 0, finalBytes.size());
        } finally {
          stream.close();
        }
      }
    }
    return 1;
  }

  // return   0 : no view deletion required
  //          1 : view deleted
  protected int dropView(DropViewCommand com) throws SQLException {
    TableState viewCatalog = loadViewCatalog(getCatalog());

    String name = buildTablePath(this, com.viewName);

    // The name is removed from positions first; a negative result means it was never persisted,
    // and the temporary map is tried next.
    int index = viewCatalog.positions.remove(name);
    if (index < 0) {
      if ((String) viewCatalog.temporaryViews.remove(name) == null) {
        // A name missing from both gives 0 with IF EXISTS and an exception without it.
        if (com.ifExists == null) {
          throw SQLState.SQLException("Failed to drop view " + name + " because it doesn't exist.",
                                      212992);
        }
        return 0;
      }
    }
    else {
      // The slot is set to null rather than removed, so the positions of the other views stay
      // valid indexes into definitions.
      viewCatalog.definitions.set(index, null);
      //rewrite whole view file
      ByteWriter finalBytes = new ByteWriter(100);
      for (int m = 0; m < viewCatalog.definitions.size(); m++) {
        String viewSQL = (String) viewCatalog.definitions.get(m);
        if (viewSQL != null) {
          finalBytes.write(CharsetUtil.getBytes(viewSQL, settings.encoding));
          finalBytes.append((byte) 13);
          finalBytes.append((byte) 10);
        }
      }
      // When no definition is left, the view file is deleted instead of being written empty.
      if (finalBytes.size() == 0) {
        viewCatalog.file.delete();
      }
      else {
        WriteContext stream = FileFactory.open(viewCatalog.file, 3, getPageSize(), getSettings());
        try {
          stream.truncateAt(finalBytes.size());
          stream.writeRangeAt(0L, finalBytes.toByteArray(), 0, finalBytes.size());
        } finally {
          stream.close();
        }
      }
    }
    return 1;
  }

  protected String getViewSql(TableName tname) throws SQLException {
    TableState viewCatalog = loadViewCatalog(getCatalog());

    String name = buildTablePath(this, tname);
    // Persisted definitions are looked up first, then temporary views; null means the name is in
    // neither.
    int index = viewCatalog.positions.indexOf(name);

    if (index < 0) {
      return (String) viewCatalog.temporaryViews.get(name);
    }
    else {
      return (String) viewCatalog.definitions.get(index);
    }
  }

  protected StoredProcedureRef getProcedure(String catalog, String schema, String procedureName)
      throws SQLException {
    ObjectList objects = new ObjectList();
    // Type 7 stops at the first matching view, so at most one procedure comes back.
    collectDescriptors(7, objects, catalog, null, procedureName, null, getCharset());
    if (objects.size() > 0) {
      return (StoredProcedureRef) objects.get(0);
    }
    else {
      throw SQLState.SQLException("Stored procedure " + procedureName + " doesn't exist.",
                                  212992);
    }
  }

  protected ObjectList getSchemaTables(String catalogCat, String schema, String tableName) throws SQLException {
    normalizeName(schema);
    tableName = normalizeName(tableName);

    // An empty table pattern is widened to "%" so that every view matches.
    if (tableName == null || tableName.length() == 0) {
      tableName = "%";
    }
    int[] columns = new int[]{1, 2};
    ObjectList objects = new ObjectList();
    // Type 5 rows are sorted on columns 1 and 2 by projectRows.
    collectDescriptors(5, objects, catalogCat, null, tableName, null, getCharset());
    return projectRows(objects, columns, getCharset());
  }

  protected ObjectList getTablePrivileges(String catalog, String schema, String tableName, String columnNamePattern) throws SQLException {
    String catalogName = normalizeName(catalog);
    normalizeName(schema);
    String table = normalizeName(tableName);
    String columnName = normalizeName(columnNamePattern);

    int[] columns = new int[]{1, 2};
    ObjectList objects = new ObjectList();
    // Type 6 collects the columns of matching views, filtered by the column pattern.
    collectDescriptors(6, objects, catalogName, null, table, columnName, getCharset());
    return projectRows(objects, columns, getCharset());
  }

  protected abstract int dropCatalog(boolean ifExists, TableName alias) throws SQLException;
  protected abstract int renameTable(boolean ifExists, TableName tablePair) throws SQLException;
  protected abstract int alterTable(TableName tname, IntHashMap con) throws SQLException;
  protected abstract int createIndex(boolean isCreation, TableName tableName, String indexName, boolean unique, TempIndexInfo[] tmps)
      throws SQLException;
  protected abstract int dropIndex(boolean ifExists, TableName itable, String iname, ObjectList existed) throws SQLException;
  protected abstract int setTableComment(TableName table, ObjectList comments) throws SQLException;

  // strips enclosing quotes; ".", "" and a lone quote mean no name
  protected final static String normalizeName(String table) {
    // Matching outer quotes are stripped again and again while the text is longer than two
    // characters. For example, a double-quoted 'x' becomes x, and a two-character '' is left alone
    // by the loop.
    while (table != null && table.length() > 2
        && ((table.charAt(0) == '\'' && table.charAt(table.length() - 1) == '\'')
        || (table.charAt(0) == '\"' && table.charAt(table.length() - 1) == '\"'))) {
      table = table.substring(1, table.length() - 1);
    }
    return ".".equals(table) || "".equals(table) || "\"".equals(table) ? null : table;
  }

  protected int dropDatabase(boolean ifExists, String name) throws SQLException {
    // The compressed-suffix check runs on the raw name before normalization.
    if (!DatabaseFile.hasCompressedSuffix(name)) {
      throw SQLState.SQLException(
          "Refuse to drop database " + name + " since it has not compressed file suffix.",
          249856);
    }

    name = normalizeName(name);

    if (name != null && name.length() > 0) {
      // The file is resolved under the root folder and must be contained in it; a missing file
      // gives 0 with IF EXISTS, and a directory is refused.
      DatabaseFile file = getSettings().rootFolder.getChild(name);
      if (getSettings().rootFolder.contains(file)) {
        if (!file.exists()) {
          if (ifExists) {
            return 0;
          }
          throw SQLState.SQLException("Failed to drop database " + file +
                                      " because it doesn't exist.",
                                      249856);
        }

        if (file.isDirectory()) {
          throw SQLState.SQLException("Failed to drop database " + file +
                                      " because it is a directory, not a file.",
                                      249856);
        }

        file.delete();
        return 1;
      }
    }
    // Any name that is empty after normalization, or whose file falls outside the root, ends here.
    throw SQLState.SQLException("Failed to drop database " + name + " since it is an invalid database name.", 249856);
  }

  /**
   * create database
   * @param ifNotExists boolean
   * @param name String
   * @param okStream InputStream
   * @return int
   * @throws SQLException
   */
  protected int createDatabase(boolean ifNotExists, String name, InputStream okStream) throws SQLException {
    // As with dropDatabase, the suffix is checked before quotes are stripped.
    if (!DatabaseFile.hasCompressedSuffix(name)) {
      throw SQLState.SQLException("Refuse to create database " + name + " since it has not compressed file suffix.", 249856);
    }
    name = normalizeName(name);

    if (name != null && name.length() > 0) {
      DatabaseFile file = getSettings().rootFolder.getChild(name);
      if (getSettings().rootFolder.contains(file)) {
        if (file.exists()) {
          if (ifNotExists) {
            return 0;
          }
          else {
            throw SQLState.SQLException("Failed to create database " + name + " since it exists.", 249856);
          }
        }
        else if (okStream == null) {
          throw SQLState.SQLException("Can not create database " + name + " for null inputstream.", 393216);
        }

        try {
          DatabaseFile dir = file.getParent();
          // Missing parent directories are created first, and the stream is written from offset 0
          // and closed in finally.
          if (!dir.exists() && !dir.mkdirs()) {
            throw SQLState.SQLException("Failed to create directory " + dir, 393216);
          }

          WriteContext stream = FileFactory.open(file, 1, getPageSize(), getSettings());
          try {
            stream.writeStreamAt(0L, okStream);
          } finally {
            stream.close();
            okStream = null;
          }
          return 1;
        } catch (Exception ex) {
          throw SQLState.SQLException("Failed to create database " + name + ".", 249856);
        }
      }
    }
    throw SQLState.SQLException("Failed to create database " + name + " since it is an invalid database name.", 249856);
  }

  protected int createCatalog(boolean ifNotExists, String catalogName) throws
      SQLException {
    catalogName = normalizeName(catalogName);

    if (catalogName != null && catalogName.length() > 0) {
      DatabaseFile file = getSettings().rootFolder.getChild(catalogName);

      // The directory must fall under the root. Otherwise, or for an empty name, the invalid-name
      // error below is thrown; a false from mkdirs gives a separate failure.
      if (getSettings().rootFolder.contains(file)) {
        if (file.exists()) {
          if (ifNotExists) {
            return 0;
          }
          else {
            throw SQLState.SQLException("Failed to create catalog " + catalogName + " since it exists.", 249856);
          }
        }
        if (file.mkdirs()) {
          return 1;
        }
        throw SQLState.SQLException("Failed to create catalog " + catalogName + ".", 249856);
      }
    }
    throw SQLState.SQLException("Failed to create catalog " + catalogName + " since it is an invalid catalog name.", 249856);
  }

  protected String readTextFile(DatabaseFile file) throws SQLException {
    // The file length is cast to int; a file of length zero returns "" without being opened.
    int len = (int) file.length();

    if (len > 0) {
      WriteContext stream = FileFactory.open(file, 6, getPageSize(), getSettings());
      try {
        StringBuffer sb = new StringBuffer(len);
        int p = 0;

        ByteWriter linebuf = new ByteWriter(100);
        byte[] b_buf = new byte[512];
        int count;
        String text;

        // Reads line by line from position p, which advances by the bytes consumed. Each line is
        // decoded with the connection's encoding, and empty lines are dropped; for example, lines
        // decoding to "a", "" and "b" give "a\r\nb\r\n".
        while ((count = stream.readLineTo(p, linebuf, b_buf)) > 0) {
          p += count;
          text = CharsetUtil.decode(linebuf.toByteArray(), 0, linebuf.size(), getSettings().encoding);
          linebuf.setSize(0);

          if (text != null && text.length() != 0) {
            sb.append(text);
            sb.append('\r');
            sb.append('\n');
          }
        }
        return sb.toString();
      } finally {
        stream.close();
        stream = null;
      }
    }
    else {
      return "";
    }
  }

  protected DatabaseFile resolveFolder(String catalog, String schema)
      throws SQLException {
    // Catalog and schema are applied as nested children of the root, and each is skipped when null
    // or empty.
    DatabaseFile dir = getSettings().rootFolder;

    if (catalog != null && catalog.length() > 0) {
      dir = dir.getChild(catalog);
    }

    if (schema != null && schema.length() > 0) {
      dir = dir.getChild(schema);
    }

    return dir;
  }

  protected final static DatabaseFile resolveTablePath(DatabaseConnection stmt, DatabaseFile dir, TableName table, String charset, boolean goUp) throws SQLException {
    // With goUp set, a name containing a dot after its first character is taken as a plain child
    // path; every other case adds an extension through childWithExtension, which receives the
    // charset argument.
    String tablePath = buildTablePath(stmt, table);

    if (goUp) {
      if (table.getName().indexOf('.') > 0) {
        dir = dir.getChild(tablePath);
      }
      else {
        dir = dir.childWithExtension(tablePath, charset);
      }
    }
    else {
      dir = dir.childWithExtension(tablePath, charset);
    }
    return dir;
  }

  private final static String buildTablePath(DatabaseConnection stmt, TableName table) throws
      SQLException {
    // Catalog, schema and name are joined with '/'. When the connection has a current catalog and
    // pathType returns -1, that catalog is put in front; for example, table t with current catalog
    // db gives "db/t".
    StringBuffer sb = new StringBuffer(64);

    if (table.getCatalog() != null) {
      sb.append(table.getCatalog());
      sb.append('/');
    }
    if (table.getSchema() != null) {
      sb.append(table.getSchema());
      sb.append('/');
    }
    sb.append(table.getName());

    String tablePath = sb.toString();

    // prefix the current catalog when the path has no root of its own
    if (stmt.getCatalog() != null && DatabaseFile.pathType(tablePath) == -1) {
      sb.insert(0, '/');
      sb.insert(0, stmt.getCatalog());
      tablePath = sb.toString();
    }

    return tablePath;
  }

  protected DatabaseFile getCachedFile(TableName table) throws SQLException {
    String tablePath = buildTablePath(this, table);

    synchronized (fileCache) {
      // A cached file is reused only while it still exists. Otherwise resolveTableFile is called
      // again, and the whole cache is dropped before the insert once it holds more than 300
      // entries.
      DatabaseFile cachedFile = (DatabaseFile) fileCache.get(tablePath);

      if (cachedFile == null || !cachedFile.exists()) {
        cachedFile = resolveTableFile(table);
        if (fileCache.size() > 300) {
          fileCache.clear();
        }
        fileCache.put(tablePath, cachedFile);
      }
      return cachedFile;
    }
  }

  protected abstract DatabaseFile resolveTableFile(TableName table)
      throws SQLException;

  @Override
  public void setHoldability(int holdability) throws SQLException {
    // Both standard holdability constants are accepted, and any other value throws.
    if (holdability != ResultSet.HOLD_CURSORS_OVER_COMMIT &&
        holdability != ResultSet.CLOSE_CURSORS_AT_COMMIT) {
      throw SQLState.SQLException(
          "Connection.setHoldability(int holdability) only accept ResultSet.HOLD_CURSORS_OVER_COMMIT",
          139299);
    }
    connState.holdability = holdability;
  }

  @Override
  public int getHoldability() throws SQLException {
    return connState.holdability;
  }

  @Override
  public Savepoint setSavepoint() throws SQLException {
    synchronized (this) {
      // The internal savepoint is copied into a JDBC Savepoint that carries its id and name.
      SavepointImpl savepoint = createSavepoint();
      return SavepointFactory.create(savepoint.getId(), savepoint.getName());
    }
  }

  @Override
  public Savepoint setSavepoint(String savepointID) throws SQLException {
    synchronized (this) {
      SavepointImpl point = createNamedSavepoint(savepointID);
      return SavepointFactory.create(point.getId(), point.getName());
    }
  }

  @Override
  public void rollback(Savepoint savepoint) throws SQLException {
    // The savepoint is resolved by name through getSavepointName, under the same autocommit rule
    // as rollbackTo.
    if (savepoint == null) {
      throw SQLState.SQLException("savepoint is null", 139299);
    }

    SQLException ret = null;
    synchronized (this) {
      getStartStateChecked();

      if (connState.autoCommit) {
        throw SQLState.SQLException("connection is autocommit",
                                    139299);
      }

      try {
        connState.rollbackTo(savepoint.getSavepointName());
      }
      catch (SQLException ex) {
        ret = ex;
      }
    }

    if (ret != null) {
      throw ret;
    }
  }

  @Override
  public void releaseSavepoint(Savepoint savepoint) throws SQLException {
    // The savepoint is released by name, and autocommit mode is refused just as for rollbacks.
    if (savepoint == null) {
      throw SQLState.SQLException("savepoint is null", 139299);
    }

    SQLException ret = null;
    synchronized (this) {
      getStartStateChecked();

      if (connState.autoCommit) {
        throw SQLState.SQLException("connection is autocommit",
                                    139299);
      }

      try {
        connState.release(savepoint.getSavepointName());
      }
      catch (SQLException ex) {
        ret = ex;
      }
    }

    if (ret != null) {
      throw ret;
    }
  }

  @Override
  public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
    // RETURN_GENERATED_KEYS becomes Boolean.TRUE, and any other value becomes null, which asks for
    // no keys.
    return createPreparedStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
                                   ResultSet.CONCUR_READ_ONLY, connState.holdability,
                                   autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS ? Boolean.TRUE : null);
  }

  @Override
  public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
    return createPreparedStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
                                   ResultSet.CONCUR_READ_ONLY, connState.holdability,
                                   columnIndexes);
  }

  @Override
  public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
    return createPreparedStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
                                   ResultSet.CONCUR_READ_ONLY, connState.holdability,
                                   columnNames);
  }

  private static int checkResultSetType(int v) throws SQLException {
    // Returns the value unchanged when it is one of the three result set types, and throws
    // otherwise.
    switch (v) {
      case ResultSet.TYPE_FORWARD_ONLY:
      case ResultSet.TYPE_SCROLL_INSENSITIVE:
      case ResultSet.TYPE_SCROLL_SENSITIVE:
        return v;
      default:
        throw SQLState.SQLException("Invalid resultSet type: " + v,
                                    139299);
    }
  }

  private static int checkResultSetConcurrency(int v) throws SQLException {
    // Returns the value unchanged for read-only or updatable concurrency, and throws otherwise.
    switch (v) {
      case ResultSet.CONCUR_READ_ONLY:
      case ResultSet.CONCUR_UPDATABLE:
        return v;
      default:
        throw SQLState.SQLException("Invalid resultSet concurrency: " + v,
                                    139299);
    }
  }

  public static void initDatabase(ExecutionContext settings) throws SQLException {
    // With no pool given, the database path has to be a directory.
    openDatabase(settings, null);
  }

  //can also open a file
  public static void openDatabase(ExecutionContext settings, Object okPool) throws SQLException {
    String catalogName = settings.databasePath;
    // A null okPool rejects a plain file. A String[] requires the file's suffix to be found by
    // binary search in that sorted list, and the file itself becomes the root. Any other okPool is
    // taken as an Object[]: the suffix is written to slot 0 and the parent directory becomes the
    // root.
    if (catalogName != null && catalogName.length() > 0) {
      DatabaseFile file = FileFactory.openPath(catalogName, settings);

      if (!file.isDirectory()) {
        if (file.isFile()) {
          if (okPool == null) {
            throw SQLState.SQLException(catalogName +
                                        " isn't a database directory path!",
                                        188416);
          }
          else if (okPool instanceof String[]) {
            if (file.getSuffix() == null
                || BinarySearch.search((String[]) okPool, file.getSuffix()) < 0) {
              throw SQLState.SQLException(catalogName + " isn't a database file with correct suffix!", 188416);
            }
          }
          else {
            ((Object[]) okPool)[0] = file.getSuffix();
            file = file.getParent();
          }
        }
        else if (file.isInaccessible()) {
          String message = catalogName +
              " doesn't exist or can't be accessed. If you're using mapped drives to access database files, you may need to check the security permissions.";
          throw SQLState.SQLException(message, 188416);
        }
      }
      settings.rootFolder = file;
    }
    else {
      // Without a path, a RootFolder built with a null argument serves as the root.
      settings.rootFolder = new RootFolder(null, settings);
    }
  }

  protected static boolean matchesPattern(
      String name, String wildcard) {
    // Null, empty and "%" patterns match everything; otherwise both strings are lower-cased and
    // compared by LikeMatcher, so matching ignores case.
    if (wildcard == null ||
        wildcard.length() == 0 ||
        (wildcard.length() == 1 && wildcard.charAt(0) == '%')) {
      return true;
    }
    else {
      return LikeMatcher.matches(name.toLowerCase(), wildcard.toLowerCase());
    }
  }

  protected static void collectIndexInfo(int type, ObjectList objects, DatabaseConnection conn, DatabaseFile dir, String catalog, String schema, String tableName, String charset) throws SQLException {
    // Opens the table with a null connection state and lock type 6, collects the rows, and closes
    // the source in finally.
    ByteSource rset = conn.openSource(null, dir, new TableName(catalog, schema, tableName, null), 6, 0, false);
    try {
      ByteSource.collectRows(type, objects, rset, catalog, schema, charset);
    }
    finally {
      ExpressionBinder2.closeFromItem(rset, -1);
    }
  }

  protected final static ObjectList getTableIndexInfo(int info_type, boolean unique, DatabaseConnection stmt, DatabaseFile dir, String catalog, String schema, String tableName)
      throws SQLException {
    // A directory or missing file gives an empty list without opening anything. Only info types 3
    // and 4 are served, and the source is closed even when the request throws.
    if (!dir.isFile()) {
      return new ObjectList();
    }
    ByteSource rset = stmt.openSource(null, dir, new TableName(catalog, schema, tableName, null), 6, 0, true);
    ObjectList result;
    try {
      switch (info_type) {
        case 3:
        case 4:
          result = rset.getIndexList(info_type, unique, stmt.getCharset());
          break;
        default:
          throw SQLState.SQLException("Internal Error in getTableIndexInfo: " + info_type, 270337);
      }
    }
    finally {
      ExpressionBinder2.closeFromItem(rset, -1);
    }
    return result;
  }

  protected ParsedSql parseSql(String sql) throws SQLException {
    try {
      // The parser is fed the text, then parse() returns the ParsedSql; holding the parser lock
      // keeps those two steps together.
      synchronized (sqlParser) {
        sqlParser.parseSql(sql);
        return (ParsedSql) sqlParser.parse().value;
      }
    }
    catch (SQLException ex) {
      throw ex;
    }
    catch (Exception ex) {
      throw SQLState.SQLException("Can't parse " + sql + "!", 270337);
    }
    catch (Error ex) {
      throw SQLState.SQLException("Can't parse " + sql + "!", ex, 270337);
    }
  }

  @Override
  public boolean isValid(int ms) throws SQLException {
    // The timeout is ignored; the connection counts as valid whenever the start-state check does
    // not throw.
    try {
      getStartStateChecked();
      return true;
    }
    catch (Exception ex) {
      return false;
    }
  }

  // The java.sql.Connection members of JDBC 4.0 and 4.1 that the class lacked. The driver makes
  // no LOB, XML, array or struct objects of its own, knows no schemas and uses no network.
  private final Properties clientInfo = new Properties();
  /**
   * Stored and returned only; the connection does no network work that could use it.
   */
  private int networkTimeout = 0;

  @Override
  public java.sql.Clob createClob() throws SQLException {
    throw new java.sql.SQLFeatureNotSupportedException("createClob is not supported");
  }

  @Override
  public java.sql.Blob createBlob() throws SQLException {
    throw new java.sql.SQLFeatureNotSupportedException("createBlob is not supported");
  }

  @Override
  public java.sql.NClob createNClob() throws SQLException {
    throw new java.sql.SQLFeatureNotSupportedException("createNClob is not supported");
  }

  @Override
  public java.sql.SQLXML createSQLXML() throws SQLException {
    throw new java.sql.SQLFeatureNotSupportedException("createSQLXML is not supported");
  }

  @Override
  public java.sql.Array createArrayOf(String typeName, Object[] elements) throws SQLException {
    throw new java.sql.SQLFeatureNotSupportedException("createArrayOf is not supported");
  }

  @Override
  public java.sql.Struct createStruct(String typeName, Object[] attributes) throws SQLException {
    throw new java.sql.SQLFeatureNotSupportedException("createStruct is not supported");
  }

  @Override
  public void setClientInfo(String name, String value) throws java.sql.SQLClientInfoException {
    if (closed) {
      throw new java.sql.SQLClientInfoException("Connection is closed.", null);
    }
    // A null value removes the key, because Properties cannot store a null value.
    if (value == null) {
      clientInfo.remove(name);
    }
    else {
      clientInfo.setProperty(name, value);
    }
  }

  @Override
  public void setClientInfo(Properties properties) throws java.sql.SQLClientInfoException {
    if (closed) {
      throw new java.sql.SQLClientInfoException("Connection is closed.", null);
    }
    // The whole map is replaced, so keys missing from the new properties are dropped.
    clientInfo.clear();
    if (properties != null) {
      clientInfo.putAll(properties);
    }
  }

  @Override
  public String getClientInfo(String name) throws SQLException {
    getStartStateChecked();
    return clientInfo.getProperty(name);
  }

  @Override
  public Properties getClientInfo() throws SQLException {
    getStartStateChecked();
    // A copy is returned, so callers cannot change the stored client info.
    Properties copy = new Properties();
    copy.putAll(clientInfo);
    return copy;
  }

  /** Schemas are not known to the driver: the request is ignored. */
  @Override
  public void setSchema(String schema) throws SQLException {
    getStartStateChecked();
  }

  @Override
  public String getSchema() throws SQLException {
    getStartStateChecked();
    return null;
  }

  /** Closes the connection through the executor given. */
  @Override
  public void abort(java.util.concurrent.Executor executor) throws SQLException {
    // A connection already closed returns at once. Otherwise close runs on the executor's thread
    // and its failures are swallowed.
    if (executor == null) {
      throw SQLState.SQLException("abort needs an executor.", 139299);
    }
    if (closed) {
      return;
    }
    executor.execute(new Runnable() {
      public void run() {
        try {
          close();
        }
        catch (SQLException ex) {
        }
      }
    });
  }

  @Override
  public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException {
    getStartStateChecked();
    // Only checks that the value is not negative and stores it.
    if (milliseconds < 0) {
      throw SQLState.SQLException("Invalid network timeout: " + milliseconds, 139299);
    }
    networkTimeout = milliseconds;
  }

  @Override
  public int getNetworkTimeout() throws SQLException {
    getStartStateChecked();
    return networkTimeout;
  }

  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException {
    // Only this object itself can be unwrapped; any other interface throws.
    if (iface.isInstance(this)) {
      return iface.cast(this);
    }
    throw SQLState.SQLException("Unable to unwrap to " + iface, 217353);
  }

  @Override
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return iface.isInstance(this);
  }

  protected ObjectList getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
    String catalogName = normalizeName(catalog);
    String schemaName = normalizeName(schemaPattern);

    String tableName = normalizeName(tableNamePattern);

    // An empty table pattern becomes "%", so both pseudo entries are listed; rows are sorted on
    // columns 0, 1, 2 and 5.
    if (tableName == null || tableName.length() == 0) {
      tableName = "%";
    }
    int[] cowl = new int[]{0, 1, 2, 5};

    return projectRows(buildPseudoColumns(this, catalogName,
                                          schemaName, tableName,
                                          getCharset()), cowl, getCharset());
  }

  private final static ObjectList buildPseudoColumns(DatabaseConnection conn, String catalog, String schema, String tableNamePattern, String charset) throws SQLException {
    ObjectList pseudo = new ObjectList(40);
    Object[] col6;
    String schemaName = null;
    // At most two rows, DATABASE and USER, each kept only when its name matches the table pattern,
    // and the schema is always null.
    String name = "DATABASE";
    if (matchesPattern(name, tableNamePattern)) {
      col6 = new Object[6];
      col6[0] = catalog;
      col6[1] = schemaName;
      col6[2] = name;
      col6[3] = "the name of the database of this connection";
      col6[4] = new Short((short) 1);
      col6[5] = col6[2];
      pseudo.add(col6);
    }

    name = "USER";
    if (matchesPattern(name, tableNamePattern)) {
      col6 = new Object[6];
      col6[0] = catalog;
      col6[1] = schemaName;
      col6[2] = name;
      col6[3] = "the user name of this connection";
      col6[4] = new Short((short) 1);
      col6[5] = col6[2];
      pseudo.add(col6);
    }

    return pseudo;
  }

  protected ObjectList getSpecialColumnsDetail(String catalog,
                                               String schema,
                                               String table,
                                               String column) throws
      SQLException {
    String catalogName = normalizeName(catalog);
    String schemaName = normalizeName(schema);
    String tableName = normalizeName(table);
    // As in getPseudoColumns, an empty table pattern becomes "%"; the 17-column rows are sorted on
    // columns 0, 1, 2 and 16.
    if (tableName == null || tableName.length() == 0) {
      tableName = "%";
    }
    String columnName = normalizeName(column);
    int[] cowl = new int[]{0, 1, 2, 16};

    return projectRows(buildSpecialColumns(this,
                                           catalogName, schemaName,
                                           tableName, columnName),
                       cowl, getCharset());
  }

  private final static ObjectList buildSpecialColumns(DatabaseConnection conn, String catalog, String schema, String tableNamePattern, String columnNamePattern) throws SQLException {
    ObjectList pseudo = new ObjectList(40);

    Object[] file = null;
    String schemaName = null;
    // Builds the same DATABASE and USER entries as buildPseudoColumns, but as 17-column rows
    // describing a VARCHAR of size 128, each kept only when its name matches the table pattern.
    String name = "DATABASE";
    if (matchesPattern(name, tableNamePattern)) {
      file = new Object[17];
      file[0] = catalog;
      file[1] = schemaName;
      file[2] = name;
      file[3] = "?";
      file[4] = new Short((short) 4);
      file[5] = new Integer(12);
      file[6] = "VARCHAR";
      file[7] = new Integer(12);
      file[8] = new Integer(128);
      file[9] = null;
      file[10] = null;
      file[11] = new Short((short) 1);
      file[12] = "the name of the database of this connection";
      file[13] = new Integer(128);
      file[14] = Constants.ONE;
      file[15] = "YES";
      file[16] = file[2];
      pseudo.add(file);
    }

    name = "USER";
    if (matchesPattern(name, tableNamePattern)) {
      file = new Object[17];
      file[0] = catalog;
      file[1] = schemaName;
      file[2] = name;
      file[3] = "?";
      file[4] = new Short((short) 4);
      file[5] = new Integer(12);
      file[6] = "VARCHAR";
      file[7] = new Integer(12);
      file[8] = new Integer(128);
      file[9] = null;
      file[10] = null;
      file[11] = new Short((short) 1);
      file[12] = "the user name of this connection";
      file[13] = new Integer(128);
      file[14] = Constants.ONE;
      file[15] = "YES";
      file[16] = file[2];
      pseudo.add(file);
    }

    return pseudo;
  }

}
