/*
 * Holds shared state for a table: a map of row locks, the open filtered cursors, the change
 * notifiers, and pools of reusable row buffers. Callers get a row lock through acquireLock, which
 * waits while another owner holds the table header lock (rowid 0), and free it through
 * releaseLock, releaseLockAt or the bulk releases. query tries a result cache keyed on the
 * evaluated index expression, then builds keys, asks the subclass for rows, and may recheck each
 * candidate through fetchRows. When a statement closes, the other listening cursors are handed to
 * a new RecordFilter so notifyListeners can keep reaching them.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.LockHandle;
import com.valsalia.concurrent.StatementOptions;
import com.valsalia.expr.Evaluator;
import com.valsalia.expr.Expression;
import com.valsalia.sql.common.ColumnMeta;
import com.valsalia.sql.common.MemoryResultSet;
import com.valsalia.sql.common.ResultColumn;
import com.valsalia.util.IntList;
import com.valsalia.util.IntObjectMap;
import com.valsalia.util.ObjectList;
import com.valsalia.util.ObjectPool;
import com.valsalia.util.RecordNumbers;
import com.valsalia.util.SqlErrors;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public abstract class AbstractDbTable extends BaseTable {
    /**
     * Maps each rowid to the LockHandle held on it. Key 0 is the table header lock, which blocks
     * every row.
     */
    private IntObjectMap tableCache = new IntObjectMap(100);
    /**
     * IndexedFilterTable cursors registered through addCursor. closeStatement moves them onto
     * notifiers.
     */
    private ObjectList listeners;
    /**
     * RecordFilter objects that notifyListeners posts each change to.
     */
    private ObjectList notifiers;
    /**
     * Pooled RangeHolder buffers, keyed by capacity and column count.
     */
    private ObjectPool smallRowPool;
    /**
     * Pooled Request buffers, keyed the same way as smallRowPool.
     */
    private ObjectPool largeRowPool;

    /**
     * Resets the buffer, lets the subclass fill up to expectRows rows from fromRowid, and records
     * which rowids were read. With no rows, the rowid slot gets one past the current row count, so
     * a table of 10 rows points at 11. Returns true only when at least one row was read.
     */
    protected boolean fetchRows(DbConnection con, int fromRowid, RowBuffer rowBuffer, int expectRows, int conflictState) throws SQLException {
        boolean fetched;
        try {
            rowBuffer.cursor = 0;
            rowBuffer.count = 0;
            rowBuffer.prepare(0, expectRows);
            // The subclass's count becomes the buffer's count, and all later steps read it.
            rowBuffer.count = this.countRows(con, fromRowid, expectRows, rowBuffer, conflictState);
            if (rowBuffer.count > 0) {
                // A RangeHolder stores only the first rowid, because the rest follow from it.
                // Any other buffer is cast to Request and gets each rowid stored.
                if (rowBuffer instanceof RangeHolder) {
                    ((RangeHolder)rowBuffer).recordNumber = fromRowid;
                } else {
                    // For a Request that starts at rowid 7 with a count of 3, this stores 7, 8 and
                    // 9.
                    for(int n = 0; n < rowBuffer.count; ++n) {
                        ((Request)rowBuffer).recordNumbers[n] = fromRowid + n;
                    }
                }
            } else if (rowBuffer instanceof RangeHolder) {
                ((RangeHolder)rowBuffer).recordNumber = this.getRowCount(false, conflictState) + 1;
            } else {
                ((Request)rowBuffer).recordNumbers[0] = this.getRowCount(false, conflictState) + 1;
            }
            fetched = rowBuffer.count > 0;
        } catch (NullPointerException e) {
            // A NullPointerException anywhere in the fetch is reported as this SQLException, which
            // carries the table's display name.
            throw SqlErrors.create("Maybe you are trying to access a closed table " + this.getDisplayName(), 393216);
        }

        return fetched;
    }

    protected abstract int countRows(DbConnection con, int fromRowid, int expectRows, RowBuffer rowBuffer, int conflictState) throws SQLException;

    protected abstract int insertRow(CachedTableReference table, int rowid, RowBuffer rowBuffer, Object key, Object[] values, Object[] oldValues, int[] columns, boolean check, StatementOptions lockMode, String encoding) throws SQLException;

    protected abstract boolean lockRow(CachedTableReference table, int rowid, boolean exclusive, StatementOptions lockMode, String encoding) throws SQLException;

    /**
     * Subclasses may override this. Here only a null record counts as empty, and the recheck in
     * query drops such rows.
     */
    protected boolean isEmptyRow(Object[] record) {
        return record == null;
    }

    protected AbstractDbTable(String tableName, String nativeTableName, int format, int recordSize, int flags, int headerOffset, int blockSize) throws SQLException {
        super(tableName, nativeTableName, format, recordSize, flags, headerOffset, blockSize);
        this.listeners = new ObjectList();
        this.notifiers = new ObjectList();
        this.smallRowPool = new ObjectPool();
        this.largeRowPool = new ObjectPool();
    }

    protected abstract LockHandle lockRecord(Object owner, int rowid, boolean readOnly, int waitTime) throws SQLException;

    /**
     * True when anyone holds either this row's lock or the table header lock. Ownership is not
     * checked here.
     */
    protected boolean hasLock(int rowid) throws SQLException {
        return this.tableCache.get(rowid) != null || this.tableCache.get(0) != null;
    }

    /**
     * Returns null when the caller already owns the row lock or the header lock, so the caller
     * then has no new handle to release. If another owner holds the row lock, the code does not
     * wait here and goes straight to lockRecord.
     */
    protected LockHandle acquireLock(Object dbConnection, int rowid, boolean readOnly, int waitTime) throws SQLException {
        try {
            LockHandle lock = (LockHandle)this.tableCache.get(rowid);
            if (lock == null) {
                LockHandle headerLock = null;
                int waited = 0;

                // rowid 0 holds the table header lock; wait until it is released
                while((headerLock = (LockHandle)this.tableCache.get(0)) != null) {
                    // Holding the header lock yourself counts as holding every row.
                    if (headerLock.getOwner() == dbConnection) {
                        return null;
                    }

                    // With waitTime 12, waited steps through 0, 5, 10 and 15, so the throw comes
                    // after three 5 ms sleeps.
                    if (waited > waitTime) {
                        throw SqlErrors.create("Table " + this.getDisplayName() + " has been locked by another process", 721152);
                    }

                    waited += 5;

                    try {
                        Thread.sleep(5L);
                    } catch (InterruptedException e) {
                        // An interrupt during the sleep is swallowed, and the wait goes on.
                        ;
                    }
                }
            } else if (lock.getOwner() == dbConnection) {
                return null;
            }

            // The new handle replaces any entry already stored under this rowid.
            lock = this.lockRecord(dbConnection, rowid, readOnly, waitTime);
            this.tableCache.put(rowid, lock);
            return lock;
        } catch (SQLException e) {
            // This catch also gets the header-wait error thrown above, so every failure here is
            // rethrown naming either the table header or the rowid.
            throw SqlErrors.create((rowid == 0 ? "Table header " : "Rowid " + rowid) + " in " + this.getDisplayName() + " has been locked by another process", 721152);
        }
    }

    /**
     * Returns true only when the wait ran out while someone still held the row or header lock.
     * Returns false when the lock is free or is held by con itself. The wait polls every 5 ms and
     * does not take the lock.
     */
    protected boolean waitForLock(DbConnection con, int rowid, int lockTimeout) throws SQLException {
        LockHandle lock = (LockHandle)this.tableCache.get(rowid);
        if (lock != null) {
            if (lock.getOwner() == con) {
                return false;
            }
        } else {
            LockHandle headerLock = (LockHandle)this.tableCache.get(0);
            if (headerLock != null && headerLock.getOwner() == con) {
                return false;
            }
        }

        while(this.hasLock(rowid)) {
            if (lockTimeout <= 0) {
                return true;
            }

            // With lockTimeout 12 the value goes 7, 2, -3, so three sleeps pass before the method
            // returns true.
            lockTimeout -= 5;

            try {
                Thread.sleep(5L);
            } catch (InterruptedException e) {
                ;
            }
        }

        return false;
    }

    /**
     * Removes the map entry only when it is this very handle. The handle itself is released in
     * every case where it is non-null.
     */
    protected void releaseLock(int rowid, LockHandle lock) throws SQLException {
        if (lock != null) {
            synchronized(this.tableCache) {
                Object current = this.tableCache.remove(rowid);
                // Another handle was stored under this rowid, so it is put back untouched.
                if (current != lock && current != null) {
                    this.tableCache.put(rowid, current);
                }
            }

            LockHandle.release(lock);
        }

    }

    /**
     * The rowid is decoded from the key bytes with RecordNumbers, the reverse of the encoding used
     * in buildLockRows.
     */
    protected boolean releaseLockByKey(Object key, byte[] keyBuffer) {
        return this.releaseLockAt(key, RecordNumbers.decode(keyBuffer));
    }

    /**
     * Releases the row's lock only when key owns it. A lock held by anyone else is put back.
     * Returns false only when releasing the handle throws. If there was nothing to release, it
     * returns true.
     */
    protected boolean releaseLockAt(Object key, int rowid) {
        LockHandle lock = null;
        synchronized(this.tableCache) {
            lock = (LockHandle)this.tableCache.remove(rowid);
            if (lock != null && lock.getOwner() != key) {
                this.tableCache.put(rowid, lock);
                lock = null;
            }
        }

        if (lock != null) {
            try {
                LockHandle.release(lock);
            } catch (SQLException e) {
                return false;
            }
        }

        return true;
    }

    /**
     * Frees every lock owned by the cursor's connection, including locks taken through other
     * cursors of that connection.
     */
    protected void onStatementClose(TableReference cursor) {
        this.releaseLocksOwnedBy(cursor.connection);
        if (cursor instanceof IndexedFilterTable) {
            this.removeCursor((IndexedFilterTable)cursor);
        }

    }

    protected void releaseLocksOwnedBy(Object key) {
        if (this.tableCache.size() > 0) {
            // The keys are copied first so releaseLock can remove entries while the loop runs.
            // Failures on single locks are ignored so the rest still get released.
            int[] rowids = this.tableCache.keys();

            for(int n = 0; n < rowids.length; ++n) {
                LockHandle lock = (LockHandle)this.tableCache.get(rowids[n]);
                if (lock != null && lock.getOwner() == key) {
                    try {
                        this.releaseLock(rowids[n], lock);
                    } catch (SQLException e) {
                        ;
                    }
                }
            }
        }

    }

    /**
     * A table that still holds any row lock cannot close.
     */
    public boolean canClose() {
        return super.canClose() && this.tableCache.size() == 0;
    }

    public void releaseAllLocks() throws SQLException {
        super.releaseAllLocks();
        if (this.tableCache.size() > 0) {
            Object[] locks;
            // The handles are copied and the map is emptied under the lock. The slower releases
            // run afterwards, and each failure is ignored.
            synchronized(this.tableCache) {
                locks = this.tableCache.values();
                this.tableCache.clear();
            }

            for(int n = 0; n < locks.length; ++n) {
                try {
                    LockHandle.release((LockHandle)locks[n]);
                } catch (SQLException e) {
                    ;
                }
            }
        }

    }

    /**
     * Adds one LockRecordInfo per held lock, matching keys and values by position from a single
     * synchronized snapshot. A closed or lock-free table adds nothing.
     */
    public void buildLockRows(Vector vector) throws SQLException {
        if (!this.isClosed()) {
            int[] rowids;
            Object[] locks;
            if (this.tableCache.size() <= 0) {
                return;
            }

            synchronized(this.tableCache) {
                rowids = this.tableCache.keys();
                locks = this.tableCache.values();
            }

            for(int n = 0; n < rowids.length; ++n) {
                vector.addElement(new LockRecordInfo(((LockHandle)locks[n]).getOwner(), this, RecordNumbers.encode(rowids[n]), rowids[n], this.getSourceName()));
            }
        }

    }

    protected ResultSet createResultSet(Vector result, String decoding) throws SQLException {
        // The layout is the record number, then every table column, then two columns both named
        // STATUS. The first STATUS column holds the status text and the second holds the
        // LockRecordInfo object itself.
        ResultColumn[] columns = new ResultColumn[this.getColumnCount() + 3];
        columns[0] = new ResultColumn(null, 0, "RECORD NUMBER", 4, 1, 8, 0, 0, decoding);

        int n;
        for(n = 0; n < this.getColumnCount(); ++n) {
            columns[n + 1] = ColumnFactory.create(this.getColumn(n), decoding);
        }

        columns[this.getColumnCount() + 1] = new ResultColumn(null, 0, "STATUS", 12, 1, 40, 0, 0, decoding);
        columns[this.getColumnCount() + 2] = new ResultColumn(null, 0, "STATUS", 2000, 1, 40, 0, 0, decoding);
        ObjectList rows = new ObjectList(result.size());
        if (result.size() > 0) {
            // One single-row buffer is reused to read each locked record.
            RowBuffer rowBuffer = new RangeHolder(1, this.getColumnCount());

            for(n = 0; n < result.size(); ++n) {
                LockRecordInfo info = (LockRecordInfo)result.elementAt(n);
                Object[] row = new Object[columns.length];
                row[0] = Integer.valueOf(info.recordNumber);
                // If the record can't be read, the table columns stay null, but the record number
                // and status are still filled in.
                if (this.countRows((DbConnection)null, info.recordNumber, 1, rowBuffer, 0) > 0) {
                    for(int col = 0; col < this.getColumnCount(); ++col) {
                        row[1 + col] = this.fetchRowValue(rowBuffer.rows[rowBuffer.cursor], columns[1 + col], 32, decoding);
                    }
                }

                row[this.getColumnCount() + 1] = info.getStatus();
                row[this.getColumnCount() + 2] = info;
                rows.add((Object)row);
            }
        }

        return new MemoryResultSet(columns, rows, decoding);
    }

    protected abstract QueryResult queryRows(int indexType, QueryParams params, Object[] keys, String cacheKey, StatementOptions lockMode, String encoding) throws SQLException;

    /**
     * Returns a cached result when noCache is off. Otherwise the finally block caches whatever
     * result was reached, including the empty result for unmatched keys, but not the candidates of
     * a recheck that did not finish. Index types -1 and -2 go to querySpecialIndex, and other
     * negative types are errors.
     */
    protected QueryResult query(Callback rowValues, QueryParams params, int globalFiltersOpr, StatementOptions lockMode, String encoding) throws SQLException {
        this.checkOpen();
        // The expression is parsed and evaluated before the cache lookup, because the cache key is
        // built from its value.
        Object keyValue = QueryParams.evaluate(params, Expression.parse(params.expression, params.parameters, 32, encoding), 32, encoding);
        String cacheKey = QueryParams.cacheKey(params, keyValue);
        QueryResult result = null;
        if (!params.noCache) {
            result = this.getCachedResult(cacheKey, params.noCache);
            if (result != null) {
                return result;
            }
        }

        boolean special = false;
        boolean recheckPending = false;

        try {
            // Without an index manager the type is -1, which sends the query to queryAutoIndex.
            int indexType = this.indexManager == null ? -1 : this.indexManager.indexOf(params.indexName);
            if (indexType != -2 && indexType != -1) {
                if (indexType < 0) {
                    throw SqlErrors.create("Inner error on query with index expression", 393216);
                }

                byte[][] keys = this.buildKeys(indexType, 0, params.expression, keyValue, globalFiltersOpr, encoding);
                // When buildKeys returns null nothing can match. The empty result is still cached
                // by the finally block.
                if (keys == null) {
                    result = EmptyRows.create(cacheKey);
                    return result;
                }

                // From here until the recheck finishes, recheckPending keeps an error from caching
                // the unchecked candidates.
                result = this.queryRows(indexType, params, keys, cacheKey, lockMode, encoding);
                if (params.recheck) {
                    recheckPending = true;
                    // keep only the rows that still exist and still match the condition
                    IntList matchRids = new IntList(200);
                    RowBuffer rowBuffer = (RowBuffer)rowValues;
                    result.rewind();

                    // Each candidate is read again with the lock timeout, and it is kept only if
                    // the row was read, is not empty, and the condition holds.
                    while(result.hasNext()) {
                        if (this.fetchRows(null, result.next(), rowBuffer, 1, lockMode.lockTimeout) && !this.isEmptyRow(rowBuffer.rows[0]) && Evaluator.isTrue(params, globalFiltersOpr, encoding)) {
                            matchRids.add(result.current());
                        }
                    }

                    // The recheck result keeps the original order, so callers see the surviving
                    // rowids in the same sequence.
                    result = new EmptyRows(cacheKey, matchRids, result.order);
                    recheckPending = false;
                }

                return result;
            }

            special = true;
            // This covers index types -1 and -2. The finally block marks the result as
            // autoIndexed.
            result = this.queryAutoIndex(indexType, params, keyValue, cacheKey, lockMode);
            return result;
        } finally {
            if (result != null) {
                result.autoIndexed = special;
            }

            // This runs on both normal and exceptional exits, so after an early error a null
            // result may be passed to cacheResult.
            if (!params.noCache && !recheckPending) {
                this.cacheResult(cacheKey, result);
            }

        }
    }

    protected abstract Object fetchRowValue(Object[] row, ColumnMeta column, int mode, String encoding) throws SQLException;

    /**
     * Works like the recheck in query, but it tests filterExpr, does not skip empty rows, and
     * returns the matching rowids as an IntList instead of a QueryResult.
     */
    public Object collectMatches(Callback rowValues, QueryResult queryResult, Expression filterExpr, int allowPartialOpr, StatementOptions lockMode, String encoding) throws SQLException {
        IntList matchRids = new IntList(200);
        queryResult.rewind();
        RowBuffer rowBuffer = (RowBuffer)rowValues;

        while(queryResult.hasNext()) {
            if (this.fetchRows(null, queryResult.next(), rowBuffer, 1, lockMode.lockTimeout) && Evaluator.isTrue(filterExpr, allowPartialOpr, encoding)) {
                matchRids.add(queryResult.current());
            }
        }

        return matchRids;
    }

    protected abstract int insertRows(CachedTableReference table, int[] rowids, Object[] values, Object[] oldValues, StatementOptions lockMode, String encoding) throws SQLException;

    public abstract void onEvent(FilterEntry event) throws SQLException;

    public abstract void setEventFlag(FilterEntry event, boolean flag) throws SQLException;

    /**
     * When other cursors listen, each of them moves to a fresh RecordFilter registered with this table
     * so they keep getting change notices. The closing cursor stays in listeners.
     */
    protected void closeStatement(TableReference cursor) throws SQLException {
        super.closeStatement(cursor);
        if (this.listeners.size() != 0) {
            // True when at least one listener other than the closing cursor exists.
            if (this.listeners.size() > 1 || this.listeners.size() == 1 && this.listeners.get(0) != cursor) {
                // hand the other open cursors over to a new notifier
                RecordFilter notifier = new RecordFilter(this);
                if (this.listeners.size() > 0) {
                    this.addNotifier(notifier);
                    synchronized(this.listeners) {
                        // The loop walks backwards, so the closing cursor, which is put back at
                        // the end of the list, is not visited again.
                        for(int n = this.listeners.size() - 1; n >= 0; --n) {
                            IndexedFilterTable other = (IndexedFilterTable)this.listeners.removeAt(n);
                            if (other == cursor) {
                                this.listeners.add(other);
                            } else {
                                other.setFilter(notifier);
                                notifier.attach(other);
                            }
                        }
                    }
                }

            }
        }
    }

    protected void addCursor(IndexedFilterTable cursor) {
        synchronized(this.listeners) {
            this.listeners.add(cursor);
        }
    }

    protected void removeCursor(IndexedFilterTable cursor) {
        synchronized(this.listeners) {
            this.listeners.remove(cursor);
        }
    }

    /**
     * Only closeStatement adds notifiers, and removeNotifier takes them out again.
     */
    private void addNotifier(RecordFilter notifier) {
        synchronized(this.notifiers) {
            this.notifiers.add(notifier);
        }
    }

    protected void removeNotifier(RecordFilter notifier) {
        synchronized(this.notifiers) {
            this.notifiers.remove(notifier);
        }
    }

    /**
     * Does nothing without notifiers. Otherwise every notifier is posted the same FilterEntry
     * object.
     */
    protected void notifyListeners(int event, Object[] info) {
        if (this.notifiers.size() > 0) {
            FilterEntry change = new FilterEntry(event, info, null);
            synchronized(this.notifiers) {
                for(int n = 0; n < this.notifiers.size(); ++n) {
                    ((RecordFilter)this.notifiers.get(n)).onRecordChanged(change);
                }

            }
        }
    }

    protected int defaultBufferSize() {
        return 20;
    }

    /**
     * Capacity <= 0 means defaultBufferSize, which is 20. A QueryCursor gets a Request;
     * every other cursor gets a RangeHolder.
     */
    public RowBuffer getRowBuffer(TableReference cursor, int capacity) throws SQLException {
        RowBuffer rowBuffer;
        if (capacity <= 0) {
            capacity = this.defaultBufferSize();
        }

        // pool key: capacity and column count
        StringBuffer keyBuilder = new StringBuffer(3);
        // Each value becomes one char, so capacity 20 with 5 columns gives the two-char key (20,
        // 5). Buffers with the same shape share a pool slot.
        keyBuilder.append((char)capacity);
        keyBuilder.append((char)this.getColumnCount());
        String key = keyBuilder.toString();
        if (cursor instanceof QueryCursor) {
            synchronized(this.largeRowPool) {
                rowBuffer = (RowBuffer)this.largeRowPool.take(key);
                if (rowBuffer == null) {
                    rowBuffer = new Request(capacity, this.getColumnCount());
                }
            }
        } else {
            synchronized(this.smallRowPool) {
                rowBuffer = (RowBuffer)this.smallRowPool.take(key);
                if (rowBuffer == null) {
                    rowBuffer = new RangeHolder(capacity, this.getColumnCount());
                }
            }
        }

        return rowBuffer;
    }

    /**
     * The buffer is cleared and filed under the same two-char key that getRowBuffer builds. A
     * Request goes to the large pool and any other buffer goes to the small pool, so buffers are
     * sorted by their own type, not by cursor type.
     */
    protected void returnRowBuffer(Callback rowBuffer) {
        if (rowBuffer != null) {
            rowBuffer.clear();
            StringBuffer keyBuilder = new StringBuffer(3);
            keyBuilder.append((char)rowBuffer.capacity);
            keyBuilder.append((char)rowBuffer.columnCount);
            String key = keyBuilder.toString();
            if (rowBuffer instanceof Request) {
                synchronized(this.largeRowPool) {
                    // Once a pool holds more than 50 buffers it is emptied completely before the
                    // returned buffer is added.
                    if (this.largeRowPool.size() > 50) {
                        this.largeRowPool.clear();
                    }

                    this.largeRowPool.put(key, rowBuffer);
                }
            } else {
                synchronized(this.smallRowPool) {
                    if (this.smallRowPool.size() > 50) {
                        this.smallRowPool.clear();
                    }

                    this.smallRowPool.put(key, rowBuffer);
                }
            }
        }

    }
}
