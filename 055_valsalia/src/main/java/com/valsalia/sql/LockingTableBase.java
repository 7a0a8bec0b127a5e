package com.valsalia.sql;

import com.valsalia.bytes.ByteArrayList;
import com.valsalia.bytes.IntRowList;
import com.valsalia.concurrent.LockHandle;
import com.valsalia.cache.BinaryExpr;
import com.valsalia.cache.ExprOperators;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.BucketTable;
import com.valsalia.global.RemoteConstants;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.RecordList;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.common.ColumnBase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

/**
 * Table that keeps row locks, filtered table listeners and row change observers.
 */
public abstract class LockingTableBase extends AbstractTable {
    /**
     * locks currently held, keyed by rowid
     */
    private BucketTable lockTable = new BucketTable(100);
    /**
     * registered filtered table listeners
     */
    private RecordList listeners = new RecordList();
    /**
     * observers of row changes
     */
    private ObjectArrayList observers = new ObjectArrayList();
    /**
     * cache of reusable row buffers
     */
    private BucketTable statementCache = new BucketTable();

    protected abstract byte[] readBlock(byte[] key, int length) throws SQLException;

    /**
     * Reads rows starting at the given key into the buffer.
     *
     * @return true if at least one row was read
     * @throws java.sql.SQLException if error occurs
     */
    protected boolean fetchNext(TransactionContext txn, byte[] key, RowBuffer buf, int rows, int forUpdate) throws SQLException {
        try {
            // Counters are reset before the read, so a failed or empty read leaves an empty buffer
            // and a false result.
            buf.count = 0;
            buf.length = 0;
            buf.clearRange(0, rows);
            buf.length = readRecords(txn, key, rows, buf.rowKeys, buf, forUpdate);
            return buf.length > 0;
        } catch (NullPointerException e) {
            // A NullPointerException from the read is reported as an SQLException suggesting the
            // table is already closed.
            throw SQLState.SQLException("Maybe you are trying to access a closed table.", 393216);
        }
    }

    protected abstract int readRecords(TransactionContext txn, byte[] key, int firstNoStatistic, byte[][] rowKeys, RowBuffer buf, int forUpdate) throws SQLException;

    protected abstract byte[] readRowData(TableAccess context, byte[] key, RowBuffer buf, int[] cols, Object[] objKey, Object[] cvals, int[] cTypes, boolean readabled, int lockLevel, int end, String logName) throws SQLException;

    protected abstract boolean updateRow(TableAccess head, byte[] key, boolean first, int folderIndex, String fileName) throws SQLException;

    protected boolean isNullArray(Object[] values) {
        return values == null;
    }

    protected LockingTableBase(String scope, String fileName, int classType, int createOffset, int roffset, int moffset) throws SQLException {
        super(scope, fileName, classType, createOffset, roffset, moffset);
    }

    /**
     * Construct new lock object.
     *
     * @param context owner of the lock
     * @param key rowid of this row
     * @param exclusive true for exclusive lock
     * @param timeout timeout in MSEC
     * @throws java.sql.SQLException if failure
     */
    protected abstract LockHandle createLock(Object context, byte[] key, boolean exclusive, int timeout) throws SQLException;

    /**
     * Check if this row or the table header is locked.
     *
     * @param key rowid
     * @return true if this row or the table header is locked
     * @throws java.sql.SQLException if failure
     */
    protected boolean isLocked(byte[] key) throws SQLException {
        // The entry under RemoteConstants.EMPTY_BYTES is the table header lock, and holding it
        // blocks every row.
        return lockTable.get(key) != null || lockTable.get(RemoteConstants.EMPTY_BYTES) != null;
    }

    /**
     * Acquire lock on a row.
     *
     * @param context owner of the lock
     * @param key rowid
     * @param exclusive true for exclusive lock
     * @param timeout timeout in MSEC
     * @return new lock. null if the context already holds the row or table header lock
     * @throws java.sql.SQLException if failure
     */
    protected LockHandle acquireLock(Object context, byte[] key, boolean exclusive, int timeout) throws SQLException {
        // The row lock is checked first. The table header lock is waited on only when the row has
        // no lock entry.
        try {
            LockHandle lockHandle = (LockHandle) lockTable.get(key);
            if (lockHandle == null) {
                lockHandle = (LockHandle) lockTable.get(RemoteConstants.EMPTY_BYTES);
                if (lockHandle != null) {
                    // wait while the table header is locked by another owner
                    int timeWait = 0;
                    do {
                        // The context counts as owner when it owns the lock directly, or when it
                        // is the lockOwner of the connection that does. In that case no new lock
                        // is made.
                        if (lockHandle.getOwner() == context || lockHandle.getOwner() instanceof AbstractConnection && ((AbstractConnection) lockHandle.getOwner()).session == context) {
                            return null;
                        }
                        // This polls every 5 ms. With timeout 100 it throws once timeWait reaches
                        // 105, after about 21 sleeps.
                        if (timeWait > timeout)
                            throw SQLState.SQLException("Table " + getName() + " has been locked by another process", 721152);
                        timeWait += 5;
                        // An interrupt does not end the wait, and polling continues.
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                        }
                        lockHandle = (LockHandle) lockTable.get(RemoteConstants.EMPTY_BYTES);
                    } while (lockHandle != null);
                }
            } else if (lockHandle.getOwner() == context || lockHandle.getOwner() instanceof AbstractConnection && ((AbstractConnection) lockHandle.getOwner()).session == context) {
                //current transaction has already got this lock before
                return null;
            }
            // This is also reached when another owner holds this row's lock. Any SQLException from
            // createLock becomes the locked-by-another-process error below.
            lockHandle = createLock(context, key, exclusive, timeout);
            // The map key is the ArrayUtil.copyBytes result, not the caller's array.
            lockTable.put(ArrayUtil.copyOf(key), lockHandle);
            return lockHandle;
        } catch (SQLException e) {
            // Every SQLException here, the header timeout included, is rethrown with one message.
            // The header case is recognized by reference identity with
            // RemoteConstants.EMPTY_BYTES, not by content.
            throw SQLState.SQLException((key == RemoteConstants.EMPTY_BYTES ? "Table header " : ("Rowid " + ValueConverter.asString(key, null)))
                + " in " + getName() + " has been locked by another process", 721152);
        }
    }

    /**
     * Wait for the lock of this row to be gone.
     *
     * @param txn owner whose own locks are not waited for
     * @param key rowid
     * @param timeout timeout in MSEC
     * @return true if the row is still locked after the timeout
     * @throws java.sql.SQLException if failure
     */
    protected boolean waitForLock(TransactionContext txn, byte[] key, int timeout) throws SQLException {
        LockHandle handle;
        // Nothing is waited for if txn already holds the row lock, or if there is no row lock and
        // txn holds the header lock.
        if ((handle = (LockHandle) lockTable.get(key)) != null) {
            if (handle.getOwner() == txn || handle.getOwner() instanceof AbstractConnection && ((AbstractConnection) handle.getOwner()).session == txn) {
                return false;//current transaction has got this lock
            }
        } else {
            handle = (LockHandle) lockTable.get(RemoteConstants.EMPTY_BYTES);
            if (handle != null && (handle.getOwner() == txn || handle.getOwner() instanceof AbstractConnection && ((AbstractConnection) handle.getOwner()).session == txn)) {
                return false;//current transaction has got table lock
            }
        }
        // This polls every 5 ms, counting timeout down. A timeout of 0 or less returns true at
        // once while the row or header is locked. An interrupt does not stop the wait.
        while (isLocked(key)) {
            if (timeout <= 0) {
                return true;
            }
            timeout -= 5;
            try {
                Thread.sleep(5);
            } catch (InterruptedException ignore) {
            }
        }
        return false;
    }

    /**
     * Release the lock of this row.
     *
     * @param key rowid
     * @param oldLock previous lock
     * @throws java.sql.SQLException if failure
     */
    protected void releaseLock(byte[] key, LockHandle oldLock) throws SQLException {
        // A null oldLock leaves the table untouched. Otherwise the entry under key is removed
        // before the handle is released.
        if (oldLock != null) {
            lockTable.remove(key);
            LockHandle.release(oldLock);
        }
    }

    /**
     * Release the lock of this row if it is held by the given owner.
     *
     * @param txn owner of the lock
     * @param key rowid
     * @return false if releasing the lock failed
     */
    protected boolean validateEntry(Object txn, byte[] key) {
        LockHandle lockHandle;
        // Reading and removing happen under the lockTable monitor, so no other synchronized user
        // of the table runs between them.
        synchronized (lockTable) {
            lockHandle = (LockHandle) lockTable.get(key);
            if (lockHandle != null && lockHandle.getOwner() != txn && !(lockHandle.getOwner() instanceof AbstractConnection && ((AbstractConnection) lockHandle.getOwner()).session == txn)) {
                // This is not the given owner's lock, so it stays in the table and is not
                // released.
                lockHandle = null;
            } else if (lockHandle != null) {
                lockTable.remove(key);
            }
        }
        // The handle is released outside the monitor. True is also returned when no lock exists
        // for the key.
        if (lockHandle != null) {
            try {
                LockHandle.release(lockHandle);
            } catch (SQLException sqle) {
                return false;
            }
        }
        return true;
    }

    /**
     * Release the locks of the statement's connection and remove the statement as listener.
     *
     * @param chain owner
     */
    protected void flushCache(BaseStatement chain) {
        // Locks are matched by the statement's connection, since that is the owner evict compares
        // with.
        evict(chain.connection);
        if (chain instanceof SnapshotTableCursor)
            removeListener((SnapshotTableCursor) chain);
    }

    /**
     * Release all locks owned by the given object.
     *
     * @param chain owner
     */
    protected void evict(Object chain) {
        // This works on a snapshot of the keys. Each entry is read again because it may have been
        // removed in the meantime.
        if (lockTable.size() > 0) {
            Object[] rowKeys = lockTable.keys();
            for (int k = 0; k < rowKeys.length; k++) {
                LockHandle lock = (LockHandle) lockTable.get(rowKeys[k]);
                // Only an exact owner match is released, not locks owned by a connection with this
                // lockOwner. Release failures are ignored so the remaining locks are still freed.
                if (lock != null && lock.getOwner() == chain)
                    try {
                        releaseLock((byte[]) rowKeys[k], lock);
                    } catch (SQLException sqle) {
                    }
            }
        }
    }

    public boolean isValid() {
        // A table holding any row or header lock is not reported as valid.
        return super.isValid() && lockTable.size() == 0;
    }

    /**
     * Release all held locks.
     *
     * @throws SQLException If error occurs
     */
    public void release() throws SQLException {
        super.release();
        if (lockTable.size() > 0) {
            Object[] values;
            // The snapshot and clear happen under the monitor. The handles are released
            // afterwards, outside it, and each failure is ignored.
            synchronized (lockTable) {
                values = lockTable.values();
                lockTable.clear();
            }
            for (int i = 0; i < values.length; i++) {
                try {
                    LockHandle.release((LockHandle) values[i]);
                } catch (SQLException sqle) {
                }
            }
        }
    }

    protected abstract boolean isShared(byte[] rowKey);

    protected abstract boolean isExclusive(byte[] rowKey);

    protected abstract byte[] encodeHeader();

    protected abstract byte[] encodeFooter();

    protected abstract int getRowLength(byte[] rowKey) throws java.sql.SQLException;

    protected abstract int getRecordSize(byte[] rowKey);

    protected abstract byte[] readIndex(int rowIndex);

    /**
     * Add a reference for each locked row to the given list.
     *
     * @param rowRefList collector of rows
     * @throws java.sql.SQLException if error occurs
     */
    public void collectRows(Vector rowRefList) throws SQLException {
        // Nothing is collected while isLocked() reports true or when no lock is held.
        if (!isLocked() && lockTable.size() > 0) {
            Object[] rowids, rowLocks;
            // Keys and values are read in one synchronized block and paired by index in the loop
            // below.
            synchronized (lockTable) {
                rowids = lockTable.keys();
                rowLocks = lockTable.values();
            }
            for (int i = 0; i < rowids.length; i++) {
                byte[] rowKey = (byte[]) rowids[i];
                rowRefList.addElement(new RecordRef(((LockHandle) rowLocks[i]).getOwner(), this, rowKey, getRowLength(rowKey), getStatusText()));
            }
        }
    }

    /**
     * Build a cached row set containing the given locked rows of this table.
     *
     * @param rowList row refs
     * @return locked rows
     * @throws java.sql.SQLException if error occurs
     */
    protected ResultSet buildResultSet(Vector rowList, String logName) throws SQLException {
        // Column layout: 0 is the record number, 1..n are the table columns, n+1 is the path text
        // and n+2 is the RecordRef itself. With 4 table columns that is 7 columns.
        ColumnBase[] columns = new ColumnBase[getColumnCount() + 3];
        columns[0] = new Row(null, 0, "RECORD NUMBER", Types.INTEGER, 1, 8, 0, 0, logName);
        for (int i = 0; i < getColumnCount(); i++) {
            columns[i + 1] = getLock(i);
        }
        columns[getColumnCount() + 1] = new Row(null, 0, "STATUS", Types.VARCHAR, 1, 40, 0, 0, logName);
        columns[getColumnCount() + 2] = new Row(null, 0, "STATUS", Types.JAVA_OBJECT, 1, 40, 0, 0, logName);

        ObjectArrayList lockedRows = new ObjectArrayList(rowList.size());
        if (rowList.size() > 0) {
            // One single-row buffer is reused for every ref.
            RowBuffer cache = new RowBuffer(1, getColumnCount());
            Object[] rowLock;
            RecordRef rowRef;
            for (int k = 0; k < rowList.size(); k++) {
                rowRef = (RecordRef) rowList.elementAt(k);
                rowLock = new Object[columns.length];
                rowLock[0] = ValueConverter.boxInt(rowRef.index);
                // Each ref is read on its own. If nothing is read, its table columns stay null
                // while the number, path and ref are still filled.
                if (readRecords(null, rowRef.key, 1, (byte[][]) null, cache, 0) > 0) {
                    for (int i = 0; i < getColumnCount(); i++) {
                        rowLock[i + 1] = fetchColumnValue(cache.rowValues[cache.count], columns[i + 1], 0, logName);
                    }
                }
                rowLock[getColumnCount() + 1] = rowRef.getPath();
                rowLock[getColumnCount() + 2] = rowRef;
                lockedRows.add((Object) rowLock);
            }
        }
        return new RowReader(columns, lockedRows, true, 0, logName);
    }

    protected abstract ColumnData readIndexEntry(int index, ExpressionNode2 indexSharedKey, String logName) throws SQLException;

    protected abstract boolean writeIndexEntry(int fieldIndex, ColumnData indexBuffer, String logName) throws SQLException;

    protected abstract ChunkedSource buildFilter(int column, ExpressionNode2 indexSharedKey, ColumnData stmtSharedKey, String logName, String boundary) throws SQLException;

    /**
     * Build a rowid cursor for an index expression. Results of non-optional nodes are cached.
     *
     * @param buf staging target
     * @param node expr of current comparison
     * @param cursor start position
     * @param maxRows passed on to openStream
     * @param logName error name
     * @param cc not used
     * @return cursor over matching rowids
     * @throws SQLException if error occurs
     */
    protected ChunkedSource fetchEntry(GridBuffer buf, ExpressionNode2 node, int cursor, int maxRows, String logName, boolean cc) throws SQLException {
        checkOpen();

        Object value = BinaryExpr.evaluate(node.operator, node.right, 0, logName);
        // The boundary string combines the node with its evaluated value and is the cache key for
        // this result.
        String boundary = ExpressionNode2.appendTo(node, value).toString();
        ChunkedSource chunkedSource = null;
        // Only non-optional nodes are looked up in and stored to the entry cache. Optional ones
        // are rebuilt on each call.
        if (!node.optional) {
            chunkedSource = getEntry(boundary, node.optional);
            if (chunkedSource != null)
                return chunkedSource;
        }
        boolean asc = false;
        try {
            // Only labels that findColumn reports as -1 or -2 are served, and any other index
            // raises the inner error. The value is then used as a record number.
            int columnIndex = pool.indexOf(node.label);
            if (columnIndex == -2 || columnIndex == -1)
                asc = true;
            else {
                throw SQLState.SQLException("Inner error on query with index expression", 393216);
            }

            // A single number within 1..row count gives a one-row cursor, and anything outside
            // gives an empty one. For example, 7 against 5 rows is empty.
            if (node.operator == 25 && value instanceof Number) {
                int integerValue = ((Number) value).intValue();
                if (integerValue >= 1 && integerValue <= openStream(false, maxRows)) {
                    IntList results = new IntList(1);
                    results.add(integerValue);
                    chunkedSource = new RecordNumberCursor(boundary, results, node.priority);
                } else {
                    chunkedSource = RecordNumberCursor.createEmpty(boundary);
                }
            } else {
                IntRowList heapList = null;
                if (value instanceof Number) {
                    // For other operators a plain number becomes a scope over 1..row count via
                    // RowidScope.calculateScope.
                    heapList = RowidScope.calculateScope(1, openStream(false, maxRows), node.operator, ((Number) value).intValue());
                } else if (value instanceof Object[]) {//array
                    Object[] array = (Object[]) value;
                    IntList integerArray = new IntList(array.length);
                    for (int i = 0; i < array.length; i++) {
                        if (array[i] instanceof Number) {
                            int ix = ((Number) array[i]).intValue();
                            // For operator 35, entries outside 1..row count are dropped.
                            // Non-numbers are always skipped.
                            if (node.operator == 35) {
                                if (ix > 0 && ix <= openStream(false, maxRows))
                                    integerArray.add(ix);
                            } else {
                                integerArray.add(ix);
                            }
                        }
                    }
                    // Operator 35 needs at least one kept entry. Operator 36 needs exactly two
                    // with the first not above the second, e.g. [3, 8]. Anything else yields an
                    // empty cursor.
                    // Operator 35 gives one single-row range per kept entry.
                    if (node.operator == 35 && integerArray.size() > 0) {
                        heapList = new IntRowList(integerArray.size());
                        for (int i = 0; i < integerArray.size(); i++)
                            heapList.addPair(integerArray.get(i), integerArray.get(i));
                    } else if (node.operator == 36 && integerArray.size() == 2 && integerArray.get(0) <= integerArray.get(1)) {
                        heapList = RowidScope.calculateRange(1, openStream(false, maxRows), node.operator, integerArray.get(0), integerArray.get(1));
                    }
                }
                if (heapList == null) {
                    chunkedSource = RecordNumberCursor.createEmpty(boundary);
                } else {
                    chunkedSource = RowidScope.createRowidList(boundary, heapList);
                }
            }
        } finally {
            // This runs even on error. eof takes asc, which is true only once the label check
            // passed, and a non-optional result is cached under boundary.
            if (chunkedSource != null)
                chunkedSource.eof = asc;
            if (!node.optional)
                putEntry(boundary, chunkedSource);
        }
        return chunkedSource;
    }

    protected abstract Object fetchColumnValue(Object[] rs, ColumnBase columnAdapter, int contextIndex, String logName) throws SQLException;

    /**
     * Return the keys of the cursor's rows that match the constraint.
     *
     * @param buf staging target, must be a RowBuffer
     * @param cursor list of rowid
     * @param constraint match condition
     * @param flags evaluation flags
     * @param maxRows passed on to fetchNext
     * @param logName error name
     * @return matched rowids
     * @throws SQLException if error occurs
     */
    public Object scanMatching(GridBuffer buf, ChunkedSource cursor, BinaryExpr constraint, int flags, int maxRows, String logName) throws SQLException {
        ByteArrayList list = new ByteArrayList(200);
        // The cursor is rewound first so the whole cursor is scanned, whatever its earlier
        // position.
        cursor.rewind();
        RowBuffer cache = (RowBuffer) buf;
        while (cursor.next()) {
            // Each rowid loads one row into the buffer before the constraint is evaluated, and the
            // constraint is skipped when no row is read. buf must be a RowBuffer.
            if (fetchNext(null, cursor.readChunk(), cache, 1, maxRows) && ExprOperators.evaluateBoolean(constraint, flags, logName)) {
                list.add(cursor.readChunk());
            }
        }
        return list;
    }

    protected abstract byte[] encodeRow(TableAccess buffer, int[] columns, Object[] rowId, int begin, String logName, Object[] changedVal) throws SQLException;

    public abstract boolean insertRecord(ResultCursor2 cursor)throws java.sql.SQLException;

    public abstract void deleteRecord(ResultCursor2 cursor)throws SQLException;

    public abstract void updateRecord(ResultCursor2 cursor, boolean forRollback)throws SQLException;

    /**
     * Flush all changes of this statement and hand other listeners over to a new transaction cache.
     *
     * @param stmt statement being flushed
     * @throws SQLException Thrown if error occurs.
     */
    protected void flushPending(BaseStatement stmt) throws SQLException {
        super.flushPending(stmt);
        // This only acts when some listener other than stmt is registered.
        if (listeners.size() != 0 && (listeners.size() > 1 || listeners.size() == 1 && listeners.get(0) != stmt)) {
            TransactionCache temp = new TransactionCache(this);
            if (listeners.size() > 0) {
                // The new cache becomes an observer before listeners are moved to it, so it
                // receives every later row change.
                addObserver(temp);
                SnapshotTableCursor listener;
                synchronized (listeners) {
                    // The loop walks backwards so removeAt keeps lower indices valid. stmt is
                    // re-added at the end, beyond the indices still to visit, so it stays
                    // registered and is not seen again. Afterwards listeners holds at most stmt.
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        listener = (SnapshotTableCursor) listeners.removeAt(i);
                        if (listener == stmt) {
                            listeners.add(listener);
                        } else {
                            listener.setFilter(temp);
                            temp.addObserver(listener);
                        }
                    }
                }
            }
        }
    }

    /**
     * Append a listener
     *
     * @param stmt Adding statement
     */
    protected void addListener(SnapshotTableCursor stmt) {
        synchronized (listeners) {
            listeners.add(stmt);
        }
    }

    /**
     * Remove a listener
     *
     * @param stmt Removing statement
     */
    protected void removeListener(SnapshotTableCursor stmt) {
        synchronized (listeners) {
            listeners.removeElement(stmt);
        }
    }

    /**
     * Append an observer
     *
     * @param chain Adding observer
     */
    private void addObserver(TransactionCache chain) {
        synchronized (observers) {
            observers.add(chain);
        }
    }

    protected void removeObserver(TransactionCache chain) {
        synchronized (observers) {
            observers.removeElement(chain);
        }
    }

    /**
     * Pass a changed row to all observers.
     *
     * @param rowKey changed rowkey
     * @param stream row data
     */
    protected void notifyObservers(byte[] rowKey, Object[] stream) {
        if (observers.size() > 0) {
            // One BinaryKey is built and handed to every observer. The size check outside the
            // monitor only skips the work when there are none.
            BinaryKey temp = new BinaryKey(rowKey, stream, null);
            synchronized (observers) {
                for (int i = 0; i < observers.size(); i++) {
                    ((TransactionCache) observers.get(i)).addCandidate(temp);
                }
            }
        }
    }

    /**
     * Pass a changed row key to all observers.
     *
     * @param rowKey changed rowkey
     */
    protected void notifyUpdate(byte[] rowKey) {
        if (observers.size() > 0) {
            synchronized (observers) {
                for (int i = 0; i < observers.size(); i++) {
                    ((TransactionCache) observers.get(i)).invalidate(rowKey);
                }
            }
        }
    }

    /**
     * Default number of rows in a row buffer.
     */
    protected int getDefaultFetchSize() {
        return 20;
    }

    /**
     * Return a cached row buffer, or a new one if none is cached.
     *
     * @param stmt not used
     * @param maxRows rows of the buffer, default size if not positive
     * @return row buffer
     */
    public RowBuffer acquireBuffer(BaseStatement stmt, int maxRows) {
        // A maxRows of 0 or less falls back to getDefaultFetchSize, which is 20 here.
        if (maxRows <= 0)
            maxRows = getDefaultFetchSize();
        // The key is maxRows and the column count cast to chars, each taken modulo 65536. For
        // example, 20 rows and 5 columns give two chars with codes 20 and 5.
        StringBuffer sb = new StringBuffer(3);
        sb.append((char) maxRows);
        sb.append((char) getColumnCount());
        String key = sb.toString();
        RowBuffer cache;
        synchronized (statementCache) {
            // A cached buffer is removed from the cache, so no two callers receive it. A reused
            // one gets length 0 and modified false.
            cache = (RowBuffer) statementCache.remove(key);
            if (cache == null)
                cache = new RowBuffer(maxRows, getColumnCount());
            else {
                cache.length = 0;
                cache.modified = false;
            }
        }
        return cache;
    }

    /**
     * Put a buffer back into the cache. The cache is cleared once it holds more than 50 buffers.
     *
     * @param buffer buffer to cache, ignored if null
     */
    protected void releaseBuffer(GridBuffer buffer) {
        // A null buffer is ignored.
        if (buffer != null) {
            StringBuffer sb = new StringBuffer(3);
            // This key has three chars: rows, cols and elemSize.
            sb.append((char) buffer.rows);
            sb.append((char) buffer.cols);
            sb.append((char) buffer.elemSize);
            String key = sb.toString();
            synchronized (statementCache) {
                // Past 50 entries the whole cache is dropped before the put.
                if (statementCache.size() > 50)
                    statementCache.clear();
                statementCache.put(key, buffer);
            }
        }
    }
}
