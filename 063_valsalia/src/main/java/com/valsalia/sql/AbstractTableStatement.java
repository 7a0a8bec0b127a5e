/*
 * Ties a named table statement to a shared backend and forwards cursor, update, lock and count
 * requests to it, adding this statement's access mode, alias and table number. Instance ids come
 * from a static counter guarded by lockObj. backendLock guards the backend and the use count:
 * incrementUseCount raises the count, and releaseBackend lowers it. Once the count reaches zero or
 * below, releaseBackend detaches, flushes and releases the backend, then reports to the source's
 * query info. Most delegating methods go through getBackend, so they throw once the backend is
 * gone.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

public abstract class AbstractTableStatement extends
   com.valsalia.sql.common.QualifiedName
   implements com.valsalia.sql.common.StatementSupport {
   private static transient Object lockObj = new Object();
   /**
    * Seeds the counter from the clock: the millisecond value is cut to an int and masked with
    * Integer.MAX_VALUE, so the start is never negative.
    */
   private static transient int idCounter =
      (int) com.valsalia.global.DateConverter.currentMillis() & Integer.MAX_VALUE;
   private int id;
   protected int accessMode;
   protected String tableAlias = null;
   protected Database source;
   protected int tableNo;
   private TableBackend backend; // 正在使用的后台封套程序
   /**
    * Guards backend and useCount; releaseBackend holds it only for the decrement and the detach,
    * so flushing and releasing run outside it.
    */
   private Object backendLock = new Object();
   /**
    * Uses still holding the backend; releaseBackend lets go of the backend only when its decrement
    * leaves this at zero or below.
    */
   private int useCount = 0;;
   // -- 实例编号生成
   private static int nextInstanceId() {
      synchronized (lockObj) {
         // Wraps before the pre-increment could overflow: at Integer.MAX_VALUE the counter goes to
         // 0 and the next id is 1, so ids stay positive.
         if (idCounter == Integer.MAX_VALUE) {
            idCounter = 0;
         }
         return ++idCounter;
      }
   }

   public int getKind() {
      return id;
   }

   public com.valsalia.sql.common.QueryInfo getQueryInfo() {
      // Null when the statement has no source, as after finalize.
      return source == null ? null : source.queryInfo;
   }

   public com.valsalia.sql.common.ConnectionInfo getInfo() {
      return source == null ? null : source.queryInfo.getInfo();
   }

   public void reset() throws SQLException {
      // Zeroing first makes the decrement in releaseBackend end at -1, which is not above zero, so
      // the backend is released however many uses were outstanding.
      useCount = 0;
      releaseBackend( -1);
   }

   public boolean isOpen() {
      synchronized (backendLock) {
         return backend == null || backend.isClosed();
      }
   }

   public String getSchema() { // 返回表状态信息
      try {
         // With no backend the call throws NullPointerException, which is reported as CLOSED.
         return backend.getLockStatus();
      }
      catch (NullPointerException npe) {
         return "CLOSED";
      }
   }

   /** The changes of a keyed table this statement reads behind another statement's flush. */
   protected RowChangeTracker changes;

   /** Set by the keyed table's onFlush, as a record table gives FilteredTable its PageBucket. */
   protected void attach(RowChangeTracker changes) {
      this.changes = changes;
   }

   protected AbstractTableStatement(
      Database source, String cursorName, com.valsalia.sql.common.QualifiedName
      tableName, int tableNo, com.valsalia.concurrent.OpenOptions options) {
      super(cursorName);
      id = nextInstanceId();
      // Copies the three parts of tableName into this QualifiedName: user name as name, URL as
      // catalog, host name as schema.
      setName(tableName.getUserName());
      setCatalog(tableName.getUrl());
      setSchema(tableName.getHostName());
      this.tableNo = tableNo;
      this.accessMode = options.accessMode;
      this.tableAlias = options.tableAlias;
      this.source = source;
   }

   /**
    * setTableAlias
    *
    * @param aliasName String
    */
   public void setTableAlias(String aliasName) {
      tableAlias = aliasName;
   }

   /**
    * getTableAlias
    *
    * @return String
    */
   public String getTableAlias() {
      return tableAlias;
   }

   /**
    * getDataSource
    *
    * @return Database
    */
   public Database getDataSource() {
      return this.source;
   }

   public TableBackend getBackend() throws SQLException {
      synchronized (backendLock) {
         if (backend != null) {
            return backend;
         }
      }
      // Reached once releaseBackend has cleared the backend or before setBackend is called; every
      // method that goes through getBackend inherits this failure.
      throw SQLState.SQLException("Failed to access table " + this.getDatabaseName()
                                  + " for it has been closed.", 393216);
   }

   public void setBackend(TableBackend source1) {
      this.backend = source1;
   }

   /**
    * equals
    *
    * @param o Object
    * @return boolean
    */
   public boolean equals(Object o) {
      // Two statements are equal when they share the same backend object, including when both have
      // none.
      if (o instanceof AbstractTableStatement) {
         return backend == ( (AbstractTableStatement) o).backend;
      }
      else if (o instanceof Object[]) {
         // A two-element array of a QualifiedName and an AbstractFile matches when the database
         // names agree ignoring case and the backend's session equals the file.
         Object[] properties = (Object[]) o;
         if (backend != null &&
             properties.length == 2 &&
             properties[0] instanceof com.valsalia.sql.common.QualifiedName
             && properties[1] instanceof com.valsalia.concurrent.AbstractFile) {
            try {
               return
                  this.getDatabaseName().equalsIgnoreCase(
                     ( (com.valsalia.sql.common.QualifiedName) properties[0]).
                     getDatabaseName()) &&
                  backend.getSession().equals(properties[1]);
            }
            catch (NullPointerException npe) {
               // A null database name or session ends up here and counts as no match.
               return false;
            }
         }
      }
      return false;
   }

   /**
    * executeUpdate
    *
    * @param updateType int
    * @param updateCommand String
    * @param parameterTypes Object[]
    */
   protected int executeUpdate(int updateType, String updateCommand,
                               Object[] parameterTypes) throws
      SQLException {
      return getBackend().executeCommand(updateType, updateCommand, parameterTypes);
   }

   /**
    * hasObject
    *
    * @param fileName String
    * @return boolean
    */
   protected boolean hasObject(String fileName) throws SQLException {
      return getBackend().isExclusive(fileName);
   }

   /**
    * openCursor
    *
    * @param eventSource UpdateCallback
    * @param query Condition
    * @param fetchCount int
    * @param forceUpdate boolean
    * @return ColumnCursor
    */
   protected ColumnCursor openCursor(
      UpdateCallback eventSource, Condition query, int fetchCount, boolean
      forceUpdate) throws SQLException {
      return getBackend().openLink(eventSource, query, fetchCount, accessMode,
                                   tableAlias,
                                   forceUpdate);
   }

   /**
    * prepareCursor
    *
    * @param eventSource UpdateCallback
    * @param tableNames Object[]
    * @param clauseIndexers int[]
    * @return BaseValue
    */
   protected BaseValue prepareCursor(
      UpdateCallback eventSource, Object[] tableNames,
      int[] clauseIndexers,
      int accessMode
      ) throws SQLException {
      // Passes both the caller's access mode and the statement's own, then the alias.
      return getBackend().lookupChain(
         eventSource, tableNames, clauseIndexers, accessMode, this.accessMode, tableAlias);
   }

   /**
    * getSize
    *
    * @return int
    */
   public int getSize() {
      try {
         // Zero when no backend is set.
         return backend.getRowCount();
      }
      catch (NullPointerException npe) {
         return 0;
      }
   }

   /**
    * setTransaction
    *
    * @param reFetch boolean
    * @return int
    * @throws SQLException
    */
   public int setTransaction(boolean reFetch) throws SQLException {
      return getBackend().acquireLock(reFetch, accessMode);
   }

   /**
    * getVersion
    *
    * @return int
    */
   protected int getVersion() throws SQLException {
      return getBackend().getFlags();
   }

   /**
    * getUseCount
    *
    * @return int
    */
   protected int getUseCount() {
      synchronized (backendLock) {
        return useCount;
      }
   }

   /**
    * incrementUseCount
    */
   protected void incrementUseCount() {
      synchronized (backendLock) {
        useCount++;
      }
   }

   /**
    * notifyChange
    *
    * @param propName Object
    */
   protected void notifyChange(Object propName) {
      TableBackend current;
      // Reads the backend under the lock but calls releaseValue outside it, so that call never
      // runs while backendLock is held.
      synchronized (backendLock) {
        current = backend;
      }
      if (current != null) {
        current.releaseValue(propName);
      }
   }

   protected void finalize() throws SQLException {
      // Releases the backend regardless of the use count, then drops the source so no later
      // release reports to it.
      reset();
      source = null;
   }

   protected void releaseBackend(int endIndex) throws SQLException {
   	TableBackend release=null;
   	synchronized(backendLock){
	 		// Example: with useCount 2 the decrement leaves 1 and the backend stays; with 1 it
	 		// reaches 0 and the backend is detached.
	 		if(--useCount>0){
	 			return;
	 		}
	 		if(backend!=null){
	 			release=backend;
	 			backend = null;            // 释放后台表援引
	 		}
	  }
    // The finally block reports to the source's query info even if flushCache or release throws,
    // unless source is null.
    if(release!=null){
      try {
        release.flushCache(this);
        release.release(this.tableNo, endIndex);
      }
      finally {
        if(source!=null){
          source.queryInfo.doTransaction(301, this);
        }
      }
    }
    }

   /**
    * lock
    *
    * @param lockMode int
    */
   protected void lock(int lockMode) throws SQLException {
      getBackend().setMode(lockMode);
   }

   protected void enterRead() throws SQLException{
   	getBackend().lockTable(tableNo,1);
   }
   
   protected void exitRead() throws SQLException{
   	getBackend().lockTable(1,tableNo);
   }
   
   protected int countRows() throws SQLException {
   	// The finally block calls exitRead even if lock or lookupIndex throws, so the read entered
   	// here is left on every path.
   	enterRead();
   	try {
   		lock(1);
   		return getBackend().lookupIndex(getDatabaseName(),tableAlias);
   	}
   	finally {
   		exitRead();
   	}
   }
   /**
    * onStart
    */
   public void onStart() {
   }

   /**
    * onStop
    */
   public void onStop() {
   }

   /**
    * indexOf
    *
    * @param indexExpr String
    * @return int
    */
   protected int indexOf(String indexExpr) throws SQLException {
      return getBackend().executeUpdate(indexExpr);
   }

   /**
    * openCursorFor
    *
    * @param query TableScanStep
    * @param accessMode int
    * @return ColumnInfo
    */
   protected ColumnInfo openCursorFor(
      TableScanStep query,
      int accessMode) throws
      SQLException {
      return getBackend().createColumn(query, accessMode, tableAlias);
   }

   /**
    * applyEvent
    *
    * @param eventSource UpdateCallback
    */
   protected abstract void applyEvent(UpdateCallback eventSource);
}
