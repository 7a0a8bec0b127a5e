package com.valsalia.sql;

import com.valsalia.cache.BinaryExpr;
import com.valsalia.cache.ExprOperators;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ColumnBase;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

/**
 * Base abstract class for tables with record locking.
 *
 */
public abstract class AbstractTable3 extends AbstractTable {
   /**
    * Maps a row key to the LockHandle held on it. The entry under RemoteConstants.EMPTY_BYTES is
    * the table-wide lock, which isLocked treats as locking every row.
    */
   private com.valsalia.global.BucketTable lockCache = new com.valsalia.global.BucketTable(100);
   private com.valsalia.global.RecordList recordListeners = new com.valsalia.global.RecordList();
   private com.valsalia.global.ObjectArrayList eventHandlers = new com.valsalia.global.ObjectArrayList();
   /**
    * Pool of row buffers keyed by shape. obtainBuffer removes a buffer when it hands it out, and
    * cacheContext puts it back.
    */
   private com.valsalia.global.BucketTable contextCache = new com.valsalia.global.BucketTable();

   protected abstract byte[] convertKey(byte[] rowId, int flag) throws SQLException;

   protected int getExtraLength() {
      return 0;
   }

   protected abstract int fetchRecord(TransactionContext cx, byte[] rowId, int offset,
      byte[][] records_for_update, BinaryRowBuffer2 r, int tableMask) throws SQLException;

   protected boolean readRecord(TransactionContext cx, byte[] rowId,
      BinaryRowBuffer2 r, int offset, int tableMask) throws SQLException {
      try {
         // Clear position and row count before the fetch. If fetchRecord throws, a caller that
         // checks rowCount then sees no stale row.
         r.count = 0;
         r.length = 0;
         r.clearRange(0, offset);
         r.length = fetchRecord(cx, rowId, offset, r.backupValues, r,
            tableMask);
         // True only when fetchRecord reported at least one row.
         return r.length > 0;
      } catch( NullPointerException e ) {
         throw SQLState.SQLException(
            "Maybe you are trying to access a closed table.",
            393216);
      }
   }

   protected abstract byte[] encodeRecord(TableCursor cx, byte[] rowId,
      BinaryRowBuffer2 r, int[] column_map, Object[] columns_for_update,
      Object[] auto_increment, int[] cbufs, boolean is_insert,
      int field_include_mode, int lock_mode,
      String referencingTable) throws SQLException;

   protected abstract boolean acquireRowLock(TableCursor cx, byte[] rowid,
      boolean is_tail, int sharp_position, String lock_what) throws SQLException;

   /**
    * Subclasses may widen this. Here only a null key counts as a null key.
    */
   protected boolean isNullKey(byte[] primary_key){
      return primary_key==null;
   }
   protected AbstractTable3(String catalog, String name,
                            int table_read_quota, int byte_array_quota,
                            int rowset_quota, int die_time)
                            throws SQLException {
      super(catalog, name, table_read_quota, byte_array_quota, rowset_quota, die_time);
   }

   protected abstract com.valsalia.concurrent.LockHandle createLock(Object h, byte[] base_id,
      boolean lock, int mills_to_wait) throws SQLException;

   // ==========================================================================
   // begin: support for Locking
   // ==========================================================================

   protected boolean isLocked(byte[] primary_key) {
      // A row counts as locked if it has its own lock or if the table-wide lock is held.
      return lockCache.get(primary_key) != null ||
         lockCache.get(com.valsalia.global.RemoteConstants.EMPTY_BYTES) != null;
   }

   /**
    * Lock on base record id.
    * @param by the owner of the lock
    * @param primary_key the primary key
    * @param segment_header passed on to the lock creation
    * @param mills_to_wait
    * @return the new lock handle, or null if the owner already holds the lock
    * @throws java.sql.SQLException if a SQL error occurred
    */
   protected com.valsalia.concurrent.LockHandle lockRecord(Object by, byte[] primary_key, boolean segment_header, int mills_to_wait) throws SQLException {
      try {
         // If the row already has a lock, the table-lock wait is skipped. A lock held by another
         // owner falls through to createLock, which gets mills_to_wait.
         com.valsalia.concurrent.LockHandle lh = (com.valsalia.concurrent.LockHandle) lockCache.get(primary_key);
         if( lh == null ) {
            int mills_waited = 0;
            // The caller owns a lock if it is the owner itself, or if the owner is a connection
            // whose context is the caller.
            while( (lh = (com.valsalia.concurrent.LockHandle) lockCache.get(com.valsalia.global.RemoteConstants.EMPTY_BYTES)) != null ) {
               if( lh.getOwner() == by || (lh.getOwner() instanceof AbstractConnection && ((AbstractConnection) lh.getOwner()).session == by) ) {
                  // the same owner already holds the table lock
                  return null;
               }
               // Only sleep time is counted. With mills_to_wait 12, the loop throws after three 5
               // ms sleeps (waited 15). With 0 it still sleeps once. A negative value throws at
               // once.
               if( mills_waited > mills_to_wait ) {
                  throw SQLState.SQLException("Table " + getName() +
                     " has been locked by another process",
                     721152);
               }
               mills_waited += 5;
               // sleep in small units of 5 millisecond to see when
               // the first lock is released.
               try {
                  // An interrupt does not end the wait. The loop goes on until the lock clears or
                  // the time runs out.
                  Thread.sleep(5);
               } catch( InterruptedException ie ) { /* ignore ie */ }
            }
         } else {
            if( lh.getOwner() == by || (lh.getOwner() instanceof AbstractConnection && ((AbstractConnection) lh.getOwner()).session == by) ) {
               // the same owner already holds the row lock
               return null;
            }
         }
         // create lock sooner than register to cache.
         lh = createLock(by, primary_key, segment_header, mills_to_wait);
         lockCache.put(com.valsalia.global.ArrayUtil.copyOf(primary_key), lh);
         return lh;
      } catch( SQLException e ) {
         // Every SQLException raised above, including the timeout, is rethrown with this text. The
         // key is compared to EMPTY_BYTES by identity, so only that very array gets the "Table
         // header" wording.
         throw SQLState.SQLException((primary_key == com.valsalia.global.RemoteConstants.EMPTY_BYTES ? "Table header " : "Rowid " +
            com.valsalia.global.ValueConverter.asString(primary_key, null)) +
            " in " + getName() + " has been locked by another process",
            721152);
      }
   }

   /**
    * wait for lock.
    *
    * @param cx
    * @param rowid
    * @param mills_to_wait
    * @return true if is locked.
    * @throws java.sql.SQLException
    */
   protected boolean waitForLock(TransactionContext cx, byte[] rowid, int mills_to_wait) throws SQLException {
      // Returns false at once if cx owns the row lock. It also returns false if there is no row
      // lock and cx owns the table lock. A row lock held by someone else is waited on even when cx
      // holds the table lock.
      com.valsalia.concurrent.LockHandle lp = (com.valsalia.concurrent.LockHandle) lockCache.get(rowid);
      if( lp != null ) {
         if( lp.getOwner() == cx || (lp.getOwner() instanceof AbstractConnection && ((AbstractConnection) lp.getOwner()).session == cx) ) {
            // the same owner already holds the row lock
            return false;
         }
      } else {
         lp = (com.valsalia.concurrent.LockHandle) lockCache.get(com.valsalia.global.RemoteConstants.EMPTY_BYTES);
         if( lp != null &&
            (lp.getOwner() == cx || (lp.getOwner() instanceof AbstractConnection && ((AbstractConnection) lp.getOwner()).session == cx)) ) {
            // the same owner already holds the table lock
            return false;
         }
      }

      // start waiting for the first lock
      while( isLocked(rowid) ) {
         // Returns true without sleeping when mills_to_wait is 0 or less. With 12, it polls after
         // 5, 10 and 15 ms of sleep, then gives up.
         if( mills_to_wait <= 0 ) {
            return true; // timed out, the record is still locked.
         }
         mills_to_wait -= 5;
         // sleep in small units of 5 millisecond to see when
         // the first lock is released.
         try {
            Thread.sleep(5);
         } catch( InterruptedException ie ) { /* ignore ie */ }
      }
      return false;
   }

   /**
    * Release by base record id.
    *
    * @param rowid    the row id
    * @param lp       the lock handle
    * @throws java.sql.SQLException if a SQL error occurred
    */
   protected void releaseLock(byte[] rowid, com.valsalia.concurrent.LockHandle lp) throws SQLException {
      // lockRecord returns null when the owner already held the lock, so there is no handle of its
      // own to release.
      if( lp == null ) {
         return; // generated if the same user locked the same record.
      }
      // The entry is removed first, so it is gone even if the release below throws.
      lockCache.remove(rowid);
      com.valsalia.concurrent.LockHandle.release(lp);
   }

   /**
    * Releases the lock on the row if it is held by the given owner.
    *
    * @param who   who is doing the action.
    * @param rowid the row id
    * @return false if releasing the lock failed, otherwise true
    */
   protected boolean validateEntry(Object who, byte[] rowid) {
      com.valsalia.concurrent.LockHandle lh;
      // The removal, the owner check and the reinsertion all happen under the lockCache monitor.
      // Code synchronized on that monitor never sees the row missing.
      synchronized( lockCache ) {
         lh = (com.valsalia.concurrent.LockHandle) lockCache.remove(rowid);
         if( lh != null &&
            lh.getOwner() != who &&
            (!(lh.getOwner() instanceof AbstractConnection) ||
            ((AbstractConnection) lh.getOwner()).session != who) ) {
            // A lock owned by someone else is put back untouched, and the method still returns
            // true.
            lockCache.put(com.valsalia.global.ArrayUtil.copyOf(rowid), lh);
            lh = null;
         }
      }
      if( lh != null ) {
         try {
            // The release runs outside the monitor. The result is false only when it throws, and
            // by then the cache entry is already gone.
            com.valsalia.concurrent.LockHandle.release(lh);
         } catch( SQLException ex ) {
            return false;
         }
      }
      return true;
   }

   //==========================================================================
   // end: support for Locking
   //==========================================================================

   protected void flushCache(BaseStatement residence) {
      evict(residence.connection);
      if( residence instanceof FilteredTable ) {
         removeListener((FilteredTable) residence);
      }
   }

   /**
    * Releases all locks held by the given owner.
    *
    * @param forward the owner of the locks
    */
   protected void evict(Object forward) {
      // Keys are snapshotted because releaseLock removes entries during the loop. Only exact owner
      // identity matches here; a connection whose context is forward is not matched.
      if( lockCache.size() > 0 ) {
         Object [] ks = lockCache.keys();
         for( int i = 0; i < ks.length; i++ ) {
            com.valsalia.concurrent.LockHandle lh = (com.valsalia.concurrent.LockHandle) lockCache.get(ks[i]);
            if( lh != null && lh.getOwner() == forward ) {
               try {
                  // A failed release is skipped so the remaining locks are still released.
                  releaseLock((byte[]) ks[i], lh);
               } catch( SQLException e ) {
                  // ignored
               }
            }
         }
      }
   }

   public boolean isValid() {
      // A table with any lock outstanding is reported as not valid.
      return super.isValid() && lockCache.size() == 0;
   }

   public void release() throws SQLException {
      super.release();
      if( lockCache.size() > 0 ) {
         Object []vs;
         // Take and clear the locks under the monitor, then release each handle outside it. One
         // failure does not stop the rest.
         synchronized( lockCache ) {
            vs = lockCache.values();
            lockCache.clear();
         }
         for( int i = 0; i < vs.length; i++ ) {
            try {
               com.valsalia.concurrent.LockHandle.release((com.valsalia.concurrent.LockHandle) vs[i]);
            } catch( SQLException e ) {
               // ignored
            }
         }
      }
   }

   /**
    * Test if the record is marked as deleted.
    *
    * @param rowid the row id
    * @return boolean
    */
   protected abstract boolean isDeletedRecord(byte[] rowid);

   /**
    * Test if the record is a valid one.
    *
    * @param rowid the row id
    * @return boolean
    */
   protected abstract boolean isValidRecord(byte[] rowid);

   protected abstract byte[] getRowHeader();

   protected abstract byte[] getTableHeader();

   protected abstract int getRecordLength(byte[] record) throws SQLException;

   protected abstract int getRecordOffset(byte[] rowid);

   /**
    * Allocate a buffer for hold a record.
    *
    * @param recordlen the maximum recordlen
    * @return byte[]
    */
   protected abstract byte[] newRecordBuffer(int recordlen);

   //==========================================================================
   // begin: locked record listing
   //==========================================================================

   public void listLockedRecords(Vector row_to_collect) throws SQLException {
      Object [] rowids, lps;
      if( !isLocked() && lockCache.size() > 0 ) {
         // Keys and values are read in one synchronized block, and the loop pairs them by index.
         synchronized( lockCache ) {
            rowids = lockCache.keys();
            lps = lockCache.values();
         }
         for( int i = 0; i < rowids.length; i++ ) {
            byte[] rowid = (byte[]) rowids[i];
            row_to_collect.addElement(new RecordRef(((com.valsalia.concurrent.LockHandle) lps[i]).getOwner(),
               this,
               rowid, getRecordLength(rowid),
               getStatusText()));
         }
      }
   }

   protected ResultSet toResultSet(Vector forward, String catalog_name_for_result_set) throws SQLException {
      // Column layout for n table columns: 0 is the record number, 1..n are the table columns, n+1
      // is the status text and n+2 is the RecordRef itself. With 4 columns that makes 7, with both
      // STATUS columns at 5 and 6.
      ColumnBase [] md = new ColumnBase[getColumnCount() + 3];

      md[0] = new Row(null, 0, "RECORD NUMBER", Types.INTEGER, ResultSetMetaData.columnNullable, 8,
         0, 0, catalog_name_for_result_set);
      for( int i = 0; i < getColumnCount(); i++ ) {
         md[1 + i] = getLock(i);
      }
      md[getColumnCount() + 1] = new Row(null, 0, "STATUS", Types.VARCHAR, ResultSetMetaData.columnNullable, 40,
         0, 0, catalog_name_for_result_set);
      md[getColumnCount() + 2] = new Row(null, 0, "STATUS", Types.JAVA_OBJECT, ResultSetMetaData.columnNullable, 40,
         0, 0, catalog_name_for_result_set);

      com.valsalia.global.ObjectArrayList data = new com.valsalia.global.ObjectArrayList(forward.size());
      if( forward.size() > 0 ) {
         BinaryRowBuffer2 r;
         // One buffer holding a single row is reused for every listed record.
         r = new BinaryRowBuffer2(1, getColumnCount(), getExtraLength());
         for( int i = 0; i < forward.size(); i++ ) {
            RecordRef rf = (RecordRef) forward.elementAt(i);
            Object [] row = new Object[md.length];
            row[0] = com.valsalia.global.ValueConverter.boxInt(rf.index);
            // Fetched with no context at offset 1. If no row comes back, the table columns of this
            // result row stay null.
            if( fetchRecord(null, rf.key, 1, (byte[][])null, r, 0) > 0 ) {
               for( int col_seq = 0; col_seq < getColumnCount(); col_seq++ ) {
                  row[1 + col_seq] = readField(r.values2[r.count], md[1 + col_seq], 0, catalog_name_for_result_set);
               }
            }
            row[getColumnCount() + 1] = rf.getPath();
            row[getColumnCount() + 2] = rf;
            data.add((Object) row);
         }
      }
      return new RowReader(md, data, true, 0, catalog_name_for_result_set);
   }

   //==========================================================================
   // end: locked record listing
   //==========================================================================

   //==========================================================================
   // base: about index expression
   //==========================================================================
   protected abstract ColumnData createCursor(int map, ExpressionNode2 index, String catalog_name_for_result_set) throws SQLException;
   protected abstract boolean validateCursor(int map, ColumnData fc, String forward) throws SQLException;
   protected abstract ChunkedSource createResultCursor(int map, ExpressionNode2 index, ColumnData fc, String cache_key, String forward) throws SQLException;

   /**
    * Fetch entry from a given portion of a index.
    *
    * @param r                      the buffer
    * @param index                  the index
    * @param offset                 the offset
    * @param tableMask              the table mask
    * @param catalog_name_for_result_set the catalog name for result set
    * @param fires_event            unused
    * @return com.valsalia.sql.ChunkedSource
    * @throws java.sql.SQLException if a SQL error occurred
    */
   protected ChunkedSource fetchEntry(GridBuffer r, ExpressionNode2 index,
                                      int offset, int tableMask, String catalog_name_for_result_set,
                                      boolean fires_event) throws SQLException {
      checkOpen();
      // The index key must be registered in the pool; otherwise the query fails.
      int map = pool.indexOf(index.label);
      if( map < 0 ) {
         throw SQLState.SQLException("Inner error on query with index expression",
            393216);
      }

      ColumnData fc;
      if( index.right instanceof ColumnData ) {
         fc = (ColumnData) index.right; // reuse the data attached to the index
      } else {
         fc = createCursor(map, index, catalog_name_for_result_set);
      }
      // The cache key is built from both the index and the cursor data, so the same index with
      // different cursor data caches separately.
      String cache_key = ExpressionNode2.appendTo(index, fc).toString();

      ChunkedSource bc = null;
      boolean completed = false;
      if( !index.optional ) {
         // look up a cached cursor first.
         bc = getEntry(cache_key, index.optional);
         // A cached cursor is returned as is, without validateCursor or the needsFilter pass.
         if( bc != null ) {
            return bc; // a cached cursor is just returned here.
         }
      }
      try {
         if( validateCursor(map, fc, catalog_name_for_result_set) ) {
            bc = createResultCursor(map, index, fc, cache_key, catalog_name_for_result_set);
            // Each candidate row is read and kept only if its first value is not a null key and
            // the index expression holds. The filtered chunks replace bc, keeping its mode.
            if( index.resolved ) {
               com.valsalia.bytes.ByteArrayList buf = new com.valsalia.bytes.ByteArrayList(200);
               BinaryRowBuffer2 r2 = (BinaryRowBuffer2) r;
               bc.rewind();
               while( bc.next() ) {
                  if( readRecord(null, bc.readChunk(), r2, 1,
                     tableMask) && !isNullKey(r2.values2[0]) &&
                     ExprOperators.evaluateBoolean(index, offset, catalog_name_for_result_set) ) {
                     buf.add(bc.readChunk());
                  }
               }
               bc = new ChunkedBlob(cache_key, buf, bc.mode);
            }
         } else {
            // an empty cursor is returned.
            bc = RecordNumberCursor.createEmpty(cache_key);
         }
         completed = true;
         return bc;
      } finally {
         // Only a cursor that was built without an exception gets cached; on an exception the
         // key's placeholder is removed.
         if( !index.optional ) {
            putEntry(cache_key, completed ? bc : null);
         }
      }
   }

   /**
    * Read a field from specified record buffer on a given column.
    *
    * @param buf                         the buffer the record.
    * @param column                      the column which contains the data.
    * @param catalog_name_for_result_set the catalog name for result set
    * @return java.lang.Object
    * @throws SQLException if there are any problems with the reading.
    */
   protected abstract Object readField(byte[] buf, ColumnBase column, int offset, String catalog_name_for_result_set) throws SQLException;

   /**
    * Direct row or index retrival.
    *
    * @param r                      the row buffer
    * @param src                    Direct row source.
    * @param index                  the filter expression
    * @param offset                 the offset
    * @param tableMask              the table mask
    * @param forward                the catalog name for result set
    * @return the list of matching row ids
    * @throws java.sql.SQLException if read error occurred
    */
   public Object filterRecords(GridBuffer r, ChunkedSource src, BinaryExpr index,
                               int offset, int tableMask, String forward) throws SQLException {
      // create solid container
      com.valsalia.bytes.ByteArrayList buf = new com.valsalia.bytes.ByteArrayList(200);

      // Rewound first so a partly read source is scanned from its start.
      src.rewind();
      BinaryRowBuffer2 r2 = (BinaryRowBuffer2) r;
      // Unlike fetchEntry, this does no null-key check. Each chunk is kept whenever the record
      // reads and the expression holds.
      while( src.next() ) {
         if( readRecord(null, src.readChunk(), r2, 1,
            tableMask) && ExprOperators.evaluateBoolean(index, offset, forward) ) {
            buf.add(src.readChunk()); // put the record data here
         }
      }
      return buf;
   }

   /**
    * @return the primary key
    *
    * @throws java.sql.SQLException
    */
   protected abstract byte [] buildKey(TableCursor cur, int [] colMap, Object [] params, int offset, String refTable, Object [] params_with_index) throws SQLException;


   public abstract boolean deleteRecord(BinaryRowCursor cx) throws SQLException;

   public abstract void updateRecord(BinaryRowCursor cx) throws SQLException;

   public abstract void insertRecord(BinaryRowCursor cx_for_update,
                                     boolean suppress_error) throws SQLException;


   //==========================================================================
   // begin: Surported for filtered related operations
   //==========================================================================

   /**
    * Flush pending statements by a given statement.
    *
    * @param caller the calling statement
    *
    * @throws java.sql.SQLException if a SQL error occurred
    */
   protected void flushPending(BaseStatement caller) throws SQLException {
      super.flushPending(caller);
      // Continue only if some listener other than caller is registered. Two listeners always
      // qualify; a single one qualifies only if it is not caller.
      if( recordListeners.size() != 0 &&
         (recordListeners.size() > 1 ||
         (recordListeners.size() == 1 && recordListeners.get(0) != caller)) ) {
         FilteredTable receiver;
         RecordPrefetcher http_rec_pre = new RecordPrefetcher(this);
         if( recordListeners.size() > 0 ) {
            // The prefetcher is registered before listeners are attached to it, so fireChange and
            // notifyHandlers already reach it.
            registerHandler(http_rec_pre);
            synchronized( recordListeners ) {
               // The loop walks backwards because removeAt shifts later elements. The caller is
               // re-added at the end, above i, so it is not visited again.
               for( int i = recordListeners.size() - 1; i >= 0; i-- ) {
                  receiver = (FilteredTable) recordListeners.removeAt(i);
                  if( receiver == caller ) {
                     recordListeners.add(receiver); // the caller stays registered.
                  } else {
                     // Every other listener leaves recordListeners and is handed to the prefetcher
                     // instead.
                     receiver.setFilter(http_rec_pre);
                     http_rec_pre.addPending(receiver);
                  }
               }
            }
         }
      }
   }

   protected void addListener(FilteredTable r) {
      synchronized( recordListeners ) {
         recordListeners.add(r);
      }
   }

   protected void removeListener(FilteredTable table) {
      synchronized( recordListeners ) {
         recordListeners.removeElement(table);
      }
   }

   private void registerHandler(RecordPrefetcher eventHandler) {
      synchronized( eventHandlers ) {
         eventHandlers.add(eventHandler);
      }
   }

   protected void unregisterHandler(RecordPrefetcher eventHandler) {
      synchronized( eventHandlers ) {
         eventHandlers.removeElement(eventHandler);
      }
   }

   protected void fireChange(byte[] orig_key, byte [] key) {
      // The size is read without the monitor as a cheap skip. All handlers receive the same
      // RecordKey object.
      if( eventHandlers.size() > 0 ) {
         RecordKey evt;
         evt = new RecordKey(orig_key, key, null);
         synchronized( eventHandlers ) {
            for( int i = 0; i < eventHandlers.size(); i++ ) {
               ((RecordPrefetcher) eventHandlers.get(i)).addEntry(evt);
            }
         }
      }
   }

   protected void notifyHandlers(byte[] key) {
      if( eventHandlers.size() > 0 ) {
         synchronized( eventHandlers ) {
            for( int i = 0; i < eventHandlers.size(); i++ ) {
               ((RecordPrefetcher) eventHandlers.get(i)).addSeenKey(key);
            }
         }
      }
   }

   //==========================================================================
   // end: Surported for filtered related operations
   //==========================================================================

   protected abstract int getHeaderSize();
   
   public BinaryRowBuffer2 obtainBuffer(BaseStatement expr,
                             int allocated_rows) {
      // A non-positive row count falls back to getHeaderSize().
      if( allocated_rows <= 0 ) {
         allocated_rows = getHeaderSize();
      }
      StringBuffer k = new StringBuffer(3);
      k.append((char)allocated_rows);
      k.append((char)getColumnCount());
      k.append((char)getExtraLength());
      String context_key = k.toString();
      BinaryRowBuffer2 r = null;
      synchronized( contextCache ) { 
         // Removed rather than read, so a pooled buffer goes to one caller at a time. A reused
         // buffer only has its row count and modified flag reset.
         r = (BinaryRowBuffer2)contextCache.remove(context_key);
         if( r == null ) {
            r = new BinaryRowBuffer2(allocated_rows, getColumnCount(), getExtraLength());
         }
         else {
            r.length = 0;
            r.modified = false;
         }
      }
      return r;
   }
   protected void cacheContext(GridBuffer r) {
      if( r != null ) {
         StringBuffer k = new StringBuffer(3);
         // A buffer is found again only if rows, cols and elemSize equal the three values
         // obtainBuffer used for its key.
         k.append((char)r.rows);
         k.append((char)r.cols);
         k.append((char)r.elemSize);
         String context_key = k.toString();
         synchronized( contextCache ) { 
            // Past 50 entries the whole pool is dropped. A put under an existing key replaces it,
            // so at most one buffer is kept per shape.
            if( contextCache.size() > 50 ) {
               contextCache.clear();
            }
            contextCache.put(context_key, r);
         }
      }
   }
}
