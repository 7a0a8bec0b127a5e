/*
 * Gives file-based database drivers a common JDBC Connection: it opens tables as cursors, parses
 * and runs SQL, handles transactions and savepoints, answers catalog and metadata queries, stores
 * views, and creates or drops database files and catalog folders. Statements made here are
 * registered with the connection. SQL text goes through parseSql and getCachedStatement, then
 * executeAll or executeSingle, then executeStatement, which handles batches and then calls
 * dispatchStatement to pick the SqlExecutor, DdlExecutor or local method for each statement type.
 * connectionState holds the shared transaction state: auto-commit, isolation, read-only,
 * holdability, variables and tables kept open across a transaction. Subclasses supply the
 * driver-specific parts through abstract methods and overridable hooks such as openTableFile,
 * openTableMeta, getLevelNames and getFileExtensions. invoke exposes the same operations under
 * numeric function codes, with arguments read from a buffer.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlException;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.DbFile;
import com.valsalia.global.DriverInfo;
import com.valsalia.expr.Operand;
import com.valsalia.sql.paradox.ParadoxTables;

import java.io.ByteArrayInputStream;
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
import java.util.Vector;

public abstract class AbstractConnection extends com.valsalia.sql.common.BaseConnection
 implements Connection {
 /**
  * One counter per product row of DriverInfo.productNames, indexed by getTypeIndex(). The array is
  * static, so every connection in the JVM adds to the same counters; dispatchStatement raises them
  * only when the config's evaluation flag is set.
  */
 private static int[] callCounts = new int[DriverInfo.productNames.length];
 /**
  * openTable checks this schema and the next one, ignoring case, before it looks for any table
  * file. A table named "SQL" in this schema is served by a ParserTable.
  */
 private static final String parserSchemaName = "INFORMATION_PARSER";
 private static final String informationSchemaName = "INFORMATION_SCHEMA";

 /**
  * Set once in the constructor and read almost everywhere: autoCommit, isolation, readOnly,
  * holdability, declared variables and tables held for the open transaction all live here.
  * finalize sets it to null after closing.
  */
 protected TransactionState connectionState;
 /**
  * Filled from config.properties in the constructor when properties are present. getSqlOptions
  * hands it out, and SELECT INTO OUTFILE exports pass it on.
  */
 private SqlOptions cacheSettings = new SqlOptions();

 /**
  * A single parser per connection; parseSql locks on it because reset followed by statement()
  * changes its state.
  */
 private OptionFlags sqlParser;
 /**
  * Created on first getMetaData call and cleared by close, so a later reopen path would build a
  * new one.
  */
 private transient DatabaseMetaData metaData = null;

 /**
  * Head of the warning chain. warningLock guards it instead of the connection monitor, so
  * addWarning, getWarnings and clearWarnings never wait for synchronized(this) blocks.
  */
 private SQLWarning warning = null;
 private Object warningLock = new Object();
 private Map typeMap = null;

 /**
  * Created on first need, under the statementCache monitor, by cacheStatement or
  * createTimeoutHandle; it drives delayed release of cached statements and query timeouts.
  */
 private transient com.dorlafen.global.Scheduler statementScheduler = null;
 /**
  * Maps SQL text to a PreparedSql. finishStatement fills it through cacheStatement,
  * getCachedStatement removes the entry it hands out, and releaseCachedStatements empties it.
  */
 private com.dorlafen.global.HashTableBase statementCache = new com.dorlafen.global.HashTableBase();
 /**
  * Keyed by catalog name, with "" for a null catalog; each value is the ViewStore built by
  * getViewDefinitions.
  */
 private com.dorlafen.global.HashTableBase metaCache = new com.dorlafen.global.HashTableBase(16, true);

 /**
  * Extension of the file holding persistent view definitions; viewDirectoryName is the base name
  * used when the table container is a folder rather than a file.
  */
 private static final String viewStoreName = "vws";
 private static final String viewDirectoryName = "hdbview";

 /**
  * Maps a path from buildTablePath to its resolved DbFile; getTableFile empties it whenever it
  * holds more than 300 entries.
  */
 private com.dorlafen.global.HashTableBase tableCache = new com.dorlafen.global.HashTableBase();

 protected static final int DEFAULT_STATE = 1;

 /**
  * Passed by getViewDefinitions as the schema argument of resolveTableContainer.
  */
 private String schemaName;

 public static String[] connectionInfoNames = {"Conn URL", "Status", "Conn Time", "Conn ID", "Thread ID", "HOST", "PORT"};

 /**
  * When true, adjustSchemaName may fold an unknown schema into the table name, and
  * resolveTablePath passes it on as resolveTableFile's ignoreErrorTblName flag.
  */
 protected boolean ignoreCaseNames = false;

 /**
  * The returned config is shared and changed in place: the constructor, setCatalog and setLenient
  * all write into it.
  */
 protected ConnectionConfig getConfig() {
  return this.sessionInfo;
 }

 public String toString() {
  // sessionInfo is null after finalize, and the resulting NullPointerException is turned into an
  // empty string.
  try {
   return this.sessionInfo.url;
  } catch(NullPointerException e) {
   return "";
  }
 }

 public void groupByTable(Vector tables) {
  // Groups open tables by AbstractTable, appending a new group to tables for each meta not seen yet.
  // Tables whose meta cannot be read are skipped.
  synchronized (this.openTables) {
   for (int i = 0; i < this.openTables.size(); i++) {
    DbConnection tbl = (DbConnection) this.openTables.elementAt(i);
    if (tbl == null) {
     continue;
    }
    AbstractTable meta;
    TableGroup grp = null;
    try {
     meta = tbl.getTableMeta();
    } catch(SQLException ex) {
     continue;
    }
    // The loop does not stop at the first hit, so if the vector holds two groups for the same
    // meta, the table joins the last one.
    for (int j = 0; j < tables.size(); j++) {
     TableGroup candidate = (TableGroup) tables.elementAt(j);
     // Compared by reference: two tables share a group only if they hold the same AbstractTable
     // instance.
     if (meta == candidate.tableMeta) {
      grp = candidate;
     }
    }
    if (grp == null) {
     grp = new TableGroup(meta);
     tables.addElement(grp);
    }
    grp.members.addElement(tbl);
   }
  }
 }


 /**
  * Only a StatementBase counts as updatable. Any other cursor from openTable is released with the
  * configured releaseTimeout before the error is thrown, so it is not left open.
  */
 public StatementBase getUpdatableTable(int scrollType, Operand name, int timeout, int maxrows, boolean showDeleted) throws SQLException {
  TableCursor rs = openTable(scrollType, name, timeout, maxrows, showDeleted);
  if (rs instanceof StatementBase) {
   return (StatementBase) rs;
  }
  SqlExecutor.releaseTable(rs, getConfig().releaseTimeout);
  throw SqlException.create("Got an readonly table but wish to get an updatable table " + name.getName(), 0x24000);
 }


 protected TableCursor openTable(int scrollType, Operand name, int timeout, int maxrows, boolean delete) throws SQLException {

  // A connection with a parent always opens with maxrows forced to 1, whatever the caller asked
  // for.
  if (getParentConnection() != null) {
   maxrows = 1;
  }
  // InformationSchemaTable.create may return null; the lookup then falls through to the parser
  // check and the normal file path with the same name.
  if (informationSchemaName.equalsIgnoreCase(name.getSchema())) {
   InformationSchemaTable cxt = InformationSchemaTable.create(this, name);
   if (cxt != null) {
    return cxt;
   }
  }
  if (parserSchemaName.equalsIgnoreCase(name.getSchema()) && "SQL".equalsIgnoreCase(name.getName())) {
   return new ParserTable(this, name.getName(), getConfig());
  }
  // getTableFile resolves through tableCache and throws when the table does not exist, so the code
  // below always has a file.
  DbFile tblFile = getTableFile(name);

  DbConnection tbl = null;
  TableCursor rs;
  // With isolation 0 and a negative releaseTimeout, each call opens a fresh cursor and nothing is
  // recorded in the transaction state. Event 300 is fired with the cursor's underlying table
  // connection.
  if (this.connectionState.isolation == 0 && getConfig().releaseTimeout < 0) {
   rs = openTableFile(this.connectionState, tblFile, name, timeout, maxrows, delete);
   if (rs instanceof StatementBase) {
    fireEvent(300, ((StatementBase) rs).connection);
   }
  } else {
   // Otherwise a table already held by the transaction for this name and file is reused;
   // openCachedTable wraps it in a new cursor instead of reopening the file.
   tbl = this.connectionState.findTable(name, tblFile);
   if (tbl == null) {
    rs = openTableFile(this.connectionState, tblFile, name, timeout, maxrows, delete);
    if (rs instanceof StatementBase) {
     StatementBase stm = (StatementBase) rs;
     fireEvent(300, stm.connection);
     // Only in manual-commit mode is the new table kept. Scroll types 68, 70, 71 and 72 always
     // keep it; 69 keeps it only when releaseTimeout is 0 or more; any other type returns without
     // keeping it. Example: autoCommit false, releaseTimeout 30000, scrollType 69: the switch
     // breaks, the table is retained and added to the state.
     if (!this.connectionState.autoCommit) {
      switch (scrollType) {
       case 68:
       case 70:
       case 71:
       case 72:
        break;
       case 69:
        if (getConfig().releaseTimeout < 0) {
         return rs;
        }
        break;
       default:
        return rs;
      }
      // retain comes before addTable so the reference held by the transaction is counted before
      // the state can release it.
      stm.connection.retain();
      this.connectionState.addTable(stm.connection);
     }
    }
   } else {
    rs = openCachedTable(tbl, name, timeout, maxrows, delete);
   }
  }
  return rs;
 }


 public static FixedTable createFixedTable(TransactionState st, String name, Operand oper, int fetchSize, ConnectionConfig config) {

  // Isolation values are JDBC levels. READ_COMMITTED (2), REPEATABLE_READ (4)
  // and SERIALIZABLE (8) give a CachedRowSetImpl, anything else a FixedTable. A null state counts as 0.
  switch (st == null ? 0 : st.isolation) {
   case 2:
    return new CachedRowSetImpl(st, name, oper, fetchSize, config);
   case 4:
   case 8:
    return new CachedRowSetImpl(st, name, oper, fetchSize, config);
   default:
    return new FixedTable(st, name, oper, fetchSize, config);
  }
 }

 /**
  * Uses the same isolation mapping as createFixedTable; openSharedTable calls it for driver types
  * 10 and 16.
  */
 public static FixedTable createDefaultTable(TransactionState st, String name, Operand oper, int fetchSize, ConnectionConfig config) {

  switch (st == null ? 0 : st.isolation) {
   case 2:
    return new CachedRowSetImpl(st, name, oper, fetchSize, config);
   case 4:
   case 8:
    return new CachedRowSetImpl(st, name, oper, fetchSize, config);
   default:
    return new FixedTable(st, name, oper, fetchSize, config);
  }
 }

 /**
  * Isolation has no effect here: every state, including null, gets a BinaryTable.
  */
 public static BinaryTable createBinaryTable(TransactionState st, String name, Operand oper, int fetchSize, ConnectionConfig config) {

  switch (st == null ? 0 : st.isolation) {
   default:
    return new BinaryTable(st, name, oper, fetchSize, config);
  }
 }

 /**
  * Same isolation mapping again; openSharedTable uses it for driver types 12, 14, 18 and 20.
  */
 public static FixedTable createTableByType(TransactionState st, String name, Operand oper, int fetchSize, ConnectionConfig config) {

  switch (st == null ? 0 : st.isolation) {
   case 2:
    return new CachedRowSetImpl(st, name, oper, fetchSize, config);
   case 4:
   case 8:
    return new CachedRowSetImpl(st, name, oper, fetchSize, config);
   default:
    return new FixedTable(st, name, oper, fetchSize, config);
  }
 }


 /**
  * Subclasses open a cursor on one table file. The metadata paths in this class call it with a
  * null state, fetch size 6 and maxRows 0.
  */
 protected abstract TableCursor openTableFile(TransactionState st, DbFile tableFile, Operand oper, int fetchSize, int maxRows, boolean showDeleted)
  throws SQLException;


 /**
  * Builds a new cursor over a table already open in the transaction: a FixedTable gets a
  * DfPreparedStatement, and anything else is cast to BinaryTable for a BinaryTableCursor.
  */
 protected StatementBase openCachedTable(DbConnection t, Operand oper, int fetchSize, int maxRows, boolean showDeleted) throws SQLException {

  StatementBase rs = null;
  if (t instanceof FixedTable) {
   rs = new DfPreparedStatement((FixedTable) t, oper.getAlias());
  } else {
   rs = new BinaryTableCursor((BinaryTable) t, oper.getAlias());
  }
  try {
   AbstractTable curTable = t.getTableMeta();
   curTable.open(rs, maxRows, fetchSize, getPageSize(), getConfig(), showDeleted);
  } catch (SQLException e) {
   SqlExecutor.releaseTable(rs, -1);
   throw e;
  }
  return rs;
 }

 /**
  * Creates a new table object for an AbstractTable that is already open and wraps it in a cursor.
  * The table class follows config.driverType: 2, 4, 6 use createFixedTable; 8 uses ParadoxTables;
  * 10, 16 use createDefaultTable; 12, 14, 18, 20 use createTableByType.
  */
 protected static StatementBase openSharedTable(TransactionState st, AbstractTable tbl, Operand oper, int fetchSize, int maxRows, ConnectionConfig config,
  int commitMode, boolean showDeleted) throws SQLException {

  DbConnection t = null;
  switch (config.driverType) {
   case 2:
   case 4:
   case 6:
    t = createFixedTable(st, oper.getName(), oper, fetchSize, config);
    break;

   case 8:
    t = ParadoxTables.createTable(st, oper.getName(), oper, fetchSize, config);
    break;

   case 10:
   case 16:
    t = createDefaultTable(st, oper.getName(), oper, fetchSize, config);
    break;

   case 12:
   case 14:
   case 18:
   case 20:
    t = createTableByType(st, oper.getName(), oper, fetchSize, config);
    break;

   default:
    break;
  }
  StatementBase rs = null;
  if (t instanceof FixedTable) {
   rs = new DfPreparedStatement((FixedTable) t, oper.getAlias());
  } else {
   rs = new BinaryTableCursor((BinaryTable) t, oper.getAlias());
  }
  try {
   // The meta is attached before open, so the table refers to the shared AbstractTable while the
   // cursor is being set up.
   t.setTableMeta(tbl);
   tbl.open(rs, commitMode, fetchSize, maxRows, config, showDeleted);
  } catch (SQLException e) {
   SqlExecutor.releaseTable(rs, -1);
   throw e;
  }
  return rs;
 }

 /**
  * The variable is stored in the transaction state first and only then announced through the
  * onVariableChanged hook.
  */
 protected void declareVariable(KeyedValue variable) throws SQLException {
  connectionState.addVariable(variable);
  onVariableChanged(variable);
 }


 protected KeyedValue findVariable(com.dorlafen.global.Identifier name) {
  return connectionState.findVariable(name);
 }

 /**
  * Hook called after each declare or assignment, including assignments to a property of a
  * composite variable; it does nothing in this class.
  */
 protected void onVariableChanged(KeyedValue variable) throws SQLException {
 }


 /**
  * An exact match returns the KeyedValue itself. A dotted name with no exact match uses its first
  * part as the variable and walks its value property by property. Example: for "r.addr.city", "r"
  * is found, its CompositeValue gives "addr", which gives "city", and that last value is returned.
  * A missing first part returns null.
  */
 protected Object getVariableValue(com.dorlafen.global.Identifier name) throws SQLException {
  KeyedValue v = findVariable(name);
  if (v == null && name.size() > 1) {
   v = findVariable(new com.dorlafen.global.Identifier(name.part(0)));
   if (v != null) {
    Object rv = v.getObject(getConfig().calendar, sessionInfo.encoding);
    if (rv instanceof com.dorlafen.global.CompositeValue) {
     // The walk stops as soon as an intermediate value is not a CompositeValue; the method then
     // returns null instead of a partial value.
     for (int i = 1; i < name.size() && (rv instanceof com.dorlafen.global.CompositeValue); i++) {
      rv = com.valsalia.c.SqlUtil.getProperty(1101, (com.dorlafen.global.CompositeValue) rv, name.part(i), getConfig().calendar, sessionInfo.encoding);
      if (i == name.size() - 1) {
       return rv;
      }
     }
    }
    return null;
   }
  }
  return v;
 }

 /**
  * An exact match stores the value after TypeConverter turns it into the variable's own type. A
  * dotted name changes a property of a composite base variable. When the base is not composite,
  * the setVariableProperty hook gets a chance; any other case throws "Can't find variable".
  */
 protected void setVariableValue(com.dorlafen.global.Identifier name, Object value, int sqlType, String scale)
  throws SQLException {
  KeyedValue v = findVariable(name);
  if (v == null) {
   if (name.size() > 1) {
    KeyedValue base = findVariable(new com.dorlafen.global.Identifier(name.part(0)));
    if (base != null) {
     Object vo = base.getObject(getConfig().calendar, sessionInfo.encoding);
     if (vo instanceof com.dorlafen.global.CompositeValue) {
      // Holds the parts after the variable name: for "r.addr.city" it is {"addr", "city"}, handed
      // to ExprNode.setProperty starting at index 0.
      String[] field = new String[name.size() - 1];
      for (int i = 1; i < name.size(); i++) {
       field[i - 1] = name.part(i);
      }
      Object newValue = com.valsalia.expr.ExprNode.setProperty(vo, value, field, 0, true, getConfig().calendar, sessionInfo.encoding);
      if (newValue == com.dorlafen.global.JdbcTypes.INVALID) {
       throw SqlException.create("Can't set property for  variable: " + base + " in connection " + this.getConnectionName(), 0x34102);
      }
      // setValue is called only when setProperty returned an object other than the value passed
      // in; the change hook fires either way.
      if (newValue != value) {
       base.setValue(newValue);
      }
      this.onVariableChanged(base);
      return;
     }
     if (setVariableProperty(base, name, value, sqlType, scale)) {
      this.onVariableChanged(base);
      return;
     }
    }
   }
   throw SqlException.create("Can't find variable: " + name + " in connection " + this.getConnectionName(), 0x34102);
  }
  v.setValue(com.dorlafen.types.TypeConverter.convert(v.getType(), value, sqlType, scale));
  this.onVariableChanged(v);
 }

 /**
  * Always false here, so a dotted assignment to a non-composite variable ends in the "Can't find
  * variable" error unless a subclass handles it.
  */
 protected boolean setVariableProperty(KeyedValue v, com.dorlafen.global.Identifier name, Object value, int sqlType, String scale)
  throws SQLException {
  return false;
 }

 public SqlOptions getSqlOptions() {
  return cacheSettings;
 }

 /**
  * super must run first because the transaction state and parser take this connection, and
  * getConfig reads the sessionInfo the base class sets.
  */
 protected AbstractConnection(ConnectionConfig config, com.dorlafen.msg.MessageChannel cxt) throws SQLException {
  super(config, cxt);
  connectionState = new TransactionState(this);
  // In server mode with the default lock type (4096), the cache timeout is raised to at least 300000 and the
  // release timeout to at least 30000. Larger values are kept.
  if (config.serverMode && config.lockMode == 0x1000) {
   if (config.cacheTimeout < 300000) {
    config.cacheTimeout = 300000;
   }
   if (config.releaseTimeout < 30000) {
    config.releaseTimeout = 30000;
   }
  }
  // The parser is built after the state. Driver type 10 switches its lexer to mode 5 before any
  // SQL is parsed.
  this.sqlParser = new OptionFlags(this);
  if (config.driverType == 10) {
   this.sqlParser.lexer.mode = 5;
  }
  if (config.properties != null) {
   cacheSettings.load(config.properties);
  }
 }

 public void validateState() throws SQLException {
  if (getConfig().databaseRoot instanceof com.valsalia.concurrent.ArchiveFile && getConfig().databaseRoot.exists()) {
  }
  super.validateState();
 }

 public CallableStatement prepareCall(String sql) throws SQLException {
  // 1003 and 1007 are the JDBC constants TYPE_FORWARD_ONLY and CONCUR_READ_ONLY; holdability comes
  // from the connection state.
  return this.prepareCall(sql, 1003, 1007);
 }

 public CallableStatement prepareCall(String sql, int rsType, int rsConcurrency) throws SQLException {
  return this.prepareCall(sql, rsType, rsConcurrency, connectionState.holdability);
 }

 public CallableStatement prepareCall(String sql, int rsType, int rsConcurrency, int holdability) throws SQLException {
  checkOpen();
  // registerStatement adds the statement to the connection's list, so commit can call onCommit on
  // it and close can close it.
  JdbcCallableStatement s = new JdbcCallableStatement(this, sql, rsType, rsConcurrency, holdability);
  registerStatement(s);
  return s;
 }

 public String nativeSQL(String sql) throws SQLException {
  // SQL text is returned unchanged; no escape translation happens here.
  return sql;
 }

 public void setAutoCommit(boolean auto) throws SQLException {
  synchronized (this) {
   checkOpen();
   // Nothing happens when the mode does not change. Otherwise pending work is committed before the
   // switch, so it never carries over into the new mode.
   if (connectionState.autoCommit != auto) {
    commit();
    connectionState.autoCommit = auto;
    // Isolation 0 (TRANSACTION_NONE) forces auto-commit back on in changeIsolation, so turning
    // auto-commit off first raises isolation to 1 (READ_UNCOMMITTED).
    if (!auto && connectionState.isolation == 0) {
     changeIsolation(1);
    }
   }
  }
 }

 public boolean getAutoCommit() throws SQLException {
  synchronized (this) {
   checkOpen();
   return connectionState.autoCommit;
  }
 }

 public void commit() throws SQLException {
  SQLException ex = null;
  // The transaction commit runs under the connection monitor. Its error is held back so every
  // statement still gets onCommit, and clearWarnings still runs, before anything is thrown.
  synchronized (this) {
   checkOpen();
   try {
    this.connectionState.commitTransaction();
   } catch (SQLException e) {
    ex = e;
   }
  }
  // Statements are visited newest first under their own list lock, after the connection monitor
  // has been released.
  synchronized (this.statements) {
   for (int i = this.statements.size() - 1; i >= 0; i--) {
    JdbcStatement s;
    // In server mode the list holds statements directly; otherwise it holds WeakReferences, and a
    // collected statement yields null and is skipped.
    if (this.sessionInfo.serverMode) {
     s = (JdbcStatement) this.statements.get(i);
    } else {
     s = (JdbcStatement) ((WeakReference) this.statements.get(i)).get();
    }
    if (s != null) {
     try {
      s.onCommit();
     } catch (SQLException e) {
      // Each new failure is placed in front of the earlier ones, so the thrown exception is the
      // last one raised and the others follow through getNextException.
      e.setNextException(ex);
      ex = e;
     }
    }
   }
   clearWarnings();
  }
  if (ex != null) {
   throw ex;
  }
 }

 /**
  * Only the transaction is rolled back; unlike commit, statements get no callback and warnings are
  * kept.
  */
 public void rollback() throws SQLException {
  SQLException ex = null;
  synchronized (this) {
   checkOpen();
   try {
    this.connectionState.rollbackTransaction();
   } catch (SQLException e) {
    ex = e;
   }
  }
  if (ex != null) {
   throw ex;
  }
 }

 protected void rollbackToSavepoint(String savepointName) throws SQLException {
  // A null name means a full rollback, while an empty name is rejected as an error.
  if (savepointName == null) {
   rollback();
   return;
  }
  if (savepointName.length() == 0) {
   throw SqlException.create("savepoint name is null", 0x42001);
  }
  SQLException ex = null;
  synchronized (this) {
   checkOpen();
   // Savepoints exist only in manual-commit mode; the check runs inside the monitor with the
   // rollback so the mode cannot change in between.
   if (connectionState.autoCommit) {
    throw SqlException.create("connection is autocommit", 0x22003);
   }
   try {
    connectionState.rollbackTo(savepointName);
   } catch (SQLException e) {
    ex = e;
   }
  }
  if (ex != null) {
   throw ex;
  }
 }

 protected void releaseSavepointByName(String savepointName) throws SQLException {
  // Both null and empty names are rejected here; there is no null fallback as there is for
  // rollback.
  if (savepointName == null || savepointName.length() == 0) {
   throw SqlException.create("savepoint name is null", 0x42001);
  }
  SQLException ex = null;
  synchronized (this) {
   checkOpen();
   if (connectionState.autoCommit) {
    throw SqlException.create("connection is autocommit", 0x22003);
   }
   try {
    connectionState.releaseSavepoint(savepointName);
   } catch (SQLException e) {
    ex = e;
   }
  }
  if (ex != null) {
   throw ex;
  }
 }

 protected SavepointInfo beginSavepoint() throws SQLException {
  synchronized (this) {
   checkOpen();
   if (connectionState.autoCommit) {
    throw SqlException.create("connection is autocommit", 0x22003);
   }
   // The null name asks the state for an unnamed savepoint; its id and name come back in the
   // SavepointInfo.
   return connectionState.setSavepoint((String) null);
  }
 }

 protected SavepointInfo beginNamedSavepoint(String savepointName) throws SQLException {
  if (savepointName == null || savepointName.length() == 0) {
   throw SqlException.create("savepoint name is null", 0x42001);
  }
  synchronized (this) {
   checkOpen();
   if (connectionState.autoCommit) {
    throw SqlException.create("connection is autocommit", 0x22003);
   }
   return connectionState.setSavepoint(savepointName);
  }
 }

 public void close()
  throws SQLException {
  // First unlocked check for the common repeated call; it is checked again inside the monitor for
  // two threads racing.
  if (this.closed) {
   return; // Connection is already closed.
  }
  synchronized (this) {
   if (this.closed) {
    return; // Connection is already closed.
   }
   // The flag is set before cleanup, so a re-entrant close from a statement or finalize returns at
   // once.
   this.closed = true;
   releaseCachedStatements();
   SQLException ex = null;
   // Whatever the transaction held is rolled back, and the state is released in finally even when
   // the rollback fails.
   try {
    this.connectionState.rollbackTransaction();
   } catch (SQLException e) {
    ex = e;
   } finally {
    this.connectionState.release();
   }
   try {
    synchronized (this.statements) {
     // The index is recomputed from the current size each time, so the loop stays in range even if
     // closing a statement shrinks the list by more than one entry.
     for (int i = this.statements.size() - 1; i >= 0; i = this.statements.size() - 1) {
      Statement s = null;
      if (this.sessionInfo.serverMode) {
       s = (Statement) this.statements.get(i);
      } else {
       s = (Statement) ((WeakReference) this.statements.get(i)).get();
      }
      // The entry is removed before close is called, so a failing statement is never visited
      // again.
      this.statements.remove(i);
      if (s != null) {
       try {
        s.close();
       } catch (SQLException e) {
        e.setNextException(ex);
        ex = e;
       }
      }
     }
    }
   } finally {
    // Runs even when closing statements throws: warnings and cached metadata are dropped,
    // listeners get event 201, and then the chained error is thrown.
    clearWarnings();
    this.metaData = null;
    if (eventListener != null) {
     fireEvent(201, this);
    }
    if (ex != null) {
     throw ex;
    }
   }
  }
 }

 protected void finalize() {
  try {
   this.close();
  } catch (SQLException e) {
  }

  // Fields are cleared after close; toString then returns "" because sessionInfo is null.
  this.statements = null;
  this.sessionInfo = null;
  this.connectionState = null;
 }

 public boolean isClosed() {
  return this.closed;
 }

 public DatabaseMetaData getMetaData() throws SQLException {
  checkOpen();
  if (this.metaData == null) {
   this.metaData = new JdbcDatabaseMetaData(this, sessionInfo.encoding);
  }
  return this.metaData;
 }

 public void setReadOnly(boolean readOnly) throws SQLException {
  synchronized (this) {
   checkOpen();
   connectionState.readOnly = readOnly;
  }
 }

 public boolean isReadOnly() throws SQLException {
  synchronized (this) {
   checkOpen();
   return connectionState.readOnly;
  }
 }

 public void setCatalog(String catalog) throws SQLException {
  checkOpen();
  // The catalog is normalized (quotes stripped, current-catalog markers mapped to "_CURRENT_") and
  // written into the shared config, which buildTablePath and resolveDatabasePath then read.
  getConfig().catalog = normalizeCatalog(catalog);
 }

 public String getCatalog() throws SQLException {
  checkOpen();
  return getConfig().catalog;
 }

 public void setTransactionIsolation(int level) throws SQLException {
  synchronized (this) {
   checkOpen();
   // The commit happens before the level is checked, so an invalid level still ends the current
   // transaction.
   commit();
   // Accepts only the five JDBC levels 0, 1, 2, 4 and 8; anything else throws after the commit.
   if ((level != Connection.TRANSACTION_READ_UNCOMMITTED) &&
    (level != Connection.TRANSACTION_READ_COMMITTED) && (level != Connection.TRANSACTION_REPEATABLE_READ) &&
    (level != Connection.TRANSACTION_SERIALIZABLE) && (level != Connection.TRANSACTION_NONE)) {
    throw SqlException.create("Connection.setTransactionIsolation(int level) only accept Connection.TRANSACTION_READ_UNCOMMITTED, Connection.TRANSACTION_READ_COMMITTED, Connection.TRANSACTION_REPEATABLE_READ, Connection.TRANSACTION_SERIALIZABLE, or Connection.TRANSACTION_NONE", 0x22003);
   }
   changeIsolation(level);
  } // synchronized(this)
 }

 protected void changeIsolation(int level) throws SQLException {
  // A real change commits the current transaction first; setting the same level does not commit.
  if (connectionState.isolation != level) {
   connectionState.commitTransaction();
   connectionState.isolation = level;
  }
  // TRANSACTION_NONE always switches auto-commit on, even when the level was already NONE.
  if (level == Connection.TRANSACTION_NONE) {
   connectionState.autoCommit = true;
  }
 }

 public int getTransactionIsolation() throws SQLException {
  synchronized (this) {
   checkOpen();
   return connectionState.isolation;
  }
 }

 public void addWarning(SQLWarning warning) {
  synchronized (warningLock) {
   // The first warning becomes the head; later ones go through SQLWarning.setNextWarning, which
   // appends at the end of the chain.
   if (this.warning == null) {
    this.warning = warning;
   } else {
    this.warning.setNextWarning(warning);
   }
  }
 }

 public SQLWarning getWarnings() throws SQLException {
  checkOpen();
  synchronized (warningLock) {
   return this.warning;
  }
 }

 public void clearWarnings() throws SQLException {
  synchronized (warningLock) {
   this.warning = null;
  }
 }

 protected int getMinPrecision() {
  // Each row of DriverInfo.precisionRanges holds a minimum at [0] and a maximum at [1] for one
  // driver type index.
  return DriverInfo.precisionRanges[getTypeIndex()][0];
 }

 protected int getMaxPrecision() {
  return DriverInfo.precisionRanges[getTypeIndex()][1];
 }

 protected int getMinScale() {
  return DriverInfo.precisionRanges[getTypeIndex()][0];
 }

 protected int getMaxScale() {
  return DriverInfo.precisionRanges[getTypeIndex()][1];
 }

 protected int getTypeIndex() {
  int t = sessionInfo.driverType;
  // Driver types are 1-based in the config and 0-based in the DriverInfo tables. Example:
  // driverType 12 gives index 11; 0 or a negative value is used unchanged.
  if (t > 0) {
   t--;
  }
  return t;
 }

 protected String getDriverName() {
  int t = getTypeIndex();
  // Built from columns 0 and 3 of the product row selected by getTypeIndex().
  return "Datakit " + DriverInfo.productNames[t][0] + " JDBC Driver -- A Type 4 JDBC" + "3.0" + " driver for " +
   DriverInfo.productNames[t][3];
 }

 protected abstract String getProductName();

 protected final ObjectList queryTables(String catalog, String schemaPattern, String tableNamePattern,
  String[] types)
  throws SQLException {
  // Only one schema exists, the fixed "dbo" held here in tableNamePat, and it is passed on as the
  // schema column. A pattern that does not match it yields an empty list.
  String schemaName = normalizeSchema(schemaPattern);
  String tableNamePat = "dbo";
  ObjectList ret = new ObjectList();
  if (matchesPattern(tableNamePat, schemaName)) {
   catalog = normalizeCatalog(catalog);
   tableNamePattern = stripQuotes(tableNamePattern);
   // Table files are listed when no types are given or TABLE is asked for; driver type 10 also
   // lists them when only VIEW is asked for.
   if ((types == null) || com.dorlafen.global.PrimitiveArrays.indexOfIgnoreCase(types, "TABLE") >= 0 ||
    (com.dorlafen.global.PrimitiveArrays.indexOfIgnoreCase(types, "VIEW") >= 0 && getConfig().driverType == 10)) {
    ObjectList files = new ObjectList();
    ObjectList tableNames = new ObjectList();
    // files and tableNames are filled in parallel, one catalog file and its relative name per
    // index.
    collectCatalogFiles(files, tableNames, catalog, tableNamePat);
    for (int i = 0; i < files.size(); i++) {
     addTableRows(ret, (DbFile) files.get(i), (String) tableNames.get(i), tableNamePat, tableNamePattern,
      types);
    }
   }
   // Views from the view store are added as rows of kind 71 when no types are given or VIEW is
   // asked for.
   if ((types == null) || com.dorlafen.global.PrimitiveArrays.indexOfIgnoreCase(types, "VIEW") >= 0) {
    collectViewMetaData(71, ret, catalog, tableNamePat, tableNamePattern, null);
   }
  }
  // Rows are [catalog, "dbo", name, type, remarks, ...]; they are sorted by type, then schema,
  // then name.
  return sortRows(ret, new int[] {3, 1, 2}, getCharsetName());
 }

 private final void addTableRows(ObjectList rows, DbFile bc, String schema, String tableNamePat,
  String tableNamePattern, String[] types)
  throws SQLException {
  ObjectList files;
  // With level names, the real table files are found by listTableNames; otherwise listTableFiles
  // fills the list.
  if (getLevelNames() != null) {
   files = new ObjectList();
   // Full file names are listed when there are several level names or the only one is null;
   // otherwise base names are. Example: {"dbf"} lists "orders", while {"dbf","cdx"} lists
   // "orders.dbf".
   boolean listBase = getLevelNames() != null &&
    (getLevelNames().length != 1 || getLevelNames()[0] == null);
   ObjectList fullTableNames = listTableNames(bc, tableNamePattern);
   for (int k = 0; k < fullTableNames.size(); k++) {
    DbFile file = (DbFile) fullTableNames.get(k);
    files.add(listBase ? file.getName() : file.getBaseName());
   }
  } else {
   files = new ObjectList();
   listTableFiles(files, bc, tableNamePattern, types);
  }
  for (int i = 0; i < files.size(); i++) {
   // Eleven slots: catalog, schema, name, type, remarks, five unused nulls, and slot 10, which is
   // filled only for driver type 12.
   Object[] s = new Object[10 + 1];
   s[0] = schema;
   s[1] = tableNamePat;
   Object tid = files.get(i);
   // A plain String entry is a table whose remarks repeat its name; an Object[] entry supplies
   // name, type and remarks itself.
   if (tid instanceof String) {
    s[2] = (String) tid;
    s[3] = "TABLE";
    s[4] = s[2];
   } else {
    Object[] st = (Object[]) tid;
    s[2] = (String) st[0];
    s[3] = (String) st[1];
    s[4] = (String) st[2];
   }
   s[5] = null;
   s[6] = null;
   s[7] = null;
   s[8] = null;
   s[9] = null;
   switch (sessionInfo.driverType) {
    case 12:
     // Driver type 12 puts a 1-based ordinal in the extra slot, in listing order.
     s[10] = new Integer(i + 1);
     break;
    default:
     break;
   }
   rows.add(s);
  }
 }


 protected static DbFile findTable(DbFile base, String name,
  String[] loadedTypes) throws SQLException {
  DbFile tbl;
  // With no extensions the plain name is used. Otherwise the first extension wins when that file
  // exists, later ones are tried in order, and if none exists the first-extension file is returned
  // anyway. Example: types {"dbf","DBF"}, orders.dbf missing, orders.DBF present: orders.DBF is
  // returned.
  if (loadedTypes == null) {
   tbl = base.child(name);
  } else {
   tbl = base.childWithExtension(name, loadedTypes[0]);
   if (loadedTypes.length > 1 && !tbl.exists()) {
    for (int i = 1; i < loadedTypes.length; i++) {
     DbFile newTbl = base.childWithExtension(name, loadedTypes[i]);
     if (newTbl.exists()) {
      return newTbl;
     }
    }
   }
  }
  return tbl;
 }


 protected static DbFile findTableWithSuffix(DbFile parent, String name, String[] types)
  throws SQLException {
  // Works like findTable but looks beside the given file rather than inside it.
  DbFile tbl;
  if (types == null) {
   tbl = parent.sibling(name);
  } else {
   tbl = parent.siblingWithExtension(name, types[0]);
   if (types.length > 1 && !tbl.exists()) {
    for (int i = 1; i < types.length; i++) {
     DbFile newTbl = parent.siblingWithExtension(name, types[i]);
     if (newTbl.exists()) {
      return newTbl;
     }
    }
   }
  }
  return tbl;
 }


 /**
  * Adds nothing in this class; without level names, queryTables and listColumns see only what a
  * subclass puts here.
  */
 protected void listTableFiles(ObjectList result, DbFile parent, String tablePat, String[] types)
  throws SQLException {

 }


 protected final ObjectList listTableNames(DbFile base, String tablePat)
  throws SQLException {
  // Returns DbFile entries for the regular files under the base folder whose names match the table
  // pattern combined with one of the level extensions. Without level names the result is always
  // empty.
  ObjectList result = new ObjectList();
  String[] filenames = getDatabaseTables(base);
  if (filenames != null) {
   DbFile parent = toParentIfNeeded(base);
   String[] loadedTypes = getLevelNames();
   ObjectList typeList = new ObjectList();
   ObjectList typePatList = new ObjectList();
   if (loadedTypes != null) {
    // A blank pattern yields one pattern per level name: "%" for a null level and "%.ext"
    // otherwise. Example: {"dbf", null} gives "%.dbf" and "%".
    if ((tablePat == null) || (tablePat.length() == 0)) {
     for (int k = 0; k < loadedTypes.length; k++) {
      typeList.add(loadedTypes[k]);
      if (loadedTypes[k] == null) {
       typePatList.add("%");
      } else {
       typePatList.add("%." + loadedTypes[k]);
      }
     }
    } else {
     // indexOf on the dot gives -1 when there is no dot; otherwise it is replaced by the suffix's
     // position among the level names, which is -1 when the suffix is not one of them.
     int typeIndex = tablePat.indexOf('.');
     if (typeIndex >= 0) {
      typeIndex = com.dorlafen.global.PrimitiveArrays.indexOf(loadedTypes, tablePat.substring(typeIndex + 1));
     }
     // A pattern that already ends in a known extension is used once as it stands. Otherwise each
     // level adds its extension. Example: "ord%" with {"dbf"} becomes "ord%.dbf".
     if (typeIndex >= 0) {
      typeList.add(loadedTypes[typeIndex]);
      typePatList.add(tablePat);
     } else {
      for (int k = 0; k < loadedTypes.length; k++) {
       typeList.add(loadedTypes[k]);
       if (loadedTypes[k] == null) {
        typePatList.add(tablePat);
       } else {
        typePatList.add(tablePat + "." + loadedTypes[k]);
       }
      }
     }
    }
    // Folders and other non-files are skipped, and each file is added once, at its first matching
    // pattern.
    for (int i = 0; i < filenames.length; i++) {
     DbFile table = parent.child(filenames[i]);
     if (!table.isFile()) {
      continue;
     }
     for (int k = 0; k < typePatList.size(); k++) {
      // Entries without a type only match files that have no extension.
      if (typeList.get(k) == null &&
       table.getExtension() != null) {
       continue;
      }
      if (matchesPattern(table.getName(), (String) typePatList.get(k))) {
       result.add(table);
       break;
      }
     }
    }
   } else {
    if ((tablePat == null) || (tablePat.length() == 0)) {
     typeList.add(null);
     typePatList.add("%");
    }
   }
  }
  return result;
 }


 protected String[] getDatabaseTables(DbFile base) throws SQLException {
  // Only a folder has table names; a file, null or unreadable base gives null, and listTableNames
  // then returns an empty list.
  return (base != null) && base.isDirectory() ? listChildNames(base) : null;
 }


 protected final ObjectList listColumns(String catalog, String schemaPattern, String tableNamePattern,
  String columnNamePattern)
  throws SQLException {
  // As in queryTables, "dbo" is the only schema; other patterns give no rows.
  String schemaPat = normalizeSchema(schemaPattern);
  String schemaName = "dbo";
  ObjectList ret = new ObjectList();
  if (matchesPattern(schemaName, schemaPat)) {
   catalog = normalizeCatalog(catalog);
   ObjectList files = new ObjectList();
   ObjectList tableNames = new ObjectList();
   // Each catalog file is opened for its column metadata; the catalog-relative name from
   // collectCatalogFiles is passed in collectColumnRows' catalog position.
   collectCatalogFiles(files, tableNames, catalog, schemaName);
   tableNamePattern = stripQuotes(tableNamePattern);
   for (int i = 0; i < files.size(); i++) {
    collectColumnRows(31, ret,
     (DbFile) files.get(i),
     (String) tableNames.get(i), schemaName, tableNamePattern,
     columnNamePattern);
   }
   // Columns of views are added only for the current catalog, or when no catalog is given.
   if ((catalog == null) || catalog.equalsIgnoreCase("_CURRENT_")) {
    collectProcedures(31, ret, catalog, schemaName, tableNamePattern, columnNamePattern);
   }
  }
  // Sorted by columns 1, 2 and 16 of the column rows.
  return sortRows(ret, new int[] {1, 2, 16}, getCharsetName());
 }


 private final void collectColumnRows(int type, ObjectList ret, DbFile dir, String catalog, String schemaName, String tableNamePattern, String columnPattern)
  throws SQLException {
  ObjectList files = null;
  ObjectList tableNames = null;
  DbFile singleFile = null;
  String singleName = null;
  // Kind 31 walks many tables: with level names, every matching file; otherwise the names from
  // listTableFiles, all opened against dir. Kind 32 resolves one table file.
  switch (type) {
   case 31:
    if (getLevelNames() != null) {
     files = listTableNames(dir, tableNamePattern);
     break;
    }
    tableNames = new ObjectList();
    listTableFiles(tableNames, dir, tableNamePattern, null);
    singleFile = dir;
    break;

   case 32:
    if (getLevelNames() != null) {
     singleFile = resolveTableOrDb(catalog, schemaName, tableNamePattern);
     singleName = singleFile.getBaseName();
    } else {
     singleFile = resolveCatalogFile(catalog, schemaName);
     singleName = tableNamePattern;
    }
    // A target that is not a regular file is dropped, which makes the count below 0, so nothing is
    // opened.
    if (!singleFile.isFile()) {
     singleFile = null;
    }
    break;

   default:
    break;
  }

  // Count precedence: the matched files, then the listed names, then 1 or 0 for the single file.
  // Example: kind 31 with level names and 3 matches gives 3 passes.
  int cnt = files != null ? files.size() : tableNames != null ? tableNames.size() : singleFile == null ?
   0 : 1;
  for (int j = 0; j < cnt; j++) {
   if (files != null) {
    singleFile = (DbFile) files.get(j);
    singleName = singleFile.getBaseName();
   }
   if (tableNames != null) {
    Object tid = tableNames.get(j);
    singleName = tid instanceof String ? (String) tid :
     (String) ((Object[]) tid)[0];
   }
   TableCursor tbl = null;
   try {
    // Opened with no transaction state, fetch size 6 and maxRows 0. A failure becomes a connection
    // warning and the loop goes on to the next table.
    tbl = openTableFile(null, singleFile, new Operand(catalog, null, singleName, null), 6, 0, false);
    TableCursor.collectMetaData(type, ret, tbl, catalog, schemaName, columnPattern);
   } catch (SQLException e) {
    addWarning(SqlException.toWarning(e));
   } finally {
    // The cursor is released with releaseTimeout even after an error, so one bad table does not
    // keep a file open.
    if (tbl != null) {
     SqlExecutor.releaseTable(tbl, getConfig().releaseTimeout);
    }
   }
  }
 }


 protected final ObjectList listIndexInfo(String catalog, String schemaPattern, String tableNamePattern,
  String columnNamePattern) throws SQLException {
  String schemaPat = normalizeSchema(schemaPattern);
  String schemaName = "dbo";
  ObjectList ret = new ObjectList();
  if (matchesPattern(schemaName, schemaPat)) {
   catalog = normalizeCatalog(catalog);
   tableNamePattern = stripQuotes(tableNamePattern);
   // Collects kind-32 column rows for the single table named by the pattern, not by walking
   // catalog files.
   collectColumnRows(32, ret, null, catalog, schemaName, tableNamePattern, columnNamePattern);
   if ((catalog == null) || catalog.equalsIgnoreCase("_CURRENT_")) {
    collectProcedures(32, ret, catalog, schemaName, tableNamePattern, columnNamePattern);
   }
  }
  // Sorted with ObjectList.sort directly, not sortRows, so quoted or mixed-case values are
  // compared as stored.
  ret.sort(new int[] {2, 6}, getCharsetName());
  return ret;
 }


 protected final ObjectList getIndexInfo(String catalog, String schemaPattern, String tableNamePattern, boolean primary, boolean unique)
  throws SQLException {
  String schemaPat = normalizeSchema(schemaPattern);
  String schemaName = "dbo";
  ObjectList ret;
  if (matchesPattern(schemaName, schemaPat)) {
   catalog = normalizeCatalog(catalog);
   tableNamePattern = stripQuotes(tableNamePattern);
   DbFile file;
   // With level names the exact table file is resolved; otherwise the catalog's database file is
   // used.
   if (getLevelNames() != null) {
    file = resolveTableOrDb(catalog, schemaName, tableNamePattern);
   } else {
    file = resolveCatalogFile(catalog, schemaName);
   }

   // The method's primary flag is what goes to readTableIndexInfo as its unique argument.
   ret = readTableIndexInfo(51, primary, this, file, catalog, tableNamePattern);
   // Each row's first three columns are overwritten: "_CURRENT_" when no catalog was given, the
   // fixed schema, and the table pattern as passed.
   if (catalog == null) {
    catalog = "_CURRENT_";
   }
   for (int i = 0; i < ret.size(); i++) {
    Object[] s = (Object[]) ret.get(i);
    s[0] = catalog;
    s[1] = schemaName;
    s[2] = tableNamePattern;
   }
  } else {
   ret = new ObjectList();
  }
  ret.sort(new int[] {3, 6, 5, 7}, getCharsetName());
  return ret;
 }


 protected final static ObjectList readTableIndexInfo(int type, boolean unique, AbstractConnection conn, DbFile file, String catalog, String tableName)
  throws SQLException {
  // A target that is not a regular file, such as a missing table, yields an empty list instead of
  // an error.
  if (!file.isFile()) {
   return new ObjectList();
  }
  // The table is opened with showDeleted true and no transaction state; only index kinds 51 and 52
  // are answered, and any other kind throws.
  TableCursor tbl = conn.openTableFile(null, file, new Operand(catalog, null, tableName, null), 6, 0, true);
  try {
   switch (type) {
    case 51:
    case 52:
     return tbl.indexInfo(type, unique, conn.getCharsetName());
    default:
     throw SqlException.create("Internal Error in getTableIndexInfo: " + type, 0x42001);
   }
  } finally {
   // The cursor is released in finally, whether indexInfo succeeds or throws.
   SqlExecutor.releaseTable(tbl, conn.getConfig().releaseTimeout);
  }
 }

 protected final ObjectList getBestRowIdentifier(String catalog, String schemaPattern,
  String tableNamePattern) throws SQLException {
  String schemaPat = normalizeSchema(schemaPattern);
  String schemaName = "dbo";
  ObjectList ret;
  if (matchesPattern(schemaName, schemaPat)) {
   catalog = normalizeCatalog(catalog);
   tableNamePattern = stripQuotes(tableNamePattern);
   DbFile file;
   if (getLevelNames() != null) {
    file = resolveTableOrDb(catalog, schemaName, tableNamePattern);
   } else {
    file = resolveCatalogFile(catalog, schemaName);
   }

   // Index kind 52 with unique set to true; rows get the same catalog, schema and table overwrite
   // as in getIndexInfo, then are sorted by column 3.
   ret = readTableIndexInfo(52, true, this, file,
    catalog, tableNamePattern);
   if (catalog == null) {
    catalog = "_CURRENT_";
   }
   for (int i = 0; i < ret.size(); i++) {
    Object[] s = (Object[]) ret.get(i);
    s[0] = catalog;
    s[1] = schemaName;
    s[2] = tableNamePattern;
   }
  } else {
   ret = new ObjectList();
  }
  ret.sort(new int[] {3}, getCharsetName());
  return ret;
 }


 protected final ObjectList getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
  // Returns an empty list in this class; the JDBC metadata methods backed by it report no rows.
  return new ObjectList(0);
 }


 protected ObjectList getProcedures(String catalog, String schemaPattern, String procedureNamePattern)
  throws SQLException {
  return new ObjectList(0);
 }


 protected ObjectList getSuperTables(String catalog, String schemaPattern, String tableNamePattern)
  throws SQLException {
  return new ObjectList(0);
 }


 protected final ObjectList getCrossReference(String catalog, String schemaPattern, String tableNamePattern, String typeNamePattern, String superTableNamePattern, String superTypeNamePattern)
  throws SQLException {
  return new ObjectList(0);
 }


 protected final ObjectList getAttributes(String catalog, String schemaPattern, String tableNamePattern, int[] attrTypes) throws SQLException {
  return new ObjectList(0);
 }


 protected final ObjectList getUDTs(String catalog, String schemaPattern, String tableNamePattern)
  throws SQLException {
  return new ObjectList(0);
 }


 protected ObjectList getSchemas(String catalog, String schemaPattern)
  throws SQLException {
  String schemaPat = normalizeSchema(schemaPattern);
  String schemaName = "dbo";
  ObjectList ret = new ObjectList();
  // One row per catalog entry, with the fixed schema first and the catalog name second.
  if (matchesPattern(schemaName, schemaPat)) {
   ObjectList catList = listCatalogEntries(normalizeCatalog(catalog));
   for (int i = 0; i < catList.size(); i++) {
    ret.add(new Object[] {schemaName, catList.get(i)});
   }
  }
  return ret;
 }


 protected ObjectList getCatalogs() throws SQLException {
  // Each catalog name is wrapped into a one-column row and then sorted by that column.
  ObjectList ret = listCatalogEntries(null);
  for (int i = 0; i < ret.size(); i++) {
   ret.set(i, new Object[] {ret.get(i)});
  }
  return sortRows(ret, new int[] {0}, getCharsetName());
 }

 protected ObjectList listCatalogEntries(String catalogPat) throws SQLException {
  ObjectList ret = new ObjectList(20);
  // files is null, so collectCatalogs only records relative names.
  collectCatalogFiles(null, ret, catalogPat, null);
  return ret;
 }

 protected String[] getLevelNames() {
  // Null in this class: the connection then uses listTableFiles instead of extension-based file
  // matching.
  return null;
 }

 protected String[] getFileExtensions() {
  // Null in this class: every folder then counts as a catalog (allowsFolder) and no file passes
  // matchesTypeFilter.
  return null;
 }

 protected DbFile resolveTableContainer(String catalog, String schema) throws SQLException {
  DbFile db = getConfig().databaseRoot;
  // Null, empty and "_CURRENT_" (any case) all mean the database root itself; the schema argument
  // is not used.
  if (!"_CURRENT_".equalsIgnoreCase(catalog) && (catalog != null) && (catalog.length() > 0)) {
   db = db.child(catalog);
  }
  return db;
 }

 protected DbFile resolveTableOrDb(String catalog, String schema, String tableName)
  throws SQLException {
  // On drivers that step up to the parent folder, the table is searched beside a database file
  // rather than inside it.
  return findTable(toParentIfNeeded(resolveTableContainer(catalog, schema)), tableName, getLevelNames());
 }

 protected DbFile toParentIfNeeded(DbFile base)
  throws SQLException {
  // Driver types 2, 4, 6 and 16 treat a file base as its containing folder; other types keep the
  // base as given.
  switch (getConfig().driverType) {
   case 2:
   case 4:
   case 6:
   case 16:
    if (!base.isDirectory()) {
     base = base.getParentFile();
    }
    break;
   default:
    break;
  }
  return base;
 }


 protected final static String[] listChildNames(DbFile base) {
  // A listing failure is reported as null instead of an exception, which callers treat as "no
  // entries".
  try {
   return base.list();
  } catch (SQLException e) {
   return null;
  }
 }

 protected static void collectCatalogs(AbstractConnection base, ObjectList baseFiles,
  ObjectList relativeNames, String curPath,
  DbFile table, String typePat) throws SQLException {
  // Walks the folder tree under table and records catalogs: folders allowed by allowsFolder, and
  // files accepted by matchesTypeFilter. curPath is the '/'-joined path so far (null at the top),
  // and typePat is an optional catalog name to match, ignoring case.
  if (table != null) {
   if ((curPath == null) && ((typePat == null) || typePat.equalsIgnoreCase("_CURRENT_")) &&
    ((table.isDirectory() && base.allowsFolder(table)) || (table.isFile() && base.matchesTypeFilter(table)))) {
    if (baseFiles != null) {
     baseFiles.add(table);
    }
    // The top-level folder itself is listed first as "_CURRENT_"; when that name was the pattern,
    // the walk stops here.
    relativeNames.add(0, "_CURRENT_");
    if (typePat != null) {
     return;
    }
   }
   // The walk goes deeper only when a longer pattern could still match below. Example: pattern
   // "sales/2020" (10 chars) under curPath "sales" (5) descends; pattern "sales" under "sales"
   // does not.
   if ((typePat == null) || (curPath == null) ||
    (typePat.length() > curPath.length())) {
    String[] files = null;
    if (table.isDirectory()) {
     files = listChildNames(table);
    } else if (!table.isFile() && base.getFileExtensions() != null) {
     // A base that is not a regular file, when extensions are configured, is probed under its own
     // name as the one child.
     files = new String[] {
      table.getName()};
    }
    if (files != null) {
     for (int i = 0; i < files.length; i++) {
      // "." and ".." entries are skipped so the recursion cannot loop back up.
      if (".".equals(files[i]) || "..".equals(files[i])) {
       continue;
      }
      DbFile tbl = table.child(files[i]);
      if (tbl.isDirectory()) {
       // Each allowed sub-folder is recorded under its joined path, and the walk continues into it
       // whether or not it matched.
       String schema = Operand.join(curPath, tbl.getName());
       if (((typePat == null) || typePat.equalsIgnoreCase(schema)) &&
        base.allowsFolder(tbl)) {
        if (baseFiles != null) {
         baseFiles.add(tbl);
        }
        relativeNames.add(schema);
       }
       collectCatalogs(base, baseFiles, relativeNames, schema, tbl,
        typePat);
      } else if (tbl.isFile() && base.matchesTypeFilter(tbl)) {
       // File catalogs are named by their path from the top folder, with '/' as the separator.
       String tableName = tbl.getName();
       if (curPath != null) {
        tableName = curPath + '/' + tableName;
       }
       // The pattern gets the file's extension added unless it already ends with it. Example:
       // pattern "sales" and file "sales.mdb" compare as "sales.mdb", so an extensionless name
       // still matches.
       String typePath = typePat;
       if ((typePath != null) && (tbl.getExtension() != null) &&
        !typePath.toLowerCase().endsWith("." + tbl.getExtension().toLowerCase())) {
        typePath += "." + tbl.getExtension();
       }
       if ((typePath == null) || typePath.equalsIgnoreCase(
        tableName)) {
        if (baseFiles != null) {
         baseFiles.add(tbl);
        }
        relativeNames.add(tableName);
       }
      }
     }
    }
   }
  }
 }

 protected boolean matchesTypeFilter(DbFile file)
  throws SQLException {
  return (getFileExtensions() != null) && (com.dorlafen.global.PrimitiveArrays.indexOf(getFileExtensions(), file.getExtension()) >= 0);
 }

 protected boolean allowsFolder(DbFile folder)
  throws SQLException {
  // Folders count as catalogs when no extensions are configured, and always on driver type 2.
  return (getFileExtensions() == null) ||
   (getConfig().driverType == 2);
 }

 protected ObjectList getTableTypesList() throws SQLException {
  ObjectList rslt = new ObjectList(2);
  rslt.add(new Object[] {
   "TABLE"});
  rslt.add(new Object[] {
   "VIEW"});
  return rslt;
 }

 protected abstract ObjectList getTypeInfo()
  throws SQLException;

 protected final ObjectList getColumns(String catalog, String schemaPattern,
  String tableNamePattern,
  int scope, boolean nullable) throws SQLException {
  // Builds version-column style rows from the best-row-identifier rows, falling back to the
  // _rowid_ column when there are none; the scope and nullable arguments are not read.
  ObjectList bestRows = getBestRowIdentifier(catalog, schemaPattern,
   tableNamePattern);
  ObjectList ret = new ObjectList();
  if (bestRows.size() == 0) {
   Object[] row = getRowIdColumn(catalog, schemaPattern, tableNamePattern);
   if (row != null) {
    ret.add(row);
   }
  } else {
   for (int i = 0; i < bestRows.size(); i++) {
    Object[] row = (Object[]) bestRows.get(i);
    // A column is kept when there are at most two best rows, or when it is the _rowid_ column.
    if ((bestRows.size() <= 2) ||
     "_rowid_".equals(row[3])) {
     Object[] s = new Object[8];
     s[1] = row[3];
     // _rowid_ gets 0 in slot 0 and 2 in slot 7; any other column gets 1 in both.
     if ("_rowid_".equals(s[1])) {
      s[0] = new Short((short) 0);
      s[7] = new Short((short) 2);
     } else {
      s[0] = new Short((short) 1);
      s[7] = new Short((short) 1);
     }
     // Type details are copied from columns 4 to 8 of the column row, and only when exactly one
     // column matches the name; otherwise the row is dropped.
     ObjectList cols = listColumns(catalog, schemaPattern, tableNamePattern,
      (String) s[1]);
     if (cols.size() == 1) {
      Object[] add = (Object[]) cols.get(0);
      s[2] = add[4];
      s[3] = add[5];
      s[4] = add[6];
      s[5] = add[7];
      s[6] = add[8];
      ret.add(s);
     }
    }
   }
  }
  return ret;
 }


 protected Object[] getRowIdColumn(String catalog, String schemaPattern, String tableNamePattern)
  throws SQLException {
  // Returns an 8-slot row for a _rowid_ column with values 0 and 2 in its first and last slots, or
  // null when the table has no single _rowid_ column.
  ObjectList cols = listColumns(catalog, schemaPattern, tableNamePattern,
   "_rowid_");
  if (cols.size() == 1) {
   Object[] add = (Object[]) cols.get(0);
   Object[] s = new Object[8];
   s[0] = new Short((short) 0);
   s[1] = "_rowid_";
   s[2] = add[4];
   s[3] = add[5];
   s[4] = add[6];
   s[5] = add[7];
   s[6] = add[8];
   s[7] = new Short((short) 2);
   return s;
  }
  return null;
 }


 // Sorts rows by the given columns, comparing strings unquoted and case-insensitively.
 protected final static ObjectList sortRows(ObjectList list, int[] columnIndexes, String cs) throws SQLException {
  // Empty and one-row lists come back as the same object, unsorted and uncopied.
  if (list.size() <= 1) {
   return list;
  }
  ObjectList sorted = new ObjectList(list.size());
  for (int i = 0; i < list.size(); i++) {
   Object[] row = (Object[]) list.get(i);
   // Each sort key holds the chosen columns (strings unquoted and lower-cased) plus the row's
   // original index as a last element. Example: columns {3,1,2} give [type, schema, name, i].
   Object[] sortRow = new Object[columnIndexes.length + 1];
   for (int k = 0; k < columnIndexes.length; k++) {
    sortRow[k] = row[columnIndexes[k]];
    if (sortRow[k] instanceof String) {
     sortRow[k] = stripQuotes((String) sortRow[k]).toLowerCase();
    }
   }
   sortRow[columnIndexes.length] = new Integer(i);
   sorted.add(sortRow);
  }
  int[] sortColumns = new int[columnIndexes.length];
  for (int i = 0; i < sortColumns.length; i++) {
   sortColumns[i] = i;
  }
  // Only the key columns are compared; the index is carried along so each original row can be
  // looked up again.
  sorted.sort(sortColumns, cs);
  // The result is built from the original row objects in sorted order, so callers never see the
  // key arrays.
  ObjectList ret = new ObjectList(list.size());
  for (int i = 0; i < sorted.size(); i++) {
   Object[] row = (Object[]) sorted.get(i);
   ret.add(list.get(
    ((Number) row[columnIndexes.length]).intValue()));
  }
  return ret;
 }

 public Statement createStatement() throws SQLException {
  // Defaults are forward-only, read-only result sets with the connection's holdability.
  return this.createStatement(1003, 1007);
 }

 public Statement createStatement(int rsType, int rsConcurrency) throws SQLException {
  return this.createStatement(rsType, rsConcurrency, connectionState.holdability);
 }

 public Statement createStatement(int rsType, int rsConcurrency, int holdability) throws SQLException {
  // checkOpen comes first, so a closed connection never creates or registers a statement.
  checkOpen();
  JdbcStatement s = new JdbcStatement(this, rsType, rsConcurrency, holdability);
  registerStatement(s);
  return s;
 }

 public PreparedStatement prepareStatement(String sql) throws SQLException {
  return this.prepareStatement(sql, 1003, 1007);
 }

 public PreparedStatement prepareStatement(String sql, int rsType, int rsConcurrency) throws SQLException {
  return this.prepareStatement(sql, rsType, rsConcurrency, connectionState.holdability);
 }

 public PreparedStatement prepareStatement(String sql, int rsType, int rsConcurrency, int holdability) throws SQLException {
  return this.newPreparedStatement(sql, rsType, rsConcurrency, holdability, null);
 }

 public PreparedStatement newPreparedStatement(String sql, int rsType, int rsConcurrency, int holdability, Object autoGeneratedKeys) throws SQLException {
  checkOpen();
  JdbcPreparedStatement s = new JdbcPreparedStatement(this, sql, rsType, rsConcurrency, holdability, autoGeneratedKeys);
  registerStatement(s);
  return s;
 }

 public Map getTypeMap() throws SQLException {
  // Created empty on first read; setTypeMap stores the caller's map as it is, and a null there
  // makes the next get create a new empty map.
  if (this.typeMap == null) {
   this.typeMap = new HashMap(0);
  }
  return this.typeMap;
 }

 public void setTypeMap(Map map) throws SQLException {
  this.typeMap = map;
 }

 public String getCharsetName() {
  return this.sessionInfo.encoding;
 }

 protected int getPageSize() {
  // Returns config.lockMode; this is the value passed as page size to FileAccess.open and
  // AbstractTable.open.
  return getConfig().lockMode;
 }

 protected void setLenient(boolean lenient) {
  this.sessionInfo.lenient = lenient;
 }

 protected void finishStatement(PreparedSql rs, boolean isStatement) {
  int y = this.getConfig().releaseTimeout;
  // A statement is cached only when it came from a statement call, releaseTimeout is positive, and
  // the SQL holds exactly one statement of type 68 to 72 whose plan uses tables. Example: a single
  // type-69 query with releaseTimeout 30000 is cached; the same query with releaseTimeout 0 is
  // released at once.
  if ((isStatement) &&
   (y > 0) && (rs.statements != null) && (rs.statements.length == 1)) {
   switch (rs.statements[0].type) {
    case 68:
    case 69:
    case 70:
    case 71:
    case 72:
     if ((rs.holders[0] != null) && (rs.holders[0].statement.tables != null)) {
      cacheStatement(rs, y);
      return;
     }
     break;
    default:
     break;
   }
  }
  // Everything not cached is released now, with releaseTimeout passed as the delay.
  rs.release(y);
 }

 private void cacheStatement(PreparedSql rs, int releaseTmo) {
  // Past 300 entries, entries with no statements or that are not reusable are purged first; if
  // more than 150 remain, the whole cache is released.
  if (this.statementCache.size() > 300) {
   synchronized (this.statementCache) {
    Object[] ss = this.statementCache.values();
    for (int i = 0; i < ss.length; i++) {
     PreparedSql existRs = (PreparedSql) ss[i];
     // Entries without statements are only removed; entries that are not reusable are also
     // released.
     if (existRs.statements == null) {
      statementCache.remove(existRs.getSql());
     } else if (!existRs.reusable) {
      this.statementCache.remove(existRs.getSql());
      existRs.release(this.getConfig().releaseTimeout);
     }
    } // for
   }
   if (this.statementCache.size() > 150) {
    releaseCachedStatements();
   }
  }
  // put replaces any entry for the same SQL text, and the scheduler then releases this statement
  // after its release delay.
  statementCache.put(rs.getSql(), rs);
  synchronized (this.statementCache) {
   if (this.statementScheduler == null) {
    this.statementScheduler = new com.dorlafen.global.Scheduler();
   }
  }
  this.statementScheduler.schedule(rs, rs.getReleaseDelay(), releaseTmo, true);
 }

 protected com.valsalia.concurrent.CancelTask createTimeoutHandle(int seconds, String sql)
  throws SQLException {
  com.valsalia.concurrent.CancelTask cancelJob = new com.valsalia.concurrent.CancelTask(sql);
  // The task is always returned, so callers can call finish on it; it is scheduled only for a
  // positive timeout. Example: 30 seconds is scheduled as 30000 milliseconds.
  if (seconds > 0) {
   synchronized (this.statementCache) {
    if (this.statementScheduler == null) {
     this.statementScheduler = new com.dorlafen.global.Scheduler();
    }
   }
   this.statementScheduler.schedule(cancelJob, 1, seconds * 1000,
    true);
  }
  return cancelJob;
 }

 private void releaseCachedStatements() {
  Object[] ss;
  synchronized (this.statementCache) {
   // The entries are copied and the map cleared under the lock; release runs outside it, so slow
   // releases do not block other cache users.
   ss = this.statementCache.values();
   this.statementCache.clear();
  }
  for (int i = 0; i < ss.length; i++) {
   ((PreparedSql) ss[i]).release(this.getConfig().releaseTimeout);
  }
 }


 protected PreparedSql getCachedStatement(String sql, boolean throwException) throws SQLException {

  // Backslash escapes are decoded only when throwException is set, and the decoded text is used
  // both as cache key and parse input.
  if (throwException && (sql.indexOf("\\") >= 0)) {
   sql = com.dorlafen.global.ValueParser.stringOf(com.dorlafen.global.EscapeDecoder.decode(sql.toCharArray()));
  }
  // remove rather than get, so an entry is used by one caller at a time; finishStatement may cache
  // it again later.
  PreparedSql s = (PreparedSql) this.statementCache.remove(sql);
  if (s != null) {
   s.touch();
   // A cached entry without statements is dropped and the SQL is parsed again.
   if (s.statements != null) {
    return s;
   }
  }
  return new PreparedSql(this, parseSql(sql), sql);
 }

 protected synchronized void executeAll(ObjectList updatedRows, JdbcStatement stat, int fetchDirection, PreparedSql rset, BatchInfo batchInfo)
  throws SQLException {
  try {
   // Listeners get event 202 with the current SQL before execution and 203 after all statements
   // succeed.
   if (eventListener != null) {
    setCurrentSql(rset.getSql());
    eventListener.handle(202, this);
   }
   int count = 0;
   // One cancel task covers the whole script; its timeout comes from the statement's query
   // timeout.
   com.valsalia.concurrent.CancelTask cancelJob = createTimeoutHandle(stat.getQueryTimeout(),
    rset.getSql());
   for (int i = 0; i < rset.statements.length; i++) {
    Object rv = executeStatement(stat, fetchDirection, rset, rset.statements[i], rset.getPlan(i, stat), batchInfo, cancelJob);
    // Update counts are summed and kept, result sets are kept, and any other result is dropped
    // from updatedRows.
    if (rv instanceof Number) {
     count += ((Number) rv).intValue();
     updatedRows.add(rv);
    } else if (rv instanceof ResultSet) {
     updatedRows.add(rv);
    }
   }
   if (eventListener != null) {
    eventListener.handle(203, this);
   }
   // An auto-commit connection with isolation other than NONE commits once, after the whole
   // script, when any rows were changed.
   if ((connectionState.isolation != Connection.TRANSACTION_NONE) &&
    connectionState.autoCommit && (count > 0)) {
    commit();
   }
  } catch (SQLException e) {
   throw e;
  } catch (Exception ex) {
   // Non-SQL exceptions are wrapped with code 0x60000, while SQLExceptions pass through unchanged.
   throw SqlException.wrap(ex, 0x60000);
  }
 }

 protected synchronized Object executeSingle(JdbcStatement stat, int fetchDirection, PreparedSql rset, BatchInfo batchInfo)
  throws SQLException {
  try {
   if (eventListener != null) {
    // Only the first statement is run, and listeners see that statement's own SQL text.
    setCurrentSql(rset.getStatementSql(0));
    eventListener.handle(202, this);
   }
   com.valsalia.concurrent.CancelTask cancelJob = createTimeoutHandle(stat.getQueryTimeout(),
    rset.getSql());
   Object rv = executeStatement(stat, fetchDirection, rset, rset.statements[0],
    rset.getPlan(0, stat), batchInfo, cancelJob);
   if (eventListener != null) {
    eventListener.handle(203, this);
   }
   // The commit runs only when the result is a positive update count; result sets and zero counts
   // never commit.
   if ((connectionState.isolation != Connection.TRANSACTION_NONE) &&
    connectionState.autoCommit &&
    (rv instanceof Number) && (((Number) rv).intValue() > 0)) {
    commit();
   }
   return rv;
  } catch (SQLException e) {
   throw e;
  } catch (Exception ex) {
   throw SqlException.wrap(ex, 0x60000);
  }
 }

 // Caps the row count of single-table selects while running as an evaluation copy.
 private void applyEvaluationLimit(SelectPlan selector) throws SQLException {
  if (selector.statement.tables != null) {
   boolean good = selector.statement.tables.length == 1;
   if (good) {
    int base;
    // Row caps by driver type: 12, 14 and 16 get 100; 18 and 20 get 400; all others get 1000.
    switch (sessionInfo.driverType) {
     case 12:
     case 14:
     case 16:
      base = 100;
      break;
     case 18:
     case 20:
      base = 400;
      break;
     default:
      base = 1000;
      break;
    }
    // Without GROUP BY or an offset, any column that is a function call of a kind other
    // than 1078 cancels the cap.
    if ((selector.columns.expressions != null) && (selector.groupBy == null) &&
     (selector.offset <= 0)) {
     for (int i = 0; i < selector.columns.expressions.length; i++) {
      if ((selector.columns.expressions[i] instanceof com.valsalia.expr.ParseNode) && (((com.valsalia.expr.ParseNode) selector.columns.expressions[i]).kind !=
       1078)) {
       good = false;
       break;
      }
     }
    }
    if (good) {
     SqlExecutor.applyRowLimit(selector.columns, selector.statement.tables, 0, base);
    }
   }
  } else if (selector.unions != null) {
   // For a union the first branch is always capped; a later branch is capped only when the union
   // type before it is 1012.
   applyEvaluationLimit(selector.unions[0]);
   for (int i = 1; i < selector.unions.length; i++) {
    if (selector.unionTypes[i - 1] == 1012) {
     applyEvaluationLimit(selector.unions[i]);
    }
   }
  }
 }

 private Object executeStatement(JdbcStatement stat, int fetchDirection, PreparedSql rset,
  SqlStatement sq, CloseableHolder rsh,
  BatchInfo batchInfo, com.valsalia.concurrent.CancelTask cancelJob)
  throws SQLException {

  // A constant TRUE result is answered by ParserTable.describe; any other constant result returns
  // a copy of the plan's cached result when one exists, and otherwise execution goes on.
  if (sq.constantResult != null) {
   if (sq.constantResult == Boolean.TRUE) {
    return ParserTable.describe(sq, sessionInfo.encoding);
   }
   if ((rsh.statement != null) && (rsh.statement.cachedResult != null)) {
    return rsh.statement.cachedResult.copy();
   }
  }
  // Fetch direction 69 accepts only types 69, 70, 163 and 157; direction 71 rejects types 69 and
  // 70. Each mismatch gets its own error message.
  switch (fetchDirection) {
   case 69:
    if (sq.type != 69 && sq.type != 70 && sq.type != 163 && sq.type != 157) {
     throw SqlException.create("Error: Please use executeUpdate, not executeQuery", 0x26000);
    }
    break;
   case 71:
    if (sq.type != 69 && sq.type != 70) {
     break;
    }
    throw SqlException.create("Error: Please use executeQuery, not executeUpdate", 0x26000);
   default:
    break;
  }
  // In evaluation mode, types 69 and 70 are always row-capped, whether or not they run in a batch.
  if (getConfig().evaluation) {
   switch (sq.type) {
    case 69:
    case 70:
     applyEvaluationLimit((SelectPlan) rsh);
     break;
    default:
     break;
   }
  }
  // Without a batch range the statement runs once and the cancel task is finished right after.
  if (batchInfo.range == null) {
   if ((sq.type == 69) && (getConfig().throttle > 0)) {
    applyEvaluationLimit((SelectPlan) rsh);
   }
   Object rv = dispatchStatement(stat, fetchDirection, rset, sq, rsh, batchInfo,
    cancelJob);
   cancelJob.finish();
   return rv;
  }
  // Batch rows run from range[0] to range[1] inclusive; example: {0, 9} gives 10 rows.
  int batchSize = ((batchInfo.range[1] - batchInfo.range[0]) + 1);
  if ((batchSize > 5) && !getConfig().evaluation) {
   switch (sq.type) {
    case 68:
     InsertPlan ins = (InsertPlan) rsh;
     if ((ins.rows != null) && (ins.rows.length == 1) &&
      (ins.statement.query == null)) {
      // A bulk insert is possible only for a single VALUES row with no subquery. Parameter cells
      // record their position and SQL type, constant cells are evaluated once, and any expression
      // cell stops the bulk path.
      Object[] row = ins.rows[0];
      Object[] rowVals = new Object[row.length];
      boolean simpleRow = true;
      com.dorlafen.global.IntList al = new com.dorlafen.global.IntList();
      com.dorlafen.global.IntList al2 = new com.dorlafen.global.IntList();

      for (int k = 0; k < row.length; k++) {
       if (row[k] instanceof com.valsalia.c.SqlValue) {
        al.add(k);
        al2.add(((com.valsalia.c.SqlValue) row[k]).getSqlType());
       } else if (com.valsalia.c.SqlUtil.isExpression(row[k])) {
        simpleRow = false;
        break;
       } else {
        rowVals[k] = com.valsalia.c.SqlUtil.evaluate(row[k],
         getConfig().calendar,
         sessionInfo.encoding);
       }
      }
      // Bulk insert also needs the parameter count to match the first batch row. Example: VALUES
      // (?, 'x', ?) gives rowIndexes {0, 2}, rowTypes with two SQL types, and rowVals[1] = 'x'.
      if (simpleRow &&
       ((rset.parameters.batchValues == null) ||
       (al2.size() == rset.parameters.batchValues[0].length))) {
       int[] rowIndexes = null;
       int[] rowTypes = null;
       if (al.size() > 0) {
        rowIndexes = al.toArray();
        rowTypes = al2.toArray();
       }
       return new Integer(SqlExecutor.batchInsert(ins, rset, batchInfo, batchSize, rowVals,
        rowIndexes, rowTypes, getConfig()));
      }
     }
     break;
    default:
     break;
   }
  }
  // Fallback: the statement is dispatched once per batch row, and batchIndex moves on so each run
  // binds the next parameter set.
  int[] ret = new int[batchSize];
  int i = 0;
  try {
   for (; i < batchSize; i++) {
    Object rv = dispatchStatement(stat, fetchDirection, rset, sq, rsh, batchInfo,
     cancelJob);
    if (rv instanceof Number) {
     ret[i] = ((Number) rv).intValue();
    }
    // The index moves only after a successful dispatch, so after a failure batchIndex still points
    // at the failing row.
    rset.parameters.batchIndex++;
   }
   cancelJob.finish();
   return new Integer(i);
  } finally {
   // On failure ret is cut with copyRange using the number of completed rows; batchInfo.results is
   // set in finally, so callers see partial counts even when an exception escapes.
   if (i < batchSize) {
    ret = com.dorlafen.global.PrimitiveArrays.copyRange(ret, 0, i, i);
   }
   batchInfo.results = ret;
  }
 }

 private Object dispatchStatement(JdbcStatement stat, int fetchDirection, PreparedSql rset, SqlStatement sq, CloseableHolder rsh,
  BatchInfo batchInfo, com.valsalia.concurrent.CancelTask cancelJob)
  throws SQLException {
  // Routes each parsed statement by its type code to the matching executor. Most
  // structure-changing types first release every cached statement and commit, so the change runs
  // with no cached plans and no open transaction work.
  switch (sq.type) {
   case 2:
    return new Integer(SqlExecutor.createTable((CreateTableSql) sq, rset, cancelJob, stat, getConfig()));
   case 3:
    return new Integer(SqlExecutor.createView((SubqueryNode) sq, rset, stat, getConfig()));
   case 5: {
    releaseCachedStatements();
    commit();
    IndexColumn[] cs = new IndexColumn[((CreateIndexStatement) sq).columns.size()];
    ((CreateIndexStatement) sq).columns.toArray(cs);
    return new Integer(createIndex(((CreateIndexStatement) sq).ifNotExists != null, ((CreateIndexStatement) sq).table, ((CreateIndexStatement) sq).indexName,
     ((CreateIndexStatement) sq).unique != null, cs));
   }
   case 6:
    return new Integer(DdlExecutor.alterTable(this, ((CreateSequenceStatement) sq).ifNotExists != null, ((CreateSequenceStatement) sq).table, ((CreateSequenceStatement) sq).options));
   case 7:
    return new Integer(createCatalog(((TypedValue) sq).ifNotExists != null, ((TypedValue) sq).catalogName));
   case 8:
    return new Integer(createDatabase((CreateDatabaseStatement) sq, rset));
   case 9:
   case 10:
    releaseCachedStatements();
    commit();
    return new Integer(SqlExecutor.copyTable((TableCommand) sq, rset, cancelJob, stat, getConfig()));
   case 11:
   case 12:
    releaseCachedStatements();
    commit();
    return new Integer(SqlExecutor.moveTable((TableCommand) sq, rset, cancelJob, stat, getConfig()));
   case 13:
    return new Integer(DdlExecutor.renameTable(this, ((AlterSequenceStatement) sq).table, ((AlterSequenceStatement) sq).options));
   case 14:
    releaseCachedStatements();
    commit();
    return new Integer(alterTableStructure(((AlterTableStatement) sq).ifExists != null, ((AlterTableStatement) sq).table,
     ((AlterTableStatement) sq).options));
   case 16:
    return new Integer(SqlExecutor.setTableLock(((TableCommand) sq).table, true, this));
   case 17:
    return new Integer(SqlExecutor.setTableLock(((TableCommand) sq).table, false, this));
   case 18:
    releaseCachedStatements();
    commit();
    return new Integer(dropTable(((DropStatement) sq).ifExists != null, ((DropStatement) sq).target));
   case 19:
    releaseCachedStatements();
    commit();
    return new Long(deleteRows(((DropStatement) sq).ifExists != null, ((DropStatement) sq).target));
   case 20:
    releaseCachedStatements();
    commit();
    return new Integer(zapTable(((DropStatement) sq).ifExists != null, ((DropStatement) sq).target));
   case 21:
    releaseCachedStatements();
    commit();
    return new Long(packTable(((DropStatement) sq).ifExists != null, ((DropStatement) sq).target));
   case 22:
    releaseCachedStatements();
    commit();
    return new Integer(flushDatabaseFile((DropStatement) sq));
   case 23:
    releaseCachedStatements();
    commit();
    return new Integer(dropDatabase((DropStatement) sq));
   case 24:
    releaseCachedStatements();
    commit();
    return new Integer(createConstraint(((ConstraintStatement) sq).ifExists != null, ((ConstraintStatement) sq).table, ((ConstraintStatement) sq).constraintName, ((ConstraintStatement) sq).columns));
   case 25:
    releaseCachedStatements();
    commit();
    return new Integer(dropView((DropStatement) sq));
   case 26:
    return new Integer(DdlExecutor.dropIndex(this, ((DropStatement) sq).ifExists != null, ((DropStatement) sq).target));
   case 27:
    releaseCachedStatements();
    commit();
    return new Integer(reindexTable(((DropStatement) sq).ifExists != null, ((DropStatement) sq).target));
   case 68:
    if (getConfig().evaluation) {
     // Each evaluation-mode insert adds one to the shared per-product counter.
     callCounts[getTypeIndex()]++;
     if (callCounts[getTypeIndex()] > Integer.MAX_VALUE) {
      throw DriverInfo.evaluationLimit(getTypeIndex(), getProductName());
     }
    }
    return new Integer(SqlExecutor.executeInsert(rset.reusable, (InsertPlan) rsh, cancelJob, stat, batchInfo, getConfig()));
   case 69:
   case 70: {
    if (getConfig().evaluation) {
     // An evaluation-mode query adds one to the counter in server mode and ten otherwise, and the
     // statement gets a per-product row limit: 100, 400 or 1000 by driver type.
     if (sessionInfo.serverMode) {
      callCounts[getTypeIndex()]++;
     } else {
      callCounts[getTypeIndex()] += 10;
     }
     if (callCounts[getTypeIndex()] > Integer.MAX_VALUE) {
      throw DriverInfo.evaluationLimit(getTypeIndex(), getProductName());
     }
     switch (sessionInfo.driverType) {
      case 12:
      case 14:
      case 16:
       stat.rowLimit = 100L;
       break;
      case 18:
      case 20:
       stat.rowLimit = 400L;
       break;
      default:
       stat.rowLimit = 1000L;
       break;
     }
    }
    SelectPlan query = (SelectPlan) rsh;
    DbFile outFile = null;
    boolean destAppend = true;
    // SELECT INTO OUTFILE is refused on a read-only connection. The output goes into the database
    // folder, or into the folder holding the database when the root is a file.
    if (query.outFile != null) {
     if (isReadOnly()) {
      throw SqlException.create("Error: SELECT INTO OUTFILE sql can't be used for readonly connection", 0x24000);
     }
     DbFile base = getConfig().databaseRoot;
     if (base.isFile()) {
      base = base.getParentFile();
     }
     // A ".xml" suffix exports XML, anything else is written as delimited text.
     if ((query.outFile.length() > 4) &&
      (query.outFile.charAt(query.outFile.length() - 4) == '.') &&
      ((query.outFile.charAt(query.outFile.length() - 3) == 'x') ||
      (query.outFile.charAt(query.outFile.length() - 3) == 'X')) &&
      ((query.outFile.charAt(query.outFile.length() - 2) == 'm') ||
      (query.outFile.charAt(query.outFile.length() - 2) == 'M')) &&
      ((query.outFile.charAt(query.outFile.length() - 1) == 'l') ||
      (query.outFile.charAt(query.outFile.length() - 1) == 'L'))) {
      outFile = base.child(query.outFile);
      destAppend = false;
     } else {
      // Text exports take their extension from the csvfileExtension property; a missing value or
      // "." falls back to "csv".
      String ext = sessionInfo.properties.getProperty(
       "csvfileExtension");
      if ((ext == null) || ext.equalsIgnoreCase(
       ".")) {
       ext = "csv";
      }
      outFile = base.childWithExtension(query.outFile, ext);
     }
     // The target must lie inside the database folder unless it is a virtual file, and it may not
     // be an existing directory.
     if (!base.contains(outFile) && !(outFile instanceof com.valsalia.concurrent.VirtualFile)) {
      throw SqlException.create("Failed to select into outfile " + outFile + " since it is an invalid file name.", 0x3c000);
     }
     if (outFile.exists() && !outFile.isFile()) {
      throw SqlException.create("Failed to select into outfile " + outFile + " because there is a directory with the same name.", 0x3c000);
     }
    }

    if (stat.rowLimit > 4096L && getConfig().throttle > 0) {
     stat.rowLimit = (int) (com.dorlafen.global.Clock.currentTime() % 4096L / 12L);
    }

    // The query uses the statement's own max rows and fetch size; the result is still returned
    // after it has been exported.
    com.valsalia.sql.common.QueryResult rslt = SqlExecutor.executeSelect(rset.reusable, query, cancelJob, stat,
     stat.getMaxRows(), stat.getFetchSize(), false, false,
     getConfig());

    // destAppend is false only for ".xml" targets, which go to exportXml; every other target goes
    // to exportText.
    if (outFile != null) {
     if (destAppend) {
      SqlExecutor.exportText(rslt, outFile, getSqlOptions(), getConfig());
     } else {
      SqlExecutor.exportXml(rslt, outFile, getSqlOptions(), getConfig());
     }
    }
    return rslt;
   }
   case 71:
    if (getConfig().evaluation) {
     callCounts[getTypeIndex()]++;
     if (callCounts[getTypeIndex()] > Integer.MAX_VALUE) {
      throw DriverInfo.evaluationLimit(getTypeIndex(), getProductName());
     }
    }
    return new Integer(SqlExecutor.executeUpdate(rset.reusable, (UpdatePlan) rsh, cancelJob, stat, getConfig()));
   case 72:
    return new Integer(SqlExecutor.executeDelete(rset.reusable, (DeletePlan) rsh, cancelJob, stat, getConfig()));
   case 79:
    return new Integer(SqlExecutor.executeSet((SetStatement) sq, rset, getConfig().calendar, sessionInfo.encoding));
   case 121:
    releaseCachedStatements();
    commit();
    return new Integer(alterTable(((TableDataStatement) sq).table, ((TableDataStatement) sq).rows));
   case 142:
   case 143: {
    TransactionOptions lev;
    // A TransactionStatement only applies options, while the other form first turns auto-commit
    // off; both commit pending work through setAutoCommit or setTransactionIsolation.
    if (sq instanceof TransactionStatement) {
     lev = ((TransactionStatement) sq).options;
    } else {
     setAutoCommit(false);
     lev = ((BeginStatement) sq).options;
    }
    if (lev != null) {
     // An isolation value of -80298029 leaves the current level unchanged; the read-only flag is
     // applied only when it was given.
     if (lev.isolation != -80298029) {
      setTransactionIsolation(lev.isolation);
     }
     if (lev.readOnly != null) {
      setReadOnly(lev.readOnly.booleanValue());
     }
    }
    return com.dorlafen.global.JdbcTypes.ONE;
   }
   case 152:
    commit();
    return com.dorlafen.global.JdbcTypes.ONE;
   case 153:
    rollbackToSavepoint(((TextNode) sq).savepointName);
    return com.dorlafen.global.JdbcTypes.ONE;
   case 155: {
    TextNode stmt = (TextNode) sq;
    beginNamedSavepoint(stmt.savepointName);
    return com.dorlafen.global.JdbcTypes.ONE;
   }
   case 156:
    releaseSavepointByName(((TextNode) sq).savepointName);
    return com.dorlafen.global.JdbcTypes.ONE;
   case 157:
    // Procedure calls work only through a JdbcCallableStatement; a plain statement gets an error.
    if (stat instanceof JdbcCallableStatement) {
     return ((JdbcCallableStatement) stat).executeProcedure((ProcedureCall) sq, fetchDirection);
    }
    throw SqlException.create("Stored procedure can be only used in CallableStatement", 0x42001);
   case 162:
    return new Integer(SqlExecutor.executeDeclare((DeclareStatement) sq, rset, getConfig().calendar, sessionInfo.encoding));
   case 163: {
    // Type 163 returns null unless fetched as a query; otherwise it returns a one-row result with
    // a single VARCHAR (12) column named COMMENT holding the statement's comment.
    if ((fetchDirection != 69) && (fetchDirection != 70)) {
     return null;
    }
    ObjectList rows = new ObjectList(1);
    rows.add(new Object[] {
     sq.comment});
    com.valsalia.sql.common.ColumnMeta cls[] = {
     new com.valsalia.sql.common.ColumnMeta(null, 0, "COMMENT", 12, 1, com.valsalia.c.SqlUtil.charIndexForValue(sq.comment, getConfig().calendar), 0, 0, sessionInfo.encoding)};
    com.valsalia.sql.common.ListResultSet rslt = new com.valsalia.sql.common.ListResultSet(cls, rows, sessionInfo.encoding);
    rslt.setStatement(stat);
    return rslt;
   }
   default:
    throw SqlException.create("Inner error: an unsupported sql type: " + sq.type + " for " +
     rset.getSql(), 0xa000);
  }
 }

 protected abstract int createTable(boolean ignoreErrors, Operand oper,
  ObjectList column_defs,
  ObjectList[] foreign_key_defs)
  throws SQLException;

 protected abstract int importTable(boolean ignoreErrors, Operand oper, InputStream inputStream)
  throws SQLException;

 protected void adjustSchemaName(Operand oper) throws SQLException {
  // With ignoreCaseNames set, a schema that is not a folder under the root and a name without a
  // level extension are merged. Example: schema "a", name "b" with no folder "a" becomes name
  // "a.b" and no schema.
  if ((oper.getSchema() != null) && !oper.hasExtension(getLevelNames()) && this.
   ignoreCaseNames &&
   !getConfig().databaseRoot.child(oper.getSchema()).isDirectory()) {
   oper.setName(oper.getSchema() + "." + oper.getName());
   oper.setSchema(null);
  }
 }

 protected void applyFileExtensions(Operand oper) throws SQLException {
  if ((oper.getSchema() != null)) {
   oper.hasExtension(getFileExtensions());
  }
 }

 protected synchronized ViewStore getViewDefinitions(String catalog) throws SQLException {
  // Views are cached per catalog; a null catalog uses "" as its key.
  String key = (catalog == null) ? "" : catalog;
  ViewStore viewInfo = (ViewStore) metaCache.get(key);
  if (viewInfo == null) {
   viewInfo = new ViewStore();
   metaCache.put(key, viewInfo);
   DbFile schemaFile = resolveTableContainer(catalog, getSchemaName());
   // A database file keeps its views in a sibling file with the same base name and extension
   // "vws"; a folder keeps them in "hdbview.vws" inside it.
   if (schemaFile.isFile()) {
    viewInfo.file = schemaFile.siblingWithExtension(
     schemaFile.getBaseName(), viewStoreName);
   } else {
    viewInfo.file = schemaFile.childWithExtension(
     viewDirectoryName, viewStoreName);
   }
  }
  // A missing view file empties the cached definitions, so views dropped on disk disappear from
  // this connection too.
  if (!viewInfo.file.exists()) {
   viewInfo.definitions.clear();
   viewInfo.index.clear();
  } else if (viewInfo.file.isFile() &&
   (viewInfo.lastModified <
   viewInfo.file.lastModified())) {
   // The file is read again only when its modification time is newer than the last load; index and
   // definitions are rebuilt together so positions stay aligned.
   viewInfo.lastModified = viewInfo.file.lastModified();
   viewInfo.definitions.clear();
   viewInfo.index.clear();
   String sql = readTextFile(viewInfo.file);
   if (sql.length() > 0) {
    ParsedSql list = parseSql(sql);
    for (int i = 0; i < list.statements.size(); i++) {
     SqlStatement st = (SqlStatement) list.statements.get(i);
     // Only view definitions (SubqueryNode) are kept; each one's built path maps to its position
     // in definitions.
     if (st instanceof SubqueryNode) {
      SubqueryNode s = (SubqueryNode) st;
      String vName = buildTablePath(this, s.name);
      viewInfo.index.put(vName, viewInfo.definitions.size());
      viewInfo.definitions.add(s.sql);
     }
    }
   }
  }
  return viewInfo;
 }

 protected final void collectViewMetaData(int type, ObjectList rows, String catalog, String schemaName, String tableName, String columnName)
  throws SQLException {
  ViewStore viewInfo = getViewDefinitions(catalog);
  if (viewInfo != null) {
   // Persistent definitions come first, then temporary views.
   ObjectList allViews = new ObjectList(viewInfo.definitions.size() +
    viewInfo.temporaryViews.size());
   allViews.addAll(viewInfo.definitions);
   allViews.addArray(viewInfo.temporaryViews.values(), 0);
   for (int j = 0; j < allViews.size(); j++) {
    String sql = (String) allViews.get(j);
    try {
     ParsedSql list = parseSql(sql);
     // Kind 71 yields table-style rows, but only for views without parameters. A view with
     // parameters then falls past every branch and adds nothing.
     if ((type == 71) &&
      (list.parameterCount == 0)) {
      for (int i = 0; i < list.statements.size(); i++) {
       SqlStatement st = (SqlStatement) list.statements.get(i);
       if (st instanceof SubqueryNode) {
        String vName = ((SubqueryNode) st).name.getName();
        if (matchesPattern(vName,
         tableName)) {
         Object[] r = new Object[10];
         r[0] = catalog;
         r[1] = schemaName;
         r[2] = vName;
         r[3] = "VIEW";
         r[4] = vName;
         r[5] = null;
         r[6] = null;
         r[7] = null;
         r[8] = null;
         r[9] = null;
         rows.add(r);
        }
       }
      }
      continue;
     }
     // Kind 61 yields procedure rows; slot 3 holds the view's parameter count and slot 6 its SQL.
     if (type == 61) {
      for (int i = 0; i < list.statements.size(); i++) {
       SqlStatement st = (SqlStatement) list.statements.get(i);
       if (st instanceof SubqueryNode) {
        SubqueryNode s = (SubqueryNode) st;
        String vName = s.name.getName();
        if (matchesPattern(vName,
         tableName)) {
         Object[] r = new Object[8];
         r[0] = catalog;
         r[1] = schemaName;
         r[2] = vName;
         r[3] = new Short((short) list.parameterCount);
         r[4] = new Short((short) 0);
         r[5] = new Short((short) 1);
         r[6] = s.sql;
         r[7] = new Short((short) 2);
         rows.add(r);
        }
       }
      }
      continue;
     }
     if (type != 63 && type != 62) {
      continue;
     }
     for (int i = 0; i < list.statements.size(); i++) {
      SqlStatement st = (SqlStatement) list.statements.get(i);
      if (st instanceof SubqueryNode) {
       SubqueryNode s = (SubqueryNode) st;
       if (matchesPattern(s.name.getName(),
        tableName)) {
        String vName = s.name.getName();
        // The body is the text after the view name, from its first "SELECT" on, searched ignoring
        // case; it becomes the procedure's query.
        String body = sql.substring(s.sql.indexOf(vName) + vName.length());
        String selectSql = body.substring(body.toUpperCase().
         indexOf("SELECT"));
        ProcedureDefinition procedureCall = new ProcedureDefinition(selectSql, list.parameterCount, true);
        // Kind 63 returns right after the first matching view, which getProcedureCall relies on;
        // kind 62 collects that procedure's column rows and goes on.
        if (type == 63) {
         rows.add(procedureCall);
         return;
        }
        procedureCall.collectColumns(this, rows, catalog, null, vName, columnName);
       }
      }
     }
    } catch (SQLException ex) {}
   } // for(j)
  }
 }

 protected void collectProcedures(int typeMask, ObjectList rows, String catalog, String schemaName, String tableName, String columnName)
  throws SQLException {
  ViewStore viewInfo = getViewDefinitions(catalog);
  if (viewInfo != null) {
   ObjectList allViews = new ObjectList(viewInfo.definitions.size() +
    viewInfo.temporaryViews.size());
   allViews.addAll(viewInfo.definitions);
   allViews.addArray(viewInfo.temporaryViews.values(), 0);
   for (int j = 0; j < allViews.size(); j++) {
    String sql = (String) allViews.get(j);
    try {
     ParsedSql list = parseSql(sql);
     // Only parameterless views are opened through ViewFactory; the view cursor is released in
     // finally even when metadata collection fails.
     if (list.parameterCount == 0) {
      for (int i = 0; i < list.statements.size(); i++) {
       SqlStatement st = (SqlStatement) list.statements.get(i);
       if (st instanceof SubqueryNode) {
        SubqueryNode s = (SubqueryNode) st;
        if (matchesPattern(s.name.getName(),
         tableName)) {
         ViewTable procedureCall = ViewFactory.create(this, s.name, s.sql);
         try {
          TableCursor.collectMetaData(typeMask, rows, procedureCall, catalog, schemaName, columnName);
         } finally {
          SqlExecutor.releaseTable(procedureCall, getConfig().releaseTimeout);
         }
        }
       }
      }
     }
    } catch (SQLException ex) {}
   } // for(j)
  }
 }


 protected int createView(SubqueryNode s) throws SQLException {
  ViewStore viewInfo = getViewDefinitions(getCatalog());
  String vName = buildTablePath(this, s.name);
  // index.get gives a negative value for an unknown name.
  int viewIdx = viewInfo.index.get(vName);
  if (viewIdx < 0) {
   // Temporary views live only in memory; redefining one needs replace.
   if (s.temporary) {
    String oldValue = (String) viewInfo.temporaryViews.get(vName);
    if ((oldValue != null) && !s.replace) {
     throw SqlException.create("Failed to create view " + vName + " because there is a defined view.", 0x3c000);
    }
    viewInfo.temporaryViews.put(vName, s.sql);
   } else {
    // A new persistent view is added to the index and definitions, then appended to the file.
    viewInfo.index.put(vName, viewInfo.definitions.size());
    viewInfo.definitions.add(s.sql);
    // Definitions are written in the session encoding, each followed by CR LF, so readTextFile
    // later reads them back as separate lines.
    com.dorlafen.global.ByteArrayBuilder buf = new com.dorlafen.global.ByteArrayBuilder(100);
    buf.write(com.dorlafen.global.ValueParser.getBytes(s.sql, sessionInfo.encoding));
    buf.append((byte) 13);
    buf.append((byte) 10);
    com.valsalia.concurrent.RandomAccessStore raf = com.valsalia.concurrent.FileAccess.open(viewInfo.file, 3, getPageSize(), getConfig());
    try {
     raf.write(raf.length(), buf.toByteArray(buf.size()), 0, buf.size());
    } finally {
     raf.close();
    }
   }
  } else {
   // A known name needs replace. With the temporary flag the new text goes only to the in-memory
   // map; otherwise the file is rewritten.
   if (!s.replace) {
    throw SqlException.create("Failed to create view " + vName + " because there is a defined view.", 0x3c000);
   }
   if (s.temporary) {
    viewInfo.temporaryViews.put(vName, s.sql);
   } else {
    // Replacement keeps the same position; the whole file is written again from definitions,
    // skipping slots set to null by dropView.
    viewInfo.definitions.replace(viewIdx, s.sql);
    com.dorlafen.global.ByteArrayBuilder buf = new com.dorlafen.global.ByteArrayBuilder(100);
    for (int i = 0; i < viewInfo.definitions.size(); i++) {
     String sql = (String) viewInfo.definitions.get(i);
     if (sql != null) {
      buf.write(com.dorlafen.global.ValueParser.getBytes(sql, sessionInfo.encoding));
      buf.append((byte) 13);
      buf.append((byte) 10);
     }
    }
    com.valsalia.concurrent.RandomAccessStore raf = com.valsalia.concurrent.FileAccess.open(viewInfo.file, 3, getPageSize(), getConfig());
    // Setting the length before writing from offset 0 removes any leftover bytes from the longer
    // old content.
    raf.setLength(buf.size());
    raf.write(0L, buf.toByteArray(buf.size()), 0, buf.size());
    raf.close();
   }
  }
  return 1;
 }


 protected int dropView(DropStatement selector) throws SQLException {
  ViewStore viewInfo = getViewDefinitions(getCatalog());
  String vName = buildTablePath(this, selector.target);
  // Removing the name from the index gives its old position, or a negative value when it was not
  // persistent.
  int viewIdx = viewInfo.index.remove(vName);
  if (viewIdx < 0) {
   String oldValue = (String) viewInfo.temporaryViews.remove(vName);
   if (oldValue == null) {
    // An absent view returns 0 under IF EXISTS and throws otherwise.
    if (selector.ifExists != null) {
     return 0;
    }
    throw SqlException.create("Failed to drop view " + vName + " because it doesn't exist.", 0x34000);
   }
  } else {
   // The slot is set to null, not removed, so positions stored in the index stay valid for the
   // other views.
   viewInfo.definitions.replace(viewIdx, null);
   com.dorlafen.global.ByteArrayBuilder buf = new com.dorlafen.global.ByteArrayBuilder(100);
   for (int i = 0; i < viewInfo.definitions.size(); i++) {
    String sql = (String) viewInfo.definitions.get(i);
    if (sql != null) {
     buf.write(com.dorlafen.global.ValueParser.getBytes(sql, sessionInfo.encoding));
     buf.append((byte) 13);
     buf.append((byte) 10);
    }
   }
   // When no definitions remain, the view file is deleted instead of being left empty.
   if (buf.size() == 0) {
    viewInfo.file.delete();
   } else {
    com.valsalia.concurrent.RandomAccessStore raf = com.valsalia.concurrent.FileAccess.open(viewInfo.file, 3, getPageSize(), getConfig());
    try {
     raf.setLength(buf.size());
     raf.write(0L, buf.toByteArray(buf.size()), 0, buf.size());
    } finally {
     raf.close();
    }
   }
  }
  return 1;
 }


 protected String getViewText(Operand oper) throws SQLException {
  ViewStore viewInfo = getViewDefinitions(getCatalog());
  String vName = buildTablePath(this, oper);
  int viewIndex = viewInfo.index.get(vName);
  // Persistent definitions take precedence; otherwise the temporary map is used, and null is
  // returned when neither has the name.
  if (viewIndex < 0) {
   return (String) viewInfo.temporaryViews.get(vName);
  }
  return (String) viewInfo.definitions.get(viewIndex);
 }


 protected ProcedureDefinition getProcedureCall(String catalog, String schemaName, String procedureName)
  throws SQLException {
  ObjectList procList = new ObjectList();
  collectViewMetaData(63, procList, catalog, schemaName, procedureName, null);
  // collectViewMetaData stops at the first match for kind 63, so at most one definition is
  // returned.
  if (procList.size() > 0) {
   return (ProcedureDefinition) procList.get(0);
  }
  throw SqlException.create("Stored procedure " + procedureName + " doesn't exist.", 0x34000);
 }

 protected ObjectList getProcedureList(String catalog, String schemaName, String procedureName)
  throws SQLException {
  String schemaPat = normalizeSchema(schemaName);
  String schemaPattern = "dbo";
  ObjectList procList = new ObjectList();
  // Procedure rows are views listed under the fixed schema and sorted by columns 1 and 2.
  if (matchesPattern(schemaPattern, schemaPat)) {
   collectProcedureRows(procList, normalizeCatalog(catalog), schemaPattern,
    stripQuotes(procedureName));
  }
  return sortRows(procList, new int[] {1, 2}, getCharsetName());
 }


 protected void collectProcedureRows(ObjectList procList, String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
  collectViewMetaData(61, procList, catalog, schemaPattern, procedureNamePattern, null);
 }

 protected ObjectList getProcedureColumnsList(String catalog, String schemaName, String procedureName, String columnName)
  throws SQLException {
  String schemaPat = normalizeSchema(schemaName);
  String schemaPattern = "dbo";
  ObjectList paramList = new ObjectList();
  if (matchesPattern(schemaPattern, schemaPat)) {
   collectProcedureColumnRows(paramList, normalizeCatalog(catalog), schemaPattern,
    stripQuotes(procedureName),
    stripQuotes(columnName));
  }
  return sortRows(paramList, new int[] {1, 2}, getCharsetName());
 }


 // Removes any number of matching outer single or double quotes.
 protected final static String stripQuotes(String str) {
  // Stripping needs more than two characters, so "''" stays as it is. Example: "\"'t'\"" becomes
  // "'t'" and then "t".
  while (((str != null) && (str.length() > 2)) &&
   (((str.charAt(0) == '\'') && (str.charAt(str.length() - 1) == '\'')) ||
   ((str.charAt(0) == '"') && (str.charAt(str.length() - 1) == '"')))) {
   str = str.substring(1, str.length() - 1);
  }
  return str;
 }


 protected final static String normalizeSchema(String str) {
  while (((str != null) && (str.length() > 2)) &&
   (((str.charAt(0) == '\'') && (str.charAt(str.length() - 1) == '\'')) ||
   ((str.charAt(0) == '"') && (str.charAt(str.length() - 1) == '"'))
   )) {
   str = str.substring(1, str.length() - 1);
  }
  // After unquoting, default-schema markers and a lone double quote all become "dbo".
  if (Operand.isDefaultSchema(str) ||
   "\"".equals(str)) {
   str = "dbo";
  }
  return str;
 }

 protected final static String normalizeCatalog(String str) {
  while (((str != null) && (str.length() > 2)) &&
   (((str.charAt(0) == '\'') && (str.charAt(str.length() - 1) == '\'')) ||
   ((str.charAt(0) == '"') && (str.charAt(str.length() - 1) == '"'))
   )) {
   str = str.substring(1, str.length() - 1);
  }
  // After unquoting, current-catalog markers and a lone double quote become "_CURRENT_".
  if (Operand.isCurrentCatalog(str) ||
   "\"".equals(str)) {
   str = "_CURRENT_";
  }
  return str;
 }

 protected void collectProcedureColumnRows(ObjectList funcList, String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
  collectViewMetaData(62, funcList, catalog, schemaPattern, functionNamePattern, columnNamePattern);
 }

 protected abstract long packTable(boolean ignoreErrors, Operand oper) throws SQLException;
 protected abstract long deleteRows(boolean ignoreErrors, Operand oper) throws SQLException;


 protected abstract int createIndex(boolean ignoreErrors, Operand tname, String tcomment, boolean unix, IndexColumn[] index_defs) throws SQLException;

 protected abstract int createConstraint(boolean ignoreErrors, Operand oper, String location, ObjectList keys) throws SQLException;

 protected abstract int alterTable(Operand oper, ObjectList keys) throws SQLException;

 protected com.valsalia.concurrent.DbHandle openDatabase(DbFile db, int lockType) throws SQLException {
  // Throws in this class; drivers whose databases are single files override it to hand out a
  // DbHandle.
  throw SqlException.create(db + " is table, not database, level file", 0xa000);
 }


 protected void unlockDatabase(com.valsalia.concurrent.DbHandle level, int opType, int objType) throws SQLException {
  // A null handle, as left by a failed openDatabase, is ignored.
  if (level != null) {
   level.closeLock(opType, objType);
  }
 }

 protected void compactDatabase(com.valsalia.concurrent.DbHandle level) {
 }

 protected void flushDatabase(com.valsalia.concurrent.DbHandle level) throws SQLException {
 }

 protected void copyDatabase(int type, com.valsalia.concurrent.DbHandle level, DbFile src,
  DbFile dest) throws SQLException {
  // Throws in this class, naming the command from its type code.
  throw SqlException.create(SqlStatement.commandName(type) + " doesn't be support for " + src, 0xa000);
 }

 protected void writeDatabaseFile(int charset, com.valsalia.concurrent.RandomAccessStore raf, DbFile file) throws SQLException {
  try {
   DbFile p = file.getParentFile();
   // The parent folder is created when missing, the file is prepared and opened in mode 0, and the
   // whole source store is copied in from offset 0.
   if (!p.exists() && !p.mkdirs()) {
    throw SqlException.create("Failed to create directory " + p, 0x60000);
   }
   com.valsalia.concurrent.FileAccess.prepare(file, null, getPageSize(), getConfig());
   com.valsalia.concurrent.RandomAccessStore fixedFile = com.valsalia.concurrent.FileAccess.open(file, 0,
    getPageSize(), getConfig());
   try {
    fixedFile.copyFrom(0L, raf, 0L);
   } finally {
    fixedFile.close();
   }
  } catch (Exception e) {
   // Any failure, including the directory error above, is reported as one generic error using the
   // command name from the first argument.
   throw SqlException.create("Failed to " + SqlStatement.commandName(charset) + " " + file.getName() + ".", 0x3d000);
  }
 }

 protected void executeDatabaseCommand(int type, DbFile db, Object dest) throws SQLException {
  com.valsalia.concurrent.DbHandle curLevel = null;
  // The database is opened with lock type 1, and that same type is released in finally.
  int lockType = 1;
  try {
   curLevel = openDatabase(db, lockType);
   switch (type) {
    case 9:
    case 10:
     copyDatabase(type, curLevel, db, (DbFile) dest);
     break;
    case 22:
     flushDatabase(curLevel);
     break;
    case 23:
     // Copy types 9 and 10 need a destination file; compaction (type 23) runs only when the file
     // can be written.
     if (db.canWrite()) {
      compactDatabase(curLevel);
     }
     break;
    default:
     break;
   }
  } catch (SQLException ex) {
   // SQL errors are wrapped with the command name and database base name, keeping their error
   // code; other exceptions get code 0x3d000.
   throw SqlException.create(SqlStatement.commandName(type) + " failed for database " + db.getBaseName() + ": " +
    ex.getMessage(),
    ex.getErrorCode());
  } catch (Exception ex) {
   throw SqlException.create(SqlStatement.commandName(type) + " failed for database " + db.getBaseName() + ".", 0x3d000);
  } finally {
   // Runs even when openDatabase failed, because unlockDatabase ignores a null handle.
   unlockDatabase(curLevel, lockType, -1);
  }
 }

 protected void executeTableCommand(int type, DbFile db, Operand name) throws SQLException {
  int lockType = 1;
  AbstractTable tbl = null;
  try {
   // The table meta is opened and locked with lock type 1 and unlocked in finally, so it is never
   // left locked; no command does extra work here.
   tbl = openTableMeta(db, name, lockType);
   switch (type) {
    default:
     break;
   }
  } catch (SQLException ex) {
   throw SqlException.create(SqlStatement.commandName(type) + " failed for table " + name.getName() + ": " + ex.getMessage(),
    ex.getErrorCode());
  } catch (Exception ex) {
   throw SqlException.create(SqlStatement.commandName(type) + " failed for table " + name.getName() + ".", 0x3d000);
  } finally {
   if (tbl != null) {
    tbl.unlock(lockType, -1);
   }
  }
 }

 protected String appendFileExtension(String base) throws SQLException {
  // A name without a known extension tries extensions 1 and up for an existing file inside the
  // root, or a virtual file, and falls back to the first one. Example: {"mdb","accdb"} turns
  // "sales" into "sales.accdb" if that file exists, else "sales.mdb".
  if (!DbFile.hasExtension(getFileExtensions(), base)) {
   int typeIndex = 0;
   for (int i = 1; i < getFileExtensions().length; i++) {
    DbFile file = getConfig().databaseRoot.childWithExtension(base,
     getFileExtensions()[i]);
    if ((getConfig().databaseRoot.contains(file) ||
     (file instanceof com.valsalia.concurrent.VirtualFile)) && file.exists()) {
     typeIndex = i;
     break;
    }
   }
   base = base + "." + getFileExtensions()[typeIndex];
   return base;
  }
  return base;
 }


 private int dropDatabase(DropStatement selector) throws SQLException {
  applyFileExtensions(selector.target);
  DbFile db = resolveDatabasePath(true, selector.target, false);
  // Folder-type extensions are dropped as directories by dropDatabaseDirectory.
  if (DbFile.isFolderType(db.getExtension())) {
   return dropDatabaseDirectory(selector.ifExists != null, db);
  }
  // The target must lie inside the database root unless it is a virtual file.
  if (!getConfig().databaseRoot.contains(db) && !(db instanceof com.valsalia.concurrent.VirtualFile)) {
   throw SqlException.create("Failed to drop database " + db + " since it is an invalid database name.", 0x3d000);
  }
  if (!db.exists()) {
   if (selector.ifExists != null) {
    return 0;
   }
   throw SqlException.create("Failed to drop database " + db + " because it doesn't exist.", 0x3d000);
  }
  if (!db.isFile()) {
   throw SqlException.create("Failed to drop database " + db + " because it is a directory, not a file.", 0x3d000);
  }
  // The database command for the statement runs before deletion; the delete happens only if the
  // file still exists afterwards.
  executeDatabaseCommand(selector.type, db, null);
  if (db.exists()) {
   db.delete();
  }
  return 1;
 }

 private int dropDatabaseDirectory(boolean failIfNotExists, DbFile db) throws SQLException {
  if (!getConfig().databaseRoot.contains(db) && !(db instanceof com.valsalia.concurrent.VirtualFile)) {
   throw SqlException.create("Failed to drop database " + db + " since it is an invalid database name.", 0x3d000);
  }
  if (!db.exists()) {
   // A missing folder returns 0 when the flag is true and throws otherwise.
   if (failIfNotExists) {
    return 0;
   }
   throw SqlException.create("Failed to drop database " + db + " because it doesn't exist.", 0x3d000);
  }
  if (!db.isDirectory()) {
   throw SqlException.create("Failed to drop database " + db + " because it is a directory, not a file.", 0x3d000);
  }
  // A folder database is removed with a single delete call, with no database command run first.
  db.delete();
  return 1;
 }

 protected int zapTable(boolean ignoreErrors, Operand name) throws SQLException {
  // Returns 0 in this class; drivers that support this operation override it.
  return 0;
 }

 protected int dropTable(boolean ignoreErrors, Operand name) throws SQLException {
  return 0;
 }

 private int flushDatabaseFile(DropStatement selector) throws SQLException {
  applyFileExtensions(selector.target);
  DbFile db = resolveDatabasePath(true, selector.target, false);
  // Folder databases have nothing to flush and return 0 at once.
  if (DbFile.isFolderType(db.getExtension())) {
   return 0;
  }
  if (!getConfig().databaseRoot.contains(db) && !(db instanceof com.valsalia.concurrent.VirtualFile)) {
   throw SqlException.create("Failed to flush database " + db + " since it is an invalid database name.", 0x3d000);
  }
  if (!db.exists()) {
   if (selector.ifExists != null) {
    return 0;
   }
   throw SqlException.create("Failed to flush database " + db + " because it doesn't exist.", 0x3d000);
  }
  if (!db.isFile()) {
   throw SqlException.create("Failed to flush database " + db + " because it is a directory, not a file.", 0x3d000);
  }
  // Flushing goes through executeDatabaseCommand, which opens and locks the database around
  // flushDatabase.
  executeDatabaseCommand(selector.type, db, null);
  return 1;
 }

 private int createDatabase(CreateDatabaseStatement stmt, PreparedSql rset) throws SQLException {
  InputStream stream = null;
  // The optional source is bound to the statement's parameters; only an InputStream value is used,
  // and any other value is ignored.
  if (stmt.source != null) {
   com.valsalia.c.SqlValue source = stmt.source;
   source.bind(rset.parameters);
   Object o = source.getValue(getConfig().calendar, getCharsetName());
   if (o instanceof InputStream) {
    stream = (InputStream) o;
   }
  }
  applyFileExtensions(stmt.database);
  DbFile db = resolveDatabasePath(true, stmt.database, false);
  // Folder-type names create a directory database from the stream.
  if (DbFile.isFolderType(db.getExtension())) {
   return createDatabaseDirectory(stmt.ifNotExists != null, db, stream);
  }
  // The default extension is added when the name has no known extension and the resolved file's
  // extension differs from the default, ignoring case.
  if (!DbFile.hasExtension(getFileExtensions(), stmt.database.getName()) && !com.dorlafen.global.ValueParser.sameText(db.getExtension(), getDefaultExtension(), true)) {
   db = db.withExtension(getDefaultExtension());
  }
  if (!getConfig().databaseRoot.contains(db) && !(db instanceof com.valsalia.concurrent.VirtualFile)) {
   throw SqlException.create("Failed to create database " + db + " since it is an invalid database name.", 0x3d000);
  }
  // An existing non-empty file returns 0 under IF NOT EXISTS and throws otherwise; an existing
  // empty file is overwritten.
  if (db.exists() && db.length() > 0L) {
   if (stmt.ifNotExists != null) {
    return 0;
   }
   throw SqlException.create("Failed to create database " + db + " since it exists.", 0x3d000);
  }
  writeDatabaseTemplate(db, stream, sessionInfo);
  return 1;
 }

 protected String getDefaultExtension() {
  // Takes the first entry of getFileExtensions, so drivers that create databases must supply
  // extensions.
  return getFileExtensions()[0];
 }

 protected String getTemplateResource(com.valsalia.concurrent.ConnectionConfig attrs) throws SQLException {
  // Hooks for the template source: a resource path, raw bytes, and a post-copy step that runs only
  // for resource templates. All are empty or null in this class.
  return null;
 }

 protected byte[] getTemplateBytes(DbFile db) throws SQLException {
  return null;
 }

 protected void initializeTemplate(com.valsalia.concurrent.RandomAccessStore raf, com.valsalia.concurrent.ConnectionConfig attrs) throws SQLException {
 }

 protected void unsupportedCreateDatabase(DbFile db) throws SQLException {
  throw SqlException.create("Please contact support@vendor.example to support Create Database " + db, 0xa000);
 }

 protected final void writeDatabaseTemplate(DbFile file, InputStream in,
  com.valsalia.concurrent.ConnectionConfig attrs) throws SQLException {
  try {
   // Sources are tried in order: the caller's stream, the resource template, then the template
   // bytes. With none of them, unsupportedCreateDatabase throws.
   DbFile p = file.getParentFile();
   if (!p.exists() && !p.mkdirs()) {
    throw SqlException.create("Failed to create directory " + p, 0x60000);
   }
   boolean fromResource = false;
   if (in == null) {
    String resourcePath = getTemplateResource(attrs);
    // getResourceAsStream may return null; in that case unsupportedCreateDatabase is reached as
    // well.
    if (resourcePath != null) {
     in = getClass().getResourceAsStream(resourcePath);
     fromResource = true;
    } else {
     byte[] template = getTemplateBytes(file);
     if (template != null) {
      in = new ByteArrayInputStream(template);
     }
    }
   }
   // The error from unsupportedCreateDatabase is also caught below and reported as the generic
   // create failure.
   if (in == null) {
    unsupportedCreateDatabase(file);
   } else {
    com.valsalia.concurrent.FileAccess.prepare(file, null, getPageSize(), getConfig());
    com.valsalia.concurrent.RandomAccessStore fixedFile = com.valsalia.concurrent.FileAccess.open(file, 0,
     getPageSize(), getConfig());
    try {
     fixedFile.readFrom(0L, in);
     // The post-copy step runs only for resource templates, after the content is written and
     // before the file is closed.
     if (fromResource) {
      initializeTemplate(fixedFile, attrs);
     }
    } finally {
     // The file is closed first and the input stream in the inner finally, so the stream is closed
     // even when closing the file fails; this includes a caller-supplied stream.
     try {
      fixedFile.close();
     } finally {
      in.close();
     }
    }
   }
  } catch (Exception e) {
   throw SqlException.create("Failed to create database " + file.getName() + ".", 0x3d000);
  }
 }

 private int createDatabaseDirectory(boolean failIfExists, DbFile file, InputStream in) throws SQLException {
  if (!getConfig().databaseRoot.contains(file) && !(file instanceof com.valsalia.concurrent.VirtualFile)) {
   throw SqlException.create("Failed to create database " + file + " since it is an invalid database name.", 0x3d000);
  }
  if (file.exists()) {
   if (failIfExists) {
    return 0;
   }
   throw SqlException.create("Failed to create database " + file + " since it exists.", 0x3d000);
  }
  // A directory database can only be created from a stream; a null stream throws before anything
  // is written.
  if (in == null) {
   throw SqlException.create("Can not create database " + file + " for null inputstream.", 0x60000);
  }
  try {
   DbFile p = file.getParentFile();
   if (!p.exists() && !p.mkdirs()) {
    throw SqlException.create("Failed to create directory " + p, 0x60000);
   }
   // The target is opened in mode 1 and filled from the stream; any failure becomes a generic
   // create error with code 0x3d000.
   com.valsalia.concurrent.RandomAccessStore fixedFile = com.valsalia.concurrent.FileAccess.open(file, 1, getPageSize(), getConfig());
   try {
    fixedFile.readFrom(0L, in);
   } finally {
    fixedFile.close();
   }
   return 1;
  } catch (Exception e) {
   throw SqlException.create("Failed to create database " + file + ".", 0x3d000);
  }
 }


 protected int createCatalog(boolean failIfExists, String catalogName) throws SQLException {
  catalogName = stripQuotes(catalogName);
  // Quotes are stripped first; an empty name, "_CURRENT_" or a path outside the root all get the
  // invalid-name error.
  if ((catalogName != null) && (catalogName.length() > 0) &&
   !catalogName.equalsIgnoreCase("_CURRENT_")) {
   DbFile file = getConfig().databaseRoot.child(catalogName);
   if (getConfig().databaseRoot.contains(file)) {
    if (file.exists()) {
     if (failIfExists) {
      return 0;
     }
     throw SqlException.create("Failed to create catalog " + catalogName + " since it exists.", 0x3d000);
    }
    // mkdirs also creates missing parent folders; a false result becomes an error instead of a
    // silent 0.
    if (file.mkdirs()) {
     return 1;
    }
    throw SqlException.create("Failed to create catalog " + catalogName + ".", 0x3d000);
   }
  }
  throw SqlException.create("Failed to create catalog " + catalogName + " since it is an invalid catalog name.", 0x3d000);
 }

 protected String readTextFile(DbFile st) throws SQLException {
  // The file length is cast to int and used as the buffer's starting size; an empty file returns
  // "" without opening it.
  int sl = (int) st.length();
  if (sl > 0) {
   com.valsalia.concurrent.RandomAccessStore raf = com.valsalia.concurrent.FileAccess.open(st, 6,
    getPageSize(), getConfig());
   try {
   StringBuffer sq = new StringBuffer(sl);
   int cs = 0;
   com.dorlafen.global.ByteArrayBuilder buf = new com.dorlafen.global.ByteArrayBuilder(100);
   byte[] cache = new byte[512];
   int rc;
   // readLine returns how many bytes it consumed; the offset moves by that amount until it returns
   // 0 or less.
   while ((rc = raf.readLine(cs, buf, cache)) > 0) {
    cs += rc;
    String str = buf.decode(getConfig().encoding);
    buf.reset();
    // Each non-empty line is decoded with the config encoding and followed by CR LF; blank lines
    // are dropped. Example: "A\n\nB" gives "A\r\nB\r\n".
    if ((str != null) && (str.length() != 0)) {
     sq.append(str);
     sq.append('\r');
     sq.append('\n');
    }
   }
   return sq.toString();
   } finally {
    raf.close();
   }
  }
  return "";
 }


 protected final static DbFile resolveTableFile(AbstractConnection base, DbFile parent, Operand name, String[] types, boolean ignoreErrorTblName) throws SQLException {
  String tblName = buildTablePath(base, name);
  // With the flag set and a dot after the first character of the name, the exact path is used when
  // accessible, before extensions are tried.
  if (ignoreErrorTblName && (name.getName().indexOf('.') > 0)) {
   DbFile tbl = parent.child(tblName);
   if (tbl.isAccessible()) {
    return tbl;
   }
  }
  return findTable(parent, tblName, types);
 }

 private final static String buildTablePath(AbstractConnection base, Operand name) throws SQLException {
  StringBuffer path = new StringBuffer(64);
  // The path is catalog/schema/name, with missing parts left out.
  if (name.getCatalog() != null) {
   path.append(name.getCatalog());
   path.append('/');
  }
  if (name.getSchema() != null) {
   path.append(name.getSchema());
   path.append('/');
  }
  path.append(name.getName());
  String fname = path.toString();
  // A path without a root gets the connection catalog in front. Example: catalog "sales", name
  // "orders" gives "sales/orders".
  if ((base.getCatalog() != null) &&
   (DbFile.rootIndex(fname) == -1)) {
   path.insert(0, '/');
   path.insert(0, base.getCatalog());
   fname = path.toString();
  }
  return fname;
 }


 protected DbFile getTableFile(Operand name) throws SQLException {
  String idx = buildTablePath(this, name);
  DbFile db = null;
  synchronized (tableCache) {
   db = (DbFile) tableCache.get(idx);
   // A cached file that no longer exists is resolved again, so a table recreated elsewhere is
   // found.
   if ((db == null) || !db.exists()) {
    db = locateTableFile(name);
    // Past 300 entries the whole cache is emptied instead of evicting single entries.
    if (tableCache.size() > 300) {
     tableCache.clear();
    }
    tableCache.put(idx, db);
   }
  }
  return db;
 }

 protected boolean usesSchemaLevels() {
  // Driver types 10, 12, 14, 18 and 20 resolve tables through database files; all others resolve
  // them as files under the root.
  switch (sessionInfo.driverType) {
   case 10:
   case 12:
   case 14:
   case 18:
   case 20:
    return false;
   default:
    return true;
  }
 }

 protected DbFile tableNotFound(DbFile file) throws SQLException {
  // Always throws; the DbFile return type only lets callers write it as an assignment. The message
  // says "Table" or "Database" to match usesSchemaLevels.
  throw SqlException.create((usesSchemaLevels() ? "Table" : "Database") + " " + file +
   " doesn't exist.",
   0x34000);
 }

 protected DbFile locateTableFile(Operand oper) throws SQLException {
  if (usesSchemaLevels()) {
   // The schema may be folded into the name first, and a path that is not accessible ends in
   // tableNotFound.
   adjustSchemaName(oper);
   DbFile db1 = resolveTablePath(oper);
   if (!db1.isAccessible()) {
    db1 = tableNotFound(db1);
   }
   return db1;
  }
  // Other drivers look up the database file without a type name and with creation not allowed.
  return locateDatabaseFile(false, oper);
 }

 protected DbFile locateDatabaseFile(boolean withDbFile, Operand oper) throws SQLException {
  // With a type name the operand's extensions are applied before the path is built.
  if (withDbFile) {
   applyFileExtensions(oper);
  }
  DbFile db = this.resolveDatabasePath(withDbFile, oper, false);
  // An inaccessible folder gets a "not a database file" error; anything else is reported as
  // missing.
  if (!db.isAccessible()) {
   if (db.isDirectory()) {
    throw SqlException.create(db +
     " is not a database file.", 0x34000);
   }
   throw SqlException.create("Database " + db +
    " does not exist.", 0x34000);
  }
  return db;
 }


 protected DbFile resolveDatabaseFile(Operand oper, boolean acceptToBeCreated) throws SQLException {
  return resolveDatabasePath(false, oper, acceptToBeCreated);
 }

 protected DbFile resolveDatabasePath(boolean withTypeName, Operand oper, boolean acceptTocBeCreated) throws SQLException {
  StringBuffer path = new StringBuffer(64);
  if (oper.getCatalog() != null) {
   path.append(oper.getCatalog());
   path.append('/');
  }
  if (oper.getSchema() != null) {
   path.append(oper.getSchema());
   path.append('/');
  }
  // The connection catalog is put in front only when the built path has no root, the same rule
  // buildTablePath uses.
  if ((getCatalog() != null) &&
   (DbFile.rootIndex(path.toString()) == -1)) {
   path.insert(0, '/');
   path.insert(0, getCatalog());
  }
  String name;
  // With withTypeName the table name becomes the last path part; otherwise only driver types 14,
  // 18 and 20 pass it on separately, as the name to probe with extensions.
  if (withTypeName) {
   if (path.length() > 0) {
    path.append('/');
   }
   path.append(oper.getName());
   name = null;
  } else {
   switch (sessionInfo.driverType) {
    case 14:
    case 18:
    case 20:
     name = oper.getName();
     break;
    default:
     name = null;
     break;
   }
  }
  String schemaPath = null;
  // One trailing slash is removed and the rest becomes the lookup path; a path of one character or
  // less is treated as absent. Example: schema "sales" with no catalog gives "sales".
  if (path.length() > 1) {
   if (path.charAt(path.length() - 1) == '/') {
    path.setLength(path.length() - 1);
   }
   schemaPath = path.toString();
  }
  return resolveFile(schemaPath, name, acceptTocBeCreated);
 }

 private final DbFile resolveFile(String catalog, String schema, boolean acceptToBeCreated) throws SQLException {
  // "_CURRENT_" means the root itself. The first argument is used as a path under the root and the
  // second as a name to probe with each extension.
  if ("_CURRENT_".equalsIgnoreCase(catalog)) {
   catalog = null;
  }
  DbFile orgBase = getConfig().databaseRoot;
  String[] types = getFileExtensions();
  DbFile tbl = orgBase;
  if ((catalog != null) && (catalog.length() != 0)) {
   // A file root is returned as it is, unless the caller would create something inside it, which
   // throws.
   if (orgBase.isFile()) {
    if (acceptToBeCreated) {
     throw SqlException.create("Please assign the operating table name directly", 0x3d000);
    }
   } else {
    boolean nameFound = true;
    tbl = orgBase.child(catalog);
    // A dotted path naming an existing file is returned as that file.
    if (catalog.indexOf('.') > 0) {
     if (tbl.isFile()) {
      nameFound = false;
     }
    } else if ((schema != null) &&
     (types != null) && orgBase.isDirectory()) {
     // A name matching an existing extension file at the root wins over the path.
     for (int i = 0; i < types.length; i++) {
      DbFile file = orgBase.childWithExtension(schema, types[i]);
      if (file.isFile()) {
       nameFound = false;
       tbl = file;
       break;
      }
     }
    }
    // Otherwise extensions are tried from last to first for the path itself; when none exists, the
    // first extension's candidate is returned. Example: {"mdb","accdb"} and "sales" check
    // sales.accdb, then sales.mdb, and return sales.mdb.
    if (nameFound && (types != null)) {
     for (int i = types.length - 1; i >= 0; i--) {
      tbl = orgBase.childWithExtension(catalog, types[i]);
      if (tbl.isFile()) {
       return tbl;
      }
     }
     return tbl;
    }
   }
  } else if (orgBase.isDirectory()) {
   // With no path, the name is probed with each extension at the root, from last to first.
   if ((schema != null) && (types != null)) {
    for (int i = types.length - 1; i >= 0; i--) {
     tbl = orgBase.childWithExtension(schema, types[i]);
     if (tbl.isFile()) {
      return tbl;
     }
    }
   }
   // Callers that would create a file need a database name here, so a bare root throws.
   if (acceptToBeCreated) {
    throw SqlException.create("Please use \"databasename\".\"tablename\" to assign the operating table", 0x3d000);
   }
  }
  return tbl;
 }

 protected DbFile resolveCatalogFile(String catalog, String schema) throws SQLException {
  // The schema argument is not used; creation is allowed, which makes ambiguous bare roots throw.
  return resolveFile(catalog, null, true);
 }

 public void setHoldability(int holdability) throws SQLException {
  // Only JDBC holdability 1 and 2 are accepted; the value is stored in the transaction state and
  // used as the default for new statements.
  if ((holdability != ResultSet.HOLD_CURSORS_OVER_COMMIT) && (holdability !=
   ResultSet.CLOSE_CURSORS_AT_COMMIT)) {
   throw SqlException.create("Connection.setHoldability(int holdability) only accept ResultSet.HOLD_CURSORS_OVER_COMMIT", 0x22003);
  }
  connectionState.holdability = holdability;
 }

 public int getHoldability() throws SQLException {
  return connectionState.holdability;
 }

 public Savepoint setSavepoint() throws SQLException {
  synchronized (this) {
   // The monitor is re-entered inside beginSavepoint, and the JDBC Savepoint is built from the
   // state's id and name.
   SavepointInfo sv = beginSavepoint();
   return createSavepoint(sv.getId(), sv.getName());
  }
 }

 public Savepoint setSavepoint(String name) throws SQLException {
  synchronized (this) {
   SavepointInfo sv = beginNamedSavepoint(name);
   return createSavepoint(sv.getId(), sv.getName());
  }
 }

 public void rollback(Savepoint savepoint) throws SQLException {
  // A null savepoint is rejected before any locking; the rollback uses the savepoint's name.
  if (savepoint == null) {
   throw SqlException.create("savepoint is null", 0x22003);
  }
  SQLException ex = null;
  synchronized (this) {
   checkOpen();
   if (connectionState.autoCommit) {
    throw SqlException.create("connection is autocommit", 0x22003);
   }
   try {
    connectionState.rollbackTo(savepoint.getSavepointName());
   } catch (SQLException e) {
    ex = e;
   }
  }
  if (ex != null) {
   throw ex;
  }
 }

 public void releaseSavepoint(Savepoint savepoint) throws SQLException {
  if (savepoint == null) {
   throw SqlException.create("savepoint is null", 0x22003);
  }
  SQLException ex = null;
  synchronized (this) {
   checkOpen();
   if (connectionState.autoCommit) {
    throw SqlException.create("connection is autocommit", 0x22003);
   }
   try {
    connectionState.releaseSavepoint(savepoint.getSavepointName());
   } catch (SQLException e) {
    ex = e;
   }
  }
  if (ex != null) {
   throw ex;
  }
 }

 public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
  // 1 is Statement.RETURN_GENERATED_KEYS, turned into Boolean.TRUE; any other value asks for no
  // generated keys.
  return this.newPreparedStatement(sql, 1003, 1007, connectionState.holdability, autoGeneratedKeys == 1 ? Boolean.TRUE
   : null);
 }

 public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
  return this.newPreparedStatement(sql, 1003, 1007, connectionState.holdability, columnIndexes);
 }

 public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
  return this.newPreparedStatement(sql, 1003, 1007, connectionState.holdability, columnNames);
 }

 private static int checkResultSetType(int type) throws SQLException {
  switch (type) {
   // Accepts only the JDBC result set types 1003, 1004 and 1005 and returns the value unchanged.
   case 1003:
   case 1004:
   case 1005:
    return type;

   default:
    throw SqlException.create("Invalid resultSet type: " + type, 0x22003);
  }
 }

 private static int checkResultSetConcurrency(int concurrently) throws SQLException {
  switch (concurrently) {
   // Accepts only the JDBC concurrency values 1007 and 1008.
   case 1007:
   case 1008:
    return concurrently;

   default:
    throw SqlException.create("Invalid resultSet concurrency: " + concurrently, 0x22003);
  }
 }

 public static void initDatabase(ConnectionConfig config)
  throws SQLException {
  initDatabasePath(config, null);
 }

 public static void initDatabasePath(ConnectionConfig config, Object open_config)
  throws SQLException {
  String db = config.path;
  // An empty or null path gives an in-memory root instead of a folder.
  if ((db != null) && (db.length() > 0)) {
   DbFile base = com.valsalia.concurrent.FileAccess.resolve(db, config);
   if (!base.isDirectory()) {
    // A file path needs open_config: without it the call fails; a String[] must list the file's
    // extension, and the file stays the root.
    if (base.isFile()) {
     if (open_config == null) {
      throw SqlException.create(db + " isn't a database directory path!", 0x2e000);
     }
     if (open_config instanceof String[]) {
      if ((base.getExtension() == null) ||
       (com.dorlafen.global.PrimitiveArrays.indexOf((String[]) open_config,
        base.getExtension()) < 0)) {
       throw SqlException.create(db + " isn't a database file with correct suffix!", 0x2e000);
      }
     } else {
      ((Object[]) open_config)[0] = base.getExtension();
      // With an Object[] the file's extension goes into slot 0 and its folder becomes the root.
      base = base.getParentFile();
     }
    } else if (base.isLocal() && !base.isDirectory()) {
     // A local path that is neither file nor folder is refused; a non-local one is accepted as the
     // root as it is.
     throw SqlException.create(db + " doesn't exist or can't be accessed. If you're using mapped drives to access database files, you may need to check the security permissions.", 0x2e000);
    }
   }
   config.databaseRoot = base;
  } else {
   config.databaseRoot = new com.valsalia.concurrent.MemoryRoot(null, config);
  }
 }

 protected static boolean matchesPattern(String sourceStr, String pattern) {
  // Null, empty and "%" match everything without touching sourceStr; other patterns are matched
  // with Wildcard, ignoring case.
  if ((pattern == null) || (pattern.length() == 0) ||
   ((pattern.length() == 1) && (pattern.charAt(0) == '%'))) {
   return true;
  }
  return com.valsalia.text.Wildcard.matches(sourceStr.toLowerCase(), pattern.toLowerCase());
 }


 protected ParsedSql parseSql(String sql) throws SQLException {
  ParsedSql list = null;
  try {
   // Both reset and parse run under the parser's lock, since the parser holds per-call state.
   synchronized (this.sqlParser) {
    sqlParser.reset(sql);
    list = (ParsedSql) sqlParser.statement().value;
   }
  } catch (SQLException ex) {
   // Error code 0x2a000 is wrapped as a parse error with code 0x42001; other SQL errors pass
   // through unchanged.
   if (ex.getErrorCode() == 0x2a000) {
    throw SqlException.wrap("Can't parse " + sql + "!", ex, 0x42001);
   }
   throw ex;
  } catch (Exception ex) {
   throw SqlException.create("Can't parse " + sql + "!", 0x42001);
  } catch (Error ex) {
   // Errors thrown by the parser are wrapped as parse failures with code 0x42001 too.
   throw SqlException.wrap("Can't parse " + sql + "!", ex, 0x42001);
  }
  return list;
 }

 protected ObjectList getTableFileList(String catalog, String schemaName, String tableName)
  throws SQLException {
  String schemaPat = normalizeSchema(schemaName);
  String schemaPattern = "dbo";
  ObjectList tableList = new ObjectList();
  // Only drivers with file extensions list database files; each row holds catalog, relative name
  // and two describeFile columns.
  if ((getFileExtensions() != null) && matchesPattern(schemaPattern, schemaPat)) {
   catalog = normalizeCatalog(catalog);
   ObjectList files = new ObjectList();
   ObjectList tableNames = new ObjectList();
   collectCatalogFiles(files, tableNames, catalog, schemaPattern);
   for (int i = 0; i < files.size(); i++) {
    Object[] table = new Object[5];
    table[0] = catalog;
    table[1] = tableNames.get(i);
    // describeFile returns null in this class, which leaves columns 2 and 3 null.
    String[] pair = describeFile(1, files.get(i));
    if (pair != null) {
     table[2] = pair[0];
     table[3] = pair[1];
    }
    tableList.add(table);
   }
  }
  return sortRows(tableList, new int[] {0, 1}, getCharsetName());
 }


 protected void collectCatalogFiles(ObjectList files, ObjectList tableNames, String catalog, String typePat)
  throws SQLException {
  String tableNamePattern;
  DbFile root;
  // A plain catalog name (no % or _) on a driver without extensions lists only that catalog's
  // folder, starting from the catalog name as path and "_CURRENT_" as pattern; otherwise the whole
  // root is walked with the catalog as pattern.
  if ((catalog != null) && !catalog.equalsIgnoreCase("_CURRENT_") &&
   (getFileExtensions() == null) && (catalog.indexOf('%') < 0) &&
   (catalog.indexOf('_') < 0)) {
   root = resolveTableContainer(catalog, typePat);
   tableNamePattern = catalog;
   catalog = "_CURRENT_";
  } else {
   root = resolveTableContainer(null, typePat);
   tableNamePattern = null;
  }
  if (root.exists()) {
   // A missing root lists nothing.
   collectCatalogs(this, files, tableNames, tableNamePattern, root, catalog);
  }
 }

 protected String[] describeFile(int schema, Object typeObj) throws SQLException {
  return null;
 }

 public void setSchemaName(String n) throws SQLException {
  this.schemaName = n;
 }

 public String getSchemaName() throws SQLException {
  return this.schemaName;
 }

 public static int getJdbcVersion() {
  return 3;
 }

 public static int getDefaultFetchSize(int flags) {
  // Flags 3, 4 and 6 give a fetch size of 4; every other value, including 1, gives 12.
  switch (flags) {
   case 1:
    return 12;
   case 3:
   case 4:
   case 6:
    return 4;
   default:
    return 12;
  }
 }

 public void closeConnection() throws SQLException {
  this.closeQuietly();
 }

 public void closeQuietly() throws SQLException {
  synchronized (this) {
   // Unlike close, this never sets the closed flag, never releases the transaction state, fires no
   // event, and throws none of the errors it collects.
   if (this.closed) {
    return; // Connection is already closed.
   }
   // Cached statements are released and the transaction rolled back before the statements are
   // closed.
   releaseCachedStatements();
   SQLException ex = null;
   try {
    this.connectionState.rollbackTransaction();
   } catch (SQLException e) {
    ex = e;
   }
   try {
    synchronized (this.statements) {
     // Same newest-first removal loop as in close, with each entry removed before its statement is
     // closed.
     for (int i = this.statements.size() - 1; i >= 0; i = this.statements.size() - 1) {
      Statement s = null;
      if (this.sessionInfo.serverMode) {
       s = (Statement) this.statements.get(i);
      } else {
       s = (Statement) ((WeakReference) this.statements.get(i)).get();
      }
      this.statements.remove(i);
      if (s != null) {
       try {
        s.close();
       } catch (SQLException e) {
        e.setNextException(ex);
        ex = e;
       }
      }
     }
    }
   } finally {
    clearWarnings();
   }
  }
 }

 public Object invoke(int function, com.dorlafen.global.ByteArrayBuilder buffer) throws SQLException {
  try {
   // Each function code maps to one connection call; the arguments are read from the buffer as one
   // object, typically an array. Most codes return null or the call's result.
   switch (function) {
    case 1025:
     return getWarnings();
    case 1026:
     clearWarnings();
     return null;
    case 1027:
     close();
     return null;
    case 1028:
     return isClosed() ? Boolean.TRUE : Boolean.FALSE;
    case 8193: {
     // The int array holds result set type, concurrency and holdability in that order.
     int[] p = (int[]) buffer.readObject();
     return this.createStatement(p[0], p[1], p[2]);
    }
    case 8194: {
     Object[] p = (Object[]) buffer.readObject();
     String sql = (String) p[0];
     int[] typeFlags = (int[]) p[1];
     return this.newPreparedStatement(sql, typeFlags[0], typeFlags[1], typeFlags[2], p[2]);
    }
    case 8195:
     setAutoCommit(((boolean[]) buffer.readObject())[0]);
     return null;
    case 8196:
     setCatalog((String) buffer.readObject());
     return null;
    case 8197:
     setHoldability(((int[]) buffer.readObject())[0]);
     return null;
    case 8198:
     setReadOnly(((boolean[]) buffer.readObject())[0]);
     return null;
    case 8199:
     setTransactionIsolation(((int[]) buffer.readObject())[0]);
     return null;
    case 8200:
     return getProductName();
    case 8201:
     return getDriverName();
    case 8208: {
     Object[] p = (Object[]) buffer.readObject();
     return queryTables((String) p[0], (String) p[1], (String) p[2], (String[]) p[3]);
    }
    case 8209: {
     Object[] p = (Object[]) buffer.readObject();
     return listColumns((String) p[0], (String) p[1], (String) p[2], (String) p[3]);
    }
    case 8210: {
     Object[] p = (Object[]) buffer.readObject();
     return listIndexInfo((String) p[0], (String) p[1], (String) p[2], (String) p[3]);
    }
    case 8211: {
     Object[] p = (Object[]) buffer.readObject();
     return getSchemas((String) p[0], (String) p[1]);
    }
    case 8212:
     return getCatalogs();
    case 8213:
     return getTableTypesList();
    case 8214:
     return getTypeInfo();
    case 8215: {
     Object[] p = (Object[]) buffer.readObject();
     boolean[] boolParams = (boolean[]) p[3];
     return getIndexInfo((String) p[0], (String) p[1], (String) p[2], boolParams[0], boolParams[1]);
    }
    case 8216: {
     Object[] p = (Object[]) buffer.readObject();
     return getUDTs((String) p[0], (String) p[1], (String) p[2]);
    }
    case 8217: {
     Object[] p = (Object[]) buffer.readObject();
     return getColumns((String) p[0], (String) p[1], (String) p[2], ((int[]) p[3])[0],
      ((boolean[]) p[4])[0]);
    }
    case 8224: {
     Object[] p = (Object[]) buffer.readObject();
     return getProcedureColumns((String) p[0], (String) p[1], (String) p[2]);
    }
    case 8225: {
     Object[] p = (Object[]) buffer.readObject();
     return getBestRowIdentifier((String) p[0], (String) p[1], (String) p[2]);
    }
    case 8226: {
     Object[] p = (Object[]) buffer.readObject();
     return getProcedures((String) p[0], (String) p[1], (String) p[2]);
    }
    case 8227: {
     Object[] p = (Object[]) buffer.readObject();
     return getSuperTables((String) p[0], (String) p[1], (String) p[2]);
    }
    case 8228: {
     Object[] p = (Object[]) buffer.readObject();
     return getCrossReference((String) p[0], (String) p[1], (String) p[2], (String) p[4], (String) p[5],
      (String) p[6]);
    }
    case 8229: {
     Object[] p = (Object[]) buffer.readObject();
     return getAttributes((String) p[0], (String) p[1], (String) p[2], (int[]) p[3]);
    }
    case 8230: {
     Object[] p = (Object[]) buffer.readObject();
     return getProcedureList((String) p[0], (String) p[1], (String) p[2]);
    }
    case 8231: {
     Object[] p = (Object[]) buffer.readObject();
     return getProcedureColumnsList((String) p[0], (String) p[1], (String) p[2], (String) p[3]);
    }
    case 8256: {
     SavepointInfo sv = beginSavepoint();
     return new Object[] {new int[] {sv.getId()}, sv.getName()};
    }
    case 8257: {
     SavepointInfo sv = beginNamedSavepoint((String) buffer.readObject());
     return new Object[] {new int[] {sv.getId()}, sv.getName()};
    }
    case 8258: {
     // A null argument means a full rollback; otherwise slot 1 holds the savepoint name.
     Object[] p = (Object[]) buffer.readObject();
     if (p == null) {
      rollback();
      return null;
     }
     rollbackToSavepoint((String) p[1]);
     return null;
    }
    case 8259:
     releaseSavepointByName((String) ((Object[]) buffer.readObject())[1]);
     return null;
    case 8260:
     commit();
     return null;
    case 8261: {
     Object[] p = (Object[]) buffer.readObject();
     String sql = (String) p[0];
     int[] typeFlags = (int[]) p[1];
     return this.prepareCall(sql, typeFlags[0], typeFlags[1], typeFlags[2]);
    }
    default:
     break;
   }
  } catch (NullPointerException e) {
   // A NullPointerException, such as after finalize cleared fields, is returned as an exception
   // object, not thrown: a closed connection gets 0x8003, anything else 0x60000.
   if (this.isClosed()) {
    return SqlException.create(
     "Failed to use a closed connection object " +
     this,
     0x8003);
   }
   return SqlException.wrap(
    "Failed to call connection function " +
    function,
    e, 0x60000);
  }
  // Unknown function codes fall through to an error object that is returned, not thrown.
  return SqlException.create(
   "Inner Error for call connection function " +
   function, 0x60000);
 }

 protected int alterTableStructure(boolean ignoreErrors, Operand name, com.dorlafen.global.ObjectMap outputs)
  throws SQLException {
  DbFile file = resolveTablePath(name);
  // canOperate decides whether to continue; a false result returns 0 without opening the table.
  if (!AbstractTable.canOperate(14, ignoreErrors, file)) {
   return 0;
  }
  // The table is locked with lock type 1 for the change and unlocked in finally, before any
  // follow-up SQL runs.
  int lt = 1;
  AbstractTable tbl = null;
  int count;
  try {
   tbl = openTableMeta(file, name, lt);
   tbl.lock(lt, getConfig());
   count = tbl.alter(name, outputs, lt, this);
  } finally {
   if (tbl != null) {
    tbl.unlock(lt, -1);
   }
  }
  // A non-negative count runs the follow-up SQL from outputs key 5, followed by the ALTER built
  // from the column list at key 164, and adds its update count. Example: alter returns 2 and the
  // follow-up updates 3, giving 5.
  if (count >= 0) {
   String sql = (String) outputs.get(5);
   ObjectList outputList = (ObjectList) outputs.get(164);
   // When both parts exist, the generated ALTER is appended to the key-5 SQL and run as one
   // statement text.
   if (outputList != null) {
    String outputSql = CreateStatement.buildAlterSql(name, CreateStatement.buildColumnList(null, outputList));
    if (sql == null) {
     sql = outputSql;
    } else {
     sql = sql + outputSql;
    }
   }
   if (sql != null) {
    Statement stm = createStatement();
    try {
     count += stm.executeUpdate(sql);
    } finally {
     stm.close();
    }
   }
  } else {
   // A negative count skips the follow-up and is returned as its positive value; example: -4 gives
   // 4.
   count = -count;
  }
  return count;
 }

 protected int reindexTable(boolean ignoreErrors, Operand name)
  throws SQLException {
  return reindexTableFile(ignoreErrors, resolveTablePath(name), name);
 }

 protected int reindexTableFile(boolean ignoreErrors, DbFile file, Operand name)
  throws SQLException {
  // Rebuilding follows the same lock pattern as alterTableStructure: canOperate check, lock type
  // 1, unlock in finally.
  if (!AbstractTable.canOperate(27, ignoreErrors, file)) {
   return 0;
  }
  int lt = 1;
  AbstractTable tbl = null;
  try {
   tbl = openTableMeta(file, name, lt);
   tbl.lock(lt, getConfig());
   return tbl.rebuild(this, getConfig());
  } finally {
   if (tbl != null) {
    tbl.unlock(lt, -1);
   }
  }
 }

 protected DbFile resolveTablePath(Operand name)
  throws SQLException {
  // Table-level drivers resolve a file under the root with the level extensions; the others
  // resolve the database file, with creation allowed.
  if (usesSchemaLevels()) {
   return resolveTableFile(this, getConfig().databaseRoot, name, getLevelNames(),
    ignoreCaseNames);
  }
  return resolveDatabaseFile(name, true);
 }

 protected abstract AbstractTable openTableMeta(DbFile db, Operand name, int lockType) throws SQLException;

 /**
  * Gives back a database that openDatabase took in mode; it may close timeout milliseconds after
  * its last use. A database that failed to open (null) is skipped.
  */
 protected void releaseResource(com.valsalia.concurrent.DbHandle db, int mode, int timeout) throws SQLException {
  if (db != null) {
   db.closeLock(mode, timeout);
  }
 }
}
