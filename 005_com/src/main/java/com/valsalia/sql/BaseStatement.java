/*
 * Holds the parsed commands of one SQL text and lazily opens one cursor per command, reusing it
 * until its resource reports dirty. The constructor fills columns from the parsed query and sizes
 * cursors to match, so both arrays share indexes. openCursor builds a holder suited to each
 * command type, and closeCursors releases cursors, the result cache and parameter caches together,
 * then keeps the connection only weakly. Parameter names map to 1-based indexes, including names
 * owned by nested call statements, and a synchronized version counter lets callers close the
 * cursors when a saved value still matches.
 */
package com.valsalia.sql;

import com.dorlafen.global.CompoundName;
import com.dorlafen.global.Handle;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.SqlErrors;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.value.ColumnRef;
import com.valsalia.value.ValueBuffer;
import java.lang.ref.WeakReference;
import java.sql.SQLException;

class BaseStatement implements Handle
{
  protected transient JdbcConnection connection;
  /**
   * Set only by closeCursors, so isFlagClear can still reach the connection after close without
   * holding it strongly.
   */
  private transient WeakReference connectionRef;
  protected StorageConfig connectionInfo;
  private String sqlText;
  protected IndexSlot parsedQuery;
  /**
   * One parsed command per cursor slot; closeCursors sets it to null, which also makes later
   * closeCursors calls do nothing.
   */
  protected SqlCommand[] columns;
  transient protected boolean forwardOnly = false;
  protected ResourceHolder[] cursors;
  protected ValueBuffer resultCache;
  protected ObjectHashMap paramCache;
  private ObjectHashMap paramNameCache;
  private int version;
  
  protected String getSqlText() {
    return this.sqlText;
  }
  protected String getColumnName(int index) {
    // Falls back to the whole SQL text when the commands are gone or the index is past the last
    // command.
    if (this.columns == null || index >= this.columns.length)
      return this.sqlText; 
    return this.columns[index].alias;
  }
  protected BaseStatement(JdbcConnection connection, IndexSlot parsedQuery, String sqlText) throws SQLException {
    this.connection = connection;
    this.connectionInfo = connection.getStorageConfig();
    this.parsedQuery = parsedQuery;
    this.sqlText = sqlText;
    // Sizing from the parsed buffer keeps columns and cursors index-aligned, which openCursor
    // relies on.
    this.columns = new SqlCommand[parsedQuery.buffer.size()];
    parsedQuery.buffer.setElements(this.columns);
    this.cursors = new ResourceHolder[this.columns.length];
    
    // In read-only mode every command must have commandType 69; the first one that differs aborts
    // construction.
    if (connection.isReadOnly())
      for (int i = 0; i < this.columns.length; i++) {
        if (this.columns[i].commandType != 69) {
          throw SqlErrors.createSqlException("Error: The database is in read-only mode so that you can only use SELECT sql command, ohterwise please use Connection.setReadOnly(false) first.", 147456);
        }
      }  
  }
  
  protected void finalize() {
    closeCursors(-1);
  }
  
  protected final synchronized ResourceHolder openCursor(int index, SqlStatement statement) throws SQLException {
    // A slot is rebuilt only when it is empty or its resource reports dirty; otherwise the cached
    // holder is returned unchanged.
    if (this.cursors[index] == null || this.cursors[index].resource.dirty) {
      ResourceHolder oldHolder = this.cursors[index];
      CacheHolder cacheHolder;
      // Types 3, 69 and 70 get a RowState holder because the select builder below casts the holder
      // to RowState.
      switch (this.columns[index].commandType) {
        
        case 3:
        case 69:
        case 70:
          cacheHolder = new RowState(this);
          break;
        
        default:
          cacheHolder = new CacheHolder(this);
          break;
      } 
      // Only an explicit Boolean.FALSE target, not null, attaches an IndexInfo2 lock to the new
      // holder.
      if (this.columns[index].target == Boolean.FALSE)
        cacheHolder.lock = new IndexInfo2(cacheHolder); 
      // For command types with no case here the slot keeps its previous value.
      try {
        switch (this.columns[index].commandType) {
          
          case 69:
          case 70:
            this.cursors[index] = SelectCompiler.build(0, null, (QueryNode)this.columns[index], (RowState)cacheHolder, statement
                .getFetchSize(), (statement
                .getResultSetConcurrency() != 1008), this.connectionInfo);
            break;
          case 3:
            this.cursors[index] = SelectCompiler.build(0, null, ((CreateViewCommand)this.columns[index]).table, (RowState)cacheHolder, statement
                .getFetchSize(), (statement
                .getResultSetConcurrency() != 1008), this.connectionInfo);
            break;
          
          case 71:
            this.cursors[index] = CacheUtil.prepareUpdateBatch((UpdateStatement)this.columns[index], cacheHolder, statement
                .getFetchSize(), this.connectionInfo);
            break;
          
          case 68:
            this.cursors[index] = CacheUtil.prepareInsert(this.forwardOnly, (ColumnsInfoTable)this.columns[index], cacheHolder, statement
                .getFetchSize(), 
                this.connectionInfo);
            break;
          
          case 72:
            this.cursors[index] = CacheUtil.prepareSelect((ObjectColumnTable)this.columns[index], cacheHolder, statement
                .getFetchSize(), this.connectionInfo);
            break;
        } 
      } catch (SQLException e) {
        // Only the new holder is released on failure; the slot and its old holder are left as they
        // were.
        cacheHolder.release(-1);
        throw e;
      } 
      // The previous holder is released only after the new one is stored, and not when the builder
      // returned that same holder.
      if (oldHolder != null && oldHolder != this.cursors[index])
        oldHolder.release(-1); 
    } 
    return this.cursors[index];
  }
  
  protected void closeCursors(int mode) {
    // Because columns is cleared below, a second call, such as the one from finalize, skips all of
    // this.
    if (this.columns != null) {
      this.columns = null;
      if (this.cursors != null) {
        for (int i = 0; i < this.cursors.length; i++) {
          
          if (this.cursors[i] != null) {
            this.cursors[i].release(mode);
            this.cursors[i] = null;
          } 
        } 
        this.cursors = null;
      } 
      if (this.resultCache != null) {
        this.resultCache.clear();
        this.resultCache = null;
      } 
      if (this.paramCache != null) {
        Object[] holders = this.paramCache.values();
        // The map is emptied and dropped first; the holders' statements are then closed from the
        // copied values array.
        this.paramCache.clear();
        this.paramCache = null;
        for (int i = 0; i < holders.length; i++)
          ((CallStatementHolder)holders[i]).closeStatement(); 
      } 
      if (this.paramNameCache != null) {
        this.paramNameCache.clear();
        this.paramNameCache = null;
      } 
      if (this.connection != null) {
        // A weak handle lets isFlagClear keep working after close without pinning the connection.
        this.connectionRef = new WeakReference(this.connection);
        this.connection = null;
      } 
    } 
  }
  protected int getParamIndex(String name) throws SQLException {
    // Own names are checked first; the stored index is 0-based, so a stored 2 is returned as 3.
    if (this.paramNameCache != null) {
      ColumnRef columnRef = (ColumnRef)this.paramNameCache.get(name);
      if (columnRef != null)
        return columnRef.getIndex() + 1; 
    } 
    Object[] keys = (this.paramCache == null) ? new Object[0] : this.paramCache.keys();
    // Nested call statements are searched next, shifted by the first column index of their key: an
    // offset of 3 and a nested index of 0 give 4.
    for (int i = 0; i < keys.length; i++) {
      int offset = ((IndexInfo)keys[i]).columns[0].getIndex();
      CallStatementHolder callStatementHolder = (CallStatementHolder)this.paramCache.get(keys[i]);
      if (callStatementHolder.callStatement.state.paramNameCache != null) {
        ColumnRef columnRef = (ColumnRef)callStatementHolder.callStatement.state.paramNameCache.get(name);
        if (columnRef != null)
          return offset + columnRef.getIndex() + 1; 
      } 
    } 
    throw SqlErrors.createSqlException(new StringBuffer().append("An invalid parameter name ").append(name).toString(), 139299);
  }
  protected ColumnRef getOrCreateParam(CompoundName name) {
    // The map is created on first use; each new name takes the current parsedQuery.index, which is
    // then incremented, while a repeated name gets its existing ref back.
    if (this.paramNameCache == null)
      this.paramNameCache = new ObjectHashMap(100, true); 
    ColumnRef columnRef = (ColumnRef)this.paramNameCache.get(name);
    if (columnRef == null) {
      columnRef = new ColumnRef(this.parsedQuery.index++);
      columnRef.setMeta(name);
      this.paramNameCache.put(name, columnRef);
    } 
    return columnRef;
  }
  protected synchronized int getVersion() {
    return this.version;
  }
  
  protected synchronized void incrementVersion() {
    this.version++;
  }
  /**
   * True when the version has moved away from the value the caller saved.
   */
  public synchronized boolean isFlagSet(int expected) {
    return (this.version != expected);
  }
  
  /**
   * Reports whether the connection, reached strongly or through the weak handle, is closed;
   * returns false when neither is reachable or the check throws.
   */
  public boolean isFlagClear(int expected) {
    JdbcConnection jdbcConnection = this.connection;
    if (jdbcConnection == null && this.connectionRef != null)
      jdbcConnection = (JdbcConnection)this.connectionRef.get(); 
    if (jdbcConnection != null)
      try {
        return jdbcConnection.isClosed();
      } catch (SQLException e) {
        return false;
      }  
    return false;
  }

  
  /**
   * Cursors are closed only while the version still equals the caller's value.
   */
  public synchronized void setFlag(int expected) {
    if (!isFlagSet(expected))
      closeCursors(-1); 
  }
}
