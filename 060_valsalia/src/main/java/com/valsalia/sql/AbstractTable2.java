package com.valsalia.sql;

import com.valsalia.concurrent.FileConfig;
import com.valsalia.concurrent.LockHandle;
import com.valsalia.encoder.BinaryOperation;
import com.valsalia.encoder.ExpressionOperators;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.GlobalConstants;
import com.valsalia.global.IntSet;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ObjectMap;
import com.valsalia.global.RecordList;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;
import com.valsalia.rows.HxttResult;
import com.valsalia.rows.RowNumberSet;
import com.valsalia.sql.common.ArrayResultSet;
import com.valsalia.sql.common.Column;
import com.valsalia.sql.common.FieldDescriptor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

/**
 * AbstractTable2 is a subclass of AbstractTable, which partially implements table's behavior:
 * record locks, lock listeners, expression index queries and pooled row buffers.<p>
 */
public abstract class AbstractTable2 extends AbstractTable {
    /** locks held on records or on the table header, keyed by row id bytes */
    private ObjectMap lockTable = new ObjectMap(100);

    /** cursors listening to this table */
    private ObjectList listeners = new ObjectList();

    /** change trackers notified about row changes */
    private RecordList trackers = new RecordList();

    /** reusable row buffers */
    private ObjectMap bufferPool = new ObjectMap();

    /** whether conditions on this table may be answered through its indexes */
    protected boolean indexable = true;

    /** pseudo columns (such as the record number and the row id) by name, and their codes */
    protected com.valsalia.global.TypeMapper specialColumns;

    /** values computed for the pseudo columns */
    protected com.valsalia.global.TableCache valueCache;

    protected AbstractTable2(String name, String path, int type, int openMode, int cacheSize, int lockTimeout,
            int options) throws SQLException {
        super(path, name, type, openMode, cacheSize, lockTimeout, options);
    }

    protected abstract byte[] transformBlock(byte[] rowId, int mode) throws SQLException;

    /** Checks the table is open before a cursor writes to it. */
    protected void prepareWrite() throws SQLException {
        checkNotClosed();
    }

    /** Checks the cursor may write: the table is open and the cursor's settings aren't read-only. */
    protected void prepareWrite(CursorResultSet cursor) throws SQLException {
        prepareWrite();
        if (cursor.statementState != null && cursor.statementState.readOnly) {
            throw SQLState.SQLException("Table " + getTableName() + " is opened read-only.", 147456);
        }
    }

    /**
     * Reads the record with the given row id into the row buffer.
     *
     * @return true if at least one row was read
     */
    protected boolean fetchRow(ConnectionState state, byte[] rowId, RowBuffer2 buffer, int count, int mode)
            throws SQLException {
        // Position and count are cleared before reading, so a read that throws or finds nothing
        // leaves the buffer reporting zero rows.
        try {
            buffer.position = 0;
            buffer.rowCount = 0;
            buffer.reset(0, count);
            buffer.rowCount = readRecord(state, rowId, count, buffer.rowIds, buffer, mode);
            return buffer.rowCount > 0;
        } catch (NullPointerException e) {
            // A NullPointerException raised while reading is reported as access to a closed table,
            // with code 393216.
            throw SQLState.SQLException("Maybe you are trying to access a closed table.", 393216);
        }
    }

    protected abstract int readRecord(ConnectionState state, byte[] rowId, int count, byte[][] rowIds,
            RowBuffer2 buffer, int mode) throws SQLException;

    protected abstract byte[] encodeRecord(CursorResultSet context, byte[] rowId, RowBuffer2 buffer, int[] columns,
            Object[] values, Object[] oldValues, int[] changed, boolean force, FileConfig config, String identifier)
            throws SQLException;

    protected abstract boolean writeRecord(CursorResultSet context, byte[] rowId, boolean force, FileConfig config,
            String identifier) throws SQLException;

    protected boolean isNullRow(Object[] row) {
        return row == null;
    }

    //{ Protected methods about expression index
    /**
     * Query index, implemented by subclass.
     *
     * @return CacheEntry object
     */
    protected abstract CacheEntry queryIndex(
        int filter, IndexCondition index, IndexHandle tempCursor, String tempId, String identifier) throws SQLException;

    /**
     * Create index handle.
     *
     * @return new IndexHandle object
     */
    protected abstract IndexHandle createIndexHandle(int filter, IndexCondition index, String identifier) throws SQLException;

    /**
     * Close and release index handle.
     *
     * @param cursor the IndexHandle object
     * @return true==success, false==fail
     */
    protected abstract boolean closeIndexHandle(int filter, IndexHandle cursor, String identifier) throws SQLException;

    //} Protected methods about expression index

    //{ For Expression Executing
    /**
     * Builds a CacheEntry with the record numbers selected by an index expression on the record number.
     * Results are cached by expression unless the index disables caching.
     *
     * @return CacheEntry's subclass object
     */
    protected CacheEntry openRecord(
        RowKeyInfo comparison, IndexCondition index, int limit, int mode, String identifier, boolean needParam) throws SQLException {
        checkNotClosed();

        // The cache key combines the index description with the evaluated operand, so the same
        // expression with different parameter values gets separate entries.
        Object data = BinaryOperation.evaluate(index.operator, index.right, 0, identifier);
        String tempId = IndexCondition.keyFor(index, data).toString();
        CacheEntry sort = null;
        // With skipCache set, every call rebuilds the entry and the finally block stores nothing.
        if (!index.skipCache) {
            sort = getCache(tempId, index.skipCache);
            if (sort != null) { // found in cache
                return sort;
            }
        }
        boolean isMappable = false;
        try {
            // Only index status -2 or -1 is accepted; any other status fails the query before a
            // row set is built.
            switch (dataFile.get(index.left)) {
            case -2:
            case -1:
                isMappable = true;
                break;
            default:
                throw SQLState.SQLException("Inner error on query with index expression", 393216);
            }

            // a single record number, return directly
            if (index.operator == 25 && data instanceof Number) {
                // Operator 25 with a single number selects one record; numbers outside 1 to
                // seekRecord(false, mode) give an empty entry, e.g. 0, or 11 when the bound is 10.
                int row = ((Number) data).intValue();
                if (row < 1 || row>seekRecord(false, mode))
                    sort = ExpressionIndex.empty(tempId); // return an empty CacheEntry
                else {
                    IntSet routeBits = new IntSet(1);
                    routeBits.add(row);
                    sort = new ExpressionIndex(tempId, routeBits, index.left);
                }
                return sort;
            }

            RowNumberSet rowSet = null;
            // A plain number becomes a row set between 1 and the bound, shaped by the operator.
            if (data instanceof Number) {
                rowSet = ResultFactory.createRowSet(
                    1, seekRecord(false, mode), index.operator, ( (Number) data).intValue());
            }
            else if (data instanceof Object[]) {
                // Array elements that are not numbers are dropped silently.
                Object param[] = (Object[]) data;
                IntSet recBuf = new IntSet(param.length);
                for (int iii = 0; iii < param.length; iii++) {
                    if (param[iii] instanceof Number) {
                        int i = ( (Number) param[iii]).intValue();
                        // For operator 35 only numbers inside 1 to the bound are kept; other
                        // operators keep every number and leave range handling to the row set.
                        if (index.operator == 35) {
                            if (i > 0 && i <= seekRecord(false, mode)) {
                                recBuf.add(i);
                            }
                        }
                        else {
                            recBuf.add(i);
                        }
                    }
                }
                // Operator 35 needs at least one surviving number; operator 36 needs exactly two
                // in ascending order, such as {3, 7}; anything else leaves rowSet null and yields
                // an empty entry.
                if ( (index.operator == 35 && recBuf.size() > 0) || (index.operator == 36 && recBuf.size() == 2 &&
                    recBuf.get(0) <= recBuf.get(1))) {
                    if (index.operator == 35) {
                        rowSet = ResultFactory.createRowSet(1,
                                               seekRecord(false, mode),
                                               index.operator, recBuf.toArray());
                    }
                    else {
                        rowSet = ResultFactory.createRowSet(1,
                                               seekRecord(false, mode),
                                               index.operator,
                                               recBuf.get(0), recBuf.get(1));
                    }
                }
            }
            else if (index.operator == 83 || index.operator == 91) {
                // Operators 83 and 91 without a number or array operand select every record from 1
                // to the bound.
                rowSet = new RowNumberSet(5);
                rowSet.addRange(1, seekRecord(false, mode));
            }
            if (rowSet == null) {
                sort = ExpressionIndex.empty(tempId);
            }
            else {
                sort = ResultFactory.createCacheEntry(tempId, rowSet);
            }
            return sort;

        }
        finally {
            // Runs on every exit, so a returned entry carries the mappable flag and, unless
            // skipCache is set, is stored under tempId even when empty.
            if (sort != null) {
                sort.mappable = isMappable;
            }
            if (!index.skipCache) {
                putCache(tempId, sort);
            }
        }

    }

   /**
    * Evaluates the value of a field from a row, implemented by subclass.
    */
    protected abstract Object evalExpression(Object iQueryParam[], FieldDescriptor fd, int idmode,
                                        String identifier) throws SQLException;

    /**
     * Collects the row ids of the entries in sort whose record is readable and matches the comparison.
     */
    protected Object evaluateCondition(RowKeyInfo keyInfo,
                            CacheEntry sort,
                            BinaryOperation oComparison,
                            int idmode,
                            int limit,
                            String identifier) throws SQLException {
        HxttResult result = new HxttResult(200);
        // Rewinding lets the same entry be scanned again from its first row id.
        sort.rewind();
        // keyInfo must be a RowBuffer2; each row id is read into it before the comparison is
        // evaluated, and limit is passed as fetchRow's mode.
        RowBuffer2 bufForEvalIterator=(RowBuffer2) keyInfo;

        while (sort.next()) {
            if( fetchRow(null, sort.getRowId(), bufForEvalIterator, 1, limit)
                && ExpressionOperators.toBooleanValue(oComparison, idmode, identifier)){
                // Only rows that were read and for which the comparison is true are collected.
                result.add(sort.getRowId());
            }
        }
        return result;
    }

    protected abstract byte[] buildRecordBytes(CursorResultSet context, int[] columns, Object[] values, Object[] oldValues,
            FileConfig config, String identifier) throws SQLException;

    public abstract boolean insertRecord(PendingRowChange transaction) throws SQLException;

    public abstract void deleteRecord(PendingRowChange transaction) throws SQLException;

    public abstract void updateRecord(PendingRowChange transaction, boolean flag) throws SQLException;
   //} For Expression Executing ////////////////////////////////////


   //{ Protected methods about lock
    /**
     * Create the lock object for a record or the table header, implemented by subclass.
     */
    protected abstract LockHandle createLock(Object by, byte[] recordNumber, boolean noWait, int m) throws SQLException;

    /**
     * Lock the table or record, sub-class will implement createLock() method to alloc a LockHandle object.<p>
     *
     * @param by  owner of the lock
     * @param recordNumber record number to lock<p>
     * @param noWait <code> true </code> ==no waiting
     * @param m milliseconds to wait for a table lock
     * @return LockHandle, or null if the owner already holds the lock
     */
    protected LockHandle acquireLock(Object by, byte[] recordNumber, boolean noWait, int m) throws SQLException {
        LockHandle lock;
        try {
        //check if table is locked
        lock = (LockHandle)lockTable.get(recordNumber);
        // A lock the caller already holds, directly or through a BaseConnection whose
        // connectionState is the caller, makes the call return null.
        if (lock == null) {
           int timeWaited = 0;
           // While another owner holds the table lock, poll every 5 ms; with m = 20 the wait gives
           // up after five sleeps, about 25 ms, because the check is timeWaited > m.
           while ( (lock = (LockHandle)lockTable.get(GlobalConstants.TABLE_LOCK_KEY)) != null ) {
           if (lock.getOwner() == by ||
           (lock.getOwner() instanceof BaseConnection &&
             ( (BaseConnection) lock.getOwner()).connectionState == by)) { // we find self lock in table
               return null;
           }
           else if (timeWaited > m) { // table locked by other proc
               throw SQLState.SQLException("Table " + getTableName() +
                                      " has been locked by another process", 721152);
           }
           timeWaited += 5;
           try {
               // Interrupts are swallowed and the wait goes on.
               Thread.sleep(5);
           }
           catch (InterruptedException ex) {}
         }
        }
        else {
           if (lock.getOwner() == by ||
             (lock.getOwner() instanceof BaseConnection &&
              ( (BaseConnection) lock.getOwner()).connectionState == by)) { // we find self lock
           return null;
           }
        }

        // A record lock held by another owner is not waited on here; createLock receives noWait
        // and m.
        lock = createLock(by, recordNumber, noWait, m);
        // The key is copied so later changes to the caller's array cannot alter the stored key.
        lockTable.put(ArrayUtil.copy(recordNumber), lock);
       }
       catch (SQLException sqle) {
           // Every SQLException, including the timeout above, is reported as a lock conflict with
           // code 721152; only the exact TABLE_LOCK_KEY instance is named as the table header.
           throw SQLState.SQLException( (recordNumber == GlobalConstants.TABLE_LOCK_KEY ? "Table header " :
                                 "Rowid " +  ValueConverter.toRowIdString(recordNumber, null)) +
                                 " in " + getTableName() +
                                 " has been locked by another process", 721152);
       }
        return lock;
    }

    /**
     * check if record or the table header is locked
     *
     * @param record must be byte[] object
     */
    protected boolean isLocked(byte[] record) throws SQLException {
       // True for any existing record or table lock, whoever owns it.
       return (this.lockTable.get(record) != null ||
           this.lockTable.get(GlobalConstants.TABLE_LOCK_KEY) != null );
    }

    /**
     * Wait while the table or the record to be written is locked by another owner.<p>
     *
     * @return <code> true </code> if still locked after waiting
     */
    protected boolean waitForLock(ConnectionState statement, byte[] record, int m) throws SQLException {
        // The caller's own record lock, or its own table lock when the record has no lock, means
        // no waiting.
        LockHandle lock = (LockHandle) lockTable.get(record);
        if (lock != null) {
            if (lock.getOwner() == statement ||
                (lock.getOwner() instanceof BaseConnection &&
                 ( (BaseConnection) lock.getOwner()).connectionState == statement)) {
                return false;
            }
        }
        else if ( (lock = (LockHandle) lockTable.get(GlobalConstants.TABLE_LOCK_KEY)) != null) {
            if (lock.getOwner() == statement ||
                (lock.getOwner() instanceof BaseConnection &&
                 ( (BaseConnection) lock.getOwner()).connectionState == statement)) {
                return false;
            }
        }

        // Polls every 5 ms, subtracting 5 from m; with m = 12 the checks run at 12, 7, 2 and -3,
        // so true comes back after three sleeps. Ownership is not rechecked here, so any remaining
        // lock keeps it waiting.
        while (isLocked(record)) {
            if (m <= 0) {
                return true;
            }
            m -= 5;
            try {
                Thread.sleep(5);
            }
            catch (InterruptedException ex) {}
        }
        return false;
    }

    /**
     * For performance, it will not check "recordNumber" wrong parameter value<p>
     *
     * @param recordNumber record number to unlock<p>
     * @param lock Lock to release<p>
     */
    protected void releaseLock(byte[] recordNumber, LockHandle lock) throws SQLException {
        // A null lock is ignored; otherwise the entry is removed without checking its owner.
        if (lock != null) {
           lockTable.remove(recordNumber);
           LockHandle.unlock(lock);
        }
    }

    /**
     * Release the lock on <code> record </code> if it is held by <code> key </code><p>
     *
     * @return false if releasing failed
     */
    protected boolean matchesBytes(Object key, byte[] record) {
        LockHandle lock = null;
        // Remove, owner check and reinsertion all run under the lockTable monitor.
        synchronized (lockTable) {
          lock = (LockHandle) lockTable.remove(record);
          if (lock != null) {
            if (lock.getOwner() != key &&
                !(lock.getOwner() instanceof BaseConnection &&
                 ( (BaseConnection) lock.getOwner()).connectionState == key)) {
                // A lock owned by someone else is put back under a copy of the key.
                lockTable.put(ArrayUtil.copy(
                    record), lock);
              lock = null;
            }
          }
        }
        // Release runs outside the monitor; the method returns true also when nothing was locked
        // or the lock belonged to another owner, and false only when the release fails.
        if (lock != null) {
          try {
            LockHandle.unlock(lock);
          }
          catch (SQLException ex) {
            return false;
          }
        }

      return true;
    }

    protected void notifyTransaction(
         ClosableObject object) {
        // Releases every lock of the object's owner before unregistering a cursor.
        release(object.owner);
        if (object instanceof LockableCursor) {
            removeListener( (LockableCursor) object);
        }
    }

    /**
     * release by self lock<p>
     */
    protected void release(Object by) {
       if (lockTable.size() > 0) {
           // Iterates over a snapshot of the keys so releasing can remove entries; only locks
           // whose owner is exactly by are released, not those held through a BaseConnection, and
           // release errors are ignored.
           Object records[] = lockTable.keys();
           for (int iii = 0; iii < records.length; iii++) {
               LockHandle lock = (LockHandle)lockTable.get(records[iii]);
               if (lock != null && lock.getOwner() == by) { // release self lock
                  try {
                      releaseLock( (byte[])records[iii], lock);
                  }
                  catch (SQLException ex0) {}
               }
           }
       }
    }

    /**
     * check can close or not, record lock
     */
    public boolean canClose() {
        // A table with any lock still held cannot close.
        return super.isReleasable() && (lockTable.size() == 0);
    }

    /**
     * close table cache and release all locks
     */
    public void closeCache() throws SQLException {
        super.closeCache();
         int cnt = lockTable.size();
         if (cnt > 0) {
        Object lock[];
        // Values are taken and the map cleared under the monitor; releasing runs afterwards, and
        // failures are ignored so every lock gets a release attempt.
        synchronized (lockTable) {
          lock = lockTable.values();
          lockTable.clear();
        }
        for (int iii = 0; iii < lock.length; iii++) {
           try {
           LockHandle.unlock( (LockHandle) lock[iii]);
        }
         catch (SQLException ex) {}
        }
           }
    }

    //} Protected methods about locks

    //{ Protected methods about table status, should be overwrited by subclass
   /**
    * Check if table record is deleted.<p>
    */
    protected abstract boolean isDeleted(byte[] record);

   /**
    * Check this is a modified record.<p>
    */
    protected abstract boolean isModified(byte[] record);

    /**
     * Create dummy record.
     */
    protected abstract byte[] createRowPlaceholder();
    //} Protected methods about table status

   //{ Protected methods about insert, update, delete record
    /**
     * Create a new record.<p>
     *
     * @return byte[] Row ID array
     */
    protected abstract byte[] createNewRecord();

   //} Protected methods about insert, update, delete record

   //{ BufferCursor
    /**
     * Get the integer that serves as a row version indicator.<p>
     */
    protected abstract int getRecordVersion(byte[] record) throws SQLException;

    /**
     * Row length except Row ID.<p>
     */
    protected abstract int getLength(byte[] record);

    /**
     * Create row id bytes for a record number.
     */
    protected abstract byte[] createRowIdBytes(int recno);
    //} BufferCursor

    //{ LockableCursor
    /**
     * Adds a RowRef for every held lock.
     */
    public void fillRows(Vector res) throws SQLException {
	if (!isClosed()) {
      int cnt = lockTable.size();
      if (cnt > 0) {
        Object records[];
        Object locks[];
        // Keys and values are read in one synchronized block so both arrays reflect the same map
        // state and are paired by index.
        synchronized (lockTable) {
          records = lockTable.keys();
          locks = lockTable.values();
        }
            for (int iii = 0; iii < records.length; iii++) {
              byte[] record = (byte[]) records[iii];
              res.addElement(new RowRef( ( (LockHandle) locks[iii]).getOwner(),
                           this, record, getRecordVersion(record),
                           getLockDescription()));
            }
        }
        }
    }
    //} LockableCursor

    //{ Connection.buildResultsetTable
    /**
     * Create Resultset from locked rows: record number, the row's values and status.
     *
     * @param res RowRef list to report
     */
     protected ResultSet buildResultSet(Vector res, String identifier) throws SQLException {

      // For n = getRecordCount(): column 0 is the record number, 1 to n the field values, n+1
      // status text, n+2 the RowRef itself; with 3 fields that is 6 columns.
      int fields = getRecordCount();
      Column columns[] = new Column[fields + 3];
      columns[0] = new Column(null, 0, "RECORD NUMBER", Types.INTEGER, 1,
                              8,
                              0, 0, identifier);
      for (int iii = 0; iii < fields; iii++) {
        columns[1 + iii] = Column.toColumnInfo(getColumn(iii), identifier);
      }
      columns[fields + 1] = new Column(null, 0, "STATUS", Types.VARCHAR, 1,
                                       40, 0, 0, identifier);
      columns[fields + 2] = new Column(null, 0, "STATUS", Types.JAVA_OBJECT, 1,
                                       40, 0, 0, identifier);
      RecordList list = new RecordList(res.size());
      if (res.size() > 0) {
        int position;
        RowBuffer2 keyInfo = new RowBuffer2(1, getRecordCount());
        for (int iii = 0; iii < res.size(); iii++) {
              RowRef row = (RowRef) res.elementAt(iii);
              Object jobinfo[] = new Object[columns.length];
              jobinfo[0] = ValueConverter.toRecordNumber(row.recordNumber);
              position = 1;
              // If no row is read, the field columns stay null while record number and status are
              // still filled.
              if (readRecord(null, row.rowId, position, (byte[][]) null, keyInfo, 0) > 0) {
                for (int jjj = 0; jjj < fields; jjj++) {
                  jobinfo[1 + jjj] = evalExpression(keyInfo.rows[keyInfo.position], columns[1 + jjj], 0, identifier);
                }
              }
              jobinfo[fields + 1] = row.getStatus();
              jobinfo[fields + 2] = row;
              list.add( (Object) jobinfo);

        }
      }
      return new ArrayResultSet(columns, list, identifier);
    }

    //} Connection.buildResultsetTable

    //{ Listeners and change trackers
    /**
     * Hands the other listening cursors over to a new change tracker.
     */
    protected void detachCursor(ClosableObject object) throws SQLException {
        super.detachCursor(object);
        // Acts only when some listener other than object exists; a lone listener that is object
        // itself needs no tracker.
        if (listeners.size() != 0 && (listeners.size() > 1 || listeners.size() == 1 && listeners.get(0) != object)) {
            ChangeTracker tracker = new ChangeTracker(this);
            if (listeners.size() > 0) {
                addTracker(tracker);
                synchronized (listeners) {
                    // All other listeners move to the new tracker while object stays registered;
                    // walking from the end means the re-added object lands past the current index
                    // and is not visited twice.
                    for (int iii = listeners.size() - 1; iii >= 0; iii--) {
                        LockableCursor cursor = (LockableCursor) listeners.remove(iii);
                        if (cursor == object) {
                            listeners.add(cursor);
                        } else {
                            cursor.setChangeTracker(tracker);
                            tracker.addCursor(cursor);
                        }
                    }
                }
            }
        }
    }

    protected void addListener(LockableCursor cursor) {
        synchronized (listeners) {
            listeners.add(cursor);
        }
    }

    protected void removeListener(LockableCursor cursor) {
        synchronized (listeners) {
            listeners.removeElement(cursor);
        }
    }

    private void addTracker(ChangeTracker tracker) {
        synchronized (trackers) {
            trackers.add(tracker);
        }
    }

    protected void removeTracker(ChangeTracker tracker) {
        synchronized (trackers) {
            trackers.removeElement(tracker);
        }
    }

    protected void notifyRowValues(byte[] rowId, Object[] values) {
        // The size check outside the monitor skips allocation when no tracker exists; one
        // RowChange instance is shared by all trackers.
        if (trackers.size() > 0) {
            RowChange change = new RowChange(rowId, values, null);
            synchronized (trackers) {
                for (int iii = 0; iii < trackers.size(); iii++) {
                    ((ChangeTracker) trackers.get(iii)).addChange(change);
                }
            }
        }
    }

    protected void notifyRowId(byte[] rowId) {
        if (trackers.size() > 0) {
            synchronized (trackers) {
                for (int iii = 0; iii < trackers.size(); iii++) {
                    ((ChangeTracker) trackers.get(iii)).addRowId(rowId);
                }
            }
        }
    }
    //} Listeners and change trackers

    //{ Row buffer pool
    protected int getDefaultBufferSize() {
        return 20;
    }

    public RowBuffer2 obtainRowBuffer(ClosableObject object, int rows) {
        // Non-positive sizes fall back to getDefaultBufferSize(), 20 here.
        if (rows <= 0) {
            rows = getDefaultBufferSize();
        }
        // The pool key packs row capacity and getRecordCount() into one char each, e.g. 20 rows
        // and 5 columns give a two-char key; values above 65535 wrap.
        StringBuffer buffer = new StringBuffer(3);
        buffer.append((char) rows);
        buffer.append((char) getRecordCount());
        String key = buffer.toString();
        RowBuffer2 rowBuffer;
        synchronized (bufferPool) {
            // Removing the buffer from the pool hands it to one caller only; a reused buffer gets
            // rowCount and eof reset but keeps its old rows.
            rowBuffer = (RowBuffer2) bufferPool.remove(key);
            if (rowBuffer == null) {
                rowBuffer = new RowBuffer2(rows, getRecordCount());
            } else {
                rowBuffer.rowCount = 0;
                rowBuffer.eof = false;
            }
        }
        return rowBuffer;
    }

    protected void recycleRowBuffer(RowKeyInfo info) {
        if (info != null) {
            // This key also appends bufferType, so it is three chars long.
            StringBuffer buffer = new StringBuffer(3);
            buffer.append((char) info.capacity);
            buffer.append((char) info.columnCount);
            buffer.append((char) info.bufferType);
            String key = buffer.toString();
            synchronized (bufferPool) {
                // keep the pool small
                if (bufferPool.size() > 50) {
                    // Once more than 50 entries exist the whole pool is dropped before adding; a
                    // second buffer with the same key replaces the first.
                    bufferPool.clear();
                }
                bufferPool.put(key, info);
            }
        }
    }
    //} Row buffer pool

}
