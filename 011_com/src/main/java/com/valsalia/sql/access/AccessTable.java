/*
 * Provides a table whose rows live in the pages of an AccessDatabaseFile store, and serves reads
 * and writes through the page state that getCurrentState loads. That call reloads the catalog
 * descriptor whenever its changed flag is set, then resolves column values and reopens indexes
 * again. A row reference carries a page number and a slot, which TablePage.pageOf and slotOf take
 * apart. insertRow, updateRow and deleteRow take table and page locks, check referential rules by
 * running SQL on the context's JDBC connection, and then either write the record at once or log
 * the change so that commitRow applies it and rollbackRow reverses it. loadForeignKeys fills the
 * key groups from DatabaseMetaData that those SQL checks read.
 */
package com.valsalia.sql.access;

import com.dorlafen.concurrent.DataSource;
import com.dorlafen.concurrent.LockCounter;
import com.dorlafen.concurrent.ObjectCache;
import com.dorlafen.concurrent.RegionLockHandle;
import com.dorlafen.concurrent.ChunkReader;
import com.dorlafen.concurrent.StoreConfig;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ByteArrays;
import com.dorlafen.global.ObjectMap;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.global.TableRef;
import com.dorlafen.global.ErrorUtil;
import com.dorlafen.global.ArrayCopier;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.FieldRef;
import com.dorlafen.sql.AbstractColumn;
import com.dorlafen.sql.SqlColumn;
import com.dorlafen.table.TableValue;
import com.valsalia.expression.LazyValue;
import com.valsalia.expression.ValueFactory;
import com.dorlafen.global.StringUtil;
import com.valsalia.sql.BaseTable;
import com.valsalia.sql.ConnectionContext;
import com.valsalia.sql.StatementOwner;
import com.valsalia.sql.RowSetData;
import com.valsalia.sql.ColumnSource;
import com.valsalia.sql.WriteContext;
import com.valsalia.sql.RowSet;
import com.valsalia.sql.IndexHandle;
import com.valsalia.sql.RowChange;
import com.valsalia.sql.WriteLogger;
import com.valsalia.sql.ConnectionFactory;
import com.valsalia.sql.BinaryData;
import com.valsalia.sql.StatementColumn;
import com.valsalia.sql.RowLock;
import com.valsalia.sql.ValueHelper;
import com.valsalia.sql.IndexInfo;
import com.valsalia.sql.ConstraintInfo;
import com.valsalia.sql.RowOperation;
import com.valsalia.sql.ResultColumn;
import com.valsalia.sql.ResultCache;
import com.valsalia.sql.PageCache;
import com.valsalia.sql.RangeValue;
import com.valsalia.sql.BatchContext;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Table handle over one table of an AccessDatabaseFile store. All row reads and writes go through
 * getCurrentState(), so a changed descriptor is picked up before the next access.
 */
public class AccessTable extends BaseTable {
   /**
    * The open store file. close sets it to null, after which getDataStore and getPageAccess throw
    * and getLockHolder returns null.
    */
   AccessDatabaseFile store = null;
   /**
    * Catalog entry for this table. When its changed flag is set, getCurrentState replaces it with
    * a fresh lookup. close sets it to null.
    */
   TableInfo descriptor = null;
   /**
    * Configuration kept from construction. getCurrentState uses it when it reloads the descriptor
    * and re-resolves the state.
    */
   StoreConfig options;
   /**
    * Created the first time applyColumnValues has a column value to resolve. Later evaluations of
    * computed columns bind a row into it while holding its monitor, because all callers of this
    * table share it.
    */
   private ValueHelper helper = null;

   /**
    * Returns the store's table cache, or null once close has dropped the store.
    */
   @Override
protected ObjectCache getBufferPool() {
      return (store != null) ? store.getTableCache() : null;
   }

   @Override
protected TablePage getCurrentState() throws SQLException {
      // The flag is read once, so the descriptor refresh and the later re-resolution of column
      // values and indexes belong to the same call.
      boolean changed = descriptor.changed;
      if (changed) {
         // The catalog lookup runs under the catalog monitor, the same lock that the re-resolution
         // step below takes.
         synchronized (store.catalog) {
            descriptor = store.catalog.findObject(getTableName(),
                  options.schemaName, true);
         }
      }
      // The page state is loaded on every access, not only after a refresh, so callers always get
      // the state that belongs to the current descriptor.
      TablePage b = store.loadTable(descriptor, false, options);
      // Only after a refresh are defaults and computed values resolved again and the index cache
      // rebuilt, with refresh set to true, against the newly loaded state.
      if (changed) {
         synchronized (store.catalog) {
            applyColumnValues(b, options);
            syncIndexes(true, true, 6, options);
         }
      }
      return b;
   }

   /**
    * Takes a hold on the store and attaches it to the lifecycle before the store field is set.
    * close later gives the hold back with release(6, 0).
    */
   protected AccessTable(String name, AccessDatabaseFile store, TableInfo
         descriptor, String accessMode,int conn, int cacheMode,StoreConfig options) throws SQLException {
      super(name,accessMode, conn, cacheMode, options.cacheMode, options.delayedCloseMillis);
      store.acquire(6);
      lifecycle.attach(store);
      this.store = store;
      // A writable connection mode raises the store limit to 3. setAccessMode does the same when a
      // table is upgraded later.
      if (LockCounter.isWritable(conn)) {
         this.store.setLimit(3);
      }
      this.descriptor = descriptor;
      this.options=options;
   }

/**
 * Takes the schema name from the new options and resolves the column values again against a
 * freshly loaded state. It neither re-reads the descriptor nor touches the indexes.
 */
protected void reopen(int conn,StoreConfig options)throws SQLException{
       schemaName=options.schemaName;
       TablePage b=store.loadTable(descriptor, false, options);
       applyColumnValues(b,options);
   }

   /**
    * Loads the index keys first, then resolves each column's value object and its value expression
    * through ConnectionFactory.resolve. When a column's value object is a LazyValue, the literals
    * YES, NO and NOW, in any case, are turned into typed values instead, and that column's value
    * expression is then not resolved.
    */
   private void applyColumnValues(TablePage b,StoreConfig options) throws SQLException {
      if (b.indexes!=null){
          b.indexes.loadKeys(this, schemaName,options);
      }
      TableRef tableRef=null;
      for (int i = 0; i < b.columns.length; i++) {
         ColumnDef column = b.columns[i];
         Object valueObject = column.getValueObject();
         if (valueObject instanceof TableValue) {
            if (valueObject instanceof LazyValue) {
               LazyValue lazyValue = (LazyValue) valueObject;
               String  text=lazyValue.getText();
               // YES, NO and NOW literals become typed values
               if ("YES".equalsIgnoreCase(text)) {
                  // The boolean is stored in the LazyValue itself. The continue skips every other
                  // step for this column, including the resolution of column.value.
                  lazyValue.setBoolean(Boolean.TRUE);
                  continue;
               } else if ("NO".equalsIgnoreCase(text)) {
                  lazyValue.setBoolean(Boolean.FALSE);
                  continue;
               } else if ("NOW".equalsIgnoreCase(text)) {
                  // For NOW the column's object is replaced with the parsed value of "now", not
                  // the LazyValue's text.
                  column.setObject(ValueFactory.parse("now"));
                  continue;
               }
            }
            // The helper and the table reference are built together only when the helper is still
            // missing, so later calls reuse the existing helper.
            if (helper == null) {
               helper = new ValueHelper(this);
               tableRef = new TableRef(getTableName());
            }
            ConnectionFactory.resolve(null, valueObject, this, helper,
                  tableRef,options);
         }
         // Value expressions, such as defaults or computed columns, are resolved whether or not
         // the value object was.
         if (column.value != null) {
            if (helper == null) {
               helper = new ValueHelper(this);
               tableRef = new TableRef(getTableName());
            }
            ConnectionFactory.resolve(null, column.value, this, helper, tableRef,options);
         }
      }
   }

   /**
    * Does nothing unless openIndex is set. Otherwise it opens every index of the current state and
    * caches each one under its name. A cache that is already filled is rebuilt only when refresh
    * is set. The mode argument is not read here.
    */
   @Override
protected void syncIndexes(boolean openIndex,boolean refresh,int mode,StoreConfig b) throws SQLException {
      if (!openIndex) {
         return;
      }
      // On first use both caches are created: the index name cache and a page cache sized by
      // maxCacheSize.
      if (getResultCache() == null) {
          setCache(new ResultCache());
          resultCache = new PageCache(b.maxCacheSize);
      }
      TablePage state = getCurrentState();
      // Indexes are opened only when the state has any, and only if the name cache is empty or a
      // refresh was asked for.
      if (openIndex && state.indexes != null && ( getResultCache().size()==0 || refresh)) {
          // With refresh, indexes are opened into a new map, and that map replaces the current
          // cache only after all of them are in it.
          ResultCache cache = refresh?new ResultCache():getResultCache();
         synchronized (cache) {
             cache.clear();
            for (int i = 0; i < state.indexes.indexes.length; i++) {
               state.indexes.indexes[i].open(getTableName(),getIndexContext());
                cache.put(state.indexes.indexes[i].getName(),
                     state.indexes.indexes[i]);
            }
            // On refresh the page cache is cleared before the new name cache is installed.
            if (refresh) {
                 resultCache.clear();
                 setCache(cache);
            }
         }
      }
   }

   /** The table cache key of a table of a database file opened at a lock level. */
   protected static String cacheKey(DataSource source, int openMode, String tableName) {
      // Joins the source key, the open mode as one char and the upper-cased table name. With mode
      // 2, "orders" and "ORDERS" give the same key: the source key, then the char with code 2,
      // then "ORDERS".
      return source.getKey() + (char) openMode + tableName.toUpperCase();
   }

   /** The columns in the order the table shows them. */
   @Override
public AbstractColumn[] getColumns() throws SQLException {
      // Copies the state's column set into a new array in set order, so callers can change the
      // array without touching the set.
      com.valsalia.sql.ColumnSet set = getCurrentState().getTableFile();
      AbstractColumn[] columns = new AbstractColumn[set.size()];
      for (int i = 0; i < columns.length; i++) {
         columns[i] = set.get(i);
      }
      return columns;
   }

   /**
    * Returns the record count held in the current page state. It is not a count made by scanning
    * the rows.
    */
   public int getRecordCount() throws SQLException {
      return (getCurrentState().recordCount);
   }

   @Override
protected IndexInfo getStatistics() throws SQLException {
      TablePage state = getCurrentState();
      return (state.getIndexInfo());
   }

   @Override
protected AbstractColumn getFieldValue(ConnectionContext source,
                                      FieldRef field) throws SQLException {
      // Looks the field up by name in the current state, within this table's schema name.
      return (getCurrentState().findColumnByName(field.getName(), schemaName));
   }

   @Override
protected StatementColumn createStatement(StatementOwner source,
                                          TableRef table, int conn, AbstractColumn relation,
                                          String accessMode,StoreConfig options
                                          ) throws SQLException {
      // Refuses closed tables. The new statement column is tagged with the database version of the
      // current state, and later decoding depends on that version.
      checkOpen();
      TablePage state = getCurrentState();
      AccessColumn statement = new AccessColumn(source, table, conn,
            relation,accessMode);
      statement.flags = state.databaseVersion;
      return (statement);
   }

   @Override
protected int getBatchSize() throws SQLException {
      // Gives half the number of index entries that fit in one page, where each entry takes
      // indexDataSize plus 8 bytes. With pageSize 4096 and indexDataSize 24 that is 4096/32 = 128,
      // halved to 64.
      int size = 8;
      TablePage state = getCurrentState();
      if (state.indexDataSize > 0) {
         size = (state.pageSize / (state.indexDataSize + 8)) / 2;
      }
      // The result falls back to 8 when no index data size is known or the division rounds to
      // zero. For example, indexDataSize 4000 gives 4096/4008 = 1, halved to 0.
      if (size <= 0) {
         size = 8;
      }
      return (size);
   }

   @Override
protected int getSkipCount() {
      return (0);
   }

   /**
    * Closes the base table first, then, under this object's monitor, gives back the store hold and
    * drops the store and cache even if the release throws. Base resources are released after that,
    * and the descriptor is cleared on every path.
    */
   @Override
public void close() throws SQLException {
    try {
        super.close();
         synchronized (this) {
           try{
            // The null check means a second close does not release the store again.
            if (store != null) {
               store.release(6, 0);
            }
              }finally{
            store = null;
               setCache((ResultCache) null);
           }
         }
          super.releaseResources();
      }finally{
          descriptor=null;
      }
   }

   /**
    * Picks a lock by how the store is set up. With no page locker, a store in mode 2 takes no lock
    * and returns null. Any other store locks a synthetic row number through the page store. With a
    * page locker, the whole page of the row is locked.
    */
   @Override
protected RegionLockHandle lockRecord(Object ownerId,
                                              long rowRef, boolean forWrite,int accessMode) throws SQLException {
      if (store.pageLocker == null) {
         if (store.getMode() == 2) {
            return (null);
         } else {
            return (getPageAccess().lock(ownerId,
                  toRowNumber(rowRef), getDefaultLockId(), forWrite,accessMode));
         }
      }
      return (store.lockPage(this,
            TablePage.pageOf(rowRef), forWrite));
   }

   // marker bit 56, page number shifted by 16, then the slot
   private long toRowNumber(long rowRef) throws SQLException {
      // For page 3, slot 5 this gives 2^56 + 3*65536 + 5 = 72057594038124549. A slot of 65536 or
      // more would spill into the page bits.
      return ((1L << 56) + ((long) TablePage.pageOf(rowRef) << 16) + TablePage.slotOf(rowRef));
   }

   /**
    * Every lock taken through lockRecord uses the same lock id, 1.
    */
   private long getDefaultLockId() throws SQLException {
      return (1);
   }

   @Override
protected AccessDatabase getDataStore() throws SQLException {
      // Signals a closed table with code 393216. Both open state and a non-null store are needed,
      // because close clears the store on its own path.
      if (!lifecycle.isOpen() || store == null) {
         throw ErrorUtil.create("Failed to access table " + getTableName() + " for it has been closed.",
               393216);
      }
      return (store.catalog);
   }

   /**
    * Returns null after close, because the store is gone.
    */
   @Override
public DataSource getLockHolder() {
      return ((store == null) ? null : store.getFile());
   }

   /**
    * Same closed-table check as getDataStore. Every page read and write in this class goes through
    * here, so they all fail the same way once the table is closed.
    */
   protected ChunkReader getPageAccess() throws SQLException {
      if (!lifecycle.isOpen() || store == null) {
         throw ErrorUtil.create("Failed to access table " + getTableName() + " for it has been closed.",
               393216);
      }
      return (store.getPageStore());
   }

   /**
    * Always reports the table as not updatable, whatever the access mode.
    */
   @Override
public boolean isUpdatable() {
      return (false);
   }

   /**
    * The state gives out the next row identity using the page store. forInsert is passed through
    * unchanged.
    */
   @Override
public long getRowIdentity(boolean forInsert,int accessMode) throws SQLException {
      return (getCurrentState().nextRowIdentity(getPageAccess(),forInsert));
   }

   /**
    * Turns one column of a row into a value. Computed columns are evaluated through the shared
    * helper. Stored columns are decoded from a parsed RowState or from raw row bytes, memo
    * references are loaded from the store, and when opening is 96, CHAR and VARCHAR values lose
    * their trailing spaces.
    */
   @Override
protected Object decodeColumnValue(Object rowValues,
                                      AbstractColumn column, int opening, String ctf) throws SQLException {
      if (rowValues==null) return null;
      // The base column is taken first, so a column that does not come from this table's ColumnDef
      // gives null.
      column = ((ColumnSource) column).getBaseColumn();
      if (!(column instanceof ColumnDef)) {
         return (null);
      }
      ColumnDef def = (ColumnDef) column;
      // A column with a value expression is computed, not read. The row is bound into the shared
      // helper and the expression is converted while holding the helper's monitor, so two callers
      // cannot swap each other's row.
      if (def.value != null) {
         Object resultValue;
         synchronized (helper) {
            helper.setRow(getBaseRowId(), rowValues);
            resultValue = ValueFactory.convert(def.value, opening, ctf);
         }
         return (resultValue);
      }
      TablePage b = getCurrentState();
      Object resultValue;
      // A RowState already holds the parsed layout. Its null flags, offsets and sizes are parallel
      // arrays indexed by the column number.
      if (rowValues instanceof RowState) {
         RowState state = (RowState) rowValues;
         // An exhausted row state yields null for every column.
         if (state.exhausted){
             return null;
         }
         int i = def.getColumnNumber();
         resultValue = DataPage.decodeColumn(def, state.nullFlags[i],state.buffer,
               state.offsets[i], state.sizes[i], b, b, getPageAccess());
      } else {
         // Anything else is turned into a byte array and decoded over its whole length, starting
         // at offset 0.
         byte[] bs = BinaryData.toBytes(rowValues);
         resultValue = DataPage.readColumnValue(def, bs, 0, bs.length, b, getPageAccess());
      }
      // For a non-unique memo column the decoded value is an int reference. It is normalized,
      // converted to int and then used to load the real content from the store.
      if (def.memoInfo != null && !def.unique && resultValue!=null) {
         resultValue = AccessDatabaseFile.loadColumnValues(getTableName(), def,
        		 ValueConverter.toInt(ValueConverter.normalize(resultValue,ctf), ctf), store);
      }
      // Only opening 96 trims. Every other opening returns the value exactly as decoded.
      if (opening == 96) {
         switch (def.getType()) {
            case Types.CHAR:
            case Types.VARCHAR:
               // For version zero the value is a byte array and trailing bytes of 32, the ASCII
               // space, are removed. Null is returned only when trimming gives the shared empty
               // array, because that case is checked by identity.
               if (AccessPage.isZero(b.databaseVersion)){
                  resultValue = ArrayCopier.trimTrailing((byte[])resultValue, (byte) 32);
                  if (resultValue == ByteArrays.EMPTY) {
                     resultValue = null;
                  }
               }
               else{
                  // Other versions may give a String or a char array. Only the char array form
                  // turns an all-space value into null, through the shared empty-chars instance.
                  if (resultValue instanceof String){
                     resultValue = StringUtil.trimTrailing(
                           (String)resultValue, ' ');
                  }
                  else{
                     resultValue = ArrayCopier.trimTrailing(
                          (char[])resultValue, ' ');
                     if (resultValue == ByteArrays.EMPTY_CHARS) {
                         resultValue = null;
                      }
                  }
               }
               break;
         }
      }
      return (resultValue);
   }

   /**
    * A reference of 0, or one whose page is 0, counts as no row. Real rows start at page 1, the
    * same rule deleteRow and updateRow check.
    */
   @Override
protected boolean isNullRow(long rowRef) {
      return (rowRef == 0 || TablePage.pageOf(rowRef) == 0);
   }

   @Override
public boolean isEndOfRows(long rowRef,StoreConfig options) throws SQLException {
      // getEndRowId returns exactly 0x7FFFFF00, so that value, anything above it, or a reference
      // on page 0x7FFFFF marks the end.
      return (rowRef >= 0x7FFFFF00L || TablePage
            .pageOf(rowRef) == 0x7FFFFF);
   }

   @Override
protected long getBaseRowId() {
      return (0);
   }

   @Override
protected long getEndRowId(int accessMode) {
      return (0x7FFFFF00L);
   }

   /**
    * The count between two positions is the difference of the rows counted before each. The state
    * is fetched again for each of the two calls.
    */
   @Override
protected long getRangeCount(ConnectionContext source, long endPos,
                               long startPos) throws SQLException {
      return (getCurrentState().rowCountBefore(endPos, getPageAccess())
            - getCurrentState().rowCountBefore(startPos, getPageAccess()));
   }

   /**
    * The number of a row is how many rows the state counts before its reference.
    */
   @Override
protected long getRowNumber(long rowRef) throws SQLException {
      return (getCurrentState().rowCountBefore(rowRef,
            getPageAccess()));
   }

   /**
    * Replaces the rows of the base row set with RowState holders bound to the current state, so
    * decodeColumnValue can use the parsed layout. Arrays that already hold RowState objects are
    * kept as they are.
    */
   @Override
public RowSet loadRowSet(ConnectionContext source, int accessMode) throws SQLException {
      RowSetData data = (RowSetData) super.loadRowSet(source, accessMode);
      if (!(data.rows instanceof RowState[])) {
         RowState[] rows = new RowState[data.getCount()];
         TablePage b = getCurrentState();
         for (int i = 0; i < rows.length; i++) {
            rows[i] = new RowState(b);
         }
         data.rows = rows;
      }
      return (data);
   }

   /**
    * Reads one row into fields. For row lock types 2, 4 and 8, awaitRowLock is called with 100
    * first, unless fields is null. The read then runs under a table lock and this object's
    * monitor.
    */
   @Override
protected void fetchRow(ConnectionContext source, long rowRef,
                           RowSet fields, int opening,StoreConfig options) throws SQLException {
      checkOpen();
      RowLock fd = (source == null) ? null : source.getLock();
      if (fd != null) {
         switch (fd.type) {
            case 2:
            case 4:
            case 8:
               if (fields.isNull()) {
                  break;
               }
               awaitRowLock(fd, rowRef, 100);
               break;
         }
      }
      // The table lock is taken with false here, while the write paths pass true. The finally
      // releases it even if the read fails.
      RegionLockHandle[] wl=store.lockTable(this,false);
      try {
         synchronized (this) {
            fields.setValue(getCurrentState().readRow(rowRef,fields,
            opening, getPageAccess()));
         }
      } catch (SQLException ex) {
         // The error is wrapped with the row reference and table name, and the cause is kept.
         throw ErrorUtil.create("Failed to go row " + rowRef + " of table "
               + getTableName() + ":" + ex.getMessage(), ex);
      }finally{
          store.releaseLocks(wl);
      }

   }

   /**
    * Deletes one row. It returns false at once when delete is false, and also when no row bytes
    * are found or the stored record is not removed. Foreign key cascades and the referential check
    * run before the record is removed. The change is logged or registered so that commit or
    * rollback can deal with it later.
    */
   @Override
protected boolean deleteRow(WriteContext wf, long rowRef,
                            boolean delete,StoreConfig options,String ctf) throws SQLException {
      if  (!delete ) {
         return false;
      }
      checkOpen();
      RowLock fd = wf.getLock();
      boolean checkRecord;
      // A logged write context (types 2, 4, 8) with no pending changes does not touch the record
      // here: commitRow removes it later. With pending changes, case 8 falls through to default,
      // and the table state is checked and the record is written directly.
      switch (wf.getType()) {
         case 2:
         case 4:
         case 8:
            if (fd.pendingCount==0) {
               checkRecord = false;
               break;
            }
         default:
            checkRecord =true;
            checkTableState(wf);
            break;
      }
      RegionLockHandle[] wl=null;
      RegionLockHandle l=null;
      try {
          wl=store.lockTable(this, true);
         TablePage b = getCurrentState();
         // A page below 1 is an error only for a direct write. In logged mode the row may exist
         // only in the logger, which readRowBytes asks.
         if (TablePage.pageOf(rowRef) < 1) {
            if (checkRecord) {
               throw ErrorUtil.create(
                     "Failed to delete because of an invalid row " + rowRef + "!",
                     393216);
            }
         }
        else{
            // Real pages get a page lock. The lock is released in the finally unless a RowChange
            // takes it over.
            l=lockPage(fd,rowRef, false,options.cacheMode);
        }
         byte[] bs = readRowBytes(wf, rowRef, checkRecord);
         if (bs == null) {
            return false;
         }
         // Cascading deletes run against the child tables before the row itself is removed.
         if (b.cascadeDeleteKeys != null) {
            checkReferencingRows(wf, b, bs,
                  true, getPageAccess());
         }
         // Immediate keys block the delete with code 143360 as soon as any child row still
         // matches.
         if (b.immediateKeys != null) {
            if (!checkReferencingRows(wf, b, bs, false,
                  getPageAccess())) {
               throw ErrorUtil.create(
                     "Failed to delete record from table  "+getTableName()+" because primary key referential integrity."
                     ,143360);
            }
         }
         // The direct path removes the record and tells the listener, passing the removed bytes.
         if (checkRecord) {
            byte[] deleted = b.deleteRecord(rowRef,
                  getPageAccess(), ctf);
            if (deleted == null) {
               return false;
            }
            if (getRowListener() != null) {
               getRowListener().rowDeleted(rowRef, deleted, ctf);
            }
         }
         // Types 2, 4 and 8 log operation 72 with the old bytes and fall through to case 1. In
         // both cases a RowChange is added that now owns the page lock. Any other type registers
         // nothing, and its lock is freed in the finally.
         if (fd.pendingCount==0){
             switch (wf.getType()) {
                case 2:
                case 4:
                case 8:
                 ((WriteLogger) wf).addOperation(
                          72,
                          new RowOperation(rowRef, new BinaryData(
                                bs), null));
                case 1:
                fd.addChange(new RowChange
                     (wf, l,
                      72, rowRef,
                      new BinaryData(bs), null,
                    options.cacheMode, ctf));
                l=null;//ownership of lock has been transferred
                break;
             }
            if (checkRecord){
                checkRowState(wf);
            }
         }
         return (true);

      } catch (SQLException ex) {
         throw ErrorUtil.create(
               "Failed to " + ((delete) ? "delete" : "recall") + " row "+
               rowRef + " of table "+getTableName()+":"+ex.getMessage(),ex);
      }
      finally{
          // Runs on every exit, including early returns and errors: the page lock, if still owned,
          // is unlocked, the table locks are released and the store's commit tag is written.
          unlockRecord(rowRef,l);
          store.releaseLocks(wl);
          store.writeCommitTag();
      }
   }

   /**
    * Inserts one row and returns its reference. In logged mode the reference comes from the logger
    * and the record is written at commit. Otherwise insertRecord gives the new reference. Computed
    * columns, index updates, the foreign key check and generated key collection all happen between
    * building the row bytes and logging the change.
    */
   @Override
protected long insertRow(WriteContext wf, long rowRef,
                             AbstractColumn[] columns, Object[] values,
                             BatchContext bf,StoreConfig options,
                             String ctf) throws SQLException {
      checkOpen();
      RowLock fd = wf.getLock();
      int checkRecord;
      long oldRowRef;
      // Same choice of mode as deleteRow. In logged mode the logger's newRowId gives the reference
      // that the index update and the log entry use.
      switch (wf.getType()) {
         case 2:
         case 4:
         case 8:
            if (fd.pendingCount==0){
               checkRecord =0;
               oldRowRef = ((WriteLogger) wf).newRowId();
               break;
            }
         default:
            checkRecord =1;
            checkTableState(wf);
            oldRowRef=0;
            break;
      }
      RegionLockHandle[] wl=store.lockTable(this, true);
      RegionLockHandle t=null;
      try {
       try {
         TablePage b = getCurrentState();
         // The row bytes are built from the supplied columns and values before any computed column
         // is evaluated.
         byte[] bs = b
              .buildRowValues(
               columns, values, null, this,
               options.pageSlots,ctf);
         // Each computed column is added if the caller did not supply it, evaluated against the
         // row built so far, and the row is rebuilt, so later computed columns see earlier
         // results. With 3 supplied columns and 2 missing computed ones, the arrays grow to 5.
         if (b.computedColumns != null) {
             for (int i = 0; i < b.computedColumns.length; i++) {
                 int index = ArrayCopier.find(
                         columns,
                         b.computedColumns[i],true);
                 if (index < 0) {
                     columns = (AbstractColumn[]) ArrayCopier
                             .append(columns,b.computedColumns[i]
                                        );
                     values = ArrayCopier
                             .resize(values, 0, values.length,
                                     values.length + 1);
                     index = values.length - 1;
                 }

                 synchronized (helper) {
                     helper.setRow(
                             getBaseRowId(),
                             new BinaryData(bs));
                     values[index] = ValueFactory.convert(
                             b.computedColumns[i].value, options.pageSlots,ctf);
                     bs = b.buildRowValues(columns, values, null,
                           this,options.pageSlots,ctf);
                 }
             }
         }
         // The marker name is later compared by reference. Only the auto-number branch replaces
         // it, so an unchanged value means no auto-number column was chosen.
         String col = "__rowid__";
         long autoNumber=0;
         // lastTouch records the auto-number value before this row is inserted. That value becomes
         // the generated key when keys are wanted and either no columns were named or the
         // auto-number column is among them.
         if (b.autoNumberColumn != null) {
            options.lastTouch=b.autoNumber;

            if (BatchContext.wantsKeys(bf)) {
               AbstractColumn[] keyColumns = (AbstractColumn[]) bf.columns;
               if (keyColumns.length == 0 || com.valsalia.sql.ColumnFinder.indexOf(keyColumns,
                     b.autoNumberColumn) >= 0) {
                  col = b.autoNumberColumn.getName(ctf);
                  autoNumber=b.autoNumber;
               }
            }
         }
         // Indexes get the new bytes with no old bytes, before the record is written, and under
         // the reference chosen above.
         if (b.indexes != null) {
            b.indexes.update(wf, oldRowRef, null, bs,
                  this,ctf);
         }
         // flushOnClose turns this check off. checkReferenceUpdate sets it to true while it runs
         // its cascading statements.
         if (b.importedKeys!=null  && !options.flushOnClose) {
            if (!checkForeignKeyInsert(wf, b,
                  columns, values)){
               throw ErrorUtil.create(
                     "Failed to insert a new record into table  "+getTableName()+" because foreign key referential integrity.",143360);
            }
         }
         // The direct path writes the record, locks its page, makes it the current row and tells
         // the listener.
         if (checkRecord!=0) {
            oldRowRef = b.insertRecord(bs, this,
                  getPageAccess(),ctf);
            t=lockPage(fd,oldRowRef, false, options.cacheMode);
            setRowNumber(oldRowRef);

            if (getRowListener() != null) {
               getRowListener().rowInserted(oldRowRef, bs, ctf);
            }
         }
         // With no auto-number column chosen, an empty list of key columns means the row number of
         // the new row is the key. A non-empty list matched nothing, so it is cleared and
         // wantsKeys is asked again.
         if (BatchContext.wantsKeys(bf)) {
            if (col == "__rowid__") {
               if (((AbstractColumn[])bf.columns).length == 0) {
                  autoNumber = getRowNumber(oldRowRef);
               } else {
                  bf.columns = null;
               }
            }
            if (BatchContext.wantsKeys(bf)) {
               // The key list and its BIGINT key column are created once per batch. Each insert
               // then adds a row with one element.
               if (bf.keyList==null){
                  bf.keyColumn = new SqlColumn(null, 0, col, Types.BIGINT,
                        0, 11,  0, 0, null);
                  bf.keyList = new ObjectArrayList(1);
               }
               bf.keyList
                     .add(new Object[] {ValueConverter.toLongValue(
                           autoNumber)});
            }
         }
          // Logged and type 1 writes are registered as in deleteRow, with operation 68 and only
          // new bytes. The RowChange takes over the page lock t.
          if (fd.pendingCount==0){
             switch (wf.getType()) {
             case 2:
             case 4:
             case 8:
                ((WriteLogger) wf).addOperation(
                          68,
                          new RowOperation(oldRowRef,
                                null,
                                new BinaryData(bs)));
             case 1:
                fd.addChange(
                         new RowChange(
                            wf, t, 68,
                            oldRowRef, null,
                            new BinaryData(bs),
                            options.cacheMode, ctf));
                t=null;//ownership of lock has been transferred
                break;
             }
             if (checkRecord!=0){
                 checkRowState(wf);
             }
          }

         return (oldRowRef);
       } catch (SQLException ex) {
         throw ErrorUtil.create(
               "Failed to insert a new record into table  "+getTableName()+":"+ex.getMessage(),ex);
       }
      }finally{
          // Unlocks under the final row reference and releases the table locks and commit tag as
          // in deleteRow.
          unlockRecord(oldRowRef,t);
          store.releaseLocks(wl);
          store.writeCommitTag();
      }

   }

   /**
    * Applies a change logged earlier, only for write context types 2, 4 and 8. Other types already
    * wrote the record and do nothing here. The order is: indexes, then the record (68 and -72
    * insert, 71 update, 72 delete), then the listener.
    */
   @Override
public void commitRow(RowChange df) throws SQLException {
      switch (df.source.getType()) {
         case 2:
         case 4:
         case 8:
             checkOpen();
            checkTableState(df.source);
            // The reference assigned when the change was logged. If the commit fails, an insert's
            // rowNumber is set back to it.
            long oldRowRef =df.getRowId();
            try {
               TablePage b = getCurrentState();
               if (b.indexes != null) {
                  try {
                     // Logged deletes are committed without an index update here.
                     if (df.opType != 72) {
                        b.indexes.update(
                              df.source, oldRowRef,
                              df.getOldBytes(), df.getNewBytes(), this,df.flags);
                     }
                  } catch (SQLException ex) {
                     // Index failures are wrapped with code 262144 and chained, so the caller sees
                     // both the table context and the cause.
                     SQLException e2=ErrorUtil.create(
                           "Failed to commit row "+df.rowNumber+" of table "+getTableName()+" because of index issues:"+
                           ex.getMessage(),262144);
                     e2.setNextException(ex);
                     throw e2;
                  }
               }
               switch (df.opType) {
                  case -72:
                  case 68:
                     df.rowNumber=
                        b.insertRecord(df.getNewBytes(), this,
                              getPageAccess(),df.flags);
                     // The new record gets a page lock stored in the change's bookmark, so a
                     // failed commit or a rollback can release it.
                     df.bookmark=lockPage(df.source.getLock(),df.rowNumber,false,df.rollbackInfo);
                     setRowNumber(df.getRowId());
                     break;

                  case 71:
                     b.updateRecord(df.getRowId(),
                            df.getOldBytes(), df.getNewBytes(), this,
                           getPageAccess(),df.flags);
                     break;
                  case 72:
                     b.deleteRecord(df.getRowId(), getPageAccess(),df.flags);
                     break;
               }
               checkRowState(df.source);
               // The listener is told after the record change, with the change's flags.
               if (getRowListener() != null) {
                  switch (df.opType) {
                     case -72:
                     case 68:
                        getRowListener().rowInserted(
                              df.getRowId(), df.oldValues,df.flags);
                        break;
                     case 71:
                        getRowListener().rowUpdated(
                              df.getRowId(), df.savedValues, df.oldValues,df.flags);
                        break;
                     case 72:
                        getRowListener().rowDeleted(
                              df.getRowId(), df.savedValues,df.flags);
                        break;
                  }
               }

            } catch (SQLException ex) {
                // For a failed insert, the new page lock is released and the logged reference is
                // restored, so the change is back in its logged form.
                if (df.opType==68 || df.opType==-72){
                    unlockRecord(df.rowNumber,df.bookmark);
                    df.bookmark=null;
                    df.rowNumber=oldRowRef;
                }
                SQLException e2=ErrorUtil.create(
               	   "Failed to commit row "+df.rowNumber+" of table "+getTableName()+":"+ex.getMessage(),262144);
                e2.setNextException(ex);
                throw e2;
            }
            break;
      }

   }

   /**
    * Reverses a change. In logged mode without sendUpdate, the logger undoes the change and the
    * page lock is dropped, with nothing written to disk. Otherwise the record is physically
    * restored: inserts are deleted, updates are rewritten from the new bytes back to the old, and
    * deletes are written back. Index updates, listener calls and lock release follow the same
    * pattern as commitRow.
    */
   @Override
public void rollbackRow(RowChange df, boolean sendUpdate) throws SQLException {
      df.source.getLock();
      switch (df.source.getType()) {
         case 2:
         case 4:
         case 8:
            // With sendUpdate set, a logged context falls through to the physical revert below, as
            // for other types.
            if (sendUpdate){
                break;
            }
            ((WriteLogger)df.source).undo(df);
            // The logger has undone the change, so only the change's page lock is still held.
            unlockRecord(df.rowNumber,df.bookmark);
            df.bookmark=null;
            return;
      }
      checkOpen();
      checkTableState(df.source);
      RegionLockHandle[] wl=null;
      try {
          wl=store.lockTable(this, true);
         TablePage b = getCurrentState();
         if (b.indexes != null) {
            try {
               // Indexes are reverted from the new bytes to the old ones for updates and deletes.
               // Inserts skip this step.
               if (df.opType != 68 && df.opType != -72) {
                  b.indexes.update(
                        df.source, df.getRowId(), df.getNewBytes(),
                        df.getOldBytes(), this,df.flags);
               }
            } catch (SQLException ex) {
               SQLException e2=ErrorUtil.create(
                     "Failed to rollback row "+df.rowNumber+" of table "+getTableName()+" because of index issues:"+
                     ex.getMessage(),262144);
               e2.setNextException(ex);
               throw e2;
            }
         }
         switch (df.opType) {
            case -72:
            case 68:
               b.deleteRecord(df.getRowId(), getPageAccess(),df.flags);
               break;
            case 71:
               b.updateRecord(
                     df.getRowId(), df.getNewBytes(),
                     df.getOldBytes(), this, getPageAccess(),df.flags);
               break;
            // A deleted row is written back by updating from no old bytes to its saved bytes.
            case 72:
               b.updateRecord(
                     df.getRowId(), null, df.getOldBytes(), this,
                     getPageAccess(),df.flags);
               break;
         }
         checkRowState(df.source);
         // The listener gets the opposite of the original event: an insert is reported as deleted,
         // a delete as inserted.
         if (getRowListener() != null) {
            switch (df.opType) {
               case -72:
               case 68:
                  getRowListener().rowDeleted(
                        df.getRowId(), df.oldValues,df.flags);
                  break;
               case 71:
                  getRowListener().rowUpdated(
                        df.getRowId(), df.oldValues, df.savedValues,df.flags);
                  break;
               case 72:
                  getRowListener().rowInserted(
                        df.getRowId(), df.savedValues,df.flags);
                  break;
            }
         }
      } catch (SQLException ex) {
         SQLException e2=ErrorUtil.create(
                "Failed to rollback row "+df.rowNumber+" of table "+getTableName()+":"+
                ex.getMessage(),262144);
             e2.setNextException(ex);
             throw e2;
      }finally{
          // The change's page lock, the table locks and the commit tag are all handled here,
          // whether the revert succeeded or not.
          unlockRecord(df.rowNumber,df.bookmark);
          df.bookmark=null;
          store.releaseLocks(wl);
          store.writeCommitTag();
      }
   }

   /**
    * Updates one row and returns its reference, or 0 when no row or no stored record was changed.
    * Values are converted, column groups are flattened, unchanged columns are dropped, and
    * computed columns are evaluated before indexes, foreign key rules and the record are touched.
    */
   @Override
protected long updateRow(WriteContext wf, long rowRef,
                             Object initValues, Object[] oldValues, Object[] values,
                             int[] valueIndexes, boolean delete,StoreConfig options,
                             String ctf) throws SQLException {
      // When delete is set, deleteRow is called with delete false, which returns false at once.
      if (delete && (!deleteRow(wf, rowRef, false,options,ctf))) {
         return 0;
      }
      if (delete && oldValues.length == 0) {
         return 0;
      }
      checkOpen();
      RowLock fd = wf.getLock();
      boolean checkRecord;
      // Same choice between logged and direct writing as deleteRow and insertRow.
      switch (wf.getType()) {
         case 2:
         case 4:
         case 8:
            if (fd.pendingCount==0) {
               checkRecord = false;
               break;
            }
         default:
            checkRecord =true;
            checkTableState(wf);
            break;
      }
      RegionLockHandle[] wl=null;
      RegionLockHandle l=null;
      try {
         wl=store.lockTable(this, true);
         TablePage b = getCurrentState();
         // As in deleteRow, a missing page is an error only for direct writes.
         if (TablePage.pageOf(rowRef) < 1) {
            if (checkRecord){
               throw ErrorUtil.create(
                     "Failed to update data because of an invalid row " + rowRef + "!",
                     393216);
            }
         }
        else{
            l=lockPage(fd,rowRef, false,options.cacheMode);
        }
         // Logged mode asks the logger, so a row changed earlier in the same work is seen with its
         // pending bytes.
         byte[] bs = readRowBytes(wf, rowRef, checkRecord);
         if (bs == null) {
            return (0);
         }
         AbstractColumn[] columns;
         // initValues is either a flat column array or an array of column groups. valueIndexes
         // lists the entries of values that must be converted into oldValues, the array that goes
         // on as the new values.
         if (initValues instanceof AbstractColumn[]) {
            columns = (AbstractColumn[]) initValues;
            if (valueIndexes != null) {
               for (int i = 0; i < valueIndexes.length; i++) {
                  oldValues[valueIndexes[i]] = ValueFactory
                        .convert(values[valueIndexes[i]], options.pageSlots,ctf);
               }
            }
         } else {
            AbstractColumn[][] columnGroups = (AbstractColumn[][]) initValues;
            if (valueIndexes != null) {
               for (int i = 0; i < valueIndexes.length; i++) {
                  // A RangeValue is expanded to as many values as its column group has columns.
                  if (values[valueIndexes[i]] instanceof RangeValue) {
                     RangeValue range = (RangeValue) values[valueIndexes[i]];
                     oldValues[valueIndexes[i]] = range.expand(
                           columnGroups[valueIndexes[i]].length, options.pageSlots,ctf);
                  } else {
                     oldValues[valueIndexes[i]] = ValueFactory
                           .convert(values[valueIndexes[i]], options.pageSlots,ctf);
                  }
               }
            }
            ObjectArrayList columnList = new ObjectArrayList(columnGroups.length * columnGroups[0].length);
            ObjectArrayList valueList = new ObjectArrayList(columnGroups.length * columnGroups[0].length);
            // Groups are flattened into parallel column and value lists. With groups [[a],[b,c]]
            // and values [1,{2,3}], the result is columns [a,b,c] and values [1,2,3].
            for (int i = 0; i < columnGroups.length; i++) {
               if (columnGroups[i].length == 1) {
                  columnList.add(columnGroups[i][0]);
                  valueList.add(oldValues[i]);
               } else {
                  // A group of several columns needs an Object[] of exactly that length. Otherwise
                  // the update fails with code 139299.
                  if (!(oldValues[i] instanceof Object[])) {
                     throw ErrorUtil.create(
                           "Update batch column list need " + columnGroups[i].length + " values",
                           139299);
                  }
                  Object[] groupValues = (Object[]) oldValues[i];
                  if (groupValues.length != columnGroups[i].length) {
                     throw ErrorUtil.create(
                           "The value count of update batch column list should be "
                                 + columnGroups[i].length + ", not " + groupValues.length,
                           139299);
                  }else{
                      for (int j=0;j<columnGroups[i].length;j++){
                    	  columnList.add(columnGroups[i][j]);
                     	  valueList.add(groupValues[j]);
                      }

                  }

               }
            }
            columns = new AbstractColumn[columnList.size()];
            columnList.copyInto(columns);
            oldValues = valueList.toArray();
         }
         // The current row is parsed once, so buildRowValues can copy the columns that are not
         // assigned.
         RowState rowState = new RowState(b);
         DataPage.decodeRowLayout(rowState, b, bs, 0,
               bs.length);
         // Columns whose stored value already equals the new value are removed, and i steps back
         // to check the element that moved into the slot. Columns [a,b] with b unchanged become
         // [a].
         for (int i = 0; i < columns.length; i++) {
            Object current = DataPage.readColumnValue(
                  (ColumnDef) columns[i].getBaseColumn(), bs,
                  0, bs.length, b,  getPageAccess());
            if (ValueConverter.valuesEqual(current, oldValues[i],false,ctf)) {
               columns = (AbstractColumn[]) ArrayCopier.removeAt(columns, i);
               oldValues = ArrayCopier.removeAt(oldValues, i);
               i--;
            }
         }
         // If nothing differs, the row is left alone and its reference returned. The finally still
         // releases the locks.
         if (columns.length == 0) {
            return (rowRef); // nothing changed
         }
         byte[] bs2;
          bs2 = b.buildRowValues(
                     columns, oldValues, rowState, this, options.pageSlots,ctf);
         // Computed columns are handled as in insertRow, but rebuilt on top of the parsed current
         // row.
         if (b.computedColumns != null) {
            for (int i = 0; i < b.computedColumns.length; i++) {
               int index = ArrayCopier.find(
                     columns, b.computedColumns[i],true);
               if (index < 0) {
                  columns = (AbstractColumn[]) ArrayCopier.append(columns,
                        b.computedColumns[i]);
                  oldValues = ArrayCopier.resize(oldValues, 0,
                        oldValues.length, oldValues.length + 1);
                  index = oldValues.length - 1;
               }
               synchronized (helper) {
                  helper.setRow(getBaseRowId(),new BinaryData(bs2));
                  oldValues[index] = ValueFactory.convert(b.computedColumns[i].value,
                        options.pageSlots,ctf);
                   bs2 = b.buildRowValues(columns, oldValues, rowState,
                         this,options.pageSlots,ctf);
               }
            }
         }
         // If the rebuilt row is byte-identical to the stored one, nothing is written.
         if (ArrayCopier.sameBytes(bs, bs2)) {
            return (rowRef);
         }
         // Indexes move from the old bytes to the new ones before any referential check or record
         // write.
         if (b.indexes != null) {
            b.indexes.update(wf, rowRef, bs, bs2,
                  this,ctf);
         }
         if (b.importedKeys != null && !options.flushOnClose) {
            if (!checkForeignKeyInsert(wf, b, columns, oldValues)) {
               throw ErrorUtil.create("Failed to update table  "+ getTableName()
                                      +" because foreign key referential integrity.",143360);
            }
         }
         // Cascading updates rewrite child keys first. The immediate-key check then rejects the
         // update with code 143360 if a child still points at a changed key.
         if (b.cascadeUpdateKeys != null) {
            checkReferenceUpdate(wf, b, bs,
                  columns, oldValues, getPageAccess(),options,ctf,true);
         }
         if (b.immediateKeys != null) {
            if (!checkReferenceUpdate(wf, b, bs,
                  columns, oldValues, getPageAccess(),options,ctf,false)) {
               throw ErrorUtil.create(
                     "Failed to update record from table  "+getTableName()+
                     " because primary key referential integrity.",143360
                                 );
            }
         }
         // The direct path writes the record. A failed updateRecord returns 0, and a successful
         // one notifies the listener with the old and new bytes.
         if (checkRecord) {
            if (!b.updateRecord(rowRef,
                  bs, bs2, this, getPageAccess(),ctf)) {
               return (0);
            } else if (getRowListener() != null) {
               getRowListener().rowUpdated(
                     rowRef, bs, bs2, ctf);
            }
         }
         // Logged and type 1 writes are registered with operation 71 and both byte images. The
         // RowChange takes over the page lock.
         if (fd.pendingCount==0){
             switch (wf.getType()) {
                case 2:
                case 4:
                case 8:
                    ((WriteLogger) wf).addOperation(
                             71,
                             new RowOperation(rowRef,
                                   new BinaryData(bs),
                                   new BinaryData(bs2)));
                case 1:
                   fd.addChange(
                            new RowChange(
                               wf, l, 71,
                               rowRef, new BinaryData(bs),
                               new BinaryData(bs2),
                               options.cacheMode, ctf));
                   l=null;//ownership of lock has been transferred
                   break;
             }
            if (checkRecord){
                checkRowState(wf);
            }
         }
         return (rowRef);

      } finally{
          // Unlocks the row and releases the locks on every exit, as in deleteRow.
          unlockRecord(rowRef,l);
          store.releaseLocks(wl);
          store.writeCommitTag();
      }
   }

   /**
    * Adds the open check to the base check. The result is the same as the base result.
    */
   @Override
public boolean checkRow(Object rowValues) throws SQLException {
      checkOpen();
      if (!super.checkRow(rowValues)) {
         return (false);
      }
      return (true);
   }

   /**
    * Gives a width for a name. Names in the index cache use the width of that index, or of the
    * cached ResultColumn when the position is past the index list. Unknown names may give 1 for a
    * fixed constraint, a computed width when parameters are given, or 0.
    */
   @Override
protected int getColumnWidth(int giveError, String columnName,
                                Object[] parameters) throws SQLException {
      checkOpen();
      if (getResultCache() == null) {
         return (0);
      }
      // Position of the name in the index cache. A negative value means the name is not cached.
      int k = getResultCache().indexOf(columnName);
      TablePage b = getCurrentState();
      if (k < 0) {
         ConstraintInfo h = null;
         if (b.indexes != null) {
            // For an uncached name, a fixed constraint means width 1 without further work.
            h = findConstraint(columnName, false);
            if (h != null && h.isFixed()) {
               return (1);
            }
         }
         // A computed width is used only when parameters are given and either there is no index or
         // constraint, or the constraint is computed.
         if (parameters != null
               && (b.indexes == null || h == null ||
                     h.isComputed())) {
            return (computeColumnWidth(giveError, columnName,
                  parameters, 0));
         }
      }
      // Cached positions below the index count take the index width. Anything after that is read
      // from the cached ResultColumn.
      if (k < 0) {
         return (0);
      }else if (b.indexes != null
    		  && k < b.indexes.indexes.length) {
         return (b.indexes.indexes[k].getWidth());
      } else {
         return (((ResultColumn) getResultCache().get(k)).getWidth());
      }
   }

   /**
    * Counts indexes, not table columns. It returns 0 when the state has no indexes.
    */
   @Override
protected int getColumnCount() throws SQLException {
      TablePage b = getCurrentState();
       if (b.indexes==null){
           return 0;
       }
       else{
           return b.indexes.indexes.length;
       }
   }

   /**
    * Returns the index at that position in the current state's index list.
    */
   @Override
protected IndexHandle getColumn(int index) throws SQLException {
      return (getCurrentState().indexes.indexes[index]);
   }

   /**
    * Refuses closed tables, and for a writable mode raises the store limit to 3, as the
    * constructor does. Any failure is reported as a failed upgrade from "r" to "rw".
    */
   @Override
public void setAccessMode(int accessMode) throws SQLException {
      try{
          checkOpen();
          if (LockCounter.isWritable(accessMode)) {
              store.setLimit(3);
           }
      }catch (SQLException ex){
          SQLException e2 = ErrorUtil.create(
          	    "Failed to upgrade the access mode of "+getTableName()+" table from \"r\" to \"rw\""
          	    ,ex);
          throw e2;
      }
   }

   /**
    * Returns the stored bytes of the row when its page is above 0, otherwise null. In logged mode
    * the write logger's getPendingRow result, given those bytes, replaces them.
    */
   private byte[] readRowBytes(WriteContext wf, long rowRef,
         boolean checkRecord) throws SQLException {
      byte[] bs = null;
      int page = TablePage.pageOf(rowRef);
      if (page > 0) {
         bs = DataPage.fetchPage(page,
               TablePage.slotOf(rowRef), store.catalog,getPageAccess());
      }
      // checkRecord is false only in logged mode, the one case where the write context is a
      // WriteLogger.
      if (!checkRecord) {
         bs = (byte[]) ((WriteLogger) wf).getPendingRow(rowRef,
               bs);
      }
      return (bs);
   }

   /**
    * Loads the foreign key rules once per page state, and only if the context has a connection.
    * Exported keys are read only when there is a primary key. The tables they come from are, by
    * key name: cascade-update groups, cascade-delete groups and immediate groups. Imported keys
    * are grouped for insert checks.
    */
   protected void loadForeignKeys(ConnectionContext source) throws SQLException {
      TablePage b = getCurrentState();
      if (!b.foreignKeysLoaded && source.getConnection() != null) {
         // The flag is set before the metadata queries, so an exception leaves it set and the load
         // is not tried again for this state.
         b.foreignKeysLoaded = true;
         // Only the cascade groups are cleared first. The immediate and imported groups are
         // replaced only when their maps turn out non-empty.
         b.cascadeUpdateKeys = null;
         b.cascadeDeleteKeys = null;
         if (b.indexes != null && b.indexes.primaryKey != null) {
            Connection c = (Connection) source.getConnection();
            ResultSet exportedKeys = c.getMetaData().getExportedKeys(
                  TableRef.create(c.getCatalog(),
                        source.getSchemaName()), null,
                  getTableName());
            // Each map keys a key name to a list of {local column, other table, other column}
            // triples, so keys with several columns stay together.
            ObjectMap immediateMap = new ObjectMap(11,
                  0.75F, true);
            ObjectMap updateMap = new ObjectMap(11,
                  0.75F, true);
            ObjectMap deleteMap = new ObjectMap(11,
                  0.75F, true);
            try {
            while (exportedKeys.next()) {
               AbstractColumn column = b.findColumnByName(
                     exportedKeys.getString("PKCOLUMN_NAME"), schemaName);
               String fkTable = exportedKeys.getString("FKTABLE_NAME");
               // Keys whose local column is unknown, or that refer back to this same table, are
               // skipped.
               if (column != null && !getTableName().equalsIgnoreCase(fkTable)) {
                  switch (exportedKeys.getInt("UPDATE_RULE")) {
                     case DatabaseMetaData.importedKeyCascade:
                        ObjectArrayList group = (ObjectArrayList) updateMap
                              .get(exportedKeys.getString("FK_NAME"));
                        if (group == null) {
                           group = new ObjectArrayList();
                           updateMap.put(exportedKeys.getString("FK_NAME"), group);
                        }
                        group.add(new Object[] {column, fkTable,
                              exportedKeys.getString("FKCOLUMN_NAME")});
                        break;
                     // A set-default update rule skips the rest of this metadata row, including
                     // the delete and deferrability checks.
                     case DatabaseMetaData.importedKeySetDefault:
                        continue;
                  }
                  switch (exportedKeys.getInt("DELETE_RULE")) {
                     case DatabaseMetaData.importedKeyCascade:
                        ObjectArrayList group = (ObjectArrayList) deleteMap
                              .get(exportedKeys.getString("FK_NAME"));
                        if (group == null) {
                           group = new ObjectArrayList();
                           deleteMap.put(exportedKeys.getString("FK_NAME"), group);
                        }
                        group.add(new Object[] {column, fkTable,
                              exportedKeys.getString("FKCOLUMN_NAME")});
                        break;
                  }
                  // Only initially immediate keys are added to the group that blocks deletes and
                  // updates while child rows still match.
                  switch (exportedKeys.getInt("DEFERRABILITY")) {
                     case DatabaseMetaData.importedKeyInitiallyImmediate:
                        ObjectArrayList group = (ObjectArrayList) immediateMap
                              .get(exportedKeys.getString("FK_NAME"));
                        if (group == null) {
                           group = new ObjectArrayList();
                           immediateMap.put(exportedKeys.getString("FK_NAME"), group);
                        }
                        group.add(new Object[] {column, fkTable,
                              exportedKeys.getString("FKCOLUMN_NAME")});
                        break;
                  }
               }
            }
            } finally {
               // The metadata result set is closed even if reading it fails.
               exportedKeys.close();
            }
            if (immediateMap.size() > 0) {
               b.immediateKeys = immediateMap.getValues();
            }
            if (updateMap.size() > 0) {
               b.cascadeUpdateKeys = updateMap.getValues();
            }
            if (deleteMap.size() > 0) {
               b.cascadeDeleteKeys = deleteMap.getValues();
            }
         }
         // Imported keys are read whether or not a primary key exists. They are what the insert
         // and update checks read.
         Connection c = (Connection) source.getConnection();
         ResultSet importedKeys = c.getMetaData().getImportedKeys(
               TableRef.create(c.getCatalog(),
                     source.getSchemaName()), null,
               getTableName());
         ObjectMap importedMap = new ObjectMap(11,
               0.75F, true);
         try {
         while (importedKeys.next()) {
            // Imported keys with a set-default update rule are left out. All others are grouped
            // under PK_NAME.
            switch (importedKeys.getInt("UPDATE_RULE")) {
               case DatabaseMetaData.importedKeySetDefault:
                  break;
               default:
                  AbstractColumn column = b.findColumnByName(
                        importedKeys.getString("FKCOLUMN_NAME"), schemaName);
                  String pkTable = importedKeys.getString("PKTABLE_NAME");
                  if (column != null && !getTableName().equalsIgnoreCase(pkTable)) {
                     ObjectArrayList group = (ObjectArrayList) importedMap
                           .get(importedKeys.getString("PK_NAME"));
                     if (group == null) {
                        group = new ObjectArrayList();
                        importedMap.put(importedKeys.getString("PK_NAME"), group);
                     }
                     group.add(new Object[] {column, pkTable,
                           importedKeys.getString("PKCOLUMN_NAME")});
                  }
            }
         }
         } finally {
            importedKeys.close();
         }
         if (importedMap.size() > 0) {
            b.importedKeys = importedMap.getValues();
         }
      }
   }

   /**
    * For each key group, builds one statement over the child table from this row's key values.
    * With deletion set it runs "delete from T where [c1]=? and [c2]=?;" and always returns true.
    * Otherwise it runs "select 1 from T where ..." and returns false as soon as any child row
    * matches.
    */
   private static boolean checkReferencingRows(ConnectionContext source,
         TablePage b, byte[] rowBytes, boolean deletion,
         ChunkReader pageStore) throws SQLException {
      // Does nothing and returns true when the group set this mode needs is null.
      if ( (deletion && b.cascadeDeleteKeys != null)
            || (!deletion && b.immediateKeys != null)) {
         Connection c = (Connection) source.getConnection();
         Object[] keyGroups = (deletion) ? b.cascadeDeleteKeys : b.immediateKeys;
         for (int i = 0; i < keyGroups.length; i++) {
            ObjectArrayList group = (ObjectArrayList) keyGroups[i];
            Object[] keyValues = new
                  Object[group.size()];
            String sql = null;
            // The values come from this row's referenced column. The bracketed names are the
            // child's columns, and the first triple also gives the child table.
            for (int j = 0; j < group.size(); j++) {
               Object[] key = (Object[]) group.get(j);
               keyValues[j] = DataPage.readColumnValue(
                     (ColumnDef) key[0], rowBytes, 0, rowBytes.length, b,pageStore);
               if (j == 0) {
                  sql = (deletion) ? "delete " : "select 1 ";
                  sql = sql + "from "
                        + TableRef.qualify(source.getCatalog(), source.getSchemaName(), (String)key[1])
                        + " where ";
               } else {
                  sql = sql + " and ";
               }
               sql = sql + "[" + key[2] + "]=?";
            }
            // Parameters are bound in triple order, matching the order of the placeholders.
            PreparedStatement statement = c.prepareStatement(sql + ";");
            try {
               for (int j = 0; j < keyValues.length; j++) {
                  statement.setObject(j + 1, keyValues[j]);
               }
               if (deletion) {
                  statement.executeUpdate();
               } else {
                  ResultSet rs = null;
                  try {
                     rs = statement.executeQuery();
                     // One matching child row is enough to report a violation.
                     if (rs.next()) {
                        return (false);
                     }
                  } finally {
                     if (rs != null) {
                        rs.close();
                     }
                  }
               }
            } finally {
               statement.close();
            }
         }
      }
      return (true);
   }

   /**
    * Runs cascading updates when hasChildren is set, and immediate-key checks otherwise, but only
    * for key columns that this update changes. flushOnClose is forced to true for the whole run
    * and restored afterwards, even if a statement fails.
    */
   private static boolean checkReferenceUpdate(ConnectionContext source,
         TablePage b, byte[] rowBytes, AbstractColumn[] columns,
         Object[] values, ChunkReader pageStore
         ,StoreConfig options,String ctf,boolean hasChildren)throws SQLException {
      if ( (hasChildren && b.cascadeUpdateKeys != null)
            || (!hasChildren && b.immediateKeys != null)) {
         Connection c = (Connection) source.getConnection();
         boolean oldFlush = options.flushOnClose;
         options.flushOnClose = true;
         try {
            Object[] keyGroups = (hasChildren) ? b.cascadeUpdateKeys : b.immediateKeys;
            for (int i = 0; i < keyGroups.length; i++) {
               ObjectArrayList group = (ObjectArrayList) keyGroups[i];
               Object[] currentValues = new
                     Object[columns.length];
               IntList changed = new IntList();
               String head = null, setPart = null, wherePart = null;
               // Key columns not in the update, and those whose new value equals the stored one,
               // are skipped. A group with no changed column runs no statement.
               for (int j = 0; j < group.size(); j++) {
                  Object[] key = (Object[]) group.get(j);
                  ColumnDef col = (ColumnDef) key[0];
                  int cellIndex = ArrayCopier.find(columns, col,true);
                  if (cellIndex < 0) {
                     continue;
                  }
                  Object val = DataPage.readColumnValue(
                        col, rowBytes, 0, rowBytes.length, b, pageStore);
                  if (ValueConverter.valuesEqual(val, values[cellIndex],false,ctf)) {
                     continue; // no change in the key value
                  }
                  changed.add(cellIndex);
                  currentValues[cellIndex] = val;
                  // The first changed column starts the statement text and each further one adds a
                  // separator. For two changed columns a and b this gives "update T set
                  // [a]=?,[b]=? where [a]=? and [b]=?;".
                  if (changed.size()==1){
                       head = (hasChildren) ? "update " : "select 1 from ";
                       head += TableRef.qualify(source.getCatalog(), source.getSchemaName(), (String)key[1]);
                       setPart = " set ";
                       wherePart = " where ";
                    }
                    else{
                       setPart = setPart + ",";
                       wherePart = wherePart + " and ";
                    }
                    setPart = setPart + "["
                          + key[2] + "]=?";
                    wherePart = wherePart + "["
                          + key[2] + "]=?";

               }
               if (changed.size() > 0) {
                  PreparedStatement s = c.prepareStatement(head
                        + ((hasChildren) ? setPart : "") + wherePart + ";");
                  try {
                     for (int j = 0; j < changed.size(); j++) {
                        // In cascade mode the new values fill the set placeholders and the old
                        // values follow for the where part. The check mode binds only the old
                        // values.
                        if (hasChildren){
                           s.setObject(1 + j, values[changed.get(j)]);
                           s.setObject(1 + j + changed.size(), currentValues[changed.get(j)]);
                        }
                        else{
                           s.setObject(1 + j, currentValues[changed.get(j)]);
                        }
                     }
                     // A check fails on the first child row that still holds an old key value.
                     if (hasChildren){
                        s.executeUpdate();
                     }
                     else {
                        ResultSet rs = null;
                        try {
                           rs = s.executeQuery();
                           if (rs.next()) {
                              return (false);
                           }
                        } finally {
                           if (rs != null) {
                              rs.close();
                           }
                        }
                     }
                  } finally {
                     s.close();
                  }
               }
            }
         } finally {
            options.flushOnClose=oldFlush;
         }
      }
      return true;
   }

   /**
    * Checks that every imported key group the insert or update touches has a matching parent row.
    * A group runs "select 1 from parent where ..." only if at least one of its columns is
    * supplied, and at least one supplied value is non-null. Any such query without a row returns
    * false.
    */
   private static boolean checkForeignKeyInsert(
       ConnectionContext source, TablePage b, AbstractColumn[] columns,
       Object[] values) throws SQLException {
       if (b.importedKeys != null ) {
           Connection c = (Connection) source.getConnection();
           for (int i = 0; i < b.importedKeys.length; i++) {
               ObjectArrayList group = (ObjectArrayList) b.importedKeys[i];
               IntList matched = new IntList();
               String sql = null;
               int nonNullCount=0;
               for (int j = 0; j < group.size(); j++) {
                   Object[] key = (Object[]) group.get(j);
                   int cellIndex = ArrayCopier.find(columns,
                           (ColumnDef) key[0],true);
                   // Key columns not supplied by the caller are left out of both the statement and
                   // the bound values.
                   if (cellIndex<0){
                       continue;
                   }
                   matched.add(cellIndex);
                   if (sql == null) {
                       sql = "select 1 from "
                               + TableRef.qualify(source.getCatalog(), source.getSchemaName(), (String)key[1]) + " where ";
                   } else {
                       sql = sql + " and ";
                   }
                   sql = sql + "[" + key[2] + "]=?";
                   if (values[cellIndex]!=null){
                       ++nonNullCount;
                   }
               }
               // No query runs, and the group passes, when none of its columns is supplied or all
               // supplied values are null.
               if (sql!=null && nonNullCount>0) {
                   PreparedStatement s = c.prepareStatement(sql + ";");
                   ResultSet rs=null;
                   try {
                       for (int j = 0; j < matched.size(); j++) {
                           s.setObject(1 + j, values[matched.get(j)]);
                       }
                       rs=s.executeQuery();
                       // No matching parent row means the foreign key rule fails.
                       if (!rs.next()){
                    	   return false;
                       }
                   } finally {
                       if (rs!=null){
                           rs.close();
                       }
                       s.close();
                   }
               }
           }
       }
       return true;
   }

   /**
    * Returns the current auto-number of the state as an Integer, or null when the table has no
    * auto-number column.
    */
   @Override
protected Object getAutoNumber(String conn) throws SQLException
   {
      TablePage b = getCurrentState();
      return (b.autoNumberColumn == null)?null:
       ValueConverter.toInteger(b.autoNumber);
   }

   /**
    * Gives an empty list, with capacity 1, when there are no indexes. Otherwise the indexes build
    * the cursor for the given direction, expression and match case.
    */
   @Override
protected ObjectArrayList getIndexCursor(int expr,
                                     boolean dir, String matchCase) throws SQLException {
      TablePage b = getCurrentState();
      return (b.indexes==null)?
                        (new ObjectArrayList(1)):
                      b.indexes.createCursor(getTableName(),
                 b, dir, expr, matchCase);

   }

}
